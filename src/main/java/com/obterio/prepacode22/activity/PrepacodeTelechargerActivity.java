/*
 * The activity fetches the description of one exam series or theme as JSON from a web service and
 * shows its readable size. Once the user confirms, it downloads the series zip, checks its MD5
 * against the value in that JSON, extracts the media under PATH_UNZIPPED, and then inserts the
 * JSON questions into the local database. Control runs as a chain: onCreate starts
 * RecupJsonSerieAsyncTask, whose onPostExecute reveals the OK and Cancel buttons; OK starts
 * DownloadFileAsync, which starts UnzipFileAsync only on a checksum match; UnzipFileAsync then
 * runs the import. The stages pass data through activity fields (jSonQuestion, msUrl,
 * mdTailleenOctet, sAdresseZipFile, bDnloadOK, miFree), each written by an earlier stage and read
 * by a later one.
 */
package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.interfaces.PrepacodeMesEcrans;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;
import com.obterio.tools.RestJsonClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Classe de l'écran du téléchargement des séries
* 
*
*/
public class PrepacodeTelechargerActivity extends PrepacodeSuperActivity implements PrepacodeMesEcrans  
{
	/**
	 * Keys read from the web service reply: TAG_TAILLE, TAG_TAILLE_LISIBLE, TAG_URL, TAG_MD5 and
	 * TAG_DATAS at the top level, the question keys inside each TAG_DATAS element, and TAG_NOM and
	 * TAG_TIMING inside each visual entry.
	 */
	private static final String TAG_BONNE_REPONSE 			= "bonne_reponse";
	private static final String TAG_CLIGNOTANT 				= "clignotant";
	private static final String TAG_DATAS 					= "datas";
	private static final String TAG_IS_QUESTION_THEMATIQUE 	= "is_question_thematique";
	private static final String TAG_MD5 					= "md5";
	private static final String TAG_NOM 					= "nom";
	private static final String TAG_NUM_ORDRE_VU_THEME 		= "num_serie_thematique";
	private static final String TAG_NUM_QUESTION 			= "num_question";
	private static final String TAG_NUM_SERIE_EXAM 			= "num_serie_examen";
	private static final String TAG_QUESTION_SON 			= "question_son";
	private static final String TAG_QUESTION_TXT 			= "question_txt";
	private static final String TAG_REPONSE_SON 			= "reponse_son";
	private static final String TAG_TAILLE 					= "taille";
	private static final String TAG_TAILLE_LISIBLE 			= "taille_lisible";
	private static final String TAG_THEME 					= "theme";
	private static final String TAG_TIMING 					= "timing";
	private static final String TAG_URL 					= "url";
	private static final String TAG_VISUEL_QUESTION 		= "visuels_question";
	private static final String TAG_VISUEL_REPONSE 			= "visuels_reponse";

	/**
	 * The canonical class name serves as the log tag for most Log calls in this class.
	 */
	private static final String TAG = PrepacodeTelechargerActivity.class.getCanonicalName();
	private ImageView btn_retour = null;
	protected TextView txt_titre 							= null;
	protected TextView txt_poids 							= null;
	protected Button btn_carte_prepa_annuler 				= null;
	protected Button btn_carte_prepa_ok 					= null;
	
	/**
	 * Compared with R.integer.ID_TYPE_TEST_EXAM and ID_TYPE_TEST_THEME to pick the title, the
	 * data_type sent to the server and which series flag is set after a successful import.
	 */
	protected int iIdTypeTest								= 0;
	/**
	 * Despite its prefix this is an int; it is sent as "value", names the zip file ("serie" + id)
	 * and decides the free flag for ids 1 and 70.
	 */
	protected int sIdTest									= 0;
	
	protected ProgressBar mProgressDialogJson 				= null;
	
	/**
	 * Screen size in pixels as text, filled by gestionDensiteTailleEcran before the JSON request,
	 * which sends them as width and height.
	 */
	protected String msWidth;
	protected String msHeight;
	/**
	 * Zip URL taken from the JSON reply; action_telecharger passes it to DownloadFileAsync as its
	 * first argument.
	 */
	protected String msUrl									= "";
	protected String sAdresse								= "";
	
	/**
	 * Reassigned by every onCreateDialog call, so progress updates always go to the dialog created
	 * last.
	 */
	protected ProgressDialog mProgressDialog;
	//---------------------------------------------------------------------------------------
	private String sNomSerie;
	private String sTaille;
	/**
	 * Holds the TAG_DATAS array during the import; it is overwritten on each import.
	 */
	private JSONArray jsonArrayQuestion;
	protected long lRep;
	protected int screenSize;
	/**
	 * Set on the background thread just before the request is built and later stored in every
	 * Question inserted, so the request and the stored rows agree.
	 */
	protected int miFree;                                                                                                   //si = 0, serie payante , si = 1, serie offerte
	/*
	 * Densité de l'écran
	 */
	protected  float fDensiteEcran;
	/**
	 * bDnloadOK becomes true only when the download loop reaches end of stream; sAdresseZipFile is
	 * the zip path shared by the MD5 check, the extraction and the deletions.
	 */
	boolean bDnloadOK = false;
	String sAdresseZipFile = "";
	/**
	 * Announced size in bytes from TAG_TAILLE; it stays 0.0 until the reply arrives and feeds
	 * checkEscpaceDiskOnSD.
	 */
	protected double mdTailleenOctet						= 0.0;
	/**
	 * The whole server reply, kept so that the MD5 check and the import can read it after the
	 * download and extraction.
	 */
	protected JSONObject jSonQuestion						= null;


