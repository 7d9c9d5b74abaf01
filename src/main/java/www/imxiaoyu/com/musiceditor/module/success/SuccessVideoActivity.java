/*
 * Result screen for a finished video. It shows a Glide thumbnail of the file that plays in a popup
 * when tapped, plus share and menu actions. startThisActivity stores the VideoEntity as JSON under
 * "video", and initData parses it back or closes the screen. After layout, a posted task reads the
 * rotation and size with MediaMetadataRetriever and resizes the thumbnail card to 120 dp high,
 * with a width that keeps the displayed aspect ratio. A rename rebuilds the entity and reloads the
 * thumbnail, and a delete closes the screen.
 */
package www.imxiaoyu.com.musiceditor.module.success;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.ShareMusicUtils;
import www.imxiaoyu.com.musiceditor.module.index.IndexEvent;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

public class SuccessVideoActivity extends BaseAppActivity {

    /**
     * Parsed from the "video" extra, and replaced by an entity rebuilt from the new path after a
     * rename.
     */
    private VideoEntity videoEntity;

    private CardView cv_img;
    private ImageView iv_img;

    /**
     * 返回主页面
     */
    private void goIndex(){
        IndexEvent.goIndex();
        finish();
    }

    /**
     * 展示数据
     */
    private void showDate() {
        // Only reloads the thumbnail from a file URI built from the current path; the card size is
        // set separately.
        Glide.with(getActivity()).load(Uri.fromFile(new File(videoEntity.getPath()))).into(iv_img);
    }

    /**
     * 页面跳转
     * @param context
     * @param videoEntity
     */
    public static void startThisActivity(Activity context, VideoEntity videoEntity){
        // The entity travels as JSON under the "video" key, which initData reads back.
        Intent intent=new Intent(context,SuccessVideoActivity.class);
        intent.putExtra("video",new Gson().toJson(videoEntity));
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_success_video;
    }

    @Override
    protected void initData() {
        String json= getIntent().getStringExtra("video");
        videoEntity=new Gson().fromJson(json, VideoEntity.class);
        if(videoEntity==null){
            ToastUtils.showToast(getActivity(),"视频不存在");
            finish();
        }
    }

    @Override
    protected void initView() {
        cv_img=findView(R.id.cv_img);
        iv_img=findView(R.id.iv_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new popup for the current path, so after a rename the renamed
                // file plays.
                new VideoPlayPopupWindow(getActivity()).playVideo(videoEntity.getPath());
            }
        });

        findView(R.id.tv_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing reuses the music share helper, passing the video's path.
                ShareMusicUtils.shareMusic(getActivity(),videoEntity.getPath());
            }
        });

        findView(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoMenuPopupWindow videoMenuPopupWindow=new VideoMenuPopupWindow(getActivity());
                videoMenuPopupWindow.showVideo(videoEntity);
                videoMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        // The entity is rebuilt from the renamed path before the thumbnail is
                        // reloaded; the card size is not computed again.
                        videoEntity= MediaUtils.initVideo(path);
                        showDate();
                    }
                });
                videoMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(),"删除成功");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("制作成功");
        setTitleBack();
        setTitleRight("回到主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goIndex();
            }
        });

        // Runs as a task posted to the card's queue rather than inline, so the layout params read
        // below belong to the inflated card.
        cv_img.post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoEntity.getPath());
                    String rotationStr=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//获取旋转角度
                    String widthStr=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); //获取视频宽度
                    String heightStr=retriever. extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//获取视频高度
                    // For 90 or 270 degree rotation, the stored width and height are swapped so
                    // the card matches the displayed orientation. For example, 1920x1080 rotated
                    // 90 is treated as 1080 wide and 1920 high.
                    if("90".equals(rotationStr)||"270".equals(rotationStr)){
                        String tempStr=widthStr;
                        widthStr=heightStr;
                        heightStr=tempStr;
                    }
                    int targetH=DensityUtils.dip2px(120);
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)cv_img.getLayoutParams();
                    // The multiplication comes before the integer division to keep precision. For
                    // example, with targetH 360 px and a 1080x1920 frame, the width is
                    // 360*1080/1920 = 202.
                    layoutParams.width=targetH* Integer.parseInt(widthStr)/Integer.parseInt(heightStr);
                    layoutParams.height=targetH;
                    cv_img.setLayoutParams(layoutParams);
                }catch (RuntimeException e){
                }finally {
                    try {
                        // The retriever is released whatever happened above, and any error from
                        // release is ignored.
                        retriever.release();
                    }catch (Exception e){
                    }
                }
            }
        });
        // The thumbnail starts loading at once, without waiting for the posted resize task.
        showDate();
    }


}
