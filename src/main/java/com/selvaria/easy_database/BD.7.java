package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class BD {

    // Cargar, crear y procesar Bases de Datos

    String pantalla_BD_info(P p) {   // Nombre, BD ID, cantidad de tablas y sus nombres
        String html = "";
        Cli cli;
        String resolver_peticion = "";

        p.donde("BD (pantalla_BD_info)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD info";

        BD_datos d = BD_get_datos(p.c(), cli.bd_id_trabajo);
        try {
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + d.id + ". <b>BD presentador:</b> " + d.presentador);

            resolver_peticion = "<script id='javascript_local'>\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '" + p.donde + "');\n" +
                                "}\n" +
                                "\n\n" +
                                "</script>\n\n\n" +
    
                                cli.pant.cab(p.c(), d.presentador + ": " + cli.g.lg(p.c(), "Info"), false);
    
            String query = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
            Cursor cu = Ser.bd_sys.sql_res(p.c(), query);
            cu.moveToFirst();
    
            cu.close();
    
            File file = new File(d.path + "/" + d.archivo);
            long size = file.length();
    
            resolver_peticion += "<br><br>" +
                                 "<div align='center'>" +
                                 cli.archivos.path_humanizar(p.c(), d.path + "/") + "<b>" + d.archivo + "</b><br><br>" +
                                 "<b>" + cli.g.lg(p.c(), "Nombre") + ":</b> " + d.presentador + "<br><br>" +
                                 "<b>BD ID:</b> " + d.id + "<br><br>" +
                                 "<b>BD alias:</b> " + d.alias + "<br><br>" +
                                 "<b>BD type:</b> " + BD_tipo(p.c(), d.id) + "<br><br>" +

                                 "<b>" + d.archivo + ":</b> " + cli.g.tamano(p.c(), size) + " <font style='font-size:80%'>(" + size + " bytes)</font><br><br>";

            BD_tablas_nu(p.c(), d.id);
            String sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            cu = sql_res(p.c(), sql, d.id);
            D.debug(p.ci(), "#contar", "Total: " + cu.getCount());
            int contar = 0;
            while (cu.moveToNext()) {
                contar++;
                String tabla_id = cu.getString(cu.getColumnIndex("tabla_id"));
                String presentador = cu.getString(cu.getColumnIndex("presentador"));
                html += "<tr><td>" + contar + "</td><td style='word-wrap:break-word;word-break:break-all;'>" + tabla_id + "</td><td style='word-wrap:break-word;word-break:break-all;'>" + presentador + "</td></tr>";
            }
            cu.close();
            resolver_peticion += "<b>" + cli.g.lg(p.c(), "Tablas") + ":</b> " + contar + "<br>";
            if (contar > 0) {
                html = "<tr><th>#</th><th>ID</th><th>" + cli.g.lg(p.c(), "Nombre") + "</th></tr>" + html;
                html = "<table style='max-width:90%' cellpadding=5 border=1>" + html + "</table>";
                resolver_peticion += html;
            }
    
            resolver_peticion +=  "</div>";

        } catch (Exception exc) { D.error_Exception(p.c(), exc, false); }
        // Ante un error se devuelve lo construido hasta ese momento
        return resolver_peticion;
    }

    String pantalla_BD_menu(P p) { // Menú de la BD de trabajo
        Cli cli;
        String html;
        BD_datos d;
        boolean enviar_a_ftp = true;
        ArrayList<String> botones_tabla;
        
        p.donde("BD (pantalla_BD_menu)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD menu";
       
        // Si la petición trae bd_id, esa pasa a ser la BD de trabajo
        String bd_id = cli.g.valor(p.c(), "bd_id");
        if (!bd_id.equals("")) {
            cli.bd_id_trabajo = Integer.parseInt(bd_id);
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).alias;
        }
        
        d = BD_get_datos(p.c(), cli.bd_id_trabajo); 
        D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>BD presentador:</b> " + d.presentador + ". <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo);
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), "<font color='#ffbc5e'>" + d.presentador + "</font>", false) +
               
               "<br>";
        
        
        // Con una sola BD no se ofrece borrarla
        if (BDs_total(p.c()) <= 1) enviar_a_ftp = false; 
        
        // botones_tabla
        botones_tabla= new ArrayList<String>();

        // botones_tabla Ajustes
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='peticion(" + '"' + "Pantalla BD ajustes.XXUIUXX.evento.==.Pulsación botón BD info.XXUIUXX.donde.==." + p.donde + '"' + ")'>" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/config_bl.png' style='width:1.5em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Ajustes") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // Tablas, solo si la BD de trabajo es la activa
        if (cli.bd_id_trabajo == cli.bd_id_activa) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_tablas' onClick='peticion(" + '"' + "TABLAS. Pantalla tablas.XXUIUXX.evento.==.Pulsación botón Tablas.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + '"' + ")'>" +
                "<table align='center' style='width:100%'><tr>" +
                "<td align='center' style='width:2em'>" +
                "<img src='graficos/tabla_blanco.png' style='width:1.3em'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Tablas") + "</td>" +
                "</tr></table>" +
            "</td>\n\n");
        }

        // Backup del archivo DB
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla BD backup menu.XXUIUXX.evento.==.Pulsación botón BD BACKUP.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/pendrive_bl.png' style='width:1.5em'>\n" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Backup") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // botones_tabla información de la BD
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla BD info.XXUIUXX.evento.==.Pulsación botón BD info.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'><tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/info_blanco.png' style='width:1.4em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Info") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // Compartir archivo BD
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + d.path_archivo + ".XXUIUXX.presentador.==." + cli.g.jsp(d.presentador) + ".XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/enviar.png' style='width:1.7em'>\n" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Compartir") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");

        // FTP
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' onClick='peticion(" + '"' + "Pantalla FTP menu subir bajar.XXUIUXX.evento.==.Pulsación botón FTP.XXUIUXX.donde.==." + p.donde + '"' + ")'>\n" +
            "<table align='center' style='width:100%'>" +
            "<tr>" +
            "<td align='center' style='width:2em'>\n" +
            "<img src='graficos/servidor_blanco.png' style='width:1.3em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>FTP</td>" +
            "</tr>" +
            "</table>" +
        "</td>\n");


        
        // Descargar a dispositivo local (cliente web)
        if (p.pd.cliente.equals("Cliente web")) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_azul' onClick='fg_archivo_download(" + '"' + cli.g.url_encode(d.path_archivo) + '"' +  ", " + '"' + "descargar" + '"' + ")'>" +
                "<table align='center' style='width:100%'><tr>" +
                "<td align='center' style='width:2em'>\n" +
                "<img src='graficos/download_blanco.png' style='width:1.5em'>\n" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Descargar") + "</td>" +
                "</tr></table>" +
            "</td>\n");
        }
        
        // Botón borrar solo si hay más de una BD
        if (enviar_a_ftp) {
            botones_tabla.add(
            "<td valign='middle' " +
            "class='boton b_negro' onClick='peticion(" + '"' + "BD borrar.XXUIUXX.evento.==.*Pulsación botón BD BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + '"' + ")'" +
            ">" +
                "<table align='center' width='100%'><tr>" +
                "<td align='center' style='width:2em'>" +
                "<img src='graficos/delete_blanco.png' style='width:1.4em'>" +
                "</td>" +
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "borrar") + "</td>" +
                "</tr></table>" +
            "</td>");
        }
        
        html +=  cli.g.tabla_html_botones(p.c(), 95, botones_tabla, cli.g.tabla_columnas(p.c()), 5.0, "Menú");
        
        return html;
    }
    
    String pantalla_BD_nueva_nombre(P p) { // Pedir nombre a nueva BD
        Cli cli;
        String html;
        String peticion_tras;

        p.donde("Tablas (pantalla_BD_nueva_nombre)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD nueva nombre";
        
        String bd_tipo = cli.g.valor(p.c(), "tipo");

        if (bd_tipo.equals("business")) {
            peticion_tras = "EMPRESA. BD crear";
        }
        else {
            peticion_tras = "BD crear local";
        }
        
        D.debug(p.ci(), "#panb", "<u>ENTRANDO</u>. <b>Tipo:</b> " + bd_tipo + ". <b>Petición:</b> " + peticion_tras);
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "\tdocument.getElementById('input_bd_nombre').focus();\n" +
               "}\n" +
               "\n\n" +
               "function f_siguiente() {\n" +
               "\tvar bd_pre = document.getElementById('input_bd_nombre').value;\n" +
               "\tif (bd_pre != '') {\n" +
               "\t\tpeticion('" + peticion_tras + ".XXUIUXX.evento.==.*Pulsación botón SIGUIENTE.XXUIUXX.bd_pre.==.'+bd_pre+'.XXUIUXX.donde.==." + p.donde + ". function f_siguiente()');\n" +
               "\t}\n" +
               "}\n" +
               "\n\n" +
               "document.onkeypress = function (e) {\n" +
               "\te = e || window.event;\n" +
               "\tif (e.keyCode == 13) {\n" +
               "\t\tf_siguiente();\n" +
               "\t}\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "bd_crear"), true) +
               
               "<br>" +
               "<table align='center'  style='max-width:90%'>" +
               "<tr><td align='left'>" + cli.g.lg(p.c(), "Nombre") + ":</td></tr>" +
               "<tr><td><input type='text' id='input_bd_nombre' class='input_bonito'></td></tr>" +
               "</table>\n" +
               "<br><br>\n" +
               "<table align='center'>" +
               "<tr>" +
               "<td valign='middle' " +
               "class='boton b_azul' " +
               "onClick='f_siguiente()'>\n" +
                   "<table align='center' cellpadding='5'>" +
                   "<tr>\n" +
                   "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "siguiente") + "</td>\n" +
                   "<td align='center' style='width:1.6em'>\n" +
                   "<img src='graficos/next.png' style='width:1em'>\n" +
                   "</td>" +
                   "</tr>" +
                   "</table>" +
               "</td>" +
               "</tr>" +
               "</table>\n";
      
        return html;
    }    

    String pantalla_BD_nueva_tipo(P p) { // Pedir tipo de BD a crear (normal o empresa)
        ArrayList<String> botones_tabla;
        Cli cli;
        BD_datos d;
        String bd_pre, html, bd_id, parte, peticion_normal;

        p.donde("BD (pantalla_BD_nueva_tipo)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "BD nueva tipo";
        
        // Si la petición trae bd_id, esa pasa a ser la BD de trabajo
        bd_id = cli.g.valor(p.c(), "bd_id");
        if (!bd_id.equals("")) {
            cli.bd_id_trabajo = Integer.parseInt(bd_id);
            cli.bd_alias_trabajo = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).alias;
        }

        // Recordar presentador
        bd_pre = cli.g.valor(p.c(), "bd_pre");
        cli.f_bd_imp.presentador = bd_pre;
        
        d = BD_get_datos(p.c(), cli.bd_id_trabajo); 
        D.debug(p.ci(), "#pan47", "<u>ENTRANDO</u>. <b>BD presentador:</b> " + d.presentador + ". <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Empresa:</b> " + cli.g.memo("bds_empresa"));
        
        cli.f_bd_crear = new F_bd_crear();

        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tipo_de_BD"), false) +
               
               "<br>";
              
        // Sin bds_empresa el botón Empresa lleva a la pantalla de obras
        peticion_normal = "peticion(" + '"' + "BD. Pantalla BD nueva nombre.XXUIUXX.evento.==.*Pulsación botón BD business crear.XXUIUXX.tipo.==.business.XXUIUXX.donde.==." + p.donde + '"' + ")";
        if (cli.g.memo("bds_empresa", "false").equals("false")) peticion_normal = "peticion(" + '"' + "DEBUG. Pantalla obras.XXUIUXX.evento.==.Pulsación botón BD business crear.XXUIUXX.donde.==." + p.donde + '"' + ")";
        
        botones_tabla = new ArrayList<String>();
        
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='peticion(" + '"' + "BD. Pantalla BD nueva nombre.XXUIUXX.evento.==.*Pulsación botón BD crear local.XXUIUXX.tipo.==.normal.XXUIUXX.donde.==." + p.donde + '"' + ")" + "'>" +
            "<table align='center' width='100%'>" +
            "<tr>" +
            "<td align='center' style='width:1.3em'>" +
            "<img src='graficos/db.png' style='width:1.3em'>" +
            "</td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Multiusos") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>");
        
        botones_tabla.add(
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='" + peticion_normal + "'>" +
            "<table align='center' width='100%'>" +
            "<tr>" +
            "<td align='center' style='width:1.3em'>" +
            "<img src='graficos/db.png' style='width:1.3em'>" +
            "</td>" +
            "<td align='left' style='width:2em'><img src='graficos/business.png' style='width:1.4em'></td>" +
            "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Empresa") + "</td>" +
            "</tr>" +
            "</table>" +
        "</td>");
        
        
        parte = cli.g.tabla_html_botones(p.c(), 75, botones_tabla, 1, 30.0, "Menú");

      
        return html+parte;
    }
    
    String pantalla_ED_servidor_BDs_descargables(P p) { // Presenta lista de BDs que se pueden descargar del servidor ED
        Cli cli;
        String html, url, respuesta_servidor, bds;
        String[] parte;
        
        p.donde("BD (pantalla_ED_servidor_BDs_descargables)");
        cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "ED servidor BDs descargables";

        // Valor de url que viene con la petición; si no viene, se usa la recordada
        url = cli.g.valor(p.c(), "url");
        if (!url.equals("")) {
            cli.g.memo_in("ed_servidor_url", url);
        }
        else {
            url = cli.g.memo("ed_servidor_url");
        }
        
        if (url.equals("")) {
            html = "ALERTA:<b>"+cli.g.lg(p.c(), "Faltan_datos")+": URL.</b>";
            return html;
        }
        
        D.debug(p.ci(), "#bddes88", "<u>ENTRANDO</u>. <b>Servidor respuesta:</b> " + cli.ed_servidor_respuesta + ". <b>p.pd.variables:</b> " + p.pd.variables + ". " + D.variables_debug(p.c()));
        
        html = "<script id='javascript_local'>\n" +
               "function inicio() {\n" +
               "\thtml_cargado(0, '" + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "function f_descargar() {\n" +
               "\tvar obj_sel = document.getElementById('select_bd');\n" +
               "\tvar bd_archivo = obj_sel.value;\n" +
               "\tvar bd_pre = obj_sel.options[obj_sel.selectedIndex].text;\n" +
               "\tpeticion('HTTP. ED servidor BD descargar.XXUIUXX.evento.==.*Pulsación botón BD DESCARGAR.XXUIUXX.archivo.==.'+bd_archivo+'.XXUIUXX.bd_presentador.==.'+bd_pre+'.XXUIUXX.peticion_para_ED_servidor.==.ED_servidor_BD_descargar.XXUIUXX.peticion_sig.==.BD. Pantalla BD importada de ED servidor.XXUIUXX.donde.==." + p.donde + "');\n" +
               "}\n" +
               "\n\n" +
               "</script>\n\n\n" +
               
               cli.pant.cab(p.c(), cli.g.lg(p.c(), "Bases_datos_descargables"), false) +
               
               "<br><br>";
               
        // La primera parte de la respuesta del servidor es su html; desde la segunda, una de cada dos trae "archivo;presentador"
        parte = cli.ed_servidor_respuesta.split(".XXUIUXX.");

        // lo siguiente es solo para debug
        for (int i=0; i < parte.length; i++) {  
            D.debug(p.ci(), "#hello", "<b>Línea "+i+":</b> "+parte[i]);
        }
        
        respuesta_servidor = parte[0];
        
        bds = "<select id='select_bd'>";
        for (int i=1; i < parte.length; i+=2) {              
            String[] json = parte[i].split(";");
            String id = json[0];
            if (!id.equals("")) {
                String presentador = json[1];
                bds += "<option value='" + TextUtils.htmlEncode(id) + "'>" + TextUtils.htmlEncode(presentador) + "</option>";
            }
        }
        bds += "</select>\n";
        
        // HTML
        html += "<div align='center'><b>Easy Database "+cli.g.lg(p.c(), "Servidor")+":</b><br>" +
        respuesta_servidor + "</div>" +
        
        "<br><br>" +
        
        "<div align='center'>" +
        "<b>" + cli.g.lg(p.c(), "Bases_datos") + ":</b> " + 
        bds +
        "<br><br><br>" +
        "</div>" +

        "<br>" +
        "<table align='center'>" +
        "<tr>" +
        "<td valign='middle' " +
        "class='boton b_azul' " +
        "onClick='f_descargar()'>" +
            "<table align='center' cellpadding='7'>" +
            "<tr>" +
            "<td class='b_interior_bl' align='center'>" +
            cli.g.lg(p.c(), "Descargar") +
            "</td>" +
            "<td align='center' style='width:1.4em'><img src='graficos/download_blanco.png' style='width:1.3em'></td>" +
            "</tr>" +
            "</table>" +
        "</td>" +
        "</tr>" +
        "</table>";
        
        return html;
    }
}
