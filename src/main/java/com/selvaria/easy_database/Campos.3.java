package com.selvaria.easy_database;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Campos {

    String campo_tipo_cambiar(P p) {
        p.donde("Campos (campo_tipo_cambiar)");
        Cli cli = Ser.cli[p.pd.cid];
        String sql  = "";
        String texto  = "";
        String sql_tmp  = "";
        Fecha fecha  = null;
        Cursor cursor  = null;

        cli.proceso.proceso_start(p.c(), true);

        String campo_tipo_actual  = campo_tipo(p.c(), cli.editar_tabla_id, cli.editar_campo_id);
        String campo_tipo_nuevo  = cli.g.valor(p.c(), "campo_tipo_nuevo");
        String formato_fecha  = cli.g.valor(p.c(), "fecha_formato");
        boolean hay_error  = false;
        D.debug(p.ci(), "#tcambiar", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cli.editar_campo_pre + ". <b>Campo tipo actual:</b> " + campo_tipo_actual + ". <b>Campo tipo nuevo:</b> " + campo_tipo_nuevo + ". <b>Formato:</b> " + formato_fecha + ". <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tabla presentador:</b> " + cli.editar_tabla_pre);

        try {
            // 1. Tipos sin conversión de datos: solo se actualiza el tipo en '_des'
            boolean tratado  = true;
            if("ficheros,gps,telefono,texto,url".contains(campo_tipo_actual) && "ficheros,gps,telefono,texto,url".contains(campo_tipo_nuevo) ){
                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='" + campo_tipo_nuevo + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "#tcambiar", "<b>SQL:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                tratado = false;
            }

            // 2. Texto a entero
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("entero") && tratado) {
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                while (cursor.moveToNext()) {
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (texto != null && !texto.equals("")) {
                        texto = texto.replace(",", ".");
                        // Comprobar si es un entero
                        if (!cli.g.cadena_es_entero(texto)) {
                            D.debug(p.ci(), "#texto_entero", "<b>Valor incorrecto:</b> " + texto);
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + cursor.getString(cursor.getColumnIndex("jesusid")) + "')";
                            Ser.bd.sql(p.c(), sql);
                            hay_error = true;
                            break;
                        }
                    }
                }
                if(hay_error){
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                    D.debug(p.ci(), "", "<b>Texto a entero</b>. Hay errores que impiden el cambio.");
                }

                if (!hay_error) {
                    D.debug(p.ci(), "", "<b>Texto a entero</b>. No hay errores.");

                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='entero' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Borrar la tabla original
                    sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Renombra la tabla temporal con el ID de la tabla original
                    sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                }
            }

            // 3. Texto a real
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("real") && tratado) {
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                while (cursor.moveToNext()) {
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (texto == null) {
                        texto = "";
                    }
                    if (!"".equals(texto)) {
                        texto = texto.replace(",", ".");
                        // Comprobar si es real
                        if (!cli.g.cadena_es_real(texto)) {
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + cursor.getString(cursor.getColumnIndex("jesusid")) + "')";
                            Ser.bd.sql(p.c(), sql);
                            hay_error = true;
                            break;
                        }
                    }
                }
                if (!hay_error) {
                    D.debug(p.ci(), "", "<b>Texto a real</b>. No hay errores.");

                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='real' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Borrar la tabla original
                    sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Renombra la tabla temporal con el ID de la tabla original
                    sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);

                    // Cambiar comas por puntos
                    sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + " = replace(" + cli.editar_campo_id + ", ',', '.')";
                    Ser.bd.sql(p.c(), sql);

                } else {
                    D.debug(p.ci(), "", "Hay errores que impiden el cambio");
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                }
            }

            // 4. Real/Entero a texto
            if ((campo_tipo_actual.equals("real") || campo_tipo_actual.equals("entero")) && campo_tipo_nuevo.equals("texto") && tratado) {
                tratado = false;

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

                // Crear una tabla temporal con el mismo esquema
                String tabla_tmp  = "" + Fecha.timestamp();
                cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                // Copiar todos los datos de la tabla original a la temporal
                sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);
                // Borrar la tabla original
                sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);
                // Renombra la tabla temporal con el ID de la tabla original
                sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);

            }

            // 5. Select a texto
            if (campo_tipo_actual.equals("select") && campo_tipo_nuevo.equals("texto") && tratado) {
                tratado = false;
                D.debug(p.ci(), "", "<b>Select a texto</b>.");

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }

            // 6. Texto a fecha
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("fecha") && tratado) {
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                // Número de registros para los mensajes
                int total_registros = cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id, "", "");

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. Recorremos los datos del campo para ver si hay algún contenido no convertible. <b>SQL</b>: " + sql + ". " + cli.editar_var_debug(p.c()));
                cursor = Ser.bd.sql_res(p.c(), sql);
                fecha = new Fecha();
                int cont  = 0;
                int cont_error  = 0;
                while (cursor.moveToNext()) {
                    D.debug(p.ci(), "#tcambiar", "Cont: " + cont);
                    // Comprobar si se quiere cancelar el proceso
                    if (cli.proceso.proceso_cancelar) {
                        D.debug(p.ci(), "#tcambiar", "Proceso cancelar");
                        return "JS: fg_id_ocultar('boton_cancelar');fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")";
                    }
                    cont++;
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (!texto.equals("")) {
                        if (!fecha.es_fecha(p.c(), texto, formato_fecha)) {
                            String jesusid = cursor.getString(cursor.getColumnIndex("jesusid"));
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + jesusid + "')";
                            Ser.bd.sql(p.c(), sql);
                            cont_error++;
                            D.debug(p.ci(), "#tcambiar", "Contenido: " + texto + ". Línea: " + cont);
                            hay_error = true;
                        }
                    }
                    if (cont_error > 30) {
                        break;
                    }
                    // Mostrar mensajes
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Comprobando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                }
                cursor.close();

                if (!hay_error) {
                    D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. No hay errores en los datos del campo a convertir a fecha");

                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='fecha' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "#tcambiar", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Copiar datos de tabla a la tabla temporal. <b>SQL:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Recorrer cada registro y cambiar a fecha en milisegundos
                    List<String> sqls  = new  ArrayList<String>();
                    sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                    cursor = Ser.bd.sql_res(p.c(), sql);
                    cont  = 0;
                    while (cursor.moveToNext()) {
                        // Comprobar si se quiere cancelar el proceso
                        if (cli.proceso.proceso_cancelar) {
                            // Mostrar mensajes
                            AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                            AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")");
                            // Marcar el inicio del proceso en false
                            cli.proceso.proceso_stop();
                            return "";
                        }
                        cont++;
                        texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                        fecha = new Fecha();
                        if (fecha.es_fecha(p.c(), texto, formato_fecha)) {
                            texto = fecha.fecha_mili;
                        }
                        sql_tmp = "UPDATE tabla_" + tabla_tmp + " SET " + cli.editar_campo_id + "='" + texto + "' WHERE (rowid='" + cursor.getInt(cursor.getColumnIndex("jesusid")) + "')";
                        D.debug(p.ci(), "#tcambiar1", "<b>Texto a fecha</b>. <b>Cont:</b> " + cont + ". <b>SQL:</b> " + sql_tmp);
                        // Almacenar las SQL, cada 4000 se lanza un loteado
                        sqls.add(sql_tmp);
                        if (cont % 4000 == 0) {
                            // Mostrar mensaje
                            AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                            Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                            BD.db[cli.bd_id_trabajo].beginTransaction();
                            for (String sql1 : sqls) {
                                BD.db[cli.bd_id_trabajo].execSQL(sql1);
                            }
                            BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                            BD.db[cli.bd_id_trabajo].endTransaction();
                            // Limpia y se prepara para uno nuevo
                            sqls.clear();
                        }
                        // Mostrar mensajes
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Cambiando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                    }
                    cursor.close();

                    // Mostrar mensaje
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                    // Se le añaden al final de la transacción todas las sentencias sql que están pendientes.
                    Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                    BD.db[cli.bd_id_trabajo].beginTransaction();
                    for (String sql1 : sqls) {
                        BD.db[cli.bd_id_trabajo].execSQL(sql1);
                    }
                    BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                    BD.db[cli.bd_id_trabajo].endTransaction();
                    sqls.clear();

                    sql_tmp = "SELECT * FROM tabla_" + tabla_tmp;
                    cursor = Ser.bd.sql_res(p.c(), sql_tmp);
                    D.debug(p.ci(), "#tcambiar", "<b>Tabla temporal:</b> tabla_" + tabla_tmp + ". <b>Registros:</b> " + cursor.getCount() + ". <b>SQL:</b> " + sql_tmp);

                    // Borrar la tabla original
                    sql_tmp = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Borrar la tabla de datos. <b>SQL:</b> " + sql_tmp);
                    Ser.bd.sql(p.c(), sql_tmp);

                    // Renombra la tabla temporal con el ID de la tabla original
                    sql_tmp = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Renombrar la tabla temporal como la tabla de datos. <b>SQL:</b> " + sql_tmp);
                    Ser.bd.sql(p.c(), sql_tmp);

                    // Esta es la tabla final
                    sql_tmp = "SELECT * FROM tabla_" + cli.editar_tabla_id;
                    cursor = Ser.bd.sql_res(p.c(), sql_tmp);
                    D.debug(p.ci(), "#tcambiar", "Tabla datos final. <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tabla presentador:</b> " + cli.editar_tabla_pre + ". <b>Registros:</b> " + cursor.getCount() + ". <b>SQL:</b> " + sql_tmp);
                } else {
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                    D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. Hay errores que impiden el cambio");
                }
            }

            // 7. Texto a select
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("select") && tratado) {
                tratado = false;
                D.debug(p.ci(), "", "<b>Texto a select</b>.");

                // Se guardan en 'varios' todos los valores distintos, separados por comas
                sql = "SELECT DISTINCT(" + cli.editar_campo_id + ") AS valores FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                texto = "";
                while (cursor.moveToNext()) {
                    String variable = cursor.getString(cursor.getColumnIndex("valores"));
                    if (texto.equals("")) {
                        texto += variable;
                    } else {
                        texto += "," + variable;
                    }
                }

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='select', varios='" + texto.replace("'", "''") + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }

            // 8. Fecha a texto
            if (campo_tipo_actual.equals("fecha") && campo_tipo_nuevo.equals("texto") && tratado) {
                tratado = false;
                sql = "";

                // Número de registros para los mensajes
                int total_registros = cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id, "", "");
                D.debug(p.ci(), "#fechat", "Registros a tratar: " + total_registros);

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "#fechat", "<b>Cambiar el tipo de campo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

                // Recuperar la forma actual
                sql = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='" + cli.editar_campo_id + "')";
                cursor = Ser.bd.sql_res(p.c(), sql);
                cursor.moveToFirst();
                String tipo_formato = cursor.getString(cursor.getColumnIndex("formato"));
                cursor.close();
                cursor  = null;

                // Recorrer cada registro y cambiar de milisegundos a texto con el formato de fecha
                List<String> sqls  = new  ArrayList<String>();
                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                int cont = 0;
                while (cursor.moveToNext()) {
                    // Comprobar si se quiere cancelar el proceso
                    if (cli.proceso.proceso_cancelar) {
                        // Mostrar mensajes
                        AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")");
                        // Marcar el inicio del proceso en false
                        cli.proceso.proceso_stop();
                        return "";
                    }
                    cont++;
                    long tiempo = cursor.getLong(cursor.getColumnIndex(cli.editar_campo_id));
                    texto = Fecha.mili2fecha(p.c(), tiempo, tipo_formato);

                    sql_tmp = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + "='" + texto + "' WHERE (rowid='" + cursor.getInt(cursor.getColumnIndex("jesusid")) + "')";
                    D.debug(p.ci(), "#fechat", "<b>Fecha a texto</b>. <b>SQL:</b> " + sql_tmp);
                    // Almacenar las SQL, cada 5000 se lanza un loteado
                    sqls.add(sql_tmp);
                    if (cont % 5000 == 0) {
                        // Mostrar mensaje
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                        Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                        BD.db[cli.bd_id_trabajo].beginTransaction();
                        for (String sql1 : sqls) {
                            BD.db[cli.bd_id_trabajo].execSQL(sql1);
                        }
                        BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                        BD.db[cli.bd_id_trabajo].endTransaction();
                        // Limpia y se prepara para uno nuevo
                        sqls.clear();
                    }
                    // Mostrar mensajes
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Cambiando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                }
                cursor.close();
                // Mostrar mensaje
                AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                // Se le añaden al final de la transacción todas las sentencias sql que están pendientes.
                Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                BD.db[cli.bd_id_trabajo].beginTransaction();
                for (String sql1 : sqls) {
                    BD.db[cli.bd_id_trabajo].execSQL(sql1);
                }
                BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                BD.db[cli.bd_id_trabajo].endTransaction();
                sqls.clear();

            }


            //  Final
            if (hay_error) {
                D.debug(p.ci(), "#errorc", "Hay errores");
                cli.error = "Change field type error.";
                cli.p_debug = p.c();
                AA.aa.jrun(p.c(), "fg_dialogo_error_mostrar('" + cli.g.lg(p.c(), "Error_campo_cambio_tipo") + "')");
                // Marcar el inicio del proceso en false
                cli.proceso.proceso_stop();
                return "";
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error cambio campo tipo");
        }
        // Marcar el inicio del proceso en false
        cli.proceso.proceso_stop();
        return pantalla_campo_tipo_cambiar(p.c());
    }

}
