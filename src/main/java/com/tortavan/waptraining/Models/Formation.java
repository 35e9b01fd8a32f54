/*
 * Holds one record built from text fields for names, dates, places, theme and organisers, int
 * counts, image strings, four coord strings and the two doubles lati and longi. Three constructors
 * fill different subsets: the full one takes all 34 values, the nine-value one takes id, dates,
 * place, theme and the position, and the four-value one takes only the int keys id, user_id,
 * online_id and etat_data. Anything a constructor does not set stays null, 0 or 0.0 until a setter
 * is called. No method checks or derives a value, so dates, counts and positions are kept exactly
 * as supplied.
 */
package com.tortavan.waptraining.Models;

public class Formation {
    /**
     * id is set by all three non-empty constructors; online_id and etat_data are plain ints with
     * no rule attached here, and they stay 0 when the nine-value constructor is used.
     */
    private int id ;
    private int user_id ;
    private int online_id ;
    private int etat_data ;

    private String nom_editeur ;
    private String titre_editeur ;
    private String nom_form ;
    /**
     * deb_form and fin_form are strings, and nothing compares them, so an end that precedes the
     * start is accepted.
     */
    private String deb_form ;
    private String fin_form ;
    private String pays_form ;
    private String lieu_form ;
    private String village_form ;
    private String theme ;
    private String org_form ;
    private String org_bene ;
    private String contact_groupe ;
    /**
     * satisfaction is stored as a string, with no fixed set of values enforced.
     */
    private String satisfaction ;

    /**
     * Group sizes are ints, and nothing keeps membre_actif at or below membre_grp.
     */
    private int membre_grp ;
    private  int membre_actif ;

    private int nb_h ;
    private int nb_f ;
    /**
     * nb_total is stored as given and is not recomputed from nb_h and nb_f: for nb_h 12 and nb_f 9
     * it holds 21 only if the caller passes or sets 21.
     */
    private int nb_total ;
    /**
     * The image fields hold strings only; this class neither loads nor checks what they refer to.
     */
    private String img_classe ;
    private String img_eval ;
    private String img_presence ;
    private String img_presence2 ;
    /**
     * Unset lati and longi read as 0.0, which cannot be told apart from a stored position of 0.0,
     * 0.0.
     */
    private double lati ;
    private double longi ;

    /**
     * These two counts are strings, unlike nb_h, nb_f and nb_total, so a caller must parse them
     * before doing any arithmetic.
     */
    private String nbr_deplace_interne ;
    private String nbr_jeune ;

    /**
     * coord1 to coord4 are four independent strings, set only by the full constructor or by their
     * own setters.
     */
    private String coord1  ;
    private String coord2  ;
    private  String  coord3  ;
    private  String coord4   ;

    /**
     * All fields start at their defaults: strings null, ints 0 and doubles 0.0.
     */
    public Formation(){}

    /**
     * Copies 34 arguments straight into the fields with the same names. Many neighbouring
     * parameters share the type String or int, so a swapped pair at a call site compiles and is
     * stored without any error.
     */
    public Formation(int id, int user_id, int online_id, int etat_data, String nom_editeur, String titre_editeur, String nom_form, String deb_form, String fin_form, String pays_form, String lieu_form, String village_form, String theme, String org_form, String org_bene, String contact_groupe, String satisfaction, int membre_grp, int membre_actif, int nb_h, int nb_f, int nb_total, String img_classe, String img_eval, String img_presence, String img_presence2, double lati, double longi, String nbr_deplace_interne, String nbr_jeune, String coord1, String coord2, String coord3, String coord4) {
        this.id = id;
        this.user_id = user_id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.nom_editeur = nom_editeur;
        this.titre_editeur = titre_editeur;
        this.nom_form = nom_form;
        this.deb_form = deb_form;
        this.fin_form = fin_form;
        this.pays_form = pays_form;
        this.lieu_form = lieu_form;
        this.village_form = village_form;
        this.theme = theme;
        this.org_form = org_form;
        this.org_bene = org_bene;
        this.contact_groupe = contact_groupe;
        this.satisfaction = satisfaction;
        this.membre_grp = membre_grp;
        this.membre_actif = membre_actif;
        this.nb_h = nb_h;
        this.nb_f = nb_f;
        this.nb_total = nb_total;
        this.img_classe = img_classe;
        this.img_eval = img_eval;
        this.img_presence = img_presence;
        this.img_presence2 = img_presence2;
        this.lati = lati;
        this.longi = longi;
        this.nbr_deplace_interne = nbr_deplace_interne;
        this.nbr_jeune = nbr_jeune;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.coord3 = coord3;
        this.coord4 = coord4;
    }

