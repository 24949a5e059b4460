/*
 * Shows the user's notes as a list and supports selecting, sorting, sharing, deleting and adding
 * notes. The view model supplies notes as LiveData of NoteEntity, and each emission goes through
 * updateList, which builds NoteItem rows, switches between the zero-state view and the list, and
 * feeds the adapter. Sort choices are saved in VaultPrefs and then getNotes subscribes again.
 * While the view model's loader is displayed, the note observer is detached, and it is reattached
 * when the loader hides. Shared temp files are kept until the share returns to onActivityResult.
 * Adding a note goes through a paid-feature check that compares the note count with a maximum.
 */
package com.renlatec.myvault.views.activities.Notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.listeners.SearchBarListener;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.NoteItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.utils.NoteUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.NotesWelcomeCards;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.NotesViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Notes.NoteListAdapter;
import com.renlatec.myvault.views.fragments.NotesSortOptionsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the list listener for row clicks and long clicks, and as the dialog listener for
 * the "delete_confirmation" and "keep_running_task" results.
 */
public class NotesMainActivity extends VaultBaseActivity implements VaultListListener, RenlaTecDialogListener {

    private static final String TAG = "NotesMainActivity";

    private NotesViewModel mNotesViewModel;
    private RecyclerView mRecyclerView;

    /**
     * Null until the first emission reaches updateList; initAdapter does nothing while it is null.
     */
    private List<NoteItem> mNotes;
    /**
     * Kept together with mNoteObserver so that getNotes and the loader observer can remove and
     * re-add the same observer on the current LiveData.
     */
    private LiveData<List<NoteEntity>> getNotesLiveData;
    private Observer<List<NoteEntity>> mNoteObserver;
    private AnalyticsManager mAnalyticsManager;
    private ImageView mSortBtn;

