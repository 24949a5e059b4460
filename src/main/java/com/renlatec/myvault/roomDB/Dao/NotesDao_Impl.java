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

import com.renlatec.myvault.roomDB.Entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the notes table; every write runs in its own transaction and every read maps rows
 * by column name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotesDao_Impl implements NotesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;

  public NotesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid; any other id replaces
        // the existing row with that id.
        return "INSERT OR REPLACE INTO `notes`(`_id`,`old_db_id`,`title`,`description`,`timestamp`,`update_timestamp`,`cipher_transformation`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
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
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getTimestamp());
        stmt.bindLong(6, value.getUpdateTimestamp());
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCipherTransformation());
        }
      }
    };
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notes` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `notes` SET `_id` = ?,`old_db_id` = ?,`title` = ?,`description` = ?,`timestamp` = ?,`update_timestamp` = ?,`cipher_transformation` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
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
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getTimestamp());
        stmt.bindLong(6, value.getUpdateTimestamp());
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCipherTransformation());
        }
        // The last parameter is the WHERE key; it matches the first, so the row keeps its id.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public long insert(final NoteEntity entity) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfNoteEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insert(final List<NoteEntity> entities) {
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfNoteEntity.insertAndReturnIdsArrayBox(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNote(final NoteEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfNoteEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<NoteEntity>> getNotes() {
    final String _sql = "SELECT * FROM notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<NoteEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<NoteEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notes") {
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
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("update_timestamp");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteEntity _item;
            _item = new NoteEntity();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _item.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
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
  public List<NoteEntity> getNotesSynchronized() {
    final String _sql = "SELECT * FROM notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("update_timestamp");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        _item = new NoteEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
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
  public LiveData<NoteEntity> getNote(final long id) {
    final String _sql = "SELECT * FROM notes WHERE _id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<NoteEntity>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected NoteEntity compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notes") {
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
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("update_timestamp");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final NoteEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new NoteEntity();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _result.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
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
  public NoteEntity getNote(final String oldDBID) {
    final String _sql = "SELECT * FROM notes WHERE old_db_id= ?";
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
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("update_timestamp");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final NoteEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new NoteEntity();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setOldDBID(_cursor.getString(_cursorIndexOfOldDBID));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setUpdateTimestamp(_cursor.getLong(_cursorIndexOfUpdateTimestamp));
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
  public int updateNote(final NoteEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfNoteEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Integer> rowCountObservable() {
    final String _sql = "SELECT COUNT(*) FROM notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notes") {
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

  @Override
  public int rowCount() {
    final String _sql = "SELECT COUNT(*) FROM notes";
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
}
