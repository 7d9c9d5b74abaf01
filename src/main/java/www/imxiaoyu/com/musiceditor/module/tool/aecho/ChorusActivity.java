/*
 * Applies an ffmpeg chorus effect to one audio track, either as a preview or as a saved file. The
 * track arrives as JSON in the launching intent and can be replaced from the file picker. It is
 * held in musicEntity, which every action reads. save runs in two passes: the first, with a null
 * path, only chooses an output path and calls itself again; the second builds the command, shows
 * progress, and passes the result to the player or the format helper. A task entry is added before
 * ffmpeg starts and removed on error, on finish or on the back key.
 */
package www.imxiaoyu.com.musiceditor.module.tool.aecho;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjectUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MusicUtil;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.ffmpeg.FFmpeg;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.core.route.AppRoute;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import com.syvivel.tool.media.entity.MusicEntity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.Percent2PopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

/**
 * 合唱效果
 */
public class ChorusActivity extends BaseAppActivity implements View.OnClickListener{

	// 控件
	private TextView tvMusicName;
	/**
	 * The three boxes act as a one-of-three choice: onClick leaves only the tapped box checked,
	 * and save tests cbModel1, then cbModel3, and treats any other state as the three-voice
	 * preset.
	 */
	private CheckBox cbModel1;
	private CheckBox cbModel2;
	private CheckBox cbModel3;

	/**
	 * Null when the intent carried no "music" extra, since Gson returns null for null JSON; save
	 * then stops with a toast and updateName leaves the label alone.
	 */
	private MusicEntity musicEntity;
	/**
	 * Created on the first run of save that reaches ffmpeg, then reused, so the progress and
	 * finish callbacks of every run find it set.
	 */
	private Percent2PopupWindow percentPopupWindow;

