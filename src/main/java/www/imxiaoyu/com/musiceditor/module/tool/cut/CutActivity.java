/*
 * Screen for trimming one piece of music. It receives the music as a JSON string extra, shows its
 * name, and sends save and vocal-removal taps to a CutView that does the work. Two fields hold
 * state: musicEntity is what the tools act on, and showMusicEntity records the track that was
 * passed in or picked. Picking a new file replaces both fields, while converting to mp3 replaces
 * only musicEntity with the converted file. cutView is built in onCreateActivity through
 * initTitle, so the click handling relies on that having run first.
 */
package www.imxiaoyu.com.musiceditor.module.tool.cut;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.utils.BaseSystemUtils;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.core.utils.FFmpegUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;

/**
 * 裁剪音乐
 */

public class CutActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Assigned only in initTitle, and every click branch in onClick reaches it, directly or
     * through a callback.
     */
    public CutView cutView;

    public static void startThisActivity(Activity activity, MusicEntity musicEntity){
        Intent intent = new Intent(activity, CutActivity.class);
        Gson gson = new Gson();
        // The entity travels as JSON under the key music, which initData reads back with the same
        // key.
        intent.putExtra("music",""+gson.toJson(musicEntity));
        activity.startActivity(intent);
    }

    //要操作的音乐
    public MusicEntity musicEntity;
    //显示的音乐
    public MusicEntity showMusicEntity;

    private TextView tvMusicName, tvRemoveCentral;

    @Override
    protected int getLayoutId() {
        if (FontScaleCache.isBig()){//设置大字体服务
            return R.layout.activity_cut_big;
        }else {
            return R.layout.activity_cut;
        }
    }

    @Override
    protected void initData() {
        String json_music = getIntent().getStringExtra("music");
        // Without the extra, musicEntity stays null and initView leaves the name label as the
        // layout has it.
        if (!TextUtils.isEmpty(json_music)){
            Gson gson = new Gson();
            MusicEntity temp = gson.fromJson(json_music,MusicEntity.class);
            musicEntity = temp;
        }
    }

    @Override
    protected void initView() {
        findView(R.id.lly_select_music,this);
        findView(R.id.tv_save,this);
        findView(R.id.tv_batch_trans,this);
        tvRemoveCentral = findView(R.id.tv_delete_central,this);

        tvMusicName = findView(R.id.tv_music_name);

        // Both fields point at the same entity until a conversion replaces musicEntity.
        if (musicEntity != null){
            showMusicEntity = musicEntity;
            tvMusicName.setText(musicEntity.getName());
        }

    }

    private void initTitle(){
        initTitle(getString(R.string.toast_047));
        setTitleBack();
        //更多操作
        setTitleMore();

        cutView = new CutView(getActivity(),getView());
    }

    /** 格式转换 */
    private void startFormat(){
        // Nothing happens until a track has been passed in or picked.
        if (showMusicEntity == null){
            return ;
        }
        //统计：工具-格式化
        UMengUtils.onOpenTool("剪切器-格式化");

        String real_name = MyFileUtils.getRealFileName(musicEntity.getPath());
        // The output name is built in the convert folder from the source file's name, with mp3 as
        // the extension, through AutoNameHelper.getNotRepeatName.
        String newname = AutoNameHelper.getNotRepeatName(MyPathConfig.getConvertPath(),real_name,"mp3");

        FFmpegUtils.formatMusic(getActivity(), musicEntity, newname, (String out_path) -> {

            MusicEntity temp = MediaUtils.initMusic(out_path);
            // If the converted file cannot be loaded as music, a toast is shown and the current
            // music stays in place.
            if (Objects.isNull(temp)){
                ToastUtils.showToast(getActivity(),StrUtils.get(R.string.toast_255));
                return;
            }
            musicEntity = temp;

            setMusicName(musicEntity.getName());
            cutView.setMusic(musicEntity);
        });
    }

    /** 设置音乐名称 */
    public void setMusicName(String music_name){
        tvMusicName.setText(music_name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lly_select_music://选择音乐
                // Only the first selected file is used; if it cannot be loaded as music, the tap
                // changes nothing.
                File5Activity.selectMusic(getActivity(),(File5Entity[] musics)->{
                    MusicEntity temp = MediaUtils.initMusic(musics[0].getPath());
                    if (Objects.isNull(temp)){
                        return ;
                    }
                    musicEntity = temp;
                    showMusicEntity = musicEntity;
                    setMusicName(musicEntity.getName());

                    cutView.setMusic(musicEntity);
                });
                break;
            case R.id.tv_save://裁剪并保存音乐
                // Cuts from musicEntity, so after a conversion the cut is taken from the converted
                // mp3.
                cutView.doCutMusic(musicEntity);
                break;
            case R.id.tv_batch_trans://格式转换
                startFormat();
                break;
            case R.id.tv_delete_central://去除人声
                cutView.removeCentral(tvRemoveCentral);
                break;
        }
    }

    @Override
    protected void onCreateActivity() {
        initTitle();

        // Width divided by height is compared with 9/16 = 0.5625. A 1080x1920 screen gives exactly
        // 0.5625 and skips the banner; a 1080x2340 screen gives about 0.46, which is below the
        // threshold, so the banner is shown in rly_xm_ad.
        float float_value = 9F/16F;
        float left = (float)BaseSystemUtils.getScreenSize(getActivity()).getWidth()/(float)BaseSystemUtils.getScreenSize(getActivity()).getHeight();
        if (left >=float_value){
            ALog.e("9:16的屏幕，过滤掉横幅广告");
        }else {
            AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 6);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes this screen's entry from TaskCache, and the default key handling still runs
        // after it.
        if (keyCode == KeyEvent.KEYCODE_BACK){//按下返回按钮
            //退出任务
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int order, Object obj) {
        // Orders other than EVENT_GO_INDEX are ignored here.
        switch (order){
            // Order EVENT_GO_INDEX closes this screen.
            case BaseEvent.EVENT_GO_INDEX:
                finish();
                break;
        }
    }
}
