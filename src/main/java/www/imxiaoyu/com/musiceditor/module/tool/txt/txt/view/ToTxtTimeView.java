/*
 * Lets the user spend points to buy audio-to-text conversion time. Plus and minus buttons change a
 * point count held in tvConvertPay, kept between 0 and 99, and tvConvertNum shows that count times
 * ten as minutes. The start button checks login, a non-zero count and the combined paid and member
 * point balance before sending the conversion request. On success the loading popup closes and the
 * host activity refreshes its stored time. The host must be a MusicToTxtActivity because
 * finishConvert casts to it.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.txt.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppView;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.TxtTimeHttp;
import www.imxiaoyu.com.musiceditor.module.member.MemberActivity;
import www.imxiaoyu.com.musiceditor.module.member.PointView;
import www.imxiaoyu.com.musiceditor.module.tool.txt.txt.MusicToTxtActivity;

public class ToTxtTimeView extends BaseAppView {

    private static final int CONVERT_TXT_TIME_BY_VIDEO = 120000;

    private TextView tvConvertNum;
    private TextView tvConvertPay;

    /**
     * Shows the user's point balances in the rly_point container, along with a hint that this
     * feature is paid for with points.
     */
    private PointView pointView;

    /**
     * Created anew for each conversion attempt; both finishConvert and the failure path dismiss
     * it.
     */
    private TextLoadingPopupWindow textLoadingPopupWindow;

    public ToTxtTimeView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_to_txt_time;
    }

    @Override
    protected void initView() {
        tvConvertNum = findView(R.id.tv_convert_num);
        tvConvertPay = findView(R.id.tv_convert_pay);

        findView(R.id.rly_pay_minus, this);
        findView(R.id.rly_pay_plus, this);
        findView(R.id.tv_start_convert, this);

        // The container is emptied first so only one point view is ever shown in it.
        RelativeLayout rlyPoint = findView(R.id.rly_point);
        rlyPoint.removeAllViews();
        pointView = new PointView(getActivity());
        pointView.setToast("本功能须使用积分兑换使用时长");
        rlyPoint.addView(pointView.getView());
        pointView.activeShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_pay_minus:
                setNumToTv(tvConvertPay, -1);
                break;
            case R.id.rly_pay_plus:
                setNumToTv(tvConvertPay, 1);
                break;
            case R.id.tv_start_convert:
                checkConvert();
                break;
        }
    }

    @Override
    protected void onCreateView() {

    }


    //****************************************************************************** 开始支付

    private void checkConvert() {
        // Login is checked first; a logged-out user is sent to the member screen instead of seeing
        // later errors.
        if (XyObjUtils.isEmpty(UserCache.getUser(SystemUtils.context))) {
            ToastUtils.showToast(getActivity(), "请先登录");
            MemberActivity.startThisActivity(getActivity());
            return;
        }
        // getAllTime is zero exactly when the count is zero, so this rejects an empty selection.
        if (getAllTime() <= 0) {
            ToastUtils.showToast(getActivity(), "请先点击上方对应积分的加号按钮，选择您需要使用的积分类型和数量");
            return;
        }
        // Paid and member points are pooled, e.g. 3 paid plus 2 member allows a count of up to 5.
        if (getNumByTv(tvConvertPay) > UserCache.getUserPoint().getPayPoint() + UserCache.getUserPoint().getMemberPoint()) {
            ToastUtils.showToast(getActivity(), "付费积分不足");
            return;
        }
        startConvertByPay();
    }

    private void finishConvert() {
        textLoadingPopupWindow.dismiss();
        ((MusicToTxtActivity) getActivity()).updateTime();
        ToastUtils.showToast(getActivity(), "兑换成功");
        // Adding 0 leaves the count unchanged and only refreshes the minutes label.
        setNumToTv(tvConvertPay, 0);
    }

    private void startConvertByPay() {
        textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText("积分兑换中……");
        textLoadingPopupWindow.showForAlpha();
        int payNum = getNumByTv(tvConvertPay);
        // checkConvert already ensures a positive count, so the request branch is the one normally
        // taken.
        if (payNum > 0) {
            new TxtTimeHttp().pointConvertMusicToTxtTime(AdUtils.getOaId(), payNum, success -> {
                // On failure only the popup is closed; the count stays, so the user can retry.
                if (!success) {
                    textLoadingPopupWindow.dismiss();
                    return;
                }
                finishConvert();
            });
        } else {
            finishConvert();
        }
    }

    private int getAllTime() {
        int time = 0;
        int payNum = getNumByTv(tvConvertPay);
        // Each point buys ten minutes, e.g. a count of 7 gives 70.
        time += (payNum * 10);

        return time;
    }

    private int getNumByTv(TextView textView) {
        String str = textView.getText().toString();
        try {
            // Non-numeric or empty text falls through to 0 instead of throwing.
            return Integer.parseInt(str);
        } catch (Exception ignored) {}
        return 0;
    }

    private void updateNum() {
        tvConvertNum.setText(StrUtils.format("{}分钟", getAllTime()));
    }

    private void setNumToTv(TextView textView, int add) {
        // The result is clamped to 0–99, e.g. 99 plus 1 stays 99 and 0 minus 1 stays 0.
        int num = getNumByTv(textView) + add;
        if (num < 0) {
            num = 0;
        }
        if (num > 99) {
            num = 99;
        }
        textView.setText(String.valueOf(num));
        // Keeps the minutes label in step with every change to the count.
        updateNum();
    }

}
