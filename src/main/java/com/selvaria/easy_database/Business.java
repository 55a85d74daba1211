/*
 * Builds the HTML screens of a business module that maps chosen database tables and columns onto
 * clients, suppliers, their invoices and invoice lines, and then shows purchase and invoice views
 * through that mapping. tratar stores a chosen table or column in the memo table under keys such
 * as BD_business_tabla_fras_clientes__id_fra, then re-renders pantalla_ajustes, whose dropdowns
 * preselect whatever bd.BD_memo returns for those same keys. The report screens read the same keys
 * to assemble SQL against tables named "tabla_" plus the chosen id, so they depend on the settings
 * being filled first. Identifiers pass through identificador_sql and literals through texto_sql,
 * while texto_html and texto_js_html prepare text for markup and for inline handlers.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds no state between calls, since every method reads its inputs through p and G.valor and
 * reads stored settings through a fresh BD instance, so a new Business can serve each request.
 */
public class Business {
    String BD_business_tabla_clientes = "";
    String BD_business_tabla_clientes__id_cliente = "";
    String BD_business_tabla_clientes__presentador = "";
    String BD_business_tabla_fras_clientes = "";
    String BD_business_tabla_fras_clientes__id_cliente = "";
    String BD_business_tabla_fras_clientes__id_fra = "";
    String BD_business_tabla_fras_clientes__fecha = "";
    String BD_business_tabla_fras_clientes__importe = "";
    String BD_business_tabla_fras_clientes_detalle = "";
    String BD_business_tabla_fras_clientes_detalle__id_fra = "";
    String BD_business_tabla_fras_clientes_detalle__detalle = "";
    String BD_business_tabla_fras_clientes_detalle__cantidad = "";
    String BD_business_tabla_fras_clientes_detalle__precio = "";
    String BD_business_tabla_proveedores = "";
    String BD_business_tabla_proveedores__id_proveedor = "";
    String BD_business_tabla_proveedores__presentador = "";
    String BD_business_tabla_fras_proveedores = "";
    String BD_business_tabla_fras_proveedores__id_proveedor = "";
    String BD_business_tabla_fras_proveedores__id_fra = "";
    String BD_business_tabla_fras_proveedores__fecha = "";
    String BD_business_tabla_fras_proveedores__importe = "";
    String BD_business_tabla_fras_proveedores_detalle = "";
    String BD_business_tabla_fras_proveedores_detalle__id_fra = "";
    String BD_business_tabla_fras_proveedores_detalle__detalle = "";
    String BD_business_tabla_fras_proveedores_detalle__cantidad = "";
    String BD_business_tabla_fras_proveedores_detalle__precio = "";

    /**
     * Lists twelve key names in a fixed order: the client table's two column keys, then the client
     * invoice table key followed by its four column keys, then the invoice detail table key
     * followed by its four column keys.
     */
    public static String campos_clientes[] = new String[] { "BD_business_tabla_clientes__id_cliente", "BD_business_tabla_clientes__presentador", "BD_business_tabla_fras_clientes", "BD_business_tabla_fras_clientes__id_cliente", "BD_business_tabla_fras_clientes__id_fra", "BD_business_tabla_fras_clientes__fecha", "BD_business_tabla_fras_clientes__importe", "BD_business_tabla_fras_clientes_detalle", "BD_business_tabla_fras_clientes_detalle__id_fra", "BD_business_tabla_fras_clientes_detalle__detalle", "BD_business_tabla_fras_clientes_detalle__cantidad", "BD_business_tabla_fras_clientes_detalle__precio" };

    /**
     * Mirrors campos_clientes for suppliers, with the same layout of twelve names: two supplier
     * column keys, then the invoice table key with four columns, then the detail table key with
     * four columns.
     */
    public static String campos_proveedores[] = new String[] { "BD_business_tabla_proveedores__id_proveedor", "BD_business_tabla_proveedores__presentador", "BD_business_tabla_fras_proveedores", "BD_business_tabla_fras_proveedores__id_proveedor", "BD_business_tabla_fras_proveedores__id_fra", "BD_business_tabla_fras_proveedores__fecha", "BD_business_tabla_fras_proveedores__importe", "BD_business_tabla_fras_proveedores_detalle", "BD_business_tabla_fras_proveedores_detalle__id_fra", "BD_business_tabla_fras_proveedores_detalle__detalle", "BD_business_tabla_fras_proveedores_detalle__cantidad", "BD_business_tabla_fras_proveedores_detalle__precio" };

