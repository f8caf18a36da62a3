/*
 * Stand-in for the CPCN pay SDK's dispatcher (支付分发替身; the SDK is not served). The real one checks the order and
 * hands it to the Alipay / WeChat apps, a billing service that can't be had here. This one makes the same checks
 * (a host and a non-empty payContent) and hands the order to {@link #billing}, which answers every order unpaid
 * (resultStatus "6001", 用户中途取消); the answer reaches the callback on the main thread, as the SDK delivers it.
 */
package com.fennotix.cpcn_pay_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class PayDispatcher {

  /** 支付应用：收到订单，给出支付结果 */
  public interface Billing {
    PayResult pay(String payContent, String signData);
  }

  /** 收订单的支付应用；默认一律未支付 */
  public static Billing billing = new Billing() {
    @Override
    public PayResult pay(String payContent, String signData) {
      return new PayResult("6001", "", "用户中途取消");
    }
  };

  static boolean startFromActivity(Activity activity, String payContent, final PayCallback callback) {
    if (activity == null || TextUtils.isEmpty(payContent)) {
      return false;
    }
    final PayResult result = billing.pay(payContent, null);
    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onResult(result);
        }
      });
    }
    return true;
  }

  static boolean startFromContext(Context context, String payContent, String signData) {
    if (context == null || TextUtils.isEmpty(payContent)) {
      return false;
    }
    // 无回调：结果由支付应用自行交回
    billing.pay(payContent, signData);
    return true;
  }
}
