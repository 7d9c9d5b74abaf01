/*
 * Shows an audio file's file details and tags, and lets the user rename or copy the file, edit its
 * title, artist, album, year and comment, and add or remove an embedded cover. A song arrives as
 * JSON in the launching intent, or else from MusicInfoCache. inputMusic checks the file, caches
 * it, and fills the screen through initFileInfo, then initMusicInfoByNotMp3, then, for mp3 files,
 * initMusicInfoByMp3. Every edit first writes the file and then calls inputMusic again, so the
 * screen is always re-read from disk. The shared state is musicEntity (null means nothing loaded),
 * isSupportInfoEditor (set by the two tag readers and checked before tag edits) and
 * avatarCachePath (the extracted cover used for preview).
 */
package www.imxiaoyu.com.musiceditor.module.tool.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.glide.LoadImageHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicInfoUtils;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.tool.MusicInfoCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.file.file5.utils.File5Utils;
import www.imxiaoyu.com.musiceditor.module.index.UMengEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicInfoV1Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.CheckFilePermissionsHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.ImagePreviewPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * 修改音乐信息的第二版
 */
public class MusicInfo2Activity extends BaseAppActivity implements View.OnClickListener {

    // 选择图片的请求ID
    private static final int FILE_SELECT_CODE = 10086;

    /**
     * Set from the intent, the global cache, the music picker, or a rename or copy. inputMusic
     * resets it to null when the file is missing, and the actions check for null before they touch
     * the file.
     */
    private MusicEntity musicEntity;   // 当前操作的音乐对象

    private TextView tvFileName;       // 文件名
    private ImageView ivAvatar;
    private TextView tvMusicName;
    private TextView tvSinger;
    private TextView tvAlbum;
    private TextView tvYear;
    private TextView tvComment;
    private TextView tvPath;
    private TextView tvSize;
    private TextView tvFormat;
    private TextView tvTime;
    private TextView tvSampleRate;
    private TextView tvBitRate;
    private TextView tvChannelNum;
    private LinearLayout llyAvatar;  // 添加/修改/删除封面的按钮

    /**
     * Path of the cover image that initMusicInfoByMp3 extracted into the cache folder. The preview
     * click on iv_avatar only opens it when the file still exists there.
     */
    private String avatarCachePath;  // 封面的缓存路径

