/*
 * Builds the HTML screens and runs the SQL that manage user data tables. Table N is kept in three
 * places: a data table tabla_N, a field description table tabla_N_des, and a row in the registry
 * table tablas. Screen methods take request values through cli.g.valor and keep state between
 * steps on the per-client Cli from Ser.cli, such as editar_tabla_id, the clonar_tabla_* fields,
 * cli.csv and cli.f_csv_exportar. Their inline JavaScript calls peticion with key/value pairs
 * joined by .XXUIUXX. and .==. to reach the next step. Creation, cloning, renaming and deletion
 * keep the three parts in step, and the control_* passes remove saved searches, relations,
 * variables and descriptor rows whose table or field has gone. The instance fields below are
 * filled by tabla_subconjunto and tabla_existente_campos and read afterwards, so those calls must
 * come first.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import java.util.ArrayList;
import android.text.TextUtils;
import java.util.List;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Collections;
import android.database.sqlite.SQLiteException;

/**
 * Besides the field-list strings and lists declared next, no state lives in this class. Everything
 * else a method needs is read from or written to the Cli found at Ser.cli[p.pd.cid], or to the
 * database, so two calls for different clients share only these instance fields.
 */
public class Tablas {
        /**
         * Comma list of matching source campo_id values built by tabla_subconjunto, always
         * prefixed with "timestamp,etiquetas,sys_eti". resultados_copiar_mover_a_tabla pastes it
         * into the SELECT of its INSERT, so it only describes the pair of tables passed to the
         * most recent tabla_subconjunto call.
         */
        String tabla1_campos="";
        /**
         * Destination counterpart of tabla1_campos, built in the same loop and in the same order,
         * so the i-th name here receives the value of the i-th name there when the two lists are
         * used as INSERT and SELECT column lists.
         */
        String tabla2_campos="";
        /**
         * Filled by tabla_existente_campos with one ",campo_id TYPE DEFAULT ''" piece per in-use
         * field. Each piece starts with its own comma, so the whole string can be appended
         * straight after an existing column list in a CREATE statement. Example: fields campo_0
         * texto and campo_1 entero give ",campo_0 TEXT DEFAULT '',campo_1 INTEGER DEFAULT ''".
         */
        String campos_datos_sql_crear="";
        /**
         * ", "-prefixed list of the presentador values of the same fields, in the same order as
         * campos_datos_sql_crear. Example: names Nombre and Edad give ", Nombre, Edad".
         */
        String campos_pre_hay="";
        /**
         * The three public lists are parallel: index i in each one refers to the same descriptor
         * row. tabla_existente_campos clears all three before filling them, so their sizes always
         * match after that call returns normally.
         */
        public ArrayList<String> tabla_campos_id = new ArrayList<>();
        public ArrayList<String> tabla_campos_pre = new ArrayList<>();
        public ArrayList<String> tabla_campos_tipo = new ArrayList<>();

        /**
         * Deletes saved searches whose table or one of whose fields no longer exists. A row of
         * busquedas is dropped when tablas names no real data table, or when any entry of the
         * comma list in campos fails cli.campos.campo_datos_existe. Any exception is swallowed by
         * the empty catch, so a failure part way leaves the deletions already done in place and
         * returns silently.
         */
        void control_botones_custom (P p, int tmp_bd_id) {
                p.donde("Tablas (control_botones_custom)");
                Cli cli = Ser.cli[p.pd.cid];
                try {
                        String SQL="SELECT * FROM busquedas";
                        Cursor c=Ser.bd.sql_res(p.c(), SQL,tmp_bd_id);
                        while (c.moveToNext()) {
                                boolean borrar=false;
                                // The tablas column holds a single table id here and is passed as
                                // is; tabla_datos_existe_realmente adds the tabla_ prefix itself
                                // before looking in sqlite_master.
                                if (!tabla_datos_existe_realmente(p.c(), tmp_bd_id,c.getString(c.getColumnIndex("tablas")))) borrar=true;
                                if (!borrar) {
                                        // An empty campos value means the search uses no fields,
                                        // so only the table check above applies to it.
                                        if (!c.getString(c.getColumnIndex("campos")).equals("")) {
                                                // campos is a comma list. Empty items from doubled
                                                // commas are skipped below, and String.split drops
                                                // trailing empties. Example: "campo_1,,campo_3,"
                                                // gives ["campo_1", "", "campo_3"], and only campo_1
                                                // and campo_3 are checked.
                                                String [] temp_campos=c.getString(c.getColumnIndex("campos")).split(",");
                                                for (int i=0;i<temp_campos.length;i++) {
                                                        // One missing field is enough to mark the whole
                                                        // search; the loop keeps going, but nothing sets
                                                        // borrar back to false.
                                                        if ( !temp_campos[i].equals("")  &&  (!cli.campos.campo_datos_existe(p.c(), tmp_bd_id,c.getString(c.getColumnIndex("tablas")),temp_campos[i]) ) ) {
                                                                borrar=true;
                                                        }
                                                }
                                        }
                                }
                                if (borrar) {
                                        // The DELETE matches on the tablas value, so every saved
                                        // search on that table is removed, not just the one on the
                                        // current row.
                                        String sql="DELETE FROM busquedas WHERE (tablas='"+c.getString(c.getColumnIndex("tablas"))+"')";
                                        D.debug(p.ci(),"","Quitar búsqueda corrupta. <b>SQL:</b> " + sql);
                                        Ser.bd.sql(p.c(), sql,tmp_bd_id);
                                }
                        }
                        c.close();
                } catch (Exception e) {} // end try catch
        } // end control_botones_custom


