/*
 * Debug overlay with one button that opens the language selection dialog. onViewCreated registers
 * this fragment as the button's click listener, and onClick replaces the dialog frame's content
 * with a dialog fragment built from the language selection renderer class.
 */
package com.renlatec.old.mypermissions.v4.ui._changeLanguage;

import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_LanguageSelection;

public class FragmentV4_DebugOpenLanguageDialog extends BaseFragment implements View.OnClickListener {

    public FragmentV4_DebugOpenLanguageDialog() {
        super(R.layout.v0_fragment__debug_language_overlay);
    }


    @Override
    protected void onViewCreated(View rootView) {
        // The base setup runs before the button is wired.
        super.onViewCreated(rootView);
        rootView.findViewById(R.id.LanguageChangeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getActivityFragmentController().replaceFragment(new BaseDialogFragment(DialogRendererV4_LanguageSelection.class), R.id.DialogFrame, true, null);
    }
}
