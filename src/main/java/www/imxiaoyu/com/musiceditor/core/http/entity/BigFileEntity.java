package www.imxiaoyu.com.musiceditor.core.http.entity;

import java.util.UUID;

/**
 * This tracks one large file by its remote URL and local path. Both times stay 0 until they are
 * set.
 */
public class BigFileEntity {

    private String id;
    private String fileUrl;
    private String filePath;
    private long createTime;
    private long finishTime;

    public BigFileEntity() {
        // Each instance gets a random UUID, so two records for the same URL stay distinct. setId
        // replaces it, for example when a saved record is restored.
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
}
