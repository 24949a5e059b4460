/*
 * Account identity with a service key, user ids, a display name and an icon URL. Only userId and
 * serviceKey can be set through a constructor, and the other fields have no setters here.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public final class JS_Account {
    private String serviceKey;
    private String originalUserId;
    private String userId;
    private String niceName;
    private String iconUrl;

    public JS_Account(String userId, String serviceKey) {
        this.userId = userId;
        this.serviceKey = serviceKey;
    }

    public JS_Account() {
    }

    @NonNull
    @Override
    public String toString() {
        // With serviceKey s, originalUserId a and userId b this yields "[s, a ==> b]". When
        // originalUserId is null it yields "[s, b]".
        return "[" + serviceKey + ", " + (originalUserId != null ? originalUserId + " ==> " : "") + userId + "]";
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getOriginalUserId() {
        return originalUserId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNiceName() {
        return niceName;
    }
}
