package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import java.util.ArrayList;

public class Empresa {

    String albaranes_pantalla_cab_listado_submenu(P p) {
        p.donde("Buscar (clientes_pantalla_uno_submenu)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html;

        html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' " +
                "style='color:" + Ser.menu_color_letra + ";" +
                "background-color:" + Ser.menu_color_fondo + "'>" +

                "<tr " +
                "onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.Pulsación botón Albarán añadir.XXUIUXX.reset.==.reset.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaran_añadir") + "</td></tr>\n" +
                "</table>\n" +
                "</div>\n";
        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_pantalla_cab_listado_submenu2(P p) {
        p.donde("Buscar (albaranes_pantalla_cab_listado_submenu)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html;

        html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' " +
                "style='color:" + Ser.menu_color_letra + ";" +
                "background-color:" + Ser.menu_color_fondo + "'>" +

                "<tr onClick=''>" +
                "<table align='center' style='width:100%'>" +
                "<tr><td align='left' width='" + cli.g.letra_nu(1.5) + "' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaran_anadir") + "</td></tr>\n" +
                "<tr onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera listado.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==.Customers_delivery_notes.XXUIUXX.tabla_id.==.Customers_delivery_notes.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/empresa_albaran.png' style='width:1.1em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaranes") + "</td></tr>\n" +
                "</table>\n" +
                "</div>\n"  ;
        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_pantalla_uno(P p) {
        p.donde("Empresa (albaranes_pantalla_uno)");
        String html = "";
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "EMPRESA. Clientes. Albaranes. Uno";
        try {
            String memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            String reset = cli.g.valor(p.c(), "reset");
            String recibido_ok = cli.g.valor(p.c(), "albaran_id");

            // -----------------------------------------------------------------------------------------------------
            // Recibo el código de lo seleccionado.
            // Sólo lo asigno si memoria_atras está vacío.
            // -----------------------------------------------------------------------------------------------------
            if ((!recibido_ok.equals("")) && (memoria_atras.equals(""))) {
                cli.f_clientes_albaranes.albaran_id = recibido_ok;
            }

            // -----------------------------------------------------------------------------------------------------
            // Si la pantalla recibe "reset" es porque se pulsó el botón de AÑADIR, por lo que debo crear un
            // registro nuevo en la base de datos.
            // -----------------------------------------------------------------------------------------------------
            if (reset.equals("true")) {
                cli.f_clientes_albaranes.albaran_id = "" + Math.random();
                String sql = "INSERT INTO Customers_delivery_notes (sys_id, customer_id) VALUES ('" + cli.f_clientes_albaranes.albaran_id + "', '" + cli.f_clientes.cliente_id + "')";
                Ser.bd.sql(p.c(), sql);
                D.debug(p.ci(), "#nuevo #editar", "Albarán nuevo. " + "Cliente ID: " + cli.f_clientes.cliente_id + ". SQL: " + sql);

            }

            // -----------------------------------------------------------------------------------------------------
            // Preparo la descripción del cliente.
            // -----------------------------------------------------------------------------------------------------
            String myDescription = "";
            myDescription += "<div align='center'><b>Cliente ID:</b> " + cli.f_clientes.cliente_id + "<br>";
            String sql = "SELECT * FROM Customers WHERE sys_id='" + cli.f_clientes.cliente_id + "'";
            Cursor res_sql = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(), "#error", "SQL: " + sql + ". Total: " + res_sql.getCount());
            res_sql.moveToFirst();

            myDescription += "<b>Cliente:</b> " + res_sql.getString(res_sql.getColumnIndex("company_name")) +
                    "</div><hr>";

            // -----------------------------------------------------------------------------------------------------
            // TÍTULO DE LA PÁGINA.
            // -----------------------------------------------------------------------------------------------------
            String myTitle = "Albarán cliente";

            // -----------------------------------------------------------------------------------------------------
            // Si me devuelve ALGO significa que debo guardar ese dato en la base de datos.
            // -----------------------------------------------------------------------------------------------------
            String variable = cli.g.valor(p.c(), "variable");
            String valor = cli.g.valor(p.c(), "valor");

            D.debug(p.ci(), "#albaranes_uno", "Registro ID: " + cli.f_clientes_albaranes.albaran_id +
                    ". Reset: " + reset +
                    ". " + "Atras: " + memoria_atras +
                    ". Variable: " + variable +
                    ". Valor: " + valor);

            if (!variable.equals("")) {
                Cursor res_columnas = Ser.bd.sql_res(p.c(), "SELECT * FROM Customers_delivery_notes LIMIT 0");
                boolean columna_existe = columna_existe(res_columnas, variable);
                res_columnas.close();
                if (columna_existe) {
                    String sql2 = "UPDATE Customers_delivery_notes SET " + variable + " = " + DatabaseUtils.sqlEscapeString(valor) + " WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.albaran_id) + ")";
                    Ser.bd.sql(p.c(), sql2);
                    D.debug(p.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql2);
                }
            }

            String sql3 = "SELECT * FROM Customers_delivery_notes WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.albaran_id) + ")";
            Cursor res_sql2 = Ser.bd.sql_res(p.c(), sql3);
            res_sql2.moveToFirst();

