/*
 * Checks the error list (list type 4), the correction grid it opens, answering a wrong question
 * again, the media cleanup screen and the database query for finished questions. Every test starts
 * from the state that setUp builds: exam series 1 downloaded, question 1 answered right, question
 * 2 answered wrong, then the series left. The static helpers of SerieTest and SeriesTest drive the
 * screens. Appareil launches activities, clicks views, follows started activities and answers
 * dialogs.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.prepacode22.activity.PrepacodeGrilleCorrectionActivity;
import com.obterio.prepacode22.activity.PrepacodeListeSeriesActivity;
import com.obterio.prepacode22.activity.PrepacodeNettoyageMediasActivity;
import com.obterio.prepacode22.activity.PrepacodeSerieActivity;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My errors and the media cleanup, after exam series 1 is downloaded and partly answered. */
@RunWith(RobolectricTestRunner.class)
public class ErreursTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any screen is opened, so every test starts from the same device state before
        // series 1 is downloaded.
        Appareil.demarrer();
        // question 1 (theme D, answer B) right, question 2 (theme R, answer C) wrong, then leave
        PrepacodeSerieActivity serie = SerieTest.ouvrirPremiereSerie(SeriesTest.telechargerSerie1());
        // Each repondre selects an answer and then validates it, which moves on to the next
        // question, so these two calls answer questions 1 and 2 in that order.
        SerieTest.repondre(serie, R.id.img_sub_telc_B);
        SerieTest.repondre(serie, R.id.img_sub_telc_A);
        // Back asks for confirmation, and the negative button closes the series, as SerieTest also
        // checks with result code 444.
        serie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Rows sit at even child indices of ly_serie, so rank r is child 2r: rank 1, the second theme,
     * is child 2.
     */
    private static View ligne(PrepacodeListeSeriesActivity liste, int rang) {
        return ((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildAt(2 * rang);
    }

    /**
     * Takes the first line of the grid's ly_for_ligne and returns the button at position rang, so
     * rang 0 is the first question listed.
     */
    private static Button caseGrille(PrepacodeGrilleCorrectionActivity grille, int rang) {
        return (Button) ((LinearLayout) ((LinearLayout) grille.findViewById(R.id.ly_for_ligne)).getChildAt(0)).getChildAt(rang);
    }

    @Test
    public void errorListOpensTheGridAndAWrongQuestionIsAnsweredAgain() throws Exception {
        PrepacodeListeSeriesActivity liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, SeriesTest.liste(4));
        // Four children means two theme rows: theme D holds the right answer and theme R holds the
        // wrong one.
        assertEquals(4, ((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildCount());
        assertEquals("Le conducteur", SerieTest.texte(ligne(liste, 0), R.id.txt_srs_nom_serie));
        assertEquals("1", SerieTest.texte(ligne(liste, 0), R.id.txt_sub_row_serie_nbVert));
        assertEquals("La route", SerieTest.texte(ligne(liste, 1), R.id.txt_srs_nom_serie));
        assertEquals("1", SerieTest.texte(ligne(liste, 1), R.id.txt_sub_row_serie_nbOrange));

        // The theme R row opens a grid holding only that theme's erroneous question, so the score
        // reads 0/1.
        Appareil.cliquer(ligne(liste, 1));
        PrepacodeGrilleCorrectionActivity grille = Appareil.suivante(liste, PrepacodeGrilleCorrectionActivity.class);
        assertEquals("0/1", ((Button) grille.findViewById(R.id.buttonNote)).getText().toString());
        Appareil.cliquer(caseGrille(grille, 0));
        PrepacodeSerieActivity serie = Appareil.suivante(grille, PrepacodeSerieActivity.class);
        // Numbering here is unpadded ("1"), while the exam screen shows "01".
        assertEquals("1", ((Button) serie.findViewById(R.id.btn_numQuestion)).getText().toString());
        assertEquals("Question 0102 : que faites-vous ?", SerieTest.texte(serie.getWindow().getDecorView(), R.id.txt_question));

        SerieTest.repondre(serie, R.id.img_sub_telc_C);                // now right
        Question q2 = SqliteBDD.getSingleton(serie).getListeQuestionFromIdSerieExam("1").get(1);
        // The new answer C goes to reponse_vu_resultat while reponse_user_exam keeps the exam's A,
        // so the series score stays as it was.
        assertEquals("C", q2.getReponse_vu_resultat());
        assertEquals("A", q2.getReponse_user_exam());
        serie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        grille = Appareil.suivante(serie, PrepacodeGrilleCorrectionActivity.class);
        // Back from the question returns to the grid, which now counts the corrected answer: 1/1.
        assertEquals("1/1", ((Button) grille.findViewById(R.id.buttonNote)).getText().toString());
    }

    @Test
    public void cleanupDeletesTheMediaOfRightAnswers() {
        File medias = new File(Environment.getExternalStorageDirectory(), SeriesTest.MEDIAS);
        PrepacodeNettoyageMediasActivity nettoyage = Appareil.lancer(PrepacodeNettoyageMediasActivity.class, new Intent());
        Appareil.cliquer(nettoyage.findViewById(R.id.btn_nettoyage_OK));
        String compte = ((TextView) nettoyage.findViewById(R.id.txt_nettoyage_texte)).getText().toString();
        // The first OK deletes five files, the media of question 0101 answered right, and keeps
        // those of 0102 answered wrong.
        assertTrue(compte, compte.startsWith("5 médias supprimés ("));
        assertFalse(new File(medias, ".visuels/0101_1.jpg").exists());
        assertFalse(new File(medias, "sons/R0101.wav").exists());
        assertTrue(new File(medias, ".visuels/0102_1.jpg").exists());

        // A second OK finds nothing left to delete and shows the nettoyage_aucun_medias message
        // instead of a count.
        Appareil.cliquer(nettoyage.findViewById(R.id.btn_nettoyage_OK));
        assertEquals(nettoyage.getString(R.string.nettoyage_aucun_medias),
                ((TextView) nettoyage.findViewById(R.id.txt_nettoyage_texte)).getText().toString());
        Appareil.cliquer(nettoyage.findViewById(R.id.btn_nettoyage_Annuler));
        assertTrue(nettoyage.isFinishing());

        PrepacodeGrilleCorrectionActivity grille = Appareil.lancer(PrepacodeGrilleCorrectionActivity.class,
                new Intent().putExtra("ID_TYPE_TEST", 2).putExtra("ID_TEST", 1));
        // After the cleanup, question 1 uses the green no-media drawable and the wrong question 2
        // stays red.
        assertEquals(R.drawable.bt_commande_fond_vert_nomedias_37x37,
                shadowOf(caseGrille(grille, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bt_commande_fond_rouge_37x37,
                shadowOf(caseGrille(grille, 1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void finishedQuestionsAreExamRightAndThemeRightForThematicOnes() {
        SqliteBDD bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
        Question thematique = ReglesSerieTest.question("T7001", "C", "", true, 1);
        // question() gives "A" as the right answer, so A here is right in exam while the theme
        // answer is still empty.
        thematique.setReponse_user_exam("A");                          // right in exam, not yet in theme
        bdd.insertQuestion(thematique);
        List<Question> finies = bdd.getListeQuestionFiniesAndFinies();
        // Only 0101 from setUp counts: a thematic question needs its theme answer right as well as
        // its exam answer.
        assertEquals(1, finies.size());
        assertEquals("0101", finies.get(0).getNumero_question());

        thematique = bdd.getListeQuestionFromIdSerieTheme("C").get(0);
        thematique.setReponse_user_theme("A");
        bdd.updateQuestion(thematique);
        // Once the theme answer is right too, the thematic question joins the list: 1 + 1 = 2.
        assertEquals(2, bdd.getListeQuestionFiniesAndFinies().size());
    }
}
