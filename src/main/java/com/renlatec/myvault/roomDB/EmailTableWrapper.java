/*
 * Email version of the label/type mapping, held as a lazily created singleton. It uses the
 * platform email type codes and label resources, plus its own VAULT_EMAIL_TYPE whose label comes
 * from the app's email string. Legacy labels, unknown labels and unknown vCard types all fall back
 * to defaults.
 */
package com.renlatec.myvault.roomDB;

import android.content.Context;
import android.provider.ContactsContract;

import com.renlatec.myvault.R;

public class EmailTableWrapper extends ContactsContractTableWrapper {

    private static EmailTableWrapper sInstance;
    public static final int VAULT_EMAIL_TYPE = 2222;

    private EmailTableWrapper() {
        // no one shall be able to create this class
    }

    /**
     * synchronized stops concurrent first calls from creating two instances, so every caller
     * shares one labelTypeMap.
     */
    public synchronized static EmailTableWrapper getInstance() {
        if (sInstance == null)
            sInstance = new EmailTableWrapper();
        return sInstance;
    }

    @Override
    public String getDefaultLabel(Context context) {
        return context.getString(R.string.myvault_contact_email);
    }

    @Override
    protected int getTypeLabelResource(final int type) {
        return ContactsContract.CommonDataKinds.Email.getTypeLabelResource(type);
    }

    /**
     * Matching is exact and case-sensitive, so "work" or "Mobile" returns VAULT_EMAIL_TYPE. A null
     * label throws NullPointerException because equals is called on it.
     */
    @Override
    public int getTypeByOldConstantLabel(String label) {
        if (label.equals("Work")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        } else if (label.equals("Other")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
        } else if (label.equals("Home")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        } else
            return getDefaultType();
    }

    /**
     * Unlike getDefaultType, this returns a platform type code (TYPE_HOME) and not the vault's own
     * type.
     */
    public int getDBDefaultType() {
        return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
    }

    public int getDefaultType() {
        return VAULT_EMAIL_TYPE;
    }

    @Override
    public String getVCARDLabel(int type) {
        // TYPE_OTHER, VAULT_EMAIL_TYPE and every other unlisted value fall through to HOME. Type 0
        // yields only the X- prefix.
        switch (type) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                return "HOME";
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                return "WORK";
            case 0:
                return "X-";
            default:
                return "HOME";
        }
    }
}
