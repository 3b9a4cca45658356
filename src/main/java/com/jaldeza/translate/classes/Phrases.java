package com.jaldeza.translate.classes;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phrasebook: raw/phrases lists the bundles, and each bundle's phrases are in the raw resource
 * named by its "file".
 */
public class Phrases {
    private MainActivity mMainActivity;
    private Utilities mUtilities = new Utilities();

    public Phrases(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public ArrayList<JSONObject> getBundlesDetailsList() {
        ArrayList<JSONObject> bundles = new ArrayList<JSONObject>();
        try {
            JSONArray list = mUtilities.getJsonFrom(mMainActivity.getResources().openRawResource(R.raw.phrases)).getJSONArray("phrases");
            for (int i = 0; i < list.length(); i++) {
                bundles.add(list.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundles;
    }

    /**
     * The bundle's details with its phrases under "phrases"; an empty object when no bundle has
     * that file.
     */
    public JSONObject getBundleBySourceFile(String file) {
        for (JSONObject bundle : getBundlesDetailsList()) {
            if (bundle.optString("file").equals(file)) {
                int id = mMainActivity.getResources().getIdentifier(file, "raw", mMainActivity.getPackageName());
                try {
                    bundle.put("phrases", mUtilities.getJsonFrom(mMainActivity.getResources().openRawResource(id)).getJSONArray("phrases"));
                } catch (Exception e) {
                    mMainActivity.log("phrases", "no phrases in " + file + ": " + e, "e");
                }
                return bundle;
            }
        }
        return new JSONObject();
    }

    /**
     * Empty when the bundle has no phrases.
     */
    public JSONArray getPhrasesFromBundle(JSONObject bundle) {
        JSONArray phrases = bundle.optJSONArray("phrases");
        return phrases != null ? phrases : new JSONArray();
    }

    /**
     * An empty object when the bundle has no phrase at that position.
     */
    public JSONObject getPhrase(String file, int position) {
        JSONObject phrase = getPhrasesFromBundle(getBundleBySourceFile(file)).optJSONObject(position);
        return phrase != null ? phrase : new JSONObject();
    }
}
