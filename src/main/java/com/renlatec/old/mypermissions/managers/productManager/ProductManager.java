/*
 * Derives the store product and a product-name string from the app type and the country reported
 * by IPManager. init must fetch IPManager before either method is called.
 */
package com.renlatec.old.mypermissions.managers.productManager;

import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.PurchaseableItem;
import com.renlatec.old.mypermissions.managers.ipmanager.IPManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.Country;
import com.renlatec.old.mypermissions.ui.BaseManager;

public class ProductManager extends BaseManager
{
    private IPManager ipManager;

    public PurchaseableItem getPurchasableProduct()
    {
        String countryCode = "";
        Country country = ipManager.getCountry();
        if (country == null)
        {
            // A missing country falls back to one with an empty code, so getIAPProduct still
            // receives a code.
            country = new Country();
            country.country = countryCode;
        }

        PurchaseableItem purchaseableItem = ApplicationType.getType().getIAPProduct(country.country);

        return purchaseableItem;
    }

    @Override
    protected void init()
    {
        ipManager = getManager(IPManager.class);
    }

    public String getApplicationProductName()
    {
        Country country = ipManager.getCountry();
        // For example, product name X and country US give X/US; without a country the result is
        // X/.
        String productName = String.format("%s/%s", ApplicationType.getType().productName, country != null ? country.country : "");
        return productName;
    }
}
