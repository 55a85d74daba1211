/*
 * Packs files into ZIP archives for an Android app and builds the HTML screens that drive the
 * process. The main flow starts in pantalla_archivos_adjuntos_a_zip_ajustes, which resets the
 * instance state through zip_ini on the first request and counts the attachments.
 * pantalla_archivos_adjuntos_a_zip_proceso then runs archivos_adjuntos_a_zip_proLargo on a new
 * thread. That worker walks the ficheros columns of one table or of all tables, resolves each
 * listed name through the system archivos table, and streams each file into zipOut via
 * anadir_archivo_a_zip, opening _VOL_n volumes when the size limit is reached.
 * pantalla_archivos_adjuntos_a_zip_fin reports from resultado. These steps share the instance
 * fields, so zip_ini must run first; createZIP_some, zip_crear and zipSubFolder are standalone
 * helpers for a comma list, a single file or a folder tree.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Instance fields are written by the worker thread and read by the screen methods, so a second
 * export on the same instance reuses and resets the same state.
 */
class Zip {

	/**
	 * 50 × 1024 = 51200 bytes; this is the size of the shared fileRAW buffer and of the read
	 * buffers in createZIP_some and get_archivo_comprimido_size.
	 */
	static final int BUFFER = 50 * 1024;

	/**
	 * Compressed bytes written to the current volume, summed from each entry's getCompressedSize
	 * after closeEntry; it is reset to 0 by zip_ini and whenever a new volume is opened.
	 */
	long currentSize;

	
	
	/**
	 * Resets all per-export state before a new archive is planned. It is the only place
	 * archivos_en_zip is created, so it must run before the counting and compressing methods use
	 * that list.
	 */
	private void zip_ini(P p) {
	    p.donde("Zip (zip_ini)") ;

        Cli cli = Ser.cli[p.pd.cid] ;

		currentSize = 0;
		// The volume counter starts at 0 and primero stays true until the first split; the end of
		// archivos_adjuntos_a_zip_proLargo checks primero to decide between registering one file
		// or the _VOL_ series.
		zip_archivo_numeracion = 0;
		primero = true;

		path_carpeta_a_zip = "";
		resultado = "" ;
		html_info.clear();
		zip_archivo = "" ;
		zip_path_archivo = "" ;
		proceso_info = "" ;
		tabla_id_zip =  "" ;
		total_archivos_a_tratar = 0 ;
		total_archivos_tratados = 0 ;

		zip_archivo_tamano_maximo_GB = 256;  // 256 GB
		// The L on the last factor makes the final product a long: 256 GB gives 256 × 2^30 =
		// 274877906944 bytes.
		zip_archivo_tamano_maximo_bytes  = zip_archivo_tamano_maximo_GB*1024*1024*1024L;

		archivos_en_zip = new ArrayList<>() ; // Resetea el listado de los archivos
	}

	
	
	/**
	 * Streams one file into the open zipOut under its bare file name, first opening a new volume
	 * when the current one would pass zip_archivo_tamano_maximo_bytes. Deduplication is by name
	 * only, so a second file with the same name from another folder is skipped. Errors are logged
	 * and not rethrown, so the caller moves on to the next file.
	 */
	private void anadir_archivo_a_zip(P p, File f) {
	    p.donde("Zip (anadir_archivo_a_zip)") ;

        Cli cli = Ser.cli[p.pd.cid] ;

       try {
			String file_original_path = f.getName() ;

           if (archivos_en_zip.contains(file_original_path)) { // Si ya esta el archivo no lo mete 2 veces
               return;  // Sale de la funcion.
           }
			
			// Counted before writing, so the progress text shows the position of the file
			// currently being written.
			total_archivos_tratados += 1 ;
			D.debug(p.ci(), "#zip61", "Tamaño actual: " + currentSize + ". Archivo: " + file_original_path);
			zipEntry = new ZipEntry(file_original_path) ;

			long size = f.length() ;
			// Cheap check first: only when the uncompressed size would overflow the volume is the
			// file trial-compressed. For example, with a 1 GB limit and currentSize at 900 MB, a
			// 300 MB file triggers the trial. If it shrinks to 100 MB it stays in this volume; if
			// it shrinks to 200 MB a new volume starts.
			if (currentSize + size > zip_archivo_tamano_maximo_bytes) {  // Sin comprimir superaria el maximo: se calcula el tamaño comprimido

				long get_archivo_comprimido_size = get_archivo_comprimido_size(p.c(), f) ;

				if (currentSize + get_archivo_comprimido_size >= zip_archivo_tamano_maximo_bytes) {  // Comprimido tambien lo supera: nuevo volumen
					D.debug(p.ci(), "#zip66", "NUEVO ARCHIVO. Hasta ahora: " + cli.archivos.bytes_2_GB(currentSize) + ". El nuevo ocupa: " + cli.archivos.bytes_2_GB(get_archivo_comprimido_size) + ". Tamaño máximo: " + zip_archivo_tamano_maximo_GB);

					// On the first split the counter goes 0→1, the file written so far is renamed
					// to _VOL_1.zip, and the counter moves to 2, so the new stream opens
					// _VOL_2.zip. Later splits open _VOL_3, _VOL_4 and so on, leaving
					// zip_archivo_numeracion equal to the number of volumes.
					zip_archivo_numeracion = zip_archivo_numeracion + 1;

					if (primero == true) {  // La primera vez hay que renombrar el original
						File primer_archivo = new File(zip_path_archivo);
						// zipOut keeps writing through its open descriptor after the rename, so
						// the entries already added end up in the _VOL_1 file once it is closed
						// below.
						primer_archivo.renameTo(new File(zip_path_archivo.replace(".zip", "_VOL_" + zip_archivo_numeracion + ".zip")));

						primero = false;
						zip_archivo_numeracion = zip_archivo_numeracion + 1;
					}

					// Cierra el volumen actual
					zipOut.close();

					// Crea un nuevo archivo nuevo
					zipOut = new ZipOutputStream(new FileOutputStream(zip_path_archivo.replace(".zip", "_VOL_" + zip_archivo_numeracion + ".zip")));
					// The new volume starts empty, so its size count restarts.
					currentSize = 0;
				}
			}

			D.debug(p.ci(), "#crupier87", "ENTRANDO1");

           zipOut.putNextEntry(zipEntry);

			entryFile = new FileInputStream(f) ;

			// offset counts only the bytes read from this file and feeds the per-chunk progress
			// message.
			int offset = 0 ;
			int len ;
			while ((len = entryFile.read(fileRAW, 0, BUFFER)) != -1) {
				zipOut.write(fileRAW, 0, len);

				offset += len ;

				// Sends a progress update after every chunk of up to 51200 bytes, showing
				// processed/total files, bytes so far and the recent html_info lines.
				SO.crupier(p.c(), "(<b>" + total_archivos_tratados + "</b>/" + total_archivos_a_tratar + "). " + cli.g.lg(p.c(), "Tamaño") + " " + offset + " bytes<br><br>" + cli.g.arraylist_2_string(html_info), false);
			}

		   // Recorded only after the data was written, so a file that fails midway is not marked
		   // as included.
		   archivos_en_zip.add(file_original_path) ; // Anade archivo al listado archivos_en_zip

		   entryFile.close();
           zipOut.closeEntry();

		   // getCompressedSize is known only after closeEntry, which is why the size total is
		   // updated last.
		   currentSize = currentSize + zipEntry.getCompressedSize();
		} catch (Exception e) {
			D.debug(p.ci(), "#zip61", "ERROR");
			D.error_Exception(p.c(), e, false);
			// Only the input stream is closed here; zipOut stays open for the following files.
			G.cerrar(entryFile);
		}
	}



