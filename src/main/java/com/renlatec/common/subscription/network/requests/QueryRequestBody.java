package com.renlatec.common.subscription.network.requests;

/**
 * Base for bodies that need product and udid. ActivateRequestBody and SendUserDetailsRequestBody
 * extend it.
 */
public class QueryRequestBody {
  /**
   * Product namespace, used to identify the product we use.
   */
  public String product;
  /**
   * Unique customer id.
   */
  public String udid;
}
