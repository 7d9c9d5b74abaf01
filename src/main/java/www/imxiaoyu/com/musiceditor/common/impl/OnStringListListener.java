/*
 * Callback that delivers a list of strings to the listener.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import java.util.List;

public interface OnStringListListener {

    void callback(List<String> list);
}
