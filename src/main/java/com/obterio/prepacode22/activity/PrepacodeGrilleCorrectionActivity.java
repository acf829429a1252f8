package com.obterio.prepacode22.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Question;
import com.obterio.prepacode22.helper.MediasQuestion;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.util.List;

public class PrepacodeGrilleCorrectionActivity extends PrepacodeSuperActivity {

					/** l'inflater des vues */
					private LayoutInflater inflater = null;
					private int iMode ;

					/** les données de l'activité */
					// le type de test et son id
					private int iIdTypeTest ;
					private ImageView btn_retour = null;
					private Button btn_note = null;
					private ScrollView scroll = null;
					private int iIdTest = 0 ;
					private List<Question> listQuestion = null;
					private LinearLayout ly_ligne = null;
					private int nbOK = 0 ; // nb de bonne rép
					private int nbKO = 0 ; // nb de fausse rép
					private int nbTODO = 0 ; // nb de pas rép
					private String sLettrage = "" ;


							@Override
							public void onCreate(Bundle savedInstanceState) {
								super.onCreate(savedInstanceState);

								// récup data de intent
								recupElementData() ;

								// init contentView
								setContentView(R.layout.grille_correction40);

								// récupération des éléments de la vue
								recupElementUI();


								// gestion des evenements UI
								gestionEvenement();

							}

// // //
/// resume de l'activité ///
// // //
	protected void onResume() {
		// The grid is rebuilt on every resume, not only on creation, so answers changed in a
		// question screen are reflected when coming back; the counters are reset first for that
		// reason.
		initData(); // recalculer la grille
		super.onResume();
	}



// // //
/// Après création de la vue  ///
// // //

							/****************************************************************************************************************
							 * Récupération des éléments de la vue
							 ***************************************************************************************************************/
							public void recupElementUI() {

								btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);
								scroll = (ScrollView) findViewById(R.id.scrollView_grille);
								ly_ligne = (LinearLayout)  findViewById(R.id.ly_for_ligne);
								btn_note = (Button) findViewById(R.id.buttonNote);
							}


							/****************************************************************************************************************
							 * Récupération des extra
							 ***************************************************************************************************************/
							public void recupElementData() {

								// récupération des paramètres de l'Intent
								Bundle extras = getIntent().getExtras();

								// le type (test/exam)
								iIdTypeTest = extras.getInt("ID_TYPE_TEST",0) ;

								//  l'id du test en cours
								iIdTest = extras.getInt("ID_TEST") ;

								// le lettrage
								sLettrage = extras.getString("ID_LETTRAGE_THEME") ;

								//  le mode de l'activity ( precedent )
								iMode = extras.getInt("mode",1);
							}

// // //
/// utilisation des boutons ///
// // //
				@Override
				protected void onRestart() {
					super.onRestart();
				}

				/* clic Retour */
					@Override
					public boolean onKeyDown(int keycode, KeyEvent event) {
						boolean result = false;
						switch (keycode) {

							case KeyEvent.KEYCODE_BACK:
								// The hardware back key follows the same path as the back arrow,
								// but only while the arrow is enabled; the key is consumed either
								// way so the default back handling never runs.
								if (btn_retour.isEnabled()) {
									action_retour();
								}
								result = true;
								break;

							default:
								result = super.onKeyDown(keycode, event);
						}
						return result;
					}

					@Override
					protected void onRestoreInstanceState(Bundle savedInstanceState) {
						super.onRestoreInstanceState(savedInstanceState);
					}