    Business () {
    }

    /**
     * Returns one pair of table cells: a translated label and a select whose options are the
     * columns described for table tabla. The option that matches the column already stored under
     * key campo is marked selected, and changing it calls the page's campo() function with tabla
     * and campo.
     */
    String campo_select (P p, String tabla, String campo, String nombre) {
        p.donde("Business (campo_select)");

        String sql = "";
        BD bd = new BD();
        // Reads the column currently stored for this key, so the matching option can be
        // preselected when the screen is rebuilt after a save.
        String valor = bd.BD_memo(p.c(), campo);

        D.debug(p.ci(), "#busi", "<b>Tabla:</b> " + tabla + ". " +
                "<b>Campo:</b> " + campo + ". " +
                "<b>Valor:</b> " + valor);

        // Con la tabla seleccionada, buscamos sus campos en "tabla_<tabla>_des"
        sql = "<td>&#8226; " + G.lg(p.c(), nombre) + "</td><td><select id='sel_" + campo + "' style='width:100%;' onChange='campo(this, \"" + tabla + "\", \"" + campo + "\")'>\n<option value=''></option>\n";
        // With no table chosen, the query is skipped and the select keeps only its blank option,
        // so the user must choose a table before any columns can be offered.
        if (!tabla.equals("")) {
            // Column descriptions sit in a companion table named tabla_<id>_des. For example, id 7
            // gives "tabla_7_des", quoted as an identifier so that odd characters in the id cannot
            // break the statement.
            String sql2 = "SELECT * FROM " + identificador_sql("tabla_" + tabla + "_des") + " ORDER BY presentador";
            Cursor cursor = Ser.bd.sql_res(p.c(), sql2);
            while (cursor.moveToNext()) {
                String seleccionado = "";
                // The comparison is against campo_id, the same value written into the option, so a
                // stored column only shows as selected while it still exists in the descriptor
                // table.
                if (valor.equals(cursor.getString(cursor.getColumnIndex("campo_id")))) seleccionado = " selected";
                sql += "<option value='" + cursor.getString(cursor.getColumnIndex("campo_id")) + "'" + seleccionado + ">" +
                        cursor.getString(cursor.getColumnIndex("presentador")) + "</option>";
            }
            // Closed inside the guard because the cursor is only opened when a table id is
            // present.
            cursor.close();
        }
        sql += "</select></td>";

        return sql;
    }

