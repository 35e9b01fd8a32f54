/*
 * Holds one record as plain mutable fields with no logic of its own. Three constructors fill
 * different subsets of the fields, and paired getters and setters then read or overwrite one field
 * at a time. Nothing is checked, derived or kept in step, so any value is stored exactly as
 * passed, including null strings and negative or NaN doubles. Fields that the chosen constructor
 * leaves out keep Java defaults: 0 for ints, 0.0 for doubles and null for strings.
 */
package com.tortavan.waptraining.Models;

public class Cva {

    /**
     * These are primitive ints, so a field never assigned reads as 0, and a caller cannot tell it
     * apart from an explicit 0. The class never sets online_id, user_id or cva_id from id or from
     * each other.
     */
    private int id, online_id, etat_data, user_id, cva_id;
    /**
     * All of these are plain strings, including debut, fin and date_actu, so no date format and no
     * order between start and end is checked here. Each stays null until a constructor or setter
     * assigns it.
     */
    private String animateur, theme_cva, maillon, pays, commune, village, org, nom_benef, sexe_benef,formations_recu,
            debut, fin, date_actu, achat_raw_matiere, img1, img2;
    /**
     * Amounts such as rendement, recette, depense_totale and revenu are stored, not computed.
     * Changing qte_obtenue or prix_unit_vente leaves them as they were, so a caller that changes
     * the inputs must also set these.
     */
    private double qte_semence, qte_obtenue, rendement, qte_conso, prix_unit_vente, recette, depense_autre, depense_totale,
            revenu, qte_raw_matiere, prix_raw_matiere, superficie_declare, lati, longi;
    /**
     * These are kept apart from the numeric lati and longi, and updating one pair never changes
     * the other.
     */
    private String coord1, coord2;

    /**
     * Leaves every field at its default value; the caller fills values afterwards through the
     * setters.
     */
    public Cva() {
    }

    /**
     * Sets only the five integer fields. Every string stays null and every double stays 0.0, so
     * getNom_benef returns null and getRevenu returns 0.0 on an object built this way.
     */
    public Cva(int id, int online_id, int etat_data, int user_id, int cva_id) {
        this.id = id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.user_id = user_id;
        this.cva_id = cva_id;
    }

    /**
     * Copies every field in one call, with parameters in the same order as the field declarations.
     * Many neighbouring parameters share a type, so swapping two of them compiles and is stored
     * silently. For example, qte_semence and qte_obtenue passed the wrong way round give a record
     * with the two quantities exchanged.
     */
    public Cva(int id, int online_id, int etat_data, int user_id, int cva_id, String animateur, String theme_cva, String maillon, String pays,
               String commune, String village, String org, String nom_benef, String sexe_benef, String formations_recu, String debut, String fin,
               String date_actu, String achat_raw_matiere, String img1, String img2, double qte_semence, double qte_obtenue, double rendement,
               double qte_conso, double prix_unit_vente, double recette, double depense_autre, double depense_totale, double revenu, double qte_raw_matiere,
               double prix_raw_matiere, double superficie_declare, double lati, double longi, String coord1, String coord2) {
        this.id = id;
        this.online_id = online_id;
        this.etat_data = etat_data;
        this.user_id = user_id;
        this.cva_id = cva_id;
        this.animateur = animateur;
        this.theme_cva = theme_cva;
        this.maillon = maillon;
        this.pays = pays;
        this.commune = commune;
        this.village = village;
        this.org = org;
        this.nom_benef = nom_benef;
        this.sexe_benef = sexe_benef;
        this.formations_recu = formations_recu;
        this.debut = debut;
        this.fin = fin;
        this.date_actu = date_actu;
        this.achat_raw_matiere = achat_raw_matiere;
        this.img1 = img1;
        this.img2 = img2;
        this.qte_semence = qte_semence;
        this.qte_obtenue = qte_obtenue;
        this.rendement = rendement;
        this.qte_conso = qte_conso;
        this.prix_unit_vente = prix_unit_vente;
        this.recette = recette;
        this.depense_autre = depense_autre;
        this.depense_totale = depense_totale;
        this.revenu = revenu;
        this.qte_raw_matiere = qte_raw_matiere;
        this.prix_raw_matiere = prix_raw_matiere;
        this.superficie_declare = superficie_declare;
        this.lati = lati;
        this.longi = longi;
        this.coord1 = coord1;
        this.coord2 = coord2;

    }

