package com.selvaria.easy_database;

import android.database.Cursor;
import java.util.ArrayList;

public class Empresa {

    // ---------------------------------------------------------------------------
    // Clientes. Submenú
    // ---------------------------------------------------------------------------

    String clientes_pantalla_listado_submenu(P p) {
        p.donde("Buscar (clientes_pantalla_listado_submenu)");

        Cli cli = Ser.cli[p.pd.cid];

            String menu_items_1 = "<tr onClick='peticion(\"EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.Pulsación botón Registro añadir.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td><td>" + cli.g.lg(p.c(),"Cliente_anadir") + "</td></tr>";

            cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas").equals("TABLAS. Pantalla tablas");

            return "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                    "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +"" +
                    menu_items_1 +
                    "\n" +
                    "</table>\n" +
                    "</div>\n";
        }


    String clientes_pantalla_uno(P p) {
        String pag = "";
        p.donde("Empresa (clientes_pantalla_uno)");

        Cli cli = Ser.cli[p.pd.cid];

        try {
            String atras = cli.g.valor(p.c(),"memoria_atras");
            String reset = cli.g.valor(p.c(),"reset");
            String cliente_id = cli.g.valor(p.c(),"cliente_id");
            if (!cliente_id.equals("") && atras.equals("")) cli.f_clientes.cliente_id = cliente_id;

            if (reset.equals("true")) {
                cli.f_clientes.cliente_id = "" + Math.random();
                String sql_y = "INSERT INTO Customers (sys_id) VALUES ('" + cli.f_clientes.cliente_id + "')";
                Ser.bd.sql(p.c(),sql_y);
                D.debug(p.ci(),"#buscar #editar", "Cliente nuevo. SQL: " + sql_y);
            }

            //Guardar el campo si es necesario.

            String variable = cli.g.valor(p.c(),"variable");
            String valor = cli.g.valor(p.c(),"valor");

            D.debug(p.ci(),"#registro112","Cliente ID: " + cli.f_clientes.cliente_id + ". Reset: " + reset + ". Variable: " + variable + ". Valor: " + valor);

            if (!variable.equals("") && columna_de_customers(p, variable)) {
                // Las comillas simples del valor se duplican para no romper el literal SQL.
                String sql = "UPDATE Customers SET " + variable + " = '" + String.valueOf(valor).replace("'", "''") + "' WHERE (sys_id = '" + String.valueOf(cli.f_clientes.cliente_id).replace("'", "''") + "')";
                Ser.bd.sql(p.c(),sql);
                D.debug(p.ci(),"#registro111","<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
            }

            String sql_y = "SELECT * FROM Customers WHERE (sys_id = '" + String.valueOf(cli.f_clientes.cliente_id).replace("'", "''") + "')";
            Cursor bd_res = Ser.bd.sql_res(p.c(),sql_y);

            bd_res.moveToFirst();

            String javascript = "";

            ArrayList<String> imagenes = new ArrayList<String>();

            pag = "<script id='javascript_local'>\nfunction inicio() {\n" + javascript + "\thtml_cargado(0, '" + p.donde + "');\n   }\n\n\n</script>\n\n\n" +
                    "" +
                    clientes_pantalla_uno_submenu(p.c()) +
                    "" +
                    cli.pant.cab(p.c(),"Cliente", ",menu,home,submenu,",false) + "<br>" +
                    "" +
                    "<div align='center'>";


            //Datos fiscales ---------------------------------------------------------------

            String sql = "SELECT * FROM Customers_des WHERE (record_view = 'true') AND (group_id='tax_data') ORDER BY position";

            String par3;

            Cursor bd_res2 = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(),"#editar3","SQL: " + sql + ". Total: " + bd_res2.getCount());


            while (bd_res2.moveToNext()) {

                String field_id = bd_res2.getString(bd_res2.getColumnIndex("field_id"));

                D.debug(p.ci(),"#editar","Campo ID: " + field_id);

                String dato = bd_res.getString(bd_res.getColumnIndex(field_id));

                par3 = "peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación botón EMPRESA CLIENTES PANTALLA UNO.XXUIUXX.peticion_sig.==.EMPRESA. Clientes. Pantalla uno.XXUIUXX.presentador.==." + field_id + ".XXUIUXX.variable.==." + field_id + ".XXUIUXX.donde.==." + p.donde + "\")";

                pag += "<table align='center' style='width: 100%; cursor:pointer'" + " onClick='" + par3 + "'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + dato + "</span></td></tr></table><br>";

            }

            bd_res2.close();

            pag += cli.g.tabla_html_botones(p.c(), 0, imagenes, cli.g.tabla_columnas(p.c()), 5.0, "") +

                    "</div>";

        }
        catch (Exception e) {
            D.error_Exception(p.c(),e, false);
        }

        return pag;
    }


