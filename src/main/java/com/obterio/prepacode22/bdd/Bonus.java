/*
 * Carries one bonus entry: a label, a file, a sound, a folder and sub-folder, two numeric theme
 * ids, and a list of further Bonus objects, so entries can nest into a tree. Every field is
 * package-visible and also exposed through getters and setters.
 */
package com.obterio.prepacode22.bdd;

import java.util.List;

public class Bonus {
    /**
     * String fields start as empty strings and the ids as 0, so an object from the no-argument
     * constructor returns "" rather than null from these getters.
     */
    String libelle = "";
    String fichier = "";
    String son = "";
    String folder = "";
    String sSfolder = "";
    int idListeTheme = 0;
    int idSsTheme = 0;

    public int getIdSsTheme() {
        return idSsTheme;
    }

    public void setIdSsTheme(int idSsTheme) {
        this.idSsTheme = idSsTheme;
    }

    public int getIdListeTheme() {
        return idListeTheme;
    }

    public void setIdListeTheme(int idListeTheme) {
        this.idListeTheme = idListeTheme;
    }

    public List<Bonus> getList() {
        return list;
    }

    public void setList(List<Bonus> list) {
        this.list = list;
    }

    /**
     * Declared after its accessors but still an ordinary field; it stays null unless the full
     * constructor or setList supplies it, so code walking nested entries must check for null.
     */
    List<Bonus> list;

    public String getsSfolder() {
        return sSfolder;
    }

    public void setsSfolder(String sSfolder) {
        this.sSfolder = sSfolder;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getFichier() {
        return fichier;
    }

    public void setFichier(String fichier) {
        this.fichier = fichier;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }


    public Bonus() {

    }

    /**
     * The list is stored as given, not copied.
     */
    public Bonus(String libelle, String fichier, String son, String folder, String sSfolder, int  idListeTheme, int  idSsTheme, List<Bonus> list) {

        this.libelle = libelle;
        this.fichier = fichier;
        this.son = son;
        this.folder = folder;
        this.sSfolder = sSfolder;
        this.idListeTheme = idListeTheme;
        this.idSsTheme = idSsTheme;
        this.list = list;


    }
}
