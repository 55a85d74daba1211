package com.selvaria.easy_database;

import android.database.Cursor;
import java.util.ArrayList;

public class Empresa {

    /**
     * For each sys_Tables row with use='true', this checks that its <id>_des table has every
     * column from tablas_des_definicion exactly once. Problems are only logged; nothing is changed
     * or returned. Only names are compared, not tipo.
     */
    public void tablas_des_comprobar(P p) {
        p.donde("Empresa (tablas_des_comprobar)");
        ArrayList<Campo_def> campo_def = tablas_des_definicion(p.c());
        //--TABLA DE CAMPOS

        //Recorro todas las tablas que se usan
        Cursor res = Ser.bd.sql_res(p.c(), "SELECT * FROM sys_Tables WHERE use = 'true'");
        D.debug(p.ci(), "#tdcc", "Total tablas a usar: " + res.getCount() + ". SQL: " + "SELECT * FROM sys_Tables WHERE use = 'true'");
        while (res.moveToNext()) {
            String tabla_id = res.getString(res.getColumnIndex("table_id")) + "_des";
            D.debug(p.ci(), "#tdcc", "Comprobar tabla: " + tabla_id);

            //Voy comprobando uno por uno los campos
            for (int i = 0; i < campo_def.size(); i++) {
                //Compruebo
                Cursor res_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info(" + tabla_id + ")");
                int campo_encontrado = 0;
                while (res_campos.moveToNext()) {
                    if (res_campos.getString(res_campos.getColumnIndex("name")).equals(campo_def.get(i).campo_id)) {
                        campo_encontrado++;
                    }
                }
                res_campos.close();

                //BIEN
                if (campo_encontrado == 1) {
                    continue;
                }

                //NO BIEN
                D.debug(p.ci(), "#tdcbm", "PROBLEMA. Tabla: " + tabla_id + ". Campo: " + campo_def.get(i).campo_id + ". Encontrado: " + campo_encontrado);
            }
        }
        res.close();
    }

    /**
     * This is the fixed set of 14 columns every _des table must have. tipo is filled in, but
     * tablas_des_comprobar does not read it.
     */
    ArrayList<Campo_def> tablas_des_definicion(P p) {
        p.donde("Empresa (tablas_des_definicion)");
        ArrayList<Campo_def> campo_def = new ArrayList<>();

        Campo_def campo_def1 = new Campo_def();
        campo_def1.campo_id = "position";
        campo_def1.tipo = "INTEGER";
        campo_def.add(campo_def1);

        Campo_def campo_def2 = new Campo_def();
        campo_def2.campo_id = "group_id";
        campo_def2.tipo = "TEXT";
        campo_def.add(campo_def2);

        Campo_def campo_def3 = new Campo_def();
        campo_def3.campo_id = "field_id";
        campo_def3.tipo = "TEXT";
        campo_def.add(campo_def3);

        Campo_def campo_def4 = new Campo_def();
        campo_def4.campo_id = "type";
        campo_def4.tipo = "TEXT";
        campo_def.add(campo_def4);

        Campo_def campo_def5 = new Campo_def();
        campo_def5.campo_id = "use";
        campo_def5.tipo = "TEXT";
        campo_def.add(campo_def5);

        Campo_def campo_def6 = new Campo_def();
        campo_def6.campo_id = "unique";
        campo_def6.tipo = "TEXT";
        campo_def.add(campo_def6);

        Campo_def campo_def7 = new Campo_def();
        campo_def7.campo_id = "description";
        campo_def7.tipo = "TEXT";
        campo_def.add(campo_def7);

        Campo_def campo_def8 = new Campo_def();
        campo_def8.campo_id = "default_value";
        campo_def8.tipo = "TEXT";
        campo_def.add(campo_def8);

        Campo_def campo_def9 = new Campo_def();
        campo_def9.campo_id = "search";
        campo_def9.tipo = "TEXT";
        campo_def.add(campo_def9);

        Campo_def campo_def10 = new Campo_def();
        campo_def10.campo_id = "parent_view";
        campo_def10.tipo = "TEXT";
        campo_def.add(campo_def10);

        Campo_def campo_def11 = new Campo_def();
        campo_def11.campo_id = "list_view";
        campo_def11.tipo = "TEXT";
        campo_def.add(campo_def11);

        Campo_def campo_def12 = new Campo_def();
        campo_def12.campo_id = "record_view";
        campo_def12.tipo = "TEXT";
        campo_def.add(campo_def12);

        Campo_def campo_def13 = new Campo_def();
        campo_def13.campo_id = "import";
        campo_def13.tipo = "TEXT";
        campo_def.add(campo_def13);

        Campo_def campo_def14 = new Campo_def();
        campo_def14.campo_id = "presenter";
        campo_def14.tipo = "TEXT";
        campo_def.add(campo_def14);

        return campo_def;
    }

