package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Tablas {

    String tabla1_campos = "";
    String tabla2_campos = "";

//-----------------
// PANTALLA TABLAS RELACION NUEVA
//-----------------

    String pantalla_tablas_relacion_nueva(P p) {

        String html = "";

        p.donde("Tablas (pantalla_tablas_relacion_nueva)");

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Tablas relacion nueva";

        String tabla1_id = cli.g.valor(p.c(), "tabla1_id");
        String campo1_id = cli.g.valor(p.c(), "campo1_id");
        String tabla2_id = cli.g.valor(p.c(), "tabla2_id");
        String campo2_id = cli.g.valor(p.c(), "campo2_id");

        try {
            D.debug(p.ci(), "#pan",
                    "<u>ENTRANDO</u>. " +
                            "<b>Tabla ID 1:</b> " + tabla1_id + ". " +
                            "<b>Campo ID 1:</b> " + campo1_id + ". " +
                            "<b>Tabla ID 2:</b> " + tabla2_id + ". " +
                            "<b>Campo ID 2:</b> " + campo2_id);

            Cursor tablas1;
            Cursor campos1;
            Cursor tablas2;
            Cursor campos2;

            // Tabla 1
            tablas1 = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            String tabla_1_select = "<option value=''></option>";
            while (tablas1.moveToNext()) {
                String selected = "";
                if (tabla1_id.equals(tablas1.getString(tablas1.getColumnIndex("tabla_id")))) {
                    selected = " selected";
                }
                tabla_1_select += "<option value='" + tablas1.getString(tablas1.getColumnIndex("tabla_id")) + "'" + selected + ">" + tablas1.getString(tablas1.getColumnIndex("presentador")) + "</option>";
            }
            tablas1.close();
            // Tabla 2
            tablas2 = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            String tabla_2_select = "<option value=''></option>";
            while (tablas2.moveToNext()) {
                String selected = "";
                if (tabla2_id.equals(tablas2.getString(tablas2.getColumnIndex("tabla_id")))) {
                    selected = " selected";
                }
                tabla_2_select += "<option value='" + tablas2.getString(tablas2.getColumnIndex("tabla_id")) + "'" + selected + ">" + tablas2.getString(tablas2.getColumnIndex("presentador")) + "</option>";
            }
            tablas2.close();

            // Campo 1
            String campo_1_select = "<option value=''></option>";
            if (!tabla1_id.equals("")) {
                campos1 = Ser.bd.sql_res(p.c(), "SELECT * FROM " + nombre_sql("tabla_" + tabla1_id + "_des") + " WHERE (usar='true')");
                while (campos1.moveToNext()) {
                    String selected = "";
                    if (campo1_id.equals(campos1.getString(campos1.getColumnIndex("campo_id")))) {
                        selected = " selected";
                    }
                    campo_1_select += "<option value='" + campos1.getString(campos1.getColumnIndex("campo_id")) + "'" + selected + ">" + campos1.getString(campos1.getColumnIndex("presentador")) + "</option>";
                }
                campos1.close();
            }
            // Campo 2
            String campo_2_select = "<option value=''></option>";
            if (!tabla2_id.equals("")) {
                campos2 = Ser.bd.sql_res(p.c(), "SELECT * FROM " + nombre_sql("tabla_" + tabla2_id + "_des") + " WHERE (usar='true')");
                while (campos2.moveToNext()) {
                    String selected = "";
                    if (campo2_id.equals(campos2.getString(campos2.getColumnIndex("campo_id")))) {
                        selected = " selected";
                    }
                    campo_2_select += "<option value='" + campos2.getString(campos2.getColumnIndex("campo_id")) + "'" + selected + ">" + campos2.getString(campos2.getColumnIndex("presentador")) + "</option>";
                }
                campos2.close();
            }

            html += "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "}\n" +
                    "\n\n" +
                    "function recargar() {\n" +
                    "\ttabla1_id = document.getElementById('select_tabla_1').value;\n" +
                    "\tcampo1_id = document.getElementById('select_campo_1').value;\n" +
                    "\ttabla2_id = document.getElementById('select_tabla_2').value;\n" +
                    "\tcampo2_id = document.getElementById('select_campo_2').value;\n" +
                    "\tpeticion('Pantalla tablas relaciones nueva" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón Tablas: relaciones" + ".XXUIUXX." + "tabla1_id" + ".==." + "'+tabla1_id+'" + ".XXUIUXX." + "campo1_id" + ".==." + "'+campo1_id+'" + ".XXUIUXX." + "tabla2_id" + ".==." + "'+tabla2_id+'" + ".XXUIUXX." + "campo2_id" + ".==." + "'+campo2_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');\n" +
                    "}\n" +
                    "\n\n" +
                    "function tablas_relacionar() {\n" +
                    "\ttabla1_id = document.getElementById('select_tabla_1').value;\n" +
                    "\tcampo1_id = document.getElementById('select_campo_1').value;\n" +
                    "\ttabla2_id = document.getElementById('select_tabla_2').value;\n" +
                    "\tcampo2_id = document.getElementById('select_campo_2').value;\n" +
                    "\tif ((tabla1_id!='') && (campo1_id!='') && (tabla2_id!='') && (campo2_id!='')) {\n" +
                    "\t\tif (!((tabla1_id == tabla2_id) && (campo1_id == campo2_id))) {\n" +
                    "\t\t\tpeticion('Tablas relacionar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón RELACIONAR" + ".XXUIUXX." + "tabla1_id" + ".==." + "'+tabla1_id+'" + ".XXUIUXX." + "campo1_id" + ".==." + "'+campo1_id+'" + ".XXUIUXX." + "tabla2_id" + ".==." + "'+tabla2_id+'" + ".XXUIUXX." + "campo2_id" + ".==." + "'+campo2_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');\n" +
                    "\t\t}\n" +
                    "\t}\n" +
                    "}\n" +
                    "\n\n" +
                    "</script>\n" +
                    "\n\n";

            html += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Nueva_relacion"), true);

            html += "<br><div align='center'>" + cli.g.lg(p.c(), "tabla") + " 1: <select id='select_tabla_1'  style='max-width:90%' onChange='recargar()'>\n" + tabla_1_select + "</select>\n</div><br>\n<div align='center'>" + cli.g.lg(p.c(), "Campo") + " 1: <select id='select_campo_1' style='max-width:90%' onChange='recargar()'>\n" + campo_1_select + "</select>\n</div><br><hr><br>\n<div align='center'>" + cli.g.lg(p.c(), "tabla") + " 2: <select id='select_tabla_2' style='max-width:90%' onChange='recargar()'>\n" + tabla_2_select + "</select>\n</div><br>\n<div align='center'>" + cli.g.lg(p.c(), "Campo") + " 2: <select id='select_campo_2' style='max-width:90%' onChange='recargar()'>\n" + campo_2_select + "</select>\n</div><br><hr><br><br>\n<table align='center'><tr><td class='boton b_azul' onClick='tablas_relacionar()'><table><tr><td align='center' style='width:1.6em'><img src='graficos/relaciones_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Relacionar") + "</td></tr></table>\n</td></tr></table>\n";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            html = "";
        }

        return html;

    }

