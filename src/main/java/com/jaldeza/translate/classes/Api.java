/*
 * Talks to a remote translation service over HTTP on background threads and reports back through
 * an Android Handler. translate and getLanguages each start a new thread running TranslateTask or
 * HttpGetTask. Both tasks build the URL from the shared base plus an endpoint name, send the key
 * in an Authorization header, and post a Message whose what is a MESSAGE_* code and whose obj is a
 * JSONObject. Results never come back as return values, so callers must read them in their
 * Handler. LanguagePair and getLanguagesForExpertise pick fields out of the service's JSON
 * replies.
 */
package com.jaldeza.translate.classes;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldeza.translate.MainActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * Indexes into endpoints; init adds the names in this same order, so
     * getUrl(ENDPOINT_LANGUAGES) resolves to "languages".
     */
    public static final int ENDPOINT_TRANSLATE = 0;
    public static final int ENDPOINT_LANGUAGES = 1;
    /**
     * Message.what codes posted to the caller's Handler; MESSAGE_CANCEL marks a failed request of
     * either kind.
     */
    public static final int MESSAGE_TRANSLATION = 0;
    public static final int MESSAGE_LANGUAGES = 1;
    public static final int MESSAGE_CANCEL = 2;
    /**
     * Positions in the key list built by getLanguagesForExpertise, so Q1 is 0 and Q5 is 4.
     */
    public static final int LANGUAGE_EXPERTIZE_Q1 = 0;
    public static final int LANGUAGE_EXPERTIZE_Q2 = 1;
    public static final int LANGUAGE_EXPERTIZE_Q3 = 2;
    public static final int LANGUAGE_EXPERTIZE_Q4 = 3;
    public static final int LANGUAGE_EXPERTIZE_Q5 = 4;
    private MainActivity mMainActivity;
    private ArrayList<String> endpoints;
    /**
     * Each task reads this when it runs, not when it is queued, so setKey must come before
     * translate or getLanguages for the header to carry it.
     */
    private String key;
    /**
     * A pooling connection manager, since each request runs on its own thread and several can be
     * in flight at once.
     */
    private HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
    /**
     * The system property translation.api.url replaces this base. Endpoint names are appended
     * directly, so the base needs a trailing slash.
     */
    private String url = System.getProperty("translation.api.url", "https://translation-api.example/");

    public Api(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        init();
    }

    public void setKey(String apiKey) {
        key = apiKey;
    }

    private void init() {
        endpoints = new ArrayList();
        try {
            // Adding at ascending indexes keeps each name at the index its ENDPOINT_* constant
            // gives.
            endpoints.add(0, "translate");
            endpoints.add(1, "languages");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. The outcome arrives on the Handler's thread as MESSAGE_TRANSLATION or
     * MESSAGE_CANCEL, and both carry id so the caller can tell which request it was.
     */
    public void translate(Handler mHandler, String text, String from, String to, int id) {
        new Thread(new TranslateTask(mHandler, text, from, to, id)).start();
    }

    /**
     * The empty string returned is not the result. The language list arrives later as a
     * MESSAGE_LANGUAGES message, or as MESSAGE_CANCEL on failure.
     */
    public String getLanguages(Handler mHandler) {
        new Thread(new HttpGetTask(mHandler)).start();
        return "";
    }

    /**
     * Example: with the default base and ENDPOINT_TRANSLATE (0), this gives the base followed by
     * translate.
     */
    private String getUrl(int endpoint) {
        return this.url + endpoints.get(endpoint);
    }

    class TranslateTask implements Runnable {
        private Handler handler;
        private String text;
        private String from;
        private String to;
        private int id;

        public TranslateTask(Handler mHandler, String mText, String mFrom, String mTo, int mId) {
            handler = mHandler;
            text = mText;
            Log.d("text in TranslateTask", mText);
            from = mFrom;
            to = mTo;
            id = mId;
        }

        public void run() {
            try {
                mMainActivity.log("runnnable", "post");
                JSONObject jsonObject = new JSONObject();
                // The text is URL-encoded as UTF-8 inside the JSON body, while the result message
                // echoes the unencoded text.
                jsonObject.put("text", URLEncoder.encode(text, "utf-8"));
                jsonObject.put("from", from);
                jsonObject.put("to", to);
                mMainActivity.log("jsonObject", jsonObject.toString());
                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                HttpPost httppost = new HttpPost(getUrl(ENDPOINT_TRANSLATE));
                httppost.addHeader("Authorization", "LC apiKey=" + key);
                httppost.addHeader("Content-type", "application/json");
                httppost.setEntity(se);
                // Blocks this worker thread until the service answers or the client gives up.
                HttpResponse httpResponse = client.execute(httppost);
                Utilities utilities = new Utilities();
                String responseString = utilities.getContentFromHttpResponse(httpResponse);
                mMainActivity.log("translate", responseString);
                // Carries the HTTP status, the whole parsed body, the request fields and the
                // extracted translation. A body that is not JSON, or that has no translation key,
                // throws here, and the catch posts MESSAGE_CANCEL instead, even for a 200
                // response.
                JSONObject obj = new JSONObject();
                obj.put("statusCode", httpResponse.getStatusLine().getStatusCode());
                obj.put("json", new JSONObject(responseString));
                obj.put("text", text);
                obj.put("translation", new JSONObject(responseString).getString("translation"));
                obj.put("from", from);
                obj.put("to", to);
                obj.put("id", id);
                Message m = handler.obtainMessage(MESSAGE_TRANSLATION, obj);
                m.sendToTarget();
            } catch (Exception e) {
                // Every failure ends here, whether from the network, encoding or JSON. The cancel
                // message repeats text, from, to and id so the receiver can match it to its
                // request, and its reason is always Timeout.
                try {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("text", text);
                    obj2.put("from", from);
                    obj2.put("to", to);
                    obj2.put("id", id);
                    obj2.put("reason", "Timeout");
                    Message m = handler.obtainMessage(MESSAGE_CANCEL, obj2);
                    m.sendToTarget();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    class HttpGetTask implements Runnable {
        private Handler handler;

        public HttpGetTask(Handler mHandler) {
            handler = mHandler;
        }

        /**
         * A failure, network or JSON, posts a MESSAGE_CANCEL with the reason, as TranslateTask
         * does.
         */
        public void run() {
            try {
                Log.d("runnnable", "get");
                HttpGet httpget = new HttpGet(getUrl(ENDPOINT_LANGUAGES));
                httpget.addHeader("Authorization", "LC apiKey=" + key);
                httpget.addHeader("Content-type", "application/json");
                // Same client and headers as TranslateTask. The body is parsed as a JSON object,
                // so a top-level array or a non-JSON reply goes to the catch.
                HttpResponse httpResponse = client.execute(httpget);
                Utilities utilities = new Utilities();
                String responseString = utilities.getContentFromHttpResponse(httpResponse);
                JSONObject obj = new JSONObject();
                obj.put("statusCode", httpResponse.getStatusLine().getStatusCode());
                obj.put("json", new JSONObject(responseString));
                Message m = handler.obtainMessage(MESSAGE_LANGUAGES, obj);
                m.sendToTarget();
            } catch (Exception e) {
                try {
                    // Here the reason is the exception's own text, and the message carries only
                    // the reason key: no id, text or languages.
                    handler.obtainMessage(MESSAGE_CANCEL, new JSONObject().put("reason", e.toString())).sendToTarget();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one entry shaped like {"languagePair": {"from": {...}, "to": {...}}}. A missing level
     * gives an empty object, and through getAttribute an empty string.
     */
    public class LanguagePair {
        private JSONObject languagePair;

        public LanguagePair(JSONObject languagePairsObject) {
            languagePair = languagePairsObject;
        }

        public JSONObject getLanguageTo() {
            JSONObject languageObject;
            try {
                languageObject = languagePair.getJSONObject("languagePair").getJSONObject("to");
            } catch (JSONException e) {
                languageObject = new JSONObject();
            }
            return languageObject;
        }

        public JSONObject getLanguageFrom() {
            JSONObject languageObject;
            try {
                languageObject = languagePair.getJSONObject("languagePair").getJSONObject("from");
            } catch (JSONException e) {
                languageObject = new JSONObject();
            }
            return languageObject;
        }

        /**
         * Every getAttribute* method funnels through here. getString converts non-string values,
         * so a rightToLeft stored as true comes back as "true"; an absent key gives "".
         */
        private String getAttribute(JSONObject languageObject, String attributeName) {
            String attribute;
            try {
                Log.d("json", languageObject.toString());
                attribute = languageObject.getString(attributeName);
            } catch (JSONException e) {
                e.printStackTrace();
                attribute = "";
            }
            return attribute;
        }

        public String getAttributeCode(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "code");
        }

        public String getAttributeFullName(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "fullName");
        }

        public String getAttributeName(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "name");
        }

        public String getAttributeApiVersion(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "apiVersion");
        }

        public String getAttributeRightToLeft(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "rightToLeft");
        }

        public String getAttributeId(JSONObject languageJsonObject) {
            return getAttribute(languageJsonObject, "id");
        }
    }

    /**
     * expertise takes the LANGUAGE_EXPERTIZE_* values 0 to 4, which map to keys "Q1" to "Q5". An
     * out-of-range expertise or a missing key gives an empty array.
     */
    public JSONArray getLanguagesForExpertise(JSONObject jsonObject, int expertise) {
        // Built in constant order, so each LANGUAGE_EXPERTIZE_* value is the index of its key.
        ArrayList<String> expertizes = new ArrayList<String>();
        expertizes.add(LANGUAGE_EXPERTIZE_Q1, "Q1");
        expertizes.add(LANGUAGE_EXPERTIZE_Q2, "Q2");
        expertizes.add(LANGUAGE_EXPERTIZE_Q3, "Q3");
        expertizes.add(LANGUAGE_EXPERTIZE_Q4, "Q4");
        expertizes.add(LANGUAGE_EXPERTIZE_Q5, "Q5");
        JSONArray languages;
        try {
            // Expects {"languageExpertise": {"Q1": [...], ...}}. For expertise 2 this reads the
            // array under Q3.
            JSONObject lgExpertize = jsonObject.getJSONObject("languageExpertise");
            languages = lgExpertize.getJSONArray(expertizes.get(expertise));
        } catch (Exception e) {
            e.printStackTrace();
            languages = new JSONArray();
        }
        return languages;
    }
}
