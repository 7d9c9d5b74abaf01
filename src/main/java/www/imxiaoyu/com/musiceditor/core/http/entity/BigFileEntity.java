/*
 * Tracks one file transfer: a local path, a remote URL, start and finish times, an upload status
 * code and byte counts for progress. A fresh random UUID string is assigned as the ID on
 * construction, so each new object is distinct unless setId overwrites it.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

import java.util.UUID;

public class BigFileEntity {

    private String id;
    private String fileUrl;
    private String filePath;
    /**
     * createTime and finishTime are long values that start at 0 and are set only by callers.
     */
    private long createTime;
    private long finishTime;
    /**
     * 上传状态：1 等待上传，2 上传中，3 已完成，4 失败；新记录为 1
     */
    private int uploadStatus = 1;
    private boolean uploading;
    private boolean finish;
    /**
     * 已上传和文件总共的字节数
     */
    private long currentSize;
    /**
     * Both counters start at 0, so progress computed as currentSize / totalSize must handle
     * totalSize 0; for example, 512 of 2048 bytes is 25%.
     */
    private long totalSize;

    public BigFileEntity() {
        id = UUID.randomUUID().toString();
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getId() {
        return id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
