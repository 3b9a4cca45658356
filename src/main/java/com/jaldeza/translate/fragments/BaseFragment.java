package com.jaldeza.translate.fragments;

import android.app.Fragment;
import android.content.Context;

import com.jaldeza.translate.MainActivity;

/**
 * A fragment of MainActivity: mMainActivity is its activity once attached.
 */
public class BaseFragment extends Fragment {
    protected MainActivity mMainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainActivity) context;
    }
}
