/*
 * Keeps the registry of a client's SQLite databases and builds the pages that create, choose,
 * configure, back up and import them. Each database has a row in the bds table reached through
 * Ser.bd_sys, and its open helper and connection are cached in the static db_open and db arrays
 * under its bd_id. BD_activar reads that row, upgrades the schema and sets the client's active and
 * working ids; BD_ini then opens the file lazily whenever sql or sql_res first needs it. Renaming,
 * moving and backup set the per-id db_lock flag, and both sql overloads wait on it.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.io.IOException;
import android.database.sqlite.SQLiteException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.net.Socket;
import java.util.ArrayList;
import android.text.TextUtils;
import java.util.List;

/**
 * Per-id state is held in fixed arrays of 120 slots, so every bd_id used with them must lie
 * between 0 and 119; a larger id throws ArrayIndexOutOfBoundsException at the first array access.
 */
public class BD {

    /**
     * Static, so this cache is shared by every BD instance. A null slot tells BD_ini to build a
     * new BD_openHelper from the bds row, which is why rename, move and delete set it to null
     * after closing.
     */
    static BD_openHelper[] db_open = new BD_openHelper[120];
    /**
     * Connection for the same slot. BD_ini fills it from db_open, and sql, sql_res and the export
     * code index it directly, so BD_ini must have succeeded for the id before any of them touch
     * it.
     */
    static SQLiteDatabase[] db = new SQLiteDatabase[120];
    boolean[] db_modificada = new boolean[120];
    /**
     * Busy flag per id, read and written through Ser.bd. BD_archivo_renombrar, BD_mover and
     * BD_backup set it. Both sql overloads spin in an empty loop until it is false, while sql_res
     * does not look at it.
     */
    boolean[] db_lock = new boolean[120];
    /**
     * Set only by BD_backup, which first spins until it is false, so two backups of the same id
     * run one after the other. It is cleared again after the try block whatever the outcome.
     */
    boolean[] db_copia_lock = new boolean[120];
    long[] db_ultima_modificacion = new long[120];
    BD_openHelper[] db_open_copia = new BD_openHelper[120];
    SQLiteDatabase[] db_copia = new SQLiteDatabase[120];

    /**
     * Helper and connection opened by BD_assets_ini for the file named in cli.f_bd_crear. They
     * live apart from the per-id arrays and are built only once.
     */
    BD_assets_openHelper db_open_assets;
    SQLiteDatabase db_assets;


    /**
     * Moves a single-database setup into the registry. Old per-table memo keys are copied under
     * keys prefixed with bd_id_trabajo, every bds row is deleted and one row for bd_id_trabajo is
     * inserted from memo settings, non-empty media folders are registered in directorios, and
     * registros_visitados rows are copied into reg_visitados. Everything runs in one try, so the
     * first exception stops all remaining steps.
     */
    void adaptacion_a_multiples_dbs(P preld) {

        preld.donde("BD (adaptacion_a_multiples_dbs)");

        Cli cli = Ser.cli[preld.pd.cid];
        //Adaptación a múltiples bases de datos

        try {

            D.debug(preld.ci(), "", "<u>ENTRANDO</u>. No existe la <b>bd_id_activa</b>");

            //Obtener datos de las tablas TABLAS y directorios
            String db_alias = cli.g.lg(preld.c(),"bd") + " 1";
            // path_raiz ends with a slash, so folder names are appended directly: ficheros_dir
            // "/s" and directorio_easy "app" give "/s/app/Files_Audios".
            String path_raiz = cli.g.memo("ficheros_dir", "0") + "/" + cli.g.memo("directorio_easy") + "/";
            String path = "";
            // The stored path has no trailing slash because BD_activar and BD_get_datos add "/"
            // before the file name. With base_datos "memoria" it is the private storage path;
            // otherwise it is the Data folder under path_raiz.
            if (cli.g.memo("base_datos").equals("memoria")) {
                path = Device.almacenamiento_interno_privado_path();
            } else {
                path = cli.g.memo("ficheros_dir", "0") + "/" + cli.g.memo("directorio_easy") + "/Data";
            }
            D.debug(preld.ci(), "", "<b>path:</b> " + path + ". <b>path_raiz:</b> " + path_raiz );

            //PARTE 1: Las tablas creadas

            //Crear en NUMERACIONES las claves/valores originales de la anterior forma
            Cursor cursor_tablas = sql_res(preld.c(), "SELECT * FROM tablas");
            // sql_res without an id runs on the working database. For each tablas row the memo
            // value under tabla_<id>_var is copied to <bd_id_trabajo>_tabla_<id>_var; with working
            // id 1 and tabla_id 3, tabla_3_var is copied to 1_tabla_3_var. This runs before the
            // bds rows are deleted, and BD_ini reads those rows when the connection is not yet
            // open.
            while (cursor_tablas.moveToNext()) {
                cli.g.memo_in(cli.bd_id_trabajo + "_tabla_" + cursor_tablas.getString(cursor_tablas.getColumnIndex("tabla_id")) + "_var", cli.g.memo("tabla_" + cursor_tablas.getString(cursor_tablas.getColumnIndex("tabla_id")) + "_var"));
            }

            //Borrar las bases de datos existentes
            Ser.bd_sys.sql(preld.c(), "DELETE FROM bds WHERE (1)");

            //PARTE 2 - CREAR LA BASE DE DATOS
            String bd_sql = "INSERT INTO bds (bd_id, bd_alias, bd_pre, fichero_sqlite, ubicacion, path, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar, historial) VALUES (" +
                    "" + cli.bd_id_trabajo + ", " +
                    "'" + cli.bd_id_trabajo + "', " +
                    "'"+ BDst(preld.c(), db_alias) +"', " +
                    "'ed_v4.sqlite', " +
                    "'"+ cli.g.memo("base_datos") +"', " +
                    "'"+ BDst(preld.c(), path) +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("ftp_servidor")) +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("ftp_usuario")) +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("ftp_contra")) +"', " +
                    "'"+ cli.g.memo("ftp_puerto") +"', " +
                    "'"+ cli.g.memo("boton_subir") +"', " +
                    "'"+ cli.g.memo("boton_bajar") +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("historial")) +"')";

            // bd_id goes in as a bare number and bd_alias as its text, while names, paths and FTP
            // fields pass through BDst so that single quotes are doubled. The file name is fixed
            // as ed_v4.sqlite. Because the DELETE above emptied bds, this row becomes the only
            // registered database.
            D.debug(preld.ci(), "#bds", "<b>SQL la bd:</b> " + bd_sql);

            Ser.bd_sys.sql(preld.c(), bd_sql);

            //PARTE 3: DIRECTORIOS
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_Audios")) {
                // A directorios row is written only when carpeta_no_vacia returns true, so empty
                // folders get no row. The audio folder is typed 'audios'; the four folders below
                // all use 'ficheros'.
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'audios', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Audios', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta audios:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Audios</b> está vacío.");
                //No crear, que no haya más archivos

            }
            // BD_get_datos looks only for the types 'fotos' and 'CSV', so this 'ficheros' row for
            // the CSV folder does not become path_CSV there.
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_CSV")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_CSV', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpetas archivos CSV:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_CSV</b> está vacío");
                //No crear, que no haya más archivos

            }
            // Same insert as above for the images folder; path_raiz is escaped with BDst before
            // the folder name is appended outside the escaping.
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_Images")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Images', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta imágenes:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Images</b> está vacío.");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_PDF")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_PDF', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta archivos PDF:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_PDF</b> está vacío.");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz  + "Files_Videos")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Videos', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta videos:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Videos</b> está vacío.");
                //No crear, que no haya más archivos

            }


            //PARTE 4: registros_visitados
            Cursor cursor_visitados = sql_res(preld.c(), "SELECT * FROM registros_visitados ORDER BY _id DESC");

            // Rows are read newest first by _id and inserted one by one in that order, each tagged
            // with bd_id_trabajo; tabla_id and reg_id are copied as text.
            while (cursor_visitados.moveToNext()) {

                String sql = "INSERT INTO reg_visitados (bd_id, tabla_id, reg_id) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'"+ cursor_visitados.getString(cursor_visitados.getColumnIndex("tabla_id")) + "', " +
                        "'" + cursor_visitados.getString(cursor_visitados.getColumnIndex("reg_id")) + "'" +
                        ")";
                D.debug(preld.ci(), "", "<b>SQL registros visitados:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);

            }

        } catch (Exception ex1) {
            // A failure in any step ends the migration here. Rows already inserted into bds or
            // directorios stay, because no transaction wraps them.
            D.error_Exception(preld.c(), ex1, false, "Error adaptación múltiples BDs");
        }

    }

    /**
     * Switches to another database chosen on screen. The id comes from the request value "valor";
     * a non-numeric value throws NumberFormatException out of this method. After activation it
     * returns the start screen HTML from cli.pant.pantalla_inicio.
     */
    String BD_usar(P preld) {

        preld.donde("BD (BD_usar)");

        String resultado = "";
        Cli cli = Ser.cli[preld.pd.cid];
        int bd_id_nueva = Integer.parseInt(cli.g.valor(preld.c(), "valor"));

        D.debug(preld.ci(), "#bd_usar", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id_nueva);

        // The order matters: the previous database's bds row receives the current memo FTP and
        // button settings while BD_activa_id (default 0) still names it, before BD_activar
        // overwrites that memo entry.
        Ser.bd.BD_activa_actualizar_datos(preld.c(), cli.g.memo_int("BD_activa_id", "0"));

        Ser.bd.BD_activar(preld.c(), bd_id_nueva);

        resultado = cli.pant.pantalla_inicio(preld.c());

        return resultado;

    }

    /**
     * Makes bd_activa_id both the active and the working database. The id must have a bds row:
     * with an empty cursor moveToFirst returns false and the getString calls below throw, and
     * nothing here catches them.
     */
    void BD_activar(P preld, int bd_activa_id) {

        preld.donde("BD (BD_activar)");

        Cli cli = Ser.cli[preld.pd.cid];
        D.debug(preld.ci(), "#bdac #buscar11", "<u>ENTRANDO</u>. <b>CID:</b> " + preld.pd.cid + ". <b>Activar BD ID:</b> " + bd_activa_id);

        String sql = "SELECT * FROM bds WHERE (bd_id='" + bd_activa_id + "')";
        Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);

        // With the cursor on the row, BD_actualizar on the next line upgrades the schema before
        // any client field changes. It works on the id it is given, not on the currently active
        // one.
        cursor.moveToFirst();

        //Actualizar la versión de la BD si hace falta
        BD_actualizar(preld.c(), bd_activa_id);

        //Datos de la nueva activa en memo
        cli.g.memo_in("BD_activa_id", cursor.getString(cursor.getColumnIndex("bd_id")));
        // Memo keeps the row's bd_id, bd_pre and file name. base_datos_path joins path and file:
        // path "/d" and fichero_sqlite "ed_database_2.sqlite" give "/d/ed_database_2.sqlite".
        cli.g.memo_in("bd_pre_activa", cursor.getString(cursor.getColumnIndex("bd_pre")));

        cli.g.memo_in("base_datos_fichero", cursor.getString(cursor.getColumnIndex("fichero_sqlite")));
        cli.g.memo_in("base_datos_path", cursor.getString(cursor.getColumnIndex("path")) + "/" + cursor.getString(cursor.getColumnIndex("fichero_sqlite")));
        cursor.close();

        D.debug(preld.ci(), "#bd_activar #bd_crear #busi8", "<b>BD ID activa:</b> " + cli.g.memo("BD_activa_id") + ". <b>BD presentador:</b> " + cli.g.memo("bd_pre_activa") + ". <b>BD activa nombre archivo:</b> " + cli.g.memo("base_datos_fichero", "??") + ". <b>BD activa ubicación:</b> " + cli.g.memo("base_datos_path", "??"));

        // From here on, sql() and sql_res() without an id target this database, because they index
        // db by bd_id_trabajo.
        cli.bd_id_activa = bd_activa_id;
        cli.tabla_id_activa = ""; //Al activar otra BD, no debe estar activa la tabla de la anterior

        cli.bd_id_trabajo = cli.bd_id_activa;
        cli.bd_alias_trabajo = Ser.bd.BD_get_datos(preld.c(), cli.bd_id_trabajo).alias;

        //Tipo de BD y tabla en la que se guarda memo y tablas
        cli.bd_activa_tipo = "";
        cli.bd_activa_tabla_memo = "memo";
        cli.bd_activa_tabla_tablas = "tablas";
        cli.menu_burguer = "dialogo_menu_burguer_mostrar()";
        // BD_tipo opens the database through sql_res and reports business when a Customers_des
        // table exists. Business databases switch memo and table lists to sys_Memo and sys_Tables
        // and skip control_BD_integridad. Generic ones run it, and it relies on the active and
        // working ids just set.
        if (BD_tipo(preld.c(), cli.bd_id_activa).equals("business")) {
            D.debug(preld.ci(), "#busi8", "<b>Es business</b>");
            cli.bd_activa_tabla_memo = "sys_Memo";
            cli.bd_activa_tabla_tablas = "sys_Tables";
            cli.bd_activa_tipo = "business";
            cli.menu_burguer = "dialogo_menu_burguer_empresa_mostrar()";
        } else {
            //Control y actualización de la integridad de la bd
            control_BD_integridad(preld.c());
        }
        D.debug (preld.ci(), "#busi8", "<u>SALIENDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD tipo:</b> " + cli.bd_activa_tipo);

        // BD_tipo and BD_actualizar have normally opened the connection already through sql_res.
        // This call then finds both slots filled and only reopens a connection that has been
        // closed.
        BD_ini(preld.c(), bd_activa_id);

    }

    /**
     * Writes the current memo FTP server, user, port, button and history settings into the bds row
     * of bd_id. bd_pre and ubicacion are rewritten from that same row as read by BD_get_datos, so
     * ubicacion receives the row's path value. ftp_contra is not part of this UPDATE.
     */
    void BD_activa_actualizar_datos(P preld, int bd_id) {

        preld.donde("BD (BD_activa_actualizar_datos)");

        Cli cli = Ser.cli[preld.pd.cid];
        D.debug (preld.ci(), "", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id);

        //Datos de la BD del usuario, FTP, etc.
        BD_datos bd_datos = BD_get_datos(preld.c(), bd_id);

        // ftp_puerto falls back to "21" when memo has no value. Only the text fields pass through
        // BDst.
        String bd_sql = "UPDATE bds SET " +
                "bd_pre='"+ BDst(preld.c(), bd_datos.presentador) +"', " +
                "ubicacion='"+ BDst(preld.c(), bd_datos.path) +"', " +
                "ftp_servidor='"+ BDst(preld.c(), cli.g.memo("ftp_servidor")) +"', " +
                "ftp_usuario='"+ BDst(preld.c(), cli.g.memo("ftp_usuario")) +"', " +
                "ftp_puerto='"+ cli.g.memo("ftp_puerto", "21") +"', " +
                "boton_subir='"+ cli.g.memo("boton_subir") +"', " +
                "boton_bajar='"+ cli.g.memo("boton_bajar") +"', " +
                "historial='"+ BDst(preld.c(), cli.g.memo("historial")) +"' " +
                "WHERE (bd_id='"+ bd_id +"')";

        D.debug(preld.ci(), "", "<b>SQL la bd:</b> " + bd_sql);

        // The UPDATE matches by bd_id, so an id with no bds row changes nothing and raises no
        // error.
        Ser.bd_sys.sql(preld.c(), bd_sql);

        D.debug(preld.ci(), "", "<u>SALIENDO</u>. <b>BD activa nombre:</b> " + bd_id + ". <b>BD ftp_servidor:</b> " + cli.g.memo("ftp_servidor", "??") + ". <b>BD ftp_usuario:</b> " + cli.g.memo("ftp_usuario", "??") + ". <b>BD ftp_puerto:</b> " + cli.g.memo("ftp_puerto", "??") + ". <b>BD Historial:</b> " + cli.g.memo("historial", "??"));

    }


    /**
     * Brings a generic database up to schema version 7. The current version comes from memo
     * bd_version through BD_memo_int, so a missing or non-numeric value counts as 0 and triggers
     * the upgrade. Databases that BD_tipo reports as business are left alone.
     */
    void BD_actualizar(P preld, int id_actualizar) {

        preld.donde("BD (BD_actualizar)");

        try {

            if (BD_tipo(preld.c(), id_actualizar).equals("generica")) {
                int actual = BD_memo_int(preld.c(), id_actualizar, "bd_version");
                String ultima = "7";

                // A stored version of 5 runs the upgrade and then stores "7". A stored 7 or higher
                // only takes the debug branch.
                if (actual < 7) {

                    D.debug(preld.ci(), "#actualizar44 #busi", "ANTES. <b>Actualizar BD ID:</b> " + id_actualizar + ". <b>BD versión:</b> " + actual + ". <b>Ultima versión:</b> " + ultima);

                    // The timestamp is taken before the table work starts, so
                    // bd_version_actualizada records when the upgrade began.
                    String bd_version_actualizada = Fecha.fecha_hora_eur_gmt();

                    //Actualizar las tablas auxiliares y las de datos
                    tablas_auxiliares_actualizar(preld.c(), id_actualizar);
                    // Auxiliary tables go first because tablas_datos_actualizar reads the tablas
                    // table, whose columns the first step has just completed.
                    tablas_datos_actualizar(preld.c(), id_actualizar);

                    //Tras todo marcar el numero de la versión actual
                    BD_memo_in(preld.c(), id_actualizar, "bd_version", ultima);
                    BD_memo_in(preld.c(), id_actualizar, "bd_version_actualizada", bd_version_actualizada);
                    D.debug(preld.ci(), "#actualizar #busi", "DESPUES");

                } else {
                    D.debug(preld.ci(), "#actualizar", "<b>BD ID:</b> " + id_actualizar + " ya estaba actualizada");
                }

            }

        } catch (Exception eEN) {

            D.error_Exception(preld.c(), eEN, false);

        }

    }


    /**
     * Sets bd_alias of the working database to the trimmed text unless a bds row already has that
     * alias, including the database's own current alias. Returns "" on success or when an
     * exception occurs, and the alert HTML from dialogo_alerta when the alias is taken.
     */
    String BD_alias_set(P preld, String alias) {

        preld.donde("BD (BD_alias_set)");

        Cli cli = Ser.cli[preld.pd.cid];
        alias = alias.trim();
        String tro_resultado = "";
        D.debug (preld.ci(), "#bd_alias", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Alias:</b> " + alias);

        try {

            String sql = "SELECT * FROM bds WHERE (bd_alias='" + BDst(preld.c(), alias) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);
            boolean coincidencia = false;

            // The loop only detects whether the cursor has any row; the result is the same as
            // testing getCount() > 0.
            while (cursor.moveToNext()) {
                coincidencia = true;
            }
            D.debug (preld.ci(), "#bd_alias", "<b>¿Nuevo nombre ya existe?:</b> " + coincidencia + ". <b>Mirar si el nombre existe:</b> " + sql);

            // The UPDATE is keyed on bd_id_trabajo, not on the active id, so it changes the
            // database shown in the settings screen.
            if (!coincidencia) {

                sql = "UPDATE bds SET " +
                        "bd_alias='" + BDst(preld.c(), alias) + "' " +
                        "WHERE (bd_id='"+ cli.bd_id_trabajo +"')";

                D.debug (preld.ci(), "#bd_alias", "<b>SQL:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);

                //Cerrar cursor
                cursor.close();

            } else {

                //Existe
                tro_resultado = cli.g.dialogo_alerta(preld.c(), cli.g.lg(preld.c(), "atencion"), cli.g.lg(preld.c(), "bd_nombre_ya_existe"));

            }

            //Cerrar cursor
            cursor.close();

        } catch (Exception e) {

            D.error_Exception(preld.c(), e, false, "Error BD renombrar 2");

        }

        return tro_resultado;

    }

    /**
     * Returns bd_pre of the first bds row whose fichero_sqlite equals archivo exactly, or "" when
     * there is none or the query fails. BD_importar treats a non-empty result as a name clash and
     * shows it to the user.
     */
    String BD_archivo_existe(P preld, String archivo) {

        preld.donde("BD (BD_archivo_existe)");

        String coincide_bd = "";
        try {

            String sql = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(preld.c(), archivo) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                coincide_bd = cursor.getString(cursor.getColumnIndex("bd_pre"));
            }

            //Cerrar cursor
            cursor.close();

        } catch (Exception ereg) {
            D.error_Exception(preld.c(), ereg, false);
        }

        return coincide_bd;

    }

    /**
     * Renames the working database's file and every file that starts with the same name, then
     * stores the new name in bds. It returns "" in every case except a name already registered,
     * which returns the alert. db_lock is held until the end. The cached connection is closed and
     * cleared so the next BD_ini opens the file under its new name.
     */
    String BD_archivo_renombrar(P preld, String archivo_nuevo) {

        preld.donde("BD (BD_archivo_renombrar)");

        Cli cli = Ser.cli[preld.pd.cid];
        archivo_nuevo = archivo_nuevo.trim();

        //Esperar a que se libere la base de datos
        while (Ser.bd.db_lock[cli.bd_id_trabajo]) {
        }

        // The empty loop just above waits for a rename, move or backup on the same id to clear
        // db_lock before this method takes the lock.
        try {

            //Bloquear la base de datos mientras se renombra
            Ser.bd.db_lock[cli.bd_id_trabajo] = true;

            // Adds the extension when it is missing, so "notas" becomes "notas.sqlite". The test
            // is case-sensitive, so "notas.SQLITE" becomes "notas.SQLITE.sqlite".
            if (!archivo_nuevo.endsWith(".sqlite")) {
                archivo_nuevo = archivo_nuevo + ".sqlite";
            }

            // The clash check covers every registered database, not only those in the same folder.
            String sql = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(preld.c(), archivo_nuevo) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);
            boolean coincidencia = false;

            while (cursor.moveToNext()) {
                coincidencia = true;
            }
            D.debug(preld.ci(), "#nn", "<b>BD activa ID:</b> " + cli.bd_id_activa + ".  <b>BD trabajo ID:</b> " + cli.bd_id_trabajo + ".  <b>Nuevo nombre del archivo de la BD:</b> " + archivo_nuevo + ". <b>¿El nuevo nombre existe?</b> " + coincidencia + ". <b>Mirar si el nombre existe:</b> " + sql);


            // The lock is released here because this return skips the release at the end of the
            // try.
            if (coincidencia) {

                //Existe
                //Liberar la base de datos
                Ser.bd.db_lock[cli.bd_id_trabajo] = false;
                return cli.g.dialogo_alerta(preld.c(), cli.g.lg(preld.c(), "error"), cli.g.lg(preld.c(), "BD_archivo_nombre_existe"));

            } else {

                //Obtener ubicacion
                sql = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
                cursor = Ser.bd_sys.sql_res(preld.c(), sql);
                cursor.moveToFirst();
                // Folder and current name come from the working database's bds row. Without such a
                // row getString throws, and the catch releases the lock.
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String nombre = cursor.getString(cursor.getColumnIndex("fichero_sqlite"));
                String nombre_nuevo = archivo_nuevo;
                D.debug(preld.ci(), "#nn", "<b>BD ubicación:</b> " + path + ". <b>BD archivo:</b> " + nombre + ". <b>BD archivo nuevo:</b> " + nombre_nuevo);

                cursor.close();

                //Cerrar la BD
                if (db[cli.bd_id_trabajo]!=null) db[cli.bd_id_trabajo].close();
                // The file is closed so it is not held open while it changes name. The nulled
                // slots make BD_ini build a new helper from the updated bds row.
                if (db_open[cli.bd_id_trabajo]!=null) db_open[cli.bd_id_trabajo].close();
                db[cli.bd_id_trabajo] = null;
                db_open[cli.bd_id_trabajo] = null;

                // listFiles returns null when path is not a readable directory. The loop then
                // throws, and the catch below releases the lock.
                File f = new File(path);
                File[] lista_BD = f.listFiles();

                // en_carpeta accepts the new name only if it resolves to a file directly inside
                // path. A name such as "../x.sqlite" or "sub/x.sqlite" sets fallo_renombrado, and
                // no file is renamed.
                boolean nombre_valido = en_carpeta(f, new File(path, nombre_nuevo));
                boolean fallo_renombrado = !nombre_valido;
                for (int i = 0; i < lista_BD.length; i++) {

                    D.debug(preld.ci(), "#nn", "<b>Nombre archivo pre:</b> " + lista_BD[i].getName() + " (" + String.valueOf(lista_BD[i].length()) + ")");

                    //Si empieza por el mismo archivo, es candidato a ser renombrado
                    if (nombre_valido && lista_BD[i].getName().startsWith(nombre)) {

                        //Renombrar
                        //Obtener nombre_nuevo
                        String nombre_renombrar = lista_BD[i].getName().replace(nombre, nombre_nuevo);
                        // The new name replaces the old one inside each matching file name: with
                        // old "a.sqlite" and new "b.sqlite", "a.sqlite-journal" becomes
                        // "b.sqlite-journal". String.replace changes every occurrence of the old
                        // name, not only the leading one.
                        File ruta_vieja = new File(path, lista_BD[i].getName());
                        File ruta_nueva = new File(path, nombre_renombrar);
                        // Each target is checked against the folder again before renameTo. A
                        // failure marks fallo_renombrado, but the loop goes on with the other
                        // files.
                        if (!en_carpeta(f, ruta_nueva) || !ruta_vieja.renameTo(ruta_nueva)) {
                            //No se cambió el nombre
                            fallo_renombrado = true;
                        }


                    }
                }

                // bds keeps the old file name unless the name was valid and every matching file
                // was renamed.
                if (!fallo_renombrado) {

                    sql = "UPDATE bds SET " +
                            "fichero_sqlite='" + BDst(preld.c(), archivo_nuevo) + "' " +
                            "WHERE (bd_id='" + cli.bd_id_trabajo + "')";

                    D.debug(preld.ci(), "#nn", "<b>SQL:</b> " + sql);
                    Ser.bd_sys.sql(preld.c(), sql);

                }

                // The second listing only feeds the debug output, showing names and sizes after
                // the rename.
                lista_BD = f.listFiles();

                for (int i = 0; i < lista_BD.length; i++) {
                    D.debug(preld.ci(), "#nn", "<b>Nombre archivo post:</b> " + lista_BD[i].getName() + " (" + String.valueOf(lista_BD[i].length()) + ")");
                }

            }



            //Liberar la base de datos
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;

        } catch (Exception eren) {
            //Liberar la base de datos
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;
            D.error_Exception(preld.c(), eren, false, "Error fichero renombrar 2");
        }


        return "";

    }

    /**
     * True only when archivo's canonical parent equals carpeta's canonical form. getCanonicalFile
     * resolves ".", ".." and symbolic links, so folder "/d" with "/d/sub/../x" gives parent "/d"
     * and returns true. It can throw IOException, which reaches the callers' catch blocks.
     */
    private static boolean en_carpeta(File carpeta, File archivo) throws IOException {
        File padre = archivo.getCanonicalFile().getParentFile();
        return padre != null && padre.equals(carpeta.getCanonicalFile());
    }




	/**
	 * Opens the database file named by cli.f_bd_crear.bd_path and bd_archivo into db_open_assets
	 * and db_assets. Both are created only when null, so a later call with another path keeps
	 * using the first helper. A failed helper sets status and skips the rest; a failed readable
	 * open leaves db_assets null without a message.
	 */
	public void BD_assets_ini(P p) {
		p.donde("BD (BD_assets_ini)");
		Cli cli = Ser.cli[p.pd.cid];
		try {
			String bd_path = cli.f_bd_crear.bd_path + "/" + cli.f_bd_crear.bd_archivo;
			String status = "";

			if (db_open_assets == null) {
				try {
					D.debug(p.ci(), "#flujo122", "<b>Path:</b> " + bd_path);
					db_open_assets = new BD_assets_openHelper(p.c(), bd_path);
				} catch (SQLiteException e) {
					D.error_Exception(p.c(), e, false);
					status = "BD no existe";
				}
			}

			// A readable connection is requested only when none exists yet and the helper was
			// created without error.
			if (db_assets == null && status.equals("")) {
				try {
					db_assets = db_open_assets.getReadableDatabase();
				} catch (SQLiteException e) {
				}
			}
			// A connection that exists but has been closed is replaced by a writable one. If that
			// fails, the closed connection stays and the stack trace goes to D.debug.
			if (db_assets != null && !db_assets.isOpen()) {
				if (status.equals("")) {
					try {
						db_assets = db_open_assets.getWritableDatabase();
					} catch (SQLiteException e) {
						StringWriter w = new StringWriter();
						e.printStackTrace(new PrintWriter(w));
						D.debug(p.ci(), "", "<b>BD bloqueada. Error:</b> " + w.toString(), "error");
					}
				}
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
	}

	/**
	 * Writes a copy of database bd_id into a new file. An empty file is opened through
	 * BD_openHelper, the source is attached as BD_original, each table is recreated with CREATE
	 * TABLE AS SELECT, and the copy is handed to cli.archivos. Returns the source's BD_datos with
	 * path_archivo_copia set.
	 */
	BD_datos BD_backup(P p, int bd_id, boolean hacer_ilegible) {
		p.donde("BD (BD_backup)");
		BD_datos datos1 = new BD_datos();
		Cli cli = Ser.cli[p.pd.cid];
		SQLiteDatabase d = null;
		Cursor c = null;
		try {

			datos1 = BD_get_datos(p.c(), bd_id);

			// The name comes from the request value bd_copia_nombre, with "BD_backup.sqlite" as
			// the default. With hacer_ilegible it gains a prefix, so "x.sqlite" becomes
			// "gibberish_x.sqlite".
			String bd_nombre = cli.g.valor(p.c(), "bd_copia_nombre");
			if (bd_nombre.equals(""))
				bd_nombre = "BD_backup.sqlite";
			if (hacer_ilegible)
				bd_nombre = "gibberish_" + bd_nombre;

// Path destino
			String path_destino = cli.g.valor(p.c(), "path_destino");
			// An empty path_destino falls back to the private storage path.
			if (path_destino.equals(""))
				path_destino = Device.almacenamiento_interno_privado_path();
			String db_copia_path = path_destino + "/" + bd_nombre;
			// path_archivo_copia is filled before any copying starts, so callers receive it
			// whether or not the copy succeeds.
			datos1.path_archivo_copia = db_copia_path;

// Wait while another thread is copying
			while ((Ser.bd.db_copia_lock[bd_id])) {
			}

			// Both flags are set after the wait. db_copia_lock keeps another backup of this id
			// out, and db_lock makes both sql overloads wait on this id until the copy is
			// finished.
			Ser.bd.db_copia_lock[bd_id] = true;
			Ser.bd.db_lock[bd_id] = true;
			D.debug(p.ci(), "#bd_copia #ilegible", "<u>ENTRANDO</u>. <b>Hacer ilegible:</b> " + hacer_ilegible + ". <b>BD original ID:</b> " + bd_id + ". <b>BD original presentador:</b> " + datos1.presentador + ". <b>BD copia archivo:</b> " + bd_nombre + ". <b>BD copia path:</b> " + path_destino + ". <b>BD copia path archivo:</b> " + db_copia_path);
			D.log(p.c(), "Copia de seguridad (backup): " + datos1.presentador + " --> " + db_copia_path);

// Delete backup in case it exists
			cli.archivos.archivo_borrar(p.c(), db_copia_path, "A modo preventivo por si existe el archivo");

// Create backup and attach main database
			BD_openHelper bd = new BD_openHelper(p.c(), db_copia_path);
			// The old copy was deleted just before, so the helper starts from a new file instead
			// of opening an existing one with stale tables.
			d = bd.getWritableDatabase();
			// ATTACH makes the source file visible on this connection as schema BD_original, while
			// main is the new copy.
			d.execSQL("ATTACH DATABASE '" + datos1.path_archivo + "' AS BD_original");

// Copy every table from the source, except sqlite_sequence and temp tables
			String sql = "SELECT name FROM sqlite_master WHERE (type='table')";
			// The table list is read from the source through its cached connection. sql_res does
			// not wait on db_lock, so this query still runs while the flag is set.
			c = sql_res(p.c(), sql, bd_id); // Tables
			while (c.moveToNext()) {
				String tabla = c.getString(c.getColumnIndex("name"));

				// SQLite maintains sqlite_sequence itself and it cannot be created by name, so it
				// is skipped. Tables ending in _temp are skipped just below.
				if ("sqlite_sequence".equals(tabla))
					continue;
				D.debug(p.ci(), "#bd_copia1", "<b>Tabla:</b> " + tabla);

// Do not process temp tables
				if (tabla.endsWith("_temp"))
					continue;

				// CREATE TABLE AS SELECT copies rows and column names but not constraints,
				// defaults or indexes. The column list comes from cli.tb.tabla_campos_SELECT for
				// this table.
				d.execSQL("DROP TABLE IF EXISTS main." + tabla);
				sql = "CREATE TABLE main." + tabla + " AS SELECT " + cli.tb.tabla_campos_SELECT(p.c(), bd_id, tabla) + " FROM BD_original." + tabla;
				D.debug(p.ci(), "#ojito", "SQL: " + sql);
				d.execSQL(sql);

// Special Easy Database handling
				if ("registros_visitados".equals(tabla)) {
					// The copy keeps the registros_visitados table but with no rows.
					sql = "DELETE FROM main.registros_visitados WHERE (1)";
					d.execSQL(sql);
				}

			}
			c.close();
			// The source is detached before any overwriting, so the UPDATE statements below can
			// only reach tables of the copy.
			d.execSQL("DETACH BD_original");

// Make database unreadable (overwrite the field data)
			if (hacer_ilegible) {
				// Runs only with hacer_ilegible. For every entry in the copy's tablas table, the
				// field list is read from tabla_<id>_des and each field's column is overwritten in
				// all rows.
				c = d.rawQuery("SELECT * FROM tablas", null); // Tables
				while (c.moveToNext()) {
					String tabla_id = c.getString(c.getColumnIndex("tabla_id"));
					D.debug(p.ci(), "#bd_copia #ilegible", "Tabla ID: " + tabla_id);
					sql = "SELECT * FROM tabla_" + tabla_id + "_des";
// Field descriptions of the table
					String table_desc = sql;
					D.debug(p.ci(), "#tada_crear", "<b>Creando tabla de datos2</b>. <b>SQL:</b> " + table_desc);
					Cursor c2 = d.rawQuery(table_desc, null); // Fields
					while (c2.moveToNext()) {
						String campo_id = c2.getString(c2.getColumnIndex("campo_id"));
						String campo_tipo = c2.getString(c2.getColumnIndex("tipo"));
						D.debug(p.ci(), "#ilegible", "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Tipo:</b> " + campo_tipo);
						// An empty tipo is treated as texto, so such fields get the text
						// placeholder.
						if (campo_tipo.equals(""))
							campo_tipo = "texto"; // Patch
						if (campo_id.equals("sys_id_info"))
							continue;

						// The match uses String.contains on a comma list, so any tipo that is a
						// substring of the list matches. Text-like types become 'xxxx'. A type
						// found in none of the three lists leaves sql empty, and that column stays
						// unchanged.
						if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 'xxxx'";
						} else {
							sql = "";
						}

						// entero and fecha columns are set to 1111. Because sql is reassigned,
						// this replaces any text UPDATE chosen above.
						if ("entero,fecha".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 1111";
						}

						if ("real".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 1111";
						}

						D.debug(p.ci(), "#tada_crear", "Error: El campo: " + campo_id + " no se va a crear. <b>Tipo:</b> " + campo_tipo, "error");

						D.debug(p.ci(), "#ilegible2", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + campo_id + ". <b>SQL:</b> " + sql);
						// Only a non-empty statement runs, and each one rewrites the whole column
						// of tabla_<id>.
						if (!sql.equals(""))
							d.execSQL(sql);
					}
					c2.close();
				}
				c.close();
			}
			// The copy is closed before the flags are released, so nothing still writes to it when
			// other threads may proceed.
			d.close();
			Ser.bd.db_copia_lock[bd_id] = false;
			Ser.bd.db_lock[bd_id] = false;

// Delete fantasma mysterious files
			File directorio = new File(path_destino);
			// After closing, zero-length files whose names start with the copy's name are deleted,
			// such as an empty "x.sqlite-journal". The copy itself and non-empty companion files
			// stay.
			File[] files = directorio.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(bd_nombre)) {
					D.debug(p.ci(), "#bd_copia1", "<b>Archivo:</b> " + files[i].getName() + " (" + files[i].length() + ")");
					if (!files[i].getName().equals(bd_nombre) && files[i].length() == 0) {
						D.debug(p.ci(), "#bd_copia1", "BORRAR. <b>Archivo:</b> " + files[i].getName() + " (" + files[i].length() + ")");
						files[i].delete();
					}
				}
			}

			File nuevo_archivo_bd = new File(db_copia_path);
			// The finished copy is handed to archivo_meter_en_BD_SYS_tabla_archivos with its
			// folder and file name.
			cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), path_destino, bd_nombre);
			D.debug(p.ci(), "#bd_copia11", "<u>SALIENDO</u>. <b>BD copia path archivo:</b> " + db_copia_path + ". <b>BD copia existe:</b> " + nuevo_archivo_bd.exists() + ". <b>BD copia tamaño:</b> " + cli.archivos.archivo_tamano(p.c(), db_copia_path));

		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
			// On failure, whatever was opened is closed. The flags are cleared below the catch for
			// both outcomes.
			if (c != null) c.close();
			if (d != null && d.isOpen()) d.close();
		}
