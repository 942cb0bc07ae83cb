/*
 * Stores, updates, deletes and queries rows of the `Message` SQLite table and converts them to and
 * from `Message` objects, all through one shared `RoomDatabase`. Writes go through three statement
 * adapters built once in the constructor: insert-or-ignore, delete by `id`, and update by `id`.
 * Reads prepare a SQL statement, look up each column's position by name, walk the rows, and
 * rebuild `Message` objects with the 15-argument constructor. Expiry is decided inside SQLite by
 * comparing the `expireDate` text with the current UTC time formatted to the minute. Each call
 * blocks the calling thread until the database work finishes.
 */
package org.pelbetix.android.bm_okf_push.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements every `MessagesDao` operation with hand-written SQL, so the column names and
 * parameter order here must match the `Message` table and the `Message` constructor.
 */
@SuppressWarnings("unchecked")
public final class MessagesDao_Impl implements MessagesDao {
  /**
   * Single database handle used by every method; each `performBlocking` call borrows a connection
   * from it for the length of one lambda.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert; its SQL and binding order are fixed here once rather than rebuilt on
   * each call.
   */
  private final EntityInsertAdapter<Message> __insertAdapterOfMessage;

  /**
   * Reused for every single-message delete; only the entity's `id` takes part in the match.
   */
  private final EntityDeleteOrUpdateAdapter<Message> __deleteAdapterOfMessage;

  /**
   * Reused for every single-message update; it rewrites all 15 columns of the row whose `id`
   * matches the entity.
   */
  private final EntityDeleteOrUpdateAdapter<Message> __updateAdapterOfMessage;