            // -----------------------------------------------------------------------------------------------------
            // JAVASCRIPT.
            // -----------------------------------------------------------------------------------------------------
            html += "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "   albaranes_lineas_buscar();\n" +  // Nada más cargar la página hago una búsqueda.
                    "}\n\n\n" +

                    "function albaranes_lineas_buscar() {\n" +
                    "\ttry {\n" +

                    "       var obj_input = document.getElementById('input_registro_buscar');\n" +
                    "       var valor = obj_input.value;\n" +  // Vuelvo a asignar el valor para que el cursor quede al final.
                    "       obj_input.value = '';\n" +
                    "       obj_input.value = valor;\n" +
                    "\t\tvar buscar = obj_input.value;\n" +
                    "       buscar = buscar.trim();\n" +
                    "\t\tpeticion('EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==.'+buscar+'.XXUIUXX.punt.==." + cli.f_clientes_albaranes.punt + ".XXUIUXX.donde.==." + p.donde + "');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " albaranes_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +

                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_registro_buscar');\n" +
                    "   var registros = document.getElementById('div_registros');\n" +
                    "   obj.value = '';\n" +
                    "   obj.className = 'input_bonito';\n" +
                    "   document.getElementById('div_albaranes_lineas').innerHTML = '';\n" +
                    "   obj.focus();\n" +
                    "   albaranes_lineas_buscar();\n" +
                    "}\n\n\n" +

                    "</script>\n\n\n";

            // -----------------------------------------------------------------------------------------------------
            // BODY
            // -----------------------------------------------------------------------------------------------------
            html +=
                    cli.pant.cab(p.c(), myTitle, "atras,home,menu,submenu", false) + "<br>" +
                    // -------------------------------------------------------------------------------------
                    // Descripción del cliente.
                    // -------------------------------------------------------------------------------------
                    myDescription +

                    // ------------------------------------------------------------------------------------------------
                    // DIALOGO BOTONES DE ARRIBA A LA DERECHA.
                    // ------------------------------------------------------------------------------------------------
                    "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +

                    albaranes_dialog_submenu_albaran(p.c()) +
                    "<br><br>\n" +

                    "</div>\n" +

                    "<div align='center'>";

            // ----------------------------------------------------------------------------------------------------
            // CREAR ARRAYS PARA CREAR BOTONES EN EL DISEÑO.
            // ----------------------------------------------------------------------------------------------------
            final ArrayList<String> animales = new ArrayList<>();

            String sql_fields = "SELECT * FROM Customers_delivery_notes_des WHERE (record_view = 'true') ORDER BY position";    // Puede valer 'true' o 'false'.
            Cursor res_sql_fields = Ser.bd.sql_res(p.c(), sql_fields);
            D.debug(p.ci(), "#editar3", "SQL: " + sql_fields + ". Total: " + res_sql_fields.getCount());

