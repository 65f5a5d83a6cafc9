/*
 * Checks that WXPayEntryActivity logs the pay result it receives. An intent produced by
 * WeChat.sendPayResult and taken from the application's started activities must give one line
 * under wxapiBaseResp. An intent carrying a PayResp bundle alone must log nothing.
 */
package com.norlalor.travelplus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.WeChat;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsPayResultThatWeChatSends() {
        WeChat.sendPayResult(app);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("onFinish,type = 5,errCode=-2", ShadowLog.getLogsForTag("wxapiBaseResp").get(0).msg);
    }

    @Test
    public void ignoresPayResultWithoutWeChatsToken() {
        Bundle bundle = new Bundle();
        // This bundle lacks the wx_token_key extra that sendPayResult adds.
        new PayResp().toBundle(bundle);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle);
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        assertTrue(ShadowLog.getLogsForTag("wxapiBaseResp").isEmpty());
    }
}
