/*
 * Stores, looks up and deletes the mapping from a work spec id to an integer system id in the
 * SystemIdInfo table through Room. Writes go through a reusable insertion adapter or a shared
 * delete statement, each inside its own transaction. The lookup binds a pooled query and maps at
 * most one cursor row back to a SystemIdInfo.
 */
package androidx.work.impl.model

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.sqlite.db.SupportSQLiteStatement

public class SystemIdInfoDaoImpl(
  __db: RoomDatabase
) : SystemIdInfoDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfSystemIdInfo: EntityInsertionAdapter<SystemIdInfo>

  private val __preparedStmtOfRemoveSystemIdInfo: SharedSQLiteStatement

  init {
    this.__db = __db
    // OR REPLACE means a row that clashes with an existing unique key replaces the old row instead
    // of making the insert fail.
    this.__insertionAdapterOfSystemIdInfo = object : EntityInsertionAdapter<SystemIdInfo>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`system_id`) VALUES (?,?)"

      // Parameters follow the column list in the query: index 1 is work_spec_id, bound as SQL NULL
      // when null, and index 2 is the system id widened to a long.
      public override fun bind(statement: SupportSQLiteStatement, entity: SystemIdInfo) {
        if (entity.workSpecId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.workSpecId)
        }
        statement.bindLong(2, entity.systemId.toLong())
      }
    }
    // SharedSQLiteStatement hands out one compiled statement for reuse, so every caller must
    // acquire it and release it when done, as removeSystemIdInfo does.
    this.__preparedStmtOfRemoveSystemIdInfo = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM SystemIdInfo where work_spec_id=?"
    }
  }

  public override fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
    // Throws when called on the main thread. endTransaction without setTransactionSuccessful rolls
    // back, so a failed insert leaves no partial write.
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      __insertionAdapterOfSystemIdInfo.insert(systemIdInfo)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun removeSystemIdInfo(workSpecId: String?) {
    __db.assertNotMainThread()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfRemoveSystemIdInfo.acquire()
    // A null id binds SQL NULL, and work_spec_id=NULL matches no row in SQL, so nothing is deleted
    // in that case.
    if (workSpecId == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, workSpecId)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      // Releasing in finally returns the statement even when the delete throws, so later calls can
      // acquire it again.
      __preparedStmtOfRemoveSystemIdInfo.release(_stmt)
    }
  }

  public override fun getSystemIdInfo(workSpecId: String?): SystemIdInfo? {
    val _sql: String = "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    // Binding NULL makes the WHERE clause match no row, so a null id always yields null.
    if (workSpecId == null) {
      _statement.bindNull(1)
    } else {
      _statement.bindString(1, workSpecId)
    }
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfWorkSpecId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "work_spec_id")
      val _cursorIndexOfSystemId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id")
      val _result: SystemIdInfo?
      if (_cursor.moveToFirst()) {
        val _tmpWorkSpecId: String? = _cursor.getString(_cursorIndexOfWorkSpecId)
        val _tmpSystemId: Int
        _tmpSystemId = _cursor.getInt(_cursorIndexOfSystemId)
        _result = SystemIdInfo(_tmpWorkSpecId, _tmpSystemId)
      } else {
        _result = null
      }
      return _result
    } finally {
      // The cursor and the pooled query are released on every path, including when a column lookup
      // throws.
      _cursor.close()
      _statement.release()
    }
  }
}
