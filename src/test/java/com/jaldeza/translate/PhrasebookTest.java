/*
 * Walks the phrasebook screens: the bundle list with its welcome dialog, a bundle's phrase list
 * with free and locked rows, the purchase offer, and a single phrase with its speech and
 * navigation. Dialog fragments are found by tag in the fragment manager. After Billing.markOwned
 * the screens are opened again through the menu, so they show the owned state.
 */
package com.jaldeza.translate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.translate.fragments.IdiomsFragment;
import com.jaldeza.translate.fragments.IdiomsListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.Billing;

public class PhrasebookTest extends AppTestBase {
    private void click(View v) {
        v.performClick();
        idle();
    }

    private String shown(View v) {
        // Gives null for a view that is not visible, so a hidden field is told apart from an empty
        // one.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private String row(int list, int row, int id) {
        return shown(((ListView) view(list)).getChildAt(row).findViewById(id));
    }

    private DialogFragment tagged(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private String offer() {
        return shown(tagged("confirm_buy").getView().findViewById(R.id.textview));
    }

    @Test
    public void phraseHomeListsBundlesAndWelcomesUntilOk() {
        menu(R.id.menu_phrases);
        // Only the first bundle is marked FREE; the other two show an empty status.
        String[][] bundles = {{"en-fr", "Travel basics", "FREE"}, {"en-es", "At the restaurant", ""}, {"en-de", "Greetings", ""}};
        assertEquals(3, ((ListView) view(R.id.phrases)).getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(bundles[i][0], row(R.id.phrases, i, R.id.languages));
            assertEquals(bundles[i][1], row(R.id.phrases, i, R.id.title));
            assertEquals(bundles[i][2], row(R.id.phrases, i, R.id.status));
        }
        assertTrue(tagged("idiomas_dialog").getDialog().isShowing());
        // Cancelling the welcome does not dismiss it for good, so it shows again on the next
        // visit; only the positive button removes it, and it then stays away.
        tagged("idiomas_dialog").getDialog().cancel();
        idle();
        menu(R.id.menu_phrases);
        AlertDialog welcome = (AlertDialog) tagged("idiomas_dialog").getDialog();
        assertTrue(welcome.isShowing());
        click(welcome.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(tagged("idiomas_dialog"));
        menu(R.id.menu_phrases);
        assertNull(tagged("idiomas_dialog"));
    }

    @Test
    public void bundleListOpensTrialPhrasesAndOffersLockedOnes() {
        menu(R.id.menu_phrases);
        tap(R.id.phrases, 1);
        assertEquals(5, ((ListView) view(R.id.idiomas)).getCount());
        assertEquals("The bill, please", row(R.id.idiomas, 2, R.id.s));
        // In this locked bundle the first two phrases are free and the status of the rest is
        // hidden.
        String[] status = {"FREE", "FREE", null, null, null};
        for (int i = 0; i < 5; i++) {
            assertEquals(status[i], row(R.id.idiomas, i, R.id.status));
        }
        tap(R.id.idiomas, 1);
        assertTrue(activity.getCurrentFragment() instanceof IdiomsFragment);
        // An opened phrase prefixes its source text with the language tag.
        assertEquals("[EN] The menu, please", shown(view(R.id.s)));
        activity.onBackPressed();
        idle();
        tap(R.id.idiomas, 2);
        // A locked phrase opens the buy offer instead, with the bundle title, its upper-case pair
        // and the price; cancelling removes the offer and stays on the list.
        assertEquals(activity.getString(R.string.idiomas_dialog_confirm_buy_text, "At the restaurant EN-ES", "2.99 EUR"), offer());
        click(tagged("confirm_buy").getView().findViewById(R.id.cancel));
        assertNull(tagged("confirm_buy"));
        assertTrue(activity.getCurrentFragment() instanceof IdiomsListFragment);
        activity.onBackPressed();
        idle();
        // Row 1 of the third bundle is already locked and offers the bundle at its own price.
        tap(R.id.phrases, 2);
        tap(R.id.idiomas, 1);
        assertEquals(activity.getString(R.string.idiomas_dialog_confirm_buy_text, "Greetings EN-DE", "USD 0.99"), offer());
    }

    @Test
    public void phraseShowsSpeaksAndStepsOnceOwned() {
        menu(R.id.menu_phrases);
        tap(R.id.phrases, 0);
        tap(R.id.idiomas, 2);
        assertEquals("[EN] Where is the station?", shown(view(R.id.s)));
        assertEquals("[FR] Où est la gare ?", shown(view(R.id.t)));
        assertEquals("The train station", shown(view(R.id.sc)));
        // Before ownership the phrase shows sc but hides tc and mtm, and the previous and next
        // buttons are gone.
        assertNull(shown(view(R.id.tc)));
        assertNull(shown(view(R.id.mtm)));
        assertEquals(View.GONE, view(R.id.previous).getVisibility());
        assertEquals(View.GONE, view(R.id.next).getVisibility());
        ShadowTextToSpeech tts = shadowOf(activity.mTts);
        click(view(R.id.s));
        // Tapping a side speaks it without the language tag, in that side's locale.
        assertEquals("Where is the station?", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
        click(view(R.id.t));
        assertEquals("Où est la gare ?", tts.getLastSpokenText());
        assertEquals("fr", tts.getCurrentLanguage().getLanguage());

        // Once the bundle is owned, phrase 0 shows its tc field and hides sc.
        Billing.markOwned(activity, "phrases_en_fr");
        menu(R.id.menu_phrases);
        tap(R.id.phrases, 0);
        tap(R.id.idiomas, 0);
        assertEquals("bon-ZHOOR", shown(view(R.id.tc)));
        assertNull(shown(view(R.id.sc)));
        click(view(R.id.previous));
        assertEquals("[EN] I don't understand", shown(view(R.id.s)));
        click(view(R.id.previous));
        assertEquals("[EN] How much is it?", shown(view(R.id.s)));
        assertEquals("It is how much?", shown(view(R.id.mtm)));
        click(view(R.id.next));
        click(view(R.id.next));
        assertEquals("[EN] Hello", shown(view(R.id.s)));
    }
}
