/*
 * Checks SingleTon's pure helpers: the relative-time wording, parsing of Graph-style and
 * Unix-second time strings, thousands grouping and MD5 hex output. The @Before method puts a
 * distinct word into each term of the shared static SingleTon.terms. That lets each assertion name
 * the exact time bucket that was chosen.
 */
package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Each term gets its own short word so that a wrong bucket shows up as a different string.
     * SingleTon.terms is static, so this setup must run before each test reads it.
     */
    @Before
    public void recognisableTerms() {
        Terms t = new Terms();
        t.less_than_minute_ago = "now";
        t.minutes_ago = "min";
        t.about_one_hour_ago = "an hour";
        t.hours_ago = "h";
        t.one_day_ago = "a day";
        t.days_ago = "d";
        t.one_month_ago = "a month";
        t.months_ago = "mo";
        t.years_ago = "y";
        SingleTon.terms = t;
    }

    @Test
    public void timeAgoFallsInTheRightBucket() {
        // The two arrays pair up by index and sit on both sides of each bucket edge. For example,
        // 89 minutes still reads "an hour" and 90 reads "1 h". 1440 is the first "a day", 2880 the
        // first "2 d", 43200 the first "a month" and 525600 the first "1 y".
        long[] minutes = {0, 1, 2, 59, 60, 89, 90, 1439, 1440, 2529, 2880, 43199, 43200, 86399, 86400, 525599, 525600, 1051200};
        String[] words = {"now", "now", "2 min", "59 min", "an hour", "an hour", "1 h", "23 h", "a day", "a day", "2 d",
                "29 d", "a month", "a month", "2 mo", "12 mo", "1 y", "2 y"};
        for (int i = 0; i < minutes.length; i++) {
            // The extra 1000 ms keeps the elapsed time just past the whole minute, so the clock
            // advancing during the call cannot drop it below the edge. The minute count is also
            // used as the failure message.
            Date from = new Date(System.currentTimeMillis() - minutes[i] * 60000 - 1000);
            assertEquals(minutes[i] + " min", words[i], SingleTon.timeAgoInWords(from));
        }
    }

    @Test
    public void graphAndInstagramTimesGiveTheirInstantAndOrder() {
        // convertTime is compared with a tolerance equal to the default zone's DST offset, so a
        // result off by exactly that offset still passes. convertUnixTime is compared exactly.
        long dst = TimeZone.getDefault().getDSTSavings();
        assertEquals(1433152800000d, SingleTon.convertTime("2015-06-01T10:00:00+0000").getTime(), dst);
        // The Unix form is in seconds, so 1433152800 must become 1433152800000 ms, the same
        // instant as the Graph string above.
        assertEquals(1433152800000L, SingleTon.convertUnixTime("1433152800").getTime());
        assertTrue(SingleTon.convertUnixTime("1440178200").after(SingleTon.convertTime("2015-08-20T18:30:00+0000")));
        assertTrue(SingleTon.convertTime("2015-08-20T18:30:00+0000").after(SingleTon.convertUnixTime("1439751600")));
        assertTrue(SingleTon.convertTime("2015-08-20T18:30:00+0000").after(SingleTon.convertTime("2015-08-18T12:00:00+0000")));

        // This formats "now minus N" in the same UTC, literal-"+0000" shape that convertTime
        // reads. The extra second again keeps the result inside the 5-minute and 3-hour buckets.
        SimpleDateFormat graph = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'");
        graph.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        assertEquals("5 min", SingleTon.convertTimeInAgo(graph.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("3 h", SingleTon.convertUnixTimeInAgo(String.valueOf((now - 3 * 3600000 - 1000) / 1000)));
    }

    @Test
    public void addCommasGroupsThousands() {
        assertEquals("1,234,567", SingleTon.addCommas("1234567"));
        assertEquals("1,234,567,890", SingleTon.addCommas("1234567890"));
        assertEquals("1,000", SingleTon.addCommas("1000"));
        assertEquals("999", SingleTon.addCommas("999"));
        // Empty, null and non-numeric input all give "0" rather than an exception.
        assertEquals("0", SingleTon.addCommas(""));
        assertEquals("0", SingleTon.addCommas(null));
        assertEquals("0", SingleTon.addCommas("many"));
    }

    @Test
    public void md5GivesZeroPaddedHex() {
        // Every byte prints as two lowercase hex digits, so bytes below 0x10 such as 00 and 09
        // keep their leading zero and the result is always 32 characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SingleTon.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SingleTon.md5("abc"));
    }
}
