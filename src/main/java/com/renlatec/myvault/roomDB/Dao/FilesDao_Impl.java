/*
 * Stores and reads FileEntity rows in the SQLite table `files` through the RoomDatabase passed to
 * the constructor. The constructor builds three statement adapters once. The insert, delete and
 * update methods reuse those adapters, and each write runs in its own transaction. Every read maps
 * each row's columns onto a new FileEntity in a fixed column-to-setter order. getFiles and
 * rowCountObservable return LiveData that queries again whenever the invalidation tracker reports
 * a change to `files`; the other reads query once on the calling thread.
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

import com.renlatec.myvault.roomDB.Entity.FileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilesDao_Impl implements FilesDao {
  // Shared by every adapter and query here; all transactions and cursors in this class go through
  // it.
  private final RoomDatabase __db;

  // Writes a whole FileEntity; the positional bindings in its bind method must follow the column
  // list in its SQL.
  private final EntityInsertionAdapter __insertionAdapterOfFileEntity;

  // Deletes by `_id` alone.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileEntity;

  // Rewrites every column of the row whose `_id` matches the entity's id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileEntity;

  public FilesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 never stores
        // the literal 0 as its `_id`; any other id is written as given. For example, id 0 reaches
        // the table as NULL and id 7 stays 7. Under OR REPLACE, a row that clashes on a unique
        // column is replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `files`(`_id`,`timestamp`,`original_path`,`path`,`pinned_timestamp`,`mime_type`,`file_name`,`cipher_transformation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        // Parameters 1 to 8 follow the column order in createQuery; the three long fields are
        // bound directly, and each string field gets bindNull when the entity holds null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        if (value.getOriginalPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        stmt.bindLong(5, value.getPinnedTimestamp());
        if (value.getMimeTypeExtension() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeTypeExtension());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileName());
        }
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCipherTransformation());
        }
      }
    };
    this.__deletionAdapterOfFileEntity = new EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `files` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        // Only the id is bound, so the entity's other fields play no part in choosing the row; an
        // id with no matching row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFileEntity = new EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter 9 repeats the id in the WHERE clause, so the row keeps its `_id`. OR ABORT
        // stops the statement and undoes its own changes if a constraint would be broken.
        return "UPDATE OR ABORT `files` SET `_id` = ?,`timestamp` = ?,`original_path` = ?,`path` = ?,`pinned_timestamp` = ?,`mime_type` = ?,`file_name` = ?,`cipher_transformation` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        // Parameters 1 to 8 bind exactly as in the insert adapter.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        if (value.getOriginalPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        stmt.bindLong(5, value.getPinnedTimestamp());
        if (value.getMimeTypeExtension() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeTypeExtension());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileName());
        }
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCipherTransformation());
        }
        // Picks the row to update by the same id that parameter 1 writes back.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public long insert(FileEntity file) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped, so endTransaction in the
    // finally block rolls the work back.
    __db.beginTransaction();
    try {
      // Yields the row id SQLite reports for the written row.
      long _result = __insertionAdapterOfFileEntity.insertAndReturnId(file);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteFile(FileEntity file) {
    // handle returns the number of rows the DELETE removed, which is 0 when no row has the
    // entity's id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfFileEntity.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateFile(FileEntity file) {
    // Works the same way as deleteFile: the result counts the rows the UPDATE changed, 0 when no
    // row has the id, and the change commits only if handle returns without throwing.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfFileEntity.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<FileEntity>> getFiles() {
    final String _sql = "SELECT * FROM files ORDER BY timestamp DESC ";
    // The pooled statement lives as long as the LiveData because compute reuses it on every
    // refresh, so it is released in finalize rather than after the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database's query executor, not on the caller's thread.
    return new ComputableLiveData<List<FileEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FileEntity> compute() {
        // Created on the first compute only, so later recomputes do not register a second
        // observer.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("files") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to `files` marks the data stale, and ComputableLiveData then runs
              // compute again to deliver a fresh list.
              invalidate();
            }
          };
          // The tracker holds this observer weakly; the _observer field keeps it reachable for as
          // long as this object lives.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
          // throws IllegalArgumentException if a column is absent.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
          final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          // Sized to the row count so the list does not grow inside the loop; an empty table
          // yields an empty list, not null.
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileEntity _item;
            _item = new FileEntity();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            // Cursor.getString returns null for a NULL column, so the string fields may come back
            // null.
            _item.setOriginalPath(_cursor.getString(_cursorIndexOfOriginalPath));
            _item.setPath(_cursor.getString(_cursorIndexOfPath));
            _item.setPinnedTimestamp(_cursor.getLong(_cursorIndexOfPinnedTimestamp));
            _item.setMimeTypeExtension(_cursor.getString(_cursorIndexOfMimeTypeExtension));
            _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
            _item.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if mapping throws; the statement stays
          // open for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled statement back only when this object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<FileEntity> getFilesSynchronized() {
    // Runs on the calling thread and returns a plain list in the same newest-first order as
    // getFiles.
    final String _sql = "SELECT * FROM files ORDER BY timestamp DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
      final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileEntity _item;
        _item = new FileEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setOriginalPath(_cursor.getString(_cursorIndexOfOriginalPath));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setPinnedTimestamp(_cursor.getLong(_cursorIndexOfPinnedTimestamp));
        _item.setMimeTypeExtension(_cursor.getString(_cursorIndexOfMimeTypeExtension));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setCipherTransformation(_cursor.getString(_cursorIndexOfCipherTransformation));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this statement is used only once, unlike in the observable queries.
      _statement.release();
    }
  }

  @Override
  public List<FileEntity> getPinnedFiles() {
    // A row with pinned_timestamp 0 counts as unpinned and is left out. A NULL value is excluded
    // too, because `NULL != 0` is not true in SQL. The most recently pinned row comes first.
    final String _sql = "SELECT * FROM files WHERE pinned_timestamp != 0  ORDER BY pinned_timestamp DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
      final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileEntity _item;
        _item = new FileEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setOriginalPath(_cursor.getString(_cursorIndexOfOriginalPath));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setPinnedTimestamp(_cursor.getLong(_cursorIndexOfPinnedTimestamp));
        _item.setMimeTypeExtension(_cursor.getString(_cursorIndexOfMimeTypeExtension));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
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
  public int rowCount() {
    final String _sql = "SELECT COUNT(*) FROM files";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY always yields one row, so the else branch is only a fallback
      // that gives 0.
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
    final String _sql = "SELECT COUNT(*) FROM files";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("files") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Inserts, updates and deletes on `files` all trigger a recount.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // Observers receive null only if the cursor is empty or the value is NULL; with COUNT(*)
          // they receive the row count, for example 0 for an empty table.
          if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
            final Integer _tmp;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _tmp = _tmp_1;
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
}
