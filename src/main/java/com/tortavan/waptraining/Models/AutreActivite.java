/*
 * Holds one activity record as a plain mutable object with twenty-eight private fields, a
 * no-argument constructor, two constructors that fill different subsets of those fields, and a
 * getter and setter for every field. No method reads another field, converts a value or checks a
 * range, so each getter returns exactly what was last stored. Any field a constructor does not
 * receive keeps its Java default (0, 0.0 or null) until its setter runs. Callers must therefore
 * pick the constructor, or add setter calls, to match the fields they will later read.
 */
package com.tortavan.waptraining.Models;

public class AutreActivite {
    private int id;
    private int user_id;
    private String nom_animateur;
    private String domaine_act;
    private  String theme_act;
    /**
     * Start and end are kept as raw strings with no parsing, so no format is enforced and nothing
     * checks that the start comes before the end.
     */
    private String debut_act;
    private String fin_act;
    private String pays_act;
    private String commune_act;
    private String village_act;
    private  String description_act;
    private String org_act;
    private String contact_benef;
    /**
     * The men, women and total counts are three independent ints. For example, setNbr_homme(5)
     * then setNbr_femme(7) leaves nbr_total at whatever it held before, so a caller wanting 12
     * must set it explicitly.
     */
    private int nbr_homme;
    private int nbr_femme;
    private int nbr_total;
    /**
     * The four image fields are plain strings with no check on content, so a null or empty value
     * is stored as given.
     */
    private  String img_act_1;
    private String img_act_2;
    private String img_act_3;
    private String img_act_4;
    /**
     * Latitude and longitude stay 0.0 when the object comes from the no-argument or the
     * eight-argument constructor, because neither of them assigns these fields.
     */
    private double  lati;
    private double  longi;
    /**
     * No constructor assigns online_id or etat_data, so both read 0 until their setters are
     * called.
     */
    private int online_id;
    private int etat_data;
    /**
     * Like the two ints above, coord1 to coord4 are set only through setters and read null until
     * then.
     */
    private String coord1;
    private String coord2;
    private String coord3;
    private String coord4;

    /**
     * Every field keeps its default here, so all values must come from the setters.
     */
    public AutreActivite() {
    }



    /**
     * Assigns the first twenty-two fields in declaration order but leaves online_id, etat_data and
     * coord1 to coord4 at their defaults. Many String parameters sit side by side, so passing two
     * of them in the wrong order still compiles and silently stores each value in the other field.
     */
    public AutreActivite(int id, int user_id, String nom_animateur, String domaine_act, String theme_act, String debut_act, String fin_act, String pays_act, String commune_act, String village_act, String description_act, String org_act, String contact_benef, int nbr_homme, int nbr_femme, int nbr_total, String img_act_1, String img_act_2, String img_act_3, String img_act_4, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.nom_animateur = nom_animateur;
        this.domaine_act = domaine_act;
        this.theme_act = theme_act;
        this.debut_act = debut_act;
        this.fin_act = fin_act;
        this.pays_act = pays_act;
        this.commune_act = commune_act;
        this.village_act = village_act;
        this.description_act = description_act;
        this.org_act = org_act;
        this.contact_benef = contact_benef;
        this.nbr_homme = nbr_homme;
        this.nbr_femme = nbr_femme;
        this.nbr_total = nbr_total;
        this.img_act_1 = img_act_1;
        this.img_act_2 = img_act_2;
        this.img_act_3 = img_act_3;
        this.img_act_4 = img_act_4;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Takes only eight values. user_id, pays_act, description_act, org_act, contact_benef, the
     * three counts, the images and the coordinates keep their defaults, so a caller that later
     * reads them gets 0, 0.0 or null.
     */
    public AutreActivite(int id, String nom_animateur, String domaine_act, String theme_act, String debut_act, String fin_act, String commune_act, String village_act) {
        this.id = id;
        this.nom_animateur = nom_animateur;
        this.domaine_act = domaine_act;
        this.theme_act = theme_act;
        this.debut_act = debut_act;
        this.fin_act = fin_act;
        this.commune_act = commune_act;
        this.village_act = village_act;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNom_animateur() {
        return nom_animateur;
    }

    public void setNom_animateur(String nom_animateur) {
        this.nom_animateur = nom_animateur;
    }

    public String getDomaine_act() {
        return domaine_act;
    }

    public void setDomaine_act(String domaine_act) {
        this.domaine_act = domaine_act;
    }

    public String getDebut_act() {
        return debut_act;
    }

    public void setDebut_act(String debut_act) {
        this.debut_act = debut_act;
    }

    public String getFin_act() {
        return fin_act;
    }

    public void setFin_act(String fin_act) {
        this.fin_act = fin_act;
    }

    public String getPays_act() {
        return pays_act;
    }

    public void setPays_act(String pays_act) {
        this.pays_act = pays_act;
    }

    public String getCommune_act() {
        return commune_act;
    }

    public void setCommune_act(String commune_act) {
        this.commune_act = commune_act;
    }

    public String getVillage_act() {
        return village_act;
    }

    public void setVillage_act(String village_act) {
        this.village_act = village_act;
    }

    public String getTheme_act() {
        return theme_act;
    }

    public void setTheme_act(String theme_act) {
        this.theme_act = theme_act;
    }

    public String getDescription_act() {
        return description_act;
    }

    public void setDescription_act(String description_act) {
        this.description_act = description_act;
    }

    public String getOrg_act() {
        return org_act;
    }

    public void setOrg_act(String org_act) {
        this.org_act = org_act;
    }

    public String getContact_benef() {
        return contact_benef;
    }

    public void setContact_benef(String contact_benef) {
        this.contact_benef = contact_benef;
    }

    public int getNbr_homme() {
        return nbr_homme;
    }

    public void setNbr_homme(int nbr_homme) {
        this.nbr_homme = nbr_homme;
    }

    public int getNbr_femme() {
        return nbr_femme;
    }

    public void setNbr_femme(int nbr_femme) {
        this.nbr_femme = nbr_femme;
    }

    public int getNbr_total() {
        return nbr_total;
    }

    /**
     * Stores the total as given without comparing it to nbr_homme plus nbr_femme.
     */
    public void setNbr_total(int nbr_total) {
        this.nbr_total = nbr_total;
    }

    public String getImg_act_1() {
        return img_act_1;
    }

    public void setImg_act_1(String img_act_1) {
        this.img_act_1 = img_act_1;
    }

    public String getImg_act_2() {
        return img_act_2;
    }

    public void setImg_act_2(String img_act_2) {
        this.img_act_2 = img_act_2;
    }

    public String getImg_act_3() {
        return img_act_3;
    }

    public void setImg_act_3(String img_act_3) {
        this.img_act_3 = img_act_3;
    }

    public String getImg_act_4() {
        return img_act_4;
    }

    public void setImg_act_4(String img_act_4) {
        this.img_act_4 = img_act_4;
    }

    public double getLati() {
        return lati;
    }

    /**
     * Accepts any double, including values outside the usual latitude range and NaN, because no
     * bounds check is made.
     */
    public void setLati(double lati) {
        this.lati = lati;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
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

    public String getCoord3() {
        return coord3;
    }

    public void setCoord3(String coord3) {
        this.coord3 = coord3;
    }

    public String getCoord4() {
        return coord4;
    }

    public void setCoord4(String coord4) {
        this.coord4 = coord4;
    }
}
