/*
 * Builds SQL WHERE fragments for searches and manages a "modular" condition string kept in the
 * client's search state cli.f_ba. Quick searches split the text into words and AND them together,
 * each word matched with LIKE or, when cf_acentos_ignorar is "true", with LOWER(...) GLOB, across
 * the "nombre" field or the searchable fields listed in tabla_<id>_des. A modular condition is "*"
 * followed by pieces joined with "#YcondiY#", each piece being field, operator and value joined
 * with "#separa#". condicion_modular_crear appends pieces, the humanizar methods render them as
 * HTML, modulo_quitar drops one, and condicion_modular_a_normal turns them into SQL. Values
 * holding "#usuario#" are filled at conversion from cli.f_ba.condicion_modular_valores, which
 * condicion_valor fills by piece index, so the two must stay in the same order.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Has no fields; all state lives in the client object reached through Ser.cli[context.pd.cid], so
 * a fresh instance (as condicion_modular_quitar creates) behaves the same as any other.
 */
public class Condicion {

    /**
     * Matches every word of condi against the single field "nombre". For "foo bar" without accent
     * ignoring the result is "(((nombre LIKE '%foo%')) AND ((nombre LIKE '%bar%')))".
     */
    static String condicion_buscar_archivos(P context, String condi) {
        context.donde="Condicion (condicion_buscar_archivos)";
        Cli cli = Ser.cli[context.pd.cid];
        ArrayList<String> campos = new ArrayList<>();
        campos.add("nombre");
        // Only the exact stored string "true" switches to the GLOB form; any other value keeps
        // LIKE.
        boolean acentos_ignorar = (cli.g.memo("cf_acentos_ignorar").equals("true"));
        // "(1)" is an always-true condition, so an empty search selects every row.
        String return_condi="(1)";
        if (!condi.equals("")) {
            // Splitting on a single space means two spaces in a row give an empty word, whose
            // pattern ('%%' or '**') matches any non-null value.
            String palabra[] = BD.BDst(context.c(), condi).split(" ");
            // The opening "(((" and closing ")))" pair with the ")) AND ((" between words, so the
            // parentheses balance for any number of words.
            return_condi="(((";
            for (int i=0;i<palabra.length;i++) {
                if (i>0) return_condi+=")) AND ((";
                for (int j=0;j<campos.size();j++) {
                    if (j!=0) return_condi+=") OR (";
                    if (acentos_ignorar) {
                        // LOWER is applied to the field because GLOB compares case-sensitively,
                        // unlike LIKE; the word is used exactly as cli.g.acentos_preparar returns
                        // it.
                        String cadena = cli.g.acentos_preparar(context.c(),palabra[i]);
                        D.debug(context.ci(),"#condicion", cadena);
                        return_condi+="LOWER ("+campos.get(j)+") GLOB '*"+cadena+"*'";
                    } else {
                        return_condi+=campos.get(j)+" LIKE '%"+palabra[i]+"%'";
                    } //if (acentos)
                } //for (int j=0;j
            } //for (int i=0;i<
            return_condi+=")))";
        }
        return return_condi;
    }

    /**
     * Matches every word against "etiquetas" plus each searchable field of the table, ORing fields
     * within a word and ANDing words. With fields etiquetas and c1 and the word "ana" the result
     * is "(((etiquetas LIKE '%ana%') OR (c1 LIKE '%ana%')))".
     */
    static String condicion_buscar_en_todo(P context, int tipo, String id_tabla, String condi) {
        context.donde("Condicion (condicion_buscar_en_todo)");
        Cli cli = Ser.cli[context.pd.cid];
        String return_condi="(1)";
        try {
            // Returns before any database query, so an empty search costs nothing and yields the
            // always-true "(1)".
            if (condi.equals("")) return "(1)";
            D.debug(context.ci(),"#acentos #bustodo","<u>ENTRANDO</u>. <b>Buscar:</b> "+condi+". <b>Tabla ID:</b> "+id_tabla);
            ArrayList<String> campos = new ArrayList<>();
            campos.add("etiquetas");
            // Only fields flagged buscar='true' and usar='true', with a non-empty campo and not of
            // type 'fecha', are searched; "etiquetas" is added ahead of them whatever this query
            // returns.
            String sql="SELECT campo_id FROM tabla_"+id_tabla+"_des WHERE (buscar='true') AND (usar='true') AND (tipo != 'fecha') AND (campo!='')";
            // tipo is forwarded unchanged to Ser.bd.sql_res and is not otherwise used here.
            Cursor cr = Ser.bd.sql_res(context.c(),sql,tipo);
            while (cr.moveToNext()) campos.add(cr.getString(cr.getColumnIndex("campo_id")));
            cr.close();
            D.debug(context.ci(),"#condicion", "<b>Campos buscar:</b> "+campos.size());
            if (!condi.equals("")) {
                condi=BD.BDst(context.c(), condi);
                String palabra[] = condi.split(" ");
                return_condi="(((";
                for (int i=0;i<palabra.length;i++) {
                    if (i>0) return_condi+=")) AND ((";
                    for (int j=0;j<campos.size();j++) {
                        if (j!=0) return_condi+=") OR (";
                        return_condi+=campos.get(j)+" LIKE '%"+palabra[i]+"%'";
                    } //for (int j=0;j
                } //for (int i=0;i<
                return_condi+=")))";
            }
            D.debug(context.ci(),"#bustodo #resverA","<u>SALIENDO</u>. <b>Tabla ID:</b> "+id_tabla+". <b>Texto a buscar:</b> "+condi+". <b>Condición</b>: "+return_condi);
        } catch (Exception e) {
            D.error_Exception(context.c(),e,false);
        }
        return return_condi;
    }

