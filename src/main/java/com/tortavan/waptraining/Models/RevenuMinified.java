/*
 * Holds one revenue record as plain mutable state, built by one of the two field-setting
 * constructors or by the no-argument constructor followed by setters, and read back through
 * matching getters. No method computes, validates or converts anything: each getter returns the
 * field as last stored and each setter overwrites it. Counts, quantities and prices are ints, the
 * two coordinates are doubles, and every other value, including the date, is kept as a String, so
 * any parsing or range checking is left to the code that builds or reads these objects.
 */
package com.tortavan.waptraining.Models;

public class RevenuMinified {
    /**
     * Ints cannot hold fractions, so a quantity or price such as 2.5 must be rounded or scaled
     * before it is stored here. has_material is also an int, so nothing in this class limits it to
     * two values.
     */
    private int id, user_id, has_material, nbr_ken, nbr_tradi, nbr_ruche_ken, nbr_ruche_tradi;
    private int qte_miel_ken, qte_miel_tradi, prix_vente_kg, qte_produit, qte_obtenue, nbr_transf_mois, nbr_transf_an;
    private int nbr_recolte_prod, superficie_prod, qte_fraiche_sechee, qte_poudre, prix_poudre, prix_sechee;
    /**
     * lati and longi are the only double fields, and an object built by the short constructor
     * keeps both at 0.0.
     */
    private double lati, longi;
    private String date_rev, pays_rev, commune_rev, village_rev, nom_benef, phone_benef, type_fromage;
    private String sexe_benef, cva_benef, profil_benef;

    /**
     * Leaves every int at 0, both doubles at 0.0 and every String at null until the setters are
     * called.
     */
    public RevenuMinified() {
    }

