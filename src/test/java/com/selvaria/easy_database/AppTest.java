/*
 * Drives the app's request handling from the test side: tests build the variable string a page
 * would send, mostly with req or menu, send it through the request helpers and check the returned
 * JavaScript, stored memo values, the back memory in cli().memoria and the intents the activity
 * starts. instalada takes the app past its first run, so the tables screen is home; tests that
 * skip it run in the first-run state. Order matters inside tests: screens opened with menu fill
 * the memory that back then pops, and the password tests rebuild the activity after setting the
 * password so the start-up check runs again.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Start-up, home screen, back navigation, first run, app password; help, contact, rate, donate, statistics. */
public class AppTest extends Base {

	/** The variables the page sends: a request name, its event ("*…" when nothing is to be kept in the back memory) and more. */
	static String req(String peticion, String evento, String vars) {
		// Pairs are name.==.value joined by .XXUIUXX., and vars is appended straight after the
		// event, so it must begin with the separator itself; for example req("Atras", "*x", "")
		// gives peticion.==.Atras.XXUIUXX.evento.==.*x.XXUIUXX.donde.==.AppTest, while a vars of
		// ".XXUIUXX.proCorto.==.true" adds one pair before donde.
		return "peticion.==." + peticion + ".XXUIUXX.evento.==." + evento + vars + ".XXUIUXX.donde.==.AppTest";
	}

	/** A menu option (Pantallas.opcion). */
	static String menu(String peticion) {
		// For example menu("Pantalla ajustes") sends the event Pulsación opción MENU Pantalla
		// ajustes plus desde_menu.==.true; in these tests each screen opened this way adds one
		// entry to cli().memoria.
		return req(peticion, "Pulsación opción MENU " + peticion, ".XXUIUXX.desde_menu.==.true");
	}

	/** The app as after its first run: the EULA accepted (the first database made) and the home screen shown. */
	void instalada() throws InterruptedException {
		// Loading the base page first puts the app in its first-run state, the welcome screen,
		// before acceptance is sent.
		pagina_cargada();
		// Cleared so the acceptance is handled; once it has been, a repeated EULA aceptado request
		// gets an empty answer, as the first-run test checks.
		Ser.EULA_aceptado = false;
		// The event carries HTML entities, written as the page's button sends it.
		pagina_scripts(req("EULA aceptado", "*Pulsaci&oacute;n bot&oacute;n EULA ACEPTO", ""));
		// The first database is made in the background, so this waits until the tables screen,
		// home after installing, has been sent.
		esperar("Tablas (pantalla_tablas_y_menu)");
	}

	//**********  Start-up and home screen  **********