    /**
     * Files from the latest multi-note share, held until onActivityResult hands them to the view
     * model for deletion.
     */
    private ArrayList<File> tempFiles;
    /**
     * Set in onBackPressed when the running-task dialog is shown; read when the loader hides so
     * that dialog is dismissed.
     */
    private boolean mIsStopRunningInBackgroundDialogDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_main);

        mNotesViewModel = ViewModelProviders.of(this).get(NotesViewModel.class);

        mAnalyticsManager = AnalyticsManager.getInstance();
        mWelcomeCardsHelper = new NotesWelcomeCards();

        // The list is built only when the activity was not restarted and the welcome-cards helper
        // returns false from showWelcomeCardsIfNeeded.
        if (!mActivityHasBeenRestarted && !mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // init paid feature for adding new items
        int flagFullScreen = 0;
        // The messages, the action run once the user is subscribed (open the add screen) and the
        // allowance check are passed as lambdas; the max-reached text embeds
        // VaultPrefs-independent getMaxNotes().
        initAddItemPaidFeature(
                flagFullScreen,
                () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_notes_max_reached_desc,
                        VaultPaidFeatureParams.getMaxNotes()),
                onSubscribedInterface -> addNewItem(),
                (subscriptionPlan) -> isAddNewItemAllowed()
        );
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mNotesViewModel.getCommonStreams());
        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_notes_main_screen_title);
        setBackPressHidesSelction(true);
        initMenu();
        initSearchView(R.string.myvault_notes_search_hint, new SearchBarListener() {
            @Override
            public void onTextChanged(String filter) {
            }

            @Override
            public void onSearchModeActive(boolean active) {
            }
        });
        mSortBtn = findViewById(R.id.sortBtn);
        // Each sort choice is stored in VaultPrefs before getNotes runs, so the new subscription
        // is made after the preference holds the new value.
        mSortBtn.setOnClickListener(view -> RenlaTecUiUtils.showDialogWithTransition(
                NotesMainActivity.this,
                NotesSortOptionsDialog.getInstance(new NotesSortOptionsDialog.NotesSortOptionsDialogListener() {
                    @Override
                    public void onSortOptionClicked(NoteUtils.SortOption sortOption) {
                        VaultPrefs.getInstance().NOTES_SORT_OPTION.set(sortOption);
                        getNotes();
                    }

                    @Override
                    public void onSortOrderClicked(NoteUtils.SortOrder sortOrder) {
                        VaultPrefs.getInstance().NOTES_SORT_ORDER.set(sortOrder);
                        getNotes();
                    }
                }),
                ""));
        initZeroStateView(R.layout.notes_zero_state);
        mRecyclerView = findViewById(R.id.list);
        initBottomBar(R.layout.vault_share_delete_bottom_bar);
        // The loader is shown before the first query; updateList hides it when the first list
        // arrives.
        VaultViewHelper.getInstance()
                .displayLoader(this, getString(R.string.myvault_loading, getString(R.string.myvault_notes)));
        getNotes();
        // DISPLAY shows the loader message and progress as current item index over total items,
        // and detaches the note observer so list updates stop while the task runs; HIDE reattaches
        // it.
        mNotesViewModel.observeLoader().observe(this, loader -> {
            if (loader.getState() == Loader.LoaderState.DISPLAY) {
                VaultViewHelper.getInstance().displayLoader(this, loader.getMsg());
                // Both checks are needed because a loader event can arrive before getNotes has
                // assigned either field, for example after a restart.
                if (getNotesLiveData != null && mNoteObserver != null) {
                    getNotesLiveData.removeObserver(mNoteObserver);
                }

                loader.getCurrentItemLiveData().observe(this,
                        (currentItemIndex) -> VaultViewHelper.getInstance()
                                .displayProgress(this, currentItemIndex, loader.getTotalItems()));
            } else if (loader.getState() == Loader.LoaderState.HIDE) {
                if (getNotesLiveData != null && mNoteObserver != null) {
                    getNotesLiveData.observe(this, mNoteObserver);
                }
                if (mIsStopRunningInBackgroundDialogDisplayed) {
                    RenlaTecUiUtils.dismissDialogFragment(this, "keep_running_task");
                }
            }
        });
    }

    /**
     * Does nothing after a restart. Otherwise it removes the previous observer before subscribing
     * to a fresh LiveData, so an older query cannot keep calling updateList.
     */
    private void getNotes() {
        if (!mActivityHasBeenRestarted) {
            if (getNotesLiveData != null && mNoteObserver != null) {
                getNotesLiveData.removeObserver(mNoteObserver);
            }
            mNoteObserver = list -> updateList(list);
            getNotesLiveData = mNotesViewModel.getNotesMainScreen(this);
            getNotesLiveData.observe(this, mNoteObserver);
        }
    }

    private void addNewItem() {
        Intent intent = new Intent(this, NotesAddNewActivity.class);
        startActivity(intent);
    }

    /**
     * With max 50, 49 notes gives true and 50 notes gives false; a max of -1 gives true for any
     * count.
     */
    private boolean isAddNewItemAllowed() {
        // check if there is a max notes value
        int maxNotes = VaultPaidFeatureParams.getMaxNotes();
        int currentNotes = VaultPaidFeatureDBHelper.getNotesCount().getValue();
        MPRLog.d(TAG, "isAddNewItemAllowed: max=" + maxNotes + " current=" + currentNotes);
        if (maxNotes == -1) {
            // -1 means unlimited
            return true;
        } else {
            return currentNotes < maxNotes;
        }
    }


    /**
     * Hides the loader first in both branches. An empty list shows the zero-state view, hides the
     * sort button and leaves selection mode; a non-empty one re-shows the selection view if
     * selection mode is on. Search is enabled only when notes exist.
     */
    private void updateList(List<NoteEntity> notes) {
        VaultViewHelper.getInstance().hideLoader(this);
        if (notes.isEmpty()) {
            mNotes = new ArrayList<>();
            mZeroStateView.setVisibility(View.VISIBLE);
            mSortBtn.setVisibility(View.GONE);
            if (mShowSelectionView) {
                hideSelectionView();
            }
        } else {
            mNotes = mNotesViewModel.buildNoteItems(notes);
            mSortBtn.setVisibility(View.VISIBLE);
            if (mShowSelectionView) {
                showSelectionView();
            }
            mZeroStateView.setVisibility(View.GONE);
        }

        mCommonViews.getToolbar().setSearchEnabled(!notes.isEmpty());
        initAdapter();
    }

    /**
     * Reuses the adapter through updateList when it already exists. The adapter and a new
     * LinearLayoutManager are set on every call.
     */
    private void initAdapter() {
        if (mNotes != null && mRecyclerView != null) {
            if (mAdapter != null) {
                mAdapter.updateList(mNotes);
            } else {
                mAdapter = new NoteListAdapter(this, mNotes, this);
            }

            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void initMenu() {
        // The click only logs analytics and calls usePaidFeature; whether a note may be added is
        // decided by the allowance check registered in onCreate.
        initFloatingButton(view -> {
            Bundle extras = new Bundle();
            int flagFullScreen = 0;
            usePaidFeature(flagFullScreen,
                    VaultAnalyticsUtils.addNotesPaidFeatureAnalytics(extras));
        });
    }

    @Override
    protected void initBottomBar(final int layoutID) {
        super.initBottomBar(layoutID);
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty selection nothing happens. The confirmation result is handled in
                // onDialogResult, where index 0 is the first button, "delete".
                if (!mSelectedItems.isEmpty()) {
                    VaultViewHelper.getInstance().displayDeleteDialog(NotesMainActivity.this,
                            getString(R.string.myvault_notes_delete_notes),
                            getString(R.string.myvault_notes_delete_confirmation),
                            new String[]{getString(R.string.myvault_notes_delete_btn),
                                    getString(R.string.myvault_notes_keep_btn)});
                }
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNotes();
            }
        });
    }

    /**
     * The temp files are made asynchronously. On a non-null list they are stored, shared and the
     * share is logged; the selection view is hidden in either case.
     */
    private void shareNotes() {
        if (!mSelectedItems.isEmpty()) {
            mNotesViewModel.createTempTextFiles(getAllSelectedEntities())
                    .observe(this, tempFiles -> {
                        if (tempFiles != null) {
                            this.tempFiles = tempFiles;
                            VaultViewHelper.getInstance().shareFiles(this, this.tempFiles);
                            mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_NOTE);
                        }
                        hideSelectionView();
                    });
        }
    }

    private List<NoteEntity> getAllSelectedEntities() {
        // Assumes mAdapter is the NoteListAdapter created in initAdapter, and maps each selected
        // row to its NoteEntity.
        return ((NoteListAdapter) mAdapter).getAllSelectedEntities(o -> o.getNoteEntity());
    }

    public void deleteSelectedNotes() {
        // Selection mode ends once the delete result emits, whether it reports success or failure.
        mNotesViewModel.deleteNotes(getAllSelectedEntities())
                .observe(this, aBoolean -> hideSelectionView());
    }

    @Override
    public void onDialogResult(String dialogTag, int buttonIndex, Bundle data) {
        super.onDialogResult(dialogTag, buttonIndex, data);
        if (dialogTag.equals("delete_confirmation")) {
            // Button order matches the array passed to displayDeleteDialog: 0 is delete, 1 is
            // keep.
            if (buttonIndex == 0) {
                deleteSelectedNotes();
            }
        } else {
            if (dialogTag.equals("keep_running_task")) {
                // Index 0 resumes the task and closes the screen; any other index stops the task
                // and leaves selection mode.
                if (buttonIndex == 0) {
                    mNotesViewModel.resumeTask();
                    // When the user wants to keep running in the background, return to the main screen
                    finish();
                } else {
                    mNotesViewModel.stopRunningTask();
                    hideSelectionView();
                }
            }
        }
    }

    @Override
    public void onDialogCancel(String dialogTag, Bundle data) {
        // Dismissing the dialog resumes the task, the same as index 0, but without finishing.
        if (dialogTag.equals("keep_running_task")) {
            mNotesViewModel.resumeTask();
        }
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // A long click always enters selection mode before toggling the pressed row.
        showSelectionView();
        updateSelection(item, position);
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // In selection mode a click toggles the row; otherwise it opens the note by its id.
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotesViewActivity instance.
        if (mShowSelectionView) {
            updateSelection(item, position);
        } else {
            // view the note item
            final NoteItem note = (NoteItem) item;
            final Intent intent = new Intent(this, NotesViewActivity.class);
            intent.putExtra(NotesViewActivity.EXTRA_NOTE_ID, note.getNoteEntity().getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void showSelectionView() {
        // Routes the selection bar's select-all and clear buttons to the base class handlers.
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                onSelectAllItemsButtonClicked();
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
            }
        });
    }

    private void hideSortBtn() {
        if (mSortBtn != null) {
            mSortBtn.setVisibility(View.GONE);
        }
    }

    private void showSortBtn() {
        if (mSortBtn != null) {
            mSortBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The files are removed whenever the share returns, whatever result it reports.
        if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
            // The field is cleared so a later share result cannot pass the same files again.
            mNotesViewModel.deleteFilesAfterShare(tempFiles);
            tempFiles = null;
            hideSelectionView();
        }
    }

    @Override
    public void onBackPressed() {
        // When a task is running, the dialog takes the place of going back and its display is
        // recorded for the loader's HIDE branch.
        if (mNotesViewModel.checkRunningTaskAndDisplayDialog(this)) {
            mIsStopRunningInBackgroundDialogDisplayed = true;
            return;
        }
        // If it is time, report the number of notes
        if(mNotesViewModel.checkIfLastVisitTimeHasPassed()) {
            mNotesViewModel.reportAmountOfNotes();
        }
        super.onBackPressed();
    }
}
