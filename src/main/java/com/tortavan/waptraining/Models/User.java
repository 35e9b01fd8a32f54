/*
 * Carries the logged-in user's profile as fixed values: the constructor fills every private field
 * in one call and the getters return them as stored. There are no setters, so an instance keeps
 * the values it was built with.
 */
package com.tortavan.waptraining.Models;

/**
 * The logged-in user, as read from the login response.
 */
public class User {
    private int id;
    private String nom_complet;
    private String identifiant;
    private String titre;
    private String email;
    private String pays;
    private String ville;
    private String tel1;
    private String image;
    private String created_at;

    /**
     * Arguments must come in this order. All but id are Strings, so a caller that swaps two of
     * them still compiles and puts the values in the wrong fields.
     */
    public User(int id, String nom_complet, String identifiant, String titre, String email, String pays, String ville, String tel1, String image, String created_at) {
        this.id = id;
        this.nom_complet = nom_complet;
        this.identifiant = identifiant;
        this.titre = titre;
        this.email = email;
        this.pays = pays;
        this.ville = ville;
        this.tel1 = tel1;
        this.image = image;
        this.created_at = created_at;
    }

    public int getId() {
        return id;
    }

    public String getNom_complet() {
        return nom_complet;
    }

    public String getIdentifiant() {
        return identifiant;
    }

    public String getTitre() {
        return titre;
    }

    public String getEmail() {
        return email;
    }

    public String getPays() {
        return pays;
    }

    public String getVille() {
        return ville;
    }

    public String getTel1() {
        return tel1;
    }

    public String getCreated_at() {
        return created_at;
    }
}
