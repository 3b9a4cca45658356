/*
 * Entry screen of the phrases section, listing the bundles from Phrases.getBundlesDetailsList().
 * Each time the view is built, it starts loading the product list and the owned SKUs through
 * mGooglePlay, though this fragment reads neither. Tapping a row opens an IdiomsListFragment for
 * that bundle, passing the row's "file" value as "sourceFile". The welcome dialog appears on top
 * when the app preferences ask for it. The action bar title is set to "Phrases" after the activity
 * is created.
 */
package com.jaldeza.translate.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldeza.translate.R;
import com.jaldeza.translate.classes.CustomPhrasesHomeAdapter;
import com.jaldeza.translate.classes.Phrases;
import com.jaldeza.translate.classes.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrasesHome extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        mMainActivity.mGooglePlay.loadProducts();
        mMainActivity.mGooglePlay.loadOwnedSkus();

        Phrases phrases = new Phrases(mMainActivity);

        View view = inflater.inflate(R.layout.phrases_home, container, false);

        ListView lv = (ListView) view.findViewById(R.id.phrases);
        final CustomPhrasesHomeAdapter adapter = new CustomPhrasesHomeAdapter(mMainActivity, phrases.getBundlesDetailsList());

        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IdiomsListFragment fragment = new IdiomsListFragment();
                        Bundle b = new Bundle(1);
                        // The adapter item is cast to JSONObject. If it lacks "file", the
                        // exception is printed and the list fragment still opens, with no
                        // "sourceFile" argument.
                        JSONObject item = (JSONObject) adapter.getItem(position);
                        try {
                            b.putString("sourceFile", item.getString("file"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fragment.setArguments(b);
                        mMainActivity.loadFragment(fragment, 0, 0);

                    }
                }
        );
        lv.setAdapter(adapter);

        // Runs on every view creation, so the welcome dialog reappears as long as
        // idiomasDisplayDialog() returns true; show commits the dialog's own transaction.
        initDialogDisplay();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same ready notification as the other fragments, sent once the activity is created.
        mMainActivity.fragmentIsCreated();
        mMainActivity.setActionBarTitle("Phrases");
    }

    private void initDialogDisplay() {
        if (mMainActivity.mAppPreferences.idiomasDisplayDialog()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            IdiomsWelcomeDialogFragment newFragment = IdiomsWelcomeDialogFragment.newInstance(1);
            newFragment.show(ft, "idiomas_dialog");
        }

    }

    private ArrayList<JSONObject> getPhrasesList() {
        ArrayList<JSONObject> al = new ArrayList<JSONObject>();

        Utilities utils = new Utilities();

        try {
            JSONArray phrases = utils.getJsonFrom(getResources().openRawResource(R.raw.phrases)).getJSONArray("phrases");
            for(int i = 0; i < phrases.length(); i++) {
                al.add((JSONObject) phrases.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return al;
    }
}
