// Stand-in for the WeChat SDK (libammsdk) class WXAPIFactory: only the members this app calls.
// The IWXAPI it makes plays the WeChat client (package com.tencent.mm): isWXAppInstalled answers from the
// host's package manager. With the client installed, sendReq answers like WeChat does: it starts the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent extras "_wxapi_command_type" (ConstantsAPI),
// "_wxapi_baseresp_errcode" (0), "_wxapi_baseresp_transaction", "_wxapi_baseresp_openId" (the open id of the
// client's one user, the same for the whole process) and, for a SendAuth.Req,
// "_wxapi_sendauth_resp_token" (the code, made up per call) and "_wxapi_sendauth_resp_state" (the request's
// state). handleIntent reads such an intent back into a SendAuth.Resp or SendMessageToWX.Resp for the
// handler's onResp. Without the client sendReq sends nothing and answers false.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";

    /** The WeChat client's signed-in user, as this app sees them. */
    private static final String OPEN_ID = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context);
    }

    private static class WXAPI implements IWXAPI {

        private final Context context;

        WXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            String packageName = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            answer.putExtra(EXTRA_OPEN_ID, OPEN_ID);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                authResp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                resp = authResp;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
