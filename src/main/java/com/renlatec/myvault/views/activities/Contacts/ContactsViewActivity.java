/*
 * Shows one stored contact, picked by a long id in the launching intent, and lets the user call,
 * email, open a web address, copy a field, edit, share as a vCard, export to a phone account or
 * delete it. onCreate reads the id, gets the ContactsViewModel and builds the views. getContact
 * then observes the contact and fills mContact, which the share, export and delete paths read
 * later. Sharing writes a temp file that tempFile holds until the share result comes back in
 * onActivityResult, where the file is handed to the view model for deletion. Dialog and permission
 * callbacks, matched by tag and request code, lead back into the export and delete flows.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.ContactOnClickListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.utils.ContactUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ContactsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Contacts.ContactAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsViewActivity extends VaultBaseActivity
        implements RenlaTecDialogListener, ContactOnClickListener {

  /**
   * Intent extra key for the contact id. The edit screen is launched with the same key, so both
   * screens read the id the same way.
   */
  public static final String EXTRA_CONTACT_ID = "contact_id";
  private ContactsViewModel mContactsViewModel;
  private AnalyticsManager mAnalyticsManager;
  private ContactAdapter mContactAdapter;
  private long mContactID;
  private RecyclerView mRecyclerView;
  private ArrayList<VaultField> mFields;
  private ContactEntity mContact;
  /**
   * The vCard file made by shareContact. It is kept only until onActivityResult sees the share
   * request code, then passed for deletion and cleared.
   */
  private File tempFile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contacts_view);
    // -1 is the default when no id is supplied. That case finishes at once, so the view model,
    // analytics and views are only set up for a real id.
    mContactID = getIntent().getLongExtra(EXTRA_CONTACT_ID, -1);

    if (mContactID != -1) {
      mContactsViewModel = ViewModelProviders.of(this)
          .get(ContactsViewModel.class);
      mAnalyticsManager = AnalyticsManager.getInstance();
      mAnalyticsManager.logEvent(VaultAnalyticsUtils.VIEW_CONTACT);
      initView();
    } else {
      finish();
    }
  }

  /**
   * Runs for every fragment attached to this activity, including one restored by the fragment
   * manager, so the accounts popup gets its listener however it came to be. The chosen account is
   * used to export the current mContact.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment instanceof ContactsAccountsPopup) {
      ((ContactsAccountsPopup) fragment).initListener(account -> {
        mContactsViewModel.exportContactToPhone(account, mContact);
      });
    }
  }

  @Override
  protected void initView() {
    // mCommonViews must exist before getContact and the button handlers, because the share and
    // delete failure paths show their messages through it.
    mCommonViews = new CommonViews(this);
    mCommonViews.observeCommonStreams(mContactsViewModel.getCommonStreams());
    VaultViewHelper.getInstance().createToolbarWithBackButton(this);
    mRecyclerView = findViewById(R.id.fields);
    getContact();
    initBottomBar();
  }

  private void getContact() {
    // The observer is registered only when the inherited mActivityHasBeenRestarted flag is false.
    // Otherwise nothing here loads the contact.
    if (!mActivityHasBeenRestarted) {
      mContactsViewModel
          .getContact(mContactID)
          .observe(this, contact -> {
            // Null emissions are ignored, so the last contact, name and adapter stay on screen.
            if (contact != null) {
              mContact = contact;
              TextView fullName = findViewById(R.id.name);
              String contactDisplayName = ContactUtils.getContactDisplayName(mContact).getWrappedString();
              // An empty display name falls back to a localized placeholder, so the name view is
              // never blank.
              if (TextUtils.isEmpty(contactDisplayName)) {
                contactDisplayName = getString(R.string.myvault_contacts_no_name);
              }
              fullName.setText(contactDisplayName);
              // Each non-null emission builds a new field list and a new adapter rather than
              // updating the old ones.
              mFields = mContactsViewModel.getContactFields(mContact);
              mContactAdapter = new ContactAdapter(this, mFields, this);
              mRecyclerView.setAdapter(mContactAdapter);
              mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
          });
    }
  }

  private void initBottomBar() {
    findViewById(R.id.btnEdit)
        .setOnClickListener(v -> {
          Intent editContactIntent = new Intent(this, ContactsEditActivity.class);
          editContactIntent.putExtra(EXTRA_CONTACT_ID, mContactID);
          startActivity(editContactIntent);
        });

    findViewById(R.id.btnShare)
        .setOnClickListener(v -> shareContact());

    // The order of the button labels matters: onDialogResult treats index 0 as delete and any
    // other index as keep.
    findViewById(R.id.btnDelete)
        .setOnClickListener(v -> VaultViewHelper.getInstance().displayDeleteDialog(this,
            getString(R.string.myvault_contacts_delete_contacts),
            getString(R.string.myvault_contacts_delete_confirmation),
            new String[]{getString(R.string.myvault_contacts_delete_btn), getString(R.string.myvault_contacts_keep_btn)}));

    findViewById(R.id.btnExport)
        .setOnClickListener(v -> {
          // Export runs at once only if contacts permission is already granted. Otherwise it is
          // retried from onRequestPermissionsResult.
          if (VaultPermissionsManager.getInstance().checkContactsPermissionAndDisplayTutorial(this, false)) {
            exportContact();
          }
        });
  }

  public void exportContact() {
    // The popup lists the view model's accounts. The chosen one comes back through the listener
    // set in onAttachFragment.
    ContactsAccountsPopup accountsPopup = ContactsAccountsPopup.newInstance(mContactsViewModel.getContactAccounts());
    RenlaTecUiUtils.showDialogWithTransition(this, accountsPopup, "");
  }

  public void shareContact() {
    try {
      tempFile = mContactsViewModel.createTempVcfFile(mContact);
      VaultViewHelper.getInstance().shareFile(this, tempFile);
    } catch (IOException e) {
      String contactDisplayName = ContactUtils.getContactDisplayName(mContact).getWrappedString();
      mCommonViews
          .getModalDialogHandler()
          .handleData(
              new StringModel(getString(R.string.myvault_contacts_failed_to_share_contact,
                  contactDisplayName)));
      MPRLog.e("MyVault", "ContactsViewActivity: shareContact(): failed to share contact " + contactDisplayName + " ", e);
    }
    mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_CONTACT);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    // Export resumes only when the manager accepts the result and the code is the contacts
    // request, so other permission results do nothing here.
    if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)
        && requestCode == VaultPermissionsManager.REQUEST_CODE_CONTACTS) {
      exportContact();
    }
  }

  @Override
  public void onDialogResult(String dialogTag, int buttonIndex, Bundle extraData) {
    super.onDialogResult(dialogTag, buttonIndex, extraData);
    if (dialogTag.equals("delete_confirmation")) {
      if (buttonIndex == 0) {//delete button
        // Deletion reports success as a boolean through LiveData. Only a false result shows the
        // failure message.
        mContactsViewModel.deleteContact(mContact).observe(this, deleted -> {
          if (!deleted) {
            String contactDisplayName = ContactUtils.getContactDisplayName(mContact).getWrappedString();
            mCommonViews
                .getModalDialogHandler()
                .handleData(
                    new StringModel(getString(R.string.myvault_contacts_failed_to_delete_contact,
                        contactDisplayName)));
          }
          // The screen closes after VaultUtils.DELAY_TIME_BEFORE_FINISH whether or not deletion
          // succeeded.
          UiHandler.get().postDelayed(this::finish, VaultUtils.DELAY_TIME_BEFORE_FINISH.longValue());
        });
      }
    } else if (dialogTag.equals("permission")) {
      VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.CONTACTS);
    }
  }

  @Override
  public void onDialogCancel(String dialogTag, Bundle extraData) {
    //do nothing
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
      // The share request has come back, so the temp vCard is handed over for deletion and the
      // field is cleared.
      mContactsViewModel.deleteFileAfterShare(tempFile);
      tempFile = null;
    }
  }

  @Override
  public void onClick(VaultField field) {
    String fieldValue = field.getFieldValue();
    // PHONE and EMAIL skip the action when the value is empty but still log their analytics event.
    // WEB opens the browser with no emptiness check. Any other field type is ignored.
    switch (field.getFieldType()) {
      case PHONE:
        if (!TextUtils.isEmpty(fieldValue)) {
          VaultViewHelper.getInstance().openPhoneDialer(this, fieldValue);
        }
        mAnalyticsManager.logEvent(VaultAnalyticsUtils.CALL_CONTACT);
        break;
      case EMAIL:
        if (!TextUtils.isEmpty(fieldValue)) {
          VaultViewHelper.getInstance().sendEmail(this, fieldValue);
        }
        mAnalyticsManager.logEvent(VaultAnalyticsUtils.EMAIL_CONTACT);
        break;
      case WEB:
        VaultViewHelper.getInstance().openMyBrowser(this, fieldValue, "", "");
        break;
      default:
        break;
    }
  }

  @Override
  public void onCopyBtnClicked(String fieldName, String fieldValue) {
    VaultViewHelper.getInstance().copyToClipboard(this, fieldName, fieldValue);
  }
}
