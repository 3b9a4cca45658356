package com.jaldeza.translate.classes;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The translation history: the chat rows as JSON, saved with DataStore so they survive a restart.
 * A row's id is its index in the list.
 */
public class Translations {
    private static final String KEY = "translations";

    private DataStore mDataStore;
    private ArrayList<JSONObject> mTranslations;

    public Translations(Context context) {
        mDataStore = new DataStore(context);
        mTranslations = mDataStore.getArrayListJson(KEY);
    }

    /**
     * The same live list on every call.
     */
    public ArrayList<JSONObject> getAll() {
        return mTranslations;
    }

    public void add(JSONObject json) {
        mTranslations.add(json);
        save();
    }

    public void set(int index, JSONObject json) {
        mTranslations.set(index, json);
        save();
    }

    /**
     * Removes the row, then renumbers the ids of the rows after it so ids stay equal to indexes.
     */
    public void delete(int index) {
        mTranslations.remove(index);
        for (int i = index; i < mTranslations.size(); i++) {
            try {
                mTranslations.get(i).put("id", i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        save();
    }

    public void clear() {
        mTranslations.clear();
        save();
    }

    private void save() {
        mDataStore.saveArrayListJson(KEY, mTranslations);
    }
}
