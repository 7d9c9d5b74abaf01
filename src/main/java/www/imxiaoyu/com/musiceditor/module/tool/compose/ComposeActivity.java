/*
 * Collects music entries for a compose screen and keeps them in a persistent list in ComposeCache.
 * Launchers pass either one entity or a list as Gson JSON in the intent. initData appends the
 * decoded entries to the cached list, and initView builds ComposeView. finish writes the view's
 * current list back to the cache and saves its fade time, so edits carry over to the next visit.
 */
package www.imxiaoyu.com.musiceditor.module.tool.compose;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;
import java.util.Objects;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.settings.FontScaleCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;

public class ComposeActivity extends BaseAppActivity {

    /**
     * Intent extra keys: the first carries one entity as a JSON object, the second a JSON array.
     */
    private static final String ACTIVITY_MUSIC = "ACTIVITY_MUSIC";
    private static final String ACTIVITY_MUSIC_LIST = "ACTIVITY_MUSIC_LIST";

    public ComposeView composeView;

    public static void startActivity(Activity context, MusicEntity musicEntity, boolean isFinish) {
        Intent intent = new Intent(context, ComposeActivity.class);
        // Gson serializes a null entity as the text "null", and initData skips that value.
        intent.putExtra(ACTIVITY_MUSIC, "" + new Gson().toJson(musicEntity));
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, List<MusicEntity> musicList, boolean isFinish) {
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(ACTIVITY_MUSIC_LIST, new Gson().toJson(musicList));
        context.startActivity(intent);
    }

    /**
     * Passes no extras, so the screen shows only what the compose cache already holds.
     */
    public static void startActivity(Activity context, boolean isFinish) {
        Intent intent = new Intent(context, ComposeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // composeView is null until initView runs, and in that case nothing is saved.
        if (!Objects.isNull(composeView)) {
            ComposeCache.setCompose(getActivity(), composeView.getMusicList());
            composeView.saveFadeTime();
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        // Picks the large-text layout variant when the font-scale setting is on.
        if (FontScaleCache.isBig()) {
            return R.layout.activity_compose_big;
        }
        return R.layout.activity_compose;
    }

    @Override
    protected void initData() {
        String musicJson = getIntent().getStringExtra(ACTIVITY_MUSIC);
        // Rejects both a missing extra and the literal "null" that Gson produces for a null
        // entity.
        if (!TextUtils.isEmpty(musicJson) && !musicJson.equals("null")) {
            MusicEntity musicEntity = new Gson().fromJson(musicJson, MusicEntity.class);
            if (musicEntity != null) {
                // Adds to the cached list instead of replacing it, so repeated launches build up
                // entries without removing duplicates.
                List<MusicEntity> musicList = ComposeCache.getCompose(getActivity());
                musicList.add(musicEntity);
                ComposeCache.setCompose(getActivity(), musicList);
            }
        }

        String musicListJson = getIntent().getStringExtra(ACTIVITY_MUSIC_LIST);
        if (!TextUtils.isEmpty(musicListJson) && !musicListJson.equals("null")) {
            // The TypeToken keeps the element type for Gson, which a plain List.class would lose.
            List<MusicEntity> musicList = new Gson().fromJson(musicListJson, new TypeToken<List<MusicEntity>>(){}.getType());
            // An empty or null list leaves the cache untouched.
            if (musicList != null && musicList.size() > 0) {
                List<MusicEntity> data = ComposeCache.getCompose(getActivity());
                data.addAll(musicList);
                ComposeCache.setCompose(getActivity(), data);
            }
        }
    }

    @Override
    protected void initView() {
        composeView = new ComposeView(getActivity(), getView());
    }

    @Override
    protected void onCreateActivity() {
        initTitle(getString(R.string.btn_088));

        setTitleBack();
        setTitleMore();
        UMengUtils.onOpenTool("合成器");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removes this screen's task record before the key goes on to default back handling.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int eventType, Object data) {
        // event EVENT_GO_INDEX asks this screen to close
        if (eventType == BaseEvent.EVENT_GO_INDEX) {
            // Closing here also runs the save in finish.
            finish();
        }
    }
}
