/*
 * Holds one counting observation as a plain mutable object with twenty-one private fields, a
 * getter and setter for each, and three constructors. The full constructor assigns every field,
 * the eight-argument one fills only the observer, date, place, overall count and coordinates, and
 * the no-argument one assigns nothing. No method computes, converts or validates a value, so each
 * getter returns what was stored, and any unassigned field reads 0, 0.0 or null.
 */
package com.tortavan.waptraining.Models;

public class ComptageEH {
    private int id;
    private int user_id;
    private String nom_observ;
    /**
     * The observation date is a raw string with no parsing or format check.
     */
    private String date_observ;
    private String commune;
    private String village;
    /**
     * The overall count is stored independently of the group, branch and tree counts below, so no
     * sum or consistency between them is enforced.
     */
    private int nbr_total_eh;
    private int nbr_group;
    private int nbr_group_branch;
    private int nbr_branch_arbre;
    private int nbr_arbre;
    /**
     * These three fields are Strings while the matching counts above are ints, and no code
     * converts between the two. For example, setting nbr_group to 3 leaves nbr_by_group unchanged.
     */
    private String nbr_by_group;
    private String nbr_by_branch;
    private String nbr_by_arbre;
    private String commentaire;
    /**
     * The four image fields are plain strings that accept null or empty values without any check.
     */
    private String img_colonie1;
    private  String img_colonie2;
    private String img_colonie3;
    private String img_colonie4;
    /**
     * The coordinates stay 0.0 only when the no-argument constructor is used.
     */
    private double lati;
    private double longi;

    public ComptageEH() {
    }

    /**
     * Assigns all twenty-one fields in declaration order. The five int counts and the adjacent
     * String fields are positional, so swapped arguments of the same type compile and are stored
     * in the wrong fields.
     */
    public ComptageEH(int id, int user_id, String nom_observ, String date_observ, String commune, String village, int nbr_total_eh, int nbr_group, int nbr_group_branch, int nbr_branch_arbre, int nbr_arbre, String nbr_by_group, String nbr_by_branch, String nbr_by_arbre, String commentaire, String img_colonie1, String img_colonie2, String img_colonie3, String img_colonie4, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.nom_observ = nom_observ;
        this.date_observ = date_observ;
        this.commune = commune;
        this.village = village;
        this.nbr_total_eh = nbr_total_eh;
        this.nbr_group = nbr_group;
        this.nbr_group_branch = nbr_group_branch;
        this.nbr_branch_arbre = nbr_branch_arbre;
        this.nbr_arbre = nbr_arbre;
        this.nbr_by_group = nbr_by_group;
        this.nbr_by_branch = nbr_by_branch;
        this.nbr_by_arbre = nbr_by_arbre;
        this.commentaire = commentaire;
        this.img_colonie1 = img_colonie1;
        this.img_colonie2 = img_colonie2;
        this.img_colonie3 = img_colonie3;
        this.img_colonie4 = img_colonie4;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * user_id, the group, branch and tree counts, the three per-level strings, commentaire and all
     * four images keep their defaults with this constructor.
     */
    public ComptageEH(int id, String nom_observ, String date_observ, String commune, String village, int nbr_total_eh, double lati, double longi) {
        this.id = id;
        this.nom_observ = nom_observ;
        this.date_observ = date_observ;
        this.commune = commune;
        this.village = village;
        this.nbr_total_eh = nbr_total_eh;
        this.lati = lati;
        this.longi = longi;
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

    public String getNom_observ() {
        return nom_observ;
    }

    public void setNom_observ(String nom_observ) {
        this.nom_observ = nom_observ;
    }

    public String getDate_observ() {
        return date_observ;
    }

    public void setDate_observ(String date_observ) {
        this.date_observ = date_observ;
    }

    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public int getNbr_total_eh() {
        return nbr_total_eh;
    }

    /**
     * Replaces the overall count without recomputing it from, or checking it against, the other
     * counts.
     */
    public void setNbr_total_eh(int nbr_total_eh) {
        this.nbr_total_eh = nbr_total_eh;
    }

    public int getNbr_group() {
        return nbr_group;
    }

    public void setNbr_group(int nbr_group) {
        this.nbr_group = nbr_group;
    }

    public int getNbr_group_branch() {
        return nbr_group_branch;
    }

    public void setNbr_group_branch(int nbr_group_branch) {
        this.nbr_group_branch = nbr_group_branch;
    }

    public int getNbr_branch_arbre() {
        return nbr_branch_arbre;
    }

    public void setNbr_branch_arbre(int nbr_branch_arbre) {
        this.nbr_branch_arbre = nbr_branch_arbre;
    }

    public int getNbr_arbre() {
        return nbr_arbre;
    }

    public void setNbr_arbre(int nbr_arbre) {
        this.nbr_arbre = nbr_arbre;
    }

    public String getNbr_by_group() {
        return nbr_by_group;
    }

    public void setNbr_by_group(String nbr_by_group) {
        this.nbr_by_group = nbr_by_group;
    }

    public String getNbr_by_branch() {
        return nbr_by_branch;
    }

    public void setNbr_by_branch(String nbr_by_branch) {
        this.nbr_by_branch = nbr_by_branch;
    }

    public String getNbr_by_arbre() {
        return nbr_by_arbre;
    }

    public void setNbr_by_arbre(String nbr_by_arbre) {
        this.nbr_by_arbre = nbr_by_arbre;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public String getImg_colonie1() {
        return img_colonie1;
    }

    public void setImg_colonie1(String img_colonie1) {
        this.img_colonie1 = img_colonie1;
    }

    public String getImg_colonie2() {
        return img_colonie2;
    }

    public void setImg_colonie2(String img_colonie2) {
        this.img_colonie2 = img_colonie2;
    }

    public String getImg_colonie3() {
        return img_colonie3;
    }

    public void setImg_colonie3(String img_colonie3) {
        this.img_colonie3 = img_colonie3;
    }

    public String getImg_colonie4() {
        return img_colonie4;
    }

    public void setImg_colonie4(String img_colonie4) {
        this.img_colonie4 = img_colonie4;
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
}