    /**
     * *************************************************************************
     * COMPROBAR SI TABLA EXISTE
     **************************************************************************/
    boolean tabla_existe_realmente(P p, String tabla) {
        p.donde("Empresa (tabla_datos_existe_realmente)");
        boolean existe = false;
        int count = 0;
        try {

            //CHEQUEO EN BASE DE DATOS
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='" + tabla + "')";
            // This queries db_assets directly. The name is compared with '=', so it must match
            // exactly as stored.
            Cursor cursor = Ser.bd.db_assets.rawQuery(sql, null);
            if (!cursor.moveToFirst()) {
                return false;
            }
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            // Any exception is logged and the method reports false.
            D.error_Exception(p.c(), e, false, "Error tabla existe realmente");
        }
        if (count > 0) {
            existe = true;
        }
        return existe;
    }

    /**
     * Devuelve siempre el resultado como correcto, con el aviso de valores duplicados en el html
     */
    Tablas_comprobar tablas_comprobar(P p) {
        p.donde("Empresa (tablas_comprobar)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#locoge", "<u>ENTRANDO</u>");

        // bien is never set to false, and the html always carries the warning image and the
        // "Empresa_Valores_duplicados_No" text.
        Tablas_comprobar out = new Tablas_comprobar();
        boolean bien = true;
        String html = "";
        html += "<div align='center'><br>";
        html += "<img src='graficos/warning.png' style='width:5em'>";
        html += "<br><br>";
        html += cli.g.lg(p.c(), "Empresa_Valores_duplicados_No") + "<br><br><br>";

        out.bien = bien;
        out.html = html;
        return out;
    }

    /**
     * *************************************************************************
     * Crear TABLAS antiguas y registrarlas en la tabla TABLAS
     **************************************************************************/
    void tablas_crear_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_crear_old)");
        D.debug(p.ci(), "#empresa66", "<u>ENTRANDO</u>. <b>Crear tablas</b>");
        try {
            Cli cli = Ser.cli[p.pd.cid];

            for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
                String consult_create = ("CREATE TABLE IF NOT EXISTS tabla_" + bd_datos_tabla.tabla_id + " (");
                consult_create += "sys_id_info TEXT DEFAULT '', timestamp TEXT DEFAULT '', etiquetas TEXT DEFAULT '',  sys_eti TEXT DEFAULT '', ";

                //CAMPOS
                int campos_definiciones_size = bd_datos_tabla.campos_definiciones.size();
                // At least one field definition is required, because the parenthesis that closes
                // the CREATE is added only after the last one.
                for (int i = 0; i < campos_definiciones_size; i++) {
                    // Only the text before the first ';' is SQL. For example, "ammount REAL
                    // DEFAULT 0;real;label;{...}" contributes "ammount REAL DEFAULT 0".
                    consult_create += bd_datos_tabla.campos_definiciones.get(i).split(";")[0];
                    if (i == campos_definiciones_size - 1) {
                        consult_create += ")";
                    } else {
                        consult_create += ", ";
                    }
                }


                //Create
                D.debug(p.ci(), "#empresa11", "<b>Creando la tabla:</b> " + bd_datos_tabla.tabla_id + ". <b>SQL:</b> " + consult_create);
                // The CREATE runs on the working database cli.bd_id_trabajo, while the
                // registration row below goes through the two-argument call.
                Ser.bd.sql(p.c(), consult_create, cli.bd_id_trabajo);

                //Añado la nueva tabla
                String sql = "INSERT INTO tablas ("
                        + "tabla_id, "
                        + "tabla_alias, "
                        + "presentador, "
                        + "registros, "
                        + "hal, "
                        + "last, "
                        + "buscar_todo"
                        + ") VALUES ("
                        + "'" + bd_datos_tabla.tabla_id + "', "
                        + "'" + bd_datos_tabla.tabla_id + "', "
                        + "'" + bd_datos_tabla.tabla_pre + "', "
                        + "'', "
                        + "'', "
                        + "'', "
                        + "'true'"
                        + ")";
                D.debug(p.ci(), "#empresa11", "<b>Insertando nueva tabla en TABLAS:</b> " + sql + ". ");
                Ser.bd.sql(p.c(), sql);
            }
        } catch (Exception e) {
            // One catch wraps the whole loop, so a failure stops the remaining tables. Tables
            // already handled stay created and registered.
            D.error_Exception(p.c(), e, false);
        }
    }

    /**
     * TABLAS antiguas: almacenes, inventario fisico y articulos.
     * Cada campo se define como "definicion SQL;tipo;presentador[;formato]"
     */
    ArrayList<BD_tabla> tablas_BD_empresa_definicion_old(P p) {
        p.donde("Empresa (tablas_BD_empresa_definicion_old)");
        Cli cli = Ser.cli[p.pd.cid];
        ArrayList<BD_tabla> bd_define = new ArrayList<>();
        BD_tabla bd_datos_tabla1 = new BD_tabla();

        //ALMACENES
        bd_datos_tabla1 = new BD_tabla();
        bd_datos_tabla1.tabla_id = "stores";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Almacenes");
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("description TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Descripcion"));
        bd_define.add(bd_datos_tabla1);

        //INVENTARIO FISICO
        bd_datos_tabla1 = new BD_tabla();
        bd_datos_tabla1.tabla_id = "physical_inventory";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Inventario_fisico");
        bd_datos_tabla1.campos_definiciones.add("store_reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Almacen"));
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("barcode TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Barcode"));
        // The fourth part is the format, a JSON text asking for 2 decimals.
        bd_datos_tabla1.campos_definiciones.add("ammount REAL DEFAULT 0;real;" + cli.g.lg(p.c(), "Cantidad") + ";{\"numero_decimales\":\"2\"}");
        bd_define.add(bd_datos_tabla1);

        //ARTICULOS
        bd_datos_tabla1 = new BD_tabla();
        bd_datos_tabla1.tabla_id = "items";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Articulos");
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("barcode TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Barcode"));
        bd_datos_tabla1.campos_definiciones.add("description TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Descripcion"));
        bd_define.add(bd_datos_tabla1);

        return bd_define;
    }

    /**
     * *************************************************************************
     * Crear TABLAS. Copio la plantilla de assets y creo cada tabla en uso
     * a partir de los campos de su tabla _des
     **************************************************************************/
    void tablas_datos_crear(P p) {
        p.donde("Empresa (tablas_datos_crear)");
        D.debug(p.ci(), "#empresa66", "<u>ENTRANDO</u>. <b>Crear tablas</b>");
        Cli cli = Ser.cli[p.pd.cid];

        try {
            //COPIO PLANTILLA
            Ser.bd.BD_template_assets_copy(p.c(), cli.f_bd_crear.bd_path, cli.f_bd_crear.bd_archivo);
            Ser.bd.BD_assets_ini(p.c());

            String tabla_id_des = "";

            //Recorro las tablas
            Cursor res = Ser.bd.db_assets.rawQuery("SELECT * FROM sys_Tables WHERE (use = 'true')", null);
            D.debug(p.ci(), "#empresa11", "Total tablas crear: " + res.getCount());
            while (res.moveToNext()) {
                String tabla_id = res.getString(res.getColumnIndex("table_id"));
                tabla_id_des = res.getString(res.getColumnIndex("table_id")) + "_des";
                // A table is created only when sys_Tables marks it use='true' and its <id>_des
                // table exists; the others are only logged.
                if (tabla_existe_realmente(p.c(), tabla_id_des)) {
                    D.debug(p.ci(), "#empresa11", "Tabla ID _des: " + tabla_id_des + ". SI existe. Tabla ID: " + tabla_id + ". Tabla " + tabla_id + " existe: " + tabla_existe_realmente(p.c(), tabla_id));
                    //Si la tabla des existe entonces creo la tabla
                    if (tabla_existe_realmente(p.c(), tabla_id_des)) {
                        StringBuilder consult_create = new StringBuilder();
                        // Because of IF NOT EXISTS, a rerun leaves an existing table and its
                        // columns unchanged.
                        consult_create.append("CREATE TABLE IF NOT EXISTS " + tabla_id + " (");
                        // These three system columns come before the fields read from the _des
                        // table.
                        consult_create.append("sys_id TEXT DEFAULT '', sys_timestamp_created TEXT DEFAULT '', sys_tags TEXT DEFAULT '',  ");

                        String sql_search = "SELECT * FROM " + tabla_id_des;
                        Cursor res_campos = Ser.bd.db_assets.rawQuery(sql_search, null);
                        int total_campos = res_campos.getCount();
                        int contador = 0;
                        while (res_campos.moveToNext()) {
                            contador++;
                            String campo_id = res_campos.getString(res_campos.getColumnIndex("field_id"));
                            String type = res_campos.getString(res_campos.getColumnIndex("type"));
                            String default_value = res_campos.getString(res_campos.getColumnIndex("default_value"));
                            D.debug(p.ci(), "#empresa11", "Tabla ID: " + tabla_id_des + ". Campo ID: " + campo_id + ". Tipo: " + type);
                            int tipo_ok = -1;
                            // Types are matched case-sensitively, and "date" and "integer" both
                            // become INTEGER columns. Any other value leaves tipo_ok at -1 and
                            // appends no definition for that row. A null type throws in the
                            // switch; the outer catch logs it and no further tables are created.
                            switch (type) {
                                case "date":
                                    tipo_ok = 1;
                                    break;
                                case "real":
                                    tipo_ok = 3;
                                    break;
                                case "text":
                                    tipo_ok = 0;
                                    break;
                                case "integer":
                                    tipo_ok = 2;
                                    break;
                            }
                            switch (tipo_ok) {
                                case 0: {
                                    // The default is always written as a quoted literal, even for
                                    // INTEGER and REAL columns. A null default_value is
                                    // concatenated as the text null.
                                    consult_create.append(campo_id + " TEXT DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 1: {
                                    consult_create.append(campo_id + " INTEGER DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 2: {
                                    consult_create.append(campo_id + " INTEGER DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 3: {
                                    consult_create.append(campo_id + " REAL DEFAULT '" + default_value + "'");
                                    break;
                                }
                            }
                            //Final campo o no segun sea el total
                            if (contador == total_campos) {
                                consult_create.append(")");
                            } else {
                                consult_create.append(", ");
                            }
                        }

                        D.debug(p.ci(), "#empresa11", "<b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Creando la tabla:</b> " + tabla_id + ". <b>SQL:</b> " + consult_create);
                        Ser.bd.db_assets.execSQL(consult_create.toString());
                        //Compruebo que creo la tabla fisica
                        boolean existe = tabla_existe_realmente(p.c(), tabla_id);
                        if (existe) {
                            D.debug(p.ci(), "#empresa11", "<b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Tabla ID existe realmente:</b> " + tabla_id);
                        }
                    }
                } else {
                    D.debug(p.ci(), "#empresa11", "Tabla ID: " + tabla_id_des + ". NO existe");
                }
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    void tablas_datos_crear_old(P p) {
        p.donde("Empresa (tablas_datos_crear_old)");
        //Creo tablas
        ArrayList<BD_tabla> bd_datos_tablas = tablas_BD_empresa_definicion_old(p.c());
        tablas_crear_old(p.c(), bd_datos_tablas);

        //tabla DES
        tablas_des_crear_old(p.c(), bd_datos_tablas);
        tablas_des_rellenar_old(p.c(), bd_datos_tablas);
    }

    /**
     * *************************************************************************
     * tabla DESCRIPCION. CREO TABLA independiente
     **************************************************************************/
    void tablas_des_crear_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_des_crear_old)");
        Cli cli = Ser.cli[p.pd.cid];

        for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
            //tabla DES
            cli.tb.tabla_des_crear(p.c(), bd_datos_tabla.tabla_id);
        }
    }

    /**
     * *************************************************************************
     * RELLENO TABLA CAMPOS DESCRIPCION
     **************************************************************************/
    void tablas_des_rellenar_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_des_rellenar_old)");
        for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
            int campos_definiciones_size = bd_datos_tabla.campos_definiciones.size();
            for (int i = 0; i < campos_definiciones_size; i++) {
                // The parts are [0] the SQL definition, [1] the type, [2] the presenter and [3] an
                // optional format. Fewer than three parts throws here. Localized labels and the
                // format must not contain ';', or the parts shift.
                String[] campo_info = bd_datos_tabla.campos_definiciones.get(i).split(";");
                // Only a definition that ends exactly in "UNIQUE" is marked #unique#.
                boolean ends_with_unique = campo_info[0].endsWith("UNIQUE");

                String unico = "";
                if (ends_with_unique) {
                    unico = "#unique#";
                }

                //Solo se listan los cuatro primeros campos
                String listar = "true";
                // i is zero-based, so positions 0 to 3 are listed and later ones are not. All the
                // shown tables have four fields or fewer, so every field is listed.
                if (i > 3) {
                    listar = "false";
                }

                //Solo me quedo con el campo ID. Sin DEFAULT
                String campo_des[] = campo_info[0].split(" ");

                //CAMPO
                D.debug(p.ci(), "#crear", "Campo info: " + campo_info[0] + ". Campo info cachos: " + campo_info.length);
                String type = campo_info[1];
                String presentador = campo_info[2];
                String formato = "";
                if (campo_info.length == 4) {
                    formato = campo_info[3];
                }

                // Rows go into "tabla_" + id + "_des". pos stores the zero-based i, so it follows
                // the order of campos_definiciones and therefore the column order of the CREATE in
                // tablas_crear_old. There is no catch in this method.
                String sql = "INSERT INTO tabla_" + bd_datos_tabla.tabla_id + "_des ("
                        + "campo, "
                        + "campo_id, "
                        + "campo_alias, "
                        + "presentador, "
                        + "tipo, "
                        + "formato, "
                        + "varios, "
                        + "boton, "
                        + "listado, "
                        + "pos, "
                        + "buscar"
                        + ") VALUES ("
                        + "'" + campo_des[0] + "'," //CAMPO
                        + "'" + campo_des[0] + "'," //CAMPO ID
                        + "'" + campo_des[0] + "'," //CAMPO ALIAS
                        + "'" + presentador + "'," //PRE presentador
                        + "'" + type + "'," //tipo
                        + "'" + formato + "'," //formato
                        + "'" + unico + "',"//#unique# si es unico o no.
                        + "''," //Boton no uso
                        + "'" + listar + "', " // Listado
                        + i + ", "//pos
                        + "'true');";//se puede buscar
                D.debug(p.ci(), "#business778", "<b>SQL des insert:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

            }
        }
    }


    String tratar(P p) {
        p.donde("Empresa (tratar)");
        Cli cli = Ser.cli[p.pd.cid];
        String tabla = cli.g.valor(p.c(), "tabla");
        String campo_id = cli.g.valor(p.c(), "campo_id");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#busi", "<u>ENTRANDO</u>. Tabla: " + tabla + ". Campo ID: " + campo_id + ". Valor: " + valor);
        BD bd = Ser.bd;
        String sql = "";
        // Only these six keys are stored with BD_memo_in and have their dependent "__" variables
        // cleared afterwards.
        if (tabla.equals("BD_business_table_Customers")
                || tabla.equals("BD_business_tabla_fras_clientes")
                || tabla.equals("BD_business_tabla_fras_clientes_detalle")
                || tabla.equals("BD_business_tabla_proveedores")
                || tabla.equals("BD_business_tabla_fras_proveedores")
                || tabla.equals("BD_business_tabla_fras_proveedores_detalle")) {

            bd.BD_memo_in(p.c(), tabla, valor);

            // LIKE treats '_' as a one-character wildcard, so tabla + "__%" matches the table name
            // followed by at least two more characters of any kind, such as
            // "BD_business_table_Customers__id_cliente". The underscores inside the table name are
            // wildcards too. A variable equal to the bare table name has no extra characters, so
            // it is not cleared.
            sql = "UPDATE memo SET valor='' WHERE variable LIKE '" + tabla + "__%'";
            D.debug(p.ci(), "#busi", "Vacio campos penden de tabla. <b>SQL actualizar:</b> " + sql);
            Ser.bd.sql(p.c(), sql);
        }
        if (tabla.equals("BD business cliente detalles")) {
            String cliente_id = cli.g.valor(p.c(), "cliente_id");
            String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
            String total = cli.g.valor(p.c(), "detalle");
        }
        if (tabla.equals("BD business cliente compra")) {
            String cliente_id = cli.g.valor(p.c(), "cliente_id");
            String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
        }

        // An empty campo_id skips this step. Otherwise the memo row for the variable is updated if
        // one exists and inserted if not. A null valor is concatenated as the text null.
        if (!campo_id.equals("")) {
            //Comillas escapadas para los literales SQL
            String campo_id_sql = campo_id.replace("'", "''");
            String valor_sql = valor == null ? null : valor.replace("'", "''");
            sql = "SELECT * FROM memo WHERE (variable='" + campo_id_sql + "')";
            Cursor res = Ser.bd.sql_res(p.c(), sql);
            if (res.getCount() > 0) {
                sql = "UPDATE memo SET valor='" + valor_sql + "' WHERE variable='" + campo_id_sql + "'";
                D.debug(p.ci(), "", "<b>SQL actualizar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            } else {
                sql = "INSERT INTO memo (variable, valor) VALUES ('" + campo_id_sql + "', '" + valor_sql + "')";
                D.debug(p.ci(), "", "<b>SQL insertar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }
        }

        if (tabla.equals("BD business proveedor detalles")) ;
        if (tabla.equals("BD business proveedor vende")) ;

        // The settings screen is returned whichever branches ran.
        return pantalla_ajustes(p.c());
    }

    /**
     * This is read-only. It joins the memo values for customers, customer invoices and invoice
     * detail, separated by ". ". A missing key shows whatever BD_memo returns for it.
     */
    String variables(P p) {
        p.donde("Empresa (variables)");
        String html = "";

        //TABLA clientes
        html += "<b>Tabla clientes:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_Customers");
        html += ". <b>Tabla clientes. ID cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_Customers__id_cliente");
        html += ". <b>Tabla clientes. Presentador cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_Customers__presentador");

        //TABLA fras clientes
        html += ". <b>Tabla facturas clientes:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes");
        html += ". <b>Tabla facturas clientes. ID cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente");
        html += ". <b>Tabla facturas clientes. ID fra:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra");
        html += ". <b>Tabla facturas clientes. Fecha:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha");
        html += ". <b>Tabla facturas clientes. Importe:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__importe");

        //TABLA fras clientes detalle
        html += ". <b>Tabla facturas clientes detalle:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle");
        html += ". <b>Tabla facturas clientes detalle. ID fra:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra");
        html += ". <b>Tabla facturas clientes detalle. Detalle:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle");
        html += ". <b>Tabla facturas clientes detalle. Cantidad:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad");
        html += ". <b>Tabla facturas clientes detalle. Precio:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio");
        return html;
    }


}
