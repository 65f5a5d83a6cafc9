/*
 * Runs a startup update check that keeps an HTML bundle under the app's data directory in step
 * with a server version, then opens the web view screen. On first launch, when no index page has
 * been extracted yet, it unpacks the bundled zip asset. Otherwise it asks the server for the
 * latest version number and compares it with the number in the local version file. A mismatch
 * fetches update details, shows a dialog, then downloads the zip and unpacks it over the same
 * folder. Network callbacks and unzip threads never touch views directly; they post codes to one
 * Handler, and each finished unzip posts UPDATE_MESSAGE so the version check repeats until the
 * versions match.
 */
package com.norlalor.travelplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.zafu.coreprogress.helper.ProgressHelper;
import cn.edu.zafu.coreprogress.listener.ProgressListener;
import cn.jpush.android.api.JPushInterface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the local HTML bundle to the server's version, then hands off to MainWebViewActivity and
 * finishes itself.
 */
public class CheckUpdateActivity extends AppCompatActivity {
    /**
     * Each constant is a distinct Message.what value dispatched by the handler below; they only
     * need to differ from one another.
     */
    private static final int LOAD_WEBVIEWMESSAGE = 10016;  //加载web页面
    private static final int UPDATE_ALERTDIALOG = 10017; //升级提示
    private static final int TOAST_MESSAGE = 10018; //提示信息
    private static final int ERR_MESSAGE = 10019; //解析json错误
    private static final int NETWORK_ERR_MESSAGE = 10020; //网络错误
    /**
     * Posted after an unzip finishes, so the version check runs again against the freshly
     * extracted version file.
     */
    private static final int UPDATE_MESSAGE = 10021;
    /**
     * Carries a String in msg.obj that replaces the status text shown in progress_text.
     */
    private static final int PROGRESS_TEXT_MESSAGE = 10029;

    /**
     * Set by checkFirst; true when the marker HTML file is absent, which selects extraction of the
     * bundled asset instead of a server check.
     */
    private boolean isFirst = false;
    /**
     * Version number last read from appHTML/version; reread before each comparison with the server
     * value.
     */
    private int LOCALVERSON = 0;
    /**
     * Prefix for both API endpoints and for the relative DownloadUrl returned in the update
     * details.
     */
    public  String BASEURL = "https://updates.example";
    /**
     * Media type for the empty-body POST sent by getUpdate.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared client; downloadUpdate passes it to ProgressHelper to get the client used for the
     * download.
     */
    private  OkHttpClient client = new OkHttpClient() ;
    /**
     * Empty until onCreate fills it; every local path is built from it, so no file access may run
     * before that assignment.
     */
    String appPath="";
    private  TextView progress_text ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        // Gives <data dir>/data/<package>, e.g. /data/data/com.norlalor.travelplus; it must be set
        // before checkFirst, which reads files beneath it.
        appPath = Environment.getDataDirectory().getPath() + "/data/" + getPackageName();
        progress_text = findViewById(R.id.progress_text);


