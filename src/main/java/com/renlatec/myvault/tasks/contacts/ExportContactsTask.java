/*
 * Loads every stored contact when run starts, decrypts each one through ContactsManager and writes
 * it as a VCF file into the contacts storage directory. A failure on one contact is logged and the
 * loop moves on to the next. There is no result callback, only a progress notice per item, and
 * totalContactsInDB reports the size of the list that run loaded.
 */
package com.renlatec.myvault.tasks.contacts;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.tasks.ProgressCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.ContactUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.List;

public class ExportContactsTask extends VaultRunnable {

    private ProgressCallback mCallback;

    private List<ContactEntity> mContacts;

    private ContactsRepository mContactsRepository;

    public ExportContactsTask(ProgressCallback callback) {
        // EXPORT_CONTACTS is not among the IDs VaultRunningTaskManager looks up, and the loop
        // never calls addingWaitBlock(), so pause() has no effect on this task.
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_CONTACTS));
        mCallback = callback;

        mContactsRepository = new ContactsRepository();

    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "ExportContactsTask: run(): ");
        mContacts = mContactsRepository.getContactSynchronized();
        if (mContacts != null && !mContacts.isEmpty()) {

            ContactsManager contactsManager = ContactsManager.getInstance();
            File vcfDir = FileUtils.getContactsStorageDirectory();

            for (int i = 0; i < mContacts.size() && !isInterrupted(); i++) {

                // Called once per contact before its work starts, including contacts whose export
                // later fails.
                if(mCallback !=null)
                    mCallback.notifyCurrentItem();

                try {
                    ContactEntity contact = mContacts.get(i);
                    contactsManager.decryptContact(contact);
                    ContactUtils.createVcfFile(AppContext.get(), contact, vcfDir.getAbsolutePath());

                }catch (Exception e){
                    MPRLog.e("MyVault", "ExportContactsTask: run(): ",e);
                }

            }

        }else {
            MPRLog.i("MyVault", "ExportContactsTask: run(): empty list");
        }
    }

    /**
     * Returns 0 until run() has loaded the list; with 5 contacts loaded it returns 5, even if the
     * loop was interrupted after 2.
     */
    public int totalContactsInDB() {
        if(mContacts !=null && !mContacts.isEmpty()) {
            return mContacts.size();
        }else {
            return 0;
        }
    }
}
