/*
 * Shows the music library inside a music-selection popup, with name search, playback, file
 * management and track picking that follow the popup's current type. initThisView must run first:
 * its initView binds the views and the search watcher, then onCreateView creates the player popup
 * and calls initList. initList builds the adapter and loads every track from MusicListDB through
 * an XyObservable task, keeping the result in allList. Each edit of the search key calls soList,
 * which stores the key in FileStatusCache and filters allList in another task. The soList field
 * holds the newest search's list, so only that search may replace the adapter's data.
 */
package www.imxiaoyu.com.musiceditor.module.file3.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.KeyBoardUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.common.impl.OnIntListListener;
import www.imxiaoyu.com.musiceditor.common.impl.OnStringListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PinyinUtils;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.module.file3.SelectMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

/**
 * Lays itself out from getLayoutId through BaseAppView and also serves as the click handler for
 * the scan button, which initView passes to findView.
 */
public class AllMusicView extends BaseAppView {

    private RecyclerView recyclerView;
    /**
     * Owning popup; its type (normal, single, many, video) decides how each row reacts, and it
     * receives the chosen paths and the scan request.
     */
    SelectMusicPopupWindow selectMusicPopupWindow;
    /**
     * Created in initList, so it is null until onCreateView has run.
     */
    XRecyclerAdapter<MusicEntity> adapter;
    /**
     * Every track read from MusicListDB; it stays null until the load task's run completes, and
     * the search treats null as nothing to search.
     */
    private List<MusicEntity> allList;
    /**
     * List of the newest search, compared by reference in the task's finish so a slower, older
     * search cannot overwrite newer results; null while the key is empty.
     */
    private List<MusicEntity> soList;
    /**
     * Created in onCreateView before initList, because the normal-mode tap plays through it.
     */
    MusicPlayPopupWindow musicPlayPopupWindow;

    /**
     * Stores only the popup; no view is bound until initThisView is called.
     */
    public AllMusicView(Activity activity, SelectMusicPopupWindow selectMusicPopupWindow) {
        super(activity);
        this.selectMusicPopupWindow = selectMusicPopupWindow;
    }

    /**
     * Sets up the RecyclerView with a vertical list, the letter header and row binding, then
     * starts loading the library.
     */
    private void initList() {


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_file_all_music;
            }

            @Override
            public void showHeaderView(XBaseRecViewHolder holder, int head, Object headData) {
                TextView tvHead = holder.findView(R.id.tv_head);
                int dataSize = adapter.getDataSize(); //数据源数量

                if(dataSize == 0) {
                    tvHead.setVisibility(View.VISIBLE);
                } else {
                    tvHead.setVisibility(View.GONE);
                }
            }


