/*
 * Lets the user set a silence length in milliseconds with plus and minus buttons, then generates
 * an MP3 of that length. Every button press goes through setValue, which changes the shared
 * blackValue total and redraws the minute, second and millisecond fields from it. save reads the
 * same total to build the file name and the duration passed to MusicSpaceUtils, and adds a
 * TaskCache entry that is removed in the success callback or when back is pressed.
 */
package www.imxiaoyu.com.musiceditor.module.tool.space;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpaceUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

public class SpaceActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Requested silence length in milliseconds; starts at 0 and setValue keeps it from going
     * negative, so save refuses to run until a plus button has raised it.
     */
    private int blackValue = 0;
    private TextView tvStartMinute;
    private TextView tvStartSecond;
    private TextView tvStartMillisecond;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_space;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvStartMinute = findView(R.id.tv_start_minute);
        tvStartSecond = findView(R.id.tv_start_second);
        tvStartMillisecond = findView(R.id.tv_start_millisecond);

        this.findView(R.id.iv_start_minute_plus, this);
        this.findView(R.id.iv_start_minute_reduce, this);
        this.findView(R.id.iv_start_second_plus, this);
        this.findView(R.id.iv_start_second_reduce, this);
        this.findView(R.id.iv_start_millisecond_plus,this);
        this.findView(R.id.iv_start_millisecond_reduce,this);
        this.findView(R.id.tv_save,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps are in milliseconds: 60000 per minute, 1000 per second and 50 for the finest
            // buttons, so with only these buttons the millisecond field moves in multiples of 50.
            case R.id.iv_start_minute_plus: {
                setValue(60 * 1000);
                break;
            }
            case R.id.iv_start_minute_reduce: {
                setValue(- 60 * 1000);
                break;
            }
            case R.id.iv_start_second_plus: {
                setValue(1000);
                break;
            }
            case R.id.iv_start_second_reduce: {
                setValue(- 1000);
                break;
            }
            case R.id.iv_start_millisecond_plus: {
                setValue(50);
                break;
            }
            case R.id.iv_start_millisecond_reduce: {
                setValue(- 50);
                break;
            }
            case R.id.tv_save: {
                save();
                break;
            }
        }
    }

    /**
     * The TaskCache entry is added before the asynchronous naming and generation, and it is
     * removed here only once generation reports a result.
     */
    private void save() {
        if (blackValue == 0) {
            ToastUtils.showToast(getContext(),getString(R.string.toast_111));
            return;
        }
        //开始任务
        UMengUtils.onTask("空白音乐-开始");
        TaskCache.addTask(getActivity(), "空白音乐");
        // The name body splits the length with the same arithmetic as setValue; for 61250 ms the
        // parts are 1 minute, 1 second and 250 ms, each passed through the DateUtil helpers and
        // joined with resource strings.
        new AutoNameHelper(getActivity()).getAutoName(MyPathConfig.getOtherPath(), StrUtils.get(R.string.btn_038) + "_", DateUtil.int2Str2(blackValue / 1000 / 60) + StrUtils.get(R.string.btn_003) + DateUtil.int2Str2(blackValue / 1000 % 60) + getString(R.string.btn_004) + DateUtil.int2Str3(blackValue % 1000), "mp3", name -> {
            ALog.e("生成的名字：" + name);
            // blackValue is read when the name callback runs, not when save was tapped, so the
            // value at that moment is what gets generated.
            MusicSpaceUtils.getSpaceByMp3OfPopup(getActivity(), blackValue, name, path -> {
                new AutoFormatHelper(getActivity()).autoFormat(StrUtils.get(R.string.btn_038), name, name);
                //完成任务
                UMengUtils.onTask("空白音乐-成功");
                TaskCache.removeTask(getActivity());
            });
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle(getString(R.string.toast_013));
        setTitleBack();
        setTitleMore();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 5);
        UMengUtils.onOpenTool("空白声音");
        PointView.showNormalModel(getActivity(), (findView(R.id.rly_point)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the task entry whether or not generation is running, then normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //结束任务
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int key, Object obj) {
        if (key == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }

    /**
     * Adds a signed step, clamps negatives to zero, then refreshes all three fields; 30000 minus
     * 60000 gives -30000, clamped to 0. Minutes are not wrapped, so 3600000 ms gives a minute
     * value of 60.
     */
    public void setValue(int i) {
        blackValue += i;
        if (blackValue < 0) {
            blackValue = 0;
        }

        tvStartMinute.setText(DateUtil.int2Str2(blackValue / 1000 / 60));
        tvStartSecond.setText(DateUtil.int2Str2(blackValue / 1000 % 60));
        tvStartMillisecond.setText(DateUtil.int2Str3(blackValue % 1000));
    }
}
