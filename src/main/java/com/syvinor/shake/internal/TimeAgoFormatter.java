package com.syvinor.shake.internal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeAgoFormatter implements TimeCalculator {

  /**
   * Parses six fraction digits plus a zone offset. Any parse failure or null input returns null
   * rather than throwing.
   */
  private Date parseDate(String str) {
    DateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ",
        Locale.US);
    dateFormat.setTimeZone(TimeZone.getDefault());
    if (str != null) {
      try {
        Date parsed = dateFormat.parse(str.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        Long time = parsed != null ? parsed.getTime() : null;
        if (time != null) {
          return new Date(time);
        }
      } catch (ParseException passed) {
      }
    }

    return null;
  }

  @Override
  public TimeFrame format(String str) {
    Date then = parseDate(str);
    if (then == null) {
      // Unparseable input gives an empty frame instead of an error.
      return new TimeFrame(0, "");
    }

    Date now = new Date();
    // Whole seconds elapsed. A future timestamp gives a negative value, which falls through every
    // unit to "Now".
    double seconds = Math.floor(((double) (now.getTime() - then.getTime())) / 1000);

    // Units are approximate: a year is 365 days and a month is 30, so 45 days reads as 1 "mo" and
    // 400 days as 1 "y".
    int years = (int) Math.floor(seconds / (60 * 60 * 24 * 365));
    if (years >= 1) {
      return new TimeFrame(years, "y");
    }

    int months = (int) Math.floor(seconds / (60 * 60 * 24 * 30));
    if (months >= 1) {
      return new TimeFrame(months, "mo");
    }

    int days = (int) Math.floor(seconds / (60 * 60 * 24));
    if (days >= 1) {
      return new TimeFrame(days, "d");
    }

    int hours = (int) Math.floor(seconds / (60 * 60));
    if (hours >= 1) {
      return new TimeFrame(hours, "h");
    }

    int minutes = (int) Math.floor(seconds / 60);
    if (minutes >= 1) {
      return new TimeFrame(minutes, "m");
    }

    // Under a minute, minutes is 0 here.
    return new TimeFrame(minutes, "Now");
  }
}