	@Test
	public void arranque_crea_carpetas_bd_sistema_y_muestra_inicio() {
		// With primera_vez already false the welcome and EULA screens are skipped and loading goes
		// straight to a home screen.
		G.memo_in("primera_vez", "false");
		String js = pagina_cargada();
		// Nothing in the test makes these folders or the system database file; loading the page
		// does.
		assertTrue(new File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, "Easy_Database/System").isDirectory());
		assertTrue(new File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, "Easy_Database/BACKUPS").isDirectory());
		assertTrue(new File(aa.getFilesDir(), "bd_sys.sqlite").exists());
		// A fresh install counts the search screen as home (arranque_inicializacion_variables)
		assertTrue(js, js.contains("javascript:pantalla(") && js.contains("Buscar (pantalla_buscador)"));
		// cli().pantalla_actual holds the label of the screen last shown.
		assertEquals("Pantalla buscador", cli().pantalla_actual);
	}

	@Test
	public void inicio_buscador_on_off_alterna_la_pantalla_de_inicio() throws Exception {
		instalada();
		// Each press swaps the chosen home between the search screen and the tables screen and
		// shows it at once; after installing it is tables, so the first press gives the search
		// screen and the second brings tables back.
		String js = pagina_scripts(req("Pantalla inicio buscador on_off", "Pulsación botón PANTALLA INICIO", ""));
		assertEquals("Pantalla buscador", G.memo("peticion_bd_generica_Pantalla_inicio"));
		assertTrue(js, js.contains("Buscar (pantalla_buscador)"));
		js = pagina_scripts(req("Pantalla inicio buscador on_off", "Pulsación botón PANTALLA INICIO", ""));
		assertEquals("TABLAS. Pantalla tablas", G.memo("peticion_bd_generica_Pantalla_inicio"));
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		// Swapping back must not raise the error dialog.
		assertFalse(js, js.contains("fg_dialogo_error_mostrar"));
	}

	@Test
	public void reload_repite_la_ultima_pantalla_o_va_a_inicio() throws Exception {
		instalada();
		pagina_scripts(menu("Pantalla estadisticas"));
		// The reload redraws the last screen in memory without adding an entry, so the count stays
		// at 1.
		String js = pagina_scripts(req("DEVICE. Reload", "*JAVA", ""));
		assertTrue(js, js.contains("Pantallas (pantalla_estadisticas)"));
		assertEquals(1, cli().memoria.size());
		// Empty memory: home screen
		cli().memoria.clear();
		js = pagina_scripts(req("DEVICE. Reload", "*JAVA", ""));
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
	}

	@Test
	public void casa_borra_la_memoria_y_muestra_inicio() throws Exception {
		instalada();
		pagina_scripts(menu("Pantalla ajustes"));
		pagina_scripts(menu("Pantalla estadisticas"));
		// The header's house (fg_lanzar('home'))
		String js = pagina_scripts(req("Pantalla inicio", "*JavaScript. Lanzar HOME", ".XXUIUXX.memoria_borrar.==.true.XXUIUXX.inicio.==.true"));
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		// memoria_borrar.==.true empties the back memory, so two screens deep drops to zero.
		assertEquals(0, cli().memoria.size());
	}

	@Test
	public void sin_memoria_la_pantalla_de_inicio_es_la_escogida() throws Exception {
		instalada();
		// On the tables screen, but home is now the search screen: back goes there, not to the desktop
		G.memo_in("peticion_bd_generica_Pantalla_inicio", "Pantalla buscador");
		// The memory is empty and the current screen is not the chosen home, so this first back
		// shows home and starts no activity; the second, made from home, leaves for the desktop.
		String js = pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertTrue(js, js.contains("Buscar (pantalla_buscador)"));
		assertNull(shadowOf(aa).getNextStartedActivity());
		pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertTrue(shadowOf(aa).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void logo_y_eula_desde_la_ayuda() {
		// Run without instalada: the logo screen links to the EULA without buttons, and that
		// EULA's answer holds no acceptance request.
		String js = pagina_scripts(req("Pantalla logo Easy Database", "Pulsación botón LOGO", ""));
		assertTrue(js, js.contains("imagenes/logo_easy2.png") && js.contains("Pantalla EULA sin botones"));
		js = pagina_scripts(req("Pantalla EULA sin botones", "Pulsación botón EULA", ""));
		assertTrue(js, js.contains("End User License Agreement") && !js.contains("EULA aceptado"));
	}

	@Test
	public void actualizaciones_desde_el_segundo_nivel_del_menu() {
		// The updates request is taken from the base page last loaded into the web view; its
		// answer shows a loading image and then asks for APP. Pantalla actualizaciones.
		String base = shadowOf(Ser.mWebView).getLastLoadDataWithBaseURL().data;
		String html = peticion(boton(base, "APP. Actualizaciones ver operacion inicio"));
		assertTrue(html, html.contains("cargando.gif") && html.contains("peticion('APP. Pantalla actualizaciones"));
	}

	@Test
	public void salir_de_la_app_cierra_la_actividad() {
		// The exit option ends with the activity finishing.
		pagina_scripts(menu("APP. Salir de la app"));
		assertTrue(aa.isFinishing());
	}

	//**********  Back navigation, confirm dialog, cancel running process  **********

	@Test
	public void atras_vuelve_a_la_pantalla_anterior() throws Exception {
		instalada();
		pagina_scripts(menu("Pantalla ajustes"));
		pagina_scripts(menu("Pantalla estadisticas"));
		assertEquals(2, cli().memoria.size());
		// The header's back pops one entry and shows the previous screen, settings, behind a busy
		// layer tagged A (atras).
		String js = pagina_scripts(req("Atras", "*Pulsación botón ATRAS de la cabecera", ""));
		assertEquals(1, cli().memoria.size());
		assertEquals("Pantalla ajustes", cli().pantalla_actual);
		assertTrue(js, js.contains("javascript:ocupado('Trabajando', 1, 'A (atras)')"));
	}

	@Test
	public void atras_del_dispositivo_desde_inicio_sale_al_escritorio() throws Exception {
		// Still installing (primera_vez): back only closes the dialogs
		String js = pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertTrue(js, js.contains("fg_dialogos_todos_cerrar(0"));
		assertNull(shadowOf(aa).getNextStartedActivity());

		// Called only after the first check, which needs the app still in its first run.
		instalada();
		// One screen in memory: back goes home, and from home to the device's desktop
		pagina_scripts(menu("Pantalla estadisticas"));
		js = pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		assertEquals(0, cli().memoria.size());
		pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		Intent home = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void atras_con_un_dialogo_abierto_solo_lo_cierra() throws Exception {
		instalada();
		pagina_scripts(menu("Pantalla ajustes"));
		pagina_scripts(menu("Pantalla estadisticas"));
		// The page tells Java that a dialog is open (fg_dialogo_abierto)
		new Device().new JavascriptInterface().JsDialogo_normal_abierto("", "AppTest", "varios");
		String js = pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertTrue(js, js.contains("fg_dialogos_todos_cerrar(0"));
		assertFalse(js, js.contains("pantalla("));
		// Only the dialog is closed: no screen is shown and both memory entries stay.
		assertEquals(2, cli().memoria.size());
		// An edit dialog open: back does nothing at all
		Ser.dialogo_normal_abierto = false;
		new Device().new JavascriptInterface().JsDialogo_edicion_abierto();
		pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		assertEquals(2, cli().memoria.size());
		// Undoes the edit-dialog state set above.
		new Device().new JavascriptInterface().JsDialogo_edicion_cerrado();
	}

	@Test
	public void dialogo_confirmar_si_borra_el_archivo() throws Exception {
		File f = escribir(new File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, "Easy_Database/Files/a.txt"), "hola");
		// presentador is the text of the dialog, archivo the file name and path its folder; this
		// first request only asks for confirmation and leaves the file in place.
		String borrar = req("ARCHIVOS. Archivo borrar", "*Pulsación botón ARCHIVO BORRAR", ".XXUIUXX.proCorto.==.true.XXUIUXX.presentador.==.Borrar.XXUIUXX.archivo.==.a.txt.XXUIUXX.path.==." + f.getParent());
		String js = pagina_scripts(borrar);
		assertTrue(js, js.contains("dialogo_confirmar_mostrar("));
		assertTrue(f.exists());
		// The YES request carries no file data; it runs the deletion kept from the earlier
		// request.
		pagina_scripts(req("DIALOGOS. Dialogo confirmar SI", "*Pulsación botón SI DIALOGO CONFIRMAR", ""));
		assertFalse(f.exists());
	}

	@Test
	public void dialogo_confirmar_no_deja_el_archivo() throws Exception {
		File f = escribir(new File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO, "Easy_Database/Files/b.txt"), "hola");
		pagina_scripts(req("ARCHIVOS. Archivo borrar", "*Pulsación botón ARCHIVO BORRAR", ".XXUIUXX.proCorto.==.true.XXUIUXX.presentador.==.Borrar.XXUIUXX.archivo.==.b.txt.XXUIUXX.path.==." + f.getParent()));
		// NO is the same request name with respuesta.==.No; it drops the pending confirmation, so
		// p_dialogo_confirmar is null.
		pagina_scripts(req("DIALOGOS. Dialogo confirmar SI", "*Pulsación botón NO DIALOGO CONFIRMAR", ".XXUIUXX.respuesta.==.No.XXUIUXX.proCorto.==.true"));
		assertNull(cli().p_dialogo_confirmar);
		// A later YES has nothing to confirm
		pagina_scripts(req("DIALOGOS. Dialogo confirmar SI", "*Pulsación botón SI DIALOGO CONFIRMAR", ""));
		assertTrue(f.exists());
	}

	@Test
	public void proceso_en_curso_bloquea_y_cancelar_lo_para() throws Exception {
		instalada();
		// The started process does nothing further, so it stays in course until cancelled.
		cli().proceso.proceso_start(new P(), false);
		// Requests and back wait while the process runs
		String js = pagina_scripts(menu("Pantalla estadisticas"));
		assertTrue(js, js.contains("dialogo_mensaje_mostrar("));
		assertFalse(js, js.contains("pantalla_estadisticas"));
		js = pagina_scripts(req("Atras", "*Pulsación botón ATRAS de la cabecera", ""));
		assertTrue(js, js.contains("dialogo_mensaje_mostrar("));
		// The busy layer's Cancel button (fg_cancelar)
		js = pagina_scripts("peticion.==.Cancelar proceso.XXUIUXX.proceso_cancelar.==.true.XXUIUXX.donde.==.AppTest");
		// proceso_cancelar.==.true on Cancelar proceso clears proceso_en_curso, after which the
		// same statistics request shows its screen.
		assertFalse(cli().proceso.proceso_en_curso);
		js = pagina_scripts(menu("Pantalla estadisticas"));
		assertTrue(js, js.contains("pantalla_estadisticas"));
	}

	//**********  First run: font size, EULA, first database  **********

	@Test
	public void primera_vez_logo_letra_eula_y_primera_bd() throws Exception {
		// With no setup at all the load shows the welcome screen, whose font-size buttons each ask
		// for the EULA with buttons.
		String js = pagina_cargada();
		assertTrue(js, js.contains("Bienvenida (pantalla_logo_primera_vez_y_tamano_letra)"));
		assertTrue(js, js.contains("Pantalla EULA con botones.XXUIUXX.evento.==.Pulsación botón LETRA TAMAÑO ESCOGER 20 PX"));
		// The size chosen: the base page is loaded again with it and the EULA
		pagina_scripts(req("Pantalla EULA con botones", "Pulsación botón LETRA TAMAÑO ESCOGER 20 PX.", ".XXUIUXX.webview_recargar.==.true.XXUIUXX.letra.==.20.XXUIUXX.origen.==.buscar"));
		// webview_recargar.==.true reloads the base page with the chosen size in its CSS and with
		// the EULA screen that holds the acceptance request.
		assertEquals("20", G.memo("Webview_letra_size"));
		String base = shadowOf(Ser.mWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(base, base.contains("font-size:20px") && base.contains("EULA aceptado"));

		Ser.EULA_aceptado = false;
		js = pagina_scripts(req("EULA aceptado", "*Pulsaci&oacute;n bot&oacute;n EULA ACEPTO", ""));
		// Acceptance first shows the start loading screen while database 1 is registered as
		// ed_database_1.sqlite and its file is made in the app's files folder.
		assertTrue(js, js.contains("Bienvenida (pantalla_cargando_inicio)"));
		Cursor c = BD_SYS.db.rawQuery("SELECT fichero_sqlite FROM bds WHERE bd_id = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("ed_database_1.sqlite", c.getString(0));
		c.close();
		assertTrue(new File(aa.getFilesDir(), "ed_database_1.sqlite").exists());
		js = esperar("Tablas (pantalla_tablas_y_menu)");
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		// primera_vez reads false only once the first database is done and the tables screen has
		// been sent.
		assertEquals("false", G.memo("primera_vez"));
		// A second press does nothing more
		assertEquals("", peticion(req("EULA aceptado", "*Pulsaci&oacute;n bot&oacute;n EULA ACEPTO", "")));
	}

	//**********  App password lock  **********

	@Test
	public void password_pedida_al_volver_y_la_mala_no_abre() throws Exception {
		instalada();
		// Saving the memo key contra sets the app password.
		pagina_scripts(req("Guardar valor memo", "Pulsación botón GUARDAR", ".XXUIUXX.id.==.contra.XXUIUXX.valor.==.1234"));
		assertEquals("1234", G.memo("contra"));
		// The app is opened again
		Ser.password_pedido = false;
		aa = Robolectric.buildActivity(AA.class).setup().get();
		String js = pagina_cargada();
		assertTrue(js, js.contains("Pantallas (pantalla_password_pre)"));
		assertFalse(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		// A wrong password marks an error on the password field and leaves password_pedido false;
		// only the right one, 1234, opens the tables home and sets it.
		js = pagina_scripts(req("Pantalla password", "*Pulsación botón OK CONTRASEÑA", ".XXUIUXX.contra.==.999"));
		assertTrue(js, js.contains("password_contra") && js.contains("error"));
		assertFalse(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		assertFalse(Ser.password_pedido);
		js = pagina_scripts(req("Pantalla password", "*Pulsación botón OK CONTRASEÑA", ".XXUIUXX.contra.==.1234"));
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
		assertTrue(Ser.password_pedido);
	}

	@Test
	public void password_no_se_salta_con_atras_ni_con_inicio() throws Exception {
		instalada();
		G.memo_in("contra", "1234");
		Ser.password_pedido = false;
		aa = Robolectric.buildActivity(AA.class).setup().get();
		pagina_cargada();
		// Device back and the header's house are both sent before any password; the joined answers
		// show the password screen and never the tables.
		String js = pagina_scripts(req("DEVICE. Atras", "*Pulsación botón ATRAS DEL DISPOSITIVO", ".XXUIUXX.proCorto.==.true"));
		js += pagina_scripts(req("Pantalla inicio", "*JavaScript. Lanzar HOME", ".XXUIUXX.memoria_borrar.==.true.XXUIUXX.inicio.==.true"));
		assertTrue(js, js.contains("Pantallas (pantalla_password_pre)"));
		assertFalse(js, js.contains("Tablas (pantalla_tablas_y_menu)"));
	}

	//**********  Help, contact, rate, donate, statistics  **********

	@Test
	public void ayuda_contacto_colaborar_y_estadisticas() throws Exception {
		String js = pagina_scripts(menu("AYUDA. Pantalla ayuda"));
		assertTrue(js, js.contains("AYUDA. Pantalla contacto") && js.contains("Pantalla colaborar"));
		js = pagina_scripts(req("AYUDA. Pantalla contacto", "Pulsación botón CONTACTO", ""));
		assertTrue(js, js.contains("Email abrir datos basicos"));
		js = pagina_scripts(req("Pantalla colaborar", "Pulsación botón COLABORAR", ""));
		assertTrue(js, js.contains("Opinar"));
		// The stored buscados count is shown in the statistics table's Busquedas row.
		G.memo_in("buscados", "7");
		js = pagina_scripts(menu("Pantalla estadisticas"));
		assertTrue(js, js.contains("Busquedas:</b></td><td align='right'>7<"));
	}

	@Test
	public void email_opinar_navegador_y_donar_dan_el_intent() throws Exception {
		pagina_scripts(req("Email abrir datos basicos", "*Pulsación botón EMAIL CONTACTO", ".XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si"));
		// getNextStartedActivity removes each intent it returns, so every check reads the one
		// started by the request just before it.
		Intent email = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertTrue(email.getDataString().startsWith("mailto:"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Android"));

		pagina_scripts(req("Opinar", "*Pulsación botón OPINAR", ".XXUIUXX.proCorto.==.true.XXUIUXX.sin_respuesta.==.Si"));
		assertEquals("market://details?id=com.selvaria.easy_database", shadowOf(aa).getNextStartedActivity().getDataString());

		pagina_scripts(req("Navegador URL", "*Pulsación enlace", ".XXUIUXX.url.==.https://example.org/guia"));
		assertEquals("https://example.org/guia", shadowOf(aa).getNextStartedActivity().getDataString());
		// Null here shows the link request started a single activity.
		assertNull(shadowOf(aa).getNextStartedActivity());

		pagina_scripts(req("Do_nar", "*Pulsación botón moneda", ".XXUIUXX.moneda.==.1.XXUIUXX.url.==.https://example.org/donar"));
		assertEquals("https://example.org/donar", shadowOf(aa).getNextStartedActivity().getDataString());

		// The ancla value ends up in the help address, followed by a var query.
		pagina_scripts(req("AYUDA. Pagina web ver", "*Pulsación botón Ayuda", ".XXUIUXX.ancla.==.logo"));
		assertTrue(shadowOf(aa).getNextStartedActivity().getDataString().contains(".docs.example/logo?var="));
	}

	@Test
	public void donar_desde_el_navegador_del_pc_abre_otra_ventana() {
		P p = new P("*test", "Usuario", "", "", "");
		p.pd.cliente = "Cliente web";
		p.pd.variables = req("Do_nar", "*Pulsación botón moneda", ".XXUIUXX.moneda.==.2.XXUIUXX.url.==.https://example.org/donar");
		// The request is built by hand and passed to SO.peticion; with pd.cliente set to Cliente
		// web the answer is a window.open line for the browser, and no intent is started on the
		// device.
		assertEquals("JS: window.open(\"https://example.org/donar\", \"_blank\")", new SO().peticion(p));
		assertNull(shadowOf(aa).getNextStartedActivity());
	}

	@Test
	public void ayuda_flotante_off_la_quita() {
		P p = new P();
		// While ayuda_x is not off the popup carries a button to turn it off; after the off
		// request stores off, the popup comes back empty.
		assertTrue(G.ayuda_popup(p, "ayuda_x", true).contains("ayuda_off_quitar(\"ayuda_x\")"));
		pagina_scripts("peticion.==.AYUDA. Ayuda flotante off.XXUIUXX.evento.==.*x.XXUIUXX.proCorto.==.true.XXUIUXX.cual.==.ayuda_x.XXUIUXX.donde.==.t");
		assertEquals("off", G.memo("ayuda_x"));
		assertEquals("", G.ayuda_popup(p, "ayuda_x", true));
	}
}
