// Stand-in for the Weibo Android SDK 2.x class SendMultiMessageToWeiboRequest: only the members this app uses.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
