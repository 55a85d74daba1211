/*
 * Drives the app through request strings of the form "peticion.==.name.XXUIUXX.key.==.value", sent
 * with peticion or pagina, and checks both the text that comes back (HTML, or replies beginning
 * "DIALOGO:", "ALERTA:" or "JS:") and the rows left in SQLite. The helper gente builds the
 * database, table and fields with requests, then inserts rows straight into the table, so each
 * test starts from known data. The helpers db and col read the client's active database directly.
 * Several tests depend on the current record or tag chosen by an earlier request, so the order of
 * requests within a test matters.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;

/** Añadir y ver registros, editar valores, borrar y clonar, cuentas, historial, etiquetas. */
public class RegistrosTest extends Base {

	/** Base de datos "Stock" con la tabla "Gente" (campo_1 Nombre texto, campo_2 Edad entero) y una fila por nombre. */
	static String gente(String... nombres) {
		// The table is created first because the two field requests add fields to the table being
		// edited, and t is read from editar_tabla_id right after creation to capture the new
		// table's id.
		peticion("peticion.==.BD crear local.XXUIUXX.evento.==.test.XXUIUXX.bd_pre.==.Stock");
		peticion("peticion.==.Tabla nueva crear.XXUIUXX.evento.==.test.XXUIUXX.tabla_pre.==.Gente");
		String t = cli().editar_tabla_id;
		peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.test.XXUIUXX.presentador.==.Nombre.XXUIUXX.tipo.==.texto.XXUIUXX.modo.==.0");
		peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.test.XXUIUXX.presentador.==.Edad.XXUIUXX.tipo.==.entero.XXUIUXX.modo.==.0");
		// Ages start at 20 and rise by one per name, so gente("Ana", "Luis", "Eva") stores 20, 21
		// and 22. Rows go straight to "tabla_" + t with an empty etiquetas value, bypassing the
		// add-record request.
		int edad = 20;
		for (String n : nombres) {
			ContentValues v = new ContentValues();
			v.put("campo_1", n);
			v.put("campo_2", edad++);
			v.put("etiquetas", "");
			db().insert("tabla_" + t, null, v);
		}
		return t;
	}

	static android.database.sqlite.SQLiteDatabase db() {
		// BD_ini is called on every use before BD.db is indexed with the client's active database
		// id.
		Ser.bd.BD_ini(new P("*test", "Usuario", "", "", ""));
		return BD.db[cli().bd_id_activa];
	}

	/** Primera columna de cada fila, unidas por "|". */
	static String col(String sql, String... args) {
		// The args bind the "?" placeholders in order. No rows gives "", which tests use to show
		// that a row or value is gone; two rows give, for example, "Otra|VIP".
		Cursor c = db().rawQuery(sql, args);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(s.length() > 0 ? "|" : "").append(c.getString(0));
		c.close();
		return s.toString();
	}

	/** Los resultados de la tabla t y, en ellos, el registro reg_id, como al pulsarlo en el listado. */
	static String registro(String t, String reg_id) {
		// The table's results are listed first, so the request that follows opens reg_id from that
		// listing, at position 0.
		BuscarTest.ver(t);
		return peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.test.XXUIUXX.origen.==.listado.XXUIUXX.reg_id.==." + reg_id + ".XXUIUXX.reg_punt.==.0.XXUIUXX.donde.==.test");
	}

