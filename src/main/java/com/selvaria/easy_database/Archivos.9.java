package com.selvaria.easy_database;
import java.util.ArrayList;

public class Archivos {

    // Screen shown while the obfuscated CSV file is generated in a background thread.
    String pantalla_CSV_ofuscando(P p) {
        String pantalla = "";
        p.donde("Archivos (pantalla_CSV_ofuscando)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantallal CSV ofuscando";
        try {
            cli.ofuscar_path_archivo = cli.g.valor(p.c(), "valor");
            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Path archivo:</b> " + cli.ofuscar_path_archivo);
            cli.ofuscar_path_archivo = cli.g.valor(p.c(), "path");
            if (!cli.ofuscar_path_archivo.endsWith(".csv") && !cli.ofuscar_path_archivo.endsWith(".CSV")) {
                cli.ofuscar_path_archivo = cli.ofuscar_path_archivo + ".csv";
            }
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
                    + path_humanizar(p.c(), cli.ofuscar_path_archivo + "/" + cli.ofuscar_archivo_ofuscado)
                    + "</span></td></tr></table><br>";
            ArrayList lista = new ArrayList<>();
            lista.add("<td class='boton b_azul' onClick='peticion(\"Archivo CSV ver.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n ARCHIVO CSV VER.XXUIUXX.path_archivo.==."
                    + cli.ofuscar_path_archivo + "/" + cli.ofuscar_archivo_ofuscado
                    + ".XXUIUXX.tipo.==.texto.XXUIUXX.titulo.==." + cli.g.lg(p.c(), "archivo_galimatias")
                    + ".XXUIUXX.donde.==." + p.donde
                    + "\")'><table align='center'  width='100%'><tr><td align='center' style='width:2.4em'><img src='graficos/gafas_blanco.png' style='width:2.3em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "Archivo_ver") + "</td></tr></table></td>\n\n");
            lista.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n archivo ofuscado Compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==."
                    + cli.ofuscar_path_archivo + "/" + cli.ofuscar_archivo_ofuscado + ".XXUIUXX.donde.==." + p.donde
                    + "\");'><table align='center'  width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/enviar.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>"
                    + cli.g.lg(p.c(), "Enviar_copia_email") + "</td></tr></table></td>\n\n");
            pantalla = pantalla + cli.g.tabla_html_botones(p.c(), 0, lista, 1, 1.0, "");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return pantalla;
    }

    String pantalla_carpeta_importando(P p) {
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
        if (cli.g.valor(p.c(), "cantidad").equals("1")) {
            texto_boton = "Escoger archivo";
            multiple = "";
        } else {
            multiple = " multiple";
            texto_boton = "Escoger archivos";
        }
        new Device();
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
        return path_humanizar(p.c(), path, true);
    }

    // Replaces storage roots with readable names; with html, also marks separators for display.
    String path_humanizar(P p, String path, boolean html) {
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
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
