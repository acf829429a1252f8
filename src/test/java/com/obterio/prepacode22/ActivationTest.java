/*
 * Robolectric tests of the activation screens and the settings reset. Every test starts through
 * Appareil.demarrer, so the database already holds the first-run data and the activation value 1.
 * Screens are driven by clicks and checked through the latest alert's message. Each server answer
 * here is a refusal, so the tests check the field validation, the confirmation text and the
 * refusal message, and that the activation value stays 1. One test stops the server to check the
 * unreachable case.
 */
package com.obterio.prepacode22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.obterio.prepacode22.activity.PrepacodeActiverCompteActivity;
import com.obterio.prepacode22.activity.PrepacodeCartePrepaCodeWebActivity;
import com.obterio.prepacode22.activity.PrepacodeCartePrepaMobileActivity;
import com.obterio.prepacode22.activity.PrepacodeCartePrepaXActivity;
import com.obterio.prepacode22.activity.PrepacodeParametreActivity;
import com.obterio.prepacode22.bdd.SqliteBDD;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ServeurWsMobile;

/** Account activation against the licence server stand-in (it refuses), and the settings reset. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * This is fetched after demarrer has cleared the singleton field, so it is the instance the
     * activities of this test use.
     */
    private SqliteBDD bdd;

    @Before
    public void setUp() throws Exception {
        Appareil.demarrer();
        bdd = SqliteBDD.getSingleton(RuntimeEnvironment.getApplication());
    }

    private static void saisir(Activity a, int id, String texte) {
        ((EditText) a.findViewById(id)).setText(texte);
    }

    /**
     * The activation request answers asynchronously, so this polls through Appareil.attendre. Only
     * the start of the message is compared.
     */
    private static void attendreRefus(Activity a, String debut) throws InterruptedException {
        Appareil.attendre(() -> Appareil.messageDialogue().startsWith(debut));
    }

    @Test
    public void activationScreenOffersItsChoicesBeforeActivation() {
        // All three choices must be enabled while no account is activated.
        PrepacodeActiverCompteActivity activer = Appareil.lancer(PrepacodeActiverCompteActivity.class, new Intent());
        int[] ids = {R.id.btn_activer_cpt_prepamobile, R.id.btn_activer_cpt_prepaweb, R.id.btn_activer_cpt_series_libre};
        for (int id : ids) assertTrue(activer.findViewById(id).isEnabled());
        // Each click is checked by the intent it started, and suivante fails unless the next
        // started activity is the expected class.
        Appareil.cliquer(activer.findViewById(R.id.btn_activer_cpt_prepamobile));
        Appareil.suivante(activer, PrepacodeCartePrepaMobileActivity.class);
        Appareil.cliquer(activer.findViewById(R.id.btn_activer_cpt_prepaweb));
        Appareil.suivante(activer, PrepacodeCartePrepaCodeWebActivity.class);
        // The free-series choice is checked only by the screen finishing.
        Appareil.cliquer(activer.findViewById(R.id.btn_activer_cpt_series_libre));
        assertTrue(activer.isFinishing());
    }

    @Test
    public void cardFormChecksItsFieldsThenTheServerRefuses() throws Exception {
        PrepacodeCartePrepaMobileActivity carte = Appareil.lancer(PrepacodeCartePrepaMobileActivity.class, new Intent());
        // With every field empty, a single message from msg_vous_devez_renseigner names the four
        // missing fields, in the order code, name, first name, birth date.
        Appareil.cliquer(carte.findViewById(R.id.btn_RAE_Ok));
        assertEquals(carte.getString(R.string.msg_vous_devez_renseigner, carte.getString(R.string.votre_Code),
                carte.getString(R.string.votre_Nom), carte.getString(R.string.votre_PreNom),
                carte.getString(R.string.votre_DateNaissance)), Appareil.messageDialogue());

        Appareil.cliquer(carte.findViewById(R.id.btn_carte_prepamobile_date_naiss));
        // The date button opens a DatePickerDialog, and confirming it with the positive button
        // sets the button's text, which is read back later for the confirmation message.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2000, 0, 15);
        Appareil.cliquer(date.getButton(DialogInterface.BUTTON_POSITIVE));
        saisir(carte, R.id.edt_carte_prepamobile_code, "AB12");
        // A hyphenated name gets msg_info_saisie_incorrecte instead of the confirmation. Only the
        // name changes before the next try, and that try passes.
        saisir(carte, R.id.edt_carte_prepamobile_nom, "Du-pont");
        saisir(carte, R.id.edt_carte_prepamobile_prenom, "Jean");
        Appareil.cliquer(carte.findViewById(R.id.btn_RAE_Ok));
        assertEquals(carte.getString(R.string.msg_info_saisie_incorrecte), Appareil.messageDialogue());

        saisir(carte, R.id.edt_carte_prepamobile_nom, "Dupont");
        Appareil.cliquer(carte.findViewById(R.id.btn_RAE_Ok));
        String dateSaisie = ((Button) carte.findViewById(R.id.btn_carte_prepamobile_date_naiss)).getText().toString();
        // The confirmation lists code, name, first name and the date exactly as the button
        // displays it.
        assertEquals(carte.getString(R.string.msg_verif_info_prepamobile, "AB12", "Dupont", "Jean", dateSaisie),
                Appareil.messageDialogue());
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE);              // "Oui": sends activerCarte
        // After the refusal the form stays open and the activation value is still the 1 from the
        // first run.
        attendreRefus(carte, "Carte AB12 refusée");
        assertFalse(carte.isFinishing());
        assertEquals(1, bdd.getActivated());
    }

    @Test
    public void webIdFormChecksItsFieldsThenTheServerRefuses() throws Exception {
        PrepacodeCartePrepaCodeWebActivity web = Appareil.lancer(PrepacodeCartePrepaCodeWebActivity.class, new Intent());
        saisir(web, R.id.edt_carte_prepameb_login, "jean.dupont");
        Appareil.cliquer(web.findViewById(R.id.btn_RAE_Ok));
        // Only the password is empty, so msg_vous_devez_renseigner2 gets an empty first argument
        // and the password label as the second.
        assertEquals(web.getString(R.string.msg_vous_devez_renseigner2, "", web.getString(R.string.votre_MotDePasse)),
                Appareil.messageDialogue());

        saisir(web, R.id.edt_carte_prepamweb_pswd, "secret1");
        Appareil.cliquer(web.findViewById(R.id.btn_RAE_Ok));
        // The confirmation repeats the login and password as they were typed.
        assertEquals(web.getString(R.string.msg_verif_info_prepacode, "jean.dupont", "secret1"), Appareil.messageDialogue());
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE);              // "Oui": sends activerMobile
        attendreRefus(web, "Identifiant jean.dupont refusé");
        assertEquals(1, bdd.getActivated());
    }

    @Test
    public void withTheServerOutOfReachBothFormsCloseTheirProgressAndSaySo() throws Exception {
        // Stopping the HTTP server and nulling its static field make both requests below fail when
        // they connect.
        Field champ = ServeurWsMobile.class.getDeclaredField("serveur");   // the next setUp starts it again
        champ.setAccessible(true);
        ((HttpServer) champ.get(null)).stop(0);
        champ.set(null, null);

        PrepacodeCartePrepaMobileActivity carte = Appareil.lancer(PrepacodeCartePrepaMobileActivity.class, new Intent());
        // The tasks are started directly instead of through the OK button and its confirmation
        // dialog.
        carte.new ActivationPrepamobileAsyncTask().execute();
        PrepacodeCartePrepaCodeWebActivity web = Appareil.lancer(PrepacodeCartePrepaCodeWebActivity.class, new Intent());
        web.new ActivationPrepamoCodeWebAsyncTask().execute();
        for (Activity a : new Activity[] {carte, web}) {
            // mProgressDialog is declared in PrepacodeCartePrepaXActivity, so the field must be
            // looked up on that class and not on the subclass. Each loop waits until that form's
            // spinner is no longer showing.
            Field progression = PrepacodeCartePrepaXActivity.class.getDeclaredField("mProgressDialog");
            progression.setAccessible(true);
            Appareil.attendre(() -> {
                try {
                    return !((Dialog) progression.get(a)).isShowing();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Both forms show the same text, MSG_REPONSE_SERVEUR_INVALIDE, so reading only the latest
        // alert is enough.
        assertEquals("Réponse du serveur invalide, veuillez réessayer.", Appareil.messageDialogue());
        assertEquals(1, bdd.getActivated());
    }

    @Test
    public void settingsResetEmptiesQuestionsAndReloadsTheLightSeries() {
        // A question row and a series-state change are put in first, so the reset has something to
        // undo.
        bdd.insertQuestion(ReglesSerieTest.question("0101", "C", "1", false, 0));
        // updateEtatSerie is wrapped in an explicit openDatabase and close.
        bdd.openDatabase();
        bdd.updateEtatSerie(3);
        bdd.close();
        PrepacodeParametreActivity param = Appareil.lancer(PrepacodeParametreActivity.class, new Intent());
        Appareil.cliquer(param.findViewById(R.id.btn_tcs_init));
        assertEquals(param.getString(R.string.msg_attention_suppression), Appareil.messageDialogue());
        Appareil.repondre(DialogInterface.BUTTON_NEGATIVE);              // "Réinitialiser"

        // After the reset there are no questions for exam series 1, series 1 and the series
        // lettered C are back to state 0, and "2", "0" lists exactly one series, the same count
        // DemarrageTest finds after the first run.
        assertTrue(bdd.getListeQuestionFromIdSerieExam("1").isEmpty());
        assertEquals(0, bdd.getSerieWithId("1").getEtat_serie());
        assertEquals(0, bdd.getSerieWithLettrage("C").getEtat_serie());
        assertEquals(1, bdd.getListeSerie("2", "0").size());
    }
}