// Global release
		Ser.bd.db_copia_lock[bd_id] = false;
		// This release after the try runs for success and failure alike; on success it repeats the
		// release done above.
		Ser.bd.db_lock[bd_id] = false;

		return datos1;
	}

	/**
	 * Increments and stores the counter under memo key BD_backup_numero, starting from "0", so the
	 * first call returns "1". A stored value that is not an integer makes parseInt throw out of
	 * this method.
	 */
	String BD_backup_numero(P p) {
		p.donde("BD (BD_backup_numero)");
		Cli cli = Ser.cli[p.pd.cid];
		int n = Integer.parseInt(cli.g.memo("BD_backup_numero", "0"));
		n++;
		cli.g.memo_in("BD_backup_numero", n + "");
		return n + "";
	}

	/**
	 * Runs BD_backup on the working database; only the exact request value "true" for ilegible
	 * makes the copy unreadable. It passes the fixed status "archivo creado", so the result screen
	 * takes its success branch with the copy path.
	 */
	String BD_backup_pre(P p) {
		p.donde("BD (BD_backup_pre)");
		Cli cli = Ser.cli[p.pd.cid];
		boolean gibberish = cli.g.valor(p.c(), "ilegible").equals("true");
		BD_datos datos = BD_backup(p.c(), cli.bd_id_trabajo, gibberish);
		return Ser.bd.pantalla_BD_backup_resultado(p.c(), "archivo creado", datos.path_archivo_copia);
	}

	/**
	 * Deletes the working database after confirmation. The first call shows a confirmation dialog,
	 * stores its P in cli.p_dialogo_confirmar and returns "". The next call finds it set, clears
	 * it and continues with that stored context. Setting memo ui_funcionalidad_bd_borrar to
	 * "false" blocks the operation with an alert.
	 */
	String BD_borrar(P p) {
		p.donde("BD (bd_borrar)");
		Cli cli = Ser.cli[p.pd.cid];

// Is this option available?
		String bd_borrar_disponible = cli.g.memo("ui_funcionalidad_bd_borrar", "true");
		if (bd_borrar_disponible.equals("false")) {
			return "ALERTA:" + cli.g.lg(p.c(), "Operacion_restringida_ajustable");
		}

		BD_datos datos = BD_get_datos(p.c(), cli.bd_id_trabajo);

		String s = "";
		D.debug(p.ci(), "#bd_borrar_fi", "ENTRANDO. BD borrar. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD nombre:</b> " + datos.presentador + ". <b>c.p_dialogo_confirmar:</b> " + cli.p_dialogo_confirmar);
		try {
			// A null p_dialogo_confirmar means no confirmation is pending yet, so this call only
			// asks.
			if (cli.p_dialogo_confirmar == null) {
				AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + cli.g.lg(p.c(), "bd_borrar_confirmacion") + "<br><br><b>" + cli.g.js_string(datos.presentador) + "</b><br><br>" + cli.g.lg(p.c(), "Desea_continuar") + "')");
				cli.p_dialogo_confirmar = p.c();
				return "";
			}

			// p is replaced by the context stored on the first call, so request values come from
			// that call. Clearing the field makes the next delete request ask again.
			p = cli.p_dialogo_confirmar.c();
			cli.p_dialogo_confirmar = null;
			// The connection is closed first so the file can be deleted while no handle holds it.
			BD_cerrar(p.c(), cli.bd_id_trabajo);

			String sql = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
			Cursor c = Ser.bd_sys.sql_res(p.c(), sql);
			c.moveToFirst();
			String fichero_sqlite = c.getString(c.getColumnIndex("fichero_sqlite"));

			String path = c.getString(c.getColumnIndex("path")) + "/" + fichero_sqlite;
			// Companion files and registry rows are removed only when the main file was deleted.
			// Otherwise an alert is returned and everything stays.
			if (cli.archivos.archivo_borrar(p.c(), path, "Borrar BD")) {

				File directorio = new File(c.getString(c.getColumnIndex("path")));
				File[] files = directorio.listFiles();
// Delete the other files of the database (same name prefix)
				if (files != null) {
					// Every remaining file in the folder whose name starts with the database file
					// name, such as journal files, is deleted too.
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							if (files[i].getName().startsWith(fichero_sqlite)) {
								cli.archivos.archivo_borrar(p.c(), files[i].getPath(), "Borrar BD");
							}
						}
					}
				}

// Log the files of the directory
				if (files != null) {
					// This loop reuses the array listed before the deletions, so it may name files
					// that are already gone.
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							D.debug(p.ci(), "#bd_borrar_fi", "BD borrada: " + fichero_sqlite + ". Archivo " + i + ": " + files[i].getName());
						}
					}
				}

// Delete db entry from BD_sistema
				sql = "DELETE FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				// The database is removed from five registry tables, all keyed by bd_id: bds,
				// directorios, reg_visitados, bds_compartidas and tablas_compartidas.
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de bds:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de directorios:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM reg_visitados WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de reg_visitados:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM bds_compartidas WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de bds_compartidas:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM tablas_compartidas WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de tablas_compartidas:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

// Active default, the first one
				if (cli.bd_id_trabajo == cli.bd_id_activa) {
					// When the deleted database was active, the first remaining one in
					// case-insensitive bd_pre order is activated. If none remained, moveToFirst
					// fails, getInt throws, and the catch below leads to returning "".
					sql = "SELECT * FROM bds ORDER BY bd_pre COLLATE NOCASE";
					c = Ser.bd_sys.sql_res(p.c(), sql);
					c.moveToFirst();
					BD_activar(p.c(), c.getInt(c.getColumnIndex("bd_id")));
				}

				A.aaa.memoria_quitar_ultimo(p.c());

				// On success the database list screen is returned.
				return pantalla_BDs_escoger_y_menu(p.c());
			} else {
				return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "error"));
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error al borrar BD");
		}
		return s;
	}

	/**
	 * Stores the request value "valor" under variable BD_business in the memo table of the working
	 * database, updating the row if one exists and inserting one otherwise, then returns the
	 * settings screen. It always uses the table named memo, never sys_Memo.
	 */
	String BD_business_si_no(P p) {
		p.donde("BD (BD_business_si_no)");
		Cli cli = Ser.cli[p.pd.cid];
		String valor = cli.g.valor(p.c(), "valor");

		String sql = "SELECT * FROM memo WHERE (variable='BD_business')";
		Cursor c = sql_res(p.c(), sql);
		int i = c.getCount();
		if (i > 0) {
			sql = "UPDATE memo SET valor='" + BDst(p.c(), valor) + "' WHERE (variable='BD_business')";
			D.debug(p.ci(), "", "BD business. <b>SQL actualizar:</b> " + sql);
			sql(p.c(), sql);
		} else {
			sql = "INSERT INTO memo (variable, valor) VALUES ('BD_business', '" + BDst(p.c(), valor) + "')";
			D.debug(p.ci(), "", "BD business. <b>SQL insert:</b> " + sql);
			sql(p.c(), sql);
		}
		return pantalla_BD_ajustes(p.c());
	}

	/**
	 * Records the folder used for one file type of the working database in directorios. Empty
	 * arguments fall back to the request values path and tipo. The types fotos, CSV and backup
	 * keep one row each, and their path is replaced. Any other type can have several rows, one per
	 * distinct path, and a repeated type and path pair is not inserted twice.
	 */
	void BD_carpeta_set(P p, String fichero_tipo, String path) {
		p.donde("BD (BD_carpeta_set)");
		Cli cli = Ser.cli[p.pd.cid];
		BD_datos datos = BD_get_datos(p.c(), cli.bd_id_trabajo);

// Optional variable load
		if (path.equals("")) {
			path = cli.g.valor(p.c(), "path");
		}
		if (fichero_tipo.equals("")) {
			fichero_tipo = cli.g.valor(p.c(), "tipo");
		}

		try {
			D.debug(p.ci(), "#aqui #exportar", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>BD presentador:</b> " + datos.presentador + ". <b>Path:</b> " + path + ". <b>Tipo:</b> " + fichero_tipo);

			String sql;
			String tipo_sql = BDst(p.c(), fichero_tipo);
			String path_sql = BDst(p.c(), path);
// One copy per file type
			if (fichero_tipo.equals("fotos") || fichero_tipo.equals("CSV") || fichero_tipo.equals("backup")) {
				// For single-folder types the count decides between INSERT and UPDATE, so a second
				// call for CSV with a new path updates the row instead of adding one.
				sql = "SELECT * FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "')";
				int rs = Ser.bd_sys.sql_res(p.c(), sql).getCount();
				if (rs == 0) {
					sql = "INSERT INTO directorios (bd_id, fichero_tipo, path) VALUES ('" + cli.bd_id_trabajo + "', '" + tipo_sql + "', '" + path_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL añadir directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				} else {
					sql = "UPDATE directorios SET path='" + path_sql + "' WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL actualizar directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				}
			} else {
				// Other types match on type and path together, so a new path adds a row and the
				// old rows stay.
				sql = "SELECT * FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "') AND (path='" + path_sql + "')";
				int rs = Ser.bd_sys.sql_res(p.c(), sql).getCount();
				if (rs == 0) {
					sql = "INSERT INTO directorios (bd_id, fichero_tipo, path) VALUES ('" + cli.bd_id_trabajo + "', '" + tipo_sql + "', '" + path_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL añadir directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				}
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error directorios archivos BD");
		}
	}

	/**
	 * Closes and clears the connection and helper of bd_id. Slots that are already null are
	 * skipped, so repeated calls do nothing; the next BD_ini for this id builds both again.
	 */
	public void BD_cerrar(P p, int bd_id) {
		p.donde("BD (BD_cerrar)");
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(), "", "<u>ENTRANDO</u>");
		if (db[bd_id] != null) {

			if (db[bd_id].isOpen())
				db[bd_id].close();
			db[bd_id] = null;
		}
		if (db_open[bd_id] != null) {
			db_open[bd_id].close();
			db_open[bd_id] = null;
		}
	}

	/**
	 * Starts creation of a new database named by the request value bd_pre, or by the earlier
	 * stored presentador when that value is empty. A name already in bds returns an alert.
	 * Business databases go through Empresa.bd_crear; others go through BD_nueva with -1, so a new
	 * id is allocated. Then the start screen is requested.
	 */
	String BD_crear(P p) {
		p.donde("BD (BD_crear)");
		Cli cli = Ser.cli[p.pd.cid];
		String bd_pre = cli.g.valor(p.c(), "bd_pre");

		if (!bd_pre.equals(""))
			cli.f_bd_imp.presentador = bd_pre;
		D.debug(p.ci(), "#bd_crear1", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(p.c()));

// Is there already a database with that name?
		String sql = "SELECT * FROM bds WHERE (bd_pre='" + BDst(p.c(), cli.f_bd_imp.presentador) + "')";
		Cursor c = Ser.bd_sys.sql_res(p.c(), sql);
		int cuantos = c.getCount();
		if (cuantos > 0)
			return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "bd_nombre_ya_existe"));

		cli.f_bd_crear.bd_presentador = cli.f_bd_imp.presentador;
		if (cli.f_bd_crear.bd_tipo.equals("business")) {
			new Empresa().bd_crear(p.c());

		} else {
			BD_nueva(p.c(), -1);
		}

		// The request text holds key .==. value pairs separated by .XXUIUXX.; this one names the
		// start screen and is handed to new SO().peticion.
		p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;
		return new SO().peticion(p.c());
	}