    /**
     * Accent-insensitive variant: all searchable fields are joined into one string and each word
     * must appear in it. With fields etiquetas and c1 and words "ana luz" the result is "(LOWER
     * (etiquetas || c1) GLOB '*A*') AND (LOWER (etiquetas || c1) GLOB '*L*')", where A and L are
     * what cli.g.acentos_preparar returns for each word.
     */
    static String condicion_buscar_en_todo_acentos_insensitive(P context, int tipo, String id_tabla, String condi) {
        context.donde("Condicion (condicion_buscar_en_todo_acentos_insensitive)");
        Cli cli = Ser.cli[context.pd.cid];
        String return_condi="(1)";
        try {
            if (condi.equals("")) return "(1)";
            // The flag is only logged here; the GLOB form is used regardless, and the choice of
            // variant is made by condicion_buscar_en_todo_pre.
            boolean acentos_ignorar = (cli.g.memo("cf_acentos_ignorar").equals("true"));
            D.debug(context.ci(),"#acentos #bustodo11","<u>ENTRANDO</u>. <b>Buscar:</b> "+condi+". <b>Acentos discriminar:</b> "+acentos_ignorar+". <b>Tabla ID:</b> "+id_tabla);
            ArrayList<String> campos = new ArrayList<>();
            campos.add("etiquetas");
            // Same field selection as condicion_buscar_en_todo, with "etiquetas" again first in
            // the list.
            String sql="SELECT campo_id FROM tabla_"+id_tabla+"_des WHERE (buscar='true') AND (usar='true') AND (tipo != 'fecha') AND (campo!='')";
            Cursor cr = Ser.bd.sql_res(context.c(),sql,tipo);
            while (cr.moveToNext()) campos.add(cr.getString(cr.getColumnIndex("campo_id")));
            cr.close();
            D.debug(context.ci(),"#condicion", "<b>Campos buscar:</b> "+campos.size());
            if (!condi.equals("")) {
                condi=BD.BDst(context.c(), condi);
                String palabra[] = condi.split(" ");
                return_condi="(";
                for (int i=0;i<palabra.length;i++) {
                    if (i>0) return_condi+=") AND (";
                    // The fields are concatenated with no separator, so a word can match text that
                    // starts at the end of one field and continues into the next.
                    String campos_todos="";
                    for (int j=0;j<campos.size();j++) {
                        if (j>0) campos_todos+=" || ";
                        campos_todos+=campos.get(j);
                    } //for (int j=0;j
                    return_condi+="LOWER ("+campos_todos+") GLOB '*"+cli.g.acentos_preparar(context.c(),palabra[i])+"*'";
                } //for (int i=0;i<
                return_condi+=")";
            }
            D.debug(context.ci(),"#bustodo11 #resverA","<u>SALIENDO</u>. <b>Tabla ID:</b> "+id_tabla+". <b>Texto a buscar:</b> "+condi+". <b>Condición</b>: "+return_condi);
        } catch (Exception e) {
            D.error_Exception(context.c(),e,false);
        }
        return return_condi;
    }

    /**
     * Picks the builder: with accent ignoring on, digit-only input (as judged by
     * cli.g.string_solo_numeros) still goes to the LIKE builder and other input to the GLOB
     * builder; with it off, the LIKE builder is always used.
     */
    String condicion_buscar_en_todo_pre(P context, int tipo, String id_tabla, String condi) {
        context.donde("Condicion (condicion_buscar_en_todo_pre");
        Cli cli = Ser.cli[context.pd.cid];
        boolean acentos_ignorar = (cli.g.memo("cf_acentos_ignorar").equals("true"));
        if (acentos_ignorar) {
            if (cli.g.string_solo_numeros(condi)) {
                // replaceAll treats "####" as a regular expression and condi as a replacement
                // string, so a "$" or "\" in condi is interpreted rather than copied literally.
                return condicion_buscar_en_todo(context.c(),tipo,id_tabla,condi).replaceAll("####",condi);
            } else {
                return condicion_buscar_en_todo_acentos_insensitive(context.c(),tipo,id_tabla,condi).replaceAll("####",condi);
            }
        } else {
            return condicion_buscar_en_todo(context.c(),tipo,id_tabla,condi).replaceAll("####",condi);
        }
    }