    /**
     * Sets id, nom_form, the two dates, lieu_form, village_form, theme and the position. pays_form
     * is not among its parameters, and user_id, online_id, etat_data, the counts and the images
     * keep their defaults.
     */
    public Formation(int id, String nom_form, String deb_form, String fin_form, String lieu_form, String village_form, String theme, double lati, double longi) {
        this.id = id;
        this.nom_form = nom_form;
        this.deb_form = deb_form;
        this.fin_form = fin_form;
        this.lieu_form = lieu_form;
        this.village_form = village_form;
        this.theme = theme;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Sets only the four int keys; every text, count, image and position field stays at its
     * default until set.
     */
    public Formation(int id, int user_id, int online_id, int etat_data){
        this.id = id ;
        this.user_id = user_id ;
        this.online_id = online_id ;
        this.etat_data = etat_data ;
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

    public String getNom_editeur() {
        return nom_editeur;
    }

    public void setNom_editeur(String nom_editeur) {
        this.nom_editeur = nom_editeur;
    }

    public String getTitre_editeur() {
        return titre_editeur;
    }

    public void setTitre_editeur(String titre_editeur) {
        this.titre_editeur = titre_editeur;
    }

    public String getNom_form() {
        return nom_form;
    }

    public void setNom_form(String nom_form) {
        this.nom_form = nom_form;
    }

    public String getDeb_form() {
        return deb_form;
    }

    public void setDeb_form(String deb_form) {
        this.deb_form = deb_form;
    }

    public String getFin_form() {
        return fin_form;
    }

    public void setFin_form(String fin_form) {
        this.fin_form = fin_form;
    }

    public String getPays_form() {
        return pays_form;
    }

    public void setPays_form(String pays_form) {
        this.pays_form = pays_form;
    }

    public String getLieu_form() {
        return lieu_form;
    }

    public void setLieu_form(String lieu_form) {
        this.lieu_form = lieu_form;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getOrg_form() {
        return org_form;
    }

    public void setOrg_form(String org_form) {
        this.org_form = org_form;
    }

    public String getOrg_bene() {
        return org_bene;
    }

    public void setOrg_bene(String org_bene) {
        this.org_bene = org_bene;
    }

    public String getContact_groupe() {
        return contact_groupe;
    }

    public void setContact_groupe(String contact_groupe) {
        this.contact_groupe = contact_groupe;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public int getNb_h() {
        return nb_h;
    }

    public void setNb_h(int nb_h) {
        this.nb_h = nb_h;
    }

    public int getNb_f() {
        return nb_f;
    }

    public void setNb_f(int nb_f) {
        this.nb_f = nb_f;
    }

    public int getNb_total() {
        return nb_total;
    }

    public void setNb_total(int nb_total) {
        this.nb_total = nb_total;
    }

    public String getImg_classe() {
        return img_classe;
    }

    public void setImg_classe(String img_classe) {
        this.img_classe = img_classe;
    }

    public String getImg_eval() {
        return img_eval;
    }

    public void setImg_eval(String img_eval) {
        this.img_eval = img_eval;
    }

    public String getImg_presence() {
        return img_presence;
    }

    public void setImg_presence(String img_presence) {
        this.img_presence = img_presence;
    }

    public String getImg_presence2() {
        return img_presence2;
    }

    public void setImg_presence2(String img_presence2) {
        this.img_presence2 = img_presence2;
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

    /**
     * Like every setter in this class, setVillage_form stores its argument as is, null included.
     */
    public String getVillage_form() {
        return village_form;
    }

    public void setVillage_form(String village_form) {
        this.village_form = village_form;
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

    public int getOnline_id() {
        return online_id;
    }

    public void setOnline_id(int online_id) {
        this.online_id = online_id;
    }

    /**
     * Returns 0 for any record built by the nine-value or no-argument constructor, because only
     * the full and four-value constructors take etat_data.
     */
    public int getEtat_data() {
        return etat_data;
    }

    public void setEtat_data(int etat_data) {
        this.etat_data = etat_data;
    }

    public String getNbr_deplace_interne() {
        return nbr_deplace_interne;
    }

    public void setNbr_deplace_interne(String nbr_deplace_interne) {
        this.nbr_deplace_interne = nbr_deplace_interne;
    }

    public String getNbr_jeune() {
        return nbr_jeune;
    }

    public void setNbr_jeune(String nbr_jeune) {
        this.nbr_jeune = nbr_jeune;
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
