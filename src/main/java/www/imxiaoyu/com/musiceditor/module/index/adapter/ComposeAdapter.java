/*
 * Shows the tracks to be composed, in order, and lets the user play or pause a row through the
 * shared MusicPlayHelper. Rows can be reordered by dragging a handle, deleted, or cleared with a
 * long press. nowPosition marks the row the player was started from. showItemView checks it
 * against the player's current path to choose which row shows the stop button, and onItemMove
 * keeps it on the same track when rows move. While the playing row is bound, it installs a
 * completion listener that starts the next row, so tracks play one after another. Each drag step
 * writes the reordered list to ComposeCache.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.Collections;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;
import www.imxiaoyu.com.musiceditor.core.cache.ComposeCache;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;
import www.imxiaoyu.com.musiceditor.module.tool.compose.ComposeView;

public class ComposeAdapter extends XRecyclerAdapter<MusicEntity> implements ComposeView.ItemTouchHelperAdapter {

    /**
     * Both default to no-op lambdas, so they can be called without null checks before their
     * setters run.
     */
    private OnPlayPositionListener onPlayPositionListener = (i) -> {};
    private View.OnClickListener removeListener = (v) -> {};

    /**
     * Row index the player was last started from. A path match alone is not enough to find the
     * playing row, because the same file can appear in two rows.
     */
    private int nowPosition = 0;

    private OnStringListener onClearListListener;

    @Override
    public int getItemLayoutId() {
        return R.layout.listiteam_home_compose_music;
    }

    public ComposeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicEntity k, int position) {

        TextView nameTv = holder.findView(R.id.name_tv);
        TextView timeTv = holder.findView(R.id.time_tv);
        Button stopBtn = holder.findView(R.id.stop_btn);
        Button playBtn = holder.findView(R.id.play_btn);
        LinearLayout bgLayout = holder.findView(R.id.bg_rly);
        ImageView deleteIv = holder.findView(R.id.delete_iv);
        ImageView touchIv = holder.findView(R.id.touch_iv);

        // Dragging starts only from this handle, because long-press drag is disabled in the
        // callback. Returning false lets the touch carry on to other handlers.
        touchIv.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()){
                    /*其他拖动操作,,一旦触发touch事件 即可启动拖动*/
                touchHelper.startDrag(holder);
            }
            return false;
        });

        final MusicEntity music = getDataSource().get(position);
        nameTv.setText( music.getName() );
        // The summary line is duration, file extension and size, separated by six spaces.
        String time = MusicTimeUtils.intToFfmpeg(music.getTime());
        String format = MyFileUtils.getPrefix(music.getPath());
        String size = MyFileUtils.getFileSizeName(getActivity(), music.getSize());
        timeTv.setText( StrUtils.format("{}      {}      {}" , time , format , size));


        // All three checks are needed: the path picks the file, isPlay hides the stop button while
        // paused, and nowPosition picks one row when the same file appears twice.
        if(music.getPath().equals(MusicPlayHelper.getMusicPath()) && MusicPlayHelper.isPlay() && nowPosition == position){
            playBtn.setVisibility(View.GONE);
            stopBtn.setVisibility(View.VISIBLE);
            // Both player callbacks are replaced each time the playing row binds, so they always
            // report to this adapter.
            MusicPlayHelper.setPlayPositionListener((v) -> {
                onPlayPositionListener.position(v);
            });
            MusicPlayHelper.setOnCompletionListener((mp) -> {
                // Advances only while a next row exists. With 3 rows and nowPosition 1, row 2 is
                // loaded and started and nowPosition becomes 2. When row 2 finishes, nothing more
                // plays.
                if(nowPosition < getItemCount() - 1){
                    MusicPlayHelper.initMusic(getDataSource().get( nowPosition + 1 ).getPath());
                    MusicPlayHelper.start();
                    nowPosition = nowPosition + 1;
                    // A full rebind moves the stop button to the new row and installs the
                    // listeners again from that row.
                    notifyDataSetChanged();
                }
            });
        } else {
            playBtn.setVisibility(View.VISIBLE);
            stopBtn.setVisibility(View.GONE);
        }
        View.OnClickListener listener = (v) -> {
            // Tapping the current row toggles pause and play. Tapping any other row loads its
            // file, starts it from the beginning and makes it current.
            if(music.getPath().equals(MusicPlayHelper.getMusicPath()) && nowPosition == position){
                nowPosition = position;
                if(MusicPlayHelper.isPlay()){
                    MusicPlayHelper.pause();
                } else {
                    MusicPlayHelper.start();
                }
            } else {
                MusicPlayHelper.initMusic( music.getPath() );
                MusicPlayHelper.start();
                nowPosition = position;
            }
            notifyDataSetChanged();
        };
        bgLayout.setOnClickListener( listener );
        playBtn.setOnClickListener( listener );
        stopBtn.setOnClickListener( listener );
        // Stops playback whichever row is deleted. The position check skips the removal when the
        // row's bound index is no longer inside the list.
        deleteIv.setOnClickListener((v) -> {
            MusicPlayHelper.stop();
            if( position < getItemCount() ) removeElement(k);
            removeListener.onClick(v);
        });

        // The clearing is done by onClearListListener, not here. Returning true consumes the long
        // press, so the row's click does not also fire on release.
        bgLayout.setOnLongClickListener((v) -> {
            // The list is cleared only when the right-hand button of this confirmation popup is
            // pressed.
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("是否清空合成列表？");
            toastPopup.setOnClickRightListener("清空", (view) -> {
                if(onClearListListener != null) onClearListListener.callback(null);
            });
            toastPopup.show();
            return true;
        });
    }

    public int getNowPosition() {
        return nowPosition;
    }

    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
    }

    public void setOnPlayPositionListener(OnPlayPositionListener onPlayPositionListener) {
        this.onPlayPositionListener = onPlayPositionListener;
    }

    public void setRemoveListener(View.OnClickListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void onItemMove(int fromPosition, int targetPosition) {
        // The move is done as adjacent swaps, so the rows in between shift by one. Moving 1 to 3
        // on [A,B,C,D] gives [A,C,D,B].
        if (fromPosition < targetPosition) {
            for (int i = fromPosition; i < targetPosition; i++) {
                Collections.swap(getDataSource(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > targetPosition; i--) {
                Collections.swap(getDataSource(), i, i - 1);
            }
        }
        // Keeps nowPosition on the same track. In the move from 1 to 3 with nowPosition 2 (C), C
        // shifts up and nowPosition becomes 1. If nowPosition was 1 (B), it becomes 3.
        if (nowPosition == fromPosition) {
            nowPosition = targetPosition;
        } else if (fromPosition < targetPosition && nowPosition > fromPosition && nowPosition <= targetPosition) {
            nowPosition--;
        } else if (fromPosition > targetPosition && nowPosition >= targetPosition && nowPosition < fromPosition) {
            nowPosition++;
        }
        notifyItemMoved(fromPosition, targetPosition);
    }

    /**
     * Left empty because swiping never starts from touch (see isItemViewSwipeEnabled).
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * callback is declared before touchHelper, and field initializers run in order, so it is
     * already set when the helper is built.
     */
    private ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this);
    public  ItemTouchHelper touchHelper = new ItemTouchHelper(callback);

    /**
     * Not a static class, so onMove can reach the outer adapter's getActivity and getDataSource.
     */
    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ComposeAdapter mAdapter ;

        public SimpleItemTouchHelperCallback(ComposeAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        /* 是否可以长按拖动*/
        @Override
        public boolean isLongPressDragEnabled() {
            return false ;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            /* 上下拖动*/
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            /* 左右 滑动*/
            final int swipeFlags = ItemTouchHelper.START
                    | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        /* 当移动的时候回调*/
        @Override
        public boolean onMove(RecyclerView recyclerView,
                                 RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // onMove fires for every row the dragged item crosses, so the cache is written after
            // every single step.
            mAdapter.onItemMove(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            //更新已拖拽好的数据到缓存中
            ComposeCache.setCompose(getActivity(), getDataSource());
            return true;
        }
        /* 当滑动的时候回调*/
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

    }

    public void setOnClearListListener(OnStringListener onClearListListener) {
        this.onClearListListener = onClearListListener;
    }
}
