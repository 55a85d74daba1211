package com.selvaria.easy_database;
import java.util.ArrayList;

/**
 * Builds the HTML screens for backing up, configuring and importing a database. Request parameters
 * travel as "key.==.value" pairs joined by ".XXUIUXX.", and each screen first applies any incoming
 * "variable"/"valor" pair before rendering.
 */
public class BD {
    static String pantalla_BD_backup_menu(P p) {
        p.donde("BD (pantalla_BD_backup_menu)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD backup menu";
        String variable = cli.g.valor(p.c(), "variable");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#exportar", "Variable: " + variable + ". Valor: " + valor);
        // The new folder is stored before cli.backup_path is read further down, so this render
        // already shows the changed destination.
        if (!variable.equals("")) {
            switch (variable) {
                case "BD_backup_path":
                    Ser.bd.BD_carpeta_set(p.c(), "backup", valor);
                    break;
            }
        }
        // Fetched after the optional folder change and used only for the presenter in the title,
        // the log and the copy name.
        BD_datos datos_bd = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo);
        cli.backup_path = cli.archivos.carpeta_defecto(p.c(), "backup");
        D.debug(p.ci(), "#pan",
                "<u>ENTRANDO</u>. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD presentador:</b> "
                + datos_bd.presentador + ". <b>Destino:</b> " + cli.backup_path);

        // Clears the cancel flag and the progress text on every entry, so a cancel or progress
        // text from an earlier run does not carry into the next export.
        cli.proceso.proceso_cancelar = false;
        cli.html_tablas_exportar_progreso = "";
        // Copy name is presenter + "__" + copy word + "_" + backup number + "__" + timestamp +
        // ".sqlite". With presenter "Ventas" and number 3 it reads
        // "Ventas__<word>_3__<timestamp>.sqlite". The same name is sent by the backup button and
        // by the dated download.
        String archivo_nombre = cli.archivos.cadena_a_filename(datos_bd.presentador) +
                "__" + cli.g.copia_palabra() + "_" + Ser.bd.BD_backup_numero(p.c()) + "__" + Fecha.fecha_hora_archivo() + ".sqlite";
        cli.archivos.cadena_a_filename(datos_bd.presentador);
        String html = "";
        try {
            D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Carpeta destino:</b> " + cli.backup_path);
            // inicio() reports the loaded page to html_cargado with the same p.donde tag used by
            // every request sent from this page.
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
            // Button cells alternate with spacer cells: five cells in all, placed in one table.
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

            // The date selector and the download button exist only for the web client. bd_download
            // reads 'bd_con_fecha', so it is only ever called where that select exists.
            if (p.pd.cliente.equals("Cliente web")) {
                // The cell list is reused. Clearing it keeps the first three buttons out of the
                // download table.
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

    String pantalla_BD_ajustes(P p) {
        p.donde("BD (pantalla_BD_ajustes)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo);
        try {
            String variable = cli.g.valor(p.c(), "variable");
            String valor = "";
            // The value is read only when a variable came in. Otherwise no setting is changed.
            if (!variable.equals("")) {
                valor = cli.g.valor(p.c(), "valor");
                D.debug(p.ci(), "#bd_ajustes", "Variable: " + variable + ". Valor: " + valor);
                // Only alias changes and file renames can end the screen early. A non-empty
                // message from either is returned in place of the settings page. Rename and move
                // always fall through to the page.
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

            // Each pencil table opens the text input dialog with the current value. The reply
            // comes back to "Pantalla BD ajustes" with the matching "variable", which the switch
            // above handles.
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
            return D.error_Exception(p.c(), e, false, "Error pantalla BD config");
        }
    }

    String pantalla_BD_importar(P p) {
        p.donde("BD (pantalla_BD_importar)");
        Cli cli = Ser.cli[p.pd.cid];
        // Stored so the client's current screen is known while the import form is open.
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
                    // Adds the extension only when it is missing, so "copia" becomes
                    // "copia.sqlite" and "copia.sqlite" stays as it is. The check is case
                    // sensitive, so "copia.SQLITE" becomes "copia.SQLITE.sqlite".
                    if (!archivo.endsWith(".sqlite")) {
                        archivo = archivo + ".sqlite";
                    }
                    cli.f_bd_imp.archivo_en_ed = archivo;
                    break;
            }
        }
        // Runs after the switch. When "archivo" is present it resets both the source file and the
        // editable name, replacing a "BD archivo" edit made in the same request.
        String archivo = cli.g.valor(p.c(), "archivo");
        if (!archivo.equals("")) {
            cli.f_bd_imp.archivo = archivo;
            cli.f_bd_imp.archivo_en_ed = archivo;
        }
        // A default name is derived only while the name is empty, so a user edit survives later
        // visits. For example "/x/mi_base.sqlite" gives "mi base".
        if (cli.f_bd_imp.presentador.equals("")) {
            cli.f_bd_imp.presentador = cli.archivos.archivo_nombre_solo_sin_extension_desde_path(cli.f_bd_imp.archivo);
            cli.f_bd_imp.presentador = cli.f_bd_imp.presentador.replaceAll("_", " ");
        }
        D.debug(p.ci(), "#bd_imp", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(p.c()));
        // Computed before the page is built. The overwrite checkbox is rendered only when the name
        // already exists, and f_importar checks obj_existe so that reemplazar stays '' when the
        // box is absent.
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
                                    "\t\t\treemplazar = 'Si';\n" +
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
}
