/*
 * Lists the device's videos in a pull-to-refresh RecyclerView and lets the user play them, open a
 * file menu, or pick one. What a row does when tapped depends on the static
 * FileIndexActivity.openType, read each time a row is bound. A header button opens SelectActivity
 * so any file path can be chosen, and it is accepted only if it has a video extension. In mode 5 a
 * chosen path is handed to FileEvent.videoCallback, and the screen closes when onMainEvent
 * receives the video-callback or finish event code.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Intent;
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

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.file1.SelectActivity;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.VideoPlayPopupWindow;

/**
 * 选择视频
 */
public class SelectVideoActivity extends BaseAppActivity {

    private RecyclerView rlvVideo;
    private TextView tvTouch;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerAdapter<VideoEntity> adapter;
    /**
     * Static, so the listener is reachable without passing it through the Intent; each
     * startThisActivity call overwrites the previous value.
     */
    public static OnStringListener onStringListener;

    /**
     * The listener is stored before startActivity, so it is already set when the new activity
     * instance is created.
     */
    public static void startThisActivity(Activity activity, OnStringListener onStringListener) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        SelectVideoActivity.onStringListener = onStringListener;
        activity.startActivity(intent);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video;
    }

    /**
     * initList must run before doRefresh, because the refresh runnable calls adapter.setData. Both
     * also rely on the views looked up in initView already being assigned.
     */
    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.select_video));
        setTitleBack();
        initList();
        doRefresh();
        // 记录状态
        FileStatusEntity fileStatus = new FileStatusEntity();
        // The type-2 status is saved through FileStatusCache each time this screen is created.
        fileStatus.setType(2);
        FileStatusCache.setStatus(getActivity(), fileStatus);
    }

    @Override
    protected void initView() {
        rlvVideo = findView(R.id.rlv_video);
        tvTouch = findView(R.id.tv_touch);
        refreshLayout = findView(R.id.refresh_layout);
    }

    private void initList() {
        // The adapter is an anonymous subclass that binds video rows in showItemView and the
        // single header in showHeaderView.
        adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, int position) {
                ImageView imgCover = holder.findView(R.id.img_cover);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvInfo = holder.findView(R.id.tv_info);
                RelativeLayout rlPlay = holder.findView(R.id.rl_play);
                RelativeLayout rlMenu = holder.findView(R.id.rl_menu);
                // Mode 5 shows the menu area and makes a row tap return the path. Mode 0 shows the
                // play area and makes a row tap play the video. Modes 1 to 4 hide both areas and
                // also play on tap. Any other value matches no case and sets nothing here.
                int open = FileIndexActivity.openType;
                switch (open) {
                    case 5:
                        // 选择
                        rlPlay.setVisibility(View.GONE);
                        rlMenu.setVisibility(View.VISIBLE);
                        holder.findView(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the selected path on; the screen itself is closed later by
                                // onMainEvent.
                                FileEvent.videoCallback(entity.getPath());
                            }
                        });
                        break;
                    case 0:
                        // 播放
                        rlPlay.setVisibility(View.VISIBLE);
                        rlMenu.setVisibility(View.GONE);
                        holder.findView(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                                videoPlayPopupWindow.playVideo(entity.getPath());
                            }
                        });
                        // In mode 0 the rl_play area opens the menu popup for the video rather
                        // than playing it.
                        rlPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VideoMenuPopupWindow videoMenuPopupWindow = new VideoMenuPopupWindow(getActivity());
                                videoMenuPopupWindow.showVideo(VideoUtils.initVideo(entity.getPath()));
                                videoMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                                    @Override
                                    public void callback(String newName) {
                                    }
                                });
                                videoMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Removes the row at the position captured when this row
                                        // was bound, not where it sits at click time.
                                        adapter.removeElement(position);
                                    }
                                });
                            }
                        });
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // 播放
                        rlPlay.setVisibility(View.GONE);
                        rlMenu.setVisibility(View.GONE);
                        holder.findView(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                                videoPlayPopupWindow.playVideo(entity.getPath());
                            }
                        });
                        break;
                }
                // The thumbnail area always plays the video, whatever openType is.
                holder.findView(R.id.rl_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                        videoPlayPopupWindow.playVideo(entity.getPath());
                    }
                });
                // A null or empty name is shown as empty text.
                if (TextUtils.isEmpty(entity.getName())) {
                    tvName.setText("");
                } else {
                    tvName.setText(entity.getName());
                }
                // Builds the info line from duration, size and extension, each separated by four
                // spaces. The duration is narrowed with an int cast before it is formatted as
                // minutes and seconds.
                tvInfo.setText(DateUtil.int2mmss((int) entity.getDuration()) + "    " + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()) + "    " + MyFileUtils.getPrefix(entity.getPath()));
                // Glide loads the cover straight from a file Uri built from the row's path.
                Glide.with(getActivity()).load(Uri.fromFile(new File(entity.getPath()))).into(imgCover);
            }

            // The header is the only non-row item, and its button lets the user pick a file that
            // the system video scan may not list.
            @Override
            public void showHeaderView(XBaseRecViewHolder holder, int headerIndex, Object headerElement) {
                // 添加文件
                holder.findView(R.id.btn_add_file, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectActivity.startThisActivity(getActivity(), new OnStringListener() {
                            @Override
                            public void callback(String path) {
                                // A null path is ignored, with no toast.
                                if (path == null) {
                                    return;
                                }
                                // The path is lowercased so the extension check ignores case. For
                                // example, "Clip.MP4" becomes "clip.mp4" and matches ".mp4", while
                                // "a.mkv" matches nothing and shows the parameter-error toast.
                                String suffix = path.toLowerCase();
                                if (suffix.endsWith(".3gp") || suffix.endsWith(".mp4") || suffix.endsWith(".avi")
                                        || suffix.endsWith(".mov") || suffix.endsWith(".flv")) {
                                    int type = FileIndexActivity.openType;
                                    // Mode 5 returns the picked path just as a row tap does. Every
                                    // other mode opens the menu popup with rename and delete
                                    // listeners that do nothing.
                                    switch (type) {
                                        case 5:
                                            FileEvent.videoCallback(path);
                                            break;
                                        default:
                                            VideoMenuPopupWindow videoMenuPopupWindow = new VideoMenuPopupWindow(getActivity());
                                            videoMenuPopupWindow.showVideo(VideoUtils.initVideo(path));
                                            videoMenuPopupWindow.setOnRenameListener(new OnStringListener() {
                                                @Override
                                                public void callback(String newName) {
                                                }
                                            });
                                            videoMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                            break;
                                    }
                                } else {
                                    ToastUtils.showToast(getActivity(), StringUtils.get(R.string.parameter_error));
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_video;
            }
        };
        // Registers the header layout with a null header element, so showHeaderView receives null
        // for headerElement.
        adapter.addHeaderView(R.layout.header_select_video, null);


        rlvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlvVideo.setAdapter(adapter);

        // 添加下拉刷新
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture reloads the whole list through the same path used on creation.
                doRefresh();
            }
        });
    }

    /**
     * Shows the spinner, then does the load inside a Runnable posted to the root view. The load
     * still runs on the UI thread, but only after the current message finishes, so the spinner can
     * be set first.
     */
    public void doRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        getView().post(new Runnable() {
            @Override
            public void run() {
                // Replaces the adapter's data with a fresh VideoUtils scan each time, rather than
                // merging it with the old list.
                adapter.setData(VideoUtils.getVideos(getActivity()));
                // When the scan returns no videos, tvTouch is shown as the empty-state view;
                // otherwise it is hidden.
                if (adapter.getDataSize() == 0) {
                    tvTouch.setVisibility(View.VISIBLE);
                } else {
                    tvTouch.setVisibility(View.GONE);
                }
                // Unlike the start of doRefresh, this line does not check refreshLayout for null
                // before stopping the spinner.
                refreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onMainEvent(int code, Object object) {
        // Either event code closes this screen, and any other code is ignored.
        if (code == BaseEvent.EVENT_FILE_VIDEO_CALLBACK) {
            getActivity().finish();
        } else if (code == BaseEvent.EVENT_FILE_FINISH) {
            getActivity().finish();
        }
    }
}
