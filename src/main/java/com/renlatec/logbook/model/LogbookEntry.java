package com.renlatec.logbook.model;

import com.google.gson.Gson;
import com.renlatec.securitycenter.models.App;
import com.renlatec.securitycenter.models.LockAttemptInfo;

/**
 * Holds information about a User Presence Logbook entry.
 */
public class LogbookEntry {

    public LockAttemptInfo lockAttemptInfo;

    /**
     * App for presentation layer. The App is pulled using the packageName from the LockAttemptInfo.
     */
    public transient App app;

    public LogbookEntry() {
    }

    /**
     * @return A JSON string representing the current object.
     */
    public String toJson() {
        // Gson leaves out the transient app field, so only lockAttemptInfo is written to the JSON.
        return new Gson().toJson(this);
    }

    /**
     * @return The LogbookEntry object represented the given JSON string.
     */
    public static LogbookEntry fromJson(String json) {
        // A parsed entry always has app set to null until it is looked up again from the package
        // name.
        return new Gson().fromJson(json, LogbookEntry.class);
    }

    /**
     * @return The JSON of the current object.
     */
    @Override
    public String toString() {
        return toJson();
    }
}
