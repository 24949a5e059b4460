package com.renlatec.myvault.roomDB.TypeConverters;

import java.util.Objects;

/**
 * A named field added by the user to a contact or a password. Stored as JSON by
 * CustomFieldConverter, so the field names fieldName and fieldValue are part of the stored format.
 */
public class CustomField {

    private String fieldName = "";
    private String fieldValue = "";

    public CustomField() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomField)) return false;
        CustomField that = (CustomField) o;
        return Objects.equals(fieldName, that.fieldName) && Objects.equals(fieldValue, that.fieldValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, fieldValue);
    }
}
