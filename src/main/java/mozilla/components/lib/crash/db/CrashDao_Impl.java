/*
 * Stores crash records and their report entries in a Room-backed SQLite database, and reads them
 * back as crashes paired with their reports. Two insertion adapters bind entity fields to INSERT
 * OR ABORT statements, and each insert method runs its adapter inside its own transaction. The
 * read path returns LiveData that reruns its query whenever the crashes or reports tables change.
 * It loads crashes newest first and collects their uuids into a map. A second IN query over
 * reports then fills each uuid's list, and each crash row is paired with its list.
 */
package mozilla.components.lib.crash.db;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class CrashDao_Impl implements CrashDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CrashEntity> __insertionAdapterOfCrashEntity;

  private final EntityInsertionAdapter<ReportEntity> __insertionAdapterOfReportEntity;

  public CrashDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Nullable strings are bound as SQL NULL; created_at is a primitive long, so it is bound
    // directly with no null check.
    this.__insertionAdapterOfCrashEntity = new EntityInsertionAdapter<CrashEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation aborts the statement and the exception reaches the
        // insert method's caller.
        return "INSERT OR ABORT INTO `crashes` (`uuid`,`stacktrace`,`created_at`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrashEntity value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getStacktrace() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStacktrace());
        }
        stmt.bindLong(3, value.getCreatedAt());
      }
    };
    this.__insertionAdapterOfReportEntity = new EntityInsertionAdapter<ReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `reports` (`id`,`crash_uuid`,`service_id`,`report_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEntity value) {
        // A null id is bound as NULL, leaving the stored value to the reports table's column
        // rules.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCrashUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCrashUuid());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getServiceId());
        }
        if (value.getReportId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReportId());
        }
      }
    };
  }

  @Override
  public long insertCrash(final CrashEntity crash) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The return value is the rowid SQLite reports for the inserted row. If the insert throws,
      // setTransactionSuccessful is skipped, so endTransaction rolls the transaction back.
      long _result = __insertionAdapterOfCrashEntity.insertAndReturnId(crash);
      // Without this mark, endTransaction in the finally block would roll the insert back even
      // though it succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertReport(final ReportEntity report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfReportEntity.insertAndReturnId(report);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<CrashWithReports>> getCrashesWithReports() {
    final String _sql = "SELECT * FROM crashes ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched because each result embeds reports, so a new report must refresh the
    // list as well as a new crash. The true flag makes Room run the callable in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reports","crashes"}, true, new Callable<List<CrashWithReports>>() {
      @Override
      public List<CrashWithReports> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfStacktrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stacktrace");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            // The first pass over the cursor gives each distinct uuid one empty list. Duplicate
            // uuids collapse into a single entry, so one reports query can serve every crash.
            final ArrayMap<String, ArrayList<ReportEntity>> _collectionReports = new ArrayMap<String, ArrayList<ReportEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfUuid);
              if (_collectionReports.get(_tmpKey) == null) {
                _collectionReports.put(_tmpKey, new ArrayList<ReportEntity>());
              }
            }
            // The cursor is rewound to before the first row so the second loop sees every crash
            // row again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipreportsAsmozillaComponentsLibCrashDbReportEntity(_collectionReports);
            final List<CrashWithReports> _result = new ArrayList<CrashWithReports>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CrashEntity _item;
              // A crash item is left null only when all three columns are NULL.
              if (_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfStacktrace) && _cursor.isNull(_cursorIndexOfCreatedAt)) {
                _item = null;
              } else {
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final String _tmpStacktrace;
                _tmpStacktrace = _cursor.getString(_cursorIndexOfStacktrace);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item = new CrashEntity(_tmpUuid,_tmpStacktrace,_tmpCreatedAt);
              }
              ArrayList<ReportEntity> _tmpReportsCollection = null;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
              _tmpReportsCollection = _collectionReports.get(_tmpKey_1);
              // This guard ensures each CrashWithReports always receives a non-null list.
              if (_tmpReportsCollection == null) {
                _tmpReportsCollection = new ArrayList<ReportEntity>();
              }
              final CrashWithReports _item_1 = new CrashWithReports(_item,_tmpReportsCollection);
              _result.add(_item_1);
            }
            // The transaction only reads, but it keeps the crash query and the reports query on
            // the same data. Marking it successful lets endTransaction commit rather than roll
            // back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The LiveData may rerun this callable many times, so the pooled statement cannot be
      // released after one call. It is released only when the callable object is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills the lists already stored in _map in place and returns nothing, so the caller sees the
   * loaded reports through its own map. Entries not matched by any report keep their empty lists.
   */
  private void __fetchRelationshipreportsAsmozillaComponentsLibCrashDbReportEntity(
      final ArrayMap<String, ArrayList<ReportEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Key sets larger than the bind-parameter limit are split into chunks and handled recursively.
    // For example, with a limit of 999, 2,000 keys run as chunks of 999, 999 and 2.
    if (_map.size()  > RoomDatabase.MAX_BIND_PARAMETER_CNT ) {
      ArrayMap<String, ArrayList<ReportEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<ReportEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The inner map holds the same list objects as _map, so rows that recursive calls add land
        // in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipreportsAsmozillaComponentsLibCrashDbReportEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ReportEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // This flushes the final partial chunk, such as the 2 leftover keys in the example above.
      if (_tmpIndex > 0) {
        __fetchRelationshipreportsAsmozillaComponentsLibCrashDbReportEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`crash_uuid`,`service_id`,`report_id` FROM `reports` WHERE `crash_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder is appended per key; three keys give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // Under SQL rules, `crash_uuid IN (NULL)` matches no row, so a null key finds no reports.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "crash_uuid");
      // If the crash_uuid column is absent, rows cannot be matched to keys, so the lists stay
      // empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfCrashUuid = CursorUtil.getColumnIndex(_cursor, "crash_uuid");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndex(_cursor, "service_id");
      final int _cursorIndexOfReportId = CursorUtil.getColumnIndex(_cursor, "report_id");
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows whose crash_uuid is not a key in the map are skipped.
        final ArrayList<ReportEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ReportEntity _item_1;
          final Long _tmpId;
          // The id field is a nullable Long, so a NULL column maps to null instead of getLong's 0.
          if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final String _tmpCrashUuid;
          if (_cursorIndexOfCrashUuid == -1) {
            _tmpCrashUuid = null;
          } else {
            _tmpCrashUuid = _cursor.getString(_cursorIndexOfCrashUuid);
          }
          final String _tmpServiceId;
          if (_cursorIndexOfServiceId == -1) {
            _tmpServiceId = null;
          } else {
            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
          }
          final String _tmpReportId;
          if (_cursorIndexOfReportId == -1) {
            _tmpReportId = null;
          } else {
            _tmpReportId = _cursor.getString(_cursorIndexOfReportId);
          }
          _item_1 = new ReportEntity(_tmpId,_tmpCrashUuid,_tmpServiceId,_tmpReportId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
