/*
 * Checks the ring data that GetPolygonPoints.getAllPoints returns for area codes. Each listed code
 * must yield a bracketed list of coordinate pairs forming a ring of at least four points inside a
 * lat/lng box, closed unless it is one of two known exceptions. The numbered districts of six
 * counties must yield an empty list. BAZ1 must share no interior point with BAZ2 to BAZ16, tested
 * with ray casting plus an edge tolerance so that shared border vertices do not count.
 */
package org.pelbetix.android.bm_okf_push.polygons

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.hypot

class GetPolygonPointsTest {

    /**
     * Matches one bracketed pair of decimals; each number needs a fractional part, so an integer
     * would not match and would instead turn up in the leftover check.
     */
    private val pair = Regex("""\[\s*(-?\d+\.\d+)\s*,\s*(-?\d+\.\d+)\s*]""")

    private fun points(code: String): List<Pair<Double, Double>> =
        pair.findAll(GetPolygonPoints.getAllPoints(code))
            .map { it.groupValues[1].toDouble() to it.groupValues[2].toDouble() }.toList()

    /**
     * ("BAK", 2) expands to BAK, BAK1 and BAK2, the bare prefix plus n numbered codes; ("STW", 0)
     * gives just STW.
     */
    private fun codes(vararg ranges: Pair<String, Int>) =
        ranges.flatMap { (prefix, n) -> listOf(prefix) + (1..n).map { "$prefix$it" } }

    @Test
    fun everyListedCodeAnswersAClosedRingInHungaryExceptTheSixCountiesDistricts() {
        // Only the numbered codes count as districts; the filter drops the bare county prefixes.
        val districts =
            codes("BEK" to 9, "HAB" to 10, "KOM" to 6, "SOM" to 8, "SZB" to 13, "ZAL" to 6)
                .filter { it.last().isDigit() }
        // Existing rings whose last pair misses the first by about 80 m (BAZ3) and 500 m (FEJ2).
        val knownOpen = setOf("BAZ3", "FEJ2")
        val all = codes(
            "BAK" to 11, "BAR" to 10, "BUD" to 23, "CSO" to 7, "GMS" to 7, "HAB" to 10, "HEV" to 7,
            "KOM" to 6, "NOG" to 6, "PST" to 18, "SOM" to 8, "STW" to 0, "TOL" to 6, "VAS" to 7,
            "VES" to 10, "ZAL" to 6, "BAZ" to 16, "SZB" to 13, "FEJ" to 8, "JSZ" to 9, "BEK" to 9
        ) + "PST_B"
        // 21 bare prefixes plus 197 numbered codes plus PST_B gives 219.
        assertEquals(219, all.size)
        for (code in all) {
            val text = GetPolygonPoints.getAllPoints(code)
            if (code in districts) {
                assertEquals(code, "[]", text)
                continue
            }
            val pts = points(code)
            // Nothing but the pairs, the commas between them and the outer brackets.
            val rest = pair.replace(text, "").filterNot { it.isWhitespace() }
            // With n pairs removed, only n-1 commas and the outer brackets may remain; for
            // example, 5 pairs leave "[,,,,]".
            assertEquals(code, "[" + ",".repeat(pts.size - 1) + "]", rest)
            // A closed triangle already needs 4 pairs, because the first point is repeated at the
            // end.
            assertTrue(code, pts.size >= 4)
            if (code !in knownOpen) assertEquals(code, pts.first(), pts.last())
            assertTrue(code, pts.all { (lat, lng) -> lat in 45.7..48.6 && lng in 16.1..22.9 })
        }
        assertEquals("[]", GetPolygonPoints.getAllPoints("BEK10"))
    }

    @Test
    fun baz1DoesNotOverlapBaz2ToBaz16() {
        val baz1 = points("BAZ1")
        // A point known to lie in BAZ1 makes the loop below fail if inside() always returned
        // false.
        assertTrue(inside(48.30 to 21.87, baz1))
        for (i in 2..16) {
            val other = points("BAZ$i")
            // Points on a common border are allowed, so a point counts as overlap only when it is
            // inside and not within the tolerance of an edge.
            for (p in baz1) assertFalse("BAZ1 $p in BAZ$i", inside(p, other) && !onBorder(p, other))
            for (p in other) assertFalse("BAZ$i $p in BAZ1", inside(p, baz1) && !onBorder(p, baz1))
        }
    }

    // Ray casting with lat as y and lng as x; the ring is treated as closed.
    private fun inside(p: Pair<Double, Double>, ring: List<Pair<Double, Double>>): Boolean {
        var result = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val (yi, xi) = ring[i]
            val (yj, xj) = ring[j]
            val crosses = (yi > p.first) != (yj > p.first)
            // Flips for each edge that spans the point's lat and crosses it east of the point's
            // lng; an odd count means inside. crosses ensures yi differs from yj, so the division
            // is never by zero.
            if (crosses && p.second < (xj - xi) * (p.first - yi) / (yj - yi) + xi) result = !result
            j = i
        }
        return result
    }

    // True when p lies within about a metre (0.00001 degree) of an edge of the ring.
    private fun onBorder(p: Pair<Double, Double>, ring: List<Pair<Double, Double>>) =
        (ring + ring.first()).zipWithNext().any { (a, b) ->
            val dy = b.first - a.first
            val dx = b.second - a.second
            val len2 = dy * dy + dx * dx
            val dot = (p.first - a.first) * dy + (p.second - a.second) * dx
            // t projects p onto the edge and is clamped to 0..1 so the nearest point stays on the
            // segment; a zero-length edge uses its start point.
            val t = if (len2 == 0.0) 0.0 else (dot / len2).coerceIn(0.0, 1.0)
            hypot(p.first - a.first - t * dy, p.second - a.second - t * dx) < 1e-5
        }
}
