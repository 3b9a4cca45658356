/*
 * Robolectric tests that drive the main activity's translation screen through its views, menus and
 * dialogs, then check the list rows, stored translations, toasts, pickers and spoken text. Replies
 * come back after a click, so the tests wait on the rows before asserting. The helpers read each
 * attached row, count the requests sent from the activity's log, and fake a long press.
 */
package com.jaldeza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TranslationTest extends AppTestBase {

    /**
     * Reads the view with the given id in each row the list has laid out as a child, from top to
     * bottom; rows that are not attached are not seen.
     */
    private List<String> rowTexts(int id) {
        ListView list = view(R.id.list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The translation requests sent so far.
     */
    private int requests() {
        // Counts the marker in the activity's log. The limit -1 keeps trailing empty pieces, so a
        // log that ends in the marker still counts: two markers split into three pieces and give
        // 2.
        return activity.mLog.split("runnnable: post", -1).length - 1;
    }

    /**
     * Holds a finger on the view until the press turns long, and lifts it at once, before the list
     * is drawn again.
     */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Stops one millisecond short of the long-press timeout, then runs only the next
        // main-thread task, so the pending long press fires while nothing queued later runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() - 1));
        shadowOf(Looper.getMainLooper()).runOneTask();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void goShowsTheSourceAtOnceThenTheTranslationAndTheHistoryStays() throws Exception {
        ((EditText) view(R.id.msg)).setText("Hello my friend");
        view(R.id.go).performClick();
        // The row is stored at once with an empty translation, before any reply, and the message
        // field is cleared.
        JSONObject row = activity.getTranslations().getAll().get(0);
        assertEquals("Hello my friend", row.getString("s"));
        assertEquals("", row.getString("t"));
        assertEquals("", ((EditText) view(R.id.msg)).getText().toString());
        for (String text : new String[] {"good night", "my dog"}) {
            ((EditText) view(R.id.msg)).setText(text);
            view(R.id.go).performClick();
        }
        List<String> translations = Arrays.asList("Bonjour mon ami", "bon nuit", "mon chien");
        // Each source is translated word for word from the glossary, and the rows keep their
        // sending order; "Hello" starts upper case, so its reply starts "Bonjour".
        waitFor(() -> rowTexts(R.id.target).equals(translations));
        assertEquals(Arrays.asList("Hello my friend", "good night", "my dog"), rowTexts(R.id.source));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(translations, rowTexts(R.id.target));

        // A fresh activity still shows the same targets, so the history outlives the activity; its
        // message field is empty, so Go only shows the error toast and adds no row.
        view(R.id.go).performClick();
        assertEquals(activity.getString(R.string.translations_empty_source_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.getTranslations().getAll().size());
    }

    @Test
    public void aFailedRowOffersARetryThatFillsTheSameRow() throws Exception {
        translate("hello");
        // French to Spanish is not among the served pairs, so the second row fails and shows the
        // connection error.
        activity.mLanguages.setSourceLanguage("fra");
        activity.mLanguages.setTargetLanguage("spa");
        ((EditText) view(R.id.msg)).setText("bonjour mon ami");
        view(R.id.go).performClick();
        String error = activity.getString(R.string.translations_connexion_error);
        waitFor(() -> rowTexts(R.id.target).equals(Arrays.asList("bonjour", error)));
        ListView list = view(R.id.list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.exclamation).getVisibility());

        // A long press on the failed row sends exactly one new request; the wait also needs the
        // row's progress flag cleared, so that retry has finished.
        int requests = requests();
        longPress(list.getChildAt(1).findViewById(R.id.translation));
        waitFor(() -> requests() > requests && !activity.getTranslations().getAll().get(1).optBoolean("progress"));
        assertEquals(requests + 1, requests());

        // With French to English served, a plain click retries into the same second row, and no
        // row is added.
        activity.mLanguages.setTargetLanguage("eng");
        list.getChildAt(1).findViewById(R.id.translation).performClick();
        waitFor(() -> rowTexts(R.id.target).equals(Arrays.asList("bonjour", "hello my friend")));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.exclamation).getVisibility());
        assertEquals(2, activity.getTranslations().getAll().size());
    }

    @Test
    public void aReplyFailingAfterTheScreenIsLeftOrTheHistoryDeletedCrashesNothing() throws Exception {
        ServerSocket held = hang();
        ((EditText) view(R.id.msg)).setText("hello");
        view(R.id.go).performClick();
        menu(R.id.menu_phrases);
        // The held socket is closed only after the menu item is chosen, so the failure arrives
        // after the screen is left.
        held.close();
        String error = activity.getString(R.string.translations_connexion_error);
        waitFor(() -> activity.getTranslations().getAll().get(0).optString("t").equals(error));

        server.start();
        menu(R.id.menu_translate);
        held = hang();
        ((EditText) view(R.id.msg)).setText("my cat");
        view(R.id.go).performClick();
        // The history is deleted while the request still hangs. The sleep lets the late failure
        // come back, the idle runs what it posted, and the history must stay empty.
        menu(R.id.menu_delete_history);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        held.close();
        Thread.sleep(200);
        idle();
        assertEquals(0, activity.getTranslations().getAll().size());
    }

    @Test
    public void thePickersListTheServedLanguagesAndKeepThePairServed() {
        view(R.id.source_language).performClick();
        idle();
        AlertDialog picker = dialog();
        ListView names = picker.getListView();
        assertEquals(4, names.getCount());
        // The source picker lists each served source once, sorted by name, with English checked.
        assertEquals(Arrays.asList("English", "French", "German", "Spanish"), Arrays.asList(
                names.getItemAtPosition(0), names.getItemAtPosition(1), names.getItemAtPosition(2), names.getItemAtPosition(3)));
        assertEquals(0, names.getCheckedItemPosition());

        // French is served only towards English, so picking it sets the target to English and
        // opens a target picker with that single choice.
        shadowOf(picker).clickOnItem(1);
        idle();
        assertEquals("French", label(R.id.source_language));
        assertEquals("English", label(R.id.target_language));
        AlertDialog targets = dialog();
        assertTrue(targets != picker && targets.isShowing());
        assertEquals(1, targets.getListView().getCount());
        assertEquals("English", targets.getListView().getItemAtPosition(0));
        targets.dismiss();

        view(R.id.switch_language).performClick();
        assertEquals("English", label(R.id.source_language));
        assertEquals("French", label(R.id.target_language));
        assertEquals(activity.getString(R.string.translations_switch_languages, "English", "French"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewTranslationIsSpokenOnceInItsTargetLanguage() throws Exception {
        translate("my dog");
        translate("my cat");
        idle();
        // Each translation is spoken once, with the speech language set to French.
        assertEquals(Arrays.asList("mon chien", "mon chat"), shadowOf(activity.mTts).getSpokenTextList());
        assertEquals("fr", shadowOf(activity.mTts).getCurrentLanguage().getLanguage());

        // With auto_tts off, the next translation is not spoken, so the list stays at two.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_tts", false).commit();
        translate("hello");
        idle();
        assertEquals(2, shadowOf(activity.mTts).getSpokenTextList().size());
    }
}
