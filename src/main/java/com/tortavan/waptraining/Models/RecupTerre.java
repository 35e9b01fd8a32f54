/*
 * Holds one record as a mutable bean with no logic of its own: eight int fields, twenty-three
 * String fields and four double fields, each read and written through exactly one getter and one
 * setter. Three constructors fill different subsets of fields. Any field a constructor does not
 * take keeps its Java default, so a caller cannot assume a field was filled unless its constructor
 * or a later setter set it. No setter checks its argument, so nulls, negatives, empty strings and
 * NaN are stored exactly as given.
 */
package com.tortavan.waptraining.Models;

/**
 * Neither equals nor hashCode is overridden, so two instances holding identical values still
 * compare unequal and act as separate keys in hash-based collections.
 */
public class RecupTerre {
    /**
     * Every one of these ints reads 0 until set, so a 0 from a getter may mean either "never
     * filled" or a real zero.
     */
    private int id,user_id,online_id,etat_data,nbr_hom,nbr_fem,nbr_plant,nbr_plant_actu;
    /**
     * superficie_declare is kept as raw text while superficie_mesure is a double, and nothing in
     * the class parses one or compares it with the other.
     */
    private String nom_resp,type_recup,descript_recup,debut_recup,fin_recup,pays_recup,lieu_recup,village_recup,superficie_declare,org_recup;
    /**
     * coord1 to coord4 and map_coord are Strings separate from the lati and longi doubles, and no
     * code here keeps them consistent.
     */
    private String contact_grp,img_recup1,img_recup2,img_recup3,img_recup4,coord1,coord2,coord3,coord4,espece,date_plant_actu,map_coord,map_file_path;
    /**
     * These doubles default to 0.0, so a record built by the short constructors reports a
     * perimetre of 0.0, which looks the same as a measured zero.
     */
    private double lati,longi,perimetre,superficie_mesure;

    /**
     * Leaves every String null and every number zero, so each field the caller later reads must
     * first be filled through its setter.
     */
    public RecupTerre() {
    }



    /**
     * Sets all 35 fields, but the parameter order differs from the declaration order: nbr_hom and
     * nbr_fem follow contact_grp, coord1 to coord4 follow img_recup4, and perimetre and
     * superficie_mesure follow map_file_path. Long runs of same-typed parameters mean swapped
     * arguments still compile. For example, passing a coordinate string in the img_recup4 slot and
     * an image string in coord1 gives no error and stores each value in the wrong field.
     */
    public RecupTerre(int id, int user_id, int online_id, int etat_data, String nom_resp, String type_recup, String descript_recup,
                      String debut_recup, String fin_recup, String pays_recup, String lieu_recup, String village_recup,
                      String superficie_declare, String org_recup, String contact_grp, int nbr_hom, int nbr_fem, String img_recup1,
                      String img_recup2, String img_recup3, String img_recup4, String coord1, String coord2, String coord3,
                      String coord4, double lati, double longi, String map_coord, String map_file_path, double perimetre,
                      double superficie_mesure, int nbr_plant, int nbr_plant_actu, String espece, String date_plant_actu) {
        this.id = id;
        this.user_id = user_id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.nom_resp = nom_resp;
        this.type_recup = type_recup;
        this.descript_recup = descript_recup;
        this.debut_recup = debut_recup;
        this.fin_recup = fin_recup;
        this.pays_recup = pays_recup;
        this.lieu_recup = lieu_recup;
        this.village_recup = village_recup;
        this.superficie_declare = superficie_declare;
        this.org_recup = org_recup;
        this.contact_grp = contact_grp;
        this.nbr_hom = nbr_hom;
        this.nbr_fem = nbr_fem;
        this.img_recup1 = img_recup1;
        this.img_recup2 = img_recup2;
        this.img_recup3 = img_recup3;
        this.img_recup4 = img_recup4;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.coord3 = coord3;
        this.coord4 = coord4;
        this.lati = lati;
        this.longi = longi;
        this.map_coord = map_coord;
        this.map_file_path = map_file_path;
        this.perimetre = perimetre;
        this.superficie_mesure = superficie_mesure;
        this.nbr_plant = nbr_plant;
        this.nbr_plant_actu = nbr_plant_actu;
        this.espece = espece;
        this.date_plant_actu = date_plant_actu;
    }

    /**
     * Fills ten fields only. user_id, online_id, etat_data, nbr_hom, nbr_fem, nbr_plant and
     * nbr_plant_actu stay 0, nom_resp, the images, the coord fields and map_file_path stay null,
     * and perimetre stays 0.0.
     */
    public RecupTerre(int id, String type_recup, String debut_recup, String fin_recup, String lieu_recup, String village_recup, String contact_grp, double lati, double longi, double superficie_mesure) {
        this.id = id;
        this.type_recup = type_recup;
        this.debut_recup = debut_recup;
        this.fin_recup = fin_recup;
        this.lieu_recup = lieu_recup;
        this.village_recup = village_recup;
        this.contact_grp = contact_grp;
        this.lati = lati;
        this.longi = longi;
        this.superficie_mesure = superficie_mesure;
    }

