/*
 * Persists small values in a private SharedPreferences file named "DataStore" and wraps its typed
 * reads and writes. Every save opens an editor and uses commit, so it writes synchronously and
 * returns whether the write succeeded. Lists of JSON objects are stored as one string, in the
 * format that saveArrayListJson writes and getArrayListJson reads back.
 */
package com.jaldeza.translate.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {

    private SharedPreferences sp;

    public DataStore(Context c) {
        sp = c.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
    }

    public boolean saveString(String key, String s) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, s);
        return spe.commit();
    }

    /**
     * Missing keys read as 0, just as getBoolean gives false and getString gives "". Without
     * contains, an absent key cannot be told from a stored default.
     */
    public int getInt(String key) { return sp.getInt(key, 0); }

    public boolean saveInt(String key, int i) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(key, i);
        return spe.commit();
    }

    public boolean getBoolean(String key) { return sp.getBoolean(key, false); }

    public boolean saveBoolean(String key, Boolean b) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(key, b);
        return spe.commit();
    }

    public boolean contains(String key) { return sp.contains(key); }

    public String getString(String key) { return getString(key, false); }

    public String getString(String key, Boolean init) {

        // With init true, a missing key is first stored as "", so contains reports it from then
        // on. The read returns "" either way.
        if(init && !sp.contains(key))
            sp.edit().putString(key, "").commit();

        return sp.getString(key, "");
    }

    public boolean saveArrayListJson(String key, ArrayList<JSONObject> al) {
        JSONObject json = new JSONObject();
        int m = 0;

        // Se guarda como objeto con claves "0", "1", ... en orden
        for(JSONObject o : al) {
            try {
                json.put("" + m, o);
                // The index advances only after a successful put, so keys stay contiguous. For two
                // objects the string is {"0":{...},"1":{...}}, and an empty list saves "" instead
                // of {}.
                m++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return saveString(key, json.length() > 0 ? json.toString() : "");

    }

    public ArrayList<JSONObject> getArrayListJson(String key) {
        ArrayList<JSONObject> al = new ArrayList<JSONObject>();
        String s = getString(key);

        if(s.length() > 0) {
            try {
                JSONObject json = new JSONObject(s);

                // Keys are read from "0" up to the object's length minus one, matching
                // saveArrayListJson. A missing index or an unparsable string throws, and any
                // objects read before that are still returned.
                for(int i = 0; i < json.length(); i++) {
                    al.add(json.getJSONObject("" + i));
                }
            } catch (JSONException e) {
                Log.e("could not generate json from: ", s);
                e.printStackTrace();
            }
        }

        return al;
    }

}
