package com.selvaria.easy_database;
import android.database.Cursor;

import java.util.ArrayList;
import org.json.JSONObject;

public class Campos {


	public String pantalla_campos_numericos(P p) {

		String html = "";
		p.donde("Campos (pantalla_campos_numericos)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String tabla_presentador = "", tabla_id = "", orden_tx = "";

		tabla_id = c.g.valor(p.c(), "tabla_id");
		tabla_presentador = c.tb.tabla_datos(p.c(), tabla_id).presentador;

		D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla:</b> " + tabla_presentador);



		try {

			html = "<script id='javascript_local'>" + "\n"
					+ "function inicio() {" + "\n"
					+ "\thtml_cargado(0, '" + p.donde + "');" + "\n"
					+ "}" + "\n"
					+ "\n"
					+ "\n"
					+ "</script>" + "\n"
					+ "\n"
					+ "\n"
					+ c.pant.cab(p.c(), tabla_presentador, true);




			// Filas de la tabla
			if (c.g.memo("orden_por_defecto", "ASC").equals("DESC")) {
				orden_tx = "DESC";
			} else {
				orden_tx = "ASC";
			}
			html += "<br>";


			ArrayList<String> botones = new ArrayList<String>();

			Cursor consulta = null;
			String sql = "";

			// Only integer and real fields that are in use and have a display name become buttons.
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id + "_des") + " WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') AND (usar='true')";
			consulta = Ser.bd.sql_res(p.c(), sql);
			while (consulta.moveToNext()) {
				// Request parameters are joined with ".XXUIUXX." and each key is separated from
				// its value by ".==.". The first segment names the request.
				botones.add(
						"<td class='boton b_azul' onClick='peticion(\"" +
								"Pantalla elementos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación pantalla elementos" +
								".XXUIUXX." + "campo_id" + ".==." + consulta.getString(consulta.getColumnIndex("campo_id")) +
								".XXUIUXX." + "donde" + ".==." + p.donde +
								"\")'>\n" +
								consulta.getString(consulta.getColumnIndex("presentador")) + "</td>");
			}
			consulta.close();





			// Dibujar la tabla
			html += c.g.tabla_html_botones(
					p.c(),
					80,
					botones,
					c.g.tabla_columnas(p.c()),
					5.0,
					"Campos de tipo numérico" // Título
			);




		} catch (Exception e) {
			// On failure the page text built so far is returned, possibly empty.
			D.error_Exception(p.c(), e, false);
		}



		return html;
	}


