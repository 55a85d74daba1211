package com.selvaria.easy_database;
import android.database.Cursor;
import android.text.TextUtils;

public class Campos {
	
	// AÑADIR UN CAMPO A LA TABLA DE DATOS
	String pantalla_campo_anadir(P p) { p.donde("Campos (pantalla_campo_anadir)");
		
		String codigo_html = "";
		Cli cli = Ser.cli[p.pd.cid];
		
		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>editar_tabla_id:</b> " + cli.editar_tabla_id + ". <b>Operación:</b> " + cli.operaciones.operacion);
			
			// Requests to peticion() are one string: key and value joined by ".==.", pairs by
			// ".XXUIUXX.". Field values are inserted into it as typed. An empty name only
			// refocuses the input and sends nothing.
			codigo_html = "<script id='javascript_local'>" + "\n" +
						"function inicio() {" + "\n" +
						"	html_cargado(0, '" + p.donde + "');" + "\n" +
						"	document.getElementById('campo_pre').focus();" + "\n" +
						"}" + "\n\n\n" +
						"function campo_anadir(modo) {" + "\n" +
						"	obj = document.getElementById('campo_pre');" + "\n" +
						"	presentador = obj.value;" + "\n";
			// Only the web client gets the name URL-encoded before it goes into the request
			// string.
			if( p.pd.cliente.equals("Cliente web") ) codigo_html = codigo_html +
						"	presentador = encodeURI(presentador);" + "\n";
			codigo_html = codigo_html +
						"	tipo = document.getElementById('campo_tipo').value;" + "\n" +
						"	sel_valores = document.getElementById('sel_valores').value;" + "\n" +
						"	if (presentador != '') {" + "\n" +
						"		peticion('Campo anadir.XXUIUXX.evento.==.*Pulsación botón CAMPO AÑADIR.XXUIUXX.presentador.==.'+presentador+'.XXUIUXX.modo.==.'+modo+'.XXUIUXX.tipo.==.'+tipo+'.XXUIUXX.sel_valores.==.'+sel_valores+'.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
						"	} else {" +
						"		obj.focus();" + "\n" +
						"	}" + "\n" +
						"}" + "\n\n\n" +
						"function campo_tipo_mirar() {" + "\n" +
						"	if (document.getElementById('campo_tipo').value == 'select') {" + "\n" +
						"		fg_id_ver('select_valores', '" + p.donde + ". campo_tipo_mirar');" + "\n" +
						"	} else {" + "\n" +
						"		fg_id_ocultar('select_valores');" + "\n" +
						"	}" + "\n" +
						"}" + "\n\n\n" +
						"</script>" + "\n\n\n" +
						
						cli.pant.cab(p.c(), cli.g.lg(p.c(), "Anadir_campo"), true) + 
				
						"<br>" + "\n" +
						"<table align='center'><tr>" + "\n" +
						"<td>" + cli.g.lg(p.c(), "Nombre") + ": </td>" + "\n" +
						"<td><input id='campo_pre' type='text' size='11' class='input_bonito'></td>" + "\n" +
						"</tr><tr>" + "\n" +
						"<td>" + cli.g.lg(p.c(), "Tipo_campo") + ": </td>" + 
						"<td><select id='campo_tipo' onChange='campo_tipo_mirar()'>" + "\n" +
						"<option value='texto'>" + cli.g.lg(p.c(), "texto") + "</option>" + "\n" +
						"<option value='entero'>" + cli.g.lg(p.c(), "entero") + "</option>" + "\n" +
						"<option value='real'>" + cli.g.lg(p.c(), "real") + "</option>\n" +
						"<option value='fecha'>" + cli.g.lg(p.c(), "fecha") + "</option>\n" +
						"<option value='ficheros'>" + cli.g.lg(p.c(), "archivos") + "</option>\n" +
						"<option value='gps'>" + cli.g.lg(p.c(), "gps") + "</option>\n" +
						"<option value='telefono'>" + cli.g.lg(p.c(), "telefono") + "</option>\n" +
						"<option value='url'>URL</option>\n" +
						"<option value='select'>" + cli.g.lg(p.c(), "select") + "</option>\n" +
						"</select>" + "\n" +
						"</td></tr>" +
						"<tr id='select_valores' style='display:none'><td>" + cli.g.lg(p.c(), "Select_valores") + ": </td><td><textarea id='sel_valores' rows='5'></textarea></td></tr></table><br><br>";
			
			codigo_html = codigo_html +
						"<table align='center'><tr>" + "\n" +
						"<td valign='middle' class='boton b_azul' onClick='campo_anadir(0)'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Anadir_campo") + "</td></tr></table></td></tr></table>";
			
