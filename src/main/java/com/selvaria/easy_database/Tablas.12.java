package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tablas {


    // resumen anónimo
    String tablas_resumen_anonimo(P p, int bd_id, String usuario_id) {

        // Builds an HTML summary of a generic database. It lists every table with its row count,
        // the rows of tablas, the column lists, the _des descriptions, búsquedas, variables and
        // tablas_relaciones. It returns "" for other database types or an empty file path.
        p.donde("Tablas (tablas_resumen_anonimo)");

        Cli cli = Ser.cli[p.pd.cid];

        String res = "";

        // solo base de datos genérica
        if (!Ser.bd.BD_tipo(p.c(), bd_id).equals("generica")) {
            return "";
        }

        try {

            if (Ser.bd.BD_get_datos(p.c(), bd_id).path_archivo.equals("")) {
                return res;
            }

            // The busy flag is cleared only at the end of this try block. An exception thrown
            // after this point leaves it set, and the early returns above never touch it.
            Ser.bd_ocupada_1 = true;

            // tablas en la base de datos
            Cursor rs = Ser.bd.sql_res(p.c(),"SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name", bd_id);
            if (rs != null) {
                // The header count includes every table; empty tables are counted too.
                res += "<br><b>Tablas en la base de datos:</b> " + rs.getCount() + ".<br>";
                res += "<table cellpadding=2 cellspacing=0>";
                res += "<tr><th></th><th>Tabla</th><th>Registros</th></tr>";
                int contador = 0;
                while (rs.moveToNext()) {
                    // The row count comes from the size of a cursor that selects every row.
                    String sql = "SELECT * FROM " + rs.getString(rs.getColumnIndex("name"));
                    Cursor rs_registros_tabla = Ser.bd.sql_res(p.c(), sql, bd_id);
                    int total_registros = rs_registros_tabla.getCount();
                    contador ++;
                    // Tables with no rows get a grey name and an empty count cell, but they still
                    // take a number.
                    if (total_registros > 0) {
                        res += "<tr>";
                        res += "<td>" + contador + "</td>";
                        res += "<td>" + rs.getString(rs.getColumnIndex("name")) + "</td>";
                        res += "<td align=center><font color=#1E90FF><b>" + total_registros + "</b></td>";
                        res += "</tr>";
                    } else {
                        res += "<tr>";
                        res += "<td>" + contador + "</td>";
                        res += "<td><font color=#6b6b6b>" + rs.getString(rs.getColumnIndex("name")) + "</font></td>";
                        res += "<td></td>";
                        res += "</tr>";
                    }
                    rs_registros_tabla.close();
                }
                res += "</table></font>";
            }


            // tablas de datos
            res += "<br><hr>";
            rs = null;
            String sql = "SELECT * FROM tablas ORDER BY tabla_id";
            D.debug(p.ci(), "#marta66",  "<b>BD ID:</b> " + bd_id + ". <b>SQL:</b> " + sql);
            rs = Ser.bd.sql_res(p.c(),sql, bd_id);
            if (rs != null) {
                int tablas_datos = rs.getCount();
                if (tablas_datos > 0) {
                    res += "<h3>BD ID: " + bd_id + ". BD customer ID: " + usuario_id + ". Tablas de datos (dentro de la tabla TABLAS): " + tablas_datos + ".</h3>";
                    res += "<table cellpadding=2 cellspacing=0><tr><th>EXISTE</th>";
                    String sql2 = "PRAGMA table_info('tablas')";
                    Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                    while (rs2.moveToNext()) {
                        res += "<th>" + rs2.getString(rs2.getColumnIndex("name")) + "</th>";
                    }
                    res += "</tr>";
                    while (rs.moveToNext()) {
                        res += "<tr>";
                        String tabla_id = rs.getString(rs.getColumnIndex("tabla_id"));
                        String existe_txt = "<b>SI</b> existe";
                        // The EXISTE cell reports whether the data table named by this tabla_id is
                        // found in the database.
                        if (!tabla_datos_existe_realmente(p.c(),bd_id, tabla_id)) {
                            existe_txt = "<b>NO EXISTE</b>";
                        }
                        res += "<td>"+existe_txt+"</td>";
                        Cursor rs3 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                        while (rs3.moveToNext()) {
                            String nombre_campo = rs3.getString(rs3.getColumnIndex("name"));
                            String valor = rs.getString(rs.getColumnIndex(nombre_campo));
                            // This is the anonymous summary, so the presentador column of tablas
                            // is replaced by "(confidencial)" in every row.
                            if (nombre_campo.equals("presentador")) {
                                valor = "(confidencial)";
                            }
                            res += "<td>"+valor+"</td>";
                        }
                        res += "</tr>";
                        rs2.close();
                    }
                    res += "</table>";

                    res += "<br>";
                    res += "(BD ID: " + bd_id + ") ";
                    res += "<b>Total tablas de datos:</b> " + tablas_datos + ".";

                } else {
                    res += "<br>";
                    res += "(BD ID: " + bd_id + ") ";
                    res += "<font color=red><b>Esta base de datos no tiene tablas de datos</b></font>.";
                }

                res += "<br><br><hr><br>";

            }

            // campos que podemos usar
            Cursor rs_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info('tablas')", bd_id);
            if (rs_campos != null) {
                while (rs_campos.moveToNext()) {
                    String campo_nombre = rs_campos.getString(rs_campos.getColumnIndex("name"));
                }
                rs_campos.close();
            }

            // tabla tablas
            res += "(<b>BD ID:</b> " + bd_id + ") ";
            res += "<b>Tabla:</b> tablas. <b>Campos:</b><br>";
            rs_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info('tablas')", bd_id);
            List<String> lista = new ArrayList<String>();
            if (rs_campos != null) {
                while (rs_campos.moveToNext()) {
                    String campo_nombre = rs_campos.getString(rs_campos.getColumnIndex("name"));
                    lista.add(campo_nombre);
                }
                rs_campos.close();
            }
            // Names are sorted alphabetically and numbered from 1, and each one is followed by ",
            // ". For example, columns b and a give "(1) a, (2) b, ".
            Collections.sort(lista);
            for (int i=0; i<lista.size(); i++) {
                res += "("+(i+1)+") " + lista.get(i) + ", ";
            }

            // tablas de datos relacionadas
            res += "<br><br>";
            // The tablas cursor is closed before rs is reused for the list of tables.
            if (rs != null) rs.close();
            rs = Ser.bd.sql_res(p.c(), "SELECT name FROM sqlite_master WHERE (type='table')", bd_id);
            D.debug(p.ci(), "#error4", "<b>BD ID:</b> " + bd_id + ". <b>rs:</b> " + rs);
            while (rs.moveToNext()) {
                String tabla_nombre = rs.getString(rs.getColumnIndex("name"));
                // Only names longer than 4 characters that end in "_des" are listed. For example,
                // "tabla_7_des" qualifies, but a table named exactly "_des" does not.
                if (tabla_nombre.length() > 4) {
                    if (tabla_nombre.substring(tabla_nombre.length() - 4).equals("_des")) {
                        res += "(<b>BD ID:</b> " + bd_id + ") ";
                        res += "<b>Tabla:</b> " + tabla_nombre + ". <b>Campos:</b><br>";
                        String sql2 = "PRAGMA table_info(" + tabla_nombre + ")";
                        Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                        List<String> lista2 = new ArrayList<String>();
                        while (rs2.moveToNext()) {
                            String campo_nombre2 = rs2.getString(rs2.getColumnIndex("name"));
                            lista2.add(campo_nombre2);
                        }
                        rs2.close();
                        Collections.sort(lista2);
                        for (int i = 0; i < lista2.size(); i++) {
                            res += "("+(i+1)+") " + lista2.get(i) + ", ";
                        }
                        res += "<br><br>";
                    }
                }
            }
            res += "<br><hr><br>";
            rs.close();


            // detalle de tablas de datos relacionadas
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas", bd_id);
            while (rs.moveToNext()) {
                String tabla_id = rs.getString(rs.getColumnIndex("tabla_id"));
                res += "<b>BD ID:</b> " + bd_id + ". ";
                res += "<b>BD customer ID:</b> " + usuario_id + ". ";
                res += "<b>Tabla datos:</b> tabla_" + tabla_id + ". ";
                res += "<b>Campos:</b> " + tabla_datos(p.c(), bd_id, tabla_id).campos_usables + ". ";
                res += "<b>Orden por defecto:</b> " + rs.getString(rs.getColumnIndex("orden")) + ". ";
                res += "<b>Orden sentido:</b> " + rs.getString(rs.getColumnIndex("orden_sen")) + ". ";
                res += "<br>";
                // The quoted name must match the data table name built above, tabla_ plus
                // tabla_id.
                String sql2 = "PRAGMA table_info('tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "')";
                Cursor rs2 = Ser.bd.sql_res(p.c(),sql2, bd_id);
                int i = 0;
                while (rs2.moveToNext()) {
                    i++;
                    res += "<b>" + i + "</b> " + rs2.getString(1) + ".&nbsp;&nbsp;&nbsp;&nbsp;";
                }
                res += "</font>";
                res += "<br><br><br>";
                res += "(BD ID: " + bd_id + ") ";
                res += "<b>Tabla _des:</b> tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "_des:<br>";
                String sql3 = "SELECT * FROM tabla_" + rs.getString(rs.getColumnIndex("tabla_id")) + "_des";
                Cursor rs3 = Ser.bd.sql_res(p.c(),sql3, bd_id);
                res += "<table cellpadding=2 cellspacing=0>\n";
                res += "<tr>\n";
                res += "<th></th>";
                res += "<th>ID</th>";
                res += "<th>Customer ID</th>";
                res += "<th>Tipo</th>";
                res += "<th>Formato</th>";
                res += "<th>Posici&oacute;n</th>";
                res += "<th>Buscar</th>";
                res += "<th>Listado</th>";
                res += "<th>Registro</th>";
                res += "<th>Usar</th>";
                res += "<th>Calculado</th>";
                res += "<th>Formula</th>";
                res += "<th>Sugerencias</th>";
                res += "<th>Sugerencias tabla ID</th>";
                res += "<th>Sugerencias campo ID</th>";
                res += "</tr>\n";
                // Description rows are numbered from 0, while the other lists here are numbered
                // from 1.
                i = 0;
                while (rs3.moveToNext()) {
                    res += "<tr style='border: 1px solid black;'>";
                    res += "<td>" + i + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("campo_id")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("campo_alias")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("tipo")) + "</td>";
                    res += "<td>" + rs3.getInt(rs3.getColumnIndex("formato")) + "</td>";
                    res += "<td>" + rs3.getInt(rs3.getColumnIndex("pos")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("buscar")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("listado")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("detalle")) + "</td>";
                    String usar = "SI";
                    // Usar shows SI only when the stored text is exactly "true". NULL or any other
                    // text shows a red NO.
                    if (!"true".equals(rs3.getString(rs3.getColumnIndex("usar")))) {
                        usar = "<font color=red><b>NO<b></font>";
                    }
                    res += "<td>" + usar + "</td>";
                    String calculado = "NO";
                    // Calculado shows SI only when the stored text is exactly "true".
                    if ("true".equals(rs3.getString(rs3.getColumnIndex("calculado")))) {
                        calculado = "<font color=red><b>SI</b></font>";
                    }
                    res += "<td>" + calculado + "</td>";
                    String formula = "NO";
                    // The formula is shown in red unless it is stored as the exact empty string. A
                    // NULL value counts as present and concatenates as "null".
                    if (!"".equals(rs3.getString(rs3.getColumnIndex("formula")))) {
                        formula = "<font color=red><b>" + rs3.getString(rs3.getColumnIndex("formula")) + "</b></font>";
                    }
                    res += "<td>" + formula + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug_tabla")) + "</td>";
                    res += "<td>" + rs3.getString(rs3.getColumnIndex("sug_campo")) + "</td>";
                    res += "</tr>";
                    i ++;
                }

                res += "</table>";

                res += "<br><hr>";
            }


            // búsquedas personalizadas
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM busquedas", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>B&uacute;squedas personalizadas (an&oacute;nimo):</b> " + rs.getCount() + ".<br>";
            String res2 = "<table cellpadding=2 cellspacing=0>";
            // The count line is always written, but the table itself is added only when at least
            // one row was read.
            boolean si = false;
            while (rs.moveToNext()) {
                res2 += "<tr><td><font style='font-size:70%;'><b>Presentador:</b> <font color=#1E90FF>" + rs.getString(rs.getColumnIndex("presentador")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Tablas:</b> " + rs.getString(rs.getColumnIndex("tablas")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Condici&oacute;n:</b> " + rs.getString(rs.getColumnIndex("condicion")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Color texto:</b> " + rs.getString(rs.getColumnIndex("color_texto")) + "</font></td>";
                res2 += "<td><font style='font-size:70%;'><b>Color fondo:</b> " + rs.getString(rs.getColumnIndex("color_fondo")) + "</font></td></tr>";
                si = true;
            }
            if (si) {
                res2 += "</table></font>";
                res += res2;
            }
            res += "<hr>";


            // variables
            rs = Ser.bd.sql_res(p.c(), "SELECT * FROM variables", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Variables:</b> " + rs.getCount() + ".<br>";
            res2 = "<font style='font-size:70%;'><table cellpadding=2 cellspacing=0>";
            // si is reset so the variables table is added only if variables has rows.
            si = false;
            while (rs.moveToNext()) {
                res2 += "<tr><td><b>Presentador:</b> " + rs.getString(rs.getColumnIndex("presentador")) + ".</td>";
                res2 += "<td><b>Valor:</b> " + rs.getString(rs.getColumnIndex("valor")) + ".</td>";
                res2 += "<td><b>Tabla ID:</b> " + rs.getString(rs.getColumnIndex("tabla_id")) + ".</td>";
                res2 += "<td><b>Campo ID:</b> <font color=#1E90FF>" + rs.getString(rs.getColumnIndex("campo_id")) + "</font>.</td>";
                res2 += "<td><b>Reg ID:</b> " + rs.getString(rs.getColumnIndex("reg_id")) + ".</td></tr>";
                si = true;
            }
            if (si) {
                res2 += "</table></font>";
                res += res2;
            }
            res += "<hr>";


            // sugerencias violeta
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Sugerencias violeta:</b> " + cli.g.memo("sugerencias_violeta", "") + ".";
            res += "<hr>";


            // relaciones de varias tablas
            Cursor rs_relaciones = Ser.bd.sql_res(p.c(), "SELECT rowid AS martaid, * FROM tablas_relaciones", bd_id);
            res += "(BD ID: " + bd_id + ") ";
            res += "<b>Relaciones entre tablas:</b> (Tablas (tablas_resumen))<br>";
            while (rs_relaciones.moveToNext()) {
                res += "<b>Relación ID:</b> " + rs_relaciones.getString(rs_relaciones.getColumnIndex("martaid")) + "&nbsp;&nbsp;&nbsp;";
                res += "<b>" + rs_relaciones.getString(rs_relaciones.getColumnIndex("tabla1_id"));
                res += "</b>.";
                res += rs_relaciones.getString(rs_relaciones.getColumnIndex("campo1_id"));
                res += " --------- ";
                res += "<b>" + rs_relaciones.getString(rs_relaciones.getColumnIndex("tabla2_id"));
                res += "</b>.";
                res += rs_relaciones.getString(rs_relaciones.getColumnIndex("campo2_id"));
                res += "<br>";
            }
            res += "<br><br><br>";


            rs.close();
            // Only reached when no exception occurred.
            Ser.bd_ocupada_1 = false;

        } catch (Exception exception) {
            // Errors are logged and not rethrown, so the HTML built before the failure is still
            // returned.
            D.error_Exception(p.c(), exception,false);
        }

        return res;
    }


    // revisa si ya están importadas las tablas de datos de la base de datos de trabajo
    boolean tablas_ya_importadas(P p) {

        // Returns true when at least one row of tablas has a non-empty memo entry for the working
        // database. The query uses the overload without bd_id.
        p.donde("Tablas (tablas_ya_importadas)");

        Cli cli = Ser.cli[p.pd.cid];

        Cursor rs = null;
        boolean res = false;
        int i = 0;
        try {
            // bucle tablas importadas
            rs = Ser.bd.sql_res(p.c(),"SELECT * FROM tablas ORDER BY presentador");
            i = 0;
            while (rs.moveToNext()) {
                // The key is bd_alias_trabajo + "_tabla_" + tabla_alias + "_var". For example,
                // alias X and tabla_alias clientes give "X_tabla_clientes_var".
                if (!cli.g.memo(cli.bd_alias_trabajo + "_tabla_" + rs.getString(rs.getColumnIndex("tabla_alias")) + "_var").equals("")) {
                    i ++;
                }
            }
            rs.close();
        } catch (SQLiteException e) {
            D.error_Exception(p.c(), e,false);
        }
        // Only whether i is positive matters, so the loop could stop at the first match without
        // changing the result.
        res = (i > 0);
        return res;
    }

}
