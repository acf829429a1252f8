package com.obterio.prepacode22.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.chilkatsoft.CkCrypt2;
import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Question;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Serie {
	public static final int miMaxtime = 100;
	public static final String TAG_Question = "Q";

	public static final String TAG_Question_xml = "<Question>";
	public static final String TAG_lib_1_xml = "<lib_1>";
	public static final String TAG_lib_2_xml = "<lib_2>";

	public static final String TAG_LibQuestion = "Question";
	public static final String TAG_lib_1 = "lib_1";
	public static final String TAG_lib_2 = "lib_2";
	public static final String TAG_A = "A";
	public static final String TAG_B = "B";
	public static final String TAG_C = "C";
	public static final String TAG_D = "D";
	public static final String TAG_Z = "Z";

	private static final String TAG = Serie.class.getCanonicalName();

	// fields
	private String sMode;
	private String[] tabNomImage;
	private int[] tabTempsImage;

	private boolean bA = false;
	private boolean bB = false;
	private boolean bC = false;
	private boolean bD = false;

	private boolean bClignotementfinalContinue = false;

	private boolean bZoom;

	private boolean bNormal = true;

	private boolean bCas_one;

	int display_mode = NONE;

	static final int NONE = 0;

	static final int DRAG = 1;

	static final int ZOOM = 2;

	private int iTpsClignotement = 1000;
	private ArrayList<String> listeNomImage = new ArrayList<String>();
	private List<Question> listReponseToNav = new ArrayList<Question>();

	private ArrayList<Integer> listTiming = new ArrayList<Integer>();

	private ArrayList<Integer> listTimingWait = new ArrayList<Integer>();

	private int idTest, iType, index, indexLast, indexQuestion, iTypeAffichage,
			iTypeTest;
	private boolean mbLectureON = true;
	private boolean mbQuestionValidated = false;

	private int miIndexImageToLoad = 0;

	private String sNomClignotant;

	private MediaPlayer mPlayerNumQuestion = null;
	private MediaPlayer mpQuestionRep = null;

	private Question mQR = null;

	private String sA = "";

	private String sB = "";
	private String sC = "";

	private String sD = "";

	private String sLettrage = "";

	private String sLibQuestion = "";

	private String sNomImageEnCours = "";
	private String sNumquestiontodisplay;

	private String sSsLib1 = "";
	private String sSsLib2 = "";

	private int[] tabIndexSonQuestion = null;

	TelephonyManager telManager = null;

	private String sPath_images = "";

	private String sPath_images_readable = "";

	private static Serie instance;

	private Serie(String sPath_images_EncodedParam, String sPath_images_readableParam) {
		this.sPath_images = sPath_images_EncodedParam;
		this.sPath_images_readable = sPath_images_readableParam;
	}

	/**
	 * Singleton to get Unique Serie Instance don't forget to set all pathes
	 *
	 * @param sPath_images_EncodedParam
	 * @param sPath_images_readableParam
	 * @return Serie
	 */
	public static Serie getInstance(String sPath_images_EncodedParam, String sPath_images_readableParam) {
		// The paths are only used when the instance is first created. Later calls return the
		// existing instance and ignore their arguments.
		if (null == instance)
			instance = new Serie(sPath_images_EncodedParam, sPath_images_readableParam);
		return instance;
	}

	/**
	 * @return the sMode
	 */
	public String getsMode() {
		return sMode;
	}

	/**
	 * @param sMode
	 *            the sMode to set
	 */
	public void setsMode(String sMode) {
		this.sMode = sMode;
	}

	/**
	 * @return the tabNomImage
	 */
	public String[] getTabNomImage() {
		return tabNomImage;
	}

	/**
	 * @param tabNomImage
	 *            the tabNomImage to set
	 */
	public void setTabNomImage(String[] tabNomImage) {
		this.tabNomImage = tabNomImage;
	}

	/**
	 * Utility method to Force garbage collector in memory
	 */
	private void _forceClean() {
		// force
		Runtime.getRuntime().gc();
	}

	private String _getCharacterDataFromElement(Element e, String category) {

		// Only the first element with this tag is used, and only its first child node's text.
		Element e1 = null;
		NodeList e1NodeList = e.getElementsByTagName(category);
		if (e1NodeList != null) {
			e1 = (Element) e1NodeList.item(0);
		}
		if (e1 != null) {
			Node child = e1.getFirstChild();
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				return cd.getData();
			}
		} else
			return "";
		return "?";
	}

	public void addListReponseToNav(Question qRToAdd) {
		this.listReponseToNav.add(qRToAdd);
	}

	/**
	 * @return the idTest
	 */
	public int getIdTest() {
		return idTest;
	}

	/**
	 * @return the indexLast
	 */
	public int getIndexLast() {
		return indexLast;
	}

	/**
	 * @param indexLast
	 *            the indexLast to set
	 */
	public void setIndexLast(int indexLast) {
		this.indexLast = indexLast;
	}

	/**
	 * @return the indexQuestion
	 */
	public int getIndexQuestion() {
		return indexQuestion;
	}

	/**
	 * @param index
	 *            the question number
	 * @return the sound resource of that question
	 */
	public int getIndexTabIndexSonQuestion(int index) {
		// Valid for 1 to 40 after initTabRefSonQuestion has run. Before that the array is null.
		return tabIndexSonQuestion[index];
	}

	/**
	 * @return the iType
	 */
	public int getiType() {
		return iType;
	}

	/**
	 * @return the iTypeAffichage
	 */
	public int getiTypeAffichage() {
		return iTypeAffichage;
	}

	/**
	 * @return the iTypeTest
	 */
	public int getiTypeTest() {
		return iTypeTest;
	}

	/**
	 * @return the listeNomImage
	 */
	public ArrayList<String> getListeNomImage() {
		return listeNomImage;
	}

	/**
	 * @return the listReponseToNav
	 */
	public List<Question> getListReponseToNav() {
		return listReponseToNav;
	}

	/**
	 * @return the listTimingWait
	 */
	public ArrayList<Integer> getListTimingWait() {
		return listTimingWait;
	}

	/**
	 * @return the miIndexImageToLoad
	 */
	public int getMiIndexImageToLoad() {
		return miIndexImageToLoad;
	}

	/**
	 * @return the mPlayerNumQuestion
	 */
	public MediaPlayer getmPlayerNumQuestion() {
		return mPlayerNumQuestion;
	}

	public MediaPlayer getMpQuestionRep() {
		return mpQuestionRep;
	}

	/**
	 * @return the mQR
	 */
	public Question getmQR() {
		return mQR;
	}

	/**
	 * @return the sA
	 */
	public String getsA() {
		return sA;
	}

	/**
	 * @return the sB
	 */
	public String getsB() {
		return sB;
	}

	/**
	 * @return the sC
	 */
	public String getsC() {
		return sC;
	}

	/**
	 * @return the sD
	 */
	public String getsD() {
		return sD;
	}

	/**
	 * @return the sLettrage
	 */
	public String getsLettrage() {
		return sLettrage;
	}

	/**
	 * @return the sLibQuestion
	 */
	public String getsLibQuestion() {
		return sLibQuestion;
	}

	/**
	 * @return the sNomClignotant
	 */
	public String getsNomClignotant() {
		return sNomClignotant;
	}

	/**
	 * @return the sNomImageEnCours
	 */
	public String getsNomImageEnCours() {
		return sNomImageEnCours;
	}

	/**
	 * @return the sNumquestiontodisplay
	 */
	public String getsNumquestiontodisplay() {
		return sNumquestiontodisplay;
	}

	/**
	 * @return the sSsLib1
	 */
	public String getsSsLib1() {
		return sSsLib1;
	}

	/**
	 * @return the sSsLib2
	 */
	public String getsSsLib2() {
		return sSsLib2;
	}

	/**
	 * @return the idTest in string format
	 */
	public String getStringIdTest() {
		return String.valueOf(idTest);
	}

	/**
	 * @return the tabIndexSonQuestion
	 */
	public int[] getTabIndexSonQuestion() {
		return tabIndexSonQuestion;
	}

	/**
	 * @return the TelManager
	 */
	public TelephonyManager getTelManager() {
		return telManager;
	}

	/**
	 * Increment Question Number +1
	 */
	public void incrementeIndexQuestion() {
		// There is no upper bound check. Callers must keep the index inside listReponseToNav.
		this.indexQuestion = this.indexQuestion + 1;
	}

	/**
	 * Tells whether a preceding question has all its medias
	 */
	public boolean hasQuestionWithMediaBefore(Context ctx) {
		// Looks at indices from indexQuestion - 1 down to 0. Each candidate is checked with a new
		// MediasQuestion.
		if (this.indexQuestion > 0) {
			for (int i = this.indexQuestion - 1; i >= 0; i--) {
				MediasQuestion mq = new MediasQuestion(ctx, listReponseToNav.get(i));
				if (mq.hasAllMedias()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Tells whether a following question has all its medias
	 */
	public boolean hasQuestionWithMediaAfter(Context ctx) {
		// Looks at every index after indexQuestion up to the end of listReponseToNav.
		if (this.indexQuestion < this.listReponseToNav.size()) {
			for (int i = this.indexQuestion + 1; i < this.listReponseToNav.size(); i++) {
				MediasQuestion mq = new MediasQuestion(ctx, listReponseToNav.get(i));
				if (mq.hasAllMedias()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * from actual question Index return Preceding Question With Media
	 *
	 * @param ctx
	 *            Context.
	 * @return the previous question valid index
	 */
	public int decrementeIndexQuestionWithMedia(Context ctx) {
		// Moves indexQuestion to the nearest earlier question from indexQuestion - 1 down to 0
		// that has all its medias. If none is found the index is left unchanged.
		if (this.indexQuestion > 0) {
			for (int i = this.indexQuestion - 1; i >= 0; i--) {
				MediasQuestion mq = new MediasQuestion(ctx, listReponseToNav.get(i));
				if (mq.hasAllMedias()) {
					this.indexQuestion = i;
					break;
				}
			}
			return this.indexQuestion;
		} else {
			return this.indexQuestion;
		}
	}

	/**
	 * from actual question Index return Next Question With Media
	 *
	 * @param ctx
	 *            Context.
	 * @return the next question valid index
	 */
	public int incrementeIndexQuestionWithMedia(Context ctx) {
		// Moves indexQuestion to the nearest later question with all its medias. If none is found
		// the index is left unchanged and returned.
		if (this.indexQuestion <= this.listReponseToNav.size()) {
			for (int i = this.indexQuestion + 1; i < this.listReponseToNav.size(); i++) {
				MediasQuestion mq = new MediasQuestion(ctx, listReponseToNav.get(i));
				if (mq.hasAllMedias()) {
					this.indexQuestion = i;
					break;
				}
			}
			return this.indexQuestion;
		} else {
			return this.indexQuestion;
		}
	}

	public void incrementeMiIndexImageToLoad() {
		this.miIndexImageToLoad = this.miIndexImageToLoad + 1;
	}

	/**
	 * Initialise variable to null or empty lists
	 */
	public void initializeVar(boolean bForceClean) {

		tabNomImage = null;
		listTimingWait = bForceClean ? null : new ArrayList<Integer>();
		listTiming = bForceClean ? null : new ArrayList<Integer>(); 
		listeNomImage = bForceClean ? null : new ArrayList<String>();
		sNomClignotant = null;
		tabIndexSonQuestion = null;
		listReponseToNav = bForceClean ? null : new ArrayList<Question>();
		mQR = null;
		telManager = null;
		newMpQuestionRep();
		_forceClean();
	}

	/**
	 * Decrypts the images of the current question or answer and fills the
	 * image name and timing tables
	 *
	 * @param bIsQuestion
	 * @param CkCrypt2Model
	 */
	public synchronized void initTabImagesToPlay(boolean bIsQuestion, CkCrypt2 CkCrypt2Model) {
		// Requires mQR to be set. The image field is a list of "name#seconds" entries separated by
		// "¤". Each entry is decrypted from sPath_images into sPath_images_readable under the same
		// name. The readable path is what gets stored.
		Log.d(TAG, "Force gc() on initImages()");
		_forceClean();
		String sAdresseImageAndTiming = "";

		if (bIsQuestion) {
			sAdresseImageAndTiming = mQR.getImg_question();
			Log.d(TAG, " QUESTION sAdresseImageAndTiming  : " + sAdresseImageAndTiming);

		} else {
			sAdresseImageAndTiming = mQR.getImg_reponse();
			Log.d(TAG, " REPONSE sAdresseImageAndTiming  : " + sAdresseImageAndTiming);
		}

		// On an empty image field nothing is reset, so the tables, lists and index from the
		// previous call stay in place.
		if (sAdresseImageAndTiming.length() > 0) {
			index = 0;
			tabNomImage = null;
			tabTempsImage = null;
			listTimingWait = null;
			listTiming = null;
			listeNomImage = null;

			listTimingWait = new ArrayList<Integer>();
			listTiming = new ArrayList<Integer>();
			listeNomImage = new ArrayList<String>();
			StringTokenizer stk1 = new StringTokenizer(sAdresseImageAndTiming, "¤");

			// Sized by the total entry count, which includes a trailing blinking image that index
			// does not count.
			tabNomImage = new String[stk1.countTokens()];
			tabTempsImage = new int[stk1.countTokens()];

			while (stk1.hasMoreTokens()) {
				StringTokenizer stk2 = new StringTokenizer(stk1.nextToken(), "#");
				String sNomImageToAdd = stk2.nextElement().toString();
				Log.d(TAG, "GO DECRYPTING  : " + sNomImageToAdd);
				// A failed decryption is only logged. The image is still added, so a later load
				// may find no readable file.
				boolean bSuccess = CkCrypt2Model.CkDecryptFile(sPath_images + sNomImageToAdd, sPath_images_readable + sNomImageToAdd);
				if (!bSuccess) {
					System.out.println(CkCrypt2Model.lastErrorText());
					Log.d(TAG, " CkDecryptFile KO ");
				} else {
					Log.d(TAG, " CkDecryptFile OK ");
				}
				// The timing is in seconds with a fraction and is split into whole seconds plus
				// milliseconds. For example, "2.5" gives 2 s and 500 ms, stored as 2500. The
				// timing must be present and numeric, or nextElement or parseFloat throws.
				float fTiming = Float.parseFloat(stk2.nextElement().toString());
				int nbSeconde = (int) fTiming;
				int nbMilliSec = (int) ((fTiming - nbSeconde) * 1000);
				// Only a "C.jpg" image in the last entry gets this handling. A "C.jpg" image
				// anywhere else is stored with its own timing and counted like any other image.
				if (sNomImageToAdd.endsWith("C.jpg") && !stk1.hasMoreTokens()) {
					// last image is a blinking one : not counted in index
					bClignotementfinalContinue = true;
					sNomClignotant = sPath_images_readable + sNomImageToAdd;
					// indexLast points at the last counted image. The blinking image is written at
					// index with time 0 but index is not advanced, so index stays the number of
					// ordinary images.
					indexLast = (index > 0) ? index - 1 : 0;
					tabNomImage[index] = sPath_images_readable + sNomImageToAdd;
					tabTempsImage[index] = 0;
				} else {

					bClignotementfinalContinue = false;
					tabNomImage[index] = sPath_images_readable + sNomImageToAdd;
					tabTempsImage[index] = nbSeconde * 1000 + nbMilliSec;
					Log.d(TAG, "Adding image : " + tabNomImage[index].toString());
					Log.d(TAG, "on timing : " + tabTempsImage[index]);

					index++;
				}
			}

		}

	}

	/**
	 * Builds the list of images to display with their timings, expanding
	 * blinking images, then the waiting times between images
	 */
	public void manageTimingImage() {
		// Builds listeNomImage and listTiming from tabNomImage and tabTempsImage. It expects
		// initTabImagesToPlay to have filled them and the lists to be non-null. The first image is
		// always copied as is. Without images (empty field after initializeVar) nothing is added.
		if (tabTempsImage != null && tabNomImage != null) {
			listTiming.add(tabTempsImage[0]);// ajout du 1ier
			listeNomImage.add(tabNomImage[0]);
			Log.d(TAG, " listeNomImage.add : " + tabNomImage[0]);
			Log.d(TAG, " listTiming.add : " + tabTempsImage[0]);
		}
		int tempsEnCours;
		// Expansion runs only when at least two images were counted, so with a single image the
		// lists hold just the first one.
		if ((index - 1) > 0 && tabNomImage != null) {
			for (int i = 1; i < tabTempsImage.length; i++) {
				// Clignotant : image C.jpg de temps 0 qui n'est pas la
				// derniere, alternee avec l'image precedente

				if (tabTempsImage[i] == 0 && i < (tabTempsImage.length - 1) && tabNomImage[i].contains("C.jpg")) {
					Log.d(TAG, "Clignotant detecté");

					// The alternation starts at 1000 ms when the blinking image is second.
					// Otherwise it starts one period after the previous image's time.
					tempsEnCours = 1000;
					if (i > 1) {
						tempsEnCours = tabTempsImage[i - 1] + iTpsClignotement;
					}

					// Example: previous image at 2000, next at 6000, period 1000. This adds
					// C@3000, prev@4000, C@5000, prev@6000, and then the next image is added at
					// 6000 as well. The break only fires when the step goes past timeToJoin, so an
					// equal time is still added.
					int timeToJoin = tabTempsImage[i + 1];
					while (tempsEnCours < timeToJoin) {
						listeNomImage.add(tabNomImage[i]);
						Log.d(TAG, " listeNomImage.add : " + tabNomImage[i]);

						listTiming.add(tempsEnCours);
						Log.d(TAG, " listTiming.add : " + tempsEnCours);

						tempsEnCours += iTpsClignotement;
						if (tempsEnCours > timeToJoin) {
							break;
						}
						listeNomImage.add(tabNomImage[i - 1]);
						Log.d(TAG, " listeNomImage.add : " + tabNomImage[i - 1]);
						listTiming.add(tempsEnCours);
						Log.d(TAG, " listTiming.add : " + tempsEnCours);

						tempsEnCours += iTpsClignotement;
					}
				} else {
					Log.d(TAG, "Pas de Clignotant");
					listTiming.add(tabTempsImage[i]);
					listeNomImage.add(tabNomImage[i]);
					Log.d(TAG, " listeNomImage.add : " + tabNomImage[i]);
					Log.d(TAG, " listTiming.add : " + tabTempsImage[i]);
				}
			}
		}
		Log.v(TAG, "Taille liste optimisee : " + listTiming.size());
		// Converts absolute times into delays from the previous entry, with the first entry
		// measured from 0. For example, times 0, 2000, 3000 become waits 0, 2000, 1000.
		int iTpsPrecedent = 0;
		for (Integer iTiming : listTiming) {

			listTimingWait.add(iTiming - iTpsPrecedent);
			Log.d(TAG, "add Timing Wait =  : " + (iTiming - iTpsPrecedent));
			iTpsPrecedent = iTiming;

		}

	}

	/**
	 * Parses the question label into its question, sub-labels and answers
	 */
	public void initLibQuestion() {

		// The label is a fragment with several sibling tags. Wrapping it in a single <Q> root lets
		// it parse as one XML document.
		try {// 'décodage' des données
			Log.v(TAG, "Libelle Question/Reponse : \n " + mQR.getLib_question());

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource inputStream = new InputSource();
			inputStream.setCharacterStream(new StringReader("<" + TAG_Question + ">" + mQR.getLib_question() + "</" + TAG_Question + ">"));

			Document document = db.parse(inputStream);
			Element e = (Element) document.getElementsByTagName(TAG_Question).item(0);

			// A missing tag gives "". A tag whose first child is not text, such as an empty one,
			// gives "?".
			sLibQuestion = _getCharacterDataFromElement(e, TAG_LibQuestion);
			sSsLib1 = _getCharacterDataFromElement(e, TAG_lib_1);
			sSsLib2 = _getCharacterDataFromElement(e, TAG_lib_2);

			sA = _getCharacterDataFromElement(e, TAG_A);
			sB = _getCharacterDataFromElement(e, TAG_B);
			sC = _getCharacterDataFromElement(e, TAG_C);
			sD = _getCharacterDataFromElement(e, TAG_D);

			// Simple display is used only when both sub-labels are empty, which includes both tags
			// being absent.
			if (sSsLib1.length() > 0 || sSsLib2.length() > 0) {
				bCas_one = false;
				Log.v(TAG, "Affichage Question : Cas Multi");
			} else {
				bCas_one = true;
				Log.v(TAG, "Affichage Question : Cas Simple");

			}
		} catch (Exception ec) {
			// libelle illisible : rien de la question precedente ne reste affiche
			Log.e(TAG, "initLibQuestion()", ec);
			sLibQuestion = sSsLib1 = sSsLib2 = sA = sB = sC = sD = "";
			bCas_one = true;
		}

	}

	public void initTabRefSonQuestion() {
		// The array has 41 slots so that question numbers 1 to 40 index it directly. Slot 0 stays
		// 0 and is not a resource.
		tabIndexSonQuestion = new int[41];
		tabIndexSonQuestion[1] = R.raw.q1;
		tabIndexSonQuestion[2] = R.raw.q2;
		tabIndexSonQuestion[3] = R.raw.q3;
		tabIndexSonQuestion[4] = R.raw.q4;
		tabIndexSonQuestion[5] = R.raw.q5;
		tabIndexSonQuestion[6] = R.raw.q6;
		tabIndexSonQuestion[7] = R.raw.q7;
		tabIndexSonQuestion[8] = R.raw.q8;
		tabIndexSonQuestion[9] = R.raw.q9;
		tabIndexSonQuestion[10] = R.raw.q10;
		tabIndexSonQuestion[11] = R.raw.q11;
		tabIndexSonQuestion[12] = R.raw.q12;
		tabIndexSonQuestion[13] = R.raw.q13;
		tabIndexSonQuestion[14] = R.raw.q14;
		tabIndexSonQuestion[15] = R.raw.q15;
		tabIndexSonQuestion[16] = R.raw.q16;
		tabIndexSonQuestion[17] = R.raw.q17;
		tabIndexSonQuestion[18] = R.raw.q18;
		tabIndexSonQuestion[19] = R.raw.q19;
		tabIndexSonQuestion[20] = R.raw.q20;
		tabIndexSonQuestion[21] = R.raw.q21;
		tabIndexSonQuestion[22] = R.raw.q22;
		tabIndexSonQuestion[23] = R.raw.q23;
		tabIndexSonQuestion[24] = R.raw.q24;
		tabIndexSonQuestion[25] = R.raw.q25;
		tabIndexSonQuestion[26] = R.raw.q26;
		tabIndexSonQuestion[27] = R.raw.q27;
		tabIndexSonQuestion[28] = R.raw.q28;
		tabIndexSonQuestion[29] = R.raw.q29;
		tabIndexSonQuestion[30] = R.raw.q30;
		tabIndexSonQuestion[31] = R.raw.q31;
		tabIndexSonQuestion[32] = R.raw.q32;
		tabIndexSonQuestion[33] = R.raw.q33;
		tabIndexSonQuestion[34] = R.raw.q34;
		tabIndexSonQuestion[35] = R.raw.q35;
		tabIndexSonQuestion[36] = R.raw.q36;
		tabIndexSonQuestion[37] = R.raw.q37;
		tabIndexSonQuestion[38] = R.raw.q38;
		tabIndexSonQuestion[39] = R.raw.q39;
		tabIndexSonQuestion[40] = R.raw.q40;

	}

	public boolean isbA() {
		return bA;
	}

	public boolean isbB() {
		return bB;
	}

	public boolean isbC() {
		return bC;
	}

	public boolean isbCas_one() {
		return bCas_one;
	}

	/**
	 * @return the bClignotementfinalContinue
	 */
	public boolean isbClignotementfinalContinue() {
		return bClignotementfinalContinue;
	}

	public boolean isbD() {
		return bD;
	}

	/**
	 * @return the bNormal
	 */
	public boolean isbNormal() {
		return bNormal;
	}

	/**
	 * @return the bZoom
	 */
	public boolean isbZoom() {
		return bZoom;
	}

	/**
	 * @return the mbLectureON
	 */
	public boolean isMbLectureON() {
		return mbLectureON;
	}

	/**
	 * @return the mbQuestionValidated
	 */
	public boolean isMbQuestionValidated() {
		return mbQuestionValidated;
	}

	public void newMpQuestionRep() {
		if (this.mpQuestionRep != null) {
			this.mpQuestionRep.release();
		}
		this.mpQuestionRep = new MediaPlayer();
	}

	/**
	 * Integer extras that are absent read as 0. Absent strings read as null, so sLettrage, sMode
	 * and sNumquestiontodisplay may be null.
	 */
	public void recupElementData(Bundle extras) {
		this.iTypeTest = extras.getInt("ID_TYPE_TEST", 0);
		this.idTest = extras.getInt("ID_TEST");
		this.indexQuestion = extras.getInt("ID_QUESTION", 0);
		this.iType = extras.getInt("ID_TYPE", 0);
		this.sLettrage = extras.getString("ID_LETTRAGE_THEME");
		this.sMode = extras.getString("ID_MODE");
		this.iTypeAffichage = extras.getInt("ID_MODE_QR", 0);
		this.sNumquestiontodisplay = extras.getString("num_question_toDisplay");

	}

	public void setbA(boolean bA) {
		this.bA = bA;
	}

	public void setbB(boolean bB) {
		this.bB = bB;
	}

	public void setbC(boolean bC) {
		this.bC = bC;
	}

	public void setbCas_one(boolean bCas_one) {
		this.bCas_one = bCas_one;
	}

	public void setbD(boolean bD) {
		this.bD = bD;
	}

	/**
	 * @param bNormal
	 *            the bNormal to set
	 */
	public void setbNormal(boolean bNormal) {
		this.bNormal = bNormal;
	}

	/**
	 * @param bZoom
	 *            the bZoom to set
	 */
	public void setbZoom(boolean bZoom) {
		this.bZoom = bZoom;
	}

	/**
	 * @param indexQuestion
	 *            the indexQuestion to set
	 */
	public void setIndexQuestion(int indexQuestion) {
		this.indexQuestion = indexQuestion;
	}

	/**
	 * @param iType
	 *            the iType to set
	 */
	public void setiType(int iType) {
		this.iType = iType;
	}

	/**
	 * @param iTypeAffichage
	 *            the iTypeAffichage to set
	 */
	public void setiTypeAffichage(int iTypeAffichage) {
		this.iTypeAffichage = iTypeAffichage;
	}

	/**
	 * @param listReponseToNav
	 *            the listReponseToNav to set
	 */
	public void setListReponseToNav(List<Question> listReponseToNav) {
		this.listReponseToNav = listReponseToNav;
	}

	/**
	 * @param mbLectureON
	 *            the mbLectureON to set
	 */
	public void setMbLectureON(boolean mbLectureON) {
		this.mbLectureON = mbLectureON;
	}

	/**
	 * @param mbQuestionValidated
	 *            the mbQuestionValidated to set
	 */
	public void setMbQuestionValidated(boolean mbQuestionValidated) {
		this.mbQuestionValidated = mbQuestionValidated;
	}

	/**
	 * @param miIndexImageToLoad
	 *            the miIndexImageToLoad to set
	 */
	public void setMiIndexImageToLoad(int miIndexImageToLoad) {
		this.miIndexImageToLoad = miIndexImageToLoad;
	}

	/**
	 * @param mPlayerNumQuestion
	 *            the mPlayerNumQuestion to set
	 */
	public void setmPlayerNumQuestion(MediaPlayer mPlayerNumQuestion) {
		this.mPlayerNumQuestion = mPlayerNumQuestion;
	}

	public void setMpQuestionRep(MediaPlayer mpQuestionRep) {
		this.mpQuestionRep = mpQuestionRep;
	}

	/**
	 * @param mQR
	 *            the mQR to set
	 */
	public void setmQR(Question mQR) {
		this.mQR = mQR;
	}

	/**
	 * @param sLibQuestion
	 *            the sLibQuestion to set
	 */
	public void setsLibQuestion(String sLibQuestion) {
		this.sLibQuestion = sLibQuestion;
	}

	/**
	 * @param sNomImageEnCours
	 *            the sNomImageEnCours to set
	 */
	public void setsNomImageEnCours(String sNomImageEnCours) {
		this.sNomImageEnCours = sNomImageEnCours;
	}

	/**
	 * @param telManager
	 *            the telManager to set
	 */
	public void setTelManager(TelephonyManager telManager) {
		this.telManager = telManager;
	}

}
