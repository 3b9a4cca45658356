/*
 * Settings screen built from the options preference XML. onCreate keeps the hosting MainActivity,
 * which the cast requires, and loads the preferences. Once the activity is created, the activity
 * is told the fragment is ready and the title becomes the options menu string. Each start logs the
 * class name.
 */
package com.jaldeza.translate.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

public class OptionsFragment extends PreferenceFragment {
    private MainActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        addPreferencesFromResource(R.xml.options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity.fragmentIsCreated();
        mMainActivity.setActionBarTitle(getResources().getString(R.string.menu_options));
    }

    @Override
    public void onStart () {
        super.onStart();
        mMainActivity.log("fragment", getClass().getName());
    }
}
