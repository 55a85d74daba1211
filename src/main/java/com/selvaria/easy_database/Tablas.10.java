package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tablas {
String tabla1_campos = "";
String tabla2_campos = "";

/**
 * Tabla_nu_resultados. Devuelve el nº de registros que contenga la tabla
 * indicada.
 *
 * @param p        the context P
 * @param bd_id    Id de la base de datos
 * @param tabla_id the tabla_id
 * @param cond     the cond
 * @param SQL_p    SQL predefinido
 * @return el número de resultados
 */
int tabla_nu_resultados(P p, int bd_id, String tabla_id, String cond, String SQL_p) {
    String SQL = "";
    p.donde("Tablas (tabla_nu_resultados)");
    Cli cli = Ser.cli[p.pd.cid];
    int resultados = 0;
    try {
        D.debug(p.ci(), "#nres1", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Condición:</b> " + cond + ". <b>SQL_p:</b> " + SQL_p);
        if (!SQL_p.equals(""))
            resultados = Ser.bd.sql_res(p.c(), SQL_p, bd_id).getCount();
        else {
            cond = cli.g.url_decodificar(cond);
            SQL = "SELECT COUNT(rowid) FROM " + tabla_id + ((!cond.equals("")) ? " WHERE " + cond : "");
            D.debug(p.ci(), "#nres1", "<b>SQL:</b> " + SQL);
            Cursor cur = Ser.bd.sql_res(p.c(), SQL, bd_id);
            if (cur.moveToFirst()) {
                resultados = Integer.parseInt(cur.getString(0));
                cur.close();
            } else
                resultados = 0;
        }
        D.debug(p.ci(), "#nres1", "<b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Resultados:</b> " + resultados + ". <b>Condición:</b> " + cond + ". <b>SQL:</b> " + SQL);
    } catch (Exception e) {
        D.debug(p.ci(), "#nres", "AQUI error");
        D.error_Exception(p.c(), e, false);
    } // Cierra el Catch
    return resultados;
} // Cierra Tabla_nu_resultados

// Tabla nueva crear
String tabla_nueva_crear(P p) {
    p.donde("Tablas (tabla_nueva_crear)");
    Cli cli = Ser.cli[p.pd.cid];
    String tabla_id = "", resp = "";
    // Identificando la Operación
    String operacion = cli.g.valor(p.c(), "operacion");
    // Obteniendo el nombre de la tabla
    String tabla_pre = cli.g.valor(p.c(), "tabla_pre");
    D.debug(p.ci(), "#tn", "<u>ENTRANDO</u>. <b>Operación:</b> " + operacion + ". <b>Tabla presentador:</b> " + tabla_pre);
    D.log(p.c(), "Creando la tabla: " + tabla_pre);
    try {
        Cursor cur = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas WHERE (presentador='" + BD.BDst(p.c(), tabla_pre) + "')");
        boolean nombre_existe = false;
        while (cur.moveToNext())
            nombre_existe = true;
        cur.close();
        if (nombre_existe) {
            cli.g.decir(p.c(), cli.g.lg(p.c(), "tabla_nombre_ya_existe"), false);
            return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "error"), cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
        }
        tabla_id = tabla_ID_nuevo(p.c());
        tabla_des_crear(p.c(), tabla_id);
        // Configuración por defecto de la tabla
        tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_id, tabla_pre, "");
        D.debug(p.ci(), "#tn", "Creada la tabla nueva. <b>Operación:</b> " + operacion + ". <b>Tabla presentador:</b> " + tabla_pre + ". <b>Tabla ID:</b> " + tabla_id + ".");
        cli.editar_tabla_id = tabla_id;
        cli.editar_tabla_pre = tabla_pre;
        p.pd.variables = "peticion.==.Pantalla campos listado.XXUIUXX.operacion.==.tabla_nueva.XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.tabla_pre.==." + cli.g.jsp(tabla_pre) + ".XXUIUXX.donde.==." + p.donde;
        resp = new SO().peticion(p.c());
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla nueva");
    }
    return resp;
}// Cierra Tabla nueva crear

