/*
 * Exercises the table features end to end by sending the same text requests the page sends and
 * then checking both the returned HTML or JavaScript and the rows left in SQLite. Each request is
 * a chain of key/value pairs, with ".==." between key and value and ".XXUIUXX." between pairs. The
 * helpers create tables through the same two requests the screens use, insert rows with plain SQL,
 * and read one column back as a ';'-joined string, so each expected result is a single literal.
 * Every test starts with bd_nueva and builds its own tables, so the assertions can rely on table
 * ids 1, 2 and on the physical names tabla_N and tabla_N_des.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The request sender, page loader, idle, bd_nueva and cli() come from Base; every test here calls
 * bd_nueva before touching any table.
 */
public class TablasTest extends Base {

	/** A table made as the page makes it: the name screen's SIGUIENTE, then one text field per name. */
	static void tabla(String nombre, String... campos) {
		// This request creates the table and, as crear_tabla shows, makes it the one being edited,
		// so the field requests that follow need no table id. The nth table created gets tabla_id
		// n.
		peticion("peticion.==.Tabla nueva crear.XXUIUXX.evento.==.*Pulsación botón SIGUIENTE o ENTER.XXUIUXX.operacion.==.Crear tabla nueva.XXUIUXX.tabla_pre.==." + nombre + ".XXUIUXX.donde.==.test");
		// Fields are added in argument order and become campo_1, campo_2 and so on, which is the
		// order the SQL in the tests relies on.
		for (String c : campos)
			peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.*Pulsación botón CAMPO AÑADIR.XXUIUXX.presentador.==." + c + ".XXUIUXX.modo.==.0.XXUIUXX.tipo.==.texto.XXUIUXX.donde.==.test");
		// Called once after all requests so the tests read the database only after the queued work
		// has run.
		idle();
	}

	/** Rows put straight into the active database (what the record screens would have stored). */
	static void sql(String sql) {
		// Skips the record screens; the row goes into the physical table, so the tests must use
		// column names such as campo_1 rather than the field names.
		Ser.bd.sql(new P("*test", "Usuario", "", "", ""), sql);
	}

