/*
 * Runs the app start under Robolectric with native graphics, so views are really drawn and can be
 * saved as PNG. The first test runs the splash itself and checks the database it leaves behind. It
 * then advances the clock until the splash hands over to the main menu and prints the state of
 * each menu button. The second test checks that each menu button opens its screen and that back
 * asks for confirmation before quitting.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obterio.prepacode22.activity.PrepacodeActiverCompteActivity;
import com.obterio.prepacode22.activity.PrepacodeChoixTypeSeriesActivity;
import com.obterio.prepacode22.activity.PrepacodeInfosReglementairesActivity;
import com.obterio.prepacode22.activity.PrepacodeMainActivity;
import com.obterio.prepacode22.activity.PrepacodeMentionsLegalesActivity;
import com.obterio.prepacode22.activity.PrepacodeSplashActivity;
import com.obterio.prepacode22.bdd.Serie;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the launcher runs it: splash, first-run seeding, then the main menu. Also the
 * README's start command: it prints the main menu's buttons and saves screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemarrageTest {

    @Before
    public void setUp() throws Exception {
        // Only preparer runs here, not demarrer, so the splash is started inside the test and its
        // first-run work can be checked.
        Appareil.preparer();
    }

    @Test
    public void splashSeedsFirstRunThenOpensMainMenu() throws Exception {
        // The splash is built directly rather than with Appareil.lancer, so the looper is not
        // idled before the screenshot and the checks.
        Activity splash = Robolectric.buildActivity(PrepacodeSplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        capture(splash, "screenshot-splash.png");

        SqliteBDD bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
        // Right after the splash, the activation value is 1. The "2", "0" and "1", "0" lists each
        // hold one series, with codes 1 and 70.
        assertEquals(1, bdd.getActivated());
        List<Serie> examens = bdd.getListeSerie("2", "0");
        List<Serie> themes = bdd.getListeSerie("1", "0");
        assertEquals(1, examens.size());
        assertEquals(1, examens.get(0).getCode_serie());
        assertEquals(1, themes.size());
        assertEquals(70, themes.get(0).getCode_serie());

        // Advancing the main looper by 1100 ms runs the splash's delayed step, which finishes the
        // splash and starts the main menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        PrepacodeMainActivity main = Appareil.suivante(splash, PrepacodeMainActivity.class);
        capture(main, "screenshot-main.png");

        int[] ids = {R.id.btn_main_les_tests, R.id.btn_main_les_infos_regl, R.id.btn_main_activer_compte,
                R.id.btn_main_parametre, R.id.btn_main_mention_legale};
        for (int id : ids) {
            Button b = main.findViewById(id);
            System.out.println("menu: " + b.getText() + " | " + (b.isEnabled() ? "enabled" : "disabled")
                    + " | " + (b.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            // The settings button is expected to be invisible and its enabled state is not
            // checked, while every other button must be enabled.
            if (id == R.id.btn_main_parametre) {
                assertEquals(View.INVISIBLE, b.getVisibility());
            } else {
                assertTrue(b.isEnabled());
            }
        }
    }

    @Test
    public void mainMenuOpensEachScreenAndAsksBeforeQuitting() throws Exception {
        PrepacodeMainActivity main = Appareil.lancer(PrepacodeMainActivity.class, new Intent());
        Object[][] boutons = {
                {R.id.btn_main_les_tests, PrepacodeChoixTypeSeriesActivity.class},
                {R.id.btn_main_les_infos_regl, PrepacodeInfosReglementairesActivity.class},
                {R.id.btn_main_activer_compte, PrepacodeActiverCompteActivity.class},
                {R.id.btn_main_mention_legale, PrepacodeMentionsLegalesActivity.class}};
        for (Object[] b : boutons) {
            // Each click must start exactly the listed screen. suivante consumes the intent, so
            // the next round reads only the next start.
            Appareil.cliquer(main.findViewById((Integer) b[0]));
            Appareil.suivante(main, (Class<? extends Activity>) b[1]);
        }

        // onKeyDown returns true for back, so the key is consumed and a confirmation alert appears
        // instead of the screen closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.msg_confirm_close_appli), Appareil.messageDialogue());
        Appareil.repondre(DialogInterface.BUTTON_POSITIVE); // "Non": stays
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE); // "Oui": quits
        assertTrue(main.isFinishing());
    }

    private static void capture(Activity activity, String nom) throws Exception {
        View racine = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap size valid when the decor view has not been laid out and
        // reports a width or height of 0.
        Bitmap image = Bitmap.createBitmap(Math.max(1, racine.getWidth()), Math.max(1, racine.getHeight()),
                Bitmap.Config.ARGB_8888);
        racine.draw(new Canvas(image));
        // The file is saved under target/, relative to the working directory. The folder must
        // already exist, because FileOutputStream does not create it.
        File fichier = new File("target", nom);
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            // PNG is lossless, so the quality value 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + fichier.getPath());
    }
}
