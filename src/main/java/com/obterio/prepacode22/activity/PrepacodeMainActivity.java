package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Activation;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.util.Date;

/**
 * 
 * Activity permettant d'accueillir l'utilisateur sur l'appli<br>
 * Menu principal : tests, infos reglementaires, activation du compte, parametres et mentions legales
 *
 */
public class PrepacodeMainActivity extends PrepacodeSuperActivity implements PrepacodeMesEcrans {
	
	// partie UI
	private Button btn_tests = null;
	
	private Button btn_infos_regl = null;

	private Button btn_activer_compte = null;

	private Button btn_parametre = null;

	private Button btn_mention_legale = null;
	
	
	/** 
	 * action quand on choisit les tests : ouverture du choix du type de series
	 */
	View.OnClickListener action_test = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentTest = new Intent(PrepacodeMainActivity.this, PrepacodeChoixTypeSeriesActivity.class);
			startActivity(intentTest);
		}
	};
	
	View.OnClickListener action_info_regl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentInfoReglementaire = new Intent(PrepacodeMainActivity.this, PrepacodeInfosReglementairesActivity.class);
			startActivity(intentInfoReglementaire);
		}
	};
	
	View.OnClickListener action_activer_compte = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentActiverCompte = new Intent(PrepacodeMainActivity.this, PrepacodeActiverCompteActivity.class);
			// A negative request code means no result is delivered back; on return, onResume calls
			// initData and refreshes the buttons instead.
			startActivityForResult( intentActiverCompte , -1);
		}
	};

	View.OnClickListener action_parametre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentInfoReglementaire = new Intent(PrepacodeMainActivity.this, PrepacodeParametreActivity.class);
			startActivity(intentInfoReglementaire);
		}
	};

	
	
	View.OnClickListener action_mention_legal = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentInfoReglementaire = new Intent(PrepacodeMainActivity.this, PrepacodeMentionsLegalesActivity.class);
			startActivity(intentInfoReglementaire);
		}
	};
	
	
	//---------------------------------------------------------------------------------------------
	// METHODES PUBLIQUES
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// modele applicatif
		setContentView(R.layout.main);
		
		// recuperation des elements UI
		recupElementUI();
		
		//ajout event listener
		gestionEvenement();

		// ajout des contenus aux controls
		initData();
	}

	
	/**
	 * Must run after recupElementUI, otherwise the button fields are still null.
	 */
	@Override
	public void gestionEvenement() {
		
		// ajout des event listener aux objets UI
		btn_tests.setOnClickListener(action_test);
		btn_infos_regl.setOnClickListener(action_info_regl);
		btn_activer_compte.setOnClickListener(action_activer_compte);
		btn_parametre.setOnClickListener(action_parametre);
		btn_mention_legale.setOnClickListener(action_mention_legal);
	}



	/**
	 * initialisation des widget
	 */
	@Override
	public void recupElementUI() {
		// recuperation des boutons
		btn_tests = (Button) findViewById(R.id.btn_main_les_tests);
		btn_infos_regl= (Button) findViewById(R.id.btn_main_les_infos_regl);

		btn_activer_compte= (Button) findViewById(R.id.btn_main_activer_compte);
		
		btn_parametre= (Button) findViewById(R.id.btn_main_parametre);
		btn_mention_legale= (Button) findViewById(R.id.btn_main_mention_legale);
		
	}
	
	
	
	
	/**
	 * initialisation des valeurs à injecter dans les widgets
	 * s'il n'y a pas encore d'activation il faut :
	 * x l'initialiser et creer les series light sur la base
	 */
	@Override
	public void initData() {
		//1.acces aux datas
		gestionDataBase_open();
		
		//2.recuperation de l'action à accomplir
		switch (sqliBdd.getActivated()) {
			// Value 0 means no activation row yet: a neutral activation is stored and the light
			// series loaded before the screen is set up.
			case 0:
				// 1ere passe => creation d'une activation neutre et des series light
				try{
					// Clearing the activation table first keeps a single activation row if an
					// earlier seed stopped halfway.
					sqliBdd.deleteContenuActivation();
					Activation activation = new Activation (0, "", "", "", new Date(), 
							new Date(),69,"","",1,"","");//creation d'une activation neutre
					sqliBdd.insertActivation(activation);
					sqliBdd.insertSerieFromXML_LIGHT();
					sqliBdd.updateResultAllSerie();
				}catch (Exception e) {
					e.printStackTrace();
				}
			
			// Case 0 has no break and falls through on purpose, so a first run ends with the same
			// buttons as an existing non-full activation.
			case 1:
				btn_activer_compte.setEnabled(true);
				btn_activer_compte.setTextColor(Rsrc.getColor(R.color.White));
				// compte OK, on libere les series 
				btn_tests.setEnabled(true);
				btn_tests.setTextColor(Rsrc.getColor(R.color.White));

				btn_infos_regl.setEnabled(true);
				btn_infos_regl.setTextColor(Rsrc.getColor(R.color.White));

				// btn_activer_compte reste enabled
				
				btn_parametre.setVisibility(View.INVISIBLE);
				
				btn_mention_legale.setEnabled(true);
				btn_mention_legale.setTextColor(Rsrc.getColor(R.color.White));				
				break;
			// State 2 greys and disables the activation button, since there is nothing left to
			// activate; everything else matches state 1.
			case 2:// premiere activation faite, compte à jour
				btn_activer_compte.setEnabled(false);
				btn_activer_compte.setTextColor(Rsrc.getColor(R.color.Gray));
				// compte OK, on libere les series 
				btn_tests.setEnabled(true);
				btn_tests.setTextColor(Rsrc.getColor(R.color.White));

				btn_infos_regl.setEnabled(true);
				btn_infos_regl.setTextColor(Rsrc.getColor(R.color.White));

				// btn_activer_compte gris
				btn_parametre.setVisibility(View.INVISIBLE);
				
				btn_mention_legale.setEnabled(true);
				btn_mention_legale.setTextColor(Rsrc.getColor(R.color.White));				
				break;

			// Any other value leaves every button in its layout state, but they are still redrawn
			// below.
			default : 
				break;
			}
			
		//3.(re)affichage des boutons
		btn_activer_compte.invalidate();
		btn_tests.invalidate();
		btn_infos_regl.invalidate();
		btn_parametre.invalidate();
		btn_mention_legale.invalidate();

	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// gestion des evenements
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		// appel de la methode mere
		super.onResume();
		
		// (re)activation/grisage des boutons selon l'etat de l'activation
		initData();
	}
	
	

	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// Back is always consumed here so the confirmation dialog replaces the default finish;
		// other keys go to the parent.
		boolean flag = true;
		// Si touche retour alors on demande confirmation avant de quitter l'appli
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				// Bitmaps are released before the dialog is shown, even if the user then chooses
				// to stay.
				razBitmap();
				AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(this);
				alertQuitAppli.setMessage(R.string.msg_confirm_close_appli);
				// The positive button carries "no" and the negative one carries "yes", so that
				// "no" (stay) gets the positive slot.
				alertQuitAppli.setPositiveButton(R.string.btn_NON, oclAnnuler);
				alertQuitAppli.setNegativeButton(R.string.btn_OUI, oclQuitter);
				alertQuitAppli.setCancelable(true);
				alertQuitAppli.setIcon(R.drawable.ic_menu_help);
				alertQuitAppli.setTitle("Attention");
				alertQuitAppli.show();
	
				break; 
			default:
				flag = super.onKeyDown(keycode, e);
				break;
			}
			return flag;
	}

	@Override
	public void recupElementData() {}
	
}
