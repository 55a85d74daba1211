package com.selvaria.easy_database;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;

public class Archivos {

    /**
     * Joins the lines with no separator, because readLine drops line ends. An asset holding "a\nb"
     * returns "ab". On a read error, whatever was read so far is returned, possibly "".
     */
    String archivo_local_contenido(P ctx, String path)
    {
        ctx.donde("Archivos (archivo_local_contenido)");
        D.debug(ctx.ci(),"",""+"<u>ENTRANDO</u>. <b>Archivo con path:</b> " + path);
        String ret = "";

        InputStream is=null;
        InputStreamReader isr=null;
        BufferedReader br=null;
        StringBuilder sb = new StringBuilder();

        try {
            AssetManager assetManager = A.aaa.getResources().getAssets();
            is = assetManager.open(path, AssetManager.ACCESS_RANDOM);
            isr= new InputStreamReader(is);
            br= new BufferedReader(isr);
            String linea;

            while ((linea = br.readLine()) != null)
                sb.append(linea);

        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false);
        } finally {
            try {
                if (isr!=null)
                    isr.close();
                if (is!=null)
                    is.close();
                if (br!=null)
                    br.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        ret = sb.toString();
        return ret;
    }


    String archivo_local_ver(P ctx) {
        ctx.donde("Archivos (archivo_local_ver)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        String path_archivo = cli.g.valor(ctx.c(),"path_archivo");
        String tipo = cli.g.valor(ctx.c(),"tipo");
        if (tipo.equals(""))
            tipo=archivo_get_tipo(path_archivo);

        try {
            //Solo si es archivo en tarjeta SD, me lo copio a la memoria y lo abro
            Ser.servicio_externo=false;
            String sd_card_path = Device.almacenamiento_tarjeta_SD_path(ctx.c());
            String mensaje = "error";
            //Si tiene path, es que puede existir en SD card
            if (!sd_card_path.equals("")) {
                //Si el path del archivo empieza por el path de la SD Card, es por que está en SD Card
                if (path_archivo.startsWith(sd_card_path))
                    path_archivo = archivo_compartir_desde_la_tarjeta_SD(ctx.c(),path_archivo);
            }

            //METODO FILEPROVIDER
            File file = new File(path_archivo);
            // The authority string must match the FileProvider declared by the app. A file outside
            // its configured paths throws, and the outer catch handles that.
            Uri uri = FileProvider.getUriForFile(AA.aa,
                    "com.selvaria.easy_database.fileprovider",
                    file);

            D.debug(ctx.ci(),"#flv","<u>ENTRANDO</u>. <b>Path archivo:</b> " + path_archivo + ". <b>Tipo:</b> " + tipo + ". <b>Uri:</b> " + uri + ". <b>Uri path:</b> " + uri.getPath());

            // A type not handled below keeps this MIME value and the message key "error".
            String mimeType ="*.*";

            switch(tipo) {
                case "audio":
                {
                    mimeType="audio/*";
                    mensaje = "error";
                }
                break;

                case "video":
                {
                    mimeType="video/*";
                }
                break;

                case "imagen":
                {
                    mimeType="image/*";
                    mensaje = "error";
                }
                break;

                case "pdf":
                {
                    mimeType="application/pdf";
                    // Only PDFs get their own message when no viewer is installed.
                    mensaje = "PDF_visor_no";
                }
                break;

                case "csv":
                {
                    mimeType="application/csv";
                    mensaje = "error";
                }
                break;

            }

            if (file.exists()) {

                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setDataAndType(uri, mimeType);
                try {
                    // Lets the opened app read the content URI without holding storage permission
                    // itself.
                    intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    // Set before starting the activity and reset if no app can handle it, so it
                    // stays true only while an outside app has been launched.
                    Ser.servicio_externo=true;
                    AA.aa.startActivity( intent );
                } catch ( ActivityNotFoundException e ) {
                    Ser.servicio_externo=false;
                    new Device().mensaje(ctx.c(),cli.g.lg(ctx.c(),mensaje));
                }

                D.debug(ctx.ci(),"#fv","<b>Archivo audio:</b> " + path_archivo);

            } else {
                D.debug(ctx.ci(),"#fv","NO existe el archivo. <b>Archivo audio:</b> " + path_archivo,"error");
            }

        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false,"Error archivo ver");
        }
        // The return value is always empty; the outcome shows only through the opened app or a
        // message.
        return "";
    }


    String archivo_MimeType(P ctx, String archivo) {
        ctx.donde("Archivos (archivo_MimeType)");
        String ret="";

        try {
            // Guessed from the extension only, for example "a.png" gives "image/png". An unknown
            // extension gives null, not "".
            ret = URLConnection.guessContentTypeFromName(archivo);
        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false);
        }

        return ret;
    }




