/*
 * Shows the all-video list from MusicListUtils in a pull-to-refresh RecyclerView, with a header
 * row for picking any file through SelectActivity. initThisView binds the views and then runs
 * onCreateView, which stores a file status of type 2, builds the adapter and calls doRefresh.
 * doRefresh registers a list callback and asks MusicListUtils to reload; the callback fills the
 * adapter and toggles the empty hint. Each tap is routed by the mode of the shared
 * SelectMusicPopupWindow: video mode hands the path back to it, normal mode opens play and menu
 * popups, and any other mode only plays.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.impl.OnTListListener;
import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListUtils;
import www.imxiaoyu.com.musiceditor.module.file.file1.SelectActivity;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * Items are grouped under hour-level date labels built from each file's last-modified time.
 */
public class AllVideoView extends BaseAppView {

    private RecyclerView rlvVideo;
    private SwipeRefreshLayout refreshLayout;
    private TextView tvTouch;
    /**
     * Shared with the caller and read on every bind and every header pick, so a change of mode
     * shows up the next time rows are drawn.
     */
    SelectMusicPopupWindow selectMusicPopupWindow;

    public AllVideoView(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);

        this.selectMusicPopupWindow = selectMusicPopupWindow;

    }

    /**
     * Kept so doRefresh's callback can feed it, which means initList must run before that callback
     * fires.
     */
    private XRecyclerAdapter<VideoEntity> adapter;
    private void initList() {
        Activity activity = getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // This local shadows the field and is copied into it once configuration is done.
        XRecyclerAdapter<VideoEntity> adapter = new XRecyclerAdapter<VideoEntity>(activity) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_video;
            }

            @Override
            public void showHeaderView(XBaseRecViewHolder holder, int position, Object o) {
                // The header's background opens the file picker, and the chosen path comes back
                // through the callback below.
                holder.findView(R.id.v_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectActivity.startThisActivity(getActivity(), new OnStringListener() {
                            @Override
                            public void callback(String path) {
                                // A null path ends the callback without any toast or popup.
                                if (path == null) {
                                    return;
                                }
                                // 只接受常见的视频格式
                                String lowerPath = path.toLowerCase();
                                // The check runs on the lowercased path, so "Clip.MP4" passes as
                                // "clip.mp4", while "clip.mkv" gets the unsupported-format toast
                                // and goes no further.
                                if (!lowerPath.endsWith(".mp4") && !lowerPath.endsWith(".3gp")
                                        && !lowerPath.endsWith(".avi") && !lowerPath.endsWith(".mov")
                                        && !lowerPath.endsWith(".flv")) {
                                    ToastUtils.showToast(getActivity(), StringUtils.get(R.string.tips_not_support_video_format));
                                    return;
                                }

                                // In video mode the picked file is returned straight to the popup
                                // window; in any other mode it opens the video menu for that file.
                                boolean typeVideo = selectMusicPopupWindow.isTypeVideo();
                                if(typeVideo){
                                    // 选择视频
                                    selectMusicPopupWindow.videoCallback(path);
                                } else {
                                    VideoMenuPopupWindow videoPopupWindow = new VideoMenuPopupWindow(getActivity());
                                    videoPopupWindow.showVideo(VideoUtils.initVideo(path));
                                    videoPopupWindow.setOnRenameListener(new OnStringListener() {
                                        @Override
                                        public void callback(String newPath) {
                                        }
                                    });

                                    videoPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, final int position) {
                ImageView ivCover = holder.findView(R.id.iv_cover);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvMsg = holder.findView(R.id.tv_more_msg);
                RelativeLayout rlSelect = holder.findView(R.id.rl_select);
                RelativeLayout rlEditor = holder.findView(R.id.rl_editor);
                TextView tvDateMsg = holder.findView(R.id.tv_date_msg);

                // 显示日期
                if(position == 0){
                    tvDateMsg.setVisibility(View.VISIBLE);
                    // 判断是否是今年
                    long time = new File(entity.getPath()).lastModified();
                    String fileYear = DateUtil.long2String(time, "yyyy");
                    String thisYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
                    // The label leaves out the year when the file's year matches the current year,
                    // and adds it otherwise.
                    boolean isThisYear = fileYear.equals(thisYear);
                    String text;
                    if(isThisYear){
                        text = "MM月dd日  HH时";
                    } else {
                        text = "yyyy年MM月dd日  HH时";
                    }
                    tvDateMsg.setText(DateUtil.long2String(time, text));
                } else {
                    String format = "yyyy-MM-dd-HH";
                    String date1 = DateUtil.long2String(new File(entity.getPath()).lastModified(), format);
                    // The label is hidden when the row above has the same "yyyy-MM-dd-HH" string,
                    // so files changed within the same clock hour share one label. Only
                    // neighbouring rows are compared, which means equal hours that are not next to
                    // each other each get a label.
                    String date2 = DateUtil.long2String(new File(getDataSource().get(position - 1).getPath()).lastModified(), format);
                    if(date1.equals(date2)){
                        // 上个日期和当前日期一样
                        tvDateMsg.setVisibility(View.GONE);
                    } else {
                        // 判断是否是今年
                        long time = new File(entity.getPath()).lastModified();
                        String fileYear = DateUtil.long2String(time, "yyyy");
                        String thisYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
                        boolean isThisYear = fileYear.equals(thisYear);
                        String text;
                        if(isThisYear){
                            text = "MM月dd日  HH时";
                        } else {
                            text = "yyyy年MM月dd日  HH时";
                        }
                        tvDateMsg.setVisibility(View.VISIBLE);
                        tvDateMsg.setText(DateUtil.long2String(time, text));
                    }
                }

                // The mode decides which of rl_select and rl_editor is visible and what iv_play
                // does. In video mode, play returns this item's path to the popup window.
                boolean typeVideo = selectMusicPopupWindow.isTypeVideo();
                if(typeVideo){
                    rlSelect.setVisibility(View.GONE);
                    rlEditor.setVisibility(View.VISIBLE);
                    // 选择视频
                    holder.findView(R.id.iv_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectMusicPopupWindow.videoCallback(entity.getPath());
                        }
                    });
                }

                // Normal mode shows rl_select, plays the video from iv_play, and opens the rename
                // and delete menu from rl_select.
                boolean typeNormal = selectMusicPopupWindow.isTypeNormal();
                if(typeNormal){
                    rlSelect.setVisibility(View.VISIBLE);
                    rlEditor.setVisibility(View.GONE);
                    // 播放视频
                    holder.findView(R.id.iv_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoPlayPopupWindow videoPopupWindow = new VideoPlayPopupWindow(getActivity());
                            videoPopupWindow.playVideo(entity.getPath());
                        }
                    });

                    rlSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The row index is copied when the click happens, so delete removes
                            // the element at the index this row had when it was bound.
                            int position1 = position;

                            OnStringListener renameListener = null;
                            View.OnClickListener deleteListener1 = null;

                            VideoEntity video = null;
                            VideoMenuPopupWindow videoPopupWindow = new VideoMenuPopupWindow(getActivity());
                            video = VideoUtils.initVideo(entity.getPath());
                            videoPopupWindow.showVideo(video);
                            renameListener = new OnStringListener() {
                                @Override
                                public void callback(String newPath) {
                                }
                            };
                            videoPopupWindow.setOnRenameListener(renameListener);


                            deleteListener1 = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The delete action removes this row's element from the
                                    // adapter data.
                                    removeElement(position1);
                                }
                            };
                            videoPopupWindow.setOnDeleteListener(deleteListener1);
                        }
                    });
                }

                // In any other mode both action areas are hidden and iv_play only plays the video.
                if(!selectMusicPopupWindow.isTypeNormal() && !selectMusicPopupWindow.isTypeVideo()){
                    rlSelect.setVisibility(View.GONE);
                    rlEditor.setVisibility(View.GONE);

                    // 播放视频
                    holder.findView(R.id.iv_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoPlayPopupWindow videoPopupWindow = new VideoPlayPopupWindow(getActivity());
                            videoPopupWindow.playVideo(entity.getPath());
                        }
                    });

                }
                // Tapping the row itself plays the video whatever the mode is.
                holder.findView(R.id.rl_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoPlayPopupWindow videoPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPopupWindow.playVideo(entity.getPath());
                    }
                });

                // A null or empty name shows a blank title.
                if(TextUtils.isEmpty(entity.getName())){
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(entity.getName());
                }

                // The second line is the duration cast to int and shown as mm:ss, then the size,
                // then the file extension, separated by four spaces each.
                String msg = DateUtil.int2mmss((int) entity.getDuration()) + "    "
                        + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()) +"    "
                        + MyFileUtils.getPrefix(entity.getPath());
                tvMsg.setText(msg);
                // The cover comes from the file's own URI through Glide.
                Glide.with(getActivity()).load(Uri.fromFile(new File(entity.getPath()))).into(ivCover);

            }
        };
        // The header has no data object, so showHeaderView's last argument is null.
        adapter.addHeaderView(R.layout.header_music_edit, null);

        this.adapter = adapter;

        rlvVideo.setAdapter(adapter);
        rlvVideo.setLayoutManager(manager);

        // 刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        // The same color is given for all four slots, so the spinner keeps one color.
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
    }


    /**
     * Can be called from outside or by a swipe; the refreshLayout null check covers calls made
     * before initView has run.
     */
    public void doRefresh(){
        if(refreshLayout != null){
            refreshLayout.setRefreshing(true);
        }
        // 监听并刷新全部视频列表
        MusicListUtils.setListener(MusicListUtils.TYPE_ALL_VIDEO, 2, new OnTListListener<VideoEntity>() {
            @Override
            public void callback(List<VideoEntity> list) {
                adapter.setData(list);
                int size = adapter.getDataSize();
                tvTouch.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
        MusicListUtils.updateList(MusicListUtils.TYPE_ALL_VIDEO);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select2_all_video;
    }

    /**
     * initView must run first, because onCreateView goes on to initList, which uses rlvVideo and
     * refreshLayout.
     */
    public void initThisView() {
        initView();
        onCreateView();
    }

    @Override
    protected void initView() {
        rlvVideo = findView(R.id.rlv_video);
        refreshLayout = findView(R.id.refresh_layout);
        tvTouch = findView(R.id.tv_touch);
    }

    @Override
    protected void onCreateView() {

        // The status is written to FileStatusCache before the list is built and loaded.
        FileStatusEntity entity = new FileStatusEntity();
        entity.setType(2);
        FileStatusCache.setStatus(getActivity(), entity);

        initList();
        // Loading starts only after initList, so the callback finds the adapter already set.
        doRefresh();
    }
}
