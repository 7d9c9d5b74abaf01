/*
 * Lists every stored music file with a search field that filters it by name, and binds row clicks
 * according to the static FileIndexActivity.openType. onCreateActivity calls initList, which
 * builds the adapter and loads the full list through XyObservable into allList; when the load
 * finishes, the list goes to the adapter and any "search_key" extra is typed into the field. Each
 * text change runs soList, which filters allList in a task and shows the result with the scan
 * header. The delete paths in the row menus, the damage dialog and the multi-select popup remove
 * entries from both the adapter and allList, so clearing the search does not bring them back.
 */
package www.imxiaoyu.com.musiceditor.module.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.cardview.widget.CardView;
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
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.impl.OnIntListListener;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PinyinUtils;
import www.imxiaoyu.com.musiceditor.core.cache.FileStatusCache;
import www.imxiaoyu.com.musiceditor.core.db.MusicListDB;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.index.entity.FileStatusEntity;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.EditorManyMusicPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicMenuPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

public class FileAllMusicActivity extends BaseAppActivity {

    /**
     * Set in initView; initList relies on it already being found.
     */
    private RecyclerView recyclerView;
    EditText etKey;
    /**
     * True only while a non-empty search result is on screen; soList sets it and showHeaderView
     * reads it when binding the header.
     */
    boolean isShowHead = false;

    /**
     * Holds either allList or the last search result, plus one header row built from
     * header_file_all_music.
     */
    XRecyclerAdapter<MusicEntity> adapter;

    /**
     * Created at the end of onCreateActivity and used by the play click of openType 0 rows.
     */
    MusicPlayPopupWindow musicPlayPopupWindow;

