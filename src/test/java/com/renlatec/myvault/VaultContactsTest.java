package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static com.renlatec.myvault.VaultTestSupport.typeIntoField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Contacts.ContactsAddNewActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsMainActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** V2: a contact is added from the contacts screen, stored encrypted, shown and shared as .vcf. */
@RunWith(RobolectricTestRunner.class)
public class VaultContactsTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
    }

    @Test
    public void addContactThenViewAndShareItAsVcf() {
        ContactsMainActivity main = Robolectric.buildActivity(ContactsMainActivity.class).setup().get();
        await("contact count", () -> Integer.valueOf(0).equals(VaultPaidFeatureDBHelper.getContactsCount().getValue()));
        // The "+" opens the menu (within the plan's limit); its first item adds a contact.
        VaultTestSupport.clickFloatingButton(main);
        ((ViewGroup) main.findViewById(R.id.floatingBtnContainer)).getChildAt(0).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsAddNewActivity.class.getName(), addIntent.getComponent().getClassName());

        ContactsAddNewActivity add = Robolectric.buildActivity(ContactsAddNewActivity.class, addIntent).setup().get();
        typeIntoField(add, R.id.fields, 0, "Ada");
        typeIntoField(add, R.id.fields, 1, "Lovelace");
        typeIntoField(add, R.id.fields, 3, "+44 20 7946 0000");
        VaultTestSupport.clickToolbarButton(add);
        await("saved contact opened", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent viewIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(ContactsViewActivity.class.getName(), viewIntent.getComponent().getClassName());

        List<ContactEntity> rows = onDbThread(() -> VaultDB.getDatabase().getContactDao().getContactsSynchronized());
        assertEquals(1, rows.size());
        ContactEntity stored = rows.get(0);
        assertNotEquals("Ada", stored.getFirstName());
        ContactsManager.getInstance().decryptContact(stored);
        assertEquals("Ada", stored.getFirstName());
        assertEquals("+44 20 7946 0000", stored.getPhoneList().get(0).getFieldValue());

        ContactsViewActivity view = Robolectric.buildActivity(ContactsViewActivity.class, viewIntent).setup().get();
        await("contact shown", () -> ((TextView) view.findViewById(R.id.name)).getText().toString().contains("Ada"));
        view.findViewById(R.id.btnShare).performClick();
        await("share chooser", () -> shadowOf(view).peekNextStartedActivity() != null);
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri vcf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(vcf.toString(), vcf.toString().endsWith(".vcf"));
    }
}
