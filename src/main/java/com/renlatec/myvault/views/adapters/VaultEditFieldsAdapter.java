/*
 * Edit-mode variant of the vault field list: rows use the edit layout, show the field's name in a
 * separate label and clear the input hint that the parent sets to that name. Binding otherwise
 * follows the parent adapter.
 */
package com.renlatec.myvault.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultItemClickListener;
import com.renlatec.myvault.models.VaultField;

import java.util.ArrayList;

public class VaultEditFieldsAdapter extends VaultFieldsAdapter {

    public VaultEditFieldsAdapter(Context context, ArrayList<VaultField> fields, VaultItemClickListener listener) {
        super(context, fields, listener);
    }

    @Override
    public EditFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vault_edit_row, parent, false);
        return new EditFieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VaultFieldsAdapter.ViewHolder holder, int position) {
        // The holder is an EditFieldViewHolder, so the parent's call to onBindView dispatches to
        // the override below.
        super.onBindViewHolder(holder, position);
    }

    class EditFieldViewHolder extends ViewHolder {
        TextView fieldName;

        public EditFieldViewHolder(View itemView) {
            super(itemView);
            fieldName = itemView.findViewById(R.id.fieldName);
        }

        @Override
        public void onBindView(VaultField item) {
            super.onBindView(item);
            fieldName.setText(item.getFieldName());
            // Runs after super.onBindView, replacing the hint set there, since the name now
            // appears in fieldName.
            this.editText.setHint("");
        }
    }
}
