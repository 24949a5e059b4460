/*
 * Holds one labelled value of a vault entry (name, value and a FieldType) along with whether the
 * user may delete it and the label it had before editing. Name and value start as empty strings
 * and their setters ignore null, so compareTo can call compareTo on them directly. The field type
 * also sets the text direction used to show the value.
 */
package com.renlatec.myvault.models;

import android.view.View;

public class VaultField implements Comparable<VaultField>{
    private String fieldName = "";
    private String fieldValue = "";
    private FieldType fieldType = FieldType.DEFAULT;
    private boolean canBeDeleted;
    //Le champ de label originel utilisé pour l'edition de label
    private String oldLabel = "";

    public String getFieldName() {
        return fieldName;
    }

    /**
     * A null name is ignored and the previous name is kept; if it were stored, compareTo would
     * throw on it.
     */
    public void setFieldName(String fieldName) {
        if (fieldName != null)
            this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        // As with the name, null is ignored so the value is never null.
        if (fieldValue != null)
            this.fieldValue = fieldValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }

    public String getOldLabel() {
        return oldLabel;
    }

    public void setOldLabel(String oldLabel) {
        this.oldLabel = oldLabel;
    }

    @Override
    public int compareTo(VaultField vaultField) {
        // The argument is compared against this, so the order is reversed: a field named "a"
        // against one named "b" gives "b".compareTo("a") > 0, placing "a" after "b". Ties fall
        // through to the value, then to the type's enum order, each also reversed.
        int result = vaultField.fieldName.compareTo(this.fieldName);

        if (result == 0)
            result = vaultField.fieldValue.compareTo(this.fieldValue);
        if (result == 0)
            result = vaultField.fieldType.compareTo(this.fieldType);

        return result;
    }
    public enum FieldType{
        DEFAULT,
        PHONE,
        EMAIL,
        PASSWORD,
        WEB
    }

    /**
     * Forces left-to-right for phone, email, web and password values; DEFAULT, and any type not
     * listed, follows the locale's direction.
     */
    public int getTextDirection() {
        switch (fieldType) {
            case PHONE:
            case EMAIL:
            case WEB:
            case PASSWORD:
                return View.TEXT_DIRECTION_LTR; //text views configured with TEXT_DIRECTION_LTR should remain LTR even in Arabic RTL layout
            default:
                return View.TEXT_DIRECTION_LOCALE;
        }
    }
}
