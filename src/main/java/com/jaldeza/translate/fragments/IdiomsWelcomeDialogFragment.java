package com.jaldeza.translate.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

/**
 * Welcomes the user to the phrasebook. Its button clears the preference that shows it.
 */
public class IdiomsWelcomeDialogFragment extends DialogFragment {

    static IdiomsWelcomeDialogFragment newInstance(int num) {
        IdiomsWelcomeDialogFragment f = new IdiomsWelcomeDialogFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        return new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.idiomas_welcome_title)
                .setMessage(R.string.idiomas_welcome_text)
                .setPositiveButton(R.string.idiomas_welcome_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mainActivity.mAppPreferences.idiomasUnsetDisplayDialog();
                    }
                })
                .create();
    }
}
