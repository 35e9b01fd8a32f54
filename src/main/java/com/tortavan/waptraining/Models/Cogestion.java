/*
 * Holds one record of this kind as a plain mutable object with twenty-four private fields, a
 * getter and setter for each, and three constructors. The full constructor assigns every field,
 * the eight-argument one fills an identity, theme, dates, place and coordinates subset, and the
 * no-argument one assigns nothing. No method derives, converts or validates a value, so every
 * getter returns exactly what was stored, and any field left unassigned reads 0, 0.0 or null.
 */
package com.tortavan.waptraining.Models;

public class Cogestion {
    private int id;
    private int user_id;
    private String type_cogest;
    private String nom_resp;
    private String theme_cogest;
    private String descript_cogest;
    /**
     * Both dates are raw strings, so neither their format nor their order is checked.
     */
    private String deb_cogest;
    private String fin_cogest;
    private String pays_cogest;
    private String commune_cogest;
    private String village_cogest;
    private String org_cogest;
    private  String contact_grp;
    /**
     * nb_pers and nb_fem are separate ints with no link between them. For example, nb_pers 4 with
     * nb_fem 6 is stored as is, and nothing keeps the second count within the first.
     */
    private int nb_pers;
    /**
     * op_lab_1 and op_lab_2 are plain ints stored unchanged; no range is enforced.
     */
    private int op_lab_1;
    private int op_lab_2;
    private String qualite_pers;
    /**
     * The image fields are split: the first two come before the coordinates, and the third and
     * fourth come after nb_fem. The full constructor's parameter list follows this same order.
     */
    private String img_cogest1;
    private String img_cogest2;
    /**
     * Latitude and longitude are left at 0.0 only by the no-argument constructor, because both
     * other constructors assign them.
     */
    private double lati;
    private double longi;
    private int nb_fem;
    private String img_cogest3;
    private String img_cogest4;

    public Cogestion() {
    }

    /**
     * Assigns all twenty-four fields, so no default survives. The arguments are positional with
     * many adjacent Strings, so callers must follow the exact order, including nb_fem and the last
     * two images placed after longi. A swap between two String arguments still compiles.
     */
    public Cogestion(int id, int user_id, String type_cogest, String nom_resp, String theme_cogest, String descript_cogest, String deb_cogest, String fin_cogest, String pays_cogest, String commune_cogest, String village_cogest, String org_cogest, String contact_grp, int nb_pers, int op_lab_1, int op_lab_2, String qualite_pers, String img_cogest1, String img_cogest2, double lati, double longi, int nb_fem, String img_cogest3, String img_cogest4) {
        this.id = id;
        this.user_id = user_id;
        this.type_cogest = type_cogest;
        this.nom_resp = nom_resp;
        this.theme_cogest = theme_cogest;
        this.descript_cogest = descript_cogest;
        this.deb_cogest = deb_cogest;
        this.fin_cogest = fin_cogest;
        this.pays_cogest = pays_cogest;
        this.commune_cogest = commune_cogest;
        this.village_cogest = village_cogest;
        this.org_cogest = org_cogest;
        this.contact_grp = contact_grp;
        this.nb_pers = nb_pers;
        this.op_lab_1 = op_lab_1;
        this.op_lab_2 = op_lab_2;
        this.qualite_pers = qualite_pers;
        this.img_cogest1 = img_cogest1;
        this.img_cogest2 = img_cogest2;
        this.lati = lati;
        this.longi = longi;
        this.nb_fem  = nb_fem;
        this.img_cogest3 = img_cogest3;
        this.img_cogest4 = img_cogest4;
    }

    /**
     * With this constructor, user_id, type_cogest, nom_resp, descript_cogest, pays_cogest,
     * org_cogest, contact_grp, every count, qualite_pers and all four images keep their defaults.
     */
    public Cogestion(int id, String theme_cogest, String deb_cogest, String fin_cogest, String commune_cogest, String village_cogest, double lati, double longi) {
        this.id = id;
        this.theme_cogest = theme_cogest;
        this.deb_cogest = deb_cogest;
        this.fin_cogest = fin_cogest;
        this.commune_cogest = commune_cogest;
        this.village_cogest = village_cogest;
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

    public String getType_cogest() {
        return type_cogest;
    }

    public void setType_cogest(String type_cogest) {
        this.type_cogest = type_cogest;
    }

    public String getNom_resp() {
        return nom_resp;
    }

    public void setNom_resp(String nom_resp) {
        this.nom_resp = nom_resp;
    }

    public String getTheme_cogest() {
        return theme_cogest;
    }

    public void setTheme_cogest(String theme_cogest) {
        this.theme_cogest = theme_cogest;
    }

    public String getDescript_cogest() {
        return descript_cogest;
    }

    public void setDescript_cogest(String descript_cogest) {
        this.descript_cogest = descript_cogest;
    }

    public String getDeb_cogest() {
        return deb_cogest;
    }

    public void setDeb_cogest(String deb_cogest) {
        this.deb_cogest = deb_cogest;
    }

    public String getFin_cogest() {
        return fin_cogest;
    }

    public void setFin_cogest(String fin_cogest) {
        this.fin_cogest = fin_cogest;
    }

    public String getPays_cogest() {
        return pays_cogest;
    }

    public void setPays_cogest(String pays_cogest) {
        this.pays_cogest = pays_cogest;
    }

    public String getCommune_cogest() {
        return commune_cogest;
    }

    public void setCommune_cogest(String commune_cogest) {
        this.commune_cogest = commune_cogest;
    }

    public String getVillage_cogest() {
        return village_cogest;
    }

    public void setVillage_cogest(String village_cogest) {
        this.village_cogest = village_cogest;
    }

    public String getOrg_cogest() {
        return org_cogest;
    }

    public void setOrg_cogest(String org_cogest) {
        this.org_cogest = org_cogest;
    }

    public String getContact_grp() {
        return contact_grp;
    }

    public void setContact_grp(String contact_grp) {
        this.contact_grp = contact_grp;
    }

    public int getNb_pers() {
        return nb_pers;
    }

    /**
     * Stores the count as given; negative values and values below nb_fem are accepted.
     */
    public void setNb_pers(int nb_pers) {
        this.nb_pers = nb_pers;
    }

    public int getOp_lab_1() {
        return op_lab_1;
    }

    public void setOp_lab_1(int op_lab_1) {
        this.op_lab_1 = op_lab_1;
    }

    public int getOp_lab_2() {
        return op_lab_2;
    }

    public void setOp_lab_2(int op_lab_2) {
        this.op_lab_2 = op_lab_2;
    }

    public String getQualite_pers() {
        return qualite_pers;
    }

    public void setQualite_pers(String qualite_pers) {
        this.qualite_pers = qualite_pers;
    }

    public String getImg_cogest1() {
        return img_cogest1;
    }

    public void setImg_cogest1(String img_cogest1) {
        this.img_cogest1 = img_cogest1;
    }

    public String getImg_cogest2() {
        return img_cogest2;
    }

    public void setImg_cogest2(String img_cogest2) {
        this.img_cogest2 = img_cogest2;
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

    public int getNb_fem() {
        return nb_fem;
    }

    public void setNb_fem(int nb_fem) {
        this.nb_fem = nb_fem;
    }

    public String getImg_cogest3() {
        return img_cogest3;
    }

    public void setImg_cogest3(String img_cogest3) {
        this.img_cogest3 = img_cogest3;
    }

    public String getImg_cogest4() {
        return img_cogest4;
    }

    public void setImg_cogest4(String img_cogest4) {
        this.img_cogest4 = img_cogest4;
    }
}
