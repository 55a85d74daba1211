package com.selvaria.easy_database;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

//ARCHIVOS
public class Archivos {

    boolean archivo_copiar_from_uri(P processSource, Uri uri_origen, String path_destino, String nombre_archivo) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: Copiar archivo a carpeta desde un content provider (URI). Es para seleccionar el archivo con picker, por eso aquí no se pasa el path del archivo origen, se especifica en el URI.
         *              Si cambia algo, hay que cambiarlo también en la función gemela: archivo_copiar_from_uri2
         *  uri_origen: URI origen
         *  path_destino: Directorio destino
         *  nombre_archivo: (opcional) texto que se añade al mensaje de progreso de la copia
         */
        boolean bien = true;

        processSource.donde("Archivos (archivo_copiar_from_uri)");
        Cli client = Ser.cli[processSource.pd.cid];
        try {
            //nombre del desde para los mensajes:
            if (!nombre_archivo.equals(""))
                nombre_archivo = "<br><br>" + nombre_archivo;

            //archivo origen, nombre (sin path):
            String archivo_origen_nombre = archivo_nombre_sin_carpetas(get_archivo_nombre_from_uri(uri_origen));

            //es URI del GoogleDriver desde el Picker:
            boolean drive = client.g.isGoogleDriveUri(uri_origen);

            //path de GoogleDriver (si lo es):
            String path_drive = "";
            if (drive)
                path_drive = getDriveFilePath(uri_origen, AA.aa);

            D.debug(processSource.ci(), "#copia #picker11"
                    , "<u>ENTRANDO</u>."
                            + "<br> <b>URI origen:</b> " + uri_origen + "."
                            + "<br> <b>Google Drive:</b> " + drive + "."
                            + "<br> <b>Google Drive path:</b> " + path_drive + "."
                            + "<br> <b>Archivo origen nombre:</b> " + archivo_origen_nombre + "."
                            + "<br> <b>Path destino:</b> " + path_destino
            );

            ContentResolver resolver = AA.aa.getContentResolver();
            InputStream is;
            try {
                is = resolver.openInputStream(uri_origen);
            } catch (Exception e) {
                D.error_Exception(processSource.c(), new Exception(), true);
                A.aaa.reload(processSource.c());
                return false;
            }

            File file = new File(path_destino + "/" + archivo_origen_nombre);
            OutputStream output = new FileOutputStream(file);

            if (!file.exists()) {
                file.createNewFile();
            }

            //COPIAR:
            byte[] buffer = new byte[4096];
            int n;
            long progreso = 0; //para la barra de progreso
            long progreso_step = 0;
            while ((n = is.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                progreso = progreso + n;
                progreso_step = progreso_step + n;

                //actualizar barra progreso:
                if (progreso_step > 1000000) {
                    AA.aa.jrun(processSource.c(), "fg_id_html(\"div_info\", \"" + bytes_2_GB(progreso) + "." + nombre_archivo + "\")");
                    progreso_step = 0;
                }
            }
            // Close the streams
            is.close();
            output.close();

            long bytes = file.length();

            D.debug(processSource.ci(), "#picker11"
                    , "<b>URI origen:</b> " + uri_origen + "."
                            + "<br> <b>Path destino:</b> " + path_destino + "."
                            + "<br> <b>Archivo destino:</b> " + archivo_origen_nombre + "."
                            + "<br> <b>COPIADO:</b> " + file.exists() + "."
                            + "<br> <b>Tamaño:</b> " + client.archivos.bytes_2_GB(bytes)
            );
            new Evento().anadir(processSource.c(), archivo_origen_nombre + ". <b>URI origen:</b> " + uri_origen + ". <b>COPIADO:</b> " + file.exists() + ". <b>Tamaño:</b> " + client.archivos.bytes_2_GB(bytes));

            if(bytes==0) {
                D.error_Exception(processSource.c(), new Exception(), true);
                bien = false;
            }
        } catch (IOException e) {
            D.error_Exception(processSource.c(), e, false);
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false);
        }
        return bien;
    }
    boolean archivo_copiar_from_uri2(P processSource, Uri uri, String destino_path) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: Copiar archivo a carpeta desde un content provider (URI). Es para seleccionar el archivo con picker, por eso aquí no se pasa el path del archivo origen, se especifica en el URI.
         *              Si cambia algo, hay que cambiarlo también en la función gemela: archivo_copiar_from_uri
         *  uri: URI origen
         *  destino_path: Directorio destino
         */

        processSource.donde("Archivos (archivo_copiar_from_uri2)");
        Cli client = Ser.cli[processSource.pd.cid];

        try {
            //mirando de cargar archivo desde URI: version 2:
            String path = "";
            String nombre = ""; //nombre copia
            path = get_path_name_from_URI(processSource.c(), uri);

            File file1_test = new File(path);
            File file2_test = new File("");

            if (file1_test.exists()) {
                nombre = get_name_from_path_name(path);
            }
            if (file2_test.exists()) {
                nombre = get_name_from_path_name("");
            }
            nombre = archivo_nombre_sin_carpetas(get_archivo_nombre_from_uri(uri));
            D.debug(processSource.ci(), "#copia #picker", "<u>ENTRANDO</u>. <b>Path archivo 1:</b> " + path + ". <b>Existe:</b> " + file1_test.exists() + ". <b>Path archivo 2:</b> " + "" + ". <b>Existe:</b> " + file2_test.exists() + ". <b>Archivo origen nombre:</b> " + nombre + ". <b>Path destino:</b> " + destino_path);

            InputStream in2 = AA.aa.getContentResolver().openInputStream(uri);

            OutputStream out = new FileOutputStream(destino_path + "/" + nombre);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in2.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in2.close();
            out.close();
        } catch (IOException e) {
            D.error_Exception(processSource.c(), e, false);
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false);
        }
        return true;
    }
    boolean archivo_copiar_carpeta(P processSource, String archivo_origen) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: Copiar un archivo a la carpeta donde debe estar según su extensión/tipo.
         */

        processSource.donde("Archivos (archivo_copiar_carpeta)");
        Cli client = Ser.cli[processSource.pd.cid];
        try {

            String tipo = archivo_get_tipo(archivo_origen);
            D.debug(processSource.ci(), "", "<u>ENTRANDO</u>. <b>Archivo origen path:</b> " + archivo_origen + ". <b>Tipo:</b> " + tipo);

            if (!tipo.equals("")) {
                String archivo_destino_path = carpeta_defecto(processSource.c(), "fotos");
                String imageFileName = archivo_origen.substring(archivo_origen.lastIndexOf("/") + 1);

                //copia archivo
                File src = new File(archivo_origen);
                File dst = new File(archivo_destino_path + "/" + imageFileName);
                D.debug(processSource.ci(), ""
                                , "Copiando archivo. <b>Archivo origen path:</b> " + archivo_origen + "."
                                + " <b>Archivo destino path:</b> " + archivo_destino_path + "/" + imageFileName
                                + ". <b>Carpeta destino:</b> " + archivo_destino_path
                                + ". <b>Archivo destino:</b> " + imageFileName
                                + ". <b>Archivo destino es escribible:</b> " + dst.canWrite()
                );

                if(!new File(archivo_destino_path).canWrite()) {
                    client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "Dir_escribir_no_permiso") + ":\n\n" + archivo_destino_path);
                    return false; //no hacer nada porque no tenemos permiso para escribir en ese directorio
                }
                if(dst.exists()) {
                    boolean borrado = dst.delete();
                    D.debug(processSource.ci(), ""
                                    , "Borrando el existente. <b>Archivo a borrar:</b> " + dst.getPath() + "."
                                    + " <b>Borrado:</b> " + borrado
                    );
                }
                if(!dst.createNewFile()) {
                    D.debug(processSource.ci(), ""
                                    , "No se ha podido crear el archivo destino."
                    );
                    client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "error"));
                    return false;

                }

                //COPIAR ARCHIVO:
                FileChannel inChannel = null, outChannel = null;
                try {
                    inChannel = new FileInputStream(src).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    D.debug(processSource.ci(), "", "Archivo copiado con éxito.");
                } catch (Exception e) {
                    D.error_Exception(processSource.c(), e, false, "No se ha podidi crear el archivo destino");
                    client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "error"));
                    return false;
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                }
            } else {
                D.debug(processSource.ci(), "", "No tiene tipo. <b>Archivo origen:</b> " + archivo_origen);
                client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "error"));
                return false;
            }
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false, "Error copiar archivo");
            D.debug(processSource.ci(), "", "No se ha copiado. Problema no especificado");
            client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "error"));
            return false;
        }
        return true;
    }

    //OFUSCACION:
    void archivo_CSV_ofuscando_proLargo(P processSource) {
        /* TIPO: VOID
         * DESCRIPCIÓN: Ofuscar datos en CSV. Proceso tipo proceso largo.
         */
        processSource.donde("Archivos (archivo_CSV_ofuscando_proLargo)");
        Cli client = Ser.cli[processSource.pd.cid];
        D.debug(processSource.ci(), "#fb"
                , "<u>ENTRANDO</u>."
                        + " <b>Path:</b> " + client.ofuscar_path_archivo + "."
                        + " <b>Archivo salida:</b> " + client.ofuscar_archivo_ofuscado
        );

        //iniciar proceso:
        client.proceso.proceso_start(processSource.c(), false);

        try {
            client.html_archivo_CSV_ofuscar_progreso = client.g.lg(processSource.c(), "Espere") + "...";

            BufferedReader br = new BufferedReader(new FileReader(client.ofuscar_path_archivo));
            FileWriter writer = new FileWriter(client.ofuscar_path_archivo + "/" + client.ofuscar_archivo_ofuscado);

            String line;
            boolean terminado = false;
            int linea = 0;
            while (!terminado) {
                //cancelar proceso:
                if (client.proceso.proceso_cancelar) {
                    client.proceso.proceso_stop();
                    return;
                }

                line = br.readLine();
                if (line != null) {
                    //la primera línea (cabecera) no se ofusca
                    if (linea > 0) {
                        line = line.replaceAll("[0-9]", "1");
                        line = line.replaceAll("[A-Z]", "X");
                        line = line.replaceAll("[a-z]", "x");
                    }
                    writer.write(line + "\n");
                    linea++;
                } else {
                    terminado = true;
                }

                client.html_archivo_CSV_ofuscar_progreso = "<b>" + client.g.lg(processSource.c(), "Linea") + ":</b> " + linea;

                new SO().crupier(processSource.c(), client.html_archivo_CSV_ofuscar_progreso_ultima + "<br>" + client.html_archivo_CSV_ofuscar_progreso, false);

            }
            br.close();
            writer.close();
            client.html_archivo_CSV_ofuscar_progreso = "..." + client.g.lg(processSource.ci(), "Fin");

            //enviar resultado proceso:
            new SO().crupier(processSource.c(), client.html_archivo_CSV_ofuscar_progreso_ultima + "<br>" + client.html_archivo_CSV_ofuscar_progreso, true);

            //para el proceso:
            client.proceso.proceso_stop();
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false);
        }
    }

    //ARCHIVOS TOOLS:
    private String archivo_nombre_sin_carpetas(String nombre) {
        /* TIPO: TEXTO
         * DESCRIPCIÓN: Devuelve solo el último componente de un nombre de archivo (sin carpetas)
         */
        if (nombre == null) return null;
        return new File(nombre).getName();
    }
    boolean archivo_existe_fisicamente(String path) {
        /* TIPO: BOOLEAN
         * DESCRIPCIÓN: Comprobar si un archivo existe físicamente
         *  path: con nombre
         */
        boolean existe_fisicamente = false;

        if (path.equals("")) return false;

        File file_test = new File(path);
        if (file_test.exists() == true) {
            existe_fisicamente = true;
        }
        return existe_fisicamente;
    }
    Archivo_datos archivo_get_datos(P processSource, String nombre_sin_path) {
        /* TIPO: OBJETO ARCHIVO_DATOS
         * DESCRIPCIÓN: Busca los datos de un archivo en la tabla [archivos] de bd_sys
         *  nombre_sin_path: nombre archivo sin path
         */
        processSource.donde("Archivos (archivo_get_datos)");

        Archivo_datos archivo = new Archivo_datos();

        try {
            //Buscar en BASE DE DATOS
            String sql = "SELECT * FROM archivos WHERE (nombre LIKE '" + BD.BDst(processSource.c(), nombre_sin_path) + "')";
            Cursor res = Ser.bd_sys.sql_res(processSource.c(), sql);
            int cantidad = res.getCount();
            if (cantidad == 1) {
                res.moveToFirst();

                archivo.nombre = nombre_sin_path;
                archivo.path = res.getString(res.getColumnIndex("path"));
                archivo.cantidad = 1;

                //coger datos de archivo físico:
                File f = new File(archivo.path + "/" + archivo.nombre);
                archivo.ultima_modificacion = f.lastModified();

            }
            if (cantidad > 1) { //hay duplicados, devolver estos datos
                archivo.nombre = nombre_sin_path;
                archivo.cantidad = cantidad;
            }
        } catch (Exception e) {
        }
        return archivo;
    }
    String archivo_get_extension(String archivo_origen_nombre) {
        /* TIPO: TEXTO
         * DESCRIPCION: Devuelve la extensión de un nombre archivo
         *  archivo_origen_nombre: sin path
         */
        String extension = "";
        int i = archivo_origen_nombre.lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        extension = archivo_origen_nombre.substring(++i).toLowerCase(); //extensión en minúsculas
        return extension;
    }
    String archivo_get_tipo(String archivo_origen) {
        /* TIPO: TEXTO
         * DESCRIPCIÓN: Devuelve el tipo de archivo para sus extensiones
         */
        String tipo = "";
        try {
            String extension_origen = archivo_get_extension(archivo_origen);
            int i = FS_files.archivos_tipos_ext.indexOf(extension_origen);
            if (i == -1) {
                tipo = ""; //como si no existiese
            } else {
                tipo = FS_files.archivos_tipos_tipo.get(i);
            }
        } catch (Exception e) {
        }
        return tipo;
    }
    String archivo_get_pathFile(P processSource, String archivo) {
        processSource.donde("Archivos (archivo_get_pathFile)");

        String path_file = "";
        String sql = "SELECT * FROM archivos WHERE (nombre LIKE '" + BD.BDst(processSource.c(), archivo) + "%')";
        Cursor res = Ser.bd_sys.sql_res(processSource.c(), sql);
        int cantidad = res.getCount();
        if (cantidad > 0) { //el path ya existe
            res.moveToFirst();
            path_file = res.getString(res.getColumnIndex("path")) + "/" + res.getString(res.getColumnIndex("nombre"));
        }
        D.debug(processSource.ci(), "#ab", "<b>Archivo:</b> " + archivo + ". <b>Path archivo:</b> " + path_file + ". <b>Resultados:</b> " + cantidad + ". <b>SQL:</b> " + sql);
        return path_file;
    }
    boolean archivo_hacer_copia(P processSource, String desde_path, String desde_nombre, String hasta_path, String hasta_nombre) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: copiar un archivo a la carpeta
         * Devuelve:
         *  Resultados: true
         */
        processSource.donde("Archivos (archivo_hacer_copia)");

        try {
            D.debug(processSource.ci(), "#copiar"
                            , "<u>ENTRANDO</u>."
                            + " <b>Path original</b> " + desde_path + "."
                            + " <b>Nombre original:</b> " + desde_nombre + "."
                            + " <b>Path copia:</b> " + hasta_path + "."
                            + " <b>Nombre copia:</b> " + hasta_nombre
            );

            if (desde_path.equals(hasta_path) && desde_nombre.equals(hasta_nombre)) {
                D.debug(processSource.ci(), "#copiar", "<font color=red><b>ERROR</b>. Path y nombres iguales.</font>", "error");

                return false;
            } else {
                //hacemos la copia
                //crear carpeta destino/sub:
                File f = new File(hasta_path);
                if (!f.exists()) {
                    boolean res = f.mkdirs();
                    D.debug(processSource.ci(), "#copiar", "Creando carpeta: " + f + ". Creada: " + res + "");
                }

                //copiando
                File src = new File(desde_path + "/" + desde_nombre);
                File dst = new File(hasta_path + "/" + hasta_nombre);
                FileChannel inChannel = null, outChannel = null;
                boolean resultado = true;
                try {
                    inChannel = new FileInputStream(src).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                } catch (Exception e) {
                    resultado = false;
                    D.debug(processSource.ci(), "#copiar", "<font color=red><b>ERROR</b>. No se ha podido copiar</font>");

                    //error
                    D.error_Exception(processSource.c(), e, false);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                }

                //comprobar archivo copiado:
                File f_copia = new File(hasta_path + "/" + hasta_nombre);
                if (!f_copia.exists()) {
                    D.debug(processSource.ci(), "#copiar", "<font color=red><b>ERROR. Archivo copia no existe</b></font>", "error");
                    resultado = false;
                } else
                    D.debug(processSource.ci(), "#copiar", "<font color=green><b>OK. El archivo destino existe</b></font>");

                return resultado;
            }
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false, "Error haciendo copia del archivo");
        }
        return false;
    }

    //PICKER
    String archivo_importado_o_escogido_tratar(P processSource) {
        /* TIPO: TEXTO
         * DESCRIPCIÓN: Tratar el archivo después de haberlo importado o escogido.
         *  Según la operación se define la pantalla de destino y si el archivo se guarda en la tabla de archivos de BD_SYS
         * RESULTADO: Devuelve la respuesta de la petición de la pantalla destino, o "" si no hay pantalla destino
         */
        processSource.donde("Archivos (archivo_importado_o_escogido_tratar)");
        String pantalla_ir = "ARCHIVOS. Pantalla archivo importado ajustes"; //pantalla destino después de importar el archivo
        String en_dispositivo = "";
        boolean guardar_en_bd_sys = true; //si se guarda en la tabla de archivos de BD_SYS
        Cli client = Ser.cli[processSource.pd.cid];

        String operacion_viene = client.g.valor(processSource.c(), "operacion");

        if (!operacion_viene.equals("")) {
            client.operaciones.operaciones_ini();
            client.operaciones.operacion = operacion_viene;
        }

        en_dispositivo = client.g.valor(processSource.c(), "en_dispositivo"); //estaba en el dispositivo
        if (en_dispositivo.equals("true")) {
            client.f_archivo.archivo = client.g.valor(processSource.c(), "archivo");
            client.f_archivo.path = client.g.valor(processSource.c(), "path"); //path sin fichero
        }
        D.debug(processSource.ci(), "#imp017"
                , "<u>ENTRANDO</u>."
                        + " <b>Operación:</b> " + client.operaciones.operacion + "."
                        + " <b>Archivo:</b> " + client.f_archivo.archivo + "."
                        + " <b>Path:</b> " + client.f_archivo.path + "."
                        + " <b>Estaba en el dispositivo:</b> " + en_dispositivo
        );

        switch (client.operaciones.operacion) {
            case "Archivo importar":
                break;
            case "BD importar":
                client.f_bd_imp.archivo = client.f_archivo.archivo;
                client.f_bd_imp.archivo_en_ed = client.f_archivo.archivo;
                client.f_bd_imp.path = client.f_archivo.path;
                pantalla_ir = "BD. Pantalla BD importar";
                break;
            case "CSV importar":
                if (!client.archivos.archivo_get_extension(client.f_archivo.archivo).toLowerCase().equals("csv")) {
                    pantalla_ir = "CSV. Pantalla importar CSV formato invalido";
                } else {
                    pantalla_ir = "CSV. Pantalla importar CSV tabla destino";
                }
                client.csv.archivo = client.f_archivo.archivo;
                client.csv.path = client.f_archivo.path;
                guardar_en_bd_sys = false;
                break;
            case "Campo. Archivo importar":
                //pantalla resultados (por si es operación del adminform)
                if (client.editar_tabla_id != null && client.foto_campo_id != null && client.foto_reg_id != null) { //comprobar que se ha cargado la tabla
                    String sql = "UPDATE tabla_" + client.editar_tabla_id + " SET " + client.foto_campo_id + "='" + BD.BDst(processSource.c(), client.foto_campo_contenido + "\n" + client.f_archivo.archivo) + "' WHERE (rowid='" + client.foto_reg_id + "')";
                    if (client.foto_campo_contenido.equals("")) {
                        sql = "UPDATE tabla_" + client.editar_tabla_id + " SET " + client.foto_campo_id + "='" + BD.BDst(processSource.c(), client.f_archivo.archivo) + "' WHERE (rowid='" + client.foto_reg_id + "')";
                    }
                    D.debug(processSource.ci(), "#imp0", "Guardando archivo en registro. <b>SQL:</b> " + sql);
                    Ser.bd.sql(processSource.c(), sql);

                    //cerrar ventana:
                    AA.aa.jrun(processSource.c(), "fg_dialogos_todos_cerrar(0, 'Picker tratar')");

                    en_dispositivo = "true"; //guardar en archivos de BD_SYS
                }
                pantalla_ir = "Resultados: Ver";
                break;
            case "Foto importar": //fotos: guardar en archivos de BD_SYS
                en_dispositivo = "true";
                break;
            default:
                pantalla_ir = "";
                guardar_en_bd_sys = false;
                break;
        }

        D.debug(processSource.ci(), "#imp0"
                , "ENTRANDO."
                        + " Guardar en archivos: " + guardar_en_bd_sys + "."
                        + " Estaba en el dispositivo: " + en_dispositivo + "."
                        + " Operación: " + client.operaciones.operacion
        );

        if (guardar_en_bd_sys && en_dispositivo.equals("true")) {
            archivo_meter_en_BD_SYS_tabla_archivos(processSource.c(), client.f_archivo.path, client.f_archivo.archivo);
        }

        //tamaño archivo:
        File f = new File(client.f_archivo.path + "/" + client.f_archivo.archivo);
        long tamanio = 0;
        if (f.exists())
            tamanio = f.length();

        if (!pantalla_ir.equals("")) {
            processSource.pd.variables = "peticion.==." + pantalla_ir + ".XXUIUXX.evento.==.*JAVA. ARCHIVO IMPORTADO CON EXITO. <b>Archivo:</b> " + client.f_archivo.archivo + ".XXUIUXX.<b>Tamaño:</b> " + tamanio + ".XXUIUXX.donde.==." + processSource.donde;

            return new SO().peticion(processSource.c());
        }

        return "";
    }

}
