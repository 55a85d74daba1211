package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

public class Tablas {

    private static String html_texto(String s) {
        // String.valueOf turns a null into the text "null", so a missing value is shown as that
        // word rather than failing.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    private static String js_texto(String s) {
        StringBuilder sb = new StringBuilder();
        // String.valueOf makes a null argument come out as "null" instead of throwing.
        for (char ch : String.valueOf(s).toCharArray()) {
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>' || ch == '&' || ch == '\u2028' || ch == '\u2029')
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    String pantalla_tabla_clonar_ajustes(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_clonar_ajustes)");
        Cli cli = Ser.cli[ctx.pd.cid];

        cli.pantalla_actual = "Tabla clonar ajustes";
        String presentador; //(Nombre tabla origen)

        String sql;
        Cursor cursor;

        String inicio = cli.g.valor(ctx.c(), "inicio");

        // Only the first entry resets the clone state. Later re-entries carry a variable/valor
        // pair and keep the name, fields and data choice stored in cli.
        if (inicio.equals("true")) {
            Device.pantallas_scroll_remove(ctx.c(), cli.pantalla_actual);

            cli.clonar_tabla_campos = ""; //Para esta pantalla, todos los campos iniciales.
            cli.clonar_tabla_pre = "";
            // "(1)" means clone with data and "" means without. These strings must match the
            // option values of select_condicion_datos, and they are sent back as-is in
            // tabla_clonar().
            cli.clonar_tabla_con_sin_datos = "(1)";//1 = con datos.

            //Establecer campos (por defecto todos)
            sql = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des" + " WHERE usar='true'";

            cursor = Ser.bd.sql_res(ctx.c(), sql);

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("campo_id"));

                if (cli.clonar_tabla_campos.equals(""))
                    cli.clonar_tabla_campos = ";";
                // Builds ";id;id;" with a separator on both sides. Example: field ids 3 and 7 give
                // ";3;7;". If no field is in use the list stays "", and below that is shown as all
                // fields.
                cli.clonar_tabla_campos = cli.clonar_tabla_campos + id + ";";
            }
            cursor.close();
        }

        D.debug(ctx.ci(), "#clonar667", "<u>ENTRANDO</u>. Inicio: " + inicio + "." +
                " Tabla ID: " + cli.editar_tabla_id + ". Tabla campos: " + cli.clonar_tabla_campos);

        //Variables recibidas
        String variable = cli.g.valor(ctx.c(), "variable");
        String valor = cli.g.valor(ctx.c(), "valor");

