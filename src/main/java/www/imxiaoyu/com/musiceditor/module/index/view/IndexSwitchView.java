/*
 * Hosts the three top-level index pages (music, tool, settings) in one container and switches
 * between them with a row of three tab buttons. initView builds all three page views, stacks them
 * in rlyShow and restores the page index stored in IndexPageCache. switchPage hides every page and
 * clears every tab, then shows and selects only the requested one, writing the index back to
 * IndexPageCache.
 */
package www.imxiaoyu.com.musiceditor.module.index.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.cache.IndexPageCache;

public class IndexSwitchView extends BaseAppView {
    private LinearLayout llyMusic;
    private LinearLayout llyTool;
    private LinearLayout llyMy;
    public IndexMusicView musicView;
    public IndexTool1View toolView;
    public IndexSettingView settingView;
    private RelativeLayout rlyShow;

    public IndexSwitchView(Activity activity, View view) {
        super(activity, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    protected void initView() {
        llyMusic = findView(R.id.lly_music, this);
        llyTool = findView(R.id.lly_tool, this);
        llyMy = findView(R.id.lly_my, this);
        rlyShow = findView(R.id.rly_show);
        musicView = new IndexMusicView(getActivity());
        toolView = new IndexTool1View(getActivity());
        settingView = new IndexSettingView(getActivity());
        // All three views stay attached to rlyShow. switchPage controls which one appears through
        // show and dismiss, not by adding or removing views.
        rlyShow.addView(settingView.getView());
        rlyShow.addView(toolView.getView());
        rlyShow.addView(musicView.getView());
        switchPage(IndexPageCache.getPage());
    }

    @Override
    protected void onCreateView() {

    }

    /**
     * Index 0, 1 and 2 map to music, tool and settings. The index is stored before the switch, so
     * any other value is stored as well and leaves every page hidden with no tab selected.
     */
    public void switchPage(int index) {
        IndexPageCache.setPage(index);
        llyMusic.setSelected(false);
        llyTool.setSelected(false);
        llyMy.setSelected(false);
        musicView.dismiss();
        toolView.dismiss();
        settingView.dismiss();
        switch (index) {
            case 0:
                musicView.show();
                llyMusic.setSelected(true);
                break;
            case 1:
                toolView.show();
                llyTool.setSelected(true);
                break;
            case 2:
                settingView.show();
                llyMy.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lly_music:
                switchPage(0);
                break;
            case R.id.lly_tool:
                switchPage(1);
                break;
            case R.id.lly_my:
                switchPage(2);
                break;
        }
    }
}
