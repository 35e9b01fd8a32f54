/*
 * Holds one record as a mutable bean with no logic of its own: seventeen int fields, eleven String
 * fields and two double fields, each read and written through exactly one getter and one setter.
 * Two constructors fill either every field or a six-field subset, and unfilled fields keep Java
 * defaults of null, 0 or 0.0. Setters store their argument as given, with no range, null or format
 * check. Because equals and hashCode are not overridden, instances compare by identity.
 */
package com.tortavan.waptraining.Models;

public class Revenu {
    /**
     * All quantities, counts and prix_vente_kg are ints, so a fractional amount cannot be held and
     * must be rounded or truncated by the caller before it is stored.
     */
    private int id,user_id,nbr_ruche_kenyane,nbr_ruche_tradi,nbr_recolte_miel,qte_miel_kenyane,qte_miel_tradi,prix_vente_kg,nbr_transform_mois;
    /**
     * has_material is an int rather than a boolean, and the class accepts any int value for it,
     * not only 0 or 1.
     */
    private int qte_produit,depense_mois,qte_fraiche_sechee,qte_sechee_kg,qte_huile_balanites,superficie_produit,nbr_recolte_produit,has_material;
    /**
     * date_revenu and phone_benef are plain Strings stored without parsing, so their format is
     * whatever the caller supplies.
     */
    private String nom_benef,phone_benef,profil_benef,pays,commune,village,sexe,cva,date_revenu;
    private String type_fromage,type_baobab;
    /**
     * Both default to 0.0 when the six-field constructor or the no-arg constructor is used.
     */
    private double lati,longi;

    /**
     * Leaves all Strings null and all numbers zero until the setters fill them.
     */
    public Revenu() {
    }

