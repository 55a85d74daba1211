/*
 * Builds the HTML screens for a local database server and turns that server on and off. The server
 * is made of a high-priority `Servidor_run` thread and a `WebSocketServidor`. `ED_server_encender`
 * zeroes the traffic counters, reads the local IP, sets `Ser.servidor_activo`, starts the thread
 * and then the WebSocket server. `ED_server_apagar` closes the shared static `serverSocket` and
 * clears the flag. Both return the on/off screen, whose buttons send these same two requests with
 * `pantalla=true`. The settings screen stores a URL, and the connecting screen uses that URL after
 * checking that it is reachable.
 */
package com.selvaria.easy_database;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

public class Servidor {
	/**
	 * Shared by all instances. `ED_server_apagar` accepts it being null, closes it when set and
	 * always sets it back to null.
	 */
	static ServerSocket serverSocket;

	// Texto plano para insertar en HTML
	private static String html_texto(String texto) {
		// A null input gives an empty string, so memorized values can be added to the page without
		// a check.
		if (texto == null) return "";
		StringBuilder sb = new StringBuilder(texto.length());
		// Each character is handled once, so an '&' produced by an earlier replacement is never
		// escaped again; for example "a<b & c" becomes "a&lt;b &amp; c".
		for (char ch : texto.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	// Texto plano para insertar en una cadena JavaScript
	private static String js_texto(String texto) {
		// A null input gives an empty string. The result is meant to sit inside a quoted
		// JavaScript literal, in either single or double quotes.
		if (texto == null) return "";
		StringBuilder sb = new StringBuilder(texto.length());
		for (char ch : texto.toCharArray()) {
			switch (ch) {
			// The backslash must be doubled first, or an input backslash would join the escape
			// added for a following quote.
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			// '<', '>' and '&' become hex escapes so that a value such as "</script>" cannot end
			// the script element that holds the string.
			case '<': sb.append("\\x3C"); break;
			case '>': sb.append("\\x3E"); break;
			case '&': sb.append("\\x26"); break;
			// A raw line break is not allowed inside a JavaScript string literal, so CR and LF are
			// written as escapes.
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	String dialogo_no_tocar_fijo(P pc) {
		pc.donde("Servidor (dialogo_no_tocar_fijo)");
		Cli cli = Ser.cli[pc.pd.cid];	
		String codigo_html;

		// Width rule: a web client that is not a mobile browser gets 100 minus twice the side
		// strip minus 4 percent; with a strip of 10 that is 76%. Every other client gets 100%.
		// Both flags are compared as strings.
		codigo_html = 
			"<div id='dialogo_mensaje_fijo' class='modal_fijo'>\n" +
			"<table class='modal0-content-mensaje'" + (pc.pd.cliente.equals("Cliente web") && pc.pd.esNavegadorMovil.equals("false") ? " width='" + (100-Cli.cliente_web_ancho_franja_lateral*2-4) + "%'" : " width='100%'") + "><tr><td><br>" +
			"<table align='center' style='table-layout:fixed;word-wrap:break-word;max-width:90%'><tr><td valign='top' align='center' style='width:2.3em'><img src='graficos/logo.png' style='width:2.2em'></td><td align='center'>Easy Database</td></tr></table><br>" +
			"<br>" +
			"<table align='center' width='100%' style='table-layout:fixed;word-wrap:break-word;'><tr><td valign='top' align='center' style='width:10em'><img src='graficos/no_tocar.png' style='width:6em'></td></tr>" +
			"<tr><td align='center' style='font-size:120%' id='dialogo_mensaje_contenido'><br><br>" + cli.g.lg(pc.c(), "Cliente_web_conectado") + "</td></tr></table>" +
			"<br></td></tr></table>\n" +
			"</div>\n";

		return codigo_html;
	}
	
	
	// Apagar el servidor
	String ED_server_apagar(final P pc) {
		pc.donde("Servidor (ED_server_apagar)");
		Cli cli = Ser.cli[pc.pd.cid];

		// When the flag is already false, nothing is closed and only a debug line is written.
		if (Ser.servidor_activo) {
			try {
				cli.d.log_server_html(pc.c(), "Apagando el servidor.");
				D.debug(pc.ci(), "#sera", "<u>ENTRANDO</u>. <b>serverSocket:</b> " + serverSocket);
				if (serverSocket != null) {
					D.debug(pc.ci(), "#server", "Apagando el servidor");
					serverSocket.close();
				} else {
					D.debug(pc.ci(), "#server", "serverSocket: NULL");
				}
				// The reference is cleared even when it was already null, so a later start begins
				// from a clean state.
				serverSocket = null;

				// If `close` throws, the catch block runs instead, leaving `servidor_activo` true
				// and `serverSocket` unchanged.
				Ser.servidor_activo = false;
				
				// Dejar de mantener la pantalla encendida
				Device device = new Device();
				device.pantalla_mantener_encendida(pc.c(), false);

				// Icono Servidor en negro
				AA.aa.jrun(pc.c(), "fg_id_font_color('id_span_servidor', 'black')");

				D.debug(pc.ci(), "#sera", "Apagado");
			} catch (Exception e) {
				D.debug(pc.ci(), "#sera", "No he podido cerrar el serverSocket");
				D.error_Exception(pc.c(), e, false, "#ser");
				cli.d.log_server_html(pc.c(), "Error al apagar el servidor.");
			}
		} else {
			D.debug(pc.ci(), "#sera", "El servidor NO está activo");
		}

		// The on/off screen is returned in every case, including a failed close or a server that
		// was already off.
		return pantalla_ED_servidor_on_off(pc.c());
	}
	
	

	// Encender el servidor
	String ED_server_encender(final P pc) {
		pc.donde("Servidor (ED_server_encender)");
		Cli cli = Ser.cli[pc.pd.cid];

		try {
			// Resetear contadores
			Ser.ed_server_peticion_in = 0;
			Ser.ed_server_peticion_in_bytes = 0;					
			Ser.ed_server_respuesta_out = 0;
			Ser.ed_server_respuesta_out_bytes = 0;
			Ser.servidor_IP_red_local = Device.IP_red_local(pc.c());
			// An empty IP means there is no usable local network. The server is not started, and
			// the user gets a message plus a log line.
			if (!Ser.servidor_IP_red_local.equals("")) {
				D.debug(pc.ci(), "#ed_server", "Arrancando el servidor");
				cli.d.log_server_html(pc.c(), "Arrancando el servidor. <b>Servidor IP:</b> " + Ser.servidor_IP_red_local + ":" + Ser.servidor_puerto);
				// Estadísticas
				cli.g.memo_mas_1("servidor_arrancado");
				// Arrancar el hilo del servidor
				Ser.servidor_activo = true;
				Th.servidor = new Thread(new Servidor_run());

				// Alta prioridad
				Th.servidor.setPriority(Thread.MAX_PRIORITY);
				Th.servidor.start();

				// Arranca el Websocket servidor
				cli.d.log_server_html(pc.c(), "Arrancando el WebsocketServer");
				// The WebSocket server starts after the HTTP thread. It uses its own port and
				// address lookup, and it can fail quietly even though the thread is running.
				this.ED_server_websocket_encender(pc.c());

				D.debug(pc.ci(), "#ed_server", "Arrancado el servidor");
				// The screen is returned only when the request has `pantalla=true`, as the on/off
				// button sends. Other callers get an empty string.
				if (cli.g.valor(pc.c(), "pantalla").equals("true")) return pantalla_ED_servidor_on_off(pc.c());
			} else {
				D.debug(pc.ci(), "#ed_server", "<b>IP es NULL</b>");
				Device.mensaje(pc.c(), cli.g.lg(pc.c(), "Servidor") + " " + cli.g.lg(pc.c(), "error"));
				cli.d.log_server_html(pc.c(), "Arrancando el servidor. <b>IP es NULL</b>");
			}
		} catch (Exception e) {
			// Any exception is logged and an empty string is returned. The flag may already be
			// true at that point.
			D.error_Exception(pc.c(), e, false);
		}

		return "";
	}
	
	// Encender el servidor websocket
	void ED_server_websocket_encender(final P pc) {
		pc.donde("AA (ED_server_websocket_encender)");
		
		InetAddress inetAddress = Device.getInetAddress();
		
		// Without an address the method returns early, leaving any earlier WebSocket server as it
		// was.
		if (inetAddress == null) {
			D.debug(pc.ci(), "#ed_server #websocket1", "<b>ERROR. inetAddress es NULL</b>");
			return;
		}

		// Parar el servidor WebSocket anterior, que sigue avisando con el servidor apagado
		if (Ser.webSocketServidor != null) {
			try {
				// An interrupted `stop` is only logged. The reference is dropped either way, so a
				// new server always replaces it.
				Ser.webSocketServidor.stop();
			} catch (InterruptedException e) {
				D.error_Exception(pc.c(), e, false);
			}
			Ser.webSocketServidor = null;
		}

		// Servidor WebSocket
		Ser.webSocketServidor = new WebSocketServidor(pc.c(), new InetSocketAddress(inetAddress.getHostAddress(), Ser.webSocket_servidor_puerto));
		Ser.webSocketServidor.start();
		D.debug(pc.ci(), "#ed_server #websocket1", "Arrancando servidor WebSocket. <b>IP:</b> " + inetAddress + ". <b>Puerto:</b> " + Ser.webSocket_servidor_puerto + ". <b>webSocketServidor:</b> " + Ser.webSocketServidor);
			
		return;
	}


	String pantalla_ED_servidor_conectando(final P pc) {
		pc.donde("Servidor (pantalla_ED_servidor_contectando)");
		Cli cli = Ser.cli[pc.pd.cid];		
		String campo = "", html = "", url, aux_ssid;

		cli.pantalla_actual = "BD servidor descargar config";
		// A URL sent in the request is memorized. Without one, the last memorized URL is used.
		url = cli.g.valor(pc.c(), "url");

		// Memorizar la URL
		if (!url.equals("")) cli.g.memo_in("ed_servidor_url", url);
		else url = cli.g.memo("ed_servidor_url");

		// Comprobaciones previas a conectarnos
		// Control de errores: faltan datos
		if (url.equals("")) return "ALERTA:<b>" + cli.g.lg(pc.c(), "Faltan_datos") + ": URL.</b>";
		// Comprobar si la URL existe
		if (!new HTTP().url_comprobar(pc.c(), url)) return "ALERTA:<b>" + html_texto(url) + "</b><br><br>" + cli.g.lg(pc.c(), "url_problem"); 

		// Vamos a la pantalla
		D.debug(pc.ci(), "#desc #dow #pan", "<u>ENTRANDO</u>. <b>p.pd.variables:</b> " + pc.pd.variables + ". " + D.variables_debug(pc.c()));
		// The page script sends one request string as soon as it loads. Fields are separated by
		// ".XXUIUXX." and each key is split from its value by ".==.". The URL goes through
		// `js_texto` because it sits inside a single-quoted JavaScript string.
		campo = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"	peticion('HTTP. ED servidor pido BDs descargables.XXUIUXX.evento.==.*JavaScript. Pidiendo BDs DESCARGABLES: " + js_texto(url) + ".XXUIUXX.peticion_para_ED_servidor.==.SERVIDOR. BDs descargables.XXUIUXX.peticion_sig.==.SERVIDOR. Pantalla BDs descargables.XXUIUXX.donde.==." + pc.donde + "');\n" +
				"}\n\n\n</script>\n\n\n" +
				cli.pant.cab(pc.c(), cli.g.lg(pc.c(), "Bases_datos_descargables"), false) + "<br><br>";

		// Mensaje si estamos encendidos WiFi o Ethernet
		aux_ssid = Device.getSSID(pc.c());
		// Añadir el tipo de red
		html += campo +
				"<div align='center'>" + 
				(aux_ssid.equals("") || aux_ssid.contains("unknow") ? "" : "<b>SSID:</b> " + html_texto(aux_ssid)) +
				new Device().get_tipo_red(pc.c()) + "</div><br>";

		campo =
			"<div align='center'>" + 
			"<b>" + cli.g.lg(pc.c(), "Servidor_conectando") + ":</b> " + html_texto(url) + "..." +
			"</div>";

		html += campo;

		return html;
	}
	
	
	// Menú para los ajustes de las BDs descargables
	static String pantalla_ED_servidor_ajustes(final P pc) {
		pc.donde("Servidor (pantalla_ED_servidor_ajustes)");
		Cli cli = Ser.cli[pc.pd.cid];
		String html;		

		D.debug(pc.ci(), "", "<u>ENTRANDO</u>");
		// The field is given focus only on a first visit, when no URL is memorized yet.
		html = 	"<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"	html_cargado(0, '" + pc.donde + "');\n" +
				"	actualizar();\n";
		// Foco en la caja de texto si no hay URL memorizada
		if (cli.g.memo("ed_servidor_url").equals("")) html += "	document.getElementById('input_url').focus();\n";
		// `actualizar` copies the input into the button label through `textContent`, so typed text
		// is never read as HTML. The label is hidden while the input is empty.
		html += "}\n\n\n" +
				"function actualizar() {\n" +
				"	aux = document.getElementById('input_url').value;\n" +
				"	document.getElementById('url_copia').textContent = aux;\n" +
				"	if (document.getElementById('url_copia').textContent != '') {\n" +
				"		fg_id_ver('url_copia', '" + pc.donde + ". actualizar');\n" +
				"		document.getElementById('input_url').focus();\n" +
				"	} else {\n" +
				"		fg_id_ocultar('url_copia');\n" +
				"	}\n" +
				"}\n\n\n" +
				"function conectar_al_ed_servidor() {\n" +
				"	var url = document.getElementById('input_url').value;\n" +
				"	if (url != '') {\n" +
				"		peticion(\"SERVIDOR. Pantalla ED servidor conectando.XXUIUXX.evento.==.*Pulsación botón URL ED SERVIDOR.XXUIUXX.caso.==.BDs descargables.XXUIUXX.url.==.\"+url+\".XXUIUXX.donde.==." + pc.donde + "\");\n" +
				"	}\n" +
				"}\n\n\n" +
				"function poner(que) {\n" +
				"	var obj = document.getElementById('input_url');\n" +
				"	obj.value += que;\n" +
				"	actualizar();\n" +
				"}\n\n\n" +
				"function url_borrar(cual) {\n" +
				"	window.JsDevice." + "JsURL_borrar(cual);\n" +
				"}\n\n\n" +
				"function url_input_borrar() {\n" +
				"	document.getElementById('input_url').value = '';\n" +
				"	document.getElementById('input_url').focus();\n" +
				"	actualizar();\n" +
				"}\n\n\n" +
				"</script>\n\n\n";

		// The three quick buttons append fixed fragments to the input through `poner`. The input
		// starts with the memorized URL, HTML-escaped because it sits inside a single-quoted
		// attribute.
		html += cli.pant.cab(pc.c(), cli.g.lg(pc.c(), "ed_servidor_conectarse"), false) +
				"<br><table align='center' cellspacing='7'><tr>\n" +
				"<td class='boton b_tablas' onClick='poner(\"http://\")'>http://</td>\n" +
				"<td class='boton b_tablas' onClick='poner(\"192.168.\")'>192.168.</td>\n" +
				"<td class='boton b_tablas' onClick='poner(\":8080\")'>:8080</td>\n" +
				"</tr></table><br>\n" +
				// Caja de texto
				"<table align='center'><tr>\n" +
				"<td>URL: <input type='text' style='width:13em' id='input_url' class='input_bonito' placeholder='" + cli.g.lg(pc.c(), "url") + "' value='" + html_texto(cli.g.memo("ed_servidor_url")) + "' onkeyup='actualizar()'></td>\n" +
				"<td onClick='url_input_borrar()' style='cursor:pointer'><img src='graficos/borrar_negro.png' style='width:1.3em'></td>\n" +
				"</tr></table><br>\n" +
				// Intentar conectar
				"<br><table align='center'><tr><td class='boton b_azul' onClick='conectar_al_ed_servidor()'><table align='center'>" +
				"<tr><td class='b_interior_bl' id='url_copia'></td><td style='vertical-align: middle;' align='center' style='width:1.2em'><img src='graficos/next.png' style='width:1em'></td></tr></table></td></tr></table><br>\n" +
				Web.pie(pc.c());

		return html;
	}
	

	// Pantalla con el boton para encender y apagar el servidor
	String pantalla_ED_servidor_on_off(final P pc) {
		String html = "", cadena, variable, valor, aux_ssid;
		ArrayList<String> botonera = new ArrayList<String>();

		pc.donde("Servidor (pantalla_ED_servidor_on_off)");
		Cli cli = Ser.cli[pc.pd.cid];

		try {
			// Reiniciar todo si se pide
			if (cli.g.valor(pc.c(), "reset").equals("true")) cli.inicio_todo(pc.c(), true);

			// Ejecutar variable
			variable = cli.g.valor(pc.c(), "variable");
			valor = cli.g.valor(pc.c(), "valor");
			D.debug(pc.ci(), "#servidor_on_off", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);			

			// Resetear contadores o guardar el presentador
			if (!variable.equals("")) {			
				switch (variable) {
				case "contadores_reset":
					Ser.ed_server_peticion_in = 0;
					Ser.ed_server_peticion_in_bytes = 0;
					Ser.ed_server_respuesta_out = 0;
					Ser.ed_server_respuesta_out_bytes = 0;
					break;
				case "servidor_presentador":
					cli.g.memo_in("servidor_presentador", valor);
					break;
				}
			}

			String ip_red_local = Device.IP_red_local(pc.c());
			String servidor_URL = "http://" + ip_red_local + ":" + Ser.servidor_puerto;

		    D.debug(pc.ci(), "#ed_server", "AQUI 111. <b>Servidor serverSocket:</b> " + serverSocket + ". <b>Servidor activo:</b> " + Ser.servidor_activo + ". <b>Servidor URL:</b> " + servidor_URL);


			// Gráfico de servidor activo
			cadena = "<img src='graficos/share_blink.gif' style='width:1.3em'>";

			// Casilla presentador
			html = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
					"   html_cargado(0, '" + pc.donde + "');\n" +
					"}\n\n\n</script>\n\n\n" +
					cli.pant.cab(pc.c(), cli.g.lg(pc.c(), "Servidor"), ",menu,home,", false) + 										
					"<br><br><table align='center' width='95%'>" +
					"<tr style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ SERVIDOR NOMBRE" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla servidor on off" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(pc.c(), "Servidor") + ".XXUIUXX." + "contenido" + ".==." + cli.g.jsp(cli.g.memo("servidor_presentador")) + ".XXUIUXX." + "variable" + ".==." + "servidor_presentador" + ".XXUIUXX." + "donde" + ".==." + pc.donde + "\")'><td" +
					" align='center' style='word-wrap:break-word;'><b>" + cli.g.lg(pc.c(), "Servidor") + ":</b> " + Ser.lapiz_icono + "<br>" +
					"<span class='editable'>" + html_texto(cli.g.memo("servidor_presentador")) + "</span>" +
					"</td></tr></table><br>";			

			// El servidor está ENCENDIDO
			// URL del servidor
			if (Ser.servidor_activo)
				html += "<div id='server_ip' align='center'><b>URL:</b> " + servidor_URL + "</div>" + "<br><br>";


			// Botón servidor ON/Off
			D.debug(pc.ci(), "#ed_server", "<b>Servidor activo:</b> " + Ser.servidor_activo);
			// There is only one button, picked by the flag. Both choices send `pantalla=true`, so
			// turning the server on or off returns to this screen.
			if (!Ser.servidor_activo) {
				// El servidor está APAGADO
				botonera.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"SERVIDOR. Servidor encender.XXUIUXX.evento.==.*Pulsación botón SERVIDOR ENCENDER.XXUIUXX.proCorto.==.true.XXUIUXX.pantalla.==.true.XXUIUXX.donde.==." + pc.donde + "\")'><table align='center'><tr>" +
						"<td align='center' style='width:2.1em'><img src='graficos/turn_on.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(pc.c(), "ed_servidor_encender") + "</td></tr></table></td>");
			} else {
				// El servidor está encendido
				botonera.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"SERVIDOR. Servidor apagar.XXUIUXX.evento.==.*Pulsación botón APAGAR EL SERVIDOR.XXUIUXX.proCorto.==.true.XXUIUXX.pantalla.==.true.XXUIUXX.donde.==." + pc.donde + "\")'><table align='center'><tr>" +
						"<td align='center' style='width:2.1em'><img src='graficos/turn_on.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(pc.c(), "ed_servidor_apagar") + "</td></tr></table></td>");
			}

			// PINTAR EL BOTÓN/ES ON-OFF
			html += cli.g.tabla_html_botones(pc.c(), 80, botonera, 1, 5.0, "Servidor");			

			// CONTADORES
			html += "<br><table align='center' cellspacing='28'><tr>" +
					"<td>";
			// The blinking LED, request and response counts, byte totals and reset icon appear
			// only while the server is running. Their span ids let the page update them in place.
			if (Ser.servidor_activo) {
				// Peticiones y bytes
				html += 
						("<table align='center' width='90%'><tr><td align='center' valign='middle' width='20%'><span id='servidor_led' align='center'>" + (Ser.servidor_activo ? cadena : "") + "&nbsp;&nbsp;&nbsp;</td><td width='60%'>") +
						"<table width='100%'>" +
						"<tr><td style='font-size:80%'>" + Ser.FLECHA_ABAJO + "<span id='ed_server_peticion_in' style='font-size:1.1em'>" + Ser.ed_server_peticion_in + " (" + cli.archivos.bytes_2_GB(Ser.ed_server_peticion_in_bytes) + ")" + "</td></tr>" +
						"<tr><td style='font-size:80%'>" + Ser.FLECHA_ARRIBA + "<span id='ed_server_respuesta_out' style='font-size:1.1em'>" + Ser.ed_server_respuesta_out + " (" + cli.archivos.bytes_2_GB(Ser.ed_server_respuesta_out_bytes) + ")" + "</td></tr>" +
						"</table>" +
						"</td><td width='20%' onClick='peticion(\"Pantalla servidor on off" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón Pantalla servidor ON" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "variable" + ".==." + "contadores_reset" + ".XXUIUXX." + "donde" + ".==." + pc.donde + "\")'" + " style='cursor:pointer'><img src='graficos/borrar_" + Ser.icono_coletilla + ".png' style='width:1.6em'></td></tr>" +
						"</table>";
			}
			
			html+= "</td>" + 
				"</tr></td></tr></table>" +
				"<br>";
			
			// Aviso de si WiFi o Ethernet
			aux_ssid = Device.getSSID(pc.c());
			// Añadir el tipo de red 
			html += "<div align='center'>" + (aux_ssid.equals("") || aux_ssid.contains("unknow") ? "" : "<b>SSID:</b> " + html_texto(aux_ssid)) + new Device().get_tipo_red(pc.c()) + "</div><br>"; 
		 
			// Supervisión del servidor
			html += "<div id='terminal'></div>";
		} catch (Exception e) {
			// On error the HTML built so far is still returned, so a partial screen may be shown.
			D.error_Exception(pc.c(), e, false);
		}

		return html;
	}

}