    /**
     * Builds the settings screen as six sections: clients, client invoices, client invoice lines,
     * suppliers, supplier invoices and supplier invoice lines. Each section is a table select
     * filled from the tablas list, followed by column selects from campo_select for that section's
     * keys. The result is the page header, the inline script, and then the sections in that fixed
     * order.
     */
    String pantalla_ajustes (P p) {
        p.donde("Business (pantalla_ajustes)");

        Cli cli = Ser.cli[p.pd.cid];
        boolean es_web = false;
        if (p.pd.cliente.equals("Cliente web")) es_web = true;

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        // inicio() passes p.donde to html_cargado, so the location string captured at this point
        // is embedded in the page.
        String javascript = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n";

        // campo() sends a request whose fields are joined by .XXUIUXX. and written as
        // name.==.value, carrying tabla_id, campo_id and the chosen value. Any exception is passed
        // to error() with the location.
        javascript += "function campo(obj, tabla_id, campo_id) {\n" +
            "   try {\n" +
            "       var valor = obj.value;" +
            "\t    peticion('BD business campo.XXUIUXX.evento.==.*Pulsación select campo '+campo_id+'.XXUIUXX.tabla_id.==.'+tabla_id+'.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.valor.==.'+valor+'.XXUIUXX.donde.==." + p.donde + "');\n" +
            "   } catch(err) {\n" +
            "\t    error(err, '" + p.donde + ". campo');\n" +
            "   }\n" +
            "}\n";

            // tabla() sends the fields tabla and valor, which are the names tratar reads back to
            // decide which table key to store.
            javascript += "function tabla(obj, tabla) {\n" +
                "   try {\n" +
                "       var valor = obj.value;\n" +
                "\t    peticion('BD business tabla.XXUIUXX.evento.==.*Pulsación select tabla '+tabla+'.XXUIUXX.tabla.==.'+tabla+'.XXUIUXX.valor.==.'+valor+'.XXUIUXX.donde.==." + p.donde + "');\n" +
                "   } catch(err) {\n" +
                "\t    error(err, '" + p.donde + " tabla');\n" +
                "   }\n" +
                "}\n";

        javascript += "</script>\n";

        // CUERPO
        // ======
        String codigo = new Pantallas().cabecera(p.c(), G.lg(p.c(), "BD_business"), true) + javascript;
        // Every section opens its own table with the same fixed layout, so labels and selects line
        // up across sections at 50% each.
        codigo = codigo + "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'>";

        // Clientes
        // --------

        // Buscamos selección de la tabla de clientes
        // ------------------------------------------
        BD bd = new BD();
        // Stays empty unless the stored client table is found in tablas, so the client column
        // selects are filled only for a table that still exists.
        String tabla_id = "";
        String tabla = bd.BD_memo(p.c(), "BD_business_tabla_clientes");
        D.debug(p.ci(), "#busi", "Tabla clientes: " + tabla);

        String sql = "";

        // Tabla de clientes
        sql = "<tr><td style='width:50%; word-wrap:break-all;'><b>" + G.lg(p.c(), "BD_business_clientes") + ":</b></td><td width='50%'><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_clientes\")'>\n<option value=''></option>\n";
        // The same full tablas query is repeated for each of the six sections, ordered by
        // presentador so that every dropdown lists tables in the same order.
        Cursor sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            // Capturing tabla_id only on a match is what separates the client and supplier
            // sections from the invoice sections, which pass the raw stored value to campo_select.
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) {
                seleccionado = " selected";
                tabla_id = sql_res.getString(sql_res.getColumnIndex("tabla_id"));
            }
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos de clientes
        sql = sql + "<tr id='span_BD_business_tabla_clientes__id_cliente'>" + campo_select(p,tabla_id, "BD_business_tabla_clientes__id_cliente", "BD_business_cliente_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_clientes__presentador'>" + campo_select(p,tabla_id, "BD_business_tabla_clientes__presentador", "BD_business_cliente_nombre") + "</tr>";
        // The horizontal rule and breaks visually separate this section from the next one.
        sql += "</table><br><hr><br>";
        codigo += sql;

        // Facturas clientes
        // -----------------

        // Buscamos selección de la tabla de facturas de clientes
        // ------------------------------------------------------
        tabla = bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes");
        // The invoice sections use tabla directly, so if the stored id is no longer in tablas,
        // campo_select still queries its descriptor table.
        sql = "";
        sql += "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td style='width:50%; word-wrap:break-all;'><b>" + G.lg(p.c(), "BD_business_clientes_fras") + ":</b></td><td style='width:50%'><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_fras_clientes\")'>\n<option value=''></option>\n";
        sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) seleccionado = " selected";
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos facturas de clientes
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes__id_cliente'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes__id_cliente", "BD_business_cliente_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes__id_fra'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes__id_fra", "BD_business_fra_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes__fecha'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes__fecha", "BD_business_fra_fecha") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes__importe'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes__importe", "BD_business_fra_importe") + "</tr>";
        sql += "</table><br><hr><br>";
        codigo += sql;

        // Facturas clientes detalle
        // -------------------------

        // Buscamos selección de la tabla de facturas de clientes detalle
        // --------------------------------------------------------------
        tabla = bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle");
        // Logs the chosen detail table so that a mismatch between saved and shown selections can
        // be traced.
        D.debug(p.ci(), "", "<b>Tabla fras. clientes detalle:</b> " + tabla);

