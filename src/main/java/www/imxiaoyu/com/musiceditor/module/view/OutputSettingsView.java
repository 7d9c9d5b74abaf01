/*
 * Shows the current output format and output mode and lets the user change each through a popup,
 * saving every choice in OutputSettingsCache. initView registers this view as the click handler
 * for both selector rows and fills the two labels from the cache. onClick opens a format list or a
 * mode menu, and each pick is written to the cache before its label changes. The cache is the
 * shared state, and the mode label is always re-read from it by updateModel rather than set from
 * the tapped item.
 */
package www.imxiaoyu.com.musiceditor.module.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.cache.tool.OutputSettingsCache;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;

public class OutputSettingsView extends BaseAppView {

    //输出格式
    private TextView tvFormat;
    //输出模式
    private TextView tvModel;

    public OutputSettingsView(Activity activity) {
        super(activity);
    }

    /**
     * Clears every existing child of the container before adding a new instance, so calling this
     * again replaces the earlier view instead of stacking another one.
     */
    public static void init(Activity activity, RelativeLayout llyGo) {
        OutputSettingsView outputSettingsView = new OutputSettingsView(activity);
        llyGo.removeAllViews();
        llyGo.addView(outputSettingsView.getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_output_settings;
    }



    @Override
    protected void initView() {
        // Passing this makes onClick receive taps on both rows, and it tells them apart by view
        // id.
        findView(R.id.lly_select_format,this);
        findView(R.id.lly_select_model,this);

        tvFormat = findView(R.id.tv_format);
        tvModel = findView(R.id.tv_model);

        //设置默认格式
        tvFormat.setText(OutputSettingsCache.getFormat());

        // Uses the same cache-driven refresh as the menu handlers, so the label starts out
        // matching the stored mode.
        updateModel();
    }



    @Override
    protected void onCreateView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lly_select_format:
                // The popup hands back one of these fixed strings, which becomes both the label
                // text and the cached format.
                List<String> list = new ArrayList<>();
                list.add("mp3");
                list.add("flac");
                list.add("aac");
                list.add("wav");

                SelectStringPopupWindow selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
                selectStringPopupWindow.showInput(false);
                selectStringPopupWindow.showFormatList(StrUtils.get(R.string.toast_159),list, new OnStringListener() {
                    @Override
                    public void callback(String format) {
                        tvFormat.setText(format);
                        //设置输出格式
                        OutputSettingsCache.setFormat(format);
                    }
                });
                break;
            case R.id.lly_select_model:
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                // Each item stores the mode first and then calls updateModel, which reads the
                // cache back; swapping the two calls would leave the old mode on screen.
                menuBottomPopup.addMenu("稳定模式",(view)->{
                    OutputSettingsCache.setModel(OutputSettingsCache.OutputModelEnum.STABLE);
                    updateModel();
                });
                menuBottomPopup.addMenu("正常模式",(view)->{
                    OutputSettingsCache.setModel(OutputSettingsCache.OutputModelEnum.NORMAL);
                    updateModel();
                });
                menuBottomPopup.show();
                break;
        }
    }

    /**
     * 更新模式UI
     */
    private void updateModel(){
        // Only NORMAL and STABLE set text, so any other cached value leaves the label unchanged.
        switch (OutputSettingsCache.getModel()){
            case NORMAL:
                tvModel.setText("正常");
                break;
            case STABLE:
                tvModel.setText("稳定");
                break;
        }
    }
}
