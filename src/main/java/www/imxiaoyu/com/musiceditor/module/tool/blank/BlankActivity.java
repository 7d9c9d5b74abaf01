/*
 * Lets the user build a silence length with plus and minus buttons in minute, second and 50 ms
 * steps, then saves an mp3 of that length. blackValue holds the length in milliseconds; setValue
 * changes it and refreshes the three display fields. save registers a task in TaskCache, gets an
 * output path named after the length from AutoNameHelper, and runs ComposeMusicHelper.getBlankMp3
 * behind a progress popup. The cancel, error and finish callbacks each close the popup and remove
 * the task again. Pressing the back key also removes the task, and a go-to-index event finishes
 * the page.
 */
package www.imxiaoyu.com.musiceditor.module.tool.blank;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.ComposeMusicHelper;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

/**
 * 生成空白音乐页面
 */
public class BlankActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Show the length split into minutes, seconds and milliseconds; only setValue writes them.
     */
    private TextView tvStartMinute, tvStartSecond, tvStartMillisecond; //开始时间，分、秒、毫秒
    private ImageView startMinuteAddIv, startMinuteReduceIv, startSecondAddIv, startSecondReduceIv,
            startMilliseconAddIv, startMilliseconReduceIv;  //生成时间加减图标

    /**
     * Silence length in milliseconds; it starts at 0, and setValue clamps it at 0, so it never
     * goes negative.
     */
    private int blackValue = 0;  //空白数值

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvStartMinute = findView(R.id.tv_start_minute);
        tvStartSecond = findView(R.id.tv_start_second);
        tvStartMillisecond = findView(R.id.tv_start_millisecond);
        startMinuteAddIv = findView(R.id.iv_start_minute_plus, this);
        startMinuteReduceIv = findView(R.id.iv_start_minute_reduce, this);
        startSecondAddIv = findView(R.id.iv_start_second_plus, this);
        startSecondReduceIv = findView(R.id.iv_start_second_reduce, this);
        startMilliseconAddIv = findView(R.id.iv_start_millisecond_plus, this);
        startMilliseconReduceIv = findView(R.id.iv_start_millisecond_reduce, this);

        // The save button needs no field; only its click is routed to onClick.
        findView(R.id.tv_save, this);
    }

    //按钮点击事件
    @Override
    public void onClick(View view) {
        // Each button passes a signed millisecond step to setValue: 60000 for a minute, 1000 for a
        // second and 50 for the millisecond buttons.
        switch (view.getId()) {
            case R.id.iv_start_minute_plus: { //起始（分钟+）
                setValue(60 * 1000);
                break;
            }

            case R.id.iv_start_minute_reduce: { //起始时间（分-）
                setValue(-60 * 1000);
                break;
            }
            case R.id.iv_start_second_plus: { //起始时间(秒+）
                setValue(1000);
                break;
            }
            case R.id.iv_start_second_reduce: { //起始时间（秒-）
                setValue(-1000);
                break;
            }
            case R.id.iv_start_millisecond_plus: {   //起始时间（毫秒+）
                setValue(50);
                break;
            }
            case R.id.iv_start_millisecond_reduce: { //起始时间（毫秒-）
                setValue(-50);
                break;
            }

            case R.id.tv_save: {   //保存
                save();
                break;
            }
        }
    }

    /**
     * 保存
     */
    private void save() {
        // A zero length is rejected before any task is registered, so there is nothing to remove
        // on this path.
        if (blackValue == 0) {  //没有时间
            ToastUtils.showToast(getContext(), getString(R.string.toast_111));
            return;
        }

        //友盟
        UMengUtils.onTask("空白音乐-开始");
        //加入进度条
        TaskCache.addTask(getActivity(), "空白音乐");

        // The file name is built from the same split as the display; for blackValue 75250 the
        // minutes are 75250/1000/60 = 1, the seconds 75 % 60 = 15 and the milliseconds 250.
        // AutoNameHelper takes that name, the prefix and the mp3 extension and returns the output
        // path in the callback.
        new AutoNameHelper(getActivity()).getAutoName(MyPathConfig.getOtherPath(),
                StringUtils.get(R.string.btn_038) + "_", DateUtil.int2Str2((blackValue / 1000) / 60) + StringUtils.get(R.string.btn_003)
                        + DateUtil.int2Str2((blackValue / 1000) % 60) + getString(R.string.btn_004) + DateUtil.int2Str3(blackValue % 1000),
                "mp3", new OnStringListener() {
                    @Override
                    public void callback(String outPath) {
                        ALog.e("生成的名字：" + outPath);

                        //加载进度条弹框
                        Percent2PopupWindow percentPopupWindow = new Percent2PopupWindow(getActivity());
                        percentPopupWindow.show();

                        // Writes blank audio of blackValue milliseconds to outPath; blackValue is
                        // read when this line runs.
                        new ComposeMusicHelper(getActivity()).getBlankMp3(blackValue, outPath, new OnFFmpegRunListener() {
                            @Override
                            public void beforeStart() {
                            }

                            @Override
                            public void beforeStop() {
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling shows no toast; it only closes the popup and removes
                                // the task.
                                ALog.e("任务取消");
                                percentPopupWindow.dismiss();
                                TaskCache.removeTask(getActivity());
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // On error the user gets a toast, the popup closes, a failure
                                // event is logged and the task is removed.
                                ToastUtils.showToast(getActivity(), getString(R.string.toast_108));
                                percentPopupWindow.dismiss();
                                //友盟
                                UMengUtils.onTask("空白音乐-失败");
                                TaskCache.removeTask(getActivity());
                            }

                            @Override
                            public void progress(int time, int maxTime) {
                                // Both the current time and the maximum time go to the popup,
                                // which shows the progress from the pair.
                                percentPopupWindow.setPercent(time, maxTime);
                            }

                            @Override
                            public void onFinish() {
                                percentPopupWindow.dismiss();
                                // AutoFormatHelper receives outPath as both its second and third
                                // argument once generation is done.
                                new AutoFormatHelper(getActivity()).autoFormat(StringUtils.get(R.string.btn_038), outPath, outPath);
                                //友盟
                                UMengUtils.onTask("空白音乐-成功");
                                TaskCache.removeTask(getActivity());
                            }
                        });

                    }

                });

    }


    @Override
    protected void onCreateActivity() {

        // Sets up the title bar: a back button and a right-side button that opens a page at a URL
        // from ApiConfig.
        initTitle(getString(R.string.toast_013));
        setTitleBack();
        setTitleRight(getString(R.string.btn_091), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
            }
        });


        //banner广告
        RelativeLayout rlyXmAD = findView(R.id.rly_xm_ad);
        AdUtils.showBannerAd(getActivity(), rlyXmAD, 5);
        //友盟
        UMengUtils.onOpenTool("空白声音");

        PointView.showNormalModel(getActivity(), findView(R.id.rly_point));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key removes the task that save registered, even while a run is still going; the
        // key event still goes to super, so the default back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int what, Object obj) {
        // Only EVENT_GO_INDEX is handled; any other event is ignored.
        switch (what) {
            // Event EVENT_GO_INDEX closes this page.
            case BaseEvent.EVENT_GO_INDEX: {
                finish();
                break;
            }

        }
    }

    /**
     * 赋值
     *
     * @param value 数值
     */
    public void setValue(int value) {
        // Adds the step and then clamps, so pressing second-minus at 500 ms gives -500, which
        // becomes 0. Displaying 61050 then shows minute 1, second 1 and millisecond 50.
        this.blackValue += value;
        if (blackValue < 0) {
            blackValue = 0;
        }
        tvStartMinute.setText(DateUtil.int2Str2((blackValue / 1000) / 60));
        tvStartSecond.setText(DateUtil.int2Str2((blackValue / 1000) % 60));
        tvStartMillisecond.setText(DateUtil.int2Str3(blackValue % 1000));
    }
}
