/*
 * Exercises the search and results flows end to end by sending request strings through the shared
 * test harness, then checking the returned HTML or JavaScript, the client state reached through
 * cli(), and table contents read back with col. Every test seeds a table with the given names
 * through gente, whose returned id is spliced into later requests. Several steps depend on state
 * left by earlier requests in the same test, above all the current results list that replace,
 * copy, move and paging act on. Requests are key/value pairs with .==. between key and value and
 * .XXUIUXX. between pairs.
 */
package com.selvaria.easy_database;

import static com.selvaria.easy_database.RegistrosTest.col;
import static com.selvaria.easy_database.RegistrosTest.gente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Búsqueda sencilla, búsquedas avanzadas, ver resultados, reemplazar, copiar y mover resultados. */
public class BuscarTest extends Base {

	/** Los resultados de la tabla t (todas sus filas), como los pide el botón de una tabla. */
	static String ver(String t) {
		// Condition (1) is an SQL expression that is always true; the database id is read from the
		// client when the helper runs, so it targets whichever database is active at that moment.
		return peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.test.XXUIUXX.bd_id.==." + cli().bd_id_activa + ".XXUIUXX.tabla_id.==." + t + ".XXUIUXX.condicion.==.(1).XXUIUXX.donde.==.test");
	}

