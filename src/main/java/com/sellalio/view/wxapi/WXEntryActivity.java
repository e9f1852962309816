package com.sellalio.view.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sellalio.dto.CommonParam;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls back here after a share. isOperSucess tells the sharing screen, when it comes back,
 * whether the last share went through.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static boolean isOperSucess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		isOperSucess = resp.errCode == 0;
		finish();
	}
}
