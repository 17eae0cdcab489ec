// Replacement for the maker's unpublished library: the parsha read on the Shabbat on or after a
// date, in Israel or the diaspora, computed by KosherJava's zmanim library.
package com.rustybrick.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;

public class Parsha {
    private JewishCalendar shabbat;

    public void setDate(HebrewDate date) {
        shabbat = date.toJewishCalendar();
        while (shabbat.getDayOfWeek() != Calendar.SATURDAY || shabbat.getParshah() == JewishCalendar.Parsha.NONE)
            shabbat.forward(Calendar.DATE, 1);
    }

    public String getName() {
        return new HebrewDateFormatter().formatParsha(shabbat);
    }

    public String getHebrewName() {
        HebrewDateFormatter f = new HebrewDateFormatter();
        f.setHebrewFormat(true);
        return f.formatParsha(shabbat);
    }
}
