package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class BD {

    static BD_openHelper[] db_open = new BD_openHelper[120];
    static SQLiteDatabase[] db = new SQLiteDatabase[120];
    boolean[] db_modificada = new boolean[120];
    boolean[] db_lock = new boolean[120];
    boolean[] db_copia_lock = new boolean[120];
    long[] db_ultima_modificacion = new long[120];
    BD_openHelper[] db_open_copia = new BD_openHelper[120];
    SQLiteDatabase[] db_copia = new SQLiteDatabase[120];

    BD_assets_openHelper db_open_assets;
    SQLiteDatabase db_assets;


    void adaptacion_a_multiples_dbs(P preld) {

        preld.donde("BD (adaptacion_a_multiples_dbs)");

        Cli cli = Ser.cli[preld.pd.cid];
        //Adaptación a múltiples bases de datos

        try {

            D.debug(preld.ci(), "", "<u>ENTRANDO</u>. No existe la <b>bd_id_activa</b>");

            //Obtener datos de las tablas TABLAS y directorios
            String db_alias = cli.g.lg(preld.c(),"bd") + " 1";
            String path_raiz = cli.g.memo("ficheros_dir", "0") + "/" + cli.g.memo("directorio_easy") + "/";
            String path = "";
            if (cli.g.memo("base_datos").equals("memoria")) {
                path = Device.almacenamiento_interno_privado_path();
            } else {
                path = cli.g.memo("ficheros_dir", "0") + "/" + cli.g.memo("directorio_easy") + "/Data";
            }
            D.debug(preld.ci(), "", "<b>path:</b> " + path + ". <b>path_raiz:</b> " + path_raiz );

            //PARTE 1: Las tablas creadas

            //Crear en NUMERACIONES las claves/valores originales de la anterior forma
            Cursor cursor_tablas = sql_res(preld.c(), "SELECT * FROM tablas");
            while (cursor_tablas.moveToNext()) {
                cli.g.memo_in(cli.bd_id_trabajo + "_tabla_" + cursor_tablas.getString(cursor_tablas.getColumnIndex("tabla_id")) + "_var", cli.g.memo("tabla_" + cursor_tablas.getString(cursor_tablas.getColumnIndex("tabla_id")) + "_var"));
            }

            //Borrar las bases de datos existentes
            Ser.bd_sys.sql(preld.c(), "DELETE FROM bds WHERE (1)");

            //PARTE 2 - CREAR LA BASE DE DATOS
            String bd_sql = "INSERT INTO bds (bd_id, bd_alias, bd_pre, fichero_sqlite, ubicacion, path, ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto, boton_subir, boton_bajar, historial) VALUES (" +
                    "" + cli.bd_id_trabajo + ", " +
                    "'" + cli.bd_id_trabajo + "', " +
                    "'"+ BDst(preld.c(), db_alias) +"', " +
                    "'ed_v4.sqlite', " +
                    "'"+ cli.g.memo("base_datos") +"', " +
                    "'"+ BDst(preld.c(), path) +"', " +
                    "'"+ cli.g.memo("ftp_servidor") +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("ftp_usuario")) +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("ftp_contra")) +"', " +
                    "'"+ cli.g.memo("ftp_puerto") +"', " +
                    "'"+ cli.g.memo("boton_subir") +"', " +
                    "'"+ cli.g.memo("boton_bajar") +"', " +
                    "'"+ BDst(preld.c(), cli.g.memo("historial")) +"')";

            D.debug(preld.ci(), "#bds", "<b>SQL la bd:</b> " + bd_sql);

            Ser.bd_sys.sql(preld.c(), bd_sql);

            //PARTE 3: DIRECTORIOS
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_Audios")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.g.memo("bd__id_activa") +"', " +
                        "'', " +
                        "'audios', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Audios', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta audios:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Audios</b> está vacío.");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_CSV")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_CSV', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpetas archivos CSV:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_CSV</b> está vacío");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_Images")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Images', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta imágenes:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Images</b> está vacío.");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz + "Files_PDF")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_PDF', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta archivos PDF:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_PDF</b> está vacío.");
                //No crear, que no haya más archivos

            }
            if (cli.archivos.carpeta_no_vacia(preld.c(),path_raiz  + "Files_Videos")) {
                String sql = "INSERT INTO directorios (bd_id, notas, fichero_tipo, path, escribir) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'', " +
                        "'ficheros', " +
                        "'"+ BDst(preld.c(), path_raiz) +"Files_Videos', " +
                        "'')";
                D.debug(preld.ci(), "", "<b>SQL carpeta videos:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);
            } else {
                D.debug(preld.ci(), "", "La carpeta <b>" + path_raiz + "Files_Videos</b> está vacío.");
                //No crear, que no haya más archivos

            }


            //PARTE 4: registros_visitados
            Cursor cursor_visitados = sql_res(preld.c(), "SELECT * FROM registros_visitados ORDER BY _id DESC");

            while (cursor_visitados.moveToNext()) {

                String sql = "INSERT INTO reg_visitados (bd_id, tabla_id, reg_id) VALUES (" +
                        "'"+ cli.bd_id_trabajo +"', " +
                        "'"+ cursor_visitados.getString(cursor_visitados.getColumnIndex("tabla_id")) + "', " +
                        "'" + cursor_visitados.getString(cursor_visitados.getColumnIndex("reg_id")) + "'" +
                        ")";
                D.debug(preld.ci(), "", "<b>SQL registros visitados:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);

            }

        } catch (Exception ex1) {
            D.error_Exception(preld.c(), ex1, false, "Error adaptación múltiples BDs");
        }

    }

    String BD_usar(P preld) {

        preld.donde("BD (BD_usar)");

        String resultado = "";
        Cli cli = Ser.cli[preld.pd.cid];
        int bd_id_nueva = Integer.parseInt(cli.g.valor(preld.c(), "valor"));

        D.debug(preld.ci(), "#bd_usar", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id_nueva);

        Ser.bd.BD_activa_actualizar_datos(preld.c(), cli.g.memo_int("BD_activa_id", "0"));

        Ser.bd.BD_activar(preld.c(), bd_id_nueva);

        resultado = cli.pant.pantalla_inicio(preld.c());

        return resultado;

    }

    void BD_activar(P preld, int bd_activa_id) {

        preld.donde("BD (BD_activar)");

        Cli cli = Ser.cli[preld.pd.cid];
        D.debug(preld.ci(), "#bdac #buscar11", "<u>ENTRANDO</u>. <b>CID:</b> " + preld.pd.cid + ". <b>Activar BD ID:</b> " + bd_activa_id);

        String sql = "SELECT * FROM bds WHERE (bd_id='" + bd_activa_id + "')";
        Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);

        cursor.moveToFirst();

        //Actualizar la versión de la BD si hace falta
        BD_actualizar(preld.c(), bd_activa_id);

        //Datos de la nueva activa en memo
        cli.g.memo_in("BD_activa_id", cursor.getString(cursor.getColumnIndex("bd_id")));
        cli.g.memo_in("bd_pre_activa", cursor.getString(cursor.getColumnIndex("bd_pre")));

        cli.g.memo_in("base_datos_fichero", cursor.getString(cursor.getColumnIndex("fichero_sqlite")));
        cli.g.memo_in("base_datos_path", cursor.getString(cursor.getColumnIndex("path")) + "/" + cursor.getString(cursor.getColumnIndex("fichero_sqlite")));

        D.debug(preld.ci(), "#bd_activar #bd_crear #busi8", "<b>BD ID activa:</b> " + cli.g.memo("BD_activa_id") + ". <b>BD presentador:</b> " + cli.g.memo("bd_pre_activa") + ". <b>BD activa nombre archivo:</b> " + cli.g.memo("base_datos_fichero", "??") + ". <b>BD activa ubicación:</b> " + cli.g.memo("base_datos_path", "??"));

        cli.bd_id_activa = bd_activa_id;
        cli.tabla_id_activa = ""; //Al activar otra BD, no debe estar activa la tabla de la anterior

        cli.bd_id_trabajo = cli.bd_id_activa;
        cli.bd_alias_trabajo = Ser.bd.BD_get_datos(preld.c(), cli.bd_id_trabajo).alias;

        //Tipo de BD y tabla en la que se guarda memo y tablas
        cli.bd_activa_tipo = "";
        cli.bd_activa_tabla_memo = "memo";
        cli.bd_activa_tabla_tablas = "tablas";
        cli.menu_burguer = "dialogo_menu_burguer_mostrar()";
        if (BD_tipo(preld.c(), cli.bd_id_activa).equals("business")) {
            D.debug(preld.ci(), "#busi8", "<b>Es business</b>");
            cli.bd_activa_tabla_memo = "sys_Memo";
            cli.bd_activa_tabla_tablas = "sys_Tables";
            cli.bd_activa_tipo = "business";
            cli.menu_burguer = "dialogo_menu_burguer_empresa_mostrar()";
        } else {
            //Control y actualización de la integridad de la bd
            control_BD_integridad(preld.c());
        }
        D.debug (preld.ci(), "#busi8", "<u>SALIENDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD tipo:</b> " + cli.bd_activa_tipo);

        BD_ini(preld.c(), bd_activa_id);

    }

    void BD_activa_actualizar_datos(P preld, int bd_id) {

        preld.donde("BD (BD_activa_actualizar_datos)");

        Cli cli = Ser.cli[preld.pd.cid];
        D.debug (preld.ci(), "", "<u>ENTRANDO</u>. <b>BD ID:</b> " + bd_id);

        //Datos de la BD del usuario, FTP, etc.
        BD_datos bd_datos = BD_get_datos(preld.c(), bd_id);

        String bd_sql = "UPDATE bds SET " +
                "bd_pre='"+ BDst(preld.c(), bd_datos.presentador) +"', " +
                "ubicacion='"+ BDst(preld.c(), bd_datos.path) +"', " +
                "ftp_servidor='"+ cli.g.memo("ftp_servidor") +"', " +
                "ftp_usuario='"+ cli.g.memo("ftp_usuario") +"', " +
                "ftp_puerto='"+ cli.g.memo("ftp_puerto", "21") +"', " +
                "boton_subir='"+ cli.g.memo("boton_subir") +"', " +
                "boton_bajar='"+ cli.g.memo("boton_bajar") +"', " +
                "historial='"+ BDst(preld.c(), cli.g.memo("historial")) +"' " +
                "WHERE (bd_id='"+ bd_id +"')";

        D.debug(preld.ci(), "", "<b>SQL la bd:</b> " + bd_sql);

        Ser.bd_sys.sql(preld.c(), bd_sql);

        D.debug(preld.ci(), "", "<u>SALIENDO</u>. <b>BD activa nombre:</b> " + bd_id + ". <b>BD ftp_servidor:</b> " + cli.g.memo("ftp_servidor", "??") + ". <b>BD ftp_usuario:</b> " + cli.g.memo("ftp_usuario", "??") + ". <b>BD ftp_puerto:</b> " + cli.g.memo("ftp_puerto", "??") + ". <b>BD Historial:</b> " + cli.g.memo("historial", "??"));

    }


    void BD_actualizar(P preld, int id_actualizar) {

        preld.donde("BD (BD_actualizar)");

        try {

            if (BD_tipo(preld.c(), id_actualizar).equals("generica")) {
                int actual = BD_memo_int(preld.c(), id_actualizar, "bd_version");
                String ultima = "7";

                if (actual < 7) {

                    D.debug(preld.ci(), "#actualizar44 #busi", "ANTES. <b>Actualizar BD ID:</b> " + id_actualizar + ". <b>BD versión:</b> " + actual + ". <b>Ultima versión:</b> " + ultima);

                    String bd_version_actualizada = Fecha.fecha_hora_eur_gmt();

                    //Actualizar las tablas auxiliares y las de datos
                    tablas_auxiliares_actualizar(preld.c(), id_actualizar);
                    tablas_datos_actualizar(preld.c(), id_actualizar);

                    //Tras todo marcar el numero de la versión actual
                    BD_memo_in(preld.c(), id_actualizar, "bd_version", ultima);
                    BD_memo_in(preld.c(), id_actualizar, "bd_version_actualizada", bd_version_actualizada);
                    D.debug(preld.ci(), "#actualizar #busi", "DESPUES");

                } else {
                    D.debug(preld.ci(), "#actualizar", "<b>BD ID:</b> " + id_actualizar + " ya estaba actualizada");
                }

            }

        } catch (Exception eEN) {

            D.error_Exception(preld.c(), eEN, false);

        }

    }


    String BD_alias_set(P preld, String alias) {

        preld.donde("BD (BD_alias_set)");

        Cli cli = Ser.cli[preld.pd.cid];
        alias = alias.trim();
        String tro_resultado = "";
        D.debug (preld.ci(), "#bd_alias", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Alias:</b> " + alias);

        try {

            String sql = "SELECT * FROM bds WHERE (bd_alias='" + BDst(preld.c(), alias) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);
            boolean coincidencia = false;

            while (cursor.moveToNext()) {
                coincidencia = true;
            }
            D.debug (preld.ci(), "#bd_alias", "<b>¿Nuevo nombre ya existe?:</b> " + coincidencia + ". <b>Mirar si el nombre existe:</b> " + sql);

            if (!coincidencia) {

                sql = "UPDATE bds SET " +
                        "bd_alias='" + BDst(preld.c(), alias) + "' " +
                        "WHERE (bd_id='"+ cli.bd_id_trabajo +"')";

                D.debug (preld.ci(), "#bd_alias", "<b>SQL:</b> " + sql);
                Ser.bd_sys.sql(preld.c(), sql);

                //Cerrar cursor
                cursor.close();

            } else {

                //Existe
                tro_resultado = cli.g.dialogo_alerta(preld.c(), cli.g.lg(preld.c(), "atencion"), cli.g.lg(preld.c(), "bd_nombre_ya_existe"));

            }

            //Cerrar cursor
            cursor.close();

        } catch (Exception e) {

            D.error_Exception(preld.c(), e, false, "Error BD renombrar 2");

        }

        return tro_resultado;

    }

    String BD_archivo_existe(P preld, String archivo) {

        preld.donde("BD (BD_archivo_existe)");

        String coincide_bd = "";
        try {

            String sql = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(preld.c(), archivo) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                coincide_bd = cursor.getString(cursor.getColumnIndex("bd_pre"));
            }

            //Cerrar cursor
            cursor.close();

        } catch (Exception ereg) {
            D.error_Exception(preld.c(), ereg, false);
        }

        return coincide_bd;

    }

    String BD_archivo_renombrar(P preld, String archivo_nuevo) {

        preld.donde("BD (BD_archivo_renombrar)");

        Cli cli = Ser.cli[preld.pd.cid];
        archivo_nuevo = archivo_nuevo.trim();

        //Esperar a que se libere la base de datos
        while (Ser.bd.db_lock[cli.bd_id_trabajo]) {
        }

        try {

            //Bloquear la base de datos mientras se renombra
            Ser.bd.db_lock[cli.bd_id_trabajo] = true;

            if (!archivo_nuevo.endsWith(".sqlite")) {
                archivo_nuevo = archivo_nuevo + ".sqlite";
            }

            String sql = "SELECT * FROM bds WHERE (fichero_sqlite='" + BDst(preld.c(), archivo_nuevo) + "')";
            Cursor cursor = Ser.bd_sys.sql_res(preld.c(), sql);
            boolean coincidencia = false;

            while (cursor.moveToNext()) {
                coincidencia = true;
            }
            D.debug(preld.ci(), "#nn", "<b>BD activa ID:</b> " + cli.bd_id_activa + ".  <b>BD trabajo ID:</b> " + cli.bd_id_trabajo + ".  <b>Nuevo nombre del archivo de la BD:</b> " + archivo_nuevo + ". <b>¿El nuevo nombre existe?</b> " + coincidencia + ". <b>Mirar si el nombre existe:</b> " + sql);


            if (coincidencia) {

                //Existe
                //Liberar la base de datos
                Ser.bd.db_lock[cli.bd_id_trabajo] = false;
                return cli.g.dialogo_alerta(preld.c(), cli.g.lg(preld.c(), "error"), cli.g.lg(preld.c(), "BD_archivo_nombre_existe"));

            } else {

                //Obtener ubicacion
                sql = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
                cursor = Ser.bd_sys.sql_res(preld.c(), sql);
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String nombre = cursor.getString(cursor.getColumnIndex("fichero_sqlite"));
                String nombre_nuevo = archivo_nuevo;
                D.debug(preld.ci(), "#nn", "<b>BD ubicación:</b> " + path + ". <b>BD archivo:</b> " + nombre + ". <b>BD archivo nuevo:</b> " + nombre_nuevo);

                cursor.close();

                //Cerrar la BD
                if (db[cli.bd_id_trabajo]!=null) db[cli.bd_id_trabajo].close();
                if (db_open[cli.bd_id_trabajo]!=null) db_open[cli.bd_id_trabajo].close();
                db[cli.bd_id_trabajo] = null;
                db_open[cli.bd_id_trabajo] = null;

                File f = new File(path);
                File[] lista_BD = f.listFiles();

                boolean nombre_valido = en_carpeta(f, new File(path, nombre_nuevo));
                boolean fallo_renombrado = !nombre_valido;
                for (int i = 0; i < lista_BD.length; i++) {

                    D.debug(preld.ci(), "#nn", "<b>Nombre archivo pre:</b> " + lista_BD[i].getName() + " (" + String.valueOf(lista_BD[i].length()) + ")");

                    //Si empieza por el mismo archivo, es candidato a ser renombrado
                    if (nombre_valido && lista_BD[i].getName().startsWith(nombre)) {

                        //Renombrar
                        //Obtener nombre_nuevo
                        String nombre_renombrar = lista_BD[i].getName().replace(nombre, nombre_nuevo);
                        File ruta_vieja = new File(path, lista_BD[i].getName());
                        File ruta_nueva = new File(path, nombre_renombrar);
                        if (!en_carpeta(f, ruta_nueva) || !ruta_vieja.renameTo(ruta_nueva)) {
                            //No se cambió el nombre
                            fallo_renombrado = true;
                        }


                    }
                }

                if (!fallo_renombrado) {

                    sql = "UPDATE bds SET " +
                            "fichero_sqlite='" + BDst(preld.c(), archivo_nuevo) + "' " +
                            "WHERE (bd_id='" + cli.bd_id_trabajo + "')";

                    D.debug(preld.ci(), "#nn", "<b>SQL:</b> " + sql);
                    Ser.bd_sys.sql(preld.c(), sql);

                }

                lista_BD = f.listFiles();

                for (int i = 0; i < lista_BD.length; i++) {
                    D.debug(preld.ci(), "#nn", "<b>Nombre archivo post:</b> " + lista_BD[i].getName() + " (" + String.valueOf(lista_BD[i].length()) + ")");
                }

            }



            //Liberar la base de datos
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;

        } catch (Exception eren) {
            //Liberar la base de datos
            Ser.bd.db_lock[cli.bd_id_trabajo] = false;
            D.error_Exception(preld.c(), eren, false, "Error fichero renombrar 2");
        }


        return "";

    }

    private static boolean en_carpeta(File carpeta, File archivo) throws IOException {
        File padre = archivo.getCanonicalFile().getParentFile();
        return padre != null && padre.equals(carpeta.getCanonicalFile());
    }


}
