// Stand-in for the Weibo Android SDK 2.x interface IWeiboHandler: only the members this app uses.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
