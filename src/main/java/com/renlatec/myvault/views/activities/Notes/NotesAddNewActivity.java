/*
 * Lets the user write a new note with a required title and optional content, then inserts it
 * through the shared notes view model. The toolbar save button and the "save" choice in the
 * discard dialog both go through saveNote. saveNote builds the entity, observes the insert result,
 * shows a success or failure message, and then finishes after a fixed delay. On success it also
 * opens the saved note first. Pressing back compares the typed text against a blank note and asks
 * before discarding anything typed.
 */
package com.renlatec.myvault.views.activities.Notes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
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
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.NotesViewModel;

public class NotesAddNewActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

    private NotesViewModel mNoteViewModel;

    private CustomEditText mTitle;
    private CustomEditText mContent;

    private CommonViews mCommonViews;

    /**
     * Becomes true once an insert has started, so further taps on save or the dialog's save option
     * are ignored while the first insert runs.
     */
    private boolean mIsSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_new);

        // The view model is scoped to this activity, so the insert observed in saveNote is tied to
        // this screen's lifecycle.
        mNoteViewModel = ViewModelProviders.of(this).get(NotesViewModel.class);

        initView();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        // Messages from the view model's common streams are shown through mCommonViews, which
        // saveNote also uses for its own modal messages.
        mCommonViews.observeCommonStreams(mNoteViewModel.getCommonStreams());

        initToolbar();

        mTitle = findViewById(R.id.titleEditText);
        // Tapping anywhere in the title container focuses the field and opens the keyboard, not
        // just tapping the text itself.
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
    }

    private void initToolbar() {
        RenlaTecToolbar renlaTecToolbar = findViewById(R.id.renlatec_toolbar);

        // The inflated save button is the toolbar's only action; it saves and then hides the
        // keyboard.
        View customView = LayoutInflater.from(this).inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
                RenlaTecUiUtils.hideKeyboard(v);
            }
        });

        renlaTecToolbar.setCustomView(customView);
        renlaTecToolbar.setBackIcon();
        renlaTecToolbar.setTitle("");

        setSupportActionBar(renlaTecToolbar);
    }

    private void saveNote() {
        // Prevents a second insert, and a second delayed finish, when save is triggered again
        // before the first result arrives.
        if (mIsSaving) {
            return;
        }
        if (!TextUtils.isEmpty(mTitle.getText())) {
            String title = mTitle.getText().toString();
            // Content is optional: for title "Groceries" with empty content the note is created
            // with a null description.
            String description = null;
            if (!TextUtils.isEmpty(mContent.getText())) {
                description = mContent.getText().toString();
            }
            // save the note
            NoteEntity note = NotesManager.getInstance().createNote(title, description);
            // The flag is set only after the title check passes, so an empty-title attempt can be
            // corrected and retried.
            mIsSaving = true;

            mNoteViewModel.insertNote(note).observe(this, noteId -> {
                // A positive id means the row was inserted; zero or a negative value falls to the
                // failure branch.
                if (noteId > 0) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(
                            getString(R.string.myvault_notes_successfully_save_note, mTitle.getText())));

                    AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.ADD_NOTE);

                    //delay time before navigating away
                    UiHandler.get().postDelayed(() -> {
                        // The saved note's screen is started before this one finishes, so the user
                        // lands on it. For an id of 42, it is opened with note_id 42.
                        openSavedNote(noteId);
                        finish();
                    }, VaultUtils.DELAY_TIME_BEFORE_FINISH);
                } else {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(
                            getString(R.string.myvault_notes_failed_to_save_note, mTitle.getText())));
                    //delay time before navigating away
                    UiHandler.get().postDelayed(() -> {
                        // On failure the screen still closes, and the typed text is dropped.
                        finish();
                    }, VaultUtils.DELAY_TIME_BEFORE_FINISH);
                }
            });

        } else {
            // Nothing is saved and the screen stays open until a title is entered.
            mCommonViews.getModalDialogHandler().handleData(new StringModel(
                    getString(R.string.myvault_notes_empty_title_field)));
        }
    }

    private void openSavedNote(long noteId) {
        Intent intent = new Intent(this, NotesViewActivity.class);
        intent.putExtra("note_id", noteId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // A freshly constructed note is the baseline, because a new note has no stored original to
        // compare against.
        NoteEntity empytNote = new NoteEntity();
        String newTitle = mTitle.getText().toString();
        String newDescription = mContent.getText().toString();

        NoteEntity currentNote = NotesManager.getInstance().createNote(newTitle, newDescription);

        if(mNoteViewModel.userChangedOriginalNote(empytNote, currentNote)){
            // The dialog reports back through onDialogResult with the "discard_changes" tag.
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this,getString(R.string.myvault_notes_add_save_disacrd_popup_title));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogResult(String tag, int selectedIndex, Bundle result) {
        switch (tag) {
            case "discard_changes":
                // Choice 0 runs the normal save path, including its title check. Any other choice
                // closes the screen without saving.
                if(selectedIndex == 0){
                    saveNote();
                }else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extraBundle) {

    }
}
