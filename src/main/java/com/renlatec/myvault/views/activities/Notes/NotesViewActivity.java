/*
 * Shows one note, read-only, whose id arrives as a long extra; without the extra the screen closes
 * at once. The view model's LiveData fills the title and content fields. The toolbar's edit button
 * opens NotesEditActivity with the same id. Share writes the note to a temp text file that is
 * deleted when the share returns. Delete asks for confirmation, deletes through the view model,
 * reports a failure in a modal dialog and finishes after a delay.
 */
package com.renlatec.myvault.views.activities.Notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.CustomEditText;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.NotesViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;

import java.io.File;
import java.io.IOException;

public class NotesViewActivity extends VaultBaseActivity implements RenlaTecDialogListener {
    /**
     * Key for the note id as a long; NotesMainActivity and the edit button both put the id under
     * it.
     */
    public static final String EXTRA_NOTE_ID = "note_id";

    private NotesViewModel mNotesViewModel;

    private long mNoteID;
    /**
     * Latest non-null note from the observer; share and delete read it, so it stays null until the
     * first emission.
     */
    private NoteEntity mNote;
    private AnalyticsManager mAnalyticsManager;

    private CustomEditText mTitle;
    private CustomEditText mContent;

    /**
     * Set by shareNote and cleared in onActivityResult after deletion.
     */
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_view);

        // -1 is the default returned when the extra is missing; that case finishes without
        // creating the view model.
        mNoteID = getIntent().getLongExtra(EXTRA_NOTE_ID, -1);

        if (mNoteID != -1) {
            mNotesViewModel = ViewModelProviders.of(this).get(NotesViewModel.class);
            mAnalyticsManager = AnalyticsManager.getInstance();

            mAnalyticsManager.logEvent(VaultAnalyticsUtils.VIEW_NOTE);
            initView();
        } else {
            finish();
        }

    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mNotesViewModel.getCommonStreams());
        initToolbar();
        mTitle = findViewById(R.id.titleEditText);
        mContent = findViewById(R.id.contentEditText);
        getNote();
        initBottomBar();
    }

    private void getNote() {
        // Not subscribed after a restart. Null emissions are ignored, so the fields keep the last
        // note shown.
        if (!mActivityHasBeenRestarted) {
            mNotesViewModel.getNote(mNoteID)
                    .observe(this, new Observer<NoteEntity>() {
                        @Override
                        public void onChanged(NoteEntity note) {
                            if (note != null) {
                                mNote = note;
                                mTitle.setText(mNote.getTitle());
                                mContent.setText(mNote.getDescription());
                            }
                        }
                    });
        }
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and installed as the toolbar's custom view; its click passes
        // mNoteID to the edit screen.
        View v = inflater.inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        TextView textView = v.findViewById(R.id.text);
        textView.setText(getString(R.string.renlatec_toolbar_edit_button));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(NotesViewActivity.this, NotesEditActivity.class);
                intent.putExtra(EXTRA_NOTE_ID, mNoteID);
                startActivity(intent);
            }
        });
        toolbar.setCustomView(v);
        toolbar.setBackIcon();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initBottomBar() {
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNote();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0, the first button in this array, is "delete"; onDialogResult acts only
                // on that index.
                VaultViewHelper.getInstance().displayDeleteDialog(NotesViewActivity.this,
                        getString(R.string.myvault_notes_delete_notes),
                        getString(R.string.myvault_notes_delete_confirmation),
                        new String[]{getString(R.string.myvault_notes_delete_btn),
                                getString(R.string.myvault_notes_keep_btn)});
            }
        });
    }

    /**
     * An IOException while creating or sharing the file shows a modal message with the note title
     * and is logged. The share event is logged after the try block whatever the outcome.
     */
    private void shareNote() {
        try {
            tempFile = mNotesViewModel.createTempTextFile(mNote);
            VaultViewHelper.getInstance().shareFile(this, tempFile);
        } catch (IOException e) {
            mCommonViews.getModalDialogHandler().handleData(new StringModel(
                    getString(R.string.myvault_notes_failed_to_share_note, mNote.getTitle())));
            MPRLog.e("MyVault", "NotesViewActivity: shareNote(): failed to share note " +
                    mNote.getTitle(), e);
        }
        mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_NOTE);
    }

    @Override
    public void onDialogResult(String dialogTag, int buttonIndex, Bundle extraData) {
        super.onDialogResult(dialogTag, buttonIndex, extraData);
        if (dialogTag.equals("delete_confirmation")) {
            if (buttonIndex == 0) {
                // A false result shows an error dialog. In both outcomes finish is posted after
                // VaultUtils.DELAY_TIME_BEFORE_FINISH.
                mNotesViewModel.deleteNote(mNote)
                        .observe(this, deleted -> {
                            if (!deleted) {
                                mCommonViews.getModalDialogHandler().handleData(new StringModel(
                                        getString(R.string.myvault_notes_failed_to_delete_note,
                                                mNote.getTitle())));
                            }
                            UiHandler.get().postDelayed(
                                    () -> finish(), VaultUtils.DELAY_TIME_BEFORE_FINISH);
                        });

            }
        }
    }

    /**
     * Cancelling the delete dialog needs no action.
     */
    @Override
    public void onDialogCancel(String dialogTag, Bundle extraData) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SHARE_FILE marks the return from sharing. The temporary file is removed whatever
        // the result code.
        if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
            // Deleted through the view model and then cleared, so a second share result does not
            // reuse the file.
            mNotesViewModel.deleteFileAfterShare(tempFile);
            tempFile = null;
        }
    }
}
