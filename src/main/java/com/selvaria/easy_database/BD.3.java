package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BD {

    /**
     * Every handle is indexed directly by bd_id, so ids must be 0 to 119; -1 or 120 and above
     * throw ArrayIndexOutOfBoundsException, which the callers below catch and log.
     */
    static SQLiteDatabase[] db = new SQLiteDatabase[120];
    static BD_openHelper[] db_open = new BD_openHelper[120];

//variables de clase


//<editor-fold desc="BASES DE DATOS">

    //Busca toda la informacion sobre una BD
    BD_datos BD_get_datos(P context, int bd_id) {
        context.donde("BD (BD_get_datos)");

        BD_datos bd = new BD_datos();

        try { //Intento crear BD datos
            bd.id = bd_id;

            String cons = "SELECT * FROM bds WHERE (bd_id='" + bd_id + "')";
            Cursor cur = Ser.bd_sys.sql_res(context.c(), cons);
            // Fields are filled only when exactly one row matches; otherwise the result carries
            // just the id, with every other field left at its default.
            if (cur.getCount() == 1) {
                cur.moveToFirst();
                bd.alias = cur.getString(cur.getColumnIndex("bd_alias"));
                bd.archivo = cur.getString(cur.getColumnIndex("fichero_sqlite"));
                bd.presentador = cur.getString(cur.getColumnIndex("bd_pre"));
                bd.path = cur.getString(cur.getColumnIndex("path"));
                cur.close();

                cons = "SELECT * FROM directorios WHERE (bd_id='" + bd_id + "') AND (fichero_tipo='fotos')";
                Cursor cur2 = Ser.bd_sys.sql_res(context.c(), cons);
                // Only the first directory row of each type is used.
                if (cur2.getCount() > 0) {
                    cur2.moveToFirst();
                    bd.path_fotos = cur2.getString(cur2.getColumnIndex("path"));
                }
                cur2.close();

                cons = "SELECT * FROM directorios WHERE (bd_id='" + bd_id + "') AND (fichero_tipo='CSV')";
                // The first cursor is reused for the CSV query, so the close after the if closes
                // either the unmatched bds cursor or this one.
                cur = Ser.bd_sys.sql_res(context.c(), cons);
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    bd.path_CSV = cur.getString(cur.getColumnIndex("path"));
                }

                // For example, path "/data/x" and archivo "a.sqlite" give "/data/x/a.sqlite".
                bd.path_archivo = bd.path + "/" + bd.archivo;
                // Always 0 here; no backup time is read from the tables.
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
        context.donde("BD (BD_get_id)");

        // Stays -1 when no database has this presentador; with several matches the first row wins.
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
        context.donde("BD (BD_importar)");

        Cli cli = Ser.cli[context.pd.cid];

        String sobreescribir = cli.g.valor(context.c(), "reemplazar");

        D.debug(context.ci(), "#bd_imp", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(context.c()));

        // All three import fields must be non-empty before any file is checked or copied.
        if (!cli.f_bd_imp.archivo.equals("") && !cli.f_bd_imp.archivo_en_ed.equals("") && !cli.f_bd_imp.presentador.equals("")) {
            if (BD_es_Easy_Database(context.c(), cli.f_bd_imp.archivo)) {
                File archivo = new File(cli.f_bd_imp.archivo_en_ed);
                // An empty result means no registered database uses this file name; otherwise it
                // holds the name of the one that does and is shown in the alert.
                String pre_err = BD_archivo_existe(context.c(), archivo.getName());

                if (pre_err.equals("")) {
                    String origen = cli.f_bd_imp.path + "/" + cli.f_bd_imp.archivo;
                    String destino = Device.almacenamiento_interno_privado_path() + "/" + archivo.getName();
                    boolean okCopia = cli.archivos.archivo_copiar(context.c(), origen, destino, true);
                    if (okCopia) {
                        // The source file is deleted only after a successful copy, so a failed
                        // copy leaves it in place.
                        File delorig = new File(origen);
                        delorig.delete();

                        cli.f_bd_crear = new F_bd_crear();
                        cli.f_bd_crear.bd_path = Device.almacenamiento_interno_privado_path();
                        cli.f_bd_crear.bd_archivo = archivo.getName();
                        cli.f_bd_crear.bd_presentador = cli.f_bd_imp.presentador;
                        cli.f_bd_crear.reemplazar = sobreescribir;
                        // -1 is passed as the id; BD_nueva takes its settings from f_bd_crear
                        // filled above.
                        BD_nueva(context.c(), -1);
                    } else {
                        D.debug(context.ci(), "", "Error al copiar el archivo", "error");
                    }

                    // Every exit path drops the last memory entry before returning its screen or
                    // alert.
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
        context.donde("BD (BD_ini) 1");

        Cli cli = Ser.cli[context.pd.cid];

        // -1 means no working database is chosen; the stored "BD_activa_id" is used, defaulting to
        // 0.
        if (cli.bd_id_trabajo == -1) {
            cli.bd_id_trabajo = cli.g.memo_int("BD_activa_id", "0");
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(context.c(), cli.bd_id_trabajo).alias;
        }
        BD_ini(context.c(), cli.bd_id_trabajo);
    }

    //Abre la BD y la pone en las variables db_open y db
    public void BD_ini(P context, int bd_id) {

        context.donde("BD (BD_ini) 2");

        Cli cli = Ser.cli[context.pd.cid];

        try { //Intento abrir la BD
            //Creo BD_openHelper (db_open)
            String error_bd = "";
            // The helper is created once per id and reused by later calls until BD_mover clears
            // it.
            if (db_open[bd_id] == null) {
                BD_datos BD = BD_get_datos(context.c(), bd_id);
                try {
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
                    db[bd_id] = db_open[bd_id].getReadableDatabase();
                } catch (SQLiteException e) {
                    String extra = "NO pude abrirla para lectura. ";
                    //Intento solucionar con reset y cerrar
                    try {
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

    public void BD_template_assets_copy(P context, String path_carpeta, String path_archivo) {
        context.donde("BD_assets_copy");

        Cli cli = Ser.cli[context.pd.cid];

        D.debug(context.ci(), "#flujo12", "<u>ENTRANDO</u>");

        try {
            //Traigo la BD de ASSETS a sistema
            String BD_original = "business_template.sqlite";

            // This File is relative to the process directory, not to the assets; its size and path
            // only go to the log.
            File BD_or_file = new File("sistema/" + BD_original); //verifico los datos del asset
            String path_copia = path_carpeta + "/" + path_archivo;
            D.debug(context.ci(), "#assets", "Path BD origen: " + "sistema/" + BD_original + ". Archivo path: " + BD_or_file.getAbsolutePath() + ". Tamaño: " + BD_or_file.length() + ". Nombre: " + BD_or_file.getName() + ". Path BD COPIA: " + path_copia);

            InputStream myInput_assets = A.aaa.getAssets().open("sistema" + "/" + BD_original); // Open your local db as the input stream
            // available() is an estimate of readable bytes, used only for the log.
            D.debug(context.ci(), "#assets", "ASSETS path archivo: sistema" + "/" + BD_original + ". Tamaño: " + cli.archivos.bytes_2_GB(myInput_assets.available()) + " (" + myInput_assets.available() + " bytes)");
            // FileOutputStream creates or overwrites the target, so an existing file at this path
            // is replaced by the template.
            OutputStream myOutput_data = new FileOutputStream(path_copia); // Open the empty db as the output stream
            byte[] buffer = new byte[1024]; // transfer bytes from the inputfile to the outputfile
            int length;
            // read returns -1 at end of stream, which ends the copy.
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
        }
    }

//</editor-fold>


//<editor-fold desc="MEMO">


    String BD_memo(P context, String variable) {
        context.donde("BD (BD_memo) 1");

        Cli cli = Ser.cli[context.pd.cid];

        return BD_memo(context.c(), cli.bd_id_activa, variable);
    }

    //Saca el valor de una variable en BD memo
    String BD_memo(P context, int bd_id, String variable)
    {
        context.donde("BD (BD_memo) 2");

        Cli cli = Ser.cli[context.pd.cid];

        D.debug(context.ci(), "#busi", "<u>ENTRANDO</u>");

        String valor = "";
        try {
            String tabla = "memo";
            if (BD_tipo(context.c(), bd_id).equals("business")) {
                tabla = "sys_Memo";
            }

            String cons = "SELECT * FROM " + tabla + " WHERE (variable='" + BDst(context.c(), variable) + "')";
            D.debug(context.ci(), "#bdmemo #busi", "<b>BD ID:</b> " + bd_id + ". <b>variable:</b> " + variable);
            Cursor cur = sql_res(context.c(), cons, bd_id);
            int rds = cur.getCount();
            // A plain variable returns its first row, or "" when absent; an "m_" variable returns
            // every row with ";" after each, for example rows "a" and "b" give "a;b;".
            if (!variable.startsWith("m_")) {
                if (rds > 0) {
                    cur.moveToFirst();
                    valor = cur.getString(cur.getColumnIndex("valor"));
                }
            } else {
                while (cur.moveToNext()) {
                    String valor_parcial = cur.getString(cur.getColumnIndex("valor"));
                    valor += valor_parcial + ";";
                }
            }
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
        context.donde("BD (BD_memo_in) 1");

        Cli cli = Ser.cli[context.pd.cid];

        BD_memo_in(context.c(), cli.bd_id_activa, variable, valor);
    }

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

            // The table follows the type of the active database held in cli, whatever bd_id is
            // passed.
            String tabla = "memo";
            if (cli.bd_activa_tipo.equals("business")) {
                tabla = "sys_Memo";
            }

            String variable_sql = BDst(context.c(), variable);
            String valor_sql = BDst(context.c(), valor);

            String cons = "SELECT * FROM " + tabla + " WHERE (variable='" + variable_sql + "')";
            Cursor cur = sql_res(context.c(), cons, bd_id);
            int rds = cur.getCount();

            String sql = "";
            if (!variable.startsWith("m_")) {
                if (rds > 0) {
                    sql = "UPDATE " + tabla + " SET valor='" + valor_sql + "' WHERE (variable='" + variable_sql + "')";
                } else {
                    sql = "INSERT INTO " + tabla + " (variable, valor) VALUES (" + "'" + variable_sql + "', '" + valor_sql + "')";
                }
            } else {
                // Variables starting with "m_" are a history list: an existing row with the same
                // value is removed first, so re-adding a value moves it to the newest position
                // instead of duplicating it.
                String sql_del = "DELETE FROM " + tabla + " WHERE (variable='" + variable_sql + "' AND valor='" + valor_sql + "')";
                sql(context.c(), sql_del, bd_id);

                // rds was counted before the delete above, so the list never grows past 21 rows:
                // at 20 rows the insert makes 21, and from 21 on the oldest timestamp is dropped
                // before each insert.
                if (rds > 20) {
                    String sql_del2 = "DELETE FROM " + tabla + " WHERE rowid IN (SELECT rowid FROM " + tabla + " WHERE (variable='" + variable_sql + "') " + "ORDER BY timestamp ASC" + " LIMIT 1)";
                    sql(context.c(), sql_del2, bd_id);
                }

                // Only "m_" rows get a timestamp, because the trimming query above orders by it.
                sql = "INSERT INTO " + tabla + " (variable, valor, timestamp) VALUES (" + "'" + variable_sql + "', '" + valor_sql + "', " + Fecha.timestamp() + ")";
            }
            sql(context.c(), sql, bd_id);
            D.debug(context.ci(), "#busi", "Variable: " + variable + ". Valor: " + valor + ". SQL: " + sql);

        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
    }


    //Devuelve un memo como integral. Si no existe, 0.
    int BD_memo_int(P context, int bd_id, String variable) {
        context.donde("BD (BD_memo_int)");

        String valor = BD_memo(context.c(), bd_id, variable);
        int num = 0;
        try {
            // An empty, missing or non-numeric value gives 0; an "m_" list always fails here
            // because of its trailing ";".
            num = Integer.parseInt(valor);
        } catch (Exception e) {}
        D.debug(context.ci(), "#busi", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>Salida:</b> " + num);
        return num;
    }


    //Devuelve un memo como long. Si no existe, 0.
    long BD_memo_long(P context, int bd_id, String variable) {
        context.donde("BD (BD_memo_long)");

        String valor = BD_memo(context.c(), bd_id, variable);
        long num = 0;
        try {
            // Same rule as BD_memo_int: anything Long.parseLong rejects yields 0.
            num = Long.parseLong(valor);
        } catch (Exception e) {}
        return num;
    }


    //Revisa todos los registros de la bd memo
    void BD_memos_ver(P context) {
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

    void BD_modificacion_timestamp(P context) {
        context.donde("BD (BD_modificacion_timestamp)");

        Cli cli = Ser.cli[context.pd.cid];

        SimpleDateFormat format_date = new SimpleDateFormat("dd-MM-yyyy");
        // These are UPDATEs only: the fecha_update, hora_update and timestamp_update rows must
        // already exist in memo, or nothing is stored.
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

        context.donde("BD (BD_mover)");

        Cli cli = Ser.cli[context.pd.cid];

        String siguiente = "";
        try {
            D.debug(context.ci(), "#mover", "<b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Path destino:</b> " + destino_path);
            BD_datos original = BD_get_datos(context.c(), cli.bd_id_trabajo);

            if (!original.path.equals(destino_path)) {
                // Waits until no other operation holds the lock for this database, then takes it
                // for the whole move.
                while (Ser.bd.db_lock[cli.bd_id_trabajo]) {
                    //espera activa hasta que se libere el bloqueo
                }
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
                while (i < files.length) {
                    D.debug(context.ci(), "#mover #nn", "<b>Nombre archivo pre:</b> " + files[i].getName() + " (" + files[i].length() + ")");
                    // Every file whose name starts with the database file name moves with it, such
                    // as journal or WAL files beside a.sqlite.
                    if (files[i].getName().startsWith(original.archivo)) {
                        if (!cli.archivos.archivo_mover(context.c(), original.path, files[i].getName(), destino_path)) {
                            fallo = true;
                        }
                    }
                    i++;
                }

                // The stored path is changed only when every file moved; after any failure bds
                // keeps the old path.
                if (!fallo) {
                    String cons = "UPDATE bds SET path='" + BDst(context.c(), destino_path) + "' WHERE (bd_id='" + cli.bd_id_trabajo + "')";
                    D.debug(context.ci(), "#mover", "<b>SQL:</b> " + cons);
                    Ser.bd_sys.sql(context.c(), cons);
                    D.debug(context.ci(), "#mover", "BD movida con éxito. <b>BD nuevo path:</b> " + destino_path);

                    // The lock is released here because this branch returns before the release at
                    // the end.
                    Ser.bd.db_lock[cli.bd_id_trabajo] = false;
                    return pantalla_BD_ajustes(context.c());
                } else {
                    D.debug(context.ci(), "#mover", "<u>Error</u>. <b>From:</b> " + original.path + "/" + original.archivo + ". <b>To:</b> " + destino_path + "/" + original.archivo);
                    siguiente = cli.g.dialogo_alerta(context.c(), cli.g.lg(context.c(), "atencion"), cli.g.lg(context.c(), "error"));
                }

            } else {
                D.debug(context.ci(), "#mover", "BD movida NO. Origen igual que destino");
                // Same source and destination: nothing is moved and the previous screen is shown.
                siguiente = A.aaa.atras(context.c());
            }

        } catch (Exception e) {
            // The lock is also released on exceptions so later moves do not wait forever.
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;
            D.error_Exception(context.c(), e, false, "Error mover BD");
        }
        Ser.bd.db_lock[cli.bd_id_trabajo] = false;
        D.debug(context.ci(), "#mover", "<u>SALIENDO</u>: " + cli.bd_id_trabajo);
        return siguiente;
    }

    //Nombra una BD
    String BD_nombrar(P context, String caso, String nuevo_BD_pre) {
        context.donde("BD (BD_nombrar)");

        Cli cli = Ser.cli[context.pd.cid];

        // Trimmed before the lookup, so names differing only in outer spaces count as equal.
        nuevo_BD_pre = nuevo_BD_pre.trim();
        String siguiente = "";

        D.debug(context.ci(), "#bd_nombrar", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>BD nuevo presentador:</b> " + nuevo_BD_pre + ". <b>Caso:</b> " + caso);
        try {
            //Miro si el nombre propuesto existe
            String cons = "SELECT * FROM bds WHERE (bd_pre='" + BDst(context.c(), nuevo_BD_pre) + "')";
            Cursor cur = Ser.bd_sys.sql_res(context.c(), cons);

            boolean nombre_ya_existe = false;
            // Any matching row counts, including the working database's own name, so renaming to
            // the current name shows the alert.
            while (cur.moveToNext()) { //Si hay algún registro, el nombre ya existe
                nombre_ya_existe = true;
            }
            D.debug(context.ci(), "#bd_nombrar", "<b>¿Nuevo nombre ya existe?:</b> " + nombre_ya_existe + ". <b>SQL para mirar si existe:</b> " + cons);

            if (!nombre_ya_existe) {
                // "renombrar" updates the registry, "importar" only stores the name for
                // BD_importar, and any other caso changes nothing.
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

        // "" means the name was accepted; otherwise it holds the alert dialog.
        return siguiente;
    }

}