	/**
	 * Static helper that zips a comma-separated list of file names into DIR/zip_file, written in
	 * upper case. Each name is resolved relative to DIR and stored under that same name. After at
	 * least 3 GB of compressed data it continues in a new file with a numeric suffix. It returns
	 * the string "1" on success, or the exception kind and message otherwise.
	 */
	public static String createZIP_some(P p, String DIR, String zip_file, String SOURCES) {
	    // SOURCES: files to be included in zip file
	    // DIR: Directory where output file will be placed
	    // zip_file: name of zip file.

		p.donde("Zip (createZIP_some") ;

        int zip_archivo_numeracion = 0 ;
        long currentSize = 0 ;
        ZipOutputStream out = null ;

		try {
			String temp_file = zip_file;
			byte[] buf = new byte[BUFFER];
			int len;

			String User_dir = DIR;
			// Guarantees a trailing slash, so DIR plus a name forms a path whether or not the
			// caller passed one.
			if (User_dir.endsWith("/") == false) {
				User_dir = User_dir + "/";
			}


			// A list such as "a.db,b.txt" gives two entries; spaces around a name are kept as part
			// of that name.
			String[] filelist = SOURCES.split(",");

			// The output name is upper-cased, so "backup.zip" is written as BACKUP.ZIP.
			out = new ZipOutputStream(new FileOutputStream(User_dir + temp_file.toUpperCase()));


			for (String source: filelist) {
				ZipEntry entry = new ZipEntry(source);

				// 3221225472 = 3 × 2^30. The check runs before each entry, so a volume is closed
				// only after the file that took it past 3 GB, and the first file keeps the name
				// without suffix.
				if (currentSize >= 3221225472L) {  // 3 GB comprimidos: se pasa a un archivo nuevo
					// Crea un nuevo archivo nuevo

					zip_archivo_numeracion = zip_archivo_numeracion + 1;

					out.close();
					// For "backup.zip" the next files are BACKUP_1.ZIP, then BACKUP_2.ZIP;
					// lowering the name first lets replace match the .zip extension whatever its
					// original case.
					out = new ZipOutputStream(new FileOutputStream(User_dir + temp_file.toLowerCase().replace(".zip", "_" + zip_archivo_numeracion + ".zip").toUpperCase()));

					currentSize = 0;
				}


				out.putNextEntry(entry);

				FileInputStream in = new FileInputStream(User_dir + source);
				try {
					while ((len = in.read(buf, 0, BUFFER)) != -1)
						out.write(buf, 0, len);
				} finally {
					in.close();
				}
				out.closeEntry();
				// The compressed size of an entry is only set after closeEntry, so it is read
				// here.
				currentSize = currentSize + entry.getCompressedSize();
			}


			out.close();

		} catch (FileNotFoundException e) {
			return "FileNotFoundException = " + e.getMessage();
		} catch (IOException e) {
			return "IOException = " + e.getMessage();
		} catch (Exception e) {
			return "Exception = " + e.getMessage();
		} finally {
			// Closes the stream on the error paths; on success it runs after out.close().
			G.cerrar(out);
		}

		return "1";
	}



	/**
	 * Flushes and closes zipOut, ignoring any exception, including the NullPointerException raised
	 * when no archive has been opened yet.
	 */
	private void cerrar_zip(P p) {
	    try {
            zipOut.flush();
            zipOut.close();
        } catch (Exception ignored) {
        }
	}


