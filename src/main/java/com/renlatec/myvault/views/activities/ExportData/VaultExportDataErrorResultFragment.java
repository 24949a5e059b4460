/*
 * Builds the screen shown after an export that ended with errors, using two failure flags to
 * decide what each result section says, and sends the done button to the listener. onCreateView
 * inflates the layout, wires the button, then fills the photos section and the other-features
 * section, each of which reads one flag set by the three-argument constructor. Both sections look
 * for a phrase resource inside their detail text and underline it through the shared helper when
 * it is found. A fragment made with the empty constructor keeps both flags false and the listener
 * null, so it shows the full detail texts and ignores the done click.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.ExportDataClickListener;

// This fragment will show when the export process has finished with errors
public class VaultExportDataErrorResultFragment extends Fragment {
    /**
     * Receives the done click; it can be null, and the click handler checks for that before
     * calling it.
     */
    private ExportDataClickListener listener;
    /**
     * When true, the photos section shows only a failure message and skips the underlined details.
     */
    private boolean failedToExportPhotos;
    /**
     * When true, the files error container is shown and the other-features title switches to the
     * wording without files.
     */
    private boolean failedToExportFiles;

    // Used by the framework to re-create the fragment after a rotation; the activity then shows a new
    // one for the export's state.
    public VaultExportDataErrorResultFragment() {
    }

    public VaultExportDataErrorResultFragment(boolean failedToExportPhotos, boolean failedToExportFiles,
            ExportDataClickListener listener) {
        this.listener = listener;
        this.failedToExportPhotos = failedToExportPhotos;
        this.failedToExportFiles = failedToExportFiles;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.export_data_error_result_view, container, false);
        TextView doneBtn = view.findViewById(R.id.doneBtn);

        // The null check keeps a click harmless on a fragment re-created through the empty
        // constructor, where no listener was set.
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

        // Returning early leaves the failure message as plain text, so no underline lookup runs
        // for this case.
        if (failedToExportPhotos) {
            String text = getString(R.string.myvault_export_data_result_photos_failed_to_export);
            photosResultDetails.setText(text);
            return;
        }

        String photosDetails = getString(R.string.myvault_export_data_result_photos);
        SpannableString styledText = new SpannableString(photosDetails);

        String underLinedText = getString(R.string.myvault_export_data_myprivacyexport);
        // indexOf returns -1 when the phrase is not in the detail text; the text is then set
        // without any span.
        int index = photosDetails.indexOf(underLinedText);
        int length = underLinedText.length();

        if ((index != -1) && (length != -1))
            underlineText(styledText, index, length);

        photosResultDetails.setText(styledText);
    }

    private void initOtherFeatures(View view) {
        TextView otherFeaturesTitle = view.findViewById(R.id.otherFeaturesTitle);
        TextView otherFeaturesResultDetails = view.findViewById(R.id.otherFeaturesResultDetails);
        ConstraintLayout filesErrorResultContainer = view.findViewById(R.id.filesErrorResultContainer);
        String otherFeaturesDetails = getString(R.string.myvault_export_data_result_other_features);

        // GONE removes the files error container from the layout entirely, so it takes no space in
        // the success case.
        if (failedToExportFiles) {
            filesErrorResultContainer.setVisibility(View.VISIBLE);
            otherFeaturesTitle.setText(R.string.myvault_export_data_features_without_files);
        } else {
            filesErrorResultContainer.setVisibility(View.GONE);
            otherFeaturesTitle.setText(R.string.myvault_export_data_features_all_others);
        }

        // The detail text and its underlined phrase are the same in both cases; only the title and
        // the container visibility depend on the flag.
        SpannableString styledText = new SpannableString(otherFeaturesDetails);
        String underLinedText = getString(R.string.myvault_export_data_myprivacyexportFiles);
        int index = otherFeaturesDetails.indexOf(underLinedText);
        int length = underLinedText.length();

        if ((index != -1) && (length != -1))
            underlineText(styledText, index, length);

        otherFeaturesResultDetails.setText(styledText);
    }

    /**
     * Underlines the half-open range from startPoint to startPoint + length; for example, start 12
     * and length 9 covers characters 12 to 20, and the exclusive flags keep text inserted at
     * either edge outside the span.
     */
    private void underlineText(Spannable spannable, int startPoint, int length) {
        spannable.setSpan(
                new UnderlineSpan(),
                startPoint,
                startPoint + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
