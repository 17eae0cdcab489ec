// Replacement for the maker's unpublished library: a Hebrew date (today by default), computed by
// KosherJava's zmanim library.
package com.rustybrick.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;

public class HebrewDate {
    public final Calendar calendar = Calendar.getInstance();
    private boolean inIsrael;

    public void setInIsrael(boolean inIsrael) {
        this.inIsrael = inIsrael;
    }

    JewishCalendar toJewishCalendar() {
        JewishCalendar jc = new JewishCalendar(calendar);
        jc.setInIsrael(inIsrael);
        return jc;
    }

    public String getHebrewDateEnglish() {
        return new HebrewDateFormatter().format(toJewishCalendar());
    }

    public String getHebrewDateHebrew() {
        HebrewDateFormatter f = new HebrewDateFormatter();
        f.setHebrewFormat(true);
        return f.format(toJewishCalendar());
    }
}
