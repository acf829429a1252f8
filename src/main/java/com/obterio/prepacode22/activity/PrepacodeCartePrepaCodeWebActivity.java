/*
 * Activates the app from a login and password. The OK button runs completude, then verifData, then
 * asks the user to confirm the typed values, and confirming starts
 * ActivationPrepamoCodeWebAsyncTask. That task encrypts the password with ARC4 and builds a GET
 * URL whose params value is a percent-encoded JSON object. It sends the URL through
 * RestJsonClient.connect off the UI thread. Back on the UI thread, a true activation flag leads to
 * activerAppli, a rebuild of the series data through sqliBdd and closing the screen, and anything
 * else shows the server's reponse or a generic invalid-response message.
 */
package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.chilkatsoft.CkCrypt2;
import com.obterio.prepacode22.R;
import com.obterio.tools.RestJsonClient;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepacodeCartePrepaCodeWebActivity extends PrepacodeCartePrepaXActivity
{
	private EditText		edt_carte_prepaweb_login=null;
	private EditText		edt_carte_prepaweb_pswd=null;
	private ImageView		btn_retour = null;

	View.OnClickListener 	action_carte_prepaweb = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// The && short-circuits, so verifData and its error dialog run only after completude
			// has found both fields filled.
			if ( completude() && verifData())
			{
				AlertDialog.Builder		alertCompletude = new AlertDialog.Builder(PrepacodeCartePrepaCodeWebActivity.this);


				// Fills the resource's format placeholders with the login, then the password, in
				// that order.
				alertCompletude.setMessage(String.format(Rsrc.getString(R.string.msg_verif_info_prepacode),
						edt_carte_prepaweb_login.getText().toString(),edt_carte_prepaweb_pswd.getText().toString()));

				// Only the button labelled by btn_OUI starts the activation task; the other button
				// goes to oclAnnuler, and cancelling just closes the dialog.
				alertCompletude.setPositiveButton(R.string.btn_NON,oclAnnuler);
				alertCompletude.setNegativeButton(R.string.btn_OUI,oclGoActivation);
				alertCompletude.setCancelable(true);
				alertCompletude.setIcon(R.drawable.ic_menu_add);
				alertCompletude.setTitle("Attention");
				alertCompletude.show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.carte_prepacodeweb);

		// recupElementUI must run before gestionEvenement, which attaches listeners to the views
		// it looks up; in the other order the buttons would still be null.
		recupElementUI();
		gestionEvenement();
	}

	@Override
	public void recupElementUI()
	{
		btn_retour = (ImageView)		findViewById(R.id.img_sub_row_retour_fleche);

		edt_carte_prepaweb_login = (EditText)findViewById(R.id.edt_carte_prepameb_login);
		edt_carte_prepaweb_pswd=(EditText)findViewById(R.id.edt_carte_prepamweb_pswd);

		btn_carte_prepa_annuler=(Button)findViewById(R.id.btn_RAE_Annuler);
		btn_carte_prepa_ok=(Button)findViewById(R.id.btn_RAE_Ok);
	}

	@Override
	public void gestionEvenement() 
	{
		// The back arrow and the cancel button share oclFermerActivity, so both close the screen
		// without sending anything.
		btn_retour.setOnClickListener(oclFermerActivity);
		btn_carte_prepa_annuler.setOnClickListener(oclFermerActivity);
		btn_carte_prepa_ok.setOnClickListener(action_carte_prepaweb);
	}
	
	/**
	 * Returns false and shows one dialog when the login or the password is empty. Each missing
	 * field fills its slot with its label, and a present field fills it with an empty string, so
	 * an empty password alone formats with ("", votre_MotDePasse).
	 */
	private boolean completude()
	{
		boolean	bValRetour = true;
		boolean	bLoginTODO,bPswdTODO;

		bLoginTODO	=	( (edt_carte_prepaweb_login.getText().length())>0 )? false:true;
		bPswdTODO	=	( (edt_carte_prepaweb_pswd.getText().length())>0 )? false:true;

		if ( bPswdTODO || bLoginTODO )
		{
			AlertDialog.Builder		alertCompletude;

			bValRetour = false;

			alertCompletude = new AlertDialog.Builder(this);

			alertCompletude.setMessage(String.format(Rsrc.getString(R.string.msg_vous_devez_renseigner2),
					(bLoginTODO ? Rsrc.getString(R.string.votre_Login): ""),
					(bPswdTODO ? Rsrc.getString(R.string.votre_MotDePasse): "") ) );
			
			alertCompletude.setNeutralButton(R.string.btn_OK,oclAnnuler);
			alertCompletude.setCancelable(true);
			alertCompletude.setIcon(R.drawable.ic_menu_help);
			alertCompletude.setTitle("Attention");
			alertCompletude.show();
		}

		return bValRetour;
	}
	/**
	 * verif saisie informations
	 * @return
	 */
	private boolean verifData()
	{
		Boolean bNotAlpha = false;
		boolean	 bVerifOK = true;;

		// Both fields must hold one or more ASCII letters, digits or dots, so "ab.12" passes while
		// "ab-12" or an accented letter fails. Either failure sets the same flag, so only one
		// dialog is shown.
		Pattern pattern = Pattern.compile("^[0-9a-zA-Z.]+$");

		if( !pattern.matcher(edt_carte_prepaweb_login.getText().toString()).matches())
			bNotAlpha = true;
		if( !pattern.matcher(edt_carte_prepaweb_pswd.getText().toString()).matches())
			bNotAlpha = true;

		if (bNotAlpha)
		{
			bVerifOK = false;
			AlertDialog.Builder		alertCompletude;

			alertCompletude = new AlertDialog.Builder(this);
			alertCompletude.setMessage(R.string.msg_info_saisie_incorrecte);

			alertCompletude.setNeutralButton(R.string.btn_OK,oclAnnuler);
			alertCompletude.setCancelable(true);
			alertCompletude.setIcon(R.drawable.ic_menu_help);
			alertCompletude.setTitle("Attention");
			alertCompletude.show();
		}

		return bVerifOK;
	}

	/**********ASYNCK TASK******************************************************************************/
	public class ActivationPrepamoCodeWebAsyncTask extends android.os.AsyncTask<Void, Integer, JSONObject>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Dialog id 1 is the progress dialog, and onPostExecute dismisses it on both the
			// success and the error branch.
			showDialog(1);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			String 		sNomMethode= "activerMobile";

			//	//login&mdp&permis
			String 		sLogin= edt_carte_prepaweb_login.getText().toString();
			String 		sPass = edt_carte_prepaweb_pswd.getText().toString();

			//cryptage du mot de passe dans une clef arc4
			CkCrypt2 crypt = new CkCrypt2();

			boolean success;
			// A failed unlock is only printed, and the encryption below still runs.
			success = crypt.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true)
			{
				System.out.println("Crypt component unlock failed");
			}

			// Set the properties
			crypt.put_CryptAlgorithm("arc4");
			// ARC4 with a 128-bit key, with the same hex string set as key and IV. Encoding mode
			// hex makes encryptStringENC return the ciphertext as hex digits, so it needs no
			// escaping in the URL.
			crypt.put_KeyLength(128);
			crypt.put_EncodingMode("hex"); //hexa outpuyt
			String Key = "YOUR_HEX_ENCRYPTION_KEY";
			crypt.SetEncodedKey(Key, "hex");
			crypt.SetEncodedIV(Key, "hex");
			String SPassCrypted = crypt.encryptStringENC(sPass);


			StringBuilder		sURL = new StringBuilder();
			//appel des web services par méthode
			sURL.append(getString(R.string.url_ws_mobile)+"?");
			sURL.append("action=");
			sURL.append(sNomMethode);
			// %7b and %7d are percent-encoded braces and %22 a double quote, so params decodes to
			// {"login":"...","mdp":"...","permis":"mb"}.
			sURL.append("&params=%7b");
			{
				//	//login&mdp&permis
				sURL.append("%22login%22:");
				// A raw & would end the params value in the query string, so it is swapped for the
				// §error§ token. Other characters go in unencoded, and verifData has already
				// limited them to letters, digits and dots.
				sURL.append("%22").append(sLogin.replace("&", "§error§")).append("%22").append(",");
				sURL.append("%22mdp%22:");
				sURL.append("%22").append(SPassCrypted.replace("&", "§error§")).append("%22").append(",");
				sURL.append("%22permis%22:");
				sURL.append("%22").append("mb").append("%22");

			}
			sURL.append("%7d");

			// The result of connect is handed to onPostExecute on the UI thread.
			JSONObject	jsss = RestJsonClient.connect(sURL.toString());

			return jsss;
		}

		@Override
		protected void onPostExecute(JSONObject jsresult)
		{
			jSonQuestion = jsresult;
			String						sValid,sReponse;

			try
			{
				sValid = jsresult.getString("activation");
				sReponse = jsresult.getString("reponse");

				// Uses contains rather than equals, so any activation value holding "true" in any
				// letter case, such as "True", counts as success.
				if ( sValid.toLowerCase().contains("true"))
				{
					String		sFour = jsresult.getString("four");
					String		sIdEleve = jsresult.getJSONObject("reponse").getString("id_eleve");

					// The plain password typed by the user, not the encrypted one, goes to
					// activerAppli together with the login, id_eleve and the server's four value.
					activerAppli("",edt_carte_prepaweb_login.getText().toString(),
							edt_carte_prepaweb_pswd.getText().toString(),
							69,"","",sIdEleve,sFour);
					// Rebuilds the series data in this sequence, recreating the table first so
					// that the insert and the two updates act on it.
					sqliBdd.recreerTableSerie();
					sqliBdd.insertSerieFromXML_FULL();
					sqliBdd.updateSerieEXAM_Full_plus();
					sqliBdd.updateSerieTHEME_full_plus();

					// The progress dialog is dismissed before fermerActivity closes the screen.
					dismissDialog(1);
					fermerActivity();
				}
				else
				{
					dismissDialog(1);
					afficherMessageErreurRetour(sReponse);
				}
			}
			catch (JSONException e)
			{
				// A missing key or wrong type in the response ends here: the spinner is closed and
				// the generic invalid-response message is shown.
				e.printStackTrace();
				dismissDialog(1);
				afficherMessageErreurRetour(MSG_REPONSE_SERVEUR_INVALIDE);
			}
		}
	}

	/***************************************** RECUPERATION DES EVENEMENTS CLIC BOUTON***************************/
	DialogInterface.OnClickListener				oclGoActivation = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface arg0, int arg1)
		{
			// An AsyncTask instance can execute only once, so each confirmation creates a new one.
			ActivationPrepamoCodeWebAsyncTask	trait = new ActivationPrepamoCodeWebAsyncTask();
			trait.execute();
		}
	};
}
