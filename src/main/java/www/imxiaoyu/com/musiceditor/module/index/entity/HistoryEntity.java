/*
 * A mutable record of one processing run, built through setters and read back by id, label and
 * output list. Setters keep the references they are given, so changing a list after passing it in
 * also changes the stored record.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;

/**
 * 一条处理历史（HistoryCache 存取，首页“历史”页展示）
 */
public class HistoryEntity {
    //唯一ID
    private String id;
    //处理类型
    private int type;
    //处理类型的名字，如“格式转换”
    private String typeLabel;
    //处理时间（毫秒）
    private long time;
    //处理说明
    private String describe;
    //输入的音乐
    private List<MusicEntity> inputList;
    //输出的音乐
    private List<MusicEntity> outputList;

    /**
     * Returns null until setId is called, because nothing in this class generates an id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setInputList(List<MusicEntity> inputList) {
        this.inputList = inputList;
    }

    /**
     * Returns the stored list itself rather than a copy. It returns null when no list was ever
     * set.
     */
    public List<MusicEntity> getOutputList() {
        return outputList;
    }

    public void setOutputList(List<MusicEntity> outputList) {
        this.outputList = outputList;
    }
}
