/*
 * Renders the general-purpose dialog from the Bundle that DialogBuilder fills. extractViews binds
 * the title, body, OK, cancel and dev-button views and routes their clicks to this renderer.
 * renderImpl then reads each Key_GeneralDialog_* entry and applies it. Text entries fall back to
 * the empty-string resource, and a button whose resolved label is empty is hidden, so a dialog
 * shows only the buttons it was given labels for. Numeric entries read as 0 when absent, and 0
 * means the layout's own value is kept.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;

public class DialogRendererV4_General extends BaseDialogRenderer implements IntentKeys  {

    protected TextView title;
    protected TextView subtitle;
    protected TextView rightButton;
    protected TextView leftButton;
    protected TextView devButton;
    /**
     * Stays None here, which makes extractViews skip the theme colours; only a different value
     * present when extractViews runs applies them.
     */
    protected V4_Dialogs.V4_DialogTheme theme = V4_Dialogs.V4_DialogTheme.None;

    protected DialogRendererV4_General() {
        super(R.layout.v4_dialog__general, null);
    }

    @Override
    protected void extractViews(View rootView) {
        title = (TextView) rootView.findViewById(R.id.Label_Title);
        subtitle = (TextView) rootView.findViewById(R.id.Label_SubTitle);
        rightButton = (TextView) rootView.findViewById(R.id.ButtonDialog_OK);
        leftButton = (TextView) rootView.findViewById(R.id.ButtonDialog_Cancel);
        devButton = (TextView) rootView.findViewById(R.id.ButtonDialog_Dev);
        // The dev button is revealed only when isDebug() is true, and renderImpl still hides it
        // when no dev label was supplied.
        if(isDebug()) devButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ButtonDialog_OK).setOnClickListener(this);
        rootView.findViewById(R.id.ButtonDialog_Dev).setOnClickListener(this);
        rootView.findViewById(R.id.ButtonDialog_Cancel).setOnClickListener(this);

        if (V4_Dialogs.V4_DialogTheme.None == theme) return;

        this.title.setTextColor(super.getColor(theme.titleColor));
        this.rightButton.setTextColor(super.getColor(theme.rightButtonColorSelector));
        this.leftButton.setTextColor(super.getColor(theme.leftButtonColorSelector));
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {

       title.setText( getStringAsHtml( savedInstanceState.getInt("Key_GeneralDialog_Title", R.string.V4_Text__EmptyString)));

        // A raw body string wins over bodyId; both paths must end up as a Spanned, which the cast
        // below relies on.
        CharSequence subtitle = savedInstanceState.getString("Key_GeneralDialog_Body");
        if ( null == subtitle) {
            subtitle = getStringAsHtml(savedInstanceState.getInt("Key_GeneralDialog_BodyId", R.string.V4_Text__EmptyString));
        } else {
            subtitle = Html.fromHtml((String) subtitle);
        }
        this.subtitle.setText( (Spanned) subtitle);

        CharSequence rightButtonTxt =
                getStringAsHtml(savedInstanceState.getInt("Key_GeneralDialog_OkButtonLabel", R.string.V4_Text__EmptyString));
        this.rightButton.setText(rightButtonTxt);
        if(0 == rightButtonTxt.length()) {
            rightButton.setVisibility(View.GONE);
        }

        CharSequence leftButtonTxt =
                getStringAsHtml(savedInstanceState.getInt("Key_GeneralDialog_CancelButtonLabel", R.string.V4_Text__EmptyString));
        this.leftButton.setText(leftButtonTxt);
        if(0 == leftButtonTxt.length()) {
            leftButton.setVisibility(View.GONE);
        }

        // The value is a colour resource id resolved through getResources(), not a colour value.
        int buttonOkColor = savedInstanceState.getInt("Key_GeneralDialog_OkButtonColor");
        if(buttonOkColor != 0) rightButton.setTextColor(getResources().getColor(buttonOkColor));

        // Applied in pixels to both buttons; for example 36 sets each label to 36px regardless of
        // screen density.
        int buttonsSize = savedInstanceState.getInt("Key_GeneralDialog_ButtonsSize");
        if (buttonsSize!=0) {
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonsSize);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonsSize);
        }

        int devButtonTextId = savedInstanceState.getInt("Key_GeneralDialog_DevButtonLabel", R.string.V4_Text__EmptyString);
        devButton.setText(devButtonTextId);
        // Compared by resource id rather than by text length, so only the default label hides the
        // button.
        if( devButtonTextId == R.string.V4_Text__EmptyString) devButton.setVisibility(View.GONE);
    }
}
