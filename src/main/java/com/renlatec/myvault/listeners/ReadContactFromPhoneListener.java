/*
 * Callback receiving the ContactEntity list once reading contacts from the phone ends.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.roomDB.Entity.ContactEntity;

import java.util.ArrayList;

public interface ReadContactFromPhoneListener {
  void onFinished(ArrayList<ContactEntity> contactItems);
}
