/*
 * Tests the business module through request strings: creating and reusing a business database; the
 * settings that map a generic database's tables and fields to business roles; articles, customers,
 * delivery notes with their lines and printed ticket; the customer and supplier invoice views; the
 * physical inventory count; and importing data from another database or from a text template.
 * Requests go through pide, which appends the variables the page adds to every button. What one
 * request sets up, such as the active database or the open customer and delivery note kept in
 * cli(), is what the next requests act on, so each test sends them in order. Checks read the
 * active database directly through sql and dato.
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
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

/** The business module: business database, articles, customers, delivery notes, suppliers, inventory, import. */
public class EmpresaTest extends Base {

	/** The start makes the app's folders under the path it read first (Config); this test's storage gets them too. */
	@Before
	public void carpetas() {
		// The folders are made under the external storage of the running test; the business files
		// and the import template are written there.
		new File(Environment.getExternalStorageDirectory(), "Easy_Database/Files").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "Easy_Database/System").mkdirs();
	}

	/** What the page's peticion(...) sends for a button's request. */
	static String pide(String vars) {
		// A button's request ends with scrollTop_pedidor 0 and fin, as the page sends it.
		return peticion("peticion.==." + vars + ".XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin");
	}

	static String empresa_crear(String nombre) {
		// bd_pre is the database's shown name; a name already in use reactivates that database.
		return pide("EMPRESA. BD crear.XXUIUXX.evento.==.test.XXUIUXX.bd_pre.==." + nombre + ".XXUIUXX.donde.==.test");
	}

	static P p() {
		// One fixed P is passed to every direct database call these tests make.
		return new P("*test", "Usuario", "", "", "");
	}

	static void sql(String sql) {
		// Runs on Ser.bd, the database active at the time of the call, which changes whenever a
		// test creates or activates another.
		Ser.bd.sql(p(), sql);
	}

	/** First column of the first row of the active database's query, or null without rows. */
	static String dato(String sql) {
		// The cursor is always closed before returning, whether or not a row came back.
		Cursor c = Ser.bd.sql_res(p(), sql);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** A user (generic) database with one table 'Clientes' (tabla_1) of two fields, as the app keeps them. */
	void bd_generica_con_clientes(String nombre) {
		bd_nueva(nombre);
		// Registers table 1 under the shown name Clientes; the settings screen builds its table
		// list from this row.
		sql("INSERT INTO tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('1', '1', 'Clientes', '0', '', '', 'true')");
		sql("CREATE TABLE tabla_1_des (campo_id TEXT, presentador TEXT, usar TEXT)");
		// Field c1 is shown as Codigo and c2 as Nombre, both in use; tabla_1 below holds the data
		// under those column ids.
		sql("INSERT INTO tabla_1_des VALUES ('c1', 'Codigo', 'true'), ('c2', 'Nombre', 'true')");
		sql("CREATE TABLE tabla_1 (c1 TEXT, c2 TEXT)");
	}

	// ---------------------------------------------------------------- Business database: create, home, summary, settings

	@Test
	public void crear_bd_empresa_muestra_su_inicio() {
		String html = empresa_crear("Shop");
		// empresa_crear leaves the new business database active, so its id is read here.
		int id = cli().bd_id_activa;
		Cursor c = Ser.bd_sys.sql_res(p(), "SELECT * FROM bds WHERE bd_id=" + id);
		assertTrue(c.moveToFirst());
		// The system database lists it with type business and the given name.
		assertEquals("business", c.getString(c.getColumnIndex("bd_tipo")));
		assertEquals("Shop", c.getString(c.getColumnIndex("bd_pre")));
		c.close();
		// The file is named after the id: with id 3 it is Easy_Database/ed_business_3.sqlite.
		File f = new File(Environment.getExternalStorageDirectory(), "Easy_Database/ed_business_" + id + ".sqlite");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor t = db.rawQuery("SELECT * FROM sqlite_master WHERE name IN ('Items','Customers','Customers_delivery_notes','Customers_delivery_notes_lines')", null);
		// All four core tables exist: articles, customers, delivery notes and their lines.
		assertEquals(4, t.getCount());
		t.close();
		db.close();
		// A business database keeps its memo in sys_Memo, not in memo.
		assertEquals("sys_Memo", cli().bd_activa_tabla_memo);
		assertTrue(html, html.contains("EMPRESA. Clientes. Pantalla listado") && html.contains("EMPRESA. Pantalla resumen"));
	}

	@Test
	public void mismo_nombre_activa_la_existente_y_el_resumen_la_lista() {
		empresa_crear("Shop");
		int id = cli().bd_id_activa;
		// Another database becomes active, so the second create must switch back rather than find
		// the first one already active.
		bd_nueva("Otra");
		assertTrue(cli().bd_id_activa != id);
		empresa_crear("Shop");
		// Creating "Shop" again reactivates the first database instead of making another.
		assertEquals(id, cli().bd_id_activa);
		Cursor c = Ser.bd_sys.sql_res(p(), "SELECT * FROM bds WHERE bd_pre='Shop'");
		// Still one row in bds named Shop.
		assertEquals(1, c.getCount());
		c.close();
		String html = pide("EMPRESA. Pantalla resumen.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("<b>BD ID activa:</b> " + id) && html.contains("ed_business_" + id + ".sqlite"));
		// The summary shows the active id, its file, and a count per table; no lines exist yet, so
		// the count is 0.
		assertTrue(html, html.contains("Customers_delivery_notes_lines. <b>0</b>"));
	}

	@Test
	public void bd_nueva_con_la_de_empresa_activa() {
		empresa_crear("Shop");
		// Clears the queued scripts, so only those of the new database are checked.
		scripts();
		bd_nueva("Gente");
		String js = scripts();
		assertFalse(js, js.contains("fg_dialogo_error_mostrar"));
		// The generic database made while the business one was active gets bd_version 7 in its own
		// memo.
		assertEquals("7", Ser.bd.BD_memo(p(), cli().bd_id_activa, "bd_version"));
	}

	@Test
	public void bd_nueva_pregunta_el_tipo_y_empresa_lleva_a_crearla() {
		cli().g.memo_in("bds_empresa", "true"); // as the search "*empresi" leaves it
		String boton = "BD. Pantalla BD nueva nombre.XXUIUXX.evento.==.*Pulsación botón BD business crear.XXUIUXX.tipo.==.business";
		String html = pide("BD. BD nueva operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// With bds_empresa on, the type question offers a button to create a business database.
		assertTrue(html, html.contains(boton));
		// That button leads to the business create request.
		assertTrue(pide(boton + ".XXUIUXX.donde.==.BD (pantalla_BD_nueva_tipo)").contains("peticion('EMPRESA. BD crear.XXUIUXX"));
	}

	@Test
	public void ajustes_guardan_tabla_y_campo_de_clientes() {
		bd_generica_con_clientes("Ventas");
		String html = pide("EMPRESA. Pantalla BD_business ajustes.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// The tables list of the settings comes from the tablas rows of the generic database.
		assertTrue(html, html.contains("<option value='1'>Clientes</option>"));
		// Chooses table 1 as the customers table.
		pide("BD business tabla.XXUIUXX.evento.==.test.XXUIUXX.tabla.==.BD_business_table_customers.XXUIUXX.valor.==.1");
		// Chooses field c1 of table 1 as the customer id.
		html = pide("BD business campo.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.1.XXUIUXX.campo_id.==.BD_business_table_customers__id_cliente.XXUIUXX.valor.==.c1");
		// Both choices are stored in the memo table of the active generic database.
		assertEquals("1", dato("SELECT valor FROM memo WHERE variable='BD_business_table_customers'"));
		assertEquals("c1", dato("SELECT valor FROM memo WHERE variable='BD_business_table_customers__id_cliente'"));
		// The page shows both choices selected.
		assertTrue(html, html.contains("<option value='1' selected>Clientes</option>") && html.contains("<option value='c1' selected>Codigo</option>"));
		// Choosing the table again empties the fields that hang on it
		pide("BD business tabla.XXUIUXX.evento.==.test.XXUIUXX.tabla.==.BD_business_table_customers.XXUIUXX.valor.==.1");
		// Choosing the table again empties the customer id field that hangs on it.
		assertEquals("", dato("SELECT valor FROM memo WHERE variable='BD_business_table_customers__id_cliente'"));
	}

	// ---------------------------------------------------------------- Articles (items)

	@Test
	public void anadir_articulo_y_buscarlo() {
		empresa_crear("Shop");
		// reset starts an empty article form.
		pide("EMPRESA. Articulos. Pantalla articulo anadir.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		// Each OK of the input dialog fills one field of the article form: first the reference,
		// then the description.
		pide("EMPRESA. Articulos. Pantalla articulo anadir.XXUIUXX.evento.==.*Pulsacion boton OK DIALOGO INPUT.XXUIUXX.variable.==.referencia.XXUIUXX.valor.==.R1");
		String html = pide("EMPRESA. Articulos. Pantalla articulo anadir.XXUIUXX.evento.==.*Pulsacion boton OK DIALOGO INPUT.XXUIUXX.variable.==.concepto.XXUIUXX.valor.==.Tornillo largo");
		assertTrue(html, html.contains("R1") && html.contains("Tornillo largo") && html.contains("EMPRESA. Articulo. Anadir"));
		// Anadir saves the article and goes back to the customers list.
		html = pide("EMPRESA. Articulo. Anadir.XXUIUXX.evento.==.Pulsación botón Albarán línea.XXUIUXX.donde.==.test");
		assertEquals("Tornillo largo", dato("SELECT description FROM Items WHERE item_id='R1'"));
		assertTrue(html, html.contains("EMPRESA. Clientes. Pantalla listado"));
		// The two partial words "torni lar" still find "Tornillo largo"; punt is the offset of the
		// first result shown.
		String js = pide("EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.torni lar.XXUIUXX.punt.==.0.XXUIUXX.donde.==.test");
		assertTrue(js, js.startsWith("JS: respuesta_html('div_articulos'") && js.contains("item_id.==.R1"));
		js = pide("EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.clavo.XXUIUXX.punt.==.0.XXUIUXX.donde.==.test");
		// A search without matches shows the no-results image.
		assertTrue(js, js.contains("sin_resultados.png"));
	}

	@Test
	public void articulo_sin_concepto_avisa_y_no_se_guarda() {
		empresa_crear("Shop");
		pide("EMPRESA. Articulos. Pantalla articulo anadir.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Articulos. Pantalla articulo anadir.XXUIUXX.evento.==.test.XXUIUXX.variable.==.referencia.XXUIUXX.valor.==.R2");
		// Saving with only a reference returns an alert and leaves Items empty.
		String ret = pide("EMPRESA. Articulo. Anadir.XXUIUXX.evento.==.test");
		assertTrue(ret, ret.startsWith("ALERTA:"));
		assertEquals("0", dato("SELECT count(*) FROM Items"));
	}

	@Test
	public void buscar_articulo_pagina_de_seis_en_seis() {
		empresa_crear("Shop");
		// Eight items A1 to A8, all matching "tuerca".
		for (int i = 1; i <= 8; i++) sql("INSERT INTO Items (item_id, description, price) VALUES ('A" + i + "', 'Tuerca " + i + "', 1)");
		// Six results per page: offset 6 shows items 7 and 8 of 8, hence "7 - 8 (8)". The "<"
		// after "Tuerca 1" makes the check match that item's cell exactly.
		String js = pide("EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.tuerca.XXUIUXX.punt.==.6.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("7 - 8 (8)") && js.contains("Tuerca 8") && !js.contains("Tuerca 1<"));
		// The arrows ask for the same search again
		assertTrue(js, js.contains("EMPRESA. Articulo buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.articulo.==.tuerca.XXUIUXX.punt.==.0"));
	}

	// ---------------------------------------------------------------- Customers

	@Test
	public void cliente_nuevo_editado_y_buscado() {
		empresa_crear("Shop");
		// reset with the add button creates a new customer, whose id is kept in cli().f_clientes.
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.Pulsación botón Registro añadir.XXUIUXX.tabla_id.==.Customers.XXUIUXX.reset.==.true");
		// A value with a single quote is stored as typed, and the page shows it.
		String html = pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.company_name.XXUIUXX.valor.==.ACME O'Neil");
		assertEquals("ACME O'Neil", dato("SELECT company_name FROM Customers WHERE sys_id='" + cli().f_clientes.cliente_id + "'"));
		assertTrue(html, html.contains("ACME O'Neil"));
		String js = pide("EMPRESA. Clientes. Clientes buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.tabla_id.==.Customers.XXUIUXX.buscar.==.acme.XXUIUXX.modo.==..XXUIUXX.punt.==.0");
		// The search finds that one customer by a lowercase part of its name.
		assertTrue(js, js.startsWith("JS: fg_id_html2('div_clientes'") && js.contains("g_clientes_encontrados = 1") && js.contains(cli().f_clientes.cliente_id));
	}

	@Test
	public void variable_que_no_es_columna_no_se_guarda_y_modo_vacio_limpia_la_busqueda() {
		empresa_crear("Shop");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		// nada is not a column of Customers, so nothing is written, and reset left exactly one
		// row.
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.nada.XXUIUXX.valor.==.X");
		assertEquals("1", dato("SELECT count(*) FROM Customers"));
		// zzz matches no customer.
		String js = pide("EMPRESA. Clientes. Clientes buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.zzz.XXUIUXX.punt.==.0");
		assertTrue(js, js.contains("g_clientes_encontrados = 0"));
		// With modo vacio and an empty search, the search is cleared and the single customer is
		// listed again.
		js = pide("EMPRESA. Clientes. Clientes buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==..XXUIUXX.modo.==.vacio.XXUIUXX.punt.==.0");
		assertTrue(js, js.contains("g_clientes_encontrados = 1"));
	}

	@Test
	public void boton_empresa_del_registro_de_un_cliente_abre_el_menu_de_la_empresa() {
		// A database of the older business kind, whose customers are a table of records
		String t = RegistrosTest.gente("C1");
		// Renames a generic table and its fields table to the names the older layout uses, and its
		// first field to customer_id.
		sql("CREATE TABLE Customers_des (field_id TEXT)");
		sql("UPDATE tablas SET tabla_id='Customers' WHERE tabla_id='" + t + "'");
		sql("ALTER TABLE tabla_" + t + " RENAME TO tabla_Customers");
		sql("ALTER TABLE tabla_" + t + "_des RENAME TO tabla_Customers_des");
		sql("ALTER TABLE tabla_Customers RENAME COLUMN campo_1 TO customer_id");
		sql("UPDATE tabla_Customers_des SET campo_id='customer_id' WHERE campo_id='campo_1'");
		// Opens record 1 of that table and presses its business menu button.
		String html = peticion(boton(RegistrosTest.registro("Customers", "1"), "EMPRESA. Pantalla menu"));
		assertTrue(html, html.contains("Empresa - menu") && html.contains("EMPRESA. Inventario"));
	}

	/** Invoice tables of a generic database named to the business roles by the settings requests. */
	void facturas(String rol, String tabla, String detalle) {
		// Invoice header table: who, invoice number and date; the detail table holds the invoice
		// number, item, quantity and price per line.
		sql("CREATE TABLE tabla_" + tabla + " (quien TEXT, fra TEXT, fecha TEXT)");
		sql("CREATE TABLE tabla_" + detalle + " (fra TEXT, det TEXT, cant TEXT, precio TEXT)");
		// Each pair maps a role's setting variable to a table or column name. The id setting is
		// named after the role: for BD_business_tabla_fras_clientes it is
		// BD_business_tabla_fras_clientes__id_cliente, and for a suppliers role it ends in
		// __id_proveedor.
		String[][] memo = {
				{rol, tabla}, {rol + "__id_" + (rol.contains("proveedores") ? "proveedor" : "cliente"), "quien"},
				{rol + "__id_fra", "fra"}, {rol + "__fecha", "fecha"},
				{rol + "_detalle", detalle}, {rol + "_detalle__id_fra", "fra"}, {rol + "_detalle__detalle", "det"},
				{rol + "_detalle__cantidad", "cant"}, {rol + "_detalle__precio", "precio"}};
		for (String[] m : memo) {
			// Stored through the settings request, as a user's choice would be.
			pide("BD business campo.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==." + m[0] + ".XXUIUXX.valor.==." + m[1]);
		}
		// P1 has invoices F1 and F2 and P2 has F3. F1 holds 2 Harina at 10; F2 holds 1 Harina at
		// 11 and 3 Sal at 2; F3 holds 1 Azucar at 5.
		sql("INSERT INTO tabla_" + tabla + " VALUES ('P1', 'F1', '2024-01-02'), ('P1', 'F2', '2024-02-03'), ('P2', 'F3', '2024-03-04')");
		sql("INSERT INTO tabla_" + detalle + " VALUES ('F1', 'Harina', '2', '10'), ('F2', 'Harina', '1', '11'), ('F2', 'Sal', '3', '2'), ('F3', 'Azucar', '1', '5')");
	}

	@Test
	public void cliente_compras_y_detalles() {
		bd_generica_con_clientes("Ventas");
		facturas("BD_business_tabla_fras_clientes", "fc", "fcd");
		String html = pide("BD business cliente compras.XXUIUXX.evento.==.test.XXUIUXX.cliente_id.==.P1.XXUIUXX.cliente_pre.==.Juan");
		// P1's purchases list Harina and Sal; Azucar belongs only to P2's invoice.
		assertTrue(html, html.contains(">Harina</a>") && html.contains(">Sal</a>") && !html.contains("Azucar"));
		html = pide("BD business cliente detalles.XXUIUXX.evento.==.test.XXUIUXX.cliente_id.==.P1.XXUIUXX.cliente_pre.==.Juan.XXUIUXX.detalle.==.Sal");
		// The detail for Sal shows F2 with 3 Sal and no Harina line, while F1, which has no Sal,
		// shows "Sin detalle.".
		assertTrue(html, html.contains("<b>Fra:</b> F2") && html.contains("3 Sal") && !html.contains("Harina"));
		assertTrue(html, html.contains("<b>Fra:</b> F1") && html.contains("Sin detalle."));
	}

	// ---------------------------------------------------------------- Delivery notes (albaranes): header, lines, add article

	@Test
	public void albaran_con_linea() {
		empresa_crear("Shop");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.company_name.XXUIUXX.valor.==.ACME");
		// The customer just created and named ACME; the delivery note must be linked to it.
		String cliente = cli().f_clientes.cliente_id;
		// Opens the delivery notes list of the open customer, with its search box.
		String html = pide("EMPRESA. Albaranes. Pantalla cabecera listado.XXUIUXX.evento.==.Pulsación botón Cliente.XXUIUXX.cliente_id.==.Customers_delivery_notes.XXUIUXX.tabla_id.==.Customers_delivery_notes.XXUIUXX.reset.==.true");
		assertTrue(html, html.contains("<b>Cliente:</b> ACME") && html.contains("onKeyUp='albaranes_buscar()'"));
		// The corner menu's "add delivery note"
		int i = html.indexOf("EMPRESA. Albaranes. Pantalla cabecera uno");
		html = pide(html.substring(i, html.indexOf("\"", i)));
		// The new note's id is kept in cli().f_clientes_albaranes, and its row points at the open
		// customer.
		String albaran = cli().f_clientes_albaranes.albaran_id;
		assertEquals(cliente, dato("SELECT customer_id FROM Customers_delivery_notes WHERE sys_id='" + albaran + "'"));
		assertTrue(html, html.contains("Albarán cliente") && html.contains("EMPRESA. Albaranes. Pantalla lineas uno"));
		pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.date.XXUIUXX.valor.==.20240105");
		// reset adds a line to the open note; the next requests fill in its fields.
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.Pulsación botón Albaranes líneas.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.item_id.XXUIUXX.valor.==.R1");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.quantity.XXUIUXX.valor.==.2");
		html = pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.price.XXUIUXX.valor.==.1.5");
		assertTrue(html, html.contains("Línea de albarán") && html.contains("R1"));
		Cursor c = Ser.bd.sql_res(p(), "SELECT * FROM Customers_delivery_notes_lines");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(albaran, c.getString(c.getColumnIndex("delivery_note_id")));
		assertEquals(cliente, c.getString(c.getColumnIndex("customer_id")));
		// Quantity 2 times price 1.5 gives 3.0.
		assertEquals(3.0, c.getDouble(c.getColumnIndex("quantity")) * c.getDouble(c.getColumnIndex("price")), 0.001);
		c.close();
		String js = pide("EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==..XXUIUXX.punt.==.0");
		// The lines search shows the same 3.0 as the subtotal.
		assertTrue(js, js.startsWith("JS: respuesta_html('div_albaranes_lineas'") && js.contains("<b>Subtotal:</b> 3.0"));
		js = pide("EMPRESA. Albaranes. Albaranes cabecera buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==..XXUIUXX.punt.==.0");
		// The notes list shows this note with the date it was given.
		assertTrue(js, js.startsWith("JS: respuesta_html('div_registros'") && js.contains(albaran) && js.contains("20240105"));
	}

	@Test
	public void borrar_linea_y_buscar_articulo_para_el_albaran() {
		empresa_crear("Shop");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		// reset on the lines screen already adds a line, so one exists before anything is typed.
		String html = pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		assertEquals("1", dato("SELECT count(*) FROM Customers_delivery_notes_lines"));
		// The delete request is taken from the lines page, from its start up to the next double
		// quote.
		int i = html.indexOf("EMPRESA. Registros. Registro tratar");
		pide(html.substring(i, html.indexOf("\"", i)));
		assertEquals("0", dato("SELECT count(*) FROM Customers_delivery_notes_lines"));
		// Adding an article opens an article search filled with the text typed.
		html = pide("EMPRESA. Albaran. Anadir articulo.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.torn");
		assertTrue(html, html.contains("input_articulo_buscar") && html.contains("EMPRESA. Articulo buscar"));
		String js = pide("EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.nada.XXUIUXX.punt.==.0");
		assertTrue(js, js.contains("sin_resultados.png"));
		// Seven lines: the arrow asks for the next six
		for (int n = 0; n < 7; n++) pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		js = pide("EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==..XXUIUXX.punt.==.0");
		// The next-page request asks for offset 6. It sits inside a script string quoted with
		// \x27, so the cut below stops at that text.
		i = js.indexOf("EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==..XXUIUXX.punt.==.6");
		assertTrue(js, i > 0 && js.contains("1 - 6 (7)"));
		js = pide(js.substring(i, js.indexOf("\\x27", i)));
		assertTrue(js, js.contains("7 - 7 (7)"));
	}

	@Test
	public void subtotal_solo_de_las_lineas_del_albaran_abierto() {
		empresa_crear("Shop");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.quantity.XXUIUXX.valor.==.2");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.price.XXUIUXX.valor.==.1.5");
		// A second delivery note of the same customer, with one line of its own
		pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.quantity.XXUIUXX.valor.==.1");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.price.XXUIUXX.valor.==.4");
		String js = pide("EMPRESA. Albaranes. Albaranes lineas buscar.XXUIUXX.evento.==.*JavaScript.XXUIUXX.buscar.==..XXUIUXX.punt.==.0");
		// Only the open note's line counts: 1 times 4 gives 4.0, not 3.0 + 4.0 = 7.0. The space
		// after 4.0 keeps longer numbers from matching.
		assertTrue(js, js.contains("<b>Subtotal:</b> 4.0 "));
	}

	/** What the ticket's text layouts draw (the host has no text rendering for the bitmap that the printer gets). */
	@org.robolectric.annotation.Implements(android.text.Layout.class)
	public static class Trazo {
		/**
		 * Shared by both shadows and never emptied on its own, so the test clears it right before
		 * printing.
		 */
		static final java.util.List<String> textos = new java.util.ArrayList<>();
		@org.robolectric.annotation.RealObject android.text.Layout real;
		@org.robolectric.annotation.Implementation
		protected void draw(android.graphics.Canvas c) { textos.add(real.getText().toString()); }
	}
	/**
	 * StaticLayout gets the same recording draw.
	 */
	@org.robolectric.annotation.Implements(android.text.StaticLayout.class)
	public static class Trazo_estatico extends Trazo {}

	@Test
	@org.robolectric.annotation.Config(shadows = {Trazo.class, Trazo_estatico.class})
	public void menu_de_la_esquina_del_albaran_imprime_su_ticket() throws Exception {
		empresa_crear("Shop");
		pide("EMPRESA. Clientes. Pantalla uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.item_id.XXUIUXX.valor.==.R1");
		pide("EMPRESA. Albaranes. Pantalla lineas uno.XXUIUXX.evento.==.test.XXUIUXX.variable.==.description.XXUIUXX.valor.==.Tornillo");
		// The stream collects the bytes the paired printer receives.
		ByteArrayOutputStream recibido = ArchivosTest.impresora_emparejada();
		pide("Impresora tickets escoger.XXUIUXX.valor.==.MyPrinter");	// the printer chosen on the ticket screen
		String html = pide("EMPRESA. Albaranes. Pantalla cabecera uno.XXUIUXX.evento.==.test");
		// The header's ⋮ opens the corner menu, and its Ticket prints the note's lines
		assertTrue(html, html.contains("onClick='fg_dialogo_esquina_sup_dcha_mostrar()'"));
		// Emptied here so that only the ticket's texts are checked.
		Trazo.textos.clear();
		// Presses the Ticket item of the corner menu through its request.
		peticion(boton(html, "EMPRESA. Albaran. Imprimir ticket"));
		// The bytes are written from another thread, so the stream is locked while it is read; the
		// test waits until more than 100 have arrived.
		esperar_que(() -> { synchronized (recibido) { return recibido.size() > 100; } });
		// The data starts with 0x1B (ESC), the byte that opens a printer command.
		synchronized (recibido) { assertEquals(0x1B, recibido.toByteArray()[0]); }
		// The ticket drew the line's reference and description.
		assertTrue(Trazo.textos.toString(), Trazo.textos.contains("R1") && Trazo.textos.contains("Tornillo"));
	}

	// ---------------------------------------------------------------- Suppliers: what they sell, invoice details

	@Test
	public void proveedor_ventas_y_detalles() {
		bd_generica_con_clientes("Compras");
		facturas("BD_business_tabla_fras_proveedores", "fp", "fpd");
		String html = pide("BD business proveedor ventas.XXUIUXX.evento.==.test.XXUIUXX.proveedor_id.==.P1.XXUIUXX.proveedor_pre.==.Molinos");
		// Supplier P1's sales list Harina and Sal under its name, and no Azucar, which is P2's.
		assertTrue(html, html.contains("<b>Molinos</b>") && html.contains(">Harina</a>") && html.contains(">Sal</a>") && !html.contains("Azucar"));
		html = pide("BD business proveedor detalles.XXUIUXX.evento.==.test.XXUIUXX.proveedor_id.==.P1.XXUIUXX.proveedor_pre.==.Molinos");
		// Invoices come newest first: F2 (2024-02-03) before F1 (2024-01-02). Sal's price 2 is
		// shown in color.
		assertTrue(html, html.indexOf("<b>Fra:</b> F2") < html.indexOf("<b>Fra:</b> F1") && html.contains("Sal <font color='#ffbc5e'>2</font>"));
		// P2's invoice F3 is not listed.
		assertFalse(html, html.contains("F3"));
	}

	// ---------------------------------------------------------------- Physical inventory count

	@Test
	public void contar_articulo_en_almacen() {
		empresa_crear("Shop");
		// An item with a reference and a barcode, so that either one finds it.
		sql("INSERT INTO Items (item_id, reference, barcode, description) VALUES ('R1', 'R1', '8400001', 'Tornillo')");
		String html = pide("EMPRESA. Inventario.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		// The inventory screen offers store 1.
		assertTrue(html, html.contains("<option value='1'>"));
		// First count of 5 by reference R1; the second count below uses the barcode of the same
		// item.
		pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.R1.XXUIUXX.cantidad.==.5");
		html = pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.8400001.XXUIUXX.cantidad.==.2.5");
		assertTrue(html, html.contains("formulario_enviar"));
		// Both counts add up in a single row for the item in store 1.
		assertEquals("1", dato("SELECT count(*) FROM tabla_physical_inventory"));
		// 5 plus 2.5 gives 7.5.
		assertEquals(7.5, Double.parseDouble(dato("SELECT ammount FROM tabla_physical_inventory WHERE store_reference='1'")), 0.0001);
		String js = pide("EMPRESA. Inventario articulo consultar.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.R1");
		// Consulting shows the current count and the item's description.
		assertTrue(js, js.contains("fg_id_html('articulo_cantidad_actual', '7.5')") && js.contains("Tornillo"));
	}

	@Test
	public void recuento_con_coma_decimal_en_el_idioma_del_dispositivo() {
		// The default locale is saved and restored in finally, so the Spanish locale does not leak
		// into other tests.
		java.util.Locale antes = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("es", "ES"));
		try {
			empresa_crear("Shop");
			sql("INSERT INTO Items (item_id, reference, barcode, description) VALUES ('R1', 'R1', '8400001', 'Tornillo')");
			pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.R1.XXUIUXX.cantidad.==.5");
			// "2,5" uses the comma decimal of the Spanish locale, and it is counted as 2.5.
			pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.R1.XXUIUXX.cantidad.==.2,5");
			pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.R1.XXUIUXX.cantidad.==.1");
			// 5 + 2.5 + 1 gives 8.5; CAST to REAL makes the stored amount read as 8.5.
			assertEquals("8.5", dato("SELECT CAST(ammount AS REAL) FROM tabla_physical_inventory WHERE store_reference='1'"));
		} finally {
			java.util.Locale.setDefault(antes);
		}
	}

	@Test
	public void codigo_desconocido_se_guarda_como_codigo_de_barras() {
		empresa_crear("Shop");
		// A code matching no item is stored as a barcode, with no reference.
		pide("EMPRESA. Inventario articulo cantidad.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.999.XXUIUXX.cantidad.==.3");
		assertEquals("999", dato("SELECT barcode FROM tabla_physical_inventory WHERE reference IS NULL"));
		String js = pide("EMPRESA. Inventario articulo consultar.XXUIUXX.evento.==.test.XXUIUXX.almacen.==.1.XXUIUXX.id.==.999");
		// Consulting it shows the count of 3 and no item found.
		assertTrue(js, js.contains("'articulo_cantidad_actual', '3") && js.contains("Sin resultados"));
	}

	@Test
	public void codigo_leido_por_el_escaner_abre_el_inventario_y_lo_consulta() {
		empresa_crear("Shop");
		pide("EMPRESA. Inventario.XXUIUXX.evento.==.test.XXUIUXX.reset.==.true");
		pagina("peticion.==.Escaner QR abrir.XXUIUXX.evento.==.*Pulsación botón lector códigos de barras.XXUIUXX.donde.==.Empresa (inventario_fisico_pantalla)");
		// The scanner was started for a result, so its intent is taken from the results queue.
		Intent lanzado = shadowOf(aa).getNextStartedActivityForResult().intent;
		assertEquals(Escaner_QR.class.getName(), lanzado.getComponent().getClassName());
		// The code comes back with a trailing space.
		shadowOf(aa).receiveResult(lanzado, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8400001 "));
		String js = shadowOf(Ser.mWebView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:pantalla(") && js.contains("8400001"));
		// The trimmed code is kept as the inventory's id, and the page shows it.
		assertEquals("8400001", cli().inv.id);
		String html = pide("EMPRESA. Inventario.XXUIUXX.evento.==.test.XXUIUXX.id.==.8400001.XXUIUXX.id_buscar.==.true");
		// With id_buscar true, the inventory page consults the id as soon as it loads.
		assertTrue(html, html.contains("var id_consul = 'true'") && html.contains("if (id_consul == 'true') id_consultar()"));
	}

	// ---------------------------------------------------------------- Import business data from a text/CSV template

	// The import screen's choices: database Fuente, its table Clientes, Codigo as the key and Nombre as the name
	private static String importar_de_Fuente(String tabla, String clave, String nombre) {
		// Every import setting is a variable named importar__ followed by its path.
		String v = "EMPRESA. Importar. Variable Valor.XXUIUXX.evento.==.test.XXUIUXX.variable.==.importar__";
		// Order matters: first the source database, then its table for the target, then the key
		// column and the name column.
		pide(v + "bd.XXUIUXX.valor.==.Fuente");
		pide(v + tabla + ".XXUIUXX.valor.==.Clientes");
		pide(v + tabla + "__" + clave + ".XXUIUXX.valor.==.Codigo");
		return pide(v + tabla + "__" + nombre + ".XXUIUXX.valor.==.Nombre");
	}

	@Test
	public void importar_clientes_de_una_bd() {
		bd_generica_con_clientes("Fuente");
		sql("INSERT INTO tabla_1 VALUES ('C1', 'Ana'), ('C2', 'Luis')");
		empresa_crear("Shop");
		// A customer that already exists, to see whether the import removes it.
		sql("INSERT INTO Customers (sys_id, company_name) VALUES ('x', 'Vieja')");
		String html = pide("EMPRESA. Importar. Pantalla config.XXUIUXX.evento.==.test");
		assertTrue(html, html.contains("<option value='Fuente'>Fuente</option>"));
		html = importar_de_Fuente("Customers", "record_id", "company_name");
		assertTrue(html, html.contains("<option value='Nombre' selected>Nombre</option>"));
		// The import answers ALERTA:OK on success.
		String ret = pide("EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.Customers");
		assertEquals("ALERTA:OK", ret);
		// Both source rows are imported and the old row is gone: 2 rows, with C2 named Luis.
		assertEquals("2", dato("SELECT count(*) FROM Customers"));
		assertEquals("Luis", dato("SELECT company_name FROM Customers WHERE record_id='C2'"));
	}

	@Test
	public void codigos_repetidos_no_importan_nada() {
		bd_generica_con_clientes("Fuente");
		// Both source rows have code C1.
		sql("INSERT INTO tabla_1 VALUES ('C1', 'Ana'), ('C1', 'Luis')");
		empresa_crear("Shop");
		sql("INSERT INTO Customers (sys_id, company_name) VALUES ('x', 'Vieja')");
		importar_de_Fuente("Customers", "record_id", "company_name");
		pide("EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.Customers");
		// With repeated codes nothing is imported and the old customer stays.
		assertEquals("Vieja", dato("SELECT company_name FROM Customers"));
		assertEquals("1", dato("SELECT count(*) FROM Customers"));
		// The source database is detached again
		Cursor c = Ser.bd.sql_res(p(), "PRAGMA database_list");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void importar_sin_campos_escogidos_no_borra_los_clientes() {
		bd_generica_con_clientes("Fuente");
		sql("INSERT INTO tabla_1 VALUES ('C1', 'Ana')");
		empresa_crear("Shop");
		sql("INSERT INTO Customers (sys_id, company_name) VALUES ('x', 'Vieja')");
		String v = "EMPRESA. Importar. Variable Valor.XXUIUXX.evento.==.test.XXUIUXX.variable.==.importar__";
		pide(v + "bd.XXUIUXX.valor.==.Fuente");
		pide(v + "Customers.XXUIUXX.valor.==.Clientes");
		// No key or name column was chosen, so the import leaves the existing customer.
		pide("EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.Customers");
		assertEquals("Vieja", dato("SELECT company_name FROM Customers"));
		assertEquals("1", dato("SELECT count(*) FROM Customers"));
	}

	@Test
	public void importar_articulos_deja_los_clientes() {
		bd_generica_con_clientes("Fuente");
		sql("INSERT INTO tabla_1 VALUES ('R1', 'Tornillo'), ('R2', 'Tuerca')");
		empresa_crear("Shop");
		sql("INSERT INTO Customers (sys_id, company_name) VALUES ('x', 'Vieja')");
		// Articles come from the same source table, with Codigo as item_id and Nombre as
		// description.
		importar_de_Fuente("Items", "item_id", "description");
		assertEquals("ALERTA:OK", pide("EMPRESA. Importar. Tabla importar datos.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.Items"));
		assertEquals("Tuerca", dato("SELECT description FROM Items WHERE item_id='R2'"));
		// Importing articles leaves the customers untouched.
		assertEquals("Vieja", dato("SELECT company_name FROM Customers"));
	}

	@Test
	public void plantilla_de_ajustes_escrita_y_usada() throws Exception {
		bd_generica_con_clientes("Fuente");
		empresa_crear("Shop");
		pide("EMPRESA. Importar. Pantalla config.XXUIUXX.evento.==.test");
		// The config screen writes this template file.
		File txt = new File(Environment.getExternalStorageDirectory(), "Easy_Database/Files/ed_business_fields.txt");
		String plantilla = new String(java.nio.file.Files.readAllBytes(txt.toPath()));
		// Each line is a setting's name, a semicolon and its value, empty at first.
		assertTrue(plantilla, plantilla.startsWith("importar__bd;\n") && plantilla.contains("importar__Customers;\n") && plantilla.contains("importar__Customers__company_name;\n"));
		FileWriter w = new FileWriter(txt);
		// Fills in the source database and its Clientes table after the semicolons.
		w.write(plantilla.replace("importar__bd;", "importar__bd;Fuente").replace("importar__Customers;", "importar__Customers;Clientes"));
		w.close();
		String html = pide("EMPRESA. Plantilla CSV usar.XXUIUXX.evento.==.*Pulsación botón PLANTILLA CSV USAR");
		// Using the template stores its values in the business database's sys_Memo.
		assertEquals("Fuente", dato("SELECT valor FROM sys_Memo WHERE variable='importar__bd'"));
		// The page shows the values from the template selected.
		assertTrue(html, html.contains("<option value='Fuente' selected>") && html.contains("<option value='Clientes' selected>"));
	}
}
