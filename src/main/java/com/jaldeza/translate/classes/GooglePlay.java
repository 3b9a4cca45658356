package com.jaldeza.translate.classes;

import android.os.Handler;

import com.jaldeza.translate.MainActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Billing;

/**
 * The store: the phrase bundles' products and which of them are owned, from the app store's
 * billing, and the coupon code that unlocks all features.
 */
public class GooglePlay {
    private static final String KEY_COUPON_CODE = "coupon_code";

    private MainActivity mMainActivity;
    private DataStore mDataStore;
    private Billing mBilling;
    private JSONObject mProducts = new JSONObject();
    private ArrayList<String> mOwnedSkus = new ArrayList<String>();

    public GooglePlay(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        mDataStore = new DataStore(mainActivity);
        mBilling = new Billing(mainActivity);
    }

    /**
     * Asks billing for the details of the SKUs that the phrase bundles name.
     */
    public void loadProducts() {
        ArrayList<String> skus = new ArrayList<String>();
        for (JSONObject bundle : new Phrases(mMainActivity).getBundlesDetailsList()) {
            if (bundle.has("android_sku")) {
                skus.add(bundle.optString("android_sku"));
            }
        }
        try {
            mProducts = mBilling.getSkuDetails(skus);
        } catch (JSONException e) {
            mMainActivity.log("loadProducts", e.toString(), "e");
        }
    }

    public void loadOwnedSkus() {
        mOwnedSkus = mBilling.getOwnedSkus();
    }

    public boolean isOwned(String sku) {
        return isAllPremiumFeaturesUnlocked() || mOwnedSkus.contains(sku);
    }

    /**
     * Keyed by SKU, each with title, price and price_currency_code.
     */
    public JSONObject getAvailableProducts() {
        return mProducts;
    }

    public void buyProduct(String sku) {
        try {
            JSONObject answer = mBilling.purchase(sku);
            JSONArray owned = answer.getJSONArray("owned");
            for (int i = 0; i < owned.length(); i++) {
                mOwnedSkus.add(owned.getString(i));
            }
            mMainActivity.log("buyProduct", answer.toString());
        } catch (JSONException e) {
            mMainActivity.log("buyProduct", e.toString(), "e");
        }
    }

    public boolean isAllPremiumFeaturesUnlocked() {
        return mDataStore.getString(KEY_COUPON_CODE).length() > 0;
    }

    public void unlockAllFeatures(String code) {
        mDataStore.saveString(KEY_COUPON_CODE, code);
    }

    /**
     * Asks the coupon server on its own thread. The handler gets what 1 with the reply's HTTP
     * status as an Integer, or what 0 when the server cannot be reached. The server's URL is the
     * system property coupon.server.url.
     */
    public void checkCouponCode(final Handler handler, final String code) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = System.getProperty("coupon.server.url", "https://coupon-server.example/coupon");
                    HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url + "?code=" + URLEncoder.encode(code, "UTF-8")));
                    mMainActivity.log("coupon", "" + response.getStatusLine());
                    handler.obtainMessage(1, response.getStatusLine().getStatusCode()).sendToTarget();
                } catch (Exception e) {
                    mMainActivity.log("coupon", e.toString(), "e");
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }).start();
    }
}
