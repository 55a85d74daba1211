/*
 * Builds autocomplete suggestions for the search box from the search history that
 * Historial.historial_meter stores in memo "historial". The result is an HTML fragment prefixed
 * with "SUGERENCIAS:". It includes a script whose dialogo_inicio copies the suggestions into a
 * container under texto_buscar, or empties that container when there is nothing to offer.
 * pantalla_aceleraciones returns a screen for acceleration readings and starts sensor detection on
 * a background thread.
 */
package com.selvaria.easy_database;

public class Lab {

	static String div_sugerencias_para_input(P p) {
		p.donde("Lab (div_sugerencias_para_input)");
		Cli cli = Ser.cli[p.pd.cid];
		String buscar = cli.g.valor(p.c(), "buscar");
		// Matching ignores case and accents: both the query and each entry are lowercased and
		// passed through acentos_quitar.
		String buscar_lc_sin_acentos = cli.g.acentos_quitar(buscar.toLowerCase());

		String[] s_array = cli.g.memo("historial").split("####");
		String elementos = "";
		String escrito="";
		String sugerencia_existe="";
		String elemento = "";
		String elemento_lc = "";
		int pos;
		int bs_size;

		int resultados = 0;
		String res_html="";

		// Index 0 is the empty piece before the leading "####"; the empty-entry check below drops
		// it.
		for (int i = 0; i < s_array.length; i++) {

			elemento = s_array[i];
			elemento_lc = cli.g.acentos_quitar(elemento.toLowerCase());

			// Matches at the start of the entry or at the start of any later word. For example,
			// "mad" matches "Madrid" and "Real Madrid" but not "Amadeo".
			if ((elemento_lc.startsWith(buscar_lc_sin_acentos)) || (elemento_lc.contains(" "+buscar_lc_sin_acentos))) {
				// Entries containing a newline are discarded.
				if (elemento.contains("\n")) {
					elemento = "";
				}


				if (!"".equals(elemento)) {

					// The position comes from the lowercased, accent-free copy but is applied to
					// the original entry. This relies on lowercasing and acentos_quitar keeping
					// every character at the same index.
					pos = elemento_lc.indexOf(buscar_lc_sin_acentos);
					bs_size = buscar.length();
					D.debug(p.ci(),"#sug1","<b>Sugerencia:</b> "+elemento+". <b>Buscar lower:</b> "+buscar_lc_sin_acentos+". <b>Buscar size:</b> "+bs_size+". <b>Pos:</b> "+pos);

					escrito = "";
					if (pos >= 1) {
						escrito = "" + elemento.substring(0, pos);
					}
					// For the entry "Madrid" and the query "mad", pos is 0 and the result is
					// "<strong>Mad</strong>rid".
					escrito += "<strong>" + elemento.substring(pos, buscar.length() + pos) + "</strong>";

					escrito += elemento.substring(pos + bs_size);


					elementos += "<div class='autocomplete-list' onClick='sugerencia(\"" + escapar_atributo_js(elemento) + "\")'>" + escrito + "</div>";

					resultados++;
					sugerencia_existe=elemento;
				}

			}

		}
		String max_sug = "4";
		// A count badge is added only when there are more than 4 matches.
		if(resultados>Integer.valueOf(max_sug)){
			res_html = "<div class='autocomplete-resultados'>"+resultados+"</div>";
		}

		// vacio is true when nothing matched, or when the only match is exactly what was typed. In
		// both cases the list and the arrow are cleared.
		String unico="false";
		if(resultados==1 && buscar.equals(sugerencia_existe)){
			unico="true";
		}

		if(resultados==0) unico="true";

		elementos += "</div>" +

				"<script id='javascript_dialogo'>\n" +

				"" +
						"\n" +
						"var vacio = " + unico + ";\n" +
						"function dialogo_inicio() {\n" +
						"	var inp = document.getElementById('texto_buscar');\n" +
						"	var flecha = document.getElementById('texto_buscar_flecha');\n" +
						"	var obj = document.getElementById('dialogo_sugerencias');\n" +
						"	if (!obj_existe(document.getElementById('dialogo_sugerencias_contenedor'))) {\n" +
						"		a = document.createElement('DIV');\n" +
						"		a.setAttribute('id', 'dialogo_sugerencias_contenedor');\n" +
						"		a.setAttribute('class', 'autocomplete-items');\n" +
						"		inp.parentNode.appendChild(a);\n" +
						"	}\n" +
						"	var contenedor = document.getElementById('dialogo_sugerencias_contenedor');\n" +
						"	if (vacio) {" +
						"		contenedor.innerHTML = '';\n" +
						"		flecha.innerHTML = '';\n" +
						"	} else {\n" +
						"		contenedor.innerHTML = obj.innerHTML;\n" +
						"		flecha.innerHTML = flecha_arriba;\n" +
						"	}\n" +
						"}\n" +
						"\n" +
						"\n" +
						"function sugerencia(cual) {\n" +
						"	var inp = document.getElementById('texto_buscar');\n" +
						"	inp.value = cual;\n" +
						"	inp.focus();\n" +
						"	f_hay_texto(0);\n" +
						"	f_flecha_sugerencias();\n" +
						"}\n" +
						"\n" +
						"\n" +
						"" +
				"</script>";

		return "SUGERENCIAS:"+res_html+elementos;
	}

	/**
	 * First escapes the text for a single- or double-quoted JS string, then HTML-encodes it for
	 * the onClick attribute. For example, O'Brien becomes O\'Brien and then O\&#39;Brien; the
	 * browser decodes the attribute back to O\'Brien, which JS reads as O'Brien. Backslashes go
	 * first so the added ones are not doubled, and & is encoded before the other entities so they
	 * are not encoded twice.
	 */
	private static String escapar_atributo_js(String s) {
		String js = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
		return js.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	String pantalla_aceleraciones(P p) {
		String html = "";
		p.donde("Lab (pantalla_aceleraciones)");
		Cli cli = Ser.cli[p.pd.cid];
		try {
			D.debug(p.ci(),"","<u>ENTRANDO</u>");

			// Sensor detection runs on its own thread, so the screen is returned without waiting
			// for it.
			new Thread() {
				@Override
				public void run() {
					super.run();
					Device.sensores_detectar(p.c());
				}
			}.start();

			// Reset sends a "LAB. Aceleraciones reset" request to the app. Cancel only runs the
			// local cancelar() alert. div_info starts empty.
			html = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
							"	html_cargado(1, '" + p.donde + "');\n" +
							"}\n" +
							"\n" +
							"\n" +
							"function cancelar() {\n" +
							"	alert('Cancelar');\n" +
							"}\n" +
							"\n" +
							"\n" +
							"" +
					"</script>\n\n\n" +
					cli.pant.cab(p.c(),
							"Aceleraciones", false) +
					"<br><b>X:</b> Delante y detrás.<br><b>Y:</b> Arriba y abajo.<br>" +
					"<b>Z:</b> Derecha e izquierda." +
					"<br><br><hr><br>" +
					"<table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='peticion(\"" +
					"LAB. Aceleraciones reset.XXUIUXX.evento.==.*Aceleraciones reset.XXUIUXX" +
					".donde.==." + p.donde + "\")'>" +
					"<table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" +
					"Reset" +
					"</td></tr></table></td></tr></table><br>\n" +
					"<table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='cancelar()'>" +
					"<table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" +
					cli.g.lg(p.c(), "cancelar") +
					"</td></tr></table></td></tr></table><br>\n" +
					"<br><div id='div_info' align='center'></div>";
		} catch(Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}
}