//-----------------
// RESULTADOS A TABLA NUEVO
//-----------------

    String resultados_a_tabla_nueva(P p) {

        String html = "";

        p.donde("Tablas (resultados_a_tabla_nueva)");

        try {

            Cli cli = Ser.cli[p.pd.cid];

            String tabla_nombre_nuevo_variable = cli.g.valor(p.c(), "variable");
            String tabla_nombre_nuevo = cli.g.valor(p.c(), "valor");

            D.debug(p.ci(), "", "Variable: " + tabla_nombre_nuevo_variable + ". Valor: " + tabla_nombre_nuevo);

            int wait1 = -1;

            switch (tabla_nombre_nuevo_variable.hashCode()) {
                case -1209460258:
                    if (tabla_nombre_nuevo_variable.equals("tabla_nombre")) {
                        wait1 = 0;
                    }
                    break;
            }
            switch (wait1) {
                case 0:
                    break; // Correcto
                default:
                    // SI LA VARIABLE ES DESCONOCIDA NO HACER NADA.
                    tabla_nombre_nuevo = "";
            }

            D.debug(p.ci(), "", "<u>ENTRANDO</u>. " +
                    "<b>Tabla nueva nombre:</b> " + tabla_nombre_nuevo);

            // COMPROBAR QUE NO EXISTE YA UNA TABLA CON EL MISMO NOMBRE
            String sql = "SELECT * FROM tablas WHERE (presentador='" + BD.BDst(p.c(), tabla_nombre_nuevo) + "')";
            Cursor tablas = Ser.bd.sql_res(p.c(), sql);
            boolean enc = false;
            if (tablas.getCount() > 0) {
                enc = true;
            }
            tablas.close();

            if (!enc) {
                D.debug(p.ci(), "", "<b>Iniciamos el proceso de copia clonado.</b>");
                String condicion_final = cli.f_res.condi[cli.f_res.nivel];
                if (!cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                    condicion_final = "(rowid='" + cli.f_res.reg_id[cli.f_res.nivel] + "')";
                }
                D.debug(p.ci(), "#clonar99",
                        "<b>Nivel:</b> " + cli.f_res.nivel + ". " +
                                "<b>Condición:</b> " + condicion_final + ". " +
                                "<b>Tabla origen ID:</B> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". " +
                                "<B>Tabla destino presentador:</b> " + tabla_nombre_nuevo);
                p.pd.variables = "peticion" + ".==." + "Tabla clonar" + ".XXUIUXX." + "evento" + ".==." + "*Generado por Java" + ".XXUIUXX." + "modo" + ".==." + "con_datos" + ".XXUIUXX." + "nivel" + ".==." + cli.f_res.nivel + ".XXUIUXX." + "condicion_datos" + ".==." + condicion_final + ".XXUIUXX." + "tabla_id_origen" + ".==." + cli.f_res.tabla_id[cli.f_res.nivel] + ".XXUIUXX." + "tabla_pre" + ".==." + cli.g.jsp(tabla_nombre_nuevo) + ".XXUIUXX." + "donde" + ".==." + p.donde;
                html = tabla_datos_clonar(p.c());
            } else {
                html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html;

    }

//-----------------
// RESULTADOS COPIAR O MOVER A TABLA
//-----------------

    String resultados_copiar_mover_a_tabla(P p) {

        String html = "";

        p.donde("Tablas (resultados_copiar_mover_a_tabla)");

        Cli cli = Ser.cli[p.pd.cid];

        String alert;

        alert = cli.g.dialogo_alerta(p.c(), "<b>" + cli.g.lg(p.c(), "ayuda") + "</b>", cli.g.lg(p.c(), "error"));
        html = alert;

        String modo = cli.g.valor(p.c(), "modo");
        String tabla_destino_id = cli.g.valor(p.c(), "tabla_id");

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. " +
                "<b>Tabla ID:</b> " + tabla_destino_id + ". " +
                "<b>Modo:</b> " + modo);

        try {

            String tabla1_campos_des = Campos.campos_tabla_des(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], "datos");

            // VEMOS SI TODOS LOS CAMPOS DE LA TABLA 2 ESTAN EN LA TABLA 1, EN ESE CASO PERMITIMOS LA COPIA.
            boolean todo_ok = tabla_subconjunto(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], tabla_destino_id);

            if (!todo_ok) {
                return alert;
            }

            String condicion_final = cli.f_res.condi[cli.f_res.nivel];
            String registros = "resultados";
            if (!cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
                condicion_final = "(rowid='" + cli.f_res.reg_id[cli.f_res.nivel] + "')";
                registros = "un registro";
            }

            D.debug(p.ci(), "#cm",
                    "<b>Tabla origen. ID:</b> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". " +
                            "<b>Tabla origen campos:</b> " + tabla1_campos_des + ". " +
                            "<b>Tabla destino ID:</b> " + tabla_destino_id + ". " +
                            "<b>Tabla destino campos:</b> " + tabla2_campos + ". " +
                            "<b>Es subconjunto:</b> " + todo_ok + ". " +
                            "<b>Condición:</b> " + condicion_final + ". " +
                            "<b>Operación:</b> " + modo);

            // Contar
            int tabla_anterior = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + tabla_destino_id, "(1)", "");
            int mover = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.f_res.tabla_id[cli.f_res.nivel], condicion_final, "");

            // COPIAR LOS REGISTROS
            String sql = "INSERT INTO " + nombre_sql("tabla_" + tabla_destino_id) + " (" + tabla2_campos + ") " + "SELECT " + tabla1_campos + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condicion_final;
            Ser.bd.sql(p.c(), sql);
            int tabla_posterior = tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + tabla_destino_id, "(1)", "");
            boolean copiar_ok = (tabla_posterior == tabla_anterior + mover);

            D.debug(p.ci(), "#copiar88", "<b>Registros a mover:</b> " + mover + ". <b>Registros tabla destino antes de mover:</b> " + tabla_anterior + ". <b>Registros tabla destino después de mover:</b> " + tabla_posterior + ". <b>Condición:</b> " + copiar_ok + ". <b>SQL:</b> " + sql);

            if (!copiar_ok) {
                D.debug(p.ci(), "#copiar88", "<b>Registros a mover:</b> " + mover + ". <b>Registros tabla destino antes de mover:</b> " + tabla_anterior + ". <b>Registros tabla destino después de mover:</b> " + tabla_posterior + ". <b>Condición:</b> " + copiar_ok + ". <b>SQL:</b> " + sql);
            }

            // BORRAR TABLA ORIGEN SI EL MODO ES MOVER
            if (copiar_ok) {

                if (modo.equals("mover")) {
                    sql = "DELETE FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condicion_final;
                    D.debug(p.ci(), "", "Borrando los registros a mover de la tabla origen. <b>SQL borrar:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);
                    if (registros.equals("un registro")) {
                        cli.f_res.reg_id[cli.f_res.nivel] = "";
                    }
                    p.pd.variables = "peticion" + ".==." + "Pantalla inicio" + ".XXUIUXX." + "evento" + ".==." + "*JAVA" + ".XXUIUXX." + "donde" + ".==." + p.donde;
                    html = new SO().peticion(p.c());
                }

            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error GRAVE copiar resultados a tabla");
        }

        D.debug(p.ci(), "#clonar77", "Salida: " + html);

        return html;

    }
