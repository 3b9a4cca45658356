/*
 * Builds the action dialog for one translated chat entry. The translation text, its language code
 * and the entry id come from the fragment arguments, which must be set before the dialog is
 * created. The text is shown in an editable field. Play speaks whatever is in that field, while
 * share and copy use the argument text. Share and copy put that text on the clipboard and close
 * the dialog about 100 ms later, from a background thread through the activity's UI thread. Delete
 * removes the entry from the activity's translations store, animates its row out in the current
 * fragment, and refreshes the list once the animation ends.
 */
package com.jaldeza.translate.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;

import java.util.Locale;

public class TranslationDialogItemOptionsFragment
        extends DialogFragment {

    /**
     * Holds the editable copy of the translation, so the play button reads the user's edits rather
     * than the argument text.
     */
    EditText mEditText;
    String mTranslation;
    String mLanguageCode;
    MainActivity mMainActivity;
    ClipboardManager mClipboard;
    /**
     * Holds the entry id. It is passed to the store's delete and also matched against the row
     * view's tag to find the row to animate.
     */
    int mChatItemId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.mMainActivity = (MainActivity) this.getActivity();

        Bundle bundle = this.getArguments();
        this.mTranslation = bundle.getString("translation");
        this.mLanguageCode = bundle.getString("languageCode");
        this.mChatItemId = bundle.getInt("id");
        this.mClipboard = (ClipboardManager) this.mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Loaded once and shared by the play, share and copy buttons.
        final Animation clickAnimation = AnimationUtils.loadAnimation(this.mMainActivity, R.anim.chat_target_item_click);


        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         /* Inflate and set the layout for the dialog
         * Pass null as the parent view because its going in the dialog layout
         */
        final View v = this.getActivity().getLayoutInflater().inflate(R.layout.translation_item_options_fragment, null);
        this.mEditText = (EditText) v.findViewById(R.id.translation_text);
        this.mEditText.setText(this.mTranslation);
        LinearLayout share = (LinearLayout) v.findViewById(R.id.share);
        LinearLayout copy = (LinearLayout) v.findViewById(R.id.copy);
        LinearLayout play = (LinearLayout) v.findViewById(R.id.play);
        LinearLayout delete = (LinearLayout) v.findViewById(R.id.delete_item);

        /* Here we check if the Tts engine is ok and we have the selected
         * target language in its resource. If not then we hide the "play"
         * button.
         */
        Boolean languageIsAvailable = true;
        if (mMainActivity.mTts != null) {
            // Builds the Locale from the TTS code that mLanguages maps for this language code, not
            // from the code itself.
            Locale locale = new Locale(mMainActivity.mLanguages.getTtsCode(this.mLanguageCode));
            // Only LANG_AVAILABLE enables play. Any other result, such as missing data or not
            // supported, falls through to hiding the button.
            if (mMainActivity.mTts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {

                /* The selected target language is available in the Tts resources
                 * so we make the "play" button available.
                 */

                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(clickAnimation);
                        // Passes the field's current text and the plain language code, so text
                        // edited in the dialog is what gets spoken.
                        mMainActivity.speak(mEditText.getText().toString(), mLanguageCode);
                    }
                });
            } else {
                languageIsAvailable = false;
            }
        } else {
            languageIsAvailable = false;
        }
        // Reached with false either when there is no TTS engine or when the language is
        // unavailable. In both cases play has no listener and is removed from the layout.
        if (!languageIsAvailable) {
            play.setVisibility(View.GONE);
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);



                // Waits about 100 ms on a separate thread so the click animation can start first,
                // then dismisses on the main thread, which alone may touch the dialog and the
                // fragments. Here an interrupt is only logged, and the dialog is still dismissed.
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mMainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                };
                t.start();

                // Sharing also leaves the text on the clipboard.
                copyToClipBoard();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Logged under the tag "share" with the argument text.
                mMainActivity.log("share", mTranslation);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mTranslation);
                sendIntent.setType("text/plain");
                // Sends the argument text as plain text, not any edits made in the field.
                startActivity(sendIntent);
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                copyToClipBoard();
                mMainActivity.toast(getResources().getString(R.string.translations_item_options_copy_done));
                // Copy logs under the same "share" tag as sharing.
                mMainActivity.log("share", mTranslation);

                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(100);
                            // Unlike share, an interrupt here skips the dismiss, so the dialog
                            // stays open.
                            // Dismissed on the main thread, as in share.
                            mMainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissAllowingStateLoss();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.log("delete", "id:"+mChatItemId);

                // The entry is removed from the store before the animation starts. The old row
                // stays on screen only until the list is refreshed.
                mMainActivity.getTranslations().delete(mChatItemId);
                Fragment fragment = mMainActivity.getCurrentFragment();
                // The fragment's class name is checked by substring. If the current fragment does
                // not match, no row is animated and no toast is shown, but the entry is still
                // deleted and the dialog still closes.
                if (fragment.getClass().getName().contains("TranslationFragment")) {
                    final TranslationFragment tf = (TranslationFragment) fragment;
                    ViewGroup vg = (ViewGroup) tf.getView().findViewById(R.id.list);
                    // The view tagged with the id is found inside the list, and its parent is
                    // taken as the row to animate.
                    LinearLayout row = (LinearLayout) vg.findViewWithTag(mChatItemId).getParent();
                    Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.chat_delete);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The refresh waits for the animation to end so the row stays visible
                            // while it plays.
                            tf.refreshChatList();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    row.startAnimation(animation);
                    // The confirmation string is formatted with the translation text.
                    mMainActivity.toast(String.format(getResources().getString(R.string.translations_delete_item_confirm), mTranslation));
                }

                // Closes the dialog at once, while the row animation keeps running in the
                // fragment.
                dismiss();
            }
        });


       /* Add action buttons
        */
        builder
                .setView(v)
                .setTitle("Translation options")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog and does nothing else.
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Reads the clipboard service again on each call and stores the argument text, not the edited
     * field, as a plain-text clip labelled "translation".
     */
    private void copyToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) this.mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("translation", this.mTranslation));
    }
}
