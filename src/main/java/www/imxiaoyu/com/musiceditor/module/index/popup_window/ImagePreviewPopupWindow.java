/*
 * Shows a local image full size in a popup. showImage loads the path into the image view and then
 * fades the popup in, and a tap on the image closes it.
 */
package www.imxiaoyu.com.musiceditor.module.index.popup_window;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.glide.LoadImageHelper;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 展示大图
 */
public class ImagePreviewPopupWindow extends BasePopup {

    private ImageView ivImage;

    public ImagePreviewPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_image_preview;
    }

    @Override
    protected void initView() {
        ivImage = findView(R.id.iv_image, this);
    }

    @Override
    public void onClick(View view) {
        // Only the image view is registered with this listener, so any click that reaches here
        // closes the popup.
        dismiss();
    }

    public void showImage(String path){
        LoadImageHelper.loadLocalImage(getActivity(), ivImage, path);
        showForAlpha();
    }

}
