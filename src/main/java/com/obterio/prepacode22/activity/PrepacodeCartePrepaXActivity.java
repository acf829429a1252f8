/*
 * Shared base for the activation forms, which ask the server to activate the app and then record
 * or report its answer. The button, request and dialog fields are protected so subclasses fill and
 * use them. Asking for dialog id 1 opens a spinner that cannot be cancelled. activerAppli stores
 * the granted activation and afficherMessageErreurRetour shows a refusal. The two
 * PrepacodeMesEcrans data steps are empty here, so a subclass only overrides them when it has data
 * to read.
 */
package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Activation;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * Base des formulaires d'activation (carte Prepamobile, identifiant web) : boutons,
 * dialog de progression, enregistrement de l'activation accordee par le serveur
 */
public abstract class PrepacodeCartePrepaXActivity extends PrepacodeSuperActivity implements PrepacodeMesEcrans {

	/** reponse du serveur illisible ou sans un champ attendu (serveur injoignable compris) */
	protected static final String MSG_REPONSE_SERVEUR_INVALIDE = "Réponse du serveur invalide, veuillez réessayer.";

	protected Button btn_carte_prepa_annuler = null;
	protected Button btn_carte_prepa_ok = null;
	protected JSONObject jSonQuestion = null;
	protected ProgressDialog mProgressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 1) {
			// The dialog is both shown and returned, and its handle is kept in mProgressDialog so
			// it can be closed later. The field stays null until id 1 is first requested, and any
			// other id gets null back.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Activation en cours");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Because it cannot be cancelled, the back key cannot hide the spinner while a request
			// is running.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			dialog = mProgressDialog;
		}
		return dialog;
	}

	/**
	 * Enregistre l'activation complete (2) renvoyee par le serveur
	 */
	protected void activerAppli(String codePrepamobile, String login, String pass, int nbRestant,
			String nom, String prenom, String codeEleve, String four) {
		// Both date arguments get the same current time, and the 0 and 2 arguments are the same on
		// every call. The row is written through the SqliteBDD singleton set up by the base
		// activity.
		Activation activation = new Activation(0, codePrepamobile, login, pass, new Date(),
				new Date(), nbRestant, nom, prenom, 2, codeEleve, four);
		sqliBdd.insertActivation(activation);
	}

	/**
	 * Affiche le refus du serveur
	 */
	protected void afficherMessageErreurRetour(String sMessage) {
		AlertDialog.Builder alertErreur = new AlertDialog.Builder(this);
		alertErreur.setMessage(sMessage);
		// OK only dismisses the alert through oclAnnuler, so the form stays open for another
		// attempt.
		alertErreur.setNeutralButton(R.string.btn_OK, oclAnnuler);
		alertErreur.setCancelable(true);
		alertErreur.setIcon(R.drawable.ic_menu_help);
		alertErreur.setTitle("Attention");
		alertErreur.show();
	}

	@Override
	public void recupElementData() {
	}

	@Override
	public void initData() {
	}
}
