/*
 * Receives listing results as a varargs array, which may be empty.
 */
package www.imxiaoyu.com.musiceditor.module.file.file5.entity;

public interface OnFile5Listener {

    void callback(File5Entity... file5Entity);

}