    /**
     * Sets all 30 fields in an order unlike the declarations: date_revenu comes third,
     * has_material follows cva, and type_fromage and type_baobab sit between prix_vente_kg and
     * nbr_transform_mois. Six ints run consecutively from nbr_ruche_kenyane to prix_vente_kg, and
     * six more from nbr_transform_mois to nbr_recolte_produit, so swapping two of them compiles
     * and silently stores each value in the wrong field.
     */
    public Revenu(int id, int user_id, String date_revenu, String pays, String commune, String village, String nom_benef, String phone_benef, String profil_benef, String sexe, String cva, int has_material, int nbr_ruche_kenyane, int nbr_ruche_tradi, int nbr_recolte_miel, int qte_miel_kenyane, int qte_miel_tradi, int prix_vente_kg, String type_fromage, String type_baobab, int nbr_transform_mois, int qte_produit, int depense_mois, int qte_fraiche_sechee, int qte_sechee_kg, int qte_huile_balanites, int superficie_produit, int nbr_recolte_produit, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;

        this.date_revenu = date_revenu;
        this.pays = pays;
        this.commune = commune;
        this.village = village;
        this.nom_benef = nom_benef;
        this.phone_benef = phone_benef;
        this.profil_benef = profil_benef;
        this.sexe = sexe;
        this.cva = cva;
        this.has_material = has_material;
        this.nbr_ruche_kenyane = nbr_ruche_kenyane;
        this.nbr_ruche_tradi = nbr_ruche_tradi;
        this.nbr_recolte_miel = nbr_recolte_miel;
        this.qte_miel_kenyane = qte_miel_kenyane;
        this.qte_miel_tradi = qte_miel_tradi;
        this.prix_vente_kg = prix_vente_kg;
        this.type_fromage = type_fromage;
        this.type_baobab = type_baobab;
        this.nbr_transform_mois = nbr_transform_mois;
        this.qte_produit = qte_produit;
        this.depense_mois = depense_mois;
        this.qte_fraiche_sechee = qte_fraiche_sechee;
        this.qte_sechee_kg = qte_sechee_kg;
        this.qte_huile_balanites = qte_huile_balanites;
        this.superficie_produit = superficie_produit;
        this.nbr_recolte_produit = nbr_recolte_produit;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Fills six fields only. user_id and every count and quantity stay 0, pays, phone_benef,
     * profil_benef, sexe, type_fromage and type_baobab stay null, and lati and longi stay 0.0.
     */
    public Revenu(int id, String date_revenu, String commune, String village, String nom_benef, String cva) {
        this.id = id;
        this.date_revenu = date_revenu;
        this.commune = commune;
        this.village = village;
        this.nom_benef = nom_benef;
        this.cva = cva;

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

    public String getNom_benef() {
        return nom_benef;
    }

    public void setNom_benef(String nom_benef) {
        this.nom_benef = nom_benef;
    }

    public String getPhone_benef() {
        return phone_benef;
    }

    public void setPhone_benef(String phone_benef) {
        this.phone_benef = phone_benef;
    }

    public String getProfil_benef() {
        return profil_benef;
    }

    public void setProfil_benef(String profil_benef) {
        this.profil_benef = profil_benef;
    }

    /**
     * Returns the raw int, so callers that treat it as a flag decide for themselves how values
     * other than 0 and 1 are read.
     */
    public int getHas_material() {
        return has_material;
    }

    public void setHas_material(int has_material) {
        this.has_material = has_material;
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

    public String getSexe() {
        return sexe;
    }

    public void setSexe(String sexe) {
        this.sexe = sexe;
    }

    public String getDate_revenu() {
        return date_revenu;
    }

    public void setDate_revenu(String date_revenu) {
        this.date_revenu = date_revenu;
    }

    public String getCva() {
        return cva;
    }

    public void setCva(String cva) {
        this.cva = cva;
    }

    public int getNbr_ruche_kenyane() {
        return nbr_ruche_kenyane;
    }

    public void setNbr_ruche_kenyane(int nbr_ruche_kenyane) {
        this.nbr_ruche_kenyane = nbr_ruche_kenyane;
    }

    public int getNbr_ruche_tradi() {
        return nbr_ruche_tradi;
    }

    public void setNbr_ruche_tradi(int nbr_ruche_tradi) {
        this.nbr_ruche_tradi = nbr_ruche_tradi;
    }

    public int getNbr_recolte_miel() {
        return nbr_recolte_miel;
    }

    public void setNbr_recolte_miel(int nbr_recolte_miel) {
        this.nbr_recolte_miel = nbr_recolte_miel;
    }

    public int getQte_miel_kenyane() {
        return qte_miel_kenyane;
    }

    public void setQte_miel_kenyane(int qte_miel_kenyane) {
        this.qte_miel_kenyane = qte_miel_kenyane;
    }

    public int getQte_miel_tradi() {
        return qte_miel_tradi;
    }

    public void setQte_miel_tradi(int qte_miel_tradi) {
        this.qte_miel_tradi = qte_miel_tradi;
    }

    /**
     * Returns 0 both when no price was set and when the price was explicitly 0.
     */
    public int getPrix_vente_kg() {
        return prix_vente_kg;
    }

    public void setPrix_vente_kg(int prix_vente_kg) {
        this.prix_vente_kg = prix_vente_kg;
    }

    public String getType_fromage() {
        return type_fromage;
    }

    public void setType_fromage(String type_fromage) {
        this.type_fromage = type_fromage;
    }

    public String getType_baobab() {
        return type_baobab;
    }

    public void setType_baobab(String type_baobab) {
        this.type_baobab = type_baobab;
    }

    public int getNbr_transform_mois() {
        return nbr_transform_mois;
    }

    public void setNbr_transform_mois(int nbr_transform_mois) {
        this.nbr_transform_mois = nbr_transform_mois;
    }

    public int getQte_produit() {
        return qte_produit;
    }

    public void setQte_produit(int qte_produit) {
        this.qte_produit = qte_produit;
    }

    public int getDepense_mois() {
        return depense_mois;
    }

    public void setDepense_mois(int depense_mois) {
        this.depense_mois = depense_mois;
    }

    public int getQte_fraiche_sechee() {
        return qte_fraiche_sechee;
    }

    public void setQte_fraiche_sechee(int qte_fraiche_sechee) {
        this.qte_fraiche_sechee = qte_fraiche_sechee;
    }

    public int getQte_sechee_kg() {
        return qte_sechee_kg;
    }

    public void setQte_sechee_kg(int qte_sechee_kg) {
        this.qte_sechee_kg = qte_sechee_kg;
    }

    public int getQte_huile_balanites() {
        return qte_huile_balanites;
    }

    public void setQte_huile_balanites(int qte_huile_balanites) {
        this.qte_huile_balanites = qte_huile_balanites;
    }

    public int getSuperficie_produit() {
        return superficie_produit;
    }

    public void setSuperficie_produit(int superficie_produit) {
        this.superficie_produit = superficie_produit;
    }

    public int getNbr_recolte_produit() {
        return nbr_recolte_produit;
    }

    public void setNbr_recolte_produit(int nbr_recolte_produit) {
        this.nbr_recolte_produit = nbr_recolte_produit;
    }

    /**
     * Returns 0.0 for a record never given a position, which matches a stored latitude of exactly
     * 0.0.
     */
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