	/**
	 * 保存
	 */
	private void save(final boolean isPlay, final String outputPath) {
		if (musicEntity == null) {
			ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_017));
			return;
		}
		// A null outputPath means no target has been chosen yet. Saving asks AutoNameHelper for a
		// name built from the tool title, the track name and the source extension, while
		// previewing uses a random .wav in the cache directory. Either way save is called again
		// with that path and this call returns.
		if (!isPlay) {
			if (outputPath == null) {
				new AutoNameHelper(getActivity()).getOrderAutoName(StringUtils.get(R.string.btn_042) + "_",
						musicEntity.getName(), MyFileUtils.getPrefix(musicEntity.getPath()), new OnStringListener() {
					@Override
					public void callback(String outputPath) {
						save(isPlay, outputPath);
					}
				});
				return;
			}
		} else {
			if (outputPath == null) {
				save(isPlay, MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".wav");
				return;
			}
		}
		
		// Reached only with a loaded track and a non-null path, so a task is registered just once
		// per run; onError and onFinish remove it again.
		UMengUtils.onTask("合唱效果-开始");
		TaskCache.addTask(getActivity(), "合唱效果");
		if (percentPopupWindow == null) {
			percentPopupWindow = new Percent2PopupWindow(getActivity());
		}
		percentPopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
		percentPopupWindow.setPercent(0, 100);
		percentPopupWindow.show();
		
		// Arguments are joined with "!!" and split on it at the call, giving ffmpeg, -i, input
		// path, -af, chorus=..., output path. The chorus filter reads
		// in_gain:out_gain:delays:decays:speeds:depths, with one |-separated entry per voice.
		String cmd = "ffmpeg!!-i!!";
		cmd += musicEntity.getPath();
		// cbModel1 gives one voice and cbModel3 gives two; cbModel2, or no box checked, falls
		// through to three voices.
		if (cbModel1.isChecked()) {
			cmd += "!!-af!!chorus=0.7:0.9:55:0.4:0.25:2!!";
		} else if (cbModel3.isChecked()) {
			cmd += "!!-af!!chorus=0.6:0.9:50|60:0.4|0.32:0.25|0.4:2|1.3!!";
		} else {
			cmd +="!!-af!!chorus=0.5:0.9:50|60|40:0.4|0.32|0.3:0.25|0.4|0.3:2|2.3|1.3!!";
		}
		cmd += outputPath;
		ALog.e("运行："+cmd);
		
		// The duration argument is getTime() divided by 1000 and truncated, so 185500 becomes 185.
		FFmpeg.runCmd(getActivity(), cmd.split("!!"), musicEntity.getTime() / 1000, new OnFFmpegRunListener() {
			@Override
			public void beforeStart() {}

			@Override
			public void beforeStop() {}

			@Override
			public void progress(int progress, int maxProgress) {
				percentPopupWindow.setPercent(progress, maxProgress);
			}

			@Override
			public void onError(String msg) {
				ToastUtils.showToast(getActivity(), StringUtils.get(R.string.common_toast_001));
				percentPopupWindow.dismiss();
				UMengUtils.onTask("合唱效果-失败");
				TaskCache.removeTask(getActivity());
			}

			@Override
			public void onFinish() {
				// A preview is played straight from the cache file. A saved file goes to
				// AutoFormatHelper, with the same path given as both source and target.
				percentPopupWindow.dismiss();
				
				if (isPlay) {
					new MusicPlayPopupWindow(getActivity()).playByStr(outputPath, null);
				} else {
					new AutoFormatHelper(getActivity()).autoFormat(StringUtils.get(R.string.btn_042) + "_", outputPath, outputPath);
				}
				
				UMengUtils.onTask("合唱效果-成功");
				TaskCache.removeTask(getActivity());
			}

			@Override
			public void onCancel() {
				ALog.e("任务取消");
			}
		});
	}

	/**
	 * The track goes as JSON under the "music" key, which initData reads back, so the two keys
	 * must stay the same.
	 */
	public static final void startThisActivity(Activity activity, MusicEntity musicEntity) {
		Intent intent = new Intent(activity, ChorusActivity.class);
		String music = new Gson().toJson(musicEntity);
		intent.putExtra("music", music);
		activity.startActivity(intent);
	}

	/**
	 * 刷新名称
	 */
	private void updateName() {
		if (musicEntity != null) {
			tvMusicName.setText(musicEntity.getName());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chorus;
	}

	@Override
	protected void initData() {
		String jsonMusic = getIntent().getStringExtra("music");
		musicEntity = new Gson().fromJson(jsonMusic, MusicEntity.class);
	}

	@Override
	protected void initView() {
		tvMusicName = findView(R.id.tv_music_name);
		cbModel1 = findView(R.id.cb_model_1, this);
		cbModel2 = findView(R.id.cb_model_2, this);
		cbModel3 = findView(R.id.cb_model_3, this);

		findView(R.id.lly_select_music, this);
		findView(R.id.tv_save, this);
		findView(R.id.tv_play, this);
		findView(R.id.rly_music_info, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_model_1:
			// A tap has already toggled the box, so forcing it back to checked means tapping the
			// current choice cannot leave all three unchecked.
			cbModel1.setChecked(true);
			cbModel2.setChecked(false);
			cbModel3.setChecked(false);
			break;
		case R.id.cb_model_2:
			cbModel1.setChecked(false);
			cbModel2.setChecked(true);
			cbModel3.setChecked(false);
			break;
		case R.id.cb_model_3:
			cbModel1.setChecked(false);
			cbModel2.setChecked(false);
			cbModel3.setChecked(true);
			break;
		case R.id.lly_select_music: // 选择歌曲
			File5Activity.selectMusic(getActivity(), entitys -> {
				// The first selected entry that yields a non-empty entity wins. musicEntity is
				// replaced only by a non-empty result, so if none qualifies it keeps the loaded track.
				for (File5Entity file5Entity : entitys) {
					MusicEntity entity = MusicUtil.initMusicEntity(file5Entity.getPath());
					if (XyObjectUtils.isNotEmpty(entity)) {
						musicEntity = entity;
						updateName();
						return;
					}
				}
			});
			break;
		case R.id.rly_music_info: // 播放歌曲
			if (musicEntity == null) {
				return;
			}
			new MusicPlayPopupWindow(getActivity()).playByStr(musicEntity.getPath(), null);
			break;
		case R.id.tv_play: // 试听
			// Preview and save share save(); isPlay alone decides where the output goes and what
			// happens after ffmpeg finishes.
			save(true, null);
			break;
		case R.id.tv_save: // 保存
			save(false, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreateActivity() {
		initTitle(StringUtils.get(R.string.btn_042));
		setTitleBack();
		setTitleRight(getString(R.string.btn_091), (v) -> {
			AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
		});
		AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), 2);
		updateName();
		
		UMengUtils.onOpenTool("合唱效果");
		
		// 展示积分
		PointView.showNormalModel(getActivity(), findView(R.id.rly_point));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The task entry is cleared whenever the user backs out, whether or not a run is still
			// in progress.
			TaskCache.removeTask(getActivity());
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMainEvent(int type, Object event) {
		// 收到该事件时关闭当前页面
		if (type == 1018) {
			finish();
		}
	}
}