    /**
     * Converts a modular condition to SQL. "*precio#separa#=#separa#5#YcondiY#nombre#separa# like
     * #separa#'%#usuario#%'" with user value "ana" at index 1 gives "(precio=5) AND (nombre like
     * '%ana%')".
     */
    String condicion_modular_a_normal(P context, String cond_modu) {
        context.donde("Condicion (condicion_modular_a_normal)");
        Cli cli = Ser.cli[context.pd.cid];
        String return_condi="";
        try {
            // Anything without the leading "*" marker, including the empty string, is treated as
            // no condition.
            if (cond_modu.equals("") || !cond_modu.startsWith("*")) return_condi="(1)";
            else {
                cond_modu = cond_modu.substring(1);
                String condi_cachos[] = cond_modu.split("#YcondiY#");
                D.debug(context.ci(),"#condi99","<u>ENTRANDO</u>. <b>Condición modular:</b> "+cond_modu+". <b>Condición cachos: "+condi_cachos.length);
                for (int i=0;i<=condi_cachos.length-1;i++) {
                    D.debug(context.ci(),"#condi9cacho","<b>Condición modular cacho "+i+":</b> "+condi_cachos[i]);
                    // String.split drops trailing empty strings, so a piece ending in "#separa#"
                    // would have no third element; appending "''" makes the value an empty SQL
                    // string instead.
                    if (condi_cachos[i].endsWith("#separa#")) condi_cachos[i]+="''";
                    String condi_array[] = condi_cachos[i].split("#separa#");
                    D.debug(context.ci(),"#condi9cacho","<b>condi_array.length:</b> "+condi_array.length);
                    // "comienza_por" is stored as an operator word; its value already carries only
                    // a trailing "%" from condicion_modular_crear, so mapping it to LIKE gives a
                    // prefix match.
                    if (condi_array[1].equals("comienza_por")) condi_array[1]=" like ";
                    // "XXX" in stored values stands for a single quote and is turned back into one
                    // before the SQL is built.
                    condi_array[2]=condi_array[2].replaceAll("XXX","'");
                    if (condi_array[2].contains("#usuario#")) {
                        // The user value is taken by piece position i, so
                        // condicion_modular_valores must have at least as many entries as there
                        // are pieces.
                        String valor = cli.f_ba.condicion_modular_valores[i];
                        String valor_sql = BD.BDst(context.c(), valor);
                        // The value is quoted only when the template has no quote of its own and
                        // the value is not numeric, so "=#usuario#" with "42" stays 42 while with
                        // "ana" it becomes 'ana'.
                        if (!condi_array[2].contains("'") && !cli.g.string_solo_numeros(valor_sql)) valor_sql = "'"+valor_sql+"'";
                        condi_array[2]=condi_array[2].replace("#usuario#",valor_sql);
                        D.debug(context.ci(),"#condi98cacho","<b>Usuario escribió en posición "+i+":</b> "+valor);
                        // An empty user answer on a LIKE or "comienza_por" piece drops that piece
                        // entirely rather than matching everything; other operators keep it.
                        if ((valor.equals("")) && (condi_array[1].equals(" like ")))  continue;
                    }
                    String condi_normal = "("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                    D.debug(context.ci(),"#condi988","<b>Condición modular "+i+":</b> "+condi_cachos[i]+". <b>Condición SQL "+i+":</b> "+condi_normal);
                    // Pieces are ANDed in order; if every piece was skipped the check below falls
                    // back to "(1)".
                    if (return_condi.equals("")) return_condi=condi_normal;
                    else return_condi+=" AND "+condi_normal;
                } //for (int i=0;i<=condi_cachos.length
                if (return_condi.equals("")) return_condi="(1)";
            }
        } catch (Exception e) {
            D.error_Exception(context.c(),e,false);
        }
        D.debug(context.ci(),"#condi998","<u>SALIENDO</u>. <b>Condición modular:</b> "+cond_modu+". <b>Condición normal:</b> "+return_condi);
        return return_condi;
    }

