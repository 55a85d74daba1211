/*
 * Checks that starting the app loads the base page into the WebView, and that a start-screen
 * request through the page's bridge answers with a script.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class ArranqueTest extends Base {

	@Test
	public void arranque_carga_la_pagina_basica() {
		String html = shadowOf(Ser.mWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("pantalla_html"));
	}

	@Test
	public void pantalla_inicio_por_el_puente() {
		String js = pagina("peticion.==.Pantalla inicio.XXUIUXX.evento.==.test");
		assertTrue(js, js.startsWith("javascript:"));
	}
}
