/*
 * Checks, without screens, the rules the test screens depend on: how SqliteBDD derives a series'
 * state and counts from its questions, how helper.Serie builds the image sequence and its waits,
 * and how it splits a question label. Questions are built by question(), which ErreursTest also
 * uses. The helper.Serie instance comes from getInstance and is reset by initializeVar before each
 * question is set.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chilkatsoft.CkCrypt2;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.bdd.Serie;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the test screens rest on: series state and counts, image timing, label parse. */
@RunWith(RobolectricTestRunner.class)
public class ReglesSerieTest {

    private SqliteBDD bdd;

    @Before
    public void setUp() throws Exception {
        Appareil.demarrer();
        bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a question with label "<Question>q</Question>" and "A" as the right answer, the
     * thematic flag passed as the text "true" or "false", and ordre as its order in the theme.
     */
    static Question question(String numero, String theme, String serie, boolean thematique, int ordre) {
        return new Question(0, numero, theme, serie, "<Question>q</Question>", "", "A", "", "", "", "", "", "",
                thematique ? "true" : "false", ordre, 0, 1);
    }

    @Test
    public void examSeriesStateFollowsItsQuestions() {
        for (int i = 1; i <= 39; i++) bdd.insertQuestion(question(String.format("01%02d", i), "C", "1", false, 0));
        bdd.updateResultSerieExamById("1");
        // With 39 questions the series state stays 0, the same as not yet downloaded.
        assertEquals(0, bdd.getSerieWithId("1").getEtat_serie());      // 39 questions: to download

        bdd.insertQuestion(question("0140", "C", "1", false, 0));
        bdd.updateResultSerieExamById("1");
        Serie serie = bdd.getSerieWithId("1");
        // The 40th question makes it state 2, with all 40 to do.
        assertEquals(2, serie.getEtat_serie());                         // 40 to do: active
        assertEquals(40, serie.getNb_TODO());
        assertEquals(40, bdd.getListeQuestionTODOFromIdSerieExam("1").size());

        for (Question q : bdd.getListeQuestionFromIdSerieExam("1")) {
            // 30 answers of A and 10 of B give 30 right and 10 wrong, and with no question left to
            // do the state becomes 3.
            q.setReponse_user_exam(q.getNumero_question_int() <= 30 ? "A" : "B");
            bdd.updateQuestion(q);
        }
        bdd.updateResultSerieExamById("1");
        serie = bdd.getSerieWithId("1");
        assertEquals(3, serie.getEtat_serie());                         // all answered: finished
        assertEquals(30, serie.getNb_OK());
        assertEquals(10, serie.getNb_KO());

        int id = bdd.getListeQuestionFromIdSerieExam("1").get(0).getId();
        // removeQuestionWithID returns the number of rows deleted, here one.
        assertEquals(1, bdd.removeQuestionWithID(id));
        assertEquals(39, bdd.getListeQuestionFromIdSerieExam("1").size());
    }

    @Test
    public void themeSeriesStateFollowsItsThematicQuestions() {
        for (int i = 1; i <= 20; i++) bdd.insertQuestion(question(String.format("T70%02d", i), "C", "", true, i));
        // An exam question of theme C is added to show that it is left out of the theme series
        // counts.
        bdd.insertQuestion(question("0101", "C", "1", false, 0));      // an exam question of the same theme
        bdd.updateResultSerieThemeByIdTheme("C");
        assertEquals(2, bdd.getSerieWithLettrage("C").getEtat_serie());

        for (Question q : bdd.getListeQuestionFromIdSerieTheme("C")) {
            // Only the question of order 1 gets the wrong D, so 19 right and 1 wrong out of the 20
            // thematic questions; the exam question is not counted.
            q.setReponse_user_theme(q.getNum_ordre_vu_thematique() == 1 ? "D" : "A");
            bdd.updateQuestion(q);
        }
        bdd.updateResultSerieThemeByIdTheme("C");
        Serie serie = bdd.getSerieWithLettrage("C");
        assertEquals(3, serie.getEtat_serie());
        assertEquals(19, serie.getNb_OK());
        assertEquals(1, serie.getNb_KO());
    }

    private com.obterio.prepacode22.helper.Serie helper(String images, String libelle) {
        // getInstance returns a shared instance, which is why initializeVar runs before each use;
        // SerieTest reads the same instance with getInstance(null, null).
        com.obterio.prepacode22.helper.Serie helper = com.obterio.prepacode22.helper.Serie.getInstance("/enc/", "/lisible/");
        helper.initializeVar(false);
        Question q = question("0105", "C", "1", false, 0);
        q.setImg_question(images);
        q.setLib_question(libelle);
        helper.setmQR(q);
        return helper;
    }

    @Test
    public void blinkingImageAlternatesWithThePreviousOne() {
        // Images are separated by ¤, each with #seconds; a name ending in C blinks.
        com.obterio.prepacode22.helper.Serie helper = helper("1.jpg#0¤2C.jpg#0¤3.jpg#4", "");
        CkCrypt2 crypt = new CkCrypt2();
        crypt.put_CryptAlgorithm("arc4");
        crypt.put_EncodingMode("hex");
        helper.initTabImagesToPlay(true, crypt);
        helper.manageTimingImage();
        // The blinking 2C alternates with the image before it: 1, 2C, 1, 2C, 1, then 3, with 1000
        // ms between the switches and 0 around them.
        assertEquals(Arrays.asList("/lisible/1.jpg", "/lisible/2C.jpg", "/lisible/1.jpg", "/lisible/2C.jpg",
                "/lisible/1.jpg", "/lisible/3.jpg"), helper.getListeNomImage());
        assertEquals(Arrays.asList(0, 1000, 1000, 1000, 1000, 0), helper.getListTimingWait());
        assertFalse(helper.isbClignotementfinalContinue());

        helper = helper("1.jpg#0¤2.jpg#2.5¤3C.jpg#0", "");
        helper.initTabImagesToPlay(true, crypt);
        helper.manageTimingImage();
        // When the blinking image comes last, blinking continues after the sequence on 3C.
        assertTrue(helper.isbClignotementfinalContinue());
        assertEquals("/lisible/3C.jpg", helper.getsNomClignotant());
        // "#2.5" on the second image becomes a 2500 ms wait.
        assertEquals(2500, (int) helper.getListTimingWait().get(1));

        helper = helper("", "");                                         // a question without image, after one with
        helper.initTabImagesToPlay(true, crypt);
        helper.manageTimingImage();
        // The shared instance must not keep the previous question's images when the new question
        // has none.
        assertTrue(helper.getListeNomImage().isEmpty());
    }

    @Test
    public void labelParsesIntoOneOrTwoParts() {
        com.obterio.prepacode22.helper.Serie helper = helper("",
                "<Question>Q</Question><lib_1>je peux :</lib_1><A>a</A><B>b</B><lib_2>je dois :</lib_2><C>c</C><D>d</D>");
        helper.initLibQuestion();
        assertFalse(helper.isbCas_one());
        assertEquals("je peux :", helper.getsSsLib1());
        assertEquals("d", helper.getsD());

        helper = helper("", "<Question>Q</Question><A>a</A><B>b</B><C>c</C>");
        helper.initLibQuestion();
        assertTrue(helper.isbCas_one());
        assertEquals("Q", helper.getsLibQuestion());
        // A label without lib parts is a single part, and an absent D gives an empty string.
        assertEquals("", helper.getsD());
    }
}
