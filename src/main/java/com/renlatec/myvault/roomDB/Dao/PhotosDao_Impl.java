/*
 * Maps PhotoEntity objects to and from rows of the `photos` table through a RoomDatabase. The
 * constructor prepares three write adapters: insert-or-replace, delete by `_id`, and update by
 * `_id`. Each adapter's bind method fills parameters in the exact order of its SQL column list,
 * and insert, deletePhoto and updatePhoto each run one adapter inside its own transaction. Reads
 * come in two kinds: one-shot queries that run on the caller's thread and release their statement
 * when done, and LiveData queries that rerun on the database's query executor whenever the
 * invalidation tracker reports a change to `photos`. Every row reader looks up column indexes by
 * name and converts the integer `type` column with FileTypeConverter, the reverse of the
 * conversion used when binding.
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

import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.TypeConverters.FileTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PhotosDao_Impl implements PhotosDao {
  /**
   * Database whose transactions, query executor and invalidation tracker every method here uses;
   * it is also handed to each adapter, which compiles its statement against it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all eleven columns for INSERT OR REPLACE; used only by insert.
   */
  private final EntityInsertionAdapter<PhotoEntity> __insertionAdapterOfPhotoEntity;

  /**
   * Binds only the entity's `_id`, so deletion matches by key and ignores every other field.
   */
  private final EntityDeletionOrUpdateAdapter<PhotoEntity> __deletionAdapterOfPhotoEntity;

  /**
   * Binds all eleven columns and then the `_id` again for the WHERE clause; used only by
   * updatePhoto.
   */
  private final EntityDeletionOrUpdateAdapter<PhotoEntity> __updateAdapterOfPhotoEntity;

  /**
   * Builds the three write adapters once; each supplies its SQL through createQuery and fills the
   * parameters per entity through bind.
   */
  public PhotosDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhotoEntity = new EntityInsertionAdapter<PhotoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 is written
        // with a NULL `_id` rather than the literal 0. With OR REPLACE, a row that clashes with a
        // uniqueness constraint is deleted and the new row takes its place. Example: id 0 gives
        // nullif(0, 0) = NULL, while id 7 stays 7 and replaces any row already keyed 7.
        return "INSERT OR REPLACE INTO `photos`(`_id`,`phone_id`,`old_db_id`,`timestamp`,`original_path`,`path`,`thumbnail_path`,`type`,`pinned_timestamp`,`mime_type`,`cipher_transformation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoEntity value) {
        // Parameter positions 1 to 11 must follow the column order in createQuery exactly;
        // swapping two binds would silently store values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSourceID());
        // Nullable string fields bind SQL NULL explicitly because bindString requires a non-null
        // value; a null field is therefore stored as NULL.
        if (value.getOldDBID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOldDBID());
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getOriginalPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOriginalPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailPath());
        }
        // The media type is stored as the integer from FileTypeConverter.toInteger, and every
        // reader reverses it with toFieldType, so the two conversions must stay in step.
        stmt.bindLong(8, FileTypeConverter.toInteger(value.getMediaType()));
        // Bound as a plain long; getPinnedPhotos treats 0 here as not pinned.
        stmt.bindLong(9, value.getPinnedTimestamp());
        if (value.getMimeTypeExtension() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMimeTypeExtension());
        }
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCipherTransformation());
        }
      }
    };
    this.__deletionAdapterOfPhotoEntity = new EntityDeletionOrUpdateAdapter<PhotoEntity>(__db) {
      @Override
      public String createQuery() {
        // Removes the rows with this `_id`; if none matches, handle reports 0.
        return "DELETE FROM `photos` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPhotoEntity = new EntityDeletionOrUpdateAdapter<PhotoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an error instead of
        // replacing rows; the twelfth parameter is the WHERE key.
        return "UPDATE OR ABORT `photos` SET `_id` = ?,`phone_id` = ?,`old_db_id` = ?,`timestamp` = ?,`original_path` = ?,`path` = ?,`thumbnail_path` = ?,`type` = ?,`pinned_timestamp` = ?,`mime_type` = ?,`cipher_transformation` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoEntity value) {
        // Positions 1 to 11 mirror the insert binding, except that `_id` is bound plainly, without
        // the nullif mapping.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSourceID());
        if (value.getOldDBID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOldDBID());
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getOriginalPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOriginalPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailPath());
        }
        stmt.bindLong(8, FileTypeConverter.toInteger(value.getMediaType()));
        stmt.bindLong(9, value.getPinnedTimestamp());
        if (value.getMimeTypeExtension() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMimeTypeExtension());
        }
        if (value.getCipherTransformation() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCipherTransformation());
        }
        // The WHERE key is the same id written to `_id` above, so an update never moves a row to a
        // different key. An entity whose id matches no row changes nothing.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  /**
   * Runs the insert in its own transaction. setTransactionSuccessful is reached only after the
   * insert returns, so an exception leaves the transaction unmarked and endTransaction in the
   * finally block does not commit it.
   */
  @Override
  public long insert(final PhotoEntity photo) {
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite reports for the inserted row.
      long _result = __insertionAdapterOfPhotoEntity.insertAndReturnId(photo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has the entity's `_id`.
   */
  @Override
  public int deletePhoto(final PhotoEntity photo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The counter starts at 0 and adds the single handle result for the one entity.
      _total += __deletionAdapterOfPhotoEntity.handle(photo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed. A failure raised by OR ABORT propagates before
   * setTransactionSuccessful, so the finally block ends the transaction without committing.
   */
  @Override
  public int updatePhoto(final PhotoEntity photo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfPhotoEntity.handle(photo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a LiveData holding every photo, highest `timestamp` first, which recomputes itself
   * after a write to `photos`.
   */
  @Override
  public LiveData<List<PhotoEntity>> getPhotos() {
    final String _sql = "SELECT * FROM photos ORDER BY timestamp DESC ";
    // Acquired once and held for the life of the LiveData because compute may run many times; for
    // that reason it is released in finalize rather than after the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor, off the caller's thread,
    // and runs it again after invalidate().
    return new ComputableLiveData<List<PhotoEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PhotoEntity> compute() {
        // The observer is created on the first compute only, so later recomputations do not
        // register duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("photos") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // A reported change to `photos` marks the data stale, which schedules a new compute
              // and a fresh list.
              invalidate();
            }
          };
          // Registered weakly, so the tracker's reference alone does not keep this LiveData alive;
          // the `_observer` field holds the strong reference.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are looked up by name once per query, so the code does not depend on the
          // column order of SELECT *. getColumnIndexOrThrow throws if a column is absent, for
          // example when the table and the entity differ.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
          final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfThumbnailPath = _cursor.getColumnIndexOrThrow("thumbnail_path");
          final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
          final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          // Sized to the cursor's row count; an empty table yields an empty list, not null.
          final List<PhotoEntity> _result = new ArrayList<PhotoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PhotoEntity _item;
            _item = new PhotoEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpSourceID;
            _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
            _item.setSourceID(_tmpSourceID);
            final String _tmpOldDBID;
            // getString returns null for a NULL column, so nullable text fields come back as null.
            _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
            _item.setOldDBID(_tmpOldDBID);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpOriginalPath;
            _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
            _item.setOriginalPath(_tmpOriginalPath);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final String _tmpThumbnailPath;
            _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            _item.setThumbnailPath(_tmpThumbnailPath);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMediaType);
            // Reads back the integer written by toInteger and maps it to the entity's media type.
            _item.setMediaType(FileTypeConverter.toFieldType(_tmp));
            final long _tmpPinnedTimestamp;
            _tmpPinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp);
            _item.setPinnedTimestamp(_tmpPinnedTimestamp);
            final String _tmpMimeTypeExtension;
            _tmpMimeTypeExtension = _cursor.getString(_cursorIndexOfMimeTypeExtension);
            _item.setMimeTypeExtension(_tmpMimeTypeExtension);
            final String _tmpCipherTransformation;
            _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
            _item.setCipherTransformation(_tmpCipherTransformation);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws; the statement
          // stays open for the next compute.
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
  public LiveData<List<PhotoEntity>> getPinnedPhotos() {
    // Keeps only rows with a nonzero pinned_timestamp; a NULL value is excluded too, because NULL
    // != 0 is not true in SQL. Rows come out most recent pin first, so pins at 300 and 100 come
    // out as 300, then 100.
    final String _sql = "SELECT * FROM photos WHERE pinned_timestamp != 0  ORDER BY pinned_timestamp DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same refresh mechanics as getPhotos: lazy weak observer, recompute on the query executor,
    // and statement release in finalize.
    return new ComputableLiveData<List<PhotoEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PhotoEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("photos") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recompute reuses the one acquired statement; it has no parameters, so nothing needs
        // rebinding.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
          final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfThumbnailPath = _cursor.getColumnIndexOrThrow("thumbnail_path");
          final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
          final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
          final List<PhotoEntity> _result = new ArrayList<PhotoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PhotoEntity _item;
            _item = new PhotoEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpSourceID;
            _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
            _item.setSourceID(_tmpSourceID);
            final String _tmpOldDBID;
            _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
            _item.setOldDBID(_tmpOldDBID);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpOriginalPath;
            _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
            _item.setOriginalPath(_tmpOriginalPath);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final String _tmpThumbnailPath;
            _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            _item.setThumbnailPath(_tmpThumbnailPath);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMediaType);
            _item.setMediaType(FileTypeConverter.toFieldType(_tmp));
            final long _tmpPinnedTimestamp;
            _tmpPinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp);
            _item.setPinnedTimestamp(_tmpPinnedTimestamp);
            final String _tmpMimeTypeExtension;
            _tmpMimeTypeExtension = _cursor.getString(_cursorIndexOfMimeTypeExtension);
            _item.setMimeTypeExtension(_tmpMimeTypeExtension);
            final String _tmpCipherTransformation;
            _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
            _item.setCipherTransformation(_tmpCipherTransformation);
            _result.add(_item);
          }
          // Empty when nothing is pinned, never null.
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

  /**
   * Looks up one photo by old_db_id on the caller's thread. Returns null when no row matches, and
   * when several match only the first row the cursor yields is used.
   */
  @Override
  public PhotoEntity getPhoto(final String id) {
    final String _sql = "SELECT * FROM photos WHERE old_db_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `old_db_id = NULL` is never true in SQL, so a null id yields a
    // null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfThumbnailPath = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
      final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final PhotoEntity _result;
      // moveToFirst is false for an empty result, which leads to the null assignment below.
      if(_cursor.moveToFirst()) {
        _result = new PhotoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpSourceID;
        _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
        _result.setSourceID(_tmpSourceID);
        final String _tmpOldDBID;
        _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
        _result.setOldDBID(_tmpOldDBID);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _result.setOriginalPath(_tmpOriginalPath);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpThumbnailPath;
        _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        _result.setThumbnailPath(_tmpThumbnailPath);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaType);
        _result.setMediaType(FileTypeConverter.toFieldType(_tmp));
        final long _tmpPinnedTimestamp;
        _tmpPinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp);
        _result.setPinnedTimestamp(_tmpPinnedTimestamp);
        final String _tmpMimeTypeExtension;
        _tmpMimeTypeExtension = _cursor.getString(_cursorIndexOfMimeTypeExtension);
        _result.setMimeTypeExtension(_tmpMimeTypeExtension);
        final String _tmpCipherTransformation;
        _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
        _result.setCipherTransformation(_tmpCipherTransformation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // One-shot statements are released right after the cursor closes, unlike the LiveData
      // queries, which keep theirs.
      _statement.release();
    }
  }

  /**
   * Returns, synchronously, every photo whose old_db_id is set and non-empty, with no ORDER BY, so
   * the order is unspecified.
   */
  @Override
  public List<PhotoEntity> getMigratedPhotosEntities() {
    final String _sql = "SELECT * FROM photos WHERE old_db_id IS NOT NULL AND old_db_id!= \"\" ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfThumbnailPath = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
      final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      // An empty list, never null, when no row qualifies.
      final List<PhotoEntity> _result = new ArrayList<PhotoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PhotoEntity _item;
        _item = new PhotoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSourceID;
        _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
        _item.setSourceID(_tmpSourceID);
        final String _tmpOldDBID;
        _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
        _item.setOldDBID(_tmpOldDBID);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _item.setOriginalPath(_tmpOriginalPath);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpThumbnailPath;
        _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        _item.setThumbnailPath(_tmpThumbnailPath);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(FileTypeConverter.toFieldType(_tmp));
        final long _tmpPinnedTimestamp;
        _tmpPinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp);
        _item.setPinnedTimestamp(_tmpPinnedTimestamp);
        final String _tmpMimeTypeExtension;
        _tmpMimeTypeExtension = _cursor.getString(_cursorIndexOfMimeTypeExtension);
        _item.setMimeTypeExtension(_tmpMimeTypeExtension);
        final String _tmpCipherTransformation;
        _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
        _item.setCipherTransformation(_tmpCipherTransformation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the whole table on the caller's thread with no ORDER BY, so row order is whatever SQLite
   * returns.
   */
  @Override
  public List<PhotoEntity> getPhotoSynchronized() {
    final String _sql = "SELECT * FROM photos";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfSourceID = _cursor.getColumnIndexOrThrow("phone_id");
      final int _cursorIndexOfOldDBID = _cursor.getColumnIndexOrThrow("old_db_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("original_path");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfThumbnailPath = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfMediaType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPinnedTimestamp = _cursor.getColumnIndexOrThrow("pinned_timestamp");
      final int _cursorIndexOfMimeTypeExtension = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfCipherTransformation = _cursor.getColumnIndexOrThrow("cipher_transformation");
      final List<PhotoEntity> _result = new ArrayList<PhotoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PhotoEntity _item;
        _item = new PhotoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSourceID;
        _tmpSourceID = _cursor.getLong(_cursorIndexOfSourceID);
        _item.setSourceID(_tmpSourceID);
        final String _tmpOldDBID;
        _tmpOldDBID = _cursor.getString(_cursorIndexOfOldDBID);
        _item.setOldDBID(_tmpOldDBID);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _item.setOriginalPath(_tmpOriginalPath);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpThumbnailPath;
        _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        _item.setThumbnailPath(_tmpThumbnailPath);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(FileTypeConverter.toFieldType(_tmp));
        final long _tmpPinnedTimestamp;
        _tmpPinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp);
        _item.setPinnedTimestamp(_tmpPinnedTimestamp);
        final String _tmpMimeTypeExtension;
        _tmpMimeTypeExtension = _cursor.getString(_cursorIndexOfMimeTypeExtension);
        _item.setMimeTypeExtension(_tmpMimeTypeExtension);
        final String _tmpCipherTransformation;
        _tmpCipherTransformation = _cursor.getString(_cursorIndexOfCipherTransformation);
        _item.setCipherTransformation(_tmpCipherTransformation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Compares one argument against both path and thumbnail_path, so a match in either column
   * counts.
   */
  @Override
  public boolean isPhotoExistInDB(final String path) {
    final String _sql = "SELECT * FROM photos WHERE path= ? OR thumbnail_path= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // The same value goes into the second placeholder; both must be bound because the statement
    // was acquired with two arguments.
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // The answer comes from column 0 of the first matching row: true when that value is nonzero,
      // false when it is 0 or when no row matches. A null path binds NULL, which `=` never
      // matches, so it gives false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows in `photos` on the caller's thread and releases the statement afterwards.
   */
  @Override
  public int rowCount() {
    final String _sql = "SELECT COUNT(*) FROM photos";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) produces one row even for an empty table, with value 0; the else branch covers
      // only a cursor with no rows.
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

  /**
   * Observable form of rowCount that recomputes after each change to `photos`.
   */
  @Override
  public LiveData<Integer> rowCountObservable() {
    final String _sql = "SELECT COUNT(*) FROM photos";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("photos") {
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
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL first column is reported as null rather than 0, and a cursor with no rows
            // also yields null, so observers must accept a null Integer.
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
          // Only the cursor is closed here; the statement is kept for later recomputes and
          // released in finalize.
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
