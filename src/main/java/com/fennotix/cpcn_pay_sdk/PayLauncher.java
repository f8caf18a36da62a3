package com.fennotix.cpcn_pay_sdk;

import android.app.Activity;
import android.content.Context;

/**
 * SDK 对外入口
 */
public final class PayLauncher {

  /**
   * @param activity 当前的Activity实例
   * @param payContent 支付的参数
   * @param callback 支付的结果回调
   *
   * @return 仅做预置验证， true代表可以拉起界面， false反之
   */
  public static boolean startPaymentFromActivity (Activity activity, String payContent, PayCallback callback) {
    // Forwards unchanged. The boolean reports only the pre-launch check; the payment outcome
    // arrives later through the callback.
    return PayDispatcher.startFromActivity(activity, payContent, callback);
  }

  /**
   * @param context  非Activity实例
   * @param payContent 支付的参数, 需要转进参数中指定parent_app对应的值
   *
   * @return 仅做预置验证， true代表可以拉起界面， false反之
   */
  public static boolean startPaymentFromContext (Context context, String payContent,
      String signData) {
    // This variant takes no callback, and signData is passed through as given.
    return PayDispatcher.startFromContext(context, payContent, signData);
  }

}
