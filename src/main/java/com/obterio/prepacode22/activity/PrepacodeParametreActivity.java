/*
 * Settings screen with one action: resetting the question and series tables after the user
 * confirms. The reset button opens a dialog, and its reinitialise choice recreates both tables,
 * refills the series from the full or the light XML set, then updates the exam and theme series.
 * The back arrow closes the screen through the inherited close listener.
 */
package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

public class PrepacodeParametreActivity extends PrepacodeSuperActivity{
	
	/** action_retour / onClick */
	private ImageView btn_retour = null;
	
	/** btn_init */
	private Button btn_init = null;
	

	/** 
	 * demande de confirmation avant la reinitialisation de la base
	 */
	View.OnClickListener action_init = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(PrepacodeParametreActivity.this);
			alertQuitAppli.setMessage(R.string.msg_attention_suppression);
			// The positive slot holds the cancel action and the negative slot holds the reset, so
			// the destructive choice is the one attached to oclReInitBDD.
			alertQuitAppli.setPositiveButton(R.string.btn_Annuler, oclAnnuler);
			alertQuitAppli.setNegativeButton(R.string.reinitialiser, oclReInitBDD);
			alertQuitAppli.setCancelable(true);
			alertQuitAppli.setIcon(R.drawable.ic_menu_help);
			alertQuitAppli.setTitle("Attention");
			alertQuitAppli.show();
		}
	};

	
	/**
	 * listener qui reinitialise les tables des questions et des series
	 */
	DialogInterface.OnClickListener oclReInitBDD = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			sqliBdd.recreerTableQuestion();
			sqliBdd.recreerTableSerie();

			// The XML set follows isFull, so a full installation gets its full series back rather
			// than the light set.
			if(sqliBdd.isFull())
				sqliBdd.insertSerieFromXML_FULL();
			else
				sqliBdd.insertSerieFromXML_LIGHT();
			
			//MAJ des series particulieres
			sqliBdd.updateSerieEXAM_Full_plus();
			sqliBdd.updateSerieTHEME_full_plus();
	}};
	
	//---------------------------------------------------------------------------------------------
	// METHODES PUBLIQUES
	//---------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// modele applicatif
		setContentView(R.layout.parametres);

		// recuperation objet d'UI
		recupElementUI();

		// ajout des listeners 
		gestionEvenement();
	}



	public void recupElementUI() {
		// recup bouton retour
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche); 
		// recup bouton de reinitialisation
		btn_init = (Button) findViewById(R.id.btn_tcs_init);
		
	}
	
	

	/**
	 * Must run after recupElementUI, since it attaches listeners to the fields that method fills;
	 * before that they are still null.
	 */
	public void gestionEvenement() {
		btn_retour.setOnClickListener(oclFermerActivity);
		btn_init.setOnClickListener(action_init);
	}
	
	
	
}
