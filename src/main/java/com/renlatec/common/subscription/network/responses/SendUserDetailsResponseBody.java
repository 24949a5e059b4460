/*
 * Holds the single done flag returned after sending user details, with a readable toString.
 */
package com.renlatec.common.subscription.network.responses;

public class SendUserDetailsResponseBody {
  public boolean done;

  @Override
  public String toString() {
    return "SendUserDetailsResponseBody{" +
        "done=" + done +
        '}';
  }
}
