package com.jaldeza.translate.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import standin.TranslationServer;

/**
 * The start: runs the app on Robolectric, its host. It starts the stand-in translation and coupon
 * server from stubs/, points the settings at it, launches the manifest's launcher activity on a
 * device whose speech recogniser and text-to-speech (English, French, German, Spanish) are Robolectric's, and prints what the screen
 * shows. Then each line read from standard input acts as a user would:
 * menu TITLE | tap ID-OR-TEXT | type ID TEXT | say TEXT (answers the speech recogniser) | back |
 * offline / online (stops / starts the stand-in server again) | show | quit
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(App.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w411dp-h891dp")
    public static class App {
        private Activity mActivity;
        private Intent mLastStarted;
        private String mLastToast;
        private int mSpoken;

        @Test
        public void run() throws Exception {
            CloseGuard.setEnabled(false);
            TranslationServer server = new TranslationServer();
            server.start();
            server.setAsServices();
            Context context = RuntimeEnvironment.getApplication();
            ComponentName recognizer = new ComponentName("device.speech", "device.speech.Recognizer");
            shadowOf(context.getPackageManager()).addServiceIfNotPresent(recognizer);
            shadowOf(context.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
            for (Locale voice : new Locale[] {Locale.UK, Locale.FRANCE, Locale.GERMANY, new Locale("es", "ES")}) {
                ShadowTextToSpeech.addLanguageAvailability(voice);
            }

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ActivityInfo info = context.getPackageManager().resolveActivity(launcher, 0).activityInfo;
            mActivity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
            settle();
            show();

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                System.out.println("> " + line.trim());
                switch (words[0]) {
                    case "menu": menu(rest); break;
                    case "tap": tap(rest); break;
                    case "type": type(rest); break;
                    case "say": say(rest); break;
                    case "back": mActivity.onBackPressed(); break;
                    case "offline": server.stop(); break;
                    case "online": server.start(); break;
                    case "show": break;
                    default: System.out.println("unknown command: " + words[0]); break;
                }
                settle();
                show();
            }
            server.stop();
        }

        /**
         * Lets the network threads answer and the main looper run what they posted.
         */
        private void settle() throws InterruptedException {
            for (int i = 0; i < 15; i++) {
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        /**
         * Opens the action bar's menu as the activity and its fragment fill it, and picks the entry.
         */
        private void menu(String title) {
            Menu menu = new PopupMenu(mActivity, mActivity.getWindow().getDecorView()).getMenu();
            mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) {
                    mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                    return;
                }
            }
            System.out.println("no menu entry " + title);
        }

        private View root() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : mActivity.getWindow().getDecorView();
        }

        private View find(View view, String idOrText) {
            if (!view.isShown()) {
                return null;
            }
            if (idName(view).equals(idOrText)) {
                return view;
            }
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(idOrText)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /**
         * Clicks the view, or the first ancestor that is clickable or a list's row.
         */
        private void tap(String idOrText) {
            for (View view = find(root(), idOrText); view != null; view = (View) view.getParent()) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (view.isClickable()) {
                    view.performClick();
                    return;
                }
                if (!(view.getParent() instanceof View)) {
                    break;
                }
            }
            System.out.println("nothing to tap: " + idOrText);
        }

        private void type(String idAndText) {
            String[] words = idAndText.split(" ", 2);
            View view = find(root(), words[0]);
            if (view instanceof EditText) {
                ((EditText) view).setText(words.length > 1 ? words[1] : "");
            } else {
                System.out.println("no text field " + words[0]);
            }
        }

        private void say(String text) {
            if (mLastStarted == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(mLastStarted.getAction())) {
                System.out.println("the recogniser is not listening");
                return;
            }
            Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(text)));
            shadowOf(mActivity).receiveResult(mLastStarted, Activity.RESULT_OK, result);
            mLastStarted = null;
        }

        private void show() {
            System.out.println("== " + mActivity.getActionBar().getTitle());
            print(mActivity.getWindow().getDecorView(), "  ");
            if (root() != mActivity.getWindow().getDecorView()) {
                System.out.println("-- dialog:");
                print(root(), "  ");
            }
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            if (started != null) {
                mLastStarted = started;
                System.out.println("started: " + started.getAction() + " " + started.getExtras());
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(mLastToast)) {
                System.out.println("toast: " + toast);
            }
            mLastToast = toast;
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null) {
                java.util.List<String> spoken = shadowOf(tts).getSpokenTextList();
                for (; mSpoken < spoken.size(); mSpoken++) {
                    System.out.println("spoken (" + shadowOf(tts).getCurrentLanguage() + "): " + spoken.get(mSpoken));
                }
            }
        }

        private void print(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            String id = idName(view).isEmpty() ? "" : "#" + idName(view) + " ";
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
                    text = "(" + ((EditText) view).getHint() + ")";
                }
                if (!text.isEmpty() || !id.isEmpty()) {
                    System.out.println(indent + id + text.replace("\n", "\n" + indent));
                }
            } else if (view instanceof ImageView && !id.isEmpty()) {
                System.out.println(indent + id + "(image)");
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }

        /**
         * The name of an id of the app's own resources, or "".
         */
        private static String idName(View view) {
            return view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        }
    }
}
