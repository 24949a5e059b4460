/*
 * Holds one product's configuration. String-id fields are turned into StringModel titles when
 * resolveDynamicStrings is called with a DynamicStrings set. The titles are transient, so Gson and
 * Java serialization skip them; they are rebuilt from the ids instead of being stored.
 */
package com.renlatec.common.subscription.model;

import com.renlatec.common.config.DynamicStrings;
import com.renlatec.common.config.DynamicStringsContainer;
import com.renlatec.common.resource.StringModel;

public class InAppProductConfig extends DynamicStringsContainer {
	public String id;
	public String planId;

	private String myAccountTitleStringId;
	private String paywallTitleStringId;
	private String priceSuffixStringId;

	public boolean mostValuable;

	public String productType;

	public long customExpiry;

	public transient StringModel myAccountTitle;
	public transient StringModel paywallTitle;
	public transient StringModel priceSuffix;

	{
		myAccountTitle = new StringModel("");
		paywallTitle = new StringModel("");
		priceSuffix = new StringModel("");
	}

	@Override
	public String toString() {
		return "InAppProductConfiguration{" +
				"id='" + id + '\'' +
				"planId='" + planId + '\'' +
				", myAccountTitleStringId='" + myAccountTitleStringId + '\'' +
				", paywallTitleStringId='" + paywallTitleStringId + '\'' +
				", priceSuffixStringId='" + priceSuffixStringId + '\'' +
				", mostValuable=" + mostValuable +
				", productType='" + productType + '\'' +
				", customExpiry=" + customExpiry +
				", myAccountTitle='" + myAccountTitle.loadString() + '\'' +
				", paywallTitle='" + paywallTitle.loadString() + '\'' +
				", priceSuffix='" + priceSuffix.loadString() + '\'' +
				'}';
	}

	@Override
	protected void resolveDynamicStrings(DynamicStrings dynamicStrings) {
		// Replaces the placeholders; each model is built from the matching *StringId field, which
		// Gson fills from the configuration.
		myAccountTitle = new StringModel(myAccountTitleStringId, dynamicStrings);
		paywallTitle = new StringModel(paywallTitleStringId, dynamicStrings);
		priceSuffix = new StringModel(priceSuffixStringId, dynamicStrings);
	}
}
