/*
 * Uploads the working database's file to an FTP server, or lists the server's .sqlite files and
 * downloads one for import. The menu leads to a settings screen that stores server, user, password
 * and port in the memo, and that screen's button opens either the upload screen or the listing.
 * Upload and download run on a background thread while their screen is returned at once. Progress
 * lines collect in cli.html_FTP_progreso and the byte count in cli.html_FTP_ultima, and both are
 * pushed to the client through SO.crupier. Each transfer or listing gets its session from conectar
 * and disconnects in a finally block.
 */
package com.selvaria.easy_database;

import android.text.TextUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// FTP: subir el archivo de la BD de trabajo a un servidor FTP, y bajar de él una BD (.sqlite) para importarla.
// Servidor, usuario, contraseña y puerto en la memo de la BD: ftp_servidor, ftp_usuario, ftp_contra, ftp_puerto.
class FTP {

	String pantalla_FTP_menu_subir_bajar(P p) {
		p.donde("FTP (pantalla_FTP_menu_subir_bajar)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";

		cli.pantalla_actual = "FTP menu";
		D.debug(p.ci(), "#ftp", "<u>ENTRANDO</u>. <b>BD trabajo:</b> " + cli.bd_id_trabajo);

		try {
			ArrayList<String> botones = new ArrayList<String>();
			// Each button's request names the settings screen for that direction, so both
			// directions go through ajustes before any connection is made.
			botones.add("<td class='boton b_azul' onClick='peticion(\"Pantalla FTP subir ajustes.XXUIUXX.evento.==.Pulsación botón FTP subir.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Subir") + "</td>\n");
			botones.add("<td class='boton b_azul' onClick='peticion(\"Pantalla FTP bajar ajustes.XXUIUXX.evento.==.Pulsación botón FTP bajar.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Descargar") + "</td>\n");
			html = cabecera(p.c(), false) + "<br>" + cli.g.tabla_html_botones(p.c(), 95, botones, cli.g.tabla_columnas(p.c()), 5.0, "Menú");
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	String pantalla_FTP_subir_ajustes(P p) {
		p.donde("FTP (pantalla_FTP_subir_ajustes)");
		// Upload and download share ajustes. Only the request that redraws the screen, the request
		// sent next and the button label differ; for upload the next request is the transfer
		// itself.
		return ajustes(p.c(), "Pantalla FTP subir ajustes", "Pantalla FTP subiendo", "Subir");
	}


	String pantalla_FTP_bajar_ajustes(P p) {
		p.donde("FTP (pantalla_FTP_bajar_ajustes)");
		return ajustes(p.c(), "Pantalla FTP bajar ajustes", "Pantalla FTP bajar listado BDs", "Descargar");
	}


	// Datos del servidor (vuelven del diálogo de texto como variable/valor) y botón a peticion_sig
	private String ajustes(P p, String peticion, String peticion_sig, String boton) {
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";

		cli.pantalla_actual = peticion;

		try {
			// When the screen is reached again from the text dialog, variable holds the edited
			// memo key and valor the new text. The value is stored before the rows are drawn, so
			// they show it. On first entry variable is empty and nothing is stored.
			String variable = cli.g.valor(p.c(), "variable");
			if (!variable.equals("")) cli.g.memo_in(variable, cli.g.valor(p.c(), "valor"));

			D.debug(p.ci(), "#ftp", "<u>ENTRANDO</u>. <b>Variable:</b> " + variable + ". <b>Servidor:</b> " + cli.g.memo("ftp_servidor") + ". <b>Usuario:</b> " + cli.g.memo("ftp_usuario") + ". <b>Puerto:</b> " + cli.g.memo("ftp_puerto", "21"));

			html = cabecera(p.c(), true) + "<br>" +
				"<table align='center' style='width:95%;table-layout:fixed;word-wrap:break-word' cellspacing='10'>" +
				fila(p.c(), peticion, "ftp_servidor", "Servidor") +
				fila(p.c(), peticion, "ftp_usuario", "Usuario") +
				fila(p.c(), peticion, "ftp_contra", "Contrasena") +
				fila(p.c(), peticion, "ftp_puerto", "Puerto") +
				"</table><br>";

			// The continue button appears only once a server name is stored; with an empty server,
			// only the fields are shown.
			if (!cli.g.memo("ftp_servidor").equals("")) {
				html += "<table align='center'><tr><td class='boton b_azul' onClick='peticion(\"" + peticion_sig + ".XXUIUXX.evento.==.Pulsación botón FTP " + boton + ".XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), boton) + "</td></tr></table>";
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	// Fila editable con el diálogo de texto; la contraseña no se muestra
	private String fila(P p, String peticion, String variable, String texto_lg) {
		Cli cli = Ser.cli[p.pd.cid];
		// The port shows 21 when nothing is stored, and the other fields show empty.
		String valor = cli.g.memo(variable, variable.equals("ftp_puerto") ? "21" : "");
		// Displayed text is HTML-encoded, while the value passed to the dialog goes through
		// cli.g.jsp because it sits inside the request string.
		String mostrar = TextUtils.htmlEncode(valor);
		// A stored password is shown as four asterisks, or as nothing when none is stored, and the
		// dialog opens empty, so the stored password is never written into the page.
		if (variable.equals("ftp_contra")) {
			mostrar = valor.equals("") ? "" : "****";
			valor = "";
		}
		// The dialog returns to this same settings screen through peticion_sig and names the memo
		// key in variable, which ajustes then stores.
		return "<tr><td align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" +
			".XXUIUXX.evento.==.*Pulsación FTP " + variable +
			".XXUIUXX.peticion_sig.==." + peticion +
			".XXUIUXX.presentador.==." + cli.g.lg(p.c(), texto_lg) +
			".XXUIUXX.contenido.==." + cli.g.jsp(valor) +
			".XXUIUXX.variable.==." + variable +
			".XXUIUXX.donde.==." + p.donde + "\")'>" +
			cli.g.lg(p.c(), texto_lg) + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + mostrar + "</span></td></tr>";
	}


	private String cabecera(P p, boolean flag) {
		Cli cli = Ser.cli[p.pd.cid];
		// The header title is the presentador of the working database, looked up each time the
		// header is built.
		return "<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n" +
			"}\n" +
			"\n\n" +
			"</script>\n\n\n" +
			cli.pant.cab(p.c(), "FTP: <font color='#ffbc5e'>" + Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).presentador + "</font>", flag);
	}


	// ==========================================================
	//	PANTALLA_FTP_SUBIENDO: el archivo de la BD de trabajo al servidor (thread)
	// ==========================================================
	String pantalla_FTP_subiendo(final P p) {
		p.donde("FTP (pantalla_FTP_subiendo)");
		final Cli cli = Ser.cli[p.pd.cid];

		cli.pantalla_actual = "FTP subiendo";
		// The progress fields are cleared before the thread starts, so the lines of an earlier
		// transfer do not reappear.
		cli.html_FTP_progreso = "";
		cli.html_FTP_ultima = "";
		final BD_datos d = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo);

		D.debug(p.ci(), "#ftp", "<u>ENTRANDO</u>. <b>Archivo:</b> " + d.path_archivo + ". <b>Servidor:</b> " + cli.g.memo("ftp_servidor"));

		// The transfer runs off the request thread. The page is returned straight away with an
		// empty div_info, which progreso and the copy listener refill as the transfer goes on.
		new Thread() { @Override public void run() {
			try {
				progreso(p.c(), cli.g.lg(p.c(), "Servidor_conectando") + ": " + cli.g.memo("ftp_servidor"));
				FTPClient ftp = conectar(p.c());
				InputStream entrada = null;
				boolean bien;
				String respuesta;
				try {
					entrada = new FileInputStream(d.path_archivo);
					// The file is stored under its bare name, d.archivo, in the directory the
					// login lands in. A false result means the server refused, and its reply text
					// is then shown in red.
					bien = ftp.storeFile(d.archivo, entrada);
					respuesta = ftp.getReplyString();
					ftp.logout();
				} finally {
					if (entrada != null) entrada.close();
					ftp.disconnect();
				}
				progreso(p.c(), bien ? "<b>" + cli.g.lg(p.c(), "Hecho") + ":</b> " + d.archivo + " (" + cli.archivos.archivo_tamano(p.c(), d.path_archivo) + ")" : "<font color='red'>" + respuesta + "</font>");
			} catch (Exception e) {
				progreso(p.c(), "<font color='red'>" + cli.g.lg(p.c(), "Servidor_problema") + ": " + e + "</font>");
				D.error_Exception(p.c(), e, false);
			}
		}}.start();

		// The page includes both progress fields as they stand at the moment of return.
		return cabecera(p.c(), false) + "<br><br><table width='95%' align='center'><tr><td id='div_info' align='center'>" + cli.html_FTP_ultima + "<br>" + cli.html_FTP_progreso + "</td></tr></table>";
	}


	// ==========================================================
	//	PANTALLA_FTP_BAJAR_LISTADO_BDS: las .sqlite del servidor
	// ==========================================================
	String pantalla_FTP_bajar_listado_BDs(P p) {
		p.donde("FTP (pantalla_FTP_bajar_listado_BDs)");
		Cli cli = Ser.cli[p.pd.cid];

		cli.pantalla_actual = "FTP bajar listado BDs";
		String html = cabecera(p.c(), true) + "<br>";

		try {
			// Unlike the transfers, the listing connects on the request thread, so the page is
			// built only after the server answers or fails.
			FTPClient ftp = conectar(p.c());
			FTPFile[] archivos;
			try {
				archivos = ftp.listFiles();
				ftp.logout();
			} finally {
				ftp.disconnect();
			}

			D.debug(p.ci(), "#ftp", "<b>Archivos en el servidor:</b> " + archivos.length);

			html += "<table align='center' style='width:95%;table-layout:fixed;word-wrap:break-word' cellspacing='10'><tr><td align='center'><b>" + cli.g.lg(p.c(), "Bases_datos") + "</b></td></tr>";
			for (FTPFile archivo : archivos) {
				// Only regular files whose name ends in .sqlite in any case are offered:
				// "Ventas.SQLite" appears, while "copia.db" and directories are skipped.
				if (archivo.isFile() && archivo.getName().toLowerCase().endsWith(".sqlite")) {
					// The chosen name travels as archivo, which pantalla_FTP_bajando reads back
					// with cli.g.valor.
					html += "<tr><td class='boton b_azul' onClick='peticion(\"Pantalla FTP bajando.XXUIUXX.evento.==.Pulsación botón FTP bajar BD.XXUIUXX.archivo.==." + cli.g.jsp(archivo.getName()) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
						TextUtils.htmlEncode(archivo.getName()) + " (" + cli.archivos.bytes_2_GB(archivo.getSize()) + ")</td></tr>";
				}
			}
			html += "</table>";
		} catch (Exception e) {
			// On a connection or listing error, the message follows the header in place of the
			// table.
			html += "<div align='center'><font color='red'>" + cli.g.lg(p.c(), "Servidor_problema") + ": " + TextUtils.htmlEncode(e.toString()) + "</font></div>";
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	// ==========================================================
	//	PANTALLA_FTP_BAJANDO: la BD a Easy_Database/Download (thread) y después se importa
	// ==========================================================
	String pantalla_FTP_bajando(final P p) {
		p.donde("FTP (pantalla_FTP_bajando)");
		final Cli cli = Ser.cli[p.pd.cid];

		cli.pantalla_actual = "FTP bajando";
		cli.html_FTP_progreso = "";
		cli.html_FTP_ultima = "";
		final String archivo = cli.g.valor(p.c(), "archivo");

		D.debug(p.ci(), "#ftp", "<u>ENTRANDO</u>. <b>Archivo:</b> " + archivo + ". <b>Servidor:</b> " + cli.g.memo("ftp_servidor"));

		new Thread() { @Override public void run() {
			try {
				// Un nombre que no exista ni como archivo ni como BD
				String path = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Download";
				String nombre = archivo;
				// Each retry rebuilds the name from the original archivo, so the tries end in
				// _2.sqlite, then _3.sqlite, never _2_3. The loop stops at the first name that is
				// neither a file in the download folder nor the name of a known database.
				for (int i = 2; new File(path + "/" + nombre).exists() || !Ser.bd.BD_archivo_existe(p.c(), nombre).equals(""); i++) {
					nombre = cli.archivos.archivo_nombre_sin_extension(archivo) + "_" + i + ".sqlite";
				}

				progreso(p.c(), cli.g.lg(p.c(), "Servidor_conectando") + ": " + cli.g.memo("ftp_servidor"));
				FTPClient ftp = conectar(p.c());
				OutputStream salida = null;
				// completo turns true only after retrieval and logout finish without throwing. If
				// anything throws, the finally block deletes the partly written file.
				boolean bien = false, completo = false;
				String respuesta;
				try {
					salida = new FileOutputStream(path + "/" + nombre);
					bien = ftp.retrieveFile(archivo, salida);
					respuesta = ftp.getReplyString();
					ftp.logout();
					completo = true;
				} finally {
					if (salida != null) salida.close();
					ftp.disconnect();
					// The stream is closed before the delete, so the file is no longer held open
					// when it is removed.
					if (!completo) new File(path + "/" + nombre).delete();
				}

				// When retrieveFile returns false, the file it created is deleted as well, and the
				// server's reply is shown.
				if (bien) {
					progreso(p.c(), "<b>" + cli.g.lg(p.c(), "Hecho") + ":</b> " + nombre);
					// On success, the client is asked to start the database import with the
					// download folder and the chosen name, both escaped with cli.g.js for the
					// quoted script argument.
					SO.crupier_js(p.c(), "peticion('BD. BD importar operacion inicio.XXUIUXX.evento.==.*Java. FTP bajado.XXUIUXX.path.==." + cli.g.js(path) + ".XXUIUXX.archivo.==." + cli.g.js(nombre) + ".XXUIUXX.donde.==." + p.donde + "')");
				} else {
					new File(path + "/" + nombre).delete();
					progreso(p.c(), "<font color='red'>" + respuesta + "</font>");
				}
			} catch (Exception e) {
				progreso(p.c(), "<font color='red'>" + cli.g.lg(p.c(), "Servidor_problema") + ": " + e + "</font>");
				D.error_Exception(p.c(), e, false);
			}
		}}.start();

		return cabecera(p.c(), false) + "<br><br><table width='95%' align='center'><tr><td id='div_info' align='center'>" + cli.html_FTP_ultima + "<br>" + cli.html_FTP_progreso + "</td></tr></table>";
	}


	// Conecta y entra con los datos de la memo; los bytes transferidos van a html_FTP_ultima
	private FTPClient conectar(final P p) throws IOException {
		p.donde("FTP (conectar)");
		final Cli cli = Ser.cli[p.pd.cid];

		String puerto = cli.g.memo("ftp_puerto", "21");
		D.debug(p.ci(), "#ftp", "<b>Servidor:</b> " + cli.g.memo("ftp_servidor") + ". <b>Puerto:</b> " + puerto + ". <b>Usuario:</b> " + cli.g.memo("ftp_usuario"));

		FTPClient ftp = new FTPClient();
		// A 15-second connect timeout, so an unreachable server fails instead of waiting without
		// limit.
		ftp.setConnectTimeout(15 * 1000);
		// An empty stored port falls back to 21. A non-numeric port makes parseInt throw, and
		// callers catch that as a general Exception.
		ftp.connect(cli.g.memo("ftp_servidor"), Integer.parseInt(puerto.equals("") ? "21" : puerto));
		// If the server's greeting is not a positive completion, login is not attempted. In either
		// failure the reply text is read before disconnecting and becomes the IOException message
		// that callers display.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(cli.g.memo("ftp_usuario"), cli.g.memo("ftp_contra"))) {
			String respuesta = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException(respuesta);
		}
		// Passive mode and binary type are set before any transfer. Binary mode stops line-ending
		// conversion from altering the database file.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftp.setCopyStreamListener(new CopyStreamAdapter() {
			@Override
			public void bytesTransferred(long total, int bytes, long tamano) {
				// total is the running byte count of the current transfer. It replaces
				// html_FTP_ultima, which is shown above the progress lines.
				cli.html_FTP_ultima = cli.archivos.bytes_2_GB(total);
				SO.crupier(p.c(), cli.html_FTP_ultima + "<br>" + cli.html_FTP_progreso, false);
			}
		});
		return ftp;
	}


	// Una línea más de progreso, a la pantalla (div_info)
	private void progreso(P p, String linea) {
		Cli cli = Ser.cli[p.pd.cid];
		// Each new line is put in front, so the newest appears first. After "connecting" and then
		// "done", the text reads done<br>connecting<br>.
		cli.html_FTP_progreso = linea + "<br>" + cli.html_FTP_progreso;
		D.debug(p.ci(), "#ftp", linea);
		SO.crupier(p.c(), cli.html_FTP_ultima + "<br>" + cli.html_FTP_progreso, true);
	}
}
