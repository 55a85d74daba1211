/*
 * Drives the user-database screens the way the page does, through the JsDevice bridge (pagina) or
 * straight into SO (peticion), and checks the results in the bds table of BD_SYS, in the database
 * files and in the client's memo and active ids. Requests are name.==.value pairs joined by
 * .XXUIUXX., where peticion names the action and donde names the screen. The helpers build on each
 * other: crear makes a database and looks up its id by name, fichero turns that id into a file
 * path, and backup writes a copy of the working database.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;

import java.io.File;

public class BDTest extends Base {

	/** Creates a database as the page does: the operation, the name screen, its SIGUIENTE button. */
	int crear(String nombre) {
		// The first request opens the new-database operation, and the second is the SIGUIENTE
		// press on the name screen, which carries the name as bd_pre.
		pagina("peticion.==.BD. BD nueva operacion inicio.XXUIUXX.evento.==.*Pulsación botón NUEVA BD.XXUIUXX.donde.==.test");
		pagina("peticion.==.BD crear local.XXUIUXX.evento.==.*Pulsación botón SIGUIENTE.XXUIUXX.bd_pre.==." + nombre
				+ ".XXUIUXX.donde.==.Tablas (pantalla_BD_nueva_nombre). function f_siguiente().XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin");
		// The id is read back from bds by name rather than from any reply, so -1 means the
		// creation left no row.
		return id(nombre);
	}

	static int id(String nombre) {
		Cursor c = BD_SYS.db.rawQuery("SELECT bd_id FROM bds WHERE bd_pre=?", new String[]{nombre});
		// Returns -1 when no row in bds has that bd_pre; with duplicate names, the first row the
		// query returns wins.
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	static String fichero(int id) {
		Cursor c = BD_SYS.db.rawQuery("SELECT path, fichero_sqlite FROM bds WHERE bd_id=?", new String[]{"" + id});
		// Precondition: the id must be in bds, since the result of moveToFirst is not checked; the
		// path joins the stored folder and file name with a slash.
		c.moveToFirst();
		String f = c.getString(0) + "/" + c.getString(1);
		c.close();
		return f;
	}

	@Test
	public void crear_bd_y_nombre_repetido() {
		int id = crear("Stock");
		assertTrue(id > 0);
		// A new database file must already hold the app's tables tablas and memo, so both are
		// counted in sqlite_master.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(fichero(id), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('tablas','memo')", null);
		assertEquals(2, c.getCount());
		db.close();
		// Creating a database also makes it the active one, which is recorded in the client's memo
		// as its id in text.
		assertEquals("" + id, cli().g.memo("BD_activa_id"));
		// A second creation under the same name must answer with an alert dialog and leave a
		// single Stock row in bds.
		String js = DispositivoTest.puente("peticion.==.BD crear local.XXUIUXX.bd_pre.==.Stock.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("dialogo_alerta_mostrar"));
		Cursor n = BD_SYS.db.rawQuery("SELECT * FROM bds WHERE bd_pre='Stock'", null);
		assertEquals(1, n.getCount());
	}

	@Test
	public void escoger_usar_menu_info_ajustes_business() {
		int a = crear("Alfa"), b = crear("Beta");
		String html = peticion("peticion.==.Pantalla BDs escoger.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Alfa") && html.contains("Beta"));
		pagina("peticion.==.BD usar.XXUIUXX.evento.==.Pulsación BD usar.XXUIUXX.variable.==.bd_id.XXUIUXX.valor.==." + a + ".XXUIUXX.donde.==.BD (pantalla_BDs_escoger_y_menu)");
		assertEquals(a, cli().bd_id_activa);
		assertEquals("Alfa", cli().g.memo("bd_pre_activa"));
		// The info and ajustes requests carry no bd_id, so they must show Beta, which the menu
		// request just before them picked.
		assertTrue(peticion("peticion.==.Pantalla BD menu.XXUIUXX.bd_id.==." + b + ".XXUIUXX.donde.==.test").contains("Beta"));
		assertTrue(peticion("peticion.==.Pantalla BD info.XXUIUXX.donde.==.test").contains("Beta"));
		assertTrue(peticion("peticion.==.Pantalla BD ajustes.XXUIUXX.donde.==.test").contains("Beta"));
		// The page's prologue variable switches the active database
		peticion("peticion.==.Pantalla inicio.XXUIUXX.bd_id_activa.==." + b + ".XXUIUXX.donde.==.test");
		assertEquals(b, cli().bd_id_activa);
		// The business flag must land in the memo of database b, made active just above, and is
		// read back through its open handle.
		peticion("peticion.==.BD business.XXUIUXX.valor.==.true.XXUIUXX.donde.==.test");
		Cursor c = BD.db[b].rawQuery("SELECT valor FROM memo WHERE variable='BD_business'", null);
		assertTrue(c.moveToFirst());
		assertEquals("true", c.getString(0));
	}

	@Test
	public void borrar_bd_tras_confirmar() {
		// Alfa is kept so a database remains after Beta is deleted; the test then expects Alfa's
		// id as the active one.
		int a = crear("Alfa"), b = crear("Beta");
		String f = fichero(b);
		peticion("peticion.==.Pantalla BD menu.XXUIUXX.bd_id.==." + b + ".XXUIUXX.donde.==.test");
		// The first press only asks for confirmation, so the file must still exist until the SI
		// press in the confirm dialog.
		String js = DispositivoTest.puente("peticion.==.BD borrar.XXUIUXX.evento.==.*Pulsación botón BD BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.BD (pantalla_BD_menu)");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		assertTrue(new File(f).exists());
		pagina("peticion.==.BD borrar.XXUIUXX.evento.==.*Pulsación botón SI.XXUIUXX.donde.==.dialogo confirmar");
		assertFalse(new File(f).exists());
		assertEquals(-1, id("Beta"));
		assertEquals("" + a, cli().g.memo("BD_activa_id"));
	}

	String backup(boolean ilegible, String dir) {
		peticion("peticion.==.Pantalla BD backup menu.XXUIUXX.donde.==.test");
		// The copy is taken of cli().bd_id_trabajo and named b.sqlite in dir.
		pagina("peticion.==.BD backup.XXUIUXX.evento.==.Pulsación botón BD BACKUP.XXUIUXX.operacion.==.bdbk.XXUIUXX.bd_id.==." + cli().bd_id_trabajo
				+ ".XXUIUXX.bd_copia_nombre.==.b.sqlite.XXUIUXX.path_destino.==." + dir + ".XXUIUXX.ilegible.==." + ilegible
				+ ".XXUIUXX.operacion.==.BD backup.XXUIUXX.donde.==.BD (pantalla_BD_backup_menu)");
		// The returned path is the name the copy is expected to get: b.sqlite as given, with a
		// gibberish_ prefix when ilegible is true. For example, dir /cache with ilegible false
		// gives /cache/b.sqlite.
		return dir + (ilegible ? "/gibberish_b.sqlite" : "/b.sqlite");
	}

	@Test
	public void backup_legible_e_ilegible() {
		int a = crear("Alfa");
		// A known row written to memo before the copy lets the readable backup be checked by its
		// content, not only by its existence.
		BD.db[a].execSQL("INSERT INTO memo (variable, valor) VALUES ('clave', 'secreto')");
		String dir = aa.getCacheDir().getAbsolutePath();
		String f = backup(false, dir);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT valor FROM memo WHERE variable='clave'", null);
		assertTrue(c.moveToFirst());
		assertEquals("secreto", c.getString(0));
		db.close();
		// The unreadable copy is only checked to exist and is never opened as SQLite.
		assertTrue(new File(backup(true, dir)).exists());
	}

	@Test
	public void importar_copia_y_rechazar_lo_que_no_es_bd() {
		crear("Alfa");
		String dir = aa.getCacheDir().getAbsolutePath();
		backup(false, dir);
		// The rename gives the import a name of its own; the presenter is expected to be the file
		// name without .sqlite.
		new File(dir + "/b.sqlite").renameTo(new File(dir + "/restaurada.sqlite"));
		pagina("peticion.==.BD. BD importar operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.path.==." + dir + ".XXUIUXX.archivo.==.restaurada.sqlite.XXUIUXX.donde.==.test");
		assertEquals("restaurada", cli().f_bd_imp.presentador);
		// With an empty reemplazar the import adds a new database, found in bds under restaurada.
		pagina("peticion.==.BD importar.XXUIUXX.evento.==.Pulsación botón BD IMPORTAR.XXUIUXX.reemplazar.==..XXUIUXX.donde.==.BD (pantalla_BD_importar)");
		int id = id("restaurada");
		assertTrue(id > 0);
		assertTrue(new File(fichero(id)).exists());
		// A file that is no database of the app is refused
		peticion("peticion.==.BD. BD importar operacion inicio.XXUIUXX.path.==." + dir + ".XXUIUXX.archivo.==.nota.txt.XXUIUXX.donde.==.test");
		assertTrue(peticion("peticion.==.BD importar.XXUIUXX.reemplazar.==..XXUIUXX.donde.==.test").startsWith("ALERTA:"));
	}

	@Test
	public void importar_un_sqlite_que_no_es_bd() throws Exception {
		// A .sqlite name over plain-text bytes must be refused, add no bds row and leave the
		// file's bytes unchanged.
		File nota = escribir(new File(aa.getCacheDir(), "nota.sqlite"), "hola");
		peticion("peticion.==.BD. BD importar operacion inicio.XXUIUXX.path.==." + nota.getParent() + ".XXUIUXX.archivo.==.nota.sqlite.XXUIUXX.donde.==.test");
		assertTrue(peticion("peticion.==.BD importar.XXUIUXX.reemplazar.==..XXUIUXX.donde.==.test").startsWith("ALERTA:"));
		assertEquals(-1, id("nota"));
		assertEquals("hola", new String(java.nio.file.Files.readAllBytes(nota.toPath())));
	}

	@Test
	public void importar_desde_el_picker() throws Exception {
		crear("Alfa");
		String dir = aa.getCacheDir().getAbsolutePath();
		File f = new File(backup(false, dir));
		pagina("peticion.==.BD. BD importar operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// The picker button with request_code 26 must start a chooser; the test then answers it
		// with the backup file's Uri.
		pagina("peticion.==.ARCHIVOS. Archivo picker.XXUIUXX.evento.==.*Pulsación botón EN ESTE DISPOSITIVO.XXUIUXX.proCorto.==.true.XXUIUXX.request_code.==.26.XXUIUXX.donde.==.test");
		Intent pedido = shadowOf(aa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, pedido.getAction());
		scripts(); // the picker's own screen already names "Pantalla BD importar" (peticion_sig)
		shadowOf(aa).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The picker's result is handled in the background, so the test waits for a script that
		// names the import screen before it checks the chosen file name.
		String js = esperar("Pantalla BD importar");
		assertEquals("b.sqlite", cli().f_bd_imp.archivo);
		pagina("peticion.==.BD importar.XXUIUXX.evento.==.Pulsación botón BD IMPORTAR.XXUIUXX.reemplazar.==..XXUIUXX.donde.==.BD (pantalla_BD_importar)");
		// The imported copy is registered under its file name without the extension, b.
		assertTrue(id("b") > 0);
	}

	@Test
	public void importar_reemplazando_la_del_mismo_nombre() {
		// An existing restaurada is the database the import must replace; its file path is kept to
		// check later that the file is gone.
		int vieja = crear("restaurada");
		String f_vieja = fichero(vieja);
		crear("Alfa");
		String dir = aa.getCacheDir().getAbsolutePath();
		backup(false, dir);
		new File(dir + "/b.sqlite").renameTo(new File(dir + "/restaurada.sqlite"));
		pagina("peticion.==.BD. BD importar operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.path.==." + dir + ".XXUIUXX.archivo.==.restaurada.sqlite.XXUIUXX.donde.==.test");
		String html = peticion("peticion.==.BD. Pantalla BD importar.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// What f_importar sends with the overwrite box ticked
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("if \\(checkbox.checked\\) \\{\\s*reemplazar = '([^']*)'").matcher(html);
		assertTrue(html, html.contains("checkbox_sobreescribir") && m.find());
		pagina("peticion.==.BD importar.XXUIUXX.evento.==.Pulsación botón BD IMPORTAR.XXUIUXX.reemplazar.==." + m.group(1) + ".XXUIUXX.donde.==.BD (pantalla_BD_importar)");
		// Replacing must add no renamed copy such as restaurada_1: one restaurada row stays, it
		// points at restaurada.sqlite, and the old file is deleted.
		assertEquals(-1, id("restaurada_1"));
		Cursor n = BD_SYS.db.rawQuery("SELECT fichero_sqlite FROM bds WHERE bd_pre='restaurada'", null);
		assertEquals(1, n.getCount());
		assertTrue(n.moveToFirst());
		assertEquals("restaurada.sqlite", n.getString(0));
		n.close();
		assertFalse(new File(f_vieja).exists());
	}
}
