/*
 * Holds a single paid flag as read from a response.
 */
package com.renlatec.common.subscription.network.responses;

public class IsPaidResponse {
  public boolean isPaid;
}
