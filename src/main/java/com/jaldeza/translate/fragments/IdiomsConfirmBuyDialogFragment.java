/*
 * Asks the user to confirm buying one product before the purchase starts. newInstance stores the
 * product id in the arguments, and onCreate reads it back and keeps the hosting MainActivity.
 * onCreateView fills the layout text with the product's title and price from
 * mGooglePlay.getAvailableProducts(). Buy passes the id to buyProduct and closes the dialog;
 * Cancel only closes it.
 */
package com.jaldeza.translate.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IdiomsConfirmBuyDialogFragment extends DialogFragment {

    MainActivity mMainActivity;
    String mProductId;

    /**
     * A dialog created any other way has no arguments, and onCreate fails when it reads the id.
     */
    static IdiomsConfirmBuyDialogFragment newInstance(String productId) {
        IdiomsConfirmBuyDialogFragment f = new IdiomsConfirmBuyDialogFragment();

        // Supply the product id as an argument.
        Bundle args = new Bundle();
        args.putString("productId", productId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProductId = getArguments().getString("productId");
        // The cast requires the dialog to be shown from MainActivity.
        mMainActivity = (MainActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.idiomas_dialog_confirm_buy_title);

        JSONObject skus = mMainActivity.mGooglePlay.getAvailableProducts();
        // The empty defaults let the dialog still open when the product entry or a field is
        // missing; that failure is only logged.
        String skuTitle = "";
        String skuCurrency;
        String skuPrice = "";

        try {
            skuTitle = skus.getJSONObject(mProductId).getString("title");
            skuCurrency = skus.getJSONObject(mProductId).getString("price_currency_code");
            skuPrice = skus.getJSONObject(mProductId).getString("price");
            // Currency placement: "USD" or "POU" with price "4.99" gives "USD 4.99", while "EUR"
            // gives "4.99 EUR".
            if (!"USD".equals(skuCurrency) && !"POU".equals(skuCurrency)) {
                skuPrice = skuPrice + " " + skuCurrency;
            } else {
                skuPrice = skuCurrency + " " + skuPrice;
            }
        } catch (JSONException e) {
            mMainActivity.log("JSONException", e.toString());
        }

        View v = inflater.inflate(R.layout.idiomas_dialog_fragment_confirm_buy, container, false);

        TextView tv = (TextView) v.findViewById(R.id.textview);
        // The layout's own text serves as a format string, filled first with the title, then with
        // the price.
        tv.setText(String.format(tv.getText().toString(), skuTitle, skuPrice));

        Button cancel = (Button) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buy = (Button) v.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.mGooglePlay.buyProduct(mProductId);
                dismiss();
            }
        });

        return v;
    }

}
