package com.garnerel.btchinaihs_songlite.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garnerel.btchinaihs_songlite.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享: started with the extras title, txt, url ("-1": no link), img and code, it hands the
 * message to WeChat and closes. WeChat's answers come back to this activity (onReq/onResp).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WXAppId), false);
        api.registerApp(getString(R.string.WXAppId));
        // An intent from WeChat is its answer; any other is a share to send.
        if (!api.handleIntent(getIntent(), this)) {
            share();
        }
        finish();
    }

    private void share() {
        String title = getIntent().getStringExtra("title");
        String txt = getIntent().getStringExtra("txt");
        String url = getIntent().getStringExtra("url");
        WXMediaMessage msg;
        if ("-1".equals(url)) {
            // 没有链接: a text message
            msg = new WXMediaMessage(new WXTextObject(txt));
        } else {
            if (url.startsWith("?")) {
                url = getString(R.string.WXShareUrl) + url;
            }
            msg = new WXMediaMessage(new WXWebpageObject(url));
        }
        msg.title = title;
        msg.description = txt;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
