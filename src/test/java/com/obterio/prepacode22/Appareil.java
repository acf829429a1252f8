/*
 * Test helpers that prepare the Robolectric device and drive the screens step by step. preparer
 * must run before an activity is launched. It also clears the static singleton fields of SqliteBDD
 * and Serie and starts the web service on its fixed port. The other helpers launch an activity,
 * follow the intent it started, click, wait for a condition, or read and answer the latest alert.
 * Each action idles the main looper, so posted work is done before the next assertion.
 */
package com.obterio.prepacode22;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obterio.prepacode22.bdd.SqliteBDD;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import standin.ServeurWsMobile;

/**
 * Sets the Robolectric device up as a phone is (the host's part): storage mounted with free
 * space, a connected network, playable media; starts the app's singletons afresh and the web
 * service stand-in.
 */
public final class Appareil {

    private Appareil() {
    }

    public static Application preparer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers external storage with 100000 blocks, 80000 free and 80000 available, so
        // free-space checks on that directory find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
        reseau(true);
        // Every media source reports a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Nulling these static fields drops the objects created by an earlier test.
        remettreAZero(SqliteBDD.class, "singleclient");
        remettreAZero(com.obterio.prepacode22.helper.Serie.class, "instance");
        ServeurWsMobile.demarrer(ServeurWsMobile.PORT);
        return app;
    }

    /** the start as the launcher runs it: media folders, first-run seeding */
    public static void demarrer() throws Exception {
        preparer();
        lancer(com.obterio.prepacode22.activity.PrepacodeSplashActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    public static void reseau(boolean connecte) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With false there is no active network, so testConnectionInternet finds null info and
        // reports no connection.
        NetworkInfo info = connecte ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static void remettreAZero(Class<?> classe, String champ) throws Exception {
        Field f = classe.getDeclaredField(champ);
        f.setAccessible(true);
        // This only works on static fields, because the instance passed to set is null.
        f.set(null, null);
    }

    public static <T extends Activity> T lancer(Class<T> classe, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle then runs whatever was posted during startup.
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** the activity started by the one given, launched as the framework would */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T suivante(Activity depuis, Class<T> attendue) {
        Intent intent = shadowOf(depuis).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // start. A missing intent or a different class fails the test.
        if (intent == null || !intent.getComponent().getClassName().equals(attendue.getName())) {
            throw new AssertionError("expected " + attendue.getSimpleName() + ", got " + intent);
        }
        return lancer(attendue, intent);
    }

    public static void cliquer(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until the condition holds (background tasks talk to the stand-in) */
    public static void attendre(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds of idle followed by a 10 ms sleep, about 10 s, so background
        // threads can post their results to the main looper.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    public static AlertDialog dialogue() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String messageDialogue() {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    public static void repondre(int bouton) {
        // Clicks the given button of the latest alert, then idles so the listener's effects are
        // complete when this returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
