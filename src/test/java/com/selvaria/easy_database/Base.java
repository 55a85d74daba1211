package com.selvaria.easy_database;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts the app as Android does (A, then AA) and sends requests the way the page does. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Base.Guion.class)
public abstract class Base {

	AA aa;

	@Before
	public void arrancar() {
		// A new process: no user database is open yet (the last test's files are gone).
		java.util.Arrays.fill(BD.db, null);
		java.util.Arrays.fill(BD.db_open, null);
		BD_SYS.db = null;
		BD_SYS.db_open = null;
		Ser.noticias_leyendo_servidor = false;
		Ser.error_enviando = false;
		// Config keeps the shared storage path of the first start in this JVM: every start gets that folder, empty.
		java.io.File compartido = new java.io.File(Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO);
		try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(compartido.toPath())) {
			s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (java.io.IOException e) {
			// not there yet
		}
		compartido.mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(compartido.toPath());
		wifi_en_esta_maquina();
		almacenamiento_en_esta_maquina();
		aa = Robolectric.buildActivity(AA.class).setup().get();
		idle();
	}

	/** The app's news and error-report threads end before the next start, as they would with the process. */
	@After
	public void hilos_esperar() throws InterruptedException {
		esperar_que(() -> !Ser.noticias_leyendo_servidor && !Ser.error_enviando);
	}

	/** The device's WiFi (Robolectric's stand-in) has this machine's loopback address: the app's server is reached there. */
	static void wifi_en_esta_maquina() {
		android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(java.net.InetAddress.getLoopbackAddress());
		shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/** The shared storage (where uploads go) has this machine's real sizes: Robolectric's StatFs knows none and gives 0. */
	static void almacenamiento_en_esta_maquina() {
		java.io.File f = new java.io.File(Device.almacenamiento_interno_compartido_path());
		java.util.function.LongToIntFunction bloques = b -> (int) Math.min(b / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
		org.robolectric.shadows.ShadowStatFs.registerStats(f, bloques.applyAsInt(f.getTotalSpace()), bloques.applyAsInt(f.getFreeSpace()), bloques.applyAsInt(f.getUsableSpace()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request of the app's own WebView: the page's script calls the JsDevice bridge; returns the script it loads at once. */
	static String pagina(String variables) {
		new Device().new JavascriptInterface().JsPeticion_cliente_local(variables);
		String js = shadowOf(Ser.mWebView).getLastLoadedUrl();
		idle();
		return js;
	}

	/** Keeps every script the app pushes to the page (AA.jrun loads "javascript:…" into the WebView), in order. */
	@Implements(WebView.class)
	public static class Guion extends ShadowWebView {
		static final List<String> cargadas = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected void loadUrl(String url) {
			cargadas.add(url);
			super.loadUrl(url);
		}
	}

	/** Idles the main looper; returns every script pushed to the page since the last call, one a line. */
	static String scripts() {
		idle();
		StringBuilder sb = new StringBuilder();
		synchronized (Guion.cargadas) {
			for (String url : Guion.cargadas) sb.append(url).append('\n');
			Guion.cargadas.clear();
		}
		return sb.toString();
	}

	/** Waits up to 10 s for a script containing texto (work of a background thread); returns the scripts gathered. */
	static String esperar(String texto) throws InterruptedException {
		String todo = "";
		long fin = System.currentTimeMillis() + 10000;
		while (!todo.contains(texto) && System.currentTimeMillis() < fin) {
			Thread.sleep(20);
			todo += scripts();
		}
		return todo;
	}

	/** The base page has loaded: the WebView tells AA once, as Android does (AA.inicio shows the first screen). */
	static String pagina_cargada() {
		scripts();
		shadowOf(Ser.mWebView).getWebViewClient().onPageFinished(Ser.mWebView, "file:///android_asset/");
		return scripts();
	}

	/** A request of the page through the JsDevice bridge; returns every script pushed to the page meanwhile. */
	String pagina_scripts(String variables) {
		scripts();
		new Device().new JavascriptInterface().JsPeticion_cliente_local(variables);
		return scripts();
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

	/** What the page sends when the button of html whose peticion("…") starts with nombre is pressed. */
	static String boton(String html, String nombre) {
		int i = html.indexOf("peticion(\"" + nombre) + 10;
		if (i < 10) throw new AssertionError("No button " + nombre + " in: " + html);
		return "peticion.==." + html.substring(i, html.indexOf("\"", i)) + ".XXUIUXX.scrollTop_pedidor.==.0.XXUIUXX.fin.==.fin";
	}

	/** A new user database, made active, as the page creates it. */
	void bd_nueva(String nombre) {
		pagina("peticion.==.BD. BD nueva operacion inicio.XXUIUXX.evento.==.test.XXUIUXX.donde.==.test");
		pagina("peticion.==.BD crear local.XXUIUXX.evento.==.test.XXUIUXX.bd_pre.==." + nombre + ".XXUIUXX.donde.==.test");
	}

	static java.io.File escribir(java.io.File f, String texto) throws java.io.IOException {
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), texto.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return f;
	}

	/** Waits (up to 10 s) until the worker thread of the client's process has ended. */
	static void esperar_proceso() throws InterruptedException {
		long fin = System.currentTimeMillis() + 10000;
		while (cli().proceso.proceso_en_curso && System.currentTimeMillis() < fin) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** Waits (up to 10 s) until the condition holds, idling the main looper meanwhile. */
	static void esperar_que(java.util.function.BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 10000;
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** A new database "Gente" with table "people" (name, age: Ana 31, Luis 42) imported from a CSV as the page does; returns the table's id. */
	String tabla_people() throws Exception {
		bd_nueva("Gente");
		String dir = escribir(new java.io.File(aa.getFilesDir(), "csv/people.csv"), "name;age\nAna;31\nLuis;42\n").getParent();
		peticion("peticion.==.CSV. CSV importar operacion inicio.XXUIUXX.path.==." + dir + ".XXUIUXX.archivo.==.people.csv");
		peticion("peticion.==.CSV. Pantalla codificacion escoger.XXUIUXX.imp_adonde.==.tabla_nueva");
		peticion("peticion.==.CSV. Codificacion siguiente.XXUIUXX.variable.==.imp_codif.XXUIUXX.valor.==.UTF-8");
		peticion("peticion.==.CSV. Pantalla importar tabla nombre alias.XXUIUXX.inicio.==.true"
				+ ".XXUIUXX.json.==.{\"campos_nombres\":\"[{campo:\\\"name\\\"}, {campo:\\\"age\\\"}]\",\"campos_verdes\":\"[{verde:true}, {verde:true}]\"}");
		String tabla_id = cli().csv.tabla_id;
		peticion("peticion.==.CSV. Pantalla importando CSV");
		esperar_proceso();
		return tabla_id;
	}
}
