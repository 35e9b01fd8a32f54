/*
 * Holds one record as plain mutable fields, filled by one of three constructors and then read or
 * overwritten through paired getters and setters. No field is checked or derived from another, so
 * the head counts, the coordinates and the date strings hold whatever the caller last put in.
 * online_id and etat_data appear in no constructor, so they read 0 until their setters run.
 */
package com.tortavan.waptraining.Models;

public class EducEnv {
    /**
     * nb_total is stored as given and is not summed from nb_f and nb_g. For example, building with
     * nb_f 3, nb_g 4 and nb_total 0 leaves getNb_total returning 0.
     */
    private int id,user_id,nb_f,nb_g,nb_total, online_id, etat_data;
    /**
     * These strings default to null, and deb_educ and fin_educ carry no checked format or order.
     * The four image fields are independent slots that the class never fills from each other.
     */
    private String nom_resp, theme_educ, descript_educ, deb_educ, fin_educ, pays_educ, lieu_educ, satis_educ,
    img_educ1, img_educ2,org_educ,contact_grp,village_educ,ecole_educ,img_educ3,img_educ4;
    private double lati, longi;
    /**
     * These four string coordinates are kept apart from the numeric lati and longi; setting one
     * never changes the other.
     */
    private String coord1, coord2, coord3, coord4;

    public EducEnv() {
    }

    /**
     * Sets every field except online_id and etat_data. The parameter order differs from the field
     * declarations: village_educ comes right after lieu_educ, followed by org_educ, ecole_educ,
     * contact_grp and satis_educ. Callers must follow this signature, because strings passed in
     * the wrong order still compile.
     */
    public EducEnv(int id, int user_id, String nom_resp, String theme_educ, String descript_educ, String deb_educ, String fin_educ,
                   String pays_educ, String lieu_educ, String village_educ, String org_educ, String ecole_educ,String contact_grp, String satis_educ, int nb_f,
                   int nb_g, int nb_total, String img_educ1, String img_educ2, String img_educ3, String img_educ4, double lati, double longi, String coord1,
                   String coord2, String coord3, String coord4) {
        this.id = id;
        this.user_id = user_id;
        this.nom_resp = nom_resp;
        this.theme_educ = theme_educ;
        this.descript_educ = descript_educ;
        this.deb_educ = deb_educ;
        this.fin_educ = fin_educ;
        this.pays_educ = pays_educ;
        this.lieu_educ = lieu_educ;
        this.village_educ = village_educ;
        this.org_educ = org_educ;
        this.ecole_educ = ecole_educ;
        this.contact_grp = contact_grp;
        this.satis_educ = satis_educ;
        this.nb_f = nb_f;
        this.nb_g = nb_g;
        this.nb_total = nb_total;
        this.img_educ1 = img_educ1;
        this.img_educ2 = img_educ2;
        this.img_educ3 = img_educ3;
        this.img_educ4 = img_educ4;
        this.lati = lati;
        this.longi = longi;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.coord3 = coord3;
        this.coord4 = coord4;
    }

    /**
     * Fills eight fields. user_id and the three counts stay 0, while nom_resp, pays_educ,
     * satis_educ, the images and coord1 to coord4 stay null.
     */
    public EducEnv(int id, String theme_educ, String deb_educ, String fin_educ, String lieu_educ,String village_educ,
                   double lati, double longi) {
        this.id = id;
        this.theme_educ = theme_educ;
        this.deb_educ = deb_educ;
        this.fin_educ = fin_educ;
        this.lieu_educ = lieu_educ;
        this.village_educ = village_educ;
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

    public String getTheme_educ() {
        return theme_educ;
    }

    public void setTheme_educ(String theme_educ) {
        this.theme_educ = theme_educ;
    }

    public String getDescript_educ() {
        return descript_educ;
    }

    public void setDescript_educ(String descript_educ) {
        this.descript_educ = descript_educ;
    }

    public String getDeb_educ() {
        return deb_educ;
    }

    public void setDeb_educ(String deb_educ) {
        this.deb_educ = deb_educ;
    }

    public String getFin_educ() {
        return fin_educ;
    }

    public void setFin_educ(String fin_educ) {
        this.fin_educ = fin_educ;
    }

    public String getPays_educ() {
        return pays_educ;
    }

    public void setPays_educ(String pays_educ) {
        this.pays_educ = pays_educ;
    }

    public String getLieu_educ() {
        return lieu_educ;
    }

    public void setLieu_educ(String lieu_educ) {
        this.lieu_educ = lieu_educ;
    }

    public String getSatis_educ() {
        return satis_educ;
    }

    public void setSatis_educ(String satis_educ) {
        this.satis_educ = satis_educ;
    }

    public int getNb_f() {
        return nb_f;
    }

    public void setNb_f(int nb_f) {
        this.nb_f = nb_f;
    }

    public int getNb_g() {
        return nb_g;
    }

    public void setNb_g(int nb_g) {
        this.nb_g = nb_g;
    }

    public int getNb_total() {
        return nb_total;
    }

    /**
     * Does not check that the value equals nb_f plus nb_g, and setNb_f and setNb_g likewise leave
     * nb_total unchanged.
     */
    public void setNb_total(int nb_total) {
        this.nb_total = nb_total;
    }

    public String getImg_educ1() {
        return img_educ1;
    }

    public void setImg_educ1(String img_educ1) {
        this.img_educ1 = img_educ1;
    }

    public String getImg_educ2() {
        return img_educ2;
    }

    public void setImg_educ2(String img_educ2) {
        this.img_educ2 = img_educ2;
    }

    /**
     * Returns 0.0 for an object built by the no-argument constructor, the same as a real zero
     * latitude.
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

    public String getOrg_educ() {
        return org_educ;
    }

    public void setOrg_educ(String org_educ) {
        this.org_educ = org_educ;
    }

    public String getContact_grp() {
        return contact_grp;
    }

    public void setContact_grp(String contact_grp) {
        this.contact_grp = contact_grp;
    }

    public String getVillage_educ() {
        return village_educ;
    }

    public void setVillage_educ(String village_educ) {
        this.village_educ = village_educ;
    }

    public String getEcole_educ() {
        return ecole_educ;
    }

    public void setEcole_educ(String ecole_educ) {
        this.ecole_educ = ecole_educ;
    }

    public String getImg_educ3() {
        return img_educ3;
    }

    public void setImg_educ3(String img_educ3) {
        this.img_educ3 = img_educ3;
    }

    public String getImg_educ4() {
        return img_educ4;
    }

    public void setImg_educ4(String img_educ4) {
        this.img_educ4 = img_educ4;
    }

    public int getOnline_id() {
        return online_id;
    }

    /**
     * The only way to assign online_id, since none of the constructors takes it.
     */
    public void setOnline_id(int online_id) {
        this.online_id = online_id;
    }

    public int getEtat_data() {
        return etat_data;
    }

    /**
     * The only way to assign etat_data; until it is called the value is 0.
     */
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

    /**
     * Changes only coord4; the numeric lati and longi keep their values.
     */
    public void setCoord4(String coord4) {
        this.coord4 = coord4;
    }
}
