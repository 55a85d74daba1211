package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;
import java.util.ArrayList;

@SuppressWarnings({"UnnecessaryReturnStatement", "UnusedReturnValue", "ConstantConditions", "UnusedAssignment"})
public class Empresa {


    //<editor-fold desc="**************** Articulo *****************">
    static String articulo_buscar(P p) {
        p.donde("Enpresa (articulo_buscar)");

        int c, res1, res2, cont, punt, max, sup;
        String buscar, art, sel, condi, sql_ref, array[], html="", des_art, sql;
        String color1, color_texto, color_fondo, sup_px="", inf_px="";

        Cli cli = Ser.cli[p.pd.cid];

        art = cli.g.valor(p.c(), "articulo");
        cli.f_res.buscar = art;

        sel = cli.g.valor(p.c(), "punt");
        if (!sel.equals("")) {
            punt = Integer.parseInt(sel);
        } else {
            punt = 0;
        }

        array = art.split(" ");
        sql_ref = "";
        for (c = 0; c < array.length; c++) {
            if ( sql_ref.equals("") ) {
                sql_ref = "(referencia LIKE '%" + array[c].replace("'", "''") + "%')";
            } else {
                sql_ref = sql_ref + " AND (referencia LIKE '%" + array[c].replace("'", "''") + "%')";
            }
        }

        color_fondo = cli.g.memo("background-color");
        if (color_fondo.equals("")) {
            color_fondo = "#FFFFFF";
        }

        color_texto = cli.g.color_invertir(p.c(), color_fondo);
        if (color_texto.equals("#000000")) {
            color1 = "#ff0000";
        } else {
            color1 = "#ff7070";
        }


        if ( sql_ref.equals("") ) {
            condi = "(1)";
        } else {
            condi = sql_ref;
        }

        buscar = condi;
        sql = "SELECT * FROM Items WHERE "+buscar + " ORDER BY item_id";
        Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
        res1 = res.getCount();

        if (res1 > 0) {
            max = 6;

            if (res1 > max) {
                res.close();
                sql = "SELECT * FROM archivos WHERE "+buscar + " ORDER BY nombre LIMIT "+punt+", "+max;
                res = Ser.bd_sys.sql_res(p.c(), sql);
                res2 = res.getCount();
            } else {
                res2 = res1;
            }

            html = "<input type='hidden' id='input_resultados' value='" + res1 + "'>";

        } else {
            html = "<input type='hidden' id='input_resultados' value='0'><div align='center'><br><img " +
                    "src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";

            return "JS: respuesta_html('div_archivos', '" + cli.g.js(html) + "')";
        }

        cont = 0;
        sup = punt + max;
        D.debug(p.ci(),  "#punt", "Punt: "+punt+". Max: "+max+". Res1: "+res1+". Sup: "+sup);
        if (sup >= res1) {
            D.debug(p.ci(),  "#punt", "MAYOR");
            sup_px = ";visibility:hidden";
        }
        if (!(punt >= max)) {
            inf_px = ";visibility:hidden";
        }

        if (sup > res1) {
            sup = res1;
        }

        if (res1 != 1) {
            String art_attr = TextUtils.htmlEncode(cli.g.js(art));
            html = html + "<table align='center' cellspacing='0.5em'>" +
                    "<tr><td valign='middle' style='cursor:pointer" + inf_px + "' onClick=\"peticion('ARCHIVOS. Archivo buscar" +
                    ".XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==." + art_attr + ".XXUIUXX.punt.==." +
                    (punt - max) + ".XXUIUXX.donde.==." + p.donde + "')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'>" +
                    "</td>" +
                    "<td align='center'>" + cli.g.lg(p.c(), "Resultados") + ": <b>" + (punt + 1) + " - " + sup + " (" + res1 + ")</b></td>" +
                    "<td valign='middle' style='cursor:pointer" + sup_px + "' onClick=\"peticion('ARCHIVOS. Archivo buscar.XXUIUXX.evento.==.*JavaScript" +
                    ".XXUIUXX.articulo.==." + art_attr + ".XXUIUXX.punt.==." + (punt + max) + ".XXUIUXX.donde.==." + p.donde +
                    "')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>" +
                    "</tr>" +
                    "</table>";
        } else {
            html = html + "<br>";
        }

        html = html + "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";
        while (res.moveToNext()) {
            cont++;
            art = res.getString(res.getColumnIndex("reference"));
            des_art = res.getString(res.getColumnIndex("description"));

            D.debug(p.ci(), "#fb1", "<b>Cont:</b> " + cont + ". <b>Artículo:</b> " + art + ". <b>Descripción:</b> " + des_art);
            art = cli.g.cadena_resaltar(p.c(), art, array, color1);

            sel = "<tr style='border-bottom:1pt solid #4f4f4f;'>";

            if (cont == 1) {
                sel = "<tr style='border-bottom:1pt solid #4f4f4f;border-top:1pt solid #4f4f4f;'>";
            }
            if (cont == res2) {
                sel = "<tr>";
            }

            html = html + sel;

            html = html + "<td valign='top'>" + cli.g.js_string(art) + "</td><td></td>";

            html = html + "</tr>";
        }

        html = html + "</table></td></tr></table>";

        sel = "JS: respuesta_html('div_archivos', '" + cli.g.js(html) + "')";
        return sel;
    }

