/*
 * Maps contact field labels to integer type codes and turns type codes back into display text,
 * while each subclass supplies its default type, default label, string-resource lookup and vCard
 * label. The label map is filled through addLabel and read by getTypeByLabel. Any label not yet
 * registered resolves to the subclass's default type.
 */
package com.renlatec.myvault.roomDB;

import android.content.Context;

import java.util.HashMap;

public abstract class ContactsContractTableWrapper {
    protected HashMap<String, Integer> labelTypeMap = new HashMap<>();

    protected abstract int getDefaultType();

    protected abstract String getDefaultLabel(final Context context);

    protected abstract int getTypeLabelResource(final int type);

    public abstract int getDBDefaultType();

    public abstract String getVCARDLabel(final int type);

    public int getTypeByLabel(String label) {
        if (labelTypeMap.containsKey(label))
            return labelTypeMap.get(label);
        else
            return getDefaultType();
    }

    public int getTypeByOldConstantLabel(String label) {
        return 0;
    }

    public String getLabelFromContactTable(final Context context, final int type) {
        if (type == getDefaultType())
            return getDefaultLabel(context);
        else
            return context.getString(getTypeLabelResource(type));
    }

    /**
     * The first type registered for a label wins, and later calls with the same label are ignored
     * rather than overwriting it.
     */
    public void addLabel(String label, int type) {
        if (!labelTypeMap.containsKey(label))
            labelTypeMap.put(label, type);
    }

    /**
     * Type 0 is the platform's custom type; both subclasses map it to the bare X- vCard prefix.
     */
    public boolean isCustomField(int type) {
        if (type == 0) {
            return true;
        } else {
            return false;
        }
    }

}
