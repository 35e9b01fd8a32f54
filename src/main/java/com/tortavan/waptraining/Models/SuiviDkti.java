/*
 * Holds one SuiviDkti record as plain mutable state, built with all fields at once, with a short
 * subset, or empty and then filled through setters. Every field has a getter that returns it as
 * last stored and a setter that overwrites it, with no checks or conversions in between. The plant
 * counts, nbr_espece and the two taille values are ints, superficie_mesure and the two coordinates
 * are doubles, and everything else, including debut, fin, taux_survie, img1, img2, map_file_path,
 * coord1 and coord2, is kept as text.
 */
package com.tortavan.waptraining.Models;

public class SuiviDkti {
    private int id, user_id, nbr_plant, nbr_plant_actu, nbr_espece, taille_init, taille_actu;
    /**
     * superficie_mesure is a double, unlike the int values in taille_init and taille_actu, so it
     * can carry fractional values.
     */
    private double superficie_mesure, lati, longi;
    /**
     * taux_survie is a String, not a number, so nothing here derives it from nbr_plant and
     * nbr_plant_actu or keeps it consistent with them. A caller that changes either count must
     * update it separately.
     */
    private String nom_resp, beneficiaire, statut_site, type_intervention, debut, fin, commune,
            village, org_rebois, freq_presence, espece, map_coord, map_file_path, etat_vegetatif, association,
            degradation, reussite, durabilite, taux_survie, img1, img2, coord1, coord2;


    /**
     * Leaves ints at 0, doubles at 0.0 and Strings at null until the setters run.
     */
    public SuiviDkti() {
    }

    /**
     * Assigns every field. Most parameters are Strings or ints placed side by side, so two swapped
     * arguments of the same type, such as debut and fin or nbr_plant and nbr_plant_actu, compile
     * without error and end up in each other's fields. Callers must follow this exact order.
     */
    public SuiviDkti(int id, int user_id, String nom_resp, String beneficiaire, String statut_site, String type_intervention, String debut, String fin, String commune, String village, String org_rebois, String freq_presence, String espece, String map_coord, String map_file_path, int nbr_plant, int nbr_plant_actu, int nbr_espece, int taille_init, int taille_actu, double superficie_mesure, String etat_vegetatif, String association, String degradation, String reussite, String durabilite, String taux_survie, String img1, String img2, String coord1, String coord2, double lati, double longi) {
        this.id = id;
        this.user_id = user_id;
        this.nom_resp = nom_resp;
        this.beneficiaire = beneficiaire;
        this.statut_site = statut_site;
        this.type_intervention = type_intervention;
        this.debut = debut;
        this.fin = fin;
        this.commune = commune;
        this.village = village;
        this.org_rebois = org_rebois;
        this.freq_presence = freq_presence;
        this.espece = espece;
        this.map_coord = map_coord;
        this.map_file_path = map_file_path;
        this.nbr_plant = nbr_plant;
        this.nbr_plant_actu = nbr_plant_actu;
        this.nbr_espece = nbr_espece;
        this.taille_init = taille_init;
        this.taille_actu = taille_actu;
        this.superficie_mesure = superficie_mesure;
        this.etat_vegetatif = etat_vegetatif;
        this.association = association;
        this.degradation = degradation;
        this.reussite = reussite;
        this.durabilite = durabilite;
        this.taux_survie = taux_survie;
        this.img1 = img1;
        this.img2 = img2;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.lati = lati;
        this.longi = longi;
    }

