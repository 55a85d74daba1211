/*
 * Builds the HTML and JavaScript strings for the app's interface. This covers the whole page that
 * the WebView loads or the web server sends to a browser, the shared header bar, the fixed dialogs
 * placed in that page, a set of simple screens, and dialogs built on request. Each method looks up
 * the client record through Ser.cli[p.pd.cid] and sets p.donde before building anything. That
 * value is then written into the generated JavaScript, so every request sent back says where it
 * came from. Clicks call peticion() with a request name followed by pairs joined as
 * ".XXUIUXX.name.==.value". Most screens also set cli.pantalla_actual and start with a script
 * defining inicio(), while dialogs start with "DIALOGO:" and define dialogo_inicio(). Exceptions
 * are logged through D.error_Exception, and the method then returns whatever it had built so far.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Página básica (la que carga el WebView y la que el servidor web manda al navegador del PC), cabecera de
 * las pantallas, diálogos y pantallas fijas. Todo devuelve HTML o JS como String.
 * La página básica enlaza css/ed.css y js/ed.js de assets, sin "?" detrás: el servidor web no lo quita.
 */
public class Pantallas {

	//******************************************  CABECERA  ******************************************

	String cab(P p, String titulo, boolean fija) {
		// Shorthand with no subtitle and no extra buttons, so the header shows only the menu
		// button (when Ser.boton_menu is set), back, home and any global icons.
		return cab(p, titulo, "", "", fija);
	}

	/**
	 * botones has to wrap every token in commas, as in ",submenu,", because the main cab only
	 * tests contains(",token,").
	 */
	String cab(P p, String titulo, String botones, boolean fija) {
		return cab(p, titulo, "", botones, fija);
	}

	// Nombre de la otra versión (Business, Exportar, Filtro, Importar_CSV)
	String cabecera(P p, String titulo, boolean fija) {
		// Gives exactly the same output as cab(p, titulo, fija); it is kept only so callers can
		// use this other name.
		return cab(p, titulo, "", "", fija);
	}

