package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import android.graphics.Bitmap;

/**
 * An icon row: its URL and, once loaded, the bitmap held in memory.
 */
public class DB_Icon {

	private long dbId = -1;

	private final String iconUrl;

	private transient Bitmap icon;

	public DB_Icon(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	DB_Icon(long dbId, String iconUrl) {
		this.dbId = dbId;
		this.iconUrl = iconUrl;
	}

	public long getDbId() {
		return dbId;
	}

	void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public boolean isValid() {
		return iconUrl != null && iconUrl.length() > 0;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "DB_Icon{" + dbId + ", " + iconUrl + "}";
	}
}
