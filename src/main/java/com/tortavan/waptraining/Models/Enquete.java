/*
 * Holds one survey record as plain fields grouped into commented sections. The record is filled
 * all at once through the 38-argument constructor, partly through the four-argument one, or field
 * by field with setters. Two methods turn it into text: content() joins twelve chosen values into
 * a short four-part summary, and getFullContent() joins every data field except id, in declaration
 * order, with a fixed separator. Amounts and counts are mostly strings, so nothing here parses,
 * checks or computes them. Unset values are null, 0 or false, and string concatenation prints them
 * as exactly those words.
 */
package com.tortavan.waptraining.Models;

public class Enquete {
    /**
     * Local key of the record; both non-empty constructors set it, but it is left out of
     * getFullContent() and content().
     */
    private int id ;
    /**
     * user_id is the first value written by getFullContent() and is not part of content().
     */
    private int user_id ;
    private String nom_enq ;
    private String phone_enq ;
    /**
     * Kept as free text; no date format is enforced or parsed anywhere in this class.
     */
    private  String date_enq ;
    private String pays ;
    private String commune ;
    private String village ;
    /**
     * Counts such as nbr_bene and nbr_fem are strings, so a value like "12" is copied into the
     * output text exactly as entered, and a non-numeric value is accepted just the same.
     */
    private String nbr_bene ;
    private String nbr_fem ;
    private  String resp_grp ;
    private String type_bene ;

    /**
     * Delimiter placed between neighbouring values in getFullContent(): a newline, a carriage
     * return, three asterisks, then a newline and a carriage return again. It is written 36 times
     * between 37 values. A value that itself contains this sequence would look like a boundary to
     * anything that splits the text on it.
     */
    private String ENQ_SEPARATOR = "\n\r***\n\r" ;

    // SECTION2 INFO ON FORMATION
    private  boolean has_get_form ;
    /**
     * Month count stored as an int, so an unset value reads back as 0 and is written as 0 in both
     * text outputs, the same as a real zero.
     */
    private  int mois_last_form ;
    private  String description_form  ;

    // SECTION3 INFO ON MATERIELS
    private boolean has_get_material ;
    /**
     * Like mois_last_form, this defaults to 0 when never set; it appears in getFullContent() but
     * not in content().
     */
    private int mois_last_material ;
    private String material ;

    //SECTION 4 ACTIVITE
    private String periode_act ;
    /**
     * From here on, quantities and prices are all strings, and no method in the class adds or
     * compares them.
     */
    private String cycle_prod_mois ;
    private String prod_unite ;
    private  String prix_unite ;
    private  String prix_moyen_unite ;
    private  String prix_qte_material;
    private String prix_mo ;
    private String prix_st  ;
    private String prix_energy ;
    private String salaire ;
    private String transport ;
    private String commission ;
    private String prix_autre ;

    // SECTION 5 EVALUATION
    private boolean has_form_improve ;
    private  String prix_before_form ;
    private  String prix_after_form ;
    private String prix_after_form_material ;
    /**
     * diff_prix is stored as given; nothing here derives it from prix_before_form, prix_after_form
     * or prix_after_form_material.
     */
    private String diff_prix ;

    /**
     * These two fields close the getFullContent() output, with cout_miel as its final value and no
     * separator after it.
     */
    private String potentialite_cva ;
    private String cout_miel ;

    /**
     * Leaves every string null, every int 0 and every boolean false until setters fill them.
     */
    public Enquete(){}

    /**
     * Copies its 38 arguments one to one into the fields of the same name, in field declaration
     * order. Swapping two neighbouring String arguments at a call site still compiles and stores
     * each value in the other's field.
     */
    public Enquete(int id, int user_id, String nom_enq, String phone_enq, String date_enq, String pays, String commune, String village, String nbr_bene, String nbr_fem, String resp_grp, String type_bene, boolean has_get_form, int mois_last_form, String description_form, boolean has_get_material, int mois_last_material, String material, String periode_act, String cycle_prod_mois, String prod_unite, String prix_unite, String prix_moyen_unite, String prix_qte_material, String prix_mo, String prix_st, String prix_energy, String salaire, String transport, String commission, String prix_autre, boolean has_form_improve, String prix_before_form, String prix_after_form, String prix_after_form_material, String diff_prix, String potentialite_cva, String cout_miel) {
        this.id = id;
        this.user_id = user_id;
        this.nom_enq = nom_enq;
        this.phone_enq = phone_enq;
        this.date_enq = date_enq;
        this.pays = pays;
        this.commune = commune;
        this.village = village;
        this.nbr_bene = nbr_bene;
        this.nbr_fem = nbr_fem;
        this.resp_grp = resp_grp;
        this.type_bene = type_bene;
        this.has_get_form = has_get_form;
        this.mois_last_form = mois_last_form;
        this.description_form = description_form;
        this.has_get_material = has_get_material;
        this.mois_last_material = mois_last_material;
        this.material = material;
        this.periode_act = periode_act;
        this.cycle_prod_mois = cycle_prod_mois;
        this.prod_unite = prod_unite;
        this.prix_unite = prix_unite;
        this.prix_moyen_unite = prix_moyen_unite;
        this.prix_qte_material = prix_qte_material;
        this.prix_mo = prix_mo;
        this.prix_st = prix_st;
        this.prix_energy = prix_energy;
        this.salaire = salaire;
        this.transport = transport;
        this.commission = commission;
        this.prix_autre = prix_autre;
        this.has_form_improve = has_form_improve;
        this.prix_before_form = prix_before_form;
        this.prix_after_form = prix_after_form;
        this.prix_after_form_material = prix_after_form_material;
        this.diff_prix = diff_prix;
        this.potentialite_cva = potentialite_cva;
        this.cout_miel = cout_miel;
    }

