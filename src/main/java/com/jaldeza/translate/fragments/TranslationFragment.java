/*
 * Runs a chat-style translation screen where text typed or dictated into the input goes into the
 * activity's shared translation list as a row, and the go button passes that row's index to the
 * Api. The reply, posted to mHandler, overwrites the same row by that index. The source and target
 * labels open a language list dialog that reports back to this fragment, and the swap button
 * exchanges the two languages in the activity's shared language state. The search bar filters rows
 * through the adapter, with the match count shown through mFilterHandler or updateCountView. A
 * speech recognizer is rebuilt for the current source language on each call to
 * setTextForSourceLanguageView, and its listener drives the mic animation and inserts recognized
 * text at the cursor.
 */
package com.jaldeza.translate.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.translate.MainActivity;
import com.jaldeza.translate.R;
import com.jaldeza.translate.classes.Api;
import com.jaldeza.translate.classes.ChatItem;
import com.jaldeza.translate.classes.CustomChatRowAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Translation fragment.
 */
public class TranslationFragment extends BaseFragment {
    /**
     * Wraps the activity's translation list itself, so edits made to that list show only after
     * notifyDataSetChanged.
     */
    private CustomChatRowAdapter mAdapter;
    /**
     * Set to this in onCreate so anonymous listeners, where this means the listener, can still
     * name the fragment as a dialog's target.
     */
    private TranslationFragment mTranslationFragment;
    private TextView mSourceLanguage;
    private TextView mTargetLanguage;
    private Animation mAnimation;
    private EditText mEtSource;
    private ListView mListView;

    private ViewGroup mViewGroup;
    /**
     * Container height taken when the view is created; the layout listener treats any other height
     * as a resize worth scrolling for.
     */
    private int mOriginalHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private SpeechRecognizer mSpeechRecognizer;
    private ObjectAnimator mAnimator;
    private ImageView mRedCircle;
    private ImageView mMic;
    private LinearLayout mFilter;
    private EditText mFilterSearch;
    private TextView mFilterMatches;

    /**
     * Message code handled by mFilterHandler; the match count travels in msg.obj.
     */
    final int FILTER_COUNT = 0;