// Verify if a backup file has an Easy Database database
	boolean BD_es_Easy_Database(P p, String path) {
		// Tells whether a file has this app's database layout. It requires archivo_get_tipo to
		// return "sqlite", the file to open read-only, and both a table named "tablas" and a table
		// named "memo" in sqlite_master. Any open or query failure returns false.
		p.donde("BD (BD_es_Easy_Database)");
		Cli cli = Ser.cli[p.pd.cid];
		String tipo = cli.archivos.archivo_get_tipo(path);
		String mime = cli.archivos.archivo_MimeType(p.c(), path);
		D.debug(p.ci(), "#bd_imp #eseasy", "BD path: " + path + ". Tipo: " + tipo + ". Mimetype: " + mime);
		if (!tipo.equals("sqlite"))
			return false;
		String sql = "SELECT name FROM sqlite_master WHERE (type='table')";
		SQLiteDatabase db = null;
		Cursor c;
		try {
			// Opening read-only keeps the check from creating a missing file or changing an
			// existing one.
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			c = db.rawQuery(sql, null); // Tables
		} catch (SQLiteException e) {
			if (db != null) db.close();
			return false;
		}

// Number of table that should be, "tablas" y "memo"
		int cuantas = 0;
		String msg = "";
		String log = "";
		while (c.moveToNext()) {
			String tablex = c.getString(c.getColumnIndex("name"));
			D.debug(p.ci(), "#bd_imp #eseasy", "Tabla: " + tablex + ". Path BD: " + path);
			if (tablex.equals("tablas")) {
				log = log + "Tabla 'tablas' existe. ";
				cuantas++;
			}
			if (tablex.equals("memo")) {
				log = log + "Tabla 'memo' existe. ";
				cuantas++;
			}
		}

// There has to be two tables
		boolean es = true;
		// Table names are unique in sqlite_master, so a count of 2 means both tables exist; one or
		// zero gives false.
		if (cuantas != 2) {
			es = false;
			msg = "Faltan tablas";
		}

		c.close();
		db.close();
		D.debug(p.ci(), "#bd_imp #eseasy", "ES: " + es + ". Path BD: " + path + ". Tablas: " + cuantas + ". Motivo: " + msg + ". Log: " + log);
		return es;
	}



//variables de clase


