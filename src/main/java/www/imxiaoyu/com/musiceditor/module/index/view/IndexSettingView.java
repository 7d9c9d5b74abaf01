/*
 * Builds the settings ("my") tab of the index screen: a list of entry rows and a version label.
 * initView registers this view as click listener on every row and fills the label from
 * getVersionName. onClick dispatches on the tapped view's id to open another screen, a titled web
 * page, an app detail page, a chat link, a share action or a mini program. Most branches then
 * record a labelled event through UMengUtils.onOpenTool. onCreateView has nothing to do because
 * all setup happens in initView.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.utils.OpenAppUtils;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.settings.GroupActivity;
import www.imxiaoyu.com.musiceditor.module.settings.SettingsActivity;
import www.imxiaoyu.com.musiceditor.module.settings.ToolActivity;

public class IndexSettingView extends BaseAppView {
    private IndexActivity indexActivity;

    public IndexSettingView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_setting1;
    }


    @Override
    protected void initView() {
        // The returned views are discarded; only the click-listener registration matters for these
        // rows.
        findView(R.id.lly_haoping, this);
        findView(R.id.lly_changjian, this);
        findView(R.id.lly_shiyongshuoming, this);
        findView(R.id.lly_fankui, this);
        findView(R.id.lly_tomorrow, this);
        findView(R.id.lly_qianying, this);
        findView(R.id.lly_font, this);
        findView(R.id.rly_settings, this);
        findView(R.id.lly_quguanggao, this);
        findView(R.id.lly_geshi, this);
        findView(R.id.lly_tool, this);
        findView(R.id.lly_group, this);
        findView(R.id.lly_fenxiang, this);
        findView(R.id.lly_xiaochengxu, this);
        findView(R.id.lly_mini_app, this);
        TextView tvVersion = findView(R.id.tv_version);
        // The label is assembled by StrUtils.format, filling the two "{}" slots with a string
        // resource and the version name, giving "label:versionName".
        tvVersion.setText(StrUtils.format("{}:{}", StrUtils.get(R.string.toast_157), getVersionName(getActivity())));
        findView(R.id.lly_yinsi, this);
        findView(R.id.lly_yonghu, this);
        findView(R.id.lly_service, this);
    }

    /**
     * Reads versionName from the package info of the activity's own package. A
     * NameNotFoundException is printed and turned into a null return, so callers must accept null.
     */
    public static String getVersionName(Activity context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans every installed package for either of the two package names checked below and returns
     * true at the first match. A null list or no match gives false. The lly_service branch uses
     * the result to choose between opening a chat URI and showing a toast.
     */
    public boolean isQQClientAvailable() {
        final PackageManager packageManager = getActivity().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")|| pn.equals("com.tencent.tim")){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreateView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lly_service: {
                // The chat URI is started only when one of the checked clients is installed;
                // otherwise a toast is shown instead of starting an activity.
                if (isQQClientAvailable()) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "10001" + "&version=1";
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtils.showToast(getActivity(), "请安装QQ客户端");
                }
                break;
            }
            case R.id.lly_xiaochengxu:{
                // 通过appid得到IWXAPI这个对象
                IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "MINI_PROGRAM_ID_1"; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
                wxApi.sendReq(req);
                UMengUtils.onOpenTool("小程序");
                break;
            }
            case R.id.lly_mini_app:{
                // 通过appid得到IWXAPI这个对象
                IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "MINI_PROGRAM_ID_2"; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
                wxApi.sendReq(req);
                UMengUtils.onOpenTool("小程序版");
                break;
            }
            case R.id.lly_haoping: {
                OpenAppUtils openHtUtils = new OpenAppUtils();
               // Passes this app's own package name to OpenAppUtils.launchAppDetail.
               openHtUtils.launchAppDetail(getActivity(), "www.imxiaoyu.com.musiceditor", null);
               UMengUtils.onOpenTool("给我们好评");
                break;
            }
            case R.id.lly_changjian: {
                // Opens a titled page: the title comes from a string resource and the URL from the
                // ApiConfig entry. lly_shiyongshuoming below follows the same pattern.
                AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_034), ApiConfig.CJWT.getUrl());
                UMengUtils.onOpenTool("常见问题");
                break;
            }
            case R.id.lly_tomorrow:{
                OpenAppUtils openHtUtils = new OpenAppUtils();
                // Same call as lly_haoping but with another app's package name; lly_geshi and
                // lly_qianying repeat this pattern.
                openHtUtils.launchAppDetail(getActivity(), "com.syvivel.tomorrowplan", null);
                UMengUtils.onOpenTool("明天计划");
                break;
            }
            case R.id.lly_geshi: {
                OpenAppUtils openHtUtils = new OpenAppUtils();
                openHtUtils.launchAppDetail(getActivity(), "com.syvivel.masterofformat", null);
                UMengUtils.onOpenTool("格式大师");
                break;
            }
            case R.id.lly_shiyongshuoming: {
                AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
                UMengUtils.onOpenTool("使用说明");
                break;
            }
            case R.id.lly_qianying: {
                OpenAppUtils openHtUtils = new OpenAppUtils();
                openHtUtils.launchAppDetail(getActivity(), "com.qianying360.music", null);
                UMengUtils.onOpenTool("仟映音乐剪辑");
                break;
            }
            case R.id.lly_quguanggao:{
                MemberActivity.startThisActivity(getActivity());
                UMengUtils.onOpenTool("去广告");
                break;
            }
            case R.id.lly_yinsi:{
                // The privacy page URL depends on the distribution channel. YINSI2 is used when
                // AdUtils.getUmChannel() equals the checked name, and YINSI for every other
                // channel. The title is fixed text either way.
                if (StrUtils.equals(AdUtils.getUmChannel(), "huawei")){
                    AppRoute.startDirectionActivity(getActivity(), "隐私政策", ApiConfig.YINSI2.getUrl());
                }else {
                    AppRoute.startDirectionActivity(getActivity(), "隐私政策", ApiConfig.YINSI.getUrl());
                }

                UMengUtils.onOpenTool("隐私政策");
                break;
            }
            case R.id.lly_group: {
                getActivity().startActivity(new Intent(getActivity(), GroupActivity.class));
                UMengUtils.onOpenTool("加群");
                break;
            }
            case R.id.lly_yonghu:
                // Unlike the other web entries, the title and URL both come from the same
                // ApiConfig entry.
                AppRoute.startDirectionActivity(getActivity(), ApiConfig.YONGHU.getTitle(), ApiConfig.YONGHU.getUrl());
                UMengUtils.onOpenTool("用户协议");
                break;
            // Both ids fall through to one branch, so the settings row and the font row open the
            // same SettingsActivity.
            case R.id.rly_settings:
            case R.id.lly_font:
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                UMengUtils.onOpenTool("去设置");
                break;
            // This branch and lly_fankui start their target without recording an event.
            case R.id.lly_tool:
                getActivity().startActivity(new Intent(getActivity(), ToolActivity.class));
                break;
            case R.id.lly_fenxiang: {
                // Shares the text from a string resource through ShareFileUtils.shareUrl.
                ShareFileUtils.shareUrl(getActivity(), StrUtils.get(R.string.toast_158));
                UMengUtils.onOpenTool("分享APP");
                break;
            }
            case R.id.lly_fankui:{
                AppRoute.startFeedbackActivity(getActivity());
                break;
            }

            default:
                break;
        }
    }
}