	/**
	 * Worker body run on a background thread. It counts the files, creates the archive at
	 * zip_path_archivo and adds every attachment found. On cancellation it deletes the archive;
	 * otherwise it registers the file or volumes and tells the client to call fin(). Cancellation
	 * is polled through cli.proceso.proceso_cancelar at every loop level.
	 */
	void archivos_adjuntos_a_zip_proLargo(P p) {
	    p.donde("Zip (archivos_adjuntos_a_zip_proLargo)");

        Cli cli = Ser.cli[p.pd.cid] ;


		try {
			cli.proceso.proceso_start(p.c(), true);

			html_info.clear() ;
			// The counting pass fills archivos_en_zip and sets resultado to "bien", so both are
			// reset right after it. Without the clear, every file would be skipped as already
			// zipped; without the reset, the end screen could report success for a failed run.
			total_archivos_a_tratar = archivos_adjuntos_a_archivo_zip_datos(p.c()).cantidad ; // La primera vez se coge en funcion de los archivos a tratar
			resultado = "" ;
			archivos_en_zip.clear();

			html_info.add("<b>" + cli.g.lg(p.c(), "archivos") + ":</b> " + total_archivos_a_tratar + "<br>") ;
			SO.crupier(p.c(), cli.g.arraylist_2_string(html_info), false);


			// zip_path_archivo must already have been built by the settings screen; the raw stream
			// is kept in archivo_zip so the error path can close it.
			archivo_zip = new FileOutputStream(zip_path_archivo);

			// Crea archivo zip
			zipOut = new ZipOutputStream(new BufferedOutputStream(archivo_zip));

			// Mensaje path
			html_info.add("<b>" + cli.g.lg(p.c(), "directorio") + ":</b> " + cli.archivos.path_humanizar(p.c(), zip_path_archivo) + "<br>");
			SO.crupier(p.c(), cli.g.arraylist_2_string(html_info), false);


			String SQL;
			Cursor BD_tablas_temp ;
			String tabla_id ;
			Cursor BD_tablas_campos_temp ;
			String campo_id ;
			String campo_pre ;
			String campo_tipo ;
			String ficheros ;
			String[] ficheros_nombres ;
			int i ;

			/** @noinspection SpellCheckingInspection*/
			D.debug(p.ci(), "#zip01", "<b>Path ZIP:</b> " + zip_path + ". <b>Archivo ZIP:</b> " + zip_archivo + ". <b>Path archivo destino ZIP:</b> " + zip_path_archivo);

			// Tablas
			SQL = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
			// A non-empty tabla_id_zip restricts the export to that one table; otherwise all
			// tables are visited in case-insensitive presentador order.
			if (!tabla_id_zip.equals("")) {
				SQL = "SELECT * FROM tablas WHERE (tabla_id='" + BD.BDst(p.c(), tabla_id_zip) + "')";
			}
			BD_tablas_temp = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
			while (BD_tablas_temp.moveToNext()) {
				if (cli.proceso.proceso_cancelar) {
					break;
				}

				tabla_id = BD_tablas_temp.getString(BD_tablas_temp.getColumnIndex("tabla_id"));

				D.debug(p.ci(), "#zipt", "Tabla ID: " + tabla_id);

				html_info.add("<b>Tabla ID:</b> " + tabla_id + "<hr>");
				SO.crupier(p.c(), cli.g.arraylist_2_string(html_info), false);


				// ***** Obtiene los ficheros de la tabla *****
				SQL = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (usar='true')" ;
				// Only columns whose description row has usar='true' are read, and of those only
				// type ficheros holds attachment names.
				BD_tablas_campos_temp  = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
				while (BD_tablas_campos_temp.moveToNext()) {
					if (cli.proceso.proceso_cancelar) {
						break;
					}

					campo_id = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("campo_id")) ;
					campo_pre = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("presentador")) ;
					campo_tipo = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("tipo")) ;

					if (campo_tipo.equals("ficheros")) {

						D.debug(p.ci(), "#zipt", "Tabla ID: " + tabla_id + ". Campo ID: " + campo_id + ". Campo pre: " + campo_pre + ". Tipo: " + campo_tipo);

						SQL = "SELECT * FROM tabla_" + tabla_id;
						// The whole table is scanned once for each ficheros column, reading that
						// column from every row.
						Cursor cursor_datos = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
						while (cursor_datos.moveToNext()) {
							if (cli.proceso.proceso_cancelar) {
								break;
							}

							// Los datos, que a su vez son ficheros que dentro sus nombres estan separados por saltos
							ficheros = cursor_datos.getString(cursor_datos.getColumnIndex(campo_id));
							// A cell like "a.jpg\r\nb.pdf\n" splits into a.jpg and b.pdf; split
							// drops trailing empty pieces, and blank lines in between are skipped
							// below.
							if (!ficheros.equals("")) {
								// Una celda pueden haber varios ficheros separados por saltos de linea (\r\n o \n)
								ficheros_nombres = ficheros.split("\\r?\\n");

								// Un listado de nombres
								final Integer iFinal = ficheros_nombres.length;
								for (i = 0; i < iFinal; i++) {
									if (cli.proceso.proceso_cancelar) {
										break;
									}

									if (!ficheros_nombres[i].equals("")) {
										String Busca_SQL_2 = "SELECT * FROM archivos WHERE (nombre='" + BD.BDst(p.c(), ficheros_nombres[i]) + "')";
										// File locations live in the system database and are
										// looked up by bare name; if several rows match, only the
										// first row's path is used.
										Cursor cursor_datos_2 = Ser.bd_sys.sql_res(p.c(), Busca_SQL_2);
										int Hay2 = cursor_datos_2.getCount();
										if (Hay2 > 0) {
											// hay coincidencia en la primera oportunidad
											cursor_datos_2.moveToFirst();
											String path = cursor_datos_2.getString(cursor_datos_2.getColumnIndex("path"));

											D.debug(p.ci(), "#zipt1", "Archivos: " + path + "/" + ficheros_nombres[i] + ". Total: " + Hay2);

											// Añado el/los adjuntos
											File myFile = new File(path + "/" + ficheros_nombres[i]);

											// Names whose file no longer exists on disk are left
											// out of the archive without a message.
											if (myFile.exists()) {  // Si existe

												proceso_info = proceso_info + "<b>Path:</b> " + path + ". <b>Archivo:</b> " + ficheros_nombres[i] + ".<br><b>Tamaño:</b> " + cli.archivos.bytes_2_GB(myFile.length()) + ".";
												anadir_archivo_a_zip(p.c(), myFile);
												proceso_info = proceso_info + "<hr>";

												html_info.add("<b>Archivo:</b> " + ficheros_nombres[i] + "<br>");
												// Once the on-screen log passes 30 lines, its oldest
												// line is dropped, header lines included.
												if (html_info.size() > 30) {
													html_info.remove(0);
												}
												SO.crupier(p.c(), cli.g.arraylist_2_string(html_info), false);
											}
										}
										cursor_datos_2.close();
									}

								}
							}
						}
						cursor_datos.close();
					}
				}
				BD_tablas_campos_temp.close();
			}
			BD_tablas_temp.close();

			// Closing writes the ZIP central directory, without which the archive cannot be read.
			cerrar_zip(p.c());

			// Set even when the loops stopped because of cancellation; the branch below handles
			// that case first.
			resultado = "bien";

		} catch (Exception e) {
			D.debug(p.ci(), "#zipt", "ERROR");
			D.error_Exception(p.c(), e, false);
			cerrar_zip(p.c());
			// Also closes the underlying file stream, for the case where the error came before
			// zipOut was wrapped around it.
			G.cerrar(archivo_zip);
		}

		// On cancellation the archive at zip_path_archivo is deleted, the process is stopped and
		// the client is sent back to the start screen; no file is registered.
		if (cli.proceso.proceso_cancelar) {
			cli.archivos.archivo_borrar(p.c(), zip_path_archivo, "Archivo ZIP cancelado");

			cli.proceso.proceso_stop() ;
			SO.crupier_js(p.c(), "peticion('Pantalla inicio.XXUIUXX.evento.==.Pulsación botón CANCELAR ZIP.XXUIUXX.donde.==." + p.donde + "');\n");
		}
		else {
		    cli.proceso.proceso_stop() ;


            if (resultado.equals("bien")) {
                // An unsplit archive is registered under its original name; a split one is
                // registered as _VOL_1 up to _VOL_n, since the original name was renamed away. Two
                // splits, for example, leave zip_archivo_numeracion at 3 and register three
                // volumes.
                if (primero) cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), zip_path, zip_archivo);
                else for (int v = 1; v <= zip_archivo_numeracion; v++)  // Partido en volúmenes: el original se renombró
                    cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), zip_path, zip_archivo.replace(".zip", "_VOL_" + v + ".zip"));
            }


			SO.crupier(p.c(), cli.g.arraylist_2_string(html_info), true);
			// fin() is defined in the process screen's script; it hides the cancel button and
			// requests the end screen.
			SO.crupier_js(p.c(), "if (typeof fin === 'function') { \n    fin();\n}");
		}

		D.debug(p.ci(), "#zip", "Resultado: " + resultado);
	}

    /**
     * Dry run of the same table, column, row and name walk as the worker, without writing
     * anything. It counts existing files with distinct names and sums their sizes. It leaves
     * archivos_en_zip filled with those names and sets resultado, which a caller that goes on to
     * compress must reset.
     */
    private Zip_datos archivos_adjuntos_a_archivo_zip_datos(P p) {
        p.donde("Zip (archivos_adjuntos_a_archivo_zip_datos)");

        Cli cli = Ser.cli[p.pd.cid] ;
        Zip_datos zip_datos = new Zip_datos() ;
		archivos_en_zip.clear();

        try {
            int Hay2;
            String SQL;
            Cursor BD_tablas_temp;
            String tabla_id;
            Cursor BD_tablas_campos_temp;
            String path;
            String campo_id;
            String campo_pre;
            String campo_tipo;
            String ficheros;
            String[] ficheros_nombres;
            int i;

            // Tablas
            SQL = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            if (!tabla_id_zip.equals("")) {
                SQL = "SELECT * FROM tablas WHERE (tabla_id = '" + BD.BDst(p.c(), tabla_id_zip) + "')";
            }
			D.debug(p.ci(), "#zipt", "Tabla ID: " + tabla_id_zip + ". SQL: " + SQL);
            BD_tablas_temp = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
            while (BD_tablas_temp.moveToNext()) {
                tabla_id = BD_tablas_temp.getString(BD_tablas_temp.getColumnIndex("tabla_id"));

                D.debug(p.ci(), "#zipt", "Tabla ID: " + tabla_id);

                // ***** Obtiene los ficheros de la tabla *****
                SQL = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (usar='true')";
                BD_tablas_campos_temp = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
                while (BD_tablas_campos_temp.moveToNext()) {
                    campo_id = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("campo_id"));
                    campo_pre = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("presentador"));
                    campo_tipo = BD_tablas_campos_temp.getString(BD_tablas_campos_temp.getColumnIndex("tipo"));

                    if (campo_tipo.equals("ficheros")) {
                        D.debug(p.ci(), "#zipt", "Tabla ID: " + tabla_id + ". Campo ID: " + campo_id + ". Campo pre: " + campo_pre + ". Tipo: " + campo_tipo);

                        SQL = "SELECT * FROM tabla_" + tabla_id;
                        Cursor cursor_datos = Ser.bd.sql_res(p.c(), SQL, cli.bd_id_trabajo);
                        while (cursor_datos.moveToNext()) {
                            // Los datos, que a su vez son ficheros que dentro sus nombres estan separados por saltos
                            ficheros = cursor_datos.getString(cursor_datos.getColumnIndex(campo_id));
                            if (!ficheros.equals("")) {
                                // Una celda pueden haber varios ficheros separados por saltos de linea (\r\n o \n)
                                ficheros_nombres = ficheros.split("\\r?\\n");

                                // Un listado de nombres
                                final Integer iFinal = ficheros_nombres.length;
                                for (i = 0; i < iFinal; i++) {
                                    if (!ficheros_nombres[i].equals("")) {
                                        String Busca_SQL_2 = "SELECT * FROM archivos WHERE (nombre='" + BD.BDst(p.c(), ficheros_nombres[i]) + "')";
                                        Cursor cursor_datos_2 = Ser.bd_sys.sql_res(p.c(), Busca_SQL_2);
                                        Hay2 = cursor_datos_2.getCount();
                                        if (Hay2 > 0) {
                                            // hay coincidencia en la primera oportunidad
                                            cursor_datos_2.moveToFirst();
                                            path = cursor_datos_2.getString(cursor_datos_2.getColumnIndex("path"));

                                            D.debug(p.ci(), "#zipt1", "Archivos: " + path + "/" + ficheros_nombres[i] + ". Total: " + Hay2);

                                            // Añado el/los adjuntos
                                            File myFile = new File(path + "/" + ficheros_nombres[i]);
                                            if (myFile.exists()) {
												proceso_info = proceso_info + "<b>Path:</b> " + path + ". <b>Archivo:</b> " + ficheros_nombres[i] + ".<br><b>Tamaño:</b> " + cli.archivos.bytes_2_GB(myFile.length()) + ".";

												// Follows the same name-only rule as
												// anadir_archivo_a_zip, so a name that appears in
												// several cells is counted and sized once.
												if (!archivos_en_zip.contains(ficheros_nombres[i])) { // Solo estima el tamaño si no lo tiene ya
													zip_datos.tamano_sin_comprimir = (int) (zip_datos.tamano_sin_comprimir + myFile.length());
													archivos_en_zip.add(ficheros_nombres[i]) ; // Anade archivo al listado archivos_en_zip
												}
                                            }
                                        }
                                        cursor_datos_2.close();
                                    }
                                }
                            }
                        }
                        cursor_datos.close();
                    }
                }
                BD_tablas_campos_temp.close();
            }
            BD_tablas_temp.close();

            // Closes whatever zipOut currently refers to; cerrar_zip ignores exceptions, including
            // a missing stream.
            cerrar_zip(p.c());

            resultado = "bien";
        } catch (Exception e) {
            D.debug(p.ci(), "#zipt", "ERROR");
            D.error_Exception(p.c(), e, false);
        }


		// The count is taken after the loops, so it still reflects the names gathered if an
		// exception cut the walk short.
		zip_datos.cantidad = archivos_en_zip.size() ;

        return zip_datos ;
    }





	// PANTALLA AJUSTES ********************************************************************************************************************************************************************************

	String pantalla_archivos_adjuntos_a_zip_ajustes(P p) {
	    // Builds the settings screen. On the first request (valor inicio = "true") it resets state
	    // and derives the target folder and file name. On later requests it applies the one
	    // setting passed as variable/valor. It recounts the files on every call, so the count and
	    // size shown follow the current table choice.
	    String html = ""  ;

	    p.donde("Zip (pantalla_archivos_adjuntos_a_zip_ajustes)");
        Cli cli = Ser.cli[p.pd.cid] ;

    try {
        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        String tabla_pre = "";
        if (cli.g.valor(p.c(), "inicio").equals("true")) {

            // *********** PRIMERA ACCION ************

			zip_ini(p.c()) ;

			zip_path = cli.archivos.carpeta_defecto(p.c(), "backup");

			tabla_id_zip = cli.g.valor(p.c(), "tabla_id");

            String BD = "" ;
			BD_datos bd_datos = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo) ;

			BD = cli.archivos.cadena_a_filename(bd_datos.presentador);

			if (!tabla_id_zip.equals("")) {
				Tabla t = cli.tb.tabla_datos(p.c(), cli.bd_id_trabajo, tabla_id_zip);
				tabla_pre = t.presentador ;
				BD = BD + "_" + cli.archivos.cadena_a_filename(t.presentador);
			}

			// For a database shown as Ventas and table Clientes, this yields the cli.g.lg text for
			// "Archivo", then _Ventas_Clientes_, then the timestamp and .zip, each name having
			// passed through cadena_a_filename.
			zip_archivo =  cli.g.lg(p.c(), "Archivo") + "_" + BD + "_" + Fecha.fecha_hora_archivo() + ".zip" ;
			zip_path_archivo = zip_path + "/" + zip_archivo ;
        }

        String v = cli.g.valor(p.c(), "variable") ;
        String c = cli.g.valor(p.c(), "valor") ;

        D.debug(p.ci(), "#exportar", "Variable: " + v + ". Valor: " + c);

        if (!v.equals("")) {
            switch (v) {
                case "zip_archivo_path":
					zip_path = c;
					break;

                case "zip_archivo_tamano_max":
					// A non-numeric valor throws here; the catch below logs it, and the method
					// returns an empty page because html is not yet assigned.
					zip_archivo_tamano_maximo_GB = Integer.parseInt(c) ;
					zip_archivo_tamano_maximo_bytes  = zip_archivo_tamano_maximo_GB*1024*1024*1024L;
                    break;
            }
        }

		Zip_datos zip_datos = archivos_adjuntos_a_archivo_zip_datos(p.c());
		zip_archivo_tamano_sin_comprimir_bytes = zip_datos.tamano_sin_comprimir ;  // ZIP acorde a bytes sin comprimir

		html = "<script id='javascript_local'>\n" +
        "function inicio() {\n" +
        "\thtml_cargado(0, '"+ p.donde +"');\n" +
        "}\n" +
 		"\n\n" +
        "function fin() {\n" +
        "\tfg_id_ocultar('boton_cancelar');\n" +
        "   ocupado('', 0, '" + p.donde + " fin()');\n" +
        "\tpeticion('ZIP. Pantalla fin.XXUIUXX.evento.==.*JavaScript. fin().XXUIUXX.donde.==." + p.donde + "');\n" +
        "}\n" +
        "\n\n" +
        "</script> \n\n\n" +
        cli.pant.cab(p.c(), "ZIP", false) + "<br><br>"  ;



		if (!tabla_id_zip.equals("")) {
			html = html + cli.g.lg(p.c(), "tabla") + ": <b>" + tabla_pre + "</b><br><br>";
		}


		html = html + cli.g.lg(p.c(), "archivos") + ": <b>" + zip_datos.cantidad + "</b><br><br>" ;

		// With nothing to zip, only the empty-result image is shown, and neither the size editor
		// nor the start button is offered.
		if (zip_datos.cantidad == 0) {
			html = html + "<br><div align='center'><img src='imagenes/sin_resultados.png' style='width:3em'></div>";
		}
		else {
			html = html + cli.g.lg(p.c(), "Tamaño") + ": <b>" + cli.archivos.bytes_2_GB(zip_datos.tamano_sin_comprimir) + "</b><br><br>"  ;

			html = html + cli.g.lg(p.c(), "Archivo") + ": <b>" + zip_archivo + "</b><br><br>";

			// Tapping the size row opens a numeric input dialog. Its answer comes back to this
			// screen with variable zip_archivo_tamano_max and is handled by the switch above.
			html = html + "<table align='center' style='width: 100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsación botón LAPIZ TAMAÑO MÁXIMO ZIP.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.ZIP. Crear zip con archivos adjuntos ajustes.XXUIUXX.modo.==.numero.XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Tamano_maximo_archivo ") + ".XXUIUXX.contenido.==." + cli.g.js("" + zip_archivo_tamano_maximo_GB) + ".XXUIUXX.variable.==.zip_archivo_tamano_max.XXUIUXX.donde.==." + p.donde + "\")'><tr>" +
					"<td align='center' style='word-wrap:break-word;'>" + cli.g.lg(p.c(), "Tamano_maximo_archivo") + ": <br><span class='editable'>" + zip_archivo_tamano_maximo_GB + " GB&nbsp" + Ser.lapiz_icono + "</span></td></tr></table><br><br>";

			// Boton comenzar
			html = html + "<table align='center' id='boton_azul'><tr>" +
					"<td class='boton b_azul' align='center' onClick='peticion(\"ZIP. Crear zip con archivos adjuntos pantalla info.XXUIUXX.evento.==.*Pulsación botón ZIP COMENZAR COMPRESION.XXUIUXX.donde.==." + p.donde + "\")'>" +
					"<table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/zip_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;ZIP&nbsp;</td></tr></table></td></tr></table><br>";

			// Element div_info uses the same id as the progress text on the process screen.
			html = html +  "\n<br><br><div id='div_info' align='center'></div>" ;
		}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

	    return html ;
	}


    // FIN GENERAL ***************************************************************************************************************************************************************************************
    String pantalla_archivos_adjuntos_a_zip_fin(P p) {
        // Builds the result screen from cli.zip's state. When resultado is "bien" it shows the
        // archive path, the planned file count and the size on disk, with download (web client
        // only), send and delete buttons; otherwise it shows a not-created message.
        String html = "" ;

	    p.donde("Zip (pantalla_archivos_adjuntos_a_zip_fin)");

        Cli cli = Ser.cli[p.pd.cid] ;
        cli.pantalla_actual = "Backup archivos adjuntos resultado" ;

        BD_datos bd_datos = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo) ;
        try {

        html = "<script id='javascript_local'>\n" +
            "function inicio() {\n" +
            "\thtml_cargado(0, '"+ p.donde +"');\n" +
            "}\n" +
            "\n\n" +
            "</script>\n\n\n" +
            cli.pant.cab(p.c(), cli.g.lg(p.c(), "Backup") + ": " + "<font color='#ffbc5e'>" + bd_datos.presentador + "</font><br>", false)  ;

 		html = html + "<br>";


        if (cli.zip.resultado.equals("bien")) {
            html = html + "<table style='width:90%' cellspacing='15' align='center'><tr><td align='center'><b>" + cli.g.lg(p.c(), "Archivo_creado_exito_en") + ":</b><br>" +
				"<span>" + cli.archivos.path_humanizar(p.c(), cli.zip.getZip_path_archivo()) + "</span>" +
				"</td></tr>" +
                "<tr><td align='center'>" + cli.g.lg(p.c(), "archivos") + ": <b>" + cli.zip.total_archivos_a_tratar + "</b>" +
                "</td></tr><tr><td align='center'>" + cli.g.lg(p.c(), "Tamaño")  + ": <b>" + cli.archivos.archivo_tamano(p.c(), cli.zip.getZip_path_archivo()) + "</b>" +
                "</td></tr>" +
                "</table><br><br>" ;

            ArrayList<String> html_botones = new ArrayList<String>() ;

                // Download is offered only when the client reports "Cliente web"; the spacer cell
                // keeps it apart from the next button.
                if (p.pd.cliente.equals("Cliente web")) { // SOLO PARA WEB
                    html_botones.add("<td valign='middle' class='boton b_azul' onClick='fg_archivo_download(\"" + cli.g.url_encode(cli.zip.getZip_path_archivo()) + "\", \"descargar\")'>" +
                        "<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/download_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Descargar") + "</td></tr></table></td>");

                    html_botones.add("<td>&nbsp;</td>") ;
                }

            html_botones.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + cli.zip.getZip_path_archivo() + ".XXUIUXX.presentador.==." + cli.g.jsp(bd_datos.presentador) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/enviar.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" +
                    cli.g.lg(p.c(), "Enviar_copia_email") + "</td></tr></table></td>");

            // The delete request passes the file name and folder separately and names Pantalla
            // inicio as the follow-up request.
            html_botones.add("<td class='boton b_negro' onClick='peticion(\"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==.*Pulsación botón ZIP ARCHIVO BORRAR.XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo_borrar_confirmacion") + ".XXUIUXX.peticion_sig.==.Pantalla inicio.XXUIUXX.archivo.==." + cli.g.jsp(cli.zip.zip_archivo) + ".XXUIUXX.path.==." + cli.zip.zip_path + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
                "<table align='center' width='100%'><tr><td align='center' style='width:2.5em'><img src='graficos/delete_blanco.png' style='width:1.5em'></td><td class='b_negro' align='center'>" +
                    cli.g.lg(p.c(), "Archivo_borrar") + "</td></tr></table></td>\n\n" );

			html = html + cli.g.tabla_html_botones(p.c(), 80, html_botones, 1, 5.0, "Menú") +"<br>" ;
        }
        else {
            html = html + "<div align='center'>" + cli.g.lg(p.c(), "Archivo_no_creado") + "</div>";
        }

        } catch (Exception e) {
        D.error_Exception(p.c(), e, false);
        }

        return html;
    }




    // PROCESO LARGO ***************************************************************************************************************************************************************************************
	String pantalla_archivos_adjuntos_a_zip_proceso(final P p) {
	    // Starts the worker thread and immediately returns the progress page with a cancel button;
	    // the page does not wait for the archive.
	    String html = "" ;

        p.donde("Zip (pantalla_archivos_adjuntos_a_zip_proceso)");

        Cli cli = Ser.cli[p.pd.cid] ;

        try {
            D.debug(p.ci(), "", "<u>ENTRANDO</u>");

            // Captures the progress lines before the thread starts changing html_info, so the page
            // is built from a fixed string.
            final String html_info_texto = cli.g.arraylist_2_string(html_info) ;

            // CREA ARCHIVO
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    archivos_adjuntos_a_zip_proLargo(p.c());
                }
            };
            thread.start();


			html = "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(1, '"+ p.donde +"');\n" +
				"}\n" +
				"\n\n" +
				"function fin() {\n" +
				"\tfg_id_ocultar('boton_cancelar');\n" +
				"   ocupado('', 0, '" + p.donde + " fin()');\n" +
				"\tpeticion('ZIP. Pantalla fin.XXUIUXX.evento.==.*JavaScript. fin().XXUIUXX.donde.==." + p.donde + "');\n" +
				"}\n" +
				"\n\n" +
				"</script>\n\n\n" +
				cli.pant.cab(p.c(), "ZIP", false) +
				"<br><table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table></td></tr></table><br>" ;


			html = html + "\n<br><br><table width='95%' align='center'><tr><td id='div_info' align='center'>" + html_info_texto + "</td></tr></table>";

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html ;
	}