	String pantalla_copiar_pegar(P p) {

		String html = "";
		p.donde("Campos (pantalla_copiar_pegar)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales

		Campo campo = campo_datos(p.c(), c.editar_tabla_id, c.editar_campo_id);
		String campo_presentador = campo.presentador;
		String campo_tipo = campo.tipo;


		D.debug(p.ci(), "", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));





		html = "<script id='javascript_local'>"
				+ "\n"
				+ "function inicio() {"
				+ "\t"
				+ "html_cargado(0, '" + p.donde + "');"
				+ "}"
				+ "\n"
				+ "\n"
				+ "\n"
				+ "function pegar(accion) {"
				+ "\t"
				+ "var campo_id_destino = document.getElementById('select_campo_destino').value;"
				+ "\t"
				+ "if (campo_id_destino != '') {"
				+ "\t\t"
				+ "peticion(\"Campo pegar"
				+ ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón \"+accion+\""
				+ ".XXUIUXX." + "accion" + ".==." + "\"+accion+\""
				+ ".XXUIUXX." + "campo_id_destino" + ".==." + "\"+campo_id_destino+\""
				+ ".XXUIUXX." + "donde" + ".==." + p.donde
				+ "\");"
				+ "\n"
				+ "\t"
				+ "}"
				+ "}"
				+ "\n"
				+ "\n"
				+ "\n"
				+ "</script>";




		html += c.pant.cab(p.c(), c.g.lg(p.c(), "Copiar"), true) +
				c.g.ayuda_popup(p.c(), "aviso_copiar_pegar", c.g.lg(p.c(), "aviso_copiar_pegar"), 0L, true) +
				"<br><div align='center'>" + c.g.lg(p.c(), "Origen") + ": <b>" + campo_presentador + "</b></div><br><br>";


		// Opciones de destino

		if (c.tb.tabla_nu_resultados(p.c(), c.bd_id_trabajo, "tabla_" + c.editar_tabla_id + "_des", "(usar='true') AND (tipo=" + sql_texto(campo_tipo) + ")", "") > 1) {

			html += "<div align='center'>" + c.g.lg(p.c(), "Destino") + ": <select id='select_campo_destino'>";
			// The blank option is the default. pegar sends nothing while it is selected.
			html += "<option value=''></option>";

			String sql = "";

			sql = "SELECT * FROM " + sql_tabla("tabla_" + c.editar_tabla_id + "_des") + " WHERE (usar='true') AND (tipo=" + sql_texto(campo_tipo) + ") ORDER BY pos";
			Cursor consulta = Ser.bd.sql_res(p.c(), sql);

			while (consulta.moveToNext()) {
				// The source field is left out of the destinations.
				if (!consulta.getString(consulta.getColumnIndex("campo_id")).equals(c.editar_campo_id)) {
					html += "<option value='" + consulta.getString(consulta.getColumnIndex("campo_id")) + "'>" + consulta.getString(consulta.getColumnIndex("presentador")) + "</option>";
				}
			}

			html += "</select></div>" + "\n";

			consulta.close();

			// The literal button text "Reemplazar", "Añadir al comienzo" or "Añadir al final" is
			// passed as accion in the request.
			html += "<br><br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Reemplazar\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Reemplazar") + "</td></tr></table></td></tr></table>";
			html += "<br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Añadir al comienzo\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Copiar_anadir_inicio") + "</td></tr></table></td></tr></table>";
			html += "<br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Añadir al final\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Copiar_anadir_fin") + "</td></tr></table></td></tr></table><br>";

		}

		return html;
	}


	String pantalla_resultados_campos(P p) {

		String html = "";
		p.donde("Campos (pantalla_resultados_campos)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];


		D.debug(p.ci(), "", "<u>ENTRANDO</u>");

		try {

			D.debug(p.ci(), "", "<b>Tabla ID:</b> " + c.f_res.tabla_id[c.f_res.nivel]);

			html = c.pant.cab(p.c(), c.g.lg(p.c(), "campos"), true);
			html += "<br><table align='center' cellspacing='8' cellpadding='" + c.g.letra("boton") + "'" +
					"<tr><td class='boton b_azul' onClick='ok_boton()'>&nbsp;&nbsp;Ok&nbsp;&nbsp;</td></tr>" +
					"</table>";
			html += "<br><table align='center' cellspacing='10'>" +
					"<tr><td class='boton b_azul' onClick='marcar_todos(\"true\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + c.g.lg(p.c(), "Marcar_todos") + "</td></tr></table></td>" +
					"<td class='boton b_azul' onClick='marcar_todos(\"false\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_off_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + c.g.lg(p.c(), "Desmarcar_todos") + "</td></tr></table>   </td></tr></table><br>";



			// Obtener los campos definidos para ver en el listado
			ArrayList<String> botones = new ArrayList<String>();
			D.debug(p.ci(), "#camp1 #tabla", "<b>Nivel:</b> " + c.f_res.nivel);
			ArrayList<Campo> campos = c.tb.tabla_des_get_datos(p.c(), c.f_res.tabla_id[c.f_res.nivel]);

			for (int i = 0; i < campos.size(); i++) {
				Campo campo = campos.get(i);
				String activado = "false2";
				D.debug(p.ci(), "#verde", "#camp1<b>Campo " + i + ":</b> " + campo.presentador);
				if (campo.listado.equals("true")) {
					D.debug(p.ci(), "#verde", "<b>Campo verde:</b> " + i);
					activado = "true2";
				}
				// The first field is always sent as marked and shown in yellow. The script's
				// marcar ignores index 0 and marcar_todos starts at 1, so it can never be
				// unmarked.
				if (i == 0) {
					activado = "true2";
				}
				String izq = "";
				String der = "";
				if (i == 0) {
					izq = "<font color='#ffff00'>";
					der = "</font>";
				}
				// The ids campoN and campo_id_N and the class names true2/false2 must match the
				// script below, which builds class names as modo+'2'.
				botones.add(
						"<td id='campo" + i + "' class='" + activado + "' onClick='marcar(" + i + ")'>" +
								izq + "" + (i + 1) + ": " + campo.presentador + der +
								"<span id='campo_id_" + i + "' style='display:none'>" + campo.campo_id + "</span>" +
								"</td>");
			}
			html += c.g.tabla_html_botones(
					p.c(),
					80,
					botones,
					c.g.tabla_columnas(p.c()),
					5.0,
					"Campos" // Título
			);




			html += "</table>";
			html += "<script id='javascript_local'>" + "\n";
			// The button count the script uses in marcar_todos. ok_boton embeds the same number
			// directly.
			html += "var campos = " + campos.size() + ";" + "\n";

			// ok_boton sends a bracketed list, not JSON, as the campos_verdes string. For example,
			// ids 5 and 7 give "[{5:true2}, {7:false2}]".
			html += "function inicio() {" + "\n" +
					"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function menu_ver() {" + "\n" +
					"\tpag_ver('pag_menu');" + "\n" +
					"\tfg_id_ver('pag_cabecera', '" + p.donde + ". menu_ver');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function atras () {" + "\n" +
					"\tpag_ver('pag_menu');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function marcar(cual) {" + "\n" +
					"\tif (cual != 0) {" + "\n" +
					"\t\tobj = document.getElementById('campo'+cual);" + "\n" +
					"\t\tif (obj.className == 'false2') {" + "\n" +
					"\t\t\tobj.className = 'true2';" + "\n" +
					"\t\t} else {" + "\n" +
					"\t\t\tobj.className = 'false2';" + "\n" +
					"\t\t}" + "\n" +
					"\t}" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function marcar_todos(modo) {" + "\n" +
					"\tfor (i=1; i<campos; i++) {" + "\n" +
					"\t\tdocument.getElementById('campo'+i).className = modo+'2';" + "\n" +
					"\t}" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function ok_boton() {" + "\n" +
					"\tsalida = '[';" + "\n" +
					"\tfor (i=0; i<" + campos.size() + "; i++) {" + "\n" +
					"\t\tmodo = document.getElementById('campo'+i).className;" + "\n" +
					"\t\tcampo_id = document.getElementById('campo_id_'+i).innerHTML;" + "\n" +
					"\t\tif (i == 0) {" + "\n" +
					"\t\t\tsalida += '{'+campo_id+':'+modo+'}';" + "\n" +
					"\t\t} else {" + "\n" +
					"  \t\t\tsalida += ', {'+campo_id+':'+modo+'}';" + "\n" +
					"\t\t}" + "\n" +
					"\t}" + "\n" +
					"\tsalida += ']';" + "\n" +
					"\tvar datos = {" + "\n" +
					"\t\tcampos_verdes: salida" + "\t" +
					"};" + "\n" +
					"\tpeticion('Resultados campos ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón OK resultados campos" + ".XXUIUXX." + "json" + ".==." + "'+JSON.stringify(datos)+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"</script>" + "\n";


		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	static String real_a_cadena(P p, double valor, String campo_json, String grafico) {

		String cad2 = "";
		p.donde("Campos (real_a_cadena)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String json = "", decimales = "", moneda_signo = "";

		JSONObject jobject = null;


		// Sacar información del campo a partir de su definición (campo_json)
		if (campo_json.equals("")) {
			// An empty definition is turned into an empty object so the JSONObject parse does not
			// throw.
			campo_json = "{}";
		}

		// Set before the try, so a parse error in campo_json still returns the plain
		// Double.toString text.
		cad2 = "" + valor;


		try {

			jobject = new JSONObject(campo_json);

			json = c.g.json(jobject, "numero_decimales");
			decimales = c.g.json(jobject, "numero_decimales");
			moneda_signo = c.g.json(jobject, "numero_moneda");
			if (!"".equals(moneda_signo)) {
				// The stored currency text encodes "&" as "AMP". Every occurrence is replaced.
				moneda_signo = moneda_signo.replace("AMP", "&");
			}


			D.debug(p.ci(), "#reca1", "ENTRADA. Número: " + valor + ". Decimales: " + decimales + ". Moneda: " + moneda_signo + ". Formato JSON: " + jobject + ". Formato: " + campo_json + ". Salida: " + cad2);


			// Colocar los decimales necesarios
			if (!decimales.equals("")) {
				cad2 = "" + valor;
				// Only non-integer values are formatted. Whole values keep Double.toString, so 3.0
				// is "3.0" here and becomes "3" below, whatever the decimal count. With decimales
				// "2", 2.5 gives "2.50". String.format uses the default locale, so its separator
				// may already be a comma.
				if (valor != Math.round(valor)) {
					cad2 = String.format("%." + decimales + "f", valor);
				}
			}
			if (cad2.endsWith(".0")) {
				cad2 = cad2.substring(0, cad2.length() - 2);
			}

			// Separador decimal
			if (c.g.memo("coma_separador_decimal").equals("true")) {
				// If both separator options are true, this replacement is undone by the next one
				// and the result ends up with points.
				cad2 = cad2.replace(".", ",");
			}
			if (c.g.memo("punto_separador_decimal").equals("true")) {
				cad2 = cad2.replace(",", ".");
			}

			// Símbolo moneda
			cad2 += " " + moneda_signo;


			D.debug(p.ci(), "#reca1", "Modo: " + grafico + ". Número: " + valor + ". Decimales: " + decimales + ". Moneda: " + moneda_signo + ". Formato JSON: " + jobject + ". Formato: " + campo_json + ". Salida: " + cad2);

		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}


		return cad2;
	}


	static String real_signo(P p, String r) {

		p.donde("Campos (real_signo)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Corregir coma o punto decimal
		if (c.g.memo("coma_separador_decimal").equals("true")) {
			r = r.replace(".", ",");
		}
		if (c.g.memo("punto_separador_decimal").equals("true")) {
			r = r.replace(",", ".");
		}

		return r;
	}


	static String registro_presentador(P p, String tabla_id, String registro_id) { // Devuelve el presentador de un registro a partir de su ID

		String registro_presentador = "";
		p.donde("Campos (registro_presentador)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String sql, campo_pre = "", campo_id = "", tipo = "";
		Cursor consulta;

		try {
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id + "_des") + " WHERE (presentador!='') AND (usar='true') ORDER BY pos";
			consulta = Ser.bd.sql_res(p.c(), sql);

			// Si no existen campos definidos, devolver código para indicarlo
			if (consulta.getCount() == 0) {
				// Sentinel text returned when the table has no usable field descriptions. The same
				// text is used below when the record id is not found.
				return "##NO EXISTE1##";
			} else {
				consulta.moveToFirst();
				// This returns the name of a column in the description table. The value in that
				// column is the data-table column used as the title.
				campo_id = c.tb.tabla_hal_es(p.c(), tabla_id);
				campo_pre = consulta.getString(consulta.getColumnIndex(campo_id)); // Nombre del campo
				tipo = consulta.getString(consulta.getColumnIndex("tipo")); // Tipo del campo
			}
			consulta.close();


			// Obtener el primer campo del registro para utilizarlo como título
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id) + " WHERE (rowid=" + sql_texto(registro_id) + ")";
			consulta = Ser.bd.sql_res(p.c(), sql);

			int nu = consulta.getCount();
			D.debug(p.ci(), "#pres1", "<b>Reg ID</b>: " + registro_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Campo pre:</b> " + campo_pre + ". <b>Campo tipo:</b> " + tipo + ". <b>SQL:</b> " + sql + ". <b>Resultados:</b> " + nu);
			if (nu > 0) {
				consulta.moveToFirst();
				registro_presentador = consulta.getString(consulta.getColumnIndex(campo_pre));
				if (tipo.equals("fecha")) {
					registro_presentador = Fecha.fecha_para_mostrar(p.c(), registro_presentador);
				}

				// Checked after the date conversion so that a null from either source ends as the
				// localized "Registro" label.
				if (registro_presentador == null) {
					registro_presentador = "";
				}
				if ("".equals(registro_presentador)) {
					registro_presentador = c.g.lg(p.c(), "Registro");
				}

				String separador = "...";
				int max = 70;
				if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
					// Landscape orientation allows a longer title before truncation.
					max = 110;
				}
				// Cortar en el primer salto de línea
				int pos = registro_presentador.indexOf(10);
				int pos2 = registro_presentador.indexOf(13);
				if (pos < 0) {
					pos = 99999;
				}
				if (pos2 < 0) {
					pos2 = 99999;
				}
				if (pos >= pos2) {
					pos = pos2;
				}

				// A line break before the length limit cuts there with no "..." suffix. For
				// example, with max 70, "abc\ndef" gives "abc", and 200 characters with no break
				// give the first 70 plus "...".
				if (max > pos) {
					max = pos;
					separador = "";
				}
				if (registro_presentador.length() > max) {
					registro_presentador = registro_presentador.substring(0, max) + separador;
				}

				D.debug(p.ci(), "", "<b>Tabla ID:</b> " + tabla_id + ". <b>Registro ID:</b> " + registro_id + ". <b>aux_campo_id:</b> " + campo_id + ". <b>Nombre del primer campo:</b> " + campo_pre + ". <b>Presentador del registro:</b> " + registro_presentador);
			} else {
				registro_presentador = "##NO EXISTE1##";
			}
			consulta.close();


		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error registro presentador");
		}

		return registro_presentador;
	}


	static void valores_actuales(P p) { // Buscar en la base de datos los valores actuales del campo que se está editando

		p.donde("Campos (valores_actuales)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		Cursor consulta;
		String sql = "";


		sql = "SELECT * FROM " + sql_tabla("tabla_" + c.editar_tabla_id + "_des") + " WHERE (campo_id=" + sql_texto(c.editar_campo_id) + ") AND (usar='true')";
		consulta = Ser.bd.sql_res(p.c(), sql);

		// When no active description row matches, the chk* values keep whatever they held before.
		if (consulta.moveToFirst()) {
			c.g.memo_in("chkBuscar", consulta.getString(consulta.getColumnIndex("buscar")));
			c.g.memo_in("chkCalculado", consulta.getString(consulta.getColumnIndex("calculado")));
			c.g.memo_in("chkFoto", consulta.getString(consulta.getColumnIndex("foto")));
			c.g.memo_in("chkListado", consulta.getString(consulta.getColumnIndex("listado")));
			c.g.memo_in("chkRegistro", consulta.getString(consulta.getColumnIndex("detalle")));
			c.g.memo_in("chkNueva_linea", consulta.getString(consulta.getColumnIndex("nuevaLinea")));
			c.g.memo_in("chkEditable", consulta.getString(consulta.getColumnIndex("editable")));
			c.g.memo_in("chkSiguiente", consulta.getString(consulta.getColumnIndex("siguiente")));
		}
		consulta.close();


		D.debug(p.ci(), "", "<b>Tabla ID:</b> " + c.editar_tabla_id + ". <b>Campo ID:</b> " + c.editar_campo_id + ". <b>SQL</b>: " + sql);

	}


	private static String sql_tabla(String nombre) {
		// Wraps a table name in double quotes as an SQL identifier and doubles any embedded double
		// quote, so ab"c becomes "ab""c". A null name becomes the identifier "null".
		return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
	}


	private static String sql_texto(String valor) {
		// Wraps a value in single quotes as an SQL string literal and doubles embedded single
		// quotes, so O'Brien becomes 'O''Brien'. A null value becomes the text 'null', not SQL
		// NULL.
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}



}
