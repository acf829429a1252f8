/*
 * Runs one question screen of a series: it loads a list of question records from the database,
 * shows the current one as text, a timed sequence of images decrypted with a per-question key, and
 * a chain of sounds, then takes the user's A–D answer from an on-screen remote. Each refresh goes
 * through refreshEcranQR, which builds the screen for the current record and then starts the sound
 * chain: number sound, then question sound, then for exams a timer that validates on its own when
 * it runs out. validation stores the answer, writes it to the database and either redraws the same
 * question in answer mode (display type 1) or moves on, opening the correction grid after the last
 * exam question. All screen state lives in the helper returned by _getHelper(); the three
 * AsyncTask fields act as both handles and cancellation markers, because every task checks the
 * field, not itself, before acting.
 */
package com.obterio.prepacode22.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.chilkatsoft.CkCrypt2;
import com.chilkatsoft.CkString;
import com.obterio.prepacode22.R;
import com.obterio.prepacode22.helper.Serie;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.io.IOException;

/**
 * Activity behind the series screen. Display type 0 is question mode (remote enabled, sounds for
 * number and question) and 1 is answer mode (remote dimmed, user's choice marked true or false,
 * answer sound). Test type THEME, EXAM or ERREUR, read through Rsrc, picks the answer field, the
 * navigation rules and where validation leads.
 */
