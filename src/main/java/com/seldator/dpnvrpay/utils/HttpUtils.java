/*
 * Builds the payment and order-verify URLs and reads values the app needs from its own package:
 * manifest meta-data, a Unix timestamp in seconds and the version code. getRequestUrl chooses a
 * base URL from an int request code. For the pay request, it adds the order fields from the given
 * map as a query string. The meta-data and version helpers look up the current app through
 * PackageManager, so they need a valid Context.
 */
package com.seldator.dpnvrpay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class HttpUtils {
    // 封装请求的URL及请求方式以及请求参数
    public static final String VR_PAY_BASEURL = "https://m.api.vendor.example/vrpay/alipay";
    public static final String VR_VERIFY_BASEURL = "https://m.api.vendor.example/pay/verify/alipay";
    public static final int VR_PAY = 100;// 请求Vr支付
    public static final int VR_VERIFY = 200;// 请求Vr查询订单


    /****
     * 根据不同的Requst标识获取不同的Url
     * @param requst
     * @param bodyRequest
     * @return
     */
    public static String getRequestUrl(int requst, Map bodyRequest) {
        String requestUrl = null;

        // VR_VERIFY gets the bare base URL with no parameters. Any code other than VR_PAY or
        // VR_VERIFY returns null.
        switch (requst) {

            case VR_PAY:

                // Each value is percent-encoded as UTF-8; a missing key is appended as the literal text
                // null; bodyRequest must not be null for this case.
                requestUrl = VR_PAY_BASEURL
                        + "?total_amount=" + Uri.encode(String.valueOf(bodyRequest.get("total_amount")))
                        + "&body=" + Uri.encode(String.valueOf(bodyRequest.get("body")))
                        + "&subject=" + Uri.encode(String.valueOf(bodyRequest.get("subject")))
                        + "&app_id=" + Uri.encode(String.valueOf(bodyRequest.get("app_id")))
                        + "&order_id=" + Uri.encode(String.valueOf(bodyRequest.get("order_id")))
                        + "&timestamp=" + Uri.encode(String.valueOf(bodyRequest.get("timestamp")))
                        + "&version=" + Uri.encode(String.valueOf(bodyRequest.get("version")))
                        + "&sign=" + Uri.encode(String.valueOf(bodyRequest.get("sign")));
                break;
            case VR_VERIFY:
                requestUrl = VR_VERIFY_BASEURL;
                break;

            default:
                break;

        }
        return requestUrl;
    }


    public static String getMetaDataValue(Context context, String name, String default_value) {
        String value = getMetaDataValue(context, name);
        // Only a null lookup is replaced by default_value. A blank but non-null value is returned
        // unchanged.
        return (value == null) ? default_value : value;
    }

    public static String getMetaDataValue(Context context, String name) {
        String value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Looks up this app's own package with GET_META_DATA. Without that flag, metaData
            // would be null.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (null != applicationInfo.metaData) {
                    // Bundle.getString returns null when the key is absent or holds a non-String
                    // value, such as a number written in the manifest.
                    value = applicationInfo.metaData.getString(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the app's own package is treated as unrecoverable and rethrown
            // unchecked.
            throw new RuntimeException("Could not find " + name + " in the manifest.", e);
        }

        // A missing or blank value only logs a warning. The caller still receives null or the
        // blank string.
        if (StringUtils.isBlank(value)) {
            Log.w("DpnVrPay-api", "The name " + name + " is not defined in the manifest file's meta data.");
        }
        return value;
    }

    /**
     *  获取当前时间
     * @return
     */
    public static String getTimeStamp() {

        // Whole seconds since the epoch, using integer division: 1700000000999 ms gives
        // "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        if (mContext != null) {
            try {
                // Returns 0 when the context is null or when the package lookup throws, so callers
                // cannot tell either case apart from a real version code of 0.
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return versionCode;
    }
}
