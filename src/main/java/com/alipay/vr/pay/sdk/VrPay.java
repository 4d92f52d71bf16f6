package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class VrPay {

    /**
     * Activity 弱引用
     */
    private final WeakReference<Activity> activityRef;

    /**
     * 支付 Callback 弱引用
     */
    private final WeakReference<VrPayCallback> callbackRef;

    /**
     * 当前支付实例
     */
    private static VrPay currentInstance;

    /**
     * Create pay instance.
     *
     * @param activity Caller Activity, must not be null. If use this constructor,
     *                 the caller Activity must implement {@link com.alipay.vr.pay.sdk.VrPayCallback} interface,
     *                 then callback will be returned in Activity#onResponse method.
     * @throws IllegalArgumentException while activity is null or not implement com.alipay.vr.pay.sdk.VrPayCallback.
     */
    public VrPay(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null.");
        }

        if (!(activity instanceof VrPayCallback)) {
            throw new IllegalArgumentException(
                    "activity must implement VrPayCallback.");
        }

        activityRef = new WeakReference<Activity>(activity);
        callbackRef = new WeakReference<VrPayCallback>((VrPayCallback) activity);
        currentInstance = this;
    }

    /**
     * Create pay instance.
     *
     * @param activity Caller Activity, must not be null. Callback will be return in interface callback method.
     * @param callback Interface callback, must not be null. The caller's Activity did not implement
     *                 {@link com.alipay.vr.pay.sdk.VrPayCallback} interface. For example, caller is a fragment,
     *                 this parameter must not null.
     * @throws IllegalArgumentException while activity is null  or callback is null.
     */
    public VrPay(Activity activity, VrPayCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null.");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        activityRef = new WeakReference<Activity>(activity);
        callbackRef = new WeakReference<VrPayCallback>(callback);
        currentInstance = this;
    }

    /**
     * 获得当前支付实例
     *
     * @return 当前支付实例。没有实例时返回null.
     */
    static VrPay getCurrent() {
        return currentInstance;
    }

    /**
     * Invoke pay to alipay server.
     *
     * @param args Payment parameter, must not null.
     * @throws IllegalArgumentException If parameter is null.
     * @throws VrPayException If the pay service is not available.
     */
    public void pay(Bundle args) throws VrPayException {
        if (args == null) {
            throw new IllegalArgumentException("args must not be null.");
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        checkStatus(activity);        // 检测当前时候可用功能

        Intent intent = new Intent("action.alipay.vr.pay");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "pay");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        intent.putExtras(args);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void accountInit(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        checkStatus(activity);        // 检测当前时候可用功能

        Intent intent = new Intent("action.alipay.vr.accountInit");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "accountInit");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void accountInitCancel(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        checkStatus(activity);        // 检测当前时候可用功能

        Intent intent = new Intent("action.alipay.vr.accountInit");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "accountInitCancel");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void checkBinding(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        checkStatus(activity);        // 检测当前时候可用功能

        Intent intent = new Intent("action.alipay.vr.checkBinding");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "checkBinding");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 接收支付结果用的方法
     *
     * @param intent 支付结果
     */
    void deliverResult(Intent intent) {
        VrPayCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        final boolean fromAlipayVr = bundle.getBoolean("from_alipay_vr", false);
        final boolean fromAlipayInside = bundle.getBoolean("from_alipay_inside", false);
        final String method = bundle.getString("method", "");

        if (!fromAlipayVr || !fromAlipayInside || TextUtils.isEmpty(method)) {
            return;
        }

        Activity activity = activityRef.get();
        if (null != activity) {
            bringToFront(activity);
        }
        callback.onResponse(method, bundle);
    }

    /**
     * 将自己拽到前台
     */
    private void bringToFront(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity
                    .getSystemService(Activity.ACTIVITY_SERVICE);
            am.moveTaskToFront(activity.getTaskId(),
                    ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测当前可用功能
     *
     * @throws VrPayException 功能不可用时
     */
    private void checkStatus(Activity context) throws VrPayException {
        b status = a.a(context, 0);
        if (status != b.SUCCESS) {
            throw new VrPayException(status.toString());
        }
    }
}
