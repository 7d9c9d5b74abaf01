/*
 * Hosts the mixing screen. The starters put one track or a list of tracks into the Intent as JSON,
 * and initData appends whatever arrives to the mix list kept in MixCache, which MixView loads its
 * rows from. The activity builds its MixView in initView. On finish it writes the view's track
 * list and start offsets back to MixCache, so the next visit resumes them. Destroying it stops and
 * releases the shared ManyMusicPlayHelper player, and the back key clears the task entry in
 * TaskCache.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.MixCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.helper.ManyMusicPlayHelper;

public class MixActivity extends BaseAppActivity {
    /**
     * Intent extra keys: the list key carries a JSON array of tracks and the single key a JSON
     * object, both read in initData.
     */
    private final static String ACTIVITY_MUSIC_LIST = "ACTIVITY_MUSIC_LIST";
    private final static String ACTIVITY_MUSIC = "ACTIVITY_MUSIC";

    public MixView mixView;

    /**
     * 启动该页面
     * @param activity
     * @param isAnim
     */
    public static void startActivity(Activity activity,List<MusicEntity> list, boolean isAnim){
        Intent intent = new Intent(activity,MixActivity.class);
        // Gson writes a null list as the text "null", which initData checks for and skips.
        intent.putExtra(ACTIVITY_MUSIC_LIST,new Gson().toJson(list));
        activity.startActivity(intent);
    }
    /**
     * 启动该页面
     * @param activity
     * @param isAnim
     */
    public static void startActivity(Activity activity, MusicEntity entity, boolean isAnim){
        Intent intent = new Intent(activity,MixActivity.class);
        intent.putExtra(ACTIVITY_MUSIC,new Gson().toJson(entity));
        activity.startActivity(intent);
    }

    /**
     * 启动该页面
     * @param activity
     * @param isAnim
     */
    public static void startActivity(Activity activity, boolean isAnim){
        // No extra is added, so the screen opens with only the tracks already stored in MixCache.
        Intent intent = new Intent(activity,MixActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix;
    }

    @Override
    protected void onCreateActivity() {
        initTitle(getString(R.string.toast_050));
        setTitleBack();
        setTitleRight(getActivity().getString(R.string.btn_091), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRoute.startDirectionActivity(getActivity(),getString(R.string.toast_035),ApiConfig.SYSM.getUrl());
            }
        });
        UMengUtils.onOpenTool("混音");

    }

    @Override
    protected void initView() {
        // finish reads mixView, so the view must exist before the activity can be finished.
        mixView = new MixView(getActivity(),getView());

    }

    @Override
    protected void initData() {
        String music_s = getIntent().getStringExtra(ACTIVITY_MUSIC);
        // The "null" check covers an entity that was null when it was serialized by the starter
        // above.
        if(!TextUtils.isEmpty(music_s)&&!music_s.equals("null")){
            MusicEntity musicEntity = new Gson().fromJson(music_s, MusicEntity.class);
            if(musicEntity!=null){
                // The new track goes at the end of the cached list, so existing tracks keep their
                // indexes and the offsets saved for them; the new one later gets offset 0 when
                // MixView pads its offset list.
                List<MusicEntity> list = MixCache.getMix(getActivity());
                list.add(musicEntity);
                MixCache.setMix(getActivity(),list);

            }
        }


        String music_list_s = getIntent().getStringExtra(ACTIVITY_MUSIC_LIST);
        if(!TextUtils.isEmpty(music_list_s)&&!music_list_s.equals("null")){
            // A TypeToken is needed because the list's element type is erased at runtime and Gson
            // could not build MusicEntity items otherwise.
            List<MusicEntity> list = new Gson().fromJson(music_list_s,new TypeToken<List<MusicEntity>>(){}.getType());
            if(list!=null&&list.size()>0){
                List<MusicEntity> list_cache = MixCache.getMix(getActivity());
                list_cache.addAll(list);
                MixCache.setMix(getActivity(),list_cache);

            }
        }
    }

    @Override
    public void onMainEvent(int flag, Object o) {
        // Closing on this event goes through finish below, so the mix state is still saved.
        if(flag==BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }

    @Override
    public void finish() {
        // Tracks and offsets are stored as two lists matched by index, so both must be saved
        // together to stay aligned.
        MixCache.setMix(getActivity(),mixView.getMusicList());
        MixCache.setMixTime(getActivity(),mixView.startTimeList);
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The player helper is static and outlives this screen, so it is stopped and then released
        // here.
        ManyMusicPlayHelper.stop();
        ManyMusicPlayHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // The task record is cleared, but the key is still passed on so normal back handling
            // runs.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }
}
