package com.obterio.prepacode22.interfaces;

/**
 * Les etapes communes a la construction d'un ecran
 */
public interface PrepacodeMesEcrans {

	/** recuperation des elements UI */
	public void recupElementUI();

	/** ajout des event listener */
	public void gestionEvenement();

	/** recuperation des donnees transmises a l'ecran */
	public void recupElementData();

	/** ajout des contenus aux controls */
	public void initData();
}
