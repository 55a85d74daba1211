/*
 * Builds the HTML screens and dialogs for browsing the rows of one user table that match a search,
 * reading them from SQLite through Android cursors in pages of 15. Browsing state lives in the
 * per-client cli.f_res arrays, indexed by cli.f_res.nivel, so following a relation opens a new
 * level while the earlier ones keep their table, condition and counts. resultados_ver is the hub:
 * it merges request parameters into that state, counts the matches and picks the grid,
 * single-record or list screen. Paging, relation jumps, bulk replace and field-visibility edits
 * change the state, then return through resultados_ver or a "Resultados: Ver" request. A static
 * helper turns URLs, e-mail addresses, phone numbers and #tags inside field text into clickable
 * links.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold a little state between calls, in rs and aux_id; every screen method first
 * resolves its client as Ser.cli[pc.pd.cid] and works on that client's f_res level arrays.
 */
public class Resultados {
    /**
     * Cursor over the table's row in the tablas catalogue, used by
     * pantalla_resultados_en_una_tabla to read the stored sort columns; that method closes it
     * before the data rows are queried.
     */
    public Cursor rs;
    public Cursor reg;
    public ArrayList<String> botones = new ArrayList<String>();
    String html_aux;
    /**
     * Rowid of the row being rendered in the list loop, rewritten for each row, so after a listing
     * it holds the id of the last row shown.
     */
    String aux_id = "";

    /**
     * Builds the hidden "go to" dialog; registro_o_listado decides where its last-page button
     * jumps, and the list script's f_dialogo_ir_a_resultados_ver shows it.
     */
    String dialogo_ir_a_resultados(P pc, String registro_o_listado) {
        String dialogo;
        int ultimo;

        pc.donde("Resultados (dialogo_ir_a_resultados)");
        Cli cli = Ser.cli[pc.pd.cid];
        // For example, 37 results give 37 % 15 = 7, so ultimo = 37 - 7 = 30, the zero-based start
        // of the last page (rows 31-37); 45 results give 0, which becomes 15, so ultimo = 30 (rows
        // 31-45).
        ultimo = cli.f_res.resultados[cli.f_res.nivel] % 15;
        if (ultimo == 0) ultimo = 15; // Si resultados es múltiplo de 15, la última página empieza 15 antes
        ultimo = cli.f_res.resultados[cli.f_res.nivel] - ultimo;
        // Desde un registro se salta al último registro, no a la primera posición de la última página
        if (registro_o_listado.equals("registro")) ultimo = cli.f_res.resultados[cli.f_res.nivel];

        // Clicking the dark backdrop calls fg_dialogos_cerrar, while the inner table calls
        // fg_no_propagar_click so clicks inside the box do not reach the backdrop and close it;
        // the first button jumps to 0, the middle one passes -10 and the last one passes ultimo.
        dialogo = "<div id='dialogo_ir_a_resultados' class='modal1' " +
                "onClick='fg_dialogos_cerrar(0, \""+pc.donde+"\")'><br>\n" +
                "<table class='modal0-content-mensaje' " +
                "onClick='fg_no_propagar_click(event)' " +
                "style='max-width:80%; color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +
                "<tr><td><table cellpadding=11 cellspacing=0>" +
                "<tr>" +
                "<td align='center' colspan=4>1 - " + cli.f_res.resultados[cli.f_res.nivel] + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td align='center' style='cursor:pointer' onClick='fg_ir_a(0)'><img src='graficos/pagina_primera_boton.png' style='width:1.5em'></td>\n" +
                "\n" +
                "<td><input id='dialogo_ir_a_input' type='number' style='width:4em'></td>\n" +
                "\n" +
                "<td align='center' style='cursor:pointer' onClick='fg_ir_a(-10)'><img src='graficos/menu_ir_a.png' style='width:1.5em'></td>\n" +
                "\n" +
                "<td align='center' style='cursor:pointer' " +
                "onClick='fg_ir_a(" + ultimo + ")'>" +
                "<img src='graficos/pagina_ultima_boton.png' style='width:1.5em'></td>\n" +
                "\n" +
                "</tr></table>\n" +
                "<br></td></tr></table>\n" +
                "</div>\n\n\n";

        return dialogo;
    }

    /**
     * Builds the hidden options menu of a result list, opened by the list script's menu_ver; each
     * option row sends a request for the current level's table, and several labels show the
     * current match count.
     */
    String dialogo_menu_resultados(P pc) {
        String dialogo;
        String tablas_options, registros = "", margen = "";

        pc.donde("Resultados (dialogo_menu_resultados)");
        Cli cli = Ser.cli[pc.pd.cid];

        D.debug(pc.ci(), "", "<u>ENTRANDO</u>" + cli.res_debug(pc.c()));

        // Only the web client narrows the menu: with a side strip of 10 the style becomes
        // max-width:78%, that is 98 minus twice the strip.
        if (pc.pd.cliente.equals("Cliente web"))
            margen = ";max-width:" + (98 - Cli.cliente_web_ancho_franja_lateral * 2) + "%";

        // Opciones con las demás tablas, para copiar o mover los resultados
        tablas_options = "<option value='vacio'>" + cli.g.lg(pc.c(), "Tablas") + "</option>";
        // Reads every table in the catalogue, sorted by display name ignoring case, to fill the
        // copy and move selectors.
        Cursor rs_tablas = Ser.bd.sql_res(pc.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
        while (rs_tablas.moveToNext()) {
            // The table being browsed is left out, so records can only be copied or moved to a
            // different table.
            if (!rs_tablas.getString(rs_tablas.getColumnIndex("tabla_id")).equals(cli.f_res.tabla_id[cli.f_res.nivel])) {
                tablas_options += "<option value='" + rs_tablas.getString(rs_tablas.getColumnIndex("tabla_id")) + "'>" +
                        rs_tablas.getString(rs_tablas.getColumnIndex("presentador")) + "</option>";
            }
        }
        // The option markup is complete here, so the same string can be inserted into both
        // selectors further down.
        rs_tablas.close();

        dialogo = "<div id='dialogo_registros_menu' class='dialogo_fondo' " +
                "onClick='fg_dialogos_cerrar(0, \""+pc.donde+"\")'>" +
                "<table cellpadding=11 cellspacing=0 " +
                "class='dialogo_esq_sup_dcha' " +
                "onClick='fg_no_propagar_click(event)' " +
                "style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "" + margen + "'>";

        // Each group of rows sits in its own try: if building it throws, the method returns the
        // markup built so far, and the rows of later groups are not added.
        try {
            // Each onClick passes peticion a request name followed by key/value pairs; every pair
            // starts with .XXUIUXX. and splits key from value with .==., and donde carries
            // pc.donde so the request records which screen sent it.
            dialogo += "<tr onClick='peticion(\"Pantalla tabla menu.XXUIUXX.evento.==.Pulsación opción TABLA MENU" +
                    ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] + "" +
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center' style='border-bottom:1px solid #cccccc'>" +
                    "<img src='graficos/tabla_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td style='border-bottom:1px solid #cccccc'>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Anadir registro" +
                    ".XXUIUXX.evento.==.*Pulsación opción AÑADIR REGISTRO" +
                    ".XXUIUXX.desde_menu.==.true"+
                    ".XXUIUXX.tabla_id.==."+cli.f_res.tabla_id[cli.f_res.nivel]+
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center' style='width:1.5em'><img src='graficos/plus_"+Ser.icono_coletilla+".png' style='width:1.3em'></td><td>" + cli.g.lg(pc.c(), "anadir_registro") + "</td></tr>\n\n";
            // The related-record option appears only while the static Cli.tabla_id_relacion_origen
            // is non-empty, which relacion_ir sets when a relation is followed.
            if (!Cli.tabla_id_relacion_origen.equals("")) {
                dialogo += "<tr onClick='peticion(\"Anadir registro" +
                        ".XXUIUXX.evento.==.*Pulsación opción AÑADIR REGISTRO RELACIONADO" +
                        ".XXUIUXX.desde_menu.==.true"+
                        ".XXUIUXX.tabla_id.==."+cli.f_res.tabla_id[cli.f_res.nivel]+
                        ".XXUIUXX.modo.==.relacionado"+
                        ".XXUIUXX.donde.==."+pc.donde+
                        "\")' class='tr_boton'>\n" +
                        "<td align='center'><img src='graficos/anadir_relaciones_"+Ser.icono_coletilla+".png' style='width:1.3em'></td><td>" + cli.g.lg(pc.c(), "anadir_registro_relacionado") + "</td></tr>\n\n";
            }
            dialogo += "<tr onClick='peticion(\"BA. Pantalla form" +
                    ".XXUIUXX.evento.==.*Pulsación opción BUSQUEDA AVANZADA EN ESTA TABLA" +
                    ".XXUIUXX.reset.==.true"+
                    ".XXUIUXX.resultados.==.true"+
                    ".XXUIUXX.donde.==." + pc.donde + "\")'" +
                    " class='tr_boton'>\n" +
                    "<td align='center'>" +
                    "<img src='graficos/lupa_filtro_"+Ser.icono_coletilla+".png' style='width:1.7em'></td>" +
                    "<td>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Pantalla resultados campos" +
                    ".XXUIUXX.evento.==.Pulsación opción CAMPOS VER"+
                    ".XXUIUXX.desde_menu.==.true"+
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/gafas_"+Ser.icono_coletilla+".png' style='width:1.8em'></td><td>" + cli.g.lg(pc.c(), "campos") + "</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Pantalla tabla orden" +
                    ".XXUIUXX.evento.==.Pulsación opción ORDEN RESULTADOS" +
                    ".XXUIUXX.bd_id.==." + cli.bd_id_trabajo +
                    ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/orden_"+Ser.icono_coletilla+".png' style='width:1.3em'></td><td>" + cli.g.lg(pc.c(), "orden_resultados") + "</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Pantalla PDF ajustes" +
                    ".XXUIUXX.evento.==.Pulsación opción PDF" +
                    ".XXUIUXX.desde_menu.==.true"+
                    ".XXUIUXX.inicio.==.true"+
                    ".XXUIUXX.pdf_listado.==.true"+
                    ".XXUIUXX.donde.==." + pc.donde +
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/pdf_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td>PDF</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Checkboxes pantalla" +
                    ".XXUIUXX.evento.==.*Pulsación opción CHECKBOXES" +
                    ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>" +
                    "<td align='center' style='width:1.4em'>\n<img src='graficos/checkbox_on_"+Ser.icono_coletilla+".png' style='width:1.2em'></td>" +
                    "<td>Checkbox</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Pantalla reemplazar" +
                    ".XXUIUXX.evento.==.Pulsación opción TEXTO REEMPLAZAR" +
                    ".XXUIUXX.desde_menu.==.true"+
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/cambiar_"+Ser.icono_coletilla+".png' style='width:1.4em'></td><td>" + cli.g.lg(pc.c(), "Reemplazar") + "</td></tr>\n\n";
        } catch(Exception e) {
            D.error_Exception(pc.c(), e, false);
            return dialogo;
        }

        // OPERACIONES NUMÉRICAS
        try {
            // The arithmetic option is offered only when the table has at least one numeric field.
            if (cli.tb.tabla_datos_campos_numericos(pc.c(), cli.f_res.tabla_id[cli.f_res.nivel]) > 0) {
                dialogo += "<tr onClick='peticion(\"Pantalla campos numericos" +
                        ".XXUIUXX.evento.==.Pulsación opción OPERACIONES MATEMÁTICAS" +
                        ".XXUIUXX.desde_menu.==.true"+
                        ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                        ".XXUIUXX.donde.==."+pc.donde+
                        "\")' class='tr_boton'>\n" +
                        "<td align='center'><img src='graficos/calculadora_"+Ser.icono_coletilla+".png' style='width:1em'></td><td>+ - x / = </td></tr>\n\n";
            }
        } catch(Exception e) {
            D.error_Exception(pc.c(), e, false);
            return dialogo;
        }

        try {
            // VISOR LISTADO/REJILLA
            if (!cli.f_res.visor_listado[cli.f_res.nivel].equals("listado")) {
                dialogo += "<tr onClick='peticion(\"Visor listado resultados" +
                        ".XXUIUXX.evento.==.*Pulsación opción VISOR LISTADO" +
                        ".XXUIUXX.desde_menu.==.true"+
                        ".XXUIUXX.visor.==.listado"+
                        ".XXUIUXX.donde.==."+pc.donde+"" +
                        "\")' class='tr_boton'>\n" +
                        "<td align='center'><img src='graficos/lista_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td>" + cli.g.lg(pc.c(), "Listado") + "</td></tr>\n\n";
            } else {
                dialogo += "<tr onClick='peticion(\"Visor listado resultados" +
                        ".XXUIUXX.evento.==.*Pulsación opción VISOR REJILLA" +
                        ".XXUIUXX.desde_menu.==.true"+
                        ".XXUIUXX.visor.==.rejilla"+
                        ".XXUIUXX.donde.==."+pc.donde+
                        "\")' class='tr_boton'>\n" +
                        "<td align='center'><img src='graficos/rejilla_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td>" + cli.g.lg(pc.c(), "Vista_rejilla") + "</td></tr>\n\n";
            }
        } catch(Exception e) {
            D.error_Exception(pc.c(), e, false);
            return dialogo;
        }

        try {
            // The bold count is reused as a suffix in the delete, new-table, copy, move and export
            // labels; if this block throws, registros stays empty for those later rows.
            registros = "<font color='#075e54'><b>" + cli.f_res.resultados[cli.f_res.nivel] + "</b></font>";

            // The presentador value embeds the count and a question, for a confirmation step
            // before the selected rows are deleted.
            dialogo += "<tr onClick='peticion(\"Registros borrar" +
                    ".XXUIUXX.evento.==.*Pulsación botón <b>SI</b> CONFIRMAR BORRAR REGISTROS" +
                    ".XXUIUXX.proCorto.==.true"+
                    ".XXUIUXX.presentador.==." + cli.g.lg(pc.c(), "Registros_borrar") + ": <b>" + cli.f_res.resultados[cli.f_res.nivel] + "</b><br><br>" + cli.g.lg(pc.c(), "Desea_continuar") + "" +
                    ".XXUIUXX.donde.==."+pc.donde+". function dialogo_confirmar_tratar(). Registros_borrar" +
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/delete1_"+Ser.icono_coletilla+".png' style='width:1em'></td><td>" + cli.g.lg(pc.c(), "Borrar_resultados") + ": " + registros + "</td></tr>\n\n";
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false);
            return dialogo;
        }

