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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.VaultDB;
import com.renlatec.myvault.views.activities.Contacts.ContactsAddNewActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsEditActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsMainActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsViewActivity;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A contact is added from the contacts screen, stored encrypted, shown, shared as .vcf and edited. */
@RunWith(RobolectricTestRunner.class)
public class VaultContactsTest {

    @Before
    public void setUp() {
        VaultTestSupport.unlockedEmptyVault();
    }

    @Test
    public void addContactThenViewShareItAsVcfAndEditIt() {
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

        // Edit: the first name changes and a field is added (its name may not be empty); saved.
        view.findViewById(R.id.btnEdit).performClick();
        ContactsEditActivity edit = Robolectric.buildActivity(ContactsEditActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        await("fields to edit", () -> ((RecyclerView) edit.findViewById(R.id.fields)).getAdapter() != null);
        typeIntoField(edit, R.id.fields, 0, "Augusta");
        edit.findViewById(R.id.addNewFieldBtn).performClick();
        Intent fieldIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        VaultNewFieldsActivity newField = Robolectric.buildActivity(VaultNewFieldsActivity.class, fieldIntent).setup().get();
        newField.findViewById(R.id.addFieldBtn).performClick();
        await("empty name refused", () -> newField.getSupportFragmentManager().findFragmentByTag("ModalDialogEventHandler") != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.myvault_custom_fields_empty_name_field),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((EditText) newField.findViewById(R.id.fieldName)).setText("nickname");
        newField.findViewById(R.id.addFieldBtn).performClick();
        ((EditText) newField.findViewById(R.id.fieldValue)).setText("Ada L.");
        newField.findViewById(R.id.addFieldBtn).performClick();
        assertTrue(newField.isFinishing());
        shadowOf(edit).receiveResult(fieldIntent, shadowOf(newField).getResultCode(), shadowOf(newField).getResultIntent());
        VaultTestSupport.clickToolbarButton(edit);
        await("edited contact saved", edit::isFinishing);
        ContactEntity edited = onDbThread(() -> VaultDB.getDatabase().getContactDao().getContactsSynchronized()).get(0);
        ContactsManager.getInstance().decryptContact(edited);
        assertEquals("Augusta", edited.getFirstName());
        assertEquals("Nickname", edited.getCustomFields().get(0).getFieldName());
        assertEquals("Ada L.", edited.getCustomFields().get(0).getFieldValue());
    }
}
