/*
 * Value type for one calendar day with an optional scheme text and colour, compared by date only.
 * Its identity is its yyyyMMdd string, which equals and hashCode use and which CalendarView's
 * scheme map expects as keys.
 */
package com.ixvitra.library.calendar;

/**
 * One day of the month calendar (month 1-based), with the scheme mark it carries.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    public Calendar() {
    }

    /**
     * Package-private, so CalendarView builds dates with it while outside code uses the
     * no-argument constructor and the setters.
     */
    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean equals(Object o) {
        // Scheme and scheme colour do not count, so two days with different marks are still equal.
        return o instanceof Calendar && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** The day as yyyyMMdd, zero-padded, e.g. 20240305. */
    @Override
    public String toString() {
        // The first operand after year is always a String ("" or "0"), so the ints are joined as
        // text rather than added; for example, month 11 and day 5 give 20241105.
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
