/*
 * Outcome callback: onSuccess carries no data, onError carries an error code string.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnSuccessListener {

    void onSuccess();

    void onError(String errorCode);

}