@SuppressLint("HandlerLeak") 
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrepacodeSerieActivity extends PrepacodeSuperActivity {
	private static final String TAG = PrepacodeSerieActivity.class.getCanonicalName();
	
	/**
	 * Cipher built by initCrypto and rekeyed for each question by initKeyCrypto; refreshEcranQR
	 * passes it to the helper's initTabImagesToPlay, so it must be keyed before that call.
	 */
	private CkCrypt2 crypt;
	
	// COMPOSANT D'AFFICHAGE	
	private ImageView btn_retour = null;
	/**
	 * Clears the current selection through action_corriger; disabled in answer mode.
	 */
	private ImageView btn_corriger = null;

	/**
	 * Letter buttons; recupElementUI tags them 1 to 4, and action_set_reponse maps each tag back
	 * to its letter flag in the helper.
	 */
	private ImageView btn_A = null;
	private ImageView btn_B = null;
	private ImageView btn_C = null;
	private ImageView btn_D = null;
	/**
	 * Stays disabled until at least one letter is picked; action_set_reponse enables it.
	 */
	private ImageView btn_valider = null;

	/**
	 * Visibility of next and previous is decided only in gestionAffichageBoutonSuivantPrecedent
	 * and hidden by the exit and end-of-series paths.
	 */
	private ImageView btn_suivant = null;
	private ImageView btn_precedent = null;
	
	// Pour Resultat:
	private TextView txt_resultat_A = null;
	private TextView txt_resultat_B = null;
	private TextView txt_resultat_C = null;
	private TextView txt_resultat_D = null;
	/**
	 * Result markers and letter labels are rebound to the newly inflated layout on every
	 * initTexteQuestionReponse, so they always point at the views currently shown; txt_resultat_*
	 * are the same views as the letter cells.
	 */
	private ImageView img_resultat_A_btn = null;
	private ImageView img_resultat_B_btn = null;
	private ImageView img_resultat_C_btn = null;
	private ImageView img_resultat_D_btn = null;
	
	/**
	 * Its text is the displayed question number and is read back by
	 * gestionAffichageBoutonSuivantPrecedent to spot the first and last question.
	 */
	private Button btn_num_question = null;
	
	private LinearLayout ly_lib_question = null;
	
	/**
	 * Answer timer for exam questions, driven by ProgressBarTask from 0 to its max of 100.
	 */
	private ProgressBar timeProgressBar = null;
	
	/**
	 * Shows the current image; a tap opens it full screen through the resize listener.
	 */
	private ImageView imageQR = null;
	
	private LayoutInflater inflater = null;
	
    // gestion des appels entrant
	private PhoneStateListener phoneStateListener = null;
	
    //gestion des taches en asynchrone
    private TimingWaitImageTask timingWaitImageTask = null;
    /**
     * Only one of each task is kept; interrompreAsyncTask and interrompreTaskBarreTemps cancel and
     * null these fields, and every task's onPostExecute checks the field, so a nulled or cancelled
     * handle stops the chain of image changes or the timed validation.
     */
    private TimingWaitImageClignotantTask timingWaitImageClignotantTask = null;
    private ProgressBarTask progressBarTask = null;
    
    /**
     * Derives the key for non-free questions: a local arc4 cipher with a 128-bit key, hex encoding
     * and a built-in key and IV decrypts the value from sqliBdd.getFour() into MOBILE_KEY_PACKAGE,
     * which initKeyCrypto later uses as both key and IV. It uses its own local cipher, not the
     * crypt field.
     */
    private void initFour(){
    	CkCrypt2 crypt = new CkCrypt2();

        // A failed unlock is only printed; the setup and decryption below run anyway.
        boolean success = crypt.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
        if (success != true) {
            System.out.println("Crypt component unlock failed");
        }

        crypt.put_CryptAlgorithm("arc4");
        crypt.put_KeyLength(128);
        crypt.put_EncodingMode("hex");
        crypt.SetEncodedKey("YOUR_HEX_KEY","hex");
        crypt.SetEncodedIV("YOUR_HEX_KEY","hex");
        
        // MOBILE_KEY_PACKAGE is not declared in this class; it must be set before the first
        // initKeyCrypto call in initCrypto.
        MOBILE_KEY_PACKAGE = crypt.decryptStringENC(sqliBdd.getFour());
    }
    
   
    
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// Resets the helper before reading the intent extras so values from an earlier series
		// don't carry over; onDestroy calls it with true.
		_getHelper().initializeVar(false);
		_initializeVarUI();	
		
		// Runs before the try block and before any view exists; it needs sqliBdd and must come
		// before initCrypto, whose initKeyCrypto reads MOBILE_KEY_PACKAGE.
		initFour();
		
		// Order matters: views are found before listeners are attached, extras are read before the
		// question list (which uses test type, type and ids from them), and the list is loaded
		// before initCrypto, because initKeyCrypto reads getmQR().getFromFree(). With an empty
		// series getmQR() stays null, the call throws, and the catch closes the screen.
		try {
			setContentView(R.layout.serie);
			recupElementUI();
			_getHelper().recupElementData(getIntent().getExtras());
			gestionEvenement();
			gestionIncomingCall();
			_getHelper().initTabRefSonQuestion();
			getListeQuestionReponse();
			initCrypto();
			refreshEcranQR();
		} catch (Exception e) {
			// ecran inutilisable (serie sans question, ...) : on le ferme
			Log.e(TAG, "onCreate()", e);
			fermerActivity();
		}
	}



	@Override
    public void onStart()
    {
        super.onStart();
    }

	/**
	 * Only logs whether the activity is finishing; no state is rebuilt on restart.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
    	if (isFinishing()){
    		Log.d(TAG, "onRestart -> isFinishing");
    	}else{
    		Log.d(TAG, "onRestart -> NOT isFinishing");
    	}
    }
    
    /**
     * Clears the zoom flag that the resize listener sets before opening the full-screen image, so
     * the next pause stops the sounds again.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d(TAG, "onResume ->  !");
    	_getHelper().setbZoom(false);
    }  
    
    /**
     * While the full-screen image is open (zoom flag set) the number and question sounds keep
     * playing; any other pause stops and releases both players.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d(TAG, "onPause -> ");
    	if(!_getHelper().isbZoom()){
    		interrompreSonNumQuestionLibelle();						
    	}
    }
    
    
    /**
     * Teardown: call listening is stopped first so a ringing event can't reach the torn-down
     * state, then the helper and view fields are reset, both image tasks are cancelled and both
     * players released. The progress-bar task is not touched here.
     */
    @Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// fin de l'ecoute des appels entrants
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null && phoneStateListener != null) {
			telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// The later calls in this method touch only tasks and players, so nulling the views here
		// does not affect them.
		_getHelper().initializeVar(true);
		_initializeVarUI();
		
		interrompreAsyncTask();
		interrompreSonNumQuestionLibelle();
		forceClean();
		super.onDestroy();
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}



	
    /** RECUPERATION DES ELEMENTS  */  
	private void recupElementUI(){
		// Recuperation des boutons de la telecommande
		btn_precedent = (ImageView) findViewById(R.id.img_backQR);
	    btn_suivant = (ImageView) findViewById(R.id.img_nextQR);
		btn_valider = (ImageView) findViewById(R.id.img_sub_telc_Valid);
		btn_retour = (ImageView) findViewById(R.id.img_sub_telc_retour1);
		btn_corriger = (ImageView) findViewById(R.id.img_sub_telc_cor);
		btn_A = (ImageView) findViewById(R.id.img_sub_telc_A);
		btn_B = (ImageView) findViewById(R.id.img_sub_telc_B);
		btn_C = (ImageView) findViewById(R.id.img_sub_telc_C);
		btn_D = (ImageView) findViewById(R.id.img_sub_telc_D);
		
		// Les tag des boutons sont attribuees
		btn_A.setTag(1);
		// Tags are the ints 1 to 4 (btn_A gets 1 just above); action_set_reponse reads them with
		// Integer.valueOf(tag.toString()).
		btn_B.setTag(2);
		btn_C.setTag(3);
		btn_D.setTag(4);
		
		ly_lib_question = (LinearLayout) findViewById(R.id.ly_Lib_QuestionReponse);
		
		btn_num_question  = (Button) findViewById(R.id.btn_numQuestion);
		
		// Empeche la mise en veille de l'ecran
		final View viewVisible = (View) btn_num_question.getParent();
		// Keep-screen-on is set on the number button's parent, so the screen stays awake only
		// while that view is attached and visible.
		viewVisible.setKeepScreenOn(true);
		
		timeProgressBar = (ProgressBar) findViewById(R.id.progressBarTimingTpsReponse);
		
		imageQR = (ImageView) findViewById(R.id.image_question);
		// Fits the whole image inside the view without cropping.
		imageQR.setScaleType(ScaleType.FIT_CENTER);
	}
	
	/**
	 * Decides next and previous visibility. bSonReponseEnded is true only when called from the
	 * answer sound's completion; refreshEcranQR passes false. In question mode both stay hidden.
	 * In answer mode, if the user's answer differs (ignoring case) from the correct one and the
	 * answer sound has not ended, both stay hidden; for example THEME with correct "AC" and user
	 * "C" hides them until the sound finishes. Later checks override earlier ones: ERREUR always
	 * hides both, and number "01" or "1" hides previous.
	 */
	private void gestionAffichageBoutonSuivantPrecedent(Boolean bSonReponseEnded){
		if (_getHelper().getiTypeAffichage() == 0){
			btn_suivant.setVisibility(View.INVISIBLE);
			btn_precedent.setVisibility(View.INVISIBLE);
		}else{
			// THEME: previous appears only for type 99 with an earlier question that has media;
			// next appears whenever a later question with media exists.
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				// Navigation masquee tant que la reponse d'une question ratee n'a pas ete ecoutee
				if (!_getHelper().getmQR().getReponse_bonne().equalsIgnoreCase(_getHelper().getmQR().getReponse_user_theme().toString()) && !bSonReponseEnded){
					btn_suivant.setVisibility(View.INVISIBLE);
					btn_precedent.setVisibility(View.INVISIBLE);
				}else{
					if (_getHelper().getiType() == 99){
						if (_getHelper().hasQuestionWithMediaBefore(this)){
							btn_precedent.setVisibility(View.VISIBLE);
						}else{
							btn_precedent.setVisibility(View.INVISIBLE);
						}
					}else{
						btn_precedent.setVisibility(View.INVISIBLE);
					}
					if (_getHelper().hasQuestionWithMediaAfter(this)){
						btn_suivant.setVisibility(View.VISIBLE);
					}else{
						btn_suivant.setVisibility(View.INVISIBLE);
					}
				}
			}
			// EXAM only handles type 99; in its show branch next is made visible but never hidden,
			// so it keeps the visibility it had.
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM) && _getHelper().getiType() == 99){
				if (!_getHelper().getmQR().getReponse_bonne().equalsIgnoreCase(_getHelper().getmQR().getReponse_user_exam().toString()) && !bSonReponseEnded){
					btn_suivant.setVisibility(View.INVISIBLE);
					btn_precedent.setVisibility(View.INVISIBLE);
				}else{
					if (_getHelper().hasQuestionWithMediaAfter(this)){
						btn_suivant.setVisibility(View.VISIBLE);
					}
					if (_getHelper().hasQuestionWithMediaBefore(this)){
						btn_precedent.setVisibility(View.VISIBLE);
					}else{
						btn_precedent.setVisibility(View.INVISIBLE);
					}
				}
				// Pas de suivant sur la derniere question de l'examen
				if (btn_num_question.getText().toString().equals("40")){
					btn_suivant.setVisibility(View.INVISIBLE);
				}
			}
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
				btn_precedent.setVisibility(View.INVISIBLE);
				btn_suivant.setVisibility(View.INVISIBLE);
			}
			// Pas de precedent sur la premiere question
			if (btn_num_question.getText().toString().equals("01") || btn_num_question.getText().toString().equals("1")){
				btn_precedent.setVisibility(View.INVISIBLE);
			}
		}
		// Redraws both buttons so the change shows at once.
		btn_suivant.invalidate();
		btn_precedent.invalidate();
	}
	
	/**
	 * Exam answer timer, restarted from lectureSonQuestion when the question sound ends. The loop
	 * runs i from 0 to 120 with a 100 ms sleep each time, about 12.1 s in all; the max is 100, so
	 * the bar is full after about 10 s and stays full for the rest. If it finishes while still the
	 * current task and not cancelled, it calls validation, which saves "Z" unless the user has
	 * pressed validate.
	 */
	class ProgressBarTask extends AsyncTask<String, String, String>{
		@Override
	    protected void onPreExecute(){
			super.onPreExecute();
			timeProgressBar.setIndeterminate(false);
	    	timeProgressBar.setProgress(0);
			timeProgressBar.setVisibility(View.VISIBLE); 	
			timeProgressBar.invalidate();
	    }

		@Override
	    protected String doInBackground(String... params){
			try {
				timeProgressBar.setMax(100);					
				// The loop checks the progressBarTask field rather than this task, so when
				// interrompreTaskBarreTemps nulls the field the loop ends at the next check even
				// if the sleep was not interrupted.
				for (int i = 0; i <= 120 && progressBarTask!=null && !progressBarTask.isCancelled(); i++){
					if (progressBarTask!=null && !progressBarTask.isCancelled()){
						try {
							// cancel(true) interrupts this sleep; the exception is printed and the
							// field checks below then skip the update.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	                	
	                
						if (progressBarTask!=null && !progressBarTask.isCancelled()){
	                		timeProgressBar.setProgress(i);
	                		timeProgressBar.postInvalidate();
	                		String[] progress = new String[1];
	                		progress[0] = ""+i;                		
	                		// Hands the step number as a string to onProgressUpdate, which parses
	                		// it back to an int on the UI thread.
	                		publishProgress(progress);
	                	}else{
	                		Log.d(TAG, "progress non propaged");
	                	}
					} else {
						Log.d(TAG, "ProgressBarTask : doInBackground cancelled detect");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return null;
	    }
		@Override
	    protected void onProgressUpdate(String... progress){
			if (progressBarTask!=null && !progressBarTask.isCancelled()){
				timeProgressBar.setProgress(Integer.parseInt(progress[0]));
			}
	    }

		/**
		 * The time-out path: reaching here with the field still set and not cancelled means no one
		 * stopped the timer, so the answer is validated automatically.
		 */
		@Override
	    protected void onPostExecute(String param){
			if (progressBarTask!=null && !progressBarTask.isCancelled()){
				Log.d(TAG, "TTTTT isCancelled() " + param);	 
				validation();
			} else {
				Log.d(TAG, "TTTTT isCancelled() OU PAS " + param);
			}
	    }
		
	}
	
	/**
	 * Advances the timed image sequence; it runs from TimingWaitImageTask.onPostExecute after a
	 * wait. miIndexImageToLoad points at the image to show now. It loads it, records indexLast as
	 * that index minus one, moves the index on, and schedules the next wait if the timing list has
	 * an Integer at the new index. Otherwise, or if the index is out of range or the image slot is
	 * null, the 1000 ms blink loop starts when final blinking is on and a blink image name exists.
	 * Example: waits [null, 2000, 1500] over three images shows image 1 after 2 s and image 2
	 * after another 1.5 s; at index 3 nothing is left to schedule, so blinking starts if it is on.
	 */
	private void displayNextIfHas(){
		Log.d(TAG, "displayNextIfHas on index = " + _getHelper().getMiIndexImageToLoad());
        try {
        	// Does nothing once interrompreAsyncTask has nulled the handle, which stops the
        	// sequence when the user navigates or a call rings.
        	if (timingWaitImageTask!=null){
				// The task that just finished is cancelled before a new one is created in the same
				// field.
				timingWaitImageTask.cancel(true);
    	        if(_getHelper().getMiIndexImageToLoad() -1  <= _getHelper().getListeNomImage().size() && _getHelper().getMiIndexImageToLoad() <= (_getHelper().getListeNomImage().size() - 1) ){	        	

    	        	if (_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()) !=null){
    	        		_getHelper().setsNomImageEnCours(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()));
    	        		loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()), imageQR);
    	        		_getHelper().setIndexLast(_getHelper().getMiIndexImageToLoad() - 1); 
    	                
    	        		_getHelper().setMiIndexImageToLoad(_getHelper().getMiIndexImageToLoad() + 1);
    	        		Log.d(TAG, "apres decalage index = " + _getHelper().getMiIndexImageToLoad());
    	        		
    	        		if ((_getHelper().getMiIndexImageToLoad()  < _getHelper().getListTimingWait().size()) && (_getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad()) !=null)){
    	        			
    	        			if (_getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad()) instanceof java.lang.Integer){
            					//Un delai d'attente est defini
            					timingWaitImageTask = new TimingWaitImageTask();
            					timingWaitImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad()));
            				}
            			} else {
            				// Si la derniere image est clignotante
            				if (_getHelper().isbClignotementfinalContinue() && _getHelper().getsNomClignotant()!=null){
            					timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();	
            					timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
            				}
                    	}
    	        	} else {
    	        		// Si la derniere image est clignotante
        				if (_getHelper().isbClignotementfinalContinue() && _getHelper().getsNomClignotant()!=null){
        					timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();	
        					timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
        				}	        		
    	        	}
    	        } else {
    	        	// Si la derniere image est clignotante
    				if (_getHelper().isbClignotementfinalContinue() && _getHelper().getsNomClignotant()!=null){
    					timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();	
    					timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
    				}
    	        }
        	}	     	    	
	    } catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	
	/**
	 * Waits the given number of milliseconds on the thread pool, then hands control back to
	 * displayNextIfHas on the UI thread. A wait of 0 or less skips the sleep, so the next image
	 * follows at once; cancel(true) interrupts the sleep, and that is logged.
	 */
	class TimingWaitImageTask extends AsyncTask<Integer, String, String>{
		@Override
	    protected void onPreExecute(){
			super.onPreExecute();
	    }

		@Override
	    protected String doInBackground(Integer... params){
			Integer timing = params[0];
			try {
				Log.d(TAG, "TimingWaitImageTask Thread.sleep(timing) = "  + timing);				
				if(!timingWaitImageTask.isCancelled()){
					if (timing>0){
						Thread.sleep(timing);
					} else {
						Log.d(TAG, "Timing <=0 ");
					}								
				}else{
					Log.d(TAG, "TimingWaitImageTask CANCELED");
				}
			} catch (InterruptedException e) {
				Log.d(TAG, "InterruptedException : Interruption de la question en cours de lecture");
				Log.w(TAG, e);
			} catch (Exception e) {
				Log.w(TAG, e);
			}	
			return null;
	    }

		@Override
	    protected void onPostExecute(String unused){			
			// Goes on only if this is still the live handle; interrompreAsyncTask nulls it, so a
			// cancelled wait never shows another image.
			if (timingWaitImageTask!=null && !timingWaitImageTask.isCancelled()){
				displayNextIfHas();
			}	    	
	    }
	}

	/**
	 * One step of the blink loop: sleeps the given time (every caller passes 1000 ms) and then
	 * calls _switchImage, which starts the next step, so blinking goes on until
	 * interrompreAsyncTask nulls the handle.
	 */
	class TimingWaitImageClignotantTask extends AsyncTask<Integer, String, String>{
		
		@Override
	    protected void onPreExecute(){
			super.onPreExecute();
	    }

		@Override
	    protected String doInBackground(Integer... params){
			Integer timing = params[0];
			try {
				Log.d(TAG, "TimingWaitImageClignotantTask Thread.sleep(timing) = "  + timing);
				if(!timingWaitImageClignotantTask.isCancelled()){
					Thread.sleep(timing);					
				}			
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}	
			return null;
	    }

		@Override
	    protected void onPostExecute(String unused){
			Log.d(TAG, "TimingWaitImageClignotantTask go SWITCHING : " + unused);
			if (timingWaitImageClignotantTask!=null && !timingWaitImageClignotantTask.isCancelled()){
				_switchImage();
			}	    	
	    }
	}

	// Alterne l'image normale et l'image clignotante, puis relance l'attente
	private void _switchImage(){		
		// The finished handle is cancelled and cleared before a new one is created, so only one
		// blink task is ever live. bNormal toggles each second: when true, the image at indexLast
		// is shown and the flag is set false; when false, the blink image is shown and the flag is
		// set true. sNomImageEnCours follows the image, so a zoom opens the frame currently shown.
		timingWaitImageClignotantTask.cancel(true);
		timingWaitImageClignotantTask = null;

		if (_getHelper().isbNormal()){
			_getHelper().setbNormal(false);
			Log.d(TAG, "switchImage / normal");
			if (_getHelper().getListeNomImage().get(_getHelper().getIndexLast())!=null){
				_getHelper().setsNomImageEnCours(_getHelper().getListeNomImage().get(_getHelper().getIndexLast()));
				loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getIndexLast()), imageQR);						
			}								
		} else {
			_getHelper().setbNormal(true);
			Log.d(TAG, "switchImage / clignotant");				
			_getHelper().setsNomImageEnCours(_getHelper().getsNomClignotant());
			loadBitmap(_getHelper().getsNomClignotant(), imageQR);
		}				
		timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();
		timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
	}
	
	/**
	 * Stops and releases the number player and the question/answer player and clears both in the
	 * helper. The finally block releases and nulls each player even if stop or isPlaying throws.
	 * Each player has its own try, so an IllegalStateException from one, for example a player
	 * already released in a completion handler, does not keep the other from being stopped.
	 */
	private void interrompreSonNumQuestionLibelle(){
		/** INTERRUPTION SON QUESTION */ 
		try{
			if(_getHelper().getmPlayerNumQuestion()!=null){
				try{
					if (_getHelper().getmPlayerNumQuestion().isPlaying()){
						_getHelper().getmPlayerNumQuestion().stop();
					}	
				}finally{
					_getHelper().getmPlayerNumQuestion().release();
					_getHelper().setmPlayerNumQuestion(null);
				}
			}
		}catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException : Interruption du son");
		} 
		
		/** INTERRUPTION REPONSE QUESTION */ 
		try{
			if(_getHelper().getMpQuestionRep()!=null){
				try{
					if (_getHelper().getMpQuestionRep().isPlaying()){
						_getHelper().getMpQuestionRep().stop();
					}								
				}finally{
					_getHelper().getMpQuestionRep().release();
					_getHelper().setMpQuestionRep(null);
				}
			}
		}catch (IllegalStateException e) {
			Log.e(TAG,e.getMessage());
		} 
	}
	/**
	 * Cancels the image-wait task and the blink task and always nulls both fields in finally, so
	 * their onPostExecute checks fail and no further image is loaded. The progress-bar task is
	 * handled separately by interrompreTaskBarreTemps.
	 */
	private void interrompreAsyncTask(){
		Log.d(TAG, "interrompreAsyncTask ");
		/** UPDATE/INTERRUPTION TIMER Serie */ 	
		try {
			if (timingWaitImageTask!=null){
				timingWaitImageTask.cancel(true);			
			}				
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}finally{
			timingWaitImageTask = null;
		}

		/** UPDATE/INTERRUPTION TIMER Serie */ 	
		try {
			if (timingWaitImageClignotantTask!=null){
				timingWaitImageClignotantTask.cancel(true);			
			}				
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}finally{
			timingWaitImageClignotantTask = null;
		}	
	}
	/**
	 * Sets the number label and, in answer mode, colours it. The label comes from the thematic
	 * order (THEME), the display number (EXAM) or the helper's number string (ERREUR), and the
	 * answer compared is taken from the matching field. The match ignores case: with correct "B"
	 * and a stored "Z" the background is red. With any other test type the compared string stays
	 * "", which gives red unless the correct answer is empty.
	 */
	private void gestionBoutonNumQuestion(){
		String sReponseToCompare = "" ;
		if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
			btn_num_question.setText(String.valueOf(_getHelper().getmQR().getNum_ordre_vu_thematique()));
			sReponseToCompare = _getHelper().getmQR().getReponse_user_theme().toString();
		} else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)) {
			btn_num_question.setText(_getHelper().getmQR().getNumero_question_affichage());	
			sReponseToCompare = _getHelper().getmQR().getReponse_user_exam().toString();
		}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
			btn_num_question.setText(_getHelper().getsNumquestiontodisplay());	
			sReponseToCompare = _getHelper().getmQR().getReponse_vu_resultat().toString();
		}
		//Affichage du numero question ou du résultat si besoin		
		if (_getHelper().getiTypeAffichage() == 1){
			if(_getHelper().getmQR().getReponse_bonne().equalsIgnoreCase(sReponseToCompare)){
				btn_num_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_vert_37x37));
			}else{
				btn_num_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_rouge_37x37));
			}				
		}else{
			btn_num_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_question));	
		}
		
		btn_num_question.invalidate();
	}	
	
	/**
	 * Rebuilds the whole screen for getmQR() and starts its sounds; every navigation, validation
	 * and returned result goes through here. The cipher is rekeyed before initTabImagesToPlay uses
	 * it, the text layout is inflated before gestionBoutonTelecommande fills its result views, and
	 * navigation starts hidden (false) until the answer sound ends. A null current question closes
	 * the activity.
	 */
	private void refreshEcranQR(){
		/** INITIALISATION STANDARD*/
		/** NETTOYAGE DES VARIABLES DE L'ECRAN*/
		forceClean();
	    
	    if(_getHelper().getmQR()!=null){		
			
	    	initKeyCrypto();
	    	
	    	initProgressBarTempsReponse();	
		
			gestionAffichageBarreDuTemps();

			// The players only start while this flag is set, so it must be set before
			// gestionLectureSons at the end.
			_getHelper().setMbLectureON(true);
			razBitmap();
			// true in question mode; the helper builds the image list with the cipher keyed just
			// above.
			_getHelper().initTabImagesToPlay(_getHelper().getiTypeAffichage() == 0,crypt);
			_getHelper().manageTimingImage();
			initTexteQuestionReponse(_getHelper().getiTypeAffichage() == 0);
			gestionBoutonTelecommande();
			gestionBoutonNumQuestion();
			gestionAffichageBoutonSuivantPrecedent(false);
			btn_num_question.setVisibility(View.VISIBLE);
			imageQR.setVisibility(View.VISIBLE);
			ly_lib_question.setVisibility(View.VISIBLE);
			gestionLectureSons();
	    }else{
	    	fermerActivity();		
		}
	}
	
	/**
	 * Creates the crypt field with arc4, a 128-bit key and hex encoding, then keys it for the
	 * current question. The version, padding-scheme and charset reads discard their results.
	 * getmQR() must already be set, which is why onCreate calls this after
	 * getListeQuestionReponse.
	 */
	private void initCrypto(){
		
		crypt = new CkCrypt2();

        boolean success = crypt.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
        if (success != true) {
            System.out.println("Crypt component unlock failed");
        }

        crypt.version();
        crypt.get_PaddingScheme();
        CkString outCharset = new CkString();
        crypt.get_Charset(outCharset);
        outCharset.toString();

        crypt.put_CryptAlgorithm("arc4");
        crypt.put_KeyLength(128);
        crypt.put_EncodingMode("hex");
        
        initKeyCrypto();
	}
	
	/**
	 * Questions with getFromFree() equal to 1 use the built-in key; all others use
	 * MOBILE_KEY_PACKAGE from initFour. In both cases the same hex value is the key and the IV,
	 * and it is reset on every refresh because consecutive questions can differ.
	 */
	private void initKeyCrypto(){
		if (_getHelper().getmQR().getFromFree() == 1){
			crypt.SetEncodedKey("YOUR_HEX_KEY","hex");
			crypt.SetEncodedIV("YOUR_HEX_KEY","hex");
		}else{
			crypt.SetEncodedKey(MOBILE_KEY_PACKAGE,"hex");
			crypt.SetEncodedIV(MOBILE_KEY_PACKAGE,"hex");
		}
		
	}
	/**
	 * Starts the sound chain for the current mode. In question mode each test type looks up the
	 * number sound's resource from its own question number (ERREUR parses the helper's string, so
	 * "07" gives 7); lectureSonNumeroQuestion then chains to the question sound. In answer mode
	 * THEME and ERREUR play the answer sound at once, while EXAM first replays the number sound,
	 * whose answer-mode completion chains to the answer sound.
	 */
	private void gestionLectureSons(){
	   if (_getHelper().getiTypeAffichage() == 0){
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){	
				lectureSonNumeroQuestion(_getHelper().getIndexTabIndexSonQuestion(_getHelper().getmQR().getNum_ordre_vu_thematique()));
			} else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				lectureSonNumeroQuestion(_getHelper().getIndexTabIndexSonQuestion(_getHelper().getmQR().getNumero_question_int()));	
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
				lectureSonNumeroQuestion(_getHelper().getIndexTabIndexSonQuestion(Integer.parseInt(_getHelper().getsNumquestiontodisplay())));
			}
		}		
		
		if (_getHelper().getiTypeAffichage() == 1){
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){				
				lectureSonReponse();
			} else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				lectureSonNumeroQuestion(_getHelper().getIndexTabIndexSonQuestion(_getHelper().getmQR().getNumero_question_int()));		
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
				lectureSonReponse();
			}
		}
	}
	
	/**
	 * Stops the exam timer. A task is cancelled only while RUNNING, but the field is nulled in
	 * every state, so a PENDING or FINISHED task is dropped too and, since onPostExecute checks
	 * the field, can no longer trigger validation.
	 */
	private void interrompreTaskBarreTemps(){
		try {						
			if(progressBarTask!=null){
				Log.d(TAG, " interrompreBarreTemps  not NULL");
				if(progressBarTask.getStatus() == AsyncTask.Status.RUNNING){
					Log.d(TAG, " interrompreBarreTemps  AsyncTask.Status.RUNNING");
					
					boolean bResult = progressBarTask.cancel(true);
					Log.d(TAG, " interrompreBarreTemps  cancel = " + bResult);
				}
				progressBarTask = null;
			}					
		}catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}	
	}
	/**
	 * Clears the validated flag so a leftover true from the last question can't mark a time-out as
	 * a real answer. The remote is enabled only in question mode, and in answer mode the user's
	 * stored choice is overlaid.
	 */
	private void gestionBoutonTelecommande(){			
			
		_getHelper().setMbQuestionValidated(false);
		initEtatBoutonTelecommande(_getHelper().getiTypeAffichage() == 0);					
		 
		if (_getHelper().getiTypeAffichage() == 1){
			afficherReponseOnTelecommandeAndLib();
		}
	}	
	
	private void getListeQuestionReponse(){
		try{
			gestionDataBase_open();
			
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				// Recuperation de la liste des questionReponses dans la base
				switch (_getHelper().getiType()){
				case 80:/*TO DO*/
					_getHelper().setListReponseToNav(sqliBdd.getListeQuestionTODOFromIdSerieTheme(_getHelper().getsLettrage())); 	
					_getHelper().setIndexQuestion(0);
					break;
				case 99:
					_getHelper().setListReponseToNav(sqliBdd.getListeQuestionFromIdSerieTheme(_getHelper().getsLettrage()));
			
					break;		
				default:	
					break;
				}
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				// Recuperation de la liste des questionReponses dans la base
				switch (_getHelper().getiType()){
				case 80:/*TO DO*/
					_getHelper().setListReponseToNav(sqliBdd.getListeQuestionTODOFromIdSerieExam(_getHelper().getStringIdTest())); 	
					_getHelper().setIndexQuestion(0);
					break;
				case 99:
					_getHelper().setListReponseToNav(sqliBdd.getListeQuestionFromIdSerieExam(_getHelper().getStringIdTest()));
					break;		
				default:	
					break;
				}
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
				// Recuperation de la liste des questionReponses dans la base
				switch (_getHelper().getiType()){
				
				case 1:
					_getHelper().addListReponseToNav(sqliBdd.getQuestionWithId(_getHelper().getIndexQuestion()));
					_getHelper().setIndexQuestion(0);
					break;		
				default:	
					break;
				}
			}
			// A question whose text contains "<lib_1>" sets bCas_one false, and
			// initTexteQuestionReponse then picks the multi layout with sub-labels.
			if (!_getHelper().getListReponseToNav().isEmpty() && _getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()) != null){
				_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
				if(_getHelper().getmQR().getLib_question().contains("<lib_1>")){
					_getHelper().setbCas_one(false);
				}else{
					_getHelper().setbCas_one(true);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			gestionDataBase_close();	
		}
		
	}
	
		// METHODES PRIVEES
	private void initEtatBoutonTelecommande(boolean isActif){
		// Bouton pour corriger
		btn_corriger.setImageResource(R.drawable.bt_commande_cor_74x74);
		btn_corriger.setEnabled(isActif);
		
		// Also used by action_corriger with true to clear a selection: each letter flag is reset
		// together with its unselected image, so flags and images stay in step.
		_getHelper().setbA(false);
		btn_A.setImageResource(R.drawable.bt_commande_a_74x74);
		btn_A.setEnabled(isActif);
		
		_getHelper().setbB(false);
		btn_B.setImageResource(R.drawable.bt_commande_b_74x74);
		btn_B.setEnabled(isActif);
		
		_getHelper().setbC(false);
		btn_C.setImageResource(R.drawable.bt_commande_c_74x74);
		btn_C.setEnabled(isActif);
		
		_getHelper().setbD(false);
		btn_D.setImageResource(R.drawable.bt_commande_d_74x74);
		btn_D.setEnabled(isActif);
		
		// Par defaut, le bouton est desactive puis active lorsqu'une reponse est selectionne 
		btn_valider.setImageResource(R.drawable.bt_commande_val_74x74);
		// Validate stays off even when the remote is active; only picking a letter turns it on.
		btn_valider.setEnabled(false);	
		
		invalidateBtnRep();
	}
	
	private void invalidateBtnRep() {
		btn_corriger.invalidate();
		btn_A.invalidate();
		btn_B.invalidate();
		btn_C.invalidate();
		btn_D.invalidate();
		btn_valider.invalidate();
	}
		
	/**
	 * Drops view references; called in onCreate before the layout exists and in onDestroy. After a
	 * call, imageQR and ly_lib_question are null until recupElementUI runs again.
	 */
	private void _initializeVarUI(){		
		inflater = null;
		phoneStateListener = null;	
		ly_lib_question = null;
		imageQR = null;
	}	
	
	/**
	 * Rebuilds the question text area; isQuestion is true in question mode. The old content is
	 * removed because each refresh inflates a new layout: the multi layout when bCas_one is false,
	 * the one-line layout otherwise. For each letter, empty text gives a " " label and a black
	 * row. In question mode the letter cell stays black; in answer mode it turns green when the
	 * correct-answer string contains that letter, so with correct "AC" cells A and C are green and
	 * B and D black.
	 */
	private void initTexteQuestionReponse(boolean isQuestion){
		//On rafraichis les variables de la table LIB_QUESTION
		_getHelper().initLibQuestion();
		//On supprime la mise en page precedente
		
		ly_lib_question.removeAllViews();
		
		
		// The inflater comes from the application context, and views are inflated with no parent,
		// then added to ly_lib_question below.
		inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		//Presentation avec LIB_1 ou juste LIB_QUESTION
		if (!_getHelper().isbCas_one()){
			// Creation et remplissage du visuel
			
			View	testV  =  inflater.inflate(R.layout.sub_lib_question_multi, null, false);
			
			//On met le LIB_QUESTION dans le TextView de question
			TextView textView_Lib  =  (TextView)testV.findViewById(R.id.txt_question_multi);
			textView_Lib.setText(_getHelper().getsLibQuestion().toString());
			
			//On met les sous_lib dans des TextView
			TextView textView_SousLib1 = (TextView)testV.findViewById(R.id.txt_sous_lib_1);
			textView_SousLib1.setText(_getHelper().getsSsLib1().toString());
			
			TextView textView_SousLib2 = (TextView)testV.findViewById(R.id.txt_sous_lib_2);
			textView_SousLib2.setText(_getHelper().getsSsLib2().toString());
						
			//On met la reponse A dans le TextView correspondant
			TextView textView_LibA = (TextView)testV.findViewById(R.id.txt_lib_a_multi);
			textView_LibA.setText(_getHelper().getsA().toString());
			
			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep (non vide pour le TextView)
			TextView txt_Rep_A = (TextView)testV.findViewById(R.id.txt_reponse_A_multi);
			txt_Rep_A.setText(_getHelper().getsA().length()==0 ? " " : "A");
			
			TableRow trAmulti = (TableRow) testV.findViewById(R.id.tableRow_lib_a_multi);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsA().length()==0){
				trAmulti.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trAmulti.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				txt_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsA().length()==0){
					txt_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
					
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("A")){
						txt_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						txt_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			
			
			
			//On met la reponse B dans le TextView correspondant
			TextView textView_LibB = (TextView)testV.findViewById(R.id.txt_lib_b_multi);
			textView_LibB.setText(_getHelper().getsB().toString());
			
			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView txt_Rep_B = (TextView)testV.findViewById(R.id.txt_reponse_B_multi);
			txt_Rep_B.setText(_getHelper().getsB().length()==0 ? " " : "B");
			
			TableRow trBmulti = (TableRow) testV.findViewById(R.id.tableRow_lib_b_multi);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsB().length()==0){
				trBmulti.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trBmulti.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				txt_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsB().length()==0){
					txt_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("B")){
						txt_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						txt_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			
			//On met la reponse C dans le TextView correspondant
			TextView textView_LibC = (TextView)testV.findViewById(R.id.txt_lib_c_multi);
			textView_LibC.setText(_getHelper().getsC().toString());
			
			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView txt_Rep_C = (TextView)testV.findViewById(R.id.txt_reponse_C_multi);
			txt_Rep_C.setText(_getHelper().getsC().length()==0 ? " " : "C");
			
			TableRow trCmulti = (TableRow) testV.findViewById(R.id.tableRow_lib_c_multi);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsC().length()==0){
				trCmulti.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trCmulti.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				txt_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsC().length()==0){
					txt_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("C")){
						txt_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						txt_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			
			//On met la reponse D dans le TextView correspondant
			TextView textView_LibD = (TextView)testV.findViewById(R.id.txt_lib_d_mutli);
			textView_LibD.setText(_getHelper().getsD().toString());
			
			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView txt_Rep_D = (TextView)testV.findViewById(R.id.txt_reponse_D_multi);
			txt_Rep_D.setText(_getHelper().getsD().length()==0 ? " " : "D");
			
			TableRow trDmulti = (TableRow) testV.findViewById(R.id.tableRow_lib_d_multi);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsD().length()==0){
				trDmulti.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trDmulti.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				txt_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsD().length()==0){
					txt_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("D")){
						txt_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						txt_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			// The result fields are rebound here for the layout just inflated, so
			// afficherReponseOnTelecommandeAndLib, which runs later in the same refresh, acts on
			// what is on screen. All four markers start hidden.
			img_resultat_A_btn 	= (ImageView) testV.findViewById(R.id.btn_img_result_A_multi);
			img_resultat_B_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_B_multi);
			img_resultat_C_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_C_multi);
			img_resultat_D_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_D_multi);
			
			txt_resultat_A = (TextView)testV.findViewById(R.id.txt_reponse_A_multi) ;
			txt_resultat_B = (TextView)testV.findViewById(R.id.txt_reponse_B_multi) ;
			txt_resultat_C = (TextView)testV.findViewById(R.id.txt_reponse_C_multi) ;
			txt_resultat_D = (TextView)testV.findViewById(R.id.txt_reponse_D_multi) ;
			
			img_resultat_A_btn.setVisibility(View.INVISIBLE);
			img_resultat_B_btn.setVisibility(View.INVISIBLE);
			img_resultat_C_btn.setVisibility(View.INVISIBLE);
			img_resultat_D_btn.setVisibility(View.INVISIBLE);
			
			ly_lib_question.addView(testV);
		//Presentation avec LIB_QUESTION
		}else{
			// Creation et remplissage du visuel
			View	testV  =  inflater.inflate(R.layout.sub_lib_question_one, null, false);
			
			//On met le LIB_QUESTION dans le TextView de question
			TextView textView_Lib  =  (TextView)testV.findViewById(R.id.txt_question);
			textView_Lib.setText(_getHelper().getsLibQuestion().toString());

			//On met la reponse A dans le TextView correspondant
			TextView textView_LibA = (TextView)testV.findViewById(R.id.txt_lib_a);
			textView_LibA.setText(_getHelper().getsA().toString());
			
			TableRow trA = (TableRow) testV.findViewById(R.id.tableRow_lib_a);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsA().length()==0){
				trA.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trA.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep (non vide pour le TextView)
			TextView textView_Rep_A = (TextView)testV.findViewById(R.id.txt_reponse_A_one);
			textView_Rep_A.setText(_getHelper().getsA().length()==0 ? " " : "A");
			
			if (isQuestion){
				textView_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsA().length()==0){
					textView_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("A")){
						textView_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						textView_Rep_A.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}

			//On met la reponse B dans le TextView correspondant
			TextView textView_LibB = (TextView)testV.findViewById(R.id.txt_lib_b);
			textView_LibB.setText(_getHelper().getsB().toString());

			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView textView_Rep_B = (TextView)testV.findViewById(R.id.txt_reponse_B_one);
			textView_Rep_B.setText(_getHelper().getsB().length()==0 ? " " : "B");

			TableRow trB = (TableRow) testV.findViewById(R.id.tableRow_lib_b);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsB().length()==0){
				trB.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trB.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				textView_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsB().length()==0){
					textView_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("B")){
						textView_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						textView_Rep_B.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
	
			//On met la reponse C dans le TextView correspondant
			TextView textView_LibC = (TextView)testV.findViewById(R.id.txt_lib_c);
			textView_LibC.setText(_getHelper().getsC().toString());

			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView textView_Rep_C = (TextView)testV.findViewById(R.id.txt_reponse_C_one);
			textView_Rep_C.setText(_getHelper().getsC().length()==0 ? " " : "C");

			TableRow trC = (TableRow) testV.findViewById(R.id.tableRow_lib_c);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsC().length()==0){
				trC.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trC.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				textView_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsC().length()==0){
					textView_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("C")){
						textView_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						textView_Rep_C.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			
			//On met la reponse D dans le TextView correspondant
			TextView textView_LibD = (TextView)testV.findViewById(R.id.txt_lib_d);
			textView_LibD.setText(_getHelper().getsD().toString());

			//On met le lettrage (A, B...) dans le TextView correspondant dans le cas d'une questionRep
			TextView textView_Rep_D	= (TextView)testV.findViewById(R.id.txt_reponse_D_one);
			textView_Rep_D.setText(_getHelper().getsD().length()==0 ? " " : "D");
			

			TableRow trD = (TableRow) testV.findViewById(R.id.tableRow_lib_d);
			//on met tout la ligne en Noir si la QuestionRep est vide
			if (_getHelper().getsD().length()==0){
				trD.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				trD.setBackgroundColor(Rsrc.getColor(R.color.White));
			}
			
			if (isQuestion){
				textView_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
			}else{
				//On met le lettrage en vert si la question est une bonne reponse 
				if(_getHelper().getsD().length()==0){
					textView_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
				}else{
					if(_getHelper().getmQR().getReponse_bonne().contains("D")){
						textView_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Green));
					}else{
						textView_Rep_D.setBackgroundColor(Rsrc.getColor(R.color.Black));
					}
				}	
			}
			// Same rebinding as the multi branch, using the ids of the one-line layout.
			img_resultat_A_btn 	= (ImageView) testV.findViewById(R.id.btn_img_result_A_one);
			img_resultat_B_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_B_one);
			img_resultat_C_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_C_one);
			img_resultat_D_btn	= (ImageView) testV.findViewById(R.id.btn_img_result_D_one);
			
			txt_resultat_A = (TextView)testV.findViewById(R.id.txt_reponse_A_one) ;
			txt_resultat_B = (TextView)testV.findViewById(R.id.txt_reponse_B_one) ;
			txt_resultat_C = (TextView)testV.findViewById(R.id.txt_reponse_C_one) ;
			txt_resultat_D = (TextView)testV.findViewById(R.id.txt_reponse_D_one) ;
			
			img_resultat_A_btn.setVisibility(View.INVISIBLE);
			img_resultat_B_btn.setVisibility(View.INVISIBLE);
			img_resultat_C_btn.setVisibility(View.INVISIBLE);
			img_resultat_D_btn.setVisibility(View.INVISIBLE);
			
			ly_lib_question.addView(testV);
		}
	}
	
	/**
	 * Handles back, from the remote button or the device key. In question mode, ERREUR hides the
	 * screen and opens the correction grid (mode 2, request 123456); other types ask for
	 * confirmation. In answer mode, THEME type 99 with sMode equal to 0 stops everything, updates
	 * the theme result, returns 111 and closes; otherwise THEME 99, EXAM and ERREUR open the grid,
	 * and other THEME types ask for confirmation.
	 */
	private void action_retour(){
		Log.d(TAG, " action_retour() ");
		if (_getHelper().getiTypeAffichage() == 0){
			
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
				_getHelper().setMbLectureON(false);
				razBitmap();
				
				btn_suivant.setVisibility(View.INVISIBLE);
				btn_precedent.setVisibility(View.INVISIBLE);				
				btn_num_question.setVisibility(View.INVISIBLE);
				imageQR.setVisibility(View.INVISIBLE);
				ly_lib_question.setVisibility(View.INVISIBLE);
				
				Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
				intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
				intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
				intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
				intentGrilleCorrection.putExtra("mode", 			 2);
				startActivityForResult(intentGrilleCorrection, 123456);
			}else{
				questionConfirmationSortie();	
			}
					
		}
		
		if (_getHelper().getiTypeAffichage() == 1){		
			
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				if (_getHelper().getiType() == 99){
					// sMode is compared with the boxed Integer 0 through equals, so the match also
					// depends on the type that getsMode returns.
					if(_getHelper().getsMode().equals(0)){

						interrompreAsyncTask();
						interrompreSonNumQuestionLibelle();
						razBitmap();
						// The database is opened and closed around this single update, since the
						// helper does not keep it open here.
						gestionDataBase_open();
						sqliBdd.updateResultSerieThemeByIdTheme(_getHelper().getmQR().getId_theme());
						gestionDataBase_close();
						Intent intent = new Intent();
						setResult(111, intent);
						forceClean();
						fermerActivity();
					}else{
						interrompreAsyncTask();
						interrompreSonNumQuestionLibelle();
						razBitmap();
						
						btn_suivant.setVisibility(View.INVISIBLE);
						btn_precedent.setVisibility(View.INVISIBLE);
						btn_num_question.setVisibility(View.INVISIBLE);
						imageQR.setVisibility(View.INVISIBLE);
						ly_lib_question.setVisibility(View.INVISIBLE);
						
						Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
						intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
						intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
						intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
						intentGrilleCorrection.putExtra("mode", 			 2);
						startActivityForResult(intentGrilleCorrection, 123456);
					}
				}else{
					questionConfirmationSortie();	
				}
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				interrompreAsyncTask();
				interrompreSonNumQuestionLibelle();
				razBitmap();
				forceClean();
				
				btn_suivant.setVisibility(View.INVISIBLE);
				btn_precedent.setVisibility(View.INVISIBLE);
				btn_num_question.setVisibility(View.INVISIBLE);
				imageQR.setVisibility(View.INVISIBLE);
				ly_lib_question.setVisibility(View.INVISIBLE);
				
				Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
				intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
				intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
				intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
				intentGrilleCorrection.putExtra("mode", 			 2);
				startActivityForResult(intentGrilleCorrection, 123456);
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
				interrompreAsyncTask();
				interrompreSonNumQuestionLibelle();
				razBitmap();
				
				btn_suivant.setVisibility(View.INVISIBLE);
				btn_precedent.setVisibility(View.INVISIBLE);
				btn_num_question.setVisibility(View.INVISIBLE);
				imageQR.setVisibility(View.INVISIBLE);
				ly_lib_question.setVisibility(View.INVISIBLE);
				
				Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
				intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
				intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
				intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
				intentGrilleCorrection.putExtra("mode", 			 2);
				startActivityForResult(intentGrilleCorrection, 123456);
			}
			
			
		}
	}
  
	
	/**Permet de s'assurer que si le l'utilisateur appuye sur le bouton "RETOUR"
	 * l'action va suivre l'action du bouton retour de la tablette et non pas different des autres action
	 * NE PAS SUPPRIMER**/
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
	    // Back is always consumed (returns true): if the remote's back button is disabled the key
	    // does nothing, so the system never finishes this activity directly.
	    switch(keycode) {		    
		    case KeyEvent.KEYCODE_BACK:
		    	if(btn_retour.isEnabled()){
					action_retour();
				}	  
				return true;  	
	    }	    
	    return super.onKeyDown(keycode, event);
	}
	
	/**
	 * The positive button carries the NO label and oclAnnuler (not declared in this class); the
	 * negative button carries the YES label and quits through oclQuitterAnnulerQuestion.
	 */
	private void questionConfirmationSortie() {
    	AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(this);
	 	alertQuitAppli.setMessage(R.string.msg_confirm_close_test);
	 	alertQuitAppli.setPositiveButton(R.string.btn_NON,oclAnnuler);
	 	alertQuitAppli.setNegativeButton(R.string.btn_OUI,oclQuitterAnnulerQuestion);
	 	alertQuitAppli.setCancelable(true);
	 	alertQuitAppli.setIcon(R.drawable.ic_menu_help);
	 	alertQuitAppli.setTitle("Attention");
	 	alertQuitAppli.show();
    } 
	
	/**
	 * Leaves the test: image tasks, the timer and both players are stopped first so no callback
	 * fires after closing. THEME updates its theme result and returns 111, EXAM updates the exam
	 * series and returns 444, and ERREUR sets no result before fermerActivity.
	 */
	DialogInterface.OnClickListener oclQuitterAnnulerQuestion = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int which) {
			Intent intent = new Intent();
		    
		    _getHelper().setMbLectureON(true);
			interrompreAsyncTask();
			interrompreTaskBarreTemps();
			interrompreSonNumQuestionLibelle();
			razBitmap();
		   		    
		    if(_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				sqliBdd.updateResultSerieThemeByIdTheme(_getHelper().getmQR().getId_theme());
				setResult(111, intent);
		    }else if(_getHelper().getiTypeTest()==Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				sqliBdd.updateSerieEXAM();
				setResult(444, intent);
		    }
		    fermerActivity();
		}
	};
	
	/**
	 * Next. Tasks and sounds stop first so nothing from the old question plays over the new one.
	 * THEME type 99 and EXAM jump to the next question that has media; other THEME types step by
	 * one and force question mode, or at the last question update the theme result and open the
	 * correction grid. ERREUR does nothing.
	 */
	OnClickListener action_suivant = new OnClickListener() {
		public void onClick(View view) {			
			interrompreAsyncTask();
			interrompreSonNumQuestionLibelle();
			
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				if (_getHelper().getiType() == 99){
					if(_getHelper().hasQuestionWithMediaAfter(PrepacodeSerieActivity.this)){
						//Permet de savoir si la question contient des images/...
						
						_getHelper().incrementeIndexQuestionWithMedia(PrepacodeSerieActivity.this);
						
						_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
						refreshEcranQR();
						
					}
				}else{
					// Example: with 5 questions and index 3, 3+1 < 5, so index 4 is shown; at
					// index 4 the grid opens instead.
					if((_getHelper().getIndexQuestion()+1) < _getHelper().getListReponseToNav().size()){ 
						_getHelper().incrementeIndexQuestion();
						_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
						_getHelper().setiTypeAffichage(0);
						refreshEcranQR();
					}else{
						sqliBdd.updateResultSerieThemeByIdTheme(_getHelper().getmQR().getId_theme());
						//Permet d'aller directement a la GrilleCorrection
						Intent intentGrilleCorrection = new Intent(PrepacodeSerieActivity.this, PrepacodeGrilleCorrectionActivity.class);
						intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
						intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
						intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
						intentGrilleCorrection.putExtra("mode", 			 2);
						startActivityForResult(intentGrilleCorrection, 123456);
					}
				}		
			}else if(_getHelper().getiTypeTest()==Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				if(_getHelper().hasQuestionWithMediaAfter(PrepacodeSerieActivity.this)){

					//Permet de savoir si la question contient des images/...
					_getHelper().incrementeIndexQuestionWithMedia(PrepacodeSerieActivity.this);
					_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
					refreshEcranQR();
				}
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){/**GERER LE SUIVANT POUR L'ERROR*/}				
		}
	};
	
	/**
	 * Previous. THEME type 1 closes the screen; other THEME types and EXAM go back to the previous
	 * question that has media, if there is one, and redraw it.
	 */
	OnClickListener action_precedent = new OnClickListener() {
		public void onClick(View view) {
			interrompreAsyncTask();
			interrompreSonNumQuestionLibelle();
			
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
				if (_getHelper().getiType() == 1){				
					fermerActivity();
				}else{
					if(_getHelper().hasQuestionWithMediaBefore(PrepacodeSerieActivity.this)){
						//Permet de savoir si la question contient des images/...
						
						_getHelper().decrementeIndexQuestionWithMedia(PrepacodeSerieActivity.this);
						
						_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
						refreshEcranQR();
					}	
				}
			}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM) ){ 
				if(_getHelper().hasQuestionWithMediaBefore(PrepacodeSerieActivity.this)){
					//Permet de savoir si la question contient des images/...
					
					_getHelper().decrementeIndexQuestionWithMedia(PrepacodeSerieActivity.this);
					
					_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
					refreshEcranQR();
				}					
			}				
		}
	};
		
	/**
	 * Opens the current image full screen, only in question mode. The zoom flag is set first so
	 * the onPause that follows keeps the sounds playing; it is set even when no image name exists,
	 * and onResume clears it.
	 */
	OnClickListener resize = new OnClickListener(){
		public void onClick(View v) {
			if (_getHelper().getiTypeAffichage() == 0){
				Log.d(TAG, "sNomImageEnCours  = " + _getHelper().getsNomImageEnCours());
				_getHelper().setbZoom(true);
				
				if (_getHelper().getsNomImageEnCours() !=null && _getHelper().getsNomImageEnCours().length()>0){
					Intent fullScreenIntent = new Intent(PrepacodeSerieActivity.this, PrepacodeFullScreenActivity.class);
		    		fullScreenIntent.putExtra("bmp", _getHelper().getsNomImageEnCours());
		    		startActivity(fullScreenIntent);
				}	    		
			}			
		}
	};	
	
	/**
	 * A tap with no letter selected is ignored; otherwise the answer is marked as really validated
	 * before validation runs, so it is saved as letters rather than "Z".
	 */
	OnClickListener action_valider = new OnClickListener() {
		public void onClick(View view) {
			if(_getHelper().isbA() || _getHelper().isbB() || _getHelper().isbC() || _getHelper().isbD()){
				_getHelper().setMbQuestionValidated(true);
				validation();
			}			
		}
	};
	
	OnClickListener action_confim_retour = new OnClickListener() {
		public void onClick(View view) {
			action_retour();
		}
	};
	
	/**
	 * Lets the user redo the choice: all letter flags are cleared, the buttons enabled and
	 * validate disabled again.
	 */
	OnClickListener action_corriger = new OnClickListener() {
		public void onClick(View view) {
			initEtatBoutonTelecommande(true);	
		}
	};
	
	/**
	 * Selection is cumulative: a tap only sets a flag, and a second tap on the same letter leaves
	 * it selected, so several letters can be picked and only correction clears them. A tag outside
	 * 1 to 4 changes no flag but still enables validate.
	 */
	OnClickListener action_set_reponse = new OnClickListener() {
		public void onClick(View view) {
			int iRep =Integer.valueOf(view.getTag().toString());
			switch(iRep)
				{
				case 1:
					_getHelper().setbA(true);
					btn_A.setImageResource(R.drawable.bt_commande_a_select_74x74);
					break;
				case 2:
					_getHelper().setbB(true);
					btn_B.setImageResource(R.drawable.bt_commande_b_select_74x74);
					break;
				case 3:
					_getHelper().setbC(true);
					btn_C.setImageResource(R.drawable.bt_commande_c_select_74x74);
					break;
				case 4:
					_getHelper().setbD(true);
					btn_D.setImageResource(R.drawable.bt_commande_d_select_74x74);
					break;
				default:
					break;
				}	
			btn_valider.setEnabled(true);
			invalidateBtnRep();
		}
	};  
	
	/**
	 * The timer bar is visible only for an exam question in question mode and is hidden in every
	 * other case; progress always restarts at 0.
	 */
	private void gestionAffichageBarreDuTemps(){
		//Affichage de la barre du temps uniquement pour une question d'examen
		if (_getHelper().getiTypeAffichage() == 0){
			if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
				timeProgressBar.setIndeterminate(false);
		    	timeProgressBar.setProgress(0);
				timeProgressBar.setVisibility(View.VISIBLE);
			}else{
				timeProgressBar.setVisibility(View.INVISIBLE);
			}		
		} else {
			timeProgressBar.setVisibility(View.INVISIBLE);
		}
		timeProgressBar.setProgress(0);
		timeProgressBar.invalidate();
	}

	/**
	 * Plays the number sound from a raw resource id. In question mode it resets the timer, stops
	 * image tasks and the previous timer, shows the first image, and on completion releases the
	 * player and starts the question sound. In answer mode it shows the first image and on
	 * completion starts the answer sound. Nothing plays when the reading flag is off.
	 */
	private void lectureSonNumeroQuestion(int iResId){
		Log.d(TAG," lectureSonNumeroQuestion () ");
		if (_getHelper().getiTypeAffichage() == 0){ // Lecture son numero de la question
			initProgressBarTempsReponse();			
			interrompreAsyncTask();
			interrompreTaskBarreTemps();
			_getHelper().setMiIndexImageToLoad(0);
			// Index 0 is always the first image of the sequence that lectureSonQuestion and
			// lectureSonReponse start again from.
			if (_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()) !=null){
				Log.d(TAG, "BITMAP imageQR.setImageBitmap(listeImageBitMap.get()) = " + _getHelper().getMiIndexImageToLoad());
				_getHelper().setsNomImageEnCours(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()));
				Log.d(TAG, "BITMAP MAJ  sNomImageEnCours = " + _getHelper().getsNomImageEnCours());
				loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()), imageQR);
			}
			try{
				if(_getHelper().isMbLectureON()){
					Log.d(TAG," -mbLectureON");
					if (_getHelper().getmPlayerNumQuestion() != null){
						Log.d(TAG," -> mPlayerNumQuestion != null // stop ... release");
						_getHelper().getmPlayerNumQuestion().stop();
						_getHelper().getmPlayerNumQuestion().release();
						_getHelper().setmPlayerNumQuestion(null);
					}
					Log.d(TAG," -> mPlayerNumQuestion create " + iResId);
					_getHelper().setmPlayerNumQuestion(MediaPlayer.create(this, iResId));
					_getHelper().getmPlayerNumQuestion().setOnCompletionListener(new OnCompletionListener(){
						public void onCompletion(MediaPlayer mp){
							Log.d(TAG,"Passage dans OnCompletionListener lectureSonNumeroQuestion ScreenSerie");
							if (_getHelper().getmPlayerNumQuestion() != null){
								_getHelper().getmPlayerNumQuestion().release();
								lectureSonQuestion();
							}else{				
								Exception e = new  Exception();
								Log.e(TAG,e.getMessage()+ " ");
							}																
						}
					});
					Log.d(TAG,"mPlayerNumQuestion.start()");
					_getHelper().getmPlayerNumQuestion().start();	
				}else{
					Log.d(TAG," NOT -mbLectureON nothing done");
				}
			}catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
	        } catch (IllegalArgumentException e) {
	        	Log.e(TAG,e.getMessage());
	        }
		}
    	
    	// Used only for EXAM in answer mode (see gestionLectureSons); the previous player is
    	// stopped and released before being replaced.
    	if (_getHelper().getiTypeAffichage() == 1){// Lecture son numero de la reponse
    		_getHelper().setMiIndexImageToLoad(0);
    		if (_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()) !=null){
    			Log.d(TAG, "imageQR.setImageBitmap(listeImageBitMap.get()) = " + _getHelper().getMiIndexImageToLoad());
				loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()), imageQR);
				forceClean();
			}
			Log.d(TAG,"lectureSonNumeroQuestion");
			if(_getHelper().isMbLectureON()){
		    	if (_getHelper().getmPlayerNumQuestion() != null){
		    		_getHelper().getmPlayerNumQuestion().stop();
		    		_getHelper().getmPlayerNumQuestion().release();
		    	}
		    	_getHelper().setmPlayerNumQuestion(MediaPlayer.create(this, (iResId)));
		    	_getHelper().getmPlayerNumQuestion().setOnCompletionListener(new OnCompletionListener()	{
					public void onCompletion(MediaPlayer mp){
						lectureSonReponse();												
					}
				});
		    	Log.d(TAG,"mPlayerNumQuestion.start()");
		    	_getHelper().getmPlayerNumQuestion().start();
			}			
		}
	}
	
	/**
	 * Second step of the question-mode chain, reached from the number sound's completion. It
	 * rebuilds the question/answer player from PATH_SON plus the file name; setup errors are only
	 * logged and start is still attempted. For EXAM, completion restarts the timer, which can end
	 * in automatic validation. Image 0 is shown as the sound starts, and the first wait (timing
	 * list at index 1) or the blink loop is scheduled, so images advance while the sound plays.
	 */
	private void lectureSonQuestion(){
		Log.d(TAG,"lectureSonQuestion()");
		initProgressBarTempsReponse();		
		interrompreAsyncTask();/** UPDATE/INTERRUPTION TIMER Serie */
		interrompreTaskBarreTemps();	
		_getHelper().setMiIndexImageToLoad(0);
		//GESTION DU SON LIBELLE ET REPONSE
		if (_getHelper().isMbLectureON()){
			// Marqueur d'interruption du son question actif
			if (_getHelper().getMpQuestionRep() != null){
				Log.d(TAG," -> mpQuestionRep != null // stop ... release");
				_getHelper().getMpQuestionRep().stop();
				_getHelper().getMpQuestionRep().release();
			}
			_getHelper().newMpQuestionRep();
			try {
				_getHelper().getMpQuestionRep().setDataSource(PATH_SON+_getHelper().getmQR().getSon_question());
			} catch (IllegalArgumentException e) {
				Log.e(TAG,e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
			try {
				_getHelper().getMpQuestionRep().prepare();
			} catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
			_getHelper().getMpQuestionRep().setOnCompletionListener(new OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
					Log.d(TAG,"mpQuestionRep // onCompletion -> next");					
					if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
						interrompreTaskBarreTemps();
						lancerTaskBarreDuTemps();
					}	  
				}
			});
			Log.d(TAG,"mpQuestionRep.start()");
			_getHelper().getMpQuestionRep().start();
			_getHelper().setMiIndexImageToLoad(0);
			if(_getHelper().getListeNomImage() != null && _getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()) !=null){
				Log.d(TAG, "imageQR.setImageBitmap(listeImageBitMap.get()) = " + _getHelper().getMiIndexImageToLoad());
				_getHelper().setsNomImageEnCours(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()));
				loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()), imageQR);        				
				_getHelper().incrementeMiIndexImageToLoad();				
		        // A non-null slot at the next index schedules a wait of that length; an index past
		        // the timing list or a null slot falls back to the blink loop.
		        if(_getHelper().getMiIndexImageToLoad() <=  _getHelper().getListTimingWait().size() - 1  && _getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad())!=null){
					//Un delai d'attente est defini
					timingWaitImageTask = new TimingWaitImageTask();
					timingWaitImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad()));
				} else {
					// Si la derniere image est clignotante
    				if (_getHelper().isbClignotementfinalContinue() && _getHelper().getsNomClignotant()!=null){
    					//CLIGNOTE
    					timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();	
    					timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
    				}
				}	
			}
		}
	}
	
	/**
	 * An AsyncTask can be executed only once, so a PENDING task is started, while a RUNNING or
	 * FINISHED one is cancelled and replaced. Callers stop the timer just before, so the field is
	 * usually null and a new task is created.
	 */
	private void lancerTaskBarreDuTemps(){		
		if (progressBarTask != null){
			Log.d(TAG, "lancerTaskBarreDuTemps() // progressBarTask.getStatus() = " + progressBarTask.getStatus());
			if(progressBarTask.getStatus() != AsyncTask.Status.RUNNING && progressBarTask.getStatus() != AsyncTask.Status.FINISHED){
				Log.d(TAG, "progressBarTask.old");
				progressBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				Log.d(TAG, "progressBarTask.new()");
				progressBarTask.cancel(true);
				progressBarTask = null;
				progressBarTask = new ProgressBarTask();
				progressBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			progressBarTask = null;
			progressBarTask = new ProgressBarTask();
			progressBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Records the answer, whether it comes from validate or from the timer. Image tasks, the timer
	 * and the sounds stop first so no callback fires during the change. The answer is the selected
	 * letters in A-B-C-D order, or "Z" when not validated or nothing is selected: A and C
	 * validated give "AC", and a time-out gives "Z". It is saved to the field for the test type
	 * and the database, then THEME switches to answer mode, EXAM goes to the next question in
	 * question mode or opens the grid after the last, and ERREUR shows answer mode, or the grid if
	 * already there.
	 */
	private void validation(){
		/** Interruption du thread d'update de la barre du temps*/
		interrompreAsyncTask();
		interrompreTaskBarreTemps();

		//Initialisation de timeProgressBar
		initProgressBarTempsReponse();
		
		interrompreSonNumQuestionLibelle();
			
		StringBuilder sReponseEleve = new StringBuilder();
		//Enregistrement devant etre fait avec validation= TRUE
		if (_getHelper().isMbQuestionValidated()){
			if(_getHelper().isbA())sReponseEleve.append("A");
			if(_getHelper().isbB())sReponseEleve.append("B");
			if(_getHelper().isbC())sReponseEleve.append("C");
			if(_getHelper().isbD())sReponseEleve.append("D");
			
			if(!_getHelper().isbA()&&!_getHelper().isbB()&&!_getHelper().isbC()&&!_getHelper().isbD()){sReponseEleve.append("Z");}
		}else{
			sReponseEleve.append("Z");
		}
		
		// Cleared right after use so a later time-out on the next question cannot count as a
		// validated answer.
		_getHelper().setMbQuestionValidated(false);
		
		//Enregistrement de la reponse utilisateur suivant le type d'examen (Cf constantes*)
		if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
			Log.d(TAG, "Screen Question : ENREGISTREMENT DANS Reponse_user_theme");
			_getHelper().getmQR().setReponse_user_theme(sReponseEleve.toString());
			_getHelper().getmQR().setReponse_vu_resultat(sReponseEleve.toString());
		}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
			Log.d(TAG, "Screen Question : ENREGISTREMENT DANS Reponse_user_exam");
			_getHelper().getmQR().setReponse_user_exam(sReponseEleve.toString());
			_getHelper().getmQR().setReponse_vu_resultat(sReponseEleve.toString());
		}else if(_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
			Log.d(TAG, "Screen Question : ENREGISTREMENT uniquement DANS Reponse_vu_resultat");
			_getHelper().getmQR().setReponse_vu_resultat(sReponseEleve.toString());
		}
			
		//On met à jour le QuestionReponse
		sqliBdd.updateQuestion(_getHelper().getmQR());		
		
		forceClean();
		
		if (_getHelper().getiTypeTest()==Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){	
			_getHelper().setiTypeAffichage(1);
			refreshEcranQR();
		} else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
			// Example: 40 questions with index 38 gives 38 < 39, so question 40 is shown; at index
			// 39 the grid opens.
			if (_getHelper().getIndexQuestion() < (_getHelper().getListReponseToNav().size() - 1)){
				_getHelper().incrementeIndexQuestion();
				_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
				refreshEcranQR();
			}else{
				btn_suivant.setVisibility(View.INVISIBLE);
				btn_precedent.setVisibility(View.INVISIBLE);		
				btn_num_question.setVisibility(View.INVISIBLE);	
				imageQR.setBackgroundResource(0);
				imageQR.setVisibility(View.INVISIBLE);
				ly_lib_question.setVisibility(View.INVISIBLE);
				
				btn_suivant.invalidate();
				btn_precedent.invalidate();
				btn_num_question.invalidate();
				imageQR.invalidate();
				imageQR.invalidate();
				ly_lib_question.invalidate();
				
				Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
				intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
				intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
				intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
				intentGrilleCorrection.putExtra("mode", 			 2);
				startActivityForResult(intentGrilleCorrection, 123456);
			}
		}else if(_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
			if(_getHelper().getiTypeAffichage() == 1){
				btn_suivant.setVisibility(View.INVISIBLE);
				btn_precedent.setVisibility(View.INVISIBLE);		
				btn_num_question.setVisibility(View.INVISIBLE);					
				imageQR.setVisibility(View.INVISIBLE);
				ly_lib_question.setVisibility(View.INVISIBLE);

				Intent intentGrilleCorrection = new Intent(this, PrepacodeGrilleCorrectionActivity.class);
				intentGrilleCorrection.putExtra("ID_TYPE_TEST", 	 _getHelper().getiTypeTest());
				intentGrilleCorrection.putExtra("ID_TEST", 			 _getHelper().getIdTest());
				intentGrilleCorrection.putExtra("ID_LETTRAGE_THEME", _getHelper().getsLettrage());
				intentGrilleCorrection.putExtra("mode", 			 2);
				startActivityForResult(intentGrilleCorrection, 123456);
			}else{
				_getHelper().setiTypeAffichage(1);
				refreshEcranQR();	
			}
		}
	}
	
	/**
	 * Wires the remote. The touch listeners only swap the pressed and normal images and return
	 * false, so the click listeners still get the tap.
	 */
	private void gestionEvenement(){
		// on associe l'action des boutons telecommandes
		btn_retour.setOnClickListener(action_confim_retour);				
		btn_corriger.setOnClickListener(action_corriger);
		btn_A.setOnClickListener(action_set_reponse);
		btn_B.setOnClickListener(action_set_reponse);
		btn_C.setOnClickListener(action_set_reponse);
		btn_D.setOnClickListener(action_set_reponse);
		btn_valider.setOnClickListener(action_valider);
		btn_valider.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		            btn_valider.setImageResource(R.drawable.bt_commande_val_74x74_50);
		        }
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	btn_valider.setImageResource(R.drawable.bt_commande_val_74x74);
		        }
				return false;
		    }
		});
		imageQR.setOnClickListener(resize);	
		
		btn_precedent.setOnClickListener(action_precedent);	
		btn_precedent.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		            btn_precedent.setImageResource(R.drawable.bt_commande_retour_74x37_50);
		        }
		        if(event.getAction() == MotionEvent.ACTION_UP) {
					btn_precedent.setImageResource(R.drawable.bt_commande_retour_74x37);	
		        }
				return false;		       
		    }
		});
		btn_suivant.setOnClickListener(action_suivant);	
		btn_suivant.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		            btn_suivant.setImageResource(R.drawable.bt_commande_suivant_74x37_50);
		        }
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	btn_suivant.setImageResource(R.drawable.bt_commande_suivant_74x37);
		        }
				return false;
		    }
		});

	}
	
	/**
	 * Puts the timer back to 0 out of 100 and hides it if it was visible;
	 * gestionAffichageBarreDuTemps shows it again for exam questions.
	 */
	private void initProgressBarTempsReponse() {
		try {			
			Log.d(TAG, " initProgressBarTempsReponse ");
			if (timeProgressBar != null){
				Log.d(TAG, " initProgressBarTempsReponse timeProgressBar != null ");
				timeProgressBar.setMax(100);
				Log.d(TAG, " timeProgressBar.setProgress(1) ");
				timeProgressBar.setProgress(0);
				if (timeProgressBar.getVisibility()==View.VISIBLE){
					timeProgressBar.setVisibility(View.INVISIBLE);
					timeProgressBar.invalidate();
				}
			}		
			timeProgressBar.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * On ringing, the image tasks and both players are stopped; the timer is not. The listener is
	 * kept in a field so onDestroy can unregister it with LISTEN_NONE.
	 */
	private void gestionIncomingCall(){
		phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {                    
                	interrompreAsyncTask();
                	interrompreSonNumQuestionLibelle();    
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        
        _getHelper().setTelManager((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        if(_getHelper().getTelManager()!=null){
        	 _getHelper().getTelManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
	}
	
	
	/**
	 * Plays the answer sound with a new question/answer player, without stopping the old one
	 * first. On completion it re-runs the navigation check with true, which can reveal next and
	 * previous after a wrong answer. Image 0 is shown and the same wait-or-blink scheduling as
	 * lectureSonQuestion follows. With the reading flag off nothing plays, and only the index and
	 * stack trace are logged.
	 */
	private void  lectureSonReponse(){
		if (_getHelper().isMbLectureON()){
			// Marqueur d'interruption du son question actif
			_getHelper().newMpQuestionRep();
			try {
				_getHelper().getMpQuestionRep().setDataSource(PATH_SON+_getHelper().getmQR().getSon_reponse());
			} catch (IllegalArgumentException e) {
				Log.e(TAG,e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
			try {
				_getHelper().getMpQuestionRep().prepare();
			} catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
			_getHelper().getMpQuestionRep().setOnCompletionListener(new OnCompletionListener()	{
				public void onCompletion(MediaPlayer mp) {
					gestionAffichageBoutonSuivantPrecedent(true);						
				}
			});
			Log.d(TAG,"mpQuestionRep.start()");
			_getHelper().getMpQuestionRep().start();
			
			_getHelper().setMiIndexImageToLoad(0);
			
			if (_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()) !=null){
				Log.d(TAG, "imageQR.setImageBitmap(listeImageBitMap.get()) = " + _getHelper().getMiIndexImageToLoad());
				loadBitmap(_getHelper().getListeNomImage().get(_getHelper().getMiIndexImageToLoad()), imageQR);
			    _getHelper().incrementeMiIndexImageToLoad();
			    forceClean();		        
			    	// A non-null slot at the next index schedules the wait; otherwise the blink
			    	// loop starts when it is enabled.
			    	if(_getHelper().getMiIndexImageToLoad() <= _getHelper().getListTimingWait().size() - 1 && _getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad())!=null){
					//Un delai d'attente est defini
					timingWaitImageTask = new TimingWaitImageTask();
					timingWaitImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _getHelper().getListTimingWait().get(_getHelper().getMiIndexImageToLoad()));
				}else{
					// Si la derniere image est clignotante
    				if (_getHelper().isbClignotementfinalContinue() && _getHelper().getsNomClignotant() != null){

    					timingWaitImageClignotantTask = new TimingWaitImageClignotantTask();	
    					timingWaitImageClignotantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000);
    				}
				}
			}
		}else{
			Log.d(TAG,"listeImageBitMap.get("+_getHelper().getMiIndexImageToLoad()+"==null");
			Log.d(TAG,Thread.currentThread().getStackTrace().toString());
		}	
	}
	
	/**
	 * Answer-mode overlay: every button is dimmed, then each letter of the stored user answer is
	 * marked selected and given a true or false marker, depending on whether the correct answer
	 * contains that letter. User "AB" with correct "A" marks A true and B false; "Z" matches no
	 * letter, so every marker stays hidden. The stored answer comes from the field for the test
	 * type.
	 */
	private void afficherReponseOnTelecommandeAndLib(){
		btn_A.setImageResource(R.drawable.bt_commande_a_74x74_50);
		btn_B.setImageResource(R.drawable.bt_commande_b_74x74_50);
		btn_C.setImageResource(R.drawable.bt_commande_c_74x74_50);
		btn_D.setImageResource(R.drawable.bt_commande_d_74x74_50);
		btn_valider.setImageResource(R.drawable.bt_commande_val_74x74_50);
		btn_corriger.setImageResource(R.drawable.bt_commande_cor_74x74_50);
		
		String sReponseUser = "";
		if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME)){
			sReponseUser = _getHelper().getmQR().getReponse_user_theme();
		} else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM)){
			sReponseUser = _getHelper().getmQR().getReponse_user_exam();
		}else if (_getHelper().getiTypeTest() == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)){
			sReponseUser = _getHelper().getmQR().getReponse_vu_resultat();
			
		}
		//On met les bitmap pour le vrai/faux invisibles quoiqu'il arrive
		img_resultat_A_btn.setVisibility(View.INVISIBLE);
		img_resultat_B_btn.setVisibility(View.INVISIBLE);
		img_resultat_C_btn.setVisibility(View.INVISIBLE);
		img_resultat_D_btn.setVisibility(View.INVISIBLE);
		
		for(int i = 0;i < sReponseUser.length();i++){
			if(sReponseUser.charAt(i) == 'A'){
				btn_A.setImageResource(R.drawable.bt_commande_a_select_74x74);
				if(_getHelper().getmQR().getReponse_bonne().contains("A")){
					img_resultat_A_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_vrai_74x37_60));
				}else{
					img_resultat_A_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_faux_74x37_60));
				}
				img_resultat_A_btn.setVisibility(View.VISIBLE);
				txt_resultat_A.setVisibility(View.VISIBLE);
			}else if(sReponseUser.charAt(i) == 'B' ){
				btn_B.setImageResource(R.drawable.bt_commande_b_select_74x74);
				if(_getHelper().getmQR().getReponse_bonne().contains("B")){
					img_resultat_B_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_vrai_74x37_60));
				}else{
					img_resultat_B_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_faux_74x37_60));
				}
				img_resultat_B_btn.setVisibility(View.VISIBLE);
				txt_resultat_B.setVisibility(View.VISIBLE);
			}else if(sReponseUser.charAt(i) == 'C' ){
				btn_C.setImageResource(R.drawable.bt_commande_c_select_74x74);
				if(_getHelper().getmQR().getReponse_bonne().contains("C")){
					img_resultat_C_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_vrai_74x37_60));
				}else{
					img_resultat_C_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_faux_74x37_60));
				}
				img_resultat_C_btn.setVisibility(View.VISIBLE);
				txt_resultat_C.setVisibility(View.VISIBLE);
			}else if(sReponseUser.charAt(i) == 'D' ){
				btn_D.setImageResource(R.drawable.bt_commande_d_select_74x74);
				if(_getHelper().getmQR().getReponse_bonne().contains("D")){
					img_resultat_D_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_vrai_74x37_60));
				}else{
					img_resultat_D_btn.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_commande_faux_74x37_60));
				}
				img_resultat_D_btn.setVisibility(View.VISIBLE);
				txt_resultat_D.setVisibility(View.VISIBLE);
			}
		}
		img_resultat_A_btn.invalidate();
		img_resultat_B_btn.invalidate();
		img_resultat_C_btn.invalidate();
		img_resultat_D_btn.invalidate();
	}

	/**
	 * The result codes are checked independently. 654321 carries idtoload: 0 closes the screen,
	 * and any other value, or a missing extra (default 1), resets the helper, reads the returned
	 * extras and reloads the series. 11 moves to the next question, or at the end updates the
	 * theme result and closes with 1111. 111 closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 654321) {
			int id = data.getIntExtra("idtoload",1);		
			if(id==0){
				fermerActivity();
			}else{
				_getHelper().initializeVar(false);
				_getHelper().initTabRefSonQuestion();
				_getHelper().recupElementData(data.getExtras());
				getListeQuestionReponse();
				_getHelper().setMbLectureON(true);
				refreshEcranQR();
			}
		}
		
		if(resultCode == 11){
			Log.d(TAG, "Screen Question : onActivityResult");
			// The bound and null checks keep get(index + 1) inside the list; at the last question
			// the else branch finishes the series instead.
			if (_getHelper().getIndexQuestion() < (_getHelper().getListReponseToNav().size() - 1) 
					&& _getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion() + 1)!=null ){				
				Log.d(TAG, " on decale de 1 indexQuestion = " + _getHelper().getIndexQuestion());
				_getHelper().incrementeIndexQuestion();
				_getHelper().setmQR(_getHelper().getListReponseToNav().get(_getHelper().getIndexQuestion()));
				refreshEcranQR();
			}else{
				sqliBdd.updateResultSerieThemeByIdTheme(_getHelper().getmQR().getId_theme());
				Intent intent = new Intent();
				setResult(1111, intent);
				fermerActivity();
			}		
		}
		if (resultCode == 111){
			fermerActivity();
		}
	}
	/**
	 * Every piece of shared screen state goes through this call with the image paths PATH_IMAGE
	 * and PATH_IMAGE_readable, neither declared in this class; the code relies on it returning the
	 * object holding state set earlier.
	 */
	private Serie _getHelper() {
		return Serie.getInstance(PATH_IMAGE,PATH_IMAGE_readable);
	}
}
