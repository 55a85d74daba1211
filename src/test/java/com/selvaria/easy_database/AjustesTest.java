/*
 * Drives the settings screens end to end with the app's request strings and checks both the values
 * kept in the preferences and the script or HTML sent back to the WebView. Each test builds a
 * request with req or ajuste, hands it to the inherited pagina_scripts, then reads stored values
 * with G.memo and, after a full page reload, the loaded HTML with base(). Some tests seed values
 * with G.memo_in first so the outcome does not hang on earlier state. The last group writes the
 * preferences to a semicolon CSV file, edits that file and reads it back in.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings (preferences, font, letter size, background, logo, date format, language) and the app's preferences file. */
public class AjustesTest extends Base {

	/**
	 * Builds a request as key .==. value pairs joined by .XXUIUXX.; vars is appended straight
	 * after the event text, so it must be empty or begin with the separator. For example
	 * req("Fecha formato", "", "") gives peticion.==.Fecha
	 * formato.XXUIUXX.evento.==..XXUIUXX.donde.==.AjustesTest.
	 */
	static String req(String peticion, String evento, String vars) {
		return "peticion.==." + peticion + ".XXUIUXX.evento.==." + evento + vars + ".XXUIUXX.donde.==.AjustesTest";
	}

	/** A switch of the settings screen (Ajustes.ajustes_boton). */
	static String ajuste(String id) {
		// The event text carries the id in upper case, and both id and men are set to the id; no
		// value is sent, so the switch is turned over.
		return req("Preferencia", "*Pulsación ajuste " + id.toUpperCase(), ".XXUIUXX.id.==." + id + ".XXUIUXX.men.==." + id);
	}

	static String base() {
		// Returns the HTML most recently loaded with loadDataWithBaseURL, read through
		// Robolectric's shadow of the WebView; used after requests that reload the whole page.
		return shadowOf(Ser.mWebView).getLastLoadDataWithBaseURL().data;
	}

	//**********  Settings: preferences, font, size, background, logo, date format  **********

	@Test
	public void ajustes_preferencia_cambia_el_valor_y_vuelve_a_ajustes() {
		String js = pagina_scripts(req("Pantalla ajustes", "Pulsación opción MENU Pantalla ajustes", ".XXUIUXX.desde_menu.==.true"));
		assertTrue(js, js.contains("Ajustes (ajustes_boton)") && js.contains("id='coma_separador_decimal'"));
		String coma = G.memo("coma_separador_decimal");
		js = pagina_scripts(ajuste("coma_separador_decimal"));
		// One press flips the stored string between "true" and "false".
		assertEquals(coma.equals("true") ? "false" : "true", G.memo("coma_separador_decimal"));
		// The point separator ends up holding the old comma value, so the two switches always stay
		// opposite.
		assertEquals(coma, G.memo("punto_separador_decimal"));
		// After the change the settings screen is drawn again through pantalla(, still showing the
		// switch.
		assertTrue(js, js.contains("javascript:pantalla(") && js.contains("id='coma_separador_decimal'"));
	}

	@Test
	public void preferencia_con_valor_nuevo_y_sin_volver_a_pantalla() {
		// The two-choice buttons send the value; pantalla_ir=ninguna only hides the busy layer
		String js = pagina_scripts(req("Preferencia", "*Pulsación botón Visor listado", ".XXUIUXX.id.==.listado_por_defecto.XXUIUXX.valor_nuevo.==.rejilla.XXUIUXX.pantalla_ir.==.ninguna"));
		// valor_nuevo is stored exactly as sent rather than toggled.
		assertEquals("rejilla", G.memo("listado_por_defecto"));
		assertTrue(js, js.contains("javascript:ocupado('', 0") && !js.contains("pantalla("));
		// Without a value a switch turns over: a missing value counts as false
		pagina_scripts(ajuste("ui_boton_bds"));
		// The first press gives "true" because the key starts unset in this test; the second press
		// turns it back to "false".
		assertEquals("true", G.memo("ui_boton_bds"));
		pagina_scripts(ajuste("ui_boton_bds"));
		assertEquals("false", G.memo("ui_boton_bds"));
	}