            @Override
            public void showItemView(XBaseRecViewHolder holder, final MusicEntity entity, final int position) {
                TextView tvPinyin = holder.findView(R.id.tv_pinyin);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvMsg = holder.findView(R.id.tv_msg);

                RelativeLayout rlyPlay = holder.findView(R.id.rly_play);
                LinearLayout llyPlay = holder.findView(R.id.lly_play);
                RelativeLayout rlyMore = holder.findView(R.id.rly_more);

                /**只是查看或移动*/
                boolean normal = selectMusicPopupWindow.isTypeNormal();
                // Normal mode shows the more button and hides the play icon; a tap plays the file
                // and a long press opens multi-selection for deleting.
                if (normal) {
                    rlyMore.setVisibility(View.VISIBLE);
                    rlyPlay.setVisibility(View.GONE);
                    rlyMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // only a readable file with duration and size gets the menu, otherwise offer to delete it
                            if (entity.getTime() > 0 && entity.getSize() > 0 && MyFileUtils.isFile(entity.getPath())) {
                                showMoreMenu(entity, position);
                                return;
                            }
                            ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                            toastPopupWindow.setContent(StringUtils.get(R.string.toast_file_damage));
                            // Deletes the file through MusicUtil and removes the row at the
                            // position captured when the row was bound.
                            toastPopupWindow.setOnClickRightListener(getString(R.string.delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MusicUtil.deleteMusic(getActivity(), entity.getPath(), null);
                                    adapter.removeElement(position);
                                }
                            });
                            toastPopupWindow.show();
                        }
                    });
                    llyPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            musicPlayPopupWindow.musicPlay(entity.getPath());
                        }
                    });
                    // Opens EditorManyMusicPopupWindow over the whole data source, starting at
                    // this row; returning true consumes the long press so no click follows.
                    llyPlay.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final EditorManyMusicPopupWindow popupWindow = new EditorManyMusicPopupWindow(getActivity());
                            List<MusicEntity> dataSource = getDataSource();
                            popupWindow.setOnDeleteListener(new OnIntListListener() {
                                @Override
                                public void onCallback(List<Integer> list) {
                                    ALog.e("\u5217\u8868\u5220\u9664\uff1a" + new Gson().toJson(list));
                                    TextLoadingPopupWindow loadingPopupWindow = new TextLoadingPopupWindow(getActivity());
                                    loadingPopupWindow.setText(getString(R.string.loading_delete));
                                    loadingPopupWindow.show();
                                    String[] paths = new String[list.size()];
                                    // from the end, so removing an element does not shift the indexes still to come
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        // An index past the current size is skipped; with three
                                        // rows, index 5 is ignored instead of throwing.
                                        if (list.get(i) >= getDataSource().size()) {
                                            continue;
                                        }
                                        String path = getDataSource().get(list.get(i)).getPath();
                                        // The file is deleted, the media library is told of the
                                        // deletion, and only then is the row removed from the
                                        // adapter.
                                        MyFileUtils.deleteFile(path);
                                        MusicUtil.updateMediaLibraryDelete(getActivity(), path);
                                        paths[i] = path;
                                        removeElement(list.get(i));
                                    }
                                    loadingPopupWindow.dismiss();
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.show(dataSource,position);
                            return true;
                        }
                    });
                }

                /**请选用一首歌*/
                boolean single = selectMusicPopupWindow.isTypeSingle();
                // Single mode returns the tapped path through singleCallback; a long press only
                // shows a toast and returns false, so the event is not consumed.
                if (single) {
                    rlyMore.setVisibility(View.GONE);
                    rlyPlay.setVisibility(View.VISIBLE);

                    llyPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMusicPopupWindow.singleCallback(entity.getPath());
                        }
                    });
                    llyPlay.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String short_no_support = StringUtils.get(R.string.short_no_support);
                            ToastUtils.showToast(getActivity(), short_no_support);
                            return false;
                        }
                    });
                }
                /**多个或一首歌*/
                boolean typeMany = selectMusicPopupWindow.isTypeMany();
                // Many mode: a tap sends a one-element list, while a long press opens
                // multi-selection and passes the chosen paths to manyCallback.
                if(typeMany) {
                    rlyMore.setVisibility(View.GONE);
                    rlyPlay.setVisibility(View.VISIBLE);

                    llyPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            List<String> list = new ArrayList<>();
                            list.add(entity.getPath());
                            selectMusicPopupWindow.manyCallback(list);
                        }
                    });
                    llyPlay.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            List<MusicEntity> dataSource = getDataSource();
                            EditorManyMusicPopupWindow popupWindow = new EditorManyMusicPopupWindow(getActivity());
                            popupWindow.show(dataSource,position, new OnStringListListener() {
                                @Override
                                public void callback(List<String> list) {
                                    selectMusicPopupWindow.manyCallback(list);
                                }
                            });
                            return true;
                        }
                    });
                }

                /**视频*/
                boolean typeVideo = selectMusicPopupWindow.isTypeVideo();
                // Video mode hides both buttons, and a tap or long press on the row only shows a
                // toast.
                if(typeVideo) {
                    rlyMore.setVisibility(View.GONE);
                    rlyPlay.setVisibility(View.GONE);

                    llyPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_not_support));
                        }
                    });
                    llyPlay.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String short_no_support = StringUtils.get(R.string.short_no_support);
                            ToastUtils.showToast(getActivity(), short_no_support);
                            return false;
                        }
                    });
                }

                // Concatenating with an empty string turns the pinyin char into text.
                tvPinyin.setText(""+entity.getPinyin());
                // the letter is only shown where it differs from the previous item
                if (position == 0) {
                    tvPinyin.setVisibility(View.VISIBLE);
                } else {
                    // Comparing with the previous row lets a run of equal letters show a single
                    // heading; for rows with letters A, A, B, the letter appears on the first A
                    // and on B.
                    char lastPinyin = getDataSource().get(position - 1).getPinyin();
                    if (lastPinyin != entity.getPinyin()) {
                        tvPinyin.setVisibility(View.VISIBLE);
                    } else {
                        tvPinyin.setVisibility(View.GONE);
                    }
                }
                tvName.setText(""+entity.getName());
                String path = entity.getPath();
                // The type is the text after the last dot, so "/music/a.mp3" gives "mp3"; with no
                // dot lastIndexOf is -1 and the whole path is shown.
                int lastIndexOf = path.lastIndexOf(".");
                String suffix = path.substring(lastIndexOf + 1);
                // The detail line joins the duration formatted by MusicUtil, the file type and the
                // file size formatted by MyFileUtils.
                tvMsg.setText(getActivity().getString(R.string.m_time)+":"+ MusicUtil.getTimeNameByLong(1, entity.getTime())
                              +"      "+getActivity().getString(R.string._u693e)+":"+suffix+"      "+getString(R.string._u5927_u5c0f)+":"+ MyFileUtils.getFileSizeName(getActivity(), entity.getSize()));
            }
        };
        // The header is registered with null data; showHeaderView alone decides whether its text
        // is visible.
        adapter.addHeaderView(R.layout.item_letter_head, null);
        recyclerView.setAdapter(adapter);
        // run reads every track from MusicListDB and finish hands that list to the adapter.
        XyCallBack task = new XyCallBack() {
            @Override
            public void run() {
                allList = MusicListDB.getMusicListForAll(getActivity());
            }

            @Override
            public void finish() {
                adapter.setData(allList);
            }
        };
        XyObservable.addTask(task);
    }

    /**
     * Search field; its text is the search key and is also passed to the scan request.
     */
    private EditText etKey;
    /**
     * Scan bar, visible only while the search key is not empty.
     */
    private LinearLayout llyAllScan;

    /**删除或重命名等弹窗*/
    final void showMoreMenu(final MusicEntity entity, final int position) {
        //文件是否存在
        boolean exists = MyFileUtils.isFile(entity.getPath());
        if(!exists) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string._u5220_u9664_u6210_u529f));
            /**更新媒体库*/
            MusicUtil.updateMediaLibraryDelete(getActivity(), entity.getPath());
            return;
        }
        KeyBoardUtils.HideKeyboard(etKey);
        MusicMenuPopupWindow musicMenuPopupWindow = new MusicMenuPopupWindow(getActivity());
        musicMenuPopupWindow.showMusic(entity);
        musicMenuPopupWindow.setOnRenameListener(new OnStringListener() {
            @Override
            public void callback(String str) {
                // Position -1 means the menu is not tied to a row; otherwise the entity is rebuilt
                // from the new path and replaces the row, then that single item is redrawn.
                if(position != -1) {
                    MusicEntity entity = MusicUtil.initMusicEntity(str);
                    adapter.updateElement(entity, position);//更新数据源
                    adapter.notifyItemChanged(position);//显示新数据
                }
            }
        });

        musicMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete from the menu removes the row, unless position is -1.
                if(position != -1) {
                    adapter.removeElement(position);
                }
            }
        });
    }

    private boolean isShowHead = false;

    /**
     * Runs on every change of the key: saves the key in FileStatusCache with type 1, then either
     * restores the full list or starts a filtering task.
     */
    private void soList() {
        try {
            final String soStr = etKey.getText().toString();

            FileStatusEntity fileStatusEntity = new FileStatusEntity();
            fileStatusEntity.setType(1);
            fileStatusEntity.setAllMusicKey(soStr);
            FileStatusCache.setStatus(getActivity(), fileStatusEntity);

            // An empty key restores the full list without starting a task; a task still running
            // no longer owns soList, so its finish is ignored.
            if (TextUtils.isEmpty(soStr)) {
                soList = null;
                isShowHead = false;
                adapter.setData(allList);
                return;
            }
            // A fresh list is assigned to soList before the task starts, so its identity marks
            // this search as the newest.
            final List<MusicEntity> result = new ArrayList<>();
            soList = result;
            XyCallBack task = new XyCallBack() {
                @Override
                public void run() {
                    if (allList != null) {
                        for (int i = 0; i < allList.size(); i++) {
                            String name = null;
                            if (allList.get(i) == null) {
                                name = new File(allList.get(i).getPath()).getName();
                            } else {
                                name = allList.get(i).getName();
                            }
                            if (allList.get(i) != null && name != null) {
                                // Plain, case-sensitive substring match on the name; "Love"
                                // matches the key "ov" but not "lo".
                                final int indexOf = name.indexOf(soStr);
                                if (indexOf != -1) {
                                    result.add(allList.get(i));
                                }
                            }
                            // Keeps the results in pinyin order, so the letter headings in
                            // showItemView group them.
                            musicSoSort(result);
                        }
                    }
                }

                @Override
                public void finish() {
                    // Only the search that still owns soList updates the adapter; an earlier
                    // search finishing later is ignored.
                    if (result == soList) {
                        isShowHead = true;
                        adapter.setData(soList);
                    }
                }
            };
            XyObservable.addTask(task);
        } catch (Exception e) {
            String short_no_support = StringUtils.get(R.string.paixu_error);
            ToastUtils.showToast(getActivity(), short_no_support);
        }
    }

    /**
     * 排序
     *
     * @param mMusicList
     */
    public List<MusicEntity> musicSoSort(List<MusicEntity> mMusicList) {
        Collections.sort(mMusicList, new Comparator<MusicEntity>() {

            @Override
            public int compare(MusicEntity lhs, MusicEntity rhs) {
                String getFileName1 = null;
                if (lhs == null) {
                    getFileName1 = new File(lhs.getPath()).getName();
                } else {
                    getFileName1 = lhs.getName();
                }
                String getFileName2 = null;
                if (rhs == null) {
                    getFileName2 = new File(rhs.getPath()).getName();
                } else {
                    getFileName2 = rhs.getName();
                }
                return PinyinUtils.getPinyin(getFileName1).compareTo(PinyinUtils.getPinyin(getFileName2));
            }

        });
        return mMusicList;
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the search field, scan bar and RecyclerView looked up in initView.
        return R.layout.activity_select2_all_music;
    }

    /**
     * The order matters: initView binds recyclerView and etKey, which onCreateView's initList then
     * uses.
     */
    public void initThisView() {
        initView();
        onCreateView();
    }

    @Override
    protected void initView() {
        etKey = findView(R.id.et_key);
        llyAllScan = findView(R.id.lly_select_title_scan);
        // The scan bar starts hidden because the key starts empty.
        llyAllScan.setVisibility(View.GONE);
        recyclerView = findView(R.id.recyclerView);
        // Registers this view as the click listener of the scan button, which onClick handles.
        findView(R.id.tv_scan, this);


        etKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search runs before the bar's visibility is set, and both follow the current
                // text.
                soList();
                boolean isEmptykey = TextUtils.isEmpty(etKey.getText().toString());
                if(isEmptykey) {
                    llyAllScan.setVisibility(View.GONE);
                } else {
                    llyAllScan.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key on the keyboard only hides the keyboard; returning false leaves
                // the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtils.HideKeyboard(etKey);
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan:
                // Passes the current key to the popup, which starts a scan with it.
                selectMusicPopupWindow.toScanMusic(etKey.getText().toString());
                break;
        }


    }

    @Override
    protected void onCreateView() {
        // The player must exist before initList binds rows whose tap calls it.
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
        initList();
    }
}
