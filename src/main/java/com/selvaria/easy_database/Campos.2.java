package com.selvaria.easy_database;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Campos {

    String campo_editar_dialogo_mostrar(P p) {
        String re = "";
        p.donde("Campos (campo_editar_dialogo_mostrar)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            cli.f_res.caso_edit = cli.g.valor(p.c(), "caso");
            cli.f_res.campo_id_edit = cli.g.valor(p.c(), "campo_id");
            cli.f_res.campo_pre_edit = cli.g.valor(p.c(), "presentador");
            cli.f_res.reg_id_edit = cli.g.valor(p.c(), "reg_id");
            if (cli.f_res.reg_id_edit.equals("")) {
                cli.f_res.reg_id_edit = cli.f_res.reg_id[cli.f_res.nivel];
            }
            String sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='"
                    + BD.BDst(p.c(), cli.f_res.reg_id_edit) + "')";
            Cursor c = Ser.bd.sql_res(p.c(), sql);
            c.moveToFirst();
            D.debug(p.ci(), "#edicamp",
                    "<b>Total:</b> " + c.getCount() + ". <b>SQL buscar con LIMIT</b>: " + sql + ". "
                    + D.variables_debug(p.c()));
            String contenido = c.getString(c.getColumnIndex(cli.f_res.campo_id_edit));
            Campo campo = campo_datos(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], cli.f_res.campo_id_edit);
            cli.f_res.campo_tipo_edit = campo.tipo;
            D.debug(p.ci(), "#edicamp1",
                    "<b>Tabla ID:</b> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". <b>Reg ID:</b> "
                    + cli.f_res.reg_id_edit + ". <b>Campo ID:</b> " + cli.f_res.campo_id_edit + ". <b>Campo pre:</b> "
                    + campo.presentador + ". <b>Campo tipo:</b> " + cli.f_res.campo_tipo_edit + ". <b>Contenido:</b> "
                    + contenido);
            boolean con_ficheros = false;
            cli.editar_tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
            cli.editar_campo_id = cli.f_res.campo_id_edit;
            cli.foto_campo_id = cli.f_res.campo_id_edit;
            cli.foto_campo_contenido = contenido;
            cli.editar_reg_id = cli.f_res.reg_id[cli.f_res.nivel];
            cli.foto_reg_id = cli.f_res.reg_id[cli.f_res.nivel];
            switch (campo.tipo) {
                case "fecha":
                    return cli.pant.dialogo_calendario(p.c(), "Campo actualizar valor", campo.presentador, contenido, "");
                case "entero":
                case "real":
                    {
                        String sql_des = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='"
                                + BD.BDst(p.c(), cli.editar_campo_id) + "')";
                        Cursor c_des = Ser.bd.sql_res(p.c(), sql_des);
                        c_des.moveToFirst();
                        String campo_sugerido;
                        String tabla_sugerida;
                        if (!c_des.getString(c_des.getColumnIndex("sug")).equals("false")) {
                            String sug_tabla = c_des.getString(c_des.getColumnIndex("sug_tabla"));
                            String sug_campo = c_des.getString(c_des.getColumnIndex("sug_campo"));
                            tabla_sugerida = sug_tabla.equals("") ? cli.editar_tabla_id : sug_tabla;
                            campo_sugerido = sug_campo.equals("") ? cli.editar_campo_id : sug_campo;
                        } else {
                            tabla_sugerida = "";
                            campo_sugerido = "";
                        }
                        return cli.pant.dialogo_input_textarea(p.c(), "numero", "Campo actualizar valor", "",
                                campo.presentador, contenido, tabla_sugerida, campo_sugerido, false);
                    }
                case "ficheros":
                    con_ficheros = true;
                    break;
                case "gps":
                case "telefono":
                case "texto":
                case "url":
                    break;
                default:
                    AA.aa.jrun(p.c(),
                            "dialogo_alerta_mostrar('Tipo de campo desconocido.<br><br>Tipo: <b>" + campo.tipo
                            + "</b>')");
                    return re;
            }
            String sql_des = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='"
                    + BD.BDst(p.c(), cli.editar_campo_id) + "')";
            Cursor c_des = Ser.bd.sql_res(p.c(), sql_des);
            c_des.moveToFirst();
            String tabla_sugerida;
            String campo_sugerido;
            if (!c_des.getString(c_des.getColumnIndex("sug")).equals("false")) {
                tabla_sugerida = c_des.getString(c_des.getColumnIndex("sug_tabla"));
                String sug_campo = c_des.getString(c_des.getColumnIndex("sug_campo"));
                if (tabla_sugerida.equals("")) {
                    tabla_sugerida = cli.editar_tabla_id;
                }
                campo_sugerido = sug_campo.equals("") ? cli.editar_campo_id : sug_campo;
            } else {
                tabla_sugerida = "";
                campo_sugerido = "";
            }
            re = cli.pant.dialogo_input_textarea(p.c(), "textarea", "Campo actualizar valor", "", campo.presentador,
                    contenido, tabla_sugerida, campo_sugerido, con_ficheros);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return re;
    }

    Campo campo_datos(P p, String tabla_sug, String campo_sug) {
        p.donde("Campos (campo_datos)");
        Cli cli = Ser.cli[p.pd.cid];
        if (campo_sug.equals("")) {
            campo_sug = cli.g.valor(p.c(), "campo_id");
        }
        if (tabla_sug.equals("")) {
            tabla_sug = cli.g.valor(p.c(), "tabla_id");
        }
        Campo campo = new Campo();
        try {
            String sql = "SELECT * FROM tabla_" + tabla_sug + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_sug)
                    + "') AND (usar='true')";
            Cursor c = Ser.bd.sql_res(p.c(), sql);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    campo.presentador = c.getString(c.getColumnIndex("presentador"));
                    campo.alias = c.getString(c.getColumnIndex("campo_alias"));
                    campo.formato = c.getString(c.getColumnIndex("formato"));
                    campo.sugerencias = c.getString(c.getColumnIndex("sug"));
                    campo.tabla_sug = c.getString(c.getColumnIndex("sug_tabla"));
                    if (campo.tabla_sug.equals("")) {
                        campo.tabla_sug = tabla_sug;
                    }
                    campo.campo_sug = c.getString(c.getColumnIndex("sug_campo"));
                    if (campo.campo_sug.equals("")) {
                        campo.campo_sug = campo_sug;
                    }
                    if (!"".equals(campo.formato)) {
                        try {
                            campo.jsonFormato = new JSONObject(campo.formato);
                        } catch (JSONException e) {}
                    }
                    campo.tipo = c.getString(c.getColumnIndex("tipo"));
                }
                c.close();
            }
            D.debug(p.ci(), "#campo_datos #sugquitar",
                    "<b>Tabla ID:</b> " + tabla_sug + ". <b>Campo ID:</b> " + campo_sug + ". <b>Presentador:</b> "
                    + campo.presentador + ". <b>Alias:</b> " + campo.alias + ". <b>Tipo:</b> " + campo.tipo
                    + ". <b>Formato:</b> " + campo.formato + ". <b>Sugerencias:</b> " + campo.sugerencias
                    + ". <b>Tabla sugerencias:</b> " + campo.tabla_sug + ". <b>Campo sugerencias:</b> "
                    + campo.campo_sug + ". <b>jsonFormato:</b> " + campo.jsonFormato + ". <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error campo presentador");
        }
        return campo;
    }

    static String campo_des_nuevo_campo_nombre(P p, String tabla_id) {
        p.donde("Campos (campo_des_nuevo_campo_nombre)");
        Cursor c = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + tabla_id + "_des");
        int mayor = 0;
        while (c.moveToNext()) {
            // campo_id tiene la forma "campo_N"
            int numero = Integer.parseInt(c.getString(c.getColumnIndex("campo_id")).substring(6));
            if (numero > mayor) {
                mayor = numero;
            }
        }
        c.close();
        String nuevo_nombre = "campo_" + (mayor + 1);
        D.debug(p.ci(), "", "<b>Tabla ID:</b> " + tabla_id + ". <b>Mayor:</b> " + mayor + ". <b>Campo nuevo nombre:</b> " + nuevo_nombre);
        return nuevo_nombre;
    }

    String campo_estado_explicacion(P p) {
        p.donde("Campos (campo_estado_explicacion)");
        Cli cli = Ser.cli[p.pd.cid];
        return cli.g.dialogo_informacion(p.c(), "<b>" + cli.g.lg(p.c(), "ayuda") + "</b>",
                "<b>" + cli.g.lg(p.c(), "Buscar_abre") + "</b>: " + cli.g.lg(p.c(), "Buscar") + ".<br><br><b>L</b>: "
                + cli.g.lg(p.c(), "Listado") + ".<br><br><b>R</b>: " + cli.g.lg(p.c(), "Registro")
                + ".<br><br><b>NL</b>: " + cli.g.lg(p.c(), "nuevaLinea") + ".");
    }

    boolean campo_datos_existe(P p, int bd_id, String tabla_id, String campo_id) {
        p.donde("Campos (campo_datos_existe)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            if (!tabla_id.equals("") && !campo_id.equals("")) {
                if (!cli.tb.tabla_datos_existe_realmente(p.c(), bd_id, tabla_id)) {
                    return false;
                }
                if (!cli.tb.tabla_datos_existe_realmente(p.c(), bd_id, tabla_id + "_des")) {
                    return false;
                }
                String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "') AND (usar='true')";
                Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);
                if (c != null) {
                    c.close();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            D.debug(p.ci(), "#sugexiste", "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id);
            D.error_Exception(p.c(), e, false, "Error. El campo existe");
            return false;
        }
    }

    static String campo_formula(P p, String tabla_id, String campo_id) {
        p.donde("Campos (campo_formula)");
        Cursor c = Ser.bd.sql_res(p.c(),
                "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "') AND (usar='true')");
        String formula;
        if (c.getCount() > 0) {
            c.moveToFirst();
            formula = c.getString(c.getColumnIndex("formula"));
        } else {
            formula = "";
        }
        c.close();
        return formula;
    }

    String campo_get_id(P p, int bd_id, String tabla_id, String presentador) {
        p.donde("Campos (campo_get_id)");
        String campo_id = "";
        try {
            String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador='" + BD.BDst(p.c(), presentador)
                    + "') AND (usar='true')";
            D.debug(p.ci(), "#error", "SQL: " + sql);
            Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    campo_id = c.getString(c.getColumnIndex("campo_id"));
                }
                c.close();
            }
            D.debug(p.ci(), "#campo_datos",
                    "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Presentador:</b> " + presentador
                    + ". <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error campo presentador");
        }
        return campo_id;
    }

    String campo_importar_archivo(P p) {
        p.donde("Campos (campo_importar_archivo)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#importar", "Operaci\u00f3n: " + cli.operaciones.operacion);
        return "";
    }

    String campo_mover(P p) {
        p.donde("Campos (campo_mover)");
        Cli cli = Ser.cli[p.pd.cid];
        String campo_id = cli.g.valor(p.c(), "campo_id");
        int destino = Integer.parseInt(cli.g.valor(p.c(), "destino"));
        try {
            String sql_origen = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id)
                    + "') AND (usar='true')";
            Cursor c_origen = Ser.bd.sql_res(p.c(), sql_origen);
            c_origen.moveToFirst();
            int pos_origen = c_origen.getInt(c_origen.getColumnIndex("pos"));
            String sql_destino = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (usar='true') ORDER BY pos LIMIT "
                    + (destino - 1) + ",1";
            Cursor c_destino = Ser.bd.sql_res(p.c(), sql_destino);
            c_destino.moveToFirst();
            int pos_destino = c_destino.getInt(c_destino.getColumnIndex("pos"));
            c_destino.close();
            // Desplaza los campos intermedios una posición hacia el hueco que deja el campo movido
            String desplazamiento = "-1";
            String condicion = "(pos<=" + pos_destino + ") AND (pos>" + pos_origen + ")";
            if (pos_origen > pos_destino) {
                desplazamiento = "+1";
                condicion = "(pos>=" + pos_destino + ") AND (pos<" + pos_origen + ")";
            }
            String sql_desplazar = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET pos=pos" + desplazamiento + " WHERE " + condicion
                    + " AND (usar='true')";
            Ser.bd.sql(p.c(), sql_desplazar);
            String sql_colocar = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET pos=" + pos_destino + " WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "')";
            Ser.bd.sql(p.c(), sql_colocar);
            D.debug(p.ci(), "#mover",
                    "<b>Campo a mover:</b> " + c_origen.getString(c_origen.getColumnIndex("presentador"))
                    + ". <b>Posici\u00f3n destino del campo a mover:</b> " + destino
                    + ". <b>Posici\u00f3n origen _DES del campo a mover ("
                    + c_origen.getString(c_origen.getColumnIndex("presentador")) + "):</b> " + pos_origen
                    + ". <b>Posici\u00f3n destino _DES del campo a mover:</b> " + pos_destino + ". <b>Campo ID origen:</b> " + campo_id
                    + ". <b>Condici\u00f3n:</b> " + condicion + ". <b>SQL 1:</b> " + sql_desplazar + ". <b>SQL 2:</b> " + sql_colocar);
            c_origen.close();
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return pantalla_campos_listado(p.c());
    }

    static String campo_opcion(P p, String titulo, String variable) {
        p.donde("Campos (campo_opcion)");
        Cli cli = Ser.cli[p.pd.cid];

        String txt = cli.g.lg(p.c(), titulo);
        String valor = cli.g.memo(variable, "false");
        D.debug(p.ci(), "#idi2", "ENTRANDO. Variable: " + variable + ". Valor: " + valor);
        String st = "<td align='left' id='" + variable + "' onClick='peticion(\"Campo ajuste opcion.XXUIUXX.evento.==.*Pulsación botón " + titulo + ".XXUIUXX.id.==." + variable + ".XXUIUXX.men.==." + cli.g.lg(p.c(), titulo) + ".XXUIUXX.donde.==." + p.donde + "\")'>";
        st += "<table style='width:100%'><tr><td style='width:100%' align='left'>" + txt + "</td><td style='width:2.5em' valign='top'>";
        st += "<img src='graficos/" + ((valor.equals("true")) ? "ajuste_on.png" : "ajuste_off.png") + "' style='width:2.3em'>";
        st += "</td></tr></table></td>\n";
        return st;
    }

    String campo_pegar(P p) {
        String re = "";
        p.donde("Campos (campo_pegar)");
        Cli cli = Ser.cli[p.pd.cid];
        String accion = cli.g.valor(p.c(), "accion");
        String campo_id_destino = cli.g.valor(p.c(), "campo_id_destino");
        try {
            D.debug(p.ci(), "",
                    "<u>ENTRANDO</u>. <b>Acci\u00f3n:</b> " + accion + ". <b>Destino campo ID:</b> " + campo_id_destino + ". "
                    + D.variables_debug(p.c()));
            String sql;
            String col_destino = columna(campo_id_destino);
            String col_origen = columna(cli.editar_campo_id);
            if (accion.equals("Reemplazar")) {
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_origen;
            } else {
                sql = "";
            }
            if (accion.equals("A\u00f1adir al comienzo")) {
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_origen + "||" + col_destino;
            }
            if (accion.equals("A\u00f1adir al final")) {
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_destino + "||" + col_origen;
            }
            if (!sql.equals("")) {
                D.debug(p.ci(), "", "<b>SQL pegar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                re = A.aaa.atras(p.c());
            } else {
                D.debug(p.ci(), "", "<b>Acci\u00f3n no definida:</b> " + accion);
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return re;
    }

    private static String columna(String nombre) {
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }

    String campo_renombrar(P p, String nombre) {
        p.donde("Campos (campo_renombrar)");
        Cli cli = Ser.cli[p.pd.cid];
        if (!nombre.equals("")) {
            String tabla_des = "tabla_" + cli.editar_tabla_id + "_des";
            if (cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, tabla_des, "(presentador='" + BD.BDst(p.c(), nombre) + "')", "") == 0) {
                String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET presentador='" + BD.BDst(p.c(), nombre)
                        + "' WHERE (campo_id='" + BD.BDst(p.c(), cli.editar_campo_id) + "')";
                D.debug(p.ci(), "",
                        "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Tabla ID:</b> " + cli.editar_tabla_id
                        + ". <b>SQL:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                cli.g.activity_ultima = "";
                return "";
            }
            return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Campo_nombre_ya_existe"));
        }
        return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "No_nombre"));
    }

    String campo_sugerencias_guardar(P p) {
        p.donde("Campos (campo_sugerencias_guardar)");
        Cli cli = Ser.cli[p.pd.cid];

        String campo_sug = cli.g.valor(p.c(), "campo_sug");

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo sugerencias:</b> " + campo_sug);

        String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_campo='" + BD.BDst(p.c(), campo_sug) + "' WHERE (campo_id='" + BD.BDst(p.c(), cli.editar_campo_id) + "')";
        D.debug(p.ci(), "#yo", "<b>SQL:</b> " + sql);
        Ser.bd.sql(p.c(), sql);

        cli.sug_campo_id = campo_sug;

        return pantalla_campo_ajustes(p.c());
    }

    static String campo_tipo(P p, String tabla_id, String campo_id) {
        p.donde("Campos (campo_tipo)");
        String tipo = "";

        if (tabla_id.equals("")) return "";
        if (campo_id.equals("")) return "";

        String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "')";

        Cursor c = Ser.bd.sql_res(p.c(), sql);
        if (c.getCount() > 0) {
            c.moveToFirst();
            tipo = c.getString(c.getColumnIndex("tipo"));
        }
        c.close();

        return tipo;
    }
}
