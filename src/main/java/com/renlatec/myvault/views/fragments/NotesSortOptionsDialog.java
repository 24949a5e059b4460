/*
 * Shows a full-screen dialog with two radio groups, one for the notes sort field (title, last
 * update, last created) and one for ascending or descending order. Both groups are preselected
 * from the saved VaultPrefs values. A tap in either group reports the mapped NoteUtils value to
 * the listener and closes the dialog. The dialog field is assigned at the end of onCreateDialog,
 * and both change listeners read it to tell user taps apart from the setup code's own setChecked
 * calls.
 */
package com.renlatec.myvault.views.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.renlatec.myvault.R;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.utils.NoteUtils;

public class NotesSortOptionsDialog extends DialogFragment {

    /**
     * Null when the fragment is built through the public no-argument constructor; a choice then
     * still dismisses the dialog but reports nothing.
     */
    private NotesSortOptionsDialogListener mListener;
    private Dialog dialog;

    public NotesSortOptionsDialog() {
    }

    private NotesSortOptionsDialog(NotesSortOptionsDialogListener mListener) {
        this.mListener = mListener;
    }

    public interface NotesSortOptionsDialogListener {
        void onSortOptionClicked(NoteUtils.SortOption option);
        void onSortOrderClicked(NoteUtils.SortOrder order);
    }

    /**
     * The only path that sets mListener, since the constructor taking it is private.
     */
    public static NotesSortOptionsDialog getInstance(NotesSortOptionsDialogListener listener) {
        return new NotesSortOptionsDialog(listener);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.notes_sort_dialog, null);
        RadioGroup sortRgp = view.findViewById(R.id.sortOptions);
        sortRgp.setOnCheckedChangeListener((radioGroup, id) -> {

            // On first creation dialog is still null while the preselection switch below calls
            // setChecked, so that programmatic check reaches this listener without reporting or
            // dismissing; only taps after the dialog is showing get through.
            if (dialog != null && dialog.isShowing()) {

                // An id outside the three buttons leaves option null, so nothing is reported and
                // the dialog stays open.
                NoteUtils.SortOption option = null;
                if (id == R.id.title) {
                    option = NoteUtils.SortOption.TITLE;
                } else if (id == R.id.lastUpdate) {
                    option = NoteUtils.SortOption.LAST_UPDATE;
                } else if (id == R.id.lastCreated) {
                    option = NoteUtils.SortOption.LAST_CREATED;
                }

                if (option != null) {

                    if (mListener != null) {
                        mListener.onSortOptionClicked(option);
                    }
                    dismiss();
                }
            }
        });
        // Preselect the saved sort field; there is no default branch, so any other value leaves
        // the group unchecked.
        switch (VaultPrefs.getInstance().NOTES_SORT_OPTION.get()) {
            case TITLE:
                view.<AppCompatRadioButton>findViewById(R.id.title).setChecked(true);
                break;
            case LAST_UPDATE:
                view.<AppCompatRadioButton>findViewById(R.id.lastUpdate).setChecked(true);
                break;
            case LAST_CREATED:
                view.<AppCompatRadioButton>findViewById(R.id.lastCreated).setChecked(true);
                break;
        }

        RadioGroup sortOrderRgp = view.findViewById(R.id.sortOrders);
        AppCompatRadioButton sortAsc = view.findViewById(R.id.sortAsc);
        AppCompatRadioButton sortDesc = view.findViewById(R.id.sortDesc);

        Typeface sortBoldTypeface = ResourcesCompat.getFont(getContext(), R.font.renlatec_font_bold);
        Typeface sortRegularTypeface = ResourcesCompat.getFont(getContext(), R.font.renlatec_font_regular);

        sortOrderRgp.setOnCheckedChangeListener((radioGroup, id) -> {

            if (dialog != null && dialog.isShowing()) {

                // Same mapping rule as the sort field: an unknown id leaves order null and the
                // dialog stays open.
                NoteUtils.SortOrder order = null;
                if (id == R.id.sortAsc) {
                    order = NoteUtils.SortOrder.ASC;
                } else if (id == R.id.sortDesc) {
                    order = NoteUtils.SortOrder.DESC;
                }

                if (order != null) {

                    if (mListener != null) {
                        mListener.onSortOrderClicked(order);
                    }
                    dismiss();
                }
            }
        });
        // Check the saved direction and set that button in the bold font so the current order
        // stands out; the other button keeps the font from its layout.
        switch (VaultPrefs.getInstance().NOTES_SORT_ORDER.get()) {
            case ASC:
                sortAsc.setChecked(true);
                sortAsc.setTypeface(sortBoldTypeface);
                break;
            case DESC:
                sortDesc.setChecked(true);
                sortDesc.setTypeface(sortBoldTypeface);
                break;
        }

        ImageView xBtn = view.findViewById(R.id.xBtn);
        xBtn.setOnClickListener(view1 -> dismiss());

        // Kept in the field so the change listeners above can test isShowing; calling setLayout
        // after setContentView stretches the window to the full screen.
        dialog = new Dialog(getActivity(), com.renlatec.common.R.style.RenlaTecDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
