/*
 * Enriches a list of already-chosen phone contacts with full details from the Android contacts
 * provider, stores each one encrypted in the vault database, and optionally removes the phone
 * copy. run() walks the list in order, and for each contact it calls the private query helpers,
 * which look up provider rows by the contact's source ID. It fills the entity in place, encrypts
 * it through ContactsManager and inserts it through ContactsRepository. Per-contact failures are
 * recorded with ContactsManager and folded into one success flag that picks the callback at the
 * end.
 */
package com.renlatec.myvault.tasks.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class ImportPhoneContactsFullDetailsTask extends VaultRunnable {

	private Context mContext;
	private ContactsRepository mContactsRepository;
	private RunnableCallback mCallback;
	/**
	 * When true, each contact whose insert succeeds is then deleted from the phone's contacts.
	 */
	private boolean mDeleteOriginal;
	/**
	 * Each entity's getSourceID() is used as the provider contact ID, and the entity is updated in
	 * place with the fetched fields before encryption.
	 */
	private List<ContactEntity> mSelectedContacts;

	public ImportPhoneContactsFullDetailsTask(Context context,
                                              boolean deleteOriginal,
                                              List<ContactEntity> selectedContacts,
                                              RunnableCallback runnableCallback) {

		super(VaultInterruptedTaskUtils.getTaskID(
                VaultInterruptedTaskUtils.VaultTasks.IMPORT_CONTACTS_FULL_DETAILS));

		mContext = context;
		mCallback = runnableCallback;
		mDeleteOriginal = deleteOriginal;
		mSelectedContacts = selectedContacts;
		mContactsRepository = new ContactsRepository();
	}


	@Override
	public void run() {
		MPRLog.i("MyVault", "ImportPhoneContactsFullDetailsTask: run(): ");
		long res;
		// Starts true and only turns false on an insert failure or an exception; a failed delete
		// of the original leaves it unchanged.
		boolean success = true;

		if (mSelectedContacts != null) {
			ContactsManager cManager = ContactsManager.getInstance();
			// The interrupt check runs before each contact, so a stopped task still reaches the
			// callback, and it reports success if none of the contacts handled so far failed.
			for (int i = 0; i < mSelectedContacts.size() && !isInterrupted(); i++) {

				// The progress index is zero-based, so the first of 5 contacts is reported as 0 of
				// 5.
				VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Contacts, i, mSelectedContacts.size());

				ContactEntity selectedContact = mSelectedContacts.get(i);
				long contactId = selectedContact.getSourceID();

				// Each setter is called only for a non-empty value, so a value already on the
				// entity stays when the phone has nothing for that field, such as the display name
				// stored as first name when the list was built.
				String[] nameFields = getContactFullName(mContext, contactId);
				if (! TextUtils.isEmpty(nameFields[0]))
					selectedContact.setFirstName(nameFields[0]);

				if (! TextUtils.isEmpty(nameFields[1]))
					selectedContact.setLastName(nameFields[1]);

				String company = getCompany(contactId);
				if (! TextUtils.isEmpty(company))
					selectedContact.setCompany(company);

				ArrayList<PhoneEmailField> phoneList = getPhoneList(contactId);
				if (! phoneList.isEmpty())
					selectedContact.setPhoneList(phoneList);

				ArrayList<PhoneEmailField> emailList = getEmailList(contactId);
				if (! emailList.isEmpty())
					selectedContact.setEmailList(emailList);

				String address = getAddress(contactId);
				if (! TextUtils.isEmpty(address))
					selectedContact.setAddress(address);

				String website = getWebsite(contactId);
				if (! TextUtils.isEmpty(website))
					selectedContact.setWebsite(website);

				// An exception from encryption or insertion is logged, recorded as a DB failure and
				// the loop moves on.
				try {
					// The insert uses the entity returned by encryptContact, while deletion,
					// logging and failure tracking below use selectedContact.
					ContactEntity encContact = cManager.encryptContact(selectedContact);
					res = mContactsRepository.insertContact(encContact);

					// A row ID above zero counts as a successful insert, and zero or a negative
					// value is treated as a failure.
					if (res > 0) {
						// Deletion is attempted only after a successful insert, so a contact whose
						// insert failed keeps its phone copy.
						if (mDeleteOriginal) {
							int deleteRes = cManager.deleteContactFromPhone(mContext, selectedContact);

							// A delete result of zero is only logged; the contact is not added to
							// the DB failures and success is not cleared.
							if (deleteRes == 0) {
								MPRLog.e("MyVault", "InsertContactsTask: run(): " + "failed to delete original contact " +
										ContactUtils.getContactDisplayName(selectedContact).getWrappedString() +
										" from Contacts table");
							}
						}
					} else {
						MPRLog.e("MyVault", "InsertContactsTask: run(): " + "failed to insert contact " +
								ContactUtils.getContactDisplayName(selectedContact).getWrappedString());

						cManager.addDBFailure(selectedContact);
						success = false;
					}

				} catch (Exception e) {
					MPRLog.e("MyVault", "InsertContactsTask: run(): " + "failed to encrypt contact ", e);
					cManager.addDBFailure(selectedContact);
					success = false;
				}
			}
		}

		// Errors carry an empty message; the individual failures are available through
		// ContactsManager.addDBFailure.
		if (mCallback != null) {
			if (success)
				mCallback.onSuccess();
			else mCallback.onError("");
		}

	}

	/**
	 * Returns given, family and display name in slots 0 to 2, each null when no StructuredName row
	 * is found. If several rows match, they are sorted by given name and the last row overwrites
	 * the earlier ones.
	 */
	private String[] getContactFullName(Context context, long contactId) {
		String[] fields = new String[3];
		Cursor cursor = null;
		// The MIME type is bound through selectionArgs, while the numeric contact ID is
		// concatenated straight into the selection.
		String selection = StructuredName.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID +
				" = " + contactId;
		String[] selectionArgs = {StructuredName.CONTENT_ITEM_TYPE};

		cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection,
				selectionArgs, StructuredName.GIVEN_NAME);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					fields[0] = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME)); // First Name
					fields[1] = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME)); // Last Name
					fields[2] = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME)); // Display Name
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fields;
	}


	/**
	 * Returns the COMPANY of the last matching Organization row, or null when there is no row or
	 * the query returns no cursor.
	 */
	private String getCompany(long contactId) {
		Cursor cursor;
		String company = null;
		String selection = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID +
				" = " + contactId;

		String[] selectionArgs = {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

		cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return company;
	}


	/**
	 * Returns the FORMATTED_ADDRESS of the last StructuredPostal row for the contact, or null when
	 * there is none.
	 */
	private String getAddress(long contactId) {
		Cursor cursor = null;
		String address = null;
		String selection = StructuredPostal.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID +
				" = " + contactId;
		String[] selectionArgs = {StructuredPostal.CONTENT_ITEM_TYPE};

		cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					address = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return address;
	}


	/**
	 * The MIME-type column is named through StructuredPostal, but the bound argument selects
	 * Website rows; the URL of the last row is returned, or null.
	 */
	private String getWebsite(long contactId) {
		Cursor cursor = null;
		String website = null;
		String selection = StructuredPostal.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID +
				" = " + contactId;
		String[] selectionArgs = {ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};

		cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					website = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return website;
	}


	/**
	 * Collects every non-empty email of the contact into a list that is empty rather than null
	 * when nothing matches. A custom type takes its text from the LABEL column, and any other type
	 * gets a label from EmailTableWrapper by type number. Entries already in the list with the
	 * same address and label are skipped.
	 */
	private ArrayList<PhoneEmailField> getEmailList(long contactId) {
		ArrayList<PhoneEmailField> emailList = new ArrayList<>();
		Cursor cursor = null;

		String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID +
				" = " + contactId;

		cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null, selection, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));

					if (!TextUtils.isEmpty(email)) {
						int dbType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						boolean isCustom = dbType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
						String label;
						if (isCustom)
							label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
						else label = EmailTableWrapper.getInstance().getLabelFromContactTable(mContext, dbType);

						if (!emailAlreadyExistInList(emailList, email, label)) {
							PhoneEmailField phoneEmailField = new PhoneEmailField();

							// Only custom entries keep their label text; for the others, dbType is
							// stored and the label is derived again from it when needed.
							if (isCustom) phoneEmailField.setCustomLabel(label);
							phoneEmailField.setDbType(dbType);
							phoneEmailField.setFieldValue(email);

							emailList.add(phoneEmailField);
						}
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return emailList;
	}


	/**
	 * Uses the same pattern as getEmailList, applied to phone rows: empty numbers are skipped,
	 * custom types read LABEL, other types get their label from PhoneTableWrapper, and duplicates
	 * are dropped.
	 */
	private ArrayList<PhoneEmailField> getPhoneList(long contactId) {
		ArrayList<PhoneEmailField> phoneList = new ArrayList<>();
		Cursor cursor = null;

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
				" = " + contactId;
		cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, selection, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					if (!TextUtils.isEmpty(phone)) {
						int dbType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						boolean isCustom = dbType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
						String label;
						if (isCustom) label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
						else label = PhoneTableWrapper.getInstance().getLabelFromContactTable(mContext, dbType);

						if (!phoneAlreadyExistInList(phoneList, phone, label)) {
							PhoneEmailField phoneEmailField = new PhoneEmailField();

							if (isCustom)
								phoneEmailField.setCustomLabel(label);
							phoneEmailField.setDbType(dbType);
							phoneEmailField.setFieldValue(phone);

							phoneList.add(phoneEmailField);
						}
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return phoneList;
	}


	/**
	 * Numbers are compared after separators and spacing are removed, so "050-123 4567" matches an
	 * existing "0501234567". The entry counts as a duplicate only if the label derived from the
	 * stored entry's dbType also equals the given label.
	 */
	private boolean phoneAlreadyExistInList(ArrayList<PhoneEmailField> list, String phone, String label) {
		String phoneToRemove = ContactUtils.removeSeparatorAndSpacingFromPhoneNumber(phone);
		int index = 0;
		boolean exist = false;

		while (index < list.size() && !exist) {
			PhoneEmailField phoneEmailField = list.get(index);

			if (ContactUtils.removeSeparatorAndSpacingFromPhoneNumber(phoneEmailField.getFieldValue()).equals(phoneToRemove)) {
				String labelInList = PhoneTableWrapper.getInstance().getLabelFromContactTable(mContext, phoneEmailField.getDbType());
				if (labelInList.equals(label))
					exist = true;
			}

			index++;
		}

		return exist;
	}


	/**
	 * Addresses are compared with String.equals, so the match is exact and case-sensitive, and the
	 * stored entry's label is derived from its dbType before comparing.
	 */
	private boolean emailAlreadyExistInList(ArrayList<PhoneEmailField> list, String email, String label) {
		int index = 0;
		boolean exist = false;

		while (index < list.size() && !exist) {
			PhoneEmailField emailField = list.get(index);

			if (emailField.getFieldValue().equals(email)) {
				String labelInList = EmailTableWrapper.getInstance().getLabelFromContactTable(mContext, emailField.getDbType());
				if (labelInList.equals(label))
					exist = true;
			}
			index++;
		}
		return exist;
	}


}
