package com.renlatec.common.subscription.network.model;

/**
 * Customer details a partner may require after a code is redeemed. Read from and written to the
 * partner server ("user_det") and cached as JSON in the subscription prefs.
 */
public class GeneralPartnerUserDetails {
  public String name;
  public String email;
  public String phone;

  public GeneralPartnerUserDetails() {
  }

  public GeneralPartnerUserDetails(String name, String email, String phone) {
    this.name = name;
    this.email = email;
    this.phone = phone;
  }

  @Override
  public String toString() {
    return "GeneralPartnerUserDetails{" +
        "name='" + name + '\'' +
        ", email='" + email + '\'' +
        ", phone='" + phone + '\'' +
        '}';
  }
}
