/*
 * Feeds JSON bodies straight into the traffic and server-load parsers and checks the defaults they
 * fill in. Missing numbers become zero, and missing strings become empty or take a fallback.
 * Values are also coerced: integer JSON numbers are read as doubles, server load is clamped, and
 * an explicit has_data flag overrides the one derived from the monthly list.
 */
package app.traffic

import app.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account API's traffic and servers-load answers as the home screen receives them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class TrafficParsersTest {
    private val traffic = TrafficStatsParser(Logger())
    private val load = ServerLoadParser(Logger())

    @Test
    fun missingFieldsBecomeZerosAndHasDataFollowsTheMonths() {
        // A null generated_at stays null rather than becoming a string.
        val empty = traffic.parseTrafficStats("""{"generated_at":null}""")
        // With no today object, every field is empty or zero.
        assertEquals(DayTraffic("", 0.0, 0.0, 0), empty.today)
        assertTrue(empty.monthly.isEmpty())
        assertFalse(empty.hasData)
        assertNull(empty.generatedAt)

        val months = traffic.parseTrafficStats(
            """{"today":{"date":"2025-03-04","download_mb":1.5,"sessions":2},
               "monthly":[{"year":2025,"month":3,"upload_mb":0.25}],"generated_at":"2025-03-04T10:00:00Z"}""",
        )
        // The missing upload becomes 0.0 while the given fields pass through.
        assertEquals(DayTraffic("2025-03-04", 1.5, 0.0, 2), months.today)
        // The month's missing download becomes 0.0.
        assertEquals(listOf(AuthResponse(2025, 3, 0.0, 0.25)), months.monthly)
        // There is no has_data field, so it follows the non-empty monthly list.
        assertTrue(months.hasData)
        assertEquals("2025-03-04T10:00:00Z", months.generatedAt)
    }

    @Test
    fun hasDataFalseFromTheServerWinsOverListedMonths() {
        val stats = traffic.parseTrafficStats(
            """{"today":{"date":"2025-03-04"},"monthly":[{"year":2025,"month":3,"download_mb":9}],"has_data":false}""",
        )
        assertFalse(stats.hasData)
        // The integer 9 is read as 9.0.
        assertEquals(9.0, stats.monthly.single().downloadMb, 0.0)
    }

    @Test
    fun loadIsBoundedAndMissingFieldsFallBack() {
        // A body without servers gives an empty list.
        assertTrue(load.parseServers("""{"error":"x"}""").isEmpty())
        val servers = load.parseServers(
            """{"servers":[{"id":"a","title":"","load":140,"level":"critical","rx_bps":10,"cpu_pct":99.5},
                           {"id":"b","title":"B","load":-3},{"id":"c","load":57}]}""",
        )
        // Load is clamped to 0..100, so 140 becomes 100 and -3 becomes 0.
        assertEquals(listOf(100, 0, 57), servers.map { it.load })
        // A blank or missing title falls back to the id.
        assertEquals(listOf("a", "B", "c"), servers.map { it.title })
        // A missing level becomes "normal".
        assertEquals(listOf("critical", "normal", "normal"), servers.map { it.level })
        // Every missing numeric field of b is zero.
        assertEquals(ServerLoad("b", "B", 0, "normal", 0, 0, 0.0, 0.0), servers[1])
        assertEquals(10L, servers[0].rxBps)
        assertEquals(99.5, servers[0].cpuPct, 0.0)
    }
}
