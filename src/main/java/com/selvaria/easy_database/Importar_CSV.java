package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance fields beyond two constants. All import state sits in the Cli entry, in
 * statics of Ser and Cli, or in the database, so the fresh instances created inside the worker
 * threads work on the same import as the screen that started them.
 */
public class Importar_CSV {

    /**
     * Sent as the User-Agent header of the GET request that fetches an Internet CSV in
     * importando_CSV_proLargo. The header screen and the preview open their URLs without setting
     * it.
     */
    private final static String USER_AGENT = "Mozilla/5.0";
    private static final String POST_PARAMS = "ejemplodePOST=valor";

    /**
     * Maps the incidence text the worker left in c.imp_csv_incidencia to the message that is
     * returned and put into Ser.basura, and decides whether to drop tables. The tests are separate
     * ifs rather than else-ifs, but at most one matches because the texts differ. Only the
     * finished and cancelled outcomes clear borrar_tabla. Every other text, including one not
     * listed here, keeps it true and runs the drop block below.
     */
    String importacion_terminada(P p) {
        // Es llamado al finalizar un proceso de importación desde 'importando_CSV_proLargo()'
        p.donde("Importar_CSV (importacion_terminada)");
        Cli c = Ser.cli[p.pd.cid];
        // Both tabla_id and imp_adonde come from G.valor on the request values, not from the
        // c.imp_* fields the worker used, so the tables dropped below are the ones named by those
        // request values.
        String tabla_id = G.valor(p.c(), "tabla_id");
        String salida = "";
        String imp_adonde = G.valor(p.c(), "imp_adonde");
        // alerta is only read at the end, where it gates AA.aa.memoria_vaciar. It is set for the
        // finished, cancelled and missing-file outcomes.
        boolean alerta = false;
        boolean borrar_tabla = true;   // Borrar las tablas de la importación fallida

        D.debug(p.ci(), "#impt", "<b>Incidencia:</b> " + c.imp_csv_incidencia + ". " +
                "<b>Incidencia info:</b> " + c.imp_csv_incidencia_info);
        // An empty incidence means the worker ran through without recording a problem, so it is
        // read as a finished load before the cases below are tested.
        if (c.imp_csv_incidencia.equals("")) c.imp_csv_incidencia = "Carga terminada";

        // A cancel leaves the worker's seguir flag true, so the rows read before the cancel were
        // still committed and moved into the final table. That is why this case keeps the tables,
        // like a finished load, and only changes the status word given to campos_calculados.
        if (c.imp_csv_incidencia.equals("Carga cancelada")) {
            salida = G.lg(p.c(), "error_carga4");               // Carga cancelada
            new Campos().campos_calculados(p.c(), "", "", "Cancelada");
            alerta = true;
            borrar_tabla = false;
        }
        if (c.imp_csv_incidencia.equals("Carga terminada")) {
            salida = G.lg(p.c(), "error_no");
            new Campos().campos_calculados(p.c(), "", "", "Carga terminada");
            alerta = true;
            borrar_tabla = false;
        }
        // The info the worker built follows a red bold heading; in single mode that info holds
        // both field counts, the record and the raw line. Setting c.imp_csv_error makes
        // pantalla_importando_CSV show the help button instead of the table buttons once polling
        // stops.
        if (c.imp_csv_incidencia.equals("CSV Error número de campos")) {
            String salida2 = "<font color=red><b>" + G.lg(p.c(), "error_csv_numero_campos") +
                    "</b></font>";  // Error en el número de campos del CSV
            salida = salida2 + "<br><br>" + c.imp_csv_incidencia_info;
            c.imp_csv_error = true;
        }
        if (c.imp_csv_incidencia.equals("error_de_tipo")) {
            salida = G.lg(p.c(), "error_de_tipo") + ". ";       // Error de tipo de dato.
            c.imp_csv_error = true;
        }
        if (c.imp_csv_incidencia.equals("error primera línea")) {
            salida = G.lg(p.c(), "error_primera_linea");       // Error en primera línea.
            c.imp_csv_error = true;
        }
        if (c.imp_csv_incidencia.equals("error lectura fichero")) {
            salida = G.lg(p.c(), "error_carga2");              // Error de lectura.
            c.imp_csv_error = true;
        }
        D.debug(p.ci(), "#impt", "Importar_CSV (importacion_terminada). <b>Salida:</b> " + salida);
        // Rebuilds from Cli.campos_pre_tabla and Cli.campos_pre_fi the same text the worker
        // already stored in c.imp_csv_incidencia_info. Those counts are static fields of Cli, not
        // fields of the entry c.
        if (c.imp_csv_incidencia.equals("Error campos")) {
            // El número de campos existentes en el fichero del CSV y en la tabla no coinciden exactamente. NO sigue.
            c.imp_csv_error = true;
            D.debug(p.ci(), "#impt", "Error campos. " +
                    "<b>Campos en la tabla:</b> " + Cli.campos_pre_tabla + ". <b>Campos en el CSV:</b> " + Cli.campos_pre_fi);
            salida = G.lg(p.c(), "error_carga3") + ".<br><br>" +
                    G.lg(p.c(), "Campos_tabla_existente") + ": " + Cli.campos_pre_tabla + ".<br><br>" +
                    G.lg(p.c(), "Campos_tabla_importada") + ": " + Cli.campos_pre_fi + ".<br>";   // Error campos.
        }
        // The info already holds the not-found text with the file name or the last URL segment, so
        // it becomes the whole message. alerta is set, but borrar_tabla stays true, so the drop
        // block still runs.
        if (c.imp_csv_incidencia.equals("fichero inexistente")) {
            salida = c.imp_csv_incidencia_info;
            c.imp_csv_error = true;
            alerta = true;
        }
        if (c.imp_csv_incidencia.equals("no cargo")) {
            salida = G.lg(p.c(), "error_carga1") + ".";
            c.imp_csv_error = true;
        }
        if (c.imp_csv_incidencia.equals("error fecha")) {
            salida = G.lg(p.c(), "error_fecha") + ".";          // Error para establecer fecha.
            c.imp_csv_error = true;
        }
        // Fallback for an incidence that matched no case but left info text: the info alone
        // becomes the message, starting with <br> because salida was empty. When a case already
        // produced text, the info is not added here.
        if (!c.imp_csv_incidencia_info.equals("") && salida.equals("")) salida += "<br>" + c.imp_csv_incidencia_info + ".";

        D.debug(p.ci(), "#impt", "<b>Borrar la tabla:</b> " + borrar_tabla + ". " +
                "<b>imp_adonde:</b> " + imp_adonde + ". <b>Alerta:</b> " + alerta);
        // For a new table, the catalogue row in tablas goes, along with tabla_<id>_des and
        // tabla_<id>. For an existing table, only the two temporary tables are dropped, so its
        // earlier rows survive. Example: tabla_id 7 drops tabla_7_temp and tabla_7_des_temp, plus
        // tabla_7_des and tabla_7 when imp_adonde is tabla_nueva.
        if (borrar_tabla) {
            // Debemos borrar la tabla
            if (imp_adonde.equals("tabla_nueva")) {
                // Every direct use of Ser.bd.db[c.bd_id_trabajo] in this class comes after a
                // Ser.bd.BD_ini call. The DELETE binds the id as a parameter, while the DROP
                // statements concatenate it into the table name.
                Ser.bd.BD_ini(p.c());
                Ser.bd.db[c.bd_id_trabajo].execSQL("DELETE FROM tablas WHERE (tabla_id=?)", new Object[]{tabla_id});

                String sql = "DROP TABLE IF EXISTS tabla_" + tabla_id + "_des";
                Ser.bd.sql(p.c(), sql);

                sql = "DROP TABLE IF EXISTS tabla_" + tabla_id;
                Ser.bd.sql(p.c(), sql);
            }
            // Borramos la tabla temporal
            String sql = "DROP TABLE IF EXISTS tabla_" + tabla_id + "_temp";
            Ser.bd.sql(p.c(), sql);

            sql = "DROP TABLE IF EXISTS tabla_" + tabla_id + "_des_temp";
            Ser.bd.sql(p.c(), sql);

            // Loop with an empty body that keeps polling inTransaction() on the working database
            // until it returns false; only then is the failed load reported.
            while (Ser.bd.db[c.bd_id_trabajo].inTransaction()) {
            }     // Esperamos que las sentencias SQL anteriores surtan efecto
            HTTP.aviso_enviar_proLargo_th(p.c(), "Cargar error", "Error al cargar\n\n");
        }

        // The result message is placed between single quotes in a JavaScript call string, followed
        // by a 'JS_Cargar CSV solicitar info' request. The whole string is stored in the static
        // Ser.basura.
        Ser.basura = "JS: mensaje_poner('" + salida + "');peticion('JS_Cargar CSV solicitar info')";

        if (alerta) {
            // Runs only for a web client whose import targeted a new table and ended with alerta
            // set, that is, a finished, cancelled or missing-file outcome. The else branch only
            // logs the field counts and the message.
            if (p.pd.cliente.equals("Cliente web") && imp_adonde.equals("tabla_nueva")) AA.aa.memoria_vaciar(p.c());
        } else {
            D.debug(p.ci(), "#impt", "Importar_CSV (importacion_terminada). Prueba. " +
                    "<b>Campos tabla:</b> " + Cli.campos_pre_tabla + ". <b>Campos fichero CSV:</b> " + Cli.campos_pre_fi + ". " +
                    "<b>Salida:</b> " + salida);
        }
        // The worker threads call cancelable(false) before starting, so this call turns it back on
        // at the end of every import; in a batch that happens once per table.
        new SO().cancelable(p.c(), true);
        return salida;
    }

