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

public class Archivos {
    static final String EXT_ARCHIVOS_AUDIO = "aac,ac3,mid,midi,mp3,ogg,wav,3gp";
    static final String EXT_ARCHIVOS_IMAGEN = "bmp,gif,jpg,jpeg,png,tif,tiff,webp";
    static final String EXT_ARCHIVOS_VIDEO = "asf,avi,mpeg,mkv,mov,mp4,qt,qtl,webm,wmv";

    // //////////////////////////////////// ALMACENAMIENTO INTERNO ///////////////////////////////////////////////
    void almacenamiento_interno_privado_archivos(ProcessContext c) {
        c.donde("Archivos (almacenamiento_interno_privado_archivos)");
        try {
            java.io.File directorio = EasyDatabaseApp.instance.getFilesDir();
            java.io.File[] listFile = directorio.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                String mime_type = archivo_MimeType(c.copy(), listFile[i].getPath());
                DebugHelper.d(c.copyWithoutStep(), "#archi", "Archivo: " + listFile[i].getName() + ". " +
                    "Mime: " + mime_type + ". " +
                    "Modificado: " + Fecha.timestamp_2_fecha(listFile[i].lastModified()) + ". " +
                    "Tamaño: " + bytes_2_GB(listFile[i].length()) + ". " +
                    "Path: " + listFile[i].getPath() + ". " +
                    "");
            }
        } catch (Exception e) {
            DebugHelper.error_Exception(c.copy(), e, false);
        }
    }

    // //////////////////////////////////// ALMACENAMIENTO ASSETS ///////////////////////////////////////////////
    public void almacenamiento_assets_archivos(ProcessContext ctx, String assetPath) {
        ctx.donde("Archivos (almacenamiento_assets_archivos)");
        DebugHelper.d(ctx.copyWithoutStep(), "#flujo12", "<u>ENTRANDO</u>");
        try {
            AssetManager assetManager = EasyDatabaseApp.instance.getAssets();
            String[] lista1 = assetManager.list("www");
            for (int i = 0; i < lista1.length; i++) {
                File myFile = new File("" + lista1[i]);
                try {
                    InputStream in = assetManager.open(lista1[i]);
                    DebugHelper.d(ctx.copyWithoutStep(), "#flujo1", "Archivo ASSETS 1: " + lista1[i] + ". " +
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
            String[] lista2 = EasyDatabaseApp.instance.getAssets().list(assetPath);
            if (lista2.length > 0) {
                for (String file : lista2) {
                    String assetName = assetPath + "/" + file;
                    File myFile = new File(assetName);
                    DebugHelper.d(ctx.copyWithoutStep(), "#flujo1",
                        "Archivo ASSETS: " + file.toString() + ". " +
                            "Archivo: " + myFile.getName() + ". " +
                            "Tamaño: " + bytes_2_GB(myFile.length()) + ". " +
                            "Tamaño: " + myFile.length() + ". " +
                            "Modificado: " + myFile.lastModified() + ". " +
                            "Path: " + myFile.getPath() + ". " +
                            "");
                }
            } else {
                DebugHelper.d(ctx.copyWithoutStep(), "#flujo1", "LISTA vacía");
            }
        } catch (Exception e) {
            DebugHelper.error_Exception(ctx.copy(), e, false);
        }
    }

    String archivo_a_cadena(ProcessContext c, String path) {
        c.donde("Archivos (archivo_a_cadena)");
        StringBuilder text = new StringBuilder();
        try {
            File file = new File(path);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
            DebugHelper.error_Exception(c.copy(), e, false);
        }
        return (text.toString());
    }

    // ####################################################### ARCHIVO A CLIENTE WEB O ED ##################################################
    // ### al cliente
    void archivo_a_cliente_web_o_ed(ProcessContext c, Socket salida, String path_archivo, String tipo, boolean download) {
        c.donde("Archivos (archivo_a_cliente_web_o_ed)");
        ClientSession cli = GlobalState.cli[c.details.cid];
        String datos = path_archivo;
        String hacer = cli.general.valor2("hacer", path_archivo);
        if (hacer.equals("descargar")) download = true;
        if (hacer.equals("ver")) download = false;
        //
        String path_archivo2 = cli.general.valor2("path_archivo", path_archivo);
        if (path_archivo2.equals("")) path_archivo2 = path_archivo;
        //
        String[] split = cli.general.url_decode(path_archivo2).split("\\?");
        path_archivo = split[0];
        //
        DebugHelper.d(c.copyWithoutStep(), "#bddes11", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + path_archivo + ". <b>Hacer:</b> " + hacer + ". <b>Descargar:</b> " + download + ". <b>Tipo:</b> " + tipo + ". <b>Socket:</b> " + salida + ". <b>Socket cerrado:</b> " + salida.isClosed() + ". <b>Datos:</b> " + datos);
        try {
            String borrar_copia = cli.general.valor(c.copy(), "borrar_copia");
            if (tipo.equals("")) tipo = archivo_MimeType(c.copy(), path_archivo);
            if (path_archivo.equals("/favicon.ico")) path_archivo = "/graficos" + path_archivo;
            String file_name = get_name_from_path_name(path_archivo);
            String archivo_nombre = cli.general.valor(c.copy(), "archivo_nombre_solo");
            if (!archivo_nombre.equals("")) file_name = archivo_nombre;
            DebugHelper.d(c.copyWithoutStep(), "#ficli11 #ed_server1", "<b>Enviando archivo al cliente WEB/ED</b>. " +
                "<b>Tipo:</b> " + tipo + ". " +
                "<b>Descargar:</b> " + download + ". " +
                "<b>Archivo:</b> " + file_name + ". " +
                "<b>Archivo nombre in:</b> " + archivo_nombre + ". " +
                "<b>Path archivo:</b> " + path_archivo + ". " +
                "<b>Borrar copia:</b> " + borrar_copia + ". " +
                "<b>Socket cerrado:</b> " + salida.isClosed() +
                "");
            // archivo NO es del ASSETS
            if (path_archivo.startsWith("/data") || path_archivo.startsWith("/storage") || path_archivo.startsWith("./storage")) {
                String path_canonico = new File(path_archivo).getCanonicalPath();
                if (!(path_canonico.startsWith("/data") || path_canonico.startsWith("/storage"))) {
                    DebugHelper.d(c.copyWithoutStep(), "#ficli11", "<b>Path archivo fuera de almacenamiento</b>: " + path_archivo);
                    return;
                }
                File file = new File(path_canonico);
                DebugHelper.d(c.copyWithoutStep(), "#bddes #ed_server", "<b>Enviando archivo NO ASSET al cliente</b>. <b>Path archivo:</b> " + path_archivo + ". <b>Tipo:</b> " + tipo + ". <b>Socket:</b> " + salida + ". <b>Socket cerrado:</b> " + salida.isClosed() + ". <b>Existe:</b> " + file.exists());
                BufferedOutputStream outStream = new BufferedOutputStream(salida.getOutputStream());
                FileInputStream inFile = new FileInputStream(file);
                BufferedInputStream inByte = new BufferedInputStream(inFile);
                byte[] buffer = new byte[262144];
                long tamaño_archivo = file.length();
                DebugHelper.d(c.copyWithoutStep(), "#bddes", "<b>Path archivo:</b> " + path_archivo + ". <b>Tipo:</b> " + tipo + ". <b>Descargar:</b> " + download + ". <b>Socket:</b> " + salida + ". <b>Archivo tamaño:</b> " + bytes_2_GB(tamaño_archivo) + " (" + tamaño_archivo + "). <b>Buffer tamaño:</b> " + bytes_2_GB(262144) + "(" + 262144 + ")");
                String headers = "HTTP/1.0 200 OK\r\n" +
                    "Server: Easy Database\r\n" +
                    "Content-Type: " + tipo + "\r\n" +
                    "Cache-Control: no-cache\r\n" +
                    "Cache-Control: no-store\r\n" +
                    "Content-Length: " + tamaño_archivo + "\r\n";
                if (download) headers += "Content-Disposition: attachment; filename=" + file_name + "\r\n\r\n";
                else headers += "Content-Disposition: inline; filename=" + file_name + "\r\n\r\n";
                outStream.write(headers.getBytes());
                int num;
                long total = 0;
                while ((num = inByte.read(buffer)) != -1) {
                    outStream.write(buffer, 0, num);
                    total += num;
                    DebugHelper.d(c.copyWithoutStep(), "#bddes", "<b>Enviando:</b> " + bytes_2_GB(num) + ". <b>Enviados:</b> " + bytes_2_GB(total));
                }
                inByte.close();
                outStream.flush();
                outStream.close();
                inFile.close();
                DebugHelper.d(c.copyWithoutStep(), "#bddes", "<font color='#00AB00'><b>Archivo enviado CON EXITO</b></font>. <b>Enviados:</b> " + bytes_2_GB(total) + ". <b>Borrar copia:</b> " + borrar_copia);
            }
            // Archivo del ASSETS
            else {
                String headers;
                DebugHelper.d(c.copyWithoutStep(), "#ficli11", "<b>Enviando archivo ASSET al cliente</b>: " + path_archivo);
                int archivo_tamaño;
                InputStream in;
                try {
                    in = EasyDatabaseApp.instance.getAssets().open(path_archivo.substring(1));
                } catch (FileNotFoundException e) {
                    DebugHelper.d(c.copyWithoutStep(), "#ficli11", "<b>FileNotFoundException</b>: " + path_archivo);
                    return;
                }
                archivo_tamaño = in.available();
                byte[] buffer = new byte[archivo_tamaño];
                in.read(buffer);
                in.close();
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
                outstream.close();
                DebugHelper.d(c.copyWithoutStep(), "#bddes #ed_server", "<b>Archivo ASSET enviado al cliente:</b> " + get_name_from_path_name(path_archivo) + " (" + path_archivo + "). <b>Bytes:</b> " + bytes_2_GB(archivo_tamaño) + ". <b>Content-Length:</b> " + archivo_tamaño + ". <b>Tipo:</b> " + tipo);
            }
            DebugHelper.d(c.copyWithoutStep(), "#bddes", "<b>Path archivo:</b> " + path_archivo + ". <b>Borrar copia:</b> " + borrar_copia);
            if (borrar_copia.equals("true")) {
                archivo_borrar(c.copy(), path_archivo, "");
            }
            DebugHelper.d(c.copyWithoutStep(), "#bddes", "<u>SALIENDO</u>. <b>Borrar copia:</b> " + borrar_copia);
        } catch (SocketException e) {
            DebugHelper.d(c.copyWithoutStep(), "#ficli11", "<b>Error.</b> Broken pipe");
        } catch (Exception e) {
            DebugHelper.d(c.copyWithoutStep(), "#ficli11", "Error");
            DebugHelper.error_Exception(c.copy(), e, false);
        }
    }

    // ####################################################### ARCHIVO BORRAR ##################################################
    boolean archivo_borrar(ProcessContext c, String archivo_path, String explicacion) {
        c.donde("Archivos (archivo_borrar)");
        ClientSession cli = GlobalState.cli[c.details.cid];
        boolean result = false;
        String caso = cli.general.valor(c.copy(), "caso");
        File file = new File(archivo_path);
        DebugHelper.d(c.copyWithoutStep(), "#archibo #fibo", "<u>ENTRANDO</u>. <b>Caso:</b> " + caso + ". " + "<b>Archivo borrar:</b> " + archivo_path + ". " + "<b>Archivo nombre:</b> " + file.getName() + ". " + "<b>Explicación:</b> " + explicacion);
        if (file.exists()) try {
            file.delete();
            DebugHelper.d(c.copyWithoutStep(), "#fibo #ficli", "<b>Archivo:</b> " + archivo_path + ". <b>BORRADO</b>");
            result = true;
        } catch (Exception e) {
            DebugHelper.d(c.copyWithoutStep(), "#fibo# ficli", "<b>Archivo:</b> " + archivo_path + ". <b>Borrado ERROR</b>");
            return (result);
        }
        else {
            DebugHelper.d(c.copyWithoutStep(), "#fibo #ficli", "<b>Archivo:</b> " + archivo_path + ". <b>Archivo NO existe</b>");
            return (true);
        }
        return (result);
    }

    // ####################################################### ARCHIVO BORRAR Y QUITAR DE TABLA ARCHIVOS ##################################################
    // borra el archivo y su registro en la tabla archivos, tras confirmarlo en un diálogo
    String archivo_borrar_y_quitar_de_tabla_archivos(ProcessContext c) {
        c.donde("Archivos (archivo_borrar_y_quitar_de_tabla_archivos)");
        ClientSession cli = GlobalState.cli[c.details.cid];
        String presentador = cli.general.valor(c.copy(), "presentador");
        String archivo = cli.general.valor(c.copy(), "archivo");
        DebugHelper.d(c.copyWithoutStep(), "#archivo", "ENTRANDO. <b>Archivo:</b> " + archivo + ". <b>c.p_dialogo_confirmar:</b> " + cli.p_dialogo_confirmar);
        try {
            // caso respuesta diálogo
            if (cli.p_dialogo_confirmar != null) {
                c = cli.p_dialogo_confirmar.copy();
                cli.p_dialogo_confirmar = null;
                String jscript_cerrar_dialogo_confirmar = "\tfg_dialogos_cerrar(" + 0 + ", 'dialogo_confirmar_tratar');";
                EasyDatabaseActivity.activityInstance.jrun(c.copy(), jscript_cerrar_dialogo_confirmar);
                String caso = "";
                String path_archivo = cli.general.valor(c.copy(), "path");
                caso = cli.general.valor(c.copy(), "caso");
                if (caso.equals("PDF borrar")) {
                    archivo = cli.f_pdf_resultados.archivo_nombre;
                    path_archivo = cli.f_pdf_resultados.path_destino;
                }
                DebugHelper.d(c.copyWithoutStep(), "#archivo #fibo", "<b>Caso in:</b> " + caso + ". <b>Archivo " + "borrar:</b> " + archivo + ". <b>Path:</b> " + path_archivo + ". <b>Petición " + "siguiente:</b> " + cli.peticion_final + "");
                File file = new File(path_archivo + "/" + archivo);
                file.delete();
                GlobalState.bd_sys.sql(c.copy(), "DELETE FROM archivos " + "WHERE " + "(nombre='" + GlobalState.bd.BDst(c.copy(), archivo) + "') AND " + "(path='" + GlobalState.bd.BDst(c.copy(), path_archivo) + "')");
                if (caso.equals("PDF borrar")) {
                    String html = cli.pant.pantalla_inicio(c.copy());
                    return (html);
                } else {
                    c.details.variables = "peticion.==." + cli.peticion_final + "" + ".XXUIUXX." + "evento.==.*Java. AUTOMATICO.XXUIUXX." + "donde.==." + c.donde + "" + "";
                    cli.peticion_final = "";
                    ClientRequestHandler clientRequestHandler = new ClientRequestHandler();
                    return (clientRequestHandler.peticion(c.copy()));
                }
            } else {
                String jscript_mostrar = "dialogo_confirmar_mostrar('" + presentador + "<br><br>" + "<b>" + archivo + "" + "</b>')";
                EasyDatabaseActivity.activityInstance.jrun(c.copy(), jscript_mostrar);
                cli.p_dialogo_confirmar = c.copy();
            }
        } catch (Exception e) {
            DebugHelper.error_Exception(c.copy(), e, false);
        }
        return ("");
    }

    // ####################################################### COMPARTIR ARCHIVO ##################################################
    String archivo_compartir(ProcessContext ctx) {
        String result = "";
        ctx.donde("Archivos (archivo_compartir)");
        ClientSession cli = GlobalState.cli[ctx.details.cid];
        String presentador = cli.general.valor(ctx.copy(), "presentador");
        String path_archivo_compartir = cli.general.valor(ctx.copy(), "path_archivo");
        DebugHelper.d(ctx.copyWithoutStep(), "#com", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + path_archivo_compartir);
        try {
            Uri uri;
            {
                // Si el archivo está en la tarjeta SD, primero se copia y se comparte la copia
                String sd_path = Device.almacenamiento_tarjeta_SD_path(ctx.copy());
                if (!(sd_path.equals("")) && path_archivo_compartir.startsWith(sd_path)) {
                    path_archivo_compartir = archivo_compartir_desde_la_tarjeta_SD(ctx.copy(), path_archivo_compartir);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                try {
                    // Una forma
                    File myFile = new File(path_archivo_compartir);
                    uri = FileProvider.getUriForFile(EasyDatabaseActivity.activityInstance, "com.selvaria.easy_database" + ".fileprovider", myFile);
                    // Solo para depuración
                    File myFile2 = new File(uri.toString());
                    DebugHelper.d(ctx.copyWithoutStep(), "#com7", "<br><b>Path archivo:</b> " + path_archivo_compartir + "" + ".<br>" + "<b>Archivo:</b> " + myFile.exists() + "" + ".<br>" + "<b>Archivo:</b> " + myFile.getTotalSpace() + "" + ".<br>" + "<b>Archivo2 nombre:</b> " + myFile2.getName() + "" + ".<br>" + "<b>Archivo2 existe:</b> " + myFile2.exists() + "" + ".<br>" + "<b>Uri:</b> " + uri + "");
                } catch (Exception e) {
                    // otra forma
                    uri = Uri.fromFile(new File(path_archivo_compartir));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, presentador);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/octet-stream");
                EasyDatabaseActivity.activityInstance.startActivity(Intent.createChooser(shareIntent, ""));
            }
            if (ctx.details.cliente.equals("Cliente web")) {
                result = cli.general.dialogo_alerta(ctx.copy(), cli.general.lg(ctx.copy(), "atencion"), cli.general.lg(ctx.copy(), "Android_mirar"));
            } else { // es Cliente ED
                EasyDatabaseActivity.activityInstance.jrun(ctx.copy(), "fg_dialogos_cerrar(" + 0 + ", '" + ctx.donde + "')");
            }
        } catch (Exception e) {
            result = DebugHelper.error_Exception(ctx.copy(), e, false, "Error compartir");
        }
        return (result);
    }

    // sirve para compartir desde la tarjeta SD, copio a "Easy_Database/System/SD_share" y devuelvo el path de la copia
    String archivo_compartir_desde_la_tarjeta_SD(ProcessContext ctx, String path_archivo_comparir) {
        String result = "";
        String destination = "";
        ctx.donde("Archivos (archivo_compartir_desde_la_tarjeta_sd)");
        try {
            DebugHelper.d(ctx.copyWithoutStep(), "#sharesd", "<u>ENTRANDO</u>. <b>Path archivo tarjeta SD:</b> " + path_archivo_comparir);
            File sourceFile = new File(path_archivo_comparir);
            String nombre_archivo = sourceFile.getName();
            String archivos_compartir = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/SD_share";
            destination = archivos_compartir + "/" + nombre_archivo;
            File destinationFile = new File(destination);
            destinationFile.createNewFile();
            FileChannel inChannel = null , outChannel = null  ;
            try {
                inChannel = new FileInputStream(sourceFile).getChannel();
                outChannel = new FileOutputStream(destinationFile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                DebugHelper.d(ctx.copyWithoutStep(), "#sharesd", "<b>COPIADO CON EXITO</b>. <b>Path archivo compartir:</b> " + destination + ". <b>Origen tamaño:</b> " + bytes_2_GB(inChannel.size()) + ". <b>Destino tamaño:</b> " + bytes_2_GB(outChannel.size()) + ". <b>Destino tamaño (otra forma):</b> " + bytes_2_GB(destinationFile.length()));
                result = destination;
            } catch (Exception e) {
                DebugHelper.d(ctx.copyWithoutStep(), "#sharesd", "ERROR. e: " + e.toString());
                DebugHelper.error_Exception(ctx.copy(), e, false);
            } finally {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            }
        } catch (Exception e) {
            result = "";
            DebugHelper.error_Exception(ctx.copy(), e, false, "Error al copiar un archivo");
        }
        return (result);
    }

    // ###################################### COPIAR ARCHIVO ###############################
    // devuelve true si copiado (o si origen y destino son el mismo), copia mediante canales
    boolean archivo_copiar(ProcessContext c, String path_archivo_origen, String path_archivo_destino, boolean sobreescribir) {
        c.donde("Archivos (archivo_copiar)");
        boolean result = false;
        String explicacion = "";
        try {
            DebugHelper.d(c.copyWithoutStep(), "#copia #ficli", "<u>ENTRANDO</u>. <b>Path archivo origen:</b> " + path_archivo_origen + ". <b>Path archivo destino:</b> " + path_archivo_destino + ". <b>Sobreescribir:</b> " + sobreescribir);
            if (path_archivo_origen.equals(path_archivo_destino)) {
                explicacion = "NO copiado el archivo. Las ubicacion son iguales";
                DebugHelper.d(c.copyWithoutStep(), "#copia #ficli", explicacion);
                result = true;
            } else {
                File origen = new File(path_archivo_origen);
                File destino = new File(path_archivo_destino);
                if (destino.exists() && !sobreescribir) {
                    explicacion = "NO se puede copiar. El archivo destino existe";
                    DebugHelper.d(c.copyWithoutStep(), "#copia #ficli", explicacion);
                } else {
                    if (destino.exists() && sobreescribir) {
                        String path = destino.getPath();
                        boolean borrar = destino.delete();
                        DebugHelper.d(c.copyWithoutStep(), "#copia #ficli", "<b>Borrando el existente</b>. <b>Archivo existente:</b> " + path + ". <b>Borrado:</b> " + borrar);
                    }
                    if (destino.createNewFile()) {
                        FileChannel inChannel = null , outChannel = null  ;
                        try {
                            inChannel = new FileInputStream(origen).getChannel();
                            outChannel = new FileOutputStream(destino).getChannel();
                            outChannel.transferFrom(inChannel, 0, inChannel.size());
                            DebugHelper.d(c.copyWithoutStep(), "#bd_backup #copia #ficli", "<b>COPIADO CON EXITO</b>. <b>Origen tamaño:</b> " + bytes_2_GB(inChannel.size()) + ". <b>Destino tamaño:</b> " + bytes_2_GB(outChannel.size()) + ". <b>Destino tamaño (otra forma):</b> " + bytes_2_GB(destino.length()));
                            result = true;
                        } catch (Exception e) {
                            DebugHelper.d(c.copyWithoutStep(), "#copia", "ERROR. e: " + e.toString());
                            DebugHelper.error_Exception(c.copy(), e, false);
                        } finally {
                            if (inChannel != null) inChannel.close();
                            if (outChannel != null) outChannel.close();
                        }

                        return (result);
                    } else DebugHelper.d(c.copyWithoutStep(), "#copia #ficli", "NO se puede copiar");
                }
            }
        } catch (Exception e) {
            result = false;
            DebugHelper.error_Exception(c.copy(), e, false, "Error al copiar un archivo");
        }
        return (result);
    }
}
