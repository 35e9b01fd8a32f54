/*
 * Holds one record as thirty private mutable fields, each with a getter and a setter that pass
 * values through unchanged and without checks. The wide constructor takes twenty-four values and
 * the narrow one eight. Neither sets etat_data, online_id or coord1 to coord4, which therefore
 * start at 0 or null and can only be filled through their setters.
 */
package com.tortavan.waptraining.Models;

public class ProdBio {
    /**
     * id and user_id are plain ints with no uniqueness check, and the eight-argument constructor
     * leaves user_id at 0.
     */
    private int id;
    private int user_id;
    private String nom_resp;
    private String type_prod;
    private String descript_prod;
    /**
     * debut_prod and fin_prod are raw Strings; nothing checks their format or that one comes
     * before the other.
     */
    private String debut_prod;
    private String fin_prod;
    private String pays_prod;
    private String lieu_prod;
    private String village_prod;
    private String org_prod;
    private String contact_grp;
    /**
     * membre_grp, membre_actif, nb_h_prod and nb_f_prod are independent ints. No code here checks
     * that membre_actif is at most membre_grp or that nb_h_prod plus nb_f_prod matches either
     * count, so a combination such as 10, 12, 4 and 3 is accepted as given.
     */
    private int membre_grp;
    private int membre_actif;
    private String satis_prod;
    private int nb_h_prod;
    private int nb_f_prod;
    private String img_prod1;
    private String img_prod2;
    private String img_prod3;
    private String img_prod4;
    /**
     * lati and longi are not range-checked and are separate from the String fields coord1 to
     * coord4; updating one set does not change the other.
     */
    private double lati;
    private double longi;
    private String cva_culinaire_prod;

    /**
     * etat_data and online_id appear in no constructor, so every new instance starts with both at
     * 0 until setEtat_data or setOnline_id runs.
     */
    private int etat_data;
    private int online_id;


    private String coord1;
    private String coord2;
    private String coord3;
    private String coord4;


    /**
     * Leaves all thirty fields at their defaults: ints 0, doubles 0.0 and Strings null.
     */
    public ProdBio() {
    }

    /**
     * Arguments are matched by position only. Swapping same-typed neighbours such as nb_h_prod and
     * nb_f_prod, or lati and longi, still compiles and stores each value in the other's field.
     */
    public ProdBio(int id, int user_id, String nom_resp, String type_prod, String descript_prod, String debut_prod, String fin_prod, String pays_prod, String lieu_prod, String village_prod, String org_prod, String contact_grp, int membre_grp, int membre_actif, String satis_prod, int nb_h_prod, int nb_f_prod, String img_prod1, String img_prod2, String img_prod3, String img_prod4, double lati, double longi, String cva_culinaire_prod) {
        this.id = id;
        this.user_id = user_id;
        this.nom_resp = nom_resp;
        this.type_prod = type_prod;
        this.descript_prod = descript_prod;
        this.debut_prod = debut_prod;
        this.fin_prod = fin_prod;
        this.pays_prod = pays_prod;
        this.lieu_prod = lieu_prod;
        this.village_prod = village_prod;
        this.org_prod = org_prod;
        this.contact_grp = contact_grp;
        this.membre_grp = membre_grp;
        this.membre_actif = membre_actif;
        this.satis_prod = satis_prod;
        this.nb_h_prod = nb_h_prod;
        this.nb_f_prod = nb_f_prod;
        this.img_prod1 = img_prod1;
        this.img_prod2 = img_prod2;
        this.img_prod3 = img_prod3;
        this.img_prod4 = img_prod4;
        this.lati = lati;
        this.longi = longi;
        this.cva_culinaire_prod = cva_culinaire_prod;
    }

