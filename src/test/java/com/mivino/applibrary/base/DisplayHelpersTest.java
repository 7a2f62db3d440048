/*
 * Checks the model's text helpers: elapsed-time and duration wording, number and date formatting
 * in the default locale, conversion of clock times between UTC and the default time zone, and the
 * parameters of the registration request built from the serial number map. Only the model from
 * KitTestBase is used; no kit is started.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class DisplayHelpersTest extends KitTestBase {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void elapsedTimeTexts() {
        // Elapsed texts show only the two largest units, so 2 hours 5 minutes carries no seconds
        // and 3 days 4 hours no minutes.
        assertEquals("1 minute 30 seconds", model.formatleftTime(ago(90 * SECOND)));
        assertEquals("2 hours 5 minutes", model.formatleftTime(ago(2 * HOUR + 5 * MINUTE)));
        assertEquals("3 days 4 hours", model.formatleftTime(ago(3 * DAY + 4 * HOUR)));
        // A date in the future and a null date both give an empty text.
        assertEquals("", model.formatleftTime(ago(-MINUTE)));
        assertEquals("", model.formatleftTime(null));

        // getLeftTime counts whole seconds, so 90 000 ms ago gives 90; future and null dates give
        // 0.
        assertEquals(90, model.getLeftTime(ago(90 * SECOND)));
        assertEquals(0, model.getLeftTime(ago(-MINUTE)));
        assertEquals(0, model.getLeftTime(null));

        // The trim allows for surrounding spaces when a single unit is shown.
        assertEquals("45 seconds", model.formatTimeInMillis(45 * SECOND).trim());
        assertEquals("1 minute 30 seconds", model.formatTimeInMillis(90 * SECOND));
        // Ten days read as 1 week 3 days and 400 days as 1 year 1 month, again keeping the two
        // largest units.
        assertEquals("1 week 3 days", model.formatTimeInMillis(10 * DAY));
        assertEquals("1 year 1 month", model.formatTimeInMillis(400 * DAY));
    }

    @Test
    public void numbersAndDates() {
        assertEquals("1,234", model.formatNumber(1234));
        assertEquals("1,234.5", model.formatNumber(1234.5));

        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 15, 4, 5);
        assertEquals("3/5/24", model.formatDate(calendar.getTime()));
        assertEquals("", model.formatDate(null));
    }

    @Test
    public void utcAndLocalTimesBothWays() {
        TimeZone original = TimeZone.getDefault();
        // The zone is fixed at UTC+5:30 so the expected times are known: 09:05 UTC plus 5:30 is
        // 14:35, and 23:45 plus 5:30 wraps past midnight to 05:15; passing true adds seconds to
        // the result.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("14:35", model.convertUtcToLocalTime("09:05", false));
            assertEquals("05:15:00", model.convertUtcToLocalTime("23:45", true));
            assertEquals("09:05", model.convertLocalTimeToUTCTime("14:35", false));
            assertEquals("23:45:00", model.convertLocalTimeToUTCTime("05:15", true));
            // Text that is not a clock time comes back unchanged in both directions.
            assertEquals("noon", model.convertUtcToLocalTime("noon", false));
            assertEquals("noon", model.convertLocalTimeToUTCTime("noon", true));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void registrationRequestCarriesTheFoundSerialNumbers() {
        model.getSerialNumberMap().put("127.0.0.2", "MV1000000002");
        model.getSerialNumberMap().put("127.0.0.3", "MV1000000003");
        Map<?, ?> parameters = model.prepareRegistrationRequestParameters("Ada", "Lovelace", "ada@example.org");
        assertEquals("Ada", parameters.get("StName"));
        assertEquals("Lovelace", parameters.get("StSurname"));
        assertEquals("ada@example.org", parameters.get("StMailAddress"));
        String serials = (String) parameters.get("StSerialNo");
        // The serials come from a map, whose order is not fixed, so either order is accepted.
        assertTrue(serials, serials.equals("[MV1000000002, MV1000000003]") || serials.equals("[MV1000000003, MV1000000002]"));
    }

    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }
}
