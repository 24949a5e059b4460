/*
 * Shows a full-screen dialog that lists vault accounts and reports which one the user picks.
 * newInstance stores the list in the fragment arguments. onCreateDialog reads it back, fills a
 * RecyclerView through ContactsAccountsAdapter and wires the pick callback. A pick passes the
 * account to the listener set by initListener and then dismisses; the close button only dismisses.
 * The listener is held only in a field, so it must be set on each instance, and a fragment
 * recreated from its arguments starts without one.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.models.VaultAccount;
import com.renlatec.myvault.views.adapters.Contacts.ContactsAccountsAdapter;

import java.util.ArrayList;

public class ContactsAccountsPopup extends DialogFragment {

    /**
     * Bundle key shared by newInstance, which writes the account list, and onCreateDialog, which
     * reads it.
     */
    private static final String EXTRA_KEY_DATA = "data";
    private ArrayList<VaultAccount> mAccounts;
    private ContactsAccountsPopupListener mListener;

    private Dialog mDialog;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public static ContactsAccountsPopup newInstance(ArrayList<VaultAccount> accounts) {
        Bundle args = new Bundle();
        // Keeping the list in the arguments rather than a field lets onCreateDialog find it again
        // when the system recreates the fragment.
        args.putSerializable(EXTRA_KEY_DATA, accounts);
        ContactsAccountsPopup popup = new ContactsAccountsPopup();
        popup.setArguments(args);
        return popup;
    }

    public void initListener(ContactsAccountsPopupListener taskCallback) {
        mListener = taskCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_accounts_popup, null);
        mAccounts = (ArrayList<VaultAccount>) getArguments().getSerializable(EXTRA_KEY_DATA);
        RecyclerView recyclerView = dialogView.findViewById(R.id.accounts);
        ContactsAccountsAdapter mAdapter = new ContactsAccountsAdapter(getActivity(), mAccounts, account -> {
            // With no listener set, a pick just closes the dialog.
            if (mListener != null) {
                mListener.onExportBtnClicked(account);
            }
            dismiss();
        });

        ((ImageView) dialogView.findViewById(R.id.xBtn)).setOnClickListener((v) -> {
            dismiss();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        mDialog = new Dialog(getActivity(), com.renlatec.common.R.style.RenlaTecDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog.setContentView(dialogView);

        // Set after setContentView so the window spans the whole screen, matching the MATCH_PARENT
        // params given to the content view.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return mDialog;
    }

    public interface ContactsAccountsPopupListener {
        void onExportBtnClicked(VaultAccount account);
    }

}
