package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.models.FileItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Files.FilesMainActivity;
import com.renlatec.myvault.views.activities.Files.FilesStorageActivity;
import com.renlatec.myvault.views.adapters.VaultBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A file picked in the phone's storage is hidden: stored encrypted, the original kept. */
@RunWith(RobolectricTestRunner.class)
public class VaultFilesTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VaultPrefs.getInstance().FILES_DISPLAY_DELETE_ORIGINAL_DIALOG.set(false);
        VaultPrefs.getInstance().FILES_DELETE_ORIGINAL.set(false);
    }

    @Test
    public void hideFileFromStorageStoresItEncrypted() throws Exception {
        File diary = new File(Environment.getExternalStorageDirectory(), "diary.txt");
        diary.getParentFile().mkdirs();
        Files.write(diary.toPath(), "dear diary".getBytes(StandardCharsets.UTF_8));

        FilesMainActivity main = Robolectric.buildActivity(FilesMainActivity.class).setup().get();
        await("file count", () -> Integer.valueOf(0).equals(VaultPaidFeatureDBHelper.getFilesCount().getValue()));
        VaultTestSupport.clickFloatingButton(main);
        Intent storageIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilesStorageActivity.class.getName(), storageIntent.getComponent().getClassName());

        FilesStorageActivity storage = Robolectric.buildActivity(FilesStorageActivity.class, storageIntent).setup().get();
        RecyclerView list = storage.findViewById(R.id.files);
        await("storage listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        VaultBaseAdapter<?, ?> adapter = (VaultBaseAdapter<?, ?>) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (diary.getAbsolutePath().equals(((FileItem) adapter.getItemAt(i)).getFileEntity().getOriginalPath())) {
                row = i;
            }
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        View diaryRow = list.getLayoutManager().findViewByPosition(row);
        diaryRow.performClick();
        storage.findViewById(R.id.hideFilesBtn).performClick();

        List<FileEntity> rows = onDbThread(() -> {
            long end = System.currentTimeMillis() + 10000;
            List<FileEntity> found = VaultDB.getDatabase().getFilesDao().getFilesSynchronized();
            while (found.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                found = VaultDB.getDatabase().getFilesDao().getFilesSynchronized();
            }
            return found;
        });
        assertEquals(1, rows.size());
        FileEntity stored = rows.get(0);
        FilesManager.getInstance().decryptFileEntityFields(stored);
        File encrypted = new File(stored.getPath());
        assertTrue(encrypted.exists());
        assertFalse("dear diary".equals(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.UTF_8)));
        assertTrue("the original stays when the user keeps it", diary.exists());
        assertEquals("diary.txt", stored.getFileName());
        byte[] clear = VaultCipherManager.getInstance().decryptFileCreateByteArray(encrypted.getPath(), stored.getCipherTransformation());
        assertEquals("dear diary", new String(clear, StandardCharsets.UTF_8));
    }
}