	@Test
	public void busqueda_sencilla_en_todas_las_bases() {
		// The search text ana is lower case while the names are capitalised, so Ana can only pass
		// through a case-insensitive match, and Mariana matches because ana is a substring of it.
		gente("Ana", "Luis", "Mariana");
		String js = pagina("peticion.==.BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.ana.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("Ana") && js.contains("Mariana") && !js.contains("Luis"));
		// The term must also land in the client's historial memo, the same key the suggestions
		// test later fills by hand.
		assertTrue(cli().g.memo("historial"), cli().g.memo("historial").contains("ana"));
	}

	@Test
	public void ver_resultados_en_listado() {
		String t = gente("Ana", "Luis");
		String html = ver(t);
		assertTrue(html, html.contains("Ana") && html.contains("Luis"));
		// Result counts are kept per navigation level, so the count is read at the index of the
		// current level.
		assertEquals(2, cli().f_res.resultados[cli().f_res.nivel]);
	}

	@Test
	public void reemplazar_texto_en_los_resultados() {
		String t = gente("Ana", "Anabel", "Luis");
		// Replacing acts on the current results, so a listing has to be opened first.
		ver(t);
		String pantalla = peticion("peticion.==.Pantalla reemplazar.XXUIUXX.evento.==.test");
		// The replace screen must offer the table's text field by id and label.
		assertTrue(pantalla, pantalla.contains("<option value='campo_1'>Nombre</option>") && pantalla.contains("3"));
		String html = peticion("peticion.==.Resultados: Texto reemplazar.XXUIUXX.evento.==.test.XXUIUXX.campo_id.==.campo_1.XXUIUXX.texto_buscar.==.Ana.XXUIUXX.texto_reemplazar.==.Eva.XXUIUXX.donde.==.test");
		// Replacement is a substring substitution over all results: Ana becomes Eva and Anabel
		// becomes Evabel, while Luis has no match and is unchanged. ORDER BY rowid fixes the order
		// of the joined string.
		assertEquals("Eva|Evabel|Luis", col("SELECT campo_1 FROM tabla_" + t + " ORDER BY rowid"));
		assertTrue(html, html.contains("Evabel"));
	}

	@Test
	public void mover_resultados_a_otra_tabla() {
		String t = gente("Ana", "Luis");
		// Creating a table leaves its id in editar_tabla_id; the field added next goes to that
		// table, since campo_1 is later read from it.
		peticion("peticion.==.Tabla nueva crear.XXUIUXX.evento.==.test.XXUIUXX.tabla_pre.==.Otra");
		String otra = cli().editar_tabla_id;
		peticion("peticion.==.Campo anadir.XXUIUXX.evento.==.test.XXUIUXX.presentador.==.Nombre.XXUIUXX.tipo.==.texto.XXUIUXX.modo.==.0");
		// %3D is the URL-encoded equals sign, so the condition is campo_1='Ana' and only Ana is in
		// the results.
		peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t + ".XXUIUXX.condicion.==.(campo_1%3D'Ana').XXUIUXX.donde.==.test");
		// In mover mode the selected rows leave the source: afterwards the new table holds only
		// Ana and the source keeps only Luis.
		peticion("peticion.==.Resultados copiar mover a tabla.XXUIUXX.evento.==.test.XXUIUXX.modo.==.mover.XXUIUXX.tabla_id.==." + otra + ".XXUIUXX.donde.==.test");
		assertEquals("Ana", col("SELECT campo_1 FROM tabla_" + otra));
		assertEquals("Luis", col("SELECT campo_1 FROM tabla_" + t));
	}
	@Test
	public void buscar_sin_resultados_en_una_tabla_y_sugerencias() {
		String t = gente("Ana", "Luis");
		String nada = peticion("peticion.==.BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.zzz.XXUIUXX.modo.==.bd_activa.XXUIUXX.donde.==.test");
		// The check accepts either the no-results screen or an echo of the term, so it holds
		// whichever one is shown.
		assertTrue(nada, nada.contains("Resultados (pantalla_sin_resultados)") || nada.contains("zzz"));
		assertFalse(nada, nada.contains("Ana"));
		// reset true opens the table's search form afresh, and the request also makes t the active
		// table, as the assertion after it requires.
		String buscador = peticion("peticion.==.Tabla buscar.XXUIUXX.evento.==.test.XXUIUXX.bd_id.==." + cli().bd_id_activa + ".XXUIUXX.tabla_id.==." + t + ".XXUIUXX.reset.==.true.XXUIUXX.donde.==.test");
		assertTrue(buscador, buscador.contains("texto_buscar"));
		assertEquals(t, cli().tabla_id_activa);
		assertTrue(peticion("peticion.==.Pantalla buscador.XXUIUXX.evento.==.test").contains("texto_buscar"));
		// Two history entries, each preceded by ####, are written directly so the suggestions
		// below have known input.
		cli().g.memo_in("historial", "####Ana####Luis");
		String sug = peticion("peticion.==.Sugerencias texto buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.lu");
		// The prefix lu must offer Luis only; Ana is in the history too but must not appear.
		assertTrue(sug, sug.contains("Luis") && !sug.contains("Ana"));
		// Table names are searched as well: gen must find the Gente table that gente created.
		String tablas = peticion("peticion.==.Tablas buscar.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.gen.XXUIUXX.punt.==.0");
		assertTrue(tablas, tablas.contains("Gente"));
	}

