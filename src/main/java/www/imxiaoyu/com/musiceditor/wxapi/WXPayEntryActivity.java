/*
 * Receives WeChat SDK callbacks for this app. onCreate creates the IWXAPI, and both onCreate and
 * onNewIntent pass the incoming intent to it, which then calls onReq or onResp here. A pay
 * response is reported through MemberEvent.payFinish and closes the activity, while a mini program
 * launch response is only logged. api is set in onCreate, so onNewIntent depends on onCreate
 * having run first.
 */
package www.imxiaoyu.com.musiceditor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.config.WeChatConfig;
import www.imxiaoyu.com.musiceditor.module.member.MemberEvent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);

        api = WXAPIFactory.createWXAPI(this, WeChatConfig.getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so that later getIntent calls return it and not the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 请求
     *
     * @param req
     */
    @Override
    public void onReq(BaseReq req) {
        ALog.e("onReq:" + req.toString());
    }

    /**
     * 访问结果
     *
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        // An empty response is ignored, and the activity stays open.
        if (XyObjUtils.isEmpty(resp)){
            return;
        }

        ALog.e("onResp:" + resp.toString());
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //errCode :-2，用户取消；-1，普通错误类型；0，成功

            ALog.e("错误errCode="+resp.errCode);
            // Only errCode 0 counts as paid; cancel (-2) and general error (-1) both report false.
            if (resp.errCode == 0) {
                MemberEvent.payFinish(true);
            } else {
                MemberEvent.payFinish(false);
            }
            // Only pay responses close the activity here; other response types leave it open.
            finish();
        }
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            //调起小程序
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            ALog.e("调起小程序");
        }
    }

}
