/*
 * Callback that reports a playback position as a single int.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnPlayPositionListener {

    void position(int position);
}
