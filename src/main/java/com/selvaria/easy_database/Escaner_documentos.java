/*
 * Builds the document-scanner settings screen as one HTML string: a local script that reports the
 * page as loaded, the shared header, and a centred table of three button rows. Each row only sends
 * a request back to the server, carrying the event text and the current location.
 */
package com.selvaria.easy_database;

// ESCÁNER DE DOCUMENTOS: el escaneo lo hace la app de cámara/escáner del dispositivo (Device)
class Escaner_documentos {

	String pantalla_escaner_ajustes(P p) {
		p.donde("Escaner_documentos (pantalla_escaner_ajustes)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Pantalla escaner ajustes";
		String salida = "";

		D.debug(p.ci(), "#escaner", "<u>ENTRANDO</u>");
		try {
			// If building the page throws, the error is logged and the method returns the empty
			// string that salida started with.
			salida = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
					"\thtml_cargado(0, '" + p.donde + "');\n" +
					"}\n\n\n</script>\n\n\n" +
					cli.pant.cab(p.c(), cli.g.lg(p.c(), "Escaner_documentos"), false) +
					"<br><table align='center' cellspacing=15 style='max-width:90%'>\n" +
					boton(p.c(), "Escaner documentos escanear", "ESCANEAR", "camara_blanco.png", "Escanear") +
					boton(p.c(), "ESCANER. Abrir", "ABRIR ESCANER", "camara_blanco.png", "Abrir") +
					boton(p.c(), "ESCANER. Cerrar", "CERRAR ESCANER", "borrar_blanco.png", "Cerrar") +
					"</table>";
		} catch (Exception e) { D.error_Exception(p.c(), e, false); }
		return salida;
	}

	private String boton(P p, String peticion, String evento, String icono, String texto) {
		Cli cli = Ser.cli[p.pd.cid];
		// Fields in the request string are joined by .XXUIUXX., with .==. between each name and
		// its value. The event text is "Pulsación botón " followed by the evento argument.
		return "<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"" + peticion +
				".XXUIUXX.evento.==.Pulsación botón " + evento +
				".XXUIUXX.donde.==." + p.donde +
				"\")'><table align='center' width='100%'><tr><td align='center' style='width:1.8em'><img src='graficos/" + icono + "' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), texto) + "</td></tr></table></td></tr>\n";
	}
}
