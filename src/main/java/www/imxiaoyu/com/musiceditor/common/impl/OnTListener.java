/*
 * Generic callback that delivers a single value of type T.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnTListener<T> {

    void callback(T t);
}
