/*
 * Holds one record as forty private mutable fields, each with a getter and a setter that store or
 * return the value unchanged, with no validation, conversion or derived values. Three constructors
 * fill subsets of increasing width. Every field a constructor skips keeps the Java default of 0,
 * 0.0 or null until a setter runs. Code that reads a field should therefore expect that default
 * when the instance came from one of the narrower constructors.
 */
package com.tortavan.waptraining.Models;

public class Pisciculture {
    /**
     * id, online_id and user_id are plain ints with no uniqueness or range check. After the
     * no-argument constructor all of them are 0, so this class alone cannot tell a real 0 from a
     * value that was never set.
     */
    private int id;
    private int online_id;
    /**
     * etat_data is only stored and returned; nothing in this class reads or changes it by itself,
     * so any meaning of its values depends on the code that sets it.
     */
    private int etat_data;
    private int user_id;
    private int cva_id;

    private String animateur;
    private String theme_cva;
    private String maillon;
    private String pays;
    private String commune;
    private String village;
    private String org;
    private String nom_benef;
    private String sexe_benef;
    /**
     * debut is a raw String with no parsing or format check. Callers that order these values
     * without parsing them first compare text, not time.
     */
    private String debut;

    private int nbr_bac;
    private int nbr_alevin;
    private double poids_alevin;
    /**
     * Several fields from here to vidange, such as poids_poisson and poisson_mort, are Strings
     * even though neighbours like nbr_alevin and poids_alevin are numeric. Callers must parse them
     * and handle null or empty text themselves.
     */
    private String intervalle;
    private String poisson_vivant;
    private String poids_poisson;
    private String poisson_mort;
    private String cause;
    private String poisson_replace;
    private String aliments;
    private String autres_apports;
    private String vidange;

    private double qte_obtenue;
    private double qte_conso;
    private double qte_vendue;
    private double prix_unit_vente;
    /**
     * recette is stored exactly as passed in; nothing here computes it from qte_vendue and
     * prix_unit_vente. With qte_vendue 10 and prix_unit_vente 250, getRecette() still returns
     * whatever was last set, which is 2500 only if a caller wrote 2500.
     */
    private double recette;

    private String autre_info;
    private String img1;
    private String img2;
    /**
     * coord1 and coord2 are Strings kept apart from the numeric lati and longi, and setting one
     * pair never updates the other.
     */
    private String coord1;
    private String coord2;

    private double lati;
    private double longi;

    /**
     * nbr_bassin is independent of nbr_bac; no code here relates the two counts. It is also the
     * last parameter of the full constructor.
     */
    private int nbr_bassin;

    /**
     * Leaves every field at its default: ints 0, doubles 0.0 and Strings null, so all values then
     * come only from setters.
     */
    public Pisciculture() {
    }

    /**
     * Fills only the five int fields. Every String stays null and every double stays 0.0, so on
     * such an instance getLati() returns 0.0 and getTheme_cva() returns null.
     */
    public Pisciculture(int id, int online_id, int etat_data, int user_id, int cva_id) {
        this.id = id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.user_id = user_id;
        this.cva_id = cva_id;
    }

