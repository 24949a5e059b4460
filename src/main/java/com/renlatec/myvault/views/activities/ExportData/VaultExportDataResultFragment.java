/*
 * Builds the screen shown after a successful export. It inflates the result layout, sends the done
 * button to the listener, and fills the photos and other-features detail texts. Both texts go
 * through the same steps: find a phrase resource inside the detail string, underline it through
 * the shared helper when found, and otherwise show the plain string. No flags change what this
 * screen shows.
 */
package com.renlatec.myvault.views.activities.ExportData;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.ExportDataClickListener;

// This fragment will show when the user has finished the export process
public class VaultExportDataResultFragment extends Fragment {
    /**
     * Null on a fragment re-created through the empty constructor; the click handler then does
     * nothing.
     */
    private ExportDataClickListener listener;

    // Used by the framework to re-create the fragment after a rotation; the activity then shows a new
    // one for the export's state.
    public VaultExportDataResultFragment() {
    }

    public VaultExportDataResultFragment(ExportDataClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.export_data_result_view, container, false);
        TextView doneBtn = view.findViewById(R.id.doneBtn);

        doneBtn.setOnClickListener(v -> {
            if (listener != null)
                listener.onDoneBtnClicked();
        });

        initPhotosAndVideos(view);
        initOtherFeatures(view);

        return view;
    }

    private void initPhotosAndVideos(View view) {
        TextView photosResultDetails = view.findViewById(R.id.photosResultDetails);
        String photosDetails = getString(R.string.myvault_export_data_result_photos);
        SpannableString styledText = new SpannableString(photosDetails);

        String underLinedText = getString(R.string.myvault_export_data_myprivacyexport);
        // indexOf finds only the first occurrence, so a phrase that appears twice is underlined
        // once; -1 means the phrase is absent.
        int index = photosDetails.indexOf(underLinedText);
        int length = underLinedText.length();

        // Both branches call setText, so the view always gets its text; only this branch carries
        // the underline span.
        if ((index != -1) && (length != -1)) {
            underlineText(styledText, index, length);
            photosResultDetails.setText(styledText);
        } else
            photosResultDetails.setText(photosDetails);
    }

    private void initOtherFeatures(View view) {
        TextView otherFeaturesResultDetails = view.findViewById(R.id.otherFeaturesResultDetails);
        String otherFeaturesDetails = getString(R.string.myvault_export_data_result_other_features);
        SpannableString styledText = new SpannableString(otherFeaturesDetails);

        // Uses the phrase meant for the files text, which is a different resource from the one
        // underlined in the photos text.
        String underLinedText = getString(R.string.myvault_export_data_myprivacyexportFiles);
        int index = otherFeaturesDetails.indexOf(underLinedText);
        int length = underLinedText.length();

        if ((index != -1) && (length != -1)) {
            underlineText(styledText, index, length);
            otherFeaturesResultDetails.setText(styledText);
        } else
            otherFeaturesResultDetails.setText(otherFeaturesDetails);
    }

    /**
     * Marks the half-open range from startPoint to startPoint + length; for example, start 5 and
     * length 4 underlines characters 5 to 8, and the exclusive flags keep text inserted at either
     * edge outside the span.
     */
    private void underlineText(Spannable spannable, int startPoint, int length) {
        spannable.setSpan(
                new UnderlineSpan(),
                startPoint,
                startPoint + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