        // Control datos de la tabla y su tabla_xxxx_des
        void control_tabla_datos_integridad(P p, String tabla_id, int bd_id) {
                // Checks one table in a fixed order. The data table must exist, then its _des
                // table. Only then is each in-use descriptor row checked against the real columns
                // of tabla_N, date columns are reset, and suggestion links whose table or field
                // cannot be queried are cleared. Any exception is passed to D.error_Exception with
                // the text "Error GRAVE".
                p.donde("Tablas (control_tabla_datos_integridad)");

                Cli cli = Ser.cli[p.pd.cid];

                D.debug(p.ci(),"#sugexiste","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id);

                try {

                        boolean existe_tabla=tabla_datos_existe_realmente(p.c(),bd_id,tabla_id); // control por si no existe la tabla_xxx
                        if (!existe_tabla) {
                                D.debug(p.ci(),"","La tabla <b>"+tabla_id+"</b> no existe");
                                // With no data table, only the descriptor table is dropped here;
                                // the tablas row for this id is not touched by this method.
                                String sql="DROP TABLE IF EXISTS tabla_"+tabla_id+"_des";
                                Ser.bd.sql(p.c(),sql,bd_id);
                                return;
                        } else {
                                boolean existe_tabla_des=tabla_datos_existe_realmente(p.c(),bd_id,tabla_id+"_des"); // control por si no existe la tabla_xxx_des
                                if (!existe_tabla_des) {
                                        D.debug(p.ci(),"","La tabla <b>"+tabla_id+"_des</b> no existe");
                                        // The data table exists but its descriptor does not, so
                                        // tabla_datos_borrar removes everything for the id.
                                        // usuario is false, which makes that call send its error
                                        // report first, and informes is false, so its own
                                        // exceptions are not logged.
                                        tabla_datos_borrar(p.c(),bd_id,tabla_id,false,false);
                                        return;
                                }
                        }

                        // rowid is aliased as jesusid because * also returns columns, and the
                        // alias lets the suggestion reset below target this exact descriptor row
                        // even if campo_id values repeat.
                        String SQL="SELECT rowid AS jesusid, * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
                        Cursor c=Ser.bd.sql_res(p.c(),SQL);
                        while (c.moveToNext()) {
                                String campo_id=c.getString(c.getColumnIndex("campo_id"));

                                // Control si existe el campo en la tabla_xxx
                                SQL="PRAGMA table_info(tabla_"+tabla_id+")";
                                Cursor ct=Ser.bd.sql_res(p.c(),SQL);
                                boolean existe_campo=false;
                                while (ct.moveToNext()) {
                                        if (ct.getString(ct.getColumnIndex("name")).equals(campo_id)) {
                                                existe_campo=true;
                                                break;
                                        }
                                } // end while
                                ct.close();
                                if (!existe_campo) {
                                        // A descriptor for a column that tabla_N lacks is deleted
                                        // by campo_id, and continue skips the date and suggestion
                                        // steps for that row.
                                        SQL="DELETE FROM tabla_"+tabla_id+"_des WHERE (campo_id='"+campo_id+"')";
                                        D.debug(p.ci(),"","<b>Borrando</b> campo inexistente. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                        continue;
                                }
                                // end control existe campo

                                if (c.getString(c.getColumnIndex("tipo")).equals("fecha")) {
                                        // For fields whose tipo is fecha, cells holding -999999999
                                        // are set to the empty string. The column name comes from
                                        // campo_id as stored and is not quoted.
                                        SQL="UPDATE tabla_"+tabla_id+" SET "+c.getString(c.getColumnIndex("campo_id"))+"='' WHERE ("+c.getString(c.getColumnIndex("campo_id"))+"=-999999999)";
                                        D.debug(p.ci(),"","<b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                }

                                String sug,sug_tabla,sug_campo;
                                sug=c.getString(c.getColumnIndex("sug"));
                                sug_tabla=c.getString(c.getColumnIndex("sug_tabla"));
                                sug_campo=c.getString(c.getColumnIndex("sug_campo"));
                                // Only rows whose sug is exactly "true" are examined. Any other
                                // value, including "false", leaves sug_tabla and sug_campo as
                                // stored.
                                if (sug.equals("true")) {
                                        boolean quitar_sug=false;
                                        if (sug_campo.equals("")) {
                                                D.debug(p.ci(),"#sugquitar","<b>Campo sug. vacío</b>");
                                                quitar_sug=true;
                                        }
                                        if (sug_tabla.equals("")) {
                                                D.debug(p.ci(),"#sugquitar","<b>Tabla sug. vacío</b>");
                                                quitar_sug=true;
                                        }
                                        if (!quitar_sug) {
                                                // Podría estar corrupta. Ver si se prueban dichas tabla.campo_sugerencia
                                                String SQLs="SELECT "+sug_campo+" FROM tabla_"+sug_tabla;
                                                // The probe SELECT names sug_campo in
                                                // tabla_<sug_tabla>. A false result from
                                                // sql_res_prueba marks the suggestion for removal,
                                                // the same as an empty table or field name.
                                                boolean valida=Ser.bd.sql_res_prueba(p.c(),SQLs);
                                                D.debug(p.ci(),"#sugquitar","<b>SQL:</b> "+SQLs+". <b>Válido:</b> "+valida);
                                                if (!valida) quitar_sug=true;
                                        }
                                        if (quitar_sug) {
                                                // The reset clears all three suggestion columns
                                                // together, selected through the aliased rowid, so
                                                // only the descriptor row being read changes.
                                                SQL="UPDATE tabla_"+tabla_id+"_des SET sug='false', sug_tabla='', sug_campo='' WHERE (rowid='"+c.getString(c.getColumnIndex("jesusid"))+"')";
                                                D.debug(p.ci(),"#sugquitar","<b>Sugerencia</b> INEXISTENTE. <b>Tabla ID:</b> "+tabla_id+". <b>Campo ID:</b> "+campo_id+". <b>Tabla sug ID:</b> "+sug_tabla+". <b>Campo sug ID:</b> "+sug_campo+". <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        } else D.debug(p.ci(),"#sugquitar","<b>Tabla ID:</b> "+tabla_id+". <b>Campo ID:</b> "+campo_id+". <b>Tabla sug ID:</b> "+sug_tabla+". <b>Campo sug ID:</b> "+sug_campo+". <b>BIEN</b>");
                                }

                        } // end while
                        c.close();
                } catch (Exception e) {
                        D.error_Exception(p.c(),e,false,"Error GRAVE");
                } // end try catch

        } // end control_tabla_datos_integridad

        // Control de los registros de la tabla tablas_relaciones
        void control_tablas_relaciones(P p, int bd_id) {
                // Prunes relations whose table or field has gone. For each row of
                // tablas_relaciones, both sides are checked: a missing table deletes the rows of
                // relaciones for that table id, and an existing table with a missing field deletes
                // only the rows for that table and field. The empty catch swallows any exception.
                p.donde("Tablas (control_tablas_relaciones)");
                Cli cli = Ser.cli[p.pd.cid];
                D.debug(p.ci(),"","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id);
                try {
                        String SQL="SELECT * FROM tablas_relaciones";
                        Cursor c=Ser.bd.sql_res(p.c(), SQL);
                        while (c.moveToNext()) {
                                // The two sides are checked independently, so one relation row can
                                // trigger two DELETE statements in a single pass.
                                boolean tabla1_id_existe=tabla_datos_existe_realmente(p.c(),bd_id,c.getString(c.getColumnIndex("tabla1_id")));
                                if ( !tabla1_id_existe) {
                                        // With the table gone, every relaciones row whose
                                        // tabla1_id matches is deleted, whatever its field.
                                        SQL="DELETE FROM relaciones WHERE (tabla1_id='"+c.getString(c.getColumnIndex("tabla1_id"))+"')";
                                        D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                } else {
                                        // The field check runs only when the table exists;
                                        // cli.campos.campo_datos_existe is asked with the
                                        // database, table id and field id.
                                        boolean campo1_id_existe=cli.campos.campo_datos_existe(p.c(),bd_id,c.getString(c.getColumnIndex("tabla1_id")),c.getString(c.getColumnIndex("campo1_id")));
                                        if ( !campo1_id_existe) {
                                                SQL="DELETE FROM relaciones WHERE (tabla1_id='"+c.getString(c.getColumnIndex("tabla1_id"))+"') AND (campo1_id='"+c.getString(c.getColumnIndex("campo1_id"))+"')";
                                                D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        }
                                }
                                // Side 2 repeats the same two-level check with tabla2_id and
                                // campo2_id.
                                boolean tabla2_id_existe=tabla_datos_existe_realmente(p.c(),bd_id,c.getString(c.getColumnIndex("tabla2_id")));
                                if ( !tabla2_id_existe) {
                                        SQL="DELETE FROM relaciones WHERE (tabla2_id='"+c.getString(c.getColumnIndex("tabla2_id"))+"')";
                                        D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                } else {
                                        boolean campo2_id_existe=cli.campos.campo_datos_existe(p.c(),bd_id,c.getString(c.getColumnIndex("tabla2_id")),c.getString(c.getColumnIndex("campo2_id")));
                                        if ( !campo2_id_existe ) {
                                                SQL="DELETE FROM relaciones WHERE (tabla2_id='"+c.getString(c.getColumnIndex("tabla2_id"))+"') AND (campo2_id='"+c.getString(c.getColumnIndex("campo2_id"))+"')";
                                                D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        }
                                }
                        } // end while
                        c.close();
                } catch (Exception e2) {} // end try catch
        } // end control_tablas_relaciones


        // Control de la tabla: variables
        public void control_variables(P p, int tmp_bd_id) {
                // Removes variables tied to tables or fields that no longer exist. One statement
                // drops every row whose tabla_id is not in tablas; then each remaining row is
                // checked field by field and deleted on its own. The empty catch swallows any
                // exception, leaving earlier deletions in place.
                p.donde("Tablas (control_variables)");
                Cli cli = Ser.cli[p.pd.cid];
                try {

                        // Quitar variables que pertenezcan a tablas que ya no existen
                        String SQL="DELETE FROM variables WHERE (tabla_id NOT IN (SELECT tabla_id FROM tablas))";
                        Ser.bd.sql(p.c(),SQL,tmp_bd_id);

                        // Quitar variables que pertenezcan a campos que ya no existen
                        SQL="SELECT rowid AS jesusid, * FROM variables";
                        // rowid is aliased as jesusid so each bad variable can be deleted by its
                        // own row id, even when two variables share table and field.
                        Cursor c=Ser.bd.sql_res(p.c(),SQL);
                        boolean existe_campo;
                        while (c.moveToNext()) {
                                // campo_datos_existe is given the row's tabla_id and campo_id;
                                // only a false answer deletes this one row.
                                existe_campo=cli.campos.campo_datos_existe(p.c(),tmp_bd_id,c.getString(c.getColumnIndex("tabla_id")),c.getString(c.getColumnIndex("campo_id")));
                                if ( !existe_campo ) {
                                        SQL="DELETE FROM variables WHERE (rowid='"+c.getString(c.getColumnIndex("jesusid"))+"')";
                                        D.debug(p.ci(),"","Quitando variables corruptas. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL,tmp_bd_id);
                                }
                        }
                        c.close();


                } catch (Exception e) {} // end try catch
        } // end control_variables


        // Debug de una tabla
        String debug_pantalla_tabla(P p) {
                // Diagnostic page for the table named by the tabla_id request value in database
                // bd_id. Three try blocks run in order, and a failure in either of the first two
                // returns the HTML built so far; a failure in the third keeps what was built and
                // still returns it.
                String html="";
                p.donde("Tablas (debug_pantalla_tabla)");
                Cli cli = Ser.cli[p.pd.cid];
                // pantalla_actual names the current screen on the Cli; every screen method in this
                // class sets its own text.
                cli.pantalla_actual="Debug pantalla BD";
                int bd_id=cli.g.valor_int(p.c(),"bd_id",0);
                String tabla_id=cli.g.valor(p.c(),"tabla_id");

                try {

                        // locBD and datos_tabla supply the two header lines; datos_tabla uses the
                        // three-argument tabla_datos with the same bd_id.
                        BD_datos locBD=Ser.bd.BD_get_datos(p.c(),bd_id);
                        Tabla datos_tabla=tabla_datos(p.c(),bd_id,tabla_id);

                        String javascript="<script id='javascript_local'>\n" +
                                "\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '"+p.donde+"');\n" +
                                "}\n" +
                                "\n" +
                                "\n" +
                                "</script>\n" +
                                "\n" +
                                "\n";

                        html=javascript+cli.pant.cab(p.c(),"DEBUG. "+locBD.presentador+"<br><span style='color:yellow'>"+datos_tabla.presentador+"</span>",false);
                        html+="<br>";
                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                        return html;
                } // end try catch

                String todos_campos="";
                Cursor c;

                try {

                        // Here tabla_id is treated as a complete table name: it is quoted as an
                        // identifier by sql_identificador and no tabla_ prefix is added.
                        String SQL="SELECT rowid AS jesusid, * FROM "+sql_identificador(tabla_id);
                        c=Ser.bd.sql_res(p.c(),SQL);
                        c.moveToFirst();
                        String jesusid=c.getString(c.getColumnIndex("jesusid"));
                        D.debug(p.ci(),"#rowid0","Rowid: "+jesusid);

                        SQL="PRAGMA integrity_check("+sql_literal(tabla_id)+")";
                        Ser.bd.sql_res(p.c(),SQL,bd_id);

                        SQL="PRAGMA table_xinfo("+sql_literal(tabla_id)+")";
                        c=Ser.bd.sql_res(p.c(),SQL,bd_id);
                        int hay_campos=c.getColumnCount();
                        for(int i=0;i<hay_campos;i++){
                                todos_campos+=c.getColumnName(i)+". ";
                        } // end for


                        html+="<b>BD ID:</b> "+bd_id+".<br><br><b>Tabla ID:</b> "+tabla_id+".<br><br>";

                        html+="<b>SQL columnas:</b> "+hay_campos+".<br><br>";
                        html+="<b>SQL columnas:</b> "+todos_campos+".<br><br>";

                        html+="<hr><table align='center' width='90%' cellpadding=6 align='center'><tr><th>CID</th><th>Tipo</th><th align='left'>Campo</th></tr>";


                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                        return html;
                } // end try catch

                try {
                        // The cursor from table_xinfo has not been moved yet, so this loop emits
                        // one HTML row for each column of the table, with its cid, type and name.
                        while (c.moveToNext()) {
                                html+="<tr style='cursor:pointer'><td align='center'>"+c.getString(c.getColumnIndex("cid"))+"</td>";
                                html+="<td align='center'>"+c.getString(c.getColumnIndex("type"))+"</td><td>"+c.getString(c.getColumnIndex("name"))+"</td></tr>";
                        }
                        html+="</table><br><br>";
                        c.close();
                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                } // end try catch

                return html;
        } // end debug_pantalla_tabla

        // Nombre de tabla entre comillas dobles para SQL
        private static String sql_identificador(String nombre) {
                // Doubles each embedded double quote and wraps the result in double quotes.
                // Example: a"b becomes "a""b".
                return "\"" + nombre.replace("\"", "\"\"") + "\"";
        }

        // Texto entre comillas simples para SQL
        private static String sql_literal(String texto) {
                // Doubles each embedded single quote and wraps the result in single quotes.
                // Example: it's becomes 'it''s'.
                return "'" + texto.replace("'", "''") + "'";
        }


        // Debug integridad de una tabla_xxxx_des
        void debug_tabla_datos(P p, String tabla_id) {
                p.donde("Tablas (debug_tabla_datos)");

                String SQL="SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
                Cursor c=Ser.bd.sql_res(p.c(), SQL);
                String campo_id,campo_presentador,tipo;
                int cont=1;
                D.debug(p.ci(),"#ttdatos","Tabla ID: "+tabla_id);
                while (c.moveToNext()) {
                        cont++;
                        campo_presentador=c.getString(c.getColumnIndex("presentador"));
                        campo_id=c.getString(c.getColumnIndex("campo_id"));
                        tipo=c.getString(c.getColumnIndex("tipo"));
                        D.debug(p.ci(),"#ttdatos","Contador: "+cont+". Campo ID: "+campo_id+". Campo presentador: "+campo_presentador+". Campo tipo: "+tipo);
                } // end while

                SQL="PRAGMA table_info('tabla_"+tabla_id+"')";
                c=Ser.bd.sql_res(p.c(), SQL);
                String campo_name,campo_type,campo_dflt_value;
                cont=1;
                while (c.moveToNext()) {
                        campo_name=c.getString(c.getColumnIndex("name"));
                        campo_type=c.getString(c.getColumnIndex("type"));
                        campo_dflt_value=c.getString(c.getColumnIndex("dflt_value"));
                        D.debug(p.ci(),"#ttdatos","Cont: "+cont+". Campo: " + campo_name + ". Tipo: " + campo_type+". Valor defecto: " + campo_dflt_value);
                        cont++;
                } // end while
                c.close();

        } // end debug_tabla_datos


        String dialogo_esq_sup_dcha_tablas(P p) {
                // Returns the markup of the hidden top-right menu of the tables screen: create
                // table, import CSV, import a batch of CSVs and table relations. menu_ver in
                // pantalla_tablas_y_menu looks it up by the id dialogo_esq_sup_dcha_tablas and
                // shows it; a click on the backdrop calls fg_dialogos_cerrar.
                p.donde("Tablas (dialogo_esq_sup_dcha_tablas)");
                Cli cli = Ser.cli[p.pd.cid];
                String s="";
                // A count of 0 from BD_tablas_nu only leads to the D.debug call; the menu is built
                // the same way whatever the count.
                if (Ser.bd.BD_tablas_nu(p.c(),cli.bd_id_activa)==0) D.debug(p.ci(),"","NO existen tablas. Saltamos el paso de escoger si queremos importar a tabla nueva o a existente");

                // Each row's onClick calls peticion with pairs joined by .XXUIUXX. and .==.;
                // Ser.icono_coletilla is appended to the icon file names, and the menu colours
                // come from Ser.menu_color_letra and Ser.menu_color_fondo.
                s="<div id='dialogo_esq_sup_dcha_tablas' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'>\n"+
                        "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:"+Ser.menu_color_letra+";background-color:"+Ser.menu_color_fondo+"'>"+
                        "<tr onClick='peticion(\"Pantalla tabla nueva nombre.XXUIUXX.evento.==.*Pulsación botón CREAR TABLA NUEVA.XXUIUXX.operacion.==.Crear una tabla nueva.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/plus_"+Ser.icono_coletilla+".png' style='width:1.1em'></td><td>"+cli.g.lg(p.c(),"tabla_crear")+"</td></tr>\n";

                // Importar CSV
                s+="\n"+
                        "<tr onClick='peticion(\"CSV. CSV importar operacion inicio.XXUIUXX.evento.==.Pulsación botón CSV IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>"+
                        "<td><img src='graficos/importar_"+Ser.icono_coletilla+".png' style='width:1.1em;padding-left:0.4em;'></td>"+
                        "<td>"+cli.g.lg(p.c(),"importar_csv")+"</td>"+
                        "</tr>\n\n";

                // Aparece CSVs solo si hay tablas ya importadas
                if ( Ser.bd.BD_tablas_nu(p.c(),cli.bd_id_activa)>0  &&  tablas_ya_importadas(p.c()) ) s+="<tr onClick='peticion(\"CSV. Pantalla importar CSVs escoger.XXUIUXX.evento.==.Pulsación botón CSVs IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/importar_lote_"+Ser.icono_coletilla+".png' style='width:1.4em;padding-left:0.1em;'></td><td>"+cli.g.lg(p.c(),"importar_lote")+"</td></tr>\n";

                // Tablas relaciones
                s+="<tr onClick='peticion(\"Pantalla tablas relaciones.XXUIUXX.evento.==.Pulsación botón TABLAS RELACIONES.XXUIUXX.donde.==." + p.donde + "\")'><td align='center' style='width:2em'><img src='graficos/relaciones_"+Ser.icono_coletilla+".png' style='width:1.3em'></td><td>"+cli.g.lg(p.c(),"Tablas_relaciones")+"</td></tr>\n\n";

                // The table and the backdrop div are closed last, so every row added above stays
                // inside both.
                s+="</table>\n</div>\n";

                return s;
        } // end dialogo_esq_sup_dcha_tablas


  /**
   * Builds the form for the UPDATE that tabla_actualizar runs: a target table and field, a source
   * table and field, and one match field on each side. Every select calls f_recargar when it
   * changes, which asks for this screen again with all six current values, so each rebuild shows
   * the new field lists with the earlier choices still selected. Errors leave resultado as "" and
   * are passed to D.error_Exception.
   */
  String pantalla_tabla_actualizar_ajustes (P context) {

    String resultado = "";

    context.donde("Tablas (pantalla_tabla_actualizar)");

    Cli cli = Ser.cli[context.pd.cid];

    cli.pantalla_actual = "Tabla actualizar ajustes";

    String tabla_actualizar = cli.g.valor(context.c(), "tabla_actualizar");
    String campo_actualizar = cli.g.valor(context.c(), "campo_actualizar");
    String tabla_origen_datos = cli.g.valor(context.c(), "tabla_origen_datos");
    String campo_origen_datos = cli.g.valor(context.c(), "campo_origen_datos");
    String campo_actualizar_igual = cli.g.valor(context.c(), "campo_actualizar_igual");
    String campo_origen_datos_igual = cli.g.valor(context.c(), "campo_origen_datos_igual");

    String sql, op_campo_actualizar="", op_campo_origen_datos="";
    String op_tabla_actualizar="", op_tabla_origen_datos="";
    String sel="";
    String op_campo_actualizar_igual="", op_campo_origen_datos_igual="";

    // With no tabla_actualizar in the request, the table currently being edited is preselected as
    // the target.
    if (tabla_actualizar.equals(""))
      tabla_actualizar = cli.editar_tabla_id;

    try {

      D.debug(context.ci(), "#update", "<u>ENTRANDO</u>. " +
                        "<b>Tabla actualizar:</b> " + tabla_actualizar + ". " +
                        "<b>Campo actualizar:</b> " + campo_actualizar + ". " +
                        "<b>Tabla origen datos:</b> " + tabla_origen_datos + ". " +
                        "<b>Campo origen datos:</b> " + campo_origen_datos + ". " +
                        "<b>Campo actualizar IGUAL:</b> " + campo_actualizar_igual + ". " +
                        "<b>Campo origen datos IGUAL:</b> " + campo_origen_datos_igual);


      // TABLA A CUAL SE LE VA A HACER EL UPDATE

      sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
      // The target and source table selects are filled from the same tablas query, ordered by name
      // without case; a blank first option lets either choice be cleared.
      Cursor rs = Ser.bd.sql_res(context.c(), sql);
      op_tabla_actualizar = "<option value=''></option>";
      while (rs.moveToNext()) {
        // Only an option whose tabla_id equals the requested value is marked selected; an id
        // absent from tablas leaves the blank option chosen.
        if (tabla_actualizar.equals(rs.getString(rs.getColumnIndex("tabla_id"))))
          sel = " selected";
        else
          sel = "";
        op_tabla_actualizar = op_tabla_actualizar + "<option value='" + rs.getString(rs.getColumnIndex("tabla_id")) + "'" + sel + ">" +
                                                    rs.getString(rs.getColumnIndex("presentador")) +
                                                    "</option>";
      }
      rs.close();


      // TABLA ORIGEN DE LOS DATOS

      sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
      rs = Ser.bd.sql_res(context.c(), sql);
      op_tabla_origen_datos = "<option value=''></option>";
      while (rs.moveToNext()) {
        if (tabla_origen_datos.equals(rs.getString(rs.getColumnIndex("tabla_id"))))
          sel = " selected";
        else
          sel = "";
        op_tabla_origen_datos = op_tabla_origen_datos + "<option value='" + rs.getString(rs.getColumnIndex("tabla_id")) + "'" + sel + ">" +
                                                        rs.getString(rs.getColumnIndex("presentador")) +
                                                        "</option>";
      }
      rs.close();


      // ETIQUETA DE LA TABLA A ACTUALIZAR

      if (!tabla_actualizar.equals("")) {
        // Field options come from the chosen table's descriptor rows with usar='true'; the
        // descriptor table name is quoted by identificador.
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_actualizar + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_actualizar = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_actualizar.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_actualizar = op_campo_actualizar + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                      rs.getString(rs.getColumnIndex("presentador")) +
                                                      "</option>";
        }
        rs.close();
      }
      else
        op_campo_actualizar = "<option value=''></option>";


      // ETIQUETA DEL ORIGEN DE LA INFORMACION

      if (!tabla_origen_datos.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_origen_datos + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_origen_datos = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_origen_datos.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_origen_datos = op_campo_origen_datos + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                          rs.getString(rs.getColumnIndex("presentador")) +
                                                          "</option>";
        }
        rs.close();
      }
      else
        op_campo_origen_datos = "<option value=''></option>";


      // CAMPO ACTUALIZAR IGUAL

      if (!tabla_actualizar.equals("")) {
        // The target's match-field select reads the same descriptor rows as the target field
        // select; the two lists differ only in which campo_id is preselected.
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_actualizar + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_actualizar_igual = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_actualizar_igual.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_actualizar_igual = op_campo_actualizar_igual + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                                  rs.getString(rs.getColumnIndex("presentador")) +
                                                                  "</option>";
        }
        rs.close();
      }
      else
        op_campo_actualizar_igual = "<option value=''></option>";


      // CAMPO ORIGEN DATO IGUAL

      if (!tabla_origen_datos.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_origen_datos + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_origen_datos_igual = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_origen_datos_igual.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_origen_datos_igual = op_campo_origen_datos_igual + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                                      rs.getString(rs.getColumnIndex("presentador")) +
                                                                      "</option>";
        }
        rs.close();
      }
      else
        op_campo_origen_datos_igual = "<option value=''></option>";
  

      // f_recargar and f_tabla_actualizar read the same six select elements. The first asks for
      // this settings screen again; the second sends the values to the TABLA. Tabla actualizar
      // request, whose parameter names match those read by tabla_actualizar.
      resultado = "<script id='javascript_local'>" +
                  "\nfunction inicio() {" +
                  "\n\thtml_cargado(0, '" + context.donde + "');" +
                  "\n}\n\n" +

                  "\nfunction f_recargar() {" +
                  "\n\ttabla_actualizar = document.getElementById('select_tabla_actualizar').value;" +
                  "\n\tcampo_actualizar = document.getElementById('select_campo_actualizar').value;" +
                  "\n\ttabla_origen_datos = document.getElementById('select_tabla_origen_datos').value;" +
                  "\n\tcampo_origen_datos = document.getElementById('select_campo_origen_datos').value;" +
                  "\n\tcampo_actualizar_igual = document.getElementById('select_campo_actualizar_igual').value;" +
                  "\n\tcampo_origen_datos_igual = document.getElementById('select_campo_origen_datos_igual').value;" +
                  "\n\tpeticion('TABLA. Tabla actualizar pantalla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón PANTALLA TABLA ACTUALIZAR" + ".XXUIUXX." + 
                  "tabla_actualizar" + ".==." + "'+tabla_actualizar+'" + ".XXUIUXX." +
                  "campo_actualizar" + ".==." + "'+campo_actualizar+'" + ".XXUIUXX." +
                  "tabla_origen_datos" + ".==." + "'+tabla_origen_datos+'" + ".XXUIUXX." +
                  "campo_origen_datos" + ".==." + "'+campo_origen_datos+'" + ".XXUIUXX." + 
                  "campo_actualizar_igual" + ".==." + "'+campo_actualizar_igual+'" + ".XXUIUXX." + 
                  "campo_origen_datos_igual" + ".==." + "'+campo_origen_datos_igual+'" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "');" +
                  "\n}\n\n" +

                  "\nfunction f_tabla_actualizar() {" +
                  "\n\ttabla_actualizar = document.getElementById('select_tabla_actualizar').value;" +
                  "\n\tcampo_actualizar = document.getElementById('select_campo_actualizar').value;" +
                  "\n\ttabla_origen_datos = document.getElementById('select_tabla_origen_datos').value;" +
                  "\n\tcampo_origen_datos = document.getElementById('select_campo_origen_datos').value;" +
                  "\n\tcampo_actualizar_igual = document.getElementById('select_campo_actualizar_igual').value;" +
                  "\n\tcampo_origen_datos_igual = document.getElementById('select_campo_origen_datos_igual').value;" +
                  "\n\tpeticion('TABLA. Tabla actualizar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón TABLA ACTUALIZAR" + ".XXUIUXX." + 
                  "tabla_actualizar" + ".==." + "'+tabla_actualizar+'" + ".XXUIUXX." +
                  "campo_actualizar" + ".==." + "'+campo_actualizar+'" + ".XXUIUXX." +
                  "tabla_origen_datos" + ".==." + "'+tabla_origen_datos+'" + ".XXUIUXX." +
                  "campo_origen_datos" + ".==." + "'+campo_origen_datos+'" + ".XXUIUXX." + 
                  "campo_actualizar_igual" + ".==." + "'+campo_actualizar_igual+'" + ".XXUIUXX." + 
                  "campo_origen_datos_igual" + ".==." + "'+campo_origen_datos_igual+'" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "');" +
                  "\n}\n\n" + 
                  "\n</script>\n\n\n" +

                 cli.pant.cab(context.c(), cli.g.lg(context.c(), "Actualizar_datos"), true) +
                 "<br><div align='center'>" +
                 "Table to be updated:<br> " +
                 "<select id='select_tabla_actualizar'  style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_tabla_actualizar +
                 "</select>\n" +
                 "</div><br>\n" +
                 "<div align='center'>" +
                 "Field to be updated:<br>" +
                 "<select id='select_campo_actualizar' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_actualizar +
                 "</select>\n" +
                 "</div>" +
                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Table source of new data:<br>" +
                 "<select id='select_tabla_origen_datos' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_tabla_origen_datos +
                 "</select>\n" +
                 "</div><br>\n" +
                 "<div align='center'>" +
                 "Field source of new data:<br>" +
                 "<select id='select_campo_origen_datos' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_origen_datos +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Field in update table should be equals to field in new data table:<br>" +
                 "<select id='select_campo_actualizar_igual' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_actualizar_igual +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Field in new data table should be equals to field in update table:<br>" +
                 "<select id='select_campo_origen_datos_igual' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_origen_datos_igual +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<table align='center'>" +
                 "<tr>" +
                  "<td class='boton b_azul' onClick='f_tabla_actualizar()'>" +
                   "<table><tr><td align='center' style='width:1.6em'><img src='graficos/update_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" +
                   cli.g.lg(context.c(), "Actualizar_datos") +
                   "</td></tr></table>\n" +
                  "</td>" +
                 "</tr>" +
                 "</table>" +
                 "<br><br><br>\n";

   }
   catch (Exception e) {
     // On an exception resultado is still "", so the caller gets an empty screen.
     D.error_Exception(context.c(), e, false);
   }

   return resultado;

  }



  /**
   * Applies at most one pending edit from the variable/valor pair, then reloads the table and
   * draws its settings page: name, alias, the sort order button and two colour pickers. The
   * pickers post back to this same screen with variable color_fondo or color_texto, so each colour
   * change is stored by the next call before the page is drawn again.
   */
  String pantalla_tabla_ajustes (P context) {

    context.donde("Tablas (pantalla_tabla_ajustes)");
    Cli cli = Ser.cli[context.pd.cid];

    cli.pantalla_actual = "Tabla ajustes";

    String resultado;

    String modo = cli.g.valor(context.c(), "modo");
    String variable = cli.g.valor(context.c(), "variable");
    String valor = cli.g.valor(context.c(), "valor");

    String sql;
    Tabla tabla;

    String html = "";

     D.debug(context.ci(), "#tabla_ajustes", "Variable: " + variable + ". Valor: " + valor);


    // MODIFICA LA BASE DE DATOS

    if (!variable.equals("")) {

      // tabla_nombrar and tabla_alias return an alert when the value is rejected, and that alert
      // replaces the whole page; "" means the change was stored.
      switch (variable) {
        case "tabla_nombrar":
             resultado = tabla_datos_renombrar(context.c(), cli.editar_tabla_id, valor);
             if (!resultado.equals(""))
               return resultado;
             break;

        case "tabla_alias":
             resultado = tabla_alias(context.c(), cli.editar_tabla_id, valor);
             if (!resultado.equals(""))
               return resultado;
             break;

        case "color_fondo":
             // The colour is stored as text quoted by literal; the value is not checked here, so
             // whatever the colour input sends is kept.
             sql = "UPDATE tablas SET color_fondo=" + literal(valor) + " WHERE (tabla_id=" + literal(cli.editar_tabla_id) + ")";
             D.debug(context.ci(), "#tabla_color", "<b>Color de fondo:</b> " + valor + ". <b>SQL:</b> " + sql);
             Ser.bd.sql(context.c(), sql);
             break;


        case "color_texto":
             sql = "UPDATE tablas SET color_texto=" + literal(valor) + " WHERE (tabla_id=" + literal(cli.editar_tabla_id) + ")";
             D.debug(context.ci(), "#tabla_color", "<b>Color de fondo:</b> " + valor + ". <b>SQL:</b> " + sql);
             Ser.bd.sql(context.c(), sql);
             break;

        default:
            // Any other variable name is written as a column of Customers_delivery_notes_lines,
            // quoted as an identifier, for the line id held in cli.f_clientes_albaranes.linea_id.
            sql = "UPDATE Customers_delivery_notes_lines SET " + identificador(variable) + " = " + literal(valor) + " WHERE (delivery_note_line_id = " + literal(cli.f_clientes_albaranes.linea_id) + ")";
            Ser.bd.sql(context.c(), sql);

            D.debug(context.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
            break;
      }
    }


    // Loaded after the update, so the page already shows the new name and colours.
    tabla = tabla_datos(context.c(), cli.editar_tabla_id);

    D.debug(context.ci(), "#pan #ta7", "<u>ENTRANDO</u>. <b>Modo:</b> " + modo + ". <b>Operación:</b> " + cli.operaciones.operacion + ". " +
                      "<b>Tabla ID:</b> " + cli.editar_tabla_id + ". " +
                      "<b>Tabla presentador:</b> " + tabla.presentador + ". " +
                      "<b>Tabla color de fondo:</b> " + tabla.color_fondo + ".");

    // color_fondo() and color_texto() click hidden input type=color elements; the onChange of each
    // calls the matching _fijar function, which sends the picked value back with its variable
    // name.
    html =  "<script id='javascript_local'>" +
            "\nfunction inicio() {" +
            "\n\thtml_cargado(0, '" + context.donde + "');" +
            "\n}\n\n" +

            "\nfunction color_fondo() {" +
            "\n\tobj = document.getElementById('paleta_input_color_fondo');" +
            "\n\tobj.click();" +
            "\n}\n\n" +

            "\nfunction color_texto() {" +
            "\n\tobj = document.getElementById('paleta_input_color_texto');" +
            "\n\tobj.click();" +
            "\n}\n\n" +

            "\nfunction color_fondo_fijar(obj) {" +
            "\n\tpeticion('Pantalla tabla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono tabla COLOR FONDO PICKER" + ".XXUIUXX." + 
            "variable" + ".==." + "color_fondo" + ".XXUIUXX." +
            "valor" + ".==." + "'+obj.value+'" + ".XXUIUXX." + 
            "donde" + ".==." + context.donde + "');" +
            "\n}\n\n" +

            "\nfunction color_texto_fijar(obj) {" +
            "\n\tpeticion('Pantalla tabla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono0 tabla COLOR TEXTO PICKER" + ".XXUIUXX." + 
            "variable" + ".==." + "color_texto" + ".XXUIUXX." +
            "valor" + ".==." + "'+obj.value+'" + ".XXUIUXX." + 
            "donde" + ".==." + context.donde + "');" +
            "\n}\n\n" +

            "\n</script>\n\n\n" +

            cli.pant.cab(context.c(), cli.g.lg(context.c(), "Tabla_ajustes"), true) +

            "<br><table align='center' " +
                  "style='width: 100%; cursor:pointer' " +
                  "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + 
                            "evento" + ".==." + "*Pulsación botón TABLA RENOMBRAR" + ".XXUIUXX." + 
                            "proCorto" + ".==." + "true" + ".XXUIUXX." + 
                            "peticion_sig" + ".==." + "Pantalla tabla ajustes" + ".XXUIUXX." + 
                            "presentador" + ".==." + cli.g.lg(context.c(), "Nuevo_nombre") + ".XXUIUXX." + 
                            "contenido" + ".==." + cli.g.jsp(tabla.presentador) + ".XXUIUXX." + 
                            "variable" + ".==." + "tabla_nombrar" + ".XXUIUXX." + 
                            "donde" + ".==." + context.donde + "\")'" +

            ">" +

            "<tr>" +
              "<td align='center' style='word-wrap:break-word;'>" +
                cli.g.lg(context.c(), "Nombre_actual") + ":" +
                Ser.lapiz_icono + "<br>" +
                "<span class='editable'>" + tabla.presentador + "</span>" +
              "</td>" +
            "</tr>" +

            "</table>" +

            "<br><table align='center' style='width: 100%; cursor:pointer' ";

    String lapiz_alias="";
    // When bd_activa_tipo is business the alias row gets neither the onClick handler nor the
    // pencil icon, so the alias is shown read-only.
    if (!cli.bd_activa_tipo.equals("business")) {
      html += "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + 
                  "evento" + ".==." + "*Pulsación botón TABLA ALIAS" + ".XXUIUXX." + 
                  "proCorto" + ".==." + "true" + ".XXUIUXX." + 
                  "peticion_sig" + ".==." + "Pantalla tabla ajustes" + ".XXUIUXX." + 
                  "presentador" + ".==." + "ID" + ".XXUIUXX." + 
                  "contenido" + ".==." + cli.g.jsp(tabla.alias) + ".XXUIUXX." + 
                  "variable" + ".==." + "tabla_alias" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "\")'>";

      lapiz_alias = Ser.lapiz_icono;
    }

    html +=     "<tr>" +
                  "<td align='center' style='word-wrap:break-word;'>" +
                    "ID: " + lapiz_alias + "<br>" +
                    "<span class='editable'>" + tabla.alias + "</span>" +
                  "</td>" +
                "</tr>" +
              "</table>";




    // The sort-order button passes bd_id_trabajo and editar_tabla_id as bd_id and tabla_id, the
    // two values pantalla_tabla_orden reads.
    html +=   "<br><br><table align='center'>" +
                "<tr>" +
                  "<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla orden" + ".XXUIUXX." + 
                                "evento" + ".==." + "Pulsación botón Pantalla tabla orden" + ".XXUIUXX." + 
                                "bd_id" + ".==." + cli.bd_id_trabajo + ".XXUIUXX." + 
                                "tabla_id" + ".==." + cli.editar_tabla_id + ".XXUIUXX." + 
                                "donde" + ".==." + context.donde +
                "\")'>" +
                  "<table align='center'>" +
                    "<tr>" +
                      "<td align='center' style='width:1.6em'>" +
                        "<img src='graficos/orden_blanco.png' style='width:1.6em'>" +
                      "</td>" +
                      "<td class='b_interior_bl' align='center'>" +
                        cli.g.lg(context.c(), "orden_resultados") +
                      "</td>" +
                    "</tr>" +
                  "</table>" +
                  "</td>" +
                "</tr>" +
                "</table>" +


                "<br><br><br>" +

                "<table align='center' " +
                      "style='cursor:pointer' cellspacing='5px' " +
                      "onClick='color_fondo()'" +
                ">" +

                "<tr>" +
                "<td " +
                    "valign='middle' " +
                    "class='boton' " +
                    "bgcolor='" + tabla.color_fondo + "'" +
                  ">" +
                "<table align='center' style='table-layout:fixed;word-wrap:break-word;'>" +
                "<tr>" +
                  "<td style='vertical-align: middle;'><img src='graficos/paleta_colores.png' style='width:1.5em'></td>" +
                  "<td align='center' valign='middle' style='width:1.5em'><img src='graficos/tabla_" + tabla.icono_color + ".png' style='width:1.2em'></td>" +
                  "<td style='color:" + tabla.color_texto + "' class='b_interior_bl' align='center'>" + tabla.presentador + "</td>" +
                "</tr></table>" +
                "</td></tr>" +

                "</table>" +
                "<input id='paleta_input_color_fondo' type='color' value='" + tabla.color_fondo + "' style='visibility:hidden' onChange='color_fondo_fijar(this)'>" +

                "<br><br><br><table align='center' style='cursor:pointer' cellspacing='5px' onClick='color_texto()'><tr>" +
                "<td valign='middle'>" +
                  "<table align='center' style='table-layout:fixed;word-wrap:break-word;'><tr>" +
                  "<td style='vertical-align: middle;'><img src='graficos/paleta_colores.png' style='width:1.5em'></td>" +
                  "<td style='color:" + tabla.color_texto + "' class='b_interior_bl' align='center'>" + tabla.presentador + "</td>" +
                  "</tr></table>" +
                "</td></tr></table>" +
                "<input id='paleta_input_color_texto' type='color' value='" + tabla.color_texto + "' style='visibility:hidden' onChange='color_texto_fijar(this)'>"+

                "<input id='paleta_input_color_texto2' type='color' value='" + tabla.color_texto + "' style='visibility:hidden' onChange='color_texto_fijar(this)'>";
                
  return html;

  } //pantalla_tabla_ajustes



  /**
   * String.valueOf accepts any object; a null becomes the text null inside quotes. Example: it's
   * becomes 'it''s'.
   */
  private static String literal(Object valor) {
    return "'" + String.valueOf(valor).replace("'", "''") + "'";
  }


  /**
   * Same quoting as sql_identificador but for any object. Example: the number 5 becomes "5", and
   * a"b becomes "a""b".
   */
  private static String identificador(Object nombre) {
    return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
  }





    /**
     * Passes the text through TextUtils.htmlEncode, which turns <, >, &, ' and " into entities, so
     * a table name is shown as text inside the page.
     */
    private static String html_texto(String s) {
        // String.valueOf turns a null into the text "null", so a missing value is shown as that
        // word rather than failing.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    private static String js_texto(String s) {
        StringBuilder sb = new StringBuilder();
        // String.valueOf makes a null argument come out as "null" instead of throwing.
        for (char ch : String.valueOf(s).toCharArray()) {
            // U+2028 and U+2029 end a line inside a JavaScript string literal in engines before
            // ES2019, so they are escaped along with the other characters.
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>' || ch == '&' || ch == '\u2028' || ch == '\u2029')
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Settings screen for cloning the table in editar_tabla_id. Three Cli fields carry the choices
     * between calls: clonar_tabla_pre (new name), clonar_tabla_campos (";id;id;" list of chosen
     * fields) and clonar_tabla_con_sin_datos. The Clonar button's tabla_clonar() sends them to the
     * Tabla clonar request, and each edit dialog returns here with a variable/valor pair.
     */
    String pantalla_tabla_clonar_ajustes(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_clonar_ajustes)");
        Cli cli = Ser.cli[ctx.pd.cid];

        cli.pantalla_actual = "Tabla clonar ajustes";
        String presentador; //(Nombre tabla origen)

        String sql;
        Cursor cursor;

        // inicio is "true" only when the screen is opened from the table menu; the dialogs that
        // return here do not send it.
        String inicio = cli.g.valor(ctx.c(), "inicio");

        // Only the first entry resets the clone state. Later re-entries carry a variable/valor
        // pair and keep the name, fields and data choice stored in cli.
        if (inicio.equals("true")) {
            Device.pantallas_scroll_remove(ctx.c(), cli.pantalla_actual);

            cli.clonar_tabla_campos = ""; //Para esta pantalla, todos los campos iniciales.
            cli.clonar_tabla_pre = "";
            // "(1)" means clone with data and "" means without. These strings must match the
            // option values of select_condicion_datos, and they are sent back as-is in
            // tabla_clonar().
            cli.clonar_tabla_con_sin_datos = "(1)";//1 = con datos.

            //Establecer campos (por defecto todos)
            sql = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des" + " WHERE usar='true'";

            // Only descriptor rows with usar='true' enter the default field list, so it matches
            // the count that tabla_datos_total_campos gives below.
            cursor = Ser.bd.sql_res(ctx.c(), sql);

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("campo_id"));

                if (cli.clonar_tabla_campos.equals(""))
                    cli.clonar_tabla_campos = ";";
                // Builds ";id;id;" with a separator on both sides. Example: field ids 3 and 7 give
                // ";3;7;". If no field is in use the list stays "", and below that is shown as all
                // fields.
                cli.clonar_tabla_campos = cli.clonar_tabla_campos + id + ";";
            }
            cursor.close();
        }

        D.debug(ctx.ci(), "#clonar667", "<u>ENTRANDO</u>. Inicio: " + inicio + "." +
                " Tabla ID: " + cli.editar_tabla_id + ". Tabla campos: " + cli.clonar_tabla_campos);

        //Variables recibidas
        String variable = cli.g.valor(ctx.c(), "variable");
        String valor = cli.g.valor(ctx.c(), "valor");

        if (!(variable.equals(""))) {
            D.debug(ctx.ci(), "#clonar", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

            switch (variable) {
                case "tabla_presentador":
                    // The duplicate check uses the BDst form of the name, while the stored and
                    // displayed name keeps valor unchanged.
                    presentador = BD.BDst(ctx.c(), valor);

                    sql = "SELECT * FROM tablas WHERE (presentador='" + presentador + "')";

                    // Only the number of rows decides the outcome; the names found are not read.
                    int tabla_total = Ser.bd.sql_res(ctx.c(), sql).getCount();

                    // Any existing table with the same name rejects the new one and returns an
                    // alert instead of the screen. clonar_tabla_pre then keeps its previous value.
                    if (tabla_total > 0)
                        return cli.g.dialogo_alerta(ctx.c(), cli.g.lg(ctx.c(), "atencion"),
                                "<b>" + html_texto(valor) + "</b><br><br>" + cli.g.lg(ctx.c(), "tabla_nombre_ya_existe"));
                    else
                        cli.clonar_tabla_pre = valor;
                    break;
                case "tabla_clonar_campos":
                    // Arrives in the same ";id;id;" form that is passed out as campos_escogidos
                    // below.
                    cli.clonar_tabla_campos = valor;
                    break;
                case "select_condicion_datos":
                    cli.clonar_tabla_con_sin_datos = valor;
                    break;
            }
        }

        // Reloaded on every call so the header always shows the source table's current name.
        // presentador is reused here only for display.
        Tabla tabla = tabla_datos(ctx.c(), cli.editar_tabla_id);
        presentador = tabla.presentador;

        // tabla_clonar() in the page embeds clonar_tabla_pre twice: through js_texto for the empty
        // test, and through cli.g.jsp inside the request text. An empty name shows the lg text for
        // Faltan_datos instead of sending the request.
        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "function f_actualizar() {\n" +
                        "\tvar condicion_datos = document.getElementById('select_condicion_datos').value;\n" +
                        "   peticion('Pantalla tabla clonar ajustes.XXUIUXX.evento.==.*Pulsación select CON o SIN DATOS.XXUIUXX.proCorto.==.true.XXUIUXX.variable.==.select_condicion_datos.XXUIUXX.valor.==.'+condicion_datos+'.XXUIUXX.donde.==." + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "function tabla_clonar() {\n" +
                        "\tvar tabla_clonar_nombre = '" + js_texto(cli.clonar_tabla_pre) + "';\n" +
                        "\tvar condicion_datos = document.getElementById('select_condicion_datos').value;\n" +
                        "\tif (tabla_clonar_nombre != '') {\n" +
                        "      \tpeticion('Tabla clonar.XXUIUXX.evento.==.*Pulsación botón TABLA CLONAR.XXUIUXX.tabla_id_origen.==." + cli.editar_tabla_id + ".XXUIUXX.tabla_pre.==." + cli.g.jsp(cli.clonar_tabla_pre) + ".XXUIUXX.condicion_datos.==.'+condicion_datos+'.XXUIUXX.donde.==." + ctx.donde + "');\n" +
                        "\t} else {" +
                        "\t\tdialogo_alerta_mostrar('" + cli.g.lg(ctx.c(), "Faltan_datos") + "');\n" +
                        "\t}\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(presentador) + "</font><br>" + cli.g.lg(ctx.c(), "Clonar"), true) + "<br>" +
                        "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación botón TABLA NOMBRE.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "tabla_nueva_nombre") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.clonar_tabla_pre) + ".XXUIUXX.variable.==.tabla_presentador.XXUIUXX.donde.==." + ctx.donde + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(ctx.c(), "Nombre") + ":" + Ser.lapiz_icono + "<br><span class='editable' id='tabla_clonar_nombre'>" + html_texto(cli.clonar_tabla_pre) + "</span></td></tr></table><br><br>" +
                        "";

        int tabla_datos_total_campos = tabla_datos_total_campos(ctx.c(), cli.editar_tabla_id);
        String campos_texto = cli.g.lg(ctx.c(), "Todos") + " (" + tabla_datos_total_campos + ")";
        if (!(cli.clonar_tabla_campos.equals(""))) {
            String[] campos_escogidos = cli.clonar_tabla_campos.split(";");
            // The list has a leading and a trailing ';', so split gives an empty first element and
            // drops the trailing one. Example: ";3;7;" splits to ["", "3", "7"], which is length 3
            // and 2 fields. Hence the length - 1.
            if (campos_escogidos.length - 1 == tabla_datos_total_campos)
                campos_texto = cli.g.lg(ctx.c(), "Todos") + " (" + tabla_datos_total_campos + ")";
            else
                campos_texto = campos_escogidos.length - 1 + " / " + tabla_datos_total_campos;
        }

        // campos_escogidos is passed in the same ";id;" form, and the field chooser dialog comes
        // back here with variable tabla_clonar_campos.
        html = html +
                "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo campos escoger.XXUIUXX.evento.==.*Pulsación Dialogo campos escoger.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.campos_escogidos.==." + cli.clonar_tabla_campos + ".XXUIUXX.variable.==.tabla_clonar_campos.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                cli.g.lg(ctx.c(), "campos") + ": <span class='editable'>" + campos_texto + "</span>&nbsp;&nbsp;" + Ser.lapiz_icono + "<br> </div>" +
                "<br><br>";

        //Select CON o SIN datos
        String selected_con = "";
        String selected_sin = "";
        // Anything other than "" selects the "with data" option, so only exactly "" shows "without
        // data".
        if (cli.clonar_tabla_con_sin_datos.equals(""))
            selected_sin = " selected";
        else
            selected_con = " selected";

        // The option values "(1)" and "" are exactly what f_actualizar sends back as
        // select_condicion_datos.
        return html +
                "<br><div align='center'><select id='select_condicion_datos' onChange='f_actualizar()'><option value='(1)'" + selected_con + ">" + cli.g.lg(ctx.c(), "Datos_con") + "</option>\n" +
                "<option value=''" + selected_sin + ">" + cli.g.lg(ctx.c(), "Datos_sin") + "</option>\n" +
                "</select>\n" +
                "</div><br>\n"

                + "<br><br>" +
                "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='tabla_clonar()'><table><tr><td align='center' style='width:1.6em'><img src='graficos/copiar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;" + cli.g.lg(ctx.c(), "Clonar") + "</td></tr></table></td></tr></table>";
    }

    /**
     * Read-only page for editar_tabla_id: internal id, alias, record count, and a numbered list of
     * in-use fields with a label for each field type.
     */
    String pantalla_tabla_info(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_info)");
        Cli cli = Ser.cli[ctx.pd.cid];
        cli.pantalla_actual = "Tabla info";
        String presentador;

        Cursor cursor;

        Tabla tabla = tabla_datos(ctx.c(), cli.editar_tabla_id);

        D.debug(ctx.ci(), "pan", "<u>ENTRANDO</u>. <b>editar_tabla_id:</b> " + cli.editar_tabla_id + ". <b>Tabla alias:</b> " + tabla.alias + ". <b>Tabla pre:</b> " + tabla.presentador);

        //Tabla registros
        int total;
        // The record count comes from getCount on a full SELECT. The cursor is closed before the
        // same variable is reused for the field query.
        String sql = "SELECT * FROM " + "tabla_" + cli.editar_tabla_id;

        cursor = Ser.bd.sql_res(ctx.c(), sql);
        total = cursor.getCount();
        cursor.close();


        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(tabla.presentador) + "</font>", true) + "<br>" +

                "<table align='center'>\n" +
                        "<tr><td colspan='3'><b><u>Easy Database ID:</u></b> " + cli.editar_tabla_id + "<br><br>\n" +

                        "<b><u>ID:</u></b> " + tabla.alias + "<br><br>\n" +

                        "<b><u>" + cli.g.lg(ctx.c(), "Registros") + ":</u></b> " + total + "<br><br></td></tr>\n";


        int cont = 0;
        int total_campos;

        // Only fields with usar='true' are listed, in pos order. The count shown is the count of
        // those fields, not of all columns.
        sql = "SELECT * FROM " + "tabla_" + cli.editar_tabla_id + "_des WHERE (usar='true') ORDER BY pos";

        D.debug(ctx.ci(), "", "<b>SQL:</b> " + sql);


        cursor = Ser.bd.sql_res(ctx.c(), sql); //Campos


        total_campos = cursor.getCount();

        // total_campos counts the rows the query returned, so it equals the number of rows drawn
        // below.
        html = html + "<tr><td colspan='3'><b><u>" + cli.g.lg(ctx.c(), "campos") + ":</u></b> " + total_campos + "</td></tr>";

        String clase;
        if (total_campos == 0)
            html = html + "<tr><td><div align='center'><font color='red'>" + cli.g.lg(ctx.c(), "tabla_sin_campos") + "</font></div></td></tr>";
        else {
            while (cursor.moveToNext()) {
                // cont is raised before it is used, so the numbers shown start at 1.
                cont++;

                D.debug(ctx.ci(), "#campo9", "Cont: " + cont + ". Campo: " + cursor.getString(cursor.getColumnIndex("campo")) + ". Campo ID: " + cursor.getString(cursor.getColumnIndex("campo_id")));

                // cont starts at 1, so the first row gets td_par and the rows alternate from
                // there.
                if (cont % 2 == 1)
                    clase = "td_par";
                else
                    clase = "td_impar";

                // The name goes through html_texto before it is written into the cell.
                presentador = cursor.getString(cursor.getColumnIndex("presentador"));

                html = html +
                        "<tr>" +
                        "<td class='" + clase + "'><font size=-2>" + cont + "</font></td>" +
                        "<td class='" + clase + "'>" + html_texto(presentador) + "</td>" +
                        "<td class='" + clase + "'>";

                // Only these nine tipo values produce a label. Any other value leaves the third
                // cell empty.
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("texto")) {
                    html = html + cli.g.lg(ctx.c(), "texto");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("fecha")) {
                    html = html + cli.g.lg(ctx.c(), "fecha");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("entero")) {
                    html = html + cli.g.lg(ctx.c(), "entero");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("real")) {
                    html = html + cli.g.lg(ctx.c(), "real");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("gps")) {
                    html = html + cli.g.lg(ctx.c(), "gps");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("ficheros")) {
                    html = html + cli.g.lg(ctx.c(), "archivos");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("calculado")) {
                    html = html + cli.g.lg(ctx.c(), "calculado");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("telefono")) {
                    html = html + cli.g.lg(ctx.c(), "telefono");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("select"))
                    html = html + cli.g.lg(ctx.c(), "select");


                // Every field row is closed here whether or not its tipo produced a label.
                html = html + "</td>" +
                        "</tr>";
            }
        }

        html = html + "</table><br><br>";

        cursor.close();

        return html;
    }

    String pantalla_tabla_info_admin(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_info_admin)");
        Cli cli = Ser.cli[ctx.pd.cid];
        cli.pantalla_actual = "Tabla info";
        String tabla_id;

        // tabla_id here is the full table name. Without the request value it defaults to "tabla_"
        // plus editar_tabla_id, e.g. "tabla_12".
        tabla_id = cli.g.valor(ctx.c(), "tabla_id");
        if (tabla_id.equals(""))
            tabla_id = "tabla_" + cli.editar_tabla_id;

        // tabla_datos looks the value up exactly as received; when no tablas row has that id, its
        // presentador is "Tabla del sistema" and the header shows that text.
        Tabla tabla = tabla_datos(ctx.c(), tabla_id);
        D.debug(ctx.ci(), "#tinfo", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla alias:</b> " + tabla.alias + ". <b>Tabla pre:</b> " + tabla.presentador);

        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(tabla.presentador) + "</font>", true) + "<br>" +

                tabla_info_pragma(ctx.c(), tabla_id);

        return html;
    }

    String pantalla_tabla_nombre_y_alias(P ctx) {
        // CSV import step that shows and edits the new table's name and alias before the import
        // itself. Its state lives in cli.csv: tabla_json, tabla_pre, tabla_alias and tabla_id. On
        // the first entry tabla_nueva_importar_crear creates the table, and later entries carry a
        // variable/valor pair from the edit dialog.
        ctx.donde("Tablas (pantalla_tabla_nombre_y_alias)");
        Cli cli = Ser.cli[ctx.pd.cid];

        cli.pantalla_actual = "Tabla nombre alias";

        cli.g.valor(ctx.c(), "color_fondo");

        String modo = cli.g.valor(ctx.c(), "modo");
        String json = cli.g.valor(ctx.c(), "json");

        // A json value replaces the stored one only when non-empty. Re-entries without json keep
        // the earlier one.
        if (!(json.equals("")))
            cli.csv.tabla_json = json;

        // The name and the alias both default to the CSV file name without extension, only when
        // still empty. Example: "clientes.csv" gives "clientes" for both.
        if (cli.csv.tabla_pre.equals(""))
            cli.csv.tabla_pre = cli.archivos.archivo_nombre_sin_extension(cli.csv.archivo);
        if (cli.csv.tabla_alias.equals(""))
            cli.csv.tabla_alias = cli.archivos.archivo_nombre_sin_extension(cli.csv.archivo);
        //INICIO
        String inicio = cli.g.valor(ctx.c(), "inicio");

        if (inicio.equals("true")) {
            Device.pantallas_scroll_remove(ctx.c(), cli.pantalla_actual);

            // Runs only on the first entry and after the name and alias defaults above are set.
            tabla_nueva_importar_crear(ctx.c());
        }

        //Variables recibidas ---------------
        String variable = cli.g.valor(ctx.c(), "variable");
        String valor = cli.g.valor(ctx.c(), "valor");

        D.debug(ctx.ci(), "#alias", "Variable: " + variable + ". Valor: " + valor);

        if (!(variable.equals(""))) {
            switch (variable) {
                case "tabla_alias":
                    // The alias is kept in cli.csv for display and also written for the table
                    // cli.csv.tabla_id.
                    cli.csv.tabla_alias = valor;

                    tabla_alias(ctx.c(), cli.csv.tabla_id, cli.csv.tabla_alias);
                    break;
                case "tabla_presentador":
                    // The name is kept in cli.csv first, then written for cli.csv.tabla_id through
                    // tabla_datos_renombrar.
                    cli.csv.tabla_pre = valor;
                    //=============== Actualizar nombre en base de datos ===============
                    tabla_datos_renombrar(ctx.c(), cli.csv.tabla_id, cli.csv.tabla_pre);
                    break;
            }
        }

        D.debug(ctx.ci(), "#pan #alias88", "<u>ENTRANDO</u>." +
                " <b>Modo:</b> " + modo + "." +
                " <b>Operación:</b> " + cli.operaciones.operacion + "." +
                " <b>Tabla alias:</b> " + cli.csv.tabla_alias + "." +
                " <b>Tabla ID:</b> " + cli.csv.tabla_id + "." +
                " <b>Tabla presentador:</b> " + cli.csv.tabla_pre + ".");


        // Both edit rows open the text dialog with peticion_sig set to this CSV screen, so the
        // dialog's answer comes back here as variable and valor; the import button moves on to the
        // CSV. Pantalla importando CSV request.
        String html =
                "<script id='javascript_local'>" +
                        "function inicio() {" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>" +
                        cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "Tabla_ajustes"), true) +
                        "<br><table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz TABLA NOMBRE.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.CSV. Pantalla importar tabla nombre alias.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "Nuevo_nombre") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.csv.tabla_pre) + ".XXUIUXX.variable.==.tabla_presentador.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                        "<tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(ctx.c(), "Nombre_actual") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + html_texto(cli.csv.tabla_pre) + "</span></td></tr></table><br>" +
                        "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz TABLA ALIAS.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.CSV. Pantalla importar tabla nombre alias.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "Alias") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.csv.tabla_alias) + ".XXUIUXX.variable.==.tabla_alias.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                        "<tr><td align='center' style='word-wrap:break-word;'>ID: " + Ser.lapiz_icono + "<br><span class='editable'>" + html_texto(cli.csv.tabla_alias) + "</span></td></tr></table>" +
                        "<br><br><table align='center'><tr><td valign='middle' class='boton b_azul' onClick='peticion(\"CSV. Pantalla importando CSV.XXUIUXX.evento.==.*Pulsación botón IMPORTAR.XXUIUXX.donde.==." + ctx.donde + "\")'>\n<table align='center' cellpadding='5'><tr><td class='b_interior_bl' align='center'>" + cli.g.lg(ctx.c(), "importar") + "</td><td align='center' style='width:1.2em'><img src='graficos/next.png' style='width:1em'></td></tr></table></td></tr></table>"
                ;