        try {
            dialogo += "<tr onClick='peticion(\"Dialogo input textarea mostrar" +
                    ".XXUIUXX.evento.==.*Pulsación opción CREAR TABLA NUEVA CON RESULTADOS" +
                    ".XXUIUXX.proCorto.==.true"+
                    ".XXUIUXX.peticion_sig.==.Resultados a tabla nueva" +
                    ".XXUIUXX.presentador.==." + cli.g.lg(pc.c(), "Nuevo_nombre") + "" +
                    ".XXUIUXX.variable.==.tabla_nombre"+
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/plus_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td>" + cli.g.lg(pc.c(), "Crear_nueva_tabla_resultados") + ": " + registros + "</td></tr>\n\n";
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false);
            return dialogo;
        }

        try {
            // Choosing a table in either selector calls regs_copiar_mover with the select element
            // and "copiar" or "mover"; the first option, value 'vacio', is the placeholder, so
            // only choosing a real table fires onChange. The last group also closes the table and
            // the backdrop div, and an error here does not return early.
            dialogo += "<tr class='tr_boton'><td align='center'><img src='graficos/copiar_"+Ser.icono_coletilla+".png' style='width:1.2em'></td><td>" + cli.g.lg(pc.c(), "Copiar_a_tabla_resultados") + ": " + registros + " <select style='width:6em' onChange='regs_copiar_mover(this, \"copiar\")'>" + tablas_options + "</select>\n" +
                    "</td></tr>\n\n" +
                    "<tr class='tr_boton'><td align='center'><img src='graficos/next_"+Ser.icono_coletilla+".png' style='width:0.9em'></td><td>" + cli.g.lg(pc.c(), "Mover_a_tabla_resultados") + ": " + registros + " <select style='width:6em' onChange='regs_copiar_mover(this, \"mover\")'>" + tablas_options + "</select>\n" +
                    "</td></tr>\n\n" +
                    "<tr onClick='peticion(\"Pantalla tabla exportar a CSV ajustes" +
                    ".XXUIUXX.evento.==.Pulsación opción EXPORTAR RESULTADOS"+
                    ".XXUIUXX.desde_resultados.==.true"+
                    ".XXUIUXX..XXUIUXX.donde.==."+pc.donde+
                    "\")' class='tr_boton'>\n" +
                    "<td align='center'><img src='graficos/exportar_negro.png' style='width:1.2em'></td><td>" + cli.g.lg(pc.c(), "Exportar") + ": " + registros + "</td></tr>\n\n" +
                    "</table></div>";
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false);
        }

        return dialogo;
    }

    /**
     * Decides between three outcomes for the current level: an empty-results screen with add
     * buttons, the single-record screen, or the paged list.
     */
    String pantalla_resultados (P pc) {
        String html = "";

        pc.donde("Resultados (pantalla_resultados)");
        Cli cli = Ser.cli[pc.pd.cid];
        // Records which screen the client is on; the list method and the other screens overwrite
        // it with their own name.
        cli.pantalla_actual = "Resultados";
        D.debug(pc.ci(), "#resver22 #resultados", "<u>ENTRANDO</u>. <b>BD tipo:</b> "+cli.bd_activa_tipo+". "+D.variables_debug(pc.c()));

        try {
            // Reset on every call before the screen is rebuilt.
            html_aux = "";
            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + pc.donde + "');\n" +
                    "}\n\n\n" +
                    "function menu_ver () {\n" +
                    "\tdialogo_mensaje_mostrar('<b>" + cli.g.lg(pc.c(), "Resultados") + ":</b> 0');\n" +
                    "}\n\n\n" +
                    "</script>\n";

            D.debug(pc.ci(), "#res8888", "AQUI. "+D.variables_debug(pc.c()));
            // With no matches the screen shows only a header, a picture and buttons to add a
            // record.
            if (cli.f_res.resultados[cli.f_res.nivel] == 0) {
                D.debug(pc.ci(), "#resver2", "<b>No hay resultados</b>");
                // NO HAY RESULTADOS
                String buscar = (!cli.f_res.buscar.equals("") && cli.f_ba.condicion_modular.equals("") ? "<span class='resaltado_arriba'>"+cli.f_res.buscar+"</span><br>" : "");
                // The table name is shown only when the level has a non-null, non-empty display
                // name.
                String tabla = (cli.f_res.tabla_pre[cli.f_res.nivel] != null && !cli.f_res.tabla_pre[cli.f_res.nivel].equals("") ? "<font color='#ffbc5e'>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</font><br>" : "");
                // Only deeper levels (nivel > 1) reached through a relation show the parent row,
                // as "parent table: parent record -->", taken from the previous level.
                String relacion = (cli.f_res.nivel > 1 && cli.f_res.relacionado[cli.f_res.nivel] ? "<font size='-1'>" + cli.f_res.tabla_pre[cli.f_res.nivel - 1] + ": </font><font size='-1' color='#ffbc5e'>" + cli.f_res.reg_pre[cli.f_res.nivel - 1] + "</font> <font size='-1'> --></font><br>" : "");

                // The header text stacks relation line, search term and table name above the
                // "Resultados: 0" count.
                html += cli.pant.cab(pc.c(), "" + relacion + buscar + tabla + cli.g.lg(pc.c(), "Resultados") + ": <font color='#ffbc5e'>" + cli.f_res.resultados[cli.f_res.nivel] + "</font>", true);

                // Con condición modular la búsqueda viene de la búsqueda avanzada: se ofrece volver al filtro
                if (!cli.f_ba.condicion_modular.equals("") && cli.f_res.nivel == 1) {
                    html += "<table align='center' cellpadding='20'>" +
                            "<tr><td><img src='graficos/filtro_negro.png' style='width:1.2em;cursor:pointer' onClick='peticion(\"BA. Pantalla form" +
                            ".XXUIUXX.evento.==.*Pulsación icono EMBUDO FILTRO" +
                            ".XXUIUXX.donde.==." + pc.donde + "" +
                            "\")'></td></tr></table>" +
                            "<br><br>";
                }
                // Placed after the optional filter icon, so the icon appears above the
                // empty-result picture.
                html += "<br><br><div align='center'>\n" +
                        "<img src='imagenes/sin_resultados.png' style='width:3.7em'></div><br><br>";

                // Botones
                ArrayList<String> botones = new ArrayList<String>();
                // Inside a followed relation an extra "add related record" button comes first,
                // followed by an empty spacer cell before the plain add button.
                if (!Cli.tabla_id_relacion_origen.equals("")) {
                    botones.add("<td valign='middle' class='boton b_azul'" +
                            " onClick='peticion(\"Anadir registro.XXUIUXX.evento.==.*Pulsación botón AÑADIR REGISTRO RELACIONADO" +
                            ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                            ".XXUIUXX.modo.==.relacionado"+
                            ".XXUIUXX.donde.==."+pc.donde+
                            "\")'>" +
                            "<table align='center' style='width:100%'><tr>" +
                            "<td align='center' style='width:1.6em'><img src='graficos/anadir_relaciones_blanco.png' style='width:1.3em'></td>" +
                            "<td class='b_azul' align='center'>" +
                            cli.g.lg(pc.c(), "anadir_registro_relacionado") + "</td></tr></table></td>");
                    botones.add("<td>&nbsp;</td>");
                }
                botones.add("<td valign='middle' class='boton b_azul'" +
                        " onClick='peticion(\"Anadir registro.XXUIUXX.evento.==.*Pulsación botón AÑADIR REGISTRO" +
                        ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                        ".XXUIUXX.donde.==."+pc.donde+
                        "\")'>" +
                        "<table align='center'><tr>" +
                        "<td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td>" +
                        "<td class='b_interior_bl' align='center'>" + cli.g.lg(pc.c(), "anadir_registro") + "</td></tr></table></td>");

                // The same call is made in both orientations: width 80, the collected buttons, 1
                // and 5.0.
                html += !Device.pantalla_orientacion(pc.c()).equals("horizontal") ?
                        cli.g.tabla_html_botones(pc.c(), 80, botones, 1, 5.0, "Botones añadir registro") :
                        cli.g.tabla_html_botones(pc.c(), 80, botones, 1, 5.0, "Botones añadir registro");
            } else {
                D.debug(pc.ci(), "#res23", "<u>HAY RESULTADO/S</u>. "+D.variables_debug(pc.c()));
                // HAY RESULTADOS
                // Un solo resultado sin registro ID: se busca su ID para abrir directamente el registro
                if (cli.f_res.resultados[cli.f_res.nivel] == 1 && cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                    // A single match with no known record id: the rowid of the row matching the
                    // level's condition is read and stored, so the next test opens that record
                    // directly; the lookup assumes the count of 1 is still current.
                    String sql_res = "SELECT rowid AS marioid FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + cli.f_res.condi[cli.f_res.nivel];
                    Cursor rs_res = Ser.bd.sql_res(pc.c(), sql_res);
                    rs_res.moveToFirst();
                    cli.f_res.reg_id[cli.f_res.nivel] = rs_res.getString(rs_res.getColumnIndex("marioid"));
                    D.debug(pc.ci(), "", "UN SOLO RESULTADO. <b>Registro ID:</b> "+cli.f_res.reg_id[cli.f_res.nivel]+". "+D.variables_debug(pc.c()));
                    rs_res.close();
                }
                // SÓLO HAY UN RESULTADO
                if (!cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                    D.debug(pc.ci(), "#res27", "UN SOLO RESULTADO. "+D.variables_debug(pc.c()));
                    // A non-empty record id at this level, passed in by the request or just looked
                    // up, shows the record screen instead of the list.
                    Registro r = new Registro();
                    html = r.pantalla_registro(pc.c());
                } else {
                    // VARIOS RESULTADOS EN UNA TABLA
                    D.debug(pc.ci(), "#res27", "VARIOS RESULTADOS EN UNA TABLA. "+D.variables_debug(pc.c()));
                    // The list markup is also kept in Ser.html_resultados_listado, so the last
                    // list HTML stays reachable outside this call.
                    html = pantalla_resultados_en_una_tabla(pc.c());
                    Ser.html_resultados_listado = html;
                }
            }
        } catch (Exception e) {
            // On failure the method returns whatever html held before the exception, possibly just
            // the script block.
            D.error_Exception(pc.c(), e, false, "Error resultados");
        }

        return html;
    }

    /**
     * Renders one page of up to 15 rows for the current level: the inline script, a header with
     * the visible range, paging arrows, the stored sort order, one block per row, then the menu
     * and go-to dialogs.
     */
    String pantalla_resultados_en_una_tabla(P pc) {
        int regs = 0;

        pc.donde("Resultados (pantalla_resultados_en_una_tabla)");
        Cli cli = Ser.cli[pc.pd.cid];
        D.debug(pc.ci(), "#mario11", "<u>ENTRANDO</u>. "+D.variables_debug(pc.c()));

        // A tabla_id request value switches this level to that table; an empty value keeps the
        // current one.
        String tabla_id_aux = cli.g.valor(pc.c(), "tabla_id");
        if (!tabla_id_aux.equals("")) {
            cli.f_res.tabla_id[cli.f_res.nivel] = tabla_id_aux;
        }

        // Marks the level as being in list view; resultados_flechas_gestos reads this to page by
        // 15 instead of by single record.
        cli.f_res.visor[cli.f_res.nivel] = "listado";

        // Keeps the advanced-search form pointed at the table being listed.
        cli.f_ba.tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];

        // Remembers the database and table of the last listing; pantalla_sin_resultados and
        // resultados_ver set the same pair.
        cli.f_res.bd_id_ultima = cli.bd_id_activa;
        cli.f_res.tabla_id_ultima = cli.f_res.tabla_id[cli.f_res.nivel];

        cli.pantalla_actual = "Resultados listado";

        // Start time, subtracted from later timestamps for the timing messages.
        long tims = Fecha.timestamp();

        StringBuilder html = new StringBuilder();

        D.debug(pc.ci(), "#mario1", D.variables_debug(pc.c()));
        try {
            D.debug(pc.ci(), "#ancla", "<b>Cliente:</b> " + pc.pd.cliente + ". <b>Saltará al ancla:</b> " + cli.f_res.reg_id_vengo[cli.f_res.nivel]);
            // A zero or negative count gets an error page instead of a list.
            if  (cli.f_res.resultados[cli.f_res.nivel] <= 0) {
                html.append(
                        "<script id='javascript_local'>\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '" + pc.donde + "');\n" +
                                "}\n\n\n" +
                                "function menu_ver () {\n" +
                                "}\n\n\n" +
                                "</script>\n\n\n" +
                                "<br><br><div align='center'>" +
                                "<font color='red'>ERROR: <b>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</b>.</font></div><br><br>" +
                                "<div align='center'>" + cli.g.lg(pc.c(), "error1") + "</div>");
            } else {
                // On load the script measures the header height, then scrolls to the element
                // 'ancla_' plus reg_id_vengo, minus that height, so the row the user came back
                // from is not hidden under the header. checkboxes_quitar_poner toggles every
                // checkbox_td cell and sends the new visibility as the checkboxes_listado_ver
                // preference.
                html.append(
                        "<script id='javascript_local'>\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '" + pc.donde + "');\n" +
                                "\tcab_size = document.getElementById('table_cabecera').offsetHeight;\n" +
                                "\tpdf_archivo_nombre = '';\n" +
                                "\tpdf_titulo = '';\n" +
                                "\tvar ancla = document.getElementById('ancla_" + cli.f_res.reg_id_vengo[cli.f_res.nivel] + "');\n" +
                                "\tif (obj_existe(ancla)) {\n" +
                                "\t\tvar posi = getOffsetTop(ancla);\n" +
                                "\t\twindow.scrollTo(0, (posi-cab_size));\n" +
                                "\t} else {\t}\n" +
                                "}\n\n\n" +
                                "function checkboxes_quitar_poner() {\n" +
                                "\tvar modo = '';\n" +
                                "\tvar slides = document.getElementsByClassName('checkbox_td');\n" +
                                "\tfor (var i=0; i<slides.length; i++) {\n" +
                                "\t\tif (slides.item(i).style.display == 'none') {\n" +
                                "  \t\t\tslides.item(i).style.display = '';\t\t\tmodo = true;\n" +
                                "\t\t} else {\n" +
                                "   \t\t\tslides.item(i).style.display = 'none';\t\t\tmodo = false;\n" +
                                "\t\t}\n" +
                                "\t}\n" +
                                "\tpeticion('Preferencia" +
                                ".XXUIUXX.\t\tevento.==.*Pulsación botón Checkboxes quitar poner" +
                                ".XXUIUXX.\t\tproCorto.==.true"+
                                ".XXUIUXX.\t\tid.==.checkboxes_listado_ver" +
                                ".XXUIUXX.\t\tvalor_nuevo.==.'+modo+'"+
                                ".XXUIUXX.\t\tpantalla_ir.==.ninguna"+
                                ".XXUIUXX.\t\tdonde.==."+pc.donde+
                                "');\n" +
                                "}\n");

                // menu_ver and f_dialogo_ir_a_resultados_ver open the options menu and go-to
                // dialog that are appended after the rows.
                if (cli.f_res.resultados[cli.f_res.nivel] > 0) {
                    html.append("function menu_ver() {\n" +
                            "\tfg_dialogos_cerrar(1, 'dialogo_input_mostrar');\n"+
                            "\tg_dialogo_abierto_cual = 'registros_menu';\n");
                    // The local client also reports the opened dialog through the JsDevice bridge;
                    // the web client gets no such call.
                    if (pc.pd.cliente.equals("Cliente local")) {
                        html.append("   window.JsDevice.JsDialogo_normal_abierto('Pulsación botón 3 puntos', '"+ pc.donde + "', g_dialogo_abierto_cual);\n");
                    }

                    html.append("\tvar menu = document.getElementById('dialogo_registros_menu');\n" +
                            "\tmenu.style.display='block';\n" +
                            "\tmenu.scrollTop = 0;\n" +
                            "}\n" +
                            "function f_dialogo_ir_a_resultados_ver() {\n" +
                            "\tfg_dialogos_cerrar(1, '"+pc.donde+"');\n" +
                            "\tg_dialogo_abierto_cual = 'dialogo ir a resultados';\n");
                    if (pc.pd.cliente.equals("Cliente local")) {
                        html.append("   window.JsDevice.JsDialogo_normal_abierto('', '" + pc.donde + "',  g_dialogo_abierto_cual);\n");
                    }

                    // Pressing Enter (key code 13) in the go-to box calls fg_ir_a with the typed
                    // value.
                    html.append("\tvar menu = document.getElementById('dialogo_ir_a_resultados');\n" +
                                "\tmenu.style.display='block';\n" +
                                "\tmenu.scrollTop = 0;\n" +
                                "\tvar input = document.getElementById('dialogo_ir_a_input');\n" +
                                "\tinput.value = '';\n" +
                                "\tinput.focus();\n" +
                                "\tinput.addEventListener('keyup', function(event) {\n" +
                                "\t\tif (event.keyCode === 13) {\n" +
                                "\t\t\tfg_ir_a(input.value);\n" +
                                "\t\t}\n" +
                                "\t});\n" +
                                "}\n\n\n");
                }

                html.append(
                        "</script>\n");

                // Cleared once its value has been written into the script, so only the next
                // rendering jumps to that row.
                cli.f_res.reg_id_vengo[cli.f_res.nivel] = "";

                // Más de 15 resultados: se muestra el intervalo de la página actual
                String resultados_listado="";
                // With more than 15 matches the header shows the visible range: listing point 15
                // of 37 gives 15 + 15 = 30, shown as "(16-30)"; point 30 gives 45, clipped to 37,
                // shown as "(31-37)".
                if (cli.f_res.resultados[cli.f_res.nivel] > 15) {
                    int resultados_hasta = cli.f_res.listado_punt[cli.f_res.nivel] + 15;
                    if (cli.f_res.resultados[cli.f_res.nivel] < resultados_hasta) resultados_hasta = cli.f_res.resultados[cli.f_res.nivel];
                    resultados_listado = " <span style='display:inline;white-space:nowrap;color:#ffffff'><font size='-1'>(" + (cli.f_res.listado_punt[cli.f_res.nivel] + 1) + "-" + resultados_hasta + ")</font></span>";
                }
                String resultados_aux = "";
                // The search term is shown only for plain searches; with a modular advanced-search
                // condition it is left out.
                if (!cli.f_res.buscar.equals("") && cli.f_ba.condicion_modular.equals( "")) resultados_aux = "<span class='resaltado_arriba'>" + cli.f_res.buscar + "</span><br>";
                String relacion_aux = "";

                // Deeper levels reached through a relation name the parent table and parent record
                // above the count.
                if (cli.f_res.nivel > 1) {
                    if (cli.f_res.relacionado[cli.f_res.nivel])
                        relacion_aux = "<font size='-1'>" + cli.f_res.tabla_pre[cli.f_res.nivel - 1] + ": </font><font size='-1' color='#ffffff'>" + cli.f_res.reg_pre[cli.f_res.nivel - 1] + "</font> <font size='-1'> --></font><br>";
                }
                html.append(cli.pant.cab(pc.c(),
                        "" + relacion_aux + resultados_aux + "<b><font color='#ffffff'>" + cli.g.url_decodificar(cli.f_res.tabla_pre[cli.f_res.nivel]) + ":</font></b> <font color='#bdffcb'>" + cli.f_res.resultados[cli.f_res.nivel] + "</font>" + resultados_listado,
                        ",menu,buscar_en_tabla,submenu_res,resultados,", true));
                String filtro="";
                // The filter icon that returns to the advanced-search form appears only at level
                // 1, and only when the condition does not start with '*'.
                if (!cli.f_res.condi[cli.f_res.nivel].startsWith("*")) {
                    if (cli.f_res.nivel == 1) {
                        filtro = "<td style='cursor:pointer' onClick='peticion(\"BA. Pantalla form" +
                                ".XXUIUXX.evento.==.*Pulsación icono EMBUDO FILTRO" +
                                ".XXUIUXX.donde.==." + pc.donde + "" +
                                "\")'>\n" +
                                "<img src='graficos/filtro_negro.png' style='width:1.1em'>\n" +
                                "</td>\n";
                    }
                }
                // The horizontal-scroll gesture tip is added only for the local client, and only
                // when there is more than one page.
                if (cli.f_res.resultados[cli.f_res.nivel] > 15) {
                    if (pc.pd.cliente.equals("Cliente local")) {
                        html.append(cli.g.ayuda_popup(pc.c(), "finger_listado_scroll_h", cli.g.lg(pc.c(), "finger_listado_scroll_h"), 3L, true));
                    }
                }
                // Toolbar with the paging arrows (empty below 16 matches), the optional filter
                // icon and the checkbox toggle.
                html.append("<table align='center' cellspacing=5 cellpadding=6><tr>\n" +
                        subpantalla_flechas_listado(pc.c(), "arriba") +
                        "<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>\n" +
                        filtro+
                        "<td align='center'>\n" +
                        "<img src='graficos/checkbox_on_negro.png' style='width:1.2em;cursor:pointer' onClick='checkboxes_quitar_poner()'>\n" +
                        "</td>\n</tr></table>\n");

                String orden_vengo = "";

                // Reads the table's catalogue row to get its stored sort columns (orden) and
                // directions (orden_sen).
                String sql = "SELECT * FROM tablas WHERE tabla_id='" + cli.f_res.tabla_id[cli.f_res.nivel] + "'";
                rs = Ser.bd.sql_res (pc.c(), sql);
                rs.moveToFirst();
                orden_vengo = rs.getString(rs.getColumnIndex("orden"));
                // A null orden is treated as no stored order.
                if (orden_vengo == null) orden_vengo = "";
                D.debug(pc.ci(), "",
                        "<b>Total:</b> " + rs.getCount() + "" +
                                ". <b>Orden:</b> " + orden_vengo + "" +
                                ". <b>SQL:</b> " + sql + "");

                // Both are rebuilt on every listing, so a sort removed from the catalogue stops
                // applying right away.
                cli.f_res.orden[cli.f_res.nivel] = "";
                cli.f_res.orden_explica[cli.f_res.nivel] = "";

                // Both values are ';'-separated and matched by position: orden "nombre;edad" with
                // orden_sen "ASC;DESC" gives "ORDER BY nombre COLLATE NOCASE ASC, edad COLLATE
                // NOCASE DESC", and orden_explica becomes "<name of nombre>;ASC;<name of
                // edad>;DESC".
                if (!orden_vengo.equals("")) {
                    String orden_sen_vengo = rs.getString(rs.getColumnIndex("orden_sen"));
                    cli.f_res.orden[cli.f_res.nivel] = "ORDER BY ";
                    String[] orden_vengo_array = orden_vengo.split(";");
                    String[] orden_sen_vengo_array = orden_sen_vengo.split(";");

                    String coma, presentador = "", sep = "";

                    for (int i = 0; i < orden_vengo_array.length; i++) {
                        coma = ", ";
                        if (i == 0) {
                            coma = "";
                            sep = "";
                        } else sep = ";";
                        cli.f_res.orden[cli.f_res.nivel] += coma + orden_vengo_array[i] + " COLLATE NOCASE " + orden_sen_vengo_array[i] + "";
                        Campo campo = cli.campos.campo_datos(pc.c(), cli.f_res.tabla_id[cli.f_res.nivel], orden_vengo_array[i]);
                        cli.f_res.orden_explica[cli.f_res.nivel] += sep + campo.presentador + ";" + orden_sen_vengo_array[i];

                        String tipo = "letras";
                        // This is a substring test against the literal text, so any campo.tipo
                        // that appears inside "entero,fecha,entero,real" picks the numeric arrow
                        // icons; all others use the letter icons.
                        if ("entero,fecha,entero,real".contains(campo.tipo))
                            tipo = "numeros";
                        String flecha = (orden_sen_vengo_array[i].equals("ASC") ?
                                "<img src='graficos/orden_asc_" + tipo + ".png' style='width:1.2em'>\n" :
                                "<img src='graficos/orden_des_" + tipo + ".png' style='width:1.2em'>\n");
                        presentador += "<table align='center' cellpadding=2 cellspacing=0><tr>\n" +
                                "<td valign='bottom'>" + campo.presentador + "</td>\n" +
                                "<td valign='middle'>" + flecha + "</td>\n" +
                                "</tr></table>\n";

                    }
                    D.debug(pc.ci(), "#orden", "<b>Orden de resultados:</b> "+cli.f_res.orden[cli.f_res.nivel]+". <b>Orden explicado:</b> "+cli.f_res.orden_explica[cli.f_res.nivel]+".");
                    // From here orden_vengo holds the display markup rather than the raw column
                    // list; a non-empty value turns into a clickable block that opens the order
                    // screen.
                    orden_vengo = presentador;
                }

                // The catalogue cursor is closed before the data query; its field keeps the closed
                // cursor.
                rs.close();
                if (!orden_vengo.equals("")) {
                    html.append("<table align='center'><tr><td align='center' style='cursor:pointer' onClick=\"peticion('Pantalla tabla orden" +
                            ".XXUIUXX.evento.==.Pulsación botón ORDEN RESULTADOS" +
                            ".XXUIUXX.bd_id.==." + cli.bd_id_trabajo +
                            ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
                            ".XXUIUXX.donde.==."+pc.donde+
                            "')\">" +
                            orden_vengo +
                            "</td>\n</tr></table>\n" +
                            "<br>");
                }
                // Condición extra de la tabla (tipo='condi'), por defecto ninguna
                String condicion = "(1)";
                // The table's _des rows of tipo 'condi' may add a fixed condition; each row
                // overwrites the previous one, so the last row read wins, and with none the
                // neutral "(1)" stays.
                sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (tipo='condi')";
                Cursor rs_condi = Ser.bd.sql_res(pc.c(), sql);
                while (rs_condi.moveToNext()) {
                    condicion = " " + rs_condi.getString(rs_condi.getColumnIndex("varios"));
                }
                rs_condi.close();

                D.debug(pc.ci(), "", D.variables_debug(pc.c()));
                // One page is LIMIT start,15: listing point 30 gives "LIMIT 30,15", that is rows
                // 31 to 45.
                String sql_limit = " LIMIT " + cli.f_res.listado_punt[cli.f_res.nivel] + "," + 15;
                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condicion + " AND " + cli.f_res.condi[cli.f_res.nivel] + " " + cli.f_res.orden[cli.f_res.nivel] + sql_limit;
                String sql_aux = cli.g.url_decodificar(sql);
                // A raw SQL stored for this level replaces the whole built query, including the
                // extra condition, the order and the LIMIT.
                if (!cli.f_res.sql[cli.f_res.nivel].equals("")) sql_aux = cli.f_res.sql[cli.f_res.nivel];
                D.debug(pc.ci(), "#res112", "<b>Condición extra:</b> "+condicion+". <b>Orden:</b> "+cli.f_res.orden[cli.f_res.nivel]+". <b>SQL buscar con LIMIT:</b> "+sql_aux+". "+D.variables_debug(pc.c()));
                Cursor rs_res = Ser.bd.sql_res(pc.c(), sql_aux);
                // regs counts only the rows on this page, not all matches.
                regs = rs_res.getCount();

                D.debug(pc.ci(), "", "<b>Resultados:</b> "+D.variables_debug(pc.c()));
                ArrayList<Campo> campos = new ArrayList<Campo>();
                // Field descriptions are loaded once per page and shared by all row blocks.
                campos = cli.tb.tabla_des_get_datos(pc.c(), cli.f_res.tabla_id[cli.f_res.nivel]);

                // Posición del registro dentro de la página
                int reg_punt = 0;
                // reg_punt counts rows within the page, starting at 1.
                while (rs_res.moveToNext()) {
                    reg_punt++;

                    // The row's id is read from the rowid alias added in the SELECT.
                    aux_id = "" + rs_res.getInt(rs_res.getColumnIndex("jesusid"));

                    D.debug(pc.ci(), "#regjjj","<b>Registro listado:</b> "+reg_punt+". <b>Nivel:</b> "+cli.f_res.nivel+". <b>Tabla ID:</b> "+cli.f_res.tabla_id[cli.f_res.nivel]+". <b>Resultados:</b> " + regs + ". <b>Registro ID:</b> " + rs_res.getString(rs_res.getColumnIndex("jesusid")));

                    // Separador con flechas de subir y bajar entre registros
                    if (reg_punt > 1)
                        html.append("\n\n" +
                                "<table align='center' cellpadding='6' cellspacing='0'><tr>" +
                                "<td onClick='window.scrollTo(0,0)' style='cursor:pointer'>" +
                                "<font color='#bfbfbf' size='+1.5'>&#9650;</font>" +
                                "</td>" +
                                "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>" +
                                "<td onClick='window.scrollTo(0, document.body.scrollHeight)' style='cursor:pointer'>" +
                                "<font color='#bfbfbf' size='+1.5'>&#9660;</font>" +
                                "</td>" +
                                "</tr></table>\n\n\n");

                    // Each row gets a fresh Registro_info, and the live cursor itself is passed,
                    // positioned on the current row.
                    Registro_info reg_inf = new Registro_info();
                    reg_inf.tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
                    reg_inf.tabla_pre = cli.f_res.tabla_pre[cli.f_res.nivel];
                    reg_inf.campo = campos;
                    reg_inf.reg = rs_res;
                    reg_inf.reg_id = aux_id;
                    reg_inf.modo = "listado";
                    // Absolute zero-based position: listing point 15 and the third row on the page
                    // give 15 + 3 - 1 = 17.
                    reg_inf.reg_punt = cli.f_res.listado_punt[cli.f_res.nivel] + reg_punt - 1;
                    reg_inf.ancho_total = 96;
                    if (Device.pantalla_orientacion(pc.c()).equals("vertical")) {
                        reg_inf.ancho_total = 96;
                    }
                    D.debug(pc.ci(), "#mario11", D.variables_debug(pc.c()));
                    html.append(new Registro().subpantalla_registro_listado(pc.c(), reg_inf));
                }
                // The menu and go-to dialogs are appended after the rows, hidden until the script
                // functions show them.
                rs_res.close();
                html.append( dialogo_menu_resultados(pc.c()) );
                html.append( dialogo_ir_a_resultados(pc.c(), "listado") );

                D.debug(pc.ci(), "#tie1", "Tiempo3: " + (Fecha.timestamp() - tims));
                // The bottom arrows are added only when the level's viewer setting is "listado".
                if (cli.f_res.visor_listado[cli.f_res.nivel].equals("listado")) {
                    html.append("<br>\n" +
                            "<table align='center' cellspacing=16><tr>\n" +
                            "\n" +
                            subpantalla_flechas_listado(pc.c(), "abajo") +
                            "</tr></table>\n\n\n");
                }
            }
            // The floating add button is appended on both the error page and the list.
            html.append("<br>" + cli.g.boton_flotante_anadir_reg(pc.c(), true));
            D.debug(pc.ci(), "", "<u>SALIENDO</u>. <b>HTML tamaño:</b> " + html.length() + ". "+D.variables_debug(pc.c()));
            D.debug(pc.ci(), "#tieres", "Tiempo: " + (Fecha.timestamp() - tims));
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false, "Error resultados en una tabla");
        }

        // If anything throws, the markup built up to that point is returned.
        return ""+html.toString();
    }

    /**
     * Screen shown when a search finds nothing; the request value "origen" decides whether a
     * scan-again QR button is added.
     */
    String pantalla_sin_resultados(P pc, String origen) {
        String html = "";
        String qr = "";

        pc.donde("Resultados (pantalla_sin_resultados)");
        Cli cli = Ser.cli[pc.pd.cid];
        D.debug(pc.ci(), "#mario87", "<u>ENTRANDO</u>");

        cli.pantalla_actual = "Resultados: Pantalla sin resultados";

        // Remembers the database and table in effect, as the list method also does.
        cli.f_res.bd_id_ultima = cli.bd_id_activa;
        cli.f_res.tabla_id_ultima = cli.f_res.tabla_id[cli.f_res.nivel];

        // bd_id is read here only for the debug line below.
        int bd_id = cli.g.valor_int(pc.c(), "bd_id", 0);
        String origen_aux = cli.g.valor(pc.c(), "origen");
        // Only the exact value "lector QR" adds the QR button.
        boolean viene_de_lector_qr = (origen_aux.equals("lector QR")?true:false);
        if (viene_de_lector_qr) {
            qr = "<br><br><br><br><table align='center' width='40%'><tr><td class='boton b_azul' onClick='peticion(\"Escaner QR abrir.XXUIUXX.evento.==.*Pulsación botón QR READER" +
                    ".XXUIUXX.donde.==."+pc.donde+
                    "\")'><img src='graficos/barcode_qr_blanco.png' style='width:1.4em'></td></tr></table>\n";
        }

        D.debug(pc.ci(), "#busto1", "<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Origen:</b> "+origen_aux);

        // The search term is shown in bold only when one exists.
        String buscar = "";
        if (!cli.f_res.buscar.equals("")) {
            buscar = "<b>" + cli.f_res.buscar + "</b>" + "<br><br><br>";
        }

        try {
            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + pc.donde + "');\n" +
                    "}\n\n\n" +
                    "</script>\n\n\n" +
                    cli.pant.cab(pc.c(), cli.g.lg(pc.c(), "buscar_en_todo"), false) +
                    "<br><br><br>" +
                    "<div align='center'>" +
                    buscar +
                    "<br><br><img src='imagenes/sin_resultados.png' style='width:3em'>" +
                    qr;
            // Con más de una base de datos se ofrece buscar en todas
            if (Ser.bd.BDs_total(pc.c()) > 1) {
                // The "search all databases" button resends the same term and universal condition,
                // and is offered only when more than one database exists.
                html += "<br><br><br><br><table align='center' width='50%'><tr><td class='boton b_verde' onClick=\"peticion('" + "BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX." +
                        "evento.==.Pulsación botón Buscar en todas las bds" +
                        ".XXUIUXX.buscar.==." + cli.f_res.buscar + "" +
                        ".XXUIUXX.condi_universal.==." + cli.g.jsp(cli.f_res.condi_universal) + "" +
                        ".XXUIUXX.donde.==."+pc.donde+"" +
                        "')\">\n" +
                        "<table align='center' style='width:100%'><tr>" +
                        "<td align='center' style='width:1.6em' valign='middle'>" +
                        "<img src='graficos/lupa_blanco.png' style='width:1.6em'>" +
                        "</td>" +
                        "<td align='center' style='width:2.1em' valign='middle'>" +
                        "<img src='graficos/dbs.png' style='width:2.1em'>" +
                        "</td>" +
                        "<td class='b_interior_bl' style='width:100%' align='left'>&nbsp;&nbsp;" +
                        cli.g.lg(pc.c(), "Buscar") + "</td></tr></table>\n" +
                        "</td></tr></table>\n";
            }
            html += "</div>";
        } catch (Exception e){D.error_Exception(pc.c(), e, false);}

        return html;
    }

    /**
     * Builds the bulk replace form for the current result set: a field picker, search and replace
     * inputs, and a warning that the change cannot be undone.
     */
    String pantalla_texto_reemplazar(P pc) {
        String html = "";
        String sql;

        pc.donde("Resultados (pantalla_texto_reemplazar)");
        Cli cli = Ser.cli[pc.pd.cid];
        cli.pantalla_actual = "Texto reemplazar";

        try {
            D.debug(pc.ci(), "", "<u>ENTRANDO</u>");
            // The client-side reemplazar() does nothing if no field is chosen or both texts are
            // empty; otherwise it sends both texts and the field id to the "Resultados: Texto
            // reemplazar" request handled by texto_reemplazar.
            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + pc.donde + "');\n" +
                    "}\n\n\n" +
                    "function reemplazar() {\n" +
                    "\tvar campo_id = document.getElementById('campo_id_local').value;\n" +
                    "\tif (campo_id == '') return;\n" +
                    "\tvar texto_buscar = document.getElementById('texto_buscar_local').value;\n" +
                    "\tvar texto_reemplazar = document.getElementById('texto_reemplazar_local').value;\n" +
                    "\tif (texto_buscar == '' && texto_reemplazar == '') return;\n" +
                    "\tpeticion('Resultados: Texto reemplazar" +
                    ".XXUIUXX.evento.==.Pulsación botón Texto reemplazar" +
                    ".XXUIUXX.campo_id.==.'+campo_id+'"+
                    ".XXUIUXX.texto_buscar.==.'+texto_buscar+'"+
                    ".XXUIUXX.texto_reemplazar.==.'+texto_reemplazar+'"+
                    ".XXUIUXX.donde.==."+pc.donde+". function reemplazar()" +
                    "');\n" +
                    "}\n\n\n" +
                    "</script>\n\n\n" +
                    cli.pant.cab(pc.c(), "<span style='color:#ffbc5e;font-size:1em'>" +
                                             cli.f_res.tabla_pre[cli.f_res.nivel] +":</span> "+
                                            cli.g.lg(pc.c(), "Reemplazar"), true) +
                    "<br>"+
                    "<div align='center'><b>"+cli.g.lg(pc.c(), "Registros")+":</b> "+cli.f_res.resultados[cli.f_res.nivel]+"" +
                    "</div>" +
                    "<br>" +
                    "<table align='center' width='85%' cellpadding=10>" +
                       "<tr><td>" + cli.g.lg(pc.c(), "Campo") + ":</td>\n" +
                       "<td><select id='campo_id_local' style='width:8em' onChange='campo_escogido(this)'>" +
                        "<option value=''></option>";

            // Lists only fields with a non-empty display name and usar='true', sorted by display
            // name ignoring case; the option value is the field's column.
            sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des" +
                    " WHERE (presentador!='') AND (usar='true')" +
                    " ORDER BY presentador COLLATE NOCASE";
            Cursor rs_reemp = Ser.bd.sql_res(pc.c(), sql);

            while (rs_reemp.moveToNext()) {
                String tipo = rs_reemp.getString(rs_reemp.getColumnIndex("tipo"));
                D.debug(pc.ci(), "#tipo", "<b>Tipo:</b> "+tipo);
                    html += "<option value='" + rs_reemp.getString(rs_reemp.getColumnIndex("campo")) + "'>" +
                            rs_reemp.getString(rs_reemp.getColumnIndex("presentador")) + "</option>";
            }
            rs_reemp.close();
            // The form's texts are read by the element ids referenced in reemplazar().
            html += "</select>" +
                    "</td>\n" +
                    "</tr>\n" +
                    "<tr>" +
                      "<td>" + cli.g.lg(pc.c(), "Buscar") + "</td>" +
                      "<td align='center'><input type='text' " +
                            "size='10' " +
                            "id='texto_buscar_local'>" +
                      "</td>" +
                    "</tr>\n" +
                    "<tr><td>" + cli.g.lg(pc.c(), "Reemplazar") + "" +
                    "</td>" +
                    "<td align='center'><input type='text' " +
                        "size='10' " +
                        "id='texto_reemplazar_local'>" +
                    "</td>" +
                    "</tr>" +
                    "</table>\n" +
                    "<br>" +
                    "<table align='center'><tr>" +
                    "<td class='boton b_azul' " +
                        "onClick='reemplazar()'>" +
                        "<table align='center'><tr><td style='width:2.5em'><img src='graficos/cambiar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl'>" + cli.g.lg(pc.c(), "Reemplazar") + "</td></tr></table></td>" +
                    "</tr></table>" +
                    "<br>" +
                    "<br>" +
                    "<div align='center'>" +
                    "<img src='graficos/warning.png' style='width:3.1em'>" +
                    "<br><br>" +
                    "<b><font color='red'>"+cli.g.lg(pc.c(), "Operacion_irreversible")+".</font></b>" +
                    "<div>";
        } catch (Exception e){D.error_Exception(pc.c(), e, false);}

        return html;
    }

    /**
     * Follows a relation from a record to the rows of another table that share its value, opening
     * them one level deeper, or going back to the level where that table is already open.
     */
    String relacion_ir(P pc) {
        String html;
        String campo_id_destino, campo_id_origen, direccion, reg_id_origen, relacion_id, tabla_id_destino, tabla_id_origen, valor;

        pc.donde("Resultados (relacion_ir)");
        Cli cli = Ser.cli[pc.pd.cid];
        D.debug(pc.ci(), "", "<u>ENTRANDO</u>");
        // Every input comes from request values; direccion and relacion_id are read only for the
        // debug line.
        campo_id_destino = cli.g.valor(pc.c(), "campo_id_destino");
        campo_id_origen = cli.g.valor(pc.c(), "campo_id_origen");
        direccion = cli.g.valor(pc.c(), "direccion");
        reg_id_origen = cli.g.valor(pc.c(), "reg_id_origen");
        relacion_id = cli.g.valor(pc.c(), "relacion_id");
        tabla_id_origen = cli.g.valor(pc.c(), "tabla_id_origen");
        tabla_id_destino = cli.g.valor(pc.c(), "tabla_id_destino");

        D.debug(pc.ci(), "", "<b>Relación ID:</b> "+relacion_id+". <b>Dirección:</b> "+direccion+". <b>Tabla ID origen:</b> "+tabla_id_origen+". <b>Campo ID destino:</b> "+campo_id_origen+". <b>Registro ID origen:</b> "+reg_id_origen+". <b>Tabla ID destino:</b> "+tabla_id_destino+". <b>Campo ID destino:</b> "+campo_id_destino+". <b>Vengo:</b> "+pc.vengo);

        try {
            // SQL para obtener el valor a relacionar con la otra tabla
            String sql = "SELECT rowid AS marioid, * FROM " + id_sql("tabla_" + tabla_id_origen) + " WHERE (marioid='" + reg_id_origen.replace("'", "''") + "')";
            // The origin table name is backtick-quoted and the rowid literal has its single quotes
            // doubled.
            Cursor rs_relaciones = Ser.bd.sql_res(pc.c(), sql);

            D.debug(pc.ci(), "", "<b>Resultados:</b> "+rs_relaciones.getCount()+". <b>SQL:</b> "+sql);

            rs_relaciones.moveToFirst();
            // valor is the origin row's value in the origin field; it becomes the match value in
            // the destination table.
            valor = rs_relaciones.getString(rs_relaciones.getColumnIndex(campo_id_origen));
            rs_relaciones.close();
            // Static fields on Cli, shared by all Cli instances; a non-empty
            // tabla_id_relacion_origen is what shows the "add related record" options elsewhere in
            // this class.
            Cli.tabla_id_relacion_origen = tabla_id_origen;
            Cli.reg_id_relacion_origen = reg_id_origen;
            String valor_campo = Campos.registro_presentador(pc.c(), tabla_id_origen, reg_id_origen);
            D.debug(pc.ci(), "", "<b>Registro presentador:</b> "+valor_campo+". <b>Valor del campo:</b> "+valor);

            boolean relacion_abierta = false;
            // Si la tabla destino ya está abierta en un nivel anterior, se vuelve a ese nivel
            for (int i = 1; i < cli.f_res.nivel; i++) {
                // The first level below the current one that shows the destination table becomes
                // current, and the loop then stops: at level 4 with the table open at level 2,
                // nivel becomes 2 and 3 < 2 ends the loop.
                if (cli.f_res.tabla_id[i].equals(tabla_id_destino)) {
                    cli.f_res.nivel = i;
                    relacion_abierta = true;
                }
            }
            // The marker is turned back into a real single quote for display.
            valor_campo = valor_campo.replaceAll("#comilla_simple#", "'");
            // The origin record's label is stored on the level that was current before any
            // increment, which is what the child level later shows as its parent.
            cli.f_res.reg_pre[cli.f_res.nivel] = valor_campo;
            // A new level is opened only when the table was not found below; level 11 wraps back
            // to 1.
            if (!relacion_abierta) cli.f_res.nivel++;
            if (cli.f_res.nivel > 10) cli.f_res.nivel = 1;

            // Quotes are doubled for the SQL literal, and the marker becomes a doubled quote too.
            valor = valor.replaceAll("'", "''");
            valor = valor.replaceAll("#comilla_simple#", "''");

            // For destination field ciudad and value O'Neil the condition is (`ciudad`='O''Neil').
            cli.f_res.condi[cli.f_res.nivel] = "(" + id_sql(campo_id_destino) + "='" + valor + "')";
            cli.f_res.tabla_id[cli.f_res.nivel] = tabla_id_destino;
            // The count is taken in the working database, with no raw SQL override.
            cli.f_res.resultados[cli.f_res.nivel] = cli.tb.tabla_nu_resultados(pc.c(), cli.bd_id_trabajo, "tabla_"+cli.f_res.tabla_id[cli.f_res.nivel], cli.f_res.condi[cli.f_res.nivel], "");
            cli.f_res.tabla_pre[cli.f_res.nivel] = cli.tb.tabla_datos(pc.c(), tabla_id_destino).presentador;
            cli.f_res.relacionado[cli.f_res.nivel] = true;

            // Replaces the request with a "Resultados: Ver" one and returns the HTML that new
            // SO().peticion produces for it.
            pc.pd.variables = "peticion.==.Resultados: Ver.XXUIUXX." +
                    "evento.==.*Pulsación RELACION IR" +
                    ".XXUIUXX.donde.==."+pc.donde;
            html = new SO().peticion(pc.c());

        } catch (Exception e){html = D.error_Exception(pc.c(), e, false, "Error relacion ir");}

        return html;
    }

    /**
     * Turns plain text into HTML links: URLs and e-mail addresses first, then phone numbers on
     * phone devices only, then words wrapped in '#' (at the start or after whitespace), which
     * become a search request for that tag. Values shorter than 7 characters are returned
     * untouched.
     */
    static String resaltar_url_email_tel(P pc, String valor) {
        pc.donde("Resultados (resaltar_url_email_tel)");
        D.debug(pc.ci(), "#resaltar", "<u>ENTRANDO</u>. <b>Valor:</b> "+valor+". <b>El dipositivo es un teléfono:</b> "+Ser.telefono_es);
        if (valor.length()<7)
            return valor;

        String p, r, fr;

        // The local client opens links through the JsDevice bridge; the web client uses normal
        // href links.
        if (pc.pd.cliente.equals("Cliente local")) {
            p = valor.replaceAll("(\\b(https?|http|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])", "<a onClick=\"window.JsDevice.JsWeb('$1')\">$1</a>");
            // E-mail addresses are replaced after URLs, so addresses are matched in text that
            // already contains the URL links.
            p = p.replaceAll("([A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6})", "<a onClick=\"window.JsDevice.JsEmail_simple('$1')\">$1</a>");
        } else {
            p = valor.replaceAll("(\\b(https?|http|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])", "<a href='$1' target='_blank' style='cursor:pointer'>$1</a>");
            // On the web each address gets a mailto link plus a second "(Gmail)" link that opens a
            // Gmail compose window addressed to it.
            p = p.replaceAll("([A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6})", "<a href='mailto:$1'>$1</a> <a href='https://mail.google.com/mail/u/0/?view=cm&fs=1&tf=1&source=mailto&to=$1' target='_blank' style='cursor:pointer'><b>(Gmail)</b></a>");
        }
        // Los teléfonos sólo se resaltan si el dispositivo es un teléfono
        if (Ser.telefono_es) {
            // $2 is the matched number and $3 keeps an optional trailing dot after the link.
            fr = "<a onClick='fg_llamar($2)' style='white-space:nowrap;cursor:pointer'> $2</a>$3";
            r = p.replaceAll("(^|(?![>]))([\\+]?[(]?\\d{2,4}[)]?-? ?\\d{2,4}-? ?\\d{2,4}-? ?\\d{2,4}?)(\\.?|$)", fr);
        } else {
            r = p;
        }
        // Etiquetas #texto# como enlace de búsqueda
        return r.replaceAll("(?:\\s|\\A)[##]+([A-Za-z0-9-\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\u00e7_]+[##])",
                "<a style='cursor:pointer' onClick='peticion(\"BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.Pulsación Easytag.XXUIUXX.buscar.==.#$1.XXUIUXX.modo.==.2.XXUIUXX.historial_meter.==.false.XXUIUXX.donde.==."
                + pc.donde + "\");'><u>#$1</u></a>");
    }

    /**
     * Entry point for showing results: copies request parameters into the current level's state,
     * resolves the condition, counts matches and hands off to the grid or to pantalla_resultados.
     */
    String resultados_ver (P pc) {
        String buscar, sql, tabla_id, bd_id, condi_universal, condi_ba;

        pc.donde("Resultados (resultados_ver)");
        Cli cli = Ser.cli[pc.pd.cid];
        try {
            cli.g.memo_mas_1("buscados");

            buscar = cli.g.valor(pc.c(), "buscar");
            bd_id = cli.g.valor(pc.c(), "bd_id");
            condi_universal = cli.g.valor(pc.c(), "condi_universal");
            condi_ba = cli.g.valor(pc.c(), "condicion");
            String nivel = cli.g.valor(pc.c(), "nivel");
            String puntero = cli.g.valor(pc.c(), "puntero");
            String reg_id = cli.g.valor(pc.c(), "reg_id");
            String reg_punt = cli.g.valor(pc.c(), "reg_punt");
            String reg_punt_row = cli.g.valor(pc.c(), "reg_punt_row");
            sql = cli.g.valor(pc.c(), "sql");
            tabla_id = cli.g.valor(pc.c(), "tabla_id");
            D.debug(pc.ci(), "#busto4 #resver1127", "<u>ENTRANDO</u>. <b>Buscar in:</b> "+buscar+". <b>BD ID in:</b> "+bd_id+". <b>Tabla ID in:</b> "+tabla_id+". " +
                    "<b>Tabla ID["+cli.f_res.nivel+"]:</b> "+cli.f_res.tabla_id[cli.f_res.nivel]+". <b>Nivel:</b> "+cli.f_res.nivel+". <b>Condición in:</b> "+condi_ba+". <b>Condición universal in:</b> "+condi_universal+". <b>Reg ID in:</b> "+reg_id+". <b>Reg punt in:</b> "+reg_punt+". <b>Reg punt row in:</b> "+reg_punt_row+". <b>Puntero in:</b> "+puntero+". <b>Nivel in:</b> "+nivel+". <b>SQL in:</b> "+sql+". "+D.variables_debug(pc.c()));
            if (!buscar.equals("")) {
                // All backslashes are stripped from the search term before it is stored.
                String buscar_sin_barras = buscar.replaceAll("\\\\", "");
                cli.f_res.buscar = buscar_sin_barras;
            }

            if (!bd_id.equals("")) {
                // Switches the active database before anything is counted.
                Ser.bd.BD_activar(pc.c(), Integer.parseInt(bd_id));
            }

            if (!nivel.equals("")) {
                // The level is set early, so every later assignment in this method goes to the
                // requested level.
                cli.f_res.nivel = Integer.parseInt(nivel);
            }

            // The condition is set by several sources in turn, and the last applicable one wins:
            // the advanced-search condition, then the universal condition parameter, then the
            // stored universal condition, then the modular condition at level 1, then the
            // search-everything fallback.
            if (!condi_ba.equals("")) {
                condi_ba = cli.g.url_decodificar(condi_ba);
                cli.f_res.condi[cli.f_res.nivel] = condi_ba;
            }
            if (!sql.equals("")) {
                cli.f_res.sql[cli.f_res.nivel] = sql;
            }
            if (!condi_universal.equals("")) {
                cli.f_res.condi[cli.f_res.nivel] = cli.g.url_decodificar(condi_universal);
            }
            // A stored universal condition overrides both request conditions set just above.
            if (!cli.f_res.condi_universal.equals("")) {
                cli.f_res.condi[cli.f_res.nivel] = cli.f_res.condi_universal;
            }

            // A new table also records the database and table of this view.
            if (!tabla_id.equals("")) {
                cli.f_res.tabla_id[cli.f_res.nivel] = tabla_id;
                cli.f_res.bd_id_ultima = cli.bd_id_activa;
                cli.f_res.tabla_id_ultima = tabla_id;
            }
            // Fills the display name from the table metadata only when the level has none.
            if (cli.f_res.tabla_pre[cli.f_res.nivel].equals("")) {
                cli.f_res.tabla_pre[cli.f_res.nivel] = cli.tb.tabla_datos(pc.c(), cli.f_res.tabla_id[cli.f_res.nivel]).presentador;
            }
            if (!reg_id.equals("")) {
                cli.f_res.reg_id[cli.f_res.nivel] = reg_id;
            }
            if (!reg_punt.equals("")) {
                cli.f_res.reg_punt[cli.f_res.nivel] = Integer.parseInt(reg_punt);
            }
            if (!reg_punt_row.equals("")) {
                cli.f_res.reg_punt_row[cli.f_res.nivel] = Integer.parseInt(reg_punt_row);
            }
            // The incoming pointer is 1-based and is clamped into 0..results-1: "40" with 37
            // results gives 39, clipped to 36; a non-numeric value gives 0, then -1, then 0.
            if (!puntero.equals("")) {
                int punt = 0;
                try {
                    punt = Integer.parseInt(puntero);
                } catch (NumberFormatException e) {
                    punt = 0;
                }
                punt--;
                if (punt < 0) {
                    punt = 0;
                }
                if (punt >= cli.f_res.resultados[cli.f_res.nivel]) {
                    punt = cli.f_res.resultados[cli.f_res.nivel] - 1;
                }

                cli.f_res.listado_punt[cli.f_res.nivel] = punt;
            }
            // At level 1 a modular advanced-search condition replaces any other condition.
            if (!cli.f_ba.condicion_modular.equals("") && cli.f_res.nivel == 1) {
                cli.f_res.condi[cli.f_res.nivel] = new Condicion().condicion_modular_a_normal(pc.c(), cli.f_ba.condicion_modular);
            }
            // Sin condición: se calcula la de buscar en todo
            if (cli.f_res.condi[cli.f_res.nivel].equals("(1)")) {
                // "(1)" means no condition yet, so one is derived from the stored search term over
                // the table's fields.
                cli.f_res.condi[cli.f_res.nivel] = new Condicion().condicion_buscar_en_todo_pre(pc.c(), cli.bd_id_activa, cli.f_res.tabla_id[cli.f_res.nivel], cli.f_res.buscar);
            }

            // The count is refreshed only when no single record id is set; a direct record view
            // keeps the previous count.
            if (cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                cli.f_res.resultados[cli.f_res.nivel] = cli.tb.tabla_nu_resultados(pc.c(), cli.bd_id_activa, "tabla_"+cli.f_res.tabla_id[cli.f_res.nivel], cli.f_res.condi[cli.f_res.nivel], cli.f_res.sql[cli.f_res.nivel]);
                D.debug(pc.ci(), "#resver1122", "<b>Resultados:</b> "+cli.f_res.resultados[cli.f_res.nivel]+". <b>Condición:</b> "+cli.f_res.condi[cli.f_res.nivel]);
            }

            cli.f_ba.campo_id = "";
            cli.f_res.listado_por_defecto = "listado";

            // An empty condition is stored as "(1)", so later SQL built from it still has a valid
            // WHERE clause.
            if (cli.f_res.condi[cli.f_res.nivel].equals("")) {
                cli.f_res.condi[cli.f_res.nivel] = "(1)";
            }
            D.debug(pc.ci(), "#resver22", D.variables_debug(pc.c()));

            // The grid is used only when the level's viewer is "rejilla" and no single record is
            // selected; every other case resets the change and back flags and goes through
            // pantalla_resultados.
            if (cli.f_res.visor_listado[cli.f_res.nivel].equals("rejilla") && cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                D.debug(pc.ci(), "#resver112", "AQUI");
                Rejilla r = new Rejilla();
                return r.pantalla_rejilla(pc.c());
            } else {
                cli.f_res.cambios = false;
                cli.f_res.volver_atras = false;
                return pantalla_resultados(pc.c());
            }
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false);
        }

        // Reached only when an exception was thrown above.
        return "";
    }

    /**
     * Saves which fields appear in the result list, from a JSON request value, then redisplays the
     * results.
     */
    String resultados_campos_ver(P pc) {
        pc.donde("Resultados (resultados_campos_ver)");
        Cli cli = Ser.cli[pc.pd.cid];
        try {
            String json = cli.g.valor(pc.c(), "json");
            // The request value is an object whose campos_verdes entry is itself a JSON array
            // encoded as a string, hence the second parse.
            JSONObject objeto = new JSONObject(json);
            String campos_verdes = objeto.getString("campos_verdes");
            D.debug(pc.ci(), "#cvv", "<u>ENTRANDO</u>. <b>Json:</b> " + objeto + ". <b>Campos verdes:</b> " + campos_verdes);
            JSONArray array = new JSONArray(campos_verdes);
            // Cada elemento es {campo_id: valor}; se guarda si el campo se ve en el listado
            for (int i = 0; i < array.length(); i++) {
                JSONObject campo = array.getJSONObject(i);
                // Each element is a one-key object; its first key is the field id.
                String campo_id = (String) campo.keys().next();
                // Every '2' is removed from the value before it is stored, so "true2" is saved as
                // "true".
                String verde = campo.getString(campo_id).replace("2", "");
                D.debug(pc.ci(), "#cvv #json", "c.res.nivel: " + cli.f_res.nivel + ". i: " + i + ". Verde: " + verde);
                // One UPDATE per element on the table's _des rows, with single quotes doubled in
                // both value and id.
                String sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des SET listado='" + verde.replace("'", "''") +
                        "' WHERE (campo_id='" + campo_id.replace("'", "''") + "')";
                D.debug(pc.ci(), "#cv #json", "<b>SQL:</b> " + sql);
                Ser.bd.sql(pc.c(), sql);
            }
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false, "Error orden");
        }
        // The results are redisplayed even if parsing or an update failed partway through.
        pc.pd.variables = "peticion.==.Resultados: Ver.XXUIUXX." +
                "evento.==.*Pulsación botón OK" +
                ".XXUIUXX.donde.==." + pc.donde;
        return new SO().peticion(pc.c());
    }

    /**
     * Moves through the results after an arrow, gesture or typed position: in list view by pages
     * of 15, in record view by one record, then redisplays through resultados_ver.
     */
    String resultados_flechas_gestos(P pc) {
        String html = "";

        pc.donde("Resultados (resultados_flechas_gestos)");
        Cli cli = Ser.cli[pc.pd.cid];
        try {
            String dire = cli.g.valor(pc.c(), "dire");
            D.debug(pc.ci(), "#next00", "<u>ENTRANDO</u>. <b>Visor:</b> " + cli.f_res.visor[cli.f_res.nivel] + ". <b>Resultados:</b> " +
                    cli.f_res.resultados[cli.f_res.nivel] + ". <b>Puntero:</b> " +
                    cli.f_res.resultados[cli.f_res.nivel] + ". <b>Dirección:</b> " + dire);
            int direccion;
            int puntero;
            // En el listado se avanza por páginas de 15, en el registro de uno en uno
            if (!dire.equals("")) {
                // In list view dire=1 from listing point 15 gives 15 + 15 = 30, and dire=-1 gives
                // 0.
                if (cli.f_res.visor[cli.f_res.nivel].equals("listado")) {
                    direccion = Integer.parseInt(dire);
                    puntero = cli.f_res.listado_punt[cli.f_res.nivel] + direccion * 15;
                } else {
                    direccion = Integer.parseInt(dire);
                    // In record view the step is added to the current record position.
                    puntero = cli.f_res.reg_punt[cli.f_res.nivel] + direccion;
                }
            } else {
                // With no direction the start position is 0.
                direccion = 0;
                puntero = 0;
            }
            // An explicit positive puntero replaces the stepped position, capped at the last
            // index: 50 with 37 results gives 36.
            int puntero_in = cli.g.valor_int(pc.c(), "puntero", 0);
            if (puntero_in > 0) {
                if (puntero_in > cli.f_res.resultados[cli.f_res.nivel] - 1) {
                    puntero = cli.f_res.resultados[cli.f_res.nivel] - 1;
                } else {
                    puntero = puntero_in;
                }
            }
            D.debug(pc.ci(), "#next11", "<b>Visor:</b> " + cli.f_res.visor[cli.f_res.nivel] + ". <b>Resultados:</b> " +
                    cli.f_res.resultados[cli.f_res.nivel] + ". <b>Dirección:</b> " + direccion +
                    ". <b>Puntero IN:</b> " + puntero_in + ". <b>Puntero:</b> " + puntero + ". " + D.variables_debug(pc.c()));
            // Moving past the end stops at the last index.
            if (puntero >= cli.f_res.resultados[cli.f_res.nivel]) {
                puntero = cli.f_res.resultados[cli.f_res.nivel] - 1;
            }
            if (cli.f_res.visor[cli.f_res.nivel].equals("listado")) {
                D.debug(pc.ci(), "#flecha1 #gesto", "Estamos en <b>UN LISTADO</b>");
                // Moving before the start stops at 0.
                cli.f_res.listado_punt[cli.f_res.nivel] = puntero;
                if (cli.f_res.listado_punt[cli.f_res.nivel] < 0) {
                    cli.f_res.listado_punt[cli.f_res.nivel] = 0;
                }
                // Saved scroll state for the list screen is removed before it is shown again.
                Device.pantallas_scroll_remove(pc.c(), "Resultados listado");
            } else {
                D.debug(pc.ci(), "#flecha1 #gesto", "Estamos en <b>UN REGISTRO</b>");
                // In record view the position is clamped at 0, the list page holding the record is
                // derived, and the record's rowid is looked up.
                cli.f_res.moverse_entre_registros = true;
                cli.f_res.reg_punt[cli.f_res.nivel] = puntero;
                if (cli.f_res.reg_punt[cli.f_res.nivel] < 0) {
                    cli.f_res.reg_punt[cli.f_res.nivel] = 0;
                }
                // Página del listado en la que está el registro
                cli.f_res.listado_punt[cli.f_res.nivel] = cli.f_res.reg_punt[cli.f_res.nivel] / 15 * 15;
                // For position 37 the page start is 37 / 15 * 15 = 30, and the query reads the
                // rowid of the 38th matching row with LIMIT 37,1.
                String sql = "SELECT rowid AS marioid FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " +
                        cli.f_res.condi[cli.f_res.nivel] + " LIMIT " + cli.f_res.reg_punt[cli.f_res.nivel] + ",1";
                D.debug(pc.ci(), "#flecha1", "<b>SQL:</b> " + sql + ". " + D.variables_debug(pc.c()));
                Cursor rs_registro = Ser.bd.sql_res(pc.c(), sql);
                D.debug(pc.ci(), "#flecha1", "<b>Resultados:</b> " + rs_registro.getCount());
                rs_registro.moveToFirst();
                cli.f_res.reg_id[cli.f_res.nivel] = rs_registro.getString(rs_registro.getColumnIndex("marioid"));
                rs_registro.close();
            }
            // Redisplays with the updated pointers.
            html = resultados_ver(pc.c());
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false, "Error");
        }
        return html;
    }

    /**
     * Builds the back, go-to and forward cells for the list; posicion is not read, so the top and
     * bottom bars are identical.
     */
    String subpantalla_flechas_listado(P pc, String posicion) {
        pc.donde("Resultados (subpantalla_flechas_listado)");
        Cli cli = Ser.cli[pc.pd.cid];
        int resultados = cli.f_res.resultados[cli.f_res.nivel];
        String flechas = "";
        // Las flechas sólo aparecen con más de una página de 15
        if (resultados > 15) {
            // The flags below hide cells with visibility:hidden instead of removing them, so the
            // middle go-to icon stays in place.
            int total = cli.f_res.resultados[cli.f_res.nivel];
            int hasta = cli.f_res.listado_punt[cli.f_res.nivel] + 15;
            String visible = "visible";
            String visible_dcha;
            // Forward shows only if rows remain past this page: 37 matches from point 30 gives 45,
            // which is not below 37, so it is hidden.
            if (total > hasta) {
                visible_dcha = "visible";
            } else {
                visible_dcha = "hidden";
            }
            // Back is hidden on the first page, that is when the listing point is 0 or less.
            String visible_izq = cli.f_res.listado_punt[cli.f_res.nivel] <= 0 ? "hidden" : visible;
            D.debug(pc.ci(), "#flechas", "Resultados: " + cli.f_res.listado_punt[cli.f_res.nivel] +
                    ". Resultados listado: 15. Avanzar dcha: " + visible_dcha);
            // Math.random() makes every request string different, so two identical taps still
            // produce distinct requests.
            flechas = "<td valign='middle' style='cursor:pointer;visibility:" + visible_izq + "' " +
                    "onClick='peticion(\"Resultados pagina" +
                    ".XXUIUXX.evento.==.*Pulsación botón FLECHA ATRAS" +
                    ".XXUIUXX.dire.==.-1" +
                    ".XXUIUXX.random.==." + Math.random() +
                    ".XXUIUXX.donde.==." + pc.donde +
                    "\")'>\n" +
                    "<img src='graficos/flecha_izq_boton.png' style='width:1.5em'>\n" +
                    "</td>\n\n" +
                    "<td style='width:1.5em;cursor:pointer' valign='top' align='center' onClick='f_dialogo_ir_a_resultados_ver()'>\n" +
                    "<img src='graficos/menu_ir_a.png' style='width:1.5em'>\n" +
                    "</td>\n\n" +
                    "<!-- AQUI-->\n" +
                    "<td style='width:1.5em;cursor:pointer;visibility:" + visible_dcha + "' valign='middle' align='center' " +
                    "onClick='peticion(\"Resultados pagina" +
                    ".XXUIUXX.evento.==.*Pulsación botón FLECHA ADELANTE" +
                    ".XXUIUXX.dire.==.1" +
                    ".XXUIUXX.random.==." + Math.random() +
                    ".XXUIUXX.donde.==." + pc.donde +
                    "\")'>\n" +
                    "<img src='graficos/flecha_dcha_boton.png' style='width:1.5em'>\n" +
                    "<!-- AQUI2-->\n" +
                    "</td>\n\n";
        }
        return flechas;
    }

    /**
     * Applies the bulk replace on the chosen field for every row matching the current level's
     * condition, then redisplays the results.
     */
    String texto_reemplazar(P pc) {
        String html = "";

        pc.donde("Resultados (texto_reemplazar)");
        Cli cli = Ser.cli[pc.pd.cid];
        try {
            String campo_id = cli.g.valor(pc.c(), "campo_id");
            String texto_buscar = cli.g.valor(pc.c(), "texto_buscar");
            String texto_reemplazar = cli.g.valor(pc.c(), "texto_reemplazar");
            // Comillas simples escapadas para el literal SQL
            String texto_buscar_sql = texto_buscar.replace("'", "''");
            String texto_reemplazar_sql = texto_reemplazar.replace("'", "''");
            // The field id is backtick-quoted before it is used as a column name.
            String campo_sql = id_sql(campo_id);
            // Search "Sr." and replace "Dr." give SET `campo`=REPLACE(`campo`, 'Sr.', 'Dr.') over
            // all rows matching the condition.
            String sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " SET " + campo_sql + "=REPLACE(" + campo_sql + ", '" +
                    texto_buscar_sql + "', '" + texto_reemplazar_sql + "') WHERE (" + cli.f_res.condi[cli.f_res.nivel] + ")";
            // Sin texto a buscar sólo se rellenan los campos vacíos
            if (texto_buscar.equals("")) {
                // An empty search text does not run REPLACE; the replacement is written only into
                // rows whose field equals the empty string.
                sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " SET " + campo_sql + "='" + texto_reemplazar_sql + "' WHERE (" +
                        cli.f_res.condi[cli.f_res.nivel] + ") AND (" + campo_sql + " == '')";
            }
            D.debug(pc.ci(), "#replace", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + campo_id + ". <b>Buscar:</b> " + texto_buscar +
                    ". <b>Reemplazar:</b> " + texto_reemplazar + ". <b>SQL:</b> " + sql);
            // The update runs before the redisplay, so the new values and count show at once.
            Ser.bd.sql(pc.c(), sql);
            html = resultados_ver(pc.c());
        } catch (Exception e) {
            D.error_Exception(pc.c(), e, false, "Error");
        }
        return html;
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside: a`b becomes `a``b`.
     */
    private static String id_sql(String nombre) {
        return "`" + nombre.replace("`", "``") + "`";
    }
}
