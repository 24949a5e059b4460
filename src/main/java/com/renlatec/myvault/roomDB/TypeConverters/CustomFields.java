/*
 * Deprecated name/value pair with a FieldType tag and a deletable flag, written to JSON by Gson
 * through objectToString and CustomFieldsConverter. The deletable flag is ignored by equals,
 * hashCode and compareTo. As a result, two fields that differ only in that flag count as
 * duplicates in sets and maps.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Objects;

@Deprecated
public class CustomFields implements Comparable<CustomFields> {
    public enum FieldType{DEFAULT,
        PHONE,
        EMAIL,
        PASSWORD,
        WEB
    }

    private FieldType type = FieldType.DEFAULT;

    /**
     * Parses comma text, not the JSON that objectToString writes. Type stays DEFAULT and the flag
     * stays false. For 'Home,555' the name is Home and the value 555. 'a,b,c' drops c. Input with
     * no comma yields one part, so strings[1] throws ArrayIndexOutOfBoundsException.
     */
    public static CustomFields stringToObject(String data) {
        CustomFields customFields = new CustomFields();
        String[] strings = data.split(",");
        customFields.setFieldName(strings[0]);
        customFields.setFieldValue(strings[1]);

        return customFields;
    }

    public static String objectToString(CustomFields data) {
        Gson gson = new Gson();
        Type listType = new TypeToken<CustomFields>() {
        }.getType();

        return gson.toJson(data, listType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomFields)) return false;
        CustomFields that = (CustomFields) o;
        return (getType()) == that.getType() && Objects.equals(getFieldName(), that.getFieldName()) && Objects.equals(getFieldValue(), that.getFieldValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getFieldName(), getFieldValue());
    }

    private String fieldName = "";
    private String fieldValue = "";
    private boolean canBeDeleted;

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

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public boolean canBeDeleted() {
        return canBeDeleted;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }


    @Override
    public int compareTo(CustomFields customFields) {
        // The argument is compared against this, which reverses natural order, so a sort gives
        // descending order: given names b and a, a sorts after b. Ties fall to value, then to enum
        // declaration order, both also reversed.
        int compareInt = customFields.fieldName.compareTo(
                this.fieldName);
        if (compareInt == 0)
            compareInt = customFields.fieldValue.compareTo(
                    this.fieldValue);
        if (compareInt == 0)
            compareInt = customFields.type.compareTo(
                    this.type);

        return compareInt;
    }
}
