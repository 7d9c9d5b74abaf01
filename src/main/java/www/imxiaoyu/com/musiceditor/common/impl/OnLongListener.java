/*
 * Callback that carries one primitive long value to the listener.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnLongListener {

    void callback(long l);
}