			// The second button sends modo 1 instead of 0; everything else in the request is the
			// same as the first button.
			codigo_html = codigo_html +
						"<br><table align='center'><tr>" + "\n" + 
						"<td valign='middle' class='boton b_azul' onClick='campo_anadir(1)'><table align='center'><tr><td align='center' style='width:1.3em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td align='center' style='width:1.3em'><img src='graficos/comenzar_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Anadir_otro_campo") + "</td></tr></table></td></tr></table>";
		} catch (Exception e) {
			// On any exception the error is logged and whatever HTML was built up to that point is
			// returned, possibly an empty string.
			D.error_Exception(p.c(), e, false);
		}
		
		return codigo_html;
	}
	
	
	// PANTALLA PARA VACIAR EL CONTENIDO DE UN CAMPO
	String pantalla_campo_modificar_contenido(P p) { p.donde("Campos (pantalla_campo_modificar_contenido)");
		
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		D.debug(p.ci(), "", "<u>ENTRANDO</u>");
		
		// The name shown in the header is HTML-encoded before it is put into the page.
		Campo campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id); String presentador = campo.presentador; String tipo = campo.tipo;
		D.debug(p.ci(), "", "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + presentador + ". <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tipo:</b> " + tipo);
		
		valores_actuales(p.c());
		
		// inicio() only reports the page as loaded; this screen has no input to focus.
		codigo_html = 	
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" +
			"	html_cargado(0, '" + p.donde + "');" +
			"}" + "\n\n\n" +
			"function clase_aqui(id, clase) {" +
			"	document.getElementById(id).className = clase;" +
			"}" + "\n\n\n" +
			"</script>" +
			
			cli.pant.cab(p.c(), cli.g.lg(p.c(), "Campo") + ": <font color='#ffbc5e'>" + TextUtils.htmlEncode(presentador) + "</font>", true);
		
		// The empty-field request carries proCorto=true along with the event and origin.
		codigo_html = codigo_html +	
			"<br><table align='center' width='60%'><tr>" +
				"<td valign='middle' class='boton b_negro' onClick='peticion(\"Campo vaciar.XXUIUXX.evento.==.*Pulsación botón <b>SI</b> CONFIRMAR CAMPO VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'><table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/escoba.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Campo_vaciar") + "</td></tr></table></td></tr></table>" +
				"<br>";
		
		
		return codigo_html;
	}
	
	// PANTALLA PREVIA A ELEGIR SI SE MODIFICA NORMAL O SI SE TRATA DE UN CAMPO CALCULADO
	String pantalla_campo_modificar_contenido_pre(P p) { p.donde("Campos (pantalla_campo_modificar_contenido_pre)");
	
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		// Any stored value other than exactly "false" opens the calculated-field screen. With
		// nothing stored, the default "false" gives the normal screen.
		String input_calculado = cli.g.memo("chkCalculado", "false");
		
		if (input_calculado.equals("false")) {
			codigo_html = pantalla_campo_modificar_contenido(p.c());
		} else {
			codigo_html = pantalla_campo_calculado_modificar_contenido(p.c());
		}
		
		return codigo_html;
	}
	
	
	// MODIFICAR PARÁMETROS DE CAMBIADO DE TIPO EN CAMPO
	String pantalla_campo_tipo_cambiar(P p) { p.donde("Campos (pantalla_campo_tipo_cambiar)");
		
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		Campo campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id); String presentador = campo.presentador; String tipo = campo.tipo;
		D.debug(p.ci(), "#tipo", "<u>ENTRANDO</u>. <b>Campo tipo:</b> " + tipo);
		
		// accion() sends nothing unless a new type is chosen and, for 'fecha', a format too. It
		// then hides the Cambiar button so the change cannot be sent twice from this screen, and
		// shows the cancel button.
		codigo_html = 	
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" +
			"	html_cargado(0, '" + p.donde + "');" +
			"}" + "\n\n\n" +
			"function accion() {" +
			"	var continuar = true;" +
			"	var campo_tipo_nuevo = document.getElementById('campo_tipo_nuevo').value;" +
			"	var fecha_formato = document.getElementById('fecha_formato').value;" +
			"	if ((campo_tipo_nuevo == 'fecha') && (fecha_formato == '')) continuar = false;" +
			"	if (campo_tipo_nuevo == '') continuar = false;" +
			"	if (continuar) {" +
			"		fg_id_ocultar('boton_cambiar');" +
			"		peticion('Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.'+campo_tipo_nuevo+'.XXUIUXX.fecha_formato.==.'+fecha_formato+'.XXUIUXX.evento.==.*Pulsación botón CAMBIAR TIPO DEL CAMPO.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
			"		fg_id_ver('boton_cancelar', '" + p.donde + ". accion');" +
			"	}" +
			"}" + "\n\n\n" +
			"function tema_fecha() {" +
			"	var campo_tipo_nuevo = document.getElementById('campo_tipo_nuevo').value;" +
			"	if (campo_tipo_nuevo == 'fecha') {" +
			"		fg_id_ver('fecha_select', '" + p.donde + ". tema_fecha');" +
			"	} else {" +
			"		fg_id_ocultar('fecha_select');" +
			"	}" +
			"}" + "\n\n\n" +
			"</script>" + "\n\n\n" +
			
			
			cli.pant.cab(p.c(), cli.g.lg(p.c(), "Cambiar_campo_tipo"), true) + 
			"<br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Nombre") + ": <font class='editable'>" + TextUtils.htmlEncode(presentador) + "</font></div><br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Tipo_campo") + ": <font class='editable'>" + cli.g.lg(p.c(), tipo) + "</font></div><br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Tipo_campo_nuevo") + ":</div>" +
			"";
		
		if (tipo.equals("texto")) {
			// Each fecha_formato code follows its label. The first digit is the order (1
			// month-day-year, 2 day-month-year, 3 year-month-day), the second is the separator (1
			// '-', 2 '/', 3 '.'), and the third is the year width (1 two digits, 2 four). For
			// example, 222 is 31/12/2099. The blank options are spacers, and picking one leaves
			// fecha_formato empty, which accion() rejects for 'fecha'.
			codigo_html +=
			"<div align='center'>" +
			"<select id='campo_tipo_nuevo' onChange='tema_fecha()'>" +
			"<option value=''></option>\n" +
			"<option value='entero'>" + cli.g.lg(p.c(), "entero") + "</option>\n" +
			"<option value='real'>" + cli.g.lg(p.c(), "real") + "</option>\n" +
			"<option value='ficheros'>" + cli.g.lg(p.c(), "archivos") + "</option>\n" +
			"<option value='gps'>" + cli.g.lg(p.c(), "gps") + "</option>\n" +
			"<option value='telefono'>" + cli.g.lg(p.c(), "telefono") + "</option>\n" +
			"<option value='fecha'>" + cli.g.lg(p.c(), "fecha") + "</option>\n" +
			"<option value='select'>" + cli.g.lg(p.c(), "select") + "</option>\n" +
			"<option value='url'>URL</option>\n" +
			"</select>\n" +
			"<br><span id='fecha_select' style='display:none'><br>" +
				cli.g.lg(p.c(), "Formato") + "<br><select id='fecha_formato'>" +
				"<option value=''>" + cli.g.lg(p.c(), "escoger") + "</option>\n" +
				"<option value='111'>12-31-99 (>2000)</option>\n" +
				"<option value='121'>12/31/99 (>2000)</option>\n" +
				"<option value='131'>12.31.99 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='112'>12-31-2099</option>\n" +
				"<option value='122'>12/31/2099</option>\n" +
				"<option value='132'>12.31.2099</option>\n" +
				"<option value=''></option>\n" +
				"<option value='211'>31-12-99 (>2000)</option>\n" +
				"<option value='221'>31/12/99 (>2000)</option>\n" +
				"<option value='231'>31.12.99 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='212'>31-12-2099</option>\n" +
				"<option value='222'>31/12/2099</option>\n" +
				"<option value='232'>31.12.2099</option>\n" +
				"<option value=''></option>\n" +
				"<option value='311'>99-12-31 (>2000)</option>\n" +
				"<option value='321'>99/12/31 (>2000)</option>\n" +
				"<option value='331'>99.12.31 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='312'>2099-12-31</option>\n" +
				"<option value='322'>2099/12/31</option>\n" +
				"<option value='332'>2099.12.31</option>\n" +
				"</select>\n" +
			"</span>" +
			"</div>\n" +
			"";
		}
		// contains() is a substring test on this comma list, so the two branches are exclusive
		// only because "texto" is not part of it. A non-text field can only go back to texto. The
		// hidden, empty fecha_formato select is still emitted so that accion() can always read its
		// value.
		if ("real,entero,fecha,ficheros,gps,select,telefono,url".contains(tipo)) {
			codigo_html +=
			"<div align='center'>" +
			"<select id='campo_tipo_nuevo'>" +
				"<option value='texto'>" + cli.g.lg(p.c(), "texto") + "</option>\n" +
			"</select>&nbsp;\n" +
			"<img align='absmiddle' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(cli.g.lg(p.c(), "Ayuda_campo_tipo_cambio")) + "\")' src='graficos/help2.png' style='width:2em'>" +
			
			"<select id='fecha_formato' style='display:none'>" +
				"<option value=''></option>\n" +
			"</select>\n" +
			"</div>\n" +
			"";
		}
			
		codigo_html +=
			"<br><span id='boton_cambiar'><br><table align='center'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='accion()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/cambiar_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Cambiar") + "</td></tr></table></td></tr>" +
			"</table><br></span>" +
			
			"<span id='boton_cancelar' style='display:none'><br><table align='center'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table></td></tr>" +
			"</table><br></span>" +
			
			"<span id='boton_defectuosos' style='display:none'><br><table align='center' cellspacing='15'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Resultados: Ver.XXUIUXX.evento.==.Pulsación botón REGISTROS CON PROBLEMAS.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==." + cli.g.url_codificar("sys_eti='error'") + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/botiquin.png' style='width:2.2em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Registros_no_conversion") + "</td></tr></table></td></tr>" +
			"</table></span>" +
			"<br><div id='mensajes' align='center'></div>" +
			"";
		
		return codigo_html;
	}
	
	String pantalla_campos_listado(P p) { p.donde("Campos (pantalla_campos_listado)");
	
		String codigo_html = "";
		
		Cli cli = Ser.cli[p.pd.cid];
		// Records which screen this client is on before the page is built.
		cli.pantalla_actual = "Pantalla campos listado";
		
		Cursor rsCam;
		String campo_id;
		String presentador;
		String sql;
		int i;
		
		D.debug(p.ci(), "", "<u>ENTRANDO</u>" + cli.var_debug(p.c()));
		
		presentador = cli.tb.tabla_datos(p.c(), cli.editar_tabla_id).presentador;
		codigo_html = cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla") + ": <span style='color:#ffbc5e;font-size:1em'>" + TextUtils.htmlEncode(presentador) + "</span>", true);
		
		// FUNCIONES JAVASCRIPT
		codigo_html = codigo_html +
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" + "\n" +
			"	html_cargado(0, '" + p.donde + "');" + "\n" +
			Device.pantalla_scrollTo(p.c()) +
			"}" + "\n\n\n" +
			"function entrar_campo(cual) {" + "\n" +
			"	var campo_pre = document.getElementById('campo_pre_'+cual).textContent;" + "\n" +
			"	var campo_id = document.getElementById('campo_id_'+cual).innerHTML;" + "\n" +
			"	peticion(\"Pantalla campo ajustes.XXUIUXX.evento.==.Pulsación botón CAMPO AJUSTES.XXUIUXX.campo_id.==.\"+campo_id+\".XXUIUXX.campo_pre.==.\"+campo_pre+\".XXUIUXX.donde.==." + p.donde + "\");" + "\n" +
			"}" + "\n\n\n" +
			"function posicion(origen) {" + "\n" +
			"	var campo_id = document.getElementById('campo_id_'+origen).innerHTML;" + "\n" +
			"	var destino = document.getElementById('mover_'+origen).value;" + "\n" +
			"	if (destino != '') {" + "\n" +
			"		peticion('Campo mover.XXUIUXX.evento.==.Pulsación select CAMPO POSICION.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.destino.==.'+destino+'.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
			"	}" + "\n" +
			"}" + "\n\n\n" +
			"</script>" + "\n";
		
		// ANADIR CAMPO
		codigo_html = codigo_html + 
			"<br><table align='center'><tr>" + 
			"<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla campo anadir.XXUIUXX.evento.==.*Pulsación botón AÑADIR CAMPO.XXUIUXX.donde.==." + p.donde + "\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Anadir_campo") + "</td></tr></table></td></tr></table>" + "\n" +
			"";
		
		codigo_html = codigo_html + 
			"<br>" + "\n" +
			"";
		
		// LISTADO DE CAMPOS
		sql = 
			"SELECT * FROM tabla_" + cli.editar_tabla_id + "_des " + 
			"WHERE (usar='true') " + 
			"ORDER BY pos";
			
		// Only fields with usar='true' are listed, in pos order. The counter i numbers them from 1
		// in that order, and the same i links the ids campo_id_i, campo_pre_i, mover_i and
		// detalles_i to entrar_campo() and posicion().
		rsCam = Ser.bd.sql_res(p.c(), sql);
		
		i = 0;
		if (rsCam.getCount() == 0) {
			codigo_html = codigo_html + "<div align='center'><b><font color='red'>" + cli.g.lg(p.c(), "tabla_sin_campos") + ".</b></div>";
		} else {
			codigo_html = codigo_html + "<table cellspacing='3' cellpadding='3' align='center'><tr class='titulo2'><td></td><td>" + cli.g.lg(p.c(), "Campo") + "</td><td>" + cli.g.lg(p.c(), "Estado") + "</td><td><img src='graficos/mover1.png' style='width:1.5em'></td></tr>";
			
			final int total_campos = rsCam.getCount();
			String tachar = "";
			String cerrar_tachar = "";
			while (rsCam.moveToNext()) { i=i+1;
				campo_id = rsCam.getString(0);
				String sel;
				sel = "<select id='mover_" + i + "' onChange='posicion(" + i + ")'>"; sel = sel +
					"<option value=''></option>";
					// Each move select offers every position except the row's own, after a blank
					// first option that posicion() ignores. With 3 fields, row 2 offers 1 and 3.
					for (int j = 1; j <= total_campos; j++) {
						if (j != i) sel = sel + "<option value='" + j + "'>" + j + "</option>";
					}
				sel = sel + "</select>\n";
				// Solo el primer campo se resalta
				if ((i == 1)) {
					tachar = "<font color='#FF8C63'>";
					cerrar_tachar = "</font>";
				} else {
					tachar = "";
					cerrar_tachar = "";
				}
				// The campo_id is kept in a hidden span so entrar_campo() can read it back. The
				// name is HTML-encoded here, and entrar_campo() reads it with textContent, so the
				// request gets the plain text again.
				codigo_html = codigo_html + "<tr><td align='center'><span style='font-size:80%;'>" + i + "</span></td>\n" +
					"<td class='boton_mini b_azul' style='cursor:pointer' onClick='entrar_campo(" + i + ")'><span id='campo_id_" + i + "' style='display:none'>" + rsCam.getString(rsCam.getColumnIndex("campo_id")) + "</span>\n" + tachar + "<span id='campo_pre_" + i + "'>" + TextUtils.htmlEncode(rsCam.getString(rsCam.getColumnIndex("presentador"))) + "</span>" + cerrar_tachar + "</td>\n" +
					"<td class='boton_mini2 b_azul' style='cursor:pointer' onClick='peticion(\"Campo estado explicacion.XXUIUXX.evento.==.*Pulsación botón CAMPO ESTADO EXPLICACION.XXUIUXX.donde.==." + p.donde + "\")'>" + "\n" +
					"";
						// Each flag column adds its mark only when it holds exactly "true". The
						// marks are added in a fixed order: search label, L, R, I, NL.
						String detalles = "";
						if (rsCam.getString(rsCam.getColumnIndex("buscar")).equals("true")) detalles = cli.g.lg(p.c(), "Buscar_abre") + " ";
						if (rsCam.getString(rsCam.getColumnIndex("listado")).equals("true")) detalles = detalles + " L ";
						if (rsCam.getString(rsCam.getColumnIndex("detalle")).equals("true")) detalles = detalles + " R ";
						if (rsCam.getString(rsCam.getColumnIndex("foto")).equals("true")) detalles = detalles + " I ";
						if (rsCam.getString(rsCam.getColumnIndex("nuevaLinea")).equals("true")) detalles = detalles + " NL ";
				codigo_html = codigo_html + "<span id='detalles_" + i + "' style='font-size:92%'>" + detalles + "</span></td>" +
					"<td align='center'>" + sel + "</td>\n" +
					"</tr>";
			}
		} rsCam.close();// Fin de campos
		
		codigo_html = codigo_html + 
			"</table>" +
			"<br><br>" +
			"";
		
		return codigo_html;
	}

}
