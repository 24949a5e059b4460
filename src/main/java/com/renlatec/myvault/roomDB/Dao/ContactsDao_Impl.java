/*
 * Implements the contact data-access contract over a RoomDatabase. The constructor builds three
 * reusable statement adapters: insert-or-replace, delete by id, and full-row update. Each write
 * method runs its adapter in its own transaction and returns a row id or an affected-row count.
 * Most read methods acquire a pooled query and map each cursor row into a ContactEntity. Phone,
 * email and custom-field columns are decoded through their converters, and the favorite flag is
 * read from an integer. Observable reads wrap that mapping in a ComputableLiveData, which watches
 * the contacts table and recomputes on the query executor after each change.
 */
package com.renlatec.myvault.roomDB.Dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.TypeConverters.CustomFieldConverter;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailFieldConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactsDao_Impl implements ContactsDao {
    // The database that every statement and query here runs against. It also supplies the query
    // executor and the invalidation tracker used by the observable reads.
    private final RoomDatabase __db;

    // Prebuilt INSERT OR REPLACE statement that binds all thirteen columns. Only insert uses it.
    private final EntityInsertionAdapter __insertionAdapterOfContactEntity;

    // Deletes by _id alone. No other field of the passed entity is read.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactEntity;

    // Rewrites every column of the row whose _id matches the entity's id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactEntity;

    // Only stores the database and builds the three adapters. No SQL runs until a DAO method is
    // called.
    public ContactsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, which leaves the row id for the database to
                // choose. For example, getId() of 0 binds NULL, while getId() of 42 binds 42 and
                // replaces any row that conflicts with it.
                return "INSERT OR REPLACE INTO `contacts`(`_id`,`phone_id`,`old_db_id`,`f_name`,`l_name`,`company`,`number`,`email`,`address`,`is_favorite`,`website`,`custom_fields`,`cipher_transformation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
                // Binding positions must follow the column list in createQuery. Position 1 is _id
                // and position 2 is phone_id (from getSourceID), continuing in order through 13,
                // cipher_transformation.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSourceID());
                // Every nullable string is bound as SQL NULL when absent, so bindString is never
                // handed null.
                if (value.getOldDBID() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getOldDBID());
                }
                if (value.getFirstName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLastName());
                }
                if (value.getCompany() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCompany());
                }
                // The phone list is encoded by PhoneEmailFieldConverter into the text column
                // number. If the converter returns null, the column stores NULL.
                final String _tmpPhoneList = PhoneEmailFieldConverter.arrayToString(value.getPhoneList());
                if (_tmpPhoneList == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmpPhoneList);
                }
                // The email list goes through the same converter as the phone list, into the email
                // column.
                final String _tmpEmailList = PhoneEmailFieldConverter.arrayToString(value.getEmailList());
                if (_tmpEmailList == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmpEmailList);
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAddress());
                }
                final int _tmp;
                // Booleans are stored as integers: true becomes 1 and false becomes 0. Reads map
                // any nonzero value back to true.
                _tmp = value.getIsFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp);
                if (value.getWebsite() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getWebsite());
                }
                // Custom fields use their own converter, CustomFieldConverter, and are stored in
                // one text column, custom_fields.
                final String _tmpCustomFields = CustomFieldConverter.arrayToString(value.getCustomFields());
                if (_tmpCustomFields == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmpCustomFields);
                }
                if (value.getCipherTransformation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getCipherTransformation());
                }
            }
        };
        this.__deletionAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the primary key identifies the row to remove.
                return "DELETE FROM `contacts` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
                // Only the id is bound. An entity whose id has no matching row deletes nothing.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint failure stops this statement and surfaces as an
                // exception. Conflicting rows are not replaced, unlike with the insert adapter.
                return "UPDATE OR ABORT `contacts` SET `_id` = ?,`phone_id` = ?,`old_db_id` = ?,`f_name` = ?,`l_name` = ?,`company` = ?,`number` = ?,`email` = ?,`address` = ?,`is_favorite` = ?,`website` = ?,`custom_fields` = ?,`cipher_transformation` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
                // Positions 1 through 13 mirror the insert binding. Position 14 feeds the WHERE
                // clause.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSourceID());
                if (value.getOldDBID() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getOldDBID());
                }
                if (value.getFirstName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLastName());
                }
                if (value.getCompany() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCompany());
                }
                final String _tmpPhoneList = PhoneEmailFieldConverter.arrayToString(value.getPhoneList());
                if (_tmpPhoneList == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmpPhoneList);
                }
                final String _tmpEmailList = PhoneEmailFieldConverter.arrayToString(value.getEmailList());
                if (_tmpEmailList == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmpEmailList);
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAddress());
                }
                final int _tmp;
                _tmp = value.getIsFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp);
                if (value.getWebsite() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getWebsite());
                }
                final String _tmpCustomFields = CustomFieldConverter.arrayToString(value.getCustomFields());
                if (_tmpCustomFields == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmpCustomFields);
                }
                if (value.getCipherTransformation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getCipherTransformation());
                }
                // The same id goes to both the SET and WHERE clauses, so the row keeps its id. For
                // example, an entity with id 7 rewrites row 7 and leaves _id at 7. An id with no
                // row changes nothing.
                stmt.bindLong(14, value.getId());
            }
        };
    }

    // Writes the entity in a transaction of its own and returns the id the row was stored under.
    @Override
    public long insert(ContactEntity mContact) {
        __db.beginTransaction();
        try {
            // Returns the stored row's id. Android's insert reports -1 when the insert does not
            // succeed without throwing.
            long _result = __insertionAdapterOfContactEntity.insertAndReturnId(mContact);
            // Reached only when the write did not throw. Without this call, endTransaction rolls
            // the change back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both the success and the exception path, so the transaction is closed by a
            // commit or a rollback.
            __db.endTransaction();
        }
    }

    // Removes the row matching the entity's id inside a transaction.
    @Override
    public int deleteContact(ContactEntity mContact) {
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows the statement changed, which is 0 when no row has
            // that id.
            _total += __deletionAdapterOfContactEntity.handle(mContact);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites the whole row matching the entity's id inside a transaction.
    @Override
    public int updateContact(ContactEntity mContact) {
        __db.beginTransaction();
        try {
            int _total = 0;
            // The count is the number of rows the UPDATE changed. A caller can test for 0 to
            // detect an id that was not stored.
            _total += __updateAdapterOfContactEntity.handle(mContact);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns a LiveData over the whole contacts table, in the order SQLite returns the rows. It
    // refreshes after any change to that table.
    @Override
    public LiveData<List<ContactEntity>> getContacts() {
        final String _sql = "SELECT * FROM contacts";
        // The statement is taken from Room's shared pool and has no arguments. It is held for the
        // LiveData's lifetime and returned to the pool in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs on the database's query executor, not on the caller's thread. The
        // LiveData holds the latest computed list.
        return new ComputableLiveData<List<ContactEntity>>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<ContactEntity> compute() {
                // The observer is created on the first compute and kept in a field. The tracker
                // holds it only weakly, so this field keeps it alive for as long as the LiveData
                // object is reachable.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("contacts") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // A change to the contacts table marks the value stale. That reruns
                            // compute and publishes a fresh full list.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same statement is reused on every recompute, which is why it is not released
                // in the finally block below.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are resolved once per query rather than per row. A missing
                    // column throws instead of reading the wrong field.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
                    final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
                    final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("f_name");
                    final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("l_name");
                    final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
                    final int _cursorIndexOfPhoneList = _cursor.getColumnIndexOrThrow("number");
                    final int _cursorIndexOfEmailList = _cursor.getColumnIndexOrThrow("email");
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
                    final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
                    final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
                    final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // not null.
                    final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ContactEntity _item;
                        _item = new ContactEntity();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpSourceID;
                        // phone_id fills sourceID. The number and email columns are decoded into
                        // lists. old_db_id, the names, company, address, website and
                        // cipher_transformation are copied as strings, which may be null.
                        _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
                        _item.setSourceID(_tmpSourceID);
                        final String _tmpOldDBID;
                        _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
                        _item.setOldDBID(_tmpOldDBID);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        _item.setFirstName(_tmpFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        _item.setLastName(_tmpLastName);
                        final String _tmpCompany;
                        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                        _item.setCompany(_tmpCompany);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfPhoneList);
                        _item.setPhoneList(PhoneEmailFieldConverter.stringToArray(_tmp));
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfEmailList);
                        _item.setEmailList(PhoneEmailFieldConverter.stringToArray(_tmp_1));
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final boolean _tmpIsFavorite;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        // Any nonzero stored value reads as favorite. For example, 1 gives true
                        // and 0 gives false.
                        _tmpIsFavorite = _tmp_2 != 0;
                        _item.setIsFavorite(_tmpIsFavorite);
                        final String _tmpWebsite;
                        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                        _item.setWebsite(_tmpWebsite);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfCustomFields);
                        _item.setCustomFields(CustomFieldConverter.stringToArray(_tmp_3));
                        final String _tmpCipherTransformation;
                        _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
                        _item.setCipherTransformation(_tmpCipherTransformation);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if mapping throws. The pooled statement stays held
                    // for later recomputes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement once the garbage collector finalizes this LiveData
                // wrapper.
                _statement.release();
            }
        }.getLiveData();
    }

    // Blocking counterpart of getContacts. It runs on the caller's thread, returns a one-time
    // snapshot list, and does not follow later changes.
    @Override
    public List<ContactEntity> getContactsSynchronized() {
        final String _sql = "SELECT * FROM contacts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
            final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
            final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("f_name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("l_name");
            final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
            final int _cursorIndexOfPhoneList = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfEmailList = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
            final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
            // Presized to the row count. An empty table gives an empty list.
            final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContactEntity _item;
                _item = new ContactEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpSourceID;
                _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
                _item.setSourceID(_tmpSourceID);
                final String _tmpOldDBID;
                _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
                _item.setOldDBID(_tmpOldDBID);
                final String _tmpFirstName;
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _item.setFirstName(_tmpFirstName);
                final String _tmpLastName;
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _item.setLastName(_tmpLastName);
                final String _tmpCompany;
                _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                _item.setCompany(_tmpCompany);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfPhoneList);
                _item.setPhoneList(PhoneEmailFieldConverter.stringToArray(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEmailList);
                _item.setEmailList(PhoneEmailFieldConverter.stringToArray(_tmp_1));
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _item.setAddress(_tmpAddress);
                final boolean _tmpIsFavorite;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_2 != 0;
                _item.setIsFavorite(_tmpIsFavorite);
                final String _tmpWebsite;
                _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                _item.setWebsite(_tmpWebsite);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfCustomFields);
                _item.setCustomFields(CustomFieldConverter.stringToArray(_tmp_3));
                final String _tmpCipherTransformation;
                _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
                _item.setCipherTransformation(_tmpCipherTransformation);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first, then the statement goes back to the pool, since nothing
            // uses it after this call.
            _cursor.close();
            _statement.release();
        }
    }

    // Observes the one contact with the given numeric id. The LiveData re-queries after any change
    // to the contacts table, not only changes to that row.
    @Override
    public LiveData<ContactEntity> getContact(long contactId) {
        final String _sql = "SELECT * FROM contacts WHERE _id= ?";
        // There is one argument slot. The id is bound once here and stays bound for every
        // recompute.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, contactId);
        return new ComputableLiveData<ContactEntity>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected ContactEntity compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("contacts") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Registration happens lazily inside compute, so it takes place on the query
                    // executor the first time the LiveData computes.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
                    final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
                    final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("f_name");
                    final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("l_name");
                    final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
                    final int _cursorIndexOfPhoneList = _cursor.getColumnIndexOrThrow("number");
                    final int _cursorIndexOfEmailList = _cursor.getColumnIndexOrThrow("email");
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
                    final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
                    final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
                    final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
                    final ContactEntity _result;
                    // Only the first row is read. If no row matches, the LiveData emits null
                    // rather than an empty entity.
                    if (_cursor.moveToFirst()) {
                        _result = new ContactEntity();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpSourceID;
                        _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
                        _result.setSourceID(_tmpSourceID);
                        final String _tmpOldDBID;
                        _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
                        _result.setOldDBID(_tmpOldDBID);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        _result.setFirstName(_tmpFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        _result.setLastName(_tmpLastName);
                        final String _tmpCompany;
                        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                        _result.setCompany(_tmpCompany);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfPhoneList);
                        _result.setPhoneList(PhoneEmailFieldConverter.stringToArray(_tmp));
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfEmailList);
                        _result.setEmailList(PhoneEmailFieldConverter.stringToArray(_tmp_1));
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _result.setAddress(_tmpAddress);
                        final boolean _tmpIsFavorite;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp_2 != 0;
                        _result.setIsFavorite(_tmpIsFavorite);
                        final String _tmpWebsite;
                        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                        _result.setWebsite(_tmpWebsite);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfCustomFields);
                        _result.setCustomFields(CustomFieldConverter.stringToArray(_tmp_3));
                        final String _tmpCipherTransformation;
                        _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
                        _result.setCipherTransformation(_tmpCipherTransformation);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The bound statement is kept for recomputes
                    // and released in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    // Blocking single-row lookup by id, passed as a string and bound as text in the _id
    // comparison.
    @Override
    public ContactEntity getContact(String contactId) {
        final String _sql = "SELECT * FROM contacts WHERE _id= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL. Equality with NULL is not true for any row, so the method
        // returns null.
        if (contactId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contactId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
            final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
            final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("f_name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("l_name");
            final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
            final int _cursorIndexOfPhoneList = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfEmailList = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
            final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
            final ContactEntity _result;
            // Only the first matching row is mapped. With no match, the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new ContactEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpSourceID;
                _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
                _result.setSourceID(_tmpSourceID);
                final String _tmpOldDBID;
                _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
                _result.setOldDBID(_tmpOldDBID);
                final String _tmpFirstName;
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                final String _tmpLastName;
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                final String _tmpCompany;
                _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                _result.setCompany(_tmpCompany);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfPhoneList);
                _result.setPhoneList(PhoneEmailFieldConverter.stringToArray(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEmailList);
                _result.setEmailList(PhoneEmailFieldConverter.stringToArray(_tmp_1));
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _result.setAddress(_tmpAddress);
                final boolean _tmpIsFavorite;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_2 != 0;
                _result.setIsFavorite(_tmpIsFavorite);
                final String _tmpWebsite;
                _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                _result.setWebsite(_tmpWebsite);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfCustomFields);
                _result.setCustomFields(CustomFieldConverter.stringToArray(_tmp_3));
                final String _tmpCipherTransformation;
                _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
                _result.setCipherTransformation(_tmpCipherTransformation);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both resources are freed here because this lookup is one-shot and nothing reuses the
            // statement.
            _cursor.close();
            _statement.release();
        }
    }

    // Blocking lookup on old_db_id. The cursor mapping is the same as in the id lookups.
    @Override
    public ContactEntity getContactByOldDBID(String contactId) {
        final String _sql = "SELECT * FROM contacts WHERE old_db_id= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Matched on the legacy database's id; a null id binds SQL NULL and matches no row.
        if (contactId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contactId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
            final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
            final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("f_name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("l_name");
            final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
            final int _cursorIndexOfPhoneList = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfEmailList = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
            final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
            final ContactEntity _result;
            // If several rows share the legacy id, only the first one the cursor yields is
            // returned. With none, the result is null.
            if (_cursor.moveToFirst()) {
                _result = new ContactEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpSourceID;
                _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
                _result.setSourceID(_tmpSourceID);
                final String _tmpOldDBID;
                _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
                _result.setOldDBID(_tmpOldDBID);
                final String _tmpFirstName;
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                final String _tmpLastName;
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                final String _tmpCompany;
                _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                _result.setCompany(_tmpCompany);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfPhoneList);
                _result.setPhoneList(PhoneEmailFieldConverter.stringToArray(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfEmailList);
                _result.setEmailList(PhoneEmailFieldConverter.stringToArray(_tmp_1));
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _result.setAddress(_tmpAddress);
                final boolean _tmpIsFavorite;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_2 != 0;
                _result.setIsFavorite(_tmpIsFavorite);
                final String _tmpWebsite;
                _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                _result.setWebsite(_tmpWebsite);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfCustomFields);
                _result.setCustomFields(CustomFieldConverter.stringToArray(_tmp_3));
                final String _tmpCipherTransformation;
                _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
                _result.setCipherTransformation(_tmpCipherTransformation);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Blocking count of all contact rows.
    @Override
    public int rowCount() {
        final String _sql = "SELECT COUNT(*) FROM contacts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) yields exactly one row, so the 0 fallback covers only an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Observable row count, recomputed on the query executor after each change to the contacts
    // table.
    @Override
    public LiveData<Integer> rowCountObservable() {
        final String _sql = "SELECT COUNT(*) FROM contacts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Integer compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("contacts") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Integer _result;
                    // Unlike rowCount, an empty cursor or a NULL count makes the LiveData emit
                    // null rather than 0.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    // Returns the open cursor over the whole table without reading it. The caller owns the cursor
    // and must close it. The number, email and custom_fields columns hold converter-encoded text,
    // not lists.
    @Override
    public Cursor getContactsCursor() {
        final String _sql = "SELECT * FROM contacts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _result = __db.query(_statement);
        return _result;
    }
}