//-----------------
// SUBPANTALLA TABLAS
//-----------------

    String subpantalla_tablas(P p) {

        String html = "";

        p.donde("Tablas (subpantalla_tablas)");

        Cli cli = Ser.cli[p.pd.cid];

        Cursor tablas;
        ArrayList<String> tablas1 = new ArrayList<>();
        try {
            tablas = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
            if (tablas.getCount() > 0) {
                while (tablas.moveToNext()) {
                    String tabla_id = tablas.getString(tablas.getColumnIndex("tabla_id"));
                    Tabla tabla_datos = tabla_datos(p.c(), tabla_id);
                    // SI NO ES ANDROID_METADATA
                    if (!"android_metadata".equals(tabla_id) && !"sqlite_sequence".equals(tabla_id)) {
                        tablas1.add("<td valign='middle' class='" + tabla_datos.clase + "' bgcolor='" + tabla_datos.color_fondo + "' onClick='peticion(\"Pantalla tabla menu" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón TABLA NOMBRE" + ".XXUIUXX." + "tabla_id" + ".==." + tablas.getString(tablas.getColumnIndex("tabla_id")) + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + "<table width='100%'>" + "<tr>" + "<td align='center' valign='middle' style='width:1.6em'>" + "<img src='graficos/tabla_" + tabla_datos.icono_color + ".png' style='width:1.2em'>" + "</td>" + "<td style='color:" + tabla_datos.color_texto + "' align='center'><b>" + tablas.getString(tablas.getColumnIndex("presentador")) + "</b></td>" + "<td>H</td></tr>" + "</table>" + "</td>");
                    }
                }
                html += cli.g.tabla_html_botones(p.c(), 0, tablas1, cli.g.tabla_columnas(p.c()), 5., "Tablas");
            } else {
                D.debug(p.ci(), "", "No hay tablas");
                html = "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
            }
            tablas.close();
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error tablas");
        }

        return html;

    }

//-----------------
// TABLA ACTUALIZAR
//-----------------

    String tabla_actualizar(P p) {

        p.donde("Tablas (tabla_actualizar)");

        Cli cli = Ser.cli[p.pd.cid];

        String result = "";

        try {

            String tabla = cli.g.valor(p.c(), "tabla_actualizar");
            String campo = cli.g.valor(p.c(), "campo_actualizar");
            String origen_tabla = cli.g.valor(p.c(), "tabla_origen_datos");
            String origen_campo = cli.g.valor(p.c(), "campo_origen_datos");
            String igual_comparar = cli.g.valor(p.c(), "campo_actualizar_igual");
            String igual_origen = cli.g.valor(p.c(), "campo_origen_datos_igual");

            D.debug(p.c(), "#update", "<b>Tabla actualizar:</b> " + tabla + ". " + "<b>Campo actualizar:</b> " + campo + ". " + "<b>Tabla origen datos:</b> " + origen_tabla + ". " + "<b>Campo origen datos:</b> " + origen_campo + ". " + "<b>Campo actualizar igual:</b> " + igual_comparar + ". " + "<b>Campo origen datos igual:</b> " + igual_origen);

            boolean error = false;

            if (tabla.equals("")) {
                error = true;
            }
            if (campo.equals("")) {
                error = true;
            }
            if (origen_tabla.equals("")) {
                error = true;
            }
            if (origen_campo.equals("")) {
                error = true;
            }
            if (igual_comparar.equals("")) {
                error = true;
            }
            if (igual_origen.equals("")) {
                error = true;
            }

            if (error) {
                return Device.aviso_ok(p.c(), cli.g.lg(p.c(), "Faltan_datos"));
            } else {

                String sql = "UPDATE " + nombre_sql("tabla_" + tabla) + " SET " + nombre_sql(campo) + " = (SELECT " + nombre_sql(origen_campo) + " FROM " + nombre_sql("tabla_" + origen_tabla) + " WHERE " + nombre_sql(igual_origen) + " = " + nombre_sql("tabla_" + tabla) + "." + nombre_sql(igual_comparar) + ")";

                Ser.bd.sql(p.c(), sql);

                D.debug(p.c(), "#update", "SQL: " + sql);

                return "INFO: " + cli.g.lg(p.c(), "Hecho");
            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return result;

    }

//-----------------
// TABLA ALIAS EDITAR GRABAR
//-----------------

    String tabla_alias(P p, String tabla_id, String tabla_alias) {

        p.donde("Tablas (tabla_alias)");

        Cli cli = Ser.cli[p.pd.cid];

        cli.g.valor(p.c(), "caso");
        String html = "";

        boolean existe;

        if (!tabla_alias.equals("")) {

            String sql = "SELECT * FROM tablas WHERE (tabla_alias='" + BD.BDst(p.c(), tabla_alias) + "')";

            Cursor tabla = Ser.bd.sql_res(p.c(), sql);

            existe = tabla.getCount() > 0;

            D.debug(p.ci(), "", "<b>Nuevo alias ya existe:</b> " + existe + ". <b>Mirar si el alias existe:</b> " + sql + ".");

            if (!existe) {
                sql = "UPDATE tablas SET tabla_alias='" + BD.BDst(p.c(), tabla_alias) + "' WHERE (tabla_id='" + BD.BDst(p.c(), tabla_id) + "')";
                D.debug(p.ci(), "", "<b>SQL:</b> " + sql + ".");
                Ser.bd.sql(p.c(), sql);
                tabla.close();
            } else {
                html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
            }
            tabla.close();
        } else {
            html = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Tabla_nombre_no_valido"));
        }

        return html;

    }

//-----------------
// TABLA_ARCHIVOS_BORRAR
//-----------------

    String tabla_archivos_borrar(P p) {

        String html;

        p.donde("Tablas (tabla_archivos_borrar)");

        Cli cli = Ser.cli[p.pd.cid];

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        String sql = "DELETE FROM archivos WHERE (1)";
        Ser.bd_sys.sql(p.c(), sql);

        html = "ALERTA:OK";

        return html;

    }

    private static String nombre_sql(String nombre) {
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }


}
