/*
 * Drives PrepacodeSerieActivity in exam mode and theme mode: answering, the correction grid and
 * the answer view it opens, full-screen images and the confirmation asked before leaving. The
 * static helpers here (open the first row, answer, read a text, read a background colour) are used
 * by ErreursTest as well. The main looper is advanced by hand so the timed sounds and images move
 * on, and helper.Serie's shared instance is read to see which image is showing.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.prepacode22.activity.PrepacodeFullScreenActivity;
import com.obterio.prepacode22.activity.PrepacodeGrilleCorrectionActivity;
import com.obterio.prepacode22.activity.PrepacodeListeSeriesActivity;
import com.obterio.prepacode22.activity.PrepacodeSerieActivity;
import com.obterio.prepacode22.activity.PrepacodeTelechargerActivity;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Take an exam or a theme test downloaded from the stand-in, see the correction grid. */
@RunWith(RobolectricTestRunner.class)
public class SerieTest {

    @Before
    public void setUp() throws Exception {
        Appareil.demarrer();
    }

    static PrepacodeSerieActivity ouvrirPremiereSerie(PrepacodeListeSeriesActivity liste) {
        // Clicks the first row of ly_serie and returns the activity that click started.
        Appareil.cliquer(((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildAt(0));
        return Appareil.suivante(liste, PrepacodeSerieActivity.class);
    }

    static void repondre(PrepacodeSerieActivity serie, int bouton) {
        Appareil.cliquer(serie.findViewById(bouton));
        // Selecting alone does not record anything; validation stores the answer and moves to the
        // next question in exam mode.
        Appareil.cliquer(serie.findViewById(R.id.img_sub_telc_Valid));
    }

    static String texte(View racine, int id) {
        return ((TextView) racine.findViewById(id)).getText().toString();
    }

    static int fond(View racine, int id) {
        // Casts the background to ColorDrawable, so a view whose background is a drawable resource
        // throws ClassCastException.
        return ((ColorDrawable) racine.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void examAnsweredToTheGrid() throws Exception {
        PrepacodeSerieActivity serie = ouvrirPremiereSerie(SeriesTest.telechargerSerie1());
        assertEquals("01", ((Button) serie.findViewById(R.id.btn_numQuestion)).getText().toString());
        assertEquals("Question 0101 : que faites-vous ?", texte(serie.getWindow().getDecorView(), R.id.txt_question));
        // the number sound, then the question sound, then the timer bar runs
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Two 300 ms steps: the first lets the number sound end and the second the question sound,
        // after which the timer bar shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.VISIBLE, serie.findViewById(R.id.progressBarTimingTpsReponse).getVisibility());
        assertNotNull(((ImageView) serie.findViewById(R.id.image_question)).getDrawable());
        File lisibles = new File(android.os.Environment.getExternalStorageDirectory(),
                SeriesTest.MEDIAS + ".lisibles/0101_1.jpg");
        // The readable copy of the question image is written under .lisibles.
        assertTrue(lisibles.exists());

        for (int i = 1; i <= 40; i++) {
            // Forty validations answer the whole series, and the last one starts the grid in mode
            // 2.
            repondre(serie, R.id.img_sub_telc_A);
        }
        Intent grille = shadowOf(serie).getNextStartedActivity();
        assertEquals(PrepacodeGrilleCorrectionActivity.class.getName(), grille.getComponent().getClassName());
        assertEquals(2, grille.getIntExtra("mode", 0));

        SqliteBDD bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
        for (Question q : bdd.getListeQuestionFromIdSerieExam("1")) {
            assertEquals("A", q.getReponse_user_exam());
            // In exam mode the same answer is stored both as the exam answer and as the
            // result-view answer.
            assertEquals("A", q.getReponse_vu_resultat());
        }
        PrepacodeGrilleCorrectionActivity g = Appareil.lancer(PrepacodeGrilleCorrectionActivity.class, grille);
        // questions whose right answer is "A": 6, 12, 18, 24, 30, 36
        assertEquals("6/40", ((Button) g.findViewById(R.id.buttonNote)).getText().toString());
    }

    @Test
    public void gridColoursEachQuestionAndOpensItsAnswer() throws Exception {
        SeriesTest.telechargerSerie1();
        SqliteBDD bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
        // Question 2's right answer is C, so "C" is right; "A" on question 3 is wrong.
        String[] reponses = {"B", "C", "A"};                             // right, right, wrong (AB)
        for (int i = 0; i < reponses.length; i++) {
            Question q = bdd.getListeQuestionFromIdSerieExam("1").get(i);
            q.setReponse_user_exam(reponses[i]);
            // Images of the answer view use the same name#seconds¤ format; the final 0105_C.jpg
            // blinks.
            if (i == 1) q.setImg_reponse("R0102.jpg#0¤0105_C.jpg#0");    // an answer ending on a blinking image
            bdd.updateQuestion(q);
        }

        PrepacodeGrilleCorrectionActivity g = Appareil.lancer(PrepacodeGrilleCorrectionActivity.class,
                new Intent().putExtra("ID_TYPE_TEST", 2).putExtra("ID_TEST", 1));
        assertEquals("2/40", ((Button) g.findViewById(R.id.buttonNote)).getText().toString());
        // The 40 questions fill five lines of the grid.
        assertEquals(5, ((LinearLayout) g.findViewById(R.id.ly_for_ligne)).getChildCount());
        LinearLayout ligne1 = (LinearLayout) ((LinearLayout) g.findViewById(R.id.ly_for_ligne)).getChildAt(0);
        assertEquals(R.drawable.bt_commande_fond_rouge_37x37, shadowOf(ligne1.getChildAt(2).getBackground()).getCreatedFromResId());
        // Question 3 (wrong) is red and question 4 (not answered) is plain gray.
        assertEquals(g.getColor(R.color.Gray), ((ColorDrawable) ligne1.getChildAt(3).getBackground()).getColor());
        Button b2 = (Button) ligne1.getChildAt(1);
        assertEquals("02", b2.getText().toString());

        Appareil.cliquer(b2);
        Intent reponse = shadowOf(g).getNextStartedActivity();
        assertEquals(1, reponse.getIntExtra("ID_MODE_QR", 0));
        // ID_QUESTION is zero-based: the button "02" passes 1. Mode 1 opens the answer view, and
        // the grid finishes.
        assertEquals(1, reponse.getIntExtra("ID_QUESTION", -1));
        assertTrue(g.isFinishing());
        ActivityController<PrepacodeSerieActivity> ecran = Robolectric.buildActivity(PrepacodeSerieActivity.class, reponse).setup();
        PrepacodeSerieActivity vue = ecran.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the number sound, then the answer
        com.obterio.prepacode22.helper.Serie helper = com.obterio.prepacode22.helper.Serie.getInstance(null, null);
        // Waits until the shared helper shows the final blinking image of question 2's answer.
        Appareil.attendre(() -> helper.getsNomImageEnCours().endsWith("/0105_C.jpg"));
        // The right answer C is green and its result image button shows.
        assertEquals(vue.getColor(R.color.Green), fond(vue.getWindow().getDecorView(), R.id.txt_reponse_C_one));
        assertEquals(View.VISIBLE, vue.findViewById(R.id.btn_img_result_C_one).getVisibility());

        // previous reaches the first question
        assertEquals(View.VISIBLE, vue.findViewById(R.id.img_backQR).getVisibility());
        Appareil.cliquer(vue.findViewById(R.id.img_backQR));
        assertEquals("01", ((Button) vue.findViewById(R.id.btn_numQuestion)).getText().toString());
        // Going back to question 01 shows its own right answer B in green.
        assertEquals(vue.getColor(R.color.Green), fond(vue.getWindow().getDecorView(), R.id.txt_reponse_B_one));

        TelephonyManager tel = (TelephonyManager) vue.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(tel).getEventFlags());
        ecran.pause().stop().destroy();                                     // no call reaches a closed screen
        // The phone-state listener is registered while the screen is open and removed when it is
        // destroyed.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tel).getEventFlags());
    }

    @Test
    public void themeShowsTheAnswerViewThenNext() throws Exception {
        PrepacodeListeSeriesActivity liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, SeriesTest.liste(1));
        PrepacodeTelechargerActivity dl = SeriesTest.ouvrirTelechargement(liste);
        // List type 1 is the theme list, so the download title names a theme.
        assertEquals("Télécharger le thème : Circulation routière", texte(dl.getWindow().getDecorView(), R.id.txt_titre_telecharger));
        Appareil.cliquer(dl.findViewById(R.id.btn_RAE_Ok));
        Appareil.attendre(dl::isFinishing);

        PrepacodeSerieActivity serie = ouvrirPremiereSerie(
                Appareil.lancer(PrepacodeListeSeriesActivity.class, SeriesTest.liste(1)));
        assertEquals("1", ((Button) serie.findViewById(R.id.btn_numQuestion)).getText().toString());
        // Theme mode numbers without padding and shows no timer bar.
        assertEquals(View.INVISIBLE, serie.findViewById(R.id.progressBarTimingTpsReponse).getVisibility());
        // A wrong D is validated: the screen stays on this question, shows the right answer B and
        // D's result, and disables the answers.
        repondre(serie, R.id.img_sub_telc_D);   // right answer: B

        assertEquals(serie.getColor(R.color.Green), fond(serie.getWindow().getDecorView(), R.id.txt_reponse_B_one));
        assertEquals(View.VISIBLE, serie.findViewById(R.id.btn_img_result_D_one).getVisibility());
        assertFalse(serie.findViewById(R.id.img_sub_telc_A).isEnabled());
        // In theme mode the answer is stored in reponse_user_theme.
        assertEquals("D", SqliteBDD.getSingleton(serie).getListeQuestionFromIdSerieTheme("C").get(0).getReponse_user_theme());

        // The next arrow is made visible before the click, so the click moves to question 2 and
        // enables the answers again.
        serie.findViewById(R.id.img_nextQR).setVisibility(View.VISIBLE);
        Appareil.cliquer(serie.findViewById(R.id.img_nextQR));
        assertEquals("2", ((Button) serie.findViewById(R.id.btn_numQuestion)).getText().toString());
        assertTrue(serie.findViewById(R.id.img_sub_telc_A).isEnabled());
    }

    @Test
    public void imageTapOpensFullScreenAndBackAsksBeforeLeaving() throws Exception {
        PrepacodeListeSeriesActivity liste = SeriesTest.telechargerSerie1();
        PrepacodeSerieActivity serie = ouvrirPremiereSerie(liste);
        Appareil.cliquer(serie.findViewById(R.id.image_question));
        // Tapping the question image opens it full screen, and tapping there closes it.
        PrepacodeFullScreenActivity plein = Appareil.suivante(serie, PrepacodeFullScreenActivity.class);
        assertNotNull(((ImageView) plein.findViewById(R.id.img_full_screen)).getDrawable());
        Appareil.cliquer(plein.findViewById(R.id.img_full_screen));
        assertTrue(plein.isFinishing());

        repondre(serie, R.id.img_sub_telc_B);   // question 1 right
        serie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(serie.getString(R.string.msg_confirm_close_test), Appareil.messageDialogue());
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(serie.isFinishing());
        // Leaving through the negative button finishes the series with result code 444.
        assertEquals(444, shadowOf(serie).getResultCode());

        liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, SeriesTest.liste(2));
        View ligne = ((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildAt(0);
        // The list shows the partial score "1/1 " with a trailing space and the 39 unanswered
        // questions as gray.
        assertEquals("1/1 ", texte(ligne, R.id.txt_score_serie));
        assertEquals("39", texte(ligne, R.id.txt_sub_row_serie_nbGris));
    }
}
