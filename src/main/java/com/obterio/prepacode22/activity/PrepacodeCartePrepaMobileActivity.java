/*
 * Activates the app from a card code, surname, first name and birth date. The OK button runs
 * completude, then verifData, then a confirmation dialog whose yes button starts
 * ActivationPrepamobileAsyncTask. The birth date comes from a DatePickerDialog. Its listener
 * stores year, month and day, updateDisplay formats them into the button label and into sDateJson,
 * and the listener then sets bDateSaisie, which completude requires. The task sends the three text
 * fields, the date and creation true as a percent-encoded JSON params value through
 * RestJsonClient.connect. On a true valid flag it calls activerAppli, rebuilds the series data and
 * closes the screen, and otherwise it shows an error.
 */
package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.tools.RestJsonClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepacodeCartePrepaMobileActivity extends PrepacodeCartePrepaXActivity implements PrepacodeMesEcrans
{
	protected EditText		edt_carte_prepamobile_prenom=null;
	protected EditText		edt_carte_prepamobile_nom=null;
	protected EditText		edt_carte_prepamobile_code=null;
	protected Button		btn_date_naissance=null;
	private ImageView		btn_retour = null;
	
	/**
	 * Set only by mDateSetListener, so it stays false until the user picks a date, and completude
	 * keeps failing until then.
	 */
	private boolean			bDateSaisie = false;
	
	View.OnClickListener 	action_carte_prepacodmobile = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0)
		{
			if ( completude() && verifData())
			{
				AlertDialog.Builder		alertCompletude = new AlertDialog.Builder(PrepacodeCartePrepaMobileActivity.this);

				// Placeholders are filled in order with code, surname, first name and the date
				// label shown on the button.
				alertCompletude.setMessage(String.format(Rsrc.getString(R.string.msg_verif_info_prepamobile),
						edt_carte_prepamobile_code.getText().toString(),
						edt_carte_prepamobile_nom.getText().toString(),
						edt_carte_prepamobile_prenom.getText().toString(),
						btn_date_naissance.getText().toString()));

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
		setContentView(R.layout.carte_prepamobile);

		// initData must run before the date button can open the picker, because onCreateDialog
		// seeds the picker from mYear, mMonth and mDay.
		recupElementUI();
		initData();
		gestionEvenement();
	}

	@Override
	public void recupElementUI()
	{
		btn_retour = (ImageView)		findViewById(R.id.img_sub_row_retour_fleche);

		edt_carte_prepamobile_prenom=(EditText)findViewById(R.id.edt_carte_prepamobile_prenom);
		edt_carte_prepamobile_nom=(EditText)findViewById(R.id.edt_carte_prepamobile_nom);
		edt_carte_prepamobile_code=(EditText)findViewById(R.id.edt_carte_prepamobile_code);
		btn_date_naissance=(Button)findViewById(R.id.btn_carte_prepamobile_date_naiss);

		btn_carte_prepa_annuler=(Button)findViewById(R.id.btn_RAE_Annuler);
		btn_carte_prepa_ok=(Button)findViewById(R.id.btn_RAE_Ok);

	}

	@Override
	public void gestionEvenement()
	{
		btn_retour.setOnClickListener(oclFermerActivity);

		btn_date_naissance.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first showDialog call for this id goes through onCreateDialog; after that,
				// the activity reuses the same dialog.
				showDialog(DATE_DIALOG_ID);
			}
		});
		btn_carte_prepa_annuler.setOnClickListener(oclFermerActivity);
		btn_carte_prepa_ok.setOnClickListener(action_carte_prepacodmobile);
	}

	/**
	 * verif saisie informations
	 * @return
	 */
	private boolean verifData()
	{
		// Each text field and the date must match letters, digits or dots after the substitutions
		// below, and any failure shows a single error dialog.
		Boolean bNotAlpha = false;
		boolean	 bVerifOK = true;;

		Pattern pattern = Pattern.compile("^[0-9a-zA-Z.]+$");

		if( !pattern.matcher(edt_carte_prepamobile_code.getText().toString().replace('.', '0')).matches())
			bNotAlpha = true;
		if( !pattern.matcher(edt_carte_prepamobile_nom.getText().toString().replace('.', '0')).matches())
			bNotAlpha = true;
		if( !pattern.matcher(edt_carte_prepamobile_prenom.getText().toString().replace('.', '0')).matches())
			bNotAlpha = true;
		// sDateJson has the form yyyy-MM-dd, so its dashes are turned into zeros to make an
		// all-digit string that passes. An empty sDateJson would fail the +, but completude runs
		// first and rejects a missing date.
		if( !pattern.matcher(sDateJson.toString().replace('-', '0')).matches())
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


	/**
	 * fonction pour verif des saisies
	 * @return
	 */
	private boolean completude()
	{
		boolean	bValRetour = true;
		boolean	bPrenomTODO,bNomTODO,bCodeTODO;

		// A field counts as missing only when its text length is zero; spaces count as input here,
		// but verifData rejects them.
		bPrenomTODO	=	( (edt_carte_prepamobile_prenom.getText().length())==0 )? true:false;
		bNomTODO	=	( (edt_carte_prepamobile_nom.getText().length())==0 )? true:false;
		bCodeTODO	=	( (edt_carte_prepamobile_code.getText().length())==0 )? true:false;

		// A missing date is tracked by bDateSaisie, not by the button text.
		if ( bNomTODO || bPrenomTODO || bCodeTODO || !bDateSaisie)
		{
			AlertDialog.Builder		alertCompletude;

			bValRetour = false;

			alertCompletude = new AlertDialog.Builder(this);

			// Given four arguments in the order code, surname, first name, date, with an empty
			// string in the slot of each field that is present.
			alertCompletude.setMessage(String.format(Rsrc.getString(R.string.msg_vous_devez_renseigner),
									   (bCodeTODO ? Rsrc.getString(R.string.votre_Code): ""),
									   (bNomTODO ? Rsrc.getString(R.string.votre_Nom): ""),
									   (bPrenomTODO ? Rsrc.getString(R.string.votre_PreNom): ""),
									   (!bDateSaisie? Rsrc.getString(R.string.votre_DateNaissance): "") ) );
			
			alertCompletude.setNeutralButton(R.string.btn_OK,oclAnnuler);
			alertCompletude.setCancelable(true);
			alertCompletude.setIcon(R.drawable.ic_menu_add);
			alertCompletude.setTitle("Attention");
			alertCompletude.show();
		}

		return bValRetour;
	}

	/***************************************** RECUPERATION DES DONNEES ***************************/

	@Override
	public void recupElementData() 
	{
	}

	/**
	 * Id 0 opens the date picker and id 1 the progress spinner, which are the two cases in
	 * onCreateDialog.
	 */
	static final int 								DATE_DIALOG_ID = 0;
    private int 									mYear;
    private int 									mMonth;
    private int 									mDay;
    
	@Override
	public void initData()
	{
		// Defaults the stored date to today until the user picks one.
		final Calendar 									c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
	    switch (id) 
	    {
        case DATE_DIALOG_ID:
            // The picker opens 18 years before the stored year with the same month and day, so on
            // first use with current year Y it shows Y-18.
            dialog = new DatePickerDialog(this,mDateSetListener,mYear-18, mMonth, mDay);
            break;
        // The spinner cannot be cancelled, so it stays until onPostExecute calls dismissDialog(1).
        case 1:
    	    mProgressDialog = new ProgressDialog(this);
    	    mProgressDialog.setMessage("Activation en cours");
    	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    mProgressDialog.setCancelable(false);
    	    mProgressDialog.show();
    	    dialog = mProgressDialog;
    	    break;
	    }
	    return dialog;
	}
	
	/**
	 * Empty until a date is picked, then set by updateDisplay in yyyy-MM-dd form and sent as
	 * date_naissance.
	 */
	private String												sDateJson = ""; 

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener 					mDateSetListener =new DatePickerDialog.OnDateSetListener()
																						  {
																									public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
																									{																												
																										mYear = year;
																										mMonth = monthOfYear;
																										mDay = dayOfMonth;
																										updateDisplay();
																										
																										// Set after updateDisplay has written sDateJson, so
																										// completude passes only once both hold the picked
																										// date.
																										bDateSaisie = true;
																									}
																						  };

	// updates the date in the TextView
    private void updateDisplay()
    {
    	try
    	{
	    	// The Date constructor takes years since 1900 and a zero-based month, which matches
	    	// DatePicker's monthOfYear; year Y is passed as Y-1900 and needs no month shift.
	    	Date			dat = new Date(mYear-1900, mMonth, mDay);
			// Only this dd MMM yyyy form is displayed, with the month abbreviation in the default
			// locale; the yyyy-MM-dd form is the one sent.
			SimpleDateFormat 	formatDateJour = new SimpleDateFormat("dd MMM yyyy");
			String				sdate  = formatDateJour.format(dat);
			
			SimpleDateFormat 	formatDateJSON = new SimpleDateFormat("yyyy-MM-dd");
			sDateJson   = formatDateJSON.format(dat);
			
			btn_date_naissance.setText(sdate);
    	}
    	catch (Exception e)
		{
			// On any exception both the label and sDateJson keep their previous values.
			e.printStackTrace();
		}
    }
	/**********ASYNCK TASK******************************************************************************/
	public class ActivationPrepamobileAsyncTask extends android.os.AsyncTask<Void, Integer, JSONObject>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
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
			String			sNomMethode= "activerCarte";

			String 			sCode= edt_carte_prepamobile_code.getText().toString();
			// Already wrapped in %22 quotes, so unlike the other values it is appended without
			// adding them.
			String 			sCreation= "%22true%22";
			String 			sNom= edt_carte_prepamobile_nom.getText().toString();
			String			sPrenom = edt_carte_prepamobile_prenom.getText().toString();


			StringBuilder		sURL = new StringBuilder();
			//appel des web services par méthode
			sURL.append(getString(R.string.url_ws_mobile)+"?");
			sURL.append("action=");
			sURL.append(sNomMethode);
			sURL.append("&params=%7b");
			{
				sURL.append("%22code%22:");
				// Code, names and date are appended unescaped; verifData has limited them to
				// letters, digits and dots, and dashes for the date.
				sURL.append("%22").append(sCode).append("%22").append(",");
				sURL.append("%22creation%22:");
				sURL.append( sCreation ).append(",");
				sURL.append("%22nom%22:");
				sURL.append("%22").append(sNom ).append("%22").append(",");
				sURL.append("%22prenom%22:");
				sURL.append("%22").append( sPrenom ).append("%22").append(",");
				sURL.append("%22date_naissance%22:");
				// The last pair gets no trailing comma before the closing %7d.
				sURL.append("%22").append( sDateJson ).append("%22");
			}
			sURL.append("%7d");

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
				// This endpoint reports success under "valid", where the login-based activation
				// uses "activation".
				sValid = jsresult.getString("valid");
				sReponse = jsresult.getString("reponse");

				if ( sValid.toLowerCase().contains("true"))
				{
					String		sFour = jsresult.getString("four");
					// On success reponse is read as a string and passed as both the third and
					// seventh arguments, with "0" as the second.
					activerAppli(edt_carte_prepamobile_code.getText().toString(),
							"0",sReponse,69,
							edt_carte_prepamobile_nom.getText().toString(),
							edt_carte_prepamobile_prenom.getText().toString(),
							sReponse,sFour);
					sqliBdd.recreerTableSerie();
					sqliBdd.insertSerieFromXML_FULL();
					sqliBdd.updateSerieEXAM_Full_plus();
					sqliBdd.updateSerieTHEME_full_plus();

					// The spinner is dismissed before fermerActivity closes the screen.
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
				// A response missing "valid" or "reponse" ends here, closing the spinner and
				// showing the generic invalid-response message.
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
			// An AsyncTask can execute only once, so each confirmation creates a new task.
			ActivationPrepamobileAsyncTask	act = new ActivationPrepamobileAsyncTask();
			act.execute();
		}
	};
	
}
