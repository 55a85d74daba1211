/*
 * Builds the HTML for the first-run screens: the logo with font-size buttons, the EULA with and
 * without buttons, and a loading screen. Each page embeds a script whose inicio() reports
 * html_cargado with the caller's donde. Accepting the EULA creates the database, starts fetching
 * news and returns the loading screen. Building the loading screen also starts a one-second timer
 * that later requests the start screen.
 */
package com.selvaria.easy_database;

import java.util.Timer;
import java.util.TimerTask;

public class Bienvenida {
	
	/**
	 * Schedules a one-shot task one second ahead. The task cancels its own Timer, marks
	 * primera_vez as "false" and sends a request for "Pantalla inicio" through SO.
	 */
	static void esperando(final P p) {
		String donde = "Bienvenida (esperando)";
		p.donde(donde);
		final Cli c = Ser.cli[p.pd.cid];
		final Timer temporizador = new Timer();
		TimerTask utilidad = new TimerTask() {
			@Override
			public void run() {
				// Cancelling from inside the task ends the Timer's background thread once this run
				// finishes, so each call leaves no thread behind.
				temporizador.cancel();
				D.debug_evento(p.ci(), "Iniciado por un temporizador", "JAVA");
				
				//Marca si ha pasado por primera vez
				c.g.memo_in("primera_vez", "false");
				
				// Requests are encoded as key.==.value pairs joined by .XXUIUXX., here peticion,
				// evento and donde.
				p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;
				new SO().peticion(p.c());
			}
		};
		temporizador.schedule(utilidad, 1000);
	}
	
	String EULA_aceptado(P p) {
		String donde = "Bienvenida (EULA_aceptado)";
		p.donde(donde);
		D.debug_evento(p.ci(), "Pulsación botón EULA ACEPTO", "");
		
		// The static flag makes only the first press do the work. It is set before the creation
		// steps, so a second press returns an empty string even if those steps are still running.
		if (Ser.EULA_aceptado == false) {
			Ser.EULA_aceptado = true;
			
			//La base de datos primera vez, crear
			Ser.bd.BD_primera_crear(p.c());
			
			//Obtiene del servidor las primeras noticias
			new HTTP().noticias_obtener_del_servidor_th(p.c(), "Nueva");
			
			//Cargando inicio
			return pantalla_cargando_inicio(p.c());
		} else {
			return "";
		}
	}
	
	/**
	 * Starts the one-second timer before building the page, so the start-screen request follows
	 * shortly after this HTML is returned.
	 */
	static String pantalla_cargando_inicio(P p) {
		String donde = "Bienvenida (pantalla_cargando_inicio)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		esperando(p.c());
		String html = "";
		
		int ancho = 30;
		// With the default of 30 in portrait, the logo table gets 28% and the spinner 16%. In
		// other orientations, 20 gives 18% and 6%.
		if (!Device.pantalla_orientacion(p.c()).equals("vertical"))
			ancho = 20;
		html =	"<script id='javascript_local'>" + "\n" +
				"function inicio() {" + "\n" +
				"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
				"}" + "\n" +
				"\n" +
				"\n" +
				"</script>" + "\n" +
				"<br><br>" + "\n" +
				"<table width='" + (ancho - 2) + "%' align='center'><tr><td><img src='imagenes/logo_easy2.png' style='width:100%'></td></tr></table><br><br>" +
				"<table width='" + (ancho - 14) + "%' align='center'><tr><td><img src='graficos/cargando.gif' style='width:100%'></td></tr></table>";
		
		return html;
	}
	