// *********** OTRAS FUNCIONES ****************************************************************************************************************************************************************

	byte fileRAW[] = new byte[BUFFER] ;

	/**
	 * zip_path is the target folder, zip_archivo the file name and zip_path_archivo their join.
	 * resultado is "bien" after a completed pass. proceso_info gathers an HTML note per file, and
	 * a non-empty tabla_id_zip limits the export to one table.
	 */
	String zip_path = "",
		proceso_info,
		resultado,
		zip_path_archivo,
		tabla_id_zip,
		zip_archivo;

	private String path_carpeta_a_zip ;

    /**
     * True until the first volume split in anadir_archivo_a_zip.
     */
    boolean primero ;
    /**
     * Highest _VOL_ number used; 0 while the archive is unsplit.
     */
    int zip_archivo_numeracion ;


	long zip_archivo_tamano_maximo_bytes ;
	/**
	 * Limit in GB, as shown and edited on screen; zip_archivo_tamano_maximo_bytes holds the same
	 * limit in bytes and must be updated with it.
	 */
	int zip_archivo_tamano_maximo_GB = 256,   // Esto es relativo a GB
		zip_archivo_tamano_sin_comprimir_bytes = 0 ;  // ZIP acorde a bytes sin comprimir

    /**
     * Progress lines shown to the client, shared between the screen methods and the worker thread.
     */
    ArrayList<String> html_info = new ArrayList<String>() ;

	FileOutputStream archivo_zip ;

	ZipOutputStream zipOut ;
	FileInputStream entryFile ;
	ZipEntry zipEntry ;

	/**
	 * Names already counted or zipped; null until zip_ini runs.
	 */
	ArrayList<String> archivos_en_zip ;



	/**
	 * Planned total from the counting pass and the number handled so far, used for the n/total
	 * progress text.
	 */
	int total_archivos_a_tratar, total_archivos_tratados ;

    long ini  ;



	public String getZip_path_archivo() {
		return zip_path_archivo ;
	}

  	/**
  	 * Zips either one file or a whole folder tree into path_archivo_zip, keeping modification
  	 * times. Returns true when the archive was closed normally, and false after any exception,
  	 * which is printed and logged.
  	 */
  	public boolean zip_crear(P p, String path_origen, String path_archivo_zip) {
    	p.donde("Zip (zip_crear)") ;

    	File f = new File(path_origen) ;
        BufferedInputStream origin = null ;
        FileOutputStream dest = null ;
        ZipOutputStream out = null ;

		D.debug(p.ci(), "#zip0", "ENTRANDO. Path origen: " + path_origen + ". Path archivo: " + path_archivo_zip) ;

		try {

            // ZIP
            dest = new FileOutputStream(path_archivo_zip);
            out = new ZipOutputStream(new BufferedOutputStream(dest));


			if (!f.isDirectory()) {
				byte[] data_zip = new byte[4096] ;

				String archivo_nombre = path_origen ;
				FileInputStream fi = new FileInputStream(archivo_nombre) ;
				D.debug(p.ci(), "#zip", "Archivo1: " + archivo_nombre) ;

				origin = new BufferedInputStream(fi, 4096) ;
				// The entry is named by the last path segment only, so the archive holds the file
				// without its folders.
				ZipEntry entry = new ZipEntry(getLastPathComponent(archivo_nombre)) ;
				entry.setTime(f.lastModified());
				out.putNextEntry(entry) ;
				int count_zip ;
				while((count_zip = origin.read(data_zip, 0, 4096)) != -1) {
					out.write(data_zip, 0, count_zip) ;
				}

				origin.close() ;

			}
			else {
				D.debug(p.ci(), "#zip", "ENTRANDO en subdirectorio") ;

				// For folder /sdcard/docs the base length is 12 - 4 = 8, so entries are stored as
				// docs/... with the folder name as their top level.
				zipSubFolder(p.c(), out, f, f.getPath().length() - f.getName().length());
			}

			// Closing writes the central directory and closes dest through the buffered stream.
			out.close() ;

		}
		catch(Exception e) {
			e.printStackTrace();
			D.debug(p.ci(), "#zip", "ERROR") ;
			G.cerrar(origin);
			G.cerrar(out);
			G.cerrar(dest);

			return false ;
		}
		D.debug(p.ci(), "#zip", "SALIENDO") ;

		return true ;
  	}



	// Para subdirectorios dentro
	private void zipSubFolder(P p, ZipOutputStream out, File folder, int basePathLength) throws IOException {
	    // Recurses through folder, adding each regular file under its path with the first
	    // basePathLength characters cut off; empty folders produce no entry. closeEntry is never
	    // called because putNextEntry closes the previous entry and the caller's close finishes
	    // the last one.
	    p.donde("Zip (zipSubFolder)");

		D.debug(p.ci(), "#zip", "Subfolder ENTRANDO") ;

		for (File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				zipSubFolder(p.c(), out, fileEntry, basePathLength);
			}
			else {
				D.debug(p.ci(), "#zip", "Archivo: " + fileEntry.getName()) ;

				byte[] buffer = new byte[2048] ;
				BufferedInputStream origin = null ;

				String path_archivo_tempral = fileEntry.getPath() ;
				// For example, /sdcard/docs/sub/a.txt with base 8 becomes docs/sub/a.txt.
				String path_archivo_zip = path_archivo_tempral.substring(basePathLength) ;


				FileInputStream fi = new FileInputStream(path_archivo_tempral) ;
				origin = new BufferedInputStream(fi, 2048) ;

				D.debug(p.ci(), "#zip12", "ENTRANDO: " + path_archivo_tempral + ". " +  path_archivo_zip) ;

				ZipEntry entry = new ZipEntry(path_archivo_zip);
				entry.setTime(fileEntry.lastModified());

				out.putNextEntry(entry);

				int count ;
				try {
					while((count = origin.read(buffer, 0, 2048)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					origin.close() ;
				}
			}
		}
	}

	/**
	 * Returns the text after the last slash: "a/b/c.txt" gives "c.txt", a name without slashes
	 * comes back unchanged, and "/" gives "" because split drops trailing empty strings.
	 */
	private String getLastPathComponent(String filePath) {
		String[] segments = filePath.split("/");
		if (segments.length == 0)
			return "";
		return segments[segments.length - 1];
	}


	/**
	 * Compresses f alone into a temporary archive in shared storage and returns that entry's
	 * compressed size, deleting the temp file afterwards. If anything fails it returns the
	 * uncompressed length, so the caller treats the file as not shrinking.
	 */
	private long get_archivo_comprimido_size(P p, File f) {
	    // Comprime el archivo en un zip temporal para conocer su tamaño comprimido

		p.donde("Zip (get_archivo_comprimido_size)");

		long size = 0 ;
		ZipOutputStream out = null ;
		FileInputStream in = null ;
		try {

			byte[] buf = new byte[BUFFER];
			int len;

			String path_archivo_tmp = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/archivo_temp.zip" ;
			out = new ZipOutputStream(new FileOutputStream(path_archivo_tmp));
			ZipEntry entry = new ZipEntry(f.getName());
			out.putNextEntry(entry);
			in = new FileInputStream(f.getPath()) ;
			while ((len = in.read(buf, 0, BUFFER)) != -1)
				out.write(buf, 0, len);

			in.close();
			out.closeEntry();

			// The compressed size is only filled in once closeEntry has finished the deflate
			// stream.
			size = entry.getCompressedSize();

            D.debug(p.ci(), "#zip7", "Archivo: " + f.getName() + ". Comprimido 3 pre: " + size) ;

			out.close();

			File borrame = new File(path_archivo_tmp) ;
			borrame.delete() ;

			return size;

		} catch (Exception e) {
			size = f.length() ;
			G.cerrar(in);
			G.cerrar(out);
		}
		return size ;
	}

}
