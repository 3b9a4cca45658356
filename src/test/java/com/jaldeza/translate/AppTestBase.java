package com.jaldeza.translate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldeza.translate.fragments.TranslationFragment;

import dalvik.system.CloseGuard;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.TranslationServer;

/**
 * Starts the stand-in server, points the settings at it and launches MainActivity, as the start
 * does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h891dp")
public abstract class AppTestBase {
    protected TranslationServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        CloseGuard.setEnabled(false);
        server = new TranslationServer();
        server.start();
        server.setAsServices();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> !activity.mLanguages.getSourceLanguageNames().isEmpty());
    }

    /**
     * Stops the stand-in and holds its port: requests then wait unanswered until the socket that
     * this gives is closed, and fail.
     */
    protected ServerSocket hang() throws IOException {
        int port = URI.create(server.getUrl()).getPort();
        server.stop();
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the network threads answer and runs what they post, until the condition holds.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected TranslationFragment translationFragment() {
        return (TranslationFragment) activity.getCurrentFragment();
    }

    /**
     * Taps a row of a list.
     */
    protected void tap(int list, int row) {
        ListView lv = view(list);
        lv.performItemClick(lv.getChildAt(row), row, row);
        idle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Types the text, taps Go and waits for the row's translation.
     */
    protected void translate(String text) throws InterruptedException {
        final int rows = activity.getTranslations().getAll().size();
        ((EditText) view(R.id.msg)).setText(text);
        view(R.id.go).performClick();
        waitFor(() -> activity.getTranslations().getAll().size() > rows
                && activity.getTranslations().getAll().get(rows).optString("t").length() > 0);
    }

    protected AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
