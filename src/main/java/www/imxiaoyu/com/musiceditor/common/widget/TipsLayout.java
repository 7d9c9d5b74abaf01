/*
 * A collapsible tip card inflated from view_tips, whose text comes from the first attribute of the
 * layout_tips styleable. That same text is the key under which TipsCache stores whether the card
 * is expanded, so each tip remembers its own state. The card shows only when AdUtils.getAdState()
 * is true and SettingsCache.isNotShowTips() is false. Tapping the background flips the state,
 * saves it and redraws through updateTipsView.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.utils.StrUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.TipsCache;

/**
 * Tips卡片
 */
public class TipsLayout extends RelativeLayout {
    private ImageView ivOpen;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvContent;
    private boolean isOpen = true;

    public TipsLayout(Context context) {
        super(context);
    }

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.layout_tips);
        String strTitle = typedArray.getString(0);
        // The string is read before recycle, because the TypedArray must not be used after it.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_tips, this);

        ivOpen = findViewById(R.id.iv_tips_open);
        ivClose = findViewById(R.id.iv_tips_close);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        RelativeLayout rlyBg = findViewById(R.id.rly_bg);

        setVisibility(View.GONE);
        if (AdUtils.getAdState() && !SettingsCache.isNotShowTips()) {
            setVisibility(View.VISIBLE);
        }

        if (StrUtils.isNotEmpty(strTitle)) {
            // The attribute text goes into tvContent, not tvTitle; an empty value keeps the
            // layout's own text.
            tvContent.setText(strTitle);
        }

        // The saved state is restored before the first updateTipsView, so the card opens in its
        // saved form.
        isOpen = TipsCache.isOpen(strTitle);
        updateTipsView();
        rlyBg.setOnClickListener((v) -> {
            isOpen = !isOpen;
            TipsCache.setIsOpen(strTitle, isOpen);
            updateTipsView();
        });
    }

    public TipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expanded shows the content and the close icon; collapsed shows the title and the open icon.
     * It relies on the views found in the attribute-set constructor.
     */
    public void updateTipsView() {
        if (isOpen) {
            tvTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            ivOpen.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            ivOpen.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        }
    }
}
