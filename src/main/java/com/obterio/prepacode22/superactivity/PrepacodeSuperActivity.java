package com.obterio.prepacode22.superactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.SqliteBDD;

import java.io.File;

/**
 * Activity mere de tous les ecrans : ressources, acces a la base, chemins des medias,
 * listeners communs et gestion des bitmaps
 */
public class PrepacodeSuperActivity extends Activity {

	protected Resources Rsrc = null;

	protected SqliteBDD sqliBdd = null;

	// repertoires des medias sur la carte SD
	protected String PATH_UNZIPPED = "";
	protected String PATH_IMAGE = "";
	protected String PATH_SON = "";
	protected String PATH_IMAGE_readable = "";

	// cle de dechiffrement des medias des series payantes
	protected String MOBILE_KEY_PACKAGE = "";

	// derniere image chargee par loadBitmap
	private Bitmap mBitmap = null;
	private ImageView mImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Rsrc = getResources();
		// Every screen shares one database helper, built from the application context rather than
		// from this activity.
		sqliBdd = SqliteBDD.getSingleton(getApplicationContext());

		// Each path ends with '/', so a file name is appended directly, e.g. PATH_IMAGE +
		// "q1.png".
		PATH_UNZIPPED = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + "unzipped/";
		PATH_IMAGE = PATH_UNZIPPED + ".visuels/";
		PATH_SON = PATH_UNZIPPED + "sons/";
		// This folder holds the readable copies of images; razBitmap deletes its files.
		PATH_IMAGE_readable = PATH_UNZIPPED + ".lisibles/";
	}

	public void gestionDataBase_open() {
		sqliBdd.openDatabase();
	}

	public void gestionDataBase_close() {
		sqliBdd.close();
	}

	public void fermerActivity() {
		finish();
	}

	/** ferme l'ecran */
	protected View.OnClickListener oclFermerActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			fermerActivity();
		}
	};

	/** ferme la boite de dialogue */
	protected DialogInterface.OnClickListener oclAnnuler = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/** quitte l'ecran (l'appli depuis l'accueil) */
	protected DialogInterface.OnClickListener oclQuitter = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			fermerActivity();
		}
	};

	/**
	 * @param bAfficherMessage affiche le message internet necessaire en l'absence de connexion
	 * @return true si un reseau est connecte
	 */
	public boolean testConnectionInternet(boolean bAfficherMessage) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing ConnectivityManager and no active network count as disconnected.
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		boolean bConnecte = info != null && info.isConnected();
		// The alert is optional, but the result is returned either way.
		if (!bConnecte && bAfficherMessage) {
			AlertDialog.Builder alertInternet = new AlertDialog.Builder(this);
			alertInternet.setMessage(R.string.msg_internet_necessaire);
			alertInternet.setNeutralButton(R.string.btn_OK, oclAnnuler);
			alertInternet.setCancelable(true);
			alertInternet.setIcon(R.drawable.ic_menu_help);
			alertInternet.setTitle("Attention");
			alertInternet.show();
		}
		return bConnecte;
	}

	/** charge l'image du fichier dans la vue */
	public void loadBitmap(String path, ImageView imageView) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
		// Only the last bitmap and view are tracked. Loading again without razBitmap leaves the
		// previous bitmap unrecycled. An unreadable file decodes to null, so the view shows
		// nothing.
		mBitmap = bitmap;
		mImageView = imageView;
	}

	/** libere l'image chargee et supprime les images dechiffrees */
	public void razBitmap() {
		// The view is emptied before recycle() so it never draws a recycled bitmap.
		if (mImageView != null) {
			mImageView.setImageBitmap(null);
			mImageView = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// listFiles gives null when the folder is missing or unreadable. Only direct files are
		// deleted; a subfolder that still has content stays.
		File[] lisibles = new File(PATH_IMAGE_readable).listFiles();
		if (lisibles != null) {
			for (File f : lisibles) {
				f.delete();
			}
		}
	}

	public void forceClean() {
		Runtime.getRuntime().gc();
	}
}
