/*
 * Stores the app's local settings in six private SharedPreferences files opened once by the
 * constructor: the logged-in user and first-launch flag, theme labels plus a storage folder path,
 * training organisation names, autocomplete names, the survey being filled in, and a separate
 * pepiniere user profile. Each file has one editor kept for the life of the instance; every setter
 * writes through it and commits at once, so the value is on disk when the call returns. Getters
 * read with fixed defaults, so callers may read before anything was written. deletePrefUser and
 * deleteEnquetePref each wipe only some files, and the others keep their data.
 */
package com.tortavan.waptraining.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortavan.waptraining.Models.Enquete;
import com.tortavan.waptraining.Models.User;
import com.tortavan.waptraining.Models.UserPepiniere;

import java.util.ArrayList;
import java.util.Set;

public class PrefManager {
    /**
     * variable pour la gestion des préférences
     */
    SharedPreferences prefTheme;
    /**
     * Each editor is taken once in the constructor and reused, so any edit left pending on it is
     * shared by every method that writes the same file until the next commit.
     */
    SharedPreferences.Editor editorTheme;
    SharedPreferences prefOrg;
    SharedPreferences.Editor editorOrg;
    /**
     * Holds the logged-in user's fields together with the first-launch flag, so clearing it resets
     * both.
     */
    SharedPreferences prefUser;
    SharedPreferences.Editor editorUser;
    SharedPreferences prefNomAutoComplete;
    SharedPreferences.Editor editNomAutoComplete;
    /**
     * Holds a single survey, one value per key, so saving another survey overwrites the current
     * one field by field.
     */
    SharedPreferences prefEnq;
    SharedPreferences.Editor editorEnq;
    /**
     * Holds the pepiniere user profile and its own logged flag, apart from the main user.
     */
    SharedPreferences prefUserPep;
    SharedPreferences.Editor editorUserPep;
    Context context;
    /**
     * Same value as Context.MODE_PRIVATE: the files can be read only by this app.
     */
    int PRIVATE_MODE = 0;

    /**
     * noms des préférences
     */
    private static final String PREF_THEME = "wap-theme";
    private static final String PREF_ORG = "wap-org-form";
    private static final String PREF_USER = "wap-user";
    private static final String PREF_NOM_AUTO_COMPLETE = "wap-nom-auto-complete";
    private static final String PREF_ENQUETE = "wap-enquete";
    private static final String PREF_USER_PEP = "user-pepiniere";

