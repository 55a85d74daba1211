package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

public class BD {
    /**
     * Connections are kept per database id in a fixed array of 120, so every bd_id passed to these
     * methods must be in the range 0 to 119.
     */
    static SQLiteDatabase db[] = new SQLiteDatabase[120];

    // TABLAS
    void tablas_auxiliares_actualizar(P pc, int bd_id)
    {
        pc.donde("BD (tablas_auxiliares_actualizar)");

        // Any exception is logged and ends the whole update. Tables and columns after the failing
        // one are left as they were.
        try
        {
            D.debug(pc.ci(), "#actualizar1", "<b>Actualizando las TABLAS.</b> <b>Base de datos ubicación:</b> " + Ser.bd.BD_get_datos(pc.c(), bd_id).path_archivo);

            ArrayList<BD_tabla> tabla = tablas_auxiliares_definicion();
            String sql;

            for (BD_tabla ltabla : tabla)
            {
                for (String lcampo : ltabla.campos_definiciones)
                {
                    // The column name is taken as the text before the first space, so every
                    // definition must start with the bare column name. For example, "emp_id TEXT
                    // DEFAULT ''" gives "emp_id".
                    String campo_id = lcampo.split(" ")[0];

                    if (!campo_existe(pc.c(), bd_id, ltabla.tabla_id, campo_id))
                    {
                        sql = "ALTER TABLE "+ltabla.tabla_id+" ADD COLUMN "+lcampo;
                        D.debug(pc.ci(), "#actualizar", "CAMPO NO existe. <b>Añadiendo campo:</b> " + lcampo + ". <b>SQL:</b> " + sql);
                        Ser.bd.sql(pc.c(), sql, bd_id);
                    }
                    else
                    {
                        D.debug(pc.ci(), "#actualizar", "<b>Campo EXISTE:</b> " + lcampo + ". <b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + ltabla.tabla_id);
                    }

                    // The column is checked again so the NULL cleanup runs only when it now
                    // exists, including one just added by the ALTER above.
                    if (campo_existe(pc.c(), bd_id, ltabla.tabla_id, campo_id))
                    {
                        // Every NULL becomes an empty string, even in INTEGER or REAL columns.
                        // SQLite stores that value as text there.
                        sql = "UPDATE "+ltabla.tabla_id+" SET " + campo_id + "='' WHERE ("+ campo_id + " IS NULL)";
                        D.debug(pc.ci(), "#null", "<b>Quitando valores NULL.</b> <b>BD ID:</b> " + bd_id  + ". <b>SQL:</b> " + sql);
                        Ser.bd.sql(pc.c(), sql, bd_id);
                    }
                }
            }

            // This runs after the loop, so the tabla_alias column exists and its NULLs are already
            // '' and caught by this condition. An empty alias then falls back to the table id.
            sql = "UPDATE tablas SET tabla_alias=tabla_id WHERE (tabla_alias='')";
            sql(pc.c(), sql, bd_id);
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false);
        }
    }

