/*
 * Room data access for the message table: rows sharing a mainId form a series ordered by id, and a
 * null expireDate separates active rows from expired ones.
 */
package org.pelbetix.android.bm_okf_push.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * Ez az interfész lehetővé teszi az adatbáziskezelést, módosítást.
 *  Room annotációkkal van megjelölve, hogy SQL lekérdezéseket hajtson végre
 *  az adatbázison keresztül.
 */
@Dao
interface MessagesDao {
    @Query("SELECT id FROM message")
    fun getAllMessagesId(): List<Int>

    /**
     * Returns the ids of exactly the rows getExpiredMessages returns for the same limit, lowest id
     * first.
     */
    @Query("SELECT id FROM message WHERE expireDate IS NOT NULL ORDER BY id ASC LIMIT :limit")
    fun lastExpiredMessages(limit: Int): List<Int>

    @Query("SELECT * FROM message WHERE expireDate IS NOT NULL ORDER BY id ASC LIMIT :limit")
    fun getExpiredMessages(limit: Int): List<Message>

    @Query("SELECT * FROM message WHERE expireDate IS NULL")
    fun getNonExpiredMessages(): List<Message>

    /**
     * Returns the new row id; with Room's default ABORT strategy a repeated id throws
     * SQLiteConstraintException.
     */
    @Insert
    fun insertMessage(message: Message): Long

    @Update
    fun updateMessage(message: Message)

    /**
     * The highest id within the mainId counts as the latest update.
     */
    @Query("SELECT * FROM message WHERE mainId = :mainId ORDER BY id DESC LIMIT 1")
    fun getLastUpdatedMessage(mainId: Int): Message

    @Query("SELECT * FROM message WHERE mainId = :mainId ORDER BY id ASC")
    fun getMessageById(mainId: Int): List<Message>

    /**
     * Room matches the row to delete by its primary key id.
     */
    @Delete
    fun deleteMessage(message: Message?): Void?

    @Query("DELETE FROM message WHERE mainId = :mainId")
    fun deleteMessageByMainId(mainId: Int)

    @Query("DELETE FROM message")
    fun deleteAllMessage(): Void?

    @Query("SELECT COUNT(*) FROM message")
    fun countOfAllMessage(): Int

    /**
     * Counts the same rows getNonExpiredMessages returns.
     */
    @Query("SELECT COUNT(*) FROM message WHERE expireDate IS NULL")
    fun countOfNonExpiredMessages(): Int
}