    /**
     * Sets eight fields only. user_id and the member counts stay 0 and the other Strings stay
     * null, so on such an instance getNom_resp() returns null and getNb_h_prod() returns 0.
     */
    public ProdBio(int id, String type_prod, String debut_prod, String fin_prod, String lieu_prod, String village_prod, double lati, double longi) {
        this.id = id;
        this.type_prod = type_prod;
        this.debut_prod = debut_prod;
        this.fin_prod = fin_prod;
        this.lieu_prod = lieu_prod;
        this.village_prod = village_prod;
        this.lati = lati;
        this.longi = longi;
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

    public String getNom_resp() {
        return nom_resp;
    }

    public void setNom_resp(String nom_resp) {
        this.nom_resp = nom_resp;
    }

    public String getType_prod() {
        return type_prod;
    }

    public void setType_prod(String type_prod) {
        this.type_prod = type_prod;
    }

    public String getDescript_prod() {
        return descript_prod;
    }

    public void setDescript_prod(String descript_prod) {
        this.descript_prod = descript_prod;
    }

    public String getDebut_prod() {
        return debut_prod;
    }

    public void setDebut_prod(String debut_prod) {
        this.debut_prod = debut_prod;
    }

    public String getFin_prod() {
        return fin_prod;
    }

    public void setFin_prod(String fin_prod) {
        this.fin_prod = fin_prod;
    }

    public String getPays_prod() {
        return pays_prod;
    }

    public void setPays_prod(String pays_prod) {
        this.pays_prod = pays_prod;
    }

    public String getLieu_prod() {
        return lieu_prod;
    }

    public void setLieu_prod(String lieu_prod) {
        this.lieu_prod = lieu_prod;
    }

    public String getOrg_prod() {
        return org_prod;
    }

    public void setOrg_prod(String org_prod) {
        this.org_prod = org_prod;
    }

    public String getSatis_prod() {
        return satis_prod;
    }

    public void setSatis_prod(String satis_prod) {
        this.satis_prod = satis_prod;
    }

    public String getImg_prod1() {
        return img_prod1;
    }

    public void setImg_prod1(String img_prod1) {
        this.img_prod1 = img_prod1;
    }

    public String getImg_prod2() {
        return img_prod2;
    }

    public void setImg_prod2(String img_prod2) {
        this.img_prod2 = img_prod2;
    }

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

    public String getContact_grp() {
        return contact_grp;
    }

    public void setContact_grp(String contact_grp) {
        this.contact_grp = contact_grp;
    }

    public String getVillage_prod() {
        return village_prod;
    }

    public void setVillage_prod(String village_prod) {
        this.village_prod = village_prod;
    }

    public int getNb_h_prod() {
        return nb_h_prod;
    }

    public void setNb_h_prod(int nb_h_prod) {
        this.nb_h_prod = nb_h_prod;
    }

    public int getNb_f_prod() {
        return nb_f_prod;
    }

    public void setNb_f_prod(int nb_f_prod) {
        this.nb_f_prod = nb_f_prod;
    }

    public String getImg_prod3() {
        return img_prod3;
    }

    public void setImg_prod3(String img_prod3) {
        this.img_prod3 = img_prod3;
    }

    public String getImg_prod4() {
        return img_prod4;
    }

    public void setImg_prod4(String img_prod4) {
        this.img_prod4 = img_prod4;
    }

    public int getMembre_grp() {
        return membre_grp;
    }

    public void setMembre_grp(int membre_grp) {
        this.membre_grp = membre_grp;
    }

    public int getMembre_actif() {
        return membre_actif;
    }

    public void setMembre_actif(int membre_actif) {
        this.membre_actif = membre_actif;
    }

    public String getCva_culinaire_prod() {
        return cva_culinaire_prod;
    }

    public void setCva_culinaire_prod(String cva_culinaire_prod) {
        this.cva_culinaire_prod = cva_culinaire_prod;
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

    /**
     * Like coord1 to coord3, coord4 has no constructor parameter, so it stays null until setCoord4
     * is called.
     */
    public String getCoord4() {
        return coord4;
    }

    public void setCoord4(String coord4) {
        this.coord4 = coord4;
    }
}
