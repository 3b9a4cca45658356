/*
 * Covers the coupon-code screen and the phrase-bundle purchase flow. Coupon codes are checked
 * against the test server, and each answer is read from the newest alert dialog, whose button is
 * then pressed to clear it. Purchases run through the activity's mGooglePlay object, and
 * Billing.markOwned grants ownership.
 */
package com.jaldeza.translate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.translate.fragments.IdiomsFragment;
import com.jaldeza.translate.fragments.IdiomsListFragment;

import org.junit.Test;

import standin.Billing;

public class StoreTest extends AppTestBase {
    private String status(int list, int row) {
        TextView tv = ((ListView) view(list)).getChildAt(row).findViewById(R.id.status);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    private DialogFragment confirm() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirm_buy");
    }

    private void enter(String code) {
        ((EditText) view(R.id.coupon)).setText(code);
        view(R.id.btn).performClick();
    }

    private String said() {
        AlertDialog d = dialog();
        // Gives an empty string when no dialog is showing, so waitFor keeps polling until the
        // expected message appears.
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
    }

    private void sees(int message) throws InterruptedException {
        waitFor(() -> said().equals(activity.getString(message)));
        // The submit button is visible again once an answer arrives.
        assertEquals(View.VISIBLE, view(R.id.btn).getVisibility());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void couponCodeIsCheckedByTheServer() throws Exception {
        menu(R.id.menu_coupon_code);
        // Blank and whitespace-only codes are refused before any request, since nothing about a
        // coupon reaches the log.
        for (String empty : new String[] {"", "   "}) {
            enter(empty);
            sees(R.string.coupon_code_error_empty);
        }
        assertFalse(activity.mLog.contains("coupon"));
        enter("AB 12");
        // A code with a space passes the blank check and hides the button while it is checked,
        // then ends as invalid.
        assertEquals(View.GONE, view(R.id.btn).getVisibility());
        sees(R.string.coupon_code_error_invalid);
        // With the server stopped, the same flow ends in the access error.
        server.stop();
        enter("AB12");
        sees(R.string.coupon_code_server_access_error);

        // After unlocking everything, the coupon screen says so and hides its button, and the
        // third bundle shows OK.
        activity.mGooglePlay.unlockAllFeatures("X");
        menu(R.id.menu_coupon_code);
        assertEquals(activity.getString(R.string.coupon_code_already_unlocked), ((TextView) view(R.id.text)).getText().toString());
        assertEquals(View.GONE, view(R.id.btn).getVisibility());
        menu(R.id.menu_phrases);
        assertEquals("OK", status(R.id.phrases, 2));
    }

    @Test
    public void buyEndsUnpaidAndOwnedBundlesOpen() {
        menu(R.id.menu_phrases);
        tap(R.id.phrases, 1);
        tap(R.id.idiomas, 2);
        confirm().getView().findViewById(R.id.buy).performClick();
        idle();
        // The purchase ends unpaid: the buyProduct log line says so, the offer closes and the
        // bundle stays unowned, so tapping the phrase offers it again.
        assertTrue(activity.mLog, activity.mLog.matches("(?s).*buyProduct: [^\n]*unpaid.*"));
        assertNull(confirm());
        assertFalse(activity.mGooglePlay.isOwned("phrases_en_es"));
        tap(R.id.idiomas, 2);
        assertTrue(activity.getCurrentFragment() instanceof IdiomsListFragment);
        confirm().dismiss();
        idle();

        // Marking en-es owned changes only its status to OK; inside it no row shows a status, and
        // a formerly locked row opens with no offer.
        Billing.markOwned(activity, "phrases_en_es");
        menu(R.id.menu_phrases);
        assertEquals("FREE", status(R.id.phrases, 0));
        assertEquals("OK", status(R.id.phrases, 1));
        assertEquals("", status(R.id.phrases, 2));
        tap(R.id.phrases, 1);
        assertNull(status(R.id.idiomas, 0));
        tap(R.id.idiomas, 2);
        assertTrue(activity.getCurrentFragment() instanceof IdiomsFragment);
        assertNull(confirm());
    }
}
