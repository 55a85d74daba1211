package com.selvaria.easy_database;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

public class Campos {

    String pantalla_campo_ajustes(P p) {
        p.donde("Campos (pantalla_campo_ajustes)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla campo ajustes";
        String ret = "";
        try {
            String campo_id_in = cli.g.valor(p.c(), "campo_id");
            String variable = cli.g.valor(p.c(), "variable");
            String valor = cli.g.valor(p.c(), "valor");
            if (!variable.equals("")) {
                D.debug(p.ci(), "#varin", "Variable: " + variable + ". Valor: " + valor);
                switch (variable) {
                    case "campo_alias":    campo_alias(p.c(), valor); break;
                    case "campo_nombre":   campo_renombrar(p.c(), valor); break;
                    case "valor_defecto":  campo_valor_por_defecto(p.c(), valor); break;
                }
            }
            if (!"".equals(campo_id_in)) cli.editar_campo_id = campo_id_in;
            Campo cp_campo;
            cp_campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id);
            cli.editar_campo_pre = cp_campo.presentador;
            D.debug(p.ci(), "#ajustes #varin", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cp_campo.presentador + ". <b>Campo tipo:</b> " + cp_campo.tipo + ". <b>Campo formato:</b> " + cp_campo.formato + ". <b>Campo formato JSON:</b> " + cp_campo.jsonFormato + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);
            valores_actuales(p.c());
            // The header is only kept once it has been built completely
            String cabecera = "<script id='javascript_local'>" + "\n" + "function inicio() {" + "\n" + "\t" + "html_cargado(0, '" + p.donde + "');" + "\n" + Device.pantalla_scrollTo(p.c()) + "}" + "\n\n\n" + "function clase_aqui(id, clase) {" + "\n" + "\t" + "document.getElementById(id).className = clase;" + "\n" + "}" + "\n\n\n" + "function fecha_formato_select() {" + "\n" + "\t" + "var formato = document.getElementById('fecha_formato_select').value;" + "\n" + "\t" + "if (formato == '') return;" + "\n" + "\t" + "peticion('Fecha formato" + ".XXUIUXX." + "formato" + ".==." + "'+formato+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + ". function fecha_formato_select()');" + "\n" + "}" + "\n\n\n" + "function guardar_valores_select() {" + "\n" + "\t" + "sel_valores = document.getElementById('sel_valores').value;" + "\n" + "\t" + "peticion('Guardar valores select" + ".XXUIUXX." + "sel_valores" + ".==." + "'+sel_valores+'" + ".XXUIUXX." + "campo_id" + ".==." + cli.editar_campo_id + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" + "}" + "\n\n\n" + "function sug_select() {" + "\n" + "\t" + "var sug = document.getElementById('sugerencias').value;" + "\n" + "\t" + "var sug_tabla_id = document.getElementById('sugerencias_tabla_id').value;" + "\n" + "\t" + "var sug_campo_id = document.getElementById('sugerencias_campo_id').value;" + "\n" + "\t" + "peticion('Campo ajuste sugerencias" + ".XXUIUXX." + "sug" + ".==." + "'+sug+'" + ".XXUIUXX." + "sug_tabla_id" + ".==." + "'+sug_tabla_id+'" + ".XXUIUXX." + "sug_campo_id" + ".==." + "'+sug_campo_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" + "}" + "\n\n\n" + "</script>" + "\n\n\n";
            cabecera += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Campo") + ": <font color='" + "#ffbc5e" + "'>" + cp_campo.presentador + "</font>", true);
            cabecera += "<br>" + "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ CAMPO NOMBRE" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Nuevo_nombre") + ".XXUIUXX." + "contenido" + ".==." + cli.g.jsp(cp_campo.presentador) + ".XXUIUXX." + "variable" + ".==." + "campo_nombre" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Nombre") + ": <span class='editable'>" + cp_campo.presentador + "</span>" + Ser.lapiz_icono + "</div><br>" + "\n";
            cabecera += "<div align='center' style='cursor:pointer' ";
            ret = cabecera;
            ret += "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ CAMPO ALIAS</b>" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Nuevo_nombre") + ".XXUIUXX." + "variable" + ".==." + "campo_alias" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            ret += ">ID: <span class='editable'>" + cp_campo.alias + "</span>" + Ser.lapiz_icono + "</div><br>" + "\n";
            ret += "<div align='center' style='cursor:pointer' onClick='peticion(\"Pantalla campo tipo" + ".XXUIUXX." + "evento" + ".==." + "Pulsación icono lápiz CAMPO TIPO CAMBIO" + ".XXUIUXX." + "campo_tipo" + ".==." + cp_campo.tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Tipo_campo") + ": <span class='editable'>" + cli.g.lg(p.c(), cp_campo.tipo) + "</span>&nbsp;&nbsp;" + Ser.lapiz_icono + "</div><br>";
            D.debug(p.ci(), "#ajustes", "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cp_campo.presentador + ". <b>Campo tipo:</b> " + cp_campo.tipo + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);
            if (cp_campo.tipo.equals("real")) {
                Select_contructor_data datos = new Select_contructor_data();
                datos.icono = "decimales.png";
                datos.icono_size = 1.8f;
                datos.id = "campo_numero_decimales_select";
                datos.caso = "Campo ajustes";
                datos.peticion = "Select tratar";
                datos.valor_actual = cli.g.json(cp_campo.jsonFormato, "numero_decimales");
                datos.valores_posibles =  new String[]{"0", "1", "2", "3", "4"};
                ret += cli.g.select_constructor(p.c(), datos) + "<br>";
            }
            if (cp_campo.tipo.equals("entero") ||
                    cp_campo.tipo.equals("real")) {
                Select_contructor_data datos = new Select_contructor_data();
                datos.icono = "monedas.png";
                datos.icono_size = 1.7f;
                datos.id = "campo_numero_moneda_select";
                datos.caso = "Campo ajustes";
                datos.peticion = "Select tratar";
                datos.valor_actual = cli.g.json(cp_campo.jsonFormato, "numero_moneda");
                datos.valores_posibles = Ser.valores_monedas;
                ret += cli.g.select_constructor(p.c(), datos) + "<br>";
            }
            if (cp_campo.tipo.equals("fecha")) {
                D.debug(p.ci(), "#fechafor", "Formato fecha: " + cp_campo.formato);
                if (cp_campo.formato.equals("")) cp_campo.formato = cli.g.memo("cf_formato_fecha_tipo");
                String selected_formato_111 = "";
                String selected_formato_121 = "";
                String selected_formato_131 = "";
                String selected_formato_112 = "";
                String selected_formato_122 = "";
                String selected_formato_132 = "";
                String selected_formato_211 = "";
                String selected_formato_221 = "";
                String selected_formato_231 = "";
                String selected_formato_212 = "";
                String selected_formato_222 = "";
                String selected_formato_232 = "";
                String selected_formato_311 = "";
                String selected_formato_321 = "";
                String selected_formato_331 = "";
                String selected_formato_312 = "";
                String selected_formato_322 = "";
                String selected_formato_332 = "";
                if (cp_campo.formato.equals("111")) selected_formato_111 = " selected";
                if (cp_campo.formato.equals("121")) selected_formato_121 = " selected";
                if (cp_campo.formato.equals("131")) selected_formato_131 = " selected";
                if (cp_campo.formato.equals("112")) selected_formato_112 = " selected";
                if (cp_campo.formato.equals("122")) selected_formato_122 = " selected";
                if (cp_campo.formato.equals("132")) selected_formato_132 = " selected";
                if (cp_campo.formato.equals("211")) selected_formato_211 = " selected";
                if (cp_campo.formato.equals("221")) selected_formato_221 = " selected";
                if (cp_campo.formato.equals("231")) selected_formato_231 = " selected";
                if (cp_campo.formato.equals("212")) selected_formato_212 = " selected";
                if (cp_campo.formato.equals("222")) selected_formato_222 = " selected";
                if (cp_campo.formato.equals("232")) selected_formato_232 = " selected";
                if (cp_campo.formato.equals("311")) selected_formato_311 = " selected";
                if (cp_campo.formato.equals("321")) selected_formato_321 = " selected";
                if (cp_campo.formato.equals("331")) selected_formato_331 = " selected";
                if (cp_campo.formato.equals("312")) selected_formato_312 = " selected";
                if (cp_campo.formato.equals("322")) selected_formato_322 = " selected";
                if (cp_campo.formato.equals("332")) selected_formato_332 = " selected";
                // The format selector is only added once it has been built completely
                String formato_html = "<table align='center'><tr><td>" + cli.g.lg(p.c(), "Formato") + ": ";
                formato_html += "<select id='fecha_formato_select' onChange='fecha_formato_select()'><option value=''>" + cli.g.lg(p.c(), "escoger") + "</option>" + "\n";
                formato_html += "<option value='111'" + selected_formato_111 + ">12-31-99 (>2000)</option>" + "\n";
                formato_html += "<option value='121'" + selected_formato_121 + ">12/31/99 (>2000)</option>" + "\n";
                formato_html += "<option value='131'" + selected_formato_131 + ">12.31.99 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='112'" + selected_formato_112 + ">12-31-2099</option>" + "\n";
                formato_html += "<option value='122'" + selected_formato_122 + ">12/31/2099</option>" + "\n";
                formato_html += "<option value='132'" + selected_formato_132 + ">12.31.2099</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='211'" + selected_formato_211 + ">31-12-99 (>2000)</option>" + "\n";
                formato_html += "<option value='221'" + selected_formato_221 + ">31/12/99 (>2000)</option>" + "\n";
                formato_html += "<option value='231'" + selected_formato_231 + ">31.12.99 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='212'" + selected_formato_212 + ">31-12-2099</option>" + "\n";
                formato_html += "<option value='222'" + selected_formato_222 + ">31/12/2099</option>" + "\n";
                formato_html += "<option value='232'" + selected_formato_232 + ">31.12.2099</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='311'" + selected_formato_311 + ">99-12-31 (>2000)</option>" + "\n";
                formato_html += "<option value='321'" + selected_formato_321 + ">99/12/31 (>2000)</option>" + "\n";
                formato_html += "<option value='331'" + selected_formato_331 + ">99.12.31 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='312'" + selected_formato_312 + ">2099-12-31</option>" + "\n";
                formato_html += "<option value='322'" + selected_formato_322 + ">2099/12/31</option>" + "\n";
                formato_html += "<option value='332'" + selected_formato_332 + ">2099.12.31</option>" + "\n";
                formato_html += "</select>";
                formato_html += "</td>" + "\n" +
                        "<td valign='middle' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(cli.g.lg(p.ci(), "Fecha_configuracion")) + "\")'" + ">&nbsp;&nbsp;<img src='graficos/help2.png' style='width:1.4em'></td></tr></table>" +
                        "<br><br>";
                ret += formato_html;
            }
            if (cp_campo.tipo.equals("select")) {
                String varios;
                String sel_val = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                Cursor cursor = Ser.bd.sql_res(p.c(), sel_val);
                cursor.moveToFirst();
                varios = cursor.getString(cursor.getColumnIndex("varios"));
                cursor.close();
                ret += "<br><div align='center'>" + cli.g.lg(p.c(), "Select_valores") + ":<br><textarea id='sel_valores' rows='5' cols='30'>" + varios + "</textarea></div>" + "<table align='center'><tr>" + "<td valign='middle' class='boton_mini b_azul' onClick='guardar_valores_select()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/guardar.png' style='width:1.2em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "guardar") + "</td></tr></table></td>" + "</tr></table>\n" + "<br><br>";
            }
            if ("texto,ficheros,entero,real,url".contains(cp_campo.tipo)) {
                String defecto;
                String sel_def = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                D.debug(p.ci(), "", "Buscando valor por defecto. <b>SQL:</b> " + sel_def);
                Cursor cursor = Ser.bd.sql_res(p.c(), sel_def);
                cursor.moveToFirst();
                defecto = cursor.getString(cursor.getColumnIndex("valor_defecto"));
                ret += "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ VALOR DEFECTO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Valor_defecto") + ".XXUIUXX." + "contenido" + ".==." + cli.g.jsp(defecto) + ".XXUIUXX." + "variable" + ".==." + "valor_defecto" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Valor_defecto") + ": " + Ser.lapiz_icono + "<br><span class='editable'>" + cursor.getString(cursor.getColumnIndex("valor_defecto")) + "</span></div><br>" + "\n";

            }
            if ("texto".contains(cp_campo.tipo)) {
                cli.sug_mostrar = cp_campo.sugerencias;
                cli.sug_tabla_id = cp_campo.tabla_sug;
                cli.sug_campo_id = cp_campo.campo_sug;
                if (cli.sug_tabla_id.equals("")) cli.sug_tabla_id = cli.editar_tabla_id;
                if (cli.sug_campo_id.equals("")) cli.sug_campo_id = cli.editar_campo_id;
                String tablas_de_sugerencias = cli.tb.tabla_datos(p.c(), cli.sug_tabla_id).presentador;
                Campo datos_campo = campo_datos(p.c(), cli.sug_tabla_id, cli.sug_campo_id);
                D.debug(p.ci(), "#sugquitar #yo", "<b>Sugerencias mostrar:</b> " + cli.sug_mostrar + ". <b>Sugerencias desde la tabla ID:</b> " + cli.sug_tabla_id + " (" + tablas_de_sugerencias + "). <b>Sugerencias desde el campo ID:</b> " + cli.sug_campo_id + " (" + datos_campo.presentador + ")");
                if (tablas_de_sugerencias.equals("") && datos_campo.presentador.equals("")) {
                    D.debug(p.ci(), "", "Poniendo los valores por defecto. ");
                    cli.sug_tabla_id = cli.editar_tabla_id;
                    String sql_up = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug='true', sug_tabla=" + DatabaseUtils.sqlEscapeString(cli.editar_tabla_id) + ", sug_campo=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + " WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                    D.debug(p.ci(), "#suger", "<b>SQL:</b> " + sql_up);
                    Ser.bd.sql(p.c(), sql_up);
                    cli.sug_campo_id = cli.editar_campo_id;
                }
                D.debug(p.ci(), "#sugquitar", "<b>Sugerencias mostrar:</b> " + cli.sug_mostrar + ". <b>Sugerencias desde la tabla ID:</b> " + cli.sug_tabla_id + ". <b>Sugerencias desde la tabla presentador:</b> " + tablas_de_sugerencias + ". <b>Sugerencias desde el campo ID:</b> " + cli.sug_campo_id + ". <b>Sugerencias desde el campo presentador:</b> " + datos_campo.presentador);
                String tablas = "";
                String selected = "";
                String sql_tablas = "SELECT * FROM tablas";
                Cursor cursor = Ser.bd.sql_res(p.c(), sql_tablas);
                while (cursor.moveToNext()) {
                    selected = "";
                    if (cli.sug_tabla_id.equals(cursor.getString(cursor.getColumnIndex("tabla_id")))) selected = " selected";
                    tablas += "<option value='" + cursor.getString(cursor.getColumnIndex("tabla_id")) + "'" + selected + ">" + cursor.getString(cursor.getColumnIndex("presentador")) + "</option>" + "\n";
                }
                cursor.close();
                String campos = "";
                sql_tablas = "SELECT * FROM tabla_" + cli.sug_tabla_id + "_des WHERE (usar='true')";
                cursor = Ser.bd.sql_res(p.c(), sql_tablas);
                while (cursor.moveToNext()) {
                    selected = "";
                    if (cli.sug_campo_id.equals(cursor.getString(cursor.getColumnIndex("campo_id")))) selected = " selected";
                    campos += "<option value='" + cursor.getString(cursor.getColumnIndex("campo_id")) + "'" + selected + ">" + cursor.getString(cursor.getColumnIndex("presentador")) + "</option>" + "\n";
                }
                cursor.close();
                String sug_true = "";
                String sug_false = "";
                String display_false = "";
                if (cli.sug_mostrar.equals("true")) sug_true = " selected";
                if (cli.sug_mostrar.equals("false")) {
                    sug_false = " selected";
                    display_false = " style='display:none'";
                }
                ret += "<hr><br>" + "<div align='center'>" + cli.g.lg(p.c(), "Sugerencias") + ":&nbsp;<select id='sugerencias' onChange='sug_select()'>" + "<option value='true'" + sug_true + ">" + cli.g.lg(p.c(), "si") + "</option>" + "\n" + "<option value='false'" + sug_false + ">" + cli.g.lg(p.c(), "no") + "</option>" + "\n" + "</select>" + "\n" + "</div>" + "<br>" + "\n" + "<div id='sug_si'" + display_false + ">" + "\n" + "<div align='center'>" + cli.g.lg(p.c(), "Desde") + "</div>" + "<br>" + "\n" + "<div align='center'>" + "\n" + cli.g.lg(p.c(), "tabla") + ": <select id='sugerencias_tabla_id' onChange='sug_select()'>" + "\n" + tablas + "</select>" + "\n" + "</div>" + "<br>" + "\n" + "<div align='center'>" + "\n" + cli.g.lg(p.c(), "Campo") + ": <select id='sugerencias_campo_id' onChange='sug_select()'>" + "\n" + campos + "</select>" + "<br><br>" + "\n" + "</div>" + "\n" + "</div>" + "<hr><br>";
            }
            ArrayList<String> botones = new ArrayList<>();
            String onClick = " onClick='peticion(\"Campo borrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón CAMPO BORRAR" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            String texto = "<td valign='middle' class='boton b_negro'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.4em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Campo_borrar") + "</td></tr></table></td>";
            botones.add(texto);
            if (cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id + "_des", "(usar='true') AND (tipo='" + cp_campo.tipo + "')", "") > 1) {
                onClick = " onClick='peticion(\"Pantalla campo copiar y pegar" + ".XXUIUXX." + "evento" + ".==." + "Pulsación COPIAR" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
                texto = "<td valign='middle' class='boton b_azul'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/copiar_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Copiar") + "</td></tr></table></td>";
                botones.add(texto);
            }
            onClick = " onClick='peticion(\"Campo modificar contenido" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón CAMPO MODIFICAR CONTENIDO" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            texto = "<td valign='middle' class='boton b_azul'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/lapiz2.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Modificar_contenido") + "</td></tr></table></td>";
            botones.add(texto);
            ret += cli.g.tabla_html_botones(p.c(), 90, botones, cli.g.tabla_columnas(p.c()), 5.0, "Menu");
            ret += "<br><hr><br><div align='center'><b>" + cli.g.lg(p.c(), "Opciones") + ":</b></div>";
            ArrayList<String> botones_opciones = new ArrayList<>();
            if ("texto,real,entero,ficheros,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Buscar", "chkBuscar"));
            }
            if ("texto,checkbox,ficheros,real,entero,gps,fecha,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Listado", "chkListado"));
            }
            if ("texto,checkbox,real,entero,ficheros,telefono,gps,fecha,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Registro", "chkRegistro"));
            }
            if ("texto,real,entero,fecha,ficheros,gps,telefono,select".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "nuevaLinea", "chkNueva_linea"));
            }
            if ("texto,real,entero,fecha,ficheros,gps,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Editable", "chkEditable"));
            }
            if ("entero".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "siguiente", "chkSiguiente"));
            }
            if ("texto,real,entero,ficheros,gps,telefono,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "calculado", "chkCalculado"));
            }
            ret += cli.g.tabla_html_botones(p.c(), 85, botones_opciones, 1, 5.0, "Opciones campo") + "<br><br>";
            return ret;
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            return ret;
        }
    }

}
