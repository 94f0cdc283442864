/*
 * Stand-in for com.sahooz.library.countryregionpicker.CountryOrRegion (country-region-picker, which
 * no registry here serves). The list comes from the app asset country_region_codes.json; flag is
 * the app's drawable flag_<locale> when it has one, else its plain flag_placeholder.
 */
package com.sahooz.library.countryregionpicker;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryOrRegion {

    private static final String ASSET = "country_region_codes.json";
    private static final List<CountryOrRegion> all = new ArrayList<>();

    /** Dial code, e.g. 86. */
    public int code;
    /** Display name. */
    public String name;
    /** Chinese name. */
    public String translate;
    /** ISO region code, e.g. "CN". */
    public String locale;
    /** Drawable id of the flag. */
    public int flag;

    /** Reads the list from the asset, replacing any list loaded before. */
    public static void load(Context context) throws IOException, JSONException {
        String text;
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            text = bytes.toString("UTF-8");
        }
        JSONArray array = new JSONArray(text);
        List<CountryOrRegion> loaded = new ArrayList<>();
        int placeholder = context.getResources().getIdentifier("flag_placeholder", "drawable", context.getPackageName());
        for (int i = 0; i < array.length(); i++) {
            CountryOrRegion item = from(array.getJSONObject(i));
            item.flag = context.getResources().getIdentifier(
                    "flag_" + item.locale.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
            if (item.flag == 0) {
                item.flag = placeholder;
            }
            loaded.add(item);
        }
        all.clear();
        all.addAll(loaded);
    }

    /** The loaded list itself (changes to its items show in the picker); empty before load. */
    public static List<CountryOrRegion> getAll() {
        return all;
    }

    /** Forgets the loaded list. */
    public static void destroy() {
        all.clear();
    }

    /** Parses what toJson wrote; null when the text is not such an object. */
    public static CountryOrRegion fromJson(String json) {
        try {
            return from(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("translate", translate);
            object.put("code", code);
            object.put("flag", flag);
            object.put("locale", locale);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    private static CountryOrRegion from(JSONObject object) {
        CountryOrRegion item = new CountryOrRegion();
        item.code = object.optInt("code");
        item.name = object.optString("name");
        item.translate = object.optString("translate", item.name);
        item.locale = object.optString("locale");
        item.flag = object.optInt("flag");
        return item;
    }
}
