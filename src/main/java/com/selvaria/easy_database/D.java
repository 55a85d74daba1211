/*
 * Gathers diagnostics and renders debug screens for each client entry in the static array Ser.cli,
 * selected by p.pd.cid. The debug method appends trace steps to the per-process list
 * p.pd.debug_pasos and keeps only the newest 600. error_Exception stores the caller's P in the
 * client's p_debug and the stack trace in c.error, then builds a report with error_pasos_previos,
 * appends it to ed_log.html through log and sends it to the server. email_archivo_adjunto_error
 * writes a device and settings report that the email senders attach from the shared System folder.
 * The pantalla_* methods return HTML pages with an inicio() script and buttons that send peticion
 * strings of the form "name.XXUIUXX.key.==.value".
 */
package com.selvaria.easy_database;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Declares no fields, so every piece of state lives in Ser, in the Cli objects and in P; instance
 * methods are called through a client's d reference, as error_Exception does with
 * c.d.error_pasos_previos.
 */
public class D {

    /**
     * Guarda en memoria los pasos de ejecución del proceso.
     * Cuando la lista supera los 600 elementos se borra el más antiguo.
     * @param mensaje Dato variable a guardar
     */
    static void debug(P p, String donde, String mensaje, String... tipo) {
        // The client is looked up by p.pd.cid in the static Ser.cli array; its current operation
        // tag and operation name go into item.tags.
        Cli c = Ser.cli[p.pd.cid];

        // A null message is stored as readable text, so later reports that concatenate mensaje
        // never print a bare null.
        if (mensaje == null) { mensaje = "Es NULL"; }
        // The trace is wrapped in small grey HTML, and this string is pasted unchanged into both
        // the error report and the emailed step list.
        String texto = " <font size=-1 color=7c7c7c>........" + p.traza + "</font>";

        String error = "";
        // Only the first optional argument is checked; passing "error" sets tipo to "ERROR", which
        // the error report shows in red, and any other value or no value leaves tipo empty.
        if ((tipo.length > 0) && (tipo[0].equals("error"))) {
            error = "ERROR";
        }

        Debug_item item = new Debug_item();

        item.donde = p.donde;
        item.mensaje = mensaje;
        item.paso = p.paso+"";
        item.pid = p.pd.pid;
        // With tag "X", operation "Y" and donde "#logd", the tags read "X [Y]. #logd".
        item.tags = c.operaciones.tag + " [" + c.operaciones.operacion + "]. " + donde;
        item.tipo = error;
        item.traza = texto;
        item.timestamp = Fecha.timestamp();

        // Items are appended at the end, so index 0 is always the oldest step and the reports
        // print the steps in chronological order.
        p.pd.debug_pasos.add(item);   // Lo añadimos al final
        // The check runs after each add, so the 601st item triggers removal of index 0 and the
        // list settles at exactly 600; remove(0) shifts every remaining element.
        if (p.pd.debug_pasos.size() > 600) {   // Limitamos a 600 los últimos pasos
            p.pd.debug_pasos.remove(0);
        }
    }

    /**
     * The event gets a trailing period and, further on, the device hour; the plain text goes to
     * logcat with an extra "===EVENTO===" marker when donde is "Usuario", and donde must not be
     * null because equals is called on it.
     */
    static void debug_evento(P p, String evento, String donde) {
        if (evento == null) {evento = "Es NULL";}
        evento += ".";

        String operacion = p.pd.operacion;
        String pid = p.pd.pid;
        int paso = p.paso;
        String home = p.donde;
        // fromHtml strips the markup so logcat receives plain text, and it runs before the hour is
        // appended, so the logcat line has no time.
        String texto = Html.fromHtml(evento).toString();
        evento += " <b>Hora:</b> " + Fecha.hora(p.c()) + ".";

        if (donde.equals("Usuario")) {
            Log.d("app_debug", ". " + "\n ==========================================================================\n" + "==> " + "===EVENTO=== " + texto + "\n ");
        } else {
            Log.d("app_debug", ". " + "\n==========================================================================\n==> " + texto + "\n ");
        }

        String mensaje = "<b>============>>>>> #EVENTO:</b> " + evento;
        // replaceAll takes a regular expression, but both patterns here are single literal
        // characters, so each quote is replaced one for one.
        mensaje = mensaje.replaceAll("\"", "&quot;");  // Que no interfiera con la maquetación ninguna comilla
        mensaje = mensaje.replaceAll("'", "&#39;");

        Debug_item item = new Debug_item();

        item.mensaje = mensaje;
        item.timestamp = Fecha.timestamp();
    }

    /**
     * Builds one HTML page in a StringBuilder, in order: device and install data, file listings,
     * settings flags, server socket state, SQLite version, password presence, orientation,
     * permissions, an anonymous database summary, the client's events and, for error reports only,
     * the saved debug steps; the page is then written to the shared System folder.
     */
    void email_archivo_adjunto_error(P p, boolean info) {
        p.donde("D (email_archivo_adjunto_error)");

        Cli c = Ser.cli[p.pd.cid];

        StringBuilder sb;
        String fileName = "error.html";
        // The file name decides which email picks it up: error_enviar_email attaches error.html
        // and info_enviar_email attaches info.html.
        if (info) {fileName = "info.html";}
        TimeZone tz = TimeZone.getDefault();  // Zona horaria del dispositivo

        sb = new StringBuilder();

        sb.append("<body style='font-family: Arial, Helvetica, sans-serif;'>");

        sb.append("<b>Dispositivo:</b> " + new Device().dispositivo_nombre() + ".  ");
        // Values from c.g.memo are printed as stored; counters read further down with a second
        // argument of "0" show 0 instead of an absent value when never set.
        sb.append("<b>Dispositivo alias:</b> " + c.g.memo("dispositivo_alias") + ".");

        sb.append("<br><b>Versi&oacute;n Android:</b> " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ").");
        sb.append("<br><b>Instalaci&oacute;n:</b> " + c.g.memo("fecha_hora_instalacion") + " (fecha y hora del dispositivo).");
        // The elapsed time is measured from the installation timestamp kept in memo under
        // timestamp_instalacion.
        sb.append("<br><b>Instalado hace:</b> " + Fecha.tiempo_trascurrido_desde(p.c(), c.g.memo("timestamp_instalacion")) + ".");
        sb.append("<br><b>Bases de datos:</b> " + Ser.bd.BDs_total(p.c()) + ".");
        sb.append("<br><b>Buscados:</b> " + c.g.memo("buscados") + ".");
        sb.append("<br><b>Lector QR contador:</b> " + c.g.memo("Lector_QR_contador", "0") + ".");
        sb.append("<br><b>NFC contador:</b> " + c.g.memo("NFC_contador", "0") + ".");

        sb.append("<br><b>Pa&iacute;s:</b> " + Device.pais_dispositivo() + ". " + Device.pais_dispositivo2() + ".");
        // getDisplayName(false, SHORT) gives the standard-time short name, so the shown
        // abbreviation does not switch with daylight saving; the ID gives the zone's region name.
        sb.append("<br><b>Hora del dispositivo:</b> " + Fecha.hora(p.c()) + ".&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>Zona horaria:</b> " + tz.getDisplayName(false, TimeZone.SHORT) + ".&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>Zona horaria ID:</b> " + tz.getID() + ".");
        sb.append("<br><b>Ingl&eacute;s en ajustes:</b> " + c.g.memo("ui_idioma_ingles") + ".<br>");

        // Mostrar todos los archivos de una carpeta
        File[] archivos = new File(Device.almacenamiento_interno_privado_path()).listFiles();  // Mostrar todos los archivos de una carpeta
        // The private folder's files are sorted by c.archivos.files_ordenar before listing, so the
        // report order is stable between runs.
        archivos = c.archivos.files_ordenar(archivos);  // Ordenar el array
        int total = archivos.length;
        sb.append("<b>Almacenamiento interno privado:</b> " + Device.almacenamiento_interno_privado_path() + ". <b>Total archivos:</b> " + total + ". <br><font size=-1>");
        // Every file in the private folder is listed, with no cap, unlike the shared and SD card
        // listings below.
        for (int i = 0; i < total; i++) {
            File file = archivos[i];
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + file.getName().toString() + "<br>");
        }
        sb.append("</font>");

