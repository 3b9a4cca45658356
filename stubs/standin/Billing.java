package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app store's billing service, which cannot be had here; it is not a rebuild of
 * it. It gives product details from its own small list, owns nothing and ends every purchase
 * unpaid. Only a test's own call to markOwned marks a SKU owned.
 */
public class Billing {
    private static final String OWNED = "billing_stand_in_owned";
    /**
     * SKU, title, price and currency of each product it sells.
     */
    private static final String[][] PRODUCTS = {
            {"phrases_en_fr", "Travel basics EN-FR", "1.99", "EUR"},
            {"phrases_en_es", "At the restaurant EN-ES", "2.99", "EUR"},
            {"phrases_en_de", "Greetings EN-DE", "0.99", "USD"},
    };

    private SharedPreferences mOwned;

    public Billing(Context context) {
        mOwned = context.getSharedPreferences(OWNED, Context.MODE_PRIVATE);
    }

    /**
     * The asked SKUs that it sells, keyed by SKU, each with title, price and price_currency_code.
     */
    public JSONObject getSkuDetails(List<String> skus) throws JSONException {
        JSONObject details = new JSONObject();
        for (String[] product : PRODUCTS) {
            if (skus.contains(product[0])) {
                details.put(product[0], new JSONObject().put("title", product[1])
                        .put("price", product[2]).put("price_currency_code", product[3]));
            }
        }
        return details;
    }

    public ArrayList<String> getOwnedSkus() {
        return new ArrayList<String>(mOwned.getAll().keySet());
    }

    /**
     * Every purchase ends unpaid: the answer owns nothing.
     */
    public JSONObject purchase(String sku) throws JSONException {
        return new JSONObject().put("productId", sku).put("purchaseState", "unpaid")
                .put("owned", new JSONArray());
    }

    /**
     * For tests only.
     */
    public static void markOwned(Context context, String sku) {
        context.getSharedPreferences(OWNED, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }
}