    /**
     * Written by initMusicInfoByNotMp3 and then by initMusicInfoByMp3, so for mp3 files the mp3
     * reader's result is the one that counts. inputText refuses to open the editor when it is
     * false.
     */
    private boolean isSupportInfoEditor = true;  // 当前音乐是否支持信息修改


    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_info2;
    }

    @Override
    protected void initData() {
        // The "music" extra is the JSON written by startThisActivity. When the extra is missing,
        // Gson returns null and onCreateActivity falls back to the cached song.
        String json = getIntent().getStringExtra("music");
        musicEntity = new Gson().fromJson(json, MusicEntity.class);
    }

    @Override
    protected void initView() {
        tvFileName = findView(R.id.tv_file_name);
        tvMusicName = findView(R.id.tv_music_name);
        tvSinger = findView(R.id.tv_singer);
        tvAlbum = findView(R.id.tv_album);
        tvYear = findView(R.id.tv_year);
        tvPath = findView(R.id.tv_path);
        tvSize = findView(R.id.tv_size);
        tvFormat = findView(R.id.tv_format);
        tvSampleRate = findView(R.id.tv_sample_rite);
        tvBitRate = findView(R.id.tv_bit_rite);
        tvComment = findView(R.id.tv_comment);
        // Passing this registers the cover image for clicks, which open a preview. The layout rows
        // below also route their taps to onClick.
        ivAvatar = findView(R.id.iv_avatar, this);
        tvTime = findView(R.id.tv_time);
        tvChannelNum = findView(R.id.tv_channel_num);

        findView(R.id.lly_select_music, this);
        findView(R.id.rly_music_info, this);
        llyAvatar = findView(R.id.lly_avatar, this);
        findView(R.id.lly_file_name, this);
        findView(R.id.tv_play, this);
        findView(R.id.tv_copy, this);
        findView(R.id.lly_music_name, this);
        findView(R.id.lly_singer, this);
        findView(R.id.lly_album, this);
        findView(R.id.lly_year, this);
        findView(R.id.lly_comment, this);

        // 删除封面
        llyAvatar.setOnLongClickListener(v -> {
            removeAvatar();
            return false;
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.toast_168));
        setTitleBack();
        setTitleMore();

        AdUtils.showBannerAd(getActivity(),
                findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 7);

        UMengUtils.onOpenTool("修改音乐信息");

        // Posted to the view, so the song loads on a later pass of the main thread's queue rather
        // than inside this callback. The views found in initView are ready by then.
        getView().post(() -> {
            // 如果没有接收到从外面传递过来的音乐，就取全局缓存的音乐
            if (musicEntity == null) {
                musicEntity = MusicInfoCache.getMusic();
            }
            inputMusic();
        });
    }

    /**
     * 录入音乐
     */
    public void inputMusic() {
        // Any caller may reach this with nothing loaded (for example, after a failed load), so a
        // null entity simply leaves the screen as it is.
        if (musicEntity == null) {
            return;
        }

        // 判断录入的音乐文件是否存在
        if (!MyFileUtils.isFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0) {
            // Clearing the entity here also blocks the edit actions, which all test for null
            // first. The song is only written to MusicInfoCache after it passes this check, so a
            // missing file is never cached.
            musicEntity = null;
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }

        // 缓存音乐，下次进来时直接从这里取
        MusicInfoCache.setMusic(musicEntity);

        // 判断录入的音乐路径是否存在
        if (TextUtils.isEmpty(musicEntity.getPath()) || !MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getContext(), getString(R.string.toast_066));
            musicEntity = null;
            return;
        }

        // 载入文件的基本数据
        initFileInfo();

        // 初始化清空
        ivAvatar.setImageBitmap(null);

        // 判断是否支持编辑音乐信息（其实也就是判断音乐格式是否支持）
        initMusicInfoByNotMp3();

        // Only mp3 files get the second read. Its fields overwrite the generic ones set just
        // above. If the mp3 parser throws, the generic values stay on screen and a toast suggests
        // converting the format.
        if (musicEntity.getPath().endsWith("mp3")) {
            try {
                initMusicInfoByMp3();
            } catch (Exception e) {
                ToastUtils.showToast(getActivity(), "读取音乐信息错误，请转一下格式后重试");
            }
        }
    }

    /**
     * 初始化文件的基本数据
     */
    private void initFileInfo() {
        // Each label is cleared before it is set, so values from a previously loaded song never
        // remain when the new one lacks them.
        tvFileName.setText("");
        if (StrUtils.isNotEmpty(musicEntity.getName())) {
            tvFileName.setText(musicEntity.getName());
        }

        tvPath.setText("");
        if (StrUtils.isNotEmpty(musicEntity.getPath())) {
            String path = musicEntity.getPath().replaceAll(MyPathConfig.getPath(), "手机内存");
            tvPath.setText(path);
        }

        // Size, format and duration come from the entity fields filled when the song was loaded,
        // not from reading the file again.
        tvSize.setText(MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));
        tvFormat.setText(MyFileUtils.getPrefix(musicEntity.getPath()));
        tvTime.setText(MusicTimeUtils.intToChinese(musicEntity.getTime()));
        // Placeholder text that stays whenever a reader below cannot supply the value. The channel
        // label is never filled in the MediaMetadataRetriever branch.
        tvSampleRate.setText("不支持");
        tvBitRate.setText("不支持");
        tvChannelNum.setText("不支持");

        // 如果不是mp3、wav、flac、wma格式，一律使用系统的MediaMetadataRetriever读取
        if (!musicEntity.getPath().endsWith("mp3") &&
                !musicEntity.getPath().endsWith("wav") &&
                !musicEntity.getPath().endsWith("flac") &&
                !musicEntity.getPath().endsWith("wma")) {

            // MediaMetadataRetriever handles every extension except the four listed. For example,
            // an m4a or aac path takes this branch, and an mp3 path skips it.
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // 取MediaMetadataRetriever信息
                media.setDataSource(musicEntity.getPath());

                String sSampleRite = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
                String sBitRite = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                if (StrUtils.isNotEmpty(sSampleRite)) {
                    tvSampleRate.setText(StrUtils.format("{}Hz", sSampleRite));
                }

                if (StrUtils.isNotEmpty(sBitRite)) {
                    // The retriever reports bits per second, and dividing by 1000 gives kilobits.
                    // For example, "128000" gives 128, and any remainder is dropped because both
                    // operands are integers.
                    double dBitRite = Integer.parseInt(sBitRite) / 1000;
                    tvBitRate.setText(StrUtils.format("{}kbs", ((int) dBitRite)));
                }
            } catch (Exception e) {

            } finally {
                try {
                    // Release runs in finally whether or not the reads succeed. Errors from both
                    // the reads and the release are swallowed, so the labels just keep their
                    // placeholder or partial values.
                    media.release();
                } catch (Exception e) {

                }
            }
            // Returning here keeps the jaudiotagger read below for mp3, wav, flac and wma only.
            return;
        }

        try {
            // All three values are read before any label is set. If reading fails with one of the
            // caught exceptions, all three labels therefore keep the placeholder text.
            AudioFile audioFile = AudioFileIO.read(new File(musicEntity.getPath()));
            AudioHeader header = audioFile.getAudioHeader();

            int sampleRate = header.getSampleRateAsNumber();
            int bitRate = (int) header.getBitRateAsNumber();
            String channels = header.getChannels();

            ALog.e("比特率：{}；采样率：{}；声道：{}", bitRate, sampleRate, channels);

            tvSampleRate.setText(StrUtils.format("{}Hz", sampleRate));
            tvBitRate.setText(StrUtils.format("{}kbs", bitRate));
            tvChannelNum.setText("");

            if (StrUtils.isNotEmpty(channels)) {
                // The header may give the channel count as a number or as a word. A value of "1"
                // or "2" becomes a label, and the replacements below turn "Mono" or "Stereo"
                // inside longer descriptions into the same labels.
                if (channels.equals("1")) {
                    channels = "单声道";
                }
                if (channels.equals("2")) {
                    channels = "立体声";
                }

                channels = channels.replaceAll("Mono", "单声道");
                channels = channels.replaceAll("Stereo", "立体声");
                tvChannelNum.setText(channels);
            }
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }


    }



    /**
     * 初始化音乐信息（仅mp3支持）
     */
    private void initMusicInfoByMp3() throws Exception {
        // 文件不存在
        if (XyObjUtils.isEmpty(musicEntity) || !MyFileUtils.isFile(musicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }

        // 以下开始进行mp3文件的读取
        Mp3File mp3file = new Mp3File(musicEntity.getPath());

        // 读取不到音乐，可能支持其他格式的修改（由于mp3agic仅支持mp3文件）
        if (XyObjUtils.isEmpty(mp3file)) {
            // Sets the flag that inputText reads before it allows tag editing. The exception is
            // caught by inputMusic, which shows a toast.
            isSupportInfoEditor = false;
            throw new Exception("文件不存在");
        } else {
            // A parsed mp3 file counts as editable even when initMusicInfoByNotMp3 just set the
            // flag to false.
            isSupportInfoEditor = true;
        }

        // These mp3 values replace the ones initFileInfo read with jaudiotagger. The unit here is
        // written "kbps", while initFileInfo writes "kbs".
        tvSampleRate.setText(StrUtils.format("{}Hz", mp3file.getSampleRate()));
        tvBitRate.setText(StrUtils.format("{}kbps", mp3file.getBitrate()));

        String title = null;
        String year = null;
        String artist = null;
        String album = null;
        String comment = null;

        // 如果是v1版本的标签，就取这里
        if (mp3file.hasId3v1Tag()) {
            // ID3v1 values are read first. If an ID3v2 tag also exists, the block below replaces
            // all five values, even with null. For example, a v1 title "A" with an empty v2 title
            // ends up as a blank title.
            title = mp3file.getId3v1Tag().getTitle();
            year = mp3file.getId3v1Tag().getYear();
            artist = mp3file.getId3v1Tag().getArtist();
            album = mp3file.getId3v1Tag().getAlbum();
            comment = mp3file.getId3v1Tag().getComment();
            ALog.e("id3v1的年份：{}", year);
        }

        // 如果是v2版本的标签，就取这里
        if (mp3file.hasId3v2Tag()) {
            title = mp3file.getId3v2Tag().getTitle();
            year = mp3file.getId3v2Tag().getYear();
            artist = mp3file.getId3v2Tag().getArtist();
            album = mp3file.getId3v2Tag().getAlbum();
            comment = mp3file.getId3v2Tag().getComment();
            ALog.e("id3v2的年份：{}", year);


            // 读取音乐封面信息
            if (XyObjUtils.isNotEmpty(mp3file.getId3v2Tag().getAlbumImage())) {
                // 获取封面文件的后缀
                String perfix = "jpg";

                // The file extension follows the stored MIME type, compared in lower case. Unknown
                // or missing types fall back to jpg, so "IMAGE/PNG" gives png and "image/webp"
                // gives jpg.
                String type = mp3file.getId3v2Tag().getAlbumImageMimeType();
                if (StrUtils.isNotEmpty(type)) {
                    if (type.toLowerCase().equals("image/png")) perfix = "png";
                    if (type.toLowerCase().equals("image/gif")) perfix = "gif";
                    if (type.toLowerCase().equals("image/bmp")) perfix = "bmp";
                }

                // 创建一个封面文件
                String avatarPath = MyFileUtils.byte2File(
                        mp3file.getId3v2Tag().getAlbumImage(),
                        MyPathConfig.getCachePath(), StrUtils.format("{}.{}", UUID.randomUUID().toString(), perfix));

                // The cover is shown and remembered only if the byte array was actually written to
                // a cache file. A random UUID name keeps one song's cover from overwriting
                // another's.
                if (MyFileUtils.isFile(avatarPath)) {
                    LoadImageHelper.loadLocalImage(getActivity(), ivAvatar, avatarPath);
                    avatarCachePath = avatarPath;
                }
            }

        }

        tvMusicName.setText("");
        if (StrUtils.isNotEmpty(title)) {
            tvMusicName.setText(title);
        }

        tvSinger.setText("");
        if (StrUtils.isNotEmpty(artist)) {
            tvSinger.setText(artist);
        }

        tvAlbum.setText("");
        if (StrUtils.isNotEmpty(album)) {
            tvAlbum.setText(album);
        }

        // Like the other fields, the year is cleared first, so no text left by
        // initMusicInfoByNotMp3 stays.
        tvYear.setText("");
        if (StrUtils.isNotEmpty(year)) {
            tvYear.setText(year);
        }

        tvComment.setText("");
        if (StrUtils.isNotEmpty(comment)) {
            tvComment.setText(comment);
        }
    }

    /**
     * 初始化音乐信息（不支持mp3信息的读取，不同的读取方式）
     */
    public void initMusicInfoByNotMp3() {
        // Sets every tag label to the placeholder first. If MusicInfoUtils returns nothing, the
        // placeholders stay and editing is switched off.
        MusicInfoV1Entity info = MusicInfoUtils.getMusicInfo(musicEntity.getPath());

        tvMusicName.setText("不支持");
        tvSinger.setText("不支持");
        tvAlbum.setText("不支持");
        tvYear.setText("不支持");
        tvComment.setText("不支持");

        // 不支持/读取不到音乐信息
        if (XyObjUtils.isEmpty(info)) {
            isSupportInfoEditor = false;  // 音乐信息读取不到，就不支持进行编辑
            ToastUtils.showToast(getActivity(), "读取音乐信息错误，请转一下格式后重试");
            return;
        }
        // A successful generic read allows editing. For mp3 files, initMusicInfoByMp3 then runs
        // and sets the flag again.
        isSupportInfoEditor = true;
        ALog.e("读取的信息：{}", new Gson().toJson(info));
        tvMusicName.setText("");
        if (StrUtils.isNotEmpty(info.getTitle())) {
            tvMusicName.setText(info.getTitle());
        }

        tvSinger.setText("");
        if (StrUtils.isNotEmpty(info.getArtist())) {
            tvSinger.setText(info.getArtist());
        }

        tvAlbum.setText("");
        if (StrUtils.isNotEmpty(info.getAlbum())) {
            tvAlbum.setText(info.getAlbum());
        }

        tvYear.setText("");
        if (StrUtils.isNotEmpty(info.getYear())) {
            tvYear.setText(info.getYear());
        }

        tvComment.setText("");
        if (StrUtils.isNotEmpty(info.getComment())) {
            tvComment.setText(info.getComment());
        }
    }


    /**
     * 重命名音乐名称
     */
    private void renameMusic() {
        // Renaming copies the file to the new name and deletes the old one, so write access to the
        // folder is checked before the dialog opens.
        if (XyObjUtils.isEmpty(musicEntity)) {
            return;
        }

        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        EditorPopupWindow editor = new EditorPopupWindow(getActivity());
        editor.setTitle("重命名");
        editor.showForAlpha();
        editor.getEtContent().setText(musicEntity.getName());
        editor.setOnClickRightListener("重命名", v1 -> {
            String name = editor.getEtContent().getText().toString();

            if (StrUtils.isEmpty(name)) {
                ToastUtils.showToast(getActivity(), "请输入新的文件名");
                // The dialog is shown again on each rejected input, so the user can correct the
                // name without starting over.
                editor.show();
                return;
            }

            File musicFile = new File(musicEntity.getPath());
            // The new file keeps the old folder and extension, and only the base name changes. For
            // example, /music/a.mp3 renamed to "b" becomes /music/b.mp3.
            String newFilePath = StrUtils.format("{}{}{}.{}",
                    musicFile.getParent(), File.separator, name, MyFileUtils.getPrefix(musicEntity.getPath()));

            // 检查文件是否存在
            if (MyFileUtils.isFile(newFilePath)) {
                ToastUtils.showToast(getActivity(), "文件已存在，请换个名字");
                editor.show();
                return;
            }

            // 复制修改文件
            // The original is deleted only after a complete copy; a failed copy leaves it as it was.
            if (!MyFileUtils.copyFile(musicEntity.getPath(), newFilePath)) {
                // Removes any partial file left by a failed copy, so the name stays free for
                // another try.
                MyFileUtils.deleteFile(newFilePath);
                ToastUtils.showToast(getActivity(), "重命名失败");
                return;
            }
            MyFileUtils.deleteFile(musicEntity.getPath());
            // 将新文件的尺寸等基本信息取出来
            musicEntity = MediaUtils.initMusic(newFilePath);

            inputMusic();
        });

    }

    /**
     * 复制音乐
     */
    private void copyMusic() {
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }
        ToastPopup popup = new ToastPopup(getActivity());
        popup.setContent("是否将音乐复制一份到“其他”列表并导入复制后的音乐？");
        popup.setOnClickRightListener("复制", v -> {
            // AutoNameHelper chooses a path in the "other" folder that does not clash with an
            // existing file, based on the current name and extension.
            String newPath = AutoNameHelper.getNotRepeatName(
                    MyPathConfig.getOtherPath(), musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()));
            // 拷贝音乐
            MyFileUtils.copyFile(musicEntity.getPath(), newPath);
            // Success is judged by whether the target file exists, not by the copy call's return
            // value.
            if (!MyFileUtils.isFile(newPath)) {
                ToastUtils.showToast(getActivity(), "复制失败");
                return;
            }

            // From here the screen works on the copy, so later edits change the copy and not the
            // source file.
            musicEntity = MediaUtils.initMusic(newPath);

            inputMusic();


            ToastUtils.showToast(getActivity(), "复制成功");
        });
        popup.show();
    }

    private void removeAvatar() {
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }

        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }


        try {
            // Reading the file as mp3 throws for files mp3agic cannot parse. Those exceptions fall
            // through to the "no cover" toast at the end of the method.
            Mp3File mp3file = new Mp3File(musicEntity.getPath());

            if (!mp3file.hasId3v2Tag() || XyObjUtils.isEmpty(mp3file.getId3v2Tag().getAlbumImage())) {
                ToastUtils.showToast(getActivity(), "当前并无封面图片，无法删除");
                return;
            }

            ToastPopup popup = new ToastPopup(getActivity());
            popup.setContent("是否删除封面？");
            popup.setOnClickRightListener("删除", v -> {
                // The cover is cleared on the in-memory tag, written to a fresh cache file, and
                // only then copied over the original.
                mp3file.getId3v2Tag().clearAlbumImage();

                String newPath = StrUtils.format("{}{}{}.{}",
                        MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString(), MyFileUtils.getPrefix(musicEntity.getPath()));

                try {
                    mp3file.save(newPath);

                    // A missing or empty output means the write failed, so the original file is
                    // left untouched.
                    if (!MyFileUtils.isFile(newPath) || new File(newPath).length() <= 0) {
                        ToastUtils.showToast(getActivity(), "封面修改失败，写入文件失败");
                        return;
                    }

                    ToastUtils.showToast(getActivity(), "封面删除成功");
                    // 删除旧歌曲
                    MyFileUtils.deleteFile(musicEntity.getPath());
                    MyFileUtils.copyFile(newPath, musicEntity.getPath());

                    inputMusic();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "封面删除失败");
                } catch (NotSupportedException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "封面删除失败");
                }
            });
            popup.showForAlpha();
            // Returning here skips the fallback toast below, which is meant only for files that
            // could not be parsed.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        ToastUtils.showToast(getActivity(), "当前并无封面图片，无法删除");
    }

    /**
     * 保存封面图片
     * @param path  封面图的路径
     */
    private void saveAvatar(String path) {
        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        if (!MyFileUtils.isFile(path)) {
            ToastUtils.showToast(getActivity(), "文件不存在");
            return;
        }

        try {
            // Builds the tag that will carry the cover. An ID3v1 tag's text fields are copied into
            // a new ID3v2.4 tag and the v1 tag is removed. If the file also has an ID3v2 tag, that
            // tag is used instead, so the copied v1 values are dropped.
            Mp3File mp3file = new Mp3File(musicEntity.getPath());
            ID3v2 id3v2 = null;

            if (mp3file.hasId3v1Tag()) {
                id3v2 = new ID3v24Tag();

                id3v2.setTitle(mp3file.getId3v1Tag().getTitle()); //标题
                id3v2.setArtist(mp3file.getId3v1Tag().getArtist());  //艺术家
                id3v2.setAlbum(mp3file.getId3v1Tag().getAlbum()); //专辑
                id3v2.setYear(mp3file.getId3v1Tag().getYear()); //年份
                id3v2.setComment(mp3file.getId3v1Tag().getComment()); //注释
                mp3file.setId3v1Tag(null);
            }

            if (mp3file.hasId3v2Tag()) {
                id3v2 =  mp3file.getId3v2Tag();
            }

            // A file with neither tag gets a new, empty ID3v2.4 tag to hold the image.
            if (id3v2 == null) {
                id3v2 = new ID3v24Tag();
            }

            // 保存封面图片
            String type = "image/jpeg";
            if (path.toLowerCase().endsWith("gif"))type = "image/gif";
            if (path.toLowerCase().endsWith("png"))type = "image/png";
            if (path.toLowerCase().endsWith("bmp"))type = "image/bmp";
            id3v2.setAlbumImage(MyFileUtils.file2byte(path), type);

            mp3file.setId3v2Tag(id3v2);
            String newPath = StrUtils.format("{}{}{}.{}",
                    MyPathConfig.getCachePath(), File.separator, UUID.randomUUID().toString(), MyFileUtils.getPrefix(musicEntity.getPath()));
            // The result is saved to a new UUID-named file in the cache folder. Like removeAvatar,
            // it replaces the original only after that file proves to be non-empty.
            mp3file.save(newPath);

            if (!MyFileUtils.isFile(newPath) || new File(newPath).length() <= 0) {
                ToastUtils.showToast(getActivity(), "封面修改失败，写入文件失败");
                return;
            }

            ToastUtils.showToast(getActivity(), "封面修改成功");
            // 删除旧歌曲
            MyFileUtils.deleteFile(musicEntity.getPath());
            // After the copy, inputMusic re-reads the file, so the new cover is extracted and
            // shown from the rewritten tag.
            MyFileUtils.copyFile(newPath, musicEntity.getPath());

            inputMusic();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "封面修改失败");
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "封面修改失败");
        } catch (InvalidDataException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "封面修改失败");
        } catch (NotSupportedException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "封面修改失败");
        }
    }

    /**
     * 检测当前文件是否存在读写权限
     */
    private boolean checkFilePermissions() {
        if (XyObjUtils.isEmpty(musicEntity)) {
            return false;
        }

        try {
            // Probes write access by writing a uniquely named .cache file into the song's own
            // folder. It returns true only if that file exists with data, and deletes the probe
            // before returning. Any exception counts as no access.
            String path = StrUtils.format("{}{}{}.cache",
                    new File(musicEntity.getPath()).getParent(), File.separator, UUID.randomUUID().toString());
            ALog.e("用于测试缓存的文件：{}", path);
            MyFileUtils.string2Path(path, "测试将数据写入到一个缓存文件中");

            if (MyFileUtils.isFile(path) && new File(path).length() > 0) {
                MyFileUtils.deleteFile(path);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
    /**
     * Delegates the check to CheckFilePermissionsHelper for the song's folder. With no song loaded
     * it returns true, so the callers' own null checks decide what happens.
     */
    private boolean checkFilePermissionsAndToast() {
        if (XyObjUtils.isNotEmpty(musicEntity)) {
            CheckFilePermissionsHelper helper = new CheckFilePermissionsHelper(getActivity());
            return helper.check(new File(musicEntity.getPath()).getParent(), "修改失败，检测到当前文件没有读写权限，请检查权限后重试");
        }
        return true;
    }

    /**
     * 选择专辑封面
     */
    private void selectAvatar() {
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }

        // 判断当前音乐格式是否支持修改
        String path = musicEntity.getPath();
        // The check uses the path suffix, matching the mp3 test in inputMusic.
        if (!path.endsWith("mp3")) {
            ToastUtils.showToast(getActivity(), "目前设置封面功能仅支持mp3格式的音乐");
            return;
        }

        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        // 自定义样式
        Matisse.from(this)
                .choose(MimeType.ofImage()) // 图片类型
                .countable(true)            // 显示选择的数量
                .maxSelectable(1)           // 最大的选择的数量
                .gridExpectedSize(400)      // 列表图片的尺寸
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)      // 缩略图的尺寸，值在(0.0~1.0)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())    // 图片显示引擎
                .forResult(FILE_SELECT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);

            if (uris == null || uris.isEmpty()) {
                ALog.e("没选中");
                finish();
            }

            // Each returned content URI is resolved to a file path before saveAvatar runs. The
            // picker allows one image, so at most one save happens.
            for (Uri uri : uris) {
                saveAvatar(File5Utils.getImageRealFilePath(getActivity(), uri));
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 修改音乐
            case R.id.lly_select_music:
                // Loads the first picked file that MediaUtils can turn into a music entity. Any
                // further picks are ignored once one succeeds.
                File5Activity.selectMusic(getActivity(), entitys -> {
                    for (File5Entity entity : entitys) {
                        MusicEntity picked = MediaUtils.initMusic(entity.getPath());

                        if (XyObjUtils.isNotEmpty(picked)) {
                            musicEntity = picked;
                            inputMusic();
                            return;
                        }
                    }
                });
                break;

            // 重命名
            case R.id.lly_file_name:
                renameMusic();
                break;

            // 添加封面（这个界面的图片背景）
            case R.id.lly_avatar:
                selectAvatar();
                break;

            // 预览封面（中间的大图标）
            case R.id.iv_avatar:
                // avatarCachePath is set only when an mp3 cover was extracted.
                if (StrUtils.isEmpty(avatarCachePath) || !MyFileUtils.isFile(avatarCachePath)) {
                    ToastUtils.showToast(getActivity(), "当前音乐没有封面");
                    return;
                }

                ImagePreviewPopupWindow imagePreview = new ImagePreviewPopupWindow(getActivity());
                imagePreview.showImage(avatarCachePath);
                break;

            // 修改音乐名称
            case R.id.lly_music_name:
                // Each tag row passes only its own new value and null for the rest. updateInfo
                // treats null as "keep the value on screen".
                inputText(tvMusicName.getText().toString(), music -> {
                    updateInfo(music, null, null, null, null);
                });
                break;

            // 修改歌手
            case R.id.lly_singer:
                inputText(tvSinger.getText().toString(), singer -> {
                    updateInfo(null, singer, null, null, null);
                });
                break;

            // 修改专辑
            case R.id.lly_album:
                inputText(tvAlbum.getText().toString(), album -> {
                    updateInfo(null, null, album, null, null);
                });
                break;

            // 修改年份
            case R.id.lly_year:
                inputText(tvYear.getText().toString(), year -> {
                    updateInfo(null, null, null, year, null);
                });
                break;

            // 修改注释
            case R.id.lly_comment:
                inputText(tvComment.getText().toString(), comment -> {
                    updateInfo(null, null, null, null, comment);
                });
                break;

            // 播放音乐
            case R.id.tv_play:
            // Both the play text and the info card start playback of the current song, as a
            // one-item list.
            case R.id.rly_music_info:
                if (XyObjUtils.isNotEmpty(musicEntity)) {
                    MusicPlayPopupWindow player = new MusicPlayPopupWindow(getActivity());
                    player.playByEntity(musicEntity.getPath(), Arrays.asList(musicEntity));
                }
                break;

            // 复制音乐
            case R.id.tv_copy:
                copyMusic();
                break;

        }

    }

    /**
     * 输入内容
     * @param listener
     */
    private void inputText(String content, OnStringListener listener) {
        // The gates run in order: a song must be loaded, its folder must be writable, and its
        // format must have passed a tag read. The editor opens only after all three pass.
        if (XyObjUtils.isEmpty(musicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音乐");
            return;
        }

        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        // 检测是否支持音乐信息编辑
        if (!isSupportInfoEditor) {
            ToastUtils.showToast(getActivity(), "当前格式不支持修改音乐信息，请转换成mp3、flac、wma等格式后重试");
            return;
        }

        EditorPopupWindow editor = new EditorPopupWindow(getActivity());
        editor.setTitle("重命名");
        editor.showForAlpha();
        editor.getEtContent().setText(content);
        editor.setOnClickRightListener(v1 -> {
            String text = editor.getEtContent().getText().toString();

            // Empty input becomes "" rather than null, so updateInfo treats it as a change and
            // clears that tag. A null would mean "unchanged" instead.
            if (StrUtils.isEmpty(text)) {
                text = "";
            }

            listener.callback(text);
        });
    }

    /**
     * 修改歌曲信息
     * @param title
     * @param singer
     * @param album
     * @param year
     * @param comment
     */
    private void updateInfo(String title, String singer, String album, String year, String comment) {
        // 检测当前文件是否存在读写权限
        if (!checkFilePermissionsAndToast()) {
            return;
        }

        // Only non-null arguments change their labels. The entity below is then built from all
        // five labels, so unchanged tags are written back as they are displayed.
        if (title != null) {
            tvMusicName.setText(title);
        }
        if (singer != null) {
            tvSinger.setText(singer);
        }
        if (album != null) {
            tvAlbum.setText(album);
        }
        if (year != null) {
            tvYear.setText(year);
        }
        if (comment != null) {
            tvComment.setText(comment);
        }

        MusicInfoV1Entity musicInfo = new MusicInfoV1Entity();
        musicInfo.setTitle(tvMusicName.getText().toString());
        musicInfo.setYear(tvYear.getText().toString());
        musicInfo.setAlbum(tvAlbum.getText().toString());
        musicInfo.setArtist(tvSinger.getText().toString());
        musicInfo.setComment(tvComment.getText().toString());

        // Writes the tags through MusicInfoUtils. On success the media list is told about the
        // updated song, and inputMusic re-reads the file so the screen shows what was actually
        // saved.
        if (MusicInfoUtils.setMusicInfo(musicEntity.getPath(), musicInfo)) {
            ToastUtils.showToast(getContext(), StrUtils.get(R.string.toast_172));
            MediaListObserver.updateMusic(File5Entity.initByMusic(musicEntity));

            inputMusic();
            // 行为统计
            UMengEvent.musicFinish(getActivity(), "修改音乐信息");
            UMengUtils.onTask("修改信息-成功");
        } else {
            ToastUtils.showToast(getActivity(), "保存失败，未知错误");
        }
    }

    /**
     * 监听事件，收到关闭事件时关闭该Activity
     * @param eventCode
     * @param obj
     */
    @Override
    public void onMainEvent(int eventCode, Object obj) {
        // EVENT_GO_INDEX closes this screen. Other event codes are ignored.
        switch (eventCode) {
            // 关闭修改音乐信息的Activity
            case BaseEvent.EVENT_GO_INDEX:
                finish();
                break;
        }
    }



    // 跳转到当前Activity
    public static void startThisActivity(Activity context, MusicEntity musicEntity) {

        // Passes the song as JSON under the "music" key, which initData parses back into a
        // MusicEntity.
        Intent intent = new Intent(context, MusicInfo2Activity.class);
        intent.putExtra("music", new Gson().toJson(musicEntity));
        context.startActivity(intent);
    }

    /**
     * 监听返回键的点击事件
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, this activity is taken out of TaskCache before the normal back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TaskCache.removeTask(getActivity());
        }

        return super.onKeyDown(keyCode, event);
    }
}
