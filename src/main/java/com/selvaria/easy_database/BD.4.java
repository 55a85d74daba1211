package com.selvaria.easy_database;

import android.database.Cursor;

import java.io.File;
import java.net.Socket;

public class BD {

    // Crear una base de datos sin argumentos
    // Los datos vienen preparados en cli.f_bd_crear
    int BD_nueva(P ctx, int bd_id_nueva) {
        ctx.donde("BD (BD_nueva)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            D.debug(ctx.ci(), "#bd_nueva", "<u>ENTRANDO</u>. <b>Tipo:</b> " + cli.f_bd_crear.bd_tipo + ". <b>Archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Path destino:</b> " + cli.f_bd_crear.bd_path + ". <b>Presentador:</b> " + cli.f_bd_crear.bd_presentador + ". <b>Reemplazar:</b> " + cli.f_bd_crear.reemplazar );

            // path para guardar la nueva base de datos
            if (cli.f_bd_crear.bd_path.equals("")) {
                cli.f_bd_crear.bd_path = Device.almacenamiento_interno_privado_path();
            }

            // Buscar un presentador no repetido
            if (!cli.f_bd_crear.reemplazar.equals("true")) {
                boolean pre_repetido = true;
                String sufijo = "";
                for (int i = 1; pre_repetido; i++) {
                    if (BD_presentador_existe(ctx.c(), cli.f_bd_crear.bd_presentador + sufijo)) {
                        sufijo = "_" + i;
                    } else {
                        pre_repetido = false;
                    }
                }
                cli.f_bd_crear.bd_presentador += sufijo;
            }

            // bd ID (solo en caso de una nueva, no si es una recreación; en ese caso ya debe traer bd_id_nueva)
            if ((cli.f_bd_crear.bd_archivo.equals("")) || (bd_id_nueva == -1)) {
                bd_id_nueva = BDs_libre_ID(ctx.c());

                // Nombre del archivo
                if (cli.f_bd_crear.bd_archivo.equals("")) {
                    if (cli.f_bd_crear.bd_tipo.equals("")) {
                        cli.f_bd_crear.bd_archivo = "ed_database_" + bd_id_nueva + ".sqlite";
                    } else {
                        cli.f_bd_crear.bd_archivo = "ed_business_" + bd_id_nueva + ".sqlite";
                    }
                }
            }
            D.debug(ctx.ci(), "#bd_nueva", "<b>BD path:</b> " + cli.f_bd_crear.bd_path + ". <b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>BD presentador:</b> " + cli.f_bd_crear.bd_presentador + ". <b>Reemplazar:</b> " + cli.f_bd_crear.reemplazar );

            if (cli.f_bd_crear.reemplazar.equals("true")) {

                // Seleccionar previamente la base de datos para buscar donde se guardaba y poder guardar la nueva ahí
                String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "')";
                Cursor db_res = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                String path_anterior = "";
                while (db_res.moveToNext()) {
                    db_res.getString(db_res.getColumnIndex("bd_id"));
                    path_anterior = db_res.getString(db_res.getColumnIndex("path"));
                    String archivo_anterior = db_res.getString(db_res.getColumnIndex("fichero_sqlite"));
                    // Borrar el archivo
                    File f = new File(path_anterior + "/" + archivo_anterior);
                    if (f.exists()) {
                        f.delete();
                        D.debug(ctx.ci(), "#ree", "Borrando el archivo físico: " + path_anterior + "/" + archivo_anterior);
                    }
                }
                db_res.close();

                // Borrarla de la tabla
                String sql_bor = "DELETE FROM bds WHERE (bd_pre='" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "')";
                D.debug(ctx.ci(), "#nueva #ree", "Reemplazar. Borrando la BD existente: " + sql_bor);
                Ser.bd_sys.sql(ctx.c(), sql_bor);

                // Mover el archivo de download al path donde estaba el anterior
                D.debug(ctx.ci(), "#nueva #ree", "Moviendo de download al anterior. De " + cli.f_bd_crear.bd_path + " a " + path_anterior);
                if (!path_anterior.equals("")) {
                    cli.archivos.archivo_mover(ctx.c(), cli.f_bd_crear.bd_path, cli.f_bd_crear.bd_archivo, path_anterior );
                    cli.f_bd_crear.bd_path = path_anterior;
                }
            }

            // Crear el registro en la base de datos general
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            String sql_nue = "INSERT INTO bds (bd_id, bd_alias, bd_pre, bd_tipo, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar) " +
                    "VALUES (" +
                        "" + bd_id_nueva + ", " +
                        "'" + bd_id_nueva + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_presentador) + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_tipo) + "', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_archivo) + "', " +
                        "'memoria', " +
                        "'" + BDst(ctx.c(), cli.f_bd_crear.bd_path) + "', " +
                        "'" + (new Device()).dispositivo_ID() + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " +
                        "'" + ftp_contra + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "'" +
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bd_nueva", "<b>SQL crear nueva BD:</b> " + (ftp_contra.isEmpty() ? sql_nue : sql_nue.replace("'" + ftp_contra + "'", "'***'")) );
            Ser.bd_sys.sql(ctx.c(), sql_nue);

