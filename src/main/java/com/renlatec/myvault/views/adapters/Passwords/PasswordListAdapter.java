/*
 * Backs the Passwords screen list, which mixes header rows with password rows and can be narrowed
 * by a text search. Two lists are kept: the source list set by the constructor or updateList, and
 * the displayed list that binding reads and the filter replaces. The filter remembers its last
 * query so updateList can run it again on new data. The displayed list changes only when
 * publishResults swaps it in and refreshes all rows. Password rows forward taps, with the item and
 * its position, to the VaultListListener.
 */
package com.renlatec.myvault.views.adapters.Passwords;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.HeaderItem;
import com.renlatec.myvault.models.PasswordItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.PasswordUtil;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.views.adapters.VaultMultipleTypesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the password list in the Passwords Screen
 */

public class PasswordListAdapter extends VaultMultipleTypesListAdapter<VaultListItem, RecyclerView.ViewHolder> implements Filterable {

  private List<VaultListItem> mOriginalPasswordList;
  private List<VaultListItem> mPasswordList;

  private LayoutInflater mInflater;
  private VaultListListener mListener;

  private Context mContext;

  /**
   * Last lowercased query, or empty when nothing is filtered; performFiltering writes it and
   * updateList replays it.
   */
  private String mCurrentFilter = "";

  public PasswordListAdapter(Context context,  List<VaultListItem> mPasswordList, VaultListListener listener) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    // Both fields start as the same list object, so before any filtering the screen shows the
    // source list itself.
    mOriginalPasswordList = mPasswordList;
    this.mPasswordList = mPasswordList;

    mListener = listener;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // 0 is the header type, everything else is a password row
    if(viewType == 0) {
      View v = mInflater.inflate(R.layout.vault_row_header, parent, false);
      return new HeaderViewHolder(v);
    }

    View v = mInflater.inflate(R.layout.passwords_row, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (mPasswordList != null) {
      int viewType = getItemViewType(position);

      switch (viewType) {
        case 0:
          // Type 0 positions hold a HeaderItem and type 1 positions hold a PasswordItem; any other
          // type is left unbound.
          HeaderItem header = (HeaderItem) mPasswordList.get(position);
          ((HeaderViewHolder) holder).onBindView(header.getTitle());
          break;

        case 1:
          PasswordItem passwordItem = (PasswordItem) mPasswordList.get(position);
          ((ViewHolder) holder).onBindView(passwordItem, position);
          break;
      }
    }
  }

  // stores and recycles views
  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView title;
    View line;
    ImageView icon;

    PasswordItem item;

    public ViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);

      title = itemView.findViewById(R.id.passwordTitle);
      line = itemView.findViewById(R.id.line);
      icon = itemView.findViewById(R.id.passwordIcon);
    }

    public void onBindView(PasswordItem item, int position) {
      this.item = item;
      PasswordEntity password = item.getPassword();
      String passwordTitle = PasswordUtil.getPasswordDisplayName(password);

      title.setText(passwordTitle);

      // An icon resource id of 0 means there is no bundled icon, so the site's favicon is loaded
      // from the entry's web URL instead.
      if(item.getIconResID() == 0) {
        VaultViewHelper.getInstance().loadFavicon(mContext, password.getWebUrl(), icon);
      } else {
        icon.setImageResource(item.getIconResID());
      }

      // Compares against the displayed list, so after filtering the divider is hidden under the
      // last match rather than under the last saved password.
      if(position == mPasswordList.size() - 1) {
        line.setVisibility(View.GONE);
      } else {
        line.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onClick(View view) {
      if(mListener != null) {
        // Reads the position at click time, since the list may have changed after this holder was
        // bound.
        mListener.onClick(item, getAdapterPosition());
      }
    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView title;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.title);
    }

    public void onBindView(String headerTitle) {
      // A null or empty title leaves the view's existing text in place.
      if(!TextUtils.isEmpty(headerTitle)) {
        title.setText(headerTitle);
      }
    }
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        List<VaultListItem> results = new ArrayList<>();
        
        // An empty query shows the source list object itself, headers included; a non-empty query
        // keeps only password items.
        if(charSequence.length() == 0) {
          results = mOriginalPasswordList;
          mCurrentFilter = "";
        } else {
          // Matching ignores case: the query "Mail" becomes "mail" and keeps an entry whose
          // display name lowercases to "gmail", because that name contains "mail".
          mCurrentFilter = charSequence.toString().toLowerCase();

          for(VaultListItem item : mOriginalPasswordList) {
            if(item.getType() == 1) {
              PasswordItem passwordItem = (PasswordItem) item;

              // Search results leave out recently used entries as well as every header.
              if(!passwordItem.isRecentlyUsed()) {
                String name =  PasswordUtil.getPasswordDisplayName(passwordItem.getPassword());
                name = name.toLowerCase();

                if(name.contains(mCurrentFilter)) {
                  results.add(passwordItem);
                }
              }
            }
          }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = results;

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the main thread after the background filtering step; replacing the list and
        // notifying every row here keeps the displayed list and the views in step.
        mPasswordList = (List<VaultListItem>) filterResults.values;
        notifyDataSetChanged();
      }
    };
  }

  /**
   * Replaces the source list and reapplies the current filter.
   */
  @Override
  public void updateList(List<? extends VaultListItem> passwordsList) {
    mOriginalPasswordList = (List<VaultListItem>) passwordsList;

    // Filtering runs asynchronously, so the displayed list keeps the old items until
    // publishResults runs.
    getFilter().filter(mCurrentFilter);
  }

  @Override
  protected List<VaultListItem> getCurrentItemsImpl() {
    // A null list comes back as a new empty list, so callers never receive null.
    return mPasswordList == null ? new ArrayList<>() : mPasswordList;
  }

  @Override
  protected List<VaultListItem> getOriginalItemsImpl() {
    return mOriginalPasswordList == null ? new ArrayList<>(): mOriginalPasswordList;
  }
}
