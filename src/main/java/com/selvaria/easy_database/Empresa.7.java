package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;
import java.util.ArrayList;

public class Empresa {

    private static String texto_html(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    String pantalla_cliente_fras_detalle(P p) {
        p.donde("Empresa (pantalla_cliente_fras_detalle)");
        Cli cli = Ser.cli[p.pd.cid];
        String html = "";
        // Variables
        String cliente_id = cli.g.valor(p.c(), "cliente_id");
        String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
        String detalle = cli.g.valor(p.c(), "detalle");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + cliente_id + ". <b>Cliente pre:</b> " + cliente_pre + ". <b>Detalle:</b> " + detalle);
        ArrayList<String[]> array_datos = new ArrayList<>();
        String orientacion = Device.pantalla_orientacion(p.c());
        boolean pantalla_pequena;
        if (orientacion.equals("horizontal")) {
            pantalla_pequena = false;
        } else {
            pantalla_pequena = true;
        }
        String js = "";
        js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), "<b>" + texto_html(cliente_pre) + "</b> **Cliente detalles", false);
        if (!detalle.equals("")) {
            html += "<b>Buscando:</b> " + texto_html(detalle) + "<br><br>";
        }
        // Single quotes are doubled so the values stay inside their SQL literals
        String sql = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente") + " = '" + cliente_id.replace("'", "''") + "') ORDER BY " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra") + " DESC LIMIT 50";
        Cursor rs = Ser.bd.sql_res(p.c(), sql);
        D.debug(p.ci(), "#jesus14", "Resultados: " + rs.getCount() + ". <b>SQL:</b> " + sql);
        if (rs.getCount() == 50) {
            html += "<font color='red'><b>Limitado a 50 facturas.</b></font><br>";
        }
        int t = 0;
        while (rs.moveToNext()) {
            t++;
            html += "<hr>" + t + " <b>Fra:</b> " + texto_html(rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")))) + ". <b>Fecha:</b> " + texto_html(rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha")))) + "<br>";
            String sql_d = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra") + " = '" + rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra"))) + "')";
            if (!detalle.equals("")) {
                sql_d = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra") + " = '" + rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra"))) + "' AND " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle") + " = '" + detalle.replace("'", "''") + "')";
            }
            Cursor rs_d = Ser.bd.sql_res(p.c(), sql_d);
            D.debug(p.ci(), "#jesus14", "<b>rs_d:</b> " + rs_d + ". <b>SQL_d:</b> " + sql_d);
            D.debug(p.ci(), "#jesus14", "Resultados: " + rs_d.getCount() + ". <b>SQL_d:</b> " + sql_d);
            if (rs_d.getCount() == 0) {
                html += "Sin detalle.<br>";
            } else {
                while (rs_d.moveToNext()) {
                    html += texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad")))) + " " + texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle")))) + " <font color='#ffbc5e'>" + texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio")))) + "</font><br>";
                }
            }
            rs_d.close();
        }
        rs.close();
        return html;
    }

    String pantalla_importar_ajustes(P p) {
        p.donde("Empresa (pantalla_importar_ajustes)");
        String html = "";
        try {
            Cli cli = Ser.cli[p.pd.cid];
            cli.pantalla_actual = "EMPRESA. Pantalla importar ajustes";
            cli.fdades_reset(p.c(), true);
            ArrayList<String[]> array_datos = new ArrayList<>();
            int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
            D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
            if (cli.bd_id_trabajo != cli.bd_id_activa) {
                  // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
                cli.bd_id_trabajo = cli.bd_id_activa;
            }
            String js = """
            <script id='javascript_local'>
            function inicio() {
            	html_cargado(0, '{{donde}}');
            {{scrollTo}}}


            function guardar(variable) {
               var obj = document.getElementById(variable);
               var valor = obj.value;
               peticion('EMPRESA. Importar. Variable Valor.XXUIUXX.evento.==.*Pulsacion boton Guardar select.XXUIUXX.variable.==.' + variable +'.XXUIUXX.valor.==.' + valor +'.XXUIUXX.donde.==.{{donde}}');
            }


            function menu_ver() {
            	try {
            		fg_dialogos_cerrar(1, '{{donde}}');
            		g_dialogo_abierto_cual = 'registros_menu';
            """;
            if (p.pd.cliente.equals("Cliente local")) {
                js += "   	window.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n";
            }

            js += """
            		var menu = document.getElementById('dialogo_esq_sup_dcha_importar');
            		menu.style.display='block';
            		menu.scrollTop = 0;
            	} catch(err) {
            		error(err, '{{donde}} menu_ver');
            	}
            }
            </script>


            """;
            html = js.replace("{{donde}}", p.donde);
            html = html.replace("{{scrollTo}}", Device.pantalla_scrollTo(p.c()));
            html += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Importar"), ",menu,submenu_res,", false);
            html += "<br>";
            html += dialogo_esq_sup_dcha_importar(p.c());
            html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
            // Tabla
            String[] texto = {"", ""};
            String importar__bd = Ser.bd.BD_memo(p.c(), "importar__bd");
            array_datos.add(new String[]{"importar__bd", ""});
            String select_html = "<select id='importar__bd' style='width:7em' onChange='guardar(\"importar__bd\")'><option value=''></option>";
            String importar__bd_pre = "";
            Cursor bds = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM bds WHERE (bd_tipo == '') ORDER BY bd_pre");
            while (bds.moveToNext()) {
                String bd_id = bds.getString(bds.getColumnIndex("bd_id"));
                String bd_pre = bds.getString(bds.getColumnIndex("bd_pre"));
                String select = "";
                if (bd_pre.equals(importar__bd)) {
                    select = " selected";
                    importar__bd_pre = bd_pre;
                }
                select_html += "<option value='" + texto_html(bd_pre) + "'" + select + ">" + texto_html(bd_pre) + "</option>";
            }
            bds.close();
            select_html += "</select>";
            html += "<table align='center' style='max-width:85%' border=1><tr><td>" + cli.g.lg(p.c(), "bd") + "</td><td>" + select_html + "</td></tr>";
            // Bucle
            Cursor tablas_importables = Ser.bd.sql_res(p.c(), "SELECT * FROM sys_Tables WHERE (use = 'true') ORDER BY position");
            while (tablas_importables.moveToNext()) {
                String tabla_id = tablas_importables.getString(tablas_importables.getColumnIndex("table_id"));
                Importar_tabla tabla = importar_tabla_select(p.c(), importar__bd_pre, tabla_id);
                html += tabla.html;
                String[] variable_tabla = new String[]{"importar__" + tabla_id, ""};
                array_datos.add(texto);
                array_datos.add(texto);
                array_datos.add(texto);
                array_datos.add(variable_tabla);
                array_datos.add(texto);
                String sql_t = "SELECT * FROM " + tabla_id + "_des WHERE (use = 'true') AND (import = 'true') ORDER BY position";
                Cursor rs = Ser.bd.sql_res(p.c(), sql_t);
                D.debug(p.ci(), "#camposi", "Tabla ID: " + tabla.tabla_id + ". SQL: " + sql_t + ". Total: " + rs.getCount());
                while (rs.moveToNext()) {
                    String field_id_t = rs.getString(rs.getColumnIndex("field_id"));
                    html += importar_campo_select(p.c(), importar__bd_pre, tabla_id, field_id_t, tabla.tabla_id);
                    String[] variable = new String[]{"importar__" + tabla_id + "__" + field_id_t, ""};
                    array_datos.add(variable);
                }
                rs.close();
                String boton_grande_2 = "<td colspan=2 valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.*Pulsación botón IMPORTAR DATOS.XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>"
                        + "<table align='center' style='width:100%'><tr>"
                            + "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>"
                            + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Importar") + "</td>"
                        + "</tr></table></td>\n\n";
                html += boton_grande_2;
            }
            html += "</table><br>";
            tablas_importables.close();
            plantilla_TXT_actualizar_variables(p.c(), array_datos);
            return html;
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            return html;
        }
    }

    String pantalla_inicio(P p) {
        p.donde("Empresa (pantalla_inicio)");
        String html = "";
        Cli cli = Ser.cli[p.pd.cid];
        cli.fdades_reset(p.c(), true);
        tablas_des_comprobar(p.c());
        int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
        D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
            cli.bd_id_trabajo = cli.bd_id_activa;
        }
        String js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Empresa"),",menu,-atras,-home,", false);
        html += "<br>";
        html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
        html += "<img align='absmiddle' onClick='peticion(\"AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón Ayuda.XXUIUXX.ancla.==.Empresa.XXUIUXX.donde.==." + p.donde + "\")' src='graficos/help2.png' style='width:2.1em;cursor:pointer'><br><br>";
        ArrayList<String> botones_grandes_1 = new ArrayList<>();
        String boton_grande_2 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón Clientes.XXUIUXX.petipo.==.Resultados empresa.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'>"
                + "<table align='center' style='width:100%'><tr>"
                + "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/customer.png' width='" + cli.g.letra_nu(2.3) + "'></td>"
                + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Clientes") + "</td>"
                + "</tr></table></td>\n\n";
        botones_grandes_1.add(boton_grande_2);
        String boton_grande_3 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Pantalla resumen.XXUIUXX.evento.==.Pulsación botón Inventario.XXUIUXX.donde.==." + p.donde + "\")'>"
                + "<table align='center' style='width:100%'><tr>"
                + "<td align='left' style='width:1.5em'><img src='graficos/inventario.png' style='width:1.5em'></td>"
                + "<td class='b_interior_bl' align='center'>Resumen</td>"
                + "</tr></table></td>\n\n";
        botones_grandes_1.add(boton_grande_3);
        html += cli.g.tabla_html_botones(p.c(), 0, botones_grandes_1, 1, 20.0, "Botones menú 1er grupo");
        html += "<br>";
        return html;
    }

    String pantalla_menu_old(P p) {
        p.donde("Empresa (pantalla_menu)");
        String html = "";
        Cli cli = Ser.cli[p.pd.cid];
        int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
        bd_crear_old(p.c());
        D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
            cli.bd_id_trabajo = cli.bd_id_activa;
        }
        String js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Empresa") + " - " + cli.g.lg(p.c(), "menu"), false);
        html += "<br>";
        html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
        html += "<img align='absmiddle' onClick='peticion(\"AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón Ayuda.XXUIUXX.ancla.==.Empresa.XXUIUXX.donde.==." + p.donde + "\")' src='graficos/help2.png' style='width:2.1em;cursor:pointer'><br><br>";
        Tablas_comprobar comprobar_tablas = tablas_comprobar(p.c());
        if (comprobar_tablas.bien) {
            ArrayList<String> botones_grandes_1 = new ArrayList<>();
            String boton_grande_3 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Inventario.XXUIUXX.evento.==.Pulsación botón " + "Inventario" + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'>"
                    + "<table align='center' style='width:100%'><tr>"
                    + "<td align='left' style='width:1.5em'><img src='graficos/inventario.png' style='width:1.5em'></td>"
                    + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Empresa_Inventario_fisico") + "</td>"
                    + "</tr></table></td>\n\n";
            botones_grandes_1.add(boton_grande_3);
            html += cli.g.tabla_html_botones(p.c(), 0, botones_grandes_1, cli.g.tabla_columnas(p.c()), 5.0, "Botones menú 1er grupo");
            html += "<br>";
        } else {
            D.debug(p.ci(), "#menup #store", "<b>ERROR en tablas</b>. <b>HTML:</b> " + comprobar_tablas.html);
            html += comprobar_tablas.html;
            return html;
        }
        return html;
    }
}
