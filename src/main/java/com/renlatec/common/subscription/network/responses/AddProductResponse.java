/*
 * Holds the active flag and the purchase and expiration times in milliseconds; toString prints
 * purchase before expiration.
 */
package com.renlatec.common.subscription.network.responses;

public class AddProductResponse {
  public boolean active;
  public long expirationMillis;
  public long purchaseMillis;

  @Override
  public String toString() {
    return "AddProductResponse{" +
        "active=" + active +
        ", purchaseMillis=" + purchaseMillis +
        ", expirationMillis=" + expirationMillis +
        '}';
  }
}
