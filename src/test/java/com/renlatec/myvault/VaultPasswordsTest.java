package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static com.renlatec.myvault.VaultTestSupport.typeIntoField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.managers.PasswordsManager;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Passwords.PasswordsAddNewActivity;
import com.renlatec.myvault.views.activities.Passwords.PasswordsEditActivity;
import com.renlatec.myvault.views.activities.Passwords.PasswordsMainActivity;
import com.renlatec.myvault.views.activities.Passwords.PasswordsViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A login is saved, stored encrypted, copied, used to log in through the private browser and edited. */
@RunWith(RobolectricTestRunner.class)
public class VaultPasswordsTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
    }

    @Test
    public void addPasswordThenCopyItLogInThroughThePrivateBrowserAndEditIt() {
        PasswordsMainActivity main = Robolectric.buildActivity(PasswordsMainActivity.class).setup().get();
        await("password count", () -> Integer.valueOf(0).equals(VaultPaidFeatureDBHelper.getPasswordsCount().getValue()));
        VaultTestSupport.clickFloatingButton(main);
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordsAddNewActivity.class.getName(), addIntent.getComponent().getClassName());

        PasswordsAddNewActivity add = Robolectric.buildActivity(PasswordsAddNewActivity.class, addIntent).setup().get();
        typeIntoField(add, R.id.fields, 0, "Mail");
        typeIntoField(add, R.id.fields, 1, "https://mail.example.org");
        typeIntoField(add, R.id.fields, 2, "ada@example.org");
        typeIntoField(add, R.id.fields, 3, "s3cret!");
        VaultTestSupport.clickToolbarButton(add);
        await("saved password opened", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent viewIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(PasswordsViewActivity.class.getName(), viewIntent.getComponent().getClassName());

        List<PasswordEntity> rows = onDbThread(() -> VaultDB.getDatabase().getPasswordsDao().getPasswordsSynchronized());
        assertEquals(1, rows.size());
        PasswordEntity stored = rows.get(0);
        assertNotEquals("s3cret!", stored.getPassword());
        PasswordsManager.getInstance().decryptPassword(stored);
        assertEquals("s3cret!", stored.getPassword());
        assertEquals("ada@example.org", stored.getUserName());

        PasswordsViewActivity view = Robolectric.buildActivity(PasswordsViewActivity.class, viewIntent).setup().get();
        RecyclerView fields = view.findViewById(R.id.fields);
        await("fields shown", () -> fields.getAdapter() != null);
        fields.measure(0, 0);
        fields.layout(0, 0, 1080, 4000);
        // The last row is the password; its copy button puts the clear password on the clipboard.
        fields.getLayoutManager().findViewByPosition(fields.getAdapter().getItemCount() - 1)
                .findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("s3cret!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view.findViewById(R.id.btnLogin).performClick();
        Intent browser = shadowOf(view).getNextStartedActivity();
        assertEquals("com.garlavo.views.activities.MyBrowserMainActivity", browser.getComponent().getClassName());
        assertEquals("https://mail.example.org", browser.getStringExtra("weburl"));
        assertEquals("ada@example.org", browser.getStringExtra("username"));
        assertEquals("s3cret!", browser.getStringExtra("password"));

        // Edit: a new password is typed and saved.
        view.findViewById(R.id.btnEdit).performClick();
        PasswordsEditActivity edit = Robolectric.buildActivity(PasswordsEditActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        await("fields to edit", () -> ((RecyclerView) edit.findViewById(R.id.fields)).getAdapter() != null);
        typeIntoField(edit, R.id.fields, 3, "n3w-s3cret!");
        VaultTestSupport.clickToolbarButton(edit);
        await("edited password saved", edit::isFinishing);
        PasswordEntity edited = onDbThread(() -> VaultDB.getDatabase().getPasswordsDao().getPasswordsSynchronized()).get(0);
        PasswordsManager.getInstance().decryptPassword(edited);
        assertEquals("n3w-s3cret!", edited.getPassword());
        assertEquals("ada@example.org", edited.getUserName());
    }
}
