/*
 * Holds one category type, its permission strings and a flag that the list fragment sets when a
 * new permission falls in the category. Equality and hashing use only the type, so two instances
 * with the same type compare equal whatever their permissions.
 */
package com.renlatec.old.mypermissions.v4.ui.PermissionsList;

import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;

public class PermissionCategory {

    PermissionsCategoryType type;
    String[] permissions;
    boolean hasNewPermissions;

    public PermissionCategory(final PermissionsCategoryType type, final String[] permissions) {
        this.type = type;
        this.permissions = permissions;
    }




    public PermissionsCategoryType getType() {
        return type;
    }

    public void setType(PermissionsCategoryType type) {
        this.type = type;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof PermissionCategory && ((PermissionCategory) obj).type == this.type;
    }

    @Override
    public int hashCode() {
        // The ordinal agrees with the type-only equals; a null type would throw here.
        return type.ordinal();
    }

}
