/*
 * Shows and edits one equalizer band: a title with its frequency range, a seek bar for the gain,
 * and a text that shows the gain as a percent change. The seek bar progress, from 0 to 200 with
 * 100 meaning no change, is the one source of the rate; updateInfo copies it into the held
 * EqualizerEntity and refreshes the text. Edits from the seek bar, the number dialog and the range
 * popup each end by passing the entity to the change listener. A confirmed long press passes null
 * instead. setEqualizer reads the bound views, so it must run after initView.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;
import com.syvivel.tool.media.model.equalizer.impl.OnEqualizerChangeListener;
import com.syvivel.tool.media.model.equalizer.popup.CreateEqualizerPopupWindows;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;

public class EqualizerSettingsView extends BaseAppView {
    /**
     * The same instance is mutated in place by updateInfo and the range popup and is then handed
     * to the listener, so the caller sees the edits on its own object.
     */
    private EqualizerEntity equalizerEntity; //显示的均衡器实体类
    private OnEqualizerChangeListener onChangeListener;//操作监听回调
    private TextView tvTitle,tvValue;
    private SeekBar sbValue;

    public EqualizerSettingsView(Activity activity, EqualizerEntity equalizerEntity) {
        super(activity);
        this.equalizerEntity = equalizerEntity;
    }

    /**
     * 按照频段获取对应的名字
     */
    private String getKByRange(int hz){
        // Values below 1000 are shown as plain hertz, so 500 gives "500"; 2500 is divided to 2.5,
        // rounded to two places and given a k suffix.
        if (hz < 1000){
            return String.valueOf(hz);
        }
        return StrUtils.format("{}k", DoubleUtils.round((double) hz / 1000,2));
    }

    /**
     * 获取当前均衡器的音量增幅
     */
    private int getValue(){
        return sbValue.getProgress();
    }

    /**
     * 设置当前均衡器的音量增幅
     */
    private void setValue(int value){
        // Out-of-range input is clamped rather than rejected, so typing 350 sets 200 and -5 sets
        // 0.
        if (value < 0){
            value = 0;
        }
        if (value > 200){
            value = 200;
        }
        // Progress is only pushed when it differs, but updateInfo still runs, so the entity and
        // the text are refreshed even when the bar is already at that value.
        if (XyObjUtils.notEquals(value,getValue())){
            sbValue.setProgress(value);
        }
        updateInfo();
    }

    /**
     * 更新当前界面信息显示
     */
    private void updateInfo(){

        // The entity may still be unset when this runs; the text below is updated either way.
        if (XyObjUtils.isNotEmpty(equalizerEntity)){
            equalizerEntity.setRate(getValue());
        }

        if (getValue() == 100){
            tvValue.setText("不变");
        }else {
            String valueType = "+";
            // The rate is shown relative to 100, so progress 130 shows "+30%" and progress 70
            // gives -30, shown as "-30%" through the absolute value.
            int value = getValue() - 100;
            if (value < 0){
                valueType = "-";
            }
            tvValue.setText(StrUtils.format("{}{}%",valueType, Math.abs(value)));
        }
    }


    /**
     * 获取当前对应频率对应的均衡器
     */
    public EqualizerEntity getEqualizer(){
        return equalizerEntity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_equalizer_settings;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvValue = findView(R.id.tv_value,this);
        sbValue = findView(R.id.sb_value);
        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The entity and the listener are only updated when the drag ends, so one drag gives
            // one change event rather than one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateInfo();
                if (onChangeListener != null){
                    onChangeListener.change(equalizerEntity);
                }
            }
        });


        // The range popup starts from the band's current limits and writes the chosen limits
        // straight into the entity.
        tvTitle.setOnClickListener(view -> {
            CreateEqualizerPopupWindows createEqualizerPopupWindows = new CreateEqualizerPopupWindows(getActivity());
            createEqualizerPopupWindows.show(equalizerEntity.getMinRange(),equalizerEntity.getMaxRange(), (minRange, maxRange) -> {
                equalizerEntity.setMinRange(minRange);
                equalizerEntity.setMaxRange(maxRange);
                //退出窗口时回调监听器并告诉它发生了改变
                if (onChangeListener != null) { onChangeListener.change(equalizerEntity);}
            });
        });

        tvTitle.setOnLongClickListener(view -> {
            ToastPopup popup = new ToastPopup(getActivity());
            // The prompt quotes the raw hertz limits, not the k form used in the title.
            popup.setContent(StrUtils.format("是否移除({}-{}Hz)频段均衡器",equalizerEntity.getMinRange(),equalizerEntity.getMaxRange()));
            popup.setOnClickRightListener("移除",view1 -> {
                if (onChangeListener != null){
                    // A null entity is the signal to the listener that this band should be
                    // removed.
                    onChangeListener.change(null);
                }
            });
            popup.showForAlpha();
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            return true;
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_title://按钮：频率范围
            case R.id.tv_value: //按钮：占比
                EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
                editorPopupWindow.setTitle("范围:0~200");
                editorPopupWindow.getEtContent().setHint("100为不变");
                editorPopupWindow.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
                // Empty or non-numeric text makes parseInt throw, which shows the toast and leaves
                // the value and the listener untouched.
                editorPopupWindow.setOnClickRightListener(v1 -> {
                    String type = editorPopupWindow.getEtContent().getText().toString();
                    try {
                        setValue(Integer.parseInt(type));
                        if (onChangeListener != null){
                            onChangeListener.change(equalizerEntity);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(getActivity(),"请输入正确格式的数字，范围在0至200之间");
                    }
                });
                editorPopupWindow.showForAlpha();
                break;
        }
    }

    @Override
    protected void onCreateView() {
        setEqualizer(equalizerEntity);
    }

    /**
     * 传入一个均衡器作为显示
     */
    public void setEqualizer(EqualizerEntity equalizerEntity){
        this.equalizerEntity = equalizerEntity;

        // This dereferences the entity, so it must be non-null; setValue also writes the same rate
        // back into it through updateInfo.
        setValue(equalizerEntity.getRate());

        tvTitle.setText(StrUtils.format("{}~{}",getKByRange(equalizerEntity.getMinRange()),getKByRange(equalizerEntity.getMaxRange())));
    }

    /**
     * 监听输入完成后的结果
     */
    public void setOnChangeListener(OnEqualizerChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
