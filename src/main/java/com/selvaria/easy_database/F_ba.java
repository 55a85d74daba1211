/*
 * Keeps the state of an advanced search and renders two HTML screens over it. That state covers
 * the chosen table, field and condition, and the value in text, number or date form. ini sets
 * every field to its start values. anadir_preparar, tabla_escojo and campo_escojo clear narrower
 * subsets: the first two clear the field choice and values, campo_escojo only the condition and
 * values. pantalla_visor_ba and pantalla_visor_bas build a script block plus markup from the
 * client at Ser.cli[0], and the first passes every shown value through texto_html. var_ver gives a
 * one-line text dump.
 */
package com.selvaria.easy_database;

import java.util.Arrays;

// Busqueda avanzada
class F_ba {
	String ba_id = "";
	String ba_pre = "";
	String buscar = "";
	String tabla_id = "";
	String tabla_pre = "";
	String campo_datos = "";
	String campo_id = "";
	String campo_pre = "";
	String campo_tipo = "";
	String condicion = "";
	String condicion_modular = "";
	/**
	 * ini replaces both arrays with 20-slot arrays filled with empty strings, so after
	 * construction they are never null.
	 */
	String[] condicion_modular_valores ;
	String[] condicion_modular_valores_humanizados;
	String valor_fecha = "";
	String valor_modo = "";
	String valor_numero = "";
	String valor_texto = "";
	
	
	/**
	 * Delegates to ini so a new object starts with the same values as a full reset.
	 */
	F_ba () {
		ini();}
	
	void ini () {
		ba_id = "";
		ba_pre = "";
		buscar = "";
		campo_datos = "";
		campo_id = "";
		campo_pre = "";
		campo_tipo = "";
		// Padded with spaces; anadir_preparar, campo_escojo and tabla_escojo restore this same
		// default.
		condicion = " like ";
		condicion_modular = "";
		condicion_modular_valores = new String[20];
		condicion_modular_valores_humanizados = new String[20];
		tabla_id = "";
		tabla_pre = "";
		valor_fecha = "";
		valor_modo = "valor";
		valor_numero = "";
		valor_texto = "";
		
		// Filling every slot makes Arrays.toString in pantalla_visor_ba show empty entries instead
		// of null.
		for (int i_cm = 0; i_cm < 20; i_cm++) {				// Inicializo creando espacio
			condicion_modular_valores[i_cm] = "";
			condicion_modular_valores_humanizados[i_cm] = "";
		}
		
		;}
	
	
	/**
	 * Leaves ba_id, ba_pre, tabla_id, tabla_pre, condicion_modular and both arrays untouched, and
	 * clears exactly the same fields as tabla_escojo.
	 */
	void anadir_preparar (P p) {
		p.donde("Fdad_ba (anadir_preparar)");
		buscar = "";
		campo_datos = "";
		campo_id = "";
		campo_pre = "";
		campo_tipo = "";
		condicion = " like ";
		valor_fecha = "";
		valor_modo = "valor";
		valor_numero = "";
		valor_texto = "";
		
		;}

