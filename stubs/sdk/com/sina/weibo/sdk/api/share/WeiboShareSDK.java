// Stand-in for the Weibo Android SDK 2.x class WeiboShareSDK: only the members this app calls.
// The share API it makes plays the Weibo client (package com.sina.weibo): sendRequest takes the message and,
// like the client, answers by starting the sending activity again (FLAG_ACTIVITY_SINGLE_TOP, so it reaches
// onNewIntent) with the result in the extras "_weibo_resp_errcode" (0 when the client is installed on the
// host, else 2 = failed) and "_weibo_transaction". handleWeiboResponse reads such an intent back into a
// BaseResponse for the handler; other intents give false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context);
    }

    private static class ShareAPI implements IWeiboShareAPI {

        private final Context context;

        ShareAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return isWeiboInstalled();
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            // Only an activity can be answered.
            if (!(context instanceof Activity)) {
                return false;
            }
            final Intent answer = new Intent(context, context.getClass());
            answer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_ERRCODE, isWeiboInstalled() ? 0 : 2);
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            // The app sends from a worker thread; the answer arrives on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(answer);
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }

        private boolean isWeiboInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
