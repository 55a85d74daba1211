/*
 * Network helpers for a client session. Each method finds its session state in Ser.cli by
 * process.pd.cid and reads its request parameters through cli.g.valor. It then reaches a remote
 * endpoint through a URL stream, an HttpURLConnection or a raw socket. Methods without the _th
 * suffix mostly run in the caller's thread and return a string; the _th methods and control_remoto
 * start a thread and return at once. Those threads pass on their outcome by writing Cli fields, by
 * running script through AA.aa.jrun, or by overwriting process.pd.variables and calling new
 * SO().peticion. ED_servidor_BD_descargar must store the requested file name on the Cli before
 * get_file_from_ED_server_th reads it, and Ser.noticias_leyendo_servidor and Ser.error_enviando
 * are static flags raised around server reads and error reports.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields; every method keeps its state in the Cli entry of Ser.cli selected by
 * process.pd.cid or in static fields of Ser, so the HTTP instance carries nothing between calls.
 */
public class HTTP {

    /**
     * Downloads the resource at the "url" parameter into the default folder for its file type,
     * then returns the result of archivo_importado_o_escogido_tratar. Returns "ALERTA:URL " plus a
     * localized word when the URL is malformed, and "" on any other failure.
     */
    String archivo_descargar_internet(P process) {
        process.donde("HTTP (archivo_descargar_internet)");
        Cli cli = Ser.cli[process.pd.cid];
        String url = cli.g.valor(process.c(), "url");
        cli.f_archivo = new F_archivo();
        // The file name is the text after the last '/', e.g. a URL ending in "/docs/lista.csv"
        // gives "lista.csv"; with no '/' at all, lastIndexOf returns -1 and the whole string
        // becomes the name.
        cli.f_archivo.archivo = url.substring(url.lastIndexOf('/') + 1);
        // The type derived from the name picks the destination folder, so the name must be set on
        // f_archivo before carpeta_defecto is called.
        String tipo = cli.archivos.archivo_get_tipo(cli.f_archivo.archivo);
        cli.f_archivo.path = cli.archivos.carpeta_defecto(process.c(), tipo);
        D.debug(process.ci(),"#net", "Operación: " + cli.operaciones.operacion + ". URL: " + url + ". Archivo: " + cli.f_archivo.archivo + ". Path destino: " + cli.f_archivo.path);
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            // openStream sits in its own try so that only a malformed URL yields the alert string;
            // connection and read errors fall through to the outer catch, which returns "".
            try {
                in = new BufferedInputStream(new URL(url).openStream());
            } catch (MalformedURLException ex) {
                return ("ALERTA:URL " + cli.g.lg(process.c(), "error"));
            }
            // Folder and name are joined with "/"; FileOutputStream opens in truncating mode, so
            // an existing file with the same name is overwritten.
            fout = new FileOutputStream(cli.f_archivo.path + "/" + cli.f_archivo.archivo);
            final byte data[] = new byte[2048];
            int count;
            // Copies in 2048-byte chunks until read returns -1 at end of stream; the loop test
            // stops on any non-positive count.
            while ((count = in.read(data)) > 0) {fout.write(data, 0, count);}
            in.close();
            fout.close();
            D.debug(process.ci(),"#net", "Archivo DESCARGADO: " + cli.f_archivo.archivo);
            // Reached only after both streams are closed, with cli.f_archivo pointing at the
            // written file, which the follow-up step handles.
            return cli.archivos.archivo_importado_o_escogido_tratar(process.c());
        } catch (Exception ex) {
            // Either stream may still be null here, for example when the output file could not be
            // created, and both are passed to G.cerrar before returning "".
            D.error_Exception(process.c(), ex, false);
            G.cerrar(in);
            G.cerrar(fout);
            return ("");
        }
    }
    
    /**
     * Uploads a local file by POST as a single multipart/form-data part named 'bill'. On a 200
     * response, each line of the body becomes a fg_cursor(...) script call run through AA.aa.jrun.
     * Nothing happens when the path is not a regular file, and every exception is caught here, so
     * the caller gets no result back.
     */
    void archivo_enviar_a_servidor_PHP(P process, String sourceFileUri) {
        process.donde("HTTP (archivo_enviar_a_servidor_PHP)");
        String exsistingFileName = sourceFileUri;
        try {
            File source = new File(exsistingFileName);
            String nameFile = source.getName(); // name file
            if (source.isFile()) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(source);
                    // Fixed endpoint; a trailing "?" with no parameters does not change the
                    // request.
                    String urlString = "https://server.example/archivo_ed.php?"; // url of php
                    String twoHyphens = "--";
                    // The boundary written in the Content-Type header must equal the markers in
                    // the body: "--" plus the boundary opens the part, and "--" plus the boundary
                    // plus "--" closes the whole body.
                    String boundary = "*****";
                    int bytesRead, bytesAvailable, bufferSize;
                    // Upper limit for each chunk, 1 × 1024 × 1024 = 1,048,576 bytes.
                    int maxBufferSize = 1 * 1024 * 1024;
                    byte[] buffer;
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    // The full source path, not just the file name, goes out as the request header
                    // "bill".
                    connection.setRequestProperty("bill", exsistingFileName);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes(twoHyphens + boundary + "\r\n");
                    // Part headers: the field name and the bare file name taken from File.getName,
                    // e.g. "/sdcard/x/datos.csv" gives filename 'datos.csv'.
                    outputStream.writeBytes("Content-Disposition: form-data; name='bill';filename='" + nameFile + "'" + "\r\n");
                    // The empty line ends the part headers; raw file bytes follow directly.
                    outputStream.writeBytes("\r\n");
                    // The buffer is sized once from available(), capped at maxBufferSize; a 300 KB
                    // file gets a 300 KB buffer and is usually read in one pass.
                    bytesAvailable = inputStream.available(); // create a buffer of maximum size
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];
                    bytesRead = inputStream.read(buffer, 0, bufferSize); // read file and write it into form...
                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                        // Each later read is sized by what available() reports then; once it
                        // reports 0, a read of length 0 returns 0 and the loop ends.
                        bytesAvailable = inputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = inputStream.read(buffer, 0, bufferSize);
                    }
                    // CRLF closes the file data before the final boundary line, as multipart
                    // bodies require.
                    outputStream.writeBytes("\r\n");
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + "\r\n");// send multipart form data necesssary after file data...
                    // getResponseCode completes the request if it has not gone yet and blocks
                    // until the status line arrives.
                    int serverResponseCode = connection.getResponseCode();// Responce from the server (code and message)
                    String serverResponseMessage = connection.getResponseMessage();
                    D.debug(process.ci(), "#screen", "Respuesta del servidor: " + serverResponseCode + " " + serverResponseMessage);
                    // Response lines are split on this separator into the arguments of the script
                    // call below.
                    String STATE_SEPARATOR = ";";
                    if (serverResponseCode == 200) {//sussess
                        BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Appending ";0" adds one trailing field. "a;1;2;3;4;5;6;b" becomes
                            // "a;1;2;3;4;5;6;b;0", giving 9 tokens and the call fg_cursor('a', 1,
                            // 2, 3, 4, 5, 6, 'b'). Tokens 0 and 7 are quoted as strings; tokens 1
                            // to 6 are inserted as written.
                            line=line+STATE_SEPARATOR+"0";
                            String[] tokens = line.split(STATE_SEPARATOR);
                            D.debug(process.ci(),"#screen1", "Respuesta del servidor: "+line+". Cachos: "+tokens.length);
                            AA.aa.jrun(process.c(), "fg_cursor('"+tokens[0]+"', "+tokens[1]+", "+tokens[2]+", "+tokens[3]+", "+tokens[4]+", "+tokens[5]+", "+tokens[6]+", '"+tokens[7]+"')");
                        }
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {D.error_Exception(process.c(), ex, false);} finally {G.cerrar(inputStream);}
            }
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Opens a help page in the browser at the anchor given by the "ancla" parameter. The Spanish
     * site is chosen only when the device language lowercases to "es" and the "ui_idioma_ingles"
     * memo is not "true"; every other case goes to the English site.
     */
    String ayuda_ver(P process) {
        process.donde("HTTP (ayuda_ver)");
        Cli cli = Ser.cli[process.pd.cid];
        String ancla = cli.g.valor(process.c(), "ancla");
        String idioma_dispositivo = new Device().idioma_dispositivo().toLowerCase();
        // The user preference overrides the device language, so "true" here always gives the
        // English site, even on a Spanish device.
        if (cli.g.memo("ui_idioma_ingles").equals("true")) {idioma_dispositivo = "en";}
        // Appending Math.random() as the "var" parameter makes each URL distinct, e.g. ".../" +
        // ancla + "?var=0.4183".
        String url = (idioma_dispositivo.equals("es") ? "http://es.docs.example" : "http://en.docs.example") + "/" + ancla + "?var=" + Math.random();
        D.debug(process.ci(), "#help", "Idioma: " + idioma_dispositivo + ". URL: " + url);
        return new Device().navegador_abrir(process.c(), url);
    }
    
    /**
     * Sends the url-encoded process.pd.variables over a plain TCP socket to the host and port of
     * the "url" parameter. It then reads text until the server closes its side and returns it
     * trimmed, or "" on any failure.
     */
    static String bd_servidor_download2(P process) {
        // Envía las variables al servidor por socket y devuelve su respuesta
        process.donde("HTTP (bd_servidor_download2)");
        Cli cli = Ser.cli[process.pd.cid];
        String url = cli.g.valor(process.c(), "url");
        // A non-empty "url" is stored as the ed_servidor_url memo for later calls; an empty one
        // falls back to the last stored value.
        if (!url.equals("")) {cli.g.memo_in("ed_servidor_url", url);} else {url = cli.g.memo("ed_servidor_url");}
        String b = "";
        Socket socket = null;
        try {
            // url_completa appears only in the debug text; the variables actually travel through
            // writeUTF below, not in a query string.
            String url_completa = url+"?"+cli.g.url_encode(process.pd.variables);
            D.debug(process.ci(),"#ver", "<u>ENTRANDO</u>. <b>Variables:</b> " + process.pd.variables + ". <b>URL string:</b> " + url + ". <b>URL:</b> " + url_completa + ". ESPERAR..");
            URL url_servidor = new URL(url);
            String serverAddress = url_servidor.getHost();
            int port = url_servidor.getPort() != -1 ? url_servidor.getPort() : 8080;
            socket = new Socket(serverAddress, port);
            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
            // writeUTF sends a 2-byte length prefix followed by modified UTF-8, so the peer must
            // read that framing. Strings whose encoded length exceeds 65535 bytes throw
            // UTFDataFormatException.
            outputStream.writeUTF(cli.g.url_encode(process.pd.variables));
            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            char[] buff = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            // Ends only when read returns -1, when the server closes the connection. No read
            // timeout is set on the socket, so a silent server blocks this call.
            while (true) {
                int n = br.read(buff, 0, 1024);
                if (n <= 0) {break;}
                stringBuilder.append(buff, 0, n);
            }
            br.close();
            // trim drops leading and trailing whitespace and line endings of the whole reply;
            // inner line breaks are kept.
            b=stringBuilder.toString().trim();
            outputStream.close();
        } catch (Exception ex) {
            D.error_Exception(process.c(), ex, false);
        } finally {G.cerrar(socket);}
        D.debug(process.ci(), "", "<u>SALIENDO</u>");
        return b;
    }
    
    /**
     * Posts the fields "fichero", "ordenes" and "html" as a URL-encoded form on a new thread and
     * returns immediately. Response lines only go to D.debug, and every exception inside the
     * thread is swallowed, so the caller never learns the outcome.
     */
    public static void control_remoto(P process, String archivo, String html) {
        new Thread() {
            @Override
            public void run() {
                try {
                    process.donde("HTTP (control_remoto)");
                    Cli cli = Ser.cli[process.pd.cid];
                    D.debug(process.ci(), "", "<u>ENTRANDO</u>. Archivo: " + archivo);
                    // The process passed in is shared with the calling thread; this thread sets
                    // process.donde on it while the caller may still be using it.
                    URL url = new URL("https://server.example/Android_apps/Easy_Database/control_remoto.php");
                    // LinkedHashMap keeps insertion order, so the body is always
                    // "fichero=...&ordenes=...&html=..." in that order.
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("fichero", archivo);
                    // The orders file name embeds the user_email memo, e.g. "Easy_ordenes_" +
                    // email + ".txt".
                    params.put("ordenes", "Easy_ordenes_" + cli.g.memo("user_email") + ".txt");
                    params.put("html", html);
                    StringBuilder postData = new StringBuilder();
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        // '&' is placed only between pairs, never before the first one.
                        if (postData.length() != 0) {postData.append('&');}
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length counts the UTF-8 bytes of the body, which exceeds the
                    // character count when non-ASCII text appears in the html field.
                    conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                    conn.setDoOutput(true);
                    // FALLO marks a failed body write so that no response is read afterwards.
                    boolean FALLO = false;
                    try {
                        conn.getOutputStream().write(postDataBytes);
                    } catch (Exception ex) {
                        FALLO = true;
                    }
                    if (!FALLO) {
                        if (conn.getResponseCode() == 200) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            List<String> response = new ArrayList<>();
                            String line;
                            while ((line = in.readLine()) != null) {
                                D.debug(process.ci(), "", "=== <b>Respuesta:</b> " + line);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }.start();
    }

 
    /**
     * Stores the requested file and database presenter on the Cli and sets the operation to "BD
     * importar" along with the name of the next request. It then starts get_file_from_ED_server_th
     * and returns "" before the download finishes. All fields are set before the thread starts
     * because the thread reads cli.ed_servidor_archivo_solicitado to name the saved file.
     */
    String ED_servidor_BD_descargar(P process) {
        process.donde("HTTP (ED_servidor_BD_descargar)");
        Cli cli = Ser.cli[process.pd.cid];
        cli.ed_servidor_archivo_solicitado = cli.g.valor(process.c(), "archivo");
        cli.ed_servidor_bd_presentador = cli.g.valor(process.c(), "bd_presentador");
        // The presenter is also copied into f_bd_imp, so both Cli fields hold the same value.
        cli.f_bd_imp.presentador = cli.ed_servidor_bd_presentador;
        D.debug(process.ci(),"#bddes9", "<b>Archivo solicitado:</b> " + cli.ed_servidor_archivo_solicitado + ". <b>Presentador BD solicitada:</b> " + cli.ed_servidor_bd_presentador);
        // E.g. archivo "ventas" gives "copia_ventas.sqlite".
        cli.ed_servidor_archivo_descargado = "copia_" + cli.ed_servidor_archivo_solicitado + ".sqlite";
        cli.ed_servidor_archivo_descargar_peticion_sig = "BD. Pantalla BD importada";
        D.debug(process.ci(),"#bddes", "Archivo solicitado: " + cli.ed_servidor_archivo_solicitado);
        cli.operaciones.operacion = "BD importar";
        HTTP.this.get_file_from_ED_server_th(process.c());
        return "";
    }
    
    /**
     * Sends four fixed form fields to a fixed endpoint and returns the lines of a 200 response
     * joined without separators, or "" otherwise. A non-empty "url" parameter is only stored as
     * the ed_servidor_url memo; it is not the address contacted.
     */
    static String ed_servidor_POST(P process) {
        process.donde("HTTP (ed_servidor_POST)");
        Cli cli = Ser.cli[process.pd.cid];
        String url = cli.g.valor(process.c(), "url");
        String b = "";
        if (!url.equals("")) {cli.g.memo_in("ed_servidor_url", url);}
        D.debug(process.ci(), "", "<u>ENTRANDO</u>. <b>URL:</b> " + "https://server.example/Android_apps/Easy_Database/pruebas.php");
        try {
            URL url_post = new URL("https://server.example/Android_apps/Easy_Database/pruebas.php");
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("Versión", "<b>18:00</b>");
            params.put("peticion_al_servidor", "bases_de_datos_disponibles");
            params.put("otra", "otro valor");
            params.put("hey", "bases");
            StringBuilder postData = new StringBuilder();
            // Same key=value&key=value encoding as control_remoto, in insertion order; e.g.
            // "Versión" is percent-encoded as UTF-8 bytes.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) {postData.append('&');}
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url_post.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            conn.setDoOutput(true);
            // A failed body write leaves b as "" without reading any response.
            boolean FALLO = false;
            try {
                conn.getOutputStream().write(postDataBytes);
            } catch (Exception ex) {
                FALLO = true;
            }
            if (!FALLO) {
                if (conn.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    List<String> response = new ArrayList<>();
                    String line;
                    while ((line = in.readLine()) != null) {
                        D.debug(process.ci(), "", "ED server. <b>Respuesta:</b> " + line);
                        // Lines are concatenated with no separator, so "a" and "b" become "ab".
                        b=b+line;
                    }
                }
            }
        } catch (Exception ex) {
            D.error_Exception(process.c(), ex, false);
            b = "";
        } 
        return b;
    }
    
    /**
     * Posts an error report on a background thread so the caller is not blocked. The report is
     * skipped when more than 25 reports have been counted and Ser.programador is false.
     * Ser.error_enviando is true while the thread works and is cleared on the early return and
     * after the report.
     */
    static void error_enviar_informe_th(P process, String error_info) {
        process.donde("HTTP (error_enviar_informe_th)");
        final Cli cli = Ser.cli[process.pd.cid];
        new Thread() {
            @Override
            public void run() {
                Ser.error_enviando = true;
                // Strict comparison: a count of 25 still sends and 26 skips. The missing memo
                // defaults to "0".
                if (cli.g.memo_int("errores_enviados", "0") > 25 && !Ser.programador) {
                    D.debug(process.ci(), "#error", "NO se envía al servidor para no ser pesado. Errores ya enviados: " +cli.g.memo_int("errores_enviados", "0"));
                    Ser.error_enviando = false;
                    return;
                }
                // Appends ". Thread" to the current donde text, so later messages show they came
                // from this thread.
                process.donde(process.donde + ". Thread");
                // Looks up the Cli again by the same cid, shadowing the outer final copy used in
                // the limit check.
                Cli cli = Ser.cli[process.pd.cid];
                String modo = cli.g.valor(process.c(), "modo");
                String tag = cli.g.valor(process.c(), "tag");
                try {
                    D.debug(process.ci(),"#debug1 #error #tag", "<u>ENTRANDO</u>. <b>Tipo:</b> " + error_info + ". <b>Modo:</b> " + modo + ". <b>Tag:</b> " + tag + ". <b>Versión número:</b> " + cli.g.memo("version_numero") + ". <b>Debug pasos:</b> " + process.pd.debug_pasos.size() + ". <b>Error:</b> " + error_info);
                    // Ser.error is set before the internet check, so it is true even when nothing
                    // is sent.
                    Ser.error = true;
                    if (cli.g.internet_hay(process.c(), false)) {// Comprobamos que hay internet
                        D.debug(process.ci(), "#error", "Creando una conexión POST. <b>URL:</b> "+"https://server.example/Android_apps/Easy_Database/errores.php");
                        try {
                            URL url = new URL("https://server.example/Android_apps/Easy_Database/errores.php");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            // Configurar la connexión para hacer POST
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                            connection.setDoOutput(true);
                            OutputStream os = connection.getOutputStream();
                            // Body in key=value form. Only aviso goes through url_encode; the
                            // version memos and the device name are inserted as they are.
                            String data = "aviso=" + cli.g.url_encode(error_info) + "&vnum=" + cli.g.memo("version_numero") + "&vname=" + cli.g.memo("version_nombre") + "&version=" + cli.g.memo("version") + "&device=" + Device.dispositivo_nombre();
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android.
                            os.write(data.getBytes());
                            os.flush();
                            D.debug(process.ci(), "#debug1 #error #post", "<b>ENVIANDO</b>");
                            os.close();
                            int responseCode = connection.getResponseCode();
                            D.debug(process.ci(), "#debug1 #error #post", "<b>POST respuesta código:</b> " + responseCode);
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = connection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    D.debug(process.ci(), "#debug222 #error_res", "<b>Respuesta:</b> " + line);
                                }
                                reader.close();
                                // The errores_enviados memo is updated only after an HTTP 200, so
                                // the limit check above counts reports the server answered with
                                // OK.
                                cli.g.memo_mas_1("errores_enviados");
                            } else {
                                if (AA.aa != null) {
                                    D.debug(process.ci(), "#error_res", "<b>Respuesta NO HAY:</b>");
                                }
                            }
                            // Cleared for any response code, but not when the post throws, since
                            // the catch skips this line.
                            cli.html_pantalla_debug_ultima = "";
                        } catch (Exception ex) {
                            final StringWriter sw = new StringWriter();
                            final PrintWriter pw = new PrintWriter(sw);
                            ex.printStackTrace(pw);
                            D.debug(process.ci(), "#error_res", "<b>Respuesta NO HAY 2:</b> " + sw.toString());
                        }
                    }
                } catch (Exception ex) {
                }
                // Runs after both the internet check and the outer catch, so process.fin is
                // reached whether or not a report went out.
                process.fin();
                Ser.error_enviando = false;
            }
        }
                .start();
    }

    
    /**
     * On a background thread, sends a GET request with peticion_para_ED_servidor appended to the
     * URL and stores the whole response body in cli.ed_servidor_respuesta. It then dispatches
     * peticion_sig through SO().peticion. On a connection failure it instead runs
     * peticion('Atras') and shows an alert with the exception text. Returns "" at once, before any
     * of this happens.
     */
    String get_data_from_ED_server_th(P process) {
        new Thread() {
            @Override
            public void run() {
                process.donde("HTTP (get_data_from_ED_server_th)");
                Cli cli = Ser.cli[process.pd.cid];
                String peticion_in = cli.g.valor(process.c(), "peticion");
                String peticion_sig = cli.g.valor(process.c(), "peticion_sig");
                String peticion_para_ED_servidor = cli.g.valor(process.c(), "peticion_para_ED_servidor");
                String url = cli.g.valor(process.c(), "url");
                String error = "";
                // Same url/memo fallback as the other server calls: a non-empty parameter is
                // stored, an empty one reuses ed_servidor_url.
                if (!url.equals("")) {
                    cli.g.memo_in("ed_servidor_url", url);
                } else {
                    url = cli.g.memo("ed_servidor_url");
                }
                StringBuffer b = new StringBuffer();
                D.debug(process.ci(), "#bddes", "<u>ENTRANDO</u>. <b>Petición in:</b> " + peticion_in + ". <b>Petición sig in:</b> " + peticion_sig + ". <b>Petición para ED servidor:</b> " + peticion_para_ED_servidor + ". <b>URL:</b> " + url + ". <b>Variables:</b> " + process.pd.variables);
                boolean ok = true;
                int responseCode = 0;
                HttpURLConnection conn = null;
                try {
                    url = url + "?" + peticion_para_ED_servidor + ".XXUIUXX.";
                    D.debug(process.ci(), "#bddes", "<b>URL GET:</b> " + url);
                } catch (Exception ex) {
                    ok = false;
                }
                if (ok) {
                    try {
                        URL obj = new URL(url);
                        conn = (HttpURLConnection) obj.openConnection();
                        conn.setRequestMethod("GET");
                        // Timeouts of 15,000 ms for connecting and for each read. A
                        // SocketTimeoutException is not a SocketException, so timeouts land in the
                        // generic catch as "Error 4".
                        conn.setReadTimeout(15 * 1000);
                        conn.setConnectTimeout(15 * 1000);
                        conn.connect();
                        // A non-200 code leaves ok true. The read below then calls getInputStream,
                        // which throws for 4xx/5xx statuses, and that error goes to the inner
                        // catch rather than to the alert.
                        responseCode = conn.getResponseCode();
                        D.debug(process.ci(), "#bddes #resp", "<b>ResponseCode:</b> " + responseCode);
                    } catch (ConnectException ex) {
                        D.debug(process.ci(), "#bddes", "Error 1");
                        ok = false;
                        error = ex.toString();
                    } catch (NoRouteToHostException ex) {
                        D.debug(process.ci(), "#bddes", "Error 2");
                        ok = false;
                        error = ex.toString();
                    } catch (SocketException ex) {
                        D.debug(process.ci(), "#bddes", "Error 3");
                        ok = false;
                        error = ex.toString();
                    } catch (Exception ex) {
                        D.debug(process.ci(), "#bddes", "Error 4: " + ex.toString());
                        ok = false;
                        error = ex.toString();
                    }
                }
                // The two script calls run in order: first going back, then the alert. The message
                // is placed inside a single-quoted script string.
                if (!ok) {
                    try {// Hemos encontrado un error en la conexión. Mostrar y salir
                        AA.aa.jrun(process.c(), "peticion('Atras')");
                        AA.aa.jrun(process.c(), "dialogo_alerta_mostrar('<b>" + cli.g.lg(process.c(), "url_problem") + "</b><br><br>" + error + "')");
                    } catch (Exception ex) {D.error_Exception(process.c(), ex, false);}
                } else {
                    try {
                        // getContentLength returns -1 when the server sends no length header.
                        D.debug(process.ci(), "#bddes", "Recibimos <b>texto</b>. <b>Código respuesta:</b> " + responseCode + ". <b>Longitud:</b> " + cli.archivos.bytes_2_GB(conn.getContentLength()));
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines are appended without separators, so line breaks in the reply
                            // are lost.
                            b.append(line);
                            D.debug(process.ci(), "#bddes #dow99", "ED servidor. <b>Respuesta:</b> " + line);
                        }
                        in.close();
                        // Se guarda el valor
                        cli.ed_servidor_respuesta = b.toString();
                        // Se continua con la peticion_sig
                        process.pd.variables="peticion.==."+peticion_sig+".XXUIUXX.evento.==.*Java. AUTOMATICO.XXUIUXX.donde.==."+process.donde;
                        new SO().peticion(process.c());
                    } catch (Exception ex) {D.error_Exception(process.c(), ex, false);}
                }
            }
        }
                .start();              
        return "";
    }

    /**
     * On a background thread, downloads a file by GET into Easy_Database/Download under shared
     * storage. The file is named after cli.ed_servidor_archivo_solicitado, with a suffix if needed
     * so that no existing file or registered database shares the name. It then sets cli.f_archivo
     * and dispatches the request "ARCHIVOS. Archivo tratar". Returns "" immediately.
     */
    String get_file_from_ED_server_th(final P process) {
        new Thread() {
            @Override
            public void run() {
                process.donde("HTTP (get_file_from_ED_server_th)");
                Cli cli = Ser.cli[process.pd.cid];
                String peticion_sig = cli.g.valor(process.c(), "peticion_sig");
                String peticion_para_ED_servidor = cli.g.valor(process.c(), "peticion_para_ED_servidor");
                String url = cli.g.valor(process.c(), "url");
                if (!url.equals("")) {cli.g.memo_in("ed_servidor_url", url);} else {url = cli.g.memo("ed_servidor_url");}
                D.debug(process.ci(), "#bddes #filedow", "<u>ENTRANDO</u>. <b>Petición para ED servidor:</b> " + peticion_para_ED_servidor + ". <b>Petición sig in:</b> " + peticion_sig + ". <b>URL:</b> " + url + ". <b>Variables:</b> " + process.pd.variables);
                HttpURLConnection conn = null;
                int responseCode = 0;
                boolean url_ok = true;
                try {
                    // Unlike get_data_from_ED_server_th, the url-encoded process.pd.variables
                    // follow the ".XXUIUXX." separator.
                    url = url + "?" + peticion_para_ED_servidor + ".XXUIUXX." + cli.g.url_encode(process.pd.variables);
                    D.debug(process.ci(), "#bddes", "<b>URL GET:</b> " + url);
                } catch (Exception ex) {
                    url_ok = false;
                }
                if (url_ok) {
                    try {
                        URL obj = new URL(url);
                        conn = (HttpURLConnection) obj.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setReadTimeout(15 * 1000);
                        conn.setConnectTimeout(15 * 1000);
                        conn.connect();
                        responseCode = conn.getResponseCode();
                        D.debug(process.ci(), "#bddes #filedow", "<b>Respuesta código:</b> " + responseCode);
                    } catch (ConnectException ex) {
                        D.debug(process.ci(), "#bddes #filedow", "Error 1");
                        D.error_Exception(process.c(), ex, false, "<b>No se puede conectar con URL (ConnectException):</b> " + url);
                    } catch (NoRouteToHostException ex) {
                        D.debug(process.ci(), "#bddes #filedow", "Error 2");
                        D.error_Exception(process.c(), ex, false, "<b>No se puede conectar con URL (NoRouteToHostException):</b> " + url);
                    } catch (SocketException ex) {
                        D.debug(process.ci(), "#bddes #filedow", "Error 3");
                        D.error_Exception(process.c(), ex, false, "<b>No se puede conectar con URL (SocketException):</b> " + url);
                    } catch (Exception ex) {
                        D.debug(process.ci(), "#bddes #filedow", "Error 4: " + ex.toString());
                        D.error_Exception(process.c(), ex, false, "<b>No se puede conectar con URL (Exception):</b> " + url);
                    }
                }
                String path;
                String nfile;
                byte[] data;
                File f;
                try {
                    // Headers are walked by headers_ver before the name is chosen.
                    HTTP.this.headers_ver(process.c(), conn);
                    String ct = conn.getContentType();
                    // Content-Disposition is only shown in debug output; the saved name never
                    // comes from the server.
                    String kdisp=conn.getHeaderField("Content-Disposition");
                    D.debug(process.ci(), "#bddes", "<b>Content:</b> " + kdisp);
                    D.debug(process.ci(), "#bddes #filedow", "Recibimos un ARCHIVO. <b>Código respuesta:</b> " + responseCode + ". <b>Longitud:</b> " + cli.archivos.bytes_2_GB(conn.getContentLength()) + ". <b>Tipo:</b> " + ct);
                    path = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Download";
                    String Archivo_solicitado_sin_extension,alt;
                    nfile=cli.ed_servidor_archivo_solicitado;
                    Archivo_solicitado_sin_extension=cli.archivos.archivo_nombre_sin_extension(nfile);
                    boolean intentar=true;
                    alt="";
                    // i starts at 1 and is pre-incremented, so the first suffix tried after the
                    // plain name is "_2".
                    short i=1;
                    // Se busca un nombre de archivo que no exista ni como archivo ni como base de datos
                    while (intentar) {
                        File prueba;
                        String s=path+ "/" + Archivo_solicitado_sin_extension +alt+".sqlite", PRESENTADOR;
                        prueba=new File(s);
                        PRESENTADOR=Ser.bd.BD_archivo_existe(process.c(), Archivo_solicitado_sin_extension +alt+".sqlite");
                        D.debug(process.ci(), "#bddes9 #filedow", "<b>Nombre archivo a probar:</b> "+s+". <b>Intento:</b> "+i+". <b>BD presentador:</b> "+PRESENTADOR+". <b>¿Existe?:</b> "+prueba.exists());
                        // An empty presenter string from BD_archivo_existe means no database is
                        // registered under that file name.
                        if (PRESENTADOR.equals("") && !prueba.exists()) {
                            break;
                        } else {alt="_"+(++i);}
                    }
                    // The extension was stripped above, so the saved name always ends in
                    // ".sqlite", whatever the requested file's extension.
                    nfile=Archivo_solicitado_sin_extension+alt+".sqlite";
                    D.debug(process.ci(),"#bddes9 #filedow", "Recibimos un ARCHIVO 2. <b>Path destino:</b> " + path+". <b>Archivo nombre:</b> " + nfile);
                    data = new byte[2048];
                    f = new File(path + "/" + nfile);
                } catch (Exception ex) {
                    D.error_Exception(process.c(), ex, false);
                    return;
                }
                FileOutputStream fout = null;
                BufferedInputStream in = null;
                try {
                    int count;
                    fout = new FileOutputStream(f);
                    in = new BufferedInputStream(conn.getInputStream());
                    // Copies 2048-byte chunks until read returns -1; flush and close come before
                    // the input close so that all bytes reach the file.
                    while ((count = in.read(data)) != -1) {fout.write(data, 0, count);}
                    // cierras la conexión y el stream
                    fout.flush();
                    fout.close();
                    in.close();
                } catch (Exception ex) {
                    // Any failure while writing ends the thread without the follow-up request,
                    // after the stack trace text is sent to D.debug.
                    G.cerrar(fout);
                    G.cerrar(in);
                    try {
                        final StringWriter sw = new StringWriter();
                        final PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        final String s = sw.toString();
                        D.debug(process.ci(), "", "<b>ERROR:</b> " + s,"error");
                        D.error_Exception(process.c(), ex, false);
                    } catch (Exception ex2) {
                        D.error_Exception(process.c(), ex2, false);
                        return;
                    }
                    return;
                }
                try {
                    // Runs the ocupado script call before the follow-up, passing the current
                    // donde.
                    AA.aa.jrun(process.c(), "ocupado('', 0, '"+process.donde+"')");
                    // Path and name of the saved file are set on f_archivo before the dispatch
                    // below.
                    cli.f_archivo.path=path;
                    cli.f_archivo.archivo=nfile;
                    // Se continua tratando el archivo descargado
                    process.pd.variables="peticion.==.ARCHIVOS. Archivo tratar.XXUIUXX.evento.==.*Java.XXUIUXX.donde.==."+process.donde;
                    new SO().peticion(process.c());
                } catch (Exception ex) {D.error_Exception(process.c(), ex, false);}
            }
        }
                .start();
        return "";
    }
    
    /**
     * Synchronous GET that returns the response lines concatenated. The result is "" when there is
     * no internet, the status is not 200 or an exception occurs. Raises
     * Ser.noticias_leyendo_servidor during the request and clears the aviso_enviado memo.
     */
    String get_data_from_server(P process, String url) {
        process.donde("HTTP (get_data_from_server)");
        Cli cli = Ser.cli[process.pd.cid];
        String response = "";
        if (cli.g.internet_hay(process.c(), false)) {
            try {
                Ser.noticias_leyendo_servidor = true;
                cli.g.memo_in("aviso_enviado", "");
                D.debug(process.ci(), "#prueba", "<u>ENTRANDO</u>. URL: " + url);
                URL object = new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "Mozilla/5.0");
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    int numero = 0;
                    while ((line = in.readLine()) != null) {
                        response = response + line;
                        numero++;
                        D.debug(process.ci(), "#prueba", "==== RECIBO DEL SERVIDOR. <b>Línea " + numero + ":</b> " + line);
                    }
                    in.close();
                } else {D.debug(process.ci(), "#prueba", "GET request no funciona");}
            } catch (Exception ex) {D.error_Exception(process.c(), ex, false); response = "";}
            // Sits after the try/catch, so the flag is cleared even when the request throws;
            // without internet it is never touched.
            Ser.noticias_leyendo_servidor = false;
        }
        return response;
    }
    
    /**
     * Passes each response header to D.debug by index, starting at 0. Index 0 usually holds the
     * status line with a null key but a non-null value, so the loop continues past it. The loop
     * stops at the first index where both key and value are null, and that pair is also sent to
     * D.debug before the break.
     */
    void headers_ver(P process, HttpURLConnection conn) {
        process.donde("HTTP (headers_ver)");
        D.debug(process.ci(), "#header", "<u>ENTRANDO</u>");
        int i = 0;
        while (true) {
            String h1 = conn.getHeaderFieldKey(i);
            String h2 = conn.getHeaderField(i);
            D.debug(process.ci(), "#filedow #header", "<b>Nombre:</b> " + h1 + ". <b>Valor:</b> " + h2);
            if (h1 == null && h2 == null) {
                break;
            } else {i++;}
        }
        D.debug(process.ci(), "#header", "<b>Fin de los HEADERS</b>");
    }
    
    /**
     * Reads the "ucid" parameter, makes a debug entry and returns "".
     */
    String html_controlado_enviar(final P process) {
        process.donde("HTTP (html_controlado_enviar)");
        Cli cli = Ser.cli[process.pd.cid];
        cli.g.valor(process.c(), "ucid");
        D.debug(process.ci(),"#html", "Entrando");
        return "";
    }
    
    String http_sin(P process, String adreza) {
        process.donde("HTTP (http_sin)");
        return (adreza.replaceAll("https://", "").replaceAll("http://", ""));
    }
    
    /**
     * On a background thread, counts databases, tables and records, then sends them with device
     * and app data as query parameters of a GET. Reply lines of the form "VAR:name=value" may show
     * the news dialog or mark an update as available, and the time of the check is stored. Skipped
     * when a server read is already flagged or there is no internet.
     */
    void noticias_obtener_del_servidor_th(P process, String tipo) {
        process.donde("HTTP (noticias_obtener_del_servidor_th)");
        new Thread() {
            @Override public void run() {
                try {
                    Cli cli = Ser.cli[process.pd.cid];
                    // An early return here leaves the flag as another reader set it; only a run
                    // that sets the flag clears it at the end.
                    if (Ser.noticias_leyendo_servidor) {return;} // Si ya se está leyendo del servidor, no se repite
                    if (!cli.g.internet_hay(process.c(), false)) {return;}// Descartando que no hay internet
                    Ser.noticias_leyendo_servidor = true;
                    cli.g.memo_in("aviso_enviado", "");
                    D.debug(process.ci(),"#news", "<u>ENTRANDO</u>. <b>Tipo:</b> " + tipo);
                    // Obtenemos los datos de las bases de datos y tablas
                    Cursor rs0 = Ser.bd_sys.sql_res(process.c(), "SELECT * FROM bds");
                    // nubds counts every bds row, including databases where neither catalog
                    // exists.
                    int nubds= rs0.getCount();
                    int nutablas = 0, nureg = 0;
                    // The nested try/finally blocks close the inner cursors and rs0 even when
                    // counting throws.
                    try {
                    while (rs0.moveToNext()) {
                        int BD=rs0.getInt(rs0.getColumnIndex("bd_id"));
                        if (cli.tb.tabla_existe_realmente(process.c(), BD, "tablas")) {
                            Cursor rs = Ser.bd.sql_res(process.c(), "SELECT tabla_id FROM tablas",BD);
                            try {
                            while (rs.moveToNext()) {
                                int TBU = cli.tb.tabla_nu_resultados(process.c(), BD, "tabla_" + rs.getString(rs.getColumnIndex("tabla_id")),"","");
                                nureg += TBU;
                                nutablas++;
                            }
                            } finally {rs.close();}
                        }
                        if (cli.tb.tabla_existe_realmente(process.c(), BD, "sys_Tables")) {
                            Cursor rs = Ser.bd.sql_res(process.c(), "SELECT table_id FROM sys_Tables WHERE (use = 'true')",BD);
                            try {
                            while (rs.moveToNext()) {
                                int TBU = cli.tb.tabla_nu_resultados(process.c(), BD, rs.getString(rs.getColumnIndex( "table_id")),"","");
                                nureg += TBU;
                                nutablas++;
                            }
                            } finally {rs.close();}
                        }
                    }
                    } finally {rs0.close();}
                    // Read before veces_noticias is updated; "0" is sent when the memo is missing.
                    String buscados = cli.g.memo("buscados", "0");
                    cli.g.memo_mas_1("veces_noticias");
                    // Obtenemos los datos técnicos del dispositivo y la app
                    String cv = "Servidor:" + cli.g.memo("servidor_arrancado","0") + ".  Lector QR: " + cli.g.memo("Lector_QR_contador","0") + ". NFC: " + cli.g.memo("NFC_contador","0") + ". "; 
                    // Text values are URL-encoded as ISO-8859-1; the numeric counts and the
                    // buscados and veces_noticias memos are inserted as they are.
                    String url = "https://www.server.example/Android_apps/Easy_Database/noticias.php?idi_dev="+URLEncoder.encode(Device.idioma_dispositivo(), "ISO-8859-1")+"&vnum="+URLEncoder.encode(cli.g.memo("version_numero") , "ISO-8859-1")+"&vname="+URLEncoder.encode(cli.g.memo("version_nombre") , "ISO-8859-1")+ "&version="+URLEncoder.encode(cli.g.memo("version") , "ISO-8859-1")+ "&android_version="+URLEncoder.encode(Device.android_version_get() , "ISO-8859-1")+ "&id="+URLEncoder.encode(cli.g.memo("id_app") , "ISO-8859-1")+ "&id_dev=" + URLEncoder.encode(cli.g.memo("id_device") , "ISO-8859-1") + "&pais=" + URLEncoder.encode(Device.pais_dispositivo2() , "ISO-8859-1") + "&not=" + cli.g.memo("veces_noticias") + "&bds=" + nubds + "&t=" + nutablas + "&t_reg=" + nureg + "&mod=" + URLEncoder.encode(Build.MODEL , "ISO-8859-1") + "&bus=" + buscados  + "&finger=" + URLEncoder.encode(Build.FINGERPRINT , "ISO-8859-1") + "&f_inst=" + URLEncoder.encode(cli.g.memo("fecha_instalacion"), "ISO-8859-1") + "&tienda=" + URLEncoder.encode("Play Store", "ISO-8859-1")+ "&tipo=" + URLEncoder.encode(tipo, "ISO-8859-1")+ "&act=" + URLEncoder.encode(cli.g.memo("actualizaciones"), "ISO-8859-1")+ "&tel=" + URLEncoder.encode(cli.g.memo("telefono"), "ISO-8859-1")+ "&varios=" + URLEncoder.encode(cv, "ISO-8859-1")+"&x="+ URLEncoder.encode(cli.g.memo("ancho_pantalla"), "ISO-8859-1")+"&y="+ URLEncoder.encode(cli.g.memo("alto_pantalla"), "ISO-8859-1");
                    D.debug(process.ci(), "#news", "URL: " + url);
                    URL object = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) object.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("User-Agent", "Mozilla/5.0");
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {//code 200
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer bf = new StringBuffer();
                        String line;
                        int numero = 0;
                        while ((line = in.readLine()) != null) {
                            bf.append(line);
                            numero++;
                            D.debug(process.ci(), "#news_linea", "==== RECIBO DEL SERVIDOR. <b>Línea " + numero + ":</b> " + line);
                            // Lines of 4 characters or fewer are skipped. The first four
                            // characters are the header, e.g. "VAR:version_numero_ultima=120"
                            // gives header "VAR:", name "version_numero_ultima" and value "120".
                            if (line.length() > 4) {
                                String header = line.substring(0, 4), respuesta = line.substring(4);
                                D.debug(process.ci(), "#news", "<b>Cabecera:</b> " + header + ". <b>Info:</b> " + respuesta);
                                if (header.equals("VAR:")) {
                                    String[] cachos = respuesta.split("=");
                                    // Exactly one '=' is required. "a=b=c" splits into 3 pieces
                                    // and is ignored, and "a=" splits into just ["a"] because
                                    // trailing empty strings are dropped.
                                    if (cachos.length == 2) {
                                        D.debug(process.ci(), "#news88", "VAR. <b>Variable:</b> " + cachos[0] + ". <b>Valor:</b> " + cachos[1]);
                                        String var = cachos[0];
                                        // Variable names other than the two cases fall through the
                                        // switch without effect.
                                        switch (var) {
                                            case "noticias_ultimo_numero":
                                                // Si hay noticias nuevas, se muestran
                                                int noticias_ultimo_numero = cli.g.cadena_a_int(process.c(), cachos[1]);
                                                int ultimo_visto = cli.g.memo_int("noticias_ultimo_numero_visto", "1");
                                                D.debug(process.ci(), "#news88", "<b>Ultimo número disponible:</b> " + noticias_ultimo_numero + ". <b>Ultimo número visto:</b> " + ultimo_visto);
                                                // E.g. server 7 against seen 5 shows the dialog and
                                                // stores 7, so the same number does not show it
                                                // again. A missing memo counts as 1 seen.
                                                if (noticias_ultimo_numero > ultimo_visto) {
                                                    AA.aa.jrun(process.c(), "dialogo_mensaje_mostrar(\"NEWS\")");
                                                    cli.g.memo_in("noticias_ultimo_numero_visto", "" + noticias_ultimo_numero);
                                                }
                                                break;
                                            case "version_numero_ultima": // Se anota si hay alguna actualización disponible
                                                int version_numero_nueva = cli.g.cadena_a_int(process.c(), cachos[1]);
                                                int version_numero = cli.g.memo_int("version_numero", "0");
                                                D.debug(process.ci(), "#newsapk", "<b>Versión actual:</b> " + version_numero + ". <b>Versión nueva:</b> " + version_numero_nueva);
                                                // E.g. new 120 against current 118 stores "true";
                                                // equal or lower stores "false", which clears an
                                                // earlier "true".
                                                if (version_numero_nueva > version_numero) {
                                                    cli.g.memo_in("actualizacion_disponible", "true");
                                                } else {cli.g.memo_in("actualizacion_disponible", "false");}
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // Only after the whole reply is read is the noticias_ultima_vez_milis
                        // timestamp stored; a non-200 reply or an exception leaves it unchanged.
                        in.close();
                        // Registramos la fecha de la última comprobación de noticias
                        cli.g.memo_in("noticias_ultima_vez_milis", "" + Fecha.timestamp());
                    } else {D.debug(process.ci(), "", "GET request no funciona");}
                } catch (Exception ex) {D.error_Exception(process.c(), ex, true);}
                // Outside the try, so the flag is also cleared after the early returns and
                // exceptions above.
                Ser.noticias_leyendo_servidor = false;
            }
        }
                .start();
    }
   
    /**
     * Builds the HTML of a waiting screen: an inline script whose inicio() calls html_cargado and
     * issues the request "APP. Pantalla actualizaciones". The page also has the header from
     * cli.pant.cab, titled with the localized "Servidor_conectando", and a centered loading image.
     * Sets pantalla_actual to "Obras". On an exception it returns whatever was built up to that
     * point.
     */
    String pantalla_conectando_servidor_internet(P process) {
        String h1 = "";
        process.donde("Pantallas (pantalla_conectando_servidor_internet)");
        Cli cli = Ser.cli[process.pd.cid];
        cli.pantalla_actual="Obras";
        try {
            D.debug(process.ci(), "", "<u>ENTRANDO</u>");
            // The donde text is placed inside single-quoted script strings, so it is part of both
            // the html_cargado call and the request string.
            String js = "function inicio() {\n"
                    + "\thtml_cargado(0, '"+process.donde+"');\n"
                    + "\tpeticion('APP. Pantalla actualizaciones.XXUIUXX.evento.==.*JavaScript. Pantalla cargada.XXUIUXX.donde.==."+process.donde+"');\n"
                    + "}\n\n";
            h1 = "<script id='javascript_local'>\n" + js + "\n</script>\n\n\n";
            h1 = h1 + cli.pant.cab(process.c(), cli.g.lg(process.c(), "Servidor_conectando"), false);
            h1 = h1 + "<br><br><br><br>"
                    + "<div align='center'>\n"
                    + "<img src='graficos/cargando.gif' style='width:4em'>\n"
                    + "</div><br>\n";
        } catch (Exception ex) {D.error_Exception(process.c(), ex, false);}
        return h1;
    }
    
    /**
     * Returns true only when a GET connects within 1500 ms and the status is below 400. The local
     * res holds "" for success and otherwise the reason passed to D.debug.
     */
    boolean url_comprobar(P process, String adreza) {
        process.donde("HTTP (url_comprobar)");
        boolean ok = true;
        // Starts as "MalformedURLException" because that catch leaves res untouched, so this
        // initial text is the reported reason for a malformed address.
        String res = "MalformedURLException";
        int responseCode=0;
        try {
            URL url=new URL(adreza);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(1500);
            con.setConnectTimeout(1500);
            con.connect();
            responseCode=con.getResponseCode();
            // E.g. 200 or 302 gives "" and counts as success; 404 gives "HTTP 404".
            res=(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? "HTTP " + responseCode : "";
        } catch (FileNotFoundException ex) {res = "FileNotFoundException";
        } catch (MalformedURLException ex) {
        } catch (IOException ex) {res="IOException: "+ex.toString();
        } catch (Exception ex) {res=ex.toString();}
        // Any non-empty reason, including one from a catch, makes the result false.
        if (!res.equals("")) {
            ok=false;

            D.debug(process.ci(), "#url", "<b>URL:</b> " + adreza + ". <b>Información:</b> " + res);}
        else {D.debug(process.ci(), "#url", "<b>URL:</b> " + adreza + ". <b>BIEN: </b>" + responseCode);}
        return ok;
    }

}