        // Exceptions from checkFirst are only logged, so the window styling below still runs.
        try {
            checkFirst() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears translucent bars and lays content out behind the status and navigation bars,
            // so the bar colours are set explicitly below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置参数
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.alpha(20) returns the top byte of 20, which is 0, so the status bar colour
            // becomes fully transparent.
            window.setStatusBarColor(Color.alpha(20));//状态栏
            window.setNavigationBarColor(Color.BLACK);//设置虚拟按键栏
        }
//小米&魅族
        if(android.os.Build.BRAND.equals("LeEco") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // LeEco devices get a black status bar with alpha 0x41 instead of the light-mode
            // handling below.
            window.setStatusBarColor(Color.argb(0x41, 0x00, 0x00, 0x00));//状态栏
        }else  if (!(UserActivity.MIUISetStatusBarLightMode(getWindow(), true) | UserActivity.FlymeSetStatusBarLightMode(getWindow(), true))) { //非小米，非魅族设置
            //6.0以上可以使用
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The single | makes both vendor helpers run; this API 23+ path is reached only
                // when neither returns true, and this call replaces the earlier flags, so only
                // LIGHT_STATUS_BAR and LAYOUT_FULLSCREEN remain.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Below API 23 light-status-bar mode is unavailable, so a translucent black bar is
                // used instead.
                window.setStatusBarColor(Color.argb(0x41, 0x00, 0x00, 0x00));//状态栏
            }
        }

        // Debug mode is set before init; the push SDK starts after the update flow has been
        // started.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(CheckUpdateActivity.this);

    }

    /**
     * End point of every successful or abandoned path: opens the web view and finishes this
     * activity so Back does not return here; overridePendingTransition follows startActivity and
     * finish so that no transition animation plays.
     */
    public  void startLoadWebView(){
        Intent intent = new Intent(CheckUpdateActivity.this, MainWebViewActivity.class);
        startActivity(intent);
        this.finish();
        this.overridePendingTransition(0,0); //去除Activity过度动画效果
    }

    /**
     * Chooses between first-run extraction and a server check by whether one extracted page
     * exists. Example: on a fresh install that page is missing, so firstDo unpacks the asset, and
     * its completion message later triggers getUpdate.
     */
    private void  checkFirst() throws Exception {
        // A missing version file yields the default 1 from getLocalVersion.
        LOCALVERSON = getLocalVersion() ;
        File file = new File(appPath+"/appHTML/pages/Index/TravelPlus_QRcode.html");
        //判断文件不存在，或第一个html文件不存在，判断为第一打开or数据出错
        isFirst = !file.exists() ;
        if(isFirst){
            firstDo();
        }else {
            getUpdate() ;
        }

    }
    /**
     * Main-thread dispatcher: every background callback reports here, so dialogs, toasts, text
     * changes and activity switches run on the UI thread. The no-argument constructor binds it to
     * the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler(){
        public  void handleMessage(Message msg){
            if(msg.what == LOAD_WEBVIEWMESSAGE  ){
                startLoadWebView();
            }else if(msg.what == UPDATE_ALERTDIALOG ){
                // msg.obj holds the Data object from UpdateVersion, which supplies Descreption,
                // FileLength, DownloadUrl and IsForce.
                final JSONObject  dataObject =  (JSONObject)msg.obj ;
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckUpdateActivity.this);
                // Not cancelable, so Back cannot dismiss the dialog without a choice.
                builder.setCancelable(false);
                builder.setTitle("提示");
                try {
                    // FileLength arrives as a string of bytes, and integer division gives whole
                    // KB: "204800" shows 200KB and "1000" shows 0KB.
                    builder.setMessage( dataObject.getString("Descreption") + " \n\n 更新大小："+ Integer.parseInt(dataObject.getString("FileLength"))/1024 +"KB" );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // DownloadUrl is relative and is appended to BASEURL.
                            downloadUpdate (BASEURL+ dataObject.getString("DownloadUrl") );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    // Only IsForce 0 adds a cancel button; any other value leaves only the update
                    // button, and because the dialog is not cancelable the user must update.
                    if(dataObject.getInt("IsForce") == 0){
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startLoadWebView();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.show();
            }else if(msg.what == UPDATE_MESSAGE){
                // Reached after an unzip completes, so the newly written version file is compared
                // with the server again.
                getUpdate();
            }else if(msg.what == TOAST_MESSAGE){
                // Shows the server's Message text.
                Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_LONG).show() ;
            }else if(msg.what == ERR_MESSAGE){
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckUpdateActivity.this);
                builder.setTitle("提示");
                builder.setMessage("发生错误！ \n");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog only closes the activity; it does not open the web view.
                        CheckUpdateActivity.this.finish() ;
                    }
                });
                builder.show();

            }else if(msg.what == NETWORK_ERR_MESSAGE){
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckUpdateActivity.this);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("网络连接不可用，请检查网络设置");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry restarts from the version check, even when the failure came from
                        // UpdateVersion or the download.
                        getUpdate();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel goes on to the web view with the current local files, through the
                        // handler.
                        Message message = Message.obtain();
                        message.what = LOAD_WEBVIEWMESSAGE  ;
                        handler.sendMessage(message);
                    }
                });
                builder.show();
            }else if( msg.what == PROGRESS_TEXT_MESSAGE){
                progress_text.setText( (String)msg.obj );
            }
        }
    };

    /**
     * POSTs an empty JSON body to LatestVersion and reads Code, Data (an int) and Message. OkHttp
     * runs the callbacks on a background thread, so every result goes through handler.
     */
    private void getUpdate(){
        Log.e(" time CheckUpdatestart!", String.valueOf(new Date().getTime()) );
        // Posted through the handler, so it may be called from any thread.
        setProgressText("检查更新...");
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url( BASEURL + "/Customer/Version/LatestVersion" )
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = NETWORK_ERR_MESSAGE ;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject  jsonObject = new JSONObject(response.body().string());
                    // Reread because an unzip may have replaced the version file since checkFirst
                    // ran.
                    LOCALVERSON = getLocalVersion() ;
                    if(jsonObject.getInt("Code") == 200){
                        int ServerVersion = jsonObject.getInt("Data");
                        Log.e(" time CheckUpdateend", String.valueOf(new Date().getTime()) +"   ServerVersion == "+ ServerVersion +"LOCALVERSON =="+LOCALVERSON);
                        // Any difference, not only a higher server number, starts an update: local
                        // 5 and server 4 still requests from=5, to=4.
                        if(ServerVersion == LOCALVERSON){
                            Message message = Message.obtain();
                            message.what = LOAD_WEBVIEWMESSAGE ;
                            handler.sendMessage(message);
                        }else {
                            UpdateVersion(LOCALVERSON , ServerVersion) ;
                        }
                    }else {
                        // For a non-200 Code, the server Message is shown and the web view opens
                        // with the current files; the toast is queued first, so it is handled
                        // before the switch.
                        Message message = Message.obtain();
                        message.what = TOAST_MESSAGE ;
                        message.obj = jsonObject.getString("Message") ;
                        handler.sendMessage(message);
                        handler.sendEmptyMessage(LOAD_WEBVIEWMESSAGE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body or a missing key ends in the error dialog.
                    handler.sendEmptyMessage(ERR_MESSAGE);
                }

            }

        });
    }
    /**
     * Asks the server what to fetch to go from the local version to the target, using the form
     * fields from and to. On Code 200 the Data object drives the update dialog; otherwise it shows
     * the same toast and continues, as getUpdate does.
     */
    private void UpdateVersion(int from , int to) {
        RequestBody formBody = new FormBody.Builder()
                .add("from", String.valueOf(from) )
                .add("to", String.valueOf(to))
                .build();
        Request request = new Request.Builder().url( BASEURL + "/Customer/Version/UpdateVersion" )
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = NETWORK_ERR_MESSAGE ;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject  jsonObject = new JSONObject(response.body().string());
                    if(jsonObject.getInt("Code") == 200){
                        JSONObject dataObject = jsonObject.getJSONObject("Data") ;
                        Message message = Message.obtain();
                        message.what = UPDATE_ALERTDIALOG ;
                        message.obj = dataObject ;
                        handler.sendMessage(message);
                    }else {
                        handler.obtainMessage(TOAST_MESSAGE, jsonObject.getString("Message")).sendToTarget();
                        handler.sendEmptyMessage(LOAD_WEBVIEWMESSAGE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERR_MESSAGE);
                }
            }

        });

    }

    /**
     * Reads appHTML/version, joins its lines without separators and parses the result as an int,
     * so a file holding 12 and a newline yields 12. Only FileNotFoundException and IOException
     * fall back to the default 1.
     */
    public int getLocalVersion(){
        int version =1;
        try {
            FileInputStream json = new FileInputStream(appPath+"/appHTML/version");
            StringBuilder buf=new StringBuilder();
            BufferedReader in  =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            try {
                String str;
                while ((str=in.readLine()) != null) {
                    buf.append(str);
                }
            } finally {
                // Closed in finally so the reader is released even if a read fails.
                in.close();
            }
            version = Integer.valueOf(buf.toString()) ;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version ;
    }

    /**
     * Extracts a zip file into location on a new thread, so the caller returns at once. Entry
     * names are appended directly to location, so location must end with a separator, e.g. appPath
     * + "/".
     */
    public void unZip(final String zipFile, final String location) throws IOException {
        // Posted before the worker starts, so the status changes at once.
        setProgressText("解压文件...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(" time unZip start!  ", String.valueOf(new Date().getTime()) );
                int size;
                int BUFFER = 1024;
                ZipInputStream zin;
                try {
                    File f = new File(location);
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                    zin = new ZipInputStream(new FileInputStream(zipFile));
                    try {
                        ZipEntry ze = null;
                        while ((ze = zin.getNextEntry()) != null) {
                            // Location "/data/data/pkg/" and entry "appHTML/version" give
                            // "/data/data/pkg/appHTML/version".
                            String path = location +  ze.getName();
                            // Entries whose canonical path leaves location, such as "../x", are
                            // logged and skipped without writing.
                            if (!isInsideLocation(location, path)) {
                                Log.e(" time TAG", "Skipping zip entry outside target: " + ze.getName());
                                continue;
                            }
                            if (ze.isDirectory()) {
                                File unzipFile = new File(path);
                                if (!unzipFile.isDirectory()) {
                                    unzipFile.mkdirs();
                                }
                            } else {
                                // false means an existing file is overwritten, which is how an
                                // update replaces old pages. If no earlier entry created the
                                // parent directory, this throws and ends extraction, though the
                                // finally below still runs.
                                FileOutputStream fout = new FileOutputStream(path, false);
                                BufferedOutputStream  bufout = new BufferedOutputStream(fout);
                                byte[] buffer = new byte[BUFFER];
                                try {
                                    // Copies 1024-byte chunks until read returns -1 at the end of
                                    // the entry.
                                    while ((size = zin.read(buffer)) != -1) {
                                        bufout.write(buffer, 0, size);
                                    }
                                    zin.closeEntry();
                                    bufout.close();
                                    fout.close();
                                }
                                finally {
                                    // Closed again in finally so the descriptor is released if a
                                    // read or write throws.
                                    fout.close();
                                }
                            }
                        }
                    } finally {
                        // Runs whether the entries succeed or fail, so UPDATE_MESSAGE is posted
                        // and the version check repeats either way; a failure while opening the
                        // zip skips this block and is only logged.
                        zin.close();
                        Log.e(" time unZip end!  ", String.valueOf(new Date().getTime()) );
                        Message message = Message.obtain();
                        message.what = UPDATE_MESSAGE ;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.e(" time TAG", "Unzip exception", e);
                }
            }
        }).start();

    }
    /**
     * Callable from background threads: the text is sent to handler and applied on the main
     * thread.
     */
    public void setProgressText(String string) {
        Message message = Message.obtain();
        message.what = PROGRESS_TEXT_MESSAGE ;
        message.obj = string ;
        handler.sendMessage(message);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so an entry is kept only
     * when it resolves to the base or a path below it.
     */
    private static boolean isInsideLocation(String location, String path) throws IOException {
        String base = new File(location).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops sibling names from matching: with base /a/b, /a/b/c passes
        // but /a/bc does not.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Stream version of unZip, used for the bundled asset and the download body. It handles
     * entries the same way but also closes the given stream in its finally block, so callers hand
     * the stream over.
     */
    public  void unZip(final InputStream inputStream, final String location) throws IOException {

        setProgressText("解压文件...");
     Thread thread = new Thread(new Runnable() {
         @Override
         public void run() {
             Log.e(" time unZip start!  ", String.valueOf(new Date().getTime()) );
             int size;
             int BUFFER = 1024;
             ZipInputStream zin;
             try {
                 File f = new File(location);
                 if (!f.isDirectory()) {
                     f.mkdirs();
                 }
                 // The stream is read on the new thread, so a download body is consumed while it
                 // is written to disk.
                 zin = new ZipInputStream(inputStream);
                 try {
                     ZipEntry ze = null;
                     while ((ze = zin.getNextEntry()) != null) {
                         String path = location +  ze.getName();
                         if (!isInsideLocation(location, path)) {
                             Log.e(" time TAG", "Skipping zip entry outside target: " + ze.getName());
                             continue;
                         }
                         if (ze.isDirectory()) {
                             File unzipFile = new File(path);
                             if (!unzipFile.isDirectory()) {
                                 unzipFile.mkdirs();
                             }
                         } else {
                             FileOutputStream fout = new FileOutputStream(path, false);
                             BufferedOutputStream bufout = new BufferedOutputStream(fout);
                             byte[] buffer = new byte[BUFFER];
                             try {
                                 while ((size = zin.read(buffer)) != -1) {
                                     bufout.write(buffer, 0, size);
                                 }
                                 zin.closeEntry();
                                 bufout.close();
                                 fout.close();
                             }
                             finally {
                                 fout.close();
                             }
                         }
                     }
                 } finally {
                     zin.close();
                     // Closes the caller's stream, such as an asset stream or a response body.
                     inputStream.close();
                     Log.e(" time unZip end!  ", String.valueOf(new Date().getTime()) );
                     Message message = Message.obtain();
                     message.what = UPDATE_MESSAGE ;
                     handler.sendMessage(message);
                 }
             } catch (Exception e) {
                 Log.e(" time TAG", "Unzip exception", e);
             }
         }
     });
     thread.start();
    }

    /**
     * First-run setup: creates html/ and download/ under appPath only when html/ is missing, then
     * extracts the bundled travelPlus.zip into appPath/. The unzip's completion message then
     * triggers the first server check.
     */
    private void firstDo() {
        Log.e(" time firstDo", String.valueOf(new Date().getTime()) );
        final String  Path = appPath+"/html/";
        try {
            File file = new File(Path);
            if (!file.exists()) {
                file.mkdir();
                File downloadFile = new File(appPath+"/download/");
                downloadFile.mkdir() ;
            }
           // The asset stream is handed to unZip, which closes it when extraction ends.
           InputStream myInput = getAssets().open("travelPlus.zip");
           unZip( myInput , appPath+"/" );

        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Downloads an update zip and extracts it straight from the response stream into appPath/,
     * overwriting existing files; the status text shows the progress as bytes arrive.
     */
    public void downloadUpdate (String urlString) {
        setProgressText("下载更新...");
        Log.e(" time download start!", String.valueOf(new Date().getTime()) );

        String filename = urlString.substring(urlString.lastIndexOf("/")+1);
        String downloadpath = appPath+"/download/";

        if (! urlString.startsWith("https://") ){
            urlString = "https://" + urlString ;
        }

        File dir = new File(downloadpath);
        if (!dir.exists()) {
            dir.mkdir() ;
        }
        Request request = new Request.Builder().url(urlString).build();
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done) {
                // Skipped when the length is unknown, which is reported as zero or less. For 512
                // of 2048 bytes it shows 25 %; multiplying before dividing keeps the percentage
                // from truncating to 0.
                if (contentLength > 0) {
                    setProgressText("下载更新..."+ String.valueOf  (100 * bytesWrite / contentLength)+" %");
                }
            }
        };
        OkHttpClient okHttpClient = ProgressHelper.addProgressResponseListener(client, progressListener);
        Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
            public void onFailure(Call call, IOException e) {
                 e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = NETWORK_ERR_MESSAGE ;
                        handler.sendMessage(message);
                        Log.e(" time download err!  ", String.valueOf(new Date().getTime()) );
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and shows the retry dialog instead of
                // unzipping an error page.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(NETWORK_ERR_MESSAGE);
                    return;
                }
                // The response stays open here; unZip reads and closes the body stream on its own
                // thread.
                unZip( response.body().byteStream() , appPath+"/"  );
            }
        });
    }
    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
