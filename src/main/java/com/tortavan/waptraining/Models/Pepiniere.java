/*
 * Holds one tree nursery in 34 fields read through getters only. The full constructor sets every
 * field. The short list constructor sets ten, and the others keep Java defaults, so a list copy
 * returns null or 0 from most getters. Counts and capacity are ints, while the area and position
 * are doubles.
 */
package com.tortavan.waptraining.Models;

/**
 * One pepiniere (tree nursery). online_id is the server's id; id is the local row id.
 * espece_pepiniere holds the species rows joined by "__@@__"; images hold "directory---name"
 * references.
 */
public class Pepiniere {
    private int id;
    private int user_id;
    /**
     * An int here, whereas Dkti keeps its server id as text.
     */
    private int online_id;
    private int etat_data;
    private String nom_pepiniere;
    private String commune;
    private String village;
    private String nom_pep;
    private String phone1;
    private String phone2;
    private int an_exp;
    private int capacity;
    /**
     * Initial plant counts, split between pots and bare roots; the two fields below hold the
     * current counts in the same split.
     */
    private int nbr_plant_pot_init;
    private int nbr_plant_racine_init;
    private int nbr_plant_pot_actu;
    private int nbr_plant_racine_actu;
    private String ong_appartenance;
    private String statut_site;
    private String material_dispo;
    private String date_actu;
    private String espece_pepiniere;
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String coord1;
    private String coord2;
    private String coord3;
    private String coord4;
    private String created_at;
    private String updated_at;
    /**
     * Declared area as a double.
     */
    private double superficie_declare;
    private double lati;
    private double longi;

    /**
     * 34 arguments in field order; many neighbouring ints and Strings share a type, so a swap
     * compiles and stores values in the wrong fields.
     */
    public Pepiniere(int id, int user_id, int online_id, int etat_data, String nom_pepiniere, String commune, String village, String nom_pep, String phone1, String phone2, int an_exp, int capacity, int nbr_plant_pot_init, int nbr_plant_racine_init, int nbr_plant_pot_actu, int nbr_plant_racine_actu, String ong_appartenance, String statut_site, String material_dispo, String date_actu, String espece_pepiniere, String img1, String img2, String img3, String img4, String coord1, String coord2, String coord3, String coord4, String created_at, String updated_at, double superficie_declare, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.nom_pepiniere = nom_pepiniere;
        this.commune = commune;
        this.village = village;
        this.nom_pep = nom_pep;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.an_exp = an_exp;
        this.capacity = capacity;
        this.nbr_plant_pot_init = nbr_plant_pot_init;
        this.nbr_plant_racine_init = nbr_plant_racine_init;
        this.nbr_plant_pot_actu = nbr_plant_pot_actu;
        this.nbr_plant_racine_actu = nbr_plant_racine_actu;
        this.ong_appartenance = ong_appartenance;
        this.statut_site = statut_site;
        this.material_dispo = material_dispo;
        this.date_actu = date_actu;
        this.espece_pepiniere = espece_pepiniere;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.img4 = img4;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.coord3 = coord3;
        this.coord4 = coord4;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.superficie_declare = superficie_declare;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * List copy: only these fields are set, every other String stays null and every number 0.
     */
    public Pepiniere(int id, int user_id, String nom_pepiniere, String commune, String village, String nom_pep, String espece_pepiniere, String updated_at, double lati, double longi) {
        // Sets updated_at but not created_at, and keeps lati and longi so a list copy can still be
        // placed by position.
        this.id = id;
        this.user_id = user_id;
        this.nom_pepiniere = nom_pepiniere;
        this.commune = commune;
        this.village = village;
        this.nom_pep = nom_pep;
        this.espece_pepiniere = espece_pepiniere;
        this.updated_at = updated_at;
        this.lati = lati;
        this.longi = longi;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * 0 on a list copy.
     */
    public int getOnline_id() {
        return online_id;
    }

    /**
     * 0 on a list copy.
     */
    public int getEtat_data() {
        return etat_data;
    }

    public String getNom_pepiniere() {
        return nom_pepiniere;
    }

    public String getCommune() {
        return commune;
    }

    public String getVillage() {
        return village;
    }

    public String getNom_pep() {
        return nom_pep;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public int getAn_exp() {
        return an_exp;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getNbr_plant_pot_init() {
        return nbr_plant_pot_init;
    }

    public int getNbr_plant_racine_init() {
        return nbr_plant_racine_init;
    }

    public int getNbr_plant_pot_actu() {
        return nbr_plant_pot_actu;
    }

    public int getNbr_plant_racine_actu() {
        return nbr_plant_racine_actu;
    }

    public String getOng_appartenance() {
        return ong_appartenance;
    }

    public String getStatut_site() {
        return statut_site;
    }

    public String getMaterial_dispo() {
        return material_dispo;
    }

    public String getDate_actu() {
        return date_actu;
    }

    public String getEspece_pepiniere() {
        return espece_pepiniere;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getCoord1() {
        return coord1;
    }

    public String getCoord2() {
        return coord2;
    }

    public String getCoord3() {
        return coord3;
    }

    public String getCoord4() {
        return coord4;
    }

    /**
     * Null on a list copy, while getUpdated_at is filled by both constructors.
     */
    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * 0.0 on a list copy.
     */
    public double getSuperficie_declare() {
        return superficie_declare;
    }

    public double getLati() {
        return lati;
    }

    public double getLongi() {
        return longi;
    }
}
