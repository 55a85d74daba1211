package com.selvaria.easy_database;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does (A, then AA) and sends requests the way the page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	AA aa;

	@Before
	public void arrancar() {
		aa = Robolectric.buildActivity(AA.class).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request of the app's own WebView: the page's script calls the JsDevice bridge. */
	String pagina(String variables) {
		new Device().new JavascriptInterface().JsPeticion_cliente_local(variables);
		idle();
		return shadowOf(Ser.mWebView).getLastLoadedUrl();
	}

	/** A request as SO receives it; returns the screen's HTML. */
	static String peticion(String variables) {
		P p = new P("*test", "Usuario", "", "", "");
		p.pd.variables = variables;
		return new SO().peticion(p);
	}

	static Cli cli() {
		return Ser.cli[0];
	}
}
