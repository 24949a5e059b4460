/*
 * Collects a custom field name and value in two steps on a transparent screen and returns them to
 * the caller. The first valid tap on the add button hides the name input and shows the value
 * input. The second tap validates the name again and returns both texts in the result Intent. An
 * invalid name shows the validator's message in a modal dialog. Cancel and the keyboard back key
 * both close the screen without a result.
 */
package com.renlatec.myvault.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.common.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.views.CustomEditText;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.managers.VaultFieldValidatorManager;

public class VaultNewFieldsActivity extends RenlaTecBaseActivity implements CustomEditText.EditTextImeBackListener,
        TextView.OnEditorActionListener {
    /**
     * Also used as the result code passed to setResult, so a caller compares resultCode against
     * this value rather than RESULT_OK.
     */
    public final static int REQUEST_CODE_ADD_NEW_FIELDS = 1000;
    public static final String EXTRA_FIELD_NAME = "field_name";
    public static final String EXTRA_FIELD_VALUE = "field_value";
    private CommonViews mCommonViews;
    private ImageView mAddFieldBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses the transparent
        // activity theme.
        setTheme(ThemeUtils.getThemedResourceRef(this, R.attr.MPTheme_ActivityTheme_Transparent));
        setContentView(com.renlatec.myvault.R.layout.vault_add_new_field);
        initView();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        final CustomEditText fieldName = findViewById(com.renlatec.myvault.R.id.fieldName);
        fieldName.setOnEditTextImeBackListener(this);
        fieldName.setOnEditorActionListener(this);
        final CustomEditText fieldValue = findViewById(com.renlatec.myvault.R.id.fieldValue);
        fieldValue.setOnEditTextImeBackListener(this);
        fieldValue.setOnEditorActionListener(this);

        mAddFieldBtn = findViewById(com.renlatec.myvault.R.id.addFieldBtn);
        mAddFieldBtn.setOnClickListener(view -> {
            // The validator returns a string resource id, and the no-error id means the name is
            // accepted; any other id is shown to the user as the error.
            int fieldNameError = VaultFieldValidatorManager.getInstance().isValid(fieldName.getText().toString());
            if (fieldNameError == com.renlatec.myvault.R.string.myvault_custom_fields_no_error) {
                // A hidden name input means the value step is already showing, so this tap
                // submits; otherwise it moves from the name step to the value step.
                if (fieldName.getVisibility() == View.GONE) {
                    Intent result = new Intent();
                    String fieldNameText = fieldName.getText().toString();
                    String fieldValueText = fieldValue.getText().toString();
                    // capitalize the first letter of the field name
                    fieldNameText = fieldNameText.substring(0, 1).toUpperCase()
                            + fieldNameText.substring(1);

                    result.putExtra(EXTRA_FIELD_NAME, fieldNameText);
                    result.putExtra(EXTRA_FIELD_VALUE, fieldValueText);
                    // Result extras hold the capitalized name, for example "email" becomes
                    // "Email", along with the value exactly as typed.
                    setResult(REQUEST_CODE_ADD_NEW_FIELDS, result);
                    RenlaTecUiUtils.hideKeyboard(view);
                    finish();
                } else {
                    fieldName.setVisibility(View.GONE);
                    fieldValue.setVisibility(View.VISIBLE);
                    fieldValue.requestFocus();
                }
            } else {
                // The error text is looked up from the returned resource id and shown in the
                // shared modal dialog.
                mCommonViews.getModalDialogHandler()
                        .handleData(new StringModel(getString(fieldNameError)));
            }
        });
        ImageView cancelBtn = findViewById(com.renlatec.myvault.R.id.cancelBtn);
        cancelBtn.setOnClickListener(view -> {
            RenlaTecUiUtils.hideKeyboard(view);
            finish();
        });
    }

    /**
     * Back with the keyboard open closes the whole screen, discarding any text entered.
     */
    @Override
    public void onImeBack(CustomEditText ctrl, String text) {
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mAddFieldBtn != null){
            mAddFieldBtn.callOnClick();
        }
        return false;
    }
}
