/*
 * Offers shortcut rows, each of which opens a chooser over a fixed set of folders where a
 * particular source app keeps its downloaded or received files. A click builds a fresh list of
 * candidate directories, most of them under the storage root from MyPathConfig, and passes that
 * list with a display title to one shared popup. The popup is created on first use, bound to the
 * host's selection type, and reused afterwards; the host can close it through
 * dismissOtherPopupWindow.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.view;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.SelectOtherMusic2PopupWindow;

public class Other2View extends BaseAppView {
    /**
     * The popup is created lazily by goPath and kept for reuse, so there is at most one per view.
     */
    public SelectOtherMusic2PopupWindow selectOtherMusicPopupWindow;

    private File5Activity file5Activity;

    public Other2View(Activity activity) {
        super(activity);
        file5Activity = (File5Activity) activity;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_other;
    }

    public void initThisView() {
        initView();
        onCreateView();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        findView(R.id.lly_qq_music, this);
        findView(R.id.lly_weixin, this);
        findView(R.id.lly_wangyi, this);
        findView(R.id.lly_kugou, this);
        findView(R.id.lly_tim, this);
        findView(R.id.lly_qq, this);
        findView(R.id.lly_yinyuejianji, this);
        findView(R.id.lly_migu, this);
        findView(R.id.lly_kuwo, this);
        findView(R.id.lly_xiami, this);
        findView(R.id.lly_xiutan, this);
    }



    /**
     * 创建View
     */
    @Override
    protected void onCreateView() {
    }

    @Override
    public void onClick(View v) {
        // A new list is built on each click, so paths from an earlier click never carry over.
        List<String> pathList = new ArrayList<>();
        String path = MyPathConfig.getPath();
        switch (v.getId()) {
            case R.id.lly_qq_music:
                pathList.add(path + "/qqmusic/song");
                pathList.add(path + "/Tencent/QQMusic/Download");
                pathList.add(path + "/Android/data/com.tencent.qqmusic/files/qqmusic");
                goPath("QQ音乐下载", pathList);
                break;
            case R.id.lly_weixin:
                // Several sources list folder names that differ only in case, such as micromsg and
                // MicroMsg, because paths on device storage are case-sensitive and the folder may
                // exist under either spelling.
                pathList.add(path + "/Download/Weixin");
                pathList.add(path + "/tencent/micromsg/Download");
                pathList.add(path + "/tencent/MicroMsg/Download");
                pathList.add(path + "/Android/data/com.tencent.mm/MicroMsg/Download");
                goPath("微信接收", pathList);
                break;
            case R.id.lly_wangyi:
                pathList.add(path + "/netease/cloudmusic/Music");
                pathList.add(path + "/netease/cloudmusic/Cache/Music");
                goPath("网易云音乐下载", pathList);
                break;
            case R.id.lly_kugou:
                pathList.add(path + "/kgmusic/download");
                pathList.add(path + "/KuGou/Music");
                goPath("酷狗音乐下载", pathList);
                break;
            case R.id.lly_tim:
                pathList.add(path + "/tencent/TIMfile_recv");
                pathList.add(path + "/Android/data/com.tencent.tim/Tencent/TIMfile_recv");
                goPath("TIM接收", pathList);
                break;
            case R.id.lly_qq:
                pathList.add(path + "/tencent/QQfile_recv");
                pathList.add(path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");
                goPath("QQ接收", pathList);
                break;
            case R.id.lly_yinyuejianji:
                // Unlike the other rows, this one lists the app's own output folders for cut,
                // splice, convert, video and other results, instead of paths under the root.
                pathList.add(MyPathConfig.getCutPath());
                pathList.add(MyPathConfig.getSplicePath());
                pathList.add(MyPathConfig.getConvertPath());
                pathList.add(MyPathConfig.getVideoPath());
                pathList.add(MyPathConfig.getOtherPath());
                goPath("音乐剪辑", pathList);
                break;
            case R.id.lly_migu:
                pathList.add(path + "/12530/download");
                pathList.add(path + "/migu");
                goPath("咪咕音乐下载", pathList);
                break;
            case R.id.lly_kuwo:
                pathList.add(path + "/KuwoMusic/music");
                pathList.add(path + "/KuwoMusic/download");
                pathList.add(path + "/KuwoMusic/Download");
                pathList.add(path + "/Android/data/com.kuwo.player/files/kuwomusic/download");
                goPath("酷我音乐下载", pathList);
                break;
            case R.id.lly_xiami:
                pathList.add(path + "/xiami/audios");
                pathList.add(path + "/Android/data/fm.xiami.main/files/xiami/download");
                goPath("虾米音乐下载", pathList);
                break;
            case R.id.lly_xiutan:
                pathList.add(path + "/嗅探大师/下载");
                goPath("嗅探大师", pathList);
                break;
        }
    }

    /**
     * 跳转其它目录
     *
     * @param name
     * @param pathList
     */
    private void goPath(String name, List<String> pathList) {
        // Because the popup is created once, the type enum passed on the first click is the one it
        // keeps for all later clicks.
        if (selectOtherMusicPopupWindow == null) {
            selectOtherMusicPopupWindow = new SelectOtherMusic2PopupWindow(getActivity(), file5Activity.getTypeEnum());
        }
        // The listener is set again on each call. It forwards the popup's selection to the host
        // activity.
        selectOtherMusicPopupWindow.setOnCallbackListener(entitys -> {
            file5Activity.callback(entitys);
        });
        selectOtherMusicPopupWindow.show(name, pathList);
    }

    /**
     * Safe to call before any shortcut was clicked, because it does nothing while the popup is
     * null.
     */
    public void dismissOtherPopupWindow() {
        if (selectOtherMusicPopupWindow != null) {
            selectOtherMusicPopupWindow.dismiss();
        }
    }

}