	/**
	 * botones: lista ",menu,submenu,...". Menú, atrás y casa salen siempre (",-atras," y ",-home," los quitan;
	 * Ser.boton_menu y Ser.boton_atras también). submenu abre el diálogo de la esquina (dialogo_menu_esquina),
	 * submenu_res llama al menu_ver() de la pantalla. invisible: sin color de fondo.
	 * fija: la cabecera se queda arriba al bajar (Resultados y Rejilla miden table_cabecera para eso).
	 */
	String cab(P p, String titulo, String subtitulo, String botones, boolean fija) {
		// p.donde has to be set before the buttons are built, because the back, home, search and
		// server handlers all copy p.donde into their request strings.
		p.donde("Pantallas (cab)");
		// The per-client record; cli.menu_burguer is used as-is as the JavaScript of the menu
		// button.
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		try {
			// izquierda and derecha collect td cells for the left and right of the title, and they
			// appear in the same order as they are appended below.
			String izquierda = "";
			String derecha = "";
			if (Ser.boton_menu) izquierda += cab_boton(cli.menu_burguer, "&#9776;");
			// Back needs both the global Ser.boton_atras and the absence of ",-atras,". Tokens can
			// share commas: ",-atras,-home," contains both ",-atras," and ",-home,", so it removes
			// back and home at once.
			if (Ser.boton_atras && !botones.contains(",-atras,")) izquierda += cab_boton("peticion(\"Atras.XXUIUXX.evento.==.*Pulsación botón ATRAS de la cabecera.XXUIUXX.donde.==." + p.donde + "\")", "&#8592;");
			if (!botones.contains(",-home,")) izquierda += cab_boton("fg_lanzar(\"home\", \"true\", \"" + p.donde + "\")", "&#8962;");
			if (botones.contains(",buscar,")) derecha += cab_boton("peticion(\"Pantalla buscador.XXUIUXX.evento.==.Pulsación botón BUSCAR de la cabecera.XXUIUXX.donde.==." + p.donde + "\")", "&#128269;");
			// Uses the table id at the current results level, cli.f_res.nivel. If f_res is not set
			// up, the exception is caught below and cab returns "", so the screen has no header at
			// all.
			if (botones.contains(",buscar_en_tabla,")) derecha += cab_boton("peticion(\"Tabla buscar.XXUIUXX.evento.==.Pulsación botón BUSCAR EN TABLA de la cabecera.XXUIUXX.bd_id.==." + cli.bd_id_activa + ".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")", "&#128270;");
			if (botones.contains(",bu_avanzada,")) derecha += cab_boton("peticion(\"BA. Pantalla listado.XXUIUXX.evento.==.Pulsación botón BUSQUEDA AVANZADA de la cabecera.XXUIUXX.donde.==." + p.donde + "\")", "&#128269;+");
			// The server icon depends only on Ser.servidor_activo and ignores botones. Its span
			// gets the id id_span_servidor, so that one element can be reached by id.
			if (Ser.servidor_activo) derecha += cab_boton("peticion(\"Pantalla servidor on off.XXUIUXX.evento.==.Pulsación icono SERVIDOR de la cabecera.XXUIUXX.donde.==." + p.donde + "\")",
					"<span id='id_span_servidor' style='color:black;background-color:#ffffff;border-radius:50%;padding:0 0.15em'>&#9679;</span>");
			if (botones.contains(",submenu,")) derecha += cab_boton("fg_dialogo_esquina_sup_dcha_mostrar()", "&#8942;");
			if (botones.contains(",submenu_res,")) derecha += cab_boton("menu_ver()", "&#8942;");
			// The debug button appears only when the memo boton_debug_ver equals the exact text
			// "true"; any other value hides it.
			if (cli.g.memo("boton_debug_ver").equals("true")) derecha += cab_boton("dialogo_pruebas_mostrar()", "&#128027;");

			// With ",invisible," the background is transparent; otherwise it uses
			// Ser.CABECERA_COLOR_FONDO.
			String fondo = botones.contains(",invisible,") ? "transparent" : Ser.CABECERA_COLOR_FONDO;
			// The cabecera_fija class is added only when fija is true. The subtitle line is added
			// only for a non-empty subtitulo, on a new line at 0.8em.
			html = "<table id='table_cabecera' class='cabecera" + (fija ? " cabecera_fija" : "") + "' style='background-color:" + fondo + "'><tr>" + izquierda +
					"<td class='cabecera_titulo'><span id='titulo1'>" + titulo + "</span>" +
					(subtitulo.equals("") ? "" : "<br><span style='font-size:0.8em'>" + subtitulo + "</span>") + "</td>" +
					derecha + "</tr></table>\n";
		} catch (Exception e) {
			// If the exception happens before html is assigned, the caller gets "" back.
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}

	private String cab_boton(String js, String icono) {
		// js goes into a single-quoted onClick, so it must only use double quotes inside. Every
		// caller in this class follows that rule.
		return "<td class='cabecera_boton' onClick='" + js + "'>" + icono + "</td>";
	}


	//******************************************  PÁGINA BÁSICA  ******************************************

	/**
	 * Página entera: estilos, librería estática y JavaScript.basico en la cabecera, los diálogos fijos y
	 * el contenedor pantalla_html con el contenido. En el cliente web, pantalla_cuadrada deja franjas a
	 * los lados (Cli.cliente_web_ancho_franja_lateral) y al cargar se abre el WebSocket que da el CID.
	 */
	String pantalla_basica(P p, String contenido, boolean pantalla_cuadrada) {
		// Wraps a screen's content in a full document. Everything else in the page is shared by
		// all screens.
		p.donde("Pantallas (pantalla_basica)");
		Cli cli = Ser.cli[p.pd.cid];
		// Only the exact text "Cliente web" counts as the browser. Any other client value gets the
		// device layout and styling.
		boolean web = p.pd.cliente.equals("Cliente web");
		StringBuilder html = new StringBuilder();
		try {
			// Logs the client, the length of the content and whether side strips were asked for.
			D.debug(p.ci(), "#basica", "<u>ENTRANDO</u>. <b>Cliente:</b> " + p.pd.cliente + ". <b>Contenido:</b> " + contenido.length() + " bytes. <b>Pantalla cuadrada:</b> " + pantalla_cuadrada);

			// Fondo y letra escogidos en Ajustes
			String fondo = "";
			// A background colour in Ajustes wins over a background image. The text colour is then
			// set to color_invertir of that background. The image is used only when no colour is
			// set.
			String color_fondo = cli.g.memo("background-color");
			if (!color_fondo.equals("")) fondo = "background-color:" + color_fondo + ";color:" + cli.g.color_invertir(p.c(), color_fondo) + ";";
			else if (!cli.g.memo("fondo_imagen").equals("")) fondo = "background-image:url(\"imagenes/" + cli.g.memo("fondo_imagen") + "\");";
			String fuente = cli.g.memo("easy_database_font_path");
			String estilo_fuente = "";
			if (!web && !fuente.equals("")) {
				if (!fuente.startsWith("file:")) fuente = "file://" + fuente;
				estilo_fuente = "<style>\n@font-face { font-family: 'ed_fuente'; src: url('" + fuente + "'); }\nbody { font-family: 'ed_fuente'; }\n</style>\n";
			}

			// The head links the stylesheet and js/ed.js, then the custom font style if any, then
			// inlines JavaScript.basico, so that the inline code comes after the external script.
			html.append("<html><head>\n" +
					"<meta name='viewport' content='width=device-width, initial-scale=1'>\n" +
					"<title>" + cli.g.app_nombre() + "</title>\n" +
					"<link rel='stylesheet' href='css/ed.css'>\n" +
					estilo_fuente +
					"<script src='js/ed.js'></script>\n" +
					"<script>\n" + new JavaScript().basico(p.c(), false) + "</script>\n" +
					"</head>\n");
			// Font size comes from Webview_letra_size, 17px by default. The background goes on
			// body only for the device; the web client puts it on tabla_pantalla instead. The web
			// client's onload also runs fg_webSocket_crear.
			html.append("<body id='bodi' style='font-size:" + cli.g.memo("Webview_letra_size", "17") + "px;" + (web ? "" : fondo) + "' " +
					"onload='inicio_basico(); inicio_pre(1, \"" + p.donde + "\")" + (web ? "; fg_webSocket_crear()" : "") + "'>\n");
			// The fixed dialogs go at the start of body, before the content, so every screen has
			// the same dialog ids available.
			html.append(dialogos_basicos(p.c()));

			// The screen content is always wrapped in the td with id pantalla_html, for both kinds
			// of client.
			String pantalla = "<table id='tabla_pantalla_html' width='100%' cellspacing='0' cellpadding='0'><tr><td id='pantalla_html' valign='top'>" + contenido + "</td></tr></table>\n";
			if (web) {
				// The strip width is a percentage on each side. If
				// cliente_web_ancho_franja_lateral is 15, the middle cell gets the remaining 70%.
				// When pantalla_cuadrada is false, both side cells are 0%.
				int franja = pantalla_cuadrada ? Cli.cliente_web_ancho_franja_lateral : 0;
				html.append("<table id='tabla_pantalla' width='100%' cellspacing='0' cellpadding='0' style='" + fondo + "'><tr>" +
						"<td style='width:" + franja + "%'></td><td valign='top'>" + pantalla + "</td><td style='width:" + franja + "%'></td></tr></table>\n");
			} else {
				html.append(pantalla);
			}
			html.append("</body></html>");
		} catch (Exception e) {
			// On an exception the document can stop partway; the caller still gets the part built
			// up to that point.
			D.error_Exception(p.c(), e, false);
		}
		return html.toString();
	}

	// Diálogos que JavaScript.basico, js/ed.js y el código Java abren por su id
	private String dialogos_basicos(P p) {
		// Every id below is fixed, and the scripts open these dialogs only by those ids.
		p.donde("Pantallas (dialogos_basicos)");
		Cli cli = Ser.cli[p.pd.cid];
		// cerrar closes every dialog. The GPS, input and text-edit buttons reuse it.
		String cerrar = "fg_dialogos_todos_cerrar(0, \"" + p.donde + "\")";
		// caja stops click propagation, so clicks inside a dialog box never reach the handler on
		// the outer modal0 div.
		String caja = "<div class='modal0-content' onClick='fg_no_propagar_click(event)'>";
		// Labels go through cli.g.lg, so they follow the app language. dialogo_mensaje closes on a
		// click anywhere, because its outer div has the close handler. The no-touch notice is
		// added only for "Cliente local". The NO button of dialogo_confirmar sends the same
		// "Dialogo confirmar SI" request with respuesta=No, which dialogo_confirmar_SI checks for.
		// The call dialog pre-fills its prefix and sender from memos escaped with html_entities,
		// so a quote in them cannot end the value attribute.
		String html =
				"<div id='ocupado' class='ocupado'><div class='ocupado_caja'><span id='ocupado_texto'></span><br><br>" +
				"<span id='boton_cancelar' class='boton b_negro' onClick='fg_cancelar()'>" + cli.g.lg(p.c(), "cancelar") + "</span></div></div>\n" +

				"<div id='dialogo_alerta' class='modal0'>" + caja + "<div id='dialogo_alerta_contenido'></div><br>" +
				"<div align='center'><span class='boton b_azul' onClick='dialogo_alerta_cerrar()'>&nbsp;OK&nbsp;</span></div></div></div>\n" +

				"<div id='dialogo_error' class='modal0'>" + caja + "<div id='dialogo_error_contenido'></div><br>" +
				"<table align='center' cellspacing='10'><tr><td class='boton b_azul' onClick='dialogo_error_tratar()'>" + cli.g.lg(p.c(), "Enviar") + "</td>" +
				"<td class='boton b_negro' onClick='dialogo_error_cerrar()'>" + cli.g.lg(p.c(), "cerrar") + "</td></tr></table></div></div>\n" +

				"<div id='dialogo_mensaje' class='modal0' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'><div class='modal0-content'><div id='dialogo_mensaje_contenido'></div><br>" +
				"<div align='center'><span class='boton b_azul'>&nbsp;OK&nbsp;</span></div></div></div>\n" +

				// Aviso fijo del móvil mientras un navegador lo maneja (WebSocketServidor)
				(p.pd.cliente.equals("Cliente local") ? new Servidor().dialogo_no_tocar_fijo(p.c()) : "") +

				"<div id='dialogo_gps' class='modal0'>" + caja + "<div id='dialogo_gps_contenido'></div><br>" +
				"<div align='center'><span class='boton b_negro' onClick='" + cerrar + "; peticion(\"GPS. Coordenadas cancelar.XXUIUXX.evento.==.*Pulsación botón CANCELAR GPS.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
				cli.g.lg(p.c(), "cancelar") + "</span></div></div></div>\n" +

				menu(p.c(), "dialogo_menu_burguer", new String[] {
						"Pantalla_de_inicio", "fg_lanzar(\"home\", \"true\", \"" + p.donde + "\")",
						"Bases_datos", opcion(p.c(), "Pantalla BDs escoger"),
						"Tablas", opcion(p.c(), "TABLAS. Pantalla tablas.XXUIUXX.reset.==.true"),
						"Buscar", opcion(p.c(), "Pantalla buscador"),
						"archivos", "fg_lanzar(\"archivos\", \"true\", \"" + p.donde + "\")",
						"Etiquetas", opcion(p.c(), "Pantalla etiquetas"),
						"Servidor", opcion(p.c(), "Pantalla servidor on off"),
						"preferencias", opcion(p.c(), "Pantalla ajustes"),
						"menu", "dialogo_menu_burguer_2_nivel_mostrar()"}) +

				menu(p.c(), "dialogo_menu_burguer_empresa", new String[] {
						"Empresa", opcion(p.c(), "EMPRESA. Pantalla inicio"),
						"Clientes", opcion(p.c(), "EMPRESA. Clientes. Pantalla listado.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true"),
						"Empresa_Inventario_fisico", opcion(p.c(), "EMPRESA. Inventario"),
						"Importar", opcion(p.c(), "EMPRESA. Importar. Pantalla config"),
						"Bases_datos", opcion(p.c(), "Pantalla BDs escoger"),
						"archivos", "fg_lanzar(\"archivos\", \"true\", \"" + p.donde + "\")",
						"preferencias", opcion(p.c(), "Pantalla ajustes"),
						"menu", "dialogo_menu_burguer_2_nivel_mostrar()"}) +

				menu(p.c(), "dialogo_menu_burguer_2_nivel", new String[] {
						"ayuda", opcion(p.c(), "AYUDA. Pantalla ayuda"),
						"Personalizar", opcion(p.c(), "Pantalla personalizar"),
						"Colaborar", opcion(p.c(), "Pantalla colaborar"),
						"Estadisticas", opcion(p.c(), "Pantalla estadisticas"),
						"Actualizaciones", opcion(p.c(), "APP. Actualizaciones ver operacion inicio"),
						"Salir", opcion(p.c(), "APP. Salir de la app")}) +

				menu(p.c(), "dialogo_pruebas", new String[] {
						"Debug", opcion(p.c(), "DEBUG. Pantalla debug"),
						"Eventos", opcion(p.c(), "DEBUG. Pantalla debug eventos"),
						"Visores", opcion(p.c(), "DEBUG. Pantalla visores menu"),
						"Pruebas", opcion(p.c(), "Pantalla pruebas")}) +

				"<div id='dialogo_si_no' class='modal0'>" + caja + "<input type='hidden' id='dialogo_si_no_caso'><div id='dialogo_si_no_contenido'></div><br>" +
				"<table align='center' cellspacing='10'><tr><td class='boton b_verde' onClick='dialogo_si_no_tratar(\"Si\")'>" + cli.g.lg(p.c(), "si") + "</td>" +
				"<td class='boton b_negro' onClick='dialogo_si_no_tratar(\"No\")'>" + cli.g.lg(p.c(), "no") + "</td></tr></table></div></div>\n" +

				"<div id='dialogo_confirmar' class='modal0'>" + caja + "<div id='dialogo_confirmar_contenido'></div><br>" +
				"<table align='center' cellspacing='10'><tr>" +
				"<td class='boton b_verde' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\"); peticion(\"DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.*Pulsación botón SI DIALOGO CONFIRMAR.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "si") + "</td>" +
				"<td class='boton b_negro' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\"); peticion(\"DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.*Pulsación botón NO DIALOGO CONFIRMAR.XXUIUXX.respuesta.==.No.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "no") + "</td>" +
				"</tr></table></div></div>\n" +

				"<div id='dialogo_input' class='modal0'>" + caja + "<div id='dialogo_input_titulo' align='center'></div><br>" +
				"<table align='center'><tr><td><input type='text' id='dialogo_input_valor' class='input_bonito'></td>" +
				"<td class='boton_mini b_azul' id='dialogo_letras_numeros' onClick='dialogo_texto_tipo()'>ABC</td></tr></table><br>" +
				"<table align='center' cellspacing='10'><tr><td class='boton b_verde' onClick='dialogo_input_ok()'>&nbsp;OK&nbsp;</td>" +
				"<td class='boton b_negro' onClick='" + cerrar + "'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table></div></div>\n" +

				"<div id='dialogo_editar_texto' class='modal0'>" + caja + "<div id='dialogo_editar_texto_titulo' align='center'></div>" +
				"<span id='dialogo_editar_texto_campo_id' style='display:none'></span><br>" +
				"<textarea id='dialogo_editar_texto_in' class='input_bonito' rows='4' style='width:95%'></textarea><br>" +
				"<table align='center' cellspacing='10'><tr><td class='boton b_verde' onClick='guardar_editar_texto(); " + cerrar + "'>" + cli.g.lg(p.c(), "Guardar") + "</td>" +
				"<td class='boton b_negro' onClick='" + cerrar + "'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table></div></div>\n" +

				"<div id='dialogo_registro_llamar' class='modal0' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>" + caja +
				"<div align='center'><b id='dialogo_registro_llamar_numero'></b></div><br><table align='center'>" +
				"<tr><td>+</td><td><input type='text' id='dialogo_registro_llamar_prefijo' style='width:4em' value='" + cli.g.html_entities(cli.g.memo("prefijo_internacional")) + "'></td></tr>" +
				"<tr><td>" + cli.g.lg(p.c(), "Nombre") + "</td><td><input type='text' id='dialogo_registro_llamar_remite' value='" + cli.g.html_entities(cli.g.memo("whatsapp_remite")) + "'></td></tr></table><br>" +
				"<table align='center' cellspacing='10'><tr><td class='boton b_verde' onClick='fg_llamar_desde_registro()'>" + cli.g.lg(p.c(), "telefono") + "</td>" +
				"<td class='boton b_azul' onClick='fg_mensajeria_desde_registro(\"Whatsapp\")'>WhatsApp</td></tr></table></div></div>\n" +

				"<div id='dialogo_varios' class='modal0' onClick='dialogo_varios_cerrar()'>" + caja + "<div id='dialogo_varios_contenido'></div></div></div>\n" +
				"<div id='dialogo_sugerencias' style='display:none'></div>\n" +
				"<div id='dialogo_holder'></div>\n" +
				"<img id='img_cursor' src='graficos/mano_solida.png' style='position:absolute;display:none;width:2em;z-index:80'>\n";
		// Returns only this block of divs; pantalla_basica adds it to body.
		return html;
	}

	// Menú como el de la esquina (dialogo_fondo + dialogo_esq_sup_dcha), pero a la izquierda. opciones: texto (clave lg), JS
	private String menu(P p, String id, String[] opciones) {
		// Builds a full-screen background div holding a menu table. A click anywhere on the
		// background closes all dialogs.
		p.donde("Pantallas (menu)");
		Cli cli = Ser.cli[p.pd.cid];
		// The inline left:0.3em and right:auto move the dialogo_esq_sup_dcha box to the left side.
		// The colours come from Ser.menu_color_letra and Ser.menu_color_fondo.
		String html = "<div id='" + id + "' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
				"<table cellpadding='11em' cellspacing=0 class='dialogo_esq_sup_dcha' style='left:0.3em;right:auto;color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>\n";
		// opciones is a flat list of pairs: even indexes are lg keys and odd ones are JavaScript.
		// Four entries give two rows. An odd length makes opciones[i + 1] go out of bounds.
		for (int i = 0; i < opciones.length; i += 2) {
			// The row's click is not stopped, so it also bubbles up to the background div. The
			// menu therefore closes after the option's action runs.
			html += "<tr class='tr_boton' onClick='" + opciones[i + 1] + "'><td>" + cli.g.lg(p.c(), opciones[i]) + "</td></tr>\n";
		}
		return html + "</table></div>\n";
	}

	// desde_menu=true: SO marca el diálogo normal como cerrado
	private String opcion(P p, String peticion) {
		// The request name is repeated in the evento text. For example, "Pantalla ajustes" gives
		// peticion("Pantalla ajustes.XXUIUXX.evento.==.Pulsación opción MENU Pantalla
		// ajustes.XXUIUXX.desde_menu.==.true.XXUIUXX.donde.==." plus donde).
		return "peticion(\"" + peticion + ".XXUIUXX.evento.==.Pulsación opción MENU " + peticion + ".XXUIUXX.desde_menu.==.true.XXUIUXX.donde.==." + p.donde + "\")";
	}


	//******************************************  AYUDAS COMUNES  ******************************************

	private String script_inicio(P p) {
		// inicio() reports the load with html_cargado and the p.donde the caller last set. Screens
		// that need more in inicio() write their own script instead.
		return "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"}\n\n\n" +
				"</script>\n";
	}