    private boolean columna_de_customers(P p, String nombre) {
        Cursor columnas = Ser.bd.sql_res(p.c(), "SELECT * FROM Customers LIMIT 0");
        try {
            for (String columna : columnas.getColumnNames()) {
                if (columna.equalsIgnoreCase(nombre)) return true;
            }
            return false;
        } finally {
            columnas.close();
        }
    }

    String clientes_pantalla_uno_submenu(P p) {
        p.donde("Buscar (clientes_pantalla_uno_submenu)");

        Cli cli = Ser.cli[p.pd.cid];

            String menu_items_1 = "<tr onClick='peticion(\"EMPRESA. Registros. Registro tratar.XXUIUXX.evento.==.*Pulsación botón Cliente.XXUIUXX.borrar.==.true.XXUIUXX.tabla_id.==.Customers.XXUIUXX.sys_id.==." + cli.f_clientes.cliente_id + ".XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td><td>" + cli.g.lg(p.c(),"Borrar") + "</td></tr>\n" +
"<tr onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera listado.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==.Customers_delivery_notes.XXUIUXX.tabla_id.==.Customers_delivery_notes.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/empresa_albaran.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(),"Albaranes") + "</td></tr>";

            return "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                    "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" + "" +
                    menu_items_1 +
                    "\n" +
                    "</table>\n" +
                    "</div>\n";
        }

