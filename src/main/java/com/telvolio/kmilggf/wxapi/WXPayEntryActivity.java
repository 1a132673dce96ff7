/*
 * Receives the intent WeChat sends back, has the SDK's IWXAPI parse it and routes the answer to
 * onResp, which broadcasts payment results locally and closes the screen. The api is built in
 * onCreate and reused by onNewIntent, so onCreate must run first. An intent the SDK does not
 * handle closes the activity at once.
 */
package com.telvolio.kmilggf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity (by its fixed name, package + ".wxapi.WXPayEntryActivity") with the
 * result of a payment. The result goes out as the local {@link MainActivity#PAY_ACTION} with
 * extra "code": "0" paid, "-1" error, "-2" cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from resources. handleIntent calls onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID));
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest callback when the activity is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment answers are broadcast. Any other type just closes the screen, so a subclass
        // handles its own types before calling super.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            intent.putExtra("code", String.valueOf(resp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