    /**
     * Fills only the four int fields, so every String getter on such an instance returns null and
     * lati, longi, perimetre and superficie_mesure return 0.0 until the setters are called.
     */
    public RecupTerre(int id, int user_id, int online_id, int etat_data) {
        this.id = id;
        this.user_id = user_id;
        this.online_id = online_id;
        this.etat_data = etat_data;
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

    public String getNom_resp() {
        return nom_resp;
    }

    public void setNom_resp(String nom_resp) {
        this.nom_resp = nom_resp;
    }

    public String getType_recup() {
        return type_recup;
    }

    public void setType_recup(String type_recup) {
        this.type_recup = type_recup;
    }

    public String getDescript_recup() {
        return descript_recup;
    }

    public void setDescript_recup(String descript_recup) {
        this.descript_recup = descript_recup;
    }

    public String getDebut_recup() {
        return debut_recup;
    }

    public void setDebut_recup(String debut_recup) {
        this.debut_recup = debut_recup;
    }

    public String getFin_recup() {
        return fin_recup;
    }

    public void setFin_recup(String fin_recup) {
        this.fin_recup = fin_recup;
    }

    public String getPays_recup() {
        return pays_recup;
    }

    public void setPays_recup(String pays_recup) {
        this.pays_recup = pays_recup;
    }

    public String getLieu_recup() {
        return lieu_recup;
    }

    public void setLieu_recup(String lieu_recup) {
        this.lieu_recup = lieu_recup;
    }

    public String getVillage_recup() {
        return village_recup;
    }

    public void setVillage_recup(String village_recup) {
        this.village_recup = village_recup;
    }

    /**
     * Returns the text unchanged, so any numeric use needs parsing by the caller, which must also
     * handle null and non-numeric input.
     */
    public String getSuperficie_declare() {
        return superficie_declare;
    }

    public void setSuperficie_declare(String superficie_declare) {
        this.superficie_declare = superficie_declare;
    }

    public String getOrg_recup() {
        return org_recup;
    }

    public void setOrg_recup(String org_recup) {
        this.org_recup = org_recup;
    }

    public String getContact_grp() {
        return contact_grp;
    }

    public void setContact_grp(String contact_grp) {
        this.contact_grp = contact_grp;
    }

    public int getNbr_hom() {
        return nbr_hom;
    }

    public void setNbr_hom(int nbr_hom) {
        this.nbr_hom = nbr_hom;
    }

    public int getNbr_fem() {
        return nbr_fem;
    }

    public void setNbr_fem(int nbr_fem) {
        this.nbr_fem = nbr_fem;
    }

    public String getImg_recup1() {
        return img_recup1;
    }

    public void setImg_recup1(String img_recup1) {
        this.img_recup1 = img_recup1;
    }

    public String getImg_recup2() {
        return img_recup2;
    }

    public void setImg_recup2(String img_recup2) {
        this.img_recup2 = img_recup2;
    }

    public String getImg_recup3() {
        return img_recup3;
    }

    public void setImg_recup3(String img_recup3) {
        this.img_recup3 = img_recup3;
    }

    public String getImg_recup4() {
        return img_recup4;
    }

    public void setImg_recup4(String img_recup4) {
        this.img_recup4 = img_recup4;
    }

    /**
     * Returns 0.0 both when latitude was never set and when it was set to 0.0, so the two cases
     * cannot be told apart here.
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

    public String getMap_coord() {
        return map_coord;
    }

    public void setMap_coord(String map_coord) {
        this.map_coord = map_coord;
    }

    public String getMap_file_path() {
        return map_file_path;
    }

    public void setMap_file_path(String map_file_path) {
        this.map_file_path = map_file_path;
    }

    public double getPerimetre() {
        return perimetre;
    }

    public void setPerimetre(double perimetre) {
        this.perimetre = perimetre;
    }

    /**
     * Returns the stored double independently of getSuperficie_declare and getPerimetre, with no
     * check that the three agree.
     */
    public double getSuperficie_mesure() {
        return superficie_mesure;
    }

    public void setSuperficie_mesure(double superficie_mesure) {
        this.superficie_mesure = superficie_mesure;
    }

    public int getNbr_plant() {
        return nbr_plant;
    }

    public void setNbr_plant(int nbr_plant) {
        this.nbr_plant = nbr_plant;
    }

    public int getNbr_plant_actu() {
        return nbr_plant_actu;
    }

    public void setNbr_plant_actu(int nbr_plant_actu) {
        this.nbr_plant_actu = nbr_plant_actu;
    }

    public String getEspece() {
        return espece;
    }

    public void setEspece(String espece) {
        this.espece = espece;
    }

    public String getDate_plant_actu() {
        return date_plant_actu;
    }

    public void setDate_plant_actu(String date_plant_actu) {
        this.date_plant_actu = date_plant_actu;
    }

    /**
     * The four coord setters and the lati and longi setters write separate fields, so updating one
     * group leaves the other unchanged.
     */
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