    /**
     * Assigns every field, but the parameter order differs from the field declaration order:
     * profil_benef comes before sexe_benef, and prix_sechee before prix_poudre, while the fields
     * are declared the other way round. Many neighbouring parameters share the type int or String,
     * so passing two of them in swapped order still compiles, and callers must follow this
     * parameter list exactly.
     */
    public RevenuMinified(int id, int user_id, String date_rev, String pays_rev, String commune_rev, String village_rev
            , String nom_benef, String phone_benef, String profil_benef, String sexe_benef, String cva_benef
            , int has_material, int nbr_ken, int nbr_tradi, int nbr_ruche_ken, int nbr_ruche_tradi, int qte_miel_ken
            , int qte_miel_tradi, int prix_vente_kg, String type_fromage, int qte_produit, int qte_obtenue
            , int nbr_transf_mois, int nbr_transf_an, int nbr_recolte_prod, int superficie_prod, int qte_fraiche_sechee
            , int qte_poudre, int prix_sechee, int prix_poudre, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.date_rev = date_rev;
        this.pays_rev = pays_rev;
        this.commune_rev = commune_rev;
        this.village_rev = village_rev;
        this.nom_benef = nom_benef;
        this.phone_benef = phone_benef;
        this.profil_benef = profil_benef;
        this.sexe_benef = sexe_benef;
        this.cva_benef = cva_benef;
        this.has_material = has_material;
        this.nbr_ken = nbr_ken;
        this.nbr_tradi = nbr_tradi;
        this.nbr_ruche_ken = nbr_ruche_ken;
        this.nbr_ruche_tradi = nbr_ruche_tradi;
        this.qte_miel_ken = qte_miel_ken;
        this.qte_miel_tradi = qte_miel_tradi;
        this.prix_vente_kg = prix_vente_kg;
        this.type_fromage = type_fromage;
        this.qte_produit = qte_produit;
        this.qte_obtenue = qte_obtenue;
        this.nbr_transf_mois = nbr_transf_mois;
        this.nbr_transf_an = nbr_transf_an;
        this.nbr_recolte_prod = nbr_recolte_prod;
        this.superficie_prod = superficie_prod;
        this.qte_fraiche_sechee = qte_fraiche_sechee;
        this.qte_poudre = qte_poudre;
        this.prix_sechee = prix_sechee;
        this.prix_poudre = prix_poudre;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Fills only the id, the date and four text fields. For example, new RevenuMinified(7, d, c,
     * v, n, x) then returns 0 from getUser_id() and getPrix_vente_kg(), null from getPays_rev()
     * and getPhone_benef(), and 0.0 from getLati(). A reader of such an object therefore cannot
     * tell an unset number from a stored zero.
     */
    public RevenuMinified(int id, String date_rev, String commune_rev, String village_rev, String nom_benef
            , String cva_benef) {
        this.id = id;
        this.date_rev = date_rev;
        this.commune_rev = commune_rev;
        this.village_rev = village_rev;
        this.nom_benef = nom_benef;
        this.cva_benef = cva_benef;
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

    /**
     * date_rev is a String, so it is returned in whatever format the caller supplied, and nothing
     * here parses or orders it.
     */
    public String getDate_rev() {
        return date_rev;
    }

    public void setDate_rev(String date_rev) {
        this.date_rev = date_rev;
    }

    public String getPays_rev() {
        return pays_rev;
    }

    public void setPays_rev(String pays_rev) {
        this.pays_rev = pays_rev;
    }

    public String getCommune_rev() {
        return commune_rev;
    }

    public void setCommune_rev(String commune_rev) {
        this.commune_rev = commune_rev;
    }

    public String getVillage_rev() {
        return village_rev;
    }

    public void setVillage_rev(String village_rev) {
        this.village_rev = village_rev;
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

    public String getSexe_benef() {
        return sexe_benef;
    }

    public void setSexe_benef(String sexe_benef) {
        this.sexe_benef = sexe_benef;
    }

    public String getCva_benef() {
        return cva_benef;
    }

    public void setCva_benef(String cva_benef) {
        this.cva_benef = cva_benef;
    }

    /**
     * Returns the stored int unchanged, and any meaning given to particular values is decided
     * outside this class.
     */
    public int getHas_material() {
        return has_material;
    }

    public void setHas_material(int has_material) {
        this.has_material = has_material;
    }

    public int getNbr_ken() {
        return nbr_ken;
    }

    public void setNbr_ken(int nbr_ken) {
        this.nbr_ken = nbr_ken;
    }

    public int getNbr_tradi() {
        return nbr_tradi;
    }

    public void setNbr_tradi(int nbr_tradi) {
        this.nbr_tradi = nbr_tradi;
    }

    public int getNbr_ruche_ken() {
        return nbr_ruche_ken;
    }

    public void setNbr_ruche_ken(int nbr_ruche_ken) {
        this.nbr_ruche_ken = nbr_ruche_ken;
    }

    public int getNbr_ruche_tradi() {
        return nbr_ruche_tradi;
    }

    public void setNbr_ruche_tradi(int nbr_ruche_tradi) {
        this.nbr_ruche_tradi = nbr_ruche_tradi;
    }

    public int getQte_miel_ken() {
        return qte_miel_ken;
    }

    public void setQte_miel_ken(int qte_miel_ken) {
        this.qte_miel_ken = qte_miel_ken;
    }

    public int getQte_miel_tradi() {
        return qte_miel_tradi;
    }

    public void setQte_miel_tradi(int qte_miel_tradi) {
        this.qte_miel_tradi = qte_miel_tradi;
    }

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

    public int getQte_produit() {
        return qte_produit;
    }

    public void setQte_produit(int qte_produit) {
        this.qte_produit = qte_produit;
    }

    public int getQte_obtenue() {
        return qte_obtenue;
    }

    public void setQte_obtenue(int qte_obtenue) {
        this.qte_obtenue = qte_obtenue;
    }

    public int getNbr_transf_mois() {
        return nbr_transf_mois;
    }

    public void setNbr_transf_mois(int nbr_transf_mois) {
        this.nbr_transf_mois = nbr_transf_mois;
    }

    public int getNbr_transf_an() {
        return nbr_transf_an;
    }

    public void setNbr_transf_an(int nbr_transf_an) {
        this.nbr_transf_an = nbr_transf_an;
    }

    public int getNbr_recolte_prod() {
        return nbr_recolte_prod;
    }

    public void setNbr_recolte_prod(int nbr_recolte_prod) {
        this.nbr_recolte_prod = nbr_recolte_prod;
    }

    public int getSuperficie_prod() {
        return superficie_prod;
    }

    public void setSuperficie_prod(int superficie_prod) {
        this.superficie_prod = superficie_prod;
    }

    public int getQte_fraiche_sechee() {
        return qte_fraiche_sechee;
    }

    public void setQte_fraiche_sechee(int qte_fraiche_sechee) {
        this.qte_fraiche_sechee = qte_fraiche_sechee;
    }

    public int getQte_poudre() {
        return qte_poudre;
    }

    public void setQte_poudre(int qte_poudre) {
        this.qte_poudre = qte_poudre;
    }

    /**
     * Returns 0.0 when neither the full constructor nor setLati has set a value, which is the same
     * result as a real coordinate of zero.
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

    /**
     * prix_sechee and prix_poudre are stored independently, and the class does not tie either
     * price to qte_fraiche_sechee or qte_poudre, so changing a quantity leaves the prices as they
     * were.
     */
    public int getPrix_sechee() {
        return prix_sechee;
    }

    public void setPrix_sechee(int prix_sechee) {
        this.prix_sechee = prix_sechee;
    }

    public int getPrix_poudre() {
        return prix_poudre;
    }

    /**
     * Like every setter here, stores the argument without checking its sign or range, so a
     * negative price is kept as given.
     */
    public void setPrix_poudre(int prix_poudre) {
        this.prix_poudre = prix_poudre;
    }
}
