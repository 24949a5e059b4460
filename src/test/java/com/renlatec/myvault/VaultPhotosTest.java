package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Photos.PhotosFullScreenActivity;
import com.renlatec.myvault.views.activities.Photos.PhotosGalleryActivity;
import com.renlatec.myvault.views.activities.Photos.PhotosImportAlbumsActivity;
import com.renlatec.myvault.views.activities.Photos.PhotosMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** A picture of the phone's gallery is hidden (stored encrypted in the vault, original kept) and shared from full screen. */
@RunWith(RobolectricTestRunner.class)
public class VaultPhotosTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VaultPrefs.getInstance().PHOTOS_DISPLAY_DELETE_ORIGINAL_DIALOG.set(false);
        VaultPrefs.getInstance().PHOTOS_DELETE_ORIGINAL.set(false);
        Robolectric.setupContentProvider(PhoneMediaProvider.class, "media");
    }

    @Test
    public void importPictureFromPhoneAlbumHidesItEncryptedThenShareItFullScreen() throws Exception {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhoneMediaProvider.IMAGES.clear();
        PhoneMediaProvider.addImage(31, 7, "Camera", picture.getAbsolutePath(), 1_600_000_000_000L);

        PhotosMainActivity main = Robolectric.buildActivity(PhotosMainActivity.class).setup().get();
        await("photo count", () -> Integer.valueOf(0).equals(VaultPaidFeatureDBHelper.getPhotosCount().getValue()));
        // "+" opens the menu; its third item imports from the phone's albums.
        VaultTestSupport.clickFloatingButton(main);
        ((ViewGroup) main.findViewById(R.id.floatingBtnContainer)).getChildAt(2).performClick();
        Intent albumsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotosImportAlbumsActivity.class.getName(), albumsIntent.getComponent().getClassName());

        PhotosImportAlbumsActivity albums = Robolectric.buildActivity(PhotosImportAlbumsActivity.class, albumsIntent).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.gallery);
        await("albums listed", () -> albumList.getAdapter() != null && albumList.getAdapter().getItemCount() == 1);
        albumList.measure(0, 0);
        albumList.layout(0, 0, 1080, 2000);
        albumList.getLayoutManager().findViewByPosition(0).performClick();
        Intent galleryIntent = shadowOf(albums).getNextStartedActivity();
        assertEquals(PhotosGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        assertEquals(7L, galleryIntent.getLongExtra(PhotosGalleryActivity.EXTRA_ALBUM_ID, 0));

        PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class, galleryIntent).setup().get();
        RecyclerView pictures = gallery.findViewById(R.id.gallery);
        await("album shown", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 1);
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1080, 2000);
        pictures.getLayoutManager().findViewByPosition(0).performClick();
        gallery.findViewById(R.id.hidePhotosBtn).performClick();

        List<PhotoEntity> rows = onDbThread(() -> {
            long end = System.currentTimeMillis() + 10000;
            List<PhotoEntity> found = VaultDB.getDatabase().getPhotosDao().getPhotoSynchronized();
            while (found.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                found = VaultDB.getDatabase().getPhotosDao().getPhotoSynchronized();
            }
            return found;
        });
        assertEquals(1, rows.size());
        PhotoEntity stored = rows.get(0);
        PhotosManager.getInstance().decryptPhotoEntityFields(stored);
        assertEquals(PhotoEntity.MediaType.IMAGE, stored.getMediaType());
        assertEquals(picture.getAbsolutePath(), stored.getOriginalPath());
        byte[] original = Files.readAllBytes(picture.toPath());
        byte[] atRest = Files.readAllBytes(new File(stored.getPath()).toPath());
        assertFalse(java.util.Arrays.equals(original, atRest));
        assertArrayEquals(original, VaultCipherManager.getInstance().decryptFileCreateByteArray(stored.getPath(), stored.getCipherTransformation()));
        assertTrue("kept in the gallery", picture.exists());

        // Opened full screen (as a tap in the grid does), the picture is shared as a decrypted copy.
        PhotosFullScreenActivity full = Robolectric.buildActivity(PhotosFullScreenActivity.class,
                new Intent(main, PhotosFullScreenActivity.class).putExtra(PhotosFullScreenActivity.EXTRA_SELECTED_PHOTO_ID, stored.getId()))
                .setup().get();
        await("picture page", () -> full.findViewById(R.id.image) != null);
        full.findViewById(R.id.btnShare).performClick();
        // The earlier screens' starts are still listed, so wait for the chooser itself.
        await("share chooser", () -> shadowOf(full).peekNextStartedActivityForResult() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(full).peekNextStartedActivityForResult().intent.getAction()));
        Intent share = shadowOf(full).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
