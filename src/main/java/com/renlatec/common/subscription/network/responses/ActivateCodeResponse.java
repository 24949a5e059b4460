/*
 * Holds the partner and session strings returned for a code activation, with a readable toString.
 */
package com.renlatec.common.subscription.network.responses;

public class ActivateCodeResponse {
  public String partner;
  public String session;

  @Override
  public String toString() {
    return "ActivateCodeResponse{" +
        "partner='" + partner + '\'' +
        ", session='" + session + '\'' +
        '}';
  }
}
