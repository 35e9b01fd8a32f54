/*
 * Holds one person record made of identity strings, a daily rate, a day count, a total cost and
 * the int himo_id, all set through the ten-value constructor or the setters, with no checks or
 * derived values.
 */
package com.tortavan.waptraining.Models;

public class Ouvrier {
    private int id ;
    private String pays ;
    private String full_name ;
    private String type ;
    private String ref_piece ;
    private String phone ;
    /**
     * taux_jour, nbr_jour and cout_total are separate ints, and nothing computes the total: a rate
     * of 2000 for 5 days gives cout_total 10000 only if the caller stores 10000.
     */
    private int taux_jour ;
    private int nbr_jour ;
    private int cout_total ;

    private int himo_id ;

    /**
     * Leaves the strings null and the ints 0.
     */
    public Ouvrier(){}

    /**
     * Copies the ten arguments unchanged in the listed order; no value is checked.
     */
    public Ouvrier(int id, String pays, String full_name, String type, String ref_piece, String phone, int taux_jour, int nbr_jour, int cout_total, int himo_id) {
        this.id = id;
        this.pays = pays;
        this.full_name = full_name;
        this.type = type;
        this.ref_piece = ref_piece;
        this.phone = phone;
        this.taux_jour = taux_jour;
        this.nbr_jour = nbr_jour;
        this.cout_total = cout_total;
        this.himo_id = himo_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRef_piece() {
        return ref_piece;
    }

    public void setRef_piece(String ref_piece) {
        this.ref_piece = ref_piece;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTaux_jour() {
        return taux_jour;
    }

    public void setTaux_jour(int taux_jour) {
        this.taux_jour = taux_jour;
    }

    public int getNbr_jour() {
        return nbr_jour;
    }

    public void setNbr_jour(int nbr_jour) {
        this.nbr_jour = nbr_jour;
    }

    public int getCout_total() {
        return cout_total;
    }

    public void setCout_total(int cout_total) {
        this.cout_total = cout_total;
    }

    public int getHimo_id() {
        return himo_id;
    }

    /**
     * Stored without checks, like every setter in this class.
     */
    public void setHimo_id(int himo_id) {
        this.himo_id = himo_id;
    }
}