    /**
     * Sets only eleven fields and leaves the rest at their defaults; for example, getUser_id()
     * gives 0, getEspece() gives null and getTaille_actu() gives 0. Here beneficiaire comes after
     * village, while in the full constructor it is the fourth parameter. Both are Strings, so
     * mixing up the two orders silently stores the wrong text.
     */
    public SuiviDkti(int id, String nom_resp, String type_intervention, String debut, String fin, String commune, String village, String beneficiaire, double superficie_mesure, double lati, double longi) {
        this.id = id;
        this.nom_resp = nom_resp;
        this.type_intervention = type_intervention;
        this.debut = debut;
        this.fin = fin;
        this.commune = commune;
        this.village = village;
        this.beneficiaire = beneficiaire;
        this.superficie_mesure = superficie_mesure;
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

    public String getNom_resp() {
        return nom_resp;
    }

    public void setNom_resp(String nom_resp) {
        this.nom_resp = nom_resp;
    }

    public String getBeneficiaire() {
        return beneficiaire;
    }

    public void setBeneficiaire(String beneficiaire) {
        this.beneficiaire = beneficiaire;
    }

    public String getStatut_site() {
        return statut_site;
    }

    public void setStatut_site(String statut_site) {
        this.statut_site = statut_site;
    }

    public String getType_intervention() {
        return type_intervention;
    }

    public void setType_intervention(String type_intervention) {
        this.type_intervention = type_intervention;
    }

    public String getDebut() {
        return debut;
    }

    /**
     * Stores the text as given; nothing checks that fin comes after debut or that either holds a
     * valid date.
     */
    public void setDebut(String debut) {
        this.debut = debut;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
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

    public String getOrg_rebois() {
        return org_rebois;
    }

    public void setOrg_rebois(String org_rebois) {
        this.org_rebois = org_rebois;
    }

    public String getFreq_presence() {
        return freq_presence;
    }

    public void setFreq_presence(String freq_presence) {
        this.freq_presence = freq_presence;
    }

    public String getEspece() {
        return espece;
    }

    public void setEspece(String espece) {
        this.espece = espece;
    }

    public String getMap_coord() {
        return map_coord;
    }

    public void setMap_coord(String map_coord) {
        this.map_coord = map_coord;
    }

    public String getMap_file_path() {
        return map_file_path;
    }

    public void setMap_file_path(String map_file_path) {
        this.map_file_path = map_file_path;
    }

    public int getNbr_plant() {
        return nbr_plant;
    }

    public void setNbr_plant(int nbr_plant) {
        this.nbr_plant = nbr_plant;
    }

    /**
     * nbr_plant_actu is independent of nbr_plant, and the class allows it to exceed nbr_plant or
     * to go negative.
     */
    public int getNbr_plant_actu() {
        return nbr_plant_actu;
    }

    public void setNbr_plant_actu(int nbr_plant_actu) {
        this.nbr_plant_actu = nbr_plant_actu;
    }

    public int getNbr_espece() {
        return nbr_espece;
    }

    public void setNbr_espece(int nbr_espece) {
        this.nbr_espece = nbr_espece;
    }

    public double getSuperficie_mesure() {
        return superficie_mesure;
    }

    /**
     * Accepts any double, including a negative value or NaN, and stores it unchanged.
     */
    public void setSuperficie_mesure(double superficie_mesure) {
        this.superficie_mesure = superficie_mesure;
    }

    public String getEtat_vegetatif() {
        return etat_vegetatif;
    }

    public void setEtat_vegetatif(String etat_vegetatif) {
        this.etat_vegetatif = etat_vegetatif;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getDegradation() {
        return degradation;
    }

    public void setDegradation(String degradation) {
        this.degradation = degradation;
    }

    public String getReussite() {
        return reussite;
    }

    public void setReussite(String reussite) {
        this.reussite = reussite;
    }

    public String getDurabilite() {
        return durabilite;
    }

    public void setDurabilite(String durabilite) {
        this.durabilite = durabilite;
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

    /**
     * Returns 0.0 when no coordinate has been set, which cannot be told apart from a stored value
     * of zero.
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

    public int getTaille_init() {
        return taille_init;
    }

    /**
     * taille_init and taille_actu are separate ints, so any difference between them is left to the
     * caller to compute; for example, 40 and 65 give 25.
     */
    public void setTaille_init(int taille_init) {
        this.taille_init = taille_init;
    }

    public int getTaille_actu() {
        return taille_actu;
    }

    public void setTaille_actu(int taille_actu) {
        this.taille_actu = taille_actu;
    }

    public String getTaux_survie() {
        return taux_survie;
    }

    /**
     * Since taux_survie is a String, a value like "80%" or "0.8" is kept exactly as typed, and
     * comparing records numerically needs parsing first.
     */
    public void setTaux_survie(String taux_survie) {
        this.taux_survie = taux_survie;
    }
}
