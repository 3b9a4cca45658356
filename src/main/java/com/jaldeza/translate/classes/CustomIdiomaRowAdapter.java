/*
 * Lists the phrases of one language bundle in an Android list, one row per phrase. The constructor
 * loads the bundle named by a source file and pulls its phrase array. The list then calls
 * getCount, getItem and getView against that array. Each row shows the phrase's "s" text, and
 * phrases flagged "trial" get a green FREE label while the bundle is not owned.
 */
package com.jaldeza.translate.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomIdiomaRowAdapter extends BaseAdapter {

    private MainActivity mMainActivity;
    private LayoutInflater inflater;
    /**
     * Kept so getView can read the bundle's android_sku for the ownership check on every row.
     */
    private JSONObject mBundle;
    private JSONArray mBundlePhrases;

    public CustomIdiomaRowAdapter(MainActivity mainActivity, String bundleFilename) {
        mMainActivity = mainActivity;

        // Cargamos las frases del idioma
        Phrases p = new Phrases(mMainActivity);
        mBundle = p.getBundleBySourceFile(bundleFilename);
        mBundlePhrases = p.getPhrasesFromBundle(mBundle);
        inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mBundlePhrases.length();
    }

    @Override
    public Object getItem(int i) {
        // Boxed -1 is returned in place of a phrase when the lookup throws, for example for an
        // index outside the array.
        Object r = -1;

        try {
            r = mBundlePhrases.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A row is inflated only when there is no view to recycle, and its ViewHolder is stored as
        // the tag so later calls skip the findViewById lookups.
        if(view == null) {

            view = inflater.inflate(R.layout.idioma_list_item, null);
            holder = new ViewHolder();
            holder.source = (TextView) view.findViewById(R.id.s);
            holder.status = (TextView) view.findViewById(R.id.status);

            view.setTag(holder);
        }

        else {
            // A recycled row may still show FREE from the phrase it held before, so the label is
            // hidden before this phrase is bound.
            holder = (ViewHolder) view.getTag();

            // Ocultamos el status si ya lo tiene puesto
            holder.status.setVisibility(TextView.GONE);
        }

        try {
            JSONObject r = mBundlePhrases.getJSONObject(i);
            holder.source.setText(r.getString("s"));

            // Owned bundles get no label at all. A missing "s" or android_sku throws, and the row
            // keeps whatever was bound before the failure.
            if(!mMainActivity.mGooglePlay.isOwned(mBundle.getString("android_sku"))) {
                // ####### VERSION FREE #########
                // Mostramos FREE en las frases de prueba
                if(r.has("trial") && r.getBoolean("trial")) {
                    holder.status.setVisibility(TextView.VISIBLE);
                    holder.status.setText("FREE");
                    holder.status.setTextColor(viewGroup.getResources().getColor(R.color.sdl_green));
                }
            }

        } catch (JSONException e) {
        }

        return view;
    }

    static class ViewHolder {
        TextView source;
        TextView status;
    }
}