            String dato;
            while (res_sql_fields.moveToNext()) {
                String field_id = res_sql_fields.getString(res_sql_fields.getColumnIndex("field_id"));
                String tipo     = res_sql_fields.getString(res_sql_fields.getColumnIndex("type"));

                D.debug(p.ci(), "#editar1", "Campo ID: " + field_id + ". Tipo: " + tipo);
                dato  = res_sql2.getString(res_sql2.getColumnIndex(field_id));

                switch (tipo) {
                    case "text":
                        // --------------------------------------------------------------------------------------------
                        // Muestro siempre el "lápiz", aunque el campo esté vacío.
                        // --------------------------------------------------------------------------------------------
                        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='" +
                                "peticion(\"Dialogo input textarea mostrar." +
                                "XXUIUXX.evento.==.*Pulsación botón EMPRESA ALBARANES" +
                                ".XXUIUXX.peticion_sig.==.EMPRESA. Albaranes. Pantalla cabecera uno" +
                                ".XXUIUXX.presentador.==." + field_id +
                                ".XXUIUXX.variable.==." + field_id +
                                ".XXUIUXX.donde.==." + p.donde +
                                "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono +
                                "<br>" +
                                "<span class='editable'>" + dato + "</span>" +
                                "</td></tr></table><br>";
                        break;

                    case "date":
                        // -------------------------------------------------------------------------------------
                        // Fecha.
                        // -------------------------------------------------------------------------------------
                        dato = Fecha.fecha_para_mostrar(p.c(), dato);
                        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo calendario mostrar." +
                                "XXUIUXX.evento.==.*Pulsación botón Calendario" +
                                ".XXUIUXX.presentador.==." + cli.f_ba.campo_pre +
                                ".XXUIUXX.peticion_sig.==.EMPRESA. Albaranes. Pantalla cabecera uno" +
                                ".XXUIUXX.variable.==." + field_id +
                                ".XXUIUXX.donde.==." + p.donde +
                                "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono +
                                "<br>" +
                                "<span class='editable'>" + dato + "</span>" +
                                "</td></tr></table><br>";
                        break;
                }

            }

            html += "<hr>" +
                    "<table align='center'><tr><td align='center'><div class='autocomplete'>";


