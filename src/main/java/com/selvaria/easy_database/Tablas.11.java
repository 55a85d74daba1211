package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tablas {

    /**
     * <b>FUNCION DE BUSQUEDA EN TODAS LAS TABLAS DE LA BD</b>
     *
     * <br><br>
     *
     * Prepara la lista de tablas (IDs y presentadores) en las que buscar.
     */
    void tablas_buscar_todo(P CP, int p_bd_id) {

        CP.donde("Tablas (tablas_buscar_todo)");

        Cli CS=Ser.cli[CP.pd.cid];


        try {

            CS.f_res.buscar_todo_tablas_id.clear();
            CS.f_res.buscar_todo_tablas_pre.clear();

            D.debug(CP.ci(),"#toto1 #1492", "<u>ENTRANDO</u>. <b>BD ID:</b> " + p_bd_id + ". <b>Tablas en las que buscar:</b> " + CS.f_res.buscar_todo_tablas_pre.size() + ". <b>Tablas en las que buscar IDs:</b> " + CS.f_res.buscar_todo_tablas_id.toString() + ". <b>Tablas en las que buscar presentadores:</b> " + CS.f_res.buscar_todo_tablas_pre.toString());

            Cursor c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE", p_bd_id);

            while (c1.moveToNext()) {

                String p_tabla_id = c1.getString(c1.getColumnIndex("tabla_id"));

                D.debug(CP.ci(), "#toto1", "<b>Tabla ID en la que buscar:</b> " + p_tabla_id);

                CS.f_res.buscar_todo_tablas_id.add(p_tabla_id);
                CS.f_res.buscar_todo_tablas_pre.add(c1.getString(c1.getColumnIndex("presentador")));

            }

            c1.close();

            D.debug(CP.ci(),"#toto1 #1492", "<b>BD ID:</b> " + p_bd_id + ". <b>Tablas en las que buscar:</b> " + CS.f_res.buscar_todo_tablas_pre.size() + ". <b>Tablas en las que buscar IDs:</b> " + CS.f_res.buscar_todo_tablas_id.toString() + ". <b>Tablas en las que buscar presentadores:</b> " + CS.f_res.buscar_todo_tablas_pre.toString());

        } catch (Exception e) {

            D.error_Exception(CP.c(), e, false);

        }

    }
    /**
     * HASTA AQUI FUNCION DE BUSQUEDA EN TODAS LAS TABLAS DE LA BD
     *
     *
     */







    /**
     * ENTRANDO EN: CREAR RELACIONES ENTRE CAMPOS DE TABLAS DIFERENTES
     *
     */
    String tablas_relacionar(P CP) {

        CP.donde("Tablas (tablas_relacionar)");

        Cli CS=Ser.cli[CP.pd.cid];

        String tabla1_id = CS.g.valor(CP.c(), "tabla1_id");
        String campo1_id = CS.g.valor(CP.c(), "campo1_id");
        String tabla2_id = CS.g.valor(CP.c(), "tabla2_id");
        String campo2_id = CS.g.valor(CP.c(), "campo2_id");

        try {

            D.debug(CP.ci(),"", "*(Pulsación botón RELACIONAR). <b>Tabla 1 ID:</b> " + tabla1_id + ". <b>Campo 1 ID:</b> " + campo1_id + ". <b>Tabla 2 ID:</b> " + tabla2_id + ". <b>Campo 2 ID:</b> " + campo2_id);

            String tabla1_des = identificador("tabla_" + tabla1_id + "_des");
            String tabla2_des = identificador("tabla_" + tabla2_id + "_des");

            // Escapa las comillas simples de los valores recibidos antes de usarlos en SQL.
            tabla1_id = (tabla1_id == null) ? null : tabla1_id.replace("'", "''");
            campo1_id = (campo1_id == null) ? null : campo1_id.replace("'", "''");
            tabla2_id = (tabla2_id == null) ? null : tabla2_id.replace("'", "''");
            campo2_id = (campo2_id == null) ? null : campo2_id.replace("'", "''");

            String sql = "SELECT * FROM tablas_relaciones WHERE (" +

                    "(tabla1_id='" + tabla1_id + "') AND " +
                    "(campo1_id='" + campo1_id + "') AND " +
                    "(tabla2_id='" + tabla2_id + "') AND " +
                    "(campo2_id='" + campo2_id + "')" +

                    ") OR (" +

                    "(tabla2_id='" + tabla1_id + "') AND " +
                    "(campo2_id='" + campo1_id + "') AND " +
                    "(tabla1_id='" + tabla2_id + "') AND " +
                    "(campo1_id='" + campo2_id + "')" +

                    ")";

            Cursor c1 = Ser.bd.sql_res(CP.c(), sql);

            int total_relaciones_mismas = c1.getCount();

            D.debug(CP.ci(), "", "<b>Total relaciones como la que quiero crear:</b> " + total_relaciones_mismas + ". <b>SQL:</b> " + sql + ". ");

            c1.close();

            if (total_relaciones_mismas == 0) {

                D.debug(CP.ci(), "", "Insertando nueva relación. <b>SQL:</b> " + "INSERT INTO tablas_relaciones (tabla1_id, campo1_id, tabla2_id, campo2_id) VALUES ('" + tabla1_id + "', '" + campo1_id + "', '" + tabla2_id + "', '" + campo2_id + "')");

                Ser.bd.sql(CP.c(),  "INSERT INTO tablas_relaciones (tabla1_id, campo1_id, tabla2_id, campo2_id) VALUES ('" + tabla1_id + "', '" + campo1_id + "', '" + tabla2_id + "', '" + campo2_id + "')");

                sql = "UPDATE " + tabla1_des + " SET relacionado='true' WHERE (campo_id='" + campo1_id + "')";

                Ser.bd.sql(CP.c(), sql);

                sql = "UPDATE " + tabla2_des + " SET relacionado='true' WHERE (campo_id='" + campo2_id + "')";

                Ser.bd.sql(CP.c(), sql);

                CS.g.memo_in("tablas_relacionadas","tablas_relSI");

            }

        } catch (Exception ee) {
            D.error_Exception(CP.c(), ee, false);
        }

        return pantalla_tablas_relaciones(CP.c());

    }
    /**
     * HASTA AQU&Iacute; funci&oacute;n CREAR RELACIONES ENTRE CAMPOS DE TABLAS DIFERENTES
     *
     *
     */








    /**
     * Genera un resumen HTML de la estructura y el contenido de la BD indicada.
     */
    String tablas_resumen(P CP, int p_bd_id) {

        String xx = "";

        CP.donde("Tablas (tablas_resumen)");

        Cli CS = Ser.cli[CP.pd.cid];


        try {

            if (Ser.bd.BD_get_datos(CP.c(), p_bd_id).path_archivo.equals("")) { return xx; }

            Ser.bd_ocupada_1 = true;

            String sql = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name";

            Cursor c1 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

            xx = "<br><b>Tablas en la BD:</b> " + c1.getCount() + "." + "<br><br>";

            xx = xx + "<table cellpadding=2 cellspacing=0>";
            xx = xx + "<tr><th><u>Tabla</u></th><th align=center><u>Registros</u></th></tr>";

            int num=0;

            while (c1.moveToNext()) {

                String sql_2 = "SELECT * FROM " + identificador(c1.getString(c1.getColumnIndex("name")));

                Cursor c2 = Ser.bd.sql_res(CP.c(), sql_2, p_bd_id);

                int total_resultados = c2.getCount();

                num++;

                if (total_resultados > 0) {

                    xx = xx + "<tr><td>" + "<font>" + num + ": " + c1.getString(c1.getColumnIndex("name")) + "</font></td><td align='right'><font>" + "<font color=#1E90FF><b>" + total_resultados + "</b></font></font></td></tr>";

                } else {

                    xx = xx + "<tr><td>" + "<font color=#6b6b6b>" + num + ": " +  c1.getString(c1.getColumnIndex("name")) + "</font></td><td></td></tr>";

                }

                c2.close();

            }

            xx = xx + "</table></font>";

            xx = xx + "<br><hr><br>";

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas ORDER BY tabla_id", p_bd_id);

            int total_tablas = c1.getCount();

            if (total_tablas == 0) {

                xx = xx + "<br>(BD ID: " + p_bd_id + ") <font color=red><b>Esta base de datos no tiene tablas de datos</b></font>.";

            } else {

                xx = xx + "<h3>(BD ID: " + p_bd_id + ") Tablas de datos: " + total_tablas + ".</h3>";

                xx = xx + "<font><table cellpadding=2 cellspacing=0 border=1>";

                int conta_total_tablas_existen = 0;

                while (c1.moveToNext()) {

                    if (tabla_datos_existe_realmente(CP.c(), p_bd_id, c1.getString(c1.getColumnIndex("tabla_id")))) {

                        conta_total_tablas_existen++;

                        xx = xx + "<tr><td><hr><br><br><b>" + conta_total_tablas_existen + "</b> de " + total_tablas + ": tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". " + "<font color=#1E90FF><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. </td><td><hr><br><br>" + tabla_nu_resultados(CP.c(), p_bd_id, "tabla_" + c1.getString(c1.getColumnIndex("tabla_id")), "", "") + " registros.</td></tr>";

                    } else {

                        xx = xx + "<tr><td><hr><br><br><b>" + conta_total_tablas_existen + "</b> de " + total_tablas + ":</b>" + " tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". </td><td><font color=red><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. </td><td><hr>NO EXISTE realmente.</td></tr>";

                    }

                    Cursor c2 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

                    // Imprime lista de campos.

                    while (c2.moveToNext()) {

                        for (int n = 0; n < c2.getColumnCount(); n++) { }

                        String campo_actual = c2.getString(c2.getColumnIndex("name"));

                        xx = xx + "<tr><td width='30%'><b>" + campo_actual + ":</b></td>" + "<td>" + c1.getString(c1.getColumnIndex(campo_actual)) + "</td></tr>";

                    }

                    c2.close();

                } // (Hasta) while (c1.moveToNext())

                xx = xx + "</table></font>";

                xx = xx + "<br>(BD ID: " + p_bd_id + ") <b>Total tablas de datos:</b> " + total_tablas + ".";

            }

            xx = xx + "<hr>";

            // Imprime estructura de tabla tablas.

            Cursor m1 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

            while (m1.moveToNext()) {

                m1.getString(m1.getColumnIndex("name"));

            }

            m1.close();

            xx = xx + "(<b>BD ID:</b> " + p_bd_id + ") <b>Tabla:</b> tablas. <b>Campos:</b><br>";

            Cursor m2 = Ser.bd.sql_res(CP.c(), "PRAGMA table_info('tablas')", p_bd_id);

            List<String> list_campos_tabla = new ArrayList<>();

            while (m2.moveToNext()) {
                list_campos_tabla.add(m2.getString(m2.getColumnIndex("name")));
            }

            m2.close();

            Collections.sort(list_campos_tabla);

            for (int y=0; y<list_campos_tabla.size(); y++) {

                xx = xx + "(" + (y + 1) + ") " + list_campos_tabla.get(y) + ", ";
            }

            xx = xx + "<br><br>";

            c1.close();

            // Imprime estructura de cada tabla_?_des.

            Cursor dd = Ser.bd.sql_res(CP.c(), "SELECT name FROM sqlite_master WHERE (type='table')", p_bd_id);

            while (dd.moveToNext()) {

                String nombre_tabla = dd.getString(dd.getColumnIndex("name"));

                if ((nombre_tabla.length() > 4) && (nombre_tabla.substring(nombre_tabla.length() - 4).equals("_des"))) {

                    xx = xx + "(<b>BD ID:</b> " + p_bd_id + ") <b>Tabla:</b> " + nombre_tabla + ". <b>Campos:</b><br>";

                    sql = "PRAGMA table_info(" + identificador(nombre_tabla) + ")";

                    Cursor cu = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                    List<String> list_campos_tabla_campos = new ArrayList<>();

                    while (cu.moveToNext()) {
                        list_campos_tabla_campos.add(cu.getString(cu.getColumnIndex("name")));
                    }

                    cu.close();

                    Collections.sort(list_campos_tabla_campos);

                    for (int y=0; y<list_campos_tabla_campos.size(); y++) {

                        xx = xx + "(" + (y + 1) + ") " + list_campos_tabla_campos.get(y) + ", ";
                    }
                }

            }

            xx = xx + "<br><hr>";

            dd.close();


            // Imprime tabla tablas.

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM tablas", p_bd_id);

            while (c1.moveToNext()) {

                xx = xx + "(BD ID: " + p_bd_id + ") <b>Tabla:</b> tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + ". <font color=#1E90FF><b>" + c1.getString(c1.getColumnIndex("presentador")) + "</b></font>. <font><b>Campos:</b> " + tabla_datos(CP.c(), p_bd_id, c1.getString(c1.getColumnIndex("tabla_id"))).campos_usables + ". " + "<b>Orden por defecto:</b> " + c1.getString(c1.getColumnIndex("orden")) + ". " + "<b>Orden sentido:</b> " + c1.getString(c1.getColumnIndex("orden_sen")) + ". " + "<br>";

                sql = "PRAGMA table_info(" + identificador("tabla_" + c1.getString(c1.getColumnIndex("tabla_id"))) + ")";

                Cursor c4 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                while (c4.moveToNext()) {

                    xx = xx + c4.getString(1) + ".&nbsp;&nbsp;";

                }

                xx = xx + "</font><br><br>";

                xx = xx + "(BD ID: " + p_bd_id + ") <b>Tabla _des:</b> tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + "_des:<br>";

                sql = "SELECT * FROM " + identificador("tabla_" + c1.getString(c1.getColumnIndex("tabla_id")) + "_des");

                c4 = Ser.bd.sql_res(CP.c(), sql, p_bd_id);

                xx = xx + "<font><table cellpadding=2 cellspacing=0>";

                int conta_xx = 0;

                while (c4.moveToNext()) {

                    boolean x = "true".equals(c4.getString(c4.getColumnIndex("calculado")));

                    String fff = "NO";
                    String sss = x ? "<font color=red><b>SI</b></font>" : "NO";
                    String ttt = "NO"; if ("".equals(c4.getString(c4.getColumnIndex("sug_tabla"))) == false) { ttt = "<font color=red><b>" + c4.getString(c4.getColumnIndex("sug_tabla")) + "</b></font>"; }
                    if ("".equals(c4.getString(c4.getColumnIndex("formula"))) == false) { fff = "<font color=red><b>" + c4.getString(c4.getColumnIndex("formula")) + "</b></font>"; }


                    String usar="SI";
                    if ("true".equals(c4.getString(c4.getColumnIndex("usar"))) == false) { usar="<font color=red><b>NO<b></font>"; }

                    xx = xx + "<tr><td><b>" + conta_xx + "</b>. <b>Campo ID:</b> " + c4.getString(c4.getColumnIndex("campo_id")) + "</td><td><font color=#1E90FF><b>" + c4.getString(c4.getColumnIndex("presentador")) + "</b></font></td><td><font style='font-size:70%;'><b>Campo alias:</b> " + c4.getString(c4.getColumnIndex("campo_alias")) + "</font></td><td><font style='font-size:70%;'><b>Tipo:</b> " + c4.getString(c4.getColumnIndex("tipo")) + "</font></td><td><font style='font-size:70%;'><b>Formato:</b> " + c4.getInt(c4.getColumnIndex("formato")) + "</font></td><td><font style='font-size:70%;'><b>Posición:</b> " + c4.getInt(c4.getColumnIndex("pos")) + "</font></td><td><font style='font-size:70%;'><b>Buscar:</b> " + c4.getString(c4.getColumnIndex("buscar")) + "</font></td><td><font style='font-size:70%;'><b>Listado:</b> " + c4.getString(c4.getColumnIndex("listado")) + "</font></td><td><font style='font-size:70%;'><b>Registro:</b> " + c4.getString(c4.getColumnIndex("detalle")) + "</font></td><td><font style='font-size:70%;'><b>Usar:</b> " + usar + "</font></td><td><font style='font-size:70%;'><b>Calculado:</b> " + sss + "</font></td><td><font style='font-size:70%;'><b>Fórmula:</b> " + fff + "</font></td><td><font style='font-size:70%;'><b>Sugerencias:</b> " + c4.getString(c4.getColumnIndex("sug")) + "</font></td>" + "<td><font style='font-size:70%;'><b>Sugerencias tabla ID:</b> " + ttt + "</font></td><td><font style='font-size:70%;'><b>Sugerencias campo ID:</b> " + c4.getString(c4.getColumnIndex("sug_campo")) + "</font></td></tr>";

                    conta_xx++;

                }

                xx = xx + "</table></font><hr>";

            }

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM busquedas", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>B&uacute;squedas personalizadas:</b> " + c1.getCount() + ".<br>";

            String tabla_busquedas = "<table cellpadding=2 cellspacing=0>";

            boolean conta_z = false;

            while (c1.moveToNext()) {

                tabla_busquedas = tabla_busquedas + "<tr><td><font style='font-size:70%;'><b>bus_id:</b> " + c1.getString(c1.getColumnIndex("bus_id")) + "</font></td><td><font style='font-size:70%;'><b>Presentador:</b> <font color=#1E90FF>" + c1.getString(c1.getColumnIndex("presentador")) + "</font></td><td><font style='font-size:70%;'><b>Explicaci&oacute;n:</b> " + c1.getString(c1.getColumnIndex("explica")) + "</font></td><td><font style='font-size:70%;'><b>Tablas:</b> " + c1.getString(c1.getColumnIndex("tablas")) + "</font></td><td><font style='font-size:70%;'><b>Condici&oacute;n:</b> " + c1.getString(c1.getColumnIndex("condicion")) + "</font></td></tr>";

                conta_z=true;

            }

            if (conta_z) { xx = xx + tabla_busquedas + "</table></font>"; }

            xx = xx + "<hr>";

            // Imprime contenido de tabla variables.

            c1 = Ser.bd.sql_res(CP.c(), "SELECT * FROM variables", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>Variables:</b> " + c1.getCount() + ".<br>";

            String tabla_variables = "<font><table cellpadding=2 cellspacing=0>";

            boolean conta_zz = false;

            while (c1.moveToNext()) {

                tabla_variables = tabla_variables + "<tr><td><b>Presentador:</b> " + c1.getString(c1.getColumnIndex("presentador")) + ".</td><td><b>Valor:</b> " + c1.getString(c1.getColumnIndex("valor")) + ".</td><td><b>Tabla ID:</b> " + c1.getString(c1.getColumnIndex("tabla_id")) + ".</td><td><b>Campo ID:</b> <font color=#1E90FF>" + c1.getString(c1.getColumnIndex("campo_id")) + "</font>.</td><td><b>Reg ID:</b> " + c1.getString(c1.getColumnIndex("reg_id")) + ".</td></tr>";

                conta_zz = true;

            }

            if (conta_zz) { xx = xx + tabla_variables + "</table></font>"; }

            xx = xx + "<hr>";

            xx = xx + "(BD ID: " + p_bd_id + ") <b>Sugerencias violeta:</b> " + CS.g.memo("sugerencias_violeta", "") + ".<hr>";

            Cursor c6 = Ser.bd.sql_res(CP.c(), "SELECT rowid AS rel_id, * FROM tablas_relaciones", p_bd_id);

            xx = xx + "(BD ID: " + p_bd_id + ") <b>Relaciones entre tablas:</b> (" + "Tablas (tablas_resumen)" + ")<br>";

            while (c6.moveToNext()) {

                xx = xx + "<b>Relación ID:</b> " + c6.getString(c6.getColumnIndex("rel_id")) + "&nbsp;&nbsp;&nbsp;<b>" + c6.getString(c6.getColumnIndex("tabla1_id")) + "</b>." + c6.getString(c6.getColumnIndex("campo1_id")) + " --------- <b>" + c6.getString(c6.getColumnIndex("tabla2_id")) + "</b>." + c6.getString(c6.getColumnIndex("campo2_id")) + "<br>";

            }

            xx = xx + "<br><br><br>";

            c1.close();

            Ser.bd_ocupada_1 = false;

        } catch (Exception e) {

            D.error_Exception(CP.c(), e, false);

        }

        return xx;

    }


    /**
     * Devuelve el nombre indicado entre comillas dobles como identificador SQL.
     */
    private static String identificador(String nombre) {
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }








}
