/*
 * Prints date and time fields into a StringBuffer from either a java.util.Calendar or a
 * BigValueHolder, with the source picked per instance by kind. Each appendX method switches on
 * kind and reads either the Calendar field directly or the matching component of the holder's
 * getBigValue(), where an absent component prints as zeros. Years are zero-padded to four digits,
 * and years at or below zero print with a minus sign. Seconds may carry a fraction, and
 * toCalendar2 turns either input into a Calendar.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Calendar;

public final class DateTimeFieldFormatter extends CalendarFieldPrinter {

    /**
     * Shared instance for Calendar input.
     */
    public static final DateTimeFieldFormatter CALENDAR;

    /**
     * Shared instance for BigValueHolder input.
     */
    public static final DateTimeFieldFormatter BIG_VALUE;

    // 0 formats Calendar values, any other value formats big-value holders
    public final byte kind;

    static {
        CALENDAR = new DateTimeFieldFormatter((byte) 0);
        BIG_VALUE = new DateTimeFieldFormatter((byte) 1);
    }

    public DateTimeFieldFormatter(byte kind) {
        super();
        this.kind = kind;
    }

    /**
     * Appends value plus offset through appendNumber, or "00" when the component is absent; month
     * and day pass offset 1, and hour and minute pass 0.
     */
    public static void appendOptionalField(Integer value, int offset, StringBuffer printBuffer) {
        if (value == null) {
            printBuffer.append("00");
        } else {
            CalendarFieldPrinter.appendNumber(printBuffer, (value + offset));
        }
    }

    @Override
    public final void appendYear(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                int year = cal.get(Calendar.YEAR);
                int n = year;
                // A year at or below zero is printed as 1 - year behind a minus sign, so 0 prints
                // -0001 and -3 prints -0004.
                if (n <= 0) {
                    n = 1 - n;
                }
                String s = Integer.toString(n);
                // Left-pads with zeros to at least four digits, so 987 becomes 0987; longer years
                // are appended as they are.
                while (s.length() < 4) {
                    s = "0" + s;
                }
                if (year <= 0) {
                    s = "-" + s;
                }
                printBuffer.append(s);
                break;
            }
            default: {
                BigInteger year = ((BigValueHolder) value).getBigValue().getYear();
                // An absent year prints as 0000.
                if (year == null) {
                    printBuffer.append("0000");
                } else {
                    int sign = year.signum();
                    // Uses the same mapping as the Calendar branch: a zero or negative year gets a
                    // minus sign and magnitude -year + 1, so 0 prints -0001.
                    if (sign <= 0) {
                        printBuffer.append('-');
                        year = year.negate().add(BigInteger.ONE);
                    }
                    String s = year.toString();
                    while (s.length() < 4) {
                        s = "0" + s;
                    }
                    printBuffer.append(s);
                }
                break;
            }
        }
    }

    @Override
    public final void appendMonth(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                // Calendar months are zero-based, so January (0) prints as 1.
                int month = cal.get(Calendar.MONTH) + 1;
                CalendarFieldPrinter.appendNumber(printBuffer, month);
                break;
            }
            default: {
                final Integer month = ((BigValueHolder) value).getBigValue().getMonth();
                // Adds 1 as the Calendar branch does, so a holder month of 0 prints 1.
                DateTimeFieldFormatter.appendOptionalField(month, 1, printBuffer);
                break;
            }
        }
    }

    @Override
    public final void appendDay(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                CalendarFieldPrinter.appendNumber(printBuffer, cal.get(Calendar.DAY_OF_MONTH));
                break;
            }
            default: {
                final Integer day = ((BigValueHolder) value).getBigValue().getDay();
                DateTimeFieldFormatter.appendOptionalField(day, 1, printBuffer);
                break;
            }
        }
    }

    @Override
    public final void appendHour(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                // HOUR_OF_DAY gives the 24-hour value, from 0 to 23.
                CalendarFieldPrinter.appendNumber(printBuffer, cal.get(Calendar.HOUR_OF_DAY));
                break;
            }
            default: {
                final Integer hour = ((BigValueHolder) value).getBigValue().getHour();
                DateTimeFieldFormatter.appendOptionalField(hour, 0, printBuffer);
                break;
            }
        }
    }

    @Override
    public final void appendMinute(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                CalendarFieldPrinter.appendNumber(printBuffer, cal.get(Calendar.MINUTE));
                break;
            }
            default: {
                final Integer minute = ((BigValueHolder) value).getBigValue().getMinute();
                DateTimeFieldFormatter.appendOptionalField(minute, 0, printBuffer);
                break;
            }
        }
    }

    @Override
    public final void appendSecond(Object value, StringBuffer printBuffer) {
        switch (this.kind) {
            case 0: {
                Calendar cal = (Calendar) value;
                CalendarFieldPrinter.appendNumber(printBuffer, cal.get(Calendar.SECOND));

                // Milliseconds are appended only when set and non-zero, padded to three digits, so
                // 5 ms gives .005 and 120 ms gives .120.
                if (cal.isSet(Calendar.MILLISECOND)) {
                    int n = cal.get(Calendar.MILLISECOND);
                    if (n != 0) {
                        String s = Integer.toString(n);
                        while (s.length() < 3) {
                            s = "0" + s;
                        }
                        printBuffer.append('.');
                        printBuffer.append(s);
                    }
                }
                break;
            }
            default: {
                java.math.BigDecimal second = ((BigValueHolder) value).getBigValue().getSecond();
                if (second == null) {
                    printBuffer.append("00");
                } else {
                    // strip trailing zeros of the fraction
                    while (second.scale() > 0 && second.toString().endsWith("0")) {
                        // Each pass drops one decimal place, as in 5.500 to 5.50 to 5.5; setScale
                        // needs no rounding mode because only a zero digit is removed.
                        second = second.setScale(second.scale() - 1);
                    }
                    String s = second.toString();

                    // Values below 10 get a leading zero so the seconds keep two integer digits;
                    // for example, 5.5 prints 05.5.
                    if (second.compareTo(new java.math.BigDecimal("10")) < 0) {
                        s = TextConcatUtils.concat("0", s);
                    }
                    printBuffer.append(s);
                }
                break;
            }
        }
    }

    /**
     * Kind 0 returns the Calendar itself, and any other kind asks the CalendarSource to build one.
     */
    @Override
    public final Calendar toCalendar2(Object value) {
        switch (this.kind) {
            case 0: {
                return (Calendar) value;
            }
            default: {
                return ((CalendarSource) value).toCalendar();
            }
        }
    }
}
