/*
 * Receives the PayResult of a payment through a single onResult callback.
 */
package com.fennotix.cpcn_pay_sdk;

/**
 * 支付结果的回调接口类，参数见下面定义
 */
public interface PayCallback {
  void onResult(PayResult payResult);
}