    /**
     * Leur Key
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String THEME_INTITULE ="intitule";
    private static final String ORG_FORM ="org_formatrice";
    private static final String NOM_AUTO_COMPLETE = "nom_form_auto_complete";
    private static final String IS_USER_ALREADY_LOGGED = "IsUserAlreadyLogged";
    private static final String IS_USER_ALREADY_LOGGED_PEP = "IsUserAlreadyLoggedPepiniere";
    private static final String USER_IDENTIFIANT = "identifiant";
    private static final String USER_TITRE = "titre";
    private static final String USER_NOM_COMPLET = "nom_complet";
    private static final String USER_EMAIL = "email";
    private static final String USER_PHONE1_PEP = "phone1";
    private static final String USER_PHONE2_PEP = "phone2";
    private static final String USER_NOM_PEP = "nom";
    private static final String USER_PRENOM_PEP = "prenom";
    private static final String USER_ONG_PEP = "ong";
    private static final String USER_COMMUNE_PEP = "commune";
    private static final String USER_VILLAGE_PEP = "village";
    private static final String USER_PAYS = "pays";
    private static final String USER_VILLE = "ville";
    private static final String USER_TEL1 = "tel1";
    private static final String USER_ID = "id";
    private static final String USER_CREATED_AT = "created_at";
    /**
     * Same key string as USER_CREATED_AT, but written to the pepiniere file, so the two values
     * never overwrite each other.
     */
    private static final String USER_CREATED_AT_PEP = "created_at";
    private static final String USER_PEP_ID = "id";
    private static final String ENQ_ID = "id";
    private static final String ENQ_USER_ID = "user_id";
    private static final String ENQ_IS_NEW = "is_new";
    private static final String ENQ_NOM = "nom_enq";
    private static final String ENQ_PHONE = "phone_enq";
    private static final String ENQ_DATE = "date_enq";
    private static final String ENQ_PAYS = "pays";
    private static final String ENQ_COMMUNE = "commune";
    private static final String ENQ_VILLAGE = "village";
    private static final String ENQ_NBR_BENE = "nbr_bene";
    private static final String ENQ_NBR_FEM = "nbr_fem";
    private static final String ENQ_RESP_GRP = "resp_grp";
    private static final String ENQ_TYPE_BENE = "type_bene";
    private static final String ENQ_HAS_GET_FORM = "has_get_form";
    private static final String ENQ_MOIS_LAST_FORM = "mois_last_form";
    private static final String ENQ_DESC_FORM = "description_form";
    private static final String ENQ_HAS_GET_MATERIAL = "has_get_material";
    private static final String ENQ_MOIS_LAST_MATERIAL = "mois_last_material";
    private static final String ENQ_MATERIAL = "material";
    private static final String ENQ_PERIODE_ACT = "periode_act";
    /**
     * Saved data is found by the string, not the constant name, so changing the string loses
     * values already stored.
     */
    private static final String ENQ_CYCLE_PROD_UNITE = "cycle_prod_mois";
    private static final String ENQ_PROD_UNITE = "prod_unite";
    private static final String ENQ_PRIX_UNITE = "prix_unite";
    private static final String ENQ_PRIX_MOYEN = "prix_moyen_unite";
    private static final String ENQ_PRIX_QTE_MATERIAL = "prix_qte_material";
    private static final String ENQ_PRIX_MO = "prix_mo";
    private static final String ENQ_PRIX_ST = "prix_st";
    private static final String ENQ_PRIX_ENERGY = "prix_energy";
    private static final String ENQ_SALAIRE = "salaire";
    private static final String ENQ_TRANSPORT = "transport";
    private static final String ENQ_COMMISSION = "commission";
    private static final String ENQ_PRIX_AUTRE = "prix_autre";
    private static final String ENQ_HAS_FORM_IMPROVE = "has_form_improve";
    private static final String ENQ_PRIX_BEFORE = "prix_before_form";
    private static final String ENQ_PRIX_AFTER = "prix_after_form";
    private static final String ENQ_PRIX_AFTER_MATERIAL = "prix_after_form_material";
    private static final String ENQ_DIFF_PRIX = "diff_prix";
    private static final String ENQ_POTENTIALITE_CVA = "potentialite_cva";
    private static final String ENQ_COUT_MIEL = "cout_miel";
    /**
     * Written to the theme file, not the user file, so deletePrefUser clears it along with the
     * theme labels.
     */
    private static final String USER_PATH_FOLDER_STOCK = "path_folder_stock";


    /**
     * getSharedPreferences returns one shared object per file name within the process, so several
     * PrefManager instances see each other's committed writes.
     */
    public PrefManager(Context ctx){
        this.context = ctx;
        prefTheme = context.getSharedPreferences(PREF_THEME,PRIVATE_MODE);
        editorTheme = prefTheme.edit();

        prefOrg = context.getSharedPreferences(PREF_ORG, PRIVATE_MODE);
        editorOrg = prefOrg.edit();

        prefUser = context.getSharedPreferences(PREF_USER, PRIVATE_MODE);
        editorUser = prefUser.edit();

        prefNomAutoComplete = context.getSharedPreferences(PREF_NOM_AUTO_COMPLETE, PRIVATE_MODE);
        editNomAutoComplete = prefNomAutoComplete.edit();

        prefEnq = context.getSharedPreferences(PREF_ENQUETE, PRIVATE_MODE);
        editorEnq = prefEnq.edit();

        prefUserPep = context.getSharedPreferences(PREF_USER_PEP, PRIVATE_MODE);
        editorUserPep = prefUserPep.edit();
    }

    /*
    *---------------------------------------Gestion du premier lancement de l'appli
     */

    /**
     * enregistre la préférence premier lancement
     */
    public void setFirstTimeLaunch(boolean isFirstTime){
        // Stored in the user file, so after deletePrefUser this key is gone and isFirstTimeLaunch
        // reports true again.
        editorUser.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editorUser.commit();
    }

