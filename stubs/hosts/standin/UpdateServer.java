// Stand-in for the app's update server (BASEURL), which can't be had here. It serves a folder of
// update zips named N.zip, N a version, on localhost over https: N.txt beside a zip holds its
// description, and a file N.force marks it as a forced update. Every answer is computed from the
// folder at each request. The JVM is made to trust its certificate, as a phone trusts the real one.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer extends Dispatcher {
    private static final HeldCertificate CERTIFICATE =
            new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();

    private final File folder;
    private final MockWebServer server = new MockWebServer();

    public UpdateServer(File folder) {
        this.folder = folder;
    }

    /** Starts the server and returns its address, the value for BASEURL. */
    public String start() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("update-server", CERTIFICATE.certificate());
        File trustStore = File.createTempFile("update-server", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build()
                .sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start();
        return "https://localhost:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            if (path.equals("/Customer/Version/LatestVersion")) {
                int latest = -1;
                for (String name : folder.list()) {
                    if (name.matches("\\d+\\.zip")) {
                        latest = Math.max(latest, Integer.parseInt(name.substring(0, name.length() - 4)));
                    }
                }
                return latest < 0 ? error("没有可用的版本")
                        : json(new JSONObject().put("Code", 200).put("Data", latest));
            }
            if (path.equals("/Customer/Version/UpdateVersion")) {
                String to = "";
                for (String field : request.getBody().readUtf8().split("&")) {
                    if (field.startsWith("to=")) to = field.substring(3);
                }
                File zip = new File(folder, to + ".zip");
                if (!zip.isFile()) return error("没有版本 " + to + " 的更新包");
                File description = new File(folder, to + ".txt");
                JSONObject data = new JSONObject()
                        .put("Descreption", description.isFile()
                                ? new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8) : "")
                        .put("FileLength", zip.length())
                        .put("DownloadUrl", "/Download/" + zip.getName())
                        .put("IsForce", new File(folder, to + ".force").exists() ? 1 : 0);
                return json(new JSONObject().put("Code", 200).put("Data", data));
            }
            File zip = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/Download/") && zip.isFile()) {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(zip.toPath())));
            }
            return new MockResponse().setResponseCode(404).setBody("Not Found");
        } catch (IOException | JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    private static MockResponse error(String message) throws JSONException {
        return json(new JSONObject().put("Code", 404).put("Message", message));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
