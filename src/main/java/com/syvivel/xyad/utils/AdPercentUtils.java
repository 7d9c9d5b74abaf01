/*
 * Loads one NativeExpressAD into a container for the progress dialog and shows it once loaded.
 * getAd posts to the container so its measured width is known, converts that width to dp for the
 * ad size, and requests a single ad. Listener callbacks that touch the view or AdCache hand their
 * work to a new Handler, which runs it as a later message on the looper of the thread that created
 * that Handler. Failures with the listed error codes store a skip-until time in AdCache under the
 * same position-ID key that AdBannerUtils reads.
 */
package com.syvivel.xyad.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syvivel.xyad.cache.AdCache;
import com.syvivel.xyad.core.XyAdUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹窗广告展示工具类
 */
public class AdPercentUtils {
    /**
     * 加载并展示进度弹窗广告
     * @param activity activity
     * @param posId 弹窗广告的ID
     * @param rlyAd 广告placeholder容器
     */
    public void getAd(final Activity activity, final String posId, final RelativeLayout rlyAd){
        // The request event is recorded before the post, so it is counted even if the posted
        // runnable never runs.
        Map<String, Object> map = new HashMap<>();
        map.put("ad_type","进度弹窗-优量汇");
        XyAdUtils.onUMEvent("ad_request_num",map);

        rlyAd.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is read inside the posted runnable because it is 0 until layout has
                // measured the container. It is converted to dp because ADSize takes a dp width,
                // with the height left to the SDK via AUTO_HEIGHT.
                int px = rlyAd.getWidth();
                int width = DensityUtils.px2dip(px);

                NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(width, ADSize.AUTO_HEIGHT), posId, new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        ALog.e("进度窗广告加载成功onADLoaded: " + list.size());
                        // The first loaded view is rendered and added only when the list is
                        // non-empty. The container is made visible here rather than in
                        // onRenderSuccess, which only reports the success event.
                        new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                if (list.size() > 0){
                                    rlyAd.removeAllViews();
                                    list.get(0).render();
                                    rlyAd.setVisibility(View.VISIBLE);
                                    rlyAd.addView(list.get(0));
                                }
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        // A failed render hides the container but records no failure event; only
                        // onNoAD reports errors.
                        new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                rlyAd.setVisibility(View.GONE);
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_type","进度弹窗-优量汇-成功");
                        XyAdUtils.onUMEvent("ad_request_num",map);
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                rlyAd.setVisibility(View.GONE);
                            }
                        }.sendMessage(new Message());
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_type","进度弹窗-优量汇-点击");
                        XyAdUtils.onUMEvent("ad_request_num",map);
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                rlyAd.setVisibility(View.GONE);
                            }
                        }.sendMessage(new Message());
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ad_type","进度弹窗-优量汇-失败");
                        XyAdUtils.onUMEvent("ad_request_num",map);

                        Map<String, Object> mapError = new HashMap<>();
                        mapError.put("error_message","进度弹窗-优量汇-"+new Gson().toJson(adError));
                        XyAdUtils.onUMEvent("ad_error", mapError);

                        ALog.e("出错：" + adError.getErrorCode());
                        ALog.e("出错：" + adError.getErrorMsg());
                        // 这些错误码下，该广告位一小时内不再请求
                        if (adError.getErrorCode() == 6000 && adError.getErrorMsg() != null && (adError.getErrorMsg().contains("112001") || adError.getErrorMsg().contains("102006"))){
                            new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    AdCache.setGDTErrorTime(activity, posId, DateUtil.getTimeForInt()+3600);
                                }
                            }.sendMessage(new Message());
                        }

                        if (adError.getErrorCode() == 5013 || adError.getErrorCode() == 5009 || adError.getErrorCode() == 5005 || adError.getErrorCode() == 5004){
                            new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    AdCache.setGDTErrorTime(activity, posId, DateUtil.getTimeForInt()+3600);
                                }
                            }.sendMessage(new Message());
                        }

                        // Hiding is queued after any skip-time writes above, so on the same looper
                        // those writes run first.
                        new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                rlyAd.setVisibility(View.GONE);
                            }
                        }.sendMessage(new Message());
                    }
                });

                // 1 requests a single ad, and onADLoaded only uses the first entry.
                nativeExpressAD.loadAD(1);
            }
        });
    }
}