        // Mostrar todos los archivos de una carpeta
        archivos = new File(Device.almacenamiento_interno_compartido_path()).listFiles();  // Mostrar todos los archivos de una carpeta
        archivos = c.archivos.files_ordenar(archivos);  // Ordenar el array
        total = archivos.length;
        // The heading shows both the raw path and the form returned by path_humanizar, then the
        // total count before any cap.
        sb.append("<b>Almacenamiento interno compartido:</b> " + Device.almacenamiento_interno_compartido_path() + " (" + c.archivos.path_humanizar(p.c(), Device.almacenamiento_interno_compartido_path()) + "). <b>Total archivos:</b> " + total + ". (mostramos máx 15)<br><font size=-1>");
        for (int i = 0; i < total; i++) {
            File file = archivos[i];
            // The check comes before the append, so indices 0 through 15 are printed: with 40
            // files the report lists 16 names under a total of 40.
            if (i > 15) {break;}
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + file.getName().toString() + "<br>");
        }
        sb.append("</font>");

        // Mostrar todos los archivos de una carpeta
        archivos = new File(Device.almacenamiento_tarjeta_SD_path(p.c())).listFiles();  // Mostrar todos los archivos de una carpeta
        // With no SD card the path is empty, listFiles returns null, and the empty array makes
        // total 0 so only the heading is printed.
        if (archivos == null) archivos = new File[0];  // Sin tarjeta SD la ruta es ""
        total = archivos.length;
        sb.append("<b>Tarjeta SD:</b> " + Device.almacenamiento_tarjeta_SD_path(p.c()) + " (" + c.archivos.path_humanizar(p.c(), Device.almacenamiento_tarjeta_SD_path(p.c())) + "). <b>Total archivos:</b> " + total + ". (mostramos máx 15)<br><font size=-1>");
        // This listing is not passed through files_ordenar, so names appear in whatever order
        // listFiles returns.
        for (int i = 0; i < total; i++) {
            File file = archivos[i];
            if (i > 15) {break;}
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + file.getName().toString() + "<br>");
        }

        sb.append("</font>");
        sb.append( "<b>Logo:</b> " + c.g.tf_sino(c.g.memo("ui_logo_inicio")) + ".");
        sb.append("<br><b>Servidor veces arrancado:</b> " + c.g.memo("servidor_arrancado") + ".");
        sb.append("<br><b>PDFs:</b> " + c.g.memo("PDFs_generados_localmente") + ".");
        // Each image is looked up by a name prefix ending in a dot, so a png or jpg with that base
        // name matches; the result is shown through path_humanizar.
        sb.append("<br><b>App logo (</b>ed_logo.png o jpg<b>):</b> " + c.archivos.path_humanizar(p.c(), c.archivos.archivo_get_pathFile(p.c(), "ed_logo.")) + ".");
        sb.append("<br><b>Fondo personalizado (</b>ed_background.png o jpg<b>):</b> " + c.archivos.path_humanizar(p.c(), c.archivos.archivo_get_pathFile(p.c(), "ed_background.")) + ".");
        sb.append("<br><b>PDF logo (</b>ed_pdf_logo.png o jpg<b>):</b> " + c.archivos.path_humanizar(p.c(), c.archivos.archivo_get_pathFile(p.c(), "ed_pdf_logo.")) + ".");
        sb.append("<br><b>NFC:</b> " + c.g.tf_sino(Device.NFC_disponible(p.c())) + ".");
        sb.append("<br><b>Tel&eacute;fono:</b> " + c.g.tf_sino(Device.telefono_es(p.c())) + ".");
        sb.append("<br><b>Hablar:</b> " + c.g.tf_sino(c.g.memo("hablar")) + ".");
        sb.append("<br><b>Bot&oacute;n lector QR:</b> " + c.g.tf_sino(c.g.memo("ui_boton_barcode_reader")) + ".");
        sb.append("<br><b>Usar lector QR incluido:</b> " + c.g.tf_sino(c.g.memo("barcode_reader_usar_incluido")) + ".");
        sb.append("<br><b>Identificar llamadas:</b> " + c.g.tf_sino(c.g.memo("id_llamada")) + ".");
        sb.append("<br><b>Coma separador decimal:</b> " + c.g.tf_sino(c.g.memo("coma_separador_decimal")) + ".");
        sb.append("<br><b>Punto separador decimal:</b> " + c.g.tf_sino(c.g.memo("punto_separador_decimal")) + ".");
        sb.append("<br><b>Noticias ultima comprobaci&oacute;n milis:</b> " + c.g.memo("noticias_ultima_vez_milis", "0") + ".");
        sb.append("<br><b>Noticias ultimo leido:</b> " + c.g.memo("noticias_ultimo_leido") + ".");
        sb.append("<br><b>Noticias recibido:</b> " + c.g.memo("noticias_recibido") + ".");
        sb.append("<br><b>Pantalla resoluci&oacute;n:</b> " + c.g.memo("ancho_pantalla") + "x" + c.g.memo("alto_pantalla") + ".");
        sb.append("<br><b>Pantalla orientaci&oacute;n:</b> " + Device.pantalla_orientacion(p.c()) + ".");
        sb.append("<br><b>Letra tama&ntilde;o:</b> " + c.g.memo("Webview_letra_size") + ".");
        sb.append("<br><b>Columnas:</b> " + c.g.tabla_columnas(p.c()) + ".");
        // The format type read first picks the second key: a stored type "2" makes the report read
        // cf_formato_fecha_2.
        sb.append("<br><b>Formato fecha:</b> " + c.g.memo("cf_formato_fecha_tipo") + " (" + c.g.memo("cf_formato_fecha_" + c.g.memo("cf_formato_fecha_tipo")) + ").");
        sb.append("<br><b>Servidor activo:</b> " + c.g.tf_sino(Ser.servidor_activo) + ".");
        sb.append("<br><b>Servidor IP:</b> " + Device.IP_red_local(p.c()) + ".");

        sb.append("<br>");
        // Servidor.serverSocket is static and may be null, which is printed as NULL; otherwise its
        // bound and closed states are shown.
        if (Servidor.serverSocket == null) {
            sb.append("<b>serverSocket:</b> NULL.");
        } else {
            sb.append("<b>serverSocket:</b> " + Servidor.serverSocket.toString() + ".");
            sb.append("<br><b>serverSocket.isBound:</b> " + Servidor.serverSocket.isBound() + ".");
            sb.append("<br><b>serverSocket.isClosed:</b> " + Servidor.serverSocket.isClosed() + ".");
        }

        // Versión SQLite
        sb.append("<br>");
        sb.append("<b>SQLite versi&oacute;n:</b> " + c.g.SQLite_version(p.c()));

        // La app está protegida con contraseña
        if (c.g.memo("contra").equals("")) {
            sb.append("<br><b>Contrase&ntilde;a:</b> La app NO est&aacute; protegida con contrase&ntilde;a.");
        } else {
            sb.append("<br><b>Contrase&ntilde;a:</b> La app SI est&aacute; protegida con contrase&ntilde;a.");
        }

        // Orientación
        sb.append("<br>");
        String orientacion = "vertical";
        // The orientation comes from A.aa's current configuration: only ORIENTATION_LANDSCAPE
        // prints horizontal, and portrait or undefined both print vertical.
        Configuration config = A.aaa.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientacion = "horizontal";
        }
        sb.append("<b>Orientaci&oacute;n:</b> " + orientacion + ".<br>");

        // Permisos
        sb.append(Device.permisos(p.c()));

        // Resumen anónimo de las bases de datos
        sb.append(Ser.bd.BDs_resumen_anonimo(p.c()));

        sb.append("<hr><h2>Eventos:</h2>");
        // Every event field goes through texto_html, so quotes or tags inside stored requests are
        // escaped and cannot change the report's markup.
        for (int i=0;i< c.eventos.size();i++) {
            sb.append(c.eventos.get(i).cuando + ": <b>PID:</b> " + c.eventos.get(i).pid + ". <b>Evento:</b> " + texto_html(c.eventos.get(i).evento) + ". <b>Petición:</b> " + texto_html(c.eventos.get(i).peticion) + ". <b>Donde:</b> " + texto_html(c.eventos.get(i).donde) + ". <b>Cliente:</b> " + texto_html(c.eventos.get(i).cliente) + "<br>");
        }

        sb.append("<br><hr><br>");

        // Debug steps go only into error reports; they come from c.p_debug, which error_Exception
        // sets, so this branch needs p_debug to be non-null for this client.
        if (!info) {

            sb.append("<b>Debug pasos:</b> " + c.p_debug.pd.debug_pasos.size() + "<br>");
            for (int i = 0; i < c.p_debug.pd.debug_pasos.size(); i++) {
                // tipo equals "ERROR" only for steps logged by debug with the "error" flag, and
                // those are drawn in red.
                if (c.p_debug.pd.debug_pasos.get(i).tipo.equals("ERROR")) {
                    sb.append("<font color='#6058fc'>" + c.p_debug.pd.debug_pasos.get(i).donde + "</font>. <font color='#f70206'>" + c.p_debug.pd.debug_pasos.get(i).mensaje + ". " + c.p_debug.pd.debug_pasos.get(i).traza + ".</font> <br><br>");
                } else {
                    sb.append("<font color='#6058fc'>" + c.p_debug.pd.debug_pasos.get(i).donde + "</font>. " + c.p_debug.pd.debug_pasos.get(i).mensaje + ". " + c.p_debug.pd.debug_pasos.get(i).traza + ". <br><br>");
                }
            }
        }

        sb.append("</body>");

        // Generar el archivo HTML
        String carpeta = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";

        // The report goes to carpeta + fileName, the same folder and names that the two email
        // methods check before attaching.
        c.archivos.texto_a_archivo(p.c(), carpeta + fileName, sb.toString());
    }

    /**
     * Logs the entry and then, on the UI thread, writes error.html and opens an email chooser with
     * the error report and both log files attached.
     */
    void error_enviar_email(P p) {
        p.donde("D (error_enviar_email)");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        // The report is written inside the UI-thread runnable, just before the files are checked,
        // so the new error.html exists when the attachment list is built.
        AA.aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Cli c = Ser.cli[p.pd.cid];

                email_archivo_adjunto_error(p.c(), false);

                // The intent starts as ACTION_SEND and is switched to ACTION_SEND_MULTIPLE once
                // the attachment list exists, because EXTRA_STREAM then carries a list of URIs.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "ERROR: " + c.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c()));
                // The body is c.error, the stack trace text stored by error_Exception for this
                // client.
                email.putExtra(Intent.EXTRA_TEXT, c.error);

                // Adjuntar archivos error.html, ed_log.html y ed_log_historic.html (los que escribe D.log)
                ArrayList<Uri> uris = new ArrayList<>();
                File file = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "error.html");
                // Only files that exist and can be read are attached, so the list can hold from
                // zero to three URIs.
                if (file.exists() && file.canRead()) {
                    // FileProvider turns the file into a content URI under the app's authority;
                    // the folder must be covered by the provider's configured paths or
                    // getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file);
                    uris.add(uri);
                }
                File file1 = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "ed_log.html");
                if (file1.exists() && file1.canRead()) {
                    Uri uri1 = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file1);
                    uris.add(uri1);
                }
                File file2 = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "ed_log_historic.html");
                if (file2.exists() && file2.canRead()) {
                    Uri uri2 = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file2);
                    uris.add(uri2);
                }

                // Read permission on the content URIs is granted to the app that receives the
                // intent; setFlags replaces any flags already set.
                email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                email.setAction(Intent.ACTION_SEND_MULTIPLE);
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                email.setType("text/html");

                try {
                    // The chooser title is localized through lg; when no app can handle the intent
                    // the ActivityNotFoundException is caught and a short toast is shown.
                    AA.aa.startActivity(Intent.createChooser(email, c.g.lg(p.c(), "Email_enviar_por")));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AA.aa, "There is no email client installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Central exception handler that always returns an empty string, so a caller can return its
     * result directly; silencioso true skips the on-screen dialog, and the optional diagnostic is
     * bolded at the head of the logged step.
     */
    static String error_Exception(P p, Exception ex, boolean silencioso, String... diagnostico) {
        p.donde("D (error_Exception)");

        Cli c = Ser.cli[p.pd.cid];

        // p_debug is updated on every call, even when the guard below skips the report, and
        // email_archivo_adjunto_error later reads its debug steps.
        c.p_debug = p.c();  // Guardar el P para el informe de error

        try {

            // Ser.error_enviando is static, so one report at a time is built across all clients;
            // it is set at once, and in this method only the catch sets it back to false, so later
            // calls skip the report block while it stays true.
            if (!Ser.error_enviando) {
                Ser.error_enviando = true;

                String trozoDiagnostico = "";
                // Only the first diagnostic string is used, followed by ". ".
                if (diagnostico.length > 0) {
                    trozoDiagnostico = diagnostico[0] + ". ";
                }

                String catchErro = "Exception NULL";
                // A null exception is stored as the text "Exception NULL" rather than failing on
                // printStackTrace.
                if (ex != null) {
                    StringWriter catchErrorWriter = new StringWriter();
                    // printStackTrace into a StringWriter captures the full trace, including
                    // causes, as one string.
                    ex.printStackTrace(new PrintWriter(catchErrorWriter));
                    catchErro = catchErrorWriter.toString();
                }

                // c.error becomes the body of the emails sent by error_enviar_email and
                // info_enviar_email.
                c.error = catchErro;

                // Guardar este fallo en el historial
                D.debug(p.ci(), "#errorsil", "<b>" + trozoDiagnostico + "</b>" + catchErro, "error");

                // Pasos previos al error
                String trozoPasosPrevios = c.d.error_pasos_previos(p.c(), silencioso, catchErro);

                // Guardar este fallo en el log general
                D.log(p.c(), "<br><br><br><br><hr><hr><hr><hr>" + trozoPasosPrevios);

                // !!! Enviamos un informe de error a nuestro server
                HTTP.error_enviar_informe_th(p.c(), trozoPasosPrevios);

                // A non-silent error shows the localized error dialog by running
                // fg_dialogo_error_mostrar in the page through jrun.
                if (!silencioso) {

                    AA.aa.jrun(p.c(), "fg_dialogo_error_mostrar('" + c.g.lg(p.c(), "error") + "')");

                    // For the local client the static in-progress flag is cleared, so that client
                    // is no longer marked as running a process after the error.
                    if (p.pd.cliente.equals("Cliente local")) {
                        Ser.proceso_cliente_local_en_curso = false;
                    }
                }
            }
        } catch (Exception ex2) {
            Ser.error_enviando = false;  // Un fallo a medias no deja parado el informe de los siguientes errores
        }

        // The same empty string is returned whether the report was sent, skipped by the guard or
        // cut short by an exception.
        return "";
    }

    /**
     * Builds the report text: an optional silent-report marker, device and install data, the
     * database summary, numbered events, every non-null step of p.pd.debug_pasos as "pid_paso.
     * donde: mensaje. traza", and finally the trimmed stack trace.
     */
    String error_pasos_previos(P p, boolean silencioso, String catchError) {

        p.donde("D (error_pasos_previos)");

        Cli c = Ser.cli[p.pd.cid];

        String nacimiento;
        // Silent reports start with a red heading so they can be told apart from errors that
        // showed a dialog.
        if (silencioso) {nacimiento = "<font color='red'><b>INFORME SILENCIOSO</b></font>.\n";}
        else {nacimiento = "";}

        StringBuilder mensaje = new StringBuilder();
        mensaje.append(nacimiento + "<b>Versión Android:</b> " + Device.android_version_get() + ".\n");
        mensaje.append("<b>Dispositivo:</b> " + Device.dispositivo_nombre() + ".\n");
        mensaje.append("<b>Fecha hora dispositivo:</b> " + Fecha.fecha_hora_eur_gmt() + ".\n");
        Fecha F = new Fecha();
        // The install date is rendered from the stored installation timestamp through a new Fecha
        // instance.
        mensaje.append("<b>Fecha instalación:</b> " + F.device_fecha_hora_timestamp(c.g.memo("timestamp_instalacion")) + ".\n");
        mensaje.append("<b>País:</b> " + Device.pais_dispositivo() + ". " + Device.pais_dispositivo2() + ".\n\n");

        // Resumen anónimo de las bases de datos
        mensaje.append(Ser.bd.BDs_resumen_anonimo(p.c()));

        mensaje.append("<hr><h2>Eventos:</h2>");
        for (int i=0;i< c.eventos.size();i++) {
            // i+1 is evaluated as integer addition before the string join, so the first event is
            // numbered "1 [", not "01 [".
            mensaje.append(i+1 + " [" + c.eventos.get(i).cuando + "] <b>PID:</b> " + c.eventos.get(i).pid + ". <b>Evento:</b> " + texto_html(c.eventos.get(i).evento) + ". <b>Petición:</b> " + texto_html(c.eventos.get(i).peticion) + ". <b>Donde:</b> " + texto_html(c.eventos.get(i).donde) + ". <b>Cliente:</b> " + texto_html(c.eventos.get(i).cliente) + "<br>");
        }

        mensaje.append("<br><hr><hr>");
        mensaje.append("<h2>Pasos:</h2>");

        for (int t = 0; t < p.pd.debug_pasos.size(); t++) {
            // Null steps are skipped; the steps come from the P passed in, which error_Exception
            // supplies as a copy of the failing P.
            if (p.pd.debug_pasos.get(t) != null) {
                mensaje.append(p.pd.debug_pasos.get(t).pid + "_" + p.pd.debug_pasos.get(t).paso + ". " + p.pd.debug_pasos.get(t).donde + ": " + p.pd.debug_pasos.get(t).mensaje + ". " + p.pd.debug_pasos.get(t).traza + "<br><br>");
            }
        }
        // Trimming removes the trailing line break that printStackTrace leaves at the end of the
        // trace.
        mensaje.append("\n\n" + catchError.trim());

        return mensaje.toString();
    }

    /**
     * Raises an exception on purpose and reports it non-silently with a fixed diagnostic, so the
     * full error path, dialog and report can be exercised on demand.
     */
    static void error_provocar(P p) {
        p.donde("D (error_provocar)");
        try {
            // Integer division by zero throws ArithmeticException at run time, and that exception
            // is what gets reported.
            int error = 10/0;
        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false, "ERROR Provocado para DEBUG");
        }
    }

    /**
     * Same flow as error_enviar_email but with info true: info.html is written without debug
     * steps, the subject starts with "INFO: ", and the body is still c.error, the last stored
     * trace for this client.
     */
    void info_enviar_email(P p) {
        p.donde("D (info_enviar_email)");
        D.debug(p.ci(), "","<u>ENTRANDO</u>");

        AA.aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Cli c = Ser.cli[p.pd.cid];

                // The report is written before the attachment checks, so the fresh info.html is
                // found when the file list is built.
                email_archivo_adjunto_error(p.c(), true);

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "INFO: " + c.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c()));
                email.putExtra(Intent.EXTRA_TEXT, c.error);

                // Adjuntar archivos info.html, ed_log.html y ed_log_historic.html (los que escribe D.log)
                ArrayList<Uri> uris = new ArrayList<>();
                File file = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "info.html");
                if (file.exists() && file.canRead()) {
                    Uri uri = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file);
                    uris.add(uri);
                }
                File file1 = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "ed_log.html");
                if (file1.exists() && file1.canRead()) {
                    Uri uri1 = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file1);
                    uris.add(uri1);
                }
                File file2 = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System", "ed_log_historic.html");
                if (file2.exists() && file2.canRead()) {
                    Uri uri2 = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file2);
                    uris.add(uri2);
                }

                email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                email.setAction(Intent.ACTION_SEND_MULTIPLE);
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                email.setType("text/html");

                try {
                    AA.aa.startActivity(Intent.createChooser(email, c.g.lg(p.c(), "Email_enviar_por")));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AA.aa, "There is no email client installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts a minimum-priority background thread that records 500000 numbered steps with the app
     * and server flags; an empty inner loop of 50 million iterations spaces the entries, and the
     * 600-item cap keeps only the newest of them.
     */
    void hilo_pruebas_th(P p) {
        p.donde("D (hilo_pruebas_th)");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 500000; i++) {
                    D.debug(p.ci(),"#hilo", "Vueta: " + i + ". App viva: " + Ser.app_viva + ". Servidor activo: " + Ser.servidor_activo);
                    for (int t = 0; t < 50000000; t++) {}
                }
            }
        });
        // MIN_PRIORITY is only a scheduling hint, so the loop still competes for the processor
        // with the other threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Appends one dated entry to ed_log.html, first rotating the file into ed_log_historic.html
     * when it has grown past the threshold; any failure is written to logcat and never reaches the
     * caller.
     */
    static void log(P p, String texto) {  // Guardar en el archivo ed_log.html una string de texto

        p.donde("D (log)");
        Cli c = Ser.cli[p.pd.cid];

        try {

            // The incoming text is also recorded as a debug step, so it appears among the steps of
            // the next error report.
            D.debug(p.ci(),"#logd", "<u>ENTRADA</u>. <b>Dato:</b> " + texto);

            String basePath = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";
            String logPath = basePath + "ed_log.html";
            String historicPath = basePath + "ed_log_historic.html";

            File archivoLogFile = new File(logPath);
            File historicoLogFile = new File(historicPath);

            // File.length returns 0 for a missing file, so the first call after install or
            // rotation never rotates.
            long longArchivoLog = archivoLogFile.length();
            long longHistoricoLog = historicoLogFile.length();
            D.debug(p.ci(), "#logd", "<b>Archivo log.txt:</b> " + c.archivos.bytes_2_GB(longArchivoLog) + ". <b>Archivo log_historic.txt:</b> " + c.archivos.bytes_2_GB(longHistoricoLog));

            // 1945600 bytes is 1900 times 1024; a log of 1945601 bytes or more is rotated before
            // the new entry is written.
            if (longArchivoLog > 1945600) {  // Si el archivo log es > 1900 KB lo pasamos a histórico
                // The old history file is deleted first so renameTo does not collide with an
                // existing target, which means only one history generation is ever kept.
                historicoLogFile.delete();
                archivoLogFile.renameTo(historicoLogFile);
            }

            // Text not ending in a newline gets ".<br>\n" appended: "abc" becomes "abc.<br>\n",
            // while "abc\n" is kept unchanged.
            if (!texto.endsWith("\n")) { texto += ".<br>\n"; }
            // Each entry carries the GMT date and time, the app version, the caller's trace, the
            // text and a horizontal rule separating it from the next entry.
            String escribir = Fecha.fecha_hora_eur_gmt() + ". Easy Database " + Device.ed_version_get_nombre(p.c()) + ".<br>" + p.traza + ".<br>" + texto + "<hr>";
            c.archivos.cadena_a_archivo(p.c(), escribir, logPath);

        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            String traza = errors.toString();

            Log.d("app_debug","#logd. ERROR: " + traza);
        }

    }

    /**
     * Writes raw HTML to the same ed_log.html as log, with no date or version header, and rotates
     * at a lower threshold, so whichever of the two methods runs first after the file passes 900
     * KB performs the rotation.
     */
    static void log_html(P p, String texto) {  // Guardar en el archivo ed_log.html una string de texto

        p.donde("D (log_html)");

        Cli c = Ser.cli[p.pd.cid];

        try {
            String basePath = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";
            String logPath = basePath + "ed_log.html";
            String historicoPath = basePath + "ed_log_historic.html";

            File archivoLogFile = new File(logPath);
            File historicoLogFile = new File(historicoPath);

            // 921600 bytes is 900 times 1024; as in log, the history file is replaced, not
            // accumulated.
            if (archivoLogFile.length() > 921600) {  // Si el archivo log es > 900kb lo pasamos a histórico
                historicoLogFile.delete();
                archivoLogFile.renameTo(historicoLogFile);
            }

            // A line break is appended so consecutive calls do not run together in the rendered
            // page.
            texto += "<br>";
            c.archivos.cadena_a_archivo(p.c(), texto, logPath);
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            String traza = errors.toString();
            Log.d("app_debug","#logd. ERROR: " + traza);
        }
    }

    /**
     * Emails the debug steps of the given P as plain text in the body, with no attachments,
     * through the same chooser and no-client toast used by the other senders.
     */
    void log_enviar_email(P p) {
        p.donde("D (log_enviar_email)");
        Cli c = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "","<u>ENTRANDO</u>");

        AA.aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                StringBuilder mensaje = new StringBuilder();
                Fecha F = new Fecha();
                // This line uses the c of the enclosing method; the c declared further down inside
                // run is taken from the same Ser.cli index and is used for the rest of the intent.
                mensaje.append("<b>Fecha instalación:</b> " + F.device_fecha_hora_timestamp(c.g.memo("timestamp_instalacion")) + ".\n<b>País:</b> " + Device.pais_dispositivo() + ". " + Device.pais_dispositivo2() + ".\n\n");
                // Steps are joined with blank lines instead of HTML breaks because EXTRA_TEXT is
                // shown as plain text by most email apps.
                for (int i = 0; i < p.pd.debug_pasos.size(); i++) {
                    if (p.pd.debug_pasos.get(i) != null) {
                        mensaje.append(p.pd.debug_pasos.get(i).donde + ": " + p.pd.debug_pasos.get(i).mensaje + ". " + p.pd.debug_pasos.get(i).traza + "\n\n");
                    }
                }

                Cli c = Ser.cli[p.pd.cid];

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "ERROR: " + c.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c()));
                email.putExtra(Intent.EXTRA_TEXT, mensaje.toString());

                try {
                    AA.aa.startActivity(Intent.createChooser(email, c.g.lg(p.c(), "Email_enviar_por")));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AA.aa, "There is no email client installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps a separate ed_server.html log with the same 900 KB rotation into its own history file.
     */
    static void log_server_html(P p, String texto) {  // Guardar en el archivo ed_server.html una string de texto
        p.donde("D (log_server_html)");
        Cli c = Ser.cli[p.pd.cid];

        try {
            String basePath = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";
            String logPath = basePath + "ed_server.html";
            String historicPath = basePath + "ed_server_historic.html";

            File archivoLogFile = new File(logPath);
            File historicoLogFile = new File(historicPath);

            // The threshold is 921600 bytes, the same as log_html, and again only one server
            // history file is kept.
            if (archivoLogFile.length() > 921600) {  // Si el archivo log es > 900kb lo pasamos a histórico
                historicoLogFile.delete();
                archivoLogFile.renameTo(historicoLogFile);
            }

            texto += "<br>";
            c.archivos.cadena_a_archivo(p.c(), texto, logPath);
        } catch (Exception exce) {
            // Si algo falla, no nos preocupamos
        }
    }

    static void log_startup(P p, String texto) {
        // Delegates with guardar_ultimo set to false.
        log_startup(p, texto, false);
    }

    static void log_startup(P p, String texto, boolean guardar_ultimo) {
    }

    /**
     * Removes the monitor log and its history file when they exist and returns "OK" in every case,
     * including when a delete fails or an exception is caught.
     */
    String monitor_local_archivos_borrar(P p) {
        p.donde("D (monitor_local_archivos_borrar)");
        try {
            String basePath = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";
            String logPath = basePath + "log_monitor.html";
            String historicPath = basePath + "log__monitor_historic.html";
            File archivoLog = new File(logPath);
            File archivoLog_h = new File(historicPath);
            // exists is checked first, and the boolean result of delete is not inspected, so a
            // file that cannot be removed stays in place silently.
            if (archivoLog.exists()) { archivoLog.delete(); }
            if (archivoLog_h.exists()) { archivoLog_h.delete(); }
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            String traza = errors.toString();
            Log.d("app_debug","#logd. ERROR: " + traza);
        }
        return "OK";
    }

    /**
     * Returns the basic data screen: a header, a reload button that sends the same screen request
     * again, the Android version row and the list returned by Ser.bd.BDs_resumen.
     */
    String pantalla_datos_basicos(P p) {

        p.donde("D (pantalla_datos_basicos)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        try {
            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla =
                    "<script id='javascript_local'>\n" +
                            "function inicio() {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            "}\n\n\n" +
                            "</script>\n\n\n" +

                            c.pant.cab(p.c(), c.g.lg(p.c(), "Datos básicos"), ",menu,buscar,", false) +   // Cabecera

                            "<br><input type='button' onClick='peticion(\"DEBUG. Pantalla datos básicos.XXUIUXX.evento.==.Pulsación botón DATOS BASICOS.XXUIUXX.donde.==." + p.donde + "\")' value='Recargar'><br><br>" +

                            "<table align='center'>" +
                            "<tr><td><b>Versión Android:</b></td><td> " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ").</td></tr>" +
                            "</table>" +

                            // Listado de todas las BDs
                            Ser.bd.BDs_resumen(p.c());

        } catch (Exception ex) {
            // On failure the error is reported non-silently and the page returned is whatever
            // pantalla held, an empty string when the concatenation did not finish.
            D.error_Exception(p.ci(), ex, false);
        }
        return pantalla;
    }

    /**
     * Stores at most one posted setting and then renders the debug menu, whose buttons depend on
     * the client type.
     */
    String pantalla_debug(P p) {

        p.donde("D (pantalla_debug)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "debug";

        try {

            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // Recibir variables
            String variable = c.g.valor(p.c(), "variable");
            // Both values come from the current request through c.g.valor; a request without them
            // leaves variable empty and nothing is stored.
            String valor = c.g.valor(p.c(), "valor");

            D.debug(p.ci(), "", "Variable: " + variable + ". Valor: " + valor);

            if (!variable.equals("")) {  // Guardar el valor recibido

                // Only dispositivo_alias and user_email are written to memo; any other name
                // matches no case and is ignored.
                switch (variable) {
                    case "dispositivo_alias":
                        c.g.memo_in("dispositivo_alias", valor);
                        break;
                    case "user_email":
                        c.g.memo_in("user_email", valor);
                        break;
                }

            }

            // FUNCION INICIO ===
            pantalla =
                    "<script id='javascript_local'>\n" +
                            "function inicio() {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            Device.pantalla_scrollTo(p.c()) +
                            "}" +

                            "\n\n\n" +

                            "function debug_log_enviar(cual) {\n" +
                            "\tpeticion('DEBUG. Log enviar email.XXUIUXX.evento.==.*Pulsación botón DEBUG.XXUIUXX.donde.==." + p.donde + "');\n" +
                            "}\n\n\n" +

                            "</script>\n\n\n" +


                            c.pant.cab(p.c(), "Debug", false) +   // Cabecera
                            "<br>"
            ;

            // Botones extra solo para el cliente web
            ArrayList btns = new ArrayList<>();

            // The Fdad res, Fdad BA and BDs screens are offered only to the web client; the local
            // client sees only the ERROR button.
            if (p.pd.cliente.equals("Cliente web")) {
                // FDAD RES
                btns.add("<td class='boton b_azul' onClick='peticion(\"DEBUG. Pantalla Fdad res.XXUIUXX.evento.==.Pulsación botón FDAD RES.XXUIUXX.donde.==." + p.donde + "\")'>" +
                        "<table align='center' style='width:100%'><tr><td align='center' style='width:3em'><img src='graficos/inspeccionar_blanco.png' style='width:2em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.ci(), "Fdad res") + "</td></tr></table>" +
                        "</td>\n\n");

                // FDAD BA
                btns.add("<td class='boton b_azul' onClick='peticion(\"DEBUG. Pantalla debug Fdad BA.XXUIUXX.evento.==.Pulsación botón FDAD BA.XXUIUXX.donde.==." + p.donde + "\")'>" +
                        "<table align='center' style='width:100%'><tr><td align='center' style='width:3em'><img src='graficos/inspeccionar_blanco.png' style='width:2em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.ci(), "Fdad BA") + "</td></tr></table>" +
                        "</td>\n\n");

                // PANTALLA BDs
                btns.add("<td class='boton b_azul' onClick='peticion(\"DEBUG. Pantalla BDs.XXUIUXX.evento.==.Pulsación botón DEBUG BDs.XXUIUXX.donde.==." + p.donde + "\")'>" +
                        "<table align='center' style='width:100%'><tr><td align='center' style='width:3em'><img src='graficos/inspeccionar_blanco.png' style='width:2em'></td><td class='b_interior_bl' align='center'>DEBUG. BDs</td></tr></table>" +
                        "</td>\n\n");
            }

            // The ERROR button sends the "DEBUG. Error provocar" request with proCorto set to
            // true.
            btns.add("<td valign='middle' class='boton b_ayuda' onClick='peticion(\"DEBUG. Error provocar.XXUIUXX.evento.==.*Pulsación botón DEBUG ERROR PROVOCAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + ". Botón ERROR\")'>" +
                    "<table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/prohibido.png' style='width:1.6em'></td><td class='b_interior_bl' align='center'>ERROR</td></tr></table>" +
                    "</td>\n\n");

            // All collected button cells, one to four depending on the client, are laid out by
            // c.g.tabla_html_botones under the label "Botones debug".
            pantalla += c.g.tabla_html_botones(p.c(), 70, btns, 1, 5.0, "Botones debug");

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }
        return pantalla;
    }

    /**
     * Prepares the sending screen: turns off the static integrity check for all clients, stamps
     * the start of the process, stores the posted user_email and renders a page that embeds the
     * client's two debug HTML fields.
     */
    String pantalla_debug_enviando(P p) {

        p.donde("D (pantalla_debug_enviando)");
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "Debug enviando";

        String auto = c.g.valor(p.c(), "auto");
        D.debug(p.ci(), "#debug", "<u>ENTRANDO</u>. <b>Auto:</b> " + auto);
        String pantalla = "";

        try {
            // Ser.comprobar_integridad is static, so this switches the integrity check off for
            // every client, not only the caller.
            Ser.comprobar_integridad = false;   // Desactivamos la comprobación de integridad

            c.proceso_comienzo = Fecha.timestamp();

            // Recibir variables
            c.g.memo_in("user_email", c.g.valor(p.c(), "user_email"));

            // Both fields are cleared before the page is built, so the div_info cell starts with
            // only the two line breaks between them.
            c.html_pantalla_debug = "";
            c.html_pantalla_debug_ultima = "";

            // FUNCION INICIO
            pantalla =
                    "<script id='javascript_local'>\n" +
                            "function inicio () {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            "}\n\n\n" +
                            "</script>" +

                            "\n\n\n" +

                            c.pant.cab(p.c(), "DEBUG", false) +   // Cabecera

                            "<br><br><br><br><table align='center'><tr><td id='div_info' align='center'>" +
                            c.html_pantalla_debug_ultima +
                            "<br><br>" +
                            c.html_pantalla_debug +
                            "</td></tr></table><br>";

            D.debug(p.ci(), "", "<u>SALIENDO</u>");
        } catch (Exception ex) {
            D.error_Exception(p.ci(), ex, false);
        }
        return pantalla;
    }

    /**
     * Renders the event table for client 0, whatever client is asking, and schedules the same
     * request again after 1000 ms with auto set to true, so the page keeps refreshing.
     */
    String pantalla_debug_eventos(P p) {

        p.donde("D (pantalla_debug_eventos)");
        Cli c = Ser.cli[0];
        c.pantalla_actual = "Pantalla debug eventos";

        String pantalla = "";

        try {
            D.debug(p.ci(), "#debug", "<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla = "<script id='javascript_local'>\n" + "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n";

            // Programar un recargar al cabo de 1 segundo
            pantalla += "\t\tvar variables = 'DEBUG. Pantalla debug eventos.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.proCorto.==.true.XXUIUXX.auto.==.true';\n" +
                    "\t\ttemporizador = setTimeout(function() { peticion(variables, 0); }, 1000);\n";

            // The closing brace of inicio and the script end are added after the timer code, so
            // setTimeout runs each time inicio is called.
            pantalla += "}" + "\n\n\n</script>\n\n\n";


            // The header shows the current hour, which changes on each automatic refresh.
            pantalla += c.pant.cab(p.c(), "DEBUG. Búsqueda avanzada<br>" + Fecha.hora(p.c()), false) + "<br><table align='center'><tr onClick='peticion(\"DEBUG. Pantalla debug eventos.XXUIUXX.evento.==.DEBUG. Pantalla Fdad res.XXUIUXX.donde.==." + p.donde + "\")' style='cursor:pointer'><td align='center'><img src='graficos/tools_negro.png' style='width:1.2em'></td><td>Recargar</td></tr></table><br>";

            pantalla += "<hr><h2>Eventos:</h2><table align='center' padding=3 border=1 width='95%'><tr><th width='3%'></th><th width='5%'>PID</th><th width='9%'>Cuando</th><th>Evento</th><th>Petici&oacute;n</th><th width='10%'>Donde</th><th width='10%'>Cliente</th></tr>";
            // The loop runs backwards so the newest event is first, while the first column keeps
            // the list index, so the top row has the highest number.
            for (int i = c.eventos.size()-1; i >= 0; i--) {
                pantalla += "<tr><td>" + i + "</td><td>" + c.eventos.get(i).pid + "</td><td>" + c.eventos.get(i).cuando + "</td><td>" + texto_html(c.eventos.get(i).evento) + "</td><td>" + texto_html(c.eventos.get(i).peticion) + "</td><td>" + texto_html(c.eventos.get(i).donde) + "</td><td>" + texto_html(c.eventos.get(i).cliente) + "</td></tr>";
            }
            pantalla += "</table>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return pantalla;
    }

    /**
     * Shows the advanced-search state of f_ba and the result state of f_res for client 0,
     * refreshing every second like the events screen.
     */
    String pantalla_debug_F_ba(P p) {

        p.donde("D (pantalla_debug_F_ba)");
        Cli c = Ser.cli[0];
        c.pantalla_actual = "Pantalla Fdad ba";

        String pantalla = "";

        try {
            D.debug(p.ci(), "#debug", "<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla = "<script id='javascript_local'>\n" + "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n";

            // Programar un recargar al cabo de 1 segundo
            pantalla += "\t\tvar variables = 'DEBUG. Pantalla debug Fdad BA.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.proCorto.==.true.XXUIUXX.auto.==.true';\n" +
                    "\t\ttemporizador = setTimeout(function() { peticion(variables, 0); }, 1000);\n";

            pantalla += "}" + "\n\n\n</script>\n\n\n";

            pantalla += c.pant.cab(p.c(), "DEBUG. Búsqueda avanzada<br>" + Fecha.hora(p.c()), false) +  "<br>";

            pantalla += "<table align='center'><tr onClick='peticion(\"DEBUG. Pantalla debug Fdad BA.XXUIUXX.evento.==.DEBUG. Pantalla Fdad res.XXUIUXX.donde.==." + p.donde + "\")' style='cursor:pointer'><td align='center'><img src='graficos/tools_negro.png' style='width:1.2em'></td><td>Recargar</td></tr></table><br>";
            // Every f_res array is indexed by f_res.nivel, so nivel must be a valid index; if a
            // lookup throws, the += never completes and the returned page holds only the script
            // and header.
            pantalla += "<table align='center' width='97%' border=0>" +
                    "<td width='30%'></td><td></td></tr>" +
                    "<td><b>BD ID activa:</b></td><td>" + c.bd_id_activa + "</td></tr>" +
                    "<td colspan=2><hr></td></tr>" +
                    "<td><b>BA ID:</b></td><td>" + c.f_ba.ba_id + "</td></tr>" +
                    "<td><b>BA pre:</b></td><td>" + c.f_ba.ba_pre + "</td></tr>" +
                    "<td><b>BA tabla ID:</b></td><td>" + c.f_ba.tabla_id + "</td></tr>" +
                    "<td><b>BA tabla pre:</b></td><td>" + c.f_ba.tabla_pre + "</td></tr>" +
                    "<td><b>BA campo datos:</b></td><td>" + c.f_ba.campo_datos + "</td></tr>" +
                    "<td><b>BA campo ID:</b></td><td>" + c.f_ba.campo_id + "</td></tr>" +
                    "<td><b>BA campo pre:</b></td><td>" + c.f_ba.campo_pre + "</td></tr>" +
                    "<td><b>BA campo tipo:</b></td><td>" + c.f_ba.campo_tipo + "</td></tr>" +
                    "<td><b>BA condición:</b></td><td>" + c.f_ba.condicion + "</td></tr>" +
                    "<td><b>BA condición modular:</b></td><td>" + c.f_ba.condicion_modular + "</td></tr>" +
                    "<td><b>BA condición modular valores:</b></td><td>" + c.f_ba.condicion_modular_valores.length + "</td></tr>" +
                    "<td><b>BA valor modo:</b></td><td>" + c.f_ba.valor_modo + "</td></tr>" +
                    "<td><b>BA valor fecha:</b></td><td>" + c.f_ba.valor_fecha + "</td></tr>" +
                    "<td><b>BA valor número:</b></td><td>" + c.f_ba.valor_numero + "</td></tr>" +
                    "<td><b>BA valor texto:</b></td><td>" + c.f_ba.valor_texto + "</td></tr>" +
                    "<td><b>BA buscar:</b></td><td>" + c.f_ba.buscar + "</td></tr>" +
                    "<td colspan=2><hr></td></tr>" +
                    "<td><b>Buscar:</b></td><td>" + c.f_res.buscar + "</td></tr>" +
                    "<td><b>Nivel:</b></td><td>" + c.f_res.nivel + "</td></tr>" +
                    "<td><b>Tabla ID[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.tabla_id[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Tabla pre[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.tabla_pre[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg ID[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.reg_id[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg pre[" + c.f_res.nivel + "]</b>:</td><td>" + c.f_res.reg_pre[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg punt[" + c.f_res.nivel + "]</b>:</td><td>" + c.f_res.reg_punt[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Orden[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.orden[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Orden explica[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.orden_explica[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>SQL[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.sql[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Condición[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.condi[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Condición universal:</b></td><td>" + c.f_res.condi_universal + "</td></tr>" +
                    "<td><b>Condición universal:</b></td><td>" + c.f_res.condi_universal + "</td></tr>" +
                    "</table>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return pantalla;
    }

    /**
     * Same search-state table as pantalla_debug_F_ba, with a scroll restore in inicio and a
     * refresh request named "DEBUG. Pantalla Fdad res".
     */
    String pantalla_debug_F_res(P p) {

        p.donde("D (pantalla_debug_F_res)");
        Cli c = Ser.cli[0];
        c.pantalla_actual = "Pantalla Fdad res";

        String pantalla = "";

        try {
            D.debug(p.ci(), "#debug", "<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla = "<script id='javascript_local'>\n" + "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" + Device.pantalla_scrollTo(p.c());

            // Programar un recargar al cabo de 1 segundo
            pantalla += "\t\tvar variables = 'DEBUG. Pantalla Fdad res.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.proCorto.==.true.XXUIUXX.auto.==.true';\n" +
                    "\t\ttemporizador = setTimeout(function() { peticion(variables, 0); }, 1000);\n";

            pantalla += "}" + "\n\n\n</script>\n\n\n";

            pantalla += c.pant.cab(p.c(), "DEBUG. " + Fecha.hora(p.c()), false) + "<br>";

            // Only the length of condicion_modular_valores is printed, not its contents;
            // variables_debug prints the full array.
            pantalla += "<table align='center' width='97%' border=0>" +
                    "<td width='30%'></td><td></td></tr>" +
                    "<td><b>BD ID activa:</b></td><td>" + c.bd_id_activa + "</td></tr>" +
                    "<td><b>BA ID:</b></td><td>" + c.f_ba.ba_id + "</td></tr>" +
                    "<td><b>BA pre:</b></td><td>" + c.f_ba.ba_pre + "</td></tr>" +
                    "<td><b>BA tabla ID:</b></td><td>" + c.f_ba.tabla_id + "</td></tr>" +
                    "<td><b>BA tabla pre:</b></td><td>" + c.f_ba.tabla_pre + "</td></tr>" +
                    "<td><b>BA campo datos:</b></td><td>" + c.f_ba.campo_datos + "</td></tr>" +
                    "<td><b>BA campo ID:</b></td><td>" + c.f_ba.campo_id + "</td></tr>" +
                    "<td><b>BA campo pre:</b></td><td>" + c.f_ba.campo_pre + "</td></tr>" +
                    "<td><b>BA campo tipo:</b></td><td>" + c.f_ba.campo_tipo + "</td></tr>" +
                    "<td><b>BA condición:</b></td><td>" + c.f_ba.condicion + "</td></tr>" +
                    "<td><b>BA condición modular:</b></td><td>" + c.f_ba.condicion_modular + "</td></tr>" +
                    "<td><b>BA condición modular valores:</b></td><td>" + c.f_ba.condicion_modular_valores.length + "</td></tr>" +
                    "<td><b>BA valor modo:</b></td><td>" + c.f_ba.valor_modo + "</td></tr>" +
                    "<td><b>BA valor fecha:</b></td><td>" + c.f_ba.valor_fecha + "</td></tr>" +
                    "<td><b>BA valor número:</b></td><td>" + c.f_ba.valor_numero + "</td></tr>" +
                    "<td><b>BA valor texto:</b></td><td>" + c.f_ba.valor_texto + "</td></tr>" +
                    "<td><b>BA buscar:</b></td><td>" + c.f_ba.buscar + "</td></tr>" +
                    "<td colspan=2><hr></td></tr>" +
                    "<td><b>Buscar:</b></td><td>" + c.f_res.buscar + "</td></tr>" +
                    "<td><b>Nivel:</b></td><td>" + c.f_res.nivel + "</td></tr>" +
                    "<td><b>Tabla ID[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.tabla_id[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Tabla pre[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.tabla_pre[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg ID[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.reg_id[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg pre[" + c.f_res.nivel + "]</b>:</td><td>" + c.f_res.reg_pre[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Reg punt[" + c.f_res.nivel + "]</b>:</td><td>" + c.f_res.reg_punt[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Orden[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.orden[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Orden explica[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.orden_explica[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>SQL[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.sql[c.f_res.nivel] + "</td></tr>" +
                    "<td valign='top'><b>Condición[" + c.f_res.nivel + "]:</b></td><td>" + c.f_res.condi[c.f_res.nivel] + "</td></tr>" +
                    "<td><b>Condición universal:</b></td><td>" + c.f_res.condi_universal + "</td></tr>" +
                    "<td><b>Condición universal:</b></td><td>" + c.f_res.condi_universal + "</td></tr>" +
                    "</table>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return pantalla;
    }

    /**
     * Renders a reload button followed by the debug sub-screen of client 0's PDF results object.
     */
    String pantalla_objetos(P p) {

        p.donde("D (pantalla_objetos)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "Pantalla objetos";

        try {
            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla =
                    "<script id='javascript_local'>\n" +
                            "function inicio() {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            "}" +
                            "\n\n\n</script>\n\n\n" +

                            c.pant.cab(p.c(), "Objetos", ",menu,buscar,", false) +

                            // Recargar el listado
                            "<br><input type='button' onClick='peticion(\"DEBUG. Pantalla objetos.XXUIUXX.evento.==.Pulsación botón RECARGAR.XXUIUXX.donde.==." + p.donde + "\")' value='Recargar'><br><hr><br>";

            // PDF resultados
            pantalla += Ser.cli[0].f_pdf_resultados.sub_pantalla_debug(p.c()) + "<hr>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }
        return pantalla;
    }

    /**
     * Starts pruebas_proLargo on a new thread and returns the page at once, so the caller gets the
     * page while the long process keeps running.
     */
    static String pantalla_pruebas_proLargo(P p) {

        p.donde("D (pantalla_pruebas_proLargo)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        try {
            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // Mandar a correr a un hilo para poder devolver esta pantalla de vuelta
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // A Thread built without a Runnable does nothing in super.run(), so only
                    // pruebas_proLargo does work here.
                    super.run();
                    pruebas_proLargo(p.c());
                }
            };
            // The thread is started before the page string is built, so the process may already be
            // sending updates before the page with div_info is shown.
            thread.start();

            pantalla = "<script id='javascript_local'>\n" + "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "}\n\n\n" +
                    "</script>\n\n\n" +

                    c.pant.cab(p.c(), "Pruebas", false) +   // Cabecera
                    "<br><br><div id='div_info' align='center'></div>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }
        return pantalla;
    }

    /**
     * Builds a test page with a header, an alert button and 2000 numbered lines ending with
     * ".FIN", useful for checking large page loads.
     */
    static String pantalla_pruebas_1(P p) {
        p.donde("D (pantalla_pruebas_1)");

        Cli c = Ser.cli[p.pd.cid];

        // FUNCION INICIO ===
        String salida =
                "<script id='javascript_local'>" + "function inicio() {\n" +
                        "\thtml_cargado(0, '" + p.donde + "');\n" + "}" +
                        "</script>" +

                        c.pant.cab(p.c(), "Prueba 1", false) +   // Cabecera
                        "<br><br><input type='button' onClick='alert(\"Has pulsado el botón\")' value='Botón. Pulsame'><br><br><hr><br>";

        salida += "Total líneas: <b>2000</b>.<br>";
        // Lines are numbered i + 1, so they run from 1 to 2000.
        for (int i = 0; i < 2000; i++) {
            salida += "Esta es la línea número <b>" + (i + 1) + "</b>.<br>";
        }

        salida += ".FIN<br>";

        return salida;
    }

    /**
     * Same 2000-line test page without a header, recorded under the same donde label as
     * pantalla_pruebas_1.
     */
    static String pantalla_pruebas_2(P p) {
        p.donde("D (pantalla_pruebas_1)");

        // FUNCION INICIO ===
        String salida =
                "<script id='javascript_local'>" + "function inicio() {\n" +
                        "\thtml_cargado(0, '" + p.donde + "');\n" + "}" +
                        "</script>" +

                        "<br><br><input type='button' onClick='alert(\"Has pulsado el botón\")' value='Botón. Pulsame'><br><br><hr><br>";

        salida += "Total líneas: <b>2000</b>.<br>";
        for (int i = 0; i < 2000; i++) {
            salida += "Esta es la línea número <b>" + (i + 1) + "</b>.<br>";
        }

        salida += ".FIN<br>";

        return salida;
    }

    /**
     * Renders client 0's CSV import state and reloads itself every 1500 ms until the Parar button
     * is pressed.
     */
    String pantalla_visor_CSV_importar(P p) {

        p.donde("D (pantalla_visor_CSV_importar)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "Pantalla visor CSV importar";
        // The table reads client 0, whatever client asked, while pantalla_actual is set on the
        // calling client.
        Cli c0 = Ser.cli[0];

        D.debug(p.ci(), "#visor_CSV", "Entrando");

        try {

            // FUNCION INICIO
            pantalla = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    Device.pantalla_scrollTo(p.c()) +
                    "\ttemporizador = setTimeout(recargar, 1500);\n" +
                    "\tdocument.getElementById('start_stop').focus();\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "function accion() {\n" +
                    "\tvar boton = document.getElementById('start_stop');\n" +
                    "\tif (boton.value == 'Parar') {\n" +
                    "\t\tclearTimeout(temporizador);\n" +
                    "\t\tdocument.getElementById('start_stop').value = 'Recargar';\n" +
                    "\t} else {\n" +
                    "\t\tdocument.getElementById('start_stop').value = 'Parar';\n" +
                    "\t\tinicio();\n" +
                    "\t}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "function recargar() {\n" +
                    "\tpeticion('DEBUG. Pantalla visor CSV importar.XXUIUXX.evento.==.*Pulsación botón RECARGAR.XXUIUXX.donde.==." + p.donde + "')\n" +
                    ";}" +
                    "\n\n\n</script>\n\n\n" +

                    c.pant.cab(p.c(), "Visor CSV importar", true) +   // Cabecera
                    "<br><br>" + Fecha.fecha_hora() + "&nbsp;&nbsp;&nbsp;&nbsp;" +
                    "<input id='start_stop' type='button' onClick='accion()' value='Parar'>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;" +
                    "<br><br>" +

                    "<hr><br>" +

                    "<table width='96%' align='center'>\n" +
                    "<tr><td width='25%'><b>C:</b></td><td>" + c0 + "</td></tr>\n" +
                    "<tr><td><b>Path archivo:</b></td><td>" + c0.csv.path_archivo + "</td></tr>\n" +
                    "<tr><td><b>Path:</b></td><td>" + c0.csv.path + "</td></tr>\n" +
                    "<tr><td><b>Archivo:</b></td><td>" + c0.csv.archivo + "</td></tr>\n" +
                    "<tr><td><b>Codificación:</b></td><td>" + c0.csv.codificacion + "</td></tr>\n" +
                    "<tr><td width='30%'><b>A donde:</b></td><td>" + c0.csv.adonde + "</td></tr>\n" +
                    "<tr><td><b>Añadir:</b></td><td>" + c0.csv.append + "</td></tr>\n" +
                    "<tr><td><b>Modo:</b></td><td>" + c0.csv.modo + "</td></tr>\n" +
                    "<tr><td><b>Tabla ID:</b></td><td>" + c0.csv.tabla_id + "</td></tr>\n" +
                    "<tr><td><b>Tabla pre:</b></td><td>" + c0.csv.tabla_pre + "</td></tr>\n" +
                    "<tr><td><b>Tabla alias:</b></td><td>" + c0.csv.tabla_alias + "</td></tr>\n" +
                    "<tr><td><b>Campos primera línea:</b></td><td>" + c0.csv.campos_primera_linea + "</td></tr>\n" +
                    "</table>"
            ;
        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return pantalla;
    }

    /**
     * Shows the static dialog flags and client 0's screen, process and result state, then every
     * entry of its memoria list, refreshing every 1500 ms with the same Parar and Recargar toggle
     * as the CSV viewer.
     */
    String pantalla_visor_memoria_atras(P p) {

        p.donde("D (pantalla_visor_memoria_atras)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "DEBUG. Pantalla memoria atras";
        Cli c0 = Ser.cli[0];
        try {
            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // FUNCION INICIO
            pantalla = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    Device.pantalla_scrollTo(p.c()) +
                    "\ttemporizador = setTimeout(recargar, 1500);\n" +
                    "\tdocument.getElementById('start_stop').focus();\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "function accion() {\n" +
                    "\tvar boton = document.getElementById('start_stop');\n" +
                    "\tif (boton.value == 'Parar') {\n" +
                    "\t\tclearTimeout(temporizador);\n" +
                    "\t\tdocument.getElementById('start_stop').value = 'Recargar';\n" +
                    "\t} else {\n" +
                    "\t\tdocument.getElementById('start_stop').value = 'Parar';\n" +
                    "\t\tinicio();\n" +
                    "\t}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "function recargar() {\n" +
                    "\tpeticion('DEBUG. Pantalla visor memoria atras.XXUIUXX.evento.==.*Pulsación botón RECARGAR.XXUIUXX.proCorto.==.true</b>.XXUIUXX.donde.==." + p.donde + "');\n" +
                    "}" +
                    "\n\n\n</script>\n\n\n" +

                    c.pant.cab(p.c(), "Memoria atrás", ",menu,", false) + "<br>" +
                    Fecha.fecha_hora() + "&nbsp;&nbsp;&nbsp;&nbsp;" +
                    "<input id='start_stop' type='button' onClick='accion()' value='Parar'>" +
                    "<br>" +

                    "<hr>" +

                    "<table width='96%'>" +
                    "<tr><td width='30%'><b>Diálogo normal abierto:</b></td><td>" + Ser.dialogo_normal_abierto + "</td></tr>" +
                    "<tr><td><b>Calendario abierto:</b></td><td>" + Ser.calendario_abierto + "</td></tr>" +
                    "<tr><td><b>Pantalla actual:</b></td><td>" + c0.pantalla_actual + "</td></tr>" +
                    "<tr><td><b>Proceso actual:</b></td><td>" + c0.peticion_actual + "</td></tr>" +
                    "<tr><td><b>Proceso cancelable:</b></td><td>" + c0.proceso.proceso_cancelable + "</td></tr>" +
                    "<tr><td><b>Pantalla apéndice:</b></td><td>" + c0.pantalla_apendice + "</td></tr>" +
                    "<tr><td><b>Resultados volver:</b></td><td>" + c0.f_res.resultados_volver + "</td></tr>" +
                    "<tr><td><b>Resultados nivel:</b></td><td>" + c0.f_res.nivel + "</td></tr>" +
                    "<tr><td><b><u>Memoria tamaño:</u></b></td><td>" + c0.memoria.size() + "</td></tr>"
            ;

            // The memory list is printed from the last index down, so the newest entry appears
            // first with its original index.
            for (int i = c0.memoria.size() - 1; i >= 0; i--) {
                pantalla += "<tr><td valign='top'><b>I:</b> " + i + ". <b>Memoria:</b></td><td>" + c0.memoria.get(i) + "</td></tr>";
            }

            pantalla += "</table><br><br>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }
        return pantalla;
    }

    /**
     * Renders a menu of three buttons that open the memory viewer, the CSV import viewer and the
     * SharedPreferences screen.
     */
    String pantalla_visores_menu(P p) {

        p.donde("D (pantalla_visores_menu)");
        String pantalla = "";
        Cli c = Ser.cli[p.pd.cid];
        c.pantalla_actual = "DEBUG. Pantalla visores menu";

        try {

            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // FUNCION INICIO ===
            pantalla =
                    "<script id='javascript_local'>\n" +
                            "function inicio() {\n" +
                            "\thtml_cargado(0, '" + p.donde + "');\n" +
                            "}" +
                            "\n\n\n</script>\n\n\n" +

                            c.pant.cab(p.c(), "Debug visores", ",menu,", false) +   // Cabecera

                            "<br><br><input type='button' onClick='peticion(\"DEBUG. Pantalla visor memoria atras.XXUIUXX.evento.==.Pulsación botón MEMORIA ATRAS.XXUIUXX.donde.==." + p.donde + "\")' value='Memoria atrás'>" +
                            "<br><br><input type='button' onClick='peticion(\"DEBUG. Pantalla visor CSV importar.XXUIUXX.evento.==.Pulsación botón CSV IMPORTAR VISOR.XXUIUXX.donde.==." + p.donde + "\")' value='CSV importar'>" +
                            "<br><br><input type='button' onClick='peticion(\"Pantalla Sharedpreferences ver.XXUIUXX.evento.==.Pulsación botón SHAREDPREFERENCES VISOR.XXUIUXX.donde.==." + p.donde + "\")' value='SharedPreferences'>" +
                            "<br><br>";

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return pantalla;
    }

    /**
     * Returns "DIALOGO:" followed by the numbers 0 to 49999, each followed by a semicolon, ending
     * with "49999;", a large response for testing.
     */
    String peticion_ajax(P p) {
        p.donde("D (peticion_ajax)");

        String informe = "";
        for (int i=0;i<50000;i++) {
            informe += i+";";
        }

        return "DIALOGO:" + informe;
    }

    /**
     * Runs a test process of 180 one-second steps, about three minutes, sending the step number
     * through SO.crupier each second between proceso_start and proceso_stop.
     */
    static String pruebas_proLargo(P p) {
        p.donde("D (pruebas_proLargo)");

        Cli c = Ser.cli[p.pd.cid];

        try {
            D.debug(p.ci(), "","<u>ENTRANDO</u>");

            // The process is started with true before the loop, and proceso_stop is called only
            // after all 180 steps.
            c.proceso.proceso_start(p.c(), true);

            String crupier;
            for (int i=0;i<180;i++) {

                try {
                    // An interrupted or failed sleep is ignored and the loop moves on at once, so
                    // the run can be shorter than 180 seconds.
                    Thread.sleep(1000);
                } catch (Exception exce) {
                    // Si algo falla, no nos preocupamos
                }

                crupier = i+"";
                // Each step sends its index as text, "0" through "179".
                SO.crupier(p.c(), crupier, false);
            }

            c.proceso.proceso_stop();

        } catch (Exception ex) {
            D.error_Exception(p.c(), ex, false);
        }

        return "";
    }

    /**
     * String.valueOf turns null into "null", then htmlEncode escapes HTML special characters:
     * "a<b" becomes "a&lt;b".
     */
    private static String texto_html(Object valor) {
        return TextUtils.htmlEncode(String.valueOf(valor));
    }

    /**
     * Returns a one-line HTML summary of the client's database ids, client data, search and result
     * state at the current f_res.nivel, and screen and process flags; every per-level array must
     * have an entry at that index.
     */
    static String variables_debug(P p) {
        p.donde("D (variables_debug)");

        Cli c = Ser.cli[p.pd.cid];

        return "=============== " +
                "<b>VARIABLES DEBUG:</b> " +
                "<font size=-1 color=#6b6b6b>" +
                "_____<b>BD ID activa:</b> " + c.bd_id_activa + "." +
                "_____<b>BD ID trabajo:</b> " + c.bd_id_trabajo + "." +
                "_____<b>Cliente ID:</b> " + p.pd.cid + "." +
                "_____<b>Cliente:</b> " + p.pd.cliente + "." +
                "_____<b>Nivel:</b> " + c.f_res.nivel + "." +
                "_____<b>Operación:</b> " + c.operaciones.operacion + "." +
                "_____<b>Tabla ID[" + c.f_res.nivel + "]:</b> " + c.f_res.tabla_id[c.f_res.nivel] + " (" + c.f_res.tabla_pre[c.f_res.nivel] + ")." +
                "_____<b>Buscar:</b> " + c.f_res.buscar + "." +
                "_____<b>Condi[" + c.f_res.nivel + "]:</b> " + c.f_res.condi[c.f_res.nivel] + "." +
                "_____<b>SQL[" + c.f_res.nivel + "]:</b> " + c.f_res.sql[c.f_res.nivel] + "." +
                "_____<b>Búsqueda avanzada ID:</b> " + c.f_ba.ba_id + "." +
                "_____<b>Condición modular:</b> " + c.f_ba.condicion_modular + "." +
                "_____<b>Condición modular valores:</b> " + Arrays.toString(c.f_ba.condicion_modular_valores) + "." +
                "_____<b>Listado punt[" + c.f_res.nivel + "]:</b> " + c.f_res.listado_punt[c.f_res.nivel] + "." +
                "_____<b>Reg ID[" + c.f_res.nivel + "]:</b> " + c.f_res.reg_id[c.f_res.nivel] + "." +
                "_____<b>Reg ID vengo[" + c.f_res.nivel + "]:</b> " + c.f_res.reg_id_vengo[c.f_res.nivel] + "." +
                "_____<b>Reg punt[" + c.f_res.nivel + "]:</b> " + c.f_res.reg_punt[c.f_res.nivel] + "." +
                "_____<b>Resultados[" + c.f_res.nivel + "]:</b> " + c.f_res.resultados[c.f_res.nivel] + "." +
                "_____<b>Pantalla actual:</b> " + c.pantalla_actual + "." +
                "_____<b>Pantalla pedidora:</b> " + c.pantalla_pedidora + "." +
                "_____<b>Petición actual:</b> " + c.peticion_actual + "." +
                "_____<b>Operación:</b> " + c.operaciones.operacion + "." +
                "_____<b>Proceso cancelable:</b> " + c.proceso.proceso_cancelable + "." +
                "_____<b>Proceso en curso:</b> " + c.proceso.proceso_en_curso + "." +
                "_____<b>res.visor_listado[" + c.f_res.nivel + "]:</b> " + c.f_res.visor_listado[c.f_res.nivel] + "." +
                "_____" +
                "</font>";
    }

}
