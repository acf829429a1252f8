/*
 * Holds one question row as a mutable bean: its text, image and sound references, the correct
 * answer, the user's answers in theme and exam modes, and ordering and flag values. The seventeen
 * constructor parameters follow the column order of the question table, so a SELECT * cursor can
 * be read into it index by index. Two helpers derive a short display number from numero_question.
 */
package com.obterio.prepacode22.bdd;

public class Question {


    private int id;
    private String numero_question;
    private String id_theme;
    private String num_serie_examen;
    private String lib_question;
    private String img_question;
    private String reponse_bonne;
    private String reponse_user_theme;
    private String reponse_user_exam;
    private String img_reponse;
    private String son_question;
    private String son_reponse;
    /**
     * Kept as a String, as its table column is TEXT.
     */
    private String is_question_thematique;
    private int num_ordre_vu_thematique;
    /**
     * An int flag matching the INTEGER clignotant column; 0 by default.
     */
    private int clignotant;
    private int FromFree;
    /**
     * Holds the value of the reponse_OK column, which the helper's constants name
     * reponse_VuResultat.
     */
    private String reponse_vu_resultat;

    public int getFromFree() {
        return FromFree;
    }

    public void setFromFree(int fromFree) {
        FromFree = fromFree;
    }

    // last two characters of the question number
    public String getNumero_question_affichage(){
        // Throws if numero_question is null or shorter than two characters. For example, "1207"
        // gives "07", keeping any leading zero for display.
        return numero_question.substring( (numero_question.length() - 2) );
    }

    public int getNumero_question_int(){
        // Parses the same two characters, so "1207" gives 7; a non-digit in those positions throws
        // NumberFormatException.
        return  Integer.parseInt(numero_question.substring( (numero_question.length() - 2) ));
    }

    public int getClignotant() {
        return clignotant;
    }

    public void setClignotant(int clignotant) {
        this.clignotant = clignotant;
    }

    /**
     * Leaves every String null and every int 0, so the two numbering methods above throw until
     * setNumero_question is called.
     */
    public Question() {

    }

    /**
     * Arguments map to fields in the same order as the question table's columns, including
     * reponse_vu_resultat before img_reponse; FromFreex fills FromFree.
     */
    public Question(int id, String numero_question, String id_theme, String num_serie_examen, String lib_question, String img_question, String reponse_bonne, String reponse_user_theme, String reponse_user_exam, String reponse_vu_resultat, String img_reponse, String son_question, String son_reponse, String is_question_thematique, int num_ordre_vu_thematique, int clignotant, int FromFreex) {
        this.id = id;
        this.numero_question = numero_question;
        this.id_theme = id_theme;
        this.num_serie_examen = num_serie_examen;
        this.lib_question = lib_question;
        this.img_question = img_question;
        this.reponse_bonne = reponse_bonne;
        this.reponse_user_theme = reponse_user_theme;
        this.reponse_user_exam = reponse_user_exam;
        this.reponse_vu_resultat = reponse_vu_resultat;
        this.img_reponse = img_reponse;
        this.son_question = son_question;
        this.son_reponse = son_reponse;
        this.is_question_thematique = is_question_thematique;
        this.num_ordre_vu_thematique = num_ordre_vu_thematique;
        this.clignotant = clignotant;
        FromFree = FromFreex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumero_question() {
        return numero_question;
    }

    public void setNumero_question(String numero_question) {
        this.numero_question = numero_question;
    }

    public String getId_theme() {
        return id_theme;
    }

    public void setId_theme(String id_theme) {
        this.id_theme = id_theme;
    }

    public String getNum_serie_examen() {
        return num_serie_examen;
    }

    public void setNum_serie_examen(String num_serie_examen) {
        this.num_serie_examen = num_serie_examen;
    }

    public String getLib_question() {
        return lib_question;
    }

    public void setLib_question(String lib_question) {
        this.lib_question = lib_question;
    }

    public String getImg_question() {
        return img_question;
    }

    public void setImg_question(String img_question) {
        this.img_question = img_question;
    }

    public String getReponse_bonne() {
        return reponse_bonne;
    }

    public void setReponse_bonne(String reponse_bonne) {
        this.reponse_bonne = reponse_bonne;
    }

    public String getReponse_user_theme() {
        return reponse_user_theme;
    }

    public void setReponse_user_theme(String reponse_user_theme) {
        this.reponse_user_theme = reponse_user_theme;
    }

    public String getReponse_user_exam() {
        return reponse_user_exam;
    }

    public void setReponse_user_exam(String reponse_user_exam) {
        this.reponse_user_exam = reponse_user_exam;
    }

    public String getReponse_vu_resultat() {
        return reponse_vu_resultat;
    }

    public void setReponse_vu_resultat(String reponse_vu_resultat) {
        this.reponse_vu_resultat = reponse_vu_resultat;
    }

    public String getImg_reponse() {
        return img_reponse;
    }

    public void setImg_reponse(String img_reponse) {
        this.img_reponse = img_reponse;
    }

    public String getSon_question() {
        return son_question;
    }

    public void setSon_question(String son_question) {
        this.son_question = son_question;
    }

    public String getSon_reponse() {
        return son_reponse;
    }

    public void setSon_reponse(String son_reponse) {
        this.son_reponse = son_reponse;
    }

    public String getIs_question_thematique() {
        return is_question_thematique;
    }

    public void setIs_question_thematique(String is_question_thematique) {
        this.is_question_thematique = is_question_thematique;
    }

    public int getNum_ordre_vu_thematique() {
        return num_ordre_vu_thematique;
    }

    public void setNum_ordre_vu_thematique(int num_ordre_vu_thematique) {
        this.num_ordre_vu_thematique = num_ordre_vu_thematique;
    }

}
