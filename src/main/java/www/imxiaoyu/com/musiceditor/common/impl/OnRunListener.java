/*
 * Paired callbacks that signal something has started and later stopped.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnRunListener {

    void onStart();

    void onStop();
}
