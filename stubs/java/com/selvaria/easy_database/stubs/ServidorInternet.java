package com.selvaria.easy_database.stubs;

// Stand-in for the internet servers that the app names and that can't be had here:
// - https://datos.example/hal/bd/android_csv.php: the company (HAL) server whose business tables
//   Actualizar copies (modo=1 table list, modo=2 table header, modo=3 rows as CSV, all from ultimo).
// - https://server.example/personaliza.php: user and organisation registration of a device; it stores
//   the user and answers the organisation's saved searches (BP lines) and settings (CF line).
// - https://www.server.example/Android_apps/Easy_Database/noticias.php: news and app updates (VAR lines),
//   and the files published beside it (the app update download).
// - https://server.example/Android_apps/Easy_Database/errores.php: error reports (kept).
// - https://server.example/archivo_ed.php: files sent from the app, multipart (kept).
// HTTPS on port 443 of this machine, with the certificate in src/test/resources/stubs/servidor.p12;
// the test setting in the pom (jdk.net.hosts.file, javax.net.ssl.trustStore) points the host names at it.
// It holds no licence keys: nothing is issued or accepted here.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorInternet {

	/** A user of an organisation, stored by personaliza.php; the company server asks for the same user. */
	public static class Usuario {
		public String organizacion, pass;
		public final List<String> dispositivos = new ArrayList<>();
	}

	/** A business table of the company server: fields (id, mark, presenter, type, extra) and rows. */
	public static class Tabla {
		public final String bd, nombre, presentador;
		final List<String[]> campos = new ArrayList<>();
		public final List<String[]> filas = new ArrayList<>();

		Tabla(String bd, String nombre, String presentador) {
			this.bd = bd;
			this.nombre = nombre;
			this.presentador = presentador;
		}

		/** Field 0 is the record id, field 1 the modification time that modo=3 compares with ultimo. */
		public Tabla campo(String id, String marca, String presentador, String tipo) {
			campos.add(new String[] {id, marca, presentador, tipo, ""});
			return this;
		}

		public Tabla fila(String... valores) {
			filas.add(valores);
			return this;
		}
	}

	public final Map<String, Usuario> usuarios = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Per organisation: saved searches (the 9 values of a BP line) and settings (CF line). */
	public final Map<String, List<String[]>> busquedas = Collections.synchronizedMap(new LinkedHashMap<>());
	public final Map<String, Map<String, String>> ajustes = Collections.synchronizedMap(new LinkedHashMap<>());
	public final List<Tabla> tablas = Collections.synchronizedList(new ArrayList<>());
	/** News published and the newest app version number; files published for download. */
	public int noticias = 0, version_ultima = 0;
	public final Map<String, byte[]> descargas = Collections.synchronizedMap(new LinkedHashMap<>());
	/** What the app sent: news queries, error reports, files, and every request line. */
	public final List<Map<String, String>> consultas_noticias = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> informes_error = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, byte[]> archivos_recibidos = Collections.synchronizedMap(new LinkedHashMap<>());
	public final List<String> peticiones = Collections.synchronizedList(new ArrayList<>());

	private HttpsServer servidor;

	/** Starts on port 443 of this machine; waits up to 30 s if another run holds the port. */
	public static ServidorInternet arrancar() throws Exception {
		ServidorInternet s = new ServidorInternet();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = ServidorInternet.class.getResourceAsStream("/stubs/servidor.p12")) {
			ks.load(in, "servidor".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "servidor".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		long hasta = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				s.servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > hasta) throw e;
				Thread.sleep(200);
			}
		}
		s.servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.servidor.createContext("/", s::atender);
		s.servidor.start();
		return s;
	}

	public void parar() {
		servidor.stop(0);
	}

	public Tabla tabla(String bd, String nombre, String presentador) {
		Tabla t = new Tabla(bd, nombre, presentador);
		tablas.add(t);
		return t;
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			peticiones.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			Map<String, String> q = parametros(ex.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1);
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			if (host.equals("datos.example") && ruta.equals("/hal/bd/android_csv.php")) {
				empresa(ex, q);
			} else if (host.equals("server.example") && ruta.equals("/personaliza.php")) {
				responder(ex, 200, personaliza(q));
			} else if (host.equals("server.example") && ruta.equals("/Android_apps/Easy_Database/errores.php")) {
				informes_error.add(parametros(new String(cuerpo, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				responder(ex, 200, "OK");
			} else if (host.equals("server.example") && ruta.equals("/archivo_ed.php")) {
				archivo_recibir(cuerpo, ex.getRequestHeaders().getFirst("Content-Type"));
				responder(ex, 200, "");
			} else if (host.equals("www.server.example") && ruta.equals("/Android_apps/Easy_Database/noticias.php")) {
				consultas_noticias.add(q);
				responder(ex, 200, "VAR:noticias_ultimo_numero=" + noticias + "\nVAR:version_numero_ultima=" + version_ultima + "\n");
			} else if (host.equals("www.server.example") && ruta.startsWith("/Android_apps/Easy_Database/")
					&& descargas.containsKey(ruta.substring(ruta.lastIndexOf('/') + 1))) {
				byte[] b = descargas.get(ruta.substring(ruta.lastIndexOf('/') + 1));
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
			} else {
				responder(ex, 404, "");
			}
		} catch (RuntimeException e) {
			responder(ex, 500, String.valueOf(e));
		}
	}

	private String personaliza(Map<String, String> q) {
		String org = q.getOrDefault("org_id", ""), usu = q.getOrDefault("usu_id", ""), pass = q.getOrDefault("usu_pass", "");
		if (org.isEmpty() || usu.isEmpty() || pass.isEmpty()) return "ERROR\n";
		synchronized (usuarios) {
			Usuario u = usuarios.get(usu);
			if (u == null) {
				u = new Usuario();
				u.organizacion = org;
				u.pass = pass;
				usuarios.put(usu, u);
			} else if (!u.pass.equals(pass) || !u.organizacion.equals(org)) {
				return "ERROR\n";
			}
			String dis = q.getOrDefault("dis_id", "");
			if (!u.dispositivos.contains(dis)) u.dispositivos.add(dis);
		}
		StringBuilder sb = new StringBuilder();
		for (String[] b : busquedas.getOrDefault(org, Collections.emptyList())) sb.append("BP").append(String.join(",", b)).append('\n');
		Map<String, String> cf = new LinkedHashMap<>();
		cf.put("organizacion_id", org);
		cf.putAll(ajustes.getOrDefault(org, Collections.emptyMap()));
		StringBuilder linea = new StringBuilder();
		for (Map.Entry<String, String> e : cf.entrySet()) linea.append(linea.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
		return sb.append("CF").append(linea).append('\n').toString();
	}

	private void empresa(HttpExchange ex, Map<String, String> q) throws IOException {
		Usuario u = usuarios.get(q.getOrDefault("usu_id", ""));
		if (u == null || !u.pass.equals(q.get("usu_pass"))) {
			responder(ex, 403, "");
			return;
		}
		String modo = q.getOrDefault("modo", "");
		StringBuilder sb = new StringBuilder();
		if (modo.equals("1")) {
			for (Tabla t : tablas) sb.append(sb.length() == 0 ? "" : "&").append(t.bd).append(',').append(t.nombre).append(',').append(t.presentador);
			responder(ex, 200, sb.toString());
			return;
		}
		Tabla t = null;
		for (Tabla x : tablas) if (x.bd.equals(q.get("tabla_bd")) && x.nombre.equals(q.get("tabla"))) t = x;
		if (t == null) {
			responder(ex, 404, "");
		} else if (modo.equals("2")) {
			for (int parte = 0; parte < 5; parte++) {
				if (parte > 0) sb.append('&');
				for (int i = 0; i < t.campos.size(); i++) sb.append(i == 0 ? "" : ",").append(t.campos.get(i)[parte]);
			}
			responder(ex, 200, sb.toString());
		} else if (modo.equals("3")) {
			long ultimo = q.containsKey("ultimo") && !q.get("ultimo").isEmpty() ? Long.parseLong(q.get("ultimo")) : Long.MIN_VALUE;
			for (String[] f : t.filas) {
				if (Long.parseLong(f[1]) <= ultimo) continue;
				for (int i = 0; i < f.length; i++) sb.append(i == 0 ? "" : ",").append('"').append(f[i].replace("\"", "\"\"")).append('"');
				sb.append('\n');
			}
			responder(ex, 200, sb.toString());
		} else {
			responder(ex, 400, "");
		}
	}

	// multipart/form-data as HTTP.archivo_enviar_a_servidor_PHP writes it: one part, filename='...'
	private void archivo_recibir(byte[] cuerpo, String tipo) {
		String frontera = "--" + tipo.substring(tipo.indexOf("boundary=") + 9);
		String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
		int cab = texto.indexOf(frontera) + frontera.length();
		int ini = texto.indexOf("\r\n\r\n", cab) + 4;
		int fin = texto.indexOf("\r\n" + frontera, ini);
		String cabecera = texto.substring(cab, ini);
		String nombre = cabecera.replaceAll("(?s).*filename=['\"]([^'\"]*)['\"].*", "$1");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(cuerpo, ini, fin - ini);
		archivos_recibidos.put(nombre, b.toByteArray());
	}

	private static Map<String, String> parametros(String query, Charset cs) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null) return m;
		for (String par : query.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
			m.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
		return m;
	}

	private static void responder(HttpExchange ex, int codigo, String texto) throws IOException {
		byte[] b = texto.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
