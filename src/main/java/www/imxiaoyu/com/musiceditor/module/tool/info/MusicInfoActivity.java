/*
 * Shows and edits the title, artist, album, year and comment tags of one audio file.
 * startThisActivity passes a MusicEntity as JSON, initData parses it, and onCreateActivity posts
 * inputMusic to load it. inputMusic checks the path and extension, clears the fields and probes
 * the tag with jaudiotagger, then updateMusicInfo fills the fields from MusicInfoUtils.
 * saveMusicInfo checks the year, writes through MusicInfoUtils.setMusicInfo and reloads on
 * success. The shared musicEntity field is set to null whenever a file is rejected, which blocks
 * saving and opening the second info screen.
 */
package www.imxiaoyu.com.musiceditor.module.tool.info;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicInfoUtils;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.UMengEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicInfoV1Entity;

/**
 * 音乐信息修改
 */
public class MusicInfoActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * The file being edited; null means nothing is loaded, so save shows toast_120 and the info
     * row does nothing.
     */
    private MusicEntity musicEntity;
    private EditText etTitle,etArtist,etAlbum,etYear,etComment;
    private TextView tvInputName;
    private ImageView ivCover;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_info;
    }

    /**
     * The entity travels as a Gson JSON string under the key "music", which initData must read
     * with the same key.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        Intent intent = new Intent(activity, MusicInfoActivity.class);
        intent.putExtra("music", new Gson().toJson(musicEntity));
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        String musicJson=getIntent().getStringExtra("music");
        // Gson returns null for a missing extra, leaving musicEntity null so inputMusic exits at
        // once.
        musicEntity=new Gson().fromJson(musicJson,MusicEntity.class);
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.toast_168));
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad),
                findView(R.id.iv_ad_close), 7);
        UMengUtils.onOpenTool("修改音乐信息");

        // Posting defers loading to a later pass of the UI thread's message queue, after this
        // setup method has returned.
        getView().post(this::inputMusic);
    }

    @Override
    protected void initView() {
        etTitle=findView(R.id.et_title);
        etArtist=findView(R.id.et_artist);
        etAlbum=findView(R.id.et_album);
        etYear=findView(R.id.et_year);
        etComment=findView(R.id.et_comment);
        tvInputName=findView(R.id.tv_music_name);
        ivCover=findView(R.id.iv_cover,this);

        findView(R.id.lly_select_music,this);
        findView(R.id.rly_music_info,this);
        findView(R.id.tv_save,this);
    }


    /**
     * 导入音乐
     */
    public void inputMusic(){
        if (musicEntity==null){
            return;
        }
        // An empty path or one that is not an existing file shows toast_066 and drops the entity.
        if (TextUtils.isEmpty(musicEntity.getPath())
                ||!MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getContext(), getString(R.string.toast_066));
            musicEntity = null;
            return;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, so a locale's special
        // case rules cannot alter the extension.
        String path=musicEntity.getPath().toLowerCase(Locale.ROOT);
        // The extension check ignores case, so "song.MP3" is accepted.
        if (!path.endsWith(".mp3")&&!path.endsWith(".m4a")
                &&!path.endsWith(".flac")&&!path.endsWith(".wma")){
            // Any other format, such as ".wav", shows a popup and drops the entity.
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent(StrUtils.get(R.string.toast_169));
            toastPopup.show();
            musicEntity = null;
            return;
        }
        tvInputName.setText(musicEntity.getName());
        // Clearing first keeps a previously loaded file's values from lingering if the new file's
        // tag cannot be read.
        etTitle.setText("");
        etArtist.setText("");
        etAlbum.setText("");
        etYear.setText("");
        etComment.setText("");

        // Each checked read failure is caught and execution falls through to updateMusicInfo,
        // while a null file or null tag returns early; the tag values gathered here stay in a
        // local entity, and the fields are filled by updateMusicInfo.
        try {
            AudioFile audioFile=AudioFileIO.read(new File(musicEntity.getPath()));
            if (audioFile==null){
                // Returning here also skips updateMusicInfo, so the fields stay empty.
                return;
            }
            Tag tag = audioFile.getTag();
            if (tag==null){
                return;
            }
            MusicInfoV1Entity musicInfoV1Entity=new MusicInfoV1Entity();
            musicInfoV1Entity.setTitle(tag.getFirst(FieldKey.TITLE));
            musicInfoV1Entity.setArtist(tag.getFirst(FieldKey.ARTIST));
            musicInfoV1Entity.setAlbum(tag.getFirst(FieldKey.ALBUM));
            musicInfoV1Entity.setYear(tag.getFirst(FieldKey.YEAR));
            musicInfoV1Entity.setComment(tag.getFirst((FieldKey.COMMENT)));

        } catch (EOFException e) {

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }

        updateMusicInfo();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id ==R.id.lly_select_music) {
            // The picker callback replaces musicEntity and reloads the screen.
            File5Activity.selectMusic(getActivity(),list -> {
                // Takes the first selection that initMusic turns into a non-empty entity. If none
                // qualifies, musicEntity keeps the loaded music.
                for(File5Entity entity:list){
                    MusicEntity picked = MediaUtils.initMusic(entity.getPath());
                    if (XyObjUtils.isNotEmpty(picked)){
                        musicEntity = picked;
                        inputMusic();
                        break;
                    }
                }
            });

        }else if (id==R.id.tv_save){
            saveMusicInfo();
        }else if (id==R.id.rly_music_info){
            if (musicEntity!=null){
                MusicInfo2Activity.startThisActivity(getActivity(),musicEntity);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key removes this activity from TaskCache; every key still goes to
            // super, so normal back handling runs.
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int what, Object obj) {
        // A go-to-home event closes this screen.
        if (what== BaseEvent.EVENT_GO_INDEX){
            finish();
        }
    }

    public void saveMusicInfo(){
        if (musicEntity==null){
            ToastUtils.showToast(getContext(),StrUtils.get(R.string.toast_120));
            return;
        }
        UMengUtils.onTask("修改信息-开始");
        MusicInfoV1Entity musicInfoV1Entity=new MusicInfoV1Entity();
        musicInfoV1Entity.setTitle(etTitle.getText().toString());
        // An empty title falls back to the file's display name, so the saved title is never blank.
        if (TextUtils.isEmpty(musicInfoV1Entity.getTitle())){
            musicInfoV1Entity.setTitle(musicEntity.getName());
        }
        String year=etYear.getText().toString();
        // An empty year is saved as "". Otherwise it must be four characters: "98" fails with
        // toast_170 followed by the current year as yyyy. "20a4" passes the length check but fails
        // parseInt with toast_171. "+123" passes both, because Integer.parseInt accepts a leading
        // sign.
        if (!TextUtils.isEmpty(year)) {
            if (year.length() != 4) {
                ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_170)
                        + "：" + DateUtil.date2String(new Date(DateUtil.getTimeForLong()), "yyyy"));
                return;
            }
            try {
                Integer.parseInt(year);
            } catch (Exception e) {
                ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_171));
                return;
            }
            musicInfoV1Entity.setYear(year);
        }else{
            musicInfoV1Entity.setYear("");
        }
        musicInfoV1Entity.setAlbum(etAlbum.getText().toString());
        musicInfoV1Entity.setArtist(etArtist.getText().toString());
        musicInfoV1Entity.setComment(etComment.getText().toString());

        // On success the list observer is told about the change and inputMusic reloads the fields
        // from the rewritten file. On failure a popup suggests converting the format and trying
        // again.
        if (MusicInfoUtils.setMusicInfo(musicEntity.getPath(), musicInfoV1Entity)) {
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_172));
            MediaListObserver.updateMusic(File5Entity.initByMusic(musicEntity));
            inputMusic();
            UMengEvent.musicFinish(getActivity(),"修改音乐信息");
            UMengUtils.onTask("修改信息-成功");
        } else {
            UMengUtils.onTask("修改信息-失败");
            ToastPopup.showByToast(getActivity(),"修改失败","可尝试转换一下格式后重试");
        }
    }

    public void updateMusicInfo(){
        if (musicEntity==null){
            return;
        }
        // Fills each field from the tag values, using "" for any null value so stale text is
        // replaced.
        MusicInfoV1Entity musicInfoV1Entity = MusicInfoUtils.getMusicInfo(musicEntity.getPath());
        if (musicInfoV1Entity==null){
            return;
        }

        if (musicInfoV1Entity.getTitle()!=null) {
            etTitle.setText(musicInfoV1Entity.getTitle());
            // Moves the cursor to the end of the title, so for "Song" it sits after the fourth
            // character.
            etTitle.setSelection(musicInfoV1Entity.getTitle().length());
        }else{
            etTitle.setText("");
        }
        if (musicInfoV1Entity.getArtist()!=null) {
            etArtist.setText(musicInfoV1Entity.getArtist());
        }else{
            etArtist.setText("");
        }
        if (musicInfoV1Entity.getAlbum()!=null) {
            etAlbum.setText(musicInfoV1Entity.getAlbum());
        }else{
            etAlbum.setText("");
        }
        if (musicInfoV1Entity.getYear()!=null) {
            etYear.setText(musicInfoV1Entity.getYear());
        }else{
            etYear.setText("");
        }
        if (musicInfoV1Entity.getComment()!=null) {
            etComment.setText(musicInfoV1Entity.getComment());
        }else{
            etComment.setText("");
        }
    }
}
