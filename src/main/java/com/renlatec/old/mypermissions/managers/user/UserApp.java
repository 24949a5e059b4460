/*
 * Wraps a JSONObject that records one app found for a service: its package name, service, risk
 * level and detection time, plus timestamps set when the app is removed, dismissed or edited.
 * Getters read through opt methods, so absent keys give defaults instead of exceptions, and the
 * is-checks report whether a mark was ever set. Equality and hashing use only the package name and
 * the service.
 */
package com.renlatec.old.mypermissions.managers.user;

import org.json.JSONObject;

public class UserApp {

    /**
     * The JSON constructor keeps the given object, and toJSON returns this same object, so changes
     * made through either side are shared.
     */
    private JSONObject json;

    public UserApp() {
        json = new JSONObject();
    }

    public UserApp(JSONObject json) {
        this.json = json;
    }

    public UserApp(String pkgName, String service, double riskLevel) {
        this();
        try {
            json.put("p", pkgName);
            json.put("s", service);
            json.put("r", riskLevel);
            // The detection time is the wall-clock milliseconds at construction.
            json.put("t", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public String getPkgName() {
        return json.optString("p");
    }

    public String getService() {
        return json.optString("s");
    }

    public double getRiskLevel() {
        // Returns NaN when "r" is absent, as org.json's optDouble does.
        return json.optDouble("r");
    }

    /**
     * Calling a mark method again overwrites its timestamp with the current time.
     */
    public void markAsRemoved() {
        try {
            json.put("rt", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public void markAsDismissed() {
        try {
            json.put("dt", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public void markAsEdited() {
        try {
            json.put("et", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public long getDetectTime() {
        return json.optLong("t");
    }

    public long getRemovedTime() {
        return json.optLong("rt");
    }

    public long getDismissedTime() {
        return json.optLong("dt");
    }

    public boolean isRemoved() {
        return json.has("rt");
    }

    public boolean isDismissed() {
        return json.has("dt");
    }

    public boolean isEdited() {
        return json.has("et");
    }

    public JSONObject toJSON() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public int hashCode() {
        // Agrees with equals by combining only the package name and the service. A missing key
        // reads as an empty string through optString, so no null is hashed.
        return 31 * getPkgName().hashCode() + getService().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserApp) {
            UserApp other = (UserApp) o;
            return (other.getPkgName().equals(getPkgName()) && other.getService().equals(getService()));
        }
        return false;
    }
}
