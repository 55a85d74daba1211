/*
 * Builds, as one Java string, the client-side JavaScript sent to a page: global variables first,
 * then helper functions for dialogs, requests, WebSocket links, text escaping and formatting.
 * basico fills var_basicas, appends the output of variables_globales (which reads that list), then
 * appends each function's source. At generation time it picks one of two request transports: the
 * device bridge window.JsDevice for a local client that is not under remote control, or
 * XMLHttpRequest plus keyboard shortcuts otherwise. Requests travel as key/value pairs joined by
 * '.==.' and separated by '.XXUIUXX.'; the generated peticion builds them, and valor and
 * var_existe read them back. Replies from AJAX and from the WebSocket both go to
 * servidor_respuesta_tratar, which acts on a text prefix.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;

/**
 * The only state is var_basicas. basico replaces it on each call and variables_globales reads it,
 * so variables_globales sees the list from the latest basico call on this instance.
 */
public class JavaScript {

    /**
     * Names of six per-page globals. Each becomes a JavaScript variable g_<name> set to '' in
     * variables_globales, and the generated reset() empties them again. basico fills the list
     * before it calls variables_globales; on a fresh instance where basico has not run, the loop
     * in variables_globales would hit a null list and throw NullPointerException.
     */
    ArrayList<String> var_basicas;