	@Test
	public void busqueda_avanzada_guardada() {
		String t = gente("Ana", "Luis", "Mariana");
		// The advanced-search form is filled one variable per request, in the form's order: table,
		// then a field of that table, then comparison and value.
		String form = "peticion.==.BA. Pantalla form.XXUIUXX.evento.==.test";
		peticion(form + ".XXUIUXX.reset.==.true");
		peticion(form + ".XXUIUXX.variable.==.select_tabla_id.XXUIUXX.valor.==." + t);
		// The field value packs id, type and label separated by commas.
		peticion(form + ".XXUIUXX.variable.==.select_campo_datos.XXUIUXX.valor.==.campo_1,texto,Nombre");
		peticion(form + ".XXUIUXX.variable.==.select_condicion_texto.XXUIUXX.valor.==. like ");
		peticion(form + ".XXUIUXX.variable.==.input_valor_texto.XXUIUXX.valor.==.ana");
		peticion("peticion.==.BA. Guardar.XXUIUXX.evento.==.test.XXUIUXX.valor.==.Con ana");
		// The saved search is found by its name; col gives an empty string when no row matches, so
		// a non-empty rowid proves it was stored, and that rowid is passed later as ba_id.
		String id = col("SELECT rowid FROM busquedas WHERE presentador=?", "Con ana");
		assertFalse(id.isEmpty());
		// El mismo nombre otra vez se avisa y no se guarda
		String otra = peticion("peticion.==.Busqueda avanzada. Presentador set.XXUIUXX.evento.==.test.XXUIUXX.valor.==.Con ana");
		assertTrue(otra, otra.startsWith("JS: dialogo_mensaje_mostrar") && otra.contains("Con ana"));
		// col would join two rowids with |, so an unchanged single id also proves the rejected
		// duplicate added no row.
		assertEquals(id, col("SELECT rowid FROM busquedas WHERE presentador=?", "Con ana"));
		String listado = peticion("peticion.==.BA. Pantalla listado.XXUIUXX.evento.==.test");
		assertTrue(listado, listado.contains("Con ana"));
		String html = peticion("peticion.==.BA. Buscar.XXUIUXX.evento.==.test.XXUIUXX.ba_id.==." + id);
		// Running the saved like-ana search returns Ana and Mariana, hence the count of 2.
		assertTrue(html, html.contains("Mariana") && !html.contains("Luis"));
		assertEquals(2, cli().f_res.resultados[cli().f_res.nivel]);
		// Quitar la única condición deja la búsqueda sin condición
		peticion("peticion.==.Condicion modular quitar.XXUIUXX.evento.==.test.XXUIUXX.cual.==.0");
		// Index 0 is the only condition; once removed, the stored condition reads back as an empty
		// string.
		assertEquals("", col("SELECT condicion FROM busquedas WHERE rowid=?", id));
		// Deleting goes through a confirmation: this request only asks, and the row goes away only
		// after the confirm-yes request.
		String js = pagina("peticion.==.BA. BA borrar.XXUIUXX.evento.==.test");
		assertTrue(js, js.contains("dialogo_confirmar_mostrar"));
		pagina("peticion.==.DIALOGOS. Dialogo confirmar SI.XXUIUXX.evento.==.test");
		assertEquals("", col("SELECT rowid FROM busquedas WHERE presentador=?", "Con ana"));
	}

	@Test
	public void paginas_rejilla_columnas_y_visor() {
		// Twenty names Pa to Pt, from 'a' plus 0 through 19, overflow a page of 15, so the listing
		// splits into 1-15 and 16-20.
		String[] n = new String[20];
		for (int i = 0; i < 20; i++) n[i] = "P" + (char) ('a' + i);
		String t = gente(n);
		assertTrue(ver(t).contains("(1-15)"));
		String pag = peticion("peticion.==.Resultados pagina.XXUIUXX.evento.==.test.XXUIUXX.dire.==.1");
		// The second page must hold Pt and not Pa; >Pa< is matched with its tag brackets so Pa
		// inside other text does not count.
		assertTrue(pag, pag.contains("(16-20)") && pag.contains("Pt") && !pag.contains(">Pa<"));
		String ir = peticion("peticion.==.RESULTADOS. Dialogo ir a listado.XXUIUXX.evento.==.test");
		assertTrue(ir, ir.contains("dialogo_ir_a_resultados") && ir.contains("fg_ir_a(15)"));
		// The json value holds a string that is itself JSON, hence the double escaping; it marks
		// campo_2 as shown in listings, which the next line reads from the table's _des table.
		peticion("peticion.==.Resultados campos ver.XXUIUXX.evento.==.test.XXUIUXX.json.==.{\"campos_verdes\":\"[{\\\"campo_2\\\":\\\"true\\\"}]\"}");
		assertEquals("true", col("SELECT listado FROM tabla_" + t + "_des WHERE campo_id='campo_2'"));
		String campos = peticion("peticion.==.Pantalla resultados campos.XXUIUXX.evento.==.test");
		assertTrue(campos, campos.contains("Edad"));
		String rejilla = peticion("peticion.==.Visor listado resultados.XXUIUXX.evento.==.test.XXUIUXX.visor.==.rejilla");
		assertEquals("rejilla", cli().f_res.visor_listado[cli().f_res.nivel]);
		assertTrue(rejilla, rejilla.length() > 0);
		// The grid pages by 50 rows: one step forward must add exactly 50 to the stored offset of
		// the current level.
		int antes = cli().f_res.listado_punt[cli().f_res.nivel];
		peticion("peticion.==.Resultados rejilla pagina.XXUIUXX.evento.==.test.XXUIUXX.dire.==.1");
		assertEquals(antes + 50, cli().f_res.listado_punt[cli().f_res.nivel]);
	}