    /**
     * Adds the field, operator and value currently in cli.f_ba to the modular condition, first
     * loading a saved search when the request carries "ba_id". The result is left in cli.f_ba; the
     * returned string is always empty.
     */
    String condicion_modular_crear(P context) {
        context.donde("Condicion (condicion_modular_crear)");
        Cli cli = Ser.cli[context.pd.cid];
        String ba_id = cli.g.valor(context.c(),"ba_id");
        D.debug(context.ci(),"#cmc","<u>ENTRANDO</u>. <b>BA ID:</b> "+ba_id+". <b>Tabla ID:</b> "+cli.f_ba.tabla_id+". <b>Campo ID:</b> "+cli.f_ba.campo_id+". <b>Condición:</b> "+cli.f_ba.condicion+". <b>Valor:</b> "+cli.f_ba.buscar+". <b>Modo:</b> "+cli.f_ba.valor_modo);
        if (!ba_id.equals("")) {
            // Single quotes in ba_id are doubled before it is placed in the literal; the row is
            // expected to exist, since moveToFirst's result is not checked.
            Cursor cr = Ser.bd.sql_res(context.c(), "SELECT rowid AS filaid, * FROM busquedas WHERE (filaid='" + ba_id.replace("'", "''") + "')");
            cr.moveToFirst();
            cli.f_ba.condicion_modular = cr.getString(cr.getColumnIndex("condicion"));
            cli.f_ba.ba_id = ba_id;
            // A saved condition without the "*" marker is plain SQL: it goes straight into the
            // result condition for the current level and the modular state is cleared.
            if (!cli.f_ba.condicion_modular.startsWith("*")) {
                cli.f_res.condi[cli.f_res.nivel] = cli.f_ba.condicion_modular;
                cli.f_ba.condicion_modular="";
                cli.f_ba.ba_id = "";
            }
            cli.f_ba.ba_pre = cr.getString(cr.getColumnIndex("presentador"));
            cli.f_ba.tabla_id = cr.getString(cr.getColumnIndex("tablas"));
            // The table presenter is looked up from the table id just read from the saved search.
            cli.f_ba.tabla_pre = cli.tb.tabla_datos(context.c(),cli.f_ba.tabla_id).presentador;
            cr.close();
        }
        D.debug(context.ci(),"#cmc8","<b>Búsqueda avanzada ID:</b> "+ba_id+". <b>Tabla ID:</b> "+cli.f_ba.tabla_id+". <b>Campo ID:</b> "+cli.f_ba.campo_id+". <b>Condición:</b> "+cli.f_ba.condicion+". <b>Condición modular:</b> "+cli.f_ba.condicion_modular);
        final String condi_norma = cli.f_ba.condicion;
        // Nothing is appended when no field was chosen, so calling this only to load a saved
        // search leaves the condition as loaded.
        if (!cli.f_ba.campo_id.equals("")) {
            // Adding a piece clears ba_id, so the edited condition is no longer tied to the saved
            // search row.
            cli.f_ba.ba_id = "";
            String p1 = "", p2 = "";
            // LIKE and NOT LIKE get "%" on both sides for a contains match; "comienza_por" below
            // gets only a trailing "%".
            if ((cli.f_ba.condicion.equals(" like ")) || (cli.f_ba.condicion.equals(" not like "))) {
                p1 = "%";
                p2 = "%";
            }
            if (cli.f_ba.condicion.equals("comienza_por")) {
                p1 = "";
                p2 = "%";
            }
            String fc = "'"; //fc=fecha comillas. Se usa para quitarlas al buscar fechas
            // Values compared with "<" or ">" are left unquoted; with "=" the value 5 is stored as
            // '5' but with " > " as 5.
            if ((condi_norma.equals(" < ")) || (condi_norma.equals(" > "))) fc="";
            String valor = p1+BD.BDst(context.c(), cli.f_ba.buscar)+p2;
            // In "usuario" mode the typed value is discarded and "#usuario#" is stored, to be
            // filled in later by condicion_modular_a_normal.
            if (cli.f_ba.valor_modo.equals("usuario")) valor = p1+"#usuario#"+p2;
            // An empty contains search would otherwise be stored as "%%"; it becomes an empty
            // value, stored as "''" after quoting.
            if (valor.equals("%%")) valor="";
            // For field c3, " like " and "ana" this builds "c3#separa# like #separa#'%ana%'".
            String condi_cacho = cli.f_ba.campo_id+"#separa#"+condi_norma+"#separa#"+fc+valor+fc;
            D.debug(context.ci(),"#cmc8","AQUI. <b>Búsqueda avanzada ID:</b> "+ba_id+". <b>Campo ID:</b> "+cli.f_ba.campo_id+". <b>Condición entera:</b> "+condi_cacho+". <b>Condición modular:</b> "+cli.f_ba.condicion_modular);
            // The first piece gets the "*" marker; later ones are appended after "#YcondiY#".
            if (cli.f_ba.condicion_modular.equals(""))cli.f_ba.condicion_modular="*"+condi_cacho;
            else {
                cli.f_ba.condicion_modular += "#YcondiY#" + condi_cacho;
            }
        } //if (!cli.f_ba.campo_id.equals
        D.debug(context.ci(),"#cmc","<u>SALIENDO</u>. <b>Búsqueda presentador:</b> "+cli.f_res.aux_bus_pre+". <b>Tabla ID:</b> "+cli.f_ba.tabla_id+". <b>Tabla pre:</b> "+cli.f_ba.tabla_pre+". <b>Búsqueda avanzada ID:</b> "+ba_id+". <b>Condición modular:</b> "+cli.f_ba.condicion_modular);
        return "";
    }

