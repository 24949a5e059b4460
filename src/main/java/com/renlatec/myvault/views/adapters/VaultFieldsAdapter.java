/*
 * RecyclerView adapter that shows one editable row per VaultField and writes each edit straight
 * back into that field object, so the caller's list is changed in place. The listener hears about
 * typing only while the EditText has focus, about the keyboard Done action, and about delete
 * clicks with the row's adapter position. In each row the clear button and the delete button take
 * turns: clear shows while the EditText is focused and non-empty, and delete shows otherwise for
 * deletable fields. updateFields swaps the list and redraws every row.
 */
package com.renlatec.myvault.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultItemClickListener;
import com.renlatec.myvault.models.VaultField;

import java.util.ArrayList;

public class VaultFieldsAdapter extends RecyclerView.Adapter<VaultFieldsAdapter.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The list is not copied, and it may be null; getItemCount and onBindViewHolder treat null as
     * an empty list.
     */
    protected ArrayList<VaultField> mFields;
    protected VaultItemClickListener mListener;

    public VaultFieldsAdapter(Context context, ArrayList<VaultField> fields, VaultItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFields = fields;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.vault_new_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mFields != null) {
            holder.onBindView(mFields.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (mFields != null) {
            return mFields.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void updateFields(ArrayList<VaultField> newFields) {
        // Replaces the reference and redraws every row; no per-item change is computed.
        mFields = newFields;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected EditText editText;
        protected View line;
        protected ImageView deleteCustomFieldBtn, clearTextBtn;

        /**
         * The field this holder was last bound to; the text watcher writes into it.
         */
        protected VaultField field;
        protected TextWatcher textWatcher;

        public ViewHolder(View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.fieldEditText);
            deleteCustomFieldBtn = itemView.findViewById(R.id.deleteCustomFieldBtn);
            clearTextBtn = itemView.findViewById(R.id.clearTextBtn);
            line = itemView.findViewById(R.id.line);
        }

        public void onBindView(VaultField item) {
            this.field = item;

            // The old watcher is removed first; otherwise, on a reused holder, both watchers would
            // run and the old one would keep notifying for that row.
            if (textWatcher != null) {
                editText.removeTextChangedListener(textWatcher);
            }
            textWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    ViewHolder.this.field.setFieldValue(s.toString());

                    // setText during binding also triggers this watcher, writing the same value
                    // back; the focus check keeps those programmatic changes from reaching the
                    // listener.
                    if (editText.hasFocus() && mListener != null) {
                        mListener.afterTextChanged();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // displayClearTextBtn also requires focus, so text set during binding does not
                    // show the clear button.
                    if (s.length() > 0) {
                        displayClearTextBtn();
                    } else {
                        hideClearTextBtn();
                    }
                }
            };
            editText.addTextChangedListener(textWatcher);

            editText.setOnEditorActionListener((v, id, event) -> {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (mListener != null)
                        mListener.onKeyboardActionDone();
                }
                // Returning false leaves the EditText's default handling of the action in place.
                return false;
            });
            // Focus swaps the clear and delete buttons and colours the underline from the theme:
            // the positive highlight when focused, the foreground colour otherwise.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                int color;

                if (hasFocus) {
                    displayClearTextBtn();
                    color = R.attr.MPTheme_HighlightColor_Positive;
                } else {
                    hideClearTextBtn();
                    color = R.attr.MPTheme_ForegroundColor;
                }
                line.setBackgroundColor(ThemeUtils.getThemedColorValue(mContext, color));
            });

            editText.setHint(field.getFieldName());
            // An empty stored value clears the current text.
            if (!TextUtils.isEmpty(field.getFieldValue())) {
                // The watcher is already attached, so this writes the value back into field and
                // updates the clear button.
                editText.setText(field.getFieldValue());
            } else {
                editText.setText("");
            }

            // The input type follows the field type; for example, PASSWORD becomes a text field
            // with the web-password variation, and types not listed get plain text.
            switch (field.getFieldType()) {
                case PHONE:
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case EMAIL:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case WEB:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    break;
                case PASSWORD:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                    break;
                default:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }

            // Clearing fires the watcher, which stores "" in the field; hiding the button here
            // also brings back the delete button for deletable fields.
            clearTextBtn.setOnClickListener(v -> {
                if (editText.getText() != null) {
                    editText.getText().clear();
                    hideClearTextBtn();
                }
            });

            // Visibility is set on every bind because holders are reused. The position is read at
            // click time and can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (field.isCanBeDeleted()) {
                deleteCustomFieldBtn.setVisibility(View.VISIBLE);
                deleteCustomFieldBtn.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onDeleteBtnClicked(getAdapterPosition());
                    }
                });
            } else {
                deleteCustomFieldBtn.setVisibility(View.GONE);
            }
        }

        private void displayClearTextBtn() {
            // All three conditions are required: the EditText is bound, it has focus, and it holds
            // text.
            if (editText != null && editText.hasFocus() && editText.getText().length() > 0) {
                if (clearTextBtn != null) {
                    clearTextBtn.setVisibility(View.VISIBLE);
                    // Hide the delete button while the clear button is shown
                    if (field != null && field.isCanBeDeleted()) {
                        deleteCustomFieldBtn.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void hideClearTextBtn() {
            // Reverses displayClearTextBtn; a non-deletable field keeps its delete button hidden.
            if (clearTextBtn != null) {
                clearTextBtn.setVisibility(View.GONE);
                // Show the delete button again for deletable fields
                if (field != null && field.isCanBeDeleted()) {
                    deleteCustomFieldBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
