package com.jaldeza.translate.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import java.util.ArrayList;

/**
 * Single-choice language picker. The "display" argument selects source or target languages, and
 * the target fragment must be a TranslationFragment.
 */
public class TranslationDialogListFragment
        extends DialogFragment {

    int mDisplay;

    /* The type of display to show on this Dialog - values are
     * DISPLAY_SOURCE_LANGUAGES or DISPLAY_TARGET_LANGUAGES
     */
    public static final int DISPLAY_SOURCE_LANGUAGES = 0;
    public static final int DISPLAY_TARGET_LANGUAGES = 1;
    ArrayList<String> mSourceLanguages;
    ArrayList<String> mTargetLanguages;


    /* Reference to the MainActivity
     */
    MainActivity mMainActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        this.mMainActivity = (MainActivity) this.getActivity();
        this.mDisplay = this.getArguments().getInt("display");
        this.mSourceLanguages = this.mMainActivity.mLanguages.getSourceLanguageNames();
        // Target names are taken for the source language current when the dialog opens.
        this.mTargetLanguages = this.mMainActivity.mLanguages.getAvailableTargetLanguagesFor(this.mMainActivity.mLanguages.getSourceLanguage(), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ArrayList<String> list = new ArrayList<String>();
        int selectedItem = 0;
        // Only the two display constants are handled. Any other value leaves the list empty with
        // item 0 selected.
        switch (this.getArguments().getInt("display")) {
            case DISPLAY_SOURCE_LANGUAGES:
                list = mSourceLanguages;
                // This is -1 when the current source name is not in the list, and
                // setSingleChoiceItems then shows no item checked.
                selectedItem = list.indexOf(this.mMainActivity.mLanguages.getSourceLanguageName());
                builder.setTitle(R.string.translations_dialog_source_title);
                break;
            case DISPLAY_TARGET_LANGUAGES:
                list = mTargetLanguages;
                selectedItem = list.indexOf(this.mMainActivity.mLanguages.getTargetLanguageName());
                builder.setTitle(R.string.translations_dialog_target_title);
                if (selectedItem == -1) {
                /* The current target language is not possible with the
                 * current source language, so we have to select the first
                 * from the list of available languages
                 */
                    selectedItem = 0;
                }

                break;
        }
        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);


        builder.setSingleChoiceItems(cs, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMainActivity.log("which", which + "");
                TranslationFragment translationFragment = (TranslationFragment) getTargetFragment();
                switch (mDisplay) {
                    case DISPLAY_SOURCE_LANGUAGES:
                        // which indexes the same list the dialog shows, so the lists must not
                        // change while the dialog is open.
                        String newSourceName = mSourceLanguages.get(which);
                        String newSourceCode = mMainActivity.mLanguages.getCodeForLanguageName(newSourceName);
                        mMainActivity.mLanguages.setSourceLanguage(newSourceCode);
                        translationFragment.setTextForSourceLanguageView();

                        /*
                         * The user has chosen a new source language, which might force
                         * the target language to change.
                         */
                        ArrayList<String> newTargetLanguages = mMainActivity.mLanguages.getAvailableTargetLanguagesFor(newSourceCode, false);
                        String targetLanguageName = mMainActivity.mLanguages.getTargetLanguageName();
                        mMainActivity.log("targetCode", targetLanguageName);

                        // The target is checked against the list for the new source code, not the
                        // list this dialog was built with.
                        if (newTargetLanguages.indexOf(targetLanguageName) == -1) {
                        /* newTargetLanguages does not contain the current target language
                         * so we have to select the first language code from the newTargetLanguages
                         * to force the user to select another target language.
                         */
                            mMainActivity.mLanguages.setTargetLanguage(mMainActivity.mLanguages.getCodeForLanguageName(newTargetLanguages.get(0)));
                            translationFragment.setTextForTargetLanguageView();

                    /* Trigger a targetlanguage dialog after the one for source languages
                     * has closed
                     */
                            translationFragment.triggerTargetDialog();
                        }
                        break;

                    case DISPLAY_TARGET_LANGUAGES:
                        String newTargetName = mTargetLanguages.get(which);
                        String newTargetCode = mMainActivity.mLanguages.getCodeForLanguageName(newTargetName);
                        mMainActivity.mLanguages.setTargetLanguage(newTargetCode);
                        translationFragment.setTextForTargetLanguageView();
                        break;
                }
                // One tap both applies the choice and closes the dialog.
                dismiss();
            }
        });
        // Create the AlertDialog object and return it
        return builder
                .create();
    }
}
