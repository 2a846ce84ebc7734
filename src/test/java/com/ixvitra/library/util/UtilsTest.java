/*
 * Checks the library's display helpers: message times by age, day bounds, date conversion, phone
 * masking and file sizes. All dates use the default time zone.
 */
package com.ixvitra.library.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilsTest {

    @Test
    public void messageTimesReadByAge() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        // Today at 09:05 shows only the time; one day earlier it gets a "yesterday" prefix; a
        // further year back it shows the full date.
        assertEquals("09:05", Utils.formatMsgDateString(c.getTime()));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", Utils.formatMsgDateString(c.getTime()));
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(c.getTime()), Utils.formatMsgDateString(c.getTime()));
    }

    @Test
    public void dayRangeCoversTheWholeDay() {
        Date day = TimeUtil.parseDateString("20261217", "yyyyMMdd");
        long noon = day.getTime() + 12 * 3600 * 1000L;
        assertEquals(day.getTime(), TimeUtil.getDayStartTime(noon));
        // The day ends one millisecond before the next midnight: start + 86,400,000 − 1.
        assertEquals(day.getTime() + 24 * 3600 * 1000L - 1, TimeUtil.getDayEndTime(noon));
        assertEquals("12月17日", Utils.convertDateStringFormat("20261217", "yyyyMMdd", "M月d日"));
    }

    @Test
    public void shownNumbersAndSizes() {
        // The middle four digits are masked: 138 + **** + 8000.
        assertEquals("138****8000", Utils.blurPhoneNum("13800138000"));
        // 1536 / 1024 = 1.5 gives "1.5KB"; 20,971,520 bytes is 20 × 1024² and gives "20.0MB",
        // always with one decimal.
        assertEquals("1.5KB", FileUtils.formatFileSize(1536));
        assertEquals("20.0MB", FileUtils.formatFileSize(20L * 1024 * 1024));
    }
}
