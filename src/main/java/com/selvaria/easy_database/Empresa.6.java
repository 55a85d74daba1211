package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Empresa {

	String inventario_articulo_cantidad(P process) {
		process.donde("Empresa (inventario_articulo_cantidad)");
		Cli cli = Ser.cli[process.pd.cid];
		String barcode, referencia;
		//Leer valores
		String almacen = sql_escapar(cli.g.valor(process.c(), "almacen"));
		float cantidad = cli.g.valor_float(process.c(), "cantidad", 0f);
		DecimalFormat decimales = new DecimalFormat("#.000");
		String id = sql_escapar(cli.g.valor(process.c(), "id"));
		D.debug(process.ci(), "#inventario7777", "<b>ID:</b> " + id + ". <b>Almacén:</b> " + almacen + ". <b>Cantidad:</b> " + cantidad);
		//Comprobando si 'id' es un ID
		barcode = "";
		referencia = "";
		String sql = "SELECT * FROM Items WHERE (item_id LIKE '" + id + "')";
		Cursor cr = Ser.bd.sql_res(process.c(), sql);
		// Only a single match counts. With zero or several rows, barcode stays empty and the next
		// lookup is tried.
		if (cr.getCount() == 1) {
			cr.moveToFirst();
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
			// "7.500" and 0.25 gives ".250". The separator follows the default locale.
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
		Ser.bd.sql(process.c(), sql);
		// The next request uses .XXUIUXX. between pairs and .==. between name and value. It
		// carries reset=true and the current donde, and its result is what this method returns.
		process.pd.variables = "peticion.==.EMPRESA. Inventario.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + process.donde;
		return new SO().peticion(process.c());
	}


	String inventario_articulo_consultar(P process) {
		process.donde("Empresa (inventario_articulo_consultar)");
		Cli cli = Ser.cli[process.pd.cid];
		String cantidad;
		//Leer valores
		String almacen = sql_escapar(cli.g.valor(process.c(), "almacen"));
		String id = sql_escapar(cli.g.valor(process.c(), "id"));
		//Leyendo datos
		cantidad = "";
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
		process.donde("Empresa (inventario_fisico_pantalla)");
		Cli cli = Ser.cli[process.pd.cid];
		//Read values
		String id = cli.g.valor(process.c(), "id");
		// An empty id keeps the previous cli.inv.id, so the input field reopens with the last
		// item.
		if (!id.equals("")) cli.inv.id = id;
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
		js = js + "   if (id_consul == 'Si') id_consultar();\n";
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
		texto_html = texto_html + "<td class='boton_mini b_azul' onClick='peticion(\"Escaner QR abrir.XXUIUXX.evento.==.*Pulsación botón lector códigos de barras.XXUIUXX.donde.==." + process.donde + "\")'><img src='graficos/barcode_qr_blanco.png' style='width:1.4em'></td>\n</tr>\n";
		texto_html = texto_html + "<tr><td>" + cli.g.lg(process.c(), "Empresa_Articulo") + "</td><td colspan=3 id='articulo_descripcion' style='background-color:#b0ffba'></td></tr>\n";
		texto_html = texto_html + "<tr><td>" + cli.g.lg(process.c(), "Cantidad") + "</td><td style='background-color:white;width:30%'><input type='number' style='width:100%;border:none' id='item_cant'></td> <td align='right'><img src='graficos/box.png' valign='middle' style='width:1.5em'></td> <td style='background-color:#b0ffba' id='articulo_cantidad_actual' align='right'></td></tr></table><br>";
		//Botones del menú
		ArrayList btn_html = new ArrayList();
		texto_html = texto_html + "<table width='98%' cellpading=0 cellspacing=0><tr><td>";
		btn_html.add("<td valign='middle' class='boton b_azul' onClick='formulario_enviar()'><table align='center' style='width:100%'><tr><td align='left' style='width:1.5em'><img src='graficos/guardar.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(process.c(), "guardar") + "</td></tr></table></td>\n\n");
		//Terminando la tabla de botones
		texto_html = texto_html + cli.g.tabla_html_botones(process.c(), 0, btn_html, cli.g.tabla_columnas(process.c()), 5d, "Botones menú 1er grupo") + "</table><br>";
		return js + texto_html;
	}


	String pantalla_ajustes(P process) {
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

}
