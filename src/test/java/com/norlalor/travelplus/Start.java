/*
 * launcher polls the main looper every 50 ms for at most 60 s. Each new toast and dialog is
 * printed once, and for each dialog it taps the visible button whose text is next in the press
 * list. It stops when the launcher starts another activity, finishes, or shows a dialog with no
 * matching button. launch and loadedPage are shared with CheckUpdateActivityTest, while payResult
 * builds a WXPayEntryActivity from the intent that WeChat.sendPayResult starts.
 */
package com.norlalor.travelplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norlalor.travelplus.wxapi.WXPayEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServer;
import standin.WeChat;

/**
 * Starts the app in its host, Robolectric, as the README says, and prints what each screen shows.
 * launcher: -Dupdates=FOLDER, the folder the update-server stand-in serves (stubs/updates), or
 * -Dbaseurl=URL, another address for BASEURL; -Dpress=A,B, the dialog buttons to tap, in turn.
 * payResult: WeChat's stand-in starts WXPayEntryActivity; the app's log is printed.
 * The plain test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launcher() throws Exception {
        String baseUrl = System.getProperty("baseurl");
        if (baseUrl == null) {
            // Starting UpdateServer also sets the JVM trust-store properties to a store that holds
            // its certificate.
            baseUrl = new UpdateServer(new File(System.getProperty("updates", "stubs/updates"))).start();
        }
        // Without -Dpress the list holds one empty string, so the first dialog matches no button
        // and the run ends there. With -Dpress=A,B, A is tried on the first dialog and B on the
        // second.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("press", "").split(",")));
        System.out.println("BASEURL: " + baseUrl);
        CheckUpdateActivity launcher = launch(baseUrl, text -> System.out.println("进度: " + text));
        AlertDialog shown = null;
        CharSequence toast = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Toast texts are compared by reference, so each newly shown toast prints once.
            if (ShadowToast.getTextOfLatestToast() != toast) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("提示: " + toast);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Each dialog is handled once, by identity. A dialog left open stays the latest and is
            // skipped on later rounds.
            if (dialog != null && dialog != shown) {
                shown = dialog;
                System.out.println("对话框: " + shadowOf(dialog).getMessage());
                String tap = taps.isEmpty() ? "" : taps.remove(0);
                Button pressed = null;
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    // Hidden buttons, such as a forced offer's cancel, are neither listed nor
                    // pressed.
                    if (button.getVisibility() != View.VISIBLE) continue;
                    System.out.println("  按钮: " + button.getText());
                    if (button.getText().toString().equals(tap)) pressed = button;
                }
                if (pressed == null) {
                    System.out.println("(no button pressed: -Dpress names the one to tap)");
                    return;
                }
                System.out.println("按下: " + pressed.getText());
                pressed.performClick();
            }
            // getNextStartedActivity removes the intent, and the main screen is built from it so
            // the page it loads can be printed.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                System.out.println("打开: " + next.getComponent().getClassName());
                System.out.println("页面: " + loadedPage(Robolectric.buildActivity(MainWebViewActivity.class, next).setup().get()));
                return;
            }
            // This covers finishing without starting another activity, as after the error dialog's
            // OK in the tests.
            if (launcher.isFinishing()) {
                System.out.println("启动页已关闭");
                return;
            }
        }
        System.out.println("(nothing new for 60 s)");
    }

    /** Builds the launcher with the given BASEURL and starts it, handing each progress text to onProgress. */
    static CheckUpdateActivity launch(String baseUrl, Consumer<CharSequence> onProgress) {
        ActivityController<CheckUpdateActivity> controller = Robolectric.buildActivity(CheckUpdateActivity.class);
        CheckUpdateActivity launcher = controller.get();
        // BASEURL is set between get() and create(), so the address is in place before onCreate
        // runs.
        launcher.BASEURL = baseUrl;
        controller.create();
        ((TextView) launcher.findViewById(R.id.progress_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onProgress.accept(s);
            }
            public void afterTextChanged(Editable s) {}
        });
        controller.start().postCreate(null).resume().visible();
        return launcher;
    }

    /** The URL that the main screen's web view loads. */
    static String loadedPage(MainWebViewActivity main) {
        // This takes the first child of the content frame, which is the WebView that
        // MainWebViewActivity passes to setContentView.
        return shadowOf((WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void payResult() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        WeChat.sendPayResult(app);
        // sendPayResult starts the activity on the application. The intent is taken from there,
        // and the activity is built and created with it.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
