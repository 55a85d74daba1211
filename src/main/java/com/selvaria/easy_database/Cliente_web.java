/*
 * Handles one incoming connection to the built-in server. It reads the socket in chunks and splits
 * the bytes into CR LF lines, which it reads as HTTP request lines, headers, AJAX lines or
 * multipart form fields. Uploaded file data is streamed to disk. cliente_web_tratar drives the
 * loop: each byte goes either to line assembly and linea_tratar, or, once recibiendo_archivo is
 * set, to archivo_recibiendo. After the loop, respuesta_del_servidor writes the HTML answer or
 * finishes an upload. All parsing state lives in instance fields shared by these methods, and
 * nothing resets them at the end, so the state belongs to a single request.
 */
package com.selvaria.easy_database;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class Cliente_web {

    /**
     * Must be assigned by the caller before cliente_web_tratar runs. It is read in the loop, and
     * it is written to by respuesta_del_servidor and by the file senders it is passed to.
     */
    public Socket cliente;
    /**
     * 512 * 1024 = 524288 bytes, the most that one read can bring into bytes_leidos.
     */
    int buffer_tamano = 512*1024;
    byte[] bytes_leidos = new byte[buffer_tamano];
    /**
     * How many consecutive bytes of file data have matched the start of boundary so far; it
     * reaches boundary.length() when the whole delimiter has been seen.
     */
    int boundary_pos = 0;
    int vuelta = 0;
    int bytes_leidos_total = 0;
    /**
     * Bytes returned by the latest read. Only indexes below it in bytes_leidos hold data from this
     * read, which is why boundary_sigue checks against it.
     */
    int bytes_leidos_vuelta;
    /**
     * Replaced by Ser.cli[cid] once a request names its client id (the archivo_cid form field or
     * the cid AJAX value), so later calls act on that client.
     */
    Cli c = new Cli();

    boolean guardar_en_tabla_archivos = false;
    String respuesta = "";
    String linea = "";
    String linea_visible = "";
    int ch;  // El caracter actual
    /**
     * Count of consecutive CR/LF bytes: 2 marks the end of a line (CR LF) and 4 a blank line, the
     * end of the HTTP headers.
     */
    int salto_linea = 0;
    /**
     * Request kind that respuesta_del_servidor branches on: "" sends the basic screen, "archivo"
     * sends nothing more, and "archivo/s subido/s" finishes an upload.
     */
    String modo = "";
    /**
     * Leading bytes of bytes_archivo to skip when writing: 2 for the CR LF that follows the part
     * headers before the file data, 0 for later chunks of the same file.
     */
    int aux_comienzo = 2;
    /**
     * Ends the read loop once the current buffer has been processed; it is set by line handling,
     * by file reception and on errors.
     */
    boolean salir = false;
    /**
     * Set by a request line starting with POST; without it, a blank line (salto_linea 4) ends the
     * reading.
     */
    boolean post = false;
    boolean linea_tratar = false;
    int cont_linea = 0;
    int archivo_cont = 0;
    String archivo_nombre = "";
    String html_archivo_info = ""; // Guarda la info del archivo guardado
    String path_destino = "";
    boolean carpeta_crear = false;
    int archivos_tamano = 0;    // Se define en la variable "archivos_tamano".
    String archivo_subir_accion = ""; // Guarda la variable "archivo_subir_accion".
    String archivo_subir_posicion = ""; // Guarda la variable "posicion". Para los archivos subidos fichero_subir_mensaje.
    String archivo_subir_sitio_id = "";
    String archivo_recibido_nombre = "";
    String archivo_recibido_nombre_pre = "";// guarda el nombre del archivo que recibimos del cliente (variable "file_nombre")
    int bytes_tratados_hasta_ahora = 0;
    int vez = 0;
    String salir_motivo = "";
    boolean tratado = false;
    String archivo_subir_nombre = "";
    String caso = "";
    String llave_entrada = "";
    String variable_nombre = "";
    String variable_valor = "";
    /**
     * True after a form part header: the next treated line is taken as the value of
     * variable_nombre.
     */
    boolean variable_recibiendo = false;
    /**
     * Multipart delimiter as it appears in the body: "--" followed by the boundary parameter of
     * the Content-Type header.
     */
    String boundary = "";
    /**
     * While true, every incoming byte goes to archivo_recibiendo instead of line assembly.
     */
    boolean recibiendo_archivo = false;
    String html_ucid = "";
    boolean html_recibiendo_del_controlado = false;
    boolean pantalla_web_cuadrada = false;

    /**
     * File bytes received since the last write to fos. They are written out in chunks of just over
     * 200000 bytes, or when the closing boundary is found.
     */
    List<Byte> bytes_archivo = new ArrayList<>();
    List<Byte> bytes_html = new ArrayList<>();
    FileOutputStream fos = null;
    String aux = "";
    /**
     * Index of the byte in bytes_leidos being processed; it is a field so that archivo_recibiendo
     * and boundary_sigue read the same position.
     */
    int bytel = 0;

    /**
     * Reads the request and hands each byte to line assembly or to file reception, then sends the
     * answer. Any exception is logged and ends the method, and in that case no answer is sent.
     */
    void cliente_web_tratar(final P p) {
        final String metodo = Cliente_web.class.getSimpleName() + " (cliente_web_tratar)";
        p.donde(metodo);

        try {

            D.debug(p.ci(), "#cliweb #ed_server", "<font color='red'><b>ENTRANDO</b></font>. Recibida petición de un cliente WEB o de un cliente JAVA de otro ED. <b>CID:</b> " + p.pd.cid + ". Cliente iniciando >>>>>>>");

            DataInputStream in = new DataInputStream( cliente.getInputStream() );

            carpeta_crear = false;

            while (!salir) {

                vuelta++;
                // read blocks until data arrives and returns -1 at end of stream, which the next
                // check turns into an exit.
                bytes_leidos_vuelta = in.read(bytes_leidos, 0, bytes_leidos.length);
                bytes_leidos_total += bytes_leidos_vuelta;
                D.debug(p.ci(), "#cliweb #leidos", "<b>Archivo recibiendo:</b> " + recibiendo_archivo + ". <b>Bytes leidos en la vuelta " + vuelta + ":</b> " + bytes_leidos_vuelta + " bytes");


                // A closed stream ends the loop, and an upload file still being written is closed
                // first.
                if (bytes_leidos_vuelta <= 0) {
                    salir = true;
                    salir_motivo = "InputStream terminado";
                    if (recibiendo_archivo) G.cerrar(fos);
                    D.debug(p.ci(), "#cliweb", ">> <b>InputStream terminado</b>");
                    break;
                }

                // Bytes are handled one at a time, and the mode can change in the middle of a
                // buffer. When a Content-Type line switches to file reception, the very next byte
                // already goes to archivo_recibiendo.
                for (bytel = 0; bytel < bytes_leidos_vuelta; bytel++) {

                    if (recibiendo_archivo) {
                        archivo_recibiendo(p.c());
                    }

                    else {
                        ch = (char) bytes_leidos[bytel];

                        // CR and LF are kept in linea but not in linea_visible, and they only
                        // raise the counter; any other byte resets it. Example: "Host: x" followed
                        // by CR LF gives salto_linea 1 then 2, which triggers treatment.
                        if (ch == '\r' || ch == '\n') {
                            salto_linea = salto_linea + 1;
                            if (ch == 13) linea = linea + "\r";
                            if (ch == 10) linea = linea + "\n";
                        } else {
                            salto_linea = 0;
                            linea_visible = linea_visible + (char) ch;
                            linea = linea + (char) ch;

                        }

                        // After linea_tratar clears linea, a following CR LF pair raises the count
                        // to 3 and 4 without another treatment, so blank lines are only seen by
                        // the checks below.
                        if (salto_linea == 2) { // Se ha encontrado el fin de línea
                            linea_tratar = true;
                        }

                        // Checked on every byte, so the line is treated and the loop ends as soon
                        // as the marker text is complete, without waiting for a line end.
                        if (linea.contains("marca_fin")) {
                            linea_tratar = true;
                            salir = true;
                            salir_motivo = "Encontré una marca fin";
                        }

                        // The closing multipart delimiter ends with "--"; the loop stops without
                        // treating that line.
                        if (linea.contains("WebKitFormBoundary")) {
                            if (linea.substring(linea.length() - 2).equals("--")) {
                                linea_tratar = false;
                                salir = true;
                                salir_motivo = "Encontré la marca de fin de archivo recibido";
                            }
                        }

                        // A blank line after the headers of a request that is not a POST means no
                        // body follows, so reading stops instead of waiting for more data.
                        if (salto_linea == 4 && !post) {
                            linea_tratar = false;
                            salir = true;
                            salir_motivo = "Salto de linea es 4 y no es POST ??";
                        }

                        if (linea_tratar) {
                            D.debug(p.ci(), "#linea12", "<b>Línea:</b> " + linea);
                            linea_tratar(p.c());
                        }

                        // La variable "recibiendo_archivo" es modificada en el método linea_tratar()
                    }
                } // Fin bytel
                D.debug(p.ci(), "#linea1", "<b>Saliendo del FOR</b>. <b>Línea:</b> " + linea + ". <b>Modo:</b> " + modo + ". <b>POST:</b> " + post + ". <b>Salir:</b> " + salir);
            }

            D.debug(p.ci(), "#salirw", "<b>Saliendo del WHILE</b>. <b>Caso:</b> " + caso + ". <b>Modo:</b> " + modo + ". <b>POST:</b> " + post + ". <b>Salir:</b> " + salir + ". <b>Salir motivo:</b> " + salir_motivo);

            // The Ser.class lock serializes updates of this shared static counter.
            synchronized (Ser.class) { Ser.ed_server_peticion_in_bytes += bytes_leidos_total; }
            // Reached only when the loop ended without an exception.
            respuesta_del_servidor(p.c());

            D.debug(p.ci(), "#cliweb", "<u>SALIENDO</u>. <b>Petición contador:</b> " + Ser.ed_server_peticion_in);

        }
        catch (Exception e) { D.error_Exception(p.c(), e, false); }

    } // END cliente web tratar

    /**
     * Interprets one complete line held in linea. The checks are independent ifs, so one line can
     * trigger several of them. At the end, the line buffers are cleared for the next line.
     */
    private void linea_tratar(final P p) {
        final String metodo = Cliente_web.class.getSimpleName() + " (linea_tratar)";
        p.donde(metodo);

        cont_linea++;

        D.debug(p.ci(), "#cliweb #linea12", ">> <b>Línea " + cont_linea + ":</b> (" + linea.length() + ") " + c.g.url_decode(linea_visible));

        // Casos especiales
        linea = linea.replace("\r", "");
        // With CR and LF removed, a form value line that arrived as CR LF, value, CR LF reduces to
        // just the value. The blank separator line is never treated on a POST.
        linea = linea.replace("\n","");

        // Example: a line "Guardar HTML de un cliente;X" sets html_ucid to X, the second field
        // after the semicolon.
        if (linea.startsWith("Guardar HTML de un cliente")) {
            html_recibiendo_del_controlado = true;
            modo = "html_recibido";
            html_ucid = linea.split(";")[1];
            D.debug(p.ci(), "#html1", "Detectada llegada de HTML del UCID: " + html_ucid);
        }

        // Estamos recibiendo una variable
        if (variable_recibiendo) {
            // This runs before the header checks below, so the line right after a part header is
            // taken as its value even if it looks like a header, for example the Content-Type line
            // of a file part.
            variable_recibiendo = false;
            variable_valor = linea;
            D.debug(p.ci(), "#varin", "<b>Variable nombre:</b> " + variable_nombre + ". <b>Variable valor:</b> " + variable_valor);

            // archivo_cid switches c to the client with that id and starts its progress indicator.
            // A non-numeric value makes parseInt throw, which ends the whole request through the
            // catch in cliente_web_tratar.
            if (variable_nombre.equals("archivo_cid")) {
                p.pd.cid = Integer.parseInt(variable_valor);
                c = Ser.cli[p.pd.cid];
                c.proceso.proceso_start(p.c(), true);
            }

            // Definir acción a realizar tras subir el archivo
            if (variable_nombre.equals("archivo_subir_accion")) {
                archivo_subir_accion = variable_valor;
            }

            if (variable_nombre.equals("archivo_nombre_solo")) {
                archivo_subir_nombre = variable_valor;
            }

            // path_destino, carpeta_crear and file_nombre must come before the file part in the
            // form, because the fileupload branch reads them when it opens the output file.
            if (variable_nombre.equals("path_destino")) {
                path_destino = variable_valor;
            }

            if (variable_nombre.equals("archivos_tamano")) {
                archivos_tamano = Integer.parseInt(variable_valor);
            }

            // Any value, even an empty one, turns folder creation on; it is reset only at the
            // start of cliente_web_tratar.
            if (variable_nombre.equals("carpeta_crear")) {
                carpeta_crear = true;
            }

            // Posición para los mensajes de ficheros subidos
            if (variable_nombre.equals("posicion")) {
                archivo_subir_posicion = variable_valor;
            }

            // The decoded value is the client-side path of the file: its last segment becomes the
            // stored name, and its folder part is used when carpeta_crear is set.
            if (variable_nombre.equals("file_nombre")) {
                archivo_recibido_nombre_pre = c.g.url_decode(variable_valor);
                D.debug(p.ci(), "#utf", "Valor: " + archivo_recibido_nombre_pre);
            }

            if (variable_nombre.equals("ll")) {
                llave_entrada = variable_valor;
                modo = "llave_entrada";
            }

            if (variable_nombre.equals("variables")) {
                p.pd.variables = variable_valor;
            }

        }

        // Example: name="path_destino" gives variable_nombre path_destino. For a file part, the
        // rest of the line stays in the name, e.g. fileupload; filename=a.txt, so it matches no
        // known variable.
        if (linea.startsWith("Content-Disposition: form-data;")) {
            int i = linea.indexOf("name=");
            variable_nombre = linea.substring(i + 5);
            variable_nombre = variable_nombre.replace("\"", "");
            variable_recibiendo = true;
        }

        // Same name extraction as for form-data parts, applied to lines beginning with
        // BD_presentador: or BD_archivo:.
        if (linea.startsWith("BD_presentador:")) {
            int i = linea.indexOf("name=");
            variable_nombre = linea.substring(i + 5);
            variable_nombre = variable_nombre.replace("\"", "");
            D.debug(p.ci(), "#bddes", "<b>Variable nombre:</b> " + variable_nombre);
            variable_recibiendo = true;
        }

        if (linea.startsWith("BD_archivo:")) {
            int i = linea.indexOf("name=");
            variable_nombre = linea.substring(i + 5);
            variable_nombre = variable_nombre.replace("\"", "");
            D.debug(p.ci(), "#bddes", "<b>Variable nombre:</b> " + variable_nombre);
            variable_recibiendo = true;
        }

        if (linea.startsWith("Cookie:")) {
        }

        // Example: Host: servidor:8080 sets Ser.host to servidor:8080 and Ser.host_ip to servidor;
        // without a colon, both get the whole value. These are static fields, so the latest
        // request sets them for every connection.
        if (linea.startsWith("Host:")) {
            Ser.host = linea.substring(6);
            Ser.host_ip = Ser.host.contains(":") ? Ser.host.substring(0, Ser.host.indexOf(":")) : Ser.host;
            Ser.host = Ser.host.replaceAll("\\r|\\n", "");

            D.debug(p.ci(), "#hostip", "<b>Host:</b> " + Ser.host + ". <b>Host IP:</b> " + Ser.host_ip + ". <b>Server IP:</b> " + Ser.servidor_IP_red_local);
        }

        // Es el llegada de un ARCHIVO. Primera línea
        if (linea.contains("name=\"fileupload\"")) {

            String directorio = "";
            String carpeta = "";

            // Hay que crear la estructura de directorios
            if (carpeta_crear) {
                directorio = c.archivos.archivo_path_solo(archivo_recibido_nombre_pre);
                D.debug(p.ci(), "#ramiro1 #utf", "Archivo nombre pre: " + archivo_recibido_nombre_pre + ". Archivo nombre: " + archivo_recibido_nombre + ". Archivo path: " + directorio + ". Carpeta total: " + path_destino + "/" + directorio);

                File lnk = new File(path_destino + "/" + directorio);
                // Folders are created only if missing, and only when no segment of the path is
                // "..".
                if (!lnk.exists() && !tiene_padre(path_destino + "/" + directorio)) lnk.mkdirs();

                carpeta = directorio + "/";
            }

            archivo_nombre = c.archivos.get_name_from_path_name(archivo_recibido_nombre_pre); // solo el nombre sin la ruta
            archivo_nombre = archivo_nombre.trim();

            guardar_en_tabla_archivos = true;

            if (path_destino.equals("")) {
                path_destino = Device.almacenamiento_interno_compartido_path();
            }

            final String file_path = path_destino + "/" + carpeta + archivo_nombre;

            D.debug(p.ci(), "#ramiro", "<b>Path archivo:</b> " + file_path + ".  <b>Nombre del archivo recibido:</b> " + archivo_recibido_nombre + ".  <b>Acción:</b> " + archivo_subir_accion + ". <b>Nombre del ARCHIVO en el cliente:</b> " + archivo_nombre + ". <b>Archivo path:</b> " + path_destino);

            try {
                // A path with a ".." segment raises the same exception as an unopenable file, so
                // both are logged and set salir.
                if (tiene_padre(file_path)) throw new FileNotFoundException(file_path);
                fos = new FileOutputStream(file_path);
            }
            catch (FileNotFoundException e) {
                D.error_Exception(p.ci(), e, false, "<b>Error al abrir archivo en:</b> " + path_destino + "/" + archivo_nombre);
                salir = true;
            }

            D.debug(p.ci(), "#upload", "<b>Nombre del archivo recibido:</b> " + archivo_recibido_nombre_pre + ".  <b>Acción:</b> " + archivo_subir_accion + ". <b>Nombre del ARCHIVO del cliente:</b> " + archivo_nombre + ". <b>Archivo subir sitio id:</b> " + archivo_subir_sitio_id + ". <b>Archivo path:</b> " + path_destino, "log");

            // Actualiza el campo con el nombre del archivo recibido
            if (archivo_subir_accion.equals("Incluir_archivo_campo")) {
                D.debug(p.ci(), "#upload", "<b>Archivo campo:</b> " + path_destino + "/" + archivo_nombre);
                // Las comillas simples del nombre se duplican para el literal SQL
                String sql = "UPDATE tabla_" + c.upload_tabla_id + " SET " + c.upload_campo_id + " = " + c.upload_campo_id + " || '\n" + archivo_nombre.replace("'", "''") + "\n' WHERE (rowid='" + c.upload_reg_id + "')";
                D.debug(p.ci(), "#upload", "SQL: " + sql);
                Ser.bd.sql(p.c(), sql);
            }

            // Set here as well, so a request that ends before the closing boundary still gets the
            // upload finishing steps in respuesta_del_servidor.
            modo = "archivo/s subido/s";

        } // Fin "fileupload"

        if (linea.startsWith("Content-Type: multipart/form-data;")) {
            // Example: boundary=XYZ gives --XYZ, the form in which the delimiter appears in the
            // body.
            int i = linea.indexOf("boundary=") + 9;
            boundary = "--" + linea.substring(i);
        }

        if (linea.startsWith("Content-Type:")) {
            // Cualquier Content-Type que no sea de formulario indica el comienzo de los datos de un archivo
            if (!linea.contains("Content-Type: multipart/form-data") && !linea.contains("Content-Type: application/x-www-form")) {
                // From the next byte on, data goes to archivo_recibiendo. The CR LF of the blank
                // line after this header is the first thing it buffers, which is why aux_comienzo
                // starts at 2.
                recibiendo_archivo = true;
            }
        }

        if (linea.startsWith("User-Agent:")) {
            if (linea.contains("Android")) {
                p.pd.esNavegadorMovil = "true";
            } else if (linea.contains("iPhone")) {
                p.pd.esNavegadorMovil = "true";
            }
        }

        if (linea.startsWith("POST")) {
            post = true;
        }

        // Splits the line at & and = to read name=value pairs; only modo is used, and it sets
        // caso. Example: a=1&modo=lista&marca_fin gives caso lista, while the marca_fin piece has
        // no = and is skipped.
        if (linea.contains("marca_fin")) {

            // Only %20 is turned into a space here; other escapes stay as they are.
            linea = linea.replaceAll("%20", " ");
            String[] variable = linea.split("&");
            String[] valor;

            for (int i = 0; i < variable.length; i++) {
                if (variable[i].contains("=")) {
                    valor = variable[i].split("=");

                    if (valor[0].equals("modo")) caso = valor[1];

                    if (valor[0].equals("nombre")) {
                    }

                }
            }
        }


        // Hasta aquí el post

        if (linea.startsWith("GET")) {
            D.debug(p.ci(), "#bddes #cliweb11 #lineaget", "<b>Línea:</b> " + linea);

            if (c.g.url_decode(linea).contains("?cuadrada")) pantalla_web_cuadrada = true;
            String linea_minuscula = linea.toLowerCase();

            // Conectividad test
            if (linea.contains("?test")) {
                // A test request is answered with a fixed HTML page that includes the current
                // time, and reading stops.
                modo = "test";
                respuesta = "<h2 align='center'><br><br>Easy Database servidor TEST<br><br><br>" + c.g.memo("servidor_presentador") + "<br><br>Hora: " + Fecha.fecha_hora_eur() + "</h2>";
                salir = true;
            }

            if (linea.contains("?co")) {
                // Any ?co in the GET line turns on the global Config.concurrencia_permitir.
                Config.concurrencia_permitir = true;
            }


            // BD DESCARGAR

            if (linea.contains("ED_servidor_BD_descargar")) { // Un cliente nos pide un archivo SQLITE
                // Ser.bd is given the socket and the decoded request line in p.pd.variables. modo
                // archivo then keeps respuesta_del_servidor from writing anything more.
                modo = "GET";
                String linea_temp = c.g.url_decode(linea);
                D.debug(p.ci(), "#bddes", "GET. Un cliente nos pide un archivo SQLITE. <b>Datos:</b> " + linea_temp);

                p.pd.variables = linea_temp;
                Ser.bd.ED_servidor_BD_a_cliente(p.c(), cliente);
                modo = "archivo";
                salir = true;

            }

            // JAVA. Listado de BDs descargables
            if (linea.contains("SERVIDOR. BDs descargables")) {
                // The text returned by SO.peticion becomes the body of the HTML response.
                modo = "GET";
                p.pd.variables = "peticion.==.SERVIDOR. BDs descargables.XXUIUXX.evento.==.*JAVA. Servidor.XXUIUXX.donde.==." + p.donde;
                respuesta = new SO().peticion(p.c());
                D.debug(p.ci(), "#bddes #cliweres #linea1222", "<b>Respuesta:</b> " + respuesta + ". <b>Respuesta tamaño:</b> " + respuesta.length() + " bytes");
                salir = true;
            }

            // Ruta pedida en la línea GET
            String path_archivo = linea.split(" ")[1];

            // Each check looks at the whole lowercased request line. A match hands the socket,
            // path and MIME type to the file sender and sets modo archivo. The last argument is
            // true only for CSS and JS.
            if (!path_archivo.equals("/")) {                        // Si es una llamada HTTP con un path que no sea la raíz se tratará como una llamada al fichero

                D.debug(p.ci(), "#cliweb888 #ed_server", "GET. GET. <b>Respuesta del servidor</b>. <b>Linea:</b> " + linea + ". <b>Datos minúscula:</b> " + linea_minuscula + ". <b>Datos:</b> " + path_archivo);

                if (linea_minuscula.contains(".avi")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo AVI:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "video/x-msvideo", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".css")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb888", "<b>Nos piden un archivo CSS:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "text/css", true);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".ico")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo ICO:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "image/ico", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".gif")) {
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo GIF:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "image/gif", false);
                    modo = "archivo";
                    salir = true;
                }

                if (linea_minuscula.contains(".jpg") || linea_minuscula.contains(".jpeg")) {
                    D.debug(p.ci(), "#cliweb88 #ed_server", "<b>Nos piden un archivo JPG:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "image/jpeg", false);
                    modo = "archivo";
                    salir = true;
                }

                if (linea_minuscula.contains(".js")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb888", "<b>Nos piden un archivo JS:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "application/javascript", true);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".mp3")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo MP3:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "audio/mpeg", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".mp4")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo MP4:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "video/mp4", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".pdf")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo PDF:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "application/pdf", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }

                if (linea_minuscula.contains(".png")) {  // Leyendo un archivo
                    D.debug(p.ci(), "#cliweb88", "<b>Nos piden un archivo PNG:</b> " + path_archivo);
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_archivo, "image/png", false);
                    modo = "archivo";  // Solo se indica que el caso es llamada archivo y web
                    salir = true;
                }
            }

            // JAVA. Un cliente Java nos pide un archivo
            if (linea.contains("archivo_descargar_999")) {
                // Runs only when no branch above has already ended the request. The path is placed
                // in p.pd.variables, and path_archivo and hacer are read back from it. hacer=ver
                // passes attachment false; any other value passes true.
                if (!salir) {
                    D.debug(p.ci(), "#des1", "Linea: " + linea);
                    p.pd.variables = path_archivo;
                    String path_descarga = c.g.valor(p.c(), "path_archivo");
                    String hacer = c.g.valor(p.c(), "hacer");
                    boolean attachment = ! hacer.equals("ver");
                    c.archivos.archivo_a_cliente_web_o_ed(p.c(), cliente, path_descarga, "", attachment);
                    modo = "archivo";  // No hay respuesta más alla que se envía un archivo
                }
            }


            // Llave de entrada
            if (path_archivo.startsWith("/?ll=")) {
                // Example: /?ll=abc123 gives llave_entrada abc123.
                llave_entrada = path_archivo.substring(5);
                modo = "llave_entrada";
            }

            // Se ha demandado subir archivos
            if (path_archivo.contains("/?SUBIR_ARCHIVOS")) {
                // /?SUBIR_ARCHIVOS is 16 characters, so substring(17) also drops the separator
                // after it: /?SUBIR_ARCHIVOS&x=1 gives x=1.
                aux = path_archivo.substring(17);
                D.debug(p.ci(), "", "<b>VENTANA:</b> " + path_archivo + ". <b>AUX</b>: " + aux);

                modo = "Subir varios archivos";
            }

        }

        if (linea.startsWith("AJAX")) {
            // The variables start after the first seven characters of the line. The client is then
            // taken from the cid value (0 when absent), and SO.peticion builds the response text.
            modo = "ajax";
            linea = linea.substring(7);
            D.debug(p.ci(), "#cliweb99 #ajax", "<b>Petición:</b> " + p.pd.peticion + ". <b>AJAX. Variables:</b> " + c.g.url_decode(linea));

            // El navegador manda la URL con %-escapes (espacios como %20); un "+" es un "+"
            p.pd.variables = c.g.url_decode(linea.replace("+", "%2B"));

            p.pd.operacion = c.g.valor(p.c(), "operacion");
            p.pd.cid = c.g.valor_int(p.c(), "cid", 0);
            p.pd.esNavegadorMovil = c.g.valor(p.c(), "movil");
            c = Ser.cli[p.pd.cid];
            // A non-empty operacion is rewritten as #operacion_ before the request is handled.
            if (!p.pd.operacion.equals("")) p.pd.operacion = "#" + p.pd.operacion + "_";

            respuesta = new SO().peticion(p.c());
            D.debug(p.ci(), "#ajax8 #websocketajax #ed_server", "AJAX. <b>Respuesta del servidor</b>. <b>Modo:</b> " + modo + ". <b>CID:</b> " + p.pd.cid + ". <b>Navegador móvil:</b> " + p.pd.esNavegadorMovil + ". <b>Variables:</b> " + linea + ". <b>Respuesta tamaño en bytes:</b> " + respuesta.length());
            salir = true;
            salir_motivo = "Es una petición AJAX";
        }

        // linea_tratar is the only place the line buffers are reset, so each treated line starts
        // from empty buffers.
        linea = "";
        linea_visible = "";
        linea_tratar = false;
    }


    /**
     * Sends the HTML answer unless a file was already handed to the socket. It then runs the
     * upload finishing steps and updates the response counter shown on the local page.
     */
    private void respuesta_del_servidor(final P p) {
        final String metodo = Cliente_web.class.getSimpleName() + " (respuesta_del_servidor)";
        p.donde(metodo);

        try {
            D.debug(p.ci(), "#respuesta11", "<b>Respuesta del servidor</b>. <b>Respuesta bytes:</b> " + respuesta.length() + ". <b>Modo:</b> " + modo);
            // A connection that sent no bytes gets no answer and is not counted.
            if (bytes_leidos_total < 1) return;

            if (!modo.equals("archivo")) {
                D.debug(p.ci(), "#respuesta10", "<b>Respuesta del servidor</b>. <b>Respuesta bytes:</b> " + respuesta.length() + ". <b>Modo:</b> " + modo);

                // An empty modo means no branch recognised the request, e.g. a plain GET /. The
                // basic screen with the logo is built, in square form when ?cuadrada was in the
                // GET line.
                if (modo.equals("")) {
                    // Sin modo: se envía la pantalla básica
                    p.pd.variables = "";

                    D.debug(p.ci(), "#crupier88 #html", "<b>AQUI 3</b>");
                    D.debug(p.ci(), "#cid", "CID: " + p.pd.cid);
                    D.debug(p.ci(), "#ed_server001 #http", "Enviando pantalla básica. Modo es igual a vacio. <b>BD ID activa:</b> " + c.bd_id_activa + ". <b>Pantalla cuadrada:</b> " + pantalla_web_cuadrada);
                    respuesta = c.pant.pantalla_basica(p.c(), c.pant.pantalla_logo(p.c()), pantalla_web_cuadrada);

                    D.debug(p.ci(), "#respuesta", "Enviando pantalla básica. <b>Respuesta tamaño:</b> " + respuesta.length() + " bytes");
                }

                D.debug(p.ci(), "#ed_server #respuesta1", "<b>Respuesta del servidor no AJAX</b>. <b>Bytes html:</b> " + bytes_html.size() + ". <b>Modo:</b> " + modo);
                if (respuesta == "VACIO") respuesta = "";
                if (!respuesta.equals("")) {
                    // ISO-8859-1 encodes each character as one byte (unmappable ones as ?), so
                    // respuesta.length() equals the byte count sent as Content-length. Example: a
                    // 1200-character page is sent with Content-length: 1200 after a header ending
                    // in a blank line.
                    String http_respuesta = "HTTP/1.0 200 OK\r\nContent-type: text/html;charset=ISO-8859-1\r\nContent-length: " + respuesta.length() + "\r\n\r\n" + respuesta;
                    BufferedOutputStream dos;
                    dos = new BufferedOutputStream(cliente.getOutputStream());
                    byte[] bytes;
                    bytes = http_respuesta.getBytes("ISO-8859-1");
                    for (int i = 0; i < bytes.length; i++) { dos.write(bytes[i]);   }

                    // A flush failure on a closed connection is logged and processing continues.
                    // Closing dos also closes the socket, as closing a Socket's stream does.
                    try { dos.flush(); }
                    catch (SocketException e) { D.error_Exception(p.c(), e, true); }
                    dos.close();
                    D.debug(p.ci(), "#respuesta8", "<b>Respuesta distinta de vacio</b>. <b>Respuesta bytes:</b> " + respuesta.length() + ". <b>Modo:</b> " + modo);
                    synchronized (Ser.class) { Ser.ed_server_respuesta_out_bytes += respuesta.length(); }
                }
            }

            // Stops the client's progress indicator and calls upload_fin on the page when that
            // function exists. For fichero_subir_mensaje, it stores the file name under a key
            // built from posicion.
            if (modo.equals("archivo/s subido/s")) {
                D.debug(p.ci(), "#archivos_subidos", "Entro por aqui: " + "archivo/s subido/s");
                c.proceso.proceso_stop();

                // Finalizada la subida del archivo al servidor !!
                SO.crupier_js(p.c(), "if (typeof upload_fin === 'function') { \n    upload_fin();\n}");

                // fichero_subir_mensaje
                if (archivo_subir_accion.equals("fichero_subir_mensaje")) {
                    c.g.memo_in("mensaje_fichero_" + archivo_subir_posicion, archivo_nombre);
                }
            }

            if (modo.equals("html_recibido")) {
                D.debug(p.ci(), "#ed_server", "<u>SALIENDO</u>. <b>Generador del HTML:</b> " + html_ucid + ". <b>HTML bytes:</b> " + bytes_html.size());
            }

            // The counter is raised under the lock, and the display text combines it with the byte
            // total converted by bytes_2_GB.
            synchronized (Ser.class) { Ser.ed_server_respuesta_out++; }
            String ed_server_respuesta_out_format = Ser.ed_server_respuesta_out + " (" + c.archivos.bytes_2_GB(Ser.ed_server_respuesta_out_bytes) + ")";
            AA.aa.jrun_local(p.c(), "fg_id_html('ed_server_respuesta_out', '" + ed_server_respuesta_out_format + "')");

            D.debug(p.ci(), "#ed_server", "<b>Respuestas:</b> " + Ser.ed_server_respuesta_out + ". Enviando respuesta al cliente. <font color='green'><b>TERMINE</b></font>");
        }
        catch (Exception e) { D.error_Exception(p.c(), e, false); }
    }

    /**
     * Handles the single byte at bytel during file reception. It buffers the byte and tracks how
     * much of the boundary it matches. It writes large chunks to fos, and when the boundary
     * completes, it writes the rest minus the delimiter and finishes the file.
     */
    private void archivo_recibiendo(final P p) {
        final String metodo = Cliente_web.class.getSimpleName() + " (archivo_recibiendo)";
        p.donde(metodo);
        try {
            bytes_archivo.add(bytes_leidos[bytel]);

            // Se está recibiendo un archivo. ¿Es la marca de final o fin de archivo?
            if (bytes_leidos[bytel] == boundary.charAt(boundary_pos)) {
                boundary_pos++;
            } else {
                boundary_pos = 0;
            }

            tratado = false;

            // Paquete, se cumple que:
            // el tamaño es mayor de 200000 bytes y
            // no se está terminando un final o fin de archivo
            if (bytes_archivo.size() > 200000 && boundary_pos == 0) {
                tratado = true;

                int j = bytes_archivo.size();
                // Example: 200001 buffered bytes on the first chunk, with aux_comienzo 2, write
                // 199999 bytes, skipping the CR LF before the data.
                int tamano = j - aux_comienzo;
                byte[] datos = new byte[tamano];
                for (int i = aux_comienzo; i < j; i++) {
                    datos[i - aux_comienzo] = bytes_archivo.get(i);
                }

                aux_comienzo = 0;
                vez++;
                fos.write(datos);
                bytes_tratados_hasta_ahora += tamano;
                bytes_archivo.clear();

                // Fin??  fin de archivo
                if (boundary_sigue(bytel + 1)) {
                    salir = true;
                    recibiendo_archivo = false;
                    aux_comienzo = 2; // Después de un salto de línea
                    modo = "archivo/s subido/s";
                    fos.flush();
                    fos.close();

                    // Recorded in the archivos table only when the fileupload branch opened this
                    // file.
                    if (guardar_en_tabla_archivos) c.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), path_destino, archivo_nombre);

                    D.debug(p.ci(), "#upload6", "FIN ARCHIVO. Grabando archivo 1. CID: " + p.pd.cid + ". SQL: Se guarda en 'archivos'. Grabados bytes: " + tamano + ". Vez: " + vez + ". Bytes leidos total: " + bytes_leidos_total + ". Bytes grabados total: " + bytes_tratados_hasta_ahora + ". Salir: " + salir);
                }
                else {
                    D.debug(p.ci(), "#upload", "ARCHIVO GRABADO PARCIAL. Grabados bytes: " + tamano + ". Vez: " + vez + ". Bytes leidos total: " + bytes_leidos_total + ". Bytes grabados total: " + bytes_tratados_hasta_ahora + ". Salir: " + salir);


                D.debug(p.ci(), "#upload77", "CID: " + p.pd.cid + ". Bytes grabados: " + bytes_tratados_hasta_ahora + ". Archivos tamaño: " + archivos_tamano);

                // Indica el proceso de recibo del archivo
                SO.crupier_js(p.c(), "if (typeof uploadProgreso === 'function') { \n    uploadProgreso(" + bytes_tratados_hasta_ahora + ");\n}");
                }
            }

            // The whole delimiter was matched on a byte that did not also trigger a chunk write.
            if (boundary_pos == boundary.length() && !tratado) {
                boundary_pos = 0;
                // A '-' right after the delimiter (byte 45) marks the final boundary, so reading
                // stops. Otherwise, another part may follow, and line assembly resumes with the
                // next byte.
                if (bytel + 1 < bytes_leidos_vuelta && bytes_leidos[bytel + 1] == 45) salir = true;
                recibiendo_archivo = false;
                modo = "archivo/s subido/s";

                // The buffer ends with CR LF plus the delimiter, which are not file data. Example:
                // with boundary --XYZ (5 characters) and 107 buffered bytes, j = 107 - 7 = 100,
                // and for a first chunk, bytes 2 to 99 are written: 98 bytes.
                int j = bytes_archivo.size() - (boundary.length() + 2);
                int tamano = j - aux_comienzo;
                byte[] datos = new byte[tamano];
                for (int i = aux_comienzo; i < j; i++) {
                    datos[i - aux_comienzo] = bytes_archivo.get(i);
                }

                try {
                    fos.write(datos);
                    fos.flush();
                    fos.close();

                    File archivo = new File(path_destino + "/" + archivo_nombre);

                    bytes_tratados_hasta_ahora += tamano;
                    vez++;
                    bytes_archivo.clear();
                    // Reset so that a following file part again skips its leading CR LF.
                    aux_comienzo = 2;
                    SO.crupier_js(p.c(), "if (typeof uploadProgreso === 'function') { \n    uploadProgreso(" + bytes_tratados_hasta_ahora + ");\n}");

                    // Registrar el archivo en la tabla "archivos" de BD_SYS
                    c.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), path_destino, archivo_nombre);

                    // FIN !!!!!!!
                    D.debug(p.ci(), "#uploadfin", "FIN del ARCHIVO. <b>Archivo nombre:</b> " + archivo_nombre + ". <b>Vez:</b> " + vez + ". <b>Salir:</b> " + salir);
                    archivo_cont++;

                    // Guardar en HTML la información de los archivos
                html_archivo_info = "**<b>Guardando " + archivo_cont + ":</b> " + archivo_nombre + ".";
                SO.crupier(p.c(), html_archivo_info, true);
                    c.proceso.proceso_stop();

                }
                catch (Exception e) { archivo_error(p, e); }
            }
        }
        // Los errores se registran y detienen la recepción del archivo
        catch (Exception e) { archivo_error(p, e); }
    }

    /**
     * Shared failure path for file reception: logs the error, stops the loop and file mode, closes
     * the output file and stops the client's progress indicator.
     */
    private void archivo_error(final P p, Exception e) {
        D.error_Exception(p.c(), e, false);
        salir = true;
        recibiendo_archivo = false;
        modo = "archivo error";
        G.cerrar(fos);
        c.proceso.proceso_stop();
    }

    /**
     * True only when the whole delimiter lies in the current buffer starting at desde; a delimiter
     * split across two reads, or an empty boundary, gives false.
     */
    private boolean boundary_sigue(int desde) {
        if (boundary.length() == 0 || desde + boundary.length() > bytes_leidos_vuelta) return false;
        for (int k = 0; k < boundary.length(); k++) {
            if (bytes_leidos[desde + k] != boundary.charAt(k)) return false;
        }
        return true;
    }

    /**
     * Splits on both / and \ and reports whether any segment is exactly ".."; datos/../x gives
     * true, while datos/..x gives false.
     */
    private boolean tiene_padre(String ruta) {
        for (String parte : ruta.split("[/\\\\]")) {
            if (parte.equals("..")) return true;
        }
        return false;
    }

} // End Cliente_web