	@Test
	public void idioma_ingles_recarga_la_pagina_en_ingles() {
		pagina_scripts(ajuste("ui_idioma_ingles"));
		assertEquals("true", G.memo("ui_idioma_ingles"));
		// Besides the stored flag, both Ser.ingles and the locale of the resources switch to
		// English, and the reloaded page is the settings screen again.
		assertTrue(Ser.ingles);
		assertEquals("en", aa.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertTrue(base().contains("Ajustes (ajustes_boton)"));
		pagina_scripts(ajuste("ui_idioma_ingles"));
		// A second press turns English off again.
		assertFalse(Ser.ingles);
	}

	@Test
	public void letra_tamano_recarga_la_pagina_con_la_letra() {
		pagina_scripts(req("Pantalla letra tamano", "*Pulsación botón LETRA TAMAÑO 22 px", ".XXUIUXX.webview_recargar.==.true.XXUIUXX.letra.==.22.XXUIUXX.origen.==.buscar"));
		// The letra value is stored under Webview_letra_size, and the reload writes it in px into
		// both the body style and the button styles.
		assertEquals("22", G.memo("Webview_letra_size"));
		assertTrue(base().contains("<body id='bodi' style='font-size:22px;"));
		assertTrue(base().contains("class='boton b_verde' style='font-size:22px'"));
	}

	@Test
	public void fuente_escogida_queda_en_la_pagina() {
		String fuente = "file:///android_asset/www/fonts/Amaranth/DejaVuSans.ttf";
		String js = pagina_scripts(req("Fuentes. Fuente escoger", "Pulsación botón LETRA FUENTE</b>", ""));
		// The list offers the default entry and shows no error dialog.
		assertTrue(js, js.contains("fuente_path_archivo.==.por defecto") && !js.contains("fg_dialogo_error_mostrar"));
		// The app's own fonts (assets www/fonts/<family>/) are listed
		assertTrue(js, js.contains("fuente_path_archivo.==." + fuente + ".XXUIUXX."));
		pagina_scripts(req("Fuentes. Fuente escoger", "*Pulsación botón DejaVuSans.ttf", ".XXUIUXX.fuente_path_archivo.==." + fuente + ".XXUIUXX.webview_recargar.==.true"));
		// The chosen path is stored as sent and the reloaded page declares it as the ed_fuente
		// @font-face.
		assertEquals(fuente, G.memo("easy_database_font_path"));
		assertTrue(base().contains("@font-face { font-family: 'ed_fuente'; src: url('" + fuente + "'); }"));
		// Back to the default font
		pagina_scripts(req("Fuentes. Fuente escoger", "*Pulsación botón LETRA FUENTE", ".XXUIUXX.fuente_path_archivo.==.por defecto.XXUIUXX.webview_recargar.==.true"));
		// Choosing the default stores an empty path, and the reloaded page then has no ed_fuente
		// rule at all.
		assertEquals("", G.memo("easy_database_font_path"));
		assertFalse(base().contains("ed_fuente"));
	}

	@Test
	public void fondo_imagen_o_color() {
		String js = pagina_scripts(req("Escoger fondo pantalla", "*Pulsación select fondo pantalla", ".XXUIUXX.valor.==.fondo_sky.jpg"));
		assertEquals("fondo_sky.jpg", G.memo("fondo_imagen"));
		// The image name is stored and passed to the page's fondo() call.
		assertTrue(js, js.contains("javascript:fondo('fondo_sky.jpg')"));
		// The colour picker: the colour wins over the image, the letters contrast with it
		js = pagina_scripts(req("Pantalla ajustes", "*Pulsación icono COLOR FONDO PICKER", ".XXUIUXX.color_fondo.==.#000000"));
		assertEquals("#000000", G.memo("background-color"));
		// Picking a colour clears the stored image; on a black background the text colour is set
		// to white, #FFFFFF.
		assertEquals("", G.memo("fondo_imagen"));
		assertTrue(js, js.contains("document.body.style.color = '#FFFFFF'"));
	}

	@Test
	public void logo_ajustes_cambia_el_ancho_entre_2_y_15() {
		String js = pagina_scripts(req("Pantalla logo ajustes", "*Pulsación botón Logo ajustes", ".XXUIUXX.incremento.==.1"));
		// From the stored starting width one step gives 6.3, and the logo image width follows in
		// em.
		assertEquals("6.3", G.memo("logo_ancho"));
		assertTrue(js, js.contains("imagenes/your_logo.png' style='width:6.3em"));
		G.memo_in("logo_ancho", "14.9");
		pagina_scripts(req("Pantalla logo ajustes", "*Pulsación botón Logo ajustes", ".XXUIUXX.incremento.==.1"));
		// Starting from 14.9 and from 2.1, one step lands on 15.0 and 2.0, the two ends of the
		// allowed range, written with one decimal.
		assertEquals("15.0", G.memo("logo_ancho"));
		G.memo_in("logo_ancho", "2.1");
		pagina_scripts(req("Pantalla logo ajustes", "*Pulsación botón Logo ajustes", ".XXUIUXX.incremento.==.-1"));
		assertEquals("2.0", G.memo("logo_ancho"));
	}

	@Test
	public void fecha_formato_cambia_como_se_ven_las_fechas() {
		pagina_cargada();	// the first run stores the date formats
		pagina_scripts(req("Fecha formato", "", ".XXUIUXX.formato.==.222"));
		assertEquals("222", G.memo("cf_formato_fecha_tipo"));
		// 1970-01-02 12:00 UTC, in seconds
		assertEquals("02/01/1970", Fecha.fecha_para_mostrar(new P(), "129600"));
		pagina_scripts(req("Fecha formato", "", ".XXUIUXX.formato.==.312"));
		// With format 312 the same instant shows as year-month-day.
		assertEquals("1970-01-02", Fecha.fecha_para_mostrar(new P(), "129600"));
	}

	@Test
	public void alias_y_valores_guardados() {
		String js = pagina_scripts(req("Dispositivo alias", "*Pulsación botón ALIAS", ".XXUIUXX.valor.==.Caja 1"));
		assertEquals("Caja 1", G.memo("dispositivo_alias"));
		// Saving the alias only clears the busy layer and does not redraw the screen.
		assertTrue(js, js.contains("javascript:ocupado('', 0"));
		pagina_scripts("peticion.==.Guardar valor memo.XXUIUXX.id.==.ticket_tamano_letra.XXUIUXX.valor.==.12.XXUIUXX.donde.==.t");
		assertEquals("12", G.memo("ticket_tamano_letra"));
		// Without the name of the value nothing is kept
		int antes = aa.getSharedPreferences(G.MEMO_ARCHIVO, 0).getAll().size();
		pagina_scripts("peticion.==.Guardar valor memo.XXUIUXX.valor.==.13.XXUIUXX.donde.==.t");
		assertEquals(antes, aa.getSharedPreferences(G.MEMO_ARCHIVO, 0).getAll().size());
	}

	@Test
	public void personalizar_muestra_los_datos_del_usuario() {
		G.memo_in("usuario_id", "ana");
		G.memo_in("organizacion_id", "Tienda");
		String js = pagina_scripts(req("Pantalla personalizar", "Pulsación opción MENU Pantalla personalizar", ".XXUIUXX.desde_menu.==.true"));
		// The stored user and organisation ids appear as cell text next to the JsUsuario_id()
		// call.
		assertTrue(js, js.contains("JsUsuario_id()") && js.contains(">ana<") && js.contains(">Tienda<"));
	}

	//**********  Export / import / view app preferences (SharedPreferences)  **********

	@Test
	public void preferencias_ver_exportar_e_importar() throws Exception {
		G.memo_in("dispositivo_alias", "Caja 1");
		String js = pagina_scripts(req("Pantalla Sharedpreferences ver", "Pulsación botón PREFERENCIAS", ""));
		// Each preference is listed as a table row with the key in bold.
		assertTrue(js, js.contains("<b>dispositivo_alias</b></td><td>Caja 1</td>"));

		js = pagina_scripts(req("Sharedpreferences shared 2 file", "Pulsación botón Exportar", ""));
		// The export goes to Easy_Database/System/sharedpreferences.csv under the internal storage
		// root.
		File csv = new File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, "Easy_Database/System/sharedpreferences.csv");
		String texto = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// Each preference becomes one key;value line, so the alias sits on a line of its own.
		assertTrue(texto, texto.contains("\ndispositivo_alias;Caja 1\n"));
		assertTrue(js, js.contains("Device (pantalla_sharedpreferences_archivo_csv_ver)") && js.contains("<b>dispositivo_alias</b></td><td>Caja 1</td>"));

		// The file edited by hand, then read back into the preferences
		escribir(csv, texto.replace("dispositivo_alias;Caja 1", "dispositivo_alias;Caja 2") + "nota;una xSALTO_LINEAx dos\n");
		js = pagina_scripts(req("Sharedpreferences file 2 shared", "Pulsación botón Importar", ""));
		assertEquals("Caja 2", G.memo("dispositivo_alias"));
		// On import the marker turns back into a real newline.
		assertEquals("una \n dos", G.memo("nota"));
		// After the import the preferences view is shown, already with the new alias.
		assertTrue(js, js.contains("Device (pantalla_sharedpreferences_ver)") && js.contains("<td>Caja 2</td>"));
	}

	@Test
	public void fichero_csv_ver_sin_fichero_muestra_la_tabla_vacia() {
		String js = pagina_scripts(req("Pantalla Sharedpreferences fichero csv ver", "Pulsación botón CSV", ""));
		// With no exported file the table still renders, empty; the \\n in the Java string matches
		// the escaped newline written inside the script text.
		assertTrue(js, js.contains("Device (pantalla_sharedpreferences_archivo_csv_ver)") && js.contains("cellpadding='3'>\\n</table>"));
		assertFalse(js, js.contains("fg_dialogo_error_mostrar"));
	}
}