    /**
     * vérifie si c'est le premier lancement de l'appli
     */
    public boolean isFirstTimeLaunch(){
        // Default true: a fresh install, or a state after deletePrefUser, counts as a first
        // launch.
        return prefUser.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /*
     *-------------------------------------------Gestion du login user
     */

    /**
     * Enregistre les informations du user et le marque comme connecté
     */
    public void setUserCredentials(User user){
        // All fields and the logged flag go out in one commit, so a reader never sees the flag set
        // while the user fields are still missing.
        editorUser.putInt(USER_ID, user.getId());
        editorUser.putString(USER_NOM_COMPLET, user.getNom_complet());
        editorUser.putString(USER_IDENTIFIANT, user.getIdentifiant());
        editorUser.putString(USER_TITRE, user.getTitre());
        editorUser.putString(USER_EMAIL, user.getEmail());
        editorUser.putString(USER_PAYS, user.getPays());
        editorUser.putString(USER_VILLE, user.getVille());
        editorUser.putString(USER_TEL1, user.getTel1());
        editorUser.putString(USER_CREATED_AT, user.getCreated_at());
        editorUser.putBoolean(IS_USER_ALREADY_LOGGED, true);
        editorUser.commit();
    }

    /**
     * Changes only the flag; the stored user fields stay, so the getters keep returning the old
     * values until deletePrefUser runs.
     */
    public void setIsUserAlreadyLogged(boolean isLogged){
        editorUser.putBoolean(IS_USER_ALREADY_LOGGED, isLogged);
        editorUser.commit();
    }

    public boolean isUserAlreadyLogged(){
        return prefUser.getBoolean(IS_USER_ALREADY_LOGGED, false);
    }

    /**
     * Recuperation des preferences du user login
     */
    public int getPrefUserId(){
        // Default 1 when no user is saved, so this value alone cannot tell a missing user from
        // user id 1; isUserAlreadyLogged gives that answer.
        return prefUser.getInt(USER_ID, 1);
    }

    public String getPrefUserNom(){
        // This getter and the string getters below return null when the key was never written or
        // was cleared.
        return prefUser.getString(USER_NOM_COMPLET, null);
    }

    public String getPrefUserIdent(){
        return prefUser.getString(USER_IDENTIFIANT, null);
    }

    public String getPrefUserTitre(){
        return prefUser.getString(USER_TITRE, null);
    }

    public String getPrefUserEmail(){
        return prefUser.getString(USER_EMAIL, null);
    }

    public String getPrefUserPays(){
        return prefUser.getString(USER_PAYS, null);
    }

    public String getPrefUserVille(){
        return prefUser.getString(USER_VILLE, null);
    }

    public String getPrefUserTel1(){
        return prefUser.getString(USER_TEL1, null);
    }

    public String getPrefUserCreated(){
        return prefUser.getString(USER_CREATED_AT, null);
    }



    /*
     *-------------------------------------------Gestion themes/ intitules
     */


    /**
     * Enregistre les intitulés des thèmes
     */
    public void setPrefThemeCredentials(Set res){
        // The stored set replaces the previous one entirely, and duplicate labels collapse to one
        // entry.
        editorTheme.putStringSet(THEME_INTITULE, res);
        editorTheme.commit();
    }

    public ArrayList<String> getPrefThemeIntitule(){
        ArrayList<String> arrayListRes = new ArrayList<>();
        // Returns an empty list when setPrefThemeCredentials has not run or the theme file was
        // cleared.
        Set<String> res = prefTheme.getStringSet(THEME_INTITULE, null);
        // The list follows the stored set's iteration order, not the order in which the labels
        // were saved: {"A","B"} may come back as ["B","A"].
        if (res != null) {
            for (String r : res){
                arrayListRes.add(r);
            }
        }
        return arrayListRes;
    }

    /*
     *--------------------------------------------Set et Get path foder stock
     */

    public void setPrefPathFolderStock(String path){
        // Goes through the theme editor, so it shares that file's commits and deletePrefUser
        // clears it.
        editorTheme.putString(USER_PATH_FOLDER_STOCK, path);
        editorTheme.commit();
    }

    public String getPrefPathFolderStock(){
        // Used until a path is saved. It points to the app's external files folder for package
        // com.tortavan.waptraining.
        return prefTheme.getString(USER_PATH_FOLDER_STOCK,"/storage/emulated/0/Android/data/com.tortavan.waptraining/files/WapTrainingStock");
    }

    /*
     *--------------------------------------------Organisation formatrice
     */

    public void setPrefOrgCredentials(Set org){
        // Replaces the whole previous set of organisation names.
        editorOrg.putStringSet(ORG_FORM, org);
        editorOrg.commit();
    }

    public ArrayList<String> getPrefOrgForm(){
        ArrayList<String> arrayListOrg = new ArrayList<>();
        Set<String> orgForm = prefOrg.getStringSet(ORG_FORM, null);
        // Unlike getPrefThemeIntitule, this returns null rather than an empty list when nothing
        // was saved, so callers must check for null.
        if (orgForm == null){
            arrayListOrg = null;
        }else {
            for (String org : orgForm) {
                arrayListOrg.add(org);
            }
        }

        return arrayListOrg;
    }

    /*----------------------------------------------Nom user auto complete lors de la sasie des donné de l'enquete
     */
    public void setPrefNomAutoComplete(Set nouvNoms){
        // Reads what is already saved, so new names are merged with it instead of replacing it.
        Set<String> noms = prefNomAutoComplete.getStringSet(NOM_AUTO_COMPLETE, null);
        if (noms == null){
            // On the first save the caller's set is stored as given.
            editNomAutoComplete.putStringSet(NOM_AUTO_COMPLETE, nouvNoms);
        }else{
            // fusion des anciens et des nouveaux noms
            nouvNoms.addAll(noms);
            // The old names are added into the caller's own set, which then holds the union and is
            // saved: stored {"A"} plus new {"B"} leaves {"A","B"} both in the file and in the
            // caller's set. A set that cannot be modified makes addAll throw.
            editNomAutoComplete.putStringSet(NOM_AUTO_COMPLETE, nouvNoms);
        }

        // One commit covers both branches.
        editNomAutoComplete.commit();

    }

    public ArrayList<String> getPrefNomAutoComplete(){
        ArrayList<String> listNom = new ArrayList<>();
        Set<String> noms = prefNomAutoComplete.getStringSet(NOM_AUTO_COMPLETE, null);
        // With no saved names, the list holds one entry, the logged user's full name, or null when
        // no user is saved; so the result is never empty.
        if (noms == null){
            listNom.add(prefUser.getString(USER_NOM_COMPLET, null));
        }else {
            for (String nom : noms) {
                listNom.add(nom);
            }
        }

        return listNom;

    }

    /*
     *---------------------------------------Gestion Enquete
     */

    /**
     * Lit l'indicateur de creation d'une nouvelle enquete
     */
    public boolean isNewEnq(){
        // Default true: once deleteEnquetePref has cleared the file, the next read reports a new
        // survey again.
        return prefEnq.getBoolean(ENQ_IS_NEW, true);
    }

    public void setIsNewEnq(boolean isNew){
        editorEnq.putBoolean(ENQ_IS_NEW, isNew);
        editorEnq.commit();
    }

    /**
     * enregistre l'enquete entière
     */
    public void setEnquetePref(Enquete enq){
        // Key types are fixed here: int for id, user_id and the two month counts, boolean for the
        // three has_ flags, string for the rest. Every other setter must keep the same type per
        // key, because reading an int key that was written as a string throws ClassCastException.
        editorEnq.putInt(ENQ_ID, enq.getId());
        editorEnq.putInt(ENQ_USER_ID, enq.getUser_id());
        editorEnq.putString(ENQ_NOM, enq.getNom_enq());
        editorEnq.putString(ENQ_PHONE, enq.getPhone_enq());
        editorEnq.putString(ENQ_DATE, enq.getDate_enq());
        editorEnq.putString(ENQ_PAYS, enq.getPays());
        editorEnq.putString(ENQ_COMMUNE, enq.getCommune());
        editorEnq.putString(ENQ_VILLAGE, enq.getVillage());
        editorEnq.putString(ENQ_NBR_BENE, enq.getNbr_bene());
        editorEnq.putString(ENQ_NBR_FEM, enq.getNbr_fem());
        editorEnq.putString(ENQ_RESP_GRP, enq.getResp_grp());
        editorEnq.putString(ENQ_TYPE_BENE, enq.getType_bene());
        editorEnq.putBoolean(ENQ_HAS_GET_FORM, enq.isHas_get_form());
        editorEnq.putInt(ENQ_MOIS_LAST_FORM, enq.getMois_last_form());
        editorEnq.putString(ENQ_DESC_FORM, enq.getDescription_form());
        editorEnq.putBoolean(ENQ_HAS_GET_MATERIAL, enq.isHas_get_material());
        editorEnq.putInt(ENQ_MOIS_LAST_MATERIAL, enq.getMois_last_material());
        editorEnq.putString(ENQ_MATERIAL, enq.getMaterial());
        editorEnq.putString(ENQ_PERIODE_ACT, enq.getPeriode_act());
        editorEnq.putString(ENQ_CYCLE_PROD_UNITE, enq.getCycle_prod_mois());
        editorEnq.putString(ENQ_PROD_UNITE, enq.getProd_unite());
        editorEnq.putString(ENQ_PRIX_UNITE, enq.getPrix_unite());
        editorEnq.putString(ENQ_PRIX_MOYEN, enq.getPrix_moyen_unite());
        editorEnq.putString(ENQ_PRIX_QTE_MATERIAL, enq.getPrix_qte_material());
        editorEnq.putString(ENQ_PRIX_MO, enq.getPrix_mo());
        editorEnq.putString(ENQ_PRIX_ST, enq.getPrix_st());
        editorEnq.putString(ENQ_PRIX_ENERGY, enq.getPrix_energy());
        editorEnq.putString(ENQ_SALAIRE, enq.getSalaire());
        editorEnq.putString(ENQ_TRANSPORT, enq.getTransport());
        editorEnq.putString(ENQ_COMMISSION, enq.getCommission());
        editorEnq.putString(ENQ_PRIX_AUTRE, enq.getPrix_autre());
        editorEnq.putBoolean(ENQ_HAS_FORM_IMPROVE, enq.isHas_form_improve());
        editorEnq.putString(ENQ_PRIX_BEFORE, enq.getPrix_before_form());
        editorEnq.putString(ENQ_PRIX_AFTER, enq.getPrix_after_form());
        editorEnq.putString(ENQ_PRIX_AFTER_MATERIAL, enq.getPrix_after_form_material());
        editorEnq.putString(ENQ_DIFF_PRIX, enq.getDiff_prix());
        editorEnq.putString(ENQ_POTENTIALITE_CVA, enq.getPotentialite_cva());
        editorEnq.putString(ENQ_COUT_MIEL, enq.getCout_miel());
        // A single commit saves every field together.
        editorEnq.commit();
    }

    /**
     * lit l'enquete stocker dans les preference ou les valeurs par defaut
     */
    public Enquete getEnquetePref(){
        // Arguments are passed by position, so their order must follow the Enquete constructor's
        // parameter order; a missing key yields 0, "" or false, so after deleteEnquetePref this
        // returns an Enquete of defaults and never null.
        return new Enquete(
                prefEnq.getInt(ENQ_ID, 0),
                prefEnq.getInt(ENQ_USER_ID, 0),
                prefEnq.getString(ENQ_NOM, ""),
                prefEnq.getString(ENQ_PHONE, ""),
                prefEnq.getString(ENQ_DATE, ""),
                prefEnq.getString(ENQ_PAYS, ""),
                prefEnq.getString(ENQ_COMMUNE, ""),
                prefEnq.getString(ENQ_VILLAGE, ""),
                prefEnq.getString(ENQ_NBR_BENE, ""),
                prefEnq.getString(ENQ_NBR_FEM, ""),
                prefEnq.getString(ENQ_RESP_GRP, ""),
                prefEnq.getString(ENQ_TYPE_BENE, ""),
                prefEnq.getBoolean(ENQ_HAS_GET_FORM, false),
                prefEnq.getInt(ENQ_MOIS_LAST_FORM, 0),
                prefEnq.getString(ENQ_DESC_FORM, ""),
                prefEnq.getBoolean(ENQ_HAS_GET_MATERIAL, false),
                prefEnq.getInt(ENQ_MOIS_LAST_MATERIAL, 0),
                prefEnq.getString(ENQ_MATERIAL, ""),
                prefEnq.getString(ENQ_PERIODE_ACT, ""),
                prefEnq.getString(ENQ_CYCLE_PROD_UNITE, ""),
                prefEnq.getString(ENQ_PROD_UNITE, ""),
                prefEnq.getString(ENQ_PRIX_UNITE, ""),
                prefEnq.getString(ENQ_PRIX_MOYEN, ""),
                prefEnq.getString(ENQ_PRIX_QTE_MATERIAL, ""),
                prefEnq.getString(ENQ_PRIX_MO, ""),
                prefEnq.getString(ENQ_PRIX_ST, ""),
                prefEnq.getString(ENQ_PRIX_ENERGY, ""),
                prefEnq.getString(ENQ_SALAIRE, ""),
                prefEnq.getString(ENQ_TRANSPORT, ""),
                prefEnq.getString(ENQ_COMMISSION, ""),
                prefEnq.getString(ENQ_PRIX_AUTRE, ""),
                prefEnq.getBoolean(ENQ_HAS_FORM_IMPROVE, false),
                prefEnq.getString(ENQ_PRIX_BEFORE, ""),
                prefEnq.getString(ENQ_PRIX_AFTER, ""),
                prefEnq.getString(ENQ_PRIX_AFTER_MATERIAL, ""),
                prefEnq.getString(ENQ_DIFF_PRIX, ""),
                prefEnq.getString(ENQ_POTENTIALITE_CVA, ""),
                prefEnq.getString(ENQ_COUT_MIEL, "")
                );
    }

    /**
     * Efface toutes les préférences de l'enquete
     */
    public void deleteEnquetePref(){
        // Wipes every key in the survey file, including the is_new flag.
        editorEnq.clear().commit();
    }


    // void setter pour la mise à jour des prefs de Enquete
    public void setPrefEnqId(int id) {
        // These single-field setters commit one value each, so each call is its own disk write and
        // the other saved fields are left untouched.
        editorEnq.putInt(ENQ_ID, id);
        editorEnq.commit();
    }

    public void setPrefEnqUserId(int userId) {
        editorEnq.putInt(ENQ_USER_ID, userId);
        editorEnq.commit();
    }

    public void setPrefEnqNom(String nom) {
        editorEnq.putString(ENQ_NOM, nom);
        editorEnq.commit();
    }

    public void setPrefEnqPhone(String phone) {
        editorEnq.putString(ENQ_PHONE, phone);
        editorEnq.commit();
    }

    public void setPrefEnqDate(String date) {
        editorEnq.putString(ENQ_DATE, date);
        editorEnq.commit();
    }

    public void setPrefEnqPays(String pays) {
        editorEnq.putString(ENQ_PAYS, pays);
        editorEnq.commit();
    }

    public void setPrefEnqCommune(String commune) {
        editorEnq.putString(ENQ_COMMUNE, commune);
        editorEnq.commit();
    }

    public void setPrefEnqVillage(String village) {
        editorEnq.putString(ENQ_VILLAGE, village);
        editorEnq.commit();
    }

    public void setPrefEnqNbrBene(String nbrBene) {
        editorEnq.putString(ENQ_NBR_BENE, nbrBene);
        editorEnq.commit();
    }

    public void setPrefEnqNbrFem(String nbrFem) {
        editorEnq.putString(ENQ_NBR_FEM, nbrFem);
        editorEnq.commit();
    }

    public void setPrefEnqRespGrp(String respGrp) {
        editorEnq.putString(ENQ_RESP_GRP, respGrp);
        editorEnq.commit();
    }

    public void setPrefEnqTypeBene(String typeBene) {
        editorEnq.putString(ENQ_TYPE_BENE, typeBene);
        editorEnq.commit();
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException when
     * putBoolean unboxes it.
     */
    public void setPrefEnqHasGetForm(Boolean hasGetForm) {
        editorEnq.putBoolean(ENQ_HAS_GET_FORM, hasGetForm);
        editorEnq.commit();
    }

    /**
     * Stored as int, matching the getInt read in getEnquetePref.
     */
    public void setPrefEnqMoisForm(int moisForm) {
        editorEnq.putInt(ENQ_MOIS_LAST_FORM, moisForm);
        editorEnq.commit();
    }

    public void setPrefEnqDescript(String descript) {
        editorEnq.putString(ENQ_DESC_FORM, descript);
        editorEnq.commit();
    }

    /**
     * Boxed Boolean as well: a null argument throws on unboxing.
     */
    public void setPrefEnqHasGetMat(Boolean hasGetMat) {
        editorEnq.putBoolean(ENQ_HAS_GET_MATERIAL, hasGetMat);
        editorEnq.commit();
    }

    /**
     * Stored as int, like the other month count.
     */
    public void setPrefEnqMoisMat(int moisMat) {
        editorEnq.putInt(ENQ_MOIS_LAST_MATERIAL, moisMat);
        editorEnq.commit();
    }

    public void setPrefEnqMaterial(String material) {
        editorEnq.putString(ENQ_MATERIAL, material);
        editorEnq.commit();
    }

    public void setPrefEnqPeriodeAct(String periodeAct) {
        editorEnq.putString(ENQ_PERIODE_ACT, periodeAct);
        editorEnq.commit();
    }

    public void setPrefEnqProdMois(String ProdMois) {
        // Writes the "cycle_prod_mois" key, the same key getEnquetePref reads for that constructor
        // argument.
        editorEnq.putString(ENQ_CYCLE_PROD_UNITE, ProdMois);
        editorEnq.commit();
    }

    public void setPrefEnqProdUnite(String ProdUnite) {
        editorEnq.putString(ENQ_PROD_UNITE, ProdUnite);
        editorEnq.commit();
    }

    public void setPrefEnqPrixUnite(String prixUnite) {
        editorEnq.putString(ENQ_PRIX_UNITE, prixUnite);
        editorEnq.commit();
    }

    public void setPrefEnqPrixMoyen(String prixMoyen) {
        editorEnq.putString(ENQ_PRIX_MOYEN, prixMoyen);
        editorEnq.commit();
    }

    public void setPrefEnqPrixQteMat(String prixQteMat) {
        editorEnq.putString(ENQ_PRIX_QTE_MATERIAL, prixQteMat);
        editorEnq.commit();
    }

    public void setPrefEnqPrixMo(String prixMo) {
        editorEnq.putString(ENQ_PRIX_MO, prixMo);
        editorEnq.commit();
    }

    public void setPrefEnqPrixSt(String prixSt) {
        editorEnq.putString(ENQ_PRIX_ST, prixSt);
        editorEnq.commit();
    }

    public void setPrefEnqPrixEnergy(String prixEnergy) {
        editorEnq.putString(ENQ_PRIX_ENERGY, prixEnergy);
        editorEnq.commit();
    }

    public void setPrefEnqSalaire(String salaire) {
        editorEnq.putString(ENQ_SALAIRE, salaire);
        editorEnq.commit();
    }

    public void setPrefEnqTransport(String transport) {
        editorEnq.putString(ENQ_TRANSPORT, transport);
        editorEnq.commit();
    }

    public void setPrefEnqCommission(String commission) {
        editorEnq.putString(ENQ_COMMISSION, commission);
        editorEnq.commit();
    }

    public void setPrefEnqPrixAutre(String prixAutre) {
        editorEnq.putString(ENQ_PRIX_AUTRE, prixAutre);
        editorEnq.commit();
    }

    /**
     * Boxed Boolean: a null argument throws on unboxing.
     */
    public void setPrefEnqHasFormImprove(Boolean hasFormImprove) {
        editorEnq.putBoolean(ENQ_HAS_FORM_IMPROVE, hasFormImprove);
        editorEnq.commit();
    }

    public void setPrefEnqPrixBefore(String prixBefore) {
        editorEnq.putString(ENQ_PRIX_BEFORE, prixBefore);
        editorEnq.commit();
    }

    public void setPrefEnqPrixAfter(String prixAfter) {
        editorEnq.putString(ENQ_PRIX_AFTER, prixAfter);
        editorEnq.commit();
    }

    public void setPrefEnqPrixAfterMat(String prixAfterMat) {
        editorEnq.putString(ENQ_PRIX_AFTER_MATERIAL, prixAfterMat);
        editorEnq.commit();
    }

    public void setPrefEnqDiffPrix(String diffPrix) {
        editorEnq.putString(ENQ_DIFF_PRIX, diffPrix);
        editorEnq.commit();
    }

    public void setPrefEnqPotentialite(String potent) {
        editorEnq.putString(ENQ_POTENTIALITE_CVA, potent);
        editorEnq.commit();
    }

    public void setPrefEnqCoutMiel(String coutMiel) {
        editorEnq.putString(ENQ_COUT_MIEL, coutMiel);
        editorEnq.commit();
    }

/*---------------------------------------Suppression de toutes les préférences
 */

    public void deletePrefUser(){
        // Clears three files: the user file (credentials, logged flag, first-launch flag), the
        // theme file (labels and stock path) and the autocomplete names. The organisation, survey
        // and pepiniere files keep their data.
        editorUser.clear();
        editorTheme.clear();
        editNomAutoComplete.clear();
        // Each file is committed on its own. Afterwards isUserAlreadyLogged returns false,
        // isFirstTimeLaunch returns true and getPrefPathFolderStock returns its default path.
        editorUser.commit();
        editorTheme.commit();
        editNomAutoComplete.commit();
    }

    /**
     * The pepiniere profile and its logged flag live in their own file, so this login and the main
     * user login can both be set at once.
     */
    public void setUserPepeniereCredentials(UserPepiniere pepiniere){
        editorUserPep.putInt(USER_PEP_ID, pepiniere.getId());
        editorUserPep.putString(USER_NOM_PEP, pepiniere.getNom());
        editorUserPep.putString(USER_PRENOM_PEP, pepiniere.getPrenom());
        editorUserPep.putString(USER_COMMUNE_PEP, pepiniere.getCommune());
        editorUserPep.putString(USER_VILLAGE_PEP, pepiniere.getVillage());
        editorUserPep.putString(USER_PHONE1_PEP, pepiniere.getPhone1());
        editorUserPep.putString(USER_PHONE2_PEP, pepiniere.getPhone2());
        editorUserPep.putString(USER_ONG_PEP, pepiniere.getOng());
        editorUserPep.putString(USER_CREATED_AT_PEP, pepiniere.getCreated_at());
        // Committed together with the profile fields, so the flag is never seen without them.
        editorUserPep.putBoolean(IS_USER_ALREADY_LOGGED_PEP, true);
        editorUserPep.commit();
    }

    /**
     * Changes only the flag; the stored profile fields stay.
     */
    public void setIsUserAlreadyLoggedPepeniere(boolean isLogged){
        editorUserPep.putBoolean(IS_USER_ALREADY_LOGGED_PEP, isLogged);
        editorUserPep.commit();
    }

    public boolean isUserAlreadyLoggedPepeniere(){
        return prefUserPep.getBoolean(IS_USER_ALREADY_LOGGED_PEP, false);
    }

    public int getPrefUserPepId(){
        // Default 1 when nothing is saved, the same default as getPrefUserId.
        return prefUserPep.getInt(USER_PEP_ID, 1);
    }

    public String getPrefUserPepNom(){
        // Null when no profile was saved; no method in this class clears the pepiniere file.
        return prefUserPep.getString(USER_NOM_PEP, null);
    }

    public String getPrefUserPepPrenom(){
        return prefUserPep.getString(USER_PRENOM_PEP, null);
    }

    public String getPrefUserPepPhone1(){
        return prefUserPep.getString(USER_PHONE1_PEP, null);
    }

    public String getPrefUserPepPhone2(){
        return prefUserPep.getString(USER_PHONE2_PEP, null);
    }

    public String getPrefUserPepOng(){
        return prefUserPep.getString(USER_ONG_PEP, null);
    }

}
