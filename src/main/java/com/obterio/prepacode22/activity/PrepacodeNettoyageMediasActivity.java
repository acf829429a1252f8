package com.obterio.prepacode22.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.helper.MediasQuestion;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.util.List;

/**
 * Activité de nettoyage des medias des questions finies
 *
 */
public class PrepacodeNettoyageMediasActivity extends PrepacodeSuperActivity implements PrepacodeMesEcrans {
	protected static final String TAG = PrepacodeNettoyageMediasActivity.class.getName();
	
	// partie UI
	private Button btn_nettoyer = null;
	
	private Button btn_annuler = null;

	/** action_retour / onClick */
	private ImageView btn_retour = null;
	
	/** text */
	private TextView text_contenu = null;

	
	/**
	 * action de nettoyage : suppression des medias des questions finies et affichage du bilan
	 */
	View.OnClickListener action_nettoyer_medias = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//1.recuperer
			List<Question> questionsFinies = sqliBdd.getListeQuestionFiniesAndFinies();
			// Counters start at what exists and subtract what remains after deletion, so the
			// report is what was actually removed. Example: 5 media of 3000 bytes, 1 left of 500
			// bytes, gives 4 and 2500.
			int nombreMedias = 0;
			int poids = 0;
			for (Question q : questionsFinies) {
				MediasQuestion medias = new MediasQuestion(PrepacodeNettoyageMediasActivity.this, q);
				
				nombreMedias+=medias.getNombreMedias();
				poids+=medias.getTailleMedias();

				//2.faire le menage
				medias.deleteMedias();
				
				//3.donner bilan
				nombreMedias-=medias.getNombreMedias();
				poids-=medias.getTailleMedias();
			}
			// Zero covers both no finished questions and deletions that removed nothing.
			if(nombreMedias == 0)
				text_contenu.setText(getString(R.string.nettoyage_aucun_medias));
			else{
				// Size is divided by 1024 for the message; 2500 gives about 2.44. An int sum
				// overflows beyond roughly 2 GB of media.
				String resultNettoyage = String.format(getString(R.string.nettoyage_medias), nombreMedias , poids*1.0/1024) ; 
				text_contenu.setText(resultNettoyage);
			}	
			text_contenu.invalidate();
		}
	};
	
	
	
	
	/** 
	 * action de fermeture de l'activite
	 */
	View.OnClickListener action_serie_libre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			fermerActivity();		
		}
	};
	
	
	
	//---------------------------------------------------------------------------------------------
	// METHODES PUBLIQUES
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// modele applicatif
		setContentView(R.layout.nettoyage);
		
		// recuperation des elements UI
		recupElementUI();
		
		//ajout event listener
		gestionEvenement();

		// ajout des contenus aux controls
		initData();
	}

	
	@Override
	protected void onResume() {
		// appel de la methode mere
		super.onResume();
		
		initData();
	}
	
	@Override
	public void recupElementUI() {
		// recuperation des boutons
		btn_nettoyer = (Button) findViewById(R.id.btn_nettoyage_OK);
		btn_annuler = (Button) findViewById(R.id.btn_nettoyage_Annuler);
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche); 
		text_contenu = (TextView) findViewById(R.id.txt_nettoyage_texte); 
		
	}
	
	
	
	@Override
	public void gestionEvenement() {
		
		//activator
		btn_nettoyer.setOnClickListener(action_nettoyer_medias);
		
		//deactivator
		btn_annuler.setOnClickListener(oclFermerActivity);
		
		//deactivator
		btn_retour.setOnClickListener(oclFermerActivity);
	}
	

	@Override
	public void recupElementData() {

	}

	/**
	 * initialisation des valeurs à injecter dans les widgets 
	 */
	@Override
	public void initData() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The database is closed here only in the full version, right before the screen closes;
		// otherwise it stays open.
		gestionDataBase_open();
		// en version complete, on ferme l'ecran
		if(sqliBdd.isFull()){
			gestionDataBase_close();
			fermerActivity();
		}
	}
}