    /**
     * Fills ten fields, including lati and longi, while etat_data, user_id and cva_id stay 0, the
     * counts and quantities stay 0 or 0.0, and the remaining Strings stay null.
     */
    public Pisciculture(int id, int online_id, String theme_cva, String maillon, String commune, String village, String nom_benef, String debut, double lati, double longi) {
        this.id = id;
        this.online_id = online_id;
        this.theme_cva = theme_cva;
        this.maillon = maillon;
        this.commune = commune;
        this.village = village;
        this.nom_benef = nom_benef;
        this.debut = debut;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Takes all forty fields and matches arguments by position only. Swapping two neighbours of
     * the same type, such as lati and longi or qte_conso and qte_vendue, still compiles and
     * silently stores each value in the other field.
     */
    public Pisciculture(int id, int online_id, int etat_data, int user_id, int cva_id, String animateur, String theme_cva, String maillon, String pays, String commune, String village, String org, String nom_benef, String sexe_benef, String debut, int nbr_bac, int nbr_alevin, double poids_alevin, String intervalle, String poisson_vivant, String poids_poisson, String poisson_mort, String cause, String poisson_replace, String aliments, String autres_apports, String vidange, double qte_obtenue, double qte_conso, double qte_vendue, double prix_unit_vente, double recette, String autre_info, String img1, String img2, String coord1, String coord2, double lati, double longi, int nbr_bassin) {
        this.id = id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.user_id = user_id;
        this.cva_id = cva_id;
        this.animateur = animateur;
        this.theme_cva = theme_cva;
        this.maillon = maillon;
        this.pays = pays;
        this.commune = commune;
        this.village = village;
        this.org = org;
        this.nom_benef = nom_benef;
        this.sexe_benef = sexe_benef;
        this.debut = debut;
        this.nbr_bac = nbr_bac;
        this.nbr_alevin = nbr_alevin;
        this.poids_alevin = poids_alevin;
        this.intervalle = intervalle;
        this.poisson_vivant = poisson_vivant;
        this.poids_poisson = poids_poisson;
        this.poisson_mort = poisson_mort;
        this.cause = cause;
        this.poisson_replace = poisson_replace;
        this.aliments = aliments;
        this.autres_apports = autres_apports;
        this.vidange = vidange;
        this.qte_obtenue = qte_obtenue;
        this.qte_conso = qte_conso;
        this.qte_vendue = qte_vendue;
        this.prix_unit_vente = prix_unit_vente;
        this.recette = recette;
        this.autre_info = autre_info;
        this.img1 = img1;
        this.img2 = img2;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.lati = lati;
        this.longi = longi;
        this.nbr_bassin = nbr_bassin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOnline_id() {
        return online_id;
    }

    public void setOnline_id(int online_id) {
        this.online_id = online_id;
    }

    public int getEtat_data() {
        return etat_data;
    }

    public void setEtat_data(int etat_data) {
        this.etat_data = etat_data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCva_id() {
        return cva_id;
    }

    public void setCva_id(int cva_id) {
        this.cva_id = cva_id;
    }

    public String getAnimateur() {
        return animateur;
    }

    public void setAnimateur(String animateur) {
        this.animateur = animateur;
    }

    public String getTheme_cva() {
        return theme_cva;
    }

    public void setTheme_cva(String theme_cva) {
        this.theme_cva = theme_cva;
    }

    public String getMaillon() {
        return maillon;
    }

    public void setMaillon(String maillon) {
        this.maillon = maillon;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getNom_benef() {
        return nom_benef;
    }

    public void setNom_benef(String nom_benef) {
        this.nom_benef = nom_benef;
    }

    public String getSexe_benef() {
        return sexe_benef;
    }

    public void setSexe_benef(String sexe_benef) {
        this.sexe_benef = sexe_benef;
    }

    public String getDebut() {
        return debut;
    }

    public void setDebut(String debut) {
        this.debut = debut;
    }

    public String getIntervalle() {
        return intervalle;
    }

    public void setIntervalle(String intervalle) {
        this.intervalle = intervalle;
    }

    public String getPoisson_vivant() {
        return poisson_vivant;
    }

    public void setPoisson_vivant(String poisson_vivant) {
        this.poisson_vivant = poisson_vivant;
    }

    public String getPoids_poisson() {
        return poids_poisson;
    }

    public void setPoids_poisson(String poids_poisson) {
        this.poids_poisson = poids_poisson;
    }

    public String getPoisson_mort() {
        return poisson_mort;
    }

    public void setPoisson_mort(String poisson_mort) {
        this.poisson_mort = poisson_mort;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getPoisson_replace() {
        return poisson_replace;
    }

    public void setPoisson_replace(String poisson_replace) {
        this.poisson_replace = poisson_replace;
    }

    public String getAliments() {
        return aliments;
    }

    public void setAliments(String aliments) {
        this.aliments = aliments;
    }

    public String getAutres_apports() {
        return autres_apports;
    }

    public void setAutres_apports(String autres_apports) {
        this.autres_apports = autres_apports;
    }

    public String getVidange() {
        return vidange;
    }

    public void setVidange(String vidange) {
        this.vidange = vidange;
    }

    public String getAutre_info() {
        return autre_info;
    }

    public void setAutre_info(String autre_info) {
        this.autre_info = autre_info;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getCoord1() {
        return coord1;
    }

    public void setCoord1(String coord1) {
        this.coord1 = coord1;
    }

    public String getCoord2() {
        return coord2;
    }

    public void setCoord2(String coord2) {
        this.coord2 = coord2;
    }

    public int getNbr_bac() {
        return nbr_bac;
    }

    public void setNbr_bac(int nbr_bac) {
        this.nbr_bac = nbr_bac;
    }

    public int getNbr_alevin() {
        return nbr_alevin;
    }

    public void setNbr_alevin(int nbr_alevin) {
        this.nbr_alevin = nbr_alevin;
    }

    public double getPoids_alevin() {
        return poids_alevin;
    }

    public void setPoids_alevin(double poids_alevin) {
        this.poids_alevin = poids_alevin;
    }

    public double getQte_obtenue() {
        return qte_obtenue;
    }

    public void setQte_obtenue(double qte_obtenue) {
        this.qte_obtenue = qte_obtenue;
    }

    public double getQte_conso() {
        return qte_conso;
    }

    public void setQte_conso(double qte_conso) {
        this.qte_conso = qte_conso;
    }

    public double getQte_vendue() {
        return qte_vendue;
    }

    public void setQte_vendue(double qte_vendue) {
        this.qte_vendue = qte_vendue;
    }

    public double getPrix_unit_vente() {
        return prix_unit_vente;
    }

    public void setPrix_unit_vente(double prix_unit_vente) {
        this.prix_unit_vente = prix_unit_vente;
    }

    public double getRecette() {
        return recette;
    }

    public void setRecette(double recette) {
        this.recette = recette;
    }

    /**
     * lati and longi have no range check. Because the narrower constructors leave them at 0.0, a
     * stored 0.0 can mean either an unset value or one actually set to 0.0.
     */
    public double getLati() {
        return lati;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public int getNbr_bassin() {
        return nbr_bassin;
    }

    public void setNbr_bassin(int nbr_bassin) {
        this.nbr_bassin = nbr_bassin;
    }
}