//<editor-fold desc="BASES DE DATOS">

    //Busca toda la informacion sobre una BD
    BD_datos BD_get_datos(P context, int bd_id) {
        // Builds a BD_datos for bd_id from its bds row and from the directorios rows typed fotos
        // and CSV. The other fields are filled only when exactly one bds row exists; otherwise
        // only id is set and the rest keep BD_datos's defaults. Errors are caught and the partly
        // filled object is still returned.
        context.donde("BD (BD_get_datos)");

        BD_datos bd = new BD_datos();

        try { //Intento crear BD datos
            bd.id = bd_id;

            // The id is an int, so it is interpolated without BDst.
            String cons = "SELECT * FROM bds WHERE (bd_id='" + bd_id + "')";
            Cursor cur = Ser.bd_sys.sql_res(context.c(), cons);
            if (cur.getCount() == 1) {
                cur.moveToFirst();
                bd.alias = cur.getString(cur.getColumnIndex("bd_alias"));
                bd.archivo = cur.getString(cur.getColumnIndex("fichero_sqlite"));
                bd.presentador = cur.getString(cur.getColumnIndex("bd_pre"));
                bd.path = cur.getString(cur.getColumnIndex("path"));
                cur.close();

                // Only the first fotos row is used when several exist; with none, path_fotos keeps
                // its default.
                cons = "SELECT * FROM directorios WHERE (bd_id='" + bd_id + "') AND (fichero_tipo='fotos')";
                Cursor cur2 = Ser.bd_sys.sql_res(context.c(), cons);
                if (cur2.getCount() > 0) {
                    cur2.moveToFirst();
                    bd.path_fotos = cur2.getString(cur2.getColumnIndex("path"));
                }
                cur2.close();

                cons = "SELECT * FROM directorios WHERE (bd_id='" + bd_id + "') AND (fichero_tipo='CSV')";
                cur = Ser.bd_sys.sql_res(context.c(), cons);
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    bd.path_CSV = cur.getString(cur.getColumnIndex("path"));
                }

                // path_archivo joins folder and file, so "/d" and "ed_database_2.sqlite" give
                // "/d/ed_database_2.sqlite". ultimo_backup is always reset to 0 here.
                bd.path_archivo = bd.path + "/" + bd.archivo;
                bd.ultimo_backup = 0;
            }
            cur.close();
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }

        D.debug(context.ci(), "#bd80", "<u>SALIENDO</u>. <b>Nombre:</b> " + bd.presentador + ". <b>Ultimo backup:</b> " + bd.ultimo_backup);
        return bd;
    }

    //Saca el BD_id de una BD a partir del presentador
    int BD_get_id(P context, String BD_pre) {
        // Returns bd_id of the first bds row with that bd_pre, or -1 when none matches or the
        // query fails.
        context.donde("BD (BD_get_id)");

        int bd_id = -1;
        try {
            String cons = "SELECT * FROM bds WHERE (bd_pre='" + BDst(context.c(), BD_pre) + "')";
            Cursor cur = Ser.bd_sys.sql_res(context.c(), cons);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                bd_id = cur.getInt(cur.getColumnIndex("bd_id"));
            }
            cur.close();
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
        return bd_id;
    }

    //Importa una BD que no estaba en EasyDatabase
    String BD_importar(P context) {
        // Imports an outside SQLite file prepared in cli.f_bd_imp by pantalla_BD_importar. It
        // requires archivo, archivo_en_ed and presentador and checks the layout with
        // BD_es_Easy_Database. It refuses a target file name already in bds, copies the file into
        // private storage, deletes the source and registers it through BD_nueva. Each branch calls
        // memoria_quitar_ultimo before returning the database list or an ALERTA text.
        context.donde("BD (BD_importar)");

        Cli cli = Ser.cli[context.pd.cid];

        // reemplazar is "true" only when the checkbox on the import screen was ticked; it is
        // passed on to BD_nueva.
        String sobreescribir = cli.g.valor(context.c(), "reemplazar");

        D.debug(context.ci(), "#bd_imp", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(context.c()));

        if (!cli.f_bd_imp.archivo.equals("") && !cli.f_bd_imp.archivo_en_ed.equals("") && !cli.f_bd_imp.presentador.equals("")) {
            if (BD_es_Easy_Database(context.c(), cli.f_bd_imp.path + "/" + cli.f_bd_imp.archivo)) {
                File archivo = new File(cli.f_bd_imp.archivo_en_ed);
                // The clash check uses the file name of archivo_en_ed, which the user may have
                // edited, not the original file name.
                String pre_err = BD_archivo_existe(context.c(), archivo.getName());

                if (pre_err.equals("")) {
                    String origen = cli.f_bd_imp.path + "/" + cli.f_bd_imp.archivo;
                    // The copy is stored under that edited name, so archivo "old.sqlite" with
                    // archivo_en_ed "new.sqlite" gives "<private path>/new.sqlite".
                    String destino = Device.almacenamiento_interno_privado_path() + "/" + archivo.getName();
                    boolean okCopia = cli.archivos.archivo_copiar(context.c(), origen, destino, true);
                    if (okCopia) {
                        File delorig = new File(origen);
                        // The source is deleted only after archivo_copiar reported success.
                        delorig.delete();

                        // A fresh F_bd_crear is filled so that no value from an earlier creation
                        // carries over. Since bd_archivo is set, BD_nueva keeps this file name,
                        // while -1 still makes it allocate a new id.
                        cli.f_bd_crear = new F_bd_crear();
                        cli.f_bd_crear.bd_path = Device.almacenamiento_interno_privado_path();
                        cli.f_bd_crear.bd_archivo = archivo.getName();
                        cli.f_bd_crear.bd_presentador = cli.f_bd_imp.presentador;
                        cli.f_bd_crear.reemplazar = sobreescribir;
                        BD_nueva(context.c(), -1);
                    } else {
                        // When the copy fails, only this debug line is written and the method
                        // still returns the database list.
                        D.debug(context.ci(), "", "Error al copiar el archivo", "error");
                    }

                    A.aaa.memoria_quitar_ultimo(context.c());

                    return pantalla_BDs_escoger_y_menu(context.c());
                } else {
                    D.debug(context.ci(), "#loco55", "BD pre: " + pre_err);
                    A.aaa.memoria_quitar_ultimo(context.c());

                    return "ALERTA:" +
                            "<b>" + cli.g.lg(context.c(), "error") + "</b>." +
                            "<br>" +
                            "<br>" +
                            "<b>" + archivo.getName() + "</b>: " + cli.g.lg(context.c(), "Archivo_existe") + "." +
                            "<br>" +
                            "<br>" +
                            "<b>" + cli.g.lg(context.c(), "Base_datos") + "</b>: " + pre_err;
                }

            } else {
                A.aaa.memoria_quitar_ultimo(context.c());

                return "ALERTA:" +
                        "<b>" + cli.g.lg(context.c(), "error") + "</b>." +
                        "<br>" +
                        "<br>Easy Database: " +
                        cli.g.lg(context.c(), "no");
            }
        } else {
            A.aaa.memoria_quitar_ultimo(context.c());

            return "ALERTA:<b>" + cli.g.lg(context.c(), "Faltan_datos") + "</b>";
        }
    }


    //Abre la BD de trabajo; si no hay ninguna fijada, toma la activa guardada en memo
    public void BD_ini(P context) {
        // -1 means no working database has been chosen. In that case the active id from memo
        // BD_activa_id (default 0) becomes the working one before the file is opened.
        context.donde("BD (BD_ini) 1");

        Cli cli = Ser.cli[context.pd.cid];

        if (cli.bd_id_trabajo == -1) {
            cli.bd_id_trabajo = cli.g.memo_int("BD_activa_id", "0");
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(context.c(), cli.bd_id_trabajo).alias;
        }
        BD_ini(context.c(), cli.bd_id_trabajo);
    }

    //Abre la BD y la pone en las variables db_open y db
    public void BD_ini(P context, int bd_id) {

        // Opens bd_id lazily in three steps: build the helper from the bds row if missing, get a
        // readable connection if missing, and reopen it writable if the cached one is closed.
        // error_bd carries the first failure so that later steps are skipped. Nothing is returned;
        // callers read db[bd_id] afterwards.
        context.donde("BD (BD_ini) 2");

        Cli cli = Ser.cli[context.pd.cid];

        try { //Intento abrir la BD
            //Creo BD_openHelper (db_open)
            String error_bd = "";
            // A helper is built only when the slot is empty. An existing one is reused even if the
            // bds row changed since, which is why rename and move clear the slot.
            if (db_open[bd_id] == null) {
                BD_datos BD = BD_get_datos(context.c(), bd_id);
                try {
                    // The helper receives the full file path "<path>/<archivo>" from BD_get_datos.
                    db_open[bd_id] = new BD_openHelper(context.c(), BD.path + "/" + BD.archivo);
                    D.debug(context.ci(), "#bd_ini", "<b>BD ID:</b> " + bd_id + ". " + "SQLite: " + BD.path + "/" + BD.archivo);
                } catch (SQLiteException e) {
                    D.error_Exception(context.c(), e, false);
                    error_bd = "BD no existe";
                }
            }

            //Creo db
            if (db[bd_id] == null && error_bd.equals("")) {
                try {
                    // SQLiteOpenHelper.getReadableDatabase normally returns the same writable
                    // connection and falls back to read-only only when writing is not possible.
                    db[bd_id] = db_open[bd_id].getReadableDatabase();
                } catch (SQLiteException e) {
                    String extra = "NO pude abrirla para lectura. ";
                    //Intento solucionar con reset y cerrar
                    try {
                        // Second attempt: if it now opens, connection and helper are closed at
                        // once and error_bd is still set, so this call ends with no usable
                        // connection. The next call finds the closed connection in its slot and
                        // reopens it writable in the step below.
                        db[bd_id] = db_open[bd_id].getReadableDatabase();
                        if (db[bd_id] != null) {
                            db[bd_id].close();
                        }
                        if (db_open[bd_id] != null) {
                            db_open[bd_id].close();
                        }
                        extra = "SI pude abrirla para lectura y cerrarla para evitar el bloqueo. ";
                    } catch (SQLiteException e2) {
                    }

                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    D.debug(context.ci(), "#bd_ini", "<b>BD ID:</b> " + bd_id + ". " + "<b>BD bloqueada.</b> " + extra + "<b>Error:</b> " + errors.toString(), "error");
                    error_bd = "BD bloqueada";
                }
            }


            //Si db existe pero está cerrada, la reabro para escritura
            if (db[bd_id] != null && !db[bd_id].isOpen() && error_bd.equals("")) {
                D.debug(context.ci(), "#bd_ini", "db está cerrado");
                try {
                    db[bd_id] = db_open[bd_id].getWritableDatabase();
                } catch (SQLiteException e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    D.debug(context.ci(), "", "<b>BD bloqueada. Error:</b> " + errors.toString(), "error");
                }
            }

        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
    }

    /**
     * Copies the bundled asset sistema/business_template.sqlite to path_carpeta/path_archivo in 1
     * KB chunks; FileOutputStream replaces any existing file. On an exception a partly written
     * file stays, and both streams are passed to G.cerrar.
     */
    public void BD_template_assets_copy(P context, String path_carpeta, String path_archivo) {
        context.donde("BD_assets_copy");

        Cli cli = Ser.cli[context.pd.cid];

        D.debug(context.ci(), "#flujo12", "<u>ENTRANDO</u>");
        InputStream myInput_assets = null;
        OutputStream myOutput_data = null;

        try {
            //Traigo la BD de ASSETS a sistema
            String BD_original = "business_template.sqlite";

            // This File refers to a relative path on the device file system, not to the asset; it
            // only supplies values for the debug line.
            File BD_or_file = new File("sistema/" + BD_original); //verifico los datos del asset
            String path_copia = path_carpeta + "/" + path_archivo;
            D.debug(context.ci(), "#assets", "Path BD origen: " + "sistema/" + BD_original + ". Archivo path: " + BD_or_file.getAbsolutePath() + ". Tamaño: " + BD_or_file.length() + ". Nombre: " + BD_or_file.getName() + ". Path BD COPIA: " + path_copia);

            myInput_assets = A.aaa.getAssets().open("sistema" + "/" + BD_original); // Open your local db as the input stream
            // available() only estimates how many bytes can be read without blocking, so the
            // logged size may differ from the real asset size.
            D.debug(context.ci(), "#assets", "ASSETS path archivo: sistema" + "/" + BD_original + ". Tamaño: " + cli.archivos.bytes_2_GB(myInput_assets.available()) + " (" + myInput_assets.available() + " bytes)");
            myOutput_data = new FileOutputStream(path_copia); // Open the empty db as the output stream
            byte[] buffer = new byte[1024]; // transfer bytes from the inputfile to the outputfile
            int length;
            // read returns -1 at the end of the stream; each pass writes exactly the bytes read.
            while ((length = myInput_assets.read(buffer)) > 0) {
                myOutput_data.write(buffer, 0, length);
            }
            myOutput_data.flush(); // Close the streams
            myOutput_data.close();
            myInput_assets.close();

            File ff2 = new File(path_copia); //verifico los datos de la copia
            D.debug(context.ci(), "#assets", "Copia path: " + ff2.getAbsolutePath() + ". Es archivo: " + ff2.isFile() + ". Existe: " + ff2.exists() + ". Tamaño: " + ff2.length() + ". Nombre: " + ff2.getName());
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
            G.cerrar(myOutput_data);
            G.cerrar(myInput_assets);
        }
    }

//</editor-fold>


//<editor-fold desc="MEMO">


    String BD_memo(P context, String variable) {
        // Reads from the active database, not the working one.
        context.donde("BD (BD_memo) 1");

        Cli cli = Ser.cli[context.pd.cid];

        return BD_memo(context.c(), cli.bd_id_activa, variable);
    }

    //Saca el valor de una variable en BD memo
    String BD_memo(P context, int bd_id, String variable)
    {
        // The table is memo, or sys_Memo for business databases. Variables starting with m_ hold
        // several rows, and the result joins all their values, each followed by ";": rows "a" and
        // "b" give "a;b;". Other variables return the first row's valor, or "" when there is none
        // or an error occurs.
        context.donde("BD (BD_memo) 2");

        Cli cli = Ser.cli[context.pd.cid];

        D.debug(context.ci(), "#busi", "<u>ENTRANDO</u>");

        String valor = "";
        try {
            String tabla = "memo";
            // BD_tipo scans sqlite_master on every call and opens the database if needed.
            if (BD_tipo(context.c(), bd_id).equals("business")) {
                tabla = "sys_Memo";
            }

            String cons = "SELECT * FROM " + tabla + " WHERE (variable='" + BDst(context.c(), variable) + "')";
            D.debug(context.ci(), "#bdmemo #busi", "<b>BD ID:</b> " + bd_id + ". <b>variable:</b> " + variable);
            Cursor cur = sql_res(context.c(), cons, bd_id);
            int rds = cur.getCount();
            // Names starting with m_ are list variables; BD_memo_in keeps their history.
            if (!variable.startsWith("m_")) {
                if (rds > 0) {
                    cur.moveToFirst();
                    valor = cur.getString(cur.getColumnIndex("valor"));
                }
            } else {
                // There is no ORDER BY, so the joined values follow the order in which SQLite
                // returns the rows.
                while (cur.moveToNext()) {
                    String valor_parcial = cur.getString(cur.getColumnIndex("valor"));
                    valor += valor_parcial + ";";
                }
            }
            cur.close();
            D.debug(context.ci(), "#bdmemo #busi", "<b>Resultados:</b> " + rds + ". <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
        return valor;
    }

    //Actualiza o crea una variable en BD memo
    void BD_memo_in(P context, String variable, String valor)
    //variable y valor pueden ser "" y se rellenan de vars del dm
    {
        // Writes to the active database, not the working one.
        context.donde("BD (BD_memo_in) 1");

        Cli cli = Ser.cli[context.pd.cid];

        BD_memo_in(context.c(), cli.bd_id_activa, variable, valor);
    }

    /**
     * Inserts or updates one memo value in bd_id, using sys_Memo for business databases. m_
     * variables keep a history instead: the identical variable and value pair is deleted, the
     * oldest row by timestamp is dropped when more than 20 rows existed, and the value is inserted
     * with the current timestamp.
     */
    void BD_memo_in(P context, int bd_id, String variable, String valor)
    //variable y valor pueden ser "" y se rellenan de vars del dm
    {
        context.donde("BD (BD_memo_in) 2");

        Cli cli = Ser.cli[context.pd.cid];

        try {
            if (variable.equals("")) {
                variable = cli.g.valor(context.c(), "variable");
            }
            if (valor.equals("")) {
                valor = cli.g.valor(context.c(), "valor");
            }

            String tabla = "memo";
            if (BD_tipo(context.c(), bd_id).equals("business")) {
                tabla = "sys_Memo";
            }

            String variable_sql = BDst(context.c(), variable);
            String valor_sql = BDst(context.c(), valor);

            String cons = "SELECT * FROM " + tabla + " WHERE (variable='" + variable_sql + "')";
            Cursor cur = sql_res(context.c(), cons, bd_id);
            int rds = cur.getCount();
            // The count is taken before any delete. With 21 rows and a new value, the oldest row
            // goes and the new one comes, leaving 21. With 21 rows and a value already present,
            // both the duplicate and the oldest go, leaving 20 after the insert.
            cur.close();

            String sql = "";
            if (!variable.startsWith("m_")) {
                if (rds > 0) {
                    sql = "UPDATE " + tabla + " SET valor='" + valor_sql + "' WHERE (variable='" + variable_sql + "')";
                } else {
                    sql = "INSERT INTO " + tabla + " (variable, valor) VALUES (" + "'" + variable_sql + "', '" + valor_sql + "')";
                }
            } else {
                String sql_del = "DELETE FROM " + tabla + " WHERE (variable='" + variable_sql + "' AND valor='" + valor_sql + "')";
                sql(context.c(), sql_del, bd_id);

                if (rds > 20) {
                    String sql_del2 = "DELETE FROM " + tabla + " WHERE rowid IN (SELECT rowid FROM " + tabla + " WHERE (variable='" + variable_sql + "') " + "ORDER BY timestamp ASC" + " LIMIT 1)";
                    sql(context.c(), sql_del2, bd_id);
                }

                sql = "INSERT INTO " + tabla + " (variable, valor, timestamp) VALUES (" + "'" + variable_sql + "', '" + valor_sql + "', " + Fecha.timestamp() + ")";
            }
            // All three cases end with one statement run through sql with bd_id.
            sql(context.c(), sql, bd_id);
            D.debug(context.ci(), "#busi", "Variable: " + variable + ". Valor: " + valor + ". SQL: " + sql);

        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
    }


    //Devuelve un memo como integral. Si no existe, 0.
    int BD_memo_int(P context, int bd_id, String variable) {
        // Parses the memo value as an int. Missing or non-integer text gives 0, so "7" gives 7
        // while "7.0" or "" give 0.
        context.donde("BD (BD_memo_int)");

        String valor = BD_memo(context.c(), bd_id, variable);
        int num = 0;
        try {
            num = Integer.parseInt(valor);
        } catch (Exception e) {}
        D.debug(context.ci(), "#busi", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>Salida:</b> " + num);
        return num;
    }


    //Devuelve un memo como long. Si no existe, 0.
    long BD_memo_long(P context, int bd_id, String variable) {
        // Same as BD_memo_int but parsed as a long, so values beyond the int range, such as
        // timestamps, still parse.
        context.donde("BD (BD_memo_long)");

        String valor = BD_memo(context.c(), bd_id, variable);
        long num = 0;
        try {
            num = Long.parseLong(valor);
        } catch (Exception e) {}
        return num;
    }


    //Revisa todos los registros de la bd memo
    void BD_memos_ver(P context) {
        // Reads every memo row of the working database, ordered by variable, and passes each pair
        // to D.debug; it changes nothing.
        context.donde("BD (BD_memos_ver)");

        try {

            String cons_rds = "SELECT * FROM memo ORDER BY variable";
            Cursor cur = sql_res(context.c(), cons_rds);

            while (cur.moveToNext()) {
                String valor = cur.getString(cur.getColumnIndex("valor"));
                String variable = cur.getString(cur.getColumnIndex("variable"));

                D.debug(context.ci(), "#memos_ver", "BD memos. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);
            }
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
    }

    /**
     * Stamps the working database's memo rows fecha_update (dd-MM-yyyy), hora_update (HH:mm:ss)
     * and timestamp_update. These are UPDATE statements only, so a missing row is not created. The
     * same timestamp text is also stored in client memo as base_datos_timestamp_ultima.
     */
    void BD_modificacion_timestamp(P context) {
        context.donde("BD (BD_modificacion_timestamp)");

        Cli cli = Ser.cli[context.pd.cid];

        SimpleDateFormat format_date = new SimpleDateFormat("dd-MM-yyyy");
        sql(context.c(), "UPDATE memo SET valor='" + format_date.format(new Date()) + "' WHERE (variable='fecha_update')");

        SimpleDateFormat format_time = new SimpleDateFormat("HH:mm:ss");
        sql(context.c(), "UPDATE memo SET valor='" + format_time.format(new Date()) + "' WHERE (variable='hora_update')");

        String time_actual = "" + Fecha.timestamp();
        sql(context.c(), "UPDATE memo SET valor='" + time_actual + "' WHERE (variable='timestamp_update')");

        //Cuando se actualiza el timestamp la base de datos, se registra como la ultima operacion
        //de base datos
        cli.g.memo_in("base_datos_timestamp_ultima", time_actual);
    }

//</editor-fold>


    //Mueve la BD a una localización nueva
    String BD_mover(P context, String destino_path) {

        // Moves the working database's files to destino_path and stores the new folder in bds. An
        // unchanged path moves nothing and returns the result of A.aaa.atras. db_lock is held
        // while moving. The cached connection is closed and cleared so the next BD_ini opens the
        // file at its new place.
        context.donde("BD (BD_mover)");

        Cli cli = Ser.cli[context.pd.cid];

        String siguiente = "";
        try {
            D.debug(context.ci(), "#mover", "<b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Path destino:</b> " + destino_path);
            BD_datos original = BD_get_datos(context.c(), cli.bd_id_trabajo);

            if (!original.path.equals(destino_path)) {
                while (Ser.bd.db_lock[cli.bd_id_trabajo]) {
                    //espera activa hasta que se libere el bloqueo
                }
                // The lock is taken only after the empty wait loop above has seen it cleared.
                Ser.bd.db_lock[cli.bd_id_trabajo] = true;

                //Cierro la BD
                if (db[cli.bd_id_trabajo] != null) {
                    db[cli.bd_id_trabajo].close();
                }
                if (db_open[cli.bd_id_trabajo] != null) {
                    db_open[cli.bd_id_trabajo].close();
                }

                db[cli.bd_id_trabajo] = null;
                db_open[cli.bd_id_trabajo] = null;
                boolean fallo = false;

                //Después muevo los archivos del directorio que empiezan por el nombre de la BD
                String directorio = original.path;
                File f_dir = new File(directorio);
                File[] files = f_dir.listFiles();
                int i = 0;
                // listFiles returns null for a missing folder. The loop then throws, and the catch
                // releases the lock.
                while (i < files.length) {
                    D.debug(context.ci(), "#mover #nn", "<b>Nombre archivo pre:</b> " + files[i].getName() + " (" + files[i].length() + ")");
                    // Every file whose name starts with the database file name moves; for
                    // "ed_database_1.sqlite" that includes "ed_database_1.sqlite-journal".
                    if (files[i].getName().startsWith(original.archivo)) {
                        if (!cli.archivos.archivo_mover(context.c(), original.path, files[i].getName(), destino_path)) {
                            fallo = true;
                        }
                    }
                    i++;
                }

                // bds is updated only when every move succeeded. Otherwise the row keeps the old
                // folder and an alert is returned.
                if (!fallo) {
                    String cons = "UPDATE bds SET path='" + BDst(context.c(), destino_path) + "' WHERE (bd_id='" + cli.bd_id_trabajo + "')";
                    D.debug(context.ci(), "#mover", "<b>SQL:</b> " + cons);
                    Ser.bd_sys.sql(context.c(), cons);
                    D.debug(context.ci(), "#mover", "BD movida con éxito. <b>BD nuevo path:</b> " + destino_path);

                    // Released here because this return skips the release at the end of the
                    // method.
                    Ser.bd.db_lock[cli.bd_id_trabajo] = false;
                    return pantalla_BD_ajustes(context.c());
                } else {
                    D.debug(context.ci(), "#mover", "<u>Error</u>. <b>From:</b> " + original.path + "/" + original.archivo + ". <b>To:</b> " + destino_path + "/" + original.archivo);
                    siguiente = cli.g.dialogo_alerta(context.c(), cli.g.lg(context.c(), "atencion"), cli.g.lg(context.c(), "error"));
                }

            } else {
                D.debug(context.ci(), "#mover", "BD movida NO. Origen igual que destino");
                siguiente = A.aaa.atras(context.c());
            }

        } catch (Exception e) {
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;
            D.error_Exception(context.c(), e, false, "Error mover BD");
        }
        // This release covers the alert, unchanged-path and exception exits.
        Ser.bd.db_lock[cli.bd_id_trabajo] = false;
        D.debug(context.ci(), "#mover", "<u>SALIENDO</u>: " + cli.bd_id_trabajo);
        return siguiente;
    }

    //Nombra una BD
    String BD_nombrar(P context, String caso, String nuevo_BD_pre) {
        // Checks that the trimmed name is not already a bd_pre in bds. For caso "renombrar" it
        // updates bd_pre of the working database; for "importar" it only stores the name in
        // cli.f_bd_imp for the import screen; other caso values do nothing. Returns "" or the
        // alert HTML.
        context.donde("BD (BD_nombrar)");

        Cli cli = Ser.cli[context.pd.cid];

        nuevo_BD_pre = nuevo_BD_pre.trim();
        String siguiente = "";

        D.debug(context.ci(), "#bd_nombrar", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>BD nuevo presentador:</b> " + nuevo_BD_pre + ". <b>Caso:</b> " + caso);
        try {
            //Miro si el nombre propuesto existe
            String cons = "SELECT * FROM bds WHERE (bd_pre='" + BDst(context.c(), nuevo_BD_pre) + "')";
            Cursor cur = Ser.bd_sys.sql_res(context.c(), cons);

            boolean nombre_ya_existe = false;
            while (cur.moveToNext()) { //Si hay algún registro, el nombre ya existe
                nombre_ya_existe = true;
            }
            D.debug(context.ci(), "#bd_nombrar", "<b>¿Nuevo nombre ya existe?:</b> " + nombre_ya_existe + ". <b>SQL para mirar si existe:</b> " + cons);

            if (!nombre_ya_existe) {
                if (caso.equals("renombrar")) {
                    cons = "UPDATE bds SET bd_pre='" + BDst(context.c(), nuevo_BD_pre) + "' WHERE (bd_id='" + cli.bd_id_trabajo + "')";
                    D.debug(context.ci(), "#bd_nombrar", "<b>SQL:</b> " + cons);
                    Ser.bd_sys.sql(context.c(), cons);
                    cur.close();
                }
                if (caso.equals("importar")) {
                    cli.f_bd_imp.presentador = nuevo_BD_pre;
                }
            } else {
                siguiente = cli.g.dialogo_alerta(context.c(), cli.g.lg(context.c(), "atencion"), cli.g.lg(context.c(), "bd_nombre_ya_existe"));
            }
            cur.close();
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false, "Error BD renombrar 2");
        }

        return siguiente;
    }


    // Crear una base de datos sin argumentos
    // Los datos vienen preparados en cli.f_bd_crear
    int BD_nueva(P ctx, int bd_id_nueva) {
        // Creates and registers a database from the values in cli.f_bd_crear, then activates it.
        // It settles the folder, a name not yet used (unless replacing), the id and the file name,
        // optionally removes a database with the same name, inserts the bds row, upgrades the
        // database and activates it. Returns the id used, or 0 after an exception.
        ctx.donde("BD (BD_nueva)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            D.debug(ctx.ci(), "#bd_nueva", "<u>ENTRANDO</u>. <b>Tipo:</b> " + cli.f_bd_crear.bd_tipo + ". <b>Archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Path destino:</b> " + cli.f_bd_crear.bd_path + ". <b>Presentador:</b> " + cli.f_bd_crear.bd_presentador + ". <b>Reemplazar:</b> " + cli.f_bd_crear.reemplazar );

            // path para guardar la nueva base de datos
            if (cli.f_bd_crear.bd_path.equals("")) {
                cli.f_bd_crear.bd_path = Device.almacenamiento_interno_privado_path();
            }

            // Buscar un presentador no repetido
            if (!cli.f_bd_crear.reemplazar.equals("true")) {
                // Suffixes are tried in order until a free name is found. With "Notas" and
                // "Notas_1" taken, "Notas" is found, then "Notas_1", and "Notas_2" is free and
                // becomes the name.
                boolean pre_repetido = true;
                String sufijo = "";
                for (int i = 1; pre_repetido; i++) {
                    if (BD_presentador_existe(ctx.c(), cli.f_bd_crear.bd_presentador + sufijo)) {
                        sufijo = "_" + i;
                    } else {
                        pre_repetido = false;
                    }
                }
                cli.f_bd_crear.bd_presentador += sufijo;
            }

            // bd ID (solo en caso de una nueva, no si es una recreación; en ese caso ya debe traer bd_id_nueva)
            if ((cli.f_bd_crear.bd_archivo.equals("")) || (bd_id_nueva == -1)) {
                // A new id comes from BDs_libre_ID when no file name was given or the caller
                // passed -1; a given file name with a real id keeps that id. File names follow the
                // id: id 4 gives "ed_database_4.sqlite", or "ed_business_4.sqlite" for any
                // non-empty bd_tipo.
                bd_id_nueva = BDs_libre_ID(ctx.c());

                // Nombre del archivo
                if (cli.f_bd_crear.bd_archivo.equals("")) {
                    if (cli.f_bd_crear.bd_tipo.equals("")) {
                        cli.f_bd_crear.bd_archivo = "ed_database_" + bd_id_nueva + ".sqlite";
                    } else {
                        cli.f_bd_crear.bd_archivo = "ed_business_" + bd_id_nueva + ".sqlite";
                    }
                }
            }
            D.debug(ctx.ci(), "#bd_nueva", "<b>BD path:</b> " + cli.f_bd_crear.bd_path + ". <b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>BD presentador:</b> " + cli.f_bd_crear.bd_presentador + ". <b>Reemplazar:</b> " + cli.f_bd_crear.reemplazar );

            // Replacing deletes the files and bds rows of every database with the same
            // presentador. It then moves the new file into the folder of the last such row and
            // points bd_path there.
            if (cli.f_bd_crear.reemplazar.equals("true")) {

                // Seleccionar previamente la base de datos para buscar donde se guardaba y poder guardar la nueva ahí
                String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "')";
                Cursor db_res = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                String path_anterior = "";
                while (db_res.moveToNext()) {
                    db_res.getString(db_res.getColumnIndex("bd_id"));
                    path_anterior = db_res.getString(db_res.getColumnIndex("path"));
                    String archivo_anterior = db_res.getString(db_res.getColumnIndex("fichero_sqlite"));
                    // Borrar el archivo
                    File f = new File(path_anterior + "/" + archivo_anterior);
                    if (f.exists()) {
                        f.delete();
                        D.debug(ctx.ci(), "#ree", "Borrando el archivo físico: " + path_anterior + "/" + archivo_anterior);
                    }
                }
                db_res.close();

                // Borrarla de la tabla
                String sql_bor = "DELETE FROM bds WHERE (bd_pre='" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "')";
                D.debug(ctx.ci(), "#nueva #ree", "Reemplazar. Borrando la BD existente: " + sql_bor);
                Ser.bd_sys.sql(ctx.c(), sql_bor);

                // Mover el archivo de download al path donde estaba el anterior
                D.debug(ctx.ci(), "#nueva #ree", "Moviendo de download al anterior. De " + cli.f_bd_crear.bd_path + " a " + path_anterior);
                // With no earlier row, path_anterior stays "" and the file stays where it was.
                if (!path_anterior.equals("")) {
                    cli.archivos.archivo_mover(ctx.c(), cli.f_bd_crear.bd_path, cli.f_bd_crear.bd_archivo, path_anterior );
                    cli.f_bd_crear.bd_path = path_anterior;
                }
            }

            // Crear el registro en la base de datos general
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            // bd_alias starts equal to the id, ubicacion is fixed as 'memoria', owner comes from
            // Device.dispositivo_ID, and the FTP values are copied from memo. String.valueOf turns
            // a null memo value into the text "null".
            String sql_nue = "INSERT INTO bds (bd_id, bd_alias, bd_pre, bd_tipo, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar) " +
                    "VALUES (" +
                        "" + bd_id_nueva + ", " +
                        "'" + bd_id_nueva + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_tipo) + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_archivo) + "', " +
                        "'memoria', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_path) + "', " +
                        "'" + (new Device()).dispositivo_ID() + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " +
                        "'" + ftp_contra + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "'" +
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bd_nueva", "<b>SQL crear nueva BD:</b> " + (ftp_contra.isEmpty() ? sql_nue : sql_nue.replace("'" + ftp_contra + "'", "'***'")) );
            Ser.bd_sys.sql(ctx.c(), sql_nue);

            // The upgrade runs before activation, so BD_activar's own upgrade check finds version
            // 7 already stored. Activation makes the new database both active and working.
            BD_actualizar(ctx.c(), bd_id_nueva);

            // Activar
            BD_activar(ctx.c(), bd_id_nueva);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
            // 0 tells callers the creation failed. A bds row may already exist if the failure came
            // after the insert.
            bd_id_nueva = 0;
        }

        D.debug(ctx.ci(), "#nueva", "<u>SALIENDO</u>. <b>BD ID nueva:</b> " + bd_id_nueva );

        return bd_id_nueva;
    }

    // Crear una base de datos (versión anterior)
    int BD_nueva_old(P ctx, String bd_tipo, String bd_path, String bd_archivo, String bd_presentador, String reemplazar) {
        // Older form of BD_nueva that takes its values as parameters. It always allocates a new id
        // with BDs_libre_ID and, when no file name is given, names the file
        // ed_database_<id>.sqlite whatever bd_tipo is. After activation it creates the default
        // folders unless replacing.
        ctx.donde("BD (BD_nueva_old)");
        Cli cli = Ser.cli[ctx.pd.cid];
        int bd_id = 0;
        try {

            D.debug(ctx.ci(), "#bd_crear", "<u>ENTRANDO</u>. <b>Tipo:</b> " + bd_tipo + ". <b>Archivo:</b> " + bd_archivo + ". <b>Path:</b> " + bd_path + ". <b>Presentador:</b> " + bd_presentador + ". <b>Reemplazar:</b> " + reemplazar );

            // path para guardar la nueva base de datos
            String bd_path_destino = "";
            if (bd_path.equals("")) {
                bd_path_destino = Device.almacenamiento_interno_privado_path();
            } else {
                bd_path_destino = bd_path;
            }

            // Buscar un presentador no repetido
            String bd_presentador_nuevo = "";
            if (!reemplazar.equals("true")) {
                boolean pre_repetido = true;
                String sufijo = "";
                for (int i = 1; pre_repetido; i++) {
                    if (BD_presentador_existe(ctx.c(), bd_presentador + sufijo)) {
                        sufijo = "_" + i;
                    } else {
                        pre_repetido = false;
                    }
                }
                bd_presentador_nuevo = bd_presentador + sufijo;
            } else {
                bd_presentador_nuevo = bd_presentador;
            }

            // bd ID que corresponda
            bd_id = BDs_libre_ID(ctx.c());

            // Nombre del archivo
            String bd_archivo_destino = "";
            // For example, id 3 with no file name gives "ed_database_3.sqlite".
            if (bd_archivo.equals("")) {
                bd_archivo_destino = "ed_database_" + bd_id + ".sqlite";
            } else {
                bd_archivo_destino = bd_archivo;
            }

            D.debug(ctx.ci(), "#bd_crear", "<b>BD ID nueva:</b> " + bd_id + ". " + "<b>BD archivo:</b> " + bd_archivo_destino + ". <b>BD presentador:</b> " + bd_presentador_nuevo + ". <b>Reemplazar:</b> " + reemplazar );
            if (reemplazar.equals("true")) {

                // Seleccionar previamente la base de datos para buscar donde se guardaba y poder guardar la nueva ahí
                String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), bd_presentador_nuevo) + "')";
                Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                String path_anterior = "";
                while (db_sel.moveToNext()) {
                    db_sel.getString(db_sel.getColumnIndex("bd_id"));
                    path_anterior = db_sel.getString(db_sel.getColumnIndex("path"));
                    String archivo_anterior = db_sel.getString(db_sel.getColumnIndex("fichero_sqlite"));
                    // Borrar el archivo
                    File f = new File(path_anterior + "/" + archivo_anterior);
                    if (f.exists()) {
                        f.delete();
                        D.debug(ctx.ci(), "#ree", "Borrando el archivo físico: " + path_anterior + "/" + archivo_anterior);
                    }
                }
                db_sel.close();

                // Borrarla de la tabla
                String sql_bor = "DELETE FROM bds WHERE (bd_pre='" + BDst(ctx.c(), bd_presentador_nuevo) + "')";
                D.debug(ctx.ci(), "#nueva #ree", "Reemplazar. Borrando la BD existente: " + sql_bor);
                Ser.bd_sys.sql(ctx.c(), sql_bor);

                // Mover el archivo de download al path donde estaba el anterior
                D.debug(ctx.ci(), "#nueva #ree", "Moviendo de download al anterior. De " + bd_path_destino + " a " + path_anterior);
                // When replacing, the new file moves from bd_path_destino into the folder of the
                // replaced database.
                if (!path_anterior.equals("")) {
                    cli.archivos.archivo_mover(ctx.c(), bd_path_destino, bd_archivo_destino, path_anterior );
                    bd_path_destino = path_anterior;
                }
            }

            // Crear el registro en la base de datos general
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            String sql_nue = "INSERT INTO bds (bd_id, bd_alias, bd_pre, bd_tipo, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar) " +
                    "VALUES (" +
                        "" + bd_id + ", " +
                        "'" + bd_id + "', " +
                        "'" + BDst(ctx.c(), bd_presentador_nuevo) + "', " +
                        "'" + BDst(ctx.c(), bd_tipo) + "', " +
                        "'" + BDst(ctx.c(), bd_archivo_destino) + "', " +
                        "'memoria', " +
                        "'" + BDst(ctx.c(), bd_path_destino) + "', " +
                        "'" + (new Device()).dispositivo_ID() + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " +
                        "'" + ftp_contra + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "'" +
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bd_nueva", "<b>SQL crear nueva BD:</b> " + (ftp_contra.isEmpty() ? sql_nue : sql_nue.replace("'" + ftp_contra + "'", "'***'")) );
            Ser.bd_sys.sql(ctx.c(), sql_nue);

            BD_actualizar(ctx.c(), bd_id);

            // Activar
            BD_activar(ctx.c(), bd_id);

            // Crear carpetas nuevas
            if (!reemplazar.equals("true")) {
                // Default folders are created for the new id only when not replacing.
                cli.archivos.carpetas_por_defecto_crear(ctx.c(), "" + bd_id);
            }

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
            bd_id = 0;
        }

        D.debug(ctx.ci(), "#nueva", "<u>SALIENDO</u>. <b>BD ID nueva:</b> " + bd_id );

        return bd_id;
    }

    // Comprobar si existe alguna base de datos con ese presentador
    boolean BD_presentador_existe(P ctx, String pre) {
        // True when at least one bds row has exactly this bd_pre; false when none does or the
        // query fails.
        ctx.donde("BD (BD_presentador_existe)");
        boolean existe = false;
        try {
            String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), pre) + "')";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            existe = db_sel.getCount() > 0;
            db_sel.close();
        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
        return existe;
    }

    // Si no existe crear la primera base de datos para guardar todo
    void BD_primera_crear(P ctx) {
        // Registers the first database with the fixed id 1 and file ed_database_1.sqlite in the
        // private storage folder, activates it, then creates its default folders and a notes table
        // through cli.tb. Its name is the translated text for "bd" followed by " 1".
        ctx.donde("BD (BD_primera_crear)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            D.debug(ctx.ci(), "#crear", "<u>ENTRANDO</u>");
            // Crear en la tabla el registro de la primera base de datos
            String pre = cli.g.lg(ctx.c(), "bd") + " 1";
            String path = Device.almacenamiento_interno_privado_path();
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            String sql_ins = "INSERT INTO bds (bd_id, bd_alias, bd_pre, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar, historial) " +
                    "VALUES (" +
                        "1, " + // bd_id
                        "'1', " + // bd_alias
                        "'" + BDst(ctx.c(), pre) + "', " + // BD presentador
                        "'ed_database_1.sqlite', " + // BD archivo
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("base_datos"))) + "', " + // ubicacion
                        "'" + BDst(ctx.c(), path) + "', " + // path
                        "'" + (new Device()).dispositivo_ID() + "', " + // owner
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " + // FTP servidor
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " + // FTP usuario
                        "'" + ftp_contra + "', " + // FTP contraseña
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " + // FTP puerto
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " + // acción del botón subir
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "', " + // acción del botón bajar
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("historial"))) + "'" + // historial activo o no
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bds #crear", "<b>SQL la bd:</b> " + (ftp_contra.isEmpty() ? sql_ins : sql_ins.replace("'" + ftp_contra + "'", "'***'")) );
            // Activation on the next line sets bd_id_trabajo to 1, which the folder creation below
            // uses.
            Ser.bd_sys.sql(ctx.c(), sql_ins);

            // Activar la nueva base de datos recién creada
            BD_activar(ctx.c(), 1);

            // Crear las carpetas por defecto
            cli.archivos.carpetas_por_defecto_crear(ctx.c(), ""+cli.bd_id_trabajo);

            // Crear la tabla notas
            cli.tb.tabla_notas_crear(ctx.c());

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
    }

    // Enviar al cliente una copia de la base de datos pedida
    void ED_servidor_BD_a_cliente(P ctx, Socket sck) {
        // Sends the client a copy of the database whose fichero_sqlite equals the request value
        // archivo. An unknown name returns without sending anything. The copy is made by BD_backup
        // with readable data, and its path is passed with the socket to
        // archivo_a_cliente_web_o_ed.
        ctx.donde("BD (ED_servidor_BD_a_cliente)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            // Nombre del archivo
            String bd_archivo = cli.g.valor(ctx.c(), "archivo");

            // Sacar la información de la base de datos
            String sql_sel = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(ctx.c(), bd_archivo) + "')";
            Cursor res_bd = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            int bd_id = -1;
            if (res_bd.getCount() > 0) {
                res_bd.moveToFirst();
                bd_id = res_bd.getInt(res_bd.getColumnIndex("bd_id"));
            }
            res_bd.close();

            // BD_get_datos is called even for -1, only to fill the debug line.
            BD_datos f_bd = BD_get_datos(ctx.c(), bd_id);
            D.debug(ctx.ci(), "#bddes", "<u>ENTRANDO</u>. <b>Archivo:</b> " + bd_archivo + ". <b>BD ID:</b> " + bd_id + ". <b>BD presentador:</b> " + f_bd.presentador + ". <b>BD archivo:</b> " + f_bd.archivo + ". <b>BD path_archivo:</b> " + f_bd.path_archivo);

            // Si no existe la base de datos cancelar
            if (bd_id == -1) {
                return;
            }

            // Hacer una copia de la base de datos
            f_bd = BD_backup(ctx.c(), bd_id, false);

            // Enviar el archivo
            cli.archivos.archivo_a_cliente_web_o_ed(ctx.c(), sck, f_bd.path_archivo_copia, "sqlite", true);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
    }

    // Contar cuantas tablas tiene una base de datos
    int BD_tablas_nu(P ctx, int bd_id) {
        // Counts the rows in tablas, or in sys_Tables for business databases, of bd_id. Returns 0
        // on error.
        ctx.donde("BD (BD_tablas_nu)");
        Cli cli = Ser.cli[ctx.pd.cid];
        // Si es business no va a tener la tabla tablas, usará sys_Tables
        String tabla_tablas = BD_tipo(ctx.c(), bd_id).equals("business") ? "sys_Tables" : "tablas";
        int res = 0;

        try {
            String consulta = "SELECT * FROM " + tabla_tablas;
            Cursor res_bd = sql_res(ctx.c(), consulta, bd_id);
            res = res_bd.getCount();
            res_bd.close();
        } catch (Exception e) {
            D.debug(ctx.ci(), "#nuta #ree", "<b>BD ID:</b> " + bd_id, "error");
            D.error_Exception(ctx.c(), e, false, "Error tablas nu");
            return 0;
        }

        D.debug(ctx.ci(), "#nuta #ree", "<u>SALIENDO</u>. <b>BD ID:</b> " + bd_id + ". <b>Tablas:</b> " + res);
        return res;
    }

    // Comprobar el tipo de base de datos: generica o business
    String BD_tipo(P ctx, int bd_id) {
        // Returns "business" when bd_id has a table named Customers_des, otherwise "generica";
        // errors also give "generica". Every call runs a query on sqlite_master and opens the
        // database through sql_res if needed.
        ctx.donde("BD (BD_tipo)");
        String res = "generica";
        D.debug(ctx.ci(), "#bd_tipo", "<b>BD ID:</b> " + bd_id);

        try {
            // Obtener el nombre de todas las tablas
            String sql_tabla = "SELECT name FROM sqlite_master WHERE (type='table')";
            Cursor res_tabla = sql_res(ctx.c(), sql_tabla, bd_id);
            while (res_tabla.moveToNext()) {
                String tabla_id  = res_tabla.getString(res_tabla.getColumnIndex("name"));
                if (tabla_id.equals("Customers_des")) {
                    res = "business";
                }
            }
            res_tabla.close();
        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return res;
    }

    // Actualizar las bases de datos una por una en un thread
    void BDs_actualizar_th(P ctx){
        // Upgrades every registered database on a background thread, one after another.
        // Ser.bds_actualizando stops a second run from starting while one is in progress, and it
        // is cleared at the end even after an exception. The thread waits three seconds first and
        // runs at minimum priority.
        if (Ser.bds_actualizando) {
            return;
        }
        Ser.bds_actualizando = true;

        ctx.donde("BD (BDs_actualizar_th)");
        // ctx is shared with the thread, and its tipo is set before the thread starts.
        ctx.tipo = "Sistema";
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An InterruptedException from the sleep falls into the generic catch and
                    // skips all the upgrades.
                    Thread.sleep(3000);

                    String sql_sel = "SELECT * FROM bds";
                    Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                    while (db_sel.moveToNext()) {
                        int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));
                        D.debug(ctx.ci(), "#repair2", "BD ID: " + bd_id);
                        BD_actualizar(ctx.c(), bd_id);
                    }
                    db_sel.close();

                } catch (Exception e) {
                    D.error_Exception(ctx.c(), e, false);
                }
                Ser.bds_actualizando = false;
            }
        });
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    // Comprobar el tamaño y las tablas de la base de datos con ID 3
    String BDs_comprobar(P ctx) {
        // The count in "Total" covers only bds rows with bd_id 3, so it is 0 or 1. For that row,
        // tables and their columns go to D.debug; only the count line and a closing rule end up in
        // the returned HTML.
        ctx.donde("BD (BDs_comprobar)");
        Cli cli = Ser.cli[ctx.pd.cid];
        String res = "";
        D.debug(ctx.ci(), "#bd_com", "<u>ENTRANDO</u>");
        try {
            String sql_sel = "SELECT * FROM bds WHERE bd_id = 3";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            res += "<b>Total bases de datos:</b> " + db_sel.getCount() + ".<br>";
            while (db_sel.moveToNext()) {
                int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));

                String archivo =  db_sel.getString(db_sel.getColumnIndex("path")) + "/" + db_sel.getString(db_sel.getColumnIndex("fichero_sqlite"));
                String tamano = cli.archivos.archivo_tamano(ctx.c(), archivo);
                D.debug(ctx.ci(), "#bd_com", "<b>BD ID:</b>  " + bd_id + ". <b>BD pre:</b> " + db_sel.getString(db_sel.getColumnIndex("bd_pre")) + ".<b>Tamaño:</b> " + tamano);

                // Obtener el nombre de todas las tablas
                D.debug(ctx.ci(), "#bd_com", "Listado de las tablas de la BD ID: " + bd_id);
                String sql_tabla = "SELECT * FROM sqlite_master WHERE (type='table') ORDER BY name";
                Cursor res_tabla = Ser.bd.sql_res(ctx.c(), sql_tabla, bd_id);

                while (res_tabla.moveToNext()) {
                    String tabla_id  = res_tabla.getString(res_tabla.getColumnIndex("name"));
                    D.debug(ctx.ci(), "#bd_com", "Tabla ID: " + tabla_id);

                    // Listar los campos de la tabla
                    String sql_campos = "PRAGMA table_info('" + tabla_id + "')";
                    Cursor res_campos = Ser.bd.sql_res(ctx.c(), sql_campos, bd_id);
                    while (res_campos.moveToNext()) {
                        String campo =  res_campos.getString(res_campos.getColumnIndex("name"));
                        D.debug(ctx.ci(), "#bd_com", "Tabla ID: " + tabla_id + ". Campo: " + campo);
                    }

                }

            }

            db_sel.close();

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        res += "<hr>";

        return res;
    }

    // Calcular el número de id libre y devolverlo, por si algún ed_* se ha borrado
    int BDs_libre_ID(P ctx) {
        // Returns the lowest id not used in bds, filling gaps left by deleted databases. Walking
        // the ids in ascending order, the candidate moves up while it is not below the current id.
        // Ids 1, 2, 4 give 3; ids 2, 3 give 1; an empty table gives 1.
        ctx.donde("BD (BDs_libre_ID)");
        int bd_libre = 1;

        try {
            String sql_sel = "SELECT bd_id FROM bds ORDER BY bd_id ASC";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);

            while (db_sel.moveToNext()) {
                int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));
                if (bd_libre >= bd_id) {
                    bd_libre++;
                } else {
                    break;
                }
            }
            db_sel.close();
            D.debug(ctx.ci(), "", "<b>BD ID libre:</b> " + bd_libre);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return bd_libre;
    }

    // Devolver el número de id mayor
    int BDs_mayor_ID(P ctx) {
        // Returns the highest bd_id, or 0. MAX always yields one row; on an empty table its value
        // is NULL.
        ctx.donde("BD (BDs_mayor_ID)");
        int bd_mayor = 0;

        try {
            String sql_res = "SELECT MAX(bd_id) AS mayor FROM bds";
            Cursor db_res = Ser.bd_sys.sql_res(ctx.c(), sql_res);
            if (db_res.getCount() > 0) {
                db_res.moveToFirst();
                bd_mayor = db_res.getInt(db_res.getColumnIndex("mayor"));
            } else {
                bd_mayor = 0;
            }
            db_res.close();
            D.debug(ctx.ci(), "", "<b>Mayor:</b> " + bd_mayor);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return bd_mayor;
    }

	/**
	 * Builds an HTML report. It lists every file in private storage with its size, the registered
	 * databases with sizes, and the active id. For each database it then shows file name, memo
	 * version against the target 7, update time, location, size, FS_files totals and
	 * cli.tb.tablas_resumen. An exception ends the report where it is, and "<hr>" is still
	 * appended.
	 */
	String BDs_resumen(P p) {
		// muestra todas las bases de datos
		p.donde("BD (BDs_resumen)");
		String html="";
		Cli cli = Ser.cli[p.pd.cid];

		P p1 = p.ci();
		String[] variables={};
		D.debug(p1, "", "<u>ENTRANDO</u>",variables);
		try {
			// mostrar el contenido de almacenamiento_interno
			final File[] files = new File(Device.almacenamiento_interno_privado_path()).listFiles(); 
			html += "<hr><table align='center'>";
			for (File file : files) { 
				html += "<tr><td>" + file.getName() + "</td><td>" + cli.archivos.archivo_tamano(p.c(), file.getAbsolutePath()) +  "</td></tr>"; 
			}
			html += "</table><hr>";
			
			String consulta = "SELECT * FROM bds";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<b>Total bases de datos:</b> " + datos.getCount() + ".<br>";
			int i = 0;
			while (datos.moveToNext()) {
				i ++;
				String cid = datos.getString(datos.getColumnIndex("bd_id"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));	
				String tamano_archivo = cli.archivos.archivo_tamano(p.c(), path_archivo);
			
				html += "&nbsp;&nbsp;&nbsp;&nbsp;" + i + ". <b>BD " + cid + ":</b> " + datos.getString(datos.getColumnIndex("bd_pre")) + " (" + tamano_archivo + ").<br>";
			}
			datos.close();
			
			html += "<b>BD activa ID:</b> " + cli.bd_id_activa + ".<br>";

			datos = Ser.bd_sys.sql_res(p.c(), consulta);
			while (datos.moveToNext()) {
				int cid = datos.getInt(datos.getColumnIndex("bd_id"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));
												
				File fichero = new File(path_archivo);
				long tamano = fichero.length();										
				String tamano_humano = cli.g.tamano(p.c(), tamano);			
	
				html += "<hr><hr><hr><h3>Resumen. <b>BD:</b> " + cid + "- <font color='#ffbc5e'>" + datos.getString(datos.getColumnIndex("bd_pre")) + "</font>.</h3>" +
					"<b>BD archivo nombre:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".";
					// The version next to "(7)" comes from memo bd_version of this cid; 7 is the
					// target in BD_actualizar.
					html += "<br> <b>BD versi&oacute;n:</b> " + BD_memo_int(p.c(), cid, "bd_version") + " (7)." +
						" <b>Actualizada:</b> " + BD_memo(p.c(), cid, "bd_version_actualizada") + ".<br>";				
					html +=	" <b>Base de datos ubicaci\u00f3n:</b> " + datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".<br>";	
					html +=	"<b>Tama\u00f1o:</b> " + tamano_humano + ".<br>"; 
					html +=	"<b>Archivos:</b> " +  FS_files.archivos_total + ". <b>Carpetas:</b> " + FS_files.carpetas_total + "<br>";
					html += cli.tb.tablas_resumen(p.c(),cid);
				html +=	"<hr>FIN<br>";			
			}
		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		return html + "<hr>";
	}
	/**
	 * Same layout as BDs_resumen but lists databases by bd_alias instead of bd_pre, and starts
	 * with every table of the system database and its row count.
	 */
	String BDs_resumen_anonimo(P p) {
		// muestra todas las bases de datos
		p.donde("BD (BDs_resumen_anonimo)");
		String html="";
		Cli cli = Ser.cli[p.pd.cid];
		
		P p1 = p.ci();
		String[] variables={};
		D.debug(p1, "", "<u>ENTRANDO</u>",variables);
		try {
			
			// Tablas en bd_sys
			String consulta = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name" ;	
			Cursor master_datos = Ser.bd_sys.sql_res(p.c(), consulta);	
			html += "<br><b>Tablas en la base de datos del sistema BD_SYS:</b> " + master_datos.getCount() + ".<br>" ;
			html += "<table cellpadding=2 cellspacing=0>";
			html += "<tr><th></th><th align='left'>Tabla</th><th>Registros</th></tr>";
			int i = 0; 
			while (master_datos.moveToNext()) {			
				// Row counts come from getCount on a full SELECT of each table. Tables with rows
				// show the count; empty ones are greyed out.
				String consulta_tnm = "SELECT * FROM " + master_datos.getString(master_datos.getColumnIndex("name"));
				Cursor registros = Ser.bd_sys.sql_res(p.c(), consulta_tnm);
				int total = registros.getCount();
				i++;
				if(total > 0) html += "<tr><td>" + i + "</td><td>" + master_datos.getString(master_datos.getColumnIndex("name")) + "</td><td align='right'><font color=#1E90FF><b>" + total + "</b></td></tr>";
				else html += "<tr><td>" + i + "</td><td><font color=#6b6b6b>" + master_datos.getString(master_datos.getColumnIndex("name")) + "</font></td><td></td></tr>";
				registros.close();			
			}
			html += "</table></font>";
			
			// bases de datos
			html += "<br><hr><br>";
	
			consulta = "SELECT * FROM bds";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<b>Total bases de datos del cliente:</b> " + datos.getCount();
			html += "<br><br><table><tr><th></th><th>BD ID</th><th>BD customer ID</th><th>Tama&ntilde;o</th></tr>";
			i = 0;
			while (datos.moveToNext()) {
				i ++;
				String cid = datos.getString(datos.getColumnIndex("bd_id"));
				String alias = datos.getString(datos.getColumnIndex("bd_alias"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));	
				String tamano_archivo = cli.archivos.archivo_tamano(p.c(), path_archivo);
				html += "<tr><td>" + i + "</td><td>" + cid + "</td><td>" + alias + "</td><td align='right'>" + tamano_archivo + "</td></tr>";
			}
			html += "</table><br><br>";
			datos.close();
			
			html += "<b>BD activa ID:</b> " + cli.bd_id_activa + ".<br><br>";

			datos = Ser.bd_sys.sql_res(p.c(), consulta);
			while (datos.moveToNext()) {
				int cid = datos.getInt(datos.getColumnIndex("bd_id"));
				String alias = datos.getString(datos.getColumnIndex("bd_alias"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));
												
				html += "<hr><hr><hr><hr><hr><hr><hr><hr><h3>Resumen. <b>BD ID:</b> " + cid + " - <font color='#ffbc5e'>" + alias + "</font>.</h3>" +
					"<b>BD archivo nombre:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".";
					html += "<br> <b>BD versi&oacute;n:</b> " + BD_memo_int(p.c(), cid, "bd_version") + " (7)." +
						" <b>Actualizada:</b> " + BD_memo(p.c(), "bd_version_actualizada") + ".<br>";				
					html +=	" <b>Ubicaci&oacute;n:</b> " + datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".<br>";	

				File fichero = new File(path_archivo);
				long tamano = fichero.length();										
					html +=	"<b>Tama&ntilde;o:</b> " + cli.g.tamano(p.c(), tamano) + ".<br>"; 
					html +=	"<b>Archivos:</b> " +  FS_files.archivos_total + ". <b>Carpetas:</b> " + FS_files.carpetas_total + ".<br>";
					html += cli.tb.tablas_resumen_anonimo(p.c(),cid,alias);
			
			}
		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		return html + "<hr>";
	}


	/**
	 * Counts the bds rows. Unlike most methods here it has no catch of its own.
	 */
	int BDs_total(P p) {
		// devuelve el numero total de bases de datos
		p.donde("BD (BDs_total)");
		String consulta = "SELECT * FROM bds";
		Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);	
		int total = datos.getCount();
		datos.close();
		return total;
	}


	/**
	 * Doubles each single quote so text can sit inside a quoted SQL literal: it's becomes it''s,
	 * and null becomes "". The pattern "'" has no regex meaning, so replaceAll acts as a plain
	 * replace.
	 */
	static String BDst(P p, String valor) {
		// duplica las comillas simples (') para poder usar el texto dentro de una sentencia SQL
		p.donde("BD (BDst)");
		if(valor != null) return (valor.replaceAll("'", "''"));
		else return "";
	}
	      
	/**
	 * Returns "" for a NULL column. getColumnIndex gives -1 for an unknown column name, and
	 * getString then throws.
	 */
	String campo(Cursor datos, String nombre_campo) {		
		// devuelve "" si el campo es null
		String dato = datos.getString(datos.getColumnIndex(nombre_campo));
		if(dato == null) return "";
		else return dato; 
	}
	
	
	boolean campo_existe(P p, int cid, String tnm, String nombre_campo) {
		// Deuelve true si campo existe en tabla en BD. Input: BD id, nombre tabla, nombre campo
		
		p.donde("BD (campo_existe)");
		int estado = 0;
	
		String consulta = "PRAGMA table_info(" + tnm + ")";
		Cursor datos = sql_res(p.c(), consulta, cid);
	
		while(datos.moveToNext()) {
			
			String nombre_campo_to = datos.getString(1);
			D.debug(p.ci(), "#campo11", "<b>BD ID:</b> " + cid + ". <b>Tabla ID:</b> " + tnm + ". <b>Campo buscado:</b> " + nombre_campo + ". <b>Campo mirando:</b> " + nombre_campo_to); 
			
			if (nombre_campo_to.equals(nombre_campo)) {
				estado = 1;
				break;
			}
		}
			
		datos.close();
		if (estado==1) return true;
		
		D.debug(p.ci(), "#campo111", "NO EXISTE. Campo: " + nombre_campo);
		return false;
	}
		
	
	/**
	 * Runs the cli.tb integrity checks for the active database: one per tablas row, then
	 * variables, custom buttons and table relations. The lookup uses bd_id_activa while the checks
	 * use bd_id_trabajo; BD_activar sets both to the same id just before calling. Exceptions are
	 * swallowed.
	 */
	void control_BD_integridad(P p) {
		// repasar la integridad de las tablas de la base de datos activa:
		// campos, variables, botones y relaciones entre tablas.
		
		p.donde("BD (control_BD_integridad)");
		Cli cli = Ser.cli[p.pd.cid];
	
		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa);
			
			String consulta = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_activa + "')";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
	
			// A missing bds row ends the check before any table is visited.
			if(datos.getCount() == 0) return;
			datos.moveToFirst();
				
			consulta = "SELECT * FROM tablas" ; //datos en la tabla
			Cursor datos_local = sql_res(p.c(), consulta);	
				
			// buclear todas las tablas existentes
			while(datos_local.moveToNext()) {
				D.debug(p.ci(), "#sugexiste", "Comprobando una tabla. <b>Tabla ID:</b> " + datos_local.getString(datos_local.getColumnIndex("tabla_id")));
					
				cli.tb.control_tabla_datos_integridad(p.c(), datos_local.getString(datos_local.getColumnIndex("tabla_id")), cli.bd_id_trabajo);
			}
			datos_local.close();

	
			cli.tb.control_variables(p.c(), cli.bd_id_trabajo);
			cli.tb.control_botones_custom(p.c(), cli.bd_id_trabajo);
			cli.tb.control_tablas_relaciones(p.c(), cli.bd_id_trabajo);
		}
		catch(Exception e) {}
	}
	/**
	 * Debug page for the database given by the request value bd_id (default 0). It lists each
	 * table with its row count, and each row links to that table's debug screen.
	 */
	String debug_pantalla_BD(P p) {
		// muestra la lista de tablas y el numero de datos en cada una para una base de datos especifica (bd_id)
		p.donde("BD (debug_pantalla_BD)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Debug pantalla BD";
		
 		int cid = cli.g.valor_int(p.c(), "bd_id", 0);
		String html="";

		try {
			BD_datos bd_dato = BD_get_datos(p.c(), cid);
	
	        String script =
	        		"<script id='javascript_local'>\n\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";

	        String  parte_superior ="";
			parte_superior = cli.pant.cab(p.c(), "DEBUG. " + bd_dato.presentador, false) + "<br>"; 
			html = script + parte_superior;

			
	        String consulta = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name";
	        
			Cursor datos = Ser.bd.sql_res(p.c(), consulta, cid);	
			html += "<br><b>Tablas en la BD:</b> " + datos.getCount() + ".<br><br>";
			html += "<table cellpadding=3 align='center' cellpadding=2 cellspacing=0>";
			html += "<tr><th></th><th><u>Tabla</u></th><th align=center><u>Registros</u></th></tr>";
			int i = 0;
			while (datos.moveToNext()) {			
				String tabla_id = datos.getString(datos.getColumnIndex("name"));
				String cnsl = "SELECT * FROM " + datos.getString(datos.getColumnIndex("name"));
				Cursor registros = Ser.bd.sql_res(p.c(), cnsl, cid);
				int total = registros.getCount();
				i++;
				html += "<tr style='cursor:pointer' onClick='peticion(\"DEBUG. Pantalla tabla.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n tabla.XXUIUXX.bd_id.==." + cid + ".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'><td>" + i + "</td>" ;
			 	 
				if(total > 0) html += "<td>" + tabla_id + "</td><td align='right'><b>" + total + "</b></td></tr>";
				else html += "<td><font color=#6b6b6b>" + tabla_id + "</font></td><td></td></tr>";
				registros.close();			
			}
			html += "</table>" +
					"<br>";

		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		return html;
	}
	/**
	 * Debug page listing every bds row with its rowid, id and name; clicking a row requests the
	 * debug page of that database.
	 */
	String debug_pantalla_BDs(P p) {
		// muestra la lista de bases de datos
		p.donde("BD (debug_pantalla_BDs)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Debug pantalla BDs";
		
		String html="";
 
		try {
			D.debug(p.ci(), "#bdse", "<u>ENTRANDO</u>");
			
	        String script =
	        		"<script id='javascript_local'>\n\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";

	        String  parte_superior = "";
			parte_superior = cli.pant.cab(p.c(), "DEBUG. " + cli.g.lg(p.c(), "Bases_datos"), false) + "<br>";
			html = script + parte_superior;
			
			// Crear tabla y rellenar con datos 
			
			String consulta = "SELECT rowid AS jesusid, * FROM bds ORDER BY bd_pre COLLATE NOCASE";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<table width='90%' cellpadding=6 align='center'><tr><th width='15%'>Rowid</th><th width='15%'>BD ID</th><th width='70%' align='left'>BD pre</th></tr>";
			while (datos.moveToNext()) {			
				int jesusid = datos.getInt(datos.getColumnIndex("jesusid"));
				int bd_id = datos.getInt(datos.getColumnIndex("bd_id"));
				String bd_pre= datos.getString(datos.getColumnIndex("bd_pre"));
				html += "<tr style='cursor:pointer' onClick='peticion(\"DEBUG. Pantalla BD.XXUIUXX.evento.==.Pulsación botón FTP bajar.XXUIUXX.bd_id.==." + bd_id + ".XXUIUXX.donde.==." + p.donde + "\")'><td align='center'>" + jesusid + "</td><td align='center'>" + bd_id + "</td><td>" + bd_pre +"</td></tr>";
			}
		    html += "</table>"; 
 
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }
		return  html;
	}
	
	
	/**
	 * Returns the hidden overlay with two options, create and import. pantalla_BDs_escoger_y_menu
	 * includes it, and its menu_ver() shows it by element id. Clicking the background closes it
	 * through fg_dialogos_cerrar.
	 */
	String dialogo_esq_sup_dcha_BDs(P p) {
		// dialogo en esquina superior derecha con las opciones [+] crear base de datos e importar base de datos
		
		p.donde("BD (dialogo_esq_sup_dcha_BDs)");
		String html ="";
		Cli cli = Ser.cli[p.pd.cid];

		cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas").equals("BD. Pantalla BDs");
		
		html += "<div id='dialogo_esq_sup_dcha_BDs' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
				"<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" + 
				
				"<tr onClick='peticion(\"BD. BD nueva operacion inicio.XXUIUXX.evento.==.Pulsación opción CREAR NUEVA BASE DATOS.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/plus_negro.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(), "bd_crear") + "</td></tr>\n\n" +
				
				"<tr onClick='peticion(\"BD. BD importar operacion inicio.XXUIUXX.evento.==.Pulsación opción BD IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td><img src='graficos/importar_negro.png' style='width:1.1em;padding-left:0.4em;'></td><td>" + cli.g.lg(p.c(), "BD_importar") + "</td></tr>\n\n" +

			"</table>\n" +
			
			"</div>\n";
			
		return html;
	}
	/**
	 * Entries appear in case-insensitive bd_pre order. pantalla_ED_servidor_BDs_descargables
	 * splits this same format on .XXUIUXX. and then on ";".
	 */
	String ED_servidor_BDs_descargables(P p) {
		// averiguar las bases de datos descargables
		//Salida=> "servidor_presentador.XXUIUXX.fichero_sqlite;bd_pre.XXUIUXX.fichero_sqlite;bd_pre.XXUIUXX.", o "" si no hay ninguna
		p.donde("BD (ED_servidor_BDs_descargables)");
		Cli cli = Ser.cli[p.pd.cid];

		D.debug(p.ci(), "#bddow #pan", "<u>ENTRANDO</u>. <b>p.pd.variables:</b> " + p.pd.variables + ". " + D.variables_debug(p.c()));

		//buscar todas las bases de datos
		String consulta = "SELECT * FROM bds ORDER BY bd_pre COLLATE NOCASE";
		Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);	
		String descargables = "";
		while (datos.moveToNext()) {
			D.debug(p.ci(), "#bddow", "<b>BD archivo:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ". <b>BD presentador:</b> " + datos.getString(datos.getColumnIndex("bd_pre")));
			descargables += datos.getString(datos.getColumnIndex("fichero_sqlite")) + ";" + datos.getString(datos.getColumnIndex("bd_pre")) + ".XXUIUXX.";
		}
		if(!descargables.equals("")) {
			// The server name is put first only when at least one database exists, so an empty
			// result stays "".
			descargables = cli.g.memo( "servidor_presentador") + ".XXUIUXX." + descargables;
		}
		datos.close();
		return descargables;
	}
	/**
	 * Same as campo: a NULL column becomes "".
	 */
	String getString (Cursor datos, String campo) {
		// devuelve "" si el campo es null
		String cadena =  datos.getString(datos.getColumnIndex(campo));
		if(cadena == null) return "";
		else return cadena;		
	}
	/**
	 * Increments memo counter bd_backups_cont before building the page, so it counts every visit
	 * whatever the status. On success it shows the humanised path and a share button carrying
	 * path_completo; any other status shows the not-created text.
	 */
	String pantalla_BD_backup_resultado(P p, String estado, String path_completo) {
		// representa despues de realizar el backup bien o mal
		// Input: estado = "archivo creado" u otro valor si hubo error, y path del archivo creado

		p.donde("BD (pantalla_backup_BD_resultado)");

		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Backup BD resultado";
		
		BD_datos datos = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo);

		String  parte_superior = "";
		String html="";
		// aumentar el contador bd_backups_cont
		cli.g.memo_mas_1( "bd_backups_cont");
 
		try {
	        String script =
	        		"<script id='javascript_local'>\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";
	        		
			parte_superior = cli.pant.cab(p.c(), cli.g.lg(p.c(), "Backup") + ": <font color='#ffbc5e'>" + datos.presentador + "</font><br>", false);
			html = script + parte_superior;
			
			html += "<br><br>";	
			if(estado.equals("archivo creado")) {
				// preparar envio email
	 
				html += "<table style='width:90%' align='center'><tr><td align='center'><b>" + cli.g.lg(p.c(), "Archivo_creado_exito_en") + ":</b><br><span>" + cli.archivos.path_humanizar(p.c(), path_completo) + "</span></td></tr></table><br><br>"; 			
				ArrayList<String> tabla_botones = new ArrayList<String>();								
				tabla_botones.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + path_completo + ".XXUIUXX.presentador.==." + cli.g.jsp(datos.presentador) + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/enviar.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Enviar_copia_email") + "</td></tr></table></td>");

				html += cli.g.tabla_html_botones(p.c(), 80, tabla_botones, 1, 5.0, "Menú") + "<br>";
			}
			else {
				html += "<div align='center'>" + cli.g.lg(p.c(), "Archivo_no_creado") + "</div>";
			}			
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }

		return html;
	}

		
    /**
     * Static page builder for the backup menu of the working database. A BD_backup_path change in
     * the request is saved first through BD_carpeta_set. The proposed backup name joins the
     * presentador converted by cadena_a_filename, "__", the copy word, "_", the next counter
     * value, "__", the date text and ".sqlite".
     */
    static String pantalla_BD_backup_menu(P p) {
        p.donde("BD (pantalla_BD_backup_menu)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD backup menu";
        String variable = cli.g.valor(p.c(), "variable");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#exportar", "Variable: " + variable + ". Valor: " + valor);
        if (!variable.equals("")) {
            switch (variable) {
                case "BD_backup_path":
                    Ser.bd.BD_carpeta_set(p.c(), "backup", valor);
                    break;
            }
        }
        BD_datos datos_bd = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo);
        cli.backup_path = cli.archivos.carpeta_defecto(p.c(), "backup");
        D.debug(p.ci(), "#pan",
                "<u>ENTRANDO</u>. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD presentador:</b> "
                + datos_bd.presentador + ". <b>Destino:</b> " + cli.backup_path);

        cli.proceso.proceso_cancelar = false;
        cli.html_tablas_exportar_progreso = "";
        // Each render of this page takes the next counter value through BD_backup_numero, whether
        // or not a backup follows.
        String archivo_nombre = cli.archivos.cadena_a_filename(datos_bd.presentador) +
                "__" + cli.g.copia_palabra() + "_" + Ser.bd.BD_backup_numero(p.c()) + "__" + Fecha.fecha_hora_archivo() + ".sqlite";
        cli.archivos.cadena_a_filename(datos_bd.presentador);
        String html = "";
        try {
            D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Carpeta destino:</b> " + cli.backup_path);
            // hacer_backup_bd sends bd_copia_nombre and path_destino, which BD_backup reads, and
            // ilegible, which BD_backup_pre reads. bd_download builds a download URL with a
            // random-numbered name, and hacer_backup_csv requests the CSV backup into the same
            // folder.
            html +=
                    "<script id='javascript_local'>\n" +
                            "function inicio() {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            "}\n\n\n" +
                            "function bd_download() {\n" +
                                "\tvar con_fecha = document.getElementById('bd_con_fecha').value;\n" +
                                "\tvariables = 'modo.==.ED_servidor_BD_descargar" +
                                ".XXUIUXX.bd_id.==." + cli.bd_id_trabajo +
                                ".XXUIUXX.<b>CID:</b>.==.bd_" + cli.bd_id_trabajo + "_" + ((int) (Math.random()*99999999)) + ".sqlite" +
                                ".XXUIUXX.bd_nombre_download_con_fecha.==." + cli.g.jsp(archivo_nombre) +
                                ".XXUIUXX.bd_con_fecha.==.'+con_fecha+'" +
                                ".XXUIUXX.borrar_copia.==.true" +
                                ".XXUIUXX.operacion.==.BD download" +
                                ".XXUIUXX.path_destino.==." + Device.almacenamiento_interno_privado_path() +
                                ".XXUIUXX.donde.==." + p.donde + "';\n" +
                            "\tlocation.href = url+'?'+variables;\n" +
                            "}\n\n\n" +
                            "function hacer_backup_bd(ilegible) {\n" +
                                "\tpeticion('BD backup" +
                                    ".XXUIUXX.evento.==.Pulsación botón BD BACKUP" +
                                    ".XXUIUXX.operacion.==.bdbk" +
                                    ".XXUIUXX.bd_id.==." + cli.bd_id_trabajo + "" +
                                    ".XXUIUXX.bd_copia_nombre.==." + archivo_nombre + "" +
                                    ".XXUIUXX.path_destino.==." + cli.backup_path + "" +
                                    ".XXUIUXX.ilegible.==.'+ilegible+'" +
                                    ".XXUIUXX.operacion.==.BD backup" +
                                    ".XXUIUXX.donde.==." + p.donde + "');\n" +
                            "}\n\n\n" +
                            "function hacer_backup_csv() {\n" +
                                "\tpeticion('Pantalla backup CSVs progreso" +
                                ".XXUIUXX.evento.==.Pulsación botón Backup CSV" +
                                ".XXUIUXX.destino.==." + cli.backup_path +
                                ".XXUIUXX.donde.==." + p.donde + "');\n" +
                            "}\n\n\n" +
                            "</script>\n\n\n" +
                            cli.pant.cab(p.c(), cli.g.lg(p.c(), "Backup") + ":<br><font color='#ffbc5e'>" + html_texto(datos_bd.presentador) + "</font>", false) +
                            "<br><br>";
            ArrayList<String> celdas = new ArrayList<String>();
            celdas.add("<td valign='middle' class='boton b_azul' onClick='hacer_backup_bd(\"false\")'>" +
                        "<table align='center' style='width:100%'>" +
                        "<tr><td align='center' style='width:1.5em'>" +
                            "<img src='graficos/db.png' style='width:1.4em'>" +
                        "</td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Base_datos") + "</td></tr>" +
                        "</table>" +
                    "</td>");
            celdas.add("<td>&nbsp;</td>");
            celdas.add("<td valign='middle' class='boton b_azul' onClick='hacer_backup_csv()'>" +
                        "<table align='center' style='width:100%'>" +
                        "<tr><td align='center' style='width:1.6em'><img src='graficos/csv.png' style='width:1.5em'></td>" +
                            "<td class='b_interior_bl' align='center'>CSV</td></tr>" +
                        "</table>" +
                    "</td>");
            celdas.add("<td>&nbsp;</td>");
            celdas.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ZIP. Crear zip con archivos adjuntos ajustes" +
                ".XXUIUXX.evento.==.*Pulsación botón ARCHIVOS ZIP" +
                ".XXUIUXX.inicio.==.true" +
                ".XXUIUXX.bd_id.==." + cli.bd_id_trabajo +
                ".XXUIUXX.path.==." + cli.backup_path +
                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' style='width:100%'>" +
                    "<tr>" +
                        "<td align='center' style='width:1.5em'><img src='graficos/zip_blanco.png' style='width:1.3em'></td>" +
                        "<td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Archivos_adjuntos") + "</td>" +
                        "</tr>" +
                    "</table>" +
                    "</td>");

            html += cli.g.tabla_html_botones(p.c(), 75, celdas, 1, 5.0, "");

            // The download option is offered only to the web client.
            if (p.pd.cliente.equals("Cliente web")) {
                celdas.clear();
                html += "<br><hr><br>" +
                            "<select id='bd_con_fecha'>\n" +
                                "<option value='true'>" + cli.g.lg(p.c(), "Incluir_fecha_archivo") + "</option>\n" +
                                "<option value='false'>" + cli.g.lg(p.c(), "no") + "</option>\n" +
                            "</select><br><br>\n";
                celdas.add("<td valign='middle' class='boton b_azul' onClick='bd_download()'>" +
                            "<table align='center' style='width:100%'>" +
                            "<tr>" +
                            "<td align='center' style='width:1.6em'><img src='graficos/download_blanco.png' style='width:1.5em'></td>" +
                            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "DB_bajar") + "</td></tr>" +
                            "</table>" +
                        "</td>");
                html += cli.g.tabla_html_botones(p.c(), 80, celdas, 1, 5.0, "");
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    /**
     * Applies a pending edit from the request, then renders the settings page. Alias and file
     * rename return their message instead of the page when it is not empty; renaming and moving
     * ignore their returned text. Each of the three editable fields opens the text dialog with
     * peticion_sig set back to this page and a variable naming the case above that handles the
     * edit.
     */
    String pantalla_BD_ajustes(P p) {
        p.donde("BD (pantalla_BD_ajustes)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo);
        try {
            String variable = cli.g.valor(p.c(), "variable");
            String valor = "";
            if (!variable.equals("")) {
                valor = cli.g.valor(p.c(), "valor");
                D.debug(p.ci(), "#bd_ajustes", "Variable: " + variable + ". Valor: " + valor);
                switch (variable) {
                    case "BD alias":
                        String alias_msg = BD_alias_set(p.c(), valor);
                        if (!alias_msg.equals("")) {
                            return alias_msg;
                        }
                        break;
                    case "BD archivo renombrar":
                        String archivo_msg = BD_archivo_renombrar(p.c(), valor);
                        if (!archivo_msg.equals("")) {
                            return archivo_msg;
                        }
                        break;
                    case "BD nombrar":
                        BD_nombrar(p.c(), "renombrar", valor);
                        break;
                    case "BD ubicacion":
                        BD_mover(p.c(), valor);
                        break;
                }
            }
            //--------------------------------------------
            BD_datos dat_bd = BD_get_datos(p.c(), cli.bd_id_trabajo);
            D.debug(p.ci(), "", "<b>BD presentador:</b> " + dat_bd.presentador);

            //--------------------------------------------
            String html =
                    "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "}\n\n\n" +
                    "</script>";

            html +=
                    "\n\n\n" +
                            cli.pant.cab(p.c(), cli.g.titulo(html_texto(dat_bd.presentador)) + cli.g.lg(p.c(), "bd_ajustes"), false) +
                            "<br><br>" +
                            //--------------------> Cambiar nombre BD
                            "<table align='center' style='width:90%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" +
                                ".XXUIUXX.evento.==.*Pulsación botón LAPIZ RENOMBRAR BD" +
                                ".XXUIUXX.proCorto.==.true" +
                                ".XXUIUXX.peticion_sig.==.Pantalla BD ajustes" +
                                ".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Nombre_actual") +
                                ".XXUIUXX.contenido.==." + cli.g.jsp(dat_bd.presentador) +
                                ".XXUIUXX.variable.==.BD nombrar" +
                                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), "Nombre") + ":" + Ser.lapiz_icono +
                                "<br><span class='editable'>" + html_texto(dat_bd.presentador) + "</span></td></tr>" +
                            "</table>" +
                            "<br><br>" +
                            //--------------------> Cambiar ALIAS BD
                            "<table align='center' style='width:90%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" +
                                ".XXUIUXX.evento.==.*Pulsación botón LAPIZ ALIAS BD" +
                                ".XXUIUXX.proCorto.==.true" +
                                ".XXUIUXX.peticion_sig.==.Pantalla BD ajustes" +
                                ".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "renombrar") +
                                ".XXUIUXX.contenido.==." + cli.g.jsp(dat_bd.alias) +
                                ".XXUIUXX.variable.==.BD alias" +
                                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>ID: " + Ser.lapiz_icono +
                                "<br><span class='editable'>" + html_texto(dat_bd.alias) + "</span></td></tr>" +
                            "</table>" +
                            "<br><br>" +
                            //--------------------> Cambiar nombre archivo BD
                            "<table align='center' style='width:90%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" +
                                ".XXUIUXX.evento.==.*Pulsación botón LAPIZ RENOMBRAR ARCHIVO BD" +
                                ".XXUIUXX.proCorto.==.true" +
                                ".XXUIUXX.peticion_sig.==.Pantalla BD ajustes" +
                                ".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo") +
                                ".XXUIUXX.contenido.==." + cli.g.jsp(dat_bd.archivo) +
                                ".XXUIUXX.variable.==.BD archivo renombrar" +
                                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), "Archivo") + ":" + Ser.lapiz_icono +
                                "<br><span class='editable'>" + html_texto(dat_bd.archivo) + "</span></td></tr>" +
                            "</table>" +
                            "<br>";
            D.debug(p.ci(), "#mover", "<b>AQUI 2</b>");
            return html;
        } catch (Exception e) {
            D.debug(p.ci(), "#mover", "<b>AQUI 3</b>");
            // On an exception the text from D.error_Exception is returned in place of the page.
            return D.error_Exception(p.c(), e, false, "Error pantalla BD config");
        }
    }

    String pantalla_BD_importar(P p) {
        p.donde("BD (pantalla_BD_importar)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla BD importar";
        D.debug(p.ci(), "#ver1", "Archivo: " + cli.f_bd_imp.archivo);
        String variable = cli.g.valor(p.c(), "variable");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#bd_imp", "Variable: " + variable + ". Valor: " + valor);
        if (!variable.equals("")) {
            switch (variable) {
                case "BD nombre":
                    cli.f_bd_imp.presentador = valor;
                    break;
                case "BD archivo":
                    String archivo = valor;
                    if (!archivo.endsWith(".sqlite")) {
                        archivo = archivo + ".sqlite";
                    }
                    cli.f_bd_imp.archivo_en_ed = archivo;
                    break;
            }
        }
        String archivo = cli.g.valor(p.c(), "archivo");
        if (!archivo.equals("")) {
            cli.f_bd_imp.archivo = archivo;
            cli.f_bd_imp.archivo_en_ed = archivo;
        }
        if (cli.f_bd_imp.presentador.equals("")) {
            cli.f_bd_imp.presentador = cli.archivos.archivo_nombre_solo_sin_extension_desde_path(cli.f_bd_imp.archivo);
            cli.f_bd_imp.presentador = cli.f_bd_imp.presentador.replaceAll("_", " ");
        }
        D.debug(p.ci(), "#bd_imp", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(p.c()));
        boolean existe = BD_presentador_existe(p.c(), cli.f_bd_imp.presentador);
        String html = "";
        try {
            html = "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + p.donde + "');\n" +
                        "}\n\n\n" +
                        "function f_importar() {\n" +
                            "\tvar checkbox = document.getElementById('checkbox_sobreescribir');\n" +
                            "\tvar reemplazar = '';\n" +
                            "\tif (obj_existe(checkbox)) {\n" +
                                "\t\tif (checkbox.checked) {\n" +
                                    "\t\t\treemplazar = 'true';\n" +
                                "\t\t}\n" +
                            "\t}\n" +
                            "\tpeticion('BD importar" +
                                ".XXUIUXX.evento.==.Pulsación botón BD IMPORTAR" +
                                ".XXUIUXX.reemplazar.==.'+reemplazar+'" +
                                ".XXUIUXX.donde.==." + p.donde +  "');\n" +
                        "}\n\n\n" +
                        "</script>\n\n\n";
                    html += cli.pant.cab(p.c(), cli.g.lg(p.c(), "BD_importar"), false) +
                    "<br><br>" +
                    "<table align='center' cellpadding=7 style='max-width:95%'>" +
                        "<tr><td>" + cli.g.lg(p.c(), "Archivo") + ":<br><b>" + html_texto(cli.f_bd_imp.archivo) + "</b></td></tr></table><br><br>" +
                        "<table align='center' cellpadding=7 style='max-width:95%;cursor:pointer'>" +
                            "<tr onClick='peticion(\"Dialogo input textarea mostrar" +
                                ".XXUIUXX.evento.==.*Pulsación botón LAPIZ BD NOMBRE" +
                                ".XXUIUXX.proCorto.==.true" +
                                ".XXUIUXX.peticion_sig.==.BD. Pantalla BD importar" +
                                ".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo") +
                                ".XXUIUXX.contenido.==." + cli.g.jsp(cli.f_bd_imp.archivo_en_ed) +
                                ".XXUIUXX.variable.==.BD archivo" +
                                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                "<td>" + Ser.lapiz_icono + "</td>" +
                                "<td>" + cli.g.lg(p.c(), "Archivo") + ":<br><span id='importar_bd_pre' class='editable'>" + html_texto(cli.f_bd_imp.archivo_en_ed) + "</span></td>" +
                            "</tr>" +
                        "</table><br><br>" +
                        "<table align='center' cellpadding=7 style='max-width:95%;cursor:pointer'>" +
                            "<tr onClick='peticion(\"Dialogo input textarea mostrar" +
                                ".XXUIUXX.evento.==.*Pulsación botón LAPIZ BD NOMBRE" +
                                ".XXUIUXX.proCorto.==.true" +
                                ".XXUIUXX.peticion_sig.==.BD. Pantalla BD importar" +
                                ".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Nombre") +
                                ".XXUIUXX.contenido.==." + cli.g.jsp(cli.f_bd_imp.presentador) +
                                ".XXUIUXX.variable.==.BD nombre" +
                                ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                "<td>" + Ser.lapiz_icono + "</td>" +
                                "<td>" + cli.g.lg(p.c(), "Nombre") + ":<br><span id='importar_bd_pre' class='editable'>" + html_texto(cli.f_bd_imp.presentador) + "</span></td>" +
                            "</tr>" +
                        "</table><br><br>";
                        if (existe) {
                            html += "<input id='checkbox_sobreescribir' type='checkbox' style='transform:scale(1.7)'>&nbsp;&nbsp" +
                                    cli.g.lg(p.c(), "Reemplazar") + "<br><br><br>";
                        }
                        html += "<table align='center'>" +
                            "<tr>" +
                                "<td valign='middle' class='boton b_importar_csv' onClick='f_importar()'>" +
                                    "<table align='center'>" +
                                        "<tr>" +
                                            "<td align='center' style='width:1.1em'><img src='graficos/importar_blanco.png' style='width:1.5em'></td>" +
                                            "<td class='b_interior_bl' align='center'>&nbsp;" + cli.g.lg(p.c(), "importar") + "</td>" +
                                        "</tr>" +
                                    "</table>" +
                                "</td>" +
                                "</tr>" +
                        "</table>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    /**
     * Escapes the five characters that are special in HTML text and attribute values, e.g. "A&B
     * <x>" becomes "A&amp;B &lt;x&gt;". String.valueOf turns a null argument into the text "null"
     * instead of throwing. Each source character is handled once, so an existing "&amp;" comes out
     * as "&amp;amp;".
     */
    private static String html_texto(String s) {
        String t = String.valueOf(s);
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Cargar, crear y procesar Bases de Datos

    String pantalla_BD_info(P p) {   // Nombre, BD ID, cantidad de tablas y sus nombres
        // Info page for the working database: file location and size, name, id, alias, type from
        // BD_tipo, and the entries of its tablas table. html gathers the table rows while
        // resolver_peticion holds the page.
        String html = "";
        Cli cli;
        String resolver_peticion = "";

        p.donde("BD (pantalla_BD_info)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD info";

        BD_datos d = BD_get_datos(p.c(), cli.bd_id_trabajo);
        try {
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + d.id + ". <b>BD presentador:</b> " + d.presentador);

            resolver_peticion = "<script id='javascript_local'>\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '" + p.donde + "');\n" +
                                "}\n" +
                                "\n\n" +
                                "</script>\n\n\n" +
    
                                cli.pant.cab(p.c(), d.presentador + ": " + cli.g.lg(p.c(), "Info"), false);
    
            String query = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
            Cursor cu = Ser.bd_sys.sql_res(p.c(), query);
            cu.moveToFirst();
    
            cu.close();
    
            File file = new File(d.path + "/" + d.archivo);
            // File.length returns 0 for a missing file, so a missing file shows size 0.
            long size = file.length();
    
            resolver_peticion += "<br><br>" +
                                 "<div align='center'>" +
                                 cli.archivos.path_humanizar(p.c(), d.path + "/") + "<b>" + d.archivo + "</b><br><br>" +
                                 "<b>" + cli.g.lg(p.c(), "Nombre") + ":</b> " + d.presentador + "<br><br>" +
                                 "<b>BD ID:</b> " + d.id + "<br><br>" +
                                 "<b>BD alias:</b> " + d.alias + "<br><br>" +
                                 "<b>BD type:</b> " + BD_tipo(p.c(), d.id) + "<br><br>" +

                                 "<b>" + d.archivo + ":</b> " + cli.g.tamano(p.c(), size) + " <font style='font-size:80%'>(" + size + " bytes)</font><br><br>";

            BD_tablas_nu(p.c(), d.id);
            String sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            cu = sql_res(p.c(), sql, d.id);
            D.debug(p.ci(), "#contar", "Total: " + cu.getCount());
            int contar = 0;
            while (cu.moveToNext()) {
                contar++;
                String tabla_id = cu.getString(cu.getColumnIndex("tabla_id"));
                String presentador = cu.getString(cu.getColumnIndex("presentador"));
                html += "<tr><td>" + contar + "</td><td style='word-wrap:break-word;word-break:break-all;'>" + tabla_id + "</td><td style='word-wrap:break-word;word-break:break-all;'>" + presentador + "</td></tr>";
            }
            cu.close();
            resolver_peticion += "<b>" + cli.g.lg(p.c(), "Tablas") + ":</b> " + contar + "<br>";
            // The header row and the table wrapper are added only when at least one table was
            // listed.
            if (contar > 0) {
                html = "<tr><th>#</th><th>ID</th><th>" + cli.g.lg(p.c(), "Nombre") + "</th></tr>" + html;
                html = "<table style='max-width:90%' cellpadding=5 border=1>" + html + "</table>";
                resolver_peticion += html;
            }
    
            resolver_peticion +=  "</div>";

        } catch (Exception exc) { D.error_Exception(p.c(), exc, false); }
        // Ante un error se devuelve lo construido hasta ese momento
        return resolver_peticion;
    }

    /**
     * Menu for the working database; a bd_id in the request first makes that database the working
     * one. The buttons are settings, tables (only when working equals active), backup, info,
     * share, FTP, download for the web client, and delete when more than one database exists.
     */
    String pantalla_BD_menu(P p) { // Menú de la BD de trabajo
        Cli cli;
        String html;
        BD_datos d;
        boolean enviar_a_ftp = true;
        ArrayList<String> botones_tabla;
        
        p.donde("BD (pantalla_BD_menu)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD menu";
       
        // Si la petición trae bd_id, esa pasa a ser la BD de trabajo
        String bd_id = cli.g.valor(p.c(), "bd_id");
        if (!bd_id.equals("")) {
            // A non-numeric bd_id throws NumberFormatException out of this method.
            cli.bd_id_trabajo = Integer.parseInt(bd_id);
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).alias;
        }
        
        d = BD_get_datos(p.c(), cli.bd_id_trabajo); 
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD presentador:</b> " + d.presentador + ". <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo);
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), "<font color='#ffbc5e'>" + d.presentador + "</font>", false) +
               
               "<br>";
        
        
        // Con una sola BD no se ofrece borrarla
        if (BDs_total(p.c()) <= 1) enviar_a_ftp = false; 
        
        // botones_tabla
        botones_tabla= new ArrayList<String>();

        // botones_tabla Ajustes
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='peticion(" + '"' + "Pantalla BD ajustes.XXUIUXX.evento.==.Pulsación botón BD info.XXUIUXX.donde.==." + p.donde + '"' + ")'>" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/config_bl.png' style='width:1.5em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Ajustes") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // Tablas, solo si la BD de trabajo es la activa
        if (cli.bd_id_trabajo == cli.bd_id_activa) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_tablas' onClick='peticion(" + '"' + "TABLAS. Pantalla tablas.XXUIUXX.evento.==.Pulsación botón Tablas.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + '"' + ")'>" +
                "<table align='center' style='width:100%'><tr>" +
                "<td align='center' style='width:2em'>" +
                "<img src='graficos/tabla_blanco.png' style='width:1.3em'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Tablas") + "</td>" +
                "</tr></table>" +
            "</td>\n\n");
        }

        // Backup del archivo DB
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla BD backup menu.XXUIUXX.evento.==.Pulsación botón BD BACKUP.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/pendrive_bl.png' style='width:1.5em'>\n" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Backup") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // botones_tabla información de la BD
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla BD info.XXUIUXX.evento.==.Pulsación botón BD info.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'><tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/info_blanco.png' style='width:1.4em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Info") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // Compartir archivo BD
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + d.path_archivo + ".XXUIUXX.presentador.==." + cli.g.jsp(d.presentador) + ".XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/enviar.png' style='width:1.7em'>\n" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Compartir") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // FTP
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla FTP menu subir bajar.XXUIUXX.evento.==.Pulsación botón FTP.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/servidor_blanco.png' style='width:1.3em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>FTP</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");


        
        // Descargar a dispositivo local (cliente web)
        if (p.pd.cliente.equals("Cliente web")) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_azul' onClick='fg_archivo_download(" + '"' + cli.g.url_encode(d.path_archivo) + '"' +  ", " + '"' + "descargar" + '"' + ")'>" +
                "<table align='center' style='width:100%'><tr>" +
                "<td align='center' style='width:2em'>\n" +
                "<img src='graficos/download_blanco.png' style='width:1.5em'>\n" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Descargar") + "</td>" +
                "</tr></table>" +
            "</td>\n");
        }
        
        // Botón borrar solo si hay más de una BD
        if (enviar_a_ftp) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_negro' onClick='peticion(" + '"' + "BD borrar.XXUIUXX.evento.==.*Pulsación botón BD BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + '"' + ")'" +
            ">" +
                "<table align='center' width='100%'><tr>" +
                "<td align='center' style='width:2em'>" +
                "<img src='graficos/delete_blanco.png' style='width:1.4em'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "borrar") + "</td>" +
                "</tr></table>" +
            "</td>");
        }
        
        // The number of columns comes from cli.g.tabla_columnas.
        html +=  cli.g.tabla_html_botones(p.c(), 95, botones_tabla, cli.g.tabla_columnas(p.c()), 5.0, "Menú");
        
        return html;
    }
    
    /**
     * Asks for the new database's name. Business creation sends "EMPRESA. BD crear" and everything
     * else sends "BD crear local"; the chosen name travels as bd_pre, which BD_crear reads. Enter
     * triggers the same function, and an empty name sends nothing.
     */
    String pantalla_BD_nueva_nombre(P p) { // Pedir nombre a nueva BD
        Cli cli;
        String html;
        String peticion_tras;

        p.donde("Tablas (pantalla_BD_nueva_nombre)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD nueva nombre";
        
        String bd_tipo = cli.g.valor(p.c(), "tipo");

        if (bd_tipo.equals("business")) {
            peticion_tras = "EMPRESA. BD crear";
        }
        else {
            peticion_tras = "BD crear local";
        }
        
        D.debug(p.ci(), "#panb", "<u>ENTRANDO</u>. <b>Tipo:</b> " + bd_tipo + ". <b>Petición:</b> " + peticion_tras);
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "\tdocument.getElementById('input_bd_nombre').focus();\n" +
               "}\n" +
               "\n\n" +
               "function f_siguiente() {\n" +
               "\tvar bd_pre = document.getElementById('input_bd_nombre').value;\n" +
               "\tif (bd_pre != '') {\n" +
               "\t\tpeticion('" + peticion_tras + ".XXUIUXX.evento.==.*Pulsación botón SIGUIENTE.XXUIUXX.bd_pre.==.'+bd_pre+'.XXUIUXX.donde.==." + p.donde + ". function f_siguiente()');\n" +
               "\t}\n" +
               "}\n" +
               "\n\n" +
               "document.onkeypress = function (e) {\n" +
               "\te = e || window.event;\n" +
               "\tif (e.keyCode == 13) {\n" +
               "\t\tf_siguiente();\n" +
               "\t}\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "bd_crear"), true) +
               
               "<br>" +
               "<table align='center'  style='max-width:90%'>" +
               "<tr><td align='left'>" + cli.g.lg(p.c(), "Nombre") + ":</td></tr>" +
               "<tr><td><input type='text' id='input_bd_nombre' class='input_bonito'></td></tr>" +
               "</table>\n" +
               "<br><br>\n" +
               "<table align='center'>" +
               "<tr>" +
               "<td valign='middle' " +
               "class='boton b_azul' " +
               "onClick='f_siguiente()'>\n" +
                   "<table align='center' cellpadding='5'>" +
                   "<tr>\n" +
                   "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "siguiente") + "</td>\n" +
                   "<td align='center' style='width:1.6em'>\n" +
                   "<img src='graficos/next.png' style='width:1em'>\n" +
                   "</td>" +
                   "</tr>" +
                   "</table>" +
               "</td>" +
               "</tr>" +
               "</table>\n";
      
        return html;
    }    

    /**
     * Lets the user choose between a general and a business database. It stores bd_pre from the
     * request in cli.f_bd_imp.presentador and resets cli.f_bd_crear, so every creation starts from
     * fresh values.
     */
    String pantalla_BD_nueva_tipo(P p) { // Pedir tipo de BD a crear (normal o empresa)
        ArrayList<String> botones_tabla;
        Cli cli;
        BD_datos d;
        String bd_pre, html, bd_id, parte, peticion_normal;

        p.donde("BD (pantalla_BD_nueva_tipo)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD nueva tipo";
        
        // Si la petición trae bd_id, esa pasa a ser la BD de trabajo
        bd_id = cli.g.valor(p.c(), "bd_id");
        if (!bd_id.equals("")) {
            cli.bd_id_trabajo = Integer.parseInt(bd_id);
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).alias;
        }

        // Recordar presentador
        bd_pre = cli.g.valor(p.c(), "bd_pre");
        cli.f_bd_imp.presentador = bd_pre;
        
        d = BD_get_datos(p.c(), cli.bd_id_trabajo); 
        D.debug(p.ci(), "#pan47", "<u>ENTRANDO</u>. <b>BD presentador:</b> " + d.presentador + ". <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Empresa:</b> " + cli.g.memo("bds_empresa"));
        
        cli.f_bd_crear = new F_bd_crear();

        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tipo_de_BD"), false) +
               
               "<br>";
              
        // Sin bds_empresa el botón Empresa lleva a la pantalla de obras
        peticion_normal = "peticion(" + '"' + "BD. Pantalla BD nueva nombre.XXUIUXX.evento.==.*Pulsación botón BD business crear.XXUIUXX.tipo.==.business.XXUIUXX.donde.==." + p.donde + '"' + ")";
        // With memo bds_empresa missing or "false", the business button leads to the debug works
        // screen instead of the name page.
        if (cli.g.memo("bds_empresa", "false").equals("false")) peticion_normal = "peticion(" + '"' + "DEBUG. Pantalla obras.XXUIUXX.evento.==.Pulsación botón BD business crear.XXUIUXX.donde.==." + p.donde + '"' + ")";
        
        botones_tabla = new ArrayList<String>();
        
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='peticion(" + '"' + "BD. Pantalla BD nueva nombre.XXUIUXX.evento.==.*Pulsación botón BD crear local.XXUIUXX.tipo.==.normal.XXUIUXX.donde.==." + p.donde + '"' + ")" + "'>" +
            "<table align='center' width='100%'>" +
            "<tr>" +
            "<td align='center' style='width:1.3em'>" +
            "<img src='graficos/db.png' style='width:1.3em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Multiusos") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>");
        
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='" + peticion_normal + "'>" +
            "<table align='center' width='100%'>" +
            "<tr>" +
            "<td align='center' style='width:1.3em'>" +
            "<img src='graficos/db.png' style='width:1.3em'>" +
            "</td>" +
            "<td align='left' style='width:2em'><img src='graficos/business.png' style='width:1.4em'></td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Empresa") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>");
        
        
        parte = cli.g.tabla_html_botones(p.c(), 75, botones_tabla, 1, 30.0, "Menú");

      
        return html+parte;
    }
    
    /**
     * Lists the databases offered by a server. The url from the request is saved in memo and
     * reused when absent; with none at all an ALERTA is returned. The list comes from
     * cli.ed_servidor_respuesta in the format built by ED_servidor_BDs_descargables.
     */
    String pantalla_ED_servidor_BDs_descargables(P p) { // Presenta lista de BDs que se pueden descargar del servidor ED
        Cli cli;
        String html, url, respuesta_servidor, bds;
        String[] parte;
        
        p.donde("BD (pantalla_ED_servidor_BDs_descargables)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "ED servidor BDs descargables";

        // Valor de url que viene con la petición; si no viene, se usa la recordada
        url = cli.g.valor(p.c(), "url");
        if (!url.equals("")) {
            cli.g.memo_in("ed_servidor_url", url);
        }
        else {
            url = cli.g.memo("ed_servidor_url");
        }
        
        if (url.equals("")) {
            html = "ALERTA:<b>"+cli.g.lg(p.c(), "Faltan_datos")+": URL.</b>";
            return html;
        }
        
        D.debug(p.ci(), "#bddes88", "<u>ENTRANDO</u>. <b>Servidor respuesta:</b> " + cli.ed_servidor_respuesta + ". <b>p.pd.variables:</b> " + p.pd.variables + ". " + D.variables_debug(p.c()));
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "function f_descargar() {\n" +
               "\tvar obj_sel = document.getElementById('select_bd');\n" +
               "\tvar bd_archivo = obj_sel.value;\n" +
               "\tvar bd_pre = obj_sel.options[obj_sel.selectedIndex].text;\n" +
               "\tpeticion('HTTP. ED servidor BD descargar.XXUIUXX.evento.==.*Pulsación botón BD DESCARGAR.XXUIUXX.archivo.==.'+bd_archivo+'.XXUIUXX.bd_presentador.==.'+bd_pre+'.XXUIUXX.peticion_para_ED_servidor.==.ED_servidor_BD_descargar.XXUIUXX.peticion_sig.==.BD. Pantalla BD importada de ED servidor.XXUIUXX.donde.==." + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "Bases_datos_descargables"), false) +
               
               "<br><br>";
               
        // La primera parte de la respuesta del servidor es su presentador; desde la segunda, cada una trae "archivo;presentador"
        parte = cli.ed_servidor_respuesta.split(".XXUIUXX.");

        // lo siguiente es solo para debug
        for (int i=0; i < parte.length; i++) {  
            D.debug(p.ci(), "#hello", "<b>Línea "+i+":</b> "+parte[i]);
        }
        
        // split takes a regular expression, so each "." in the separator matches any character,
        // and trailing empty parts are dropped. "Srv.XXUIUXX.a.sqlite;A.XXUIUXX." gives "Srv" and
        // "a.sqlite;A"; part 0 is shown escaped as the server name.
        respuesta_servidor = html_texto(parte[0]);
        
        bds = "<select id='select_bd'>";
        // Each later part must contain ";": the file name becomes the option value and the name
        // its text, both HTML-encoded. A part with an empty file name is skipped, and a part
        // without ";" throws ArrayIndexOutOfBoundsException.
        for (int i=1; i < parte.length; i++) {              
            String[] json = parte[i].split(";");
            String id = json[0];
            if (!id.equals("")) {
                String presentador = json[1];
                bds += "<option value='" + TextUtils.htmlEncode(id) + "'>" + TextUtils.htmlEncode(presentador) + "</option>";
            }
        }
        bds += "</select>\n";
        
        // HTML
        html += "<div align='center'><b>Easy Database "+cli.g.lg(p.c(), "Servidor")+":</b><br>" +
        respuesta_servidor + "</div>" +
        
        "<br><br>" +
        
        "<div align='center'>" +
        "<b>" + cli.g.lg(p.c(), "Bases_datos") + ":</b> " + 
        bds +
        "<br><br><br>" +
        "</div>" +

        "<br>" +
        "<table align='center'>" +
        "<tr>" +
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='f_descargar()'>" +
            "<table align='center' cellpadding='7'>" +
            "<tr>" +
            "<td class='b_interior_bl' align='center'>" +
            cli.g.lg(p.c(), "Descargar") +
            "</td>" +
            "<td align='center' style='width:1.4em'><img src='graficos/download_blanco.png' style='width:1.3em'></td>" +
            "</tr>" +
            "</table>" +
        "</td>" +
        "</tr>" +
        "</table>";
        
        return html;
    }

    /** Texto para insertar dentro de una cadena JavaScript con comillas dobles en un atributo HTML */
    private static String js_atributo(String s) {
        // Order matters: backslashes are doubled first, so the backslashes added for quotes and
        // line breaks are not doubled again. For example a"b becomes a\"b and then, after HTML
        // encoding, a\&quot;b.
        String js = String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return TextUtils.htmlEncode(js);
    }

    /**
     * Lists every database in case-insensitive bd_pre order. The active row is drawn in yellow
     * without the hand icon, and business rows get an extra icon. The left cell sends "BD usar"
     * with the id as valor, which BD_usar parses; the three-dot cell opens the menu with bd_id,
     * which pantalla_BD_menu makes the working id.
     */
    String pantalla_BDs_escoger_y_menu(P p) {
        String r = "";
        p.donde("BD (pantalla_BDs_escoger_y_menu)");
        Cli c = Ser.cli[p.pd.cid]; c.pantalla_actual = "BDs escoger y menú";
        try {
			// A request value reset of "true" reinitialises client state through inicio_todo
			// before the page is built.
			if (c.g.valor(p.c(), "reset").equals("true")) {
				c.inicio_todo(p.c(), true);
			}
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));

            r += "<script id='javascript_local'>\n" +
            	 "function inicio() {\n" +
            	 "\thtml_cargado(0, '" + p.donde + "');\n" +
            	 "}\n\n\n" + 
            	 "function menu_ver() {\n" +
            	 "\tfg_dialogos_cerrar(1, '" + p.donde + "');\n" +
            	 "\tg_dialogo_abierto_cual = 'BD menu ver';\n";
            	 // Only the local client has the window.JsDevice bridge, so the call is added for
            	 // it alone.
            	 if (p.pd.cliente.equals("Cliente local")) {
            		 r += "   \twindow.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n";
            	 }
            // Cierre del script, cabecera y diálogo del menú para escoger BD
            r += "\tvar menu = document.getElementById('dialogo_esq_sup_dcha_BDs');\n" +
            	 "\tmenu.style.display='block';\n" +
            	 "\tmenu.scrollTop = 0;\n" +
            	 "}\n" +
            	 "</script>\n\n\n" +
            	 c.pant.cab(p.c(), c.g.lg(p.c(), "Base_datos"), ",menu,submenu_res,-atras,", false) + "<br>" +
            	 dialogo_esq_sup_dcha_BDs(p.c());

            // La tabla se añade a la respuesta solo cuando se ha recorrido entera
            String tabla = "<table align='center' style='max-width:80%' cellspacing='10'>";
            String sql = "SELECT * FROM bds" + " ORDER BY bd_pre COLLATE NOCASE";
            Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
            while (res.moveToNext()) {
            	int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            	String bd_tipo = res.getString(res.getColumnIndex("bd_tipo"));
            	String ww = "<td align='center' style='width:1.3em'><img src='graficos/mano_bl.png' style='width:1.3em'></td>";
            	String active_bold1 = "", active_bold2 = "";
            	if (bd_id == c.bd_id_activa) {
            		ww = "<td align='center' style='width:0.1em'></td>";
            		active_bold1 = "<font color='#ffff05'>";
            		active_bold2 = "</font>";
            	}
            	String business = "";
            	if (bd_tipo.equals("business")) {
            		business = "<td align='center' style='width:1.3em'><img src='graficos/business.png' style='width:1.3em'></td>";
            	}
            	D.debug(p.ci(), "#bd_menu", 
            			"<b>BD ID:</b> " + bd_id + ". " +
            			"<b>BD presentador:</b> " + res.getString(res.getColumnIndex("bd_pre")) + ". " + 
            			"<b>BD tipo:</b> " + res.getString(res.getColumnIndex("bd_tipo")));
            	tabla += "<tr>" +
            		 "<td valign='middle' onClick='peticion(\"" + 
            		 "BD usar.XXUIUXX.evento.==.Pulsación BD usar" +
            		 ".XXUIUXX.variable.==.bd_id" +
            		 ".XXUIUXX.valor.==." + bd_id + 
            		 ".XXUIUXX.donde.==." + p.donde +
            		 "\")' class='boton b_tablas'><table align='center' width='100%'><tr>" +
            		 "<td align='center' style='width:1.4em'><img src='graficos/db.png' style='width:1.3em'></td>" +
            		 business +
            		 ww +
            		 "<td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + active_bold1 + html_texto(res.getString(res.getColumnIndex("bd_pre"))) + active_bold2 + "</td>" + 
            		 "</tr></table></td>" + 
            		 "<td align='center' valign='top' bgcolor='" + Ser.CABECERA_COLOR_FONDO + "' class='boton' style='width:1.5em;padding-right:0.5em;cursor:pointer;padding-left:0.5em;' " +
            		 	"onClick='peticion(\"" + 
            					"Pantalla BD menu" + 
            					".XXUIUXX.bd_id.==." + bd_id + 
            					".XXUIUXX.evento.==.Pulsación botón SUBMENU TRES PUNTOS VERTICALES" + 
            					".XXUIUXX.donde.==." + p.donde + 
            					"\")'>" +
            		 "<img src='graficos/submenu_blanco.png' style='width:0.29em;padding-top:0.25em'>\n" +
            		 "</td>" + 
            		 "</tr>\n";
            }
            r += tabla + "</table>";
            res.close();
        } catch (Exception ex) {D.error_Exception(p.c(), ex, false);}
        return r;
    }

    /**
     * Shows a button for every database except the active one, each sending the caller's
     * peticion_ir with the chosen id as valor. peticion_ir passes through js_atributo because it
     * sits inside a double-quoted string in an onClick attribute. With "Menu_BDs" in opciones, two
     * more buttons lead to the active database's menu and to the full list.
     */
    String pantalla_BDs_escoger_una(P p) {
        String r = "";
        String sql;
        p.donde("BD (pantalla_BDs_escoger_una)");
        Cli c = Ser.cli[p.pd.cid]; c.pantalla_actual = "BDs escoger una";
        String peticion_ir = c.g.valor(p.c(), "peticion_ir");
        String opciones = c.g.valor(p.c(), "opciones");
        try {
        	D.debug(p.ci(), "#bdse", "<u>ENTRANDO</u>. <b>Petición ir:</b> " + peticion_ir);
        	r += "<script id='javascript_local'>\n\n" +
               	 "function inicio() {\n" +
               	 "\thtml_cargado(0, '" + p.donde + "');\n" +
               	 "}\n\n\n" + 
               	 "</script>\n\n\n" +
               	 c.pant.cab(p.c(), c.g.lg(p.c(), "Bases_datos"), true) + "<br>";
            sql = "SELECT * FROM bds" + " ORDER BY bd_pre COLLATE NOCASE";
            Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
            ArrayList<String> botones = new ArrayList<String>();
            while (res.moveToNext()) {
            	int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            	if (bd_id != c.bd_id_activa) {
	                D.debug(p.ci(), "#nueva", "<b>BD ID:</b> " + bd_id +
	                		". " +
	                		"<b>BD presentador:</b> " + res.getString(res.getColumnIndex("bd_pre")));
	                botones.add("<td valign='middle' class='boton b_verde' onClick='peticion(\"" + 
                		 js_atributo(peticion_ir) + 
                		 ".XXUIUXX.evento.==.Pulsación BD usar" +
                		 ".XXUIUXX.variable.==.bd_id" +
                		 ".XXUIUXX.valor.==." + bd_id + 
                		 ".XXUIUXX.donde.==." + p.donde +
                		 "\")'>" + 
                		 "<table align='center' width='100%'><tr>" +
                		 "<td align='center' style='width:1.4em'><img src='graficos/db.png' style='width:1.3em'></td>" +
                		 "<td align='center' style='width:1.3em'><img src='graficos/mano_bl.png' style='width:1.3em'></td>" +
                		 "<td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + html_texto(res.getString(res.getColumnIndex("bd_pre"))) + "&nbsp;&nbsp;</td>" + 
                		 "</tr></table>" + 
                		 "</td>");
            	}
            }
            r += c.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Bases de datos");   
            
            if (opciones.contains("Menu_BDs")) {
                ArrayList<String> botones1 = new ArrayList<String>();
                botones1.add("<td valign='middle' onClick='peticion(\"" + 
               		 "Pantalla BD menu" + 
               		 ".XXUIUXX.bd_id.==." + c.bd_id_activa + 
               		 ".XXUIUXX.evento.==.Pulsación botón MENU BD" + 
               		 ".XXUIUXX.donde.==." + p.donde +
               		 "\")' class='boton b_tablas'><table align='center'  width='100%'><tr>" +
               		 "<td align='center' style='width:1.3em'><img src='graficos/db.png' style='width:1em'></td>" +
               		 "<td class='b_interior_bl' align='center'>" + "<font color='#FF8A00'>" + html_texto(BD_get_datos(p.c(), c.bd_id_activa).presentador) + "</font>" + "</td>" + 
               		 "</tr></table></td>");
                botones1.add("<td valign='middle' class='boton b_tablas' onClick='peticion(\"" + 
                      		 "Pantalla BDs escoger" + 
                      		 ".XXUIUXX.evento.==.Pulsación opción BASES DE DATOS" + 
                      		 ".XXUIUXX.donde.==." + p.donde +
                      		 "\")'>" + 
                      		 "<table align='center' width='100%'><tr>" +
                      		 "<td align='center' style='width:1.2em'><img src='graficos/db.png' style='width:1em'></td>" +
                      		 "<td align='center' style='width:1.3em'><img src='graficos/menu_bl.png' style='width:1.2em'></td>" +
                      		 "<td class='b_interior_bl' align='center'>" + 
                      		 c.g.lg(p.c(), "Bases_datos") + 
                      		 "</td>" + 
                      		 "</tr></table></td>\n\n");
                r += "<br><br>" + c.g.tabla_html_botones(p.c(), 80, botones1, 1, 5.0,"Botones menú 1er grupo") + "<br>";   
            }
            res.close();
        } catch (Exception ex){D.error_Exception(p.c(), ex, false);}
        return r;
    }


    /** Funcion que borra una relacion */
    String relacion_borrar(P p) {
        // Deletes a table relation after confirmation, using the same two-call pattern with
        // cli.p_dialogo_confirmar as BD_borrar. The relation is looked up by rowid in
        // tablas_relaciones of the working database and deleted. The relacionado mark of both
        // linked fields is cleared before the relations screen is requested.
        Cursor res;
        String sql, s;
        p.donde("BD (relacion_borrar)");
        Cli c = Ser.cli[p.pd.cid];
        if (c.p_dialogo_confirmar == null) {
            AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + c.g.js(c.g.lg(p.c(), "Relacion_borrar")) + "')");
            c.p_dialogo_confirmar = p.c();
            return "";
        } else {
            P p1 = c.p_dialogo_confirmar.c();
            c.p_dialogo_confirmar = null;
            String rel_id = c.g.valor(p1.c(), "relacion_id");
            // Comillas simples escapadas para usar el valor dentro del SQL
            String rel_id_sql = rel_id == null ? null : rel_id.replace("'", "''");
            sql="SELECT * FROM tablas_relaciones WHERE (rowid='" + rel_id_sql + "')";
            D.debug(p1.ci(), "#relborrar", "<b>Relación ID:</b> " + rel_id + ". <b>SQL:</b> " + sql);
            res = sql_res(p1.c(), sql);
            res.moveToFirst();
            String t1 = res.getString(res.getColumnIndex("tabla1_id"));
            String c1 = res.getString(res.getColumnIndex("campo1_id"));
            String t2 = res.getString(res.getColumnIndex("tabla2_id"));
            String c2 = res.getString(res.getColumnIndex("campo2_id"));
            D.debug(p1.ci(), "", "<b>Tabla 1 ID:</b> " + t1 + ". " +
            		"<b>Campo 1 ID:</b> " + c1 + ". " +
            		"<b>Tabla 2 ID:</b> " + t2 + ". " +
            		"<b>Campo 2 ID:</b> " + c2);
            // Borrar la relación de la tabla de relaciones
            sql = "DELETE FROM tablas_relaciones WHERE (rowid='" + rel_id_sql + "')";
            D.debug(p1.ci(), "", "<b>SQL:</b> " + sql);
    		Ser.bd.sql(p1.c(), sql);      
    		// Both _des tables are updated because a relation marks a field on each side.
    		sql = "UPDATE tabla_" + t1 + "_des SET relacionado='' WHERE (campo_id='" + c1 + "')";
    		Ser.bd.sql(p1.c(), sql);      
    		sql = "UPDATE tabla_" + t2 + "_des SET relacionado='' WHERE (campo_id='" + c2 + "')";
    		Ser.bd.sql(p1.c(), sql);      
            // Actualizar la pantalla de relaciones
            p1.pd.variables = "peticion.==.Pantalla tablas relaciones.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p1.donde;
            s = new SO().peticion(p1.c());
        }  	
    	return s;
    }

    /** Escribe código SQL y lo ejecuta */
    void sql(P p, String sql) {
        // Runs one statement on the working database. BD_ini comes first so the connection exists,
        // and the loop then waits while db_lock is set for the id. execSQL runs a single
        // statement, and errors are caught, so callers see no exception.
        p.donde("BD (sql) 1");
    	Cli c = Ser.cli[p.pd.cid];
    	try {
    		BD_ini(p.c());
            while (Ser.bd.db_lock[c.bd_id_trabajo]) {
            	// Espera a que se desbloquee la base de datos
            }
            db[c.bd_id_trabajo].execSQL(sql);
        } catch (Exception ex){
            D.debug(p.ci(), "", "<font color='red'><b>Error</b></font>. " +
            		"<b>SQL:</b> " + sql, "error");
            D.error_Exception(p.c(), ex, false);
        }
    }

    /** Escribe código SQL y lo ejecuta, indicando idBD */
    void sql(P p, String sql, int bd_id) {
        // Same as above for an explicit bd_id, so the statement can target a database other than
        // the working one.
        p.donde("BD (sql) 2");
        Cli c = Ser.cli[p.pd.cid];
        try {
            BD_ini(p.c(), bd_id);
            while (Ser.bd.db_lock[bd_id]) {
            	// Espera a que se desbloquee la base de datos
            }
        	db[bd_id].execSQL(sql);
        } catch (Exception ex){
            D.debug(p.ci(), "#copia1 #error", "<font color='red'><b>Error</b></font>. " +
            		"<b>BD ID:</b> " + bd_id + ". " +
            		"<b>SQL:</b> " + sql, "error");
            D.error_Exception(p.c(), ex, false);
        }
    }

    /** Escribe código SQL y devuelve su respuesta */
    Cursor sql_res(P p, String sql) {
        // Runs a query on the working database and returns its cursor, which the caller must
        // close. On any error it returns null, so a caller that uses the result at once meets a
        // NullPointerException. It does not wait on db_lock.
        p.donde("BD (sql_res)");
        Cli c = Ser.cli[p.pd.cid];
        Cursor res = null;
        try {
        	BD_ini(p.c());
            res = db[c.bd_id_trabajo].rawQuery(sql, null);
        } catch (Exception ex) {
            D.debug(p.ci(), "#rr", "<b>db[" + c.bd_id_trabajo + "]:</b> " + db[c.bd_id_trabajo] + 
            		". <b>c.bd_id_trabajo:</b> " + c.bd_id_trabajo +
            		". <b>SQL:</b> " + sql,"error");
            D.error_Exception(p.c(), ex, false, "Error exception");
        }
        return res;
    }
    
    /** Escribe código SQL y devuelve su respuesta, indicando número de BD */
    Cursor sql_res(P p, String sql, int bd_id) {
        // Query on an explicit bd_id, with the same null result on error.
        p.donde("BD (sql_res) con bd_id");
        Cursor res = null;
        try {
        	BD_ini(p.c(), bd_id);
            res = db[bd_id].rawQuery(sql, null);
        } catch (Exception ex) {
            D.debug(p.ci(), "<b>SQL:</b> " + sql, "error");
        	D.error_Exception(p.c(), ex, false, "Error exception");
        }
        return res;
    }

    /** Devuelve true si la consulta SQL se ejecuta sin error, false si falla */
    boolean sql_res_prueba(P p, String sql) {
        // True when rawQuery on the working database throws nothing, false otherwise. rawQuery
        // prepares the statement, so syntax errors and unknown tables show up here.
        p.donde("BD (sql_res_prueba)");
    	boolean ok = true;
        Cli c = Ser.cli[p.pd.cid];
    	try {
        	BD_ini(p.c());    		
    		db[c.bd_id_trabajo].rawQuery(sql, null);
    	} catch(Exception ex) {
    		ok = false;
    	}
    	return ok;
    }

    /** Exportar tabla desde main a bd_externa */
    String tabla_exportar_a_BD(P p) {
    	// Copies table c.f_csv_exportar.tabla_id of the active database into the database given by
    	// the request value bd_destino_id, attached as destinoBD to the active connection. The new
    	// id is the destination's highest tablas rowid plus one: 4 gives tabla_5, tabla_5_des and
    	// a tablas row named "<source>_<table>_5". Finally the OK screen is requested.
    	String s = "";
    	p.donde("BD (tabla_exportar_a_BD)");
		Cli c = Ser.cli[p.pd.cid];
		try {
	        int bd_destino_id = Integer.parseInt(c.g.valor(p.c(), "bd_destino_id"));
	        BD_datos bdo = BD_get_datos(p.c(), c.bd_id_activa);
	        BD_datos bdd = BD_get_datos(p.c(), bd_destino_id);
	        String sql = "ATTACH DATABASE '" + bdd.path_archivo + "' AS destinoBD";
	        D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + c.f_csv_exportar.tabla_id + ". " + "<b>BD ID origen:</b> " + c.bd_id_activa + ". " + "<b>BD ID destino:</b> " + bd_destino_id + ". " + "<b>SQL:</b> " + sql);
	        BD_ini(p.c(), c.bd_id_activa);
	        db[c.bd_id_activa].execSQL(sql);
	        // Mayor identificador de tabla en la BD destino
	        sql = "SELECT max(rowid) AS mayor FROM destinoBD.tablas";
	        // sql_res with the active id uses the same cached connection that holds the
	        // attachment, so destinoBD is visible to it.
	        Cursor res = sql_res(p.c(), sql, c.bd_id_activa);
	        int mayor = 0;
	        if (res.moveToFirst()) {
	        	if (res.getString(0) != null) {
	        		mayor = Integer.parseInt(res.getString(0));}
	        }
	        res.close();
	        Tabla t = c.tb.tabla_datos(p.ci(), c.f_csv_exportar.tabla_id);
	        D.debug(p.ci(), 
	        					"#tabla_bd #copia #ficli", 
	        					"<b>BD ID origen:</b> " + c.bd_id_activa + 
	        					". <b>BD ID destino:</b> " + bd_destino_id + 
	        					". <b>BD presentador:</b> " + bdd.presentador + 
	        					". <b>BD destino mayor ID:</b> " + mayor +
	        					". <b>Tabla exportar ID:</b> " + c.f_csv_exportar.tabla_id + 
	        					". <b>Tabla exportar presentador:</b> " + t.presentador + 
	        					". <b>Path BD destino:</b> " + bdd.path_archivo);
	        mayor++;
	        String mayor_st = "" + mayor;
	        D.debug(p.ci(), "#copia1", "<b>Tabla:</b> " + "tabla_" + mayor_st);
	        // Leftover tables with the new names are dropped first so that CREATE does not fail.
	        db[c.bd_id_activa].execSQL("DROP TABLE IF EXISTS destinoBD.tabla_" + mayor_st);
	        db[c.bd_id_activa].execSQL("DROP TABLE IF EXISTS destinoBD.tabla_" + mayor_st + "_des");
	        // CREATE TABLE AS SELECT copies all rows and column names but no constraints or
	        // indexes.
	        db[c.bd_id_activa].execSQL("CREATE TABLE destinoBD.tabla_" + mayor_st + " AS SELECT * FROM main.tabla_" + c.f_csv_exportar.tabla_id);
	        db[c.bd_id_activa].execSQL("CREATE TABLE destinoBD.tabla_" + mayor_st + "_des AS SELECT * FROM main.tabla_" + c.f_csv_exportar.tabla_id + "_des");
	        sql = "DELETE FROM destinoBD.tablas WHERE tabla_id='" + mayor_st + "'";
	        D.debug(p.ci(), "", "Borrando la tabla de <b>tablas</b> si existiera. <b>SQL:</b> " + sql);
	        // sql with the active id also runs on the attached connection, and it waits on db_lock
	        // for that id.
	        sql(p.c(), sql, c.bd_id_activa);
	        String presentador_st = BDst(p.c(), bdo.presentador + "_" + t.presentador + "_" + mayor_st);
	        sql = "INSERT INTO destinoBD.tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + mayor_st + "', '" + mayor_st + "', '" + presentador_st + "', '0', '', '', 'true')";
	        D.debug(p.ci(), "#tabla_bd", "Actualizando la tabla <b>tablas</b>. <b>SQL:</b> " + sql);
	        sql(p.c(), sql, c.bd_id_activa);
	        // Detaching ends the link to the destination file on the active connection.
	        db[c.bd_id_activa].execSQL("DETACH destinoBD");
	        p.pd.variables = "peticion.==.Pantalla tabla exportar a BD OK.XXUIUXX.evento.==.Java" + ".XXUIUXX." + "bd_destino_presentador.==." + bdd.presentador + 
	        		".XXUIUXX." + "tabla_presentador.==." + bdo.presentador + "_" + t.presentador + "_" + mayor_st + ".XXUIUXX.";
	        s = new SO().peticion(p.c());
	    } catch (Exception ex) {
	    	D.error_Exception(p.c(), ex, false);
		}
		return s;
    }

    // TABLAS
    void tablas_auxiliares_actualizar(P pc, int bd_id)
    {
        // Completes the fixed auxiliary tables of bd_id. For each column in
        // tablas_auxiliares_definicion, a missing column is added with ALTER TABLE ADD COLUMN and
        // its NULLs become ''. Missing tables are not created: campo_existe then returns false and
        // the ALTER fails inside sql. Finally, empty tabla_alias values are set to tabla_id.
        pc.donde("BD (tablas_auxiliares_actualizar)");

        try
        {
            D.debug(pc.ci(), "#actualizar1", "<b>Actualizando las TABLAS.</b> <b>Base de datos ubicación:</b> " + Ser.bd.BD_get_datos(pc.c(), bd_id).path_archivo);

            ArrayList<BD_tabla> tabla = tablas_auxiliares_definicion();
            String sql;

            for (BD_tabla ltabla : tabla)
            {
                for (String lcampo : ltabla.campos_definiciones)
                {
                    // The column name is the text before the first space, so "emp_id TEXT DEFAULT
                    // ''" gives "emp_id".
                    String campo_id = lcampo.split(" ")[0];

                    if (!campo_existe(pc.c(), bd_id, ltabla.tabla_id, campo_id))
                    {
                        sql = "ALTER TABLE "+ltabla.tabla_id+" ADD COLUMN "+lcampo;
                        D.debug(pc.ci(), "#actualizar", "CAMPO NO existe. <b>Añadiendo campo:</b> " + lcampo + ". <b>SQL:</b> " + sql);
                        Ser.bd.sql(pc.c(), sql, bd_id);
                    }
                    else
                    {
                        D.debug(pc.ci(), "#actualizar", "<b>Campo EXISTE:</b> " + lcampo + ". <b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + ltabla.tabla_id);
                    }

                    // Checked again so that columns just added are cleaned too. Existing rows of a
                    // column added with a DEFAULT already receive that default.
                    if (campo_existe(pc.c(), bd_id, ltabla.tabla_id, campo_id))
                    {
                        sql = "UPDATE "+ltabla.tabla_id+" SET " + campo_id + "='' WHERE ("+ campo_id + " IS NULL)";
                        D.debug(pc.ci(), "#null", "<b>Quitando valores NULL.</b> <b>BD ID:</b> " + bd_id  + ". <b>SQL:</b> " + sql);
                        Ser.bd.sql(pc.c(), sql, bd_id);
                    }
                }
            }

            // Runs last, after tabla_alias has been added if it was missing.
            sql = "UPDATE tablas SET tabla_alias=tabla_id WHERE (tabla_alias='')";
            sql(pc.c(), sql, bd_id);
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false);
        }
    }

    /**
     * Returns a new list on each call: table names with their full column definitions, which are
     * placed verbatim after ADD COLUMN.
     */
    ArrayList<BD_tabla> tablas_auxiliares_definicion()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.tabla_id = "busquedas";
        ltabla.campos_definiciones.add("emp_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("dis_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("bus_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("enter TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("explica TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tabla TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tablas TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campos TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("condicion TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_fondo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_texto TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "etiquetas";
        ltabla.campos_definiciones.add("padre TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("etiqueta TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "memo";
        // timestamp orders the m_ history rows in BD_memo_in.
        ltabla.campos_definiciones.add("timestamp INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("variable TEXT");
        ltabla.campos_definiciones.add("valor TEXT");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "registros_visitados";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("reg_id TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas";
        // SQLite's ADD COLUMN refuses UNIQUE columns, so on an old table this definition can only
        // be checked, never added.
        ltabla.campos_definiciones.add("tabla_id TEXT NOT NULL UNIQUE");
        ltabla.campos_definiciones.add("tabla_alias TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("registros TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("hal TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("last INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("buscar_todo TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("orden TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("orden_sen TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("orden_listado INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("color_fondo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_texto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("icono TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas_relaciones";
        ltabla.campos_definiciones.add("tabla1_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo1_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tabla2_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo2_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas_url";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("url TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "variables";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("reg_id INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("valor REAL DEFAULT 0");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        tabla.add(ltabla);

        return tabla;
    }

    // TABLAS_DATOS
    void tablas_datos_actualizar(P pc, int bd_id)
    {
        // Makes two passes over bd_id. First, every table whose name ends in _des gets NULLs
        // replaced by '' in its columns and missing field-description columns added. Then, for
        // every tablas entry whose data table exists, missing record columns are added and empty
        // campo_alias values are filled; entries whose data table is gone are deleted from tablas.
        pc.donde("BD (tablas_datos_actualizar)");
        Cli c = Ser.cli[pc.pd.cid];

        try
        {
            D.debug(pc.ci(), "#tcheck", "<u>ENTRANDO</u>");

            Cursor tablas = sql_res(pc.c(), "SELECT name FROM sqlite_master WHERE (type='table')", bd_id);
            String tabla_id;
            String sql;

            while (tablas.moveToNext()){
                tabla_id = tablas.getString(tablas.getColumnIndex("name"));

                // The length test skips names of four characters or fewer; "tabla_3_des" ends in
                // _des and is processed.
                if (tabla_id.length() > 4)
                {
                    if (tabla_id.substring(tabla_id.length() - 4).equals("_des")){
                        sql = "PRAGMA table_info(" + tabla_id + ")";
                        D.debug(pc.ci(), "#loco", "Recabamos información de campos sobre la tabla <b>" + tabla_id + "</b>: " + sql);
                        Cursor c_campos = sql_res(pc.c(), sql, bd_id);

                        String campo_id;
                        boolean st_calculado_existe=false;
                        boolean st_campo_alias_existe=false;
                        boolean st_editable_existe=false;
                        boolean st_formato_existe=false;
                        boolean st_valor_defecto_existe=false;
                        boolean st_relacionado_existe=false;
                        boolean st_formula_existe=false;
                        boolean st_siguiente_existe=false;
                        boolean st_sug_existe=false;

                        while (c_campos.moveToNext()) {
                            campo_id = c_campos.getString(c_campos.getColumnIndex("name"));
                            // Columns whose name starts with rowid are left out of the NULL
                            // cleanup.
                            if (!campo_id.startsWith("rowid")) {
                                D.debug(pc.ci(), "#mirar1", "<b>Campo ID:</b> " + campo_id);

                                sql = "UPDATE " + tabla_id + " SET " + campo_id + "='' WHERE (" + campo_id + " IS NULL)";
                                D.debug(pc.ci(), "#mirar", sql);
                                Ser.bd.sql(pc.c(), sql, bd_id);
                            }

                            if (campo_id.equals("calculado")){st_calculado_existe=true;}
                            if (campo_id.equals("campo_alias")){st_campo_alias_existe=true;}
                            if (campo_id.equals("editable")){st_editable_existe=true;}
                            if (campo_id.equals("formato")){st_formato_existe=true;}
                            if (campo_id.equals("valor_defecto")){st_valor_defecto_existe=true;}
                            if (campo_id.equals("relacionado")){st_relacionado_existe=true;}
                            if (campo_id.equals("formula")){st_formula_existe=true;}
                            if (campo_id.equals("siguiente")){st_siguiente_existe=true;}
                            if (campo_id.equals("sug")){st_sug_existe=true;}
                        }
                        c_campos.close();

                        if (!st_calculado_existe)
                        {
                            campo_id = "calculado";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'false'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>calculado</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_campo_alias_existe)
                        {
                            campo_id = "campo_alias";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>campo_alias</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_editable_existe)
                        {
                            campo_id = "editable";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'true'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>editable</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_formato_existe)
                        {
                            campo_id = "formato";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>formato</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_valor_defecto_existe)
                        {
                            campo_id = "valor_defecto";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>valor_defecto</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_relacionado_existe)
                        {
                            campo_id = "relacionado";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>relacionado</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_formula_existe)
                        {
                            campo_id = "formula";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>formula</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_siguiente_existe)
                        {
                            campo_id = "siguiente";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'false'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>siguiente</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        // sug_tabla and sug_campo are added only together with sug, so the three
                        // are treated as a group keyed on sug.
                        if (!st_sug_existe)
                        {
                            campo_id = "sug";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);

                            campo_id = "sug_tabla";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);

                            campo_id = "sug_campo";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                    }
                }
            }

            tablas.close();

            tablas = sql_res(pc.c(), "SELECT * FROM tablas", bd_id);
            String tabla_presentador;

            while (tablas.moveToNext())
            {
                tabla_id = tablas.getString(tablas.getColumnIndex("tabla_id"));
                tabla_presentador = tablas.getString(tablas.getColumnIndex("presentador"));

                D.debug(pc.ci(), "#tcheck", "<b>c:</b> " + c + ". <b>c.tb:</b> " + c.tb + ". <b>Tabla ID a tratar:</b> "  + tabla_id);
                // tabla_datos_existe_realmente decides whether the data table for this entry
                // exists.
                if (c.tb.tabla_datos_existe_realmente(pc.c(), bd_id, tabla_id))
                {
                    ArrayList<BD_tabla> tabla_samename = tablas_datos_definicion_parcial();
                    for (BD_tabla ltabla: tabla_samename)
                    {
                        for (String lcampo : ltabla.campos_definiciones)
                        {
                            String campo_id = lcampo.split(" ")[0];
                            if (!campo_existe(pc.c(), bd_id, "tabla_" + tabla_id, campo_id))
                            {
                                sql = "ALTER TABLE tabla_"+tabla_id+" ADD COLUMN " + lcampo;

                                D.debug(pc.ci(), "#datos_actualizar1", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + tabla_id  + ". <b>Tabla pre:</b> " + tabla_presentador + ". <b>AÑADIENDO campo:</b> " + lcampo + ". <b>SQL:</b> " + sql);

                                Ser.bd.sql(pc.c(), sql, bd_id);
                            }
                            else
                            {
                                D.debug(pc.ci(), "#datos_actualizar0", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + tabla_id  + ". <b>Tabla pre:</b> " + tabla_presentador + ". <b>Campo YA EXISTE:</b> " + lcampo);
                            }
                        }
                    }

                    // Empty campo_alias values take the field's presentador.
                    sql = "UPDATE tabla_"+tabla_id+"_des SET campo_alias=presentador WHERE (campo_alias='')";
                    sql(pc.c(), sql, bd_id);
                }
                else
                {
                    sql = "DELETE FROM tablas WHERE (tabla_id='"+tabla_id+"')";
                    sql(pc.c(), sql, bd_id);
                }
            }

            tablas.close();
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false, "Error actualizar BD");
        }
    }
    /**
     * A single entry without tabla_id; the caller builds the table name as "tabla_" + id.
     */
    ArrayList<BD_tabla> tablas_datos_definicion_parcial()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.campos_definiciones.add("reg_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sys_id_info TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("etiquetas TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sys_eti TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("timestamp INTEGER DEFAULT 0");
        tabla.add(ltabla);

        return tabla;
    }
    /**
     * The full column set of a field-description table, as one entry without tabla_id.
     */
    ArrayList<BD_tabla> tablas_datos_des_definicion()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.campos_definiciones.add("campo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_alias TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT '????'");
        ltabla.campos_definiciones.add("formato TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("varios TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("boton TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("listado TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("detalle TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("color TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("buscar TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("foto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("nuevaLinea TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("editable TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("pos INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("usar TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("valor_defecto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("relacionado TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("calculado TEXT DEFAULT 'false'");
        ltabla.campos_definiciones.add("formula TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("siguiente TEXT DEFAULT 'false'");
        ltabla.campos_definiciones.add("sug TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sug_tabla TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sug_campo TEXT DEFAULT ''");
        tabla.add(ltabla);

        return tabla;
    }

    void tablas_quitar_NULL(P pc, int bd_id)
    {
        pc.donde("BD (tablas_quitar_NULL)");

        // The integrity check runs before the try, so a failing query here leaves the method with
        // an exception.
        Cursor icheck = sql_res(pc.c(), "PRAGMA integrity_check" ,bd_id);
        icheck.moveToFirst();

        D.debug(pc.ci(), "#repair", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id  + ". <b>Integrity check:</b> " + icheck.getString(icheck.getColumnIndex("integrity_check")));
        icheck.close();

        List<String> q= new ArrayList<>();

        try
        {
            int t=0;
            int c=0;

            BD_datos fbd = BD_get_datos(pc.c(), bd_id);
            String table;
            String column;

            // The work is skipped when path_archivo is empty.
            if (!fbd.path_archivo.equals("")) {
                Cursor tables = sql_res(pc.c(), "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name", bd_id);

                while (tables.moveToNext()) {
                    t += 1;
                    table = tables.getString(tables.getColumnIndex("name"));

                    String sql = "PRAGMA table_info('" + table + "')";
                    D.debug(pc.ci(), "#repair0", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla:</b> " + table);
                    Cursor campos = sql_res(pc.c(), sql, bd_id);

                    while (campos.moveToNext()) {
                        c += 1;
                        column = campos.getString(campos.getColumnIndex("name"));

                        sql = "UPDATE " + table + " SET " + column + "='' WHERE " + column + " IS NULL";
                        D.debug(pc.ci(), "#repair1", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla:</b> " + table  + ". <b>Campo:</b> " + column  + ". <b>SQL:</b> " + sql);
                        q.add(sql);
                    }
                    campos.close();

                }
                tables.close();

                BD_ini(pc.c(), bd_id);

                // These statements run directly on db[bd_id], without the db_lock wait that sql()
                // performs.
                db[bd_id].beginTransaction();
                try {
                    for (String query: q)
                    {
                        db[bd_id].execSQL(query);
                    }
                    db[bd_id].setTransactionSuccessful();
                } finally {
                    db[bd_id].endTransaction();
                }

                q.clear();
            }
            D.debug(pc.ci(), "#t11", "<u>SALIENDO</u>. <b>BD:</b> " + bd_id  + ". <b>Tablas:</b> " + t + ". <b>Campos:</b> " + c);
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false);
        }
    }
}
