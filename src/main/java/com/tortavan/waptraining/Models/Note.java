/*
 * Holds one downloaded comment in nine fields set by the constructor, with no setters. The
 * activity it comments on is described by the animateur, theme, place and date fields, and its
 * text by details and commentaire.
 */
package com.tortavan.waptraining.Models;

/**
 * One comment downloaded from the server.
 */
public class Note {
    private int id;
    private String auteur;
    private String animateur;
    private String theme;
    private String lieu_act;
    /**
     * The activity date and created_at are kept as plain text, not parsed.
     */
    private String date_act;
    private String details;
    private String commentaire;
    private String created_at;

    /**
     * Nine arguments in field order; the eight Strings after id are positional, so their order
     * must match what the caller read.
     */
    public Note(int id, String auteur, String animateur, String theme, String lieu_act, String date_act, String details, String commentaire, String created_at) {
        this.id = id;
        this.auteur = auteur;
        this.animateur = animateur;
        this.theme = theme;
        this.lieu_act = lieu_act;
        this.date_act = date_act;
        this.details = details;
        this.commentaire = commentaire;
        this.created_at = created_at;
    }

    public String getAuteur() {
        return auteur;
    }

    public String getAnimateur() {
        return animateur;
    }

    public String getTheme() {
        return theme;
    }

    public String getLieu_act() {
        return lieu_act;
    }

    public String getDate_act() {
        return date_act;
    }

    public String getDetails() {
        return details;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public String getCreated_at() {
        return created_at;
    }
}
