/*
 * Deletes the given vault contacts one at a time through ContactsRepository, updating the contacts
 * progress before each item and waiting while paused. The loop stops early on thread interruption,
 * and one callback after the loop reports whether every attempted deletion succeeded.
 */
package com.renlatec.myvault.tasks.contacts;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.ContactUtils;

import java.util.List;

public class DeleteContactsTask extends VaultRunnable {

    private RunnableCallback mCallback;
    private List<ContactEntity> contacts;

    private ContactsRepository mContactsRepository;

    public DeleteContactsTask(List<ContactEntity> contacts, RunnableCallback callback) {
        // Uses the DELETE_CONTACTS ID, the same one VaultRunningTaskManager resolves for a
        // contacts delete, so its pause, resume and cancel requests name this task.
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.DELETE_CONTACTS));
        mCallback = callback;
        this.contacts = contacts;
        mContactsRepository = new ContactsRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "DeleteContactsTask: run(): ");
        boolean success = true;
        if (contacts != null) {
            // An interrupted run leaves the loop early but still reaches the callback, so success
            // covers only the contacts attempted.
            for (int i = 0; i < contacts.size() && !isInterrupted(); i++) {

                addingWaitBlock();

                // Update the progress with the current item
                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Contacts, i, contacts.size());

                ContactEntity contact = contacts.get(i);
                long contactId = mContactsRepository.deleteContact(contact);
                // A result of 0 counts as a failure; the loop carries on with the remaining
                // contacts rather than stopping.
                if (contactId == 0) {
                    MPRLog.e("MyVault", "DeleteContactsTask: run(): failed to delete contact "
                            + ContactUtils.getContactDisplayName(contact).getWrappedString());
                    success = false;
                }

            }

        } else {
            MPRLog.e("MyVault", "DeleteContactsTask: run(): failed to delete contacts, null list");
            success = false;
        }

        if (mCallback != null) {
            if (success) {
                mCallback.onSuccess();

            } else {
                mCallback.onError("");
            }

        }
    }


}
