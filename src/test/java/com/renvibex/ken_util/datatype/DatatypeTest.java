/*
 * Robolectric tests run the static datatype helpers on fixed inputs and compare exact output, so
 * each assert doubles as a worked example. They cover DataTransferUtil number formatting,
 * rounding, parsing and bitmap bytes, and StringUtil grouping, counting, masking and initials.
 * They also cover DateProcess parsing, formatting, durations and validity, ByteUtil search and
 * skipping, and XorEncrypt round trips.
 */
package com.renvibex.ken_util.datatype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvibex.ken_util.datatype.encode.XorEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatatypeTest {

    @Test
    public void numbersAreFormattedRoundedAndParsed() {
        // A zero fraction is dropped and no exponent form is used, so 1.0E7 prints in full. The
        // String overload strips grouping commas and the trailing zero.
        assertEquals("3", DataTransferUtil.autoDoubleFormat(3.0));
        assertEquals("3.5", DataTransferUtil.autoDoubleFormat(3.5));
        assertEquals("10000000", DataTransferUtil.autoDoubleFormat(1.0E7));
        assertEquals("1234.5", DataTransferUtil.autoDoubleFormat("1,234.50"));
        assertEquals("3.14", DataTransferUtil.doubleFormat(3.14159, 2));
        // With 0 places, 2.5 becomes 2, not 3, because ties go to the even neighbour.
        assertEquals("2", DataTransferUtil.doubleFormat(2.5, 0));// half-even
        // An invalid pattern gives null instead of throwing.
        assertNull(DataTransferUtil.doubleFormat(1, "0.0.0"));
        assertEquals("12.30", DataTransferUtil.doubleStringFormat("12.3", "0.00"));
        // At 2 places: rounding takes 1.236 to 1.24, ceiling takes 1.231 to 1.24, and flooring
        // takes 1.239 to 1.23.
        assertEquals(1.24, DataTransferUtil.doubleRound(1.236, 2), 0);
        assertEquals(1.24, DataTransferUtil.doubleCeil(1.231, 2), 0);
        assertEquals(1.23, DataTransferUtil.doubleFloor(1.239, 2), 0);
        // Unparseable text and null both read as 0.
        assertEquals(0, DataTransferUtil.stringToDouble("abc"), 0);
        assertEquals(0, DataTransferUtil.stringToDouble(null), 0);
        assertEquals(1.24, DataTransferUtil.stringToDouble("1.236", 2), 0);
        // stringToInt truncates toward zero: 200.45 gives 200 and -1.7 gives -1.
        assertEquals(200, DataTransferUtil.stringToInt("200.45"));
        assertEquals(-1, DataTransferUtil.stringToInt("-1.7"));
        assertEquals(0, DataTransferUtil.stringToInt(null));

        Locale locale = Locale.getDefault();
        // With a German default locale, stringToDouble must still return 3.14 from "3.14159" at 2
        // places.
        Locale.setDefault(Locale.GERMANY);// a comma is the decimal separator
        try {
            assertEquals(3.14, DataTransferUtil.stringToDouble("3.14159", 2), 0);
        } finally {
            // Restoring in finally keeps the German locale from leaking into later tests if the
            // assert fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bitmapGoesToBytesAndBack() {
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // PNG compression is lossless and ignores the quality value, so the red pixel at (1,1) and
        // the 10x20 size come back exactly.
        bitmap.setPixel(1, 1, 0xFFFF0000);

        Bitmap back = DataTransferUtil.bytesToBitMap(DataTransferUtil.bitMapToBytes(bitmap, 100, Bitmap.CompressFormat.PNG));
        assertEquals(10, back.getWidth());
        assertEquals(20, back.getHeight());
        assertEquals(0xFFFF0000, back.getPixel(1, 1));
    }

    @Test
    public void stringsAreGroupedCountedMaskedAndInitialled() {
        assertEquals("1,234,567.0", StringUtil.addComma(1234567.0));
        assertEquals("-1,234.0", StringUtil.addComma(-1234.0));
        // Fraction digits are grouped in threes from the point too: 0.1234567 becomes
        // "0.123,456,7".
        assertEquals("0.123,456,7", StringUtil.addComma(0.1234567));
        // Matches do not overlap, so "aa" in "aaaa" counts 2, not 3; an empty pattern counts 0.
        assertEquals(2, StringUtil.seatchString("aaaa", "aa"));
        assertEquals(0, StringUtil.seatchString("aaaa", ""));
        // The first 4 and last 4 characters are kept and the 8 between are masked. Text no longer
        // than the kept part comes back unchanged, and null becomes "".
        assertEquals("6222********7890", StringUtil.screenString("6222021234567890", 4, 4));
        assertEquals("123", StringUtil.screenString("123", 3, 4));
        assertEquals("", StringUtil.screenString(null, 3, 4));
        assertEquals("ac", StringUtil.removeLabel("a<b>c</b>"));
        assertEquals("1234 5678", StringUtil.addSpace("12345678", 4));
        assertEquals("", StringUtil.addSpace(null, 4));
        assertTrue(StringUtil.isNumericzidai("-12.5"));
        // A leading minus is accepted, but a trailing point is not a number.
        assertFalse(StringUtil.isNumericzidai("12."));
        // A Han character gives its upper-case initial and Latin text is upper-cased. Digits,
        // symbols and empty text all give "#".
        assertEquals("Z", StringUtil.getInitialLetter("张三"));
        assertEquals("A", StringUtil.getInitialLetter("abc"));
        assertEquals("#", StringUtil.getInitialLetter("1x"));
        assertEquals("#", StringUtil.getInitialLetter("!x"));
        assertEquals("#", StringUtil.getInitialLetter(""));
    }

    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes milliseconds and the other fields, so the Date equals a parsed one. The
        // month argument is 1-based and converted here to Calendar's 0-based month.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    @Test
    public void datesAreParsedFormattedAndCompared() {
        // A leap year is divisible by 4, except centuries, which must be divisible by 400: 2000 is
        // one, 1900 is not.
        assertTrue(DateProcess.isRun(2024));
        assertTrue(DateProcess.isRun(2000));
        assertFalse(DateProcess.isRun(1900));
        Date date = DateProcess.stringToDate("2024-03-05 06:07:08");
        assertEquals(date(2024, 3, 5, 6, 7, 8), date);
        assertNull(DateProcess.stringToDate("not a date"));
        assertEquals("2024-03-05 06:07:08", DateProcess.dateToString(date));
        // A pattern with an illegal letter falls back to the default format instead of throwing.
        assertEquals("2024-03-05 06:07:08", DateProcess.dateToString(date, "bad pattern q"));
        assertEquals("05/03/2024", DateProcess.formDateTimeString("2024-03-05 06:07:08", "dd/MM/yyyy"));
        // Here the month is 0-based, so 0 prints "01" and 10 prints "11". The separator is "-"
        // unless one is given.
        assertEquals("2024-01-05", DateProcess.formDateIntToString(2024, 0, 5));
        assertEquals("2024.11.25", DateProcess.formDateIntToString(2024, 10, 25, "."));
    }

    @Test
    public void durationsAndTimesAreSpelledOut() {
        // The simple text gives only the largest whole unit: 13 days is one week and 5 seconds is
        // seconds. An end before the start gives zero seconds.
        assertEquals("1周", DateProcess.getDurringDateSimpleString(date(2024, 3, 1, 0, 0, 0), date(2024, 3, 14, 0, 0, 0)));
        assertEquals("5秒", DateProcess.getDurringDateSimpleString(date(2024, 3, 1, 0, 0, 0), date(2024, 3, 1, 0, 0, 5)));
        assertEquals("0秒", DateProcess.getDurringDateSimpleString(date(2024, 3, 2, 0, 0, 0), date(2024, 3, 1, 0, 0, 0)));
        // The detailed text counts years, months and days, so 2023-03-01 to 2024-03-04 gives 1, 0
        // and 3. A span under a month adds hh:mm:ss after the days.
        assertEquals("1年0个月3天", DateProcess.getDurringDateDetailsString(date(2023, 3, 1, 0, 0, 0), date(2024, 3, 4, 0, 0, 0)));
        assertEquals("2天03:04:05", DateProcess.getDurringDateDetailsString(date(2024, 3, 1, 0, 0, 0), date(2024, 3, 3, 3, 4, 5)));
        // A day borrowed from January 30 of a common year: one month and two days.
        assertEquals("1个月2天", DateProcess.getDurringDateDetailsString(date(2023, 1, 30, 0, 0, 0), date(2023, 3, 1, 0, 0, 0)));
        // 3725 s is 1 h 2 min 5 s. Hours are not wrapped at 24, so 90000 s gives 25 and 30 days of
        // milliseconds gives 720.
        assertEquals("01:02:05", DateProcess.formatSecToTimeStr(3725));
        assertEquals("25-00-00", DateProcess.formatSecToTimeStr(90000, "-"));
        // 61500 ms truncates to 61 s, which prints as 00:01:01.
        assertEquals("00:01:01", DateProcess.formatLongToTimeStr(61500L));
        assertEquals("720:00:00", DateProcess.formatLongToTimeStr(30L * 24 * 3600 * 1000));
        // Months here are 1-based, and February length depends on leap years. The String overload
        // returns false when a part is not numeric.
        assertTrue(DateProcess.dateIsCorrect(2024, 2, 29));
        assertFalse(DateProcess.dateIsCorrect(2023, 2, 29));
        assertFalse(DateProcess.dateIsCorrect(2023, 13, 1));
        assertFalse(DateProcess.dateIsCorrect(2023, 4, 31));
        assertTrue(DateProcess.dateIsCorrect("2023", "4", "30"));
        assertFalse(DateProcess.dateIsCorrect("2023", "x", "30"));
    }

    @Test
    public void bytesAreFoundAndSkipped() {
        byte[] data = {1, 2, 3, 2, 3};
        // The index of the first match is returned. A miss, a pattern longer than the data, and
        // null data all give -1.
        assertEquals(1, ByteUtil.byteIndexOf(data, new byte[]{2, 3}));
        assertEquals(-1, ByteUtil.byteIndexOf(data, new byte[]{3, 1}));
        assertEquals(-1, ByteUtil.byteIndexOf(new byte[]{1}, new byte[]{1, 2}));
        assertEquals(-1, ByteUtil.byteIndexOf(null, data));
        // The first n bytes are dropped: n equal to the length gives an empty array, and n beyond
        // it returns the data as it was.
        assertArrayEquals(new byte[]{2, 3}, ByteUtil.skipBytes(data, 3));
        assertArrayEquals(new byte[0], ByteUtil.skipBytes(data, 5));
        assertArrayEquals(data, ByteUtil.skipBytes(data, 6));
    }

    @Test
    public void xorEncodingRoundTripsWithItsKeyAndMainPrintsIt() {
        String encoded = XorEncrypt.encode("hello 世界", "key");
        // Two encodings of the same text differ, yet both decode with the key; the wrong key
        // yields different text.
        assertNotEquals(encoded, XorEncrypt.encode("hello 世界", "key"));// a fresh random each time
        assertEquals("hello 世界", XorEncrypt.decode(encoded, "key"));
        assertNotEquals("hello 世界", XorEncrypt.decode(encoded, "other"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main's output is captured by swapping System.out, and finally puts the original back
        // even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            XorEncrypt.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints three lines: the value, its encoding and the decoded value; the first and
        // last must match.
        String[] lines = printed.toString().split("\n");
        assertEquals("value:01", lines[0]);
        assertTrue(lines[1].startsWith("encode:"));
        assertEquals("decode:01", lines[2]);
    }
}
