// Working replacement for the coreprogress library's listener, which no registry serves.
package cn.edu.zafu.coreprogress.listener;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
