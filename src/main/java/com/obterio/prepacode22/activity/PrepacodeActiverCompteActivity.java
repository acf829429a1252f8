/*
 * Shows a screen with three account activation choices whose buttons are enabled or greyed out
 * according to the activation value read from sqliBdd. The lookup in initData runs on creation and
 * again on each resume, so the buttons reflect any change made by the screens this one launches.
 * The first two buttons start other activities for a result. When one of them returns,
 * onActivityResult checks sqliBdd.isFull() and closes this screen if it is true. The third button
 * and the back arrow both close the screen.
 */
package com.obterio.prepacode22.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

public class PrepacodeActiverCompteActivity extends PrepacodeSuperActivity implements PrepacodeMesEcrans {


	private Button btn_carte_prepamobile = null;
	private Button btn_id_prepacode = null;
	private Button btn_serie_libre = null;

	private ImageView btn_retour = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activer_compte);

		// Order matters: gestionEvenement and initData dereference the button fields, so
		// recupElementUI must assign them first or a NullPointerException follows.
		recupElementUI();
		gestionEvenement();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first display initData runs twice, once from onCreate and once here; on later resumes
		// this call refreshes the buttons after a launched screen returns.
		initData();
	}

	@Override
	public void recupElementUI() {

		btn_carte_prepamobile = (Button) findViewById(R.id.btn_activer_cpt_prepamobile);
		btn_id_prepacode = (Button) findViewById(R.id.btn_activer_cpt_prepaweb);
		btn_serie_libre = (Button) findViewById(R.id.btn_activer_cpt_series_libre);

		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);

	}

	@Override
	public void gestionEvenement() {
		btn_carte_prepamobile
				.setOnClickListener(action_carte_prepamobile);
		btn_id_prepacode.setOnClickListener(action_carte_prepacodeweb);
		btn_serie_libre.setOnClickListener(action_serie_libre);

		btn_retour.setOnClickListener(oclFermerActivity);

	}

	@Override
	public void recupElementData() {

	}

	@Override
	public void initData() {
		gestionDataBase_open();

		// Values 0 and 1 both give enabled buttons with white text, and 2 gives disabled buttons
		// with gray text; any other value leaves the buttons in whatever state they already had.
		switch (sqliBdd.getActivated()) {
		case 0:
			btn_carte_prepamobile.setEnabled(true);
			btn_carte_prepamobile.setTextColor(Rsrc
					.getColor(R.color.White));

			btn_id_prepacode.setEnabled(true);
			btn_id_prepacode.setTextColor(Rsrc
					.getColor(R.color.White));

			btn_serie_libre.setEnabled(true);
			btn_serie_libre.setTextColor(Rsrc
					.getColor(R.color.White));
			break;

		case 1:
			btn_carte_prepamobile.setEnabled(true);
			btn_carte_prepamobile.setTextColor(Rsrc
					.getColor(R.color.White));

			btn_id_prepacode.setEnabled(true);
			btn_id_prepacode.setTextColor(Rsrc
					.getColor(R.color.White));

			btn_serie_libre.setEnabled(true);
			btn_serie_libre.setTextColor(Rsrc
					.getColor(R.color.White));
			break;

		case 2:
			btn_carte_prepamobile.setEnabled(false);
			btn_carte_prepamobile.setTextColor(Rsrc
					.getColor(R.color.Gray));

			btn_id_prepacode.setEnabled(false);
			btn_id_prepacode.setTextColor(Rsrc
					.getColor(R.color.Gray));

			btn_serie_libre.setEnabled(false);
			btn_serie_libre.setTextColor(Rsrc
					.getColor(R.color.Gray));
			break;
		default:
			break;
		}
		// The database is closed as soon as the value is read; the invalidate calls below then
		// force a redraw with the new colours.
		gestionDataBase_close();

		btn_carte_prepamobile.invalidate();
		btn_id_prepacode.invalidate();
		btn_serie_libre.invalidate();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gestionDataBase_open();
		// resultCode and data are not examined, so a return from either launched screen triggers
		// this check; only when isFull is true are the database and the screen closed.
		if (sqliBdd.isFull()) {

			gestionDataBase_close();
			fermerActivity();
		}
	}

	View.OnClickListener action_carte_prepamobile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intentCartePrepaMobile = new Intent(
					PrepacodeActiverCompteActivity.this,
					PrepacodeCartePrepaMobileActivity.class);
			// Both launchers use request code 0, and onActivityResult does not tell them apart.
			startActivityForResult(intentCartePrepaMobile, 0);

		}
	};

	View.OnClickListener action_carte_prepacodeweb = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intentCartePrepaweb = new Intent(
					PrepacodeActiverCompteActivity.this,
					PrepacodeCartePrepaCodeWebActivity.class);
			startActivityForResult(intentCartePrepaweb, 0);

		}
	};

	View.OnClickListener action_serie_libre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			// Unlike the other two choices, this one launches nothing and only closes the screen.
			fermerActivity();
		}
	};

}
