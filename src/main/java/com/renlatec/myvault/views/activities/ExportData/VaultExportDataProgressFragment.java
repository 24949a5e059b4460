/*
 * Shows export progress as a whole-number percentage of an item total passed to the constructor.
 * onCreate fetches the view model first, so onCreateView can subscribe to its progress LiveData.
 * The subscription uses the view lifecycle owner, so updates stop with the view, and each emitted
 * count rewrites the label.
 */
package com.renlatec.myvault.views.activities.ExportData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.myvault.R;
import com.renlatec.myvault.viewModels.ExportDataViewModel;

// This fragment will show when the export is in progress
public class VaultExportDataProgressFragment extends Fragment {
    private TextView mProgress;
    private ExportDataViewModel vaultViewModel;

    /**
     * Denominator of the percentage; it stays 0 on a fragment re-created through the empty
     * constructor.
     */
    private int totalItems;

    // Used by the framework to re-create the fragment after a rotation; the activity then shows a new
    // one for the export's state.
    public VaultExportDataProgressFragment() {
    }

    public VaultExportDataProgressFragment(int totalItems) {
        this.totalItems = totalItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vaultViewModel = ViewModelProviders.of(this).get(ExportDataViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.export_data_progress_view, container, false);

        mProgress = view.findViewById(R.id.progress);

        vaultViewModel.getExportDataProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            // The float cast avoids integer division; for example, a progress of 3 out of 8 items
            // gives 0.375, which becomes 37.5 and is truncated to 37, shown as "37%".
            float percent = (float) progress / totalItems;
            percent *= 100;
            mProgress.setText(String.format("%d", (int) percent) + "%");
        });

        return view;
    }
}
