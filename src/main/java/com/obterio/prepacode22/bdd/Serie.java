/*
 * Plain mutable holder for one series record: eleven fields are set all at once through the full
 * constructor or one by one through setters, and read back through matching getters. No method
 * checks, derives or links values; each accessor reads or writes only its own field.
 */
package com.obterio.prepacode22.bdd;

import java.util.Date;

public class Serie {
    private int id_serie;
    private String nom_serie;
    private int etat_serie;
    private int code_serie;
    private String lettrage_serie;
    private String type_serie;
    /**
     * The same Date object passed in is stored and returned by the getter, so a caller who changes
     * it later changes this record too.
     */
    private Date date_serie;
    private int nb_OK;
    private int nb_KO;
    /**
     * The three counters are separate ints; nothing here keeps them in step with each other or
     * with etat_serie.
     */
    private int nb_TODO;
    /**
     * Stored as an int rather than a boolean, and any value is accepted.
     */
    private int send_to_server;

    /**
     * Leaves every int field at 0 and the String and Date fields at null until setters fill them.
     */
    public Serie(){
        ;
    }

    /**
     * Arguments follow the field declaration order, so positional calls must match it exactly.
     */
    public Serie(int id_serie, String nom_serie, int etat_serie, int code_serie, String lettrage_serie, String type_serie, Date date_serie, int nb_OK, int nb_KO, int nb_TODO, int send_to_server) {
        this.id_serie = id_serie;
        this.nom_serie = nom_serie;
        this.etat_serie = etat_serie;
        this.code_serie = code_serie;
        this.lettrage_serie = lettrage_serie;
        this.type_serie = type_serie;
        this.date_serie = date_serie;
        this.nb_OK = nb_OK;
        this.nb_KO = nb_KO;
        this.nb_TODO = nb_TODO;
        this.send_to_server = send_to_server;
    }

    public int getId_serie() {
        return id_serie;
    }

    public void setId_serie(int id_serie) {
        this.id_serie = id_serie;
    }

    public String getNom_serie() {
        return nom_serie;
    }

    public void setNom_serie(String nom_serie) {
        this.nom_serie = nom_serie;
    }

    public int getEtat_serie() {
        return etat_serie;
    }

    public void setEtat_serie(int etat_serie) {
        this.etat_serie = etat_serie;
    }

    public int getCode_serie() {
        return code_serie;
    }

    public void setCode_serie(int code_serie) {
        this.code_serie = code_serie;
    }

    public String getLettrage_serie() {
        return lettrage_serie;
    }

    public void setLettrage_serie(String lettrage_serie) {
        this.lettrage_serie = lettrage_serie;
    }

    public String getType_serie() {
        return type_serie;
    }

    public void setType_serie(String type_serie) {
        this.type_serie = type_serie;
    }

    public Date getDate_serie() {
        return date_serie;
    }

    public void setDate_serie(Date date_serie) {
        this.date_serie = date_serie;
    }

    public int getNb_OK() {
        return nb_OK;
    }

    public void setNb_OK(int nb_OK) {
        this.nb_OK = nb_OK;
    }

    public int getNb_KO() {
        return nb_KO;
    }

    public void setNb_KO(int nb_KO) {
        this.nb_KO = nb_KO;
    }

    public int getNb_TODO() {
        return nb_TODO;
    }

    public void setNb_TODO(int nb_TODO) {
        this.nb_TODO = nb_TODO;
    }

    public int getSend_to_server() {
        return send_to_server;
    }

    public void setSend_to_server(int send_to_server) {
        this.send_to_server = send_to_server;
    }

}
