/*
 * Builds a video-link share request for the WeChat SDK, sends it, and passes the SDK's boolean
 * return to an optional listener. Callers reach one shared manager through get(). shareVideo keeps
 * no state between calls.
 */
package www.imxiaoyu.com.musiceditor.wxapi;

import com.syvivel.common.utils.SystemUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import www.imxiaoyu.com.musiceditor.core.config.WeChatConfig;

/**
 * Shares links through WeChat. The listener hears whether the request reached WeChat.
 */
public class WXShareManager {

    /** 分享到：好友 / 朋友圈 */
    public enum ShareType {
        FRIENDS,
        FRIENDSCIRCLE
    }

    /** 分享结果 */
    public interface ShareResultListener {
        void onShareResult(boolean success);
    }

    private static WXShareManager instance;

    /**
     * Creates the single instance on first use. It is synchronized so that two threads making the
     * first call at once cannot create two instances.
     */
    public static synchronized WXShareManager get() {
        if (instance == null) {
            instance = new WXShareManager();
        }
        return instance;
    }

    /**
     * 分享视频链接
     */
    public void shareVideo(String url, String title, String description, ShareType type, ShareResultListener listener) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage message = new WXMediaMessage(video);
        message.title = title;
        message.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "video" followed by the current milliseconds, so calls made in
        // different milliseconds get different tags.
        req.transaction = "video" + System.currentTimeMillis();
        req.message = message;
        // Only FRIENDSCIRCLE selects the timeline. FRIENDS and a null type both fall to the
        // one-to-one chat scene, and comparing with == does not throw on null.
        req.scene = type == ShareType.FRIENDSCIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // A new API object is created on every call from the shared context and the configured app
        // id.
        IWXAPI api = WXAPIFactory.createWXAPI(SystemUtils.context, WeChatConfig.getAppId());
        boolean sent = api.sendReq(req);
        // A null listener is allowed, and the request is still sent.
        if (listener != null) {
            listener.onShareResult(sent);
        }
    }
}