	String pantalla_EULA_con_botones(P p) {
		String donde = "Bienvenida (pantalla_EULA_con_botones)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		
		//Antes de colocar el tamaño de letra por defecto, coloca el último seleccionado
		int ultimo_tamano_letra = cli.g.valor_int(p.c(), "letra", 0);
		if (ultimo_tamano_letra != 0) {
			cli.g.memo_in("Webview_letra_size", "" + ultimo_tamano_letra);
			//Marca para actualizar luego las pantallas que se toque
			Ser.webview_recargar = true;
		}
		
		D.debug(p.ci(), "#start", "<u>ENTRANDO</u>. Letra: " + ultimo_tamano_letra);
		
		html = cli.pant.cab(p.c(), "<br>EULA<br>&nbsp;", ",-home,", false);
		html += 
				"<script id='javascript_local'>" + "\n" +
				"function inicio() {" + "\n" +
				"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
				"}" + "\n" +
				"\n" +
				"\n" +
				"</script>" +
				"<br>" + "\n";
		
		String idioma_device = Device.idioma_dispositivo();
		// The Spanish EULA is used only when the device language is exactly "es"; every other
		// language gets the English file.
		if (idioma_device.equals("es"))
			html += cli.archivos.archivo_local_contenido(p.c(), "html_es/eula.html");
		else
			html += cli.archivos.archivo_local_contenido(p.c(), "html_en/eula.html");
		
		return html;
	}
	
	String pantalla_EULA_sin_botones(P p) {
		String donde = "Bienvenida (pantalla_EULA_sin_botones)";
		p.donde(donde);
		String html = "";
		
		// On any exception the error is logged and the HTML built so far is returned, which may be
		// empty.
		try {
		
			Cli cli = Ser.cli[p.pd.cid];
		
			D.debug(p.ci(), "", "<u>ENTRANDO</u>");
			
			html = cli.pant.cab(p.c(), "EULA", false);
			
			html += 
					"<script id='javascript_local'>" + "\n" +
					"function inicio() {" + "\n" +
					"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"</script>" + "\n";
			
			String idioma_device = Device.idioma_dispositivo();
			if (idioma_device.equals("es")) {
				html += cli.archivos.archivo_local_contenido(p.c(), "html_es/eula_sin_botones.html");
			} else {
				html += cli.archivos.archivo_local_contenido(p.c(), "html_en/eula_sin_botones.html");
			}
		
		} catch (Exception e) {
		    D.error_Exception(p.c(), e, false);
		}
		
		return html;
	}
	
	//Pantalla de bienvenida primera vez que se arranca el programa
	String pantalla_logo_primera_vez_y_tamano_letra(P p) {
		String donde = "Bienvenida (pantalla_logo_primera_vez_y_tamano_letra)";
		p.donde(donde);
		String html = "";
		
		try {
		
			Cli cli = Ser.cli[p.pd.cid];
		
			D.debug(p.ci(), "#inicio", "<u>ENTRANDO</u>");
			
			// The logo width is 32% of the page in portrait and 18% otherwise.
			String imagen_ancho = "32";
			if (!Device.pantalla_orientacion(p.c()).equals("vertical"))
				imagen_ancho = "18";
			
			html =	"<script id='javascript_local'>" + "\n" +
					"function inicio() {" + "\n" +
					"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"</script>" + "\n" +
					"<br><div id='pv' style='padding:0.4em' align='center'>" + "\n" +
					"<span class='programa_version'>" + cli.g.app_nombre() + " " + Device.ed_version_get_nombre(p.c()) + "</span></div><br><br>" + "\n" +
					"<table width='" + imagen_ancho + "%' align='center'><tr><td><img src='imagenes/logo_easy2.png' style='width:100%'></td></tr></table><br><br>" +
					
					"<div id='letra_actual'></div>" +
					
					"<br>" + "\n" +
					"<table cellspacing=12>" ;
			
			// Adds 21 buttons for sizes 11 to 31 px, each drawn at its own size. A tap sends a
			// request for the EULA screen carrying letra set to that size and webview_recargar set
			// to true.
			for (int i = 11; i < 32; i++) {
				html = html + "<tr><td class='boton true' style='font-size:" + i + "px' onClick='window.JsDevice.JsPeticion_cliente_local(\"peticion.==.Pantalla EULA con botones.XXUIUXX.evento.==.Pulsación botón LETRA TAMAÑO ESCOGER " + i + " PX..XXUIUXX.webview_recargar.==.true.XXUIUXX.letra.==." + i + ".XXUIUXX.origen.==.buscar.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Letra_escoger") + " (" + i + " px)</td></tr>";
			}
			
			html += "</table>";
			
			D.debug(p.ci(), "#ini", "<u>SALIENDO</u>. <b>HTML tamaño:</b> " + html.length());
		
		} catch (Exception e) {
		    D.error_Exception(p.c(), e, false);
		}
		
		return html;
	}
	
}