	/**************************************************************************************************************
	*	Javascript (basico)
	*************************************************************************************************************/
	String basico(P proceso, boolean remoto) {
        // Returns the whole script text. remoto does two things: it turns off the device-bridge
        // transport, and it makes inicio_pre also start inicio_control_remoto every 2000 ms.
        proceso.donde("JavaScript (basico)");

		Cli cli = Ser.cli[proceso.pd.cid]; 
		// A new list on each call, so building a second script on the same instance does not
		// repeat the six names.
		var_basicas = new ArrayList<String>();
		var_basicas.add("archivo");
		var_basicas.add("path");
		var_basicas.add("operacion");
		var_basicas.add("campo_id");
		var_basicas.add("campo_tipo");
		var_basicas.add("tabla_id");
		// Local client not under remote control: requests go through the device bridge
		boolean local = proceso.pd.cliente.equals("Cliente local");
		// Remote control overrides the client type: with remoto true, the web branch at the end is
		// emitted even for a local client. The dialog helpers below test proceso.pd.cliente
		// directly, so in that case they still emit their JsDevice calls.
		if (remoto) local = false;
		D.debug(proceso.ci(), "#basico", "<u>ENTRANDO</u>. <b>CID:</b> "+proceso.pd.cid+". <b>Control remoto:</b> "+remoto+". <b>Cliente local:</b> "+local);
		StringBuilder salida = new StringBuilder();
        // Globals go first because the functions below read them (url, ajax_request, g_cid, g_ws,
        // ip_servidor). The call must also come after the list above is filled, because
        // variables_globales loops over var_basicas.
        salida.append(variables_globales(proceso.c()));


		//---------------------------------- incio_basico
		salida.append("function inicio_basico() {\n");
		// The only startup step: it reads the page font size into webview_font_size and, for a
		// local client, passes it to the device.
		salida.append("	font_size_get();\n");
		salida.append("}\n\n\n");	

		//---------------------------------- fg_actualizacion
		salida.append("function fg_actualizacion(url) {\n");
		// Two kinds of concatenation mix here. The Java expression proceso.donde is placed as
		// literal text when the script is built. '+url+' is JavaScript concatenation, evaluated
		// when the function runs. Most request strings below use the same mix. proCorto.==.true
		// makes peticion skip the busy indicator.
		salida.append("	peticion('APP. Actualizacion descargar.XXUIUXX.evento.==.*Pulsación botón ACTUALIZACION DESCARGAR.XXUIUXX.proCorto.==.true.XXUIUXX.url.==.'+url+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("}\n\n\n");

		//---------------------------------- fg_archivo_descargar
		salida.append("function fg_archivo_descargar(url) {\n");
		salida.append("	peticion('ARCHIVOS. Archivo descargar internet.XXUIUXX.evento.==.*Pulsación botón ARCHIVO DESCARGAR.XXUIUXX.proCorto.==.true.XXUIUXX.url.==.'+url+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("}\n\n\n");

		//---------------------------------- fg_bytes_unidad
		salida.append("function fg_bytes_unidad(cantidad) {\n");
		// Divides by 1024 at most three times and stops at GB, so a size of 5000 GB comes out as
		// '5000 GB' rather than moving to a larger unit.
		salida.append("	unidad = ' bytes';\n");
		salida.append("	if (cantidad >= 1024) {\n");
		salida.append("		unidad = ' KB';\n");
		salida.append("		cantidad /= 1024;\n");
		salida.append("		if (cantidad >= 1024) {\n");
		salida.append("			unidad = ' MB';\n");
		salida.append("			cantidad /= 1024;\n");
		salida.append("			if (cantidad >= 1024) {\n");
		salida.append("				unidad = ' GB';\n");
		salida.append("				cantidad /= 1024;\n");
		salida.append("			}\n");
		salida.append("		}\n");
		salida.append("	}\n");
		// Results that are not whole numbers keep one decimal. 1536 becomes 1.5 and returns '1.5
		// KB'; 2048 returns '2 KB'; 500 returns '500 bytes'. toFixed returns a string, which is
		// then joined with the unit.
		salida.append("	if (cantidad != Math.round(cantidad)) {\n");
		salida.append("		cantidad = cantidad.toFixed(1);\n");
		salida.append("	}\n");
		salida.append("	return cantidad + unidad;\n");
		salida.append("}\n\n\n");

		//---------------------------------- click
		salida.append("function click(x, y) {");
		// Fakes a click at window point (x, y). The event carries the values as screen coordinates
		// but is sent to whatever element document.elementFromPoint finds at that point. If no
		// element is there, el is null and dispatchEvent throws.
		salida.append("var ev = new MouseEvent('click', {");
		salida.append("'view': window,");
		salida.append("'bubbles': true,");
		salida.append("'cancelable': true,");
		salida.append("'screenX': x,");
		salida.append("'screenY': y");
		salida.append("});");

		salida.append("var el = document.elementFromPoint(x, y);");
		salida.append("el.dispatchEvent(ev);");
		salida.append("}");

		//---------------------------------- fg_cursor
		salida.append("function fg_cursor(cal, xi, yi, maxX, maxY, x_ajuste, y_ajuste, mensaje) {\n");
		// Maps a point given on a 0..maxX by 0..maxY grid onto this window. 'Calibracion' only
		// computes screen/xi and screen/yi ratios into locals and logs them. 'Mano' also clicks
		// the element under the mapped point. With an empty mensaje, the cursor image is shown
		// there and hidden 3000 ms later by fg_cursor_quitar. With a mensaje, only the message
		// dialog opens.
		salida.append("	var cursor = document.getElementById('img_cursor');\n");
		salida.append("	if (cal == 'Calibracion') {\n");
		salida.append("		var g_factor_x = screen.width/xi;\n");
		salida.append("		var g_factor_y = screen.height/yi;\n");
		salida.append("		console.log('#screen1. Calibración: '+g_factor_x+'    '+g_factor_y);\n");
		salida.append("	} else {\n");
		salida.append("		var g_factor_x = window.innerWidth/maxX;\n");
		salida.append("		var g_factor_y = window.innerHeight/maxY;\n");
		// Worked example: xi=540, maxX=1080, innerWidth=360 gives a factor of 1/3, so x =
		// round(180 + x_ajuste). The adjustment is added after scaling, so it is in window pixels.
		salida.append("		x = Math.round((xi * g_factor_x) + x_ajuste);\n");
		salida.append("		y = Math.round((yi * g_factor_y) + y_ajuste);\n");
		salida.append("		console.log('fg_cursor. #screen1. '+xi+' '+maxX+' '+x);");
		salida.append("		if (cal == 'Mano') {\n");
		salida.append("			var cual = document.elementFromPoint(x, y);");
		salida.append("			cual.click();");
		salida.append("		}\n");
		salida.append("		if (mensaje == '') {\n");
		salida.append("  			cursor.style.left = x+'px';\n");
		salida.append("  			cursor.style.top = y+'px';\n");
		salida.append("			cursor.style.display = 'block';\n");
		salida.append("			setTimeout(fg_cursor_quitar, 3000);\n");
		salida.append("		} else {\n");
		salida.append("			dialogo_mensaje_mostrar(mensaje);\n");
		salida.append("		}\n");
		salida.append("	}\n");
		salida.append("}\n");		


		//---------------------------------- fg_cursor_quitar
		salida.append("function fg_cursor_quitar() {\n");
		salida.append("	var cursor = document.getElementById('img_cursor');\n");
		salida.append("	cursor.style.display = 'none';\n");
		salida.append("}\n");


		//---------------------------------- fg_no_propagar_click
		salida.append("function fg_no_propagar_click(e) {\n");
		// Older browsers pass no event argument and expose it as window.event. cancelBubble covers
		// those browsers; stopPropagation is the standard path, called only where it exists.
		salida.append("	if (!e) e = window.event;\n");
		salida.append("	e.cancelBubble = true;\n");
		salida.append("	if (e.stopPropagation) {\n");
		salida.append("		e.stopPropagation();\n");
		salida.append("	}\n");
		salida.append("}\n");


		//---------------------------------- tiempo_inicio
		salida.append("function tiempo_inicio() {\n");
		salida.append("	tiempo_ini = new Date().getTime();\n");
		salida.append("}\n\n\n");
		

		//---------------------------------- fg_archivo_download
		salida.append("function fg_archivo_download(path_archivo, hacer) {\n");
		// Builds a query string for the server's download mode and opens url?variables in a new
		// window. The browser receives the file response directly instead of going through
		// peticion. encodeURI keeps spaces and non-ASCII characters in the path valid in the URL.
		salida.append("	variables = 'modo.==.archivo_descargar_999.XXUIUXX.path_archivo.==.'+encodeURI(path_archivo)+'.XXUIUXX.hacer.==.'+hacer+'.XXUIUXX.donde.==."+proceso.donde+"'");
		salida.append(";\n	window.open(url+'?'+variables);\n}\n\n\n");


		//---------------------------------- fg_lanzar
		salida.append("function fg_lanzar(que, inicio, donde) {\n");
		// Acts on que; any other value only writes the log line. 'debug' uses the build-time
		// proceso.donde, while the other three cases pass the caller's donde. 'home' also sends
		// memoria_borrar true and forwards inicio.
		salida.append("	console.log('#8989. Lanzar algo');\n");
		salida.append("	switch(que) {\n");
		salida.append("		case 'archivos':\n");
		salida.append("			console.log('#petiweb. Lanzar archivos.');\n");
		salida.append("			peticion('ARCHIVOS. Pantalla buscador archivos.XXUIUXX.evento.==.Pulsación opción ARCHIVOS.XXUIUXX.inicio_todo.==.'+inicio+'.XXUIUXX.donde.==.'+donde);\n");
		salida.append("			break;\n");
		salida.append("		case 'debug':\n");
		salida.append("			console.log('#petiweb. Lanzar debug.');\n");
		salida.append("			peticion(\"DEBUG. Pantalla debug.XXUIUXX.evento.==.PRUEBAS. Proceso largo.XXUIUXX.donde.==."+proceso.donde+"\");\n");
		salida.append("			break;\n");
		salida.append("		case 'escaner_qr':\n");
		salida.append("			console.log('#petiweb. Lanzar Escaner QR.');\n");
		salida.append("			peticion('Pantalla inicio.XXUIUXX.evento.==.*JavaScript. Lanzar ESCANER QR.XXUIUXX.donde.==.'+donde);\n");
		salida.append("			break;\n");
		salida.append("		case 'home':\n");
		salida.append("			console.log('#petiweb. Lanzar HOME. Donde: '+donde);\n");
		salida.append("			peticion('Pantalla inicio.XXUIUXX.evento.==.*JavaScript. Lanzar HOME.XXUIUXX.memoria_borrar.==.true.XXUIUXX.inicio.==.'+inicio+'.XXUIUXX.donde.==.'+donde);\n");
		salida.append("			break;\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");


		//---------------------------------- ayuda_off_quitar
		salida.append("function ayuda_off_quitar(cual) {\n");
		// Hides the help window at once, then tells the server which one (cual) was dismissed,
		// without the busy indicator.
		salida.append("	fg_id_ocultar(cual);\n");
		salida.append("	peticion('AYUDA. Ayuda flotante off.XXUIUXX.evento.==.*JavaScript. Pulsación icono <b>X</b> en VENTANA AYUDA: '+cual+'.XXUIUXX.proCorto.==.true.XXUIUXX.cual.==.'+cual+'.XXUIUXX.donde.==."+proceso.donde+". function ayuda_off_quitar()');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_busqueda_avanzada
		salida.append("function fg_busqueda_avanzada(ba_id) {\n");
		// The search text stays '' when the page has no texto_buscar field; obj_existe guards that
		// lookup. The text is inserted raw, so a value containing the separators would split into
		// extra pairs.
		salida.append("	var buscar = '';\n");
		salida.append("	var obj_buscar = document.getElementById('texto_buscar');\n");
		salida.append("	if (obj_existe(obj_buscar)) {\n");
		salida.append("		buscar = obj_buscar.value;\n");
		salida.append("	}\n");
		salida.append("	peticion('BA. Buscar.XXUIUXX.evento.==.*Pulsación botón BUSQUEDA AVANZADA.XXUIUXX.ba_id.==.'+ba_id+'.XXUIUXX.buscar.==.'+buscar+'.XXUIUXX.inicio.==.true.XXUIUXX.donde.==."+proceso.donde+". function fg_busqueda_avanzada()');\n");
		salida.append("}\n\n\n");


		//---------------------------------- f_copiar_al_portapapeles
		salida.append("function f_copiar_al_portapapeles(input_id) {\n");
		salida.append("	var copyText = document.getElementById(input_id);\n");
		salida.append("	copyText.select();\n");
		// Selects up to 99999 characters of the field's value, which covers inputs where select()
		// alone does not set a selection. execCommand('copy') then copies whatever is selected.
		salida.append("	copyText.setSelectionRange(0, 99999);\n");
		salida.append("	document.execCommand(\"copy\");\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_cancelar
		salida.append("function fg_cancelar() {\n");
		// The cancel button is hidden before the busy indicator and the request, so it cannot be
		// pressed again while the cancel request is in flight.
		salida.append("	fg_id_ocultar('boton_cancelar');\n");
		salida.append("	ocupado('"+
			cli.g.lg(proceso.c(), "cancelar")+"...', 1, 'fg_cancelar');\n");
		salida.append("	peticion('Cancelar proceso.XXUIUXX.proceso_cancelar.==.true.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_ir_a
		salida.append("function fg_ir_a(punt) {\n");
		salida.append("	var input = document.getElementById('dialogo_ir_a_input');\n");
		// -10 means "use the number typed in the go-to dialog", which is sent unchanged. Any other
		// value is treated as 1-based and turned into a 0-based pointer, so fg_ir_a(5) sends
		// puntero 4.
		salida.append("	if (punt == -10) {\n");
		salida.append("		punt = input.value;\n");
		salida.append("	} else {\n");
		salida.append("		punt = punt - 1;\n");
		salida.append("	}\n");
		salida.append("	peticion('Resultados pagina.XXUIUXX.evento.==.*Pulsación IR A <b>'+punt+'</b>.XXUIUXX.puntero.==.'+punt+'.XXUIUXX.donde.==."+proceso.donde+". function fg_ir_a()');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_webSocket_crear
		salida.append("function fg_webSocket_crear() {\n");
		salida.append("	if ('WebSocket' in window) {\n");

		// Connects to ip_servidor, which variables_globales fills from the server's host IP, on
		// the WebSocket port fixed when the script is built.
		salida.append("		var websocket_url = 'ws://'+ip_servidor+':"+Ser.webSocket_servidor_puerto+"';\n");
		salida.append("		console.log('#websocket. WebSocket CREAR. URL: '+websocket_url+'.');\n");
		salida.append("		g_ws = new WebSocket(websocket_url);\n");

		// On error, shows the server-problem message and asks for a new attempt. onclose also
		// calls the retry, but fg_webSocket_crear_reintentar allows only one pending retry timer,
		// so the two calls do not open two sockets.
		salida.append("		g_ws.onerror = function() {\n");
		salida.append("			dialogo_mensaje_mostrar('<b>"+cli.g.memo("servidor_presentador")+"</b><br><br>"+cli.g.lg(proceso.c(), "Servidor_problema")+"');\n");
		salida.append("			fg_webSocket_crear_reintentar();\n");
		salida.append("		};\n");

		salida.append("		g_ws.onopen = function() {\n");
		salida.append("		};\n");

		salida.append("		g_ws.onmessage = function (evt) {\n");
		salida.append("			var tratado = false;\n");
		salida.append("			var received_msg = evt.data;\n");
		salida.append("			console.log('#websocket. Recibiendo INFORMACION.');\n");
		// A message of the form 'CID:<id>' sets this page's connection id: 'CID:42' sets g_cid to
		// '42' and reports it to the server. The web peticion adds g_cid to each request. Any
		// other message is handled like an AJAX reply.
		salida.append("			if (received_msg.substring(0,4) == 'CID:') {\n");
		salida.append("				tratado = true;\n");
		salida.append("				g_cid = received_msg.substring(4);\n");
		salida.append("				console.log('#websocket. CID: '+g_cid+'.');\n");
		salida.append("				peticion('Pantalla inicio.XXUIUXX.evento.==.*JavaScript. Recibo el CID: <b>'+g_cid+'</b>.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("			}\n");
		salida.append("			if (!tratado) servidor_respuesta_tratar(received_msg);\n");
		salida.append("		};\n");

		salida.append("		g_ws.onclose = function() {\n");
		// After a close, g_cid is emptied, so requests sent while disconnected carry an empty cid.
		// The warning waits 1000 ms. Its handle is kept so clearTimeout can cancel it; in this
		// script that happens in the control socket's onopen.
		salida.append("			g_cid = '';\n");
		salida.append("			g_webSocket_avisar_cerrado = setTimeout(fg_webSocket_cerrado_avisar, 1000);\n");
		salida.append("			fg_webSocket_crear_reintentar();\n");
		salida.append("		};\n");

		salida.append("	} else {\n");
		salida.append("		alert('¡WebSocket NO soportado - WebSocket not supported!');\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_webSocket_cerrado_avisar
		salida.append("function fg_webSocket_cerrado_avisar() {\n");
		salida.append("	dialogo_mensaje_mostrar('<b>"+cli.g.memo("servidor_presentador")+"</b><br><br>"+cli.g.lg(proceso.c(), "Servidor_problema")+"');\n");
		salida.append("}\n");


		//---------------------------------- fg_webSocket_crear_reintentar
		salida.append("function fg_webSocket_crear_reintentar() {\n");
		// While g_ws_reintento holds a timer handle, further calls return at once. The timer sets
		// the handle back to null before reconnecting, so if the new socket fails it can schedule
		// the next attempt 2000 ms later.
		salida.append("	if (g_ws_reintento != null) return;\n");
		salida.append("	g_ws_reintento = setTimeout(function(){ g_ws_reintento = null; fg_webSocket_crear(); }, 2000);\n");
		salida.append("}\n");

		//---------------------------------- f_webSocket_control_crear
		salida.append("function f_webSocket_control_crear(ip) {\n");
		salida.append("	if ('WebSocket' in window) {\n");

		// A second connection, separate from g_ws, to a control server at the given ip; the ip is
		// first passed to the device bridge. It has no retry: onclose just sets g_ws_control to
		// null.
		salida.append("		window.JsDevice.JsIP_servidor_control(ip);\n");
		salida.append("		g_ws_control = new WebSocket('ws://'+ip+':"+Ser.webSocket_servidor_puerto+"');\n");
		salida.append("   	console.log('#websocket99. OJO a ver en que red estas. ¡WebSocket soportado!. ws://'+ip+':"+Ser.webSocket_servidor_puerto+". '+g_ws);\n");

		salida.append("		g_ws_control.onerror = function() {\n");
		salida.append("			alert('ERROR enviando mensaje al servidor de control.');\n");
		salida.append("		};\n");
		
		salida.append("		g_ws_control.onopen = function() {\n");
		// On open, the socket identifies itself with three messages in this order: CID:, UCID:,
		// and CTIPO: followed by the client type string g_cliente.
		salida.append("			g_ws_control.send('CID:'+cid);\n");
		salida.append("			clearTimeout(g_webSocket_avisar_cerrado);\n");
		salida.append("			g_ws_control.send('UCID:'+ucid);\n");
		salida.append("			g_ws_control.send('CTIPO:'+g_cliente);\n");
		salida.append("		};\n");

		salida.append("		g_ws_control.onmessage = function (evt) {\n");
		salida.append("			var received_msg = evt.data;\n");
		salida.append("			alert('Mensaje recibido del servidor de CONTROL: '+received_msg);\n");
		// Each message from the control server is shown in an alert and then run as a request
		// string through peticion.
		salida.append("			f_webSocket_control_entrada_tratar(received_msg);\n");
		salida.append("		};\n");

		salida.append("		g_ws_control.onclose = function() {\n");
		salida.append("			alert('WebSocket control. Conexión cerrada.');\n");
		salida.append("			g_ws_control = null;\n");
		salida.append("		};\n");

		salida.append("	} else {\n");
		salida.append("		alert('¡WebSocket NO soportado!');\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");


		//---------------------------------- f_webSocket_control_entrada_tratar
		salida.append("function f_webSocket_control_entrada_tratar(mensaje) {\n");
		salida.append("	peticion(mensaje);\n");
		salida.append("}\n\n\n");

		//---------------------------------- fg_webSocket_enviar
		salida.append("function fg_webSocket_enviar(mensaje) {\n");
		// g_ws must already be an open socket. WebSocket.send throws while the socket is still
		// connecting, and calling it on a null g_ws throws too.
		salida.append("	  		g_ws.send(mensaje);\n");
		salida.append("}\n\n\n");


		//---------------------------------- coordenadas_obtener
		salida.append("function coordenadas_obtener(campo_pre, campo_id) {\n");
		// Takes the coordinates from the element's markup text and sends them together with both
		// field identifiers.
		salida.append("	coordenadas = document.getElementById(campo_id).innerHTML;\n");
		salida.append("	peticion('GPS. Coordenadas obtener.XXUIUXX.evento.==.*Pulsación botón Coordenadas obtener.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.campo_pre.==.'+campo_pre+'");
		salida.append(".XXUIUXX.coordenadas.==.'+coordenadas+'.XXUIUXX.donde.==."+proceso.donde+". function coordenadas_obtener()');\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_alerta_mostrar (basico)
		salida.append("function dialogo_alerta_mostrar(que) {\n");
		// g_dialogo_abierto_cual records which dialog is open. In the web branch, Escape only goes
		// home when it is ''.
		salida.append("	g_dialogo_abierto_cual = 'alerta';\n");
		salida.append("	ocupado('', 0, '"+proceso.donde+". dialogo_alerta_mostrar');\n");
		// This check, and the similar cliente checks below, decide when the script is built
		// whether the JsDevice call exists at all. The browser never tests the client type.
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_fijo_abierto('dialogo_alerta_mostrar');\n");
		salida.append("  	fg_id_html('dialogo_alerta_contenido', que);\n");
		// Assigning a string to style replaces the whole inline style with the fade-in animation.
		// display:block is then added on top, so earlier inline styles on the dialog are lost.
		salida.append("	document.getElementById('dialogo_alerta').style='animation:fade-in 0.1s';\n");
		salida.append("	document.getElementById('dialogo_alerta').style.display = 'block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_error_cerrar
		salida.append("function dialogo_error_cerrar() {\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("   window.JsDevice.JsDialogo_fijo_cerrado('dialogo_error_cerrar');\n");
		salida.append("	fg_id_ocultar('dialogo_error');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_dialogo_error_mostrar
		salida.append("function fg_dialogo_error_mostrar(contenido) {\n");
		salida.append("	fg_dialogos_todos_cerrar(1, 'JavaScrip (basico) fg_dialogo_error_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'error';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("   	window.JsDevice.JsDialogo_fijo_abierto('fg_dialogo_error_mostrar');\n");
		salida.append("	ocupado('', 0, 'fg_dialogo_error_mostrar');\n");
		// contenido is inserted as HTML, so the server can send markup such as bold text into the
		// error dialog.
		salida.append("	document.getElementById('dialogo_error_contenido').innerHTML = contenido;\n");

		salida.append("	document.getElementById('dialogo_error').style.display = 'block';\n");
		salida.append("}\n\n\n");

		//---------------------------------- dialogo_error_tratar
		salida.append("function dialogo_error_tratar() {\n");
		// Closes the dialogs, shows the localized busy text, then sends the 'Error enviar email'
		// request without waiting for anything else.
		salida.append("	fg_dialogos_todos_cerrar(0, 'dialogo_error_tratar');\n");
		salida.append("	ocupado('"+cli.g.lg(proceso.c(), "Trabajando")+"', 1, 'dialogo_error_tratar');\n");
		salida.append("	peticion('DEBUG. Error enviar email.XXUIUXX.evento.==.*Dialogo error tratar.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_dialogo_esquina_sup_dcha_mostrar
		salida.append("function fg_dialogo_esquina_sup_dcha_mostrar() {\n");
		salida.append("	fg_dialogos_todos_cerrar(1, 'fg_dialogo_esquina_sup_dcha_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'esquina';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('Pulsación botón 3 PUNTOS VERTICALES arriba dcha', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	var obj = document.getElementById('dialogo_menu_esquina');\n");
		salida.append("	obj.style.display = 'block';\n");
		// Resets the menu's own scroll each time it opens, so a menu scrolled earlier does not
		// reopen halfway down.
		salida.append("	obj.scrollTo(0,0);\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_gps_mostrar
		salida.append("function dialogo_gps_mostrar(extra) {\n");
		salida.append("	fg_dialogos_todos_cerrar(1, 'dialogo_gps_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'gps';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_edicion_abierto();\n");
		salida.append("	var contenido = document.getElementById('dialogo_gps_contenido');\n");
		// extra goes before the localized "getting coordinates" text, so callers can put their own
		// markup ahead of it.
		salida.append("	contenido.innerHTML = extra + '"+cli.g.lg(proceso.c(), "gps_obteniendo_coordenadas")+"';\n");
		salida.append("	document.getElementById('dialogo_gps').style.display='block';\n");
		salida.append("}\n\n\n");

		//---------------------------------- dialogo_menu_burguer_mostrar
		salida.append("function dialogo_menu_burguer_mostrar() {\n");
		salida.append("	fg_dialogos_todos_cerrar(1, 'dialogo_menu_burguer_mostrar');\n");
		// The burger menus reuse the marker 'esquina' of the corner menu, so Escape and close
		// logic treat them the same.
		salida.append("	g_dialogo_abierto_cual = 'esquina';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('Pulsación botón MENU BURGUER', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");

		salida.append("	var obj = document.getElementById('dialogo_menu_burguer');\n");
		salida.append("	obj.style.display = 'block';\n");
		salida.append("	obj.scrollTo(0,0);\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_menu_burguer_empresa_mostrar
		salida.append("function dialogo_menu_burguer_empresa_mostrar() {\n");
		// Mode 1 closes the other dialogs without sending JsDialogo_normal_cerrado to the device,
		// because a dialog is about to be reported as open instead.
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_menu_burguer_empresa_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'esquina';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('MENU BURGER', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	var obj = document.getElementById('dialogo_menu_burguer_empresa');\n");
		salida.append("	obj.style.display = 'block';\n");
		salida.append("	obj.scrollTo(0,0);\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_menu_burguer_2_nivel_mostrar
		salida.append("function dialogo_menu_burguer_2_nivel_mostrar() {\n");
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_menu_burguer_2_nivel_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'esquina';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('Pulsación opción MENU BURGUER 2', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	var obj = document.getElementById('dialogo_menu_burguer_2_nivel');\n");
		salida.append("	obj.style.display = 'block';\n");
		salida.append("	obj.scrollTo(0,0);\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_mensaje_mostrar
		salida.append("function dialogo_mensaje_mostrar(que) {\n");
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_mensaje_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'mensaje';\n");
		// For a local client, the message text itself, after 'MENSAJE: ', is the label passed to
		// the device.
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("  	window.JsDevice.JsDialogo_normal_abierto('MENSAJE: '+que, '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	ocupado('', 0, '"+proceso.donde+". dialogo_mensaje_mostrar');\n");
		salida.append("  	fg_id_html('dialogo_mensaje_contenido', que);\n");
		salida.append("	document.getElementById('dialogo_mensaje').style='animation:fade-in 0.1s';\n");
		salida.append("	document.getElementById('dialogo_mensaje').style.display = 'block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_mensaje_fijo_mostrar
		salida.append("function dialogo_mensaje_fijo_mostrar() {\n");
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_mensaje_fijo_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'mensaje_fijo';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_fijo_abierto('dialogo_mensaje_fijo_mostrar');\n");
		salida.append("	ocupado('', 0, '"+proceso.donde+". dialogo_mensaje_fijo_mostrar');\n");
		salida.append("	document.getElementById('dialogo_mensaje_fijo').style='animation:fade-in 0.1s';\n");
		salida.append("	document.getElementById('dialogo_mensaje_fijo').style.display = 'block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_mensaje_fijo_quitar
		salida.append("function dialogo_mensaje_fijo_quitar() {\n");
		// Hides the fixed message and, for a local client, tells the device it closed. It then
		// clears the busy indicator, using the same log tag as the show function.
		salida.append("	fg_id_ocultar('dialogo_mensaje_fijo');\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_fijo_cerrado('dialogo_mensaje_fijo_quitar');\n");
		salida.append("	ocupado('', 0, '"+proceso.donde+". dialogo_mensaje_fijo_mostrar');\n");
		salida.append("}\n\n\n");

		//---------------------------------- dialogo_pruebas_mostrar
		salida.append("function dialogo_pruebas_mostrar() {\n");
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_pruebas_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'mensaje';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	document.getElementById('dialogo_pruebas').style.display ='block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_si_no_mostrar
		salida.append("function dialogo_si_no_mostrar(caso, contenido) {\n");
		salida.append("	fg_dialogos_cerrar(1, 'dialogo_si_no_mostrar');\n");
		salida.append("	g_dialogo_abierto_cual = 'si_no';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append(" 	window.JsDevice.JsDialogo_edicion_abierto();\n");
		// The case name is stored in the dialog's dialogo_si_no_caso input so dialogo_si_no_tratar
		// can read it back after the answer.
		salida.append("	document.getElementById('dialogo_si_no_caso').value = caso;\n");
		salida.append("	document.getElementById('dialogo_si_no_contenido').innerHTML = contenido;\n");

		salida.append("	document.getElementById('dialogo_si_no').style.display ='block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- dialogo_si_no_tratar
		salida.append("function dialogo_si_no_tratar(si_no) {\n");
		// Only case 'BD_reemplazar' with answer 'Si' sends a request. Other cases and a 'No'
		// answer do nothing here. In all paths the dialogs are then closed in mode 0, which for a
		// local client also notifies the device.
		salida.append("	caso = document.getElementById('dialogo_si_no_caso').value;\n");
		salida.append("	switch(caso) {\n");
		salida.append("		case 'BD_reemplazar':\n");
		salida.append("			if (si_no == 'Si') {\n");
		salida.append("				peticion('HTTP. Pantalla ED servidor BD descargando.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.reemplazar.==.true.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("			}\n");
		salida.append("			break;\n");		
		salida.append("	}\n");
		salida.append("	fg_dialogos_cerrar(0, 'dialogo_si_no_tratar');\n");
		salida.append("}\n\n\n");		
		

		//---------------------------------- dialogo_texto_tipo
		salida.append("function dialogo_texto_tipo() {\n");
		// The label names the other mode. While it reads '123', a press switches the input to text
		// and the label to 'ABC', and the reverse. The JsDevice keyboard call is emitted whatever
		// the client type.
		salida.append("	if (document.getElementById('dialogo_letras_numeros').innerHTML == '123') {\n");
		salida.append("		document.getElementById('dialogo_letras_numeros').innerHTML='ABC';\n");
		salida.append("		document.getElementById('dialogo_input_valor').setAttribute('type','text');\n");
		salida.append("		document.getElementById('dialogo_input_valor').focus();\n");
		salida.append("	} else {\n");
		salida.append("		document.getElementById('dialogo_letras_numeros').innerHTML='123';\n");
		salida.append("		document.getElementById('dialogo_input_valor').setAttribute('type','number');\n");
		salida.append("		document.getElementById('dialogo_input_valor').focus();\n");
		salida.append("	}\n");
		salida.append("	window.JsDevice.JsTeclado_mostrar();\n");
		salida.append("}\n\n\n");		
		

		//---------------------------------- getOffsetTop
		salida.append("function getOffsetTop(element) {\n");
		// Adds up offsetTop for the element and each offsetParent above it, giving the distance
		// from the page top. An element 20px inside a container at 100px returns 120.
		salida.append("	offsetTop = 0;\n");
		salida.append("	while(element) {\n");
		salida.append("		offsetTop += element.offsetTop;\n");
		salida.append("		element = element.offsetParent;\n");
		salida.append("	}\n");
		salida.append("	return offsetTop;\n");
		salida.append("}\n\n\n");


		//---------------------------------- html_cargado
		salida.append("function html_cargado(modo, donde) {\n");
		// Closes dialogs and scrolls to the top. Mode 0 also clears the busy indicator. It then
		// records the available screen size in resol_x and resol_y and stores donde in
		// pantalla_anterior.
		salida.append("	fg_dialogos_todos_cerrar(0, '');\n");
		
		salida.append("	window.scrollTo(0, 0);\n");
		salida.append("	if (modo == 0) {\n");
		salida.append("		ocupado('', 0, 'html_cargado');\n");
		salida.append("	}\n");

		salida.append("	resol_x = window.screen.availWidth;\n");
		salida.append("	resol_y = window.screen.availHeight;\n");
		salida.append("	document.getElementById('tabla_pantalla_html').height = '100%';");
		salida.append("	pantalla_anterior = donde;\n");
		salida.append("}\n\n");		


		//---------------------------------- error
		salida.append("function error(err, donde) {\n");
		// A null err is logged as 'NULL' for both name and message, instead of failing on
		// err.name.
		salida.append("	var nombre = 'NULL';\n");
		salida.append("	var mensaje = 'NULL';\n");
		salida.append("	if (err != null) {\n");
		salida.append("		nombre = err.name;\n");
		salida.append("		mensaje = err.message;\n");
		salida.append("	}\n");
		salida.append("	console.log('Console.log. Donde: '+donde+'. Error: '+nombre+'. '+mensaje+'.');\n");
		salida.append("}\n\n\n");


		//---------------------------------- iniciar_app
		salida.append("function iniciar_app() {\n");
		salida.append("}\n\n\n");	


		//---------------------------------- fondo
		salida.append("function fondo(cual) {\n");
		// The path is relative, so the image resolves against the page's URL.
		salida.append("	var path_fondo = 'imagenes/'+cual;\n");
		salida.append("	document.body.style.backgroundImage = \"url('\"+path_fondo+\"')\";\n");
		salida.append("	document.body.style.color = 'black';\n");
		salida.append("}\n\n\n");	


		//---------------------------------- font_size_get
		salida.append("function font_size_get() {\n");
		salida.append("	var el = document.getElementById('bodi');\n");
		// The computed size is a string such as '16px'; parseFloat keeps the leading number, 16.
		salida.append("	var tamano = window.getComputedStyle(el, null).getPropertyValue('font-size');\n");
		salida.append("	var fontSize = parseFloat(tamano);\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("   	window.JsDevice.JsFuente(fontSize);\n");
		salida.append("	webview_font_size = fontSize;\n");
		salida.append("	return fontSize;\n");
		salida.append("}\n\n\n");


		//---------------------------------- valor
		salida.append("function valor(busco, variables) {\n");
		// Splits into pairs on '.XXUIUXX.', then each pair on '.==.'. With
		// 'a.==.1.XXUIUXX.b.==.2', valor('b', ...) returns '2'. The first matching key wins. A
		// missing key, or a key with no '.==.' part, returns ''.
		salida.append("	var res = variables.split('.XXUIUXX.');\n");
		salida.append("	for (i=0; i<res.length; i++) {\n");
		salida.append("		var cachos = res[i].split('.==.');\n");
		salida.append("		if (cachos[0] == busco) {\n");
		salida.append("			if (cachos.length > 1) {\n");
		salida.append("				return cachos[1];\n");
		salida.append("			}\n");
		salida.append("		}\n");
		salida.append("	}\n");
        salida.append("	return '';\n");
        salida.append("}\n\n\n");


		//---------------------------------- evento2
		salida.append("function evento2(cual, peticion_var, donde) {\n");

		// Only when the request is 'home' and the current screen is already 'home' does it set the
		// global admin to 'true'.
		salida.append("	if ((peticion_var == 'home') && (pantalla == 'home')) {\n");
		salida.append("		admin = 'true';\n");
		salida.append("	}\n");

		// Adds the element and the place of the event after the caller's request text, as
		// evento_cual and evento_donde.
		salida.append("	variables = peticion_var+'.XXUIUXX.evento_cual.==.'+cual+'.XXUIUXX.evento_donde.==.'+donde;\n");
		salida.append("	peticion(variables);\n");
		salida.append("}\n\n\n");


		//---------------------------------- guardar_editar_texto
		salida.append("function guardar_editar_texto() {\n");		
		salida.append("	campo_id = document.getElementById('dialogo_editar_texto_campo_id').innerHTML;\n");
		// The edited text is encodeURI-encoded. The field id comes from the dialog's hidden
		// campo_id element, and reg_id from the global of that name.
		salida.append("	dato = encodeURI(id_valor('dialogo_editar_texto_in'));\n");
		salida.append("	peticion('Guardar texto.XXUIUXX.evento.==.*Guardar texto.XXUIUXX.reg_id.==.'+reg_id+'.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.dato.==.'+dato);\n");
		salida.append("}\n\n\n");


		//---------------------------------- guardar_select
		salida.append("function guardar_select(tabla_id, reg_id, campo_id, titulo) {\n");
		salida.append("	var dato = document.getElementById('select_'+campo_id).value;\n");
		// In the emitted JavaScript, '\\r' becomes '\r'. Each '<br>' in the chosen value turns
		// into a carriage return before it is sent.
		salida.append("	dato = dato.replace(/<br>/g, '\\r');\n");	
		salida.append("	peticion('Guardar texto.XXUIUXX.evento.==.*Guardar texto");
		salida.append(".XXUIUXX.tabla_id.==.'+tabla_id+'.XXUIUXX.reg_id.==.'+reg_id+'.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.tipo.==.select.XXUIUXX.dato.==.'+dato);\n");
		salida.append("}\n\n\n");


		//---------------------------------- guardar_select_multiple
		salida.append("function guardar_select_multiple(tabla_id, reg_id, campo_id, titulo) {\n");
		salida.append("	var dato = '';\n");
		salida.append("	var dato1 = '';\n");
		salida.append("	var cont = 0;\n");
		salida.append("	var x = document.getElementById('select_'+campo_id);\n");
		salida.append("	for (var i = 0; i < x.options.length; i++) {\n");
		salida.append("		if (x.options[i].selected) {\n");
		salida.append("			var valor = x.options[i].value;\n");
		// With one option chosen, dato1 replaces the list, so the value is sent bare. With A and B
		// chosen, the value is ' A. B.'.
		salida.append("			dato = dato + ' ' + valor+'.';\n");
		salida.append("			dato1 = valor;\n");
		salida.append("			cont++;\n");
		salida.append("		}\n");
		salida.append("	}\n");
		salida.append("	if (cont == 1) dato = dato1;\n");
		salida.append("	dato = dato.replace(/<br>/g, '\\r');\n");	
		// Only a 'Cliente web' build gets this encodeURI step. For other client types the value
		// goes to js_string unencoded.
		if (proceso.pd.cliente.equals("Cliente web")) salida.append("	dato = encodeURI(dato);\n");
		salida.append("	peticion('Guardar texto.XXUIUXX.evento.==.*Guardar texto");
		// js_string replaces newlines and quotes with markers, so the value cannot end the
		// surrounding quoted strings or break the request line.
		salida.append(".XXUIUXX.tabla_id.==.'+tabla_id+'.XXUIUXX.reg_id.==.'+reg_id+'.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.tipo.==.select.XXUIUXX.dato.==.'+js_string(dato));\n");
		salida.append("}\n\n\n");


		//---------------------------------- inicio_pre
		salida.append("var inicio_intento = 1;\n");
		salida.append("function inicio_pre(intento, donde) {\n");
		salida.append("	console.log('"+proceso.donde+". function inicio_pre(). Entrando');\n");
		// inicio is expected from the current screen's own script. If it has not been defined yet,
		// inicio_pre waits 500 ms once, and on the second miss it gives up through
		// html_cargado(0), which closes dialogs and clears the busy indicator.
		salida.append("	if (typeof inicio == 'function') {\n");
		salida.append("		console.log('"+proceso.donde+". function inicio_pre(). Body onLoad ejecutando. <b>Intento:</b> '+inicio_intento+'. <b>Llamando a la función inicio()</b>');\n");
		salida.append("		inicio_intento = 1;\n");
		salida.append("		inicio();\n");
		// Emitted only when building for remote control. It starts a repeating 2000 ms call to
		// inicio_control_remoto after inicio().
		if (remoto) salida.append("		setInterval(inicio_control_remoto, 2000);\n");
		salida.append("	} else {\n");
		salida.append("		console.log('"+proceso.donde+". function inicio_pre(). Body onLoad ejecutando. <b>Intento:</b> '+inicio_intento+'. <font color=red><b>La función inicio NO EXISTE</b></font>');\n");
		salida.append("		if (inicio_intento == 1) {\n");
		salida.append("			inicio_intento = 2;\n");
		salida.append("			setTimeout(inicio_pre, 500);\n");
		salida.append("		} else {\n");
		salida.append("			inicio_intento = 1;\n");
		salida.append("			html_cargado(0, '"+proceso.donde+". function inicio_pre()');\n");
		salida.append("		}\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");

		//---------------------------------- dialogo_alerta_cerrar
		salida.append("function dialogo_alerta_cerrar() {\n");
		salida.append("	console.log('#atras866. AQUI 1');\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("   window.JsDevice.JsDialogo_fijo_cerrado('dialogo_alerta_cerrar');\n");
		salida.append("	console.log('#atras86. AQUI 2');\n");
		salida.append("	fg_id_ocultar('dialogo_alerta');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_dialogos_cerrar
		salida.append("function fg_dialogos_cerrar(modo, donde) {\n");
		// Element ids that fg_dialogos_cerrar hides. Ids missing from the current page are skipped
		// through obj_existe.
		salida.append("	var dialogos = ['sugerencias_lista', 'dialogo_albaran_submenu', 'dialogo_archivo_menu', 'dialogo_campo_gps_editar', 'dialogo_confirmar', "); 
		salida.append("'dialogo_error', 'dialogo_esq_sup_dcha_BDs', 'dialogo_esq_sup_dcha_importar', 'dialogo_esq_sup_dcha_tablas', 'dialogo_gps', "); 
		salida.append("'dialogo_ir_a_resultados', 'dialogo_mensaje', 'dialogo_mensaje_fijo', 'dialogo_menu_esquina', 'dialogo_menu_burguer', ");
		salida.append("'dialogo_menu_burguer_empresa', 'dialogo_menu_burguer_2_nivel', 'dialogo_registro_llamar', "); 
		salida.append("'dialogo_registro_compartir', 'dialogo_registro_menu', 'dialogo_ir_a_resultados', 'dialogo_registros_menu', 'dialogo_si_no', 'listado_menu', 'menu_reg'];\n");

		if (proceso.pd.cliente.equals("Cliente local")) {
			// Only mode 0 tells the device a normal dialog closed. Mode 1 is used by functions
			// that open another dialog straight away.
			salida.append("   	if (modo == 0) {\n");
			salida.append("			window.JsDevice.JsDialogo_normal_cerrado();\n");
			salida.append("		}\n");
		}
		salida.append("	cerre = false;\n");
		salida.append("	info = '';\n");
		// cerre becomes true when at least one listed id exists in the page, whether or not that
		// dialog was visible.
		salida.append("	for (i=0; i<dialogos.length; i++) {\n");
		salida.append("		var obj = document.getElementById(dialogos[i]);\n");
		salida.append("		if (obj_existe(obj)) {\n");
		salida.append("			obj.style.display = 'none';\n");
		salida.append("			info += dialogos[i]+'. ';\n");
		salida.append("		}\n");
		salida.append("	}\n");
		// Restores normal body positioning and empties the open-dialog marker, so Escape can again
		// navigate home.
		salida.append("	document.body.style.position = 'static';\n");
		salida.append("	if (info != '') cerre = true;\n");
		salida.append("	g_dialogo_abierto_cual = '';\n");
		salida.append("	console.log('#escape. Dialogo abierto cual VACIAR 1. Donde: '+donde);\n");
		salida.append("	return cerre;\n");
		salida.append("}\n\n\n");

		//---------------------------------- fg_dialogo_editar_campo_cerrar
		salida.append("function fg_dialogo_editar_campo_cerrar() {\n");
		if (proceso.pd.cliente.equals("Cliente local")) {
			salida.append("		window.JsDevice.JsDialogo_edicion_cerrado();\n");
		}
		// Closing the edit dialog drops the unsaved-changes flag together with the dialog.
		salida.append("	g_dialogo_cambios = false;\n");
		salida.append("	document.getElementById('dialogo_varios').style.display = 'none';\n");
		salida.append("	document.body.style.position = 'static';\n");
		salida.append("	g_dialogo_abierto_cual = '';\n");
		salida.append("	console.log('#escape. Dialogo abierto cual VACIAR 2');\n");
		salida.append("}\n\n\n");


		//---------------------------------- js_string
		salida.append("function js_string(dato) {\n");
		// Java escaping doubles the backslashes, so the emitted regex is /\n/g. Newlines, double
		// quotes and single quotes become text markers, in that order.
		salida.append("	dato = dato.replace(/\\n/g, 'xSALTO_LINEAx');\n");	
		salida.append("	dato = dato.replace(/\"/g, 'XXcomilla_dobleXX');\n");
		salida.append("	dato = dato.replace(/'/g, 'XXcomilla_simpleXX');\n");
		salida.append("	return dato;\n");
		salida.append("}\n\n\n");


		//---------------------------------- js_string2
		salida.append("function js_string2(dato) {\n");
 		// Reverses js_string. "it's" becomes "itXXcomilla_simpleXXs" and comes back as "it's".
 		// Input that already contained marker text is changed too.
 		salida.append(" 	dato = dato.replace(/xSALTO_LINEAx/g, '\\n');\n");	
 		salida.append(" 	dato = dato.replace(/XXcomilla_dobleXX/g, '\\\"');\n");
 		salida.append(" 	dato = dato.replace(/XXcomilla_simpleXX/g, '\\'');\n");	
		salida.append("	return dato;\n");
		salida.append("}\n\n\n");


		//---------------------------------- js_string_web
		salida.append("function js_string_web(dato) {\n");
 		// Same replacements as js_string2, under a separate name.
 		salida.append(" 	dato = dato.replace(/xSALTO_LINEAx/g, '\\n');\n");	
 		salida.append(" 	dato = dato.replace(/XXcomilla_dobleXX/g, '\\\"');\n");
 		salida.append(" 	dato = dato.replace(/XXcomilla_simpleXX/g, '\\'');\n");	
		salida.append("	return dato;\n");
		salida.append("}\n\n\n");


		//---------------------------------- regs_copiar_mover
		salida.append("function regs_copiar_mover(obj, modo) {\n");
		// obj is the select element that was changed; its value is the target table id, and modo
		// is passed on unchanged.
		salida.append("	tabla_id = obj.value;\n");
		salida.append("	peticion('Resultados copiar mover a tabla.XXUIUXX.evento.==.*Sin definir.XXUIUXX.desde_menu.==.true.XXUIUXX.modo.==.'+modo+'.XXUIUXX.tabla_id.==.'+tabla_id+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("}\n\n\n");


		//---------------------------------- respuesta_html
		salida.append("function respuesta_html(id, html) {\n");
		// Puts the HTML into the element, then runs the page's recibo_html hook if one exists, and
		// only then clears the busy indicator.
		salida.append("	fg_id_html(id, html);\n");
		salida.append("	if (typeof recibo_html == 'function') {\n");
		salida.append("		recibo_html();\n");
		salida.append("	}\n");
		salida.append("	ocupado('', 0, 'peticion');\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_dialogo_llamar_mostrar
		salida.append("function fg_dialogo_llamar_mostrar(numero) {\n");
		salida.append("	fg_dialogos_cerrar(1, '"+proceso.donde+". fg_dialogo_llamar_mostrar()');\n");
		salida.append("	g_dialogo_abierto_cual = 'llamar';\n");
		if (proceso.pd.cliente.equals("Cliente local")) salida.append("	window.JsDevice.JsDialogo_normal_abierto('Pulsación href teléfono DIALOGO LLAMAR', '"+proceso.donde+"',  g_dialogo_abierto_cual);\n");
		salida.append("	document.getElementById('dialogo_registro_llamar_numero').innerHTML = numero;\n");
		salida.append("	document.getElementById('dialogo_registro_llamar').style.display ='block';\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_llamar
		salida.append("function fg_llamar(numero) {\n");
		// An empty number does nothing. When whatsapp_telegram is false, the call request goes
		// straight to the server; otherwise the call dialog opens first so a messaging option can
		// be chosen.
		salida.append("	if (numero != '') {\n");
		salida.append("		if (!whatsapp_telegram) {\n");
		salida.append("			peticion('Llamar directo.XXUIUXX.evento.==.*Pulsación botón Marcar.XXUIUXX.proCorto.==.true");
		salida.append(".XXUIUXX.numero.==.'+numero+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("		} else {\n");
		salida.append("			fg_dialogo_llamar_mostrar(numero);\n");
		salida.append("		}\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");


		//---------------------------------- fg_llamar_desde_registro
		salida.append("function fg_llamar_desde_registro() {\n");
		// Mode 0 closes the call dialog and, for a local client, notifies the device before the
		// number is read and sent.
		salida.append("	fg_dialogos_cerrar(0, '"+proceso.donde+". fg_llamar_desde_registro()');\n");
		salida.append("	var numero_id = 'dialogo_registro_llamar_numero';\n");
		salida.append("	numero = document.getElementById(numero_id).innerHTML;\n");
		salida.append("	if (numero != '') {\n");
		salida.append("		peticion('Llamar directo.XXUIUXX.evento.==.*Pulsación botón Marcar.XXUIUXX.proCorto.==.true");
		salida.append(".XXUIUXX.numero.==.'+numero+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
		salida.append("	}\n");
		salida.append("}\n\n\n");


		//---------------------------------- reset
		salida.append("function reset() {\n");
		// One statement per name in var_basicas, for example "g_archivo = '';". The six globals
		// declared in variables_globales are emptied again.
		for (int i=0;i<var_basicas.size();i++) {
			salida.append("   g_"+var_basicas.get(i)+" = '';\n");		
		}
		salida.append("}\n\n\n");

		//---------------------------------- var_existe
		salida.append("function var_existe(busco, cadena) {\n");
		// Reports whether a key exists, whatever its value. Only pieces that split into exactly
		// two parts count: 'a.==.' splits into 'a' and '', so it counts; 'a' alone or
		// 'a.==.b.==.c' does not.
		salida.append("	var salida = false;\n");
		salida.append("	var cachos = cadena.split('.XXUIUXX.');\n");
		salida.append("	for (i=0; i<cachos.length; i++) {\n");
		salida.append("		var par = cachos[i];\n");
		salida.append("		pares = par.split('.==.');\n");
		salida.append("		if (pares.length == 2) {\n");
		salida.append("			var nombre = pares[0];\n");
		salida.append("			if (nombre == busco) {\n");
		salida.append("				salida = true;\n");
		salida.append("				break;\n");
		salida.append("			}\n");
		salida.append("		}\n");
		salida.append("	}\n");
		salida.append("	return salida;\n");
		salida.append("}\n\n\n");


		//---------------------------------- peticion
		if (local) {
			// Local branch: debug output goes to the device. In the web branch, debug is an empty
			// function.
			salida.append("function debug(que, donde) {\n");
      		salida.append("  	window.JsDevice.JsDebug(que, donde);\n");
     		salida.append("}\n\n\n");

			salida.append("function mapa(campo_pre, campo) {\n");
			salida.append("	coordenadas = document.getElementById(campo).innerHTML;\n");
			salida.append("	peticion('Mapa ver.XXUIUXX.evento.==.Pulsación botón Mapa.XXUIUXX.campo_pre.==.'+campo_pre+'.XXUIUXX.coordenadas.==.'+coordenadas+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
			salida.append("}\n\n\n");

			//---------------------------------- _fg_mensajeria_desde_registro
    		salida.append("function fg_mensajeria_desde_registro(tipo) {\n");
    		// For a local client, the chosen messaging type, prefix, number and sender are sent to
    		// the server as one request. The web branch opens a browser window instead.
    		salida.append("	fg_dialogos_cerrar(0, '"+proceso.donde+". fg_mensajeria_desde_registro()');\n");
    		salida.append("	var numero_id = 'dialogo_registro_llamar_numero';\n");
    		salida.append("	var prefijo_id = 'dialogo_registro_llamar_prefijo';\n");
    		salida.append("	var remite_id = 'dialogo_registro_llamar_remite';\n");
    		salida.append("	prefijo = document.getElementById(prefijo_id).value;\n");
    		salida.append("	numero = document.getElementById(numero_id).innerHTML;\n");
    		salida.append("	remite = document.getElementById(remite_id).value;\n");
    		salida.append("	if (numero != '') {\n");
    		salida.append("		peticion('Mensajeria.XXUIUXX.evento.==.*Pulsación botón MENSAJERIA.XXUIUXX.proCorto.==.true");
    		salida.append(".XXUIUXX.tipo.==.'+tipo+'.XXUIUXX.prefijo.==.'+prefijo+'.XXUIUXX.numero.==.'+numero+'.XXUIUXX.remite.==.'+remite+'.XXUIUXX.donde.==."+proceso.donde+"');\n");
    		salida.append("	}\n");
    		salida.append("}\n\n\n");

			salida.append("function peticion(variables) {\n");
			// Captures the scroll position before the busy indicator, so it can travel with the
			// request as scrollTop_pedidor.
			salida.append("	scroll_top = Math.round(document.body.scrollTop);\n");
			salida.append("	var ocupado_poner = true;\n");
			salida.append("	if (variables.indexOf('proCorto.==.true') != -1) {\n");
			salida.append("		ocupado_poner = false;\n");
			salida.append("	}\n");
			salida.append("	if (ocupado_poner) {\n");
			salida.append("		ocupado('"+cli.g.lg(proceso.c(), "Trabajando")+"', 1, '"+proceso.donde+". funciton peticion(). Cliente local');\n");
			salida.append("	}\n");
			// Operator precedence makes this test true when '{' is not at position 0. Strings that
			// start with '{' are passed to the device unchanged, without the prefix or the
			// trailing pairs.
			salida.append("	if (!variables.indexOf('{') == 0) {");
			salida.append("		pre = 'peticion.==.';\n");
			salida.append("		if (variables.indexOf('peticion') == 0) pre = '';\n");
			// peticion('Pantalla inicio.XXUIUXX.proCorto.==.true') sends 'peticion.==.Pantalla
			// inicio.XXUIUXX.proCorto.==.true.XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin'
			// when the page is at the top. Text that already starts with 'peticion' gets no
			// prefix.
			salida.append("		variables = pre+variables+'.XXUIUXX.scrollTop_pedidor.==.'+scroll_top+'.XXUIUXX.fin.==.fin';\n");
			salida.append("	}\n");
			salida.append("	window.JsDevice.JsPeticion_cliente_local(variables);\n");
			salida.append("}\n\n\n");
		} else {

			salida.append("document.onkeydown = function(evt) {\n");
			salida.append("	evt = evt || window.event;\n");
			// A modifier key (Alt, Control, Shift) is remembered in tecla_previa until the key
			// after it. A handled combination clears tecla_interes, so the modifier is forgotten
			// at the end of the handler and each combination fires once.
			salida.append("	tecla_interes = false;\n");
			salida.append("	if (evt.key == 'Alt') {\n");
			salida.append("		tecla_previa = 'Alt';\n");
			salida.append("		tecla_interes = true;\n");
			salida.append("	}\n");
			salida.append("	if (evt.key == 'Control') {\n");
			salida.append("		tecla_previa = 'Control';\n");
			salida.append("		tecla_interes = true;\n");
			salida.append("	}\n");
			salida.append("	if (evt.key == 'Shift') {\n");
			salida.append("		tecla_previa = 'Shift';\n");
			salida.append("		tecla_interes = true;\n");
			salida.append("	}\n");


			salida.append("	var isEscape = false;\n");
			salida.append("	if ('key' in evt) {\n");
			// Uses evt.key where it exists and falls back to keyCode 27 on browsers without it.
			salida.append("		isEscape = (evt.key == 'Escape' || evt.key == 'Esc');\n");
			salida.append("	} else {\n");
			salida.append("		isEscape = (evt.keyCode == 27);\n");
			salida.append("	}\n");
			salida.append("	if (isEscape) {\n");
			salida.append("		console.log('#petiweb. ESCAPE. Dialogo abierto: '+g_dialogo_abierto_cual+'.');\n");
			// Escape only navigates when no dialog is marked open: it asks for home, then closes
			// dialogs in mode 0.
			salida.append("		if (g_dialogo_abierto_cual == '') {\n");
			salida.append("			fg_lanzar(\"home\", \"true\", \"ESCAPE. "+proceso.donde+"\");\n");
			salida.append("			fg_dialogos_cerrar(0, '"+proceso.donde+". document.onKeyDown()');\n");
			salida.append("		}\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'm' || evt.key == 'M')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("		console.log('#petiweb. ALT + M. MENU PRINCIPAL.');\n");
			// cli.menu_burguer is placed here as raw JavaScript, so it has to be a complete call
			// expression.
			salida.append("		"+cli.menu_burguer+";\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'a' || evt.key == 'A')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("		console.log('#petiweb. ALT + A. ARCHIVOS.');\n");
			salida.append("		fg_lanzar(\"archivos\", \"true\", \"ALT + A. "+proceso.donde+"\");\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'd' || evt.key == 'D')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("		console.log('#petiweb. ALT + D. DEBUG.');\n");
			salida.append("		fg_lanzar(\"debug\", \"true\", \"ALT + D. "+proceso.donde+"\");\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'p' || evt.key == 'P')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("		console.log('#petiweb. ALT + P. DEBUG VARIOS.');\n");
			salida.append("		peticion(\"DEBUG. Pantalla visores menu.XXUIUXX.evento.==.DEBUG. Pantalla visores menu.XXUIUXX.donde.==."+proceso.donde+"\");\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'q' || evt.key == 'Q')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("		console.log('#petiweb. ALT + Q. DEBUG.');\n");
			salida.append("		peticion(\"DEBUG. Pantalla debug eventos.XXUIUXX.evento.==.Pulsación ALT+Q.XXUIUXX.donde.==."+proceso.donde+"\");\n");
			salida.append("	}\n");

			// Shift+F9 and Alt+V only clear tecla_interes, so the modifier is dropped; nothing
			// else runs.
			salida.append("	if (tecla_previa == 'Shift' && evt.key == 'F9') {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("	}\n");

			salida.append("	if (tecla_previa == 'Alt' && (evt.key == 'v' || evt.key == 'V')) {\n");
			salida.append("		tecla_interes = false;\n");
			salida.append("	}\n");

			salida.append("	if (!tecla_interes) tecla_previa = '';\n");
			salida.append("}\n\n\n");


			salida.append("document.onkeyup = function(evt) {\n");
			// Any key release forgets the modifier, so Alt pressed and released, then M pressed
			// later, does not count as Alt+M.
			salida.append("	tecla_previa = '';\n");
			salida.append("}\n\n\n");


			salida.append("function debug(que, donde) {\n");
			salida.append("}\n\n\n");

			//---------------------------------- _fg_mensajeria_desde_registro
       		salida.append("function fg_mensajeria_desde_registro(tipo) {\n");
       		salida.append("		fg_dialogos_cerrar(0, '"+proceso.donde+". fg_mensajeria_desde_registro()');\n");
       		salida.append("		var numero_id = 'dialogo_registro_llamar_numero';\n");
       		salida.append("		var prefijo_id = 'dialogo_registro_llamar_prefijo';\n");
       		salida.append("		var remite_id = 'dialogo_registro_llamar_remite';\n");
       		salida.append("		prefijo = document.getElementById(prefijo_id).value;\n");
       		salida.append("		numero = document.getElementById(numero_id).innerHTML;\n");
       		salida.append("		remite = document.getElementById(remite_id).value;\n");
       		salida.append("		if (numero != '') {\n");
       		// Opens a messaging web page in a named window, so repeated calls reuse the same tab.
       		// The phone number is prefix and number joined, and the sender name is wrapped in
       		// asterisks at the start of the text.
       		salida.append("			window.open('https://web.whatsapp.com/send?phone='+prefijo+numero+'&text=*'+remite+'* ', 'whatsapp');\n");
       		salida.append("		}\n");
       		salida.append("}\n\n\n");
			
			salida.append("function peticion(variables) { \n");
			salida.append("	var seguir = true;\n");
			salida.append("	var salvoconducto = false;\n");
			salida.append("	console.log('#ocupado. PETICION Variables: '+variables);\n");
			// Cancel requests and requests marked hilo.==.true bypass the one-request-at-a-time
			// gate below and do not take it over.
			salida.append("	if (variables.indexOf('peticion.==.Proceso cancelar') != -1) salvoconducto = true;\n");
			salida.append("	if (variables.indexOf('hilo.==.true') != -1) salvoconducto = true;\n");
			// While g_proceso_usuario is set, other requests are dropped with only a log line. The
			// request that set it is kept in g_proceso_usuario_cual for the logs.
			salida.append("	if (g_proceso_usuario && !salvoconducto) {\n");
			salida.append("		console.log('#ocupado #petiweb. === PROCESO EN CURSO ===. Petición cancelada. Variables: '+g_proceso_usuario_cual);\n");
			salida.append("		console.log('#ocupado #petiweb. PROCESO EN CURSO. Petición cancelada. Variables: '+g_proceso_usuario_cual);\n");
			salida.append("		return;\n");
			salida.append("	}\n");
			salida.append("	if (!salvoconducto) {\n");
			salida.append("		g_proceso_usuario = true;\n");
			salida.append("		g_proceso_usuario_cual = variables;\n");
			salida.append("		console.log('#ocupado #petiweb. === PETICION INICIADA ===. Variables: '+g_proceso_usuario_cual);\n");
			salida.append("	}\n");

			salida.append("	scroll_top = Math.round(document.body.scrollTop);\n");
			salida.append("	if (variables.indexOf('{') != 0) {\n");
			salida.append("		pre = 'peticion.==.';\n");
			salida.append("		if (variables.indexOf('peticion') == 0) pre = '';\n");
			// Besides scrollTop_pedidor and the end marker, the web build adds the WebSocket
			// connection id (g_cid) and the mobile-browser flag. With g_cid '42', on a desktop
			// browser at the top of the page, the text becomes
			// '...XXUIUXX.cid.==.42.XXUIUXX.movil.==.false.XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin'.
			salida.append("		variables = pre+variables+'.XXUIUXX.cid.==.'+g_cid+'.XXUIUXX.movil.==.'+g_esNavegadorMovil+'.XXUIUXX.scrollTop_pedidor.==.'+scroll_top+'.XXUIUXX.fin.==.fin';\n");
			salida.append("	}\n");

			// Help requests are not sent to the server. They open the help site in a new tab, with
			// the optional ancla value added as a path part.
			salida.append("	if (variables.indexOf('peticion.==.Ayuda') == 0) {\n");
			salida.append("		seguir = false;\n");
			salida.append("		var ancla = valor('ancla', variables);\n");
			salida.append("		if (ancla != '') ancla = '/'+ancla;\n");
			// The device language is checked in Java when the script is built: 'es' in any letter
			// case picks the Spanish help site, any other language the English one.
			if ((new Device()).idioma_dispositivo().toLowerCase().equals("es")) {
				salida.append("	var win = window.open('http://es.docs-portal.example'+ancla, '_blank');\n");
			} else {
				salida.append("	var win = window.open('http://en.docs-portal.example'+ancla, '_blank');\n");
			}
			salida.append("		win.focus();\n");
			salida.append("	}\n");

			salida.append("	var ocupado_poner = true;\n");
			salida.append("	console.log('#ocupado. Variables: '+variables);\n");
			salida.append("	if (variables.indexOf('proCorto.==.true') != -1) {\n");
			salida.append("		ocupado_poner = false;\n");
			salida.append("	}\n");

			salida.append("	if (seguir) {\n");

			salida.append("		if (ocupado_poner) \n");
			salida.append("{			ocupado('"+cli.g.lg(proceso.c(), "Trabajando")+"', 1, '"+proceso.donde+". (peticion). web');\n");
			salida.append("		}\n");
			// In a URL, '#' starts the fragment and the browser would drop everything after it
			// from the query, so each '#' is replaced by 'xUUUx' before sending.
			salida.append("		variables = variables.replace(/#/g, 'xUUUx');\n");
			// There is one shared XMLHttpRequest, so a request still in flight is aborted before
			// the object is reopened for the new one.
			salida.append("		if (ajax_request != null) ajax_request.abort();\n");
			salida.append("		ajax_request.open('AJAX', url+\"?\"+variables, true); \r\n");
			salida.append("		ajax_request.addEventListener('abort', ajax_aborted, false);\n");
			salida.append("		ajax_request.addEventListener('error', ajax_error, false);\n");
			// ajax_loaded handles the reply. Its handlers are attached to the shared request
			// object each time a request is sent.
			salida.append("		ajax_request.addEventListener('load', ajax_loaded, false);\n");
			salida.append("	   	ajax_request.send();\n");
			salida.append("	}\n");
			salida.append("}\n\n\n");


			salida.append("function ajax_aborted() {\n");
			salida.append("}\n\n\n");

			salida.append("function ajax_error() {\n");
			salida.append("	ocupado('', 0, 'ajax_error');\n");
			salida.append("  	dialogo_mensaje_mostrar('<b>"+cli.g.memo("servidor_presentador")+"</b><br><br>"+cli.g.lg(proceso.c(), "Servidor_problema")+" (3)');\n");
			salida.append("}\n\n\n");

			salida.append("function ajax_loaded() {\n");
			salida.append("	var bien = false;\n");
			// Only a finished request (readyState 4) with HTTP 200 counts as success. Anything
			// else shows the server-problem message tagged (5); network errors show the one tagged
			// (3).
			salida.append("	if (ajax_request.readyState == 4) {\n");
			salida.append("		if (ajax_request.status == 200 ){\n");
			salida.append("			servidor_respuesta_tratar(ajax_request.responseText);\n");
			salida.append("			bien = true;\n");
			salida.append("			console.log('#petiweb. === RESPUESTA RECIBIDA ===.');\n");
			salida.append("		}\n");
			salida.append("	}\n");
			salida.append("	if (!bien) {\n");
			salida.append("		dialogo_mensaje_mostrar('<b>"+cli.g.memo("servidor_presentador")+"</b><br><br>"+cli.g.lg(proceso.c(), "Servidor_problema")+" (5)');\n");
			salida.append("	}\n");
			salida.append("}\n\n\n");

			salida.append("function servidor_respuesta_tratar(respuesta) {\n");
			salida.append("	var tratado = false;\n");
			// The reply type is found from its text prefix. The tests are separate ifs, not an
			// else chain, and any match sets tratado so the HTML fallback at the end is skipped.
			salida.append("	if (respuesta.substring(0,2) == 'OK') {\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.substring(0,5) == 'ORDEN') {\n");
			salida.append("		tratado = true;\n");
			salida.append("		peticion('HTML controlado enviar.XXUIUXX.evento.==.*Pulsación botón OK.XXUIUXX.ucid.==.'+ucid+'.XXUIUXX.donde.==."+proceso.donde+". function servidor_respuesta_tratar()');\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.indexOf('JS: ') == 0) {\n");
			salida.append("		if (proceso_cancelar == false) {\n");
			// Text after 'JS: ' is run as script with eval. If a cancel was requested, nothing is
			// run: a cancel request is sent instead and the flag is reset.
			salida.append("			eval(respuesta.substring(4));\n");
			salida.append("		} else {\n");
			salida.append("			peticion('Cancelar proceso.XXUIUXX.proceso_cancelar.==.true.XXUIUXX.donde.==."+proceso.donde+". function servidor_respuesta_tratar()');\n");
			salida.append("			proceso_cancelar = false;\n");
			salida.append("		}\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.indexOf('MEN: ') == 0) {\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.indexOf('ALERTA:') == 0) {\n");
			// 'ALERTA:' is 7 characters, so 'ALERTA:Hola' shows 'Hola' in the message dialog.
			salida.append("		dialogo_mensaje_mostrar(respuesta.substring(7));\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.substring(0,9) == 'CONFIRMAR') {\n");
			// CONFIRMAR replies are only logged, starting one character after the prefix.
			salida.append("		console.log('"+proceso.donde+". CONFIRMAR. '+respuesta.substring(10));\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.substring(0,8) == 'DIALOGO:') {\n");
			// The text after 'DIALOGO:' goes to fg_dialogo_varios with an empty second argument.
			salida.append("		fg_dialogo_varios(respuesta.substring(8), '');\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			salida.append("	if (respuesta.substring(0,6) == 'INFO: ') {\n");
			salida.append("		dialogo_mensaje_mostrar(respuesta.substring(6));\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");
			
			//sugerencias
			salida.append("	if (respuesta.substring(0,12) == 'SUGERENCIAS:') {\n");
			// 'SUGERENCIAS:' is 12 characters; the rest of the reply goes to
			// fg_dialogo_sugerencias.
			salida.append("		fg_dialogo_sugerencias(respuesta.substring(12), \"function servidor_respuesta_tratar\");\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");

			salida.append("	if (respuesta.substring(0,5) == 'VACIO') {\n");
			salida.append("		tratado = true;\n");
			salida.append("	}\n");	

			// Anything else is HTML for the screen
			salida.append("	if (!tratado) {\n");
			// A reply that matches no prefix is screen HTML. first and last hold at most the first
			// 25 and the last 25 characters.
			salida.append("		var longitud = respuesta.length;\n");
			salida.append("		var cacho = 25;\n");
			salida.append("		if (longitud < cacho) cacho = longitud;\n");
			salida.append("		var first = respuesta.substring(0, cacho);\n");
			salida.append("		var last = respuesta.substring(longitud - 25);\n");
			salida.append("		let pantalla = document.getElementById('pantalla_html');\n");
			// The HTML replaces the content of pantalla_html, then the new screen's inicio() runs.
			salida.append("		insertHTML(respuesta, pantalla, false);\n");
			salida.append("		inicio();\n");
			salida.append("	} else {\n");
			salida.append("	}\n");			

			salida.append("}\n\n\n");
		}

		// One string: the globals, then the shared functions, then either the device-bridge block
		// or the web block.
		return salida.toString();
	}


	/**
	 * Emits the var declarations shared by the functions built in basico. Java values are written
	 * either inside single quotes or, for whatsapp_telegram, g_fecha_formato and
	 * rejilla_letra_size, bare, so those values must already be valid JavaScript literals.
	 */
	String variables_globales(P proceso) {
		proceso.donde("JavaScript (variables_globales)");
		Cli cli = Ser.cli[proceso.pd.cid]; 
		StringBuilder salida = new StringBuilder();
		// The client type is emitted twice, as g_cliente and as cliente. g_cliente is the one sent
		// as CTIPO: to the control socket.
		salida.append("var g_cliente = '"+proceso.pd.cliente+"';\n");
		// A single request object for the whole page; the web peticion aborts and reuses it for
		// each request.
		salida.append("var ajax_request = new XMLHttpRequest(); \r\n");
		salida.append("var memo_nombre = [];\n");
		salida.append("var memo_valor = [];\n");

		// The pair separator used throughout the request strings, also available to page scripts
		// as VAR.
		salida.append("var VAR = '.XXUIUXX.';\n");
		salida.append("var ip_servidor = '"+Ser.host_ip+"';\n");
		salida.append("var webview_font_size = 0;\n");
		salida.append("var pantalla_anterior = '';\n");
		salida.append("var proceso_cancelar = false;\n");
		salida.append("var g_proceso_usuario = false;\n");
		salida.append("var g_proceso_usuario_cual = '';\n");
		salida.append("var proceso_cancelable = true;\n");
		// whatsapp_telegram is written as a bare literal; fg_llamar tests it as a boolean.
		salida.append("var whatsapp_telegram = "+Device.whatsapp_telegram(proceso.c())+";\n");
		salida.append("var temporizador = null;\n");
		salida.append("var titulo_navegador = 'ED server';\n");
		salida.append("var idioma = '"+cli.g.memo("idioma_descargado")+"';\n");
		salida.append("var g_cid = '';\n");
		salida.append("var g_webSocket_avisar_cerrado;");
		salida.append("var g_esNavegadorMovil = "+proceso.pd.esNavegadorMovil+";\n");
		salida.append("var g_fecha_formato = "+cli.g.memo("cf_formato_fecha_tipo")+";\n");
		salida.append("var g_pantalla_altura = window.innerHeight;\n");
	
		salida.append("var cliente = '"+proceso.pd.cliente+"';\n");
		salida.append("var ucid = '';\n");

		salida.append("var dispositivo_id = '"+(new Device()).dispositivo_ID()+"';\n");
		salida.append("var sugerencias = [];\n");
		salida.append("var scroll_top = 0;\n");
		salida.append("var cab_size = 0;\n");
		salida.append("var rejilla_letra_size = "+cli.g.memo("Rejilla_letra_size")+";\n");
		salida.append("var g_archivos_encontrados = -7;\n");
		salida.append("var g_clientes_encontrados = -7;\n");
		salida.append("var g_dialogo_abierto_cual = '';\n");
		salida.append("var g_dialogo_cambios = false;\n");
		salida.append("var g_xhr;\n");
		salida.append("var g_archivos_tamano;\n");
		salida.append("var g_mili_ini;\n");
		salida.append("var g_factor_x = 0;\n");
		salida.append("var g_factor_y = 0;\n");
		salida.append("var tecla_previa = '';\n");
		salida.append("var etiqueta_valor_anterior;\n");

		salida.append("var pdf_archivo_nombre = '';\n");
		salida.append("var pdf_titulo = '';\n");
		// Base address for AJAX requests and for fg_archivo_download.
		salida.append("var url = 'http://"+Ser.host+"';\n");
		salida.append("var g_ws = null;\n");
		salida.append("var g_ws_reintento = null;\n");
		salida.append("var g_ws_control = null;\n");
		salida.append("var g_editar_html_id = '';\n");

		// Declares g_<name> = '' for each name basico put in var_basicas; reset() clears the same
		// globals later.
		for (int i=0;i<var_basicas.size();i++) {
			salida.append("var g_"+var_basicas.get(i)+" = '';\n");
		}
		// Assigned without var, so in non-strict scripts it becomes a global the first time this
		// line runs.
		salida.append("g_bd_id_activa = '"+cli.g.memo("BD_activa_id")+"';\n\n\n");
		return salida.toString();
	}	
}