            BD_actualizar(ctx.c(), bd_id_nueva);

            // Activar
            BD_activar(ctx.c(), bd_id_nueva);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
            bd_id_nueva = 0;
        }

        D.debug(ctx.ci(), "#nueva", "<u>SALIENDO</u>. <b>BD ID nueva:</b> " + bd_id_nueva );

        return bd_id_nueva;
    }

    // Crear una base de datos (versión anterior)
    int BD_nueva_old(P ctx, String bd_tipo, String bd_path, String bd_archivo, String bd_presentador, String reemplazar) {
        ctx.donde("BD (BD_nueva_old)");
        Cli cli = Ser.cli[ctx.pd.cid];
        int bd_id = 0;
        try {

            D.debug(ctx.ci(), "#bd_crear", "<u>ENTRANDO</u>. <b>Tipo:</b> " + bd_tipo + ". <b>Archivo:</b> " + bd_archivo + ". <b>Path:</b> " + bd_path + ". <b>Presentador:</b> " + bd_presentador + ". <b>Reemplazar:</b> " + reemplazar );

            // path para guardar la nueva base de datos
            String bd_path_destino = "";
            if (bd_path.equals("")) {
                bd_path_destino = Device.almacenamiento_interno_privado_path();
            } else {
                bd_path_destino = bd_path;
            }

            // Buscar un presentador no repetido
            String bd_presentador_nuevo = "";
            if (!reemplazar.equals("true")) {
                boolean pre_repetido = true;
                String sufijo = "";
                for (int i = 1; pre_repetido; i++) {
                    if (BD_presentador_existe(ctx.c(), bd_presentador + sufijo)) {
                        sufijo = "_" + i;
                    } else {
                        pre_repetido = false;
                    }
                }
                bd_presentador_nuevo = bd_presentador + sufijo;
            } else {
                bd_presentador_nuevo = bd_presentador;
            }

            // bd ID que corresponda
            bd_id = BDs_libre_ID(ctx.c());

            // Nombre del archivo
            String bd_archivo_destino = "";
            if (bd_archivo.equals("")) {
                bd_archivo_destino = "ed_database_" + bd_id + ".sqlite";
            } else {
                bd_archivo_destino = bd_archivo;
            }

            D.debug(ctx.ci(), "#bd_crear", "<b>BD ID nueva:</b> " + bd_id + ". " + "<b>BD archivo:</b> " + bd_archivo_destino + ". <b>BD presentador:</b> " + bd_presentador_nuevo + ". <b>Reemplazar:</b> " + reemplazar );
            if (reemplazar.equals("true")) {

                // Seleccionar previamente la base de datos para buscar donde se guardaba y poder guardar la nueva ahí
                String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), bd_presentador_nuevo) + "')";
                Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                String path_anterior = "";
                while (db_sel.moveToNext()) {
                    db_sel.getString(db_sel.getColumnIndex("bd_id"));
                    path_anterior = db_sel.getString(db_sel.getColumnIndex("path"));
                    String archivo_anterior = db_sel.getString(db_sel.getColumnIndex("fichero_sqlite"));
                    // Borrar el archivo
                    File f = new File(path_anterior + "/" + archivo_anterior);
                    if (f.exists()) {
                        f.delete();
                        D.debug(ctx.ci(), "#ree", "Borrando el archivo físico: " + path_anterior + "/" + archivo_anterior);
                    }
                }
                db_sel.close();

                // Borrarla de la tabla
                String sql_bor = "DELETE FROM bds WHERE (bd_pre='" + BDst(ctx.c(), bd_presentador_nuevo) + "')";
                D.debug(ctx.ci(), "#nueva #ree", "Reemplazar. Borrando la BD existente: " + sql_bor);
                Ser.bd_sys.sql(ctx.c(), sql_bor);

                // Mover el archivo de download al path donde estaba el anterior
                D.debug(ctx.ci(), "#nueva #ree", "Moviendo de download al anterior. De " + bd_path_destino + " a " + path_anterior);
                if (!path_anterior.equals("")) {
                    cli.archivos.archivo_mover(ctx.c(), bd_path_destino, bd_archivo_destino, path_anterior );
                    bd_path_destino = path_anterior;
                }
            }

            // Crear el registro en la base de datos general
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            String sql_nue = "INSERT INTO bds (bd_id, bd_alias, bd_pre, bd_tipo, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar) " +
                    "VALUES (" +
                        "" + bd_id + ", " +
                        "'" + bd_id + "', " +
                        "'" + BDst(ctx.c(), bd_presentador_nuevo) + "', " +
                        "'" + BDst(ctx.c(), bd_tipo) + "', " +
                        "'" + BDst(ctx.c(), bd_archivo_destino) + "', " +
                        "'memoria', " +
                        "'" + BDst(ctx.c(), bd_path_destino) + "', " +
                        "'" + (new Device()).dispositivo_ID() + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " +
                        "'" + ftp_contra + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " +
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "'" +
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bd_nueva", "<b>SQL crear nueva BD:</b> " + (ftp_contra.isEmpty() ? sql_nue : sql_nue.replace("'" + ftp_contra + "'", "'***'")) );
            Ser.bd_sys.sql(ctx.c(), sql_nue);

            BD_actualizar(ctx.c(), bd_id);

            // Activar
            BD_activar(ctx.c(), bd_id);

            // Crear carpetas nuevas
            if (!reemplazar.equals("true")) {
                cli.archivos.carpetas_por_defecto_crear(ctx.c(), "" + bd_id);
            }

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
            bd_id = 0;
        }

        D.debug(ctx.ci(), "#nueva", "<u>SALIENDO</u>. <b>BD ID nueva:</b> " + bd_id );

        return bd_id;
    }

    // Comprobar si existe alguna base de datos con ese presentador
    boolean BD_presentador_existe(P ctx, String pre) {
        ctx.donde("BD (BD_presentador_existe)");
        boolean existe = false;
        try {
            String sql_sel = "SELECT * FROM bds WHERE (bd_pre='" + BDst(ctx.c(), pre) + "')";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            existe = db_sel.getCount() > 0;
            db_sel.close();
        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
        return existe;
    }

    // Si no existe crear la primera base de datos para guardar todo
    void BD_primera_crear(P ctx) {
        ctx.donde("BD (BD_primera_crear)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            D.debug(ctx.ci(), "#crear", "<u>ENTRANDO</u>");
            // Crear en la tabla el registro de la primera base de datos
            String pre = cli.g.lg(ctx.c(), "bd") + " 1";
            String path = Device.almacenamiento_interno_privado_path();
            String ftp_contra = BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_contra")));
            String sql_ins = "INSERT INTO bds (bd_id, bd_alias, bd_pre, fichero_sqlite, ubicacion, path, owner, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar, historial) " +
                    "VALUES (" +
                        "1, " + // bd_id
                        "'1', " + // bd_alias
                        "'" + BDst(ctx.c(), pre) + "', " + // BD presentador
                        "'ed_database_1.sqlite', " + // BD archivo
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("base_datos"))) + "', " + // ubicacion
                        "'" + BDst(ctx.c(), path) + "', " + // path
                        "'" + (new Device()).dispositivo_ID() + "', " + // owner
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_servidor"))) + "', " + // FTP servidor
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_usuario"))) + "', " + // FTP usuario
                        "'" + ftp_contra + "', " + // FTP contraseña
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("ftp_puerto"))) + "', " + // FTP puerto
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_subir"))) + "', " + // acción del botón subir
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("boton_bajar"))) + "', " + // acción del botón bajar
                        "'" + BDst(ctx.c(), String.valueOf(cli.g.memo("historial"))) + "'" + // historial activo o no
                    ")";
            // La contraseña FTP no se muestra en la depuración
            D.debug(ctx.ci(), "#bds #crear", "<b>SQL la bd:</b> " + (ftp_contra.isEmpty() ? sql_ins : sql_ins.replace("'" + ftp_contra + "'", "'***'")) );
            Ser.bd_sys.sql(ctx.c(), sql_ins);

            // Activar la nueva base de datos recién creada
            BD_activar(ctx.c(), 1);

            // Crear las carpetas por defecto
            cli.archivos.carpetas_por_defecto_crear(ctx.c(), ""+cli.bd_id_trabajo);

            // Crear la tabla notas
            cli.tb.tabla_notas_crear(ctx.c());

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
    }

    // Enviar al cliente una copia de la base de datos pedida
    void ED_servidor_BD_a_cliente(P ctx, Socket sck) {
        ctx.donde("BD (ED_servidor_BD_a_cliente)");
        Cli cli = Ser.cli[ctx.pd.cid];
        try {
            // Nombre del archivo
            String bd_archivo = cli.g.valor(ctx.c(), "archivo");

            // Sacar la información de la base de datos
            String sql_sel = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(ctx.c(), bd_archivo) + "')";
            Cursor res_bd = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            int bd_id = -1;
            if (res_bd.getCount() > 0) {
                res_bd.moveToFirst();
                bd_id = res_bd.getInt(res_bd.getColumnIndex("bd_id"));
            }
            res_bd.close();

            BD_datos f_bd = BD_get_datos(ctx.c(), bd_id);
            D.debug(ctx.ci(), "#bddes", "<u>ENTRANDO</u>. <b>Archivo:</b> " + bd_archivo + ". <b>BD ID:</b> " + bd_id + ". <b>BD presentador:</b> " + f_bd.presentador + ". <b>BD archivo:</b> " + f_bd.archivo + ". <b>BD path_archivo:</b> " + f_bd.path_archivo);

            // Si no existe la base de datos cancelar
            if (bd_id == -1) {
                return;
            }

            // Hacer una copia de la base de datos
            f_bd = BD_backup(ctx.c(), bd_id, false);

            // Enviar el archivo
            cli.archivos.archivo_a_cliente_web_o_ed(ctx.c(), sck, f_bd.path_archivo_copia, "sqlite", true);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
    }

    // Contar cuantas tablas tiene una base de datos
    int BD_tablas_nu(P ctx, int bd_id) {
        ctx.donde("BD (BD_tablas_nu)");
        Cli cli = Ser.cli[ctx.pd.cid];
        // Si es business no va a tener la tabla tablas, usará sys_Tables
        String tabla_tablas = BD_tipo(ctx.c(), bd_id).equals("business") ? "sys_Tables" : "tablas";
        int res = 0;

        try {
            String consulta = "SELECT * FROM " + tabla_tablas;
            Cursor res_bd = sql_res(ctx.c(), consulta);
            res = res_bd.getCount();
            res_bd.close();
        } catch (Exception e) {
            D.debug(ctx.ci(), "#nuta #ree", "<b>BD ID:</b> " + bd_id, "error");
            D.error_Exception(ctx.c(), e, false, "Error tablas nu");
            return 0;
        }

        D.debug(ctx.ci(), "#nuta #ree", "<u>SALIENDO</u>. <b>BD ID:</b> " + bd_id + ". <b>Tablas:</b> " + res);
        return res;
    }

    // Comprobar el tipo de base de datos: generica o business
    String BD_tipo(P ctx, int bd_id) {
        ctx.donde("BD (BD_tipo)");
        String res = "generica";
        D.debug(ctx.ci(), "#bd_tipo", "<b>BD ID:</b> " + bd_id);

        try {
            // Obtener el nombre de todas las tablas
            String sql_tabla = "SELECT name FROM sqlite_master WHERE (type='table')";
            Cursor res_tabla = sql_res(ctx.c(), sql_tabla, bd_id);
            while (res_tabla.moveToNext()) {
                String tabla_id  = res_tabla.getString(res_tabla.getColumnIndex("name"));
                if (tabla_id.equals("Customers_des")) {
                    res = "business";
                }
            }
            res_tabla.close();
        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return res;
    }

    // Actualizar las bases de datos una por una en un thread
    void BDs_actualizar_th(P ctx){
        if (Ser.bds_actualizando) {
            return;
        }
        Ser.bds_actualizando = true;

        ctx.donde("BD (BDs_actualizar_th)");
        ctx.tipo = "Sistema";
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(3000);

                    String sql_sel = "SELECT * FROM bds";
                    Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
                    while (db_sel.moveToNext()) {
                        int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));
                        D.debug(ctx.ci(), "#repair2", "BD ID: " + bd_id);
                        BD_actualizar(ctx.c(), bd_id);
                    }
                    db_sel.close();

                } catch (Exception e) {
                    D.error_Exception(ctx.c(), e, false);
                }
                Ser.bds_actualizando = false;
            }
        });
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    // Comprobar el tamaño y las tablas de la base de datos con ID 3
    String BDs_comprobar(P ctx) {
        ctx.donde("BD (BDs_comprobar)");
        Cli cli = Ser.cli[ctx.pd.cid];
        String res = "";
        D.debug(ctx.ci(), "#bd_com", "<u>ENTRANDO</u>");
        try {
            String sql_sel = "SELECT * FROM bds WHERE bd_id = 3";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);
            res += "<b>Total bases de datos:</b> " + db_sel.getCount() + ".<br>";
            while (db_sel.moveToNext()) {
                int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));

                String archivo =  db_sel.getString(db_sel.getColumnIndex("path")) + "/" + db_sel.getString(db_sel.getColumnIndex("fichero_sqlite"));
                String tamano = cli.archivos.archivo_tamano(ctx.c(), archivo);
                D.debug(ctx.ci(), "#bd_com", "<b>BD ID:</b>  " + bd_id + ". <b>BD pre:</b> " + db_sel.getString(db_sel.getColumnIndex("bd_pre")) + ".<b>Tamaño:</b> " + tamano);

                // Obtener el nombre de todas las tablas
                D.debug(ctx.ci(), "#bd_com", "Listado de las tablas de la BD ID: " + bd_id);
                String sql_tabla = "SELECT * FROM sqlite_master WHERE (type='table') ORDER BY name";
                Cursor res_tabla = Ser.bd.sql_res(ctx.c(), sql_tabla, bd_id);

                while (res_tabla.moveToNext()) {
                    String tabla_id  = res_tabla.getString(res_tabla.getColumnIndex("name"));
                    D.debug(ctx.ci(), "#bd_com", "Tabla ID: " + tabla_id);

                    // Listar los campos de la tabla
                    String sql_campos = "PRAGMA table_info('" + tabla_id + "')";
                    Cursor res_campos = Ser.bd.sql_res(ctx.c(), sql_campos);
                    while (res_campos.moveToNext()) {
                        String campo =  res_campos.getString(res_campos.getColumnIndex("name"));
                        D.debug(ctx.ci(), "#bd_com", "Tabla ID: " + tabla_id + ". Campo: " + campo);
                    }

                }

            }

            db_sel.close();

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        res += "<hr>";

        return res;
    }

    // Calcular el número de id libre y devolverlo, por si algún ed_* se ha borrado
    int BDs_libre_ID(P ctx) {
        ctx.donde("BD (BDs_libre_ID)");
        int bd_libre = 1;

        try {
            String sql_sel = "SELECT bd_id FROM bds ORDER BY bd_id ASC";
            Cursor db_sel = Ser.bd_sys.sql_res(ctx.c(), sql_sel);

            while (db_sel.moveToNext()) {
                int bd_id = db_sel.getInt(db_sel.getColumnIndex("bd_id"));
                if (bd_libre >= bd_id) {
                    bd_libre++;
                } else {
                    break;
                }
            }
            db_sel.close();
            D.debug(ctx.ci(), "", "<b>BD ID libre:</b> " + bd_libre);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return bd_libre;
    }

    // Devolver el número de id mayor
    int BDs_mayor_ID(P ctx) {
        ctx.donde("BD (BDs_mayor_ID)");
        int bd_mayor = 0;

        try {
            String sql_res = "SELECT MAX(bd_id) AS mayor FROM bds";
            Cursor db_res = Ser.bd_sys.sql_res(ctx.c(), sql_res);
            if (db_res.getCount() > 0) {
                db_res.moveToFirst();
                bd_mayor = db_res.getInt(db_res.getColumnIndex("mayor"));
            } else {
                bd_mayor = 0;
            }
            db_res.close();
            D.debug(ctx.ci(), "", "<b>Mayor:</b> " + bd_mayor);

        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }

        return bd_mayor;
    }

}
