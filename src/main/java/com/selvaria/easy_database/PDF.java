/*
 * Builds a PDF of either the current results list or the single current record, and serves its
 * three screens: settings, progress and result. Settings live in the memo and in
 * cli.f_pdf_resultados. pantalla_PDF_generando starts a thread that runs pdf_crear, which reads
 * the field list, queries the rows, lays out text and QR codes on A4 pages, writes the file and
 * registers it. Page state (documento, pagina, pagina_numero, y, pie, texto) is held in the
 * instance and shared by escribir, pagina_siguiente and pagina_terminar, so an instance builds one
 * document at a time. A failure is kept in cli.pdf_exception and shown by pantalla_PDF_fin.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;

// PDF de los resultados (listado) o de un registro: ajustes, generación con PdfDocument y pantalla final.
// Ajustes en la memo: PDF_listado, PDF_titulo, PDF_pie_pagina, PDF_campos (";campo_id;..."), PDF_campo_qr, PDF_font_path.
// Archivo y carpeta en cli.f_pdf_resultados.
class PDF {

	/**
	 * Text spans 595 - 2·40 = 515 points; when a QR is printed it loses QR plus a 10-point gap,
	 * leaving 435.
	 */
	static final int ANCHO = 595, ALTO = 842, MARGEN = 40, QR = 70;	// A4 en puntos

	// PDF en construcción (una instancia por petición)
	private PdfDocument documento;
	/**
	 * Page being drawn; null until the first pagina_siguiente.
	 */
	private PDF_pagina pagina;
	/**
	 * Counts pages from 1 and is printed in each footer.
	 */
	private int pagina_numero = 0;
	/**
	 * Baseline of the last line drawn, in points from the top of the page.
	 */
	private float y;
	private String pie = "";
	/**
	 * Body paint; it also draws the QR modules, separator lines and footer.
	 */
	private Paint texto;


	// ==========================================================
	//	PANTALLA_PDF_AJUSTES
	// ==========================================================
	String pantalla_PDF_ajustes(P p) {
		p.donde("PDF (pantalla_PDF_ajustes)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";

		cli.pantalla_actual = "PDF ajustes";

		try {
			// The table title of the current results level is the default header and the base of
			// the file name.
			String tabla_pre = cli.f_res.tabla_pre[cli.f_res.nivel];

			// PDF nuevo: del listado de resultados (pdf_listado=true) o del registro
			if (cli.g.valor(p.c(), "inicio").equals("true")) {
				cli.g.memo_in("PDF_listado", cli.g.valor(p.c(), "pdf_listado"));
				cli.g.memo_in("PDF_titulo", "");
				cli.g.memo_in("PDF_campos", "");
				cli.g.memo_in("PDF_campo_qr", "");
				cli.f_pdf_resultados.archivo_nombre = "";
				cli.f_pdf_resultados.path_destino = "";
			}

			// Vuelta de los diálogos de campos, del campo QR y de las fuentes
			if (cli.g.valor(p.c(), "variable").equals("PDF_campos")) cli.g.memo_in("PDF_campos", cli.g.valor(p.c(), "valor"));
			String campo_qr = cli.g.valor(p.c(), "campo_qr");
			if (!campo_qr.equals("")) cli.g.memo_in("PDF_campo_qr", campo_qr);
			String fuente = cli.g.valor(p.c(), "fuente_path_archivo");
			if (!fuente.equals("")) cli.g.memo_in("PDF_font_path", fuente);

			// Default name: the table title made file-safe, plus a date-time stamp and ".pdf".
			if (cli.f_pdf_resultados.archivo_nombre.equals("")) cli.f_pdf_resultados.archivo_nombre = cli.archivos.cadena_a_filename(tabla_pre) + "_" + Fecha.fecha_hora_archivo() + ".pdf";
			if (cli.f_pdf_resultados.path_destino.equals("")) cli.f_pdf_resultados.path_destino = cli.archivos.carpeta_defecto(p.c(), "PDF");

			boolean listado = cli.g.memo("PDF_listado").equals("true");
			// The count on the create button: rows of the current level for a list, 1 for a
			// record.
			int registros = listado ? cli.f_res.resultados[cli.f_res.nivel] : 1;

			D.debug(p.ci(), "#pdf", "<u>ENTRANDO</u>. <b>Listado:</b> " + listado + ". <b>Registros:</b> " + registros + ". <b>Campos:</b> " + cli.g.memo("PDF_campos") + ". <b>Campo QR:</b> " + cli.g.memo("PDF_campo_qr") + ". <b>Archivo:</b> " + cli.f_pdf_resultados.path_destino + "/" + cli.f_pdf_resultados.archivo_nombre);

			html = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"}\n" +
				"\n\n" +
				"</script>\n\n\n" +
				cli.pant.cab(p.c(), "PDF: <font color='#ffbc5e'>" + tabla_pre + "</font>", true) + "<br>" +
				"<table align='center' style='width:95%;table-layout:fixed;word-wrap:break-word' cellspacing='10'>" +
				fila(p.c(), "PDF titulo", "Titulo", cli.g.memo("PDF_titulo")) +
				fila(p.c(), "PDF pie pagina", "Pie_pagina", cli.g.memo("PDF_pie_pagina")) +
				fila(p.c(), "PDF archivo nombre", "Archivo_nombre", cli.f_pdf_resultados.archivo_nombre) +
				"<tr><td align='center'>" + cli.g.lg(p.c(), "Dir_destino") + ":<br><span>" + cli.archivos.path_humanizar(p.c(), cli.f_pdf_resultados.path_destino) + "</span></td></tr>" +
				"</table><br>";

			ArrayList<String> botones = new ArrayList<String>();
			// The fields dialog receives the current selection and returns it as variable
			// PDF_campos to this screen.
			botones.add("<td class='boton b_azul' onClick='peticion(\"Dialogo campos escoger.XXUIUXX.evento.==.Pulsación botón PDF campos.XXUIUXX.caso.==.PDF" +
				".XXUIUXX.tabla_id.==." + cli.f_res.tabla_id[cli.f_res.nivel] +
				".XXUIUXX.campos_escogidos.==." + cli.g.memo("PDF_campos") +
				".XXUIUXX.variable.==.PDF_campos.XXUIUXX.peticion_sig.==.Pantalla PDF ajustes.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "campos") + "</td>\n");
			// The QR button turns green once a QR field is stored.
			botones.add("<td class='boton " + (cli.g.memo("PDF_campo_qr").equals("") ? "b_azul" : "b_verde") + "' onClick='peticion(\"Dialogo campo escoger.XXUIUXX.evento.==.Pulsación botón PDF QR.XXUIUXX.caso.==.Campo QR.XXUIUXX.donde.==." + p.donde + "\")'>QR</td>\n");
			botones.add("<td class='boton b_azul' onClick='peticion(\"Fuentes. Fuente escoger.XXUIUXX.evento.==.Pulsación botón PDF letra.XXUIUXX.origen.==.PDF.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "tipo_letra") + "</td>\n");
			botones.add("<td class='boton b_azul' onClick='peticion(\"PDF. Pantalla pdf generando.XXUIUXX.evento.==.Pulsación botón PDF crear.XXUIUXX.donde.==." + p.donde + "\")'>PDF: " + registros + " " + cli.g.lg(p.c(), "Registros") + "</td>\n");
			html += cli.g.tabla_html_botones(p.c(), 95, botones, cli.g.tabla_columnas(p.c()), 5.0, "Menú");

		} catch (Exception e) {
			// On error the HTML built so far is returned, which is "" if the failure came before
			// the page was assembled.
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	// Fila editable: el diálogo de texto devuelve su valor a peticion_sig
	private String fila(P p, String peticion_sig, String texto_lg, String valor) {
		// The value is escaped twice: with jsp for the request string and with htmlEncode for
		// display.
		Cli cli = Ser.cli[p.pd.cid];
		return "<tr><td align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" +
			".XXUIUXX.evento.==.*Pulsación " + peticion_sig +
			".XXUIUXX.peticion_sig.==." + peticion_sig +
			".XXUIUXX.presentador.==." + cli.g.lg(p.c(), texto_lg) +
			".XXUIUXX.contenido.==." + cli.g.jsp(valor) +
			".XXUIUXX.variable.==." + texto_lg +
			".XXUIUXX.donde.==." + p.donde + "\")'>" +
			cli.g.lg(p.c(), texto_lg) + ":" + Ser.lapiz_icono + "<br><span class='editable'>" + TextUtils.htmlEncode(valor) + "</span></td></tr>";
	}


	String titulo(P p) {
		p.donde("PDF (titulo)");
		Cli cli = Ser.cli[p.pd.cid];
		// Stores the dialog's value and redraws the settings screen; pie_pagina does the same for
		// the footer.
		cli.g.memo_in("PDF_titulo", cli.g.valor(p.c(), "valor"));
		D.debug(p.ci(), "#pdf", "<b>Título:</b> " + cli.g.memo("PDF_titulo"));
		return pantalla_PDF_ajustes(p.c());
	}


	String pie_pagina(P p) {
		p.donde("PDF (pie_pagina)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.g.memo_in("PDF_pie_pagina", cli.g.valor(p.c(), "valor"));
		D.debug(p.ci(), "#pdf", "<b>Pie de página:</b> " + cli.g.memo("PDF_pie_pagina"));
		return pantalla_PDF_ajustes(p.c());
	}


	String archivo_nombre(P p) {
		p.donde("PDF (archivo_nombre)");
		Cli cli = Ser.cli[p.pd.cid];
		String nombre = cli.g.valor(p.c(), "valor");
		// Case-insensitive check: "informe" becomes "informe.pdf", while "X.PDF" is kept.
		if (!nombre.toLowerCase().endsWith(".pdf")) nombre += ".pdf";
		cli.f_pdf_resultados.archivo_nombre = nombre;
		D.debug(p.ci(), "#pdf", "<b>Archivo nombre:</b> " + nombre);
		return pantalla_PDF_ajustes(p.c());
	}


	// ==========================================================
	//	PANTALLA_PDF_GENERANDO: el thread crea el PDF y al acabar llama a pantalla_post()
	// ==========================================================
	String pantalla_PDF_generando(final P p) {
		p.donde("PDF (pantalla_PDF_generando)");
		Cli cli = Ser.cli[p.pd.cid];

		cli.pantalla_actual = "PDF generando";
		// Cleared before the thread starts so that an error from an earlier run is not shown.
		cli.pdf_exception = null;

		D.debug(p.ci(), "#pdf", "<u>ENTRANDO</u>. <b>Archivo:</b> " + cli.f_pdf_resultados.path_destino + "/" + cli.f_pdf_resultados.archivo_nombre);

		// The thread runs while this method returns the "Trabajando" screen at once.
		new Thread() { @Override public void run() {
			pdf_crear(p.c());
		}}.start();

		return "<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(1, '" + p.donde + "');\n" +
			"}\n" +
			"\n\n" +
			"function pantalla_post() {\n" +
			"\tpeticion('PDF. Pantalla pdf generando post.XXUIUXX.evento.==.*JavaScript. pantalla_post().XXUIUXX.donde.==." + p.donde + "');\n" +
			"}\n" +
			"\n\n" +
			"</script>\n\n\n" +
			cli.pant.cab(p.c(), "PDF", false) +
			"<br><br><table width='95%' align='center'><tr><td id='div_info' align='center'>" + cli.g.lg(p.c(), "Trabajando") + "</td></tr></table>";
	}


	// Crea el PDF (thread). Un error queda en cli.pdf_exception para la pantalla final.
	private void pdf_crear(P p) {
		p.donde("PDF (pdf_crear)");
		Cli cli = Ser.cli[p.pd.cid];
		// A fresh PdfDocument for each run, stored in the field so the page helpers can use it.
		documento = new PdfDocument();
		Cursor regs = null;

		try {
			String tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
			String campos_pdf = cli.g.memo("PDF_campos");
			String campo_qr = cli.g.memo("PDF_campo_qr");
			String titulo = cli.g.memo("PDF_titulo");
			if (titulo.equals("")) titulo = cli.f_res.tabla_pre[cli.f_res.nivel];
			pie = cli.g.memo("PDF_pie_pagina");

			// Campos a imprimir: columna de datos (hal) y presentador
			ArrayList<String> columnas = new ArrayList<String>();
			ArrayList<String> presentadores = new ArrayList<String>();
			String columna_qr = "";
			String hal = cli.tb.tabla_hal_es(p.c(), tabla_id);
			// The _des table describes the fields. Only used, typed, labelled fields are read, in
			// pos order, and the column named by hal gives each field's data column.
			Cursor des = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador!='') AND (tipo!='') AND (usar='true') ORDER BY pos");
			while (des.moveToNext()) {
				String campo_id = des.getString(des.getColumnIndex("campo_id"));
				// The QR column is found even if that field is not selected for printing.
				if (campo_id.equals(campo_qr)) columna_qr = des.getString(des.getColumnIndex(hal));
				// The surrounding semicolons keep ids from matching inside others: ";3;12;"
				// selects 3 and 12 but not 1 or 2.
				if (campos_pdf.equals("") || campos_pdf.contains(";" + campo_id + ";")) {
					columnas.add(des.getString(des.getColumnIndex(hal)));
					presentadores.add(des.getString(des.getColumnIndex("presentador")));
				}
			}
			des.close();

			// Registros: los resultados o el registro actual
			String sql = "SELECT rowid AS marioid, * FROM tabla_" + tabla_id;
			String[] args = null;
			if (cli.g.memo("PDF_listado").equals("true")) {
				// A list uses the condition and order of the current level, and the whole
				// statement passes through url_decodificar before running.
				sql = cli.g.url_decodificar(sql + " WHERE " + cli.f_res.condi[cli.f_res.nivel] + " " + cli.f_res.orden[cli.f_res.nivel]);
			} else {
				// A single record is selected by rowid, bound as a parameter.
				sql += " WHERE (rowid=?)";
				args = new String[] { cli.f_res.reg_id[cli.f_res.nivel] };
			}
			D.debug(p.ci(), "#pdf", "<u>ENTRANDO</u>. <b>Campos:</b> " + columnas + ". <b>Columna QR:</b> " + columna_qr + ". <b>SQL:</b> " + sql);
			Ser.bd.BD_ini(p.c());
			regs = BD.db[cli.bd_id_trabajo].rawQuery(sql, args);

			// Letra
			texto = new Paint();
			texto.setTextSize(10);
			String fuente = cli.g.memo("PDF_font_path");
			if (fuente.startsWith("file:///android_asset/")) texto.setTypeface(Typeface.createFromAsset(A.aaa.getAssets(), fuente.substring(22)));
			else if (!fuente.equals("") && !fuente.equals("por defecto")) texto.setTypeface(Typeface.createFromFile(fuente));
			// The title paint copies the body typeface at 16 points, in bold.
			Paint grande = new Paint(texto);
			grande.setTextSize(16);
			grande.setFakeBoldText(true);

			// The first page is opened before the title is drawn.
			pagina_siguiente();
			escribir(titulo, grande, ANCHO - 2 * MARGEN);
			y += 10;

			float anchura = ANCHO - 2 * MARGEN - (columna_qr.equals("") ? 0 : QR + 10);
			int total = regs.getCount(), n = 0;
			while (regs.moveToNext()) {
				n++;
				// QR a la derecha del registro
				float y_qr = 0;
				if (!columna_qr.equals("") && !TextUtils.isEmpty(regs.getString(regs.getColumnIndex(columna_qr)))) {
					// The QR must fit whole above the footer area; otherwise it goes to a new
					// page.
					if (y + QR > ALTO - MARGEN - 20) pagina_siguiente();
					// Width and height 0 let the writer return its smallest matrix, which is
					// scaled to QR points. A matrix 35 wide gives modules of 70 / 35 = 2 points.
					BitMatrix qr = new QRCodeWriter().encode(regs.getString(regs.getColumnIndex(columna_qr)), BarcodeFormat.QR_CODE, 0, 0);
					float modulo = (float) QR / qr.getWidth(), x0 = ANCHO - MARGEN - QR;
					for (int i = 0; i < qr.getWidth(); i++) {
						for (int j = 0; j < qr.getHeight(); j++) {
							if (qr.get(i, j)) pagina.pagina_canvas.drawRect(x0 + i * modulo, y + j * modulo, x0 + (i + 1) * modulo, y + (j + 1) * modulo, texto);
						}
					}
					// Bottom edge of the QR, so the record does not end above it.
					y_qr = y + QR;
				}
				// After the fields, y is pushed below the QR only if no page break happened; on a
				// new page the old QR bottom no longer applies.
				int pagina_qr = pagina_numero;

				for (int i = 0; i < columnas.size(); i++) {
					String valor = regs.getString(regs.getColumnIndex(columnas.get(i)));
					// A null value prints as empty, and escribir wraps long values within anchura.
					escribir(presentadores.get(i) + ": " + (valor == null ? "" : valor), texto, anchura);
				}
				if (pagina_numero == pagina_qr && y < y_qr) y = y_qr;

				// A rule between records, with 6 points of space above and below it.
				y += 6;
				pagina.pagina_canvas.drawLine(MARGEN, y, ANCHO - MARGEN, y, texto);
				y += 6;

				// Progress text such as "Registros: 3 / 10".
				SO.crupier(p.c(), cli.g.lg(p.c(), "Registros") + ": " + n + " / " + total, false);
			}
			regs.close();
			// Closes the last page with its footer before writing.
			pagina_terminar();

			// Archivo en la carpeta de PDFs
			cli.archivos.carpeta_crear(p.c(), cli.f_pdf_resultados.path_destino);
			// The stream is closed in finally even if writeTo fails.
			FileOutputStream salida = new FileOutputStream(cli.f_pdf_resultados.path_destino + "/" + cli.f_pdf_resultados.archivo_nombre);
			try {
				documento.writeTo(salida);
			} finally {
				salida.close();
			}
			documento.close();
			cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), cli.f_pdf_resultados.path_destino, cli.f_pdf_resultados.archivo_nombre);
			cli.g.memo_mas_1("PDFs_generados_localmente");

			D.debug(p.ci(), "#pdf", "<u>SALIENDO</u>. <b>Registros:</b> " + n + ". <b>Páginas:</b> " + pagina_numero);

		} catch (Exception e) {
			// Kept so that pantalla_PDF_fin can show the error text.
			cli.pdf_exception = e;
			D.error_Exception(p.c(), e, false);
		} finally {
			if (regs != null) regs.close();
			// On the error path a page may still be open; an exception from finishing it is
			// ignored.
			try { if (pagina != null) documento.finishPage(pagina.pagina); } catch (Exception ignorada) {}
			documento.close();
		}

		// Runs after both success and failure, once the try block ends.
		SO.crupier_fin(p.c());
	}


	// Texto en líneas que caben en anchura (y en páginas nuevas si hace falta)
	private void escribir(String linea, Paint paint, float anchura) {
		// Each "\n" starts a new line, and an empty segment still moves y down one line.
		for (String parte : linea.split("\n")) {
			do {
				// breakText gives how many characters fit in anchura. The floor of 1 keeps the
				// loop moving even when one character is wider.
				int n = parte.isEmpty() ? 0 : Math.max(1, paint.breakText(parte, true, anchura, null));
				// Line height is 1.4 × size: 14 points at 10, 22.4 at 16. A line that would pass
				// ALTO - MARGEN - 20 = 782 starts a new page, leaving room for the footer.
				if (y + paint.getTextSize() * 1.4f > ALTO - MARGEN - 20) pagina_siguiente();
				y += paint.getTextSize() * 1.4f;
				pagina.pagina_canvas.drawText(parte.substring(0, n), MARGEN, y, paint);
				parte = parte.substring(n);
			} while (!parte.isEmpty());
		}
	}


	private void pagina_siguiente() {
		// PdfDocument allows one open page at a time, so the previous page is finished first.
		if (pagina != null) pagina_terminar();
		pagina_numero++;
		pagina = new PDF_pagina();
		pagina.pagina = documento.startPage(new PdfDocument.PageInfo.Builder(ANCHO, ALTO, pagina_numero).create());
		pagina.pagina_canvas = pagina.pagina.getCanvas();
		// The first line on a page of body text lands at 40 + 14 = 54.
		y = MARGEN;
	}


	// Pie de página y número
	private void pagina_terminar() {
		String numero = String.valueOf(pagina_numero);
		// The footer baseline is 842 - 20 = 822, and the page number is right-aligned by measuring
		// its width.
		pagina.pagina_canvas.drawText(pie, MARGEN, ALTO - MARGEN / 2, texto);
		pagina.pagina_canvas.drawText(numero, ANCHO - MARGEN - texto.measureText(numero), ALTO - MARGEN / 2, texto);
		documento.finishPage(pagina.pagina);
	}


	// ==========================================================
	//	PANTALLA_PDF_FIN (tras pantalla_post())
	// ==========================================================
	static String pantalla_PDF_fin(P p) {
		p.donde("PDF (pantalla_PDF_fin)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";

		cli.pantalla_actual = "PDF fin";
		String path_archivo = cli.f_pdf_resultados.path_destino + "/" + cli.f_pdf_resultados.archivo_nombre;

		D.debug(p.ci(), "#pdf", "<u>ENTRANDO</u>. <b>Archivo:</b> " + path_archivo + ". <b>Error:</b> " + cli.pdf_exception);

		try {
			html = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + p.donde + "');\n" +
				"}\n" +
				"\n\n" +
				"</script>\n\n\n" +
				cli.pant.cab(p.c(), "PDF", false) + "<br>";

			// On error the exception text is shown HTML-encoded and no file buttons are offered.
			if (cli.pdf_exception != null) {
				html += "<div align='center'><font color='red'>" + cli.g.lg(p.c(), "Archivo_no_creado") + "</font><br><br>" + TextUtils.htmlEncode(cli.pdf_exception.toString()) + "</div>";
			} else {
				html += "<table style='width:90%' align='center'><tr><td align='center'><b>" + cli.g.lg(p.c(), "Archivo_creado_exito_en") + ":</b><br>" +
					"<span>" + cli.archivos.path_humanizar(p.c(), path_archivo) + "</span></td></tr></table><br><br>";

				ArrayList<String> botones = new ArrayList<String>();
				// Download is offered only to the web client; view, share and delete are offered
				// to every client.
				if (p.pd.cliente.equals("Cliente web")) {
					botones.add("<td class='boton b_azul' onClick='fg_archivo_download(\"" + cli.g.url_encode(path_archivo) + "\", \"descargar\")'>" + cli.g.lg(p.c(), "Descargar") + "</td>\n");
				}
				botones.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo local ver.XXUIUXX.evento.==.*Pulsación botón PDF ver.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + cli.g.jsp(path_archivo) + ".XXUIUXX.tipo.==.pdf.XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Archivo_ver") + "</td>\n");
				botones.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón PDF compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + cli.g.jsp(path_archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Compartir") + "</td>\n");
				botones.add("<td class='boton b_negro' onClick='peticion(\"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==.*Pulsación botón PDF BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.caso.==.PDF borrar" +
					".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo_borrar_confirmacion") +
					".XXUIUXX.archivo.==." + cli.g.jsp(cli.f_pdf_resultados.archivo_nombre) +
					".XXUIUXX.path.==." + cli.f_pdf_resultados.path_destino + ".XXUIUXX.donde.==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Archivo_borrar") + "</td>\n");
				// One column at 80% width, so the buttons stack vertically.
				html += cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Menú") + "<br>";
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}
}
