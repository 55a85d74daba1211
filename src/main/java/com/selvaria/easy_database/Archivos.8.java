package com.selvaria.easy_database;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class Archivos {

    //@formatter:off


    /***
     * PANTALLA IMPORTAR ARCHIVO
     */
    String pantalla_archivo_s_importar(P p) {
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
            if (!FS_files.bd_archivos_buscando) {
                num_archivos = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos").getCount();
            }

            res = "<script id='javascript_local'>\n" +
                    "var archivos_resultados = -2;\n" +
                    "function inicio() {\n" +
                    "   var buscar = '" + archivo_buscar + "';\n" +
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
}
