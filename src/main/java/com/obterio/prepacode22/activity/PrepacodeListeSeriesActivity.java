/*
 * Shows one list of test series (theme, exam or error list, chosen by the ID_TYPE_TEST extra) as
 * rows read from the local database, and keeps the local series in step with a web service.
 * onCreate only binds views and reads the list type. onResume then updates series states, reloads
 * the lists, starts background sends of finished but unsent results, asks the server for series
 * missing locally, and redraws the rows. Each row's tag is its index in listSerieItem, which the
 * click listeners use to open download, correction-grid or question screens. Both AsyncTask
 * subclasses post to the same URL and write back to the database on the main thread.
 */
package com.obterio.prepacode22.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.bdd.Serie;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;
import com.obterio.tools.RestJsonClientPOST;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepacodeListeSeriesActivity extends PrepacodeSuperActivity {

	public static final String TAG = PrepacodeListeSeriesActivity.class.getCanonicalName();

	private ImageView btn_retour 	= null;
	private ImageView img_en_ht 	= null;

	private ScrollView zeScroll					= null;
	private LinearLayout ly_liste_serie			= null;

	/**
	 * List type read from the launching intent; every branch below compares it with the theme,
	 * exam or error type resources.
	 */
	private int iTypeListe 					= 0;
	/**
	 * Series drawn as rows; a row's tag is its index here, so this list must not change without
	 * initData redrawing the rows.
	 */
	private List<Serie> listSerieItem		= null;
	/**
	 * Theme and exam lists are loaded whatever the current type, so the server query can send both
	 * counts and match returned series against them.
	 */
	private List<Serie> listSerieThema		= null;
	private List<Serie> listSerieExam		= null;
	private LayoutInflater inflater 		= null;
	/**
	 * Student id read from the database in loadData and sent as id_eleve with each result.
	 */
	private String msIdEleve 				= "";
	/**
	 * onResume reloads and redraws only while this is true; onActivityResult sets it again for
	 * result codes 444 and 111.
	 */
	private boolean bDoRefresh				= true;
	/**
	 * Row index of the last row clicked in goDetails.
	 */
	private Integer idSerie_Work;

	View.OnClickListener oclFermerActivityLS = new View.OnClickListener() {
		public void onClick(View id) {
			fermerActivity();
		}
	};

	/**
	 * Download rows: needs an internet check to pass, then opens the download screen with the
	 * series code and name. The type extra is set only for the theme and exam lists.
	 */
	View.OnClickListener goDwld = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's tag is its index in listSerieItem, set in initData.
			int idSerie_Work = (Integer) v.getTag();
				if (testConnectionInternet(true)){
					Intent intentTelechargement = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeTelechargerActivity.class);
					if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
						intentTelechargement.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));
					else
					if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
						intentTelechargement.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));

					intentTelechargement.putExtra("ID_TEST",listSerieItem.get(idSerie_Work).getCode_serie());
					intentTelechargement.putExtra("ID_NOM_SERIE",listSerieItem.get(idSerie_Work).getNom_serie());
					startActivity(intentTelechargement);
				}
		}
	};

	/**
	 * Locked rows: the message depends on whether the database reports itself as full.
	 */
	View.OnClickListener goLockMessage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opened first because the isFull check below reads the database.
			gestionDataBase_open();
			AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(PrepacodeListeSeriesActivity.this);
			if (sqliBdd.isFull())
				alertQuitAppli.setMessage(R.string.msg_serie_verouillee_cause_non_finit);
			else
				alertQuitAppli.setMessage(R.string.msg_serie_verouillee_cause_non_active_full);
			
			alertQuitAppli.setNeutralButton(R.string.btn_OK, oclAnnuler);
			alertQuitAppli.setCancelable(true);
			alertQuitAppli.setIcon(R.drawable.ic_menu_help);
			alertQuitAppli.setTitle("Info ...");
			alertQuitAppli.show();
		}
	};


	/**
	 * Active or finished rows. For theme and exam lists, a series with nb_TODO of 0 opens the
	 * correction grid; otherwise it opens the question screen with request code 0. The error list
	 * always opens the correction grid. The row turns orange while the click is handled and gray
	 * once the screen has been started.
	 */
	View.OnClickListener goDetails = new View.OnClickListener(){
		public void onClick(View v) {
			v.setBackgroundColor(Rsrc.getColor(R.color.Orange));
			v.invalidate();
			idSerie_Work = (Integer) v.getTag();

			if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				if (listSerieItem.get(idSerie_Work).getNb_TODO()==0)
				{
					Intent intentGrilleCorrection = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeGrilleCorrectionActivity.class);
					intentGrilleCorrection.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					intentGrilleCorrection.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));
					intentGrilleCorrection.putExtra("ID_TEST", listSerieItem.get(idSerie_Work).getCode_serie());
					intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", listSerieItem.get(idSerie_Work).getLettrage_serie());
					startActivity(intentGrilleCorrection);
				}else{
					Intent intentTestTheme = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeSerieActivity.class);
					intentTestTheme.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					intentTestTheme.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));
					intentTestTheme.putExtra("ID_TEST", listSerieItem.get(idSerie_Work).getCode_serie());
					intentTestTheme.putExtra("ID_TYPE", 80);
					intentTestTheme.putExtra("ID_LETTRAGE_THEME", listSerieItem.get(idSerie_Work).getLettrage_serie());
					intentTestTheme.putExtra("ID_MODE_QR", 0);
					startActivityForResult(intentTestTheme,0);

				}
			}
			else 
				if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
					if (listSerieItem.get(idSerie_Work).getNb_TODO()==0)
					{
						Intent intentGrilleCorrection = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeGrilleCorrectionActivity.class);
						intentGrilleCorrection.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

						intentGrilleCorrection.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));
						intentGrilleCorrection.putExtra("ID_TEST", listSerieItem.get(idSerie_Work).getCode_serie());
						intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", listSerieItem.get(idSerie_Work).getLettrage_serie());
						startActivity(intentGrilleCorrection);
					}else{
						Intent intentQuestion = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeSerieActivity.class);
						intentQuestion.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

						intentQuestion.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));
						intentQuestion.putExtra("ID_TEST", listSerieItem.get(idSerie_Work).getCode_serie());
						intentQuestion.putExtra("ID_TYPE", 80);
						intentQuestion.putExtra("ID_LETTRAGE_THEME", listSerieItem.get(idSerie_Work).getLettrage_serie());
						intentQuestion.putExtra("ID_MODE_QR", 0);
						startActivityForResult(intentQuestion,0);
					}
				} else
					if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
						Intent intentGrilleCorrection = new Intent(PrepacodeListeSeriesActivity.this,PrepacodeGrilleCorrectionActivity.class);
						intentGrilleCorrection.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

						intentGrilleCorrection.putExtra("ID_TYPE_TEST", Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));
						intentGrilleCorrection.putExtra("ID_TEST", listSerieItem.get(idSerie_Work).getCode_serie());
						intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", listSerieItem.get(idSerie_Work).getLettrage_serie());
						startActivity(intentGrilleCorrection);
					}

					v.setBackgroundColor(Rsrc.getColor(R.color.Gray));
					v.invalidate();



		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liste_series);
		recupElementUI();
		recupElementData();

		gestionEvenement();

	}

	/**
	 * The order matters: refreshSeries updates states in the database before loadData reads the
	 * lists, and both checks need the lists that loadData fills. The error list has no theme or
	 * exam lists, so it skips both checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (bDoRefresh)
		{
			refreshSeries();
			loadData();
			if(iTypeListe != Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
				checkSerieaReenvoyer();
				checkNewSeries();
			}
			initData();
		}
	}

	/**
	 * Starts one send task for each finished theme or exam series whose send_to_server is 0, but
	 * only with internet access and a full database. Theme series are identified by their
	 * lettrage, exam series by their code as a string. The same string is passed to the
	 * constructor and to execute.
	 */
	private void checkSerieaReenvoyer() {
		if (testConnectionInternet(false)){
			if (sqliBdd != null && sqliBdd.isFull() && listSerieItem!=null) {
				for (Serie serie : listSerieItem) {
					if (((iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))||(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)))
							&& serie.getEtat_serie() == Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT)
							&& serie.getSend_to_server()==0) {
						if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)) {
							new EnvoyerReponseAsyncTask(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME_ENVOI_RESULTAT),serie.getLettrage_serie(),serie.getDate_serie()).execute(serie.getLettrage_serie());
						} else {
							if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) {
								new EnvoyerReponseAsyncTask(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM_ENVOI_RESULTAT),String.valueOf(serie.getCode_serie()),serie.getDate_serie()).execute(String.valueOf(serie.getCode_serie()));
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Asks the server whether series are missing locally; GetSeriesInfosAsyncTask reads
	 * listSerieThema and listSerieExam, so loadData must have run first.
	 */
	private void checkNewSeries() {
		if (testConnectionInternet(false)){
			if ((sqliBdd != null) && sqliBdd.isFull()) {
				new GetSeriesInfosAsyncTask().execute();
			}
		}
	}

	/**
	 * Only the theme and exam lists have a state update; the error list leaves the database
	 * unchanged.
	 */
	private void refreshSeries() {
		if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)) {
			sqliBdd.updateSerieTHEME();
		} else
		if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) {
			sqliBdd.updateSerieEXAM();
		}
	}

	/**
	 * Fills the series lists from the database. For theme and exam, the second argument is "0"
	 * when the database is full and "2" otherwise, for all three lists. The error list loads only
	 * listSerieItem. Any exception is logged and closes the activity.
	 */
	private void loadData() {
		try {
			if (sqliBdd != null) {
				msIdEleve = sqliBdd.getIdEleve();
			}
			if((iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)) ||(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))){

				if (sqliBdd.isFull()) {				
					listSerieItem = sqliBdd.getListeSerie(String.valueOf(iTypeListe),"0");
					listSerieThema = sqliBdd.getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)),"0");
					listSerieExam = sqliBdd.getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)),"0");

				} else {
					listSerieItem = sqliBdd.getListeSerie(String.valueOf(iTypeListe),"2");
					listSerieThema = sqliBdd.getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)),"2");
					listSerieExam = sqliBdd.getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)),"2");
				}
			}else
				if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
					listSerieItem= sqliBdd.getListeSerieErreur();		
				}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			fermerActivity();
		}
	}

	public void recupElementUI() {
		btn_retour 		= (ImageView) findViewById(R.id.img_sub_row_retour_fleche);
		img_en_ht 		= (ImageView) findViewById(R.id.img_sub_row_retour_detail);
		zeScroll = (ScrollView) findViewById(R.id.scrollView_serie);
		ly_liste_serie = (LinearLayout) findViewById(R.id.ly_serie);
	}

	public void recupElementData() {
		// The launching intent must carry extras; 0 is used when the key is missing.
		iTypeListe = getIntent().getExtras().getInt("ID_TYPE_TEST",0);
	}
	public void gestionEvenement() {
		btn_retour.setOnClickListener(oclFermerActivityLS);
	}

	/**
	 * Rebuilds every row from listSerieItem and sets the header image for the list type. Rows of a
	 * state other than downloadable, locked, active or finished get no inflated view. A 5-pixel
	 * spacer follows each row.
	 */
	public void initData(){
		if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
			img_en_ht.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_20_question_petit));
		else
			if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
				img_en_ht.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_40_question_petit));
			else
				if(iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR))
					img_en_ht.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_meserreur_petit));


		// Old rows are removed so a redraw after loadData does not add rows twice.
		ly_liste_serie.removeAllViews();
		inflater =(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View oSerieToAdd;
		if (listSerieItem!=null)
		{
			for (int i=0; i<listSerieItem.size(); i++)
			{
				oSerieToAdd = null;
				if(listSerieItem.get(i).getEtat_serie()==Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE)) {
					oSerieToAdd = inflater.inflate(R.layout.sub_row_serie_to_download, zeScroll, false);
					TextView textView_NomSeriex = (TextView) oSerieToAdd.findViewById(R.id.txt_srs_nom_serietd);
					textView_NomSeriex.setText(listSerieItem.get(i).getNom_serie().toString());
					oSerieToAdd.setTag(i);
					oSerieToAdd.setOnClickListener(goDwld);
				} else if(listSerieItem.get(i).getEtat_serie()==Rsrc.getInteger(R.integer.ID_ETAT_SERIE_LOCK)) {
					oSerieToAdd = inflater.inflate(R.layout.sub_row_serie_locked, zeScroll, false);
					TextView textView_NomSerieLock = (TextView) oSerieToAdd.findViewById(R.id.txt_srs_nom_serie_lock);
					textView_NomSerieLock.setText(listSerieItem.get(i).getNom_serie().toString());
					oSerieToAdd.setTag(i);
					oSerieToAdd.setOnClickListener(goLockMessage);
				}else if((listSerieItem.get(i).getEtat_serie()==Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF)) || (listSerieItem.get(i).getEtat_serie() == Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT))) {
					oSerieToAdd = inflater.inflate(R.layout.sub_row_serie, zeScroll, false);
					TextView textView_ScoreSerie = (TextView) oSerieToAdd.findViewById(R.id.txt_score_serie);
					// Built as OK/(OK+KO) with a trailing space, e.g. 12 right and 3 wrong gives
					// "12/15 "; it stays empty while both counts are 0.
					String sScore=""+listSerieItem.get(i).getNb_OK()+"/"+(listSerieItem.get(i).getNb_OK()+listSerieItem.get(i).getNb_KO())+" ";
					if(listSerieItem.get(i).getNb_KO()<=0 && listSerieItem.get(i).getNb_OK()<=0) 
						textView_ScoreSerie.setText("");
					else
						textView_ScoreSerie.setText(sScore);
					TextView textView_NomSerie2 = (TextView) oSerieToAdd.findViewById(R.id.txt_srs_nom_serie);
					textView_NomSerie2.setText(listSerieItem.get(i).getNom_serie().toString());
					int iMaxKO=0;
					int iMaxTODO=0;
					int iMaxOK=0;
					// small non-zero counts get a minimum weight of 3 so their label stays readable
					TextView textView_RepKO = (TextView) oSerieToAdd.findViewById(R.id.txt_sub_row_serie_nbOrange);
					if( listSerieItem.get(i).getNb_KO()>0 && listSerieItem.get(i).getNb_KO()<3 )iMaxKO=3;
					else iMaxKO=listSerieItem.get(i).getNb_KO();
					ViewGroup.LayoutParams paramsKO= new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, iMaxKO);
					textView_RepKO.setLayoutParams(paramsKO);
					textView_RepKO.setText(String.valueOf(listSerieItem.get(i).getNb_KO()));
					TextView textView_RepOK = (TextView) oSerieToAdd.findViewById(R.id.txt_sub_row_serie_nbVert);
					if( listSerieItem.get(i).getNb_OK()>0 && listSerieItem.get(i).getNb_OK()<3 )iMaxOK=3;
					else iMaxOK=listSerieItem.get(i).getNb_OK();
					ViewGroup.LayoutParams paramsOK= new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, iMaxOK);
					textView_RepOK.setLayoutParams(paramsOK);
					textView_RepOK.setText(String.valueOf(listSerieItem.get(i).getNb_OK()));
					TextView textView_RepToDo = (TextView) oSerieToAdd.findViewById(R.id.txt_sub_row_serie_nbGris);
					if(listSerieItem.get(i).getNb_TODO()>0 && listSerieItem.get(i).getNb_TODO()<3 ) iMaxTODO=3;
					else iMaxTODO=listSerieItem.get(i).getNb_TODO();
					ViewGroup.LayoutParams paramsToDo= new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, iMaxTODO);
					textView_RepToDo.setLayoutParams(paramsToDo);
					textView_RepToDo.setText(String.valueOf(listSerieItem.get(i).getNb_TODO()));
					// The index tag lets goDetails find the series without keeping a
					// view-to-series map.
					oSerieToAdd.setTag(i);
					oSerieToAdd.setOnClickListener(goDetails);
				}
				ly_liste_serie.addView(oSerieToAdd);
				LinearLayout oLaySpace = new LinearLayout(this);
				oLaySpace.setMinimumHeight(5);
				ly_liste_serie.addView(oLaySpace);
			}
		}
	}


	/**
	 * Only result codes 444 and 111 set the refresh flag; other results leave it as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 444 || resultCode == 111){
			bDoRefresh = true;
		}
	}



	/**
	 * Builds a JSON array with one object per question of the exam series: num_question, the
	 * user's exam answer, and valide. valide is 1 when that answer equals the correct one ignoring
	 * case, e.g. "ab" against "AB" gives 1. A question whose fields fail to be written is still
	 * added, with whatever was put before the error.
	 */
	public String getTabloResultatForSerieExam(int code_serie) {
		JSONArray resultat_Array = new JSONArray();
		List<Question> listQuestion = sqliBdd.getListeQuestionFromIdSerieExam(String.valueOf(code_serie));
		for (Question question : listQuestion) {
			JSONObject json_ResultQuestion = new JSONObject();
			try {				
				json_ResultQuestion.put("num_question", question.getNumero_question());
				json_ResultQuestion.put("reponse",question.getReponse_user_exam().toString());
				json_ResultQuestion.put("valide",question.getReponse_user_exam().equalsIgnoreCase(question.getReponse_bonne()) ? 1 : 0);
			} catch (JSONException e) {
				Log.e(TAG,e.getMessage());
			}
			resultat_Array.put(json_ResultQuestion);
		}
		Log.d(TAG, "tableau array : " +  resultat_Array.toString());
		return resultat_Array.toString();
	}

	/**
	 * Same array as for exams but built from the theme answers, with the rows counted as they are
	 * added.
	 */
	public String getTabloResultatForSerieTheme(String sIdTheme) {
		JSONArray resultat_Array = new JSONArray();
		int iNbLigne=0;
		List<Question> listQuestion = sqliBdd.getListeQuestionFromIdSerieTheme(sIdTheme);
		for (Question question : listQuestion) {
			JSONObject json_ResultQuestion = new JSONObject();
			try {				
				json_ResultQuestion.put("num_question", question.getNumero_question());
				json_ResultQuestion.put("reponse",question.getReponse_user_theme().toString());
				json_ResultQuestion.put("valide",question.getReponse_user_theme().equalsIgnoreCase(question.getReponse_bonne()) ? 1 : 0);
			} catch (JSONException e) {
				Log.e(TAG,e.getMessage());
			}
			resultat_Array.put(json_ResultQuestion);
			iNbLigne++;
		}
		Log.d(TAG, "tableau array : " +  resultat_Array.toString());
		// an incomplete theme series sends no result
		String kResult;
		// E.g. if NB_THEME is 20 and the database returns 19 questions, the empty string is sent
		// as resultats.
		if (iNbLigne==Rsrc.getInteger(R.integer.NB_THEME)) kResult = resultat_Array.toString();
		else kResult = "";
		return    kResult;
	}


	/**
	 * Sends one series' results. doInBackground builds the payload off the main thread, and
	 * onPostExecute marks the series as sent only when the server confirms it.
	 */
	@SuppressLint("SimpleDateFormat")
	public class EnvoyerReponseAsyncTask extends AsyncTask<String,Integer,JSONObject>{
		private int idTypeTest=0;
		private String codeOrLettrage="";
		SimpleDateFormat formatDateJour= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Starts as the current time in yyyy-MM-dd HH:mm:ss; since that string is not empty, the
		 * constructor always replaces it with the series date in the same pattern.
		 */
		private String sDate = formatDateJour.format(new Date());

		public EnvoyerReponseAsyncTask(int idTypeTest,String codeOrLettrage,Date dDate){
			this.idTypeTest = idTypeTest;
			this.codeOrLettrage=codeOrLettrage;
			if(sDate != null && sDate.length()>0) sDate = formatDateJour.format(dDate);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(JSONObject jsresult) {
			if (jsresult == null) {
				Log.e(TAG,"Erreur dans l'envoi de resultat impossible (valid!=true)");
				return;
			}
			try {
				// getString throws JSONException for any missing key, so a reply lacking one of
				// these five keys skips the database update and is only logged.
				String sValid=jsresult.getString("valid");

				jsresult.getString("score");
				jsresult.getString("identifiant_serie");
				jsresult.getString("type_test");
				String sIdTest = jsresult.getString("id_test");

				// The update needs valid to contain "true" in any case, a non-zero type and a
				// non-empty identifier. The server's id_test is stored with the series, and all
				// series results are then updated.
				if(sValid.toLowerCase().contains("true") && idTypeTest!=0 && !codeOrLettrage.equals("") ){
					sqliBdd.updateSendSerie(idTypeTest, codeOrLettrage,sIdTest);
					sqliBdd.updateResultAllSerie();
				}else{
					Log.e(TAG,"Erreur dans l'envoi de resultat impossible (valid!=true)");
				}
			} catch (JSONException e) {			
				Log.e(TAG,e.getMessage());	
			}   		  			
		}
		@Override
		protected JSONObject doInBackground(String... arg0) {
			Log.d(TAG, "EnvoyerReponseAsyncTask doInBackground");
			String sCodeSerie=arg0[0];
			String sResultat="";
			if (iTypeListe==Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))
				sResultat = getTabloResultatForSerieTheme(sCodeSerie);
			else if (iTypeListe == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM))
					sResultat = getTabloResultatForSerieExam(Integer.valueOf(sCodeSerie));

			// Request form: action=envoiResultat plus a params field holding the JSON object as
			// text.
			List<NameValuePair> parametres = new ArrayList<NameValuePair>(6);
			parametres.add(new BasicNameValuePair("action", "envoiResultat"));
			JSONObject jsonParam= new JSONObject();
			try {
				jsonParam.put("id_eleve", msIdEleve);
				Log.d(TAG, "id_eleve = " + msIdEleve);
				jsonParam.put("identifiant_serie", sCodeSerie);
				Log.d(TAG, "identifiant_serie = " + sCodeSerie);
				jsonParam.put("type_test", String.valueOf(idTypeTest));
				Log.d(TAG, "type_test = " + idTypeTest);
				jsonParam.put("date_test", sDate);
				Log.d(TAG, "date_test = " + sDate);
				jsonParam.put("resultats", sResultat);
				Log.d(TAG, "resultats = " + sResultat);
			} catch (JSONException e) {
				Log.d(TAG,"Probleme dans creation JSON Envoi Resultat");	
				Log.e(TAG,e.getMessage());
			}
			parametres.add(new BasicNameValuePair("params", jsonParam.toString()));

					Log.e(TAG, "appelJson sur url :  = "+getString(R.string.url_ws_mobile));
					JSONObject jsobj=null;
					try {
						// Any network or parse failure leaves the result null, which onPostExecute
						// logs and ignores.
						jsobj = RestJsonClientPOST.connect(getString(R.string.url_ws_mobile),parametres);			
					} catch (Exception e) {
						e.printStackTrace();
					}
					return jsobj;
		}


	}



	/**
	 * Sends the local theme and exam counts and, when the server says the lists differ, creates
	 * the missing series locally and redraws the list.
	 */
	public class GetSeriesInfosAsyncTask extends AsyncTask<String,Integer,JSONObject> {      
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject jsresult) {
			if (jsresult == null) {
				return;
			}
			try {
				// "valid" false means the server knows series missing locally
				if (jsresult.getString("valid").toLowerCase().contains("false")){
					// Theme entries are looked up in the themes object by their id_theme as a
					// string key. A missing key throws JSONException, which stops the loop and
					// skips the redraw for this reply.
					JSONArray infosSeries = jsresult.getJSONArray("infos");
					JSONObject jThemes = jsresult.getJSONObject("themes");
					for (int i = 0; i < infosSeries.length(); i++) {
						JSONObject info = infosSeries.getJSONObject(i);
						int type = info.getInt("type_test");
						boolean find;
						int numeroSerie = info.getInt("numero_serie");
						if (type==Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)) {
							int idTheme = info.getInt("id_theme");
							String lettrageThemes = jThemes.getJSONObject(String.valueOf(idTheme)).getString("lettrage");
							String libelleThemes = jThemes.getJSONObject(String.valueOf(idTheme)).getString("libelle");
							find=false;
							// Theme series are matched on id_theme against the local code_serie,
							// so a theme already present is not created twice.
							for (Serie oSerie : listSerieThema) {
								if (oSerie.getCode_serie()==idTheme) find = true;
							}
							if (!find) {
								Log.i(TAG, "AJOUT Série thématique depuis WS : " + libelleThemes);
								sqliBdd.createSerieThematique(numeroSerie, idTheme, lettrageThemes, libelleThemes);
							}
						} else {
							find=false;
							// Exam series are matched on numero_serie against the local
							// code_serie.
							for (Serie oSerie : listSerieExam) {
								Log.e(TAG,oSerie.getCode_serie() + " == " + numeroSerie);
								if (oSerie.getCode_serie()==numeroSerie) find = true;
							}
							if (!find) {
								Log.i(TAG, "AJOUT Série Examen depuis WS : " + numeroSerie);
								sqliBdd.createSerieExamen(numeroSerie);
							}
						}
					}
					// The lists are reloaded before redrawing so the new rows and their index tags
					// match. As in onResume, the states are updated before the lists are read.
					refreshSeries();
					loadData();
					initData();

				} else Log.v(TAG, "Séries à jour");
			} catch (JSONException e) {            	
				Log.e(TAG,e.getMessage());	
			}   		  			
		}
		@Override
		protected JSONObject doInBackground(String... arg0) {
			Log.d(TAG, "GetSeriesInfosAsyncTask doInBackground");

			// Request form: action=getSeriesInfos plus params holding os and one nb_serie_<type
			// id> count for exams and one for themes.
			List<NameValuePair> parametres = new ArrayList<NameValuePair>(3);
			parametres.add(new BasicNameValuePair("action", "getSeriesInfos"));
			JSONObject jsonParam= new JSONObject();
			try {
				int dTheme = Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME);
				int dExamen = Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM);
				int nbTestTheme=listSerieThema.size();
				int nbTestExamen=listSerieExam.size();

				jsonParam.put("os", "android");

				jsonParam.put("nb_serie_" + dExamen, String.valueOf(nbTestExamen));
				Log.d(TAG,"nb_serie_"+ dExamen +" = " + String.valueOf(nbTestExamen));
				jsonParam.put("nb_serie_" + dTheme, String.valueOf(nbTestTheme));
				Log.d(TAG, "nb_serie_" + dTheme + " = " + String.valueOf(nbTestTheme));

			} catch (JSONException e) {
				Log.d(TAG,"Probleme dans creation JSON Récupération infos séries");		
				Log.e(TAG,e.getMessage());
			}
			parametres.add(new BasicNameValuePair("params", jsonParam.toString()));

			Log.e(TAG, "appelJson sur url :  = " + getString(R.string.url_ws_mobile));
			JSONObject jsobj=null;
			try {
				// A failed call returns null, and onPostExecute then leaves the database and rows
				// unchanged.
				jsobj = RestJsonClientPOST.connect(getString(R.string.url_ws_mobile),parametres);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsobj;
		}
	}

}