	/**
	 * Narrowest reset: keeps buscar and the campo_ fields, clearing only the condition and the
	 * three value forms, with valor_modo back to valor.
	 */
	void campo_escojo (P p) {
		p.donde("Fdad_ba (campo_escojo)");
		condicion = " like ";
		valor_fecha = "";
		valor_modo = "valor";
		valor_numero = "";
		valor_texto = "";
		
		;}

	
	String pantalla_visor_ba (P p) {
		p.donde("F_ba (pantalla_visor_ba)");
		// Reads the F_ba of the client in slot 0 of Ser.cli rather than this instance's own
		// fields.
		Cli cli = Ser.cli[0];
		cli.pantalla_actual = "Pantalla visor ba";
		String s = "";
		
		D.debug(p.ci(), "#visor_ba", "Entrando");
        try {
			// The request string joins key/value pairs with .XXUIUXX. and separates each key from
			// its value with .==.; s is assigned only once the whole expression has been built.
			s = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"	html_cargado(0, '"+ p.donde +"');\n" +
				"}\n" +
				"\n" +
				"\n" +
				"function recargar() {\n" +
				"	peticion('BA. Pantalla visor BA.XXUIUXX.evento.==.Pulsación botón RECARGAR.XXUIUXX.donde.==."+ p.donde +"')\n" +
				";}\n" +
				"\n" +
				"\n" +
				"</script>\n" +
				"\n" +
				"\n" +
				cli.pant.cab(p.c(), "Visor BA", true) +
				"<br><table width='95%' align='center'>\n" +
				"<tr><td width='30%'><b>BA ID:</b></td><td>"+ texto_html(cli.f_ba.ba_id) +"</td></tr>\n" +
				"<tr><td><b>BA pre:</b></td><td>"+ texto_html(cli.f_ba.ba_pre) +"</td></tr>\n" +
				"<tr><td><b>Buscar:</b></td><td>"+ texto_html(cli.f_ba.buscar) +"</td></tr>\n" +
				"<tr><td><b>Tabla ID:</b></td><td>"+ texto_html(cli.f_ba.tabla_id) +"</td></tr>\n" +
				"<tr><td><b>Tabla pre:</b></td><td>"+ texto_html(cli.f_ba.tabla_pre) +"</td></tr>\n" +
				"<tr><td><b>Campo ID:</b></td><td>"+ texto_html(cli.f_ba.campo_id) +"</td></tr>\n" +
				"<tr><td><b>Campo pre:</b></td><td>"+ texto_html(cli.f_ba.campo_pre) +"</td></tr>\n" +
				"<tr><td><b>Campo tipo:</b></td><td>"+ texto_html(cli.f_ba.campo_tipo) +"</td></tr>\n" +
				"<tr><td><b>Condición:</b></td><td>"+ texto_html(cli.f_ba.condicion) +"</td></tr>\n" +
				"<tr><td><b>C. modular:</b></td><td>"+ texto_html(cli.f_ba.condicion_modular) +"</td></tr>\n" +
				"<tr><td><b>C. modular valores:</b></td><td>"+ texto_html(Arrays.toString(cli.f_ba.condicion_modular_valores)) +"</td></tr>\n" +
 				"<tr><td><b>C. modular valores:</b></td><td>"+ texto_html(Arrays.toString(cli.f_ba.condicion_modular_valores_humanizados)) +"</td></tr>\n" +
				"<tr><td><b>Valor modo:</b></td><td>"+ texto_html(cli.f_ba.valor_modo) +"</td></tr>\n" +
				"<tr><td><b>Valor texto:</b></td><td>"+ texto_html(cli.f_ba.valor_texto) +"</td></tr>\n" +
				"<tr><td><b>Valor numero:</b></td><td>"+ texto_html(cli.f_ba.valor_numero) +"</td></tr>\n" +
				"<tr><td><b>Valor fecha:</b></td><td>"+ texto_html(cli.f_ba.valor_fecha) +". "+
					texto_html(Fecha.fecha_para_mostrar(p.c(), cli.f_ba.valor_fecha)) +"</td></tr>\n" +
				"</table>";
		}
		catch (Exception e)
		{D.error_Exception(p.c(), e, false);}
		
		// Empty when building the page threw, since the assignment inside try never completed.
		return s;
		}
	
	
	String pantalla_visor_bas (P p) {
		p.donde("F_ba (pantalla_visor_bas)");
		Cli cli = Ser.cli[0];
		cli.pantalla_actual = "Pantalla visor bas";
		String s = "";
		String scroll_Y = "";	// Soporte para conservar la posición de scroll de este listado
		
		scroll_Y = cli.g.valor(p.c(), "scroll_Y");
		// Only an optional minus sign, digits and an optional decimal part pass, because the value
		// goes straight into window.scrollTo; for example 240.5 stays, while null or 12px becomes
		// 0.
		if (scroll_Y == null || !scroll_Y.matches("-?\\d+(\\.\\d+)?")) {scroll_Y = "0";}
		
		D.debug(p.ci(), "#visor_bas", "ENTRANDO. Scroll Y: "+ scroll_Y);
        try {
			// recargar sends the rounded page offset under scroll_Y, the same key read above, and
			// inicio scrolls back to that offset after the page loads.
			s = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"	html_cargado(0, '"+ p.donde +"');\n" +
				"   window.scrollTo(0, "+ scroll_Y +");\n" +
				"}\n" +
				"\n" +
				"\n" +
				"function recargar() {\n" +
				"	var scroll_top = Math.round(document.body.scrollTop);\n" +
				"	peticion('BA. Pantalla visor BAs.XXUIUXX.evento.==.Pulsación botón RECARGAR.XXUIUXX.scroll_Y.==.'+scroll_top+'.XXUIUXX.donde.==." + p.donde + "'" +
				")\n;}\n" +
				"\n" +
				"\n" +
				"</script>\n" +
				"\n" +
				"\n" +
				cli.pant.cab(p.c(), "Visor BAs", true) +
				cli.tb.tablas_resumen(p.c(), cli.bd_id_activa);
		}
		catch (Exception e)
		{D.error_Exception(p.c(), e, false);}
		// Empty when building the page threw, because s keeps its initial value.
		return s;
		}
	
	
	/**
	 * Same reset as anadir_preparar: the field choice and values go, while the table and BA
	 * identity fields stay.
	 */
	void tabla_escojo (P p) {
		p.donde("F_ba (tabla_escojo)");
		buscar = "";
		campo_datos = "";
		campo_id = "";
		campo_pre = "";
		campo_tipo = "";
		condicion = " like ";
		valor_fecha = "";
		valor_modo = "valor";
		valor_numero = "";
		valor_texto = "";
		
		;}
	
	
	/**
	 * "&" is replaced first so the entities added by later replaces are not escaped twice. For
	 * example, "<a>" becomes "&lt;a&gt;". Null gives "".
	 */
	private static String texto_html (String t) {
		if (t == null) {return "";}
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
		}
	
	
	/**
	 * Plain text with no escaping; for the arrays only the length, 20 after ini, is reported.
	 */
	String var_ver (P p) {
		p.donde("Fdad_ba (var_ver)");
		String s = "";
		
		s = "BA ID: "+ ba_id +"."+
			" BA pre: "+ ba_pre +
			". Buscar: "+ buscar +
			". campo_datos: "+ campo_datos +
			". Campo ID: "+ campo_id +
			". Campo pre: "+ campo_pre +
			". Campo tipo: "+ campo_tipo +
			". Condición: "+ condicion +
			". Condición modular: "+ condicion_modular +
			". condicion_modular_valores (size): "+ condicion_modular_valores.length +
			". Tabla ID: "+ tabla_id +
			". Tabla pre: "+ tabla_pre +
			". valor_fecha: "+ valor_fecha +
			". valor_modo: "+ valor_modo +
			". valor_numero: "+ valor_numero +
			". valor_texto: "+ valor_texto;
		
		return s;
		}

	;}
