// Replacement for the maker's unpublished siddur library: the day's zmanim for the selected
// location, computed by KosherJava's zmanim library with the formulas in the library's prefs.
package com.rustybrick.siddurlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.rustybrick.app.ContentFragment;
import com.rustybrick.db.LocationTable;
import com.rustybrick.location.LocationInfo;
import com.rustybrick.siddurlib.db.Tables;
import com.rustybrick.siddurlib.prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ZmanimFragment extends ContentFragment {
    /** Tzais by the index of the tzais_formula pref: degrees below the horizon, else minutes after sea-level sunset. */
    private static final double[] TZAIS_DEGREES = {8.5, 0, 0, 0, 0, 0, 9.5, 6, 0};
    private static final int[] TZAIS_MINUTES = {0, 36, 42, 45, 50, 60, 0, 0, 72};

    private LocationInfo location;

    public static ZmanimFragment newInstance(boolean showDatePicker) {
        ZmanimFragment fragment = new ZmanimFragment();
        Bundle args = new Bundle();
        args.putBoolean("showDatePicker", showDatePicker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return "FragmentZmanim";
    }

    @Override
    public String getTitle(Context context) {
        return location == null ? null : location.name;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, zmanim()));
        return list;
    }

    List<String> zmanim() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        location = new LocationTable(Tables.rb_location.tableName())
                .load(getActivity(), prefs.getLong(PrefKeys.key("selected_location"), 1));
        List<String> rows = new ArrayList<>();
        if (location == null)
            return rows;
        TimeZone zone = TimeZone.getTimeZone(location.timeZone);
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar(
                new GeoLocation(location.name, location.latitude, location.longitude, location.elevation, zone));
        czc.setCandleLightingOffset(Double.parseDouble(prefs.getString(PrefKeys.key("candlelighting_offset"), "18")));
        int tzais = Integer.parseInt(prefs.getString(PrefKeys.key("tzais_formula"), "0"));
        Date tzaisTime = TZAIS_DEGREES[tzais] > 0
                ? czc.getSunsetOffsetByDegrees(AstronomicalCalendar.GEOMETRIC_ZENITH + TZAIS_DEGREES[tzais])
                : AstronomicalCalendar.getTimeOffset(czc.getSeaLevelSunset(), TZAIS_MINUTES[tzais] * 60000L);
        boolean alos72 = "2".equals(prefs.getString(PrefKeys.key("zmanim_formula"), "1"));

        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        format.setTimeZone(zone);
        rows.add("Alos: " + format.format(alos72 ? czc.getAlos72() : czc.getAlosHashachar()));
        rows.add("Sunrise: " + format.format(czc.getSunrise()));
        rows.add("Sunset: " + format.format(czc.getSunset()));
        rows.add("Candle lighting: " + format.format(czc.getCandleLighting()));
        rows.add("Tzais: " + format.format(tzaisTime));
        return rows;
    }
}
