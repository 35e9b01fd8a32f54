package com.tortavan.waptraining.Models;

/**
 * One entry of the history of sent records: what was sent, where, and when.
 */
public class Fichier {
    private String theme;
    private String lieu;
    private String created_at;

    public Fichier(String theme, String lieu, String created_at) {
        this.theme = theme;
        this.lieu = lieu;
        this.created_at = created_at;
    }

    public String getTheme() {
        return theme;
    }

    public String getLieu() {
        return lieu;
    }

    public String getCreated_at() {
        return created_at;
    }
}
