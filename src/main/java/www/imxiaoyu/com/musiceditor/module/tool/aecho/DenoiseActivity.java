/*
 * Keeps a single frequency band of one audio track using ffmpeg's bandpass filter, either as a
 * preview or as a saved file. The user types a start and stop frequency. save checks them, turns
 * the band into a centre and a width, and follows a two-pass route: with a null path it only picks
 * an output path and calls itself again. The track comes as intent JSON or from the picker and
 * lives in musicEntity. A task entry is added before ffmpeg starts and removed on error, on finish
 * or on the back key.
 */
package www.imxiaoyu.com.musiceditor.module.tool.aecho;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
 * 音频降噪
 */
public class DenoiseActivity extends BaseAppActivity implements View.OnClickListener{

	// 控件
	private TextView tvMusicName;
	/**
	 * Start and stop frequencies in Hz, as typed. save parses them on every call, including the
	 * second pass after a path is chosen.
	 */
	private EditText etStart;
	private EditText etStop;

	private MusicEntity musicEntity;
	private Percent2PopupWindow percentPopupWindow;

	/**
	 * 保存
	 */
	private void save(final boolean isPlay, final String outputPath) {
		if (musicEntity == null) {
			ToastUtils.showToast(getActivity(), StringUtils.get(R.string.toast_017));
			return;
		}
		
		// The checks run in this order: both fields are non-empty, both parse as int, neither is
		// negative, and start is not above stop. The first failure shows a toast and returns
		// before any task or progress window exists.
		String startString = etStart.getText().toString();
		String stopString = etStop.getText().toString();
		
		if (StringUtils.isEmpty(startString)) {
			ToastUtils.showToast(getActivity(), "起始频率不能为空");
			return;
		}
		if (StringUtils.isEmpty(stopString)) {
			ToastUtils.showToast(getActivity(), "结束频率不能为空");
			return;
		}
		int start = 0;
		int stop = 0;
		// Text that is not a whole decimal number, or that lies outside int range, lands in the
		// catch.
		try {
			start = Integer.parseInt(startString);
			stop = Integer.parseInt(stopString);
		} catch (Exception e) {
			ToastUtils.showToast(getActivity(), "频率有误，请输出有效数字");
			return;
		}
		if (start < 0 || stop < 0) {
			ToastUtils.showToast(getActivity(), "频率不能小于0");
			return;
		}
		// Equal values pass this check and give a zero-width band at that frequency.
		if (start > stop ) {
			ToastUtils.showToast(getActivity(), "开始频率不能低于结束频率");
			return;
		}
		
		// A null outputPath means no target yet. Saving asks AutoNameHelper for a name, previewing
		// takes a random cache .wav, and save then re-enters with that path.
		if (!isPlay) {
			if (outputPath == null) {
				new AutoNameHelper(getActivity()).getOrderAutoName("降噪_",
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
		
		// Registered only on the pass that actually runs ffmpeg; onError and onFinish remove it
		// again.
		UMengUtils.onTask("降噪-开始");
		TaskCache.addTask(getActivity(), "降噪");
		if (percentPopupWindow == null) {
			percentPopupWindow = new Percent2PopupWindow(getActivity());
		}
		percentPopupWindow.setToastTxt(StringUtils.get(R.string.toast_044));
		percentPopupWindow.setPercent(0, 100);
		percentPopupWindow.show();
		
		String cmd = "ffmpeg!!-i!!";
		cmd += musicEntity.getPath();
		// The band becomes a width and a centre in Hz. For example, start 300 and stop 3400 give a
		// width of 3100 and a centre of 300 + 1550 = 1850. Integer division rounds an odd width
		// down, so 100 to 301 gives a centre of 200.
		int hz = stop-start;
		int h = start + hz/2;
		// width_type=h makes ffmpeg read the width in Hz. The string splits on "!!" into ffmpeg,
		// -i, input path, -filter, bandpass=..., output path.
		cmd += StringUtils.format("!!-filter!!bandpass=frequency={}:width_type=h:width={}", h, hz);
		cmd += "!!"+outputPath;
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
				UMengUtils.onTask("降噪-失败");
				TaskCache.removeTask(getActivity());
			}

			@Override
			public void onFinish() {
				// A preview is played from the cache file. A saved file is handed to
				// AutoFormatHelper with the same path as both source and target.
				percentPopupWindow.dismiss();
				
				if (isPlay) {
					new MusicPlayPopupWindow(getActivity()).playByStr(outputPath, null);
				} else {
					new AutoFormatHelper(getActivity()).autoFormat("降噪_", outputPath, outputPath);
				}
				
				UMengUtils.onTask("降噪-成功");
				TaskCache.removeTask(getActivity());
			}

			@Override
			public void onCancel() {
				ALog.e("任务取消");
			}
		});
	}

	/**
	 * The track goes as JSON under the "music" key, which initData reads back; a missing extra
	 * leaves musicEntity null.
	 */
	public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
		Intent intent = new Intent(activity, DenoiseActivity.class);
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
		return R.layout.activity_denoise;
	}

	@Override
	protected void initData() {
		String jsonMusic = getIntent().getStringExtra("music");
		musicEntity = new Gson().fromJson(jsonMusic, MusicEntity.class);
	}

	@Override
	protected void initView() {
		tvMusicName = findView(R.id.tv_music_name);
		etStart = findView(R.id.et_start);
		etStop = findView(R.id.et_stop);

		findView(R.id.lly_select_music, this);
		findView(R.id.tv_save, this);
		findView(R.id.tv_play, this);
		findView(R.id.rly_music_info, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_select_music: // 选择歌曲
			// Only the first selected entry that builds a non-empty entity is used. musicEntity is
			// replaced only by a non-empty result, so a failed pick keeps the loaded track.
			File5Activity.selectMusic(getActivity(), entitys -> {
				for (File5Entity file5Entity : entitys) {
					MusicEntity picked = MusicUtil.initMusicEntity(file5Entity.getPath());
					if (XyObjectUtils.isNotEmpty(picked)) {
						musicEntity = picked;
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
			// Preview and save share save(); isPlay alone decides the output path and what follows
			// a successful run.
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
		initTitle("音频降噪");
		setTitleBack();
		setTitleRight(getString(R.string.btn_091), (v) -> {
			AppRoute.startDirectionActivity(getActivity(), getString(R.string.toast_035), ApiConfig.SYSM.getUrl());
		});
		AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), 21);
		updateName();
		
		UMengUtils.onOpenTool("降噪（测试）");
		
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