// // //
/// Gestion des données activité ///
// // //

				/****************************************************************************************************************
				 * Initialisation des données
				 ***************************************************************************************************************/
				public void initData() {

					/* Raz des compteurs */
					nbOK = 0 ;
					nbKO = 0 ;
					nbTODO = 0 ;

					/** on n'active le scroll que si 40 questions ou + */
					scroll.setEnabled(false);

					/* Get la liste des questions du test ou theme */
						if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME) ) {

							listQuestion = sqliBdd.getListeQuestionFromIdSerieTheme(sLettrage) ;

						} else {
							if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM) ) {
								// The exam lookup takes the test id as a string.
								listQuestion = sqliBdd.getListeQuestionFromIdSerieExam(String.valueOf(iIdTest)) ;
								
							} else {
								if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
									listQuestion = sqliBdd.getListeQuestionFromIdThemeNAnswered(sLettrage);
								}
							}
						}
					
					if ( listQuestion != null ) {
						/* Remplissage des lignes */
						LinearLayout ligneToAdd = null ;

						/* remove toutes les lignes de la table layout principale */
						ly_ligne.removeAllViews();

						// Obtenir le layoutInflater
						inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						/* hauteur des lignes : 1/6 de la hauteur de l'écran */
						DisplayMetrics displaymetrics = new DisplayMetrics();
						this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						int ht = displaymetrics.heightPixels;
						// Row height is a sixth of the screen height in pixels: on a
						// 1920-pixel-high display each row is 320 px, and every row shares this
						// same params object, so all rows stay the same height.
						LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT
						, ht/6
						, 1) ;
						layParam.setMargins(3, 3, 3, 3);

						/** on a des questions */
						if (listQuestion.size() > 0 ) {
							/* Ajout d'une LinearLayout à la table layout */
							ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
							/* la hauteur est fixe ( 1/6 écran) la taille doit être identique pour ttes les lignes */
							ligneToAdd.setLayoutParams(layParam) ;

							// Each row always holds exactly 10 buttons; indices beyond the list
							// size are still inflated, but remplirLigne hides them, which keeps
							// the cells in the last row aligned with the rows above.
							for (int i= 0; i<10; i++) {
								/* remplir les 10 boutons de question de la ligne */
								remplirLigne(ligneToAdd, i);
							}

							/* ajout de la ligne au layout principal */
							ly_ligne.addView(ligneToAdd) ;

						} else {
							// sans question fermeture de l'écran
							fermerActivity();
						}

							/* une ligne supplémentaire par tranche de 10 questions */
							// on affiche la ligne 2 si 10 questions ou +
							if (listQuestion.size() >= 10) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 10; i<20; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;
							}
							// on affiche la ligne 3 si 20 questions ou +
							if (listQuestion.size() >= 20) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 20; i<30; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;
							}
							// on affiche la ligne 4 si 30 questions ou +
							if (listQuestion.size() >= 30) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 30; i<40; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;
							}
							// on affiche la ligne 5 si 40 questions ou +
							if (listQuestion.size() >= 40) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 40; i<50; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;

								// scroll que si 40 questions ou +
								scroll.setEnabled(true);
							}
							// on affiche la ligne 6 si 50 questions ou +
							if (listQuestion.size() >= 50) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 50; i<60; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;
							}
							// on affiche la ligne 7 si 60 questions ou +
							if (listQuestion.size() >= 60) {
								/* Ajout d'une autre LinearLayout à la table layout */
								ligneToAdd = (LinearLayout) inflater.inflate(R.layout.sur_row_ligne_grille_correction, null, false);
								ligneToAdd.setLayoutParams(layParam) ;

								for (int i= 60; i<70; i++) {
									/* remplir les 10 boutons de question de la ligne */
									remplirLigne(ligneToAdd, i);
								}

								/* ajout de la ligne au layout principal */
								ly_ligne.addView(ligneToAdd) ;
							}

						/* Maj résumé juste/faux */
					btn_note.setText(nbOK+"/"+(nbOK+nbKO+nbTODO));

					} else {
						// pas de question fermeture de l'écran
						fermerActivity();
					}
				}

				/****************************************************************************************************************
				 * remplir une ligne
				 ***************************************************************************************************************/
				private void remplirLigne(LinearLayout line, int indiceTabloQuestion) {

					String sReponse = "" ;

					/* Instance un bouton */
					Button btn_question = (Button) inflater.inflate(R.layout.sub_bouton_question, null, false);

					// Indices past the end of the list fall through to the invisible branch, so no
					// list access happens for them and no counter is touched.
					if (indiceTabloQuestion <= listQuestion.size() - 1) {

					if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME) ) {
						// choix de soumettre au click une action au bouton ?
					btn_question.setOnClickListener(goDetailsReponse) ;
					sReponse = listQuestion.get(indiceTabloQuestion).getReponse_user_theme();
					btn_question.setText(String.valueOf(indiceTabloQuestion+1)) ;

						} else {
						if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM) ) {
							// choix de soumettre au click une action au bouton ?
						btn_question.setOnClickListener(goDetailsReponse) ;
						sReponse = listQuestion.get(indiceTabloQuestion).getReponse_user_exam() ;
						btn_question.setText(listQuestion.get(indiceTabloQuestion).getNumero_question_affichage()) ;
					} else {
						if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {

							sReponse = listQuestion.get(indiceTabloQuestion).getReponse_vu_resultat();
							btn_question.setText(String.valueOf(indiceTabloQuestion + 1));
						}

					}
					}

					// on tague ce bouton
					btn_question.setTag(indiceTabloQuestion);

					// An empty answer counts as unanswered and is drawn grey; a null answer from
					// the getters would throw here, since length() is called directly.
					if (sReponse.length() == 0) {
						btn_question.setBackgroundColor(Rsrc.getColor(R.color.Gray)) ;
						nbTODO++;

					} else {
							// The comparison is an exact string match of the expected answer
							// against the user's answer for the current test type; any difference
							// in case or order counts as wrong.
							if ( listQuestion.get(indiceTabloQuestion).getReponse_bonne().equals(sReponse)) {

								// In the error-review mode, buttons get a listener only after
								// grading: correct cells open the answer detail, wrong cells open
								// the question, unanswered cells get none. Theme and exam cells
								// were already wired above regardless of the result.
								if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR) ) {
									// choix de soumettre au click une action au bouton ?
									btn_question.setOnClickListener(goDetailsReponse) ;
								}


								// - déterminer si la question à des médias -
								MediasQuestion mq = new MediasQuestion(this, listQuestion.get(indiceTabloQuestion));

								// A correct answer whose medias are not all present gets a
								// separate green background, so it is visibly marked before the
								// click handler refuses to open it.
								if (!mq.hasAllMedias()) {
									btn_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_vert_nomedias_37x37));
									} else {
									// question avec média(s)
									btn_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_vert_37x37));
									}
									nbOK++;

							} else {

								if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR) ) {
									// choix de soumettre au click une action au bouton ?
									btn_question.setOnClickListener(goDetailsQuestion) ;
								}


									btn_question.setBackgroundDrawable(Rsrc.getDrawable(R.drawable.bt_commande_fond_rouge_37x37));
									nbKO++;
									}
								}
					} else {
						/** la case est cachée */
						btn_question.setVisibility(View.INVISIBLE);
					}

					btn_question.setGravity(Gravity.CENTER);

					/* largeur 0 et poids 1 : les boutons se partagent la ligne */
					LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(0
					, android.view.ViewGroup.LayoutParams.FILL_PARENT
					, 1) ;
					layParam2.setMargins(3, 3, 3, 3);
					btn_question.setLayoutParams(layParam2) ;

					/* insertion du contenu */
					line.addView(btn_question);
				}

