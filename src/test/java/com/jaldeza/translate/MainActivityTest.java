/*
 * Drives MainActivity from its launch: the start screen and welcome dialog, languages kept across
 * restarts, the menu's screens and the options preference, the speech language choice, the
 * speech-recognition mic and back navigation through the phrasebook. Several tests build a second
 * activity with Robolectric to check what persists between starts. They assign it to the inherited
 * activity field, so helpers such as view and dialog act on the new one.
 */
package com.jaldeza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.translate.fragments.CouponCodeFragment;
import com.jaldeza.translate.fragments.IdiomsFragment;
import com.jaldeza.translate.fragments.IdiomsListFragment;
import com.jaldeza.translate.fragments.PhrasesHome;
import com.jaldeza.translate.fragments.TranslationFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTheTranslationScreenShowingTheLanguageNames() {
        assertTrue(activity.getCurrentFragment() instanceof TranslationFragment);
        assertEquals(activity.getString(R.string.menu_translate), activity.getActionBar().getTitle());
        // Source and target start as English and French.
        assertEquals("English", ((TextView) view(R.id.source_language)).getText().toString());
        assertEquals("French", ((TextView) view(R.id.target_language)).getText().toString());
    }

    @Test
    public void theWelcomeShowsAtEachStartUntilItsButtonIsPressed() {
        AlertDialog welcome = dialog();
        // The welcome message shows on launch; a second launch shows a new dialog because the
        // first was never confirmed.
        assertEquals(activity.getString(R.string.welcome_text), shadowOf(welcome).getMessage());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotSame(welcome, dialog());
        // Pressing the positive button records the welcome as seen, so after the third launch no
        // welcome is showing.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void theSavedLanguagesShowAtTheNextStartBeforeAReply() throws Exception {
        activity.mLanguages.setSourceLanguage("spa");
        activity.mLanguages.setTargetLanguage("eng");
        // With the server stopped, the new launch can only show the saved pair; once the languages
        // entry reaches the log, the saved source is still shown.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Spanish", ((TextView) view(R.id.source_language)).getText().toString());
        assertEquals("English", ((TextView) view(R.id.target_language)).getText().toString());
        waitFor(() -> activity.mLog.contains("languages: "));
        assertEquals("Spanish", ((TextView) view(R.id.source_language)).getText().toString());
        // Restarting leaves the server running for the teardown, which stops it.
        server.start();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        activity.log("tag", "logged before");
        menu(R.id.menu_log);
        // An entry logged before the log screen opens is listed as "tag: message".
        assertTrue(((TextView) view(R.id.log)).getText().toString().contains("tag: logged before"));
        menu(R.id.menu_phrases);
        assertTrue(activity.getCurrentFragment() instanceof PhrasesHome);
        menu(R.id.menu_coupon_code);
        assertTrue(activity.getCurrentFragment() instanceof CouponCodeFragment);
        menu(R.id.menu_translate);
        assertTrue(activity.getCurrentFragment() instanceof TranslationFragment);

        menu(R.id.menu_options);
        assertEquals(activity.getString(R.string.menu_options), activity.getActionBar().getTitle());
        PreferenceFragment options = (PreferenceFragment) activity.getCurrentFragment();
        // Auto speech starts on in both the preference screen and AppPreferences; tapping the
        // first row turns it off, and the change is read back at once.
        assertTrue(((CheckBoxPreference) options.findPreference("auto_tts")).isChecked());
        assertTrue(activity.mAppPreferences.isAutoTtsEnabled());
        ListView list = options.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(activity.mAppPreferences.isAutoTtsEnabled());
    }

    @Test
    public void speakUsesTheLocaleOfTheLanguageCode() {
        // The upper-case code GER still selects the German locale.
        activity.speak("Guten Tag", "GER");
        ShadowTextToSpeech tts = shadowOf(activity.mTts);
        assertEquals("Guten Tag", tts.getLastSpokenText());
        assertEquals("de", tts.getCurrentLanguage().getLanguage());
        activity.speak("hello", "eng");
        assertEquals("en", tts.getCurrentLanguage().getLanguage());

        // After clearing, neither empty text nor a null engine reaches the speech shadow, so the
        // last spoken text stays null; the shadow was taken before mTts was cleared.
        tts.clearLastSpokenText();
        activity.speak("", "eng");
        activity.mTts = null;
        activity.speak("hola", "spa");
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void theMicShowsWithARecogniserAndItsResultLandsInTheMessage() {
        // Without a recognition service the mic is hidden; after one is registered, reopening the
        // translation screen checks again and shows it.
        assertEquals(View.GONE, view(R.id.mic).getVisibility());

        ComponentName recogniser = new ComponentName("device.speech", "device.speech.Recognizer");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        menu(R.id.menu_translate);
        assertEquals(View.VISIBLE, view(R.id.mic).getVisibility());

        view(R.id.mic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        // The recogniser is asked for en, the speech code of the source language English.
        assertEquals("en", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("good night", "good light")));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        // Of the returned candidates, only the first lands in the message box.
        assertEquals("good night", ((EditText) view(R.id.msg)).getText().toString());
    }

    @Test
    public void backOnAPhraseReturnsToItsListThenToThePhraseHome() {
        menu(R.id.menu_phrases);
        ListView bundles = view(R.id.phrases);
        // Item clicks pass a null view, so the handlers go by position: bundle 0, then phrase 2.
        bundles.performItemClick(null, 0, 0);
        idle();
        ListView phrases = view(R.id.idiomas);
        phrases.performItemClick(null, 2, 2);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof IdiomsFragment);

        activity.onBackPressed();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof IdiomsListFragment);
        // Back returns to the phrase list of the bundle it came from, named in the sourceFile
        // argument, then to the phrase home; a last back finishes the activity.
        assertEquals("phrases_en_fr", activity.getCurrentFragment().getArguments().getString("sourceFile"));
        activity.onBackPressed();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof PhrasesHome);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
