/*
 * Screen listing the official QQ groups, where each row opens one group. initView registers the
 * activity as the click listener of every row, and onClick maps the tapped row to the matching
 * JoinQQGroupHelper method, which does the actual joining. No data is loaded; the title bar with a
 * back button is the only other setup.
 */
package www.imxiaoyu.com.musiceditor.module.settings;

import android.view.View;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.module.index.helper.JoinQQGroupHelper;

/**
 * 用户Q群
 */

public class GroupActivity extends BaseAppActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    protected void initView() {

        // Every row is routed to onClick below, so a new row needs both a registration here and a
        // case there.
        findView(R.id.lly_qun1, this);
        findView(R.id.lly_qun2, this);
        findView(R.id.lly_qun3, this);
        findView(R.id.lly_qun4, this);
        findView(R.id.lly_qun5, this);
        findView(R.id.lly_shangjin, this);
        findView(R.id.lly_jiaoyou, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle("官方Q群");
        setTitleBack();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case, including the title bar's views if any are routed here, are ignored.
        switch (v.getId()) {
            case R.id.lly_qun1:
                JoinQQGroupHelper.joinGroup1(getActivity());
                break;
            case R.id.lly_qun2:
                JoinQQGroupHelper.joinGroup2(getActivity());
                break;
            case R.id.lly_qun3:
                JoinQQGroupHelper.joinGroup3(getActivity());
                break;
            case R.id.lly_qun4:
                JoinQQGroupHelper.joinGroup4(getActivity());
                break;
            case R.id.lly_qun5:
                JoinQQGroupHelper.joinGroup5(getActivity());
                break;
            case R.id.lly_shangjin:
                JoinQQGroupHelper.joinGroupShangjin(getActivity());
                break;
            case R.id.lly_jiaoyou:
                JoinQQGroupHelper.joinGroupJiaoyou(getActivity());
                break;
        }
    }
}
