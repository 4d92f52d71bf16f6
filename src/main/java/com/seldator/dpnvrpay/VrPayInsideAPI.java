/*
 * Runs one pay flow for a native host. Pay signs the order fields with the seller secret, fetches
 * an order string from the backend by GET, and launches VrPay with it. The result comes back
 * through SyncPayCallbackData, which checks the status, posts the signed result to a verify
 * endpoint, then compares the app id and amount. Every outcome ends in leave, which wraps a result
 * code and the stored order fields as JSON for the native onIPayResult. Order fields persist
 * between Pay and the callback, and a later Pay overwrites them.
 */
package com.seldator.dpnvrpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.alipay.vr.pay.sdk.VrPay;
import com.alipay.vr.pay.sdk.VrPayException;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.seldator.dpnvrpay.bean.DpnRequestResult;
import com.seldator.dpnvrpay.bean.PayResponseResult;
import com.seldator.dpnvrpay.bean.PayResult;
import com.seldator.dpnvrpay.network.VolleyListenerInterface;
import com.seldator.dpnvrpay.network.VolleyRequestUtil;
import com.seldator.dpnvrpay.utils.DigestUtils;
import com.seldator.dpnvrpay.utils.GsonUtil;
import com.seldator.dpnvrpay.utils.HttpUtils;
import com.seldator.dpnvrpay.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DPN VR支付SDK内部使用类
 * 
 */
public class VrPayInsideAPI {
	private final static String TAG = "DpnVrPay-api";
	
	/**
	 * Held weakly so the singleton does not keep the activity alive; it is read only by
	 * getLaunchedTopActivity during construction.
	 */
	private final WeakReference<Activity> actWeakReference;
	/**
	 * Uses the one-argument VrPay constructor, so act must implement VrPayCallback or construction
	 * throws IllegalArgumentException.
	 */
	private VrPay vrPay = null;
	
	/**
	 * Static, so the credentials are shared across instances. Until SetSellerAppID is called they
	 * are empty, and buildKeyValue turns the blank app_id into an empty entry in the signed
	 * string.
	 */
	private static String sellerAppID = "";
	private static String sellerSecret = "";
	private static VrPayInsideAPI mInstance = null;
	/**
	 * Copied from the arguments of the last Pay call and echoed in every leave JSON;
	 * wrappedOutTradeNo is compared with the verified out_trade_no.
	 */
	private String sellerTradeNo = "";
	private String sellerAmount = "";
	private String sellerSubject = "";
	private String sellerBody = "";	
	private String wrappedOutTradeNo = "";
	private boolean DEBUG = true;