	/** The first column of every row, joined with ';'. */
	static String valores(String sql) {
		// The cursor is read from its first row to the end and is always closed before returning,
		// so repeated calls in one test do not pile up open cursors.
		Cursor c = Ser.bd.sql_res(new P("*test", "Usuario", "", "", ""), sql);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(0)).append(';');
		c.close();
		// An empty result gives an empty string, and one row gives its value followed by ';'. For
		// example, a count of 2 gives "2;", which is the form every assertEquals in this class
		// expects.
		return sb.toString();
	}

	static boolean existe(String tabla) {
		// Asks SQLite's own catalogue for an object with exactly this name; the result is
		// "tabla_1;" when it exists and "" when it does not.
		return valores("SELECT name FROM sqlite_master WHERE name='" + tabla + "'").equals(tabla + ";");
	}

	@Test
	public void crear_tabla() {
		bd_nueva("Stock");
		// The name screen must render the text input that the next request's tabla_pre stands for.
		String js = pagina("peticion.==.Pantalla tabla nueva nombre.XXUIUXX.evento.==.*Pulsación botón TABLA NUEVA.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("input_tabla_nombre"));
		// The donde value here names the real screen, unlike the "test" used elsewhere, so the
		// returned script is what the page would run after the table is created.
		js = pagina("peticion.==.Tabla nueva crear.XXUIUXX.evento.==.*Pulsación botón SIGUIENTE o ENTER.XXUIUXX.operacion.==.Crear tabla nueva.XXUIUXX.tabla_pre.==.Clientes.XXUIUXX.donde.==.Tablas (pantalla_tabla_nueva_nombre)");
		assertTrue(js, js.contains("Clientes") && js.contains("Pantalla campo anadir"));
		// The first table of a new database gets id 1 and is stored under its display name,
		// Clientes.
		assertEquals("1;", valores("SELECT tabla_id FROM tablas WHERE presentador='Clientes'"));
		// Two physical tables are created for each table, one for the data and one with the _des
		// suffix that the later tests read field names, positions and flags from.
		assertTrue(existe("tabla_1") && existe("tabla_1_des"));
		assertEquals("1", cli().editar_tabla_id);
	}

	@Test
	public void nombre_repetido_avisa() {
		bd_nueva("Stock");
		tabla("Clientes");
		// A second table with the same display name is refused with an alert, and the count below
		// confirms that nothing was inserted.
		String html = peticion("peticion.==.Tabla nueva crear.XXUIUXX.evento.==.test.XXUIUXX.tabla_pre.==.Clientes.XXUIUXX.donde.==.test");
		assertTrue(html, html.startsWith("ALERTA:"));
		assertEquals("1;", valores("SELECT count(*) FROM tablas"));
	}

	@Test
	public void orden_de_la_tabla() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		// Field select ids carry the row index, so "campo_orden_0" is the first (still empty)
		// ordering row.
		String html = peticion("peticion.==.Pantalla tabla orden.XXUIUXX.evento.==.Pulsación botón Pantalla tabla orden.XXUIUXX.bd_id.==.1.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		// The empty row's field select sends the order when a field is chosen
		assertTrue(html, html.contains("<select id='campo_orden_0' onChange='orden()'>"));
		// orden and orden_sen are ';'-terminated lists with one entry per ordering row; here one
		// row sorts by campo_2 in descending order.
		html = peticion("peticion.==.Tabla orden.XXUIUXX.evento.==.*Pulsación botón TABLA ORDEN.XXUIUXX.bd_id.==.1.XXUIUXX.tabla_id.==.1.XXUIUXX.orden.==.campo_2;.XXUIUXX.orden_sen.==.DESC;.XXUIUXX.vengo.==.Pantalla tabla orden.XXUIUXX.donde.==.test");
		// Both lists are stored as sent, and valores appends its own ';', which gives the doubled
		// ";;" at the end.
		assertEquals("campo_2;|DESC;;", valores("SELECT orden||'|'||orden_sen FROM tablas WHERE tabla_id='1'"));
		// The redrawn screen marks campo_2 as chosen and shows it by its field name, Ciudad.
		assertTrue(html, html.contains("<option value='campo_2' selected>Ciudad</option>"));
	}

	@Test
	public void listado_menu_info_ajustes() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre");
		tabla("Ciudades");
		String html = peticion("peticion.==.TABLAS. Pantalla tablas.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Clientes") && html.contains("Ciudades"));
		// Opening a table's menu also makes it the edited table, which is why the info and
		// settings requests below carry no tabla_id.
		html = peticion("peticion.==.Pantalla tabla menu.XXUIUXX.evento.==.Pulsación botón TABLA MENU 3 PUNTOS.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Tabla vaciar") && html.contains("Clientes"));
		assertEquals("1", cli().editar_tabla_id);
		html = peticion("peticion.==.Tabla info.XXUIUXX.evento.==.Pulsación botón TABLA INFO.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("Nombre") && html.contains("texto"));
		// Settings requests are applied one variable at a time, so the colour and the rename are
		// two separate requests to the same screen.
		peticion("peticion.==.Pantalla tabla ajustes.XXUIUXX.evento.==.*Pulsación icono tabla COLOR FONDO PICKER.XXUIUXX.variable.==.color_fondo.XXUIUXX.valor.==.#ff0000.XXUIUXX.donde.==.test");
		html = peticion("peticion.==.Pantalla tabla ajustes.XXUIUXX.evento.==.test.XXUIUXX.variable.==.tabla_nombrar.XXUIUXX.valor.==.Clientas.XXUIUXX.donde.==.test");
		// Both settings were saved to the same row, in the tablas list, as the display name and
		// the background colour.
		assertEquals("Clientas|#ff0000;", valores("SELECT presentador||'|'||color_fondo FROM tablas WHERE tabla_id='1'"));
		assertTrue(html.contains("Clientas"));
		html = peticion("peticion.==.Pantalla tablas escoger una.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// Each entry in the chooser links to that table's menu by its id; Ciudades was created
		// second, so its link carries tabla_id 2.
		assertTrue(html.contains("Pantalla tabla menu.XXUIUXX.evento.==.Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==.2"));
	}

	@Test
	public void escoger_tabla_y_buscarla_por_nombre() {
		bd_nueva("Stock");
		tabla("Clientes");
		tabla("Ciudades");
		String html = peticion("peticion.==.Pantalla tablas escoger buscar.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Clientes") && html.contains("Ciudades") && html.contains("div_tablas_escoger"));
		// The search box of that screen
		String js = pagina("peticion.==.Tablas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==.Clien.XXUIUXX.punt.==.0.XXUIUXX.donde.==.Tablas (pantalla_tabla_buscar_escoger)");
		assertTrue(js, js.startsWith("javascript:respuesta_html('div_tablas_escoger'") && js.contains("Clientes") && !js.contains("Ciudades"));
		// Choosing and searching tables does not create any relation.
		assertEquals("0;", valores("SELECT count(*) FROM tablas_relaciones"));
	}

	@Test
	public void vaciar_y_borrar_tabla() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre");
		tabla("Notas", "Texto");
		// Rows go into the second table so the test can show that emptying and deleting touch only
		// the table chosen in the menu.
		sql("INSERT INTO tabla_2 (campo_1) VALUES ('a'), ('b')");
		peticion("peticion.==.Pantalla tabla menu.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.2.XXUIUXX.donde.==.test");
		String vaciar = "peticion.==.Tabla vaciar.XXUIUXX.evento.==.*Pulsación botón TABLA VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.test";
		// The first request only asks for confirmation: the script shows the dialog and both rows
		// are still there.
		String js = pagina(vaciar);
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		assertEquals("2;", valores("SELECT count(*) FROM tabla_2"));
		// Sending the identical request a second time is taken as the confirmation and runs the
		// emptying.
		pagina(vaciar);
		assertEquals("0;", valores("SELECT count(*) FROM tabla_2"));
		String borrar = "peticion.==.Tabla borrar.XXUIUXX.evento.==.*Pulsación botón TABLA BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.test";
		js = pagina(borrar);
		assertTrue(js, js.contains("dialogo_confirmar_mostrar") && js.contains("Notas"));
		// As with emptying, the second identical request deletes the table after the dialog from
		// the first.
		js = pagina(borrar);
		assertEquals("1;", valores("SELECT tabla_id FROM tablas"));
		// Deleting removes the entry in the tablas list and both physical tables; Clientes (id 1)
		// is untouched.
		assertFalse(existe("tabla_2") || existe("tabla_2_des"));
		// After deletion the page goes back to the table list, which no longer shows Notas.
		assertTrue(js, js.contains("Tablas (pantalla_tablas_y_menu)") && !js.contains("Notas"));
	}

	@Test
	public void restringido_y_archivos_de_tabla() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre");
		sql("INSERT INTO tabla_1 (campo_1) VALUES ('a')");
		// With this setting at "false", both emptying and deleting are refused with an alert and
		// the row stays.
		cli().g.memo_in("ui_funcionalidad_tabla_borrar", "false");
		assertTrue(peticion("peticion.==.Tabla vaciar.XXUIUXX.evento.==.test").startsWith("ALERTA:"));
		assertTrue(peticion("peticion.==.Tabla borrar.XXUIUXX.evento.==.test").startsWith("ALERTA:"));
		assertEquals("1;", valores("SELECT count(*) FROM tabla_1"));
		// Files are listed in the system database, not the active one, so the setup and the check
		// below go through Ser.bd_sys.
		Ser.bd_sys.sql(new P("*test", "Usuario", "", "", ""), "INSERT INTO archivos (nombre, extension) VALUES ('x', 'jpg')");
		// The restriction set above does not block this request: it answers "ALERTA:OK" and the
		// files list ends up empty.
		assertEquals("ALERTA:OK", peticion("peticion.==.Tabla archivos borrar.XXUIUXX.evento.==.test"));
		Cursor c = Ser.bd_sys.sql_res(new P("*test", "Usuario", "", "", ""), "SELECT * FROM archivos");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void clonar_con_datos() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('Ana', 'Lugo'), ('Luis', 'Vigo')");
		peticion("peticion.==.Pantalla tabla menu.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		String html = peticion("peticion.==.Pantalla tabla clonar ajustes.XXUIUXX.evento.==.Pulsación botón TABLA CLONAR.XXUIUXX.inicio.==.true.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("Todos (2)"));
		html = peticion("peticion.==.Tabla clonar presentador.XXUIUXX.evento.==.test.XXUIUXX.presentador.==.Copia.XXUIUXX.donde.==.test");
		// After a valid name is accepted, the returned code builds the clone request with that
		// name and adds the data condition on the client side.
		assertTrue(html, html.contains("tabla_pre.==.Copia.XXUIUXX.condicion_datos.==.'+condicion_datos"));
		// A condicion_datos of "(1)" is true for every row, so both rows are copied; the copy is
		// the next table, id 2.
		html = peticion("peticion.==.Tabla clonar.XXUIUXX.evento.==.*Pulsación botón TABLA CLONAR.XXUIUXX.tabla_id_origen.==.1.XXUIUXX.tabla_pre.==.Copia.XXUIUXX.condicion_datos.==.(1).XXUIUXX.donde.==.test");
		assertEquals("2;", valores("SELECT tabla_id FROM tablas WHERE presentador='Copia'"));
		assertEquals("Ana|Lugo;Luis|Vigo;", valores("SELECT campo_1||'|'||campo_2 FROM tabla_2 ORDER BY campo_1"));
		// Field names and their order (pos) are copied into the new _des table.
		assertEquals("Nombre;Ciudad;", valores("SELECT presentador FROM tabla_2_des ORDER BY pos"));
		assertTrue(html.contains("Copia"));
	}

	@Test
	public void clonar_sin_datos_con_campos_escogidos_y_nombre_usado() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('Ana', 'Lugo')");
		peticion("peticion.==.Pantalla tabla menu.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		peticion("peticion.==.Pantalla tabla clonar ajustes.XXUIUXX.evento.==.test.XXUIUXX.inicio.==.true.XXUIUXX.donde.==.test");
		// A clone may not reuse an existing display name; Clientes is refused with an alert.
		String html = peticion("peticion.==.Tabla clonar presentador.XXUIUXX.evento.==.test.XXUIUXX.presentador.==.Clientes.XXUIUXX.donde.==.test");
		assertTrue(html, html.startsWith("ALERTA:"));
		// The field chooser receives the current choice as a ';'-wrapped list of column ids and
		// returns a dialog listing the fields by name.
		html = peticion("peticion.==.Dialogo campos escoger.XXUIUXX.evento.==.*Pulsación Dialogo campos escoger.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.tabla_id.==.1.XXUIUXX.campos_escogidos.==.;campo_1;campo_2;.XXUIUXX.variable.==.tabla_clonar_campos.XXUIUXX.donde.==.test");
		assertTrue(html, html.startsWith("DIALOGO:") && html.contains("Ciudad"));
		// The dialog's OK with only Ciudad marked
		html = peticion("peticion.==.Pantalla tabla clonar ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.variable.==.tabla_clonar_campos.XXUIUXX.valor.==.;campo_2;.XXUIUXX.donde.==.test");
		// With only campo_2 marked, the screen shows 1 chosen out of 2 fields.
		assertTrue(html, html.contains("1 / 2"));
		// An empty condicion_datos copies no rows, in contrast to "(1)" in clonar_con_datos.
		peticion("peticion.==.Tabla clonar.XXUIUXX.evento.==.test.XXUIUXX.tabla_id_origen.==.1.XXUIUXX.tabla_pre.==.Vacia.XXUIUXX.condicion_datos.==..XXUIUXX.donde.==.test");
		assertEquals("2;", valores("SELECT tabla_id FROM tablas WHERE presentador='Vacia'"));
		assertEquals("0;", valores("SELECT count(*) FROM tabla_2"));
		// Only the chosen field, Ciudad, exists in the clone.
		assertEquals("Ciudad;", valores("SELECT presentador FROM tabla_2_des"));
	}

	@Test
	public void copiar_tabla_a_otra_bd() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre");
		sql("INSERT INTO tabla_1 (campo_1) VALUES ('Ana')");
		bd_nueva("Otra");
		tabla("Previa");
		// After the second database is created, this switches back to database 1, so the export
		// starts from Stock's table 1.
		pagina("peticion.==.BD usar.XXUIUXX.evento.==.test.XXUIUXX.valor.==.1.XXUIUXX.donde.==.test");
		peticion("peticion.==.Pantalla tabla menu.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		String html = peticion("peticion.==.Pantalla tabla exportar escoger destino.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR.XXUIUXX.tabla_id.==.1.XXUIUXX.condicion.==.(1).XXUIUXX.inicio.==.true.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Pantalla tabla exportar a BD ajustes"));
		html = peticion("peticion.==.Pantalla tabla exportar a BD ajustes.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR A BD AJUSTES.XXUIUXX.tabla_id.==.1.XXUIUXX.condicion.==.(1).XXUIUXX.inicio.==.true.XXUIUXX.donde.==.test");
		// The target list holds only other databases: Otra (2) appears and the current database
		// (1) does not.
		assertTrue(html, html.contains("<option value='2'>Otra</option>") && !html.contains("<option value='1'>"));
		html = peticion("peticion.==.Tabla exportar a BD.XXUIUXX.evento.==.*Pulsación botón TABLA EXPORTAR A BD.XXUIUXX.bd_destino_id.==.2.XXUIUXX.donde.==.test");
		// The copy is named after the source database and table, here "Stock_Clientes_2", and the
		// answer names the target database.
		assertTrue(html, html.contains("Otra") && html.contains("Stock_Clientes_2"));
		pagina("peticion.==.BD usar.XXUIUXX.evento.==.test.XXUIUXX.valor.==.2.XXUIUXX.donde.==.test");
		// The target already had Previa as table 1, so the copy is table 2 and its data and fields
		// live in tabla_2 and tabla_2_des.
		assertEquals("Previa;Stock_Clientes_2;", valores("SELECT presentador FROM tablas ORDER BY tabla_id"));
		assertEquals("Ana;", valores("SELECT campo_1 FROM tabla_2"));
		assertEquals("Nombre;", valores("SELECT presentador FROM tabla_2_des"));
	}

	@Test
	public void una_sola_bd_no_ofrece_destino() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre");
		String html = peticion("peticion.==.Pantalla tabla exportar a BD ajustes.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.1.XXUIUXX.condicion.==.(1).XXUIUXX.donde.==.test");
		// With one database there is no target list, and the screen shows the no-results image
		// instead.
		assertTrue(html, html.contains("sin_resultados.png") && !html.contains("<select id='bds'"));
		tabla("Vacia");
		html = peticion("peticion.==.Pantalla tabla exportar a BD ajustes.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.2.XXUIUXX.condicion.==.(1).XXUIUXX.donde.==.test");
		// Table 2 (Vacia) has no fields and no rows, and exporting it is refused with an alert.
		assertTrue(html, html.startsWith("ALERTA:"));
	}

	@Test
	public void relacionar_ir_y_borrar() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		tabla("Ciudades", "Ciudad", "Pais");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('Ana', 'Lugo')");
		sql("INSERT INTO tabla_2 (campo_1, campo_2) VALUES ('Lugo', 'ES'), ('Vigo', 'ES')");
		String html = peticion("peticion.==.Pantalla tablas relaciones nueva.XXUIUXX.evento.==.Pulsación botón AÑADIR TABLAS RELACION.XXUIUXX.donde.==.test");
		assertTrue(html.contains("Tablas relacionar") || html.contains("tablas_relacionar"));
		// This links Clientes.campo_2 (Ciudad) to Ciudades.campo_1 (Ciudad).
		String relacionar = "peticion.==.Tablas relacionar.XXUIUXX.evento.==.*Pulsación botón RELACIONAR.XXUIUXX.tabla1_id.==.1.XXUIUXX.campo1_id.==.campo_2.XXUIUXX.tabla2_id.==.2.XXUIUXX.campo2_id.==.campo_1.XXUIUXX.donde.==.test";
		html = peticion(relacionar);
		assertEquals("1|campo_2|2|campo_1;", valores("SELECT tabla1_id||'|'||campo1_id||'|'||tabla2_id||'|'||campo2_id FROM tablas_relaciones"));
		// Both linked fields are flagged in their own _des tables, so the query returns one "true"
		// from each.
		assertEquals("true;true;", valores("SELECT relacionado FROM tabla_1_des WHERE campo_id='campo_2' UNION ALL SELECT relacionado FROM tabla_2_des WHERE campo_id='campo_1'"));
		assertTrue(html.contains("Relacion borrar"));
		// The same relation again is not added twice
		peticion(relacionar);
		// The relation is found already saved, and no second row is added.
		assertEquals("1;", valores("SELECT count(*) FROM tablas_relaciones"));
		// From Ana's record to the related city
		html = peticion("peticion.==.Relación ir.XXUIUXX.evento.==.*Pulsación enlace RELACION IR.XXUIUXX.relacion_id.==.1.XXUIUXX.direccion.==.2.XXUIUXX.reg_id_origen.==.1.XXUIUXX.tabla_id_origen.==.1.XXUIUXX.campo_id_origen.==.campo_2.XXUIUXX.tabla_id_destino.==.2.XXUIUXX.campo_id_destino.==.campo_1.XXUIUXX.donde.==.test");
		// Direction 2 goes from table 1 to table 2: Ana's campo_2 is "Lugo", so the result level
		// shows table 2 with the one row whose campo_1 is Lugo.
		assertEquals("2", cli().f_res.tabla_id[cli().f_res.nivel]);
		assertEquals(1, cli().f_res.resultados[cli().f_res.nivel]);
		assertTrue(html, html.contains("Lugo") && html.contains("ES") && !html.contains("Vigo"));
		String borrar = "peticion.==.Relacion borrar.XXUIUXX.evento.==.test.XXUIUXX.relacion_id.==.1.XXUIUXX.donde.==.test";
		// The first delete request returns an empty string and the relation is still there; only
		// the second identical request removes it.
		assertEquals("", peticion(borrar));
		assertEquals("1;", valores("SELECT count(*) FROM tablas_relaciones"));
		peticion(borrar);
		assertEquals("0;", valores("SELECT count(*) FROM tablas_relaciones"));
		// Removing the relation clears the field's flag; the bare ';' means an empty value was
		// read.
		assertEquals(";", valores("SELECT relacionado FROM tabla_1_des WHERE campo_id='campo_2'"));
	}

	@Test
	public void la_cabecera_del_registro_relacionado_muestra_de_donde_viene() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		tabla("Ciudades", "Ciudad", "Pais");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('Ana', 'Lugo')");
		sql("INSERT INTO tabla_2 (campo_1, campo_2) VALUES ('Lugo', 'ES')");
		peticion("peticion.==.Tablas relacionar.XXUIUXX.evento.==.*Pulsación botón RELACIONAR.XXUIUXX.tabla1_id.==.1.XXUIUXX.campo1_id.==.campo_2.XXUIUXX.tabla2_id.==.2.XXUIUXX.campo2_id.==.campo_1.XXUIUXX.donde.==.test");
		// Opening Clientes first puts its list on the result levels, so the related view has a
		// record to name in its header.
		peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		String html = peticion("peticion.==.Relación ir.XXUIUXX.evento.==.*Pulsación enlace RELACION IR.XXUIUXX.relacion_id.==.1.XXUIUXX.direccion.==.2.XXUIUXX.reg_id_origen.==.1.XXUIUXX.tabla_id_origen.==.1.XXUIUXX.campo_id_origen.==.campo_2.XXUIUXX.tabla_id_destino.==.2.XXUIUXX.campo_id_destino.==.campo_1.XXUIUXX.donde.==.test");
		// The header names the source table and the source record's first field value, Ana.
		assertTrue(html, html.contains("<span id='titulo1'><font size='-1'>Clientes: </font><font size='-1' color='#ffbc5e'>Ana</font>"));
	}

	@Test
	public void actualizar_una_tabla_desde_otra() {
		bd_nueva("Stock");
		tabla("Precios", "Codigo", "Precio");
		tabla("Articulos", "Codigo", "Precio");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('A1', '10'), ('B2', '20')");
		sql("INSERT INTO tabla_2 (campo_1, campo_2) VALUES ('B2', ''), ('A1', '')");
		// With the field parameters empty, the settings screen still preselects the table to
		// update and lists its fields to choose from.
		String html = peticion("peticion.==.TABLA. Tabla actualizar pantalla ajustes.XXUIUXX.evento.==.*Pulsación botón PANTALLA TABLA ACTUALIZAR.XXUIUXX.tabla_actualizar.==.2.XXUIUXX.campo_actualizar.==..XXUIUXX.tabla_origen_datos.==.1.XXUIUXX.campo_origen_datos.==..XXUIUXX.campo_actualizar_igual.==..XXUIUXX.campo_origen_datos_igual.==..XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("<option value='2' selected>Articulos</option>") && html.contains("<option value='campo_2'>Precio</option>"));
		// Each row of Articulos takes Precio from the Precios row with the same Codigo: B2 gets 20
		// and A1 gets 10, whatever order the rows are in.
		html = peticion("peticion.==.TABLA. Tabla actualizar.XXUIUXX.evento.==.*Pulsación botón TABLA ACTUALIZAR.XXUIUXX.tabla_actualizar.==.2.XXUIUXX.campo_actualizar.==.campo_2.XXUIUXX.tabla_origen_datos.==.1.XXUIUXX.campo_origen_datos.==.campo_2.XXUIUXX.campo_actualizar_igual.==.campo_1.XXUIUXX.campo_origen_datos_igual.==.campo_1.XXUIUXX.donde.==.test");
		assertEquals("A1|10;B2|20;", valores("SELECT campo_1||'|'||campo_2 FROM tabla_2 ORDER BY campo_1"));
		// On success the answer is an info message rather than HTML.
		assertTrue(html, html.startsWith("INFO: "));
	}

	@Test
	public void faltan_datos_avisa() {
		bd_nueva("Stock");
		tabla("Articulos", "Codigo", "Precio");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('A1', '5')");
		// No source table is given, so nothing can be updated.
		peticion("peticion.==.TABLA. Tabla actualizar.XXUIUXX.evento.==.test.XXUIUXX.tabla_actualizar.==.1.XXUIUXX.campo_actualizar.==.campo_2.XXUIUXX.tabla_origen_datos.==..XXUIUXX.donde.==.test");
		// The latest dialog is read only after idle, as the tabla helper also does after its
		// requests.
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		// The missing data is reported in a native dialog, not in the returned page.
		assertEquals("Faltan datos", shadowOf(d).getMessage().toString());
		// The target row keeps its old price.
		assertEquals("5;", valores("SELECT campo_2 FROM tabla_1"));
	}
}
