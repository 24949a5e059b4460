package com.renlatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dialog framework as the app lock's accessibility tutorial uses it: a popup hosted by an activity. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    static int sButton = -1;
    static String sText;

    public static class Listener implements RenlaTecDialogActivity.DialogActivityListener {
        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onDialogResult(String dialogTag, int buttonId, Bundle result) {
            sButton = buttonId;
            sText = result.getString(RenlaTecAlertDialogFragment.EXTRA_TEXT_INPUT_RESULT);
        }

        @Override
        public void onDialogCancel(String dialogTag, Bundle result) {
        }
    }

    @Test
    public void popupSurvivesARestartOnceAndHandsBackTheButtonAndText() {
        RenlaTecAlertDialogFragment args = new RenlaTecAlertDialogFragment();
        args.setTitleText("Name");
        args.setShowTextInput(true);
        args.setNumberOfButtons(2);
        args.setButtonLabels(new String[]{"Cancel", "Save"});
        args.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle2, R.attr.MPTheme_ButtonStyle1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenlaTecDialogActivity.class)
                .putExtra(RenlaTecDialogActivity.EXTRA_DIALOG_ARGUMENTS, args.getArguments())
                .putExtra(RenlaTecDialogActivity.EXTRA_DIALOG_LISTENER, Listener.class.getName());

        ActivityController<RenlaTecDialogActivity> controller = Robolectric.buildActivity(RenlaTecDialogActivity.class, intent).setup();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RenlaTecDialogActivity activity = controller.get();
        int popups = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            popups += f instanceof RenlaTecAlertDialogFragment ? 1 : 0;
        }
        assertEquals(1, popups);

        Dialog dialog = ((RenlaTecAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        EditText input = ((TextInputLayout) dialog.findViewById(R.id.text_input)).getEditText();
        input.setText("  Holiday photos ");
        ((FrameLayout) dialog.findViewById(R.id.buttonFrame2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sButton);
        assertEquals("Holiday photos", sText);
        assertTrue(activity.isFinishing());
    }
}
