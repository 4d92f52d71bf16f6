package com.alipay.vr.pay.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 钱包应用检测
 */
class a {

    /**
     * @param context        调用方 Context
     * @param minVersionCode 钱包应用所需的最低版本号
     * @return 钱包可用时 {@link b#SUCCESS}
     */
    static b a(Context context, int minVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.alipay.vr.vrpay", 0);
            return info.versionCode >= minVersionCode ? b.SUCCESS : b.WALLET_VERSION_TOO_LOW;
        } catch (PackageManager.NameNotFoundException e) {
            return b.WALLET_NOT_INSTALLED;
        }
    }
}