	// Botón como los de BD.pantalla_BD_menu. peticion: nombre y variables, sin donde
	private String boton(P p, String clase, String peticion, String imagen, String texto) {
		// The donde variable is always added last. peticion must not contain single quotes,
		// because it sits inside a single-quoted onClick. The inner table puts the icon in a 2em
		// column and the text beside it.
		return "<td valign='middle' class='boton " + clase + "' onClick='peticion(\"" + peticion + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
				"<table align='center' style='width:100%'><tr>" +
				"<td align='center' style='width:2em'><img src='graficos/" + imagen + "' style='width:1.4em'></td>" +
				"<td class='b_interior_bl' align='center'>" + texto + "</td>" +
				"</tr></table></td>\n";
	}

	private String logo(P p) {
		// Shows the app name and version above the logo image.
		p.donde("Pantallas (logo)");
		Cli cli = Ser.cli[p.pd.cid];
		// The logo takes 32% of the width in portrait ("vertical") and 18% for any other
		// orientation value.
		String ancho = Device.pantalla_orientacion(p.c()).equals("vertical") ? "32" : "18";
		return "<br><div align='center'><span class='programa_version'>" + cli.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c()) + "</span></div><br><br>\n" +
				"<table width='" + ancho + "%' align='center'><tr><td><img src='imagenes/logo_easy2.png' style='width:100%'></td></tr></table><br>\n";
	}


	//******************************************  PANTALLAS  ******************************************

	// Pantalla de inicio según la BD activa: la de empresa, o la escogida para las BD genéricas (tablas o buscador)
	String pantalla_inicio(P p) {
		// Picks the first real screen, after a password check when one is set.
		p.donde("Pantallas (pantalla_inicio)");
		Cli cli = Ser.cli[p.pd.cid];
		// Ser.password_pedido is a single flag on Ser, not a per-client one. Until it is set, a
		// non-empty memo contra sends every start to the password screen.
		if (Ser.password_pedido == false && !cli.g.memo("contra").equals("")) return pantalla_password_pre(p.c());
		String html = "";
		try {
			// With no stored choice, generic databases start on the tables screen.
			String inicio = cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
			D.debug(p.ci(), "#pantinicio", "<u>ENTRANDO</u>. <b>BD tipo:</b> " + cli.bd_activa_tipo + ". <b>Pantalla inicio:</b> " + inicio);
			// A database of type business always uses the business start screen, whatever the memo
			// says. Only the exact value "Pantalla buscador" picks search; any other value shows
			// tables.
			if (cli.bd_activa_tipo.equals("business")) html = new Empresa().pantalla_inicio(p.c());
			else if (inicio.equals("Pantalla buscador")) html = new Buscar().pantalla_buscador(p.c());
			else html = cli.tb.pantalla_tablas_y_menu(p.c());
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}

	// Contenido con que arranca el navegador del PC (Cliente_web), antes de tener CID
	String pantalla_logo(P p) {
		// Does not read Ser.cli, because the browser has no CID yet at this point. It only shows
		// the logo and a loading image.
		p.donde("Pantallas (pantalla_logo)");
		return script_inicio(p.c()) + logo(p.c()) +
				"<div align='center'><img src='graficos/cargando.gif' style='width:3em'></div>\n";
	}

	String pantalla_logo_Easy_Database(P p) {
		p.donde("Pantallas (pantalla_logo_Easy_Database)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla logo";
		// A single EULA button below the app header and logo.
		ArrayList<String> botones = new ArrayList<String>();
		// The request has no donde here; boton adds it.
		botones.add(boton(p.c(), "b_azul", "Pantalla EULA sin botones.XXUIUXX.evento.==.Pulsación botón EULA", "copyright.png", "EULA"));
		return script_inicio(p.c()) + cab(p.c(), cli.g.app_nombre(), false) + logo(p.c()) +
				cli.g.tabla_html_botones(p.c(), 70, botones, 1, 5.0, "Logo");
	}

	/**
	 * Pide la contraseña de la app (G.password_pedir la manda si hay memo "contra"). Con contra en la
	 * petición la comprueba: si es la buena, sigue a la pantalla de inicio.
	 */
	String pantalla_password_pre(P p) {
		p.donde("Pantallas (pantalla_password_pre)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla password";
		// An empty contra means this is the first showing, so no check or error message.
		String contra = cli.g.valor(p.c(), "contra");
		String aviso = "";
		if (!contra.equals("")) {
			// Exact string comparison with the stored memo contra.
			if (contra.equals(cli.g.memo("contra"))) {
				// The flag has to be set before calling pantalla_inicio, whose gate would
				// otherwise send the request straight back here.
				Ser.password_pedido = true;
				D.debug(p.ci(), "#password", "Contraseña correcta");
				return pantalla_inicio(p.c());
			}
			// A wrong password shows the lg "error" text in red above the input and leaves the
			// flag unset.
			aviso = "<div align='center' style='color:#d00000'>" + cli.g.lg(p.c(), "error") + "</div><br>";
		}
		// Sin menú (SO lo vuelve a poner en la siguiente petición)
		Ser.boton_menu = false;
		// password_enviar reads the field with id_valor and places it inside a single-quoted
		// peticion string. The header removes back and home through ",-atras,-home,".
		return "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"\tdocument.getElementById('password_contra').focus();\n" +
				"}\n\n\n" +
				"function password_enviar() {\n" +
				"\tpeticion('Pantalla password.XXUIUXX.evento.==.*Pulsación botón OK CONTRASEÑA.XXUIUXX.contra.==.'+id_valor('password_contra')+'.XXUIUXX.donde.==." + p.donde + "');\n" +
				"}\n\n\n" +
				"</script>\n" +
				cab(p.c(), cli.g.app_nombre(), ",-atras,-home,", false) + logo(p.c()) + aviso +
				"<table align='center' cellspacing='10'><tr><td><input type='password' id='password_contra' class='input_bonito'></td>" +
				"<td class='boton b_verde' onClick='password_enviar()'>&nbsp;OK&nbsp;</td></tr></table>\n";
	}

	String pantalla_ayuda(P p) {
		// A menu of help-related buttons shown one per row.
		p.donde("Pantallas (pantalla_ayuda)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla ayuda";
		ArrayList<String> botones = new ArrayList<String>();
		// In order: web help, contact, collaborate, EULA and the logo screen. Each goes through
		// boton, which adds donde.
		botones.add(boton(p.c(), "b_ayuda", "AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón AYUDA WEB.XXUIUXX.proCorto.==.true", "help2.png", cli.g.lg(p.c(), "ayuda")));
		botones.add(boton(p.c(), "b_azul", "AYUDA. Pantalla contacto.XXUIUXX.evento.==.Pulsación botón CONTACTO", "enviar.png", cli.g.lg(p.c(), "Contacto")));
		botones.add(boton(p.c(), "b_azul", "Pantalla colaborar.XXUIUXX.evento.==.Pulsación botón COLABORAR", "partner.png", cli.g.lg(p.c(), "Colaborar")));
		botones.add(boton(p.c(), "b_azul", "Pantalla EULA sin botones.XXUIUXX.evento.==.Pulsación botón EULA", "copyright.png", "EULA"));
		botones.add(boton(p.c(), "b_azul", "Pantalla logo Easy Database.XXUIUXX.evento.==.Pulsación botón LOGO", "logo.png", cli.g.app_nombre()));
		return script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "ayuda"), false) + "<br>" +
				cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Ayuda");
	}

	String pantalla_contacto(P p) {
		// Contact options shown under the logo.
		p.donde("Pantallas (pantalla_contacto)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla contacto";
		ArrayList<String> botones = new ArrayList<String>();
		// The email button asks for sin_respuesta=Si.
		botones.add(boton(p.c(), "b_azul", "Email abrir datos basicos.XXUIUXX.evento.==.*Pulsación botón EMAIL CONTACTO.XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si", "enviar.png", "Email"));
		botones.add(boton(p.c(), "b_ayuda", "AYUDA. Pagina web ver.XXUIUXX.evento.==.*Pulsación botón AYUDA WEB.XXUIUXX.proCorto.==.true", "help2.png", cli.g.lg(p.c(), "ayuda")));
		return script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "Contacto"), false) + logo(p.c()) +
				cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Contacto");
	}

	String pantalla_colaborar(P p) {
		// Rating and sharing options.
		p.donde("Pantallas (pantalla_colaborar)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla colaborar";
		ArrayList<String> botones = new ArrayList<String>();
		// The rating button is the "Opinar" request.
		botones.add(boton(p.c(), "b_verde", "Opinar.XXUIUXX.evento.==.*Pulsación botón OPINAR.XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si", "favorito.png", cli.g.lg(p.c(), "Opinar")));
		botones.add(boton(p.c(), "b_azul", "Compartir informacion.XXUIUXX.evento.==.Pulsación botón COMPARTIR", "compartir_negro.png", cli.g.lg(p.c(), "Compartir_informacion")));
		return script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "Colaborar"), false) + "<br>" +
				cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Colaborar");
	}

	// Texto de la app para mandar por la vía que escoja el usuario (Device.compartir_enviar), copiar o enviar por email
	String pantalla_compartir_informacion(P p) {
		// The textarea can be edited, and its current text is sent at click time.
		p.donde("Pantallas (pantalla_compartir_informacion)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla compartir informacion";
		// mensaje is a suffix that goes inside a single-quoted JavaScript string. The
		// '+js_string(id_valor('compartir_mensaje'))+' part closes that literal to insert the
		// textarea text when the button is clicked.
		String mensaje = ".XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si.XXUIUXX.mensaje.==.'+js_string(id_valor('compartir_mensaje'))+'.XXUIUXX.donde.==." + p.donde;
		ArrayList<String> botones = new ArrayList<String>();
		// These cells are raw td elements rather than boton() output, because they call the local
		// compartir() function instead of peticion directly.
		botones.add("<td class='boton b_verde' onClick='compartir(\"Compartir enviar\")'>" + cli.g.lg(p.c(), "Compartir") + "</td>");
		botones.add("<td class='boton b_azul' onClick='compartir(\"Copy 2 clipboard\")'>" + cli.g.lg(p.c(), "Copy_clipboard") + "</td>");
		botones.add("<td class='boton b_azul' onClick='compartir(\"Email enviar\")'>Email</td>");
		// compartir("Email enviar") sends "Email enviar.XXUIUXX.evento.==.*Pulsación botón Email
		// enviar.XXUIUXX.modo.==.compartir" followed by mensaje. All three buttons share this one
		// function and differ only in the request name.
		return "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"}\n\n\n" +
				"function compartir(peti) {\n" +
				"\tpeticion(peti+'.XXUIUXX.evento.==.*Pulsación botón '+peti+'.XXUIUXX.modo.==.compartir" + mensaje + "');\n" +
				"}\n\n\n" +
				"</script>\n" +
				cab(p.c(), cli.g.lg(p.c(), "Compartir_informacion"), false) + "<br>" +
				"<div align='center'><textarea id='compartir_mensaje' class='input_bonito' rows='5' style='width:90%'>" +
				cli.g.html_entities(cli.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c())) + "</textarea></div><br>" +
				cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Compartir");
	}

	String pantalla_estadisticas(P p) {
		// Shows usage counters as label/value rows.
		p.donde("Pantallas (pantalla_estadisticas)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla estadisticas";
		// The array holds pairs of lg key and value. Counters missing from the memos show "0".
		// Instalacion has no default, so an empty memo shows an empty cell. Bases_datos is counted
		// live with BDs_total.
		String[] datos = {
				"Instalacion", cli.g.memo("fecha_hora_instalacion"),
				"Version", Device.ed_version_get_nombre(p.c()),
				"Actualizaciones", cli.g.memo("actualizaciones", "0"),
				"Bases_datos", "" + Ser.bd.BDs_total(p.c()),
				"Busquedas", cli.g.memo("buscados", "0"),
				"Lector_QR", cli.g.memo("Lector_QR_contador", "0"),
				"NFC", cli.g.memo("NFC_contador", "0"),
				"Servidor", cli.g.memo("servidor_arrancado", "0"),
				"Backup", cli.g.memo("bd_backups_cont", "0"),
				"Errores_enviados", cli.g.memo("errores_enviados", "0")};
		String html = script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "Estadisticas"), false) +
				"<br><table align='center' cellspacing='0' cellpadding='6'>\n";
		// i moves in steps of 2, so i % 4 gives 0, 2, 0, 2…, which alternates the rows between
		// td_par and td_impar.
		for (int i = 0; i < datos.length; i += 2) {
			html += "<tr class='" + (i % 4 == 0 ? "td_par" : "td_impar") + "'><td><b>" + cli.g.lg(p.c(), datos[i]) + ":</b></td><td align='right'>" + datos[i + 1] + "</td></tr>\n";
		}
		return html + "</table>\n";
	}

	/**
	 * Viene tras HTTP.pantalla_conectando_servidor_internet. Pide al servidor de noticias la última versión
	 * (queda en memo actualizacion_disponible) y muestra la instalada y, si hay otra, el botón a la tienda.
	 */
	String pantalla_actualizaciones(P p) {
		// Shows the installed version and, when the memo says so, an update button.
		p.donde("Pantallas (pantalla_actualizaciones)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla actualizaciones";
		// The memo actualizacion_disponible is read right after this call. Whatever value it holds
		// at that moment decides which branch is shown.
		new HTTP().noticias_obtener_del_servidor_th(p.c(), "Actualizaciones");
		String html = script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "Actualizaciones"), false) + logo(p.c());
		// Only the exact text "true" shows the button. That button sends the same "Opinar" request
		// as the rating button in pantalla_colaborar.
		if (cli.g.memo("actualizacion_disponible").equals("true")) {
			ArrayList<String> botones = new ArrayList<String>();
			botones.add(boton(p.c(), "b_verde", "Opinar.XXUIUXX.evento.==.*Pulsación botón ACTUALIZAR.XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si", "update_blanco.png", cli.g.lg(p.c(), "Actualizacion_disponible")));
			html += cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Actualizar");
		} else {
			html += "<div align='center'>" + cli.g.lg(p.c(), "Ultima_version") + "</div>\n";
		}
		return html;
	}

	// Operaciones sobre un campo numérico de los resultados que se ven (Campos.pantalla_campos_numericos)
	String pantalla_operaciones(P p) {
		// Runs one aggregate query over the rows that match the current results filter.
		p.donde("Pantallas (pantalla_operaciones)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla operaciones";
		String html = "";
		try {
			// The field to summarise comes from the request.
			String campo_id = cli.g.valor(p.c(), "campo_id");
			String tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
			// An empty condition becomes "(1)", so WHERE stays valid and matches every row.
			String condi = cli.f_res.condi[cli.f_res.nivel].equals("") ? "(1)" : cli.f_res.condi[cli.f_res.nivel];
			// Quotes the field name as an SQL identifier by doubling its inner double quotes: a"b
			// becomes "a""b".
			String campo = "\"" + campo_id.replace("\"", "\"\"") + "\"";
			// For field precio and condition "(1)", the query is SELECT COUNT("precio") AS n,
			// SUM(...) AS suma, AVG AS media, MIN AS minimo, MAX AS maximo FROM tabla_<id> WHERE
			// (1).
			String sql = "SELECT COUNT(" + campo + ") AS n, SUM(" + campo + ") AS suma, AVG(" + campo + ") AS media, MIN(" + campo + ") AS minimo, MAX(" + campo + ") AS maximo" +
					" FROM tabla_" + tabla_id + " WHERE " + condi;
			D.debug(p.ci(), "#operaciones", "<b>Campo ID:</b> " + campo_id + ". <b>SQL:</b> " + sql);
			Cursor c = Ser.bd.sql_res(p.c(), sql);
			// An aggregate without GROUP BY returns exactly one row, so moving to the first row is
			// enough.
			c.moveToFirst();
			// Pairs of lg label and result column alias, read in that order for the rows.
			String[] datos = {"Registros", "n", "Total", "suma", "Media", "media", "Minimo", "minimo", "Maximo", "maximo"};
			// The header title is the table's presenter and the subtitle is the field's presenter.
			html = script_inicio(p.c()) + cab(p.c(), cli.f_res.tabla_pre[cli.f_res.nivel], cli.campos.campo_datos(p.c(), tabla_id, campo_id).presentador, "", false) +
					"<br><table align='center' cellspacing='0' cellpadding='8'>\n";
			for (int i = 0; i < datos.length; i += 2) {
				// With no matching rows, COUNT gives 0 and the other aggregates give NULL, which
				// is shown as an empty cell.
				String valor = c.getString(c.getColumnIndex(datos[i + 1]));
				html += "<tr class='" + (i % 4 == 0 ? "td_par" : "td_impar") + "'><td><b>" + cli.g.lg(p.c(), datos[i]) + ":</b></td><td align='right'>" + (valor == null ? "" : valor) + "</td></tr>\n";
			}
			html += "</table>\n";
			c.close();
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}

	String pantalla_obras(P p) {
		// A placeholder screen with a warning icon.
		p.donde("Pantallas (pantalla_obras)");
		Cli cli = Ser.cli[p.pd.cid];
		// Sets pantalla_actual to "Obras", unlike the "Pantalla …" names used by the other
		// screens.
		cli.pantalla_actual = "Obras";
		return script_inicio(p.c()) + cab(p.c(), cli.g.lg(p.c(), "En_construccion"), false) +
				"<br><br><div align='center'><img src='graficos/warning.png' style='width:4em'><br><br>" + cli.g.lg(p.c(), "En_construccion") + "</div>\n";
	}

	String pantalla_pruebas(P p) {
		// Debug screen with one black button per test request.
		p.donde("Pantallas (pantalla_pruebas)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla pruebas";
		// Each string is used as the request name and also as the button text.
		String[] pruebas = {"DEBUG. Pantalla pruebas 1", "DEBUG. Pantalla pruebas 2", "PRUEBAS. Proceso largo", "Test velocidad 1",
				"DEBUG. Pantalla WebSocket cliente", "DEBUG. Pantalla obras", "DEBUG. Error provocar"};
		ArrayList<String> botones = new ArrayList<String>();
		for (String prueba : pruebas) {
			// The button's event text is built from the same test string as its request name.
			botones.add(boton(p.c(), "b_negro", prueba + ".XXUIUXX.evento.==.Pulsación botón " + prueba, "tools_negro.png", prueba));
		}
		return script_inicio(p.c()) + cab(p.c(), "Pruebas", false) + "<br>" +
				cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Pruebas");
	}

	// Clientes del WebSocket (debug)
	String pantalla_websocket_cliente(P p) {
		// Debug table of the WebSocket clients.
		p.donde("Pantallas (pantalla_websocket_cliente)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla WebSocket cliente";
		String html = script_inicio(p.c()) + cab(p.c(), "WebSocket", false) +
				"<br><div align='center'><b>Servidor:</b> " + Ser.webSocketServidor + ". <b>Puerto:</b> " + Ser.webSocket_servidor_puerto + "</div><br>\n" +
				"<table align='center' cellspacing='0' cellpadding='6'><tr class='titulo2'><td>CID</td><td>IP</td><td>Tipo</td><td>UCID</td><td>WebSocket</td></tr>\n";
		// Empty slots in Ser.cli_websocket are skipped. A client without a socket shows "-"
		// instead of a remote address.
		for (int i = 0; i < Ser.cli_websocket.length; i++) {
			WebSocket_cliente w = Ser.cli_websocket[i];
			if (w == null) continue;
			html += "<tr><td>" + w.cliente_cid + "</td><td>" + w.cliente_ip + "</td><td>" + w.cliente_tipo + "</td><td>" + w.cliente_ucid + "</td><td>" + (w.webSocket == null ? "-" : w.webSocket.getRemoteSocketAddress()) + "</td></tr>\n";
		}
		return html + "</table>\n";
	}

	// Antes de lanzar una búsqueda avanzada guardada que pide un valor al usuario
	String pantalla_boton_custom_pre(P p) {
		// Asks for a value before running a saved advanced search.
		p.donde("Pantallas (pantalla_boton_custom_pre)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla boton custom pre";
		// inicio() puts the focus on texto_buscar. The title is cli.f_ba.ba_pre, and the search
		// button passes cli.f_ba.ba_id to fg_busqueda_avanzada.
		return "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"\tdocument.getElementById('texto_buscar').focus();\n" +
				"}\n\n\n" +
				"</script>\n" +
				cab(p.c(), cli.f_ba.ba_pre, false) + "<br>" +
				"<table align='center' cellspacing='10'><tr><td><input type='text' id='texto_buscar' class='input_bonito' placeholder='" + cli.g.lg(p.c(), "Valor") + "'></td>" +
				"<td class='boton b_verde' onClick='fg_busqueda_avanzada(\"" + cli.f_ba.ba_id + "\")'>" + cli.g.lg(p.c(), "Buscar") + "</td></tr></table>\n";
	}


	//******************************************  DIÁLOGOS  ******************************************

	void dialogo_normal_abierto_set(P p, boolean abierto) {
		// Records whether a normal dialog is open.
		p.donde("Pantallas (dialogo_normal_abierto_set)");
		// This is one global flag on Ser. The textarea and calendar dialogs set it to true only
		// for the local client.
		Ser.dialogo_normal_abierto = abierto;
		D.debug(p.ci(), "#dialogo", "<b>Diálogo normal abierto:</b> " + abierto);
	}

	/**
	 * Sí del diálogo confirmar: repite la petición que lo pidió (guardada en cli.p_dialogo_confirmar), que
	 * ahora sigue adelante. Con respuesta=No la olvida, para que la próxima vez se vuelva a preguntar.
	 */
	String dialogo_confirmar_SI(P p) {
		// Handles the request sent by both buttons of dialogo_confirmar.
		p.donde("Pantallas (dialogo_confirmar_SI)");
		Cli cli = Ser.cli[p.pd.cid];
		boolean local = p.pd.cliente.equals("Cliente local");
		// With nothing stored there is nothing to repeat: the local client gets "" and the web
		// client gets "OK".
		if (cli.p_dialogo_confirmar == null) return local ? "" : "OK";
		// The NO button sends this same request with respuesta=No. Clearing the stored request
		// means the original action will ask again the next time.
		if (cli.g.valor(p.c(), "respuesta").equals("No")) {
			D.debug(p.ci(), "#confirmar", "Confirmación <b>NO</b>");
			cli.p_dialogo_confirmar = null;
			return local ? "" : "OK";
		}
		D.debug(p.ci(), "#confirmar", "Confirmado. <b>Repito:</b> " + cli.p_dialogo_confirmar.pd.variables);
		// Swaps this request's variables for the stored ones and runs them through SO.peticion
		// again, so the original screen or action produces the response.
		p.pd.variables = cli.p_dialogo_confirmar.pd.variables;
		// The repeated request's result is returned to the web client, which draws it.
		String ret = new SO().peticion(p.c());
		// En el cliente local esa petición ya puso su respuesta en pantalla
		return local ? "" : ret;
	}

	// Petición "Dialogo input textarea mostrar": peticion_sig recibe variable y valor
	String dialogo_input_textarea(P p) {
		// Builds the text dialog from request variables.
		p.donde("Pantallas (dialogo_input_textarea)");
		Cli cli = Ser.cli[p.pd.cid];
		// Any tipo other than "numero" gives a multi-line textarea.
		String tipo = cli.g.valor(p.c(), "tipo").equals("numero") ? "numero" : "textarea";
		// Passes js_string as false, so the value is sent as typed, without js_string.
		return dialogo_textarea(p.c(), tipo, cli.g.valor(p.c(), "peticion_sig"), cli.g.valor(p.c(), "variable"), cli.g.valor(p.c(), "presentador"),
				cli.g.valor(p.c(), "contenido"), cli.g.valor(p.c(), "sug_tabla_id"), cli.g.valor(p.c(), "sug_campo_id"), false, false);
	}

	// Edición de un campo del registro (Campos.campo_editar_dialogo_mostrar): "Campo actualizar valor" deshace js_string
	String dialogo_input_textarea(P p, String tipo, String peticion, String variable, String titulo, String contenido, String sug_tabla_id, String sug_campo_id, boolean ficheros) {
		// Used for editing a record field.
		p.donde("Pantallas (dialogo_input_textarea) 1");
		// Passes js_string as true, so the value is sent through js_string and "Campo actualizar
		// valor" can undo it.
		return dialogo_textarea(p.c(), tipo, peticion, variable, titulo, contenido, sug_tabla_id, sug_campo_id, ficheros, true);
	}

	/**
	 * Diálogo de texto (tipo "textarea") o número (tipo "numero"). OK manda peticion con variable y valor.
	 * En el cliente local trae el micrófono (6666) y el lector QR (897, desde "Pantallas (dialogo_input_textarea) 2"),
	 * que vuelven por texto_poner(). Con tabla y campo de sugerencias, al escribir pide sugerencias.
	 */
	private String dialogo_textarea(P p, String tipo, String peticion, String variable, String titulo, String contenido, String sug_tabla_id, String sug_campo_id, boolean ficheros, boolean js_string) {
		// Builds the text or number dialog and its dialogo_inicio and OK scripts.
		p.donde("Pantallas (dialogo_input_textarea)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		try {
			D.debug(p.ci(), "#textarea", "<b>Tipo:</b> " + tipo + ". <b>Petición:</b> " + peticion + ". <b>Variable:</b> " + variable + ". <b>Sugerencias:</b> " + sug_tabla_id + "/" + sug_campo_id + ". <b>Ficheros:</b> " + ficheros);
			// Marks the normal dialog as open, for the local client only.
			if (p.pd.cliente.equals("Cliente local")) dialogo_normal_abierto_set(p.c(), true);
			String sugerir = "";
			// Suggestions are turned on only when both the table id and the field id are
			// non-empty. Each key-up sends the field's current value as buscar, added in with
			// "+this.value+" inside the request string.
			if (!sug_tabla_id.equals("") && !sug_campo_id.equals("")) {
				sugerir = " onKeyUp='peticion(\"Sugerencias dialogo input textarea.XXUIUXX.evento.==.*Tecla en DIALOGO TEXTO.XXUIUXX.proCorto.==.true.XXUIUXX.hilo.==.true" +
						".XXUIUXX.sug_tabla_id.==." + sug_tabla_id + ".XXUIUXX.sug_campo_id.==." + sug_campo_id + ".XXUIUXX.buscar.==.\"+this.value+\".XXUIUXX.donde.==." + p.donde + "\")'";
			}
			// The number and textarea versions share the id dialogo_textarea_valor, so
			// dialogo_textarea_ok reads either one. inputmode='decimal' asks for a numeric
			// keyboard. The content is escaped with html_entities in both versions.
			String campo = tipo.equals("numero")
					? "<input type='text' inputmode='decimal' id='dialogo_textarea_valor' class='input_bonito' style='width:90%' value='" + cli.g.html_entities(contenido) + "'" + sugerir + ">"
					: "<textarea id='dialogo_textarea_valor' class='input_bonito' rows='5' style='width:90%'" + sugerir + ">" + cli.g.html_entities(contenido) + "</textarea>";
			String extras = "";
			// The microphone and QR buttons are added only for the local client.
			if (p.pd.cliente.equals("Cliente local")) {
				extras += "<td class='boton b_azul' onClick='peticion(\"Boton hablar.XXUIUXX.evento.==.*Pulsación icono MICROFONO DIALOGO TEXTO.XXUIUXX.proCorto.==.true.XXUIUXX.request_code.==.6666.XXUIUXX.donde.==." + p.donde + "\")'>&#127908;</td>" +
						"<td class='boton b_azul' onClick='peticion(\"Escaner QR abrir.XXUIUXX.evento.==.*Pulsación icono QR DIALOGO TEXTO.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.Pantallas (dialogo_input_textarea) 2\")'><img src='graficos/qr.png' style='width:1.2em'></td>";
			}
			if (ficheros) {
				// The file-import button closes every dialog before sending its request.
				extras += "<td class='boton b_azul' onClick='" + "fg_dialogos_todos_cerrar(0, \"" + p.donde + "\"); peticion(\"ARCHIVOS. Archivo importar a campo operacion inicio.XXUIUXX.evento.==.*Pulsación botón ARCHIVO DIALOGO TEXTO.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Importar_archivo") + "</td>";
			}
			// The "DIALOGO:" prefix marks a dialog response. peticion and variable go through
			// cli.g.js because they sit inside a single-quoted JavaScript literal. The OK button
			// reads the value, closes the dialogs, then sends peticion with variable and valor,
			// wrapping the value in js_string when js_string is true.
			html = "DIALOGO:\n<div id='dialogo_textarea' class='modal0'>\n<div class='modal0-content' onClick='fg_no_propagar_click(event)'>\n" +
					"<div align='center'><b>" + titulo + "</b></div><br>\n" +
					"<div align='center'>" + campo + "<div id='dialogo_textarea_sugerencias'></div></div><br>\n" +
					"<table align='center' cellspacing='10'><tr>" + extras + "</tr></table>\n" +
					"<table align='center' cellspacing='10'><tr><td class='boton b_verde' onClick='dialogo_textarea_ok()'>&nbsp;OK&nbsp;</td>" +
					"<td class='boton b_negro' onClick='fg_dialogos_todos_cerrar(0, \"" + p.donde + "\")'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table>\n" +
					"</div></div>\n\n" +
					"<script id='javascript_dialogo'>\n" +
					"function dialogo_inicio() {\n" +
					"\tdocument.getElementById('dialogo_textarea').style.display = 'block';\n" +
					"\tg_dialogo_abierto_cual = 'dialogo textarea';\n" +
					"\tdocument.getElementById('dialogo_textarea_valor').focus();\n" +
					"}\n\n\n" +
					"function dialogo_textarea_ok() {\n" +
					"\tvar valor = document.getElementById('dialogo_textarea_valor').value;\n" +
					"\tfg_dialogos_todos_cerrar(0, '" + p.donde + "');\n" +
					"\tpeticion('" + cli.g.js(peticion) + ".XXUIUXX.evento.==.*Pulsación botón OK DIALOGO TEXTO.XXUIUXX.variable.==." + cli.g.js(variable) +
					".XXUIUXX.valor.==.'+" + (js_string ? "js_string(valor)" : "valor") + "+'.XXUIUXX.donde.==." + p.donde + "');\n" +
					"}\n\n\n" +
					"</script>\n";
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}

	// Sugerencias del diálogo de texto: valores distintos del campo de sugerencias que empiezan por lo escrito
	String js_sug_dialogo_input_textarea(P p) {
		// Answers the key-up requests from the text dialog with a JavaScript command.
		p.donde("Pantallas (js_sug_dialogo_input_textarea)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		try {
			String tabla_id = cli.g.valor(p.c(), "sug_tabla_id");
			// Uses the same identifier quoting as pantalla_operaciones: inner double quotes are
			// doubled.
			String campo = "\"" + cli.g.valor(p.c(), "sug_campo_id").replace("\"", "\"\"") + "\"";
			String buscar = cli.g.valor(p.c(), "buscar");
			// An empty buscar runs no query and leaves html as "", so the suggestion box is
			// emptied.
			if (!buscar.equals("")) {
				// BD_ini runs before BD.db[cli.bd_id_trabajo] is used.
				Ser.bd.BD_ini(p.c());
				// The typed text is bound as a parameter. "Ma" with values Madrid, Marbella and Ma
				// lists Madrid and Marbella in ascending order: != drops the exact match, and the
				// list stops at 8.
				Cursor c = BD.db[cli.bd_id_trabajo].rawQuery("SELECT DISTINCT " + campo + " AS sug FROM tabla_" + tabla_id +
						" WHERE (" + campo + " LIKE ?) AND (" + campo + " != ?) ORDER BY 1 LIMIT 8", new String[] {buscar + "%", buscar});
				while (c.moveToNext()) {
					// Clicking a suggestion copies its innerText into the field and empties the
					// list.
					html += "<div class='autocomplete-list' onClick='document.getElementById(\"dialogo_textarea_valor\").value = this.innerText; fg_id_html(\"dialogo_textarea_sugerencias\", \"\")'>" +
							cli.g.html_entities(c.getString(0)) + "</div>";
				}
				c.close();
			}
			D.debug(p.ci(), "#sug", "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo:</b> " + campo + ". <b>Buscar:</b> " + buscar);
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		// Returns a "JS:" command. html goes through cli.g.js because it is placed inside a
		// single-quoted literal.
		return "JS: fg_id_html('dialogo_textarea_sugerencias', '" + cli.g.js(html) + "')";
	}

	// Sugerencias de la caja de búsqueda: las del historial (Lab)
	String js_sug_texto_buscar(P p) {
		p.donde("Pantallas (js_sug_texto_buscar)");
		// Passes the work to Lab, which builds the search box suggestions.
		return Lab.div_sugerencias_para_input(p.c());
	}

	// Petición "Dialogo calendario mostrar": peticion_sig recibe variable y valor (milisegundos)
	String dialogo_calendario_mostrar(P p) {
		// Builds the calendar from request variables.
		p.donde("Pantallas (dialogo_calendario_mostrar)");
		Cli cli = Ser.cli[p.pd.cid];
		// The argument order differs from the variable names: contenido is passed as millis, and
		// variable comes last.
		return dialogo_calendario(p.c(), cli.g.valor(p.c(), "peticion_sig"), cli.g.valor(p.c(), "presentador"), cli.g.valor(p.c(), "contenido"), cli.g.valor(p.c(), "variable"));
	}

	// Calendario de Fecha.calendario_plantilla_html; lo mueven las funciones del calendario de js/ed.js
	String dialogo_calendario(P p, String peticion, String titulo, String millis, String variable) {
		// Builds the calendar dialog and the script that sets it up.
		p.donde("Pantallas (dialogo_calendario)");
		Cli cli = Ser.cli[p.pd.cid];
		// A null or non-integer millis becomes "", so "abc" is passed to the template as an empty
		// date.
		if (millis == null || !G.cadena_es_entero(millis)) millis = "";
		// Ser.calendario_abierto is set for every client, while the normal-dialog flag is set only
		// for the local client.
		Ser.calendario_abierto = true;
		if (p.pd.cliente.equals("Cliente local")) dialogo_normal_abierto_set(p.c(), true);
		D.debug(p.ci(), "#calendario", "<b>Petición:</b> " + peticion + ". <b>Variable:</b> " + variable + ". <b>Fecha:</b> " + millis);
		// The memo comparison is written into the script as the literal true or false.
		// dialogo_inicio stores the request and variable for the calendar script, writes the title
		// into calendario_presentador, paints today and shows the dialog.
		return "DIALOGO:\n<div id='dialogo_calendario' class='modal0'>\n<div class='modal0-content' onClick='fg_no_propagar_click(event)'>\n" +
				Fecha.calendario_plantilla_html(p.c(), millis) +
				"</div></div>\n\n" +
				"<script id='javascript_dialogo'>\n" +
				"function dialogo_inicio() {\n" +
				"\tcalendario_peticion = '" + cli.g.js(peticion) + "';\n" +
				"\tcalendario_variable = '" + cli.g.js(variable) + "';\n" +
				"\tcalendario_amer = " + cli.g.memo("cf_calendario_amer").equals("true") + ";\n" +
				"\tfg_id_html('calendario_presentador', '" + cli.g.js(titulo) + "');\n" +
				"\tcalendario_pintar_hoy();\n" +
				"\tdocument.getElementById('dialogo_calendario').style.display = 'block';\n" +
				"\tg_dialogo_abierto_cual = 'calendario';\n" +
				"}\n\n\n" +
				"</script>\n";
	}

}//Pantallas
