/*
 * Manages record tags. Tag names are listed in the etiquetas table. Each data table tabla_<id>
 * keeps a record's tags in its etiquetas column as bracketed names joined together, such as
 * [rojo][azul]. The reserved markers [**Checkbox_checked**] and [**Favoritos**] hold the checkbox
 * and favourite states in that same column. Every handler picks its Cli through Ser.cli[p.pd.cid],
 * reads request values with c.g.valor, runs SQL through Ser.bd and returns either screen HTML, a
 * string starting with "JS: " for the page, or alert text. The current table and record are
 * c.f_res.tabla_id and c.f_res.reg_id at index c.f_res.nivel, and the tag being managed is kept in
 * c.etiqueta between requests. Screen buttons call peticion with a request name followed by
 * name.==.value pairs joined by .XXUIUXX., for example Etiqueta borrar or Etiquetas filtrar.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Has no fields, so a new Etiquetas() can be created wherever one is needed. The two screen
 * builders pantalla_etiquetas and pantalla_etiquetas_gestionar are static and can be called
 * without an instance.
 */
public class Etiquetas {



    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Duplica las comillas simples para usar el texto dentro de un literal SQL
    private static String sql_escapar(String texto) {
        // Doubling makes a quote part of the SQL literal instead of ending it, so O'Brien becomes
        // O''Brien. A null argument returns null.
        return texto == null ? null : texto.replace("'", "''");
    }

    // Nombre entre comillas dobles de la tabla de datos tabla_<id>
    private static String sql_tabla(String tabla_id) {
        // String.valueOf turns a null id into the text null instead of throwing, and any embedded
        // double quote is doubled. For id 7 the result is "tabla_7", double quotes included, which
        // is used as a quoted identifier.
        return "\"tabla_" + String.valueOf(tabla_id).replace("\"", "\"\"") + "\"";
    }

    // Convierte los caracteres especiales del texto en entidades HTML
    private static String html_escapar(String texto) {
        if (texto == null) return "";
        // The ampersand is replaced first so the & of entities added by the later replacements is
        // not escaped a second time. For example, <a&b> becomes &lt;a&amp;b&gt;, and null gives an
        // empty string.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;").replace("\\", "&#92;")
                .replace("\r", "&#13;").replace("\n", "&#10;");
    }

