package com.obterio.prepacode22.bdd;

import java.util.List;

/**
 * Theme des infos reglementaires : un Bonus de premier niveau avec son id
 */
public class Theme extends Bonus {

    private String id;

    /**
     * folder, libelle, list and son are the fields inherited from Bonus; only id is declared here.
     */
    public Theme(String id, String folder, String libelle, List<Bonus> list, String son) {
        this.id = id;
        this.folder = folder;
        this.libelle = libelle;
        this.list = list;
        this.son = son;
    }
}
