package com.jaldeza.translate.classes;

import com.jaldeza.translate.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The language pairs that the translation service serves, and the chosen source and target. The
 * last reply and the choice are kept with DataStore, so they are there at the next start before a
 * new reply. Until a choice is made, the pair is the first one served.
 */
public class Languages {
    private static final String KEY_REPLY = "languages";
    private static final String KEY_SOURCE = "source_language";
    private static final String KEY_TARGET = "target_language";
    /**
     * The service's three-letter codes and the two-letter codes that Locale takes.
     */
    private static final String[][] TTS_CODES = {{"eng", "en"}, {"fra", "fr"}, {"ger", "de"}, {"spa", "es"}};
    private static final int FROM_CODE = 0;
    private static final int FROM_NAME = 1;
    private static final int TO_CODE = 2;
    private static final int TO_NAME = 3;

    private DataStore mDataStore;
    /**
     * Each pair as {from code, from name, to code, to name}, in the order served.
     */
    private ArrayList<String[]> mPairs = new ArrayList<String[]>();

    public Languages(MainActivity mainActivity) {
        mDataStore = new DataStore(mainActivity);
        if (mDataStore.contains(KEY_REPLY)) {
            try {
                read(new JSONObject(mDataStore.getString(KEY_REPLY)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the "json" of a MESSAGE_LANGUAGES reply and keeps it for the next start.
     */
    public void setLanguagePairs(JSONObject reply) {
        mDataStore.saveString(KEY_REPLY, reply.toString());
        read(reply);
    }

    private void read(JSONObject reply) {
        mPairs.clear();
        JSONArray pairs = reply.optJSONArray("languagePairs");
        for (int i = 0; pairs != null && i < pairs.length(); i++) {
            Api.LanguagePair pair = MainActivity.sApi.new LanguagePair(pairs.optJSONObject(i));
            JSONObject from = pair.getLanguageFrom();
            JSONObject to = pair.getLanguageTo();
            mPairs.add(new String[] {pair.getAttributeCode(from), pair.getAttributeName(from),
                    pair.getAttributeCode(to), pair.getAttributeName(to)});
        }
    }

    private String getChosen(String key, int firstPairField) {
        if (mDataStore.contains(key)) {
            return mDataStore.getString(key);
        }
        return mPairs.isEmpty() ? "" : mPairs.get(0)[firstPairField];
    }

    public String getSourceLanguage() {
        return getChosen(KEY_SOURCE, FROM_CODE);
    }

    public String getTargetLanguage() {
        return getChosen(KEY_TARGET, TO_CODE);
    }

    public void setSourceLanguage(String code) {
        mDataStore.saveString(KEY_SOURCE, code);
    }

    public void setTargetLanguage(String code) {
        mDataStore.saveString(KEY_TARGET, code);
    }

    public String getSourceLanguageName() {
        return getNameForCode(getSourceLanguage());
    }

    public String getTargetLanguageName() {
        return getNameForCode(getTargetLanguage());
    }

    /**
     * An unknown code is its own name.
     */
    private String getNameForCode(String code) {
        String name = find(code, FROM_CODE, FROM_NAME);
        return name != null ? name : code;
    }

    /**
     * The field at index wanted of the language whose field at index known is the value, looked up
     * on both sides of each pair (the to fields stand two after the from fields); null when none.
     */
    private String find(String value, int known, int wanted) {
        for (String[] pair : mPairs) {
            for (int side = 0; side <= TO_CODE; side += TO_CODE) {
                if (pair[known + side].equals(value)) {
                    return pair[wanted + side];
                }
            }
        }
        return null;
    }

    /**
     * Every source language's name, once each, in the order served.
     */
    public ArrayList<String> getSourceLanguageNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (String[] pair : mPairs) {
            if (!names.contains(pair[FROM_NAME])) {
                names.add(pair[FROM_NAME]);
            }
        }
        return names;
    }

    /**
     * The names, or the codes when codes is true, of the targets paired with the source code.
     */
    public ArrayList<String> getAvailableTargetLanguagesFor(String sourceCode, boolean codes) {
        ArrayList<String> targets = new ArrayList<String>();
        for (String[] pair : mPairs) {
            String target = codes ? pair[TO_CODE] : pair[TO_NAME];
            if (pair[FROM_CODE].equals(sourceCode) && !targets.contains(target)) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * "" when no served language has that name.
     */
    public String getCodeForLanguageName(String name) {
        String code = find(name, FROM_NAME, FROM_CODE);
        return code != null ? code : "";
    }

    /**
     * For example "eng" and "ENG" give "en". A code with no entry is given back in lower case.
     */
    public String getTtsCode(String code) {
        String lower = code.toLowerCase();
        for (String[] ttsCode : TTS_CODES) {
            if (ttsCode[0].equals(lower)) {
                return ttsCode[1];
            }
        }
        return lower;
    }
}
