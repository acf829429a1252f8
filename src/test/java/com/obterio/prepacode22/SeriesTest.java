/*
 * Checks the series type choice, the series lists and the download of exam series 1 from
 * ServeurWsMobile, including failures. telechargerSerie1 and ouvrirTelechargement are shared with
 * SerieTest and ErreursTest: they open the list, click the first row, wait for the download screen
 * to be ready and confirm. Failures are produced by changing the download screen's MD5 or the
 * server's archive, then waiting for the warning dialog.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.prepacode22.activity.PrepacodeChoixTypeSeriesActivity;
import com.obterio.prepacode22.activity.PrepacodeListeSeriesActivity;
import com.obterio.prepacode22.activity.PrepacodeNettoyageMediasActivity;
import com.obterio.prepacode22.activity.PrepacodeTelechargerActivity;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServeurWsMobile;

/** Choose a series type, list the series, download exam series 1 from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * Unzipped media live under this path in external storage.
     */
    static final String MEDIAS = "/Android/data/com.obterio.prepacode22/unzipped/";

    @Before
    public void setUp() throws Exception {
        Appareil.demarrer();
    }

    static Intent liste(int typeTest) {
        // ID_TYPE_TEST selects the list: 1 themes, 2 exams, 4 errors, as the choice screen test
        // shows.
        return new Intent().putExtra("ID_TYPE_TEST", typeTest);
    }

    /** opens the exam list, downloads series 1 through the download screen, returns to the list */
    static PrepacodeListeSeriesActivity telechargerSerie1() throws Exception {
        PrepacodeListeSeriesActivity liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2));
        PrepacodeTelechargerActivity dl = ouvrirTelechargement(liste);
        Appareil.cliquer(dl.findViewById(R.id.btn_RAE_Ok));
        Appareil.attendre(dl::isFinishing);
        // The list is launched again so that its rows reflect the finished download.
        return Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2));
    }

    static PrepacodeTelechargerActivity ouvrirTelechargement(PrepacodeListeSeriesActivity liste) throws Exception {
        LinearLayout lignes = liste.findViewById(R.id.ly_serie);
        Appareil.cliquer(lignes.getChildAt(0));
        PrepacodeTelechargerActivity dl = Appareil.suivante(liste, PrepacodeTelechargerActivity.class);
        // The OK button appears only when the download screen is ready, so callers may click it
        // right after this returns.
        Appareil.attendre(() -> dl.findViewById(R.id.btn_RAE_Ok).getVisibility() == View.VISIBLE);
        return dl;
    }

    /** gives the download screen this MD5, starts it and waits for the failure's warning */
    private static void telechargerEnEchec(PrepacodeTelechargerActivity dl, String md5) throws Exception {
        Field json = PrepacodeTelechargerActivity.class.getDeclaredField("jSonQuestion");
        json.setAccessible(true);
        ((JSONObject) json.get(dl)).put("md5", md5);
        Appareil.cliquer(dl.findViewById(R.id.btn_RAE_Ok));
        // Both the dialog's presence and its message are checked, since another dialog could be
        // showing.
        Appareil.attendre(() -> Appareil.dialogue() != null && Appareil.dialogue().isShowing()
                && dl.getString(R.string.probleme_telechargement_serie).equals(Appareil.messageDialogue()));
    }

    @Test
    public void choiceScreenOpensEachListAndTheCleanup() {
        PrepacodeChoixTypeSeriesActivity choix = Appareil.lancer(PrepacodeChoixTypeSeriesActivity.class, new Intent());
        int[][] boutons = {{R.id.btn_tcs_serie_thematique, 1}, {R.id.btn_tcs_serie_examen, 2}, {R.id.btn_tcs_erreur, 4}};
        for (int[] b : boutons) {
            Appareil.cliquer(choix.findViewById(b[0]));
            Intent intent = shadowOf(choix).getNextStartedActivity();
            assertEquals(PrepacodeListeSeriesActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(b[1], intent.getIntExtra("ID_TYPE_TEST", 0));
        }
        Appareil.cliquer(choix.findViewById(R.id.btn_tcs_nettoyage));
        Appareil.suivante(choix, PrepacodeNettoyageMediasActivity.class);
    }

    @Test
    public void downloadsExamSeries1AndListShowsItActive() throws Exception {
        PrepacodeListeSeriesActivity liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2));
        LinearLayout lignes = liste.findViewById(R.id.ly_serie);
        // A row not yet downloaded uses txt_srs_nom_serietd, while a downloaded one uses
        // txt_srs_nom_serie.
        assertEquals("Série N°1", ((TextView) lignes.getChildAt(0).findViewById(R.id.txt_srs_nom_serietd)).getText());

        PrepacodeTelechargerActivity annule = ouvrirTelechargement(liste);
        Appareil.cliquer(annule.findViewById(R.id.btn_RAE_Annuler));
        assertTrue(annule.isFinishing());
        // Cancelling finishes the download screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(annule).getResultCode());

        PrepacodeTelechargerActivity dl = ouvrirTelechargement(liste);
        assertEquals("Télécharger la série : Série N°1",
                ((TextView) dl.findViewById(R.id.txt_titre_telecharger)).getText().toString());
        // The size label ends in "Ko".
        assertTrue(((TextView) dl.findViewById(R.id.txt_taille)).getText().toString().endsWith("Ko"));
        Appareil.cliquer(dl.findViewById(R.id.btn_RAE_Ok));
        Appareil.attendre(dl::isFinishing);

        File medias = new File(Environment.getExternalStorageDirectory(), MEDIAS);
        // Files under visuels are stored in .visuels, and the archive is deleted once extracted.
        assertTrue(new File(medias, ".visuels/0101_1.jpg").exists());
        assertTrue(new File(medias, "sons/Q0140.wav").exists());
        assertFalse(new File(medias, "serie1.zip").exists());
        List<Question> questions = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication())
                .getListeQuestionFromIdSerieExam("1");
        assertEquals(40, questions.size());
        // Series 1 gives 40 questions, with getFromFree at 1.
        assertEquals(1, questions.get(0).getFromFree());

        liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2));
        View ligne = ((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildAt(0);
        assertEquals("Série N°1", ((TextView) ligne.findViewById(R.id.txt_srs_nom_serie)).getText());
        // After the download all 40 questions are unanswered (gray).
        assertEquals("40", ((TextView) ligne.findViewById(R.id.txt_sub_row_serie_nbGris)).getText());
    }

    @Test
    public void zipWithWrongMd5IsDeletedAndReported() throws Exception {
        PrepacodeTelechargerActivity dl = ouvrirTelechargement(
                Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2)));
        // With this MD5 the download is refused, and neither the archive nor any question is kept.
        telechargerEnEchec(dl, "00000000000000000000000000000000");

        assertFalse(new File(Environment.getExternalStorageDirectory(), MEDIAS + "serie1.zip").exists());
        assertTrue(SqliteBDD.getSingleton(dl).getListeQuestionFromIdSerieExam("1").isEmpty());
    }

    @Test
    public void zipBrokenMidwayIsReportedAndTheSeriesStaysToDownload() throws Exception {
        PrepacodeTelechargerActivity dl = ouvrirTelechargement(
                Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(2)));
        Field champ = ServeurWsMobile.class.getDeclaredField("zips");
        champ.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, byte[]> zips = (Map<String, byte[]>) champ.get(null);
        byte[] complet = zips.get("/zip/serie1.zip");
        // Cutting at half ends the archive inside an entry.
        byte[] coupe = Arrays.copyOf(complet, complet.length / 2);         // the archive ends inside an entry
        zips.put("/zip/serie1.zip", coupe);
        StringBuilder md5 = new StringBuilder();
        // The MD5 is computed on the cut bytes, in two lowercase hex digits per byte, so the check
        // passes and the failure comes from the extraction.
        for (byte b : MessageDigest.getInstance("MD5").digest(coupe)) md5.append(String.format("%02x", b));
        telechargerEnEchec(dl, md5.toString());

        File medias = new File(Environment.getExternalStorageDirectory(), MEDIAS);
        assertFalse(new File(medias, "serie1.zip").exists());
        assertTrue(SqliteBDD.getSingleton(dl).getListeQuestionFromIdSerieExam("1").isEmpty());
        // The series stays in state 0, so it can be downloaded again.
        assertEquals(0, SqliteBDD.getSingleton(dl).getSerieWithId("1").getEtat_serie());
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(complet))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {                 // no file kept half-written
                File f = new File(medias, e.getName().replace("visuels", ".visuels"));
                // Each file left on disk must have the entry's full size; visuels is mapped to
                // .visuels as in the extraction.
                if (f.exists()) assertEquals(e.getName(), zip.readAllBytes().length, f.length());
            }
        }
    }

    @Test
    public void withoutNetworkTheListAsksForInternet() {
        Appareil.reseau(false);
        PrepacodeListeSeriesActivity liste = Appareil.lancer(PrepacodeListeSeriesActivity.class, liste(1));
        View ligne = ((LinearLayout) liste.findViewById(R.id.ly_serie)).getChildAt(0);
        assertEquals("Circulation routière", ((TextView) ligne.findViewById(R.id.txt_srs_nom_serietd)).getText());
        Appareil.cliquer(ligne);
        // Without network a click on a row shows msg_internet_necessaire and starts no activity.
        assertEquals(liste.getString(R.string.msg_internet_necessaire), Appareil.messageDialogue());
        assertNull(shadowOf((Activity) liste).getNextStartedActivity());
    }
}
