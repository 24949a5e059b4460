/*
 * Lists the accounts linked to a contact, one row per account with its name, app name and icon,
 * and reports row taps to a listener. Each ViewHolder registers itself as its row's click handler
 * once, when it is created. onBindView then changes which account that click reports. The account
 * list is held by reference and may be null, in which case no rows appear.
 */
package com.renlatec.myvault.views.adapters.Contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.models.VaultAccount;

import java.util.List;

public class ContactsAccountsAdapter extends RecyclerView.Adapter<ContactsAccountsAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<VaultAccount> mAccounts;
    private ContactsAccountsListener mListener;

    /**
     * Callback for taps on an account row. The holder skips the call when the listener is null.
     */
    public interface ContactsAccountsListener {
        public void onAccountClicked(VaultAccount account);
    }

    public ContactsAccountsAdapter(Context context, List<VaultAccount> accounts, ContactsAccountsListener listener) {
        mInflater = LayoutInflater.from(context);
        mAccounts = accounts;
        mListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = mInflater.inflate(R.layout.contacts_account, parent, false);
        return new ViewHolder(mItemView);
    }

    /**
     * Binds the row with the account at the given position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mAccounts != null) {
            holder.onBindView(mAccounts.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mAccounts != null ? mAccounts.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Stores and recycles views as they are scrolled off screen.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView appNameTextView;
        TextView accountNameTextView;
        ImageView icon;
        View line;

        VaultAccount account;

        public ViewHolder(View itemView) {
            super(itemView);
            // Registered once here. The click reports whichever account was bound last, which is
            // stored in the account field.
            itemView.setOnClickListener(this);
            accountNameTextView = itemView.findViewById(R.id.accountName);
            appNameTextView = itemView.findViewById(R.id.appName);
            icon = itemView.findViewById(R.id.icon);
            line = itemView.findViewById(R.id.line);
        }

        public void onBindView(VaultAccount account, int position) {
            this.account = account;

            String contactAccount = account.getAccountName();
            if (!TextUtils.isEmpty(contactAccount)) {
                accountNameTextView.setText(contactAccount);
            }
            String accountApp = account.getAppName();
            // The app-name line is removed from the layout when the name is empty, so the row
            // collapses instead of leaving a blank gap.
            if (!TextUtils.isEmpty(accountApp)) {
                appNameTextView.setText(accountApp);
                appNameTextView.setVisibility(View.VISIBLE);
            }else{
                appNameTextView.setVisibility(View.GONE);
            }

            Drawable icon = account.getIcon();

            this.icon.setImageDrawable(icon);
            // Compares the bound position with the list size to hide the divider under the last
            // account only. Recycled rows get the divider shown again.
            if (position == mAccounts.size() - 1) {
                line.setVisibility(View.GONE);
            }else{
                line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onAccountClicked(account);
            }
        }
    }


}
