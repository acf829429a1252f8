package com.obterio.prepacode22.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.bdd.Bonus;
import com.obterio.prepacode22.bdd.Theme;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Activité des Bonus
 * Les bonus sont gérés sur 3 niveaux, avec des listing servant de Menu à chaque fois. Le dernier niveau de chaque branche lance l'activité affichant le bonus.
 * Les libellés, ainsi que leur nombre et structure des niveaux inférieurs sont donnés par le datas.xml des assets de l'application.
 */

public class PrepacodeInfosReglementairesActivity extends PrepacodeSuperActivity {

	private LayoutInflater inflater = null;
	private int iNivo = 0;

	/** Bouton du haut permettant de revenir au niveau supérieur */
	private ImageView btn_retour = null;
	/** Ecran regroupant les catégories de bonus et leur bouton lié*/
	private LinearLayout lyCateg = null;

	/** Image centrale */
	private ImageView img_detail = null;

	/** Liste des catégories avec leur bonus ou catégorie lié */
	private ArrayList<Theme> listThemeBonus;

	/** Index du theme */
	private int miIndexStore;

	/** Ids Liste des Thèmes */
	private int miId;
	/** Ids ss Liste des Thèmes */
	private int miSsId;

	/** Contenu de la dernière catégorie choisie */
	private Bonus bonusFinal;

	private static final String NOM_TAG_BONUS_LIBELLE = "libelle";
	private static final String NOM_TAG_BONUS_FICHIER = "fichier";
	private static final String NOM_TAG_BONUS_THEME = "theme";
	private static final String NOM_TAG_BONUS_SOUS_SOUS_THEME = "sous_sous_theme";
	private static final String NOM_TAG_BONUS_SOUS_THEME = "sous_theme";
	private static final String NOM_TAG_BONUS_SON = "son";

	private String libelle_categorie;
	private String id_theme;
	private String folder;

	public static final String TAG = PrepacodeInfosReglementairesActivity.class.getCanonicalName();

	/**
	 * Création de l'Activity bonus
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infos_reglementaires2);

		recupElementUI();
		gestionEvenement();

		// Vide le layout des catégories
		lyCateg.removeAllViews();

		// récupère l'inflater servant à créer les boutons des bonus
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// chargement du fichier xml servant de référence à la construction de l'arbre des catégories et bonus.
		loadXMLtoObject();

		// Creation des Boutons
		initEcran();
	}

	/**
	 * Return Bitmap from Assets
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);

		return bitmap;
	}

	/**
	 * Remise à 0 de l'écran : boutons des thèmes et image centrale.
	 */
	private void initEcran(){
		// Resets the screen to level 0: the theme buttons plus the default central image.
		iNivo = 0;
		int index = 0;

		// Chaque bouton a la même taille verticale, et également espacé
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				0, 1);
		layParam.setMargins(5,10,5,10);

		Drawable icon = null;

