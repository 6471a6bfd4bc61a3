// Stand-in for the Tencent Open SDK 2.x (QQ) class QQToken: the app only hands it from QQAuth to QQShare.
package com.tencent.connect.auth;

public class QQToken {
}
