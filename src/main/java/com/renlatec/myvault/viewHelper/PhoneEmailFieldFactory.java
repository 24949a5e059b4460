/*
 * Converts phone and email entries between the stored form, PhoneEmailField, and the on-screen
 * form, VaultField. Both directions pick a singleton table wrapper by field type and translate
 * between a text label and an integer type through it. getUIField also registers each label it
 * resolves on that shared wrapper, so the wrapper's state carries across calls.
 */
package com.renlatec.myvault.viewHelper;

import com.renlatec.common.util.AppContext;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.roomDB.ContactsContractTableWrapper;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;

public class PhoneEmailFieldFactory {

    public static PhoneEmailField getDBField(String fieldName, String fieldValue,
            VaultField.FieldType fieldType,
            String oldLabel) {
        PhoneEmailField dbField = new PhoneEmailField();
        ContactsContractTableWrapper tableWrapper = initTableWrapper(fieldType);
        // The label typed by the user decides the type; when the wrapper reports that type as
        // custom, the label itself is kept as the custom label, since the type alone cannot
        // restore it.
        int dbType = tableWrapper.getTypeByLabel(fieldName);
        if (tableWrapper.isCustomField(dbType)) {
            dbField.setCustomLabel(fieldName);
        }
        dbField.setDbType(dbType);
        dbField.setFieldValue(fieldValue);
        dbField.setOldLabel(oldLabel);
        return dbField;
    }

    public static VaultField getUIField(PhoneEmailField phoneEmailField,
            VaultField.FieldType fieldType) {
        VaultField vaultField = new VaultField();
        ContactsContractTableWrapper tableWrapper = initTableWrapper(fieldType);
        String fieldValue = phoneEmailField.getFieldValue();
        String label;
        int dbType = phoneEmailField.getDbType();

        // Custom types show the stored custom label, or an empty string when none was saved; other
        // types take their label from the contact table.
        if (tableWrapper.isCustomField(dbType)) {
            label = phoneEmailField.getCustomLabel() != null
                    ? phoneEmailField.getCustomLabel()
                    : "";
        } else {
            label = tableWrapper.getLabelFromContactTable(AppContext.get(), dbType);
        }

        tableWrapper.addLabel(label, dbType);

        vaultField.setFieldName(label);
        vaultField.setFieldValue(fieldValue);
        vaultField.setFieldType(fieldType);
        vaultField.setOldLabel(phoneEmailField.getOldLabel());
        return vaultField;
    }

    private static ContactsContractTableWrapper initTableWrapper(
            VaultField.FieldType fieldType) {
        // Only PHONE selects the phone wrapper; every other type, null included, gets the email
        // wrapper.
        return fieldType == VaultField.FieldType.PHONE
                ? PhoneTableWrapper.getInstance()
                : EmailTableWrapper.getInstance();
    }
}