		img_detail = (ImageView) findViewById(R.id.img_sub_row_retour_detail);
		img_detail.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_menu_it2_petit));
		img_detail.invalidate();

		// listing des catégories
		lyCateg.removeAllViews();

		// Ajout des boutons selon les catégories présentes dans la liste listThemeBonus.
		Button btn_categ;

		Log.v(TAG, "listage des thèmes");
		// Each button's tag is its index in listThemeBonus. goAfficheSousCategorie parses it back
		// to select the theme.
		for (Theme theme : listThemeBonus) {

			btn_categ = (Button) inflater.inflate(R.layout.bouton_bonus, null, false);
			Log.d(TAG, "adding categorie btn : " + theme.getLibelle());


			// Bouton : titre
			btn_categ.setText(theme.getLibelle());
			// Bouton : index de la catégorie
			btn_categ.setTag(index);
			// Bouton : listener associé
			btn_categ.setOnClickListener(goAfficheSousCategorie);

			// Bouton : image associée
			icon = null;
			try {
				Log.d(TAG, "Try to Add : " + "images/bonus_" + theme.getFolder().toString() + ".png");
				// The icon is loaded from assets/images/bonus_<folder>.png. For example, folder
				// "a" gives images/bonus_a.png.
				InputStream is = Rsrc.getAssets().open("images/bonus_" + theme.getFolder().toString() + ".png");

				if (is != null) {
					icon = Drawable.createFromStream(is, theme.getFolder().toString() + ".png");
					is.close();
					// The bounds must be set, because setCompoundDrawables draws nothing without
					// them. Here the icon is 50 by 50 pixels.
					icon.setBounds(new Rect(0, 0, 50, 50));
				}
			} catch (IOException e) {
				Log.e( TAG,"Erreur dans l'ajout des médias Bonus");
				e.printStackTrace();
			}

			if(icon != null) {
				btn_categ.setCompoundDrawables(null, null, icon, null);
			}

			// bouton : layout
            btn_categ.setLayoutParams(layParam);
            lyCateg.addView(btn_categ);

			index++;

		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {


        boolean keyDown = false;
		switch (keycode) {

		// The back key walks up the levels through back() and is always consumed here.
		case KeyEvent.KEYCODE_BACK:
			back();

            keyDown = true;
            break;
        default:
            keyDown = super.onKeyDown(keycode, e);
		}

        return keyDown;
	}

	/**
	 * Shows level 1 for the theme at this position in listThemeBonus. If the theme has bonuses,
	 * they are listed and iNivo becomes 1. If it has none, the theme is opened directly in
	 * PrepacodeBonusActivity and the theme list stays at level 0.
	 */
	private void afficherNivo1FromIndex(int index){
            if (listThemeBonus.get(index).getList() != null && listThemeBonus.get(index).getList().size() > 0 ) {               // affichage du sous titre avec possibilité d'avoir un aller retour à cette page
                    // d'image
                    Drawable icon = null ;
                    try {
                            Log.d(TAG, "Try to Add : TITRE " + "images/bonus_" + listThemeBonus.get(index).getFolder().toString() + ".png");
                            InputStream is = Rsrc.getAssets().open("images/bonus_" + listThemeBonus.get(index).getFolder().toString() + ".png");
                            if (is != null) {
                                    icon = Drawable.createFromStream(is, listThemeBonus.get(index).getFolder().toString() + ".png");
                                    is.close();

                                    if(icon != null) {
                                            img_detail = (ImageView) findViewById(R.id.img_sub_row_retour_detail);
                                            img_detail.setImageDrawable(icon);
                                            img_detail.setPadding(5, 5, 5, 5);
                                            img_detail.invalidate();
                                    }
                            }
                    } catch (IOException e) {
                            Log.e( TAG,"Erreur dans l'ajout des médias Bonus");
                            e.printStackTrace();
                    }

                    // nettoyage de la page
                    lyCateg.removeAllViews();
                    Button btn_categ;

                    for (Bonus bonus : listThemeBonus.get(index).getList()) {

                            // creation du bouton
                            btn_categ = (Button) inflater.inflate(
                                            R.layout.bouton_bonus, null, false);
                            Log.d(TAG,
                                            "adding categorie btn  "
                                                            + bonus.getLibelle());

                            // ajout selon le layout
                            btn_categ.setText(bonus.getLibelle());
                            // Here the tag is the Bonus itself, not an index.
                            // goAfficheSsSsCategOrBonus checks for that type.
                            btn_categ.setTag(bonus);
                            btn_categ.setOnClickListener(goAfficheSsSsCategOrBonus);

                            // adaptation du layout

                            LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
                            layParam.setMargins(5, 10, 5, 10);
                            btn_categ.setLayoutParams(layParam);

                            lyCateg.addView(btn_categ);

                    }

                    iNivo = 1;

            } else {
                    // cas de l'affichage d'un Bonus
                    Intent intentBonus = new Intent(PrepacodeInfosReglementairesActivity.this,PrepacodeBonusActivity.class);

                    // passage de l'url
                    String url = listThemeBonus.get(index).getFolder();
                    intentBonus.putExtra("url", url);

                    // passage du nom du fichier son
                    String son = listThemeBonus.get(index).getSon();
                    intentBonus.putExtra("son", son);

                    // At this level the intent carries no "id" or "nivo" extras and is started
                    // without a result.
                    intentBonus.putExtra("adresse_icon", "bonus_"
                                    + listThemeBonus.get(index).getFolder().toString()
                                    + ".png");
                    startActivity(intentBonus);
                    iNivo = 0;
            }
	}

	private void afficherNivo2FromBonus(Bonus bonusFinal){
		// Le premier niveau a été initialisé
		// listing des catégories

		lyCateg.removeAllViews();
		iNivo = 2;

		Button btn_categ;

		for (Bonus bonus : bonusFinal.getList()) {
			btn_categ = (Button) inflater.inflate(R.layout.bouton_bonus, null, false);
			Log.d(TAG,"adding ss ss categorie btn  ");
			btn_categ.setText(bonus.getLibelle());

			// Bouton : bonus associé
			btn_categ.setTag(bonus);

			// Bouton : listener associé
			btn_categ.setOnClickListener(goAfficheBonusFromNivo2);

			// adaptation du layout
			LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
			layParam.setMargins(5,5,5,5);
			btn_categ.setLayoutParams(layParam);

			lyCateg.addView(btn_categ);

		}

	}

	View.OnClickListener goAfficheSousCategorie = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Affichage du nivo1
			iNivo = 1;

			// The tag holds an Integer set in initEcran, so it converts back through its text
			// form.
			miIndexStore = Integer.parseInt(arg0.getTag().toString());

            afficherNivo1FromIndex(miIndexStore);
		}

	};

	View.OnClickListener goAfficheSsSsCategOrBonus = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Affichage du nivo2
			iNivo = 2;

			lyCateg.removeAllViews();

			// si il a une liste il y a ss sous categorie
			if (arg0.getTag() instanceof Bonus) {
				bonusFinal = (Bonus) arg0.getTag();

				// A bonus with no sous_sous_theme entries is opened directly. Otherwise its
				// children are listed at level 2.
				if (bonusFinal.getList() == null || bonusFinal.getList().size() <= 0) {
					Intent intentBonus = new Intent(PrepacodeInfosReglementairesActivity.this,

                    PrepacodeBonusActivity.class);
					// passage de l'url vers l'activité qui affiche le Bonus
					String url = ((Bonus) arg0.getTag()).getFolder();
					intentBonus.putExtra("url", url);
					// passage du son vers l'activité qui affiche le bonus
					if (((Bonus) arg0.getTag()).getSon().length() > 0) {
						String son = ((Bonus) arg0.getTag()).getsSfolder() + "/medias/"+ ((Bonus) arg0.getTag()).getSon();
						intentBonus.putExtra("son", son);
					}
					// passage de l'adresse de l'image associée au bouton
					intentBonus.putExtra("adresse_icon", "bonus_"+ ((Bonus) arg0.getTag()).getsSfolder()+ ".png");
					// Passage des paramètres permettant de savoir si l'on a quitté l'activité en restant à l'index 1 ou 2.
					intentBonus.putExtra("id",((Bonus) arg0.getTag()).getIdListeTheme());
					intentBonus.putExtra("idSsTheme",((Bonus) arg0.getTag()).getIdSsTheme());
					// "nivo" 2 tells onActivityResult to rebuild level 1 on return.
					intentBonus.putExtra("nivo",2);

					startActivityForResult(intentBonus, 0);
				} else {
					afficherNivo2FromBonus(bonusFinal);
				}
			}
		}

	};

	View.OnClickListener goAfficheBonusFromNivo2 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intentBonus = new Intent(PrepacodeInfosReglementairesActivity.this,
			PrepacodeBonusActivity.class);

			// passage de l'Url vers l'activité d'affichage du Bonus
			String url = ((Bonus) arg0.getTag()).getFolder();
			intentBonus.putExtra("url", url);

			// passage du son vers l'activité d'affichage du Bonus
			if (((Bonus) arg0.getTag()).getSon().length() > 0) {
				String son = ((Bonus) arg0.getTag()).getsSfolder() + "/medias/"+ ((Bonus) arg0.getTag()).getSon();
				intentBonus.putExtra("son", son);
			}

			// passage de l'adresse de l'image lié au bouton
			intentBonus.putExtra("adresse_icon", "bonus_" + ((Bonus) arg0.getTag()).getsSfolder() + ".png");
			// Passage des paramètres permettant de savoir si l'on a quitté l'activité en restant à l'index 1 ou 2.
			intentBonus.putExtra("id",((Bonus) arg0.getTag()).getIdListeTheme());
			intentBonus.putExtra("idSsTheme",((Bonus) arg0.getTag()).getIdSsTheme());
			// "nivo" 3 tells onActivityResult to rebuild level 2 from bonusFinal on return.
			intentBonus.putExtra("nivo",3);

			startActivityForResult(intentBonus, 0);

		}

	};

	/**
	 * Builds listThemeBonus from assets/datas.xml. Each theme element becomes one Theme holding
	 * its sous_theme Bonus entries, and each of those holds its sous_sous_theme entries. Any
	 * exception is logged and parsing stops, so the themes added before the failure are kept.
	 */
	private void loadXMLtoObject() {

		listThemeBonus = new ArrayList<Theme>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream inputStream = Rsrc.getAssets().open("datas.xml");
			Document doc = db.parse(inputStream);
			inputStream.close();
			doc.getDocumentElement().normalize();
			NodeList nodeListRoot = doc
					.getElementsByTagName(NOM_TAG_BONUS_THEME);

			// on cherche le nombre de Theme à parser dans le fichier
			// selon que la base est complète ou non (3 thèmes au plus sinon)
			int iMax = 0;
			// When the database is not full, at most the first 3 themes are loaded. For example,
			// with 5 themes in the file, iMax is 5 when full and 3 otherwise.
			gestionDataBase_open();
			if (sqliBdd.isFull()) {
				iMax = nodeListRoot.getLength();
			} else {
				if ((nodeListRoot.getLength()) >= 3) {
					iMax = 3;
				} else {
					iMax = nodeListRoot.getLength();
				}
			}
			// One Theme is added per index. The Theme's position in listThemeBonus therefore
			// equals indexTheme, which is the value stored as idListeTheme and later passed to
			// afficherNivo1FromIndex.
			for (int indexTheme = 0; indexTheme < iMax; indexTheme++) {

				List<Bonus> listBonus = new ArrayList<Bonus>();
				Node node = nodeListRoot.item(indexTheme);

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					// Buffer du theme
					Element eElement = (Element) node;
					Log.d(TAG, "adding categorie = "
							+ getTagValue(NOM_TAG_BONUS_LIBELLE, eElement));
					libelle_categorie = getTagValue(NOM_TAG_BONUS_LIBELLE,
							eElement);
					folder = eElement.getAttribute("folder");
					Log.d(TAG, "folder = " + folder);
					id_theme = eElement.getAttribute("id");
					Log.d(TAG, "id_theme = " + id_theme);

					NodeList listSSTHEME = eElement
							.getElementsByTagName(NOM_TAG_BONUS_SOUS_THEME);

					for (int indexSsTheme = 0; indexSsTheme < listSSTHEME.getLength(); indexSsTheme++) {

						List<Bonus> listSSBonus = new ArrayList<Bonus>();

						if (listSSTHEME.item(indexSsTheme) != null) {

							Bonus bonusToAss = new Bonus();
							Node nodest = listSSTHEME.item(indexSsTheme);

							if (nodest.getNodeType() == Node.ELEMENT_NODE) {

								Element eElement2 = (Element) nodest;
								bonusToAss.setFichier(getTagValue(
										NOM_TAG_BONUS_FICHIER, eElement2));
								bonusToAss.setLibelle(getTagValue(
										NOM_TAG_BONUS_LIBELLE, eElement2));
								bonusToAss.setSon(getTagValue(NOM_TAG_BONUS_SON,
										eElement2));
								// Folders are chained from the parent element. For example, a
								// theme folder "a" with a sous_theme folder "b" gives "a/b", and a
								// sous_sous_theme folder "c" below that gives "a/b/c".
								String fold = folder + "/"
										+ eElement2.getAttribute("folder");
								Log.d(TAG, "fold = " + fold);
								bonusToAss.setFolder(fold);
								// These two indexes go into the intent extras, so the caller can
								// return to the matching list after the bonus screen closes.
								bonusToAss.setIdListeTheme(indexTheme);
								bonusToAss.setIdSsTheme(indexSsTheme);
								// The sSfolder is always the theme's folder, at every depth. Sound
								// paths and icon names are built from it, not from the full
								// chained folder.
								String ssfolder = folder;
								Log.d(TAG, "ssfolder = " + ssfolder);
								bonusToAss.setsSfolder(ssfolder);

								Log.d(TAG, "adding  SOUS categorie = "
										+ getTagValue(NOM_TAG_BONUS_LIBELLE,
												eElement2));
								Log.d(TAG, "adding  SOUS fichier = "
										+ getTagValue(NOM_TAG_BONUS_FICHIER,
												eElement2));
								Log.d(TAG,
										"adding  SOUS son = "
												+ getTagValue(NOM_TAG_BONUS_SON,
														eElement2));

								NodeList listSousSousTHEME = eElement2
										.getElementsByTagName(NOM_TAG_BONUS_SOUS_SOUS_THEME);

								// getElementsByTagName searches all descendants, not only direct
								// children.
								for (int k = 0; k < listSousSousTHEME.getLength(); k++) {
									if (listSousSousTHEME.item(k) != null) {
										Bonus bonusToAdd = new Bonus();
										Node nodestfinal = listSousSousTHEME.item(k);
										if (nodestfinal.getNodeType() == Node.ELEMENT_NODE) {
											Element eElement3 = (Element) nodestfinal;
											bonusToAdd.setFichier(getTagValue(NOM_TAG_BONUS_FICHIER, eElement3));
											bonusToAdd.setLibelle(getTagValue(NOM_TAG_BONUS_LIBELLE, eElement3));
											bonusToAdd.setSon(getTagValue(NOM_TAG_BONUS_SON, eElement3));
											String foldfin = bonusToAss.getFolder()+"/"+ eElement3.getAttribute("folder");
											Log.d(TAG, "foldfin = " + foldfin);
											bonusToAdd.setFolder(foldfin);
											Log.d(TAG, "ssfolder = " + ssfolder);
											bonusToAdd.setsSfolder(ssfolder);

											Log.d(TAG, "adding  SOUS categorie = "+ getTagValue(NOM_TAG_BONUS_LIBELLE, eElement3));
											Log.d(TAG, "adding  SOUS fichier = " +getTagValue(NOM_TAG_BONUS_FICHIER, eElement3));
											Log.d(TAG, "adding  SOUS son = " + getTagValue(NOM_TAG_BONUS_SON, eElement3));
										}
										listSSBonus.add(bonusToAdd);
									}
								}
							}
							bonusToAss.setList(listSSBonus);
							listBonus.add(bonusToAss);
						}
					}
				}

				// The theme's sound is stored as the literal string "son".
				Theme themeToAdd = new Theme(id_theme, folder,
						libelle_categorie, listBonus, "son");
				listThemeBonus.add(themeToAdd);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Au retour de l'affichage d'un bonus on remet à jour l'écran.
	 */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_CANCELED) {

                // This path uses the extras put by goAfficheSsSsCategOrBonus and
                // goAfficheBonusFromNivo2, because both start the bonus screen with
                // startActivityForResult.
                Bundle extras = data.getExtras();

                try {
                    // Buffer de la position au niveau 1
                    miId = extras.getInt("id");
                    Log.d(TAG, "* miId = " + miId);
                    miSsId = extras.getInt("idSsTheme");
                    Log.d(TAG, "* miSsId = " + miSsId);
					iNivo = extras.getInt("nivo");
					Log.d(TAG, "* iNivo = " + iNivo);
					// Puis on repart sur l'écran nécessaire
					if(iNivo == 2) {
						afficherNivo1FromIndex(miId);
					} else
					if(iNivo == 3){
						afficherNivo2FromBonus(bonusFinal);
					}
				} catch(Exception e) {
                    Log.e(TAG, e.getMessage());
                    initEcran();
                }
            }
        }

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the text of the first child of the first sTag element, or "" when that element has
	 * no child. The tag must exist under eElement, because item(0) is dereferenced without a
	 * check.
	 */
	private static String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		Node nValue;
		String nodeValue = "";

		if (nlList.item(0) != null) {
			nValue = nlList.item(0);
			nodeValue = nValue.getNodeValue();
		}
		return nodeValue;
	}

	/**
	 * Récupération des élements graphiques
	 */
	public void recupElementUI() {
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);
		lyCateg = (LinearLayout) findViewById(R.id.lu_categ_bonus);
	}

	/** Gestion des boutons */
	public void gestionEvenement() {
		btn_retour.setOnClickListener(oclRetour);
	}

	/**
	 * Bouton permettant de retourner au menu supérieur ou à la précédente Activité.
	 */
	View.OnClickListener oclRetour = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			back();
		}

	};

	/**
	 * Each level returns to the one above it. Level 1 rebuilds the theme list, and level 2
	 * rebuilds level 1 for the theme saved in bonusFinal. Because initEcran sets iNivo to 0, the
	 * separate checks below do not run a second step in the same call.
	 */
	private void back() {

		// Selon l'index Nivo on quitte l'Activité ou on initialise le 1er ou 2eme niveau.
		if (iNivo == 0) {
			fermerActivity();
		}

		if (iNivo == 1) {
			initEcran();
		}

		if (iNivo == 2) {

			// This relies on bonusFinal having been set by goAfficheSsSsCategOrBonus, which is the
			// only place that moves the screen to level 2.
			afficherNivo1FromIndex(bonusFinal.getIdListeTheme());
		}
	}

}