    /**
     * Partial record: only id, resp_grp, date_enq and village are set, and the rest keep their
     * defaults. The argument order differs from the field order: new Enquete(3, "X", "Y", "Z")
     * stores X in resp_grp, Y in date_enq and Z in village.
     */
    public Enquete(int id, String resp_grp, String date_enq, String village){
        this.id =id ;
        this.date_enq = date_enq ;
        this.village = village ;
        this.resp_grp = resp_grp  ;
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

    public String getNom_enq() {
        return nom_enq;
    }

    public void setNom_enq(String nom_enq) {
        this.nom_enq = nom_enq;
    }

    public String getPhone_enq() {
        return phone_enq;
    }

    public void setPhone_enq(String phone_enq) {
        this.phone_enq = phone_enq;
    }

    public String getDate_enq() {
        return date_enq;
    }

    public void setDate_enq(String date_enq) {
        this.date_enq = date_enq;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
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

    public String getNbr_bene() {
        return nbr_bene;
    }

    public void setNbr_bene(String nbr_bene) {
        this.nbr_bene = nbr_bene;
    }

    public String getNbr_fem() {
        return nbr_fem;
    }

    public void setNbr_fem(String nbr_fem) {
        this.nbr_fem = nbr_fem;
    }

    public String getResp_grp() {
        return resp_grp;
    }

    public void setResp_grp(String resp_grp) {
        this.resp_grp = resp_grp;
    }

    public String getType_bene() {
        return type_bene;
    }

    public void setType_bene(String type_bene) {
        this.type_bene = type_bene;
    }

    /**
     * The boolean accessors use the is prefix; getFullContent() reads all three of them, and
     * content() reads none.
     */
    public boolean isHas_get_form() {
        return has_get_form;
    }

    public void setHas_get_form(boolean has_get_form) {
        this.has_get_form = has_get_form;
    }

    public int getMois_last_form() {
        return mois_last_form;
    }

    public void setMois_last_form(int mois_last_form) {
        this.mois_last_form = mois_last_form;
    }

    public String getDescription_form() {
        return description_form;
    }

    public void setDescription_form(String description_form) {
        this.description_form = description_form;
    }

    public boolean isHas_get_material() {
        return has_get_material;
    }

    public void setHas_get_material(boolean has_get_material) {
        this.has_get_material = has_get_material;
    }

    public int getMois_last_material() {
        return mois_last_material;
    }

    public void setMois_last_material(int mois_last_material) {
        this.mois_last_material = mois_last_material;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getPeriode_act() {
        return periode_act;
    }

    public void setPeriode_act(String periode_act) {
        this.periode_act = periode_act;
    }

    public String getCycle_prod_mois() {
        return cycle_prod_mois;
    }

    public void setCycle_prod_mois(String cycle_prod_mois) {
        this.cycle_prod_mois = cycle_prod_mois;
    }

    public String getProd_unite() {
        return prod_unite;
    }

    public void setProd_unite(String prod_unite) {
        this.prod_unite = prod_unite;
    }

    public String getPrix_unite() {
        return prix_unite;
    }

    public void setPrix_unite(String prix_unite) {
        this.prix_unite = prix_unite;
    }

    public String getPrix_moyen_unite() {
        return prix_moyen_unite;
    }

    public void setPrix_moyen_unite(String prix_moyen_unite) {
        this.prix_moyen_unite = prix_moyen_unite;
    }

    public String getPrix_qte_material() {
        return prix_qte_material;
    }

    public void setPrix_qte_material(String prix_qte_material) {
        this.prix_qte_material = prix_qte_material;
    }

    public String getPrix_mo() {
        return prix_mo;
    }

    public void setPrix_mo(String prix_mo) {
        this.prix_mo = prix_mo;
    }

    public String getPrix_st() {
        return prix_st;
    }

    public void setPrix_st(String prix_st) {
        this.prix_st = prix_st;
    }

    public String getPrix_energy() {
        return prix_energy;
    }

    public void setPrix_energy(String prix_energy) {
        this.prix_energy = prix_energy;
    }

    public String getSalaire() {
        return salaire;
    }

    public void setSalaire(String salaire) {
        this.salaire = salaire;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getPrix_autre() {
        return prix_autre;
    }

    public void setPrix_autre(String prix_autre) {
        this.prix_autre = prix_autre;
    }

    public boolean isHas_form_improve() {
        return has_form_improve;
    }

    public void setHas_form_improve(boolean has_form_improve) {
        this.has_form_improve = has_form_improve;
    }

    public String getPrix_before_form() {
        return prix_before_form;
    }

    public void setPrix_before_form(String prix_before_form) {
        this.prix_before_form = prix_before_form;
    }

    public String getPrix_after_form() {
        return prix_after_form;
    }

    public void setPrix_after_form(String prix_after_form) {
        this.prix_after_form = prix_after_form;
    }

    public String getPrix_after_form_material() {
        return prix_after_form_material;
    }

    public void setPrix_after_form_material(String prix_after_form_material) {
        this.prix_after_form_material = prix_after_form_material;
    }

    public String getDiff_prix() {
        return diff_prix;
    }

    public void setDiff_prix(String diff_prix) {
        this.diff_prix = diff_prix;
    }

    public String getPotentialite_cva() {
        return potentialite_cva;
    }

    public void setPotentialite_cva(String potentialite_cva) {
        this.potentialite_cva = potentialite_cva;
    }

    public String getCout_miel() {
        return cout_miel;
    }

    public void setCout_miel(String cout_miel) {
        this.cout_miel = cout_miel;
    }

    /**
     * Builds a four-part summary in which each part is three values joined by single spaces and
     * the parts are joined by a double underscore. For a fresh Enquete() the result is "null null
     * null__0 null null__null null null__null null null", because null strings print as null and
     * mois_last_form prints as 0. A value that contains a space or "__" blends into the
     * delimiters, so the summary cannot be reliably split back into its twelve values.
     */
    public String content(){
        String sect1 = this.getNom_enq()+" "+this.getNbr_bene()+" "+this.getResp_grp() ;
        String sect2 = this.getMois_last_form()+" "+this.getDescription_form()+" "+this.getMaterial() ;
        String sect3 = this.getCycle_prod_mois()+" "+this.getPrix_unite()+" "+this.getPrix_qte_material();
        String sect4 = this.getPrix_st()+" "+this.getSalaire()+" "+this.getDiff_prix();

        return sect1+"__"+sect2+"__"+sect3+"__"+sect4;
    }

    /**
     * Concatenates user_id, then every other data field in declaration order except id, with
     * ENQ_SEPARATOR between neighbours and none before the first or after the last value. For
     * example, with user_id 7, nom_enq "X" and nothing else set, the text starts 7, separator, X,
     * separator, null and continues through 37 values. A value is identified only by its position,
     * so a new field must be inserted here at the matching spot, or every later value shifts.
     */
    public String getFullContent(){
        return this.getUser_id()+ENQ_SEPARATOR+this.getNom_enq()+ENQ_SEPARATOR+this.getPhone_enq()+ENQ_SEPARATOR+this.getDate_enq()+ENQ_SEPARATOR+
                this.getPays()+ENQ_SEPARATOR+this.getCommune()+ENQ_SEPARATOR+this.getVillage()+ENQ_SEPARATOR+this.getNbr_bene()+ENQ_SEPARATOR+this.getNbr_fem()+ENQ_SEPARATOR+
                this.getResp_grp()+ENQ_SEPARATOR+this.getType_bene()+ENQ_SEPARATOR+this.isHas_get_form()+ENQ_SEPARATOR+this.getMois_last_form()+ENQ_SEPARATOR+this.getDescription_form()+ENQ_SEPARATOR+
                this.isHas_get_material()+ENQ_SEPARATOR+this.getMois_last_material()+ENQ_SEPARATOR+this.getMaterial()+ENQ_SEPARATOR+
                this.getPeriode_act()+ENQ_SEPARATOR+this.getCycle_prod_mois()+ENQ_SEPARATOR+this.getProd_unite()+ENQ_SEPARATOR+this.getPrix_unite()+ENQ_SEPARATOR+this.getPrix_moyen_unite()+
                ENQ_SEPARATOR+this.getPrix_qte_material()+ENQ_SEPARATOR+this.getPrix_mo()+ENQ_SEPARATOR+this.getPrix_st()+ENQ_SEPARATOR+this.getPrix_energy()+ENQ_SEPARATOR+
                this.getSalaire()+ENQ_SEPARATOR+this.getTransport()+ENQ_SEPARATOR+this.getCommission()+ENQ_SEPARATOR+this.getPrix_autre()+
                ENQ_SEPARATOR+this.isHas_form_improve()+ENQ_SEPARATOR+this.getPrix_before_form()+ENQ_SEPARATOR+this.getPrix_after_form()+ENQ_SEPARATOR+this.getPrix_after_form_material()+
                ENQ_SEPARATOR+this.getDiff_prix()+ENQ_SEPARATOR+ this.getPotentialite_cva()+ENQ_SEPARATOR+this.getCout_miel();
    }
}