        if (!(variable.equals(""))) {
            D.debug(ctx.ci(), "#clonar", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

            switch (variable) {
                case "tabla_presentador":
                    // The duplicate check uses the BDst form of the name, while the stored and
                    // displayed name keeps valor unchanged.
                    presentador = BD.BDst(ctx.c(), valor);

                    sql = "SELECT * FROM tablas WHERE (presentador='" + presentador + "')";

                    int tabla_total = Ser.bd.sql_res(ctx.c(), sql).getCount();

                    // Any existing table with the same name rejects the new one and returns an
                    // alert instead of the screen. clonar_tabla_pre then keeps its previous value.
                    if (tabla_total > 0)
                        return cli.g.dialogo_alerta(ctx.c(), cli.g.lg(ctx.c(), "atencion"),
                                "<b>" + html_texto(valor) + "</b><br><br>" + cli.g.lg(ctx.c(), "tabla_nombre_ya_existe"));
                    else
                        cli.clonar_tabla_pre = valor;
                    break;
                case "tabla_clonar_campos":
                    // Arrives in the same ";id;id;" form that is passed out as campos_escogidos
                    // below.
                    cli.clonar_tabla_campos = valor;
                    break;
                case "select_condicion_datos":
                    cli.clonar_tabla_con_sin_datos = valor;
                    break;
            }
        }

        // Reloaded on every call so the header always shows the source table's current name.
        // presentador is reused here only for display.
        Tabla tabla = tabla_datos(ctx.c(), cli.editar_tabla_id);
        presentador = tabla.presentador;

        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "function f_actualizar() {\n" +
                        "\tvar condicion_datos = document.getElementById('select_condicion_datos').value;\n" +
                        "   peticion('Pantalla tabla clonar ajustes.XXUIUXX.evento.==.*Pulsación select CON o SIN DATOS.XXUIUXX.proCorto.==.true.XXUIUXX.variable.==.select_condicion_datos.XXUIUXX.valor.==.'+condicion_datos+'.XXUIUXX.donde.==." + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "function tabla_clonar() {\n" +
                        "\tvar tabla_clonar_nombre = '" + js_texto(cli.clonar_tabla_pre) + "';\n" +
                        "\tvar condicion_datos = document.getElementById('select_condicion_datos').value;\n" +
                        "\tif (tabla_clonar_nombre != '') {\n" +
                        "      \tpeticion('Tabla clonar.XXUIUXX.evento.==.*Pulsación botón TABLA CLONAR.XXUIUXX.tabla_id_origen.==." + cli.editar_tabla_id + ".XXUIUXX.tabla_pre.==." + cli.g.jsp(cli.clonar_tabla_pre) + ".XXUIUXX.condicion_datos.==.'+condicion_datos+'.XXUIUXX.donde.==." + ctx.donde + "');\n" +
                        "\t} else {" +
                        "\t\tdialogo_alerta_mostrar('" + cli.g.lg(ctx.c(), "Faltan_datos") + "');\n" +
                        "\t}\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(presentador) + "</font><br>" + cli.g.lg(ctx.c(), "Clonar"), true) + "<br>" +
                        "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación botón TABLA NOMBRE.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "tabla_nueva_nombre") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.clonar_tabla_pre) + ".XXUIUXX.variable.==.tabla_presentador.XXUIUXX.donde.==." + ctx.donde + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(ctx.c(), "Nombre") + ":" + Ser.lapiz_icono + "<br><span class='editable' id='tabla_clonar_nombre'>" + html_texto(cli.clonar_tabla_pre) + "</span></td></tr></table><br><br>" +
                        "";

        int tabla_datos_total_campos = tabla_datos_total_campos(ctx.c(), cli.editar_tabla_id);
        String campos_texto = cli.g.lg(ctx.c(), "Todos") + " (" + tabla_datos_total_campos + ")";
        if (!(cli.clonar_tabla_campos.equals(""))) {
            String[] campos_escogidos = cli.clonar_tabla_campos.split(";");
            // The list has a leading and a trailing ';', so split gives an empty first element and
            // drops the trailing one. Example: ";3;7;" splits to ["", "3", "7"], which is length 3
            // and 2 fields. Hence the length - 1.
            if (campos_escogidos.length - 1 == tabla_datos_total_campos)
                campos_texto = cli.g.lg(ctx.c(), "Todos") + " (" + tabla_datos_total_campos + ")";
            else
                campos_texto = campos_escogidos.length - 1 + " / " + tabla_datos_total_campos;
        }

        html = html +
                "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo campos escoger.XXUIUXX.evento.==.*Pulsación Dialogo campos escoger.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.campos_escogidos.==." + cli.clonar_tabla_campos + ".XXUIUXX.variable.==.tabla_clonar_campos.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                cli.g.lg(ctx.c(), "campos") + ": <span class='editable'>" + campos_texto + "</span>&nbsp;&nbsp;" + Ser.lapiz_icono + "<br> </div>" +
                "<br><br>";

        //Select CON o SIN datos
        String selected_con = "";
        String selected_sin = "";
        // Anything other than "" selects the "with data" option, so only exactly "" shows "without
        // data".
        if (cli.clonar_tabla_con_sin_datos.equals(""))
            selected_sin = " selected";
        else
            selected_con = " selected";

        return html +
                "<br><div align='center'><select id='select_condicion_datos' onChange='f_actualizar()'><option value='(1)'" + selected_con + ">" + cli.g.lg(ctx.c(), "Datos_con") + "</option>\n" +
                "<option value=''" + selected_sin + ">" + cli.g.lg(ctx.c(), "Datos_sin") + "</option>\n" +
                "</select>\n" +
                "</div><br>\n"

                + "<br><br>" +
                "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='tabla_clonar()'><table><tr><td align='center' style='width:1.6em'><img src='graficos/copiar_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;" + cli.g.lg(ctx.c(), "Clonar") + "</td></tr></table></td></tr></table>";
    }

    String pantalla_tabla_info(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_info)");
        Cli cli = Ser.cli[ctx.pd.cid];
        cli.pantalla_actual = "Tabla info";
        String presentador;

        Cursor cursor;

        Tabla tabla = tabla_datos(ctx.c(), cli.editar_tabla_id);

        D.debug(ctx.ci(), "pan", "<u>ENTRANDO</u>. <b>editar_tabla_id:</b> " + cli.editar_tabla_id + ". <b>Tabla alias:</b> " + tabla.alias + ". <b>Tabla pre:</b> " + tabla.presentador);

        //Tabla registros
        int total;
        // The record count comes from getCount on a full SELECT. The cursor is closed before the
        // same variable is reused for the field query.
        String sql = "SELECT * FROM " + "tabla_" + cli.editar_tabla_id;