void tabla_nueva_importar_crear(P p) {
    p.donde("Tablas (tabla_nueva_importar_crear)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "", aux_fi = "", campos_nombres = "", campos_verdes = "";
    try {
        D.debug(p.ci(), "#tnc", "<u>ENTRANDO</u>");
        JSONObject jo = new JSONObject(cli.csv.tabla_json);
        campos_nombres = jo.getString("campos_nombres");
        campos_verdes = jo.getString("campos_verdes");
        // Nombre de archivo
        aux_fi = cli.csv.archivo.substring(0, cli.csv.archivo.length() - 4);
        // Create the table id
        cli.csv.tabla_id = tabla_ID_nuevo(p.c());
        D.debug(p.ci(), "#tnc", "<b>aux_fi:</b> " + aux_fi + ". <b>Campos nombres:</b> " + campos_nombres + ". <b>Campos verdes:</b> " + campos_verdes + cli.csv.visor_logcat(p.c()) + ". <b>Tabla nueva ID:</b> " + cli.csv.tabla_id);
        // Create the tabla presentador
        cli.csv.tabla_pre = aux_fi.replace("_", " ");
        Cursor cur = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas WHERE (presentador LIKE '" + BD.BDst(p.c(), cli.csv.tabla_pre) + "%')");
        if (cur.getCount() != 0)// Existe
            cli.csv.tabla_pre += "_" + cli.csv.tabla_id;
        // Crea la tabla alias
        cli.csv.tabla_alias = cli.csv.tabla_pre;
        // INSERT INTO
        SQL = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + cli.csv.tabla_id + "', '" + BD.BDst(p.c(), cli.csv.tabla_alias) + "', '" + BD.BDst(p.c(), cli.csv.tabla_pre) + "', '', '', '', 'true')";
        D.debug(p.ci(), "#imp_csv #tnc", "<b>Insertando nueva tabla en TABLAS:</b> " + SQL);
        Ser.bd.sql(p.c(), SQL);
        // Creando la tabla en la BD
        tabla_des_crear(p.c(), cli.csv.tabla_id);
        JSONArray json_fields_names = new JSONArray(campos_nombres);
        JSONArray json_fields_green = new JSONArray(campos_verdes);
        JSONObject field_name, field_green;
        String cuantos = "";
        int numero = 0;
        // Construye el SQL
        for (int i = 0; i < json_fields_names.length(); i++) {
            field_name = json_fields_names.getJSONObject(i);
            field_green = json_fields_green.getJSONObject(i);
            D.debug(p.ci(), "", "<b>i:</b> " + i + ". <b>Marcado:</b> " + field_green.getString("verde"));
            if (field_green.getString("verde").equals("true")) {
                // Mostrar primeros campos o todos
                cuantos = "false";
                if (numero < 3)
                    cuantos = "true";
                SQL = "INSERT INTO tabla_" + cli.csv.tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, pos) VALUES (";
                SQL += "'campo_" + numero + "',";// campo
                SQL += "'campo_" + numero + "',";// campo id
                SQL += "'" + BD.BDst(p.c(), field_name.getString("campo")).trim() + "',";// campo alias
                SQL += "'" + BD.BDst(p.c(), field_name.getString("campo")).trim() + "',";// presentador
                SQL += "'texto',";// tipo
                SQL += "'',";// formato
                SQL += "'',";// varios
                SQL += "'',";// boton
                SQL += "'" + cuantos + "', ";
                SQL += i + ");";
                // Ejecuta SQL
                D.debug(p.ci(), "#tnc", "<b>SQL des insert:</b> " + SQL);
                Ser.bd.sql(p.c(), SQL);
                numero++;
            }
        }
        cli.editar_tabla_id = cli.csv.tabla_id;
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    }
} // Cierra Tabla nueva importar crear

// Tabla Orden fijar
String tabla_orden_set(P p) {
    String SQL = "";
    p.donde("Tablas (tabla_orden_set)");
    Cli cli = Ser.cli[p.pd.cid];
    String resp = "";
    int bd_id = Integer.parseInt(cli.g.valor(p.c(), "bd_id"));
    String tabla_id = cli.g.valor(p.c(), "tabla_id");
    String campo_id = cli.g.valor(p.c(), "campo_id");
    String orden = cli.g.valor(p.c(), "orden");
    String orden_sen = cli.g.valor(p.c(), "orden_sen");
    String pos = cli.g.valor(p.c(), "pos");
    String vengo = cli.g.valor(p.c(), "vengo");
    try {
        SQL = "UPDATE tablas SET orden='" + BD.BDst(p.c(), orden) + "', orden_sen='" + BD.BDst(p.c(), orden_sen) + "' WHERE (tabla_id='" + BD.BDst(p.c(), tabla_id) + "')";
        D.debug(p.ci(), "#to", "<b>Tabla ID:</b> " + tabla_id + ". <b>Vengo:</b> " + vengo + ". <b>BD ID:</b> " + bd_id + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Orden:</b> " + orden + ". <b>Orden sen:</b> " + orden_sen + ". <b>SQL:</b> " + SQL);
        Ser.bd.sql(p.c(), SQL, bd_id);
        if (vengo.equals("Pantalla tabla orden")) {
            p.pd.variables = "peticion.==.Pantalla tabla orden.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.bd_id.==." + bd_id + ".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde;
        } else// Volver
            A.aaa.atras(p.c());
        resp = new SO().peticion(p.c());
    } catch (Exception e) {
        resp = D.error_Exception(p.c(), e, false);
    }
    return resp;
} // Cierra Tabla orden fijar

// Busca qué campos de tabla 1 existen en tabla 2 con el mismo tipo
boolean tabla_subconjunto(P p, String tabla1_id, String tabla2_id) {
    p.donde("Tablas (tabla_subconjunto)");
    boolean es = false;
    String SQL = "";
    try {
        Cursor cur = null, cur2 = null;
        tabla1_campos = "";
        tabla2_campos = "";
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla origen ID:</b> " + tabla1_id + ". <b>Tabla destino ID:</b> " + tabla2_id);
        // Estableciendo si es subconjunto
        es = false;
        SQL = "SELECT * FROM tabla_" + tabla1_id + "_des WHERE (usar='true')";
        cur = Ser.bd.sql_res(p.c(), SQL);
        while (cur.moveToNext()) {
            // Mirando si tabla2 contiene el mismo campo
            SQL = "SELECT * FROM tabla_" + tabla2_id + "_des WHERE";
            SQL += " (presentador='" + BD.BDst(p.c(), cur.getString(cur.getColumnIndex("presentador"))) + "')";
            SQL += " AND (usar='true')";
            cur2 = Ser.bd.sql_res(p.c(), SQL);
            if (cur2.getCount() == 0)
                D.debug(p.ci(), "", "Tablas (tabla_subconjunto). <b>Campo presentador:</b> " + cur.getString(cur.getColumnIndex("presentador")) + ". <b>Este campo NO existe en la tabla ID:</b> " + tabla2_id);
            else {
                cur2.moveToFirst();
                if (!cur.getString(cur.getColumnIndex("tipo")).equals(cur2.getString(cur2.getColumnIndex("tipo")))) {
                    D.debug(p.ci(), "", "Tablas (tabla_subconjunto). <b>Campo presentador:</b> " + cur.getString(cur.getColumnIndex("presentador")) + ". <b>Este campo NO es del mismo tipo que el de la tabla ID:</b> " + tabla2_id);
                } else {
                    es = true;
                    tabla1_campos += ", " + cur.getString(cur.getColumnIndex("campo_id"));
                    tabla2_campos += ", " + cur2.getString(cur2.getColumnIndex("campo_id"));
                } // Cierra tiene mismo tipo
            } // Cierra existe en la otra tabla
            cur2.close();
        } // Cierra While
        cur.close();
        tabla1_campos = "timestamp,etiquetas,sys_eti" + tabla1_campos;
        tabla2_campos = "timestamp,etiquetas,sys_eti" + tabla2_campos;
        D.debug(p.ci(), "#subcon", "<u>SALIENDO</u>. <b>Tabla 1 ID:</b> " + tabla1_id + ". <b>Tabla 2 ID:</b> " + tabla2_id + ". <b>Tabla 1 campos:</b> " + tabla1_campos + ". <b>Tabla 2 campos:</b> " + tabla2_campos + ". <b>¿Tabla 2 contiene todos los campos de Tabla 1?:</b> " + es);
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla subconjunto");
    }
    return es;
} // Cierra tabla subconjunto

// Tabla sugerenicas guardar
String tabla_sugerencias_guardar(P p) {
    p.donde("Tablas (tabla_sugerencias_guardar)");
    Cli cli = Ser.cli[p.pd.cid];
    String presentador = "", SQL = "";
    String nuevo_sug_tabla_id = cli.g.valor(p.c(), "tabla_sug");
    // Obteniendo nombre de la tabla
    presentador = tabla_datos(p.c(), nuevo_sug_tabla_id).presentador;
    D.debug(p.ci(), "#sug9", "<u>ENTRANDO</u>. <b>Editar tabla ID:</b> " + cli.editar_tabla_id + ". <b>Editar campo ID:</b> " + cli.editar_campo_id + ". <b>Sugerencias tabla ID:</b> " + nuevo_sug_tabla_id + ". <b>Sugerencias tabla pre:</b> " + presentador);
    SQL = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_tabla='" + BD.BDst(p.c(), nuevo_sug_tabla_id) + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
    D.debug(p.ci(), "#sug", "<b>SQL:</b> " + SQL);
    Ser.bd.sql(p.c(), SQL);
    // Asignación del nuevo valor
    cli.sug_tabla_id = nuevo_sug_tabla_id;
    // Quita segunda parte de sugerencias
    SQL = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_campo='' WHERE (campo_id='" + cli.editar_campo_id + "')";
    D.debug(p.ci(), "", "<b>SQL:</b> " + SQL);
    Ser.bd.sql(p.c(), SQL);
    cli.sug_campo_id = "";
    // Volver a ajustes del campo
    return cli.campos.pantalla_campo_ajustes(p.c());
} // Cierra Tabla sugerencias guardar

// ¿Tabla tiene campos?
boolean tabla_tiene_campos(P p, String tabla_id) {
    p.donde("Tablas (tabla_tiene_campos)");
    Cli cli = Ser.cli[p.pd.cid];
    int resultados = 0;
    try {
        resultados = tabla_nu_resultados(p.c(), cli.bd_id_activa, "tabla_" + tabla_id + "_des", "(presentador!='') AND (usar='true')", "");
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    }
    if (resultados > 0) {
        D.debug(p.ci(), "", "La tabla <b>SI</b> tiene campos. <b>Tabla ID:</b> " + tabla_id + ". <b>Campos:</b> " + resultados);
        return true;
    } else {
        D.debug(p.ci(), "", "La tabla <b>NO</b> tiene campos. <b>Tabla ID:</b> " + tabla_id);
        return false;
    }
} // Cierra Tabla tiene campos

// Tabla vaciar
String tabla_vaciar(P p) {
    p.donde("Tablas (tabla_vaciar)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "";
    // ¿Es funcionalidad restringida?
    String res = cli.g.memo("ui_funcionalidad_tabla_borrar", "true");
    if (res.equals("false")) {
        return "ALERTA:" + cli.g.lg(p.c(), "Operacion_restringida_ajustable");
    }
    try {
        // Primera vez
        if (cli.p_dialogo_confirmar == null) {
            // Averigua si confirma o cancela
            AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + cli.g.lg(p.c(), "Operacion_irreversible") + "<br><br>" + cli.g.lg(p.c(), "Desea_continuar") + "')");
            // Ruta 2
            cli.p_dialogo_confirmar = p.c();
        } else {// Segunda y consecutivas
            p = cli.p_dialogo_confirmar.c();
            cli.p_dialogo_confirmar = null;
            D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + cli.editar_tabla_id);
            // Comprobando que tabla tiene campos
            if (tabla_tiene_campos(p.c(), cli.editar_tabla_id)) {
                SQL = "DELETE FROM tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), SQL);
            } else// Alerta
            {
                // Obteniendo nombre de la tabla
                String presentador = tabla_datos(p.c(), cli.editar_tabla_id).presentador;
                cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + presentador, cli.g.lg(p.c(), "tabla_sin_campos") + ".");
            } // Cierra Else
        } // Cierra Else
    } catch (Exception e) {
        D.error_Exception(p.c(), e, false, "Error tabla vaciar");
    }
    return "";
} // Cierra Tabla vaciar

