/*
 * Lets the user redeem a coupon that unlocks all premium features. onCreateView finds the views
 * once and stores them in the fields. It then either shows the already-unlocked state or wires up
 * the button. The button handler strips spaces, rejects empty input, and swaps the button for the
 * spinner while mGooglePlay.checkCouponCode answers through a Handler built on the UI thread
 * inside the click. A valid reply unlocks the features and shows the activated state; any other
 * reply shows an error dialog and brings the button back for another try.
 */
package com.jaldeza.translate.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldeza.translate.R;

public class CouponCodeFragment extends BaseFragment {

    /**
     * View fields shared by onCreateView, the reply Handler and the two end-state methods.
     */
    Button mBtn;
    EditText mEt;
    ImageView mChecked;
    ProgressBar mPb;
    TextView mTv;
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mView = inflater.inflate(R.layout.coupon_code_fragment, container, false);

        mEt = (EditText) mView.findViewById(R.id.coupon);
        mTv = (TextView) mView.findViewById(R.id.text);
        mBtn = (Button) mView.findViewById(R.id.btn);
        mPb = (ProgressBar) mView.findViewById(R.id.progress);
        mChecked = (ImageView) mView.findViewById(R.id.check);

        // Only the entry field, the text and the button start visible; the spinner and the check
        // mark appear later.
        mPb.setVisibility(View.GONE);
        mChecked.setVisibility(View.GONE);

        // When everything is already unlocked, no listener is attached, and the next call hides
        // the button anyway.
        if (mMainActivity.mGooglePlay.isAllPremiumFeaturesUnlocked()) {
            informActivationAlreadyDone();
        } else {
            mBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only space characters are removed, so " AB 12 " becomes "AB12" before it is
                    // checked.
                    final String coupon = mEt.getText().toString().replace(" ", "");
                    if (coupon.length() == 0) {
                        showDialog(R.string.coupon_code_error_empty);
                    } else {
                        // Hiding the button while the check runs keeps a second request from
                        // starting.
                        mBtn.setVisibility(View.GONE);
                        mPb.setVisibility(View.VISIBLE);
                        mMainActivity.mGooglePlay.checkCouponCode(new Handler() {
                            public void handleMessage(Message msg) {
                                mPb.setVisibility(View.GONE);
                                // Success needs msg.what equal to 1 and msg.obj equal to the
                                // Integer 200. A what of 1 with any other value counts as an
                                // invalid coupon, and any other what counts as a server access
                                // failure.
                                if (msg.what == 1) {
                                    if ((Integer) msg.obj == 200) {
                                        // The stripped coupon string, captured as final, is the
                                        // value passed on unlock.
                                        mMainActivity.mGooglePlay.unlockAllFeatures(coupon);
                                        confirmActivation();
                                    } else {
                                        showDialog(R.string.coupon_code_error_invalid);
                                        mBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showDialog(R.string.coupon_code_server_access_error);
                                    mBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }, coupon);
                    }
                }
            });
        }

        return mView;
    }

    /**
     * Shows a one-button alert with the text of the given string resource; the button only
     * dismisses it.
     */
    private void showDialog(int resource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(resource))
                .setPositiveButton(
                        R.string.coupon_code_error_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same end state as informActivationAlreadyDone; the two differ only in the message shown.
     */
    void confirmActivation() {
        mChecked.setVisibility(View.VISIBLE);
        mEt.setVisibility(View.GONE);
        mPb.setVisibility(View.GONE);
        mBtn.setVisibility(View.GONE);
        mTv.setText(getResources().getString(R.string.coupon_code_activated));
    }

    void informActivationAlreadyDone() {
        mChecked.setVisibility(View.VISIBLE);
        mEt.setVisibility(View.GONE);
        mPb.setVisibility(View.GONE);
        mBtn.setVisibility(View.GONE);
        mTv.setText(getResources().getString(R.string.coupon_code_already_unlocked));
    }

}
