/*
 * Keeps the favourite URLs as one JSON array string under a single key in a private preferences
 * file. Every call reads and decodes the whole array again, so nothing is cached that could go
 * stale. addFavorite and removeFavorite write the array back only when they changed it, so adding
 * a URL twice stores it once, and removing an absent URL writes nothing.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The saved favourite wallpaper URLs, in the order they were added, kept in the app's
 * SharedPreferences.
 */
public class FavoriteStore {
    private static final String KEY = "favorites";
    private final SharedPreferences prefs;

    public FavoriteStore(Context context) {
        prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public ArrayList<String> getFavourites() {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list; a stored value that is not a
            // JSON array is logged and also gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isFavorite(String url) {
        return getFavourites().contains(url);
    }

    public void addFavorite(String url) {
        ArrayList<String> list = getFavourites();
        if (!list.contains(url)) {
            list.add(url);
            save(list);
        }
    }

    public void removeFavorite(String url) {
        ArrayList<String> list = getFavourites();
        if (list.remove(url)) {
            save(list);
        }
    }

    private void save(ArrayList<String> list) {
        prefs.edit().putString(KEY, new JSONArray(list).toString()).apply();
    }
}
