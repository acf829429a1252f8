package com.obterio.prepacode22.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Activation;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.io.File;
import java.util.Date;

/**
 * Ecran de demarrage : verifie la carte SD, cree les repertoires medias,
 * initialise l'activation si besoin puis lance l'ecran d'accueil
 */
public class PrepacodeSplashActivity extends PrepacodeSuperActivity {
	private static final String TAG = PrepacodeSplashActivity.class.getCanonicalName();

	private static final long SPLASHTIME = 1000;

	private static final int STOPSPLASH = 0;

	/*
	 * Gestionnaire du splash
	 */
	@SuppressLint("HandlerLeak")
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STOPSPLASH:
					Intent intent = new Intent(PrepacodeSplashActivity.this, PrepacodeMainActivity.class);
					startActivity(intent);
					fermerActivity();
					break;
				default:
					break;
			}
		super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_splash);
		
		try{

			if (checkEtatSdCard()){
				checkCreationRepertoireMedia();
				razBitmap();
				
				// on verifie l'activation par précaution
				if(sqliBdd.getActivated()==0){
					try{
						gestionDataBase_open();
						// Same neutral seeding as on the main screen; both are guarded by state 0,
						// so whichever runs first does it and the other skips.
						sqliBdd.deleteContenuActivation();
						Activation activation = new Activation (0, "", "", "", new Date(), 
								new Date(),69,"","",1,"","");//creation d'une activation neutre
						sqliBdd.insertActivation(activation);
						sqliBdd.insertSerieFromXML_LIGHT();
						sqliBdd.updateResultAllSerie();
					}catch (Exception e) {
						e.printStackTrace();
					}finally{
						// The database is closed even after a failed seed, and the main screen
						// opens it again in initData.
						gestionDataBase_close();
					}
				}
				
				// appel au splasher
				Message msg = new Message();
				msg.what = STOPSPLASH;
				// The main screen opens after one second, unless the splash is left before; if
				// storage is missing nothing is posted and the user can only quit via the dialog.
				splashHandler.sendMessageDelayed(msg, SPLASHTIME);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ANDROID LIFECYCLE
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		// appel de la methode mere
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Appel à la méthode mère
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Appel à la méthode mère
		super.onStop();
	}


	@Override
	public void onDestroy() {
		// left before the second is over (back): the main screen is not opened
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}
	
	
	private boolean checkEtatSdCard(){
		boolean ok = true;
		// Write access is required because the media directories are created and filled on
		// external storage.
		if(!hasStorage(true)){
			AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(this);
			alertQuitAppli.setMessage(R.string.msg_carte_sd_mal_installed);
			alertQuitAppli.setNeutralButton(R.string.btn_OK, oclQuitter);
			alertQuitAppli.setCancelable(true);
			alertQuitAppli.setIcon(R.drawable.ic_menu_help);
			alertQuitAppli.setTitle("Attention");
			alertQuitAppli.show();
			ok = false;
		}
		return ok;
	}

	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		boolean retour;
		if (Environment.MEDIA_MOUNTED.equals(state))
			retour = true;
		else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			retour = true;
		else
			retour = false;
		return retour;
	}
	
	
	/**
	 * Verification de présence des reps, creation si absents
	 */
	private void checkCreationRepertoireMedia() {
		// repertoire media zip
		try {
			File f = new File(PATH_UNZIPPED);
			if (!f.isDirectory()) {
				// The mkdirs result is not checked, so the log says it was created even when that
				// failed.
				f.mkdirs();
				Log.d(TAG, "Creation du rep : " + PATH_UNZIPPED);
			}else{
				Log.d(TAG, "Repertoire existant " + PATH_UNZIPPED);
			}
		} catch (Exception e) {
			Log.d(TAG, "PB Creation du rep : " + PATH_UNZIPPED);
			e.printStackTrace();
		}
		
		// repertoire media image
		try {
			File f = new File(PATH_IMAGE);
			if (!f.isDirectory()) {
				f.mkdirs();
				Log.d(TAG, "Creation du rep : " + PATH_IMAGE);
			}else{
				Log.d(TAG, "Repertoire existant " + PATH_IMAGE);
			}
		} catch (Exception e) {
			Log.d(TAG, "PB Creation du rep : " + PATH_IMAGE);
			e.printStackTrace();
		}
		
		try {
			File f = new File(PATH_IMAGE_readable);
			if (!f.isDirectory()) {
				f.mkdirs();
				Log.d(TAG, "Creation du rep : " + PATH_IMAGE_readable);
			}else{
				Log.d(TAG, "Repertoire existant " + PATH_IMAGE_readable);
			}
		} catch (Exception e) {
			Log.d(TAG, "PB Creation du rep : " + PATH_IMAGE_readable);
			e.printStackTrace();
		}
	}
}
