package com.renlatec.myvault;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.InternalLockScreenManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What every vault test needs: an unlocked vault key, an empty vault, and waiting for work. */
final class VaultTestSupport {

    static final String LOCK = "1357";
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    private VaultTestSupport() {
    }

    /** The user has set a lock and unlocked the app: the vault key can be read. */
    static void unlockedEmptyVault() {
        CryptoManager crypto = CryptoManager.instance();
        if (!crypto.isEncryptionKeySet()) {
            crypto.createNewP(LOCK);
        }
        crypto.setLockStringInRAM(LOCK);
        // As the lock screen does after a right PIN.
        InternalLockScreenManager.instance().untriggerLockScreen();
        VaultPrefs prefs = VaultPrefs.getInstance();
        prefs.PHOTOS_SHOW_WELCOME_CARD.set(false);
        prefs.PHOTOS_SHOW_TUTORIAL.set(false);
        prefs.CONTACTS_SHOW_WELCOME_CARD.set(false);
        prefs.CONTACTS_SHOW_TUTORIAL.set(false);
        prefs.FILES_SHOW_WELCOME_CARD.set(false);
        prefs.FILES_SHOW_TUTORIAL.set(false);
        prefs.NOTES_SHOW_WELCOME_CARD.set(false);
        prefs.PASSWORDS_SHOW_WELCOME_CARD.set(false);
        // The phone's shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // FileProvider keeps the paths of the first test's data folder; each test has its own.
        try {
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        deliverDroppedCounts();
        onDbThread(() -> {
            VaultDB.getDatabase().clearAllTables();
            return null;
        });
    }

    /**
     * The row counts live as long as the JVM, while Robolectric empties the main looper after each
     * test: a count posted just as an earlier test ended is never delivered, and LiveData then
     * posts no later value either. Deliver such a pending value now (a count still queued, as one
     * posted at start-up, is delivered by the looper first: running it twice would deliver no value).
     */
    private static void deliverDroppedCounts() {
        ShadowLooper.idleMainLooper();
        try {
            java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
            java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
            java.lang.reflect.Field post = androidx.lifecycle.LiveData.class.getDeclaredField("mPostValueRunnable");
            pending.setAccessible(true);
            notSet.setAccessible(true);
            post.setAccessible(true);
            for (androidx.lifecycle.LiveData<Integer> count : java.util.Arrays.asList(
                    VaultPaidFeatureDBHelper.getPhotosCount(), VaultPaidFeatureDBHelper.getContactsCount(),
                    VaultPaidFeatureDBHelper.getPasswordsCount(), VaultPaidFeatureDBHelper.getNotesCount(),
                    VaultPaidFeatureDBHelper.getFilesCount())) {
                if (pending.get(count) != notSet.get(null)) {
                    ((Runnable) post.get(count)).run();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Room refuses queries on the main thread. */
    static <T> T onDbThread(Callable<T> work) {
        try {
            return DB_THREAD.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The main "+" button of a vault list screen. */
    static void clickFloatingButton(android.app.Activity activity) {
        ViewGroup container = activity.findViewById(R.id.floatingBtnContainer);
        container.getChildAt(container.getChildCount() - 1).performClick();
    }

    /** Types into the edit text of row {@code row} of a fields list (name, website, user, ...). */
    static void typeIntoField(android.app.Activity activity, int listId, int row, String text) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        ((android.widget.EditText) list.getLayoutManager().findViewByPosition(row)
                .findViewById(R.id.fieldEditText)).setText(text);
    }

    /** The toolbar's save/edit button (its text view sits inside the clickable frame). */
    static void clickToolbarButton(android.app.Activity activity) {
        ((View) activity.findViewById(R.id.text).getParent()).performClick();
    }
}
