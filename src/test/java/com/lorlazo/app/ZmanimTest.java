/*
 * Tests of the zmanim screen and the date header. The times the app shows are compared with times
 * computed by KosherJava for one fixed location, both under the server's default formulas and
 * after the served congregation data changes them. The date header is checked against KosherJava's
 * Hebrew date and parsha. The last test calls the Parsha helper directly, without starting the
 * app.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.lorlazo.app1252.R;
import com.rustybrick.jewishutil.HebrewDate;
import com.rustybrick.jewishutil.Parsha;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class ZmanimTest extends AppTestCase {
    private List<String> zmanimRows() {
        // Each call opens the zmanim screen again, so the rows reflect the congregation data
        // loaded at that moment.
        activity.handleLink("zmanim");
        waitFor(() -> true);
        // The fragment's whole view is the ListView, and each of its items is one already
        // formatted row string.
        ListView list = (ListView) activity.getCurrentFragment().getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * The coordinates, elevation and time zone must match the congregation that the stub server
     * sends, or the rows would differ. The calendar uses today's date.
     */
    private static List<String> expected(boolean alos72, double candleLighting, boolean tzais72) {
        TimeZone zone = TimeZone.getTimeZone("America/Chicago");
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("", 39.7817, -89.6501, 180, zone));
        // The candle-lighting offset is in minutes before sunset, so 18 gives sunset minus 18
        // minutes.
        czc.setCandleLightingOffset(candleLighting);
        SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
        f.setTimeZone(zone);
        // getAlos72 is 72 minutes before sunrise, while getAlosHashachar is based on the sun's
        // depression angle. getTzais72 and getTzais differ for tzais in the same way.
        Date alos = alos72 ? czc.getAlos72() : czc.getAlosHashachar();
        Date tzais = tzais72 ? czc.getTzais72() : czc.getTzais();
        return List.of("Alos: " + f.format(alos), "Sunrise: " + f.format(czc.getSunrise()), "Sunset: " + f.format(czc.getSunset()),
                "Candle lighting: " + f.format(czc.getCandleLighting()), "Tzais: " + f.format(tzais));
    }

    @Test
    public void zmanimFollowTheServersLocationAndFormulas() throws Exception {
        startApp();
        // The server's default data must produce 72-minute alos and tzais with an 18-minute candle
        // lighting.
        assertEquals(expected(true, 18, true), zmanimRows());
        assertEquals("Example Synagogue", activity.getTitle().toString());

        useData(data -> {
            try {
                // The served data names the formulas as KosherJava method names, and it gives the
                // offset as the string "40", not as a number.
                data.getJSONObject("congregation").put("tzaisFormula", "getTzais").put("alosFormula", "getAlosHashachar")
                        .put("candleLightingOffset", "40");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        activity.loadCongregationData(null);
        // The reload is done once the parsed data holds the new offset, so the rows are read only
        // after that.
        waitFor(() -> "40".equals(activity.congregationData.congregation.candleLightingOffset));
        assertEquals(expected(false, 40, false), zmanimRows());
    }

    @Test
    public void dateHeaderShowsTheHebrewDateAndTheComingParsha() {
        startApp();
        JewishCalendar today = new JewishCalendar();
        HebrewDateFormatter hebrew = new HebrewDateFormatter();
        hebrew.setHebrewFormat(true);
        // On a Shabbat that has a reading, the header shows that day's parsha; on every other day
        // it shows the coming one.
        JewishCalendar.Parsha parsha = today.getDayOfWeek() == Calendar.SATURDAY && today.getParshah() != JewishCalendar.Parsha.NONE
                ? today.getParshah() : today.getUpcomingParshah();
        assertEquals(hebrew.format(today), ((TextView) activity.findViewById(R.id.tvHebrewDateHeb)).getText().toString());
        assertEquals(new HebrewDateFormatter().getTransliteratedParshiosList().get(parsha),
                ((TextView) activity.findViewById(R.id.tvParsha)).getText().toString());
        // The Hebrew parsha may contain only the letters alef to tav and spaces, so vowel points
        // and punctuation would fail this check.
        assertTrue(((TextView) activity.findViewById(R.id.tvParshaHeb)).getText().toString().matches("[\u05d0-\u05ea ]+"));
    }

    @Test
    public void israelAndTheDiasporaReadDifferentParshiyotAfterShavuot2027() {
        HebrewDate date = new HebrewDate();
        // Calendar months start at zero; JUNE gives 14 June 2027.
        date.calendar.set(2027, Calendar.JUNE, 14);
        Parsha diaspora = new Parsha();
        diaspora.setDate(date);
        // The same date object is marked as in Israel only after the diaspora Parsha has been
        // given it.
        date.setInIsrael(true);
        Parsha israel = new Parsha();
        israel.setDate(date);
        // Outside Israel the reading is Nasso, while in Israel it is already Beha'aloscha.
        assertEquals("Nasso", diaspora.getName());
        assertNotEquals(diaspora.getHebrewName(), israel.getHebrewName());
        assertEquals("Beha'aloscha", israel.getName());
    }
}
