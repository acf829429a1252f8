/*
 * Manages the app's local SQLite file through Android's SQLiteOpenHelper: it names the file,
 * defines the activation, question, theme and series tables as column-name constants, column-index
 * constants and CREATE TABLE strings, and builds all four in onCreate. The constructor fixes the
 * static DB_PATH from the context, and the path-based methods join it with DB_NAME to open the
 * file directly, while createDataBase goes through the base class so onCreate runs for a missing
 * file. The recreer methods drop and rebuild single tables, wiping their rows.
 */
package com.obterio.prepacode22.bdd;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrepacodeOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = PrepacodeOpenHelper.class.getCanonicalName();
    static final String TABLE_Prepacode_Activation = "table_prepa_activation";
    /**
     * The constructor overwrites this with the folder where context.getDatabasePath puts the
     * file, so this value only applies before an instance exists.
     */
    private static String DB_PATH = "/data/data/com.obterio.prepacode/databases/";
    /**
     * Set by createDataBase and openDataBaseForRead; each call replaces the reference.
     */
    private SQLiteDatabase sqLiteBDD;
    /**
     * Used both as the helper's file name and as the asset name that copyDataBase reads, so both
     * must carry the same name.
     */
    private static String DB_NAME = "prepacodeBDD.db";
    static String COL_Activation_id = "id";
    static String COL_Activation_nom = "nom_user_activated";
    static String COL_Activation_prenom = "prenom_user_activated";
    static String COL_Activation_date_naissance = "date_naiss_user_activated";
    static String COL_Activation_code_prepamobile = "code_prepamobile";
    static String COL_Activation_code_prepaweb_login = "code_prepaweb_login";
    static String COL_Activation_code_prepaweb_pass = "code_prepaweb_pass";
    static String COL_Activation_date = "date_activation";
    static String COL_Activation_nb_restant = "nb_restant";
    static String COL_Activation_active = "active";
    static String COL_Activation_code_eleve = "code_eleve";
    static String COL_Activation_four = "four";
    /**
     * Each index equals the column's position in CREATE_TABLE_Activation, so with SELECT * a
     * cursor returns the column at this index; adding or moving a column in the CREATE string
     * shifts them all.
     */
    static int Num_COL_Activation_id = 0;
    static int Num_COL_Activation_nom = 1;
    static int Num_COL_Activation_prenom = 2;
    static int Num_COL_Activation_date_naissance = 3;
    static int Num_COL_Activation_code_prepamobile = 4;
    static int Num_COL_Activation_code_prepaweb = 5;
    static int Num_COL_Activation_code_prepaweb_pass = 6;
    static int Num_COL_Activation_date = 7;
    static int Num_COL_Activation_nb_restant = 8;
    static int Num_COL_Activation_active = 9;
    static int Num_COL_Activation_code_eleve = 10;
    static int Num_COL_Activation_four = 11;
    static final String TABLE_QUESTION = "table_question";
    static String COL_Question_id = "id";
    static String COL_Question_numero = "num_question";
    static String COL_Question_id_theme = "id_theme";
    static String COL_Question_num_serie_examen = "num_serie_examen";
    static String COL_Question_lib_question = "lib_question";
    static String COL_Question_imgs_question = "Liste_image_question";
    static String COL_Question_reponse_bonne = "reponse_bonne";
    static String COL_Question_reponse_user_theme = "reponse_user_theme";
    static String COL_Question_reponse_user_exam = "reponse_user_exam";
    static String COL_Question_reponse_VuResultat = "reponse_OK";
    static String COL_Question_imgs_reponse = "liste_image_reponse";
    static String COL_Question_son_question = "son_question";
    static String COL_Question_son_reponse = "son_reponse";
    static String COL_Question_is_question_theme = "is_question_thematique";
    static String COL_Question_ordre_vu_thematique = "ordre_vu_thematique";
    static String COL_Question_clignotant = "clignotant";
    static String COL_Question_free = "free";
    /**
     * Indices 0 to 16 follow CREATE_TABLE_Question in order; reponse_VuResultat points at the
     * reponse_OK column.
     */
    static int Num_COL_Question_id = 0;
    static int Num_COL_Question_numero = 1;
    static int Num_COL_Question_id_theme = 2;
    static int Num_COL_Question_num_serie_examen = 3;
    static int Num_COL_Question_lib_question = 4;
    static int Num_COL_Question_imgs_question = 5;
    static int Num_COL_Question_reponse_bonne = 6;
    static int Num_COL_Question_reponse_user_theme = 7;
    static int Num_COL_Question_reponse_user_exam = 8;
    static int Num_COL_Question_reponse_VuResultat = 9;
    static int Num_COL_Question_imgs_reponse = 10;
    static int Num_COL_Question_son_question = 11;
    static int Num_COL_Question_son_reponse = 12;
    static int Num_COL_Question_is_question_theme = 13;
    static int Num_COL_Question_ordre_vu_thematique = 14;
    static int Num_COL_Question_clignotant = 15;
    static int Num_COL_Question_free = 16;
    static final String TABLE_Theme = "table_theme";
    static String COL_Theme_id = "id";
    static String COL_Theme_code = "code";
    static String COL_Theme_nom = "nom_theme";
    static int Num_COL_Theme_id = 0;
    static int Num_COL_Theme_code = 1;
    static int Num_COL_Theme_nom = 2;
    static final String TABLE_Serie = "table_serie";
    static String COL_Serie_id = "id";
    static String COL_Serie_nom = "nom";
    static String COL_Serie_etat = "etat";
    static String COL_Serie_code = "code";
    static String COL_Serie_lettrage = "lettrage";
    static String COL_Serie_type = "type";
    static String COL_Serie_date = "date";
    static String COL_Serie_nb_OK = "nb_ok";
    static String COL_Serie_nb_KO = "nb_KO";
    static String COL_Serie_nb_TODO = "nb_todo";
    static String COL_Serie_sent = "sent";
    /**
     * Indices follow the column order of CREATE_TABLE_Serie.
     */
    static int Num_COL_Serie_id = 0;
    static int Num_COL_Serie_nom = 1;
    static int Num_COL_Serie_etat = 2;
    static int Num_COL_Serie_code = 3;
    static int Num_COL_Serie_lettrage = 4;
    static int Num_COL_Serie_type = 5;
    static int Num_COL_Serie_date = 6;
    static int Num_COL_Serie_nb_OK = 7;
    static int Num_COL_Serie_nb_KO = 8;
    static int Num_COL_Serie_nb_TODO = 9;
    static int Num_COL_Serie_sent = 10;
    /**
     * Every column but the id is NOT NULL, so an insert must give all eleven values or SQLite
     * rejects it. The date columns are INTEGER, which leaves the encoding of a Date to the code
     * that writes them.
     */
    private static final String CREATE_TABLE_Activation = "CREATE TABLE " + TABLE_Prepacode_Activation + " (" + COL_Activation_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_Activation_nom + " TEXT NOT NULL, " + COL_Activation_prenom + " TEXT NOT NULL, " + COL_Activation_date_naissance + " INTEGER NOT NULL, " + COL_Activation_code_prepamobile + " TEXT NOT NULL, " + COL_Activation_code_prepaweb_login + " TEXT NOT NULL, " + COL_Activation_code_prepaweb_pass + " TEXT NOT NULL, " + COL_Activation_date + " INTEGER NOT NULL, " + COL_Activation_nb_restant + " INTEGER NOT NULL,"+ COL_Activation_active + " INTEGER NOT NULL, " + COL_Activation_code_eleve + " TEXT NOT NULL, " + COL_Activation_four + " TEXT NOT NULL);";
    /**
     * Unlike the other tables, no column here is NOT NULL. Numbers such as num_question and
     * id_theme are stored as TEXT, so sorting on them follows text order: "10" sorts before "9".
     */
    private static final String CREATE_TABLE_Question = "CREATE TABLE " + TABLE_QUESTION + " (" + COL_Question_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_Question_numero + " TEXT, " + COL_Question_id_theme + " TEXT , " + COL_Question_num_serie_examen + " TEXT , " + COL_Question_lib_question + " TEXT, " + COL_Question_imgs_question + " TEXT , " + COL_Question_reponse_bonne + " TEXT , " + COL_Question_reponse_user_theme + " TEXT , " + COL_Question_reponse_user_exam + " TEXT , " + COL_Question_reponse_VuResultat + " TEXT , " + COL_Question_imgs_reponse + " TEXT, " + COL_Question_son_question + " TEXT , " + COL_Question_son_reponse + " TEXT , " + COL_Question_is_question_theme + " TEXT, " + COL_Question_ordre_vu_thematique + " INTEGER, " + COL_Question_clignotant + " INTEGER, " + COL_Question_free + " INTEGER);";
    private static final String CREATE_TABLE_Theme = "CREATE TABLE " + TABLE_Theme + " (" + COL_Theme_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_Theme_code + " TEXT NOT NULL, " + COL_Theme_nom + " TEXT NOT NULL);";
    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. A caller can supply it;
     * if omitted, SQLite assigns one that may reuse the id of a deleted highest row.
     */
    private static final String CREATE_TABLE_Serie =
            "CREATE TABLE " + TABLE_Serie + " (" +
                    COL_Serie_id + " INTEGER PRIMARY KEY, " +
                    COL_Serie_nom + " TEXT NOT NULL, " +
                    COL_Serie_etat + " INTEGER NOT NULL, " +
                    COL_Serie_code + " INTEGER NOT NULL, " +
                    COL_Serie_lettrage + " TEXT NOT NULL, " +
                    COL_Serie_type + " TEXT NOT NULL, " +
                    COL_Serie_date + " INTEGER NOT NULL, " +
                    COL_Serie_nb_OK + " INTEGER NOT NULL, " +
                    COL_Serie_nb_KO + " INTEGER NOT NULL, " +
                    COL_Serie_nb_TODO + " INTEGER NOT NULL, " +
                    COL_Serie_sent + " INTEGER NOT NULL);";
    private final Context myContext;


    public PrepacodeOpenHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // The base class resolves DB_NAME inside the app's default database folder.
        super(context, DB_NAME, factory, version);
        myContext = context;
        // DB_PATH is static, so this assignment affects every instance and all later path-based
        // calls. For example, a database path ending in /databases/prepacodeBDD.db leaves DB_PATH
        // as the folder ending in /databases/.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Called by the base class when the file does not yet exist and getReadableDatabase or
     * getWritableDatabase is first called. The four tables are created in a fixed order; none
     * references another, so the order has no effect on the result.
     */
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG, "PrepacodeOpenHelper PrepacodeOpenHelper  onCreate CREATE_TABLE_Question  !!!");
        db.execSQL(CREATE_TABLE_Question);
        Log.d(TAG, "PrepacodeOpenHelper PrepacodeOpenHelper  onCreate CREATE_TABLE_Theme  !!!");
        db.execSQL(CREATE_TABLE_Theme);
        Log.d(TAG, "PrepacodeOpenHelper PrepacodeOpenHelper  onCreate CREATE_TABLE_Activation  !!!");
        db.execSQL(CREATE_TABLE_Activation);
        Log.d(TAG, "PrepacodeOpenHelper PrepacodeOpenHelper  onCreate CREATE_TABLE_Serie  !!!");
        db.execSQL(CREATE_TABLE_Serie);

    }

    /**
     * When the version passed to the constructor rises, the base class still records the new
     * version, but the existing tables and rows stay as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops and recreates the question table, deleting every row. An SQLException from either
     * statement is printed and not rethrown, so the caller cannot tell whether the table now
     * exists.
     */
    public void recreerTableQuestion(SQLiteDatabase dataBase) {
        try {
            Log.d(TAG, "DROP TABLE IF EXISTS -> TABLE_QUESTION");
            dataBase.execSQL("DROP TABLE IF EXISTS  " + TABLE_QUESTION + ";");
            // create new tables
            Log.d(TAG, "CREATE_TABLE_Question");
            dataBase.execSQL(CREATE_TABLE_Question);
        } catch (SQLException SQLexc) {
            SQLexc.printStackTrace();
        }
    }

    /**
     * Same drop-and-create pattern for the series table; all series rows are lost.
     */
    public void recreerTableSerie(SQLiteDatabase dataBase) {
        try {
            Log.d(TAG, "DROP TABLE IF EXISTS -> TABLE_SERIE");
            dataBase.execSQL("DROP TABLE IF EXISTS  " + TABLE_Serie + ";");

            Log.d(TAG, "CREATE_TABLE_Serie");
            dataBase.execSQL(CREATE_TABLE_Serie);
            Log.d(TAG, "DROP n' CREATE OK !!!");
        } catch (SQLException SQLexc) {
            SQLexc.printStackTrace();
        }
    }

    /**
     * Same pattern for the activation table; afterwards it is empty until a row with all NOT NULL
     * values is inserted.
     */
    public void recreerTableActivation(SQLiteDatabase dataBase) {
        try {
            Log.d(TAG, "DROP TABLE IF EXISTS -> TABLE_ACTIVATION");
            dataBase.execSQL("DROP TABLE IF EXISTS  " + TABLE_Prepacode_Activation + ";");
            Log.d(TAG, "CREATE_TABLE_Activation");
            dataBase.execSQL(CREATE_TABLE_Activation);
            Log.d(TAG, "DROP n' CREATE_TABLE_Activation OK !!!");
        } catch (SQLException SQLexc) {
            SQLexc.printStackTrace();
        }
    }

    /**
     * Opens the file read-write straight from DB_PATH, bypassing the helper, so onCreate and
     * onUpgrade do not run here. Any exception, such as a missing file, is logged and null is
     * returned, so callers must test the result before use.
     */
    public SQLiteDatabase openNGetDataBase() throws SQLException {
        SQLiteDatabase bdd = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            bdd = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            Log.d(TAG, "openDataBase() myPath = " + myPath + "OK");
        } catch (Exception e) {
            Log.d(TAG, "openDataBase() myPath = " + DB_PATH + DB_NAME + "KO");
        }
        return bdd;
    }

    /**
     * Creates the file only when checkDataBase reports it cannot be opened: getReadableDatabase
     * makes the base class create it and run onCreate, and the handle is kept in sqLiteBDD. If the
     * file already exists, nothing is opened and sqLiteBDD is left unchanged.
     */
    public void createDataBase() throws IOException {

        Log.d(TAG, "createDataBase()");
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            try {
                this.sqLiteBDD = getReadableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens read-only by path and stores the handle; unlike openNGetDataBase, a failure propagates
     * as an exception instead of returning null.
     */
    public void openDataBaseForRead() throws SQLException {
        this.sqLiteBDD = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Copies the asset named DB_NAME byte for byte over the file at DB_PATH plus DB_NAME, reading
     * up to 1024 bytes at a time.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        while (true) {
            int length = myInput.read(buffer);
            // read returns -1 at the end of the stream, which ends the copy; at that point the
            // output is flushed and both streams are closed before returning.
            if (length <= 0) {
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return;
            }
            myOutput.write(buffer, 0, length);
        }
    }

    /**
     * Reports whether the file at DB_PATH plus DB_NAME opens read-only: an SQLiteException leaves
     * checkDB null and yields false. A successful handle is closed at once, since only the result
     * matters.
     */
    protected boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        boolean res = true;
        try {
            String myPath = DB_PATH + DB_NAME;
            Log.d(TAG, "checkDataBase() myPath = " + myPath.toString() + "-");
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        if (checkDB == null) {
            res = false;
        }
        return res;


    }


}
