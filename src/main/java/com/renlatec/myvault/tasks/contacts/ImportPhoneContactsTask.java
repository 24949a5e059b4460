/*
 * Builds a lightweight list of the phone's contacts, holding only ID and display name and sorted
 * by display name ascending, and hands it to an ImportContactsListener. Each entry's source ID is
 * what ImportPhoneContactsFullDetailsTask later uses to fetch the full details.
 */
package com.renlatec.myvault.tasks.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.listeners.ImportContactsListener;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;

import java.util.ArrayList;

public class ImportPhoneContactsTask extends VaultRunnable {

	private Context mContext;
	private ImportContactsListener listener;

	public ImportPhoneContactsTask(Context context, ImportContactsListener listener) {
		super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.IMPORT_CONTACTS));

		mContext = context;
		this.listener = listener;
	}


	@Override
	public void run() {
		MPRLog.i("MyVault", "ImportPhoneContactsTask: run(): start importing contacts");

		Cursor cursor;
		ArrayList<ContactEntity> contactsArrayList = new ArrayList<>();

		// With a null context no query runs, and the listener still receives an empty list.
		if (mContext != null) {
			String[] projection = new String[]{
					Contacts._ID,
					Contacts.DISPLAY_NAME,
			};

			cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, projection, null, null,
					Contacts.DISPLAY_NAME + " ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ContactEntity contactEntity = new ContactEntity();
						contactEntity.setSourceID(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));
						// The display name goes into the first-name field as a placeholder until
						// full details are fetched.
						contactEntity.setFirstName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
						contactsArrayList.add(contactEntity);
					} while (cursor.moveToNext() && !isInterrupted());
				}
				cursor.close();
			}
		}

		MPRLog.d("MyVault", "ImportPhoneContactsTask: run(): finish importing contacts");
		// This is called even after an interrupt; there is no error path.
		if (listener != null) listener.onImportSuccess(contactsArrayList);
	}


}
