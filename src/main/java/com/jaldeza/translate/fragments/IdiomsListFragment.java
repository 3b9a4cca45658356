/*
 * Lists the phrases of one bundle, chosen by the "sourceFile" argument, and opens the phrase the
 * user taps. The action bar title joins the bundle title with its upper-cased source and target
 * codes, so "Travel" with "en" and "fr" reads "Travel EN-FR". A tap is blocked only when four
 * things hold: the bundle has an "android_sku", that sku is not owned, the phrase has no "trial"
 * key, and the bundle is not "free". In that case the purchase dialog appears instead. Otherwise
 * the position and source file are saved on the activity and passed to a new IdiomsFragment.
 */
package com.jaldeza.translate.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldeza.translate.R;
import com.jaldeza.translate.classes.CustomIdiomaRowAdapter;
import com.jaldeza.translate.classes.Phrases;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdiomsListFragment extends BaseFragment {
    private JSONArray mBundlePhrases;
    private JSONObject mBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Phrases phrases = new Phrases(mMainActivity);
        mBundle = phrases.getBundleBySourceFile(getArguments().getString("sourceFile"));
        // A tapped row's position is used directly as an index into this array.
        mBundlePhrases = phrases.getPhrasesFromBundle(mBundle);

        try {
            mMainActivity.setActionBarTitle(mBundle.getString("title") + " " + mBundle.getString("source").toUpperCase() + "-" + mBundle.getString("target").toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View view = inflater.inflate(R.layout.idiomas_list, container, false);

        ListView lv = (ListView) view.findViewById(R.id.idiomas);
        final CustomIdiomaRowAdapter adapter = new CustomIdiomaRowAdapter(mMainActivity, getArguments().getString("sourceFile"));

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // trial phrases open even when the bundle is not owned
                        JSONObject phrase = mBundlePhrases.getJSONObject(position);

                        if (
                                mBundle.has("android_sku")
                                && ! mMainActivity.mGooglePlay.isOwned(mBundle.getString("android_sku"))
                                && ! phrase.has("trial")
                        ) {
                            // A bundle that is not owned but is marked free falls through and
                            // opens the phrase. A bundle with a sku but no "free" key throws here,
                            // and the catch leaves the tap without effect.
                            if (! mBundle.getBoolean("free")) {
                                // not owned and not free: offer the purchase
                                IdiomsConfirmBuyDialogFragment.newInstance(mBundle.getString("android_sku")).show(getFragmentManager(), "confirm_buy");
                                return;
                            }

                        }

                        Bundle b = new Bundle(1);
                        b.putInt("position", position);
                        b.putString("sourceFile", getArguments().getString("sourceFile"));

                        IdiomsFragment fragment = new IdiomsFragment();
                        // The same Bundle is saved on the activity and used as the new fragment's
                        // arguments.
                        mMainActivity.savePhraseListFragmentBundle(b);
                        fragment.setArguments(b);

                        mMainActivity.loadFragment(fragment, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the activity the fragment is ready once the activity has finished being created.
        mMainActivity.fragmentIsCreated();
    }
}
