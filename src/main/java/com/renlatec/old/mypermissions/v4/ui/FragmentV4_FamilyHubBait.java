/*
 * Shows a form that takes an email address and submits it through the server API manager. The Send
 * button and the keyboard's Send action both pass the typed text to one method that validates and
 * then submits it. On success a toast appears and the screen navigates back shortly after. On
 * failure an error toast is shown and the screen stays. While the fragment is resumed, the window
 * pans for the soft keyboard; pausing switches it to resize mode.
 */
package com.renlatec.old.mypermissions.v4.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;

public class FragmentV4_FamilyHubBait extends MPBaseFragment {

    private EditText emailField;

    public FragmentV4_FamilyHubBait() {
        super(R.layout.v4_fragment__family_hub_bait, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuItem_FamilyHub, "/v4/PM/FamilyHubBait");
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        emailField = (EditText) rootView.findViewById(R.id.EmailField);

        rootView.findViewById(R.id.Send_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFamilyHubBait(emailField.getText().toString());
            }
        });

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String email = v.getText().toString();
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        // Returns true only when the email was valid and submitted, so the editor
                        // treats the action as handled. An invalid email returns false and leaves
                        // default handling in place.
                        return sendFamilyHubBait(email);
                }
                return false;
            }
        });
    }

    private boolean sendFamilyHubBait(String email) {
        if(!email.matches("^[^@\\n\\s]{2,}?@[^@\\n\\s]{2,}?\\.[^@\\n\\s]{2,}$")) {
            toast(Toast.LENGTH_LONG, R.string.V4_Toast__NotAValidEmail);
            return false;
        }

        hideKeyboard();
        sendView("/v4/PM/FamilyHubBait/SentEmail");
        getManager(ServerAPIManager.class).sendFamilyHubBait(email, new HttpResponseListener<String>(String.class) {
            @Override
            public void onRequestCompleted(String message) {
                toast(Toast.LENGTH_LONG, R.string.V4_Toast__Submitted);
                // The back navigation runs 300 ms after the success toast is queued, on the UI
                // thread.
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.onBackPressed();
                    }
                }, 300);
            }

            @Override
            public void onError(HttpRequest request) {
                toast(Toast.LENGTH_LONG, R.string.V4_Toast__UnexpectedError);
            }
        });
        // True means the request was dispatched, not that the server accepted it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Panning shifts the window instead of shrinking the layout when the keyboard opens.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