    /**
     * Builds the adapter, whose binding branches on openType at bind time, then starts the load of
     * allList. The pending search key is applied only after the load finishes, because soList
     * filters allList and would find nothing before it exists.
     */
    private void initList() {
        adapter = new XRecyclerAdapter(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_file_all_music;
            }

            @Override
            public void showHeaderView(XBaseRecViewHolder holder, int position, Object object) {
                // The header card holds the scan button and shows only for search results, so the
                // unfiltered list has no scan entry.
                CardView cardView = holder.findView(R.id.item_file_all_music_cardView);
                if (isShowHead) {
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                }

                // Passes the key currently in the field to the scan screen and closes this one.
                holder.findView(R.id.header_file_all_music_scan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Editable editable = etKey.getText();
                        String key = editable.toString();
                        FileAllScanActivity.startActivity(getActivity(), key);
                        FileAllMusicActivity.this.finish();
                    }
                });
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, Object object, int position) {
                MusicEntity musicEntity = (MusicEntity) object;

                // Casts the untyped adapter item and hands it to the typed overload below.
                showItemView(holder, musicEntity, position);
            }

            public void showItemView(XBaseRecViewHolder holder, MusicEntity musicEntity, int position) {
                String path = musicEntity.getPath();
                // Takes everything after the last dot as the format, e.g. "/a/song.mp3" gives
                // "mp3"; with no dot, lastIndexOf gives -1, so the whole path is shown.
                String suffix = path.substring(musicEntity.getPath().lastIndexOf(".") + 1);

                TextView tvPinyin = holder.findView(R.id.item_file_all_music_tv_pinyin);
                TextView tvName = holder.findView(R.id.item_file_all_music_tv_name);
                TextView tvInfo = holder.findView(R.id.item_file_all_music_tv_info);
                RelativeLayout rlMenu = holder.findView(R.id.item_file_all_music_menu);
                LinearLayout llItem = holder.findView(R.id.item_file_all_music_ll);
                RelativeLayout rlMore = holder.findView(R.id.item_file_all_music_more);

                // Each openType value (0, 2, 3, 5) gets its own visibility of the more and menu
                // areas and its own click handlers; any other value leaves the row's listeners as
                // they were.
                int type = FileIndexActivity.openType;

                // openType 0 shows the more button, plays on click and opens multi-select delete
                // on long press.
                if (type == 0) {
                    rlMore.setVisibility(View.VISIBLE);
                    rlMenu.setVisibility(View.GONE);
                    rlMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row counts as usable only if it has a positive duration, a
                            // positive size and the file is still on disk; otherwise the delete
                            // prompt below appears instead of the menu.
                            if (musicEntity.getTime() > 0 && musicEntity.getSize() > 0
                                    && MyFileUtils.isFile(musicEntity.getPath())) {
                                showMoreMenu(musicEntity, position);
                                return;
                            }
                            // damaged or missing file: offer to delete it
                            ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
                            toastPopupWindow.setContent(StringUtils.get(R.string.toast_file_damage));
                            toastPopupWindow.setOnClickRightListener(getString(R.string.delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String path = musicEntity.getPath();
                                    // No listener is passed to deleteMusic; the row leaves the
                                    // list right away, without waiting for the deletion.
                                    MusicUtil.deleteMusic(getActivity(), path, null);
                                    adapter.removeElement(position);
                                    if (allList != null) {
                                        // Also removed from the full list so the entry does not
                                        // come back when the search is cleared.
                                        allList.remove(musicEntity);
                                    }
                                }
                            });
                            toastPopupWindow.show();
                        }
                    });

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            musicPlayPopupWindow.musicPlay(musicEntity.getPath());
                        }
                    });
                    llItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final EditorManyMusicPopupWindow editorManyMusicPopupWindow = new EditorManyMusicPopupWindow(getActivity());
                            // Opens on the whole current data source with the pressed row
                            // preselected; the listener gets back the indexes the user chose.
                            editorManyMusicPopupWindow.show(getDataSource(), position);
                            editorManyMusicPopupWindow.setOnDeleteListener(new OnIntListListener() {
                                @Override
                                public void onCallback(List<Integer> list) {
                                    // Logs the chosen indexes as JSON before deleting.
                                    ALog.e("\u5217\u8868\u5220\u9664\uff1a" + new Gson().toJson(list));
                                    TextLoadingPopupWindow loadingPopupWindow = new TextLoadingPopupWindow(getActivity());
                                    loadingPopupWindow.setText(getString(R.string.loading_delete));
                                    loadingPopupWindow.show();
                                    String[] paths = new String[list.size()];
                                    // delete from the end so the remaining indexes stay valid
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        // Skips indexes beyond the current data size instead of
                                        // failing on them.
                                        if (list.get(i) >= getDataSource().size()) {
                                            continue;
                                        }
                                        MusicEntity deleted = (MusicEntity) getDataSource().get(list.get(i));
                                        String path = deleted.getPath();
                                        MyFileUtils.deleteFile(path);
                                        MusicUtil.updateMediaLibraryDelete(getActivity(), path);
                                        // Stored at the same index as in the chosen list.
                                        paths[i] = path;
                                        // intValue(): an Integer argument would pick
                                        // removeElement(Object) and remove nothing.
                                        removeElement(list.get(i).intValue());
                                        if (allList != null) {
                                            allList.remove(deleted);
                                        }
                                    }
                                    loadingPopupWindow.dismiss();
                                    editorManyMusicPopupWindow.dismiss();
                                }
                            });
                            // The long press is consumed, so releasing it does not also play
                            // the row.
                            return true;
                        }
                    });
                }
                type = FileIndexActivity.openType;
                // openType 2 hands a single path to FileEvent.singleCallback on click.
                if (type == 2) {
                    rlMore.setVisibility(View.GONE);
                    rlMenu.setVisibility(View.VISIBLE);

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileEvent.singleCallback(musicEntity.getPath());
                        }
                    });
                    llItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int code = R.string.copy_success;
                            String msg = StringUtils.get(code);
                            ToastUtils.showToast(getActivity(), msg);
                            // Returning false leaves the long press unconsumed, so on release the
                            // click handler runs as well.
                            return false;
                        }
                    });
                }
                type = FileIndexActivity.openType;
                // openType 3 wraps the one path in a list and passes it to FileEvent.manyCallback.
                if (type == 3) {
                    rlMore.setVisibility(View.GONE);
                    rlMenu.setVisibility(View.VISIBLE);

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> list = new ArrayList<>();
                            list.add(musicEntity.getPath());
                            FileEvent.manyCallback(list);
                        }
                    });
                    llItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int code = R.string.copy_success;
                            String msg = StringUtils.get(code);
                            ToastUtils.showToast(getActivity(), msg);
                            return false;
                        }
                    });
                }
                type = FileIndexActivity.openType;
                // openType 5 hides both action areas, and a click only shows the not-supported
                // toast.
                if (type == 5) {
                    rlMore.setVisibility(View.GONE);
                    rlMenu.setVisibility(View.GONE);

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String msg = StringUtils.get(R.string.toast_not_support);
                            ToastUtils.showToast(getActivity(), msg);
                        }
                    });
                    llItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int code = R.string.copy_success;
                            String msg = StringUtils.get(code);
                            ToastUtils.showToast(getActivity(), msg);
                            return false;
                        }
                    });
                }

                // show the initial letter only where it changes from the previous item
                tvPinyin.setText("" + musicEntity.getPinyin());
                // The first row always shows its letter; later rows compare with the row above,
                // e.g. letters A, A, B show at positions 0 and 2 and hide at 1. The rows must
                // already be grouped by letter for each letter to appear once.
                if (position == 0) {
                    tvPinyin.setVisibility(View.VISIBLE);
                } else {
                    char lastPinyin = ((MusicEntity) getDataSource().get(position - 1)).getPinyin();
                    if (lastPinyin != musicEntity.getPinyin()) {
                        tvPinyin.setVisibility(View.VISIBLE);
                    } else {
                        tvPinyin.setVisibility(View.GONE);
                    }
                }

                tvName.setText("" + musicEntity.getName());
                // One info line joins duration, format and formatted size, separated by runs of
                // spaces.
                tvInfo.setText(getActivity().getString(R.string.file_duration) + ":"
                        + MusicUtil.getTimeNameByLong(1, musicEntity.getTime()) + "      "
                        + getActivity().getString(R.string.file_format) + ":" + suffix + "      "
                        + getString(R.string.file_size) + ":"
                        + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));
            }
        };
        // Adds the header with no data object, so showHeaderView gets null as its object.
        adapter.addHeaderView(R.layout.header_file_all_music, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        XyObservable.addTask(new XyCallBack() {
            @Override
            public void finish() {
                // Runs after run() has filled allList; a search typed during the load replaces
                // this data if its own task finishes later.
                adapter.setData(allList);

                View view = getView();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String extra = getIntent().getStringExtra("search_key");
                        if (!TextUtils.isEmpty(extra)) {
                            etKey.setText(extra);
                            etKey.setSelection(extra.length());
                            soList();
                        }
                    }
                };
                // Applies the "search_key" extra 300 ms after the list is set, on the task's view;
                // setting the text also fires the TextWatcher, so the search starts from there as
                // well.
                view.postDelayed(runnable, 300);
            }

            @Override
            public void run() {
                Context context = getContext();
                // Loads every stored music entry from MusicListDB into the shared full list.
                allList = MusicListDB.getMusicListForAll(context);
            }
        });
    }

    /**
     * Called from the more button only after that button has checked the file. If the file has
     * since gone, the media library is told it was deleted, but the row stays in the list.
     */
    final void showMoreMenu(MusicEntity musicEntity, int position) {

        boolean is = MyFileUtils.isFile(musicEntity.getPath());
        if (!is) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.file_not_exist_and_delete));
            MusicUtil.updateMediaLibraryDelete(getActivity(), musicEntity.getPath());
            return;
        }

        // Hides the keyboard so it does not cover the popup menu.
        KeyBoardUtils.HideKeyboard(etKey);
        MusicMenuPopupWindow musicMenuPopupWindow = new MusicMenuPopupWindow(getActivity());
        musicMenuPopupWindow.showMusic(musicEntity);
        musicMenuPopupWindow.setOnRenameListener(new OnStringListener() {
            @Override
            public void callback(String str) {
                // Position -1 is taken as "no row", so both menu callbacks skip the adapter update
                // in that case.
                if (position != -1) {
                    // Replaces the row with an entity built from the string the menu returns and
                    // redraws only that position.
                    adapter.updateElement(MusicUtil.initMusicEntity(str), position);
                    adapter.notifyItemChanged(position);
                }
            }
        });
        musicMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != -1) {
                    adapter.removeElement(position);
                }
                if (allList != null) {
                    allList.remove(musicEntity);
                }
            }
        });

    }

    /**
     * Full list from the database; the filter reads it and every delete path removes from it.
     */
    private List<MusicEntity> allList;
    /**
     * Last filtered result, kept only while its key still matches the field.
     */
    private List<MusicEntity> soList;

    /**
     * Stores the key in FileStatusCache (type 1) on every call, then shows either the full list or
     * a filtered copy. An empty key restores allList at once and hides the header; any other key
     * is matched in a task.
     */
    private void soList() {
        try {
            String str = etKey.getText().toString();
            FileStatusEntity fileStatusEntity = new FileStatusEntity();
            fileStatusEntity.setType(1);
            fileStatusEntity.setAllMusicKey(str);
            FileStatusCache.setStatus(getActivity(), fileStatusEntity);

            if (TextUtils.isEmpty(str)) {
                isShowHead = false;
                adapter.setData(allList);
                return;
            }

            final List<MusicEntity> resultList = new ArrayList<>();
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void finish() {
                    // Drops the result if the field has changed since this search started, so a
                    // slow earlier search cannot overwrite a newer one.
                    if (str.equals(etKey.getText().toString())) {
                        soList = resultList;
                        isShowHead = true;
                        adapter.setData(soList);
                    }
                }

                @Override
                public void run() {
                    if (allList != null) {
                        for (int i = 0; i < allList.size(); i++) {
                            String name;
                            if (allList.get(i) == null) {
                                name = new File(allList.get(i).getPath()).getName();
                            } else {
                                name = allList.get(i).getName();
                            }
                            // Plain case-sensitive substring match on the name: key "ab" matches
                            // "Cabin" but not "AB".
                            if (allList.get(i) != null && name != null && name.indexOf(str) != -1) {
                                resultList.add(allList.get(i));
                            }
                            // Re-sorts the partial result each time through the loop; the finished
                            // list ends up sorted by pinyin.
                            musicSoSort(resultList);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while starting the search shows the sort-failure toast instead
            // of ending the activity.
            int code = R.string.file_sort_fail;
            String str = StringUtils.get(code);
            ToastUtils.showToast(getActivity(), str);
        }
    }

    /**
     * Opens the list with a key that initList types into the search field once loading has
     * finished.
     */
    public static void startActivity(Activity activity, String key) {
        Intent intent = new Intent(activity, FileAllMusicActivity.class);
        intent.putExtra("search_key", key);
        activity.startActivity(intent);
    }

    /**
     * Opens the list and, if isOpen is true, shows the keyboard on the search field from
     * onCreateActivity.
     */
    public static void startActivity(Activity activity, boolean isOpen) {
        Intent intent = new Intent(activity, FileAllMusicActivity.class);
        intent.putExtra("open_keyboard", isOpen);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_all_music;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.activity_file_all_music_rv);
        etKey = findView(R.id.activity_file_all_music_et_key);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on each change, so every typed character starts its own task; the
                // stale check in soList keeps only the latest one.
                soList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etKey.addTextChangedListener(textWatcher);
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only hides the keyboard, since filtering already followed each
                // keystroke.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtils.HideKeyboard(etKey);
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        };
        etKey.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Sorts the given list in place by PinyinUtils.getPinyin of each name and returns the same
     * list.
     */
    public List<MusicEntity> musicSoSort(List<MusicEntity> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MusicEntity s1 = (MusicEntity) o1;
                MusicEntity s2 = (MusicEntity) o2;
                String name1;
                if (s1 == null) {
                    name1 = new File(s1.getPath()).getName();
                } else {
                    name1 = s1.getName();
                }
                String name2;
                if (s2 == null) {
                    name2 = new File(s2.getPath()).getName();
                } else {
                    name2 = s2.getName();
                }
                // Compares pinyin strings in natural String order, so it is case-sensitive.
                return PinyinUtils.getPinyin(name1).compareTo(PinyinUtils.getPinyin(name2));
            }
        });
        return list;
    }

    @Override
    protected void onCreateActivity() {
        initTitle(StringUtils.get(R.string.title_file_all_music));
        setTitleBack();

        // The list and its load are started before openType is rewritten below.
        initList();

        int type = FileIndexActivity.openType;

        // openType 1 becomes 0 and 4 becomes 3, each followed by FileEvent.switchType, so the row
        // binding only meets the values it handles.
        if (type == 1) {
            FileIndexActivity.openType = 0;
            FileEvent.switchType();
        }
        type = FileIndexActivity.openType;
        if (type == 4) {
            FileIndexActivity.openType = 3;
            FileEvent.switchType();
        }
        boolean isOpen = getIntent().getBooleanExtra("open_keyboard", false);
        if (isOpen) {
            KeyBoardUtils.ShowKeyboard(etKey);
        }

        // Built last; rows read it only when a user clicks them.
        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
    }

    @Override
    public void onMainEvent(int type, Object object) {
        switch (type) {
            // Closes this screen when an EVENT_FILE_FINISH event is posted; other event types are
            // ignored.
            case BaseEvent.EVENT_FILE_FINISH:
                getActivity().finish();
                break;
        }
    }
}
