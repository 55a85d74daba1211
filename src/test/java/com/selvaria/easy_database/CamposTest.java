/*
 * Covers field management for a table: adding fields, choosing them in dialogs, number and date
 * formats, option flags, suggestions, type changes, emptying, moving, copying, deleting, and
 * calculated fields with their formula editor. Tests build a database and table with bd_nueva and
 * tabla, and many later requests name no field, acting on the one whose settings screen ajustes
 * opened last. Checks read tabla_1, the data, and tabla_1_des, one row describing each field,
 * through valores, which ends each row with ;. The formula tests call the page's JavaScript bridge
 * directly and answer its number dialog through Robolectric shadows.
 */
package com.selvaria.easy_database;

import static com.selvaria.easy_database.TablasTest.sql;
import static com.selvaria.easy_database.TablasTest.tabla;
import static com.selvaria.easy_database.TablasTest.valores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CamposTest extends Base {

	static String anadir(String nombre, String tipo) {
		// Adds a field as the add-field button does, with modo 0 and sel_valores set to a single
		// dash.
		return peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.*Pulsación botón CAMPO AÑADIR.XXUIUXX.presentador.==." + nombre + ".XXUIUXX.modo.==.0.XXUIUXX.tipo.==." + tipo + ".XXUIUXX.sel_valores.==.-.XXUIUXX.donde.==.Campos (pantalla_campo_anadir)");
	}

	/** The field's settings screen, opened from the fields list. */
	static String ajustes(String campo_id) {
		return peticion("peticion.==.Pantalla campo ajustes.XXUIUXX.evento.==.Pulsación botón CAMPO AJUSTES.XXUIUXX.campo_id.==." + campo_id + ".XXUIUXX.donde.==.Campos (pantalla_campos_listado)");
	}

	@Test
	public void anadir_campos_y_listado() {
		bd_nueva("Stock");
		tabla("Clientes");
		String js = pagina("peticion.==.Pantalla campo anadir.XXUIUXX.evento.==.*Pulsación botón AÑADIR CAMPO.XXUIUXX.donde.==.Campos (pantalla_campos_listado)");
		// The add screen must hold the name input and offer real among the types.
		assertTrue(js, js.contains("campo_pre") && js.contains("<option value='real'>"));
		String html = anadir("Nombre", "texto");
		assertTrue(html, html.contains("Nombre") && html.contains("mover_1"));
		html = peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.*Pulsación botón CAMPO AÑADIR.XXUIUXX.presentador.==.Precio.XXUIUXX.modo.==.1.XXUIUXX.tipo.==.real.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("campo_anadir(1)"));
		// Fields get ids campo_1, campo_2 in order of creation; listado comes out true for the
		// modo 0 field and false for the modo 1 field.
		assertEquals("campo_1|Nombre|texto|true;campo_2|Precio|real|false;", valores("SELECT campo_id||'|'||presentador||'|'||tipo||'|'||listado FROM tabla_1_des ORDER BY pos"));
		// Each field is also a real column whose SQLite type follows the field type: texto becomes
		// TEXT and real becomes REAL.
		assertEquals("TEXT;REAL;", valores("SELECT type FROM pragma_table_info('tabla_1') WHERE name LIKE 'campo_%'"));
		html = peticion("peticion.==.Pantalla campos listado.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		// The listing offers numbered positions, starting at 1, for moving fields.
		assertTrue(html.contains("Nombre") && html.contains("Precio") && html.contains("<option value='1'>1</option>"));
		// The same name again
		assertTrue(anadir("Precio", "texto").startsWith("ALERTA:"));
		// The duplicate name must leave the field count at two.
		assertEquals("2;", valores("SELECT count(*) FROM tabla_1_des"));
	}

	@Test
	public void dialogos_para_escoger_campos() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		// A table's results, then its PDF QR button
		peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==.1.XXUIUXX.donde.==.test");
		// The single-field chooser is a JavaScript dialog listing the table's fields, and its
		// choice is sent back as campo_qr.
		String js = pagina("peticion.==.Dialogo campo escoger.XXUIUXX.evento.==.Pulsación botón PDF QR.XXUIUXX.caso.==.Campo QR.XXUIUXX.donde.==.PDF (pantalla_PDF_ajustes)");
		assertTrue(js, js.startsWith("javascript:fg_dialogo_varios(") && js.contains("Ciudad") && js.contains("campo_qr.==."));
		// campos_escogidos lists field ids wrapped in semicolons; only campo_2 is chosen, so
		// Ciudad is drawn on and Nombre off.
		String html = peticion("peticion.==.Dialogo campos escoger.XXUIUXX.evento.==.test.XXUIUXX.peticion_sig.==.Pantalla tabla clonar ajustes.XXUIUXX.tabla_id.==.1.XXUIUXX.campos_escogidos.==.;campo_2;.XXUIUXX.variable.==.tabla_clonar_campos.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("class='dato_off' id='campo_pre_1'>Nombre") && html.contains("class='dato_on' id='campo_pre_2'>Ciudad"));
		// An unknown table id gives an empty response rather than a dialog.
		html = peticion("peticion.==.Dialogo campos escoger.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==.9.XXUIUXX.donde.==.test");
		assertEquals("", html);
	}

	@Test
	public void decimales_y_moneda_de_un_numero() {
		bd_nueva("Stock");
		tabla("Articulos");
		anadir("Precio", "real");
		// The raw value has four decimals so that rounding can be seen.
		sql("INSERT INTO tabla_1 (campo_1) VALUES (1.2345)");
		String html = ajustes("campo_1");
		assertTrue(html, html.contains("campo_numero_decimales_select") && html.contains("campo_numero_moneda_select"));
		// Choosing 2 decimals rewrites the stored data, not only its display: 1.2345 becomes 1.23.
		html = pagina("peticion.==.Select tratar.XXUIUXX.evento.==.*Select campo_numero_decimales_select.XXUIUXX.caso.==.Campo ajustes.XXUIUXX.variable.==.campo_numero_decimales_select.XXUIUXX.valor.==.2.XXUIUXX.donde.==.G (select_constructor)");
		assertTrue(html, html.contains("<option value='2' selected>"));
		assertEquals("1.23;", valores("SELECT campo_1 FROM tabla_1"));
		peticion("peticion.==.Select tratar.XXUIUXX.caso.==.Campo ajustes.XXUIUXX.variable.==.campo_numero_moneda_select.XXUIUXX.valor.==.EUR.XXUIUXX.donde.==.test");
		// Both settings are kept together as one JSON object in the field's formato column.
		assertEquals("{\"numero_decimales\":\"2\",\"numero_moneda\":\"EUR\"};", valores("SELECT formato FROM tabla_1_des"));
	}

	@Test
	public void opciones_sugerencias_valores_y_formato_de_fecha() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Apodo");
		ajustes("campo_1");
		// After one press of the Buscar option, buscar reads false while listado stays true.
		String html = peticion("peticion.==.Campo ajuste opcion.XXUIUXX.evento.==.*Pulsación botón Buscar.XXUIUXX.id.==.chkBuscar.XXUIUXX.men.==.Buscar.XXUIUXX.donde.==.test");
		assertEquals("false|true;", valores("SELECT buscar||'|'||listado FROM tabla_1_des WHERE campo_id='campo_1'"));
		assertTrue(html.contains("Campos (pantalla_campo_ajustes)"));
		// Suggestions first point at campo_2 of table 1; saving with campo_sug then sets the
		// suggestion field to campo_1.
		peticion("peticion.==.Campo ajuste sugerencias.XXUIUXX.sug.==.true.XXUIUXX.sug_tabla_id.==.1.XXUIUXX.sug_campo_id.==.campo_2.XXUIUXX.donde.==.test");
		assertEquals("true|1|campo_2;", valores("SELECT sug||'|'||sug_tabla||'|'||sug_campo FROM tabla_1_des WHERE campo_id='campo_1'"));
		peticion("peticion.==.CAMPO: Sugerencias guardar.XXUIUXX.campo_sug.==.campo_1.XXUIUXX.donde.==.test");
		assertEquals("campo_1;", valores("SELECT sug_campo FROM tabla_1_des WHERE campo_id='campo_1'"));
		// The option list is stored as sent, a comma list, in varios of the field named by
		// campo_id, and the redrawn screen shows that field.
		html = peticion("peticion.==.Guardar valores select.XXUIUXX.sel_valores.==.si,no.XXUIUXX.campo_id.==.campo_2.XXUIUXX.donde.==.test");
		assertEquals("si,no;", valores("SELECT varios FROM tabla_1_des WHERE campo_id='campo_2'"));
		assertTrue(html.contains("Apodo"));
		// The date format code is stored as sent in the client memo.
		peticion("peticion.==.Fecha formato.XXUIUXX.formato.==.312.XXUIUXX.donde.==.test");
		assertEquals("312", cli().g.memo("cf_formato_fecha_tipo"));
	}

	@Test
	public void cambiar_el_tipo_de_un_campo() {
		bd_nueva("Stock");
		tabla("Articulos", "Unidades", "Nota", "Talla", "Alta");
		// The second row has empty text and date, so each conversion also meets blank cells.
		sql("INSERT INTO tabla_1 (campo_1, campo_2, campo_3, campo_4) VALUES ('3', 'abc', 'M', '25/12/2020'), ('7', '', 'L', '')");
		ajustes("campo_1");
		// The pencil on the current type must lead to the type-change screen.
		String html = peticion("peticion.==.Pantalla campo tipo.XXUIUXX.evento.==.Pulsación icono lápiz CAMPO TIPO CAMBIO.XXUIUXX.campo_tipo.==.texto.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("Campo tipo cambiar"));
		// Changing campo_1 from texto to entero alters both its description and its SQLite column
		// type, while the values of other columns stay with their rows.
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.entero.XXUIUXX.fecha_formato.==.-.XXUIUXX.evento.==.*Pulsación botón CAMBIAR TIPO DEL CAMPO.XXUIUXX.donde.==.test");
		assertEquals("entero;", valores("SELECT tipo FROM tabla_1_des WHERE campo_id='campo_1'"));
		assertEquals("INTEGER;", valores("SELECT type FROM pragma_table_info('tabla_1') WHERE name='campo_1'"));
		assertEquals("3|M;7|L;", valores("SELECT campo_1||'|'||campo_3 FROM tabla_1 ORDER BY campo_1"));
		// Text that is no number stays text, its record marked
		ajustes("campo_2");
		// abc cannot become an integer, so the field stays texto and that row's sys_eti is set to
		// error, and no background process is left running.
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.entero.XXUIUXX.fecha_formato.==.-.XXUIUXX.donde.==.test");
		assertEquals("texto;", valores("SELECT tipo FROM tabla_1_des WHERE campo_id='campo_2'"));
		assertEquals("error;", valores("SELECT sys_eti FROM tabla_1 WHERE campo_2='abc'"));
		assertEquals(0, cli().proceso.proceso_en_curso ? 1 : 0);
		ajustes("campo_3");
		// Converting to select builds the option list from the values present, here M,L in row
		// order.
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.select.XXUIUXX.fecha_formato.==.-.XXUIUXX.donde.==.test");
		assertEquals("select|M,L;", valores("SELECT tipo||'|'||varios FROM tabla_1_des WHERE campo_id='campo_3'"));
		ajustes("campo_4");
		// With format 222 the text 25/12/2020 becomes a count of seconds; times 1000 for Calendar
		// it must give 25 December 2020, Calendar counting months from 0 so December is 11.
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.fecha.XXUIUXX.fecha_formato.==.222.XXUIUXX.donde.==.test");
		assertEquals("fecha;", valores("SELECT tipo FROM tabla_1_des WHERE campo_id='campo_4'"));
		long segundos = Long.parseLong(valores("SELECT campo_4 FROM tabla_1 WHERE campo_1=3").replace(";", ""));
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(segundos * 1000);
		assertEquals(2020, c.get(java.util.Calendar.YEAR));
		assertEquals(11, c.get(java.util.Calendar.MONTH));
		assertEquals(25, c.get(java.util.Calendar.DAY_OF_MONTH));
	}

	@Test
	public void una_fecha_vacia_sigue_vacia_al_pasar_a_texto() {
		pagina_cargada();	// the first run stores the date formats
		bd_nueva("Stock");
		tabla("Articulos", "Alta");
		// The date format is set before the field becomes a date.
		peticion("peticion.==.Fecha formato.XXUIUXX.formato.==.222.XXUIUXX.donde.==.test");
		sql("INSERT INTO tabla_1 (campo_1) VALUES ('25/12/2020'), ('')");
		ajustes("campo_1");
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.fecha.XXUIUXX.fecha_formato.==.222.XXUIUXX.donde.==.test");
		assertEquals("fecha;", valores("SELECT tipo FROM tabla_1_des WHERE campo_id='campo_1'"));
		ajustes("campo_1");
		// Back to texto, the date reads 25/12/2020 again and the empty cell stays empty instead of
		// turning into a date.
		peticion("peticion.==.Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.texto.XXUIUXX.fecha_formato.==.-.XXUIUXX.donde.==.test");
		assertEquals("texto;", valores("SELECT tipo FROM tabla_1_des WHERE campo_id='campo_1'"));
		assertEquals("25/12/2020;;", valores("SELECT campo_1 FROM tabla_1 ORDER BY rowid"));
	}

	@Test
	public void vaciar_un_campo() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad");
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES ('Ana', 'Lugo'), ('Luis', 'Vigo')");
		ajustes("campo_2");
		// The same request is sent twice: the first only shows the confirmation, and the field's
		// values are cleared by the second, the other column untouched.
		String vaciar = "peticion.==.Campo vaciar.XXUIUXX.evento.==.*Pulsación botón <b>SI</b> CONFIRMAR CAMPO VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.test";
		String js = pagina(vaciar);
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		assertEquals("Lugo;Vigo;", valores("SELECT campo_2 FROM tabla_1 ORDER BY campo_1"));
		pagina(vaciar);
		assertEquals("Ana|;Luis|;", valores("SELECT campo_1||'|'||campo_2 FROM tabla_1 ORDER BY campo_1"));
	}

	@Test
	public void borrar_mover_copiar_y_pegar() {
		bd_nueva("Stock");
		tabla("Clientes", "Nombre", "Ciudad", "Nota");
		sql("INSERT INTO tabla_1 (campo_1, campo_2, campo_3) VALUES ('Ana', 'Lugo', 'x')");
		// Moving campo_3 to destination 1 puts it first and shifts the others down; the redrawn
		// list shows Nota before Nombre.
		String html = peticion("peticion.==.Campo mover.XXUIUXX.evento.==.Pulsación select CAMPO POSICION.XXUIUXX.campo_id.==.campo_3.XXUIUXX.destino.==.1.XXUIUXX.donde.==.test");
		assertEquals("campo_3;campo_1;campo_2;", valores("SELECT campo_id FROM tabla_1_des ORDER BY pos"));
		assertTrue(html.indexOf("Nota") < html.indexOf("Nombre"));
		// Destination 3 puts it back at the end.
		peticion("peticion.==.Campo mover.XXUIUXX.campo_id.==.campo_3.XXUIUXX.destino.==.3.XXUIUXX.donde.==.test");
		assertEquals("campo_1;campo_2;campo_3;", valores("SELECT campo_id FROM tabla_1_des ORDER BY pos"));
		ajustes("campo_1");
		html = peticion("peticion.==.Pantalla campo copiar y pegar.XXUIUXX.evento.==.Pulsación COPIAR.XXUIUXX.donde.==.test");
		// The copy screen offers every other field as a target, never the source campo_1.
		assertTrue(html, html.contains("<option value='campo_3'>Nota</option>") && !html.contains("<option value='campo_1'>"));
		// Añadir al final appends the copied Ana to x, giving xAna; Reemplazar then overwrites
		// Lugo with Ana.
		peticion("peticion.==.Campo pegar.XXUIUXX.evento.==.*Pulsación botón Añadir al final.XXUIUXX.accion.==.Añadir al final.XXUIUXX.campo_id_destino.==.campo_3.XXUIUXX.donde.==.test");
		peticion("peticion.==.Campo pegar.XXUIUXX.accion.==.Reemplazar.XXUIUXX.campo_id_destino.==.campo_2.XXUIUXX.donde.==.test");
		assertEquals("Ana|Ana|xAna;", valores("SELECT campo_1||'|'||campo_2||'|'||campo_3 FROM tabla_1"));
		String borrar = "peticion.==.Campo borrar.XXUIUXX.evento.==.*Pulsación botón CAMPO BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==.test";
		// Deleting takes two calls too: the first returns an empty response and keeps usar true;
		// the second sets usar false, empties the column's data and redraws the list without
		// Nombre, while the field's row stays in tabla_1_des.
		assertEquals("", peticion(borrar));
		assertEquals("true;", valores("SELECT usar FROM tabla_1_des WHERE campo_id='campo_1'"));
		html = peticion(borrar);
		assertEquals("false;", valores("SELECT usar FROM tabla_1_des WHERE campo_id='campo_1'"));
		assertEquals(";", valores("SELECT campo_1 FROM tabla_1"));
		assertTrue(html.contains("Ciudad") && !html.contains("Nombre"));
	}

	@Test
	public void campo_calculado_y_recalcular() {
		bd_nueva("Stock");
		tabla("Lineas");
		anadir("Precio", "real");
		anadir("Unidades", "real");
		anadir("Total", "real");
		// Rows (2.5, 4) and (10, 3) are meant to give totals 10 and 30 once the formula Precio *
		// Unidades is applied.
		sql("INSERT INTO tabla_1 (campo_1, campo_2) VALUES (2.5, 4), (10, 3)");
		ajustes("campo_3");
		// chkCalculado turns the calculated option on for campo_3.
		peticion("peticion.==.Campo ajuste opcion.XXUIUXX.evento.==.*Pulsación botón calculado.XXUIUXX.id.==.chkCalculado.XXUIUXX.donde.==.test");
		assertEquals("true;", valores("SELECT calculado FROM tabla_1_des WHERE campo_id='campo_3'"));
		String html = peticion("peticion.==.Campo modificar contenido.XXUIUXX.evento.==.Pulsación botón CAMPO MODIFICAR CONTENIDO.XXUIUXX.donde.==.test");
		// The editor page calls the bridge's JsFormula and lists fields with an r prefix on their
		// ids.
		assertTrue(html, html.contains("window.JsCampos.JsFormula(que)") && html.contains("<option value='rcampo_1'>Precio</option>"));
		// The page's buttons: Precio, *, Unidades
		Campos.JavascriptInterface js = new Campos().new JavascriptInterface();
		// Each bridge call appends one token, r plus a field id or s plus a sign, and the formula
		// column stores them each followed by ;.
		js.JsFormula("rcampo_1");
		js.JsFormula("s*");
		js.JsFormula("rcampo_2");
		assertEquals("rcampo_1;s*;rcampo_2;;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_3'"));
		// A complete formula is echoed to the page in green, with field names in place of ids.
		String shown = shadowOf(Ser.mWebView).getLastLoadedUrl();
		assertTrue(shown, shown.contains("fg_id_html(\"formula\", \"<font color='green'><b>Precio * Unidades"));
		// Recalcular fills campo_3 for every row: 2.5 * 4 = 10 and 10 * 3 = 30, so both rows
		// match.
		pagina("peticion.==.Recalcular.XXUIUXX.evento.==.*Pulsación botón Recalcular.XXUIUXX.donde.==.test");
		assertEquals("2;", valores("SELECT count(*) FROM tabla_1 WHERE (campo_1=2.5 AND campo_3=10) OR (campo_1=10 AND campo_3=30)"));
	}

	/** Stock › Lineas with these real fields, the last one made calculated and its formula editor open. */
	void formula_editar(String... campos) {
		bd_nueva("Stock");
		tabla("Lineas");
		// Fields become campo_1 to campo_n in order, so the last one is campo_ plus the count.
		for (String campo : campos) anadir(campo, "real");
		ajustes("campo_" + campos.length);
		peticion("peticion.==.Campo ajuste opcion.XXUIUXX.id.==.chkCalculado.XXUIUXX.donde.==.test");
		peticion("peticion.==.Campo modificar contenido.XXUIUXX.donde.==.test");
	}

	/** Types the value into the number dialog the editor shows, and saves it. */
	static void teclear(String valor) {
		// Takes the most recent dialog, sets its text field and presses the positive button;
		// idle() follows the click so the caller reads the database only after it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(valor);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void formula_con_numero_tras_parentesis() {
		formula_editar("Total");
		Campos.JavascriptInterface js = new Campos().new JavascriptInterface();
		// p( and p) are brackets and n plus digits a number; a number right after an opening
		// bracket must be accepted, and the whole formula is stored.
		for (String t : new String[] {"p(", "n2", "s+", "n3", "p)"}) js.JsFormula(t);
		assertEquals("p(;n2;s+;n3;p);;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_1'"));
	}

	@Test
	public void numero_tecleado_pedido_desde_el_hilo_del_puente() throws InterruptedException {
		formula_editar("Total");
		// The page's "Numero" button: the bridge call comes on a thread of its own
		Thread t = new Thread(() -> new Campos().new JavascriptInterface().JsInput("real"));
		t.start();
		// join waits at most ten seconds; idle() then lets the dialog show so it can be asserted.
		t.join(10000);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		teclear("7");
		// The typed 7 is stored as the token n7.
		assertEquals("n7;;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_1'"));
	}

	@Test
	public void borrar_ultimo_numero_tecleado_y_borrar_formula() {
		formula_editar("Precio", "Total");
		Campos.JavascriptInterface js = new Campos().new JavascriptInterface();
		js.JsFormula("rcampo_1");
		js.JsFormula("s+");
		// A formula that ends in a sign is not kept, and shows in red
		assertEquals("rcampo_1;;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_2'"));
		idle();
		// The typed 2 completes the formula, so all three tokens are now stored.
		js.JsInput("real");
		teclear("2");
		assertEquals("rcampo_1;s+;n2;;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_2'"));
		// Removing the last token leaves Precio + on screen, in red, while the stored formula
		// still ends in n2.
		js.JsFormula_borrar_ultimo();
		String shown = shadowOf(Ser.mWebView).getLastLoadedUrl();
		assertTrue(shown, shown.contains("<font color='red'><b>Precio + "));
		assertEquals("rcampo_1;s+;n2;;", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_2'"));
		// Clearing empties both the formula column and the page's formula area.
		js.JsFormula_borrar();
		assertEquals(";", valores("SELECT formula FROM tabla_1_des WHERE campo_id='campo_2'"));
		assertEquals("javascript:fg_id_html(\"formula\", \"\")", shadowOf(Ser.mWebView).getLastLoadedUrl());
	}
}
