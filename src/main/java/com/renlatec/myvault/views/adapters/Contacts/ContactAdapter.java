/*
 * Shows a contact's fields in a RecyclerView, and uses a second row layout with an icon and a copy
 * button for phone, e-mail and web fields. getItemViewType picks a layout code from each field's
 * type. onCreateViewHolder inflates the matching row, and onBindViewHolder casts to
 * PhoneEmailViewHolder for the button rows. Both holders read the adapter's shared field list to
 * hide the divider under the last row. Button rows also look at the next field to choose a
 * full-width or an inset divider. Icon taps and copy taps go to the listener given to the
 * constructor, and both are skipped when that listener is null.
 */
package com.renlatec.myvault.views.adapters.Contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.ContactOnClickListener;
import com.renlatec.myvault.models.VaultField;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so later changes to it need the caller to notify the adapter.
     * A null list shows no rows.
     */
    private ArrayList<VaultField> mContactDetails;
    private ContactOnClickListener mListener;
    /**
     * View-type codes returned by getItemViewType for button rows and plain rows, and tested again
     * in onCreateViewHolder and onBindViewHolder.
     */
    private static final int VIEW_WITH_BUTTON = 4000;
    private static final int STANDART_VIEW = 4001;

    public ContactAdapter(Context context, ArrayList<VaultField> list, ContactOnClickListener listener){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mContactDetails = list;
        mListener = listener;
    }

    /**
     * Inflates the row layout, with copy button and icon for phone, e-mail and web fields.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_WITH_BUTTON) {
            View mItemView = mInflater.inflate(R.layout.contacts_view_row_with_button, parent, false);
            return new PhoneEmailViewHolder(mItemView);
        }else{
            View mItemView = mInflater.inflate(R.layout.contacts_view_row, parent, false);
            return new ViewHolder(mItemView);
        }
    }

    /**
     * Binds the row with the contact field at the given position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(mContactDetails != null) {
            // The cast in the else branch holds because onCreateViewHolder builds a
            // PhoneEmailViewHolder for every VIEW_WITH_BUTTON type.
            if (getItemViewType(position) != VIEW_WITH_BUTTON) {
                holder.onBindView(mContactDetails.get(position));
            } else {
                ((PhoneEmailViewHolder) holder).onBindView(mContactDetails.get(position));
            }
        }
    }

    /**
     * Returns the number of items to display.
     */
    @Override
    public int getItemCount() {
        return mContactDetails != null ? mContactDetails.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(mContactDetails != null && position < mContactDetails.size()) {
            // PHONE, EMAIL and WEB fields get the button layout, and any other type in range gets
            // the plain one.
            if (mContactDetails.get(position).getFieldType() == VaultField.FieldType.PHONE
                    || mContactDetails.get(position).getFieldType() == VaultField.FieldType.EMAIL
                    || mContactDetails.get(position).getFieldType() == VaultField.FieldType.WEB) {
                return  VIEW_WITH_BUTTON;
            }
            return STANDART_VIEW;
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Stores and recycles views as they are scrolled off screen.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView fieldName;
        protected TextView fieldValue;
        protected View line;

        protected VaultField item;


        /**
         * Looks up the child views once, so each bind reuses them instead of searching the
         * hierarchy again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            fieldName = itemView.findViewById(R.id.fieldName);
            fieldValue = itemView.findViewById(R.id.fieldValue);
            line = itemView.findViewById(R.id.line);
        }

        public void onBindView(VaultField item){
            this.item = item;
            fieldName.setText(item.getFieldName());
            fieldValue.setTextDirection(item.getTextDirection());
            fieldValue.setText(item.getFieldValue());
            // Hides the divider under the last row only, so with 5 fields only position 4 loses
            // it. The else branch is needed because a recycled view may still have the divider
            // hidden from an earlier bind.
            if(getAdapterPosition() == mContactDetails.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

    }

    class PhoneEmailViewHolder extends ViewHolder{
        private ImageView icon;
        private TextView copy;

        public PhoneEmailViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            copy = itemView.findViewById(R.id.copy);

        }

        public void onBindView(VaultField item){
            // The base bind sets the texts and the divider's visibility first, and then this
            // method adjusts the divider's color and margins.
            super.onBindView(item);
            this.item = item;

//      Next item is not the same, draw a full-width line.
            if((getAdapterPosition() + 1 ) < mContactDetails.size() && mContactDetails.get(getAdapterPosition() + 1).getFieldType() != mContactDetails.get(getAdapterPosition()).getFieldType()){
                // A divider between fields of different types spans the full width, for example
                // between the last phone and the first e-mail. Between fields of the same type,
                // and below the last row, it is inset on each side by the 20dp dimension.
                line.setBackgroundColor(ThemeUtils.getThemedColorValue(mContext, R.attr.MPTheme_ForegroundColor_Lighter));
                ((ConstraintLayout.LayoutParams)line.getLayoutParams()).leftMargin = 0;
                ((ConstraintLayout.LayoutParams)line.getLayoutParams()).rightMargin = 0;
            }else{
                line.setBackgroundColor(ThemeUtils.getThemedColorValue(mContext, R.attr.MPTheme_ForegroundColor_Lighter));
                ((ConstraintLayout.LayoutParams)line.getLayoutParams()).leftMargin = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_20dp);
                ((ConstraintLayout.LayoutParams)line.getLayoutParams()).rightMargin = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_20dp);
            }

            // The icon size is set per type from dimension resources: 21dp by 21dp for phone, 22dp
            // by 17dp for e-mail and 16dp by 17dp for web. Other types hide the icon.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)icon.getLayoutParams();
            switch (item.getFieldType()){
                case PHONE:
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.ic_phone);
                    params.width = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_21dp);
                    params.height = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_21dp);
                    icon.setLayoutParams(params);
                    break;
                case EMAIL:
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.ic_email);
                    params.width = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_22dp);
                    params.height = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_17dp);
                    icon.setLayoutParams(params);
                    break;
                case WEB:
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.ic_web);
                    params.width = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_16dp);
                    params.height = (int)mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_17dp);
                    icon.setLayoutParams(params);
                    break;
                    default:
                        icon.setVisibility(View.GONE);
                        break;
            }
            // Listeners are reassigned on each bind, so a recycled row reports the field it now
            // shows and not the one it held before.
            icon.setOnClickListener((View v) -> {
                if(mListener != null){
                    mListener.onClick(item);
                }
            });
            copy.setOnClickListener((View v) -> {
               if(mListener != null){
                   // The copy action passes the field's name and value, not the field object.
                   mListener.onCopyBtnClicked(item.getFieldName(), item.getFieldValue());
               }
            });

        }
    }


}
