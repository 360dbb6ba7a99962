/*
 * Builds the Room database for notes, records and images, giving RoomOpenHelper the schema SQL,
 * migration hooks and schema checks. Notes also get an FTS4 full-text table, notesFts, that
 * indexes their title and text. Four triggers keep notesFts in step with notes; they are dropped
 * before a migration and recreated after it. The helper returned by createOpenHelper opens the
 * file and calls back into the delegate to create, migrate, check and open the schema. onOpen then
 * starts the InvalidationTracker built in createInvalidationTracker, and each DAO is created
 * lazily, once per database object.
 */
package com.lorlemex.mobily.dj.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorlemex.mobily.dj.data.database.dao.ImagessDao;
import com.lorlemex.mobily.dj.data.database.dao.ImagessDao_Impl;
import com.lorlemex.mobily.dj.data.database.dao.NotesDao;
import com.lorlemex.mobily.dj.data.database.dao.NotesDao_Impl;
import com.lorlemex.mobily.dj.data.database.dao.RecordsDao;
import com.lorlemex.mobily.dj.data.database.dao.RecordsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the unlocked null check in the getter below sees a DAO that another thread has
   * fully built and published.
   */
  private volatile NotesDao _notesDao;

  private volatile RecordsDao _recordsDao;

  private volatile ImagessDao _imagessDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version this delegate describes. RoomOpenHelper calls the delegate
    // methods below when it creates, migrates or opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so ids of deleted rows are not handed out again; mustHeaderShow,
        // mustWeekShow and date are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `text` TEXT, `imageUrl` TEXT, `mustHeaderShow` INTEGER NOT NULL, `mustWeekShow` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        // content=`notes` makes notesFts an external-content table. It stores only the index and
        // reads column values from notes by rowid, so the triggers below must keep the index
        // matching notes.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `notesFts` USING FTS4(`title` TEXT, `text` TEXT, content=`notes`)");
        // Before an update or delete, the old row's index entry is removed by OLD.rowid, and after
        // an update or insert the new values are indexed under NEW.rowid. An update therefore
        // removes and then re-adds its entry.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_BEFORE_UPDATE BEFORE UPDATE ON `notes` BEGIN DELETE FROM `notesFts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_BEFORE_DELETE BEFORE DELETE ON `notes` BEGIN DELETE FROM `notesFts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_AFTER_UPDATE AFTER UPDATE ON `notes` BEGIN INSERT INTO `notesFts`(`docid`, `title`, `text`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`text`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_AFTER_INSERT AFTER INSERT ON `notes` BEGIN INSERT INTO `notesFts`(`docid`, `title`, `text`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`text`); END");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `date` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `mustHeaderShow` INTEGER NOT NULL, `mustWeekShow` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `name` TEXT, `date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity string, the same one passed to RoomOpenHelper below,
        // which compares it against the stored value on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0aa314cf6c94b89bb34483119c8b4990')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // SQLite drops a table's triggers along with the table, so the notes triggers need no
        // separate DROP here.
        _db.execSQL("DROP TABLE IF EXISTS `notes`");
        _db.execSQL("DROP TABLE IF EXISTS `notesFts`");
        _db.execSQL("DROP TABLE IF EXISTS `records`");
        _db.execSQL("DROP TABLE IF EXISTS `images`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the database callbacks registered on the base class and is null when
        // none were added; each one is called in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker initialized before user callbacks
        // run, so those callbacks already see a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the FTS sync triggers so migration SQL can change notes without them firing
        // against a half-migrated notesFts; onPostMigrate puts them back.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // The same four triggers as in createAllTables; IF NOT EXISTS keeps this harmless if a
        // migration already created them.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_BEFORE_UPDATE BEFORE UPDATE ON `notes` BEGIN DELETE FROM `notesFts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_BEFORE_DELETE BEFORE DELETE ON `notes` BEGIN DELETE FROM `notesFts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_AFTER_UPDATE AFTER UPDATE ON `notes` BEGIN INSERT INTO `notesFts`(`docid`, `title`, `text`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`text`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_notesFts_AFTER_INSERT AFTER INSERT ON `notes` BEGIN INSERT INTO `notesFts`(`docid`, `title`, `text`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`text`); END");
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a notNull flag and a primary key position; 1 marks id
        // as the first key column, and 0 means a column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(7);
        _columnsNotes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNotes.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsNotes.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsNotes.put("mustHeaderShow", new TableInfo.Column("mustHeaderShow", "INTEGER", true, 0));
        _columnsNotes.put("mustWeekShow", new TableInfo.Column("mustWeekShow", "INTEGER", true, 0));
        _columnsNotes.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        final TableInfo _existingNotes = TableInfo.read(_db, "notes");
        // Compares the expected description with the one read from the open file; any difference
        // in columns, types, nullability, keys or indices throws IllegalStateException with both
        // printed.
        if (! _infoNotes.equals(_existingNotes)) {
          throw new IllegalStateException("Migration didn't properly handle notes(com.lorlemex.mobily.dj.data.database.entity.Note).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        final HashSet<String> _columnsNotesFts = new HashSet<String>(2);
        _columnsNotesFts.add("title");
        _columnsNotesFts.add("text");
        // FTS tables are checked by their column set and creating SQL instead of by TableInfo.
        final FtsTableInfo _infoNotesFts = new FtsTableInfo("notesFts", _columnsNotesFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `notesFts` USING FTS4(`title` TEXT, `text` TEXT, content=`notes`)");
        final FtsTableInfo _existingNotesFts = FtsTableInfo.read(_db, "notesFts");
        if (! _infoNotesFts.equals(_existingNotesFts)) {
          throw new IllegalStateException("Migration didn't properly handle notesFts(com.lorlemex.mobily.dj.data.database.entity.NoteFtsEntity).\n"
                  + " Expected:\n" + _infoNotesFts + "\n"
                  + " Found:\n" + _existingNotesFts);
        }
        final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(7);
        _columnsRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecords.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsRecords.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecords.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsRecords.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsRecords.put("mustHeaderShow", new TableInfo.Column("mustHeaderShow", "INTEGER", true, 0));
        _columnsRecords.put("mustWeekShow", new TableInfo.Column("mustWeekShow", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, _foreignKeysRecords, _indicesRecords);
        final TableInfo _existingRecords = TableInfo.read(_db, "records");
        if (! _infoRecords.equals(_existingRecords)) {
          throw new IllegalStateException("Migration didn't properly handle records(com.lorlemex.mobily.dj.data.database.entity.Record).\n"
                  + " Expected:\n" + _infoRecords + "\n"
                  + " Found:\n" + _existingRecords);
        }
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(4);
        _columnsImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsImages.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsImages.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsImages.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(_db, "images");
        if (! _infoImages.equals(_existingImages)) {
          throw new IllegalStateException("Migration didn't properly handle images(com.lorlemex.mobily.dj.data.database.entity.Image).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }
      }
    }, "0aa314cf6c94b89bb34483119c8b4990", "be7886b654696dc1067cc410e428c447");
    // The helper comes from the configuration's factory with this callback, so opening the file
    // goes through RoomOpenHelper and the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    // Maps notesFts to its content table notes, so writes to notes also notify anything that
    // watches notesFts.
    _shadowTablesMap.put("notesFts", "notes");
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table the tracker watches; the observer in NoteDataSource names notes, which is
    // one of them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes","notesFts","records","images");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure part way rolls back the ones already
      // run.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notes`");
      _db.execSQL("DELETE FROM `notesFts`");
      _db.execSQL("DELETE FROM `records`");
      _db.execSQL("DELETE FROM `images`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally after endTransaction, whether or not the deletes succeeded; the FULL
      // checkpoint copies write-ahead log contents into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotesDao mNotesDao() {
    // Double-checked locking: a fast path without a lock, then a second null check under the lock,
    // so at most one NotesDao_Impl is created per database object.
    if (_notesDao != null) {
      return _notesDao;
    } else {
      synchronized(this) {
        if(_notesDao == null) {
          _notesDao = new NotesDao_Impl(this);
        }
        return _notesDao;
      }
    }
  }

  @Override
  public RecordsDao mRecordsDao() {
    // Same lazy, single-instance pattern as mNotesDao, guarded by the same lock on this object.
    if (_recordsDao != null) {
      return _recordsDao;
    } else {
      synchronized(this) {
        if(_recordsDao == null) {
          _recordsDao = new RecordsDao_Impl(this);
        }
        return _recordsDao;
      }
    }
  }

  @Override
  public ImagessDao mImagesDao() {
    // Same lazy, single-instance pattern again; all three getters share the lock on this database
    // object.
    if (_imagessDao != null) {
      return _imagessDao;
    } else {
      synchronized(this) {
        if(_imagessDao == null) {
          _imagessDao = new ImagessDao_Impl(this);
        }
        return _imagessDao;
      }
    }
  }
}
