package com.renlatec.common.subscription.model;

/**
 * Outcome of a redeemed partner code: activated at once, or waiting for the customer's details.
 */
public class RedeemCodeResult {

  public enum State {
    ACTIVATED, REQUIRES_DETAILS
  }

  private final State mState;
  private final String mPartner;

  public RedeemCodeResult(State state, String partner) {
    mState = state;
    mPartner = partner;
  }

  public State getState() {
    return mState;
  }

  public String getPartner() {
    return mPartner;
  }

  @Override
  public String toString() {
    return "RedeemCodeResult{state=" + mState + ", partner='" + mPartner + "'}";
  }
}
