/*
 * Shows a home list of phrase collections from a list of JSON objects, one row per entry with its
 * "source"-"target" languages and its "title". getView picks each row's status text and icon from
 * two checks. Entries flagged "free" show a green FREE label. Entries whose android_sku
 * mMainActivity.mGooglePlay reports as owned show OK instead, because that check runs second and
 * overwrites the first.
 */
package com.jaldeza.translate.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPhrasesHomeAdapter extends BaseAdapter {

    private ArrayList<JSONObject> mListData;
    private LayoutInflater inflater;
    private MainActivity mMainActivity;

    public CustomPhrasesHomeAdapter(MainActivity mainActivity, ArrayList<JSONObject> listData) {
        mMainActivity = mainActivity;
        // The caller's list is stored as given, and getCount, getItem and getView all read it
        // directly.
        mListData = listData;
        inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View vw, ViewGroup viewGroup) {
        View v = null;
        ViewHolder holder = null;

        // Both branches inflate a fresh row and look up its views, so a recycled view passed in is
        // not reused and every row starts from the layout's defaults. No tag is set on the row.
        if(vw == null) {

            v = inflater.inflate(R.layout.phrases_home_item, null);
            holder = new ViewHolder();
            holder.languages = (TextView) v.findViewById(R.id.languages);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.status = (TextView) v.findViewById(R.id.status);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
        }

        else {

            v = inflater.inflate(R.layout.phrases_home_item, null);
            holder = new ViewHolder();
            holder.languages = (TextView) v.findViewById(R.id.languages);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.status = (TextView) v.findViewById(R.id.status);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
        }

        try {
            JSONObject r = mListData.get(i);
            // For source "es" and target "en" the row reads "es-en". A missing key throws, and the
            // empty catch leaves the row with whatever was set before the failure.
            holder.languages.setText(r.getString("source") + "-" + r.getString("target"));
            holder.title.setText(r.getString("title"));

            if(r.has("free") && r.getBoolean("free")) {
                holder.status.setText("FREE");
                holder.status.setTextColor(mMainActivity.getResources().getColor(R.color.sdl_green));
                holder.icon.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.free));
            }

            // Runs after the free check, so a free entry that is also owned ends up as OK. Entries
            // that are neither free nor owned keep the layout's default status and icon.
            if(mMainActivity.mGooglePlay.isOwned(r.getString("android_sku"))) {
                holder.status.setText("OK");
                holder.status.setTextColor(mMainActivity.getResources().getColor(R.color.sdl_green));
                holder.icon.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.free));
            }

        } catch (JSONException e) {
        }

        return v;
    }

    static class ViewHolder {
        TextView languages;
        TextView title;
        TextView status;
        ImageView icon;
    }
}