  /**
   * Builds the three adapters before any DAO method can run, so the insert, delete and update
   * methods can rely on non-null adapter fields.
   */
  public MessagesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMessage = new EntityInsertAdapter<Message>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE means a row that breaks a constraint, such as a duplicate `id`, is skipped
        // silently instead of throwing, and the existing row stays unchanged.
        return "INSERT OR IGNORE INTO `Message` (`id`,`mainId`,`updateId`,`number`,`createDate`,`expireDate`,`category`,`areaCode`,`title`,`lead`,`content`,`radius`,`latitude`,`longitude`,`link`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Message entity) {
        // Parameter positions 1 to 15 follow the column list in the INSERT text, so adding or
        // reordering a column means changing both together.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMainId());
        statement.bindLong(3, entity.getUpdateId());
        statement.bindLong(4, entity.getNumber());
        // Each nullable text field is stored as SQL NULL when absent, because `bindText` takes
        // only a non-null string.
        if (entity.getCreateDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreateDate());
        }
        if (entity.getExpireDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getExpireDate());
        }
        if (entity.getCategory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getCategory());
        }
        if (entity.getAreaCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getAreaCode());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTitle());
        }
        if (entity.getLead() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getLead());
        }
        if (entity.getContent() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getContent());
        }
        // `radius` is written with `bindLong`, so the value is unboxed and widened to a 64-bit
        // integer.
        if (entity.getRadius() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getRadius());
        }
        // `latitude` and `longitude` are stored as SQLite REAL through `bindDouble`, and a null
        // object becomes SQL NULL.
        if (entity.getLatitude() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getLongitude());
        }
        if (entity.getLink() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getLink());
        }
      }
    };
    this.__deleteAdapterOfMessage = new EntityDeleteOrUpdateAdapter<Message>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key decides which row goes, so the other fields of the passed message
        // may hold any values.
        return "DELETE FROM `Message` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Message entity) {
        // The message's `id` fills the single placeholder; a message whose `id` matches no row
        // deletes nothing.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfMessage = new EntityDeleteOrUpdateAdapter<Message>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is found by its current `id` (the 16th placeholder), and every column, including
        // `id`, is overwritten. OR ABORT makes a constraint violation throw and undo this
        // statement.
        return "UPDATE OR ABORT `Message` SET `id` = ?,`mainId` = ?,`updateId` = ?,`number` = ?,`createDate` = ?,`expireDate` = ?,`category` = ?,`areaCode` = ?,`title` = ?,`lead` = ?,`content` = ?,`radius` = ?,`latitude` = ?,`longitude` = ?,`link` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Message entity) {
        // Positions 1 to 15 follow the SET list in the same order as the insert binding.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMainId());
        statement.bindLong(3, entity.getUpdateId());
        statement.bindLong(4, entity.getNumber());
        if (entity.getCreateDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreateDate());
        }
        if (entity.getExpireDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getExpireDate());
        }
        if (entity.getCategory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getCategory());
        }
        if (entity.getAreaCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getAreaCode());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTitle());
        }
        if (entity.getLead() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getLead());
        }
        if (entity.getContent() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getContent());
        }
        if (entity.getRadius() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getRadius());
        }
        if (entity.getLatitude() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getLongitude());
        }
        if (entity.getLink() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getLink());
        }
        // The `id` is bound a second time for the WHERE clause; with the same value in both places
        // the key itself does not change.
        statement.bindLong(16, entity.getId());
      }
    };
  }

  @Override
  public long insertMessage(final Message message) {
    // Calling `getClass()` throws `NullPointerException` at once when `message` is null, before
    // any connection is opened.
    message.getClass();
    // Runs read-write inside a transaction. With OR IGNORE, a skipped row makes
    // `insertAndReturnId` return -1 instead of a new row id.
    return (Long)DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      return this.__insertAdapterOfMessage.insertAndReturnId(_connection, message);
    });
  }

  @Override
  public Void deleteMessage(final Message message) {
    // Fails fast on a null message, as the insert does.
    message.getClass();
    // Deletes in a read-write transaction; the affected-row count from `handle` is discarded.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      this.__deleteAdapterOfMessage.handle(_connection, message);
      return null;
    });
    // The declared return type is `Void`, so the only value it can return is null.
    return null;
  }

  @Override
  public void updateMessage(final Message message) {
    // A null argument fails here with `NullPointerException`.
    message.getClass();
    // Updates in a read-write transaction; when no row has the message's `id`, nothing changes and
    // no error is raised.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      this.__updateAdapterOfMessage.handle(_connection, message);
      return null;
    });
  }

  @Override
  @NonNull
  public List<Integer> getAllMessagesId() {
    // Returns the primary key of every row in no stated order, since the query has no ORDER BY.
    final String _sql = "SELECT id FROM Message";
    // Read-only access without a transaction is enough for a single SELECT.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Integer> _result = new ArrayList<Integer>();
        // `step()` returns true while a row is available, so an empty table yields an empty list,
        // never null.
        while (_stmt.step()) {
          final Integer _item;
          // A NULL cell adds a null element instead of throwing, which is why the list holds
          // `Integer` rather than `int`.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            // A 64-bit value is narrowed to `int` by dropping the high bits; for example
            // 4294967297 (2^32 + 1) becomes 1.
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in `finally`, so an exception while reading rows still frees it.
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Message> getMessageById(final int mainId) {
    // Returns every row sharing the given `mainId`, in ascending `number` order, so a `number` of
    // 0 comes before higher numbers.
    final String _sql = "SELECT * FROM Message WHERE mainId = ? ORDER BY number";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // SQLite placeholders are numbered from 1; `mainId` is widened to long for binding.
        _stmt.bindLong(_argIndex, mainId);
        // Column positions are resolved by name once, before the loop, because SELECT * gives no
        // fixed order in code. A missing column throws here rather than returning wrong data.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMainId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mainId");
        final int _columnIndexOfUpdateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateId");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfCreateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createDate");
        final int _columnIndexOfExpireDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expireDate");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAreaCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "areaCode");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfLead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lead");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final List<Message> _result = new ArrayList<Message>();
        // Each row becomes one new `Message`; no rows gives an empty list.
        while (_stmt.step()) {
          final Message _item;
          final int _tmpId;
          // The four integer columns are read without a NULL check; `getLong` on NULL yields 0.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpMainId;
          _tmpMainId = (int) (_stmt.getLong(_columnIndexOfMainId));
          final int _tmpUpdateId;
          _tmpUpdateId = (int) (_stmt.getLong(_columnIndexOfUpdateId));
          final int _tmpNumber;
          _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          final String _tmpCreateDate;
          // Text columns become null when the cell is NULL, matching how the insert adapter stored
          // absent values.
          if (_stmt.isNull(_columnIndexOfCreateDate)) {
            _tmpCreateDate = null;
          } else {
            _tmpCreateDate = _stmt.getText(_columnIndexOfCreateDate);
          }
          final String _tmpExpireDate;
          if (_stmt.isNull(_columnIndexOfExpireDate)) {
            _tmpExpireDate = null;
          } else {
            _tmpExpireDate = _stmt.getText(_columnIndexOfExpireDate);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final String _tmpAreaCode;
          if (_stmt.isNull(_columnIndexOfAreaCode)) {
            _tmpAreaCode = null;
          } else {
            _tmpAreaCode = _stmt.getText(_columnIndexOfAreaCode);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpLead;
          if (_stmt.isNull(_columnIndexOfLead)) {
            _tmpLead = null;
          } else {
            _tmpLead = _stmt.getText(_columnIndexOfLead);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          // `radius` is read as long and narrowed to int, then boxed so that NULL can stay null.
          final Integer _tmpRadius;
          if (_stmt.isNull(_columnIndexOfRadius)) {
            _tmpRadius = null;
          } else {
            _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          }
          final Double _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
          }
          final Double _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
          }
          final String _tmpLink;
          if (_stmt.isNull(_columnIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _stmt.getText(_columnIndexOfLink);
          }
          // Arguments follow the constructor's order, which matches the column order of the insert
          // statement.
          _item = new Message(_tmpId,_tmpMainId,_tmpUpdateId,_tmpNumber,_tmpCreateDate,_tmpExpireDate,_tmpCategory,_tmpAreaCode,_tmpTitle,_tmpLead,_tmpContent,_tmpRadius,_tmpLatitude,_tmpLongitude,_tmpLink);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Message> getNonExpiredMessages() {
    // Keeps only rows with `number` 0 whose `expireDate` text is at or after the current UTC
    // minute, formatted as year-month-dayTHour:Minute. The comparison is between strings, so it
    // works only when `expireDate` uses the same layout; a value with seconds added sorts after
    // the bare minute and still counts as not expired during that minute. Rows with NULL
    // `expireDate` never match. Newest `mainId` comes first.
    final String _sql = "SELECT * FROM Message WHERE number = 0 AND expireDate >= strftime('%Y-%m-%dT%H:%M', datetime('now')) ORDER BY mainId DESC";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column lookup and row mapping repeat the pattern of `getMessageById`.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMainId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mainId");
        final int _columnIndexOfUpdateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateId");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfCreateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createDate");
        final int _columnIndexOfExpireDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expireDate");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAreaCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "areaCode");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfLead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lead");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final List<Message> _result = new ArrayList<Message>();
        // An empty list is returned when nothing qualifies.
        while (_stmt.step()) {
          final Message _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpMainId;
          _tmpMainId = (int) (_stmt.getLong(_columnIndexOfMainId));
          final int _tmpUpdateId;
          _tmpUpdateId = (int) (_stmt.getLong(_columnIndexOfUpdateId));
          final int _tmpNumber;
          _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          final String _tmpCreateDate;
          if (_stmt.isNull(_columnIndexOfCreateDate)) {
            _tmpCreateDate = null;
          } else {
            _tmpCreateDate = _stmt.getText(_columnIndexOfCreateDate);
          }
          final String _tmpExpireDate;
          if (_stmt.isNull(_columnIndexOfExpireDate)) {
            _tmpExpireDate = null;
          } else {
            _tmpExpireDate = _stmt.getText(_columnIndexOfExpireDate);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final String _tmpAreaCode;
          if (_stmt.isNull(_columnIndexOfAreaCode)) {
            _tmpAreaCode = null;
          } else {
            _tmpAreaCode = _stmt.getText(_columnIndexOfAreaCode);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpLead;
          if (_stmt.isNull(_columnIndexOfLead)) {
            _tmpLead = null;
          } else {
            _tmpLead = _stmt.getText(_columnIndexOfLead);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final Integer _tmpRadius;
          if (_stmt.isNull(_columnIndexOfRadius)) {
            _tmpRadius = null;
          } else {
            _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          }
          final Double _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
          }
          final Double _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
          }
          final String _tmpLink;
          if (_stmt.isNull(_columnIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _stmt.getText(_columnIndexOfLink);
          }
          // Each matching row is rebuilt with the same field order as in the other readers.
          _item = new Message(_tmpId,_tmpMainId,_tmpUpdateId,_tmpNumber,_tmpCreateDate,_tmpExpireDate,_tmpCategory,_tmpAreaCode,_tmpTitle,_tmpLead,_tmpContent,_tmpRadius,_tmpLatitude,_tmpLongitude,_tmpLink);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Message getLastUpdatedMessage(final int mainId) {
    // Among rows with this `mainId` and a non-zero `number`, only the one with the largest
    // `number` is returned; the row with `number` 0 is never returned here.
    final String _sql = "SELECT * FROM Message WHERE mainId = ? AND number != 0 ORDER BY number DESC LIMIT 1";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mainId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMainId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mainId");
        final int _columnIndexOfUpdateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateId");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfCreateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createDate");
        final int _columnIndexOfExpireDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expireDate");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAreaCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "areaCode");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfLead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lead");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final Message _result;
        // At most one row can come back because of LIMIT 1, so a single `step()` replaces the
        // loop.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpMainId;
          _tmpMainId = (int) (_stmt.getLong(_columnIndexOfMainId));
          final int _tmpUpdateId;
          _tmpUpdateId = (int) (_stmt.getLong(_columnIndexOfUpdateId));
          final int _tmpNumber;
          _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          final String _tmpCreateDate;
          if (_stmt.isNull(_columnIndexOfCreateDate)) {
            _tmpCreateDate = null;
          } else {
            _tmpCreateDate = _stmt.getText(_columnIndexOfCreateDate);
          }
          final String _tmpExpireDate;
          if (_stmt.isNull(_columnIndexOfExpireDate)) {
            _tmpExpireDate = null;
          } else {
            _tmpExpireDate = _stmt.getText(_columnIndexOfExpireDate);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final String _tmpAreaCode;
          if (_stmt.isNull(_columnIndexOfAreaCode)) {
            _tmpAreaCode = null;
          } else {
            _tmpAreaCode = _stmt.getText(_columnIndexOfAreaCode);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpLead;
          if (_stmt.isNull(_columnIndexOfLead)) {
            _tmpLead = null;
          } else {
            _tmpLead = _stmt.getText(_columnIndexOfLead);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final Integer _tmpRadius;
          if (_stmt.isNull(_columnIndexOfRadius)) {
            _tmpRadius = null;
          } else {
            _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          }
          final Double _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
          }
          final Double _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
          }
          final String _tmpLink;
          if (_stmt.isNull(_columnIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _stmt.getText(_columnIndexOfLink);
          }
          _result = new Message(_tmpId,_tmpMainId,_tmpUpdateId,_tmpNumber,_tmpCreateDate,_tmpExpireDate,_tmpCategory,_tmpAreaCode,_tmpTitle,_tmpLead,_tmpContent,_tmpRadius,_tmpLatitude,_tmpLongitude,_tmpLink);
        } else {
          // Null signals that this `mainId` has no row with a non-zero `number`, or no rows at
          // all.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Message> getExpiredMessages(final int limit) {
    // Mirror of the not-expired filter using `<`, so a `number` 0 row whose `expireDate` is
    // non-NULL falls into exactly one of the two sets. Ordered newest `mainId` first and capped at
    // `limit` rows.
    final String _sql = "SELECT * FROM Message WHERE number = 0 AND expireDate < strftime('%Y-%m-%dT%H:%M', datetime('now')) ORDER BY mainId DESC LIMIT ?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // `limit` fills the LIMIT placeholder: 0 returns an empty list, and a negative value
        // removes the cap in SQLite.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMainId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mainId");
        final int _columnIndexOfUpdateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateId");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfCreateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createDate");
        final int _columnIndexOfExpireDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expireDate");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAreaCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "areaCode");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfLead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lead");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfRadius = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "radius");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final List<Message> _result = new ArrayList<Message>();
        // Rows are mapped exactly as in the other full-row readers.
        while (_stmt.step()) {
          final Message _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpMainId;
          _tmpMainId = (int) (_stmt.getLong(_columnIndexOfMainId));
          final int _tmpUpdateId;
          _tmpUpdateId = (int) (_stmt.getLong(_columnIndexOfUpdateId));
          final int _tmpNumber;
          _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          final String _tmpCreateDate;
          if (_stmt.isNull(_columnIndexOfCreateDate)) {
            _tmpCreateDate = null;
          } else {
            _tmpCreateDate = _stmt.getText(_columnIndexOfCreateDate);
          }
          final String _tmpExpireDate;
          if (_stmt.isNull(_columnIndexOfExpireDate)) {
            _tmpExpireDate = null;
          } else {
            _tmpExpireDate = _stmt.getText(_columnIndexOfExpireDate);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final String _tmpAreaCode;
          if (_stmt.isNull(_columnIndexOfAreaCode)) {
            _tmpAreaCode = null;
          } else {
            _tmpAreaCode = _stmt.getText(_columnIndexOfAreaCode);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpLead;
          if (_stmt.isNull(_columnIndexOfLead)) {
            _tmpLead = null;
          } else {
            _tmpLead = _stmt.getText(_columnIndexOfLead);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final Integer _tmpRadius;
          if (_stmt.isNull(_columnIndexOfRadius)) {
            _tmpRadius = null;
          } else {
            _tmpRadius = (int) (_stmt.getLong(_columnIndexOfRadius));
          }
          final Double _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
          }
          final Double _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
          }
          final String _tmpLink;
          if (_stmt.isNull(_columnIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _stmt.getText(_columnIndexOfLink);
          }
          _item = new Message(_tmpId,_tmpMainId,_tmpUpdateId,_tmpNumber,_tmpCreateDate,_tmpExpireDate,_tmpCategory,_tmpAreaCode,_tmpTitle,_tmpLead,_tmpContent,_tmpRadius,_tmpLatitude,_tmpLongitude,_tmpLink);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countOfAllMessage() {
    // The subquery lists every `mainId` present, so the filter keeps each row with a non-NULL
    // `mainId`, and the count is rows, not distinct ids. For example, rows with `mainId` 5, 5 and
    // 7 give 3.
    final String _sql = "SELECT COUNT(mainId) FROM Message WHERE mainId IN (SELECT mainId FROM Message GROUP BY mainId)";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // An aggregate with no GROUP BY always returns one row, so the value read here is the
        // count.
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countOfNonExpiredMessages() {
    // Counts every row whose `mainId` belongs to an unexpired `number` 0 row, so update rows
    // sharing that `mainId` count too. For example, an unexpired `number` 0 row plus `number` 1
    // and 2 rows under `mainId` 5 give 3.
    final String _sql = "SELECT COUNT(mainId) FROM Message WHERE mainId IN (SELECT mainId FROM Message WHERE number = 0 AND expireDate >= strftime('%Y-%m-%dT%H:%M', datetime('now')))";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Integer> lastExpiredMessages(final int limit) {
    // Returns the `mainId` of expired rows with `number` 0 in ascending order, the reverse of
    // `getExpiredMessages`, capped at `limit` with the same LIMIT rules. There is one entry per
    // matching row.
    final String _sql = "SELECT mainId FROM Message WHERE number = 0 AND expireDate < strftime('%Y-%m-%dT%H:%M', datetime('now')) ORDER BY mainId LIMIT ?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          // NULL `mainId` values come back as null elements.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteMessageByMainId(final int mainId) {
    // Removes every row with this `mainId`, including those with a non-zero `number`, in one
    // statement.
    final String _sql = "DELETE FROM Message WHERE mainId = ?";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mainId);
        // A single `step()` runs the DELETE; it returns no rows to read.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public Void deleteAllMessage() {
    // Empties the table in one statement inside a write transaction.
    final String _sql = "DELETE FROM Message";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
    // `Void` return type again permits only null.
    return null;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // All columns map directly to long, double or text, so no type converter is needed and the
    // list is empty.
    return Collections.emptyList();
  }
}
