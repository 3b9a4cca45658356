/*
 * Builds the action dialog for one source-text chat entry, reading the source text and entry id
 * from the fragment arguments. Copy puts the argument text on the clipboard and closes the dialog
 * about 100 ms later through the UI thread. Retranslate takes the possibly edited text from the
 * field and marks the stored entry as in progress with an empty translation. It pushes that entry
 * to the current TranslationFragment, then asks the shared API to translate it, with the reply
 * going to that fragment's handler along with the id. Delete removes the entry, animates its row
 * out and refreshes the list after the animation.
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
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;
import com.jaldeza.translate.classes.ChatItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class TranslationDialogItemSourceOptionsFragment
        extends DialogFragment {

    String mSource;
    MainActivity mMainActivity;
    ClipboardManager mClipboard;
    /**
     * Serves both as the id passed to the store's delete and as a position in the list returned by
     * getAll() during retranslate.
     */
    int mChatItemId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.mMainActivity = (MainActivity) this.getActivity();

        Bundle bundle = this.getArguments();
        this.mSource = bundle.getString("source");
        this.mChatItemId = bundle.getInt("id");

        this.mClipboard = (ClipboardManager) this.mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        final Animation clickAnimation = AnimationUtils.loadAnimation(this.mMainActivity, R.anim.chat_target_item_click);


        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         /* Inflate and set the layout for the dialog
         * Pass null as the parent view because its going in the dialog layout
         */
        final View v = this.getActivity().getLayoutInflater().inflate(R.layout.translation_item_source_options_fragment, null);
        LinearLayout copy = (LinearLayout) v.findViewById(R.id.copy);
        LinearLayout retranslate = (LinearLayout) v.findViewById(R.id.retranslate);
        LinearLayout delete = (LinearLayout) v.findViewById(R.id.delete_item);


        // Declared final so the retranslate listener can read the user's edited text when it is
        // clicked.
        final EditText sourceText = (EditText) v.findViewById(R.id.source_text);
        sourceText.setText(this.mSource);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                copyToClipBoard();
                // Confirms the copy before the delayed dismiss.
                mMainActivity.toast(getResources().getString(R.string.translations_item_options_copy_done));

                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(100);
                            // An interrupt skips the dismiss, so the dialog stays open.
                            // Dismissed on the main thread, which alone may touch the dialog and
                            // the fragments.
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

        retranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches every stored entry so the one at position mChatItemId can be rebuilt.
                ArrayList<JSONObject> translations = mMainActivity.getTranslations().getAll();
                // Guards the index. For example, with 3 stored entries, ids 0 to 2 are
                // retranslated, while id 3 does nothing and leaves the dialog open.
                if (translations.size() > mChatItemId) {
                    JSONObject chat = translations.get(mChatItemId);
                    // The item is rebuilt from the stored JSON, so getFrom() and getTo() below are
                    // read from this stored entry.
                    ChatItem chatItem = new ChatItem(chat);
                    // Progress is switched on and the translation emptied so the updated row shows
                    // a pending state until the reply arrives.
                    chatItem.setProgress(true);
                    chatItem.setText(sourceText.getText().toString());
                    chatItem.setTranslation("");
                    // This requires the current fragment to be a TranslationFragment, because the
                    // cast here is made without any check.
                    TranslationFragment tf = (TranslationFragment) mMainActivity.getCurrentFragment();
                    tf.updateChat(chatItem);
                    // The text is read from the field again, and the id is passed along so the
                    // reply can be matched to this entry.
                    MainActivity.sApi.translate(tf.mHandler, sourceText.getText().toString(), chatItem.getFrom(), chatItem.getTo(), mChatItemId);
                    // The dialog is only dismissed when the guard passes.
                    dismiss();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.log("delete", "id:"+mChatItemId);

                // The entry is deleted from the store before the row animation starts.
                mMainActivity.getTranslations().delete(mChatItemId);
                Fragment fragment = mMainActivity.getCurrentFragment();
                // The fragment's class name is checked by substring. If it does not match, the
                // animation and toast are skipped, but the delete and dismiss still happen.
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
                            // Refreshes the list after the row animation ends, using the overload
                            // that takes false.
                            tf.refreshChatList(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    row.startAnimation(animation);
                    // The confirmation string is formatted with the source text.
                    mMainActivity.toast(String.format(getResources().getString(R.string.translations_delete_item_confirm), mSource));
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
                .setTitle(getResources().getString(R.string.translations_item_options_source_title))
                .setPositiveButton(getResources().getString(R.string.translations_item_options_source_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void copyToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) this.mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the argument text, not the edited field, as a plain-text clip labelled "source".
        clipboard.setPrimaryClip(ClipData.newPlainText("source", this.mSource));
    }
}
