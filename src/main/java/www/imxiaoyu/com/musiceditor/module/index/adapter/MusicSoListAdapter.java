/*
 * Binds search results in which each entry is either an audio item carrying a MusicEntity or a
 * plain file known only by its path, and shows a different layout for each. Each row shows the
 * name, a summary line and a letter header that is hidden when the previous row has the same first
 * letter. A tap plays the audio through one shared player popup, or, for a plain file, shows a
 * toast linking to the help page. A long press opens the batch editor over the audio entries only,
 * and its delete callback removes the chosen files from disk, from the media library and from this
 * adapter's data.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnIntListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PinyinUtils;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicSoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * 搜索的音乐
 */

public class MusicSoListAdapter extends XRecyclerAdapter {

    MusicPlayPopupWindow musicPlayPopupWindow;// 音乐播放的弹出窗
    private String nativeId;

    public MusicSoListAdapter(Activity activity) {
        super(activity);

        // One player popup is created per adapter and reused by every row's tap handler, so
        // playback from different rows goes through the same window.
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());

        nativeId = UUID.randomUUID().toString();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_so_music;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, Object obj, int position) {
        // Every item in the data source must be a MusicSoEntity, or this cast throws
        // ClassCastException.
        MusicSoEntity musicSoEntity = (MusicSoEntity) obj;
        showItemView(holder, musicSoEntity, position);
    }

    public void showItemView(XBaseRecViewHolder holder, MusicSoEntity so, int position) {
        TextView infoLetter = holder.findView(R.id.info_letter);
        TextView infoName = holder.findView(R.id.info_name);
        TextView infoInfo = holder.findView(R.id.info_info);
        RelativeLayout musicLayout = holder.findView(R.id.music_layout, this);
        // The help button opens the CJWT address with the cjwt string as the title, the same
        // target used by the toast in the tap handler.
        holder.findView(R.id.consult_file, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getActivity().getString(R.string.cjwt);
                ApiConfig apiConfig = ApiConfig.CJWT;
                String url = apiConfig.getUrl();
                AppRoute.startDirectionActivity(getActivity(), name, url);
            }
        });
        RelativeLayout fileLayout = holder.findView(R.id.file_layout);
        // 文件路径，有音乐信息时取音乐的路径
        String path;
        // The MusicEntity's path takes priority over the entry's own path, and the name, type,
        // letter and delete matching below all use the path chosen here.
        if (so.getMusicEntity() != null) {
            path = so.getMusicEntity().getPath();
        } else {
            path = so.getPath();
        }
        // 列表项目类型
        String type = MyFileUtils.getPrefix(path);
        if (so.getMusicEntity() == null) {
            // 文件类型
            musicLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            // A plain file's size is read from disk with File.length() each time the row is bound,
            // while an audio row uses the size stored in its MusicEntity.
            infoInfo.setText(getActivity().getString(R.string.type) + ":" + type
                    + "      " + getString(R.string.size) + ":" + MyFileUtils.getFileSizeName(getActivity(), new File(path).length()));
        } else {
            // 音频文件类型
            musicLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);

            MusicEntity musicEntity = so.getMusicEntity();
            String durationName = getActivity().getString(R.string.duration);
            long duration = musicEntity.getTime();
            infoInfo.setText(durationName + ":" + MusicUtil.getTimeNameByLong(1, duration)
                    + "      " + getActivity().getString(R.string.type) + ":" + type
                    + "      " + getString(R.string.size) + ":" + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));
        }
        // 字母
        String letter = PinyinUtils.getFirstPinyin(new File(path).getName());
        infoLetter.setText("" + letter);
        // The header shows only where the letter changes. Rows named apple.mp3, a.wav and bird.mp3
        // give letters A, A and B, so the header is visible at rows 0 and 2 and hidden at row 1.
        if (position == 0) {
            // 显示
            infoLetter.setVisibility(View.VISIBLE);
        } else {
            // 与上一项字母相同时不显示
            MusicSoEntity musicSoEntity = (MusicSoEntity) getDataSource().get(position - 1);
            // The previous row's path is resolved with the same rule as the current row, so
            // letters from plain files and audio entries can be compared.
            String lastPath = musicSoEntity.getPath();
            if (musicSoEntity.getMusicEntity() != null) {
                lastPath = musicSoEntity.getMusicEntity().getPath();
            }
            String lastLetter = PinyinUtils.getFirstPinyin(new File(lastPath).getName());
            if (lastLetter.equals(letter)) {
                infoLetter.setVisibility(View.GONE);
            } else {
                infoLetter.setVisibility(View.VISIBLE);
            }
        }
        // 名称
        infoName.setText("" + new File(path).getName());
        // This copy is captured by the listeners below and must match how musicList paths are
        // stored so the long press can find this row.
        String musicPath = path;
        // 点击播放，长按批量编辑
        holder.findView(R.id.info_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEntity musicEntity = so.getMusicEntity();
                // A row without a MusicEntity cannot be played, so it shows a toast built from the
                // file's type with a button that opens the help page, then returns before
                // playback.
                if (musicEntity == null) {
                    // 文件不存在
                    ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                    String text = StringUtils.get(R.string.cjwt_1) + MyFileUtils.getPrefix(musicPath) + StringUtils.get(R.string.cjwt_2);
                    toastPopupWindow.setContent(text);
                    String apply = activity.getString(R.string.cjwt);
                    toastPopupWindow.setOnClickRightListener(apply, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = activity.getString(R.string.cjwt);
                            ApiConfig apiConfig = ApiConfig.CJWT;
                            String url = apiConfig.getUrl();
                            AppRoute.startDirectionActivity(activity, name, url);
                        }
                    });
                    toastPopupWindow.show();

                    return;
                }
                musicPlayPopupWindow.musicPlay(so.getMusicEntity().getPath());
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EditorManyMusicPopupWindow editorManyMusicPopupWindow = new EditorManyMusicPopupWindow(getActivity());
                // musicList holds only entries that have a MusicEntity, so every index the editor
                // returns refers to musicList, not to getDataSource().
                List<MusicEntity> musicList = new ArrayList<>();
                // 只收集有音乐信息的项目
                for (Object object : getDataSource()) {
                    MusicSoEntity musicSoEntity = (MusicSoEntity) object;
                    if (musicSoEntity.getMusicEntity() == null) continue;
                    musicList.add(musicSoEntity.getMusicEntity());
                }
                // selected stays -1 when the pressed row is a plain file whose path is not in
                // musicList. If paths repeat, the last match wins because the loop does not break.
                int selected = -1;
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicPath.equals(musicList.get(i).getPath())) {
                        // 找到，选中
                        selected = i;
                    }
                }
                editorManyMusicPopupWindow.show(musicList, selected);
                editorManyMusicPopupWindow.setOnDeleteListener(new OnIntListListener() {
                    @Override
                    public void onCallback(List<Integer> selectedList) {
                        // 列表
                        ALog.e("列表删除：" + new Gson().toJson(selectedList));
                        // 弹窗
                        TextLoadingPopupWindow loadingPopupWindow = new TextLoadingPopupWindow(getActivity());
                        loadingPopupWindow.setText(getString(R.string.delete_ing));
                        loadingPopupWindow.show();
                        // 删除
                        String[] deletePathArray = new String[selectedList.size()];
                        // Walking selectedList from the end and skipping indexes at or past
                        // musicList.size() keeps musicList.get() in range. musicList itself is
                        // never shrunk, so each index stays valid.
                        for (int i = selectedList.size() - 1; i >= 0; i--) {
                            // 删除
                            int pos = selectedList.get(i);
                            if (pos >= musicList.size()) continue;
                            String deletePath = musicList.get(selectedList.get(i)).getPath();
                            // 文件删除
                            MyFileUtils.deleteFile(deletePath);
                            // 通知
                            MusicUtil.updateMediaLibraryDelete(getActivity(), deletePath);
                            // 记录
                            deletePathArray[i] = deletePath;
                            // 页面删除
                            for (int indexA = 0; indexA < getDataSize(); indexA++) {
                                MusicEntity dataMusicEntity = ((MusicSoEntity) getDataSource().get(indexA)).getMusicEntity();
                                if (dataMusicEntity == null) continue;
                                if (((MusicSoEntity) getDataSource().get(indexA)).getMusicEntity().getPath().equals(deletePath)) {
                                    removeElement(indexA);
                                    break;
                                }
                            }
                        }
                        // 弹窗关闭
                        loadingPopupWindow.dismiss();
                        editorManyMusicPopupWindow.dismiss();
                    }
                });
                // Returning true consumes the long press, so the tap handler does not also start
                // playback.
                return true;
            }
        });
    }


}
