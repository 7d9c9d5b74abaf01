/*
 * Joins two or more audio clips end to end, overlapping neighbours by blend milliseconds. It works
 * out a start offset for each clip and hands the clips and offsets to MixHelper.mix. The result
 * comes back through the listener. A failed check shows a toast and returns without calling the
 * listener.
 */
package www.imxiaoyu.com.musiceditor.module.tool.compose;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.tool.mix2.utils.MixHelper;

public class SpliceHelper extends BaseHelper {

    public SpliceHelper(Activity activity) {
        super(activity);
    }

    /**
     * 拼接合成，淡入淡出时间单位为毫秒（ms），至少两首歌曲
     */
    public void spliceByFade(List<MusicEntity> entities, final int blend, final String fileName, OnStringListener onStringListener) {

        // At least two clips are required, because a single clip has nothing to overlap.
        if (XyObjectUtils.isEmpty(entities) || entities.size() < 2) {
            ToastUtils.showToast(getActivity(), "合成失败,音乐不能低于两首");
            return;
        }

        for (int i = 0; i < entities.size(); i++) {
            // Every clip path must be an existing file with non-zero length; the toast reports the
            // clip number starting from 1.
            if (!MyFileUtils.isFile(entities.get(i).getPath()) || new File(entities.get(i).getPath()).length() <= 0) {
                ToastUtils.showToast(getActivity(), StringUtils.format("合成失败,第{}个片段文件不存在或已失效", (i + 1)));
                return;
            }

            // When blend is positive, half of each clip's time (integer division) must be at least
            // blend, so both a fade in and a fade out fit inside it.
            if (blend > 0 && (entities.get(i).getTime() / 2) < blend) {
                ToastUtils.showToast(getActivity(), StringUtils.format("合成失败,第{}个片段的长度不能低于淡入淡出时间的2倍", (i + 1)));
                return;
            }
        }

        // One start offset per clip, in the same order as entities.
        final List<Long> times = new ArrayList<>();


        times.add(0L);
        int totalTime = entities.get(0).getTime();   //总时间

        // Each next clip starts blend ms before the running end. For clips of 10000, 8000 and 6000
        // with blend 1000, the offsets are 0, 9000 and 16000, and the total grows 10000, 17000,
        // 22000. A blend of 0 puts the clips back to back.
        for (int i = 1; i < entities.size(); i++) {
            //叠加后的总时间
            times.add((long) (totalTime - blend));
            totalTime += entities.get(i).getTime() - blend;
        }


        ALog.e("合成时间：{}", new Gson().toJson(times));


        MixHelper mixHelper = new MixHelper(getActivity());
        // MixHelper reports the mixed output through onStringListener.
        mixHelper.mix(entities, times, "合成", true, blend, null, fileName, onStringListener);
    }



}
