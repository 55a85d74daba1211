/*
 * Builds the text of two field-picking dialogs for the current result table. The answer starts
 * with DIALOGO:, then holds an inline script, a button strip and one clickable row for each field
 * that has a presentador. Field names come from the table's _des companion table, and the script
 * marks rows by switching their class between dato_on and dato_off. On OK it sends a peticion with
 * the chosen row indexes, routed by the caso value, which js_texto escapes first. Both methods
 * mark the menu open and return an empty string when an exception is caught.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

public class Dialogos {

	private static String js_texto(String s) {
		String texto = String.valueOf(s);
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Single-choice variant: a click marks one row and sends it at once, with no OK button.
     */
    String dialogo_campo_escoger(P p) {
		p.donde("Dialogos (dialogo_campo_escoger)");

		Cli cli = Ser.cli[p.pd.cid];

		String caso = G.valor(p.c(), "caso");

		D.debug(p.ci(), "", "<u>ENTRANDO</u>. Caso: "+caso+". Ficheros: "+cli.reg_ficheros.size()+". "+G.variables_debug(p.c()));

		Ser.menu_abierto_set(p.c(), true);
		String mensaje_salida = "";

		try {

			ArrayList<String> campos_pre = new ArrayList<String>();
			// No ORDER BY, so the rows, and the index each one gets below, follow whatever order
			// SQLite returns.
			String sql = "SELECT * FROM tabla_"+cli.res_tabla_id[cli.res_nivel]+"_des WHERE (presentador != '') AND (usar='true')";
			Cursor cu1 = Ser.bd.sql_res(p.c(), sql);

			while (cu1.moveToNext()){
				campos_pre.add(cu1.getString(cu1.getColumnIndex("presentador")));
			}

			//Salir sin escoger campos
			ArrayList<String> botones = new ArrayList<String>();
			// Only web clients get a close button; others pass an empty button list.
			if (p.pd.cliente.equals("Cliente web")) {
				botones.add("<td valign='middle' class='boton b_negro' onClick='dialogo_varios_cerrar()'><table align='center'  width='100%'><tr><td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/delete_rojo.png' width='" + G.letra_nu(1.4) + "'></td><td class='b_interior_bl' align='center'>" + G.lg(p.c(), "cerrar") + "</td></tr></table></td>\n\n");
			}
			String botones_html = G.tabla_html_botones(p.c(), 0, botones, 5, G.letra_nu(0.4), "");

			//Lista de campos para marcar
			String html_campos = "";
			for (int i=0; i<campos_pre.size(); i++){
				String campo = campos_pre.get(i);

				// Names over 25 characters are cut and the rest is counted, so a 30-character name
				// shows its first 25, then ... and (+5).
				if (campo.length()>25) campo = campo.substring(0, 25)+"...<span style='font-size:70%'>(+"+(campo.length()-25)+")</span>";

				// The hidden span carries the row index, which the script reads back through
				// innerHTML as the value to send.
				html_campos += "<tr><td onClick='cambiar_campo("+i+")' class='dato_off' id='campo_pre_"+i+"'>"+campo+"</td></tr><span id='campo_i_"+i+"' style='display:none'>"+i+"</span>";
			}

			//QR
			botones_html += "<br><div align='center'><img src='graficos/qr.png' width='"+G.letra_nu(2.3)+"'></div>";
			html_campos = "<br><table align='center' width='100%' cellspacing='6' >"+html_campos+"</table><br><br>";

			cu1.close();

			//Todo
			String html = "DIALOGO:\n" +
					"<script>\n" +
					"var campos = "+campos_pre.size()+";\n" +
					"function cambiar_campo(cual) {\n" +
					"	try {\n" +
					"    	for (i=0; i<campos; i++) {\n" +
					"        	document.getElementById('campo_pre_'+i).className = 'dato_off';\n" +
					"    	}\n" +
					"    	obj = document.getElementById('campo_pre_'+cual);\n" +
					"    	if (obj.className == 'dato_on') {\n" +
					"        	obj.className = 'dato_off';\n" +
					"    	} else {\n" +
					"        	obj.className = 'dato_on';\n" +
					"    	}\n" +

					"		dialogo_campos_escoger_ok();\n" +    // Directamente OK
					"	} catch(err) {\n" +
					"		error(err, '"+p.donde+" cambiar_campo');\n" +
					"	}\n" +
					"}\n" +

					"function dialogo_campos_escoger_ok() {\n" +
					"	try {\n" +
					"    	var mensaje = '';\n" +
					"    	var caso = '"+js_texto(caso)+"';\n" +

					"		var campo_escogido = false;\n" +
					"    	for (i=0; i<campos; i++) {\n" +
					"        	var campo_i = document.getElementById('campo_i_'+i).innerHTML;\n" +
					"           	if (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n" +
					"               	mensaje = campo_i;\n" +
					"				campo_escogido = true;\n" +
					"           	}\n" +
					"    	}\n" +

					"		if (campo_escogido) {\n" +
					"        	dialogos_cerrar(0, '');\n" +
					"			switch(caso) {\n" +
					"				case 'Campo QR':\n" +
					"					peticion('Pantalla PDF ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.campo_qr.==.'+mensaje+'.XXUIUXX.un_registro.==.Si.XXUIUXX.donde.==."+p.donde+"');" +
					"					break;\n" +
					"			}\n" +
					"		}\n" +
					"	} catch(err) {\n" +
					"		error(err, '"+p.donde+" dialogo_campos_escoger_ok');\n" +
					"	}\n" +
					"}\n" +
					"</script>\n" +
					botones_html+html_campos;

			// In the script, cambiar_campo clears every row before toggling, so the clicked row
			// always ends up marked and dialogo_campos_escoger_ok runs at once. For caso Campo QR
			// it sends that index as campo_qr with un_registro Si; for any other caso it only
			// closes the dialog.
			return html;

		} catch (Exception e) {D.error_Exception_void(p.c(), e);}

		// Reached only when the try block threw.
		return mensaje_salida;
	}

	/**
	 * Multi-choice variant with an OK button and an All row; the initial marks come from
	 * cli.arrayCamposAUX.
	 */
	String dialogo_campos_escoger(P p) {
		p.donde("Dialogos (dialogo_campos_escoger)");

		Cli cli = Ser.cli[p.pd.cid];

		String caso = G.valor(p.c(), "caso");

		D.debug(p.ci(), "", "<u>ENTRANDO</u>. Caso: "+caso+". Ficheros: "+cli.reg_ficheros.size()+". "+G.variables_debug(p.c()));

		Ser.menu_abierto_set(p.c(), true);
		String mensaje_salida = "";

		// Declared outside the try so the catch can close it.
		Cursor cu1 = null;
		try {

			ArrayList<String> campos_pre = new ArrayList<String>();
			// Row i below is paired with cli.arrayCamposAUX[i], so that array must follow this pos
			// order and be at least as long as the row count; a shorter one throws and lands in
			// the catch.
			String sql = "SELECT * FROM tabla_"+cli.res_tabla_id[cli.res_nivel]+"_des WHERE (presentador != '') AND (tipo!='') AND (usar='true') ORDER BY pos";
			cu1 = Ser.bd.sql_res(p.c(), sql);

			while (cu1.moveToNext()){
				campos_pre.add(cu1.getString(cu1.getColumnIndex("presentador")));
				D.debug(p.ci(), "#camp #pdf1", "Campo pre: "+cu1.getString(cu1.getColumnIndex("presentador"))+". ");
			}

			//Botones: OK y salir sin escoger campos
			ArrayList<String> botones = new ArrayList<String>();
			botones.add("<td valign='middle' class='boton b_azul' onClick='dialogo_campos_escoger_ok()'><table align='center'  width='100%'><tr><td align='center' width='"+G.letra_nu(1.6)+"'><img src='graficos/checked.png' width='"+G.letra_nu(1.4)+"'></td><td class='b_interior_bl' align='center'>OK</td></tr></table></td>\n\n");
			if (p.pd.cliente.equals("Cliente web")) {
				botones.add("<td valign='middle' class='boton b_negro' onClick='dialogo_varios_cerrar()'><table align='center'  width='100%'><tr><td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/delete_rojo.png' width='" + G.letra_nu(1.4) + "'></td><td class='b_interior_bl' align='center'>" + G.lg(p.c(), "cerrar") + "</td></tr></table></td>\n\n");
			}
			String botones_html = G.tabla_html_botones(p.c(), 0, botones, 5, G.letra_nu(0.4), "");

			//Todos: se muestra marcado salvo si todos los campos ya lo están
			boolean todos_on = true;
			boolean todos_off = true;
			for (int i=0; i<campos_pre.size(); i++){
				if (cli.arrayCamposAUX[i].equals("false")){
					todos_on = false;
				} else {
					todos_off = false;
				}
			}
			// Any entry other than false counts as marked. The All row shows dato_on, meaning a
			// click marks everything, unless every entry is marked: [true,false] gives dato_on,
			// [true,true] gives dato_off, and no fields gives dato_on.
			String todos_color = "dato_off";
			if (todos_off) todos_color = "dato_on";
			if (!todos_on) todos_color = "dato_on";

			//Lista de campos para marcar
			String html_campos = "";
			for (int i=0; i<campos_pre.size(); i++){
				String color = "dato_off";
				if (cli.arrayCamposAUX[i].equals("false")){
					color = "dato_off";
				} else {
					color = "dato_on";
				}

				D.debug(p.ci(), "#contenido #pdf1", "<b>I:</b> "+i+". <b>Presentador:</b> "+campos_pre.get(i));

				String campo = campos_pre.get(i);

				// The cut happens before HTML encoding, so the (+n) count is in raw characters and
				// an encoded entity is never split.
				if (campo.length()>25) campo = TextUtils.htmlEncode(campo.substring(0, 25))+"...<span style='font-size:70%'>(+"+(campo.length()-25)+")</span>";
				else campo = TextUtils.htmlEncode(campo);

				html_campos += "<tr><td onClick='cambiar_campo("+i+")' class='"+color+"' id='campo_pre_"+i+"'>"+campo+"</td></tr><span id='campo_i_"+i+"' style='display:none'>"+i+"</span>";
			}

			//Todos
			html_campos = "<tr><td id='campos_on_off' align='center' onClick='cambiar_campos_todos()' class='"+todos_color+"'>"+G.lg(p.c(), "Todos")+"</td></tr><tr><td><font size='50%'>&nbsp;</font></td></tr>" + html_campos;

			//Todo
			html_campos = "<br><table align='center' width='100%' cellspacing='6' >"+html_campos+"</table><br><br>";

			cu1.close();

			// In the script, a click toggles one row and then resets the All row: off when every
			// row is marked, on when none is, unchanged when mixed. cambiar_campos_todos copies
			// the All row's class onto every row and then flips it. OK joins the marked indexes,
			// each followed by a semicolon, so rows 0 and 2 give 0;2;. It sends them for PDF
			// listado, or with un_registro Si for PDF uno, and leaves the dialog open when nothing
			// is marked.
			String html = "DIALOGO:\n" +
					"<script>\n" +
					"var campos = "+campos_pre.size()+";\n" +
					"function cambiar_campo(cual) {\n" +
					"	try {\n" +
					"    	obj = document.getElementById('campo_pre_'+cual);\n" +
					"    	if (obj.className == 'dato_on') {\n" +
					"        	obj.className = 'dato_off';\n" +
					"    	} else {\n" +
					"        	obj.className = 'dato_on';\n" +
					"    	}\n" +

					"		var todos_marcados = true;\n" +
					"		var todos_desmarcados = true;\n" +
					"    	obj = document.getElementById('campos_on_off');\n" +
					"    	for (i=0; i<campos; i++) {\n" +
					"        	if (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n" +
					"				todos_desmarcados = false;\n" +
					"			}\n" +
					"        	if (document.getElementById('campo_pre_'+i).className == 'dato_off') {\n" +
					"				todos_marcados = false;\n" +
					"			}\n" +
					"    	}\n" +
					"		if (todos_marcados) obj.className = 'dato_off';\n" +
					"		if (todos_desmarcados) obj.className = 'dato_on';\n" +
					"	} catch(err) {\n" +
					"		error(err, '"+p.donde+" cambiar_campo');\n" +
					"	}\n" +
					"}\n" +

					"function cambiar_campos_todos() {\n" +
					"	try {\n" +
					"		obj = document.getElementById('campos_on_off');\n" +
					"		if (obj.className == 'dato_on') {\n" +
					"			poner = 'dato_on';\n" +
					"			obj.className = 'dato_off';\n" +
					"		} else {\n" +
					"			poner = 'dato_off';\n" +
					"			obj.className = 'dato_on';\n" +
					"		}\n" +
					"		for (i=0; i<campos; i++) {\n" +
					"			document.getElementById('campo_pre_'+i).className = poner;\n" +
					"		}\n" +
					"	} catch(err) {\n" +
					"		error(err, '"+p.donde+" cambiar_campos_todos');\n" +
					"	}\n" +
					"}\n" +

					"function dialogo_campos_escoger_ok() {\n" +
					"	try {\n" +
					"    	var mensaje = '';\n" +
					"    	var caso = '"+js_texto(caso)+"';\n" +

					"		var campos_escogidos = false;\n" +
					"    	for (i=0; i<campos; i++) {\n" +
					"        	var campo_i = document.getElementById('campo_i_'+i).innerHTML;\n" +
					"           	if (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n" +
					"               	mensaje += campo_i+';';\n" +
					"				campos_escogidos = true;\n" +
					"           	}\n" +
					"    	}\n" +

					"		if (campos_escogidos) {\n" +
					"        	dialogos_cerrar(0, '');\n" +
					"			switch(caso) {\n" +
					"				case 'PDF listado':\n" +
					"					peticion('Pantalla PDF ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.campos.==.'+mensaje+'.XXUIUXX.donde.==."+p.donde+"');" +
					"					break;\n" +
					"				case 'PDF uno':\n" +
					"					peticion('Pantalla PDF ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.campos.==.'+mensaje+'.XXUIUXX.un_registro.==.Si.XXUIUXX.donde.==."+p.donde+"');" +
					"					break;\n" +
					"			}\n" +
					"		}\n" +
					"	} catch(err) {\n" +
					"		error(err, '"+p.donde+" dialogo_campos_escoger_ok');\n" +
					"	}\n" +
					"}\n" +
					"</script>\n" +
					botones_html+html_campos;

			return html;

		} catch (Exception e) {
			D.error_Exception_void(p.c(), e);
			// Closes the cursor when the failure came before the normal close.
			if (cu1 != null && !cu1.isClosed()) cu1.close();
		}

		return mensaje_salida;
	}

}