    /**
     * One-shot flag: refreshChatList(false) suppresses the scroll on the next layout pass, and the
     * layout listener sets it back to true after every pass.
     */
    private Boolean mScrollToBottom = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTranslationFragment = this;

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mViewGroup = container;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.translation_fragment, container, false);
        mListView          = (ListView) view.findViewById(R.id.list);
        mFilter            = (LinearLayout) view.findViewById(R.id.filter);
        ImageView go       = (ImageView) view.findViewById(R.id.go);
        mMic               = (ImageView) view.findViewById(R.id.mic);
        mRedCircle         = (ImageView) view.findViewById(R.id.red_circle);
        mEtSource          = (EditText) view.findViewById(R.id.msg);
        mSourceLanguage    = (TextView) view.findViewById(R.id.source_language);
        mTargetLanguage    = (TextView) view.findViewById(R.id.target_language);
        ImageView switchLanguage = (ImageView) view.findViewById(R.id.switch_language);
        mAnimation     = AnimationUtils.loadAnimation(mMainActivity, R.anim.chat_target_item_click);
        mFilterMatches = (TextView) view.findViewById(R.id.filter_matches);
        mFilterSearch  = (EditText) view.findViewById(R.id.filter_search);
        // The search bar starts hidden; toggleFilter shows it from the action_search menu item.
        mFilter.setVisibility(View.GONE);

        mFilterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the chat rows by the search text. The match count comes back through
                // updateCountView and mFilterHandler.
                mAdapter.getFilter().filter(s.toString());
            }
        });



        mOriginalHeight = mViewGroup.getHeight();

        // Shown only while recognition is listening, by micAnimateOn.
        mRedCircle.setVisibility(View.GONE);
        mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.log("mic", "click");
                // The mic button hands off to the activity instead of using the recognizer that
                // initStt creates here.
                mMainActivity.startVoiceRecognitionActivity();
            }
        });
        // display language names onto view
        setTextForSourceLanguageView();
        setTextForTargetLanguageView();

        // When recognition is available, initStt runs a second time here, after the call inside
        // setTextForSourceLanguageView above, and the second recognizer replaces the first in
        // mSpeechRecognizer.
        if (SpeechRecognizer.isRecognitionAvailable(mMainActivity)) {
            // check for device stt availability
            initStt();
        } else {
            // Without recognition the mic is removed and the input loses its left margin.
            hideMic(); // hide mic on translation view
        }

        mSourceLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mAnimation);
                mMainActivity.log("choose", "source language");
                Bundle bundle = new Bundle();
                // "display" tells the dialog which list to show: source languages here, target
                // languages in triggerTargetDialog. The target fragment receives the choice.
                bundle.putInt("display", TranslationDialogListFragment.DISPLAY_SOURCE_LANGUAGES);

                TranslationDialogListFragment dialog = new TranslationDialogListFragment();
                dialog.setArguments(bundle);
                // Setting this fragment as target lets the dialog hand the chosen language back
                // here.
                dialog.setTargetFragment(mTranslationFragment, 0);
                dialog.show(getFragmentManager(), "source languages dialog");
            }
        });

        mTargetLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mAnimation);
                mMainActivity.log("choose", "target language");
                triggerTargetDialog();

            }
        });

        switchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old target is saved first because the next line overwrites it; for example,
                // source en and target fr become source fr and target en.
                String newSource = mMainActivity.mLanguages.getTargetLanguage();
                mMainActivity.mLanguages.setTargetLanguage(mMainActivity.mLanguages.getSourceLanguage());
                mMainActivity.mLanguages.setSourceLanguage(newSource);
                // Relabelling the source also calls initStt, so the recognizer follows the new
                // source language.
                setTextForSourceLanguageView();
                setTextForTargetLanguageView();
                String toast = String.format(
                        getResources().getString(R.string.translations_switch_languages),
                        mMainActivity.mLanguages.getSourceLanguageName(), mMainActivity.mLanguages.getTargetLanguageName()
                );
                mMainActivity.toast(toast);
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewIn) {
                String source = mEtSource.getText().toString();
                // Empty input shows an error toast and sends nothing.
                if (source.length() > 0) {
                    ChatItem chatItem = new ChatItem(source, mMainActivity.mLanguages.getSourceLanguage(), mMainActivity.mLanguages.getTargetLanguage());
                    chatItem.showProgress();
                    // updateChat returns the index the row ends up at; sending it with the request
                    // lets the reply in mHandler overwrite that same row.
                    int id = updateChat(chatItem);
                    MainActivity.sApi.translate(mHandler, source, mMainActivity.mLanguages.getSourceLanguage(),
                                                mMainActivity.mLanguages.getTargetLanguage(), id);
                } else {
                    mMainActivity.toast(getResources().getString(R.string.translations_empty_source_error));
                }
            }
        });
        mAdapter = new CustomChatRowAdapter(mMainActivity, this, mMainActivity.getTranslations().getAll());
        mListView.setAdapter(mAdapter);

        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mViewGroup.getHeight() != mOriginalHeight) {
                    if (mScrollToBottom) {
                        // Scrolls by count minus one rows, for example by 4 when there are 5 rows,
                        // and by 0 when the list is empty.
                        mListView.smoothScrollByOffset(mAdapter.getCount() > 0 ? mAdapter.getCount()-1 : 0);
                    }
                }
                mScrollToBottom = true;
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        return view;
    }

    /**
     * The container is the activity's and outlives this view, so its layout listener goes with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the activity this fragment's view and activity are ready.
        mMainActivity.fragmentIsCreated();
        mMainActivity.setActionBarTitle(getResources().getString(R.string.menu_translate));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.translation_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items keep true; anything else is left to the superclass.
		boolean bRet = true;
		switch (item.getItemId()) {
        case R.id.menu_delete_history:
            deleteHistory();
            break;

        case R.id.action_search:
            toggleFilter();
            break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recognizer last created by initStt.
        if (mSpeechRecognizer != null) mSpeechRecognizer.destroy();
    }

    /**
     * Receives translation replies, a success or a failure; msg.obj is a JSONObject whose "id" is
     * the index of the row to overwrite.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both reply kinds carry the request's text, languages and row id in this JSON object.
            JSONObject response = (JSONObject) msg.obj;
            ChatItem chat;

            switch (msg.what) {
            // doReplace makes updateChat overwrite the existing row and leave the input text
            // alone; progress and retry marks are cleared because the request finished.
            case Api.MESSAGE_TRANSLATION:
                try {
                    chat = new ChatItem(
                        response.getString("text"),
                        response.getString("from"), response.getString("to"),
                        response.getString("translation"),
                        response.getInt("id")
                    );
                    chat.doAnimate();
                    chat.doReplace();
                    chat.cancelProgress();
                    chat.cancelRetry();
                    updateChat(chat);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            // A failed request puts the connection error text where the translation would go and
            // offers a retry on that row.
            case Api.MESSAGE_CANCEL:
                try {
                    chat = new ChatItem(
                        response.getString("text"),
                        response.getString("from"), response.getString("to"),
                        mMainActivity.getString(R.string.translations_connexion_error),
                        response.getInt("id")
                    );
                    chat.proposeRetry();
                    chat.doReplace();
                    chat.doAnimate();
                    updateChat(chat);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                mMainActivity.log("e", "unknown message type:" + msg.what);
                break;
            }
        }
    };

    public Handler mFilterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("msg", msg.obj.toString());
            switch (msg.what) {
            // Any other code leaves the match count unchanged.
            case FILTER_COUNT:
                // FILTER_COUNT carries the match count as msg.obj; other codes are only logged.
                mFilterMatches.setText(msg.obj.toString());
                break;
            default:
                mMainActivity.log("e", "unknown FilterHandler:" + msg.what);
                break;
            }
        }
    };

    /**
     * Writes an item into the activity's translation list and returns its index. An id other than
     * -1 overwrites that index. For -1, the item is appended and given the list size as its id:
     * both branches give 0 for an empty list and 3 for a list of three rows. It then refreshes the
     * adapter and scrolls to the row.
     */
    public int updateChat(ChatItem updatedChat) {
        int smoothScrolltoPosition;
        if (updatedChat.getId() != -1) {
            // The index must already exist in the list, since set does not grow it.
            mMainActivity.getTranslations().getAll().set(updatedChat.getId(), updatedChat.toJson());
            smoothScrolltoPosition = updatedChat.getId();
        } else {
            mMainActivity.log("translations#", "" + mMainActivity.getTranslations().getAll().size(), "a");
            if (mMainActivity.getTranslations().getAll().size() == 0) {
                updatedChat.setId(0);
            } else {
                updatedChat.setId(mMainActivity.getTranslations().getAll().size());

            }
            mMainActivity.getTranslations().add(updatedChat.toJson());
            // Taken after the add, so it is one past the new row's index: with four rows after the
            // add, it scrolls to 4 while the new row is 3.
            smoothScrolltoPosition = mMainActivity.getTranslations().getAll().size();
        }
        mAdapter.notifyDataSetChanged();
        if (updatedChat.getReplace()) {
            // Replacing items are also written through the translations object's own set, after
            // the direct write into getAll above.
            mMainActivity.getTranslations().set(updatedChat.getId(), updatedChat.toJson());
        }
        mListView.smoothScrollToPosition(smoothScrolltoPosition);
        // Only a new entry from the go button clears the input, so a reply arriving later does not
        // wipe text typed since.
        if (! updatedChat.getReplace()) {
            mEtSource.setText("");
        }

        return updatedChat.getId();
    }

    /**
     * Also called from the target label's click; it differs from the source dialog only in the
     * display code and the tag.
     */
    public void triggerTargetDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("display", TranslationDialogListFragment.DISPLAY_TARGET_LANGUAGES);

        TranslationDialogListFragment dialog = new TranslationDialogListFragment();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(mTranslationFragment, 0);
        dialog.show(getFragmentManager(), "target languages dialog");
    }

    /**
     * Declares a single callback, notifyTtsIsAvailable, with no arguments.
     */
    public interface Tts {
        public void notifyTtsIsAvailable();
    }

    /**
     * Each call also builds a new recognizer for the current source language.
     */
    public void setTextForSourceLanguageView() {
        mSourceLanguage.setText(mMainActivity.mLanguages.getSourceLanguageName());
        initStt();
    }
    public void setTextForTargetLanguageView() {
        mTargetLanguage.setText(mMainActivity.mLanguages.getTargetLanguageName());
    }

    /**
     * Logs each recognition event; readiness starts the mic animation, and errors or results stop
     * it.
     */
    protected class SpeechRecognitionListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            mMainActivity.log("speech", "start speak");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            mMainActivity.log("buffer", "" + buffer);
        }

        @Override
        public void onEndOfSpeech() {
            mMainActivity.log("speech", "end speak");
        }

        @Override
        public void onError(int error) {
            mMainActivity.log("speech", "onError: "+error);
            micAnimateOff();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            mMainActivity.log("speech_onEvent", ""+eventType);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            mMainActivity.log("speech", "partial results");
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            micAnimateOn();
            mMainActivity.log("speech", "onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                mMainActivity.log("speech", "onResults" + matches.toString());
                // Inserts the first match at the cursor, padded with spaces: "hello world" with
                // the cursor at 5 and the match "there" becomes "hello there  world", keeping the
                // original space before "world".
                int cursorPosition = mEtSource.getSelectionStart();
                CharSequence enteredText = mEtSource.getText().toString();
                CharSequence secondHalf = enteredText.subSequence(cursorPosition, enteredText.length());
                CharSequence firstHalf = enteredText.subSequence(0, cursorPosition);
                mEtSource.setText(firstHalf + " " + matches.get(0) + " " + secondHalf);

            } else {
                // With no match list, the input text is left unchanged, but the animation still
                // stops below.
                mMainActivity.log("speech", "onResults: matches is null", "e");
            }
            micAnimateOff();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // animate mic after user's voice
            Log.d("rmsdB", "" + rmsdB);

            // Scale is 1/rmsdB + 1: rmsdB 2 gives 1.5 and rmsdB 10 gives 1.1, so louder input
            // shrinks the mic towards normal size; rmsdB -2 gives 0.5, which the check below
            // raises to 1.
            Float scale = (1 / rmsdB) + 1;
            if (scale <= 1) {
                scale = 1.0F;
            }
            mMic.setScaleX(scale);
            mMic.setScaleY(scale);
        }
    }

    private void micAnimateOn(){
        mEtSource.setTextColor(getResources().getColor(R.color.red));
        mMic.setImageResource(R.drawable.mic_rec);
        mRedCircle.setVisibility(View.VISIBLE);

        // The red circle turns 0 to 360 degrees every three seconds, restarting each turn, for up
        // to 1000 repeats or until micAnimateOff cancels it.
        mAnimator = ObjectAnimator.ofFloat(mRedCircle, "rotation", 0, 360);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.setRepeatCount(1000);
        mAnimator.setDuration(3000L);
        mAnimator.start();
    }

    private void micAnimateOff() {
        // The animator is null until micAnimateOn has run once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // Recognition callbacks can arrive after the fragment is detached or hidden, so view
        // changes are made only while it is added and visible.
        if (isAdded() && isVisible()) {
            mRedCircle.setVisibility(View.GONE);
            mMic.setImageResource(R.drawable.mic);
            mEtSource.setTextColor(getResources().getColor(R.color.sdl_gray));
        }
    }

    /**
     * Asks for confirmation first; the positive button empties the activity's translation list and
     * refreshes the adapter, and the negative button only dismisses.
     */
    private void deleteHistory() {
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.translations_delete_history_confirm)
                .setTitle(R.string.translations_delete_history_title);

        builder.setPositiveButton(R.string.translations_delete_history_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mMainActivity.getTranslations().clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.translations_delete_history_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The recognition locale comes from the TTS code for the source language, reduced to its
     * language part by Locale. The intent asks for free-form speech and one result, and the
     * listener is attached to the recognizer created here.
     */
    public void initStt() {
        final String source = mMainActivity.mLanguages.getSourceLanguage();
        Locale lc = new Locale(mMainActivity.mLanguages.getTtsCode(source));
        // device STT capabilities
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mMainActivity);
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lc.getLanguage());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mMainActivity.getPackageName());
        speechRecognizerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        RecognitionListener listener = new SpeechRecognitionListener();
        mSpeechRecognizer.setRecognitionListener(listener);
    }

    private void hideMic() {
        mMic.setVisibility(View.GONE);
        // little hack for removing spaces in front of the value
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mEtSource.getLayoutParams();
        marginParams.leftMargin = 0;
        mEtSource.setLayoutParams(marginParams);
    }

    /**
     * During a search, also applies it again, so that a row deleted while it shows leaves the
     * matches too.
     */
    public void refreshChatList() {
        mAdapter.notifyDataSetChanged();
        if (mFilterSearch.getText().length() > 0) {
            mAdapter.getFilter().filter(mFilterSearch.getText());
        }
    }

    /**
     * Like refreshChatList(), but also sets the scroll flag; passing false skips the resize scroll
     * on the next layout pass only.
     */
    public void refreshChatList(Boolean scrollToBottom) {
        mScrollToBottom = scrollToBottom;
        mAdapter.notifyDataSetChanged();
        if (mFilterSearch.getText().length() > 0) {
            mAdapter.getFilter().filter(mFilterSearch.getText());
        }
    }

    public void setEditTextText(String string) {
        mEtSource.setText(string);
    }

    private void toggleFilter() {
        if (mFilter.getVisibility() == View.GONE) {
            mFilter.setVisibility(View.VISIBLE);
            mFilterSearch.requestFocus();
        } else {
            // Clearing the text first makes the TextWatcher filter on an empty query, so every row
            // is shown again once the bar hides.
            mFilterSearch.setText("");
            mFilter.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the count only while a search is typed, and clears it for an empty query, so a stale
     * count does not stay on screen.
     */
    public void updateCountView(int count) {
        if (mFilterSearch.getText().length() != 0) {
        mFilterMatches.setText(""+count);
        } else {
            mFilterMatches.setText("");
        }
    }
}