    // Escapa el texto para usarlo dentro de un literal JavaScript entre comillas
    private static String js_escapar(String texto) {
        if (texto == null) return "";
        // Backslashes are doubled first so the backslashes inserted before quotes stay single. For
        // example, it's becomes it\'s, and a line break becomes the two characters \n.
        return texto.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Cambia el color fondo y estado checkbox
    String checkbox_on_off(P p) {
        // Toggles the [**Checkbox_checked**] marker on the row of the current table whose rowid
        // arrives as the reg_id request value. Returns a JS call fg_checkbox(reg_id, state,
        // colour) so the page can repaint that row. res stays empty if any step throws.
        String res="";
        p.donde("Etiquetas (checkbox_on_off)");

        Cli c=Ser.cli[p.pd.cid];
        String reg_id= c.g.valor(p.c(), "reg_id");
        String sql;
        try {
            // Recuperar color_fondo de la tabla datos
            Tabla tabla=new Tablas().tabla_datos(p.c(), c.f_res.tabla_id[c.f_res.nivel]);

            // Cursor cursor_registro: Busco si el registro tiene la etiqueta [**Checkbox_checked**]
            sql="SELECT * FROM tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" WHERE (rowid='"+sql_escapar(reg_id)+"')";
            Cursor cursor_registro= Ser.bd.sql_res(p.c(), sql);
            // moveToFirst must run before getString. If no row has this rowid, the column read
            // fails, and the catch leaves res empty with nothing updated.
            cursor_registro.moveToFirst();
            String registro_etiquetas=cursor_registro.getString(cursor_registro.getColumnIndex("etiquetas"));
            D.debug(p.ci(), "#check", "<b>SQL:</b> " + sql + ". <b>Etiquetas:</b> " + registro_etiquetas + ". <b>Color fondo:</b> " + tabla.color_fondo + ". <b>Resultados:</b> " + cursor_registro.getCount());
            cursor_registro.close();

            // Encontrado
            if (!registro_etiquetas.contains("[**Checkbox_checked**]")) {
                // Variante ON
                sql="UPDATE tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" SET etiquetas='"+sql_escapar(registro_etiquetas)+"[**Checkbox_checked**]"+"' WHERE (rowid='"+sql_escapar(reg_id)+"')";
                // The marker is appended to the existing, escaped tag string, so [rojo] is stored
                // as [rojo][**Checkbox_checked**]. The ON answer sends 1 together with the fixed
                // Ser.COLOR_FONDO_CHECKED colour.
                Ser.bd.sql(p.c(), sql);
                res= "JS: fg_checkbox('"+reg_id+"', 1, '"+ Ser.COLOR_FONDO_CHECKED +"');\n";
            } else {
                // Variante OFF
                registro_etiquetas=registro_etiquetas.replace("[**Checkbox_checked**]", "");
                sql="UPDATE tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" SET etiquetas='"+sql_escapar(registro_etiquetas)+"' WHERE (rowid='"+sql_escapar(reg_id)+"')";
                Ser.bd.sql(p.c(), sql);
                // Removing every copy of the marker turns [rojo][**Checkbox_checked**] back into
                // [rojo]. The page receives 0 and the table's own color_fondo, which was read
                // before the toggle for this branch.
                res= "JS: fg_checkbox('"+reg_id+"', 0, '"+tabla.color_fondo+"');\n";
            }
            D.debug(p.ci(), "#check", "<b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error etiqueta Checkbox");
        }
        return res;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Recorre toda la tabla actual y desmarca todos los checkank checkbox
    String checkboxes_uncheck(P p) {
        // Clears the marker from every row of the table given by the tabla_id request value in one
        // statement. Then redraws the checkbox summary so its counts reflect the change.
        p.donde("Etiquetas (checkboxes_uncheck)");

        Cli c=Ser.cli[p.pd.cid];
        String sql;

        String tabla_id= c.g.valor(p.c(), "tabla_id");
        D.debug(p.ci(), "#check", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id);
        try {
            // Quitar etiquetas
            sql="UPDATE "+ sql_tabla(tabla_id) +" SET etiquetas=REPLACE(etiquetas, '[**Checkbox_checked**]', '')";
            // No WHERE clause is needed, because SQL REPLACE leaves rows without the marker
            // unchanged and removes every occurrence in rows that have it.
            Ser.bd.sql(p.c(), sql);
            D.debug(p.ci(), "#check", "<b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error etiqueta Checkbox");
        }
        // pantalla_checkboxes reads tabla_id from the same request, so the summary describes the
        // table just updated. It is built even when the update failed.
        return pantalla_checkboxes(p.c());   // Pantalla resultados de Checked y Unchecked
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Añade una etiqueta nueva al sistema. No la asigna al registro.
    String etiqueta_anadir(P p) {
        // Registers a new tag name without assigning it to any record. An existing name brings up
        // an alert dialog instead of a second row.
        p.donde("Etiquetas (etiqueta_anadir)");

        Cli c=Ser.cli[p.pd.cid];
        String etiqueta= c.g.valor(p.c(), "etiqueta");
        String sql;
        try {
            D.debug(p.ci(), "", "*(Pulsación botón <b>Etiqueta añadir</b>). <b>Etiqueta:</b> " + etiqueta);

            // Buscar etiqueta
            sql="SELECT * FROM etiquetas WHERE (etiqueta='"+sql_escapar(etiqueta)+"')";
            Cursor cursor_etiqueta= Ser.bd.sql_res(p.c(), sql);
            int tot_etiqueta= cursor_etiqueta.getCount();
            cursor_etiqueta.close();

            // A count above zero means a row with exactly this name already exists in etiquetas.
            if (tot_etiqueta>0) {
                // ALERTA
                c.g.dialogo_alerta(p.c(), c.g.lg(p.c(), "atencion"), c.g.lg(p.c(), "Etiqueta_existe"));
            } else {
                // ADELANTE
                sql = "INSERT INTO etiquetas (etiqueta) VALUES ('"+sql_escapar(etiqueta)+"')";
                Ser.bd.sql(p.c(), sql);
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        // Returned after success, duplicate or error alike, so the user always lands back on the
        // tag list built by the static pantalla_etiquetas.
        return pantalla_etiquetas(p.c());  // Vuelve a la pantalla Etiqueta del registro
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Se llama desde Pantalla etiqueta menu.
    // Borra la etiqueta de la tabla etiquetas.
    // Borra la etiqueta de todas las tablas.
    String etiqueta_borrar(P p) {
        // Works in two calls that share c.p_dialogo_confirmar. With nothing stored, it shows a
        // confirmation dialog and stores p.c() there. The next call finds the stored value, clears
        // it, and deletes c.etiqueta from etiquetas and from every data table listed in tablas.
        p.donde("Etiquetas (etiqueta_borrar)");

        Cli c=Ser.cli[p.pd.cid];
        String sql;

        String modo=c.g.valor(p.c(), "modo");
        String tot_registros= c.g.valor(p.c(), "tot_registros");    // Conteo registros si hay que borrar
        String tot_tablas= c.g.valor(p.c(), "tot_tablas");    // Conteo tablas si hay que borrar
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Etiqueta:</b> " + c.etiqueta + ". <b>Modo:</b> " + modo);

        try {
            if (c.p_dialogo_confirmar!=null) {
                // The stored value replaces p, so the deletion runs with the context saved when
                // the dialog was shown. Clearing the field means a later call starts over with the
                // dialog.
                p=c.p_dialogo_confirmar.c();
                c.p_dialogo_confirmar=null;

                // Borrar etiqueta de todo 1
                sql = "DELETE FROM etiquetas WHERE (etiqueta='"+ sql_escapar(c.etiqueta)+"')";
                D.debug(p.ci(), "", "<b>Borramos la etiqueta de la tabla etiquetas:</b> " + sql);
                // The name is removed from the tag list before the per-table cleanup. If a later
                // update throws, the name is already gone, and the catch returns an empty string.
                Ser.bd.sql(p.c(), sql);

                String que_tabla_id;

               // Borrar etiqueta de todo 2
                sql = "SELECT * FROM tablas";
                Cursor cur_tablas = Ser.bd.sql_res(p.c(), sql);
                // Each tablas row names one data table tabla_<tabla_id>. The LIKE filter limits
                // the update to rows holding [tag], and replace drops every bracketed copy, so
                // [a][tag][b] becomes [a][b].
                while (cur_tablas.moveToNext()) {
                    que_tabla_id = cur_tablas.getString(cur_tablas.getColumnIndex("tabla_id"));

                    sql = "UPDATE tabla_"+ que_tabla_id +" SET etiquetas = replace(etiquetas, '["+ sql_escapar(c.etiqueta)+"]', '') WHERE (etiquetas LIKE '%["+ sql_escapar(c.etiqueta)+"]%')";
                    D.debug(p.ci(), "", "<b>SQL:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);
                }
                cur_tablas.close();

                // El Resultado: El borrado de la etiqueta ha finalizado y debemos mostrar pantalla etiquetas
                return pantalla_etiquetas(p.c());  // Vuelve a la pantalla Etiqueta del registro
            } else {
                // The tag name and both counts are HTML-escaped because they are placed in the
                // dialog markup. The counts are the values pantalla_etiqueta_ajustes computed and
                // attached to its delete button.
                AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('<b>"+ html_escapar(c.etiqueta) +":</b> "+ c.g.lg(p.c(), "Etiqueta_borrar_de")+ " "+ c.g.lg(p.c(),"Tablas")+ ": "+html_escapar(tot_tablas)+ ". "+ c.g.lg(p.c(),"Registros")+ ": "+html_escapar(tot_registros)+ "<br><br>"+c.g.lg(p.c(), "Desea_continuar")+"')");
                // Saved only after the dialog is shown. The method then returns an empty string,
                // leaving the dialog as the visible result of this first call.
                c.p_dialogo_confirmar=p.c();
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return "";
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Marcar - Desmarcar registro como favorito
    // Cambia el estado checkbox del favorito si es necesario
    String etiqueta_favorito(P p) {
        // Toggles [**Favoritos**] on the current record from c.f_res at its nivel, with the same
        // append and replace steps as checkbox_on_off. Returns fg_favorito(1) when the marker was
        // added and fg_favorito(0) when it was removed.
        String res="";
        p.donde("Etiquetas (etiqueta_favorito)");

        Cli c=Ser.cli[p.pd.cid];
        String sql;

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");
        try {
            D.debug(p.ci(), "", "*(Pulsación botón <b>Etiqueta favorito</b>)");

            // Cursor cursor_registro: Busco si el registro tiene la etiqueta [**Favoritos**]
            sql="SELECT * FROM tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" WHERE (rowid='"+ c.f_res.reg_id[c.f_res.nivel]+"')";
            Cursor cursor_registro= Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(), "", "<b>SQL:</b> " + sql + ". <b>Resultados:</b> " + cursor_registro.getCount());

            // Encontrado
            cursor_registro.moveToFirst();
            // The column is read before the cursor is closed. With no matching row this read
            // fails, and the method returns an empty string.
            String registro_etiquetas=cursor_registro.getString(cursor_registro.getColumnIndex("etiquetas"));
            cursor_registro.close();
            if (!registro_etiquetas.contains("[**Favoritos**]")) {
                // Variante ON
                sql="UPDATE tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" SET etiquetas='"+sql_escapar(registro_etiquetas)+"[**Favoritos**]"+"' WHERE (rowid='"+ c.f_res.reg_id[c.f_res.nivel]+"')";
                Ser.bd.sql(p.c(), sql);
                // This entry is marked as a favorite
                res= "JS: fg_favorito(1)";
            } else {
                // Variante OFF
                registro_etiquetas=registro_etiquetas.replace("[**Favoritos**]", "");
                sql="UPDATE tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" SET etiquetas='"+sql_escapar(registro_etiquetas)+"' WHERE (rowid='"+ c.f_res.reg_id[c.f_res.nivel]+"')";
                Ser.bd.sql(p.c(), sql);
                // This entry is not marked as a favorite
                res= "JS: fg_favorito(0)";
            }
            D.debug(p.ci(), "", "<b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error etiqueta Favoritos");
        }
        return res;
    }



    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    String etiquetas_div(P p, String filtrar, String modo) {
        // Devuelve solo el DIV que después se refrescará con JavaScript.
        // Si filtrar no es vacío solo devuelve las que coinciden con %filtrar%
        // Si el modo registro devuelve etiquetas con funcionalidad poner a un registro dado: "etiqueta_poner"
        // Si el modo menu devuelve etiquetas con funcionalidad: "Pantalla etiqueta menu"

        String html="";
        p.donde("Etiquetas (etiquetas_div)");

        Cli c=Ser.cli[p.pd.cid];
        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        // Each entry is one clickable <td> cell, later laid out in rows by c.g.tabla_html_botones.
        ArrayList<String> lshtml = new ArrayList<>();
        String sql="";

        String condicion="";
        // Two queries run when filtering. An exact LIKE without wildcards decides whether to offer
        // creating the typed name, and then %filtrar% lists every tag containing it. For example,
        // typing casa with only mi casa stored shows the create button above the mi casa entry.
        if (!filtrar.equals("")) {
            condicion="(etiqueta LIKE '"+sql_escapar(filtrar)+"')";
            sql="SELECT * FROM etiquetas WHERE "+condicion;
            Cursor cetqfil= Ser.bd.sql_res(p.c(), sql);
            cetqfil.getCount();
            if (cetqfil.getCount()==0) {
                // The create button calls the page's etiqueta_anadir() function written by
                // pantalla_etiquetas_gestionar. That function sends the text currently in the
                // etiqueta_buscar box.
                html="<br><table align='center'><tr><td class='boton b_azul' onClick='etiqueta_anadir()'> "+html_escapar(filtrar)+" ("+c.g.lg(p.c(), "Etiqueta_crear_nueva")+ ")</td></tr></table><br>";
            }
            cetqfil.close();
            condicion="(etiqueta LIKE '%"+sql_escapar(filtrar)+"%')";
        } else {
            // (1) is always true, so an empty filter lists every tag.
            condicion="(1)";
        }


        // PRINT TODAS LAS etiquetas
        html+="<table align='center' width='90%'>";
        // COLLATE NOCASE orders names regardless of letter case, so alfa, Beta and gamma keep that
        // order.
        sql="SELECT * FROM etiquetas WHERE "+condicion+" ORDER BY etiqueta COLLATE NOCASE";
        Cursor cursor_etiquetas= Ser.bd.sql_res(p.c(), sql);
        String html2="";
        while (cursor_etiquetas.moveToNext()) {
            // Only the exact mode value registro produces buttons that assign the tag through
            // Etiqueta poner. Any other value, including empty, produces buttons that open
            // Pantalla etiqueta menu for that tag.
            if (modo.equals("registro")) {
                // MODO PONER el nombre etiqueta es usable para asignarla al registro
                html2 = "<td valign='middle' class='etiqueta_grande' onClick='peticion(\"Etiqueta poner.XXUIUXX.evento.==.Pulsación botón ETIQUETA.XXUIUXX.etiqueta.==." + html_escapar(js_escapar(cursor_etiquetas.getString(cursor_etiquetas.getColumnIndex("etiqueta")))) + ".XXUIUXX.donde.==." + p.donde + "\")'>"
                        + "<table align='center'  width='100%'><tr><td align='center' style='width:1.4em'><img src='graficos/tag_" + Ser.icono_coletilla + ".png' style='width:1.4em'></td>"
                        + "<td class='etiqueta' align='center'>" + html_escapar(cursor_etiquetas.getString(cursor_etiquetas.getColumnIndex("etiqueta"))) + "</td></tr></table>"
                        + "</td>";
            } else {
                // MODO menu al pulsar la etiqueta entramos en la Pantalla_etiqueta_menu para gestionarla
                html2 = "<td valign='middle' class='etiqueta_grande' onClick='peticion(\"Pantalla etiqueta menu.XXUIUXX.etiqueta.==." + html_escapar(js_escapar(cursor_etiquetas.getString(cursor_etiquetas.getColumnIndex("etiqueta")))) + ".XXUIUXX.donde.==." + p.donde + "\")'>"
                        + "<table align='center'  width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/config.png' style='width:1.4em'></td>"
                        + "<td class='etiqueta' align='center'>" + html_escapar(cursor_etiquetas.getString(cursor_etiquetas.getColumnIndex("etiqueta"))) + "</td></tr></table>"
                        + "</td>";
            }
            // Tag names in onClick are JS-escaped for the peticion string and then HTML-escaped
            // for the attribute, because the browser decodes entities before running the script.
            // For example, a'b is written as a&#92;&#39;b in the markup and read as a\'b by the
            // script.
            lshtml.add(html2);
        }
        cursor_etiquetas.close();

        // Two columns are used by default and three when Device reports a horizontal orientation.
        int tot_col=2;
        if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
            tot_col=3;
        }

        // The button grid goes inside the outer table opened before the query, and that table is
        // closed right after.
        html=html+c.g.tabla_html_botones(p.c(), 80, lshtml, tot_col, 5.0, "Botones etiquetas");
        html=html+"</table>";   // Fin de la tabla global
        return html;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    String etiquetas_filtrar(P p) {
        // Answers the management screen's keystroke requests. It rebuilds only the tag grid for
        // the typed text and the mode value, and returns a JS call that replaces the contents of
        // the etiquetas_botones div.
        p.donde("Etiquetas (etiquetas_filtrar)");

        Cli c=Ser.cli[p.pd.cid];
        String etiqueta = c.g.valor(p.c(), "etiqueta");
        // Solo devuelve las que coinciden con %filtrar%
        String modo= c.g.valor(p.c(), "modo");

        String html=new Etiquetas().etiquetas_div(p.c(), etiqueta, modo);
        // The HTML passes through c.g.js before being put inside the double-quoted argument of
        // fg_id_html.
        html= "JS: fg_id_html('etiquetas_botones', \""+ c.g.js(html) +"\")";
        return html;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Añade una etiqueta que potencialmente ya existe.
    String etiqueta_poner(P p) {
        // Assigns an existing tag to the current record. If the record already holds [tag], the
        // alert from dialogo_alerta is returned; otherwise [tag] is appended and the Resultados
        // list view is returned.
        String res="";
        p.donde("Etiquetas (etiqueta_poner)");

        Cli c=Ser.cli[p.pd.cid];
        String etiqueta = c.g.valor(p.c(), "etiqueta");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Etiqueta:</b> " + etiqueta);

        try {
            // Buscar en el registro dado if ya existe la etiqueta
            String sql = "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE (rowid='" + c.f_res.reg_id[c.f_res.nivel] + "')";
            Cursor cursor_registro = Ser.bd.sql_res(p.c(), sql);
            cursor_registro.moveToFirst();
            String etiquetas_hay = cursor_registro.getString(cursor_registro.getColumnIndex("etiquetas"));
            cursor_registro.close();

            // This is a plain substring test on the bracketed name, so [casa] is found in
            // [rojo][casa] but not in [casas].
            if (etiquetas_hay.contains("[" + etiqueta + "]")) {
                // ALERTA porque ya existe la etiqueta
                res=c.g.dialogo_alerta(p.c(), c.g.lg(p.c(), "atencion"), etiqueta + ": " + c.g.lg(p.c(), "Etiqueta_existe"));
            } else {
                // ADELANTE. Hay que ponerle la etiqueta al registro
                sql = "UPDATE tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " SET etiquetas='" + sql_escapar(etiquetas_hay) + "[" + sql_escapar(etiqueta) + "]" + "' WHERE (rowid='" + c.f_res.reg_id[c.f_res.nivel] + "')";
                // Appending after the escaped current value keeps earlier tags, so [rojo] becomes
                // [rojo][casa].
                Ser.bd.sql(p.c(), sql);
                // Mostramos el registro con la etiqueta aplicada, Resultados menu ya que hemos modificado el registro
                // NO añadir abajo contenido adicional despues de resultados_ver(), es RETURN !!!
                res=new Resultados().resultados_ver(p.c());
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return res;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Quita la etiqueta indicada del registro actual
    String etiqueta_quitar(P p) {
        // Removes the tag given by the etiqueta request value from the current record and hides
        // the page element etiqueta_<etiqueta_id>. A Cliente local request has the JS run at once
        // through AA.aa.jrun and returns an empty string. Any other client receives the call as a
        // JS: string.
        String res="";
        p.donde("Etiquetas (etiqueta_quitar)");

        Cli c=Ser.cli[p.pd.cid];
        String etiqueta=c.g.valor(p.c(), "etiqueta");
        String etiqueta_id= c.g.valor(p.c(), "etiqueta_id");
        D.debug(p.ci(), "#tag", "<u>ENTRANDO</u>. <b>Etiqueta:</b> " + etiqueta + ". <b>Etiqueta ID:</b> " + etiqueta_id);
        try {
            // Obtenemos la lista de etiquetas actuales y quitar la etiqueta
            String sql= "SELECT * FROM tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" WHERE (rowid='"+ c.f_res.reg_id[c.f_res.nivel]+"')";
            Cursor cur= Ser.bd.sql_res(p.c(), sql);

            cur.moveToFirst();
            String etiquetas_hay = cur.getString(cur.getColumnIndex("etiquetas"));
            cur.close();
            D.debug(p.ci(), "#tag", "<b>etiqueta:</b> " + etiqueta + ". <b>etiquetas_hay:</b> " + etiquetas_hay);
            // replace drops every copy of [tag], so a tag stored twice on the record disappears
            // with this single call.
            etiquetas_hay=etiquetas_hay.replace("["+etiqueta+"]", "");

            // Actualizar el registro. Los quitamos todos
            sql= "UPDATE tabla_"+ c.f_res.tabla_id[c.f_res.nivel]+" SET etiquetas='"+sql_escapar(etiquetas_hay)+"' WHERE (rowid='"+ c.f_res.reg_id[c.f_res.nivel]+"')";
            D.debug(p.ci(), "#tag", "<b>etiquetas_hay:</b> " + etiquetas_hay + ". <b>SQL:</b> " + sql);
            Ser.bd.sql(p.c(), sql);

            // Con Javscript quitamos la etiqueta de la pantalla
            if (p.pd.cliente.equals("Cliente local")) {
                AA.aa.jrun(p.c(), "fg_id_ocultar('etiqueta_"+etiqueta_id+"')");
            } else {
                res="JS: fg_id_ocultar('etiqueta_"+etiqueta_id+"')";
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error etiqueta quitar");
        }
        return res;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Da un nuevo nombre la etiqueta dada. Cambiará en TODOS los registros donde sea la etiqueta.
    String etiqueta_renombrar(P p, String etiqueta_valor_anterior, String nuevo_valor) {
        // Renames a tag only when nuevo_valor is not yet registered. On success it returns an
        // empty string. If the name is taken, it returns ALERTA: plus the localised message, which
        // pantalla_etiqueta_ajustes hands straight back.
        String res="";
        p.donde("Etiquetas (etiqueta_renombrar)");

        Cli c=Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#tag0", "<u>ENTRANDO</u>. <b>Etiqueta:</b> " + nuevo_valor + ". <b>Etiqueta valor anterior:</b> " + etiqueta_valor_anterior);

        String sql;
        try {
            // Buscar la etiqueta
            sql="SELECT * FROM etiquetas WHERE (etiqueta='"+sql_escapar(nuevo_valor)+"')";
            Cursor cetq_existe= Ser.bd.sql_res(p.c(), sql);

            // Zero rows means the new name is free. The cursor is closed on both branches before
            // any further query.
            if (cetq_existe.getCount() == 0) {
                cetq_existe.close();
                // Renombrar la etiqueta en la tabla etiquetas
                sql = "UPDATE etiquetas SET etiqueta = '" + sql_escapar(nuevo_valor) + "' WHERE (etiqueta = '" + sql_escapar(etiqueta_valor_anterior) + "')";
                D.debug(p.ci(), "", "Renombrando la etiqueta en la tabla etiquetas. <b>SQL:</b> " + sql + ".");
                Ser.bd.sql(p.c(), sql);

                // Reemplazar la etiqueta en el resto de tablas
                String que_tabla_id;
                sql = "SELECT * FROM tablas";
                Cursor cur_tablas = Ser.bd.sql_res(p.c(), sql);
                // For each data table, [old] is swapped for [new] only in rows whose etiquetas
                // contain [old]. Renaming viejo to nuevo turns [rojo][viejo] into [rojo][nuevo].
                while (cur_tablas.moveToNext()) {
                    que_tabla_id = cur_tablas.getString(cur_tablas.getColumnIndex("tabla_id"));
                    sql = "UPDATE tabla_" + que_tabla_id + " SET etiquetas = replace(etiquetas, '[" + sql_escapar(etiqueta_valor_anterior) + "]', '[" + sql_escapar(nuevo_valor) + "]') WHERE (etiquetas LIKE '%[" + sql_escapar(etiqueta_valor_anterior) + "]%')";
                    D.debug(p.ci(), "", "Reemplazando la etiqueta en la tablas de datos. <b>SQL:</b> " + sql + ".");
                    Ser.bd.sql(p.c(), sql);
                }
                cur_tablas.close();
            } else {
                // No se puede renombrar la etiqueta porque ya existe
                res = "ALERTA:" + c.g.lg(p.c(), "Etiqueta_existe");
                D.debug(p.ci(), "", "La etiqueta " + nuevo_valor + " ya existe");
                cetq_existe.close();
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error etiqueta quitar");
        }
        return res;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    // Pantalla principal para el checkbox
    String pantalla_checkboxes(P p) {
        // Builds the checkbox summary for the table named by the tabla_id request value. It counts
        // rows with and without the marker, shows both counts, and offers buttons to list each
        // group and to uncheck all. A button is left out when its count is zero.
        p.donde("Etiquetas (pantalla_checkbox)");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>" + new Cli().res_debug(p.c()));

        Cli c=Ser.cli[p.pd.cid];

        c.pant.dialogo_normal_abierto_set(p.c(), false);

        String sql;
        String tabla_id= c.g.valor(p.c(), "tabla_id");

        String html="<script id='javascript_local'>\n"
                + "function inicio() {\n"
                + "\thtml_cargado(0, '"+p.donde+"');\n"
                + "}\n"
                + "\n\n"
                + "</script>\n\n\n";

        html=html+c.pant.cab(p.c(), c.f_res.tabla_pre[c.f_res.nivel] + ". Checkbox", false)
                +"<table width='86%' align='center' cellpading=0 cellspacing=0><tr><td>";

        // The two counts split the table by the marker. A row whose etiquetas is NULL fails both
        // LIKE and NOT LIKE, so it is counted in neither.
        sql="SELECT * FROM "+ sql_tabla(tabla_id) +" WHERE (etiquetas LIKE '%[**Checkbox_checked**]%')";
        Cursor cchecked= Ser.bd.sql_res(p.c(), sql);
        int checked= cchecked.getCount();
        cchecked.close();
        String plural_checked="";
        // Builds the language key from the count: 1 gives Registro, while 0 or 5 give Registros.
        if (checked!=1) {plural_checked="s";}
        sql="SELECT * FROM "+ sql_tabla(tabla_id) +" WHERE (etiquetas NOT LIKE '%[**Checkbox_checked**]%')";
        Cursor cunchecked= Ser.bd.sql_res(p.c(), sql);
        int unchecked= cunchecked.getCount();
        cunchecked.close();
        String plural_unchecked="";
        if (unchecked!=1) {plural_unchecked="s";}

        html=html+"<br><table align='center' cellpadding='3em'>"
                + "<tr>"
                + "<td><img src='graficos/checkbox_on_negro.png' style='width:1.3em'></td>"
                + "<td>"+ checked +" "+c.g.lg(p.c(), "Registro"+plural_checked)+ "</td>"
                + "</tr>"
                + "<tr>"
                + "<td><img src='graficos/checkbox_off_negro.png' style='width:1.3em'></td>"
                + "<td>"+ unchecked +" "+c.g.lg(p.c(), "Registro"+plural_unchecked)+ "</td></tr></table><br><hr><br>";
        try {
            // Don't show checked button if zero
            ArrayList<String> lshtml = new ArrayList<>();
            String html2="";
            if (checked>0) {
                // The listing button sends the same condition used for counting, URL-encoded, as
                // condi_universal for Resultados: Ver. The list it opens therefore matches the
                // number shown.
                html2 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"Resultados: Ver.XXUIUXX.evento.==.Pulsación botón CHECKED.XXUIUXX.condi_universal.==."+ c.g.url_codificar("(etiquetas LIKE '%[**Checkbox_checked**]%')") +".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center' width='100%'><tr>"
                        + "<td align='center' style='width:2.2em'><img src='graficos/gafas_blanco.png' style='width:2.2em'></td>"
                        + "<td align='center' style='width:1.3em'><img src='graficos/checkbox_on_negro.png' style='width:1.3em'></td>"
                        + "<td class='b_interior_bl' align='center'>Checkbox ON: <font color='orange'>" + checked + "</font></td>"
                        + "</tr></table>"
                        + "</td>\n";
                lshtml.add(html2);
            }

            // This empty cell is always added, so the grid has at least one entry even when both
            // counts are zero.
            html2="<td></td>\n";
            lshtml.add(html2);

            // Don't show unchecked button if zero
            if (unchecked>0) {
                html2 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"Resultados: Ver.XXUIUXX.evento.==.Pulsación botón UNCHECKED.XXUIUXX.condi_universal.==."+ c.g.url_codificar("(etiquetas NOT LIKE '%[**Checkbox_checked**]%')") +".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center' width='100%'><tr>"
                        + "<td align='center' style='width:2.2em'><img src='graficos/gafas_blanco.png' style='width:2.2em'></td>"
                        + "<td align='center' style='width:1.3em'><img src='graficos/checkbox_off_negro.png' style='width:1.3em'></td>"
                        + "<td class='b_interior_bl' align='center'>Checkbox OFF: <font color='orange'>" + unchecked + "</font></td>"
                        + "</tr></table>"
                        + "</td>\n";
                lshtml.add(html2);
            }

            // The two blank cells add space before the Uncheck button. That button posts
            // Checkboxes uncheck with this tabla_id and is only offered when some row is checked.
            if (checked>0) {
                // Uncheck (acción)
                html2="<td>&nbsp;</td>\n";
                lshtml.add(html2);
                html2="<td>&nbsp;</td>\n";
                lshtml.add(html2);
                html2 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"Checkboxes uncheck.XXUIUXX.evento.==.*Pulsación botón Checkbox desmarcar"
                        + ".XXUIUXX.tabla_id.==." + tabla_id
                        + ".XXUIUXX.donde.==." + p.donde
                        + "\")'>"
                        + "<table align='center' width='100%'><tr>"
                        + "<td align='left' style='width:4.4em'><img src='graficos/checkbox_off_negro.png'  style='width:1.6em'></td>"
                        + "<td class='b_interior_bl' align='center'>Uncheck: <font color='orange'>" + checked + "</font></td>"
                        + "</tr></table>"
                        + "</td>\n";
                lshtml.add(html2);
            }

            html=html+c.g.tabla_html_botones(p.c(), 0, lshtml, 1, 5.0, "Subpantalla menu resultados")+"\n";
            html=html+"<br><br>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        html=html+"</td></tr></table>\n";

        return html;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    String pantalla_etiqueta_ajustes(P p) {
        // Shows the settings screen for one tag. It first applies a pending rename, then counts
        // the data tables and records that carry the tag. Finally it renders an editable name and
        // a delete button that passes those counts on to etiqueta_borrar.
        String res="";
        p.donde("Etiquetas (pantalla_etiqueta_ajustes)");

        Cli c=Ser.cli[p.pd.cid];

        // Si se ha especificado la etiqueta...
        if (!c.g.valor(p.c(), "etiqueta").equals("")) {
            // A request that names a tag overrides c.etiqueta. Otherwise the tag kept from an
            // earlier request is used, as happens on the follow-up from the rename dialog.
            c.etiqueta=c.g.valor(p.c(), "etiqueta");   // Normalmente no hará falta pero ahora si está disponible
        }
        D.debug(p.ci(), "#tag", "<u>ENTRANDO</u>. <b>Etiqueta:</b> " + c.etiqueta);

        String variable=c.g.valor(p.c(), "variable");
        String valor=c.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#tag", "Variable: "+variable+". Valor: "+valor);

        // Hay que guardar la etiqueta como variable conocida si se ha renombrado
        if (!variable.equals("")) {
            // Only etiqueta_nombre, the variable the rename button gives the text dialog, is
            // handled. Any other value skips straight to drawing the screen.
            switch (variable) {
                case "etiqueta_nombre":
                    // c.etiqueta is updated only after a successful rename, so a name that already
                    // exists leaves the session on the old tag.
                    res = etiqueta_renombrar(p.c(), c.etiqueta, valor);

                    // Error al renombrar
                    if (!res.equals("")) return res;

                    // Renombrado con éxito, actualizar variable sesión
                    c.etiqueta = valor;
                    res = "";
                    break;
            }
        }

        // Recuperar las tablas y buscar en todas las coincidencias con la etiqueta actual
        // dentro del campo etiqueta de cada registro. No distingue letra mayuscula o minuscula por like.
        // Clausula "LIKE" incensible a Mayúsculas/minúsculas (case-insensitive)
        Cursor ctablas= Ser.bd.sql_res(p.c(), "SELECT * FROM tablas");

        // tottab counts tables with at least one match, and totregs sums their matching rows.
        // Matches of 3, 0 and 2 give tottab 2 and totregs 5.
        int totregs=0, tottab=0, totcondition_registros;
        while (ctablas.moveToNext()) {

            // The LIKE condition finds [tag] anywhere in etiquetas, so a record counts once
            // however many copies it holds.
            totcondition_registros=c.tb.tabla_nu_resultados(p.c(), c.bd_id_trabajo,
                    "tabla_" + ctablas.getString(ctablas.getColumnIndex("tabla_id")),
                    "(etiquetas LIKE '%[" + sql_escapar(c.etiqueta) + "]%')", "");
            if (totcondition_registros > 0) {
                tottab++;
                totregs += totcondition_registros;
            }
        }
        ctablas.close();

        String html="";
 
        try {	
            html="<script id='javascript_local'>\n"
                    + "function inicio() {\n"
                    + "   html_cargado(0, '"+p.donde+"');\n"
                    + "}\n"
                    + "\n\n"
                    + "</script>\n\n\n";

            // The header and the displayed name are HTML-escaped. The dialog's contenido value
            // goes through c.g.jsp because it sits inside the peticion string.
            html=html+ c.pant.cab(p.c(), c.g.lg(p.c(), "Etiqueta")+": <font color='#ffbc5e'>" + html_escapar(c.etiqueta) + "</font>", false);

            html=html+ "<br><br>"
                    // Renombrar etiqueta
                    + "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==."
                    + "*Pulsación botón ETIQUETA RENOMBRAR"
                    + ".XXUIUXX.proCorto.==.true"
                    + ".XXUIUXX.peticion_sig.==.Pantalla etiqueta menu"
                    + ".XXUIUXX.presentador.==." + c.g.lg(p.c(), "Nuevo_nombre")
                    + ".XXUIUXX.contenido.==." + c.g.jsp(c.etiqueta)
                    + ".XXUIUXX.variable.==.etiqueta_nombre"
                    + ".XXUIUXX.donde.==." + p.donde
                    + "\")'>"
                    + "<tr>"
                    + "<td align='center' style='word-wrap:break-word;'>"
                    + c.g.lg(p.c(), "Nombre_actual") + ":" + Ser.lapiz_icono + "<br>"
                    + "<span class='editable'>" + html_escapar(c.etiqueta) + "</span></td></tr></table>"
                    + "<br><br>"
                    + "<table align='center'>"
                    + "<tr><td valign='middle' class='boton b_negro' onClick='peticion(\"Etiqueta borrar.XXUIUXX.evento.==.*Pulsación botón ETIQUETA BORRAR"
                    + ".XXUIUXX.tot_registros.==." + totregs
                    + ".XXUIUXX.tot_tablas.==." + tottab
                    + ".XXUIUXX.proCorto.==.true"
                    + ".XXUIUXX.donde.==." + p.donde
                    + "\")'>"
                    + "<table><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_negro' align='center'>" + c.g.lg(p.c(), "borrar") + "</td>"
                    + "</tr></table>"
                    + "</td></tr></table>\n";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            html="";
        }
        return html;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    public static String pantalla_etiquetas(P p) {
        // Builds the main tag screen. It has a button to the management screen and one button per
        // registered tag that starts a simple search on records containing that name.
        p.donde("Etiquetas (pantalla_etiquetas)");

        Cli c=Ser.cli[p.pd.cid];

        // Reset de todo
        String reset= c.g.valor(p.c(), "reset");
        // Only the exact text true triggers c.inicio_todo before the screen is built.
        if (reset.equals("true")) {
            c.inicio_todo(p.c(), true);
        }

        Hashtable <String, String> rs_variables = new Hashtable <String, String>();
        rs_variables=c.g.entradas(p.c(), p.pd.variables);

        String modo= c.g.valor(p.c(), "modo");
        D.debug(p.ci(), "", "<b>Modo:</b> " + modo);

        // The cursor stays open while the header is built; its row count decides the extra
        // spacing, and the loop below reads it and then closes it.
        Cursor cetqs= Ser.bd.sql_res(p.c(), "SELECT * FROM etiquetas ORDER BY etiqueta COLLATE NOCASE");
        int totetqs= cetqs.getCount();

        String html="";

        try {
            html="<script id='javascript_local'>\n"
                    + "function inicio() {\n"
                    + "\thtml_cargado(0, '"+p.donde+"');\n"
                    + "}\n"
                    + "\n\n"
                    + "</script>\n\n\n";

            html=html + c.pant.cab(p.c(), c.g.lg(p.c(), "Etiquetas"), false);

            // Se añade más espacio si no hay etiquetas
            html=html+ "<br>";
            if (totetqs==0) {
                html=html+"<br>";
            }

            // PRINT PANTALLA etiquetas
            html=html+"<div class='div_max'>"

                    + "<table align='center'>"
                    + "<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla etiquetas gestionar"
                    + ".XXUIUXX.evento.==.Pulsación botón ETIQUETAS GESTIONAR"
                    + ".XXUIUXX.donde.==." + p.donde
                    + "\")'>"
                    + "<table><tr><td align='center' style='width:1.6em'><img src='graficos/config_bl.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Etiquetas") + "</td></tr></table>"
                    + "</td></tr></table>"
                    
                    + "</div>"
                    + "<br>";

            ArrayList<String> lshtml = new ArrayList<>();
            String html2="";
            // The search condition puts the name between % wildcards. It passes through c.g.jss
            // and c.g.js_string before being placed into the request text as condi_universal.
            while (cetqs.moveToNext()) {
                // Búsqueda con la etiqueta
                html2="<td valign='middle' class='etiqueta_grande' style='cursor:pointer' onClick='peticion(\"BUSCAR. Busqueda sencilla operacion inicio"
                        + ".XXUIUXX.evento.==.Pulsación botón ETIQUETA LUPA"
                        + ".XXUIUXX.condi_universal.==." + c.g.js_string("(etiquetas LIKE '%"+c.g.jss(cetqs.getString(cetqs.getColumnIndex("etiqueta")))+"%')")
                        + ".XXUIUXX.donde.==." + p.donde
                        + "\")'>"

                        + "<table align='center'  width='100%'><tr>"
                        + "<td align='center' style='width:1.6em'><img src='graficos/lupa_gris.png' style='width:1.2em'></td>"
                        + "<td class='etiqueta' align='center'>" + html_escapar(cetqs.getString(cetqs.getColumnIndex("etiqueta"))) + "</td></tr></table>"
                        + "</td>";
                lshtml.add(html2);
            }
            cetqs.close();

            int tot_col=2;
            if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
                tot_col=3;
            }

            html=html+c.g.tabla_html_botones(p.c(), 80, lshtml, tot_col, 5.0, "Etiquetas");

            html=html+"</table>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    public static String pantalla_etiquetas_gestionar(P p) {
        // Builds the tag management screen. Every keyup in the search box sends Etiquetas filtrar,
        // and the plus and magnifier icons focus the box and filter. The etiquetas_botones div is
        // filled once with the unfiltered list from etiquetas_div in the request's mode.
        p.donde("Etiquetas (pantalla_etiquetas_gestionar)");

        Cli c=Ser.cli[p.pd.cid];

        String modo= c.g.valor(p.c(), "modo");
        D.debug(p.ci(), "", "<b>Modo:</b> " + modo);
        String html="";

        try {
            Etiquetas lib=new Etiquetas();
            // inicio() focuses the search box. etiqueta_anadir(), used by the create button from
            // etiquetas_div, sends nothing when the box is empty. filtrar() sends the current text
            // as etiqueta so etiquetas_filtrar can redraw the div.
            html="<script id='javascript_local'>\n"
                    + "function inicio() {\n"
                    + "   document.getElementById('etiqueta_buscar').focus();\n"
                    + "   html_cargado(0, '"+p.donde+"');\n"
                    + "}\n"
                    + "\n\n"

                    + "function etiqueta_anadir() {\n"
                    + "   cual = document.getElementById('etiqueta_buscar').value;\n"
                    + "   if (cual != '') {\n"
                    + "       peticion('Etiqueta anadir"
                    + ".XXUIUXX.evento.==.*Pulsación botón AÑADIR ETIQUETA: '+cual+'"
                    + ".XXUIUXX.etiqueta.==.'+cual+'"
                    + ".XXUIUXX.donde.==." + p.donde
                    + "');\n"
                    + "   }\n"

                    + "}\n"
                    + "\n\n"

                    + "function escribir() {\n"
                    + "   document.getElementById('etiqueta_buscar').focus();\n"
                    + "   filtrar();\n"
                    + "}\n"
                    + "\n\n"

                    + "function filtrar() {\n"
                    + "   valor = document.getElementById('etiqueta_buscar').value;\n"
                    + "   peticion('Etiquetas filtrar"
                    + ".XXUIUXX.evento.==.*Pulsación botón ETIQUETA FILTRAR: '+valor+'"
                    + ".XXUIUXX.proCorto.==.true"
                    + ".XXUIUXX.donde.==." + p.donde + ""
                    + ".XXUIUXX.etiqueta.==.'+valor);\n"
                    + "}\n"
                    + "\n\n"
                    + "</script>\n\n\n";

            html=html + c.pant.cab(p.c(), c.g.lg(p.c(), "Etiquetas"), false);

            // The etiquetas_botones id must match the id that etiquetas_filtrar targets, since
            // later filtering replaces only this div's contents.
            html=html + "<br>"

                    + "<div class='div_max'>"
                    + "<table align='center' cellspacing='0' cellpadding='3' class='buscar_tr'>" +
                    "<tr><td>" +
                    "&nbsp;<input id='etiqueta_buscar' type='text' size='12' value='' style='border:none; border-color:transparent;' onKeyUp='filtrar()'></td>"

                    + "<td onClick='escribir()'>&nbsp;<img src='graficos/plus_negro.png' style='width:1.4em'>&nbsp;<img src='graficos/lupa_gris.png' style='width:1.4em'>&nbsp;&nbsp;</td>"

                    + "</tr></table>"
                    + "</div>"

                    + "<br>"

                    // Esta será la parte que se actualizará al filtrar las etiquetas
                    + "<div id='etiquetas_botones'>"
                    + lib.etiquetas_div(p.c(), "", modo)
                    + "</div>";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            html="";
        }
        return html;
    }

    
}
