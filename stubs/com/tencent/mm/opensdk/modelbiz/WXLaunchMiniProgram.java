/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat is never installed here, so
 * no request is sent and nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Opening a mini program. */
public class WXLaunchMiniProgram {

    /** Which mini program, at which page. */
    public static class Req extends BaseReq {

        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType = MINIPTOGRAM_TYPE_RELEASE;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }

    /** The mini program's answer. */
    public static class Resp extends BaseResp {

        public String extMsg;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }
}