    /**
     * Fills the ten given fields. etat_data, user_id and cva_id stay 0; pays, animateur, org and
     * the other strings stay null; the remaining doubles, for example revenu, stay 0.0.
     */
    public Cva(int id, int online_id, String theme_cva, String maillon, String commune, String village,
               String nom_benef, String date_actu, double lati, double longi) {
        this.id = id;
        this.online_id = online_id;
        this.theme_cva = theme_cva;
        this.maillon = maillon;
        this.commune = commune;
        this.village = village;
        this.nom_benef = nom_benef;
        this.date_actu = date_actu;
        this.lati = lati;
        this.longi = longi;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOnline_id() {
        return online_id;
    }

    public void setOnline_id(int online_id) {
        this.online_id = online_id;
    }

    public int getEtat_data() {
        return etat_data;
    }

    public void setEtat_data(int etat_data) {
        this.etat_data = etat_data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Independent of getId; on an object from the ten-value constructor it returns 0.
     */
    public int getCva_id() {
        return cva_id;
    }

    public void setCva_id(int cva_id) {
        this.cva_id = cva_id;
    }

    public String getTheme_cva() {
        return theme_cva;
    }

    public void setTheme_cva(String theme_cva) {
        this.theme_cva = theme_cva;
    }

    public String getMaillon() {
        return maillon;
    }

    public void setMaillon(String maillon) {
        this.maillon = maillon;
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

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getNom_benef() {
        return nom_benef;
    }

    public void setNom_benef(String nom_benef) {
        this.nom_benef = nom_benef;
    }

    public String getSexe_benef() {
        return sexe_benef;
    }

    public void setSexe_benef(String sexe_benef) {
        this.sexe_benef = sexe_benef;
    }

    public String getFormations_recu() {
        return formations_recu;
    }

    public void setFormations_recu(String formations_recu) {
        this.formations_recu = formations_recu;
    }

    public String getDebut() {
        return debut;
    }

    public void setDebut(String debut) {
        this.debut = debut;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    public String getDate_actu() {
        return date_actu;
    }

    public void setDate_actu(String date_actu) {
        this.date_actu = date_actu;
    }

    public String getAchat_raw_matiere() {
        return achat_raw_matiere;
    }

    public void setAchat_raw_matiere(String achat_raw_matiere) {
        this.achat_raw_matiere = achat_raw_matiere;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public double getQte_semence() {
        return qte_semence;
    }

    public void setQte_semence(double qte_semence) {
        this.qte_semence = qte_semence;
    }

    public double getQte_obtenue() {
        return qte_obtenue;
    }

    /**
     * Changes only qte_obtenue; rendement and the money fields keep the values they had before.
     */
    public void setQte_obtenue(double qte_obtenue) {
        this.qte_obtenue = qte_obtenue;
    }

    public double getRendement() {
        return rendement;
    }

    public void setRendement(double rendement) {
        this.rendement = rendement;
    }

    public double getQte_conso() {
        return qte_conso;
    }

    public void setQte_conso(double qte_conso) {
        this.qte_conso = qte_conso;
    }

    public double getPrix_unit_vente() {
        return prix_unit_vente;
    }

    public void setPrix_unit_vente(double prix_unit_vente) {
        this.prix_unit_vente = prix_unit_vente;
    }

    public double getRecette() {
        return recette;
    }

    public void setRecette(double recette) {
        this.recette = recette;
    }

    public double getDepense_autre() {
        return depense_autre;
    }

    public void setDepense_autre(double depense_autre) {
        this.depense_autre = depense_autre;
    }

    public double getDepense_totale() {
        return depense_totale;
    }

    public void setDepense_totale(double depense_totale) {
        this.depense_totale = depense_totale;
    }

    public double getRevenu() {
        return revenu;
    }

    public void setRevenu(double revenu) {
        this.revenu = revenu;
    }

    public double getQte_raw_matiere() {
        return qte_raw_matiere;
    }

    public void setQte_raw_matiere(double qte_raw_matiere) {
        this.qte_raw_matiere = qte_raw_matiere;
    }

    public double getPrix_raw_matiere() {
        return prix_raw_matiere;
    }

    public void setPrix_raw_matiere(double prix_raw_matiere) {
        this.prix_raw_matiere = prix_raw_matiere;
    }

    public double getSuperficie_declare() {
        return superficie_declare;
    }

    public void setSuperficie_declare(double superficie_declare) {
        this.superficie_declare = superficie_declare;
    }

    /**
     * Returns 0.0 when the object came from the no-argument or five-int constructor, which cannot
     * be told apart from a real zero value.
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

    public String getAnimateur() {
        return animateur;
    }

    public void setAnimateur(String animateur) {
        this.animateur = animateur;
    }

    /**
     * Returns null unless the full constructor or setCoord1 assigned it, because the other two
     * constructors leave it unset.
     */
    public String getCoord1() {
        return coord1;
    }

    public void setCoord1(String coord1) {
        this.coord1 = coord1;
    }

    public String getCoord2() {
        return coord2;
    }

    public void setCoord2(String coord2) {
        this.coord2 = coord2;
    }
}
