/*
 * Groups the file work behind the request handlers: listing, reading, copying, moving, renaming,
 * deleting and sharing files, streaming file bytes over a socket as HTTP responses, and building
 * the HTML screens for browsing and importing files. A shared piece is the "archivos" table in
 * Ser.bd_sys, which maps file names to their folders. archivos_buscar_th sets every row to 'No',
 * walks the storage trees, queues INSERT statements in Ser.fs_files.archivosList, flushes them in
 * batches of 2,000 and then deletes the rows still marked 'No'; other methods look up, insert or
 * rename rows in that table. Type detection depends on archivos_lista_tipos_inicializar having
 * filled the two parallel extension/type lists before archivo_get_tipo runs. Per-client state is
 * taken from Ser.cli at the request's cid, and many methods answer with HTML or with strings
 * prefixed "JS:", "ALERTA:" or "DIALOGO:".
 */
package com.selvaria.easy_database;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import android.content.ContentResolver;
import android.database.Cursor;
import java.io.FileWriter;
import java.io.IOException;
import android.content.ActivityNotFoundException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;
import androidx.documentfile.provider.DocumentFile;
import android.content.Context;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import java.security.spec.KeySpec;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import java.nio.charset.Charset;
import java.io.BufferedWriter;
import java.io.PrintWriter;

public class Archivos {
    /**
     * The three extension lists are not read by archivos_lista_tipos_inicializar, which splits its
     * own literal copies of the same text. Editing these fields alone leaves type detection
     * unchanged.
     */
    static final String EXT_ARCHIVOS_AUDIO = "aac,ac3,mid,midi,mp3,ogg,wav,3gp";
    static final String EXT_ARCHIVOS_IMAGEN = "bmp,gif,jpg,jpeg,png,tif,tiff,webp";
    static final String EXT_ARCHIVOS_VIDEO = "asf,avi,mpeg,mkv,mov,mp4,qt,qtl,webm,wmv";

