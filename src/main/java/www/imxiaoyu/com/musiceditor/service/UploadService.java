/*
 * Uploads one file to cloud storage from an Android service and records each status change in
 * BigFileCache and through UploadEvent. startThisService puts the file in a static slot and starts
 * the service, whose onStartCommand calls doUpload. doUpload returns while an upload runs, stops
 * the service when the slot is empty or the file is missing, and otherwise hands the file to
 * BaiduBosHelper with a listener. When an upload ends, the listener starts another if the slot was
 * replaced meanwhile, and after a success with nothing new it clears the slot and stops the
 * service.
 */
package www.imxiaoyu.com.musiceditor.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.core.bos.BaiduBosHelper;
import www.imxiaoyu.com.musiceditor.core.cache.BigFileCache;
import www.imxiaoyu.com.musiceditor.core.http.entity.BigFileEntity;
import www.imxiaoyu.com.musiceditor.module.upload.UploadEvent;

public class UploadService extends Service {
    /**
     * Static so startThisService can set it before any service instance exists; it holds only the
     * latest request, so a second call replaces the first.
     */
    private static BigFileEntity bigFileEntity;
    private BaiduBosHelper baiduBosHelper;
    /**
     * Per-instance guard against a second concurrent upload, cleared in onError and onFinish.
     */
    private boolean isUploading;

    private void doUpload() {
        // A start while busy leaves the new entity in the slot, and the listener uploads it after
        // the current one ends.
        if (isUploading) {
            ALog.e("还在上传中");
            return;
        }
        if (bigFileEntity == null) {
            ALog.e("目前没有需要处理的任务");
            getApplicationContext().stopService(new Intent(getApplicationContext(), UploadService.class));
            return;
        }
        if (!MyFileUtils.isFile(bigFileEntity.getFilePath())) {
            // 4: upload failed
            bigFileEntity.setUploadStatus(4);
            bigFileEntity.setUploading(false);
            BigFileCache.update(bigFileEntity);
            UploadEvent.update(bigFileEntity);
            ToastUtils.showToast(getApplicationContext(),"上传失败，文件不存在。");
            getApplicationContext().stopService(new Intent(getApplicationContext(), UploadService.class));
            return;
        }
        ALog.e("开始处理上传任务");
        isUploading = true;
        // 2: uploading
        bigFileEntity.setUploadStatus(2);
        bigFileEntity.setUploading(true);
        BigFileCache.update(bigFileEntity);
        UploadEvent.update(bigFileEntity);
        // The random UUID keeps keys unique; the text after the dot is whatever
        // MyFileUtils.getPrefix returns for the path.
        final String key = "share/" + UUID.randomUUID().toString() + "." + MyFileUtils.getPrefix(bigFileEntity.getFilePath());
        // Captured so the callbacks update this entity even if startThisService swaps the static
        // slot during the upload.
        final BigFileEntity entity = bigFileEntity;
        if (baiduBosHelper == null) {
            // Built once per service instance and dropped in onDestroy.
            baiduBosHelper = new BaiduBosHelper(getApplicationContext());
        }
        baiduBosHelper.uploadImage(new File(bigFileEntity.getFilePath()), key, new OnFFmpegRunListener() {
            @Override
            public void beforeStart() {

            }

            @Override
            public void onError(String msg) {
                // 4: upload failed, so the row offers the upload again
                isUploading = false;
                entity.setUploadStatus(4);
                entity.setUploading(false);
                BigFileCache.update(entity);
                UploadEvent.update(entity);
                // If the slot now holds another entity it is uploaded next; otherwise the service
                // keeps running and the slot keeps the failed entity.
                if (bigFileEntity != entity) {
                    doUpload();
                }
            }

            @Override
            public void onFinish() {
                entity.setFinish(true);
                entity.setUploading(false);
                // The public address is a fixed prefix plus the same key the file was uploaded
                // under.
                entity.setFileUrl("https://media.example/" + key);
                entity.setCreateTime(DateUtil.getTimeForInt());
                // 3: upload finished
                entity.setUploadStatus(3);
                BigFileCache.update(entity);
                UploadEvent.update(entity);
                isUploading = false;
                if (bigFileEntity != entity) {
                    doUpload();
                    return;
                }
                // With the slot cleared, a later start without a new file stops the service at the
                // empty check.
                bigFileEntity = null;
                getApplicationContext().stopService(new Intent(getApplicationContext(), UploadService.class));
            }

            @Override
            public void progress(int progress, int size) {
                // Values are stored as the helper reports them and persisted on every progress
                // callback.
                entity.setCurrentSize(progress);
                entity.setTotalSize(size);
                BigFileCache.update(entity);
                UploadEvent.update(entity);
            }

            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void beforeStop() {

            }
        });
    }

    public static void startThisService(Activity activity, BigFileEntity bigFile) {
        // Must be set before starting, because onStartCommand reads the slot through doUpload.
        bigFileEntity = bigFile;
        activity.startService(new Intent(activity, UploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ALog.e("创建服务");
    }

    @Override
    public void onDestroy() {
        ALog.e("服务已经被销毁");
        baiduBosHelper = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.e("开启服务");
        doUpload();
        return super.onStartCommand(intent, flags, startId);
    }
}
