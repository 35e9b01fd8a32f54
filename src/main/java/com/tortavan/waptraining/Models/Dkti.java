/*
 * Holds one DKTI record in twelve fields that are set only by the constructor and read through
 * getters, with no setters, so a changed record means building a new object.
 */
package com.tortavan.waptraining.Models;

/**
 * One DKTI record. online_id is the server's id, kept as text.
 */
public class Dkti {
    private int id;
    private String online_id;
    private String animateur;
    private String type_intervention;
    private String debut;
    private String fin;
    private String commune;
    private String village;
    private String contact_grp;
    /**
     * Measured area as a double, unlike the text fields.
     */
    private double superficie_mesure;
    private double lati;
    private double longi;

    /**
     * Arguments follow the field order; seven of them are adjacent Strings, so swapping two still
     * compiles and silently stores the values in the wrong fields.
     */
    public Dkti(int id, String online_id, String animateur, String type_intervention, String debut, String fin, String commune, String village, String contact_grp, double superficie_mesure, double lati, double longi) {
        this.id = id;
        this.online_id = online_id;
        this.animateur = animateur;
        this.type_intervention = type_intervention;
        this.debut = debut;
        this.fin = fin;
        this.commune = commune;
        this.village = village;
        this.contact_grp = contact_grp;
        this.superficie_mesure = superficie_mesure;
        this.lati = lati;
        this.longi = longi;
    }

    public int getId() {
        return id;
    }

    public String getOnline_id() {
        return online_id;
    }

    public String getAnimateur() {
        return animateur;
    }

    public String getType_intervention() {
        return type_intervention;
    }

    public String getDebut() {
        return debut;
    }

    public String getFin() {
        return fin;
    }

    public String getCommune() {
        return commune;
    }

    public String getVillage() {
        return village;
    }

    public String getContact_grp() {
        return contact_grp;
    }

    public double getSuperficie_mesure() {
        return superficie_mesure;
    }

    public double getLati() {
        return lati;
    }

    public double getLongi() {
        return longi;
    }
}
