package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Debug viewers, sending the log or an error report, test and lab screens. */
public class DebugTest extends ConServidorInternet {

	// The reports of the start's own errors may still be on their way (D.error_Exception skips meanwhile)
	void informes_en_curso_esperar() throws InterruptedException {
		// A one-element array lets the lambda keep, between polls, the moment error_enviando was
		// first seen false; 0 means the quiet period has not started.
		long[] libre = {0};
		esperar("informe de error en curso", () -> {
			// A report still in flight resets the quiet period, so a report that starts late
			// restarts the count.
			if (Ser.error_enviando) libre[0] = 0;
			else if (libre[0] == 0) libre[0] = System.currentTimeMillis();
			// Done only once the flag has stayed false for more than 500 ms. For example, free
			// from t=1000: a poll at 1400 keeps waiting and one at 1520 ends it. esperar fails
			// after 10 s.
			return libre[0] != 0 && System.currentTimeMillis() - libre[0] > 500;
		});
	}

	/** The page's call of the JsDevice bridge comes, as on Android, on a thread of its own; returns the scripts pushed. */
	static String puente(String variables) throws InterruptedException {
		// The bridge call runs off the test thread, on a fresh Device's inner JavascriptInterface,
		// as the page's call would.
		Thread t = new Thread(() -> new Device().new JavascriptInterface().JsPeticion_cliente_local(variables));
		t.start();
		// Waits at most 10 s. If the thread is still running after that, the scripts gathered so
		// far are returned anyway.
		t.join(10000);
		return scripts();
	}

