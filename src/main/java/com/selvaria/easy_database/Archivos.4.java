package com.selvaria.easy_database;
import android.database.Cursor;
import android.text.TextUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Archivos {

    // Texto para una cadena JS entre comillas dobles dentro de un atributo HTML
    private static String js_attr(String s) {
        return TextUtils.htmlEncode(s.replace("\\", "\\\\").replace("\"", "\\\""));
    }

    String archivo_texto_2_string(P p, String path_sin_ruta_sd) {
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

            for (long readNum; (readNum = in.read(buf)) != -1; ) {
                List<Byte> bytes = new ArrayList<>();

                total += readNum;
                for (int a = 0; a < (int) readNum; a++) {
                    // Los bytes 0..9 se descartan como basura
                    if (buf[a] > 9 || buf[a] < 0) {
                        if (buf[a] > mayor) mayor = buf[a];
                        bytes.add(buf[a]);
                    } else contBasura++;
                }

                byte[] limpio = list_2array(bytes);
                fos.write(limpio, 0, limpio.length);
            }

            in.close();
            fos.close();

            fnuevo.renameTo(new File(path_archivo + "_limpio"));

            D.debug(p.ci(), "#ftl", "Cont: " + total + ". Basura: " + contBasura + ". Mayor: " + mayor + ". Tamaño: " + size);
        } catch (Exception e) {}

        double ti_tf = (Fecha.timestamp() - ti) / 1000.0;

        D.debug(p.ci(), "#ftl", "<b>Tiempo:</b> " + ti_tf + ". <b>Path archivo:</b> " + path_archivo);
    }

    void archivos_arrayList_guardar(P p) {
        p.donde("Archivos (archivos_arrayList_guardar)");
        Cli cli = Ser.cli[p.pd.cid];

        AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '" + Ser.fs_files.archivosList.size() + "<br>" + cli.g.lg(p.c(), "grabando") + "...');");

        Ser.bd_sys.ini(p.c());
        Ser.bd_sys.db.beginTransaction();

        for (String sql: Ser.fs_files.archivosList) Ser.bd_sys.db.execSQL(sql);

        Ser.bd_sys.db.setTransactionSuccessful();
        Ser.bd_sys.db.endTransaction();

        Ser.fs_files.archivosList.clear();
    }

    void archivos_buscar_th(P p, boolean esperar) {
        if (Ser.fs_files.bd_archivos_buscando) return;
        p.donde("Archivos (archivos_buscar_th)");
        Cli cli = Ser.cli[p.pd.cid];
        p.tipo = "Sistema";

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    D.debug(p.ci(), "#fibus000", "<u>ENTRANDO</u>. <b>Buscando:</b> " + Ser.fs_files.bd_archivos_buscando);
                    Ser.fs_files.bd_archivos_buscando = true;

                    AA.aa.jrun(p.c(), "fg_id_ocultar('img_archivos_lupa_buscar')");
                    AA.aa.jrun(p.c(), "fg_id_ver('img_archivos_lupa_buscando', '" + p.donde + "')");
                    AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '0')");
                    if (esperar) Thread.sleep(2000);

                    Ser.fs_files.ini();
                    D.debug(p.ci(), "#fibus000", "AQUI");

                    // Todos los archivos marcados como desaparecidos
                    Ser.bd_sys.sql(p.c(), "UPDATE archivos SET archivo_existe = 'No'");
                    long ti = Fecha.timestamp();

                    // Archivos ALMACENAMIENTO_INTERNO_COMPARTIDO
                    archivos_recorrer_recursivo(p.c(), Device.almacenamiento_interno_compartido_path(), 1);

                    // Archivos TARJETA_SD
                    archivos_recorrer_recursivo(p.c(), Device.almacenamiento_tarjeta_SD_path(p.c()), 1);
                    archivos_arrayList_guardar(p.c());

                    // Borrar archivos marcados como "No"
                    Ser.bd_sys.sql(p.c(), "DELETE FROM archivos WHERE (archivo_existe = 'No')");
                    Cursor cur = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos");
                    int cantidad_arch = cur.getCount();

                    long tf = Fecha.timestamp();
                    double ti_tf = (tf - ti) / 100;

                    D.debug(p.ci(), "#fibus000", "<b>Tiempo:</b> " + ti_tf + ". <b>Archivos:</b> " + Ser.fs_files.archivos_cont + ". <b>Archivos contador:</b> " + Ser.fs_files.archivos_interes_cont + ". <b>Archivos BD:</b> " + cantidad_arch + ". <b>Repetidos:</b> " + Ser.fs_files.archivo_repetido + ". <b>Profundidad:</b> " + Ser.fs_files.profundidad_max + ". <b>Carpetas:</b> " + Ser.fs_files.carpetas);

                    Ser.fs_files.carpetas_total = Ser.fs_files.carpetas;
                    Ser.fs_files.archivos_total = Ser.fs_files.archivos_interes_cont;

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

                String sql = "SELECT * FROM archivos WHERE (nombre LIKE '" + BD.BDst(p.c(), archivoLimpio) + "')";
                cur = Ser.bd_sys.sql_res(p.c(), sql);
                int cantidad = cur.getCount();

                String nombre = "";
                String path = "";
                boolean existe = false;

                D.debug(p.ci(), "#fi1_detect1", "Miramos si la línea es un archivo existente. <b>I:</b> " + a + ". <b>Línea:</b> " + archivoLimpio + ". <b>SQL:</b> " + sql + ". <b>Cantidad:</b> " + cantidad);

                if (cantidad > 0) { // Comprobar si el archivo existe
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

                if (existe) {
                    String thumb, dl, ancho;
                    String tipo = archivo_get_tipo(nombre);

                    // Añade la información del archivo
                    cli.f_res.reg_archivos.add(archivoLimpio);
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

                    String path_mensaje = path_humanizar(p.c(), path + "/") + "<b>" + nombre + "</b>";
                    html += "<td style='cursor:pointer; width:2.1em' align='center' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(path_mensaje) + "\")'><img src='graficos/" + rojo_color_defecto + "' style='width:1.5em'></td>";
                    html += "<td style='cursor:pointer; width:2em' align='center' onClick='peticion(\"ARCHIVOS. Archivo dialogo menu" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón ARCHIVO TRES PUNTOS VERTICALES" + ".XXUIUXX." + "path" + ".==." + path + ".XXUIUXX." + "archivo" + ".==." + nombre + ".XXUIUXX." + "path_archivo" + ".==." + path_archivo + ".XXUIUXX." + "peticion_sig" + ".==." + "Resultados: Ver" + ".XXUIUXX." + "tipo" + ".==." + tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><img src='graficos/submenu_solido.png' style='width:1.4em'></td>";

                    html += "</tr>";
                } else { //Miramos si se trata de un error de texto
                    int colspan = 2;
                    if (cli.g.memo("cf_fichero_nombre_ver").equals("true")) colspan++;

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
        p.donde("Archivos (archivos_escoba_th)");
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
                    File[] fList = carpeta.listFiles();

                    for (File archivo: fList) {
                        String nombreth = archivo.getName();
                        if (nombreth.startsWith("thumbnail_")) {
                            String tb = nombreth.substring(10);
                            Archivo_datos ra = archivo_get_datos(p.c(), tb);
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
}
