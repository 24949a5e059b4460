package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataActivity;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataCardsStackView;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataResultFragment;
import com.renlatec.myvault.roomDB.VaultDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** V6: export all writes every vault item in clear to the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class VaultExportTest {

    @Test
    public void exportAllWritesNotesInClearToStorage() throws Exception {
        VaultTestSupport.unlockedEmptyVault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone has room for the export.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 80_000, 80_000);
        onDbThread(() -> VaultDB.getDatabase().getNotesDao().insert(
                NotesManager.getInstance().encryptNote(NotesManager.getInstance().createNote("Bank", "PIN is with mum"))));

        // Settings' "export" row opens the screen this way.
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), VaultExportDataActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VaultExportDataActivity export = Robolectric.buildActivity(VaultExportDataActivity.class, fromSettings).setup().get();
        await("intro cards", () -> shadowOf(export).peekNextStartedActivityForResult() != null);
        Intent cards = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals(VaultExportDataCardsStackView.class.getName(), cards.getComponent().getClassName());
        shadowOf(export).receiveResult(cards, VaultExportDataCardsStackView.RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED, null);

        await("export done", () -> export.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof VaultExportDataResultFragment);
        File note = new File(Environment.getExternalStorageDirectory(), "RenlaTecExportFiles/Notes/Bank.txt");
        assertTrue(note.exists());
        assertTrue(new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8).contains("PIN is with mum"));
    }
}
