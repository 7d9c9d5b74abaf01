/*
 * Feedback form with a contact field and a content field; opening it logs a UMeng tool event.
 * Submitting requires non-empty content, shows a loading text and uploads the content and contact
 * together with the device model and a system info string. On success it toasts and closes; on
 * failure it toasts and keeps the form.
 */
package www.imxiaoyu.com.musiceditor.module.feedback.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.core.http.FeedbackHttp;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;

public class FeedbackActivity extends BaseActivity {

	public EditText contEt;
	public EditText contentEt;
	private Button putinBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feelback;
	}

	@Override
	protected void initData() {
		putinBtn = findView(R.id.putin_btn);
	}

	@Override
	protected void initView() {
		contEt = findView(R.id.cont_et);
		contentEt = findView(R.id.content_et);
		// putinBtn is assigned again here, this time with the click listener that calls submit.
		putinBtn = findView(R.id.putin_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onCreateActivity() {
		initTitle();
		UMengUtils.onOpenTool("反馈");
	}

	/**
	 * 标题
	 */
	private void initTitle(){
		initTitle(getString(R.string.toast_033));
		setTitleBack();
	}

	public static void startThisActivity(Activity context) {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}

	/**
	 * 提交意见
	 */
	private void submit() {
		// Contact is optional; only the content is checked for emptiness.
		String contact = contEt.getText().toString();
		String content = contentEt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(this, getString(R.string.toast_088));
			return;
		}
		showTextLoading(getString(R.string.toast_057));

		// For example, SDK 30 and release "11" give "<manufacturer>;SDK:30;Version:11".
		String sysInfo = StrUtils.format("{};SDK:{};Version:{}", Build.MANUFACTURER, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
        new FeedbackHttp().upload(content, contact, Build.MODEL, sysInfo, isSuccess -> {
			// The loading text is dismissed in both branches; only success closes the screen, so
			// after a failure the typed text remains for a retry.
			if (isSuccess){
				ToastUtils.showToast(getActivity(), getString(R.string.toast_095));
				dismissTextLoading();
				getActivity().finish();
			} else {
				ToastUtils.showToast(getActivity(), getString(R.string.toast_096));
				dismissTextLoading();
			}
		});
	}
}
