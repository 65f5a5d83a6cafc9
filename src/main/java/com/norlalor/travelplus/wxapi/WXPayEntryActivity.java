/*
 * Receives WeChat pay callbacks: on creation it shows a layout, builds and registers a WeChat API
 * handle, and hands it the launching intent, which calls back onReq or onResp here.
 */
package com.norlalor.travelplus.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norlalor.travelplus.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI wxapi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		
		initData();
	}


	@Override
	public void onReq(BaseReq req) {
		if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
		}
	}

	private void initData() {
		wxapi = WXAPIFactory.createWXAPI(this, "appid", true);
		wxapi.registerApp("appid");
		// Needs wxapi created and registered first; it parses the intent that started this
		// activity and dispatches the result to this handler.
		wxapi.handleIntent(getIntent(), this);
	}

	
	@Override
	public void onResp(BaseResp resp) {
		
		// Logs the response type and error code.
		Log.d("wxapiBaseResp", "onFinish,type = " + resp.getType()
				+ ",errCode=" + resp.errCode);
		
	}

	
	
}
