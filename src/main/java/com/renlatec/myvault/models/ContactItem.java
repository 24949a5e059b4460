/*
 * Wraps one stored contact entity as a list row; getType returns TYPE_ITEM, so a contact is never
 * shown as a header row.
 */
package com.renlatec.myvault.models;

import com.renlatec.myvault.roomDB.Entity.ContactEntity;

public class ContactItem extends VaultListItem {

    private ContactEntity contactEntity;

    public ContactEntity getContactEntity() {
        return contactEntity;
    }

    public void setContactEntity(ContactEntity contactEntity) {
        this.contactEntity = contactEntity;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
