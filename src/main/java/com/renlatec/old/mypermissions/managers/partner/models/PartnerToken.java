/*
 * Holds the token string that Gson serializes into the validation script.
 */
package com.renlatec.old.mypermissions.managers.partner.models;

public class PartnerToken {

	public String token;

	public PartnerToken(String token) {
		this.token = token;
	}
}