        cursor = Ser.bd.sql_res(ctx.c(), sql);
        total = cursor.getCount();
        cursor.close();


        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(tabla.presentador) + "</font>", true) + "<br>" +

                "<table align='center'>\n" +
                        "<tr><td colspan='3'><b><u>Easy Database ID:</u></b> " + cli.editar_tabla_id + "<br><br>\n" +

                        "<b><u>ID:</u></b> " + tabla.alias + "<br><br>\n" +

                        "<b><u>" + cli.g.lg(ctx.c(), "Registros") + ":</u></b> " + total + "<br><br></td></tr>\n";


        int cont = 0;
        int total_campos;

        // Only fields with usar='true' are listed, in pos order. The count shown is the count of
        // those fields, not of all columns.
        sql = "SELECT * FROM " + "tabla_" + cli.editar_tabla_id + "_des WHERE (usar='true') ORDER BY pos";

        D.debug(ctx.ci(), "", "<b>SQL:</b> " + sql);


        cursor = Ser.bd.sql_res(ctx.c(), sql); //Campos


        total_campos = cursor.getCount();

        html = html + "<tr><td colspan='3'><b><u>" + cli.g.lg(ctx.c(), "campos") + ":</u></b> " + total_campos + "</td></tr>";

        String clase;
        if (total_campos == 0)
            html = html + "<tr><td><div align='center'><font color='red'>" + cli.g.lg(ctx.c(), "tabla_sin_campos") + "</font></div></td></tr>";
        else {
            while (cursor.moveToNext()) {
                cont++;

                D.debug(ctx.ci(), "#campo9", "Cont: " + cont + ". Campo: " + cursor.getString(cursor.getColumnIndex("campo")) + ". Campo ID: " + cursor.getString(cursor.getColumnIndex("campo_id")));

                // cont starts at 1, so the first row gets td_par and the rows alternate from
                // there.
                if (cont % 2 == 1)
                    clase = "td_par";
                else
                    clase = "td_impar";

                presentador = cursor.getString(cursor.getColumnIndex("presentador"));

                html = html +
                        "<tr>" +
                        "<td class='" + clase + "'><font size=-2>" + cont + "</font></td>" +
                        "<td class='" + clase + "'>" + html_texto(presentador) + "</td>" +
                        "<td class='" + clase + "'>";

                // Only these nine tipo values produce a label. Any other value leaves the third
                // cell empty.
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("texto")) {
                    html = html + cli.g.lg(ctx.c(), "texto");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("fecha")) {
                    html = html + cli.g.lg(ctx.c(), "fecha");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("entero")) {
                    html = html + cli.g.lg(ctx.c(), "entero");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("real")) {
                    html = html + cli.g.lg(ctx.c(), "real");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("gps")) {
                    html = html + cli.g.lg(ctx.c(), "gps");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("ficheros")) {
                    html = html + cli.g.lg(ctx.c(), "archivos");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("calculado")) {
                    html = html + cli.g.lg(ctx.c(), "calculado");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("telefono")) {
                    html = html + cli.g.lg(ctx.c(), "telefono");
                }
                if (cursor.getString(cursor.getColumnIndex("tipo")).equals("select"))
                    html = html + cli.g.lg(ctx.c(), "select");


                html = html + "</td>" +
                        "</tr>";
            }
        }

        html = html + "</table><br><br>";

        cursor.close();

        return html;
    }

    String pantalla_tabla_info_admin(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_info_admin)");
        Cli cli = Ser.cli[ctx.pd.cid];
        cli.pantalla_actual = "Tabla info";
        String tabla_id;

        // tabla_id here is the full table name. Without the request value it defaults to "tabla_"
        // plus editar_tabla_id, e.g. "tabla_12".
        tabla_id = cli.g.valor(ctx.c(), "tabla_id");
        if (tabla_id.equals(""))
            tabla_id = "tabla_" + cli.editar_tabla_id;

        Tabla tabla = tabla_datos(ctx.c(), tabla_id);
        D.debug(ctx.ci(), "#tinfo", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla alias:</b> " + tabla.alias + ". <b>Tabla pre:</b> " + tabla.presentador);

        String html =
                "<script id='javascript_local'>\n" +
                        "function inicio() {\n" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "" + cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "tabla") + ": <font color='#ffbc5e'>" + html_texto(tabla.presentador) + "</font>", true) + "<br>" +

                tabla_info_pragma(ctx.c(), tabla_id);

        return html;
    }

    String pantalla_tabla_nombre_y_alias(P ctx) {
        ctx.donde("Tablas (pantalla_tabla_nombre_y_alias)");
        Cli cli = Ser.cli[ctx.pd.cid];

        cli.pantalla_actual = "Tabla nombre alias";

        cli.g.valor(ctx.c(), "color_fondo");

        String modo = cli.g.valor(ctx.c(), "modo");
        String json = cli.g.valor(ctx.c(), "json");

        // A json value replaces the stored one only when non-empty. Re-entries without json keep
        // the earlier one.
        if (!(json.equals("")))
            cli.csv.tabla_json = json;

        // The name and the alias both default to the CSV file name without extension, only when
        // still empty. Example: "clientes.csv" gives "clientes" for both.
        if (cli.csv.tabla_pre.equals(""))
            cli.csv.tabla_pre = cli.archivos.archivo_nombre_sin_extension(cli.csv.archivo);
        if (cli.csv.tabla_alias.equals(""))
            cli.csv.tabla_alias = cli.archivos.archivo_nombre_sin_extension(cli.csv.archivo);
        //INICIO
        String inicio = cli.g.valor(ctx.c(), "inicio");

        if (inicio.equals("true")) {
            Device.pantallas_scroll_remove(ctx.c(), cli.pantalla_actual);

            // Runs only on the first entry and after the name and alias defaults above are set.
            tabla_nueva_importar_crear(ctx.c());
        }

        //Variables recibidas ---------------
        String variable = cli.g.valor(ctx.c(), "variable");
        String valor = cli.g.valor(ctx.c(), "valor");

        D.debug(ctx.ci(), "#alias", "Variable: " + variable + ". Valor: " + valor);

        if (!(variable.equals(""))) {
            switch (variable) {
                case "tabla_alias":
                    // The alias is kept in cli.csv for display and also written for the table
                    // cli.csv.tabla_id.
                    cli.csv.tabla_alias = valor;

                    tabla_alias(ctx.c(), cli.csv.tabla_id, cli.csv.tabla_alias);
                    break;
                case "tabla_presentador":
                    cli.csv.tabla_pre = valor;
                    //=============== Actualizar nombre en base de datos ===============
                    tabla_datos_renombrar(ctx.c(), cli.csv.tabla_id, cli.csv.tabla_pre);
                    break;
            }
        }

        D.debug(ctx.ci(), "#pan #alias88", "<u>ENTRANDO</u>." +
                " <b>Modo:</b> " + modo + "." +
                " <b>Operación:</b> " + cli.operaciones.operacion + "." +
                " <b>Tabla alias:</b> " + cli.csv.tabla_alias + "." +
                " <b>Tabla ID:</b> " + cli.csv.tabla_id + "." +
                " <b>Tabla presentador:</b> " + cli.csv.tabla_pre + ".");


        String html =
                "<script id='javascript_local'>" +
                        "function inicio() {" +
                        "\thtml_cargado(0, '" + ctx.donde + "');\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "</script>" +
                        cli.pant.cab(ctx.c(), cli.g.lg(ctx.c(), "Tabla_ajustes"), true) +
                        "<br><table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz TABLA NOMBRE.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.CSV. Pantalla importar tabla nombre alias.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "Nuevo_nombre") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.csv.tabla_pre) + ".XXUIUXX.variable.==.tabla_presentador.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                        "<tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(ctx.c(), "Nombre_actual") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + html_texto(cli.csv.tabla_pre) + "</span></td></tr></table><br>" +
                        "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz TABLA ALIAS.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.CSV. Pantalla importar tabla nombre alias.XXUIUXX.presentador.==." + cli.g.lg(ctx.c(), "Alias") + ".XXUIUXX.contenido.==." + cli.g.jsp(cli.csv.tabla_alias) + ".XXUIUXX.variable.==.tabla_alias.XXUIUXX.donde.==." + ctx.donde + "\")'>" +
                        "<tr><td align='center' style='word-wrap:break-word;'>ID: " + Ser.lapiz_icono + "<br><span class='editable'>" + html_texto(cli.csv.tabla_alias) + "</span></td></tr></table>" +
                        "<br><br><table align='center'><tr><td valign='middle' class='boton b_azul' onClick='peticion(\"CSV. Pantalla importando CSV.XXUIUXX.evento.==.*Pulsación botón IMPORTAR.XXUIUXX.donde.==." + ctx.donde + "\")'>\n<table align='center' cellpadding='5'><tr><td class='b_interior_bl' align='center'>" + cli.g.lg(ctx.c(), "importar") + "</td><td align='center' style='width:1.2em'><img src='graficos/next.png' style='width:1em'></td></tr></table></td></tr></table>"
                ;

        return html;
    }
}
