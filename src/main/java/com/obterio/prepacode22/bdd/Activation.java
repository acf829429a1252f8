/*
 * Holds one activation record as a plain mutable bean, filled either by the no-argument
 * constructor plus setters or by the twelve-argument constructor, and read back through getters.
 * Its fields line up with the columns PrepacodeOpenHelper declares for the activation table. That
 * table stores the two dates as INTEGER values, while the fields here are Date objects.
 */
package com.obterio.prepacode22.bdd;

import java.util.Date;

public class Activation {

    private int id;
    private String code_prepamobile;
    private String code_prepaweb_login;
    private String code_prepaweb_pass;
    private String nom;
    private String prenom;
    /**
     * Stays null until a constructor or setter supplies it, while the activation table declares
     * the matching column NOT NULL.
     */
    private Date date_naissance = null;
    /**
     * Stored as an int rather than a boolean, matching the INTEGER active column; 0 is the
     * starting value.
     */
    private int active = 0;
    private Date date = null;
    /**
     * Starts at 0 when the object is built with the no-argument constructor.
     */
    private int nb_restant = 0;
    private String code_eleve;
    private String four;

    public Activation() {

    }

    /**
     * The parameter order differs from the table's column order: the three codes and the
     * activation date come before date_naissance, nb_restant and the names. Callers passing values
     * positionally from a cursor must reorder them.
     */
    public Activation(int id, String code_prepamobile, String code_prepaweb_login, String code_prepaweb_pass, Date date, Date date_naissance, int nb_restant, String nom, String prenom, int active, String code_eleve, String p_four) {

        this.id = id;
        this.code_prepamobile = code_prepamobile;
        this.code_prepaweb_login = code_prepaweb_login;
        this.code_prepaweb_pass = code_prepaweb_pass;
        this.date = date;
        this.date_naissance = date_naissance;
        this.nb_restant = nb_restant;
        this.nom = nom;
        this.prenom = prenom;
        this.active = active;
        this.code_eleve = code_eleve;
        this.four = p_four;
    }

    public String getFour() {
        return four;
    }

    public void setFour(String four) {
        this.four = four;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode_prepamobile() {
        return code_prepamobile;
    }

    public void setCode_prepamobile(String code_prepamobile) {
        this.code_prepamobile = code_prepamobile;
    }

    public String getCode_prepaweb_login() {
        return code_prepaweb_login;
    }

    public void setCode_prepaweb_login(String code_prepaweb_login) {
        this.code_prepaweb_login = code_prepaweb_login;
    }

    public String getCode_prepaweb_pass() {
        return code_prepaweb_pass;
    }

    public void setCode_prepaweb_pass(String code_prepaweb_pass) {
        this.code_prepaweb_pass = code_prepaweb_pass;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate_naissance() {
        return date_naissance;
    }

    public void setDate_naissance(Date date_naissance) {
        this.date_naissance = date_naissance;
    }

    public int getNb_restant() {
        return nb_restant;
    }

    public void setNb_restant(int nb_restant) {
        this.nb_restant = nb_restant;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCode_eleve() {
        return code_eleve;
    }

    public void setCode_eleve(String code_eleve) {
        this.code_eleve = code_eleve;
    }


}
