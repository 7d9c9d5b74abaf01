/*
 * Callback that receives a request URL string through onReq.
 */
package www.imxiaoyu.com.musiceditor.common.impl;

public interface OnHttpListener {

    void onReq(String url);
}
