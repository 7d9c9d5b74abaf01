/*
 * Holds the metadata of one music file: name, paths, size, duration and an index letter. Size and
 * last-modified time are read from the file on disk, so both depend on path being set first:
 * setPath fills size once, while getLastModified rereads the timestamp on every call.
 */
package com.syvivel.tool.media.entity;

import com.syvivel.common.utils.MyFileUtils;

import java.io.File;

public class MusicEntity {
    //音乐名字
    private String name;
    //音乐路径
    private String path;
    //路径的名字
    private String pathName;
    //所在文件夹的路径
    private String parentPath;
    //音乐大小
    private long size;
    //音乐时间
    private int time;
    //首字母
    private char pinyin = '*';

    //文件的最后修改时间
    public long getLastModified(){
        // Returns 0 instead of failing when MyFileUtils.isFile rejects path, such as before
        // setPath has been called.
        if(!MyFileUtils.isFile(path)){
            return 0;
        }
        File file = new File(path);
        return file.lastModified();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        File f = new File(path);
        // When the path is missing or is a directory, size is left as it was (0 by default) rather
        // than reset.
        if(f.exists()&&f.isFile()){
            setSize(f.length());
        }
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public char getPinyin() {
        return pinyin;
    }

    public void setPinyin(char pinyin) {
        //如果是小写的，转为大写
        int value = pinyin;
        // For example, 'b' becomes 'B', 'Q' is kept, '7' becomes '#', and '-' or a Chinese
        // character becomes '*'.
        if (value >= 'a' && value <= 'z') {
            value = value - 'a' + 'A';
        }else{
            if (value < 'A' || value > 'Z'){
                //如果不是字母，那么就返回'*'
                value = '*';
                //检测是否是数字
                if(pinyin>='0' && pinyin<='9'){
                    //如果是数字返回#
                    value = '#';
                }
            }
        }
        this.pinyin = (char) value;
    }
}
