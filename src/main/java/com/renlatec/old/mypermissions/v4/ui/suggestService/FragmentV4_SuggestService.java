/*
 * Shows a collapsed suggestion panel. Tapping it opens a contextual action bar with a send item,
 * locks the drawer and brings up the keyboard. The text field and a dismiss area appear only once
 * the keyboard reports itself visible. Sending checks the text length, reports the text inside a
 * tracked view path and closes the action mode. Closing the action mode, hiding the keyboard, or a
 * back press or dismiss-area tap while the keyboard is up all lead to dismissSuggestService, which
 * clears and hides the widgets and unlocks the drawer.
 */
package com.renlatec.old.mypermissions.v4.ui.suggestService;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.OnKeyboardVisibilityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_SuggestService extends BaseFragment implements View.OnClickListener , OnKeyboardVisibilityListener , IntentKeys {

    /**
     * Inclusive bounds on message length, checked on send: with these values a 1-character text is
     * rejected as too short and a 31-character text as too long, while 2 to 30 characters are
     * sent.
     */
    public static final int SuggestAService_MinimumChars = 2;
    public static final int SuggestAService_MaximumChars = 30;
    private EditText suggestServiceEditor;
    private View suggestLayout;
    private View deadZone;
    /**
     * Mirrors the last keyboard visibility reported to onKeyboardVisibilityChanged; onBackPressed
     * uses it to decide whether a back press closes the suggestion UI.
     */
    private boolean keyboardVisible = false;
    /**
     * Non-null while the send action bar is open and cleared in onDestroyActionMode; while it is
     * set, further taps on the suggestion panel do nothing.
     */
    private ActionMode actionMode;

    /**
     * Stores the color as a resource id in the fragment arguments rather than in a field, so it is
     * read back from getArguments in onViewCreated.
     */
    public FragmentV4_SuggestService(int backgroundColor) {
        super(R.layout.v4_fragment__suggest_service,null);

        Bundle args = new Bundle();
        args.putInt("Key_BackgroundColor",backgroundColor);
        setArguments(args);
    }

    /**
     * Defaults the panel background to the red color resource.
     */
    public FragmentV4_SuggestService() {
        this(R.color.V4_Red);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        suggestLayout = view.findViewById( R.id.suggest_layout );
        suggestLayout.setOnClickListener(this);

        // The argument holds a color resource id, so it is resolved to an actual color here.
        suggestLayout.setBackgroundColor(getColor(getArguments().getInt("Key_BackgroundColor")));

        suggestServiceEditor = (EditText) view.findViewById(R.id.suggestion_edit_text);

        deadZone = view.findViewById(R.id.Layout_DeadZone);
        deadZone.setOnClickListener(this);

        // Both start hidden and become visible only when the keyboard listener reports the
        // keyboard as shown.
        suggestServiceEditor.setVisibility(View.GONE);
        deadZone.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.suggest_layout )
        {
            // Ignores repeat taps while the action mode from an earlier tap is still active.
            if ( actionMode != null )
            {
                return ;
            }

            showSuggestService();
        }

        else if ( v.getId()== R.id.Layout_DeadZone )
        {
            // Routes through onBackPressed, so the dead zone acts like back: it dismisses only
            // while the keyboard is visible.
            onBackPressed();
        }
    }

    public void showSuggestService()
    {
        // Starts the contextual action bar whose callback supplies the send menu; its title is
        // copied from the current support action bar.
        actionMode = baseActivity.startSupportActionMode(suggestServiceActionModeCallback);

        actionMode.setTitle(baseActivity.getSupportActionBar().getTitle());

        // The listener is registered before the keyboard is requested, so the visible event that
        // reveals the editor is received; the request is posted to run after the current UI work.
        addKeyboardListener(this);
        suggestServiceEditor.post(new Runnable() {

            @Override
            public void run() {
                showKeyboard(true);
            }
        });

        // The drawer stays locked while suggesting; dismissSuggestService unlocks it.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI processor) {
                processor.lockDrawer();
            }
        });

        sendView("/v4/PM/OpenSuggestService");


    }



    ActionMode.Callback suggestServiceActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.v4_menu__send, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Any other item dismisses the UI without sending.
            if(item.getItemId() == R.id.MenuItem_Send) {
                String message = suggestServiceEditor.getText().toString();

                if ( message.length() < SuggestAService_MinimumChars )
                {
                    toast(Toast.LENGTH_LONG, R.string.V4_Toast__MinimumChars,SuggestAService_MinimumChars);
                    // Returning false leaves the action mode open so the user can correct the
                    // text.
                    return false;
                }

                if ( message.length() > SuggestAService_MaximumChars )
                {
                    toast(Toast.LENGTH_LONG, R.string.V4_Toast__MaximumChars,SuggestAService_MaximumChars);
                    return false;
                }

                // The typed text is embedded directly in the tracked view path.
                sendView(String.format("/v4/PM/SuggestService/%s", message));
                toast(Toast.LENGTH_SHORT, R.string.V4_Text__SendingMessage);

            } else {
                dismissSuggestService();
                return true;
            }

            // Finishing the action mode triggers onDestroyActionMode, which dismisses the UI and
            // clears actionMode.
            if ( actionMode != null )
                actionMode.finish();

            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            dismissSuggestService();

            actionMode = null;
        }
    };

    private void dismissSuggestService() {
        hideKeyboard();
        // Resets the text from an empty string resource so the next open starts blank.
        suggestServiceEditor.setText( R.string.V4_Text__EmptyString );
        suggestServiceEditor.setVisibility(View.GONE);
        deadZone.setVisibility(View.GONE);
        // Stops keyboard events until showSuggestService registers the listener again;
        // keyboardVisible is reset alongside because no further updates will arrive.
        removeKeyboardListener(this);
        keyboardVisible = false;

        if (actionMode!= null)
        {
            actionMode.finish();
        }

        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI processor) {
                processor.unlockDrawer();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // While the keyboard is up, back closes the suggestion UI and is reported as handled;
        // otherwise the base fragment decides.
        if (keyboardVisible)
        {
            dismissSuggestService();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onKeyboardVisibilityChanged( boolean isVisible )
    {
        keyboardVisible = isVisible;

        if ( isVisible )
        {
            deadZone.setVisibility(View.VISIBLE);
            suggestServiceEditor.setVisibility(View.VISIBLE);
            suggestServiceEditor.requestFocus();
        }
        else
        {
            // Hiding the keyboard by any means closes the whole suggestion UI, including the
            // action mode.
            dismissSuggestService();
        }

    }


}
