/*
 * Popup of actions for one large file: show its path, share its cloud link through the system
 * share sheet or to WeChat friends or moments, or pass the click to a delete listener. showMore
 * must be called before any click, since onClick reads the entity it stores, and every click first
 * dismisses the popup. The shared text labels the file with one of two string resources, the
 * second chosen when the path ends with a known video extension.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;
import www.imxiaoyu.com.musiceditor.wxapi.WXShareManager;

/**
 * 大文件更多
 */
public class BigFilePopupWindow extends BasePopup {

    /**
     * Clicks on it match no case in onClick, so they only dismiss the popup.
     */
    private LinearLayout llyBg;
    private TextView tvName;

    /**
     * Set by showMore and read by every click in onClick.
     */
    private BigFileEntity bigFileEntity;
    private WXShareManager wxShareManager;

    private ToastPopup toastPopupWindow;

    public BigFilePopupWindow(Activity activity) {
        super(activity);

        this.wxShareManager = WXShareManager.get();
    }

    /**
     * 检查音乐格式
     */
    private boolean checkMusicFormat(String format) {
        // Null or empty input is treated as no match.
        if (TextUtils.isEmpty(format)) {
            return false;
        }

        List<String> musicFormatList = FormatConfig.getMusicFormatList();
        for (String musicFormat : musicFormatList) {
            if (format.toLowerCase().endsWith("." + musicFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查视频格式
     */
    private boolean checkVideoFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            return false;
        }

        List<String> videoFormatList = FormatConfig.getVideoFormatList();
        for (String videoFormat : videoFormatList) {
            // Each list entry is matched after a dot against the lowercased path, so an upper-case
            // entry never matches. Example: if the list holds mp4, "/a/Clip.MP4" becomes
            // "/a/clip.mp4" and matches ".mp4".
            if (format.toLowerCase().endsWith("." + videoFormat)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_big_file_more;
    }

    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        llyBg = findView(R.id.lly_bg, this);
        findView(R.id.rly_close, this);
        findView(R.id.iv_close, this);
        findView(R.id.rly_share_weixin, this);
        findView(R.id.rly_share_pengyouquan, this);
        findView(R.id.rly_share, this);
        findView(R.id.rly_info, this);
        findView(R.id.rly_delete, this);
    }

    @Override
    public void onClick(View view) {
        dismissForAlpha();
        // Default label, replaced when checkVideoFormat finds a video extension.
        String type = StrUtils.get(R.string.btn_104);
        if (checkVideoFormat(bigFileEntity.getFilePath())) {
            type = StrUtils.get(R.string.btn_105);
        }
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.rly_close:
            case R.id.tv_bg: {
                dismissForAlpha();
                break;
            }
            case R.id.rly_info: {
                ToastPopup popup = new ToastPopup(getActivity());
                popup.setContent("文件所在路径：" + bigFileEntity.getFilePath());
                popup.show();
                break;
            }
            case R.id.rly_share: {
                // Sharing needs the cloud URL; without it a toast asks to upload first and nothing
                // is shared.
                if (bigFileEntity == null || bigFileEntity.getFileUrl() == null) {
                    ToastUtils.showToast(getActivity(), "请先上传到云端再进行分享");
                    return;
                }
                ShareFileUtils.shareUrl(getActivity(),
                        StrUtils.format("您的朋友给您分享了一个{}，赶紧打开链接看看吧：{}",
                                type, bigFileEntity.getFileUrl()));
                break;
            }
            case R.id.rly_share_weixin: {
                if (bigFileEntity == null || bigFileEntity.getFileUrl() == null) {
                    ToastUtils.showToast(getActivity(), "请先上传到云端再进行分享");
                    return;
                }
                // The WeChat link is the SHARE_MUSIC base URL with the file URL appended as is;
                // the result listener ignores the outcome.
                wxShareManager.shareVideo(ApiConfig.SHARE_MUSIC.getUrl() + bigFileEntity.getFileUrl(),
                        "音乐剪辑",
                        "您的朋友给您分享了一个" + type + "，点击查看。",
                        WXShareManager.ShareType.FRIENDS,
                        new WXShareManager.ShareResultListener() {
                            @Override
                            public void onShareResult(boolean success) {
                            }
                        });
                break;
            }
            case R.id.rly_share_pengyouquan: {
                if (bigFileEntity == null || bigFileEntity.getFileUrl() == null) {
                    ToastUtils.showToast(getActivity(), "请先上传到云端再进行分享");
                    return;
                }
                // Same as the friends share except for ShareType.FRIENDSCIRCLE.
                wxShareManager.shareVideo(ApiConfig.SHARE_MUSIC.getUrl() + bigFileEntity.getFileUrl(),
                        "音乐剪辑",
                        "您的朋友给您分享了一个" + type + "，点击查看。",
                        WXShareManager.ShareType.FRIENDSCIRCLE,
                        new WXShareManager.ShareResultListener() {
                            @Override
                            public void onShareResult(boolean success) {
                            }
                        });
                break;
            }
            case R.id.rly_delete: {
                // The listener is null if neither setter has run, and then delete only closes the
                // popup.
                if (onDeleteListener != null) {
                    onDeleteListener.onClick(view);
                }
                break;
            }
        }
    }

    private View.OnClickListener onDeleteListener;

    /**
     * 设置删除监听
     */
    public void setOnDeleteListener(View.OnClickListener listener) {
        this.onDeleteListener = listener;
    }

    /**
     * 显示更多按钮
     */
    public void showMore(BigFileEntity bigFileEntity, View.OnClickListener listener) {
        // Replaces any listener set with setOnDeleteListener.
        this.onDeleteListener = listener;
        this.bigFileEntity = bigFileEntity;
        // Shows only the last path segment: "/sdcard/a/song.mp3" shows "song.mp3".
        tvName.setText(new File(bigFileEntity.getFilePath()).getName());
        showForAlpha();
    }
}
