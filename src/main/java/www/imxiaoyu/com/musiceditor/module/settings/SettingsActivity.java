/*
 * Settings screen with one checkbox per stored option. initView binds each checkbox with this
 * activity as its click listener and loads its state from SettingsCache or, for ads, AdCache.
 * onClick writes the checkbox's new state straight back to the same store, so every change is
 * saved at once and no save step is needed. The "show member" box uses the flag
 * PointView.showNormalModel reads to decide whether free features get the points banner.
 */
package www.imxiaoyu.com.musiceditor.module.settings;

import android.view.View;
import android.widget.CheckBox;

import com.syvivel.common.utils.StrUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.AdCache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;

/**
 * 参数配置
 */

public class SettingsActivity extends BaseAppActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {

        // Registering the activity here routes every checkbox tap to onClick, where the matching
        // setter stores the value.
        cbHistory = findView(R.id.cb_history, this);
        cbBackstagePlay = findView(R.id.cb_backstage_play, this);
        cbAutoName = findView(R.id.cb_auto_name, this);
        cbAutoFormat = findView(R.id.cb_auto_format, this);
        cbRename = findView(R.id.cb_rename_prefix, this);
        cbAd = findView(R.id.cb_ad, this);
        cbDeleteLocking = findView(R.id.cb_delete_locking, this);
        cbShowMember = findView(R.id.cb_show_member, this);
        cbShowTips = findView(R.id.cb_show_tips, this);

        // Some getters need the activity as a context while others do not; each setter in onClick
        // follows the same pattern as its getter.
        cbHistory.setChecked(SettingsCache.isHistory(getActivity()));
        cbBackstagePlay.setChecked(SettingsCache.isBackstagePlay(getActivity()));
        cbAutoName.setChecked(SettingsCache.isAutoName(getActivity()));
        cbAutoFormat.setChecked(SettingsCache.isAutoFormat());
        cbRename.setChecked(SettingsCache.isRenamePrefix(getActivity()));
        // The ad switch is stored in AdCache, not SettingsCache like the others.
        cbAd.setChecked(AdCache.getStatus());
        cbDeleteLocking.setChecked(SettingsCache.isDeleteLocking());
        cbShowMember.setChecked(SettingsCache.isShowMember());
        cbShowTips.setChecked(SettingsCache.isNotShowTips());
    }

    @Override
    protected void initData() {

    }

    private CheckBox cbHistory;//记录历史资源
    private CheckBox cbBackstagePlay;//后台播放音乐
    private CheckBox cbAutoName;//自动命名
    private CheckBox cbAutoFormat;//自动转换格式
    private CheckBox cbRename;//重命名前缀
    private CheckBox cbAd;//广告
    private CheckBox cbDeleteLocking;//删除锁定
    private CheckBox cbShowTips;//不显示tips
    private CheckBox cbShowMember;//隐藏免费功能的积分模块


    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.common_btn_005));
        setTitleBack();
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles before its click listener runs, so isChecked() already holds the new
        // value to store.
        switch (v.getId()) {
            case R.id.cb_history:
                SettingsCache.setHistoryStatus(getActivity(), cbHistory.isChecked());
                break;
            case R.id.cb_backstage_play:
                SettingsCache.setBackstagePlay(getActivity(), cbBackstagePlay.isChecked());
                break;
            case R.id.cb_auto_name:
                SettingsCache.setAutoName(getActivity(), cbAutoName.isChecked());
                break;
            case R.id.cb_auto_format:
                SettingsCache.setAutoFormat(cbAutoFormat.isChecked());
                break;
            case R.id.cb_rename_prefix:
                SettingsCache.setRenamePrefix(getActivity(), cbRename.isChecked());
                break;
            case R.id.cb_ad:
                AdCache.setStatus(cbAd.isChecked());
                break;
            case R.id.cb_delete_locking:
                SettingsCache.setDeleteLocking(cbDeleteLocking.isChecked());
                break;
            case R.id.cb_show_tips:
                SettingsCache.setShowTips(cbShowTips.isChecked());
                break;
            case R.id.cb_show_member:
                // The same flag the points banner's hide menu sets; it takes effect the next time
                // a screen builds the banner.
                SettingsCache.setShowMember(cbShowMember.isChecked());
                break;
        }
    }
}
