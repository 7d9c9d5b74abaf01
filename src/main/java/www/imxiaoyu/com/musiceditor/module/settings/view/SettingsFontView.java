/*
 * Offers four font size choices as a custom view. The constructor inflates the layout, then
 * initView marks the stored choice as selected and wires the clicks. Each click goes through
 * setFont, which both saves the choice in FontScaleCache and moves the selection highlight.
 * Because setFont always writes the cache, calling it from outside also changes the stored
 * setting.
 */
package www.imxiaoyu.com.musiceditor.module.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.emun.FontTypeEnum;

/**
 * 更改字体
 */
public class SettingsFontView extends RelativeLayout implements View.OnClickListener {
    /**
     * One label per size, set in initView; setFont keeps exactly one of them selected for each
     * size it handles.
     */
    private TextView tvFont1, tvFont2, tvFont3, tvFont4;

    public SettingsFontView(Context context) {
        this(context, null);
    }

    public SettingsFontView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so inflation and initView run once, whichever
     * constructor is used.
     */
    public SettingsFontView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the root; initView must come after it because findViewById
        // searches the inflated children.
        inflate(getContext(), getLayoutId(), this);
        initView();
    }
    private void initView(){
        tvFont1 = findViewById(R.id.tv_font_1);
        tvFont2 = findViewById(R.id.tv_font_2);
        tvFont3 = findViewById(R.id.tv_font_3);
        tvFont4 = findViewById(R.id.tv_font_4);
        // Shows the cached choice and also writes it back to the cache. Listeners are attached
        // only after the fields are set.
        setFont(FontScaleCache.getFont(getContext()));

        tvFont1.setOnClickListener(this);
        tvFont2.setOnClickListener(this);
        tvFont3.setOnClickListener(this);
        tvFont4.setOnClickListener(this);
    }

    /**
     * Called from the constructor. Any layout returned must contain the four tv_font ids, or
     * findViewById yields null views.
     */
    public int getLayoutId(){
        return R.layout.view_settings_font;
    }

    @Override
    public void onClick(View v) {
        // Maps the labels in order to the sizes FONT_10, FONT_12, FONT_14 and FONT_16.
        switch (v.getId()){
            case R.id.tv_font_1: {
            setFont(FontTypeEnum.FONT_10);
            }
            break;
            case R.id.tv_font_2: {
                setFont(FontTypeEnum.FONT_12);
            }
            break;
            case R.id.tv_font_3: {
                setFont(FontTypeEnum.FONT_14);
            }
            break;
            case R.id.tv_font_4: {
                setFont(FontTypeEnum.FONT_16);
            }
            break;
        }
    }
    /**
     * 选择字体
     * @param fte
     */
    public void setFont(FontTypeEnum fte){
        // Saves before updating the UI, so the stored value changes even though only the highlight
        // is visible here.
        FontScaleCache.setFont(fte);
        // Clears all four first, so at most one is selected afterwards. An enum value not listed
        // below leaves none selected.
        tvFont1.setSelected(false);
        tvFont2.setSelected(false);
        tvFont3.setSelected(false);
        tvFont4.setSelected(false);
        switch (fte) {
            case FONT_10: {
                tvFont1.setSelected(true);
            }
                break;
            case FONT_12: {
                tvFont2.setSelected(true);
            }
                break;
            case FONT_14: {
                tvFont3.setSelected(true);
            }
                break;
            case FONT_16: {
                tvFont4.setSelected(true);
            }
                break;
        }
    }
}
