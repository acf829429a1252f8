/*
 * Menu that leads to the test lists and to media cleanup. Three buttons share one listener, and
 * each carries its test-type id, read from integer resources, as a view tag. The listener copies
 * that tag into the ID_TYPE_TEST extra of the list screen's intent. Adding a type therefore needs
 * only a new tagged button wired to the same listener.
 */
package com.obterio.prepacode22.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

/**
 * Choix du type de test : series thematiques, series d'examen, mes erreurs, nettoyage des medias
 */
public class PrepacodeChoixTypeSeriesActivity extends PrepacodeSuperActivity {

	private Button btn_serie_thematique = null;
	private Button btn_serie_examen = null;
	private Button btn_erreur = null;
	private Button btn_nettoyage = null;
	private ImageView btn_retour = null;

	View.OnClickListener action_liste_series = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentListe = new Intent(PrepacodeChoixTypeSeriesActivity.this, PrepacodeListeSeriesActivity.class);
			// The value comes from the clicked view's tag, which is how one listener serves all
			// three list buttons.
			intentListe.putExtra("ID_TYPE_TEST", (Integer) v.getTag());
			startActivity(intentListe);
		}
	};

	View.OnClickListener action_nettoyage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(PrepacodeChoixTypeSeriesActivity.this, PrepacodeNettoyageMediasActivity.class));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liste_choix_serie);

		btn_serie_thematique = (Button) findViewById(R.id.btn_tcs_serie_thematique);
		btn_serie_examen = (Button) findViewById(R.id.btn_tcs_serie_examen);
		btn_erreur = (Button) findViewById(R.id.btn_tcs_erreur);
		btn_nettoyage = (Button) findViewById(R.id.btn_tcs_nettoyage);
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);

		// The tags must be set before any click, because they are the only thing that tells the
		// three buttons apart in action_liste_series.
		btn_serie_thematique.setTag(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));
		btn_serie_examen.setTag(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));
		btn_erreur.setTag(Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));

		btn_serie_thematique.setOnClickListener(action_liste_series);
		btn_serie_examen.setOnClickListener(action_liste_series);
		btn_erreur.setOnClickListener(action_liste_series);
		btn_nettoyage.setOnClickListener(action_nettoyage);
		// The arrow image closes the screen through the shared oclFermerActivity.
		btn_retour.setOnClickListener(oclFermerActivity);
	}
}
