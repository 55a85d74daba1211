/*
 * Tests the company-account features against the in-test internet server srv: copying company
 * tables on Actualizar, keeping the password out of the failure log, fetching news and app
 * updates, and registering the device. The table tests call bd_nueva("Empresa") and
 * empresa_con_clientes, which put a user and a clients table into srv and store matching
 * credentials in the app. They then send a request with pagina or peticion and poll with esperar
 * on the app's tables, on srv's recorded requests or on the scripts pushed to the page. filas
 * reads the app's own database, so each check looks at what was really stored.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvaria.easy_database.stubs.ServidorInternet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Company tables, news and updates, registration: against the stand-in of the servers. */
public class ServidorEmpresaTest extends ConServidorInternet {

	/**
	 * Runs sql and returns only its row count. It closes the cursor because this is polled over
	 * and over inside esperar lambdas. Every query in this class passes the same P argument.
	 */
	static int filas(String sql) {
		Cursor c = Ser.bd.sql_res(new P("*test", "Usuario", "", "", ""), sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Creates user ana of organisation acme with password clave, and a table clientes of database
	 * emp with rows at sys_timestamp_modi 100 and 200. It then stores the same id and password in
	 * the app so its requests match. One name has quotes and another a comma, so a copy that
	 * breaks such text fails the checks. 200 is the largest timestamp, which the tests below
	 * expect as the table's mark.
	 */
	void empresa_con_clientes() {
		ServidorInternet.Usuario u = new ServidorInternet.Usuario();
		u.organizacion = "acme";
		u.pass = "clave";
		srv.usuarios.put("ana", u);
		srv.tabla("emp", "clientes", "Clientes")
				.campo("sys_id_info", "i", "ID", "texto")
				.campo("sys_timestamp_modi", "x", "Modificado", "entero")
				.campo("nombre", "m", "Nombre", "texto")
				.campo("ciudad", "1", "Ciudad", "texto")
				.fila("c1", "100", "Ana \"la\" Pérez", "Vigo")
				.fila("c2", "200", "Luis, S.L.", "Lugo");
		G.memo_in("usuario_id", "ana");
		G.memo_in("usuario_pass", "clave");
	}

	@Test
	public void actualizar_copia_las_tablas_de_la_empresa() throws Exception {
		bd_nueva("Empresa");
		empresa_con_clientes();
		// The reply shows a message at once. The rows arrive later, so they are polled for instead
		// of read straight away.
		String js = pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("mensaje_poner"));
		// last='200' is the highest sys_timestamp_modi of the two rows, so this tablas entry
		// records how far the copy went.
		esperar("tabla copiada", () -> filas("SELECT * FROM tablas WHERE tabla_id='emp__clientes' AND last='200'") == 1);
		// Ordering by sys_id_info gives c1 then c2, so the quoted name must come first.
		Cursor c = Ser.bd.sql_res(new P("*test", "Usuario", "", "", ""), "SELECT nombre, ciudad FROM tabla_emp__clientes ORDER BY sys_id_info");
		assertTrue(c.moveToFirst());
		assertEquals("Ana \"la\" Pérez", c.getString(0));
		assertTrue(c.moveToNext());
		assertEquals("Luis, S.L.", c.getString(0));
		c.close();
	}

	@Test
	public void actualizar_de_nuevo_trae_solo_lo_cambiado_desde_la_ultima_vez() throws Exception {
		bd_nueva("Empresa");
		empresa_con_clientes();
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("primera copia", () -> filas("SELECT * FROM tablas WHERE tabla_id='emp__clientes' AND last='200'") == 1);
		// c1 moves to timestamp 300 and a new row c3 comes at 250. Both are newer than the stored
		// mark 200, so both must arrive, and the mark must rise to 300, the largest.
		srv.tablas.get(0).filas.set(0, new String[] {"c1", "300", "Ana Pérez", "Ourense"});
		srv.tablas.get(0).fila("c3", "250", "Eva", "Lugo");
		// Cleared so the check below sees only the requests of the second update.
		srv.peticiones.clear();
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("segunda copia", () -> filas("SELECT * FROM tablas WHERE tabla_id='emp__clientes' AND last='300'") == 1);
		// The second request carries ultimo=200, the mark from the first copy. The result holds 3
		// rows: c1 replaced in place with city Ourense, c2 untouched and c3 new.
		assertTrue(srv.peticiones.toString(), srv.peticiones.toString().contains("modo=3&tabla=clientes&tabla_bd=emp&ultimo=200"));
		assertEquals(3, filas("SELECT * FROM tabla_emp__clientes"));
		assertEquals(1, filas("SELECT * FROM tabla_emp__clientes WHERE sys_id_info='c1' AND ciudad='Ourense'"));
	}

	@Test
	public void una_tabla_nueva_tras_otra_ya_copiada_no_pierde_sus_cambios() throws Exception {
		bd_nueva("Empresa");
		empresa_con_clientes();
		scripts();
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("mensaje_poner('Terminé')");
		// The first copy has finished with mark 200 before the second table appears.
		assertEquals(1, filas("SELECT * FROM tablas WHERE tabla_id='emp__clientes' AND last='200'"));
		// A table that the company adds later, with older modification times than the clients
		srv.tabla("emp", "articulos", "Artículos")
				.campo("sys_id_info", "i", "ID", "texto")
				.campo("sys_timestamp_modi", "x", "Modificado", "entero")
				.campo("nombre", "m", "Nombre", "texto")
				.fila("a1", "50", "Tornillo")
				.fila("a2", "60", "Tuerca");
		// The articulos rows are at 50 and 60, below the clients' mark 200. Getting both rows
		// shows that the new table is copied whole and not filtered by another table's mark.
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("mensaje_poner('Terminé')");
		assertEquals(2, filas("SELECT * FROM tabla_emp__articulos"));
		// An article changed afterwards comes in the next copy
		srv.tablas.get(1).filas.set(0, new String[] {"a1", "100", "Tornillo largo"});
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("mensaje_poner('Terminé')");
		assertEquals(1, filas("SELECT * FROM tabla_emp__articulos WHERE sys_id_info='a1' AND nombre='Tornillo largo'"));
	}

	@Test
	public void la_empresa_no_da_datos_a_quien_no_es_su_usuario() throws Exception {
		bd_nueva("Empresa");
		empresa_con_clientes();
		// The app's password no longer matches srv's. The update must still end with the Terminé
		// message, yet copy no table.
		G.memo_in("usuario_pass", "otra");
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		String js = esperar("mensaje_poner('Terminé')");
		assertTrue(js, js.contains("mensaje_poner('Terminé')"));
		assertEquals(0, filas("SELECT * FROM tablas WHERE tabla_id='emp__clientes'"));
	}

	@Test
	public void la_clave_no_queda_en_el_log_de_un_fallo() throws Exception {
		bd_nueva("Empresa");
		empresa_con_clientes();
		esperar("informes del arranque", () -> !Ser.error_enviando);
		// With no connection the failure writes the steps before it, with the URL asked for, to the log
		srv.parar();
		scripts();
		pagina("peticion.==.Actualizar.XXUIUXX.evento.==.test");
		esperar("mensaje_poner('Terminé')");
		// The log must keep the request with usu_pass written as *** and must never hold the real
		// password clave.
		String log = new String(Files.readAllBytes(new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/ed_log.html").toPath()));
		assertTrue(log, log.contains("usu_id=ana&&usu_pass=***"));
		assertFalse(log, log.contains("usu_pass=clave"));
	}

	@Test
	public void hal_actualizar_pide_la_cabecera_de_cada_tabla() {
		empresa_con_clientes();
		srv.tabla("emp", "articulos", "Artículos").campo("sys_id_info", "i", "ID", "texto").campo("sys_timestamp_modi", "x", "M", "entero");
		// Hal actualizar must send one modo=2 request for each table of emp, and each request
		// carries the user id.
		peticion("peticion.==.EMPRESA. Hal actualizar.XXUIUXX.evento.==.test");
		String p = srv.peticiones.toString();
		assertTrue(p, p.contains("modo=2&tabla_bd=emp&tabla=clientes&usu_id=ana"));
		assertTrue(p, p.contains("modo=2&tabla_bd=emp&tabla=articulos&usu_id=ana"));
	}

	@Test
	public void al_volver_a_la_app_pide_noticias_y_muestra_las_nuevas() throws Exception {
		// The start (AA.onResume) already asked the news server
		esperar("noticias al arrancar", () -> !srv.consultas_noticias.isEmpty() && !Ser.noticias_leyendo_servidor);
		assertEquals("Noticias", srv.consultas_noticias.get(0).get("tipo"));
		// With 3 news items in srv, pausing and resuming the activity must fetch the news again,
		// record 3 as the last seen number and load the NEWS dialog into the web view.
		srv.noticias = 3;
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(aa);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(aa);
		esperar("noticia vista", () -> G.memo("noticias_ultimo_numero_visto").equals("3"));
		esperar("diálogo", () -> shadowOf(Ser.mWebView).getLastLoadedUrl().contains("dialogo_mensaje_mostrar(\"NEWS\")"));
	}

	@Test
	public void actualizaciones_muestra_la_nueva_version_y_la_descarga() throws Exception {
		esperar("noticias al arrancar", () -> !srv.consultas_noticias.isEmpty() && !Ser.noticias_leyendo_servidor);
		// The first screen shows a loading image and requests the updates screen by itself.
		String html = peticion("peticion.==.APP. Actualizaciones ver operacion inicio.XXUIUXX.evento.==.test");
		assertTrue(html, html.contains("cargando.gif") && html.contains("peticion('APP. Pantalla actualizaciones"));
		// One above the app's version_numero, so srv reports a newer version. The first request
		// starts the check, esperar waits until actualizacion_disponible is noted, and the second
		// request must then show the update icon.
		srv.version_ultima = cli().g.memo_int("version_numero", "0") + 1;
		html = peticion("peticion.==.APP. Pantalla actualizaciones.XXUIUXX.evento.==.test");
		esperar("versión nueva anotada", () -> G.memo("actualizacion_disponible").equals("true"));
		html = peticion("peticion.==.APP. Pantalla actualizaciones.XXUIUXX.evento.==.test");
		assertTrue(html, html.contains("update_blanco.png"));

		// Four bytes are served as the apk; only the saved file's length is checked.
		srv.descargas.put("easy_database.apk", new byte[] {'P', 'K', 3, 4});
		// The app's first start makes its folders (Config keeps the first test's storage path)
		File apk = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Download/easy_database.apk");
		apk.getParentFile().mkdirs();
		peticion("peticion.==.APP. Actualizacion descargar.XXUIUXX.evento.==.test.XXUIUXX.url.==.https://www.server.example/Android_apps/Easy_Database/easy_database.apk");
		Intent[] i = new Intent[1];
		// i is a one-element array so the lambda can keep the intent it finds. The first started
		// activity must be a VIEW of an Android package archive.
		esperar("instalador", () -> (i[0] = shadowOf(aa).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertEquals(4, Files.readAllBytes(apk.toPath()).length);
	}

	/**
	 * Types texto into the latest AlertDialog, whose view must be an EditText, and presses its
	 * positive button. idle() then runs the work that queues. It must follow a call that opened a
	 * text dialog.
	 */
	static void dialogo_escribir(String texto) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(texto);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Opens the three text dialogs through Personalizar's JavaScript bridge. Each one is answered
	 * before the next opens, because dialogo_escribir only acts on the latest dialog. Only then is
	 * the device registered.
	 */
	void registrar(String usuario, String pass, String org) {
		Personalizar.JavascriptInterface js = new Personalizar().new JavascriptInterface();
		js.JsUsuario_id();
		dialogo_escribir(usuario);
		js.JsUsuario_pass();
		dialogo_escribir(pass);
		js.JsOrganizacion_id();
		dialogo_escribir(org);
		js.JsRegistrar_dispositivo();
	}

	@Test
	public void registrar_el_dispositivo_guarda_el_usuario_y_trae_lo_de_la_organizacion() throws Exception {
		bd_nueva("Empresa");
		// One search row for acme; its last field is the condition ciudad='Vigo'.
		srv.busquedas.put("acme", java.util.Collections.singletonList(new String[] {"1", "1", "Clientes de Vigo", "t", "Por ciudad", "clientes", "ciudad", "clientes", "ciudad='Vigo'"}));
		srv.ajustes.put("acme", java.util.Collections.singletonMap("moneda", "EUR"));
		registrar("ana", "clave", "acme");
		esperar("registrado", () -> G.memo("dispositivo_registrado").equals("1") && G.memo("moneda").equals("EUR"));
		assertEquals("acme", srv.usuarios.get("ana").organizacion);
		assertEquals("clave", srv.usuarios.get("ana").pass);
		// Inside the SQL literal, '' stands for one quote, so this matches the stored condition
		// ciudad='Vigo' unchanged.
		assertEquals(1, filas("SELECT * FROM busquedas WHERE presentador='Clientes de Vigo' AND condicion='ciudad=''Vigo'''"));
	}

	@Test
	public void registrar_trae_una_busqueda_sin_condicion() throws Exception {
		bd_nueva("Empresa");
		// Same search shape with an empty last field, which must be stored as an empty condition
		// and not dropped.
		srv.busquedas.put("acme", java.util.Collections.singletonList(new String[] {"1", "1", "Todos los clientes", "t", "Sin filtro", "clientes", "ciudad", "clientes", ""}));
		registrar("ana", "clave", "acme");
		esperar("registrado", () -> G.memo("dispositivo_registrado").equals("1"));
		assertEquals(1, filas("SELECT * FROM busquedas WHERE presentador='Todos los clientes' AND condicion=''"));
	}

	@Test
	public void registro_rechazado_o_incompleto_no_registra() throws Exception {
		ServidorInternet.Usuario u = new ServidorInternet.Usuario();
		u.organizacion = "acme";
		u.pass = "clave";
		srv.usuarios.put("ana", u);
		// Wrong password: the server answers ERROR
		registrar("ana", "mala", "acme");
		esperar("respuesta", () -> srv.peticiones.toString().contains("personaliza.php"));
		Thread.sleep(300);  // the answer is read on the app's thread
		// Nothing is marked as registered, and srv keeps the password it had.
		assertEquals("", G.memo("dispositivo_registrado"));
		assertEquals("clave", srv.usuarios.get("ana").pass);
		// An organisation id that is not valid is not stored, and without it nothing is sent
		srv.peticiones.clear();
		Personalizar.JavascriptInterface js = new Personalizar().new JavascriptInterface();
		// Cleared first so an earlier value cannot make the empty check below pass.
		G.memo_in("organizacion_id", "");
		js.JsOrganizacion_id();
		dialogo_escribir("9 mal");
		assertEquals("", G.memo("organizacion_id"));
		js.JsRegistrar_dispositivo();
		// Gives any request the same time as above to reach srv before checking that none was
		// sent.
		Thread.sleep(300);
		assertFalse(srv.peticiones.toString(), srv.peticiones.toString().contains("personaliza.php"));
	}
}
