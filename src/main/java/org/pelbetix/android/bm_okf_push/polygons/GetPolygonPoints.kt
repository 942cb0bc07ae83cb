/*
 * Maps an area code string to the point data held by the object for that code's group, and returns
 * that object's string unchanged. Each branch matches a base code and its numbered variants, then
 * hands the full code on. Any code no branch lists gets the literal "[]". The object keeps no
 * state, so calls can come in any order.
 */
package org.pelbetix.android.bm_okf_push.polygons

object GetPolygonPoints {

    /**
     * Codes match exactly and case-sensitively, with no trimming. For example, "BUD7" goes to
     * BUD.getPoints("BUD7"), and "PST_B" goes to PST. "bud7", "BUD24" and "BAR11" are not listed,
     * so they fall through to "[]".
     */
    fun getAllPoints(area: String): String {
        // The branch labels never overlap now. A `when` takes the first matching branch, so a new
        // code must not repeat an existing label, or the later branch will never run. "STW" is the
        // only group with no numbered variants.
        return when(area){
            "BAK", "BAK1", "BAK2", "BAK3", "BAK4", "BAK5", "BAK6", "BAK7", "BAK8", "BAK9", "BAK10",
            "BAK11" -> BAK.getPoints(
                area
            )
            "BAR", "BAR1", "BAR2", "BAR3", "BAR4", "BAR5", "BAR6", "BAR7", "BAR8", "BAR9", "BAR10" -> BAR.getPoints(
                area
            )
            "BUD", "BUD1", "BUD2", "BUD3", "BUD4", "BUD5", "BUD6", "BUD7", "BUD8", "BUD9", "BUD10",
            "BUD11", "BUD12", "BUD13", "BUD14", "BUD15", "BUD16", "BUD17", "BUD18", "BUD19", "BUD20",
            "BUD21", "BUD22", "BUD23" -> BUD.getPoints(
                area
            )
            "CSO", "CSO1", "CSO2", "CSO3", "CSO4", "CSO5", "CSO6", "CSO7" -> CSO.getPoints(area)
            "GMS", "GMS1", "GMS2", "GMS3", "GMS4", "GMS5", "GMS6", "GMS7" -> GMS.getPoints(area)
            "HAB", "HAB1", "HAB2", "HAB3", "HAB4", "HAB5", "HAB6", "HAB7", "HAB8", "HAB9", "HAB10" -> HAB.getPoints(
                area
            )
            "HEV", "HEV1", "HEV2", "HEV3", "HEV4", "HEV5", "HEV6", "HEV7" -> HEV.getPoints(area)
            "KOM", "KOM1", "KOM2", "KOM3", "KOM4", "KOM5", "KOM6" -> KOM.getPoints(area)
            "NOG", "NOG1", "NOG2", "NOG3", "NOG4", "NOG5", "NOG6" -> NOG.getPoints(area)
            "PST", "PST1", "PST2", "PST3", "PST4", "PST5", "PST6", "PST7", "PST8", "PST9", "PST10",
            "PST11", "PST12", "PST13", "PST14", "PST15", "PST16", "PST17", "PST18", "PST_B" -> PST.getPoints(
                area
            )
            "SOM", "SOM1", "SOM2", "SOM3", "SOM4", "SOM5", "SOM6", "SOM7", "SOM8" -> SOM.getPoints(
                area
            )
            "STW" -> STW.getPoints(area)
            "TOL", "TOL1", "TOL2", "TOL3", "TOL4", "TOL5", "TOL6" -> TOL.getPoints(area)
            "VAS", "VAS1", "VAS2", "VAS3", "VAS4", "VAS5", "VAS6", "VAS7" -> VAS.getPoints(
                area
            )
            "VES", "VES1", "VES2", "VES3", "VES4", "VES5", "VES6", "VES7", "VES8", "VES9", "VES10" -> VES.getPoints(area)
            "ZAL", "ZAL1", "ZAL2", "ZAL3", "ZAL4", "ZAL5", "ZAL6" -> ZAL.getPoints(area)
            "BAZ", "BAZ1", "BAZ2", "BAZ3", "BAZ4", "BAZ5", "BAZ6", "BAZ7", "BAZ8", "BAZ9",
            "BAZ10", "BAZ11", "BAZ12", "BAZ13", "BAZ14", "BAZ15", "BAZ16" ->
                BAZ.getPoints(area)
            "SZB", "SZB1", "SZB2", "SZB3", "SZB4", "SZB5", "SZB6", "SZB7", "SZB8", "SZB9",
            "SZB10", "SZB11", "SZB12", "SZB13" ->
                SZB.getPoints(area)
            "FEJ", "FEJ1", "FEJ2", "FEJ3", "FEJ4", "FEJ5", "FEJ6", "FEJ7", "FEJ8" -> FEJ.getPoints(
                area
            )
            "JSZ", "JSZ1", "JSZ2", "JSZ3", "JSZ4", "JSZ5", "JSZ6", "JSZ7", "JSZ8", "JSZ9" -> JSZ.getPoints(
                area
            )
            "BEK", "BEK1", "BEK2", "BEK3", "BEK4", "BEK5", "BEK6", "BEK7", "BEK8", "BEK9" -> BEK.getPoints(
                area
            )

            else -> "[]"
        }
    }
}
