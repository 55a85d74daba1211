/*
 * Drives CSV import, export, backup and the masked copy of a CSV through the request interface,
 * writing sample files under the app's files directory and checking the database or output files
 * afterwards. The heavy work runs as a background process, so each test waits with esperar_proceso
 * or esperar_que before reading results. Imports go through a fixed chain of screens: start on a
 * path and file name, choose the destination, choose the encoding, name the columns when the table
 * is new, and finally open the importing screen that starts the work. The filas and valor_tablas
 * helpers read the database directly with SQL.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

public class CSVTest extends Base {

	/**
	 * Separator placed between key/value pairs in every request built here.
	 */
	static final String R = ".XXUIUXX.";

	/**
	 * Counts the rows of a query with getCount and closes the cursor before returning, so repeated
	 * calls leave no cursor open.
	 */
	static int filas(String sql) {
		Cursor c = Ser.bd.sql_res(new P("*test", "Usuario", "", "", ""), sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * ZipFile reads the archive's central directory when it opens and throws IOException if it
	 * cannot, so a file still being written gives false; the backup wait below relies on this.
	 */
	static boolean zip_completo(File f) {
		try (ZipFile z = new ZipFile(f)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Test
	public void importar_CSV_en_tabla_nueva() throws Exception {
		bd_nueva("Gente");
		// The CSV is semicolon-delimited; only its directory is sent as path, and the file name
		// goes separately as archivo.
		File dir = escribir(new File(aa.getFilesDir(), "csv/people.csv"), "name;age\nAna;31\nLuis;42\n").getParentFile();
		String html = peticion("peticion.==.CSV. CSV importar operacion inicio" + R + "path.==." + dir + R + "archivo.==.people.csv");
		// With no tables yet, the start response must already carry the new-table destination.
		assertTrue(html, html.contains("imp_adonde.==.tabla_nueva"));
		peticion("peticion.==.CSV. Pantalla codificacion escoger" + R + "imp_adonde.==.tabla_nueva" + R + "operacion.==.Importar archivo CSV");
		html = peticion("peticion.==.CSV. Codificacion siguiente" + R + "variable.==.imp_codif" + R + "valor.==.UTF-8");
		assertTrue(html, html.contains("CSV. Pantalla importar tabla nombre alias"));
		// The json values are strings that themselves hold lists: one naming each column, one
		// marking each to import; name and age become campo_0 and campo_1, as the checks below
		// expect.
		peticion("peticion.==.CSV. Pantalla importar tabla nombre alias" + R + "inicio.==.true" + R
				+ "json.==.{\"campos_nombres\":\"[{campo:\\\"name\\\"}, {campo:\\\"age\\\"}]\",\"campos_verdes\":\"[{verde:true}, {verde:true}]\"}");
		// The new table's id is taken before the importing screen starts the work.
		String tabla_id = cli().csv.tabla_id;
		pagina("peticion.==.CSV. Pantalla importando CSV" + R + "evento.==.test");
		esperar_proceso();

		// The new table is named after the file without its extension, and both data rows arrive
		// while the header does not.
		assertEquals(1, filas("SELECT * FROM tablas WHERE presentador='people'"));
		assertEquals(1, filas("SELECT * FROM tabla_" + tabla_id + " WHERE campo_0='Luis' AND campo_1='42'"));
		assertEquals(2, filas("SELECT * FROM tabla_" + tabla_id));
	}

	@Test
	public void importar_un_archivo_que_no_es_CSV_avisa_y_no_crea_tabla() throws Exception {
		bd_nueva("Gente");
		File dir = escribir(new File(aa.getFilesDir(), "csv/people.txt"), "name;age\nAna;31\n").getParentFile();
		String html = peticion("peticion.==.CSV. CSV importar operacion inicio" + R + "path.==." + dir + R + "archivo.==.people.txt");
		// A .txt file is refused at the first step: the response names the file, offers no
		// destination and creates no table row.
		assertTrue(html, html.contains("people.txt") && !html.contains("imp_adonde"));
		assertEquals(0, filas("SELECT * FROM tablas"));
	}

	@Test
	public void exportar_tabla_a_CSV_y_backup_zip() throws Exception {
		String tabla_id = tabla_people();
		File salida = new File(aa.getFilesDir(), "salida");
		// condicion (1) selects every row; path and archivo give the output folder and base name,
		// to which .csv is added.
		String html = peticion("peticion.==.Pantalla tabla exportar a CSV ajustes" + R + "tabla_id.==." + tabla_id + R + "condicion.==.(1)" + R + "inicio.==.true" + R + "path.==." + salida + R + "archivo.==.out");
		assertTrue(html, html.contains("CSV. Pantalla tabla exportando a CSV"));
		pagina("peticion.==.CSV. Pantalla tabla exportando a CSV" + R + "evento.==.test");
		File out = new File(salida, "out.csv");
		// Both conditions are needed: the file can already be non-empty while the process is still
		// writing it.
		esperar_que(() -> out.length() > 0 && !cli().proceso.proceso_en_curso);
		// Every value, header included, is written in double quotes with commas between fields.
		assertEquals(List.of("\"name\",\"age\"", "\"Ana\",\"31\"", "\"Luis\",\"42\""), Files.readAllLines(out.toPath()));
		html = peticion("peticion.==.CSV. Pantalla tabla exportando a CSV FIN");
		assertTrue(html, html.contains("out.csv"));

		File backups = new File(aa.getFilesDir(), "backups");
		backups.mkdirs();
		// The wait polls the shared storage's Easy_Database/BACKUPS folder until its first file
		// opens as a complete zip.
		pagina("peticion.==.Pantalla backup CSVs progreso" + R + "destino.==." + backups);
		File carpeta = new File(Device.almacenamiento_interno_compartido_path() + "/Easy_Database/BACKUPS");
		esperar_que(() -> carpeta.list() != null && carpeta.list().length > 0 && zip_completo(carpeta.listFiles()[0]));
		File[] zips = carpeta.listFiles();
		assertEquals(1, zips.length);
		try (ZipFile z = new ZipFile(zips[0])) {
			// One table in the database yields exactly one .csv entry in the archive.
			assertEquals(1, z.stream().filter(e -> e.getName().endsWith(".csv")).count());
		}
		html = peticion("peticion.==.CSV. Pantalla tablas exportando a CSV FIN");
		assertTrue(html, html.contains(zips[0].getName()));
	}

	@Test
	public void ofuscar_CSV() throws Exception {
		// The source uses commas, and its masked copy is expected beside it with an ofuscado_
		// prefix.
		File csv = escribir(new File(aa.getFilesDir(), "datos/clientes.csv"), "Nombre,Tel\nAna Ruiz,600123\n");
		File ofuscado = new File(csv.getParent(), "ofuscado_clientes.csv");
		// path is sent without the .csv extension.
		String html = peticion("peticion.==.Pantalla CSV ofuscando" + R + "path.==." + csv.getParent() + "/clientes");
		assertTrue(html, html.contains("path_archivo.==." + ofuscado));
		esperar_que(() -> ofuscado.exists() && !cli().proceso.proceso_en_curso);
		// The header is kept; letters become X or x by case and digits become 1, with spaces,
		// commas and lengths unchanged, so Ana Ruiz becomes Xxx Xxxx and 600123 becomes 111111.
		assertEquals(List.of("Nombre,Tel", "Xxx Xxxx,111111"), Files.readAllLines(ofuscado.toPath()));
	}

	/** Imports dir/archivo into the existing table tabla_id, appending ("true") or replacing ("No"), as the destination buttons do. */
	String importar_en_tabla(String tabla_id, File csv, String append) throws Exception {
		peticion("peticion.==.CSV. CSV importar operacion inicio" + R + "path.==." + csv.getParent() + R + "archivo.==." + csv.getName());
		// imp_append carries the append flag to the table chooser, whose response must hold a
		// button for tabla_id that the next request then presses.
		String html = peticion("peticion.==.Pantalla tablas escoger una" + R + "imp_adonde.==.tabla_existente" + R + "imp_append.==." + append);
		assertTrue(html, html.contains("CSV. Pantalla codificacion escoger.XXUIUXX.evento.==.Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==." + tabla_id));
		peticion("peticion.==.CSV. Pantalla codificacion escoger" + R + "tabla_id.==." + tabla_id);
		html = peticion("peticion.==.CSV. Codificacion siguiente" + R + "variable.==.imp_codif" + R + "valor.==.UTF-8");
		// For an existing table there is no column-naming step: after the encoding, the response
		// leads straight to the importing screen.
		assertTrue(html, html.contains("peticion('CSV. Pantalla importando CSV.XXUIUXX"));
		pagina("peticion.==.CSV. Pantalla importando CSV" + R + "evento.==.test");
		esperar_proceso();
		return tabla_id;
	}

	@Test
	public void importar_CSV_en_tabla_existente_anade_reemplaza_o_rechaza_campos_ajenos() throws Exception {
		String t = tabla_people();
		// columns in another order are matched by name
		importar_en_tabla(t, escribir(new File(aa.getFilesDir(), "mas/nuevos.csv"), "age;name\n50;Eva\n"), "true");
		// The two rows already there plus Eva give 3.
		assertEquals(3, filas("SELECT * FROM tabla_" + t));
		assertEquals(1, filas("SELECT * FROM tabla_" + t + " WHERE campo_0='Eva' AND campo_1='50'"));

		// no column of the table: nothing changes
		importar_en_tabla(t, escribir(new File(aa.getFilesDir(), "mas/otros.csv"), "color;peso\nrojo;3\n"), "true");
		assertEquals(3, filas("SELECT * FROM tabla_" + t));

		// a record with more fields than the header stops the import: nothing changes
		importar_en_tabla(t, escribir(new File(aa.getFilesDir(), "mas/rotos.csv"), "name;age\nPia;20\nRoc;21;x\n"), "true");
		assertEquals(3, filas("SELECT * FROM tabla_" + t));

		// Replace mode drops the old rows, leaving only Pia, and the table's registros count in
		// tablas must follow to 1.
		importar_en_tabla(t, escribir(new File(aa.getFilesDir(), "mas/solo.csv"), "name;age\nPia;20\n"), "No");
		assertEquals(1, filas("SELECT * FROM tabla_" + t));
		assertEquals(1, filas("SELECT * FROM tabla_" + t + " WHERE campo_0='Pia' AND campo_1='20'"));
		assertEquals(1, filas("SELECT * FROM tablas WHERE tabla_id='" + t + "' AND registros='1'"));
	}

	@Test
	public void importar_varios_CSV_repite_la_importacion_de_cada_tabla() throws Exception {
		String t = tabla_people();
		// The file is rewritten with a third row; the offer must list people under the table's
		// alias.
		escribir(new File(aa.getFilesDir(), "csv/people.csv"), "name;age\nAna;31\nLuis;42\nEva;50\n");
		String alias = valor_tablas("tabla_alias", t);
		String html = peticion("peticion.==.CSV. CSVs importar operacion inicio" + R + "evento.==.test");
		assertTrue(html, html.contains("people") && html.contains("value='" + alias + "'"));
		// tablas_alias_importar is a comma-terminated list of aliases to import.
		pagina("peticion.==.CSV. Pantalla importando CSVs" + R + "tablas_alias_importar.==." + alias + ",");
		esperar_proceso();
		// 3 rows rather than 5 shows that importing again does not keep the earlier two rows
		// beside the new three.
		assertEquals(3, filas("SELECT * FROM tabla_" + t));
		assertEquals(1, filas("SELECT * FROM tabla_" + t + " WHERE campo_0='Eva' AND campo_1='50'"));

		// the delete button forgets the table's import: it is no longer offered
		html = peticion("peticion.==.CSV. Pantalla importar CSVs escoger" + R + "operacion.==.borrar" + R + "tabla_alias.==." + alias);
		assertTrue(html, !html.contains("value='" + alias + "'"));
	}

	/**
	 * Returns one column of the tables catalogue for tabla_id from the first row, or null when no
	 * row matches.
	 */
	static String valor_tablas(String columna, String tabla_id) {
		Cursor c = Ser.bd.sql_res(new P("*test", "Usuario", "", "", ""), "SELECT " + columna + " FROM tablas WHERE tabla_id='" + tabla_id + "'");
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void importar_CSV_en_otra_codificacion() throws Exception {
		bd_nueva("Gente");
		File csv = new File(aa.getFilesDir(), "latin/ciudades.csv");
		csv.getParentFile().mkdirs();
		// Written as ISO-8859-1 bytes, so the accented letters are not valid UTF-8 and the
		// encoding step has something to tell apart.
		Files.write(csv.toPath(), "nombre;ciudad\nJosé;Cádiz\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		peticion("peticion.==.CSV. CSV importar operacion inicio" + R + "path.==." + csv.getParent() + R + "archivo.==.ciudades.csv");
		String html = peticion("peticion.==.CSV. Pantalla codificacion escoger" + R + "imp_adonde.==.tabla_nueva");
		// The encoding screen must offer ISO-8859-1 as a choice.
		assertTrue(html, html.contains("boton_codificacion_escoger(\"ISO-8859-1\")"));
		html = peticion("peticion.==.CSV. Pantalla archivo CSV muestra" + R + "imp_codif.==.ISO-8859-1");
		assertTrue(html, html.contains("ciudades.csv") && html.contains("nombre;ciudad") && !html.contains("\ufffd"));
		peticion("peticion.==.CSV. Codificacion siguiente" + R + "variable.==.imp_codif" + R + "valor.==.ISO-8859-1");
		// The chosen encoding is remembered in the client memo under codificacion_ultima.
		assertEquals("ISO-8859-1", cli().g.memo("codificacion_ultima"));
		peticion("peticion.==.CSV. Pantalla importar tabla nombre alias" + R + "inicio.==.true" + R
				+ "json.==.{\"campos_nombres\":\"[{campo:\\\"nombre\\\"}, {campo:\\\"ciudad\\\"}]\",\"campos_verdes\":\"[{verde:true}, {verde:true}]\"}");
		String t = cli().csv.tabla_id;
		pagina("peticion.==.CSV. Pantalla importando CSV" + R + "evento.==.test");
		esperar_proceso();
		// The accented values must survive the import unchanged.
		assertEquals(1, filas("SELECT * FROM tabla_" + t + " WHERE campo_0='José' AND campo_1='Cádiz'"));
	}
}
