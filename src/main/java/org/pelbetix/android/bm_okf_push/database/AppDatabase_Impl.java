/*
 * Creates, opens and checks the Room database file that stores Message rows, and supplies its DAO.
 * Room runs the open delegate whenever the file is opened. A fresh file gets the Message table and
 * the master row with the identity hash, every open starts invalidation tracking, and the live
 * Message table is compared column by column with the expected layout before use. The invalidation
 * tracker and clearAllTables name only Message, and no migrations or auto-migration specs are
 * returned here. messagesDao builds its DAO on the first call and hands that same object to every
 * later caller.
 */
package org.pelbetix.android.bm_okf_push.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Room implementation of AppDatabase, found by Room.databaseBuilder under this name. It creates
 * the single `Message` table of schema version 1 and hands out one MessagesDao_Impl per database
 * instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set once, under the lock in messagesDao. It is volatile so that a thread taking the unlocked
  // fast path sees a fully built DAO and not a half-published one.
  private volatile MessagesDao _messagesDao;

  // Schema version 1 is passed first. The two hash arguments are identical, so the current and the
  // legacy identity checks accept the same value.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The identity hash is stored in room_master_table and compared on every open, so a file
    // written with another schema is rejected rather than read with wrong columns.
    return new RoomOpenDelegate(1, "4c1239d597bfec933afc8e3e1468cea6",
        "4c1239d597bfec933afc8e3e1468cea6") {
      // Room runs this only when it creates the database, and IF NOT EXISTS keeps a repeated run
      // harmless.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Columns follow the Message fields: Kotlin non-null types are NOT NULL, and the
        // nullable expireDate, radius, latitude and longitude accept NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER NOT NULL, `mainId` INTEGER NOT NULL, `updateId` INTEGER NOT NULL, `number` INTEGER NOT NULL, `createDate` TEXT NOT NULL, `expireDate` TEXT, `category` TEXT NOT NULL, `areaCode` TEXT NOT NULL, `title` TEXT NOT NULL, `lead` TEXT NOT NULL, `content` TEXT NOT NULL, `radius` INTEGER, `latitude` REAL, `longitude` REAL, `link` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 together with INSERT OR REPLACE keeps exactly one hash row, which is
        // overwritten on each run instead of duplicated.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4c1239d597bfec933afc8e3e1468cea6')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only Message is dropped; room_master_table is left in place for Room to rewrite.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Message`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Lets the invalidation tracker set itself up on this connection, so that later writes to
        // Message can be reported to its observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Builds the expected TableInfo and compares it with what TableInfo.read finds in the file.
      // A difference in a column's name, type, nullability or primary-key position fails the open.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(15);
        // The arguments are name, affinity, notNull and primary-key position. id has position 1
        // and is the only key column; every other column has 0.
        _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("mainId", new TableInfo.Column("mainId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("updateId", new TableInfo.Column("updateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("createDate", new TableInfo.Column("createDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // expireDate passes false for notNull, as do radius, latitude and longitude, which matches
        // the nullable columns in createAllTables.
        _columnsMessage.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("areaCode", new TableInfo.Column("areaCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("lead", new TableInfo.Column("lead", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("radius", new TableInfo.Column("radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the Message table is expected to have no foreign keys and no
        // indices.
        final Set<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(connection, "Message");
        if (!_infoMessage.equals(_existingMessage)) {
          // The message prints both descriptions, so the column that differs can be found by
          // comparing the Expected and Found blocks.
          return new RoomOpenDelegate.ValidationResult(false, "Message(org.pelbetix.android.bm_okf_push.database.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker watches Message alone, and any write to it
    // invalidates the observers of that table.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Message");
  }

  @Override
  public void clearAllTables() {
    // false tells performClear that the schema has no foreign keys while Message is emptied.
    super.performClear(false, "Message");
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    // Keyed by the DAO's Kotlin class. The list comes from MessagesDao_Impl, and each Java class
    // is converted to a KClass because the map is typed with KClass.
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    final List<KClass<?>> _messagesDaoConverters = new ArrayList<KClass<?>>();
    for (final Class<?> _converter : MessagesDao_Impl.getRequiredConverters()) {
      _messagesDaoConverters.add(JvmClassMappingKt.getKotlinClass(_converter));
    }
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(MessagesDao.class), _messagesDaoConverters);
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // Schema version 1 has no auto-migration specs, and createAutoMigrations below likewise
    // returns an empty list.
    return new HashSet<KClass<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public MessagesDao messagesDao() {
    // Double-checked locking on the volatile field builds the DAO at most once per database.
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized (this) {
        // Checked again under the lock, because another thread may have built the DAO after the
        // unlocked check at the top failed.
        if (_messagesDao == null) {
          _messagesDao = new MessagesDao_Impl(this);
        }
        return _messagesDao;
      }
    }
  }
}
