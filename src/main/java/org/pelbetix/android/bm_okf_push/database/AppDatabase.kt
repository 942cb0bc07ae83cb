package org.pelbetix.android.bm_okf_push.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Ez az osztály tartalmazza a RoomDatabase példányt, amelyet az alkalmazás használ az adatok tárolására.
 * A Message entitást tartalmazza, és inicializálja az adatbázist a MessagesDao példányon keresztül.
 */

@Database(entities = [Message::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates this accessor. Changing Message's columns requires raising the version above
     * 1.
     */
    abstract fun messagesDao(): MessagesDao
}
