/*
 * Carries the logged-in pepiniere operator as fixed values: the constructor sets every private
 * field in one call, and the getters hand them back as stored. There are no setters to change them
 * later.
 */
package com.tortavan.waptraining.Models;

/**
 * The logged-in pepiniere operator, as read from the login_pep response.
 */
public class UserPepiniere {
    private int id;
    private String nom;
    private String prenom;
    private String phone1;
    private String phone2;
    private String commune;
    private String village;
    private String ong;
    private String created_at;
    private boolean connected;

    /**
     * Apart from id and the final boolean, the arguments are all Strings in field order, so
     * swapping two of them compiles and silently stores them in the wrong fields.
     */
    public UserPepiniere(int id, String nom, String prenom, String phone1, String phone2, String commune, String village, String ong, String created_at, boolean connected) {
        this.id = id;
        this.nom = nom;
        this.prenom = prenom;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.commune = commune;
        this.village = village;
        this.ong = ong;
        this.created_at = created_at;
        this.connected = connected;
    }

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getCommune() {
        return commune;
    }

    public String getVillage() {
        return village;
    }

    public String getOng() {
        return ong;
    }

    public String getCreated_at() {
        return created_at;
    }
}
