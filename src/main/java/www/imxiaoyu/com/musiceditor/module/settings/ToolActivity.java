/*
 * Shows a list of seven tool entries and, when one is tapped, opens DirectionActivity with a fixed
 * title and web address for that entry. initView registers the clicks and onClick picks the
 * target.
 */
package www.imxiaoyu.com.musiceditor.module.settings;

import android.view.View;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.module.direction.DirectionActivity;

public class ToolActivity extends BaseAppActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_tool;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Registers this activity as the click listener on each of the seven entries. onClick
        // dispatches on the view id, so a new entry needs both a findView call here and a matching
        // case below.
        findView(R.id.lly_tool_1, this);
        findView(R.id.lly_tool_2, this);
        findView(R.id.lly_tool_3, this);
        findView(R.id.lly_tool_4, this);
        findView(R.id.lly_tool_5, this);
        findView(R.id.lly_tool_6, this);
        findView(R.id.lly_tool_7, this);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no case does nothing.
        switch (v.getId()) {
            case R.id.lly_tool_1: {
                DirectionActivity.startThisActivity(getActivity(), "科学计算器",
                        "http://www.tools.example/calculator");
            }
            break;
            case R.id.lly_tool_2: {
                DirectionActivity.startThisActivity(getActivity(), "智能写作",
                        "http://www.tools.example/aiwriting");
            }
            break;
            case R.id.lly_tool_3: {
                DirectionActivity.startThisActivity(getActivity(), "中文错别字纠错",
                        "http://www.tools.example/zh_grammarcheck");
            }
            break;
            case R.id.lly_tool_4: {
                DirectionActivity.startThisActivity(getActivity(), "英语语法纠错",
                        "http://www.tools.example/en_grammarcheck");
            }
            break;
            case R.id.lly_tool_5: {
                DirectionActivity.startThisActivity(getActivity(), "生成手绘风格图片",
                        "http://www.tools.example/sketch");
            }
            break;
            case R.id.lly_tool_6: {
                DirectionActivity.startThisActivity(getActivity(), "违禁词检测",
                        "http://www.tools.example/textcensoring");
            }
            break;
            case R.id.lly_tool_7: {
                // Unlike the six entries above, the last entry opens the base address with no tool
                // path, under the same title as this screen.
                DirectionActivity.startThisActivity(getActivity(), "实用工具",
                        "http://www.tools.example");
            }
            break;
        }
    }

    @Override
    protected void onCreateActivity() {
        // Sets the title bar text to the same title the last entry passes on, and adds a back
        // action.
        initTitle("实用工具");
        setTitleBack();
    }
}
