package com.selvaria.easy_database;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import java.util.List;

public class Empresa {


    String albaran_pantalla_articulo_buscar(P p) {
        p.donde("Empresa (albaran_pantalla_articulo_buscar)");
        Cli cli = Ser.cli[p.pd.cid];

        String resultado;
        resultado = "";

        try {
            String buscar = cli.g.valor(p.c(), "buscar");
            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Buscar:</b> " + buscar);

            int archivos_interes = Ser.fs_files.archivos_interes_cont;
            if (!Ser.fs_files.bd_archivos_buscando) {
                String sql = "SELECT * FROM archivos";
                Cursor res1 = Ser.bd_sys.sql_res(p.c(), sql);
                int res1_cont = res1.getCount();
            }

            resultado = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                   "   var buscar = '"+ cli.g.js(buscar) +"';\n"+
                    "\thtml_cargado(0, '"+p.donde+"');\n" +
                   "   ifb = document.getElementById('input_articulo_buscar');\n" +
                   "   ifb.focus();\n" +
                   "   if (buscar != '') {\n" +
                   "       ifb.value = buscar;\n" +
                   "       albaran_articulo_buscar();\n" +
                   "   }\n" +
                   "}\n\n\n" +
                    "function albaran_articulo_buscar() {\n" +
                    "\ttry {\n" +
                    "\t\tvar articulo = document.getElementById('input_articulo_buscar').value;\n" +
                    "\t\tif (articulo != '') {\n" +
                    "\t\t\tpeticion('EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.'+articulo+'.XXUIUXX.punt.==.0.XXUIUXX.donde.==."+p.donde+"');\n" +
                    "\t\t} else {\n" +
                        "   \t\tif (r != null) {" +
                        "               r.abort();\n" +
                        "               ocupado('', 0, 'Archivos. albaran_articulo_buscar');\n" +
                        "           }\n" +
                    "           fg_id_html2('div_articulos', '', '');\n" +
                    "       }\n" +
                    "       document.getElementById('input_articulo_buscar').focus();\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " albaran_articulo_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +
                    
                    
                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_articulo_buscar');\n" +
                    "   var archivos = document.getElementById('div_articulos');\n" +
                    "   obj.value = '';\n" +
                    "   obj.className = 'input_bonito';\n" +
                    "   archivos.innerHTML = '';\n" +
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
                    "           }\n"+
                    "           if (res == '1') {" +
                    "               inp.className = 'input_bonito_verde';\n" +
                    "               cambiado = true;\n" +
                    "           }\n"+
                    "           if (!cambiado) {" +
                    "               inp.className = 'input_bonito';\n" +
                    "           }\n"+
                    "       } else {\n" +
                    "       }\n" +
                    "   } catch(err) {\n"+
                    "\t\terror(err, '" + p.donde + " recibo_html');\n"+
                    "   }\n" +
                    "}\n\n\n" +
                    
                    "</script>\n\n\n" +
                    "" + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Articulos"), false) + "<br>";

            resultado += "<table align='center'><tr><td align='center'><div class='autocomplete'><input type='text' id='input_articulo_buscar' placeholder='" +
                    cli.g.lg(p.c(), "Buscar") + "' style='width:13em;font-size:1.1em' class='input_bonito' results='0' " +
                    "onKeyUp='albaran_articulo_buscar()'></div></td> " +
                    "<td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td>";
            if (p.pd.cliente.equals("Cliente web")) {
                resultado += "<td style='width:3.3em' align='right'><img align='center' src='graficos/upload_round.png' style='cursor:pointer' " +
                        "title='" + cli.g.lg(p.c(), "Servidor") + ": " + cli.g.memo("servidor_presentador") + "' style='width:2.4em' " +
                        "onClick='peticion(\"Pantalla subir archivos al servidor" + ".XXUIUXX.evento.==.*Pulsación botón PANTALLA SUBIR ARCHIVOS AL " +
                        "SERVIDOR.XXUIUXX.operacion.==.Pantalla subir archivos al servidor.XXUIUXX.donde.==." + p.donde + "\")'></td>";
            }
            resultado += "</tr></table>" +
                    "<span align='center' id='div_articulos'></span><br>" +
                    "<hr><br><div id='div_actualizar_articulos'>" +
                    "<div><br>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return resultado;
    }






    static String albaran_articulo_buscar(P p) {
        p.donde("Empresa (albaran_articulo_buscar)");
        Cli cli = Ser.cli[p.pd.cid];

        int i;
        String resultado = "";

        String articulo = cli.g.valor(p.c(), "articulo");
        int nueva_pag = cli.g.valor_int(p.c(), "punt", 0);
        int max = 6;
        String[] palabras = articulo.split(" ");




        //Buscando nombres (comillas simples escapadas para la consulta SQL)
        String bd_condicion = "";
        for (i = 0; i < palabras.length; i++) {
            if (bd_condicion.equals("")) {
                bd_condicion = "(description LIKE '%" + palabras[i].replace("'", "''") + "%')";
            } else {
                bd_condicion += " AND (description LIKE '%" + palabras[i].replace("'", "''") + "%')";
            }
        }


        String color = cli.g.memo("background-color");
        if (color.equals("")) {
            color = "#FFFFFF";
        }
        String color2 = cli.g.color_invertir(p.c(), color);
        if (color2.equals("#000000")) {
            color2 = "#ff0000";
        } else {
            color2 = "#ff7070";
        }


        if (bd_condicion.equals("")) {
            bd_condicion = "(1)";
        }

        String sql1 = "SELECT * FROM tabla_stores WHERE " + bd_condicion + " ORDER BY description" ;
        Cursor res1 = Ser.bd.sql_res(p.c(), sql1);
        int res1_cont = res1.getCount();

        int res1_cont2;

        if (res1_cont > 0) {

            //Paginando
            if (res1_cont > max) {
                res1.close();
                String sql2 = "SELECT * FROM tabla_stores WHERE " + bd_condicion + " ORDER BY description LIMIT " + nueva_pag + ", " + max;
                res1 = Ser.bd.sql_res(p.c(), sql2);
                res1_cont2 = res1.getCount();
            } else {
                res1_cont2 = res1_cont;
            }


            String input_resultados = "<input type='hidden' id='input_resultados' value='" + res1_cont + "'>";


            //Flechas
            String flecha_izq = "";
            String flecha_dcha = "";

            int dcha = nueva_pag + max;
            D.debug(p.ci(), "#punt", "Punt: " + nueva_pag + ". Max: " + max + ". Res1: " + res1_cont + ". Sup: " + dcha);
            if (dcha >= res1_cont) {
                D.debug(p.ci(), "#punt", "MAYOR");
               flecha_dcha = ";visibility:hidden";
            }
            if (nueva_pag < max) {
                flecha_izq = ";visibility:hidden";
            }
            if (dcha > res1_cont) {
                dcha = res1_cont;
            }

            if (res1_cont != 1) {
                input_resultados += "<table align='center' cellspacing='1em'><tr>" +
                        "<td valign='middle' style='cursor:pointer" + flecha_izq + "' " +
                        "onClick=\"peticion('Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==." + articulo + ".XXUIUXX.punt.==." + (nueva_pag - max) + ".XXUIUXX.donde.==." + p.donde + "')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'>" + cli.g.lg(p.c(), "Resultados") + ": <b>" + (nueva_pag + 1) + " - " + dcha + " (" + res1_cont + ")</b></td>" +
                        "<td valign='middle' style='cursor:pointer" + flecha_dcha + "' " +
                        "onClick=\"peticion('Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==." + articulo + ".XXUIUXX.punt.==." + (nueva_pag + max) + ".XXUIUXX.donde.==." + p.donde + "')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>" +
                        "</tr></table>";
            } else {
                input_resultados += "<br>";
            }


            resultado += input_resultados;


            resultado += "<table align='center' style='width:100%;border-collapse: collapse;' cellpadding='1em'>";


            int cont = 0;
            String articulo_id, precio, articulo_resaltado;
            while(res1.moveToNext()) {
                cont++;


                articulo_id = res1.getString(res1.getColumnIndex("item_id"));
                articulo = res1.getString(res1.getColumnIndex("description"));
                precio = res1.getString(res1.getColumnIndex("price"));


                D.debug(p.ci(), "#albaran", "<b>Cont:</b> " + cont + ". <b>Artículo:</b> " + articulo + ". <b>Artículo ID:</b> " + articulo_id + ". <b>Precio:</b> " + precio);


                //Resultados
                articulo_resaltado = cli.g.cadena_resaltar(p.c(), articulo, palabras, color2);


                String tr = "<tr style='border-bottom:1pt solid #4f4f4f;'>";
                if (cont == 1) {
                   tr = "<tr style='border-bottom:1pt solid #4f4f4f;border-top:1pt solid #4f4f4f;'>";
                }
                if (cont == res1_cont2) {
                   tr = "<tr>";
                }

                resultado += tr;
                if (!p.pd.cliente.equals("Cliente web")) {
                    resultado += "<td valign='top' " + cli.g.js_string(articulo_resaltado) + "</td>";
                } else {
                    resultado += "<td valign='top' style='cursor:pointer' onClick=''>" +
                            cli.g.js_string(articulo_resaltado) + "</td>" +
                            "<td style='width:1.7em' valign='top' align='center' style='cursor:pointer' onClick=''></td>";
                }

                resultado += "<td style='width:1.5em' valign='top' align='center' style='cursor:pointer' " +
                        "onClick='peticion(\"EMPRESA. Albaran. Articulo coger" +
                        ".XXUIUXX.evento.==.*Pulsacion boton artículo coger" +
                        ".XXUIUXX.articulo.==." + articulo + ".XXUIUXX.item_id.==." + articulo_id + ".XXUIUXX.precio.==." + precio + ".XXUIUXX.donde.==." + p.donde + "\")'><img " +
                        "src='graficos/mano_ne.png' style='width:1.4em'></td></tr>";
            }
            resultado += "</table>" +
                    "</td></tr></table>";




           resultado = "JS: respuesta_html('div_articulos', '" + cli.g.js(resultado) + "')";
        } else {
            resultado = "JS: respuesta_html('div_articulos', '" +
                    cli.g.js(
                    "<input type='hidden' id='input_resultados' value='0'>" +
                    "<div align='center'><br><img src='imagenes/sin_resultados.png' style='width:2.7em'></div>") + "')";
        }





        return resultado;
    }




    void albaran_ticket(P p) {
        p.donde("Empresa (albaran_ticket)");
        Cli cli = Ser.cli[p.pd.cid];

        String sql = "";
        
        List<Byte> listGlobal;

        Printer printBT = new Printer();
        printBT.impresora_tipo(p.c());

        String image = cli.g.valor(p.c(), "imagen");


        String puntos_letra = cli.g.valor(p.c(), "letra");
        if (puntos_letra.equals("")) {
            puntos_letra = "25";
        }
        cli.g.memo_in("ticket_tamano_letra", puntos_letra);
        int puntos_letra_int = Integer.parseInt(puntos_letra);


        String puntos_ancho = cli.g.valor(p.c(), "puntos_ancho");
        if (puntos_ancho.equals("")) {
            puntos_ancho = "576";
        }
        cli.g.memo_in("ticket_puntos_ancho", puntos_ancho);
        int puntos_ancho_int = Integer.parseInt(puntos_ancho);
        int max_width = puntos_ancho_int;

        String qr = cli.g.valor(p.c(), "qr");

        String mensaje = cli.g.valor(p.c(), "mensaje");



        D.debug(p.ci(), "#bb3 #print", "<u>ENTRANDO</u>. <b>Mensaje:</b> " + mensaje + ". <b>Letra:</b> " + puntos_letra_int + ". <b>Papel ancho:</b> " + puntos_ancho_int + ". <b>QR:</b> " + qr);



        String qr_data = "";
        String qr_enviar = "";

        if (!qr.equals("")) {
            String[] salida = qr.split(".ZZUIUZZ.");

            qr_data = salida[0];
            qr_enviar = salida[1];
        }


        try {
            ESC_POS conexion = new ESC_POS();
            listGlobal = printBT.init_printer(p.c());

            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setTextSize(puntos_letra_int);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));

            TextPaint mTextPaint_azul = new TextPaint();
            mTextPaint_azul.setTextSize(puntos_letra_int);
            mTextPaint_azul.setColor(Color.BLACK);
            mTextPaint_azul.setTypeface( Typeface.create("Arial", Typeface.NORMAL));


            Paint p_3 = new Paint();
            p_3.setStyle(Paint.Style.STROKE);
            p_3.setTypeface( Typeface.create("Arial", Typeface.ITALIC));
            p_3.setColor(Color.BLACK);
            p_3.setStrokeWidth(1);




            //QR código personalizado
            if (!qr_enviar.equals("")) {
                StaticLayout mTextLayout;
                mTextLayout = new StaticLayout(qr_data, mTextPaint, puntos_ancho_int, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

                Bitmap bitmap = Bitmap.createBitmap(puntos_ancho_int, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);

                mTextLayout.draw(canvas);

                Printer printBitmap = new Printer();
                listGlobal = Printer.arrayl_concat(listGlobal, printBitmap.bitmap2Byte2(p.c(), bitmap, max_width));
                listGlobal = Printer.arrayl_concat(listGlobal, printBT.qr_custom(p.c(), qr_enviar));
            }



            Bitmap bitmap2 = Bitmap.createBitmap(puntos_ancho_int, 400, Bitmap.Config.RGB_565);
            Canvas canvas2 = new Canvas(bitmap2);
            canvas2.drawColor(Color.WHITE);



            String articulo_id, ud, articulo, precio;
            
            int tam_col1 = 100;
            int tam_col2 = 250;
            int tam_col3 = 100;
            int tam_col4 = 100;

            int inicio = 0;

            sql = "SELECT * FROM tabla_delivery_notes_details";
            Cursor res4 = Ser.bd.sql_res(p.c(), sql);

            while(res4.moveToNext()) {
                articulo_id = res4.getString(res4.getColumnIndex("item_id"));
                articulo = res4.getString(res4.getColumnIndex("description"));
                ud = res4.getString(res4.getColumnIndex("quantity"));
                precio = res4.getString(res4.getColumnIndex("price"));


                StaticLayout mTextLayou1 = new StaticLayout(articulo_id, mTextPaint, tam_col1, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x = mTextLayou1.getHeight();

                StaticLayout mTextLayou2 = new StaticLayout(articulo, mTextPaint_azul, tam_col2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x2 = mTextLayou2.getHeight();
                

                StaticLayout mTextLayou3 = new StaticLayout(ud, mTextPaint_azul, tam_col3, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x3 = mTextLayou3.getHeight();


                StaticLayout mTextLayou4 = new StaticLayout(precio, mTextPaint_azul, tam_col4, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x4 = mTextLayou3.getHeight();

                inicio += x;
                if (x2 > inicio) {
                    inicio = x2;
                }


                canvas2.save();
                canvas2.translate(0, inicio);
                mTextLayou1.draw(canvas2);
                canvas2.restore();

                canvas2.save();
                canvas2.translate(100, inicio);
                mTextLayou2.draw(canvas2);
                canvas2.restore();

                canvas2.save();
                canvas2.translate(350, inicio);
                mTextLayou3.draw(canvas2);
                canvas2.restore();

                canvas2.save();
                canvas2.translate(450, inicio);
                mTextLayou4.draw(canvas2);
                canvas2.restore();
            }
            res4.close();



            listGlobal = Printer.arrayl_concat(listGlobal, new Printer().bitmap2Byte2(p.c(), bitmap2, max_width));



            if (!(cli.g.memo("impresora_tickets_conexion").equals("USB"))) {
                //Bluetooth
                printBT.bluetooth_imprimir(p.c(), listGlobal);
            } else {
                D.debug(p.ci(), "", "Imprimir via USB");
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "PRINT");
        }
    }



    String albaranes_pantalla_cab_listado(P p) {
        p.donde("Empresa (albaranes_pantalla_cab_listado)");
        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "EMPRESA. Clientes albaranes. Pantalla cabecera listado";
        String output = "";
        String sql;

        try {
            String memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            String reset = cli.g.valor(p.c(), "reset");
            D.debug(p.ci(), "#albaranes", "<u>ENTRANDO</u>. <b>Reset:</b> " + reset + ". <b>Atrás:</b> " + memoria_atras + ". <b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Cliente ID:</b> " + cli.f_empresa.cliente_id);


            output = "<script id='javascript_local'>\n" +
            "function inicio() {\n" +
                    "\thtml_cargado(0, '"+p.donde+"');\n" +
                    "   albaranes_buscar();\n" +
           "}\n\n\n" +



                    //Búsqueda
                    "function albaranes_buscar() {\n" +
                    "\ttry {\n"+
                    "       var obj_input = document.getElementById('input_registro_buscar');\n"+
                    "       var valor = obj_input.value;\n"+
                    "       obj_input.value = '';\n"+
                    "       obj_input.value = valor;\n"+
                    "\t\tvar buscar = obj_input.value;\n" +
                    "       buscar = buscar.trim();\n" +
                    "\t\tpeticion('EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==.'+buscar+'.XXUIUXX.punt.==."+cli.f_clientes_albaranes.punt+".XXUIUXX.donde.==."+p.donde+"');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " albaranes_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +


                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_registro_buscar');\n" +
                    "   var registros = document.getElementById('div_registros');\n" +
                    "   obj.value = '';\n" +
                    "   obj.className = 'input_bonito';\n" +
                    "   document.getElementById('div_registros').innerHTML = '';\n" +
                    "   obj.focus();\n" +
                    "   albaranes_buscar();\n" +
                    "}\n\n\n" +


                   "</script>\n\n\n" +



                    //Submenu
                    albaranes_pantalla_cab_listado_submenu(p.c()) +




                    //Cabecera
                    cli.pant.cab(p.c(), "Cliente: Albaranes", ",atras,home,menu,submenu,", false) + "<br>";



            output += "<table width='98%' cellpading=0 cellspacing=0><tr>";
            output += "<td align='center'>";

            output += "" +
                    "<tr>" +
                        "<td>";

            //Cliente
            output += "<div align='center'><b>Cliente ID:</b> " + cli.f_clientes.cliente_id + "<br>";

            sql = "SELECT * FROM Customers WHERE sys_id='"+cli.f_clientes.cliente_id+"'";
            Cursor res = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(), "#error", "SQL: " + sql + ". Total: " + res.getCount());
            res.moveToFirst();
            output += "<b>Cliente:</b> " + res.getString(res.getColumnIndex("company_name")) + "</div><hr>";



            output += "<table align='center'><tr><td align='center'><div class='autocomplete'><input type='text' id='input_registro_buscar' placeholder='" + cli.g.lg(p.c(), "Buscar") + "' style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' class='input_bonito' results='0' value='"+cli.f_clientes_albaranes.buscar+"' onKeyUp='registro_buscar()'></div></td> <td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td></tr></table>";




            //Resultados
            output += "<br><div align='center' id='div_registros'>Aquí pongo los resultados</div><br><br>";





        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }


        return output;
    }





}
