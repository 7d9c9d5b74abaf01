/*
 * Settings screen for ordering the "frequently used" tool list. initMenuData reads the saved
 * favourites from LikeMenuCache, marks them in mapLike and appends every other tool after them, so
 * favourites hold adapter positions 0 to n-1 and a row's position equals its index in the saved
 * list. Each row's star, up and down buttons edit the saved list and call initMenuData to rebuild.
 * The caller's callback is kept in a static field and fired when the screen finishes.
 */
package www.imxiaoyu.com.musiceditor.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.impl.OnCallbackListener;
import www.imxiaoyu.com.musiceditor.core.cache.settings.LikeMenuCache;
import www.imxiaoyu.com.musiceditor.module.index.view.IndexTool1View;

/**
 * 常用功能列表设置
 */

public class EditorLikeMenuActivity extends BaseAppActivity {

    /**
     * Static because it cannot travel in the Intent; only one caller can be waiting at a time, and
     * a second start replaces the first.
     */
    private static OnCallbackListener onCallbackListener;

    public static void startThisActivity(Activity activity, OnCallbackListener onCallback){
        onCallbackListener = onCallback;

        Intent intent = new Intent(activity, EditorLikeMenuActivity.class);
        activity.startActivity(intent);
    }

    private RecyclerView rlvMenu;

    @Override
    public void finish() {
        // Fires on every exit, whether or not the list was changed.
        if(XyObjUtils.isNotEmpty(onCallbackListener)){
            onCallbackListener.callback();
        }
        // Cleared so the finished screen's caller is not kept alive by the static field.
        onCallbackListener = null;
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_like_menu;
    }

    @Override
    protected void initView() {
        rlvMenu = findView(R.id.rlv_menu);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreateActivity() {
        initTitle("常用功能列表设置");
        setTitleBack();

        // initList must run first because initMenuData hands its data to the adapter created
        // there.
        initList();
        initMenuData();
    }


    private XRecyclerAdapter<Integer> adapter;
    private void initList(){
        rlvMenu.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<Integer>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_editor_like_menu;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final Integer toolId, final int position) {
                //功能按钮设置
                ImageView ivIcon = holder.findView(R.id.iv_icon);
                TextView tvDesc = holder.findView(R.id.tv_tool_name);
                IndexTool1View.showToolNameAndIcon(toolId, ivIcon, tvDesc);

                ImageView ivLike = holder.findView(R.id.iv_like);
                ImageView ivUp = holder.findView(R.id.iv_up);
                ImageView ivDown = holder.findView(R.id.iv_down);

                // A missing map entry means the tool is not a favourite, so the row only offers
                // adding it.
                if(XyObjUtils.isEmpty(mapLike.get(toolId)) || !mapLike.get(toolId)){
                    ivLike.setSelected(false);

                    ivUp.setVisibility(View.GONE);
                    ivDown.setVisibility(View.GONE);

                    ivLike.setContentDescription("点击加入常用列表");
                    ivLike.setOnClickListener(v -> {
                        List<Integer> menuList = LikeMenuCache.getMenuList();
                        // New favourites go to the end of the saved list, so after reloading they
                        // show up just below the existing ones.
                        menuList.add(toolId);
                        LikeMenuCache.setMenuList(menuList);
                        EditorLikeMenuActivity.this.initMenuData();
                    });
                } else {
                    ivLike.setSelected(true);
                    ivLike.setContentDescription("点击从常用列表中移除");
                    ivLike.setOnClickListener(v -> {
                        List<Integer> menuList = LikeMenuCache.getMenuList();
                        // An int argument removes by index, which works because favourite rows
                        // come first; e.g. with saved list [7, 3], the row at position 1 is tool 3
                        // and remove(1) drops it.
                        menuList.remove(position);
                        LikeMenuCache.setMenuList(menuList);
                        EditorLikeMenuActivity.this.initMenuData();
                    });

                    ivUp.setVisibility(View.VISIBLE);
                    ivDown.setVisibility(View.VISIBLE);
                    ivUp.setOnClickListener(v -> {
                        // The first favourite has nothing above it to swap with.
                        if(position == 0){
                            return;
                        }
                        //上移
                        List<Integer> menuList = LikeMenuCache.getMenuList();
                        Integer temp = menuList.get(position);
                        // Swaps with the entry above; e.g. [5, 8, 2] with position 2 becomes [5,
                        // 2, 8].
                        menuList.set(position, menuList.get(position - 1));
                        menuList.set(position - 1, temp);
                        LikeMenuCache.setMenuList(menuList);
                        EditorLikeMenuActivity.this.initMenuData();
                    });
                    ivDown.setOnClickListener(v -> {
                        List<Integer> menuList = LikeMenuCache.getMenuList();
                        // The bound comes from the saved list, not the adapter's list, so the last
                        // favourite cannot move down into the non-favourite rows.
                        if(position == menuList.size() - 1){
                            return;
                        }
                        //下移
                        Integer temp = menuList.get(position);
                        menuList.set(position, menuList.get(position + 1));
                        menuList.set(position + 1, temp);
                        LikeMenuCache.setMenuList(menuList);
                        EditorLikeMenuActivity.this.initMenuData();
                    });
                }


            }
        };
        rlvMenu.setAdapter(adapter);
    }

    /**
     * Rebuilt on each load; the row binder reads it to decide which buttons a tool gets.
     */
    private Map<Integer, Boolean> mapLike = new HashMap<>();
    private void initMenuData(){
        List<Integer> menuList = LikeMenuCache.getMenuList();
        mapLike = new HashMap<>();
        for(Integer item : menuList){
            mapLike.put(item, true);
        }

        List<Integer> list = LikeMenuCache.getAllToolListToInteger();
        for(Integer toolId : list){
            if(XyObjUtils.isEmpty(mapLike.get(toolId)) || !mapLike.get(toolId)){
                // Non-favourites are appended only to the list given to the adapter; setMenuList
                // is not called here, so they are not saved as favourites.
                menuList.add(toolId);
            }
        }

        adapter.setData(menuList);
    }

}
