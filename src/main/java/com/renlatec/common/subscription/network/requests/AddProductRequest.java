package com.renlatec.common.subscription.network.requests;

/** Used for adding an In-App product to the server */
public class AddProductRequest {
  /**
   * This class does not extend QueryRequestBody and carries its own customer_id.
   */
  public String customer_id;
  /** Product name, e.g "com.example.product-1" */
  public String product_namespace;
  public String receiptData;
  public String store;
}
