package com.renlatec.common.subscription.network.responses;

/** Will hold the millis of when the current plan was purchased */
public class PurchaseTimeResponse {
  /**
   * Primitive long, so it holds 0 rather than null when unset.
   */
  public long purchaseMillis;
}
