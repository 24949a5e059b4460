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

import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.TypeConverters.CustomFieldConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the passwords table; every write runs in its own transaction and every read maps
 * rows by column name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PasswordsDao_Impl implements PasswordsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PasswordEntity> __insertionAdapterOfPasswordEntity;

  private final EntityDeletionOrUpdateAdapter<PasswordEntity> __deletionAdapterOfPasswordEntity;

  private final EntityDeletionOrUpdateAdapter<PasswordEntity> __updateAdapterOfPasswordEntity;

  public PasswordsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPasswordEntity = new EntityInsertionAdapter<PasswordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid; any other id replaces
        // the existing row with that id.
        return "INSERT OR REPLACE INTO `passwords`(`_id`,`old_db_id`,`title`,`username`,`password`,`website`,`custom_fields`,`recently_used_timestamp`,`cipher_transformation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PasswordEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOldDBID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOldDBID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getWebUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWebUrl());
        }
        final String _tmp = CustomFieldConverter.arrayToString(value.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getRecentlyUsedTimestamp());
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCipherTransformation());
        }
      }
    };
    this.__deletionAdapterOfPasswordEntity = new EntityDeletionOrUpdateAdapter<PasswordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `passwords` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PasswordEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPasswordEntity = new EntityDeletionOrUpdateAdapter<PasswordEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `passwords` SET `_id` = ?,`old_db_id` = ?,`title` = ?,`username` = ?,`password` = ?,`website` = ?,`custom_fields` = ?,`recently_used_timestamp` = ?,`cipher_transformation` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PasswordEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOldDBID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOldDBID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getWebUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWebUrl());
        }
        final String _tmp = CustomFieldConverter.arrayToString(value.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getRecentlyUsedTimestamp());
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCipherTransformation());
        }
        // The last parameter is the WHERE key; it matches the first, so the row keeps its id.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public long insert(final PasswordEntity entity) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPasswordEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deletePassword(final PasswordEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfPasswordEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePassword(final PasswordEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfPasswordEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PasswordEntity>> getPasswords() {
    final String _sql = "SELECT * FROM passwords";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PasswordEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PasswordEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("passwords") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("website");
          final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
          final int _cursorIndexOfRecentlyUsedTimestamp = _cursor.getColumnIndexOrThrow("recently_used_timestamp");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final List<PasswordEntity> _result = new ArrayList<PasswordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PasswordEntity _item;
            _item = new PasswordEntity();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
            _item.setWebUrl(_cursor.getString(_cursorIndexOfWebUrl));
            _item.setCustomFields(CustomFieldConverter.stringToArray(_cursor.getString(_cursorIndexOfCustomFields)));
            _item.setRecentlyUsedTimestamp(_cursor.getLong(_cursorIndexOfRecentlyUsedTimestamp));
            _item.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
            _result.add(_item);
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

  @Override
  public List<PasswordEntity> getPasswordsSynchronized() {
    final String _sql = "SELECT * FROM passwords";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
      final int _cursorIndexOfRecentlyUsedTimestamp = _cursor.getColumnIndexOrThrow("recently_used_timestamp");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final List<PasswordEntity> _result = new ArrayList<PasswordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PasswordEntity _item;
        _item = new PasswordEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
        _item.setWebUrl(_cursor.getString(_cursorIndexOfWebUrl));
        _item.setCustomFields(CustomFieldConverter.stringToArray(_cursor.getString(_cursorIndexOfCustomFields)));
        _item.setRecentlyUsedTimestamp(_cursor.getLong(_cursorIndexOfRecentlyUsedTimestamp));
        _item.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<PasswordEntity> getPassword(final long id) {
    final String _sql = "SELECT * FROM passwords WHERE _id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<PasswordEntity>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected PasswordEntity compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("passwords") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("website");
          final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
          final int _cursorIndexOfRecentlyUsedTimestamp = _cursor.getColumnIndexOrThrow("recently_used_timestamp");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final PasswordEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new PasswordEntity();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
            _result.setWebUrl(_cursor.getString(_cursorIndexOfWebUrl));
            _result.setCustomFields(CustomFieldConverter.stringToArray(_cursor.getString(_cursorIndexOfCustomFields)));
            _result.setRecentlyUsedTimestamp(_cursor.getLong(_cursorIndexOfRecentlyUsedTimestamp));
            _result.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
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

  @Override
  public PasswordEntity getPassword(final String oldDBID) {
    final String _sql = "SELECT * FROM passwords WHERE old_db_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (oldDBID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, oldDBID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
      final int _cursorIndexOfRecentlyUsedTimestamp = _cursor.getColumnIndexOrThrow("recently_used_timestamp");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final PasswordEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new PasswordEntity();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
        _result.setWebUrl(_cursor.getString(_cursorIndexOfWebUrl));
        _result.setCustomFields(CustomFieldConverter.stringToArray(_cursor.getString(_cursorIndexOfCustomFields)));
        _result.setRecentlyUsedTimestamp(_cursor.getLong(_cursorIndexOfRecentlyUsedTimestamp));
        _result.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PasswordEntity>> getRecentlyUsedPasswords() {
    final String _sql = "SELECT * FROM passwords WHERE recently_used_timestamp != 0 ORDER BY recently_used_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PasswordEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PasswordEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("passwords") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("website");
          final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("custom_fields");
          final int _cursorIndexOfRecentlyUsedTimestamp = _cursor.getColumnIndexOrThrow("recently_used_timestamp");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final List<PasswordEntity> _result = new ArrayList<PasswordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PasswordEntity _item;
            _item = new PasswordEntity();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
            _item.setWebUrl(_cursor.getString(_cursorIndexOfWebUrl));
            _item.setCustomFields(CustomFieldConverter.stringToArray(_cursor.getString(_cursorIndexOfCustomFields)));
            _item.setRecentlyUsedTimestamp(_cursor.getLong(_cursorIndexOfRecentlyUsedTimestamp));
            _item.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
            _result.add(_item);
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

  @Override
  public int rowCount() {
    final String _sql = "SELECT COUNT(*) FROM passwords";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public LiveData<Integer> rowCountObservable() {
    final String _sql = "SELECT COUNT(*) FROM passwords";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("passwords") {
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
          if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
}
