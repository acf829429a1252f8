/*
 * Small holder for a series identifier kept as a String, a series name and three result counters,
 * all set in the constructor and changeable through setters.
 */
package com.obterio.prepacode22.bdd;

public class SerieItem {

    private String sid_serie;
    private int iNbOK;
    private int iNbKO;
    private int iNbTODO;
    private String sNomSerie;

    /**
     * The KO count comes before the OK count here, the reverse of the field order, so a call with
     * (id, 3, 5, 0, name) stores 5 as OK and 3 as KO.
     */
    public SerieItem(String id_serie, int iNbKO, int iNbOK, int iNbTODO, String sNomSerie) {

        this.sid_serie = id_serie;
        this.iNbOK = iNbOK;
        this.iNbKO = iNbKO;
        this.iNbTODO = iNbTODO;
        this.sNomSerie = sNomSerie;
    }

    public String getId_serie() {
        return sid_serie;
    }

    public void setId_serie(String id_serie) {
        this.sid_serie = id_serie;
    }

    public int getiNbOK() {
        return iNbOK;
    }

    public void setiNbOK(int iNbOK) {
        this.iNbOK = iNbOK;
    }

    public int getiNbKO() {
        return iNbKO;
    }

    public void setiNbKO(int iNbKO) {
        this.iNbKO = iNbKO;
    }

    public int getiNbTODO() {
        return iNbTODO;
    }

    public void setiNbTODO(int iNbTODO) {
        this.iNbTODO = iNbTODO;
    }

    public String getsNomSerie() {
        return sNomSerie;
    }

    public void setsNomSerie(String sNomSerie) {
        this.sNomSerie = sNomSerie;
    }

}