	/**
	 * Fails unless the started intent is a chooser, and returns the intent wrapped inside it,
	 * which holds the action, addresses and attachments.
	 */
	static Intent elegido(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void visores_de_bds_tablas_y_columnas() {
		bd_nueva("Pruebas");
		// The id of the database bd_nueva just made active, used below to build the links each
		// viewer must show.
		int id = cli().bd_id_activa;
		String html = peticion("peticion.==.DEBUG. Pantalla BDs.XXUIUXX.evento.==.test");
		// The list of databases must link each one to its own screen through its bd_id.
		assertTrue(html, html.contains("Pruebas") && html.contains("DEBUG. Pantalla BD.XXUIUXX.evento.==.Pulsación botón FTP bajar.XXUIUXX.bd_id.==." + id));
		html = peticion("peticion.==.DEBUG. Pantalla BD.XXUIUXX.evento.==.test.XXUIUXX.bd_id.==." + id);
		assertTrue(html, html.contains("bd_id.==." + id + ".XXUIUXX.tabla_id.==.tablas"));
		html = peticion("peticion.==.DEBUG. Pantalla tabla.XXUIUXX.evento.==.test.XXUIUXX.bd_id.==." + id + ".XXUIUXX.tabla_id.==.android_metadata");
		assertTrue(html, html.contains("<td>locale</td>") && html.contains("<b>Tabla ID:</b> android_metadata"));
	}

	@Test
	public void cada_visor_muestra_su_estado() {
		// A first press is logged so that the events viewer has this entry to show.
		peticion("peticion.==.Pantalla inicio.XXUIUXX.evento.==.Pulsación de prueba");
		// Pairs of a screen's request and a text its page must hold. Every request also sends
		// scroll_Y 12, which the BAs viewer hands back to the page as window.scrollTo(0, 12).
		String[][] visores = {
				{"DEBUG. Pantalla visores menu", "DEBUG. Pantalla visor CSV importar"},
				{"DEBUG. Pantalla visor memoria atras", "Memoria tamaño"},
				{"DEBUG. Pantalla visor CSV importar", "Codificación"},
				{"DEBUG. Pantalla debug", "debug_log_enviar"},
				{"DEBUG. Pantalla debug eventos", "Pulsación de prueba"},
				{"DEBUG. Pantalla debug Fdad BA", "BA condición modular"},
				{"DEBUG. Pantalla Fdad res", "Condición universal"},
				{"DEBUG. Pantalla datos básicos", "Versión Android"},
				{"DEBUG. Pantalla objetos", "DEBUG. Pantalla objetos"},
				{"BA. Pantalla visor BA", "C. modular valores"},
				{"BA. Pantalla visor BAs", "window.scrollTo(0, 12)"}};
		for (String[] v : visores) {
			String html = peticion("peticion.==." + v[0] + ".XXUIUXX.evento.==.test.XXUIUXX.scroll_Y.==.12");
			assertTrue(v[0] + ": " + html, html.contains(v[1]));
		}
		// The debug screen keeps the alias or e-mail that it is given
		peticion("peticion.==.DEBUG. Pantalla debug.XXUIUXX.evento.==.test.XXUIUXX.variable.==.dispositivo_alias.XXUIUXX.valor.==.Mesa 2");
		// The value is read back from G's memo store, where the debug screen put it.
		assertEquals("Mesa 2", G.memo("dispositivo_alias"));
	}

	@Test
	public void debugsi_pone_el_menu_de_pruebas_en_la_cabecera_y_sus_visores_las_preferencias() {
		// The word typed in the search box (f_buscar_en_todo)
		pagina("peticion.==.BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.*debugsi.XXUIUXX.modo.==..XXUIUXX.donde.==.test");
		String html = peticion("peticion.==.Pantalla buscador.XXUIUXX.evento.==.test");
		// The full page the WebView loaded last; the test dialog the header button opens is part
		// of it.
		String base = shadowOf(Ser.mWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("onClick='dialogo_pruebas_mostrar()'") && base.contains("<div id='dialogo_pruebas'"));
		// Follows two buttons by their own requests: the visores menu found in the loaded page,
		// then the SharedPreferences viewer found in that menu's HTML.
		html = peticion(boton(peticion(boton(base, "DEBUG. Pantalla visores menu")), "Pantalla Sharedpreferences ver"));
		// boton_debug_ver is true, so the *debugsi search stored this preference.
		assertTrue(html, html.contains("<b>boton_debug_ver</b></td><td>true</td>"));
	}

	@Test
	public void log_por_email() {
		peticion("peticion.==.DEBUG. Log enviar email.XXUIUXX.evento.==.test");
		// idle runs the looper so that the activity posted by the request is started.
		idle();
		Intent email = elegido(shadowOf(aa).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("D (log_enviar_email)"));
	}

	Map<String, String> informe_division() {
		synchronized (srv.informes_error) {
			for (Map<String, String> i : srv.informes_error) if (i.get("aviso").contains("java.lang.ArithmeticException: / by zero")) return i;
		}
		return null;
	}

	@Test
	public void error_provocado_avisa_informa_al_servidor_y_va_por_email() throws Exception {
		// Reports from the start must be over first, or the provoked error would be skipped while
		// they are still being sent.
		informes_en_curso_esperar();
		String js = puente("peticion.==.DEBUG. Error provocar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("fg_dialogo_error_mostrar("));
		// Waits for both the report to arrive and the sending flag to drop, so that the counter
		// read below is already updated.
		esperar("informe", () -> informe_division() != null && !Ser.error_enviando);
		assertTrue(cli().g.memo_int("errores_enviados", "0") >= 1);

		peticion("peticion.==.DEBUG. Error enviar email.XXUIUXX.evento.==.test");
		idle();
		Intent email = elegido(shadowOf(aa).getNextStartedActivity());
		// SEND_MULTIPLE because the report goes out with attachments: the error page and the log.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("ArithmeticException"));
		ArrayList<Uri> adjuntos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(String.valueOf(adjuntos), adjuntos.toString().contains("error.html") && adjuntos.toString().contains("ed_log.html"));
	}

	@Test
	public void pasados_25_informes_el_error_se_sigue_avisando() throws Exception {
		informes_en_curso_esperar();
		// The counter is set above 25. The error dialog must still show, yet the division report
		// never reaches the server.
		G.memo_in("errores_enviados", "26");
		assertTrue(puente("peticion.==.DEBUG. Error provocar.XXUIUXX.evento.==.test").contains("fg_dialogo_error_mostrar("));
		// A second error is provoked only after the first one's sending has settled, so both go
		// through the same check.
		informes_en_curso_esperar();
		assertTrue(puente("peticion.==.DEBUG. Error provocar.XXUIUXX.evento.==.test").contains("fg_dialogo_error_mostrar("));
		// Neither provoked error reached the server as a report.
		assertEquals(null, informe_division());
	}

	@Test
	public void pantalla_enviada_al_servidor() throws Exception {
		// The WebView's size on the device's screen (Robolectric's WebView takes no frame from layout())
		Ser.mWebView.setRight(480);
		// Without a size the capture would have no pixels to upload.
		Ser.mWebView.setBottom(800);
		peticion("peticion.==.DEBUG. Pantalla enviar al servidor.XXUIUXX.evento.==.test");
		esperar("captura subida", () -> srv.archivos_recibidos.keySet().toString().contains("pantalla.png"));
		byte[] png = srv.archivos_recibidos.get("pantalla.png");
		// In a PNG file the bytes at offsets 1 to 3 are the ASCII letters PNG.
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	public void pantalla_debug_enviando_guarda_el_email() {
		String html = peticion("peticion.==.Pantalla debug enviando.XXUIUXX.evento.==.test.XXUIUXX.user_email.==.ana@mail.example");
		assertTrue(html, html.contains("div_info"));
		assertEquals("ana@mail.example", G.memo("user_email"));
	}

	@Test
	public void pantallas_de_pruebas_y_laboratorio() {
		String html = peticion("peticion.==.Pantalla pruebas.XXUIUXX.evento.==.test");
		// The tests screen must link to the long process and to the speed test.
		assertTrue(html, html.contains("PRUEBAS. Proceso largo.XXUIUXX.evento.==.Pulsación botón") && html.contains("Test velocidad 1.XXUIUXX"));
		html = peticion("peticion.==.DEBUG. Pantalla pruebas 1.XXUIUXX.evento.==.test");
		assertTrue(html.contains("Prueba 1") && html.contains("línea número <b>2000</b>"));
		html = peticion("peticion.==.DEBUG. Pantalla pruebas 2.XXUIUXX.evento.==.test");
		assertTrue(html.contains("línea número <b>2000</b>.<br>.FIN"));
		html = peticion("peticion.==.Test velocidad 1.XXUIUXX.evento.==.test");
		// Both speeds are printed as a number followed by MB/s; (?s) lets .* span the page's line
		// breaks.
		assertTrue(html, html.matches("(?s).*Escritura.*[0-9.]+ MB/s.*Lectura.*[0-9.]+ MB/s.*"));
		// The speed test deletes its temporary file once it has measured.
		assertFalse(new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/test_velocidad.tmp").exists());
		// Pantalla test 1 returns Ser.html_resultados_listado exactly as it is set here.
		Ser.html_resultados_listado = "<div>listado</div>";
		assertEquals("<div>listado</div>", peticion("peticion.==.Pantalla test 1.XXUIUXX.evento.==.test"));
		// History entries are separated by ####. The search "an" must match Ana and Juan Andrés
		// but not Pedro.
		G.memo_in("historial", "####Ana####Juan Andrés####Pedro");
		html = peticion("peticion.==.LAB. Div para input.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.an");
		// The matched part is shown in bold with the entry's own case ("An" in Ana), and each hint
		// calls sugerencia with its whole entry.
		assertTrue(html, html.startsWith("SUGERENCIAS:") && html.contains("<strong>An</strong>a</div>") && html.contains("sugerencia(\"Juan Andrés\")"));
		assertTrue(html, html.contains("var vacio = false;") && !html.contains("Pedro"));
	}

	@Test
	public void proceso_largo_informa_y_ocupa_hasta_cancelarlo() throws Exception {
		String html = peticion("peticion.==.PRUEBAS. Proceso largo.XXUIUXX.evento.==.test");
		assertTrue(html, html.contains("div_info"));
		// Waits for the long process's first progress report to reach the page.
		String js = esperar("fg_informar_al_cliente('1')");
		assertTrue(js, js.contains("fg_informar_al_cliente('1')"));
		// Meanwhile another request is told that a process is running
		js = puente("peticion.==.Pantalla inicio.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_mensaje_mostrar("));
		peticion("peticion.==.Cancelar proceso");
		// Cancelling clears the client's running-process flag at once.
		assertFalse(cli().proceso.proceso_en_curso);
		// The test loop does not look at the cancel flag: end its sleeps so it leaves no thread behind
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getMethodName().equals("pruebas_proLargo")) {
					while (t.isAlive()) {
						t.interrupt();
						Thread.yield();
					}
				}
			}
		}
		// Runs what is left on the looper before the next test starts.
		idle();
	}
}
