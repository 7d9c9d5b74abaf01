/*
 * Generic callback that delivers a list of elements of type T.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

import java.util.List;

public interface OnTListListener<T> {

    void callback(List<T> list);
}