    String clientes_subpantalla_listado(P p) {
        p.donde("Empresa (clientes_subpantalla_listado)");

        Cli cli = Ser.cli[p.pd.cid];

        cli.f_clientes.punt = cli.g.valor_int(p.c(),"punt", 0);

        String buscar = cli.g.valor(p.c(),"buscar");

        if (!buscar.equals("")) cli.f_clientes.buscar = buscar;

        //Borrar variables de búsqueda si se llamó desde el submenú. -----------------
        if (cli.g.valor(p.c(),"modo").equals("vacio")) cli.f_clientes.buscar = "";
        //----------------------------------------------------------------------------

        buscar_a_condi(p.c(),"Customers", cli.f_clientes.buscar);

        D.debug(p.ci(),"#buscar #bcondi", "<b>Condición:</b> " + cli.f_clientes.condicion + ". <b>Puntero:</b> " + cli.f_clientes.punt);


        String memo_color_fondo = cli.g.memo("background-color");
        String color_fondo = "#FFFFFF";
        if (!memo_color_fondo.equals("")) color_fondo = memo_color_fondo;

        String color_pie_buscar;
        String color_buscar_mirror = cli.g.color_invertir(p.c(),color_fondo);
        if (color_buscar_mirror.equals("#000000")) color_pie_buscar = "#ff0000"; else color_pie_buscar = "#ff7070";


        String sql = "SELECT * FROM Customers WHERE " + cli.f_clientes.condicion;
        Cursor bd_res1 = Ser.bd.sql_res(p.c(),sql);

        int res1 = bd_res1.getCount();
        D.debug(p.ci(),"#search", "Resultados: " + bd_res1.getCount() + ". SQL: " + sql);

        String insertar_javascript_ini2 =
                                          "inicio_subpantalla();" +
                                          "function inicio_subpantalla() {" +
                                          "   ocupado('', 0, 'Empresa. clientes_subpantalla_listado');" +
                                          "   g_clientes_encontrados = " + res1  + ";" +
                                          "   if (g_clientes_encontrados == 0) fg_beep(10, 520, 300);" +
                                          "   if (g_clientes_encontrados == 1) fg_beep(10, 520, 30);" +
                                          "}";

        String insertar_javascript = "<script id='javascript_subpantalla'>" + insertar_javascript_ini2 + "</script>";

        if (res1 > 0) {

            int res2 = 0;

            if (res1 > 6) {
                String sql2 = "SELECT * FROM Customers WHERE " + cli.f_clientes.condicion + " LIMIT " + cli.f_clientes.punt + ", 6";

                bd_res1 = Ser.bd.sql_res(p.c(),sql2);
                res2 = bd_res1.getCount();
                D.debug(p.ci(),"#buscar", "Res2: " + res2 + ". SQL: " + sql2);


            }

            String map_res = insertar_javascript + "<input type='hidden' id='input_resultados' value='" + res1 + "'>";

            int max = 6;
            int sup = cli.f_clientes.punt + max;

            D.debug(p.ci(),"#bclientes", "Punt: " + cli.f_clientes.punt + ". Max: " + max + ". Res1: " + res1 + ". Sup: " + sup);

            String forward_ocultar = "";
            String back_ocultar = "";

            //Botones adelante y atrás ---
            if (sup >= res1) forward_ocultar = ";visibility:hidden";
            if (cli.f_clientes.punt >= max);
            else back_ocultar = ";visibility:hidden";

            if (sup > res1) sup = res1;

            String parametro1 = "EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón FLECHA ATRAS.XXUIUXX.punt.==." + (cli.f_clientes.punt - max) + ".XXUIUXX.donde.==." + p.donde;

            String boton_izq = "<td valign='middle' style='cursor:pointer" + back_ocultar + "' onClick=\"peticion('" + parametro1 + "')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>";

            parametro1 = "EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón FLECHA ADELANTE.XXUIUXX.punt.==." + (cli.f_clientes.punt + max) + ".XXUIUXX.donde.==." + p.donde;

            String boton_dcha = "<td valign='middle' style='cursor:pointer" + forward_ocultar + "' onClick=\"peticion('" + parametro1 + "')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>";

            String region = map_res +
                                     "<table align='center' cellspacing='0.5em'><tr>"+ boton_izq + "<td align='center'>" + cli.g.lg(p.c(),"Resultados") + ": <b>" + (cli.f_clientes.punt + 1) + " - " + sup + " (" + res1 + ")</b></td>" + boton_dcha + "</tr></table>";

            if (res1 == 1) region = map_res + "<br>";

            //tabla ---
            region += "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";
            //-------------

            int cont = 0;

            while(bd_res1.moveToNext()) {
                cont++;

                D.debug(p.ci(), "#buscar", "<b>Cont:</b> " + cont + ". <b>Total:</b> " + bd_res1.getCount() + ". <b>Cliente:</b> ");

                region += "<tr><td><table>";

                String sql_z = "SELECT * FROM Customers_des WHERE (list_view = 'true') ORDER BY position";

                Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_z);
                D.debug(p.ci(), "#borrar #editar", "sys_id: " + bd_res1.getString(bd_res1.getColumnIndex("sys_id")) + ". SQL: " + sql_z + ". Total: " + bd_res2.getCount());


                while (bd_res2.moveToNext()) {

                    String field_id = bd_res2.getString(bd_res2.getColumnIndex("field_id"));
                    String dato = bd_res1.getString(bd_res1.getColumnIndex(field_id));
                    String buscar_en = bd_res2.getString(bd_res2.getColumnIndex("search"));

                    D.debug(p.ci(), "#search", "Campo ID: " + field_id + ". Dato: " + dato + ". Buscar en este campo: " + buscar_en);

                    //Resaltar la búsqueda ---------------------------------------------------------
                    if ((cli.f_clientes.arrayBuscar != null) && (buscar_en.equals("true")))
                        dato = cli.g.cadena_resaltar(p.c(), dato, cli.f_clientes.arrayBuscar, color_pie_buscar);
                    //------------------------------------------------------------------------------

                    region += "<tr><td><b>" + field_id + ":</b></td><td>" + dato + "</td></tr>";



                }

                String bid = "";

                bid = bd_res1.getString(bd_res1.getColumnIndex("sys_id"));


                region += "</table></td><td style='text-align:center; vertical-align:top;width:8%' onClick='peticion(\"EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==." + bid + ".XXUIUXX.donde.==." + p.donde + "\")'>" + Ser.lapiz_icono + "</td></tr>" +

                          "<tr><td colspan=2><hr></td></tr>";

                D.debug(p.ci(),"#bclientes", "333. <b>Cont:</b> " + cont + ". <b>Total:</b> " + bd_res1.getCount());



            }

            region += "</table></td></tr></table>";

            return "JS: fg_id_html2('div_clientes', '" + cli.g.acentos_html(cli.g.js(region)) + "', 'javascript_subpantalla')";
        }
        else {
            String region = insertar_javascript + "<input type='hidden' id='input_resultados' value='0'><div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";

            return "JS: fg_id_html2('div_clientes', '" + cli.g.js(region) + "', 'javascript_subpantalla')";
        }
    }


    String dialogo_esq_sup_dcha_importar(P p) {
        p.donde("Empresa (dialogo_esq_sup_dcha_importar)");

        Cli cli = Ser.cli[p.pd.cid];

        String menu_items = "<tr onClick='peticion(\"EMPRESA. Plantilla CSV usar.XXUIUXX.evento.==.*Pulsación botón PLANTILLA CSV USAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/importar_negro.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(),"Usar plantilla") + "</td></tr>";

        return "<div id='dialogo_esq_sup_dcha_importar' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +"" +
                menu_items +
                "\n" +
                "\n" +
                "</table>\n" +
                "</div>\n";
    }

    //Funciones ---------------------------------------------------------

    String importar_campo_select(P p, String bd_nombre, String tabla, String campo, String tabla_id_origen) {
        p.donde("Empresa (importar_campo_select)");

        Cli cli = Ser.cli[p.pd.cid];

        String html = "";

        String variable = "importar__" + tabla + "__" + campo;

        String memo = Ser.bd.BD_memo(p.c(), variable);
        String sql_z;

        D.debug(p.ci(), "#memobd", "Variable: " + variable + ". Dato: " + memo + ". Tabla ID origen: " + tabla_id_origen);

        html = "<select id='importar__" + tabla + "__" + campo + "' style='width:7em' onChange='guardar(\"importar__" + tabla + "__" + campo + "\")'><option value=''></option>";

        if (!bd_nombre.equals("") && !tabla_id_origen.equals("")) {
            int calle_id = Ser.bd.BD_get_id(p.c(),bd_nombre);

            sql_z = "SELECT * FROM tabla_" + tabla_id_origen + "_des WHERE (presentador != '' AND usar!='No') ORDER BY presentador";
            D.debug(p.ci(), "#elenau", "SQL: " + sql_z);
            Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_z, calle_id);
            while (bd_res2.moveToNext()) {
                String campo_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));

                D.debug(p.ci(), "#memodb #select", "Campo pre: " + campo_pre + ". BD ID: " + calle_id + ". SQL: " + sql_z);

                html += "<option value='" + campo_pre + "'" + (campo_pre.equals(memo) ? " selected" : "") + ">" + campo_pre + "</option>";
            }

            bd_res2.close();
        }

        html += "</select>";

        return "<tr><td>" + campo + ":</td><td>" + html + "</td></tr>";

    }


    Importar_tabla importar_tabla_select(P p, String bd_nombre, String tabla) {
        p.donde("Empresa (importar_tabla_select)");

        Cli cli = Ser.cli[p.pd.cid];

        String variable;
        String tabla_pre, tabla_pre_orig;
        Importar_tabla importar_tabla = new Importar_tabla();
        String sql_y;

        importar_tabla.html = "<tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2><b>Tabla " + tabla + "</b></td></tr>";

        variable = "importar__" + tabla;

        tabla_pre_orig = Ser.bd.BD_memo(p.c(), variable);
        D.debug(p.ci(), "#vv1", "Tabla: " + tabla + ". Tabla pre orig: " + tabla_pre_orig + ". Variable: " + variable);

        String html = "<select id='importar__" + tabla + "' style='width:7em' onChange='guardar(\"importar__" + tabla + "\")'><option value=''></option>";

        if (!bd_nombre.equals("")) {
            int IMP_bd = Ser.bd.BD_get_id(p.c(),bd_nombre);

            sql_y = "SELECT * FROM tablas ORDER BY presentador";

            Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_y,IMP_bd);

            while (bd_res2.moveToNext()) {
                tabla_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));

                String selected = "";
                if (tabla_pre_orig.equals(tabla_pre)) {
                    selected = " selected";
                    importar_tabla.tabla_id = bd_res2.getString(bd_res2.getColumnIndex("tabla_id"));
                    importar_tabla.tabla_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));
                    D.debug(p.ci(), "#vv1", "Tabla pre: " + importar_tabla.tabla_pre);
                }

                html += "<option value='" + tabla_pre + "'" + selected + ">" + tabla_pre + "</option>";
            }

            bd_res2.close();
        }

        html += "</select>";


        importar_tabla.html += "<tr><td>Tabla:</td><td>" + html + "</td></tr>";

        return importar_tabla;
    }

    String importar_variable_valor(P p) {
        p.donde("Empresa (importar_variable_valor)");

        Cli cli = Ser.cli[p.pd.cid];

        String variable = cli.g.valor(p.c(),"variable");
        String valor = cli.g.valor(p.c(),"valor");

        D.debug(p.ci(),"#vv12", "<u>ENTRANDO</u>. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

        if (!variable.equals("")) {
            Ser.bd.BD_memo_in(p.c(),variable, valor);
        }

        return pantalla_importar_ajustes(p.c());
    }

}