    void archivo_meter_en_BD_SYS_tabla_archivos(P ctx, String path, String archivo) {
        ctx.donde("Archivos (archivo_meter_en_BD_SYS_tabla_archivos)");
        try {
            D.debug(ctx.ci(),"#foto #imp0 #picker","Path: " + path + ". Archivo: " + archivo);
            File file = new File(path + "/" + archivo);
            // The old row for this name and folder is removed first, so each file in a folder
            // keeps a single row.
            String sql = "DELETE FROM archivos WHERE (nombre='" +
                    BD.BDst(ctx.c(),archivo) +
                    "') AND (path='" + BD.BDst(ctx.c(),path) + "')";
            Ser.bd_sys.sql(ctx.c(),sql);

            D.debug(ctx.ci(),"#foto #picker","Borrar posibles existentes. SQL: " + sql);
            // Size and time come from the disk at this moment. A missing file gives 0 for both,
            // yet the row still says 'Si'.
            sql = "INSERT INTO archivos (nombre, tipo, path, tamano, ultima_modificacion, archivo_existe)" +
                    " VALUES ('" +
                    BD.BDst(ctx.c(),archivo) + "', '" +
                    archivo_get_tipo(path + "/" + archivo) + "', '" +
                    BD.BDst(ctx.c(),path) + "', " +
                    file.length() + ", '" +
                    file.lastModified() + "', " +
                    "'Si')";
            D.debug(ctx.ci(),"#foto #picker99","SQL: " + sql);
            Ser.bd_sys.sql(ctx.c(),sql);
        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false);
        }
    }




    boolean archivo_mover(P ctx, String path_entrada, String archivo_nombre, String path_destino) {
        ctx.donde("Archivos (archivo_mover)");
        D.debug(ctx.ci(),"#nueva","<b>Path entrada:</b> " + path_entrada + ". <b>Archivo:</b> " + archivo_nombre + ". <b>Path destino:</b> " + path_destino);
        boolean ret = true;

        //Si el path entrada es el mismo que el destino, no hago nada
        if (path_entrada.equals(path_destino)) {
            D.debug(ctx.ci(),"#nueva","Origen y destino son iguales");
            return ret;
        }

        try {
            File videoFolder = new File(path_destino);
            if (!videoFolder.exists())
                videoFolder.mkdirs();

            InputStream in = new FileInputStream(path_entrada + "/" + archivo_nombre);
            OutputStream out = new FileOutputStream(path_destino + "/" + archivo_nombre);

            byte[] buf = new byte[1024];

            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            in.close();
            // write the output file
            out.flush();
            out.close();

            //Compruebo si el archivo destino se ha grabado
            File file = new File(path_destino + "/" + archivo_nombre);
            // The source is deleted only after the destination is found on disk. A failed copy
            // leaves the original in place.
            if(!file.exists()) {
                D.debug(ctx.ci(),"","<font color=red><b>ERROR. Archivo destino no existe</b></font>","error");
                ret = false;
            }
            else
            {
                D.debug(ctx.ci(),"","<font color=green><b>OK. El archivo movido se comprueba que existe</b></font>");

                //Si el archivo origen si se grabó bien, borramos el origen
                File file_origen = new File(path_entrada + "/" + archivo_nombre);
                // If the delete fails, false is returned even though the copy exists, so both
                // files remain.
                if(!file_origen.delete()) {
                    D.debug(ctx.ci(),"","<font color=red><b>No se ha podido borrar el archivo origen</b></font>","error");
                    ret = false;
                }
                else
                    D.debug(ctx.ci(),"","<font color=green><b>El archivo origen se ha podido borrar</b></font>");

            }

        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false,
                    "<b>Movido sin éxito</b>. <b>Path origen:</b> " + path_entrada +
                            ". <b>Archivo:</b> " + archivo_nombre + ". <b>Path destino:</b> " + path_destino
            );
            ret = false;
        }

        if (ret)
            D.debug(ctx.ci(),"#nueva","<b>Archivo movido con éxito</b>. <b>Path origen:</b> " + path_entrada + ". <b>Archivo:</b> " + archivo_nombre + ". <b>Path destino:</b> " + path_destino);

        return ret;
    }

    /**
     * Returns the first forbidden character, checked in the order " / \ : * ? < > |, or "" when
     * the name is valid. For example "a:b*c" gives ":".
     */
    String archivo_nombre_comprobar(String nombre) {
        String error = "";

        if (nombre.contains("\""))
            error = "\"";
        else {
            if (nombre.contains("/"))
                error = "/";
            else {
                if (nombre.contains("\\"))
                    error = "\\";
                else {
                    if (nombre.contains(":"))
                        error = ":";
                    else {
                        if (nombre.contains("*"))
                            error = "*";
                        else {
                            if (nombre.contains("?"))
                                error = "?";
                            else {
                                if (nombre.contains("<"))
                                    error = "<";
                                else {
                                    if (nombre.contains(">"))
                                        error = ">";
                                    else {
                                        if (nombre.contains("|"))
                                            error = "|";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return error;
    }



    /**
     * Cuts at the last dot and then removes every slash, not only those at the ends. For example
     * "dir/foto.jpg" gives "dirfoto", "x.tar.gz" gives "x.tar" and ".nomedia" gives "".
     */
    String archivo_nombre_sin_extension(String nombre) {
        String sin_ext = "";
        int pos = 0;

        pos = nombre.lastIndexOf(".");

        //Si no tiene extensión, la pongo toda
        if (pos==-1)
            sin_ext=nombre;
        else {

            sin_ext = nombre.substring(0,pos);

            //Si por lo que sea se ha quedado una barra al final o al principio, se la quito
            sin_ext = sin_ext.replaceAll("/", "");
        }

        return sin_ext;
    }






    /**
     * Keeps the text after the last slash, then cuts at its last dot. For example
     * "/sd/fotos/img.1.jpg" gives "img.1", and a path ending in "/" gives "".
     */
    String archivo_nombre_solo_sin_extension_desde_path(String path) {
        String solo_nombre = "";
        String sin_ext = "";
        int pos = 0;

        //me quedo solo el nombre, quitando la ruta, en el caso de que venga por parámetro
        pos = path.lastIndexOf("/");

        if (pos!=-1) {
            pos++;
            solo_nombre = path.substring(pos);
        }
        else
            solo_nombre = path;


        //Le quito la extensión
        pos = solo_nombre.lastIndexOf(".");

        //Si no tiene extensión, la pongo toda
        if (pos==-1)
            sin_ext=solo_nombre;
        else
            sin_ext = solo_nombre.substring(0,pos);

        //Si por lo que sea se ha quedado una barra al final o al principio, se la quito
        sin_ext = sin_ext.replaceAll("/", "");

        return sin_ext;
    }

    /**
     * Everything before the last slash. For example "/sd/a.jpg" gives "/sd"; "/a.jpg" and "a.jpg"
     * both give "".
     */
    String archivo_path_solo(String path) {
        String path_solo = "";

        int pos = path.lastIndexOf("/");
        //Sin barra no hay carpeta
        if (pos==-1)
            return path_solo;

        path_solo = path.substring(0,pos);

        return path_solo;
    }


    void archivo_picker(P ctx) {
        ctx.donde("Archivos (archivo_picker)");
        final Cli cli = Ser.cli[ctx.pd.cid];

        String tipo = cli.g.valor(ctx.c(),"tipo");
        String peticion_sig = cli.g.valor(ctx.c(),"peticion_sig");
        // An empty value keeps the next request and the chooser title set by an earlier call.
        if (!peticion_sig.equals(""))
            cli.f_archivo.peticion_sig=peticion_sig;
        String picker_presentador = cli.g.valor(ctx.c(),"presentador");
        if (!picker_presentador.equals(""))
            cli.f_archivo.presentador=picker_presentador;

        // Defaults to 0; the activity's result callback receives this code to tell which picker
        // returned.
        int request_code = cli.g.valor_int(ctx.c(),"request_code",0);

        D.debug(ctx.ci(),"#picker0","<u>ENTRANDO</u>. <b>Tipo:</b> " + tipo + ".<br><b>Petición siguiente:</b> " + cli.f_archivo.peticion_sig + ".<br><b>Picker presentador:</b> " + cli.f_archivo.presentador);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        //Con cualquier otro tipo el intent se queda sin tipo
        switch(tipo) {
            case "imagen":
            {
                // Images replace the intent with ACTION_PICK; an empty type allows any file
                // through GET_CONTENT.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

            }
            break;

            case "":
            {
                intent.setType("*/*");
            }

        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {

            // The chooser title is the stored presenter text. It may be left over from an earlier
            // call.
            AA.aa.startActivityForResult(Intent.createChooser(intent,cli.f_archivo.presentador),request_code);

        } catch (ActivityNotFoundException ex) {
            //No hay picker
            D.error_Exception( ctx.c(),ex,false);

        }  catch (Exception e) {
            //Cualquier otro error
            D.error_Exception( ctx.c(),e,false);
        }
    }


    void archivo_picker_tratar(P ctx, String metodo, Uri archivo) {
        ctx.donde("Archivos (archivo_picker_tratar)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        try {

            String path = archivo.getPath();
            D.debug(ctx.ci(),"#foto #picker1","ENTRANDO. <b>Picker OK</b>.<br> <b>Archivo URI:</b> " + archivo + ".<br><b>Path:</b> " + path + ".<br><b>Operación:</b> " + cli.operaciones.operacion + ".<br><b>Modo:</b> " + metodo + ".<br><b>Petición siguiente:</b> " + cli.f_archivo.peticion_sig);

            //Copio el archivo desde la URI origen al destino
            String archivo_nombre = get_archivo_nombre_from_uri(archivo);
            String archivo_tipo = archivo_get_tipo(archivo_nombre);

            // This and path_destino are computed the same way; only path_destino is used for the
            // copy.
            String archivo_carpeta = carpeta_defecto(ctx.c(),archivo_tipo);

            String path_destino = carpeta_defecto(ctx.c(),archivo_tipo);
            boolean copiado = archivo_copiar_from_uri(ctx.c(),archivo,path_destino,"");

            D.debug(ctx.ci(),"#foto #picker1","<b>Operación:</b> " + cli.operaciones.operacion + ".<br><b>Modo:</b> " + metodo + ".<br><b>Petición siguiente:</b> " + cli.f_archivo.peticion_sig + ".<br><b>Archivo nombre:</b> " + archivo_nombre + ".<br><b>Archivo tipo:</b> " + archivo_tipo + ".<br><b>Carpeta destino:</b> " + archivo_carpeta + ".<br> <b>Path:</b> " + path + ".<br> <b>Path destino:</b> " + path_destino + ".<br> <b>Archivo URI:</b> " + archivo + ". <b>Copiado bien:</b> " + copiado);

            if (!copiado) {
                String txt = cli.g.lg(ctx.c(),"error_carga2");
                // The message goes into a single-quoted script string, so it is escaped first.
                AA.aa.jrun(ctx.c(),"dialogo_alerta_mostrar('" + cli.g.js(txt) + "');");

            } else {
                // Appends key/value pairs to the request variables, with ".XXUIUXX." between pairs
                // and ".==." between key and value, for the handler called next.
                ctx.pd.variables += ".XXUIUXX.en_dispositivo.==.true" +
                        ".XXUIUXX.archivo.==." + archivo_nombre +
                        ".XXUIUXX.path.==." + path_destino;
                archivo_importado_o_escogido_tratar(ctx.c());
            }
        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false);
        }
    }

    String archivo_renombrar_todos(P ctx) {
        ctx.donde("Archivos (archivo_renombrar_todos)");
        D.debug(ctx.ci(),"#firenombrar","<u>ENTRANDO</u>");

        final Cli cli = Ser.cli[ctx.pd.cid];

        // A fresh object, so the follow-up step reads only this file name and final request.
        cli.f_file_rename = new F_file_rename();
        cli.f_file_rename.archivo = cli.g.valor(ctx.c(),"archivo");
        cli.f_file_rename.peticion_final = cli.g.valor(ctx.c(),"peticion_final");

        return cli.pant.dialogo_input_textarea(ctx.c());
    }

    String archivo_renombrar_todos_tratar(P ctx) {
        ctx.donde("Archivos (archivo_renombrar_todos_tratar)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        // Every return below stops the process again, apart from the duplicate-name alert.
        cli.proceso.proceso_start(ctx.c(),false);

        String variable = cli.g.valor(ctx.c(),"variable");
        String valor = cli.g.valor(ctx.c(),"valor");
        D.debug(ctx.ci(),"#firenombrar","Variable: " + variable + ". Valor: " + valor);
        D.debug(ctx.ci(),"#firenombrar","<u>ENTRANDO</u>. <b>Petición final:</b> " + cli.f_file_rename.peticion_final + ". <b>Archivo a renombrar:</b> " + cli.f_file_rename.archivo + ". <b>Archivo nuevo nombre:</b> " + valor);

        String archivo_nuevo = "";
        String archivo_extension_viejo = archivo_get_extension(cli.f_file_rename.archivo);
        String archivo_extension_nuevo = archivo_get_extension(valor);
        D.debug(ctx.ci(),"#firenombrar","<b>Extensión viejo:</b> " + archivo_extension_viejo + ". <b>Extensión nuevo:</b> " + archivo_extension_nuevo + ". <b>Archivo a renombrar:</b> " + cli.f_file_rename.archivo);

        try {
            // When the typed name has no extension, the old one is kept. For example renaming
            // "foto.jpg" with "playa" gives "playa.jpg", while "playa.png" is used as typed.
            if (archivo_extension_nuevo.equals("desconocida"))
                archivo_nuevo = valor + "." + archivo_extension_viejo;
            else
                archivo_nuevo = valor;


            //primero en la tabla de archivos, que es donde está el archivo
            //lo cambiamos de la base de datos
            //ojo nos podemos encontrar que el archivo exista en varias carpetas, que tenga mas de una entrada en la tabla. En este caso devolver un warning

            //vamos a buscar si existen archivos con ese nombre
            String sql = "SELECT * FROM archivos " +
                    "WHERE (nombre='" +
                    BD.BDst(ctx.c(),cli.f_file_rename.archivo) +
                    "')";
            Cursor Cur = Ser.bd_sys.sql_res(ctx.c(),sql);

            String archivo_path = "";
            String archivo_nombre = "";
            String path_viejo = "";
            String path_nuevo = "";

            // More than one row with this name means the file is in several folders, and it is not
            // known which one to rename. The rename stops here, before any file or row changes.
            if (Cur.getCount()>1)
            {
                return "ALERTA:<b>**Hay más de un archivo con ese nombre</b>";
            }

            while (Cur.moveToNext() ) {
                archivo_path = Cur.getString(Cur.getColumnIndex("path"));
                archivo_nombre = Cur.getString(Cur.getColumnIndex("nombre"));

                path_viejo=archivo_path + "/" + archivo_nombre;
                path_nuevo=archivo_path + "/" + archivo_nuevo;
                D.debug(ctx.ci(),"#firenombrar33","<b>Archivo nombre viejo:</b> " + path_viejo + ". <b>Archivo nombre nuevo:</b> " + path_nuevo);
                File file1 = new File(path_viejo);
                // The name check and the clash check only run when the old file is on disk. If the
                // file is missing, the rows below are still updated to the new name.
                if (file1.exists()) {

                    File file2 = new File(path_nuevo);

                    //Compruebo que el nombre del archivo no tenga caracteres no válidos
                    String error = archivo_nombre_comprobar(archivo_nuevo);
                    if (!error.equals("")) {
                        cli.proceso.proceso_stop();
                        return "ALERTA:<b>" + cli.g.lg(ctx.c(),"Nombre_archivo_no_valido") + " <b>" + archivo_nuevo + "</b>";
                    }

                    //Compruebo que el nuevo archivo no exista
                    if (file2.exists()) {
                        cli.proceso.proceso_stop();
                        return "ALERTA:" + cli.g.lg(ctx.c(),"Archivo_existe");
                    }

                    //Por último cambio el nombre
                    file1.renameTo(file2);
                }

            }

            Cur.close();

            // The match is on name only. Past the check above, at most one row has this name.
            sql = "UPDATE archivos SET " +
                    "nombre='" + BD.BDst(ctx.c(),archivo_nuevo) + "' " +
                    "WHERE nombre='" + BD.BDst(ctx.c(),cli.f_file_rename.archivo) + "'";
            D.debug(ctx.ci(),"#firenombrar33","SQL: " + sql);
            Ser.bd_sys.sql(ctx.c(),sql);



            //ahora hay que localizar el nombre en todas las tablas
            //obtengo el nombre de las tablas
            sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            Cursor Cur_tablas = Ser.bd.sql_res(ctx.c(),sql);

            String tabla_id = "";

            String campo_id = "";
            String campo_presentador = "";
            String campo_tipo = "";

            // Every table whose definition lists a used field of type "ficheros" is scanned row by
            // row, so the cost grows with the total number of rows in those tables.
            while (Cur_tablas.moveToNext() ) {
                tabla_id = Cur_tablas.getString(Cur_tablas.getColumnIndex("tabla_id"));
                //Nos vamos al origen de datos
                D.debug(ctx.ci(),"#firenombrar","Tabla ID: " + tabla_id);
                sql = "SELECT * FROM tabla_" + tabla_id + "_des " +
                        "WHERE (usar='true')";
                Cursor Cur_campos = Ser.bd.sql_res(ctx.c(),sql);

                while (Cur_campos.moveToNext() ) {
                    campo_id = Cur_campos.getString(Cur_campos.getColumnIndex("campo_id"));
                    campo_presentador = Cur_campos.getString(Cur_campos.getColumnIndex("presentador"));
                    campo_tipo = Cur_campos.getString(Cur_campos.getColumnIndex("tipo"));

                    if (campo_tipo.equals("ficheros")) {
                        sql = "SELECT rowid AS rowid_fila, * FROM tabla_" + tabla_id;
                        Cursor Cur_tabla = Ser.bd.sql_res(ctx.c(), sql);

                        String rowid = "";
                        String archivos = "";
                        String[] archivo = null;

                        while (Cur_tabla.moveToNext()) {

                            archivos = Cur_tabla.getString(Cur_tabla.getColumnIndex(campo_id));

                            if (!archivos.equals("")) {

                                D.debug(ctx.ci(),"#firenombrar2", "<b>Archivo:</b> " + cli.f_file_rename.archivo + ". <b>Archivos:</b> " + archivos);

                                rowid = Cur_tabla.getString(Cur_tabla.getColumnIndex("rowid_fila"));

                                //pueden ir varios, separados por un salto de línea
                                archivo = archivos.split("\\r?\\n");

                                //barro todos los archivos de ese campo
                                //vamos a construir de nuevo registro por si acaso solo estaba en la primera posición
                                boolean encontrado = false;
                                for (int i = 0; i < archivo.length; i++) {
                                    if (!archivo[i].equals("")) {
                                        D.debug(ctx.ci(),"#firenombrar3", "<b>Archivo:</b> " + cli.f_file_rename.archivo + ". <b>Archivo mirando:</b> " + archivo[i]);
                                        // A field may hold several names, one per line, split on
                                        // "\n" or "\r\n". Every entry equal to the old name is
                                        // replaced, so a name listed twice in one field is renamed
                                        // in both places.
                                        if (archivo[i].equals(cli.f_file_rename.archivo)) {
                                            D.debug(ctx.ci(),"#firenombrar33", "ENCONTRADO. <b>Archivo:</b> " + cli.f_file_rename.archivo + ". <b>Archivo mirando:</b> " + archivo[i]);
                                            archivo[i] = archivo_nuevo;
                                            encontrado = true;
                                        }
                                    }
                                }

                                if (encontrado) {
                                    //Significa que lo ha cambiado
                                    //construyo de nuevo
                                    archivos = "";
                                    for (int i = 0; i < archivo.length; i++) {
                                        archivos += archivo[i] + "\n";
                                    }

                                    sql = "UPDATE tabla_" + tabla_id + " SET " +
                                            campo_id + "='" + BD.BDst(ctx.c(), archivos) + "' " +
                                            "WHERE rowid='" + rowid + "'";
                                    D.debug(ctx.ci(),"#firenombrar33", "<b>SQL:</b> " + sql);
                                    //Ejecuto el update
                                    Ser.bd.sql(ctx.c(), sql);
                                }
                            }
                        }

                        Cur_tabla.close();
                    }
                }

                Cur_campos.close();
            }

            Cur_tablas.close();

        } catch (Exception e)
        {
            D.debug(ctx.ci(),"#zipt","ERROR");
            D.error_Exception( ctx.c(),e,false);
        }

        // Reached after an error too, so the final request still runs and the process is stopped.
        cli.proceso.proceso_stop();
        //HAGO LA PETICION FINAL
        ctx.pd.variables = "peticion.==." + cli.peticion_final + ".XXUIUXX.evento.==.*Java. AUTOMATICO.XXUIUXX.donde.==." + ctx.donde;
        cli.peticion_final = "";
        return (new SO().peticion(ctx.c()));
    }


    /**
     * A missing file has length 0, so it is reported with a size of zero.
     */
    String archivo_tamano(P ctx, String path)
    {
        ctx.donde("Archivos (archivo_tamano)");

        File file = new File(path);

        long tamano = file.length();

        String bytes = bytes_2_GB(tamano);

        D.debug(ctx.ci(),"#ficli","<u>ENTRANDO</u>. <b>Path archivo:</b> " + path + ". <b>Tamaño:</b> " + bytes);

        return bytes;
    }





}
