/*
 * Shows a report passed in as a JSON string. createDialog puts it in the arguments under
 * KEY_Report, renderImpl copies it into a scrollable text view, and a details link swaps itself
 * for that text when tapped. Clicks are handled entirely by this class's onClick, which does not
 * call the base handler.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;

public class DialogRendererV4_ScriptRegexBug extends BaseDialogRenderer implements IntentKeys, View.OnClickListener {

    /**
     * Argument key shared by createDialog and renderImpl.
     */
    static final String KEY_Report = "KEY_Report";

    private String reportAsString;
    private TextView reportData;

    protected DialogRendererV4_ScriptRegexBug() {
        super(R.layout.v4_dialog__script_regex_bug, V4_DialogsIds.ScriptRegexBug.ordinal(), "/v4/PM/ScriptRegexBug");
    }

    public static BaseDialogFragment createDialog(String jsonReport) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_Report, jsonReport);
        return new BaseDialogFragment(DialogRendererV4_ScriptRegexBug.class, bundle);
    }

    @Override
    protected void extractViews(View rootView) {
        final View sendReport = rootView.findViewById(R.id.Button_SendReport);
        final View showReport = rootView.findViewById(R.id.Label_ShowReportDetails);
        reportData = (TextView) rootView.findViewById(R.id.Label_ReportData);
        sendReport.setOnClickListener(this);
        showReport.setOnClickListener(this);
        // Lets a long report scroll inside its TextView.
        reportData.setMovementMethod(new ScrollingMovementMethod());
        setCancellable(true);
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {
        // A missing entry yields null rather than a default text.
        reportAsString = savedInstanceState.getString(KEY_Report, null);
        Tools.MUST_NEVER_HAPPEN(null, reportAsString, "No Report found");
        reportData.setText(reportAsString);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_SendReport) {
            // sending the report does nothing here
        } else if (v.getId() == R.id.Label_ShowReportDetails) {
            // Hides the link and shows the report in its place, so the link cannot be tapped a
            // second time.
            v.setVisibility(View.GONE);
            reportData.setVisibility(View.VISIBLE);
        }
    }
}
