/*
 * Shows the vault's contacts as rows with an initial letter and a display name, and filters them
 * by name through the Filterable interface. It keeps two lists: the original list from the
 * constructor or from updateList, and the shown list, which publishResults replaces. The last
 * query is saved in mCurrentFilter, so updateList applies it again to new data instead of showing
 * everything. Both lists reach the base VaultOneTypeListAdapter through the two Impl methods.
 */
package com.renlatec.myvault.views.adapters.Contacts;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;


import com.renlatec.common.resource.StringModel;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.ContactItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.utils.ContactUtils;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultOneTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends VaultOneTypeListAdapter<ContactItem, ContactsListAdapter.ViewHolder> implements Filterable {
    private List<ContactItem> mContactList;
    /**
     * Unfiltered source list. mContactList is either this same list or a filtered subset built
     * from it.
     */
    private List<ContactItem> mOriginalContactList;
    private Context mContext;
    private LayoutInflater mInflater;

    private VaultListListener mListener;

    /**
     * Lower-cased last query. An empty string means no filter is active.
     */
    private String mCurrentFilter = "";

    public ContactsListAdapter(Context context, List<ContactItem> contactList, VaultListListener listener){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOriginalContactList = contactList;
        mContactList = contactList;
        mListener = listener;
    }

    /**
     * Returns mContactList if not null. If it's null returns an empty list.
     * @return mContactList
     */
    @Override
    protected List<ContactItem> getCurrentItemsImpl() {
        // Returns a fresh empty list on null, so callers never get null, but anything added to
        // that list is not kept.
        return mContactList == null ? new ArrayList<>() : mContactList;
    }

    @Override
    protected List<ContactItem> getOriginalItemsImpl() {
        return mOriginalContactList == null ? new ArrayList<>() : mOriginalContactList;
    }

    /**
     * Inflates the contact row layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = mInflater.inflate(R.layout.contacts_row, parent, false);
        return new ViewHolder(mItemView);
    }

    /**
     * Binds the row with the contact at the given position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(mContactList != null) {
            // Passes the item count and the selection-mode flag along with the item and its
            // position to VaultBaseViewHolder's bind.
            holder.onBindView(mContactList.get(position), position, mContactList.size(), isSelectionViewVisible());
        }
    }

    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the display name, so the query
                // "an" matches both "Anna" and "Joan".
                List<ContactItem> filteredList = new ArrayList<>();
                if(constraint.length() == 0){
                    // An empty query shows the original list itself, not a copy.
                    filteredList = mOriginalContactList;
                    mCurrentFilter = "";
                }else{
                    mCurrentFilter = constraint.toString().toLowerCase();
                    for (ContactItem contactItem : mOriginalContactList) {
                        if (ContactUtils.getContactDisplayName(contactItem.getContactEntity()).getWrappedString().toLowerCase().contains(mCurrentFilter)) {
                            filteredList.add(contactItem);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the shown list and redraws every row. The original list stays
                // untouched.
                mContactList = (List<ContactItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void updateList(List<? extends ContactItem> newList){
        mOriginalContactList = (List<ContactItem>)newList;
        // Applies the saved query again, so a refresh keeps the user's search. The shown list
        // changes only when the filter publishes its results.
        getFilter().filter(mCurrentFilter);
    }

    /**
     * Stores and recycles views as they are scrolled off screen.
     */
    class ViewHolder extends VaultBaseViewHolder{
        TextView singleLetter;
        TextView contactName;

        public ViewHolder(View itemView) {
            // Hands mListener to VaultBaseViewHolder along with the row view.
            super(itemView, mListener);
            singleLetter = itemView.findViewById(R.id.singleLetter);
            contactName = itemView.findViewById(R.id.name);
        }

        @Override
        public void onBindView(VaultListItem item, int itemPosition, int itemsCount, boolean selectionViewVisible) {
            super.onBindView(item, itemPosition, itemsCount, selectionViewVisible);
            StringModel contactDisplayName = ContactUtils.getContactDisplayName(((ContactItem)item).getContactEntity());
            String name = contactDisplayName.getWrappedString();
            // A name that is empty or only whitespace gets no letter and the localized no-name
            // text. Otherwise the letter is the first non-space character in upper case, so "
            // maria" gives "M".
            if (!TextUtils.isEmpty(name) && !name.trim().isEmpty()) {
                String letter = String.valueOf(name.trim().charAt(0)).toUpperCase();
                singleLetter.setText(letter);
            } else {
                singleLetter.setText("");
                name = mContext.getString(R.string.myvault_contacts_no_name);
            }
            contactName.setText(name);
            contactName.setTextDirection(contactDisplayName.getTextDirection());
//          Once laid out, use a single line if the name is ellipsized, otherwise allow two lines.
            contactName.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (checkEllipsisCount(contactName)) {
                                contactName.setMaxLines(1);
                            }
                            else
                            {
                                contactName.setMaxLines(2);
                            }

                            // Removing the listener after its first call stops it from running on
                            // every later layout. Each bind adds a new one.
                            contactName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        private boolean checkEllipsisCount(TextView textView)
        {
            Layout layout = textView.getLayout();
            // Returns false until the text has a layout. Otherwise it is true when the second line
            // is ellipsized.
            return layout != null && layout.getEllipsisCount(1) > 0;
        }
    }
}