	/**
	 * Loads the native library first, because setLaunchTopActivity below is native. Also installs
	 * the shared Volley queue that both requests use.
	 */
	public VrPayInsideAPI(Activity act) {
		Log.d(TAG, "load library deepon_vrpay");
		System.loadLibrary("seldator_vrpay");
		vrPay = new VrPay(act);
		actWeakReference = new WeakReference<Activity>(act);
		VolleyRequestUtil.volleyQueue = Volley.newRequestQueue(act);
		// Throws unless some activity in this package declares the custom VRPAY category with
		// ACTION_MAIN, so the manifest must include one.
		String launchTopActivityName = getLaunchedTopActivity();
		if (StringUtils.isBlank(launchTopActivityName)) {
			throw new RuntimeException("Could not find this application top launch activity name.");
		}
		
		// Native code receives the name in slash form, for example a.b.Main becomes a/b/Main, as
		// UTF-8 bytes.
		try {
			//set activity name to jni environment
			setLaunchTopActivity(launchTopActivityName.replace(".", "/").getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the singleton lazily. act is used only on the first call; later calls return the
	 * existing instance whichever activity they pass.
	 */
	public static synchronized VrPayInsideAPI getInstance(Activity act) {
		if (mInstance == null) {
			synchronized (VrPayInsideAPI.class) {
				if (mInstance == null) {
					mInstance = new VrPayInsideAPI(act);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Blank values throw RuntimeException and leave the previous credentials unchanged.
	 */
	public void SetSellerAppID(String appid, String secret) {
		if (StringUtils.isBlank(appid) || StringUtils.isBlank(secret)) {
			throw new RuntimeException("App id or secret number is null. return");
		}
		sellerAppID = appid;
		sellerSecret = secret;
	}
	
	/**
	 * dpn vr payment
	 * @param seller_tradeno	Billing number
	 * @param seller_amount		Pay amount
	 * @param seller_subject	Payment order name
	 * @param seller_body		Payment order content
	 */
	public void Pay(String seller_tradeno, String seller_amount, String seller_subject, String seller_body) {		
		if (DEBUG)
		{
			Log.d(TAG, "seller Pay - tradeno={" + seller_tradeno + "},amount={" + seller_amount + "},subject={"
					 + seller_subject + "},body={" + seller_body + "}");
		}
		
		sellerTradeNo = seller_tradeno;
		wrappedOutTradeNo = seller_tradeno;
		sellerAmount = seller_amount;
		sellerSubject = seller_subject;
		sellerBody = seller_body;
				
		// The same map feeds both the signature and the URL query. sign is added only after
		// getSign has read the map, so sign is not part of its own input.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("app_id", sellerAppID);
		paramMap.put("total_amount", seller_amount);
		paramMap.put("order_id", seller_tradeno);
		paramMap.put("subject", seller_subject);
		paramMap.put("body", seller_body);
		paramMap.put("timestamp", HttpUtils.getTimeStamp());
		paramMap.put("version", "1.0");
		paramMap.put("sign", getSign(paramMap));
		if (DEBUG) 
		{
			Log.d(TAG, "param sign: " + paramMap.get("sign"));
		}
		
		// A blank URL ends the flow with -1000 before any network call is made.
		String url = HttpUtils.getRequestUrl(HttpUtils.VR_PAY, paramMap);
		if (StringUtils.isBlank(url)) {
			Log.e(TAG, "get request url == null");
			leave("-1000");
			return;
		}
		
		if (DEBUG) 
		{
			Log.d(TAG, "request url: " + url);
		}
		
		// The callbacks run asynchronously after Pay has returned. A non-blank body is parsed as
		// JSON, and its data field becomes the orderStr handed to VrPay.
		VolleyRequestUtil.RequestGet(url, "vrpay",
				new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {					
					@Override
					public void onMySuccess(String result) {
						if (StringUtils.isBlank(result)) {
							Log.e(TAG, "get request get content == null");
							leave("-1000");
							return;
						}
						
						DpnRequestResult requestResult = GsonUtil.parseJsonToBean(result, DpnRequestResult.class);
						if (DEBUG) {
							Log.d(TAG, "dpn request result: " + requestResult.toString());
						}					
				
						String orderStr = requestResult.getData();
						if (DEBUG) {
							Log.d(TAG, "orderStr: " + orderStr);
						}
						
						// If VrPay's activity reference has been cleared, pay returns silently and
						// no result is reported for this order.
						final Bundle args = new Bundle();
						args.putString("orderStr", orderStr);
						try {
							vrPay.pay(args);
						} catch (VrPayException e) {
							e.printStackTrace();
							leave("-1000");
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						Log.e(TAG, "VRPay request out trade no failed: " + error.toString());
						leave("-1000");
					}
				});
	}
	
	/**
	 * Callback VR payment results
	 * @param args	Specific callback from VrPay
	 */
	public void SyncPayCallbackData(String action, Bundle args) {		
		// Accepts only the pay action. Any other action, a missing or unparsable result, or a
		// blank resultStatus reports -2000.
		if (DEBUG)
		{
			Log.d(TAG, "result: " + action + ", " + args.toString());
		}
		
		if (!"pay".equals(action)) {
			Log.e(TAG, "Wrong on callback method [" + action + "]");
			leave("-2000");
			return;
		}
		
		String resultJson = args.getString("result");
		final PayResult payResult = GsonUtil.parseJsonToBean(resultJson, PayResult.class);		
		if (payResult == null || StringUtils.isBlank(payResult.getResultStatus())) {
			Log.e(TAG, "Null callback result or status");
			leave("-2000");
			return;
		}
		
		String resultStatus = payResult.getResultStatus();	
		Log.d(TAG, "Callback result status code: " + resultStatus);
		// Any status other than 9000 is passed on unchanged as the final code; for example, 6001
		// yields "user midway cancelled" from getDescriptionFromCode.
		if (StringUtils.isEquals("9000", resultStatus)) {
			//status is success, continue
		} else {
			leave(resultStatus);
			return;
		}
		
		// The inner result JSON carries the signature and the trade response. Only the response's
		// string form and the sign are posted for verification.
		PayResponseResult payResponseResult = GsonUtil.parseJsonToBean(payResult.getResult(), 
				PayResponseResult.class);
		
		final String sign = payResponseResult.getSign();
		final String signType = payResponseResult.getSign_type();
		final PayResponseResult.PayResponse origContent = 
				payResponseResult.getAlipay_trade_app_pay_response();
		if (DEBUG)
		{
			Log.d(TAG, "sign={" + sign + "};signType={" + signType + "};origContent={" + origContent.toString() + "}");
		}
		
		String url = HttpUtils.getRequestUrl(HttpUtils.VR_VERIFY, null);
		if (StringUtils.isBlank(url)) {
			Log.e(TAG, "get request url == null");
			leave("-1000");
			return;
		}
		
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("result", origContent.toString());
		postData.put("sign", sign);
		// A body of exactly 1 from the verify endpoint means the check passed. Any other body, or
		// a network error, reports -2000.
		VolleyRequestUtil.RequestPost(url, "payresult", postData,
				new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {					
					@Override
					public void onMySuccess(String result) {
						if (DEBUG)
						{
							Log.d(TAG, "result: " + result);
						}
						
						if (StringUtils.isEquals("1", result)) {
							//validation is ok
							String outTradeNo = origContent.getOut_trade_no();					
							String totalAmount = origContent.getTotal_amount();			
							String appID = origContent.getApp_id();				
							
							// The app id in the verified response must equal the one returned by
							// the native getPrivateAPPID.
							if (!StringUtils.isEquals(getPrivateAPPID(), appID)) {
								Log.e(TAG, "Callback content app_id mismatched");
								leave("-2000");
								return;
							}
							
							// A trade number mismatch is only logged; the flow still goes on to
							// the amount check.
							if (!StringUtils.isEquals(wrappedOutTradeNo, outTradeNo)) {
								Log.e(TAG, "Callback content trade_no mismatched");
							}
							
							// callback amount is scaled by 100 before comparing with the seller amount
							String totalfee = totalAmount;
							// The response amount is scaled by 100 as a float before comparison,
							// so 2.00 becomes "200.0" and is matched against sellerAmount by
							// isValueEquals. If parsing fails, the raw string is compared instead.
							try {								
								float fTotalFee = Float.parseFloat(totalfee);
								totalfee = String.valueOf(fTotalFee * 100);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							if (!StringUtils.isValueEquals(sellerAmount, totalfee)) {
								Log.e(TAG, "Callback content total_amount mismatched " + sellerAmount + " " + totalfee);
								leave("-2000");
								return;
							}
							
							// Reached only when verification, the app id and the amount all pass.
							leave("9000");
						} else {
							Log.e(TAG, "Callback content verify failed");
							leave("-2000");
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						Log.e(TAG, "Callback content verify failed: " +  error.toString());
						leave("-2000");
					}
				});
	}
	
	/**
	 * Always echoes the stored order fields, so even early failures report the last Pay call's
	 * order.
	 */
	private String buildCallbackJson(String resultcode)
	{
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("code", resultcode);
		keyValues.put("description", getDescriptionFromCode(resultcode));
		keyValues.put("appid", sellerAppID);	
		keyValues.put("tradeno", sellerTradeNo);	
		keyValues.put("amount", sellerAmount);		
		keyValues.put("subject", sellerSubject);	
		keyValues.put("body", sellerBody);		
		return GsonUtil.parseMapToJson(keyValues);
	}
	
	/**
	 * A non-numeric code becomes 0 for the int argument, while the original string still goes into
	 * the JSON and picks the description.
	 */
	private void leave(String resultcode)
	{			
		int resultCodeInt = 0;
		try {
			resultCodeInt = Integer.parseInt(resultcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		callOnIPayResult(resultCodeInt, buildCallbackJson(resultcode));
	}
	
	/**
	 * Codes not listed, including statuses passed through from the pay result, map to "other
	 * errors"; 6004 and 8000 share the same text.
	 */
	public String getDescriptionFromCode(String resultcode)
	{
		if (StringUtils.isEquals(resultcode, "9000")) {
			return "";
		} else if (StringUtils.isEquals(resultcode, "4000")) {
			return "trade payment failed";
		} else if (StringUtils.isEquals(resultcode, "6001")) {
			return "user midway cancelled";
		} else if (StringUtils.isEquals(resultcode, "6002")) {
			return "network connection error";
		} else if (StringUtils.isEquals(resultcode, "5000")) {
			return "repeated request";
		} else if (StringUtils.isEquals(resultcode, "6004")) {
			return "unknown pay result, please recheck from server";
		} else if (StringUtils.isEquals(resultcode, "8000")) {
			return "unknown pay result, please recheck from server";
		} else if (StringUtils.isEquals(resultcode, "-1000")) {
			return "pay request call error";
		} else if (StringUtils.isEquals(resultcode, "-2000")) {
			return "callback content verify failed";
		} else {
			return "other errors";
		}
	}
	
	//Deliver pay result to native code
	private void callOnIPayResult(int resultcode, String resultjson)
	{
		// UTF-8 is always supported on Java, so the catch is not expected to run.
		try {
			onIPayResult(resultcode, resultjson.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Getting the application has a launch activity name
	 * @return launch activity name, or empty string if not found
	 */
	private String getLaunchedTopActivity() {
		// Returns empty if the package lookup fails or no activity of this package handles MAIN
		// with the custom category. The first match wins.
		String thePackageName = "";
		Activity activity = actWeakReference.get();
		// Get package information
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);     
			thePackageName = info.packageName;
			Log.v(TAG, "the package name = " + thePackageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory("com.seldator.CATEGORY_VRPAY");
		// The query can match activities in other installed packages, so results are filtered by
		// this package's name.
		List<ResolveInfo> packageInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < packageInfos.size(); i++) {     
		    String packageName = packageInfos.get(i).activityInfo.packageName;
		    String launcherActivityName = packageInfos.get(i).activityInfo.name;
		    if (StringUtils.isEquals(thePackageName, packageName)) {
		    	Log.v(TAG, "the launch top activity name = " + launcherActivityName);
		    	return launcherActivityName;
		    }
		}
		
		return "";
	}
	
	/**
	 * Generate pay to need sign and build URL
	 *
	 */
	private String getSign(Map<String, String> map)  {  
		// Builds "k"="v" pairs joined by & in sorted key order, appends | and the secret, and
		// returns the MD5 of that string. For example, {a:1, b:2} with secret s hashes
		// "a"="1"&"b"="2"|s.
		List<String> keys = new ArrayList<String>(map.keySet());  
		// key sorted
		Collections.sort(keys);  
		// build the new URL data 	
		StringBuilder pinfo = new StringBuilder();  
		// A blank pair still adds its & separator, leaving && in the string. The map must be
		// non-empty, because the trailing & is removed unconditionally.
		for (int i = 0; i < keys.size(); i++) {  
		    String key = keys.get(i);  
		    String value = map.get(key);     
		    pinfo.append(buildKeyValue(key, value, false));  
	        // stitching parameter 
	        pinfo.append("&");  
	    }        
	    // remove the last & symbol
	    pinfo.deleteCharAt(pinfo.length() - 1);
	    pinfo.append("|");
	    pinfo.append(sellerSecret);
		// The logged text cuts the secret's length plus one from the end, dropping both the | and
		// the secret.
		if (DEBUG)
		{
			// the secret part is left out of the log
			Log.d(TAG, "param getSign string: " + pinfo.substring(0, pinfo.length() - sellerSecret.length() - 1));
		}
		 // for parameters after adjustment of URL, disposable MD5
		return DigestUtils.md5(pinfo.toString());
	}
	
	/**
	 * Returns empty for a blank key or value. With isEncode set, the value is URL-encoded; getSign
	 * always passes false.
	 */
	private String buildKeyValue(String key, String value, boolean isEncode) {
		if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
			return "";
		}

	    StringBuilder sb = new StringBuilder();
	    sb.append("\"");
	    sb.append(key);
	    sb.append("\"");
	    sb.append("=");
	    if (isEncode) {
	    	try {
	    		sb.append("\"");
	    		sb.append(URLEncoder.encode(value, "UTF-8"));
	    		sb.append("\"");
	    	} catch (UnsupportedEncodingException e) {
	    		sb.append(value);
				sb.append("\"");
	    	}
	    } else {
	    	sb.append("\"");
	        sb.append(value);
			sb.append("\"");
	    }
	    return sb.toString();
	}
	
	/**
	 * Implemented in the library loaded by the constructor. getPrivateAPPID supplies the app id
	 * checked during verification, and onIPayResult receives every final result via leave.
	 */
	public native String getPrivateAPPID();
	public native void onIPayResult(int resultcode, byte[] resultjson);
	public native void setLaunchTopActivity(byte[] topActivityName);
	public native String getAccessToken(byte[] parameter);
}
