// Stand-in for the Tencent Open SDK 2.x (QQ) interface IUiListener: only the members this app calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
