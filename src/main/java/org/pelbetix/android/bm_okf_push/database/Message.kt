package org.pelbetix.android.bm_okf_push.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Az osztály egy megjelenítési üzenet reprezentációja, amely adatbázisban szerepel.
 * Az osztály attribútumai közé tartozik az üzenet azonosítója, kategóriája,
 * címe, létrehozásának és lejáratának dátuma, tartalma, terület kódja és egyéb
 * adatok.
 */
@Entity
data class Message(
    @PrimaryKey val id: Int,
    val mainId: Int,
    val updateId: Int,
    val number: Int,
    val createDate: String,
    val expireDate: String?,
    val category: String,
    val areaCode: String,
    val title: String,
    val lead: String,
    val content: String,
    val radius: Int?,
    val latitude: Double?,
    val longitude: Double?,
    val link: String
)
