/*
 * A plain holder that has setters only. Each setter stores the given value with no check. The list
 * passed to setScanFileList is the same object that gets held, so later changes the caller makes
 * to that list show up here.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

import java.io.File;
import java.util.List;

/**
 * 文件选择页面上次打开时的状态（FileStatusCache 存取）
 * type：1 全部音乐的搜索，3 扫描，4 文件夹
 */
public class FileStatusEntity {
    //状态类型
    private int type;
    //全部音乐页面的搜索关键字
    private String allMusicKey;
    //打开的文件夹
    private String folder;
    //扫描的关键字
    private String scanKey;
    //扫描到的文件
    private List<File> scanFileList;

    /**
     * The type codes listed in the class comment are not enforced. Any int is stored as given.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setAllMusicKey(String allMusicKey) {
        this.allMusicKey = allMusicKey;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setScanKey(String scanKey) {
        this.scanKey = scanKey;
    }

    public void setScanFileList(List<File> scanFileList) {
        this.scanFileList = scanFileList;
    }
}
