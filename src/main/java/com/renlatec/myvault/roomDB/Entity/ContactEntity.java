package com.renlatec.myvault.roomDB.Entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renlatec.myvault.roomDB.TablesUtil;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;

import java.util.ArrayList;

/**
 * A hidden contact. Phones, e-mails and custom fields are stored as JSON lists; they are never
 * null on a new entity. Contacts order by first name, then last name, ignoring case.
 */
@Entity(tableName = TablesUtil.ContactsTable.TABLE_NAME)
public class ContactEntity implements Comparable<ContactEntity> {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TablesUtil.ID)
    private long id;

    @ColumnInfo(name = TablesUtil.SOURCE_ID)
    private long sourceID;

    @ColumnInfo(name = TablesUtil.OLD_DB_ID)
    private String oldDBID;

    @ColumnInfo(name = TablesUtil.ContactsTable.FIRST_NAME)
    private String firstName;

    @ColumnInfo(name = TablesUtil.ContactsTable.LAST_NAME)
    private String lastName;

    @ColumnInfo(name = TablesUtil.ContactsTable.COMPANY)
    private String company;

    @ColumnInfo(name = TablesUtil.ContactsTable.PHONE_NUMBER)
    private ArrayList<PhoneEmailField> phoneList = new ArrayList<>();

    @ColumnInfo(name = TablesUtil.ContactsTable.EMAIL)
    private ArrayList<PhoneEmailField> emailList = new ArrayList<>();

    @ColumnInfo(name = TablesUtil.ContactsTable.ADDRESS)
    private String address;

    @ColumnInfo(name = TablesUtil.ContactsTable.IS_FAVORITE)
    private boolean isFavorite;

    @ColumnInfo(name = TablesUtil.ContactsTable.WEBSITE)
    private String website;

    @ColumnInfo(name = TablesUtil.ContactsTable.CUSTOM_FIELDS)
    private ArrayList<CustomField> customFields = new ArrayList<>();

    @ColumnInfo(name = TablesUtil.CIPHER_TRANSFORMATION)
    private String cipherTransformation;

    public ContactEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSourceID() {
        return sourceID;
    }

    public void setSourceID(long sourceID) {
        this.sourceID = sourceID;
    }

    public String getOldDBID() {
        return oldDBID;
    }

    public void setOldDBID(String oldDBID) {
        this.oldDBID = oldDBID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public ArrayList<PhoneEmailField> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(ArrayList<PhoneEmailField> phoneList) {
        this.phoneList = phoneList;
    }

    public ArrayList<PhoneEmailField> getEmailList() {
        return emailList;
    }

    public void setEmailList(ArrayList<PhoneEmailField> emailList) {
        this.emailList = emailList;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public ArrayList<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(ArrayList<CustomField> customFields) {
        this.customFields = customFields;
    }

    public String getCipherTransformation() {
        return cipherTransformation;
    }

    public void setCipherTransformation(String cipherTransformation) {
        this.cipherTransformation = cipherTransformation;
    }

    @Override
    public int compareTo(@NonNull ContactEntity contact) {
        int compareInt = nonNull(firstName).compareToIgnoreCase(nonNull(contact.firstName));
        if (compareInt == 0) {
            compareInt = nonNull(lastName).compareToIgnoreCase(nonNull(contact.lastName));
        }
        return compareInt;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
