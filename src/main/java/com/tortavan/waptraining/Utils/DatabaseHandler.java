/*
 * Turns each model into a row of its own table and back. For every record type, a private values
 * method copies the object's getters into a ContentValues keyed by column name. A private read
 * method then rebuilds the model from the cursor's current row, through its constructor and for
 * some types through setters as well. The public add, update, get, count and delete methods only
 * pick the table and pass these to a few shared helpers that take the lock, open the database and
 * run the SQL. Tables come from the CREATE strings through createTables, which runs on first open,
 * on upgrade and through createAllTables.
 */
package com.tortavan.waptraining.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.Models.Theme;
import com.tortavan.waptraining.Models.Note;
import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.Models.Pisciculture;
import com.tortavan.waptraining.Models.Cogestion;
import com.tortavan.waptraining.Models.AutreActivite;
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.Models.EducEnv;
import com.tortavan.waptraining.Models.ProdBio;
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.Models.SuiviDkti;
import com.tortavan.waptraining.Models.Himo;
import com.tortavan.waptraining.Models.Ouvrier;
import com.tortavan.waptraining.Models.Pepiniere;

import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite storage of the app: one table per record type, one column per model field.
 * Every table has "id INTEGER PRIMARY KEY": the id is given by SQLite on insert (the id inside the
 * object passed to addLocalX is not stored), and updates and deletes find their row by getId().
 * Lists come back in id order, which is the order the rows were stored.
 * Each call opens the database and closes it (and its cursor) before returning. The calls are
 * synchronized, so one handler used from an OkHttp thread and the main thread at the same time never
 * closes the database under another of its calls.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. At 1, only onCreate runs, on the first open of a new file.
     * Raising it makes the helper call onUpgrade the next time an existing file is opened.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name inside the app's database directory; every handler built with this name reads and
     * writes the same file.
     */
    private static final String DATABASE_NAME = "waptraining.db";

    /**
     * Table names shared by the CREATE strings and every helper call. If one changes, later calls
     * use a table that exists only once createTables has run again, and rows stored under the old
     * name are not moved.
     */
    private static final String TABLE_FICHIER = "fichier";
    private static final String TABLE_FORMATION = "formation";
    private static final String TABLE_THEME = "theme";
    private static final String TABLE_NOTE = "note";
    private static final String TABLE_CVA = "cva";
    private static final String TABLE_PISCICULTURE = "pisciculture";
    private static final String TABLE_COGESTION = "cogestion";
    private static final String TABLE_AUTRE_ACTIVITE = "autre_activite";
    private static final String TABLE_COMPTAGE_EH = "comptage_eh";
    private static final String TABLE_EDUC_ENV = "educ_env";
    private static final String TABLE_PROD_BIO = "prod_bio";
    private static final String TABLE_RECUP_TERRE = "recup_terre";
    private static final String TABLE_DKTI = "dkti";
    private static final String TABLE_SUIVI_DKTI = "suivi_dkti";
    private static final String TABLE_HIMO = "himo";
    private static final String TABLE_OUVRIER = "ouvrier";
    private static final String TABLE_PEPINIERE = "pepiniere";

    /**
     * IF NOT EXISTS, used in every CREATE string, makes each statement do nothing when the table
     * is already there. That lets createTables run again on upgrade and from createAllTables
     * without losing rows. It also means a column added to one of these strings never reaches a
     * table that already exists.
     */
    private static final String CREATE_FICHIER = "CREATE TABLE IF NOT EXISTS " + TABLE_FICHIER + " ("
            + "id INTEGER PRIMARY KEY, theme TEXT, lieu TEXT, created_at TEXT"
            + ")";

    /**
     * Column names here must match the keys in valuesFormation and readFormation exactly, because
     * a name absent from the table makes the read fail. lati and longi are REAL, which
     * checkIfFormationNotExist depends on when it reads them back as doubles.
     */
    private static final String CREATE_FORMATION = "CREATE TABLE IF NOT EXISTS " + TABLE_FORMATION + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, online_id INTEGER, etat_data INTEGER, "
            + "nom_editeur TEXT, titre_editeur TEXT, nom_form TEXT, deb_form TEXT, fin_form TEXT, "
            + "pays_form TEXT, lieu_form TEXT, village_form TEXT, theme TEXT, org_form TEXT, "
            + "org_bene TEXT, contact_groupe TEXT, satisfaction TEXT, membre_grp INTEGER, "
            + "membre_actif INTEGER, nb_h INTEGER, nb_f INTEGER, nb_total INTEGER, img_classe TEXT, "
            + "img_eval TEXT, img_presence TEXT, img_presence2 TEXT, lati REAL, longi REAL, "
            + "nbr_deplace_interne TEXT, nbr_jeune TEXT, coord1 TEXT, coord2 TEXT, coord3 TEXT, "
            + "coord4 TEXT"
            + ")";

    /**
     * Theme rows are handled as a set: this class only adds, counts, lists and deletes all of
     * them, with no per-row update or delete.
     */
    private static final String CREATE_THEME = "CREATE TABLE IF NOT EXISTS " + TABLE_THEME + " ("
            + "id INTEGER PRIMARY KEY, domaine TEXT, intitule TEXT, description TEXT, path_support TEXT"
            + ")";

    /**
     * The date columns are plain TEXT, so SQLite stores whatever string the model holds; no date
     * check or date ordering happens here, and lists still come back by id.
     */
    private static final String CREATE_NOTE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTE + " ("
            + "id INTEGER PRIMARY KEY, auteur TEXT, animateur TEXT, theme TEXT, lieu_act TEXT, "
            + "date_act TEXT, details TEXT, commentaire TEXT, created_at TEXT"
            + ")";

    /**
     * The numeric measures are REAL and go in and out as doubles. online_id and etat_data are also
     * the two columns that updateLocalCvaDetach writes on their own.
     */
    private static final String CREATE_CVA = "CREATE TABLE IF NOT EXISTS " + TABLE_CVA + " ("
            + "id INTEGER PRIMARY KEY, online_id INTEGER, etat_data INTEGER, user_id INTEGER, "
            + "cva_id INTEGER, animateur TEXT, theme_cva TEXT, maillon TEXT, pays TEXT, commune TEXT, "
            + "village TEXT, org TEXT, nom_benef TEXT, sexe_benef TEXT, formations_recu TEXT, "
            + "debut TEXT, fin TEXT, date_actu TEXT, achat_raw_matiere TEXT, img1 TEXT, img2 TEXT, "
            + "qte_semence REAL, qte_obtenue REAL, rendement REAL, qte_conso REAL, prix_unit_vente REAL, "
            + "recette REAL, depense_autre REAL, depense_totale REAL, revenu REAL, qte_raw_matiere REAL, "
            + "prix_raw_matiere REAL, superficie_declare REAL, lati REAL, longi REAL, coord1 TEXT, "
            + "coord2 TEXT"
            + ")";

    /**
     * The first thirteen columns after id, online_id through sexe_benef, are the same as in cva.
     * The two tables are separate, though: nothing here links a row to a cva row beyond the cva_id
     * value it stores.
     */
    private static final String CREATE_PISCICULTURE = "CREATE TABLE IF NOT EXISTS " + TABLE_PISCICULTURE + " ("
            + "id INTEGER PRIMARY KEY, online_id INTEGER, etat_data INTEGER, user_id INTEGER, "
            + "cva_id INTEGER, animateur TEXT, theme_cva TEXT, maillon TEXT, pays TEXT, commune TEXT, "
            + "village TEXT, org TEXT, nom_benef TEXT, sexe_benef TEXT, debut TEXT, nbr_bac INTEGER, "
            + "nbr_alevin INTEGER, poids_alevin REAL, intervalle TEXT, poisson_vivant TEXT, "
            + "poids_poisson TEXT, poisson_mort TEXT, cause TEXT, poisson_replace TEXT, aliments TEXT, "
            + "autres_apports TEXT, vidange TEXT, qte_obtenue REAL, qte_conso REAL, qte_vendue REAL, "
            + "prix_unit_vente REAL, recette REAL, autre_info TEXT, img1 TEXT, img2 TEXT, coord1 TEXT, "
            + "coord2 TEXT, lati REAL, longi REAL, nbr_bassin INTEGER"
            + ")";

    /**
     * Unlike formation and cva, this table has no online_id or etat_data column. The last columns
     * follow lati and longi, which has no effect on the code, because every read looks columns up
     * by name.
     */
    private static final String CREATE_COGESTION = "CREATE TABLE IF NOT EXISTS " + TABLE_COGESTION + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, type_cogest TEXT, nom_resp TEXT, "
            + "theme_cogest TEXT, descript_cogest TEXT, deb_cogest TEXT, fin_cogest TEXT, "
            + "pays_cogest TEXT, commune_cogest TEXT, village_cogest TEXT, org_cogest TEXT, "
            + "contact_grp TEXT, nb_pers INTEGER, op_lab_1 INTEGER, op_lab_2 INTEGER, qualite_pers TEXT, "
            + "img_cogest1 TEXT, img_cogest2 TEXT, lati REAL, longi REAL, nb_fem INTEGER, "
            + "img_cogest3 TEXT, img_cogest4 TEXT"
            + ")";

    /**
     * online_id, etat_data and coord1 to coord4 sit at the end of the column list; they are the
     * values readAutreActivite applies through setters after the constructor.
     */
    private static final String CREATE_AUTRE_ACTIVITE = "CREATE TABLE IF NOT EXISTS " + TABLE_AUTRE_ACTIVITE + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, nom_animateur TEXT, domaine_act TEXT, "
            + "theme_act TEXT, debut_act TEXT, fin_act TEXT, pays_act TEXT, commune_act TEXT, "
            + "village_act TEXT, description_act TEXT, org_act TEXT, contact_benef TEXT, "
            + "nbr_homme INTEGER, nbr_femme INTEGER, nbr_total INTEGER, img_act_1 TEXT, img_act_2 TEXT, "
            + "img_act_3 TEXT, img_act_4 TEXT, lati REAL, longi REAL, online_id INTEGER, "
            + "etat_data INTEGER, coord1 TEXT, coord2 TEXT, coord3 TEXT, coord4 TEXT"
            + ")";

    /**
     * The nbr_* counts are INTEGER, while the nbr_by_* columns are TEXT and go in and out as
     * strings.
     */
    private static final String CREATE_COMPTAGE_EH = "CREATE TABLE IF NOT EXISTS " + TABLE_COMPTAGE_EH + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, nom_observ TEXT, date_observ TEXT, commune TEXT, "
            + "village TEXT, nbr_total_eh INTEGER, nbr_group INTEGER, nbr_group_branch INTEGER, "
            + "nbr_branch_arbre INTEGER, nbr_arbre INTEGER, nbr_by_group TEXT, nbr_by_branch TEXT, "
            + "nbr_by_arbre TEXT, commentaire TEXT, img_colonie1 TEXT, img_colonie2 TEXT, "
            + "img_colonie3 TEXT, img_colonie4 TEXT, lati REAL, longi REAL"
            + ")";

    /**
     * nb_total is stored as the object gives it; nothing here checks it against nb_f plus nb_g, so
     * 4 and 6 with a total of 9 is stored as it is.
     */
    private static final String CREATE_EDUC_ENV = "CREATE TABLE IF NOT EXISTS " + TABLE_EDUC_ENV + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, nom_resp TEXT, theme_educ TEXT, "
            + "descript_educ TEXT, deb_educ TEXT, fin_educ TEXT, pays_educ TEXT, lieu_educ TEXT, "
            + "village_educ TEXT, org_educ TEXT, ecole_educ TEXT, contact_grp TEXT, satis_educ TEXT, "
            + "nb_f INTEGER, nb_g INTEGER, nb_total INTEGER, img_educ1 TEXT, img_educ2 TEXT, "
            + "img_educ3 TEXT, img_educ4 TEXT, lati REAL, longi REAL, coord1 TEXT, coord2 TEXT, "
            + "coord3 TEXT, coord4 TEXT, online_id INTEGER, etat_data INTEGER"
            + ")";

    /**
     * Has nb_h_prod and nb_f_prod but no total column, unlike educ_env and formation.
     */
    private static final String CREATE_PROD_BIO = "CREATE TABLE IF NOT EXISTS " + TABLE_PROD_BIO + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, nom_resp TEXT, type_prod TEXT, "
            + "descript_prod TEXT, debut_prod TEXT, fin_prod TEXT, pays_prod TEXT, lieu_prod TEXT, "
            + "village_prod TEXT, org_prod TEXT, contact_grp TEXT, membre_grp INTEGER, "
            + "membre_actif INTEGER, satis_prod TEXT, nb_h_prod INTEGER, nb_f_prod INTEGER, "
            + "img_prod1 TEXT, img_prod2 TEXT, img_prod3 TEXT, img_prod4 TEXT, lati REAL, longi REAL, "
            + "cva_culinaire_prod TEXT, online_id INTEGER, etat_data INTEGER, coord1 TEXT, coord2 TEXT, "
            + "coord3 TEXT, coord4 TEXT"
            + ")";

    /**
     * superficie_declare is TEXT in this table but REAL in cva and pepiniere, so readRecupTerre
     * gets it back as a String; perimetre and superficie_mesure are REAL.
     */
    private static final String CREATE_RECUP_TERRE = "CREATE TABLE IF NOT EXISTS " + TABLE_RECUP_TERRE + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, online_id INTEGER, etat_data INTEGER, "
            + "nom_resp TEXT, type_recup TEXT, descript_recup TEXT, debut_recup TEXT, fin_recup TEXT, "
            + "pays_recup TEXT, lieu_recup TEXT, village_recup TEXT, superficie_declare TEXT, "
            + "org_recup TEXT, contact_grp TEXT, nbr_hom INTEGER, nbr_fem INTEGER, img_recup1 TEXT, "
            + "img_recup2 TEXT, img_recup3 TEXT, img_recup4 TEXT, coord1 TEXT, coord2 TEXT, coord3 TEXT, "
            + "coord4 TEXT, lati REAL, longi REAL, map_coord TEXT, map_file_path TEXT, perimetre REAL, "
            + "superficie_mesure REAL, nbr_plant INTEGER, nbr_plant_actu INTEGER, espece TEXT, "
            + "date_plant_actu TEXT"
            + ")";

    /**
     * online_id is TEXT in this table only and is read back as a string. There is no user_id or
     * etat_data column, so dkti rows are not split by user here.
     */
    private static final String CREATE_DKTI = "CREATE TABLE IF NOT EXISTS " + TABLE_DKTI + " ("
            + "id INTEGER PRIMARY KEY, online_id TEXT, animateur TEXT, type_intervention TEXT, "
            + "debut TEXT, fin TEXT, commune TEXT, village TEXT, contact_grp TEXT, "
            + "superficie_mesure REAL, lati REAL, longi REAL"
            + ")";

    /**
     * Has its own type_intervention, commune and village; no column ties a row to a dkti row.
     */
    private static final String CREATE_SUIVI_DKTI = "CREATE TABLE IF NOT EXISTS " + TABLE_SUIVI_DKTI + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, nom_resp TEXT, beneficiaire TEXT, "
            + "statut_site TEXT, type_intervention TEXT, debut TEXT, fin TEXT, commune TEXT, "
            + "village TEXT, org_rebois TEXT, freq_presence TEXT, espece TEXT, map_coord TEXT, "
            + "map_file_path TEXT, nbr_plant INTEGER, nbr_plant_actu INTEGER, nbr_espece INTEGER, "
            + "taille_init INTEGER, taille_actu INTEGER, superficie_mesure REAL, etat_vegetatif TEXT, "
            + "association TEXT, degradation TEXT, reussite TEXT, durabilite TEXT, taux_survie TEXT, "
            + "img1 TEXT, img2 TEXT, coord1 TEXT, coord2 TEXT, lati REAL, longi REAL"
            + ")";

    /**
     * cout_jrnl is INTEGER while cout_total is REAL; both are stored as given.
     */
    private static final String CREATE_HIMO = "CREATE TABLE IF NOT EXISTS " + TABLE_HIMO + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, pays TEXT, debut_date TEXT, fin_date TEXT, "
            + "commune TEXT, lieu TEXT, description TEXT, nbr_pers INTEGER, cout_jrnl INTEGER, "
            + "img1 TEXT, img2 TEXT, img3 TEXT, img4 TEXT, type_ouvrage TEXT, cout_total REAL, "
            + "lati REAL, longi REAL"
            + ")";

    /**
     * himo_id is a plain INTEGER column with no foreign key, and taux_jour, nbr_jour and
     * cout_total are INTEGER here, while himo.cout_total is REAL.
     */
    private static final String CREATE_OUVRIER = "CREATE TABLE IF NOT EXISTS " + TABLE_OUVRIER + " ("
            + "id INTEGER PRIMARY KEY, pays TEXT, full_name TEXT, type TEXT, ref_piece TEXT, phone TEXT, "
            + "taux_jour INTEGER, nbr_jour INTEGER, cout_total INTEGER, himo_id INTEGER"
            + ")";

    /**
     * created_at and updated_at are ordinary TEXT columns with no default, so they hold only what
     * the object supplies.
     */
    private static final String CREATE_PEPINIERE = "CREATE TABLE IF NOT EXISTS " + TABLE_PEPINIERE + " ("
            + "id INTEGER PRIMARY KEY, user_id INTEGER, online_id INTEGER, etat_data INTEGER, "
            + "nom_pepiniere TEXT, commune TEXT, village TEXT, nom_pep TEXT, phone1 TEXT, phone2 TEXT, "
            + "an_exp INTEGER, capacity INTEGER, nbr_plant_pot_init INTEGER, "
            + "nbr_plant_racine_init INTEGER, nbr_plant_pot_actu INTEGER, nbr_plant_racine_actu INTEGER, "
            + "ong_appartenance TEXT, statut_site TEXT, material_dispo TEXT, date_actu TEXT, "
            + "espece_pepiniere TEXT, img1 TEXT, img2 TEXT, img3 TEXT, img4 TEXT, coord1 TEXT, "
            + "coord2 TEXT, coord3 TEXT, coord4 TEXT, created_at TEXT, updated_at TEXT, "
            + "superficie_declare REAL, lati REAL, longi REAL"
            + ")";

    /**
     * Opening is lazy: the file and its tables are made on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file is first created, inside the helper's own transaction, so all
     * seventeen tables appear together or not at all.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Only adds tables missing from the old file. Existing tables keep their old columns and rows,
     * so a column added to a CREATE string is not present in them after an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    /**
     * Creates the tables that do not exist yet; stored rows are left as they are.
     */
    public synchronized void createAllTables() {
        // Getting the writable database on a new file first triggers onCreate, which already makes
        // the tables; the second pass below then changes nothing.
        SQLiteDatabase db = getWritableDatabase();
        createTables(db);
        db.close();
    }

    /**
     * Order does not matter here: no table references another, and each statement stands on its
     * own.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_FICHIER);
        db.execSQL(CREATE_FORMATION);
        db.execSQL(CREATE_THEME);
        db.execSQL(CREATE_NOTE);
        db.execSQL(CREATE_CVA);
        db.execSQL(CREATE_PISCICULTURE);
        db.execSQL(CREATE_COGESTION);
        db.execSQL(CREATE_AUTRE_ACTIVITE);
        db.execSQL(CREATE_COMPTAGE_EH);
        db.execSQL(CREATE_EDUC_ENV);
        db.execSQL(CREATE_PROD_BIO);
        db.execSQL(CREATE_RECUP_TERRE);
        db.execSQL(CREATE_DKTI);
        db.execSQL(CREATE_SUIVI_DKTI);
        db.execSQL(CREATE_HIMO);
        db.execSQL(CREATE_OUVRIER);
        db.execSQL(CREATE_PEPINIERE);
    }

    /**
     * queryNumEntries counts the rows and returns a long. The cast to int keeps any count below
     * 2^31 unchanged, and an empty table gives 0.
     */
    private synchronized int countRows(String table) {
        SQLiteDatabase db = getReadableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return count;
    }

    /**
     * db.insert returns the new row's id, or -1 if the insert fails. Each addLocal method returns
     * this as is, so a caller can keep it for later get, update or delete calls. For example, with
     * rows 1, 2 and 5 stored, the next insert returns 6.
     */
    private synchronized long insertRow(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert(table, null, values);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed: 1 when a row has that id and 0 when none does. Ids
     * assigned on insert start at 1, so an object still carrying id 0 updates nothing.
     */
    private synchronized int updateRow(String table, ContentValues values, int id) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return rows;
    }

    /**
     * A null whereClause deletes every row of the table; the table itself stays.
     */
    private synchronized void deleteRows(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, whereClause, whereArgs);
        db.close();
    }

    /**
     * The lock comes from deleteRows. Deleting an id that is not stored removes nothing and raises
     * no error.
     */
    private void deleteRow(String table, int id) {
        deleteRows(table, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The table has no AUTOINCREMENT, so after this the next insert gets id 1 again.
     */
    private void deleteAllRows(String table) {
        deleteRows(table, null, null);
    }

    /** Builds one model from the cursor's current row. */
    private interface RowReader<T> {
        /**
         * An implementation only reads the current row; moving and closing the cursor is left to
         * readAll and readOne.
         */
        T read(Cursor cursor);
    }

    /** Every row of the table, in the order they were stored. */
    private synchronized <T> List<T> readAll(String table, RowReader<T> reader) {
        List<T> liste = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A null column list selects every column, which lets each reader look up any column by
        // name.
        Cursor cursor = db.query(table, null, null, null, null, null, "id");
        // The cursor starts before the first row, so moveToNext visits each row once. An empty
        // table gives an empty list, never null. For example, rows with ids 5, 1 and 2 come back
        // as 1, 2, 5.
        while (cursor.moveToNext()) {
            liste.add(reader.read(cursor));
        }
        cursor.close();
        db.close();
        return liste;
    }

    /** The row with that id, or null. */
    private synchronized <T> T readOne(String table, int id, RowReader<T> reader) {
        T row = null;
        SQLiteDatabase db = getReadableDatabase();
        // id is the primary key, so at most one row matches.
        Cursor cursor = db.query(table, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // With no match, moveToFirst is false and null is returned, so callers of the getLocal
        // methods must check for null.
        if (cursor.moveToFirst()) {
            row = reader.read(cursor);
        }
        cursor.close();
        db.close();
        return row;
    }

    /**
     * Looks the column up by name for each value, so the column order of the table does not
     * matter; a name missing from the table makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Reads REAL columns; checkIfFormationNotExist also uses it to rebuild lati and longi before
     * turning them into strings.
     */
    private static double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Used for every TEXT column, including image fields, coord strings and dates, which come back
     * unchanged.
     */
    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /* ---------------------------------------- Fichier */

    private ContentValues valuesFichier(Fichier fichier) {
        // Three keys matching CREATE_FICHIER; Fichier rows are only added, counted and listed in
        // this class.
        ContentValues values = new ContentValues();
        values.put("theme", fichier.getTheme());
        values.put("lieu", fichier.getLieu());
        values.put("created_at", fichier.getCreated_at());
        return values;
    }

    private Fichier readFichier(Cursor cursor) {
        // Unlike the other readers, this one does not pass the id column to the model, so a
        // Fichier read back does not carry its row id.
        return new Fichier(getString(cursor, "theme"),
                getString(cursor, "lieu"),
                getString(cursor, "created_at"));
    }

    public long addLocalFichier(Fichier fichier) {
        return insertRow(TABLE_FICHIER, valuesFichier(fichier));
    }

    public int getFichiersCount() {
        return countRows(TABLE_FICHIER);
    }

    public List<Fichier> getAllLocalFichiers() {
        return readAll(TABLE_FICHIER, this::readFichier);
    }

    /* ---------------------------------------- Formation */

    private ContentValues valuesFormation(Formation formation) {
        // Puts every column but id, so updateLocalFormation overwrites the whole stored row with
        // the object's current values; a field the object left unset replaces whatever was stored.
        // The same holds for every values method below.
        ContentValues values = new ContentValues();
        values.put("user_id", formation.getUser_id());
        values.put("online_id", formation.getOnline_id());
        values.put("etat_data", formation.getEtat_data());
        values.put("nom_editeur", formation.getNom_editeur());
        values.put("titre_editeur", formation.getTitre_editeur());
        values.put("nom_form", formation.getNom_form());
        values.put("deb_form", formation.getDeb_form());
        values.put("fin_form", formation.getFin_form());
        values.put("pays_form", formation.getPays_form());
        values.put("lieu_form", formation.getLieu_form());
        values.put("village_form", formation.getVillage_form());
        values.put("theme", formation.getTheme());
        values.put("org_form", formation.getOrg_form());
        values.put("org_bene", formation.getOrg_bene());
        values.put("contact_groupe", formation.getContact_groupe());
        values.put("satisfaction", formation.getSatisfaction());
        values.put("membre_grp", formation.getMembre_grp());
        values.put("membre_actif", formation.getMembre_actif());
        values.put("nb_h", formation.getNb_h());
        values.put("nb_f", formation.getNb_f());
        values.put("nb_total", formation.getNb_total());
        values.put("img_classe", formation.getImg_classe());
        values.put("img_eval", formation.getImg_eval());
        values.put("img_presence", formation.getImg_presence());
        values.put("img_presence2", formation.getImg_presence2());
        values.put("lati", formation.getLati());
        values.put("longi", formation.getLongi());
        values.put("nbr_deplace_interne", formation.getNbr_deplace_interne());
        values.put("nbr_jeune", formation.getNbr_jeune());
        values.put("coord1", formation.getCoord1());
        values.put("coord2", formation.getCoord2());
        values.put("coord3", formation.getCoord3());
        values.put("coord4", formation.getCoord4());
        return values;
    }

    private Formation readFormation(Cursor cursor) {
        // Arguments follow the Formation constructor's parameter order, not the table's column
        // order. Most are Strings, so a swapped pair still compiles and silently lands in the
        // wrong fields.
        return new Formation(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getInt(cursor, "online_id"),
                getInt(cursor, "etat_data"),
                getString(cursor, "nom_editeur"),
                getString(cursor, "titre_editeur"),
                getString(cursor, "nom_form"),
                getString(cursor, "deb_form"),
                getString(cursor, "fin_form"),
                getString(cursor, "pays_form"),
                getString(cursor, "lieu_form"),
                getString(cursor, "village_form"),
                getString(cursor, "theme"),
                getString(cursor, "org_form"),
                getString(cursor, "org_bene"),
                getString(cursor, "contact_groupe"),
                getString(cursor, "satisfaction"),
                getInt(cursor, "membre_grp"),
                getInt(cursor, "membre_actif"),
                getInt(cursor, "nb_h"),
                getInt(cursor, "nb_f"),
                getInt(cursor, "nb_total"),
                getString(cursor, "img_classe"),
                getString(cursor, "img_eval"),
                getString(cursor, "img_presence"),
                getString(cursor, "img_presence2"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getString(cursor, "nbr_deplace_interne"),
                getString(cursor, "nbr_jeune"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getString(cursor, "coord3"),
                getString(cursor, "coord4"));
    }

    public int getFormationsCount() {
        return countRows(TABLE_FORMATION);
    }

    /**
     * Returns null when no row has that id.
     */
    public Formation getLocalFormation(int id) {
        return readOne(TABLE_FORMATION, id, this::readFormation);
    }

    public int updateLocalFormation(Formation formation) {
        return updateRow(TABLE_FORMATION, valuesFormation(formation), formation.getId());
    }

    public long addLocalFormation(Formation formation) {
        return insertRow(TABLE_FORMATION, valuesFormation(formation));
    }

    /**
     * Only the object's id is used to find the row; its other fields are not compared.
     */
    public void deleteLocalFormation(Formation formation) {
        deleteRow(TABLE_FORMATION, formation.getId());
    }

    public List<Formation> getAllLocalFormations() {
        return readAll(TABLE_FORMATION, this::readFormation);
    }

    /**
     * Clears the table but keeps it, so later inserts start again from id 1.
     */
    public void deleteAllFormation() {
        deleteAllRows(TABLE_FORMATION);
    }

    /**
     * Despite its name, returns true when a formation with the same user_id, deb_form and fin_form
     * and the same lati and longi is already stored; the callers then skip the insert. lati and
     * longi come as String.valueOf(double) and are compared with String.valueOf of the stored
     * doubles, so the match does not depend on how SQLite would parse the text.
     */
    public synchronized boolean checkIfFormationNotExist(String userId, String debForm, String finForm, String lati, String longi) {
        boolean exists = false;
        SQLiteDatabase db = getReadableDatabase();
        // Only lati and longi are fetched. The other three conditions are checked by SQLite
        // through the bound arguments, and the coordinates are compared in Java afterwards.
        Cursor cursor = db.query(TABLE_FORMATION, new String[]{"lati", "longi"},
                "user_id = ? AND deb_form = ? AND fin_form = ?", new String[]{userId, debForm, finForm},
                null, null, null);
        // Stops at the first row whose coordinates both match. With no row for that user and those
        // dates, the loop never runs and false is returned. For example, a stored lati of 14.5
        // gives "14.5", which matches an argument of "14.5" but not "14.50".
        while (cursor.moveToNext()) {
            if (String.valueOf(getDouble(cursor, "lati")).equals(lati)
                    && String.valueOf(getDouble(cursor, "longi")).equals(longi)) {
                exists = true;
                break;
            }
        }
        cursor.close();
        db.close();
        return exists;
    }

    /* ---------------------------------------- Theme */

    private ContentValues valuesTheme(Theme theme) {
        // Four keys matching CREATE_THEME; themes are replaced by deleteAllTheme followed by fresh
        // adds, since there is no per-row update.
        ContentValues values = new ContentValues();
        values.put("domaine", theme.getDomaine());
        values.put("intitule", theme.getIntitule());
        values.put("description", theme.getDescription());
        values.put("path_support", theme.getPath_support());
        return values;
    }

    private Theme readTheme(Cursor cursor) {
        // The row id comes first, then the four text columns in constructor order.
        return new Theme(getInt(cursor, "id"),
                getString(cursor, "domaine"),
                getString(cursor, "intitule"),
                getString(cursor, "description"),
                getString(cursor, "path_support"));
    }

    public int getThemesCount() {
        return countRows(TABLE_THEME);
    }

    public void deleteAllTheme() {
        deleteAllRows(TABLE_THEME);
    }

    public long addLocalTheme(Theme theme) {
        return insertRow(TABLE_THEME, valuesTheme(theme));
    }

    public List<Theme> getAllLocalThemes() {
        return readAll(TABLE_THEME, this::readTheme);
    }

    /* ---------------------------------------- Note */

    private ContentValues valuesNote(Note note) {
        // Eight text keys; created_at is copied from the object and is not filled by SQLite.
        ContentValues values = new ContentValues();
        values.put("auteur", note.getAuteur());
        values.put("animateur", note.getAnimateur());
        values.put("theme", note.getTheme());
        values.put("lieu_act", note.getLieu_act());
        values.put("date_act", note.getDate_act());
        values.put("details", note.getDetails());
        values.put("commentaire", note.getCommentaire());
        values.put("created_at", note.getCreated_at());
        return values;
    }

    private Note readNote(Cursor cursor) {
        // The id comes first, then eight strings in constructor order. As all are Strings, a swap
        // compiles and goes unnoticed.
        return new Note(getInt(cursor, "id"),
                getString(cursor, "auteur"),
                getString(cursor, "animateur"),
                getString(cursor, "theme"),
                getString(cursor, "lieu_act"),
                getString(cursor, "date_act"),
                getString(cursor, "details"),
                getString(cursor, "commentaire"),
                getString(cursor, "created_at"));
    }

    public int getNotesCount() {
        return countRows(TABLE_NOTE);
    }

    public void deleteAllNote() {
        deleteAllRows(TABLE_NOTE);
    }

    public long addLocalNote(Note note) {
        return insertRow(TABLE_NOTE, valuesNote(note));
    }

    public List<Note> getAllLocalNotes() {
        return readAll(TABLE_NOTE, this::readNote);
    }

    /* ---------------------------------------- Cva */

    private ContentValues valuesCva(Cva cva) {
        // One key per column but id. rendement, recette, depense_totale and revenu are stored as
        // the object holds them; none is computed from the other columns here.
        ContentValues values = new ContentValues();
        values.put("online_id", cva.getOnline_id());
        values.put("etat_data", cva.getEtat_data());
        values.put("user_id", cva.getUser_id());
        values.put("cva_id", cva.getCva_id());
        values.put("animateur", cva.getAnimateur());
        values.put("theme_cva", cva.getTheme_cva());
        values.put("maillon", cva.getMaillon());
        values.put("pays", cva.getPays());
        values.put("commune", cva.getCommune());
        values.put("village", cva.getVillage());
        values.put("org", cva.getOrg());
        values.put("nom_benef", cva.getNom_benef());
        values.put("sexe_benef", cva.getSexe_benef());
        values.put("formations_recu", cva.getFormations_recu());
        values.put("debut", cva.getDebut());
        values.put("fin", cva.getFin());
        values.put("date_actu", cva.getDate_actu());
        values.put("achat_raw_matiere", cva.getAchat_raw_matiere());
        values.put("img1", cva.getImg1());
        values.put("img2", cva.getImg2());
        values.put("qte_semence", cva.getQte_semence());
        values.put("qte_obtenue", cva.getQte_obtenue());
        values.put("rendement", cva.getRendement());
        values.put("qte_conso", cva.getQte_conso());
        values.put("prix_unit_vente", cva.getPrix_unit_vente());
        values.put("recette", cva.getRecette());
        values.put("depense_autre", cva.getDepense_autre());
        values.put("depense_totale", cva.getDepense_totale());
        values.put("revenu", cva.getRevenu());
        values.put("qte_raw_matiere", cva.getQte_raw_matiere());
        values.put("prix_raw_matiere", cva.getPrix_raw_matiere());
        values.put("superficie_declare", cva.getSuperficie_declare());
        values.put("lati", cva.getLati());
        values.put("longi", cva.getLongi());
        values.put("coord1", cva.getCoord1());
        values.put("coord2", cva.getCoord2());
        return values;
    }

    private Cva readCva(Cursor cursor) {
        // The doubles run in one block from qte_semence to longi. Their order must match the Cva
        // constructor, because they are all doubles and a swap still compiles.
        return new Cva(getInt(cursor, "id"),
                getInt(cursor, "online_id"),
                getInt(cursor, "etat_data"),
                getInt(cursor, "user_id"),
                getInt(cursor, "cva_id"),
                getString(cursor, "animateur"),
                getString(cursor, "theme_cva"),
                getString(cursor, "maillon"),
                getString(cursor, "pays"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getString(cursor, "org"),
                getString(cursor, "nom_benef"),
                getString(cursor, "sexe_benef"),
                getString(cursor, "formations_recu"),
                getString(cursor, "debut"),
                getString(cursor, "fin"),
                getString(cursor, "date_actu"),
                getString(cursor, "achat_raw_matiere"),
                getString(cursor, "img1"),
                getString(cursor, "img2"),
                getDouble(cursor, "qte_semence"),
                getDouble(cursor, "qte_obtenue"),
                getDouble(cursor, "rendement"),
                getDouble(cursor, "qte_conso"),
                getDouble(cursor, "prix_unit_vente"),
                getDouble(cursor, "recette"),
                getDouble(cursor, "depense_autre"),
                getDouble(cursor, "depense_totale"),
                getDouble(cursor, "revenu"),
                getDouble(cursor, "qte_raw_matiere"),
                getDouble(cursor, "prix_raw_matiere"),
                getDouble(cursor, "superficie_declare"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"));
    }

    /**
     * Row count of the cva table, 0 when empty.
     */
    public int countCva() {
        return countRows(TABLE_CVA);
    }

    public Cva getLocalCva(int id) {
        return readOne(TABLE_CVA, id, this::readCva);
    }

    /**
     * Overwrites every column of the row, unlike updateLocalCvaDetach, which touches only two.
     */
    public int updateLocalCva(Cva cva) {
        return updateRow(TABLE_CVA, valuesCva(cva), cva.getId());
    }

    public long addLocalCva(Cva cva) {
        return insertRow(TABLE_CVA, valuesCva(cva));
    }

    /**
     * Writes only online_id and etat_data of the row cva.getId(); the other columns keep their values.
     */
    public int updateLocalCvaDetach(Cva cva) {
        ContentValues values = new ContentValues();
        values.put("online_id", cva.getOnline_id());
        values.put("etat_data", cva.getEtat_data());
        return updateRow(TABLE_CVA, values, cva.getId());
    }

    public List<Cva> getAllLocalCva() {
        return readAll(TABLE_CVA, this::readCva);
    }

    /**
     * Only cva.getId() is used to find the row to remove.
     */
    public void deleteLocalCva(Cva cva) {
        deleteRow(TABLE_CVA, cva.getId());
    }

    /* ---------------------------------------- Pisciculture */

    private ContentValues valuesPisciculture(Pisciculture pisci) {
        // The shared columns use the same keys as valuesCva. nbr_bassin sits at the end of the
        // table, but the order of put calls has no effect on the SQL.
        ContentValues values = new ContentValues();
        values.put("online_id", pisci.getOnline_id());
        values.put("etat_data", pisci.getEtat_data());
        values.put("user_id", pisci.getUser_id());
        values.put("cva_id", pisci.getCva_id());
        values.put("animateur", pisci.getAnimateur());
        values.put("theme_cva", pisci.getTheme_cva());
        values.put("maillon", pisci.getMaillon());
        values.put("pays", pisci.getPays());
        values.put("commune", pisci.getCommune());
        values.put("village", pisci.getVillage());
        values.put("org", pisci.getOrg());
        values.put("nom_benef", pisci.getNom_benef());
        values.put("sexe_benef", pisci.getSexe_benef());
        values.put("debut", pisci.getDebut());
        values.put("nbr_bac", pisci.getNbr_bac());
        values.put("nbr_alevin", pisci.getNbr_alevin());
        values.put("poids_alevin", pisci.getPoids_alevin());
        values.put("intervalle", pisci.getIntervalle());
        values.put("poisson_vivant", pisci.getPoisson_vivant());
        values.put("poids_poisson", pisci.getPoids_poisson());
        values.put("poisson_mort", pisci.getPoisson_mort());
        values.put("cause", pisci.getCause());
        values.put("poisson_replace", pisci.getPoisson_replace());
        values.put("aliments", pisci.getAliments());
        values.put("autres_apports", pisci.getAutres_apports());
        values.put("vidange", pisci.getVidange());
        values.put("qte_obtenue", pisci.getQte_obtenue());
        values.put("qte_conso", pisci.getQte_conso());
        values.put("qte_vendue", pisci.getQte_vendue());
        values.put("prix_unit_vente", pisci.getPrix_unit_vente());
        values.put("recette", pisci.getRecette());
        values.put("autre_info", pisci.getAutre_info());
        values.put("img1", pisci.getImg1());
        values.put("img2", pisci.getImg2());
        values.put("coord1", pisci.getCoord1());
        values.put("coord2", pisci.getCoord2());
        values.put("lati", pisci.getLati());
        values.put("longi", pisci.getLongi());
        values.put("nbr_bassin", pisci.getNbr_bassin());
        return values;
    }

    private Pisciculture readPisciculture(Cursor cursor) {
        // lati and longi come after coord1 and coord2 here, while readCva passes them before; each
        // reader follows its own model's constructor, not a shared layout.
        return new Pisciculture(getInt(cursor, "id"),
                getInt(cursor, "online_id"),
                getInt(cursor, "etat_data"),
                getInt(cursor, "user_id"),
                getInt(cursor, "cva_id"),
                getString(cursor, "animateur"),
                getString(cursor, "theme_cva"),
                getString(cursor, "maillon"),
                getString(cursor, "pays"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getString(cursor, "org"),
                getString(cursor, "nom_benef"),
                getString(cursor, "sexe_benef"),
                getString(cursor, "debut"),
                getInt(cursor, "nbr_bac"),
                getInt(cursor, "nbr_alevin"),
                getDouble(cursor, "poids_alevin"),
                getString(cursor, "intervalle"),
                getString(cursor, "poisson_vivant"),
                getString(cursor, "poids_poisson"),
                getString(cursor, "poisson_mort"),
                getString(cursor, "cause"),
                getString(cursor, "poisson_replace"),
                getString(cursor, "aliments"),
                getString(cursor, "autres_apports"),
                getString(cursor, "vidange"),
                getDouble(cursor, "qte_obtenue"),
                getDouble(cursor, "qte_conso"),
                getDouble(cursor, "qte_vendue"),
                getDouble(cursor, "prix_unit_vente"),
                getDouble(cursor, "recette"),
                getString(cursor, "autre_info"),
                getString(cursor, "img1"),
                getString(cursor, "img2"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getInt(cursor, "nbr_bassin"));
    }

    public int countPisciculture() {
        return countRows(TABLE_PISCICULTURE);
    }

    public Pisciculture getLocalPisciculture(int id) {
        return readOne(TABLE_PISCICULTURE, id, this::readPisciculture);
    }

    /**
     * Overwrites every column, including online_id and etat_data, which
     * updateLocalPiscicultureDetach would leave as the only changes.
     */
    public int updateLocalPisciculture(Pisciculture pisci) {
        return updateRow(TABLE_PISCICULTURE, valuesPisciculture(pisci), pisci.getId());
    }

    public long addLocalPisciculture(Pisciculture pisci) {
        return insertRow(TABLE_PISCICULTURE, valuesPisciculture(pisci));
    }

    /**
     * Writes only online_id and etat_data of the row pisci.getId(); the other columns keep their values.
     */
    public int updateLocalPiscicultureDetach(Pisciculture pisci) {
        ContentValues values = new ContentValues();
        values.put("online_id", pisci.getOnline_id());
        values.put("etat_data", pisci.getEtat_data());
        return updateRow(TABLE_PISCICULTURE, values, pisci.getId());
    }

    public List<Pisciculture> getAllLocalPisciculture() {
        return readAll(TABLE_PISCICULTURE, this::readPisciculture);
    }

    public void deleteLocalPisciculture(Pisciculture pisci) {
        deleteRow(TABLE_PISCICULTURE, pisci.getId());
    }

    /* ---------------------------------------- Cogestion */

    private ContentValues valuesCogestion(Cogestion cogestion) {
        // op_lab_1, op_lab_2, nb_pers and nb_fem go into INTEGER columns; nb_fem is stored as
        // given and is not checked against nb_pers.
        ContentValues values = new ContentValues();
        values.put("user_id", cogestion.getUser_id());
        values.put("type_cogest", cogestion.getType_cogest());
        values.put("nom_resp", cogestion.getNom_resp());
        values.put("theme_cogest", cogestion.getTheme_cogest());
        values.put("descript_cogest", cogestion.getDescript_cogest());
        values.put("deb_cogest", cogestion.getDeb_cogest());
        values.put("fin_cogest", cogestion.getFin_cogest());
        values.put("pays_cogest", cogestion.getPays_cogest());
        values.put("commune_cogest", cogestion.getCommune_cogest());
        values.put("village_cogest", cogestion.getVillage_cogest());
        values.put("org_cogest", cogestion.getOrg_cogest());
        values.put("contact_grp", cogestion.getContact_grp());
        values.put("nb_pers", cogestion.getNb_pers());
        values.put("op_lab_1", cogestion.getOp_lab_1());
        values.put("op_lab_2", cogestion.getOp_lab_2());
        values.put("qualite_pers", cogestion.getQualite_pers());
        values.put("img_cogest1", cogestion.getImg_cogest1());
        values.put("img_cogest2", cogestion.getImg_cogest2());
        values.put("lati", cogestion.getLati());
        values.put("longi", cogestion.getLongi());
        values.put("nb_fem", cogestion.getNb_fem());
        values.put("img_cogest3", cogestion.getImg_cogest3());
        values.put("img_cogest4", cogestion.getImg_cogest4());
        return values;
    }

    private Cogestion readCogestion(Cursor cursor) {
        // lati and longi are passed before nb_fem and the last two image columns, following the
        // Cogestion constructor.
        return new Cogestion(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "type_cogest"),
                getString(cursor, "nom_resp"),
                getString(cursor, "theme_cogest"),
                getString(cursor, "descript_cogest"),
                getString(cursor, "deb_cogest"),
                getString(cursor, "fin_cogest"),
                getString(cursor, "pays_cogest"),
                getString(cursor, "commune_cogest"),
                getString(cursor, "village_cogest"),
                getString(cursor, "org_cogest"),
                getString(cursor, "contact_grp"),
                getInt(cursor, "nb_pers"),
                getInt(cursor, "op_lab_1"),
                getInt(cursor, "op_lab_2"),
                getString(cursor, "qualite_pers"),
                getString(cursor, "img_cogest1"),
                getString(cursor, "img_cogest2"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getInt(cursor, "nb_fem"),
                getString(cursor, "img_cogest3"),
                getString(cursor, "img_cogest4"));
    }

    public int getCogestionsCount() {
        return countRows(TABLE_COGESTION);
    }

    public Cogestion getLocalCogestion(int id) {
        return readOne(TABLE_COGESTION, id, this::readCogestion);
    }

    public int updateLocalCogestion(Cogestion cogestion) {
        return updateRow(TABLE_COGESTION, valuesCogestion(cogestion), cogestion.getId());
    }

    public long addLocalCogestion(Cogestion cogestion) {
        return insertRow(TABLE_COGESTION, valuesCogestion(cogestion));
    }

    /**
     * Removes the row with cogestion.getId(); a missing id removes nothing.
     */
    public void deleteCogestion(Cogestion cogestion) {
        deleteRow(TABLE_COGESTION, cogestion.getId());
    }

    public List<Cogestion> getAllLocalCogestion() {
        return readAll(TABLE_COGESTION, this::readCogestion);
    }

    /* ---------------------------------------- AutreActivite */

    private ContentValues valuesAutreActivite(AutreActivite activite) {
        // online_id, etat_data and the coord columns are written straight from the getters, so an
        // update always includes them, even though the reader sets them through setters.
        ContentValues values = new ContentValues();
        values.put("user_id", activite.getUser_id());
        values.put("nom_animateur", activite.getNom_animateur());
        values.put("domaine_act", activite.getDomaine_act());
        values.put("theme_act", activite.getTheme_act());
        values.put("debut_act", activite.getDebut_act());
        values.put("fin_act", activite.getFin_act());
        values.put("pays_act", activite.getPays_act());
        values.put("commune_act", activite.getCommune_act());
        values.put("village_act", activite.getVillage_act());
        values.put("description_act", activite.getDescription_act());
        values.put("org_act", activite.getOrg_act());
        values.put("contact_benef", activite.getContact_benef());
        values.put("nbr_homme", activite.getNbr_homme());
        values.put("nbr_femme", activite.getNbr_femme());
        values.put("nbr_total", activite.getNbr_total());
        values.put("img_act_1", activite.getImg_act_1());
        values.put("img_act_2", activite.getImg_act_2());
        values.put("img_act_3", activite.getImg_act_3());
        values.put("img_act_4", activite.getImg_act_4());
        values.put("lati", activite.getLati());
        values.put("longi", activite.getLongi());
        values.put("online_id", activite.getOnline_id());
        values.put("etat_data", activite.getEtat_data());
        values.put("coord1", activite.getCoord1());
        values.put("coord2", activite.getCoord2());
        values.put("coord3", activite.getCoord3());
        values.put("coord4", activite.getCoord4());
        return values;
    }

    private AutreActivite readAutreActivite(Cursor cursor) {
        // The constructor takes the fields up to longi; the six columns after it are applied by
        // the setters below.
        AutreActivite activite = new AutreActivite(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "nom_animateur"),
                getString(cursor, "domaine_act"),
                getString(cursor, "theme_act"),
                getString(cursor, "debut_act"),
                getString(cursor, "fin_act"),
                getString(cursor, "pays_act"),
                getString(cursor, "commune_act"),
                getString(cursor, "village_act"),
                getString(cursor, "description_act"),
                getString(cursor, "org_act"),
                getString(cursor, "contact_benef"),
                getInt(cursor, "nbr_homme"),
                getInt(cursor, "nbr_femme"),
                getInt(cursor, "nbr_total"),
                getString(cursor, "img_act_1"),
                getString(cursor, "img_act_2"),
                getString(cursor, "img_act_3"),
                getString(cursor, "img_act_4"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
        // These setters run before the object is returned, so callers always get online_id,
        // etat_data and the coords from the row, not whatever the constructor left in them.
        activite.setOnline_id(getInt(cursor, "online_id"));
        activite.setEtat_data(getInt(cursor, "etat_data"));
        activite.setCoord1(getString(cursor, "coord1"));
        activite.setCoord2(getString(cursor, "coord2"));
        activite.setCoord3(getString(cursor, "coord3"));
        activite.setCoord4(getString(cursor, "coord4"));
        return activite;
    }

    public int getAutreActivitesCount() {
        return countRows(TABLE_AUTRE_ACTIVITE);
    }

    public List<AutreActivite> getAllLocalAutreActivites() {
        return readAll(TABLE_AUTRE_ACTIVITE, this::readAutreActivite);
    }

    /**
     * Returns null when no row has that id.
     */
    public AutreActivite getLocalAutreActivite(int id) {
        return readOne(TABLE_AUTRE_ACTIVITE, id, this::readAutreActivite);
    }

    public int updateLocalAutreActivite(AutreActivite activite) {
        return updateRow(TABLE_AUTRE_ACTIVITE, valuesAutreActivite(activite), activite.getId());
    }

    public long addLocalAutreActivite(AutreActivite activite) {
        return insertRow(TABLE_AUTRE_ACTIVITE, valuesAutreActivite(activite));
    }

    public void deleteLocalAutreActivite(AutreActivite activite) {
        deleteRow(TABLE_AUTRE_ACTIVITE, activite.getId());
    }

    /* ---------------------------------------- ComptageEH */

    private ContentValues valuesComptageEH(ComptageEH comptage) {
        // nbr_total_eh is stored as given; it is not summed from the group, branch or tree counts.
        ContentValues values = new ContentValues();
        values.put("user_id", comptage.getUser_id());
        values.put("nom_observ", comptage.getNom_observ());
        values.put("date_observ", comptage.getDate_observ());
        values.put("commune", comptage.getCommune());
        values.put("village", comptage.getVillage());
        values.put("nbr_total_eh", comptage.getNbr_total_eh());
        values.put("nbr_group", comptage.getNbr_group());
        values.put("nbr_group_branch", comptage.getNbr_group_branch());
        values.put("nbr_branch_arbre", comptage.getNbr_branch_arbre());
        values.put("nbr_arbre", comptage.getNbr_arbre());
        values.put("nbr_by_group", comptage.getNbr_by_group());
        values.put("nbr_by_branch", comptage.getNbr_by_branch());
        values.put("nbr_by_arbre", comptage.getNbr_by_arbre());
        values.put("commentaire", comptage.getCommentaire());
        values.put("img_colonie1", comptage.getImg_colonie1());
        values.put("img_colonie2", comptage.getImg_colonie2());
        values.put("img_colonie3", comptage.getImg_colonie3());
        values.put("img_colonie4", comptage.getImg_colonie4());
        values.put("lati", comptage.getLati());
        values.put("longi", comptage.getLongi());
        return values;
    }

    private ComptageEH readComptageEH(Cursor cursor) {
        // The five INTEGER counts come before the three nbr_by_* strings, matching the
        // constructor.
        return new ComptageEH(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "nom_observ"),
                getString(cursor, "date_observ"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getInt(cursor, "nbr_total_eh"),
                getInt(cursor, "nbr_group"),
                getInt(cursor, "nbr_group_branch"),
                getInt(cursor, "nbr_branch_arbre"),
                getInt(cursor, "nbr_arbre"),
                getString(cursor, "nbr_by_group"),
                getString(cursor, "nbr_by_branch"),
                getString(cursor, "nbr_by_arbre"),
                getString(cursor, "commentaire"),
                getString(cursor, "img_colonie1"),
                getString(cursor, "img_colonie2"),
                getString(cursor, "img_colonie3"),
                getString(cursor, "img_colonie4"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
    }

    public int countComptageEH() {
        return countRows(TABLE_COMPTAGE_EH);
    }

    public ComptageEH getLocalComptageEH(int id) {
        return readOne(TABLE_COMPTAGE_EH, id, this::readComptageEH);
    }

    public int updateLocalComptageEH(ComptageEH comptage) {
        return updateRow(TABLE_COMPTAGE_EH, valuesComptageEH(comptage), comptage.getId());
    }

    public long addLocalComptageEH(ComptageEH comptage) {
        return insertRow(TABLE_COMPTAGE_EH, valuesComptageEH(comptage));
    }

    public void deleteLocalComptageEH(ComptageEH comptage) {
        deleteRow(TABLE_COMPTAGE_EH, comptage.getId());
    }

    public List<ComptageEH> getAllLocalComptageEH() {
        return readAll(TABLE_COMPTAGE_EH, this::readComptageEH);
    }

    /* ---------------------------------------- EducEnv */

    private ContentValues valuesEducEnv(EducEnv educ) {
        // online_id and etat_data are put last, but as keys in a map their place has no effect on
        // the SQL.
        ContentValues values = new ContentValues();
        values.put("user_id", educ.getUser_id());
        values.put("nom_resp", educ.getNom_resp());
        values.put("theme_educ", educ.getTheme_educ());
        values.put("descript_educ", educ.getDescript_educ());
        values.put("deb_educ", educ.getDeb_educ());
        values.put("fin_educ", educ.getFin_educ());
        values.put("pays_educ", educ.getPays_educ());
        values.put("lieu_educ", educ.getLieu_educ());
        values.put("village_educ", educ.getVillage_educ());
        values.put("org_educ", educ.getOrg_educ());
        values.put("ecole_educ", educ.getEcole_educ());
        values.put("contact_grp", educ.getContact_grp());
        values.put("satis_educ", educ.getSatis_educ());
        values.put("nb_f", educ.getNb_f());
        values.put("nb_g", educ.getNb_g());
        values.put("nb_total", educ.getNb_total());
        values.put("img_educ1", educ.getImg_educ1());
        values.put("img_educ2", educ.getImg_educ2());
        values.put("img_educ3", educ.getImg_educ3());
        values.put("img_educ4", educ.getImg_educ4());
        values.put("lati", educ.getLati());
        values.put("longi", educ.getLongi());
        values.put("coord1", educ.getCoord1());
        values.put("coord2", educ.getCoord2());
        values.put("coord3", educ.getCoord3());
        values.put("coord4", educ.getCoord4());
        values.put("online_id", educ.getOnline_id());
        values.put("etat_data", educ.getEtat_data());
        return values;
    }

    private EducEnv readEducEnv(Cursor cursor) {
        // The constructor stops at coord4; online_id and etat_data are set after it.
        EducEnv educ = new EducEnv(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "nom_resp"),
                getString(cursor, "theme_educ"),
                getString(cursor, "descript_educ"),
                getString(cursor, "deb_educ"),
                getString(cursor, "fin_educ"),
                getString(cursor, "pays_educ"),
                getString(cursor, "lieu_educ"),
                getString(cursor, "village_educ"),
                getString(cursor, "org_educ"),
                getString(cursor, "ecole_educ"),
                getString(cursor, "contact_grp"),
                getString(cursor, "satis_educ"),
                getInt(cursor, "nb_f"),
                getInt(cursor, "nb_g"),
                getInt(cursor, "nb_total"),
                getString(cursor, "img_educ1"),
                getString(cursor, "img_educ2"),
                getString(cursor, "img_educ3"),
                getString(cursor, "img_educ4"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getString(cursor, "coord3"),
                getString(cursor, "coord4"));
        educ.setOnline_id(getInt(cursor, "online_id"));
        educ.setEtat_data(getInt(cursor, "etat_data"));
        return educ;
    }

    public int getEducsCount() {
        return countRows(TABLE_EDUC_ENV);
    }

    public EducEnv getLocalEduc(int id) {
        return readOne(TABLE_EDUC_ENV, id, this::readEducEnv);
    }

    public int updateLocalEduc(EducEnv educ) {
        return updateRow(TABLE_EDUC_ENV, valuesEducEnv(educ), educ.getId());
    }

    public long addLocalEduc(EducEnv educ) {
        return insertRow(TABLE_EDUC_ENV, valuesEducEnv(educ));
    }

    /**
     * Only educ.getId() is used to find the row.
     */
    public void deleteEduc(EducEnv educ) {
        deleteRow(TABLE_EDUC_ENV, educ.getId());
    }

    public List<EducEnv> getAllLocalEducs() {
        return readAll(TABLE_EDUC_ENV, this::readEducEnv);
    }

    /* ---------------------------------------- ProdBio */

    private ContentValues valuesProdBio(ProdBio prod) {
        // The two head counts, nb_h_prod and nb_f_prod, are stored separately with no total.
        ContentValues values = new ContentValues();
        values.put("user_id", prod.getUser_id());
        values.put("nom_resp", prod.getNom_resp());
        values.put("type_prod", prod.getType_prod());
        values.put("descript_prod", prod.getDescript_prod());
        values.put("debut_prod", prod.getDebut_prod());
        values.put("fin_prod", prod.getFin_prod());
        values.put("pays_prod", prod.getPays_prod());
        values.put("lieu_prod", prod.getLieu_prod());
        values.put("village_prod", prod.getVillage_prod());
        values.put("org_prod", prod.getOrg_prod());
        values.put("contact_grp", prod.getContact_grp());
        values.put("membre_grp", prod.getMembre_grp());
        values.put("membre_actif", prod.getMembre_actif());
        values.put("satis_prod", prod.getSatis_prod());
        values.put("nb_h_prod", prod.getNb_h_prod());
        values.put("nb_f_prod", prod.getNb_f_prod());
        values.put("img_prod1", prod.getImg_prod1());
        values.put("img_prod2", prod.getImg_prod2());
        values.put("img_prod3", prod.getImg_prod3());
        values.put("img_prod4", prod.getImg_prod4());
        values.put("lati", prod.getLati());
        values.put("longi", prod.getLongi());
        values.put("cva_culinaire_prod", prod.getCva_culinaire_prod());
        values.put("online_id", prod.getOnline_id());
        values.put("etat_data", prod.getEtat_data());
        values.put("coord1", prod.getCoord1());
        values.put("coord2", prod.getCoord2());
        values.put("coord3", prod.getCoord3());
        values.put("coord4", prod.getCoord4());
        return values;
    }

    private ProdBio readProdBio(Cursor cursor) {
        // The constructor ends at cva_culinaire_prod; online_id, etat_data and the coords are
        // applied through setters below.
        ProdBio prod = new ProdBio(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "nom_resp"),
                getString(cursor, "type_prod"),
                getString(cursor, "descript_prod"),
                getString(cursor, "debut_prod"),
                getString(cursor, "fin_prod"),
                getString(cursor, "pays_prod"),
                getString(cursor, "lieu_prod"),
                getString(cursor, "village_prod"),
                getString(cursor, "org_prod"),
                getString(cursor, "contact_grp"),
                getInt(cursor, "membre_grp"),
                getInt(cursor, "membre_actif"),
                getString(cursor, "satis_prod"),
                getInt(cursor, "nb_h_prod"),
                getInt(cursor, "nb_f_prod"),
                getString(cursor, "img_prod1"),
                getString(cursor, "img_prod2"),
                getString(cursor, "img_prod3"),
                getString(cursor, "img_prod4"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getString(cursor, "cva_culinaire_prod"));
        // Run before returning, so the object always carries these six values from the row.
        prod.setOnline_id(getInt(cursor, "online_id"));
        prod.setEtat_data(getInt(cursor, "etat_data"));
        prod.setCoord1(getString(cursor, "coord1"));
        prod.setCoord2(getString(cursor, "coord2"));
        prod.setCoord3(getString(cursor, "coord3"));
        prod.setCoord4(getString(cursor, "coord4"));
        return prod;
    }

    public int getProdsCount() {
        return countRows(TABLE_PROD_BIO);
    }

    public ProdBio getLocalProd(int id) {
        return readOne(TABLE_PROD_BIO, id, this::readProdBio);
    }

    public int updateLocalProd(ProdBio prod) {
        return updateRow(TABLE_PROD_BIO, valuesProdBio(prod), prod.getId());
    }

    public long addLocalProd(ProdBio prod) {
        return insertRow(TABLE_PROD_BIO, valuesProdBio(prod));
    }

    public void deleteProd(ProdBio prod) {
        deleteRow(TABLE_PROD_BIO, prod.getId());
    }

    public List<ProdBio> getAllLocalProds() {
        return readAll(TABLE_PROD_BIO, this::readProdBio);
    }

    /* ---------------------------------------- RecupTerre */

    private ContentValues valuesRecupTerre(RecupTerre recup) {
        // superficie_declare goes into a TEXT column here, so it comes back as a String; perimetre
        // and superficie_mesure go into REAL columns and come back as doubles.
        ContentValues values = new ContentValues();
        values.put("user_id", recup.getUser_id());
        values.put("online_id", recup.getOnline_id());
        values.put("etat_data", recup.getEtat_data());
        values.put("nom_resp", recup.getNom_resp());
        values.put("type_recup", recup.getType_recup());
        values.put("descript_recup", recup.getDescript_recup());
        values.put("debut_recup", recup.getDebut_recup());
        values.put("fin_recup", recup.getFin_recup());
        values.put("pays_recup", recup.getPays_recup());
        values.put("lieu_recup", recup.getLieu_recup());
        values.put("village_recup", recup.getVillage_recup());
        values.put("superficie_declare", recup.getSuperficie_declare());
        values.put("org_recup", recup.getOrg_recup());
        values.put("contact_grp", recup.getContact_grp());
        values.put("nbr_hom", recup.getNbr_hom());
        values.put("nbr_fem", recup.getNbr_fem());
        values.put("img_recup1", recup.getImg_recup1());
        values.put("img_recup2", recup.getImg_recup2());
        values.put("img_recup3", recup.getImg_recup3());
        values.put("img_recup4", recup.getImg_recup4());
        values.put("coord1", recup.getCoord1());
        values.put("coord2", recup.getCoord2());
        values.put("coord3", recup.getCoord3());
        values.put("coord4", recup.getCoord4());
        values.put("lati", recup.getLati());
        values.put("longi", recup.getLongi());
        values.put("map_coord", recup.getMap_coord());
        values.put("map_file_path", recup.getMap_file_path());
        values.put("perimetre", recup.getPerimetre());
        values.put("superficie_mesure", recup.getSuperficie_mesure());
        values.put("nbr_plant", recup.getNbr_plant());
        values.put("nbr_plant_actu", recup.getNbr_plant_actu());
        values.put("espece", recup.getEspece());
        values.put("date_plant_actu", recup.getDate_plant_actu());
        return values;
    }

    private RecupTerre readRecupTerre(Cursor cursor) {
        // The coord strings are passed before lati and longi, and the map and plant fields follow
        // them, in constructor order.
        return new RecupTerre(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getInt(cursor, "online_id"),
                getInt(cursor, "etat_data"),
                getString(cursor, "nom_resp"),
                getString(cursor, "type_recup"),
                getString(cursor, "descript_recup"),
                getString(cursor, "debut_recup"),
                getString(cursor, "fin_recup"),
                getString(cursor, "pays_recup"),
                getString(cursor, "lieu_recup"),
                getString(cursor, "village_recup"),
                getString(cursor, "superficie_declare"),
                getString(cursor, "org_recup"),
                getString(cursor, "contact_grp"),
                getInt(cursor, "nbr_hom"),
                getInt(cursor, "nbr_fem"),
                getString(cursor, "img_recup1"),
                getString(cursor, "img_recup2"),
                getString(cursor, "img_recup3"),
                getString(cursor, "img_recup4"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getString(cursor, "coord3"),
                getString(cursor, "coord4"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"),
                getString(cursor, "map_coord"),
                getString(cursor, "map_file_path"),
                getDouble(cursor, "perimetre"),
                getDouble(cursor, "superficie_mesure"),
                getInt(cursor, "nbr_plant"),
                getInt(cursor, "nbr_plant_actu"),
                getString(cursor, "espece"),
                getString(cursor, "date_plant_actu"));
    }

    public int getRecupsCount() {
        return countRows(TABLE_RECUP_TERRE);
    }

    public List<RecupTerre> getAllLocalRecups() {
        return readAll(TABLE_RECUP_TERRE, this::readRecupTerre);
    }

    public void deleteRecup(RecupTerre recup) {
        deleteRow(TABLE_RECUP_TERRE, recup.getId());
    }

    public long addLocalRecup(RecupTerre recup) {
        return insertRow(TABLE_RECUP_TERRE, valuesRecupTerre(recup));
    }

    /**
     * Overwrites the whole row, map_coord and map_file_path included, with the object's values.
     */
    public int updateLocalRecup(RecupTerre recup) {
        return updateRow(TABLE_RECUP_TERRE, valuesRecupTerre(recup), recup.getId());
    }

    public RecupTerre getLocalRecup(int id) {
        return readOne(TABLE_RECUP_TERRE, id, this::readRecupTerre);
    }

    /* ---------------------------------------- Dkti */

    private ContentValues valuesDkti(Dkti dkti) {
        // No user_id is put, since the table has none; online_id goes into a TEXT column.
        ContentValues values = new ContentValues();
        values.put("online_id", dkti.getOnline_id());
        values.put("animateur", dkti.getAnimateur());
        values.put("type_intervention", dkti.getType_intervention());
        values.put("debut", dkti.getDebut());
        values.put("fin", dkti.getFin());
        values.put("commune", dkti.getCommune());
        values.put("village", dkti.getVillage());
        values.put("contact_grp", dkti.getContact_grp());
        values.put("superficie_mesure", dkti.getSuperficie_mesure());
        values.put("lati", dkti.getLati());
        values.put("longi", dkti.getLongi());
        return values;
    }

    private Dkti readDkti(Cursor cursor) {
        // online_id is read as a String, matching its TEXT column.
        return new Dkti(getInt(cursor, "id"),
                getString(cursor, "online_id"),
                getString(cursor, "animateur"),
                getString(cursor, "type_intervention"),
                getString(cursor, "debut"),
                getString(cursor, "fin"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getString(cursor, "contact_grp"),
                getDouble(cursor, "superficie_mesure"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
    }

    public int countDkti() {
        return countRows(TABLE_DKTI);
    }

    public List<Dkti> getAllLocalDkti() {
        return readAll(TABLE_DKTI, this::readDkti);
    }

    public void deleteLocalDkti(Dkti dkti) {
        deleteRow(TABLE_DKTI, dkti.getId());
    }

    public long addLocalDkti(Dkti dkti) {
        return insertRow(TABLE_DKTI, valuesDkti(dkti));
    }

    public int updateLocalDkti(Dkti dkti) {
        return updateRow(TABLE_DKTI, valuesDkti(dkti), dkti.getId());
    }

    public Dkti getLocalDkti(int id) {
        return readOne(TABLE_DKTI, id, this::readDkti);
    }

    /* ---------------------------------------- SuiviDkti */

    private ContentValues valuesSuiviDkti(SuiviDkti suivi) {
        // taux_survie is stored as given in a TEXT column; it is not computed from nbr_plant and
        // nbr_plant_actu here.
        ContentValues values = new ContentValues();
        values.put("user_id", suivi.getUser_id());
        values.put("nom_resp", suivi.getNom_resp());
        values.put("beneficiaire", suivi.getBeneficiaire());
        values.put("statut_site", suivi.getStatut_site());
        values.put("type_intervention", suivi.getType_intervention());
        values.put("debut", suivi.getDebut());
        values.put("fin", suivi.getFin());
        values.put("commune", suivi.getCommune());
        values.put("village", suivi.getVillage());
        values.put("org_rebois", suivi.getOrg_rebois());
        values.put("freq_presence", suivi.getFreq_presence());
        values.put("espece", suivi.getEspece());
        values.put("map_coord", suivi.getMap_coord());
        values.put("map_file_path", suivi.getMap_file_path());
        values.put("nbr_plant", suivi.getNbr_plant());
        values.put("nbr_plant_actu", suivi.getNbr_plant_actu());
        values.put("nbr_espece", suivi.getNbr_espece());
        values.put("taille_init", suivi.getTaille_init());
        values.put("taille_actu", suivi.getTaille_actu());
        values.put("superficie_mesure", suivi.getSuperficie_mesure());
        values.put("etat_vegetatif", suivi.getEtat_vegetatif());
        values.put("association", suivi.getAssociation());
        values.put("degradation", suivi.getDegradation());
        values.put("reussite", suivi.getReussite());
        values.put("durabilite", suivi.getDurabilite());
        values.put("taux_survie", suivi.getTaux_survie());
        values.put("img1", suivi.getImg1());
        values.put("img2", suivi.getImg2());
        values.put("coord1", suivi.getCoord1());
        values.put("coord2", suivi.getCoord2());
        values.put("lati", suivi.getLati());
        values.put("longi", suivi.getLongi());
        return values;
    }

    private SuiviDkti readSuiviDkti(Cursor cursor) {
        // The five INTEGER columns, nbr_plant to taille_actu, come before superficie_mesure, the
        // only double before lati and longi.
        return new SuiviDkti(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "nom_resp"),
                getString(cursor, "beneficiaire"),
                getString(cursor, "statut_site"),
                getString(cursor, "type_intervention"),
                getString(cursor, "debut"),
                getString(cursor, "fin"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getString(cursor, "org_rebois"),
                getString(cursor, "freq_presence"),
                getString(cursor, "espece"),
                getString(cursor, "map_coord"),
                getString(cursor, "map_file_path"),
                getInt(cursor, "nbr_plant"),
                getInt(cursor, "nbr_plant_actu"),
                getInt(cursor, "nbr_espece"),
                getInt(cursor, "taille_init"),
                getInt(cursor, "taille_actu"),
                getDouble(cursor, "superficie_mesure"),
                getString(cursor, "etat_vegetatif"),
                getString(cursor, "association"),
                getString(cursor, "degradation"),
                getString(cursor, "reussite"),
                getString(cursor, "durabilite"),
                getString(cursor, "taux_survie"),
                getString(cursor, "img1"),
                getString(cursor, "img2"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
    }

    public int countSuiviDkti() {
        return countRows(TABLE_SUIVI_DKTI);
    }

    public List<SuiviDkti> getAllLocalSuiviDkti() {
        return readAll(TABLE_SUIVI_DKTI, this::readSuiviDkti);
    }

    public void deleteLocalSuiviDkti(SuiviDkti suivi) {
        deleteRow(TABLE_SUIVI_DKTI, suivi.getId());
    }

    public long addLocalSuiviDkti(SuiviDkti suivi) {
        return insertRow(TABLE_SUIVI_DKTI, valuesSuiviDkti(suivi));
    }

    public int updateLocalSuiviDkti(SuiviDkti suivi) {
        return updateRow(TABLE_SUIVI_DKTI, valuesSuiviDkti(suivi), suivi.getId());
    }

    public SuiviDkti getLocalSuiviDkti(int id) {
        return readOne(TABLE_SUIVI_DKTI, id, this::readSuiviDkti);
    }

    /* ---------------------------------------- Himo */

    private ContentValues valuesHimo(Himo himo) {
        // nbr_pers, cout_jrnl and cout_total are stored as given. For example, nbr_pers 10 and
        // cout_jrnl 1500 sit next to whatever cout_total the object holds; nothing here multiplies
        // them.
        ContentValues values = new ContentValues();
        values.put("user_id", himo.getUser_id());
        values.put("pays", himo.getPays());
        values.put("debut_date", himo.getDebut_date());
        values.put("fin_date", himo.getFin_date());
        values.put("commune", himo.getCommune());
        values.put("lieu", himo.getLieu());
        values.put("description", himo.getDescription());
        values.put("nbr_pers", himo.getNbr_pers());
        values.put("cout_jrnl", himo.getCout_jrnl());
        values.put("img1", himo.getImg1());
        values.put("img2", himo.getImg2());
        values.put("img3", himo.getImg3());
        values.put("img4", himo.getImg4());
        values.put("type_ouvrage", himo.getType_ouvrage());
        values.put("cout_total", himo.getCout_total());
        values.put("lati", himo.getLati());
        values.put("longi", himo.getLongi());
        return values;
    }

    private Himo readHimo(Cursor cursor) {
        // cout_total is read as a double and cout_jrnl as an int, matching their REAL and INTEGER
        // columns.
        return new Himo(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getString(cursor, "pays"),
                getString(cursor, "debut_date"),
                getString(cursor, "fin_date"),
                getString(cursor, "commune"),
                getString(cursor, "lieu"),
                getString(cursor, "description"),
                getInt(cursor, "nbr_pers"),
                getInt(cursor, "cout_jrnl"),
                getString(cursor, "img1"),
                getString(cursor, "img2"),
                getString(cursor, "img3"),
                getString(cursor, "img4"),
                getString(cursor, "type_ouvrage"),
                getDouble(cursor, "cout_total"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
    }

    public int getHimoCount() {
        return countRows(TABLE_HIMO);
    }

    public Himo getLocalHimo(int id) {
        return readOne(TABLE_HIMO, id, this::readHimo);
    }

    public int updateLocalHimo(Himo himo) {
        return updateRow(TABLE_HIMO, valuesHimo(himo), himo.getId());
    }

    public long addLocalHimo(Himo himo) {
        return insertRow(TABLE_HIMO, valuesHimo(himo));
    }

    /**
     * Removes only the himo row; ouvrier rows whose himo_id equals its id stay in their table.
     */
    public void deleteHimo(Himo himo) {
        deleteRow(TABLE_HIMO, himo.getId());
    }

    public List<Himo> getAllLocalHimo() {
        return readAll(TABLE_HIMO, this::readHimo);
    }

    /* ---------------------------------------- Ouvrier */

    private ContentValues valuesOuvrier(Ouvrier ouvrier) {
        // himo_id is written like any other value, and nothing checks that a himo row with that id
        // exists.
        ContentValues values = new ContentValues();
        values.put("pays", ouvrier.getPays());
        values.put("full_name", ouvrier.getFull_name());
        values.put("type", ouvrier.getType());
        values.put("ref_piece", ouvrier.getRef_piece());
        values.put("phone", ouvrier.getPhone());
        values.put("taux_jour", ouvrier.getTaux_jour());
        values.put("nbr_jour", ouvrier.getNbr_jour());
        values.put("cout_total", ouvrier.getCout_total());
        values.put("himo_id", ouvrier.getHimo_id());
        return values;
    }

    private Ouvrier readOuvrier(Cursor cursor) {
        // taux_jour, nbr_jour, cout_total and himo_id are read as ints, matching the INTEGER
        // columns.
        return new Ouvrier(getInt(cursor, "id"),
                getString(cursor, "pays"),
                getString(cursor, "full_name"),
                getString(cursor, "type"),
                getString(cursor, "ref_piece"),
                getString(cursor, "phone"),
                getInt(cursor, "taux_jour"),
                getInt(cursor, "nbr_jour"),
                getInt(cursor, "cout_total"),
                getInt(cursor, "himo_id"));
    }

    public long addLocalOuvrier(Ouvrier ouvrier) {
        return insertRow(TABLE_OUVRIER, valuesOuvrier(ouvrier));
    }

    /**
     * Returns the ouvrier rows for every himo_id together, since this class has no query by
     * himo_id.
     */
    public List<Ouvrier> getAllLocalOuvrier() {
        return readAll(TABLE_OUVRIER, this::readOuvrier);
    }

    public Ouvrier getLocalOuvrier(int id) {
        return readOne(TABLE_OUVRIER, id, this::readOuvrier);
    }

    public int updateLocalOuvrier(Ouvrier ouvrier) {
        return updateRow(TABLE_OUVRIER, valuesOuvrier(ouvrier), ouvrier.getId());
    }

    /* ---------------------------------------- Pepiniere */

    private ContentValues valuesPepiniere(Pepiniere pepiniere) {
        // created_at and updated_at are copied from the object on every add and update. SQLite
        // sets neither, so updated_at changes only if the caller changed it in the object first.
        ContentValues values = new ContentValues();
        values.put("user_id", pepiniere.getUser_id());
        values.put("online_id", pepiniere.getOnline_id());
        values.put("etat_data", pepiniere.getEtat_data());
        values.put("nom_pepiniere", pepiniere.getNom_pepiniere());
        values.put("commune", pepiniere.getCommune());
        values.put("village", pepiniere.getVillage());
        values.put("nom_pep", pepiniere.getNom_pep());
        values.put("phone1", pepiniere.getPhone1());
        values.put("phone2", pepiniere.getPhone2());
        values.put("an_exp", pepiniere.getAn_exp());
        values.put("capacity", pepiniere.getCapacity());
        values.put("nbr_plant_pot_init", pepiniere.getNbr_plant_pot_init());
        values.put("nbr_plant_racine_init", pepiniere.getNbr_plant_racine_init());
        values.put("nbr_plant_pot_actu", pepiniere.getNbr_plant_pot_actu());
        values.put("nbr_plant_racine_actu", pepiniere.getNbr_plant_racine_actu());
        values.put("ong_appartenance", pepiniere.getOng_appartenance());
        values.put("statut_site", pepiniere.getStatut_site());
        values.put("material_dispo", pepiniere.getMaterial_dispo());
        values.put("date_actu", pepiniere.getDate_actu());
        values.put("espece_pepiniere", pepiniere.getEspece_pepiniere());
        values.put("img1", pepiniere.getImg1());
        values.put("img2", pepiniere.getImg2());
        values.put("img3", pepiniere.getImg3());
        values.put("img4", pepiniere.getImg4());
        values.put("coord1", pepiniere.getCoord1());
        values.put("coord2", pepiniere.getCoord2());
        values.put("coord3", pepiniere.getCoord3());
        values.put("coord4", pepiniere.getCoord4());
        values.put("created_at", pepiniere.getCreated_at());
        values.put("updated_at", pepiniere.getUpdated_at());
        values.put("superficie_declare", pepiniere.getSuperficie_declare());
        values.put("lati", pepiniere.getLati());
        values.put("longi", pepiniere.getLongi());
        return values;
    }

    private Pepiniere readPepiniere(Cursor cursor) {
        // The six INTEGER plant and capacity counts come before the text fields;
        // superficie_declare, lati and longi are the three doubles at the end.
        return new Pepiniere(getInt(cursor, "id"),
                getInt(cursor, "user_id"),
                getInt(cursor, "online_id"),
                getInt(cursor, "etat_data"),
                getString(cursor, "nom_pepiniere"),
                getString(cursor, "commune"),
                getString(cursor, "village"),
                getString(cursor, "nom_pep"),
                getString(cursor, "phone1"),
                getString(cursor, "phone2"),
                getInt(cursor, "an_exp"),
                getInt(cursor, "capacity"),
                getInt(cursor, "nbr_plant_pot_init"),
                getInt(cursor, "nbr_plant_racine_init"),
                getInt(cursor, "nbr_plant_pot_actu"),
                getInt(cursor, "nbr_plant_racine_actu"),
                getString(cursor, "ong_appartenance"),
                getString(cursor, "statut_site"),
                getString(cursor, "material_dispo"),
                getString(cursor, "date_actu"),
                getString(cursor, "espece_pepiniere"),
                getString(cursor, "img1"),
                getString(cursor, "img2"),
                getString(cursor, "img3"),
                getString(cursor, "img4"),
                getString(cursor, "coord1"),
                getString(cursor, "coord2"),
                getString(cursor, "coord3"),
                getString(cursor, "coord4"),
                getString(cursor, "created_at"),
                getString(cursor, "updated_at"),
                getDouble(cursor, "superficie_declare"),
                getDouble(cursor, "lati"),
                getDouble(cursor, "longi"));
    }

    public int countPepiniere() {
        return countRows(TABLE_PEPINIERE);
    }

    /**
     * Clears every pepiniere row; later inserts start again from id 1.
     */
    public void deleteAllPepiniere() {
        deleteAllRows(TABLE_PEPINIERE);
    }

    public List<Pepiniere> getAllLocalPepiniere() {
        return readAll(TABLE_PEPINIERE, this::readPepiniere);
    }

    public long addLocalPepiniere(Pepiniere pepiniere) {
        return insertRow(TABLE_PEPINIERE, valuesPepiniere(pepiniere));
    }

    public Pepiniere getLocalPepiniere(int id) {
        return readOne(TABLE_PEPINIERE, id, this::readPepiniere);
    }

    /**
     * Overwrites every column of the row with pepiniere.getId(), created_at included, and returns
     * 0 when that id is not stored.
     */
    public int updateLocalPepiniere(Pepiniere pepiniere) {
        return updateRow(TABLE_PEPINIERE, valuesPepiniere(pepiniere), pepiniere.getId());
    }
}
