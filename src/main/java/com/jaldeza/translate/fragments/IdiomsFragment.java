/*
 * Shows one phrase of a phrase bundle, chosen by the "sourceFile" and "position" arguments. The
 * bundle and the phrase come from Phrases. If the bundle has an "android_sku", its ownership is
 * read from mGooglePlay and stored for the navigation buttons. Tapping the source text speaks it
 * as English; tapping the target text speaks it in the bundle's target language when that language
 * has a three-letter code. Previous and next never change this view: they replace the fragment
 * with a new IdiomsFragment at the neighbouring position, or start the purchase when the bundle is
 * not owned.
 */
package com.jaldeza.translate.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldeza.translate.R;
import com.jaldeza.translate.classes.Phrases;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdiomsFragment extends BaseFragment {

    private JSONObject mBundle;
    private Phrases mPhrases;

    private int mPhraseId;

    private String mSku = "";
    /**
     * Stays true for bundles without "android_sku", so those can always be navigated.
     */
    private Boolean mBundleIsOwned = true;
    private Hashtable<String,String> mLanguageCodes3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // bundles give two-letter language codes, speech needs three-letter codes
        mLanguageCodes3 = new Hashtable<String, String>();
        mLanguageCodes3.put("fr", "fra");
        mLanguageCodes3.put("de", "ger");
        mLanguageCodes3.put("es", "spa");

        mPhrases = new Phrases(mMainActivity);
        // Needs the "sourceFile" argument; "position" is the phrase index within that bundle.
        mBundle = mPhrases.getBundleBySourceFile(getArguments().getString("sourceFile"));
        mPhraseId = getArguments().getInt("position");

        try {
            if (mBundle.has("android_sku")) {
                mSku = mBundle.getString("android_sku");
                // Ownership is read once here; the navigation listeners use this stored value
                // rather than asking again.
                mBundleIsOwned = mMainActivity.mGooglePlay.isOwned(mSku);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String sourceFile = getArguments().getString("sourceFile");
        final JSONObject phrase = mPhrases.getPhrase(sourceFile, mPhraseId);
        final View view = inflater.inflate(R.layout.idioma_item, container, false);
        final TextView s = (TextView) view.findViewById(R.id.s);
        final TextView t = (TextView) view.findViewById(R.id.t);
        final TextView sc = (TextView) view.findViewById(R.id.sc);
        final TextView tc = (TextView) view.findViewById(R.id.tc);
        final TextView mtm = (TextView) view.findViewById(R.id.mtm);
        final RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);
        final RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);

        try {
            if (mBundle.has("android_sku")) {
                // no navigation through a bundle that is not owned
                if ( ! mMainActivity.mGooglePlay.isOwned(mBundle.getString("android_sku"))) {
                    previous.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        s.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The source text is always spoken with the code "eng", whatever the
                            // bundle's source language.
                            mMainActivity.speak(phrase.getString("s"), "eng");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        t.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The target code is lower-cased before the lookup, so "FR" maps to
                            // "fra". A target missing from the table, such as "it", makes the tap
                            // do nothing.
                            if (mLanguageCodes3.containsKey(mBundle.getString("target").toLowerCase())) {
                                mMainActivity.speak(phrase.getString("t"), mLanguageCodes3.get(mBundle.getString("target").toLowerCase()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        previous.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (! mBundleIsOwned) {
                            mMainActivity.mGooglePlay.buyProduct(mSku);
                        } else {
                            // The pre-decrement changes mPhraseId before the call; from 0 it
                            // passes -1, which switchTo wraps to the last phrase.
                            switchTo(--mPhraseId);
                            // Dims the tapped control to three-quarters opacity as feedback.
                            v.setAlpha(0.75f);
                        }
                    }
                }
        );

        next.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (! mBundleIsOwned) {
                            mMainActivity.mGooglePlay.buyProduct(mSku);
                        } else {
                            // From the last index the increment passes the bundle length, which
                            // switchTo wraps to 0.
                            switchTo(++mPhraseId);
                            v.setAlpha(0.75f);
                        }
                    }
                }
        );

        try {
            // Both lines start with the language code in brackets, so source "en" shows "[EN] "
            // before the phrase.
            s.setText("[" + mBundle.getString("source").toUpperCase() + "] " + phrase.getString("s"));
            t.setText("[" + mBundle.getString("target").toUpperCase() + "] " + phrase.getString("t"));
            // Each optional field, "sc", "tc" and "mtm", is hidden when the phrase lacks it rather
            // than left empty.
            if (phrase.has("sc")) {
                sc.setText(phrase.getString("sc"));
            } else {
                sc.setVisibility(View.GONE);
            }
            if (phrase.has("tc")) {
                tc.setText(phrase.getString("tc"));
            } else {
                tc.setVisibility(View.GONE);
            }
            if (phrase.has("mtm")) {
                mtm.setText(phrase.getString("mtm"));
            } else {
                mtm.setVisibility(View.GONE);
            }
        } catch (final JSONException e) {
        }

        return view;
    }

    /**
     * Wraps an out-of-range index and loads a fresh IdiomsFragment for it with the same source
     * file. Any negative index becomes the last phrase, and any index at or past the length
     * becomes 0; with 5 phrases, -1 becomes 4 and 5 becomes 0.
     */
    private void switchTo(int phrase_id) {
        JSONArray bundlePhrases =  mPhrases.getPhrasesFromBundle(mBundle);
        // wrap around at both ends of the bundle
        if (phrase_id < 0) {
            phrase_id = bundlePhrases.length() - 1;
        } else if (phrase_id >= bundlePhrases.length()) {
            phrase_id = 0;
        }

        Bundle b = new Bundle(1);
        b.putInt("position", phrase_id);
        b.putString("sourceFile", getArguments().getString("sourceFile"));

        IdiomsFragment fragment = new IdiomsFragment();
        fragment.setArguments(b);

        mMainActivity.loadFragment(fragment, 0, 0);
    }
}
