package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataActivity;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataCardsStackView;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataErrorResultFragment;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataResultFragment;
import com.renlatec.myvault.roomDB.VaultDB;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Export all writes every vault item in clear to the phone's storage, again once room is freed. */
@RunWith(RobolectricTestRunner.class)
public class VaultExportTest {

    @Test
    public void exportFromTheIntroCardsWritesNotesInClearAgainOnceRoomIsFreed() throws Exception {
        VaultTestSupport.unlockedEmptyVault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's storage is full at first.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 0, 0);
        onDbThread(() -> VaultDB.getDatabase().getNotesDao().insert(
                NotesManager.getInstance().encryptNote(NotesManager.getInstance().createNote("Bank", "PIN is with mum"))));

        // Settings' "export" row opens the screen; the intro cards are swiped away, then the
        // export button shows and starts the export.
        ActivityController<VaultExportDataActivity> exportScreen = openExportFromSettings();
        VaultExportDataActivity export = exportScreen.get();
        Intent cards = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals(VaultExportDataCardsStackView.class.getName(), cards.getComponent().getClassName());
        VaultExportDataCardsStackView intro = Robolectric.buildActivity(VaultExportDataCardsStackView.class, cards).setup().get();
        CardStackView stack = intro.findViewById(R.id.card_view);
        for (int card = 0; card < 4; card++) {
            swipeTopCardLeft(stack);
        }
        View exportButton = intro.findViewById(R.id.exportBtn);
        await("export button", () -> exportButton.getVisibility() == View.VISIBLE);
        exportButton.performClick();
        assertEquals(VaultExportDataCardsStackView.RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED, shadowOf(intro).getResultCode());
        shadowOf(export).receiveResult(cards, shadowOf(intro).getResultCode(), null);
        await("export ended for want of space", () -> export.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof VaultExportDataErrorResultFragment);
        // Turned on its side, the screen shows the result again, and "done" still closes it.
        exportScreen.recreate();
        await("the result after turning", () -> exportScreen.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof VaultExportDataErrorResultFragment);
        exportScreen.get().findViewById(R.id.doneBtn).performClick();
        assertTrue(exportScreen.get().isFinishing());

        // With room freed, the next export ends without errors.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 80_000, 80_000);
        VaultExportDataActivity again = openExportFromSettings().get();
        Intent cardsAgain = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(cardsAgain, VaultExportDataCardsStackView.RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED, null);
        await("export done", () -> again.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof VaultExportDataResultFragment);
        File note = new File(Environment.getExternalStorageDirectory(), "RenlaTecExportFiles/Notes/Bank.txt");
        assertTrue(note.exists());
        assertTrue(new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8).contains("PIN is with mum"));
    }

    private static ActivityController<VaultExportDataActivity> openExportFromSettings() {
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), VaultExportDataActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<VaultExportDataActivity> export = Robolectric.buildActivity(VaultExportDataActivity.class, fromSettings).setup();
        await("intro cards", () -> shadowOf(export.get()).peekNextStartedActivityForResult() != null);
        return export;
    }

    /** A finger drags the top card half the stack's width to the left and lets go. */
    private static void swipeTopCardLeft(CardStackView stack) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float x = stack.getWidth() / 2f;
        float y = stack.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - stack.getWidth() / 2f, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x - stack.getWidth() / 2f, y, 0));
    }
}