	/*
	 
	 ________ ________ ________  ________ _________  ________  ___  _______   ________     
	|\  _____\\   __  \\   __  \|\   ____\\___   ___\\   __  \|\  \|\  ___ \ |\   ____\    
	\ \  \__/\ \  \|\  \ \  \|\  \ \  \___\|___ \  \_\ \  \|\  \ \  \ \   __/\ \  \___|    
	 \ \   __\\ \   _  _\ \   __  \ \_____  \   \ \  \ \ \   __  \ \  \ \  \_|/_\ \_____  \   
	  \ \  \_| \ \  \\  \\ \  \ \  \|____|\  \   \ \  \ \ \  \ \  \ \  \ \  \_|\ \|____|\  \  
	   \ \__\   \ \__\\ _\\ \__\ \__\____\_\  \   \ \__\ \ \__\ \__\ \__\ \_______\____\_\  \ 
	    \|__|    \|__|\|__|\|__|\|__|\_________\   \|__|  \|__|\|__|\|__| \|_______|\_________\
	                                 \|_________|                                    \|_________|
 
	  */
	
	/*
	 * Dispatcher onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters: recupElementData must run before initData, which builds the title from
		// sNomSerie and iIdTypeTest, and gestionDensiteTailleEcran must run before the task, whose
		// URL uses msWidth and msHeight.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telecharger);
		
		recupElementData();
		recupElementUI();
		gestionEvenement();
		gestionDensiteTailleEcran();		
		initData();
		
		//Fixe dans l'application l'état des  question cochés faux de chaque thematique si la base est complète
		if (sqliBdd.isFull())
			sqliBdd.fixedThematiquesAnomalie();             
			
		// Both buttons stay hidden until the reply passes the disk check, so no download can start
		// before msUrl and the size are known.
		btn_carte_prepa_ok.setVisibility(View.INVISIBLE);
		btn_carte_prepa_annuler.setVisibility(View.INVISIBLE);
		
		// The request runs off the UI thread; the rest of the flow continues from its
		// onPostExecute.
		RecupJsonSerieAsyncTask trait = new  RecupJsonSerieAsyncTask();
		trait.execute();
			
		//------------------------------------------------------------------------------------------- 
		

	}

	
	/*
	 
	 ________ ________ ________  _______   ________ ___  ________  ___       
	|\  _____\\   ___ \\   _____\|\   ___ \|\  _____\\  \|\   ____\|\  \      
	\ \  \__/\ \  \_|\ \\  \__/ \ \  \_|\ \ \  \__/\ \  \ \  \___|\ \  \     
	 \ \   __\\ \  \ \\ \\   __\_\ \  \ \\ \ \   __\\ \  \ \  \    \ \  \    
	  \ \  \_| \ \  \_\\ \\  \___|\ \  \_\\ \ \  \_| \ \  \ \  \____\ \  \   
	   \ \__\   \ \_______\\_______\ \_______\ \__\   \ \__\ \_______\ \__\  
	    \|__|    \|_______|\|_______|\|_______|\|__|    \|__|\|_______|\|__|  
	                                                                          
	                                                                          
	                                                                            
	 */

	/*
	 * Initier les datas de l'écran (Libellés de l'écran et des éléments)	 
	 */
	@Override
	public void initData() 
	{
		// When iIdTypeTest matches neither type, the title keeps the text from the layout.
		if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
			txt_titre.setText(String.format(Rsrc.getString(R.string.telechargerLaSerieNumeroX), sNomSerie));
		if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
			txt_titre.setText(String.format(Rsrc.getString(R.string.telechargerLeThemeNumeroX), sNomSerie));
		txt_titre.invalidate();

		// The placeholder remains until the JSON reply supplies the readable size.
		txt_poids.setText("...");
		txt_poids.invalidate();
	}

	/*
	 * Récupérer les datas sauvegardés pour l'affichage de cet écran
	 */
	@Override
	public void recupElementData() 
	{
		// The intent must carry extras, since a method call on a null Bundle throws; ID_TYPE_TEST
		// falls back to 0 when absent.
		Bundle extras = getIntent().getExtras();
		// le type de test peut être du type Examen ou Thematique

		iIdTypeTest = extras.getInt("ID_TYPE_TEST", 0);

		//Code de la série/thématique sélectionné sur l'écran précédent
		sIdTest = extras.getInt("ID_TEST");

		//Récupérer la nom de la serie correspondant au sIdTest
		sNomSerie = extras.getString("ID_NOM_SERIE");
		
	}

