package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Notes.NotesAddNewActivity;
import com.renlatec.myvault.views.activities.Notes.NotesMainActivity;
import com.renlatec.myvault.views.activities.Notes.NotesViewActivity;
import com.renlatec.myvault.views.fragments.NotesSortOptionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A note is written from the notes screen, stored encrypted, shown and shared; notes sort by title. */
@RunWith(RobolectricTestRunner.class)
public class VaultNotesTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
    }

    @Test
    public void addNoteFromMainScreenStoresItEncryptedSharesItAndSortsByTitle() {
        NotesMainActivity main = Robolectric.buildActivity(NotesMainActivity.class).setup().get();
        await("note count", () -> Integer.valueOf(0).equals(VaultPaidFeatureDBHelper.getNotesCount().getValue()));
        VaultTestSupport.clickFloatingButton(main);
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotesAddNewActivity.class.getName(), addIntent.getComponent().getClassName());

        NotesAddNewActivity add = Robolectric.buildActivity(NotesAddNewActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.titleEditText)).setText("Bank");
        ((EditText) add.findViewById(R.id.contentEditText)).setText("PIN is with mum");
        VaultTestSupport.clickToolbarButton(add);
        VaultTestSupport.clickToolbarButton(add); // a second tap while saving stores no second note
        await("saved note opened", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent viewIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(NotesViewActivity.class.getName(), viewIntent.getComponent().getClassName());

        // At rest the note is encrypted with the vault key; read back it is the typed text.
        List<NoteEntity> rows = onDbThread(() -> VaultDB.getDatabase().getNotesDao().getNotesSynchronized());
        assertEquals(1, rows.size());
        NoteEntity stored = rows.get(0);
        assertNotEquals("Bank", stored.getTitle());
        NotesManager.getInstance().decryptNote(stored);
        assertEquals("Bank", stored.getTitle());
        assertEquals("PIN is with mum", stored.getDescription());

        NotesViewActivity view = Robolectric.buildActivity(NotesViewActivity.class, viewIntent).setup().get();
        await("note shown", () -> "Bank".equals(((EditText) view.findViewById(R.id.titleEditText)).getText().toString()));
        view.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Sorted by title: ascending gives A to Z, descending Z to A.
        for (String title : new String[]{"Zoo", "Alpha"}) {
            onDbThread(() -> VaultDB.getDatabase().getNotesDao().insert(
                    NotesManager.getInstance().encryptNote(NotesManager.getInstance().createNote(title, null))));
        }
        await("three notes listed", () -> titles(main).size() == 3);
        pickSortOption(main, R.id.title);
        await("titles A to Z", () -> Arrays.asList("Alpha", "Bank", "Zoo").equals(titles(main)));
        pickSortOption(main, R.id.sortDesc);
        await("titles Z to A", () -> Arrays.asList("Zoo", "Bank", "Alpha").equals(titles(main)));

        // Once the last note is deleted, the list is empty instead of showing the deleted notes.
        onDbThread(() -> {
            for (NoteEntity note : VaultDB.getDatabase().getNotesDao().getNotesSynchronized()) {
                VaultDB.getDatabase().getNotesDao().deleteNote(note);
            }
            return null;
        });
        await("list emptied", () -> titles(main).isEmpty());
    }

    /** Opens the sort dialog from the list's sort button and picks one of its options. */
    private static void pickSortOption(NotesMainActivity main, int optionId) {
        main.findViewById(R.id.sortBtn).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotesSortOptionsDialog) {
                ((NotesSortOptionsDialog) fragment).getDialog().findViewById(optionId).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(NotesMainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                titles.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.noteTitle)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void freePlanStopsAddingPastFiveNotes() {
        for (int i = 0; i < 5; i++) {
            NoteEntity note = NotesManager.getInstance().createNote("n" + i, null);
            onDbThread(() -> VaultDB.getDatabase().getNotesDao().insert(NotesManager.getInstance().encryptNote(note)));
        }
        NotesMainActivity main = Robolectric.buildActivity(NotesMainActivity.class).setup().get();
        await("note count", () -> Integer.valueOf(5).equals(VaultPaidFeatureDBHelper.getNotesCount().getValue()));
        VaultTestSupport.clickFloatingButton(main);
        // Billing answers unpaid: instead of the editor the limit dialog comes up.
        await("limit dialog", () -> main.getSupportFragmentManager().findFragmentByTag("ITEMS_LIMIT_REACHED_TAG") != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
