/*
 * Holds a single grace-period end time in milliseconds from a response.
 */
package com.renlatec.common.subscription.network.responses;

public class GraceUntilResponse {
  public long graceUntilMillis;
}