	/*
	 * Récupérer les éléments d'UI nécessaires aux traitements sur cet écran
	 */
	@Override
	public void recupElementUI() 
	{	
		// clic sur le bouton retour de la sous barre
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);

		// le titre du téléchargement
		txt_titre = (TextView) findViewById(R.id.txt_titre_telecharger);
		((View) txt_titre.getParent()).setKeepScreenOn(true);
		
		// la taille de la série
		txt_poids = (TextView) findViewById(R.id.txt_taille);

		// le bouton d'annulation
		btn_carte_prepa_annuler = (Button) findViewById(R.id.btn_RAE_Annuler);

		// le bouton pour lancer le téléchargement
		btn_carte_prepa_ok = (Button) findViewById(R.id.btn_RAE_Ok);

		// recupere la progressBar
		mProgressDialogJson =(ProgressBar) findViewById(R.id.progressBarJSON);
				
	}

	/*
	 * Gérer les événements internes de l'écran
	 */
	@Override
	public void gestionEvenement() 
	{
		// Needs recupElementUI to have run first, or these views are still null.
		btn_retour.setOnClickListener(oclFermerActivity);
		btn_carte_prepa_annuler.setOnClickListener(action_annuler_telecharger);
		btn_carte_prepa_ok.setOnClickListener(action_telecharger);
	}

	/**
	 * Récupèrer la taille disponible sur la carte SD
	 * 
	 */
	public static long getAvailableSpaceInMB() {
		// The block count is cast to long before multiplying so the product cannot overflow an
		// int; the integer division drops the remainder, so 1,572,864,000 free bytes give 1500.
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return availableSpace/SIZE_MB ;
	}

	
	/**
	 * Récupèrer la taille de l'écran en PX
	 * 
	 */
	public  void gestionDensiteTailleEcran(){
		// The pixel size comes from the default display and the density from the resources, so
		// both reflect the device as the activity sees it.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		Log.d(TAG, "Taille de l'application : Height = " + height + " Width = " + width);
		msWidth = String.valueOf(width);
		msHeight = String.valueOf(height);
		//récupérer la densité de l'écran
		fDensiteEcran = Rsrc.getDisplayMetrics().density; 
	}
	
	/**
	 * Returns "" when the key is missing or unreadable; checkMD5 treats an empty string as a
	 * failure, so the download is then rejected.
	 */
	private String getMD5FromJsonSerie(JSONObject result){
		String sMd5 	= "";
		
		try{
			sMd5 = result.getString(PrepacodeTelechargerActivity.TAG_MD5);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return sMd5;		
	}
		
	/**
	 * intégrer les objets JSONArray reçu en synchro fichier visuels et son
	 * 
	 * @param result	: objet JSON de la série à intégrer en base de donnée de l'application 
	 * @return true quand toutes les questions ont été intégrées
	 */
	private boolean integrationObjetJsonSerie(JSONObject result)
	{
		// The import is synchronized on the activity, so two calls on the same instance cannot
		// interleave their inserts.
		synchronized(this)
		{ 
			String sNumQuestion				= "";
			String sLibQuestion				= "";
			String sBonneReponse			= "";
			String sTheme					= "";
			String sNumSerieExamen			= "";
			String sNumOrdreVuThematique	= "";
			String sIsQuestionThematique	= "";
			String sSonQuestion				= "";
			String sSonReponse				= "";
			int    iClignotant				= 0;
			StringBuilder sImgQuestion		= new StringBuilder();
			StringBuilder sImgReponse		= new StringBuilder();
			JSONObject jaQ					= null;

			String sNomImage				= "";
			String sTiming					= "";
			// Every char of code 146 in the question text is replaced with the char of code 39
			// before storage.
			char cAncien					=146;
			char cNouveau					=39;
			
	
			try {
				// msUrl and sTaille are read again from the same JSON that onPostExecute already
				// used, so they keep the same values.
				msUrl     = result.getString(PrepacodeTelechargerActivity.TAG_URL);
				sTaille   = result.getString(PrepacodeTelechargerActivity.TAG_TAILLE_LISIBLE);
				 
				//récuperer le tableau des datas
				jsonArrayQuestion = result.getJSONArray(PrepacodeTelechargerActivity.TAG_DATAS);
				// A JSONException on any question stops the loop and the import returns false.
				// Questions already inserted stay in the database.
				for (int i = 0; i < jsonArrayQuestion.length(); i++)
				{
					/*
					 * Récuperer les infos d'une question
					 */
					jaQ = jsonArrayQuestion.getJSONObject(i);
					sNumQuestion	= jaQ.getString(PrepacodeTelechargerActivity.TAG_NUM_QUESTION);
					sLibQuestion	= jaQ.getString(PrepacodeTelechargerActivity.TAG_QUESTION_TXT).replace(cAncien, cNouveau);
					sBonneReponse	= jaQ.getString(PrepacodeTelechargerActivity.TAG_BONNE_REPONSE);
					iClignotant		= jaQ.getInt(PrepacodeTelechargerActivity.TAG_CLIGNOTANT);
					sSonQuestion 	= jaQ.getString(PrepacodeTelechargerActivity.TAG_QUESTION_SON);
					sSonReponse 	= jaQ.getString(PrepacodeTelechargerActivity.TAG_REPONSE_SON);
					sTheme				= jaQ.getString(PrepacodeTelechargerActivity.TAG_THEME);
					sIsQuestionThematique = jaQ.getString(PrepacodeTelechargerActivity.TAG_IS_QUESTION_THEMATIQUE);
					sNumSerieExamen	= jaQ.getString(PrepacodeTelechargerActivity.TAG_NUM_SERIE_EXAM);
					// The value read here must be numeric text: it goes through Integer.parseInt
					// below, and a NumberFormatException is not a JSONException, so it leaves this
					// method and is caught by the caller's catch of Exception, which leaves
					// bImportOK false.
					sNumOrdreVuThematique = jaQ.getString(PrepacodeTelechargerActivity.TAG_NUM_ORDRE_VU_THEME);
			
					
					/*
					 * Déclarer une question visuels_question
					 */
					//récuperer le tableau des visuels_question
					JSONArray jsonArrayVisuelQuestion = jaQ.getJSONArray(PrepacodeTelechargerActivity.TAG_VISUEL_QUESTION);

					// A fresh builder for each question keeps visuals from one question out of the
					// next.
					sImgQuestion = new StringBuilder();
					//Remplir la chaine de stockage de la questison
					for (int j2 = 0; j2 < jsonArrayVisuelQuestion.length(); j2++){
						JSONObject jsonObjetDetailQuestion = jsonArrayVisuelQuestion.getJSONObject(j2);
						
						sNomImage 	= jsonObjetDetailQuestion.getString(PrepacodeTelechargerActivity.TAG_NOM);
						sTiming 	=  jsonObjetDetailQuestion.getString(PrepacodeTelechargerActivity.TAG_TIMING);
						
						// Entries are joined by "¤", each written as name#timing; visuals a.jpg at
						// 0 and b.jpg at 3 give "a.jpg#0¤b.jpg#3", and an empty array gives "".
						if (sImgQuestion.length()>0)
							sImgQuestion.append("¤");
						sImgQuestion.append(sNomImage).append("#").append(sTiming);
					}
					
					/*
					 * Déclarer une question visuels_réponse
					 */
					//récuperer le tableau des visuels_réponse
					JSONArray jsonArrayVisuelReponse = jaQ.getJSONArray(PrepacodeTelechargerActivity.TAG_VISUEL_REPONSE);
					
					// Built the same way as the question visuals, from the answer visuals array.
					sImgReponse = new StringBuilder();
					//Remplir la chaine de stockage de la question
					for (int j3 = 0; j3 < jsonArrayVisuelReponse.length(); j3++){
						JSONObject jsonObjetDetailReponse = jsonArrayVisuelReponse.getJSONObject(j3);
						
						sNomImage 	= jsonObjetDetailReponse.getString(PrepacodeTelechargerActivity.TAG_NOM);
						sTiming 	= jsonObjetDetailReponse.getString(PrepacodeTelechargerActivity.TAG_TIMING);
						
						if (sImgReponse.length()>0)
							sImgReponse.append("¤");
						sImgReponse.append(sNomImage).append("#").append(sTiming);
					}
					
					Log.d(TAG, "* sNumQuestion = " + sNumQuestion);
					Log.d(TAG, "* sTheme = " + sTheme);
					Log.d(TAG, "* sImgQuestion = " + sImgQuestion);
					Log.d(TAG, "* sIsQuestionThematique = " + sIsQuestionThematique);
					Log.d(TAG, "* iClignotant = " + iClignotant );

					//Ajout de la question en base de données locale
					//-------------------------------------------------------------------
					Question questionToInsert = new Question(0, sNumQuestion, sTheme, sNumSerieExamen, sLibQuestion, sImgQuestion.toString(), sBonneReponse, "", "", "", sImgReponse.toString(), sSonQuestion, sSonReponse,
																	sIsQuestionThematique, Integer.parseInt(sNumOrdreVuThematique), iClignotant, miFree);

					// Questions are handed to the database one by one in array order, each
					// carrying the miFree value computed for the request.
					sqliBdd.insertOrSquizzQuestion(questionToInsert);
					
				}
				// True only after every element of TAG_DATAS has been handled; an empty array
				// returns true with nothing inserted.
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	
	/**
	 * Vérifier que l'espace disque reste suffisant
	 * 
	 */
	protected boolean checkEscpaceDiskOnSD(boolean bAffichageMessage) {
		boolean bEspaceSuffisant = false;
		
		// Only a quarter of the announced size must be free: for 40,000,000 bytes announced, more
		// than 10,000,000 free bytes pass.
		if (mdTailleenOctet/4 < getAvailableSpaceInBytes())
			bEspaceSuffisant = true;
		else {
			// The check runs both after the reply and on the OK click; on failure it shows a
			// dialog that cannot be cancelled, and its only button runs oclQuitter.
			if (bAffichageMessage)
			{
				AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(PrepacodeTelechargerActivity.this);
				alertQuitAppli.setMessage(R.string.espace_disque_insuffisant);
				alertQuitAppli.setNeutralButton(R.string.btn_OK, oclQuitter);
				alertQuitAppli.setCancelable(false);
				alertQuitAppli.show();
			}
		}
		
		return bEspaceSuffisant;
	}
	
	/** ferme un flux ; une erreur de fermeture est seulement journalisée */
	private static void fermer(java.io.Closeable flux) {
		// Accepts null so finally blocks can call it whatever point the work failed at.
		if (flux != null) {
			try {
				flux.close();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Récupèrer la taille disponible sur la carte SD
	 * 
	 */
	public static long getAvailableSpaceInBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		// Free bytes on the external storage root; the long casts keep the product from
		// overflowing an int.
		return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}
	
	
	/*
	 * Création de la dialog de Progression
	 * 
	 */
	protected static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * These ids are passed to showDialog and dismissDialog by the download and unzip tasks, and
	 * onCreateDialog maps each id to its dialog.
	 */
	protected static final int DIALOG_UNZIP_PROGRESS = 1;
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog 	= null;
		
		switch(id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			// Each case builds a new ProgressDialog and shows it; the default maximum of 100
			// matches the download percentages, while extraction raises it to 300.
			mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("Téléchargement en cours");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
			dialog = mProgressDialog;
			break;
		case DIALOG_UNZIP_PROGRESS: // we set this to 1
			mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("Installation en cours");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
			dialog = mProgressDialog;
			break;
		// Any other id yields no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}
	
	/*
	 * Controle du MD5
	 * 
	 * @param md5   : md5 retourner par le serveur
	 * @param updateFile : fichier à controler (donc ZipFile)
	 */
	 public static boolean checkMD5(String md5, File updateFile) {
	        // Returns false when the expected digest is empty or null, when the file is null, or
	        // when no digest can be computed.
	        boolean bResultat = false;
	        String calculatedDigest = "";

	        if (TextUtils.isEmpty(md5) ||updateFile == null) 
	        {
	            Log.d(TAG, "MD5 String NULL or UpdateFile NULL");
	        }
	        else 
	        {
	            calculatedDigest = calculateMD5(updateFile);
	            
	            if (calculatedDigest == null)
	                 Log.d(TAG, "calculatedDigest NULL");
	            else {
	                Log.d(TAG, "Calculated digest: " + calculatedDigest);
	    		        Log.d(TAG, "Provided digest: " + md5);			      
	            	// The comparison ignores case, so upper- or lower-case hex from the server
	            	// both match.
	            	bResultat = calculatedDigest.equalsIgnoreCase(md5);
	            }
	        }

	        return bResultat;
	    }

	 
	 /*
	  * Calcule du MD5
	  * 
	  * @param updateFile : Fichier source pour le MD5
	  */
	    public static String calculateMD5(File updateFile) {
	    	// Returns null when MD5 is unavailable or the file cannot be opened; a read error
	    	// instead becomes a RuntimeException.
	    	String sResultat = null;
	    	MessageDigest digest = null;
	    	
	        try {
	            digest = MessageDigest.getInstance("MD5");
	        } catch (NoSuchAlgorithmException e) {
	            Log.e(TAG, e.getMessage());
		    	return sResultat;
	        }
	        
	        InputStream inputStream;
			try {
				inputStream = new FileInputStream(updateFile);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
		    	return sResultat;
			}
			
	        byte[] buffer = new byte[8192];
	        int read = 0;
	        
	        try {
	            // read returns -1 at end of stream, which ends the loop after every byte has been
	            // fed to the digest.
	            while( (read = inputStream.read(buffer)) > 0) {
	                digest.update(buffer, 0, read);
	            }
	            byte[] md5sum = digest.digest();
	            // Signum 1 makes the digest a positive number, so toString(16) has no sign, but it
	            // drops leading zeros: a digest whose first byte is 0x0a gives 31 hex digits.
	            BigInteger bigInt = new BigInteger(1, md5sum);
		    String output = bigInt.toString(16);

		    // Fixer la chaîne à 32 cars. en ajoutant des zéros si besoin
	            output = String.format("%32s", output).replace(' ', '0');
	            // The padded text always has 32 characters; a 31-digit result gets one leading 0.
	            return output;
	        } catch (IOException e) {
	            throw new RuntimeException("Unable to process file for MD5", e);
	        } finally {
	            try {
	                // Runs on success and on failure, so the file handle is released in both
	                // cases.
	                inputStream.close();
	            } catch (IOException e) {
	                Log.e(TAG, e.getMessage());
	            }
	        }
	    }
	
	/*
	 
	 ________  ________  ________  ________  ________  ___     
	|\   __  \|\   __  \|\   __  \|\   ____\|\   __  \|\  \    
	\ \  \|\ /\ \  \|\  \ \  \|\  \ \  \___|\ \  \|\  \ \  \   
	 \ \   __  \ \   _  _\ \   _  _\ \  \  __\ \  \\\  \ \  \  
	  \ \  \|\  \ \  \\  \\ \  \\  \\ \  \|\  \ \  \\\  \ \  \ 
	   \ \_______\ \__\\ _\\ \__\\ _\\ \_______\ \_______\ \__\
	    \|_______|\|__|\|__|\|__|\|__|\|_______|\|_______|\|__|
	                                                            
	                                                            
	                                                            
	 */
	public class RecupJsonSerieAsyncTask extends AsyncTask<Void, Integer, JSONObject>
	{
		/**
		 * préparer les élément de l'UI avant l'éxecution de la récupération
		 */
		@Override
		protected void onPreExecute() 
		{
			// Nothing is prepared here; the spinner from the layout is already visible during the
			// request.
			super.onPreExecute();
		}

		/**
		 * Traitement en arrière plan
		 */
		@Override
		protected JSONObject doInBackground(Void... params)
		{
			Log.d(TAG,"RecupJsonSerieAsyncTask doInBackground");
			
			// The query carries a JSON object written with percent escapes (%7b and %7d for
			// braces, %22 for quotes), for example
			// {"type_test":T,"os":"android","free":0,"data_type":"numero","value":12,"width":1080,"height":1920}.
			String sDataType = "%22numero%22";

			// Themes are looked up by "id"; exams and any other type use "numero".
			if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
				sDataType = "%22id%22";
			else if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
				sDataType = "%22numero%22";
			
			StringBuilder sURL = new StringBuilder();
			sURL.append(getString(R.string.url_ws_mobile) + "?");
			sURL.append("action=getSerie");
			sURL.append("&params=%7b");
			sURL.append("%22type_test%22:");sURL.append(iIdTypeTest).append(",");
			sURL.append("%22os%22:");sURL.append("%22android%22").append(",");
			sURL.append("%22free%22:");
			
			// Only series 1 or 70 can be free, and only while the database is not full; for
			// example, sIdTest 70 with isFull false gives miFree 1.
			if (sIdTest == 1 || sIdTest == 70)       //si je sollicite la série 1 ou la série 70 et que la base de données n'a jamais été en mode freemium
				{
					if (!sqliBdd.isFull()) miFree = 1;
					else miFree = 0;
				}
			else                                    //toute autre série est payante
				miFree = 0;
			
			sURL.append(miFree).append(",");
			sURL.append("%22data_type%22:");sURL.append(sDataType).append(",");
			sURL.append("%22value%22:");sURL.append(sIdTest).append(",");
			sURL.append("%22width%22:");sURL.append(msWidth).append(",");
			sURL.append("%22height%22:");sURL.append(msHeight);
			sURL.append("%7d");
			
			// The reply is passed unchanged to onPostExecute on the UI thread.
			return RestJsonClient.connect(sURL.toString());
		}

		
		/**
		 * traiter le résultat du traitement
		 */
		@Override
		protected void onPostExecute(JSONObject jsresult)
		{
			// The reply is stored for the later MD5 check and import.
			jSonQuestion = jsresult;
			
						    
			// A missing size or URL key closes the activity through the catch below.
			try {
				sTaille 	 = jSonQuestion.getString(PrepacodeTelechargerActivity.TAG_TAILLE_LISIBLE);
				mdTailleenOctet = jSonQuestion.getDouble(PrepacodeTelechargerActivity.TAG_TAILLE);
				msUrl     = jSonQuestion.getString(PrepacodeTelechargerActivity.TAG_URL);
				Log.d(TAG, "zip a telecharger = " + msUrl);

				txt_poids.setText(sTaille.toString());

				// When space is short, the buttons stay hidden and the spinner stays visible
				// behind the dialog.
				if (checkEscpaceDiskOnSD(true))
				{
					mProgressDialogJson.setVisibility(View.INVISIBLE);
					mProgressDialogJson.invalidate();

					btn_carte_prepa_ok.setVisibility(View.VISIBLE);
					btn_carte_prepa_annuler.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fermerActivity();
			}
		}

		// permet de mettre à jour l'avancement de la progressDialog
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}
		
	}//__________________________________________________________________________________________
	
	
	/*  
	  	 && ________  ________  ___       _______   ________    
		|\   ___ \|\   __  \|\  \     |\  ___ \ |\   __  \   
		\ \  \_|\ \ \  \|\  \ \  \    \ \   __/\\ \  \|\  \  
		 \ \  \ \\ \ \  \\\  \ \  \    \ \  \_|/_\ \   _  _\ 
		  \ \  \_\\ \ \  \\\  \ \  \____\ \  \_|\ \\ \  \\  \|
		   \ \_______\ \_______\ \_______\ \_______\\ \__\\ _\
		    \|_______|\|_______|\|_______|\|_______| \|__|\|__|
	 */
	
	/**
	 * Téléchargement du fichier zip de la série
	 * 
	 *
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		/**
		 * DownloadFileAsync takes the zip URL and a base file name and writes the zip to
		 * PATH_UNZIPPED; its result is carried by bDnloadOK and sAdresseZipFile rather than the
		 * return value.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog leads to onCreateDialog with id 0, which replaces mProgressDialog with
			// the download dialog.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {

				// From action_telecharger, aurl[0] is msUrl and aurl[1] is "serie" + sIdTest, so
				// series 12 is written to PATH_UNZIPPED + "serie12.zip".
				URL url 	    = new URL(aurl[0]);				
				String name     = aurl[1];
				
				sAdresseZipFile = PATH_UNZIPPED + name + ".zip";
				Log.d(TAG, "DownloadFileAsync / sAdresseZipFile = " + sAdresseZipFile);

				// This connection is used only to read the content length; url.openStream below
				// opens a second connection for the bytes.
				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lengthOfFile = conexion.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lengthOfFile);

				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(sAdresseZipFile);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is a percentage of the announced length: 512,000 of 2,048,000 bytes
					// gives 25.
					publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}

				// The streams are closed before the flag is set; the finally block closes them
				// again, which fermer tolerates.
				output.flush();
				output.close();
				input.close();
				
				bDnloadOK = true;				

			}  catch (SocketException se){

				se.printStackTrace();
				bDnloadOK = false;

			}  catch (Exception e) {

				e.printStackTrace();
				bDnloadOK = false;

			} finally {
				// les flux sont aussi fermés quand le téléchargement échoue
				fermer(output);
				fermer(input);
			}
						  
			// The outcome travels through bDnloadOK instead of the result.
			return null;
					
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			// The percentage was sent as text and is parsed back to an int.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) 
		{
			try 
			{
				boolean bMD5Ok = false;

				// Tester l'existence du zipFile
				if (bDnloadOK)  bMD5Ok = (bDnloadOK && checkMD5(getMD5FromJsonSerie(jSonQuestion), new File(sAdresseZipFile)));
				
				// Extraction starts only when the download finished and the zip's MD5 matches the
				// one in the JSON; the download dialog stays until UnzipFileAsync dismisses it.
				if (bMD5Ok) new UnzipFileAsync().execute();
				else
				{
					// On any failure the user is warned, the partial or rejected zip is removed so
					// it is not reused, and the download dialog is closed.
					AlertDialog.Builder alertdnlBad = new AlertDialog.Builder(PrepacodeTelechargerActivity.this);
					alertdnlBad.setMessage(R.string.probleme_telechargement_serie);
					alertdnlBad.setNeutralButton(R.string.btn_OK, oclQuitter);
					alertdnlBad.setCancelable(false);
					alertdnlBad.show();
					
					try {
						// Récupèrer le fichier zip
						File file = new File(sAdresseZipFile);

						if (file.exists())
							if (file.delete())
								Log.d(TAG, "Suppression du fichier ZIP");

					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					} finally {
						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 
	  ___   ________   ________    _______      
	|\  \ |\   ____\ |\   ____\ |\  ___ \     
	\ \  \\ \  \___|_\ \  \___| \ \   __/|    
	 \ \  \\ \_____  \\ \_____  \\ \  \_|/__  
	  \ \  \\|____|\  \\|____|\  \\ \  \_|\ \ 
	   \ \__\ ____\_\  \ ____\_\  \\ \_______\
	    \|__||\_________\\_________\\|_______|
	          \|_________\|_________|          
	                                          
	                                          
	 */
	
	/**
	 * Décompression du fichier zip de la série
	 * 
	 *
	 */
	class UnzipFileAsync extends AsyncTask<String, String, String> {
		/**
		 * sNomFichier holds the target of the current entry so the finally block can delete it if
		 * it is left half-written; bUnzipOK becomes true only after every entry was read.
		 */
		private String sNomFichier = "";
		private boolean bUnzipOK = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The download dialog is closed here, because DownloadFileAsync leaves it open on
			// success.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			showDialog(DIALOG_UNZIP_PROGRESS);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... zargs) {
			// Both media folders are created under PATH_UNZIPPED before any entry is written.
			_dirChecker(".visuels");
			_dirChecker("sons");
			Log.d("UnzipFileAsync", "UnzipFileAsync / doInBackground sAdresseZipFile = " + sAdresseZipFile);
			ZipInputStream zipInputStream = null;
			FileOutputStream fileOutPutStream = null;
			
			try {				
				FileInputStream fileInputstream = new FileInputStream(sAdresseZipFile);
				zipInputStream = new ZipInputStream(
						fileInputstream);
				ZipEntry zipEntry = null;
				
				// nombre de fichiers estimé pour la progression
				int numFiles = 300;
				// The maximum is a fixed 300, not the real entry count; with more entries the bar
				// simply stays at its maximum.
				int increment = 0;

				mProgressDialog.setMax(numFiles);

				while ((zipEntry = zipInputStream.getNextEntry()) != null) 
				{
					Log.d("UnzipFileAsync", " |- Unzipping : " + zipEntry.getName());
					Log.d("UnzipFileAsync", " |- increment : " + increment);

					// Every "visuels" in the entry name becomes ".visuels", so "visuels/q1.jpg" is
					// written to PATH_UNZIPPED + ".visuels/q1.jpg".
					sNomFichier = PATH_UNZIPPED	+ zipEntry.getName().replace("visuels", ".visuels");
					Log.d("UnzipFileAsync", " |- sNomFichier : " + sNomFichier);
					
					// An entry whose resolved path lies outside PATH_UNZIPPED, such as one named
					// ../x, is skipped without being written.
					if (!_estDansDossier(sNomFichier)) {
						Log.d("UnzipFileAsync", " |- entrée ignorée : " + zipEntry.getName());
					} else if (zipEntry.isDirectory()) {
						_dirChecker(zipEntry.getName().replace("visuels", ".visuels"));
					} else {
						File file	= new File(sNomFichier);
						
						// A file that already exists is kept; getNextEntry then moves past the
						// unread bytes of that entry.
						if (!file.exists()){
							fileOutPutStream = new FileOutputStream(
									sNomFichier);
							byte[] buffer = new byte[4096];
							int nbOctets = zipInputStream.read(buffer);
							while (nbOctets != -1) {
								fileOutPutStream.write(buffer, 0, nbOctets);
								nbOctets = zipInputStream.read(buffer);
							}
							zipInputStream.closeEntry();
							fileOutPutStream.close();
							// Resetting to null tells the finally block that no file is
							// half-written.
							fileOutPutStream = null;
						}else
							Log.d("UnzipFileAsync", " image existante : on squizz");

					}

					// Every entry is counted, including skipped and existing ones, so the bar
					// tracks entries read.
					increment++;

					// Mettre à jour la PROGRESS DIALOG
					mProgressDialog.setProgress(increment);

				}

				zipInputStream.close();
				// Reached only when every entry was handled without an exception.
				bUnzipOK = true;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				// A file left half-written is deleted, or the next download would keep it as it is.
				if (fileOutPutStream != null) {
					fermer(fileOutPutStream);
					new File(sNomFichier).delete();
				}
				fermer(zipInputStream);
			}
		
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String unused) 
		{
			boolean bImportOK = false;
			try {
				Log.d(TAG, "UnzipFileAsync : PostExecute");
				
				//Intégrer les données reçu du JSON Serie en base de données interne de l'application
				// (seulement quand tous les médias ont été extraits)
				bImportOK = bUnzipOK && integrationObjetJsonSerie(jSonQuestion);
				
				
				// The type decides which series flag is set, and it is set only after a full
				// import.
				if (bImportOK && iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
					sqliBdd.updateSerieEXAM_Full();
				
				if (bImportOK && iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
					sqliBdd.updateSerieTHEME_full();

				// The zip is deleted whether the import succeeded or not.
				File file = new File(sAdresseZipFile);
				if (file.exists()){
					if (file.delete())
						Log.d(TAG, "Suppression du fichier ZIP");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				// The install dialog is always closed, even when the import threw.
				dismissDialog(DIALOG_UNZIP_PROGRESS);
				// The activity closes after a full import. Otherwise the user is warned, as for a
				// bad download, and the OK button quits.
				if (bImportOK)
					fermerActivity();
				else {
					AlertDialog.Builder alertUnzipBad = new AlertDialog.Builder(PrepacodeTelechargerActivity.this);
					alertUnzipBad.setMessage(R.string.probleme_telechargement_serie);
					alertUnzipBad.setNeutralButton(R.string.btn_OK, oclQuitter);
					alertUnzipBad.setCancelable(false);
					alertUnzipBad.show();
				}
			}
		}

		/**
		 * Canonical paths resolve ".." and links before comparing; the trailing separator keeps a
		 * sibling such as /data/app2 from passing for base /data/app.
		 */
		private boolean _estDansDossier(String chemin) throws IOException {
			String base = new File(PATH_UNZIPPED).getCanonicalPath();
			String cible = new File(chemin).getCanonicalPath();
			String prefixe = base.endsWith(File.separator) ? base : base + File.separator;
			return cible.equals(base) || cible.startsWith(prefixe);
		}

		private void _dirChecker(String dir) {
			// The path is relative to PATH_UNZIPPED; mkdirs also creates missing parents, and its
			// result is not checked.
			File f = new File(PATH_UNZIPPED + dir);

			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}
	}
	
	
	
	/** 
	 * traitement lancé lors du click sur le bouton "Télécharger"
 	 */
	View.OnClickListener action_telecharger = new View.OnClickListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View arg0)
		{
			// Space is checked again because time has passed since the reply; the file name is
			// built from sIdTest.
			if (checkEscpaceDiskOnSD(true)){
				new DownloadFileAsync().execute(msUrl,"serie" + String.valueOf(sIdTest)) ;
			}
		}
	};
	
	/** 
	 * traitement lancé lors du click sur le bouton "Annuler", quitte l'activité sans attendre la mise à jour
 	 */
	View.OnClickListener action_annuler_telecharger = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			// RESULT_CANCELED is set before fermerActivity, so the calling screen receives the
			// cancellation.
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			fermerActivity();
		}
	};
}//FIN CLASSE