    /**
     * Each entry gives a table name and column definitions. Each definition is appended verbatim
     * after "ADD COLUMN", so it must be valid SQLite column syntax.
     */
    ArrayList<BD_tabla> tablas_auxiliares_definicion()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.tabla_id = "busquedas";
        ltabla.campos_definiciones.add("emp_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("dis_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("bus_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("enter TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("explica TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tabla TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tablas TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campos TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("condicion TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_fondo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_texto TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "etiquetas";
        ltabla.campos_definiciones.add("padre TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("etiqueta TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "memo";
        // Unlike most columns, variable and valor have no DEFAULT, so rows can get NULL there
        // until the cleanup in the updater turns it into ''.
        ltabla.campos_definiciones.add("timestamp INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("variable TEXT");
        ltabla.campos_definiciones.add("valor TEXT");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "registros_visitados";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("reg_id TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas";
        ltabla.campos_definiciones.add("tabla_id TEXT NOT NULL UNIQUE");
        ltabla.campos_definiciones.add("tabla_alias TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("registros TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("hal TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("last INTEGER DEFAULT 0");
        // Boolean-like settings are stored as the text 'true' or 'false', not as integers.
        ltabla.campos_definiciones.add("buscar_todo TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("orden TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("orden_sen TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("orden_listado INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("color_fondo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("color_texto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("icono TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas_relaciones";
        ltabla.campos_definiciones.add("tabla1_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo1_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tabla2_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo2_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "tablas_url";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("url TEXT DEFAULT ''");
        tabla.add(ltabla);

        ltabla = new BD_tabla();
        ltabla.tabla_id = "variables";
        ltabla.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("reg_id INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("valor REAL DEFAULT 0");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        tabla.add(ltabla);

        return tabla;
    }

    // TABLAS_DATOS
    void tablas_datos_actualizar(P pc, int bd_id)
    {
        pc.donde("BD (tablas_datos_actualizar)");
        Cli c = Ser.cli[pc.pd.cid];

        // Any exception is logged with "Error actualizar BD", and the remaining tables are not
        // processed.
        try
        {
            D.debug(pc.ci(), "#tcheck", "<u>ENTRANDO</u>");

            Cursor tablas = sql_res(pc.c(), "SELECT name FROM sqlite_master WHERE (type='table')", bd_id);
            String tabla_id;
            String sql;

            while (tablas.moveToNext()){
                tabla_id = tablas.getString(tablas.getColumnIndex("name"));

                // Only tables whose name ends in "_des" and is longer than those four characters
                // are treated as description tables. For example, "tabla_x_des" qualifies but
                // "_des" alone does not.
                if (tabla_id.length() > 4)
                {
                    if (tabla_id.substring(tabla_id.length() - 4).equals("_des")){
                        sql = "PRAGMA table_info(" + tabla_id + ")";
                        D.debug(pc.ci(), "#loco", "Recabamos información de campos sobre la tabla <b>" + tabla_id + "</b>: " + sql);
                        Cursor c_campos = sql_res(pc.c(), sql, bd_id);

                        String campo_id;
                        boolean st_calculado_existe=false;
                        boolean st_campo_alias_existe=false;
                        boolean st_editable_existe=false;
                        boolean st_formato_existe=false;
                        boolean st_valor_defecto_existe=false;
                        boolean st_relacionado_existe=false;
                        boolean st_formula_existe=false;
                        boolean st_siguiente_existe=false;
                        boolean st_sug_existe=false;

                        while (c_campos.moveToNext()) {
                            campo_id = c_campos.getString(c_campos.getColumnIndex("name"));
                            if (!campo_id.startsWith("rowid")) {
                                D.debug(pc.ci(), "#mirar1", "<b>Campo ID:</b> " + campo_id);

                                // NULLs are cleared in the existing columns before any missing
                                // ones are added. Added columns start from their DEFAULT value
                                // instead.
                                sql = "UPDATE " + tabla_id + " SET " + campo_id + "='' WHERE (" + campo_id + " IS NULL)";
                                D.debug(pc.ci(), "#mirar", sql);
                                Ser.bd.sql(pc.c(), sql, bd_id);
                            }

                            // The presence flags are set for every column returned, including the
                            // ones skipped by the rowid test above.
                            if (campo_id.equals("calculado")){st_calculado_existe=true;}
                            if (campo_id.equals("campo_alias")){st_campo_alias_existe=true;}
                            if (campo_id.equals("editable")){st_editable_existe=true;}
                            if (campo_id.equals("formato")){st_formato_existe=true;}
                            if (campo_id.equals("valor_defecto")){st_valor_defecto_existe=true;}
                            if (campo_id.equals("relacionado")){st_relacionado_existe=true;}
                            if (campo_id.equals("formula")){st_formula_existe=true;}
                            if (campo_id.equals("siguiente")){st_siguiente_existe=true;}
                            if (campo_id.equals("sug")){st_sug_existe=true;}
                        }
                        c_campos.close();

                        if (!st_calculado_existe)
                        {
                            campo_id = "calculado";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'false'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>calculado</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_campo_alias_existe)
                        {
                            campo_id = "campo_alias";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>campo_alias</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_editable_existe)
                        {
                            campo_id = "editable";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'true'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>editable</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_formato_existe)
                        {
                            campo_id = "formato";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>formato</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_valor_defecto_existe)
                        {
                            campo_id = "valor_defecto";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>valor_defecto</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_relacionado_existe)
                        {
                            campo_id = "relacionado";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>relacionado</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_formula_existe)
                        {
                            campo_id = "formula";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>formula</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        if (!st_siguiente_existe)
                        {
                            campo_id = "siguiente";
                            sql = "ALTER TABLE "+tabla_id+" ADD COLUMN "+campo_id+" TEXT DEFAULT 'false'";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>siguiente</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                        // sug_tabla and sug_campo are added only together with sug. A table that
                        // already has sug never gets them from here.
                        if (!st_sug_existe)
                        {
                            campo_id = "sug";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);

                            campo_id = "sug_tabla";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);

                            campo_id = "sug_campo";
                            sql = "ALTER TABLE " + tabla_id + " ADD COLUMN " + campo_id + " TEXT DEFAULT ''";
                            D.debug(pc.ci(), "", "Añadiendo campo <b>" + campo_id + "</b>. <b>SQL:</b> " + sql);
                            sql(pc.c(), sql, bd_id);
                        }
                    }
                }
            }

            tablas.close();

            // This second pass relies on the first. Every "_des" table now has campo_alias, which
            // the UPDATE on the description table below needs.
            tablas = sql_res(pc.c(), "SELECT * FROM tablas", bd_id);
            String tabla_presentador;

            while (tablas.moveToNext())
            {
                tabla_id = tablas.getString(tablas.getColumnIndex("tabla_id"));
                tabla_presentador = tablas.getString(tablas.getColumnIndex("presentador"));

                D.debug(pc.ci(), "#tcheck", "<b>c:</b> " + c + ". <b>c.tb:</b> " + c.tb + ". <b>Tabla ID a tratar:</b> "  + tabla_id);
                // The data table for id X is "tabla_X", and its descriptions live in
                // "tabla_X_des".
                if (c.tb.tabla_datos_existe_realmente(pc.c(), bd_id, tabla_id))
                {
                    ArrayList<BD_tabla> tabla_samename = tablas_datos_definicion_parcial();
                    for (BD_tabla ltabla: tabla_samename)
                    {
                        for (String lcampo : ltabla.campos_definiciones)
                        {
                            String campo_id = lcampo.split(" ")[0];
                            if (!campo_existe(pc.c(), bd_id, "tabla_" + tabla_id, campo_id))
                            {
                                sql = "ALTER TABLE tabla_"+tabla_id+" ADD COLUMN " + lcampo;

                                D.debug(pc.ci(), "#datos_actualizar1", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + tabla_id  + ". <b>Tabla pre:</b> " + tabla_presentador + ". <b>AÑADIENDO campo:</b> " + lcampo + ". <b>SQL:</b> " + sql);

                                Ser.bd.sql(pc.c(), sql, bd_id);
                            }
                            else
                            {
                                D.debug(pc.ci(), "#datos_actualizar0", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla ID:</b> " + tabla_id  + ". <b>Tabla pre:</b> " + tabla_presentador + ". <b>Campo YA EXISTE:</b> " + lcampo);
                            }
                        }
                    }

                    // An empty campo_alias falls back to presentador. This assumes tabla_X_des
                    // exists whenever tabla_X does.
                    sql = "UPDATE tabla_"+tabla_id+"_des SET campo_alias=presentador WHERE (campo_alias='')";
                    sql(pc.c(), sql, bd_id);
                }
                else
                {
                    // A row in tablas whose data table is not found is removed, so the list keeps
                    // only tables that actually exist.
                    sql = "DELETE FROM tablas WHERE (tabla_id='"+tabla_id+"')";
                    sql(pc.c(), sql, bd_id);
                }
            }

            tablas.close();
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false, "Error actualizar BD");
        }
    }
    /**
     * These are the columns every "tabla_" + id data table must have. Only the column definitions
     * are used, and tabla_id is left unset.
     */
    ArrayList<BD_tabla> tablas_datos_definicion_parcial()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.campos_definiciones.add("reg_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sys_id_info TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("etiquetas TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sys_eti TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("timestamp INTEGER DEFAULT 0");
        tabla.add(ltabla);

        return tabla;
    }
    /**
     * This is the full column list of a "_des" description table. Boolean-like columns default to
     * the text 'true' or 'false'.
     */
    ArrayList<BD_tabla> tablas_datos_des_definicion()
    {
        ArrayList<BD_tabla> tabla = new ArrayList<BD_tabla>();
        BD_tabla ltabla;

        ltabla = new BD_tabla();
        ltabla.campos_definiciones.add("campo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_id TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("campo_alias TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("tipo TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("presentador TEXT DEFAULT '????'");
        ltabla.campos_definiciones.add("formato TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("varios TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("boton TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("listado TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("detalle TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("color TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("buscar TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("foto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("nuevaLinea TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("editable TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("pos INTEGER DEFAULT 0");
        ltabla.campos_definiciones.add("usar TEXT DEFAULT 'true'");
        ltabla.campos_definiciones.add("valor_defecto TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("relacionado TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("calculado TEXT DEFAULT 'false'");
        ltabla.campos_definiciones.add("formula TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("siguiente TEXT DEFAULT 'false'");
        ltabla.campos_definiciones.add("sug TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sug_tabla TEXT DEFAULT ''");
        ltabla.campos_definiciones.add("sug_campo TEXT DEFAULT ''");
        tabla.add(ltabla);

        return tabla;
    }

    /**
     * Replaces NULL with '' in every column of every table in the database, then logs how many
     * tables and columns were visited.
     */
    void tablas_quitar_NULL(P pc, int bd_id)
    {
        pc.donde("BD (tablas_quitar_NULL)");

        // The integrity check result is only logged. The repair below runs whatever it reports,
        // and only its first row is read.
        Cursor icheck = sql_res(pc.c(), "PRAGMA integrity_check" ,bd_id);
        icheck.moveToFirst();

        D.debug(pc.ci(), "#repair", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id  + ". <b>Integrity check:</b> " + icheck.getString(icheck.getColumnIndex("integrity_check")));
        icheck.close();

        // The NULL-clearing statements are collected first and run only after both cursors are
        // closed, so no table is changed while sqlite_master or table_info is still being read.
        List<String> q= new ArrayList<>();

        try
        {
            // These counts are used only for the closing log line.
            int t=0;
            int c=0;

            BD_datos fbd = BD_get_datos(pc.c(), bd_id);
            String table;
            String column;

            // An empty file path skips the whole repair, and the log then reports 0 tables and 0
            // columns.
            if (!fbd.path_archivo.equals("")) {
                Cursor tables = sql_res(pc.c(), "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name", bd_id);

                while (tables.moveToNext()) {
                    t += 1;
                    table = tables.getString(tables.getColumnIndex("name"));

                    String sql = "PRAGMA table_info('" + table + "')";
                    D.debug(pc.ci(), "#repair0", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla:</b> " + table);
                    Cursor campos = sql_res(pc.c(), sql, bd_id);

                    while (campos.moveToNext()) {
                        c += 1;
                        column = campos.getString(campos.getColumnIndex("name"));

                        sql = "UPDATE " + table + " SET " + column + "='' WHERE " + column + " IS NULL";
                        D.debug(pc.ci(), "#repair1", "<b>BD ID:</b> " + bd_id  + ". <b>Tabla:</b> " + table  + ". <b>Campo:</b> " + column  + ". <b>SQL:</b> " + sql);
                        q.add(sql);
                    }
                    campos.close();

                }
                tables.close();

                // db[bd_id] is used directly right after this, so BD_ini must leave that
                // connection open.
                BD_ini(pc.c(), bd_id);

                // The statements run inside one transaction, so the updates are committed together
                // at endTransaction.
                db[bd_id].beginTransaction();
                for (String query: q)
                {
                    db[bd_id].execSQL(query);
                }
                db[bd_id].setTransactionSuccessful();
                db[bd_id].endTransaction();

                // Clearing the list keeps these statements from being kept around after they have
                // run.
                q.clear();
            }
            D.debug(pc.ci(), "#t11", "<u>SALIENDO</u>. <b>BD:</b> " + bd_id  + ". <b>Tablas:</b> " + t + ". <b>Campos:</b> " + c);
        }
        catch (Exception ex)
        {
            D.error_Exception(pc.c(), ex, false);
        }
    }
}
