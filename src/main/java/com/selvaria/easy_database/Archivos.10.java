package com.selvaria.easy_database;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Archivos {

    String subpantalla_archivos_buscar (P p) {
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
                puntero = Integer.parseInt(punt);
            }
            String condicion = Condicion.condicion_buscar_archivos(p.c(), buscar);
            String background_color_amarillo = "#ff7070";
            String color_fondo = cli.g.memo("background-color");
            if (color_fondo.equals("")) {
                color_fondo = "#FFFFFF";
            }
            String color_opuesto = cli.g.color_invertir(p.c(), color_fondo);
            if (color_opuesto.equals("#000000")) {
                background_color_amarillo = "#ff0000";
            }

            if (condicion.equals("")) {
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
                    if (cont == num_resultados_parte) {
                        style_border = "<tr>";
                    }
                    html += style_border;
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
                destBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true); //Reducir...
                destBitmap = Bitmap.createBitmap(destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(), matrix, true); //Reducir y rotar...
                File destFile = new File(path_thumbnail);
                FileOutputStream out = new FileOutputStream(destFile);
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
