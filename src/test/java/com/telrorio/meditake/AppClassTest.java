package com.telrorio.meditake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrorio.meditake.Items.AppClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** The time and date rules that storing, listing and alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppClassTest {

    @Test
    public void userAndStoredTimesAreInverse() {
        assertEquals("21:05:00", AppClass.getDbTime("9:05 PM"));
        assertEquals("21:05:00", AppClass.getDbTime("09:05 PM"));
        assertEquals("00:30:00", AppClass.getDbTime("12:30 AM"));
        assertEquals("12:00:00", AppClass.getDbTime("12:00 PM"));
        assertEquals("09:05 PM", AppClass.getUserTime("21:05:00"));
        assertEquals("12:30 AM", AppClass.getUserTime(AppClass.getDbTime("12:30 AM")));
        // Stored times are compared as text, so their order must be the clock's.
        assertTrue(AppClass.getDbTime("9:30 AM").compareTo(AppClass.getDbTime("2:00 PM")) < 0);
        assertEquals("21", AppClass.getTime("9:05 PM", "HH"));
        assertEquals("05", AppClass.getTime("9:05 PM", "mm"));
    }

    @Test
    public void shownDatesReadBackAndOffsetsCrossMonthsAndYears() throws Exception {
        String shown = AppClass.getDate("2026-03-05");
        assertEquals("05", AppClass.getDate(shown, "dd"));
        assertEquals("03", AppClass.getDate(shown, "MM"));
        assertEquals("2026", AppClass.getDate(shown, "yyyy"));
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2026-02-28", AppClass.addDays(stored.parse("2026-03-01"), -1));
        assertEquals("2025-12-31", AppClass.addDays(stored.parse("2026-01-07"), -7));
        assertEquals("2026-02-28", AppClass.addMonths(stored.parse("2026-03-31"), -1));
    }

    @Test
    public void tabletsShowWithoutAWholeNumbersFraction() {
        assertEquals("1", AppClass.floatfmt(1.0f));
        assertEquals("1.5", AppClass.floatfmt(1.5f));
        assertEquals(0.5f, Float.parseFloat(AppClass.floatfmt(0.5f)), 0f);
    }
}