	@Test
	public void anadir_registro_y_verlo() {
		// With no names the table starts empty, so the single row counted afterwards is the one
		// added by the floating-button request.
		String t = gente();
		String js = pagina("peticion.==.Anadir registro.XXUIUXX.evento.==.*Pulsación botón FLOTANTE.XXUIUXX.tabla_id.==." + t + ".XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("Registro (pantalla_registro)") && js.contains("Nombre:"));
		assertEquals("1", col("SELECT count(*) FROM tabla_" + t));
	}

	@Test
	public void anadir_registro_con_un_valor_por_defecto_con_apostrofo() {
		String t = gente();
		// Sets a default value containing an apostrophe on campo_1 before adding a record,
		// checking that the quote reaches the stored value unchanged.
		CamposTest.ajustes("campo_1");
		peticion("peticion.==.Pantalla campo ajustes.XXUIUXX.evento.==.test.XXUIUXX.variable.==.valor_defecto.XXUIUXX.valor.==.O'Hara");
		peticion("peticion.==.Anadir registro.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		assertEquals("O'Hara", col("SELECT campo_1 FROM tabla_" + t));
	}

	@Test
	public void editar_el_valor_de_un_campo() {
		String t = gente("Ana");
		peticion("peticion.==.Anadir registro.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		// The record just added is the current one, read at the current level of f_res; later
		// updates apply to it.
		String reg = cli().f_res.reg_id[cli().f_res.nivel];
		String dialogo = peticion("peticion.==.Campo editar dialogo mostrar.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_1.XXUIUXX.campo_pre.==.Nombre");
		assertTrue(dialogo, dialogo.startsWith("DIALOGO:") && dialogo.contains("Campo actualizar valor"));
		// The edit dialog was opened for campo_1, so this update writes to that field of the
		// current record.
		String html = peticion("peticion.==.Campo actualizar valor.XXUIUXX.evento.==.test.XXUIUXX.variable.==..XXUIUXX.valor.==.Eva");
		assertEquals("Eva", col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=?", reg));
		assertTrue(html, html.contains("Eva"));
	}

	@Test
	public void borrar_y_clonar_un_registro() {
		String t = gente();
		peticion("peticion.==.Anadir registro.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		peticion("peticion.==.Registro clonar.XXUIUXX.evento.==.test");
		assertEquals("2", col("SELECT count(*) FROM tabla_" + t));
		// After cloning, the current record is the clone, so its id is kept to check that this row
		// is the one deleted.
		String clon = cli().f_res.reg_id[cli().f_res.nivel];
		String js = pagina("peticion.==.Registro borrar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		// Asking to delete only returns a confirmation dialog; nothing is removed until the
		// confirm request below.
		assertEquals("2", col("SELECT count(*) FROM tabla_" + t));
		pagina("peticion.==.DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.test");
		assertEquals("", col("SELECT rowid FROM tabla_" + t + " WHERE rowid=?", clon));
		// The record count kept in the tablas row drops from 2 to 1 along with the delete.
		assertEquals("1", col("SELECT registros FROM tablas WHERE tabla_id=?", t));
	}
	@Test
	public void editar_reglas_y_otras_formas_de_guardar() {
		String t = gente("Ana");
		peticion("peticion.==.Anadir registro.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		String reg = cli().f_res.reg_id[cli().f_res.nivel];
		// Un número mal escrito en un campo entero se avisa y no se guarda
		String numero = peticion("peticion.==.Campo editar dialogo mostrar.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_2");
		// An integer field gets a decimal input mode, and text that is not a number comes back as
		// an ALERTA quoting it, leaving the stored value as it was until 12 is sent.
		assertTrue(numero, numero.contains("inputmode='decimal'"));
		String alerta = peticion("peticion.==.Campo actualizar valor.XXUIUXX.evento.==.test.XXUIUXX.valor.==.doce");
		assertTrue(alerta, alerta.startsWith("ALERTA:") && alerta.contains("doce"));
		peticion("peticion.==.Campo actualizar valor.XXUIUXX.evento.==.test.XXUIUXX.valor.==.12");
		assertEquals("12", col("SELECT campo_2 FROM tabla_" + t + " WHERE rowid=?", reg));
		// Saltos de línea y comillas codificados por la página
		peticion("peticion.==.Campo editar dialogo mostrar.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_1");
		// The page's encoded markers for a line break and a double quote are decoded before
		// saving, so this value is stored as O'Hara, a newline, a quote and B.
		peticion("peticion.==.Campo actualizar valor.XXUIUXX.evento.==.test.XXUIUXX.valor.==.O'Hara xSALTO_LINEAxXXcomilla_dobleXXB");
		assertEquals("O'Hara \n\"B", col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=?", reg));
		// Texto del cliente web y fecha del calendario
		peticion("peticion.==.Guardar texto.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_1.XXUIUXX.dato.==.Zoe");
		assertEquals("Zoe", col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=?", reg));
		// The calendar dialog carries peticion_sig and variable into its script, so the date
		// chosen there is saved to campo_2 by the Fecha guardar request; the value is stored
		// unchanged.
		String cal = peticion("peticion.==.Dialogo calendario mostrar.XXUIUXX.evento.==.test.XXUIUXX.peticion_sig.==.Fecha guardar.XXUIUXX.variable.==.campo_2.XXUIUXX.presentador.==.Edad");
		assertTrue(cal, cal.startsWith("DIALOGO:") && cal.contains("calendario_peticion = 'Fecha guardar'") && cal.contains("calendario_variable = 'campo_2'"));
		peticion("peticion.==.Fecha guardar.XXUIUXX.evento.==.test.XXUIUXX.variable.==.campo_2.XXUIUXX.valor.==.86400000");
		assertEquals("86400000", col("SELECT campo_2 FROM tabla_" + t + " WHERE rowid=?", reg));
		// Diálogo de texto genérico y valor guardado en los ajustes
		String dialogo = peticion("peticion.==.Dialogo input textarea mostrar.XXUIUXX.evento.==.test.XXUIUXX.peticion_sig.==.Valor guardar.XXUIUXX.variable.==.mi_ajuste.XXUIUXX.presentador.==.Ajuste.XXUIUXX.contenido.==.uno");
		assertTrue(dialogo, dialogo.contains("<textarea") && dialogo.contains(">uno</textarea>") && dialogo.contains("peticion('Valor guardar"));
		peticion("peticion.==.Valor guardar.XXUIUXX.evento.==.test.XXUIUXX.id.==.mi_ajuste.XXUIUXX.valor.==.dos");
		assertEquals("dos", cli().g.memo("mi_ajuste"));
	}

	@Test
	public void modificar_el_contenido_de_un_campo() {
		String t = gente("Ana", "Luis");
		// The table and field to modify are set directly on the client instead of through a
		// request.
		cli().editar_tabla_id = t;
		cli().editar_campo_id = "campo_1";
		String html = peticion("peticion.==.Campo modificar contenido.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		assertTrue(html, html.length() > 0 && html.contains("Nombre"));
	}

	@Test
	public void borrar_los_resultados_y_funcion_restringida() {
		String t = gente("Ana", "Luis", "Eva");
		// "%25" is the URL-encoded "%", so the condition matches Ana (LIKE 'A%') and Eva. The
		// confirmation reports 2, and only Luis is left.
		peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t + ".XXUIUXX.condicion.==.(campo_1 LIKE 'A%25' OR campo_1='Eva').XXUIUXX.donde.==.test");
		String js = pagina("peticion.==.Registros borrar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar") && js.contains("<b>2</b>"));
		pagina("peticion.==.DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.test");
		assertEquals("Luis", col("SELECT campo_1 FROM tabla_" + t));
		assertEquals("1", col("SELECT registros FROM tablas WHERE tabla_id=?", t));
		// Con el borrado desactivado en los ajustes no se pregunta ni se borra
		cli().g.memo_in("ui_funcionalidad_registro_borrar", "false");
		peticion("peticion.==.Anadir registro.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		String r = peticion("peticion.==.Registro borrar.XXUIUXX.evento.==.test");
		assertTrue(r, r.startsWith("ALERTA:"));
		assertEquals("2", col("SELECT count(*) FROM tabla_" + t));
	}

	@Test
	public void cuentas_de_un_campo_numerico() {
		String t = gente("Ana", "Luis", "Eva");
		BuscarTest.ver(t);
		String html = peticion("peticion.==.Pantalla campos numericos.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		// Only numeric fields are offered, so Edad (campo_2) is listed and the text field Nombre
		// (campo_1) is not.
		assertTrue(html, html.contains("campo_id.==.campo_2") && html.contains("Edad") && !html.contains("campo_id.==.campo_1"));
		String cuentas = peticion("peticion.==.Pantalla elementos.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_2");
		// Ages 20, 21 and 22 from gente total 63. The test only checks that 63, 20, 21 and 22 each
		// appear between tags.
		assertTrue(cuentas, cuentas.contains(">63<") && cuentas.contains(">21<") && cuentas.contains(">20<") && cuentas.contains(">22<"));
	}

	@Test
	public void historial_de_registros_visitados() {
		String t = gente("Ana");
		registro(t, "1");
		String html = peticion("peticion.==.Pantalla historial regs visitados.XXUIUXX.evento.==.test");
		assertTrue(html, html.contains("Ana") && html.contains("Gente"));
		// The history memo is given a value first so that clearing it to "" can be seen.
		cli().g.memo_in("historial", "####ana");
		String js = pagina("peticion.==.Historial borrar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		pagina("peticion.==.DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.test");
		assertEquals("", cli().g.memo("historial"));
		// Clearing the history also empties the reg_visitados table in the system database.
		android.database.Cursor c = BD_SYS.db.rawQuery("SELECT * FROM reg_visitados", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void etiquetas_de_un_registro() {
		String t = gente("Ana");
		registro(t, "1");
		// Adding a tag only creates it; the list offers a request to put it on the record, and
		// putting it stores "[VIP]" in the record's etiquetas column.
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		String lista = peticion("peticion.==.Pantalla etiquetas registro.XXUIUXX.evento.==.test.XXUIUXX.modo.==.registro");
		assertTrue(lista, lista.contains("Etiqueta poner.XXUIUXX.evento.==.Pulsación botón ETIQUETA.XXUIUXX.etiqueta.==.VIP"));
		String html = peticion("peticion.==.Etiqueta poner.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		assertEquals("[VIP]", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=1"));
		assertTrue(html, html.contains("class='etiqueta'>VIP<"));
		// Removing the tag at etiqueta_id 0 leaves the column empty again.
		peticion("peticion.==.Etiqueta quitar.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP.XXUIUXX.etiqueta_id.==.0");
		assertEquals("", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=1"));
	}

	@Test
	public void etiquetas_gestionar_filtrar_y_borrar() {
		String t = gente("Ana");
		registro(t, "1");
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.Otra");
		// Añadir una etiqueta que ya existe no la repite
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		assertEquals("Otra|VIP", col("SELECT etiqueta FROM etiquetas ORDER BY etiqueta"));
		peticion("peticion.==.Etiqueta poner.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		// The filter "vi" matches VIP regardless of case and excludes Otra; the reply is a script
		// that redraws the tag buttons.
		String filtro = peticion("peticion.==.Etiquetas filtrar.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.vi.XXUIUXX.modo.==.menu");
		assertTrue(filtro, filtro.startsWith("JS: fg_id_html('etiquetas_botones'") && filtro.contains("VIP") && !filtro.contains("Otra"));
		String menu = peticion("peticion.==.Pantalla etiqueta menu.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		assertTrue(menu, menu.contains("VIP"));
		// The delete acts on the tag opened in the menu just before (VIP). After confirmation, VIP
		// is gone both from the tag list and from the record that carried it.
		String js = pagina("peticion.==.Etiqueta borrar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		pagina("peticion.==.DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.test");
		assertEquals("Otra", col("SELECT etiqueta FROM etiquetas"));
		assertEquals("", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=1"));
	}

	@Test
	public void renombrar_etiqueta_deja_la_que_solo_cambia_de_mayusculas() {
		gente("Ana");
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP");
		peticion("peticion.==.Etiqueta anadir.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.vip");
		// Renaming VIP to Oro leaves the separate tag vip untouched. "Oro" sorts before "vip"
		// because uppercase letters come first in SQLite's default ordering.
		peticion("peticion.==.Pantalla etiqueta menu.XXUIUXX.evento.==.test.XXUIUXX.etiqueta.==.VIP.XXUIUXX.variable.==.etiqueta_nombre.XXUIUXX.valor.==.Oro");
		assertEquals("Oro|vip", col("SELECT etiqueta FROM etiquetas ORDER BY etiqueta"));
	}

	@Test
	public void favorito_y_casillas_de_los_registros() {
		String t = gente("Ana", "Luis");
		BuscarTest.ver(t);
		String js = peticion("peticion.==.Checkbox check.XXUIUXX.evento.==.test.XXUIUXX.reg_id.==.2");
		// Checking record 2 stores the marker "[**Checkbox_checked**]" among its tags. The
		// checkbox screen then counts 1 marked record, and unchecking the table clears the marker.
		assertTrue(js, js.startsWith("JS: fg_checkbox('2', 1"));
		assertEquals("[**Checkbox_checked**]", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=2"));
		String marcados = peticion("peticion.==.Checkboxes pantalla.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		assertTrue(marcados, marcados.contains("checkbox_on_negro.png' style='width:1.3em'></td><td>1 "));
		peticion("peticion.==.Checkboxes uncheck.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t);
		assertEquals("", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=2"));
		registro(t, "1");
		// Each favorite request toggles the marker on the opened record: the first returns
		// fg_favorito(1) and stores "[**Favoritos**]", the second returns fg_favorito(0).
		assertEquals("JS: fg_favorito(1)", peticion("peticion.==.Etiqueta favorito.XXUIUXX.evento.==.test"));
		assertEquals("[**Favoritos**]", col("SELECT etiquetas FROM tabla_" + t + " WHERE rowid=1"));
		assertEquals("JS: fg_favorito(0)", peticion("peticion.==.Etiqueta favorito.XXUIUXX.evento.==.test"));
	}
}
