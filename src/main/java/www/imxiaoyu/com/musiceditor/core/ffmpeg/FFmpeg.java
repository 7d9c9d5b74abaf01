/*
 * Runs ffmpeg argument arrays through one shared FFmpegHelper after checking that the app may
 * write storage. runCmd checks all-files access on Android 11 and later, or the write-storage
 * permission below that. When access is missing it shows a popup, reports onError("未授权") and
 * returns without running. Otherwise it logs, records the command length and starts the helper
 * with a listener that forwards each callback. runCmdList does the same check once, then runs a
 * list of commands one after another, starting each in the previous one's onFinish and reporting
 * progress against their summed length.
 */
package www.imxiaoyu.com.musiceditor.core.ffmpeg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.FFmpegHelper;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.List;

import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;

public class FFmpeg {
    /**
     * A single static helper shared by runCmd and cancel, so cancel acts on the same helper that
     * every runCmd call uses.
     */
    private static FFmpegHelper fFmpegHelper = new FFmpegHelper();
    //任务取消
    public static void cancel() {
        fFmpegHelper.cancel();
    }

    /**
     * 运行指令
     * @param activity
     * @param cmd
     * @param allTime 总时间s
     * @param onFFmpegRunListener
     */
    public static void runCmd(final Activity activity, final String[] cmd, final int allTime, OnFFmpegRunListener onFFmpegRunListener) {
        //是否已有存储权限
        boolean isRequestPermission = false;
        //Android11特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ALog.e("AndroidR存储权限，需要特殊处理");
            //没有存储权限
            if (!Environment.isExternalStorageManager()) {
                ALog.e("没有存储权限");

                // This popup's button only opens the all-files access settings page and does not
                // rerun the command, so the caller must start again after granting.
                final ToastPopupWindow toastPopupWindow = new ToastPopupWindow(activity);
                toastPopupWindow.setContent("您当前尚未授权完全的存储读写权限，功能无法使用，请授权后重试！");
                toastPopupWindow.setOnClickRightListener("去授权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        intent.setData(uri);
                        activity.startActivityForResult(intent, 1);
                    }
                });
                toastPopupWindow.show();
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onError("未授权");
                }
                return;
            }
        }

        //Android11特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later this point is reached only after the check above passed, so the flag
            // is always set here.
            if (Environment.isExternalStorageManager()) {
                isRequestPermission = true;
            }
        } else {
            //判断没有权限
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // Asks the system for the permission without waiting for the answer, so the flag
                // stays false and the popup below is shown.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                isRequestPermission = true;
            }
        }

        if (!isRequestPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            final ToastPopupWindow toastPopupWindow = new ToastPopupWindow(activity);
            toastPopupWindow.setContent("请允许授权使用存储权限！");
            toastPopupWindow.setOnClickRightListener("授权完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button reruns the whole check with the same arguments, so the command
                    // starts only if access has been granted by then.
                    runCmd(activity, cmd, allTime, onFFmpegRunListener);
                }
            });
            toastPopupWindow.show();
            if (onFFmpegRunListener != null) {
                onFFmpegRunListener.onError("未授权");
            }
            return;
        }
        ALog.e(allTime + "秒，运行cmd:" + new Gson().toJson(cmd));
        // Records the duration label, for example 125秒, with the analytics helper before the
        // command starts.
        UMengUtils.onCmd(allTime + "秒");
        // The native side reports progress in milliseconds; callers here count in seconds.
        fFmpegHelper.runCmd(cmd, allTime, onFFmpegRunListener == null ? null : new OnFFmpegRunListener() {
            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }

            @Override
            public void beforeStart() {
                onFFmpegRunListener.beforeStart();
            }

            @Override
            public void beforeStop() {
                onFFmpegRunListener.beforeStop();
            }

            @Override
            public void onFinish() {
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void progress(int nowLength, int allLength) {
                // nowLength is divided by 1000 with truncation, so 12500 becomes 12, while
                // allLength is passed on unchanged.
                onFFmpegRunListener.progress(nowLength / 1000, allLength);
            }
        });
    }

    /**
     * Seconds already completed by earlier commands of the current list; it is shared static
     * state, reset at the start of each public runCmdList call.
     */
    private static int runTime = 0;
    /**
     * Runs the command at index and, from its onFinish, the next one. beforeStart is forwarded
     * only for the first command and beforeStop only for the last, so the caller sees the list as
     * one task. onFinish reaches the caller once, after the last command. The caller's listener is
     * called without a null check, and an index at or past the end returns with no callback.
     */
    private static void runCmdList(final Activity activity, final List<FFmpegCmdEntity> ffmpegList, final int allTime, final int index, final OnFFmpegRunListener onFFmpegRunListener) {
        if (index >= ffmpegList.size()) {
            return;
        }
        runCmd(activity, ffmpegList.get(index).getFfmpegCmd(), ffmpegList.get(index).getAllTime(), new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {
                if (index == 0) {
                    onFFmpegRunListener.beforeStart();
                }
            }
            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }
            @Override
            public void onError(String s) {
                onFFmpegRunListener.onError(s);
            }
            @Override
            public void progress(int nowLength, int allLength) {
                // Progress is offset by finished time: with commands of 10, 20 and 30, being 10
                // into the second reports 10 + 10 = 20 against a total of 60.
                onFFmpegRunListener.progress(runTime + nowLength, allTime);
            }
            @Override
            public void beforeStop() {
                if (index == ffmpegList.size() -1) {
                    onFFmpegRunListener.beforeStop();
                }
            }
            @Override
            public void onFinish() {
                // Adds this command's length before the next one starts, so the following
                // command's progress begins where this one ended.
                runTime += ffmpegList.get(index).getAllTime();
                if (index < ffmpegList.size() - 1) {
                    runCmdList(activity, ffmpegList, allTime, index + 1, onFFmpegRunListener);
                } else {
                    onFFmpegRunListener.onFinish();
                }
            }
        });
    }

    public static void runCmdList(final Activity activity, final List<FFmpegCmdEntity> ffmpegList, final OnFFmpegRunListener onFFmpegRunListener) {
        //Android11特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ALog.e("AndroidR存储权限，需要特殊处理");
            //没有存储权限
            if (!Environment.isExternalStorageManager()) {
                ALog.e("没有存储权限");

                final ToastPopupWindow toastPopupWindow = new ToastPopupWindow(activity);
                toastPopupWindow.setContent("您当前尚未授权完全的存储读写权限，功能无法使用，请授权后重试！");
                toastPopupWindow.setOnClickRightListener("去授权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        intent.setData(uri);
                        activity.startActivityForResult(intent, 1);
                    }
                });
                toastPopupWindow.show();
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onError("未授权");
                }
                return;
            }
        }


        //是否已有存储权限
        boolean isRequestPermission = false;
        //Android11特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                isRequestPermission = true;
            }
        } else {
            //判断没有权限
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                isRequestPermission = true;
            }
        }

        if (!isRequestPermission) {
            final ToastPopupWindow toastPopupWindow = new ToastPopupWindow(activity);
            toastPopupWindow.setContent("请允许授权使用存储权限！");
            toastPopupWindow.setOnClickRightListener("授权完成", v -> runCmdList(activity, ffmpegList, onFFmpegRunListener));
            toastPopupWindow.show();
            if (onFFmpegRunListener != null) {
                onFFmpegRunListener.onError("未授权");
            }
            return;
        }
        // Reset before summing so a previous list's finished time does not carry over; an empty
        // list gives allTime 0, and no callback fires at all.
        runTime = 0;
        int allTime = 0;
        for (FFmpegCmdEntity ffmpegCmdEntity : ffmpegList) {
            allTime += ffmpegCmdEntity.getAllTime();
        }
        runCmdList(activity, ffmpegList, allTime, 0, onFFmpegRunListener);
    }
}