    // //////////////////////////////////// ALMACENAMIENTO INTERNO ///////////////////////////////////////////////
    void almacenamiento_interno_privado_archivos(P c) {
        // Builds one text line per entry of the directory returned by getFilesDir() and passes it
        // to D.debug, giving the MIME type guessed from the name, modification time,
        // human-readable size and path. Nothing is returned or changed. If listFiles yields null,
        // the loop throws and the catch at the end handles it.
        c.donde("Archivos (almacenamiento_interno_privado_archivos)");
        try {
            java.io.File directorio = A.aaa.getFilesDir();
            java.io.File[] listFile = directorio.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                // archivo_MimeType guesses from the extension only. An unknown extension yields
                // null, which the concatenation below prints as the text "null".
                String mime_type = archivo_MimeType(c.c(), listFile[i].getPath());
                D.debug(c.ci(), "#archi", "Archivo: " + listFile[i].getName() + ". " +
                    "Mime: " + mime_type + ". " +
                    "Modificado: " + Fecha.timestamp_2_fecha(listFile[i].lastModified()) + ". " +
                    "Tamaño: " + bytes_2_GB(listFile[i].length()) + ". " +
                    "Path: " + listFile[i].getPath() + ". " +
                    "");
            }
        } catch (Exception e) {
            D.error_Exception(c.c(), e, false);
        }
    }

    // //////////////////////////////////// ALMACENAMIENTO ASSETS ///////////////////////////////////////////////
    public void almacenamiento_assets_archivos(P ctx, String assetPath) {
        // Makes two independent listings: the entries directly under the asset folder "www", then
        // the entries under assetPath. Neither listing is returned; each entry only produces a
        // D.debug line.
        ctx.donde("Archivos (almacenamiento_assets_archivos)");
        D.debug(ctx.ci(), "#flujo12", "<u>ENTRANDO</u>");
        try {
            AssetManager assetManager = A.aaa.getAssets();
            String[] lista1 = assetManager.list("www");
            for (int i = 0; i < lista1.length; i++) {
                // The File is built from the bare entry name, so canRead, exists, length and
                // lastModified below describe a path on the file system relative to the process,
                // not the asset. Only in.available() actually reads the asset.
                File myFile = new File("" + lista1[i]);
                try {
                    // The name is opened as listed, without the "www/" prefix it was found under.
                    // Any failure for one entry falls into the empty catch, so the loop moves on
                    // to the next entry.
                    InputStream in = assetManager.open(lista1[i]);
                    D.debug(ctx.ci(), "#flujo1", "Archivo ASSETS 1: " + lista1[i] + ". " +
                        "Archivo ASSETS 1: " + myFile.getName() + ". " +
                        "Leible: " + myFile.canRead() + ". " +
                        "Existe: " + myFile.exists() + ". " +
                        "Tamaño: " + bytes_2_GB(myFile.length()) + ". " +
                        "Tamaño: " + myFile.length() + ". " +
                        "Tamaño 2: " + in.available() + ". " +
                        "Modificado: " + myFile.lastModified() + ". " +
                        "Path: " + myFile.getPath() + ". " +
                        "");
                    in.close();
                } catch (Exception e) {
                }
            }
            // list gives the children of assetPath. An empty array, which is also what a plain
            // file or an unknown folder produces, takes the else branch.
            String[] lista2 = A.aaa.getAssets().list(assetPath);
            if (lista2.length > 0) {
                for (String file : lista2) {
                    String assetName = assetPath + "/" + file;
                    // As above, assetPath + "/" + name as a File describes the file system, so the
                    // length and lastModified values printed here do not come from the asset.
                    File myFile = new File(assetName);
                    D.debug(ctx.ci(), "#flujo1",
                        "Archivo ASSETS: " + file.toString() + ". " +
                            "Archivo: " + myFile.getName() + ". " +
                            "Tamaño: " + bytes_2_GB(myFile.length()) + ". " +
                            "Tamaño: " + myFile.length() + ". " +
                            "Modificado: " + myFile.lastModified() + ". " +
                            "Path: " + myFile.getPath() + ". " +
                            "");
                }
            } else {
                D.debug(ctx.ci(), "#flujo1", "LISTA vacía");
            }
        } catch (Exception e) {
            D.error_Exception(ctx.c(), e, false);
        }
    }

    /**
     * Reads a text file line by line and rebuilds it with '\n' after every line, the last one
     * included. "a\r\nb" gives "a\nb\n", and a file holding "a" with no final newline gives "a\n".
     * On any error the text read so far is returned, possibly "".
     */
    String archivo_a_cadena(P c, String path) {
        c.donde("Archivos (archivo_a_cadena)");
        StringBuilder text = new StringBuilder();
        try {
            File file = new File(path);
            // FileReader decodes with the platform's default charset, so the result depends on
            // that setting for non-ASCII text.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
            D.error_Exception(c.c(), e, false);
        }
        return (text.toString());
    }

    // ####################################################### ARCHIVO A CLIENTE WEB O ED ##################################################
    // ### al cliente
    void archivo_a_cliente_web_o_ed(P c, Socket salida, String path_archivo, String tipo, boolean download) {
        // Writes a single HTTP/1.0 response straight onto the client socket: a header block, then
        // the file body. Paths under the storage roots are streamed from disk after a
        // canonical-path check, and any other path is treated as an asset name. Both branches
        // close the socket's output stream, which closes the socket, so the caller must not write
        // to it afterwards.
        c.donde("Archivos (archivo_a_cliente_web_o_ed)");
        Cli cli = Ser.cli[c.pd.cid];
        String datos = path_archivo;
        // The 'hacer' value taken from path_archivo through cli.g.valor2 overrides the download
        // argument: "descargar" sets it, "ver" clears it, and any other value leaves it as passed.
        String hacer = cli.g.valor2("hacer", path_archivo);
        if (hacer.equals("descargar")) download = true;
        if (hacer.equals("ver")) download = false;
        //
        String path_archivo2 = cli.g.valor2("path_archivo", path_archivo);
        // When no embedded path_archivo value is found, the argument itself is used as the path.
        if (path_archivo2.equals("")) path_archivo2 = path_archivo;
        //
        String[] split = cli.g.url_decode(path_archivo2).split("\\?");
        // Everything from the first '?' onwards is dropped after cli.g.url_decode, so
        // "/storage/x/a.pdf?v=2" becomes "/storage/x/a.pdf". split always returns at least one
        // element, so element 0 exists even without a '?'.
        path_archivo = split[0];
        //
        D.debug(c.ci(), "#bddes11", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + path_archivo + ". <b>Hacer:</b> " + hacer + ". <b>Descargar:</b> " + download + ". <b>Tipo:</b> " + tipo + ". <b>Socket:</b> " + salida + ". <b>Socket cerrado:</b> " + salida.isClosed() + ". <b>Datos:</b> " + datos);
        try {
            // A borrar_copia of "true" deletes the path after the send completes in either branch;
            // see the check near the end of the try.
            String borrar_copia = cli.g.valor(c.c(), "borrar_copia");
            // An empty tipo is filled from the extension. For an unknown extension this becomes
            // null, and the header below then reads "Content-Type: null".
            if (tipo.equals("")) tipo = archivo_MimeType(c.c(), path_archivo);
            // "/favicon.ico" is redirected to "/graficos/favicon.ico", which does not start with a
            // storage root and so is served by the asset branch as "graficos/favicon.ico".
            if (path_archivo.equals("/favicon.ico")) path_archivo = "/graficos" + path_archivo;
            String file_name = get_name_from_path_name(path_archivo);
            // A non-empty archivo_nombre_solo only changes the name offered in
            // Content-Disposition; the bytes still come from path_archivo.
            String archivo_nombre = cli.g.valor(c.c(), "archivo_nombre_solo");
            if (!archivo_nombre.equals("")) file_name = archivo_nombre;
            D.debug(c.ci(), "#ficli11 #ed_server1", "<b>Enviando archivo al cliente WEB/ED</b>. " +
                "<b>Tipo:</b> " + tipo + ". " +
                "<b>Descargar:</b> " + download + ". " +
                "<b>Archivo:</b> " + file_name + ". " +
                "<b>Archivo nombre in:</b> " + archivo_nombre + ". " +
                "<b>Path archivo:</b> " + path_archivo + ". " +
                "<b>Borrar copia:</b> " + borrar_copia + ". " +
                "<b>Socket cerrado:</b> " + salida.isClosed() +
                "");
            // archivo NO es del ASSETS (almacenamiento: /data y /storage en Android; fuera de Android, las carpetas de la app)
            String alm_compartido = Device.almacenamiento_interno_compartido_path(), alm_app = new File(Device.almacenamiento_interno_privado_path()).getParent();
            // alm_app is the parent of the private storage folder, so the whole app folder counts
            // as storage. Only paths with one of these prefixes are read from disk; everything
            // else, such as "/graficos/x.png", goes to the asset branch. "./storage" passes this
            // first test, but the canonical form below is absolute, so it must still resolve under
            // a real root.
            if (path_archivo.startsWith("/data") || path_archivo.startsWith("/storage") || path_archivo.startsWith("./storage") || path_archivo.startsWith(alm_compartido) || path_archivo.startsWith(alm_app)) {
                // getCanonicalPath resolves ".", ".." and symbolic links.
                // "/storage/emulated/0/../../../etc/hosts" becomes "/etc/hosts", fails the test
                // below, and the method returns without writing anything to the socket.
                String path_canonico = new File(path_archivo).getCanonicalPath();
                if (!(path_canonico.startsWith("/data") || path_canonico.startsWith("/storage") || path_canonico.startsWith(alm_compartido) || path_canonico.startsWith(alm_app))) {
                    D.debug(c.ci(), "#ficli11", "<b>Path archivo fuera de almacenamiento</b>: " + path_archivo);
                    return;
                }
                // From here on the canonical path is opened, not the text the client sent.
                File file = new File(path_canonico);
                D.debug(c.ci(), "#bddes #ed_server", "<b>Enviando archivo NO ASSET al cliente</b>. <b>Path archivo:</b> " + path_archivo + ". <b>Tipo:</b> " + tipo + ". <b>Socket:</b> " + salida + ". <b>Socket cerrado:</b> " + salida.isClosed() + ". <b>Existe:</b> " + file.exists());
                // The buffered stream wraps the socket's stream and is closed in the finally
                // block, which also closes the socket.
                BufferedOutputStream outStream = new BufferedOutputStream(salida.getOutputStream());
                FileInputStream inFile = null;
                try {
                inFile = new FileInputStream(file);
                BufferedInputStream inByte = new BufferedInputStream(inFile);
                // Reads 262,144 bytes (256 KiB) at a time. Every chunk produces one D.debug line,
                // so a 10,000,000-byte file takes 39 reads and 39 lines.
                byte[] buffer = new byte[262144];
                // Content-Length is taken once from file.length(). A missing file never gets this
                // far: the FileInputStream above has already thrown FileNotFoundException, which
                // the general catch at the end handles.
                long tamaño_archivo = file.length();
                D.debug(c.ci(), "#bddes", "<b>Path archivo:</b> " + path_archivo + ". <b>Tipo:</b> " + tipo + ". <b>Descargar:</b> " + download + ". <b>Socket:</b> " + salida + ". <b>Archivo tamaño:</b> " + bytes_2_GB(tamaño_archivo) + " (" + tamaño_archivo + "). <b>Buffer tamaño:</b> " + bytes_2_GB(262144) + "(" + 262144 + ")");
                String headers = "HTTP/1.0 200 OK\r\n" +
                    "Server: Easy Database\r\n" +
                    "Content-Type: " + tipo + "\r\n" +
                    "Cache-Control: no-cache\r\n" +
                    "Cache-Control: no-store\r\n" +
                    "Content-Length: " + tamaño_archivo + "\r\n";
                // The blank line that ends the header block is added here, so both branches must
                // keep the trailing "\r\n\r\n". The file name is inserted without quotes.
                if (download) headers += "Content-Disposition: attachment; filename=" + file_name + "\r\n\r\n";
                else headers += "Content-Disposition: inline; filename=" + file_name + "\r\n\r\n";
                // getBytes uses the platform's default charset, which decides how non-ASCII
                // characters in file_name are sent.
                outStream.write(headers.getBytes());
                int num;
                long total = 0;
                // read returns -1 only at end of file. Each chunk is written as soon as it is
                // read, so memory use stays at one buffer whatever the file size.
                while ((num = inByte.read(buffer)) != -1) {
                    outStream.write(buffer, 0, num);
                    total += num;
                    D.debug(c.ci(), "#bddes", "<b>Enviando:</b> " + bytes_2_GB(num) + ". <b>Enviados:</b> " + bytes_2_GB(total));
                }
                inByte.close();
                outStream.flush();
                D.debug(c.ci(), "#bddes", "<font color='#00AB00'><b>Archivo enviado CON EXITO</b></font>. <b>Enviados:</b> " + bytes_2_GB(total) + ". <b>Borrar copia:</b> " + borrar_copia);
                } finally {
                    // On the success path inFile is closed here a second time after
                    // inByte.close(). Closing an already closed stream has no effect.
                    if (inFile != null) inFile.close();
                    outStream.close();
                }
            }
            // Archivo del ASSETS
            else {
                String headers;
                D.debug(c.ci(), "#ficli11", "<b>Enviando archivo ASSET al cliente</b>: " + path_archivo);
                int archivo_tamaño;
                InputStream in;
                // substring(1) drops the leading '/' because asset names are relative to the asset
                // root, so "/graficos/logo.png" opens "graficos/logo.png". A name that is not
                // found ends the method with nothing written to the socket.
                try {
                    in = A.aaa.getAssets().open(path_archivo.substring(1));
                } catch (FileNotFoundException e) {
                    D.debug(c.ci(), "#ficli11", "<b>FileNotFoundException</b>: " + path_archivo);
                    return;
                }
                // The whole asset is held in memory. The buffer is sized from available() and
                // filled by one read call, and Content-Length uses the same number.
                archivo_tamaño = in.available();
                byte[] buffer = new byte[archivo_tamaño];
                in.read(buffer);
                in.close();
                // Assets are always sent as an attachment, whatever download says, and may be
                // cached for 60*60*24*30 = 2,592,000 seconds. Disk files are instead marked
                // no-cache and no-store.
                headers =
                    "HTTP/1.0 200 OK\r\n" +
                        "Server: Easy Database\r\n" +
                        "Content-Type: " + tipo + "\r\n" +
                        "Content-Length: " + archivo_tamaño + "\r\n" +
                        "Content-Disposition: attachment; filename=" + file_name + "\r\n" +
                        "Cache-Control: max-age=" + 60 * 60 * 24 * 30 + "\r\n\r\n"; // treinta días en segundos
                OutputStream outstream = salida.getOutputStream();
                outstream.write(headers.getBytes());
                outstream.write(buffer, 0, archivo_tamaño);
                outstream.flush();
                // Closing the socket's output stream closes the socket as well.
                outstream.close();
                D.debug(c.ci(), "#bddes #ed_server", "<b>Archivo ASSET enviado al cliente:</b> " + get_name_from_path_name(path_archivo) + " (" + path_archivo + "). <b>Bytes:</b> " + bytes_2_GB(archivo_tamaño) + ". <b>Content-Length:</b> " + archivo_tamaño + ". <b>Tipo:</b> " + tipo);
            }
            D.debug(c.ci(), "#bddes", "<b>Path archivo:</b> " + path_archivo + ". <b>Borrar copia:</b> " + borrar_copia);
            // This runs after either branch. For an asset path the delete looks for that same path
            // text on the file system.
            if (borrar_copia.equals("true")) {
                archivo_borrar(c.c(), path_archivo, "");
            }
            D.debug(c.ci(), "#bddes", "<u>SALIENDO</u>. <b>Borrar copia:</b> " + borrar_copia);
        } catch (SocketException e) {
            // A SocketException, such as a broken pipe when the client leaves mid-transfer,
            // produces only a short D.debug line and is not passed on.
            D.debug(c.ci(), "#ficli11", "<b>Error.</b> Broken pipe");
        } catch (Exception e) {
            D.debug(c.ci(), "#ficli11", "Error");
            D.error_Exception(c.c(), e, false);
        }
    }

    // ####################################################### ARCHIVO BORRAR ##################################################
    boolean archivo_borrar(P c, String archivo_path, String explicacion) {
        // Returns true when the file does not exist, or when delete() ran without throwing. The
        // boolean delete() returns is not checked, so a delete the file system refuses still
        // returns true. Only an exception raised by delete gives false.
        c.donde("Archivos (archivo_borrar)");
        Cli cli = Ser.cli[c.pd.cid];
        boolean result = false;
        // caso is used only in the D.debug text.
        String caso = cli.g.valor(c.c(), "caso");
        File file = new File(archivo_path);
        D.debug(c.ci(), "#archibo #fibo", "<u>ENTRANDO</u>. <b>Caso:</b> " + caso + ". " + "<b>Archivo borrar:</b> " + archivo_path + ". " + "<b>Archivo nombre:</b> " + file.getName() + ". " + "<b>Explicación:</b> " + explicacion);
        if (file.exists()) try {
            file.delete();
            D.debug(c.ci(), "#fibo #ficli", "<b>Archivo:</b> " + archivo_path + ". <b>BORRADO</b>");
            result = true;
        } catch (Exception e) {
            D.debug(c.ci(), "#fibo# ficli", "<b>Archivo:</b> " + archivo_path + ". <b>Borrado ERROR</b>");
            return (result);
        }
        else {
            D.debug(c.ci(), "#fibo #ficli", "<b>Archivo:</b> " + archivo_path + ". <b>Archivo NO existe</b>");
            return (true);
        }
        return (result);
    }

    // ####################################################### ARCHIVO BORRAR Y QUITAR DE TABLA ARCHIVOS ##################################################
    // borra el archivo y su registro en la tabla archivos, tras confirmarlo en un diálogo
    String archivo_borrar_y_quitar_de_tabla_archivos(P c) {
        // Works across two calls. The first call, with no stored dialog, shows a confirm dialog
        // and saves the current context in cli.p_dialogo_confirmar. The second call, made after
        // the user confirms, finds that field set, deletes the file and its row, and moves on.
        // Between the two calls, the saved context is the only link.
        c.donde("Archivos (archivo_borrar_y_quitar_de_tabla_archivos)");
        Cli cli = Ser.cli[c.pd.cid];
        String presentador = cli.g.valor(c.c(), "presentador");
        String archivo = cli.g.valor(c.c(), "archivo");
        D.debug(c.ci(), "#archivo", "ENTRANDO. <b>Archivo:</b> " + archivo + ". <b>c.p_dialogo_confirmar:</b> " + cli.p_dialogo_confirmar);
        try {
            // caso respuesta diálogo
            if (cli.p_dialogo_confirmar != null) {
                // The context saved by the first call replaces c, and the field is cleared at once
                // so a later call starts a new dialog. The path and caso lookups below go through
                // this saved context.
                c = cli.p_dialogo_confirmar.c();
                cli.p_dialogo_confirmar = null;
                // The dialog name passed to fg_dialogos_cerrar must match the one used by the
                // confirm dialog shown in the first call.
                String jscript_cerrar_dialogo_confirmar = "\tfg_dialogos_cerrar(" + 0 + ", 'dialogo_confirmar_tratar');";
                AA.aa.jrun(c.c(), jscript_cerrar_dialogo_confirmar);
                String caso = "";
                String path_archivo = cli.g.valor(c.c(), "path");
                caso = cli.g.valor(c.c(), "caso");
                // For "PDF borrar", the name and folder come from cli.f_pdf_resultados instead of
                // the request values.
                if (caso.equals("PDF borrar")) {
                    archivo = cli.f_pdf_resultados.archivo_nombre;
                    path_archivo = cli.f_pdf_resultados.path_destino;
                }
                D.debug(c.ci(), "#archivo #fibo", "<b>Caso in:</b> " + caso + ". <b>Archivo " + "borrar:</b> " + archivo + ". <b>Path:</b> " + path_archivo + ". <b>Petición " + "siguiente:</b> " + cli.peticion_final + "");
                // The file is path + "/" + archivo. delete's result is ignored, and the row below
                // is removed even if the file stays.
                File file = new File(path_archivo + "/" + archivo);
                file.delete();
                // Both name and folder must match, so rows for files of the same name in other
                // folders are kept.
                Ser.bd_sys.sql(c.c(), "DELETE FROM archivos " + "WHERE " + "(nombre='" + Ser.bd.BDst(c.c(), archivo) + "') AND " + "(path='" + Ser.bd.BDst(c.c(), path_archivo) + "')");
                if (caso.equals("PDF borrar")) {
                    String html = cli.pant.pantalla_inicio(c.c());
                    return (html);
                } else {
                    // Request variables use ".XXUIUXX." between pairs and ".==." between key and
                    // value. cli.peticion_final names the next request; dialogo_archivo_menu set
                    // it from peticion_sig. It is cleared so that it runs only once.
                    c.pd.variables = "peticion.==." + cli.peticion_final + "" + ".XXUIUXX." + "evento.==.*Java. AUTOMATICO.XXUIUXX." + "donde.==." + c.donde + "" + "";
                    cli.peticion_final = "";
                    SO clientRequestHandler = new SO();
                    return (clientRequestHandler.peticion(c.c()));
                }
            } else {
                String jscript_mostrar = "dialogo_confirmar_mostrar('" + presentador + "<br><br>" + "<b>" + archivo + "" + "</b>')";
                AA.aa.jrun(c.c(), jscript_mostrar);
                // Nothing is deleted on this path. The "" returned below leaves the page as it is
                // while the dialog waits for the answer.
                cli.p_dialogo_confirmar = c.c();
            }
        } catch (Exception e) {
            D.error_Exception(c.c(), e, false);
        }
        return ("");
    }

    // ####################################################### COMPARTIR ARCHIVO ##################################################
    String archivo_compartir(P ctx) {
        // Sends a file to other apps through the system share sheet. A file on the SD card is
        // first copied to the SD_share folder, and that copy is what gets shared. Web clients get
        // an alert in reply, because the share sheet opens on the device. Other clients get a call
        // that closes the dialog.
        String result = "";
        ctx.donde("Archivos (archivo_compartir)");
        Cli cli = Ser.cli[ctx.pd.cid];
        String presentador = cli.g.valor(ctx.c(), "presentador");
        String path_archivo_compartir = cli.g.valor(ctx.c(), "path_archivo");
        D.debug(ctx.ci(), "#com", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + path_archivo_compartir);
        try {
            Uri uri;
            {
                // Si el archivo está en la tarjeta SD, primero se copia y se comparte la copia
                String sd_path = Device.almacenamiento_tarjeta_SD_path(ctx.c());
                // An empty SD path means there is no card, and the file is shared from where it
                // is. If the SD copy fails, the helper returns "" and the path becomes "".
                if (!(sd_path.equals("")) && path_archivo_compartir.startsWith(sd_path)) {
                    path_archivo_compartir = archivo_compartir_desde_la_tarjeta_SD(ctx.c(), path_archivo_compartir);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                try {
                    // Una forma
                    File myFile = new File(path_archivo_compartir);
                    uri = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database" + ".fileprovider", myFile);
                    // Solo para depuración
                    File myFile2 = new File(uri.toString());
                    // myFile2 is built from the URI text only for this D.debug line; that text is
                    // not a file path, so its exists value means nothing.
                    D.debug(ctx.ci(), "#com7", "<br><b>Path archivo:</b> " + path_archivo_compartir + "" + ".<br>" + "<b>Archivo:</b> " + myFile.exists() + "" + ".<br>" + "<b>Archivo:</b> " + myFile.getTotalSpace() + "" + ".<br>" + "<b>Archivo2 nombre:</b> " + myFile2.getName() + "" + ".<br>" + "<b>Archivo2 existe:</b> " + myFile2.exists() + "" + ".<br>" + "<b>Uri:</b> " + uri + "");
                } catch (Exception e) {
                    // otra forma
                    uri = Uri.fromFile(new File(path_archivo_compartir));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, presentador);
                // setFlags replaces all flags with read permission on the URI, which the receiving
                // app needs to open a content URI.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The type is always generic binary data, whatever the file holds, so the chooser
                // lists apps that accept any file.
                shareIntent.setType("application/octet-stream");
                // The chooser title is empty.
                AA.aa.startActivity(Intent.createChooser(shareIntent, ""));
            }
            if (ctx.pd.cliente.equals("Cliente web")) {
                result = cli.g.dialogo_alerta(ctx.c(), cli.g.lg(ctx.c(), "atencion"), cli.g.lg(ctx.c(), "Android_mirar"));
            } else { // es Cliente ED
                AA.aa.jrun(ctx.c(), "fg_dialogos_cerrar(" + 0 + ", '" + ctx.donde + "')");
            }
        } catch (Exception e) {
            result = D.error_Exception(ctx.c(), e, false, "Error compartir");
        }
        return (result);
    }

    // sirve para compartir desde la tarjeta SD, copio a "Easy_Database/System/SD_share" y devuelvo el path de la copia
    String archivo_compartir_desde_la_tarjeta_SD(P ctx, String path_archivo_comparir) {
        // Copies a file into the SD_share folder under the shared storage root, keeping its name,
        // and returns the copy's path. It returns "" on any failure. The folder must already
        // exist, because createNewFile does not create parents; carpetas_por_defecto_crear makes
        // it, and archivos_escoba_th empties it later.
        String result = "";
        String destination = "";
        ctx.donde("Archivos (archivo_compartir_desde_la_tarjeta_sd)");
        try {
            D.debug(ctx.ci(), "#sharesd", "<u>ENTRANDO</u>. <b>Path archivo tarjeta SD:</b> " + path_archivo_comparir);
            File sourceFile = new File(path_archivo_comparir);
            String nombre_archivo = sourceFile.getName();
            String archivos_compartir = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/SD_share";
            destination = archivos_compartir + "/" + nombre_archivo;
            File destinationFile = new File(destination);
            // If a copy with the same name is already there, createNewFile returns false, but the
            // FileOutputStream below truncates and overwrites it. Sharing the same name again
            // therefore replaces the earlier copy.
            destinationFile.createNewFile();
            FileChannel inChannel = null , outChannel = null  ;
            try {
                inChannel = new FileInputStream(sourceFile).getChannel();
                outChannel = new FileOutputStream(destinationFile).getChannel();
                // The transfer starts at position 0 and requests the full source size in one call.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                D.debug(ctx.ci(), "#sharesd", "<b>COPIADO CON EXITO</b>. <b>Path archivo compartir:</b> " + destination + ". <b>Origen tamaño:</b> " + bytes_2_GB(inChannel.size()) + ". <b>Destino tamaño:</b> " + bytes_2_GB(outChannel.size()) + ". <b>Destino tamaño (otra forma):</b> " + bytes_2_GB(destinationFile.length()));
                // result is set only after the transfer, so an exception raised inside leaves it
                // as "".
                result = destination;
            } catch (Exception e) {
                D.debug(ctx.ci(), "#sharesd", "ERROR. e: " + e.toString());
                D.error_Exception(ctx.c(), e, false);
            } finally {
                // Channels are closed in finally. A failure while closing is thrown to the outer
                // catch, which sets the result to "".
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            }
        } catch (Exception e) {
            result = "";
            D.error_Exception(ctx.c(), e, false, "Error al copiar un archivo");
        }
        return (result);
    }

    // ###################################### COPIAR ARCHIVO ###############################
    // devuelve true si copiado (o si origen y destino son el mismo), copia mediante canales
    boolean archivo_copiar(P c, String path_archivo_origen, String path_archivo_destino, boolean sobreescribir) {
        // Returns true when both paths are equal, in which case nothing is copied, or when the
        // channel copy completes. Returns false when the target exists and sobreescribir is false,
        // when the new file cannot be created, or on an error. The target folder must already
        // exist.
        c.donde("Archivos (archivo_copiar)");
        boolean result = false;
        String explicacion = "";
        try {
            D.debug(c.ci(), "#copia #ficli", "<u>ENTRANDO</u>. <b>Path archivo origen:</b> " + path_archivo_origen + ". <b>Path archivo destino:</b> " + path_archivo_destino + ". <b>Sobreescribir:</b> " + sobreescribir);
            if (path_archivo_origen.equals(path_archivo_destino)) {
                explicacion = "NO copiado el archivo. Las ubicacion son iguales";
                D.debug(c.ci(), "#copia #ficli", explicacion);
                result = true;
            } else {
                File origen = new File(path_archivo_origen);
                File destino = new File(path_archivo_destino);
                // If the target exists and overwriting is not allowed, the method returns false
                // without touching either file.
                if (destino.exists() && !sobreescribir) {
                    explicacion = "NO se puede copiar. El archivo destino existe";
                    D.debug(c.ci(), "#copia #ficli", explicacion);
                } else {
                    // With overwriting allowed, the old target is deleted first so that
                    // createNewFile below can succeed. If that delete fails, createNewFile returns
                    // false and no copy is attempted.
                    if (destino.exists() && sobreescribir) {
                        String path = destino.getPath();
                        boolean borrar = destino.delete();
                        D.debug(c.ci(), "#copia #ficli", "<b>Borrando el existente</b>. <b>Archivo existente:</b> " + path + ". <b>Borrado:</b> " + borrar);
                    }
                    // createNewFile returns false when the file already exists, so this test also
                    // catches a target that could not be deleted.
                    if (destino.createNewFile()) {
                        FileChannel inChannel = null , outChannel = null  ;
                        try {
                            inChannel = new FileInputStream(origen).getChannel();
                            outChannel = new FileOutputStream(destino).getChannel();
                            outChannel.transferFrom(inChannel, 0, inChannel.size());
                            D.debug(c.ci(), "#bd_backup #copia #ficli", "<b>COPIADO CON EXITO</b>. <b>Origen tamaño:</b> " + bytes_2_GB(inChannel.size()) + ". <b>Destino tamaño:</b> " + bytes_2_GB(outChannel.size()) + ". <b>Destino tamaño (otra forma):</b> " + bytes_2_GB(destino.length()));
                            result = true;
                        } catch (Exception e) {
                            D.debug(c.ci(), "#copia", "ERROR. e: " + e.toString());
                            D.error_Exception(c.c(), e, false);
                        } finally {
                            if (inChannel != null) inChannel.close();
                            if (outChannel != null) outChannel.close();
                        }

                        // Returns here after the copy block. Only the paths that skip the copy
                        // reach the final return.
                        return (result);
                    } else D.debug(c.ci(), "#copia #ficli", "NO se puede copiar");
                }
            }
        } catch (Exception e) {
            result = false;
            D.error_Exception(c.c(), e, false, "Error al copiar un archivo");
        }
        return (result);
    }
//ARCHIVOS

    boolean archivo_copiar_from_uri(P processSource, Uri uri_origen, String path_destino, String nombre_archivo) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: Copiar archivo a carpeta desde un content provider (URI). Es para seleccionar el archivo con picker, por eso aquí no se pasa el path del archivo origen, se especifica en el URI.
         *              Si cambia algo, hay que cambiarlo también en la función gemela: archivo_copiar_from_uri2
         *  uri_origen: URI origen
         *  path_destino: Directorio destino
         *  nombre_archivo: (opcional) texto que se añade al mensaje de progreso de la copia
         */
        boolean bien = true;

        // Copies the content behind a URI into path_destino, under the URI's display name with any
        // folders removed. Progress text goes to div_info about once per megabyte. Returns false
        // in three cases: the stream cannot be opened (A.aaa.reload is called first), copying
        // throws, or the copy ends with 0 bytes.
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
            // path_drive appears only in the D.debug text, yet getDriveFilePath writes a full copy
            // of the file into the cache folder to produce it.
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
                // The reported Exception is a new, empty one, so the report carries no cause from
                // the failed open.
                D.error_Exception(processSource.c(), new Exception(), true);
                A.aaa.reload(processSource.c());
                return false;
            }

            // Stripping folders stops a display name such as "a/b.txt" from placing the file in a
            // subfolder; the copy is named "b.txt".
            File file = new File(path_destino + "/" + archivo_origen_nombre);
            // Constructing the FileOutputStream already creates or truncates the file. The exists
            // check that follows therefore finds it present, and createNewFile does not run.
            OutputStream output = new FileOutputStream(file);

            if (!file.exists()) {
                file.createNewFile();
            }

            //COPIAR:
            byte[] buffer = new byte[4096];
            int n;
            // progreso is the running total of bytes copied. progreso_step counts the bytes since
            // the last progress message.
            long progreso = 0; //para la barra de progreso
            long progreso_step = 0;
            while ((n = is.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                progreso = progreso + n;
                progreso_step = progreso_step + n;

                //actualizar barra progreso:
                if (progreso_step > 1000000) {
                    // A message is sent after more than 1,000,000 bytes since the previous one.
                    // With full 4,096-byte reads that is every 245th read, at 1,003,520 bytes. A
                    // non-empty nombre_archivo was prefixed with two <br> tags above.
                    AA.aa.jrun(processSource.c(), "fg_id_html(\"div_info\", \"" + bytes_2_GB(progreso) + "." + nombre_archivo + "\")");
                    progreso_step = 0;
                }
            }
            // Close the streams
            is.close();
            output.close();

            // The size is read back from the copy on disk, not counted from the stream.
            long bytes = file.length();

            D.debug(processSource.ci(), "#picker11"
                    , "<b>URI origen:</b> " + uri_origen + "."
                            + "<br> <b>Path destino:</b> " + path_destino + "."
                            + "<br> <b>Archivo destino:</b> " + archivo_origen_nombre + "."
                            + "<br> <b>COPIADO:</b> " + file.exists() + "."
                            + "<br> <b>Tamaño:</b> " + client.archivos.bytes_2_GB(bytes)
            );
            // Every copy is recorded through Evento.anadir, including empty ones.
            new Evento().anadir(processSource.c(), archivo_origen_nombre + ". <b>URI origen:</b> " + uri_origen + ". <b>COPIADO:</b> " + file.exists() + ". <b>Tamaño:</b> " + client.archivos.bytes_2_GB(bytes));

            // An empty source counts as a failure. The 0-byte file stays on disk, but the method
            // returns false.
            if(bytes==0) {
                D.error_Exception(processSource.c(), new Exception(), true);
                bien = false;
            }
        } catch (IOException e) {
            D.error_Exception(processSource.c(), e, false);
            bien = false;
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false);
            bien = false;
        }
        return bien;
    }
    /**
     * Does the same copy as archivo_copiar_from_uri without progress messages, size check or
     * Evento record. Returns true unless an exception is thrown.
     */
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
            // get_path_name_from_URI returns uri.getPath(). For a content URI this is the
            // provider's own path, not a file location, so file1_test need not exist.
            path = get_path_name_from_URI(processSource.c(), uri);

            File file1_test = new File(path);
            File file2_test = new File("");

            if (file1_test.exists()) {
                nombre = get_name_from_path_name(path);
            }
            if (file2_test.exists()) {
                nombre = get_name_from_path_name("");
            }
            // This line always decides the name: whatever the two exists checks set before, it is
            // replaced by the URI's display name with folders removed.
            nombre = archivo_nombre_sin_carpetas(get_archivo_nombre_from_uri(uri));
            D.debug(processSource.ci(), "#copia #picker", "<u>ENTRANDO</u>. <b>Path archivo 1:</b> " + path + ". <b>Existe:</b> " + file1_test.exists() + ". <b>Path archivo 2:</b> " + "" + ". <b>Existe:</b> " + file2_test.exists() + ". <b>Archivo origen nombre:</b> " + nombre + ". <b>Path destino:</b> " + destino_path);

            InputStream in2 = AA.aa.getContentResolver().openInputStream(uri);

            // Opening the stream creates or truncates destino_path/nombre. The folder itself must
            // already exist.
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
            return false;
        } catch (Exception e) {
            D.error_Exception(processSource.c(), e, false);
            return false;
        }
        return true;
    }
    boolean archivo_copiar_carpeta(P processSource, String archivo_origen) {
        /* TIPO: BOOLEANO
         * DESCRIPCIÓN: Copiar un archivo a la carpeta donde debe estar según su extensión/tipo.
         */

        processSource.donde("Archivos (archivo_copiar_carpeta)");
        // Copies a local file into the default images folder, replacing any file of the same name
        // there. Every known type is accepted, but the target is always carpeta_defecto(...,
        // "fotos"), so "/sd/a.mp3" also ends up as .../Files_Images/a.mp3. Each failure shows an
        // alert and returns false.
        Cli client = Ser.cli[processSource.pd.cid];
        try {

            String tipo = archivo_get_tipo(archivo_origen);
            D.debug(processSource.ci(), "", "<u>ENTRANDO</u>. <b>Archivo origen path:</b> " + archivo_origen + ". <b>Tipo:</b> " + tipo);

            // An unknown extension gives tipo "" and takes the else branch.
            if (!tipo.equals("")) {
                String archivo_destino_path = carpeta_defecto(processSource.c(), "fotos");
                // Keeps the text after the last '/': "/sd/DCIM/a.jpg" gives "a.jpg".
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

                // Write permission is tested on the folder, before any existing file is deleted,
                // so a read-only folder leaves everything untouched.
                if(!new File(archivo_destino_path).canWrite()) {
                    client.g.dialogo_alerta(processSource.c(), client.g.lg(processSource.c(), "atencion"), client.g.lg(processSource.c(), "Dir_escribir_no_permiso") + ":\n\n" + archivo_destino_path);
                    return false; //no hacer nada porque no tenemos permiso para escribir en ese directorio
                }
                // Any existing target is removed so that createNewFile below can return true.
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

            // FileReader and FileWriter both use the platform's default charset. The output is
            // written in the same folder as the source.
            BufferedReader br = new BufferedReader(new FileReader(client.ofuscar_path_archivo));
            FileWriter writer = new FileWriter(new File(client.ofuscar_path_archivo).getParent() + "/" + client.ofuscar_archivo_ofuscado);

            String line;
            boolean terminado = false;
            int linea = 0;
            while (!terminado) {
                //cancelar proceso:
                if (client.proceso.proceso_cancelar) {
                    // On cancel, the process is stopped and the method returns at once. The output
                    // file keeps the lines written up to that point.
                    client.proceso.proceso_stop();
                    return;
                }

                line = br.readLine();
                if (line != null) {
                    //la primera línea (cabecera) no se ofusca
                    if (linea > 0) {
                        // The order of the three replacements does not matter: each one produces
                        // characters that the later patterns do not match.
                        line = line.replaceAll("[0-9]", "1");
                        line = line.replaceAll("[A-Z]", "X");
                        line = line.replaceAll("[a-z]", "x");
                    }
                    // readLine strips line ends and each line is written back with "\n", so a file
                    // with "\r\n" endings comes out with "\n" endings.
                    writer.write(line + "\n");
                    linea++;
                } else {
                    terminado = true;
                }

                // The progress text is updated on every pass, including the last one, which finds
                // the end of the file.
                client.html_archivo_CSV_ofuscar_progreso = "<b>" + client.g.lg(processSource.c(), "Linea") + ":</b> " + linea;

                // The false argument is used for every intermediate update. The call after the
                // loop passes true with the final text.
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
        // Keeps only the last path component: "a/b/c.txt" gives "c.txt", and "c.txt" stays as it
        // is. null is returned as null.
        return new File(nombre).getName();
    }
    boolean archivo_existe_fisicamente(String path) {
        /* TIPO: BOOLEAN
         * DESCRIPCIÓN: Comprobar si un archivo existe físicamente
         *  path: con nombre
         */
        boolean existe_fisicamente = false;

        // An empty path is answered as not existing without building a File.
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

        // The default object is returned unchanged when no row matches or the query throws,
        // because the catch below is empty.
        Archivo_datos archivo = new Archivo_datos();

        try {
            //Buscar en BASE DE DATOS
            String sql = "SELECT * FROM archivos WHERE (nombre LIKE '" + BD.BDst(processSource.c(), nombre_sin_path) + "')";
            Cursor res = Ser.bd_sys.sql_res(processSource.c(), sql);
            int cantidad = res.getCount();
            // Exactly one row fills in name, folder, count 1 and the file's modification time. The
            // time is 0 if the file is no longer on disk.
            if (cantidad == 1) {
                res.moveToFirst();

                archivo.nombre = nombre_sin_path;
                archivo.path = res.getString(res.getColumnIndex("path"));
                archivo.cantidad = 1;

                //coger datos de archivo físico:
                File f = new File(archivo.path + "/" + archivo.nombre);
                archivo.ultima_modificacion = f.lastModified();

            }
            // More than one row fills in only name and count; path stays unset. archivos_escoba_th
            // deletes a thumbnail whenever this count is not 1.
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
        // lastIndexOf finds the last dot, so "x.tar.gz" gives "gz", "Foto.JPG" gives "jpg" and
        // "a." gives "". For a full path, a dot in a folder name counts when the file has none:
        // "/d.v2/file" gives "v2/file".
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
            // Index i in archivos_tipos_ext pairs with index i in archivos_tipos_tipo, as
            // archivos_lista_tipos_inicializar fills them. Before that method runs, both lists are
            // empty and every type is "". Example: "b.JPG" gives extension "jpg" and type
            // "imagen".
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
        // The trailing '%' makes this a prefix match, and only the first row of an unordered
        // result is used. logo_poner passes "ed_logo.", so any extension matches. Returns "" when
        // no row matches.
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

            // Copying a file onto itself is refused with false. archivo_copiar, by contrast,
            // returns true for equal paths.
            if (desde_path.equals(hasta_path) && desde_nombre.equals(hasta_nombre)) {
                D.debug(processSource.ci(), "#copiar", "<font color=red><b>ERROR</b>. Path y nombres iguales.</font>", "error");

                return false;
            } else {
                //hacemos la copia
                //crear carpeta destino/sub:
                File f = new File(hasta_path);
                // Missing target folders, parents included, are created before the copy.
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
                    // FileOutputStream creates or truncates the target, so an existing file is
                    // overwritten without a check.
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
                // The existence check runs even after a failed copy. It can only set resultado to
                // false, never back to true, and a target left half written by a failed copy still
                // exists here.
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
        // Decides what happens after a file has been imported or picked. The operation comes from
        // the request; when that is empty, the one stored earlier in cli.operaciones is kept. The
        // file is cli.f_archivo, which is overwritten from the request when en_dispositivo is
        // "true". The switch below picks the next screen and whether a row is written to the
        // archivos table.
        String pantalla_ir = "ARCHIVOS. Pantalla archivo importado ajustes"; //pantalla destino después de importar el archivo
        String en_dispositivo = "";
        boolean guardar_en_bd_sys = true; //si se guarda en la tabla de archivos de BD_SYS
        Cli client = Ser.cli[processSource.pd.cid];

        String operacion_viene = client.g.valor(processSource.c(), "operacion");

        // A non-empty operation resets cli.operaciones before it is stored, so values left over
        // from an earlier operation are cleared.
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

        // The cases work as follows. "Archivo importar" keeps the default settings screen. "BD
        // importar" passes the file to f_bd_imp. "CSV importar" checks the extension and never
        // records a row. "Campo. Archivo importar" stores the name in a record field. "Foto
        // importar" always records a row. Any other operation leads to no screen and no row.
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
                // Example: "datos.CSV" passes the check and "datos.txt" goes to the invalid-format
                // screen. The file is stored in cli.csv in either case.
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
                    // The new name is appended on its own line to the field's current content,
                    // matching the line split in archivos_detectar. When the field is empty, the
                    // second statement stores the name alone, so the value has no leading blank
                    // line.
                    String sql = "UPDATE tabla_" + client.editar_tabla_id + " SET " + client.foto_campo_id + "='" + BD.BDst(processSource.c(), client.foto_campo_contenido + "\n" + client.f_archivo.archivo) + "' WHERE (rowid='" + client.foto_reg_id + "')";
                    if (client.foto_campo_contenido.equals("")) {
                        sql = "UPDATE tabla_" + client.editar_tabla_id + " SET " + client.foto_campo_id + "='" + BD.BDst(processSource.c(), client.f_archivo.archivo) + "' WHERE (rowid='" + client.foto_reg_id + "')";
                    }
                    D.debug(processSource.ci(), "#imp0", "Guardando archivo en registro. <b>SQL:</b> " + sql);
                    Ser.bd.sql(processSource.c(), sql);

                    //cerrar ventana:
                    AA.aa.jrun(processSource.c(), "fg_dialogos_todos_cerrar(0, 'Picker tratar')");

                    // Setting en_dispositivo here means a row is recorded below even when the
                    // request did not mark the file as on the device.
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

        // Both conditions must hold: a row is written only for operations that keep
        // guardar_en_bd_sys, and only for files marked as on the device.
        if (guardar_en_bd_sys && en_dispositivo.equals("true")) {
            archivo_meter_en_BD_SYS_tabla_archivos(processSource.c(), client.f_archivo.path, client.f_archivo.archivo);
        }

        //tamaño archivo:
        File f = new File(client.f_archivo.path + "/" + client.f_archivo.archivo);
        long tamanio = 0;
        // A missing file is reported with size 0.
        if (f.exists())
            tamanio = f.length();

        if (!pantalla_ir.equals("")) {
            // The event text carries the file name and size into the next request, which runs
            // through a new SO().peticion.
            processSource.pd.variables = "peticion.==." + pantalla_ir + ".XXUIUXX.evento.==.*JAVA. ARCHIVO IMPORTADO CON EXITO. <b>Archivo:</b> " + client.f_archivo.archivo + ".XXUIUXX.<b>Tamaño:</b> " + tamanio + ".XXUIUXX.donde.==." + processSource.donde;

            return new SO().peticion(processSource.c());
        }

        return "";
    }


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
            // InputStreamReader without a charset uses the platform default to decode the asset.
            isr= new InputStreamReader(is);
            br= new BufferedReader(isr);
            String linea;

            while ((linea = br.readLine()) != null)
                sb.append(linea);

        } catch (Exception e) {
            D.error_Exception( ctx.c(),e,false);
        } finally {
            // Closing isr first also closes is, so the later closes act on already closed streams,
            // which is allowed. Any error while closing is dropped.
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
        // Opens a file in another app with ACTION_VIEW. tipo comes from the request, or from the
        // extension when the request leaves it empty. SD card files are first copied to SD_share,
        // as in archivo_compartir. The MIME type handed to the viewer comes from tipo, not from
        // the file's own extension.
        ctx.donde("Archivos (archivo_local_ver)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        String path_archivo = cli.g.valor(ctx.c(),"path_archivo");
        String tipo = cli.g.valor(ctx.c(),"tipo");
        // An empty tipo falls back to the extension table, so "a.mp4" gives "video".
        if (tipo.equals(""))
            tipo=archivo_get_tipo(path_archivo);

        try {
            //Solo si es archivo en tarjeta SD, me lo copio a la memoria y lo abro
            Ser.servicio_externo=false;
            // An empty SD path means there is no card, so no copy is made.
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
            String mimeType ="*/*";

            switch(tipo) {
                case "audio":
                {
                    mimeType="audio/*";
                    mensaje = "error";
                }
                break;

                // video keeps mensaje as "error", like every type except pdf.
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

            // The existence test comes after the URI is built. A missing file only produces a
            // D.debug line, and no app is opened.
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
            // The File is built only to read the size and modification time for the INSERT below.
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
        // Moves a file by copying it and then deleting the original. A missing destination folder
        // is created, and a destination file with the same name is overwritten. When both folders
        // are equal the method returns true at once without touching the file.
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
            // mkdirs also creates parents. Its result is not checked; a failure shows up when the
            // output stream is opened below.
            if (!videoFolder.exists())
                videoFolder.mkdirs();

            // A missing source throws FileNotFoundException here, before anything is created at
            // the destination, and the catch returns false.
            InputStream in = new FileInputStream(path_entrada + "/" + archivo_nombre);
            OutputStream out = new FileOutputStream(path_destino + "/" + archivo_nombre);

            // The copy uses 1,024-byte chunks; read returns -1 only at end of file.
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
        // Opens the system chooser and stores the next request and the presenter text in
        // cli.f_archivo for when the result comes back. Blank request values keep what earlier
        // calls stored.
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

        // GET_CONTENT is used for every tipo except "imagen". A tipo that is neither "imagen" nor
        // "" leaves the intent with no type.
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

        // setFlags replaces any flags set before it, so read permission is the only flag on the
        // intent.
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
        // Copies the picked URI into the default folder for its type, then hands over to
        // archivo_importado_o_escogido_tratar with en_dispositivo, archivo and path appended to
        // the request variables. If the copy fails, an alert is shown and the method stops there.
        ctx.donde("Archivos (archivo_picker_tratar)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        try {

            String path = archivo.getPath();
            D.debug(ctx.ci(),"#foto #picker1","ENTRANDO. <b>Picker OK</b>.<br> <b>Archivo URI:</b> " + archivo + ".<br><b>Path:</b> " + path + ".<br><b>Operación:</b> " + cli.operaciones.operacion + ".<br><b>Modo:</b> " + metodo + ".<br><b>Petición siguiente:</b> " + cli.f_archivo.peticion_sig);

            //Copio el archivo desde la URI origen al destino
            String archivo_nombre = get_archivo_nombre_from_uri(archivo);
            // The type comes from the display name. "IMG_1.jpg" gives "imagen" and so the
            // Files_Images folder; an unknown extension gives "" and the general Files folder.
            String archivo_tipo = archivo_get_tipo(archivo_nombre);

            // This and path_destino are computed the same way; only path_destino is used for the
            // copy.
            String archivo_carpeta = carpeta_defecto(ctx.c(),archivo_tipo);

            String path_destino = carpeta_defecto(ctx.c(),archivo_tipo);
            // The empty last argument means progress messages show the byte count only, without a
            // name.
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
        // First step of a rename. It stores the old name and the final request in a fresh
        // cli.f_file_rename, then returns the text-input dialog. The typed name arrives later in
        // archivo_renombrar_todos_tratar.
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
        // Renames a file on disk, its row in archivos, and every mention of the old name in fields
        // of type "ficheros" across all tables listed in tablas, then runs cli.peticion_final. A
        // string starting with "ALERTA:" is returned instead when the rename is refused.
        ctx.donde("Archivos (archivo_renombrar_todos_tratar)");
        final Cli cli = Ser.cli[ctx.pd.cid];
        // Every return below stops the process again.
        cli.proceso.proceso_start(ctx.c(),false);

        String variable = cli.g.valor(ctx.c(),"variable");
        String valor = cli.g.valor(ctx.c(),"valor");
        D.debug(ctx.ci(),"#firenombrar","Variable: " + variable + ". Valor: " + valor);
        D.debug(ctx.ci(),"#firenombrar","<u>ENTRANDO</u>. <b>Petición final:</b> " + cli.f_file_rename.peticion_final + ". <b>Archivo a renombrar:</b> " + cli.f_file_rename.archivo + ". <b>Archivo nuevo nombre:</b> " + valor);

        String archivo_nuevo = "";
        // Both extensions are lowercase, so only their presence matters below; "FOTO" typed for
        // "a.JPG" gives "FOTO.jpg".
        String archivo_extension_viejo = archivo_get_extension(cli.f_file_rename.archivo);
        String archivo_extension_nuevo = archivo_get_extension(valor);
        D.debug(ctx.ci(),"#firenombrar","<b>Extensión viejo:</b> " + archivo_extension_viejo + ". <b>Extensión nuevo:</b> " + archivo_extension_nuevo + ". <b>Archivo a renombrar:</b> " + cli.f_file_rename.archivo);

        try {
            // When the typed name has no extension, the old one is kept. For example renaming
            // "foto.jpg" with "playa" gives "playa.jpg", while "playa.png" is used as typed.
            if (archivo_extension_nuevo.equals(""))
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
                Cur.close();
                cli.proceso.proceso_stop();
                return "ALERTA:<b>**Hay más de un archivo con ese nombre</b>";
            }

            // After the check above, at most one row reaches this loop.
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

                    // file2 is the new name in the same folder as the old file.
                    File file2 = new File(path_nuevo);

                    //Compruebo que el nombre del archivo no tenga caracteres no válidos
                    String error = archivo_nombre_comprobar(archivo_nuevo);
                    // archivo_nombre_comprobar returns the first forbidden character, so typing
                    // "a/b" or "x:y" stops the rename here with an alert and no changes.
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
            // With no row in archivos this UPDATE changes nothing, but the table scan below still
            // runs.
            Ser.bd_sys.sql(ctx.c(),sql);



            //ahora hay que localizar el nombre en todas las tablas
            //obtengo el nombre de las tablas
            sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            // The list of tables comes from Ser.bd, while the archivos table above lives in
            // Ser.bd_sys.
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
                // Field definitions are read from tabla_<id>_des. Only rows with usar='true' are
                // considered, so unused fields keep the old name.
                sql = "SELECT * FROM tabla_" + tabla_id + "_des " +
                        "WHERE (usar='true')";
                Cursor Cur_campos = Ser.bd.sql_res(ctx.c(),sql);

                while (Cur_campos.moveToNext() ) {
                    campo_id = Cur_campos.getString(Cur_campos.getColumnIndex("campo_id"));
                    campo_presentador = Cur_campos.getString(Cur_campos.getColumnIndex("presentador"));
                    campo_tipo = Cur_campos.getString(Cur_campos.getColumnIndex("tipo"));

                    if (campo_tipo.equals("ficheros")) {
                        // rowid is given an alias so that it can still be read alongside the "*"
                        // columns and used in the UPDATE.
                        sql = "SELECT rowid AS rowid_fila, * FROM tabla_" + tabla_id;
                        Cursor Cur_tabla = Ser.bd.sql_res(ctx.c(), sql);

                        String rowid = "";
                        String archivos = "";
                        String[] archivo = null;

                        while (Cur_tabla.moveToNext()) {

                            archivos = Cur_tabla.getString(Cur_tabla.getColumnIndex(campo_id));

                            // Empty fields are skipped without splitting.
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
                                    // Rebuilding adds "\n" after every entry, the last one
                                    // included, and keeps blank entries. "viejo.jpg\r\nb.png"
                                    // becomes "nuevo.jpg\nb.png\n".
                                    for (int i = 0; i < archivo.length; i++) {
                                        archivos += archivo[i] + "\n";
                                    }

                                    // The rowid read from this row limits the update to the one
                                    // record.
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
            // An error falls through to the common ending below, so the final request still runs.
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






    // Texto para una cadena JS entre comillas dobles dentro de un atributo HTML
    private static String js_attr(String s) {
        // Backslashes are doubled before quotes are escaped, and the result is then HTML-encoded.
        // a"b becomes a\"b and then a\&quot;b. archivos_detectar uses this for the buscar value
        // placed inside a double-quoted peticion call.
        return TextUtils.htmlEncode(s.replace("\\", "\\\\").replace("\"", "\\\""));
    }

    String archivo_texto_2_string(P p, String path_sin_ruta_sd) {
        // Reads a text file given relative to the shared storage root, adding '\n' after every
        // line. A missing file returns a short HTML fragment with the path and subpath instead of
        // the text. A read error returns the text read so far.
        p.donde("Archivos (archivo_texto_2_string)");
        String alm_interno = Device.almacenamiento_interno_compartido_path();
        File archivo = new File(alm_interno + "/" + path_sin_ruta_sd);
        boolean ver = archivo.exists();
        StringBuilder texto = new StringBuilder();

        D.debug(p.ci(), "#textfile", "Path: " + alm_interno + ". Subpath archivo: " + path_sin_ruta_sd + ". Archivo existe: " + ver);

        if (!ver) return "<br><div align='center'><b>Path:</b> " + alm_interno + "<hr><b>Subpath:</b> " + path_sin_ruta_sd + "<hr><b>Existe:</b> " + ver;

        try {
            BufferedReader br = new BufferedReader(new FileReader(archivo));
            String vr;
            while ((vr = br.readLine()) != null) {
                texto.append(vr);
                texto.append('\n');
            }
            br.close();
        } catch (IOException e) {}
        return texto.toString();
    }

    void archivo_texto_leer2(P p, String path_archivo) {
        // Writes a filtered copy of a file in which bytes 0 to 9 are dropped and all other bytes
        // are kept in order. The copy is written to <path>_previo and renamed to <path>_limpio at
        // the end; the source is not changed. The elapsed time is reported at the end.
        p.donde("Archivos (archivo_texto_leer2)");

        long ti = Fecha.timestamp();

        try {
            File fnuevo = new File(path_archivo + "_previo");
            FileOutputStream fos = new FileOutputStream(fnuevo);
            byte[] buf = new byte[1024];

            File fin = new File(path_archivo);
            FileInputStream in = new FileInputStream(new File(path_archivo));
            int total = 0;
            int contBasura = 0;
            int mayor = 0;

            long size = in.getChannel().size();

            // Each chunk of up to 1,024 bytes is filtered into a List<Byte> and written out before
            // the next read.
            for (long readNum; (readNum = in.read(buf)) != -1; ) {
                List<Byte> bytes = new ArrayList<>();

                total += readNum;
                for (int a = 0; a < (int) readNum; a++) {
                    // Los bytes 0..9 se descartan como basura
                    if (buf[a] > 9 || buf[a] < 0) {
                        // mayor tracks only positive values, since bytes 0x80 to 0xFF are negative
                        // in Java. Example: 0x41 0x00 0x0A 0x09 0x42 gives 0x41 0x0A 0x42 with
                        // contBasura 2, because tab is 9 and line feed is 10.
                        if (buf[a] > mayor) mayor = buf[a];
                        bytes.add(buf[a]);
                    } else contBasura++;
                }

                byte[] limpio = list_2array(bytes);
                fos.write(limpio, 0, limpio.length);
            }

            in.close();
            fos.close();

            // The result of renameTo is not checked. If it fails, the filtered copy stays under
            // the "_previo" name.
            fnuevo.renameTo(new File(path_archivo + "_limpio"));

            D.debug(p.ci(), "#ftl", "Cont: " + total + ". Basura: " + contBasura + ". Mayor: " + mayor + ". Tamaño: " + size);
        } catch (Exception e) {}

        double ti_tf = (Fecha.timestamp() - ti) / 1000.0;

        D.debug(p.ci(), "#ftl", "<b>Tiempo:</b> " + ti_tf + ". <b>Path archivo:</b> " + path_archivo);
    }

    void archivos_arrayList_guardar(P p) {
        // Executes every queued INSERT from Ser.fs_files.archivosList inside one transaction, then
        // empties the list. archivos_recorrer_recursivo calls it whenever 2,000 statements are
        // queued, and archivos_buscar_th calls it once more at the end for the rest.
        p.donde("Archivos (archivos_arrayList_guardar)");
        Cli cli = Ser.cli[p.pd.cid];

        AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '" + Ser.fs_files.archivosList.size() + "<br>" + cli.g.lg(p.c(), "grabando") + "...');");

        Ser.bd_sys.ini(p.c());
        // Putting the whole batch in one transaction avoids a separate commit for each of up to
        // 2,000 inserts.
        Ser.bd_sys.db.beginTransaction();

        for (String sql: Ser.fs_files.archivosList) Ser.bd_sys.db.execSQL(sql);

        Ser.bd_sys.db.setTransactionSuccessful();
        Ser.bd_sys.db.endTransaction();

        // Clearing the list after the commit is what lets the size-modulo-2,000 test in
        // archivos_recorrer_recursivo fire again.
        Ser.fs_files.archivosList.clear();
    }

    void archivos_buscar_th(P p, boolean esperar) {
        // Only one scan runs at a time. The flag is tested and set while holding the lock on
        // Archivos.class, and a call made while it is true returns at once. The thread clears the
        // flag at its very end, including after an error.
        synchronized (Archivos.class) {
            if (Ser.fs_files.bd_archivos_buscando) return;
            Ser.fs_files.bd_archivos_buscando = true;
        }
        p.donde("Archivos (archivos_buscar_th)");
        Cli cli = Ser.cli[p.pd.cid];
        p.tipo = "Sistema";

        // The scan runs on its own minimum-priority thread, so the caller returns immediately.
        // Progress and completion are passed through AA.aa.jrun calls on span_archivos_cont and on
        // the two lupa images built by subpantalla_archivos_lupa.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    D.debug(p.ci(), "#fibus000", "<u>ENTRANDO</u>. <b>Buscando:</b> " + Ser.fs_files.bd_archivos_buscando);
                    Ser.fs_files.bd_archivos_buscando = true;

                    AA.aa.jrun(p.c(), "fg_id_ocultar('img_archivos_lupa_buscar')");
                    AA.aa.jrun(p.c(), "fg_id_ver('img_archivos_lupa_buscando', '" + p.donde + "')");
                    AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '0')");
                    // esperar adds a two-second pause before the scan starts.
                    if (esperar) Thread.sleep(2000);

                    Ser.fs_files.ini();
                    D.debug(p.ci(), "#fibus000", "AQUI");

                    // Todos los archivos marcados como desaparecidos
                    Ser.bd_sys.sql(p.c(), "UPDATE archivos SET archivo_existe = 'No'");
                    // The order matters. All rows are first set to 'No', the walk then queues
                    // fresh rows marked 'Si', and the DELETE of 'No' rows removes both vanished
                    // files and the old rows of files found again. The table ends up rebuilt from
                    // this scan alone.
                    long ti = Fecha.timestamp();

                    // Archivos ALMACENAMIENTO_INTERNO_COMPARTIDO
                    archivos_recorrer_recursivo(p.c(), Device.almacenamiento_interno_compartido_path(), 1);

                    // Archivos TARJETA_SD
                    archivos_recorrer_recursivo(p.c(), Device.almacenamiento_tarjeta_SD_path(p.c()), 1);
                    // Flushes the statements still queued below the 2,000 mark. Without this call
                    // the last partial batch would never be written.
                    archivos_arrayList_guardar(p.c());

                    // Borrar archivos marcados como "No"
                    Ser.bd_sys.sql(p.c(), "DELETE FROM archivos WHERE (archivo_existe = 'No')");
                    Cursor cur = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos");
                    // This cursor is used only to count rows for the D.debug line.
                    int cantidad_arch = cur.getCount();

                    long tf = Fecha.timestamp();
                    double ti_tf = (tf - ti) / 1000.0;

                    D.debug(p.ci(), "#fibus000", "<b>Tiempo:</b> " + ti_tf + ". <b>Archivos:</b> " + Ser.fs_files.archivos_cont + ". <b>Archivos contador:</b> " + Ser.fs_files.archivos_interes_cont + ". <b>Archivos BD:</b> " + cantidad_arch + ". <b>Repetidos:</b> " + Ser.fs_files.archivo_repetido + ". <b>Profundidad:</b> " + Ser.fs_files.profundidad_max + ". <b>Carpetas:</b> " + Ser.fs_files.carpetas);

                    Ser.fs_files.carpetas_total = Ser.fs_files.carpetas;
                    Ser.fs_files.archivos_total = Ser.fs_files.archivos_interes_cont;

                    // The memo "archivos_buscar_timestamp" feeds the last-update time that
                    // subpantalla_archivos_lupa shows.
                    cli.g.memo_in("archivos_buscar", new Fecha().device_fecha_hora());
                    cli.g.memo_in("archivos_buscar_timestamp", "" + Fecha.timestamp());

                    AA.aa.jrun(p.c(), "fg_id_html('div_actualizar_archivos', '" + cli.g.js(subpantalla_archivos_lupa(p.c(), Ser.fs_files.archivos_interes_cont)) + "')");
                    D.debug(p.ci(), "#fibus000", "<u>SALIENDO</u>");

                    AA.aa.jrun(p.c(), "fg_id_ver('img_archivos_lupa_buscar')");
                    AA.aa.jrun(p.c(), "fg_id_ocultar('img_archivos_lupa_buscando', '" + p.donde + "')");
                } catch (Exception e) {
                    D.error_Exception(p.c(), e, false);
                }

                D.debug(p.ci(), "#fibus000", "<u>SALIENDO</u>");
                Ser.fs_files.bd_archivos_buscando = false;
            }
        });

        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    String archivos_detectar(P p, String campo, Registro_info ri, String campo_id) {
        // Turns a field's text into an HTML table of file rows. Each non-blank line is looked up
        // by name in archivos. If a row exists and the file is on disk, the line gets a thumbnail
        // or icon, an optional name, an info icon (red when the name has several rows) and a menu
        // icon, and is added to cli.f_res's lists. Lines that match nothing are shown in red with
        // a search icon. Returns "" when no rows were produced.
        p.donde("Archivos (archivos_detectar)");
        Cli cli = Ser.cli[p.pd.cid];

        try {
            D.debug(p.ci(), "#fi1_detect1", "<u>ENTRANDO</u>. <b>Modo:</b> " + ri.modo + ". <b>Campo ID:</b> " + campo_id + ". <b>Campo contenido:</b> " + campo);
            String archivos[] = campo.split("\\r?\\n");

            String html = "", archivoLimpio, path_archivo = "";
            Cursor cur;
            File file = null;

            for (int a = 0; a < archivos.length; a++) {
                archivoLimpio = archivos[a].trim();
                if (archivoLimpio.equals("")) continue;

                // LIKE is used without '%', so the whole trimmed line must match a stored name.
                String sql = "SELECT * FROM archivos WHERE (nombre LIKE '" + BD.BDst(p.c(), archivoLimpio) + "')";
                cur = Ser.bd_sys.sql_res(p.c(), sql);
                int cantidad = cur.getCount();

                String nombre = "";
                String path = "";
                boolean existe = false;

                D.debug(p.ci(), "#fi1_detect1", "Miramos si la línea es un archivo existente. <b>I:</b> " + a + ". <b>Línea:</b> " + archivoLimpio + ". <b>SQL:</b> " + sql + ". <b>Cantidad:</b> " + cantidad);

                if (cantidad > 0) { // Comprobar si el archivo existe
                    // Only the first row is used. When there are duplicates, the others are
                    // ignored here and show only through the red icon.
                    cur.moveToFirst();
                    nombre = cur.getString(cur.getColumnIndex("nombre"));
                    path = cur.getString(cur.getColumnIndex("path"));
                    path_archivo = (cur.getString(cur.getColumnIndex("path")) + "/" + nombre);

                    file = new File(path_archivo);
                    if (file.exists()) {
                        long size = file.length();
                        double timestmp_mod = file.lastModified();
                        existe = true;
                    }
                } else {
                    file = null;
                }
                cur.close();

                // A line whose row exists but whose file has left the disk is treated like a line
                // with no row.
                if (existe) {
                    String thumb, dl, ancho;
                    String tipo = archivo_get_tipo(nombre);

                    // Añade la información del archivo
                    cli.f_res.reg_archivos.add(archivoLimpio);
                    // The three lists grow together, one entry per displayed file, so the same
                    // index refers to name, path and type.
                    cli.f_res.reg_archivos_path.add(path_archivo);
                    cli.f_res.reg_archivos_tipo.add(tipo);

                    // Apps según tipo de archivo
                    switch (tipo) {
                        case "csv":
                            thumb = "graficos/csv_solido.png";
                            dl = " download";
                            ancho = "2";
                            break;
                        case "audio":
                            thumb = "graficos/audio.png";
                            dl = " download";
                            ancho = "2";
                            break;
                        case "html":
                            thumb = "graficos/html.png";
                            dl = " download";
                            ancho = "2";
                            break;
                        case "pdf":
                            thumb = "graficos/pdf.png";
                            dl = " target='_blank'";
                            ancho = "2.8";
                            break;
                        case "video":
                            thumb = "graficos/video.png";
                            dl = " target='_blank'";
                            ancho = "3.2";
                            break;
                        case "sqlite":
                            thumb = "graficos/db_gris.png";
                            dl = " target='_blank'";
                            ancho = "2.0";
                            break;
                        case "imagen":
                            thumb = thumbnail_imagen(p.c(), file); // Thumbnail
                            if (p.pd.cliente.equals("Cliente local")) thumb = "file://" + thumb;

                            ancho = "5";
                            // Images are 5em wide, or 3em in "listado" mode.
                            if (ri.modo.equals("listado")) ancho = "3";
                            dl = " target='_blank'";
                            break;
                        default:
                            thumb = "graficos/archivo_desconocido.png";
                            dl = " download";
                            ancho = "2";
                            break;
                    }

                    // Imprima el tag de archivo
                    html += "<tr>";

                    // Local clients get a peticion call that opens the file on the device. Other
                    // clients get a link to the path, which either downloads or opens in a new tab
                    // depending on dl.
                    if (p.pd.cliente.equals("Cliente local")) {
                        D.debug(p.ci(), "#fi1_detect2", "src: " + thumb);
                        html += "<td align='left'><img src='" + thumb + "' style='width:" + ancho + "em;max-height:" + ancho + "em' onClick='peticion(\"ARCHIVOS. Archivo local ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón Archivo local" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "path_archivo" + ".==." + path_archivo + ".XXUIUXX." + "tipo" + ".==." + tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'></td>";
                    } else {
                        html += "<td align='left' style='cursor:pointer'><a title='" + TextUtils.htmlEncode(archivoLimpio) + "' href='" + path_archivo + "'" + dl + "><img src='" + thumb + "' style='width:" + ancho + "em;padding:0.2em'></a></td>";
                    }

                    // Imprima nombre de archivo
                    D.debug(p.ci(), "#fi1_detect", "<b>El archivo EXISTE</b>. <b>LÍnea:</b> " + archivoLimpio + ". <b>Path:</b> " + path + ". <b>Archivo:</b> " + nombre + ". <b>Tipo:</b> " + tipo + ". <b>Cantidad:</b> " + cantidad + ". <b>Archivo path:</b> " + path_archivo + ". <b>Tamaño:</b> " + file.length());

                    if (cli.g.memo("cf_fichero_nombre_ver").equals("true")) {
                        if (p.pd.cliente.equals("Cliente local")) {
                            html += "<td align='left' onClick='peticion(\"ARCHIVOS. Archivo local ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón Archivo local" + ".XXUIUXX." + "path_archivo" + ".==." + path_archivo + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "tipo" + ".==." + tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><span class='verde'>" + TextUtils.htmlEncode(archivo_nombre_sin_extension(archivoLimpio)) + "</span></td>";
                        } else {
                            html += "<td align='left' style='cursor:pointer'><a title='" + TextUtils.htmlEncode(archivoLimpio) + "' href='" + path_archivo + "'" + dl + "><span class='verde'>" + TextUtils.htmlEncode(archivo_nombre_sin_extension(archivoLimpio)) + "</span></a></td>";
                        }
                    }

                    // Opciones
                    String rojo_color_defecto = "info_gris.png";
                    if (cantidad > 1) rojo_color_defecto = "info_rojo.png"; // El icono rojo señala duplicidades.

                    // path_humanizar replaces storage roots with readable names before the info
                    // dialog shows the folder and the bold file name.
                    String path_mensaje = path_humanizar(p.c(), path + "/") + "<b>" + nombre + "</b>";
                    html += "<td style='cursor:pointer; width:2.1em' align='center' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(path_mensaje) + "\")'><img src='graficos/" + rojo_color_defecto + "' style='width:1.5em'></td>";
                    html += "<td style='cursor:pointer; width:2em' align='center' onClick='peticion(\"ARCHIVOS. Archivo dialogo menu" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón ARCHIVO TRES PUNTOS VERTICALES" + ".XXUIUXX." + "path" + ".==." + path + ".XXUIUXX." + "archivo" + ".==." + nombre + ".XXUIUXX." + "path_archivo" + ".==." + path_archivo + ".XXUIUXX." + "peticion_sig" + ".==." + "Resultados: Ver" + ".XXUIUXX." + "tipo" + ".==." + tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><img src='graficos/submenu_solido.png' style='width:1.4em'></td>";

                    html += "</tr>";
                } else { //Miramos si se trata de un error de texto
                    int colspan = 2;
                    if (cli.g.memo("cf_fichero_nombre_ver").equals("true")) colspan++;

                    // The search icon passes the line as buscar, escaped by js_attr, because it
                    // sits inside a double-quoted call within a single-quoted attribute.
                    html += "<tr><td colspan=" + colspan + "><font color=red><b>" + TextUtils.htmlEncode(archivoLimpio) + "</b></font></td><td align='center'><img src='graficos/lupa_solo.png' style='width:1.8em;cursor:pointer' onClick='peticion(\"ARCHIVOS. Pantalla buscador archivos" + ".XXUIUXX." + "evento" + ".==." + "Pulsación icono lupa campo BUSCAR ARCHIVOS" + ".XXUIUXX." + "campo_id" + ".==." + campo_id + ".XXUIUXX." + "buscar" + ".==." + js_attr(archivoLimpio) + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'></td></tr>";
                    D.debug(p.ci(), "#fi_detect", "<b>NO ENCONTRADO</b>. <b>Archivo buscado:</b> " + archivoLimpio, "error");
                }
            }

            D.debug(p.ci(), "#fi_detect", "<u>SALIENDO</u>. <b>Archivos:</b> " + cli.f_res.reg_archivos.size());
            if (!html.equals("")) {
                D.debug(p.ci(), "#fi1_detect1", "AQUI");
                return "<table align='left'>" + html + "</table>";
            } else return "";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error Thumbnail");
        }

        return "";
    }

    void archivos_escoba_th(P p) {
        // Background cleanup that starts after a five-second delay. It deletes thumbnails in
        // private storage, deletes files in THUMBNAILS_PATH named thumbnail_<name> unless exactly
        // one archivos row has that name, and finally empties SD_share.
        p.donde("Archivos (archivos_escoba_th)");
        // Returns at once while an earlier cleanup is still marked as running. The flag itself is
        // set inside the thread, after it starts.
        if (Ser.archivos_escoba_running) return;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Ser.archivos_escoba_running = true;
                    Thread.sleep(5000);

                    p.donde("Archivos (archivos_escoba_th). Thread");
                    p.tipo = "Sistema";

                    // ALMACENAMIENTO_INTERNO_PRIVADO. Borrar las miniaturas
                    thumbnails_almacenamiento_interno_privado_borrar(p.c());

                    // Borrar archivos en Thumbnails
                    File carpeta = new File(Config.THUMBNAILS_PATH);
                    // listFiles returns null for a missing folder; the loop then throws into the
                    // catch, which also skips emptying SD_share.
                    File[] fList = carpeta.listFiles();

                    for (File archivo: fList) {
                        String nombreth = archivo.getName();
                        if (nombreth.startsWith("thumbnail_")) {
                            // "thumbnail_" has 10 characters, so "thumbnail_a.jpg" gives "a.jpg".
                            String tb = nombreth.substring(10);
                            Archivo_datos ra = archivo_get_datos(p.c(), tb);
                            // A count of 0 (name gone from the table) or more than 1 (name
                            // ambiguous) deletes the thumbnail; thumbnail_imagen makes a new one
                            // when it is next needed.
                            if (ra.cantidad != 1) archivo.delete();
                        }
                    }

                    // Borrar carpeta System/SD_share
                    carpeta_vaciar(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/SD_share");
                } catch (Exception e) {
                    D.error_Exception(p.c(), e, false);
                }

                Ser.archivos_escoba_running = false;
            }
        });

        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

	//01. Inicializar la lista de tipos (ext = tipo) para identificar el tipo de un archivo por la extensión
	void archivos_lista_tipos_inicializar(P p) {
		// Fills the two parallel lists that archivo_get_tipo searches: position i of
		// archivos_tipos_ext holds an extension and the same position of archivos_tipos_tipo holds
		// its type. All extensions are lowercase, matching what archivo_get_extension returns.
		p.donde("Archivos (archivos_lista_tipos_inicializar)");		
		try {
			String[] ext_en;
			// Both lists are cleared, so a repeated call rebuilds them instead of appending, and
			// their lengths stay equal.
			Ser.fs_files.archivos_tipos_ext.clear();
			Ser.fs_files.archivos_tipos_tipo.clear();
			
			//audio
			ext_en = "aac,ac3,mid,midi,mp3,ogg,wav,3gp".split(",");
			// "3gp" is listed under audio, so such files get the audio icon and audio handling
			// elsewhere.
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("audio");
			}
			
			//imagen
			ext_en = "bmp,gif,jpg,jpeg,png,tif,tiff,webp".split(",");
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("imagen");
			}
		
			//video
			ext_en = "asf,avi,mpeg,mkv,mov,mp4,qt,qtl,webm,wmv".split(",");
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("video");
			}
			
			//especiales
			Ser.fs_files.archivos_tipos_ext.add("csv");
			// The types added from here on are the exact names that other methods test for, such
			// as "csv", "pdf", "sqlite", "html", "font", "texto" and "zip".
			Ser.fs_files.archivos_tipos_tipo.add("csv");
			
			Ser.fs_files.archivos_tipos_ext.add("doc");
			Ser.fs_files.archivos_tipos_tipo.add("word");

			Ser.fs_files.archivos_tipos_ext.add("docx");
			Ser.fs_files.archivos_tipos_tipo.add("word");
			
			Ser.fs_files.archivos_tipos_ext.add("html");
			Ser.fs_files.archivos_tipos_tipo.add("html");
			
			Ser.fs_files.archivos_tipos_ext.add("pdf");
			Ser.fs_files.archivos_tipos_tipo.add("pdf");
			
			Ser.fs_files.archivos_tipos_ext.add("pptx");
			Ser.fs_files.archivos_tipos_tipo.add("power_point");
			
			Ser.fs_files.archivos_tipos_ext.add("sqlite");
			Ser.fs_files.archivos_tipos_tipo.add("sqlite");
			
			Ser.fs_files.archivos_tipos_ext.add("ttf");
			Ser.fs_files.archivos_tipos_tipo.add("font");		
			
			Ser.fs_files.archivos_tipos_ext.add("txt");
			Ser.fs_files.archivos_tipos_tipo.add("texto");

			Ser.fs_files.archivos_tipos_ext.add("xls");
			Ser.fs_files.archivos_tipos_tipo.add("excel");
			
			Ser.fs_files.archivos_tipos_ext.add("xlsx");
			Ser.fs_files.archivos_tipos_tipo.add("excel");
			
			Ser.fs_files.archivos_tipos_ext.add("zip");
			Ser.fs_files.archivos_tipos_tipo.add("zip");

		// catch
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);   	
		}
	}
	
	
//  1 ---------------------------------
	// cambiar la búsqueda con o sin carpetas
	// ---------------------------------
	String archivos_path_checkbox_cambiar(P p) {
		// Toggles the memo cf_archivos_buscar_carpetas between "true" and "false", where a missing
		// value counts as "false". Returns a "JS:" reply that swaps the folder icon and reruns
		// f_archivo_buscar.
		p.donde("Archivos (archivos_path_checkbox_cambiar");
		String boton_src;
		Cli cli = Ser.cli[p.pd.cid];
				
		if (cli.g.memo("cf_archivos_buscar_carpetas", "false").equals("true")) {
			cli.g.memo_in("cf_archivos_buscar_carpetas", "false");
			boton_src = "folder_off.png";
		} else {		
			cli.g.memo_in("cf_archivos_buscar_carpetas", "true");
			boton_src = "folder_on.png";
		}
		
		//retorno
		return "JS: id_src('archivos_icono_carpetas', '"+boton_src+"');f_archivo_buscar()\n"; 
	}
	
	
	
//02 ---------------------------------
	// Recorrer recursivo cada carpeta y meter en la lista el SQL de los archivos de un tipo conocido
	// ---------------------------------	
	void archivos_recorrer_recursivo(P p, String path, int profundidad) {
		// Walks a folder tree depth first. It counts folders and files in Ser.fs_files and queues
		// one INSERT for each file whose extension has a known type. It returns early for an empty
		// path, for the SD_share and Thumbnails folders (exact path match only) and for unreadable
		// folders. archivos_arrayList_guardar writes the queued statements in batches of 2,000.
		p.donde("Archivos (archivos_recorrer_recursivo)");
		String nombre, cadena, tipo, tamano, ultima_modificacion_long;
  		File f_dir;

		// Comprobar path
	  	 if (path.equals("")) { 
	  		 return; 

	  	 // excluir carpetas de Easy Database
	  	 } else if (path.equals(Device.almacenamiento_interno_compartido_path()+"/Easy_Database/System/SD_share")) { 
	  		 return; 
	  	 } else if (path.equals(Device.almacenamiento_interno_compartido_path()+"/Easy_Database/Thumbnails")) { 
	  		 return; 
	  	 }
		 
	  	//cargar todo en la carpeta inicial
	  	f_dir = new File(path);
		// listFiles returns null when the path is not a readable folder; that case returns just
		// below.
		File[] list = f_dir.listFiles();
	  	
		// profundidad_max keeps the deepest level reached. The storage roots are passed in at
		// level 1.
		if (profundidad > Ser.fs_files.profundidad_max) { 
			Ser.fs_files.profundidad_max = profundidad;
		 }
		
		
	  	 // A folder whose path contains "/temp/" is not listed. "/sd/temp" itself has no such
	  	 // part, so its files are indexed; "/sd/temp/a" does, so everything below temp is skipped.
	  	 if ((list == null)) { 
	  		 return; 
	  		 
	  	 // excluir carpetas temp
		 } else if ((path.contains("/temp/"))) { 
		 
		 // Recorrer todo el contenido de la carpeta...
		 } else {
					
			
				for (File f : list){
	
					// si es carpeta (no oculta): recursivo
					if (f.isDirectory() && (!f.isHidden())) { 
						// Hidden folders are not entered. Hidden plain files are still counted and
						// indexed.
						Ser.fs_files.carpetas++;
						
						//Recorrer carpeta (recursivo)
						archivos_recorrer_recursivo(p.c(), f.getAbsolutePath(), profundidad+1);
					  	
					} else { 
						Ser.fs_files.archivos_cont++;
						nombre = f.getName();
						
						//tipo de archivo... si no está vacío
						tipo = archivo_get_tipo(nombre);
						// Size and time are read for every file, including files that get no type
						// and are not queued.
						tamano = ""+f.length();
						ultima_modificacion_long = ""+f.lastModified();
						if (!tipo.equals("")) {
							Ser.fs_files.archivos_interes_cont++;
							// Every 100th file of interest updates the on-screen counter through
							// AA.aa.jrun.
							if ( ((Ser.fs_files.archivos_interes_cont % 100) == 0) ) {
								D.debug(p.ci(), "#dev", "Aqui");
								AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '"+Ser.fs_files.archivos_interes_cont+"')");
							}	
							
							//sql línea
							cadena= "INSERT INTO archivos (nombre, tipo, path, tamano, ultima_modificacion, archivo_existe) VALUES ('"+BD.BDst(p.c(),nombre)+"', '"+tipo+"', '"+BD.BDst(p.c(), path)+"', "+tamano+", '"+ultima_modificacion_long+"', 'Si')";
							
							//guardar directamente el sql
							Ser.fs_files.archivosList.add(cadena);
							
							//guardar en la base de datos cada X líneas
							if ( ((Ser.fs_files.archivosList.size() % 2000) == 0) ) {
								// Flushes at every multiple of 2,000. Because the list is emptied
								// after each flush, this fires each time the queue fills to 2,000
								// again.
								archivos_arrayList_guardar(p.c());
							}
						}
							
					}
					
				}
		}	//si carpetas distinto de null
	}
	


	
	
	//03 ---------------------------------
	// bytes a GB
	// ---------------------------------
	String bytes_2_GB(long bytes) {
	  // Divides by 1,024 while the value is at least 1,024, up to GB, then rounds to one decimal
	  // and drops a trailing ".0". 500 gives "500 bytes", 1536 gives "1.5 KB", 1048575 gives "1024
	  // KB" (1023.999 rounds up after the unit is chosen) and 3221225472 gives "3 GB". Negative
	  // values stay in bytes.
	  double valor2;
	  String cadena, denominador;
	  denominador = " bytes";
	  valor2 = (double) bytes;
	  
	  if (valor2 >= 1024) {
		  valor2 = valor2 / 1024;
		  denominador = " KB";
		  
		  
		  //MB
		  if (valor2 >= 1024) {
			  valor2 = valor2 / 1024;
			  denominador = " MB";
			  
			  //GB
			  if (valor2 >= 1024) {
				  valor2 = valor2 / 1024;
				  denominador = " GB";
			  }
		  }
	  }
	  
	  // redondear a 1 decimal
	  valor2 = Math.round(valor2*10)/10d;
	  
	  cadena = ""+valor2;
	  
	  // Math.round(x*10)/10d always prints one decimal place, so only a ".0" ending has to be
	  // removed: 2.0 becomes "2".
	  if (cadena.endsWith(".0")) {
		  cadena = cadena.substring(0, cadena.length() - 2);
	  }
	  
	  return cadena+denominador;
	}	




	//04 ---------------------------------
	// Añadir una cadena (con fecha y hora) a un archivo de texto
	// ---------------------------------
	void cadena_a_archivo(P p, String cadena, String path) {
		// Appends cadena to the file at path after a timestamp wrapped in a font tag, and passes
		// the whole text through stringToHTMLEntities first. No line break is added, so text from
		// consecutive calls runs together on one line. FileWriter in append mode creates the file
		// if it is missing.
		p.donde("Archivos (cadena_a_archivo)");
		Cli cli = Ser.cli[p.pd.cid];
		
		try {   		
			//Cabecera hora y caracteres especiales
    		cadena = "<font size=-1 color=7c7c7c>"+Fecha.fecha_hora_milis_eur()+"</font>: "+cadena;
    		cadena = cli.g.stringToHTMLEntities(cadena);

		    // añadir al final del archivo
		    FileWriter pw = new FileWriter(path,true);
		    
		    pw.write(cadena);
		    pw.flush();
		    pw.close();
	   		
		} catch (Exception e) {
			D.error_Exception(p.c(), e, true);   	
		}
		
	}
	//FIN 04 cadena_a_archivo -----------



	//05 ---------------------------------
	// Convertir caracteres que no queremos que haya en un nombre de archivo
	// ---------------------------------
	String cadena_a_filename(String txt) {
		// Replaces characters one by one: each of the 45 characters in the first string becomes
		// the character at the same position in the second. Accented vowels lose their accents, ñ
		// and ç become n and c, and '.', '&', the single quote, brackets, braces, '/', space, '<'
		// and '>' become '_'. "Año 2.txt" becomes "Ano_2_txt".
		int i1, long1;
		String caracter, caracter_nuevo;
		
		//Recorrer los 45 caracteres especiales
		long1 = 45;
		for (i1 = 0; i1 < long1; i1++) {
			
			//A sustituir
			caracter = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ.&\'[]{}/ <>".charAt(i1)+"";
			
			//Sustituto
			caracter_nuevo = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC___________".charAt(i1)+"";
			
			//A sustituir
			txt = txt.replace(caracter, caracter_nuevo);
		}

		//Recorrer los 2 caracteres especiales que sustituiremos por "_"
		long1 = 2;
		// Backslash and double quote become '_' as well. Other characters, such as ':' or '*', are
		// left as they are.
		for (i1 = 0; i1 < long1; i1++) {
			
			//A sustituir
			caracter = "\\\"".charAt(i1)+"";
			
			//Sustituto
			caracter_nuevo = "__".charAt(i1)+"";
			
			//A sustituir
			txt = txt.replace(caracter, caracter_nuevo);
		}
		
		//return
		return txt;
	}
	
	
	boolean carpeta_borrar(File file) {
	    // Basic function for deleting folders with files inside
	    if (file.exists()) {
	        // Deletes depth first: a folder's contents go before the folder, because File.delete
	        // removes only empty folders. Only the result of the final delete, of the folder
	        // passed in, is returned. The argument must be a folder, since listFiles returns null
	        // for a plain file.
	        File[] files = file.listFiles();
	        for (int i = 0; i < files.length; i++) {
	            if (files[i].isDirectory()) {
	                carpeta_borrar(files[i]);
	            } else {
	                files[i].delete();
	            }
	        }
	    }
	    return (file.delete());
	}
	
	
	String carpeta_compartir(P p) {
		// Follows the same sharing steps as archivo_compartir for a path from the request, without
		// the SD card copy. Web clients get an alert in reply; other clients get "" after a call
		// that closes the dialog. On an error, the text from D.error_Exception is returned.
		p.donde("Archivos (carpeta_compartir)");
		Cli cli = Ser.cli[p.pd.cid];

		String path;
		Intent intent;
		String resultado = "";
		
		//texto para compartir
		String texto = cli.g.valor(p.c(), "presentador");
		
		//path
		path = cli.g.valor(p.c(), "path");
		
		//path privado
		Device.almacenamiento_interno_privado_path();
		
		// This is a labelled block. No break uses the label, so it only groups the debug call.
		DebugHelperLog:
		{
			D.debug(p.ci(), "#com", "<u>ENTRANDO</u>. <b>Carpeta:</b> "+path);
		}
		
		try {
			intent = new Intent(Intent.ACTION_SEND);
		
		    Uri uri = null;
		    try{
		        File file=new File(path);
		        
		        uri = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file);
		        File f = new File(uri.toString());
		        D.debug(p.ci(), "#com7", "<b>Carpeta:<b> "+file+". <b>Carpeta existe:</b> "+file.exists()+". <b>Archivo:</b> "+file.getTotalSpace()+". <b>Archivo2 nombre:</b> "+f.getName()+". <b>Archivo2 existe:</b> "+f.exists()+". <b>Uri:</b> "+uri);  
		        
		    } catch (Exception e) {
		       // si el FileProvider falla, usar la uri del archivo
		       uri = Uri.fromFile(new File(path));
		    }
		    
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, texto);
			
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			intent.setType("application/octet-stream");
			
			AA.aa.startActivity(Intent.createChooser(intent,""));

			//retornar diálogo
			if (p.pd.cliente.equals("Cliente web")) {
				return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Android_mirar"));

			} else {
				AA.aa.jrun(p.c(), "fg_dialogos_cerrar(0, '"+p.donde+"')");
			}  		
			
		} catch(Exception e) {
			resultado = D.error_Exception(p.c(), e, false, "Error compartir");						
		}
		
		//return
		return resultado;		
	}
	

	
	
	boolean carpeta_crear(P p, String path) {
		// Returns true for an existing path without any further test. A new folder counts as valid
		// only if mkdirs succeeds, the folder is writable, and a probe file trash.txt can be
		// created there; the probe is deleted afterwards. A failed mkdirs also sets
		// Ser.comprobar_integridad to false.
		p.donde("Archivos (carpeta_crear)");
		boolean valido = false;
		
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				boolean correcta = true;
				// mkdirs creates missing parents and returns false when the folder could not be
				// made.
				if(!dir.mkdirs()) {
			    	D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>No se puede crear la carpeta:</b></font> "+path+" (<i>"+path_humanizar(p.c(), path)+"</i>)", "error");
					Ser.comprobar_integridad = false;
					correcta = false;
				}
				
				File fichero_trash;
				
				//Comprobar que es escribible
				if (correcta) {
					if (!dir.canWrite()) {
				    	D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>No se puede escribir en la carpeta:</b></font> "+path, "error");
				    	correcta = false;
					}
				}
				if (correcta) {
					//crear fichero dummy para comprobar que se puede escribir
					fichero_trash = new File(path+"/trash.txt");
			    	try {
			    		// createNewFile returns false if trash.txt already exists. In a folder
			    		// just created it cannot exist yet.
			    		correcta = fichero_trash.createNewFile();
			    		
			    	} catch (IOException i) {
			    		D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>Error al crear el archivo dummie. IOException:</b></font> "+i+". <b>Path:</b> "+path);
			    		correcta=false;
			    	} //try archivo dummie
		    		if (!correcta) {
		    			D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>Error al crear el archivo dummie</b></font>. <b>Path:</b> "+path);
		    			// valido is still false here, so the method returns false and leaves the
		    			// new folder in place.
		    			return valido;
		    		} else {
		    			fichero_trash.delete();
		    		}
					
				} //if correcta
				valido = correcta;

			} else {
				valido = true;
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error creando carpeta");						
		}
		
		//return
		return valido;
		
	}
	
	
	
	// carpeta por defecto según el tipo de archivo
	String carpeta_defecto(P p, String tipo) {
		p.donde("Archivos (carpeta_defecto)");
		// The root is shared internal storage, or the SD card when the ui_almacenamiento_defecto
		// memo says "Tarjeta SD" and a card is present. The subfolder depends on tipo, and the
		// keys are case sensitive: archivo_get_tipo yields lowercase "csv" and "pdf", which fall
		// to the default Files folder, while only "CSV" and "PDF" select the dedicated folders.
		// "fotos" and "imagen" both select Files_Images.
		String result = "";
		Cli cli = Ser.cli[p.pd.cid];
		
		//Almacenamiento interno compartido
		String carpeta = Device.almacenamiento_interno_compartido_path();
		
		//Tarjeta SD
		String SD_path = Device.almacenamiento_tarjeta_SD_path(p.c());
		
		// Segun preferencias. pondremos el almacenamiento interno por defecto
		if ((cli.g.memo("ui_almacenamiento_defecto", "Almacenamiento interno").equals("Tarjeta SD"))
				&& (!SD_path.equals(""))) {
			carpeta = Device.almacenamiento_tarjeta_SD_path(p.c());
		}
		
		
		//carpeta + carpeta
		switch (tipo) {
			case "fotos":
			case "imagen":
				result = "/Easy_Database/Files_Images";
				break;
			case "CSV":
				result = "/Easy_Database/Files_CSV";
				break;
			case "PDF":
				result = "/Easy_Database/Files_PDF";
				break;
			case "backup":
				result = "/Easy_Database/BACKUPS";
				break;
			default:
				result = "/Easy_Database/Files";
				break;
		}
		//carpeta + carpeta
		carpeta += result;
		
		//carpeta base
		return carpeta;
	}
	
	
	
	//carpTy1 ---------------------------------
	// Comprobar si la carpeta path existe y se puede escribir en ella (p. ej: tarjeta sd)
	// ---------------------------------
	boolean carpeta_existe(P p, String path) {
		p.donde("Archivos (carpeta_existe)");
		
		// Returns true only for an existing folder in which a probe file trash.txt can be created;
		// the probe is deleted afterwards. A leftover trash.txt makes createNewFile return false,
		// so such a folder reports false.
		boolean correcto = false;
		
		D.debug(p.ci(), "", "<b>Path:</b> "+path);
		File fichero_trash;

		File dir = new File(path);

		//If the directory exists
		if(dir.exists() && dir.isDirectory()) {
			
			//crear fichero dummy para comprobar que se puede escribir
			fichero_trash = new File(path+"/trash.txt");
	    	try {
	    	    correcto = fichero_trash.createNewFile();
	    	} catch (IOException i) {
	    		D.debug(p.ci(), "", "<font color=#cc0000><b>Error al crear el archivo dummie. IOException:</b></font> "+i);
	    		correcto=false;
	    	}
    		
	    	//Si se puede escribir, borrar el archivo
	    	if (correcto==true) {
		    	fichero_trash.delete();    		   			    		
	    	} else {
    			D.debug(p.ci(), "", "Directorio no existe. <font color=#cc0000><b>Error al crear el archivo dummie en la carpeta</b></font>");
	    	}
			
		} else {
			D.debug(p.ci(), "", "La carpeta no existe o no es una carpeta.");
		}
		
		//return
		return correcto;
	}
	
	
	
	// importar en un hilo los archivos de la carpeta elegida
	void carpeta_importando_th(P p, Intent intent){
		p.donde("Archivos (carpeta_importando_th)");
		// Imports every file directly inside a folder chosen with the document-tree picker, on a
		// new thread. The first pass counts the files; the second copies each one to the default
		// folder for its type and records a row in archivos. Both passes check proceso_cancelar,
		// and progress text is passed in fg_id_html calls for div_info, the element
		// pantalla_carpeta_importando provides.
		Cli cli = Ser.cli[p.pd.cid];
        
    	new Thread(){ 
    		@Override
    		public void run(){
    			try {

	    			//01. proceso. locks
	    			cli.proceso.proceso_start(p.c(), true);
	    			cli.proceso_comienzo = Fecha.timestamp();
	    			D.debug(p.ci(), "#carpeta #proces", "Datos: "+intent.getData());
	    			Uri src = intent.getData();			
	    			// fromTreeUri gives the root of the chosen tree. listFiles returns only its
	    			// direct children, so subfolders are never entered.
	    			DocumentFile dfiles = DocumentFile.fromTreeUri(AA.aa, src);
	    			
	    			String info = "";
	    			int archivos = 0;
	    			for (DocumentFile dfile : dfiles.listFiles()) {
						
	    				if (!dfile.isDirectory()) {
	    					archivos++;
	    				}
	    				// The running count is shown after every entry. Folders are visited in
	    				// this pass but not counted.
	    				info = archivos + ""; 

	   	    			//cancelar en dialogo
	   	    			if (!cli.proceso.proceso_cancelar) {
	   	    				// mostrar cuenta
	   	    				AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
	   	    			} else {
		   			        // On cancel, the message gets a prefix, the process is stopped and the
		   			        // counting loop is left, and the copy pass below is skipped.
		   			        info = cli.g.lg(p.c(), "Proceso_cancelado") + "<hr>" + info;
							AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
	   	    				cli.proceso.proceso_stop();
							AA.aa.jrun(p.c(), "ocupado('', 0, '"+p.donde+"')");
		    				break;	   	    					
	   	    			}
	    			}
	    			int archivos_total = archivos; //total que hay que importar
	    			
	    			//02. Si se ha cancelado todo... cancelar
	   				if (!cli.proceso.proceso_cancelar) {

	   					//2b. Copy uris
	   					int archivos_importados = 0;
	   					ArrayList<String> mensajes = new ArrayList<String>(); 
		    			for (DocumentFile dfile : dfiles.listFiles()) {
							
		    				if (!cli.proceso.proceso_cancelar) {
			    				if (!dfile.isDirectory()) {
			    					archivos_importados++;
			    					
			    					//Importar: copiar por cada uno de los archivos
									String nombre_archivo = dfile.getName();
									D.debug(p.ci(), "#carpeta", "<b>Archivo:</b> "+nombre_archivo+". <b>Tamaño:</b> "+dfile.length());
									
									// Copia y mete en la BD el archivo importado
									String tipo = Archivos.this.archivo_get_tipo(nombre_archivo);
									// Both folder variables get the same value from two identical
									// calls, so the copy and the row use the same folder.
									String carpeta_defecto_bd = Archivos.this.carpeta_defecto(p.c(), tipo);
									String carpeta_defecto_carpeta = Archivos.this.carpeta_defecto(p.c(), tipo);
									// The copy's boolean result is not used, and the row below is
									// written either way. info, the current history text, is
									// passed as the progress-message suffix.
									Archivos.this.archivo_copiar_from_uri(p.c(), dfile.getUri(), carpeta_defecto_carpeta, info);
									Archivos.this.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), carpeta_defecto_bd, nombre_archivo);
					    			
					    			//meter historial
					    			mensajes.add(0, "<b>"+archivos_importados+"</b>/"+archivos_total+": "+nombre_archivo+"<hr>");
					    			// The newest message goes first. Once the list grows past 30
					    			// entries the oldest is dropped, so at most 30 lines are
					    			// shown.
					    			int longitud = mensajes.size();
					    			
					    			if (longitud > 30) {
					    				longitud--;
					    				mensajes.remove(longitud);					    				
					    			}
					    			
					    			//info mensajes
					    			info = "";
					    			for (int i = 0; i < mensajes.size(); i++) {
					    				info += mensajes.get(i); 			    				
									}
	
									//Enviar mensaje
									AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");

			    				}
		    				} else {
		   				        info = cli.g.lg(p.c(), "Proceso_cancelado") + "<hr>" + info;
								AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
		   	    				cli.proceso.proceso_stop();
								AA.aa.jrun(p.c(), "ocupado('', 0, '"+p.donde+"')");
			    				break;		   		    			
		    				}
	
		    			}
		    			
		   				//Fin
		   				if (cli.proceso.proceso_en_curso) {
		   	    			//aviso final
		   					info = "<div align='center'><b>\n"+cli.g.lg(p.c(), "Importacion_completada")+"</b></div><br><br>\n"+info;
		   					
		   					//resultado salida
							AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
			    			// proceso_en_curso is still true only when no cancel stopped the
			    			// process, so the completion message is shown just in that case.
			    			cli.proceso.proceso_stop();
			    			
		   				}
		   				
	   				}
	   				
		   			//Fin
	   				AA.aa.jrun(p.c(), "fg_id_ocultar(\"boton_cancelar\")");
    				
    			//catch
    			} catch (Exception e) {
    				D.error_Exception(p.c(), e, false);
    			}
    		}
    	}.start();
	}
	

	
	// comprobar si la carpeta path tiene archivos o no 
	boolean carpeta_no_vacia(P p, String path) {
		p.donde("Archivos (carpeta_no_vacia)");
		
		//return
		boolean resultado;
		resultado = false;
		
		File dir;
		D.debug(p.ci(), "", "<b>Carpeta path:</b> "+path);
		// An empty path or a missing folder gives false. Otherwise the result is true when list()
		// returns at least one entry, hidden ones included.
		if (!path.equals("")) {		
			dir = new File(path);
			if(dir.exists()){
				int archivos = dir.list().length;
				
				if (archivos > 0) {
					resultado = true;
				} else {
					resultado = false;
				}
				
				D.debug(p.ci(), "", "<b>Carpeta:</b> "+path+". <b>Número de archivos:</b> "+archivos+". <b>Tiene contenido:</b> "+resultado);
			} else {
				D.debug(p.ci(), "", "<b>Carpeta:</b> "+path+". <b>No existe</b>");
			}
	
		}
		
		//return
		return resultado;

	} 	



	
	void carpeta_picker(P p){
		p.donde("Archivos (carpeta_picker)");
		Cli cli = Ser.cli[p.pd.cid];

        // ACTION_OPEN_DOCUMENT_TREE lets the user choose a folder. The result comes back with
        // request code 9999 and is not handled in this method.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_DEFAULT); 
        AA.aa.startActivityForResult(Intent.createChooser(intent, "HOLA"), 9999);
    }
	
	
	
	
	void carpeta_vaciar(String path){
		// Deletes the direct children of a folder. A child folder that is not empty stays, because
		// File.delete removes only empty folders. A missing path does nothing; a plain-file path
		// makes listFiles return null, and the loop then throws.
		File dir = new File(path);
		
		//If the directory exists
		if(dir.exists()) {
	    	for (File dir_hijo: dir.listFiles()) {
	    		dir_hijo.delete();
			}     		
		}

	}
	

	

	/************************  carpetas_por_defecto_crear  *************************

		Crea las carpetas por defecto en el almacenamiento interno y, si existe, en la tarjeta SD
	*/
	void carpetas_por_defecto_crear(P p, String operacion) {
		// Creates the app's folder tree under Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, and a
		// smaller set on the SD card when one is present; the card gets no System, SD_share or
		// Thumbnails folders. Each carpeta_crear call also tests writability for new folders, and
		// a failed mkdirs clears Ser.comprobar_integridad. operacion is not used.
		p.donde("Archivos (carpetas_por_defecto_crear)");
		Cli cli = Ser.cli[p.pd.cid];

		p.tipo = "Sistema";

		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/BACKUPS");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Download");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_CSV");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_Images");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_PDF");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/System");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/System/SD_share");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Thumbnails");

		// An empty SD path means there is no card, so only internal storage gets folders.
		String sdPath = Device.almacenamiento_tarjeta_SD_path(p.c());
		if (!sdPath.equals("")) {
			carpeta_crear(p.c(), sdPath + "/Easy_Database");

			carpeta_crear(p.c(), sdPath + "/Easy_Database/BACKUPS");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Download");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_CSV");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_Images");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_PDF");
		}

	}


	//********************  cifrar_archivo_escribir_previo  *************************************

	void cifrar_archivo_escribir_previo(P p, String path_archivo_in) {
		// Encrypts a file with a newly generated AES key into cipher_<name> in the same folder.
		// The key is written as Base64 text to skey.txt in that folder through cadena_a_archivo,
		// which adds its timestamp prefix and entity conversion to what is stored. A
		// CipherInputStream over the source is read 16 bytes at a time.
		p.donde("Archivos (cifrar_archivo_escribir)");
		try {


			File ln_file_origen    = new File (path_archivo_in);
			FileInputStream src = new FileInputStream(ln_file_origen);
			// The folder is the path with "/<name>" removed, so "/sd/a/x.txt" gives "/sd/a".
			String ln_carpeta = ln_file_origen.getPath().replace("/" + ln_file_origen.getName(), "");

			File ln_file_cifrado = new File(ln_carpeta + "/cipher_" + ln_file_origen.getName());
			FileOutputStream dest = null;

			//buffer for holding the input stream
			byte[] buffer = new byte[16];
			int cnt;

			//generate a random secret key
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			String algorithm = keyGen.getAlgorithm();
			SecretKey skey = keyGen.generateKey();
			String skey_st = "";
			if (skey != null) {
				skey_st = Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
			}
			cadena_a_archivo(p.c(), skey_st, ln_carpeta + "/skey.txt");

			D.debug(p.ci(), "#key", "Algoritmo: " + algorithm);

			//open a stream that writes the cipher text to the specified file
			if (!ln_file_cifrado.exists()) {
				ln_file_cifrado.createNewFile();
			}
			dest = new FileOutputStream(ln_file_cifrado);

			//now create the encrypted cipher text using the key we generated above
			Cipher cipher = Cipher.getInstance ("AES/ECB/PKCS5PADDING", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, skey);

			CipherInputStream cipher_in = new CipherInputStream(src, cipher);
			char caracter;
			int total = 0;
			while ((cnt = cipher_in.read(buffer)) != -1) {
				D.debug(p.ci(), "#bytes", "Leidos: " + cnt);
				// total counts reads, not bytes, so the "Resto" value below is the number of reads
				// modulo 16.
				total = total + 1;
				// writes the bytes read
				dest.write(buffer, 0, cnt);
				dest.flush();
			}
			D.debug(p.ci(), "#escritos", "Escritos: " + total + ". Resto: " + (total%16));

			//close streams
			dest.close();
			return;

		} catch (Exception ex) {
			D.error_Exception(p.c(), ex, false);
		}

		return;
	}


	//********************  cifrar_archivo_escribir  *************************************

	void cifrar_archivo_escribir(P p, String path_archivo_in) {
		// Performs the same encryption as cifrar_archivo_escribir_previo, using the provider's
		// default for "AES" and 64-byte reads. cnt counts loop passes and is included in the error
		// report.
		p.donde("Archivos (cifrar_archivo_escribir)");
		int cnt = 0;
		try {

			File ln_file_origen    = new File (path_archivo_in);
			FileInputStream src = new FileInputStream(ln_file_origen);
			String ln_carpeta = ln_file_origen.getPath().replace("/" + ln_file_origen.getName(), "");

			File ln_file_cifrado = new File(ln_carpeta + "/cipher_" + ln_file_origen.getName());
			FileOutputStream dest = null;

			//buffer for holding the input stream
			byte[] buffer = new byte[64];

			//generate a random secret key
			KeyGenerator keyGen = KeyGenerator.getInstance ("AES");
			String algorithm = keyGen.getAlgorithm();
			SecretKey skey = keyGen.generateKey();
			String skey_st = "";
			if (skey != null) {
				skey_st = Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
			}
			cadena_a_archivo(p.c(), skey_st, ln_carpeta + "/skey.txt");

			D.debug(p.ci(), "#key", "Algoritmo: " + algorithm);

			//open a stream that writes the cipher text to the specified file
			if (!ln_file_cifrado.exists()) {
				ln_file_cifrado.createNewFile();
			}
			dest = new FileOutputStream(ln_file_cifrado);

			//now create the encrypted cipher text using the key we generated above
			Cipher cipher = Cipher.getInstance ("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skey);

			CipherInputStream cipher_in = new CipherInputStream(src, cipher);


			// every chunk read is written; the loop stops at the end of the stream
			int bytes = 1;
			cnt = 0;
			// bytes is set to 0 when read returns -1, and that ends the loop. A read that returns
			// 0 would end it too.
			while (bytes != 0) {
				cnt = cnt + 1;
				bytes = cipher_in.read(buffer);
				D.debug(p.ci(), "#bytes", "Bytes: " + bytes);
				if (bytes == -1) {
					bytes = 0;
				} else {
					dest.write(buffer, 0, bytes);
				}
			}
			cipher.doFinal();
			cipher_in.close();
			dest.flush();
			dest.close();


		} catch (Exception ex) {

D.error_Exception(p.c(), ex, false,  "Vuelta: " + cnt );
		}

		return;
	}



	//********************  cifrar_archivo_leer  *************************************

	void cifrar_archivo_leer(P p, String path_archivo_in) {
		// Decrypts a cipher_<name> file into descipher_<name> in the same folder, using the key
		// from skey.txt there, decoded from Base64. Bytes are passed one at a time to a
		// CipherOutputStream, and the last block is written when the stream is closed.
		try {

			File ln_file_cifrado = new File(path_archivo_in);
			String ln_carpeta = ln_file_cifrado.getPath().replace("/" + ln_file_cifrado.getName(), "");
			// "cipher_a.txt" becomes "descipher_a.txt". replace acts on every occurrence of
			// "cipher_" in the name.
			String ln_file_origen_nom = ln_file_cifrado.getName().replace("cipher_", "descipher_");

			String ln_skey_st = archivo_a_cadena(p.c(), ln_carpeta + "/skey.txt");
    	    byte[] skeyEncoded = Base64.decode(ln_skey_st, Base64.DEFAULT);
			SecretKeySpec skey = new SecretKeySpec(skeyEncoded, 0, skeyEncoded.length, "AES");

			FileInputStream src = new FileInputStream(ln_file_cifrado);
			
			File ln_file_origen = new File(ln_carpeta + "/" + ln_file_origen_nom);
			if (!ln_file_origen.exists()) {
				ln_file_origen.createNewFile();
			}
			Cipher cipher = Cipher.getInstance ("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			FileOutputStream dest = new FileOutputStream(ln_file_origen);

			CipherOutputStream cipher_out = new CipherOutputStream(dest, cipher);
			int leido = 0;

			while ((leido = src.read()) != -1) {
				cipher_out.write(leido);
				cipher_out.flush();
			}
			cipher_out.close();

		} catch (Exception ex) {
			D.error_Exception(p.c(), ex, false);
		}

		return;
	}


	//********************  cifrar_archivo_leer2  *************************************

	void cifrar_archivo_leer2(P p, String path_archivo_in) {
    	try
    	{
        	// All file names here are relative, so they resolve against the process's working
        	// directory, not the app folders. salt.enc supplies 8 salt bytes and iv.enc 16 IV
        	// bytes. The key is derived with PBKDF2 using HMAC-SHA1, 65,536 iterations and 256
        	// bits, and is used with AES/CBC/PKCS5Padding to turn encryptedfile.des into
        	// plainfile_decrypted.txt.
        	FileInputStream in = new FileInputStream("salt.enc");
        	byte[] salt = new byte[8];
        	in.read(salt);
        	in.close();

        	in = new FileInputStream("iv.enc");
        	byte[] iv = new byte[16];
        	in.read(iv);
        	in.close();

        	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        	KeySpec keySpec = new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray(), salt, 65536, 256); // AES-256 Bit
        	SecretKey secretKey = factory.generateSecret(keySpec);
        	SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

        	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        	cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));

        	FileInputStream fis = new FileInputStream("encryptedfile.des");
        	FileOutputStream fos = new FileOutputStream("plainfile_decrypted.txt");
        	byte[] in1 = new byte[64];
    		int read;
        	while ((read = fis.read(in1)) != -1)
        	{
            	// update can return null or an empty array until enough input has built up for a
            	// block, so only non-null output is written. doFinal then adds the last block with
            	// the padding removed.
            	byte[] output = cipher.update(in1, 0, read);
            	if (output != null) fos.write(output);
        	}

        	byte[] output = cipher.doFinal();
        	if (output != null) fos.write(output);
        	fis.close();
        	fos.flush();
        	fos.close();
        	System.out.println("File Decrypted.");
    	}
    	catch (Exception ex)

    	{           D.error_Exception(p.c(), ex, false);
       }
	}




		//**************************  debug_archivos_tabla_borrar  ******************

	String debug_archivos_tabla_borrar(P p) {
	// Removes every row from archivos. The next archivos_buscar_th run fills the table again.
	Ser.bd_sys.sql(p.c(), "DELETE FROM archivos");
	return "";
	}



	//**************************  dialogo_archivo_menu  *************************

	String dialogo_archivo_menu (P p) {
		p.donde("Archivos (dialogo_archivo_menu)");
		Cli cli = Ser.cli[p.pd.cid];

		String salida = "";
		cli.peticion_final = cli.g.valor(p.c(), "peticion_sig");
		String path = cli.g.valor(p.c(), "path");
		String archivo = cli.g.valor(p.c(), "archivo");
		String tipo = cli.g.valor(p.c(), "tipo");
		D.debug(p.ci(), "#archi0", "Archivo: " + archivo + ". Tipo: " + tipo);


		// Opciones de menu dialogo
		salida = salida + "DIALOGO:\n" +
		"<div id='dialogo_archivo_menu' class='modal0'" +
		" onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
		"<table"+
		" onClick='fg_no_propagar_click(event)'"+
		" cellpadding=11 cellspacing=0"+
		" class='modal0-content-mensaje'" +
		" style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +
		"<tr><td align='center'colspan=2><b>" + archivo + "</b></td></tr>\n";

		if (tipo.equals("csv")) {
			salida = salida + "<tr class='tr_boton' onClick='peticion(\"" + "CSV. CSV importar operacion inicio.XXUIUXX.evento.==.Pulsacion opci\u00f3n CSV IMPORTAR.XXUIUXX.path.==." + path + ".XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
			"<td align='center'><img src='graficos/importar_negro.png'" +
				" style='width:1.3em'></td>" +
			"<td>" + cli.g.lg(p.c(), "importar") +
					"</td></tr>\n";
			salida = salida + "<tr class='tr_boton' onClick='peticion(\"" + "Pantalla CSV ofuscando.XXUIUXX.evento.==.Pulsacion opci\u00f3n CSV OFUSCAR.XXUIUXX.path.==." + path + "/" + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
			"<td align='center'><img src='graficos/copiar_negro.png'" +
				" style='width:1.3em'></td>" +
			"<td>" + cli.g.lg(p.c(), "archivo_galimatias") +
					"</td></tr>\n";
		}
		if (tipo.equals("sqlite")) {
			salida = salida + "<tr onClick='peticion(\"" + "BD. BD importar operacion inicio.XXUIUXX.evento.==.Pulsacion boton BD icono.XXUIUXX.path.==." + path + ".XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
	        "<td align='center'><img src='graficos/importar_negro.png'" +
				" style='width:1.3em'></td>" +
			"<td>" + cli.g.lg(p.c(), "importar") +
					"</td></tr>\n";
		}

		salida = salida + "<tr onClick='peticion(\"" + "ARCHIVOS. Archivo renombrar todos.XXUIUXX.evento.==.*Pulsacion boton Archivo renombrar todos.XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.presentador.==." + cli.g.jsp(archivo) + ".XXUIUXX.variable.==.archivo_nuevo_nombre.XXUIUXX.peticion_sig.==.ARCHIVOS. Archivo renombrar todos tratar" + ".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/lapiz_negro.png'" +
				" style='width:1.2em'></td>" +
			"<td>" + cli.g.lg(p.c(), "Nuevo_nombre") +
					"</td></tr>\n";
		// tr compartir
		salida = salida + "<tr onClick='peticion(\"" + "ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsacion boton PDF compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + path + "/" + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." +  p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/compartir_negro.png'" +
			" style='width:1.2em'></td>" +
			"<td>" + cli.g.lg(p.c(), "Compartir") +
			"</td></tr>\n";

		// The delete row sends presentador, archivo and path, which
		// archivo_borrar_y_quitar_de_tabla_archivos uses for the confirm text and for the file to
		// delete.
		salida = salida + "<tr onClick='peticion(\"" +
			"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==." + 
			"*Pulsaci\u00f3n bot\u00f3n ARCHIVO BORRAR.XXUIUXX.proCorto.==.true" +
			".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo_borrar_confirmacion") +
			".XXUIUXX.archivo.==." + archivo +			
			".XXUIUXX.path.==." + path +
			".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/delete_negro.png'" +
			" style='width:1.0em'></td>" +
			"<td>" + cli.g.lg(p.c(), "borrar") +
			"</td></tr>\n";
		if (p.pd.cliente.equals("Cliente web")) {
			salida = salida + "<tr onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\");" + 
			"fg_archivo_download(\""+ path + "/" + archivo + "\", \"descargar\")'" +
					" class='tr_boton'>" +
					"<td align='center'><img src='graficos/download_negro.png'" +
					" style='width:1.4em'></td>" +
					"<td>" + cli.g.lg(p.c(), "Descargar") +
					"</td></tr>\n" +
					"<tr onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\");" + 
			"fg_archivo_download(\""+ path + "/" + archivo + "\", \"ver\")'" +
					" class='tr_boton'>" +
					"<td align='center'><img src='graficos/ojo_negro.png'" +
					" style='width:1.4em'></td>" +
					"<td>" + cli.g.lg(p.c(), "Ver") +
					"</td></tr>\n" ;
		}

		salida = salida +
		"</table>" +
		"</div>\n" +
		"\n" +
		"<script id='javascript_dialogo'>\n" +
		"function dialogo_inicio() {\n" +
		"\tdocument.getElementById('dialogo_archivo_menu').style.display = 'block';\n" +
		"\tg_dialogo_abierto_cual = 'dialogo archivo menu';\n";
		
		// Local clients also get a call into window.JsDevice when the dialog opens, passing the
		// dialog name.
		if (p.pd.cliente.equals("Cliente local")) {
			salida = salida + "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '" + p.donde + "', g_dialogo_abierto_cual);\n";
		}
		
		salida = salida +
		"}\n" +
		"\n" +
		"\n" +
		"</script>\n" +
		"\n";


		return salida;
	}




	//**************************  dialogo_menu_dcho  **********************

	String dialogo_menu_dcho (P p) {
		// Builds the top-right menu: import a file, import a folder (request code 26), the import
		// screen, and help. For web clients, both import entries open the upload screen instead.
		p.donde("Archivos (dialogo_menu_dcho)");
		Cli cli = Ser.cli[p.pd.cid];

		String salida = "";
		String peticion = "peticion(\"ARCHIVOS. Archivo importar operacion inicio.XXUIUXX.evento.==.Pulsaci\u00f3n opci\u00f3n ARCHIVO IMPORTAR men\u00fa dcho.XXUIUXX.donde.==." + p.donde + "\")";
		String peticion_carpeta = "peticion(\"ARCHIVOS. Carpeta importar operacion inicio.XXUIUXX.evento.==.*Pulsaci\u00f3n opci\u00f3n CARPETA IMPORTAR men\u00fa dcho" + ".XXUIUXX.request_code.==.26.XXUIUXX.donde.==." + p.donde + "\")";
		if (p.pd.cliente.equals("Cliente web")) {
			peticion = "peticion(\"Pantalla subir archivos al servidor.XXUIUXX.evento.==.Pulsaci\u00f3n opcion SUBIR ARCHIVOS AL SERVIDOR men\u00fa dcho" + ".XXUIUXX.operacion.==.Pantalla subir archivos al servidor.XXUIUXX.donde.==." + p.donde + "\")";
			peticion_carpeta = peticion;
		}

		salida =
		"<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
		"<table cellpadding='11em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +

		"<tr onClick='" + peticion + "'" +
			" class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/archivo_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td>" +
		"<td>" + cli.g.lg(p.c(), "Importar_archivo") +
				"</td></tr>\n" +
		"\n" +
		"<tr onClick='" + peticion_carpeta + "'" +
			" class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/carpeta_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td>" +
		"<td>" + cli.g.lg(p.c(), "Importar_carpeta") +
				"</td></tr>\n" +
		"\n" +
		"<tr onClick='peticion(\"Pantalla archivo/s importar.XXUIUXX.evento.==.Pulsaci\u00f3n opci\u00f3n IMPORTAR men\u00fa dcho.XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/importar_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td>" +
		"<td>" + cli.g.lg(p.c(), "importar") +
				"</td></tr>\n" +

		"\n" +
		"<tr onClick='peticion(\"AYUDA. Pagina web ver" +
			".XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n AYUDA.XXUIUXX.proCorto.==.true" +
			".XXUIUXX.ancla.==.files_browser" +
			".XXUIUXX.donde.==." + p.donde + "\")'" +
			"class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/help_icon_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
		"<td>" + cli.g.lg(p.c(), "ayuda") +
				"</td></tr>\n" +


		"</table>\n" +
		"</div>\n" ;

		return salida;
	}


	//***************************  files_ordenar   *************************************

	File[] files_ordenar (File[] pln_files) {
	//  Ordena files alfabeticamente

		if (pln_files != null) {
			File pln_file_a;
			// Sorts the array in place with a bubble sort on the full path text, ignoring case,
			// and returns the same array. null, or an array with a single entry, comes back
			// untouched. Example: "/a/B.txt", "/a/a.txt" becomes "/a/a.txt", "/a/B.txt". The work
			// grows with the square of the number of entries.
			if (pln_files.length > 1) {
				for (int out = pln_files.length - 1; out > 0; out--) {  // outer loop
					for (int in = 0; in < out; in++) {   // inner loop
						if (pln_files[in].toString().compareToIgnoreCase(pln_files[in + 1].toString()) > 0) {
							pln_file_a = pln_files[in + 1];
							pln_files[in + 1] = pln_files[in];
							pln_files[in] = pln_file_a;
		}   }  }  }  }

		return pln_files;
	}



	//************************  get_archivo_nombre_from_uri  *************************

	String get_archivo_nombre_from_uri(Uri returnUri) {
		String result = "";
		try {

		    if (returnUri.getScheme().equals("content")) {

				Cursor cursor = AA.aa.getContentResolver().query(returnUri, null, null, null, null);
		        try {
		            if (cursor != null && cursor.moveToFirst()) {
		                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		            }
		        } finally {
		            // A null cursor makes this close throw. The outer catch swallows the
		            // exception, and the fallback below still supplies a name.
		            cursor.close();
		        }
		    }
		    
		    
			if (result == null) {
				result = returnUri.getPath();
				int cut = result.lastIndexOf('/');
				if (cut != -1) {
				   result = result.substring(cut + 1);
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (result.equals("")) {
				result = returnUri.toString();
				int cut = result.lastIndexOf('/');
				if (cut != -1) {
				   result = result.substring(cut + 1);
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	
	//************************  getDriveFilePath  *************************
	// Copia el contenido del uri a un archivo de la cache y devuelve su path
	
	String getDriveFilePath(Uri uri, Context context) {
		// Copies the URI's content into the app's cache folder under its display name and returns
		// that file's path, or "" on any error. The size column is read but not used.
		try {
		Uri returnUri = uri;
		Cursor returnCursor =
		context.getContentResolver().query(returnUri, null, null, null, null);
		/*
		* Get the column indexes of the data in the Cursor,
		* move to the first row in the Cursor and get the data.
		*/
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		returnCursor.moveToFirst();
		String name = (returnCursor.getString(nameIndex));
		String size = (Long.toString(returnCursor.getLong(sizeIndex)));
		File file = new File(context.getCacheDir(), name);
		// A display name such as "../x" points outside the cache folder once resolved;
		// getCanonicalPath shows this, the test fails and "" is returned before anything is
		// written.
		if (!file.getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath() + File.separator)) {
			return "";
		}
				InputStream inputStream = context.getContentResolver().openInputStream(uri);
				FileOutputStream outputStream = new FileOutputStream(file);
				int read = 0;
				int maxBufferSize = 1 * 1024 * 1024;
				int bytesAvailable = inputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				// available() may report 0; a zero-length buffer would never reach end of stream
				if (bufferSize <= 0) {
					bufferSize = maxBufferSize;
				}
				final byte[] buffers = new byte[bufferSize];
				while ((read = inputStream.read(buffers)) != -1) {
					outputStream.write(buffers, 0, read);
				}
				Log.e("File Size", "Size " + file.length());
				inputStream.close();
				outputStream.close();
				Log.e("File Path", "Path " + file.getPath());
				Log.e("File Size", "Size " + file.length());
			return file.getPath();
		} catch (Exception ex) {
			return "";
		}
	}
	
	
	//************************  get_name_from_path_name  *************************
	String get_name_from_path_name(String inputPathName) {
		// "/a/b.txt" gives "b.txt". "b.txt" and "" are returned unchanged, and "/a/" gives "".
		int pos = inputPathName.lastIndexOf("/");
		if (pos == -1) {
			return inputPathName;
		} else {
			return inputPathName.substring(pos + 1);
		}	
	}


	/**************************  get_path_name_from_URI  ********************************
		Extrae el path_name desde el uri (debe estar en formato file)
	*/
	String get_path_name_from_URI(P p, Uri data) { 
		p.donde("Archivos (get_path_name_from_URI)");
		// getPath returns the URI's path part. For content URIs that is the provider's own path,
		// not a file location.
		String salida = data.getPath(); 		
		return salida;
	}

	////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////
	String imagen_rotar(P p) {
		// Rotates an image file in place by the requested number of degrees, writes it back as
		// JPEG at quality 100, and deletes its thumbnail so that thumbnail_imagen builds a new
		// one. It always returns the imported-file settings screen; a missing file changes
		// nothing.
		p.donde("Archivos (imagen_rotar)");
		Cli c = Ser.cli[p.pd.cid];
		try {
			   String path_archivo = c.g.valor(p.c(), "path_archivo");
			   // The degrees are read as an int with 0 as the default, turned back into text, and
			   // parsed again below.
			   String grados = c.g.valor_int(p.c(), "grados", 0)+"";

			   File path = new File(path_archivo);
		       D.debug(p.ci(), "#rotar", "<b>Path imagen:</b> " +path.getPath()+". <b>Grados:</b> "+grados);
		       if (path.exists()) {
		    	   InputStream is = new FileInputStream(path);
		    	   Bitmap bitmap = BitmapFactory.decodeStream(is);
		    	   D.debug(p.ci(), "#rotar", "Imagen path nombre: "+path_archivo+". Alto: "+bitmap.getHeight()+". Ancho: "+bitmap.getWidth());


		        // Get exif data from Camera
		        ExifInterface oExif = new ExifInterface(path.getPath());
		        int exifRot = oExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		        // A photo stored rotated by 90 degrees gets those 90 degrees added
		        int grados_rotacion = Integer.valueOf(grados);
		        // Only the EXIF ROTATE_90 tag adds to the angle; other orientations add nothing.
		        // Example: grados 90 on a photo with that tag rotates it by 180.
		        if (exifRot == ExifInterface.ORIENTATION_ROTATE_90) {
		        	grados_rotacion+=90;
		        }
		        

	            // Roto la imagen
	        	Bitmap rotatedBitmap;
	        	
	    	    Matrix matrix = new Matrix();
	    	    matrix.postRotate(grados_rotacion);

	    	    // createBitmap with the matrix returns a new rotated bitmap. The original is
	    	    // recycled only after the new one is saved.
	    	    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	            // Guardo imagen
		        File pathImagen = new File(path_archivo);

		        // The same path is overwritten whatever the original format was, so a PNG file
		        // keeps its name but now holds JPEG data.
		        FileOutputStream fout = new FileOutputStream(pathImagen);
		        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		        fout.flush();
		        fout.close();

		    	bitmap.recycle();
		        
		        // Borro thumnail si lo hubiera
		        String path_thumb = Config.THUMBNAILS_PATH + "thumbnail_"+path.getName();
		        File thumnail = new File(path_thumb);
		        if (thumnail.exists()) {
		        	D.debug(p.ci(), "#rotar", "Borrando: "+path_thumb);
		        	thumnail.delete();
		        }
		       }
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return pantalla_archivo_importado_ajustes(p.c());
	}	

	
	////////////////////////////////////////////////////////////////
    public boolean listAssetFiles(String path) {
        // Walks the asset tree from path, calling itself for every entry that has children of its
        // own. Asset listings return bare names, so having entries is the only folder test. The
        // method produces only Log output; it returns false when a listing throws IOException.
        try {
        	AssetManager am = A.aaa.getAssets();
            String [] list = am.list(path);
            Log.d("selvaria", "#flujo333. ENTRANDO. PATH: "+path+". Archivos: "+list.length);
            for(String file : list){
                // fichero is a file-system File for the bare name, so isDirectory and exists
                // describe the working directory, not the asset.
                File fichero = new File(file);
                String file_path = path + "/" + file;
                // At the root path "", the child path is the name alone, so it does not start with
                // "/".
                if (path.equals("")) {
                	file_path = file;
                }
                Log.d("selvaria", "#flujo333. PATH: "+path+". PATH2: "+file_path+". Archivo: "+file+". Lista: "+am.list(file_path).length +". Carpeta: "+ fichero.isDirectory()+". Existe: "+fichero.exists());
                if (am.list(file_path).length > 0) {
                    Log.d("selvaria", "#flujo3334. PATH: "+path+". PATH2: "+file_path+". Archivo: "+file+". Lista: "+am.list(file_path).length +". Carpeta: "+ fichero.isDirectory()+". Existe: "+fichero.exists());
                	listAssetFiles(file_path);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

	public void listAssetsFiles2(P p, String path) {
    	AssetManager am = A.aaa.getAssets();

		try {
			   String [] list = am.list(path);
		       Log.d("selvaria", "#flujo333. PATH: "+path+". Archivos: "+list.length+". ENTRANDO");
		       // Descends only when a listing has two or more entries, so a folder with a single
		       // entry is never entered.
		       if (list.length>=2) {
			       Log.d("selvaria", "#flujo333. XXXXXXX PATH: "+path+". Archivo: "+list[0]);
			       for(int n=0;n<list.length;n++) {
			    	   listAssetsFiles2(p.c(), path+"/"+list[n]);
			       }
		       }
		       Log.d("selvaria", "#flujo333. PATH: "+path+". SALIENDO");

			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

	}
    
	byte[] list_2array(List<Byte> arrayList){
		// Copies the boxed bytes into a primitive array of the same length, keeping their order.
		byte[] buffer = new byte[arrayList.size()];
	    for(int i = 0; i < arrayList.size(); i++)
	    {
	    	buffer[i] = arrayList.get(i).byteValue();
	    }
	    
	    return buffer;
	}

	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String logo_poner(P p, boolean pantalla_ajustes) {
		String html = "";
		p.donde("Archivos (logo_poner)");
		Cli c = Ser.cli[p.pd.cid];
		try {
			   D.debug(p.ci(), "#logo #picker", "<u>ENTRANDO</u>. Pantalla ajustes: "+pantalla_ajustes);


				// Ajusto el ancho del logo segun el incremento pulsado
			       int incremento = c.g.valor_int(p.c(), "incremento", 0);
			       // A non-zero incremento changes the stored width by 0.3em per step, kept
			       // between 2 and 15. From 6, +1 gives 6.3; from 14.9, +1 gives 15.2, which is
			       // clamped to 15. The memo value is then read back below to size the image.
			       if (incremento!=0) {
			    	   double logo_ancho_original = c.g.memo_double("logo_ancho", "6");
			    	   double logo_ancho_nuevo;
			    	   logo_ancho_nuevo = logo_ancho_original+incremento*0.3;
			       	if (logo_ancho_nuevo<2) { logo_ancho_nuevo=2; }
			       	if (logo_ancho_nuevo>15) { logo_ancho_nuevo=15; }
			       	D.debug(p.ci(), "#logo6 #picker", "Ancho logo original: "+logo_ancho_original+". Ancho logo nuevo: "+logo_ancho_nuevo+". Incremento: "+incremento);
			       	c.g.memo_in("logo_ancho", logo_ancho_nuevo+"");
			       }

			   String ancho_logo = c.g.memo("logo_ancho", "6");
			       String anclaje = "";
			       // Outside the settings screen, the logo links to that screen. On the settings
			       // screen, plus and minus buttons send incremento 1 and -1 instead.
			       if (!pantalla_ajustes) {
			    	   anclaje = "onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.ancla.==.logo.XXUIUXX.donde.==."+p.donde+"\")' ";
			       }

			       html+="<table align='center' cellpadding='10em' width='100%'>";
			       if (pantalla_ajustes) {
			       html+="<tr><td><table align='center'>";
			       html+="<tr>";
			       html+="<td align='center' onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.incremento.==.1.XXUIUXX.donde.==."+p.donde+"\")'><img src='graficos/senal_ancho_mas.png' style='width:2.5em;cursor:pointer'></td>";
			       html+="<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>";
			       html+="<td align='center' onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.incremento.==.-1.XXUIUXX.donde.==."+p.donde+"\")'><img src='graficos/senal_ancho_menos.png' style='width:2.5em;cursor:pointer'></td>";
			       html+="</tr></table>";
			       html+="</td></tr>";
			       }

			       html+="<tr><td align='center' valign='middle'>";
			       // The prefix "ed_logo." matches any extension. When no row exists, the path is
			       // "", exists is false and the default image is shown.
			       String path_logo = archivo_get_pathFile(p.c(), "ed_logo.");
				       if ((new File(path_logo)).exists()) {
				           D.debug(p.ci(), "#logo", "Existe logo del usuario. <b>Path logo:</b> "+path_logo);
				    	   html+="<br><img "+anclaje+"src='"+path_logo+"' style='width:"+ancho_logo+"em;cursor:pointer'>";
				       }
				       else {
				           D.debug(p.ci(), "#logo", "Pongo el logo por defecto");
				    	   html+="<br><img "+anclaje+"src='imagenes/your_logo.png' style='width:"+ancho_logo+"em;cursor:pointer'>";
				       }
				       html+="</td></tr>";
			       html+="</table>";
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return html;
	}

	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_CSV_muestra_ver(P p) {
		String html = "";
		p.donde("Archivos (pantalla_archivo_CSV_muestra_ver)");
		Cli c = Ser.cli[p.pd.cid];

		c.pantalla_actual = "Pantalla CSV muestra";

		String titulo = c.g.valor(p.c(), "titulo");
		String path_archivo = c.g.valor(p.c(), "path_archivo");
		D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>Archivo:</b> "+path_archivo);
		try {
				html += "<script id='javascript_local'>\n"+
						"function inicio() {\n"+
						"	html_cargado(0, '"+p.donde+"');\n"+
						"}\n\n\n"+
						"</script>\n"+c.pant.cab(p.c(), titulo, false)+"<br>";

				// Pongo botones
				ArrayList<String> botones = new ArrayList<String>();
				botones.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n archivo ofuscado Compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==."+new File(c.ofuscar_path_archivo).getParent()+"/"+c.ofuscar_archivo_ofuscado+".XXUIUXX.donde.==."+p.donde+"\");'><table align='center'  width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/enviar.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>"+c.g.lg(p.c(), "Enviar_copia_email")+"</td></tr></table></td>\n\n");

				html += c.g.tabla_html_botones(p.c(), 0, botones, 1, 1.0, "");

				InputStream inputStream_ssl;

		            // Es origen local
					D.debug(p.ci(), "", "Origen local.");

		    		File file;
					if (!path_archivo.contains("android_asset")) {
						file = new File(path_archivo);
						inputStream_ssl = new FileInputStream(file);
					}
					else {
						path_archivo = path_archivo.replace("file:///android_asset/", "");

				        // Listing www/fonts/Amaranth only produces D.debug lines; it does not
				        // affect which asset is opened.
				        String[] listas = A.aaa.getAssets().list("www/fonts/Amaranth");
				        for (int contador = 0; contador < listas.length; contador++)
				        {
				            D.debug(p.ci(), "#pan99", "<b>Archivo:</b> "+listas[contador]);
				        }
						
						
				        D.debug(p.ci(), "#pan99", "<b>Path archivo:</b> "+path_archivo);
                        inputStream_ssl = A.aaa.getAssets().open(path_archivo);
					}

		            BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream_ssl, Charset.forName("ISO-8859-1")));    

	    	    	String tabla = "<table align='center' width='96%'>";

	            	int cont = 0;
	            	boolean fin = false;
	            	// Leo lineas hasta el final del archivo o hasta que la tabla pase de 6500 caracteres
	            	while (!fin) {
	            		try {
	    	                String line = reader.readLine();
	    	               	if (line!= null) {
		            			cont++;
		            			D.debug(p.ci(), "#muestra", "Leo una l\u00ednea del archivo CSV. <b>cont:</b> "+cont+". <b>linea:</b> "+line+". <b>No es fin del archivo.</b>");

		            			if (cont==1) {
			            			tabla += "<tr><td style='display:inline; word-wrap:break-word; color:blue;'><b>"+line+"</b><hr></td></tr>";	            				
		            			}
		            			else {
			            			tabla += "<tr><td style='display:inline; word-wrap:break-word;'>"+line+"<hr></td></tr>";
		            			}
		            			// The length test runs after a line is added, so the last line
		            			// shown can take the table past 6,500 characters.
		            			if (tabla.length()>6500) {
		            				fin = true;
		            			}
	    	               	}
	    	               	else {
	    	               		fin = true;
	            				D.debug(p.ci(), "", "Fin del archivo.");
	    	               	}
	            		} catch (IOException e) {
	    	            	D.error_Exception(p.c(), e, false);
	    	            	fin = true;
	            		}
	            	
	            	}
	    	    	html += tabla + "</table>";
			
			
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }
		return html;
	}
	
	
	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_importando(P p) {
		// Returns a loading screen with an empty div_info element. archivo_copiar_from_uri and
		// carpeta_importando_th target that element with fg_id_html calls.
		String html = "";
		p.donde("Pantallas (pantalla_archivo_importando)");
		Cli c = Ser.cli[p.pd.cid];

		c.pantalla_actual = "Archivo importando";

		try {
			   D.debug(p.ci(), "", "<u>ENTRANDO</u>");
			   
				html += "<script id='javascript_local'>\n"+
						"function inicio() {\n"+
						"	html_cargado(0, '"+p.donde+"');\n"+
						"}\n\n\n"+
						"</script>\n\n\n"+c.pant.cab(p.c(), c.g.lg(p.c(), "archivo_cargando"), false)+"<br><br><br><br><div align='center'>\n"+
				"<img src='graficos/cargando2.gif' style='width:5em'>\n"+
				"</div><br><br><div id='div_info' align='center'></div>\n";					       
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return html;
	}

	
	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_importado_ajustes(P p) {
        p.donde("Archivos (pantalla_archivo_importado_ajustes)");
        Cli c = Ser.cli[p.pd.cid];
	       
	   // Shows the settings screen for the file in cli.f_archivo and handles its rename. A rename
	   // request carries the variable "archivo nombre" and the typed valor. The old extension is
	   // kept when valor has none; the file and every archivos row with the old name are renamed,
	   // and cli.f_archivo.archivo is updated.
	   String tipo = archivo_get_tipo(c.f_archivo.archivo);
	   String extension = archivo_get_extension(c.f_archivo.archivo);
	   D.debug(p.ci(), "#foto", "<u>ENTRANDO</u>. <b>Operaci\u00f3n:</b> "+c.operaciones.operacion+". <b>Archivo:</b> "+c.f_archivo.archivo+". <b>Path:</b> "+c.f_archivo.path+". <b>Extensi\u00f3n:</b> "+extension+". <b>Tipo:</b> "+tipo);
	   
		try {
				// Veo si debo cambiar el nombre del archivo
				String variable = c.g.valor(p.c(), "variable");
				boolean archivo_renombrado = false;

				
				if (!variable.equals("")) {
					String valor = c.g.valor(p.c(), "valor");
					D.debug(p.ci(), "#foto", "Variable: "+variable+". Valor: "+valor);
					switch (variable) {
					case "archivo nombre":
						archivo_renombrado = true;
						if (!extension.equals("")) {
							String extension_valor = archivo_get_extension(valor);
							D.debug(p.ci(), "#foto", "<u>ENTRANDO</u>. <b>Archivo valor:</b> "+valor+". <b>Extensi\u00f3n:</b> "+extension_valor);
							if (extension_valor.equals("")) {
								valor = valor+"."+extension;
							}
						}
						// The new name must stay in the same folder. A valor containing a
						// separator or "..", such as "../x.jpg" or "sub/x.jpg", gives a different
						// canonical parent and an alert instead of a rename.
						File vi = new File(c.f_archivo.path,c.f_archivo.archivo);
						File vo = new File(c.f_archivo.path,valor);
						File carpeta = vi.getAbsoluteFile().getParentFile();
						if (carpeta == null || !carpeta.getCanonicalFile().equals(vo.getCanonicalFile().getParentFile())) {
							return "ALERTA:"+"Nombre de archivo no v\u00e1lido: "+valor;
						}
						// An existing file with the target name is refused with an alert, and
						// nothing changes.
						if (vo.exists()) {
							return "ALERTA:"+"Ya existe un archivo con el nombre: "+valor;
						}
						vi.renameTo(vo);
						// The UPDATE matches by name only, so rows for files with the same name in
						// other folders are renamed too.
						String sql = "UPDATE archivos SET nombre='"+BD.BDst(p.c(), valor)+"' WHERE nombre='"+BD.BDst(p.c(), c.f_archivo.archivo)+"'";
						D.debug(p.ci(), "#foto", "SQL: "+sql);
						Ser.bd_sys.sql(p.c(), sql);
						c.f_archivo.archivo = valor;
						break;
					}

				}

				
		       String texto = "";
		       if (!archivo_renombrado) {
		    	   texto = "<br><div align='center'><img src='graficos/bien.png' style='width:4.4em'><br><br><b>"+ c.g.lg(p.c(), "Importacion_completada") +"</b></div><br><br>";
		       }

			   String thumb = "";
			   if (tipo.equals("imagen")) {
			        File imgFile = new  File(c.f_archivo.path, c.f_archivo.archivo);
			        String path_thumbnail = thumbnail_imagen(p.c(), imgFile);

			        // Si es local
			       if (p.pd.cliente.equals("Cliente local")) {
				    	   thumb = "file://" + path_thumbnail;
			       }
			}

			String html = "<script id='javascript_local'>\n"+
					"function inicio() {\n"+
					"	html_cargado(0, '"+p.donde+"');\n"+
					"}\n\n\n"+
					"</script>\n\n\n"+c.pant.cab(p.c(), "Archivo ajustes", false) + "<br>"+texto+

					"<table align='center' style='width:90%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n LAPIZ RENOMBRAR ARCHIVO.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.ARCHIVOS. Pantalla archivo importado ajustes.XXUIUXX.presentador.==."+c.g.lg(p.c(), "Nombre_actual")+".XXUIUXX.contenido.==."+c.g.js(c.f_archivo.archivo)+".XXUIUXX.variable.==.archivo nombre.XXUIUXX.valor_vacio.==.false.XXUIUXX.donde.==."+p.donde+"\")'>"+
					"<tr><td align='center' style='word-wrap:break-word;'>"+c.g.lg(p.c(), "Nombre")+":"+Ser.lapiz_icono+"<br><span class='editable'>"+c.f_archivo.archivo+"</span></td></tr>"+
					"</table><br><br>";
					
       				
			html += "<table align='center' cellpadding=10>";
			html += "<tr>";
			if (!thumb.equals("")) {
				// Adding ?var= with the current time makes the browser fetch a fresh copy after a
				// rotation instead of a cached one.
				html += "<img onClick='peticion(\"ARCHIVOS. Archivo local ver.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ARCHIVO IMAGEN THUMBNAIL.XXUIUXX.path_archivo.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.proCorto.==.true.XXUIUXX.tipo.==."+tipo+".XXUIUXX.donde.==."+p.donde+"\")' src='"+thumb+"?var="+Fecha.timestamp()+"' width='50%' border=1><br><br>";

				D.debug(p.ci(), "#foto", "Archivo tipo: "+tipo);
				if (tipo.equals("imagen")) {
					html += "<td><img onClick='peticion(\"IMAGEN. Rotar.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ROTAR IMAGEN DCHA.XXUIUXX.path_archivo.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.grados.==.90.XXUIUXX.donde.==."+p.donde+"\")' src='graficos/rotar_sentido_reloj.png' style='width:2.1em'></td>";

				}
			
			}
			html += "<td><img onClick='peticion(\"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ARCHIVO BORRAR.XXUIUXX.presentador.==."+c.g.lg(p.c(), "Archivo_borrar_confirmacion")+".XXUIUXX.path.==."+c.f_archivo.path+".XXUIUXX.archivo.==."+c.f_archivo.archivo+".XXUIUXX.peticion_sig.==.Pantalla inicio.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==."+p.donde+"\")' src='graficos/borrar_boton.png' style='width:2em'></td>";
			
			html += "</tr>";
			html += "</table><br><br>";

	        D.debug(p.ci(), "#mover", "<b>AQUI 2</b>");

			return html;
		}
		catch(Exception e) {

            D.debug(p.ci(), "#mover", "<b>AQUI 3</b>");
            return D.error_Exception(p.c(), e, false, "Error pantalla BD config");
		}
	}

	
	

	

    //@formatter:off


    /***
     * PANTALLA IMPORTAR ARCHIVO
     */
    String pantalla_archivo_s_importar(P p) {
        // Import screen. Everyone gets CSV and database import. File and folder import go through
        // the device picker on local clients and through the upload screen on web clients. Only
        // local clients get a photo button. When reset is "true", cli.inicio_todo runs first.
        p.donde("Archivos (pantalla_archivo_s_importar)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla importar archivos";
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");
        String zz_1;
        String zz_2;

        if (cli.g.valor(p.c(), "reset").equals("true")) {
            cli.inicio_todo(p.c(), true);
        }

        String res = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + p.donde + "');\n" +
                "}\n\n\n" +
                "</script>\n" +
                cli.pant.cab(p.c(), cli.g.lg(p.c(), "importar"), true) +
                "<br>" +
                "<table align='center' style='max-width:70%' " +
                "cellspacing='29em'>" +
                "<tr>" +
                "<td valign='middle' class='boton b_azul' " +
                "onClick='peticion(\"CSV. CSV importar." +
                "XXUIUXX.evento.==.Pulsación botón CSV IMPORTAR." +
                "XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' style='width:1.9em'><img src='graficos/csv.png' " +
                "style='width:1.5em'></td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "importar_csv") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>\n\n" +
                "<tr>" +
                "<td valign='middle' class='boton b_azul' " +
                "onClick='peticion(\"BD. BD importar operacion inicio." +
                "XXUIUXX.evento.==.Pulsación botón BD IMPORTAR." +
                "XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table width='100%'>" +
                "<tr>" +
                "<td align='center' style='width:1.9em'>" +
                "<img src='graficos/db.png' style='width:1.4em'></td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "BD_importar") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>\n\n";

        //* Dependiendo de si estamos en un cliente local o remoto el puntero a los archivos es distinto.
        zz_1 = "peticion(\"ARCHIVOS. Archivo importar operacion inicio." +
                "XXUIUXX.evento.==.Pulsación botón ARCHIVO IMPORTAR." +
                "XXUIUXX.donde.==." + p.donde + "\")";
        zz_2 = "peticion(\"ARCHIVOS. Carpeta importar operacion inicio." +
                "XXUIUXX.evento.==.*Pulsación botón CARPETA IMPORTAR." +
                "XXUIUXX.proCorto.==.true." +
                "XXUIUXX.request_code.==.26." +
                "XXUIUXX.donde.==." + p.donde + "\")";
        if (p.pd.cliente.equals("Cliente web")) {
            zz_1 = "peticion(\"Pantalla subir archivos al servidor." +
                    "XXUIUXX.evento.==.Pulsación botón PANTALLA SUBIR ARCHIVOS AL SERVIDOR." +
                    "XXUIUXX.operacion.==.Pantalla subir archivos al servidor." +
                    "XXUIUXX.donde.==." + p.donde + "\")";
            zz_2 = zz_1;
        }

        res += "<tr>" +
                "<td valign='middle' class='boton b_azul' " +
                "onClick='" + zz_1 + "'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' style='width:1.7em'><img src='graficos/archivo_blanco.png' " +
                "style='width:1.1em'></td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Importar_archivo") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>\n\n" +
                "<tr>" +
                "<td valign='middle' class='boton b_azul' " +
                "onClick='" + zz_2 + "'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' style='width:1.9em'><img src='graficos/carpeta_blanco.png' " +
                "style='width:1.4em'></td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Importar_carpeta") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>\n\n";

        if (p.pd.cliente.equals("Cliente local")) {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"Foto importar operacion inicio." +
                    "XXUIUXX.evento.==.*Pulsación botón FOTO." +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/camara_blanco.png' " +
                    "style='width:1.5em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Foto") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        }

        res += "</table>";

        return res;
    }



    /***
     * PANTALLA AUXILIAR PARA UBICACIÓN DE UN ARCHIVO PARA DESCARGARLO
     */
    String pantalla_aux_archivo_importar_ubicacion(P p) {
        // Screen for choosing where an imported file comes from. The sources offered depend on
        // cli.operaciones.operacion: the app's own file list (except for "Archivo importar"), this
        // device, internet, the server screen for "BD importar" and the camera for "Campo. Archivo
        // importar". A non-empty presentador replaces the title.
        p.donde("Archivos (pantalla_aux_archivo_importar_ubicacion)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Auxiliar archivo importar ubicación";
        String res = "", titulo = "", zz_1 = "", zz_2 = "";
        titulo = cli.g.lg(p.c(), "ubicacion_archivo_a_importar");
        String presentador = cli.g.valor(p.c(), "presentador");
        if (!presentador.equals("")) {
            titulo = presentador;
        }

        D.debug(p.ci(), "#archimp", "<u>ENTRANDO</u>." +
                "<br><b>Operacion:</b> " + cli.operaciones.operacion + "." +
                "<br><b>Variables:</b> " + p.pd.variables + "." +
                "<br><b>Petición siguiente:</b> " + cli.f_archivo.peticion_sig);
        res = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + p.donde + "');\n" +
                "}\n\n\n" +
                "</script>\n" +
                cli.pant.cab(p.c(), titulo, false);

        if (cli.operaciones.operacion.equals("CSV importar")) {
            res += "<br>" + cli.g.ayuda_popup(p.c(), "Archivo_importar",
                    cli.g.lg(p.c(), "Archivo_importar"), 0L, true);
        }//if

        res += "<table align='center' width='70%' cellspacing='35'>";

        //Si no es una importación de archivo añadimos
        // la opción de elegir un archivo desde Easy Database
        if (!cli.operaciones.operacion.equals("Archivo importar")) {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"ARCHIVOS. Pantalla buscador archivos." +
                    "XXUIUXX.evento.==.Pulsación botón EN EASY DATABASE." +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.escoger.==.true." +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/logo_easy.png' " +
                    "style='width:1.7em'></td>" +
                    "<td class='b_interior_bl' align='center'>Easy Datatabase</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        }

        //Fuera del cliente local se ofrece subir archivos al servidor
        zz_1 = "ARCHIVOS. Archivo picker";
        zz_2 = "" +
                "XXUIUXX.proCorto.==.true." +
                "XXUIUXX.request_code.==.26.";
        if (!p.pd.cliente.equals("Cliente local")) {
            zz_1 = "Pantalla subir archivos al servidor";
            zz_2 = "" +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.operacion.==." + zz_1 + ".";
        }

        // Both branches produce the same markup; zz_1 and zz_2 already differ by client type.
        if (p.pd.cliente.equals("Cliente local")) {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"" + zz_1 + "." +
                    "XXUIUXX.evento.==.*Pulsación botón EN ESTE DISPOSITIVO." +
                    zz_2 +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/device_bl.png' " +
                    "style='width:1.2em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "dispositivo") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        } else {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"" + zz_1 + "." +
                    "XXUIUXX.evento.==.*Pulsación botón EN ESTE DISPOSITIVO." +
                    zz_2 +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/device_bl.png' " +
                    "style='width:1.2em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "dispositivo") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        }//else

        res += "<tr>" +
                "<td valign='middle' class='boton b_azul' " +
                "onClick='peticion(\"ARCHIVOS. Pantalla archivo internet url." +
                "XXUIUXX.evento.==.Pulsación botón INTERNET." +
                "XXUIUXX.proCorto.==.true." +
                "XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'>" +
                "<tr>" +
                "<td align='center' style='width:1.9em'><img src='graficos/nube_blanco.png' " +
                "style='width:1.9em'></td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "internet") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>";
        //*** SI ES BD IMPORTAR AÑADIMOS BOTON de SERVIDOR
        if (cli.operaciones.operacion.equals("BD importar")) {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"SERVIDOR. Pantalla ED servidor ajustes." +
                    "XXUIUXX.evento.==.Pulsación botón EASY DATABASE SERVIDOR." +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/servidor_ed_blanco.png' " +
                    "style='width:1.8em'></td>" +
                    "<td class='b_interior_bl' align='center'>Easy Database " + cli.g.lg(p.c(), "Servidor") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        }

        if (cli.operaciones.operacion.equals("Campo. Archivo importar")) {
            res += "<tr>" +
                    "<td valign='middle' class='boton b_azul' " +
                    "onClick='peticion(\"DEVICE. Camara abrir." +
                    "XXUIUXX.evento.==.*Pulsación botón CAMARA FOTOS." +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'>" +
                    "<tr>" +
                    "<td align='center' style='width:1.9em'><img src='graficos/camara_blanco.png' " +
                    "style='width:1.7em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Foto") + "</td>" +
                    "</tr>" +
                    "</table>" +
                    "</td>" +
                    "</tr>";
        }

        res += "</table>";

        return res;
    }




    /***
     * PANTALLA PETICION URL PARA DESCARGA ARCHIVO DE INTERNET
     */
    String pantalla_archivo_internet_url(P p) {

        // Screen that asks for a URL to download. It returns "" when cli.g.internet_hay gives
        // false. The page's descargar() checks the URL with fg_url_check before sending "ARCHIVOS.
        // Archivo descargar internet".
        p.donde("Archivos (pantalla_archivo_internet_url)");
        String res = "";
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Origen internet";

        int zi_1 = 0;
        boolean zb_1 = false;

        //si no tienes acceso a internet devuelves en blanco
        zb_1 = cli.g.internet_hay(p.c(), true);
        if (!zb_1) {
            return "";
        }

        try {

            res = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "\tvar obj = document.getElementById('url');\n" +
                    "\tif (obj_existe(obj)) {\n" +
                    "       if (obj.value == '') {\n" +
                    "           obj.focus();\n" +
                    "       }\n" +
                    "   }\n" +
                    "}\n\n\n" +

                    "function descargar() {\n" +
                    "\tvar url = document.getElementById('url').value;\n" +
                    "\tif (fg_url_check(url)) {\n" +
                    "\t    peticion(\"ARCHIVOS. Archivo descargar internet." +
                    "XXUIUXX.evento.==.Pulsación botón URL." +
                    "XXUIUXX.url.==.\"+url+\"." +
                    "XXUIUXX.donde.==." + p.donde + "\");\n" +
                    "\t} else {\n" +
                    "       dialogo_alerta_mostrar('URL " + cli.g.lg(p.c(), "error") + "');\n" +
                    "\t}\n" +
                    "}\n\n\n" +

                    "function poner(que) {\n" +
                    "\tvar input_url = document.getElementById('url');\n" +
                    "\tinput_url.value = (input_url.value.trim()) + que;\n" +
                    "\tinput_url.focus();\n" +
                    "\tactualizar();\n" +
                    "}\n\n\n" +

                    "function tabla_boton(url) {\n" +
                    "\tif (url != '') {\n" +
                    "\t\tpeticion(\"CSV. Pantalla codificacion vengo url." +
                    "XXUIUXX.evento.==.Pulsación botón URL." +
                    "XXUIUXX.url.==.\"+url+\"." +
                    "XXUIUXX.donde.==." + p.donde + "\");\n" +
                    "\t}\n" +
                    "}\n\n\n" +

                    "function url_borrar(cual) {\n" +
                    "\twindow.JsDevice.JsURL_borrar(cual);\n" +
                    "}\n\n\n" +

                    "function url_input_borrar() {\n" +
                    "\tdocument.getElementById('url').value = '';\n" +
                    "\tactualizar();\n" +
                    "}\n\n\n" +
                    "</script>\n\n\n" +

                    cli.pant.cab(p.c(), cli.g.lg(p.c(), "internet"), true) +

                    "<br>" +
                    "<table align='center' cellspacing='7'><tr>\n" +
                    "<td class='boton b_tablas' onClick='poner(\"http://\")'>http://</td>\n" +
                    "<td class='boton b_tablas' onClick='poner(\"https://\")'>https://</td>\n" +
                    "<td class='boton b_tablas' onClick='poner(\"www.\")'>www.</td>\n" +
                    "</tr></table><br>\n";

            // The textarea is narrower in portrait orientation: 25 columns instead of 40.
            zi_1 = 40;
            if (Device.pantalla_orientacion(p.c()).equals("vertical")) {
                zi_1 = 25;
            }


            res += "<table align='center'><tr>\n" +
                    "<td valign='top' align='center'>" + cli.g.lg(p.c(), "url") + "</td>\n" +
                    "<td><textarea cols='" + zi_1 + "' rows=3 id='url' value='" + cli.g.memo("url_importar") + "'></textarea></td>\n" +
                    "<td valign='top' onClick='url_input_borrar()'><b>&nbsp;X&nbsp;</b></td>\n" +
                    "</tr></table><br><br>\n";

            res += "<br>\n" +
                    "<table align='center' cellpadding='5' style='table-layout:fixed;'><tr><td class='boton b_azul' style='word-wrap:break-word;' onClick='descargar()'><table align='center' style='table-layout:fixed;word-wrap:break-all;'><tr><td class='b_interior_bl'>Descargar</td><td style='width:1em;vertical-align:middle' align='center'><img src='graficos/next.png' style='width:1em'></td></tr></table></td></tr></table><br>\n";

            res += Web.pie(p.c());
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }


        return res;
    }




    /***
     * PANTALLA QUE MUESTRA UN ARCHIVO DE TEXTO
     */
    String pantalla_archivo_texto_ver(P p) {

        String res = "";
        p.donde("Archivos (pantalla_archivo_texto_ver)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla archivo texto ver";

        String archivo = cli.g.valor(p.c(), "titulo");
        String path_archivo = cli.g.valor(p.c(), "path_archivo");
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>Archivo:</b> " + path_archivo);

        try {

            res = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "}\n\n\n" +
                    "</script>\n" +

                    cli.pant.cab(p.c(), "Copyright:<br>" + archivo, false) +

                    "<br>";

            File archivo_f = new File(path_archivo);
            InputStream inputStream;
            if (!path_archivo.contains("android_asset")) {
                inputStream = new FileInputStream(archivo_f);
            } else {
                path_archivo = path_archivo.replace("file:///android_asset/", "");

                String[] lista = A.aaa.getAssets().list("www/fonts/Amaranth");

                for (int w = 0; w < lista.length; w++) {
                    D.debug(p.ci(), "#pan99", "<b>Archivo:</b> " + lista[w]);
                }


                D.debug(p.ci(), "#pan99", "<b>Path archivo:</b> " + path_archivo);

                inputStream = A.aaa.getAssets().open(path_archivo);
            }
            BufferedReader buff = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("ISO-8859-1")));

            boolean eof = false;
            String linea = "";
            int cont = 0;

            while (!eof) {
                String line;
                try {
                    line = buff.readLine();
                    if (line != null) {
                        cont++;
                        D.debug(p.ci(), "#muestra", "Leo una línea del archivo de texto. <b>cont:</b> " + cont + ". <b>linea:</b> " + line + ". <b>No es fin de archivo.</b>");
                        linea += line + "<br>";
                        continue;
                    } else {
                        D.debug(p.ci(), "", "Fin de archivo");
                        eof = true;
                    }
                } catch (IOException e) {
                    D.error_Exception(p.c(), e, false);
                    eof = true;
                }
            }//while

            res += "<table bgcolor='#ffffff' align='center' width='95%' cellpadding=12><tr><td>" + linea + "</td></tr></table><br><br>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return res;
    }




    /***
     * PANTALLA EXPLORADOR DE ARCHIVOS
     */
    String pantalla_archivos_buscador(P p) {

        // File browser screen. The search text comes from buscar with backslashes removed, or else
        // from the last search stored in cli.f_archivo.archivo_buscar. The page script runs
        // f_archivo_buscar on load and on every key press, requesting "ARCHIVOS. Archivo buscar"
        // with punt 0.
        String res = "";
        p.donde("Archivos (pantalla_archivos_buscador)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla buscador archivos";

        try {

            String archivo_buscar = cli.g.valor(p.c(), "buscar");
            if (!archivo_buscar.equals("")) {
                archivo_buscar = archivo_buscar.replaceAll("\\\\", "");
            }
            if (archivo_buscar.equals("")) {
                //Buscar si viene vacio
                //se pone el archivo_buscar por defecto
                archivo_buscar = cli.f_archivo.archivo_buscar;
            }
            String escoger = cli.g.valor(p.c(), "escoger");

            //*** Inicializamos o no
            if (cli.g.valor(p.c(), "inicio_todo").equals("true"))
                cli.inicio_todo(p.c(), true);

            D.debug(p.ci(), "#archibus", "<u>ENTRANDO</u>. <b>Operación:</b> " + cli.operaciones.operacion + ". <b>Buscar in:</b> " + archivo_buscar + ". <b>Archivo buscar:</b> " + cli.f_archivo.archivo_buscar + ". <b>Escoger in:</b> " + escoger);

            //**por defecto, el contador de archivos de interés
            int num_archivos = FS_files.archivos_interes_cont;
            // While a scan is running, the live counter is shown; otherwise the number of rows in
            // archivos.
            if (!FS_files.bd_archivos_buscando) {
                num_archivos = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos").getCount();
            }

            res = "<script id='javascript_local'>\n" +
                    "var archivos_resultados = -2;\n" +
                    "function inicio() {\n" +
                    "   var buscar = '" + cli.g.js(archivo_buscar) + "';\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "   ifb = document.getElementById('input_archivo_buscar');\n" +
                    "   ifb.focus();\n" +
                    "   ifb.value = buscar;\n" +
                    "   f_archivo_buscar();\n" +
                    "}\n\n\n" +

                    "function f_archivo_buscar() {\n" +
                    "   var obj_input = document.getElementById('input_archivo_buscar');\n" +
                    "   var archivo = obj_input.value;\n" +
                    "   fg_id_html('div_archivos', '');\n" +
                    "\tpeticion('ARCHIVOS. Archivo buscar." +
                    "XXUIUXX.evento.==.*JavaScript. <b>'+archivo+'</b>." +
                    "XXUIUXX.proCorto.==.true." +
                    "XXUIUXX.archivo.==.'+archivo+'." +
                    "XXUIUXX.hilo.==.true." +
                    "XXUIUXX.escoger.==." + escoger + "." +
                    "XXUIUXX.punt.==.0." +
                    "XXUIUXX.donde.==." + p.donde + "');\n" +
                    "   obj_input.focus();\n" +
                    "}\n\n\n" +

                    //*** borrar el input_texto
                    "function f_input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_archivo_buscar');\n" +
                    "   obj.value = '';\n" +
                    "   fg_id_html('div_archivos', '');\n" +
                    "   obj.focus();\n" +
                    "   f_archivo_buscar();\n" +
                    "}\n\n\n" +
                    "</script>\n\n\n" +

                    dialogo_menu_dcho(p.c()) +

                    cli.pant.cab(p.c(), "Easy Database<br>" + cli.g.lg(p.c(), "archivos"), ",menu,submenu,", false) +

                    //* cuadro input buscador
                    "<br><table align='center'><tr><td align='center'><div class='autocomplete'><input type='text' id='input_archivo_buscar' placeholder='" + cli.g.lg(p.c(), "Buscar") + "' style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' class='input_bonito' results='0' onKeyUp='f_archivo_buscar()'></div></td> <td onClick='f_input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_" + Ser.icono_coletilla + ".png' style='width:1.3em'>&nbsp;&nbsp;</td>";
            //*** SIRVE PAR CLIENTE WEB ***
            if (p.pd.cliente.equals("Cliente web")) {
                res += "<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>" +
                        "<td style='width:2.5em' align='right'>&nbsp;" +
                        "<img align='center' src='graficos/android_device_upload2.png?v=69' " +
                        "style='cursor:pointer;width:1.4em' " +
                        "title='" + cli.g.lg(p.c(), "Servidor_files_upload") + ": " + cli.g.memo("servidor_presentador") + "' " +
                        "onClick='peticion(\"Pantalla subir archivos al servidor." +
                        "XXUIUXX.evento.==.*Pulsación botón PANTALLA SUBIR ARCHIVOS AL SERVIDOR." +
                        "XXUIUXX.operacion.==.Pantalla subir archivos al servidor." +
                        "XXUIUXX.donde.==." + p.donde + "\")'>" +
                        "</td>"; //** SUBIR FICHERO
            }
            res += "</tr></table><br>" +
                    "<span align='center' id='div_archivos'></span>" +
                    "<hr>" +
                    "<br>" +
                    "<table align='center'><tr><td id='div_actualizar_archivos'>" + subpantalla_archivos_lupa(p.c(), num_archivos) + "</td></tr></table><br>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }


        return res;
    }

    //@formatter:on

    // Screen shown while the obfuscated CSV file is generated in a background thread.
    String pantalla_CSV_ofuscando(P p) {
        String pantalla = "";
        p.donde("Archivos (pantalla_CSV_ofuscando)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantallal CSV ofuscando";
        try {
            // This first value is overwritten by the "path" value on the next line, so only the
            // debug line sees it.
            cli.ofuscar_path_archivo = cli.g.valor(p.c(), "valor");
            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + cli.ofuscar_path_archivo);
            cli.ofuscar_path_archivo = cli.g.valor(p.c(), "path");
            // ".csv" is appended to a path without that ending: "/sd/a" becomes "/sd/a.csv", and
            // the output becomes "/sd/ofuscado_a.csv".
            if (!cli.ofuscar_path_archivo.endsWith(".csv") && !cli.ofuscar_path_archivo.endsWith(".CSV")) {
                cli.ofuscar_path_archivo = cli.ofuscar_path_archivo + ".csv";
            }
            // The obfuscated copy goes next to the CSV file.
            cli.ofuscar_archivo_ofuscado = "ofuscado_" + new File(cli.ofuscar_path_archivo).getName();
            String salida = new File(cli.ofuscar_path_archivo).getParent() + "/" + cli.ofuscar_archivo_ofuscado;
            cli.proceso_comienzo = Fecha.timestamp();
            cli.html_archivo_CSV_ofuscar_progreso_ultima = "";
            cli.html_archivo_CSV_ofuscar_progreso = "";
            new Thread() {
                @Override
                public void run() {
                    P hilo_p = new P();
                    hilo_p.donde("Archivos (pantalla_CSV_ofuscando). Thread run");
                    hilo_p.pd.cliente = p.pd.cliente;
                    Archivos.this.archivo_CSV_ofuscando_proLargo(p.c());
                }
            }.start();
            pantalla = "<script id='javascript_local'>\nfunction inicio() {\n\thtml_cargado(0, '" + p.donde
                    + "');\n}\n\n\nfunction mensaje_poner(cual) {\n\tif (document.getElementById('mensaje')) {\n\t\tdocument.getElementById('mensaje').innerHTML = cual;\n\t}\n}\n\n\n</script>\n\n\n"
                    + cli.pant.cab(p.c(), cli.g.lg(p.c(), "archivo_galimatias"), false)
                    + "<br><table align='center' max-width='80%' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "cancelar")
                    + "</td></tr></table></td></tr></table><br>\n<table align='center' width='90%'><tr><td align='center'><div align='center' id='div_info'></div></td></tr></table><br><table style='table-layout:fixed; width: 90%' align='center'><tr><td align='center'><b>"
                    + cli.g.lg(p.c(), "Archivo_creado_exito_en") + ":</b><br><span>"
                    + path_humanizar(p.c(), salida)
                    + "</span></td></tr></table><br>";
            ArrayList lista = new ArrayList<>();
            lista.add("<td class='boton b_azul' onClick='peticion(\"Archivo CSV ver.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n ARCHIVO CSV VER.XXUIUXX.path_archivo.==."
                    + salida
                    + ".XXUIUXX.tipo.==.texto.XXUIUXX.titulo.==." + cli.g.lg(p.c(), "archivo_galimatias")
                    + ".XXUIUXX.donde.==." + p.donde
                    + "\")'><table align='center'  width='100%'><tr><td align='center' style='width:2.4em'><img src='graficos/gafas_blanco.png' style='width:2.3em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "Archivo_ver") + "</td></tr></table></td>\n\n");
            lista.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n archivo ofuscado Compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==."
                    + salida + ".XXUIUXX.donde.==." + p.donde
                    + "\");'><table align='center'  width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/enviar.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "Enviar_copia_email") + "</td></tr></table></td>\n\n");
            pantalla = pantalla + cli.g.tabla_html_botones(p.c(), 0, lista, 1, 1.0, "");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return pantalla;
    }

    String pantalla_carpeta_importando(P p) {
        // Returns the folder import screen: a cancel button that calls fg_cancelar, and an empty
        // div_info that carpeta_importando_th fills.
        p.donde("CSV (pantalla_carpeta_importando)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Importando CSV";
        String pantalla;
        try {
            pantalla = "<script id='javascript_local'>\nfunction inicio() {\n\thtml_cargado(0, '" + p.donde
                    + "');\n}\n\n\nfunction mensaje_poner(cual) {\n\tif (document.getElementById('mensaje')) {\n\t\tdocument.getElementById('mensaje').innerHTML = cual;\n\t}\n}\n\n\n</script>\n\n\n"
                    + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Importar_carpeta"), true)
                    + "<br><table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.5em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "cancelar")
                    + "</td></tr></table></td></tr></table><br>\n<div style='align-content:center;max-width:90%' id='div_info'></div>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            pantalla = "";
        }
        return pantalla;
    }

    // Screen for uploading files or folders from the browser to the device.
    String pantalla_subir_archivo_s_2_ED_server(P p) {
        // Upload settings persist in cli between calls. Non-empty operacion, tabla_id, reg_id and
        // campo_id replace the stored values; blank ones keep earlier values. path defaults to the
        // app folder in shared storage, can be set with the variable carpeta_upload_path, and
        // falls back to the shared storage root when carpeta_existe fails.
        p.donde("Archivos (pantalla_subir_archivo_s_2_ED_server)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla subir archivos";
        cli.f_res.resultados_volver = true;
        String operacion = cli.g.valor(p.c(), "operacion");
        String espacio_html = "";
        if (!operacion.equals("")) {
            cli.upload_operacion = operacion;
        }
        cli.upload_path = cli.g.valor(p.c(), "path");
        if (cli.upload_path.equals("")) {
            cli.upload_path = Device.almacenamiento_interno_compartido_path() + "/Easy_Database";
        }
        String tabla_id = cli.g.valor(p.c(), "tabla_id");
        if (!tabla_id.equals("")) {
            cli.upload_tabla_id = tabla_id;
        }
        String reg_id = cli.g.valor(p.c(), "reg_id");
        if (!reg_id.equals("")) {
            cli.upload_reg_id = reg_id;
        }
        String campo_id = cli.g.valor(p.c(), "campo_id");
        if (!campo_id.equals("")) {
            cli.upload_campo_id = campo_id;
        }
        String variable = cli.g.valor(p.c(), "variable");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#upload", "Variable: " + variable + ". Valor: " + valor);
        if (!variable.equals("")) {
            switch (variable) {
                case "carpeta_upload_path":
                    cli.upload_path = valor;
                    break;
            }
        }
        D.debug(p.ci(), "#upload111",
                "<u>ENTRANDO</u>. <b>Operaci\u00f3n:</b> " + cli.upload_operacion + ". <b>CID:</b> " + p.pd.cid
                + ". <b>Tabla ID:</b> " + cli.upload_tabla_id + ". <b>Reg ID:</b> " + cli.upload_reg_id
                + ". <b>Campo ID:</b> " + cli.upload_campo_id + ". <b>Path destino:</b> " + cli.upload_path);
        if (!carpeta_existe(p.c(), cli.upload_path)) {
            cli.upload_path = Device.almacenamiento_interno_compartido_path();
        }
        String path_humano = path_humanizar(p.c(), cli.upload_path);
        String texto_boton;
        String multiple;
        // A cantidad of "1" allows a single file; any other value adds the multiple attribute to
        // the inputs.
        if (cli.g.valor(p.c(), "cantidad").equals("1")) {
            texto_boton = "Escoger archivo";
            multiple = "";
        } else {
            multiple = " multiple";
            texto_boton = "Escoger archivos";
        }
        new Device();
        // The free space is also written into the page script, so the browser refuses a selection
        // larger than it before any upload starts.
        Espacio espacio = Device.espacio_disponible(p.c(), cli.upload_path);
        if (!espacio.error) {
            espacio_html = "<b>" + cli.g.lg(p.c(), "Espacio_disponible") + ":</b> <font color='green' title='"
                    + espacio.disponible_bytes + "'><b>" + espacio.disponible + "</b></font>&nbsp;&nbsp;&nbsp;("
                    + cli.g.lg(p.c(), "Total") + ": <font color='blue'><b>" + espacio.total + "</b></font>)";
        }
        String script = "<script id='javascript_local'>\nvar espacio_disponible_bytes = " + espacio.disponible_bytes
                + ";\nfunction inicio() {\n   html_cargado(0, '" + p.donde
                + "');}\n\n\nfunction millisToMinutesAndSeconds(millis) {\n   var minutes = Math.floor(millis / 60000);\n   var seconds = ((millis % 60000) / 1000).toFixed(0);\n   return minutes + ':' + (seconds < 10 ? '0' : '') + seconds;\n}\n\n\nfunction upload_chequear_previo(e, modo) {   if (modo == 0) {\n       var obj = document.getElementById('fileupload_file');\n   }\n   if (modo == 1) {\n       var obj = document.getElementById('fileupload_folder');\n   }\n   if (modo == 2) {\n       var obj = document.getElementById('fileupload_folder');\n   }\n   var archivos = obj.files.length;\n   console.log('#upload Archivos: '+archivos);   g_archivos_tamano = 0;\n   var cont_mal = 0;\n   var cont_bien = 0;\n   var error_fi = false;\n   var mensaje = '';\n   for (i=0; i<archivos; i++) {\n       archivo = obj.files[i];\n       tipo = archivo.type;\n       cont_bien ++;\n       g_archivos_tamano += (archivo.size||archivo.fileSize);\n   }\n   if (cont_bien > 0) {\n       if (cont_bien == 1) {\n           men_archivos = '(Un archivo)';\n           men_archivos2 = 'el archivo';\n       } else {\n           men_archivos = '('+cont_bien+' archivos)';\n           men_archivos2 = cont_bien+' archivos';\n       }\n       if (g_archivos_tamano > espacio_disponible_bytes) {\n           document.getElementById('tamano').innerHTML = '<font color=\"red\">Total: <b>'+fg_bytes_unidad(g_archivos_tamano)+'</b> '+men_archivos+'. <br><br><b>ATENCI\u00d3N</b>. No hay suficiente espacio en el destino.</font>';\n           document.getElementById('boton_subir_archivos').style.display = 'none';\n       } else {\n           document.getElementById('tamano').innerHTML = 'Total: <font color=\"green\"><b>'+fg_bytes_unidad(g_archivos_tamano)+'</b> '+men_archivos+'</font>';\n           if (cont_mal == 0) uploadFiles(modo);\n       }\n   }\n}\n\n\nfunction uploadFiles(modo) {   ocupado('"
                + cli.g.lg(p.c(), "Trabajando") + "', 1, '" + p.donde
                + ". uploadFiles()');\n   var carpeta_crear = false;\n   if (modo == 0) {\n       var obj = document.getElementById('fileupload_file');\n   }\n   if (modo == 1) {\n       var obj = document.getElementById('fileupload_folder');\n   }\n   if (modo == 2) {\n       var obj = document.getElementById('fileupload_folder');\n       carpeta_crear = true;\n   }\n   var url = 'http://"
                + Ser.host
                + "';\n   var fd = new FormData();\n   if (carpeta_crear) fd.append('carpeta_crear', 'true');\n   fd.append('archivo_cid', g_cid);\n   fd.append('path_destino', '"
                + cli.g.js_string(cli.upload_path)
                + "');\n   fd.append('archivos_tamano', g_archivos_tamano);\n   fd.append('archivo_subir_accion', '"
                + cli.upload_operacion
                + "');\n   var archivos = obj.files.length;\n   if (archivos == 0) {\n\t} else {\n\t    fg_id_ocultar('div_subpantalla_inicio');\n\t    fg_id_ver('div_subpantalla_evolucion');\n\t    for (i=0; i<archivos; i++) {\n\t\t    archivo = obj.files[i];\n\t\t    if (modo == 0) {\n               fd.append('file_nombre', encodeURI(archivo.name));\n           } else {\n               fd.append('file_nombre', encodeURI(archivo.webkitRelativePath));\n           }\n\t\t    fd.append('fileupload', archivo);\n\t    }\n\t    var boton_cancelar = document.getElementById('boton_cancelar');\n\t    g_mili_ini = new Date().getTime();\n\t    g_xhr = new XMLHttpRequest();\n\t    g_xhr.open('POST', url);\n\t    g_xhr.send(fd);\n\t    ocupado('"
                + cli.g.lg(p.c(), "Trabajando")
                + "', 1, 'uploadFiles');\n\t}\n}\n\n\nfunction uploadProgreso(bytes_grabados) {\n   var t_estimado = 0;\n\tdocument.title = porcentaje + '% ' + titulo_navegador;\n\tvar porcentaje = (bytes_grabados * 100) / g_archivos_tamano;\n\tporcentaje = Math.round(porcentaje);\n\tif (porcentaje > 3) {\n\t\tmili_ahora = new Date().getTime();\n\t\tpaso = mili_ahora - g_mili_ini;\n       velocidad = fg_bytes_unidad(bytes_grabados/(paso/1000))+'/s';\n\t\tt_estimado = Math.round((100-porcentaje) * (paso/porcentaje));\n\t}\n\tdocument.title = porcentaje + '% ' + titulo_navegador;\n\tif (t_estimado > 0) {\n\t    document.getElementById('progressNumber').innerHTML = '<b>' + porcentaje + '</b>% <font style=\"font-size:70%\">('+millisToMinutesAndSeconds(t_estimado)+') '+velocidad+'</font>';\n\t} else {\n\t    document.getElementById('progressNumber').innerHTML = '<b>' + porcentaje + '</b>%';\n\t}\n\tdocument.getElementById('barra').value = porcentaje;\n}\n\n\nfunction upload_cancelar() {\tif (g_xhr != null) {\n\t    g_xhr.abort();\n\t    g_xhr = null;\n   }\n   upload_fin();\n}\n\n\nfunction upload_fin() {\n   document.title = titulo_navegador;\n";
        D.debug(p.ci(), "#archivos_subidos", "Operaci\u00f3n: " + cli.upload_operacion);
        if (cli.upload_operacion.equals("Incluir_archivo_campo")) {
            script = script
                    + "    peticion('Resultados: Ver.XXUIUXX.evento.==.*JavaScript. function upload_fin().XXUIUXX.proceso_cancelar.==.true.XXUIUXX.donde.==."
                    + p.donde + ". function upload_fin()');\n";
        }
        // When an upload finishes, "Incluir_archivo_campo" returns to the results and "Pantalla
        // subir archivos al servidor" returns to the file browser. The upload_fin function is
        // closed after these optional lines.
        String pantalla = (cli.upload_operacion.equals("Pantalla subir archivos al servidor")
                ? script
                + "  peticion('ARCHIVOS. Pantalla buscador archivos.XXUIUXX.evento.==.*JavaScript. Upload fin.XXUIUXX.proceso_cancelar.==.true.XXUIUXX.donde.==."
                + p.donde + ". function upload_fin()');\n" : script) + "}\n\n\n</script>\n\n\n"
                + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Servidor_files_upload"), true)
                + "<br><div align='center'><br>\n<img src='graficos/android_device.png' title='"
                + cli.g.memo("servidor_presentador")
                + "' style='padding:0px; width:2.5em;vertical-align: middle'><br><br><b>" + cli.g.lg(p.c(), "Servidor")
                + ":</b> " + cli.g.memo("servidor_presentador") + "<br><br>\n<span title='" + cli.g.js_string(path_humano) + "'>"
                + espacio_html
                + "</span><br><br>\n</div>\n<div align='center' id='div_subpantalla_inicio'><form id='formulario' method='POST' enctype='multipart/form-data'><br><br><br>\n<input type='file' name='fileupload_file' id='fileupload_file' style='display:none' onChange='upload_chequear_previo(event, 0)'"
                + multiple
                + ">\n<label for='fileupload_file' id='fileupload_file_label'><table align='center'><tr><td valign='middle' class='boton b_azul'>\n<table align='center' cellpadding='5'><tr><td align='center' style='width:1.2em'><img src='graficos/mano_bl.png' style='width:1em'></td><td class='b_interior_bl' align='center'>"
                + texto_boton + "</td></tr></table></td></tr></table></label>&nbsp;&nbsp;\n<br><br>";
        // Folder upload is not offered when attaching a file to a field
        return (!cli.upload_operacion.equals("Incluir_archivo_campo")
                ? pantalla
                + "<br><input type='file' name='fileupload_folder' id='fileupload_folder' webkitdirectory directory onChange='upload_chequear_previo(event, 1)'"
                + multiple
                + " style='display:none'>\n<label for='fileupload_folder' id='fileupload_folder_label'><table align='center'><tr><td valign='middle' class='boton b_azul'>\n<table align='center' cellpadding='5'><tr><td align='center' style='width:1.2em'><img src='graficos/mano_bl.png' style='width:1em'></td><td class='b_interior_bl' align='center'>"
                + cli.g.lg(p.c(), "Escoger_carpeta")
                + "</td></tr></table></td></tr></table></label>&nbsp;&nbsp;\n<br></form>\n" : pantalla)
                + "</div>\n<div id='div_subpantalla_evolucion' style='display:none'>\n<table align='center' style='max-width:80%'><tr><td align='center'><b>"
                + cli.g.lg(p.c(), "Dir_destino") + ":</b>&nbsp;" + path_humano
                + "</td></tr></table><br><br><table align='center' max-width='80%' id='boton_cancelar'><tr>\n<td class='boton b_negro' align='center' onClick='upload_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"
                + cli.g.lg(p.c(), "cancelar")
                + "</td></tr></table></td></tr></table><br><br>\n<span id='tamano'></span><br><br>\n<span id='progressNumber'></span>&nbsp;\n<progress id='barra' value='0' max='100'></progress><br><br>\n<div id='div_info'></div><br><br><br>\n<span id='error'></span>\n</div>\n";
    }

    String path_humanizar(P p, String path) {
        // Shortcut for the HTML form of path_humanizar.
        return path_humanizar(p.c(), path, true);
    }

    // Replaces storage roots with readable names; with html, also marks separators for display.
    String path_humanizar(P p, String path, boolean html) {
        // Replaces the private storage root, the shared storage root and the SD root with
        // translated names. For paths inside the app's Android/data folder on shared storage or
        // the SD card, everything before that folder is cut off. With html set, the text is
        // escaped, each '/' becomes a large red slash, and each '.' gets a tiny-font space before
        // it.
        p.donde("Archivos (path_humanizar)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#humanizar1",
                "<u>ENTRANDO</u>. <b>Path entrada:</b> " + path + ". <b>Almacenamiento interno privado:</b> "
                + Device.almacenamiento_interno_privado_path() + ". <b>Almacenamiento interno compartido:</b> "
                + Device.almacenamiento_interno_compartido_path() + ". <b>Tarjeta SD:</b> "
                + Device.almacenamiento_tarjeta_SD_path(p.c()));
        if (path == null) {
            return "";
        }
        if (path.equals("")) {
            return "";
        }
        if (path.startsWith(Device.almacenamiento_interno_privado_path())) {
            path = path.replace(Device.almacenamiento_interno_privado_path(),
                    cli.g.lg(p.c(), "Almacenamiento_interno_privado"));
        }
        if (path.startsWith(Device.almacenamiento_interno_compartido_path())) {
            if (path.contains("/Android/data/com.selvaria.easy_database")) {
                int posicion = path.indexOf("/Android/data/com.selvaria.easy_database");
                path = cli.g.lg(p.c(), "Almacenamiento_interno") + path.substring(posicion);
            } else {
                path = path.replace(Device.almacenamiento_interno_compartido_path(),
                        cli.g.lg(p.c(), "Almacenamiento_interno"));
            }
        }
        if (!Device.almacenamiento_tarjeta_SD_path(p.c()).equals("")
                && path.startsWith(Device.almacenamiento_tarjeta_SD_path(p.c()))) {
            if (path.contains("/Android/data/com.selvaria.easy_database")) {
                int posicion = path.indexOf("/Android/data/com.selvaria.easy_database");
                path = cli.g.lg(p.c(), "tarjeta_sd") + path.substring(posicion);
            } else {
                path = path.replace(Device.almacenamiento_tarjeta_SD_path(p.c()), cli.g.lg(p.c(), "tarjeta_sd"));
            }
        }
        if (html) {
            path = html_texto(path);
            path = path.replaceAll("/",
                    "<font style='font-size:1%'> </font><span style='color:#fc1605;font-size:120%;font-weight:bold'>/</span>")
                    .replaceAll("\\.", "<font style='font-size:1%'> </font>.");
        }
        D.debug(p.ci(), "#humanizar", "SALIENDO. Path: " + path);
        return path;
    }

    private String html_texto(String texto) {
        // Escapes the five HTML special characters, '&' first so that entities added afterwards
        // are not escaped again. <a&b> becomes &lt;a&amp;b&gt;.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    String subpantalla_archivos_buscar (P p) {
        // Returns one page of search results as a "JS:" reply that fills div_archivos. The total
        // is first counted with the search condition; a LIMIT query then fetches
        // MAXIMO_ARCHIVOS_POR_PARTE rows starting at punt. The arrows request the previous or next
        // page with the same search.
        p.donde("Archivos (subpantalla_archivos_buscar)");
        Cli cli = Ser.cli[p.pd.cid];

        try {
            String evento = cli.g.valor(p.c(), "escoger"); //"true": se muestra la mano para escoger el archivo
            int MAXIMO_ARCHIVOS_POR_PARTE = 6;
            if (p.pd.cliente.equals("Cliente web")) {
                MAXIMO_ARCHIVOS_POR_PARTE = 12;
            }
            String buscar = cli.g.valor(p.c(), "archivo");
            cli.f_res.buscar = buscar;
            cli.f_archivo.archivo_buscar = buscar;
            String punt = cli.g.valor(p.c(), "punt");
            int puntero = 0;
            if (! punt.equals("")) {
                // A non-numeric punt throws NumberFormatException, and the catch makes the method
                // return "".
                puntero = Integer.parseInt(punt);
            }
            String condicion = Condicion.condicion_buscar_archivos(p.c(), buscar);
            String background_color_amarillo = "#ff7070";
            String color_fondo = cli.g.memo("background-color");
            if (color_fondo.equals("")) {
                color_fondo = "#FFFFFF";
            }
            String color_opuesto = cli.g.color_invertir(p.c(), color_fondo);
            // When cli.g.color_invertir gives "#000000", the highlight colour becomes #ff0000
            // instead of #ff7070.
            if (color_opuesto.equals("#000000")) {
                background_color_amarillo = "#ff0000";
            }

            if (condicion.equals("")) {
                // An empty condition becomes "(1)", which matches every row.
                condicion = "(1)";
            }
            String sql = "SELECT * FROM archivos WHERE " + condicion + " ORDER BY nombre";
            Cursor curLocal = Ser.bd_sys.sql_res(p.c(), sql);
            int num_resultados = curLocal.getCount();
            D.debug(p.ci(), "#ps", "<u>ENTRANDO</u>. <b>Operación:</b> " + cli.operaciones.operacion + ". <b>Archivo buscar:</b> " + cli.f_archivo.archivo_buscar + ". <b>Condición:</b> " + condicion + ". <b>SQL:</b> " + sql + ". <b>Resultados:</b> " + num_resultados + ". <b>Petición sig:</b> " + cli.f_archivo.peticion_sig);
            String java_ini = "<script id='javascript_subpantalla'>\ninicio_subpantalla();function inicio_subpantalla() {\n   ocupado('', 0, 'Archivos. archivo_buscar_subpantalla');\n   g_archivos_encontrados = " + num_resultados + ";\n}\n</script>\n";
            String html = java_ini;
            if (num_resultados > 0) {
                curLocal.close();
                sql = "SELECT * FROM archivos WHERE " + condicion + " ORDER BY nombre LIMIT " + puntero + ", " + MAXIMO_ARCHIVOS_POR_PARTE;
                curLocal = Ser.bd_sys.sql_res(p.c(), sql);
                int num_resultados_parte = curLocal.getCount();
                D.debug(p.ci(), "#ps", "Res parte: " + num_resultados_parte + ". SQL parte: " + sql);
                html += "<input type='hidden' id='input_resultados' value='" + num_resultados + "'>";
                int punt_mas_maximo = puntero + MAXIMO_ARCHIVOS_POR_PARTE;
                D.debug(p.ci(), "#punt", "Punt: " + puntero + ". Max: " + MAXIMO_ARCHIVOS_POR_PARTE + ". Res1: " + num_resultados + ". Sup: " + punt_mas_maximo);
                String estilo_oculto_mas = "";
                // Paging example with 20 results, 6 per page, at punt 18: punt_mas_maximo is 24,
                // which is at least 20, so the next arrow is hidden. punt_med is 20 and the label
                // reads "19 - 20 (20)". The back arrow stays visible because 18 ≥ 6, and it asks
                // for punt 12.
                if (punt_mas_maximo >= num_resultados) {
                    D.debug(p.ci(), "#punt", "MAYOR");
                    estilo_oculto_mas = ";visibility:hidden";
                }
                String estilo_oculto_menos = "";
                String img = "";
                if (puntero < MAXIMO_ARCHIVOS_POR_PARTE) {
                    estilo_oculto_menos = ";visibility:hidden";
                }
                int punt_med = punt_mas_maximo;
                if (punt_mas_maximo > num_resultados) {
                    punt_med = num_resultados;
                }
                // A single result shows no pager.
                if (num_resultados == 1) {
                    html += "<br>";
                } else {
                    String buscar_atributo = js_atributo(buscar);
                    html += "<table align='center' style='max-width:90%' cellspacing='15em'><tr>";
                    html += "<td valign='middle' style='cursor:pointer" + estilo_oculto_menos + "' onClick=\"peticion('ARCHIVOS. Archivo buscar" + ".XXUIUXX." + "evento" + ".==." + "*JavaScript. &lt;b&gt;" + buscar_atributo + "&lt;/b&gt;" + ".XXUIUXX." + "archivo" + ".==." + buscar_atributo + ".XXUIUXX." + "punt" + ".==." + (puntero - MAXIMO_ARCHIVOS_POR_PARTE) + ".XXUIUXX." + "escoger" + ".==." + js_atributo(evento) + ".XXUIUXX." + "donde" + ".==." + p.donde + "')\">";
                    html += "<img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>";
                    html += "<td align='center'>" + cli.g.lg(p.c(), "Resultados") + ": <b>" + (puntero + 1) + " - " + punt_med + " (" + num_resultados + ")" + "</b></td>";
                    html += "<td valign='middle' style='cursor:pointer" + estilo_oculto_mas + "' onClick=\"peticion('ARCHIVOS. Archivo buscar" + ".XXUIUXX." + "evento" + ".==." + "*JavaScript. &lt;b&gt;" + buscar_atributo + "&lt;/b&gt;" + ".XXUIUXX." + "archivo" + ".==." + buscar_atributo + ".XXUIUXX." + "punt" + ".==." + punt_mas_maximo + ".XXUIUXX." + "escoger" + ".==." + js_atributo(evento) + ".XXUIUXX." + "donde" + ".==." + p.donde + "')\">";
                    html += "<img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>";
                    html += "</tr></table>";
                }

                html += "<table align='center' width='98%' style='border-collapse:collapse;' cellpadding='5em'>";
                String style_border = "";
                int cont = 0;
                String div_img = "";
                while (curLocal.moveToNext()) {
                    cont++;
                    String archivo = curLocal.getString(curLocal.getColumnIndex("nombre"));
                    String archivo_tipo = curLocal.getString(curLocal.getColumnIndex("tipo"));
                    String archivo_tamano = bytes_2_GB(curLocal.getLong(curLocal.getColumnIndex("tamano")));
                    long archivo_ultima_modificacion = curLocal.getLong(curLocal.getColumnIndex("ultima_modificacion"));
                    D.debug(p.ci(), "#ps", "<b>Total:</b> " + num_resultados_parte + ". <b>Cont:</b> " + cont + ". <b>Escoger:</b> " + evento + ". <b>Archivo:</b> " + archivo + ". <b>Tipo:</b> " + archivo_tipo);
                    String archivo_path = curLocal.getString(curLocal.getColumnIndex("path"));
                    style_border = "<tr style='border-bottom:1pt solid #4f4f4f;'>";
                    if (cont == 1) {
                        style_border = "<tr style='border-bottom:1pt solid #4f4f4f;border-top:1pt solid #4f4f4f;'>";
                    }
                    // The last row on the page gets no border. The first row gets both a top and a
                    // bottom border.
                    if (cont == num_resultados_parte) {
                        style_border = "<tr>";
                    }
                    html += style_border;
                    // When escoger is "true", a hand icon is added and the name cell sends
                    // "ARCHIVOS. Archivo tratar" with en_dispositivo set to true.
                    if (evento.equals("true")) {
                        //Mostramos la manita
                        html += "<td valign='top' style='width:1.2em'><img src='graficos/mano_solida.png' style='width:1.1em'></td>";
                        div_img = " style='cursor:pointer' onClick='peticion(\"ARCHIVOS. Archivo tratar" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón MANO ARCHIVO ESCOGER" + ".XXUIUXX." + "path" + ".==." + archivo_path + ".XXUIUXX." + "archivo" + ".==." + cli.g.jsp(archivo) + ".XXUIUXX." + "en_dispositivo" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
                    }

                    String archivoMostrar = archivo;
                    if (! cli.f_res.buscar.equals("")) {
                        archivoMostrar = cli.g.cadena_resaltar(p.c(), archivo, cli.f_res.buscar.split(" "), background_color_amarillo);
                    }

                    if (archivo_tipo.equals("")) {
                        html += "<td valign='top'>" + cli.g.js_string(archivoMostrar) + "</td>";

                    } else if ((archivo_tipo.equals("csv")) || (archivo_tipo.equals("font")) || (archivo_tipo.equals("sqlite"))) {
                        //CSV, letra TTF o SQLITE
                        String estilo_td = " style='cursor:pointer'";
                        String estilo_ver = "";
                        String img_tipo = "<img src='graficos/csv_solido.png' style='width:1.3em'>";
                        if (archivo_tipo.equals("font")) {
                            img_tipo = "<img src='graficos/font.png' style='width:1.3em'>";
                            estilo_td = "";
                        }
                        if (archivo_tipo.equals("sqlite")) {
                            img_tipo = "<img src='graficos/db_gris.png' style='width:1.2em'>";
                            estilo_ver = ";cursor:pointer";
                        }
                        html += "<td valign='top'" + estilo_td + div_img + ">" + cli.g.js_string(archivoMostrar) + "</td>";
                        html += "<td style='width:1.7em" + estilo_ver + "' valign='top' align='center'>" + img_tipo + "</td>";
                    } else {
                        html += "<td valign='top'" + div_img + ">" + cli.g.js_string(archivoMostrar) + "</td>";
                        if (p.pd.cliente.equals("Cliente local")) {
                            html += "<td onClick='peticion(\"ARCHIVOS. Archivo local ver.XXUIUXX.evento.==.*Pulsacion boton Archivo local" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "path_archivo" + ".==." + archivo_path + "/" + archivo + ".XXUIUXX." + "tipo" + ".==." + archivo_tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' style='width:1.7em;cursor:pointer;vertical-align:text-top' align='center'>";
                        } else {
                            html += "<td align='center' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\");fg_archivo_download(\"" + archivo_path + "/" + archivo + "\", \"ver\")' style='width:1.7em;vertical-align:text-top;cursor:pointer'>";
                        }

                        if (archivo_tipo.equals("audio")) {
                            img = "<img src='graficos/audio.png' style='width:1.3em'>";
                        }
                        if (archivo_tipo.equals("imagen")) {
                            // Image thumbnails are looked up in private storage under
                            // thumbnail_<name>. Without one, a camera icon is shown.
                            String timumbnail_path = Device.almacenamiento_interno_privado_path() + "/" + "thumbnail_" + archivo;
                            File fich_thumbnail = new File(timumbnail_path);
                            if (fich_thumbnail.exists()) {
                                img = "<img src='" + timumbnail_path + "' style='width:2em'>";
                            } else {
                                img = "<img src='graficos/camara_negro.png' style='width:1.3em'>";
                            }
                        }
                        if (archivo_tipo.equals("html")) {
                            img = "<img src='graficos/html.png' style='width:1em'>";
                        }
                        if (archivo_tipo.equals("pdf")) {
                            img = "<img src='graficos/pdf.png' style='width:1.3em'>";
                        }
                        if (archivo_tipo.equals("texto")) {
                            img = "<img src='graficos/txt.png' style='width:1em'>";
                        }
                        if (archivo_tipo.equals("video")) {
                            img = "<img src='graficos/video.png' style='width:1.5em'>";
                        }
                        if (archivo_tipo.equals("word")) {
                            img = "<img src='graficos/word.png' style='width:1.3em'>";
                        }
                        if (archivo_tipo.equals("zip")) {
                            img = "<img src='graficos/zip_icon.png' style='width:1.2em'>";
                        }
                        html += img + "</td>";
                    }
                    // The info dialog text shows the readable folder, the bold name, the size and
                    // the time elapsed since the last modification.
                    String modificado = path_humanizar(p.c(), archivo_path + "/") + "<b>" + archivo + "</b><br><br>" + archivo_tamano + "<br><br>" + Fecha.tiempo_trascurrido_desde(p.c(), archivo_ultima_modificacion + "");
                    html += "<td style='width:1.2em;cursor:pointer' valign='top' align='center' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(modificado) + "\")'>";
                    html += "<img src='graficos/info_redondo.png' style='width:1.3em'></td>";
                    html += "<td style='width:1.5em;cursor:pointer' valign='top' align='center' onClick='peticion(" + "\"ARCHIVOS. Archivo dialogo menu" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón ARCHIVO TRES PUNTOS VERTICALES" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "path" + ".==." + archivo_path + ".XXUIUXX." + "archivo" + ".==." + cli.g.jsp(archivo) + ".XXUIUXX." + "path_archivo" + ".==." + archivo_path + "/" + cli.g.jsp(archivo) + ".XXUIUXX." + "peticion_sig" + ".==." + "ARCHIVOS. Pantalla buscador archivos" + ".XXUIUXX." + "tipo" + ".==." + archivo_tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>";
                    html += "<img src='graficos/submenu_solido.png' style='width:1.3em'></td>";
                    html += "</tr>";
                }
                html += "</table></td></tr></table>";//Final
            } else {
                html += "<input type='hidden' id='input_resultados' value='0'><div align='center'><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div><br>";
            }
            html = "JS: fg_id_html2('div_archivos', '" + cli.g.js(html) + "', 'javascript_subpantalla')";
            return html;
        }
        catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return "";
    }

    private static String js_atributo(String s) {
        // Escapes text for a single-quoted JS string inside a double-quoted HTML attribute.
        // Backslash, single quote and line breaks get JS escapes, while ", &, < and > become
        // entities. O'Neil & "x" becomes O\'Neil &amp; &quot;x&quot;.
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '"': sb.append("&quot;"); break;
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    String subpantalla_archivos_lupa (P p, int num_archivos) {
        // Builds the file counter and the two lupa images; exactly one image is visible, depending
        // on bd_archivos_buscando. archivos_buscar_th updates the ids span_archivos_cont,
        // img_archivos_lupa_buscando and img_archivos_lupa_buscar while it scans.
        p.donde("Archivos (subpantalla_archivos_lupa)");
        Cli cli = Ser.cli[p.pd.cid];

        String contenido_lupa = "";
        contenido_lupa += "<table align='center' cellpadding='1em'>";
        contenido_lupa += "<tr><td>" + cli.g.lg(p.c(), "archivos") + ": <b><span id='span_archivos_cont'>" + num_archivos + "</span></b></td></tr>";
        contenido_lupa += "</table>";

        //-------------------------- LUPA -------------------------
        String estilo_lupa_buscando = "";
        String estilo_lupa_buscar = "";
        FS_files fs = Ser.fs_files;
        if (fs.bd_archivos_buscando) {
            estilo_lupa_buscar = ";display:none";
        } else {
            estilo_lupa_buscando = ";display:none";
        }
        String donde = p.donde;
        contenido_lupa += "<table align='center'>";
        contenido_lupa += "<tr height='2em'><td align='center'>";
        contenido_lupa += "<img id='img_archivos_lupa_buscando' src='graficos/lupa_buscando.gif' style='width:3.6em" + estilo_lupa_buscando + "'>";
        contenido_lupa += "<img id='img_archivos_lupa_buscar' src='graficos/lupa_solo.png' style='width:3.6em;cursor:pointer" + estilo_lupa_buscar + "' onClick='peticion(" + "\"ARCHIVOS. Archivos buscar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono lupa ARCHIVOS BUSCAR" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + donde + "\")'>";
        contenido_lupa += "</td></tr>";
        contenido_lupa += "<tr><td align='center' style='font-size:80%'>" + cli.g.lg(p.c(), "Ultima_actualizacion") + ":<br>";
        contenido_lupa += "<table align='center' cellpadding='1em'>";
        contenido_lupa += "<tr><td><img src='graficos/reloj_negro.png' style='width:1.2em'></td>";
        contenido_lupa += "<td style='font-size:80%'>" + Fecha.tiempo_trascurrido_desde(p.c(), cli.g.memo("archivos_buscar_timestamp")) + "</td>";
        contenido_lupa += "</tr></table>";
        contenido_lupa += "</td></tr>";
        contenido_lupa += "</table>";
        return contenido_lupa;
    }

    boolean texto_a_archivo(P p, String path, String contenido) {
        p.donde("Archivos (texto_a_archivo)");
        // Replaces the file's contents with contenido followed by the line separator println adds.
        // Returns false on any error.
        boolean ok = true;

        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(path, false)));
            writer.println(contenido);
            writer.close();

            D.debug(p.ci(), "#plantilla", "Creado con EXITO: " + path);

        } catch (Exception e) {
            D.debug(p.ci(), "#plantilla", "ERROR al crear: " + path);
            ok = false;

            D.error_Exception(p.c(), e, false);
        }

        return ok;
    }

    void thumbnails_almacenamiento_interno_privado_borrar (P p) {
        p.donde("Archivos (thumbnails_memoria_interna_borrar)");
        // Deletes every file named thumbnail_* directly in private storage. A null from listFiles,
        // as for a missing folder, throws to the caller; archivos_escoba_th catches it.
        String dir = Device.almacenamiento_interno_privado_path();

        File[] children = new File(dir).listFiles();
        for (File child : children) {
            String archivo = child.getName();
            if (archivo.startsWith("thumbnail_")) {
                child.delete();
            }
        }
    }

    String thumbnail_imagen (P p, File fichero) { //el file ya existe, es la imagen
        p.donde("Archivos (thumbnail_imagen)");
        // Returns the thumbnail path Config.THUMBNAILS_PATH + "thumbnail_" + name. The file is
        // (re)created when it is missing or its modification time differs from the image's. The
        // path is returned even when creating the thumbnail failed.
        Cli cli = Ser.cli[p.pd.cid];
        int rotar = 0;
        String path_thumbnail = "";
        String nombre_archivo = fichero.getName();
        path_thumbnail = Config.THUMBNAILS_PATH + "thumbnail_" + nombre_archivo;

        try {
            long fichero_ultima_modificacion = fichero.lastModified();
            File f = new File(path_thumbnail);
            long ultima_modificacion_thumb = f.lastModified();
            D.debug(p.ci(), "#thumb3", "<b>Path archivo:</b> " + fichero.getPath() + ". <b>Archivo última modificación:</b> " + fichero_ultima_modificacion + ". <b>Thumbnail existe:</b> " + f.exists() + ". <b>Path thumbnail:</b> " + path_thumbnail + ". <b>Thumbnail last modified:</b> " + ultima_modificacion_thumb);
            if ((! f.exists()) || (fichero_ultima_modificacion != ultima_modificacion_thumb)) { //si el thumbnail no existe o la fecha no coincide con la de la imagen generamos thumbnail
                ExifInterface exif = new ExifInterface(fichero.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                D.debug(p.ci(), "thumb88", "Rotación: " + orientation);
                rotar = 0;
                // Orientations other than the three rotations, such as mirrored ones, leave rotar
                // at 0.
                switch (orientation) { //Se rota según el EXIF de la imagen
                    case ExifInterface.ORIENTATION_NORMAL: //no hay que rotar
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotar = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotar = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotar = 270;
                        break;
                }

                String path_fichero = fichero.getPath();
                Bitmap sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(path_fichero));
                int alto_aux = sourceBitmap.getHeight();
                int ancho_aux = sourceBitmap.getWidth();
                //Factor de reducción según la altura; si vale 0 la imagen se deja a su tamaño
                int LETRA_NU = cli.g.letra_nu(6.0);
                // The factor is the image height divided by letra_nu(6.0) in integer arithmetic.
                // If that value were 100, a 4000×3000 image would get factor 30 and a 133×100
                // thumbnail. An image shorter than the value gives factor 0 and keeps its full
                // size.
                int factor_reduccion_aux = Math.round((alto_aux / LETRA_NU));
                D.debug(p.ci(), "#error", "Thumbsize: " + LETRA_NU + ". Imagen alto: " + alto_aux + ". Factor: " + factor_reduccion_aux);
                int width, height;
                if (factor_reduccion_aux == 0) {
                    width = ancho_aux;
                    height = alto_aux;
                } else {
                    width = Math.round((ancho_aux / factor_reduccion_aux));
                    height = Math.round((alto_aux / factor_reduccion_aux));
                }
                D.debug(p.ci(), "#thumb1", "NUEVO Thumbnail en: " + path_thumbnail + ". Rotar: " + rotar + ". Alto: " + sourceBitmap.getHeight() + ". Ancho: " + sourceBitmap.getWidth());

                Bitmap destBitmap;
                Matrix matrix = new Matrix(); //Rotar...
                matrix.postRotate(rotar);
                // The bitmap is scaled first and rotated second, so the rotation works on the
                // small bitmap.
                destBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true); //Reducir...
                destBitmap = Bitmap.createBitmap(destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(), matrix, true); //Reducir y rotar...
                File destFile = new File(path_thumbnail);
                FileOutputStream out = new FileOutputStream(destFile);
                // The thumbnail is always written as JPEG at quality 100, whatever the source
                // format.
                destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                sourceBitmap.recycle();
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return path_thumbnail;
    }

}
