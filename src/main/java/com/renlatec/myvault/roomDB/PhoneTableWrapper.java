/*
 * Phone version of the label/type mapping, held as a lazily created singleton. It uses the
 * platform phone type codes and label resources, plus its own VAULT_PHONE_TYPE whose label comes
 * from the app's phone string. getDBDefaultType hands out the mobile type instead of that vault
 * type. getVCARDLabel converts a type into vCard TYPE parameter text.
 */
package com.renlatec.myvault.roomDB;

import android.content.Context;
import android.provider.ContactsContract;

import com.renlatec.myvault.R;

public class PhoneTableWrapper extends ContactsContractTableWrapper {
    private static PhoneTableWrapper sInstance;
    public static final int VAULT_PHONE_TYPE = 1111;

    private PhoneTableWrapper() {
        // no one shall be able to create this class
    }

    /**
     * synchronized stops concurrent first calls from creating two instances, so all callers share
     * one labelTypeMap.
     */
    public synchronized static PhoneTableWrapper getInstance() {
        if (sInstance == null)
            sInstance = new PhoneTableWrapper();
        return sInstance;
    }

    @Override
    public String getDefaultLabel(Context context) {
        return context.getString(R.string.myvault_contact_phone);
    }

    @Override
    protected int getTypeLabelResource(final int type) {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
    }

    /**
     * Matching is exact and case-sensitive against four English words. Anything else, including
     * "mobile" in lower case, returns VAULT_PHONE_TYPE. A null label throws NullPointerException.
     */
    @Override
    public int getTypeByOldConstantLabel(String label) {
        if (label.equals("Home"))
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        else if (label.equals("Work"))
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        else if (label.equals("Other"))
            return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        else if (label.equals("Mobile"))
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        else
            return getDefaultType();
    }

    public int getDBDefaultType() {
        return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
    }

    public int getDefaultType() {
        return VAULT_PHONE_TYPE;
    }

    @Override
    public String getVCARDLabel(int type) {
        // Some types map to two parameters: TYPE_FAX_WORK gives WORK;FAX, while TYPE_MAIN gives
        // PREF and TYPE_OTHER gives VOICE. Type 0 gives the X- prefix. Any unlisted type, such as
        // VAULT_PHONE_TYPE, gives an empty string. The email wrapper falls back to HOME instead.
        switch (type) {
            case 0:
                return "X-";
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                return "PAGER";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                return "WORK;FAX";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return "PREF";
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "HOME";
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return "HOME;FAX";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                return "VOICE";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "CELL";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "WORK";
            default:
                return "";

        }
    }
}