// // //
/// callBack - résultat d'un autre activité s'il y a lieu ///
// // //
				@Override
				protected void onActivityResult(int requestCode, int resultCode, Intent data) {
					super.onActivityResult(requestCode, resultCode, data);
				}

// // //
/// Evenements UI ///
// // //

					public void gestionEvenement() {
							btn_retour.setOnClickListener(action_retour) ;
					}


/// Autre méthode /
//
                        OnClickListener goDetailsReponse = new OnClickListener() {
							public void onClick(View v) {
									// The tag is the index set in remplirLigne, so it is always
									// within the list when the button was visible and clickable.
									int iIndiceTablo = ((Integer) v.getTag()).intValue();

									/** Déterminer si la question à des médias */
									/* Get les médias de la question du test à détailler */
									MediasQuestion mq = new MediasQuestion(PrepacodeGrilleCorrectionActivity.this, listQuestion.get(iIndiceTablo));

									// A question whose medias are not all present cannot be
									// opened; only an info dialog is shown and nothing is
									// navigated.
									if (!mq.hasAllMedias()) {
										// Afficher une alerte d'info
										AlertDialog.Builder alert =  new AlertDialog.Builder(PrepacodeGrilleCorrectionActivity.this) ;
										alert.setMessage(R.string.msg_serie_verouillee_cause_non_media) ;
										alert.setNeutralButton(R.string.btn_OK, oclAnnuler);
										alert.setCancelable(true);
										alert.setIcon(R.drawable.ic_menu_help) ;
										alert.setTitle("Info ...") ;
										alert.show();

									} else {

										// surligner le bouton clické
										v.setBackgroundColor(Rsrc.getColor(R.color.Orange)) ;
										v.invalidate();

										Intent intentReponse = null;

										if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME) ) {  // Theme
											// Mode 1 starts the question screen directly and
											// closes this grid; any other mode sends the data back
											// to the caller through the result intent instead.
											if (iMode == 1) {

													intentReponse = new Intent(PrepacodeGrilleCorrectionActivity.this, PrepacodeSerieActivity.class);
													intentReponse.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));

													//  l'id du test en cours
													intentReponse.putExtra("ID_TEST", iIdTest);

													//  l'indice de la question affichée
													intentReponse.putExtra("ID_QUESTION", iIndiceTablo);

													//  lettrage
													intentReponse.putExtra("ID_LETTRAGE_THEME",listQuestion.get(iIndiceTablo).getId_theme());

													// ID_DETAIL_QU
													intentReponse.putExtra("ID_TYPE", 99);

													// ID_MODE_VISU
													intentReponse.putExtra("ID_MODE", "ID_MODE_VISU");
													intentReponse.putExtra("ID_MODE_QR", 1);

													intentReponse.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intentReponse);

													// on ferme l'activityCourante
													fermerActivity() ;
											} else {
												/* on retourne dans  l'activité appelante une details du test */
												Intent intent = new Intent();

												// return_code
												setResult(654321, intent);
												intent.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_THEME));
												//  l'id du test en cours
												intent.putExtra("ID_TEST", iIdTest);

												//  l'indice de la question affichée
												intent.putExtra("ID_QUESTION", iIndiceTablo);

												// ID_DETAIL_QU
												intent.putExtra("ID_TYPE", 99);
												// In theme mode the displayed number is the index
												// plus one, matching the button label built in
												// remplirLigne.
												intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
												// ID_MODE_VISU
												intent.putExtra("ID_MODE", "ID_MODE_VISU");
												intent.putExtra("ID_MODE_QR", 1);
												intent.putExtra("ID_LETTRAGE_THEME", sLettrage);
												// l'id de la question affichée
												intent.putExtra("idtoload", listQuestion.get(iIndiceTablo).getId());
												intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
												// on ferme l'activityCourante
												fermerActivity() ;
											}

										} else {

											if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM) ) {  // Exam
												if (iMode == 1) {
													intentReponse = new Intent(PrepacodeGrilleCorrectionActivity.this, PrepacodeSerieActivity.class);
													intentReponse.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));

													//  l'id du test en cours
													intentReponse.putExtra("ID_TEST", iIdTest);

													//  l'indice de la question affichée
													intentReponse.putExtra("ID_QUESTION", iIndiceTablo);

													// ID_DETAIL_QU
													intentReponse.putExtra("ID_TYPE", 99);

													// ID_MODE_VISU
													intentReponse.putExtra("ID_MODE", "ID_MODE_VISU");
													intentReponse.putExtra("ID_MODE_QR", 1);

													// Exam mode uses CLEAR_TOP while theme and error
													// modes use SINGLE_TOP, so opening from an exam grid
													// removes activities stacked above an existing
													// question screen.
													intentReponse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intentReponse);

													// on ferme l'activityCourante
													fermerActivity() ;
												} else {

													/* on retourne dans  l'activité appelante une details du test */
													Intent intent = new Intent();

													// return_code
													setResult(654321, intent);
													intent.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_EXAM));
													//  l'id du test en cours
													intent.putExtra("ID_TEST", iIdTest);

													//  l'indice de la question affichée
													intent.putExtra("ID_QUESTION", iIndiceTablo);

													// ID_DETAIL_QU
													intent.putExtra("ID_TYPE", 99);
													intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
													// ID_MODE_VISU
													intent.putExtra("ID_MODE", "ID_MODE_VISU");
													intent.putExtra("ID_MODE_QR", 1);
													intent.putExtra("ID_LETTRAGE_THEME", sLettrage);
													// l'id de la question affichée
													intent.putExtra("idtoload", listQuestion.get(iIndiceTablo).getId());
													intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
													// on ferme l'activityCourante
													fermerActivity() ;
												}
											} else {
												if  (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
													// Erreur
													if (iMode == 1) {
														intentReponse = new Intent(PrepacodeGrilleCorrectionActivity.this, PrepacodeSerieActivity.class);
														intentReponse.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));
														//  l'id du test en cours
														intentReponse.putExtra("ID_TEST", iIdTest);
														//  l'id de la question affichée
														intentReponse.putExtra("ID_QUESTION", listQuestion.get(iIndiceTablo).getId());
														// ID_DETAIL_QU
														intentReponse.putExtra("ID_TYPE", 1);
														intentReponse.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
														// ID_MODE_VISU +corrigé
														intentReponse.putExtra("ID_MODE", "ID_MODE_VISU");
														intentReponse.putExtra("ID_MODE_QR", 1);
														intentReponse.putExtra("ID_LETTRAGE_THEME", sLettrage);

														intentReponse.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
														startActivity(intentReponse);
														// on ferme l'activityCourante
														fermerActivity() ;
													} else {

														/* on retourne dans  l'activité appelante une details du test */
														Intent intent = new Intent();

														// return_code
														setResult(654321, intent);
														intent.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));
														//  l'id du test en cours
														intent.putExtra("ID_TEST", iIdTest);

														//  l'id de la question affichée
														intent.putExtra("ID_QUESTION", listQuestion.get(iIndiceTablo).getId());

														// ID_DETAIL_QU +corrigé
														intent.putExtra("ID_TYPE", 1);
														intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
														// ID_MODE_VISU +corrigé
														intent.putExtra("ID_MODE", "ID_MODE_VISU");
														intent.putExtra("ID_MODE_QR", 1);
														intent.putExtra("ID_LETTRAGE_THEME", sLettrage);
														// l'id de la question affichée
														intent.putExtra("idtoload", listQuestion.get(iIndiceTablo).getId());
														intent.putExtra("num_question_toDisplay", String.valueOf(iIndiceTablo+1));
														// on ferme l'activityCourante
														fermerActivity() ;
													}

												}
											}
										}

										// surligné gris le bouton clické
										v.setBackgroundColor(Rsrc.getColor(R.color.Gray)) ;
										v.invalidate();
									}
							}
                        };


						/****************************************************************************************************************
						 * View clic détails question
						 ***************************************************************************************************************/
                        OnClickListener goDetailsQuestion = new OnClickListener() {
							public void onClick(View v) {
								// surligner le bouton clické
								v.setBackgroundColor(Rsrc.getColor(R.color.Orange)) ;
								v.invalidate();

								// Only the error-review mode attaches this listener, and only to
								// wrongly answered cells, so the index is always in the list.
								int iNumQuestion = ((Integer) v.getTag()).intValue() ;

							if (iIdTypeTest == Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR)) {
								if (iMode == 1) {
									Intent intentQ = new Intent(PrepacodeGrilleCorrectionActivity.this, PrepacodeSerieActivity.class);
									intentQ.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));
									//  l'id du test en cours
									intentQ.putExtra("ID_TEST", iIdTest);
									//  l'id de la question affichée
									intentQ.putExtra("ID_QUESTION", listQuestion.get(iNumQuestion).getId());
									// ID_DETAIL_QU
									intentQ.putExtra("ID_TYPE", 1);
									intentQ.putExtra("num_question_toDisplay", String.valueOf(iNumQuestion+1));
									intentQ.putExtra("ID_LETTRAGE_THEME", sLettrage);
									// ID_MODE_QR 0 opens the question without its correction,
									// unlike the answer detail which sends 1.
									intentQ.putExtra("ID_MODE_QR", 0);
									intentQ.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intentQ.putExtra("ID_MODE_QR", 0);
									startActivity(intentQ) ;

									// on ferme l'activityCourante
									fermerActivity() ;
								} else {
									/* on retourne dans  l'activité appelante une details du test */
									Intent intent = new Intent();
									// return_code
									setResult(654321, intent);
									intent.putExtra("ID_TYPE_TEST",Rsrc.getInteger(R.integer.ID_TYPE_TEST_ERREUR));
									//  l'id du test en cours
									intent.putExtra("ID_TEST", iIdTest);
									//  l'id de la question affichée
									intent.putExtra("ID_QUESTION", listQuestion.get(iNumQuestion).getId());
									// ID_DETAIL_QU
									intent.putExtra("ID_TYPE", 1);
									intent.putExtra("num_question_toDisplay", String.valueOf(iNumQuestion+1));
									// ID_MODE_VISU
									intent.putExtra("ID_MODE", "ID_MODE_VISU");
									intent.putExtra("ID_LETTRAGE_THEME", sLettrage);
									// l'id de la question affichée
									intent.putExtra("idtoload", listQuestion.get(iNumQuestion).getId());
									// on ferme l'activityCourante
									fermerActivity() ;
								}
							}

								// surligné gris le bouton clické
								v.setBackgroundColor(Rsrc.getColor(R.color.Gray)) ;
								v.invalidate();
							}
                        };

						/****************************************************************************************************************
						 * View clic retour
						 ***************************************************************************************************************/
                        OnClickListener action_retour = new OnClickListener() {
							public void onClick(View v) {
									action_retour() ;
							}
                        };


						/****************************************************************************************************************
						 * retour arrière
						 ***************************************************************************************************************/
	private void action_retour() {
		// on retourne dans  l'activité appelante
		if (iMode == 2) {
			Intent intent = new Intent();
			// return_code avec idtoload à 0
			setResult(654321, intent);
			intent.putExtra("idtoload", 0);
			fermerActivity();
		} else {
		fermerActivity();
		}
	}


}
