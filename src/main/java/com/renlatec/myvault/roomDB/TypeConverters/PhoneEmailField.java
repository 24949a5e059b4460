/*
 * Phone or email entry holding a numeric type code, a value and two labels, with every string
 * starting empty. Gson writes it to JSON through objectToString and PhoneEmailFieldConverter.
 * stringToObject reads a separate comma layout.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PhoneEmailField {
    private int dbType;
    private String fieldValue = "";
    private String customLabel = "", oldLabel = "";

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public String getOldLabel() {
        return oldLabel;
    }

    public void setOldLabel(String oldLabel) {
        this.oldLabel = oldLabel;
    }

    public static PhoneEmailField stringToObject(String data) {
        PhoneEmailField customFields = new PhoneEmailField();
        // Expects four comma parts in the order type, value, custom label, old label; for example
        // '2,555-0100,Work,Home' gives dbType 2. An empty first part gives 0, and a non-number
        // throws NumberFormatException. split drops trailing empty parts, so '2,555,,' yields only
        // two parts and strings[2] throws.
        String[] strings = data.split(",");
        customFields.setDbType(!TextUtils.isEmpty(strings[0]) ? Integer.parseInt(strings[0]) : 0);
        customFields.setFieldValue(strings[1]);
        customFields.setCustomLabel(strings[2]);
        customFields.setOldLabel(strings[3]);

        return customFields;
    }

    public static String objectToString(PhoneEmailField data) {
        Gson gson = new Gson();
        Type listType = new TypeToken<PhoneEmailField>() {
        }.getType();

        return gson.toJson(data, listType);
    }

}
