/*
 * Shows a page titled 趣看行情 with one tappable row; a tap creates a WeChat SDK API object and sends
 * a request to open a mini program at a fixed page path with a query parameter, then records the
 * open through UMengUtils.
 */
package www.imxiaoyu.com.musiceditor.module.noad;

import android.view.View;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;

public class QadActivity extends BaseAppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_q_ad;
    }

    @Override
    protected void initView() {
        findView(R.id.lly_open_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "MINI_PROGRAM_ID";//要打开的小程序的原始id
                req.path = "pages/index/index?pfid=22";//拉起小程序页面的可带参路径
                // The boolean result of sendReq is not checked, so the analytics call below runs
                // whether or not the launch request was accepted.
                api.sendReq(req);

                UMengUtils.onOpenTool("趣看行情");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle("趣看行情");
        setTitleBack();
    }
}