            // -----------------------------------------------------------------------------------------------------
            // Botón para añadir líneas a este albarán.
            // -----------------------------------------------------------------------------------------------------
            animales.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Albaranes. Pantalla lineas uno." +
                    "XXUIUXX.evento.==.Pulsación botón Albaranes líneas" +
                    // ------------------------------------------------------------------------------
                    // "reset" significa añadir línea.
                    // ------------------------------------------------------------------------------
                    ".XXUIUXX.reset.==.true" +
                    ".XXUIUXX.donde.==." + p.donde +
                    "\")'>" +
                    "<table align='center' style='width:100%'>" +
                    "<tr><td align='left' width='" + cli.g.letra_nu(1.5) + "'>" +
                    "<img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Albarán líneas") + "</td></tr>" +
                    "</table>" +
                    "</td>\n\n");
            // -----------------------------------------------------------------------------------------------------

            html += cli.g.tabla_html_botones(p.c(), 0, animales, cli.g.tabla_columnas(p.c()), 5.0, "");
            // -----------------------------------------------------------------------------------------------------

            // -----------------------------------------------------------------------------------------------------
            // Buscador con el botón de "X" para borrar lo escrito.
            // -----------------------------------------------------------------------------------------------------
            html += "</div><input type='text' id='input_registro_buscar' placeholder='" + cli.g.lg(p.c(), "Buscar") + "' style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' class='input_bonito' results='0' value='" + cli.f_clientes_albaranes.buscar + "' onKeyUp='albaranes_lineas_buscar()'>" +
                    "</div></td> <td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td></tr></table>" +
                    "<br><div align='center' id='div_albaranes_lineas'>Aquí pongo los resultados</div>" +
                    "<br><br><br><br><br><br><br><br><br><br><br><br><br><br><br>";
            // -------------------------------------------------------------------------------------------------

            return html;
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    private static boolean columna_existe(Cursor cursor, String columna) {
        for (String nombre : cursor.getColumnNames()) {
            if (nombre.equalsIgnoreCase(columna)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------
    // DIALOGO BOTONES DE ARRIBA A LA DERECHA: BORRAR, IMPRIMIR TICKET.
    // ---------------------------------------------------------------------------------------------------------
    String albaranes_dialog_submenu_albaran(P p) {
        p.donde("Empresa (albaranes_dialog_submenu_albaran)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html = "";
        D.debug(p.ci(), "", "<u>ENTRANDO</u>" + new Cli().res_debug(p.c()));


        html =
                "<table cellpadding=11 cellspacing=0 class='dialogo_esq_sup_dcha' " +
                        "style='color:" + Ser.menu_color_letra + ";" +
                        "background-color:" + Ser.menu_color_fondo + "'>" +

                        "<tr onClick='' style='cursor:pointer'><td align='center'>" +
                        "<img src='graficos/delete1_negro.png' style='width:1em'></td>" +
                        "<td>" + cli.g.lg(p.c(), "borrar") + "</td></tr>\n" +

                        "<tr onClick='peticion(\"Pantalla imprimir registro ajustes." +
                        "XXUIUXX.evento.==." +
                        "Pulsación botón Registro imprimir" +
                        ".XXUIUXX.modo.==." +
                        "impresora_tickets" +
                        ".XXUIUXX.donde.==." +
                        p.donde + "\")' style='cursor:pointer'>" +
                        "<td align='center'><img src='graficos/ticket.png' style='width:1.2em'></td>" +
                        "<td>Ticket</td></tr>\n" +
                        "</table>\n";

        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_subpantalla_cab_listado(P p) {
        p.donde("Empresa (albaranes_subpantalla_cab_listado)");

        // ---------------------------------------------------------------------------------------------------------
        // DECLARACIÓN DE VARIABLES LOCALES
        // ---------------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String myText   = "";

        // -----------------------------------------------------------------------------------------------------
        // Recibo los valores sobre qué buscar y cuándo hacerlo.
        // -----------------------------------------------------------------------------------------------------
        String memo = cli.g.valor(p.c(), "memo_atras");
        String buscar = cli.g.valor(p.c(), "buscar");
        if ((!buscar.equals("") && (memo.equals("")))) cli.f_clientes_albaranes.buscar = buscar;  // si hay memo no lo asigno
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Puntero de la paginación.
        // -----------------------------------------------------------------------------------------------------
        String punt = cli.g.valor(p.c(), "punt");
        int myPointer = punt.equals("") ? 0 : Integer.parseInt(punt);
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Debug.
        // -----------------------------------------------------------------------------------------------------
        D.debug(p.ci(), "#buscar", "<b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Puntero:</b> " + punt);

        // -----------------------------------------------------------------------------------------------------
        // Convierto la búsqueda en condiciones SQL y en las palabras que luego resaltaré.
        // -----------------------------------------------------------------------------------------------------
        buscar_a_condi(p.c(), "Customers_delivery_notes", cli.f_clientes_albaranes.buscar);    // convierto la búsqueda a condiciones SQL.

        // -----------------------------------------------------------------------------------------------------
        // Tomo el color de fondo para saber qué color debo poner para invertir el fondo. El fondo es el color memorizado.
        // -----------------------------------------------------------------------------------------------------
        String background = cli.g.memo("background-color");
        if (background.equals("")) background = "#FFFFFF";
        String color_letra = cli.g.color_invertir(p.c(), background);
        // -----------------------------------------------------------------------------------------------------
        // Si el color de la letra es negro, pongo las letras resaltadas de rojo,
        // en caso contrario las pongo con un rojo claro para que se vean si el fondo es muy oscuro.
        // -----------------------------------------------------------------------------------------------------
        if (color_letra.equals("#000000")) color_letra = "#ff0000"; else color_letra = "#ff7070";
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Para saber el total busco antes el total de resultados.
        // -----------------------------------------------------------------------------------------------------
        String STsql2 = "SELECT * FROM Customers_delivery_notes WHERE " + cli.f_clientes_albaranes.condicion_cab + " AND (customer_id='" + cli.f_clientes.cliente_id + "')";
        Cursor res_sql = Ser.bd.sql_res(p.c(), STsql2);
        int myTotal = res_sql.getCount();
        D.debug(p.ci(), "#search", "Resultados: " + myTotal + ". SQL: " + STsql2);

        // -----------------------------------------------------------------------------------------------------
        // if 1
        // -----------------------------------------------------------------------------------------------------
        if (myTotal > 0) {

            // -------------------------------------------------------------------------------------------------
            // 2. if myTotal > 6
            // -------------------------------------------------------------------------------------------------
            if (myTotal > 6) {
                // Debo buscar sólo los resultados necesarios.
                String qq = "SELECT * FROM Customers_delivery_notes WHERE " + cli.f_clientes_albaranes.condicion_cab + " AND (customer_id='" + cli.f_clientes.cliente_id + "') LIMIT " + myPointer + ", 6";
                res_sql  = Ser.bd.sql_res(p.c(), qq);
                int res2    = res_sql.getCount();
                D.debug(p.ci(), "#buscar", "Res2: " + res2 + ". SQL: " + qq);

            } // Cierre if 2.
            // -------------------------------------------------------------------------------------------------

            // -------------------------------------------------------------------------------------------------
            // Guardo el total de resultados al principio.
            // -------------------------------------------------------------------------------------------------
            myText += "<input type='hidden' id='input_resultados' value='" + myTotal + "'>";
            // -------------------------------------------------------------------------------------------------


            // -------------------------------------------------------------------------------------------------
            // FLECHA " >>", " <<", PARTE SUPERIOR.
            // -------------------------------------------------------------------------------------------------
            // Si el puntero actual es 6 o más, la flecha "<<" es visible.
            // Si quedan resultados después de esta página, la flecha ">>" es visible.
            // -------------------------------------------------------------------------------------------------
            String  myNoFlecha = "";        // flecha "<<".
            String  myNoFlechaDcha = "";    // flecha ">>".
            // -------------------------------------------------------------------------------------------------
            int max = 6; // cantidad que debo mostrar en pantalla.
            int myPointerLimit = myPointer + max;
            D.debug(p.ci(), "#bclientes", "Punt: " + punt + ". Max: " + max + ". Res1: " + myTotal + ". Sup: " + myPointerLimit);
            // -------------------------------------------------------------------------------------------------
            if (myPointerLimit >= myTotal) {
                myNoFlechaDcha = ";visibility:hidden";
            }
            // -------------------------------------------------------------------------------------------------
            if (myPointer < 6) myNoFlecha = ";visibility:hidden";
            // -------------------------------------------------------------------------------------------------
            if (myPointerLimit > myTotal) myPointerLimit = myTotal;
            // -------------------------------------------------------------------------------------------------
            if (myTotal == 1) {
                myText += "<br>";
            } else {
                myText += "<table align='center' cellspacing='0.5em'><tr><td valign='middle' style='cursor:pointer" + myNoFlecha + "' onClick=\"peticion('EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.punt.==." + (myPointer - max) + ".XXUIUXX.donde.==." + p.donde + "')\"" +
                        "><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'>" + cli.g.lg(p.c(), "Lineas") + ": <b>" + (myPointer + 1) + " - " + myPointerLimit + " (" + myTotal + ")</b></td>" +
                        "<td valign='middle' style='cursor:pointer" + myNoFlechaDcha + "'" +
                        " onClick=\"peticion('EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.punt.==." + (myPointer + max) + ".XXUIUXX.donde.==." + p.donde + "')\"" +
                        "><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td></tr></table>";
            }
            // -------------------------------------------------------------------------------------------------
            // Tabla de resultados.
            // -------------------------------------------------------------------------------------------------
            myText += "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";
            // -------------------------------------------------------------------------------------------------


            // -------------------------------------------------------------------------------------------------
            // 3. while
            // -------------------------------------------------------------------------------------------------
            int contador = 0;
            String fot;

            while (res_sql.moveToNext()) {
                contador++;
                D.debug(p.ci(), "#buscar", "<b>Cont:</b> " + contador + ". <b>Total:</b> " + res_sql.getCount() + ". <b>Cliente:</b> " );

                // ** TABLA DESPLEGADA.
                myText += "<tr><td>" +
                        "<table>";

                String field_id, dato;

                String sql_fields = "SELECT * FROM Customers_delivery_notes_des WHERE (list_view = 'true') ORDER BY position";
                Cursor res_sql_fields = Ser.bd.sql_res(p.c(), sql_fields);
                D.debug(p.ci(), "#editar", "SQL: " + sql_fields + ". Total: " + res_sql_fields.getCount());



                while (res_sql_fields.moveToNext()) {
                    field_id     = res_sql_fields.getString(res_sql_fields.getColumnIndex("field_id"));
                    dato  = res_sql.getString(res_sql.getColumnIndex(field_id));
                    fot   = res_sql_fields.getString(res_sql_fields.getColumnIndex("search")); // Indica si se busca en este campo.

                    D.debug(p.ci(), "#search", "Campo ID: " + field_id + ". Dato: " + dato + ". Buscar en este campo: " + fot);

                    // -------------------------------------------------------------------------------------------------
                    // Resalto las palabras buscadas.
                    // -------------------------------------------------------------------------------------------------
                        if (cli.f_clientes_albaranes.arrayBuscar_cab!=null && fot.equals("true")) {
                            dato = cli.g.cadena_resaltar(p.c(), dato, cli.f_clientes_albaranes.arrayBuscar_cab, color_letra);
                        }

                        myText += "<tr><td><b>" + field_id + ":</b></td>" +
                                "<td>" + dato + "</td></tr>";

                } // Cierre while para cada campo.
                // -------------------------------------------------------------------------------------------------


                // ** TABLA DESPLEGADA.
                myText += "</table>" +
                        "</td>" +

                        // ---------------------------------------------------------------------------------------------------------
                        // LÁPIZ.
                        // ---------------------------------------------------------------------------------------------------------
                        "<td style='text-align:center; vertical-align:top;width:8%'" +
                        " onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.albaran_id.==." + res_sql.getString(res_sql.getColumnIndex("sys_id")) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                        Ser.lapiz_icono + "" +
                        "</td>" +
                        // ---------------------------------------------------------------------------------------------------------

                        // ---------------------------------------------------------------------------------------------------------
                        // Bloque final.
                        // ---------------------------------------------------------------------------------------------------------
                        "</tr><tr><td colspan=2><hr></td></tr>" ;

                D.debug(p.ci(), "#bclientes", "333. <b>Cont:</b> " + contador + ". <b>Total:</b> " + res_sql.getCount());
            } // Cierre while.


            // -------------------------------------------------------------------------------------------------
            // Termino la tabla.
            // -------------------------------------------------------------------------------------------------
            myText += "</table>" +
                    "</td></tr>" +
                    "</table>";
            // -------------------------------------------------------------------------------------------------

            myText  = "JS: respuesta_html('div_registros', '" + cli.g.js(myText) + "')";

        } else {

            // ---------------------------------------------------------------------------------------------
            // Sin resultados: muestro la imagen correspondiente.
            // ---------------------------------------------------------------------------------------------
            myText += "<input type='hidden' id='input_resultados' value='0'>";
            myText += "<div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";
            // ---------------------------------------------------------------------------------------------
            myText = "JS: respuesta_html('div_registros', '" + cli.g.js(myText) + "')";

        } // Cierre if 1.

        return myText;
    }

}
