/*
 * Single no-argument callback for notifying a caller that something happened.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnCallbackListener {

    void callback();

}
