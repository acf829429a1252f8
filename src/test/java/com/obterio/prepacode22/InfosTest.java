/*
 * Checks the regulatory info menu read from assets/datas.xml, the bonus page screen with its sound
 * player and local links, and the legal notice page. The menu is a column of buttons in
 * lu_categ_bonus whose contents are replaced as the user goes down a level and restored by Back.
 * Small helpers read the button labels, click one by position, send a Back key and read private
 * fields by reflection to see the player state.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obterio.prepacode22.activity.PrepacodeBonusActivity;
import com.obterio.prepacode22.activity.PrepacodeInfosReglementairesActivity;
import com.obterio.prepacode22.activity.PrepacodeMentionsLegalesActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Regulatory info menu from assets/datas.xml, its bonus pages, the legal notice. */
@RunWith(RobolectricTestRunner.class)
public class InfosTest {

    @Before
    public void setUp() throws Exception {
        Appareil.demarrer();
    }

    private static String[] boutons(Activity infos) {
        LinearLayout ly = infos.findViewById(R.id.lu_categ_bonus);
        String[] libelles = new String[ly.getChildCount()];
        // Each child of lu_categ_bonus is cast to Button; any other view type there would throw
        // ClassCastException.
        for (int i = 0; i < libelles.length; i++) libelles[i] = ((Button) ly.getChildAt(i)).getText().toString();
        return libelles;
    }

    private static void cliquer(Activity infos, int rang) {
        Appareil.cliquer(((LinearLayout) infos.findViewById(R.id.lu_categ_bonus)).getChildAt(rang));
    }

    private static void retour(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Object champ(Object objet, String nom) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = objet.getClass().getDeclaredField(nom);
        f.setAccessible(true);
        return f.get(objet);
    }

    @Test
    public void menuShowsThreeThemesWithoutActivationAndWalksItsLevels() {
        PrepacodeInfosReglementairesActivity infos = Appareil.lancer(PrepacodeInfosReglementairesActivity.class, new Intent());
        // Without full activation only three themes are shown.
        assertEquals(3, boutons(infos).length);                          // the fourth needs a full activation
        assertEquals("Nouveautés réglementaires", boutons(infos)[0]);

        cliquer(infos, 0);                                               // a theme without sous_theme: its page
        // A theme without sous_theme starts its page directly, passing the theme folder as url and
        // its icon name.
        Intent page = shadowOf(infos).getNextStartedActivity();
        assertEquals("01", page.getStringExtra("url"));
        assertEquals("bonus_01.png", page.getStringExtra("adresse_icon"));

        // The third theme has sub-levels: the click replaces the buttons with its sub-themes
        // instead of starting a page.
        cliquer(infos, 2);
        assertEquals("Catégories de permis", boutons(infos)[0]);
        assertEquals("Infractions et points", boutons(infos)[1]);
        cliquer(infos, 0);                                               // level 2
        assertEquals("Permis B", boutons(infos)[0]);
        cliquer(infos, 0);
        page = shadowOf(infos).getNextStartedActivity();
        assertEquals("03/01/01", page.getStringExtra("url"));
        assertEquals("03/medias/permis.mp3", page.getStringExtra("son"));
        // A leaf two levels down starts its page with the path "03/01/01", the theme's sound and
        // level 3.
        assertEquals(3, page.getIntExtra("nivo", 0));

        // Each Back goes up one level (level 2, then the top with its three themes), and Back at
        // the top finishes the screen.
        retour(infos);
        assertEquals("Catégories de permis", boutons(infos)[0]);
        retour(infos);
        assertEquals(3, boutons(infos).length);
        retour(infos);
        assertTrue(infos.isFinishing());
    }

    @Test
    public void bonusPagePlaysItsSoundAndFollowsALocalLink() throws Exception {
        Intent intent = new Intent().putExtra("url", "02/01").putExtra("son", "02/medias/code.mp3")
                .putExtra("adresse_icon", "bonus_02.png").putExtra("id", 1).putExtra("idSsTheme", 0).putExtra("nivo", 2);
        PrepacodeBonusActivity bonus = Appareil.lancer(PrepacodeBonusActivity.class, intent);
        WebView web = bonus.findViewById(R.id.webView_Bonus);
        assertEquals("file:///android_asset/02/01/index.html", shadowOf(web).getLastLoadedUrl());
        // open throws IOException when the asset is absent, so this proves the loaded page exists.
        bonus.getAssets().open("02/01/index.html").close();
        // The sound from the "son" extra is already playing once the screen is created.
        assertTrue(((MediaPlayer) champ(bonus, "mPlayerSonBonus")).isPlaying());

        // The play view toggles between pause and play on the same player.
        Appareil.cliquer(bonus.findViewById(R.id.img_sub_row_retour_play));    // pause
        assertFalse(((MediaPlayer) champ(bonus, "mPlayerSonBonus")).isPlaying());
        Appareil.cliquer(bonus.findViewById(R.id.img_sub_row_retour_play));    // play again
        // The player is kept in a local before stop because stop sets the field to null; the local
        // is then checked to be in the END (released) state.
        MediaPlayer lecteur = (MediaPlayer) champ(bonus, "mPlayerSonBonus");
        assertTrue(lecteur.isPlaying());
        Appareil.cliquer(bonus.findViewById(R.id.img_sub_row_retour_stop));
        assertNull(champ(bonus, "mPlayerSonBonus"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lecteur).getState());

        // A local link passes through the WebViewClient, which loads it and switches sound and
        // icon for that page; the sound starts playing again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/02/02/index.html");
        assertEquals("file:///android_asset/02/02/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("02/medias/conduite.mp3", champ(bonus, "msSon"));
        assertEquals("bonus_02.png", champ(bonus, "msAdresseIcon"));
        assertTrue(((MediaPlayer) champ(bonus, "mPlayerSonBonus")).isPlaying());

        retour(bonus);
        assertTrue(bonus.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bonus).getResultCode());
        // Back finishes with RESULT_CANCELED and returns the "nivo" from the intent (2), so the
        // caller can restore its level.
        assertEquals(2, shadowOf(bonus).getResultIntent().getIntExtra("nivo", 0));

        ActivityController<PrepacodeBonusActivity> tourne = Robolectric.buildActivity(PrepacodeBonusActivity.class, intent).setup();
        lecteur = (MediaPlayer) champ(tourne.get(), "mPlayerSonBonus");
        // A second instance torn down without pressing stop must also release its player.
        tourne.pause().stop().destroy();                                      // as a rotation does
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lecteur).getState());
    }

    @Test
    public void legalNoticeOpensItsPage() throws Exception {
        PrepacodeMentionsLegalesActivity mentions = Appareil.lancer(PrepacodeMentionsLegalesActivity.class, new Intent());
        String url = shadowOf((WebView) mentions.findViewById(R.id.webView_mentions_legales)).getLastLoadedUrl();
        assertEquals("file:///android_asset/mentions_legales.html", url);
        // Opening the asset proves the legal notice page exists.
        mentions.getAssets().open("mentions_legales.html").close();
        Appareil.cliquer(mentions.findViewById(R.id.img_sub_row_retour_fleche));
        assertTrue(mentions.isFinishing());
    }
}