// Buscar las tablas
String tablas_buscar_subpantalla(P p, boolean da_respuesta) {
    p.donde("Tablas (tablas_buscar_subpantalla)");
    Cli cli = Ser.cli[p.pd.cid];
    String SQL = "", busqueda = "", aux1 = "";
    String resp = "";
    String tabla_id2 = "";
    // Obteniendo la búsqueda
    String buscar = cli.g.valor(p.c(), "buscar");
    // Se usa para la función de botón atrás
    cli.tablas_buscar = 0;
    try {
        // SQL
        busqueda = "(1)";
        if (!buscar.equals("")) {
            String[] palabra = buscar.split(" ");
            for (int i = 0; i < palabra.length; i++) {
                if (busqueda.equals(""))
                    busqueda += "(presentador LIKE '%" + BD.BDst(p.c(), palabra[i]) + "%')";
                else
                    busqueda += " AND (presentador LIKE '%" + BD.BDst(p.c(), palabra[i]) + "%')";
            }
        }
        ArrayList<String> botones = new ArrayList<>();
        if (buscar.equals("")) {
            botones.add("<td valign='middle' class='boton b_tablas_todas' onClick='peticion(\"Tabla buscar.XXUIUXX.evento.==.*Pulsación botón TODAS LAS TABLAS.XXUIUXX.bd_id.==." + cli.bd_id_activa + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'><table align='center' width='100%'><tr><td align='center' valign='middle' style='width:1.5em'><img src='graficos/tablas_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Todas") + "</td></tr></table></td>");
        }
        aux1 += cli.g.tabla_html_botones(p.c(), 0, botones, 1, 5.0, "Tablas");
        botones.clear();
        // SQL
        SQL = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
        if (!buscar.equals(""))
            SQL = "SELECT * FROM tablas WHERE " + busqueda + " ORDER BY presentador COLLATE NOCASE";
        Cursor cur = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_activa);
        // Calculando
        int tablas = 0;
        if (cur != null)
            tablas = cur.getCount();
        D.debug(p.ci(), "#jes77", "Buscar: " + buscar + ". Resultados: " + tablas + ". SQL: " + SQL);
        if (tablas <= 0) {
            D.debug(p.ci(), "", "No hay tablas");
            aux1 += "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
        } else {
            String clase, color_fondo, color_texto, icono_color;
            while (cur.moveToNext()) {
                tabla_id2 = cur.getString(cur.getColumnIndex("tabla_id"));
                // Datos tabla
                Tabla t = tabla_datos(p.c(), tabla_id2);
                clase = t.clase;
                color_fondo = t.color_fondo;
                color_texto = t.color_texto;
                icono_color = t.icono_color;
                botones.add("<td valign='middle' class='" + clase + "' bgcolor='" + color_fondo + "' onClick='peticion(\"Tabla buscar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón TABLA NOMBRE" + ".XXUIUXX." + "bd_id" + ".==." + cli.bd_id_activa + ".XXUIUXX." + "tabla_id" + ".==." + tabla_id2 + ".XXUIUXX." + "reset" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><table align='center' width='100%'><tr><td align='center' valign='middle' style='width:1.5em'><img src='graficos/tabla_" + icono_color + ".png' style='width:1.1em'></td><td style='color:" + color_texto + "' align='center'><b>" + cur.getString(cur.getColumnIndex("presentador")) + "</b></td></tr></table></td>");
                cli.tablas_buscar++;
            }
            aux1 += cli.g.tabla_html_botones(p.c(), 0, botones, cli.g.tabla_columnas(p.c()), 5.0, "Tablas");
        } // Cierra Else
        // Cierra el Cursor
        if (cur != null)
            cur.close();
        aux1 += "<br><br>";
        if (tablas == 0)
            aux1 = "";
        resp += aux1;
        // Limpia el array
        botones.clear();
    } // Cierra el Try
    catch (Exception e) {
        D.error_Exception(p.c(), e, false);
    } // Cierra el Catch
    if (!da_respuesta)
        return resp;
    else// Con respuesta
        return "JS: respuesta_html('div_tablas_escoger', '" + cli.g.js(resp) + "')";
} // Cierra Tablas buscar subpantalla

} // Cierra Tablas
