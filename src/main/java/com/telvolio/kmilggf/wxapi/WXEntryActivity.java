package com.telvolio.kmilggf.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.share.LoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * WeChat opens this activity (by its fixed name, package + ".wxapi.WXEntryActivity") with the
 * answer of a login or a share; it reads the answer as {@link WXPayEntryActivity} does. A login
 * answer goes to {@link LoginHelper}; a share answer goes to the page's share callback through the
 * share-result broadcast WebFragment handles ("code" 0 shared, 1 not), so the page gets "1" or "0"
 * as after a QQ share.
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Login answers go to LoginHelper first. super.onResp still runs afterwards for every
        // answer type and closes this activity.
        if (resp instanceof SendAuth.Resp) {
            LoginHelper.onWechatResp((SendAuth.Resp) resp);
        } else if (resp instanceof SendMessageToWX.Resp) {
            // A share result reuses the share-result action. "code" is 0 only for ERR_OK and 1 for
            // every other error code, a cancel included.
            Intent intent = new Intent("weibo_share_callback");
            intent.putExtra("code", resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Keep this last, because the superclass closes the activity.
        super.onResp(resp);
    }
}
