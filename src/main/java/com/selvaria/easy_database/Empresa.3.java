package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class Empresa {


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------ ALBARANES -------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // PANTALLA LINEAS UNO
    String albaranes_pantalla_lineas_uno(P atts) {
        String html = "";
        atts.donde("Empresa (albaranes_pantalla_lineas_uno)");

        Cli cli = Ser.cli[atts.pd.cid];


        try {
            // VALORES RECIBIDOS
            String reset = cli.g.valor(atts.c(), "reset");
            String linea_id = cli.g.valor (atts.c(), "albaran_linea_id");
            if (!linea_id.equals("")) cli.f_clientes_albaranes.linea_id = linea_id;


            // PULSADO NUEVA LINEA
            if (reset.equals("true")) {
                // OBTENER NUEVO LINEA ID ALEATORIO
                cli.f_clientes_albaranes.linea_id = (Math.random() + "");
                // ANADIR LINEA EN BBDD
                String sql = "INSERT INTO Customers_delivery_notes_lines (customer_id, delivery_note_id, sys_id) VALUES ('" + cli.f_clientes.cliente_id + "', '" + cli.f_clientes_albaranes.albaran_id + "', '" + cli.f_clientes_albaranes.linea_id + "')";
                Ser.bd.sql(atts.c(), sql);
                D.debug(atts.ci(), "#nuevo #editar", "Linea albarán nueva. Cliente ID: " + cli.f_clientes.cliente_id + ". Albarán ID: " + cli.f_clientes_albaranes.albaran_id + ". SQL: " + sql);
            }


            // DATOS CLIENTE
            // CLIENTE ID
            html = html + "<div align='center'><b>Cliente ID:</b> " + cli.f_clientes.cliente_id + "<br>";

            // CLIENTE NOMBRE
            String sql = "SELECT * FROM Customers WHERE sys_id='" + cli.f_clientes.cliente_id + "'";
            Cursor c = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#error", "SQL: " + sql + ". Total: " + c.getCount());
            c.moveToFirst();
            String nombre = c.getString(c.getColumnIndex("company_name"));
            html = html + "<b>Cliente:</b> " + nombre + "</div><hr>";


            // DATOS AlbarAN
            // ALBARAN ID
            html = html + "<div align='center'><b>Albarán ID:</b> " + cli.f_clientes_albaranes.albaran_id + "<br>";

            // LINEA ID
            html = html + "<div align='center'><b>Línea ID:</b> " + cli.f_clientes_albaranes.linea_id + "<br>";

            // ACTUALIZAR REGISTRO
            String variable = cli.g.valor(atts.c(), "variable");
            String valor = cli.g.valor(atts.c(), "valor");
            D.debug(atts.ci(), "#registro112", "Registro ID: " + cli.f_clientes_albaranes.albaran_id + ". Reset: " + reset + ". Variable: " + variable + ". Valor: " + valor);
            if (!variable.equals("")) {
                Cursor columnas = Ser.bd.sql_res(atts.c(), "SELECT * FROM Customers_delivery_notes_lines LIMIT 0");
                int indice = columnas.getColumnIndex(variable);
                if (indice >= 0) {
                    sql = "UPDATE Customers_delivery_notes_lines SET " + columnas.getColumnName(indice) + " = " + DatabaseUtils.sqlEscapeString(valor) + " WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.linea_id) + ")";
                    Ser.bd.sql(atts.c(), sql);
                    D.debug(atts.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
                }
                columnas.close();
            }


            // OBTENER DATOS REGISTRO
            sql = "SELECT * FROM Customers_delivery_notes_lines WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.linea_id) + ")";
            c = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#registro113", "<b>Total:</b> " + c.getCount() + ". <b>SQL:</b> " + sql);
            c.moveToFirst();


            // CAB (SEGUIDA DE LOS DATOS DE CLIENTE Y ALBARAN)
            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + atts.donde + "');\n" +
                    "}\n\n" +
                    "\n</script>\n\n\n" +
                    cli.pant.cab(atts.c(), "Línea de albarán", ",atras,home,menu,submenu,", false) + "<br>" + html;


            html = html + "<div align='center'>";


            // BOTONES
            ArrayList<String> botones = new ArrayList<String>();


            // CAMPOS VISIBLES DEL REGISTRO
            sql = "SELECT * FROM Customers_delivery_notes_lines_des WHERE (record_view = 'true') ORDER BY position";
            Cursor campos = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#editar3", "SQL: " + sql + ". Total: " + campos.getCount());
            while (campos.moveToNext()) { // RECORRER TODOS LOS CAMPOS
                String campo = campos.getString(campos.getColumnIndex("field_id"));
                D.debug(atts.ci(), "#editar", "Campo ID: " + campo);
                String valor_campo = c.getString(c.getColumnIndex(campo));
                String descrip = cli.g.lg(atts.c(), campo);
                html = html + "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX" + ".evento" + ".==." + "*Pulsación botón EMPRESA ALBARANES LINEAS UNO" + ".XXUIUXX" + ".peticion_sig" + ".==." + "EMPRESA. Albaranes. Pantalla lineas uno" + ".XXUIUXX" + ".presentador" + ".==." + campo + ".XXUIUXX" + ".variable" + ".==." + campo + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + descrip + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + valor_campo + "</span></td></tr></table><br>";
            }


            // BOTON BORRAR
            String bt = "<td class='boton b_verde' onClick='peticion(\"" + "EMPRESA. Registros. Registro tratar" + ".XXUIUXX" + ".evento" + ".==." + "*Pulsación botón Cliente" + ".XXUIUXX" + ".borrar" + ".==." + "true" + ".XXUIUXX" + ".sys_id" + ".==." + c.getString(c.getColumnIndex("sys_id")) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'>\n" +
                    "<table align='center' style='width:100%'><tr><td align='center' style='width:1.6em' valign='middle'><img src='graficos/plus22_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' style='width:100%' align='left'>&nbsp;&nbsp;" + cli.g.lg(atts.c(), "Borrar") + "</td></tr></table>\n</td>\n";
            botones.add(bt);


            // FINAL TABLA
            html = html + cli.g.tabla_html_botones(atts.c(), 0, botones, cli.g.tabla_columnas(atts.c()), 5, "") + "</div>";


        } catch (Exception e) {
            D.error_Exception(atts.c(), e, false);
        }

        return (html);
    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // SUBPANTALLA LINEAS LISTADO
    String albaranes_subpantalla_lineas_listado(P atts) {
        atts.donde("Empresa (albaranes_subpantalla_lineas_listado)");

        Cli cli = Ser.cli[atts.pd.cid];

        // VALORES RECIBIDOs
        cli.f_clientes_albaranes.buscar = cli.g.valor(atts.c(), "buscar");
        String punt = cli.g.valor(atts.c(), "punt");
        int pt = 0;
        if (!punt.equals("")) pt = Integer.parseInt(punt);

        D.debug(atts.ci(), "#alb_buscar", "<b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Puntero:</b> " + punt);

        // GENERAR CONDICION DE BUSQUEDA
        buscar_a_condi(atts.c(), "Customers_delivery_notes_lines", cli.f_clientes_albaranes.buscar);


        // COLORES
        String color = cli.g.memo("background-color");
        if (color.equals("")) color = "#FFFFFF";
        String color2 = cli.g.color_invertir(atts.c(), color);
        if (color2.equals("#000000")) {
            color2 = "#ff0000";
        } else {
            color2 = "#ff7070";
        }


        // EXTRAER SUBTOTAL
        String html = "";
        float subtotal = 0;
        String sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas;
        Cursor c = Ser.bd.sql_res(atts.c(), sql);
        while (c.moveToNext()) { // RECORRER TODOS LOS REGISTROS
            float cantidad = c.getFloat(c.getColumnIndex("quantity"));
            float precio = c.getFloat(c.getColumnIndex("price"));
            subtotal = subtotal + (cantidad * precio);
        }


        // CONSULTA
        sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas;
        c = Ser.bd.sql_res(atts.c(), sql);
        int res1 = c.getCount();
        D.debug(atts.ci(), "#search", "Resultados: " + res1 + ". SQL: " + sql);


        // RESULTADOS
        if (res1 > 0) {


            if (res1 > 6) {
                // CONSULTA
                sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas + " LIMIT " + pt + ", 6";
                c = Ser.bd.sql_res(atts.c(), sql);
                int lineas = c.getCount();
                D.debug(atts.ci(), "#buscar", "Líneas: " + lineas + ". SQL: " + sql);
            }


            // INPUT HIDDEN TOTAL RESULTADOS
            html = "<input type='hidden' id='input_resultados' value='" + res1 + "'>";

            // SUBTOTAL
            html = html + "<div align='center'><b>Subtotal:</b> " + subtotal + " &euro;</div>";


            // BOTONES <<<< >>>>
            int mas_puntero = pt + 6;
            D.debug(atts.ci(), "#bclientes", "Punt: " + punt + ". Max: 6. Res1: " + res1 + ". Sup: " + mas_puntero);
            String bt_flecha_dcha_ocultar = "";
            // OCULTAR SIGUIENTE FLECHA
            if (mas_puntero >= res1) bt_flecha_dcha_ocultar = ";visibility:hidden";
            int mas_puntero_texto = mas_puntero;
            // REDUCIR TEXTO MAX SUPERIOR
            if (mas_puntero > res1) mas_puntero_texto = res1;

            // BOTON ANTERIOR 6 (BUSCAR)
            if (res1 != 1) {
                html = html + "<table align='center' cellspacing='0.5em'>" +
                        "<tr>" +
                        "<td valign='middle' style='cursor:pointer" + (pt < 6 ? ";visibility:hidden" : "") + "' onClick=\"peticion(\'EMPRESA. Registros. Registros buscar" + ".XXUIUXX" + ".evento" + ".==." + "*JavaScript" + ".XXUIUXX" + ".buscar" + ".==." + cli.f_clientes_albaranes.buscar + ".XXUIUXX" + ".punt" + ".==." + (pt - 6) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'><b>" + cli.g.lg(atts.c(), "Lineas") + ":</b> " + (pt + 1) + " - " + mas_puntero_texto + " (" + res1 + ")</td>" +
                        // BOTON SIGUIENTE 6 (BUSCAR)
                        "<td valign='middle' style='cursor:pointer" + bt_flecha_dcha_ocultar + "' onClick=\"peticion(\'EMPRESA. Registros. Registros buscar" + ".XXUIUXX" + ".evento" + ".==." + "*JavaScript" + ".XXUIUXX" + ".buscar" + ".==." + cli.f_clientes_albaranes.buscar + ".XXUIUXX" + ".punt" + ".==." + (pt + 6) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>" +
                        "</tr>" +
                        "</table>";
            } else {
                html = html + "<br>";
            }


            // TABLA CON RESUTADOS
            html = html + "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";


            // FILAS
            int cont = 0;
            while (c.moveToNext()) { // RECORRER TODOS LOS REGISTROS
                cont++;
                D.debug(atts.ci(), "#buscar99>", "<b>Cont:</b> " + cont + ". <b>Total:</b> " + c.getCount() + ". <b>ArrayBuscar_lineas:</b> " + cli.f_clientes_albaranes.arrayBuscar_lineas);


                html = html + "<tr><td><table>"; // TABLA INFO1
                String ref = c.getString(c.getColumnIndex("item_id"));
                ref = cli.g.cadena_resaltar(atts.c(), ref, cli.f_clientes_albaranes.arrayBuscar_lineas, color2);
                float cantidad = c.getFloat(c.getColumnIndex("quantity"));
                String descrip = c.getString(c.getColumnIndex("description"));
                descrip = cli.g.cadena_resaltar(atts.c(), descrip, cli.f_clientes_albaranes.arrayBuscar_lineas, color2);
                float precio = c.getFloat(c.getColumnIndex("price"));

                html = html + "<tr><td><b>Referencia:</b></td><td>" + ref + "</td></tr><tr><td><b>Descripción:</b></td><td>" + descrip + "</td></tr><tr><td><b>Cantidad:</b></td><td>" + cantidad + "</td></tr><tr><td><b>Descripción:</b></td><td>" + precio + "</td></tr><tr><td><b>Subtotal:</b></td><td>" + (cantidad * precio) + "</td></tr></table></td>";
                html = html + "<td style='text-align:center; vertical-align:top;width:8%' onClick='peticion(\"" + "EMPRESA. Albaranes. Pantalla lineas uno" + ".XXUIUXX" + ".evento" + ".==." + "Pulsación botón Cliente" + ".XXUIUXX" + ".albaran_linea_id" + ".==." + c.getString(c.getColumnIndex("sys_id")) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'>" + Ser.lapiz_icono + "</td></tr>";
                html = html + "<tr><td colspan=2><hr></td></tr>";
            }
            html = html + "</table></td></tr></table>";


            return ("JS: respuesta_html('div_albaranes_lineas', '" + cli.g.js(html) + "')");
        } else {
            // SIN RESULTADOS
            html = "<input type='hidden' id='input_resultados' value='0'>" +
                    "<div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";
            return ("JS: respuesta_html('div_albaranes_lineas', '" + cli.g.js(html) + "')");
        }


    }


    //------------------------------------------------------------------------
    // ARCHIVO TEXTO A DATOS EMPRESA
    // Lee línea a línea el archivo de texto de campos de empresa
    void archivo_texto_2_datos_empresa(P atts) {
        atts.donde("Archivos (archivo_texto_2_datos_empresa)");


        String path_archivo = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Files/ed_business_fields.txt";
        File archivo = new File(path_archivo);
        boolean existe_archivo = archivo.exists();


        D.debug(atts.ci(), "#busfields", "Path archivo: " + path_archivo + ". Archivo existe: " + existe_archivo);


        if (!existe_archivo) return;


        // LEER ARCHIVO
        try {
            BufferedReader br = new BufferedReader(new FileReader(archivo));
            String linea = "";
            while ((linea = br.readLine()) != null) {
                D.debug(atts.ci(), "#busfields", "Linea: " + linea);

                // COMENTARIO
                boolean comentario = linea.startsWith("//");
                if (comentario) continue;


            } // FIN WHILE LEER LINEAS ARCHIVO


            // CERRAR ARCHIVO
            br.close();
        } catch (IOException e) {
        }


    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //--------------------- ARTICULOS ----------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // ANADIR ARTICULO
    String articulo_anadir (P atts) {
        atts.donde("Empresa (articulo_anadir)");
        Cli cli = Ser.cli[atts.pd.cid];


        try {
            if (cli.f_articulo.concepto.equals("") || cli.f_articulo.referencia.equals("")) {
                return ("ALERTA:<b>" + cli.g.lg(atts.c(),"Faltan_datos"));
            }



            // ANADIR ARTICULO
            String sql = "INSERT INTO Items (item_id, description) VALUES (" + DatabaseUtils.sqlEscapeString(cli.f_articulo.referencia) + ", " + DatabaseUtils.sqlEscapeString(cli.f_articulo.concepto) + ")";
            Ser.bd.sql(atts.c(), sql);
            D.debug(atts.ci(), "#articulo", "<u>ENTRANDO</u>. <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(atts.c(), e, false);
        }


        return (pantalla_inicio (atts.c()));
    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // PANTALLA ARTICULO ANADIR
    // - Dato Referencia (obligatorio)
    // - Dato Concepto (obligatorio)
    String articulos_pantalla_articulo_anadir (P atts) {
        atts.donde("Empresa (articulos_pantalla_articulo_anadir)");

        Cli cli = Ser.cli[atts.pd.cid];


        int tablas = Ser.bd.BD_tablas_nu(atts.c(), cli.bd_id_activa); // BBDD ACTIVA <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<




        String html = "";
        ArrayList<String> botones = new ArrayList<String>();


        // BOTON LIMPIAR FORMULARIO ARTICULO
        if (cli.g.valor(atts.c(), "reset").equals("true")) {
            cli.f_articulo = new F_articulo();
        }


        // VALORES RECIBIDOS
        String variable = cli.g.valor(atts.c(), "variable");
        String valor = cli.g.valor(atts.c(), "valor");
        if (!variable.equals("")) {
            if (variable.equals("concepto")) cli.f_articulo.concepto = valor;
            if (variable.equals("referencia")) cli.f_articulo.referencia = valor;
        }


        D.debug(atts.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);


        // CAMBIAR BBDD TRABAJO A BBDD ACTIVA SI ES NECESARIO
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // BBDD TRABAJO
            cli.bd_id_trabajo = cli.bd_id_activa;
        }


        // CAB
        html = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + atts.donde + "');\n" +
                "}\n\n" +
                "\n</script>\n\n\n" +
                cli.pant.cab(atts.c(), cli.g.lg(atts.c(),"Articulo_anadir"), false) + "<br>";


        html = html + "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";


        // COMPROBAR TABLAS
        tablas_comprobar(atts.c());



        // CAMPO REFERENCIA
        // PERSONALIZADO
        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='dialogo_input_mostrar(\"EMPRESA. Articulos. Pantalla articulo anadir\", \"referencia\", \"\", \"\", \"\", \"" + cli.g.lg(atts.c(), "Referencia") + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(atts.c(), "Referencia") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + cli.f_articulo.referencia + "</span></td></tr></table><br>";


        // CAMPO CONCEPTO
        // PERSONALIZADO
        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='dialogo_input_mostrar(\"EMPRESA. Articulos. Pantalla articulo anadir\", \"concepto\", \"\", \"\", \"\", \"" + cli.g.lg(atts.c(), "Concepto") + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(atts.c(), "Concepto") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + cli.f_articulo.concepto + "</span></td></tr></table><br>";




        html = html + "<br><br><br>";



        // BOTON INTRODUCIR
        botones.add("<td valign='middle' class='boton b_azul' onClick='" +
                "peticion(\"" +
                "EMPRESA. Articulo. Anadir" +
                ".XXUIUXX" + ".evento" + ".==." + "Pulsación botón Albarán línea" +
                ".XXUIUXX" + ".donde" + ".==." + atts.donde +
                "\")'" +
                ">" +
                // PLUS
                "<table align='center' style='width:100%'>" +
                "<tr>" +
                "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>" +
                // TEXTO
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(atts.c(), "Articulo_anadir") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>\n\n");



        html += cli.g.tabla_html_botones(atts.c(), 0, botones, cli.g.tabla_columnas(atts.c()), 5, "Botones menú 1er grupo") + "<br>";


        return(html);
    }


    //------------------------------------------------------------------------

}
