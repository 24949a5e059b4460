/*
 * Ties each purchasable subscription to its product id string; getProductId returns that string
 * unchanged.
 */
package com.renlatec.old.mypermissions.consts;

public enum PurchaseableItem
{
	HikariYearlySubscription("ja.mypermissions.permissions.yearlysubscriptionrenewable"),
	WorldWideYearlySubscription("my_permissions_yearly_subs_revoke_10_fr20"),
	WorldWideMonthlyLowPriceSubscription("my_permissions_monthly_subs_3");
	
	String productId;
	
	PurchaseableItem(String productId)
	{
		this.productId = productId;
	}
	
	public String getProductId()
	{
		return this.productId;
	}
}