        sql = "";
        sql += "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td><b>" + G.lg(p.c(), "BD_business_clientes_fras_detalle") + ":</b></td><td><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_fras_clientes_detalle\")'>\n<option value=''></option>\n";
        sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) seleccionado = " selected";
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos facturas de clientes detalle
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes_detalle__id_fra'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes_detalle__id_fra", "BD_business_fra_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes_detalle__detalle'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes_detalle__detalle", "BD_business_fra_detalle_concepto") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes_detalle__cantidad'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes_detalle__cantidad", "BD_business_fra_detalle_cantidad") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_clientes_detalle__precio'>" + campo_select(p,tabla, "BD_business_tabla_fras_clientes_detalle__precio", "BD_business_fra_detalle_precio") + "</tr>";
        sql += "</table><br><hr><br>";
        codigo += sql;

        // Proveedores
        // -----------

        // Buscamos selección de la tabla de proveedores
        //----------------------------------------------
        tabla_id = "";
        tabla = bd.BD_memo(p.c(), "BD_business_tabla_proveedores");
        sql = "";
        sql += "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td><b>" + G.lg(p.ci(), "BD_business_proveedores") + ":</b></td><td><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_proveedores\")'>\n<option value=''></option>\n";
        sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) {
                seleccionado = " selected";
                tabla_id = sql_res.getString(sql_res.getColumnIndex("tabla_id"));
            }
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos proveedores
        sql = sql + "<tr id='span_BD_business_tabla_proveedores__id_proveedor'>" + campo_select(p,tabla_id, "BD_business_tabla_proveedores__id_proveedor", "BD_business_proveedor_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_proveedores__presentador'>" + campo_select(p,tabla_id, "BD_business_tabla_proveedores__presentador", "BD_business_proveedor_nombre") + "</tr>";
        sql += "</table><br><hr><br>";
        codigo += sql;

        // Facturas proveedores
        // --------------------

        // Buscamos selección de la tabla de facturas de proveedores
        // ---------------------------------------------------------
        tabla = bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores");
        sql = "";
        sql += "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td><b>" + G.lg(p.ci(), "BD_business_proveedores_fras") + ":</b></td><td><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_fras_proveedores\")'>\n<option value=''></option>\n";
        sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) seleccionado = " selected";
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos facturas de proveedores
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores__id_proveedor'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores__id_proveedor", "BD_business_proveedor_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores__id_fra'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores__id_fra", "BD_business_fra_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores__fecha'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores__fecha", "BD_business_fra_fecha") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores__importe'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores__importe", "BD_business_fra_importe") + "</tr>";
        sql += "</table><br><hr><br>";
        codigo += sql;

        // Facturas proveedores detalle
        // ----------------------------

        // Buscamos selección de la tabla de facturas de proveedores detalle
        // -----------------------------------------------------------------
        tabla = bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle");
        D.debug(p.ci(), "", "<b>Tabla fras. proveedores detalle:</b> " + tabla);

        sql = "";
        sql = sql + "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td><b>" + G.lg(p.ci(), "BD_business_proveedores_fras_detalle") + ":</b></td><td><select style='width:100%;' onChange='tabla(this, \"BD_business_tabla_fras_proveedores_detalle\")'>\n<option value=''></option>\n";
        sql_res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador");
        while (sql_res.moveToNext()) {
            String seleccionado = "";
            if (tabla.equals(sql_res.getString(sql_res.getColumnIndex("tabla_id")))) seleccionado = " selected";
            sql += "<option value='" + sql_res.getString(sql_res.getColumnIndex("tabla_id")) + "'" + seleccionado + ">" +
                    sql_res.getString(sql_res.getColumnIndex("presentador")) + "</option>";
        }
        sql += "</select></td></tr>";
        sql_res.close();

        // Campos facturas de proveedores detalle
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores_detalle__id_fra'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores_detalle__id_fra", "BD_business_fra_ID") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores_detalle__detalle'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores_detalle__detalle", "BD_business_fra_detalle_concepto") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores_detalle__cantidad'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores_detalle__cantidad", "BD_business_fra_detalle_cantidad") + "</tr>";
        sql = sql + "<tr id='span_BD_business_tabla_fras_proveedores_detalle__precio'>" + campo_select(p,tabla, "BD_business_tabla_fras_proveedores_detalle__precio", "BD_business_fra_detalle_precio") + "</tr>";
        // The last section closes without a horizontal rule, because nothing follows it.
        sql += "</table><br><br>";
        codigo += sql;

        return codigo;
    }

    /**
     * Lists the distinct line concepts that a client has bought across all of that client's
     * invoices, each as a link that requests the client detail screen filtered by that concept.
     * The client id and display name come from the request values cliente_id and cliente_pre.
     */
    String pantalla_cliente_compras (P p) {
        p.donde("Business (pantalla_cliente_compras)");

        String codigo = "";
        String cliente_id = "";
        String cliente_pre = "";
        // Both values are later placed into SQL, HTML and JavaScript, and each of those uses gets
        // its own escaping.
        cliente_id = G.valor(p.c(), "cliente_id");
        cliente_pre = G.valor(p.c(), "cliente_pre");

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + cliente_id + ". <b>Cliente pre:</b> " + cliente_pre);

        boolean es_web = false;
        if (p.pd.cliente.equals("Cliente web")) es_web = true;

        boolean es_horizontal = false;
        ArrayList resultados = new ArrayList<String>();
        BD bd = new BD();

        String pantalla_orientacion = G.pantalla_orientacion(p.c());
        if (pantalla_orientacion.equals("horizontal")) es_horizontal = true;

        // Carga pantalla
        codigo = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n</script>\n";

        // The client name is HTML-encoded before it goes into the header, so markup in a name is
        // shown as text.
        codigo = codigo + new Pantallas().cabecera(p.c(),
                "<b>" + texto_html(cliente_pre) + "</b>. " + G.lg(p.c(), "BD_business_compras"), false) + "\n";

        // Uses a subquery: take the invoice ids of the client's invoices, then take the distinct
        // concepts of the detail lines whose invoice id is in that set. For example, with invoice
        // table id 3 and detail table id 4, it reads FROM "tabla_4" WHERE line-fra IN (SELECT fra
        // FROM "tabla_3" WHERE client = 'id'). Only cliente_id is a literal, so only it goes
        // through texto_sql.
        String sql = "SELECT DISTINCT " + identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle")) + " AS detalle FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra")) + " IN (SELECT " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")) + " FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente")) + " = '" +
                texto_sql(cliente_id) + "'))) ORDER BY " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle"));
        D.debug(p.ci(), "", "Business. <b>SQL:</b> " + sql);

        Cursor sql_res = Ser.bd.sql_res(p.c(), sql);

        // The click handler is a double-quoted JavaScript string inside a single-quoted attribute,
        // which is why the client values go through texto_js_html.
        while (sql_res.moveToNext()) {
            codigo += "<hr>\n<a onClick='peticion(\"BD business cliente detalles.XXUIUXX.evento.==.Pulsación botón <b>Cliente detalles</b>.XXUIUXX.cliente_id.==." + texto_js_html(cliente_id) + ".XXUIUXX.cliente_pre.==." + texto_js_html(cliente_pre) + ".XXUIUXX.detalle.==." + sql_res.getString(sql_res.getColumnIndex("detalle")) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    sql_res.getString(sql_res.getColumnIndex("detalle")) + "</a>\n";
        }
        sql_res.close();
        return codigo;
    }

    /**
     * Shows up to 50 of a client's invoices, newest invoice id first, each followed by its detail
     * lines as quantity, concept and price. When the request carries a detalle value, only lines
     * with that exact concept are listed, and invoices without such a line are left out.
     */
    String pantalla_cliente_fras_detalle (P p) {
        p.donde("Business (pantalla_cliente_fras_detalle)");

        String codigo = "";
        String cliente_id = "";
        String cliente_pre = "";
        String detalle = "";
        cliente_id = G.valor(p.c(), "cliente_id");
        cliente_pre = G.valor(p.c(), "cliente_pre");
        detalle = G.valor(p.c(), "detalle");

        boolean es_web = false;
        if (p.pd.cliente.equals("Cliente web")) es_web = true;

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + cliente_id + ". <b>Cliente pre:</b> " + cliente_pre + ". <b>Detalle:</b> " + detalle);

        ArrayList resultados = new ArrayList<String>();

        boolean es_horizontal = false;
        String pantalla_orientacion = G.pantalla_orientacion(p.c());
        if (pantalla_orientacion.equals("horizontal")) es_horizontal = true;

        // Carga pantalla
        codigo = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n</script>\n";

        codigo = codigo + new Pantallas().cabecera(p.c(),"<b>" + texto_html(cliente_pre) + "</b> **Cliente detalles",false);
        // The "Buscando:" line appears only when a concept filter is active.
        if (!detalle.equals("")) codigo = codigo + "<b>" + "Buscando:" + "</b> " + texto_html(detalle) + "<br><br>";

        BD bd = new BD();

        // Sorts by invoice id in descending order and stops at 50 rows, so the newest invoices are
        // the ones kept when a client has more than that.
        String sql = "SELECT * FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente")) + " = '" +
                texto_sql(cliente_id) + "') ORDER BY " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")) + " DESC LIMIT 50" ;

        D.debug(p.ci(), "", "Business. <b>SQL:</b> " + sql);
        Cursor sql_res = Ser.bd.sql_res(p.c(), sql);

        // LIMIT caps the count at 50, so a count of exactly 50 is treated as truncated. A client
        // with exactly 50 invoices also sees the notice.
        if (sql_res.getCount() == 50) codigo += "<font color='red'><b>Limitado a 50 facturas.</b></font><br>";

        while (sql_res.moveToNext()) {
            // The invoice header is built but held back until its lines are known, so an invoice
            // with no lines produces no output at all.
            String codigo2 = "<hr>" +
                    "<b>Fra:</b> " + sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra"))) + ". " +
                    "<b>Fecha:</b> " + sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha"))) + "<br>";

            // Fetches the lines of the current invoice, matching the detail table's invoice column
            // to this row's invoice id.
            String sql2 = "SELECT * FROM " +
                    identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle")) + " WHERE (" +
                    identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra")) + " = '" +
                    texto_sql(sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")))) + "')";

            // The filtered query adds an exact equality test on the concept column, so partial
            // matches are not included.
            if (!detalle.equals("")) {
                sql2 = "SELECT * FROM " +
                        identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle")) + " WHERE (" +
                        identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra")) + " = '" +
                        texto_sql(sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")))) + "' AND " +
                        identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle")) + " = '" + texto_sql(detalle) + "')";
            }

            D.debug(p.ci(), "", "Business. <b>SQL_d:</b> " + sql2);
            Cursor sql_res2 = Ser.bd.sql_res(p.c(),sql2);
            // With a concept filter, invoices that lack the concept are dropped here, so fewer
            // than 50 invoices may appear even when the limit notice is shown.
            if (sql_res2.getCount() > 0) {
                codigo += codigo2;
            }
            // The line columns are looked up by the mapped names on every row, so a mapped column
            // that is missing from the detail table makes getColumnIndex return -1.
            while (sql_res2.moveToNext() ) {
            codigo += sql_res2.getString(sql_res2.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad"))) + " " +
                    sql_res2.getString(sql_res2.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle"))) + " " +
                    "<font color='blue'>" + sql_res2.getString(sql_res2.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio"))) + "</font>" +
                    "<br>";
            }
            sql_res2.close();
        }
        sql_res.close();

        return codigo;
    }

    /**
     * Shows up to 50 of a supplier's invoices, newest invoice id first, each followed by its
     * detail lines as concept and price. It follows pantalla_cliente_fras_detalle but has no
     * concept filter and no quantity column.
     */
    String pantalla_proveedores_fras_detalle (P p) {
        p.donde("Business (pantalla_proveedores_fras_detalle)");

        String codigo = "";
        String proveedor_id = "";
        String proveedor_pre = "";

        boolean es_web = false;
        if (p.pd.cliente.equals("Cliente web")) es_web = true;

        proveedor_id = G.valor(p.c(),"proveedor_id");
        proveedor_pre = G.valor(p.c(), "proveedor_pre");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);

        ArrayList resultados = new ArrayList<String>();

        boolean es_horizontal = false;
        String pantalla_orientacion = G.pantalla_orientacion(p.c());
        if (pantalla_orientacion.equals("horizontal")) es_horizontal = true;

        // Carga pantalla
        codigo = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n</script>\n";

        codigo = codigo + new Pantallas().cabecera(p.c(),"<b>" + proveedor_pre + "</b> **Proveedor facturas", false);
        BD bd = new BD();

        // The supplier id is the only literal in the statement. The table and column names come
        // from stored settings and are quoted as identifiers.
        String sql = "SELECT * FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_proveedor")) + "='" + texto_sql(proveedor_id) + "') ORDER BY " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_fra")) + " DESC LIMIT 50";

        D.debug(p.ci(), "", "Business. <b>SQL:</b> " + sql);
        Cursor sql_res = Ser.bd.sql_res(p.c(), sql);
        D.debug(p.ci(), "", "Business. <b>Resultados:</b> " + sql_res.getCount());

        // The >= test behaves the same as the client screen's == test, because LIMIT 50 keeps the
        // count at or below 50.
        if (sql_res.getCount() >= 50) codigo += "<div align='center'><font color='red'><b>Limitado a 50 facturas.</b></font></div>";
        while (sql_res.moveToNext()) {
            // As on the client screen, the header is appended only when the invoice has at least
            // one line.
            String codigo2 = "<hr>" +
                    "<b>Fra:</b> " + sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_fra"))) + ". " +
                    "<b>Fecha:</b> " + sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__fecha"))) + "<br>";

            String sql2 = "SELECT * FROM " +
                    identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle")) + " WHERE (" +
                    identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__id_fra")) + "='" +
                    texto_sql(sql_res.getString(sql_res.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_fra")))) + "')";
            D.debug(p.ci(), "", "Business. <b>SQL_d:</b> " + sql2);
            Cursor sql_res2 = Ser.bd.sql_res(p.c(), sql2);

            if (sql_res2.getCount() > 0) {
                codigo += codigo2;
            }
            while (sql_res2.moveToNext() ) {
                codigo += sql_res2.getString(sql_res2.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__detalle"))) + " " +
                        "<font color='blue'>" + sql_res2.getString(sql_res2.getColumnIndex(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__precio"))) + "</font>" +
                        "<br>";
            }
            sql_res2.close();
        }
        sql_res.close();

        D.debug(p.ci(), "", "<u>SALIENDO</u>");

        return codigo;
    }

    /**
     * Lists the distinct concepts found on a supplier's invoice lines, each as a link that
     * requests the supplier detail view for that concept. It mirrors pantalla_cliente_compras,
     * using the supplier table keys.
     */
    String pantalla_proveedores_vende (P p) {
        p.donde("Business (pantalla_proveedores_vende)");

        String codigo = "";
        String proveedor_id = "";
        String proveedor_pre = "";

        boolean es_web = false;
        if (p.pd.cliente.equals("Cliente web")) es_web = true;

        proveedor_id = G.valor(p.c(), "proveedor_id");
        proveedor_pre = G.valor(p.c(), "proveedor_pre");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);

        ArrayList resultados = new ArrayList<String>();

        boolean es_horizontal = false;
        String pantalla_orientacion = G.pantalla_orientacion(p.c());
        if (pantalla_orientacion.equals("horizontal")) es_horizontal = true;

        // Carga pantalla
        codigo = "<script id='javascript_local' type='text/javascript'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado('" + p.donde + "');\n" +
                "}\n</script>\n";

        codigo = codigo + new Pantallas().cabecera(p.c(),"<b>" + proveedor_pre + "</b> **Proveedor vende", false);
        BD bd = new BD();

        // Uses the same subquery shape as the client version: the supplier's invoice ids are
        // selected from the invoice table, and the distinct line concepts are then taken from the
        // detail table for those ids.
        String sql = "SELECT DISTINCT " + identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__detalle")) + " AS detalle FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__id_fra")) + " IN (SELECT " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_fra")) + " FROM " +
                identificador_sql("tabla_" + bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores")) + " WHERE (" +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores__id_proveedor")) +
                " = '" + texto_sql(proveedor_id) + "'))) ORDER BY " +
                identificador_sql(bd.BD_memo(p.c(), "BD_business_tabla_fras_proveedores_detalle__detalle"));
        D.debug(p.ci(), "", "Business. <b>SQL:</b> " + sql);

        Cursor sql_res = Ser.bd.sql_res(p.c(), sql);

        while (sql_res.moveToNext()) {
            // Each link carries proveedor_id, proveedor_pre and the concept in the name.==.value
            // format, joined by .XXUIUXX. and ending with the location.
            codigo += "<hr>\n<a onClick='peticion(\"BD business proveedor detalles.XXUIUXX.evento.==.Pulsación botón <b>Proveedor detalles</b>.XXUIUXX.proveedor_id.==." + proveedor_id + ".XXUIUXX.proveedor_pre.==." + proveedor_pre + ".XXUIUXX.detalle.==." + sql_res.getString(sql_res.getColumnIndex("detalle")) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    sql_res.getString(sql_res.getColumnIndex("detalle")) + "</a>\n";
        }
        sql_res.close();

        return codigo;
    }

    /**
     * Saves a settings change and returns the refreshed settings screen. When tabla names one of
     * the six section keys, it stores the chosen table and blanks every column key under that
     * table. When campo_id is present, it inserts or updates that key with valor. The rebuild runs
     * last, so the returned page shows the values just written.
     */
    String tratar (P p) {
        p.donde("Business (tratar)");

        String tabla = "";
        String campo_id = "";
        String valor = "";
        String sql = "";

        tabla = G.valor(p.c(), "tabla");
        campo_id = G.valor(p.c(), "campo_id");
        valor = G.valor(p.c(), "valor");

        D.debug(p.ci(),"#busi", "<u>ENTRANDO</u>. Tabla: " + tabla + ". Campo ID: " + campo_id + ". Valor: " + valor);
        BD bd = new BD();

        // Only these six keys are accepted as table settings, so any other tabla value skips both
        // the store and the clearing.
        if (tabla.equals("BD_business_tabla_clientes") || tabla.equals("BD_business_tabla_fras_clientes") || tabla.equals("BD_business_tabla_fras_clientes_detalle") ||
                tabla.equals("BD_business_tabla_proveedores") || tabla.equals("BD_business_tabla_fras_proveedores") || tabla.equals("BD_business_tabla_fras_proveedores_detalle")) {
            bd.BD_memo_in(p.c(), tabla, valor);

            // Vaciamos los campos dependientes de la tabla.
            sql = "UPDATE memo SET valor='' WHERE variable LIKE '" + tabla.replace("_", "\\_") + "\\_\\_%' ESCAPE '\\'";
            D.debug(p.ci(), "#busi", "Vacio campos penden de tabla. <b>SQL actualizar:</b> " + sql);
            Ser.bd.sql(p.c(), sql);
        }

        if (tabla.equals("BD business cliente detalles")) {
            String cliente_id = G.valor(p.c(), "cliente_id");
            String cliente_pre = G.valor(p.c(), "cliente_pre");
            String detalle = G.valor(p.c(), "detalle");
        }

        if (tabla.equals("BD business cliente compra")) {
            String cliente_id = G.valor(p.c(), "cliente_id");
            String cliente_pre = G.valor(p.c(), "cliente_pre");
        }

        // An upsert done in two statements: a lookup, then either an UPDATE or an INSERT. Both the
        // key and the value are escaped as SQL literals.
        if (!campo_id.equals("")) {
            sql = "SELECT * FROM memo WHERE (variable='" + texto_sql(campo_id) + "')";
            Cursor sql_res = Ser.bd.sql_res(p.c(), sql);

            // A count above zero means the key already exists and is overwritten, so repeated
            // saves never add duplicate memo rows for the same variable.
            if (sql_res.getCount() > 0) {
                // Si existe, lo actualizamos
                sql = "UPDATE memo SET valor='" + texto_sql(valor) + "' WHERE variable='" + texto_sql(campo_id) + "'";
                D.debug(p.ci(), "", "<b>SQL actualizar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            } else {
                // Si no existe, lo creamos
                sql = "INSERT INTO memo (variable, valor) VALUES ('" + texto_sql(campo_id) + "', '" + texto_sql(valor) + "')";
                D.debug(p.ci(), "", "<b>SQL insertar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }
            sql_res.close();
        }

        // Rebuilding the screen from storage, rather than from the request, means the selects show
        // exactly what was saved, including any column keys cleared above.
        return pantalla_ajustes(p);
    }

    /**
     * Returns the stored client-side mapping as one line of labelled text: the three client keys,
     * the five invoice keys and the five detail keys. No supplier keys are included.
     */
    String variables (P p) {
        p.donde("Business (variables)");
        String codigo = "";
        BD bd = new BD();

        codigo = "<b>Tabla clientes:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_clientes") + ". " +
                "<b>Tabla clientes. ID cliente:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_clientes__id_cliente") + ". " +
                "<b>Tabla clientes. Presentador cliente:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_clientes__presentador") + ". " +
                "<b>Tabla facturas clientes:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes") + ". " +
                "<b>Tabla facturas clientes. ID cliente:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente") + ". " +
                "<b>Tabla facturas clientes. ID fra:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra") + ". " +
                "<b>Tabla facturas clientes. Fecha:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha") + ". " +
                "<b>Tabla facturas clientes. Importe:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__importe") + ". " +
                "<b>Tabla facturas clientes detalle:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle") + ". " +
                "<b>Tabla facturas clientes detalle. ID fra:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra") + ". " +
                "<b>Tabla facturas clientes detalle. Detalle:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle") + ". " +
                "<b>Tabla facturas clientes detalle. Cantidad:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad") + ". " +
                "<b>Tabla facturas clientes detalle. Precio:</b> " + bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio");

        return codigo;
    }

    // Entrecomilla un nombre de tabla o campo para usarlo como identificador SQL
    private static String identificador_sql (String nombre) {
        if (nombre == null) return null;
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }

    // Escapa las comillas simples para usar el texto dentro de un literal SQL
    static String texto_sql (String texto) {
        if (texto == null) return null;
        return texto.replace("'", "''");
    }

    // Escapa el texto para mostrarlo dentro de HTML
    private static String texto_html (String texto) {
        if (texto == null) return null;
        return TextUtils.htmlEncode(texto);
    }

    // Escapa el texto para una cadena JavaScript entre comillas dobles dentro de un atributo HTML
    private static String texto_js_html (String texto) {
        if (texto == null) return null;
        return TextUtils.htmlEncode(texto.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r"));
    }
}
