/*
 * Mutable holder for one country string, delivered through onCountryReceived.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

public class Country {
    public String country;
}