    String articulos_pantalla_buscador(P p){

        String html = "";
        p.donde("Empresa (articulos_pantalla_buscador)");
        String buscar;

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Pantalla buscador_articulos";

        try {
            buscar = cli.g.valor(p.c(), "buscar");
            if (!buscar.equals("")) {
                buscar = buscar.replaceAll("\\\\","");
                cli.f_res.buscar = buscar;
            }

            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Buscar:</b> " + buscar + ". <b>c.f_res.buscar:</b> " + cli.f_res.buscar);

            FS_files fs_files = Ser.fs_files;
            int archivos_interes_cont = FS_files.archivos_interes_cont;
            if (!FS_files.bd_archivos_buscando) {
                Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos").getCount();
            }

            html = "" +
                    "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "   var buscar = '" + cli.g.js(cli.f_res.buscar) + "';\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "   ifb = document.getElementById('input_archivo_buscar');\n" +
                    "   ifb.focus();\n" +
                    "   if (buscar != '') {\n" +
                    "       ifb.value = buscar;\n" +
                    "       archivo_buscar();\n" +
                    "   }\n" +
                    "}\n\n\n" +
                    "function articulo_buscar() {\n" +
                    "\ttry {\n" +
                    "       var obj_input = document.getElementById('input_articulo_buscar');\n" +
                    "\t\tvar articulo = obj_input.value;\n" +
                    "\t\tif (articulo != '') {\n" +
                    "\t\t\tpeticion('EMPRESA. Articulo buscar" +
                    ".XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.'+articulo+'" +
                    ".XXUIUXX.punt.==.0" +
                    ".XXUIUXX.donde.==." + p.donde + "');\n" +
                    "\t\t} else {\n" +
                    "   \t\tif (r != null) {" +
                    "               r.abort();\n" +
                    "               ocupado('', 0, 'Archivos. archivo_buscar');\n" +
                    "           }\n" +
                    "           fg_id_html('div_articulos', '');\n" +
                    "       }\n" +
                    "       obj_input.focus();\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " archivo_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +
                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_articulos_buscar');\n" +
                    "   var articulos = document.getElementById('div_articulos');\n" +
                    "   obj.value = '';\n" +
                    "   obj.className = 'input_bonito';\n" +
                    "   articulos.innerHTML = '';\n" +
                    "   obj.focus();\n" +
                    "}\n\n\n" +
                    "function recibo_html() {\n" +
                    "   try {\n" +
                    "       var obj = document.getElementById('input_resultados');\n" +
                    "       var cambiado = false;\n" +
                    "       if (obj != null) {\n" +
                    "           var res = obj.value;\n" +
                    "           var inp = document.getElementById('input_articulo_buscar');\n" +
                    "           if (res == '0') {" +
                    "               inp.className = 'input_bonito_rojo';\n" +
                    "               cambiado = true;\n" +
                    "           }\n" +
                    "           if (res == '1') {" +
                    "               inp.className = 'input_bonito_verde';\n" +
                    "               cambiado = true;\n" +
                    "           }\n" +
                    "           if (!cambiado) {" +
                    "               inp.className = 'input_bonito';\n" + "           }\n" +
                    "       } else {\n" +
                    "       }\n" +
                    "   } catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " recibo_html');\n" +
                    "   }\n" +
                    "}\n\n\n</script>\n\n\n";

            html = html + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Articulos"), false) + "<br>";

            html = html +
                    "<table align='center'><tr><td align='center'>" +
                    "<div class='autocomplete'><input type='text' id='input_articulo_buscar' " +
                    "placeholder='" + cli.g.lg(p.c(), "Buscar") + "' " +
                    "style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' " +
                    "class='input_bonito' results='0' onKeyUp='articulo_buscar()'></div></td> " +
                    "<td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td>";
            html = html + "</tr></table>" +
                    "<span align='center' id='div_articulos'></span>" +
                    "<br><hr><br>";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html;
    }
    //</editor-fold>


    //<editor-fold desc="**************** Administración *****************">


    String bd_crear(P p) {
        p.donde("Empresa (bd_crear)");

        String bd_pre, sql;

        Cli cli = Ser.cli[p.pd.cid];

        bd_pre = cli.g.valor(p.c(), "bd_pre");
        if (!bd_pre.equals("")) {
            cli.f_bd_crear.bd_presentador = bd_pre;
        }

        D.debug(p.ci(), "#empresa", "<u>ENTRANDO</u>. BD pre in: " + bd_pre + ". " + cli.imp_bd_var_debug(p.c()));

        sql= "SELECT * FROM bds WHERE (bd_pre='" + BD.BDst(p.c(), cli.f_bd_crear.bd_presentador) + "')";

        Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
        int res1 = res.getCount();
        D.debug(p.ci(), "#business #busc", "<b>SQL:</b> " + sql + ". <b>Resultados:</b> " + res1);

        if (res1 == 0) {
            cli.f_bd_crear.bd_tipo = "business";
            cli.f_bd_crear.bd_path = Device.almacenamiento_interno_compartido_path() + "/Easy_Database";
            int bd_id = Ser.bd.BDs_libre_ID(p.c());
            cli.f_bd_crear.bd_archivo = "ed_business_" + bd_id + ".sqlite";
            tablas_datos_crear(p.c());
            Ser.bd.BD_nueva(p.c(), bd_id);
            cli.bd_activa_tipo = "business";

        } else {
            D.debug(p.ci(), "#empresa", "BD empresa existe");
            res.moveToFirst();
            int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            Ser.bd.BD_activar(p.c(), bd_id);
        }

        p.pd.variables = "peticion.==.EMPRESA. Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;

        return new SO().peticion(p.c());

    }


    void bd_crear_old(P p) {
        p.donde("Empresa (bd_crear_old)");

        String sql, bd_pre;
        int res1, bd_id;

        Cli cli = Ser.cli[p.pd.cid];


        D.debug(p.ci(), "#empresa_old", "<u>ENTRANDO. </u>"+cli.imp_bd_var_debug(p.c()));


        bd_pre = cli.g.lg(p.c(), "Empresa");

        sql= "SELECT * FROM bds WHERE (bd_pre='" + bd_pre+ "')";

        Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
        res1 = res.getCount();
        D.debug(p.ci(), "#empresa_old", "<b>SQL:</b> " + sql + ". <b>Resultados:</b> " + res1);

        if (res1 == 0) {
            bd_id = Ser.bd.BD_nueva_old(p.c(), "Empresa", "", "", bd_pre, "");

            Ser.bd.BD_activar(p.c(), bd_id);

            tablas_datos_crear_old(p.c());

            Ser.bd.BD_memo_in(p.c(), "bd_tipo", "Empresa");

            sql = "INSERT INTO tabla_stores (reference, description) VALUES (1, '" + cli.g.lg(p.c(), "Empresa_Almacen") + " 1')";
            Ser.bd.sql(p.c(), sql, bd_id);



        } else {
            D.debug(p.ci(), "#empresa_old", "BD empresa existe");
            res.moveToFirst();
            bd_id = res.getInt(res.getColumnIndex("bd_id"));
            Ser.bd.BD_activar(p.c(), bd_id);
        }

    }
    //</editor-fold>


    //<editor-fold desc="**************** Búsquedas *****************">
    void buscar_a_condi(P p, String tabla_id, String buscar_in) {
        p.donde("Empresa (buscar_a_condi)");
        ArrayList<String> array = new ArrayList<>();
        String sql, valor="", condicion="";
        String dato, buscar_preparado[] = null;

        D.debug(p.ci(), "#bcondi", "ENTRANDO. <b>Tabla ID:</b> " + tabla_id + ". <b>Buscar:</b> " + buscar_in);

        Cli cli = Ser.cli[p.pd.cid];
        valor = cli.g.memo("cf_acentos_ignorar");
        boolean cf_acentos_ignorar = valor.equals("true");

        sql = "SELECT field_id FROM " + tabla_id + "_des WHERE (search='true') AND (use='true') AND (type = 'text')";
        D.debug(p.ci(), "#bcondi", "<b>SQL para campos buscar:</b> " + sql);

        Cursor res=Ser.bd.sql_res(p.c(), sql);
        while (res.moveToNext()) {
            array.add(res.getString(res.getColumnIndex("field_id")));
        }
        res.close();

        if (!buscar_in.equals("")) {
            buscar_in = BD.BDst(p.c(), buscar_in);
            buscar_preparado = buscar_in.split(" ");
            condicion = "(((";
            for (int c1=0; c1 < buscar_preparado.length; c1++) {
                if (c1 > 0) { condicion = condicion + ")) AND (("; }
                for (int c2 = 0; c2 < array.size(); c2++) {
                    if (c2 != 0) {condicion = condicion + ") OR ("; }
                    if (cf_acentos_ignorar) {
                        dato = cli.g.acentos_preparar(p.c(), buscar_preparado[c1]);
                        D.debug(p.ci(),  "#condicion", dato);
                        condicion = condicion + "LOWER (" + array.get(c2) + ") GLOB '*" + dato + "*'";
                    } else {
                        condicion = condicion + array.get(c2) + " LIKE '%" + buscar_preparado[c1] + "%'";
                    }
                }
            }
            condicion = condicion + ")))";

        } else {
            condicion = "(1)";
        }

        D.debug(p.ci(),  "#bcondi", "Condición: " + condicion);

        switch (tabla_id) {
            case "Customers":
                cli.f_clientes.condicion = condicion;
                cli.f_clientes.arrayBuscar = buscar_preparado;
                break;

            case "Customers_delivery_notes_lines":
                cli.f_clientes_albaranes.condicion_lineas = condicion;
                cli.f_clientes_albaranes.arrayBuscar_lineas = buscar_preparado;
                break;

            case "Customers_delivery_notes":
                cli.f_clientes_albaranes.condicion_cab = condicion;
                cli.f_clientes_albaranes.arrayBuscar_cab = buscar_preparado;
                break;

        }

        D.debug(p.ci(),  "#buscar99", "<b>Array 0:</b> " + buscar_preparado + ". <b>Array:</b> " + cli.f_clientes_albaranes.arrayBuscar_lineas);

    }


    public boolean campo_existe(P p, String tabla_id, String campo_id){
        p.donde("Empresa (campo_existe)");
        boolean nombre_campo_existe = false;
        String array[];
        String field_nombre;

        array = campo_id.split(" ");

        String sql = "PRAGMA table_info(tabla_" + tabla_id + ")";
        Cursor res = Ser.bd.sql_res(p.c(), sql);
        while (res.moveToNext()) {
            field_nombre = res.getString(1);
            if (field_nombre.equals(array[0])) {
                nombre_campo_existe = true;
                D.debug(p.ci(),  "#campo11", "EXISTE. Campo: " + field_nombre);
                break;
            }
        }

        if (!nombre_campo_existe) {
            D.debug(p.ci(),  "#campoNo", "NO existe: " + nombre_campo_existe + ". Tabla: " + tabla_id + ". Campo: " + array[0]);
        }

        return nombre_campo_existe;

    }


    String campo_select(P p, String tabla2_id, String campo_id, String presentador_id) {
        p.donde("Empresa (campo_select)");
        String valor = "", html = "", sql;
        Cli cli = Ser.cli[p.pd.cid];

        valor = Ser.bd.BD_memo(p.c(), campo_id);

        D.debug(p.ci(), "#busi", "<b>Tabla:</b> " + tabla2_id + ". <b>Campo:</b> " + campo_id + ". <b>Valor:</b> " + valor);

        html = "<td>&#8226; " +cli.g.lg(p.c(), presentador_id) +
                "</td><td><select id='sel_" + campo_id + "' style='width:100%;' onChange='campo(this, \"" + tabla2_id + "\", \"" + campo_id + "\")'>\n" +
                "<option value=''></option>\n";
        String selected;

        if (!tabla2_id.equals("")) {
            sql = "SELECT * FROM tabla_" + tabla2_id +"_des ORDER BY presentador";
            Cursor res = Ser.bd.sql_res(p.c(), sql);
            while (res.moveToNext()) {
                if (valor.equals(res.getString(res.getColumnIndex("campo_id")))) {
                    selected = " selected";
                } else {
                    selected = "";
                }
                html = html + "<option value='" + res.getString(res.getColumnIndex("campo_id")) + "'" +selected+ ">" +
                        res.getString(res.getColumnIndex("presentador")) + "</option>";
            }
        }

        return html + "</select></td>\n";

    }

    //</editor-fold>


    //<editor-fold desc="**************** Clientes *****************">



    String clientes_pantalla_listado(P p) {
        p.donde("Empresa (clientes_pantalla_listado)");
        String html, memoria_atras="", reset="";

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "EMPRESA. Clientes. Pantalla listado";

        cli.f_clientes.punt = cli.g.valor_int(p.c(), "punt", 0);

        html = "";

        try {
            memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            reset = cli.g.valor(p.c(), "reset");

            D.debug(p.ci(), "#buscar #registros", "<u>ENTRANDO</u>. <b>Reset:</b> " + reset + ". <b>Atrás:</b> " + memoria_atras + ". <b>Buscar:</b> " + cli.f_clientes.buscar);

            html = "" +
                    "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "   html_cargado(0, '" + p.donde +"');\n" +
                    "   clientes_buscar('vacio');\n" +
                    "   var obj_input = document.getElementById('input_cliente_buscar');\n" +
                    "   var valor = obj_input.value;\n" +
                    "   obj_input.value = '';\n" +
                    "   obj_input.focus();\n" +
                    "   obj_input.value = valor;\n" +
                    "}\n\n\n" +
                    "function clientes_buscar(modo) {\n" +
                    "\ttry {\n" +
                    "       var obj_input = document.getElementById('input_cliente_buscar');\n" +
                    "       var valor = obj_input.value;\n" +
                    "       obj_input.value = '';\n" +
                    "       obj_input.value = valor;\n" +
                    "\t\tvar buscar = obj_input.value;\n" +
                    "       buscar = buscar.trim();\n" +
                    "\t\tpeticion('EMPRESA. Clientes. Clientes buscar" +
                    ".XXUIUXX.evento.==.*JavaScript" +
                    ".XXUIUXX.tabla_id.==.Customers" +
                    ".XXUIUXX.buscar.==.'+buscar+'" +
                    ".XXUIUXX.modo.==.'+modo+'" +
                    ".XXUIUXX.punt.==." + cli.f_clientes.punt +
                    ".XXUIUXX.donde.==." + p.donde + "');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " registro_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +
                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_cliente_buscar');\n" +
                    "   var registros = document.getElementById('div_clientes');\n" +
                    "   obj.value = '';\n" +
                    "   document.getElementById('div_clientes').innerHTML = '';\n" +
                    "   obj.focus();\n" +
                    "   clientes_buscar('vacio');\n" +
                    "}\n\n\n" +
                    "</script>\n";

            html = html + clientes_pantalla_listado_submenu(p.c());
            html = html + cli.pant.cab(p.c(),
                    "Clientes", ",menu,submenu,", false) +
                    "<br>";

            html = html + "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>" +
                    "<tr><td><table align='center'><tr>" +

                    "<td align='center'><input type='text' " +
                    "id='input_cliente_buscar' " +
                    "placeholder='" + cli.g.lg(p.c(), "Buscar") + "' " +
                    "style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' " +
                    "class='input_bonito' results='0' value='" + TextUtils.htmlEncode(cli.f_clientes.buscar) + "' onKeyUp='clientes_buscar(\"\")'></div></td> " +
                    "<td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td>";

            html = html + "</tr></table>" +
                    "<br><div align='center' id='div_clientes'></div>" +
                    "<br><br>";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html;
    }

    //</editor-fold>
}
