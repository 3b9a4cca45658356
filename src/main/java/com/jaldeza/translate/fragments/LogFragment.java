/*
 * Displays the hosting activity's mLog text in one TextView; the text is set once when the view is
 * built and is not refreshed here.
 */
package com.jaldeza.translate.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.translate.R;

public class LogFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.log_fragment, container, false);

        TextView tv = (TextView) v.findViewById(R.id.log);
        tv.setText(mMainActivity.mLog);
        return v;
    }
}
