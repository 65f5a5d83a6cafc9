// Stand-in for WeChat, the app that starts wxapi.WXPayEntryActivity after a payment. It can't run
// here, and payment is a billing service: the result it sends is always unpaid (the user
// cancelled, errCode -2). It builds the intent with the WeChat SDK's own public classes.
package standin;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WeChat {

    /** Sends the pay result to the app's WXPayEntryActivity through context.startActivity. */
    public static void sendPayResult(Context context) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
    }
}