    /**
     * Renders each piece as an HTML table row with the field's presenter, a translated operator
     * label and the value. condi_modul must start with the "*" marker, which is removed without
     * checking.
     */
    String condicion_modular_humanizar(P context, String id_tabla, String ba_id, String condi_modul) {
        context.donde("Condicion (condicion_modular_humanizar)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"#cmh","<u>ENTRANDO</u>. <b>Condición modular:</b> "+condi_modul);
        String return_total = "";
        if (!condi_modul.equals("")) {
            condi_modul = condi_modul.substring(1);
            String condi_cachos[]=condi_modul.split("#YcondiY#");
            D.debug(context.ci(),"#cmh","<b>Condición modular cachos:</b> "+condi_cachos.length);
            for (int i=0;i<=condi_cachos.length-1;i++) {
                D.debug(context.ci(),"#cmh","<b>Condición modular cacho "+i+":</b> "+condi_cachos[i]);
                // The -1 limit keeps a trailing empty value, so a piece ending in "#separa#" still
                // yields three elements.
                String condi_array[] = condi_cachos[i].split("#separa#", -1);
                Campo c = cli.campos.campo_datos(context.c(),id_tabla,condi_array[0]);
                String condicion="";
                // Operators not in this list leave the label empty.
                if (condi_array[1].equals(" like ")) condicion = cli.g.lg(context.c(),"contiene");
                if (condi_array[1].equals(" not like ")) condicion = cli.g.lg(context.c(),"contiene_no");
                if (condi_array[1].equals("=")) condicion = cli.g.lg(context.c(),"igual_a");
                if (condi_array[1].equals("!=")) condicion = cli.g.lg(context.c(),"distinto_de");
                if (condi_array[1].equals("comienza_por")) condicion = cli.g.lg(context.c(),"comienza_por");
                if (condi_array[1].equals(" > ")) condicion = cli.g.lg(context.c(),"mayor_que");
                if (condi_array[1].equals(" < ")) condicion = cli.g.lg(context.c(),"menor_que");
                // Quote markers, wildcards and quotes are stripped, so "'%ana%'" is shown as
                // "ana".
                String valor = condi_array[2].replace("XXX","").replace("%","").replace("'","");
                // For date fields a fixed value is stored as milliseconds and is formatted with
                // cf_formato_fecha_tipo; a non-numeric value would make Long.parseLong throw.
                if ((c.tipo.equals("fecha")) && (!valor.equals("#usuario#")) && (!valor.equals("")))
                    valor = Fecha.mili2fecha(context.c(), Long.parseLong(valor), cli.g.memo("cf_formato_fecha_tipo"));
                if (valor.equals("")) valor=cli.g.lg(context.c(),"Vacio");
                if (valor.equals("#usuario#")) valor=cli.g.lg(context.c(),"Pedir_usuario");
                if (Campos.campo_tipo(context.c(),id_tabla,condi_array[0]).equals("fecha"))
                    D.debug(context.ci(),"#cmh","<b>Valor:</b> "+valor+". <b>Formato fecha:</b> "+cli.g.memo("cf_formato_fecha_tipo",""));
                String return_cacho = c.presentador+" "+condicion+" <u>"+valor+"</u>";
                D.debug(context.ci(),"#cmh","<b>Condición humana "+i+":</b> "+return_cacho);
                String clase = "condicion_modular_sin_id"; if (!ba_id.equals("")) clase = "condicion_modular_con_id";
                // A single piece is shown without a delete control; with two or more each row
                // sends a "Condicion modular quitar" request carrying its index as "cual", which
                // condicion_modular_quitar handles.
                if (condi_cachos.length==1) return_total+="<tr>\n<td align='center'>\n<table class='"+clase+"' width='100%' align='center' cellpadding=8><tr>\n" +
                        "<td align='left' width='100%'>"+return_cacho+"</td>\n" +
                        "\n" +
                        "</tr></table>\n" +
                        "</td></tr>\n" +
                        "<tr><td></td></tr>\n";
                else return_total+="<tr>\n<td align='center'>\n<table class='"+clase+"' width='100%' align='center' cellpadding=8 onClick='peticion(\"Condicion modular quitar.XXUIUXX.evento.==.Pulsación botón Valores.XXUIUXX.cual.==."+i+".XXUIUXX.condis_modular_id.==."+ba_id+".XXUIUXX.donde.==."+context.donde+"\")'><tr>\n" +
                        "<td align='left' width='100%'>"+return_cacho+"</td>\n<td style='width:1.6em'><img src='graficos/borrar_bl.png' style='width:1.4em'></td>\n" +
                        "</tr></table>\n" +
                        "</td></tr>\n" +
                        "<tr><td></td></tr>\n";
            } //for (int i=0;i<=condi_cachos.length-
            D.debug(context.ci(),"#cmh","<u>SALIENDO</u>. <b>Condición humanizada:</b> "+return_total);
        }
        return return_total;
    }

    /**
     * Removes the piece whose index arrives as "cual", saves the remaining condition into the
     * saved search row cli.f_ba.ba_id, drops the last memory entry and redraws the advanced search
     * form.
     */
    String condicion_modular_quitar(P context) {
        context.donde("Condicion (condicion_modular_quitar)");
        Cli cli = Ser.cli[context.pd.cid];
        String cual = cli.g.valor(context.c(),"cual");
        D.debug(context.ci(),"","<u>ENTRANDO</u>. <b>Cual:</b> "+cual);
        Condicion adv_funciones = new Condicion();
        cli.f_ba.condicion_modular = adv_funciones.modulo_quitar(context.c(),cual);
        // When the last piece is removed modulo_quitar returns "", and that empty string is what
        // gets written back.
        String sql = "UPDATE busquedas SET condicion='"+BD.BDst(context.c(), cli.f_ba.condicion_modular)+"' WHERE (rowid='"+cli.f_ba.ba_id.replace("'", "''")+"')";
        D.debug(context.ci(),"","<b>UPDATE</b>. <b>SQL:</b> "+sql);
        Ser.bd.sql(context.c(),sql);
        A.aaa.memoria_quitar_ultimo(context.c());
        return new Buscar().BA_pantalla_form(context.c());
    }

    /**
     * Stores the value the user entered for one "#usuario#" piece, at the index given by
     * "variable", then shows the data-entry screen again.
     */
    String condicion_valor(P context) {
        context.donde("Condicion (condicion_valor)");
        Cli cli = Ser.cli[context.pd.cid];
        String origen = cli.g.valor(context.c(),"origen");
        String variable = cli.g.valor(context.c(),"variable");
        String valor = cli.g.valor(context.c(),"valor");
        String valor_humano = valor;
        // Calendar values arrive as milliseconds; a readable date is kept alongside the raw value,
        // which is what condicion_modular_a_normal later puts into the SQL.
        if (origen.equals("calendario")) valor_humano=Fecha.mili2fecha(context.c(),Long.parseLong(valor),cli.g.memo("cf_formato_fecha_tipo"));
        // A missing or unreadable "variable" defaults to index 0.
        int i = cli.g.valor_int(context.c(),"variable",0);
        D.debug(context.ci(),"#cv99","<u>ENTRANDO</u>. <b>i:</b> "+i+". <b>Valor humanizado "+i+":</b> "+valor_humano+". <b>Valor:</b> "+valor);
        cli.f_ba.condicion_modular_valores[i]=valor;
        cli.f_ba.condicion_modular_valores_humanizados[i]=valor_humano;
        return new Buscar().BA_pantalla_pedir_datos(context.c());
    }

    /**
     * Renders only piece i as HTML; for a "#usuario#" piece it shows just field and operator so
     * the user can supply the value.
     */
    String modulo_humanizar(P context, String id_tabla, int i, String condi_modul) {
        context.donde("Condicion (modulo_humanizar)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"#mh","<u>ENTRANDO</u>. <b>Tabla ID:</b> "+id_tabla+". <b>Condición modular:</b> "+condi_modul);
        String humanizado = "";
        if (!condi_modul.equals("")) {
            condi_modul = condi_modul.substring(1);
            String condi_cachos[]=condi_modul.split("#YcondiY#");
            // i must be a valid piece index; this method does not check the range.
            String condi_array[] = condi_cachos[i].split("#separa#", -1);

            D.debug(context.ci(),"#mh","<b>Condición modular cacho "+i+":</b> "+condi_cachos[i]+". <b>Condición:</b> "+condi_array[1]);
            String campo_pre = cli.campos.campo_datos(context.c(),id_tabla,condi_array[0]).presentador;
            String condicion="";
            if (condi_array[1].equals(" like ")) condicion = cli.g.lg(context.c(),"contiene");
            if (condi_array[1].equals(" not like ")) condicion = cli.g.lg(context.c(),"contiene_no");
            if (condi_array[1].equals("=")) condicion = cli.g.lg(context.c(),"igual_a");
            if (condi_array[1].equals("!=")) condicion = cli.g.lg(context.c(),"distinto_de");
            if (condi_array[1].equals("comienza_por")) condicion = cli.g.lg(context.c(),"comienza_por");
            if (condi_array[1].equals(" > ")) condicion = cli.g.lg(context.c(),"mayor_que");
            if (condi_array[1].equals(" < ")) condicion = cli.g.lg(context.c(),"menor_que");
            String valor_origen = condi_array[2];
            // Any "#usuario#" in the stored value makes the piece "pedir"; otherwise it is "fijo".
            String valor_tipo = "fijo"; if (valor_origen.contains("#usuario#")) valor_tipo = "pedir";
            String valor = condi_array[2].replace("XXX","").replace("%","").replace("#usuario#","").replace("'","");
            // For date fields the cleaned value goes through cli.g.cadena_a_long before
            // formatting, including the empty value left by a "#usuario#" piece.
            if (Campos.campo_tipo(context.c(),id_tabla,condi_array[0]).equals("fecha")) {
                D.debug(context.ci(), "#mh", "<b>Valor:</b> " + valor + ". <b>Formato fecha:</b> " + cli.g.memo("cf_formato_fecha_tipo", ""));
                valor = Fecha.mili2fecha(context.c(), cli.g.cadena_a_long(context.c(),valor), cli.g.memo("cf_formato_fecha_tipo",""));
            }
            String humanizado_cacho = "<b>"+campo_pre+"</b> "+condicion;
            if (valor_tipo.equals("fijo")) humanizado_cacho = "<b>"+campo_pre+"</b> "+condicion+" <span class='editable'>"+valor+"</span>";
            D.debug(context.ci(),"#mh","<b>Condición modular "+i+":</b> "+condi_cachos[i]+". <b>Condición SQL "+i+":</b> "+humanizado_cacho);
            humanizado+=humanizado_cacho;
            D.debug(context.ci(),"#mh","<u>SALIENDO</u>. <b>Condición legible de salida:</b> "+humanizado);
        }
        return humanizado;
    }

    /**
     * Returns the modular condition without piece "cual".
     * "*a#separa#=#separa#1#YcondiY#b#separa#=#separa#2" with cual "0" gives
     * "*b#separa#=#separa#2".
     */
    String modulo_quitar(P context, String cual) {
        context.donde("Condicion (modulo_quitar)");
        Cli cli = Ser.cli[context.pd.cid];
        int cual_int = cli.g.cadena_a_int(context.c(),cual);
        D.debug(context.ci(),"#mq","<u>ENTRANDO</u>. <b>Condición modular ID:</b> "+cli.f_ba.ba_id+". <b>Condición modular:</b> "+cli.f_ba.condicion_modular+". <b>Quitar el elemento:</b> "+cual);
        String return_condi = "";
        // With no condition at all the result is "(1)"; removing the only piece gives "", and an
        // index that matches no piece keeps every piece.
        if (!cli.f_ba.condicion_modular.equals("")) {
            String condi_modular = cli.f_ba.condicion_modular.substring(1);
            String condi_cachos[]=condi_modular.split("#YcondiY#");
            String return_condi_temp="";
            for (int i=0;i<=condi_cachos.length-1;i++) {
                String condi_array[] = condi_cachos[i].split("#separa#", -1);
                String condi_normal = "("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                D.debug(context.ci(),"","<b>Condición modular "+i+":</b> "+condi_cachos[i]+". <b>Condición SQL "+i+":</b> "+condi_normal);
                if (cual_int!=i) {
                    if (return_condi_temp.equals("")) return_condi_temp=condi_cachos[i];
                    else return_condi_temp+="#YcondiY#"+condi_cachos[i];
                } else
                    D.debug(context.ci(),"","Localizada la cual");
            } //for (int i=0;i<=condi_cachos.length
            if (!return_condi_temp.equals("")) return_condi="*"+return_condi_temp;
        } else return_condi="(1)";
        D.debug(context.ci(),"#mq","<u>SALIENDO</u>. <b>Condición de salida:</b> "+return_condi);
        return return_condi;
    }

    /**
     * Returns the field id of piece "cual", or "" when there is no condition or no piece at that
     * index.
     */
    String modulo_campo_id(P context, int cual, String tabla_id) {
        context.donde("Condicion (modulo_campo_id)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"#field","<u>ENTRANDO</u>. <b>Condición modular:</b> "+cli.f_ba.condicion_modular+". <b>Elemento del que se busca el campo ID:</b> "+cual);
        String return_condi = "";
        if (!cli.f_ba.condicion_modular.equals("")) {
            String condi_modular = cli.f_ba.condicion_modular.substring(1);
            String condi_cachos[]=condi_modular.split("#YcondiY#");
            String condi_normal;
            return_condi = "";
            for (int i=0;i<=condi_cachos.length-1;i++) {
                String condi_array[] = condi_cachos[i].split("#separa#", -1);
                condi_normal="("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                D.debug(context.ci(),"","<b>Subcondición modular "+i+":</b> "+condi_cachos[i]+". <b>Subcondición SQL "+i+":</b> "+condi_normal);
                // The loop does not stop at a match; the last assignment wins, which is the single
                // piece with that index.
                if (i==cual) {
                    return_condi=condi_array[0];
                    D.debug(context.ci(),"#field","Encontrado. <b>Tabla ID:</b> "+tabla_id+". <b>condi_array[0]:</b> "+condi_array[0]+". <b>Campo ID</b> "+return_condi+". <b>Condición cacho "+i+":</b> "+condi_cachos[i]);
                }
            }
        } else
            return_condi="";
        return return_condi;
    }

    /**
     * Returns the field presenter of piece i by looking up its field id in table tabla_id, or ""
     * when the condition is empty or i is out of range.
     */
    String modulo_presentador(P context, int i, String tabla_id) {
        context.donde("Condicion (modulo_presentador)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"","<u>ENTRANDO</u>. <b>Var.condicion_modular:</b> "+cli.f_ba.condicion_modular+". <b>Elemento del que se busca el presentador:</b> "+i);
        String return_condi = "";
        if (!cli.f_ba.condicion_modular.equals("")) {
            String condi_modular = cli.f_ba.condicion_modular.substring(1);
            String condi_cachos[]=condi_modular.split("#YcondiY#");
            String condi_normal;
            return_condi = "";
            for (int i1=0;i1<=condi_cachos.length-1;i1++) {
                String condi_array[] = condi_cachos[i1].split("#separa#", -1);
                condi_normal="("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                D.debug(context.ci(),"","<b>Condición modular "+i1+":</b> "+condi_cachos[i1]+". <b>Condición SQL "+i1+":</b> "+condi_normal);
                if (i1==i) {
                    return_condi=cli.campos.campo_datos(context.c(),tabla_id,condi_array[0]).presentador;
                    D.debug(context.ci(),"","Encontrado. <b>Tabla ID:</b> "+tabla_id+". <b>condi_array[0]:</b> "+condi_array[0]+". <b>Presentador</b> "+return_condi+". <b>Condición cacho "+i1+":</b> "+condi_cachos[i1]);
                }
            }
            D.debug(context.ci(),"","<u>SALIENDO</u>. <b>Presentador:</b> "+return_condi);
        } else
            return_condi="";
        return return_condi;
    }

    /**
     * Returns "usuario" when piece i's value holds "#usuario#" and "fijo" otherwise, including
     * when the condition is empty or i matches no piece.
     */
    String modulo_tipo(P context, int i, String tabla_id) {
        context.donde("Condicion (modulo_tipo)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"#mt","<u>ENTRANDO</u>. <b>Tabla ID:</b> "+tabla_id+". <b>Búsqueda avanzada condición modular:</b> "+cli.f_ba.condicion_modular+". <b>Módulo de la condición modular de la que se busca el tipo:</b> "+i);
        String return_tipo = "";
        if (!cli.f_ba.condicion_modular.equals("")) {
            String condi_modular = cli.f_ba.condicion_modular.substring(1);
            String condi_cachos[]=condi_modular.split("#YcondiY#");
            String condi_normal;
            return_tipo = "fijo";
            for (int i1=0;i1<=condi_cachos.length-1;i1++) {
                String condi_array[] = condi_cachos[i1].split("#separa#", -1);
                condi_normal="("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                D.debug(context.ci(),"","<b>Condición modular "+i1+":</b> "+condi_cachos[i1]+". <b>Condición SQL "+i1+":</b> "+condi_normal);
                if (i1==i) {
                    if (condi_array[2].contains("#usuario#")) return_tipo="usuario";
                    D.debug(context.ci(),"#mt","Encontrado. <b>i:</b> "+i1+". <b>Tabla ID:</b> "+tabla_id+". <b>condi_array[0]:</b> "+condi_array[0]+". <b>condi_array[2]:</b> "+condi_array[2]+". <b>Tipo:</b> "+return_tipo+". <b>Condición cacho "+i1+":</b> "+condi_cachos[i1]);
                }
            }
            D.debug(context.ci(),"","<u>SALIENDO</u>. <b>Tipo:</b> "+return_tipo);
        } else
            return_tipo="fijo";
        return return_tipo;
    }

    /**
     * Returns the indices of the pieces in the current modular condition, or an empty list when
     * there is none.
     */
    ArrayList<Integer> modulo_usuario_valores(P context) {
        context.donde("Condicion (modulo_usuario_valores)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"#muv","<u>ENTRANDO</u>. <b>c.res.condicion_modular:</b> "+cli.f_ba.condicion_modular);
        ArrayList<Integer> return_valores = new ArrayList<Integer>();
        if (!cli.f_ba.condicion_modular.equals("")) {
            String condi_modular = cli.f_ba.condicion_modular.substring(1);
            String condi_cachos[]=condi_modular.split("#YcondiY#");
            String condi_normal;
            for (int i=0;i<=condi_cachos.length-1;i++) {
                String condi_array[] = condi_cachos[i].split("#separa#", -1);
                condi_normal="("+condi_array[0]+condi_array[1]+condi_array[2]+")";
                D.debug(context.ci(),"#muv","<b>Condición modular "+i+":</b> "+condi_cachos[i]+". <b>Condición SQL "+i+":</b> "+condi_normal);
                String condi_array1[] = condi_cachos[i].split("#separa#");
                D.debug(context.ci(),"","Encontrado valor usuario. <b>Módulo:</b> "+i);
                // Every piece index is added, whatever its value holds, so for three pieces the
                // list is 0, 1, 2.
                return_valores.add(i);
            }
            D.debug(context.ci(),"","<u>SALIENDO</u>. <b>Total pedir usuario:</b> "+return_valores.size());
        }
        return return_valores;
    }

}
