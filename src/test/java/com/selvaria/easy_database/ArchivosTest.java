/*
 * Exercises the app's file features through request strings: PDFs of results and of one record,
 * attachments added to a files field through the picker, zips of a table's attachments, sharing,
 * downloads, the file index in the system database's archivos table, CSV copies, Bluetooth
 * tickets, screenshots, camera and folder imports, image rotation, renaming, deleting, viewing and
 * the folder explorer. Much of this finishes on other threads, so tests poll with esperar_que for
 * a file, an index row or the end of the running process before asserting. Shared helpers prepare
 * a files field, attach a file, read one SQL value, check the index, fake a paired printer and
 * serve a document tree.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class ArchivosTest extends Base {

	/**
	 * Separator between the name.==.value pairs of every request below.
	 */
	static final String R = ".XXUIUXX.";

	static boolean ultimo_script(String js) {
		// True only when the last URL loaded into the web view is exactly that script; the PDF
		// tests use it to know the generating screen has called pantalla_post().
		return ("javascript:" + js).equals(shadowOf(Ser.mWebView).getLastLoadedUrl());
	}

	@Test
	public void PDF_de_resultados() throws Exception {
		String tabla_id = tabla_people();
		// condicion (1) selects every record of the table; the PDF settings are then opened in
		// listing mode and the title set here shows up in the PDF text.
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)");
		peticion("peticion.==.Pantalla PDF ajustes" + R + "inicio.==.true" + R + "pdf_listado.==.true" + R + "desde_menu.==.true");
		String html = peticion("peticion.==.PDF titulo" + R + "valor.==.Lista de gente");
		assertTrue(html, html.contains("Lista de gente"));
		// Generation runs on another thread, so the post screen is asked for only after
		// pantalla_post() has been loaded; its answer holds the PDF's path.
		pagina("peticion.==.PDF. Pantalla pdf generando" + R + "evento.==.test");
		esperar_que(() -> ultimo_script("pantalla_post()"));
		html = peticion("peticion.==.PDF. Pantalla pdf generando post");
		File pdf = new File(cli().f_pdf_resultados.path_destino, cli().f_pdf_resultados.archivo_nombre);
		assertTrue(html, html.contains("path_archivo.==." + pdf));
		try (PDDocument d = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(d);
			assertTrue(texto, texto.contains("Lista de gente") && texto.contains("name: Ana") && texto.contains("age: 42"));
		}
	}

	/** people's "age" made a files field (as the field-type screen leaves it), record 1 shown, its edit dialog open. */
	String campo_ficheros() throws Exception {
		String tabla_id = tabla_people();
		// The type is changed straight in the table's description table, so campo_1 keeps its
		// value 31 for record 1; attachments are later added after it, one per line, as in 31 then
		// f.jpg.
		BD.db[cli().bd_id_trabajo].execSQL("UPDATE tabla_" + tabla_id + "_des SET tipo='ficheros' WHERE presentador='age'");
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "reg_id.==.1");
		// Opens the edit dialog of campo_1, the age field, which the import step attaches to.
		peticion("peticion.==.Campo editar dialogo mostrar" + R + "campo_id.==.campo_1" + R + "presentador.==.age");
		return tabla_id;
	}

	/** Attaches a file to the field of the open dialog through the device's picker, as Android returns it. */
	void adjuntar(File f) throws Exception {
		// Starts the import-to-field operation, then asks for the picker with request code 26.
		pagina("peticion.==.ARCHIVOS. Archivo importar a campo operacion inicio" + R + "evento.==.test");
		pagina("peticion.==.ARCHIVOS. Archivo picker" + R + "proCorto.==.true" + R + "request_code.==.26");
		Intent selector = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The result is fed back with a file URI as data; the copy and the field update then run
		// on another thread, so callers must wait for them.
		shadowOf(aa).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	static String valor(String sql) {
		// Returns the first column of the first row of sql on the working database, or null when
		// there is no row; the cursor is closed either way.
		Cursor c = BD.db[cli().bd_id_trabajo].rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void adjuntar_archivo_a_un_campo_con_el_selector() throws Exception {
		String tabla_id = campo_ficheros();
		File foto = escribir(new File(aa.getFilesDir(), "camara/f.jpg"), "jpeg");
		adjuntar(foto);
		esperar_que(() -> "31\nf.jpg".equals(valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1")) && indexado("f.jpg"));	// the picker's thread writes the field, then the index
		assertEquals("31\nf.jpg", valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1"));
		Cursor a = BD_SYS.db.rawQuery("SELECT path FROM archivos WHERE nombre='f.jpg'", null);
		assertTrue(a.moveToFirst());
		// The copy in the folder the index records holds the picked bytes.
		assertEquals("jpeg", new String(Files.readAllBytes(new File(a.getString(0), "f.jpg").toPath())));
		a.close();
	}

	@Test
	public void adjuntar_sin_poder_copiar_avisa_y_no_toca_el_campo() throws Exception {
		String tabla_id = campo_ficheros();
		// The images' folder can't be made: a file has its name
		File carpeta = new File(Device.almacenamiento_interno_compartido_path(), "Easy_Database/Files_Images");
		if (carpeta.isDirectory()) for (File f : carpeta.listFiles()) f.delete();
		carpeta.delete();
		escribir(carpeta, "");
		File foto = escribir(new File(aa.getFilesDir(), "camara/f.jpg"), "jpeg");
		scripts();
		adjuntar(foto);
		String js = esperar("dialogo_alerta_mostrar");
		assertTrue(js, js.contains("dialogo_alerta_mostrar"));
		// The field keeps 31 alone: no attachment line is added when the copy fails.
		assertEquals("31", valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1"));
	}

	@Test
	public void zip_de_los_archivos_adjuntos_de_una_tabla() throws Exception {
		String tabla_id = campo_ficheros();
		adjuntar(escribir(new File(aa.getFilesDir(), "camara/f.jpg"), "jpeg"));
		esperar_que(() -> valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1").endsWith("f.jpg"));
		String html = peticion("peticion.==.ZIP. Crear zip con archivos adjuntos ajustes" + R + "inicio.==.true" + R + "tabla_id.==." + tabla_id);
		assertTrue(html, html.contains("ZIP. Crear zip con archivos adjuntos pantalla info"));
		pagina("peticion.==.ZIP. Crear zip con archivos adjuntos pantalla info" + R + "evento.==.test");
		// Waits for a non-empty zip and also for the process to end, since the file can exist
		// before the process finishes.
		esperar_que(() -> new File(cli().zip.getZip_path_archivo()).length() > 0 && !cli().proceso.proceso_en_curso);
		html = peticion("peticion.==.ZIP. Pantalla fin");
		assertTrue(html, html.contains("path_archivo.==." + cli().zip.getZip_path_archivo()));
		try (ZipFile z = new ZipFile(cli().zip.getZip_path_archivo())) {
			assertEquals("jpeg", new String(z.getInputStream(z.getEntry("f.jpg")).readAllBytes()));
			// The zip holds only the attached file, stored under its bare name.
			assertEquals(1, z.size());
		}
	}

	@Test
	public void un_zip_que_no_se_pudo_escribir_no_se_da_por_creado() throws Exception {
		String tabla_id = campo_ficheros();
		adjuntar(escribir(new File(aa.getFilesDir(), "camara/f.jpg"), "jpeg"));
		esperar_que(() -> valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1").endsWith("f.jpg"));
		peticion("peticion.==.ZIP. Crear zip con archivos adjuntos ajustes" + R + "inicio.==.true" + R + "tabla_id.==." + tabla_id);
		// The backup folder is gone when the user presses ZIP, so the zip file can't be made
		File carpeta = new File(cli().zip.zip_path);
		carpeta.delete();
		assertTrue(carpeta + "", !carpeta.exists());
		scripts();
		pagina("peticion.==.ZIP. Crear zip con archivos adjuntos pantalla info" + R + "evento.==.test");
		esperar("typeof fin");
		String html = peticion("peticion.==.ZIP. Pantalla fin");
		// The end screen gives no path, and the index has no row under the zip's name.
		assertTrue(html, !html.contains("path_archivo.==."));
		Cursor a = BD_SYS.db.rawQuery("SELECT * FROM archivos WHERE nombre=?", new String[] {cli().zip.zip_archivo});
		assertEquals(0, a.getCount());
		a.close();
	}

	@Test
	public void compartir_un_registro_y_copiarlo() throws Exception {
		String tabla_id = tabla_people();
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "reg_id.==.1");
		String html = peticion("peticion.==.Dialogo registro escoger pre_campos" + R + "evento.==.test");
		assertTrue(html, html.contains("Compartir enviar"));
		// xSALTO_LINEAx in the message becomes a line break, so the shared text is name: Ana, a
		// newline, then age: 31; archivos is empty, so only text is sent.
		String campos = R + "archivos.==." + R + "mensaje.==.name: AnaxSALTO_LINEAxage: 31" + R + "sin_respuesta.==.Si";
		pagina("peticion.==.Compartir enviar" + R + "modo.==.compartir" + campos);
		Intent selector = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("name: Ana\nage: 31", enviar.getStringExtra(Intent.EXTRA_TEXT));

		// The same fields with modo clipboard put that text in the primary clip.
		pagina("peticion.==.Copy 2 clipboard" + R + "modo.==.clipboard" + campos);
		ClipboardManager cm = (ClipboardManager) aa.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("name: Ana\nage: 31", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void descargar_un_archivo_de_internet() throws Exception {
		// Port 0 lets the system choose a free port, read back later with getAddress().getPort();
		// the handler answers one fixed text with status 200.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/notas.txt", h -> {
			byte[] b = "hola desde la red".getBytes(StandardCharsets.UTF_8);
			h.sendResponseHeaders(200, b.length);
			h.getResponseBody().write(b);
			h.close();
		});
		servidor.start();
		try {
			String html = peticion("peticion.==.ARCHIVOS. Archivo importar operacion inicio" + R + "evento.==.test");
			assertTrue(html, html.contains("ARCHIVOS. Pantalla archivo internet url"));
			html = peticion("peticion.==.ARCHIVOS. Pantalla archivo internet url" + R + "evento.==.test");
			assertTrue(html, html.contains("ARCHIVOS. Archivo descargar internet"));
			html = peticion("peticion.==.ARCHIVOS. Archivo descargar internet" + R + "url.==.http://127.0.0.1:" + servidor.getAddress().getPort() + "/notas.txt");
			// The download is saved under the URL's last name in the folder held by
			// cli().f_archivo.path.
			File f = new File(cli().f_archivo.path, "notas.txt");
			assertEquals("hola desde la red", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			assertTrue(html, html.contains("notas.txt"));
		} finally {
			servidor.stop(0);
		}
	}

	/**
	 * True when the system database's archivos table has any row with that file name.
	 */
	static boolean indexado(String nombre) {
		Cursor c = BD_SYS.db.rawQuery("SELECT * FROM archivos WHERE nombre=?", new String[]{nombre});
		boolean si = c.getCount() > 0;
		c.close();
		return si;
	}

	@Test
	public void indexar_y_buscar_archivos() throws Exception {
		esperar_que(() -> !Ser.fs_files.bd_archivos_buscando);	// the scan of the start
		escribir(new File(Device.almacenamiento_interno_compartido_path(), "Easy_Database/Files/nota.txt"), "texto");
		// A file written straight to disk is not in the index until a search runs.
		assertTrue(!indexado("nota.txt"));
		pagina("peticion.==.ARCHIVOS. Archivos buscar" + R + "evento.==.test");
		esperar_que(() -> indexado("nota.txt") && !Ser.fs_files.bd_archivos_buscando);
		assertTrue(indexado("nota.txt"));
		String html = peticion("peticion.==.ARCHIVOS. Archivo buscar" + R + "archivo.==.nota");
		assertTrue(html, html.contains("nota.txt"));
	}

	@Test
	public void copia_ofuscada_de_un_csv_desde_su_menu() throws Exception {
		esperar_que(() -> !Ser.fs_files.bd_archivos_buscando);	// the scan of the start
		File csv = escribir(new File(Device.almacenamiento_interno_compartido_path(), "Easy_Database/Files/gente.csv"), "name;age\nAna;31\n");
		pagina("peticion.==.ARCHIVOS. Archivos buscar" + R + "evento.==.test");
		esperar_que(() -> indexado("gente.csv") && !Ser.fs_files.bd_archivos_buscando);
		// The \x22 escapes in the answer are turned back into quotes so the requests inside it
		// read plainly.
		String js = peticion("peticion.==.ARCHIVOS. Archivo buscar" + R + "archivo.==.gente").replace("\\x22", "\"");
		pagina(boton(peticion(boton(js, "ARCHIVOS. Archivo dialogo menu")), "Pantalla CSV ofuscando"));
		File copia = new File(csv.getParent(), "ofuscado_gente.csv");
		esperar_que(() -> copia.exists() && !cli().proceso.proceso_en_curso);
		// The header stays and values are replaced, here keeping length and case: Ana becomes Xxx
		// and 31 becomes 11; the copy is named with an ofuscado_ prefix beside the original.
		assertEquals("name;age\nXxx;11\n", new String(Files.readAllBytes(copia.toPath()), StandardCharsets.UTF_8));
	}

	/** The paired printer "MyPrinter"; returns what it receives through the SPP socket the app opens. */
	static ByteArrayOutputStream impresora_emparejada() {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		// The default adapter is switched on with one bonded device and Bluetooth permission is
		// granted, so the app can list and open the printer.
		shadowOf(adaptador).setEnabled(true);
		BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(impresora).setName("MyPrinter");
		shadowOf(adaptador).setBondedDevices(new HashSet<>(List.of(impresora)));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
		// Cleared so the reader waits for the socket this test's request opens, not one left from
		// before.
		Bluetooth.btSocket = null;
		ByteArrayOutputStream recibido = new ByteArrayOutputStream();
		Thread lector = new Thread(() -> {
			try {
				// Polls every 5 ms for up to 10 seconds until the app's socket appears.
				long fin = System.currentTimeMillis() + 10000;
				while (Bluetooth.btSocket == null && System.currentTimeMillis() < fin) Thread.sleep(5);
				// getOutputStreamSink gives what the app writes to the socket; reading stops at
				// end of stream, and a failing read ends the thread quietly.
				InputStream in = shadowOf(Bluetooth.btSocket).getOutputStreamSink();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					// Writes are synchronized on recibido because the tests read it from their own
					// thread.
					synchronized (recibido) { recibido.write(b, 0, n); }
				}
			} catch (Exception e) {
				// the writer went away
			}
		});
		// A daemon thread, so a reader still blocked does not keep the JVM running.
		lector.setDaemon(true);
		lector.start();
		return recibido;
	}

	@Test
	public void ticket_de_un_registro_por_bluetooth() throws Exception {
		String tabla_id = tabla_people();
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "reg_id.==.1");
		ByteArrayOutputStream recibido = impresora_emparejada();
		String html = peticion("peticion.==.Pantalla imprimir registro ajustes" + R + "modo.==.impresora_tickets");
		assertTrue(html, html.contains("MyPrinter"));
		peticion("peticion.==.Impresora tickets escoger" + R + "valor.==.MyPrinter");
		// The chosen printer is stored under impresora_tickets.
		assertEquals("MyPrinter", cli().g.memo("impresora_tickets"));
		// In mensaje, xSEPARADOR_CAMPO_CONTENIDOx sits between a field's name and its value, and
		// xSEPARADOR_CAMPOSx between fields.
		peticion("peticion.==.Impresora tickets enviar" + R + "archivos.==." + R + "archivos_tipos.==." + R + "impresora.==.MyPrinter" + R + "letra.==.20" + R + "puntos_ancho.==.384" + R + "qr.==." + R
				+ "mensaje.==.namexSEPARADOR_CAMPO_CONTENIDOxAnaxSEPARADOR_CAMPOSxagexSEPARADOR_CAMPO_CONTENIDOx31");
		// Waits for more than 100 bytes, then pauses briefly so the rest of the ticket arrives
		// before it is read.
		esperar_que(() -> { synchronized (recibido) { return recibido.size() > 100; } });
		Thread.sleep(200);
		byte[] b;
		synchronized (recibido) { b = recibido.toByteArray(); }
		assertEquals(0x1B, b[0]);	// ESC @: the printer is reset first
		assertEquals('@', b[1]);
		assertTrue(new String(b, StandardCharsets.ISO_8859_1).contains("\u001B*"));	// then the ticket as bit images
	}

	@Test
	public void ticket_de_texto_sin_lineas_de_prueba() throws Exception {
		ByteArrayOutputStream recibido = impresora_emparejada();
		P p = new P("*test", "Usuario", "", "", "");
		// Printer.ticket is called directly with only a printer and a message; the ticket then
		// arrives as text, with name: before the value.
		p.pd.variables = "impresora.==.MyPrinter" + R + "mensaje.==.namexSEPARADOR_CAMPO_CONTENIDOxAna";
		Printer.ticket(p);
		esperar_que(() -> { synchronized (recibido) { return recibido.toString().contains("Ana"); } });
		String texto;
		synchronized (recibido) { texto = new String(recibido.toByteArray(), StandardCharsets.UTF_8); }
		assertTrue(texto, texto.contains("name:") && !texto.contains("hola"));
	}

	@Test
	public void ticket_de_un_registro_con_QR_de_un_campo_vacio() throws Exception {
		String tabla_id = tabla_people();
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "reg_id.==.1");
		ByteArrayOutputStream recibido = impresora_emparejada();
		// qr gives the field name followed by the .ZZUIUZZ. separator with nothing after it; the
		// ticket is still sent as bit images.
		peticion("peticion.==.Impresora tickets enviar" + R + "impresora.==.MyPrinter" + R + "letra.==.20" + R + "puntos_ancho.==.384" + R + "qr.==.name.ZZUIUZZ." + R
				+ "mensaje.==.namexSEPARADOR_CAMPO_CONTENIDOxAna");
		esperar_que(() -> { synchronized (recibido) { return recibido.size() > 100; } });
		synchronized (recibido) { assertTrue(new String(recibido.toByteArray(), StandardCharsets.ISO_8859_1).contains("\u001B*")); }	// the ticket as bit images
	}

	@Test
	public void PDF_de_un_registro_con_sus_campos_pie_y_nombre() throws Exception {
		String tabla_id = tabla_people();
		peticion("peticion.==.Resultados: Ver" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "reg_id.==.2");
		// pdf_listado false makes a PDF of the record shown, here record 2, and the answer counts
		// one record.
		String html = peticion("peticion.==.Pantalla PDF ajustes" + R + "inicio.==.true" + R + "pdf_listado.==.false");
		assertTrue(html, html.contains("PDF: 1 "));
		// PDF_campos ;campo_1; keeps only the age field, so age: 42 is printed and neither name:
		// nor record 1's 31.
		peticion("peticion.==.Pantalla PDF ajustes" + R + "variable.==.PDF_campos" + R + "valor.==.;campo_1;");
		peticion("peticion.==.PDF pie pagina" + R + "valor.==.Pie de prueba");
		// The name is given without extension and .pdf is added.
		html = peticion("peticion.==.PDF archivo nombre" + R + "valor.==.luis");
		assertTrue(html, html.contains("luis.pdf"));
		pagina("peticion.==.PDF. Pantalla pdf generando" + R + "evento.==.test");
		esperar_que(() -> ultimo_script("pantalla_post()"));
		File pdf = new File(cli().f_pdf_resultados.path_destino, "luis.pdf");
		try (PDDocument d = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(d);
			assertTrue(texto, texto.contains("age: 42") && texto.contains("Pie de prueba") && texto.contains("people"));
			assertTrue(texto, !texto.contains("name:") && !texto.contains("31"));
		}
	}

	@Test
	public void captura_de_pantalla_guarda_un_png() throws Exception {
		// The web view's bounds are set here, and the screenshot takes its size from them: 480 by
		// 800.
		Ser.mWebView.setRight(480);
		Ser.mWebView.setBottom(800);
		pagina("peticion.==.Captura de pantalla" + R + "evento.==.test");
		// carpeta_defecto with imagen gives the folder where images are kept.
		File carpeta = new File(cli().archivos.carpeta_defecto(new P("*test", "Usuario", "", "", ""), "imagen"));
		File[] capturas = carpeta.listFiles((d, n) -> n.startsWith("Screenshot_") && n.endsWith(".png"));
		assertEquals(1, capturas.length);
		java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(capturas[0]);
		assertEquals(480, png.getWidth());
		assertEquals(800, png.getHeight());
	}

	@Test
	public void importar_del_menu_del_explorador_de_archivos_abre_la_camara() {
		String html = peticion("peticion.==.ARCHIVOS. Pantalla buscador archivos" + R + "evento.==.test" + R + "inicio_todo.==.true");
		// Opens the explorer's import screen and from it the photo import, which starts the
		// camera.
		pagina(boton(peticion(boton(html, "Pantalla archivo/s importar")), "Foto importar operacion inicio"));
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(aa).getNextStartedActivity().getAction());
	}

	@Test
	public void foto_de_la_camara_queda_en_la_tabla_de_archivos() throws Exception {
		pagina("peticion.==.Foto importar operacion inicio" + R + "evento.==.test");
		Intent camara = shadowOf(aa).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// The app picks the photo's folder and name before starting the camera; the test writes
		// the file there as the camera would.
		File foto = escribir(new File(cli().f_archivo.path, cli().f_archivo.archivo), "jpeg");	// what the camera app writes
		scripts();
		// RESULT_OK with no data: the app takes the file it named itself.
		shadowOf(aa).receiveResult(camara, Activity.RESULT_OK, null);
		String js = scripts();
		assertTrue(indexado(foto.getName()));
		assertTrue(js, js.contains("Importacion completada") && js.contains(foto.getName()));

		// the screen's delete button, then the dialog's OK
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("ARCHIVOS\\. Archivo borrar\\.XXUIUXX\\.[^\\\\\"]*").matcher(js);
		// The pattern takes the delete request up to the next backslash or quote in the script.
		assertTrue(js, m.find());
		peticion("peticion.==." + m.group());
		peticion("peticion.==." + m.group());
		assertTrue(!foto.exists() && !indexado(foto.getName()));
	}

	/** The device's document tree of one folder (DocumentsContract's tree URIs), as the folder picker hands it over. */
	public static class Carpeta extends android.content.ContentProvider {
		/**
		 * Folder served as the tree's root; set by the test before the provider is registered.
		 */
		static File dir;
		static final String[] COLUMNAS = {"document_id", "_display_name", "mime_type", "_size", "flags", "last_modified"};
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
			String id = u.getPathSegments().get(3);
			File f = id.equals("raiz") ? dir : new File(dir, id);
			android.database.MatrixCursor cur = new android.database.MatrixCursor(COLUMNAS);
			// A children query lists the folder's entries, any other query the document alone; ids
			// are bare file names, so only one level below dir can be reached.
			for (File h : u.getLastPathSegment().equals("children") ? f.listFiles() : new File[]{f}) {
				cur.addRow(new Object[]{h == dir ? "raiz" : h.getName(), h.getName(), h.isDirectory() ? "vnd.android.document/directory" : "application/octet-stream", h.length(), 0, 0});
			}
			// With no projection all columns are returned; otherwise a new cursor holds just the
			// asked columns, each read as a string.
			if (c == null) return cur;
			android.database.MatrixCursor pedidas = new android.database.MatrixCursor(c);
			while (cur.moveToNext()) {
				Object[] fila = new Object[c.length];
				for (int i = 0; i < c.length; i++) fila[i] = cur.getString(cur.getColumnIndex(c[i]));
				pedidas.addRow(fila);
			}
			return pedidas;
		}
		@Override public android.os.ParcelFileDescriptor openFile(Uri u, String modo) throws java.io.FileNotFoundException {
			// Opens dir plus the URI's last segment read-only, so only files right under dir can
			// be opened.
			return android.os.ParcelFileDescriptor.open(new File(dir, u.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void importar_una_carpeta_copia_sus_archivos() throws Exception {
		Carpeta.dir = new File(aa.getFilesDir(), "vacaciones");
		escribir(new File(Carpeta.dir, "playa.jpg"), "jpeg");
		escribir(new File(Carpeta.dir, "notas.txt"), "hola");
		// A subfolder with a file of its own; the checks below find neither indexed.
		escribir(new File(Carpeta.dir, "sub/otra.txt"), "no");
		// Registers the provider under docs.test, the authority of the tree URI returned below.
		org.robolectric.Robolectric.setupContentProvider(Carpeta.class, "docs.test");
		pagina("peticion.==.ARCHIVOS. Carpeta importar operacion inicio" + R + "evento.==.test");
		Intent selector = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(aa).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.test/tree/raiz")));
		esperar_que(() -> indexado("notas.txt") && !cli().proceso.proceso_en_curso);
		P p = new P("*test", "Usuario", "", "", "");
		// Images are copied to the default image folder and other files to the general one.
		assertEquals("jpeg", new String(Files.readAllBytes(new File(cli().archivos.carpeta_defecto(p, "imagen"), "playa.jpg").toPath())));
		assertEquals("hola", new String(Files.readAllBytes(new File(cli().archivos.carpeta_defecto(p, ""), "notas.txt").toPath())));
		assertTrue(indexado("playa.jpg") && !indexado("otra.txt") && !indexado("sub"));
	}

	@Test
	public void girar_una_imagen() throws Exception {
		File img = new File(aa.getFilesDir(), "img/g.jpg");
		img.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", img);
		// A thumbnail is made first so its removal after rotating can be checked.
		File miniatura = escribir(new File(Config.THUMBNAILS_PATH + "thumbnail_g.jpg"), "x");
		peticion("peticion.==.IMAGEN. Rotar" + R + "path_archivo.==." + img + R + "grados.==.90");
		java.awt.image.BufferedImage girada = javax.imageio.ImageIO.read(img);
		// A 90-degree turn swaps the sides: 40 by 20 becomes 20 by 40.
		assertEquals(20, girada.getWidth());
		assertEquals(40, girada.getHeight());
		assertTrue(!miniatura.exists());
	}

	@Test
	public void renombrar_un_archivo_adjunto_en_disco_indice_y_registros() throws Exception {
		String tabla_id = campo_ficheros();
		adjuntar(escribir(new File(aa.getFilesDir(), "camara/f.jpg"), "jpeg"));
		esperar_que(() -> "31\nf.jpg".equals(valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1")) && indexado("f.jpg"));	// the picker's thread writes the field, then the index
		Cursor a = BD_SYS.db.rawQuery("SELECT path FROM archivos WHERE nombre='f.jpg'", null);
		a.moveToFirst();
		File dir = new File(a.getString(0));
		a.close();
		// Another file already named ya.jpg makes the first rename clash.
		escribir(new File(dir, "ya.jpg"), "otro");
		peticion("peticion.==.ARCHIVOS. Archivo renombrar todos" + R + "archivo.==.f.jpg" + R + "variable.==.archivo_nuevo_nombre");
		String renombrar = "peticion.==.ARCHIVOS. Archivo renombrar todos tratar" + R + "variable.==.archivo_nuevo_nombre" + R + "valor.==.";
		assertTrue(peticion(renombrar + "ya.jpg").startsWith("ALERTA:"));	// a file of that name is there
		assertTrue(new File(dir, "f.jpg").exists());

		peticion(renombrar + "playa");	// no extension given: the old one is kept
		assertEquals("jpeg", new String(Files.readAllBytes(new File(dir, "playa.jpg").toPath())));
		assertTrue(!new File(dir, "f.jpg").exists() && indexado("playa.jpg") && !indexado("f.jpg"));
		// The field's attachment line is renamed too, with 31 kept on its first line.
		assertEquals(List.of("31", "playa.jpg"), List.of(valor("SELECT campo_1 FROM tabla_" + tabla_id + " WHERE rowid=1").split("\n")));
	}

	@Test
	public void borrar_un_archivo_pide_confirmacion() throws Exception {
		File dir = new File(Device.almacenamiento_interno_compartido_path(), "Easy_Database/Files");
		File f = escribir(new File(dir, "borrame.txt"), "x");
		// Indexed by hand so the deletion can be seen to remove the index row as well.
		cli().archivos.archivo_meter_en_BD_SYS_tabla_archivos(new P("*test", "Usuario", "", "", ""), dir.getPath(), "borrame.txt");
		String borrar = "peticion.==.ARCHIVOS. Archivo borrar" + R + "presentador.==.Seguro" + R + "archivo.==.borrame.txt" + R + "path.==." + dir;
		assertTrue(pagina_scripts(borrar).contains("dialogo_confirmar_mostrar("));
		assertTrue(f.exists() && indexado("borrame.txt"));
		peticion(borrar);	// the dialog's OK
		assertTrue(!f.exists() && !indexado("borrame.txt"));
	}

	@Test
	public void ver_archivos_de_texto_y_CSV() throws Exception {
		File txt = escribir(new File(aa.getFilesDir(), "ver/licencia.txt"), "Linea uno\nLinea dos\n");
		String html = peticion("peticion.==.Archivo texto ver" + R + "titulo.==.licencia.txt" + R + "path_archivo.==." + txt);
		// Each text line is followed by <br>; for the CSV the first line is bold and the row 1,2
		// is followed by <hr>.
		assertTrue(html, html.contains("licencia.txt") && html.contains("Linea uno<br>Linea dos<br>"));
		File csv = escribir(new File(aa.getFilesDir(), "ver/datos.csv"), "a,b\n1,2\n");
		html = peticion("peticion.==.Archivo CSV ver" + R + "titulo.==.datos" + R + "path_archivo.==." + csv);
		assertTrue(html, html.contains("<b>a,b</b>") && html.contains(">1,2<hr>"));
	}

	@Test
	public void explorador_de_carpetas() throws Exception {
		File raiz = new File(aa.getFilesDir(), "explorar");
		escribir(new File(raiz, "sub/x.txt"), "x");
		escribir(new File(raiz, ".oculta/y.txt"), "y");
		escribir(new File(raiz, "datos.csv"), "a\n1\n");
		escribir(new File(raiz, "nota.txt"), "z");
		// With archivos_ver, here only folders and the CSV are listed and hidden entries left out:
		// sub and datos.csv appear, nota.txt and .oculta do not; choices lead to peticion_sig with
		// variable v.
		String html = peticion("peticion.==.Pantalla explorador de archivos" + R + "reset.==.true" + R + "path.==." + raiz + R + "archivos_ver.==.true" + R + "peticion_sig.==.Sig" + R + "variable.==.v");
		assertTrue(html, html.contains(">sub<") && html.contains(">datos.csv<") && !html.contains("nota.txt") && !html.contains(".oculta"));
		assertTrue(html, html.contains("padre_ir(") && html.contains("Sig.XXUIUXX.evento.==.*Escoger archivo.XXUIUXX.variable.==.v"));

		// origen input with variable Dir_crear makes a folder of that name in the current path and
		// lists it again.
		html = peticion("peticion.==.Pantalla explorador de archivos" + R + "origen.==.input" + R + "variable.==.Dir_crear" + R + "valor.==.nueva");
		assertTrue(new File(raiz, "nueva").isDirectory());
		assertTrue(html, html.contains(">nueva<"));

		// a folder that can't be listed: the shared storage is shown, without a way up
		html = peticion("peticion.==.Pantalla explorador de archivos" + R + "path.==." + raiz + "/no_existe");
		assertEquals(Device.almacenamiento_interno_compartido_path(), cli().dir_explorer.path);
		assertTrue(html, !html.contains("padre_ir(\""));
	}
}
