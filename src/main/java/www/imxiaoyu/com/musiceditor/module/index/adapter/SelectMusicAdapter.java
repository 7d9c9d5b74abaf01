/*
 * Lists found audio files, grouped by a pinyin key taken from each file name. An entry with a
 * parsed MusicEntity shows duration, format and size. An entry without one shows a not-supported
 * notice, its format, and its size read from disk. The notice's link opens a page through
 * AppRoute. Clicks on the background, play and more views go to the adapter itself, passed as
 * this.
 */
package www.imxiaoyu.com.musiceditor.module.index.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.PinyinUtils;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicSoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;

public class SelectMusicAdapter extends XRecyclerAdapter<MusicSoEntity> {

    private String nativeId = UUID.randomUUID().toString();

    private MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());

    @Override
    public int getItemLayoutId() {
        return R.layout.item_so_music;
    }

    public SelectMusicAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicSoEntity k, int position) {

        TextView pinyinTv = holder.findView(R.id.tv_pinyin);
        TextView titleTv = holder.findView(R.id.tv_title);
        TextView contentTv = holder.findView(R.id.tv_content);
        RelativeLayout moreLayout = holder.findView(R.id.rly_more, this);
        holder.findView(R.id.lly_bg, this);
        holder.findView(R.id.rly_play, this);
        holder.findView(R.id.tv_not_format, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRoute.startDirectionActivity(getActivity() ,
                        getActivity().getString(R.string.toast_034) , ApiConfig.CJWT.getUrl());
            }
        });
        RelativeLayout notFormatLayout = holder.findView(R.id.rly_not_format);

        // Uses the parsed entity's path when there is one, and otherwise the entry's own path.
        String path = k.getMusicEntity() != null ? k.getMusicEntity().getPath() : k.getPath() ;
        String format = MyFileUtils.getPrefix( path );
        // The more view is hidden on every row.
        moreLayout.setVisibility(View.GONE);

        // With no parsed entity, the size comes from File.length, which is 0 if the file does not
        // exist.
        if(k.getMusicEntity() == null){
            notFormatLayout.setVisibility(View.VISIBLE);
            contentTv.setText( getActivity().getString(R.string.btn_078) +
                    ":" + format + "      "
                    + getString(R.string.btn_079) + ":"
                    + MyFileUtils.getFileSizeName(getActivity() , new File(path).length() ));
        } else {
            notFormatLayout.setVisibility(View.GONE);
            MusicEntity musicEntity = k.getMusicEntity();
            contentTv.setText(getActivity().getString(R.string.btn_077) + ":"
                    + MusicUtil.getTimeNameByLong(1,musicEntity.getTime()) + "      "
                    + getActivity().getString(R.string.btn_078) + ":" + format + "      "
                    + getString(R.string.btn_079) + ":"
                    + MyFileUtils.getFileSizeName(getActivity() , musicEntity.getSize() ));
        }


        // The key comes from the file name only, not the directory.
        String folderName = PinyinUtils.getFirstPinyin( new File(path).getName() );
        pinyinTv.setText( ""+folderName );

        if(position == 0){
            pinyinTv.setVisibility(View.VISIBLE);
        } else {
            // The previous row's path is resolved the same way as this row's, so both keys come
            // from the same kind of path.
            MusicSoEntity kTitle = getDataSource().get(position - 1);
            String pathTitle = kTitle.getPath();
            if(kTitle.getMusicEntity() != null){
                pathTitle = kTitle.getMusicEntity().getPath();
            }
            String folderNameLast = PinyinUtils.getFirstPinyin(
                    new File( pathTitle ).getName() );
            // A header shows only where the key changes from the previous row. To get one header
            // per group, the data must be sorted by this key.
            if(folderNameLast.equals(folderName) ){
                pinyinTv.setVisibility(View.GONE);
            } else {
                pinyinTv.setVisibility(View.VISIBLE);
            }
        }

        titleTv.setText( ""+new File(path).getName() );
    }
}
