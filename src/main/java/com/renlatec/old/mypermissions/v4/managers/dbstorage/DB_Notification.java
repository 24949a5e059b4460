package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import com.renlatec.old.mypermissions.ui.BaseManager;

/**
 * A notification record: the id the system shows it under, its type, how often and when it was
 * last shown.
 */
public class DB_Notification {

	private long dbId = -1;

	private short notificationSystemId = -1;

	private int type;

	private int shownCount;

	private long lastShown;

	public DB_Notification() {
	}

	DB_Notification(long dbId, short notificationSystemId, int type, int shownCount, long lastShown) {
		this.dbId = dbId;
		this.notificationSystemId = notificationSystemId;
		this.type = type;
		this.shownCount = shownCount;
		this.lastShown = lastShown;
	}

	/**
	 * Gives a new record a random positive system id.
	 */
	public void init() {
		if (notificationSystemId == -1) {
			notificationSystemId = BaseManager.getNextRandomPositiveShort();
		}
	}

	public long getDbId() {
		return dbId;
	}

	void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public short getNotificationSystemId() {
		return notificationSystemId;
	}

	public void setNotificationSystemId(short notificationSystemId) {
		this.notificationSystemId = notificationSystemId;
	}

	public int getShownCount() {
		return shownCount;
	}

	public void setShownCount(int shownCount) {
		this.shownCount = shownCount;
	}

	public long getLastShown() {
		return lastShown;
	}

	/**
	 * Counts one more showing, now.
	 */
	public void notificationShown() {
		shownCount++;
		lastShown = System.currentTimeMillis();
	}

	/**
	 * True when at least the given milliseconds passed since the last showing (always true if it
	 * was never shown).
	 */
	public boolean isIntervalPassed(long interval) {
		return System.currentTimeMillis() - lastShown >= interval;
	}

	public boolean wasShownInTheLast(long interval) {
		return lastShown != 0 && System.currentTimeMillis() - lastShown < interval;
	}

	@Override
	public String toString() {
		return "DB_Notification{dbId=" + dbId + ", systemId=" + notificationSystemId + ", type=" + type + ", shown=" + shownCount + ", last=" + lastShown + "}";
	}
}
