/*
 * Exercises the translation history list through the running activity: each test starts from three
 * translated rows (hello, good night and my cat, answered as bonjour, bon nuit and mon chat) and
 * drives the search filter, the delete-history menu and the per-row options dialogs. Rows are
 * found by adapter position through row, which maps a position to the child view on screen. The
 * options helper taps a bubble and hands back the newest alert dialog. Assertions check both the
 * visible list and the saved history, the latter through a fresh Translations object or the
 * activity's own one.
 */
package com.jaldeza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.translate.classes.Translations;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTestBase {
    private ListView list;

    @Before
    public void translateThreeRows() throws Exception {
        // Each translate call waits for its own row's translation, so the rows are added in this
        // order at positions 0, 1 and 2.
        translate("hello");
        translate("good night");
        translate("my cat");
        list = view(R.id.list);
    }

    private View row(int position, int id) {
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one; with position 2 and first visible position 1, child 1 is used.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Taps a row's bubble and gives the options dialog that opens.
     */
    private Dialog options(int position, int bubble) {
        // Idling runs the main looper, so the dialog opened by the click is in place before
        // dialog() fetches the newest alert dialog.
        row(position, bubble).performClick();
        idle();
        return dialog();
    }

    private void closes(Dialog options) throws InterruptedException {
        // The dialog need not be gone right after an action, so this polls through waitFor, which
        // idles the main looper between checks, instead of asserting at once.
        waitFor(() -> !options.isShowing());
    }

    @Test
    public void searchFiltersTheRowsAndShowsTheNumberOfMatches() throws Exception {
        TextView matches = view(R.id.filter_matches);
        // The filter bar starts hidden and the search menu entry toggles it; the second call at
        // the end hides it again.
        assertEquals(View.GONE, view(R.id.filter).getVisibility());
        menu(R.id.action_search);
        assertEquals(View.VISIBLE, view(R.id.filter).getVisibility());
        ((EditText) view(R.id.filter_search)).setText("BON");
        // Matching ignores case: "BON" finds both bonjour and bon nuit, and the match counter
        // shows 2.
        waitFor(() -> list.getAdapter().getCount() == 2 && matches.getText().toString().equals("2"));
        idle();
        assertEquals("bon nuit", text(1, R.id.target));
        ((EditText) view(R.id.filter_search)).setText("Cat");
        // "Cat" keeps only the my cat row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        idle();
        // Deleting from a filtered row removes that history entry, so the filter has no rows left
        // while the two other entries stay saved in order.
        options(0, R.id.translation).findViewById(R.id.delete_item).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("hello", activity.getTranslations().getAll().get(0).getString("s"));
        assertEquals("good night", activity.getTranslations().getAll().get(1).getString("s"));

        menu(R.id.action_search);
        // Closing search restores the full list of the two remaining rows and clears the match
        // counter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, view(R.id.filter).getVisibility());
        assertEquals("", matches.getText().toString());
    }

    @Test
    public void aSearchShowsEachRowAsItIsAndLeavesItsStateToTheHistory() throws Exception {
        // With the port held, the retranslate request for row 1 (good night) gets no answer, so
        // that row stays waiting while the filter is used.
        ServerSocket held = hang();
        options(1, R.id.source_bubble).findViewById(R.id.retranslate).performClick();
        idle();
        menu(R.id.action_search);
        ((EditText) view(R.id.filter_search)).setText("on");
        // "on" gives two rows here, and filtered position 1 is the my cat row: it shows its
        // translation and no spinner even though another row's request is still pending.
        waitFor(() -> list.getAdapter().getCount() == 2);
        idle();
        assertEquals("mon chat", text(1, R.id.target));
        assertTrue(row(1, R.id.translation).isShown());
        assertFalse(row(1, R.id.spinner).isShown());
        // Closing the held socket makes the waiting request fail, and restarting the server lets
        // the next translations be answered.
        held.close();
        server.start();

        ((EditText) view(R.id.filter_search)).setText("dog");
        waitFor(() -> list.getAdapter().getCount() == 0);
        translate("my dog");
        ((EditText) view(R.id.filter_search)).setText("do");
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) view(R.id.filter_search)).setText("");
        // Clearing the filter shows all four rows again.
        waitFor(() -> list.getAdapter().getCount() == 4);
        idle();
        // The spoken count is taken after the filter changes, so only speech caused by the next
        // translation is compared.
        int spoken = shadowOf(activity.mTts).getSpokenTextList().size();
        translate("hello");
        idle();
        List<String> all = shadowOf(activity.mTts).getSpokenTextList();
        // The new translation is spoken exactly once, as bonjour, and nothing else is spoken with
        // it.
        assertEquals(Arrays.asList("bonjour"), all.subList(spoken, all.size()));
    }

    @Test
    public void deleteHistoryAsksThenEmptiesTheListAndTheSavedHistory() {
        menu(R.id.menu_delete_history);
        AlertDialog confirm = dialog();
        // The menu entry first asks for confirmation; a fresh Translations reads the saved
        // history, so each check covers storage as well as the list.
        assertEquals(activity.getString(R.string.translations_delete_history_confirm), shadowOf(confirm).getMessage());
        // Declining leaves all three rows on screen and saved.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, new Translations(activity).getAll().size());

        menu(R.id.menu_delete_history);
        // Confirming empties both the list and the saved history.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new Translations(activity).getAll().size());
    }

    @Test
    public void aTranslationsOptionsCopyShareOfferPlayAndDelete() throws Exception {
        Dialog options = options(1, R.id.translation);
        assertEquals("bon nuit", ((EditText) options.findViewById(R.id.translation_text)).getText().toString());
        // Play stays hidden until the speech engine reports French as available, which is added
        // before the third dialog.
        assertEquals(View.GONE, options.findViewById(R.id.play).getVisibility());
        options.findViewById(R.id.copy).performClick();
        assertEquals("bon nuit", clipboard());
        assertEquals(activity.getString(R.string.translations_item_options_copy_done), ShadowToast.getTextOfLatestToast());
        // After copying, the Options fragment still holds the same dialog even after a short
        // real-time pause; it closes only once the looper is idled.
        Thread.sleep(300);
        assertSame(options, ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Options")).getDialog());
        closes(options);

        options = options(2, R.id.translation);
        options.findViewById(R.id.share).performClick();
        // Sharing starts a send intent carrying row 2's translation.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("mon chat", sent.getStringExtra(Intent.EXTRA_TEXT));
        closes(options);

        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        options = options(0, R.id.translation);
        assertEquals(View.VISIBLE, options.findViewById(R.id.play).getVisibility());
        ((EditText) options.findViewById(R.id.translation_text)).setText("bonjour mon ami");
        options.findViewById(R.id.play).performClick();
        assertEquals("bonjour mon ami", shadowOf(activity.mTts).getLastSpokenText());

        options.findViewById(R.id.delete_item).performClick();
        idle();
        // The delete toast names the stored translation bonjour rather than the edited text, and
        // both the list and the saved history drop to two rows with bon nuit first.
        assertEquals(activity.getString(R.string.translations_delete_item_confirm, "bonjour"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("bon nuit", text(0, R.id.target));
        assertEquals(2, new Translations(activity).getAll().size());
    }

    @Test
    public void aSourcesOptionsCopyDeleteAndRetranslateIntoTheSameRow() throws Exception {
        Dialog options = options(2, R.id.source_bubble);
        options.findViewById(R.id.copy).performClick();
        assertEquals("my cat", clipboard());
        closes(options);

        // Deleting the source removes row 0; the loop checks that the remaining rows' ids were
        // renumbered to 0 and 1 to match their positions.
        options(0, R.id.source_bubble).findViewById(R.id.delete_item).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i, activity.getTranslations().getAll().get(i).getInt("id"));
        }

        options = options(1, R.id.source_bubble);
        assertEquals("my cat", ((EditText) options.findViewById(R.id.source_text)).getText().toString());
        ((EditText) options.findViewById(R.id.source_text)).setText("my dog");
        // Retranslating an edited source replaces row 1 in place, so the count stays at two, row 0
        // is unchanged and the dialog closes.
        options.findViewById(R.id.retranslate).performClick();
        waitFor(() -> text(1, R.id.target).equals("mon chien"));
        assertEquals("my dog", text(1, R.id.source));
        assertEquals("bon nuit", text(0, R.id.target));
        assertEquals(2, activity.getTranslations().getAll().size());
        assertFalse(options.isShowing());
    }
}
