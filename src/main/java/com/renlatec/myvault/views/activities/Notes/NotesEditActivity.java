/*
 * Loads one stored note by the id passed in the starting intent, fills the title and content
 * fields, and writes the edits back through the shared notes view model. onCreate closes the
 * screen at once when no id is supplied. After that, initView wires the fields and toolbar and
 * getNote fills them. A clone of the loaded note is kept as the baseline. updateNote and
 * onBackPressed compare against it to decide whether to write, ask about discarding, or simply
 * close.
 */
package com.renlatec.myvault.views.activities.Notes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.CustomEditText;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.NotesViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;

public class NotesEditActivity extends VaultBaseActivity implements RenlaTecDialogListener {

    /**
     * The id arrives as a long extra under this key, and -1 means it is missing.
     */
    public static final String EXTRA_NOTE_ID = "note_id";

    private long mNoteID;
    private NoteEntity mNote;

    private NotesViewModel mNotesViewModel;

    private CustomEditText mTitle;
    private CustomEditText mContent;
    /**
     * A copy taken at load time, so later edits to mNote do not change the baseline used for
     * change detection.
     */
    private NoteEntity mOriginalNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_edit);

        mNoteID = getIntent().getLongExtra(EXTRA_NOTE_ID, -1);

        // Without an id, for example when the extra is absent and -1 is returned, the screen
        // finishes without loading anything.
        if (mNoteID != -1) {
            mNotesViewModel = ViewModelProviders.of(this).get(NotesViewModel.class);

            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        // mCommonViews is inherited from the base activity, which also reads it in its own dialog
        // handling.
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mNotesViewModel.getCommonStreams());

        initToolbar();

        mTitle = findViewById(R.id.titleEditText);
        findViewById(R.id.titleContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitle.setCursorVisible(true);
                mTitle.requestFocus();
                RenlaTecUiUtils.showKeyboard(v);
            }
        });


        mContent = findViewById(R.id.contentEditText);
        findViewById(R.id.contentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setCursorVisible(true);
                mContent.requestFocus();
                RenlaTecUiUtils.showKeyboard(v);
            }
        });

        getNote();

    }

    private void getNote() {
        // When the base activity reports a restart, the note is not reloaded, so restored field
        // text is not overwritten by the stored values.
        if (!mActivityHasBeenRestarted) {
            mNotesViewModel.getNote(mNoteID).observe(this, note -> {
                if (note != null) {
                    mNote = note;
                    // The clone is taken before any edit, so it holds the stored title and
                    // content.
                    mOriginalNote = note.clone();
                    mTitle.setText(note.getTitle());
                    mContent.setText(note.getDescription());
                }
            });
        }
    }

    private void initToolbar() {
        RenlaTecToolbar renlaTecToolbar = findViewById(R.id.renlatec_toolbar);

        View customView = LayoutInflater.from(this).inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        customView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNote();
                RenlaTecUiUtils.hideKeyboard(v);
            }
        });

        renlaTecToolbar.setCustomView(customView);
        renlaTecToolbar.setBackIcon();
        renlaTecToolbar.setTitle("");

        setSupportActionBar(renlaTecToolbar);
    }

    private void updateNote() {

        if (!TextUtils.isEmpty(mTitle.getText())) {

            mNote.setTitle(mTitle.getText().toString());
            // Unlike the new-note screen, an empty content field is written as an empty string,
            // which clears the old description.
            if (mContent.getText() != null) {
                mNote.setDescription(mContent.getText().toString());
            }
            // The timestamp is set on every save attempt, before the change check runs.
            mNote.setUpdateTimestamp(System.currentTimeMillis());

            // The edited entity is compared with the load-time copy; if they match, no write
            // happens and the screen just closes.
            if(mNotesViewModel.userChangedOriginalNote(mOriginalNote, mNote)) {
                mNotesViewModel.updateNote(mNote).observe(this, updateSuccess -> {
                    if (updateSuccess) {
                        mCommonViews.getModalDialogHandler().handleData(new StringModel(
                                getString(R.string.myvault_notes_successfully_update_note)));
                    } else {
                        mCommonViews.getModalDialogHandler().handleData(new StringModel(
                                getString(R.string.myvault_notes_failed_to_update_note)));
                    }
                    //delay time before navigating away
                    UiHandler.get().postDelayed(() -> {
                        finish();
                    }, VaultUtils.DELAY_TIME_BEFORE_FINISH);
                });
            }else {
                finish();
            }
        } else {
            // An empty title leaves the note untouched and the screen open.
            mCommonViews.getModalDialogHandler().handleData(new StringModel(
                    getString(R.string.myvault_notes_empty_title_field)));
        }
    }

    @Override
    public void onBackPressed() {
        String newTitle = mTitle.getText().toString();
        String newDescription = mContent.getText().toString();

        // A temporary note built from the current field text is compared with the load-time copy.
        // Unchanged text lets back close the screen normally.
        NoteEntity currentNote = NotesManager.getInstance().createNote(newTitle, newDescription);

        if (mNotesViewModel.userChangedOriginalNote(mOriginalNote, currentNote)) {
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this,getString(R.string.myvault_notes_edit_save_disacrd_popup_title));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogResult(String tag, int selectedIndex, Bundle result) {
        // The base activity gets the dialog result first, then this screen handles its own discard
        // tag.
        super.onDialogResult(tag, selectedIndex, result);
        switch (tag) {
            case "discard_changes":
                // Choice 0 saves through updateNote, which can still stop on an empty title. Any
                // other choice closes without saving.
                if (selectedIndex == 0) {
                    updateNote();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extraBundle) {

    }

}
