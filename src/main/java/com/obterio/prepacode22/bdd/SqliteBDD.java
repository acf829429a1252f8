/*
 * Keeps the app's local SQLite store of questions, series and a single activation record, and
 * computes each series' score and state from the stored answers. Each public query method opens
 * the handle through the helper, runs one query, turns the rows into objects with the cursorTo*
 * mappers, and closes the handle in a finally block. Writes build their values with the
 * remplirContentValues* builders. Score refresh runs in a fixed order: read a series, load its
 * questions, count correct, wrong and unanswered answers, choose a state, then save with
 * updateSerie. The handle in bdd and the flag bHasNotCompleted are shared by all calls on the one
 * instance that getSingleton returns.
 */
package com.obterio.prepacode22.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obterio.prepacode22.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SqliteBDD {
	
	private static final String 		TAG = SqliteBDD.class.getCanonicalName();
	/**
	 * Passed to the helper's constructor as the schema version number.
	 */
	private static final int 			VERSION_BDD = 6;	
	private static final int 			ID_SERIE_EXAM_MIN = 1;
	private static final int 			ID_SERIE_EXAM_MAX = 10;
	private static final int 			ID_SERIE_THEME_MAX_LIGHT = 1;
	private static final int 			ID_SERIE_EXAM_MAX_LIGHT = 1;
	
	/**
	 * Expected question counts per exam series and per theme series. They seed nb_TODO when a
	 * series is created and are the totals that mark a series as full or finished when results are
	 * recomputed.
	 */
	private static final int NB_QUESTION_S_Exam = 40;
	private static final int NB_QUESTION_S_Theme = 20;
	
	static int Num_COL_Activation_id = 0; 
	static int Num_COL_Activation_nom = 1;
	
	static int Num_COL_Activation_prenom = 2; 
	static int Num_COL_Activation_date_naissance = 3; 
	static int Num_COL_Activation_code_prepamobile = 4; 
	static int Num_COL_Activation_code_prepaweb = 5; 
	static int Num_COL_Activation_code_prepaweb_pass = 6;
	static int Num_COL_Activation_date = 7; 
	static int Num_COL_Activation_nb_restant = 8; 
	static int Num_COL_Activation_active = 9;

	//CODE SINGLETON
	private static SqliteBDD singleclient = null;		
	/**
	 * Open handle, or null between calls, because close() resets it. The methods that use it
	 * without calling openDatabase() first depend on the caller having opened it.
	 */
	protected SQLiteDatabase 		bdd;
	/**
	 * Projection lists for each table. Their order has to match the helper's Num_COL_* positions,
	 * which the cursorTo* mappers read by index, so adding or reordering a column means changing
	 * both places.
	 */
	private String[] 				lesColonnesQuestion;
	private String[]            	lesColonnesTheme;	
	private String[] 				lesColonnesActivation;	
	private String[]				lesColonnesSerie;
	private Context 				zeCtx = null;
	private Resources 				Rsrc = null;
	/**
	 * Set to true by updateResultSerieExamById when a series that has answers is not fully
	 * answered. The updateSerieEXAM* methods reset it to false before they loop, so after one of
	 * them it tells whether any series they refreshed was left incomplete.
	 */
	boolean 						bHasNotCompleted = false;
	protected PrepacodeOpenHelper 	prepacodeSQLiteOpenHelper;

	/**
	 * Builds the projections, keeps the context's resources for the integer and string-array
	 * lookups used later, and creates the helper with a null second argument and VERSION_BDD.
	 */
	public SqliteBDD(Context context)
	{
		lesColonnesQuestion = new String[] 	{ 
				PrepacodeOpenHelper.COL_Question_id, 
				PrepacodeOpenHelper.COL_Question_numero,
				PrepacodeOpenHelper.COL_Question_id_theme, 
				PrepacodeOpenHelper.COL_Question_num_serie_examen,
				PrepacodeOpenHelper.COL_Question_lib_question,
				PrepacodeOpenHelper.COL_Question_imgs_question,
				PrepacodeOpenHelper.COL_Question_reponse_bonne,
				PrepacodeOpenHelper.COL_Question_reponse_user_theme,
				PrepacodeOpenHelper.COL_Question_reponse_user_exam,
				PrepacodeOpenHelper.COL_Question_reponse_VuResultat,
				PrepacodeOpenHelper.COL_Question_imgs_reponse,
				PrepacodeOpenHelper.COL_Question_son_question,
				PrepacodeOpenHelper.COL_Question_son_reponse,
				PrepacodeOpenHelper.COL_Question_is_question_theme,
				PrepacodeOpenHelper.COL_Question_ordre_vu_thematique,
				PrepacodeOpenHelper.COL_Question_clignotant,
				PrepacodeOpenHelper.COL_Question_free };

		lesColonnesTheme = new String[]    	{ 
				PrepacodeOpenHelper.COL_Theme_id, 
				PrepacodeOpenHelper.COL_Theme_code, 
				PrepacodeOpenHelper.COL_Theme_nom };

		lesColonnesActivation = new String[]    	{ 
				PrepacodeOpenHelper.COL_Activation_id, 
				PrepacodeOpenHelper.COL_Activation_nom, 
				PrepacodeOpenHelper.COL_Activation_prenom,
				PrepacodeOpenHelper.COL_Activation_date_naissance, 
				PrepacodeOpenHelper.COL_Activation_code_prepamobile,
				PrepacodeOpenHelper.COL_Activation_code_prepaweb_login, 
				PrepacodeOpenHelper.COL_Activation_code_prepaweb_pass,
				PrepacodeOpenHelper.COL_Activation_date, 
				PrepacodeOpenHelper.COL_Activation_nb_restant,
				PrepacodeOpenHelper.COL_Activation_active,
				PrepacodeOpenHelper.COL_Activation_code_eleve,
				PrepacodeOpenHelper.COL_Activation_four
		};
		lesColonnesSerie =  new String[]    	{ 
				PrepacodeOpenHelper.COL_Serie_id,
				PrepacodeOpenHelper.COL_Serie_nom,
				PrepacodeOpenHelper.COL_Serie_etat,
				PrepacodeOpenHelper.COL_Serie_code,
				PrepacodeOpenHelper.COL_Serie_lettrage,
				PrepacodeOpenHelper.COL_Serie_type,
				PrepacodeOpenHelper.COL_Serie_date,
				PrepacodeOpenHelper.COL_Serie_nb_OK,
				PrepacodeOpenHelper.COL_Serie_nb_KO,
				PrepacodeOpenHelper.COL_Serie_nb_TODO,
				PrepacodeOpenHelper.COL_Serie_sent
		};


		zeCtx = context;
		Rsrc = zeCtx.getResources();

		prepacodeSQLiteOpenHelper 	= new PrepacodeOpenHelper(context, null, VERSION_BDD );

		// When the helper reports that no usable database exists, it is created here. An
		// IOException is only logged, so the object is still built and later opens may return
		// null, which most methods check before querying.
		try {
			//CHECK si mise à jour de la BDD
			if(!checkDataBase() ){
				prepacodeSQLiteOpenHelper.createDataBase();				
			}

		} catch (IOException e) {
			Log.d(TAG, "SqliteBDD ");
			e.printStackTrace();
		}
	}

	/**
	 * Lazily builds one shared instance. The context is used only on the first call, and later
	 * calls return the same object whatever context they pass.
	 */
	public static SqliteBDD getSingleton(Context ctx){
		if(singleclient == null) {singleclient = new SqliteBDD(ctx);}
		return singleclient;
	}

	/**
	 * Reopens through the helper when the handle is null, which is the normal case after close(),
	 * or when it has been closed. A handle that is already open is reused, so nested calls share
	 * it until the first close().
	 */
	public void openDatabase() {
		if (bdd == null){
			bdd = prepacodeSQLiteOpenHelper.openNGetDataBase() ;			
		}else
			if (!bdd.isOpen()){
				bdd = prepacodeSQLiteOpenHelper.openNGetDataBase() ;
			}else
				Log.d(TAG,"DataBASE dejà ouverte ........................");
	}

	public void importdataB(){
		Log.d(TAG,"importdataB()");
	}

	/**
	 * Deletes every row of the question table while keeping its schema, and logs the number of
	 * rows removed.
	 */
	public  void  deleteContenuQuestion(){

		openDatabase();
		if (bdd!=null)
		{
			int iResult = bdd.delete("table_question", null, null );
			Log.d(TAG,"deleteContenuQuestion() = "+iResult);
		}
		close();
	}

	/**
	 * Empties the activation table. insertActivation calls it, and it closes the handle on its way
	 * out.
	 */
	public  void  deleteContenuActivation(){

		openDatabase();
		if (bdd!=null)
		{
			int iResult = bdd.delete("table_prepa_activation", null, null );
			Log.d(TAG,"deleteContenuActivation() = "+iResult);
		}
		close();
	}

	/**
	 * Each recreer* method opens a handle, passes it to the matching helper method, then closes
	 * it. Nothing is done when the open returns null.
	 */
	public void recreerTableQuestion(){

		openDatabase();
		if (bdd!=null)			
			prepacodeSQLiteOpenHelper.recreerTableQuestion(bdd);

		close();		
	}

	public void recreerTableActivation(){

		openDatabase();
		if (bdd!=null)	
			prepacodeSQLiteOpenHelper.recreerTableActivation(bdd);

		close();		
	}

	public void recreerTableSerie(){

		openDatabase();
		if (bdd!=null)			
			prepacodeSQLiteOpenHelper.recreerTableSerie(bdd);

		close();		
	}


	/**
	 * Unlike the recreer* methods above, this one does not open the handle itself and passes the
	 * current bdd as it is.
	 */
	public void recreerBDD(){
		prepacodeSQLiteOpenHelper.recreerTableQuestion(bdd);
	}

	/**
	 * bdd is set to null in finally even when close throws, so the next openDatabase() always
	 * takes the reopen path.
	 */
	public void close() {
		if (bdd != null) {
			try {
				bdd.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				bdd = null;
			}
		}
	}

	/**
	 * Delegates to the helper. The constructor uses the result to decide whether to create the
	 * database.
	 */
	public boolean checkDataBase()
	{
		return prepacodeSQLiteOpenHelper.checkDataBase();
	}

	public SQLiteDatabase getBDD(){
		return bdd ; 
	}

	/**
	 * The row id is not included, so an insert gets a fresh id and an update keeps the existing
	 * one, which is selected in the WHERE clause instead.
	 */
	private ContentValues remplirContentValuesQuestion(Question question ){
		ContentValues retour = new ContentValues();

		retour.put(PrepacodeOpenHelper.COL_Question_numero, question.getNumero_question());

		retour.put(PrepacodeOpenHelper.COL_Question_id_theme, question.getId_theme());

		retour.put(PrepacodeOpenHelper.COL_Question_num_serie_examen, question.getNum_serie_examen());

		retour.put(PrepacodeOpenHelper.COL_Question_lib_question, question.getLib_question());

		retour.put(PrepacodeOpenHelper.COL_Question_imgs_question, question.getImg_question());

		retour.put(PrepacodeOpenHelper.COL_Question_reponse_bonne, question.getReponse_bonne());

		retour.put(PrepacodeOpenHelper.COL_Question_reponse_user_theme, question.getReponse_user_theme());

		retour.put(PrepacodeOpenHelper.COL_Question_reponse_user_exam, question.getReponse_user_exam());

		retour.put(PrepacodeOpenHelper.COL_Question_reponse_VuResultat, question.getReponse_vu_resultat());

		retour.put(PrepacodeOpenHelper.COL_Question_imgs_reponse, question.getImg_reponse());

		retour.put(PrepacodeOpenHelper.COL_Question_son_question, question.getSon_question());

		retour.put(PrepacodeOpenHelper.COL_Question_son_reponse, question.getSon_reponse());

		retour.put(PrepacodeOpenHelper.COL_Question_is_question_theme, question.getIs_question_thematique());

		retour.put(PrepacodeOpenHelper.COL_Question_ordre_vu_thematique, question.getNum_ordre_vu_thematique());

		retour.put(PrepacodeOpenHelper.COL_Question_clignotant, question.getClignotant());

		retour.put(PrepacodeOpenHelper.COL_Question_free, question.getFromFree());

		return retour;
	}

	/**
	 * Unlike the question and series builders, this includes the id, so the stored row keeps the
	 * activation's own id. Both dates are stored as epoch milliseconds and read back with new
	 * Date(long).
	 */
	private ContentValues remplirContentValuesActivation(Activation Activation ){
		ContentValues retour = new ContentValues();

		retour.put(PrepacodeOpenHelper.COL_Activation_id, Activation.getId());

		retour.put(PrepacodeOpenHelper.COL_Activation_code_prepamobile, Activation.getCode_prepamobile());

		retour.put(PrepacodeOpenHelper.COL_Activation_code_prepaweb_login, Activation.getCode_prepaweb_login());

		retour.put(PrepacodeOpenHelper.COL_Activation_code_prepaweb_pass, Activation.getCode_prepaweb_pass());

		retour.put(PrepacodeOpenHelper.COL_Activation_date, Activation.getDate().getTime());

		retour.put(PrepacodeOpenHelper.COL_Activation_date_naissance, Activation.getDate_naissance().getTime());

		retour.put(PrepacodeOpenHelper.COL_Activation_nb_restant, Activation.getNb_restant());

		retour.put(PrepacodeOpenHelper.COL_Activation_nom, Activation.getNom());

		retour.put(PrepacodeOpenHelper.COL_Activation_prenom, Activation.getPrenom());

		retour.put(PrepacodeOpenHelper.COL_Activation_active, Activation.getActive());

		retour.put(PrepacodeOpenHelper.COL_Activation_code_eleve, Activation.getCode_eleve());

		retour.put(PrepacodeOpenHelper.COL_Activation_four, Activation.getFour());

		return retour;
	}

	/**
	 * Leaves out the series id for the same reason as the question builder. The date is stored as
	 * epoch milliseconds, which updateDateSerie also writes directly.
	 */
	private ContentValues remplirContentValuesSerie(Serie serie ){
		ContentValues retour = new ContentValues();

		retour.put(PrepacodeOpenHelper.COL_Serie_nom, serie.getNom_serie());

		retour.put(PrepacodeOpenHelper.COL_Serie_etat, serie.getEtat_serie());

		retour.put(PrepacodeOpenHelper.COL_Serie_code, serie.getCode_serie());

		retour.put(PrepacodeOpenHelper.COL_Serie_lettrage, serie.getLettrage_serie());

		retour.put(PrepacodeOpenHelper.COL_Serie_type, serie.getType_serie());

		retour.put(PrepacodeOpenHelper.COL_Serie_date, serie.getDate_serie().getTime());

		retour.put(PrepacodeOpenHelper.COL_Serie_nb_OK, serie.getNb_OK());

		retour.put(PrepacodeOpenHelper.COL_Serie_nb_KO, serie.getNb_KO());

		retour.put(PrepacodeOpenHelper.COL_Serie_nb_TODO, serie.getNb_TODO());

		retour.put(PrepacodeOpenHelper.COL_Serie_sent, serie.getSend_to_server());

		return retour;
	}
	

	/**
	 * Ajout d'une question dans la base de données
	 * @param Question
	 * @return long return l'ID de la Question
	 */
	public long insertQuestion(Question question ){

		// Returns the new row id, or -1 from SQLiteDatabase.insert when the row is rejected. It
		// returns -1 when no handle could be opened and 0 when an exception is caught, because 0
		// is the starting value.
		Log.d(TAG, " insert Question : " + question.getNumero_question());
		long iResultat = 0;	
		openDatabase();
		try{
			ContentValues lesValeurs = remplirContentValuesQuestion( question ) ;			
			if (bdd != null) {
				// A single insert wrapped in a transaction, so it is committed by
				// setTransactionSuccessful followed by endTransaction. The early return still goes
				// through finally, which closes the handle.
				bdd.beginTransaction();
				iResultat = bdd.insert("table_question", null, lesValeurs);
				bdd.setTransactionSuccessful();
				bdd.endTransaction();
				return iResultat;
			}else{
				Log.d(TAG, "* ********* *** BDD NULL");
				iResultat = -1;
			}

			Log.d(TAG, " insert OK ;-) ");

		}catch (Exception e){
			Log.d(TAG, " insert KO ;-(( ");
			Log.e(TAG, e.getMessage());				

		}finally {
			close();
		}

		return iResultat;
	}


	/**
	 * Ajout d'une Activation dans la base de données
	 */
	public long insertActivation(Activation Activation ){

		// deleteContenuActivation runs before the insert, so the table holds at most one row
		// afterwards. getActivated, getIdEleve and getFour rely on this because they read only the
		// first row.
		Log.d(TAG, " insert Activation : " + Activation.getId());
		long iResultat = 0 ;


		try{
			openDatabase();
			ContentValues lesValeurs = remplirContentValuesActivation( Activation ) ;			
			if (bdd != null) {
				// This call opens and closes the handle itself, leaving bdd null, which is why the
				// next line opens it again before the insert.
				deleteContenuActivation(); // pas plus d'un licence ....
				openDatabase();
				bdd.beginTransaction();
				iResultat = bdd.insert("table_prepa_activation", null, lesValeurs);
				bdd.setTransactionSuccessful();
				bdd.endTransaction();
				return iResultat;

			}else{
				Log.d(TAG, "* ********* *** BDD NULL");
				iResultat = -1;
			}
			Log.d(TAG, " insert OK ;-) ");

		}catch (Exception e){
			Log.d(TAG, " insert KO ;-(( ");
			Log.e(TAG, e.getMessage());
		}finally {

			close();
		}

		return iResultat;
	}

	/**
	 * @param Serie
	 * @return
	 */
	public long insertSerie(Serie serie ){

		// Same return convention as insertQuestion: the row id, -1 on insert failure or a null
		// handle, 0 after a caught exception.
		Log.d(TAG, " insert Serie : " + serie.getNom_serie());
		long iResultat = 0 ;


		try{
			openDatabase();
			ContentValues lesValeurs = remplirContentValuesSerie(serie) ;			
			if (bdd != null) {
				bdd.beginTransaction();
				iResultat = bdd.insert("table_serie", null, lesValeurs);
				bdd.setTransactionSuccessful();
				bdd.endTransaction();
				return iResultat;

			}else{
				Log.d(TAG, "* ********* *** BDD NULL");
				iResultat = -1;
			}
			Log.d(TAG, " insert OK ;-) ");

		}catch (Exception e){
			Log.d(TAG, " insert KO ;-(( ");
			Log.e(TAG, e.getMessage());
		}finally {

			close();
		}

		return iResultat;
	}


	/**
	 * @param Question
	 */
	public int updateQuestion(Question question){
		// Returns the number of rows changed, which is at most one since the match is on the row
		// id, or 0 when there is no handle or an exception occurs. The closing log line is reached
		// only after an exception.
		int 			iResultat 	= 0;		
		Log.d(TAG, "debut updateQuestion()");
		try{

			ContentValues lesValeurs = remplirContentValuesQuestion(question);
			openDatabase();
			if (bdd != null) {
				// The id is concatenated into the WHERE clause. Every column except the id is
				// overwritten with the question's current fields, so the object should come from a
				// full read such as getQuestionWithId.
				iResultat = bdd.update("table_question", lesValeurs, prepacodeSQLiteOpenHelper.COL_Question_id + " = " + question.getId(),null);
				return iResultat;
			}
			else {
				Log.d(TAG, "* ********* *** BDD NULL");
				return iResultat;
			}

		}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
		finally {
			close();
		}
		Log.d(TAG, "fin updateQuestion()");
		return iResultat;
	}


	/**
	 * Overwrites every non-id column of the series row whose id matches, and returns the count of
	 * rows changed. An exception resets the result to 0.
	 */
	public int updateSerie(Serie serie){
		int 			iResultat 	= 0;		
		Log.d(TAG, "debut updateSerie(" + serie.getCode_serie() + ")");
		try{
			openDatabase();
			ContentValues lesValeurs = remplirContentValuesSerie(serie);
			if (bdd != null) {
				iResultat = bdd.update("table_serie", lesValeurs, prepacodeSQLiteOpenHelper.COL_Serie_id + " = " + serie.getId_serie(),null);	
				Log.d(TAG, " |- updateSerie() id = " + serie.getId_serie());
				Log.d(TAG, " |- updateSerie() etat = " + serie.getEtat_serie());
				Log.d(TAG, " |- updateSerie() retour = " + iResultat);
				Log.d(TAG, " ");
			}
			else
				Log.d(TAG, "* ********* *** BDD NULL");   								

		}catch (Exception e){
			Log.e(TAG, e.getMessage());
			iResultat = 0;
		}
		finally {
			close();
		} 

		return iResultat;
	}


	/**
	 * Inserts only when no row has the same numero yet, which keeps reimports from creating
	 * duplicates. The check and the insert each open and close the handle separately.
	 */
	public void  insertOrSquizzQuestion(Question questionToInsert)
	{
		if (hasQuestionWithName(questionToInsert.getNumero_question()))
			Log.d(TAG, ".../...");
		else
			insertQuestion(questionToInsert);
	}


	/**
	 * Returns true when at least one row has this numero. The value is bound as a parameter, so
	 * String.valueOf turns a null argument into the text "null" rather than a SQL NULL.
	 */
	private boolean hasQuestionWithName (String numero_question){		

		boolean bretour = false ;

		Cursor cursor = null;
		try{

			openDatabase();
			if (bdd != null) {
				cursor = bdd.query(
						"table_question", lesColonnesQuestion,
						prepacodeSQLiteOpenHelper.COL_Question_numero + " = ?", new String[] { String.valueOf(numero_question) }, null, null, null);
				if (cursor.getCount() > 0) {
					bretour = true ;
					Log.d(TAG, numero_question + "Question presente ... ");
				}
			}

		}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}finally {
			if (cursor != null) cursor.close();
			close();
		}
		return bretour ;

	}

	/**
	 * @param idQuestion
	 */
	public int  removeQuestionWithID(int idQuestion){				
		// Expects openDatabase() to produce a handle, because no null check is made before the
		// delete. Returns the number of rows deleted, which is 0 when the id is absent.
		openDatabase();
		int iResult = bdd.delete(
				"table_question", prepacodeSQLiteOpenHelper.COL_Question_id + " = " + idQuestion, null);
		close();
		return iResult;
	}

	/**
	 * Accès à une Question par son id
	 * @param iId
	 * @return
	 */
	public Question getQuestionWithId(int iId){
		// Returns the mapped question, or null when no row matches or the query throws. The cursor
		// is moved to the first row before mapping, because cursorToQuestion reads the current
		// row.
		Log.d(TAG, "* getQuestionWithId() // " + iId);
		Question question = null ;		
		Cursor cursor = null;

		try{
			openDatabase();
			if (bdd != null) {
				cursor = bdd.query("table_question", lesColonnesQuestion,
						prepacodeSQLiteOpenHelper.COL_Question_id + " = \"" + iId + "\"", null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						question = cursorToQuestion(cursor);
					}
				}
			}		

		}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
		finally {
			if (cursor != null) cursor.close();
			close();
		}
		return question;		
	}


	/**
	 * Questions répondues correctement (en examen, et aussi en thème pour les questions thématiques)
	 * @return
	 */
	public List<Question> getListeQuestionFiniesAndFinies(){
		// Returns the questions counted as correctly finished, in id order, and an empty list when
		// there is no handle or an error occurs.
		Log.d(TAG, "* getValidAndFinishQuestion() // ");
		Cursor  cursorListeQ = null ;

		List<Question> listeQuestion = new ArrayList<>();

		try{
			openDatabase();
			if (bdd != null) {
				// The first group covers thematic questions, which need both the exam answer and
				// the theme answer to equal the right answer. The second group covers non-thematic
				// questions, where only the exam answer is compared. The flag is stored as the
				// text "true" or "false".
				cursorListeQ = bdd.query(
						"table_question", lesColonnesQuestion,
						"(" +
								prepacodeSQLiteOpenHelper.COL_Question_reponse_user_exam  + " = " + prepacodeSQLiteOpenHelper.COL_Question_reponse_bonne +
								" AND " +
								prepacodeSQLiteOpenHelper.COL_Question_reponse_user_theme + " = " + prepacodeSQLiteOpenHelper.COL_Question_reponse_bonne +
								" AND " +
								prepacodeSQLiteOpenHelper.COL_Question_is_question_theme + " = " + "\"true\"" +
								") "+
								" OR " +
								"("+
								prepacodeSQLiteOpenHelper.COL_Question_reponse_user_exam  + " = " + prepacodeSQLiteOpenHelper.COL_Question_reponse_bonne +
								" AND " +
								prepacodeSQLiteOpenHelper.COL_Question_is_question_theme + " = " + "\"false\"" +
								" ) "
						, null, null, null, prepacodeSQLiteOpenHelper.COL_Question_id + " ASC");
				if (cursorListeQ.moveToFirst()){
					do{
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}
					while (cursorListeQ.moveToNext());
				}	
			}


		}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;		
	}

	/**
	 * @param iId
	 * @return
	 */
	public Serie getSerieWithId(String iId) {
		// Despite the parameter name, the lookup is on the series code column, with the value
		// bound as text. Only the first matching row is mapped, and null is returned when nothing
		// matches or an error occurs.
		Log.d(TAG, "* getSerieWithId() // " + iId);
		Serie serie = null;
		Cursor cursor = null;
		try {
			openDatabase();
			if (bdd != null) {
				cursor = bdd.query("table_serie", lesColonnesSerie,
						prepacodeSQLiteOpenHelper.COL_Serie_code + " = ?", new String[] { String.valueOf(iId) }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					serie = cursorToSerie(cursor);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}

		return serie;
	}

	/**
	 * @param siLettrage
	 * @return
	 */
	public Serie getSerieWithLettrage(String siLettrage) {
		// Same lookup pattern as getSerieWithId but on the lettrage column. Theme series are found
		// this way because their lettrage holds the theme code.
		Log.d(TAG, "* getSerieWithLettrage() // " + siLettrage);
		Serie serie = null;
		Cursor cursor = null;
		try {
			openDatabase();
			if (bdd != null) {
				cursor = bdd.query("table_serie", lesColonnesSerie,
						prepacodeSQLiteOpenHelper.COL_Serie_lettrage + " = ?", new String[] { String.valueOf(siLettrage) }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					serie = cursorToSerie(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			close();
		}

		return serie;
	}



	/* ***************************************
	*
	*                 ACTIVATION
	*
	* *************************************** */

	/* 0 = non activé - 2 = Full
	 * @return
	 */
	public int getActivated() {
		// Reads the active value of the first activation row. It returns 0 when the table is
		// empty, when no handle is available or when the query throws.
		Cursor cursor		= null;
		int iActivation = 0;

		try{
			openDatabase();
			if (bdd!=null)
			{
				cursor = bdd.query("table_prepa_activation", lesColonnesActivation,  null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					// cursorToSActivation moves to the first row itself, so no moveToFirst is
					// needed here.
					iActivation = cursorToSActivation(cursor).getActive();
				}
			}

		}catch (Exception e){
			iActivation = 0;
			e.printStackTrace();
		}
		finally {
			Log.d(TAG, "* isActivated() = " + iActivation);
			if (cursor != null) cursor.close();
			close();
		}
		return  iActivation;
	}

	/**
	 * True only when getActivated() returns exactly 2, so any other stored value, including 1,
	 * counts as not full.
	 */
	public boolean isFull() {
		return getActivated() == 2;
	}



	// private Question cursorToQuestion(Cursor cursor) ======================================================== 
	// création de la Question courante
	private Question cursorToQuestion(Cursor cursor) {
		// Maps the cursor's current row by the helper's column positions, so the caller has to
		// position the cursor first. It returns null only when the whole result set is empty,
		// whatever the position.
		Question question = null;
		if (cursor.getCount() == 0) {
			question = null;
		} else {
			question = new Question();
			question.setId(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Question_id));
			question.setNumero_question(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_numero));
			question.setId_theme(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_id_theme));
			question.setNum_serie_examen(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_num_serie_examen));
			question.setLib_question(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_lib_question));
			question.setImg_question(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_imgs_question));
			question.setReponse_bonne(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_reponse_bonne));
			question.setReponse_user_theme(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_reponse_user_theme));
			question.setReponse_user_exam(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_reponse_user_exam));
			question.setReponse_vu_resultat(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_reponse_VuResultat));
			question.setImg_reponse(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_imgs_reponse));
			question.setSon_question(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_son_question));
			question.setSon_reponse(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_son_reponse));
			question.setIs_question_thematique(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Question_is_question_theme));
			question.setNum_ordre_vu_thematique(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Question_ordre_vu_thematique));
			question.setClignotant(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Question_clignotant));
			question.setFromFree(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Question_free));
		}
		return question;
	}

	/**
	 * Like cursorToQuestion, this reads the current row by position and gives null for an empty
	 * result. Code, state and the counters are read as int, and the date is rebuilt from epoch
	 * milliseconds.
	 */
	private Serie cursorToSerie(Cursor cursor) {
		Serie serie = null;
		if (cursor.getCount() == 0) {
			serie = null;
		} else {

			serie = new Serie();

			serie.setId_serie(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_id));
			serie.setCode_serie(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_code));
			serie.setEtat_serie(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_etat));
			serie.setLettrage_serie(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Serie_lettrage));
			serie.setNom_serie(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Serie_nom));
			serie.setType_serie(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Serie_type));
			serie.setDate_serie	(new Date(cursor.getLong(prepacodeSQLiteOpenHelper.Num_COL_Serie_date)));
			serie.setNb_OK    	(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_nb_OK));
			serie.setNb_KO    	(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_nb_KO));
			serie.setNb_TODO  	(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_nb_TODO));
			serie.setSend_to_server(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Serie_sent));
			Log.d(TAG, " cursorToSerie num_serie = " + serie.getNom_serie() );

		}
		return serie;
	}

	// création de l'Activation courante
	private Activation cursorToSActivation(Cursor cursor) {
		// Unlike the other mappers, this moves to the first row itself, so it always maps the
		// first activation row however the caller left the cursor.
		Activation activation = null;
		if (cursor.getCount() == 0) {
			activation = null;
		} else {		
			cursor.moveToFirst();
			activation = new Activation();

			activation.setId               (cursor.getInt   (prepacodeSQLiteOpenHelper.Num_COL_Activation_id));
			activation.setCode_prepamobile (cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Activation_code_prepamobile));
			activation.setCode_prepaweb_login  (cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Activation_code_prepaweb));
			activation.setCode_prepaweb_pass    (cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Activation_code_prepaweb_pass));
			activation.setDate(new Date(cursor.getLong(prepacodeSQLiteOpenHelper.Num_COL_Activation_date)));
			activation.setDate_naissance(new Date(cursor.getLong(prepacodeSQLiteOpenHelper.Num_COL_Activation_date_naissance)));
			activation.setNb_restant(cursor.getInt(prepacodeSQLiteOpenHelper.Num_COL_Activation_nb_restant));
			activation.setNom(cursor.getString   (prepacodeSQLiteOpenHelper.Num_COL_Activation_nom));
			activation.setPrenom(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Activation_prenom));			
			activation.setActive(cursor.getInt   (prepacodeSQLiteOpenHelper.Num_COL_Activation_active)) ; 
			activation.setCode_eleve(cursor.getString   (prepacodeSQLiteOpenHelper.Num_COL_Activation_code_eleve)) ; 
			activation.setFour(cursor.getString(prepacodeSQLiteOpenHelper.Num_COL_Activation_four)) ;

		}
		return activation;
	}


	
	/* ***************************************
	*
	*                 QUESTION
	*
	* *************************************** */

	/**
	 * @param sIdSerie
	 * @return
	 */
	public List<Question> getListeQuestionFromIdSerieExam(String sIdSerie){

		// Loads every question of one exam series, with the value bound against the series-number
		// column and sorted by numero. It returns an empty list on error or when there is no
		// handle.
		Log.d(TAG, " -> getListeQuestionFromIdSerieExam() "+ sIdSerie.toString());

		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;

		try{

			openDatabase();			
			if (bdd!=null)
			{
				cursorListeQ = bdd.query("table_question", lesColonnesQuestion,
						prepacodeSQLiteOpenHelper.COL_Question_num_serie_examen + " = ?",
						new String[] { sIdSerie }, null, null, prepacodeSQLiteOpenHelper.COL_Question_numero + " ASC");
				if ( cursorListeQ != null) 
				{
					if (cursorListeQ.moveToFirst())
					{
						do
						{
							listeQuestion.add(cursorToQuestion(cursorListeQ));
						}
						while (cursorListeQ.moveToNext());
					}
				}	

			}

		}catch (Exception e){
			e.printStackTrace();

		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}

	/**
	 * @param sTheme
	 * @return
	 */
	public List<Question> getListeQuestionFromIdSerieTheme(String sTheme){

		// Only rows flagged thematic for this theme are returned, ordered by their viewing order.
		// That order and flag are what fixedThematiquesAnomalie resets.
		Log.d(TAG, " debut getListeQuestionFromIdSerieTheme() "+ sTheme.toString());

		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			if (bdd!=null)			
				cursorListeQ = bdd.query("table_question",
						lesColonnesQuestion, 
						prepacodeSQLiteOpenHelper.COL_Question_id_theme + " = ? AND " +
								prepacodeSQLiteOpenHelper.COL_Question_is_question_theme + " = \"true\" "						 	,
								new String[] { sTheme }, null, null,
								prepacodeSQLiteOpenHelper.COL_Question_ordre_vu_thematique + " ASC");

			// If the handle was null the cursor stays null, and this check leaves the list empty.
			if ( cursorListeQ != null) 
				if (cursorListeQ.moveToFirst())
				{
					do
					{						
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}
					while (cursorListeQ.moveToNext());
				}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}

	/**
	 * @param sIdSerieTheme
	 * @return
	 */
	public List<Question> getListeQuestionTODOFromIdSerieTheme(String sIdSerieTheme){

		// Selects the thematic questions of this theme whose theme answer is still an empty
		// string, in viewing order, as the remaining questions of the theme.
		Log.d(TAG, " debut getListeQuestionTODOFromIdSerieTheme() "+ sIdSerieTheme.toString());

		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			if (bdd!=null)			
				cursorListeQ = bdd.query("table_question",
						lesColonnesQuestion, 
						prepacodeSQLiteOpenHelper.COL_Question_id_theme + " = ? AND " +
								prepacodeSQLiteOpenHelper.COL_Question_is_question_theme + " = \"true\" AND " +
								prepacodeSQLiteOpenHelper.COL_Question_reponse_user_theme + " = \"\" " 
								,
								new String[] { sIdSerieTheme }, null, null,
								prepacodeSQLiteOpenHelper.COL_Question_ordre_vu_thematique + " ASC");

			if ( cursorListeQ != null) 
				if (cursorListeQ.moveToFirst())
				{
					// Used only as a running count in the log line.
					int iStoc = 1; 
					do
					{
						Log.d(TAG, " add to liste -> " + (iStoc++));
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}
					while (cursorListeQ.moveToNext());
				}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}



	/**
	 * @param sIdSerieTheme
	 * @return
	 */
	public List<Question> getOneQuestionTODOFromIdSerieTheme(String sIdSerieTheme){

		// Runs the same query as getListeQuestionTODOFromIdSerieTheme but keeps only the first
		// row, so the list has zero or one element, the next unanswered question in viewing order.
		Log.d(TAG, " debut getListeQuestionTODOFromIdSerieTheme() "+ sIdSerieTheme.toString());

		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			if (bdd!=null)			
				cursorListeQ = bdd.query("table_question",
						lesColonnesQuestion, 
						prepacodeSQLiteOpenHelper.COL_Question_id_theme + " = ? AND " +
								prepacodeSQLiteOpenHelper.COL_Question_is_question_theme + " = \"true\" AND " +
								prepacodeSQLiteOpenHelper.COL_Question_reponse_user_theme + " = \"\" " 
								,
								new String[] { sIdSerieTheme }, null, null,
								prepacodeSQLiteOpenHelper.COL_Question_ordre_vu_thematique + " ASC");

			if ( cursorListeQ != null) 
				if (cursorListeQ.moveToFirst())
				{
					listeQuestion.add(cursorToQuestion(cursorListeQ));
				}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}

	
	/* ***************************************
	*
	*                 SERIE
	*
	* *************************************** */

	public List<Serie> getListeSerie(String sType, String sLimite){

		// Returns the series of one type ordered by code. The limit is passed to SQLite as text,
		// and the special value "0" means no limit.
		Log.d(TAG, " debut getListeSerie() type = "+ sType.toString());

		List<Serie> listeSerie = new ArrayList<Serie>();
		Cursor  cursorListeSerie = null ;
		try{

			openDatabase();

			// For example, sLimite "0" becomes a null limit, which returns every series, while "3"
			// returns the first three by code. A null handle makes the query below throw, and the
			// catch then returns the empty list.
			String slimitProv = sLimite;
			if (sLimite != null && sLimite.equals("0") && bdd != null) {
				slimitProv = null;
			}
			cursorListeSerie = bdd.query("table_serie", lesColonnesSerie,
					prepacodeSQLiteOpenHelper.COL_Serie_type + " = ? ", new String[] { sType }, null, null,
					prepacodeSQLiteOpenHelper.COL_Serie_code + " ASC", slimitProv);

			if ( cursorListeSerie != null) 
				if (cursorListeSerie.moveToFirst())
				{
					do
					{						
						listeSerie.add(cursorToSerie(cursorListeSerie));
					}
					while (cursorListeSerie.moveToNext());
				}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursorListeSerie != null) cursorListeSerie.close();
			close();
		}

		return listeSerie;
	}





	/**
	 * @return
	 */
	public List<Serie> getListeSerieErreur(){

		// Builds one summary series per theme, in memory only, from the questions whose shown
		// result has been recorded. Themes with no such question are left out.
		Log.d(TAG, " debut getListeSerieErreur() ");

		List<Serie> listeSerie = new ArrayList<Serie>();
		Question q		;
		String 	 sIdTheme;
		// Both resource arrays are read by the same position: themeVAL_String gives the theme code
		// and theme gives its display name.
		String[] sListeTheme = 	Rsrc.getStringArray(R.array.themeVAL_String);		
		String[] tabNomtheme = 	Rsrc.getStringArray(R.array.theme);			

		// indiceSerie starts at 1 and goes up once per theme, even for skipped themes, so it stays
		// aligned with the theme's position in the arrays.
		int nbOK = 0;int nbKO=0;int nbTODO=0;int indiceSerie = 1;

		Serie sToAdd ;
		for(String value:sListeTheme){
			sIdTheme = value;

			// Each call opens and closes the handle on its own, so this loop makes one database
			// round trip per theme.
			List<Question> listeQ = getListeQuestionFromIdThemeNAnswered( sIdTheme );
			nbOK = 0; nbKO = 0; nbTODO = 0;
			if (listeQ!=null){				
				{
					for (Iterator<Question> it = listeQ.iterator(); it.hasNext();){
						q = it.next();					
						Log.d(TAG, " Question.getReponse_vu_resultat() " + q.getReponse_vu_resultat());


						// A question counts as correct when its right answer equals the recorded
						// shown result. nbTODO stays 0 here because only answered questions are
						// loaded.
						if (q.getReponse_bonne().equals(q.getReponse_vu_resultat()))
							nbOK++;
						else
							nbKO++;
					}
					if (nbOK > 0 || nbKO>0) {

						sToAdd = new Serie(indiceSerie, 
								(tabNomtheme[indiceSerie - 1] != null ? tabNomtheme[indiceSerie - 1] : sIdTheme),
								Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF) , indiceSerie,
								sIdTheme,  //Lettrage
								String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)),
								new Date(),  // date
								nbOK,
								nbKO,
								nbTODO, 
								2
								);					

						listeSerie.add(sToAdd);
					}

				}
			}
			indiceSerie++;
		}
				

		return listeSerie;
	}

	/**
	 * @param sIdTheme
	 * @return
	 */
	public List<Question> getListeQuestionFromIdTheme(String sIdTheme){

		// Loads every question of a theme, thematic or not, sorted by numero.
		// getSerieItemFromIdTheme uses it.
		Log.d(TAG, " debut getListeQuestionFromIdTheme() "+ sIdTheme.toString());

		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			if (bdd!=null)			
			{
				cursorListeQ = bdd.query("table_question",
						lesColonnesQuestion, 
						prepacodeSQLiteOpenHelper.COL_Question_id_theme + " = ?" 
						,
						new String[] { sIdTheme }, null, null,
						prepacodeSQLiteOpenHelper.COL_Question_numero + " ASC");

				if (cursorListeQ.moveToFirst())
				{
					do
					{						
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}
					while (cursorListeQ.moveToNext());
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}


	/**
	 * A null theme returns the empty list without opening the database. Otherwise only questions
	 * whose shown-result column is a non-empty string are returned.
	 */
	public List<Question> getListeQuestionFromIdThemeNAnswered(String sIdTheme){

		List<Question> listeQuestion = new ArrayList<Question>();

		if (sIdTheme != null) {

			Log.d(TAG, " debut getListeQuestionFromIdThemeNAnswered() " + sIdTheme.toString());
			Cursor  cursorListeQ = null ;

			try{

				openDatabase();
				if (bdd!=null)			
				{													
					cursorListeQ = bdd.query("table_question",
							lesColonnesQuestion,
							prepacodeSQLiteOpenHelper.COL_Question_id_theme + " = ? AND " +
									prepacodeSQLiteOpenHelper.COL_Question_reponse_VuResultat + " != \"\" ",
									new String[] { sIdTheme }, null, null,
									prepacodeSQLiteOpenHelper.COL_Question_numero + " ASC");
					if (cursorListeQ != null) {
						if (cursorListeQ.moveToFirst())
						{
							do
							{
								Log.d(TAG, " add question");
								listeQuestion.add(cursorToQuestion(cursorListeQ));
							}
							while (cursorListeQ.moveToNext());
						}
					}	
				}

			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if (cursorListeQ != null) cursorListeQ.close();
				close();
			}

		}
		return listeQuestion;
	}


	/////////////////////////////////////////////////////////////////////
	// 
	//               Récupéretaion du status des 10 séries
	//
	/////////////////////////////////////////////////////////////////////

	/** 
	 * @return
	 */
	public SerieItem[] getListeSerieItem()
	{		
		// Fills positions 0 to 9 from series numbers 1 to 10. For example i = 1 goes into position
		// 0 and i = 10 into position 9, because the array is sized by ID_SERIE_EXAM_MAX and the
		// loop starts at ID_SERIE_EXAM_MIN.
		SerieItem[] tabloSerieItem = new SerieItem[ID_SERIE_EXAM_MAX];
		for (int i = ID_SERIE_EXAM_MIN; i <= ID_SERIE_EXAM_MAX; i++) {
			tabloSerieItem[i-1] = getSerieItemFromIdSerie(String.valueOf(i));
		}
		return tabloSerieItem;
	}


	/**
	 * @param sIdSerie
	 * @return
	 */
	public SerieItem getSerieItemFromIdSerie(String sIdSerie){

		List<Question> listeQ = getListeQuestionFromIdSerieExam( sIdSerie );

		int nbOK = 0; int nbKO=0;int nbTODO=0;
		Question q ; 
		if (listeQ!=null){				
			for (Iterator<Question> it = listeQ.iterator(); it.hasNext();){
				q = it.next();					
				if (q.getReponse_user_exam().length()==0)
					nbTODO++;
				else
					if (q.getReponse_bonne().equals(q.getReponse_user_exam()))
					{nbOK++;}
					else
					{nbKO++;}

			}

		}
		// The SerieItem constructor takes KO before OK. The label is "Serie " followed by the
		// series id, so id "3" becomes "Serie 3".
		SerieItem si = new SerieItem( sIdSerie, nbKO, nbOK, nbTODO, "Serie " + sIdSerie.toString());
		return si;
	}


	/** 
	 * @return
	 */
	public SerieItem[] getListeThemeItem(String[] tabCodeTypeTheme)
	{		
		// Returns one item per code, in the same order as the input array, and an empty array when
		// the input is empty.
		SerieItem[] tabloSerieItem = new SerieItem[tabCodeTypeTheme.length];
		int iStock = 0;
		for(String sCodeTheme:tabCodeTypeTheme)
			tabloSerieItem[iStock++] = getSerieItemFromIdTheme(sCodeTheme);

		return tabloSerieItem;
	}


	/**
	 * @param sIdTheme
	 * @return
	 */
	public SerieItem getSerieItemFromIdTheme(String sIdTheme){

		// Counts OK, KO and to-do for every question of the theme, using the same rule as
		// getSerieItemFromIdSerie, based on the exam answer column.
		List<Question> listeQ = getListeQuestionFromIdTheme(sIdTheme);

		int nbOK = 0; int nbKO=0;int nbTODO=0;
		Question q ; 

		if (listeQ!=null){				
			for (Iterator<Question> it = listeQ.iterator(); it.hasNext();){
				q= it.next();					
				if (q.getReponse_user_exam().length()==0)
					nbTODO++;
				else
					if (q.getReponse_bonne().equals(q.getReponse_user_exam()))
					{nbOK++;}
					else
					{nbKO++;}

			}

		}
		SerieItem si = new SerieItem( sIdTheme, nbKO, nbOK, nbTODO, "Serie " + sIdTheme.toString());
		return si;
	}

	/**
	 * Does not open or close the handle, so it runs only inside a window where the caller already
	 * has bdd open.
	 */
	public void razTableActivation(){
		int iResult = bdd.delete("table_prepa_activation", null, null );
		Log.d(TAG,"initTableActivation() = "+iResult);
	}

	/**
	 * @param sIdSerie
	 * @return
	 */
	public List<Question> getListeQuestionTODOFromIdSerieExam(String sIdSerie){

		// Returns the questions of one exam series whose exam answer is still an empty string,
		// sorted by numero. There is no null check on the handle, so a null open ends in the catch
		// and the list stays empty.
		Log.d(TAG, " debut getListeQuestionTODOFromIdSerieExam() "+ sIdSerie.toString());

		List<Question> listeQuestion = new ArrayList<Question>();

		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			cursorListeQ = bdd.query("table_question",
					lesColonnesQuestion, 
					prepacodeSQLiteOpenHelper.COL_Question_num_serie_examen + " = ? AND " +
							prepacodeSQLiteOpenHelper.COL_Question_reponse_user_exam + " = \"\" " 
							,
							new String[] { sIdSerie }, null, null,
							prepacodeSQLiteOpenHelper.COL_Question_numero + " ASC");

			if ( cursorListeQ != null) 
				if (cursorListeQ.moveToFirst())
				{
					int iStoc = 1; 
					do
					{
						Log.d(TAG, " debut getListeQuestionTODOFromIdSerieExam() add to liste -> " + (iStoc++));
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}
					while (cursorListeQ.moveToNext());
				}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}
		return listeQuestion;
	}

	public void insertSerieFromXML_FULL(){

		////////////////////////////////       SERIE EXAMEN - FULL         //////////////////////////////////////////////////

		for (int index = ID_SERIE_EXAM_MIN; index <= ID_SERIE_EXAM_MAX; index++) {

			// Creates one downloadable exam series for each number from ID_SERIE_EXAM_MIN to
			// ID_SERIE_EXAM_MAX, which is ten rows named "Série N°1" to "Série N°10". Each has
			// code equal to its number, an empty lettrage and NB_QUESTION_S_Exam to-do questions.
			Serie serie = new Serie(0 //
					, "Série N°" + String.valueOf(index)  				 	// nomSerie
					, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE) //etatSerie
					, index						 						// codeSerie
					, ""							 		 		// lettrageserie
					, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) // typeSerie
					, new Date() 	  										// Date d'initialisation
					, 0				                                		// nb ok
					, 0   	   			                                 	// nb ko
					, NB_QUESTION_S_Exam		   	   		// nb to do
					, 0														// send to server	
					);
			// insertSerie opens and closes the handle for each row, so each series is committed
			// separately.
			insertSerie(serie);
		}

		////////////////////////////////     SERIE THEMATIQUE - FULL       //////////////////////////////////////////////////
		int indexTheme = 0 ;
		String[] tabNomtheme = 	Rsrc.getStringArray(R.array.theme);	
		String[]  tabCodetheme = 	Rsrc.getStringArray(R.array.themeVAL_String);		
		int[]   themeValues = 	Rsrc.getIntArray(R.array.themeVAL_int);

		// Walks the integer theme ids and reads the name and code at the same index from the other
		// two arrays, so all three resource arrays need to be at least as long as themeVAL_int.
		for (int i : themeValues) {

			Integer iDTheme = i;
			Serie serie = new Serie(
					0 									// Id
					, tabNomtheme[indexTheme]  							// nomSerie
					, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE)                   // etatSerie
					, iDTheme 						 					// codeSerie
					, tabCodetheme[indexTheme]							 	// lettrageserie
					, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))  		// typeSerie
					, new Date() 	  									// Date d'initialisation
					, 0				                                	// nb ok
					, 0   	   			                                // nb ko
					, NB_QUESTION_S_Theme		   	   		// nb to do
					, 0													// send to server																											
					);
			insertSerie(serie);
			indexTheme++ ;		
		}
	}

	public void insertSerieFromXML_LIGHT(){

		// With ID_SERIE_EXAM_MAX_LIGHT equal to 1, this loop inserts exactly one exam series,
		// "Série N°1".
		for (int index = ID_SERIE_EXAM_MIN; index <= ID_SERIE_EXAM_MAX_LIGHT; index++) {

			Serie serie = new Serie(0 //
					, "Série N°" + String.valueOf(index)  				 	// nomSerie
					, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE)  //etatSerie
					, index						 						// codeSerie
					, ""							 		 		// lettrageserie
					, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) // typeSerie
					, new Date() 	  										// Date d'initialisation
					, 0				                                		// nb ok
					, 0   	   			                                 	// nb ko
					, NB_QUESTION_S_Exam		   	   		// nb to do
					, 0														// send to server	
					);
			insertSerie(serie);
		}

		////////////////////////////////     SERIE THEMATIQUE - LIGHT       //////////////////////////////////////////////////
		int indexTheme = 0 ;
		String[] tabNomtheme = 	Rsrc.getStringArray(R.array.theme);	
		String[]  tabCodetheme = 	Rsrc.getStringArray(R.array.themeVAL_String);		
		int[]   themeValues = 	Rsrc.getIntArray(R.array.themeVAL_int);

		for (int i : themeValues) {

			Integer iDTheme = i;
			Serie serie = new Serie(
					0 									// Id
					, tabNomtheme[indexTheme]  							// nomSerie
					, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE) 	// etatSerie
					, iDTheme 						 					// codeSerie
					, tabCodetheme[indexTheme]							 	// lettrageserie
					, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))  		// typeSerie
					, new Date() 	  									// Date d'initialisation
					, 0				                                	// nb ok
					, 0   	   			                                // nb ko
					, NB_QUESTION_S_Theme		   	   		// nb to do  20
					, 0													// send to server																											
					);
			insertSerie (serie);
			indexTheme++ ;	

			// Stops after ID_SERIE_THEME_MAX_LIGHT inserts. With the value 1, only the first theme
			// is inserted.
			if (indexTheme >= ID_SERIE_THEME_MAX_LIGHT){
				break;
			}
		}
	}


	/**
	 * Without a WHERE clause this sets the state of every series row to i. Like the other execSQL
	 * helpers below, it does not open the handle itself.
	 */
	public void updateEtatSerie(int i) {

		try {

			String sql = " UPDATE table_serie SET  "
					+ PrepacodeOpenHelper.COL_Serie_etat + " =  " + i ;

			bdd.execSQL(sql);

		}catch (SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the exam answer of the single question whose numero matches the literal in the WHERE
	 * clause.
	 */
	public void razReponseQuestionX() {

		try {

			String sql = " UPDATE table_question SET  "
					+ PrepacodeOpenHelper.COL_Question_reponse_user_exam + " =  \"\"" 
					+ " WHERE "+ PrepacodeOpenHelper.COL_Question_numero + " = \"PM309\" ";

			bdd.execSQL(sql);

		}catch (SQLException e){
			e.printStackTrace();
		}
	}


	/**
	 * Clears the exam, theme and shown-result answers on every question, then sets every series to
	 * state value 2. These run as four separate statements with no transaction, so a failure
	 * partway leaves the earlier updates applied.
	 */
	public void razReponseQuestion() {

		try {

			String sql = " UPDATE table_question SET  "
					+ PrepacodeOpenHelper.COL_Question_reponse_user_exam + " =  \"\"" ;

			bdd.execSQL(sql);

			String sql2 = " UPDATE table_question SET  "
					+ PrepacodeOpenHelper.COL_Question_reponse_user_theme + " =  \"\"" ;

			bdd.execSQL(sql2);
			
			
			String sql3 = " UPDATE table_question SET  "
					+ PrepacodeOpenHelper.COL_Question_reponse_VuResultat + " =  \"\"" ;

			bdd.execSQL(sql3);

			
			String sql4 = " UPDATE table_serie SET  "
					+ PrepacodeOpenHelper.COL_Serie_etat + " =  2 " ;

			bdd.execSQL(sql4);

		}catch (SQLException e){
			e.printStackTrace();
		}
	}


	/**
	 * Loads the question with id 108, clears its theme answer and saves it. getQuestionWithId and
	 * updateQuestion each open and close the handle themselves, so the outer open is already
	 * closed when the finally block runs.
	 */
	public void modifQuestion() {

		try {


			openDatabase();
			Question qToModif = getQuestionWithId(108) ;
			qToModif.setReponse_user_theme("");			
			updateQuestion(qToModif);

		}catch (SQLException e){
			e.printStackTrace();
		}finally{
			close();
		}
	}



	/**
	 * Sets the state of the series rows whose code matches sCode, with the code bound as a
	 * parameter and the state concatenated as a number.
	 */
	public void updateEtatSerie(String sCode, int i) {

		try {

			String sql = " UPDATE table_serie SET  "
					+ PrepacodeOpenHelper.COL_Serie_etat + " =  " + i + " WHERE "
					+ PrepacodeOpenHelper.COL_Serie_code + " =  ?" ;

			bdd.execSQL(sql, new Object[] { sCode });

		}catch (SQLException e){
			e.printStackTrace();
		}
	}

	//UPDATE SERIE
	public void updateDateSerie(String codeOrLettrage) {

		try{
			// Stamps the current time in epoch milliseconds into the date of the series whose code
			// matches. The parameter is compared only with the code column, not with lettrage.
			String sql = " UPDATE table_serie SET  "
					+ PrepacodeOpenHelper.COL_Serie_date
					+ " =  " +  new Date().getTime() + " WHERE "
					+ PrepacodeOpenHelper.COL_Serie_code
					+ " = ?";
			Log.d(TAG, sql );
			openDatabase();
			bdd.execSQL(sql, new Object[] { codeOrLettrage });

		}catch (SQLException e){
			e.printStackTrace();
		}finally{
			close();
		}
	}


	public void updateSendSerie(int idTypeTest, String codeOrLettrage, String id_test_serveur ) {

		try {
			String sql;
			// The test type chooses the match key. An exam result matches the series code within
			// exam-type rows, and a theme result matches the lettrage within theme-type rows.
			// Either way the sent flag is set to 1.
			if (idTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM_ENVOI_RESULTAT))
			{
				sql = " UPDATE table_serie SET  "
						+ PrepacodeOpenHelper.COL_Serie_sent
						+ " =  1 WHERE "
						+ PrepacodeOpenHelper.COL_Serie_code
						+ " = ? AND "
						+ PrepacodeOpenHelper.COL_Serie_type + " = '" + String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) + "'";
			}
			else 
				if(idTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME_ENVOI_RESULTAT))
				{
					sql = " UPDATE table_serie SET  "
							+ PrepacodeOpenHelper.COL_Serie_sent
							+ " =  1 WHERE "
							+ PrepacodeOpenHelper.COL_Serie_lettrage 
							+ " = ? AND "
							+ PrepacodeOpenHelper.COL_Serie_type + " = '" + String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)) + "'"; 
				}
				else
				{
					// Any other type logs and returns without running SQL. The finally block still
					// calls close().
					Log.d(TAG, "Type de test inconnu Erreur Synchro avec serveur");
					return;
				}
			Log.d(TAG, sql);
			openDatabase();
			bdd.execSQL(sql, new Object[] { codeOrLettrage });

		}catch (SQLException e){
			e.printStackTrace();
		}finally{
			close();
		}
	}


	/**
	 * Recomputes one exam series from its questions, unless the series is missing or already in
	 * the finished state, in which case nothing is written.
	 */
	public void updateResultSerieExamById(String id_serie ) {
		Log.d(TAG, "* updateResultSerieExamById id_serie = " + id_serie);

		Serie sToUP  = getSerieWithId(id_serie);

		if (sToUP!=null && sToUP.getEtat_serie()!=Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT))
		{
			List<Question> listeQ = getListeQuestionFromIdSerieExam( id_serie );
			int nbOK = 0; int nbKO=0;int nbTODO=0;

			Question q ; 
			if (listeQ!=null){				
				for (Iterator<Question> it = listeQ.iterator(); it.hasNext();){
					q= it.next();					
					if (q.getReponse_user_exam().length()==0)
						nbTODO++;
					else
						if (q.getReponse_bonne().equals(q.getReponse_user_exam()))
						{nbOK++;}
						else
						{nbKO++;}

				}

			}

			Log.d(TAG, "MAJ serie id = " + id_serie);

			if (sToUP !=null){

				sToUP.setNb_KO(nbKO);
				sToUP.setNb_OK(nbOK);
				sToUP.setNb_TODO(nbTODO);

				// A series with no question rows goes back to the downloadable state.
				if (nbTODO==0 && nbOK==0 && nbKO==0)
					sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE));
				else
				{
					// State rule for exam series with 40 questions: when all 40 rows are present
					// the series is active, otherwise it is downloadable. For example, 35 loaded
					// questions give a total of 35, so it stays downloadable.
					if (nbTODO+nbOK+nbKO==NB_QUESTION_S_Exam)
						sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF));
					else
						sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE));

					// For example, with OK 25 and KO 5, 30 of 40 are answered, so the flag is set.
					// It is never cleared here, only by the updateSerieEXAM* callers.
					if (nbOK+nbKO!=NB_QUESTION_S_Exam)
						bHasNotCompleted = true;

					// This check comes after the active and downloadable choice and overrides it.
					// With OK 38 and KO 2 the total is 40, so the series becomes finished and its
					// date is set to now.
					if (nbOK+nbKO==NB_QUESTION_S_Exam)
					{
						sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT));
						sToUP.setDate_serie(new Date());
					}
				}
				updateSerie(sToUP);
			}
		}
	}

	/**
	 * Theme counterpart of updateResultSerieExamById. It finds the series by lettrage, counts with
	 * the theme answer column and uses NB_QUESTION_S_Theme, and it does not touch
	 * bHasNotCompleted.
	 */
	public void updateResultSerieThemeByIdTheme(String id_theme) {

		Log.d(TAG,"updateResultSerieThemeByIdTheme  : " + id_theme);

		Serie sToUP = getSerieWithLettrage(id_theme);

		if (sToUP !=null && sToUP.getEtat_serie()!=Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT) ) 
		{
			Log.d(TAG, " |- Lancement Update Série Thématique: " + id_theme);
			if (sToUP !=null){

				// Loads only the questions flagged thematic for this theme, so unflagged questions
				// do not count toward the 20.
				List<Question> listeQ = getListeQuestionFromIdSerieTheme( id_theme );

				int nbOK = 0; int nbKO=0;int nbTODO=0;
				Question q ; 
				if (listeQ!=null){		

					Log.d(TAG, " |- Nb Questions : " + listeQ.size() );

					for (Iterator<Question> it = listeQ.iterator(); it.hasNext();){
						q  = it.next();	
						// An empty theme answer is to-do, an answer matching the right answer is
						// OK, and anything else is KO.
						if (q.getReponse_user_theme().length()==0) {
							nbTODO++;
						}
						else {
							if (q.getReponse_bonne().equals(q.getReponse_user_theme()))
							{
								nbOK++;}
							else
							{
								nbKO++;}

						}

					}

					if (sToUP !=null){

						sToUP.setNb_KO(nbKO);
						sToUP.setNb_OK(nbOK);
						sToUP.setNb_TODO(nbTODO);

						// For example, 20 flagged questions with 10 right, 2 wrong and 8 blank
						// total 20 and become active. With only 15 flagged rows the series stays
						// downloadable.
						if (nbTODO==0 && nbOK==0 && nbKO==0)
							sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE));
						else
							if (nbTODO+nbKO+nbOK==NB_QUESTION_S_Theme)
								sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF));
							else 
								sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE));

						// Fully answered, for example 18 right and 2 wrong, overrides the state
						// above with finished and sets the date to now. Once finished, the guard
						// above skips this series on later calls.
						if (nbOK+nbKO==NB_QUESTION_S_Theme)
						{
							sToUP.setEtat_serie(Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT));
							sToUP.setDate_serie(new Date());
						}

						updateSerie(sToUP);

					}
				}
			}
		} else	Log.d(TAG, " |- Pas d'Update Série Thématique" );
	}

	/**
	 * Refreshes exam series first, then theme series, each using the narrower selection of
	 * updateSerieEXAM and updateSerieTHEME.
	 */
	public void updateResultAllSerie() {
		Log.d(TAG, "* updateResultAllSerie()   ");
		{
			updateSerieEXAM();
			updateSerieTHEME();
		}
	}

	/**
	 * Recomputes every theme series whose state is numerically below the finished state, so it
	 * depends on the order of the integer resource values.
	 */
	public void updateSerieTHEME_full() {

		Log.i( TAG, "Update Séries Thématiques");

		List<Serie> 					listeSerieTheme 				;
		listeSerieTheme = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)), "0");

		for (Serie serie:listeSerieTheme)
		{	
			Log.i( TAG, " |- Série " + serie.getNom_serie() );
			Log.i( TAG, "    |- Code " + serie.getCode_serie() );
			Log.i( TAG, "    |- Etat " + serie.getEtat_serie() );

			if (serie.getEtat_serie() < Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT))
			{
				Log.i( TAG, "    |- MAJ : Oui" );
				updateResultSerieThemeByIdTheme(serie.getLettrage_serie());
			}
			else
			{
				Log.i( TAG, "    |- MAJ : Non" );

			}
		} 
	}

	/**
	 * Calls the recompute for every theme series. Finished ones are still skipped inside
	 * updateResultSerieThemeByIdTheme.
	 */
	public void updateSerieTHEME_full_plus() {
		List<Serie> 					listeSerieTheme 				;
		listeSerieTheme = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)), "0");
		for (Serie serie:listeSerieTheme)
		{			
			updateResultSerieThemeByIdTheme(serie.getLettrage_serie());
		} 
	}


	/**
	 * Only theme series currently in the active state are recomputed.
	 */
	public void updateSerieTHEME() {
		List<Serie> 				listeSerieTheme 				;

		listeSerieTheme = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)), "0");

		for (Serie serie:listeSerieTheme)
		{
			if (serie.getEtat_serie() == Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF))
			{
				updateResultSerieThemeByIdTheme(serie.getLettrage_serie());
			}				
		} 
	}


	/**
	 * Resets the incomplete flag, then recomputes every exam series whose state is below finished.
	 * The series code is passed as text because getSerieWithId binds it against the code column.
	 */
	public void updateSerieEXAM_Full() {

		List<Serie> 				listeSerieEXAM 				;
		bHasNotCompleted = false;
		listeSerieEXAM = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)), "0");

		for (Serie serie:listeSerieEXAM)
		{
			if (serie.getEtat_serie() < Rsrc.getInteger(R.integer.ID_ETAT_SERIE_FINIT)) {
				updateResultSerieExamById(String.valueOf(serie.getCode_serie()));
			}				
		}  
	}

	/**
	 * Same as updateSerieEXAM_Full but with no state filter. Finished series are still skipped by
	 * the guard in updateResultSerieExamById.
	 */
	public void updateSerieEXAM_Full_plus(){

		List<Serie> 				listeSerieEXAM 				;
		bHasNotCompleted = false;
		listeSerieEXAM = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)), "0");

		for (Serie serie:listeSerieEXAM)
		{
			updateResultSerieExamById(String.valueOf(serie.getCode_serie()));			
		}  
	}

	/**
	 * Recomputes active series, plus every series up to and including the first one found in the
	 * locked state, using the states as listed before any update.
	 */
	public void updateSerieEXAM(){

		List<Serie> 				listeSerieEXAM 				;
		bHasNotCompleted = false;
		boolean 	bFirstLocked = true;

		listeSerieEXAM = getListeSerie(String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)), "0");

		for (Serie serie:listeSerieEXAM)
		{
			Log.d(TAG, "* etat serie = " + serie.getEtat_serie());
			// For example, states active, downloadable, locked, locked, active give updates for
			// series 1, 2, 3 and 5. The third is updated because the flag flips only after this
			// check, and the fourth is skipped.
			if (serie.getEtat_serie() == Rsrc.getInteger(R.integer.ID_ETAT_SERIE_ACITF) || bFirstLocked)
				updateResultSerieExamById(String.valueOf(serie.getCode_serie()));

			if (serie.getEtat_serie() == Rsrc.getInteger(R.integer.ID_ETAT_SERIE_LOCK))
				bFirstLocked = false;
		}

	}

	/**
	 * getIdEleve()
	 * @return String 
	 */
	public String getIdEleve(){
		// Returns code_eleve from the single activation row, or an empty string when there is no
		// row, no handle or an exception.
		Cursor cursor = null;
		String sId = "";
		try {
			openDatabase();
			if (bdd != null) {
				cursor = bdd.query("table_prepa_activation", lesColonnesActivation, null, null, null, null, null);
				if (cursor.getCount() > 0) {
					sId = cursorToSActivation(cursor).getCode_eleve();
				}
			}
		} catch (Exception e) {
			sId = "";
		} finally {
			Log.d(TAG, "* getIdEleve() " + sId);
			if (cursor != null) cursor.close();
			close();
		}

		return sId;
	}

	/**
	 * getFour()
	 * @return
	 */
	public String getFour() {


		// Same pattern as getIdEleve for the four column: the first activation row's value, or an
		// empty string when there is none or an error occurs.
		String sFour = "";

		Cursor cursor = null;
		try {
			openDatabase();
			if (bdd != null) {
				cursor = bdd.query("table_prepa_activation", lesColonnesActivation, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					sFour = cursorToSActivation(cursor).getFour();
				}
			}
		} catch (Exception e) {
			sFour = "";
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			close();
		}
		return  sFour ;
	}


	/**
	 * createSerieThematique()
	 * @param numeroSerie
	 * @param idTheme
	 * @param lettrageTheme
	 * @param libelleTheme
	 */
	public void createSerieThematique(int numeroSerie, int idTheme, String lettrageTheme, String libelleTheme){
		// Inserts one downloadable theme series with code idTheme, the given lettrage and name,
		// and NB_QUESTION_S_Theme questions to do.
		Serie serie = new Serie(
				0 									// Id
				, libelleTheme  	// nomSerie
				, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE)    // etatSerie
				, idTheme 						 		// codeSerie
				, lettrageTheme							// lettrageserie
				, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME))  		// typeSerie
				, new Date() 	  									// Date d'initialisation
				, 0				                                	// nb ok
				, 0   	   			                                // nb ko
				, NB_QUESTION_S_Theme		   	   		// nb to do  20
				, 0													// send to server																											
				);
		insertSerie(serie);
	}

	/**
	 * createSerieExamen() 
	 * @param numeroSerie
	 */
	public void createSerieExamen(int numeroSerie){
		// Inserts one downloadable exam series named "Série N°" plus the number, with that number
		// as its code, an empty lettrage and NB_QUESTION_S_Exam questions to do.
		Serie serie = new Serie(0 //
				, "Série N°" + String.valueOf(numeroSerie)  				 	// nomSerie
				, Rsrc.getInteger(R.integer.ID_ETAT_SERIE_DOWNLOADABLE) //etatSerie
				, numeroSerie						 								// codeSerie
				, ""							 		 				// lettrageserie
				, String.valueOf(Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) 	// typeSerie
				, new Date() 	  										// Date d'initialisation
				, 0				                                		// nb ok
				, 0   	   			                                 	// nb ko
				, NB_QUESTION_S_Exam		   	   		// nb to do
				, 0														// send to server	
				);
		insertSerie(serie);		
	}

	/**
	 * Finds questions that have a positive viewing order, a numero longer than five characters and
	 * a numero that does not match the LIKE pattern, then marks each one non-thematic with order
	 * 0.
	 */
	public void fixedThematiquesAnomalie(){

		Log.d(TAG, "fixedThematiquesAnomalie #1552");
		List<Question> listeQuestion = new ArrayList<Question>();
		Cursor  cursorListeQ = null ;
		try{

			openDatabase();
			// With no handle the cursor stays null and the loop below does nothing.
			if (bdd!=null)
				cursorListeQ = bdd.query("table_question",
						lesColonnesQuestion,
						prepacodeSQLiteOpenHelper.COL_Question_ordre_vu_thematique + ">0 AND length(" + prepacodeSQLiteOpenHelper.COL_Question_numero + ")>5 AND "+
								prepacodeSQLiteOpenHelper.COL_Question_numero + " NOT LIKE 'PM1%' ",
								null, null, null,
								prepacodeSQLiteOpenHelper.COL_Question_numero + " ASC");

			if ( cursorListeQ != null) 
				if (cursorListeQ.moveToFirst()){
					do{
						listeQuestion.add(cursorToQuestion(cursorListeQ));
					}while (cursorListeQ.moveToNext());

				}		

		}catch (Exception e){
			e.printStackTrace();

		}finally {
			if (cursorListeQ != null) cursorListeQ.close();
			close();
		}

		// The rows are collected and the cursor closed first, because each updateQuestion opens
		// and closes the handle itself. Each question is written separately, with no shared
		// transaction.
		for (Question question : listeQuestion) {
			question.setNum_ordre_vu_thematique(0);
			question.setIs_question_thematique("false");
			updateQuestion(question);
			// Logged after the update, so the order shown is the new value 0 and not the original
			// one.
			Log.w(TAG, "Erreur à corriger => " + question.getNumero_question() + " " +question.getNum_ordre_vu_thematique() + " " + question.getId_theme() );
		}
	}

}
