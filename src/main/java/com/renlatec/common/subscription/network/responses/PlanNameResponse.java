/*
 * Holds the plan name string as read from a response.
 */
package com.renlatec.common.subscription.network.responses;

public class PlanNameResponse {
  public String plan;
}
