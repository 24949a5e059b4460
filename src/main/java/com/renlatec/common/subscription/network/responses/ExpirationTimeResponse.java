package com.renlatec.common.subscription.network.responses;

/**
 * Response from the server when we ask for the expiration time
 */
public class ExpirationTimeResponse {
  /** Expiration time in millis */
  public long expirationMillis;
}