        return html;
    }



    /**
     *  PANTALLAS
     */


    String pantalla_tabla_menu(P p) {
        // Table menu. The table comes from the tabla_id request value when present; the buttons
        // are collected as <td> strings and laid out by cli.g.tabla_html_botones. Four buttons
        // depend on memo values equal to "1" and two on Ser.programador; the rest are always
        // shown.
        p.donde("Tablas (pantalla_tabla_menu)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla menu";

        cli.csv.ini();

        String ptabla = cli.g.valor(p.c(), "tabla_id");

        // An empty tabla_id keeps the previous editar_tabla_id, so coming back to the menu without
        // the parameter shows the same table.
        if (!ptabla.equals("")) {
            cli.editar_tabla_id = ptabla;
            cli.f_csv_exportar.tabla_id = ptabla; // solo tabla_id para uso de csv
        }


        // editar_tabla_pre is refreshed on every entry; it is used in the header and as the label
        // of the search button.
        cli.editar_tabla_pre = tabla_datos(p.c(), cli.editar_tabla_id).presentador;

        D.debug(p.ci(), "#tablamenu", "<u>ENTRANDO</u>" + cli.var_debug(p.c()));

        String cuerpo = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + p.donde + "');\n" +
                "}\n" +
                "\n" +
                "\n" +
                "</script>\n" +
                "\n" +
                "\n" +
                cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla") + ": <span style='color:#ffbc5e'>" + cli.editar_tabla_pre + "</span>", true);


        // Each entry is a complete <td> element, and the order of the add calls is the order on
        // screen.
        ArrayList<String> tags = new ArrayList<>();


        // Only the exact text "1" enables an optional button; any other memo value, including "",
        // leaves it out.
        if (cli.g.memo("anadir").equals("1")) {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Anadir registro.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n A\u00d1ADIR REGISTRO.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "anadir_registro") + "</td></tr></table></td>");
        }

        tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Tabla buscar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA BUSCAR.XXUIUXX.bd_id.==." + cli.bd_id_activa + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/lupa_tabla_blanco.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>" + cli.editar_tabla_pre + "</td></tr></table></td>");


        if (cli.g.memo("tabla_ajustes").equals("1") ) {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla ajustes.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA AJUSTES.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/config_bl.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Tabla_ajustes") + "</td></tr></table></td>");
        }

        tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Tabla info.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA INFO.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/info_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_info")+ "</td></tr></table></td>");



        // Buttons in Ser.programador blocks appear only when that flag is true.
        if (Ser.programador) {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ADMIN. Pantalla tabla info.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA INFO.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/info_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + "Programador: " + cli.g.lg(p.c(), "tabla_info") + "</td></tr></table></td>");

        }


        if (cli.g.memo("campos_ajustes").equals("1") ) {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla campos listado.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n CAMPOS: AJUSTES.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/config_bl.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "campos_ajustes") + "</td></tr></table></td>");
        }


        if (cli.g.memo("tabla_exportar_csv").equals("1")) {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla exportar escoger destino.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA EXPORTAR.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==.(1).XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/exportar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_exportar") + "</td></tr></table></td>");
        }


        if (Ser.programador)  {
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"TABLA. Tabla actualizar pantalla ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n PANTALLA TABLA ACTUALIZAR DATOS.XXUIUXX.inicio.==.true.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/update_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Actualizar_datos") + "</td></tr></table></td>");
        }

            // The attachments-to-ZIP button is added whatever the memo values.
            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ZIP. Crear zip con archivos adjuntos ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA ARCHIVOS ADJUNTOS A ZIP.XXUIUXX.inicio.==.true.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/zip_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Archivos_adjuntos") + "</td></tr></table></td>");


        tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla clonar ajustes.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA CLONAR.XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/copiar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Clonar") + "</td></tr></table></td>");


        // The empty and delete buttons use class b_negro and send proCorto true.
        tags.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"Tabla vaciar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/escoba.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Tabla_vaciar") + "</td></tr></table></td>");

        tags.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"Tabla borrar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_borrar") + "</td></tr></table></td>");






        // The column count comes from cli.g.tabla_columnas; the other arguments are passed as
        // written.
        cuerpo += cli.g.tabla_html_botones(p.c(), 96, tags, cli.g.tabla_columnas(p.c()), 5.0, "Men\u00fa");

        return cuerpo;
    }



    String pantalla_tabla_nueva_nombre(P p) {
        // Name entry for a new table. f_siguiente sends the typed name as tabla_pre to the Tabla
        // nueva crear request, which tabla_nueva_crear reads; Enter anywhere on the page does the
        // same, and an empty name sends nothing.
        p.donde("Tablas (pantalla_tabla_nueva_nombre)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla nueva nombre";

        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");

        // The typed name is put into the request text as typed, and the input gets focus when
        // inicio runs.
        String cuerpo = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + p.donde + "');\n" +
                "\tdocument.getElementById('input_tabla_nombre').focus();\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function f_siguiente() {\n" +
                "\tvar tabla_pre = document.getElementById('input_tabla_nombre').value;\n" +
                "\tif (tabla_pre != '') {\n" +
                "\t\tpeticion('Tabla nueva crear.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n SIGUIENTE o ENTER.XXUIUXX.operacion.==.Crear tabla nueva.XXUIUXX.tabla_pre.==.'+tabla_pre+'.XXUIUXX.donde.==." + p.donde + "');\n" +
                "\t}\n" +
                "}\n" +
                "\n" +
                "\n" +
                "document.onkeypress = function (e) {\n" +
                "\te = e || window.event;\n" +
                "\tif (e.keyCode == 13) {\n" +
                "\t\tf_siguiente();\n" +
                "\t}\n" +
                "}\n" +
                "\n" +
                "\n" +
                "</script>\n" +
                "\n" +
                "\n" + cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_crear"), true) +
                "<br><table align='center' style='max-width:90%'><tr><td align='left'>" + cli.g.lg(p.c(), "Nombre") + ": </td></tr><tr><td align='center'><input type='text' id='input_tabla_nombre' class='input_bonito'></td></tr></table>\n" +
                "<br><br>\n" +
                "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='f_siguiente()'>\n" +
                "<table align='center' cellpadding='5'><tr>\n" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "siguiente") + "</td>\n" +
                "<td align='center' style='width:1.6em'>\n" +
                "<img src='graficos/next.png' style='width:1em'>\n" +
                "</td></tr></table></td></tr></table>\n";

        return cuerpo;
    }



    String pantalla_tabla_orden(P p) { // ordena los resultados de las búsquedas
        // Sort settings for one table. tablas.orden and tablas.orden_sen hold parallel
        // ";"-terminated lists of campo_id and ASC/DESC. One row is drawn for each stored entry,
        // plus a blank row for one more field. orden() in the page rebuilds both lists from the
        // selects, skipping rows with no field, and sends them with vengo "Pantalla tabla orden",
        // the value tabla_orden_set checks to return here.
        p.donde("Tablas (pantalla_tabla_orden)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla orden";

        String modo = cli.g.valor(p.c(), "modo");

        // bd_id must be numeric text; Integer.parseInt throws NumberFormatException for anything
        // else, including "".
        int bd_id = Integer.parseInt(cli.g.valor(p.c(), "bd_id"));

        String tabla_id = cli.g.valor(p.c(), "tabla_id");

        String tabla_pre = tabla_datos(p.c(), tabla_id).presentador;

        // Single quotes in tabla_id are doubled before the value goes into the literal.
        String q = "SELECT * FROM tablas WHERE (tabla_id='" + tabla_id.replace("'", "''") + "')";
        Cursor c = Ser.bd.sql_res(p.c(), q, bd_id);
        c.moveToFirst();
        String orden = Ser.bd.getString(c, "orden");
        String orden_sen = Ser.bd.getString(c, "orden_sen");
        c.close();

        D.debug(p.ci(), "#pan #to", "<u>ENTRANDO</u>. <b>Modo:</b> " + modo + ". <b>Operaci\u00f3n:</b> " + cli.operaciones.operacion + ". <b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla presentador:</b> " + tabla_pre + ". <b>Orden:</b> " + orden + ". <b>Orden sen:</b> " + orden_sen);

        String cuerpo = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + p.donde + "');\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function borrar(pos) {\n" +
                "\tvar aux = document.getElementById('campo_orden_'+pos);\n" +
                "\taux.value = '';\n" +
                "\torden();\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function orden() {\n" +
                "\tvar salida_orden = '';\n" +
                "\tvar salida_orden_sen = '';\n" +
                "\tfor (i=0; i<20; i++) {\n" +
                "\t\tvar aux = document.getElementById('campo_orden_'+i);\n" +
                "\t\tif (aux == null) break;\n" +
                "\t\tvar campo = aux.options[aux.selectedIndex].value;\n" +
                "\t\tvar aux = document.getElementById('campo_orden_sen_'+i);\n" +
                "\t\tvar orden = aux.options[aux.selectedIndex].value;\n" +
                "       if ((campo != '') && (orden == '')) orden = 'ASC';\n" +
                "\t\tif (campo != '') {\n" +
                "\t\t\tsalida_orden += campo+';';\n" +
                "\t\t\tsalida_orden_sen += orden+';'\n" +
                "\t\t}\n" +
                "\t}\n" +
                "\tpeticion('Tabla orden.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA ORDEN.XXUIUXX.bd_id.==." + bd_id + ".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.orden.==.'+salida_orden+'.XXUIUXX.orden_sen.==.'+salida_orden_sen+'.XXUIUXX.vengo.==.Pantalla tabla orden.XXUIUXX.donde.==." + p.donde + "');\n" +
                "}\n" +
                "\n" +
                "\n" +
                "</script>\n" +
                "\n" +
                "\n" + cli.pant.cab(p.c(), cli.g.lg(p.c(), "orden_resultados"), true) + "<br><br><div align='center'><b>" + cli.g.lg(p.c(), "tabla") + ":</b> " + tabla_pre + "</div><br><table align='center'>";

        // orden_array collects the fields already used, so the blank row can leave them out.
        List<String> orden_array = new ArrayList<>();

        int auxi, orden_num, num;
        // auxi counts drawn rows and gives both the number shown and the element index; num ends
        // as the count of selectable fields from the last query.
        auxi = orden_num = num = 0;

        if (!orden.equals("")) {
            // split drops the trailing empty item. Example: "campo_2;campo_5;" with "DESC;ASC;"
            // gives two rows: campo_2 descending, then campo_5 ascending.
            String[] porden = orden.split(";");
            String[] porden_sen = orden_sen.split(";");


            for (int i = 0; i < porden.length; i += 1) {

                String pborrar = cli.g.lg(p.c(), "borrar");

                // (auxi += 1) shows 1-based numbers, while orden_num = auxi - 1 gives the 0-based
                // ids campo_orden_0, campo_orden_1 and so on. borrar() and orden() in the page
                // walk those ids from 0 until one is missing, up to 20.
                cuerpo += "<tr><td><img src='graficos/borrar_negro.png' title='" + pborrar + "' style='width:1.4em;cursor:pointer' onClick='borrar(" + auxi + ")'>&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + (auxi += 1) + "</td><td><select id='campo_orden_" + (orden_num = auxi - 1) + "' onChange='orden()'>" +
                        "<option value=''></option>";


                // The same field list is read again for each stored entry, so every row offers all
                // usable fields.
                String sql = "SELECT * FROM " + tabla_des_nombre(tabla_id) + " " +
                        "WHERE " +
                        "(presentador!='') AND " +
                        "(usar='true') " +
                        "ORDER BY " +
                        "presentador COLLATE NOCASE";

                Cursor cur = Ser.bd.sql_res(p.c(), sql, bd_id);

                num = cur.getCount();

                String tipo = "";

                while (cur.moveToNext()) {

                    String valor = cur.getString(cur.getColumnIndex("campo_id"));

                    String sel = "";

                    // A stored campo_id that is no longer a usable field matches no option, so the
                    // blank option stays selected and tipo stays empty.
                    if (valor.equals(porden[i])) {
                        orden_array.add(valor);
                        sel = " selected";
                        tipo = cur.getString(cur.getColumnIndex("tipo"));
                    }

                    cuerpo += "<option value='" + valor + "'" + sel + ">" + cur.getString(cur.getColumnIndex("presentador")) + "</option>";

                } // while next
                cur.close();



                String sel1 = "";
                String sel2 = "";

                // orden_sen must have at least as many items as orden; a shorter list makes
                // porden_sen[i] throw ArrayIndexOutOfBoundsException.
                if (porden_sen[i].equals("ASC")) {
                    sel1 = " selected";
                } else if (porden_sen[i].equals("DESC")) {
                    sel2 = " selected";
                }

                // The direction select starts with a blank option whose value is ASC, so an unset
                // direction is sent as ASC.
                cuerpo += "</select>\n</td><td></td></tr><tr><td></td><td></td><td><select id='campo_orden_sen_" + orden_num + "' onChange='orden()'>" +
                        "<option value='ASC' selected></option>" +
                        "<option value='ASC'" + sel1 + ">" + cli.g.lg(p.c(), "ASC") + "</option>" +
                        "<option value='DESC'" + sel2 + ">" + cli.g.lg(p.c(), "DESC") + "</option>" +
                        "</select>\n</td><td>";

                String psen;

                // tipo counts as numeric when it occurs inside the text
                // "entero,fecha,entero,real". Example: fecha and real pick numeros, texto picks
                // letras, and an empty tipo, which occurs in any string, also picks numeros.
                if ("entero,fecha,entero,real".contains(tipo)) {
                    psen = "numeros";
                } else {
                    psen = "letras";
                }
                // Anything other than exactly ASC, DESC included, shows the descending icon.
                if (porden_sen[i].equals("ASC")) {
                    cuerpo += "<img src='graficos/orden_asc_" + psen + ".png'  style='width:1.2em'>";
                } else {
                    cuerpo += "<img src='graficos/orden_des_" + psen + ".png'  style='width:1.2em'>";
                }

                cuerpo += "</td></tr><tr><td colspan='4'>&nbsp;</td></tr>";

            } // for i


        }


        // fila vacía para añadir un campo más al orden
        if (orden_array.size() < num || orden.equals("")) {
            // The blank row appears while fewer fields are chosen than are usable, or when no
            // order is stored. Example: 3 usable fields with 2 chosen add one row offering the
            // remaining field.
            cuerpo += "<tr><td></td><td>" + (auxi + 1) + "</td><td><select id='campo_orden_" + auxi + "' onChange='orden()'>" +
                    "<option value='' selected></option>";

            String sql = "SELECT * FROM " + tabla_des_nombre(tabla_id) + " " +
                    "WHERE " +
                    "(presentador!='') AND " +
                    "(usar='true') " +
                    "ORDER BY " +
                    "presentador COLLATE NOCASE";

            Cursor cur = Ser.bd.sql_res(p.c(), sql, bd_id);


            while (cur.moveToNext()) {

                // Fields already chosen are left out of this select, so the same field cannot be
                // picked twice from it.
                if (!orden_array.contains(cur.getString(cur.getColumnIndex("campo_id")))) {
                    cuerpo += "<option value='" + cur.getString(cur.getColumnIndex("campo_id")) + "'>" + cur.getString(cur.getColumnIndex("presentador")) + "</option>";
                }

            }

            cur.close();
            // This branch also writes the closing </table> tag.
            cuerpo += "</select>\n</td><td></td></tr><tr><td></td><td></td><td>\n" +
                    "<select id='campo_orden_sen_" + auxi + "' onChange='orden()'>\n" +
                    "<option value='ASC' selected></option>\n" +
                    "<option value='ASC'>" + cli.g.lg(p.c(), "ASC") + "</option>\n" +
                    "<option value='DESC'>" + cli.g.lg(p.c(), "DESC") + "</option>\n" +
                    "</select>\n" +
                    "</td><td></td></tr></table>\n";

        }

        return cuerpo;
    }


    /**
     * Builds the quoted descriptor table name. Example: id 7 gives "tabla_7_des".
     */
    private static String tabla_des_nombre(String tabla_id) {
        return "\"" + ("tabla_" + tabla_id + "_des").replace("\"", "\"\"") + "\"";
    }


	
	//#########################################################################################################
	//##### CLASE: "Tablas" #############
	//#########################################################################################################


	//TABLA EXPORTAR A BD - AJUSTES
	//Pantalla desde la que se accede al menu de exportar tablas a otra basede datos.
	String pantalla_tabla_exportar_a_BD_ajustes(P p) {
		// Export-to-database screen. It keeps the condition and table in cli.f_csv_exportar, shows
		// an alert for tables without usable fields, fills a default file name and folder, counts
		// the rows to export, and lists the other databases from bds in Ser.bd_sys as targets.
		// Errors inside the try are logged and the HTML built so far is returned.
		p.donde("Tablas (pantalla_tabla_exportar_a_BD_ajustes)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar a BD ajustes";
				
		//Condición de filtro.
		String condicion = cli.g.valor(p.c(), "condicion");
		// Empty request values keep whatever cli.f_csv_exportar already holds from the previous
		// step.
		if(!condicion.equals("")) cli.f_csv_exportar.condi = condicion;
		
		//Nombre de la tabla.
		String tabla_id = cli.g.valor(p.c(), "tabla_id");
		if(!tabla_id.equals("")) cli.f_csv_exportar.tabla_id = tabla_id;

		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Condición:</b> " + condicion + ". <b>Archivo:</b> " + cli.f_csv_exportar.archivo);

		String jj="";
		
		//Cojo el nombre real (presentador) de la tabla que se va a exportar.
		Tabla tdatos = cli.tb.tabla_datos(p.c(), cli.f_csv_exportar.tabla_id);
		String tabla_nombre_real = tdatos.presentador;
		
		//Antes de ver el menu (diálogo) con los ajustes compruebo que la tabla tiene al menos un campo, si la tabla no tiene campos no hay nada que exportar.
		if(cli.tb.tabla_tiene_campos(p.c(), cli.f_csv_exportar.tabla_id)==false) {
			A.aaa.memoria_quitar_ultimo(p.c());
			return(cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + tabla_nombre_real, cli.g.lg(p.c(), "tabla_sin_campos") + "."));
		}
		
		//Listar bd disponibles.
		try {	
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Carpeta destino:</b> " + cli.f_csv_exportar.path);
			
			//Si no está definido, pongo nombre de archivo por defecto.
			if(cli.f_csv_exportar.archivo.equals("")) cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(tabla_nombre_real) + "_" + Fecha.fecha_hora_archivo() + ".csv";
			
			//Si no está definida pongo la carpeta por defecto.
			if(cli.f_csv_exportar.path.equals("")) {
				cli.f_csv_exportar.path = cli.archivos.carpeta_defecto(p.c(), "CSV");
			}
			
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Condición:</b> " + cli.f_csv_exportar.condi + ". <b>Orden:</b> " + cli.f_csv_exportar.orden + ". <b>Carpeta destino:</b> " + cli.f_csv_exportar.path + " (" + cli.archivos.path_humanizar(p.c(), cli.f_csv_exportar.path) + "). <b>Archivo:</b> " + cli.f_csv_exportar.archivo + ". <b>Tabla ID:</b> " + cli.f_csv_exportar.tabla_id + ". <b>Tabla presentador:</b> " + tabla_nombre_real);
			
			//---- Contar resultados a exportar. ----
			String sql2 = "SELECT * FROM tabla_" + cli.f_csv_exportar.tabla_id + " WHERE " + cli.f_csv_exportar.condi + " " + cli.f_csv_exportar.orden;
			// condi and orden are pasted into the SQL as stored; only getCount is taken from the
			// cursor.
			Cursor cuenta_res = Ser.bd.sql_res(p.c(), sql2);
			int total_res = cuenta_res.getCount();
			cuenta_res.close();
			
			D.debug(p.ci(), "", "<b>Total registros exportar:</b> " + total_res + ". <b>SQL contar resultados:</b> " + sql2);
			
			
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "function exportar() {\n";
			// exportar() reads the bds select, which is drawn only when there are several
			// databases, and sends its value as bd_destino_id.
			j += "\tbd_id = document.getElementById('bds').value;\n";
			j += "\tpeticion('Tabla exportar a BD.XXUIUXX.evento.==.*Pulsación botón TABLA EXPORTAR A BD.XXUIUXX.bd_destino_id.==.'+bd_id+'.XXUIUXX.donde.==." + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": <font color='#ffbc5e'>" + tabla_nombre_real + "</font>", true);
			
			j += "<br><br>";
			
			jj += j;

			//LISTAR BD DISPONIBLES.
			Cursor cbd = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM bds");
			// bases_datos counts every row in bds, the active database included.
			int bases_datos = cbd.getCount();
			D.debug(p.ci(), "#listar_bd", "<u>ENTRANDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Bases de datos:</b> " + bases_datos);
					
			//Solo hay 1 BD.
			if(bases_datos==1) {
				// With a single database there is no other target, so neither the select nor the
				// export button is drawn.
				jj += "<br><br><div align='center'><img src='imagenes/sin_resultados.png' style='width:3.7em'></div><br><br>";
				jj += "<b>" + cli.g.lg(p.ci(), "Bases_datos") + ":</b> 1.";
			}
			
			//Hay varias BDs.
			else {
				jj += "<b>--> " + cli.g.lg(p.c(), "Bases_datos") + ":</b><br>";
					
				jj += "<select id='bds' style='width:90%'>";
				while(cbd.moveToNext()) {
					// bd_id is parsed from text; a non-numeric value throws, and the catch ends
					// the list there.
					int bd_id    = Integer.parseInt(cbd.getString(cbd.getColumnIndex("bd_id")));
					D.debug(p.ci(), "#listar_bd", "<b>BD ID:</b> (" + bd_id + "). <b>BD presentador:</b> " + cbd.getString(cbd.getColumnIndex("bd_pre")) + ". <b>BD archivo:</b> " + cbd.getString(cbd.getColumnIndex("fichero_sqlite")) + ". <b>BD path:</b> " + cbd.getString(cbd.getColumnIndex("path")));
					
					//La BD activa no se ofrece como destino.
					if(bd_id!=cli.bd_id_activa) {
						// The active database is skipped, so the select lists only the others.
						jj += "<option value='" + bd_id + "'>" + cbd.getString(cbd.getColumnIndex("bd_pre")) + "</option>";
					}
				}
				jj += "</select>\n<br><br><br>";
				
				//Boton exportar.
				jj += "<table align='center' id='boton_exportar'><tr><td valign='middle' class='boton b_azul' onClick='exportar()'>\n<table align='center' cellpadding='5'><tr>\n<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Exportar") + "</td>\n<td align='center' style='width:1.2em'>\n<img src='graficos/next.png' style='width:1em'></td>\n</tr></table>\n</td></tr></table>\n";
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}
		
		

	//TABLA EXPORTAR A BD - OK
	String pantalla_tabla_exportar_a_BD_OK(P p) {
		p.donde("Tablas (pantalla_tabla_exportar_a_BD_OK)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar BD OK";
				
		// Both values come from the request and are written into the page as received.
		String bd_destino_presentador = cli.g.valor(p.c(), "bd_destino_presentador");
		String tabla_presentador = cli.g.valor(p.c(), "tabla_presentador");
		cli.g.valor(p.c(), "archivo");
		
		//Vacío la memoria de pantallas.
		A.aaa.memoria_vaciar(p.c());
		// After the memory of screens is emptied, the entry "basura" is added to cli.memoria.
		cli.memoria.add("basura");
		
		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla presentador:</b> " + tabla_presentador);

		
		String jj="";
			
		try {	
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": ", true);
			
			j += "<br><br>";
			
			// The OK block shows the target database and the new table name, then the button back
			// to the database list.
			j += "<div align='center'><b>OK</b><br><br><br>";
			j += "<b>" + cli.g.lg(p.c(), "Base_datos") + ":</b> " + bd_destino_presentador + "<br><br>";
			j += "<b>" + cli.g.lg(p.c(), "tabla_nueva_nombre") + ":</b> " + tabla_presentador;
			j += "</div><br><br>";
			
			//Boton volver a la lista de bases de datos.
			String evento_bds = "Pantalla BDs escoger";
			String bds_ir = "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='peticion(\"" + evento_bds + ".XXUIUXX.evento.==.Pulsación botón BASES DE DATOS.XXUIUXX.donde.==." + p.donde + "\")'>\n<table align='center' cellpadding='5'><tr>\n<td align='center' style='width:1.5em'><img src='graficos/db.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Bases_datos") + "</td>\n</tr></table>\n</td></tr></table>\n";
			
			j += bds_ir;
			
			jj += j;
			
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}

	
	//TABLA EXPORTAR ESCOGER DESTINO
	//Pantalla desde la que elegimos el destino al que se va a exportar una tabla (bd, csv, ...).
	String pantalla_tabla_exportar_escoger_destino(P p) {
		// First export step. It replaces cli.f_csv_exportar with a new F_CSV_exportar, refills it
		// from the request, shows an alert for a table without usable fields, sets the default
		// file name and folder, and offers two buttons: export to CSV and export to another
		// database.
		p.donde("Tablas (pantalla_tabla_exportar_escoger_destino)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar escoger destino";
		
		//Reinicializando datos generales.
		cli.f_csv_exportar = new F_CSV_exportar();
				
		//Nombre del archivo exportado.
		String nom_archivo = cli.g.valor(p.c(), "archivo");
		// Because the export state was just replaced, any value missing from this request falls
		// back to the initial value of a new F_CSV_exportar.
		if(!nom_archivo.equals("")) cli.f_csv_exportar.archivo = nom_archivo;
				
		//Directorio donde se va a guardar el archivo que se exporte.
		String nom_path = cli.g.valor(p.c(), "path");
		if(!nom_path.equals("")) cli.f_csv_exportar.path = nom_path;
				
		String condicion = cli.g.valor(p.c(), "condicion");
		if(!condicion.equals("")) cli.f_csv_exportar.condi = condicion;
		String tabla_id = cli.g.valor(p.c(), "tabla_id");
		if(!tabla_id.equals("")) cli.f_csv_exportar.tabla_id = tabla_id;

		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Archivo:</b> " + cli.f_csv_exportar.archivo);
		
		
		String jj="";
		
		//Cojo el nombre real (presentador) de la tabla que se va a exportar.
		Tabla tdatos = cli.tb.tabla_datos(p.c(), cli.f_csv_exportar.tabla_id);
		String tabla_nombre_real = tdatos.presentador;
		
		//Antes de ver el menu (diálogo) con los ajustes compruebo que la tabla tiene al menos un campo, si la tabla no tiene campos no hay nada que exportar.
		if(cli.tb.tabla_tiene_campos(p.c(), cli.f_csv_exportar.tabla_id)==false) {
			A.aaa.memoria_quitar_ultimo(p.c());
			return(cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + tabla_nombre_real, cli.g.lg(p.c(), "tabla_sin_campos") + "."));
		}
		
		try {	
			//Si no está definido, pongo nombre de archivo por defecto.
			if(cli.f_csv_exportar.archivo.equals("")) cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(tabla_nombre_real) + "_" + Fecha.fecha_hora_archivo() + ".csv";
			
			//Si no está definida pongo la carpeta por defecto.
			if(cli.f_csv_exportar.path.equals("")) {
				cli.f_csv_exportar.path = cli.archivos.carpeta_defecto(p.c(), "CSV");
			}
			
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Condición:</b> " + cli.f_csv_exportar.condi + ". <b>Orden:</b> " + cli.f_csv_exportar.orden + ". <b>Carpeta destino:</b> " + cli.f_csv_exportar.path + " (" + cli.archivos.path_humanizar(p.c(), cli.f_csv_exportar.path) + "). <b>Archivo:</b> " + cli.f_csv_exportar.archivo + ". <b>Tabla ID:</b> " + cli.f_csv_exportar.tabla_id + ". <b>Tabla presentador:</b> " + tabla_nombre_real);
			
			//---- Contar resultados a exportar. ----
			String sql2 = "SELECT * FROM tabla_" + cli.f_csv_exportar.tabla_id + " WHERE " + cli.f_csv_exportar.condi + " " + cli.f_csv_exportar.orden;
			Cursor cuenta_res = Ser.bd.sql_res(p.c(), sql2);
			int total_res = cuenta_res.getCount();
			cuenta_res.close();
			
			D.debug(p.ci(), "", "<b>Total registros exportar:</b> " + total_res + ". <b>SQL contar resultados:</b> " + sql2);
			
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "function nombre_fi(cual) {\n";
			j += "\tdocument.getElementById('nombre_fi').innerHTML = cual;\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": <font color='#ffbc5e'>" + tabla_nombre_real + "</font>", true);
			j += "<br>";
			jj += j;
			
			//EXPORTAR a CSV.
			String td = "<td valign='middle' class='boton b_azul' onClick=";
			// Both buttons pass cli.editar_tabla_id as tabla_id and condicion (1), which matches
			// every row, along with inicio true.
			String evento = "'peticion(\"Pantalla tabla exportar a CSV ajustes.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR A CSV AJUSTES.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==.(1)" + ".XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>";
			String tabla_ini = "<table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/exportar_blanco.png' style='width:1.5em'></td>";
			String demo = td + evento + tabla_ini + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_exportar") + " --> " + "CSV" + "</td></tr></table></td>";
			
			//Lista con todos los elementos
			ArrayList li0 = new ArrayList();
			// li0 is a raw ArrayList of <td> strings, in the order the buttons appear.
			li0.add(demo);
			
			//EXPORTAR a base de datos.
			td = "<td valign='middle' class='boton b_azul' onClick=";
			evento = "'peticion(\"Pantalla tabla exportar a BD ajustes.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR A BD AJUSTES.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==.(1)" + ".XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>";
			tabla_ini = "<table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/exportar_blanco.png' style='width:1.5em'></td>";
			demo = td + evento + tabla_ini + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_exportar") + " --> " + cli.g.lg(p.c(), "Base_datos") + "</td></tr></table></td>";
			li0.add(demo);
			
			// The two buttons are laid out by cli.g.tabla_html_botones with the arguments written
			// here.
			jj += cli.g.tabla_html_botones(p.c(), 85, li0, 1, 20.0, "Menú");
			
			jj += "<br>";
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}
	
	
	
	//TABLAS ESCOGER UNA
	//Muestra la lista de tablas para escoger una.
	String pantalla_tablas_escoger_una(P p) {
		// Lists the tables as buttons whose target depends on cli.operaciones.operacion: CSV
		// importar leads to the encoding choice, Registro añadir to adding a record, and anything
		// else to the table menu.
		p.donde("Tablas (pantalla_tablas_escoger_una)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas";
		
		String imp_append = cli.g.valor(p.c(), "imp_append");
		// imp_append and imp_adonde, when given, are kept in cli.csv for the import steps that
		// follow.
		if(!imp_append.equals("")) cli.csv.append = imp_append;
		
		String imp_adonde = cli.g.valor(p.c(), "imp_adonde");
		if(!imp_adonde.equals("")) cli.csv.adonde = imp_adonde;
		
		String jj = "";
		
		try {
			//DEBUG.
			D.debug(p.ci(), "#tablas", "<u>ENTRANDO</u>. <b>A donde:</b> " + cli.csv.adonde + ". <b>Append:</b> " + imp_append + ". <b>Operacion:</b> " + cli.operaciones.operacion + ". " + cli.var_debug(p.c()));
			
			ArrayList li = new ArrayList();
			jj += "<script id='javascript_local'>\n";
			//onLoad().
			jj += "function inicio() {\n";
			jj += "\thtml_cargado(0, '" + p.donde + "');\n";
			jj += "}\n\n\n";
			jj += "</script>\n";
			String soy;
			// When adding a record, the header gets an extra line and soy "*" is put in front of
			// each button's event text.
			if(cli.operaciones.operacion.equals("Registro añadir")) {
				jj += "" + cli.pant.cab(p.c(),"<font color='#ffbc5e'>" + cli.g.lg(p.c(), "anadir_registro") + "</font><br>" + cli.g.lg(p.c(), "Tablas"), true) + "<br>";
				soy = "*";
			} else {
				jj += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas"), true) + "<br>";
				soy = "";
			}
			
			Cursor ct = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
			int total_tablas = ct.getCount();
			if(total_tablas>0) {
				//Recorro todas las tablas y voy metiendo sus botones en la lista de botones que creo después.
				while(ct.moveToNext()) {
					String ev2 = "";
					
					String tabla_id = ct.getString(ct.getColumnIndex("tabla_id"));
					// tabla_datos runs before the system-name check, so it is called for those
					// names too.
					Tabla tdatos = tabla_datos(p.c(), tabla_id);
					
					//Para que no aparezcan las tablas de Android en la lista de tablas.
					if("android_metadata".equals(tabla_id) || "sqlite_sequence".equals(tabla_id)) {
						continue;
					}
					
					ev2 = "Pantalla tabla menu";
					// The later if wins when both match, but operacion holds one value, so at most
					// one of them applies.
					if(cli.operaciones.operacion.equals("CSV importar")) {
						ev2 = "CSV. Pantalla codificacion escoger";
					}
					if(cli.operaciones.operacion.equals("Registro añadir")) {
						ev2 = "Anadir registro";
					}
					String codigo = "<td valign='middle' class='" + tdatos.clase + "' bgcolor='" + tdatos.color_fondo + "' onClick='peticion(\"" + ev2 + ".XXUIUXX.evento.==." + soy + "Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==." + ct.getString(ct.getColumnIndex("tabla_id")) + ".XXUIUXX.donde.==." + p.donde + "\")'><table width='100%'><tr><td align='center' valign='middle' style='width:1.6em'><img src='graficos/tabla_" + tdatos.icono_color + ".png' style='width:1.2em'></td><td style='color:" + tdatos.color_texto + "' align='center'><b>" + ct.getString(ct.getColumnIndex("presentador")) + "</b></td></tr></table></td>";
					li.add(codigo);
				}
				
				int opciones_max;
				int paginas;
				double ancho_img = 5.0;
				// Fewer than 6 tables use 80 and one page, otherwise 95 and two pages;
				// total_tablas counts all rows, including any system names skipped above.
				if(total_tablas<6) {
					opciones_max = 80;
					paginas = 1;
				} else {
					opciones_max = 95;
					paginas = 2;
				}
				
				jj += cli.g.tabla_html_botones(p.c(), opciones_max, li, paginas, ancho_img, "Tablas");
			} else {
				D.debug(p.ci(), "", "No hay tablas");
				jj += "" + "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
			}
			ct.close();
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error tablas");
		}
		return(jj);
	}
/**
 * Builds the HTML screens for the table list, the choice of table to search in, and the relations
 * between tables. Each method returns whatever HTML it built before an exception, so a failure
 * yields a partial or empty page rather than an error.
 */
	/**
	 * Pantalla con las tablas y el menú.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tablas_y_menu(P p) {
		String vd = "";
		p.donde("Tablas (pantalla_tablas_y_menu)");

		// Per-client state is looked up by the request's client id, and the screen name and active
		// table set below are stored on it.
		Cli cli = Ser.cli[p.pd.cid];
		// inicio_todo runs on every entry; a request with reset true runs it a second time inside
		// the try.
		cli.inicio_todo(p.c(), true);
		cli.pantalla_actual = "Pantalla tablas y menu";

		// Clearing the active table marks that no table is selected while this list is shown.
		cli.tabla_id_activa = "";

		try {
			// Only the exact text "true" counts.
			if (cli.g.valor(p.c(), "reset").equals("true")) {
				cli.inicio_todo(p.c(), true);
			}
	
			//Parámetros
			//ninguno
	
			D.debug(p.ci(), "#anadir #pan #importar", "<u>ENTRANDO</u>. " + cli.var_debug(p.c()));
	
			Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
	
			//MENÚ DE OPCIONES
			String opciones_menu = "";
			// The extra menu options are added only when the configured start screen is this one;
			// an unset value defaults to it.
			String pan_inicial = cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
			if (pan_inicial.equals("TABLAS. Pantalla tablas"))
				opciones_menu += ",buscar,-home,-atras,";
	
			// menu_ver() closes other dialogs, records the open dialog name in
			// g_dialogo_abierto_cual, and shows the hidden menu from dialogo_esq_sup_dcha_tablas,
			// scrolled to its top.
			vd += "<script id='javascript_local'>\n" +
					"function inicio() {\n"+
					"\thtml_cargado(0, '" + p.donde + "');\n"+
					Device.pantalla_scrollTo(p.c()) + 
					"}\n\n\n" + 
					"function menu_ver() {\n" +
					"\tfg_dialogos_cerrar(1, 'dialogo_tablas_menu');\n" + 
					"\tg_dialogo_abierto_cual = 'registros_menu';\n";
			// The native dialog bridge exists only in the local client, so the call is emitted
			// only there.
			if (p.pd.cliente.equals("Cliente local"))
	    		vd += "   window.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n"; 
			vd += "\tvar menu = document.getElementById('dialogo_esq_sup_dcha_tablas');" +
					"\n\tmenu.style.display='block';" +
					"\n\tmenu.scrollTop = 0;" +
					"\n}\n" +
					"</script>\n" +
					cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas"), ",menu,submenu_res," + opciones_menu, true) + 
					"<br>" +
					dialogo_esq_sup_dcha_tablas(p.c()) + 
					"";
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tablas");
			// If the header fails, the table list is not attempted and only the HTML built so far
			// is returned.
			return vd;
		}

		try {
			Cursor cursorTB = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
			// With no rows, a message replaces the list, and the floating buttons are added only
			// when tables exist.
			if (cursorTB.getCount() <= 0) {
				D.debug(p.ci(), "", "No hay tablas");
				vd += "<br><br><div align='center'>" + 
						"<font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font>" +
						"</div>" + 
						"";
			} else {
				
				String tabla_id = "";
				String vdTabla = "<table align='center' width='95%' cellspacing='10'>" + 
						"";
				// Each row becomes two cells. One opens the table's records and the other opens
				// its menu, both passing key/value parameters joined by ".XXUIUXX." and ".==.".
				while (cursorTB.moveToNext()) {
					tabla_id = cursorTB.getString(cursorTB.getColumnIndex("tabla_id"));
					if (tabla_datos_existe_realmente(p.c(), cli.bd_id_activa, tabla_id) == false) {
						//La tabla no existe realmente: la borro y dejo de recorrer el listado
						tabla_datos_borrar(p.c(), cli.bd_id_activa, tabla_id, false, false);
						// A listed table whose data does not really exist is deleted, and the loop
						// stops there, so any tables after it in name order are left out of this
						// render.
						break;
					}
					Tabla t = tabla_datos(p.c(), tabla_id);
					
					// reg_nu uses condition (1) on tabla_N in the active database, so it is the
					// full row count shown at the right of the button.
					int reg_nu = tabla_nu_resultados(p.c(), cli.bd_id_activa, "tabla_" + tabla_id, "(1)", "");
					// SQLite's internal tables are left out of the list. The record count above is
					// still queried for them first.
					if (("android_metadata").equals(tabla_id) || ("sqlite_sequence").equals(tabla_id)) {
						continue;
					}
					D.debug(p.ci(), "#tcolor", "<b>Tabla ID:</b> " + cursorTB.getString(cursorTB.getColumnIndex("tabla_id")) + ". " +
							"<b>Tabla presentador:</b> " + cursorTB.getString(cursorTB.getColumnIndex("presentador")) + ". " +
							"<b>Color fondo:</b> " + t.color_fondo);
					
					// bgcolor, text colour and icon come from tabla_datos, so its defaults apply
					// when tablas holds no colours; the name is HTML-encoded.
					vdTabla += 
							"<tr>" + 
								"<td valign='middle' class='boton' bgcolor=" +
										"'" + t.color_fondo + "'" +
										" onClick='peticion(\"Resultados: Ver" +
												".XXUIUXX.evento" +
												".==.Pulsación botón TABLA NOMBRE" +
												".XXUIUXX.tabla_id" +
												".==." + tabla_id +
												".XXUIUXX.donde" +
												".==." + p.donde +
												"\")'>" +
									"<table width='100%'>" +
                                    "<tr style='backgroundColor:" + t.color_fondo + "'>" + 

									"<td width='15%' align='center' valign='middle' style='width:1.6em'>" + 
									  "<img src='graficos/tabla_" + t.icono_color + ".png' style='width:1.2em'>" + 
									"</td>" + 

									"<td style='color:" + t.color_texto + "' align='center'><b>" + 
										TextUtils.htmlEncode(cursorTB.getString(cursorTB.getColumnIndex("presentador"))) + 
									 "</b></td><td width='20%' align='right'>" + 
									"<font style='font-size:80%;color:" + t.color_texto + "'>" + reg_nu + "</font>" + 
                                     "</td></tr></table>" + 
									"</td>" + 
									
									"<td align='center' valign='middle' bgcolor='" + Ser.CABECERA_COLOR_FONDO + "' class='boton' " +
										                "style='width:1.5em;padding-right:0.5em;cursor:pointer;padding-left:0.5em;' onClick='peticion(\"Pantalla tabla menu" +
										                ".XXUIUXX.evento.==.Pulsación botón TABLA MENU 3 PUNTOS" +
										                ".XXUIUXX.tabla_id.==." + cursorTB.getString(cursorTB.getColumnIndex("tabla_id")) +
										                ".XXUIUXX.donde.==." + p.donde +
										                "\")'><img src='graficos/submenu_blanco.png' " +
										                "style='width:0.29em'>" +
										                "\n" +
									"</td>" +
								"</tr>" + 
						"\n";
				}
				// The floating database and add-record buttons follow the list only in this
				// branch.
				vd = vd + 
								vdTabla + 
						"</table>" +
						"<br><br><br><br><br><br>" +
						cli.g.boton_flotante_bds(p.c()) +
						cli.g.boton_flotante_anadir_reg(p.c(), false) +
						"";
			}//fin Else del count
			cursorTB.close();
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error tablas");
		}

		return vd;
	}



	/**
	 * Pantalla para escoger la tabla en la que se va a realizar la búsqueda.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tabla_buscar_escoger(P p) {
		String vd = "";
		p.donde("Tablas (pantalla_tabla_buscar_escoger)");

		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas escoger";

		// f_tablas_buscar sends the typed words as buscar with punt 0 to the Tablas buscar
		// request.
		try {
			//Parámetros
			//ninguno
	
			vd +=
			 "<script id='javascript_local'>\n" +
			 "function inicio() {\n"+
			 "\thtml_cargado(0, '"+p.donde+"');\n"+
			 "}\n\n\n" +
			 "function f_tablas_buscar() {\n" +
			 "\tvar input_buscar = document.getElementById('input_tablas_buscar');\n" +
			 "\tvar buscar = input_buscar.value;\n" +
			 "\tpeticion('Tablas buscar" +
			 ".XXUIUXX.evento" +
			 ".==.*JavaScript" +
			 ".XXUIUXX.buscar" +
			 ".==.'+buscar+'" +
			 ".XXUIUXX.punt" +
			 ".==.0" +
			 ".XXUIUXX.donde" +
			 ".==." + p.donde + "');\n" +
			 "\tobj.focus();\n" +
			 "}\n\n" +
			 "\n</script>\n";
	
			//PANTALLA EN SÍ
			int tablas_buscar = cli.tablas_buscar;
			// tablas_buscar_subpantalla is called with da_respuesta false, so it returns plain
			// HTML for the span; div_tablas_escoger is also the element it targets when called
			// with da_respuesta true.
			vd += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tabla_en_la_que_buscar"), true) +
				 "<br>" +
				 "<span align='center' id='div_tablas_escoger'>" +
				 tablas_buscar_subpantalla(p.c(), false) + 
				 "</span>" +
				 "<br><br><br>" +
				 "";
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tablas");
		}
		return vd;
	}


	/**
	 * Pantalla con las relaciones entre las tablas.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tablas_relaciones(P p) {
		String vd = "";

		p.donde("Tablas (pantalla_tablas_relaciones)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas relaciones";

		D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");

		//Variables locales
		int cuenta_relaciones = 0;

		try {
			// The add button opens the new-relation screen request; the opening table tag at the
			// end is filled with one row per valid relation below.
			vd +=
				    "<script id='javascript_local'>\n" +
				    "function inicio() {\n"+
				    "\thtml_cargado(0, '"+p.donde+"');\n"+
				    "}\n\n\n" +
				    "" +
				    "</script>\n" +
				    "\n\n" + 
				    cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas_relaciones"), true) +
				    "<br>" +
				    "<table align='center'><tr><td class='boton b_azul' onClick='peticion(\"Pantalla tablas relaciones nueva" +
		 			  ".XXUIUXX.evento.==.Pulsación botón AÑADIR TABLAS RELACION" +
		 			  ".XXUIUXX.donde" +
		 			  ".==." + p.donde +
		 			  "\")'><table><tr><td align='center' style='width:1.6em'>\n" + 
		 			  "<img src='graficos/plus_blanco.png' style='width:1.1em'>\n" + 
	  				  "</td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" +
	 				    cli.g.lg(p.c(), "Anadir_relacion") +
	 				    "</td></tr></table></td></tr></table>" +
	 				    "<br><br>\n" +
	 				    "<table align='center' cellspacing='5' style='width:95%; table-layout:fixed; word-wrap:break-all;'>";
			
			// The rowid is aliased so it can still be read next to "*". It identifies the relation
			// both when deleting a corrupt one and in the delete button.
			Cursor cursor = Ser.bd.sql_res(p.c(), "SELECT rowid AS rel_rowid, * FROM tablas_relaciones ORDER BY tabla1_id, tabla2_id");
			String red = "";
			while (cursor.moveToNext()) {
				
				D.debug(p.ci(), "", "<b>Relación:</b> " + 
						cursor.getString(cursor.getColumnIndex("tabla1_id")) + "." +
						cursor.getString(cursor.getColumnIndex("campo1_id")) + " " +
						"--- " +
						cursor.getString(cursor.getColumnIndex("tabla2_id")) + "." +
						cursor.getString(cursor.getColumnIndex("campo2_id")) + 
					"");
				
				//Si alguna cosa no existe borro la relación.
				boolean BORRAR_RELACION = false;
				
				//Compruebo que existe la tabla 1.
				String comando = "SELECT * FROM tablas WHERE (tabla_id='" + cursor.getString(cursor.getColumnIndex("tabla1_id")) + "')";
				Cursor c = Ser.bd.sql_res(p.c(), comando);
				String presentador_tabla1 = "";
				// The four existence checks run in order, and each runs only if the previous one
				// passed. So "red" describes only the first missing table or field.
				if (c.getCount() == 0) {
					BORRAR_RELACION = true;
					red = "<b>No existe la tabla:</b>" + cursor.getString(cursor.getColumnIndex("tabla1_id"));
				} else {
					c.moveToFirst();
					presentador_tabla1 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador")));
				}
				
				//Compruebo que existe el campo1.
				String presentador_campo1 = "";
				if (BORRAR_RELACION == false) {
					// A table's field definitions live in "tabla_<id>_des", looked up by campo_id.
					String comando2 = "SELECT * FROM tabla_" + cursor.getString(cursor.getColumnIndex("tabla1_id")) + "_des" + 
								" WHERE (campo_id='" + cursor.getString(cursor.getColumnIndex("campo1_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando2);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe el campo:</b>" + cursor.getString(cursor.getColumnIndex("campo1_id"));
					} else {
						c.moveToFirst();
						// The trailing ". " is part of the displayed field name, placed before the
						// closing italics.
						presentador_campo1 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador"))) + ". ";
					}
				}
				
				//Compruebo que existe la tabla2.
				String presentador_tabla2 = "";
				if (BORRAR_RELACION == false) {
					String comando3 = "SELECT * FROM tablas WHERE (tabla_id='" + cursor.getString(cursor.getColumnIndex("tabla2_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando3);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe la tabla:</b>" + cursor.getString(cursor.getColumnIndex("tabla2_id"));
					} else {
						c.moveToFirst();
						presentador_tabla2 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador")));
					}
				}
				
				//Compruebo que existe el campo2.
				String presentador_campo2 = "";
				if (BORRAR_RELACION == false) {
					String comando4 = "SELECT * FROM tabla_" + cursor.getString(cursor.getColumnIndex("tabla2_id")) + "_des" + 
								" WHERE (campo_id='" + cursor.getString(cursor.getColumnIndex("campo2_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando4);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe el campo:</b>" + cursor.getString(cursor.getColumnIndex("campo2_id"));
					} else {
						c.moveToFirst();
						presentador_campo2 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador"))) + ". ";
					}
				}
				// A relation pointing at a missing table or field is removed from
				// tablas_relaciones while the screen is being built.
				if (BORRAR_RELACION) {
					D.debug(p.ci(), "", "<b>Relación corrupta</b>. " + red);
					// rowid is read as an int through the rel_rowid alias, so the DELETE needs no
					// quotes.
					String comando10 = "DELETE FROM tablas_relaciones WHERE rowid=" + cursor.getInt(cursor.getColumnIndex("rel_rowid"));
					Ser.bd.sql(p.c(), comando10);
					vd = 
							"";
				}
				
				//La relación y sus tablas y campos existen: creo la entrada.
				if (BORRAR_RELACION == false) {
					// Only relations that pass all checks are counted, so the numbers shown stay
					// consecutive even after corrupt ones are deleted.
					cuenta_relaciones++;
					vd +=
							"<tr>" +
							"<td style='width:8%;padding-top:9' valign='top'>" + 
								cuenta_relaciones + 
						    "</td>" +
						    "<td style='width:42%;padding:8;vertical-align:text-top;'>" + 
						    	"<b>" + presentador_tabla1 + "</b>: <i>" + presentador_campo1 + "</i>" +
						    "</td>" +
						    "<td style='width:42%;padding:8;vertical-align:text-top;'>" +
						    	"<font color='brown'><b>" + presentador_tabla2 + "</b>: <i>" + presentador_campo2 + "</i></font>" +
						    "</td>" +
						    "<td style='width:8%;padding-top:9' valign='top'>" + 
						    	"<img src='graficos/borrar_negro.png'" +
					  			" style='width:1.4em' onClick='peticion(\"Relacion borrar" +
				  					  ".XXUIUXX.evento.==.*Pulsación botón RELACION BORRAR" +
				  					  ".XXUIUXX.proCorto.==.true" +
				  					  ".XXUIUXX.relacion_id.==." + cursor.getString(cursor.getColumnIndex("rel_rowid")) +
				  					  ".XXUIUXX.donde" +
				  					  ".==." + p.donde +
				  					  "\")'></td>" + 
	  					  "</tr>" + 
						"";
				}
			}
			vd = vd + "</table";
			cursor.close();
			D.debug(p.ci(), "", "<u>SALIENDO</u>");
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tabla relaciones");
		}
		return vd;
	}



//-----------------
// PANTALLA TABLAS RELACION NUEVA
//-----------------

    String pantalla_tablas_relacion_nueva(P p) {

        // Form for a new relation between two fields. Any select change calls recargar(), which
        // asks for this screen again with all four values, so the field lists follow the chosen
        // tables. tablas_relacionar() sends the values to the Tablas relacionar request only when
        // all four are set and the two sides are not the same field of the same table.
        String html = "";

        p.donde("Tablas (pantalla_tablas_relacion_nueva)");

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tablas relacion nueva";

        String tabla1_id = cli.g.valor(p.c(), "tabla1_id");
        String campo1_id = cli.g.valor(p.c(), "campo1_id");
        String tabla2_id = cli.g.valor(p.c(), "tabla2_id");
        String campo2_id = cli.g.valor(p.c(), "campo2_id");

        try {
            D.debug(p.ci(), "#pan",
                    "<u>ENTRANDO</u>. " +
                            "<b>Tabla ID 1:</b> " + tabla1_id + ". " +
                            "<b>Campo ID 1:</b> " + campo1_id + ". " +
                            "<b>Tabla ID 2:</b> " + tabla2_id + ". " +
                            "<b>Campo ID 2:</b> " + campo2_id);

            Cursor tablas1;
            Cursor campos1;
            Cursor tablas2;
            Cursor campos2;

            // Tabla 1
            tablas1 = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            // Both table selects list every tablas row by name without case; the blank first
            // option is selected when the id matches nothing.
            String tabla_1_select = "<option value=''></option>";
            while (tablas1.moveToNext()) {
                String selected = "";
                if (tabla1_id.equals(tablas1.getString(tablas1.getColumnIndex("tabla_id")))) {
                    selected = " selected";
                }
                tabla_1_select += "<option value='" + tablas1.getString(tablas1.getColumnIndex("tabla_id")) + "'" + selected + ">" + tablas1.getString(tablas1.getColumnIndex("presentador")) + "</option>";
            }
            tablas1.close();
            // Tabla 2
            tablas2 = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            String tabla_2_select = "<option value=''></option>";
            while (tablas2.moveToNext()) {
                String selected = "";
                if (tabla2_id.equals(tablas2.getString(tablas2.getColumnIndex("tabla_id")))) {
                    selected = " selected";
                }
                tabla_2_select += "<option value='" + tablas2.getString(tablas2.getColumnIndex("tabla_id")) + "'" + selected + ">" + tablas2.getString(tablas2.getColumnIndex("presentador")) + "</option>";
            }
            tablas2.close();

            // Campo 1
            String campo_1_select = "<option value=''></option>";
            // A field list is filled only after its table is chosen; until then it holds only the
            // blank option.
            if (!tabla1_id.equals("")) {
                campos1 = Ser.bd.sql_res(p.c(), "SELECT * FROM " + nombre_sql("tabla_" + tabla1_id + "_des") + " WHERE (usar='true')");
                while (campos1.moveToNext()) {
                    String selected = "";
                    if (campo1_id.equals(campos1.getString(campos1.getColumnIndex("campo_id")))) {
                        selected = " selected";
                    }
                    campo_1_select += "<option value='" + campos1.getString(campos1.getColumnIndex("campo_id")) + "'" + selected + ">" + campos1.getString(campos1.getColumnIndex("presentador")) + "</option>";
                }
                campos1.close();
            }
            // Campo 2
            String campo_2_select = "<option value=''></option>";
            if (!tabla2_id.equals("")) {
                campos2 = Ser.bd.sql_res(p.c(), "SELECT * FROM " + nombre_sql("tabla_" + tabla2_id + "_des") + " WHERE (usar='true')");
                while (campos2.moveToNext()) {
                    String selected = "";
                    if (campo2_id.equals(campos2.getString(campos2.getColumnIndex("campo_id")))) {
                        selected = " selected";
                    }
                    campo_2_select += "<option value='" + campos2.getString(campos2.getColumnIndex("campo_id")) + "'" + selected + ">" + campos2.getString(campos2.getColumnIndex("presentador")) + "</option>";
                }
                campos2.close();
            }

            // The four request values read at the top are put back into the selects, so recargar()
            // always sends the full current choice.
            html += "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "}\n" +
                    "\n\n" +
                    "function recargar() {\n" +
                    "\ttabla1_id = document.getElementById('select_tabla_1').value;\n" +
                    "\tcampo1_id = document.getElementById('select_campo_1').value;\n" +
                    "\ttabla2_id = document.getElementById('select_tabla_2').value;\n" +
                    "\tcampo2_id = document.getElementById('select_campo_2').value;\n" +
                    "\tpeticion('Pantalla tablas relaciones nueva" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón Tablas: relaciones" + ".XXUIUXX." + "tabla1_id" + ".==." + "'+tabla1_id+'" + ".XXUIUXX." + "campo1_id" + ".==." + "'+campo1_id+'" + ".XXUIUXX." + "tabla2_id" + ".==." + "'+tabla2_id+'" + ".XXUIUXX." + "campo2_id" + ".==." + "'+campo2_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');\n" +
                    "}\n" +
                    "\n\n" +
                    "function tablas_relacionar() {\n" +
                    "\ttabla1_id = document.getElementById('select_tabla_1').value;\n" +
                    "\tcampo1_id = document.getElementById('select_campo_1').value;\n" +
                    "\ttabla2_id = document.getElementById('select_tabla_2').value;\n" +
                    "\tcampo2_id = document.getElementById('select_campo_2').value;\n" +
                    "\tif ((tabla1_id!='') && (campo1_id!='') && (tabla2_id!='') && (campo2_id!='')) {\n" +
                    "\t\tif (!((tabla1_id == tabla2_id) && (campo1_id == campo2_id))) {\n" +
                    "\t\t\tpeticion('Tablas relacionar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón RELACIONAR" + ".XXUIUXX." + "tabla1_id" + ".==." + "'+tabla1_id+'" + ".XXUIUXX." + "campo1_id" + ".==." + "'+campo1_id+'" + ".XXUIUXX." + "tabla2_id" + ".==." + "'+tabla2_id+'" + ".XXUIUXX." + "campo2_id" + ".==." + "'+campo2_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');\n" +
                    "\t\t}\n" +
                    "\t}\n" +
                    "}\n" +
                    "\n\n" +
                    "</script>\n" +
                    "\n\n";

            html += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Nueva_relacion"), true);

            html += "<br><div align='center'>" + cli.g.lg(p.c(), "tabla") + " 1: <select id='select_tabla_1'  style='max-width:90%' onChange='recargar()'>\n" + tabla_1_select + "</select>\n</div><br>\n<div align='center'>" + cli.g.lg(p.c(), "Campo") + " 1: <select id='select_campo_1' style='max-width:90%' onChange='recargar()'>\n" + campo_1_select + "</select>\n</div><br><hr><br>\n<div align='center'>" + cli.g.lg(p.c(), "tabla") + " 2: <select id='select_tabla_2' style='max-width:90%' onChange='recargar()'>\n" + tabla_2_select + "</select>\n</div><br>\n<div align='center'>" + cli.g.lg(p.c(), "Campo") + " 2: <select id='select_campo_2' style='max-width:90%' onChange='recargar()'>\n" + campo_2_select + "</select>\n</div><br><hr><br><br>\n<table align='center'><tr><td class='boton b_azul' onClick='tablas_relacionar()'><table><tr><td align='center' style='width:1.6em'><img src='graficos/relaciones_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Relacionar") + "</td></tr></table>\n</td></tr></table>\n";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            // On any failure the partial HTML is dropped and "" is returned.
            html = "";
        }

        return html;

    }

//-----------------
// RESULTADOS A TABLA NUEVO
//-----------------

    String resultados_a_tabla_nueva(P p) {

        // Copies the current results into a new table whose name comes from valor when variable is
        // tabla_nombre. It checks that no table already has that presentador, then sets
        // p.pd.variables to a Tabla clonar request and calls tabla_datos_clonar, which reads
        // condicion_datos, tabla_id_origen and tabla_pre through cli.g.valor. A taken name returns
        // the tabla_nombre_ya_existe alert.
        String html = "";

        p.donde("Tablas (resultados_a_tabla_nueva)");

        try {

            Cli cli = Ser.cli[p.pd.cid];

            String tabla_nombre_nuevo_variable = cli.g.valor(p.c(), "variable");
            String tabla_nombre_nuevo = cli.g.valor(p.c(), "valor");

            D.debug(p.ci(), "", "Variable: " + tabla_nombre_nuevo_variable + ". Valor: " + tabla_nombre_nuevo);

            int wait1 = -1;

            // The hash switch followed by equals leaves wait1 at 0 only for the exact text
            // "tabla_nombre"; any other variable empties the name.
            switch (tabla_nombre_nuevo_variable.hashCode()) {
                case -1209460258:
                    if (tabla_nombre_nuevo_variable.equals("tabla_nombre")) {
                        wait1 = 0;
                    }
                    break;
            }
            switch (wait1) {
                case 0:
                    break; // Correcto
                default:
                    // SI LA VARIABLE ES DESCONOCIDA NO HACER NADA.
                    tabla_nombre_nuevo = "";
            }

            D.debug(p.ci(), "", "<u>ENTRANDO</u>. " +
                    "<b>Tabla nueva nombre:</b> " + tabla_nombre_nuevo);

            // COMPROBAR QUE NO EXISTE YA UNA TABLA CON EL MISMO NOMBRE
            String sql = "SELECT * FROM tablas WHERE (presentador='" + BD.BDst(p.c(), tabla_nombre_nuevo) + "')";
            // The name, passed through BD.BDst, is matched exactly against presentador; any
            // matching row sets enc.
            Cursor tablas = Ser.bd.sql_res(p.c(), sql);
            boolean enc = false;
            if (tablas.getCount() > 0) {
                enc = true;
            }
            tablas.close();

            if (!enc) {
                D.debug(p.ci(), "", "<b>Iniciamos el proceso de copia clonado.</b>");
                // The stored condition of the current level is used unless a single record is open
                // at that level, in which case only that rowid is cloned. Example: reg_id "42"
                // gives (rowid='42').
                String condicion_final = cli.f_res.condi[cli.f_res.nivel];
                if (!cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                    condicion_final = "(rowid='" + cli.f_res.reg_id[cli.f_res.nivel] + "')";
                }
                D.debug(p.ci(), "#clonar99",
                        "<b>Nivel:</b> " + cli.f_res.nivel + ". " +
                                "<b>Condición:</b> " + condicion_final + ". " +
                                "<b>Tabla origen ID:</B> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". " +
                                "<B>Tabla destino presentador:</b> " + tabla_nombre_nuevo);
                // modo con_datos and nivel are sent along with the values tabla_datos_clonar
                // reads; the name goes through cli.g.jsp.
                p.pd.variables = "peticion" + ".==." + "Tabla clonar" + ".XXUIUXX." + "evento" + ".==." + "*Generado por Java" + ".XXUIUXX." + "modo" + ".==." + "con_datos" + ".XXUIUXX." + "nivel" + ".==." + cli.f_res.nivel + ".XXUIUXX." + "condicion_datos" + ".==." + condicion_final + ".XXUIUXX." + "tabla_id_origen" + ".==." + cli.f_res.tabla_id[cli.f_res.nivel] + ".XXUIUXX." + "tabla_pre" + ".==." + cli.g.jsp(tabla_nombre_nuevo) + ".XXUIUXX." + "donde" + ".==." + p.donde;
                html = tabla_datos_clonar(p.c());
            } else {
                html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html;

    }

//-----------------
// RESULTADOS COPIAR O MOVER A TABLA
//-----------------

    String resultados_copiar_mover_a_tabla(P p) {

        // Copies the current result rows into the table tabla_id, or moves them when modo is
        // mover. tabla_subconjunto first pairs fields by presentador and tipo and fills
        // tabla1_campos and tabla2_campos, which become the SELECT and INSERT column lists. html
        // starts as the generic error alert and is replaced only in the mover branch.
        String html = "";

        p.donde("Tablas (resultados_copiar_mover_a_tabla)");

        Cli cli = Ser.cli[p.pd.cid];

        String alert;

        alert = cli.g.dialogo_alerta(p.c(), "<b>" + cli.g.lg(p.c(), "ayuda") + "</b>", cli.g.lg(p.c(), "error"));
        html = alert;

        String modo = cli.g.valor(p.c(), "modo");
        String tabla_destino_id = cli.g.valor(p.c(), "tabla_id");

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. " +
                "<b>Tabla ID:</b> " + tabla_destino_id + ". " +
                "<b>Modo:</b> " + modo);

        try {

            String tabla1_campos_des = Campos.campos_tabla_des(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], "datos");

            // VEMOS SI TODOS LOS CAMPOS DE LA TABLA 2 ESTAN EN LA TABLA 1, EN ESE CASO PERMITIMOS LA COPIA.
            boolean todo_ok = tabla_subconjunto(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], tabla_destino_id);

            if (!todo_ok) {
                return alert;
            }

            // Same level rule as in resultados_a_tabla_nueva: one open record narrows the
            // condition to its rowid, and registros records that case.
            String condicion_final = cli.f_res.condi[cli.f_res.nivel];
            String registros = "resultados";
            if (!cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                condicion_final = "(rowid='" + cli.f_res.reg_id[cli.f_res.nivel] + "')";
                registros = "un registro";
            }

            D.debug(p.ci(), "#cm",
                    "<b>Tabla origen. ID:</b> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". " +
                            "<b>Tabla origen campos:</b> " + tabla1_campos_des + ". " +
                            "<b>Tabla destino ID:</b> " + tabla_destino_id + ". " +
                            "<b>Tabla destino campos:</b> " + tabla2_campos + ". " +
                            "<b>Es subconjunto:</b> " + todo_ok + ". " +
                            "<b>Condición:</b> " + condicion_final + ". " +
                            "<b>Operación:</b> " + modo);

            // Contar
            int tabla_anterior = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + tabla_destino_id, "(1)", "");
            int mover = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.f_res.tabla_id[cli.f_res.nivel], condicion_final, "");

            // COPIAR LOS REGISTROS
            String sql = "INSERT INTO " + nombre_sql("tabla_" + tabla_destino_id) + " (" + tabla2_campos + ") " + "SELECT " + tabla1_campos + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condicion_final;
            // The SELECT list starts with timestamp,etiquetas,sys_eti, so those three columns are
            // copied along with the matched fields.
            Ser.bd.sql(p.c(), sql);
            int tabla_posterior = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + tabla_destino_id, "(1)", "");
            boolean copiar_ok = (tabla_posterior == tabla_anterior + mover);

            D.debug(p.ci(), "#copiar88", "<b>Registros a mover:</b> " + mover + ". <b>Registros tabla destino antes de mover:</b> " + tabla_anterior + ". <b>Registros tabla destino después de mover:</b> " + tabla_posterior + ". <b>Condición:</b> " + copiar_ok + ". <b>SQL:</b> " + sql);

            if (!copiar_ok) {
                D.debug(p.ci(), "#copiar88", "<b>Registros a mover:</b> " + mover + ". <b>Registros tabla destino antes de mover:</b> " + tabla_anterior + ". <b>Registros tabla destino después de mover:</b> " + tabla_posterior + ". <b>Condición:</b> " + copiar_ok + ". <b>SQL:</b> " + sql);
            }

            // BORRAR TABLA ORIGEN SI EL MODO ES MOVER
            if (copiar_ok) {

                // Source rows are deleted only in mover mode and only after the count check
                // passed, so a copy that came up short never removes the source rows.
                if (modo.equals("mover")) {
                    sql = "DELETE FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condicion_final;
                    D.debug(p.ci(), "", "Borrando los registros a mover de la tabla origen. <b>SQL borrar:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);
                    if (registros.equals("un registro")) {
                        cli.f_res.reg_id[cli.f_res.nivel] = "";
                    }
                    // After a move the next request is Pantalla inicio, and its response becomes
                    // the return value.
                    p.pd.variables = "peticion" + ".==." + "Pantalla inicio" + ".XXUIUXX." + "evento" + ".==." + "*JAVA" + ".XXUIUXX." + "donde" + ".==." + p.donde;
                    html = new SO().peticion(p.c());
                }

            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error GRAVE copiar resultados a tabla");
        }

        D.debug(p.ci(), "#clonar77", "Salida: " + html);

        return html;

    }
//-----------------
// SUBPANTALLA TABLAS
//-----------------

    String subpantalla_tablas(P p) {

        // Builds one button per tablas row, leading to the table menu; android_metadata and
        // sqlite_sequence are left out. Each button shows the icon, the name and a third cell with
        // H. With no rows it returns the tablas_no_hay message instead.
        String html = "";

        p.donde("Tablas (subpantalla_tablas)");

        Cli cli = Ser.cli[p.pd.cid];

        Cursor tablas;
        ArrayList<String> tablas1 = new ArrayList<>();
        try {
            tablas = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            if (tablas.getCount() > 0) {
                while (tablas.moveToNext()) {
                    String tabla_id = tablas.getString(tablas.getColumnIndex("tabla_id"));
                    Tabla tabla_datos = tabla_datos(p.c(), tabla_id);
                    // SI NO ES ANDROID_METADATA
                    if (!"android_metadata".equals(tabla_id) && !"sqlite_sequence".equals(tabla_id)) {
                        // Class, colours and icon come from tabla_datos for this id.
                        tablas1.add("<td valign='middle' class='" + tabla_datos.clase + "' bgcolor='" + tabla_datos.color_fondo + "' onClick='peticion(\"Pantalla tabla menu" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón TABLA NOMBRE" + ".XXUIUXX." + "tabla_id" + ".==." + tablas.getString(tablas.getColumnIndex("tabla_id")) + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + "<table width='100%'>" + "<tr>" + "<td align='center' valign='middle' style='width:1.6em'>" + "<img src='graficos/tabla_" + tabla_datos.icono_color + ".png' style='width:1.2em'>" + "</td>" + "<td style='color:" + tabla_datos.color_texto + "' align='center'><b>" + tablas.getString(tablas.getColumnIndex("presentador")) + "</b></td>" + "<td>H</td></tr>" + "</table>" + "</td>");
                    }
                }
                // Column count from cli.g.tabla_columnas; the other arguments are passed as
                // written.
                html += cli.g.tabla_html_botones(p.c(), 0, tablas1, cli.g.tabla_columnas(p.c()), 5., "Tablas");
            } else {
                D.debug(p.ci(), "", "No hay tablas");
                html = "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
            }
            tablas.close();
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error tablas");
        }

        return html;

    }

//-----------------
// TABLA ACTUALIZAR
//-----------------

    String tabla_actualizar(P p) {

        // Runs one UPDATE that sets a target field from a correlated subquery on the source table.
        // All six request values must be non-empty, otherwise Device.aviso_ok is returned with the
        // Faltan_datos text. Example: target 3 field campo_1, source 5 field campo_2, matching
        // 5.campo_0 to 3.campo_4, gives UPDATE "tabla_3" SET "campo_1" = (SELECT "campo_2" FROM
        // "tabla_5" WHERE "campo_0" = "tabla_3"."campo_4").
        p.donde("Tablas (tabla_actualizar)");

        Cli cli = Ser.cli[p.pd.cid];

        String result = "";

        try {

            String tabla = cli.g.valor(p.c(), "tabla_actualizar");
            String campo = cli.g.valor(p.c(), "campo_actualizar");
            String origen_tabla = cli.g.valor(p.c(), "tabla_origen_datos");
            String origen_campo = cli.g.valor(p.c(), "campo_origen_datos");
            String igual_comparar = cli.g.valor(p.c(), "campo_actualizar_igual");
            String igual_origen = cli.g.valor(p.c(), "campo_origen_datos_igual");

            D.debug(p.c(), "#update", "<b>Tabla actualizar:</b> " + tabla + ". " + "<b>Campo actualizar:</b> " + campo + ". " + "<b>Tabla origen datos:</b> " + origen_tabla + ". " + "<b>Campo origen datos:</b> " + origen_campo + ". " + "<b>Campo actualizar igual:</b> " + igual_comparar + ". " + "<b>Campo origen datos igual:</b> " + igual_origen);

            boolean error = false;

            if (tabla.equals("")) {
                error = true;
            }
            if (campo.equals("")) {
                error = true;
            }
            if (origen_tabla.equals("")) {
                error = true;
            }
            if (origen_campo.equals("")) {
                error = true;
            }
            if (igual_comparar.equals("")) {
                error = true;
            }
            if (igual_origen.equals("")) {
                error = true;
            }

            // A single empty value is enough to refuse the update.
            if (error) {
                return Device.aviso_ok(p.c(), cli.g.lg(p.c(), "Faltan_datos"));
            } else {

                // There is no outer WHERE, so every row of the target is updated: a row with no
                // match in the source gets NULL from the subquery, and with several matches SQLite
                // uses the first row the subquery returns.
                String sql = "UPDATE " + nombre_sql("tabla_" + tabla) + " SET " + nombre_sql(campo) + " = (SELECT " + nombre_sql(origen_campo) + " FROM " + nombre_sql("tabla_" + origen_tabla) + " WHERE " + nombre_sql(igual_origen) + " = " + nombre_sql("tabla_" + tabla) + "." + nombre_sql(igual_comparar) + ")";

                Ser.bd.sql(p.c(), sql);

                D.debug(p.c(), "#update", "SQL: " + sql);

                // The reply starts with INFO: followed by the lg text for Hecho.
                return "INFO: " + cli.g.lg(p.c(), "Hecho");
            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return result;

    }

//-----------------
// TABLA ALIAS EDITAR GRABAR
//-----------------

    String tabla_alias(P p, String tabla_id, String tabla_alias) {

        // Stores a new alias for tabla_id when it is non-empty and no row of tablas already has
        // it. Returns "" on success, the tabla_nombre_ya_existe alert when taken, or the
        // Tabla_nombre_no_valido alert when empty.
        p.donde("Tablas (tabla_alias)");

        Cli cli = Ser.cli[p.pd.cid];

        cli.g.valor(p.c(), "caso");
        String html = "";

        boolean existe;

        if (!tabla_alias.equals("")) {

            // Any row holding the same alias blocks the update, the table's own row included, so
            // saving the current alias again also shows the alert.
            String sql = "SELECT * FROM tablas WHERE (tabla_alias='" + BD.BDst(p.c(), tabla_alias) + "')";

            Cursor tabla = Ser.bd.sql_res(p.c(), sql);

            existe = tabla.getCount() > 0;

            D.debug(p.ci(), "", "<b>Nuevo alias ya existe:</b> " + existe + ". <b>Mirar si el alias existe:</b> " + sql + ".");

            if (!existe) {
                sql = "UPDATE tablas SET tabla_alias='" + BD.BDst(p.c(), tabla_alias) + "' WHERE (tabla_id='" + BD.BDst(p.c(), tabla_id) + "')";
                D.debug(p.ci(), "", "<b>SQL:</b> " + sql + ".");
                Ser.bd.sql(p.c(), sql);
                tabla.close();
            } else {
                html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
            }
            tabla.close();
        } else {
            html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Tabla_nombre_no_valido"));
        }

        return html;

    }

//-----------------
// TABLA_ARCHIVOS_BORRAR
//-----------------

    String tabla_archivos_borrar(P p) {

        // Deletes every row of the archivos table in the system database, since WHERE (1) matches
        // all rows, and replies ALERTA:OK.
        String html;

        p.donde("Tablas (tabla_archivos_borrar)");

        Cli cli = Ser.cli[p.pd.cid];

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        String sql = "DELETE FROM archivos WHERE (1)";
        Ser.bd_sys.sql(p.c(), sql);

        html = "ALERTA:OK";

        return html;

    }




	/**
	 * Delete-table action. When the memo value ui_funcionalidad_tabla_borrar, which defaults to
	 * "true", is "false", it returns ALERTA: followed by the lg text for
	 * Operacion_restringida_ajustable and nothing is deleted.
	 */
	String tabla_borrar_pre(P details) {//BORRAR LA TABLA PREVIA A CONFIRMACION
		details.donde("Tablas (tabla_borrar_pre)");
		Cli client = Ser.cli[details.pd.cid];
		D.debug(details.ci(),"","<u>ENTRANDO</u>. <b>BD ID trabajo:</b> "+client.bd_id_trabajo+". <b>Editar tabla ID:</b> "+client.editar_tabla_id);
		// Only the exact text "false" blocks the action.
		if (client.g.memo("ui_funcionalidad_tabla_borrar", "true").equals("false")) {
			D.debug(details.ci(),"#borrar", "No permitido");
			return "ALERTA:"+client.g.lg(details.c(),"Operacion_restringida_ajustable");
		}
		
		D.debug_evento(details.ci(),"Pulsación botón TABLA BORRAR OK. <b>Tabla ID:</b> "+client.editar_tabla_id, "Usuario");
		// Deletion takes two presses. The first press shows the confirm dialog, stores this
		// request in p_dialogo_confirmar and returns "". The next press finds it stored and
		// deletes. The stored request is cleared before deleting, so the press after that asks for
		// confirmation again.
		if (client.p_dialogo_confirmar==null) {
			//MOSTRAR PREVIO DIALOGO CONFIRMAR BORRAR
			AA.aa.jrun(details.c(),"dialogo_confirmar_mostrar('"+client.g.js(client.g.lg(details.c(),"tabla_borrar_confirmacion")+"<br><br><b>"+client.editar_tabla_pre)+"')");
			client.p_dialogo_confirmar = details.c();
			return "";
		} else {
			//HAY QUE BORRAR
			P details2 = client.p_dialogo_confirmar.c();
			client.p_dialogo_confirmar = null;
			// usuario true means no error report is sent, and informes true means exceptions
			// during deletion are passed to D.error_Exception.
			tabla_datos_borrar(details2.c(),client.bd_id_trabajo,client.editar_tabla_id,true,true);
			Ser.bd.BD_modificacion_timestamp(details2.c());
			// This decides where to go afterwards: back to the tables screen while any table is
			// left, otherwise memory is emptied and the start screen opens.
			if (Ser.bd.BD_tablas_nu(details2.c(),client.bd_id_activa)>0) {//QUEDAN TABLAS, TABLAS
				A.aaa.memoria_quitar_ultimo(details2.c());
				A.aaa.memoria_quitar_ultimo(details2.c());//Ahora hay que ir de nuevo a tabla y la previa
				// The request is encoded as key.==.value pairs separated by XXUIUXX.
				details2.pd.variables ="peticion.==.TABLAS. Pantalla tablas.XXUIUXX.evento.==.Después de BORRAR TABLA.XXUIUXX.donde.==."+details2.donde+")";
				return new SO().peticion(details2.c());
			} else {//NO QUEDAN TABLAS, INICIO
				A.aaa.memoria_vaciar(details2.c());
				details2.pd.variables ="peticion.==.Pantalla inicio.XXUIUXX.evento.==.Después de BORRAR TABLA.XXUIUXX.donde.==."+details2.donde+")";
				return new SO().peticion(details2.c());
			}
		}
	}

	//BUSCAR

	String tabla_buscar(P details) {
		details.donde("Tablas (tabla_buscar)");
		Cli client = Ser.cli[details.pd.cid];
		// The search uses the database and table from the request; they are stored as bd_id_activa
		// and tabla_id_activa.
		client.bd_id_activa = client.g.valor_int(details.c(),"bd_id",0);
		client.tabla_id_activa = client.g.valor(details.c(),"tabla_id");
		A.aaa.memoria_vaciar(details.c());
		// The memory of screens is emptied before the search screen from Buscar is built and
		// returned.
		return new Buscar().pantalla_buscador(details.c());
	}

	// AUXILIARES
	
	String tabla_campos_SELECT(P details, int bd_id, String tabla) {// Todos los campos de la tabla tabla_x (sin rowid, _id y acentos). Se usa para construir el select
		// Returns column names joined by ", ", skipping names starting with "rowid", plus
		// "acentos" and "_id". For example, _id, campo_1, campo_2, acentos gives "campo_1,
		// campo_2". A table with no columns gives "".
		details.donde("Tablas (tabla_campos_SELECT)");
		//PRAGMA table_info te devuelve el nombre de la columna. Así se puede construir un INSERT o SELECT 
		Cursor bd = null;
		String SQL="PRAGMA table_info("+nombre_sql(tabla)+")";
		bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
		String res="";
		while(bd.moveToNext()) {
			String name=bd.getString(bd.getColumnIndex("name"));
			// startsWith also drops any name that merely begins with rowid, such as rowid_x.
			if (!name.startsWith("rowid") && !name.equals("acentos") && !name.equals("_id")) {
				res = res + ((!res.equals(""))?", ":"") + name;
			}
		}
		bd.close();
		return res;
	}

	/**
	 * Returns true on error, false on success. Any exception is logged and turns into true.
	 */
	boolean tabla_clonar(P details,String tabla_id, String tabla_id_clon, boolean clonar_tabla_campos_todos, String condicion) {
		// Crear tabla tabla_id_clon como clon de tabla_id. Devuelve true si hubo error.
		// client.clonar_tabla_campos: ;campo1;campo2; Vacio -> todos los campos. Con clonar_tabla_campos_todos=true se clonan todos.
		// condicion: registros a clonar. Si condicion = "" no se clonan datos.
		details.donde("Tablas (tabla_clonar)");
		Cli client = Ser.cli[details.pd.cid];
		boolean res = false;
		try {
			String campos2="";
			// campos_cacho collects "name type DEFAULT value" pieces inside parentheses, and
			// campos2 the plain names for INSERT and SELECT. Example: campo_1 TEXT default '' and
			// pos INTEGER default 0 give (campo_1 TEXT DEFAULT '', pos INTEGER DEFAULT 0).
			String campos_cacho="(";
			D.debug(details.ci(),"#clonar667","<u>ENTRANDO</u>. <b>Tabla ID original:</b> "+tabla_id+". <b>Tabla ID clon:</b> "+tabla_id_clon+". <b>Campos a clonar:</b> "+client.clonar_tabla_campos+". <b>Condición registros a clonar:</b> "+condicion);
			Cursor bd = Ser.bd.sql_res(details.c(),"PRAGMA table_info("+nombre_sql(tabla_id)+")");
			while(bd.moveToNext()) {
				String nombre=bd.getString(bd.getColumnIndex("name"));
				boolean ok = true;
				// A non-empty clonar_tabla_campos keeps only columns listed as ;name;. For
				// example, ";campo_2;" with columns _id, campo_1, campo_2 keeps _id and campo_2.
				if (!client.clonar_tabla_campos.equals("")) ok = client.clonar_tabla_campos.contains(";"+nombre+";");
				// Columns not starting with "campo_" are always cloned, whatever the list says.
				if (!nombre.startsWith("campo_")) ok = true;
				// tabla_datos_clonar passes true when cloning the _des table, so every descriptor
				// column is kept there.
				if (clonar_tabla_campos_todos) ok = true;
				// Checked last, so rowid is never cloned, even with clonar_tabla_campos_todos.
				if (nombre.equals("rowid")) ok = false;

				if (ok) {
					if (!campos2.equals("")) campos2 = campos2 + ", ";
					campos2 = campos2 +nombre;
					if (!campos_cacho.equals("(")) campos_cacho = campos_cacho+", ";
					// Only name, type and default are copied; notnull is read only for the debug
					// line. A NULL dflt_value concatenates as "DEFAULT null".
					campos_cacho = campos_cacho +nombre+" "+bd.getString(bd.getColumnIndex("type"))+" DEFAULT "+bd.getString(bd.getColumnIndex("dflt_value"));
					D.debug(details.ci(),"#clonar66","Campo a clonar "
							+bd.getString(bd.getColumnIndex("name"))+". Campo tipo: "+bd.getString(bd.getColumnIndex("type"))
							+". Null: "+bd.getString(bd.getColumnIndex("notnull"))+". Valor por defecto: "+bd.getString(bd.getColumnIndex("dflt_value")));
				}
				D.debug(details.ci(),"#clonar669","Campo nombre: "
						+bd.getString(bd.getColumnIndex("name")) + ". Campo a clonar: " + ok);
			}

			// If no column passed the filter this becomes "()". CREATE TABLE then throws, and the
			// method returns true.
			campos_cacho = campos_cacho +")"; 
			// With no exception so far, the two lists have the same columns in the same order.
			D.debug(details.ci(),"#clonar667","Campos cacho: "+campos_cacho+". Campos insertar: "+campos2);

			// Eliminar tabla id_clon si existe
			Ser.bd.sql(details.c(),"DROP TABLE IF EXISTS "+nombre_sql(tabla_id_clon));

			// Crear tabla
			String SQL = "CREATE TABLE " +nombre_sql(tabla_id_clon)+" "+campos_cacho;
			// Any existing table with the clone's name has already been dropped at this point, so
			// its previous contents are lost.
			D.debug(details.ci(),"#clonar667","<b>SQL clonar:</b> "+SQL);
			Ser.bd.sql(details.c(),SQL);

			// Clonar datos
			if (!condicion.equals("")) {//Si condicion ="" no hay datos a clonar
				// condicion is pasted into the SQL unchanged as the WHERE clause. An empty
				// condicion clones the structure only.
				SQL = "INSERT INTO "+nombre_sql(tabla_id_clon)+" ("+campos2+") "+"SELECT "+campos2+" FROM "+nombre_sql(tabla_id)+" WHERE "+condicion;
				D.debug(details.ci(),"#clonar667","<b>SQL rellenar datos:</b> "+SQL);
				Ser.bd.sql(details.c(),SQL);
			}
			bd.close();
		}	catch (Exception e) {
			D.error_Exception(details.c(),e,false,"Error al clonar la tabla");
			res = true;
		}
		return res;
	}

	String tabla_clonar_presentador (P details) {
		details.donde("Tablas (tabla_clonar_presentador)");
		Cli client = Ser.cli[details.pd.cid];
		String res="";
		// The name comes from the presentador request value.
		String p = client.g.valor(details.c(),"presentador");
		// An empty name is rejected. A name already used as presentador in tablas also gets an
		// alert. Only a new name is stored in clonar_tabla_pre before the settings screen opens.
		if (!p.equals("")) {
			Cursor bd = null;
			String SQL="SELECT * FROM tablas WHERE (presentador='"+BD.BDst(details.c(),p)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL);
			boolean existe = false;
			while(bd.moveToNext()) {
				existe = true;
			}
			D.debug(details.ci(),"","<b>Nuevo nombre ya existe:</b> "+existe+". <b>Mirar si el nombre existe:</b> "+SQL+".");
			if (!existe) {
				client.clonar_tabla_pre = p;
				// The settings screen is drawn with the new name already stored in
				// clonar_tabla_pre.
				res = pantalla_tabla_clonar_ajustes(details.c());
			} else {
				res = client.g.dialogo_alerta(details.c(),client.g.lg(details.c(),"atencion"),client.g.lg(details.c(),"tabla_nombre_ya_existe"));
			}
			bd.close();
		} else {
			res = client.g.dialogo_alerta(details.c(),client.g.lg(details.c(),"atencion"),client.g.lg(details.c(),"Tabla_nombre_no_valido"));
		}
		return res;
	}

	/**
	 * Overload that uses the client's working database, bd_id_trabajo.
	 */
	Tabla tabla_datos(P details,String tabla_id) {
		return tabla_datos(details,Ser.cli[details.pd.cid].bd_id_trabajo,tabla_id);}
	/**
	 * Loads display data for one table from its tablas row: id, alias, name, colours, button
	 * class, icon colour and the count of usable fields. Blank or odd input still returns a Tabla
	 * object, never null.
	 */
	Tabla tabla_datos(P details, int bd_id, String tabla_id){
		// An empty tabla_id returns a blank Tabla without querying.
		details.donde("Tablas (tabla_datos)");
		Cli client = Ser.cli[details.pd.cid];
		D.debug(details.ci(),"#tdatos","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id);

		Tabla t = new Tabla();
		if (tabla_id.equals("")) {
			D.debug(details.ci(),"#tdatos","<b>ERROR</b>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color fondo:</b> "+t.color_fondo);
			return t;
		}
		Cursor bd = null;
		int n = 0;
		String SQL="";
		try {
			// tabla_id goes through BD.BDst before it is placed in the quoted literal.
			SQL="SELECT * FROM tablas WHERE (tabla_id='"+BD.BDst(details.c(),tabla_id)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
			n=bd.getCount();
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);

			// Exactly one matching row is required. Zero or duplicate rows mark the result as
			// "Tabla del sistema".
			if (n==1) {
				bd.moveToFirst();
				t.id = bd.getString(bd.getColumnIndex("tabla_id"));
				t.alias = bd.getString(bd.getColumnIndex("tabla_alias"));
				t.presentador = bd.getString(bd.getColumnIndex("presentador"));
				// Example: color_fondo and color_texto both empty give #008A00, #ffffff, class
				// "boton b_tablas" and a white icon; color_fondo #ffff00 with color_texto #000000
				// gives class "boton", color_info #000000 and a black icon.
				t.color_fondo = bd.getString(bd.getColumnIndex("color_fondo"));
				t.color_texto = bd.getString(bd.getColumnIndex("color_texto"));
				// A null or empty text colour becomes #ffffff here, before the background is
				// examined.
				if ("".equals(t.color_texto) || t.color_texto==null) t.color_texto = "#ffffff";
				//Por defecto
				t.icono_color = "blanco";
				t.clase = "boton b_tablas";
				// Default background #008A00 uses class "boton b_tablas". A custom background uses
				// class "boton" and copies the text colour into color_info.
				if ("".equals(t.color_fondo) || t.color_fondo==null) {// Color por defecto
					t.color_fondo = "#008A00";
					if ("".equals(t.color_texto)) t.color_texto = "#ffffff";
				} else {// Color personalizado
					t.clase = "boton";
					if ("".equals(t.color_texto)) t.color_texto=client.g.color_invertir(details.c(),t.color_fondo);
					t.color_info = t.color_texto;
					// The icon is black only when the text colour is exactly "#000000".
					if (t.color_texto.equals("#000000")) t.icono_color = "negro";
				}
				// campos_usables counts rows of tabla_<id>_des with usar='true'.
				SQL="SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
				Cursor bd2 = Ser.bd.sql_res(details.c(),SQL,bd_id);
				t.campos_usables=bd2.getCount();
				bd2.close();
				D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color letra:</b> "+t.color_texto+". <b>Tabla color fondo:</b> "+t.color_fondo+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);

			} else {
				D.debug(details.ci(),"#tdatos","<b>NO</b> es una tabla de datos");
				t.presentador = "Tabla del sistema";
			}
		}
		catch (Exception e) {
			D.debug(details.ci(),"","ERROR. <b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			// On error the partly filled Tabla is still returned.
			D.error_Exception(details.c(),e,false);
		}
		return t;
	}

	/**
	 * Same as tabla_datos, but the lookup is by presentador. The descriptor table name comes from
	 * the tabla_id found in the row.
	 */
	Tabla tabla_datos2(P details, int bd_id, String pre){
		details.donde("Tablas (tabla_datos2)");
		Cli client = Ser.cli[details.pd.cid];
		// Por presentador
		D.debug(details.ci(),"#tdatos","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre);
		Tabla t = new Tabla();
		if (pre.equals("")) {
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre);
			return t;
		}
		Cursor bd = null;
		int n = 0;
		String SQL="";
		try {
			// Same query as tabla_datos but on presentador, with the name passed through BD.BDst.
			SQL = "SELECT * FROM tablas WHERE (presentador='"+BD.BDst(details.c(),pre)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
			n = bd.getCount();
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			// The colour defaults, class and icon rules below are the same as in tabla_datos.
			if (n==1) {
				bd.moveToFirst();
				t.id = bd.getString(bd.getColumnIndex("tabla_id"));
				t.alias = bd.getString(bd.getColumnIndex("tabla_alias"));
				t.presentador = bd.getString(bd.getColumnIndex("presentador"));
				t.color_fondo = bd.getString(bd.getColumnIndex("color_fondo"));
				t.color_texto = bd.getString(bd.getColumnIndex("color_texto"));
				if ("".equals(t.color_texto) || t.color_texto==null) t.color_texto = "#ffffff";
				// Icono por defecto
				t.icono_color = "blanco";
				t.clase = "boton b_tablas";
				if ("".equals(t.color_fondo) || t.color_fondo==null) {// Color por defecto
					t.color_fondo = "#008A00";
					if ("".equals(t.color_texto))  t.color_texto = "#ffffff";
				} else {// Color personalizado
					t.clase = "boton";
					if ("".equals(t.color_texto)) t.color_texto=client.g.color_invertir(details.c(),t.color_fondo);
					t.color_info = t.color_texto;
					if (t.color_texto.equals("#000000")) t.icono_color = "negro";
				}
				//Usables
				SQL="SELECT * FROM "+nombre_sql("tabla_"+t.id+"_des")+" WHERE (usar='true')";
				// The descriptor table name is built from t.id read from the row, not from pre.
				Cursor bd2 = Ser.bd.sql_res(details.c(),SQL,bd_id);
				t.campos_usables=bd2.getCount();
				bd2.close();
				D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+t.id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color letra:</b> "+t.color_texto+". <b>Tabla color fondo:</b> "+t.color_fondo+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			} else {
				D.debug(details.ci(),"#tdatos","<b>NO</b> es una tabla de datos");
				t.presentador = "Tabla del sistema";
			}
		}
		catch (Exception e) {
			D.debug(details.ci(),"","ERROR. <b>Tabla ID:</b> "+t.id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			D.error_Exception(details.c(),e,false);
		}
		return t;
	}

	/**
	 * Deletes everything tied to one table id in database bd_id: its tablas row, the data and
	 * descriptor tables, its relations, saved searches, visited records, variables, URL rows and
	 * its memo entry, then runs the three control passes. usuario false sends an error report
	 * first; informes decides whether a failure is logged.
	 */
	void tabla_datos_borrar(P details, int bd_id, String tabla_id, boolean usuario, boolean informes) {
		//Borrar TODOS los datos asociados a una tabla tabla_id
		details.donde("Tablas (tabla_datos_borrar)");
		Cli client = Ser.cli[details.pd.cid];
		String SQL = "";
		try {
			D.debug(details.ci(),"#tborrar","<u>ENTRANDO</u>. <b>Usuario:</b> "+usuario+". <b>Tabla ID borrar:</b> "+tabla_id+". <b>BD ID:</b> "+bd_id);
			// Whenever usuario is false, an error report with the previous steps is sent, even if
			// tabla_id is empty.
			if (usuario==false) {
				// The report text comes from client.d.error_pasos_previos and is passed to D.log
				// and HTTP.error_enviar_informe_th.
				String logcat = client.d.error_pasos_previos(details.c(),true,"BORRAR TABLA");
				D.log(details.c(),"<br><br><br><br><hr><hr><hr><hr>"+logcat);
				HTTP.error_enviar_informe_th(details.c(),logcat);
			}
			if (tabla_id.equals("")) return;
			// tabla_id_sql is the BDst form used inside quoted literals; table names use
			// nombre_sql instead.
			String tabla_id_sql = BD.BDst(details.c(),tabla_id);

			//"tablas"
			SQL = "DELETE FROM tablas WHERE (tabla_id='"+tabla_id_sql+"')";
			// The steps run in sequence without a transaction. An exception stops at that step and
			// leaves the earlier deletions in place. The exception is logged only when informes is
			// true.
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"" 
			SQL = "DROP TABLE IF EXISTS "+nombre_sql("tabla_"+tabla_id);
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"_des"
			SQL = "DROP TABLE IF EXISTS "+nombre_sql("tabla_"+tabla_id+"_des");
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"tablas_relaciones"
			SQL = "DELETE FROM tablas_relaciones WHERE (tabla1_id='"+tabla_id_sql+"') OR (tabla2_id='"+tabla_id_sql+"')";
			// Relations are removed when the table is on either side.
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"busquedas"
			SQL = "DELETE FROM busquedas WHERE (tablas='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"reg_visitados"
			SQL = "DELETE FROM reg_visitados WHERE (bd_id='"+client.bd_id_trabajo+"') AND (tabla_id='"+tabla_id_sql+"')";
			// Visited records live in the system database and are filtered by the client's working
			// BD, not by bd_id.
			Ser.bd_sys.sql(details.c(),SQL);

			//"variables"
			SQL = "DELETE FROM variables WHERE (tabla_id='"+tabla_id_sql+"')";
			// Variables and URL rows are deleted by tabla_id only, in database bd_id.
			Ser.bd.sql(details.c(),SQL,bd_id);
			//"tablas_url"
			SQL = "DELETE FROM tablas_url WHERE (tabla_id='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);
			// Borrar @memo(tabla_x_var, algo)
			client.g.memo_in(bd_id+"_tabla_"+tabla_id +"_var","");
			// The control passes run after all deletions, so they see the final state.
			control_tablas_relaciones(details.c(),bd_id);
			// control_tablas_relaciones, control_variables and control_botones_custom each swallow
			// their own exceptions, so none of them can reach the catch below.
			control_variables(details.c(),bd_id);
			control_botones_custom(details.c(),bd_id);

		} catch (Exception e) {
			if (informes) D.error_Exception(details.c(),e,false,"Error GRAVE");
		}
	}

	/**
	 * Returns the predefined column names from tablas_datos_definicion_parcial followed by the
	 * in-use user campo_id values, as one comma list. Exceptions are passed to D.error_Exception
	 * and leave res as "".
	 */
	String tabla_datos_campos_cad_copiar(P details, String tabla_id) {//Cadena lista de campos útiles
		details.donde("Tablas (tabla_datos_campos_cad_copiar)");
		String res = "";
		Cli client = Ser.cli[details.pd.cid];
		try {
			// Campos predefinidos
			String aux = "";
			// "tabla_" is prefixed only when tabla_id lacks it.
			if (!tabla_id.startsWith("tabla_")) aux = "tabla_";
			String res2 = "";
			// Only the first word of each definition is kept, and all elements of the list are
			// walked in order.
			for (BD_tabla table_predefinida : Ser.bd.tablas_datos_definicion_parcial()) {
				final int defsOriginales = table_predefinida.campos_definiciones.size();
				for (int def = 0; def < defsOriginales; def++) {
					String definicion[] = table_predefinida.campos_definiciones.get(def).split(" ");
					// The first word of each definition is taken as the column name.
					res2 = res2 +((!res2.equals(""))?", ":"")+ definicion[0];
				}
			}
			// Campos creados por el usuario
			String SQL = "SELECT * FROM "+nombre_sql(aux+tabla_id+"_des")+" WHERE (usar='true')";
			// This query uses the sql_res overload without a database id.
			Cursor bd = Ser.bd.sql_res(details.c(),SQL);
			String res3 = "";
			while (bd.moveToNext()) {
				// User fields are appended with a leading "," and no space. For example,
				// predefined "a, b" plus campo_1 gives "a, b,campo_1".
				res3 = res3 +","+bd.getString(bd.getColumnIndex("campo_id"));
			} 
			bd.close();
			// res2 holds the predefined names and res3 the user fields with their leading commas.
			res = res2+res3;
			D.debug(details.ci(),"#tccc", "<b>Tabla ID:</b> "+tabla_id+". <b>Campos:</b> "+res);
		} catch (Exception e) {
			D.error_Exception(details.c(),e,false);
		}
		return res;
	}

	// OTROS
	boolean tabla_datos_existe_realmente(P details, final int bd_id, String tabla_id) { 
		details.donde("Tablas (tabla_datos_existe_realmente)");
		if (tabla_id.equals("")) return false;
		// Example: tabla_id 7 counts entries of type table named tabla_7 in sqlite_master of
		// database bd_id; a count above 0 means true.
		int status = 0;
		try {
			// Here the name is compared as a string value, so it is escaped with BDst rather than
			// quoted as an identifier.
			Cursor c_select = Ser.bd.sql_res(details.c(),"SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='tabla_"+BD.BDst(details.c(),tabla_id)+"')",bd_id);
			if (c_select.moveToFirst()) {
				status = c_select.getInt(0);
				D.debug(details.ci(),"#sugexiste","<b>Tabla:</b> "+tabla_id+". <b>Total:</b> "+status);
				c_select.close();
			}
			else return false;
		} catch (Exception e) {
			// An exception leaves status at 0, so the result is false.
			D.error_Exception(details.c(),e,false,"Error tabla existe realmente");
		}
		return  (status > 0);
	}

	int tabla_datos_total_campos(P details, String tabla_id) {
		// Dado una tabla_id
		// Ir a tabla_x_des y devolver total campos usados
		details.donde("Tablas (tabla_datos_total_campos)");
		int res = 0;
		// Counts descriptor rows with usar='true'. The query fails if tabla_<id>_des does not
		// exist.
		String SQL = "SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
		D.debug(details.ci(),"#nucampos","<b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL);
		// An exception from this query is not caught here and reaches the caller.
		Cursor bd = Ser.bd.sql_res(details.c(),SQL);
		res = bd.getCount();
		bd.close();
		return res;
	}

	/**
	 * Counts usable fields whose tipo occurs inside the text "entero,real".
	 */
	int tabla_datos_campos_numericos(P details, String tabla_id) {
		//Cuenta los campos usables de tipo numerico (entero, real)
		int usar_operadores=0;
		details.donde("Tablas (tabla_datos_campos_numericos)");
		// An empty tipo occurs in any string and is counted as well.
		String SQL = "SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
		Cursor bd = Ser.bd.sql_res(details.c(),SQL);
		while (bd.moveToNext()) {
			String tipo = bd.getString(bd.getColumnIndex("tipo"));
			// A tipo counts when it occurs inside the text "entero,real", so both "entero" and
			// "real" match.
			if ("entero,real".contains(tipo)) usar_operadores++;
		}
		bd.close();
		return usar_operadores;
	}

	private static String nombre_sql(String nombre) {
		// Quotes an identifier and doubles any embedded quote, so my"t becomes "my""t".
		return "\"" + nombre.replace("\"", "\"\"") + "\"";
	}

	
//	----------------------------------------------------------------------------------------------------------------------------

	/** Clone a data table into a new sequential ID and return the response of the follow-up request. */
	String tabla_datos_clonar(P p)
	{
		// Clones a table in this order: new id from tabla_ID_nuevo, then the _des table limited to
		// the chosen fields by cond_campos, then the data table with the rows matching condicion,
		// and last the tablas row. Each step runs only when the tabla_clonar before it returned
		// false. The follow-up request to the tables screen is made in every case, and its
		// response is returned.
		p.donde("Tablas (tabla_datos_clonar)");
		Cli cli = Ser.cli[p.pd.cid];
		String peticion = "";

		D.debug(p.ci(), "#clonar", p.pd.variables);
		
		// condicion_datos, tabla_pre and tabla_id_origen are read through cli.g.valor; tabla_pre
		// is kept in clonar_tabla_pre.
		String condicion = cli.g.valor(p.c(), "condicion_datos");
		cli.clonar_tabla_pre = cli.g.valor(p.c(), "tabla_pre");
		String tabla_id_origen =  cli.g.valor(p.c(), "tabla_id_origen");
		
		try
		{  
			String tabla_id_clon =  tabla_ID_nuevo(p.c());
			D.debug(p.ci(), "#clonar667", "<b>Tabla datos ID original:</b> " + tabla_id_origen + ". " + "<b>Tabla datos ID clon:</b> " + tabla_id_clon + ". " + "<b>Tabla destino presentador:</b> " + cli.clonar_tabla_pre + ". " + "<b>Condición datos:</b> " + condicion );

			String cond_campos = "(1)";
			// INSTR keeps descriptor rows whose ";campo_id;" occurs in the list. Example:
			// ";campo_1;campo_3;" keeps campo_1 and campo_3; campo_10 is not kept, because
			// ";campo_10;" does not occur in the list.
			if (!cli.clonar_tabla_campos.equals(""))
				cond_campos = "INSTR('" + cli.clonar_tabla_campos + "', ';'||campo_id||';')";

			boolean error = false;
			// The _des clone passes true, so every descriptor column is copied, and cond_campos as
			// the row condition, so only rows of chosen fields are copied.
			if (tabla_clonar(p.c(), "tabla_" + tabla_id_origen + "_des", "tabla_" + tabla_id_clon + "_des", true, cond_campos))
			{
				error = true;
			}

			if (!error)
			{
				// The data clone passes false, so columns starting with campo_ are kept only when
				// listed in clonar_tabla_campos; condicion "" copies no rows.
				if (tabla_clonar(p.c(), "tabla_" + tabla_id_origen, "tabla_" + tabla_id_clon, false, condicion))
				{
					error = true;
				}
			}

			if (!error)
			{
				// En este momento las tablas _des, la tabla de datos clon y los datos están creados

				String sql = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, hal, buscar_todo, orden, orden_sen, registros) VALUES ('" + tabla_id_clon + "', '" + tabla_id_clon + "', '" + Ser.bd.BDst(p.c(), cli.clonar_tabla_pre) + "', '', 'true', '', '', '')";
				// The clone's alias equals its numeric id; the name is clonar_tabla_pre after
				// Ser.bd.BDst. The tablas row is inserted only when both clones succeeded.
				Ser.bd.sql(p.c(), sql);
				D.debug(p.ci(), "#clonar99", "Incluir la tabla clonada en TABLAS. <b>SQL:</b> " + tabla_id_origen);
			}
		}
		catch (Exception e)
		{
			D.error_Exception(p.c(), e, false, "Error tabla datos clonar");
		}

		// The next request goes to the tables screen whether or not a step failed.
		p.pd.variables = "peticion.==.TABLAS. Pantalla tablas.XXUIUXX.evento.==.*JAVA. Terminé de CLONAR UNA TABLA.XXUIUXX.donde.==." + p.donde;
		peticion = new SO().peticion(p.c());
		return peticion;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Drop and create a data table from the base definitions and the fields of its _des table, and register it in tablas. */
	void tabla_datos_crear(P p, int bd_id, String tabla_id, String presentador_tabla, String tabla_id_des)
	{
		// Builds tabla_N from the base definitions plus one column per descriptor row.
		// tabla_id_des names the descriptor source; empty means the table's own. Example: tabla_id
		// 9 and tabla_id_des "" read tabla_9_des. Any exception is logged with "Error creando
		// tabla datos".
		String tabla_des = tabla_id_des;
		p.donde("Tablas (tabla_datos_crear)");

		D.debug(p.ci(),"#tada_crear2", "<u>ENTRANDO</u>. <b>Tabla presentador:</b> " + presentador_tabla + ". " + "<b>Tabla ID:</b> " + tabla_id + ". " + "<b>Tabla ID des:</b> " + tabla_id_des);

		String parte_bloque = "";

		// Sin tabla _des indicada se usa la de la propia tabla
		if (tabla_id_des.equals(""))
			tabla_des = "" + tabla_id;

		try
		{
			ArrayList<BD_tabla> alb;

		    alb = Ser.bd.tablas_datos_definicion_parcial();

			// parte_maxima holds the base column definitions; the columns from the descriptor rows
			// are added after it.
			String parte_maxima = "CREATE TABLE tabla_" + tabla_id + " (";
			String sql;


			Iterator<BD_tabla> ritr = alb.iterator();
			while(ritr.hasNext())
			{
				BD_tabla elemento = ritr.next();
				int size = elemento.campos_definiciones.size();
				for (int i = 0; i < size; i++)
				{
					String coma = "";
					if (i != 0)
						coma = ", ";

					sql = (String) elemento.campos_definiciones.get(i);

					parte_maxima = parte_maxima + coma + sql;
				}
			}

			// En este momento solo se tienen los datos básicos (parte_maxima)
			D.debug(p.ci(),"#tada_crear", "<b>Creando tabla de datos</b>. <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla ID des:</b> " + tabla_des + ". <b>SQL parcial:</b> " + parte_maxima);

			// Definición tabla BD

			sql = "SELECT * FROM tabla_" + tabla_des + "_des";
			D.debug(p.ci(),"#tada_crear", "<b>Creando tabla de datos2</b>. <b>SQL:</b> " + sql);

			Cursor c;

			// The descriptor rows are read from database bd_id, in storage order, so columns
			// appear in that order.
			c = Ser.bd.sql_res(p.c(), sql, bd_id);

			String campo_id = "";
			String tipo = "";
			boolean valido = false;

			while (c.moveToNext())
			{
				campo_id = c.getString(c.getColumnIndex("campo_id"));
				tipo = c.getString(c.getColumnIndex("tipo"));

				D.debug(p.ci(),"#tada_crear", "<b>Tabla ID:</b> " + tabla_id + ". " + "<b>Campo ID:</b> " + campo_id + ". " + "<b>Tipo:</b> " + tipo);

				// A row with an empty tipo is treated as texto and becomes a TEXT column.
				if (tipo.equals(""))
					tipo = "texto";

				// sys_id_info descriptor rows never produce a column.
				if (campo_id.equals("sys_id_info"))
					continue;

				valido = false;

				// Each test asks whether tipo occurs inside a list string. Text kinds give TEXT,
				// entero and fecha give INTEGER, real gives REAL, all with DEFAULT ''. Example:
				// campo_3 of tipo fecha adds ", campo_3 INTEGER DEFAULT ''".
				if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " TEXT DEFAULT ''";
					valido = true;
				}

				if ("entero,fecha".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " INTEGER DEFAULT ''";
					valido = true;
				}

				if ("real".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " REAL DEFAULT ''";
					valido = true;
				}

				// A tipo that matched none of the lists adds no column; only a D.debug call marks
				// it.
				if (!valido)
					D.debug(p.ci(),"#tada_crear", "Error: El campo: " + campo_id + " no se va a crear. " + "<b>Tipo:</b> " + tipo, "error");

			}

			c.close();

			// The old data table is dropped just before the CREATE, so any rows it held are lost.
			sql = "DROP TABLE IF EXISTS tabla_" + tabla_id;
			Ser.bd.sql(p.c(), sql, bd_id);


			sql = parte_maxima + parte_bloque + ")";
			D.debug(p.ci(),"#reparar #tada_crear2", "<b>Crear tabla ID:</b> " + tabla_id + ". " + "<b>SQL:</b> " + sql);
			Ser.bd.sql(p.c(), sql, bd_id);

			// La tabla ya está creada
			if (!presentador_tabla.equals(""))
			{
				// With a presentador given, any tablas row for this id is replaced by a new one
				// whose alias equals the id and whose registros is 0; an empty presentador leaves
				// tablas as it is.
				sql = "DELETE FROM tablas WHERE tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "'";
				D.debug(p.ci(),"#tada_crear", "Borrando la tabla de <b>tablas</b> por si existiera. <b>SQL:</b> " + sql);
				Ser.bd.sql(p.c(), sql, bd_id);

				sql = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + Ser.bd.BDst(p.c(), tabla_id) + "', '" + Ser.bd.BDst(p.c(), tabla_id) + "', '" + Ser.bd.BDst(p.c(), presentador_tabla) + "', '0', '', '', 'true')";
				D.debug(p.ci(),"#tada_crear", "Actualizando la tabla <b>tablas</b>. <b>SQL:</b> " + sql);
				Ser.bd.sql(p.c(), sql, bd_id);
			}


		} catch (Exception ex)
		{
			D.error_Exception(p.c(),ex, false, "Error creando tabla datos");
		}

	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Validate new table name and update tablas table. Returns an error dialog HTML string, empty on success. */
	String tabla_datos_renombrar(P p, String tabla_id, String valor)
	{
		String peticion = "";
		p.donde("Tablas (tabla_datos_renombrar)");
		Cli cli = Ser.cli[p.pd.cid];


		try
		{
			boolean existe = false;
			String caso = cli.g.valor(p.c(), "caso");
			String sql;

			D.debug(p.ci(),"#trenombrar", "Caso: " + caso + ". Valor: " + valor);

			// An empty name returns the Tabla_nombre_no_valido alert.
			if (!valor.equals(""))
			{
				// Any table already using the name, including the one being renamed, blocks the
				// rename and returns the tabla_nombre_ya_existe alert.
				sql = "SELECT * FROM tablas WHERE (presentador='" + Ser.bd.BDst(p.c(), valor) + "')";
				Cursor c = Ser.bd.sql_res(p.c(), sql);

				while (c.moveToNext())
					existe = true;

				D.debug(p.ci(),"#trenombrar", "<b>¿Nuevo nombre existe?:</b> " + existe + ". <b>SQL mirar si existe:</b> " + sql + ".");

				if (!existe)
				{
					sql = "UPDATE tablas SET presentador='" + Ser.bd.BDst(p.c(), valor) + "' WHERE (tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "')";
					D.debug(p.ci(),"", "<b>SQL:</b> " + sql + ".");

					Ser.bd.sql(p.c(), sql);
					c.close();
				} else
				{
					// valor is placed in the alert in bold as received.
					peticion = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), "<b>" + valor + "</b>" + "<br>" + "<br>" + cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
				}
				c.close();

				return peticion;
			} else
			{
				peticion = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Tabla_nombre_no_valido"));
			}
		} catch (Exception e)
		{
			D.error_Exception(p.c(), e, false);
		}

		return peticion;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return comma-separated string of the base field definitions of a data table. */
	String tabla_des_campos_basicos(P p)
	{
		p.donde("Tablas (tabla_des_campos_basicos)");

		ArrayList<BD_tabla> alb;

		String resultado = "";

		// Walks every element of tablas_datos_definicion_parcial and every definition inside it.
		alb = Ser.bd.tablas_datos_definicion_parcial();
		Iterator<BD_tabla> ritr = alb.iterator();

		while(ritr.hasNext())
		{
			BD_tabla elemento = ritr.next();
			int size = elemento.campos_definiciones.size();
			String coma = "";

			// ", " follows each definition except the last of its element. Example: definitions "x
			// TEXT" and "y INTEGER" in one element give "x TEXT, y INTEGER".
			for (int i = 0; i < size; i++)
			{
				if (i == size - 1)
					coma = "";
				else
					coma = ", ";

				resultado = resultado + (String) elemento.campos_definiciones.get(i) + coma;
			}
		}

		return resultado;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Drop and recreate the tabla_N_des (field description) table with its base definitions. */
	void tabla_des_crear(P p, String tabla_id_des)  // Crea la _des en blanco
	{
		p.donde("Tablas (tabla_des_crear)");

		ArrayList<BD_tabla> alb;
		StringBuilder sql_des;
		String sql;

		try
		{
			// Any existing descriptor table for this id is dropped first, so its field rows are
			// lost.
			sql = "DROP TABLE IF EXISTS tabla_" + tabla_id_des + "_des";
			Ser.bd.sql(p.c(), sql);

			alb = Ser.bd.tablas_datos_des_definicion();

			// Example: id 4 with definitions "campo TEXT" and "pos INTEGER" gives CREATE TABLE
			// tabla_4_des (campo TEXT, pos INTEGER).
			sql_des = new StringBuilder("CREATE TABLE tabla_" + tabla_id_des + "_des (");

			Iterator<BD_tabla> ritr = alb.iterator();
			while(ritr.hasNext())
			{
				BD_tabla elemento = ritr.next();
				int size = elemento.campos_definiciones.size();

				for (int i = 0; i < size; i++)
				{
					sql_des.append((String) elemento.campos_definiciones.get(i));

					if (i == size - 1)
						sql_des.append(")");
					else
						sql_des.append(", ");
				}
			}

			D.debug(p.ci(),"#data1", "<b>Creando la tabla _des:</b> tabla_" + tabla_id_des + "_des. " + "<b>SQL:</b> " + sql_des.toString());
			Ser.bd.sql(p.c(), sql_des.toString());

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

	}
//	----------------------------------------------------------------------------------------------------------------------------

	/** Read the tabla_N_des field configuration rows into a list of Campo structs. */
	ArrayList<Campo> tabla_des_get_datos(P p, String tabla_id)
	{
		p.donde("Tablas (tabla_des_get_datos)");
		Cli cli = Ser.cli[p.pd.cid];
		String hal, sql;
		ArrayList<Campo> datos = new ArrayList<Campo>();
		Campo campo_actual;

		try
		{
			D.debug(p.ci(),"#tabla99", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " +cli.bd_id_trabajo + ". <b>Tabla ID:</b> " + tabla_id + ". " + D.variables_debug(p.c()));

			// tabla_hal_es returns campo_id only when tablas.hal is exactly "s"; otherwise the
			// campo column gives the field name.
			hal = tabla_hal_es(p.c(), tabla_id);  // "campo_id" si la tabla es de tipo hal, si no "campo"

			// Rows need a non-empty presentador and usar='true', and come in ascending pos order.
			sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador!='') AND (usar='true') ORDER BY pos ASC";
			Cursor c = Ser.bd.sql_res(p.c(), sql);

			while (c.moveToNext())
			{
				campo_actual = new Campo();

				campo_actual.campo_id = c.getString(c.getColumnIndex(hal));  // Nombre extendido?   O nombre sencillo, esto depende de informacion contenida en la tabla tablas, en el "hal"

				campo_actual.presentador = c.getString(c.getColumnIndex("presentador"));

				campo_actual.listado = c.getString(c.getColumnIndex("listado"));

				campo_actual.buscar = c.getString(c.getColumnIndex("buscar"));

				campo_actual.calculado = c.getString(c.getColumnIndex("calculado"));

				campo_actual.editable = c.getString(c.getColumnIndex("editable"));

				campo_actual.nuevaLinea = c.getString(c.getColumnIndex("nuevaLinea"));

				campo_actual.formato = c.getString(c.getColumnIndex("formato"));

				campo_actual.tipo = c.getString(c.getColumnIndex("tipo"));

				campo_actual.detalle = c.getString(c.getColumnIndex("detalle"));

				campo_actual.relacionado = c.getString(c.getColumnIndex("relacionado"));

				campo_actual.usar = c.getString(c.getColumnIndex("usar"));

				campo_actual.varios = c.getString(c.getColumnIndex("varios"));

				D.debug(p.ci(),"#tabla99", "Campo ID: " +  campo_actual.campo_id + ". Presentador: " +  campo_actual.presentador + ". Listado: " + campo_actual.listado + ". Usar: " +  campo_actual.usar + ". Formato: " + campo_actual.formato + ". Relacionado: " + campo_actual.relacionado + ". Registro: " + campo_actual.detalle + ". Usar: " + campo_actual.usar);
				// Every Campo field is copied as stored, so a NULL column gives a null string.
				datos.add(campo_actual);
			}

			c.close();

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

		return datos;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Returns the last-updated timestamp for a table, or "no_existe" if it is not registered in tablas. */
	String tabla_existe(P p, String tabla_id) // Tabla ID de tabla de datos
	{
		String sql;
		// Returns the last column of the matching tablas row, "" when it is NULL, or "no_existe"
		// when no row matches; with several rows the last one read is kept.
		String last = "no_existe";
		p.donde("Tablas (tabla_existe)");

		try
		{
			sql = "SELECT * FROM tablas WHERE tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "'";
			Cursor c = Ser.bd.sql_res(p.c(), sql);

			while (c.moveToNext())
			{
				last = c.getString(c.getColumnIndex("last"));

				if (last == null)
					last = "";
			}

			c.close();

			int total = c.getCount();

			D.debug(p.ci(),"#tabla_existe", "Tabla ID: " + tabla_id + ". " + "SQL: " + sql + ". " + "Total: " + total + ". " + "<b>Ultima actualización de la tabla " + tabla_id + ":</b> " + last);

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false, "Error tabla existe realmente");
		}


		return last;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Build the SQL field list for a vista CREATE from a data table's _des fields. */
	void tabla_existente_campos(P p, String tabla_id)
	{
		// Fills the three public lists and the two strings for one table's in-use fields. An empty
		// tabla_id argument falls back to the request's tabla_id. The outputs are reset first, so
		// after a call they describe only that table.
		p.donde("Tablas (tabla_existente_campos)");
		Cli cli = Ser.cli[p.pd.cid];
		String campo_creado;

		try
		{
			campos_datos_sql_crear = "";
			campos_pre_hay = "";

			String tabla_id_cli = cli.g.valor(p.c(), "tabla_id");

			if (tabla_id.equals(""))
				tabla_id = tabla_id_cli;

			D.debug(p.ci(),"#tab", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id);

			tabla_campos_id.clear();
			tabla_campos_pre.clear();
			tabla_campos_tipo.clear();

			Cursor c;
			String sql;

			sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (usar='true')";

			c = Ser.bd.sql_res(p.c(), sql);

			String campos_datos_logcat = "";

			while (c.moveToNext())
			{
				D.debug(p.ci(),"#jes77", "<b>Presentador:</b> " + c.getString(c.getColumnIndex("presentador")) + ". "
						+ "<b>Formato:</b> " + c.getString(c.getColumnIndex("formato")) + ". "
						+ "<b>Tipo:</b> " + c.getString(c.getColumnIndex("tipo")));

				// The three lists get one entry each per row, keeping the same index.
				tabla_campos_id.add(c.getString(c.getColumnIndex("campo_id")));
				tabla_campos_pre.add(c.getString(c.getColumnIndex("presentador")));
				tabla_campos_tipo.add(c.getString(c.getColumnIndex("tipo")));

				campos_pre_hay += ", " + c.getString(c.getColumnIndex("presentador"));

				String tipo = "TEXT";

				// entero and fecha give INTEGER, real gives REAL, and anything else TEXT. Example:
				// campo_2 of tipo real gives ",campo_2 REAL DEFAULT ''".
				if ("entero,fecha".contains(c.getString(c.getColumnIndex("tipo"))))
					tipo = "INTEGER";

				if (c.getString(c.getColumnIndex("tipo")).equals("real"))
					tipo = "REAL";

				campo_creado = "," + c.getString(c.getColumnIndex("campo_id"));
				campo_creado = campo_creado.replace("\"", "");  				// Al comprobar los tipos de campos algunos tienen nombres con comillas, habría que arreglarlo en vez de hacer esto para que no de error
				campo_creado += " " + tipo + " DEFAULT ''";

				campos_datos_sql_crear += campo_creado;
				// substring(1) drops the leading comma for the log text.
				campos_datos_logcat += ", " + "[<b>" + c.getString(c.getColumnIndex("presentador")) + "</b>] " + campo_creado.substring(1);

			}

			D.debug(p.ci(),"", "<br><b>Campos crear vista logcat:</b> " + campos_datos_logcat);

			c.close();


		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return true if the given table actually exists as a physical SQLite table. */
	boolean tabla_existe_realmente(P p, int bd_id, String tabla_id)
	{
		// Unlike tabla_datos_existe_realmente, the name is checked exactly as given, with no
		// tabla_ prefix. An empty cursor or an exception gives false.
		p.donde("Tablas (tabla_existe_realmente)");
		String sql;

		int recuento = 0;
		try
		{
			// The name is passed through Ser.bd.BDst and compared as a quoted string.
			sql = "SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='" + Ser.bd.BDst(p.c(), tabla_id) + "')";  //     Pregunta si la variable del nombre de la tabla existe o no existe

			Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);

			if (!c.moveToFirst())
				return false;

			recuento = c.getInt(0);

			c.close();
		} catch (Exception ex)
		{
			// Si falla la consulta se considera que la tabla no existe
		}

		if (recuento > 0)
			return true;
		else
			return false;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Check the 'hal' flag in tablas to decide whether fields are named by campo_id or campo. */
	String tabla_hal_es(P p, String tabla_id)
	{
		p.donde("Tablas (tabla_hal_es)");
		// Defaults to "campo"; only a tablas row whose hal is exactly "s" switches it to
		// "campo_id". A missing row keeps the default, and a NULL hal makes equals throw, which
		// the catch logs while the default stays.
		String valor = "campo";

		try
		{
			Cli cli = Ser.cli[p.pd.cid];


			String sql = "SELECT * FROM tablas WHERE (tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "')";
			Cursor c = Ser.bd.sql_res(p.c(), sql);


			if (c.moveToFirst())
			{

				String hal = c.getString(c.getColumnIndex("hal"));

				if (hal.equals("s"))
					valor = "campo_id";
			}

			c.close();

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

		return valor;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return the next available numeric table ID (max existing + 1). */
	String tabla_ID_nuevo(P p)
	{
		// Returns the next numeric table id as text. CAST makes the comparison numeric, so "10"
		// counts as larger than "9". Example: ids 3, 10 and 7 give "11"; an empty tablas gives a
		// NULL maximum and "1".
		p.donde("Tablas (tabla_ID_nuevo)");

		String tabla_id;

		int mayor = 0;
		int nuevo = 0;

		Cursor c;

		c = Ser.bd.sql_res(p.c(), "SELECT max(CAST(tabla_id AS INTEGER)) AS mayor FROM tablas");

		if (c.getCount()>0)
		{
			if (c.moveToFirst())
			{
				// A NULL maximum, from an empty tablas, leaves mayor at 0.
				if (c.getString(c.getColumnIndex("mayor")) != null)
				{
					mayor = c.getInt(c.getColumnIndex("mayor"));
				}
			}
		}

		c.close();

		D.debug(p.ci(),"#mayor #tnc", "<b>Mayor:</b> " + mayor + ". <b>SQL:</b> " + "SELECT max(CAST(tabla_id AS INTEGER)) AS mayor FROM tablas");
		nuevo = mayor + 1;
		tabla_id = "" + nuevo;
		return tabla_id;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Execute PRAGMA table_info and return an HTML summary of the table's columns. */
	String tabla_info_pragma(P p, String tabla_id_temp)
	{
		p.donde("Tablas (tabla_info_pragma)");
		Cli cli = Ser.cli[p.pd.cid];
		String sql = "";

		if (tabla_id_temp.startsWith("tabla_"))
			tabla_id_temp.replace("tabla_", "");

		Tabla tabla = tabla_datos(p.c(), tabla_id_temp);


		// The name goes in as a string literal after Ser.bd.BDst.
		sql = "PRAGMA table_info('" + Ser.bd.BDst(p.c(), tabla_id_temp) + "')";
		Cursor c;
		String info = "";

		c = Ser.bd.sql_res(p.c(), sql);
		int contador = 0;

		info =		"<table align='center'>" +
						"<tr>" +
						"<td>" + "<b>BD ID:</b>" + "</td><td>" + cli.bd_id_trabajo + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Tabla ID:</b>" + "</td><td>" + tabla_id_temp + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Tabla pre:</b>" + "</td><td>" + tabla.presentador + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Campos:</b>" + "</td><td>" + c.getCount() + "</td>" +
					"</tr>" +
					"</table>" +
					"<hr>";


		info = info +	"<table align='center' cellpadding=4>" +
								"<tr>" +
					"<th>" + "</th>" +
					"<th>" + "cid" + "</th>" +
					"<th>" + "name" + "</th>" +
					"<th>" + "type" + "</th>" +
					"<th>" + "notnull" + "</th>" +
					"<th>" + "default" + "</th>" +
					"<th>" + "pk" + "</th>" +
					"</th>";

		while(c.moveToNext())
		{
			contador++;
			info = info + "<tr>";
			info = info + "<td>" + contador + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("cid")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("name")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("type")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("notnull")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("dflt_value")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("pk")) + "</td>";
			info = info + "</tr>";
		}

		c.close();

		return info;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Create the notes table (and description) if it does not already exist. */
	void tabla_notas_crear(P p)
	{
		// Creates a notes table once. It is skipped when a tablas row's presentador matches the lg
		// text for Notas with LIKE. Otherwise it makes a new _des table with two fields, campo_0
		// of tipo texto and campo_1 of tipo ficheros, creates the data table, registers it under
		// that name and inserts a first record.
		p.donde("Tablas (tabla_notas_crear)");
		Cli cli = Ser.cli[p.pd.cid];


		try
		{
			D.debug(p.ci(),"", "<u>ENTRANDO</u>");

			// LIKE without wildcards matches the whole name, ignoring case for ASCII letters.
			if (tabla_nu_resultados(p.c(), cli.bd_id_activa, "tablas", "(presentador LIKE '" + cli.g.lg(p.c(), "Notas") + "')", "") == 0)
			{
				String sql, sql_insert;
				String tabla_id = tabla_ID_nuevo(p.c());

				sql = "DROP TABLE IF EXISTS tabla_" + tabla_id + "_des";
				D.debug(p.ci(),"", "Tabla Notas. " + "<b>Borrar la tabla descripción tabla_" + tabla_id + "_des si ya existía:</b> " + sql);
				Ser.bd.sql(p.c(), sql);

				// tabla_des_crear drops and creates the table again, after the DROP just above.
				tabla_des_crear(p.c(), tabla_id);

				// Both fields get listado, detalle and sug set to "true", pos 0, and themselves as
				// suggestion source.
				sql_insert = "INSERT INTO tabla_" + tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, detalle, pos, sug, sug_tabla, sug_campo) VALUES ('campo_0','campo_0','" +  cli.g.lg(p.c(), "Notas") + "','" + cli.g.lg(p.c(), "Notas") + "','texto','','','','true','true',0,'true','" + tabla_id + "','campo_0');";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL des insert:</b> " + sql_insert);
				Ser.bd.sql(p.c(), sql_insert);

				sql_insert = "INSERT INTO tabla_" + tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, detalle, pos, sug, sug_tabla, sug_campo) VALUES ('campo_1','campo_1','" +  cli.g.lg(p.c(), "archivos") + "','" + cli.g.lg(p.c(), "archivos") + "','ficheros','','','','true','true',0,'true','" + tabla_id + "','campo_1');";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL des insert:</b> " + sql_insert);
				Ser.bd.sql(p.c(), sql_insert);

				// tabla_datos_crear receives the Notas name, so it also writes the tablas row for
				// the new id.
				tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_id, cli.g.lg(p.c(), "Notas"), "");

				// The first record fills only campo_0 with a fixed text.
				sql = "INSERT INTO tabla_" + tabla_id + " (campo_0) VALUES ('Easy Database" + "\n" + "\n" + "info@mail.example')";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL insertando el primer registro:</b> " + sql);
				Ser.bd.sql(p.c(), sql);
			}
			else
			{
				D.debug(p.ci(),"#notas", "La tabla NOTAS ya existe");
			}

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

	}

/**
 * Tabla_nu_resultados. Devuelve el nº de registros que contenga la tabla
 * indicada.
 *
 * @param p        the context P
 * @param bd_id    Id de la base de datos
 * @param tabla_id the tabla_id
 * @param cond     the cond
 * @param SQL_p    SQL predefinido
 * @return el número de resultados
 */
int tabla_nu_resultados(P p, int bd_id, String tabla_id, String cond, String SQL_p) {
    // Returns a row count for a table and condition in database bd_id, or for SQL_p when it is
    // given. Exceptions leave the result at 0.
    String SQL = "";
    p.donde("Tablas (tabla_nu_resultados)");
    Cli cli = Ser.cli[p.pd.cid];
    int resultados = 0;
    try {
        D.debug(p.ci(), "#nres1", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Condición:</b> " + cond + ". <b>SQL_p:</b> " + SQL_p);
        // A non-empty SQL_p overrides everything: its row count is returned, and tabla_id and cond
        // are ignored.
        if (!SQL_p.equals(""))
            resultados = Ser.bd.sql_res(p.c(), SQL_p, bd_id).getCount();
        else {
            // cond passes through cli.g.url_decodificar before use.
            cond = cli.g.url_decodificar(cond);
            // tabla_id must already be the complete table name. Example: tabla_5 with cond (1)
            // gives SELECT COUNT(rowid) FROM tabla_5 WHERE (1); an empty cond drops the WHERE.
            SQL = "SELECT COUNT(rowid) FROM " + tabla_id + ((!cond.equals("")) ? " WHERE " + cond : "");
            D.debug(p.ci(), "#nres1", "<b>SQL:</b> " + SQL);
            Cursor cur = Ser.bd.sql_res(p.c(), SQL, bd_id);
            if (cur.moveToFirst()) {
                resultados = Integer.parseInt(cur.getString(0));
                cur.close();
            } else
                resultados = 0;
        }
        D.debug(p.ci(), "#nres1", "<b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Resultados:</b> " + resultados + ". <b>Condición:</b> " + cond + ". <b>SQL:</b> " + SQL);
    } catch (Exception e) {
        D.debug(p.ci(), "#nres", "AQUI error");
        D.error_Exception(p.c(), e, false);
    } // Cierra el Catch
    return resultados;
} // Cierra Tabla_nu_resultados

// Tabla nueva crear
String tabla_nueva_crear(P p) {
    // Creates an empty table. A presentador already in use returns an error alert. Otherwise it
    // takes the next id, builds the _des and data tables together with the tablas row, stores the
    // table as the one being edited, and continues with the field list screen, operacion
    // tabla_nueva.
    p.donde("Tablas (tabla_nueva_crear)");
    Cli cli = Ser.cli[p.pd.cid];
    String tabla_id = "", resp = "";
    // Identificando la Operación
    String operacion = cli.g.valor(p.c(), "operacion");
    // Obteniendo el nombre de la tabla
    String tabla_pre = cli.g.valor(p.c(), "tabla_pre");
    D.debug(p.ci(), "#tn", "<u>ENTRANDO</u>. <b>Operación:</b> " + operacion + ". <b>Tabla presentador:</b> " + tabla_pre);
    D.log(p.c(), "Creando la tabla: " + tabla_pre);
    try {
        // The name goes through BD.BDst and is matched exactly; a single row is enough to refuse
        // it.
        Cursor cur = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas WHERE (presentador='" + BD.BDst(p.c(), tabla_pre) + "')");
        boolean nombre_existe = false;
        while (cur.moveToNext())
            nombre_existe = true;
        cur.close();
        if (nombre_existe) {
            cli.g.decir(p.c(), cli.g.lg(p.c(), "tabla_nombre_ya_existe"), false);
            return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "error"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
        }
        // The id is taken only after the name check passed.
        tabla_id = tabla_ID_nuevo(p.c());
        tabla_des_crear(p.c(), tabla_id);
        // Configuración por defecto de la tabla
        tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_id, tabla_pre, "");
        D.debug(p.ci(), "#tn", "Creada la tabla nueva. <b>Operación:</b> " + operacion + ". <b>Tabla presentador:</b> " + tabla_pre + ". <b>Tabla ID:</b> " + tabla_id + ".");
        cli.editar_tabla_id = tabla_id;
        cli.editar_tabla_pre = tabla_pre;
        // The next request is Pantalla campos listado for the new table, with the name passed
        // through cli.g.jsp.
        p.pd.variables = "peticion.==.Pantalla campos listado.XXUIUXX.operacion.==.tabla_nueva.XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.tabla_pre.==." + cli.g.jsp(tabla_pre) + ".XXUIUXX.donde.==." + p.donde;
        resp = new SO().peticion(p.c());
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla nueva");
    }
    return resp;
}// Cierra Tabla nueva crear

/**
 * Creates the table for a CSV import from cli.csv.tabla_json, whose campos_nombres and
 * campos_verdes are parallel JSON arrays given as strings. Only columns with verde "true" become
 * descriptor rows, all of tipo texto. The data table itself is not created here.
 */
void tabla_nueva_importar_crear(P p) {
    p.donde("Tablas (tabla_nueva_importar_crear)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "", aux_fi = "", campos_nombres = "", campos_verdes = "";
    try {
        D.debug(p.ci(), "#tnc", "<u>ENTRANDO</u>");
        JSONObject jo = new JSONObject(cli.csv.tabla_json);
        campos_nombres = jo.getString("campos_nombres");
        campos_verdes = jo.getString("campos_verdes");
        // Nombre de archivo
        aux_fi = cli.csv.archivo.substring(0, cli.csv.archivo.length() - 4);
        // Create the table id
        cli.csv.tabla_id = tabla_ID_nuevo(p.c());
        D.debug(p.ci(), "#tnc", "<b>aux_fi:</b> " + aux_fi + ". <b>Campos nombres:</b> " + campos_nombres + ". <b>Campos verdes:</b> " + campos_verdes + cli.csv.visor_logcat(p.c()) + ". <b>Tabla nueva ID:</b> " + cli.csv.tabla_id);
        // Create the tabla presentador
        cli.csv.tabla_pre = aux_fi.replace("_", " ");
        // LIKE with a trailing % also matches longer names that start with the same text. Example:
        // file mis_datos.csv gives "mis datos"; if any name starts with that text and the new id
        // is 8, the name becomes "mis datos_8".
        Cursor cur = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas WHERE (presentador LIKE '" + BD.BDst(p.c(), cli.csv.tabla_pre) + "%')");
        if (cur.getCount() != 0)// Existe
            cli.csv.tabla_pre += "_" + cli.csv.tabla_id;
        // Crea la tabla alias
        cli.csv.tabla_alias = cli.csv.tabla_pre;
        // INSERT INTO
        SQL = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + cli.csv.tabla_id + "', '" + BD.BDst(p.c(), cli.csv.tabla_alias) + "', '" + BD.BDst(p.c(), cli.csv.tabla_pre) + "', '', '', '', 'true')";
        D.debug(p.ci(), "#imp_csv #tnc", "<b>Insertando nueva tabla en TABLAS:</b> " + SQL);
        // The tablas row is written before the descriptor table exists, with registros, hal and
        // last left empty.
        Ser.bd.sql(p.c(), SQL);
        // Creando la tabla en la BD
        tabla_des_crear(p.c(), cli.csv.tabla_id);
        // campos_verdes must have at least as many entries as campos_nombres; getJSONObject throws
        // otherwise, and the catch ends the loop.
        JSONArray json_fields_names = new JSONArray(campos_nombres);
        JSONArray json_fields_green = new JSONArray(campos_verdes);
        JSONObject field_name, field_green;
        String cuantos = "";
        // numero counts only kept columns, so campo_N ids are consecutive even when columns are
        // skipped, while pos keeps the CSV column index i. Example: verde true, false, true gives
        // campo_0 at pos 0 and campo_1 at pos 2.
        int numero = 0;
        // Construye el SQL
        for (int i = 0; i < json_fields_names.length(); i++) {
            field_name = json_fields_names.getJSONObject(i);
            field_green = json_fields_green.getJSONObject(i);
            D.debug(p.ci(), "", "<b>i:</b> " + i + ". <b>Marcado:</b> " + field_green.getString("verde"));
            if (field_green.getString("verde").equals("true")) {
                // Mostrar primeros campos o todos
                cuantos = "false";
                // The first three kept columns get listado "true", the rest "false".
                if (numero < 3)
                    cuantos = "true";
                SQL = "INSERT INTO tabla_" + cli.csv.tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, pos) VALUES (";
                SQL += "'campo_" + numero + "',";// campo
                SQL += "'campo_" + numero + "',";// campo id
                SQL += "'" + BD.BDst(p.c(), field_name.getString("campo")).trim() + "',";// campo alias
                SQL += "'" + BD.BDst(p.c(), field_name.getString("campo")).trim() + "',";// presentador
                SQL += "'texto',";// tipo
                SQL += "'',";// formato
                SQL += "'',";// varios
                SQL += "'',";// boton
                SQL += "'" + cuantos + "', ";
                SQL += i + ");";
                // Ejecuta SQL
                D.debug(p.ci(), "#tnc", "<b>SQL des insert:</b> " + SQL);
                Ser.bd.sql(p.c(), SQL);
                numero++;
            }
        }
        // The new table becomes the one being edited only when no exception occurred before this
        // line.
        cli.editar_tabla_id = cli.csv.tabla_id;
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    }
} // Cierra Tabla nueva importar crear

// Tabla Orden fijar
String tabla_orden_set(P p) {
    String SQL = "";
    p.donde("Tablas (tabla_orden_set)");
    Cli cli = Ser.cli[p.pd.cid];
    String resp = "";
    // bd_id must be numeric text; parseInt throws NumberFormatException otherwise, before the try
    // below.
    int bd_id = Integer.parseInt(cli.g.valor(p.c(), "bd_id"));
    String tabla_id = cli.g.valor(p.c(), "tabla_id");
    String campo_id = cli.g.valor(p.c(), "campo_id");
    String orden = cli.g.valor(p.c(), "orden");
    String orden_sen = cli.g.valor(p.c(), "orden_sen");
    String pos = cli.g.valor(p.c(), "pos");
    String vengo = cli.g.valor(p.c(), "vengo");
    try {
        // orden and orden_sen are stored as received, after BD.BDst, for the table in database
        // bd_id.
        SQL = "UPDATE tablas SET orden='" + BD.BDst(p.c(), orden) + "', orden_sen='" + BD.BDst(p.c(), orden_sen) + "' WHERE (tabla_id='" + BD.BDst(p.c(), tabla_id) + "')";
        D.debug(p.ci(), "#to", "<b>Tabla ID:</b> " + tabla_id + ". <b>Vengo:</b> " + vengo + ". <b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Orden:</b> " + orden + ". <b>Orden sen:</b> " + orden_sen + ". <b>SQL:</b> " + SQL);
        Ser.bd.sql(p.c(), SQL, bd_id);
        // When the call comes from the order screen, the next request redraws that screen;
        // otherwise A.aaa.atras runs instead of setting variables.
        if (vengo.equals("Pantalla tabla orden")) {
            p.pd.variables = "peticion.==.Pantalla tabla orden.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.bd_id.==." + bd_id + ".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde;
        } else// Volver
            A.aaa.atras(p.c());
        resp = new SO().peticion(p.c());
    } catch (Exception e) {
        // On an exception, the value from D.error_Exception becomes the reply.
        resp = D.error_Exception(p.c(), e, false);
    }
    return resp;
} // Cierra Tabla orden fijar

// Busca qué campos de tabla 1 existen en tabla 2 con el mismo tipo
boolean tabla_subconjunto(P p, String tabla1_id, String tabla2_id) {
    // For each in-use field of table 1, looks for an in-use field of table 2 with the same
    // presentador and the same tipo. Matched campo_id values go, in the same order, into
    // tabla1_campos and tabla2_campos, both prefixed with timestamp,etiquetas,sys_eti. Example:
    // source campo_0 "Nombre" texto and target campo_4 "Nombre" texto give lists ending in ",
    // campo_0" and ", campo_4".
    p.donde("Tablas (tabla_subconjunto)");
    boolean es = false;
    String SQL = "";
    try {
        Cursor cur = null, cur2 = null;
        // Both fields are reset at the start of each call, so only this pair of tables is
        // described afterwards.
        tabla1_campos = "";
        tabla2_campos = "";
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla origen ID:</b> " + tabla1_id + ". <b>Tabla destino ID:</b> " + tabla2_id);
        // Estableciendo si es subconjunto
        es = false;
        SQL = "SELECT * FROM tabla_" + tabla1_id + "_des WHERE (usar='true')";
        cur = Ser.bd.sql_res(p.c(), SQL);
        while (cur.moveToNext()) {
            // Mirando si tabla2 contiene el mismo campo
            SQL = "SELECT * FROM tabla_" + tabla2_id + "_des WHERE";
            SQL += " (presentador='" + BD.BDst(p.c(), cur.getString(cur.getColumnIndex("presentador"))) + "')";
            SQL += " AND (usar='true')";
            // One query per source field, with the name passed through BD.BDst.
            cur2 = Ser.bd.sql_res(p.c(), SQL);
            if (cur2.getCount() == 0)
                D.debug(p.ci(), "", "Tablas (tabla_subconjunto). <b>Campo presentador:</b> " + cur.getString(cur.getColumnIndex("presentador")) + ". <b>Este campo NO existe en la tabla ID:</b> " + tabla2_id);
            else {
                // When several target fields share the presentador, only the first row is
                // compared.
                cur2.moveToFirst();
                if (!cur.getString(cur.getColumnIndex("tipo")).equals(cur2.getString(cur2.getColumnIndex("tipo")))) {
                    D.debug(p.ci(), "", "Tablas (tabla_subconjunto). <b>Campo presentador:</b> " + cur.getString(cur.getColumnIndex("presentador")) + ". <b>Este campo NO es del mismo tipo que el de la tabla ID:</b> " + tabla2_id);
                } else {
                    // A single match is enough to make the result true.
                    es = true;
                    tabla1_campos += ", " + cur.getString(cur.getColumnIndex("campo_id"));
                    tabla2_campos += ", " + cur2.getString(cur2.getColumnIndex("campo_id"));
                } // Cierra tiene mismo tipo
            } // Cierra existe en la otra tabla
            cur2.close();
        } // Cierra While
        cur.close();
        // The prefix is added after the loop, so it is there even when nothing matched.
        tabla1_campos = "timestamp,etiquetas,sys_eti" + tabla1_campos;
        tabla2_campos = "timestamp,etiquetas,sys_eti" + tabla2_campos;
        D.debug(p.ci(), "#subcon", "<u>SALIENDO</u>. <b>Tabla 1 ID:</b> " + tabla1_id + ". <b>Tabla 2 ID:</b> " + tabla2_id + ". <b>Tabla 1 campos:</b> " + tabla1_campos + ". <b>Tabla 2 campos:</b> " + tabla2_campos + ". <b>¿Tabla 2 contiene todos los campos de Tabla 1?:</b> " + es);
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla subconjunto");
    }
    return es;
} // Cierra tabla subconjunto

// Tabla sugerenicas guardar
String tabla_sugerencias_guardar(P p) {
    p.donde("Tablas (tabla_sugerencias_guardar)");
    Cli cli = Ser.cli[p.pd.cid];
    String presentador = "", SQL = "";
    // The new source table id comes from the tabla_sug request value.
    String nuevo_sug_tabla_id = cli.g.valor(p.c(), "tabla_sug");
    // Obteniendo nombre de la tabla
    presentador = tabla_datos(p.c(), nuevo_sug_tabla_id).presentador;
    D.debug(p.ci(), "#sug9", "<u>ENTRANDO</u>. <b>Editar tabla ID:</b> " + cli.editar_tabla_id + ". <b>Editar campo ID:</b> " + cli.editar_campo_id + ". <b>Sugerencias tabla ID:</b> " + nuevo_sug_tabla_id + ". <b>Sugerencias tabla pre:</b> " + presentador);
    // Both updates target the descriptor row of cli.editar_campo_id in the table being edited.
    SQL = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_tabla='" + BD.BDst(p.c(), nuevo_sug_tabla_id) + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
    D.debug(p.ci(), "#sug", "<b>SQL:</b> " + SQL);
    Ser.bd.sql(p.c(), SQL);
    // Asignación del nuevo valor
    cli.sug_tabla_id = nuevo_sug_tabla_id;
    // Quita segunda parte de sugerencias
    SQL = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_campo='' WHERE (campo_id='" + cli.editar_campo_id + "')";
    D.debug(p.ci(), "", "<b>SQL:</b> " + SQL);
    Ser.bd.sql(p.c(), SQL);
    // sug_campo is cleared in the database and in cli because it belonged to the previous source
    // table.
    cli.sug_campo_id = "";
    // Volver a ajustes del campo
    return cli.campos.pantalla_campo_ajustes(p.c());
} // Cierra Tabla sugerencias guardar

// ¿Tabla tiene campos?
boolean tabla_tiene_campos(P p, String tabla_id) {
    p.donde("Tablas (tabla_tiene_campos)");
    Cli cli = Ser.cli[p.pd.cid];
    int resultados = 0;
    try {
        // Counts descriptor rows with a name and usar='true'; a missing _des table ends in the
        // catch of tabla_nu_resultados and counts as no fields.
        resultados = tabla_nu_resultados(p.c(), cli.bd_id_activa, "tabla_" + tabla_id + "_des", "(presentador!='') AND (usar='true')", "");
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    }
    // Any positive count means the table has fields.
    if (resultados > 0) {
        D.debug(p.ci(), "", "La tabla <b>SI</b> tiene campos. <b>Tabla ID:</b> " + tabla_id + ". <b>Campos:</b> " + resultados);
        return true;
    } else {
        D.debug(p.ci(), "", "La tabla <b>NO</b> tiene campos. <b>Tabla ID:</b> " + tabla_id);
        return false;
    }
} // Cierra Tabla tiene campos

// Tabla vaciar
String tabla_vaciar(P p) {
    // Empties tabla_N of editar_tabla_id after a two-press confirmation: the first call shows the
    // dialog and stores p in p_dialogo_confirmar; the next call finds it, clears it and deletes.
    // The memo value ui_funcionalidad_tabla_borrar set to "false" blocks it. It returns "" in
    // every other case.
    p.donde("Tablas (tabla_vaciar)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "";
    // ¿Es funcionalidad restringida?
    String res = cli.g.memo("ui_funcionalidad_tabla_borrar", "true");
    // Only the exact text "false" blocks the action.
    if (res.equals("false")) {
        return "ALERTA:" + cli.g.lg(p.c(), "Operacion_restringida_ajustable");
    }
    try {
        // Primera vez
        if (cli.p_dialogo_confirmar == null) {
            // Averigua si confirma o cancela
            AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + cli.g.lg(p.c(), "Operacion_irreversible") + "<br><br>" + cli.g.lg(p.c(), "Desea_continuar") + "')");
            // Ruta 2
            cli.p_dialogo_confirmar = p.c();
        } else {// Segunda y consecutivas
            // From here on p is the stored P of the first press, not the current one.
            p = cli.p_dialogo_confirmar.c();
            cli.p_dialogo_confirmar = null;
            D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + cli.editar_tabla_id);
            // Comprobando que tabla tiene campos
            if (tabla_tiene_campos(p.c(), cli.editar_tabla_id)) {
                // Every row is deleted; the table and its descriptor stay.
                SQL = "DELETE FROM tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), SQL);
            } else// Alerta
            {
                // Obteniendo nombre de la tabla
                String presentador = tabla_datos(p.c(), cli.editar_tabla_id).presentador;
                cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + presentador, cli.g.lg(p.c(), "tabla_sin_campos") + ".");
            } // Cierra Else
        } // Cierra Else
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla vaciar");
    }
    return "";
} // Cierra Tabla vaciar

// Buscar las tablas
String tablas_buscar_subpantalla(P p, boolean da_respuesta) {
    // Builds the table buttons for the search chooser, filtered by the words in buscar. Each
    // button requests Tabla buscar with reset true. With da_respuesta true the HTML is wrapped in
    // a JS: respuesta_html call for div_tablas_escoger; otherwise it is returned as plain HTML.
    p.donde("Tablas (tablas_buscar_subpantalla)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "", busqueda = "", aux1 = "";
    String resp = "";
    String tabla_id2 = "";
    // Obteniendo la búsqueda
    String buscar = cli.g.valor(p.c(), "buscar");
    // Se usa para la función de botón atrás
    cli.tablas_buscar = 0;
    try {
        // SQL
        busqueda = "(1)";
        // Every word adds an AND clause after the starting (1). Example: "cli 2" gives (1) AND
        // (presentador LIKE '%cli%') AND (presentador LIKE '%2%').
        if (!buscar.equals("")) {
            // Splitting on single spaces means two spaces in a row give an empty word, whose '%%'
            // clause matches every name.
            String[] palabra = buscar.split(" ");
            for (int i = 0; i < palabra.length; i++) {
                if (busqueda.equals(""))
                    busqueda += "(presentador LIKE '%" + BD.BDst(p.c(), palabra[i]) + "%')";
                else
                    busqueda += " AND (presentador LIKE '%" + BD.BDst(p.c(), palabra[i]) + "%')";
            }
        }
        ArrayList<String> botones = new ArrayList<>();
        // The Todas button appears only when no search text was given.
        if (buscar.equals("")) {
            botones.add("<td valign='middle' class='boton b_tablas_todas' onClick='peticion(\"Tabla buscar.XXUIUXX.evento.==.*Pulsación botón TODAS LAS TABLAS.XXUIUXX.bd_id.==." + cli.bd_id_activa + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'><table align='center' width='100%'><tr><td align='center' valign='middle' style='width:1.5em'><img src='graficos/tablas_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Todas") + "</td></tr></table></td>");
        }
        aux1 += cli.g.tabla_html_botones(p.c(), 0, botones, 1, 5.0, "Tablas");
        botones.clear();
        // SQL
        SQL = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
        // The WHERE clause is used only when buscar is non-empty.
        if (!buscar.equals(""))
            SQL = "SELECT * FROM tablas WHERE " + busqueda + " ORDER BY presentador COLLATE NOCASE";
        Cursor cur = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_activa);
        // Calculando
        int tablas = 0;
        // With a null cursor the count stays 0 and the no-tables branch is taken.
        if (cur != null)
            tablas = cur.getCount();
        D.debug(p.ci(), "#jes77", "Buscar: " + buscar + ". Resultados: " + tablas + ". SQL: " + SQL);
        if (tablas <= 0) {
            D.debug(p.ci(), "", "No hay tablas");
            aux1 += "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
        } else {
            String clase, color_fondo, color_texto, icono_color;
            while (cur.moveToNext()) {
                tabla_id2 = cur.getString(cur.getColumnIndex("tabla_id"));
                // Datos tabla
                Tabla t = tabla_datos(p.c(), tabla_id2);
                clase = t.clase;
                color_fondo = t.color_fondo;
                color_texto = t.color_texto;
                icono_color = t.icono_color;
                botones.add("<td valign='middle' class='" + clase + "' bgcolor='" + color_fondo + "' onClick='peticion(\"Tabla buscar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón TABLA NOMBRE" + ".XXUIUXX." + "bd_id" + ".==." + cli.bd_id_activa + ".XXUIUXX." + "tabla_id" + ".==." + tabla_id2 + ".XXUIUXX." + "reset" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><table align='center' width='100%'><tr><td align='center' valign='middle' style='width:1.5em'><img src='graficos/tabla_" + icono_color + ".png' style='width:1.1em'></td><td style='color:" + color_texto + "' align='center'><b>" + cur.getString(cur.getColumnIndex("presentador")) + "</b></td></tr></table></td>");
                // cli.tablas_buscar ends as the number of buttons drawn.
                cli.tablas_buscar++;
            }
            aux1 += cli.g.tabla_html_botones(p.c(), 0, botones, cli.g.tabla_columnas(p.c()), 5.0, "Tablas");
        } // Cierra Else
        // Cierra el Cursor
        if (cur != null)
            cur.close();
        aux1 += "<br><br>";
        if (tablas == 0)
            aux1 = "";
        resp += aux1;
        // Limpia el array
        botones.clear();
    } // Cierra el Try
    catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    } // Cierra el Catch
    // The text is passed through cli.g.js before it goes inside the JavaScript string.
    if (!da_respuesta)
        return resp;
    else// Con respuesta
        return "JS: respuesta_html('div_tablas_escoger', '" + cli.g.js(resp) + "')";
} // Cierra Tablas buscar subpantalla


    /**
     * <b>FUNCION DE BUSQUEDA EN TODAS LAS TABLAS DE LA BD</b>
     *
     * <br><br>
     *
     * Prepara la lista de tablas (IDs y presentadores) en las que buscar.
     */
    void tablas_buscar_todo(P CP, int p_bd_id) {

        // Fills cli.f_res.buscar_todo_tablas_id and buscar_todo_tablas_pre with every tablas row
        // of database p_bd_id, in name order without case.
        CP.donde("Tablas (tablas_buscar_todo)");

        Cli CS=Ser.cli[CP.pd.cid];


        try {

            // Both lists are cleared and refilled in the same loop, so index i of the ids matches
            // index i of the names.
            CS.f_res.buscar_todo_tablas_id.clear();
            CS.f_res.buscar_todo_tablas_pre.clear();

            D.debug(CP.ci(),"#toto1 #1492", "<u>ENTRANDO</u>. <b>BD ID:</b> " + p_bd_id + ". <b>Tablas en las que buscar:</b> " + CS.f_res.buscar_todo_tablas_pre.size() + ". <b>Tablas en las que buscar IDs:</b> " + CS.f_res.buscar_todo_tablas_id.toString() + ". <b>Tablas en las que buscar presentadores:</b> " + CS.f_res.buscar_todo_tablas_pre.toString());

            Cursor c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE", p_bd_id);

            while (c1.moveToNext()) {

                String p_tabla_id = c1.getString(c1.getColumnIndex("tabla_id"));

                D.debug(CP.ci(), "#toto1", "<b>Tabla ID en la que buscar:</b> " + p_tabla_id);

                CS.f_res.buscar_todo_tablas_id.add(p_tabla_id);
                CS.f_res.buscar_todo_tablas_pre.add(c1.getString(c1.getColumnIndex("presentador")));

            }

            c1.close();

            D.debug(CP.ci(),"#toto1 #1492", "<b>BD ID:</b> " + p_bd_id + ". <b>Tablas en las que buscar:</b> " + CS.f_res.buscar_todo_tablas_pre.size() + ". <b>Tablas en las que buscar IDs:</b> " + CS.f_res.buscar_todo_tablas_id.toString() + ". <b>Tablas en las que buscar presentadores:</b> " + CS.f_res.buscar_todo_tablas_pre.toString());

        } catch (Exception e) {

            D.error_Exception(CP.c(), e, false);

        }

    }
    /**
     * HASTA AQUI FUNCION DE BUSQUEDA EN TODAS LAS TABLAS DE LA BD
     *
     *
     */







    /**
     * ENTRANDO EN: CREAR RELACIONES ENTRE CAMPOS DE TABLAS DIFERENTES
     *
     */
    String tablas_relacionar(P CP) {

        CP.donde("Tablas (tablas_relacionar)");

        Cli CS=Ser.cli[CP.pd.cid];

        String tabla1_id = CS.g.valor(CP.c(), "tabla1_id");
        String campo1_id = CS.g.valor(CP.c(), "campo1_id");
        String tabla2_id = CS.g.valor(CP.c(), "tabla2_id");
        String campo2_id = CS.g.valor(CP.c(), "campo2_id");

        try {

            D.debug(CP.ci(),"", "*(Pulsación botón RELACIONAR). <b>Tabla 1 ID:</b> " + tabla1_id + ". <b>Campo 1 ID:</b> " + campo1_id + ". <b>Tabla 2 ID:</b> " + tabla2_id + ". <b>Campo 2 ID:</b> " + campo2_id);

            // The descriptor table names are built before the ids are escaped, and are quoted as
            // identifiers.
            String tabla1_des = identificador("tabla_" + tabla1_id + "_des");
            String tabla2_des = identificador("tabla_" + tabla2_id + "_des");

            // Escapa las comillas simples de los valores recibidos antes de usarlos en SQL.
            tabla1_id = (tabla1_id == null) ? null : tabla1_id.replace("'", "''");
            campo1_id = (campo1_id == null) ? null : campo1_id.replace("'", "''");
            tabla2_id = (tabla2_id == null) ? null : tabla2_id.replace("'", "''");
            campo2_id = (campo2_id == null) ? null : campo2_id.replace("'", "''");

            // The pair is checked in both orders, so A.x with B.y and B.y with A.x count as the
            // same relation.
            String sql = "SELECT * FROM tablas_relaciones WHERE (" +

                    "(tabla1_id='" + tabla1_id + "') AND " +
                    "(campo1_id='" + campo1_id + "') AND " +
                    "(tabla2_id='" + tabla2_id + "') AND " +
                    "(campo2_id='" + campo2_id + "')" +

                    ") OR (" +

                    "(tabla2_id='" + tabla1_id + "') AND " +
                    "(campo2_id='" + campo1_id + "') AND " +
                    "(tabla1_id='" + tabla2_id + "') AND " +
                    "(campo1_id='" + campo2_id + "')" +

                    ")";

            Cursor c1 = Ser.bd.sql_res(CP.c(), sql);

            int total_relaciones_mismas = c1.getCount();

            D.debug(CP.ci(), "", "<b>Total relaciones como la que quiero crear:</b> " + total_relaciones_mismas + ". <b>SQL:</b> " + sql + ". ");

            c1.close();

            // Only a new relation is inserted; both fields then get relacionado='true' and the
            // memo value tablas_relacionadas is set.
            if (total_relaciones_mismas == 0) {

                D.debug(CP.ci(), "", "Insertando nueva relación. <b>SQL:</b> " + "INSERT INTO tablas_relaciones (tabla1_id, campo1_id, tabla2_id, campo2_id) VALUES ('" + tabla1_id + "', '" + campo1_id + "', '" + tabla2_id + "', '" + campo2_id + "')");

                Ser.bd.sql(CP.c(),  "INSERT INTO tablas_relaciones (tabla1_id, campo1_id, tabla2_id, campo2_id) VALUES ('" + tabla1_id + "', '" + campo1_id + "', '" + tabla2_id + "', '" + campo2_id + "')");

                sql = "UPDATE " + tabla1_des + " SET relacionado='true' WHERE (campo_id='" + campo1_id + "')";

                Ser.bd.sql(CP.c(), sql);

                sql = "UPDATE " + tabla2_des + " SET relacionado='true' WHERE (campo_id='" + campo2_id + "')";

                Ser.bd.sql(CP.c(), sql);

                CS.g.memo_in("tablas_relacionadas","tablas_relSI");

            }

        } catch (Exception ee) {
            D.error_Exception(CP.c(), ee, false);
        }

        // The relations screen is returned whether or not a row was added.
        return pantalla_tablas_relaciones(CP.c());

    }
    /**
     * HASTA AQU&Iacute; funci&oacute;n CREAR RELACIONES ENTRE CAMPOS DE TABLAS DIFERENTES
     *
     *
     */








    /**
     * Genera un resumen HTML de la estructura y el contenido de la BD indicada.
     */
    String tablas_resumen(P CP, int p_bd_id) {

        // Builds an HTML report of database p_bd_id: every SQLite table with its row count, each
        // tablas row with its columns, the column lists of tablas and of every _des table, the
        // fields of each data table, saved searches, variables, the sugerencias_violeta memo value
        // and the relations. An empty file path returns "".
        String xx = "";

        CP.donde("Tablas (tablas_resumen)");

        Cli CS = Ser.cli[CP.pd.cid];


        try {

            if (Ser.bd.BD_get_datos(CP.c(), p_bd_id).path_archivo.equals("")) { return xx; }

            // Ser.bd_ocupada_1 is set to true here and back to false only at the end of the try.
            Ser.bd_ocupada_1 = true;

            String sql = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name";

            // Every table in sqlite_master is listed, system tables included.
            Cursor c1 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

            xx = "<br><b>Tablas en la BD:</b> " + c1.getCount() + "." + "<br><br>";

            xx = xx + "<table cellpadding=2 cellspacing=0>";
            xx = xx + "<tr><th><u>Tabla</u></th><th align=center><u>Registros</u></th></tr>";

            int num=0;

            while (c1.moveToNext()) {

                // Each row count comes from getCount on a full SELECT, with the name quoted by
                // identificador.
                String sql_2 = "SELECT * FROM " + identificador(c1.getString(c1.getColumnIndex("name")));

                Cursor c2 = Ser.bd.sql_res(CP.c(), sql_2, p_bd_id);

                int total_resultados = c2.getCount();

                num++;

                // Tables with no rows are shown in grey with an empty count cell.
                if (total_resultados > 0) {

                    xx = xx + "<tr><td>" + "<font>" + num + ": " + c1.getString(c1.getColumnIndex("name")) + "</font></td><td align='right'><font>" + "<font color=#1E90FF><b>" + total_resultados + "</b></font></font></td></tr>";

                } else {

                    xx = xx + "<tr><td>" + "<font color=#6b6b6b>" + num + ": " +  c1.getString(c1.getColumnIndex("name")) + "</font></td><td></td></tr>";

                }

                c2.close();

            }

            xx = xx + "</table></font>";

            xx = xx + "<br><hr><br>";

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas ORDER BY tabla_id", p_bd_id);

            int total_tablas = c1.getCount();

            if (total_tablas == 0) {

                xx = xx + "<br>(BD ID: " + p_bd_id + ") <font color=red><b>Esta base de datos no tiene tablas de datos</b></font>.";

            } else {

                xx = xx + "<h3>(BD ID: " + p_bd_id + ") Tablas de datos: " + total_tablas + ".</h3>";

                xx = xx + "<font><table cellpadding=2 cellspacing=0 border=1>";

                int conta_total_tablas_existen = 0;

                while (c1.moveToNext()) {

                    // Tables that really exist get a running number and a row count; the others
                    // are marked as not existing.
                    if (tabla_datos_existe_realmente(CP.c(), p_bd_id, c1.getString(c1.getColumnIndex("tabla_id")))) {

                        conta_total_tablas_existen++;

                        xx = xx + "<tr><td><hr><br><br><b>" + conta_total_tablas_existen + "</b> de " + total_tablas + ": tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". " + "<font color=#1E90FF><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. </td><td><hr><br><br>" + tabla_nu_resultados(CP.c(), p_bd_id, "tabla_" + c1.getString(c1.getColumnIndex("tabla_id")), "", "") + " registros.</td></tr>";

                    } else {

                        xx = xx + "<tr><td><hr><br><br><b>" + conta_total_tablas_existen + "</b> de " + total_tablas + ":</b>" + " tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". </td><td><font color=red><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. </td><td><hr>NO EXISTE realmente.</td></tr>";

                    }

                    Cursor c2 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

                    // Imprime lista de campos.

                    while (c2.moveToNext()) {

                        for (int n = 0; n < c2.getColumnCount(); n++) { }

                        String campo_actual = c2.getString(c2.getColumnIndex("name"));

                        xx = xx + "<tr><td width='30%'><b>" + campo_actual + ":</b></td>" + "<td>" + c1.getString(c1.getColumnIndex(campo_actual)) + "</td></tr>";

                    }

                    c2.close();

                } // (Hasta) while (c1.moveToNext())

                xx = xx + "</table></font>";

                xx = xx + "<br>(BD ID: " + p_bd_id + ") <b>Total tablas de datos:</b> " + total_tablas + ".";

            }

            xx = xx + "<hr>";

            // Imprime estructura de tabla tablas.

            Cursor m1 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

            while (m1.moveToNext()) {

                m1.getString(m1.getColumnIndex("name"));

            }

            m1.close();

            xx = xx + "(<b>BD ID:</b> " + p_bd_id + ") <b>Tabla:</b> tablas. <b>Campos:</b><br>";

            Cursor m2 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

            List<String> list_campos_tabla = new ArrayList<>();

            while (m2.moveToNext()) {
                list_campos_tabla.add(m2.getString(m2.getColumnIndex("name")));
            }

            m2.close();

            // Column names are sorted alphabetically and numbered from 1.
            Collections.sort(list_campos_tabla);

            for (int y=0; y<list_campos_tabla.size(); y++) {

                xx = xx + "(" + (y + 1) + ") " + list_campos_tabla.get(y) + ", ";
            }

            xx = xx + "<br><br>";

            c1.close();

            // Imprime estructura de cada tabla_?_des.

            Cursor dd = Ser.bd.sql_res(CP.c(), "SELECT name FROM sqlite_master WHERE (type='table')", p_bd_id);

            while (dd.moveToNext()) {

                String nombre_tabla = dd.getString(dd.getColumnIndex("name"));

                // Example: tabla_3_des qualifies; a name of 4 characters or fewer never does.
                if ((nombre_tabla.length() > 4) && (nombre_tabla.substring(nombre_tabla.length() - 4).equals("_des"))) {

                    xx = xx + "(<b>BD ID:</b> " + p_bd_id + ") <b>Tabla:</b> " + nombre_tabla + ". <b>Campos:</b><br>";

                    sql = "PRAGMA table_info(" + identificador(nombre_tabla) + ")";

                    Cursor cu = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                    List<String> list_campos_tabla_campos = new ArrayList<>();

                    while (cu.moveToNext()) {
                        list_campos_tabla_campos.add(cu.getString(cu.getColumnIndex("name")));
                    }

                    cu.close();

                    Collections.sort(list_campos_tabla_campos);

                    for (int y=0; y<list_campos_tabla_campos.size(); y++) {

                        xx = xx + "(" + (y + 1) + ") " + list_campos_tabla_campos.get(y) + ", ";
                    }
                }

            }

            xx = xx + "<br><hr>";

            dd.close();


            // Imprime tabla tablas.

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas", p_bd_id);

            // For each tablas row this prints the usable field count from tabla_datos, the default
            // order, the data table's column names and the full _des contents.
            while (c1.moveToNext()) {

                xx = xx + "(BD ID: " + p_bd_id + ") <b>Tabla:</b> tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". <font color=#1E90FF><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. <font><b>Campos:</b> " + tabla_datos(CP.c(), p_bd_id, c1.getString(c1.getColumnIndex("tabla_id"))).campos_usables + ". " + "<b>Orden por defecto:</b> " + c1.getString(c1.getColumnIndex("orden")) + ". " + "<b>Orden sentido:</b> " + c1.getString(c1.getColumnIndex("orden_sen")) + ". " + "<br>";

                sql = "PRAGMA table_info(" + identificador("tabla_" + c1.getString(c1.getColumnIndex("tabla_id"))) + ")";

                Cursor c4 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                while (c4.moveToNext()) {

                    xx = xx + c4.getString(1) + ".&nbsp;&nbsp;";

                }

                xx = xx + "</font><br><br>";

                xx = xx + "(BD ID: " + p_bd_id + ") <b>Tabla _des:</b> tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + "_des:<br>";

                sql = "SELECT * FROM " + identificador("tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + "_des");

                c4 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                xx = xx + "<font><table cellpadding=2 cellspacing=0>";

                int conta_xx = 0;

                while (c4.moveToNext()) {

                    // calculado, formula and sug_tabla are highlighted in red when set; usar other
                    // than "true" shows a red NO.
                    boolean x = "true".equals(c4.getString(c4.getColumnIndex("calculado")));

                    String fff = "NO";
                    String sss = x ? "<font color=red><b>SI</b></font>" : "NO";
                    String ttt = "NO"; if ("".equals(c4.getString(c4.getColumnIndex("sug_tabla"))) == false) { ttt = "<font color=red><b>" + c4.getString(c4.getColumnIndex("sug_tabla")) + "</b></font>"; }
                    if ("".equals(c4.getString(c4.getColumnIndex("formula"))) == false) { fff = "<font color=red><b>" + c4.getString(c4.getColumnIndex("formula")) + "</b></font>"; }


                    String usar="SI";
                    if ("true".equals(c4.getString(c4.getColumnIndex("usar"))) == false) { usar="<font color=red><b>NO<b></font>"; }

                    xx = xx + "<tr><td><b>" + conta_xx + "</b>. <b>Campo ID:</b> " + c4.getString(c4.getColumnIndex("campo_id")) + "</td><td><font color=#1E90FF><b>" + c4.getString(c4.getColumnIndex("presentador")) + "</b></font></td><td><font style='font-size:70%;'><b>Campo alias:</b> " + c4.getString(c4.getColumnIndex("campo_alias")) + "</font></td><td><font style='font-size:70%;'><b>Tipo:</b> " + c4.getString(c4.getColumnIndex("tipo")) + "</font></td><td><font style='font-size:70%;'><b>Formato:</b> " + c4.getInt(c4.getColumnIndex("formato")) + "</font></td><td><font style='font-size:70%;'><b>Posición:</b> " + c4.getInt(c4.getColumnIndex("pos")) + "</font></td><td><font style='font-size:70%;'><b>Buscar:</b> " + c4.getString(c4.getColumnIndex("buscar")) + "</font></td><td><font style='font-size:70%;'><b>Listado:</b> " + c4.getString(c4.getColumnIndex("listado")) + "</font></td><td><font style='font-size:70%;'><b>Registro:</b> " + c4.getString(c4.getColumnIndex("detalle")) + "</font></td><td><font style='font-size:70%;'><b>Usar:</b> " + usar + "</font></td><td><font style='font-size:70%;'><b>Calculado:</b> " + sss + "</font></td><td><font style='font-size:70%;'><b>Fórmula:</b> " + fff + "</font></td><td><font style='font-size:70%;'><b>Sugerencias:</b> " + c4.getString(c4.getColumnIndex("sug")) + "</font></td>" + "<td><font style='font-size:70%;'><b>Sugerencias tabla ID:</b> " + ttt + "</font></td><td><font style='font-size:70%;'><b>Sugerencias campo ID:</b> " + c4.getString(c4.getColumnIndex("sug_campo")) + "</font></td></tr>";

                    conta_xx++;

                }

                xx = xx + "</table></font><hr>";

            }

            // Saved searches are listed with their id, name, explanation, table and condition.
            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM busquedas", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>B&uacute;squedas personalizadas:</b> " + c1.getCount() + ".<br>";

            String tabla_busquedas = "<table cellpadding=2 cellspacing=0>";

            boolean conta_z = false;

            while (c1.moveToNext()) {

                tabla_busquedas = tabla_busquedas + "<tr><td><font style='font-size:70%;'><b>bus_id:</b> " + c1.getString(c1.getColumnIndex("bus_id")) + "</font></td><td><font style='font-size:70%;'><b>Presentador:</b> <font color=#1E90FF>" + c1.getString(c1.getColumnIndex("presentador")) + "</font></td><td><font style='font-size:70%;'><b>Explicaci&oacute;n:</b> " + c1.getString(c1.getColumnIndex("explica")) + "</font></td><td><font style='font-size:70%;'><b>Tablas:</b> " + c1.getString(c1.getColumnIndex("tablas")) + "</font></td><td><font style='font-size:70%;'><b>Condici&oacute;n:</b> " + c1.getString(c1.getColumnIndex("condicion")) + "</font></td></tr>";

                conta_z=true;

            }

            if (conta_z) { xx = xx + tabla_busquedas + "</table></font>"; }

            xx = xx + "<hr>";

            // Imprime contenido de tabla variables.

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM variables", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>Variables:</b> " + c1.getCount() + ".<br>";

            String tabla_variables = "<font><table cellpadding=2 cellspacing=0>";

            boolean conta_zz = false;

            while (c1.moveToNext()) {

                tabla_variables = tabla_variables + "<tr><td><b>Presentador:</b> " + c1.getString(c1.getColumnIndex("presentador")) + ".</td><td><b>Valor:</b> " + c1.getString(c1.getColumnIndex("valor")) + ".</td><td><b>Tabla ID:</b> " + c1.getString(c1.getColumnIndex("tabla_id")) + ".</td><td><b>Campo ID:</b> <font color=#1E90FF>" + c1.getString(c1.getColumnIndex("campo_id")) + "</font>.</td><td><b>Reg ID:</b> " + c1.getString(c1.getColumnIndex("reg_id")) + ".</td></tr>";

                conta_zz = true;

            }

            if (conta_zz) { xx = xx + tabla_variables + "</table></font>"; }

            xx = xx + "<hr>";

            // The sugerencias_violeta memo value is printed as stored.
            xx = xx + "(BD ID: " + p_bd_id + ") <b>Sugerencias violeta:</b> " + CS.g.memo("sugerencias_violeta", "") + ".<hr>";

            // rowid is aliased as rel_id so each relation can be shown with its id.
            Cursor c6 = Ser.bd.sql_res(CP.c(), "SELECT rowid AS rel_id, * FROM tablas_relaciones", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>Relaciones entre tablas:</b> (" + "Tablas (tablas_resumen)" + ")<br>";

            while (c6.moveToNext()) {

                xx = xx + "<b>Relación ID:</b> " + c6.getString(c6.getColumnIndex("rel_id")) + "&nbsp;&nbsp;&nbsp;<b>" + c6.getString(c6.getColumnIndex("tabla1_id")) + "</b>." + c6.getString(c6.getColumnIndex("campo1_id")) + " --------- <b>" + c6.getString(c6.getColumnIndex("tabla2_id")) + "</b>." + c6.getString(c6.getColumnIndex("campo2_id")) + "<br>";

            }

            xx = xx + "<br><br><br>";

            c1.close();

            Ser.bd_ocupada_1 = false;

        } catch (Exception e) {

            D.error_Exception(CP.c(), e, false);

        }

        return xx;

    }












    // resumen anónimo
    String tablas_resumen_anonimo(P p, int bd_id, String usuario_id) {

        // Builds an HTML summary of a generic database. It lists every table with its row count,
        // the rows of tablas, the column lists, the _des descriptions, búsquedas, variables and
        // tablas_relaciones. It returns "" for other database types or an empty file path.
        p.donde("Tablas (tablas_resumen_anonimo)");

        // The per-client Cli is read only for the sugerencias_violeta memo value near the end.
        Cli cli = Ser.cli[p.pd.cid];

        String res = "";

        // solo base de datos genérica
        if (!Ser.bd.BD_tipo(p.c(), bd_id).equals("generica")) {
            return "";
        }

        try {

            if (Ser.bd.BD_get_datos(p.c(), bd_id).path_archivo.equals("")) {
                return res;
            }

            // The busy flag is cleared only at the end of this try block. An exception thrown
            // after this point leaves it set, and the early returns above never touch it.
            Ser.bd_ocupada_1 = true;

            // tablas en la base de datos
            Cursor rs = Ser.bd.sql_res(p.c(),"SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name", bd_id);
            if (rs != null) {
                // The header count includes every table; empty tables are counted too.
                res += "<br><b>Tablas en la base de datos:</b> " + rs.getCount() + ".<br>";
                res += "<table cellpadding=2 cellspacing=0>";
                res += "<tr><th></th><th>Tabla</th><th>Registros</th></tr>";
                int contador = 0;
                while (rs.moveToNext()) {
                    // The row count comes from the size of a cursor that selects every row.
                    String sql = "SELECT * FROM " + rs.getString(rs.getColumnIndex("name"));
                    // The name from sqlite_master is put into the SELECT unquoted.
                    Cursor rs_registros_tabla = Ser.bd.sql_res(p.c(), sql, bd_id);
                    int total_registros = rs_registros_tabla.getCount();
                    contador ++;
                    // Tables with no rows get a grey name and an empty count cell, but they still
                    // take a number.
                    if (total_registros > 0) {
                        res += "<tr>";
                        res += "<td>" + contador + "</td>";
                        res += "<td>" + rs.getString(rs.getColumnIndex("name")) + "</td>";
                        res += "<td align=center><font color=#1E90FF><b>" + total_registros + "</b></td>";
                        res += "</tr>";
                    } else {
                        res += "<tr>";
                        res += "<td>" + contador + "</td>";
                        res += "<td><font color=#6b6b6b>" + rs.getString(rs.getColumnIndex("name")) + "</font></td>";
                        res += "<td></td>";
                        res += "</tr>";
                    }
                    rs_registros_tabla.close();
                }
                res += "</table></font>";
            }


            // tablas de datos
            res += "<br><hr>";
            rs = null;
            // Data tables come from tablas ordered by tabla_id.
            String sql = "SELECT * FROM tablas ORDER BY tabla_id";
            D.debug(p.ci(), "#marta66",  "<b>BD ID:</b> " + bd_id + ". <b>SQL:</b> " + sql);
            rs = Ser.bd.sql_res(p.c(),sql, bd_id);
            if (rs != null) {
                int tablas_datos = rs.getCount();
                if (tablas_datos > 0) {
                    res += "<h3>BD ID: " + bd_id + ". BD customer ID: " + usuario_id + ". Tablas de datos (dentro de la tabla TABLAS): " + tablas_datos + ".</h3>";
                    res += "<table cellpadding=2 cellspacing=0><tr><th>EXISTE</th>";
                    String sql2 = "PRAGMA table_info('tablas')";
                    Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                    while (rs2.moveToNext()) {
                        res += "<th>" + rs2.getString(rs2.getColumnIndex("name")) + "</th>";
                    }
                    res += "</tr>";
                    while (rs.moveToNext()) {
                        res += "<tr>";
                        String tabla_id = rs.getString(rs.getColumnIndex("tabla_id"));
                        String existe_txt = "<b>SI</b> existe";
                        // The EXISTE cell reports whether the data table named by this tabla_id is
                        // found in the database.
                        if (!tabla_datos_existe_realmente(p.c(),bd_id, tabla_id)) {
                            existe_txt = "<b>NO EXISTE</b>";
                        }
                        res += "<td>"+existe_txt+"</td>";
                        Cursor rs3 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                        while (rs3.moveToNext()) {
                            String nombre_campo = rs3.getString(rs3.getColumnIndex("name"));
                            // Every column of the tablas row is written as stored except
                            // presentador.
                            String valor = rs.getString(rs.getColumnIndex(nombre_campo));
                            // This is the anonymous summary, so the presentador column of tablas
                            // is replaced by "(confidencial)" in every row.
                            if (nombre_campo.equals("presentador")) {
                                valor = "(confidencial)";
                            }
                            res += "<td>"+valor+"</td>";
                        }
                        res += "</tr>";
                        rs2.close();
                    }
                    res += "</table>";

                    res += "<br>";
                    res += "(BD ID: " + bd_id + ") ";
                    res += "<b>Total tablas de datos:</b> " + tablas_datos + ".";

                } else {
                    res += "<br>";
                    res += "(BD ID: " + bd_id + ") ";
                    res += "<font color=red><b>Esta base de datos no tiene tablas de datos</b></font>.";
                }

                res += "<br><br><hr><br>";

            }

            // campos que podemos usar
            Cursor rs_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info('tablas')", bd_id);
            if (rs_campos != null) {
                while (rs_campos.moveToNext()) {
                    String campo_nombre = rs_campos.getString(rs_campos.getColumnIndex("name"));
                }
                rs_campos.close();
            }

            // tabla tablas
            res += "(<b>BD ID:</b> " + bd_id + ") ";
            res += "<b>Tabla:</b> tablas. <b>Campos:</b><br>";
            rs_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info('tablas')", bd_id);
            List<String> lista = new ArrayList<String>();
            if (rs_campos != null) {
                while (rs_campos.moveToNext()) {
                    String campo_nombre = rs_campos.getString(rs_campos.getColumnIndex("name"));
                    lista.add(campo_nombre);
                }
                rs_campos.close();
            }
            // Names are sorted alphabetically and numbered from 1, and each one is followed by ",
            // ". For example, columns b and a give "(1) a, (2) b, ".
            Collections.sort(lista);
            for (int i=0; i<lista.size(); i++) {
                res += "("+(i+1)+") " + lista.get(i) + ", ";
            }

            // tablas de datos relacionadas
            res += "<br><br>";
            // The tablas cursor is closed before rs is reused for the list of tables.
            if (rs != null) rs.close();
            // This listing of sqlite_master has no ORDER BY.
            rs = Ser.bd.sql_res(p.c(), "SELECT name FROM sqlite_master WHERE (type='table')", bd_id);
            D.debug(p.ci(), "#error4", "<b>BD ID:</b> " + bd_id + ". <b>rs:</b> " + rs);
            while (rs.moveToNext()) {
                String tabla_nombre = rs.getString(rs.getColumnIndex("name"));
                // Only names longer than 4 characters that end in "_des" are listed. For example,
                // "tabla_7_des" qualifies, but a table named exactly "_des" does not.
                if (tabla_nombre.length() > 4) {
                    if (tabla_nombre.substring(tabla_nombre.length() - 4).equals("_des")) {
                        res += "(<b>BD ID:</b> " + bd_id + ") ";
                        res += "<b>Tabla:</b> " + tabla_nombre + ". <b>Campos:</b><br>";
                        String sql2 = "PRAGMA table_info(" + tabla_nombre + ")";
                        Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                        List<String> lista2 = new ArrayList<String>();
                        while (rs2.moveToNext()) {
                            String campo_nombre2 = rs2.getString(rs2.getColumnIndex("name"));
                            lista2.add(campo_nombre2);
                        }
                        rs2.close();
                        Collections.sort(lista2);
                        for (int i = 0; i < lista2.size(); i++) {
                            res += "("+(i+1)+") " + lista2.get(i) + ", ";
                        }
                        res += "<br><br>";
                    }
                }
            }
            res += "<br><hr><br>";
            rs.close();


            // detalle de tablas de datos relacionadas
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas", bd_id);
            // For each tablas row this prints the usable field count, the default order, the data
            // table's column names, and a table of its descriptor rows.
            while (rs.moveToNext()) {
                String tabla_id = rs.getString(rs.getColumnIndex("tabla_id"));
                res += "<b>BD ID:</b> " + bd_id + ". ";
                res += "<b>BD customer ID:</b> " + usuario_id + ". ";
                res += "<b>Tabla datos:</b> tabla_" + tabla_id + ". ";
                // campos_usables comes from tabla_datos with this bd_id.
                res += "<b>Campos:</b> " + tabla_datos(p.c(), bd_id, tabla_id).campos_usables + ". ";
                res += "<b>Orden por defecto:</b> " + rs.getString(rs.getColumnIndex("orden")) + ". ";
                res += "<b>Orden sentido:</b> " + rs.getString(rs.getColumnIndex("orden_sen")) + ". ";
                res += "<br>";
                // The quoted name must match the data table name built above, tabla_ plus
                // tabla_id.
                String sql2 = "PRAGMA table_info('tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "')";
                Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                int i = 0;
                while (rs2.moveToNext()) {
                    i++;
                    res += "<b>" + i + "</b> " + rs2.getString(1) + ".&nbsp;&nbsp;&nbsp;&nbsp;";
                }
                res += "</font>";
                res += "<br><br><br>";
                res += "(BD ID: " + bd_id + ") ";
                res += "<b>Tabla _des:</b> tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "_des:<br>";
                // The descriptor table name is built from the row's tabla_id.
                String sql3 = "SELECT * FROM tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "_des";
                Cursor rs3 = Ser.bd.sql_res(p.c(),sql3, bd_id);
                res += "<table cellpadding=2 cellspacing=0>\n";
                res += "<tr>\n";
                res += "<th></th>";
                res += "<th>ID</th>";
                res += "<th>Customer ID</th>";
                res += "<th>Tipo</th>";
                res += "<th>Formato</th>";
                res += "<th>Posici&oacute;n</th>";
                res += "<th>Buscar</th>";
                res += "<th>Listado</th>";
                res += "<th>Registro</th>";
                res += "<th>Usar</th>";
                res += "<th>Calculado</th>";
                res += "<th>Formula</th>";
                res += "<th>Sugerencias</th>";
                res += "<th>Sugerencias tabla ID</th>";
                res += "<th>Sugerencias campo ID</th>";
                res += "</tr>\n";
                // Description rows are numbered from 0, while the other lists here are numbered
                // from 1.
                i = 0;
                while (rs3.moveToNext()) {
                    res += "<tr style='border: 1px solid black;'>";
                    res += "<td>" + i + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("campo_id")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("campo_alias")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("tipo")) + "</td>";
                    res += "<td>" + rs3.getInt(rs3.getColumnIndex("formato")) + "</td>";
                    res += "<td>" + rs3.getInt(rs3.getColumnIndex("pos")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("buscar")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("listado")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("detalle")) + "</td>";
                    String usar = "SI";
                    // Usar shows SI only when the stored text is exactly "true". NULL or any other
                    // text shows a red NO.
                    if (!"true".equals(rs3.getString(rs3.getColumnIndex("usar")))) {
                        usar = "<font color=red><b>NO<b></font>";
                    }
                    res += "<td>" + usar + "</td>";
                    String calculado = "NO";
                    // Calculado shows SI only when the stored text is exactly "true".
                    if ("true".equals(rs3.getString(rs3.getColumnIndex("calculado")))) {
                        calculado = "<font color=red><b>SI</b></font>";
                    }
                    res += "<td>" + calculado + "</td>";
                    String formula = "NO";
                    // The formula is shown in red unless it is stored as the exact empty string. A
                    // NULL value counts as present and concatenates as "null".
                    if (!"".equals(rs3.getString(rs3.getColumnIndex("formula")))) {
                        formula = "<font color=red><b>" + rs3.getString(rs3.getColumnIndex("formula")) + "</b></font>";
                    }
                    res += "<td>" + formula + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug_tabla")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug_campo")) + "</td>";
                    res += "</tr>";
                    i ++;
                }

                res += "</table>";

                res += "<br><hr>";
            }


            // búsquedas personalizadas
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM busquedas", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>B&uacute;squedas personalizadas (an&oacute;nimo):</b> " + rs.getCount() + ".<br>";
            // The rows of the saved searches table are collected in res2 and added to res only
            // when si becomes true.
            String res2 = "<table cellpadding=2 cellspacing=0>";
            // The count line is always written, but the table itself is added only when at least
            // one row was read.
            boolean si = false;
            while (rs.moveToNext()) {
                res2 += "<tr><td><font style='font-size:70%;'><b>Presentador:</b> <font color=#1E90FF>" + rs.getString(rs.getColumnIndex("presentador")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Tablas:</b> " + rs.getString(rs.getColumnIndex("tablas")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Condici&oacute;n:</b> " + rs.getString(rs.getColumnIndex("condicion")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Color texto:</b> " + rs.getString(rs.getColumnIndex("color_texto")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Color fondo:</b> " + rs.getString(rs.getColumnIndex("color_fondo")) + "</font></td></tr>";
                si = true;
            }
            if (si) {
                res2 += "</table></font>";
                res += res2;
            }
            res += "<hr>";


            // variables
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM variables", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Variables:</b> " + rs.getCount() + ".<br>";
            res2 = "<font style='font-size:70%;'><table cellpadding=2 cellspacing=0>";
            // si is reset so the variables table is added only if variables has rows.
            si = false;
            while (rs.moveToNext()) {
                res2 += "<tr><td><b>Presentador:</b> " + rs.getString(rs.getColumnIndex("presentador")) + ".</td>";
                res2 += "<td><b>Valor:</b> " + rs.getString(rs.getColumnIndex("valor")) + ".</td>";
                res2 += "<td><b>Tabla ID:</b> " + rs.getString(rs.getColumnIndex("tabla_id")) + ".</td>";
                res2 += "<td><b>Campo ID:</b> <font color=#1E90FF>" + rs.getString(rs.getColumnIndex("campo_id")) + "</font>.</td>";
                res2 += "<td><b>Reg ID:</b> " + rs.getString(rs.getColumnIndex("reg_id")) + ".</td></tr>";
                si = true;
            }
            if (si) {
                res2 += "</table></font>";
                res += res2;
            }
            res += "<hr>";


            // sugerencias violeta
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Sugerencias violeta:</b> " + cli.g.memo("sugerencias_violeta", "") + ".";
            res += "<hr>";


            // relaciones de varias tablas
            Cursor rs_relaciones = Ser.bd.sql_res(p.c(), "SELECT rowid AS martaid, * FROM tablas_relaciones", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Relaciones entre tablas:</b> (Tablas (tablas_resumen))<br>";
            while (rs_relaciones.moveToNext()) {
                res += "<b>Relación ID:</b> " + rs_relaciones.getString(rs_relaciones.getColumnIndex("martaid")) + "&nbsp;&nbsp;&nbsp;";
                res += "<b>" + rs_relaciones.getString(rs_relaciones.getColumnIndex("tabla1_id"));
                res += "</b>.";
                res += rs_relaciones.getString(rs_relaciones.getColumnIndex("campo1_id"));
                res += " --------- ";
                res += "<b>" + rs_relaciones.getString(rs_relaciones.getColumnIndex("tabla2_id"));
                res += "</b>.";
                res += rs_relaciones.getString(rs_relaciones.getColumnIndex("campo2_id"));
                res += "<br>";
            }
            res += "<br><br><br>";


            rs.close();
            // Only reached when no exception occurred.
            Ser.bd_ocupada_1 = false;

        } catch (Exception exception) {
            // Errors are logged and not rethrown, so the HTML built before the failure is still
            // returned.
            D.error_Exception(p.c(), exception,false);
        }

        return res;
    }


    // revisa si ya están importadas las tablas de datos de la base de datos de trabajo
    boolean tablas_ya_importadas(P p) {

        // Returns true when at least one row of tablas has a non-empty memo entry for the working
        // database. The query uses the overload without bd_id.
        p.donde("Tablas (tablas_ya_importadas)");

        Cli cli = Ser.cli[p.pd.cid];

        Cursor rs = null;
        boolean res = false;
        int i = 0;
        try {
            // bucle tablas importadas
            rs = Ser.bd.sql_res(p.c(),"SELECT * FROM tablas ORDER BY presentador");
            i = 0;
            // Every tablas row is checked, in name order.
            while (rs.moveToNext()) {
                // The key is bd_alias_trabajo + "_tabla_" + tabla_alias + "_var". For example,
                // alias X and tabla_alias clientes give "X_tabla_clientes_var".
                if (!cli.g.memo(cli.bd_alias_trabajo + "_tabla_" + rs.getString(rs.getColumnIndex("tabla_alias")) + "_var").equals("")) {
                    i ++;
                }
            }
            rs.close();
        } catch (SQLiteException e) {
            D.error_Exception(p.c(), e,false);
        }
        // Only whether i is positive matters, so the loop could stop at the first match without
        // changing the result.
        res = (i > 0);
        return res;
    }

} // end class
