/*
 * Holds one HIMO work site in eighteen fields read through getters only. The full constructor sets
 * all of them. The short one fills only what a list shows and leaves the rest at Java defaults, so
 * a getter's result depends on which constructor built the object.
 */
package com.tortavan.waptraining.Models;

/**
 * One HIMO work site record. Images hold "directory---name" references.
 */
public class Himo {
    private int id;
    private int user_id;
    private String pays;
    private String debut_date;
    private String fin_date;
    private String commune;
    private String lieu;
    private String description;
    private int nbr_pers;
    /**
     * Daily cost is an int, while the total cost is a double.
     */
    private int cout_jrnl;
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String type_ouvrage;
    private double cout_total;
    private double lati;
    private double longi;

    /**
     * Arguments follow the field order; pays through description are five adjacent Strings, so
     * their order must be kept by the caller.
     */
    public Himo(int id, int user_id, String pays, String debut_date, String fin_date, String commune, String lieu, String description, int nbr_pers, int cout_jrnl, String img1, String img2, String img3, String img4, String type_ouvrage, double cout_total, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.pays = pays;
        this.debut_date = debut_date;
        this.fin_date = fin_date;
        this.commune = commune;
        this.lieu = lieu;
        this.description = description;
        this.nbr_pers = nbr_pers;
        this.cout_jrnl = cout_jrnl;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.img4 = img4;
        this.type_ouvrage = type_ouvrage;
        this.cout_total = cout_total;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * List copy: only these fields are set, every other String stays null and every number 0.
     */
    public Himo(int id, String debut_date, String fin_date, String commune, String lieu, int nbr_pers) {
        this.id = id;
        this.debut_date = debut_date;
        this.fin_date = fin_date;
        this.commune = commune;
        this.lieu = lieu;
        this.nbr_pers = nbr_pers;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getPays() {
        return pays;
    }

    public String getDebut_date() {
        return debut_date;
    }

    public String getFin_date() {
        return fin_date;
    }

    public String getCommune() {
        return commune;
    }

    public String getLieu() {
        return lieu;
    }

    /**
     * Null when the object came from the list constructor.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set by both constructors.
     */
    public int getNbr_pers() {
        return nbr_pers;
    }

    public int getCout_jrnl() {
        return cout_jrnl;
    }

    /**
     * Null on a list copy, like the other three images.
     */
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

    /**
     * Null on a list copy.
     */
    public String getType_ouvrage() {
        return type_ouvrage;
    }

    /**
     * 0.0 on a list copy, which cannot be told apart from a real zero cost.
     */
    public double getCout_total() {
        return cout_total;
    }

    /**
     * 0.0 on a list copy, like longi.
     */
    public double getLati() {
        return lati;
    }

    public double getLongi() {
        return longi;
    }
}
