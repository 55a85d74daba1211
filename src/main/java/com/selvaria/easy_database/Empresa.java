/*
 * Builds the business module's screens as HTML with embedded JavaScript: article search, delivery
 * notes and their lines, customers, physical inventory, import settings, customer and supplier
 * invoice views, and a database summary. Each screen method takes the Cli chosen by p.pd.cid,
 * reads the named request values with cli.g.valor, queries SQLite through Ser.bd or Ser.bd_sys,
 * and returns either a whole page or a "JS: " reply that refills one element. The generated
 * scripts call peticion with name/value pairs joined by .XXUIUXX. and .==., and the methods here
 * read those same names on the next request. Search text, paging pointer and chosen ids persist
 * between requests in cli.f_clientes, cli.f_clientes_albaranes, cli.f_articulo and cli.inv.
 */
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
import android.database.DatabaseUtils;
import java.util.ArrayList;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import android.text.TextUtils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Empresa {


    /**
     * Returns the article search page used while building a delivery note: a script block, the
     * header and a search input. Its requests carry articulo and punt, the pairs
     * albaran_articulo_buscar reads, and that method's reply targets the div_articulos element
     * this page leaves empty.
     */
    String albaran_pantalla_articulo_buscar(P p) {
        p.donde("Empresa (albaran_pantalla_articulo_buscar)");
        Cli cli = Ser.cli[p.pd.cid];

        String resultado;
        resultado = "";

        try {
            // A non-empty buscar is copied into the script's inicio(), which puts it back into the
            // input and runs the search once the page has loaded, so reopening the screen with a
            // search text restores its results.
            String buscar = cli.g.valor(p.c(), "buscar");
            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Buscar:</b> " + buscar);

            int archivos_interes = Ser.fs_files.archivos_interes_cont;
            if (!Ser.fs_files.bd_archivos_buscando) {
                String sql = "SELECT * FROM archivos";
                Cursor res1 = Ser.bd_sys.sql_res(p.c(), sql);
                int res1_cont = res1.getCount();
            }

            // On each keyup albaran_articulo_buscar sends the whole input text with punt 0, so any
            // new keystroke restarts paging at the first page, while an empty input clears
            // div_articulos instead of sending. recibo_html reads the hidden input_resultados
            // value written by the reply: '0' gives the red input class, '1' the green one, and
            // any other value the plain class.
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

            // The input starts with the plain input_bonito class; only recibo_html changes it
            // afterwards, based on the total carried by the reply.
            resultado += "<table align='center'><tr><td align='center'><div class='autocomplete'><input type='text' id='input_articulo_buscar' placeholder='" +
                    cli.g.lg(p.c(), "Buscar") + "' style='width:13em;font-size:1.1em' class='input_bonito' results='0' " +
                    "onKeyUp='albaran_articulo_buscar()'></div></td> " +
                    "<td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td>";
            // The upload button is added only when p.pd.cliente is exactly "Cliente web"; its
            // title shows the remembered servidor_presentador value.
            if (p.pd.cliente.equals("Cliente web")) {
                resultado += "<td style='width:3.3em' align='right'><img align='center' src='graficos/upload_round.png' style='cursor:pointer' " +
                        "title='" + cli.g.lg(p.c(), "Servidor") + ": " + cli.g.memo("servidor_presentador") + "' style='width:2.4em' " +
                        "onClick='peticion(\"Pantalla subir archivos al servidor" + ".XXUIUXX.evento.==.*Pulsación botón PANTALLA SUBIR ARCHIVOS AL " +
                        "SERVIDOR.XXUIUXX.operacion.==.Pantalla subir archivos al servidor.XXUIUXX.donde.==." + p.donde + "\")'></td>";
            }
            // div_articulos starts empty here because it is the element the search reply replaces;
            // the page itself never lists articles.
            resultado += "</tr></table>" +
                    "<span align='center' id='div_articulos'></span><br>" +
                    "<hr><br><div id='div_actualizar_articulos'>" +
                    "<div><br>";
        } catch (Exception e) {
            // Any exception leaves resultado with whatever had been appended before the failure,
            // and that partial page is what the method returns.
            D.error_Exception(p.c(), e, false);
        }

        return resultado;
    }






    /**
     * Answers a keyup search: it splits the text on single spaces, requires every word to appear
     * in Items.description, pages the matches six at a time ordered by description, and returns a
     * "JS: respuesta_html('div_articulos', ...)" reply holding the hidden total, the arrow bar and
     * one row per article.
     */
    static String albaran_articulo_buscar(P p) {
        p.donde("Empresa (albaran_articulo_buscar)");
        Cli cli = Ser.cli[p.pd.cid];

        int i;
        String resultado = "";

        String articulo = cli.g.valor(p.c(), "articulo");
        // punt is the offset of the first row on the page; each arrow later sends punt minus or
        // plus max, so paging moves in steps of six rows.
        int nueva_pag = cli.g.valor_int(p.c(), "punt", 0);
        int max = 6;
        // split(" ") drops trailing empty strings: "mesa roja" gives two words, an empty text
        // gives one empty word whose LIKE '%%' matches every non-null description, and a text of
        // only spaces gives no words at all, which leaves the condition empty.
        String[] palabras = articulo.split(" ");




        //Buscando nombres (comillas simples escapadas para la consulta SQL)
        String bd_condicion = "";
        // Words are ANDed, so "mesa roja" becomes (description LIKE '%mesa%') AND (description
        // LIKE '%roja%') and only descriptions containing both words in any order match.
        for (i = 0; i < palabras.length; i++) {
            if (bd_condicion.equals("")) {
                bd_condicion = "(description LIKE '%" + palabras[i].replace("'", "''") + "%')";
            } else {
                bd_condicion += " AND (description LIKE '%" + palabras[i].replace("'", "''") + "%')";
            }
        }


        // The highlight colour follows the remembered background: an empty memo counts as #FFFFFF,
        // and when color_invertir of that background returns #000000 the highlight is #ff0000,
        // while any other result gives #ff7070.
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


        // This is reached only for a text made of spaces; (1) makes the WHERE clause true, so
        // every item is listed.
        if (bd_condicion.equals("")) {
            bd_condicion = "(1)";
        }

        String sql1 = "SELECT * FROM Items WHERE " + bd_condicion + " ORDER BY description" ;
        Cursor res1 = Ser.bd.sql_res(p.c(), sql1);
        // The first query counts every match; that count is the total shown in the hidden input
        // and in the "(n)" part of the header, whatever page is shown.
        int res1_cont = res1.getCount();

        int res1_cont2;

        if (res1_cont > 0) {

            //Paginando
            if (res1_cont > max) {
                // Over six matches the full cursor is closed and replaced by a LIMIT offset, count
                // query; with six or fewer the full cursor is reused and punt is not applied.
                // Example: 15 matches at punt 6 return rows 7 to 12.
                res1.close();
                String sql2 = "SELECT * FROM Items WHERE " + bd_condicion + " ORDER BY description LIMIT " + nueva_pag + ", " + max;
                res1 = Ser.bd.sql_res(p.c(), sql2);
                res1_cont2 = res1.getCount();
            } else {
                res1_cont2 = res1_cont;
            }


            // The hidden input carries the total, not the page size, so recibo_html turns the
            // field green only when the whole search has exactly one match.
            String input_resultados = "<input type='hidden' id='input_resultados' value='" + res1_cont + "'>";


            //Flechas
            String flecha_izq = "";
            String flecha_dcha = "";

            // dcha is the offset after this page. With 15 matches and punt 6, dcha is 12, so the
            // right arrow stays visible and the label reads 7 - 12 (15); at punt 12, dcha is 18,
            // the right arrow hides and the label is clamped to 13 - 15 (15).
            int dcha = nueva_pag + max;
            D.debug(p.ci(), "#punt", "Punt: " + nueva_pag + ". Max: " + max + ". Res1: " + res1_cont + ". Sup: " + dcha);
            if (dcha >= res1_cont) {
                D.debug(p.ci(), "#punt", "MAYOR");
               flecha_dcha = ";visibility:hidden";
            }
            // The left arrow hides on the first page, while punt is below max, so the arrow never
            // sends a negative punt.
            if (nueva_pag < max) {
                flecha_izq = ";visibility:hidden";
            }
            if (dcha > res1_cont) {
                dcha = res1_cont;
            }

            // A single match gets no arrow bar, only a line break before the table.
            if (res1_cont != 1) {
                input_resultados += "<table align='center' cellspacing='1em'><tr>" +
                        "<td valign='middle' style='cursor:pointer" + flecha_izq + "' " +
                        "onClick=\"peticion('EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==." + articulo + ".XXUIUXX.punt.==." + (nueva_pag - max) + ".XXUIUXX.donde.==." + p.donde + "')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'>" + cli.g.lg(p.c(), "Resultados") + ": <b>" + (nueva_pag + 1) + " - " + dcha + " (" + res1_cont + ")</b></td>" +
                        "<td valign='middle' style='cursor:pointer" + flecha_dcha + "' " +
                        "onClick=\"peticion('EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==." + articulo + ".XXUIUXX.punt.==." + (nueva_pag + max) + ".XXUIUXX.donde.==." + p.donde + "')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>" +
                        "</tr></table>";
            } else {
                input_resultados += "<br>";
            }


            resultado += input_resultados;


            resultado += "<table align='center' style='width:100%;border-collapse: collapse;' cellpadding='1em'>";


            int cont = 0;
            String articulo_id, precio, articulo_resaltado;
            // Rows come from whichever cursor was kept above, so this loop draws at most six rows
            // when paging applies and every match otherwise.
            while(res1.moveToNext()) {
                cont++;


                articulo_id = res1.getString(res1.getColumnIndex("item_id"));
                // articulo is overwritten with each row's description; the arrow requests were
                // already built from the typed text, so reusing the variable here does not change
                // them.
                articulo = res1.getString(res1.getColumnIndex("description"));
                precio = res1.getString(res1.getColumnIndex("price"));


                D.debug(p.ci(), "#albaran", "<b>Cont:</b> " + cont + ". <b>Artículo:</b> " + articulo + ". <b>Artículo ID:</b> " + articulo_id + ". <b>Precio:</b> " + precio);


                //Resultados
                articulo_resaltado = cli.g.cadena_resaltar(p.c(), articulo, palabras, color2);


                // Row borders: the first row gets top and bottom borders, later rows only the
                // bottom one, and the last row of the page none; with a single row the last-row
                // rule is applied second and wins, so that row is plain.
                String tr = "<tr style='border-bottom:1pt solid #4f4f4f;'>";
                if (cont == 1) {
                   tr = "<tr style='border-bottom:1pt solid #4f4f4f;border-top:1pt solid #4f4f4f;'>";
                }
                // res1_cont2 is the number of rows on this page, so this matches the page's last
                // row rather than the last match overall.
                if (cont == res1_cont2) {
                   tr = "<tr>";
                }

                resultado += tr;
                // Outside "Cliente web" the highlighted description takes one cell; the web client
                // gets the description cell plus an extra empty cell.
                if (!p.pd.cliente.equals("Cliente web")) {
                    resultado += "<td valign='top' " + cli.g.js_string(articulo_resaltado) + "</td>";
                } else {
                    resultado += "<td valign='top' style='cursor:pointer' onClick=''>" +
                            cli.g.js_string(articulo_resaltado) + "</td>" +
                            "<td style='width:1.7em' valign='top' align='center' style='cursor:pointer' onClick=''></td>";
                }

                // The hand cell sends the row's description, item_id and price as pairs of the
                // "Articulo coger" request, which is how the chosen article's data leaves this
                // list.
                resultado += "<td style='width:1.5em' valign='top' align='center' style='cursor:pointer' " +
                        "onClick='peticion(\"EMPRESA. Albaran. Articulo coger" +
                        ".XXUIUXX.evento.==.*Pulsacion boton artículo coger" +
                        ".XXUIUXX.articulo.==." + articulo + ".XXUIUXX.item_id.==." + articulo_id + ".XXUIUXX.precio.==." + precio + ".XXUIUXX.donde.==." + p.donde + "\")'><img " +
                        "src='graficos/mano_ne.png' style='width:1.4em'></td></tr>";
            }
            resultado += "</table>" +
                    "</td></tr></table>";




           // The whole table is escaped with cli.g.js and handed to respuesta_html for
           // div_articulos, replacing the previous page of results.
           resultado = "JS: respuesta_html('div_articulos', '" + cli.g.js(resultado) + "')";
        } else {
            // No matches sends a hidden value of 0, which recibo_html shows as a red input, and
            // the no-results image.
            resultado = "JS: respuesta_html('div_articulos', '" +
                    cli.g.js(
                    "<input type='hidden' id='input_resultados' value='0'>" +
                    "<div align='center'><br><img src='imagenes/sin_resultados.png' style='width:2.7em'></div>") + "')";
        }





        return resultado;
    }




    /**
     * Prints the current delivery note's lines on a ticket printer. The optional QR text and the
     * line table are drawn onto white bitmaps, each bitmap's bytes are appended to one list that
     * init_printer starts, the QR bytes from qr_custom go between them, and the list is sent with
     * bluetooth_imprimir unless the stored connection is "USB".
     */
    void albaran_ticket(P p) {
        p.donde("Empresa (albaran_ticket)");
        Cli cli = Ser.cli[p.pd.cid];

        String sql = "";
        
        List<Byte> listGlobal;

        Printer printBT = new Printer();
        printBT.impresora_tipo(p.c());

        String image = cli.g.valor(p.c(), "imagen");


        // Font size and paper width are remembered with memo_in before use, so the values of the
        // latest print are stored; absent values become 25 and 576.
        String puntos_letra = cli.g.valor(p.c(), "letra");
        if (puntos_letra.equals("")) {
            puntos_letra = "25";
        }
        cli.g.memo_in("ticket_tamano_letra", puntos_letra);
        // This parse runs before the try, so a letra value that is not an integer throws
        // NumberFormatException out of albaran_ticket instead of reaching the handler at the end.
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

        // qr is expected as the text to print and the QR payload joined by ".ZZUIUZZ."; the split
        // also runs before the try, so a non-empty qr without the separator makes salida[1] throw
        // out of the method. With limit -1 an empty payload is kept as "", which skips the QR
        // block.
        if (!qr.equals("")) {
            String[] salida = qr.split(".ZZUIUZZ.", -1);

            qr_data = salida[0];
            qr_enviar = salida[1];
        }


        try {
            ESC_POS conexion = new ESC_POS();
            listGlobal = printBT.init_printer(p.c());

            // Both text paints use the requested size in black; the bold italic one draws the QR
            // text and the item id column, the normal one the description, quantity and price
            // columns.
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
                // The QR text is wrapped to the full paper width and centred, and the bitmap is
                // exactly as tall as the wrapped text, so a longer text gives a taller header.
                StaticLayout mTextLayout;
                mTextLayout = new StaticLayout(qr_data, mTextPaint, puntos_ancho_int, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

                Bitmap bitmap = Bitmap.createBitmap(puntos_ancho_int, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // A new bitmap's pixels are not white, so it is filled before the text is drawn on
                // top; RGB_565 keeps no alpha.
                canvas.drawColor(Color.WHITE);

                mTextLayout.draw(canvas);

                Printer printBitmap = new Printer();
                // The text bitmap's bytes come first and the QR code bytes from qr_custom follow,
                // so the printed order is text, then code.
                listGlobal = Printer.arrayl_concat(listGlobal, printBitmap.bitmap2Byte2(p.c(), bitmap, max_width));
                listGlobal = Printer.arrayl_concat(listGlobal, printBT.qr_custom(p.c(), qr_enviar));
            }



            // The line table starts on a 400-pixel-high canvas and is enlarged row by row when
            // needed.
            Bitmap bitmap2 = Bitmap.createBitmap(puntos_ancho_int, 400, Bitmap.Config.RGB_565);
            Canvas canvas2 = new Canvas(bitmap2);
            canvas2.drawColor(Color.WHITE);



            String articulo_id, ud, articulo, precio;
            
            // Widths 100, 250, 100 and 100 match the x offsets 0, 100, 350 and 450 used below, so
            // each column starts where the previous one ends; with the 576 default the last column
            // ends at 550.
            int tam_col1 = 100;
            int tam_col2 = 250;
            int tam_col3 = 100;
            int tam_col4 = 100;

            int inicio = 0;

            // The note id is bound through ?, so it does not become part of the SQL text; the
            // query has no ORDER BY, so lines print in the order SQLite returns them.
            sql = "SELECT * FROM Customers_delivery_notes_lines WHERE (delivery_note_id = ?)";
            Ser.bd.BD_ini(p.c());
            Cursor res4 = BD.db[cli.bd_id_trabajo].rawQuery(sql, new String[] {cli.f_clientes_albaranes.albaran_id});

            while(res4.moveToNext()) {
                articulo_id = res4.getString(res4.getColumnIndex("item_id"));
                articulo = res4.getString(res4.getColumnIndex("description"));
                ud = res4.getString(res4.getColumnIndex("quantity"));
                precio = res4.getString(res4.getColumnIndex("price"));


                // Each cell is wrapped to its column width by its own StaticLayout, and its height
                // grows with the number of wrapped lines.
                StaticLayout mTextLayou1 = new StaticLayout(articulo_id, mTextPaint, tam_col1, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x = mTextLayou1.getHeight();

                StaticLayout mTextLayou2 = new StaticLayout(articulo, mTextPaint_azul, tam_col2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x2 = mTextLayou2.getHeight();
                

                StaticLayout mTextLayou3 = new StaticLayout(ud, mTextPaint_azul, tam_col3, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x3 = mTextLayou3.getHeight();


                StaticLayout mTextLayou4 = new StaticLayout(precio, mTextPaint_azul, tam_col4, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                int x4 = mTextLayou4.getHeight();

                // The row height is the tallest of the four wrapped cells, so a description that
                // wraps onto three lines pushes the next row down by three lines.
                int alto = Math.max(Math.max(x, x2), Math.max(x3, x4));
                // When a row would overflow, a bitmap exactly inicio + alto high replaces the old
                // one and the old content is copied to its top. Example: with rows 30 high, after
                // 13 rows inicio is 390, and the 14th row grows the bitmap to 420.
                if (inicio + alto > bitmap2.getHeight()) {
                    Bitmap bitmap_mayor = Bitmap.createBitmap(puntos_ancho_int, inicio + alto, Bitmap.Config.RGB_565);
                    canvas2 = new Canvas(bitmap_mayor);
                    canvas2.drawColor(Color.WHITE);
                    canvas2.drawBitmap(bitmap2, 0, 0, null);
                    bitmap2 = bitmap_mayor;
                }


                // save, translate and restore move the origin for one cell only, so each cell is
                // placed from the same top-left corner at its own x offset.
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
                // inicio advances by the row height and becomes the y of the next row.
                inicio += alto;
            }
            res4.close();



            // The table bitmap is converted with the same max_width and appended after any QR
            // part, so the ticket prints QR text, QR code and then the table.
            listGlobal = Printer.arrayl_concat(listGlobal, new Printer().bitmap2Byte2(p.c(), bitmap2, max_width));



            // Only the exact stored value "USB" skips bluetooth_imprimir; an empty or any other
            // value sends the bytes.
            if (!(cli.g.memo("impresora_tickets_conexion").equals("USB"))) {
                //Bluetooth
                printBT.bluetooth_imprimir(p.c(), listGlobal);
            } else {
                D.debug(p.ci(), "", "Imprimir via USB");
            }
        } catch (Exception e) {
            // Only exceptions thrown inside the try reach this handler, which passes the extra
            // "PRINT" argument; the parse and split steps above run outside it.
            D.error_Exception(p.c(), e, false, "PRINT");
        }
    }



    /**
     * Returns the delivery note list page for the current customer: the corner submenu, the
     * header, the customer's id and company name, and a search input. The notes themselves arrive
     * later in div_registros through the "Albaranes cabecera buscar" reply built by
     * albaranes_subpantalla_cab_listado.
     */
    String albaranes_pantalla_cab_listado(P p) {
        p.donde("Empresa (albaranes_pantalla_cab_listado)");
        Cli cli = Ser.cli[p.pd.cid];

        // pantalla_actual records which screen this client has open.
        cli.pantalla_actual = "EMPRESA. Clientes albaranes. Pantalla cabecera listado";
        String output = "";
        String sql;

        try {
            String memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            String reset = cli.g.valor(p.c(), "reset");
            D.debug(p.ci(), "#albaranes", "<u>ENTRANDO</u>. <b>Reset:</b> " + reset + ". <b>Atrás:</b> " + memoria_atras + ". <b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Cliente ID:</b> " + cli.f_empresa.cliente_id);


            // inicio() searches at once. albaranes_buscar sets the input value to itself so the
            // cursor ends up after the text, trims it, and sends buscar with the punt stored in
            // cli.f_clientes_albaranes when the page was built, so a reload keeps the page the
            // list was on.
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

            // The name line needs the Customers row for cli.f_clientes.cliente_id; with no such
            // row moveToFirst fails, getString throws, and the catch returns the page built up to
            // the customer id.
            sql = "SELECT * FROM Customers WHERE sys_id='"+sql_escapar(cli.f_clientes.cliente_id)+"'";
            Cursor res = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(), "#error", "SQL: " + sql + ". Total: " + res.getCount());
            res.moveToFirst();
            output += "<b>Cliente:</b> " + res.getString(res.getColumnIndex("company_name")) + "</div><hr>";



            // The input is pre-filled with the stored search through texto_html, and each keyup
            // reruns albaranes_buscar with the current text.
            output += "<table align='center'><tr><td align='center'><div class='autocomplete'><input type='text' id='input_registro_buscar' placeholder='" + cli.g.lg(p.c(), "Buscar") + "' style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' class='input_bonito' results='0' value='"+texto_html(cli.f_clientes_albaranes.buscar)+"' onKeyUp='albaranes_buscar()'></div></td> <td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td></tr></table>";




            //Resultados
            output += "<br><div align='center' id='div_registros'>Aquí pongo los resultados</div><br><br>";





        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }


        return output;
    }






    /**
     * Returns the corner dialog of the note list; its single row sends reset=true to "Pantalla
     * cabecera uno", the value albaranes_pantalla_uno uses to insert a new note for the current
     * customer, and a click on the backdrop calls fg_dialogos_cerrar with this donde.
     */
    String albaranes_pantalla_cab_listado_submenu(P p) {
        p.donde("Buscar (clientes_pantalla_uno_submenu)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html;

        // Text and background colours come from Ser.menu_color_letra and Ser.menu_color_fondo, and
        // the plus icon file name ends with Ser.icono_coletilla, so the dialog follows the shared
        // menu style.
        html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' " +
                "style='color:" + Ser.menu_color_letra + ";" +
                "background-color:" + Ser.menu_color_fondo + "'>" +

                "<tr " +
                "onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.Pulsación botón Albarán añadir.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaran_añadir") + "</td></tr>\n" +
                "</table>\n" +
                "</div>\n";
        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_pantalla_cab_listado_submenu2(P p) {
        p.donde("Buscar (albaranes_pantalla_cab_listado_submenu)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html;

        // This variant nests a table with two rows: the add entry and an entry that requests
        // "Pantalla cabecera listado" with reset=true, using the same shared menu colours.
        html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' " +
                "style='color:" + Ser.menu_color_letra + ";" +
                "background-color:" + Ser.menu_color_fondo + "'>" +

                "<tr onClick=''>" +
                "<table align='center' style='width:100%'>" +
                "<tr><td align='left' width='" + cli.g.letra_nu(1.5) + "' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaran_anadir") + "</td></tr>\n" +
                "<tr onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera listado.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==.Customers_delivery_notes.XXUIUXX.tabla_id.==.Customers_delivery_notes.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>" +
                "<td align='center' style='width:1.5'><img src='graficos/empresa_albaran.png' style='width:1.1em'></td>" +
                "<td>" + cli.g.lg(p.c(), "Albaranes") + "</td></tr>\n" +
                "</table>\n" +
                "</div>\n"  ;
        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_pantalla_uno(P p) {
        // Renders one delivery note: it picks the note id, optionally inserts a new note or saves
        // one field, rereads the note, and lists each field marked record_view='true' in
        // Customers_delivery_notes_des as an editable block. Below come the add-line button and
        // the search box whose results albaranes_subpantalla_lineas_listado sends into
        // div_albaranes_lineas.
        p.donde("Empresa (albaranes_pantalla_uno)");
        String html = "";
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "EMPRESA. Clientes. Albaranes. Uno";
        try {
            String memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            String reset = cli.g.valor(p.c(), "reset");
            // The id survives in cli.f_clientes_albaranes.albaran_id, so a request that returns to
            // this screen from an edit dialog without albaran_id still shows the same note.
            String recibido_ok = cli.g.valor(p.c(), "albaran_id");

            // -----------------------------------------------------------------------------------------------------
            // Recibo el código de lo seleccionado.
            // Sólo lo asigno si memoria_atras está vacío.
            // -----------------------------------------------------------------------------------------------------
            if ((!recibido_ok.equals("")) && (memoria_atras.equals(""))) {
                cli.f_clientes_albaranes.albaran_id = recibido_ok;
            }

            // -----------------------------------------------------------------------------------------------------
            // Si la pantalla recibe "reset" es porque se pulsó el botón de AÑADIR, por lo que debo crear un
            // registro nuevo en la base de datos.
            // -----------------------------------------------------------------------------------------------------
            if (reset.equals("true")) {
                // The new sys_id is the text of Math.random(), such as 0.4387; only sys_id and
                // customer_id are filled, and the other fields are written later one at a time
                // through variable and valor.
                cli.f_clientes_albaranes.albaran_id = "" + Math.random();
                String sql = "INSERT INTO Customers_delivery_notes (sys_id, customer_id) VALUES ('" + cli.f_clientes_albaranes.albaran_id + "', '" + sql_escapar(cli.f_clientes.cliente_id) + "')";
                Ser.bd.sql(p.c(), sql);
                D.debug(p.ci(), "#nuevo #editar", "Albarán nuevo. " + "Cliente ID: " + cli.f_clientes.cliente_id + ". SQL: " + sql);

            }

            // -----------------------------------------------------------------------------------------------------
            // Preparo la descripción del cliente.
            // -----------------------------------------------------------------------------------------------------
            String myDescription = "";
            myDescription += "<div align='center'><b>Cliente ID:</b> " + cli.f_clientes.cliente_id + "<br>";
            // The customer's name is company_name from the first matching Customers row; without
            // that row getString throws after moveToFirst fails and the catch below returns the
            // page built so far.
            String sql = "SELECT * FROM Customers WHERE sys_id='" + sql_escapar(cli.f_clientes.cliente_id) + "'";
            Cursor res_sql = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(), "#error", "SQL: " + sql + ". Total: " + res_sql.getCount());
            res_sql.moveToFirst();

            myDescription += "<b>Cliente:</b> " + res_sql.getString(res_sql.getColumnIndex("company_name")) +
                    "</div><hr>";

            // -----------------------------------------------------------------------------------------------------
            // TÍTULO DE LA PÁGINA.
            // -----------------------------------------------------------------------------------------------------
            String myTitle = "Albarán cliente";

            // -----------------------------------------------------------------------------------------------------
            // Si me devuelve ALGO significa que debo guardar ese dato en la base de datos.
            // -----------------------------------------------------------------------------------------------------
            String variable = cli.g.valor(p.c(), "variable");
            String valor = cli.g.valor(p.c(), "valor");

            D.debug(p.ci(), "#albaranes_uno", "Registro ID: " + cli.f_clientes_albaranes.albaran_id +
                    ". Reset: " + reset +
                    ". " + "Atras: " + memoria_atras +
                    ". Variable: " + variable +
                    ". Valor: " + valor);

            // A field is saved only when its name matches an existing column, checked without case
            // against the column list of an empty LIMIT 0 result; DatabaseUtils.sqlEscapeString
            // quotes the value and the note id and doubles any inner quotes.
            if (!variable.equals("")) {
                Cursor res_columnas = Ser.bd.sql_res(p.c(), "SELECT * FROM Customers_delivery_notes LIMIT 0");
                boolean columna_existe = columna_existe(res_columnas, variable);
                res_columnas.close();
                if (columna_existe) {
                    String sql2 = "UPDATE Customers_delivery_notes SET " + variable + " = " + DatabaseUtils.sqlEscapeString(valor) + " WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.albaran_id) + ")";
                    Ser.bd.sql(p.c(), sql2);
                    D.debug(p.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql2);
                }
            }

            // The note is read after any save, so the page shows the value just written.
            String sql3 = "SELECT * FROM Customers_delivery_notes WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.albaran_id) + ")";
            Cursor res_sql2 = Ser.bd.sql_res(p.c(), sql3);
            res_sql2.moveToFirst();

            // -----------------------------------------------------------------------------------------------------
            // JAVASCRIPT.
            // -----------------------------------------------------------------------------------------------------
            html += "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "   albaranes_lineas_buscar();\n" +  // Nada más cargar la página hago una búsqueda.
                    "}\n\n\n" +

                    "function albaranes_lineas_buscar() {\n" +
                    "\ttry {\n" +

                    "       var obj_input = document.getElementById('input_registro_buscar');\n" +
                    "       var valor = obj_input.value;\n" +  // Vuelvo a asignar el valor para que el cursor quede al final.
                    "       obj_input.value = '';\n" +
                    "       obj_input.value = valor;\n" +
                    "\t\tvar buscar = obj_input.value;\n" +
                    "       buscar = buscar.trim();\n" +
                    "\t\tpeticion('EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==.'+buscar+'.XXUIUXX.punt.==." + cli.f_clientes_albaranes.punt + ".XXUIUXX.donde.==." + p.donde + "');\n" +
                    "\t} catch(err) {\n" +
                    "\t\terror(err, '" + p.donde + " albaranes_buscar');\n" +
                    "\t}\n" +
                    "}\n\n\n" +

                    "function input_texto_borrar() {\n" +
                    "   var obj = document.getElementById('input_registro_buscar');\n" +
                    "   var registros = document.getElementById('div_registros');\n" +
                    "   obj.value = '';\n" +
                    "   obj.className = 'input_bonito';\n" +
                    "   document.getElementById('div_albaranes_lineas').innerHTML = '';\n" +
                    "   obj.focus();\n" +
                    "   albaranes_lineas_buscar();\n" +
                    "}\n\n\n" +

                    "</script>\n\n\n";

            // -----------------------------------------------------------------------------------------------------
            // BODY
            // -----------------------------------------------------------------------------------------------------
            html +=
                    cli.pant.cab(p.c(), myTitle, ",atras,home,menu,submenu,", false) + "<br>" +
                    // -------------------------------------------------------------------------------------
                    // Descripción del cliente.
                    // -------------------------------------------------------------------------------------
                    myDescription +

                    // ------------------------------------------------------------------------------------------------
                    // DIALOGO BOTONES DE ARRIBA A LA DERECHA.
                    // ------------------------------------------------------------------------------------------------
                    "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +

                    albaranes_dialog_submenu_albaran(p.c()) +
                    "<br><br>\n" +

                    "</div>\n" +

                    "<div align='center'>";

            // ----------------------------------------------------------------------------------------------------
            // CREAR ARRAYS PARA CREAR BOTONES EN EL DISEÑO.
            // ----------------------------------------------------------------------------------------------------
            final ArrayList<String> animales = new ArrayList<>();

            // Fields appear in the order of the position column, and each field_id must also be a
            // column of Customers_delivery_notes, because its value is read from the note row by
            // that name.
            String sql_fields = "SELECT * FROM Customers_delivery_notes_des WHERE (record_view = 'true') ORDER BY position";    // Puede valer 'true' o 'false'.
            Cursor res_sql_fields = Ser.bd.sql_res(p.c(), sql_fields);
            D.debug(p.ci(), "#editar3", "SQL: " + sql_fields + ". Total: " + res_sql_fields.getCount());

            String dato;
            while (res_sql_fields.moveToNext()) {
                String field_id = res_sql_fields.getString(res_sql_fields.getColumnIndex("field_id"));
                String tipo     = res_sql_fields.getString(res_sql_fields.getColumnIndex("type"));

                D.debug(p.ci(), "#editar1", "Campo ID: " + field_id + ". Tipo: " + tipo);
                // dato is the note's current value for this field and is placed inside the
                // editable span.
                dato  = res_sql2.getString(res_sql2.getColumnIndex(field_id));

                // Only "text" and "date" produce a block; any other type adds nothing for that
                // field. Both kinds of block name "Pantalla cabecera uno" as peticion_sig and the
                // field as variable, so the edit comes back to this screen as a save.
                switch (tipo) {
                    case "text":
                        // --------------------------------------------------------------------------------------------
                        // Muestro siempre el "lápiz", aunque el campo esté vacío.
                        // --------------------------------------------------------------------------------------------
                        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='" +
                                "peticion(\"Dialogo input textarea mostrar." +
                                "XXUIUXX.evento.==.*Pulsación botón EMPRESA ALBARANES" +
                                ".XXUIUXX.peticion_sig.==.EMPRESA. Albaranes. Pantalla cabecera uno" +
                                ".XXUIUXX.presentador.==." + field_id +
                                ".XXUIUXX.variable.==." + field_id +
                                ".XXUIUXX.donde.==." + p.donde +
                                "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono +
                                "<br>" +
                                "<span class='editable'>" + dato + "</span>" +
                                "</td></tr></table><br>";
                        break;

                    case "date":
                        // -------------------------------------------------------------------------------------
                        // Fecha.
                        // -------------------------------------------------------------------------------------
                        dato = Fecha.fecha_para_mostrar(p.c(), dato);
                        // The date is reformatted by Fecha.fecha_para_mostrar only for display,
                        // and the calendar request takes its presentador from cli.f_ba.campo_pre
                        // rather than from the field id used in the text case.
                        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo calendario mostrar." +
                                "XXUIUXX.evento.==.*Pulsación botón Calendario" +
                                ".XXUIUXX.presentador.==." + cli.f_ba.campo_pre +
                                ".XXUIUXX.peticion_sig.==.EMPRESA. Albaranes. Pantalla cabecera uno" +
                                ".XXUIUXX.variable.==." + field_id +
                                ".XXUIUXX.donde.==." + p.donde +
                                "\")'>" +
                                "<tr><td align='center' style='word-wrap:break-word;'>" +
                                cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono +
                                "<br>" +
                                "<span class='editable'>" + dato + "</span>" +
                                "</td></tr></table><br>";
                        break;
                }

            }

            // The autocomplete div opened here is closed inside the search-box string further
            // down, after tabla_html_botones has laid out the single add-line button with the
            // shared column count from cli.g.tabla_columnas.
            html += "<hr>" +
                    "<table align='center'><tr><td align='center'><div class='autocomplete'>";


            // -----------------------------------------------------------------------------------------------------
            // Botón para añadir líneas a este albarán.
            // -----------------------------------------------------------------------------------------------------
            animales.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Albaranes. Pantalla lineas uno." +
                    "XXUIUXX.evento.==.Pulsación botón Albaranes líneas" +
                    // ------------------------------------------------------------------------------
                    // "reset" significa añadir línea.
                    // ------------------------------------------------------------------------------
                    ".XXUIUXX.reset.==.true" +
                    ".XXUIUXX.donde.==." + p.donde +
                    "\")'>" +
                    "<table align='center' style='width:100%'>" +
                    "<tr><td align='left' width='" + cli.g.letra_nu(1.5) + "'>" +
                    "<img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Albarán líneas") + "</td></tr>" +
                    "</table>" +
                    "</td>\n\n");
            // -----------------------------------------------------------------------------------------------------

            html += cli.g.tabla_html_botones(p.c(), 0, animales, cli.g.tabla_columnas(p.c()), 5.0, "");
            // -----------------------------------------------------------------------------------------------------

            // -----------------------------------------------------------------------------------------------------
            // Buscador con el botón de "X" para borrar lo escrito.
            // -----------------------------------------------------------------------------------------------------
            html += "</div><input type='text' id='input_registro_buscar' placeholder='" + cli.g.lg(p.c(), "Buscar") + "' style='width:9em;font-size:1.1em;padding:0.3em;text-transform:lowercase' class='input_bonito' results='0' value='" + cli.f_clientes_albaranes.buscar + "' onKeyUp='albaranes_lineas_buscar()'>" +
                    "</div></td> <td onClick='input_texto_borrar()' style='cursor:pointer'>&nbsp;<img src='graficos/borrar_negro.png' style='width:1.3em'></td></tr></table>" +
                    "<br><div align='center' id='div_albaranes_lineas'>Aquí pongo los resultados</div>" +
                    "<br><br><br><br><br><br><br><br><br><br><br><br><br><br><br>";
            // -------------------------------------------------------------------------------------------------

            return html;
        } catch (Exception e) {
            // On any exception the page built so far is returned by the final return below.
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    private static boolean columna_existe(Cursor cursor, String columna) {
        // Compares the requested name with every column of the cursor, ignoring case, so "Fecha"
        // matches a column named fecha. Only the column names are read, so an empty LIMIT 0 cursor
        // is enough.
        for (String nombre : cursor.getColumnNames()) {
            if (nombre.equalsIgnoreCase(columna)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------
    // DIALOGO BOTONES DE ARRIBA A LA DERECHA: BORRAR, IMPRIMIR TICKET.
    // ---------------------------------------------------------------------------------------------------------
    String albaranes_dialog_submenu_albaran(P p) {
        // Returns only the dialog table: a delete row and a Ticket row that sends tipo=albaran and
        // the remembered impresora_tickets value with the "Imprimir ticket" request.
        // albaranes_pantalla_uno wraps it in the corner dialog div.
        p.donde("Empresa (albaranes_dialog_submenu_albaran)");
        // -----------------------------------------------------------------------------------------------------
        // Declaración de variables locales.
        // -----------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String html = "";
        D.debug(p.ci(), "", "<u>ENTRANDO</u>" + new Cli().res_debug(p.c()));


        html =
                "<table cellpadding=11 cellspacing=0 class='dialogo_esq_sup_dcha' " +
                        "style='color:" + Ser.menu_color_letra + ";" +
                        "background-color:" + Ser.menu_color_fondo + "'>" +

                        "<tr onClick='' style='cursor:pointer'><td align='center'>" +
                        "<img src='graficos/delete1_negro.png' style='width:1em'></td>" +
                        "<td>" + cli.g.lg(p.c(), "borrar") + "</td></tr>\n" +

                        "<tr onClick='peticion(\"EMPRESA. Albaran. Imprimir ticket." +
                        "XXUIUXX.evento.==." +
                        "Pulsación botón Registro imprimir" +
                        ".XXUIUXX.tipo.==." +
                        "albaran.XXUIUXX.impresora.==." + cli.g.memo("impresora_tickets") +
                        ".XXUIUXX.donde.==." +
                        p.donde + "\")' style='cursor:pointer'>" +
                        "<td align='center'><img src='graficos/ticket.png' style='width:1.2em'></td>" +
                        "<td>Ticket</td></tr>\n" +
                        "</table>\n";

        // -----------------------------------------------------------------------------------------------------
        return html;
    }

    // ---------------------------------------------------------------------------------------------------------
    String albaranes_subpantalla_cab_listado(P p) {
        // Answers the note search: it stores the search text, turns it into
        // cli.f_clientes_albaranes.condicion_cab with buscar_a_condi, counts the current
        // customer's matching notes, pages them six at a time and returns a "JS:
        // respuesta_html('div_registros', ...)" reply in which each note shows its list_view
        // fields and an edit pencil.
        p.donde("Empresa (albaranes_subpantalla_cab_listado)");

        // ---------------------------------------------------------------------------------------------------------
        // DECLARACIÓN DE VARIABLES LOCALES
        // ---------------------------------------------------------------------------------------------------------
        Cli cli = Ser.cli[p.pd.cid];
        String myText   = "";

        // -----------------------------------------------------------------------------------------------------
        // Recibo los valores sobre qué buscar y cuándo hacerlo.
        // -----------------------------------------------------------------------------------------------------
        String memo = cli.g.valor(p.c(), "memo_atras");
        String buscar = cli.g.valor(p.c(), "buscar");
        if ((!buscar.equals("") && (memo.equals("")))) cli.f_clientes_albaranes.buscar = buscar;  // si hay memo no lo asigno
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Puntero de la paginación.
        // -----------------------------------------------------------------------------------------------------
        String punt = cli.g.valor(p.c(), "punt");
        // An empty punt means the first page; a punt that is not an integer throws
        // NumberFormatException out of the method, as nothing here catches it.
        int myPointer = punt.equals("") ? 0 : Integer.parseInt(punt);
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Debug.
        // -----------------------------------------------------------------------------------------------------
        D.debug(p.ci(), "#buscar", "<b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Puntero:</b> " + punt);

        // -----------------------------------------------------------------------------------------------------
        // Convierto la búsqueda en condiciones SQL y en las palabras que luego resaltaré.
        // -----------------------------------------------------------------------------------------------------
        buscar_a_condi(p.c(), "Customers_delivery_notes", cli.f_clientes_albaranes.buscar);    // convierto la búsqueda a condiciones SQL.

        // -----------------------------------------------------------------------------------------------------
        // Tomo el color de fondo para saber qué color debo poner para invertir el fondo. El fondo es el color memorizado.
        // -----------------------------------------------------------------------------------------------------
        String background = cli.g.memo("background-color");
        if (background.equals("")) background = "#FFFFFF";
        String color_letra = cli.g.color_invertir(p.c(), background);
        // -----------------------------------------------------------------------------------------------------
        // Si el color de la letra es negro, pongo las letras resaltadas de rojo,
        // en caso contrario las pongo con un rojo claro para que se vean si el fondo es muy oscuro.
        // -----------------------------------------------------------------------------------------------------
        if (color_letra.equals("#000000")) color_letra = "#ff0000"; else color_letra = "#ff7070";
        // -----------------------------------------------------------------------------------------------------

        // -----------------------------------------------------------------------------------------------------
        // Para saber el total busco antes el total de resultados.
        // -----------------------------------------------------------------------------------------------------
        String STsql2 = "SELECT * FROM Customers_delivery_notes WHERE " + cli.f_clientes_albaranes.condicion_cab + " AND (customer_id='" + sql_escapar(cli.f_clientes.cliente_id) + "')";
        // The condition from buscar_a_condi is ANDed with the customer filter, so a search never
        // lists other customers' notes; the count over all matches becomes myTotal.
        Cursor res_sql = Ser.bd.sql_res(p.c(), STsql2);
        int myTotal = res_sql.getCount();
        D.debug(p.ci(), "#search", "Resultados: " + myTotal + ". SQL: " + STsql2);

        // -----------------------------------------------------------------------------------------------------
        // if 1
        // -----------------------------------------------------------------------------------------------------
        if (myTotal > 0) {

            // -------------------------------------------------------------------------------------------------
            // 2. if myTotal > 6
            // -------------------------------------------------------------------------------------------------
            if (myTotal > 6) {
                // Debo buscar sólo los resultados necesarios.
                String qq = "SELECT * FROM Customers_delivery_notes WHERE " + cli.f_clientes_albaranes.condicion_cab + " AND (customer_id='" + sql_escapar(cli.f_clientes.cliente_id) + "') LIMIT " + myPointer + ", 6";
                // Over six matches the cursor is replaced by a LIMIT myPointer, 6 query; with six
                // or fewer the counting cursor is iterated and myPointer is not applied.
                res_sql  = Ser.bd.sql_res(p.c(), qq);
                int res2    = res_sql.getCount();
                D.debug(p.ci(), "#buscar", "Res2: " + res2 + ". SQL: " + qq);

            } // Cierre if 2.
            // -------------------------------------------------------------------------------------------------

            // -------------------------------------------------------------------------------------------------
            // Guardo el total de resultados al principio.
            // -------------------------------------------------------------------------------------------------
            myText += "<input type='hidden' id='input_resultados' value='" + myTotal + "'>";
            // -------------------------------------------------------------------------------------------------


            // -------------------------------------------------------------------------------------------------
            // FLECHA " >>", " <<", PARTE SUPERIOR.
            // -------------------------------------------------------------------------------------------------
            // Si el puntero actual es 6 o más, la flecha "<<" es visible.
            // Si quedan resultados después de esta página, la flecha ">>" es visible.
            // -------------------------------------------------------------------------------------------------
            String  myNoFlecha = "";        // flecha "<<".
            String  myNoFlechaDcha = "";    // flecha ">>".
            // -------------------------------------------------------------------------------------------------
            int max = 6; // cantidad que debo mostrar en pantalla.
            // Example: 8 notes at myPointer 6 give myPointerLimit 12, which hides ">>" and is
            // clamped to 8, so the label reads 7 - 8 (8), while "<<" shows because 6 is not below
            // 6.
            int myPointerLimit = myPointer + max;
            D.debug(p.ci(), "#bclientes", "Punt: " + punt + ". Max: " + max + ". Res1: " + myTotal + ". Sup: " + myPointerLimit);
            // -------------------------------------------------------------------------------------------------
            if (myPointerLimit >= myTotal) {
                myNoFlechaDcha = ";visibility:hidden";
            }
            // -------------------------------------------------------------------------------------------------
            if (myPointer < 6) myNoFlecha = ";visibility:hidden";
            // -------------------------------------------------------------------------------------------------
            if (myPointerLimit > myTotal) myPointerLimit = myTotal;
            // -------------------------------------------------------------------------------------------------
            if (myTotal == 1) {
                // A single note gets no arrow bar, only a line break.
                myText += "<br>";
            } else {
                // The arrows send punt and donde without buscar; because an empty buscar does not
                // overwrite the stored search, the next page keeps the same condition.
                myText += "<table align='center' cellspacing='0.5em'><tr><td valign='middle' style='cursor:pointer" + myNoFlecha + "' onClick=\"peticion('EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.punt.==." + (myPointer - max) + ".XXUIUXX.donde.==." + p.donde + "')\"" +
                        "><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'>" + cli.g.lg(p.c(), "Lineas") + ": <b>" + (myPointer + 1) + " - " + myPointerLimit + " (" + myTotal + ")</b></td>" +
                        "<td valign='middle' style='cursor:pointer" + myNoFlechaDcha + "'" +
                        " onClick=\"peticion('EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.punt.==." + (myPointer + max) + ".XXUIUXX.donde.==." + p.donde + "')\"" +
                        "><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td></tr></table>";
            }
            // -------------------------------------------------------------------------------------------------
            // Tabla de resultados.
            // -------------------------------------------------------------------------------------------------
            myText += "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";
            // -------------------------------------------------------------------------------------------------


            // -------------------------------------------------------------------------------------------------
            // 3. while
            // -------------------------------------------------------------------------------------------------
            int contador = 0;
            String fot;

            // Each note becomes a two-column row: an inner table of field names and values, and a
            // pencil cell that sends the note's sys_id as albaran_id, which albaranes_pantalla_uno
            // stores as the current note.
            while (res_sql.moveToNext()) {
                contador++;
                D.debug(p.ci(), "#buscar", "<b>Cont:</b> " + contador + ". <b>Total:</b> " + res_sql.getCount() + ". <b>Cliente:</b> " );

                // ** TABLA DESPLEGADA.
                myText += "<tr><td>" +
                        "<table>";

                String field_id, dato;

                // The list_view fields are queried again for every note and come out in position
                // order.
                String sql_fields = "SELECT * FROM Customers_delivery_notes_des WHERE (list_view = 'true') ORDER BY position";
                Cursor res_sql_fields = Ser.bd.sql_res(p.c(), sql_fields);
                D.debug(p.ci(), "#editar", "SQL: " + sql_fields + ". Total: " + res_sql_fields.getCount());



                while (res_sql_fields.moveToNext()) {
                    field_id     = res_sql_fields.getString(res_sql_fields.getColumnIndex("field_id"));
                    // Values are read from the note cursor by field_id, so each listed field must
                    // be a column of Customers_delivery_notes.
                    dato  = res_sql.getString(res_sql.getColumnIndex(field_id));
                    fot   = res_sql_fields.getString(res_sql_fields.getColumnIndex("search")); // Indica si se busca en este campo.

                    D.debug(p.ci(), "#search", "Campo ID: " + field_id + ". Dato: " + dato + ". Buscar en este campo: " + fot);

                    // -------------------------------------------------------------------------------------------------
                    // Resalto las palabras buscadas.
                    // -------------------------------------------------------------------------------------------------
                        if (cli.f_clientes_albaranes.arrayBuscar_cab!=null && fot.equals("true")) {
                            // arrayBuscar_cab is null after an empty search, which skips
                            // highlighting; a field is highlighted only when its search column is
                            // exactly "true".
                            dato = cli.g.cadena_resaltar(p.c(), dato, cli.f_clientes_albaranes.arrayBuscar_cab, color_letra);
                        }

                        // The label is the raw field_id, not a translated name.
                        myText += "<tr><td><b>" + field_id + ":</b></td>" +
                                "<td>" + dato + "</td></tr>";

                } // Cierre while para cada campo.
                // -------------------------------------------------------------------------------------------------


                // ** TABLA DESPLEGADA.
                myText += "</table>" +
                        "</td>" +

                        // ---------------------------------------------------------------------------------------------------------
                        // LÁPIZ.
                        // ---------------------------------------------------------------------------------------------------------
                        "<td style='text-align:center; vertical-align:top;width:8%'" +
                        " onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.albaran_id.==." + res_sql.getString(res_sql.getColumnIndex("sys_id")) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                        Ser.lapiz_icono + "" +
                        "</td>" +
                        // ---------------------------------------------------------------------------------------------------------

                        // ---------------------------------------------------------------------------------------------------------
                        // Bloque final.
                        // ---------------------------------------------------------------------------------------------------------
                        "</tr><tr><td colspan=2><hr></td></tr>" ;

                D.debug(p.ci(), "#bclientes", "333. <b>Cont:</b> " + contador + ". <b>Total:</b> " + res_sql.getCount());
            } // Cierre while.


            // -------------------------------------------------------------------------------------------------
            // Termino la tabla.
            // -------------------------------------------------------------------------------------------------
            myText += "</table>" +
                    "</td></tr>" +
                    "</table>";
            // -------------------------------------------------------------------------------------------------

            myText  = "JS: respuesta_html('div_registros', '" + cli.g.js(myText) + "')";

        } else {

            // ---------------------------------------------------------------------------------------------
            // Sin resultados: muestro la imagen correspondiente.
            // ---------------------------------------------------------------------------------------------
            myText += "<input type='hidden' id='input_resultados' value='0'>";
            // No match keeps the hidden value 0 and shows the no-results image with a width from
            // cli.g.letra_nu(2.7).
            myText += "<div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";
            // ---------------------------------------------------------------------------------------------
            myText = "JS: respuesta_html('div_registros', '" + cli.g.js(myText) + "')";

        } // Cierre if 1.

        return myText;
    }



    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------ ALBARANES -------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // PANTALLA LINEAS UNO
    String albaranes_pantalla_lineas_uno(P atts) {
        // Renders one line of the current delivery note: it selects or inserts the line,
        // optionally saves one field, then shows the customer and note ids, each record_view field
        // of Customers_delivery_notes_lines_des as an editable block, and a delete button.
        String html = "";
        atts.donde("Empresa (albaranes_pantalla_lineas_uno)");

        Cli cli = Ser.cli[atts.pd.cid];


        try {
            // VALORES RECIBIDOS
            String reset = cli.g.valor(atts.c(), "reset");
            String linea_id = cli.g.valor (atts.c(), "albaran_linea_id");
            // An empty albaran_linea_id keeps the line id stored by an earlier request.
            if (!linea_id.equals("")) cli.f_clientes_albaranes.linea_id = linea_id;


            // PULSADO NUEVA LINEA
            if (reset.equals("true")) {
                // OBTENER NUEVO LINEA ID ALEATORIO
                cli.f_clientes_albaranes.linea_id = (Math.random() + "");
                // ANADIR LINEA EN BBDD
                String sql = "INSERT INTO Customers_delivery_notes_lines (customer_id, delivery_note_id, sys_id) VALUES ('" + sql_escapar(cli.f_clientes.cliente_id) + "', '" + sql_escapar(cli.f_clientes_albaranes.albaran_id) + "', '" + sql_escapar(cli.f_clientes_albaranes.linea_id) + "')";
                // A new line gets a Math.random() text id and is tied to the current customer and
                // note, so it shows up in that note's line list.
                Ser.bd.sql(atts.c(), sql);
                D.debug(atts.ci(), "#nuevo #editar", "Linea albarán nueva. Cliente ID: " + cli.f_clientes.cliente_id + ". Albarán ID: " + cli.f_clientes_albaranes.albaran_id + ". SQL: " + sql);
            }


            // DATOS CLIENTE
            // CLIENTE ID
            html = html + "<div align='center'><b>Cliente ID:</b> " + cli.f_clientes.cliente_id + "<br>";

            // CLIENTE NOMBRE
            String sql = "SELECT * FROM Customers WHERE sys_id='" + sql_escapar(cli.f_clientes.cliente_id) + "'";
            Cursor c = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#error", "SQL: " + sql + ". Total: " + c.getCount());
            c.moveToFirst();
            // As on the note page, a missing customer row makes getString throw and the catch
            // returns the html built so far.
            String nombre = c.getString(c.getColumnIndex("company_name"));
            html = html + "<b>Cliente:</b> " + nombre + "</div><hr>";


            // DATOS AlbarAN
            // ALBARAN ID
            html = html + "<div align='center'><b>Albarán ID:</b> " + cli.f_clientes_albaranes.albaran_id + "<br>";

            // LINEA ID
            html = html + "<div align='center'><b>Línea ID:</b> " + cli.f_clientes_albaranes.linea_id + "<br>";

            // ACTUALIZAR REGISTRO
            String variable = cli.g.valor(atts.c(), "variable");
            String valor = cli.g.valor(atts.c(), "valor");
            D.debug(atts.ci(), "#registro112", "Registro ID: " + cli.f_clientes_albaranes.albaran_id + ". Reset: " + reset + ". Variable: " + variable + ". Valor: " + valor);
            if (!variable.equals("")) {
                Cursor columnas = Ser.bd.sql_res(atts.c(), "SELECT * FROM Customers_delivery_notes_lines LIMIT 0");
                // getColumnIndex gives -1 for an unknown name, which skips the save; the UPDATE
                // names the column as the cursor reports it, so only an existing column can appear
                // in the statement.
                int indice = columnas.getColumnIndex(variable);
                if (indice >= 0) {
                    sql = "UPDATE Customers_delivery_notes_lines SET " + columnas.getColumnName(indice) + " = " + DatabaseUtils.sqlEscapeString(valor) + " WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.linea_id) + ")";
                    Ser.bd.sql(atts.c(), sql);
                    D.debug(atts.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
                }
                columnas.close();
            }


            // OBTENER DATOS REGISTRO
            sql = "SELECT * FROM Customers_delivery_notes_lines WHERE (sys_id = " + DatabaseUtils.sqlEscapeString(cli.f_clientes_albaranes.linea_id) + ")";
            // The line is reread after any save so the blocks show the current values.
            c = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#registro113", "<b>Total:</b> " + c.getCount() + ". <b>SQL:</b> " + sql);
            c.moveToFirst();


            // CAB (SEGUIDA DE LOS DATOS DE CLIENTE Y ALBARAN)
            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "\thtml_cargado(0, '" + atts.donde + "');\n" +
                    "}\n\n" +
                    "\n</script>\n\n\n" +
                    cli.pant.cab(atts.c(), "Línea de albarán", ",atras,home,menu,submenu,", false) + "<br>" + html;


            // By here the script and header have been placed in front of the customer and note
            // text built earlier, because html was reassigned with that text appended after the
            // header.
            html = html + "<div align='center'>";


            // BOTONES
            ArrayList<String> botones = new ArrayList<String>();


            // CAMPOS VISIBLES DEL REGISTRO
            sql = "SELECT * FROM Customers_delivery_notes_lines_des WHERE (record_view = 'true') ORDER BY position";
            Cursor campos = Ser.bd.sql_res(atts.c(), sql);
            D.debug(atts.ci(), "#editar3", "SQL: " + sql + ". Total: " + campos.getCount());
            while (campos.moveToNext()) { // RECORRER TODOS LOS CAMPOS
                String campo = campos.getString(campos.getColumnIndex("field_id"));
                D.debug(atts.ci(), "#editar", "Campo ID: " + campo);
                // Each visible field's value is read from the line row by its field_id; its edit
                // request names "Pantalla lineas uno" as peticion_sig and the field as variable,
                // so the edit returns here as a save.
                String valor_campo = c.getString(c.getColumnIndex(campo));
                String descrip = cli.g.lg(atts.c(), campo);
                html = html + "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX" + ".evento" + ".==." + "*Pulsación botón EMPRESA ALBARANES LINEAS UNO" + ".XXUIUXX" + ".peticion_sig" + ".==." + "EMPRESA. Albaranes. Pantalla lineas uno" + ".XXUIUXX" + ".presentador" + ".==." + campo + ".XXUIUXX" + ".variable" + ".==." + campo + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + descrip + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + valor_campo + "</span></td></tr></table><br>";
            }


            // BOTON BORRAR
            String bt = "<td class='boton b_verde' onClick='peticion(\"" + "EMPRESA. Registros. Registro tratar" + ".XXUIUXX" + ".evento" + ".==." + "*Pulsación botón Cliente" + ".XXUIUXX" + ".borrar" + ".==." + "true" + ".XXUIUXX" + ".tabla_id" + ".==." + "Customers_delivery_notes_lines" + ".XXUIUXX" + ".sys_id" + ".==." + c.getString(c.getColumnIndex("sys_id")) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'>\n" +
                    "<table align='center' style='width:100%'><tr><td align='center' style='width:1.6em' valign='middle'><img src='graficos/plus22_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' style='width:100%' align='left'>&nbsp;&nbsp;" + cli.g.lg(atts.c(), "Borrar") + "</td></tr></table>\n</td>\n";
            // The delete button sends borrar=true, tabla_id Customers_delivery_notes_lines and
            // this line's sys_id, the pairs registros_registro_tratar reads to delete a row.
            botones.add(bt);


            // FINAL TABLA
            html = html + cli.g.tabla_html_botones(atts.c(), 0, botones, cli.g.tabla_columnas(atts.c()), 5, "") + "</div>";


        } catch (Exception e) {
            D.error_Exception(atts.c(), e, false);
        }

        return (html);
    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // SUBPANTALLA LINEAS LISTADO
    String albaranes_subpantalla_lineas_listado(P atts) {
        // Answers the line search for the current note: it stores the search, builds
        // condicion_lineas with buscar_a_condi, adds up quantity times price over every matching
        // line, pages the lines six at a time and returns a "JS:
        // respuesta_html('div_albaranes_lineas', ...)" reply.
        atts.donde("Empresa (albaranes_subpantalla_lineas_listado)");

        Cli cli = Ser.cli[atts.pd.cid];

        // VALORES RECIBIDOs
        cli.f_clientes_albaranes.buscar = cli.g.valor(atts.c(), "buscar");
        // Unlike the note list, buscar is assigned even when empty, so an empty search clears the
        // stored text; for that reason the arrows carry buscar explicitly.
        String punt = cli.g.valor(atts.c(), "punt");
        int pt = 0;
        if (!punt.equals("")) pt = Integer.parseInt(punt);

        D.debug(atts.ci(), "#alb_buscar", "<b>Buscar:</b> " + cli.f_clientes_albaranes.buscar + ". <b>Puntero:</b> " + punt);

        // GENERAR CONDICION DE BUSQUEDA
        buscar_a_condi(atts.c(), "Customers_delivery_notes_lines", cli.f_clientes_albaranes.buscar);


        // COLORES
        String color = cli.g.memo("background-color");
        if (color.equals("")) color = "#FFFFFF";
        String color2 = cli.g.color_invertir(atts.c(), color);
        if (color2.equals("#000000")) {
            color2 = "#ff0000";
        } else {
            color2 = "#ff7070";
        }


        // EXTRAER SUBTOTAL
        String html = "";
        float subtotal = 0;
        String sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas + " AND (delivery_note_id = '" + sql_escapar(cli.f_clientes_albaranes.albaran_id) + "')";
        Cursor c = Ser.bd.sql_res(atts.c(), sql);
        while (c.moveToNext()) { // RECORRER TODOS LOS REGISTROS
            float cantidad = c.getFloat(c.getColumnIndex("quantity"));
            float precio = c.getFloat(c.getColumnIndex("price"));
            subtotal = subtotal + (cantidad * precio);
        }


        // CONSULTA
        sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas + " AND (delivery_note_id = '" + sql_escapar(cli.f_clientes_albaranes.albaran_id) + "')";
        // The same query runs again to count matches and to serve as the row source when there are
        // six or fewer.
        c = Ser.bd.sql_res(atts.c(), sql);
        int res1 = c.getCount();
        D.debug(atts.ci(), "#search", "Resultados: " + res1 + ". SQL: " + sql);


        // RESULTADOS
        if (res1 > 0) {


            if (res1 > 6) {
                // CONSULTA
                sql = "SELECT * FROM Customers_delivery_notes_lines WHERE " + cli.f_clientes_albaranes.condicion_lineas + " AND (delivery_note_id = '" + sql_escapar(cli.f_clientes_albaranes.albaran_id) + "') LIMIT " + pt + ", 6";
                // Over six matches the paged query with LIMIT pt, 6 replaces the cursor.
                c = Ser.bd.sql_res(atts.c(), sql);
                int lineas = c.getCount();
                D.debug(atts.ci(), "#buscar", "Líneas: " + lineas + ". SQL: " + sql);
            }


            // INPUT HIDDEN TOTAL RESULTADOS
            html = "<input type='hidden' id='input_resultados' value='" + res1 + "'>";

            // SUBTOTAL
            html = html + "<div align='center'><b>Subtotal:</b> " + subtotal + " &euro;</div>";


            // BOTONES <<<< >>>>
            int mas_puntero = pt + 6;
            D.debug(atts.ci(), "#bclientes", "Punt: " + punt + ". Max: 6. Res1: " + res1 + ". Sup: " + mas_puntero);
            // Example: 10 lines at pt 6 give mas_puntero 12, so the right arrow hides, the label
            // reads 7 - 10 (10), and the left arrow shows because pt is not below 6.
            String bt_flecha_dcha_ocultar = "";
            // OCULTAR SIGUIENTE FLECHA
            if (mas_puntero >= res1) bt_flecha_dcha_ocultar = ";visibility:hidden";
            int mas_puntero_texto = mas_puntero;
            // REDUCIR TEXTO MAX SUPERIOR
            if (mas_puntero > res1) mas_puntero_texto = res1;

            // BOTON ANTERIOR 6 (BUSCAR)
            if (res1 != 1) {
                html = html + "<table align='center' cellspacing='0.5em'>" +
                        "<tr>" +
                        "<td valign='middle' style='cursor:pointer" + (pt < 6 ? ";visibility:hidden" : "") + "' onClick=\"peticion(\'EMPRESA. Albaranes. Albaranes lineas buscar" + ".XXUIUXX" + ".evento" + ".==." + "*JavaScript" + ".XXUIUXX" + ".buscar" + ".==." + cli.f_clientes_albaranes.buscar + ".XXUIUXX" + ".punt" + ".==." + (pt - 6) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>" +
                        "<td align='center'><b>" + cli.g.lg(atts.c(), "Lineas") + ":</b> " + (pt + 1) + " - " + mas_puntero_texto + " (" + res1 + ")</td>" +
                        // BOTON SIGUIENTE 6 (BUSCAR)
                        "<td valign='middle' style='cursor:pointer" + bt_flecha_dcha_ocultar + "' onClick=\"peticion(\'EMPRESA. Albaranes. Albaranes lineas buscar" + ".XXUIUXX" + ".evento" + ".==." + "*JavaScript" + ".XXUIUXX" + ".buscar" + ".==." + cli.f_clientes_albaranes.buscar + ".XXUIUXX" + ".punt" + ".==." + (pt + 6) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>" +
                        "</tr>" +
                        "</table>";
            } else {
                html = html + "<br>";
            }


            // TABLA CON RESUTADOS
            html = html + "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";


            // FILAS
            int cont = 0;
            // Each row shows the reference and description with the search words highlighted, then
            // quantity, price and the line total cantidad × precio.
            while (c.moveToNext()) { // RECORRER TODOS LOS REGISTROS
                cont++;
                D.debug(atts.ci(), "#buscar99>", "<b>Cont:</b> " + cont + ". <b>Total:</b> " + c.getCount() + ". <b>ArrayBuscar_lineas:</b> " + cli.f_clientes_albaranes.arrayBuscar_lineas);


                html = html + "<tr><td><table>"; // TABLA INFO1
                String ref = c.getString(c.getColumnIndex("item_id"));
                ref = cli.g.cadena_resaltar(atts.c(), ref, cli.f_clientes_albaranes.arrayBuscar_lineas, color2);
                float cantidad = c.getFloat(c.getColumnIndex("quantity"));
                String descrip = c.getString(c.getColumnIndex("description"));
                descrip = cli.g.cadena_resaltar(atts.c(), descrip, cli.f_clientes_albaranes.arrayBuscar_lineas, color2);
                float precio = c.getFloat(c.getColumnIndex("price"));

                html = html + "<tr><td><b>Referencia:</b></td><td>" + ref + "</td></tr><tr><td><b>Descripción:</b></td><td>" + descrip + "</td></tr><tr><td><b>Cantidad:</b></td><td>" + cantidad + "</td></tr><tr><td><b>Descripción:</b></td><td>" + precio + "</td></tr><tr><td><b>Subtotal:</b></td><td>" + (cantidad * precio) + "</td></tr></table></td>";
                // The pencil sends albaran_linea_id, which albaranes_pantalla_lineas_uno stores as
                // the current line.
                html = html + "<td style='text-align:center; vertical-align:top;width:8%' onClick='peticion(\"" + "EMPRESA. Albaranes. Pantalla lineas uno" + ".XXUIUXX" + ".evento" + ".==." + "Pulsación botón Cliente" + ".XXUIUXX" + ".albaran_linea_id" + ".==." + c.getString(c.getColumnIndex("sys_id")) + ".XXUIUXX" + ".donde" + ".==." + atts.donde + "\")'>" + Ser.lapiz_icono + "</td></tr>";
                html = html + "<tr><td colspan=2><hr></td></tr>";
            }
            html = html + "</table></td></tr></table>";


            return ("JS: respuesta_html('div_albaranes_lineas', '" + cli.g.js(html) + "')");
        } else {
            // SIN RESULTADOS
            html = "<input type='hidden' id='input_resultados' value='0'>" +
                    "<div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";
            // No match sends a hidden 0 and the no-results image into the same element.
            return ("JS: respuesta_html('div_albaranes_lineas', '" + cli.g.js(html) + "')");
        }


    }


    //------------------------------------------------------------------------
    // ARCHIVO TEXTO A DATOS EMPRESA
    // Lee línea a línea el archivo de texto de campos de empresa
    void archivo_texto_2_datos_empresa(P atts) {
        // Reads ed_business_fields.txt from the shared storage folder line by line, skipping lines
        // that start with "//"; an IOException while reading ends the method without a report.
        atts.donde("Archivos (archivo_texto_2_datos_empresa)");


        // This is the same folder and file name that plantilla_TXT_actualizar_variables writes.
        String path_archivo = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Files/ed_business_fields.txt";
        File archivo = new File(path_archivo);
        boolean existe_archivo = archivo.exists();


        D.debug(atts.ci(), "#busfields", "Path archivo: " + path_archivo + ". Archivo existe: " + existe_archivo);


        // A missing file returns at once, before any reader is opened.
        if (!existe_archivo) return;


        // LEER ARCHIVO
        try {
            BufferedReader br = new BufferedReader(new FileReader(archivo));
            String linea = "";
            while ((linea = br.readLine()) != null) {
                D.debug(atts.ci(), "#busfields", "Linea: " + linea);

                // COMENTARIO
                boolean comentario = linea.startsWith("//");
                if (comentario) continue;


            } // FIN WHILE LEER LINEAS ARCHIVO


            // CERRAR ARCHIVO
            br.close();
        } catch (IOException e) {
        }


    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //--------------------- ARTICULOS ----------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // ANADIR ARTICULO
    String articulo_anadir (P atts) {
        // Inserts the article held in cli.f_articulo into Items and returns the business start
        // page. Both concepto and referencia must be set; otherwise an "ALERTA:" reply with the
        // Faltan_datos text is returned and nothing is inserted.
        atts.donde("Empresa (articulo_anadir)");
        Cli cli = Ser.cli[atts.pd.cid];


        try {
            if (cli.f_articulo.concepto.equals("") || cli.f_articulo.referencia.equals("")) {
                return ("ALERTA:<b>" + cli.g.lg(atts.c(),"Faltan_datos"));
            }



            // ANADIR ARTICULO
            String sql = "INSERT INTO Items (item_id, description) VALUES (" + DatabaseUtils.sqlEscapeString(cli.f_articulo.referencia) + ", " + DatabaseUtils.sqlEscapeString(cli.f_articulo.concepto) + ")";
            Ser.bd.sql(atts.c(), sql);
            D.debug(atts.ci(), "#articulo", "<u>ENTRANDO</u>. <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(atts.c(), e, false);
        }


        // After the insert, or after an exception, the page from pantalla_inicio is returned.
        return (pantalla_inicio (atts.c()));
    }


    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // PANTALLA ARTICULO ANADIR
    // - Dato Referencia (obligatorio)
    // - Dato Concepto (obligatorio)
    String articulos_pantalla_articulo_anadir (P atts) {
        // Returns the add-article form. Clicking Referencia or Concepto calls
        // dialogo_input_mostrar with this screen's request name and the field name, and the value
        // that comes back as variable and valor is kept in cli.f_articulo; the button sends
        // "EMPRESA. Articulo. Anadir".
        atts.donde("Empresa (articulos_pantalla_articulo_anadir)");

        Cli cli = Ser.cli[atts.pd.cid];


        int tablas = Ser.bd.BD_tablas_nu(atts.c(), cli.bd_id_activa); // BBDD ACTIVA <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<




        String html = "";
        ArrayList<String> botones = new ArrayList<String>();


        // BOTON LIMPIAR FORMULARIO ARTICULO
        if (cli.g.valor(atts.c(), "reset").equals("true")) {
            // reset=true replaces the form state with a new F_articulo, which starts both fields
            // again.
            cli.f_articulo = new F_articulo();
        }


        // VALORES RECIBIDOS
        String variable = cli.g.valor(atts.c(), "variable");
        String valor = cli.g.valor(atts.c(), "valor");
        // Only the names concepto and referencia are kept; any other variable is ignored.
        if (!variable.equals("")) {
            if (variable.equals("concepto")) cli.f_articulo.concepto = valor;
            if (variable.equals("referencia")) cli.f_articulo.referencia = valor;
        }


        D.debug(atts.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);


        // CAMBIAR BBDD TRABAJO A BBDD ACTIVA SI ES NECESARIO
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // BBDD TRABAJO
            cli.bd_id_trabajo = cli.bd_id_activa;
        }


        // CAB
        html = "<script id='javascript_local'>\n" +
                "function inicio() {\n" +
                "\thtml_cargado(0, '" + atts.donde + "');\n" +
                "}\n\n" +
                "\n</script>\n\n\n" +
                cli.pant.cab(atts.c(), cli.g.lg(atts.c(),"Articulo_anadir"), false) + "<br>";


        html = html + "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";


        // COMPROBAR TABLAS
        tablas_comprobar(atts.c());



        // CAMPO REFERENCIA
        // PERSONALIZADO
        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='dialogo_input_mostrar(\"EMPRESA. Articulos. Pantalla articulo anadir\", \"referencia\", \"\", \"\", \"\", \"" + cli.g.lg(atts.c(), "Referencia") + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(atts.c(), "Referencia") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + cli.f_articulo.referencia + "</span></td></tr></table><br>";


        // CAMPO CONCEPTO
        // PERSONALIZADO
        html += "<table align='center' style='width: 100%; cursor:pointer' onClick='dialogo_input_mostrar(\"EMPRESA. Articulos. Pantalla articulo anadir\", \"concepto\", \"\", \"\", \"\", \"" + cli.g.lg(atts.c(), "Concepto") + "\")'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(atts.c(), "Concepto") + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + cli.f_articulo.concepto + "</span></td></tr></table><br>";




        html = html + "<br><br><br>";



        // BOTON INTRODUCIR
        botones.add("<td valign='middle' class='boton b_azul' onClick='" +
                "peticion(\"" +
                "EMPRESA. Articulo. Anadir" +
                ".XXUIUXX" + ".evento" + ".==." + "Pulsación botón Albarán línea" +
                ".XXUIUXX" + ".donde" + ".==." + atts.donde +
                "\")'" +
                ">" +
                // PLUS
                "<table align='center' style='width:100%'>" +
                "<tr>" +
                "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>" +
                // TEXTO
                "<td class='b_interior_bl' align='center'>" + cli.g.lg(atts.c(), "Articulo_anadir") + "</td>" +
                "</tr>" +
                "</table>" +
                "</td>\n\n");



        // The single button goes through tabla_html_botones with the "Botones menú 1er grupo"
        // label.
        html += cli.g.tabla_html_botones(atts.c(), 0, botones, cli.g.tabla_columnas(atts.c()), 5, "Botones menú 1er grupo") + "<br>";


        return(html);
    }


    //------------------------------------------------------------------------

@SuppressWarnings({"UnnecessaryReturnStatement", "UnusedReturnValue", "ConstantConditions", "UnusedAssignment"})


    //<editor-fold desc="**************** Articulo *****************">
    static String articulo_buscar(P p) {
        // Static search over Items in the Ser.bd_sys database by the referencia column: every
        // space-separated word must match, results are paged six at a time ordered by item_id, and
        // the reply fills div_archivos.
        p.donde("Enpresa (articulo_buscar)");

        int c, res1, res2, cont, punt, max, sup;
        String buscar, art, sel, condi, sql_ref, array[], html="", des_art, sql;
        String color1, color_texto, color_fondo, sup_px="", inf_px="";

        Cli cli = Ser.cli[p.pd.cid];

        // The text is also kept in cli.f_res.buscar, which articulos_pantalla_buscador uses to
        // refill the input and rerun the search.
        art = cli.g.valor(p.c(), "articulo");
        cli.f_res.buscar = art;

        sel = cli.g.valor(p.c(), "punt");
        if (!sel.equals("")) {
            punt = Integer.parseInt(sel);
        } else {
            punt = 0;
        }

        // Splitting works as in albaran_articulo_buscar: an empty text gives one empty word that
        // matches every non-null value, and only a text of spaces leaves sql_ref empty, giving
        // (1).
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
        // res1 counts all matches; over six the cursor is closed and reopened with LIMIT punt,
        // max.
        Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
        res1 = res.getCount();

        if (res1 > 0) {
            // max is assigned only in this branch; the no-match branch returns before max is read.
            max = 6;

            if (res1 > max) {
                res.close();
                sql = "SELECT * FROM Items WHERE "+buscar + " ORDER BY item_id LIMIT "+punt+", "+max;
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
        // Example: 20 matches at punt 12 give sup 18, so both arrows show and the label reads 13 -
        // 18 (20).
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
            // The search text is escaped with cli.g.js and then HTML-encoded, since it sits inside
            // a double-quoted onClick attribute; the arrows send "ARCHIVOS. Archivo buscar" with
            // punt minus or plus six.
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
            // Each row shows the reference column, highlighted with the search words.
            art = res.getString(res.getColumnIndex("reference"));
            des_art = res.getString(res.getColumnIndex("description"));

            D.debug(p.ci(), "#fb1", "<b>Cont:</b> " + cont + ". <b>Artículo:</b> " + art + ". <b>Descripción:</b> " + des_art);
            art = cli.g.cadena_resaltar(p.c(), art, array, color1);

            sel = "<tr style='border-bottom:1pt solid #4f4f4f;'>";

            // res2 is the page size, so the same border rules apply: top border on the first row,
            // none on the page's last row.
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

        // The table is escaped with cli.g.js and passed to respuesta_html for div_archivos.
        sel = "JS: respuesta_html('div_archivos', '" + cli.g.js(html) + "')";
        return sel;
    }

    String articulos_pantalla_buscador(P p){

        String html = "";
        // Returns the article search page; its script sends each keyup as "EMPRESA. Articulo
        // buscar" with punt 0 and, on load, refills the input from cli.f_res.buscar and searches
        // again, so the last search reappears.
        p.donde("Empresa (articulos_pantalla_buscador)");
        String buscar;

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "Pantalla buscador_articulos";

        try {
            buscar = cli.g.valor(p.c(), "buscar");
            if (!buscar.equals("")) {
                // replaceAll takes a regular expression, and "\\\\" in Java source is the pattern
                // for one backslash, so every backslash is removed: a\b becomes ab.
                buscar = buscar.replaceAll("\\\\","");
                cli.f_res.buscar = buscar;
            }

            D.debug(p.ci(), "#fb", "<u>ENTRANDO</u>. <b>Buscar:</b> " + buscar + ". <b>c.f_res.buscar:</b> " + cli.f_res.buscar);

            FS_files fs_files = Ser.fs_files;
            int archivos_interes_cont = FS_files.archivos_interes_cont;
            if (!FS_files.bd_archivos_buscando) {
                Ser.bd_sys.sql_res(p.c(), "SELECT * FROM archivos").getCount();
            }

            // The script clears div_articulos through fg_id_html when the input is emptied, and
            // recibo_html colours the input from the hidden total: 0 red, 1 green, otherwise
            // plain.
            html = "" +
                    "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "   var buscar = '" + cli.g.js(cli.f_res.buscar) + "';\n" +
                    "\thtml_cargado(0, '" + p.donde + "');\n" +
                    "   ifb = document.getElementById('input_articulo_buscar');\n" +
                    "   ifb.focus();\n" +
                    "   if (buscar != '') {\n" +
                    "       ifb.value = buscar;\n" +
                    "       articulo_buscar();\n" +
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
                    "   var obj = document.getElementById('input_articulo_buscar');\n" +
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
        // Finds or creates the business database. A bds row whose bd_pre equals the requested or
        // remembered name is activated; with none, the tables are built in a new
        // ed_business_<id>.sqlite file and BD_nueva is called for that id. It then sets
        // p.pd.variables to the "EMPRESA. Pantalla inicio" request and returns the result of new
        // SO().peticion.
        p.donde("Empresa (bd_crear)");

        String bd_pre, sql;

        Cli cli = Ser.cli[p.pd.cid];

        bd_pre = cli.g.valor(p.c(), "bd_pre");
        // An empty bd_pre keeps the presenter name left in cli.f_bd_crear by an earlier call.
        if (!bd_pre.equals("")) {
            cli.f_bd_crear.bd_presentador = bd_pre;
        }

        D.debug(p.ci(), "#empresa", "<u>ENTRANDO</u>. BD pre in: " + bd_pre + ". " + cli.imp_bd_var_debug(p.c()));

        sql= "SELECT * FROM bds WHERE (bd_pre='" + BD.BDst(p.c(), cli.f_bd_crear.bd_presentador) + "')";

        Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
        int res1 = res.getCount();
        D.debug(p.ci(), "#business #busc", "<b>SQL:</b> " + sql + ". <b>Resultados:</b> " + res1);

        // Path and file name must be set before tablas_datos_crear, which copies the template to
        // cli.f_bd_crear.bd_path and bd_archivo. Example: a free id of 3 gives
        // ed_business_3.sqlite in the Easy_Database folder of shared storage.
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
            // With one or more matching rows, the first row's bd_id is activated.
            int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            Ser.bd.BD_activar(p.c(), bd_id);
        }

        // The pairs use the same .XXUIUXX. and .==. format as the page requests, with evento
        // *JAVA.
        p.pd.variables = "peticion.==.EMPRESA. Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;

        return new SO().peticion(p.c());

    }


    void bd_crear_old(P p) {
        // Older setup keyed by the localized "Empresa" text as bd_pre: a new database gets the
        // old-style tables, the bd_tipo memo "Empresa" and a first store row; an existing one is
        // only activated.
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

            // The first store has reference 1 and a description made of the localized
            // Empresa_Almacen text plus " 1"; this INSERT names bd_id explicitly.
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
        // Turns a search text into an SQL condition over the fields marked search='true' and
        // use='true' in <tabla_id>_des: each word must match at least one field. The condition and
        // the word array are stored in the Cli fields for Customers, delivery note lines or
        // delivery notes.
        p.donde("Empresa (buscar_a_condi)");
        ArrayList<String> array = new ArrayList<>();
        String sql, valor="", condicion="";
        String dato, buscar_preparado[] = null;

        D.debug(p.ci(), "#bcondi", "ENTRANDO. <b>Tabla ID:</b> " + tabla_id + ". <b>Buscar:</b> " + buscar_in);

        Cli cli = Ser.cli[p.pd.cid];
        valor = cli.g.memo("cf_acentos_ignorar");
        boolean cf_acentos_ignorar = valor.equals("true");

        // Only fields whose type is exactly 'text' take part, so date and number fields are never
        // searched.
        sql = "SELECT field_id FROM " + tabla_id + "_des WHERE (search='true') AND (use='true') AND (type = 'text')";
        D.debug(p.ci(), "#bcondi", "<b>SQL para campos buscar:</b> " + sql);

        Cursor res=Ser.bd.sql_res(p.c(), sql);
        while (res.moveToNext()) {
            array.add(res.getString(res.getColumnIndex("field_id")));
        }
        res.close();

        if (!buscar_in.equals("")) {
            // BD.BDst runs on the whole text before splitting; the words kept in buscar_preparado
            // are the ones later highlighted.
            buscar_in = BD.BDst(p.c(), buscar_in);
            buscar_preparado = buscar_in.split(" ");
            // Words are ANDed and fields ORed. With words "ana lopez" and fields name and city,
            // the loops give (((name LIKE '%ana%') OR (city LIKE '%ana%')) AND ((name LIKE
            // '%lopez%') OR (city LIKE '%lopez%'))).
            condicion = "(((";
            for (int c1=0; c1 < buscar_preparado.length; c1++) {
                if (c1 > 0) { condicion = condicion + ")) AND (("; }
                for (int c2 = 0; c2 < array.size(); c2++) {
                    if (c2 != 0) {condicion = condicion + ") OR ("; }
                    // With cf_acentos_ignorar set to "true", each word goes through
                    // acentos_preparar and is matched with GLOB against LOWER(field); GLOB is
                    // case-sensitive and uses * as its wildcard, which is why the field is lowered
                    // first.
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
            // An empty search gives (1), matching all rows, and leaves buscar_preparado null;
            // callers test the stored array for null before highlighting.
            condicion = "(1)";
        }

        D.debug(p.ci(),  "#bcondi", "Condición: " + condicion);

        // Any other tabla_id builds the condition but stores nothing.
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
        // Returns one table row for the settings form: a label from presentador_id and a select of
        // the fields of tabla_<tabla2_id>_des ordered by presentador. The option whose campo_id
        // equals the value remembered under campo_id in BD_memo is marked selected, and a change
        // calls campo() from pantalla_ajustes's script.
        p.donde("Empresa (campo_select)");
        String valor = "", html = "", sql;
        Cli cli = Ser.cli[p.pd.cid];

        valor = Ser.bd.BD_memo(p.c(), campo_id);

        D.debug(p.ci(), "#busi", "<b>Tabla:</b> " + tabla2_id + ". <b>Campo:</b> " + campo_id + ". <b>Valor:</b> " + valor);

        html = "<td>&#8226; " +cli.g.lg(p.c(), presentador_id) +
                "</td><td><select id='sel_" + campo_id + "' style='width:100%;' onChange='campo(this, \"" + tabla2_id + "\", \"" + campo_id + "\")'>\n" +
                "<option value=''></option>\n";
        String selected;

        // An empty tabla2_id leaves only the blank option, as happens while no customer table is
        // chosen.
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
        // Returns the customer list page: script, corner submenu, header and search input. The
        // list is filled later in div_clientes by the reply that clientes_subpantalla_listado
        // builds.
        p.donde("Empresa (clientes_pantalla_listado)");
        String html, memoria_atras="", reset="";

        Cli cli = Ser.cli[p.pd.cid];

        cli.pantalla_actual = "EMPRESA. Clientes. Pantalla listado";

        // punt is stored before the script is built because clientes_buscar embeds it, and
        // clientes_subpantalla_listado's arrows reload this page with a new punt.
        cli.f_clientes.punt = cli.g.valor_int(p.c(), "punt", 0);

        html = "";

        try {
            memoria_atras = cli.g.valor(p.c(), "memoria_atras");
            reset = cli.g.valor(p.c(), "reset");

            D.debug(p.ci(), "#buscar #registros", "<u>ENTRANDO</u>. <b>Reset:</b> " + reset + ". <b>Atrás:</b> " + memoria_atras + ". <b>Buscar:</b> " + cli.f_clientes.buscar);

            // inicio() requests the list with modo 'vacio', which makes
            // clientes_subpantalla_listado clear the stored search, so the first list after
            // loading is unfiltered; later keyups send an empty modo and keep the typed text.
            // Resetting the value after focus leaves the cursor at the end of the text.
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

            // The input is pre-filled with the stored search, HTML-encoded, and each keyup calls
            // clientes_buscar.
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

    // ---------------------------------------------------------------------------
    // Clientes. Submenú
    // ---------------------------------------------------------------------------

    String clientes_pantalla_listado_submenu(P p) {
        // Returns the customer list's corner dialog with a single row that opens "Clientes.
        // Pantalla uno" with reset=true, which clientes_pantalla_uno treats as adding a new
        // customer.
        p.donde("Buscar (clientes_pantalla_listado_submenu)");

        Cli cli = Ser.cli[p.pd.cid];

            String menu_items_1 = "<tr onClick='peticion(\"EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.Pulsación botón Registro añadir.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td><td>" + cli.g.lg(p.c(),"Cliente_anadir") + "</td></tr>";

            cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas").equals("TABLAS. Pantalla tablas");

            return "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                    "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +"" +
                    menu_items_1 +
                    "\n" +
                    "</table>\n" +
                    "</div>\n";
        }


    String clientes_pantalla_uno(P p) {
        String pag = "";
        // Renders one customer: it selects or creates the customer, saves a field when one is
        // sent, then shows each record_view field of Customers_des in group tax_data as an
        // editable block whose request names "Clientes. Pantalla uno" as peticion_sig, so edits
        // come back here as saves.
        p.donde("Empresa (clientes_pantalla_uno)");

        Cli cli = Ser.cli[p.pd.cid];

        try {
            String atras = cli.g.valor(p.c(),"memoria_atras");
            String reset = cli.g.valor(p.c(),"reset");
            String cliente_id = cli.g.valor(p.c(),"cliente_id");
            // A cliente_id from the request is taken only when memoria_atras is empty, so coming
            // back from another screen keeps the stored customer.
            if (!cliente_id.equals("") && atras.equals("")) cli.f_clientes.cliente_id = cliente_id;

            if (reset.equals("true")) {
                // A new customer row is inserted with only sys_id, the text of Math.random().
                cli.f_clientes.cliente_id = "" + Math.random();
                String sql_y = "INSERT INTO Customers (sys_id) VALUES ('" + cli.f_clientes.cliente_id + "')";
                Ser.bd.sql(p.c(),sql_y);
                D.debug(p.ci(),"#buscar #editar", "Cliente nuevo. SQL: " + sql_y);
            }

            //Guardar el campo si es necesario.

            String variable = cli.g.valor(p.c(),"variable");
            String valor = cli.g.valor(p.c(),"valor");

            D.debug(p.ci(),"#registro112","Cliente ID: " + cli.f_clientes.cliente_id + ". Reset: " + reset + ". Variable: " + variable + ". Valor: " + valor);

            // The field name is checked against the real Customers columns first; an unknown name
            // skips the save.
            if (!variable.equals("") && columna_de_customers(p, variable)) {
                // Las comillas simples del valor se duplican para no romper el literal SQL.
                String sql = "UPDATE Customers SET " + variable + " = '" + String.valueOf(valor).replace("'", "''") + "' WHERE (sys_id = '" + String.valueOf(cli.f_clientes.cliente_id).replace("'", "''") + "')";
                Ser.bd.sql(p.c(),sql);
                D.debug(p.ci(),"#registro111","<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
            }

            String sql_y = "SELECT * FROM Customers WHERE (sys_id = '" + String.valueOf(cli.f_clientes.cliente_id).replace("'", "''") + "')";
            Cursor bd_res = Ser.bd.sql_res(p.c(),sql_y);

            // With no matching row, getString in the field loop throws and the catch returns the
            // page built so far.
            bd_res.moveToFirst();

            String javascript = "";

            ArrayList<String> imagenes = new ArrayList<String>();

            pag = "<script id='javascript_local'>\nfunction inicio() {\n" + javascript + "\thtml_cargado(0, '" + p.donde + "');\n   }\n\n\n</script>\n\n\n" +
                    "" +
                    clientes_pantalla_uno_submenu(p.c()) +
                    "" +
                    cli.pant.cab(p.c(),"Cliente", ",menu,home,submenu,",false) + "<br>" +
                    "" +
                    "<div align='center'>";


            //Datos fiscales ---------------------------------------------------------------

            String sql = "SELECT * FROM Customers_des WHERE (record_view = 'true') AND (group_id='tax_data') ORDER BY position";

            String par3;

            Cursor bd_res2 = Ser.bd.sql_res(p.c(), sql);
            D.debug(p.ci(),"#editar3","SQL: " + sql + ". Total: " + bd_res2.getCount());


            while (bd_res2.moveToNext()) {

                String field_id = bd_res2.getString(bd_res2.getColumnIndex("field_id"));

                D.debug(p.ci(),"#editar","Campo ID: " + field_id);

                // Each field's value is read from the customer row by field_id, so every listed
                // field_id must be a Customers column.
                String dato = bd_res.getString(bd_res.getColumnIndex(field_id));

                par3 = "peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación botón EMPRESA CLIENTES PANTALLA UNO.XXUIUXX.peticion_sig.==.EMPRESA. Clientes. Pantalla uno.XXUIUXX.presentador.==." + field_id + ".XXUIUXX.variable.==." + field_id + ".XXUIUXX.donde.==." + p.donde + "\")";

                pag += "<table align='center' style='width: 100%; cursor:pointer'" + " onClick='" + par3 + "'><tr><td align='center' style='word-wrap:break-word;'>" + cli.g.lg(p.c(), field_id) + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + dato + "</span></td></tr></table><br>";

            }

            bd_res2.close();

            pag += cli.g.tabla_html_botones(p.c(), 0, imagenes, cli.g.tabla_columnas(p.c()), 5.0, "") +

                    "</div>";

        }
        catch (Exception e) {
            D.error_Exception(p.c(),e, false);
        }

        return pag;
    }


    private boolean columna_de_customers(P p, String nombre) {
        // A LIMIT 0 query returns no rows but still exposes the column names; the cursor is closed
        // in finally whether a match returns early or the loop ends. The comparison ignores case,
        // so Company_Name matches company_name.
        Cursor columnas = Ser.bd.sql_res(p.c(), "SELECT * FROM Customers LIMIT 0");
        try {
            for (String columna : columnas.getColumnNames()) {
                if (columna.equalsIgnoreCase(nombre)) return true;
            }
            return false;
        } finally {
            columnas.close();
        }
    }

    String clientes_pantalla_uno_submenu(P p) {
        // Corner dialog of one customer: a delete row that sends borrar=true, tabla_id Customers
        // and the current sys_id, the pairs registros_registro_tratar reads, and a row that opens
        // the delivery note list with reset=true.
        p.donde("Buscar (clientes_pantalla_uno_submenu)");

        Cli cli = Ser.cli[p.pd.cid];

            String menu_items_1 = "<tr onClick='peticion(\"EMPRESA. Registros. Registro tratar.XXUIUXX.evento.==.*Pulsación botón Cliente.XXUIUXX.borrar.==.true.XXUIUXX.tabla_id.==.Customers.XXUIUXX.sys_id.==." + cli.f_clientes.cliente_id + ".XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/plus_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td><td>" + cli.g.lg(p.c(),"Borrar") + "</td></tr>\n" +
"<tr onClick='peticion(\"EMPRESA. Albaranes. Pantalla cabecera listado.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==.Customers_delivery_notes.XXUIUXX.tabla_id.==.Customers_delivery_notes.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/empresa_albaran.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(),"Albaranes") + "</td></tr>";

            return "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                    "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" + "" +
                    menu_items_1 +
                    "\n" +
                    "</table>\n" +
                    "</div>\n";
        }

    String clientes_subpantalla_listado(P p) {
        // Answers the customer search: it updates the search text and pointer, builds
        // cli.f_clientes.condicion with buscar_a_condi, counts matches, pages them six at a time
        // and returns a "JS: fg_id_html2('div_clientes', ...)" reply carrying a small script plus
        // one row per customer with its list_view fields and an edit pencil.
        p.donde("Empresa (clientes_subpantalla_listado)");

        Cli cli = Ser.cli[p.pd.cid];

        // The pointer from the request is kept in cli.f_clientes.punt and used as the LIMIT
        // offset.
        cli.f_clientes.punt = cli.g.valor_int(p.c(),"punt", 0);

        String buscar = cli.g.valor(p.c(),"buscar");

        // A non-empty buscar replaces the stored text; modo 'vacio' then clears it, and the
        // clearing wins because it runs second.
        if (!buscar.equals("")) cli.f_clientes.buscar = buscar;

        //Borrar variables de búsqueda si se llamó desde el submenú. -----------------
        if (cli.g.valor(p.c(),"modo").equals("vacio")) cli.f_clientes.buscar = "";
        //----------------------------------------------------------------------------

        buscar_a_condi(p.c(),"Customers", cli.f_clientes.buscar);

        D.debug(p.ci(),"#buscar #bcondi", "<b>Condición:</b> " + cli.f_clientes.condicion + ". <b>Puntero:</b> " + cli.f_clientes.punt);


        String memo_color_fondo = cli.g.memo("background-color");
        String color_fondo = "#FFFFFF";
        if (!memo_color_fondo.equals("")) color_fondo = memo_color_fondo;

        String color_pie_buscar;
        String color_buscar_mirror = cli.g.color_invertir(p.c(),color_fondo);
        if (color_buscar_mirror.equals("#000000")) color_pie_buscar = "#ff0000"; else color_pie_buscar = "#ff7070";


        String sql = "SELECT * FROM Customers WHERE " + cli.f_clientes.condicion;
        Cursor bd_res1 = Ser.bd.sql_res(p.c(),sql);

        int res1 = bd_res1.getCount();
        D.debug(p.ci(),"#search", "Resultados: " + bd_res1.getCount() + ". SQL: " + sql);

        // The script calls inicio_subpantalla right after defining it; the function stores the
        // count in g_clientes_encontrados and calls fg_beep with a last argument of 300 for zero
        // matches and 30 for one, with no call for more.
        String insertar_javascript_ini2 =
                                          "inicio_subpantalla();" +
                                          "function inicio_subpantalla() {" +
                                          "   ocupado('', 0, 'Empresa. clientes_subpantalla_listado');" +
                                          "   g_clientes_encontrados = " + res1  + ";" +
                                          "   if (g_clientes_encontrados == 0) fg_beep(10, 520, 300);" +
                                          "   if (g_clientes_encontrados == 1) fg_beep(10, 520, 30);" +
                                          "}";

        String insertar_javascript = "<script id='javascript_subpantalla'>" + insertar_javascript_ini2 + "</script>";

        if (res1 > 0) {

            int res2 = 0;

            // Over six matches the cursor is replaced by the LIMIT punt, 6 query; otherwise every
            // match is shown and punt is not applied.
            if (res1 > 6) {
                String sql2 = "SELECT * FROM Customers WHERE " + cli.f_clientes.condicion + " LIMIT " + cli.f_clientes.punt + ", 6";

                bd_res1 = Ser.bd.sql_res(p.c(),sql2);
                res2 = bd_res1.getCount();
                D.debug(p.ci(),"#buscar", "Res2: " + res2 + ". SQL: " + sql2);


            }

            String map_res = insertar_javascript + "<input type='hidden' id='input_resultados' value='" + res1 + "'>";

            int max = 6;
            int sup = cli.f_clientes.punt + max;

            D.debug(p.ci(),"#bclientes", "Punt: " + cli.f_clientes.punt + ". Max: " + max + ". Res1: " + res1 + ". Sup: " + sup);

            String forward_ocultar = "";
            String back_ocultar = "";

            //Botones adelante y atrás ---
            if (sup >= res1) forward_ocultar = ";visibility:hidden";
            // The empty statement after this if leaves back_ocultar empty when punt is at least
            // max, so only a pointer below 6 hides the back arrow. Example: punt 0 with 9 matches
            // hides back, shows forward and reads 1 - 6 (9).
            if (cli.f_clientes.punt >= max);
            else back_ocultar = ";visibility:hidden";

            if (sup > res1) sup = res1;

            // The arrows reload the whole list page with punt minus or plus six;
            // clientes_pantalla_listado stores the new punt and its script sends it back here.
            String parametro1 = "EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón FLECHA ATRAS.XXUIUXX.punt.==." + (cli.f_clientes.punt - max) + ".XXUIUXX.donde.==." + p.donde;

            String boton_izq = "<td valign='middle' style='cursor:pointer" + back_ocultar + "' onClick=\"peticion('" + parametro1 + "')\"><img src='graficos/flecha_izq_boton.png' style='width:1.6em'></td>";

            parametro1 = "EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón FLECHA ADELANTE.XXUIUXX.punt.==." + (cli.f_clientes.punt + max) + ".XXUIUXX.donde.==." + p.donde;

            String boton_dcha = "<td valign='middle' style='cursor:pointer" + forward_ocultar + "' onClick=\"peticion('" + parametro1 + "')\"><img src='graficos/flecha_dcha_boton.png' style='width:1.6em'></td>";

            String region = map_res +
                                     "<table align='center' cellspacing='0.5em'><tr>"+ boton_izq + "<td align='center'>" + cli.g.lg(p.c(),"Resultados") + ": <b>" + (cli.f_clientes.punt + 1) + " - " + sup + " (" + res1 + ")</b></td>" + boton_dcha + "</tr></table>";

            // A single match drops the arrow bar and keeps only the script and the hidden total.
            if (res1 == 1) region = map_res + "<br>";

            //tabla ---
            region += "<table align='center' width='95%' style='border-collapse:collapse;' cellpadding='4em'>";
            //-------------

            int cont = 0;

            while(bd_res1.moveToNext()) {
                cont++;

                D.debug(p.ci(), "#buscar", "<b>Cont:</b> " + cont + ". <b>Total:</b> " + bd_res1.getCount() + ". <b>Cliente:</b> ");

                region += "<tr><td><table>";

                // Customers_des is queried again for each customer; fields show in position order
                // with the raw field_id as label.
                String sql_z = "SELECT * FROM Customers_des WHERE (list_view = 'true') ORDER BY position";

                Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_z);
                D.debug(p.ci(), "#borrar #editar", "sys_id: " + bd_res1.getString(bd_res1.getColumnIndex("sys_id")) + ". SQL: " + sql_z + ". Total: " + bd_res2.getCount());


                while (bd_res2.moveToNext()) {

                    String field_id = bd_res2.getString(bd_res2.getColumnIndex("field_id"));
                    String dato = bd_res1.getString(bd_res1.getColumnIndex(field_id));
                    String buscar_en = bd_res2.getString(bd_res2.getColumnIndex("search"));

                    D.debug(p.ci(), "#search", "Campo ID: " + field_id + ". Dato: " + dato + ". Buscar en este campo: " + buscar_en);

                    //Resaltar la búsqueda ---------------------------------------------------------
                    if ((cli.f_clientes.arrayBuscar != null) && (buscar_en.equals("true")))
                        dato = cli.g.cadena_resaltar(p.c(), dato, cli.f_clientes.arrayBuscar, color_pie_buscar);
                    //------------------------------------------------------------------------------

                    region += "<tr><td><b>" + field_id + ":</b></td><td>" + dato + "</td></tr>";



                }

                String bid = "";

                // sys_id is what the pencil sends as cliente_id to clientes_pantalla_uno.
                bid = bd_res1.getString(bd_res1.getColumnIndex("sys_id"));


                region += "</table></td><td style='text-align:center; vertical-align:top;width:8%' onClick='peticion(\"EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==." + bid + ".XXUIUXX.donde.==." + p.donde + "\")'>" + Ser.lapiz_icono + "</td></tr>" +

                          "<tr><td colspan=2><hr></td></tr>";

                D.debug(p.ci(),"#bclientes", "333. <b>Cont:</b> " + cont + ". <b>Total:</b> " + bd_res1.getCount());



            }

            region += "</table></td></tr></table>";

            // With results the escaped HTML also passes through acentos_html; the no-results reply
            // skips that step.
            return "JS: fg_id_html2('div_clientes', '" + cli.g.acentos_html(cli.g.js(region)) + "', 'javascript_subpantalla')";
        }
        else {
            String region = insertar_javascript + "<input type='hidden' id='input_resultados' value='0'><div align='center'><br><img src='imagenes/sin_resultados.png' width='" + cli.g.letra_nu(2.7) + "'></div>";

            return "JS: fg_id_html2('div_clientes', '" + cli.g.js(region) + "', 'javascript_subpantalla')";
        }
    }


    String dialogo_esq_sup_dcha_importar(P p) {
        // Returns the import screen's corner dialog, whose single row sends "EMPRESA. Plantilla
        // CSV usar"; its element id is the one menu_ver() in pantalla_importar_ajustes shows.
        p.donde("Empresa (dialogo_esq_sup_dcha_importar)");

        Cli cli = Ser.cli[p.pd.cid];

        String menu_items = "<tr onClick='peticion(\"EMPRESA. Plantilla CSV usar.XXUIUXX.evento.==.*Pulsación botón PLANTILLA CSV USAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/importar_negro.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(),"Usar plantilla") + "</td></tr>";

        return "<div id='dialogo_esq_sup_dcha_importar' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
                "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +"" +
                menu_items +
                "\n" +
                "\n" +
                "</table>\n" +
                "</div>\n";
    }

    //Funciones ---------------------------------------------------------

    String importar_campo_select(P p, String bd_nombre, String tabla, String campo, String tabla_id_origen) {
        // Returns a table row with a select that maps one destination field to a field of the
        // source table. The select's id is also the BD_memo key importar__<tabla>__<campo>, so
        // guardar() sends that id as variable and importar_variable_valor stores the choice under
        // the same key.
        p.donde("Empresa (importar_campo_select)");

        Cli cli = Ser.cli[p.pd.cid];

        String html = "";

        String variable = "importar__" + tabla + "__" + campo;

        String memo = Ser.bd.BD_memo(p.c(), variable);
        String sql_z;

        D.debug(p.ci(), "#memobd", "Variable: " + variable + ". Dato: " + memo + ". Tabla ID origen: " + tabla_id_origen);

        html = "<select id='importar__" + tabla + "__" + campo + "' style='width:7em' onChange='guardar(\"importar__" + tabla + "__" + campo + "\")'><option value=''></option>";

        // Options are listed only when both a source database name and a source table id are
        // known; they come from tabla_<origen>_des in the source database opened by id, keeping
        // rows with a non-empty presentador and usar other than 'No'.
        if (!bd_nombre.equals("") && !tabla_id_origen.equals("")) {
            int calle_id = Ser.bd.BD_get_id(p.c(),bd_nombre);

            sql_z = "SELECT * FROM tabla_" + tabla_id_origen + "_des WHERE (presentador != '' AND usar!='No') ORDER BY presentador";
            D.debug(p.ci(), "#elenau", "SQL: " + sql_z);
            Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_z, calle_id);
            while (bd_res2.moveToNext()) {
                String campo_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));

                D.debug(p.ci(), "#memodb #select", "Campo pre: " + campo_pre + ". BD ID: " + calle_id + ". SQL: " + sql_z);

                // Option value and text are the source presentador; the one equal to the stored
                // choice is selected.
                html += "<option value='" + campo_pre + "'" + (campo_pre.equals(memo) ? " selected" : "") + ">" + campo_pre + "</option>";
            }

            bd_res2.close();
        }

        html += "</select>";

        return "<tr><td>" + campo + ":</td><td>" + html + "</td></tr>";

    }


    Importar_tabla importar_tabla_select(P p, String bd_nombre, String tabla) {
        // Builds the source-table picker for one destination table: three blank rows, a heading
        // row and a select of the source database's tablas by presentador. When the stored
        // importar__<tabla> value matches an option, that table's id and presentador are copied
        // into the returned Importar_tabla for the field selects.
        p.donde("Empresa (importar_tabla_select)");

        Cli cli = Ser.cli[p.pd.cid];

        String variable;
        String tabla_pre, tabla_pre_orig;
        Importar_tabla importar_tabla = new Importar_tabla();
        String sql_y;

        importar_tabla.html = "<tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2>&nbsp;</td></tr><tr><td colspan=2><b>Tabla " + tabla + "</b></td></tr>";

        variable = "importar__" + tabla;

        tabla_pre_orig = Ser.bd.BD_memo(p.c(), variable);
        D.debug(p.ci(), "#vv1", "Tabla: " + tabla + ". Tabla pre orig: " + tabla_pre_orig + ". Variable: " + variable);

        String html = "<select id='importar__" + tabla + "' style='width:7em' onChange='guardar(\"importar__" + tabla + "\")'><option value=''></option>";

        if (!bd_nombre.equals("")) {
            int IMP_bd = Ser.bd.BD_get_id(p.c(),bd_nombre);

            sql_y = "SELECT * FROM tablas ORDER BY presentador";

            Cursor bd_res2 = Ser.bd.sql_res(p.c(),sql_y,IMP_bd);

            while (bd_res2.moveToNext()) {
                tabla_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));

                String selected = "";
                // Only an exact match of the stored presentador fills tabla_id and tabla_pre;
                // otherwise they stay as the new Importar_tabla has them.
                if (tabla_pre_orig.equals(tabla_pre)) {
                    selected = " selected";
                    importar_tabla.tabla_id = bd_res2.getString(bd_res2.getColumnIndex("tabla_id"));
                    importar_tabla.tabla_pre = bd_res2.getString(bd_res2.getColumnIndex("presentador"));
                    D.debug(p.ci(), "#vv1", "Tabla pre: " + importar_tabla.tabla_pre);
                }

                html += "<option value='" + tabla_pre + "'" + selected + ">" + tabla_pre + "</option>";
            }

            bd_res2.close();
        }

        html += "</select>";


        importar_tabla.html += "<tr><td>Tabla:</td><td>" + html + "</td></tr>";

        return importar_tabla;
    }

    String importar_variable_valor(P p) {
        // Stores one variable and valor pair from a select with BD_memo_in and returns the rebuilt
        // import screen; an empty variable stores nothing but still redraws.
        p.donde("Empresa (importar_variable_valor)");

        Cli cli = Ser.cli[p.pd.cid];

        String variable = cli.g.valor(p.c(),"variable");
        String valor = cli.g.valor(p.c(),"valor");

        D.debug(p.ci(),"#vv12", "<u>ENTRANDO</u>. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

        if (!variable.equals("")) {
            Ser.bd.BD_memo_in(p.c(),variable, valor);
        }

        return pantalla_importar_ajustes(p.c());
    }


	String inventario_articulo_cantidad(P process) {
		// Adds a counted amount for an item in a store to tabla_physical_inventory: the id is
		// matched as a barcode, then as an item_id, the inventory row for that item and store is
		// increased or a new one is inserted, and the result of the follow-up "EMPRESA.
		// Inventario" request is returned.
		process.donde("Empresa (inventario_articulo_cantidad)");
		Cli cli = Ser.cli[process.pd.cid];
		String barcode, referencia;
		//Leer valores
		String almacen = sql_escapar(cli.g.valor(process.c(), "almacen"));
		// cantidad is a float, so a typed amount such as 2.5 keeps its fraction.
		float cantidad = cli.g.valor_float(process.c(), "cantidad", 0f);
		DecimalFormat decimales = new DecimalFormat("#.000", new DecimalFormatSymbols(Locale.ROOT));
		String id = sql_escapar(cli.g.valor(process.c(), "id"));
		D.debug(process.ci(), "#inventario7777", "<b>ID:</b> " + id + ". <b>Almacén:</b> " + almacen + ". <b>Cantidad:</b> " + cantidad);
		//Comprobando si 'id' es un código de barras o un ID
		barcode = "";
		referencia = "";
		// LIKE without % or _ acts as an equality that ignores ASCII case in SQLite, so a scanned
		// abc123 also matches ABC123, while a % or _ inside the id still acts as a wildcard.
		String sql = "SELECT * FROM Items WHERE (barcode LIKE '" + id + "')";
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		// Only a single match counts. With zero or several rows, barcode stays empty and the next
		// lookup is tried.
		if (cr.getCount() == 1) {
			cr.moveToFirst();
			// referencia comes from the reference column of the barcode match and is escaped again
			// before it enters the next statements.
			referencia = sql_escapar(cr.getString(cr.getColumnIndex("reference")));
			barcode = id;
		}
		cr.close();
		if (barcode.equals("")) {
			sql = "SELECT * FROM Items WHERE (item_id LIKE '" + id + "')";
			cr = Ser.bd.sql_res(process.c(), sql);
			if (cr.getCount() == 1) {
				cr.moveToFirst();
				barcode = sql_escapar(cr.getString(cr.getColumnIndex("barcode")));
				referencia = id;
			}
			cr.close();
		}
		//Si el barcode no existe, lo creo
		sql = "SELECT * FROM tabla_physical_inventory WHERE (reference == '" + referencia + "') AND (barcode LIKE '" + barcode + "') AND (store_reference LIKE '" + almacen + "')";
		// For a known item the row is matched by exact reference plus barcode and store; an item
		// found through item_id whose barcode is empty is matched on an empty barcode.
		boolean articulo_existe = true;
		// When neither lookup found the item, the raw id is treated as a barcode. The row is then
		// matched and stored without a reference.
		if (referencia.equals("") && barcode.equals("")) {
			articulo_existe = false;
			sql = "SELECT * FROM tabla_physical_inventory WHERE (barcode LIKE '" + id + "') AND (store_reference LIKE '" + almacen + "')";
		} else {
			// From here on id holds the barcode, so the UPDATE and INSERT key the row by barcode.
			id = barcode;
		}
		D.debug(process.ci(), "#inventario7777", "<b>Artículo existe:</b> " + articulo_existe + ". <b>Barcode:</b> " + id + ". <b>Referencia:</b> " + referencia);
		//Leyendo datos
		cr = Ser.bd.sql_res(process.c(), sql);
		// Exactly one row is updated in place. Zero rows, or more than one, fall through to an
		// INSERT.
		if (cr.getCount() == 1) {
			cr.moveToFirst();
			float cantidad_actual = cr.getFloat(cr.getColumnIndex("ammount"));
			// The scanned amount is added, not assigned. For example, 5 stored plus 2.5 entered
			// gives 7.5, and a negative entry subtracts. A missing cantidad defaults to 0, which
			// rewrites the same total.
			float cantidad_actualizada = cantidad_actual + cantidad;
			// The #.000 pattern always gives three decimals and drops a leading zero: 7.5 gives
			// "7.500" and 0.25 gives ".250". The separator is always a dot.
			String cantidad_actualizada_str = decimales.format(cantidad_actualizada);
			sql = "UPDATE tabla_physical_inventory SET ammount='" + cantidad_actualizada_str + "' WHERE (reference LIKE '" + referencia + "') AND (barcode LIKE '" + id + "') AND (store_reference LIKE '" + almacen + "')";
			if (!articulo_existe) {
				sql = "UPDATE tabla_physical_inventory SET ammount='" + cantidad_actualizada_str + "' WHERE (barcode LIKE '" + id + "') AND (store_reference LIKE '" + almacen + "')";
			}
		} else {
			String cantidad_str = decimales.format(cantidad);
			sql = "INSERT INTO tabla_physical_inventory (store_reference, reference, barcode, ammount) VALUES ('" + almacen + "', '" + referencia + "', '" + id + "', '" + cantidad_str + "')";
			if (!articulo_existe) {
				sql = "INSERT INTO tabla_physical_inventory (store_reference, barcode, ammount) VALUES ('" + almacen + "', '" + id + "', '" + cantidad_str + "')";
			}
		}
		D.debug(process.ci(), "#inventario7777", "<b>SQL:</b> " + sql + ". ");
		// Exactly one statement runs here: the UPDATE or the INSERT chosen above.
		Ser.bd.sql(process.c(), sql);
		// The next request uses .XXUIUXX. between pairs and .==. between name and value. It
		// carries reset=true and the current donde, and its result is what this method returns.
		process.pd.variables = "peticion.==.EMPRESA. Inventario.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + process.donde;
		return new SO().peticion(process.c());
	}


	String inventario_articulo_consultar(P process) {
		// Answers an item query from the inventory screen: it looks up the stored amount for the
		// id in the chosen store and the item's description, and returns a "JS: " reply with two
		// fg_id_html calls.
		process.donde("Empresa (inventario_articulo_consultar)");
		Cli cli = Ser.cli[process.pd.cid];
		String cantidad;
		//Leer valores
		String almacen = sql_escapar(cli.g.valor(process.c(), "almacen"));
		String id = sql_escapar(cli.g.valor(process.c(), "id"));
		//Leyendo datos
		cantidad = "";
		// ROUND(ammount,3) turns 7.5004 into 7.5, which getString returns as 7.5.
		String sql = "SELECT ROUND(ammount,3) AS cantidad FROM tabla_physical_inventory WHERE (barcode LIKE '" + id + "') AND (store_reference LIKE '" + almacen + "')";
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		// The lookup tries barcode first. Only when that gives no single row is the id tried as a
		// reference.
		if (cr.getCount() == 1) {
			cr.moveToFirst();
			// If no single row matched, cantidad stays empty, and the screen then shows an empty
			// current amount.
			cantidad = cr.getString(cr.getColumnIndex("cantidad"));
		}
		cr.close();
		if (cantidad.equals("")) {
			sql = "SELECT ROUND(ammount,3) AS cantidad FROM tabla_physical_inventory WHERE (reference LIKE '" + id + "') AND (store_reference LIKE '" + almacen + "')";
			cr = Ser.bd.sql_res(process.c(), sql);
			if (cr.getCount() == 1) {
				cr.moveToFirst();
				cantidad = cr.getString(cr.getColumnIndex("cantidad"));
			}
			cr.close();
		}
		String descripcion = "";
		int articulos;
		// The description lookup repeats the barcode-then-item_id order on Items, independently of
		// which lookup found the amount.
		String sql_desc = "SELECT * FROM Items WHERE (barcode LIKE '" + id + "')";
		cr = Ser.bd.sql_res(process.c(), sql_desc);
		// articulos ends up holding the row count of whichever description query ran last. That
		// value is what the debug line reports.
		articulos = cr.getCount();
		if (articulos == 1) {
			cr.moveToFirst();
			descripcion = cr.getString(cr.getColumnIndex("description"));
		}
		cr.close();
		if (descripcion.equals("")) {
			sql_desc = "SELECT * FROM Items WHERE (item_id LIKE '" + id + "')";
			cr = Ser.bd.sql_res(process.c(), sql_desc);
			articulos = cr.getCount();
			if (articulos == 1) {
				cr.moveToFirst();
				descripcion = cr.getString(cr.getColumnIndex("description"));
			}
			cr.close();
		}
		if (descripcion.equals("")) {
			// Falls back to a localized "no results" text, so the description cell is never left
			// blank.
			descripcion = cli.g.lg(process.c(), "Sin_resultados");
		}
		D.debug(process.ci(), "#inventario99", "<b>Consultando artículo:</b> " + sql + ". <b>Descripción SQL:</b> " + sql_desc + ". <b>ID:</b> " + id + ". <b>Artículos:</b> " + articulos + ". <b>Descripción:</b> " + descripcion + ". <b>Cantidad:</b> " + cantidad);
		// Only the description passes through js_string. cantidad comes from ROUND(ammount,3), so
		// it holds a number or is empty.
		String js_desc = cli.g.js_string(descripcion);
		// The reply begins with "JS: " and contains two statements: one fills the current amount,
		// the other fills the description.
		String res = "JS: fg_id_html('articulo_cantidad_actual', '" + cantidad + "');";
		res = res + "fg_id_html('articulo_descripcion', '" + js_desc + "'" + ")";
		return res;
	}


	String inventario_fisico_pantalla(P process) {
		// Returns the physical inventory form: a store select from tabla_stores, an ID input, a
		// scanner button, a quantity input and a save button. The script sends "Inventario
		// articulo consultar" and "Inventario articulo cantidad" with the almacen, id and cantidad
		// pairs that inventario_articulo_consultar and inventario_articulo_cantidad read.
		process.donde("Empresa (inventario_fisico_pantalla)");
		Cli cli = Ser.cli[process.pd.cid];
		//Read values
		String id = cli.g.valor(process.c(), "id");
		// An empty id keeps the previous cli.inv.id, so the input field reopens with the last
		// item.
		if (!id.equals("")) cli.inv.id = id;
		// id_buscar is embedded in inicio() through js_texto, and only the exact text "true" runs
		// an immediate lookup.
		String id_buscar = cli.g.valor(process.c(), "id_buscar");
		String reset = cli.g.valor(process.c(), "reset");
		// State is cleared only when reset is exactly "true".
		if (reset.equals("true")) cli.inv.inventario_ini();
		D.debug(process.ci(), "#inventario83", "<u>ENTRANDO</u>. <b>ID:</b> " + cli.inv.id + ". <b>ID buscar:</b> " + id_buscar + ". <b>Cantidad:</b> " + cli.inv.cantidad + ". <b>Reset:</b> " + reset);
		//Init pantalla
		String js = "<script id='javascript_local'>\n";
		//Inicio
		js = js + "function inicio() {\n   var id_consul = '" + js_texto(id_buscar) + "';\n";
		js = js + "\thtml_cargado(0, '" + process.donde + "');\n";
		js = js + "   var obj_id = document.getElementById('item_id');\n";
		js = js + "   var obj_cant = document.getElementById('item_cant');\n";
		js = js + "   if (id_consul == 'true') id_consultar();\n";
		js = js + "\tobj_id.addEventListener('keyup', function(e) {\n";
		// Enter (key code 13) in the ID field queries the item and moves focus to the quantity
		// field. Enter in the quantity field submits.
		js = js + "\t\tif (e.keyCode == 13) {\n           id_consultar();\n           obj_cant.focus();\n";
		js = js + "\t\t}\n";
		js = js + "\t});\n";
		js = js + "\tobj_cant.addEventListener('keyup', function(e) {\n";
		js = js + "\t\tif (e.keyCode == 13) {\n";
		js = js + "\t\t\tformulario_enviar();\n";
		js = js + "\t\t}\n";
		js = js + "\t});\n";
		// With an empty ID, focus goes to the ID field. Otherwise it goes to quantity, and the
		// on-screen keyboard is raised.
		js = js + "   if (obj_id.value == '') {\n       obj_id.focus();\n";
		js = js + "   } else {\n       obj_cant.focus();\n";
		js = js + "\t\twindow.JsDevice.JsTeclado_mostrar();\n";
		js = js + "   }\n";
		js = js + "}\n\n\n"; //'inicio'


		//Consultar ID
		js = js + "function id_consultar() {\n   var obj_almacen = document.getElementById('almacen_ref');\n   var obj_id = document.getElementById('item_id');\n";
		js = js + "   if (obj_id.value != '' && obj_almacen.value != '') {\n";
		// The query runs only when both the store and the ID have values.
		js = js + "      peticion('EMPRESA. Inventario articulo consultar.XXUIUXX.evento.==.*Pulsación botón Artículo consultar.XXUIUXX.almacen.==.'+obj_almacen.value+'.XXUIUXX.id.==.'+obj_id.value+'.XXUIUXX.donde.==." + process.donde + "');\n";
		js = js + "   }\n";
		js = js + "}\n\n\n"; //'id_consultar'


		//Enviar formulario
		js = js + "function formulario_enviar() {\n   var obj_almacen = document.getElementById('almacen_ref');\n   var obj_id = document.getElementById('item_id');\n   var obj_cant = document.getElementById('item_cant');\n";
		js = js + "   if (obj_id.value != '' && obj_cant.value != '' && obj_almacen != '') {\n";
		// The request carries almacen, id and cantidad as typed; an empty ID or quantity moves the
		// focus to the empty field instead of sending.
		js = js + "      peticion('EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.Pulsación botón Guardar articulo cantidad.XXUIUXX.almacen.==.'+obj_almacen.value+'.XXUIUXX.id.==.'+obj_id.value+'.XXUIUXX.cantidad.==.'+obj_cant.value+'.XXUIUXX.donde.==." + process.donde + "');\n";
		js = js + "   } else {       if (obj_id.value == '') {\n           obj_id.focus();\n       } else {\n           obj_cant.focus();\n       }\n";
		js = js + "   }\n";
		js = js + "}\n\n\n"; //'formulario_enviar'
		js = js + "</script>\n\n\n";
		String texto_html = cli.pant.cab(process.c(), cli.g.lg(process.c(), "Empresa_Inventario_fisico"), true);
		texto_html = texto_html + "<table align='center' width='99%' cellspacing='12'><tr><td>" + cli.g.lg(process.c(), "Empresa_Almacen") + "</td><td colspan=3 style='background-color:white'><select id='almacen_ref' style='background-color:white;width=100%' onChange='id_consultar()'>";
		String sql = "SELECT * FROM tabla_stores";
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		// Stores are listed in query order. No option is marked selected, so the first store is
		// the default.
		while (cr.moveToNext()) {
			texto_html = texto_html + "<option value='" + cr.getString(cr.getColumnIndex("reference")) + "'>" + cr.getString(cr.getColumnIndex("description")) + "</option>";
		}
		// Leaving the ID field also triggers the lookup, so typing without pressing Enter still
		// shows the item.
		texto_html = texto_html + "</select>\n</td></tr><tr><td>ID</td><td colspan=2 style='background-color:white;width:50%'><input type='text' onfocusout='id_consultar()' style='width:100%;' id='item_id' value='" + html_texto(cli.inv.id) + "'></td>\n";
		// The scanner button sends "Escaner QR abrir"; the ID field shows cli.inv.id HTML-encoded
		// through html_texto.
		texto_html = texto_html + "<td class='boton_mini b_azul' onClick='peticion(\"Escaner QR abrir.XXUIUXX.evento.==.*Pulsación botón lector códigos de barras.XXUIUXX.donde.==." + process.donde + "\")'><img src='graficos/barcode_qr_blanco.png' style='width:1.4em'></td>\n</tr>\n";
		texto_html = texto_html + "<tr><td>" + cli.g.lg(process.c(), "Empresa_Articulo") + "</td><td colspan=3 id='articulo_descripcion' style='background-color:#b0ffba'></td></tr>\n";
		texto_html = texto_html + "<tr><td>" + cli.g.lg(process.c(), "Cantidad") + "</td><td style='background-color:white;width:30%'><input type='number' style='width:100%;border:none' id='item_cant'></td> <td align='right'><img src='graficos/box.png' valign='middle' style='width:1.5em'></td> <td style='background-color:#b0ffba' id='articulo_cantidad_actual' align='right'></td></tr></table><br>";
		//Botones del menú
		ArrayList btn_html = new ArrayList();
		texto_html = texto_html + "<table width='98%' cellpading=0 cellspacing=0><tr><td>";
		// The save button calls the same formulario_enviar as Enter in the quantity field.
		btn_html.add("<td valign='middle' class='boton b_azul' onClick='formulario_enviar()'><table align='center' style='width:100%'><tr><td align='left' style='width:1.5em'><img src='graficos/guardar.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(process.c(), "guardar") + "</td></tr></table></td>\n\n");
		//Terminando la tabla de botones
		texto_html = texto_html + cli.g.tabla_html_botones(process.c(), 0, btn_html, cli.g.tabla_columnas(process.c()), 5d, "Botones menú 1er grupo") + "</table><br>";
		return js + texto_html;
	}


	String pantalla_ajustes(P process) {
		// Returns the business settings form: a select of the database's tablas for the customer
		// table and two field selects from campo_select for the customer id and name. Choosing a
		// table sends "BD business tabla" and choosing a field "BD business campo"; tratar reads
		// the tabla, campo_id and valor pairs they carry and returns this screen again.
		process.donde("Empresa (pantalla_ajustes)");
		Cli cli = Ser.cli[process.pd.cid];
		D.debug(process.ci(), "", "<u>ENTRANDO</u>");
		//Init pantalla
		String texto_html = cli.pant.cab(process.c(), cli.g.lg(process.c(), "Empresa"), true);
		texto_html = texto_html + "<script id='javascript_local'>\n";
		//Inicio
		texto_html = texto_html + "function inicio() {\n";
		texto_html = texto_html + "\thtml_cargado(0, '" + process.donde + "');\n";
		texto_html = texto_html + "}\n\n\n"; //'inicio'
		//Campo
		texto_html = texto_html + "function campo(obj, tabla_id, campo_id) {\n";
		texto_html = texto_html + "   try {\n";
		texto_html = texto_html + "       var valor = obj.value;";
		texto_html = texto_html + "\t    peticion('BD business campo.XXUIUXX.evento.==.*Pulsación select campo '+campo_id+'.XXUIUXX.tabla_id.==.'+tabla_id+'.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.valor.==.'+valor+'.XXUIUXX.donde.==." + process.donde + "');\n";
		texto_html = texto_html + "   } catch(err) {\n";
		texto_html = texto_html + "\t    error(err, '" + process.donde + ". campo');\n";
		texto_html = texto_html + "   }\n";
		texto_html = texto_html + "}\n\n\n"; //'campo'
		//Tabla
		texto_html = texto_html + "function tabla(obj, tabla) {\n";
		texto_html = texto_html + "   try {\n";
		texto_html = texto_html + "       var valor = obj.value;\n";
		texto_html = texto_html + "\t    peticion('BD business tabla.XXUIUXX.evento.==.*Pulsación select tabla '+tabla+'.XXUIUXX.tabla.==.'+tabla+'.XXUIUXX.valor.==.'+valor+'.XXUIUXX.donde.==." + process.donde + "');\n";
		texto_html = texto_html + "   } catch(err) {\n";
		texto_html = texto_html + "\t    error(err, '" + process.donde + " tabla');\n";
		texto_html = texto_html + "   }\n";
		texto_html = texto_html + "}\n\n\n"; //'tabla'
		texto_html = texto_html + "</script>\n";
		/////Contenido
		//Formulario
		String tabla_id = Ser.bd.BD_memo(process.c(), "BD_business_table_customers");
		D.debug(process.ci(), "#busi", "Tabla clientes: " + tabla_id);
		texto_html = texto_html + "<table align='center' cellspacing='9' style='width:95%; table-layout:fixed; word-wrap:break-all;'><tr><td style='width:50%; word-wrap:break-all;'><b>" + cli.g.lg(process.c(), "Empresa_clientes") + ":</b></td><td width='50%'><select style='width:100%;' onChange='tabla(this, \"BD_business_table_customers\")'>\n";
		// The empty first option allows no table to be chosen.
		texto_html = texto_html + "<option value=''></option>\n";
		String sql = "SELECT * FROM tablas ORDER BY presentador";
		String span = "";
		String tabla_escogida = "";
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		while (cr.moveToNext()) {
			//Tabla
			span = "";
			// Marks the table whose id matches the stored customer table. If none matches,
			// tabla_escogida stays empty when passed to campo_select.
			if (tabla_id.equals(cr.getString(cr.getColumnIndex("tabla_id")))) {
				tabla_escogida = cr.getString(cr.getColumnIndex("tabla_id"));
				span = " selected";
			}
			texto_html = texto_html + "<option value='" + cr.getString(cr.getColumnIndex("tabla_id")) + "'" + span + ">" + cr.getString(cr.getColumnIndex("presentador")) + "</option>";
		}
		texto_html = texto_html + "</select></td></tr>\n";
		//ID Cliente
		texto_html = texto_html + "<tr id='span_BD_business_table_customers__id_cliente'>";
		// Both field selects receive the chosen table id, so they hold only the blank option until
		// a customer table is stored.
		texto_html = texto_html + campo_select(process.c(), tabla_escogida, "BD_business_table_customers__id_cliente", "BD_business_cliente_ID");
		texto_html = texto_html + "</tr>";
		//Nombre
		texto_html = texto_html + "<tr id='span_BD_business_table_customers__presentador'>";
		texto_html = texto_html + campo_select(process.c(), tabla_escogida, "BD_business_table_customers__presentador", "BD_business_cliente_nombre");
		texto_html = texto_html + "</tr>";
		texto_html = texto_html + "</table><br><hr><br>";
		return texto_html;
	}


	String pantalla_cliente_compras(P process) {
		// Lists each distinct detail bought by one customer, taken from the invoice detail table
		// for the invoices of that customer, with table and column names read from BD_memo keys;
		// each entry links to "BD business cliente detalles" with the customer and the detail.
		process.donde("Empresa (pantalla_cliente_compras)");
		Cli cli = Ser.cli[process.pd.cid];
		String cliente_id = cli.g.valor(process.c(), "cliente_id");
		String cliente_pre = cli.g.valor(process.c(), "cliente_pre");
		D.debug(process.ci(), "", "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + cliente_id + ". <b>Cliente pre:</b> " + cliente_pre);
		ArrayList btn_html = new ArrayList();
		String texto_html;
		// La orientacion se consulta pero no cambia la pantalla
		Device.pantalla_orientacion(process.c()).equals("horizontal");
		//Init pantalla
		texto_html = "<script id='javascript_local'>\n";
		//Inicio
		texto_html = texto_html + "function inicio() {\n";
		texto_html = texto_html + "\thtml_cargado(0, '" + process.donde + "');\n";
		texto_html = texto_html + "}\n\n\n"; //'inicio'
		texto_html = texto_html + "</script>\n\n\n";
		texto_html = texto_html + cli.pant.cab(process.c(), "<b>" + html_texto(cliente_pre) + "</b>. " + cli.g.lg(process.c(), "Empresa_compras"), false) + "\n";
		//Detalles comprados por el cliente
		String col_select = Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes_detalle__detalle");
		String col_table = Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes_detalle");
		String col_id_fra = Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes_detalle__id_fra");
		// The subquery lists the invoice ids of this customer. Only cliente_id is quoted and
		// escaped. The table and column names come from BD_memo and are inserted as they are.
		String col_joint = "SELECT " + Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes__id_fra") + " FROM tabla_" + Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes") + " WHERE (" + Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes__id_cliente") + " = '" + sql_escapar(cliente_id) + "')";
		String campo_order = Ser.bd.BD_memo(process.c(), "BD_business_tabla_fras_clientes_detalle__detalle");
		// DISTINCT lists each purchased detail once, sorted by that same column.
		String sql = "SELECT DISTINCT " + col_select + " AS detalle FROM tabla_" + col_table + " WHERE (" + col_id_fra + " IN (" + col_joint + ")) ORDER BY " + campo_order;
		D.debug(process.ci(), "", "Empresa. <b>SQL:</b> " + sql);
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		while (cr.moveToNext()) {
			texto_html = texto_html + "<hr>\n";
			// Each value is escaped twice over, once per context: js_texto for the request string
			// inside the onClick, and html_texto for the visible link text.
			texto_html = texto_html + "<a onClick='peticion(\"BD business cliente detalles.XXUIUXX.evento.==.Pulsación botón CLIENTE DETALLES.XXUIUXX.cliente_id.==." + js_texto(cliente_id) + ".XXUIUXX.cliente_pre.==." + js_texto(cliente_pre) + ".XXUIUXX.detalle.==." + js_texto(cr.getString(cr.getColumnIndex("detalle"))) + ".XXUIUXX.donde.==." + process.donde + "\")'>" + html_texto(cr.getString(cr.getColumnIndex("detalle"))) + "</a>\n";
		}
		cr.close();
		return texto_html;
	}


	// Duplica las comillas simples para usar el texto dentro de un literal SQL
	private static String sql_escapar(String texto) {
		// Doubling the quote keeps the value inside its SQL literal, so O'Neil becomes O''Neil.
		// Null is returned as null.
		return texto == null ? null : texto.replace("'", "''");
	}

	// Codifica el texto para mostrarlo dentro de HTML
	private static String html_texto(String texto) {
		// TextUtils.htmlEncode replaces <, >, &, ' and " with entities, so the text cannot close
		// the surrounding attribute or tag.
		return texto == null ? null : TextUtils.htmlEncode(texto);
	}

	// Codifica el texto para usarlo dentro de un literal de cadena JavaScript
	private static String js_texto(String texto) {
		if (texto == null) return null;
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			// Letters and digits in any script, plus space, dot, hyphen and underscore, pass
			// through unchanged. These are also the only characters that can reach the request
			// string unescaped, so the .XXUIUXX. and .==. separators stay intact.
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}


    private static String texto_html(String s) {
        // String.valueOf turns null into "null", so a null value prints as that text instead of
        // throwing.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    String pantalla_cliente_fras_detalle(P p) {
        // Shows up to 50 of the customer's invoices, ordered by invoice id descending, each with
        // its detail lines as quantity, detail and price. A non-empty detalle narrows the detail
        // lines to that detail, and an invoice without such a line shows "Sin detalle.". Table and
        // column names come from BD_memo.
        p.donde("Empresa (pantalla_cliente_fras_detalle)");
        Cli cli = Ser.cli[p.pd.cid];
        String html = "";
        // Variables
        String cliente_id = cli.g.valor(p.c(), "cliente_id");
        String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
        String detalle = cli.g.valor(p.c(), "detalle");
        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + cliente_id + ". <b>Cliente pre:</b> " + cliente_pre + ". <b>Detalle:</b> " + detalle);
        ArrayList<String[]> array_datos = new ArrayList<>();
        String orientacion = Device.pantalla_orientacion(p.c());
        boolean pantalla_pequena;
        if (orientacion.equals("horizontal")) {
            pantalla_pequena = false;
        } else {
            pantalla_pequena = true;
        }
        String js = "";
        // The text block keeps {{donde}} as a placeholder, replaced below with p.donde.
        js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), "<b>" + texto_html(cliente_pre) + "</b> **Cliente detalles", false);
        if (!detalle.equals("")) {
            html += "<b>Buscando:</b> " + texto_html(detalle) + "<br><br>";
        }
        // Single quotes are doubled so the values stay inside their SQL literals
        String sql = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente") + " = '" + cliente_id.replace("'", "''") + "') ORDER BY " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra") + " DESC LIMIT 50";
        Cursor rs = Ser.bd.sql_res(p.c(), sql);
        D.debug(p.ci(), "#jesus14", "Resultados: " + rs.getCount() + ". <b>SQL:</b> " + sql);
        // Exactly 50 rows means the LIMIT was reached, so the warning is shown; 49 or fewer shows
        // none.
        if (rs.getCount() == 50) {
            html += "<font color='red'><b>Limitado a 50 facturas.</b></font><br>";
        }
        int t = 0;
        while (rs.moveToNext()) {
            t++;
            html += "<hr>" + t + " <b>Fra:</b> " + texto_html(rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra")))) + ". <b>Fecha:</b> " + texto_html(rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha")))) + "<br>";
            // Each invoice's detail query matches its invoice id; with a detalle filter the detail
            // column must also equal that text.
            String sql_d = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra") + " = '" + rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra"))) + "')";
            if (!detalle.equals("")) {
                sql_d = "SELECT * FROM tabla_" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle") + " WHERE (" + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra") + " = '" + rs.getString(rs.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra"))) + "' AND " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle") + " = '" + detalle.replace("'", "''") + "')";
            }
            Cursor rs_d = Ser.bd.sql_res(p.c(), sql_d);
            D.debug(p.ci(), "#jesus14", "<b>rs_d:</b> " + rs_d + ". <b>SQL_d:</b> " + sql_d);
            D.debug(p.ci(), "#jesus14", "Resultados: " + rs_d.getCount() + ". <b>SQL_d:</b> " + sql_d);
            if (rs_d.getCount() == 0) {
                html += "Sin detalle.<br>";
            } else {
                while (rs_d.moveToNext()) {
                    // Cells are HTML-encoded with texto_html, so a null cell prints as the text
                    // null.
                    html += texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad")))) + " " + texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle")))) + " <font color='#ffbc5e'>" + texto_html(rs_d.getString(rs_d.getColumnIndex(Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio")))) + "</font><br>";
                }
            }
            rs_d.close();
        }
        rs.close();
        return html;
    }

    String pantalla_importar_ajustes(P p) {
        // Returns the import settings screen: a select of databases without bd_tipo, then, for
        // each table of sys_Tables in use, a source-table select, one source-field select per
        // importable field and an Importar button. While building, it collects the variable of
        // every select in array_datos and rewrites the text template through
        // plantilla_TXT_actualizar_variables.
        p.donde("Empresa (pantalla_importar_ajustes)");
        String html = "";
        try {
            Cli cli = Ser.cli[p.pd.cid];
            cli.pantalla_actual = "EMPRESA. Pantalla importar ajustes";
            cli.fdades_reset(p.c(), true);
            ArrayList<String[]> array_datos = new ArrayList<>();
            int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
            D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
            if (cli.bd_id_trabajo != cli.bd_id_activa) {
                  // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
                cli.bd_id_trabajo = cli.bd_id_activa;
            }
            // {{scrollTo}} is filled from Device.pantalla_scrollTo and {{donde}} from p.donde;
            // guardar() sends a select's id as variable and its value as valor with the "Importar.
            // Variable Valor" request.
            String js = """
            <script id='javascript_local'>
            function inicio() {
            	html_cargado(0, '{{donde}}');
            {{scrollTo}}}


            function guardar(variable) {
               var obj = document.getElementById(variable);
               var valor = obj.value;
               peticion('EMPRESA. Importar. Variable Valor.XXUIUXX.evento.==.*Pulsacion boton Guardar select.XXUIUXX.variable.==.' + variable +'.XXUIUXX.valor.==.' + valor +'.XXUIUXX.donde.==.{{donde}}');
            }


            function menu_ver() {
            	try {
            		fg_dialogos_cerrar(1, '{{donde}}');
            		g_dialogo_abierto_cual = 'registros_menu';
            """;
            // Only "Cliente local" adds the JsDialogo_normal_abierto call to menu_ver.
            if (p.pd.cliente.equals("Cliente local")) {
                js += "   	window.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n";
            }

            js += """
            		var menu = document.getElementById('dialogo_esq_sup_dcha_importar');
            		menu.style.display='block';
            		menu.scrollTop = 0;
            	} catch(err) {
            		error(err, '{{donde}} menu_ver');
            	}
            }
            </script>


            """;
            html = js.replace("{{donde}}", p.donde);
            html = html.replace("{{scrollTo}}", Device.pantalla_scrollTo(p.c()));
            html += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Importar"), ",menu,submenu_res,", false);
            html += "<br>";
            html += dialogo_esq_sup_dcha_importar(p.c());
            html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
            // Tabla
            String[] texto = {"", ""};
            String importar__bd = Ser.bd.BD_memo(p.c(), "importar__bd");
            array_datos.add(new String[]{"importar__bd", ""});
            String select_html = "<select id='importar__bd' style='width:7em' onChange='guardar(\"importar__bd\")'><option value=''></option>";
            String importar__bd_pre = "";
            // Only databases whose bd_tipo is empty are offered as sources. The selected name
            // becomes importar__bd_pre, which every table and field select receives.
            Cursor bds = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM bds WHERE (bd_tipo == '') ORDER BY bd_pre");
            while (bds.moveToNext()) {
                String bd_id = bds.getString(bds.getColumnIndex("bd_id"));
                String bd_pre = bds.getString(bds.getColumnIndex("bd_pre"));
                String select = "";
                if (bd_pre.equals(importar__bd)) {
                    select = " selected";
                    importar__bd_pre = bd_pre;
                }
                // Values are HTML-encoded for the attribute, while the comparison with the stored
                // choice uses the raw name.
                select_html += "<option value='" + texto_html(bd_pre) + "'" + select + ">" + texto_html(bd_pre) + "</option>";
            }
            bds.close();
            select_html += "</select>";
            html += "<table align='center' style='max-width:85%' border=1><tr><td>" + cli.g.lg(p.c(), "bd") + "</td><td>" + select_html + "</td></tr>";
            // Bucle
            Cursor tablas_importables = Ser.bd.sql_res(p.c(), "SELECT * FROM sys_Tables WHERE (use = 'true') ORDER BY position");
            while (tablas_importables.moveToNext()) {
                String tabla_id = tablas_importables.getString(tablas_importables.getColumnIndex("table_id"));
                Importar_tabla tabla = importar_tabla_select(p.c(), importar__bd_pre, tabla_id);
                html += tabla.html;
                String[] variable_tabla = new String[]{"importar__" + tabla_id, ""};
                // Per table the template gets three blank lines, the table variable and one more
                // blank line, then one line per field. Example: Customers with fields name and
                // city adds blank, blank, blank, importar__Customers, blank,
                // importar__Customers__name, importar__Customers__city.
                array_datos.add(texto);
                array_datos.add(texto);
                array_datos.add(texto);
                array_datos.add(variable_tabla);
                array_datos.add(texto);
                // Only fields with use and import both 'true' get a select, in position order.
                String sql_t = "SELECT * FROM " + tabla_id + "_des WHERE (use = 'true') AND (import = 'true') ORDER BY position";
                Cursor rs = Ser.bd.sql_res(p.c(), sql_t);
                D.debug(p.ci(), "#camposi", "Tabla ID: " + tabla.tabla_id + ". SQL: " + sql_t + ". Total: " + rs.getCount());
                while (rs.moveToNext()) {
                    String field_id_t = rs.getString(rs.getColumnIndex("field_id"));
                    html += importar_campo_select(p.c(), importar__bd_pre, tabla_id, field_id_t, tabla.tabla_id);
                    String[] variable = new String[]{"importar__" + tabla_id + "__" + field_id_t, ""};
                    array_datos.add(variable);
                }
                rs.close();
                // The button sends tabla_id, the pair tabla_importar_datos reads as its
                // destination table.
                String boton_grande_2 = "<td colspan=2 valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.*Pulsación botón IMPORTAR DATOS.XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'>"
                        + "<table align='center' style='width:100%'><tr>"
                            + "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/plus_blanco.png' width='" + cli.g.letra_nu(1.5) + "'></td>"
                            + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Importar") + "</td>"
                        + "</tr></table></td>\n\n";
                html += boton_grande_2;
            }
            html += "</table><br>";
            tablas_importables.close();
            // The template is rewritten every time this screen is built.
            plantilla_TXT_actualizar_variables(p.c(), array_datos);
            return html;
        } catch (Exception e) {
            // On failure the page built so far is returned and the template is not rewritten,
            // because the exception skips that call.
            D.error_Exception(p.c(), e, false);
            return html;
        }
    }

    String pantalla_inicio(P p) {
        // Returns the business start page after cli.fdades_reset and tablas_des_comprobar; it
        // shows a help icon and two buttons, Clientes with reset=true and tabla_id Customers, and
        // Resumen.
        p.donde("Empresa (pantalla_inicio)");
        String html = "";
        Cli cli = Ser.cli[p.pd.cid];
        cli.fdades_reset(p.c(), true);
        tablas_des_comprobar(p.c());
        int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
        D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
            cli.bd_id_trabajo = cli.bd_id_activa;
        }
        String js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Empresa"),",menu,-atras,-home,", false);
        html += "<br>";
        html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
        html += "<img align='absmiddle' onClick='peticion(\"AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón Ayuda.XXUIUXX.ancla.==.Empresa.XXUIUXX.donde.==." + p.donde + "\")' src='graficos/help2.png' style='width:2.1em;cursor:pointer'><br><br>";
        ArrayList<String> botones_grandes_1 = new ArrayList<>();
        String boton_grande_2 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Clientes. Pantalla listado.XXUIUXX.evento.==.Pulsación botón Clientes.XXUIUXX.petipo.==.Resultados empresa.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'>"
                + "<table align='center' style='width:100%'><tr>"
                + "<td align='left' width='" + cli.g.letra_nu(1.5) + "'><img src='graficos/customer.png' width='" + cli.g.letra_nu(2.3) + "'></td>"
                + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Clientes") + "</td>"
                + "</tr></table></td>\n\n";
        botones_grandes_1.add(boton_grande_2);
        String boton_grande_3 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Pantalla resumen.XXUIUXX.evento.==.Pulsación botón Inventario.XXUIUXX.donde.==." + p.donde + "\")'>"
                + "<table align='center' style='width:100%'><tr>"
                + "<td align='left' style='width:1.5em'><img src='graficos/inventario.png' style='width:1.5em'></td>"
                + "<td class='b_interior_bl' align='center'>Resumen</td>"
                + "</tr></table></td>\n\n";
        botones_grandes_1.add(boton_grande_3);
        // The buttons are laid out with one column and 20.0 rather than the shared column count
        // from tabla_columnas.
        html += cli.g.tabla_html_botones(p.c(), 0, botones_grandes_1, 1, 20.0, "Botones menú 1er grupo");
        html += "<br>";
        return html;
    }

    String pantalla_menu_old(P p) {
        // Older menu: it ensures the old-style database exists with bd_crear_old, then shows a
        // help icon and a physical inventory button when tablas_comprobar reports bien, or that
        // check's html otherwise.
        p.donde("Empresa (pantalla_menu)");
        String html = "";
        Cli cli = Ser.cli[p.pd.cid];
        int tablas = Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
        bd_crear_old(p.c());
        D.debug(p.ci(), "#menup #store", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " + cli.bd_id_trabajo + ". <b>Tablas:</b> " + tablas);
        if (cli.bd_id_trabajo != cli.bd_id_activa) {
            // Si la BD de trabajo no coincide con la activa guardada en el dispositivo, se establece con ésta última
            cli.bd_id_trabajo = cli.bd_id_activa;
        }
        String js = """
        <script id='javascript_local'>
        function inicio() {
        	html_cargado(0, '{{donde}}');
        }


        </script>


        """;
        html = js.replace("{{donde}}", p.donde) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Empresa") + " - " + cli.g.lg(p.c(), "menu"), false);
        html += "<br>";
        html += "<table width='98%' cellpading=0 cellspacing=0><tr><td align='center'>";
        html += "<img align='absmiddle' onClick='peticion(\"AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón Ayuda.XXUIUXX.ancla.==.Empresa.XXUIUXX.donde.==." + p.donde + "\")' src='graficos/help2.png' style='width:2.1em;cursor:pointer'><br><br>";
        Tablas_comprobar comprobar_tablas = tablas_comprobar(p.c());
        // tablas_comprobar always sets bien to true, so the inventory button is shown.
        if (comprobar_tablas.bien) {
            ArrayList<String> botones_grandes_1 = new ArrayList<>();
            String boton_grande_3 = "<td valign='middle' class='boton b_azul' onClick='peticion(\"EMPRESA. Inventario.XXUIUXX.evento.==.Pulsación botón " + "Inventario" + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")'>"
                    + "<table align='center' style='width:100%'><tr>"
                    + "<td align='left' style='width:1.5em'><img src='graficos/inventario.png' style='width:1.5em'></td>"
                    + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Empresa_Inventario_fisico") + "</td>"
                    + "</tr></table></td>\n\n";
            botones_grandes_1.add(boton_grande_3);
            html += cli.g.tabla_html_botones(p.c(), 0, botones_grandes_1, cli.g.tabla_columnas(p.c()), 5.0, "Botones menú 1er grupo");
            html += "<br>";
        } else {
            D.debug(p.ci(), "#menup #store", "<b>ERROR en tablas</b>. <b>HTML:</b> " + comprobar_tablas.html);
            html += comprobar_tablas.html;
            return html;
        }
        return html;
    }
	
	String pantalla_proveedores_fras_detalle (P contexto) {
		// Shows up to 50 of one supplier's invoices by invoice id descending, each followed by its
		// detail lines of detail and price. An invoice with no detail lines is left out entirely,
		// since its heading is added only when the detail query returns rows.
		contexto .donde("Empresa (pantalla_proveedores_fras_detalle)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "", proveedor_id = cli.g.valor(contexto .c(), "proveedor_id");
		String proveedor_pre = cli.g.valor(contexto .c(), "proveedor_pre");		
		D.debug(contexto .ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);
		String titulo = "<b>" + html_texto(proveedor_pre) + "</b> **Proveedor facturas";
		ArrayList<String> mas = new ArrayList<String>();
		boolean orientacion = Device.pantalla_orientacion(contexto .c()).equals("horizontal");

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), titulo, false);
		// Facturas del proveedor (comillas escapadas en el literal SQL)
		String SQL_fras = "SELECT * FROM tabla_" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores") +
				" WHERE (" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_proveedor") +
				"='" +String.valueOf(proveedor_id).replace("'", "''")+ "') ORDER BY " +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra") +" DESC LIMIT 50";
		D.debug(contexto .ci(), "", "Empresa. <b>SQL:</b> " + SQL_fras);
		Cursor rs_fras = Ser.bd.sql_res(contexto .c(), SQL_fras);
		D.debug(contexto .ci(), "", "Empresa. <b>Resultados:</b> " + rs_fras.getCount());
		// With LIMIT 50, a count of 50 or more means exactly 50, and the limit warning is shown.
		if (rs_fras.getCount()>=50) salida += "<div aling='center'><font color='red'><b>Limitado a 50 facturas.</b></font></div>";
		// Detalle de cada factura
		String fra_id, fra_fecha, fra_linea, fra_nombre, fra_precio;
		while (rs_fras.moveToNext()) {
			// The id and date column names are looked up in BD_memo again for every row.
			fra_id = rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra")));
			fra_fecha = rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__fecha")));
			fra_linea = "<hr><b>Fra:</b> " + fra_id + ". <b>Fecha:</b> " + fra_fecha + "<br>";
			String SQL_fras_d = "SELECT * FROM tabla_" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle") +
					" WHERE (" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__id_fra") +"='" +rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra"))) + "')";
			D.debug(contexto .ci(), "", "Empresa. <b>SQL_d:</b> " + SQL_fras_d);
			Cursor rs_fras_d = Ser.bd.sql_res(contexto .c(), SQL_fras_d);
			if (rs_fras_d.getCount() > 0) salida += fra_linea;
			while (rs_fras_d.moveToNext()) {
				fra_nombre = rs_fras_d.getString(rs_fras_d.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle")));
				fra_precio = rs_fras_d.getString(rs_fras_d.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__precio")));
				salida += fra_nombre + " <font color='#ffbc5e'>" + fra_precio + "</font><br>";
			}
			rs_fras_d.close();
		}
		rs_fras.close();
		// Fin
		D.debug(contexto .ci(), "", "<u>SALIENDO</u>");
		return salida;
	}
	
	String pantalla_proveedores_vende (P contexto) {
		// Lists the distinct details on all invoices of one supplier, sorted by detail; the
		// subquery picks the supplier's invoice ids, and each entry links to "BD business
		// proveedor detalles" with supplier id, presenter and detail escaped by js_texto.
		contexto .donde("Empresa (pantalla_proveedores_vende)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "", proveedor_id = cli.g.valor(contexto .c(), "proveedor_id");
		String proveedor_pre = cli.g.valor(contexto .c(), "proveedor_pre");		
		D.debug(contexto .ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);
		String titulo = "<b>" + proveedor_pre + "</b> **Proveedor vende";
		ArrayList<String> mas = new ArrayList<String>();
		boolean orientacion = Device.pantalla_orientacion(contexto .c()).equals("horizontal");

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), titulo, false);
		// Detalles distintos de las facturas del proveedor (comillas escapadas en el literal SQL)
		String SQL_fras = "SELECT DISTINCT " +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle") +" AS detalle"
				+ " FROM tabla_" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle")
				+ " WHERE (" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__id_fra") + " IN (SELECT " + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra") +
				" FROM tabla_" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores") + " WHERE (" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_proveedor") + " = '" + String.valueOf(proveedor_id).replace("'", "''") + "'))) ORDER BY " + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle");
		D.debug(contexto .ci(), "", "Empresa. <b>SQL:</b> " + SQL_fras);
		Cursor rs_fras = Ser.bd.sql_res(contexto .c(), SQL_fras);
		while (rs_fras.moveToNext()) {
			salida += "<hr>\n<a onClick='peticion(\"" + "BD business proveedor detalles.XXUIUXX.evento.==.Pulsación botón PROVEEDOR DETALLES"
					+ ".XXUIUXX.proveedor_id.==." + js_texto(proveedor_id)
					+ ".XXUIUXX.proveedor_pre.==." + js_texto(proveedor_pre)
					+ ".XXUIUXX.detalle.==." + js_texto(rs_fras.getString(rs_fras.getColumnIndex("detalle")))
					+ ".XXUIUXX.donde.==." + contexto .donde
					+ "\")'>" + html_texto(rs_fras.getString(rs_fras.getColumnIndex("detalle"))) + "</a>\n";
		}
		rs_fras.close();
		return salida;
	}
	
	String pantalla_resumen (P contexto) {
		contexto .donde("Empresa (pantalla_resumen)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), "<b>BD resumen</b>", false);
		salida += "<br>\n<table width='97%' align='center'><tr><td>";
		salida += "<b>BD ID activa:</b> " + cli.bd_id_activa + "<hr>";
		// Bases de datos registradas
		salida += "<b>BDs.</b><br>";
		Cursor rs_bds = Ser.bd_sys.sql_res(contexto .c(), "SELECT * FROM bds");
		while (rs_bds.moveToNext()) {
			salida += "<b>BD ID:</b> " + rs_bds.getInt(rs_bds.getColumnIndex("bd_id"))
					+ ".<br><b>Nombre:</b> " + rs_bds.getString(rs_bds.getColumnIndex("bd_pre"))
					+ "<br><b>Tipo:</b> " + rs_bds.getString(rs_bds.getColumnIndex("bd_tipo"))
					+ "<br><b>Archivo:</b> " + rs_bds.getString(rs_bds.getColumnIndex("fichero_sqlite")) + "<br><br>";
		}
		rs_bds.close();
		salida += "<hr><hr><hr><hr>";
		// Archivos SQLite del almacenamiento interno
		salida += "<b>ARCHIVOS SQLITE.</b><br>";
		// The directory's entries are passed through files_ordenar before the name filter below.
		File[] lista_archivos = new File(Device.almacenamiento_interno_privado_path()).listFiles();
		File[] lista_ordenada = cli.archivos.files_ordenar(lista_archivos);
		int total_archivos = lista_ordenada.length;
		salida += "<b>Almacenamiento interno:</b> " + Device.almacenamiento_interno_privado_path()
				+ ".<br> <b>Total archivos:</b> " + total_archivos + ". <br><font size=-1>";
		for (int i = 0; i < total_archivos; i++) {
			File archivo = lista_ordenada[i];
			// contains() is case-sensitive and matches anywhere in the name, so both a.sqlite and
			// a.sqlite-journal are listed.
			if (archivo.getName().contains("sqlite")) {
				salida += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + archivo.getName() + "<br>";
			}
		}
		salida += "<hr><hr><hr><hr>";
		// Tablas y numero de registros
		Cursor rs_tablas = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		salida += "<b>TABLAS. " + rs_tablas.getCount() + "</b><br>";
		int n_tabla = 0;
		while (rs_tablas.moveToNext()) {
			n_tabla++;
			String tabla = rs_tablas.getString(rs_tablas.getColumnIndex("name"));
			// The row count is the cursor's getCount over SELECT *, one query per table.
			Cursor rs_cuenta = Ser.bd.sql_res(contexto .c(), "SELECT * FROM " + tabla);
			salida += "<b>" + n_tabla + ":</b> " + tabla + ". <b>"
					+ rs_cuenta.getCount() + "</b><br>";
			rs_cuenta.close();
		}
		salida += "<hr><hr><hr><hr>";
		rs_tablas.close();
		// Campos de cada tabla
		Cursor rs_tablas2 = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		while (rs_tablas2.moveToNext()) {
			String tabla = rs_tablas2.getString(rs_tablas2.getColumnIndex("name"));
			salida += "<b>Tabla:</b> " + tabla + "<br>";
			Cursor rs_campos = Ser.bd.sql_res(contexto .c(), "PRAGMA table_info(" + tabla + ")");
			int n_campo = 0;
			while (rs_campos.moveToNext()) {
				n_campo++;
				salida += "<b>" + n_campo + ":</b> " + rs_campos.getString(rs_campos.getColumnIndex("name")) + "<br>";
			}
			rs_campos.close();
			salida += "<hr><hr><hr><hr>";
		}
		rs_tablas2.close();
		// Propiedades de los campos de cada tabla
		Cursor rs_tablas3 = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		while (rs_tablas3.moveToNext()) {
			String tabla = rs_tablas3.getString(rs_tablas3.getColumnIndex("name"));
			salida += "<b>Tabla:</b> " + tabla + "<br>";
			Cursor rs_info = Ser.bd.sql_res(contexto .c(), "PRAGMA table_info(" + tabla + ")");
			while (rs_info.moveToNext()) {
				for (int col = 0; col < rs_info.getColumnCount(); col++) {
					salida += "<b>" + col + ". " + rs_info.getColumnName(col) + ":</b> " + rs_info.getString(col) + "<br>";
				}
				salida += "<br>";
				String nombre_campo = rs_info.getString(1);
				D.debug(contexto .ci(), "#campo11", "Mirar campo: " + nombre_campo);
			}
			rs_info.close();
			salida += "<hr>";
		}
		salida += "</td></tr></table>";
		rs_tablas3.close();
		return salida;
	}
	
	/**
	 * Creando archivo TXT con las variables de configuración en base de la plantilla
	 *
	 * @param contexto
	 * @param plantilla Plantilla de resultados
	 */
	private void plantilla_TXT_actualizar_variables (P contexto, ArrayList<String[]> plantilla ) {
		// Writes ed_business_fields.txt from the list of variables, keeping each variable's value
		// already in the file. Example: with entries importar__bd, a blank one and
		// importar__Customers, and a file holding importar__bd;Ventas, the output is
		// importar__bd;Ventas, an empty line and importar__Customers; on separate lines.
		contexto .donde("Empresa (plantilla_TXT_actualizar_variables)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		try {
			// Plantilla actual
			ArrayList<String[]> lista_variables = plantilla_TXT_variables_2_arrayList(contexto .c());
			D.debug(contexto .ci(), "#plantilla", "Plantilla valores size: " + plantilla.size() );
			// Incorporando los nuevos datos
			String variable = "", valor = "";
			String aux = "";
			for (int i = 0; i < plantilla.size(); i++) {
				variable = plantilla.get(i)[0];		// Viene la variable
				if (variable.equals("")) {
					aux = "\n";
					// Llenar linea vacia
				} else {
					// Buscar dentro de lista_variables
					boolean encotrado = false;
					// The inner loop does not stop at the first match, so when the file holds a
					// variable twice the last line wins.
					for (int i2 = 0; i2 < lista_variables.size(); i2++) {
						if (variable.equals(lista_variables.get(i2)[0])) {
							aux = lista_variables.get(i2)[0] + ";" + lista_variables.get(i2)[1] + "\n";
							encotrado = true;
						}
					}
					if (! encotrado) {
						aux = variable + ";" + "\n";
					}
				}
				D.debug(contexto .ci(), "#salida", "Linea: " + aux);
				salida += aux;
			}
			// Guardando el archivo
			if (! salida.equals("")) {
				// The file is written only when the output is non-empty, to the same folder and
				// name archivo_texto_2_datos_empresa reads.
				String ruta = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Files";
				String ruta_archivo =  ruta + "/ed_business_fields.txt";
				// The file goes through archivo_meter_en_BD_SYS_tabla_archivos only when
				// texto_a_archivo returns true.
				if (cli.archivos.texto_a_archivo (contexto .c(),
						ruta_archivo, salida))
					cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos (contexto .c(),
							ruta, "ed_business_fields.txt");
				D.debug(contexto .ci(), "#plantilla", "Creando archivo: " + ruta_archivo);
			} else {
				D.debug(contexto .ci(), "#plantilla", "Salida archivo es VACIO");	
			}
			
		} catch (Exception _ErrContext) {	
			D.error_Exception(contexto .c(), _ErrContext, false);
		}
		
	}	

	/**
	 * Tratar el archivo TXT con las variables de configuración, volcando el resultado a variables BD
	 *
	 * @param contexto
	 * @return Pantalla de importar ajustes
	 */
	public String plantilla_TXT_usar (P contexto) {
		// Loads every variable;value line of ed_business_fields.txt into BD_memo and returns the
		// rebuilt import screen, so the file's mappings become the current import settings.
		contexto .donde("Empresa (plantilla_TXT_usar)");
		Cli cli = Ser.cli[contexto .pd.cid];
		ArrayList<String[]> plantilla = new ArrayList<String[]>();
		try {
			String file_name = "ed_business_fields.txt";
			// The path comes from archivo_get_pathFile; an empty path means nothing is loaded and
			// the screen is still rebuilt.
			String ruta_file = cli.archivos.archivo_get_pathFile(contexto .c(), file_name);	
			D.debug(contexto .ci(), "#plantilla", "Archivo plantilla CSV: " + file_name + ". Path archivo: " + ruta_file);
			if (! ruta_file.equals("")) {
				FileInputStream fis = new FileInputStream(ruta_file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String variable = "";
				String valor = "";
				String aux = "";
				while ((aux = br.readLine()) != null) {
					D.debug(contexto .ci(), "#plantilla", "Línea: " + aux);
					if (! aux.equals("")) {
						// Empty lines are skipped. "a;b" stores b under a, and "a;" or "a" stores
						// an empty value; when the split has another length, variable and valor
						// keep the previous line's values, so that pair is stored again.
						String[] Alinea = aux.split(";");
						if (Alinea.length == 1) {
							variable = Alinea[0];
							valor = "";
						}
						if (Alinea.length == 2) {
							variable = Alinea[0];
							valor = Alinea[1];
						}						
						// A line with an empty variable part, such as ";x", is not stored.
						if (! variable.equals(""))  
							Ser.bd.BD_memo_in (contexto .c(), variable, valor); 
						D.debug(contexto .ci(), "#plantilla2", "Variable: " + variable + ". Valor: " + valor);
					}
				}
				fis.close();
			} else {
				D.debug(contexto .ci(), "#plantilla", "Archivo NO localizado");	
			}
		}catch (Exception _ErrContext) {
				 D.error_Exception(contexto .c(), _ErrContext, false);
		}
		return pantalla_importar_ajustes(contexto .c());
	}	
	
	/**
	 * Obteniendo el fichero TXT de variables y montando un arrayList con los datos 
	 *  @param contexto			
	 *  @return Lista[Variable, valor] 
	 */
	private ArrayList<String[]> plantilla_TXT_variables_2_arrayList (P contexto) {
		// Reads ed_business_fields.txt into [variable, value] pairs, one per line in file order; a
		// file with no known path gives an empty list.
		contexto .donde("Empresa (plantilla_TXT_variables_2_arrayList)");
		Cli cli = Ser.cli[contexto .pd.cid];
		ArrayList<String[]> salida =  new ArrayList<String[]>();
		try {
			String file_name = "ed_business_fields.txt";
			String ruta_file = cli.archivos.archivo_get_pathFile(contexto .c(), file_name);	
			D.debug(contexto .ci(), "#plantilla", "Archivo plantilla TXT: " + file_name + ". Path archivo: " + ruta_file);
			if (! ruta_file.equals("")) {
				FileInputStream fis = new FileInputStream(ruta_file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String aux = "";
				String aux2 = "";
				String[] Aaux = new String[2];
				while ((aux = br.readLine()) != null) {
					D.debug(contexto .ci(), "#plantilla", "Línea: " + aux);
					Aaux = null;
					aux2 = "";
					// split drops trailing empty parts: ";" gives length 0 and a blank pair, "a;"
					// and "" give length 1 and [a, ""] or ["", ""], and "a;b" gives [a, b]; a line
					// with three or more parts adds null to the list.
					String[] Alinea = aux.split(";");
					if (Alinea.length == 0) {
						Aaux = new String[] {"", ""};
						aux2 = ";";
					}
					if (Alinea.length == 1) {
						Aaux = new String[] {Alinea[0], ""};
						aux2 = Alinea[0] + ";";
					}
					if (Alinea.length == 2) {
						Aaux = new String[] {Alinea[0], Alinea[1]};
						aux2 = Alinea[0] + ";"+Alinea[1];
					}
					salida.add(Aaux);
					D.debug(contexto .ci(), "#plantilla1", "Aux2: " + aux2);
				}
				fis.close();
			} else {
				D.debug(contexto .ci(), "#plantilla", "Archivo NO localizado");	
			}
		}catch (Exception _ErrContext) {
				 D.error_Exception(contexto .c(), _ErrContext, false);
		}
		return salida;
	}	
	
	
   /**
    * Tratar registro de una tabla
    *  
    *  @param contexto			
    *  @return String 
    */
   String registros_registro_tratar (P contexto) {
	   // Deletes the row with the given sys_id from the table named by tabla_id when borrar is
	   // exactly "true"; any other value deletes nothing, and A.aaa.atras's result is returned
	   // either way.
	   contexto .donde("Empresa (registros_registro_tratar)");
	   Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		try {
			String borrar = cli.g.valor(contexto .c(), "borrar");
			String archivo_id = cli.g.valor(contexto .c(), "tabla_id");
			String sys_id = cli.g.valor(contexto .c(), "sys_id");
			// Borrando (comillas escapadas en el literal SQL)
			if (borrar.equals("true")) {
				// The table name goes through sql_identificador and sys_id has quotes doubled, so
				// a quote inside either stays part of the name or the value.
				String SQL = "DELETE FROM " + sql_identificador(archivo_id) + " WHERE (sys_id= '" + String.valueOf(sys_id).replace("'", "''") + "')";
				D.debug(contexto .ci(), "#borrar", "SQL borrar: " + SQL);
				Ser.bd.sql(contexto .c(), SQL);
			}
		}catch (Exception _ErrContext) {
		   D.error_Exception(contexto .c(), _ErrContext, false);
		}
		// Volviendo
		return A.aaa.atras(contexto .c()); 	
   }

   /**
    * Nombre de tabla entre comillas dobles para SQLite
    *
    * @param nombre Nombre de la tabla
    * @return Identificador entrecomillado
    */
   private static String sql_identificador (String nombre) {
	   // Wraps the name in double quotes and doubles the inner ones: my"tab becomes "my""tab", and
	   // a null name becomes "null" through String.valueOf.
	   return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
   }
	
	
	/**
	 * Importando datos de una tabla a otra
	 *
	 * @param contexto			
	 * @return String
	 */
   String tabla_importar_datos (P contexto) {
	   // Replaces all rows of a destination table with rows copied from a source table in another
	   // database file. Field mappings come from BD_memo, the source file is attached as
	   // BD_origen_datos, and the copy is one INSERT ... SELECT that runs only when the checks
	   // pass; the reply is always "ALERTA:OK".
	   contexto .donde("Empresa (tabla_importar_datos)");
	   Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		String BD_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + "bd");
		int BD_origen_id = Ser.bd.BD_get_id(contexto .c(), BD_origen_pre);
		String tabla_destino_id = cli.g.valor(contexto .c(), "tabla_id");
		String tabla_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id);
		// The source table id is resolved from the presenter name stored under
		// importar__<destination>.
		String tabla_origen_id = cli.tb.tabla_datos2(contexto .c(), BD_origen_id, tabla_origen_pre).id;
		String SQL_cpos = "SELECT * FROM " + sql_identificador(tabla_destino_id + "_des") + " WHERE (use = 'true' AND import = 'true')";
		D.debug(contexto .ci(), "#importar1", ". Tabla ID origen: " + tabla_origen_id + ". Tabla presentador origen: " + tabla_origen_pre 
						+ ". Tabla ID destino: " + tabla_destino_id + ". BD ID origen datos: " + BD_origen_id + ". Tabla presentador origen datos: " + tabla_origen_pre
				+ ". SQL: " + SQL_cpos);
		Cursor rs_cpos = Ser.bd.sql_res(contexto .c(), SQL_cpos);
		String cpo_destino_id = "";
		String cpo_origen_pre = "";
		String cpo_origen_id = "";
		String cpos_ID = "";
		String cpos_origen = "";
		boolean campos_ok = true;
		// Each importable destination field's stored source presenter is turned into a source
		// field id. Example: name mapped to a source field with id f2 and city to f5 give cpos_ID
		// "name, city" and cpos_origen "f2, f5"; unmapped fields are left out of both lists.
		while (rs_cpos.moveToNext()) {
			cpo_destino_id = rs_cpos.getString(rs_cpos.getColumnIndex("field_id"));
			cpo_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id + "__" + cpo_destino_id);
			cpo_origen_id = cli.campos.campo_get_id (contexto .c(), BD_origen_id, tabla_origen_id, cpo_origen_pre);
			D.debug(contexto .ci(), "#importar11 #vv", "<b>Campo memo ID:</b> importar__" + tabla_destino_id + "__" + cpo_destino_id+ ". <b>Campo ID destino:</b> " + cpo_destino_id+ ". <b>Campo pre origen:</b> " + cpo_origen_pre);
			// A field that is mapped but whose source id cannot be resolved marks the whole import
			// as not ready.
			if (! cpo_origen_pre.equals("") && (cpo_origen_id == null || cpo_origen_id.equals(""))) campos_ok = false;
			if (! cpo_origen_pre.equals("")) {
				if (cpos_ID.equals("")) {
					cpos_ID += cpo_destino_id;
					cpos_origen += cpo_origen_id;
				} else {
					cpos_ID += ", " + cpo_destino_id;
					cpos_origen += ", " + cpo_origen_id;					
				}
			}
		}
		rs_cpos.close();
		// Origen de datos
		String archivo_origen_path = Ser.bd.BD_get_datos(contexto .c(), BD_origen_id).path_archivo;
		// The source file path is placed inside single quotes in ATTACH, and the alias is detached
		// at the end whether or not rows were copied.
		String attach = "ATTACH DATABASE '" + archivo_origen_path + "' AS BD_origen_datos";
		Ser.bd.sql(contexto .c(), attach);
		// BUSCAR DUPLICADOS
		String record_id_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id + "__" + "record_id");
		String record_id_id = cli.campos.campo_get_id (contexto .c(), BD_origen_id, tabla_origen_id, record_id_pre);
		String SQL_duplicados = "SELECT " + record_id_id + ", COUNT(*) c FROM BD_origen_datos.tabla_" + tabla_origen_id + " GROUP BY " + record_id_id + " HAVING c > 1";
		// With no record_id mapping the duplicate check is skipped and n is 0.
		int n = record_id_id.equals("") ? 0 : Ser.bd.sql_res(contexto .c(), SQL_duplicados).getCount();
		D.debug(contexto .ci(), "#importar1", "Duplicados: " + n + ". SQL buscar duplicados: " + SQL_duplicados);
		// The copy needs no duplicates, every mapped field resolved and at least one mapped field;
		// the DELETE then clears the destination before the INSERT, so afterwards it holds only
		// source rows.
		if (n == 0 && campos_ok && ! cpos_ID.equals("")) {
			String SQL_borrar = "DELETE FROM " + sql_identificador(tabla_destino_id) + " WHERE (1)";
			Ser.bd.sql(contexto .c(), SQL_borrar);
			String insert2 = "INSERT INTO " + sql_identificador(tabla_destino_id) + " (" + cpos_ID + ") SELECT " + cpos_origen
					+ " FROM BD_origen_datos.tabla_" + tabla_origen_id;
			D.debug(contexto .ci(), "#importar1 #vvv", "Customer ID: " + record_id_id + ". Duplicados: " + n + ". SQL: " + insert2);
			Ser.bd.sql(contexto .c(), insert2);
		}
		// DETACH runs on every path that reaches this line, so the alias is free for the next
		// import.
		Ser.bd.sql(contexto .c(), "DETACH BD_origen_datos");
		return "ALERTA:OK";
	}

    /**
     * For each sys_Tables row with use='true', this checks that its <id>_des table has every
     * column from tablas_des_definicion exactly once. Problems are only logged; nothing is changed
     * or returned. Only names are compared, not tipo.
     */
    public void tablas_des_comprobar(P p) {
        p.donde("Empresa (tablas_des_comprobar)");
        ArrayList<Campo_def> campo_def = tablas_des_definicion(p.c());
        //--TABLA DE CAMPOS

        //Recorro todas las tablas que se usan
        Cursor res = Ser.bd.sql_res(p.c(), "SELECT * FROM sys_Tables WHERE use = 'true'");
        D.debug(p.ci(), "#tdcc", "Total tablas a usar: " + res.getCount() + ". SQL: " + "SELECT * FROM sys_Tables WHERE use = 'true'");
        while (res.moveToNext()) {
            // The table checked is the sys_Tables id with "_des" appended, such as Customers_des
            // for Customers.
            String tabla_id = res.getString(res.getColumnIndex("table_id")) + "_des";
            D.debug(p.ci(), "#tdcc", "Comprobar tabla: " + tabla_id);

            //Voy comprobando uno por uno los campos
            for (int i = 0; i < campo_def.size(); i++) {
                //Compruebo
                Cursor res_campos = Ser.bd.sql_res(p.c(), "PRAGMA table_info(" + tabla_id + ")");
                int campo_encontrado = 0;
                while (res_campos.moveToNext()) {
                    if (res_campos.getString(res_campos.getColumnIndex("name")).equals(campo_def.get(i).campo_id)) {
                        campo_encontrado++;
                    }
                }
                res_campos.close();

                //BIEN
                if (campo_encontrado == 1) {
                    continue;
                }

                //NO BIEN
                D.debug(p.ci(), "#tdcbm", "PROBLEMA. Tabla: " + tabla_id + ". Campo: " + campo_def.get(i).campo_id + ". Encontrado: " + campo_encontrado);
            }
        }
        res.close();
    }

    /**
     * This is the fixed set of 14 columns every _des table must have. tipo is filled in, but
     * tablas_des_comprobar does not read it.
     */
    ArrayList<Campo_def> tablas_des_definicion(P p) {
        p.donde("Empresa (tablas_des_definicion)");
        // The list order is the order of the checks in tablas_des_comprobar, from position to
        // presenter.
        ArrayList<Campo_def> campo_def = new ArrayList<>();

        Campo_def campo_def1 = new Campo_def();
        campo_def1.campo_id = "position";
        campo_def1.tipo = "INTEGER";
        campo_def.add(campo_def1);

        Campo_def campo_def2 = new Campo_def();
        campo_def2.campo_id = "group_id";
        campo_def2.tipo = "TEXT";
        campo_def.add(campo_def2);

        Campo_def campo_def3 = new Campo_def();
        campo_def3.campo_id = "field_id";
        campo_def3.tipo = "TEXT";
        campo_def.add(campo_def3);

        Campo_def campo_def4 = new Campo_def();
        campo_def4.campo_id = "type";
        campo_def4.tipo = "TEXT";
        campo_def.add(campo_def4);

        Campo_def campo_def5 = new Campo_def();
        campo_def5.campo_id = "use";
        campo_def5.tipo = "TEXT";
        campo_def.add(campo_def5);

        Campo_def campo_def6 = new Campo_def();
        campo_def6.campo_id = "unique";
        campo_def6.tipo = "TEXT";
        campo_def.add(campo_def6);

        Campo_def campo_def7 = new Campo_def();
        campo_def7.campo_id = "description";
        campo_def7.tipo = "TEXT";
        campo_def.add(campo_def7);

        Campo_def campo_def8 = new Campo_def();
        campo_def8.campo_id = "default_value";
        campo_def8.tipo = "TEXT";
        campo_def.add(campo_def8);

        Campo_def campo_def9 = new Campo_def();
        campo_def9.campo_id = "search";
        campo_def9.tipo = "TEXT";
        campo_def.add(campo_def9);

        Campo_def campo_def10 = new Campo_def();
        campo_def10.campo_id = "parent_view";
        campo_def10.tipo = "TEXT";
        campo_def.add(campo_def10);

        Campo_def campo_def11 = new Campo_def();
        campo_def11.campo_id = "list_view";
        campo_def11.tipo = "TEXT";
        campo_def.add(campo_def11);

        Campo_def campo_def12 = new Campo_def();
        campo_def12.campo_id = "record_view";
        campo_def12.tipo = "TEXT";
        campo_def.add(campo_def12);

        Campo_def campo_def13 = new Campo_def();
        campo_def13.campo_id = "import";
        campo_def13.tipo = "TEXT";
        campo_def.add(campo_def13);

        Campo_def campo_def14 = new Campo_def();
        campo_def14.campo_id = "presenter";
        campo_def14.tipo = "TEXT";
        campo_def.add(campo_def14);

        return campo_def;
    }

    /**
     * *************************************************************************
     * COMPROBAR SI TABLA EXISTE
     **************************************************************************/
    boolean tabla_existe_realmente(P p, String tabla) {
        p.donde("Empresa (tabla_datos_existe_realmente)");
        boolean existe = false;
        int count = 0;
        try {

            //CHEQUEO EN BASE DE DATOS
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='" + tabla + "')";
            // This queries db_assets directly. The name is compared with '=', so it must match
            // exactly as stored.
            Cursor cursor = Ser.bd.db_assets.rawQuery(sql, null);
            if (!cursor.moveToFirst()) {
                return false;
            }
            // COUNT(*) always yields one row, so the count decides: 0 gives false and 1 gives
            // true.
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            // Any exception is logged and the method reports false.
            D.error_Exception(p.c(), e, false, "Error tabla existe realmente");
        }
        if (count > 0) {
            existe = true;
        }
        return existe;
    }

    /**
     * Devuelve siempre el resultado como correcto, con el aviso de valores duplicados en el html
     */
    Tablas_comprobar tablas_comprobar(P p) {
        p.donde("Empresa (tablas_comprobar)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#locoge", "<u>ENTRANDO</u>");

        // bien is never set to false, and the html always carries the warning image and the
        // "Empresa_Valores_duplicados_No" text.
        Tablas_comprobar out = new Tablas_comprobar();
        boolean bien = true;
        String html = "";
        html += "<div align='center'><br>";
        html += "<img src='graficos/warning.png' style='width:5em'>";
        html += "<br><br>";
        html += cli.g.lg(p.c(), "Empresa_Valores_duplicados_No") + "<br><br><br>";

        out.bien = bien;
        out.html = html;
        return out;
    }

    /**
     * *************************************************************************
     * Crear TABLAS antiguas y registrarlas en la tabla TABLAS
     **************************************************************************/
    void tablas_crear_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_crear_old)");
        D.debug(p.ci(), "#empresa66", "<u>ENTRANDO</u>. <b>Crear tablas</b>");
        try {
            Cli cli = Ser.cli[p.pd.cid];

            for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
                // Example for stores: CREATE TABLE IF NOT EXISTS tabla_stores (sys_id_info TEXT
                // DEFAULT '', timestamp TEXT DEFAULT '', etiquetas TEXT DEFAULT '',  sys_eti TEXT
                // DEFAULT '', reference TEXT DEFAULT '', description TEXT DEFAULT '').
                String consult_create = ("CREATE TABLE IF NOT EXISTS tabla_" + bd_datos_tabla.tabla_id + " (");
                consult_create += "sys_id_info TEXT DEFAULT '', timestamp TEXT DEFAULT '', etiquetas TEXT DEFAULT '',  sys_eti TEXT DEFAULT '', ";

                //CAMPOS
                int campos_definiciones_size = bd_datos_tabla.campos_definiciones.size();
                // At least one field definition is required, because the parenthesis that closes
                // the CREATE is added only after the last one.
                for (int i = 0; i < campos_definiciones_size; i++) {
                    // Only the text before the first ';' is SQL. For example, "ammount REAL
                    // DEFAULT 0;real;label;{...}" contributes "ammount REAL DEFAULT 0".
                    consult_create += bd_datos_tabla.campos_definiciones.get(i).split(";")[0];
                    if (i == campos_definiciones_size - 1) {
                        consult_create += ")";
                    } else {
                        consult_create += ", ";
                    }
                }


                //Create
                D.debug(p.ci(), "#empresa11", "<b>Creando la tabla:</b> " + bd_datos_tabla.tabla_id + ". <b>SQL:</b> " + consult_create);
                // The CREATE runs on the working database cli.bd_id_trabajo, while the
                // registration row below goes through the two-argument call.
                Ser.bd.sql(p.c(), consult_create, cli.bd_id_trabajo);

                //Añado la nueva tabla
                String sql = "INSERT INTO tablas ("
                        + "tabla_id, "
                        + "tabla_alias, "
                        + "presentador, "
                        + "registros, "
                        + "hal, "
                        + "last, "
                        + "buscar_todo"
                        + ") VALUES ("
                        + "'" + bd_datos_tabla.tabla_id + "', "
                        + "'" + bd_datos_tabla.tabla_id + "', "
                        + "'" + bd_datos_tabla.tabla_pre + "', "
                        + "'', "
                        + "'', "
                        + "'', "
                        + "'true'"
                        + ")";
                // The registration row stores the id as both tabla_id and tabla_alias, the
                // localized name as presentador, empty registros, hal and last, and buscar_todo
                // 'true'; it is inserted even when the table already existed.
                D.debug(p.ci(), "#empresa11", "<b>Insertando nueva tabla en TABLAS:</b> " + sql + ". ");
                Ser.bd.sql(p.c(), sql);
            }
        } catch (Exception e) {
            // One catch wraps the whole loop, so a failure stops the remaining tables. Tables
            // already handled stay created and registered.
            D.error_Exception(p.c(), e, false);
        }
    }

    /**
     * TABLAS antiguas: almacenes, inventario fisico y articulos.
     * Cada campo se define como "definicion SQL;tipo;presentador[;formato]"
     */
    ArrayList<BD_tabla> tablas_BD_empresa_definicion_old(P p) {
        p.donde("Empresa (tablas_BD_empresa_definicion_old)");
        Cli cli = Ser.cli[p.pd.cid];
        ArrayList<BD_tabla> bd_define = new ArrayList<>();
        BD_tabla bd_datos_tabla1 = new BD_tabla();

        //ALMACENES
        bd_datos_tabla1 = new BD_tabla();
        // The stores table has the reference and description columns that
        // inventario_fisico_pantalla lists in its store select.
        bd_datos_tabla1.tabla_id = "stores";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Almacenes");
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("description TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Descripcion"));
        bd_define.add(bd_datos_tabla1);

        //INVENTARIO FISICO
        bd_datos_tabla1 = new BD_tabla();
        // physical_inventory's store_reference, reference, barcode and ammount are the columns
        // inventario_articulo_cantidad and inventario_articulo_consultar use as
        // tabla_physical_inventory.
        bd_datos_tabla1.tabla_id = "physical_inventory";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Inventario_fisico");
        bd_datos_tabla1.campos_definiciones.add("store_reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Almacen"));
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("barcode TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Barcode"));
        // The fourth part is the format, a JSON text asking for 2 decimals.
        bd_datos_tabla1.campos_definiciones.add("ammount REAL DEFAULT 0;real;" + cli.g.lg(p.c(), "Cantidad") + ";{\"numero_decimales\":\"2\"}");
        bd_define.add(bd_datos_tabla1);

        //ARTICULOS
        bd_datos_tabla1 = new BD_tabla();
        bd_datos_tabla1.tabla_id = "items";
        bd_datos_tabla1.tabla_pre = cli.g.lg(p.c(), "Empresa_Articulos");
        bd_datos_tabla1.campos_definiciones.add("reference TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Referencia"));
        bd_datos_tabla1.campos_definiciones.add("barcode TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Barcode"));
        bd_datos_tabla1.campos_definiciones.add("description TEXT DEFAULT '';texto;" + cli.g.lg(p.c(), "Empresa_Descripcion"));
        bd_define.add(bd_datos_tabla1);

        return bd_define;
    }

    /**
     * *************************************************************************
     * Crear TABLAS. Copio la plantilla de assets y creo cada tabla en uso
     * a partir de los campos de su tabla _des
     **************************************************************************/
    void tablas_datos_crear(P p) {
        p.donde("Empresa (tablas_datos_crear)");
        D.debug(p.ci(), "#empresa66", "<u>ENTRANDO</u>. <b>Crear tablas</b>");
        Cli cli = Ser.cli[p.pd.cid];

        try {
            //COPIO PLANTILLA
            Ser.bd.BD_template_assets_copy(p.c(), cli.f_bd_crear.bd_path, cli.f_bd_crear.bd_archivo);
            // The template copy to the path and file set by bd_crear comes first, then
            // BD_assets_ini, before any query through Ser.bd.db_assets below.
            Ser.bd.BD_assets_ini(p.c());

            String tabla_id_des = "";

            //Recorro las tablas
            Cursor res = Ser.bd.db_assets.rawQuery("SELECT * FROM sys_Tables WHERE (use = 'true')", null);
            D.debug(p.ci(), "#empresa11", "Total tablas crear: " + res.getCount());
            while (res.moveToNext()) {
                String tabla_id = res.getString(res.getColumnIndex("table_id"));
                tabla_id_des = res.getString(res.getColumnIndex("table_id")) + "_des";
                // A table is created only when sys_Tables marks it use='true' and its <id>_des
                // table exists; the others are only logged.
                if (tabla_existe_realmente(p.c(), tabla_id_des)) {
                    D.debug(p.ci(), "#empresa11", "Tabla ID _des: " + tabla_id_des + ". SI existe. Tabla ID: " + tabla_id + ". Tabla " + tabla_id + " existe: " + tabla_existe_realmente(p.c(), tabla_id));
                    //Si la tabla des existe entonces creo la tabla
                    if (tabla_existe_realmente(p.c(), tabla_id_des)) {
                        StringBuilder consult_create = new StringBuilder();
                        // Because of IF NOT EXISTS, a rerun leaves an existing table and its
                        // columns unchanged.
                        consult_create.append("CREATE TABLE IF NOT EXISTS " + tabla_id + " (");
                        // These three system columns come before the fields read from the _des
                        // table.
                        consult_create.append("sys_id TEXT DEFAULT '', sys_timestamp_created TEXT DEFAULT '', sys_tags TEXT DEFAULT '',  ");

                        // Every row of the _des table is used, whatever its use column holds, in
                        // the table's row order.
                        String sql_search = "SELECT * FROM " + tabla_id_des;
                        Cursor res_campos = Ser.bd.db_assets.rawQuery(sql_search, null);
                        int total_campos = res_campos.getCount();
                        int contador = 0;
                        while (res_campos.moveToNext()) {
                            contador++;
                            String campo_id = res_campos.getString(res_campos.getColumnIndex("field_id"));
                            String type = res_campos.getString(res_campos.getColumnIndex("type"));
                            String default_value = res_campos.getString(res_campos.getColumnIndex("default_value"));
                            D.debug(p.ci(), "#empresa11", "Tabla ID: " + tabla_id_des + ". Campo ID: " + campo_id + ". Tipo: " + type);
                            int tipo_ok = -1;
                            // Types are matched case-sensitively, and "date" and "integer" both
                            // become INTEGER columns. Any other value leaves tipo_ok at -1 and
                            // appends no definition for that row. A null type throws in the
                            // switch; the outer catch logs it and no further tables are created.
                            switch (type) {
                                case "date":
                                    tipo_ok = 1;
                                    break;
                                case "real":
                                    tipo_ok = 3;
                                    break;
                                case "text":
                                    tipo_ok = 0;
                                    break;
                                case "integer":
                                    tipo_ok = 2;
                                    break;
                            }
                            switch (tipo_ok) {
                                case 0: {
                                    // The default is always written as a quoted literal, even for
                                    // INTEGER and REAL columns. A null default_value is
                                    // concatenated as the text null.
                                    consult_create.append(campo_id + " TEXT DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 1: {
                                    consult_create.append(campo_id + " INTEGER DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 2: {
                                    consult_create.append(campo_id + " INTEGER DEFAULT '" + default_value + "'");
                                    break;
                                }
                                case 3: {
                                    consult_create.append(campo_id + " REAL DEFAULT '" + default_value + "'");
                                    break;
                                }
                            }
                            //Final campo o no segun sea el total
                            if (contador == total_campos) {
                                // When the last row has an unknown type, the ", " written after
                                // the previous field is still there; trimming leaves a final
                                // comma, and setLength cuts the original text to one less than the
                                // trimmed length, removing both comma and space before ")" is
                                // added.
                                String creado = consult_create.toString().trim();
                                if (creado.endsWith(",")) consult_create.setLength(creado.length() - 1);
                                consult_create.append(")");
                            } else if (tipo_ok != -1) {
                                consult_create.append(", ");
                            }
                        }

                        // Example: fields name (text, default '') and qty (real, default 0) give
                        // CREATE TABLE IF NOT EXISTS Items (sys_id TEXT DEFAULT '',
                        // sys_timestamp_created TEXT DEFAULT '', sys_tags TEXT DEFAULT '',  name
                        // TEXT DEFAULT '', qty REAL DEFAULT '0').
                        D.debug(p.ci(), "#empresa11", "<b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Creando la tabla:</b> " + tabla_id + ". <b>SQL:</b> " + consult_create);
                        // The CREATE runs on the db_assets connection, the same one
                        // tabla_existe_realmente then queries to confirm the table.
                        Ser.bd.db_assets.execSQL(consult_create.toString());
                        //Compruebo que creo la tabla fisica
                        boolean existe = tabla_existe_realmente(p.c(), tabla_id);
                        if (existe) {
                            D.debug(p.ci(), "#empresa11", "<b>BD archivo:</b> " + cli.f_bd_crear.bd_archivo + ". <b>Tabla ID existe realmente:</b> " + tabla_id);
                        }
                    }
                } else {
                    D.debug(p.ci(), "#empresa11", "Tabla ID: " + tabla_id_des + ". NO existe");
                }
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    void tablas_datos_crear_old(P p) {
        p.donde("Empresa (tablas_datos_crear_old)");
        //Creo tablas
        ArrayList<BD_tabla> bd_datos_tablas = tablas_BD_empresa_definicion_old(p.c());
        // Order matters: the data tables and their registration rows first, then the
        // tabla_<id>_des tables, then their rows, since tablas_des_rellenar_old inserts into those
        // _des tables.
        tablas_crear_old(p.c(), bd_datos_tablas);

        //tabla DES
        tablas_des_crear_old(p.c(), bd_datos_tablas);
        tablas_des_rellenar_old(p.c(), bd_datos_tablas);
    }

    /**
     * *************************************************************************
     * tabla DESCRIPCION. CREO TABLA independiente
     **************************************************************************/
    void tablas_des_crear_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_des_crear_old)");
        Cli cli = Ser.cli[p.pd.cid];

        // One description table is created per definition through cli.tb.tabla_des_crear, named
        // from the same tabla_id.
        for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
            //tabla DES
            cli.tb.tabla_des_crear(p.c(), bd_datos_tabla.tabla_id);
        }
    }

    /**
     * *************************************************************************
     * RELLENO TABLA CAMPOS DESCRIPCION
     **************************************************************************/
    void tablas_des_rellenar_old(P p, ArrayList<BD_tabla> bd_datos_tablas) {
        p.donde("Empresa (tablas_des_rellenar_old)");
        for (BD_tabla bd_datos_tabla : bd_datos_tablas) {
            int campos_definiciones_size = bd_datos_tabla.campos_definiciones.size();
            for (int i = 0; i < campos_definiciones_size; i++) {
                // The parts are [0] the SQL definition, [1] the type, [2] the presenter and [3] an
                // optional format. Fewer than three parts throws here. Localized labels and the
                // format must not contain ';', or the parts shift.
                String[] campo_info = bd_datos_tabla.campos_definiciones.get(i).split(";");
                // Only a definition that ends exactly in "UNIQUE" is marked #unique#.
                boolean ends_with_unique = campo_info[0].endsWith("UNIQUE");

                // Example: "reference TEXT DEFAULT '';texto;Referencia" gives campo reference,
                // type texto, presentador Referencia, no format, no #unique# and listado true at
                // pos 0.
                String unico = "";
                if (ends_with_unique) {
                    unico = "#unique#";
                }

                //Solo se listan los cuatro primeros campos
                String listar = "true";
                // i is zero-based, so positions 0 to 3 are listed and later ones are not. All the
                // shown tables have four fields or fewer, so every field is listed.
                if (i > 3) {
                    listar = "false";
                }

                //Solo me quedo con el campo ID. Sin DEFAULT
                String campo_des[] = campo_info[0].split(" ");

                //CAMPO
                D.debug(p.ci(), "#crear", "Campo info: " + campo_info[0] + ". Campo info cachos: " + campo_info.length);
                String type = campo_info[1];
                String presentador = campo_info[2];
                String formato = "";
                if (campo_info.length == 4) {
                    formato = campo_info[3];
                }

                // Rows go into "tabla_" + id + "_des". pos stores the zero-based i, so it follows
                // the order of campos_definiciones and therefore the column order of the CREATE in
                // tablas_crear_old. There is no catch in this method.
                String sql = "INSERT INTO tabla_" + bd_datos_tabla.tabla_id + "_des ("
                        + "campo, "
                        + "campo_id, "
                        + "campo_alias, "
                        + "presentador, "
                        + "tipo, "
                        + "formato, "
                        + "varios, "
                        + "boton, "
                        + "listado, "
                        + "pos, "
                        + "buscar"
                        + ") VALUES ("
                        + "'" + campo_des[0] + "'," //CAMPO
                        + "'" + campo_des[0] + "'," //CAMPO ID
                        + "'" + campo_des[0] + "'," //CAMPO ALIAS
                        + "'" + presentador + "'," //PRE presentador
                        + "'" + type + "'," //tipo
                        + "'" + formato + "'," //formato
                        + "'" + unico + "',"//#unique# si es unico o no.
                        + "''," //Boton no uso
                        + "'" + listar + "', " // Listado
                        + i + ", "//pos
                        + "'true');";//se puede buscar
                D.debug(p.ci(), "#business778", "<b>SQL des insert:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

            }
        }
    }


    String tratar(P p) {
        // Stores a settings choice. The table branch runs before the campo_id branch, so a request
        // carrying both first blanks the dependent field variables of the table and then stores
        // the new field value.
        p.donde("Empresa (tratar)");
        Cli cli = Ser.cli[p.pd.cid];
        String tabla = cli.g.valor(p.c(), "tabla");
        String campo_id = cli.g.valor(p.c(), "campo_id");
        String valor = cli.g.valor(p.c(), "valor");
        D.debug(p.ci(), "#busi", "<u>ENTRANDO</u>. Tabla: " + tabla + ". Campo ID: " + campo_id + ". Valor: " + valor);
        BD bd = Ser.bd;
        String sql = "";
        // Only these six keys are stored with BD_memo_in and have their dependent "__" variables
        // cleared afterwards.
        if (tabla.equals("BD_business_table_customers")
                || tabla.equals("BD_business_tabla_fras_clientes")
                || tabla.equals("BD_business_tabla_fras_clientes_detalle")
                || tabla.equals("BD_business_tabla_proveedores")
                || tabla.equals("BD_business_tabla_fras_proveedores")
                || tabla.equals("BD_business_tabla_fras_proveedores_detalle")) {

            bd.BD_memo_in(p.c(), tabla, valor);

            // The underscores are escaped, so only the table name followed by "__" matches, such as
            // "BD_business_table_customers__id_cliente". A variable equal to the bare table name
            // has no extra characters, so it is not cleared.
            sql = "UPDATE memo SET valor='' WHERE variable LIKE '" + tabla.replace("_", "\\_") + "\\_\\_%' ESCAPE '\\'";
            D.debug(p.ci(), "#busi", "Vacio campos penden de tabla. <b>SQL actualizar:</b> " + sql);
            Ser.bd.sql(p.c(), sql);
        }
        if (tabla.equals("BD business cliente detalles")) {
            String cliente_id = cli.g.valor(p.c(), "cliente_id");
            String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
            String total = cli.g.valor(p.c(), "detalle");
        }
        if (tabla.equals("BD business cliente compra")) {
            String cliente_id = cli.g.valor(p.c(), "cliente_id");
            String cliente_pre = cli.g.valor(p.c(), "cliente_pre");
        }

        // An empty campo_id skips this step. Otherwise the memo row for the variable is updated if
        // one exists and inserted if not. A null valor is concatenated as the text null.
        if (!campo_id.equals("")) {
            //Comillas escapadas para los literales SQL
            String campo_id_sql = campo_id.replace("'", "''");
            String valor_sql = valor == null ? null : valor.replace("'", "''");
            // The lookup counts rows for the variable; any count above zero updates them all with
            // the new value.
            sql = "SELECT * FROM memo WHERE (variable='" + campo_id_sql + "')";
            Cursor res = Ser.bd.sql_res(p.c(), sql);
            if (res.getCount() > 0) {
                sql = "UPDATE memo SET valor='" + valor_sql + "' WHERE variable='" + campo_id_sql + "'";
                D.debug(p.ci(), "", "<b>SQL actualizar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            } else {
                sql = "INSERT INTO memo (variable, valor) VALUES ('" + campo_id_sql + "', '" + valor_sql + "')";
                D.debug(p.ci(), "", "<b>SQL insertar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }
        }

        if (tabla.equals("BD business proveedor detalles")) ;
        if (tabla.equals("BD business proveedor vende")) ;

        // The settings screen is returned whichever branches ran.
        return pantalla_ajustes(p.c());
    }

    /**
     * This is read-only. It joins the memo values for customers, customer invoices and invoice
     * detail, separated by ". ". A missing key shows whatever BD_memo returns for it.
     */
    String variables(P p) {
        p.donde("Empresa (variables)");
        String html = "";

        //TABLA clientes
        html += "<b>Tabla clientes:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_customers");
        // Keys ending in __id_cliente and __presentador are the ones the field selects of
        // pantalla_ajustes store through tratar.
        html += ". <b>Tabla clientes. ID cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_customers__id_cliente");
        html += ". <b>Tabla clientes. Presentador cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_table_customers__presentador");

        //TABLA fras clientes
        html += ". <b>Tabla facturas clientes:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes");
        html += ". <b>Tabla facturas clientes. ID cliente:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_cliente");
        html += ". <b>Tabla facturas clientes. ID fra:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__id_fra");
        html += ". <b>Tabla facturas clientes. Fecha:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__fecha");
        html += ". <b>Tabla facturas clientes. Importe:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes__importe");

        //TABLA fras clientes detalle
        html += ". <b>Tabla facturas clientes detalle:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle");
        html += ". <b>Tabla facturas clientes detalle. ID fra:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__id_fra");
        html += ". <b>Tabla facturas clientes detalle. Detalle:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__detalle");
        html += ". <b>Tabla facturas clientes detalle. Cantidad:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__cantidad");
        html += ". <b>Tabla facturas clientes detalle. Precio:</b> " + Ser.bd.BD_memo(p.c(), "BD_business_tabla_fras_clientes_detalle__precio");
        return html;
    }


}
