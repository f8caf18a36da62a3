/*
 * Immutable holder for one payment outcome, filled by the constructor and read through getters;
 * the class never checks resultStatus itself, so callers compare it with "9000".
 */
package com.fennotix.cpcn_pay_sdk;

/**
 * 支付结果：resultStatus 为 "9000" 表示支付成功，其他为未支付或失败；result 为支付应用返回的结果串，memo 为说明
 */
public class PayResult {
  private final String resultStatus;
  private final String result;
  private final String memo;

  public PayResult(String resultStatus, String result, String memo) {
    this.resultStatus = resultStatus;
    this.result = result;
    this.memo = memo;
  }

  public String getResultStatus() {
    return resultStatus;
  }

  public String getResult() {
    return result;
  }

  public String getMemo() {
    return memo;
  }
}
