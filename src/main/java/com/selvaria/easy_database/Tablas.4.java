package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Tablas {



    /**
     *  PANTALLAS
     */


    String pantalla_tabla_menu(P p) {
        p.donde("Tablas (pantalla_tabla_menu)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla menu";

        cli.csv.ini();

        String ptabla = cli.g.valor(p.c(), "tabla_id");

        if (!ptabla.equals("")) {
            cli.editar_tabla_id = ptabla;
            cli.f_csv_exportar.tabla_id = ptabla; // solo tabla_id para uso de csv
        }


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


        ArrayList<String> tags = new ArrayList<>();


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

            tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ZIP. Crear zip con archivos adjuntos ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA ARCHIVOS ADJUNTOS A ZIP.XXUIUXX.inicio.==.true.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/zip_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Archivos_adjuntos") + "</td></tr></table></td>");


        tags.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla clonar ajustes.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n TABLA CLONAR.XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/copiar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Clonar") + "</td></tr></table></td>");


        tags.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"Tabla vaciar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/escoba.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Tabla_vaciar") + "</td></tr></table></td>");

        tags.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"Tabla borrar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n TABLA BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_borrar") + "</td></tr></table></td>");






        cuerpo += cli.g.tabla_html_botones(p.c(), 96, tags, cli.g.tabla_columnas(p.c()), 5.0, "Men\u00fa");

        return cuerpo;
    }



    String pantalla_tabla_nueva_nombre(P p) {
        p.donde("Tablas (pantalla_tabla_nueva_nombre)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla nueva nombre";

        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");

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
        p.donde("Tablas (pantalla_tabla_orden)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tabla orden";

        String modo = cli.g.valor(p.c(), "modo");

        int bd_id = Integer.parseInt(cli.g.valor(p.c(), "bd_id"));

        String tabla_id = cli.g.valor(p.c(), "tabla_id");

        String tabla_pre = tabla_datos(p.c(), tabla_id).presentador;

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

        List<String> orden_array = new ArrayList<>();

        int auxi, orden_num, num;
        auxi = orden_num = num = 0;

        if (!orden.equals("")) {
            String[] porden = orden.split(";");
            String[] porden_sen = orden_sen.split(";");


            for (int i = 0; i < porden.length; i += 1) {

                String pborrar = cli.g.lg(p.c(), "borrar");

                cuerpo += "<tr><td><img src='graficos/borrar_negro.png' title='" + pborrar + "' style='width:1.4em;cursor:pointer' onClick='borrar(" + auxi + ")'>&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + (auxi += 1) + "</td><td><select id='campo_orden_" + (orden_num = auxi - 1) + "' onChange='orden()'>" +
                        "<option value=''></option>";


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

                if (porden_sen[i].equals("ASC")) {
                    sel1 = " selected";
                } else if (porden_sen[i].equals("DESC")) {
                    sel2 = " selected";
                }

                cuerpo += "</select>\n</td><td></td></tr><tr><td></td><td></td><td><select id='campo_orden_sen_" + orden_num + "' onChange='orden()'>" +
                        "<option value='ASC' selected></option>" +
                        "<option value='ASC'" + sel1 + ">" + cli.g.lg(p.c(), "ASC") + "</option>" +
                        "<option value='DESC'" + sel2 + ">" + cli.g.lg(p.c(), "DESC") + "</option>" +
                        "</select>\n</td><td>";

                String psen;

                if ("entero,fecha,entero,real".contains(tipo)) {
                    psen = "numeros";
                } else {
                    psen = "letras";
                }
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
            cuerpo += "<tr><td></td><td>" + (auxi + 1) + "</td><td><select id='campo_orden_" + auxi + "' Change='orden()'>" +
                    "<option value='' selected></option>";

            String sql = "SELECT * FROM " + tabla_des_nombre(tabla_id) + " " +
                    "WHERE " +
                    "(presentador!='') AND " +
                    "(usar='true') " +
                    "ORDER BY " +
                    "presentador COLLATE NOCASE";

            Cursor cur = Ser.bd.sql_res(p.c(), sql, bd_id);


            while (cur.moveToNext()) {

                if (!orden_array.contains(cur.getString(cur.getColumnIndex("campo_id")))) {
                    cuerpo += "<option value='" + cur.getString(cur.getColumnIndex("campo_id")) + "'>" + cur.getString(cur.getColumnIndex("presentador")) + "</option>";
                }

            }

            cur.close();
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


    private static String tabla_des_nombre(String tabla_id) {
        return "\"" + ("tabla_" + tabla_id + "_des").replace("\"", "\"\"") + "\"";
    }


}
