/*
 * Robolectric tests that run CheckUpdateActivity either against an UpdateServer serving a
 * temporary folder or against an address where nothing listens. Each test stages updates with
 * addUpdate and launches through Start.launch. It then uses await, which idles the main looper
 * between short sleeps, until a toast, a dialog or a started activity appears. appPath is wiped
 * before and after each test, so every launch begins with nothing installed.
 */
package com.norlalor.travelplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {
    private static final String PAGE = "appHTML/pages/Index/TravelPlus_QRcode.html";

    @Rule
    public TemporaryFolder updates = new TemporaryFolder();
    /**
     * This is the same folder MainWebViewActivity builds: the data directory, then data/, then the
     * package name.
     */
    private final File appPath = new File(Environment.getDataDirectory(), "data/com.norlalor.travelplus");
    private final List<String> progressTexts = new ArrayList<>();
    private UpdateServer server;
    private CheckUpdateActivity activity;

    @Before
    public void startServer() throws Exception {
        delete(appPath);
        server = new UpdateServer(updates.getRoot());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        delete(appPath);
    }

    @Test
    public void firstLaunchUnpacksBundleAndOpensMainScreenWhenVersionIsLatest() throws Exception {
        addUpdate(1, false, "appHTML/version", "1");
        launch(server.start());
        awaitMainScreen();
        assertTrue(progressTexts.contains("解压文件..."));
        assertTrue(new File(appPath, PAGE).isFile());
        assertEquals(1, activity.getLocalVersion());
        // JPushInterface.init writes exactly one line under the JPush tag, so this asserts that
        // init runs once per launch.
        assertEquals(1, ShadowLog.getLogsForTag("JPush").size());
    }

    @Test
    public void mainScreenShowsInstalledPage() {
        assertEquals("file://" + appPath + "/" + PAGE, Start.loadedPage(Robolectric.setupActivity(MainWebViewActivity.class)));
    }

    @Test
    public void statusBarIsLightOnPlainAndroid() throws Exception {
        launch(closedPort());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void codeOtherThan200ShowsMessageAsToast() throws Exception {
        // The folder is still empty, so LatestVersion finds no N.zip and answers with Code 404 and
        // the message the toast is expected to show.
        String baseUrl = server.start();
        launch(baseUrl);
        await(() -> "没有可用的版本".equals(ShadowToast.getTextOfLatestToast()));
        // version 2 is listed, but its zip can't be had: UpdateVersion answers with an error code
        new File(updates.getRoot(), "2.zip").mkdir();
        launch(baseUrl);
        await(() -> "没有版本 2 的更新包".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offerShowsDescriptionAndSizeAndCancelOpensMainScreen() throws Exception {
        // 3000 NUL chars encode to 3000 bytes of UTF-8 and are stored uncompressed. FileLength,
        // which is zip.length(), is therefore a little above 3000 bytes, and the offer is expected
        // to show it as 3KB.
        addUpdate(2, false, "appHTML/version", "2", "appHTML/padding", new String(new char[3000]));
        launch(server.start());
        AlertDialog offer = awaitDialog();
        assertEquals("修复问题 \n\n 更新大小：3KB", shadowOf(offer).getMessage().toString());
        assertEquals("现在更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // After cancelling, the local version is still 1, so version 2 was not applied.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitMainScreen();
        assertEquals(1, activity.getLocalVersion());
    }

    @Test
    public void forcedUpdateDownloadsAppliesAndOpensMainScreen() throws Exception {
        // The entry ../x names a place one level above appPath, and the last assertion expects
        // nothing written there.
        addUpdate(2, true, "appHTML/version", "2", "../x", "outside");
        launch(server.start());
        AlertDialog offer = awaitDialog();
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMainScreen();
        assertTrue(progressTexts.stream().anyMatch(text -> text.matches("下载更新...\\d+ %")));
        assertEquals(2, activity.getLocalVersion());
        assertFalse(new File(appPath.getParentFile(), "x").exists());
    }

    @Test
    public void downloadAnsweredWithErrorStatusShowsNetworkDialog() throws Exception {
        File zip = addUpdate(2, true, "appHTML/version", "2");
        launch(server.start());
        AlertDialog offer = awaitDialog();
        // Removing the zip after the offer is shown makes the /Download/ request get
        // UpdateServer's 404. The test expects that to appear as the network dialog.
        zip.delete();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals("网络连接不可用，请检查网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkFailureOffersRetryAndCancel() throws Exception {
        launch(closedPort());
        AlertDialog failure = awaitDialog();
        assertEquals("网络连接不可用，请检查网络设置", shadowOf(failure).getMessage().toString());
        // The positive button retries. Against the same closed port this yields a second failure
        // dialog, and that dialog's negative button leads to the main screen.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != failure);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitMainScreen();
    }

    @Test
    public void answerThatIsNotJsonShowsErrorWhoseOkClosesLauncher() throws Exception {
        // Prefixing /missing means no path matches a branch of dispatch, so the server answers
        // with a plain-text 404 that is not JSON.
        launch(server.start() + "/missing");
        AlertDialog error = awaitDialog();
        assertEquals("发生错误！ \n", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private void launch(String baseUrl) {
        activity = Start.launch(baseUrl, text -> progressTexts.add(text.toString()));
    }

    private void awaitMainScreen() throws Exception {
        // peek leaves the intent queued, and getNextStartedActivity then takes it for the checks.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private AlertDialog awaitDialog() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // This runs at most 500 rounds of a 20 ms sleep plus a main-looper idle, about 10 s in
        // all, so work posted from background threads gets a chance to run. A timeout shows up as
        // the plain failure of the final assert.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String closedPort() throws Exception {
        // Port 0 asks for a free port. The socket closes on leaving the try block, so the returned
        // address normally has nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "https://localhost:" + socket.getLocalPort();
        }
    }

    // N.zip in the update folder, with entries given as name, content pairs
    private File addUpdate(int version, boolean force, String... entries) throws Exception {
        // N.txt becomes the offer's description and N.force marks the update as forced, which is
        // how UpdateServer reads them.
        Files.write(new File(updates.getRoot(), version + ".txt").toPath(), "修复问题".getBytes(StandardCharsets.UTF_8));
        if (force) new File(updates.getRoot(), version + ".force").createNewFile();
        File zip = new File(updates.getRoot(), version + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Without compression the zip's length stays close to its content size, which the size
            // shown in the offer test depends on.
            out.setLevel(Deflater.NO_COMPRESSION);
            // Entries alternate name and content. An odd count throws
            // ArrayIndexOutOfBoundsException at the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which stops the recursion.
        // Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