    /**
     * Background worker for one file. With modo_imp empty, the settings are the c.imp_* fields the
     * screens set; with 'lote', they are parsed from c.var. It opens the source, groups lines into
     * records with Registro, checks the header record against the table, turns each data record
     * into an INSERT on tabla_<id>_temp, and on success moves the rows into tabla_<id>. Progress
     * goes to the _csv or _lote progress strings of c, depending on the mode, and it ends by
     * calling importacion_terminada.
     */
    void importando_CSV_proLargo(P p, String modo_imp) {
        p.donde("Importar_CSV (importando_CSV_proLargo)");
        Cli c = Ser.cli[p.pd.cid];

        // modo_imp. Si se viene de una llamada desde la función 'importando_CSVs_proLargo'
        // este parámetro vendrá a 'lote'. Si se viene de un solo fichero vendrá a ''.
        new Device().pantalla_mantener_encendida(p.c(), true);   // No bloquear la pantalla mientras dura la carga.
        // Resets the cancel flag, progress lines and incidence fields before reading anything, so
        // a previous run's cancel or error cannot end this one early. The polling screen and
        // importacion_terminada read these same fields.
        c.proceso_cancelar = false;
        c.html_pantalla_importando_csv_ultima = "";
        c.html_pantalla_importando_lote_ultima = "";
        c.imp_csv_incidencia = "";
        c.imp_csv_incidencia_info = "";
        c.imp_csv_error = false;

        // Pending INSERT statements. The list is run in one transaction and cleared after every
        // 5000th row, and once more after the file ends.
        List<String> v_sql = new ArrayList<>();

        Tablas tabla = new Tablas();
        Campos campo = new Campos();
        boolean seguir;         // El proceso interno de carga ha ido bien.
        // errorFichero is 1 only when the file or URL could not be found or the header field check
        // failed. It also decides whether br is closed at the end and whether the failure path
        // drops the temporary table.
        int errorFichero;       // 1 si no se ha podido acceder al fichero o la primera línea no coincide con la tabla

        try {
            D.debug(p.ci(), "#tab", "<u>ENTRANDO</u>. <b>modo_imp:</b> " + modo_imp + ". <b>c.var:</b> " + c.var + ". " + c.imp_var_debug(p.c()) + "\n" +
                    "<b>VARS:::</b>\n=================\n" + G.var_humanizar(p.c(), p.pd.variables));

            // A new table combined with append 'Si' is only reported through
            // HTTP.aviso_enviar_proLargo_th; the load carries on with both values as they are.
            if (c.imp_adonde.equals("tabla_nueva") && c.imp_append.equals("Si"))
                HTTP.aviso_enviar_proLargo_th(p.c(), "Error silencioso grave ATENCION", "Tema valores contradictorios en adonde y append");

            // The target table id is copied into c.editar_tabla_id before any reading starts, in
            // both modes.
            c.editar_tabla_id = c.imp_tabla_id;

            // Single mode: the imp_* fields were set by the earlier screens, so only the presenter
            // and alias are fetched. They are used for the progress header and for the parameter
            // string saved at the end.
            if (modo_imp.equals("")) {
                Tabla t = tabla.tabla_datos(p.c(), c.imp_tabla_id);
                c.html_pantalla_importando_csv = G.lg(p.c(), "tabla") + ": <font color=\"blue\"><b>" + t.presentador + "</b></font>";
                c.imp_tabla_alias = t.alias;
                c.imp_tabla_pre = t.presentador;
            } else {
                Hashtable<String, String> tt = new Hashtable<>();
                tt = G.entradas(p.c(), c.var);
                c.imp_adonde = G.entrada_get(tt, "adonde");
                c.imp_append = G.entrada_get(tt, "append");
                // With adonde forced to tabla_existente, the failure paths here and in
                // importacion_terminada never remove the catalogue row or the final table of a
                // batch table; they only drop temporary tables.
                if (modo_imp.equals("lote")) c.imp_adonde = "tabla_existente";     // En lote vamos a usar siempre esta parte.
                c.imp_codif = G.entrada_get(tt, "codif");
                c.imp_path = G.entrada_get(tt, "dir");
                c.imp_fich = G.entrada_get(tt, "fich");
                c.imp_modo = G.entrada_get(tt, "modo");
                c.imp_origen = G.entrada_get(tt, "origen");
                // Variables antiguas: 'traza' a 'SD' sin origen indica el dispositivo
                if (G.entrada_get(tt, "traza").equals("SD") && c.imp_origen.equals(""))
                    c.imp_origen = "Dispositivo";
                c.imp_tabla_id = G.entrada_get(tt, "tabla_id");
                c.imp_tabla_alias = G.entrada_get(tt, "tabla_alias");
                c.imp_tabla_pre = new Tablas().tabla_datos(p.c(), c.imp_tabla_id).presentador;
                c.imp_url = G.entrada_get(tt, "url");
                D.debug(p.ci(), "#codif", "Codificación: " + c.imp_codif);

                // Batch entries are prepended, so the newest message is at the top of
                // c.html_pantalla_importando_lote. Every later batch entry in this method does the
                // same, with a time prefix.
                c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": " + G.lg(p.c(), "tabla") + ": <font color=\"blue\"><b>" +
                        new Tablas().tabla_datos(p.c(), c.imp_tabla_id).presentador + "</b></font>.<hr>" + c.html_pantalla_importando_lote;

                String texto = "Lote. " + c.imp_var_debug(p.c());
                D.debug(p.ci(), "#lote", texto);
            }
            // Keeps a list of URLs per table in tablas_url. The pair is inserted only when the
            // SELECT returns no row, so a repeated import from the same URL adds nothing.
            // pantalla_origen_internet lists these rows as earlier URLs.
            if (!c.imp_url.equals("")) {
                Ser.bd.BD_ini(p.c());
                Cursor cu = Ser.bd.db[c.bd_id_trabajo].rawQuery("SELECT * FROM tablas_url WHERE (tabla_id=?) AND (url=?)",
                        new String[]{c.imp_tabla_id, c.imp_url});
                if (cu.getCount() == 0) {
                    // No existe URL en la tabla URL. La añadiremos.
                    String sql = "INSERT INTO tablas_url (tabla_id, url) VALUES (?, ?)";
                    Ser.bd.db[c.bd_id_trabajo].execSQL(sql, new Object[]{c.imp_tabla_id, c.imp_url});
                }
                cu.close();
            }
            // Fills tabla.campos_datos_sql_crear with the column definitions of the target table.
            // They are used only when the temporary table is created at the header record.
            tabla.tabla_existente_campos(p.c(), c.imp_tabla_id);
            String sql = "";
            D.debug(p.ci(), "", "<b>Campos crear:</b> " + tabla.campos_datos_sql_crear);

            BufferedReader br = null;
            String path_fich_a_importar;
            // Only the exact text 'Dispositivo' selects the local file; every other origen value
            // is treated as a URL.
            if (c.imp_origen.equals("Dispositivo")) {
                // Origen 'Dispositivo'
                if (modo_imp.equals("")) {
                    c.html_pantalla_importando_csv = G.lg(p.c(), "fichero_abriendo") + ": <font color=\"blue\"><b>" + c.imp_fich + "</b></font>" +
                            "<br>" + c.html_pantalla_importando_csv;
                } else {
                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": " + G.lg(p.c(), "fichero_abriendo") + ": <font color=\"blue\"><b>" + c.imp_fich +
                            "</b></font>" + ".<br>" + c.html_pantalla_importando_lote;
                }

                // The file is c.imp_fich inside c.imp_path. When it does not exist, the 'fichero
                // inexistente' incidence is set with the name in blue, seguir stops the load, and
                // errorFichero 1 skips both the later close and the cleanup in this method.
                File fichero_import = new File(c.imp_path, c.imp_fich);
                if (!fichero_import.exists()) {
                    seguir = false;
                    errorFichero = 1;
                    c.imp_csv_incidencia = "fichero inexistente";
                    c.imp_csv_incidencia_info = G.lg(p.c(), "fichero_no_existe") + ": <font color=\"blue\"><b>" + c.imp_fich + "</b></font>";
                } else {
                    seguir = true;
                    errorFichero = 0;
                }
                if (seguir) {
                    try {
                        // Charset.forName throws an unchecked exception for an unknown or
                        // unsupported name. That exception is not one of the types caught here, so
                        // it reaches the outer catch and the load ends as 'no cargo'.
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(fichero_import),
                                Charset.forName(c.imp_codif)));
                    } catch (FileNotFoundException e) {
                        D.error_Exception_void(p.c(), e);
                        seguir = false;
                        br = null;
                    }
                }
            } else {
                // Origen 'Internet'
                if (modo_imp.equals("")) {
                    c.html_pantalla_importando_csv = G.lg(p.c(), "fichero_abriendo") + ": <font color=\"blue\">" + c.imp_url + "</font>" +
                            ".<br>" + c.html_pantalla_importando_csv;
                } else {
                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": " + G.lg(p.c(), "fichero_abriendo") + ": <font color=\"blue\">" +
                            c.imp_url + "</font>" + ".<br>" + c.html_pantalla_importando_lote;
                }

                // The text after the last '/' is used only in the not-found message: for a URL
                // ending in /dir/datos.csv it is datos.csv. A URL without '/' gives the whole URL,
                // since lastIndexOf then returns -1.
                int pos = c.imp_url.lastIndexOf("/");
                path_fich_a_importar = c.imp_url.substring(pos + 1);

                D.debug(p.ci(), "", "<b>URL:</b> " + c.imp_url);
                URL url = new URL(c.imp_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", USER_AGENT);
                // Only status 200 opens the body. Any other code, such as 404, is reported as a
                // missing file with errorFichero 1. A connection failure throws from
                // getResponseCode and ends in the outer catch.
                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    br = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName(c.imp_codif)));
                    StringBuffer response = new StringBuffer();
                    seguir = true;
                    errorFichero = 0;
                } else {
                    c.imp_csv_incidencia = "fichero inexistente";
                    c.imp_csv_incidencia_info = G.lg(p.c(), "fichero_no_existe") + ": " + path_fich_a_importar;
                    seguir = false;
                    br = null;
                    errorFichero = 1;
                }
            }

            // reg_tabla_datos counts the rows turned into INSERTs. It also supplies each row's
            // explicit _id, starting at 1, and the registros value written to tablas on replace.
            // campos_primera_linea holds the field count of the header.
            int reg_tabla_datos = 0;
            int campos_primera_linea = 0;
            if (seguir) {
                D.debug(p.ci(), "", "<b>Comienzo a tratar fichero CSV</b>");
                // Se ha abierto el fichero a importar. Pasamos los registros al buffer de la BD.
                String linea = "";
                // Passed to Registro.registro_completo with each line. It is 'campos_nombre' until
                // the first data record has been handled, and 'datos' from then on.
                String es_registro = "campos_nombre";
                boolean ultimo_registro = false;
                int cont_linea = 0;
                int cont = 0;
                // c.separador starts as a space. If it is still a space once the header record is
                // complete, ',' is used for the rest of the file.
                c.separador = ' ';
                Registro r = new Registro();

                // Each outer pass builds one record: the inner loop feeds lines to Registro until
                // it reports the record complete. One record may therefore span several lines,
                // which is why records (cont) and lines (cont_linea) are counted apart. A null
                // from readLine ends both loops, and a record still incomplete at that point is
                // not processed.
                while (ultimo_registro == false && seguir) {
                    r.inicializar();
                    while (!r.registro_esta_completo && ultimo_registro == false && seguir) {
                        linea = br.readLine();
                        if (linea != null) {
                            cont_linea++;
                            r.registro_completo(p.c(), linea, c.separador, es_registro);
                        } else {
                            ultimo_registro = true;
                        }
                    }
                    cont++;
                    if (!ultimo_registro) {
                        // cont 1 is the header record, and it must have ended on the first line of
                        // the file. A header that took more lines (cont_linea above 1) ends the
                        // load with 'error primera línea'.
                        if (cont == 1) {
                            // --------------------------
                            // Primer registro. Comprobar
                            if (cont_linea == 1) {
                                // Primera línea. Obligado
                                campos_primera_linea = r.campos;
                                r.campos_primera_linea = campos_primera_linea;
                                // Comma is the fallback when no other separator has been set by
                                // the time the header record is complete.
                                if (c.separador == ' ') c.separador = ',';
                                D.debug(p.ci(), "#imp", "<b><u>Primera línea.</u></b> <b>Registro:</b> " + r.registro_texto + ". " +
                                        "<b>Campos:</b> " + r.campos + ". <b>Separador:</b> [" + c.separador + "]");

                                // NOTA: Las siguientes comprobaciones sobre campos sólo se hacen en primera línea
                                campo.campos_comprobar(p.c(), c.imp_tabla_id, r);

                                if (c.comprobar_campos_error) {
                                    // El número de campos de la tabla no se corresponde con el del fichero CSV.
                                    c.imp_csv_incidencia = "Error campos";
                                    c.imp_csv_incidencia_info = G.lg(p.c(), "error_carga3") + ".<br><br>" +
                                            G.lg(p.c(), "Campos_tabla_existente") + ": " + Cli.campos_pre_tabla + ".<br><br>" +
                                            G.lg(p.c(), "Campos_tabla_importada") + ": " + Cli.campos_pre_fi + ".<br>";
                                    D.debug(p.ci(), "#imp", "Error en primera línea");
                                    errorFichero = 1;
                                    seguir = false;
                                } else {
                                    // Los campos de esta primera línea coinciden con los de la tabla destino.
                                    D.debug(p.ci(), "#imp", "<b>Línea:</b> " + cont_linea + ". " +
                                            "<b>Campos primera línea:</b> " + campos_primera_linea + ". " +
                                            "<font color=00c200><b>Primera línea</b>. Bien nombre campos</font>");
                                    // Crear tabla temporal
                                    sql = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id + "_temp";
                                    Ser.bd.sql(p.c(), sql);
                                    D.debug(p.ci(), "#impc", "<b>BD.TABLA_DATOS_CAMPOS_BASICOS_CREATE:</b> _id INTEGER PRIMARY KEY AUTOINCREMENT, sys_id_info TEXT DEFAULT '', timestamp INTEGER DEFAULT 0, acentos TEXT DEFAULT '', etiquetas TEXT DEFAULT '', sys_eti TEXT DEFAULT ''. " +
                                            "<b>tablas.campos_datos_sql_crear:</b> " + tabla.campos_datos_sql_crear);
                                    // Campos básicos de toda tabla de datos delante de los campos propios
                                    tabla.campos_datos_sql_crear = "_id INTEGER PRIMARY KEY AUTOINCREMENT, sys_id_info TEXT DEFAULT '', timestamp INTEGER DEFAULT 0, acentos TEXT DEFAULT '', etiquetas TEXT DEFAULT '', sys_eti TEXT DEFAULT ''" +
                                            tabla.campos_datos_sql_crear;
                                    sql = "CREATE TABLE tabla_" + c.imp_tabla_id + "_temp (" + tabla.campos_datos_sql_crear + ")";

                                    D.debug(p.ci(), "#imp", "<b>Crear tabla de datos temporal</b>. <b>SQL:</b> " + sql);
                                    Ser.bd.sql(p.c(), sql);
                                }
                            } else {
                                D.debug(p.ci(), "", "Error en la primera línea");
                                // Single mode shows the raw record text as the info; batch mode
                                // shows only the error word and the line number, which keeps the
                                // batch log short.
                                c.imp_csv_incidencia = "error primera línea";
                                if (modo_imp.equals("")) {
                                    c.imp_csv_incidencia_info = r.registro_texto;
                                } else {
                                    c.imp_csv_incidencia_info = G.lg(p.c(), "error") + ". " + G.lg(p.c(), "Linea") + " " + cont_linea;
                                }
                                seguir = false;
                            }
                        } else {
                            // From the second record on, es_registro is 'datos' for the following
                            // calls to registro_completo.
                            es_registro = "datos";
                            // ---------------------
                            // Registro de datos
                            if (r.campos == campos_primera_linea) {
                                // Si los campos calculados en este registro se
                                // corresponden con los calculados en la primera línea
                                Iterator<String> it = r.registro_valores_array.iterator();
                                String campos = "", valores = "";
                                int cual = -1;
                                while (it.hasNext()) {
                                    String s = it.next();
                                    cual++;
                                    // Columns whose fi_campos_usar entry is not 'true' are skipped
                                    // entirely and never appear in the INSERT, so their type
                                    // checks and values play no part.
                                    if (c.fi_campos_usar.get(cual).equals("true")) {
                                        // contains on the comma-joined list is a substring test:
                                        // 'texto', 'ficheros', 'gps' and 'telefono' match, and so
                                        // would an empty type. Only these values are passed
                                        // through BD.BDst and quoted. The others enter the SQL
                                        // unquoted, which is why the number and date checks below
                                        // must pass first.
                                        if ("texto,ficheros,gps,telefono".contains(c.fi_campos_tipo.get(cual))) {
                                            s = "'" + BD.BDst(p.c(), s) + "'";
                                        }
                                        // Error de tipo de dato. entero
                                        if (c.fi_campos_tipo.get(cual).equals("entero")) {
                                            // An empty integer passes and later becomes ''. A
                                            // non-empty value failing G.cadena_es_entero sets the
                                            // type error. The loop still goes over the remaining
                                            // columns, so a later failing column overwrites the
                                            // incidence info with its own line.
                                            if (!s.equals("") && !G.cadena_es_entero(s)) {
                                                seguir = false;
                                                String info2 = G.lg(p.c(), "No_es_entero");     // El valor no es un número entero.
                                                c.imp_csv_incidencia = "error_de_tipo";
                                                D.debug(p.ci(), "", "Error de tipo entero.");
                                                if (modo_imp.equals("")) {
                                                    c.imp_csv_incidencia_info = G.lg(p.c(), "Linea") + " " + cont_linea +
                                                            ". <font color='red'>" + s + "</font>: " + info2;
                                                } else {
                                                    c.imp_csv_incidencia_info = G.lg(p.c(), "error") + ". " + G.lg(p.c(), "Linea") + " " + cont_linea;
                                                }
                                            }
                                        }
                                        // Error de tipo de dato. real
                                        if (c.fi_campos_tipo.get(cual).equals("real")) {
                                            if (!s.equals("")) {
                                                // Decimal commas become dots before the check, so
                                                // '3,5' is stored as 3.5. replaceAll takes a regex,
                                                // but ',' has no special meaning in a regex and
                                                // matches a literal comma.
                                                s = s.replaceAll(",", ".");
                                                if (!G.cadena_es_real(s)) {
                                                    seguir = false;
                                                    String info2 = G.lg(p.c(), "No_es_numero");     // El valor no es un número.
                                                    c.imp_csv_incidencia = "error_de_tipo";
                                                    D.debug(p.ci(), "", "Error de tipo real");
                                                    if (modo_imp.equals("")) {
                                                        c.imp_csv_incidencia_info = G.lg(p.c(), "Linea") + " " + cont_linea +
                                                                ". <font color='red'>" + s + "</font>: " + info2;
                                                    } else {
                                                        c.imp_csv_incidencia_info = G.lg(p.c(), "error") + ". " + G.lg(p.c(), "Linea") + " " + cont_linea;
                                                    }
                                                }
                                            }
                                        }
                                        // Error de tipo de dato. fecha
                                        if (c.fi_campos_tipo.get(cual).equals("fecha")) {
                                            if (!s.equals("")) {
                                                // Comprobar fecha
                                                Fecha fecha = new Fecha();
                                                // A valid date is replaced by fecha.fecha_mili, set
                                                // by es_fecha for the column's format in
                                                // c.fi_campos_formato. On failure, the whole CSV
                                                // line becomes the info text.
                                                if (fecha.es_fecha(p.c(), s, c.fi_campos_formato.get(cual))) {
                                                    s = fecha.fecha_mili;
                                                } else {
                                                    seguir = false;
                                                    c.imp_csv_incidencia = "error fecha";
                                                    c.imp_csv_incidencia_info = linea;
                                                    D.debug(p.ci(), "", "Error de tipo fecha");
                                                }
                                            } else {
                                                s = "''";
                                            }
                                        }
                                        // ---------------------
                                        if (s.equals("")) s = "''";
                                        // Every entry in both lists starts with a comma; the
                                        // leading one is removed once, after the loop.
                                        campos += "," + c.fi_campos_id.get(cual);
                                        valores += "," + s;
                                    }
                                }
                                // Example: two used columns, edad (entero) and nombre (texto),
                                // with values 5 and x build campos ',edad,nombre' and valores
                                // ",5,'x'". After trimming and the additions below, row 1 becomes
                                // INSERT INTO tabla_<id>_temp (_id,edad,nombre, acentos,
                                // etiquetas) VALUES ('1',5,'x','<record text>','').
                                if (seguir && !valores.equals("")) {             // Puede ser que todos los campos del registro estén marcados como no usar y por lo tanto puede quedar la variable 'valores=""'
                                    valores = valores.substring(1);
                                    campos = campos.substring(1);
                                    // Registro completo sin acentos y etiquetas vacías
                                    valores += ",'" + BD.BDst(p.c(), G.acentos(p.c(), r.registro_texto)) + "'" + "," + "''";
                                    campos += ", acentos, etiquetas";
                                    reg_tabla_datos++;
                                    // _id is given explicitly from the running counter, so the
                                    // temporary rows are numbered 1, 2, 3 in file order. Records
                                    // with no used column are skipped and take no number.
                                    valores = "'" + reg_tabla_datos + "'," + valores;
                                    campos = "_id," + campos;
                                    sql = "INSERT INTO tabla_" + c.imp_tabla_id + "_temp (" + campos + ") VALUES (" + valores + ");";
                                    v_sql.add(sql);
                                    // Every 5000 rows, the pending statements run in one
                                    // transaction and the list is cleared, so at most 5000 INSERTs
                                    // wait in memory. Ser.cargar_ultimo_sql keeps the statement
                                    // being executed.
                                    if (reg_tabla_datos % 5000 == 0) {
                                        // Grabamos por bloques
                                        if (modo_imp.equals("")) {
                                            c.html_pantalla_importando_csv_ultima = reg_tabla_datos + " " + G.lg(p.c(), "grabando") + "...";
                                        } else {
                                            c.html_pantalla_importando_lote_ultima = Fecha.hora(p.c()) + ": " + reg_tabla_datos + " " + G.lg(p.c(), "grabando") + "...<br>";
                                        }
                                        Ser.bd.BD_ini(p.c());
                                        Ser.bd.db[c.bd_id_trabajo].beginTransaction();
                                        try {
                                            for (String s : v_sql) {
                                                Ser.cargar_ultimo_sql = s;
                                                Ser.bd.db[c.bd_id_trabajo].execSQL(s);
                                            }
                                            Ser.bd.db[c.bd_id_trabajo].setTransactionSuccessful();
                                        } finally {
                                            Ser.bd.db[c.bd_id_trabajo].endTransaction();
                                        }
                                        v_sql.clear();
                                    }
                                }
                            } else {
                                // Record numbers here count records, not lines, so for multi-line
                                // records the 'Registro' number and the 'Linea' number shown
                                // differ.
                                c.imp_csv_incidencia = "CSV Error número de campos";
                                D.debug(p.ci(), "", "<b>Línea:</b> " + cont_linea + ". " +
                                        "<font color=#cc0000><b>" + c.imp_csv_incidencia + "</b></font>. " +
                                        "<b>modo_imp:</b> " + modo_imp + ". <b>Campos registro:</b> " + r.campos + ". <b>Campos primera línea:</b> " + campos_primera_linea);

                                // Single mode shows both field counts, the record with CR and LF
                                // turned into <br>, and the last raw line read. Batch mode shows
                                // only the line number.
                                if (modo_imp.equals("")) {
                                    String s = r.registro_texto;
                                    s = s.replace("\n", "<br>");
                                    s = s.replace("\r", "<br>");
                                    c.imp_csv_incidencia_info = "<b>" + G.lg(p.c(), "Fichero") + ":</b> " + campos_primera_linea + " " + G.lg(p.c(), "campos") + ".<br><br>" +
                                            "<b>" + G.lg(p.c(), "Registro") + " " + cont + ":</b> " + r.campos + " " + G.lg(p.c(), "campos") + ".<br>" +
                                            "<hr>" + "<b>" + G.lg(p.c(), "Registro") + " " + cont + ":</b> " + s + "<hr>" +
                                            "<b>" + G.lg(p.c(), "Linea") + " " + cont_linea + " (CSV):</b> " + linea + "<hr>";
                                } else {
                                    c.imp_csv_incidencia_info = G.lg(p.c(), "error") + ". " + G.lg(p.c(), "Linea") + " " + cont_linea;
                                }
                                seguir = false;
                            }
                        }
                        // After each good record, the latest-line progress shows the running row
                        // count, and the cancel flag is checked once per record.
                        if (seguir) {
                            if (modo_imp.equals("")) {
                                c.html_pantalla_importando_csv_ultima = G.lg(p.c(), "Registro") + ": <b>" + reg_tabla_datos + "</b>";
                            } else {
                                c.html_pantalla_importando_lote_ultima = Fecha.hora(p.c()) + ": " + G.lg(p.c(), "Registro") + ": <b>" + reg_tabla_datos + "</b><br>";
                            }
                            // Cancel ends the loop through ultimo_registro but leaves seguir true.
                            // The rows read so far therefore still go through the commit-and-move
                            // step below, and the table keeps a partial load.
                            if (c.proceso_cancelar) {
                                c.imp_csv_incidencia = "Carga cancelada";
                                D.debug(p.ci(), "", "<b>" + c.imp_csv_incidencia + "</b>");
                                if (modo_imp.equals("")) {
                                    c.html_pantalla_importando_csv = "<b>" + G.lg(p.c(), "error_carga4") + "</b><br>" + c.html_pantalla_importando_csv;
                                } else {
                                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": <b>" + G.lg(p.c(), "error_carga4") + "</b><br>" + c.html_pantalla_importando_lote;
                                }
                                ultimo_registro = true;
                            }
                        }
                    }
                }
            }

            // Success path: the remaining statements are committed, then the temporary rows go to
            // the final table.
            if (seguir) {
                c.html_pantalla_importando_csv_ultima = "";
                c.html_pantalla_importando_lote_ultima = "";
                D.debug(p.ci(), "", "<b>Hemos salido del fichero</b>. <b>Registros cargados:</b> " + reg_tabla_datos);
                if (modo_imp.equals("")) {
                    c.html_pantalla_importando_csv = G.lg(p.c(), "grabando") + "...<br>" + c.html_pantalla_importando_csv;
                } else {
                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": " + G.lg(p.c(), "grabando") + "...<br>" + c.html_pantalla_importando_lote;
                }
                Ser.bd.BD_ini(p.c());
                Ser.bd.db[c.bd_id_trabajo].beginTransaction();
                try {
                    for (String s : v_sql) {
                        Ser.bd.db[c.bd_id_trabajo].execSQL(s);
                    }
                    Ser.bd.db[c.bd_id_trabajo].setTransactionSuccessful();
                } finally {
                    Ser.bd.db[c.bd_id_trabajo].endTransaction();
                }
                // Copiar los registros de la tabla temporal en la tabla definitiva
                if (c.imp_append.equals("Si")) {
                    D.debug(p.ci(), "#imp", "<b>Se AÑADEN los registros a la tabla existente</b>");
                    String aux = Ser.tb.tabla_campos_cad_copiar(p.c(), c.imp_tabla_id);
                    sql = "INSERT INTO tabla_" + c.imp_tabla_id + " (" + aux + ") SELECT " + aux + " FROM tabla_" + c.imp_tabla_id + "_temp";
                    D.debug(p.ci(), "#impa", "<b>SQL append:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);
                    // Borrar la temporal
                    sql = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id + "_temp";
                    Ser.bd.sql(p.c(), sql);
                } else {
                    D.debug(p.ci(), "imp", "<b>Se reemplazan los registros de la tabla existente</b>. Renombramos la tabla _temp a normal");
                    // Replace: the final table is dropped and the temp renamed in its place, so
                    // the old rows are gone and the table has the structure the temp was created
                    // with. registros is set to reg_tabla_datos, for example 12000 after a
                    // 12000-row file.
                    sql = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id;   // Borrar tabla definitiva
                    Ser.bd.sql(p.c(), sql);
                    sql = "ALTER TABLE tabla_" + c.imp_tabla_id + "_temp RENAME TO tabla_" + c.imp_tabla_id;     // Renombrar temporal para convertirla en la definitiva
                    Ser.bd.sql(p.c(), sql);
                    // Actualizar la tabla con los registros cargados
                    sql = "UPDATE tablas SET registros='" + reg_tabla_datos + "' WHERE tabla_id=?";
                    Ser.bd.BD_ini(p.c());
                    Ser.bd.db[c.bd_id_trabajo].execSQL(sql, new Object[]{c.imp_tabla_id});
                }

                D.debug(p.ci(), "#imp", "<b>Hemos salido del fichero</b>. <b>Incidencia:</b> " + c.imp_csv_incidencia);
                // Single mode prepends '...', the marker pantalla_importando_CSV tests to stop
                // polling, with the elapsed time since c.proceso_comienzo and the row count. Batch
                // mode only logs 'Fin', since the batch screen waits for the '...' that
                // importando_CSVs_proLargo writes after the last table.
                if (modo_imp.equals("")) {
                    c.html_pantalla_importando_csv = "..." + "<b>" +
                            G.lg(p.c(), "Fin") + ".</b><br>" +
                            Fecha.mili2hora(p.c(), Fecha.timestamp_ahora() - c.proceso_comienzo) +
                            "<br>" + "<b>" + reg_tabla_datos + "</b> " + G.lg(p.c(), "registros") + ".<br>" + c.html_pantalla_importando_csv;
                    G.decir(p.c(), G.lg(p.c(), "Fin"));
                    new Campos().campos_calculados(p.c(), "", "", "Carga terminada o cancelada");

                    // Guardar los parámetros de la importación para el lote
                    String parametros = "adonde=" + c.imp_adonde +
                            "&&append=" + c.imp_append +
                            "&&codif=" + c.imp_codif +
                            "&&dir=" + G.url_codificar(c.imp_path) +
                            "&&fich=" + G.url_codificar(c.imp_fich) +
                            "&&modo=" + c.imp_modo +
                            "&&origen=" + c.imp_origen +
                            "&&tabla_id=" + c.imp_tabla_id +
                            "&&tabla_alias=" + c.imp_tabla_alias +
                            "&&tabla_pre=" + G.url_codificar(c.imp_tabla_pre) +
                            "&&url=" + G.url_codificar(c.imp_url);
                    // The '&&'-joined string built above, with path, file, presenter and URL
                    // passed through G.url_codificar, goes to G.memo_in under '<database
                    // alias>_tabla_<table alias>_var'. For alias ventas and table alias clientes,
                    // the name is ventas_tabla_clientes_var. The batch screen and the batch worker
                    // read that name back.
                    BD_datos bd_datos = new BD().BD_get_datos(p.c(), c.bd_id_trabajo);
                    String nombre = bd_datos.alias + "_tabla_" + c.imp_tabla_alias + "_var";
                    G.memo_in(nombre, parametros);

                    D.debug(p.ci(), "#share #vari", "<b>Vari:</b> " + nombre + ". <b>G.memo(vari)</b>: " + G.memo(nombre));
                } else {
                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": <b>" +
                            G.lg(p.c(), "Fin") + ".</b><br>" + c.html_pantalla_importando_lote;
                    G.decir(p.c(), G.lg(p.c(), "Fin") + ".");
                }
            } else {
                // No hemos terminado bien en el bucle anterior.
                if (errorFichero == 0) {
                    D.debug(p.ci(), "", "<b>Importación sin éxito</b>. <b>A donde:</b> " + c.imp_adonde + ". <b>Tabla ID:</b> " + c.imp_tabla_id);
                    String s1 = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id + "_temp"; // Borrar tabla temporal
                    Ser.bd.sql(p.c(), s1);
                    // Borrar la tabla definitiva?
                    String s2 = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
                    Ser.bd.BD_ini(p.c());
                    Cursor t = Ser.bd.db[c.bd_id_trabajo].rawQuery(s2, new String[]{"tabla_" + c.imp_tabla_id});
                    if (t.getCount() == 0) {
                        D.debug(p.ci(), "", "<b>Importación sin éxito 2</b>. <b>A donde:</b> " + c.imp_adonde + ". <b>Tabla ID:</b> " + c.imp_tabla_id);
                        if (c.imp_adonde.equals("tabla_nueva")) {
                            s2 = "DELETE FROM tablas WHERE (tabla_id=?)";
                            Ser.bd.db[c.bd_id_trabajo].execSQL(s2, new Object[]{c.imp_tabla_id});
                            s2 = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id + "_des";
                            Ser.bd.sql(p.c(), s2);
                            s2 = "DROP TABLE IF EXISTS tabla_" + c.imp_tabla_id;    // Borrar tabla definitiva
                            Ser.bd.sql(p.c(), s2);
                        }
                    }
                    t.close();
                }
                D.debug(p.ci(), "", "<b>Importación sin éxito. Paso por aquí</b>. <b>Incidencia:</b> " + c.imp_csv_incidencia);
                // Single mode always prepends '...' and the red incidence, which ends polling.
                // Batch mode logs it only when there is info text, then goes on to the next table.
                if (modo_imp.equals("")) {
                    c.html_pantalla_importando_csv = "..." + "<font color='red'><b>" + c.imp_csv_incidencia + "<br>" + c.imp_csv_incidencia_info + "</b></font><br>" + c.html_pantalla_importando_csv;
                } else if (!c.imp_csv_incidencia_info.equals("")) {
                    c.html_pantalla_importando_lote = Fecha.hora(p.c()) + ": <font color='red'><b>" + c.imp_csv_incidencia + "<br>" + c.imp_csv_incidencia_info +
                            "</b></font><br>" + c.html_pantalla_importando_lote;
                }
            }

            // Closing the reader also closes the file stream or the connection's input stream. It
            // is skipped when errorFichero is 1, because br was never opened then.
            if (errorFichero == 0) {
                try {
                    br.close();
                } catch (IOException e) {
                    D.error_Exception_void(p.c(), e);
                }
            }

        } catch (Exception e) {
            if (c.imp_csv_incidencia.equals("")) c.imp_csv_incidencia = "no cargo";
            c.proceso_cancelable = true;
            D.error_Exception_void(p.c(), e);
        }
        // Releases the keep-screen-on request made at the start and reports the outcome. In a
        // batch this happens once per table, so importacion_terminada and its messages run for
        // each one.
        c.html_pantalla_importando_csv_ultima = "";
        new Device().pantalla_mantener_encendida(p.c(), false);
        importacion_terminada(p.c());
    }

    /**
     * Batch worker: splits the comma list of table aliases and, for each, loads that table's saved
     * parameter string into c.var and runs importando_CSV_proLargo in 'lote' mode. The list from
     * the batch screen ends with a comma, and split drops trailing empty strings, so 'a,b,' gives
     * two tables. The loop stops before the next table once c.cancelar or c.proceso_cancelar is
     * set, so a cancel during one table also skips the rest.
     */
    void importando_CSVs_proLargo(P p) {
        // Importa una tras otra las tablas marcadas en el lote
        p.donde("Importar_CSV (importando_CSVs_proLargo)");
        Cli c = Ser.cli[p.pd.cid];

        String tablas_importar_alias = G.valor(p.c(), "tablas_alias_importar");
        String[] tablas_importar_alias_array = tablas_importar_alias.split(",");
        c.puntero_importar = 0;
        try {
            D.debug(p.ci(), "#lote", "<b>Tablas importar alias:</b> " + tablas_importar_alias + ". " +
                    "<b>Tablas importar size:</b> " + tablas_importar_alias_array.length + ". <b>Cancelar:</b> " + c.cancelar);
            for (int i = 0; i < tablas_importar_alias_array.length && !c.cancelar && !c.proceso_cancelar; i++) {
                // The memo name must match the one the single import saved under: working database
                // alias, '_tabla_', table alias, '_var'.
                String nombre_memo = c.bd_alias_trabajo + "_tabla_" + tablas_importar_alias_array[i] + "_var";
                c.var = G.memo(nombre_memo);
                D.debug(p.ci(), "#lote", "<b>Importando tabla ID:</b> " + tablas_importar_alias_array[i] + ". " +
                        "<b>Variable memo nombre:</b> " + nombre_memo + ". <b>Variable memo valor:</b> " + c.var);
                importando_CSV_proLargo(p.c(), "lote");
            }
            D.debug(p.ci(), "", "Ya no importar más");
            long timestamp_ahora = Fecha.timestamp_ahora();
            String tiempo_importando = Fecha.mili2hora(p.c(), timestamp_ahora - c.proceso_comienzo);
            D.debug(p.ci(), "#lote", "Mostrando mensaje de alerta importación finalizada. <b>Tiempo de carga:</b> " + tiempo_importando + ". " +
                    "<b>Fecha ahora:</b> " + timestamp_ahora + ". <b>Importar comienzo:</b> " + c.proceso_comienzo);
            // The leading '... ' is the end marker pantalla_importando_lote_CSV looks for. It is
            // followed by the total elapsed time in green, above the log of every table.
            c.html_pantalla_importando_lote = "... " + "<font style='color:#00840d;' class='grande'>" + tiempo_importando +
                    "</font><hr>" + c.html_pantalla_importando_lote;
            D.debug(p.ci(), "", "Fin bucle WHILE. " + c.puntero_importar);
        } catch (Exception e) {
            D.error_Exception_void(p.ci(), e);
        }
    }

    /**
     * Entry point for a single import: stamps c.proceso_comienzo and returns the progress screen,
     * whose first call starts the worker thread and stamps the start time again.
     */
    String importar(P p) {
        String s = "";
        p.donde("Importar_CSV (importar)");
        Cli c = Ser.cli[p.pd.cid];
        try {
            D.debug(p.ci(), "", "<u>ENTRANDO</u>");
            c.proceso_comienzo = Fecha.timestamp_ahora();
            s = pantalla_importando_CSV(p.c());
        } catch (Exception e) {
            D.error_Exception_void(p.ci(), e);
        }
        return s;
    }

    /**
     * Encoding screen. imp_fich, imp_path and imp_url from the request replace the stored values
     * only when non-empty, but imp_url is passed to G.memo_in as 'url_importar' even when empty.
     * The two fixed buttons offer ISO-8859-1 and UTF-8, and the glasses buttons request the
     * preview in that encoding. A charset chosen from the list appears as a third, custom button.
     */
    String pantalla_codificacion(P p) {
        p.donde("Importar_CSV (pantalla_codificacion)");
        Cli c = Ser.cli[p.pd.cid];

        // Valores que llegan desde la selección del fichero CSV a importar
        String imp_fich = G.valor(p.c(), "imp_fich");
        if (!imp_fich.equals("")) c.imp_fich = imp_fich;
        String imp_path = G.valor(p.c(), "imp_path");
        if (!imp_path.equals("")) c.imp_path = imp_path;
        String url = G.valor(p.c(), "imp_url");
        G.memo_in("url_importar", url);
        if (!url.equals("")) c.imp_url = url;

        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + c.imp_var_debug(p.c()));

        // codificacion_otra copies the selected charset into custom_valor, shows the custom rows,
        // sends the charset with sin_respuesta Si and resets the list to its first entry.
        // siguiente and muestra use their argument, or the text in custom_valor when the argument
        // is empty.
        String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n" +
                "function codificacion_otra() {\n" +
                "\ttry {\n" +
                "\t\tvar obj = document.getElementById('select');\n" +
                "\t\tvar valor = obj.value;\n" +
                "\t\tdocument.getElementById('custom_valor').innerHTML = valor;\n" +
                "\t\tid_ver('custom', '" + p.donde + ". codificacion_otra');\n" +
                "\t\tid_ver('custom_muestra', '" + p.donde + ". codificacion_otra');\n" +
                "\t\tpeticion(\"Codificacion otra.XXUIUXX.valor.==.\"+valor+\".XXUIUXX.evento.==.*Select otras codificaciones.XXUIUXX.sin_respuesta.==.Si.XXUIUXX.donde.==." + p.donde + "\");\n" +
                "\t\tobj.selectedIndex = 0;\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " codificacion_otra');\n" +
                "\t}\n" +
                "}\n" +
                "function siguiente(cual) {\n" +
                "\ttry {\n" +
                "\t\tvar e = document.getElementById('custom_valor').innerHTML;\n" +
                "\t\tif (cual != '') {\n" +
                "\t\t\te = cual;\n" +
                "\t\t}\n" +
                "\t\tpeticion('Codificacion siguiente.XXUIUXX.imp_codif.==.'+e+'.XXUIUXX.evento.==.Pulsación codificacion '+e+'.XXUIUXX.donde.==." + p.donde + "');\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " siguiente');\n" +
                "\t}\n" +
                "}\n" +
                "function muestra(cual) {\n" +
                "\ttry {\n" +
                "\t\tvar e = document.getElementById('custom_valor').innerHTML;\n" +
                "\t\tif (cual != '') {\n" +
                "\t\t\te = cual;\n" +
                "\t\t}\n" +
                "\t\tpeticion('Pantalla muestra fichero CSV.XXUIUXX.imp_codif.==.'+e+'.XXUIUXX.evento.==.Pulsación botón Gafas muestra fichero CSV.XXUIUXX.donde.==." + p.donde + "');\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " muestra');\n" +
                "\t}\n" +
                "}\n" +
                "</script>\n";

        Pantallas pantallas = new Pantallas();
        String s = script_js;
        s += pantallas.cabecera(p.c(), G.lg(p.c(), "fichero_codificacion") + ": <font color='#0000ff'>" + c.imp_fich + "</font>", true);
        s += "<br>\n";
        // For an Internet origin, the URL line shows the request's imp_url value, not c.imp_url.
        if (c.imp_origen.equals("Internet")) s += "<div align='center' class='max_romper'><b>" + url + "</b></div><br>";

        s += "<br>" +
                "<table align='center' cellpadding='10' cellspacing='2'>\n" +

                // + + +      BOTÓN AYUDA      + + + + +
                "<tr>" +
                "<td valign='middle' class='boton b_ayuda' colspan='3' " +
                "onClick='peticion(\"Codificacion ayuda.XXUIUXX.evento.==.**Pulsación botón Ayuda.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center'><tr><td align='center' width='" + G.letra_nu(1.2) + "'><img src='graficos/interrogante.png' width='" + (G.letra_nu(1.0)) + "'></td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "ayuda") + "</td></tr></table>" +
                "</td>" +
                "</tr>\n" +
                "<tr><td colspan='3'></td></tr>\n" +

                // + + +      OPCIONES DE CODIFICACIÓN      + + + + +
                "<tr>" +
                "<td class='boton b_azul' width='45%' " +
                "onClick='siguiente(\"ISO-8859-1\")'>" +
                "ISO-8859-1" + "</td>" +
                "<td width='10%'>&nbsp;</td>" +
                "<td class='boton b_azul' width='45%' " +
                "onClick='siguiente(\"UTF-8\")'>" +
                "UTF-8" + "</td>" +
                "</tr>\n" +
                "<tr>" +
                "<td class='boton b_tablas' " +
                "onClick='muestra(\"ISO-8859-1\")'>" +
                "<img src='graficos/gafas.png' width='" + (G.letra_nu(2.4)) + "'>" +
                "</td>" +
                "<td>&nbsp;</td>" +
                "<td class='boton b_tablas' " +
                "onClick='muestra(\"UTF-8\")'>" +
                "<img src='graficos/gafas.png' width='" + (G.letra_nu(2.4)) + "'>" +
                "</td>" +
                "</tr>" +
                "</table>\n";

        {
            // Si hay codificación personalizada guardada en 'codificacion_custom' se muestra
            String ocultar = " style='display:none'";
            // The custom rows start hidden unless G.memo('codificacion_custom') is non-empty; that
            // value is also the custom button's text.
            if (!G.memo("codificacion_custom").equals("")) ocultar = "";
            s += "<br>" +
                    "<table align='center'>" +
                    "<tr id='custom'" + ocultar + ">" +
                    "<td class='boton b_azul' id='custom_valor' " +
                    "onClick='siguiente(\"\")'>" +
                    G.memo("codificacion_custom", "") + "</td>" +
                    "</tr>\n" +
                    "<tr id='custom_muestra'" + ocultar + ">" +
                    "<td class='boton b_tablas' " +
                    "onClick='muestra(\"\")'>" +
                    "<img src='graficos/gafas.png' width='" + (G.letra_nu(2.4)) + "'>" +
                    "</td>" +
                    "</tr>\n" +
                    "<tr><td colspan='2'></td></tr>" +
                    "</table>\n";
        }

        s += "<br>" +
                "<div align='center'>\n" +
                "<select id='select' onChange='codificacion_otra()'>\n" +
                "<option value=''>" + G.lg(p.c(), "Codificaciones") + "...</option>\n";

        // Charset.availableCharsets returns a sorted map, so the options list every charset name
        // the runtime offers, in alphabetical order.
        for (String s1 : Charset.availableCharsets().keySet()) {
            if (Charset.isSupported(s1)) {
                s += "<option value='" + s1 + "'>" + s1 + "</option>\n";
            }
        }
        s += "</select>" +
                "</div>\n";

        return s;
    }

    /**
     * Origin screen. imp_adonde, imp_append and tabla_id from the request replace the stored
     * values only when non-empty. The device button opens the file explorer at the working
     * database's path_CSV, and the Internet button opens the URL screen; both pass imp_origen and
     * the request's operacion.
     */
    String pantalla_archivo_CSV_origen(P p) {
        p.donde("Importar_CSV (pantalla_archivo_CSV_origen)");
        String s = "";
        Cli c = Ser.cli[p.pd.cid];

        String imp_adonde = G.valor(p.c(), "imp_adonde");
        if (!imp_adonde.equals("")) c.imp_adonde = imp_adonde;
        String imp_append = G.valor(p.c(), "imp_append");
        if (!imp_append.equals("")) c.imp_append = imp_append;
        String operacion = G.valor(p.c(), "operacion");

        String tabla_id = G.valor(p.c(), "tabla_id");
        if (!tabla_id.equals("")) c.imp_tabla_id = tabla_id;

        BD_datos bd_datos = new BD().BD_get_datos(p.c(), c.bd_id_trabajo);
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + c.imp_var_debug(p.c()));

        String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n" +
                "</script>\n";
        Pantallas pantallas = new Pantallas();
        {
            s += script_js;
            s += pantallas.cabecera(p.c(), G.lg(p.c(), "ubicacion_fichero_a_importar"), true);
        }
        s += "<table align='center' width='70%' cellspacing='35'>" +
                "<tr><td valign='middle' class='boton b_azul' " +
                "onClick='peticion(\"Pantalla file explorer.XXUIUXX.evento.==.Pulsación botón <b>En este dispositivo</b>.XXUIUXX.imp_origen.==.Dispositivo.XXUIUXX.path.==." + bd_datos.path_CSV + ".XXUIUXX.operacion.==." + operacion + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' width='" + G.letra_nu(1.2) + "'>" +
                "<img src='graficos/device_bl.png' width='" + G.letra_nu(1.2) + "'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "dispositivo") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td></tr>" +
                "<tr><td valign='middle' class='boton b_azul' " +
                "onClick='peticion(\"Pantalla URL fichero CSV a importar.XXUIUXX.evento.==.Pulsación botón <b>Internet</b>.XXUIUXX.imp_origen.==.Internet.XXUIUXX.operacion.==." + operacion + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' width='" + G.letra_nu(1.6) + "'>" +
                "<img src='graficos/nube.png' width='" + G.letra_nu(1.5) + "'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "internet") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td></tr>" +
                "</table>";

        return s;
    }

    /**
     * Only the first line is read, using c.imp_codif. An open error, an empty first line or a read
     * error is reported through HTTP.aviso_enviar_proLargo_th, and the method then returns the
     * result of new SO().peticion for a 'Pantalla error' request instead of the field list.
     */
    String pantalla_campos_escoger(P p) {
        // Lee la primera línea del fichero CSV (dispositivo o internet) y presenta sus
        // campos para marcar los que se van a importar.
        p.donde("Importar_CSV (pantalla_campos_escoger)");
        Cli c = Ser.cli[p.pd.cid];
        boolean web = p.pd.cliente.equals("Cliente web");
        String s = "";
        String ancho;
        if (web) ancho = "";
        else ancho = " width='100%'";
        String incidencia = "";
        String error_men = "";
        String primera_linea = "";
        boolean seguir = true;

        D.debug(p.ci(), "", "<u>ENTRANDO</u>" + c.imp_var_debug(p.c()));

        BufferedReader br = null;
        char separador = ',';
        int campos = 0;

        if (c.imp_origen.equals("Dispositivo")) {
            File f = new File(c.imp_path, c.imp_fich);
            long long_fichero = f.length();
            D.debug(p.ci(), "", c.imp_var_debug(p.c()) + "<b>Tamaño del fichero a importar:</b> " + long_fichero + " bytes");

            try {
                // The charset-name constructor of InputStreamReader throws
                // UnsupportedEncodingException for an unknown name; it is handled here the same
                // way as a missing file.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), c.imp_codif));
                D.debug(p.ci(), "", "<b>Fichero CSV leido</b>");
                seguir = true;
            } catch (FileNotFoundException fic_no_ex) {
                error_men = D.error_Exception(p.ci(), fic_no_ex);
                seguir = false;
                incidencia = "fichero no existe";
            } catch (UnsupportedEncodingException enc_ex) {
                error_men = D.error_Exception(p.ci(), enc_ex);
                seguir = false;
                incidencia = "fichero no existe";
            }
        } else {
            D.debug(p.ci(), "#fiin", "<b>URL:</b> " + c.imp_url + ".");
            try {
                URL url = new URL(c.imp_url);
                // openStream makes no status check. For an HTTP URL, a 404 surfaces as
                // FileNotFoundException and other failures as IOException; all of them are mapped
                // to 'fichero no existe'.
                br = new BufferedReader(new InputStreamReader(url.openStream(), c.imp_codif));
            } catch (FileNotFoundException fic_no_ex) {
                error_men = D.error_Exception(p.ci(), fic_no_ex);
                br = null;
                seguir = false;
                incidencia = "fichero no existe";
            } catch (MalformedURLException e) {
                error_men = D.error_Exception(p.ci(), e);
                br = null;
                seguir = false;
                incidencia = "fichero no existe";
            } catch (IOException ioex) {
                error_men = D.error_Exception(p.ci(), ioex);
                br = null;
                seguir = false;
                incidencia = "fichero no existe";
            } catch (Exception e) {
                error_men = D.error_Exception(p.ci(), e);
                br = null;
                seguir = false;
                incidencia = "fichero no existe";
            }
        }
        D.debug(p.ci(), "#fiin", "Incidencia: " + incidencia + ". BR: " + br);

        if (!seguir) D.debug(p.ci(), "#error #fiin", "Error al leer el fichero. Incidencia: " + incidencia);
        if (seguir) {
            // Extraer la primera línea del fichero CSV para presentar sus campos
            try {
                primera_linea = br.readLine();
                // A null or empty first line sets 'Primera línea vacia'. Otherwise, the separator
                // is the first character of the part of G.separador's result before the first '&'.
                if (primera_linea != null && !primera_linea.isEmpty()) {
                    String sep = G.separador(p.c(), primera_linea);
                    String a[] = sep.split("&");
                    separador = a[0].charAt(0);

                    D.debug(p.ci(), "#fiin #pl", "<b>Separador de campos:</b> [" + separador + "]. " +
                            "<b><u>Primera línea:</u></b> " + primera_linea);
                } else {
                    D.debug(p.ci(), "#fiin #pl", "Primera línea es NULL");
                    incidencia = "Primera línea vacia";
                }
            } catch (IOException e) {
                // A read error sets 'error lectura' with a message, which the HTML step reports
                // through the generic 'Error 1' branch.
                error_men = D.error_Exception(p.ci(), e);
                incidencia = "error lectura";
            }
            try {
                br.close();
            } catch (IOException e) {
                D.error_Exception_void(p.c(), e);
            }
        }

        // Preparación html
        String tabla_html;
        // Errors are handled in order: missing file, empty first line, then any other incidence
        // that has a message. The first two paths set the error screen's detalle to the encoded
        // c.imp_url, whatever the origin.
        if (!incidencia.equals("")) {
            if (incidencia.equals("fichero no existe")) {
                HTTP.aviso_enviar_proLargo_th(p.c(), "Error cargar cabecera", "Error 2. " + "<br>" +
                        "<b>Incidencia:</b> " + incidencia + ". " +
                        "<b>error_men:</b> " + error_men + ".<br>");
                p.pd.variables = "peticion.==.Pantalla error.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.error.==." + G.lg(p.c(), "error") + ".XXUIUXX.detalle.==." + G.url_codificar(c.imp_url) + ".XXUIUXX.donde.==." + p.donde;
                return new SO().peticion(p.c());
            }
            if (incidencia.equals("Primera línea vacia")) {
                HTTP.aviso_enviar_proLargo_th(p.c(), "Error cargar cabecera", "Error 3. " + "<br>" +
                        "<b>Incidencia:</b> " + incidencia + ". " +
                        "<b>error_men:</b> " + error_men + ".<br>");
                p.pd.variables = "peticion.==.Pantalla error.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.error.==." + G.lg(p.c(), "error") + ".XXUIUXX.detalle.==." + G.url_codificar(c.imp_url) + ".XXUIUXX.donde.==." + p.donde;
                return new SO().peticion(p.c());
            }
            if (!error_men.equals("")) {
                HTTP.aviso_enviar_proLargo_th(p.c(), "error", "Error 1: \n\n" + error_men);
                p.pd.variables = "peticion.==.Pantalla error.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.error.==." + G.lg(p.c(), "error") + ".XXUIUXX.donde.==." + p.donde;
                return new SO().peticion(p.c());
            }
            tabla_html = "";
            campos = 0;
        } else {
            // Si no ha habido errores buscamos los campos y continuamos.
            // Un separador final daría un campo vacío que el split no devuelve
            if (primera_linea.substring(primera_linea.length() - 1).equals(String.valueOf(separador))) primera_linea = primera_linea + "????";
            if (separador == ' ') separador = 'X';
            // split takes a regex, so the separator character is used as a one-character pattern;
            // ',', ';' and a tab all match literally.
            String arrayCampos[] = primera_linea.split("" + separador);
            for (int i = 0; i < arrayCampos.length; i++) {
                // Empty fields between two adjacent separators become '????', the marker the
                // page's script skips when sending names. Example: '"nombre"' loses both quotes
                // and becomes nombre.
                if (arrayCampos[i].length() > 0) {
                    // Quitar comillas sueltas al inicio y al final que deja el split
                    if (arrayCampos[i].substring(0, 1).equals("\"")) arrayCampos[i] = arrayCampos[i].substring(1);
                    if (arrayCampos[i].substring(arrayCampos[i].length() - 1).equals("\""))
                        arrayCampos[i] = arrayCampos[i].substring(0, arrayCampos[i].length() - 1);
                } else {
                    arrayCampos[i] = "????";
                }
            }

            D.debug(p.ci(), "", "<b>Ultimo carácter:</b> [" + primera_linea.substring(primera_linea.length() - 1) + "]. " +
                    "<b>Cuales:</b> " + primera_linea + ". " +
                    "<b>arrayCampos.length:</b> " + arrayCampos.length + ". <b>Primera línea del fichero CSV</b>: " + primera_linea + ". " +
                    "<b>Separador:</b> [" + separador + "]");

            // The Next button calls importar() in the page's script, and the two mark buttons call
            // marcar_todos. ancho gives the inner button tables width='100%' only for non-web
            // clients.
            String html = "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='importar()'>" +
                    "<table align='center' cellpadding='7'><tr><td class='b_interior_bl' align='center'>" + G.lg(p.c(), "siguiente") + "</td>" +
                    "<td align='center' width='" + G.letra_nu(1.2) + "'><img src='graficos/next.png' width='" + G.letra_nu(1.0) + "'></td></tr></table>" +
                    "</td></tr></table>" +
                    "<br>" +
                    "<table align='center' cellspacing='7'><tr>" +
                    "<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"true\")'>" +
                    "<table align='center'" + ancho + "><tr>" +
                    "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/checked.png' width='" + G.letra_nu(1.4) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Marcar_todos") + "</td>" +
                    "</tr></table>" +
                    "</td>" +
                    "<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"false\")'>" +
                    "<table align='center'" + ancho + "><tr>" +
                    "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/checked_off.png' width='" + G.letra_nu(1.4) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Desmarcar_todos") + "</td>" +
                    "</tr></table>" +
                    "</td></tr></table>" +
                    "<br>" +
                    "<table align='center' max-width='90%' style='table-layout:fixed;' cellspacing='0' cellpadding='5'>";
            campos = 0;
            // Each column, null ones included, becomes a row with id campoN, class 'true' (marked)
            // and a hidden span nombreN holding the name; '????' rows get no click handler. campos
            // counts all of them and is written into the page's script.
            for (int campo = 0; campo < arrayCampos.length; campo++) {
                // Recorremos todos los campos del CSV
                D.debug(p.ci(), "#campos", "<b>i:</b> " + campo + ". <b>arrayCampos[" + campo + "]:</b> " + arrayCampos[campo]);
                // Cli.arrayMarcas is a static array indexed by column; the entry for each listed
                // column is reset to '0'.
                Cli.arrayMarcas[campo] = "0";
                String js_click = "";   // Para los campos nulos no ponemos función Onclick.
                if (!arrayCampos[campo].equals("????"))
                    js_click = " onClick='marcar(" + (campo) + ")'";

                html += "<tr id='campo" + campo + "' class='true'" + js_click + ">" +
                        "<td align='right' width='13%'>" +
                        "<font color='yellow'>" + (campo + 1) + ": " + "</font></td>" +
                        "<td>" + arrayCampos[campo] + "<span id='nombre" + campo + "' style='display:none'>" + arrayCampos[campo] + "</span>" +
                        "</td></tr>" +
                        "<tr><td></td><td></td></tr>";
                campos++;
            }
            tabla_html = html + "</table>";
        }

        try {
            // Derives c.imp_fich from the URL when one is set, so later screens show a file name;
            // for a URL ending in /datos.csv it is datos.csv.
            if (!c.imp_url.equals("")) {
                // Nombre del fichero tras la última barra de la URL
                int pos = c.imp_url.lastIndexOf('/');
                c.imp_fich = c.imp_url.substring(pos + 1);
            }
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + c.imp_var_debug(p.c()));
            Pantallas pantallas = new Pantallas();

            {
                String cabecera = pantallas.cabecera(p.c(), G.lg(p.c(), "campos_marcar_importar"), true);
                // importar() builds two arrays over the non-null columns: the names, and the verde
                // flag taken from each row's class. It sends 'Pantalla importar tabla nombre
                // alias' only when at least one column is marked. marcar toggles one row;
                // marcar_todos sets every named row to the given class and null rows to 'false'.
                String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado('" + p.donde + "');\n" +
                        "}\n" +
                        "var campos = " + campos + ";\n" +
                        "var campos_nombre = '';\n" +
                        "var marcado = new Array();\n" +
                        "function importar() {\n" +
                        "\ttry {\n" +
                        "\t\tseguir = true;\n" +
                        "\t\tif (seguir) {\n" +
                        "\t\t\tseguir = false;\n" +
                        "\t\t\tsalida = '[';\n" +
                        "\t\t\tfor (i=0; i<campos; i++) {\n" +
                        "\t\t\t\tif (document.getElementById('nombre'+i).innerHTML != '????') {\n" +
                        "\t\t\t\t\tnombre = document.getElementById('nombre'+i).innerHTML;\n" +
                        "\t\t\t\t\tif (i == 0) {\n" +
                        "\t        \t\t\tsalida += '{campo:\"'+nombre+'\"}';\n" +
                        "\t\t\t\t\t} else {\n" +
                        "\t        \t\t\tsalida += ', {campo:\"'+nombre+'\"}';\n" +
                        "\t\t\t\t\t}\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t}\n" +
                        "\t\t\tsalida += ']';\n" +
                        "\t\t\tsalida2 = '[';\n" +
                        "\t\t\tfor (i=0; i<campos; i++) {\n" +
                        "\t\t\t\tif (document.getElementById('nombre'+i).innerHTML != '????') {\n" +
                        "\t\t\t\t\tmodo = document.getElementById('campo'+i).className;\n" +
                        "\t\t\t\t\tif (modo == 'true') seguir = true;\n" +
                        "\t\t\t\t\tif (i == 0) {\n" +
                        "\t        \t\t\tsalida2 += '{verde:'+modo+'}';\n" +
                        "\t\t\t\t\t} else {\n" +
                        "\t        \t\t\tsalida2 += ', {verde:'+modo+'}';\n" +
                        "\t\t\t\t\t}\t\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t}\n" +
                        "\t\t\tsalida2 += ']';\n" +
                        "\t\t}\n" +
                        "\t\tvar datos = {\n" +
                        "\t\t\tcampos_nombres: salida, " +
                        "\t\t\tcampos_verdes: salida2" +
                        "\t\t};\n" +
                        "\t\tif (seguir) {\n" +
                        "\t\t\tpeticion('Pantalla importar tabla nombre alias.XXUIUXX.evento.==.*Pulsación botón Importar.XXUIUXX.inicio.==.Si.XXUIUXX.json.==.'+JSON.stringify(datos)+'.XXUIUXX.donde.==." + p.donde + "');\n" +
                        "\t\t}\n" +
                        "\t} catch(err) {\n" +
                        "\t\terror(err, '" + p.donde + " importar');\n" +
                        "\t}\n" +
                        "}\n" +
                        "function marcar(cual) {\n" +
                        "\ttry {\n" +
                        "\t\tif (document.getElementById('campo'+cual).className == 'true') {\n" +
                        "\t\t\tdocument.getElementById('campo'+cual).className = 'false';\n" +
                        "\t\t} else {\n" +
                        "\t\t\tdocument.getElementById('campo'+cual).className = 'true';\n" +
                        "\t\t}\n" +
                        "\t} catch(err) {\n" +
                        "\t\terror(err, '" + p.donde + " marcar');\n" +
                        "\t}\n" +
                        "}\n" +
                        "function marcar_si(cual) {\n" +
                        "\ttry {\n" +
                        "\t\tobj = document.getElementById('campo'+cual);\n" +
                        "\t\tobj2 = document.getElementById('campo_tipo'+cual);\n" +
                        "\t\tif (obj2.value == 'fecha') {\n" +
                        "\t\t\tid_ver('fecha_select'+cual, '" + p.donde + ". marcar_si');\n" +
                        "\t\t} else {\n" +
                        "\t\t\tid_ocultar('fecha_select'+cual);\n" +
                        "\t\t}\n" +
                        "\t\tobj.className = 'true';\n" +
                        "\t} catch(err) {\n" +
                        "\t\terror(err, '" + p.donde + " marcar_si');\n" +
                        "\t}\n" +
                        "}\n" +
                        "function marcar_todos(modo) {\n" +
                        "\ttry {\n" +
                        "\t\tfor (i=0; i<campos; i++) {\n" +
                        "\t\t\tif (document.getElementById('nombre'+i)) {\n" +
                        "\t\t\t\tif (document.getElementById('nombre'+i).innerHTML != '????') {\n" +
                        "\t\t\t\t\tdocument.getElementById('campo'+i).className = modo;\n" +
                        "\t\t\t\t} else {\n" +
                        "\t\t\t\t\tdocument.getElementById('campo'+i).className = 'false';\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t}\n" +
                        "\t\t}\n" +
                        "\t} catch(err) {\n" +
                        "\t\terror(err, '" + p.donde + " marcar_todos');\n" +
                        "\t}\n" +
                        "}\n" +
                        "function poner(campos_aqui, que) {\n" +
                        "\ttry {\n" +
                        "\t\tcampos = campos_aqui;\n" +
                        "\t\tif (document.getElementById('aux')) document.getElementById('aux').innerHTML = '0 " + G.lg(p.c(), "de") + " '+campos+'.';\n" +
                        "\t\tid_ocultar('cargando');\n" +
                        "\t\tif (document.getElementById('campos1')) document.getElementById('campos1').innerHTML = que;\n" +
                        "\t} catch(err) {\n" +
                        "\t\terror(err, '" + p.donde + " poner');\n" +
                        "\t}\n" +
                        "}\n" +
                        "</script>\n";

                s = cabecera + "<br>" + script_js + tabla_html;
            }
        } catch (Exception e) {
            D.error_Exception_void(p.ci(), e);
        }
        return s;
    }

    /**
     * Every call renders the latest line and the log from c, and the page's script schedules a
     * refresh after 500 ms until the log starts with '...'. The table list comes from the
     * tablas_alias_importar request value, which the batch worker reads again itself.
     */
    String pantalla_importando_lote_CSV(P p) {
        // Presenta la pantalla de espera mientras se importa el lote en segundo plano.
        // La propia pantalla se vuelve a pedir a sí misma con 'auto' a 'Si' para refrescarse.
        p.donde("Importar_CSV (pantalla_importando_lote_CSV)");
        Cli c = Ser.cli[p.pd.cid];

        String salida;
        boolean web = p.pd.cliente.equals("Cliente web");
        String tablas_importar_alias = G.valor(p.c(), "tablas_alias_importar");
        try {
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>Tablas alias importar:</b> " + tablas_importar_alias);
            String auto = G.valor(p.c(), "auto");
            // First call only (auto not 'Si'): resets the start time, cancel flag, c.var and the
            // batch log, then starts importando_CSVs_proLargo on a thread that first calls
            // cancelable(false). Refresh requests carry auto 'Si' and only render.
            if (!auto.equals("Si")) {
                c.proceso_comienzo = Fecha.timestamp_ahora();   // Contador para establecer el tiempo invertido en un proceso.
                c.proceso_cancelar = false;                     // Al principio no hay Cancelar
                c.var = "";
                c.html_pantalla_importando_lote = "";
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        new SO().cancelable(p.c(), false);
                        new Importar_CSV().importando_CSVs_proLargo(p.c());
                    }
                };
                thread.start();
            }
            boolean seguir;
            // '...' at the start of the batch log is the end marker written by
            // importando_CSVs_proLargo. Once it is seen, campos_calculados runs with 'Carga
            // terminada o cancelada' on this and every later render, and the cancel button is
            // hidden instead of a refresh being scheduled.
            if (c.html_pantalla_importando_lote.startsWith("...")) {
                seguir = false;
                new Campos().campos_calculados(p.c(), "", "", "Carga terminada o cancelada");
            } else {
                seguir = true;
            }
            // mensaje_poner shows its text as the latest line and adds it to the stored history,
            // which reaches the history area on the next mensaje_poner2 call. mensaje_poner2 also
            // shows its text as the latest line and holds it in uno, so the next mensaje_poner
            // moves it into the history.
            salida = "<script id='javascript_local' type='text/javascript'>\n" +
                    "historico = '';\n" +
                    "historico_pendiente = '';\n" +
                    "uno = '';\n" +
                    "function inicio() {\n" +
                    "\ttry {\n";
            if (seguir) {
                // Petición automática para refrescar la pantalla
                String variables = "Pantalla importando lote CSV.XXUIUXX.auto.==.Si";
                salida += "\t\tvar variables = '" + variables + "';\n" +
                        "\t\ttemporizador = setTimeout(function() { peticion(variables, 0); }, 500);\n";
            } else {
                salida += "\t\tid_ocultar('boton_cancelar');\n";
            }
            salida +=
                    "\t\thtml_cargado('" + p.donde + "');\n" +
                            "\t} catch(err) {\n" +
                            "\t\terror(err, '" + p.donde + " inicio');\n" +
                            "\t}\n" +
                            "}\n" +
                            "function cancelar() {\n" +
                            "\ttry {\n" +
                            "\t\tid_ocultar('boton_cancelar');\n" +
                            "\t\tpeticion('Cancelar proceso');\n" +
                            "\t} catch(err) {\n" +
                            "\t\terror(err, '" + p.donde + " cancelar');\n" +
                            "\t}\n" +
                            "}\n" +
                            "function mensaje_poner(cual) {\n" +
                            "\ttry {\n" +
                            "\t\tif (uno != '') {\n" +
                            "\t\t\thistorico = uno+'<br>'+historico;\n" +
                            "\t\t\tuno = '';\n" +
                            "\t\t}\n" +
                            "\t\tif (document.getElementById('ultimo')) document.getElementById('ultimo').innerHTML = cual;\n" +
                            "\t\tif (document.getElementById('historico')) document.getElementById('historico').innerHTML = historico;\n" +
                            "\t\thistorico_pendiente = cual+'<br>'+historico;\n" +
                            "\t\thistorico = historico_pendiente;\n" +
                            "\t} catch(err) {\n" +
                            "\t\terror(err, '" + p.donde + " mensaje_poner');\n" +
                            "\t}\n" +
                            "}\n" +
                            "function mensaje_poner2(cual) {\n" +
                            "\ttry {\n" +
                            "\t\tif (historico_pendiente != '') {\n" +
                            "\t\t\tif (document.getElementById('historico')) \n" +
                            "\t\t\t\tdocument.getElementById('historico').innerHTML = historico_pendiente;\n" +
                            "\t\t\t\thistorico_pendiente = '';\n" +
                            "\t\t\t}\n" +
                            "\t\t\tuno = cual;\n" +
                            "\t\tif (document.getElementById('ultimo')) document.getElementById('ultimo').innerHTML = cual;\n" +
                            "\t} catch(err) {\n" +
                            "\t\terror(err, '" + p.donde + " mensaje_poner2');\n" +
                            "\t}\n" +
                            "}\n" +
                            "</script>\n";

            String texto_cargando = G.lg(p.c(), "cargando_datos");
            {
                Pantallas pantallas = new Pantallas();
                salida += pantallas.cabecera(p.c(), texto_cargando, true);
                salida +=
                        "<table align='center' width='90%'>" +
                                "<tr><td align='center'></td></tr>" +
                                "</table>" +
                                "<br>" + "\n" +
                                "<table align='center' id='boton_cancelar'>" +
                                "<tr>" +
                                "<td class='boton b_negro' align='center' " +
                                "onClick='cancelar()'>" +
                                "<table align='center'>" +
                                "<tr>" +
                                "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/delete_rojo.png' width='" +
                                (G.letra_nu(1.5)) + "'></td>" +
                                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "cancelar") + "</td>" +
                                "</tr>" +
                                "</table>" +
                                "</td></tr></table>" +
                                "<br>" + "\n" +
                                "<table align='center' width='90%'>" +
                                "<tr><td><b><span id='ultimo'>";
                salida += c.html_pantalla_importando_lote_ultima;
                salida += "</span></b><br>" +
                        "<span id='historico'>" +
                        c.html_pantalla_importando_lote +
                        "</span>" +
                        "</td></tr>" +
                        "</table>" + "\n";
            }
        } catch (Exception e) {
            salida = D.error_Exception(p.ci(), e);
        }

        return salida;
    }

    /**
     * Same polling scheme as the batch screen, for one file. Polling stops once
     * c.html_pantalla_importando_csv starts with '...'. The page then shows a help button if
     * c.imp_csv_error is set, or else buttons that open the imported table and its settings.
     */
    String pantalla_importando_CSV(P p) {
        // Presenta la pantalla de espera mientras se importa un fichero CSV en segundo plano.
        p.donde("Importar_CSV (pantalla_importando_CSV)");
        Cli c = Ser.cli[p.pd.cid];
        Pantallas pantallas = new Pantallas();

        // 'auto' llega desde las peticiones JavaScript automáticas para no volver a lanzar la carga al refrescar
        String op_auto_js = G.valor(p.c(), "auto");
        D.debug(p.ci(), "#pan #icsv", "<u>ENTRANDO</u>. <b>Auto:</b> " + op_auto_js + ". " + c.imp_var_debug(p.c()));
        try {
            String s = "";
            // First call only (auto not 'Si'): resets the cancel flag, start time and log, then
            // starts importando_CSV_proLargo in single mode on a thread that first calls
            // cancelable(false).
            if (!op_auto_js.equals("Si")) {
                c.proceso_cancelar = false;                     // Al principio no hay Cancelar
                c.proceso_comienzo = Fecha.timestamp_ahora();   // Contador para establecer el tiempo invertido en un proceso.
                c.html_pantalla_importando_csv = "";
                // The anonymous thread captures p and runs the worker in a fresh instance, so this
                // request returns at once with the first progress page while the load continues.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        new SO().cancelable(p.c(), false);
                        new Importar_CSV().importando_CSV_proLargo(p.c(), "");
                    }
                };
                thread.start();
            }

            // The worker prepends '...' at both its success and failure ends in single mode, so
            // this test ends polling either way. On the first call the log was just emptied, so
            // polling starts.
            boolean seguir = !c.html_pantalla_importando_csv.startsWith("...");

            String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                    "function inicio() {\n" +
                    "\ttry {\n";
            if (seguir) {
                String variables;
                variables = "Pantalla importando CSV.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.auto.==.Si";
                script_js +=
                        "\t\tvar variables = '" + variables + "';\n" +
                                "\t\ttemporizador = setTimeout(function() { peticion(variables, 0); }, 500);\n";
            } else {
                script_js += "\t\tid_ocultar('boton_cancelar');\n";
            }
            script_js +=
                    "\t\thtml_cargado('" + p.donde + "');\n" +
                            "\t} catch(err) {\n" +
                            "\t\terror(err, '" + p.donde + " inicio');\n" +
                            "\t}\n" +
                            "}\n" +
                            "function cancelar() {\n" +
                            "\ttry {\n";
            if (p.pd.cliente.equals("Cliente local")) {
                // Cliente local, requiere ocultar el botón Cancelar
                script_js += "\t\tid_ocultar('boton_cancelar');\n";
            }
            script_js += "\t\tpeticion('Cancelar proceso');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " cancelar');\n" +
                    "\t}\n" +
                    "}\n" +
                    "function mensaje_poner(cual) {\n" +
                    "\ttry {\n" +
                    "\t\tif (document.getElementById('mensaje')) {\n" +
                    "\t\t\tdocument.getElementById('mensaje').innerHTML = cual;\n" +
                    "\t\t}\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " mensaje_poner');\n" +
                    "\t}\n" +
                    "}\n" +
                    "</script>\n";

            s += script_js;
            String s1 = pantallas.cabecera(p.c(), G.lg(p.c(), "cargando_datos"), true) + "<br>";

            s1 +=
                    "<table align='center' id='boton_cancelar'>" +
                            "<tr><td class='boton b_negro' align='center' " +
                            "onClick='cancelar()'>" +
                            "<table align='center'>" +
                            "<tr><td align='center' width='" + (G.letra_nu(1.5)) + "'><img src='graficos/delete_rojo.png' width='" +
                            (G.letra_nu(1.5)) + "'></td>" +
                            "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "cancelar") + "</td>" +
                            "</tr>" +
                            "</table>" +
                            "</td></tr>" +
                            "</table>" + "<br>\n";
            if (!seguir) {
                // The help button opens an email request whose body includes the device id from
                // new Device().ID(), sent with sin_respuesta Si.
                if (c.imp_csv_error) {
                    // Para mostrar la ayuda. Hay error
                    s1 +=
                            "<table align='center' cellspacing='3'>" +
                                    "<tr><td valign='middle' class='boton b_azul' " +
                                    "onClick='peticion(\"Email abrir.XXUIUXX.evento.==.*Pulsación botón Ayuda error importar CSV.XXUIUXX.subject.==." + G.lg(p.c(), "Ayuda_error") + ".XXUIUXX.body.==." + G.lg(p.c(), "importar_csv") + ".<br><br>" + " DEV ID: " + new Device().ID() + ".XXUIUXX.sin_respuesta.==.Si.XXUIUXX.donde.==." + p.donde + "\")'>" +
                                    "<table align='center'>" +
                                    "<tr>" +
                                    "<td align='center' width='" + G.letra_nu(2.4) + "'>" +
                                    "<img src='graficos/botiquin.png' width='" + G.letra_nu(2.3) + "'>" +
                                    "</td>" +
                                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Ayuda_error") + "</td>" +
                                    "</tr>" +
                                    "</table>" +
                                    "</td></tr>" +
                                    "</table>" +
                                    "<br>";
                } else {
                    s1 +=
                            // Botón nombre de la tabla
                            "<table align='center'>" +
                                    "<tr><td valign='middle' class='boton b_tablas' onClick='peticion(\"Pantalla tabla menu.XXUIUXX.evento.==.Pulsación botón nombre tabla.XXUIUXX.memoria_borrar.==.Si.XXUIUXX.tabla_id.==." + c.imp_tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                                    "<table align='center'>" +
                                    "<tr><td align='center' valign='middle' width='" + (G.letra_nu(1.6)) + "'><img src='graficos/tabla.png' width='" + (G.letra_nu(1.2)) + "'></td>" +
                                    "<td class='b_interior_bl' align='center'>" + "&nbsp;&nbsp;" + c.imp_tabla_pre + "</td>" +
                                    "</tr>" +
                                    "</table>" +
                                    "</td></tr>" +
                                    "</table>" +
                                    "<br>" +
                                    // Botón ajustes de la tabla
                                    "<table align='center'>" +
                                    "<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla ajustes.XXUIUXX.evento.==.*Pulsación botón <b>Tabla ajustes</b>.XXUIUXX.memoria_borrar.==.Si.XXUIUXX.donde.==." + p.donde + "\")'>" +
                                    "<table align='center'>" +
                                    "<tr><td align='center' width='" + G.letra_nu(1.4) + "'><img src='graficos/config_bl.png' width='" + G.letra_nu(1.3) + "'></td>" +
                                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Tabla_ajustes") + "</td>" +
                                    "</tr>" +
                                    "</table>" +
                                    "</td></tr>" +
                                    "</table>" +
                                    "<br>";
                }
            }
            // The latest-row line comes first, then the log, whose newest entries are at the top.
            s1 += "<div align='center' id='mensaje'>" + c.html_pantalla_importando_csv_ultima + "<br>" + c.html_pantalla_importando_csv + "</div>";
            s = s + s1;
            // proceso_plid_off runs on every render after the end marker, not only on the first.
            if (!seguir) new SO().proceso_plid_off(p.c());
            return s;
        } catch (Exception e) {
            return D.error_Exception(p.ci(), e);
        }
    }

    /**
     * First screen of a single import: sets c.operacion and takes imp_adonde from the request as
     * is, possibly empty. New table goes to the origin screen with imp_adonde tabla_nueva. The two
     * existing-table buttons go to the table list with imp_adonde tabla_existente and imp_append
     * No (replace, shown with the delete warning) or Si (add).
     */
    public String pantalla_importar_escoger_destino(P p) {
        p.donde("Importar_CSV (pantalla_importar_escoger_destino)");
        Cli c = Ser.cli[p.pd.cid];
        String ancho;
        // Only non-web clients get width='100%' on the inner button tables.
        if (p.pd.cliente.equals("Cliente web")) ancho = "";
        else ancho = " width='100%'";
        c.operacion = "Importar archivo CSV";
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>" + c.imp_var_debug(p.c()));
        c.imp_adonde = G.valor(p.c(), "imp_adonde");

        String salida = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n" +
                "function tabla_existente(aux) {\n" +
                "\ttry {\n" +
                "\t\tpeticion(\"Pantalla tablas.XXUIUXX.evento.==.Pulsación botón <u>Destino tabla existente sobreescribir</u>.XXUIUXX.imp_adonde.==.tabla_existente.XXUIUXX.imp_append.==.\"+aux+\".XXUIUXX.operacion.==.Importar archivo CSV.XXUIUXX.donde.==." + p.donde + "\");\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " tabla_existente');\n" +
                "\t}\n" +
                "}\n" +
                "function tabla_nueva() {\n" +
                "\ttry {\n" +
                "\t\tpeticion(\"Pantalla archivo CSV origen.XXUIUXX.evento.==.Pulsación botón <b>Destino tabla nueva</b>.XXUIUXX.imp_adonde.==.tabla_nueva.XXUIUXX.operacion.==.Importar archivo CSV.XXUIUXX.donde.==." + p.donde + "\");\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " tabla_nueva');\n" +
                "\t}\n" +
                "}\n" +
                "</script>\n";
        Pantallas pantallas = new Pantallas();
        {
            salida += pantallas.cabecera(p.c(), G.lg(p.c(), "importar_csv"), true);
            salida += G.ayuda_popup(p.c(), "importar_ayuda", true);
        }

        salida += "<table align='center' cellspacing='23'>" +

                // + + +      TABLA NUEVA       + + + + +
                "<tr><td valign='middle' class='boton b_azul' onClick='tabla_nueva()'>" +
                "<table align='center'" + ancho + ">" +
                "<tr>" +
                "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/bebe.png' width='" + G.letra_nu(1.8) + "'></td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "tabla_nueva") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "<tr>" +

                // + + +      TABLA EXISTENTE CAMBIAR      + + + + +
                "<tr>" +
                "<td valign='middle' class='boton b_azul' onClick='tabla_existente(\"No\")'>" +
                "<table align='center'" + ancho + ">" +
                "<tr>" +
                "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/cambiar.png' width='" + G.letra_nu(1.8) + "'></td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "tabla_existente") +
                "<br><br><font style='color:#FB879B;font-weight:normal' size='-1'>" +
                "(" + G.lg(p.c(), "aviso_borrar") + ")</font>" +
                "</td></tr>" +
                "</table>" +
                "</td>" +
                "<tr>" +

                // + + +      TABLA EXISTENTE AÑADIR      + + + + +
                "<tr>" +
                "<td valign='middle' class='boton b_azul' onClick='tabla_existente(\"Si\")'>" +
                "<table align='center'" + ancho + ">" +
                "<tr>" +
                "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/plus.png' width='" + G.letra_nu(1.8) + "'></td>" +
                "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "tabla_existente") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "<tr>" +
                "</table>";

        return salida;
    }

    /**
     * Batch selection screen. It lists, ordered by presenter, the tables whose memo '<database
     * alias>_tabla_<alias>_var' holds a saved string other than empty or 'vacio=vacio', each row
     * pre-marked. The page's importar() gathers the aliases of rows whose class is 'true' into a
     * comma-terminated list and requests 'Pantalla importando lote CSV' with it; nothing is sent
     * when no row is marked.
     */
    static String pantalla_importar_lote_escoger(P p) {
        String salida;
        try {
            p.donde("Importar_CSV (pantalla_importar_lote_escoger)");
            Cli c = Ser.cli[p.pd.cid];
            boolean web = p.pd.cliente.equals("Cliente web");
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");
            String script_js;
            c.puntero_importar = 0;
            // + + +      BOTÓN IMPORTAR      + + + + +
            String s2 = "<table align='center'>" +
                    "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='importar()'>" +
                    "<table align='center'>" +
                    "<tr>" +
                    "<td align='center' width='" + (G.letra_nu(1.6)) + "'><img src='graficos/import_lote.png' width='" + (G.letra_nu(1.5)) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>&nbsp;" + G.lg(p.c(), "importar") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>" +
                    "</table>" +
                    "<table align='center' id='tablas_marcar' cellspacing='10'>" +
                    "<tr><td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"true\")'>" +
                    "<table align='center'>" +
                    "<tr>" +
                    "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/checked.png' width='" + G.letra_nu(1.4) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Marcar_todos") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"false\")'>" +
                    "<table align='center'>" +
                    "<tr>" +
                    "<td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/checked_off.png' width='" + G.letra_nu(1.4) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + G.lg(p.c(), "Desmarcar_todos") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>" +
                    "</table><br>";

            // cual counts the listed tables. It numbers the rows (shown from 1), names the hidden
            // inputs tabla_alias_N and the cells tabla_cont_N, and bounds the script's loops.
            int cual = 0;
            ArrayList<String> opciones = new ArrayList<>();
            {
                // Buscamos todas las tablas de la BD y si tienen variable de importación
                BD_datos bd_datos = new BD().BD_get_datos(p.c(), c.bd_id_trabajo);
                String sql = "SELECT * FROM tablas ORDER BY presentador";
                Cursor cursor = Ser.bd.sql_res(p.c(), sql);
                while (cursor.moveToNext()) {
                    String tabla_id = cursor.getString(cursor.getColumnIndex("tabla_id"));
                    String tabla_alias = cursor.getString(cursor.getColumnIndex("tabla_alias"));
                    String tabla_presentador = cursor.getString(cursor.getColumnIndex("presentador"));

                    String nombre_memo = bd_datos.alias + "_tabla_" + tabla_alias + "_var";
                    String valor_memo = G.memo(nombre_memo);
                    D.debug(p.ci(), "#lote", "<b>Tabla ID:</b> " + tabla_id + ". " +
                            "<b>Tabla presentador:</b> " + tabla_presentador + ". <b>Variable memo nombre:</b> " + nombre_memo + ". " +
                            "<b>Variable memo valor:</b> " + valor_memo);
                    // The saved string is parsed here only for display: append 'Si' shows 'Anadir'
                    // and anything else 'Reemplazar'; a device origin shows the file name and any
                    // other origin the URL.
                    if (!valor_memo.equals("") && !valor_memo.equals("vacio=vacio")) {
                        Tabla tabla2 = new Tabla();
                        tabla2.id = tabla_id;
                        tabla2.seleccionado = true;
                        Hashtable<String, String> variables = new Hashtable<>();
                        variables = G.entradas(p.c(), valor_memo);
                        String importar_adonde = G.entrada_get(variables, "adonde");
                        String importar_append = G.entrada_get(variables, "append");
                        String codificacion_imp = G.entrada_get(variables, "codif");
                        String directorio = G.entrada_get(variables, "dir");
                        String fichero = G.entrada_get(variables, "fich");
                        String origen = G.entrada_get(variables, "origen");
                        String imp_tabla_id = G.entrada_get(variables, "tabla_id");
                        String imp_tabla_alias = G.entrada_get(variables, "tabla_alias");
                        String url = G.entrada_get(variables, "url");
                        String sobreescribir = G.lg(p.c(), "Reemplazar");
                        if (importar_append.equals("Si")) sobreescribir = G.lg(p.c(), "Anadir");
                        if (origen.equals("Dispositivo")) {
                            opciones.add("<td id='tabla_cont_" + cual + "' align='left' class='true' onClick='marcar_uno(\"" + cual + "\")'>" +
                                    "<font color='#FFFF00' size='+1'>" + (cual + 1) + ": " + cursor.getString(cursor.getColumnIndex("presentador")) + "</font>" +
                                    ". <font color='black'>" + sobreescribir + ".</font>" +
                                    " <font size='-1'>" + codificacion_imp + ". " + G.lg(p.c(), "dispositivo") + ". " + fichero + "</font>" +
                                    "</td>");
                        } else {
                            opciones.add("<td id='tabla_cont_" + cual + "' align='left' class='true' onClick='marcar_uno(\"" + cual + "\")'>" +
                                    "<font color='#FFFF00' size='+1'>" + (cual + 1) + ": " + cursor.getString(cursor.getColumnIndex("presentador")) + "</font>" +
                                    ". <font color='black'>" + sobreescribir + ".</font>" +
                                    " <font size='-1'>" + codificacion_imp + ". " + G.lg(p.c(), "internet") + ". " + url + "</font>" +
                                    "</td>");
                        }
                        // The hidden input carries the table alias that importar() reads by index,
                        // since the visible cell shows only the presenter.
                        s2 += "<input type='hidden' id='tabla_alias_" + cual + "' value='" + tabla_alias + "'>\n";
                        cual++;
                    }
                }
                String sTabla = G.tabla_html_botones(p.c(), 80, opciones, 1, G.letra_nu(0.4), "Ficheros CSV importar lote");
                s2 += sTabla;
                cursor.close();
            }

            // With fewer than 3 listed tables, the mark-all and unmark-all row is hidden.
            script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                    "function inicio() {\n" +
                    "\ttry {\n" +
                    "\t\tvar tablas = " + cual + ";\n" +
                    "\t\tif (tablas < 3) {\n" +
                    "\t\t\tid_ocultar('tablas_marcar');\n" +
                    "\t\t}\n" +
                    "\t\thtml_cargado('" + p.donde + "');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " inicio');\n" +
                    "\t}\n" +
                    "}\n" +

                    // Función importar
                    "function importar() {\n" +
                    "\ttry {\n" +
                    "\t\tvar tablas = " + cual + ";\n" +
                    "\t\tvar marcadas = false;\n" +
                    "\t\tvar tablas_alias_importar = '';\n" +
                    "\t\tfor (i=0; i<tablas; i++) {" +
                    "\t\t\tvar tabla_alias = document.getElementById('tabla_alias_'+i).value;\n" +
                    "\t\t\tif (document.getElementById('tabla_cont_'+i).className == 'true') {\n" +
                    "\t\t\t\ttablas_alias_importar += tabla_alias+',';\n" +
                    "\t\t\t\tmarcadas = true;\n" +
                    "\t\t\t}\n" +
                    "\t\t}" +
                    "\t\tif (marcadas) {\n" +
                    "\t\t\tpeticion('Pantalla importando lote CSV.XXUIUXX.evento.==.*Pulsación botón Importar.XXUIUXX.tablas_alias_importar.==.'+tablas_alias_importar+'.XXUIUXX.donde.==." + p.donde + "');\n" +
                    "\t\t}\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " importar');\n" +
                    "\t}\n" +
                    "}\n" +

                    "function marcar_uno(pos) {\n" +
                    "\ttry {\n" +
                    "\t\tif (document.getElementById('tabla_cont_'+pos).className == 'true') {\n" +
                    "\t\t\tdocument.getElementById('tabla_cont_'+pos).className = 'false';\n" +
                    "\t\t} else {\n" +
                    "\t\t\tdocument.getElementById('tabla_cont_'+pos).className = 'true';\n" +
                    "\t\t}\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " marcar_uno');\n" +
                    "\t}\n" +
                    "}\n" +
                    "function marcar_todos(modo) {\n" +
                    "\ttry {\n" +
                    "\t\ttablas = " + cual + ";" +
                    "\t\tfor (i=0; i<tablas; i++) {" +
                    "\t\t\tdocument.getElementById('tabla_cont_'+i).className = modo;" +
                    "\t\t}" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " marcar_todos');\n" +
                    "\t}\n" +
                    "}\n" +
                    "</script>\n";

            script_js += new Pantallas().cabecera(p.c(), G.lg(p.c(), "importar_lote"), true);
            script_js += "<br>" + G.ayuda_popup(p.c(), "importar_lote_ayuda", false);
            s2 = script_js + s2;
            salida = s2 + "</div></body>";
        } catch (Exception e) {
            salida = D.error_Exception(p.c(), e, "Error silencioso");
        }
        return salida;
    }

    /**
     * c.imp_codif is set from the request here, so the encoding being previewed becomes the stored
     * one. Lines are HTML-escaped with TextUtils.htmlEncode, and the first is shown in bold blue
     * as the header. Reading stops after the line that pushes the html past 6500 characters, so
     * the last line shown can overshoot that limit.
     */
    String pantalla_muestra(P p) {
        // Lee el fichero CSV con la codificación indicada y muestra sus primeras líneas
        // (hasta unos 6500 caracteres de html).
        // Pantalla que se presenta al pulsar el botón 'gafas' desde la función 'pantalla_codificacion()'
        p.donde("Importar_CSV (pantalla_muestra)");
        Cli c = Ser.cli[p.pd.cid];
        boolean web = p.pd.cliente.equals("Cliente web");
        String s = "";
        boolean seguir = true;
        int tope_caracteres = 6500; // Para mostrar sólo un tope de caracteres

        c.imp_codif = G.valor(p.c(), "imp_codif");
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + c.imp_var_debug(p.c()));

        String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n" +
                "</script>\n";
        Pantallas pantallas = new Pantallas();
        {
            String t = script_js;
            t += pantallas.cabecera(p.c(), c.imp_codif, false);
            t += "<br>";
            s += t;
        }

        BufferedReader br = null;

        if (c.imp_origen.equals("Dispositivo")) {
            D.debug(p.ci(), "", "Origen local.");
            try {
                File f = new File(c.imp_path, c.imp_fich);
                // Archivos.bytes_2_GB supplies the size text shown next to the file name above the
                // sample.
                String s2 = Archivos.bytes_2_GB(f.length());

                s += "<div align='center'><b>" + c.imp_fich + ":</b> " + s2 + ". " +
                        "(" + G.lg(p.c(), "Muestra") + ")</div>" +
                        "<br>" +
                        "<hr>";
                // An unknown charset name makes Charset.forName throw an unchecked exception,
                // which none of this method's catch blocks handle.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName(c.imp_codif)));
            } catch (FileNotFoundException fic_no_ex) {
                D.error_Exception_void(p.c(), fic_no_ex);
                seguir = false;
            }
        } else {
            // Origen Internet
            D.debug(p.ci(), "", "<b>Origen Internet</b>. <b>URL:</b> " + c.imp_url);
            try {
                URL url = new URL(c.imp_url);
                br = new BufferedReader(new InputStreamReader(url.openStream(), Charset.forName(c.imp_codif)));
            } catch (UnknownHostException e) {
                D.error_Exception_void(p.c(), e);
                seguir = false;
            } catch (FileNotFoundException fic_no_ex) {
                D.error_Exception_void(p.c(), fic_no_ex);
                seguir = false;
            } catch (MalformedURLException e) {
                D.error_Exception_void(p.c(), e);
                seguir = false;
            } catch (IOException ioex) {
                D.error_Exception_void(p.c(), ioex);
                seguir = false;
            }
        }

        if (seguir) {
            // Presentación línea a línea hasta el final del fichero o el tope de caracteres
            String html = "";
            {
                boolean terminar = false;
                int cont = 0;
                html += "<table align='center' width='96%'>";
                while (!terminar) {
                    try {
                        String linea = br.readLine();           // readLine() devuelve NULL al llegar al final del fichero
                        if (linea != null) {
                            cont++;
                            D.debug(p.ci(), "#muestra", "Leo una línea del fichero CSV. <b>cont:</b> " + cont + ". <b>linea:</b> " + linea + ". " +
                                    "<b>No es fin de fichero.</b>");
                            linea = TextUtils.htmlEncode(linea);
                            if (cont == 1) {
                                html += "<tr><td style='display:inline; word-wrap:break-word; color:blue;'><b>" + linea + "</b><hr></td></tr>";
                            } else {
                                html += "<tr><td style='display:inline; word-wrap:break-word;'>" + linea + "<hr></td></tr>";
                            }
                            if (html.length() > tope_caracteres) terminar = true;
                        } else {
                            D.debug(p.ci(), "", "Fin de fichero.");
                            terminar = true;
                            seguir = false;
                        }
                    } catch (IOException ioex) {
                        D.debug(p.ci(), "", "Error de lectura fichero");
                        StringWriter s2 = new StringWriter();
                        ioex.printStackTrace(new PrintWriter(s2));
                        s2.toString();
                        terminar = true;
                        seguir = false;
                    }
                }
                html += "</table>";
                D.debug(p.ci(), "", "Aqui. <b>seguir:</b> " + seguir);
            }
            s += html;
        }
        return s;
    }

    /**
     * imp_origen from the request overwrites the stored value when non-empty, while tabla_id is
     * read from the request only to list earlier URLs. The arrow button sends the typed URL to
     * 'Pantalla codificacion' as imp_url, and an earlier-URL button sends 'Codificacion' with that
     * URL. The X link calls window.JsDevice.JsURL_borrar.
     */
    static String pantalla_origen_internet(P p) {
        // Utiliza la variable de memoria 'url_importar' como valor inicial de la URL
        p.donde("Importar_CSV (pantalla_origen_internet)");
        String s = "";
        Cli c = Ser.cli[p.pd.cid];
        String imp_origen = G.valor(p.c(), "imp_origen");
        if (!imp_origen.equals("")) c.imp_origen = imp_origen;
        String tabla_id = G.valor(p.c(), "tabla_id");
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + c.imp_var_debug(p.c()));

        String script_js = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\ttry {\n" +
                "\t\thtml_cargado('" + p.donde + "');\n" +
                "\t\tactualizar();\n" +
                "\t\tvar obj = document.getElementById('url');\n" +
                "\t\tif (obj_existe(obj)) obj.focus();\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " inicio');\n" +
                "\t}\n" +
                "}\n" +
                "function actualizar() {\n" +
                "\ttry {\n" +
                "\t\taux = document.getElementById('url').value;\n" +
                "\t\tdocument.getElementById('url_copia').innerHTML = aux;\n" +
                "\t\tif (document.getElementById('url_copia').innerHTML != '') {\n" +
                "\t\t\tid_ver('table_url_copia', '" + p.donde + ". actualizar');\n" +
                "\t\t    var obj = document.getElementById('table_url_copia');\n" +
                "\t\t    if (obj_existe(obj)) obj.focus();\n" +
                "\t\t} else {\n" +
                "\t\t\tid_ocultar('table_url_copia');\n" +
                "\t\t}\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " actualizar');\n" +
                "\t}\n" +
                "}\n" +
                "function poner(que) {\n" +
                "\ttry {\n" +
                "\t\tdocument.getElementById('url').value = document.getElementById('url').value + que;\n" +
                "\t\tactualizar();\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " poner');\n" +
                "\t}\n" +
                "}\n" +
                "function tabla_boton(url) {\n" +
                "\ttry {\n" +
                "\t\tpeticion(\"Codificacion.XXUIUXX.evento.==.Pulsación botón <b>URL</b> anterior importación.XXUIUXX.url.==.\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " tabla_boton');\n" +
                "\t}\n" +
                "}\n" +
                "function tabla_url() {\n" +
                "\ttry {\n" +
                "\t\tvar url = document.getElementById('url').value;\n" +
                "\t\tif (url == '') {\n" +
                "\t\t\talert('" + G.lg(p.c(), "url_no") + "');\n" +
                "\t\t} else {\n" +
                "\t\t\tpeticion(\"Pantalla codificacion.XXUIUXX.evento.==.Pulsación botón <b>URL</b>.XXUIUXX.imp_url.==.\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
                "\t\t}\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " tabla_url');\n" +
                "\t}\n" +
                "}\n" +
                "function url_borrar(cual) {\n" +
                "\ttry {\n" +
                "\t\twindow.JsDevice.JsURL_borrar(cual);\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " url_borrar');\n" +
                "\t}\n" +
                "}\n" +
                "function url_input_borrar() {\n" +
                "\ttry {\n" +
                "\t\tdocument.getElementById('url').value = '';\n" +
                "\t\tactualizar();\n" +
                "\t} catch(err) {\n" +
                "\t\terror(err, '" + p.donde + " url_input_borrar');\n" +
                "\t}\n" +
                "}\n" +
                "</script>\n";
        Pantallas pantallas = new Pantallas();
        {
            String t = script_js;
            t += pantallas.cabecera(p.c(), G.lg(p.c(), "internet"), true);
            t += G.ayuda_popup(p.c(), "Fichero_importar", true);
            t += "<br>";
            s += t;
        }

        {
            String t = "<table align='center' cellspacing='7'>" +
                    "<tr>" +
                    "\n<td class='boton b_tablas' onClick='poner(\"http://\")'>http://</td>" +
                    "\n<td class='boton b_tablas' onClick='poner(\"https://\")'>https://</td>" +
                    "\n<td class='boton b_tablas' onClick='poner(\"www.\")'>www.</td>" +
                    "\n</tr>" +
                    "</table>" +
                    "<br>" + "\n";
            s += t;
        }
        // Input width is 16 characters in vertical orientation and 30 otherwise.
        boolean vertical = G.pantalla_orientacion(p.c()).equals("vertical");
        int tamanio;
        if (vertical) tamanio = 16;
        else tamanio = 30;
        String t =
                "<table align='center'>" +
                    "<tr>" +
                        "\n<td align='center'>" +
                        G.lg(p.c(), "url") +
                        "</td>" +
                        "\n<td>" +
                        "<input type='text' size='" + tamanio + "' id='url' value='" + G.memo("url_importar") + "' onkeyup='actualizar()'>" +
                        "</td>" +
                        "\n<td onClick='url_input_borrar()'>" +
                        "<b>&nbsp;X&nbsp;</b>" +
                        "</td>" +
                        "\n</tr>" +
                    "</table>" +
                    "<br><br>" + "\n";
        s += t;
        s += "<br>" +
                "<table align='center' width='90%' cellpadding='5' style='table-layout:fixed;'>" +
                "<tr>" +
                "<td class='boton b_azul' style='word-wrap:break-word;' " +
                "onClick='tabla_url()'>" +
                "<table align='center' width='90%' style='table-layout:fixed;word-wrap:break-all;'>" +
                "<tr><td class='b_interior_bl' id='url_copia'>" +
                "</td><td style='vertical-align: middle;' align='center' width='" + G.letra_nu(1.0) + "'>" +
                "<img src='graficos/next.png' width='" + (G.letra_nu(1.0)) + "'></td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "<br>" + "\n";

        // Lists the tablas_url rows for the request's tabla_id, the same rows the worker inserts.
        // The URL currently held in the 'url_importar' memo is left out because it already fills
        // the input.
        if (!c.imp_adonde.equals("tabla_nueva")) {
            // Para la destino tabla nueva NO presentamos las URLs anteriores
            {
                // URLs usadas anteriormente con esta tabla
                String sql_urls = "SELECT * FROM tablas_url WHERE (tabla_id=?)";
                D.debug(p.ci(), "", "Pantalla (origen_internet). URLs anteriores. <b>SQL:</b> " + sql_urls + ". ");
                Ser.bd.BD_ini(p.c());
                Cursor cu = Ser.bd.db[c.bd_id_trabajo].rawQuery(sql_urls, new String[]{tabla_id});
                while (cu.moveToNext()) {
                    // The stored URL is placed unescaped in the button's onClick, its text and the
                    // delete link.
                    if (!cu.getString(cu.getColumnIndex("url")).equals(G.memo("url_importar", ""))) {
                        String t2 = "<div align='center' class='max'>" +
                                "<table align='center' id='table_url_copia' cellspacing='10' cellpadding='" + G.letra("boton") + "'>\n" +
                                "<tr>" +
                                "<td class='boton b_azul' onClick='tabla_boton(\"" + cu.getString(cu.getColumnIndex("url")) + "\")'>\n" +
                                cu.getString(cu.getColumnIndex("url")) +
                                "</td>" +
                                "<td><a href='javascript:url_borrar(\"" + cu.getString(cu.getColumnIndex("url")) + "\")'><b>X</b></a></td>" +
                                "</tr>\n" +
                                "</table>" +
                                "</div>" +
                                "<br>" + "\n";
                        s += t2;
                    }
                }
                cu.close();
            }
        }
        // Fin URLs anteriores
        t = Web.pie(p.c());
        // Web.pie(p.c()) is appended after the earlier URLs to close the screen.
        return s + t;
    }

}
