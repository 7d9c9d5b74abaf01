/*
 * Click callback that takes the clicked item typed only as Object.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnMyClickListener {

    void onClick(Object view);
}
