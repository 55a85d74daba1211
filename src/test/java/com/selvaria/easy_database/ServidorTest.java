package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** Built-in web server, databases from another device's server, FTP, partners. */
public class ServidorTest extends Base {

	/**
	 * Bridge variables for the on and off buttons. Fields are joined by .XXUIUXX. and each name is
	 * split from its value by .==., the form used by every request string here.
	 */
	static final String ENCENDER = "peticion.==.SERVIDOR. Servidor encender.XXUIUXX.evento.==.*Pulsación botón SERVIDOR ENCENDER.XXUIUXX.proCorto.==.true.XXUIUXX.pantalla.==.true.XXUIUXX.donde.==.test";
	static final String APAGAR = "peticion.==.SERVIDOR. Servidor apagar.XXUIUXX.evento.==.*Pulsación botón APAGAR EL SERVIDOR.XXUIUXX.proCorto.==.true.XXUIUXX.pantalla.==.true.XXUIUXX.donde.==.test";

	/**
	 * Set only by ftp_arrancar, so parar stops an FTP server only in tests that started one.
	 */
	FakeFtpServer ftp;

	@After
	public void parar() throws Exception {
		// APAGAR is sent only while the server is on, which leaves the off-screen test at the end
		// of nombre_del_servidor... alone.
		if (Ser.servidor_activo) pagina(APAGAR);
		if (Ser.webSocketServidor != null) Ser.webSocketServidor.stop(1000);
		Ser.webSocketServidor = null;
		// encender overwrites both ports with random free ones, so the defaults 8080 and 8081 are
		// put back for the next test.
		Ser.servidor_puerto = 8080;
		Ser.webSocket_servidor_puerto = 8081;
		if (ftp != null) ftp.stop();
		// The server's thread that ends late clears Ser.servidor_activo: none of its threads is left for the next test
		esperar_que(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				pila -> java.util.Arrays.stream(pila).anyMatch(e -> e.getClassName().startsWith("com.selvaria.easy_database.Servidor_run"))));
	}

	/** Free ports of this machine for the server and its WebSocket, then the user turns the server on; waits till it answers. */
	String encender() throws Exception {
		Ser.servidor_puerto = puerto_libre();
		Ser.webSocket_servidor_puerto = puerto_libre();
		String js = ver(ENCENDER);
		// http retries until the server binds, so encender returns only once the HTTP port accepts
		// connections.
		http("GET /?test HTTP/1.1");
		return js;
	}

	/** A request of the page through the bridge; returns the screen it loads at once and the scripts pushed after. */
	String ver(String variables) {
		// Compared with != rather than equals, so only a URL the bridge stored anew is put before
		// the pushed scripts.
		String antes = org.robolectric.Shadows.shadowOf(Ser.mWebView).getLastLoadedUrl();
		new Device().new JavascriptInterface().JsPeticion_cliente_local(variables);
		String ahora = org.robolectric.Shadows.shadowOf(Ser.mWebView).getLastLoadedUrl();
		return (ahora != antes ? ahora + "\n" : "") + scripts();
	}

	/** As ver, then waits up to 10 s for the script holding texto that a background thread pushes. */
	String ver(String variables, String texto) throws InterruptedException {
		String js = ver(variables);
		// When the first scripts already hold texto, this skips waiting.
		return js.contains(texto) ? js : js + esperar(texto);
	}

	/**
	 * The start makes Easy_Database/Download under Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, fixed when the
	 * class first loads; Robolectric gives each test a new storage, so here it is made as a new process would.
	 */
	static File descargas() {
		File f = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Download");
		f.mkdirs();
		return f;
	}

	static int puerto_libre() throws Exception {
		// Port 0 lets the system choose. The socket closes when try ends, so the port is free for
		// the app to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Sends a request as a browser does to 127.0.0.1 (retrying up to 10 s while the server binds); returns the reply. */
	static String http(String linea, String... resto) throws Exception {
		// Each resto entry must end in \r\n. The final \r\n ends the headers. Example: http("GET /
		// HTTP/1.1") sends the line, the Host header and an empty line.
		String peticion = linea + "\r\nHost: 127.0.0.1:" + Ser.servidor_puerto + "\r\n" + String.join("", resto) + "\r\n";
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			// Only ConnectException is retried, every 20 ms, until 10 s have passed. Read timeouts
			// and other errors reach the test.
			try (Socket s = new Socket("127.0.0.1", Ser.servidor_puerto)) {
				s.setSoTimeout(10000);
				OutputStream out = s.getOutputStream();
				out.write(peticion.getBytes(StandardCharsets.UTF_8));
				out.flush();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Reads until the server closes the connection, so the whole reply is returned
				// without parsing Content-Length.
				for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
				// ISO-8859-1 turns each byte into one char, so binary bodies such as logo.png
				// cannot break the decoding.
				return b.toString("ISO-8859-1");
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > fin) throw e;
				Thread.sleep(20);
			}
		}
	}

	/** A browser's WebSocket to the server's address (retrying up to 10 s while it binds); its messages go to the queue. */
	static WebSocketClient websocket(LinkedBlockingQueue<String> mensajes) throws Exception {
		// A new client is built on each pass, with a 50 ms sleep between failed tries, until the
		// 10 s deadline calls fail.
		for (long fin = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
			// Uses Ser.servidor_IP_red_local, the address the server reports, and not 127.0.0.1.
			WebSocketClient ws = new WebSocketClient(new URI("ws://" + Ser.servidor_IP_red_local + ":" + Ser.webSocket_servidor_puerto)) {
				public void onOpen(ServerHandshake h) { }
				public void onMessage(String m) { mensajes.add(m); }
				public void onClose(int code, String reason, boolean remote) { }
				public void onError(Exception e) { }
			};
			if (ws.connectBlocking(10, TimeUnit.SECONDS)) return ws;
			if (System.currentTimeMillis() > fin) fail("WebSocket sin conectar");
		}
	}

	// ------------------------------------------------------------------ Built-in web server: same screens in a PC browser, uploads from the browser

	@Test
	public void un_navegador_abre_la_pagina_y_pide_pantallas_por_AJAX() throws Exception {
		String js = encender();
		// The on-screen reply must show the server_ip and the port encender chose.
		assertTrue(js, js.contains("server_ip") && js.contains(":" + Ser.servidor_puerto));

		String base = http("GET / HTTP/1.1", "User-Agent: Mozilla/5.0 (X11; Linux x86_64)\r\n");
		assertTrue(base, base.startsWith("HTTP/1.0 200 OK"));
		assertTrue(base, base.contains("<link rel='stylesheet' href='css/ed.css'>") && base.contains("<script src='js/ed.js'>"));
		// The page's script must point at the server's own URL and send requests with the method
		// AJAX.
		assertTrue(base, base.contains("var url = 'http://127.0.0.1:" + Ser.servidor_puerto + "'") && base.contains("ajax_request.open('AJAX'"));
		assertTrue(http("GET /css/ed.css HTTP/1.1"), http("GET /css/ed.css HTTP/1.1").contains("Content-Type: text/css"));
		assertTrue(http("GET /js/ed.js HTTP/1.1").contains("Content-Type: application/javascript"));
		assertTrue(http("GET /graficos/logo.png HTTP/1.1").contains("Content-Type: image/png\r\n"));

		// The page's peticion(): XMLHttpRequest with method AJAX, the browser sends spaces as %20
		String tablas = http("AJAX /?peticion.==.TABLAS.%20Pantalla%20tablas.XXUIUXX.evento.==.*Pulsaci%C3%B3n%20TABLAS.XXUIUXX.cid.==..XXUIUXX.movil.==.false.XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin HTTP/1.1");
		assertTrue(tablas, tablas.startsWith("HTTP/1.0 200 OK") && tablas.contains("Tablas (pantalla_tablas_y_menu)"));

		// After APAGAR, a connection to the old port must be refused.
		pagina(APAGAR);
		assertFalse(Ser.servidor_activo);
		try (Socket s = new Socket("127.0.0.1", Ser.servidor_puerto)) {
			fail("El puerto sigue abierto tras apagar");
		} catch (ConnectException e) {
			// cerrado
		}
	}

	@Test
	public void el_navegador_recibe_su_CID_y_sube_un_archivo() throws Exception {
		encender();
		LinkedBlockingQueue<String> mensajes = new LinkedBlockingQueue<>();
		WebSocketClient ws = websocket(mensajes);
		// The first browser to connect gets CID:1, which subir sends back as archivo_cid.
		assertEquals("CID:1", mensajes.poll(10, TimeUnit.SECONDS));

		// file_nombre arrives %20-encoded and the part's filename plain. The file must be saved
		// under the name with a space, in path_destino.
		subir(mensajes, "nota%20uno.txt", "nota uno.txt", "hola mundo");
		assertEquals("hola mundo", new String(Files.readAllBytes(new File(Device.almacenamiento_interno_compartido_path(), "nota uno.txt").toPath()), StandardCharsets.UTF_8));
		ws.closeBlocking();
	}

	/** The upload screen's FormData, as the browser posts it, with one file to the shared storage; waits for upload_fin on the WebSocket. */
	static void subir(LinkedBlockingQueue<String> mensajes, String file_nombre, String nombre, String texto) throws Exception {
		// Builds the form fields in the order the upload screen sends them, then the file part.
		// Content-Length and archivos_tamano are character counts, so texto and the names must be
		// ASCII for them to equal bytes. The socket stays open until upload_fin arrives on the
		// WebSocket.
		String b = "----WebKitFormBoundaryq1W2e3R4";
		String cuerpo = parte(b, "archivo_cid", "1") + parte(b, "path_destino", Device.almacenamiento_interno_compartido_path()) + parte(b, "archivos_tamano", "" + texto.length())
				+ parte(b, "archivo_subir_accion", "Pantalla subir archivos al servidor") + parte(b, "file_nombre", file_nombre)
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"fileupload\"; filename=\"" + nombre + "\"\r\nContent-Type: text/plain\r\n\r\n"
				+ texto + "\r\n--" + b + "--\r\n";
		try (Socket s = new Socket("127.0.0.1", Ser.servidor_puerto)) {
			s.getOutputStream().write(("POST / HTTP/1.1\r\nHost: 127.0.0.1:" + Ser.servidor_puerto + "\r\nContent-Type: multipart/form-data; boundary=" + b
					+ "\r\nContent-Length: " + cuerpo.length() + "\r\n\r\n" + cuerpo).getBytes(StandardCharsets.UTF_8));
			String m = "";
			while (m != null && !m.contains("upload_fin")) m = mensajes.poll(10, TimeUnit.SECONDS);
			assertTrue("Sin upload_fin por el WebSocket", m != null);
		}
	}

	@Test
	public void sube_entero_un_archivo_grande_con_guiones() throws Exception {
		encender();
		LinkedBlockingQueue<String> mensajes = new LinkedBlockingQueue<>();
		WebSocketClient ws = websocket(mensajes);
		assertEquals("CID:1", mensajes.poll(10, TimeUnit.SECONDS));

		// "--" right where the server writes its first 200000-byte block
		String texto = "a".repeat(199999) + "--" + "b".repeat(1000);
		subir(mensajes, "notas.txt", "notas.txt", texto);
		assertEquals(texto, new String(Files.readAllBytes(new File(Device.almacenamiento_interno_compartido_path(), "notas.txt").toPath()), StandardCharsets.UTF_8));
		ws.closeBlocking();
	}

	@Test
	public void la_pantalla_de_subir_da_el_espacio_libre_del_almacenamiento() {
		String html = peticion("peticion.==.Pantalla subir archivos al servidor.XXUIUXX.operacion.==.Pantalla subir archivos al servidor.XXUIUXX.donde.==.test");
		// upload_chequear_previo refuses the files whose size is above this
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("var espacio_disponible_bytes = (\\d+);").matcher(html);
		// The free space must be above 1 << 20, that is 1048576 bytes.
		assertTrue(html, m.find() && Long.parseLong(m.group(1)) > (1 << 20));
	}

	@Test
	public void el_navegador_conectado_antes_de_activar_la_BD_ve_sus_tablas() throws Exception {
		encender();
		LinkedBlockingQueue<String> mensajes = new LinkedBlockingQueue<>();
		WebSocketClient ws = websocket(mensajes);
		assertEquals("CID:1", mensajes.poll(10, TimeUnit.SECONDS));
		// The database becomes active on the device after the browser got its CID
		tabla_people();
		// Sent with cid 1 after tabla_people, so the reply must list the table that appeared after
		// the browser connected.
		String tablas = http("AJAX /?peticion.==.TABLAS.%20Pantalla%20tablas.XXUIUXX.evento.==.*Pulsaci%C3%B3n%20TABLAS.XXUIUXX.cid.==.1.XXUIUXX.fin.==.fin HTTP/1.1");
		assertTrue(tablas, tablas.contains("people</b>"));
		ws.closeBlocking();
	}

	@Test
	public void nombre_del_servidor_contadores_y_apagar_sin_encender() throws Exception {
		// Turning off a server that is not on only shows its screen again, with the button to turn it on
		String js = ver(APAGAR);
		assertTrue(js, js.contains("SERVIDOR. Servidor encender") && !js.contains("server_ip"));

		encender();
		// The browser renames the server through the AJAX path: %20 is a space, a "+" stays a "+"
		http("AJAX /?peticion.==.Pantalla%20servidor%20on%20off.XXUIUXX.variable.==.servidor_presentador.XXUIUXX.valor.==.Tienda+1%20Centro.XXUIUXX.cid.==..XXUIUXX.fin.==.fin HTTP/1.1");
		assertEquals("Tienda+1 Centro", G.memo("servidor_presentador"));
		// The test page must show the new name.
		assertTrue(http("GET /?test HTTP/1.1").contains("Easy Database servidor TEST<br><br><br>Tienda+1 Centro"));

		// Three HTTP requests have been counted: the GET ?test inside encender, the rename and the
		// GET just above. The bridge's APAGAR does not count.
		assertEquals(3, Ser.ed_server_peticion_in);
		// contadores_reset sets the counter back to 0, and the screen must show the 0.
		String html = peticion("peticion.==.Pantalla servidor on off.XXUIUXX.evento.==.Pulsación botón Pantalla servidor ON.XXUIUXX.variable.==.contadores_reset.XXUIUXX.donde.==.test");
		assertEquals(0, Ser.ed_server_peticion_in);
		assertTrue(html, html.contains("<span id='ed_server_peticion_in' style='font-size:1.1em'>0 ("));
	}

	@Test
	public void un_solo_navegador_a_la_vez_y_ninguno_con_el_servidor_apagado() throws Exception {
		encender();
		LinkedBlockingQueue<String> m1 = new LinkedBlockingQueue<>(), m2 = new LinkedBlockingQueue<>();
		WebSocketClient ws1 = websocket(m1);
		assertEquals("CID:1", m1.poll(10, TimeUnit.SECONDS));
		WebSocketClient ws2 = websocket(m2);
		// Only one browser is allowed, so the second gets the maximum-clients alert instead of a
		// CID.
		assertTrue(m2.poll(10, TimeUnit.SECONDS).startsWith("ALERTA:**Superado el número máximo de clientes"));

		// Closing frees the slot for the next browser
		ws1.closeBlocking();
		// Waits up to 10 s for slot 1 to be released after ws1 closes. Without this, ws3 could
		// arrive before the slot is free.
		for (long fin = System.currentTimeMillis() + 10000; Ser.cli_websocket[1].webSocket != null && System.currentTimeMillis() < fin; ) Thread.sleep(20);
		ws2.closeBlocking();
		WebSocketClient ws3 = websocket(m1);
		assertEquals("CID:1", m1.poll(10, TimeUnit.SECONDS));
		ws3.closeBlocking();

		pagina(APAGAR);
		// The WebSocket still connects after APAGAR, but its first message must be the unavailable
		// alert.
		WebSocketClient ws4 = websocket(m1);
		assertEquals("ALERTA:**Servidor no disponible.", m1.poll(10, TimeUnit.SECONDS));
		ws4.closeBlocking();
	}

	/**
	 * One multipart form field, opened by the boundary b with a leading --.
	 */
	static String parte(String b, String nombre, String valor) {
		return "--" + b + "\r\nContent-Disposition: form-data; name=\"" + nombre + "\"\r\n\r\n" + valor + "\r\n";
	}

	// ------------------------------------------------------------------ Download databases from another Easy Database device over the LAN

	@Test
	public void descargar_una_BD_del_servidor_de_otro_dispositivo() throws Exception {
		bd_nueva("Almacen");
		bd_nueva("Clientes");
		File descargas = descargas();
		// This device's own server plays the other device, so both databases just created are
		// listed.
		encender();
		String url = "http://127.0.0.1:" + Ser.servidor_puerto + "/";

		// The user types the other device's URL; the screen then asks for its databases
		String js = ver("peticion.==.SERVIDOR. Pantalla ED servidor conectando.XXUIUXX.evento.==.*Pulsación botón URL ED SERVIDOR.XXUIUXX.caso.==.BDs descargables.XXUIUXX.url.==." + url + ".XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("HTTP. ED servidor pido BDs descargables"));
		// Waits for select_bd, the list that a background thread pushes once the answer comes.
		js = ver("peticion.==.HTTP. ED servidor pido BDs descargables.XXUIUXX.evento.==.*JavaScript. Pidiendo BDs DESCARGABLES.XXUIUXX.peticion_para_ED_servidor.==.SERVIDOR. BDs descargables.XXUIUXX.peticion_sig.==.SERVIDOR. Pantalla BDs descargables.XXUIUXX.donde.==.test", "select_bd");
		assertTrue(js, js.contains(">Almacen</option>") && js.contains(">Clientes</option>"));
		String archivo = fichero("Almacen");
		// The option may come escaped inside a JavaScript string or plain, so either form is
		// accepted.
		assertTrue(js, js.contains("<option value=\\'" + archivo + "\\'") || js.contains("<option value='" + archivo + "'"));

		js = ver("peticion.==.HTTP. ED servidor BD descargar.XXUIUXX.evento.==.*Pulsación botón BD DESCARGAR.XXUIUXX.archivo.==." + archivo + ".XXUIUXX.bd_presentador.==.Almacen.XXUIUXX.peticion_para_ED_servidor.==.ED_servidor_BD_descargar.XXUIUXX.peticion_sig.==.BD. Pantalla BD importada de ED servidor.XXUIUXX.donde.==.test", "BD (pantalla_BD_importar)");
		assertTrue(js, js.contains("BD (pantalla_BD_importar)") && js.contains(">Almacen</span>"));
		// Here the other device is this same app, so the copy takes the next free name
		File bajada = new File(descargas, archivo.replace(".sqlite", "_2.sqlite"));
		assertTrue(bajada + "", bajada.length() > 0);
		// The downloaded file must start with the 15-byte SQLite header text.
		assertEquals("SQLite format 3", new String(Files.readAllBytes(bajada.toPath()), 0, 15, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void sin_URL_o_sin_servidor_avisa() throws Exception {
		// With an empty URL, the screen must alert and name URL as the missing field.
		G.memo_in("ed_servidor_url", "");
		String js = ver("peticion.==.SERVIDOR. Pantalla ED servidor conectando.XXUIUXX.evento.==.test.XXUIUXX.url.==..XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("dialogo_alerta_mostrar") && js.contains(": URL."));

		// Nothing listens on this port: the screen says so, and so does the request for the list
		String muerta = "http://127.0.0.1:" + puerto_libre() + "/";
		js = ver("peticion.==.SERVIDOR. Pantalla ED servidor conectando.XXUIUXX.evento.==.test.XXUIUXX.url.==." + muerta + ".XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("dialogo_alerta_mostrar") && js.contains(muerta));
		// The URL is stored even though nothing answers at it.
		assertEquals(muerta, G.memo("ed_servidor_url"));
		// Waits for the ConnectException text, and no database list may appear.
		js = ver("peticion.==.HTTP. ED servidor pido BDs descargables.XXUIUXX.evento.==.test.XXUIUXX.peticion_para_ED_servidor.==.SERVIDOR. BDs descargables.XXUIUXX.peticion_sig.==.SERVIDOR. Pantalla BDs descargables.XXUIUXX.donde.==.test", "ConnectException");
		assertTrue(js, js.contains("dialogo_alerta_mostrar") && !js.contains("select_bd"));
	}

	@Test
	public void una_descarga_fallida_no_se_importa() throws Exception {
		// The server at the URL has no such database: it answers with an error page
		com.sun.net.httpserver.HttpServer otro = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		otro.createContext("/", h -> {
			byte[] b = "Not Found".getBytes(StandardCharsets.ISO_8859_1);
			h.sendResponseHeaders(404, b.length);
			h.getResponseBody().write(b);
			h.close();
		});
		otro.start();
		try {
			File bajada = new File(descargas(), "almacen.sqlite");
			G.memo_in("ed_servidor_url", "http://127.0.0.1:" + otro.getAddress().getPort() + "/");
			String js = ver("peticion.==.HTTP. ED servidor BD descargar.XXUIUXX.evento.==.*Pulsación botón BD DESCARGAR.XXUIUXX.archivo.==.almacen.sqlite.XXUIUXX.bd_presentador.==.Almacen.XXUIUXX.peticion_para_ED_servidor.==.ED_servidor_BD_descargar.XXUIUXX.peticion_sig.==.BD. Pantalla BD importada de ED servidor.XXUIUXX.donde.==.test");
			// Waits for the file to appear, then for every HTTP$ run thread to end. Only then are
			// scripts collected again, so a late import screen cannot slip in after the check.
			esperar_que(() -> bajada.exists());
			esperar_que(() -> Thread.getAllStackTraces().values().stream().noneMatch(
					pila -> java.util.Arrays.stream(pila).anyMatch(e -> e.getMethodName().equals("run") && e.getClassName().startsWith("com.selvaria.easy_database.HTTP$"))));
			js += scripts();
			assertFalse(js, js.contains("BD (pantalla_BD_importar)"));
		} finally {
			otro.stop(0);
		}
	}

	@Test
	public void la_peticion_por_socket_va_a_la_URL_guardada() throws Exception {
		// Backlog 1, bound to loopback. It plays the other device for one request over a plain
		// socket.
		try (ServerSocket otro = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			G.memo_in("ed_servidor_url", "http://127.0.0.1:" + otro.getLocalPort() + "/");
			String[] recibido = {""};
			Thread t = new Thread(() -> {
				try (Socket s = otro.accept()) {
					// The request is read with readUTF, so it has to arrive as a two-byte length
					// followed by the modified UTF-8 text.
					recibido[0] = new java.io.DataInputStream(s.getInputStream()).readUTF();
					// The reply is written and the socket then closes, which lets the app's read
					// reach the end.
					s.getOutputStream().write("Almacen;Clientes".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) { }
			});
			t.start();
			P p = new P();
			p.pd.variables = "peticion.==.SERVIDOR. BDs descargables";
			assertEquals("Almacen;Clientes", HTTP.bd_servidor_download2(p));
			// Joining before the check makes sure recibido was written by the thread.
			t.join(10000);
			assertTrue(recibido[0], recibido[0].contains("descargables"));
		}
	}

	static String fichero(String bd_pre) {
		// Returns the sqlite file name of the database shown as bd_pre. The database must exist,
		// since the result of moveToFirst is not checked.
		Cursor c = BD_SYS.db.rawQuery("SELECT fichero_sqlite FROM bds WHERE bd_pre=?", new String[]{bd_pre});
		c.moveToFirst();
		String f = c.getString(0);
		c.close();
		return f;
	}

	// ------------------------------------------------------------------ Upload / download a database by FTP

	FakeFtpServer ftp_arrancar() {
		// Port 0 picks a free port, which is read back after start for ftp_puerto.
		ftp = new FakeFtpServer();
		ftp.setServerControlPort(0);
		// The account's home /bds must exist in the fake file system, hence the DirectoryEntry.
		ftp.addUserAccount(new UserAccount("ana", "secreto", "/bds"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/bds"));
		ftp.setFileSystem(fs);
		ftp.start();
		G.memo_in("ftp_servidor", "127.0.0.1");
		G.memo_in("ftp_puerto", "" + ftp.getServerControlPort());
		G.memo_in("ftp_usuario", "ana");
		G.memo_in("ftp_contra", "secreto");
		return ftp;
	}

	@Test
	public void subir_y_bajar_una_BD_por_FTP() throws Exception {
		bd_nueva("Almacen");
		File descargas = descargas();
		ftp_arrancar();
		String archivo = fichero("Almacen");

		String js = ver("peticion.==.Pantalla FTP subir ajustes.XXUIUXX.evento.==.Pulsación botón FTP subir.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("Pantalla FTP subiendo"));
		// Waits for the file name followed by " (" in the pushed scripts, then checks the file
		// reached /bds.
		js = ver("peticion.==.Pantalla FTP subiendo.XXUIUXX.evento.==.Pulsación botón FTP Subir.XXUIUXX.donde.==.test", archivo + " (");
		assertTrue(js, js.contains(archivo));
		assertTrue(ftp.getFileSystem().exists("/bds/" + archivo));

		js = ver("peticion.==.Pantalla FTP bajar listado BDs.XXUIUXX.evento.==.Pulsación botón FTP Descargar.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("Pantalla FTP bajando") && js.contains(archivo));
		js = ver("peticion.==.Pantalla FTP bajando.XXUIUXX.evento.==.Pulsación botón FTP bajar BD.XXUIUXX.archivo.==." + archivo + ".XXUIUXX.donde.==.test", "BD. BD importar operacion inicio");
		// The original file is still in the app, so the download takes the next free name with _2.
		String nombre = archivo.replace(".sqlite", "_2.sqlite");
		assertTrue(js, js.contains("archivo.==." + nombre));
		File bajada = new File(descargas, nombre);
		// The downloaded size must equal the size held on the FTP server.
		assertEquals(((FileEntry) ftp.getFileSystem().getEntry("/bds/" + archivo)).getSize(), bajada.length());
	}

	// ------------------------------------------------------------------ Share a database with partners (socios)

	@Test
	public void anadir_un_socio() {
		ver("peticion.==.Socios. Pantalla editar uno.XXUIUXX.evento.==.Pulsación botón SOCIO.XXUIUXX.modo.==.anadir.XXUIUXX.donde.==.test");
		String js = ver("peticion.==.Socios. Socio guardar.XXUIUXX.evento.==.*Pulsación botón Socio guardar.XXUIUXX.nombre.==.Luis.XXUIUXX.dev_id.==.ABC.XXUIUXX.donde.==.test");
		// The saved partner must show on the screen and exist in socios with device_id ABC.
		assertTrue(js, js.contains("Socio: Luis") && js.contains("Dev ID: ABC"));
		Cursor c = BD_SYS.db.rawQuery("SELECT presentador FROM socios WHERE device_id='ABC'", null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void ajustes_guardados_y_contrasena_mala() throws Exception {
		ftp_arrancar();
		G.memo_in("ftp_contra", "mala");
		String js = ver("peticion.==.Pantalla FTP bajar listado BDs.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// The wrong password must give the server-problem text and no download list.
		assertTrue(js, js.contains("Servidor problema") && !js.contains("Pantalla FTP bajando"));

		// A value from the text dialog is stored; without a server there is no button to go on
		G.memo_in("ftp_servidor", "");
		js = ver("peticion.==.Pantalla FTP subir ajustes.XXUIUXX.evento.==.test.XXUIUXX.variable.==.ftp_usuario.XXUIUXX.valor.==.luis.XXUIUXX.donde.==.test");
		assertEquals("luis", G.memo("ftp_usuario"));
		assertTrue(js, js.contains("luis") && !js.contains("Pantalla FTP subiendo"));
	}

	@Test
	public void editar_un_socio() {
		// Saving without socio_id adds a new row; its rowid is read back for the edit.
		ver("peticion.==.Socios. Socio guardar.XXUIUXX.evento.==.test.XXUIUXX.nombre.==.Luis.XXUIUXX.dev_id.==.ABC.XXUIUXX.donde.==.test");
		Cursor c = BD_SYS.db.rawQuery("SELECT rowid FROM socios WHERE device_id='ABC'", null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		// The edit screen's save sends the partner's id, so that the row is updated
		String html = ver("peticion.==.Socios. Pantalla editar uno.XXUIUXX.evento.==.test.XXUIUXX.socio_id.==." + id + ".XXUIUXX.donde.==.test");
		// The edit screen must keep socio_id in its script and pass it on in the save request.
		assertTrue(html, html.contains("socio_id = '" + id + "'") && html.contains("socio_id.==.'+socio_id+'"));
		String js = ver("peticion.==.Socios. Socio guardar.XXUIUXX.evento.==.test.XXUIUXX.socio_id.==." + id + ".XXUIUXX.nombre.==.Luis2.XXUIUXX.dev_id.==.ABC.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("Socio: Luis2") && !js.contains("Socio: Luis<"));
		c = BD_SYS.db.rawQuery("SELECT presentador FROM socios", null);
		// Still one row, so the save updated Luis instead of adding Luis2 as a second partner.
		assertEquals(1, c.getCount());
		c.close();
	}
}
