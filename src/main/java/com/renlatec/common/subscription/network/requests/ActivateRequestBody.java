package com.renlatec.common.subscription.network.requests;

/**
 * Inherits product and udid from QueryRequestBody and adds device and token fields.
 */
public class ActivateRequestBody extends QueryRequestBody{
  public String deviceModel;
  /**
   * Similar to {@link #deviceModel} but supposed to identify the operating system.
   */
  public String platform;
  public String token;
}