	@Test
	public void siguiente_en_el_ultimo_registro_se_queda_en_el() {
		String t = gente("Ana", "Luis");
		// After opening record 1, one forward step reaches Luis; a second step, sent as a swipe
		// gesture, must stay on the last record, id 2, instead of moving past it.
		RegistrosTest.registro(t, "1");
		assertTrue(peticion("peticion.==.Resultados pagina.XXUIUXX.evento.==.test.XXUIUXX.dire.==.1").contains("Luis"));
		String html = peticion("peticion.==.Resultados pagina.XXUIUXX.evento.==.*Gesto deslizar.XXUIUXX.dire.==.1");
		assertTrue(html, html.contains("Luis"));
		assertEquals("2", cli().f_res.reg_id[cli().f_res.nivel]);
	}

	@Test
	public void resultados_a_una_tabla_nueva() {
		String t = gente("Ana", "Luis");
		peticion("peticion.==.Resultados: Ver.XXUIUXX.evento.==.test.XXUIUXX.tabla_id.==." + t + ".XXUIUXX.condicion.==.(campo_1%3D'Luis').XXUIUXX.donde.==.test");
		// Only Luis is in the results; sending them to a new table named Solo Luis copies that row
		// and, unlike move mode, leaves both rows in the source.
		peticion("peticion.==.Resultados a tabla nueva.XXUIUXX.evento.==.test.XXUIUXX.variable.==.tabla_nombre.XXUIUXX.valor.==.Solo Luis");
		String nueva = col("SELECT tabla_id FROM tablas WHERE presentador=?", "Solo Luis");
		assertFalse(nueva.isEmpty());
		assertEquals("Luis", col("SELECT campo_1 FROM tabla_" + nueva));
		assertEquals("Ana|Luis", col("SELECT campo_1 FROM tabla_" + t + " ORDER BY rowid"));
	}

	@Test
	public void buscar_texto_con_apostrofo() {
		gente("O'Brien", "Luis");
		// The apostrophe in the term must not break the search, and the lower-case o'brien must
		// still find O'Brien alone.
		String html = peticion("peticion.==.BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.buscar.==.o'brien.XXUIUXX.modo.==.bd_activa.XXUIUXX.donde.==.test");
		assertTrue(html, html.contains("Brien") && !html.contains("Luis"));
	}

	@Test
	public void busqueda_avanzada_volver_al_campo_en_blanco() {
		String t = gente("Ana");
		String form = "peticion.==.BA. Pantalla form.XXUIUXX.evento.==.test";
		peticion(form + ".XXUIUXX.reset.==.true");
		peticion(form + ".XXUIUXX.variable.==.select_tabla_id.XXUIUXX.valor.==." + t);
		peticion(form + ".XXUIUXX.variable.==.select_campo_datos.XXUIUXX.valor.==.campo_1,texto,Nombre");
		// An empty value for the field selector must clear the chosen field id and redraw the form
		// with the selector.
		String html = peticion(form + ".XXUIUXX.variable.==.select_campo_datos.XXUIUXX.valor.==.");
		assertTrue(html, html.contains("select_campo_datos"));
		assertEquals("", cli().f_ba.campo_id);
	}
}
