/*
 * Request body that adds a user details object to the inherited product and udid fields; the
 * constructor fills it with a new instance.
 */
package com.renlatec.common.subscription.network.requests;

import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;

public class SendUserDetailsRequestBody extends QueryRequestBody{
  public GeneralPartnerUserDetails data;

  public SendUserDetailsRequestBody(){
    super();
    data = new GeneralPartnerUserDetails();
  }
}
