/*
 * Callback that hands a list of Integer values to the listener.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import java.util.List;

public interface OnIntListListener {

    void onCallback(List<Integer> list);
}
