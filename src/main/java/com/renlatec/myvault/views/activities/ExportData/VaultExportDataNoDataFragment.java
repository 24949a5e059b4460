package com.renlatec.myvault.views.activities.ExportData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.ExportDataClickListener;

// This fragment will show when there is no data to export
public class VaultExportDataNoDataFragment extends Fragment {
    private ExportDataClickListener listener;

    // Used by the framework to re-create the fragment after a rotation; the activity then shows a new
    // one for the export's state.
    public VaultExportDataNoDataFragment() {
    }

    /**
     * The listener may be null, in which case the close button does nothing.
     */
    public VaultExportDataNoDataFragment(ExportDataClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.export_data_no_data_view, container, false);

        TextView closeBtn = view.findViewById(R.id.closeBtn);
        // Closing this screen reports onDoneBtnClicked, the same event as finishing an export, so
        // the listener handles both alike.
        closeBtn.setOnClickListener(v -> {
            if (listener != null)
                listener.onDoneBtnClicked();
        });

        return view;
    }
}
