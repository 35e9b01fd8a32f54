/*
 * Holds one record of theme, activity dates, description, image string, animateurs and total cost,
 * set through the nine-value constructor or the setters, with no logic beyond reading and writing
 * them.
 */
package com.tortavan.waptraining.Models;

public class Paiement {
    private  int id ;
    private  int user_id ;
    private String theme ;
    /**
     * debut_act and fin_act are free strings that are neither parsed nor compared.
     */
    private String debut_act ;
    private String fin_act ;
    private String description ;
    private String img1 ;
    /**
     * animateurs holds whatever single string is supplied, with no structure imposed.
     */
    private String animateurs ;
    /**
     * cout_total is an int stored as given; nothing derives it from other fields.
     */
    private int cout_total ;

    /**
     * Leaves the strings null and id, user_id and cout_total at 0.
     */
    public Paiement() {
    }

    /**
     * Copies nine arguments unchanged; description comes before img1 in the parameter list,
     * although its accessors are declared last.
     */
    public Paiement(int id, int user_id, String theme, String debut_act, String fin_act, String description, String img1, String animateurs, int cout_total) {
        this.id = id;
        this.user_id = user_id;
        this.theme = theme;
        this.debut_act = debut_act;
        this.fin_act = fin_act;
        this.description = description;
        this.img1 = img1;
        this.animateurs = animateurs;
        this.cout_total = cout_total;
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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDebut_act() {
        return debut_act;
    }

    public void setDebut_act(String debut_act) {
        this.debut_act = debut_act;
    }

    public String getFin_act() {
        return fin_act;
    }

    public void setFin_act(String fin_act) {
        this.fin_act = fin_act;
    }

    public String getAnimateurs() {
        return animateurs;
    }

    public void setAnimateurs(String animateurs) {
        this.animateurs = animateurs;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public int getCout_total() {
        return cout_total;
    }

    public void setCout_total(int cout_total) {
        this.cout_total = cout_total;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
