/*
 * Mirrors remote tables into the local SQLite database and reports progress to a web page.
 * pantalla_actualizando builds the progress page and starts empezar_th, whose background thread
 * asks the endpoint for the table list (modo=1), each table's header (modo=2) and its CSV rows
 * (modo=3). A row is rebuilt from physical lines with linea_completa and split with linea2array.
 * Existing tables are updated row by row; new tables have their inserts batched in one
 * transaction. Each status text goes through handler and resultados to the page, and "error" or
 * "Terminé" ends in carga_terminada; error, error_tipo, cancelar and mayor are instance state
 * shared with the thread.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Actualizar {


	String modo;
	String sql;
	String aux;
	BufferedReader br;
	/**
	 * End-of-stream flag for the record loop: set when the server stream runs out, on a read
	 * error, when a record has too many separators, or on cancellation.
	 */
	boolean fin;

	/**
	 * Holds the cursor of the last sys_id_info lookup; it is closed right after its rows are
	 * counted.
	 */
	public Cursor rs;
	TextView varios;
	/**
	 * Ends the inner loop that joins physical lines into one logical record; reset to false before
	 * each new record.
	 */
	boolean salir;
	
	String tabla_pre;
	String tabla_id;
	String tabla_nombre;
	/**
	 * Built as first item + "__" + second item of a table-list entry, and used as tabla_id in
	 * tablas and inside the local table names.
	 */
	String tabla_bd_nombre;
    String url;
	
    /**
     * Running count of characters read from every data stream, line terminators excluded; it is
     * never reset, so it accumulates across tables and runs.
     */
    public float fichero_parcial = 0;
	/**
	 * Set to ',' before each data stream and passed to both CSV helpers.
	 */
	char ch_separador;
	
	String error_tipo = "";
	boolean error = false;
	boolean cancelar = false;
	boolean internet = false;
	
	private final static String USER_AGENT = "Mozilla/5.0";
	/**
	 * Largest value of the second column seen in the current table; it starts at the stored last
	 * value (or -1 when that is empty, or 0 for a new table) and is saved to tablas.last.
	 */
	long mayor = 0;
	/**
	 * The modo query parameter selects the reply: 1 gives the table list, 2 a table header, 3 the
	 * data rows.
	 */
	private static final String URL_ACTUALIZAR = "https://datos.example/hal/bd/android_csv.php";
	private static final String POST_PARAMS = "ejemplodePOST=valor";


	/**
	 * Called from resultados once "error" or "Terminé" arrives. When error is set, the kind in
	 * error_tipo is logged; it then fills p.pd.variables with a request naming the start screen
	 * and the current p.donde, and hands it to SO().peticion.
	 */
	void carga_terminada (P p) {
		p.donde("Actualizar (importacion_terminada)");

		if (error) {
			error_tipo.equals("no cargo");
			error_tipo.equals("error lectura fichero");
			error_tipo.equals("error campos");
			error_tipo.equals("carga cancelada");
			error_tipo.equals("servidor_no_responde");
			D.debug(p.ci(), "", "<b>Errores:</b> " + error_tipo);
		}

		p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==."+p.donde;
		new SO().peticion(p.c());

	}

	  /**
	   * Makes an SQL string literal by doubling single quotes, so O'Neil becomes 'O''Neil'.
	   */
	  private static String texto_sql(String valor) {
		  return "'" + valor.replace("'", "''") + "'";
	  }

	  /**
	   * Makes an SQL quoted identifier by doubling inner double quotes, so a"b becomes "a""b".
	   */
	  private static String nombre_sql(String nombre) {
		  return "\"" + nombre.replace("\"", "\"\"") + "\"";
	  }

	  /**
	   * Runs the whole import on a new thread; every progress handler call below happens on that
	   * thread, not on the caller's. error is reset at the start of each run, cancelar is not.
	   */
	  void empezar_th(P p) {
		  	p.donde("Actualizar (empezar_th)");
		  	final Cli client = Ser.cli[p.pd.cid];
		    Thread t=new Thread() {
		        public void run() {
			  	error = false;
			  	List<String> miArray = new ArrayList<String>();
			  	String aux2 = "";
			  	String url = "";
			  	String sql = "";
			  	String[] arrayTablas ;
		    	String tabla, tablabd;
					String[] arrayLinea;
				 	int i3,i, iTablas ;
				 
				 	String campos_nombre = "", campos_datos = "", campos_sql = "";
					// Sent as cargo_id only when a table is loaded in full.
					String organizacion = client.g.memo("organizacion_id", "");

					D.debug(p.ci(), "", "Organizacion: " + organizacion);

					Bundle bundle = new Bundle();
					bundle.putString("varios", client.g.lg(p.c(),"mirando_tablas_cargar") + "...");
					handler( p.c(), bundle);

				    try {
					    // The reply is a list of entries separated by '&', each one
					    // comma-separated: database part, table name, display name.
					    url = URL_ACTUALIZAR + "?modo=1&&usu_id=" + client.g.memo("usuario_id") + "&&usu_pass=" + client.g.memo("usuario_pass");

						aux2 = http_get_string(p.c(), url);

				    	// http_get_string returns "" on a non-200 status or any exception; then no
				    	// table is processed and, with error still false, the run still ends with
				    	// "Terminé".
				    	if (aux2.equals("")) {
							D.debug(p.ci(), "#act", "Tablas es NULL");
				    	
				    	} else {
					    	D.debug(p.ci(), "#act_tablas", "<b>TABLAS:</b> " + aux2);

					    	arrayTablas = aux2.split("&");
							String ultimo = "";
							String id_registro = null;

					        for (iTablas=0; iTablas < arrayTablas.length; iTablas++) {
								// An over-long entry stops the whole table loop, not just that
								// entry.
								if (arrayTablas[iTablas].length() > 100) break;
					        	String[] arrayTabla = arrayTablas[iTablas].split(",");

								tabla = "Tabla presentador";
								if (arrayTabla.length>2) tabla = "<b>" + arrayTabla[2] + "</b>";
					        	if (arrayTabla.length>1) tabla_nombre = arrayTabla[1];

								// An entry with no comma throws here on arrayTabla[1]; the outer
								// catch turns that into an "error" message and stops the run.
								tabla_bd_nombre = arrayTabla[0] + "__" + arrayTabla[1];
								tablabd = arrayTabla[0];
								// "no_existe" marks a table to create; any other value is the
								// stored last marker, possibly empty.
								ultimo = client.tb.tabla_existe(p.c(), tabla_bd_nombre);

								if (!ultimo.equals("no_existe")) {
									Bundle bundle2 = new Bundle();
									bundle2.putString("varios", "La tabla " + tabla + " existe.");
									handler( p.c(), bundle2);
									D.debug(p.ci(), "#act", "La tabla " + tabla + " existe. Ultimo: " + ultimo);

								} else {
									Bundle bundle2 = new Bundle();
									bundle2.putString("varios", client.g.lg(p.c(),"Tabla_creando") + " " + tabla + "...");
									handler( p.c(), bundle2);

									// Removing any old row first keeps a single tablas row per
									// tabla_id after the insert below.
									Ser.bd.sql(p.c(), "DELETE FROM tablas WHERE tabla_id=" + texto_sql(tabla_bd_nombre));

									sql = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, hal, buscar_todo) VALUES (" + texto_sql(tabla_bd_nombre) + ", " + texto_sql(tabla_bd_nombre) + ", " + texto_sql(tabla) + ",'s', 'true')";
									Ser.bd.sql(p.c(), sql);

									D.debug(p.ci(), "#act", "Insertando nueva tabla en TABLAS: " + sql);

									// Intenta borrar la tabla "..._des" si ya existia
									sql = "DROP TABLE IF EXISTS "+nombre_sql("tabla_"+tabla_bd_nombre+"_des");
									D.debug(p.ci(), "#act", "Destruyendo la Tabla descripción tabla_"+tabla_bd_nombre+"_des si ya existía: " + sql);
									Ser.bd.sql(p.c(), sql);

									// The description table is dropped above and created again
									// here, so its field rows are rebuilt from the fresh header.
									client.tb.tabla_des_crear(p.c(), tabla_bd_nombre);
								}
												
								Bundle bundle3 = new Bundle();
							    bundle3.putString("varios", client.g.lg(p.c(),"cargando_cabecera") + " " + tabla + "...");
							    handler( p.c(), bundle3);
							    
					    		// The header reply has '&'-separated sections used below: [0]
					    		// field names, [1] per-field flag codes, [2] presenters, [3]
					    		// types, [4] extra values.
					    		url = URL_ACTUALIZAR + "?modo=2&tabla_bd=" + tablabd + "&tabla=" + tabla_nombre + "&usu_id=" + client.g.memo("usuario_id", "") + "&usu_pass=" + client.g.memo("usuario_pass", "");
					    		D.debug(p.ci(), "#act_tabla", "<b>Cargando la cabecera de la tabla:</b> " + G.url_sin_clave(url));

					    		aux2 =  http_get_string(p.c(), url);
					    		
					    		D.debug(p.ci(), "#act_tabla", "<b>Cabecera campos:</b> " + aux2);
								     					    		
					    		arrayLinea = aux2.split("&");
					    		// Adds the local-only etiquetas column after the server's fields.
					    		aux2 = arrayLinea[0] + ",etiquetas";

					            String[] campos_nombre2 = aux2.split(",");
					            
                                campos_nombre = "";
                                // Skips empty names; for "id,last,,name" plus ",etiquetas" this
                                // gives ",id,last,name,etiquetas", and the substring below drops
                                // the leading comma.
                                for (i3 = 0; i3 < campos_nombre2.length; i3++) {
								  if (!campos_nombre2[i3].equals("")) campos_nombre += "," +campos_nombre2[i3];
                                }
                                
                                campos_datos = campos_nombre.substring(1);
                                
                                String[] campos_datos2 = campos_datos.split(",");

                                campos_sql = "";
                                // Quoted column list for INSERT, in the same order as the CSV
                                // fields, with etiquetas last.
                                for (String campo_d : campos_datos2) campos_sql += "," + nombre_sql(campo_d);
                                campos_sql = campos_sql.substring(1);

								String[] arrayTipos = arrayLinea[3].split(",");
								D.debug(p.ci(), "#act99", "<b>Campos:</b> " + aux2 + ". <b>arrayTipos:</b> " +Arrays.toString(arrayTipos)+ ". <b>campos_datos:</b> " + campos_datos);

								// Definición de columnas, solo se usa en la depuración
							    String tipo_campo = " TEXT";
							    String tipos_sql = "";
                                
								// Stops before the final etiquetas entry, which has no server
								// type.
								for (i=0; i<campos_nombre2.length-1;i++) {
						    		if (!campos_nombre2[i].equals("")) {
                                        D.debug(p.ci(), "#act", "<b>Tabla:</b> " + tabla_nombre + ". " + aux2 + ". XXX i: " + i + ". arrayTipos[i]: " + arrayTipos[i]);
						    			if (arrayTipos[i].equals("fecha")) tipo_campo = " DATE";
						    			tipos_sql += "," + campos_nombre2[i] + tipo_campo;
						    		}
								}
								
								tipos_sql = (tipos_sql + ",etiquetas TEXT").substring(1);
								
								D.debug(p.ci(), "#act", "<b>Tabla:</b> " + tabla_nombre + ". <b>Mirando la tabla:</b> " + tabla_bd_nombre + ". <b>ArrayVarios:</b> " + arrayLinea[4]);

								// String.split drops trailing empty items, so ", " is appended to
								// keep them: "a,b," becomes "a,b,, " and splits into four items,
								// of which the third is empty.
								String[] arrayVarios = (arrayLinea[4] + ", ").split(",");

								// Number of server fields per record: data columns minus
								// etiquetas. A record is complete when it holds i3 - 1 unquoted
								// separators.
								i3 = campos_datos2.length-1;
								D.debug(p.ci(), "#act", "<b>Tabla:</b> " + tabla_nombre + ". <b>Campos_nombre:</b> " + campos_nombre2.length + " " + tipos_sql);

								// An existing table keeps its description rows and data table
								// unchanged.
								if (!ultimo.equals("no_existe")) {
								} else {
							    	String boton, listado, detalle, buscar;
							    	String[] arrayCampos = arrayLinea[0].split(",");
							    	
							    	boton = "false";
					    		    listado = "false";
					    		    detalle = "false";
					    		    buscar = "false";
							    	// Each flag code sets the field flags. "m" turns on list,
							    	// detail, search and button. "i" and "x" turn all of them off.
							    	// "1" turns on all but the button. Any other code gives detail
							    	// and search only. Position is the field index.
							    	for (int i2=0; i2 < arrayCampos.length; i2++) {
							    		
							    		boolean entro = false;
							    		if (arrayLinea[1].split(",")[i2].equals("m")) {
							    			listado = "true";
							    			detalle = "true";
							    			buscar = "true";
							    			boton = "true";
							    			entro = true;
							    		}

							    		if (arrayLinea[1].split(",")[i2].equals("i")) {
							    			listado = "false";
							    			detalle = "false";
							    			buscar = "false"; 
							    			boton = "false";
							    			entro = true;
							    		}

							    		if (arrayLinea[1].split(",")[i2].equals("x")) {
							    			listado = "false";
							    			detalle = "false";
							    			buscar = "false"; 
							    			boton = "false";
							    			entro = true;
							    		} 

							    		if (arrayLinea[1].split(",")[i2].equals("1")) {
							    			boton = "false";
							    			listado = "true";
							    			detalle = "true";
							    			buscar = "true";
							    			entro = true;
							    		}
							    		
							    		if (!entro) {
							    			boton = "false";
							    			listado = "false";
							    			buscar = "true";
							    			detalle = "true";
							    		}
							    		
							    		String campo_id = arrayCampos[i2];
							    		// Sections 2, 3 and 4 must have at least as many items as
							    		// section 0; a shorter one throws and the outer catch ends
							    		// the run.
							    		String presentador2 = arrayLinea[2].split(",")[i2];
							    		String campo = "campo_"+i2;
							    		sql = "INSERT INTO "+nombre_sql("tabla_"+tabla_bd_nombre+"_des")+" (campo, campo_id, presentador, tipo, varios, boton, listado, detalle, buscar, color, foto, nuevaLinea, pos, usar, editable) " +
							    				"VALUES ("+texto_sql(campo)+", "+texto_sql(campo_id)+", "+texto_sql(presentador2)+", "+texto_sql(arrayTipos[i2])+", "+texto_sql(arrayVarios[i2])+", '"+boton+"', '"+listado+"', '"+detalle+"', '"+buscar+"', 'Blanco', 'false', 'true', "+i2+", 'true', 'true');";
										D.debug(p.ci(), "#actcam", "<b>SQL des insert:</b> " + sql);										  
							    		Ser.bd.sql(p.c(),sql);
							    	}								
									// Crea la tabla de datos
									client.tb.tabla_datos_crear(p.c(), client.bd_id_activa, tabla_bd_nombre, "", "");
								}

								Bundle bundle4 = new Bundle();
							    bundle4.putString("varios", client.g.lg(p.c(),"cargando_datos") + " " + tabla + "...");
							    handler( p.c(), bundle4);
							    
							    if (!ultimo.equals("no_existe")) {

								    long ultimo3;
								    // An empty stored marker becomes -1, so the first value seen
								    // that is at least 0 raises mayor.
								    if (ultimo.equals("")) ultimo3 = -1;
									else ultimo3 = Long.valueOf(ultimo);
											   
								    mayor = ultimo3;

								    // Incremental load: only rows changed after ultimo are
								    // requested.
								    url = URL_ACTUALIZAR + "?modo=3&tabla="+tabla_nombre+"&tabla_bd="+tablabd+"&ultimo="+ultimo+"&usu_id="+client.g.memo("usuario_id")+"&usu_pass="+client.g.memo("usuario_pass");
								    D.debug(p.ci(), "#act", "Traer cambios desde la ultima modificación (" + ultimo + "). <b>URL</b>: " + G.url_sin_clave(url) + ". La tabla existe: " + sql);
								} else {
								    mayor = 0;
								    url = URL_ACTUALIZAR + "?modo=3&tabla="+tabla_nombre+"&tabla_bd="+tablabd+"&cargo_id="+organizacion+"&usu_id="+client.g.memo("usuario_id")+"&usu_pass="+client.g.memo("usuario_pass");
								    D.debug(p.ci(), "#act", "Traer TODOS los datos. <b>URL:</b> " + G.url_sin_clave(url) + ". La tabla NO existe: " + sql);
								}

					    		        URL obj;
										HttpURLConnection con;
										
										obj = new URL(url);
										con = (HttpURLConnection) obj.openConnection();

										con.setRequestMethod("GET");
										con.setRequestProperty("User-Agent", USER_AGENT);

										// On any other status nothing is read, but last is still
										// saved and a new table's empty batch is still run.
										if (con.getResponseCode() == 200) { // success
										    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
										    
									    	fin = false;
											salir = false;
									    	ch_separador = ',';

								            // Record counter shown in the progress text.
								            i=0;
								    		while (!fin) {
								    			// Línea completa
								    			String linea = "";
								    			while (!salir) {
								    				try {
		  												String lineaE = br.readLine();	
		  												if (lineaE == null) {
		  													fin = true;
		  													salir = true;
		  													continue;
		  												}
		  												fichero_parcial = fichero_parcial + lineaE.length();
		  												linea += lineaE;
		  												
		  												// -1 means the record is complete, -2 means a quoted
		  												// field is still open, so the line break lost by
		  												// readLine is restored; a count above i3 is an
		  												// error. Any other count makes the next line join
		  												// without a line break.
		  												int j_resultado_linea_completa = linea_completa(linea, ch_separador, i3);
														  if (j_resultado_linea_completa == -1) {
		  													salir = true;
		  													continue;
		  												} else if (j_resultado_linea_completa == -2) {
		  													linea += "\n";
		  												} else if (j_resultado_linea_completa > i3) { 
		  													fin = true;
		  													salir = true;
		  													error = true;						    				
		  													error_tipo = "desconocido";
		  													D.debug(p.ci(), "#act", "Error CSV: (" + j_resultado_linea_completa + ") " + i3);
		  												}
		  													
		  											} catch (IOException e) {
														error = true;
														error_tipo = "error lectura fichero";
														fin = true;
														salir = true;
														e.printStackTrace();
		  											}
									    		}
								    			
								    			// Reset so the next record starts a fresh inner
								    			// loop.
								    			salir = false;
								    			
								    			if (!fin) {
								    				// linea2array only emits a field when a separator
								    				// follows it, so this sentinel pushes out the last
								    				// real field and is itself never emitted.
								    				linea += ch_separador + "fin";	

								    				List<String> X = linea2array(linea,ch_separador);
								    				Iterator itr = X.iterator();
								    				String v = "";
								    				int k=0;
								    				String zcampos="",zvalores="",cuales="";
								    				while(itr.hasNext()) {
								    					String title = (String) itr.next();
								    					// Strips the outer quotes added by linea2array,
								    					// doubles single quotes for SQL and turns doubled
								    					// double quotes into one: "O'Neil ""Jr""" becomes
								    					// O''Neil "Jr".
								    					v = title.substring(1,title.length()-1).replace("'","''").replace("\"\"","\"");
								    					zvalores += ", '"+v+"'";
							    						// Fields map to columns by position; a record with
							    						// more fields than columns throws on
							    						// campos_datos2[k].
							    						zcampos += ","+nombre_sql(campos_datos2[k])+"='"+v+"'";
							    						// Column 0 is the record key matched against
							    						// sys_id_info, column 1 the numeric change marker.
							    						if (k == 1) cuales = v;
							    						if (k == 0) id_registro = v;
								    					k++;
								    				}
								    				// Removes the leading ", " and adds one more value
								    				// for etiquetas, so the value count matches
								    				// campos_sql.
								    				zvalores = zvalores.substring(2) + ",\"\"";
								    				cuales = cuales.replace("\"","");
								    				id_registro = id_registro.replace("\"","");
								    				// A non-numeric marker throws NumberFormatException,
								    				// which the outer catch reports as an error.
								    				long cuales_numerico = Long.valueOf(cuales);

								    		       	if (cuales_numerico > mayor) mayor = cuales_numerico;
								    		       	i++;

										    		if (!ultimo.equals("no_existe")) {									    			
											    	  	// Mira en la base de datos local si existe la línea: la actualiza o la inserta
											    		sql = "SELECT * FROM "+nombre_sql("tabla_"+tabla_bd_nombre)+" WHERE (sys_id_info='"+id_registro+"')";
											    		D.debug(p.ci(), "#act", "Miro si existe: " + sql+".");
											    		// Counts matching rows: exactly one is updated,
											    		// while zero or several lead to an insert.
											    		rs = Ser.bd.sql_res(p.c(),sql);
											    		
											    		int numero = 0;
											    		while (rs.moveToNext()) numero++;
											    		rs.close();
											    		
											    		if (numero == 1) {
											    			// zcampos has no etiquetas entry, so an update keeps
											    			// the stored etiquetas value.
											    			sql ="UPDATE "+nombre_sql("tabla_"+tabla_bd_nombre)+" SET "+ zcampos.substring(1)+" WHERE (sys_id_info='"+id_registro+"')";
											    	    	D.debug(p.ci(), "#act", "Update: " + sql);
											    	    	Ser.bd.sql(p.c(),sql);								    			
											    	    } else {
												    		sql = "INSERT INTO "+nombre_sql("tabla_"+tabla_bd_nombre)+" ("+ campos_sql +") VALUES ("+zvalores+")";
					
															D.debug(p.ci(), "#act1", "Actualizar (empezar-Thread). Insertar registro: " + sql);
											    	    	
												    		Ser.bd.sql(p.c(),sql);
											    	    }
										    	    
												    	D.debug(p.ci(), "#actdatos", "SQL datos: " + sql);
 
										    		} else {
										    			sql = "INSERT INTO "+nombre_sql("tabla_"+tabla_bd_nombre)+" ("+ campos_sql +") VALUES ("+zvalores+")";
											    	  	D.debug(p.ci(), "#actdatos", "SQL datos: " + sql);
										    			// New tables only collect statements here; they run
										    			// later in one transaction.
										    			miArray.add(sql);
										    		}
								    			}
								    			
								    	  		// Checked after every record. Setting iTablas past
								    	  		// any table count ends the table loop once this
								    	  		// table's last value and batch are saved; the
								    	  		// "error" message calls carga_terminada at once.
								    	  		if (cancelar) {
								    				fin = true;
								    				error = true;						    				
								    				error_tipo = "carga cancelada";
								    				D.debug(p.ci(), "", "Carga cancelada");
								    					
							    		        	Bundle bundle5 = new Bundle();
							    				    bundle5.putString("varios", "error");
							    				    handler( p.c(), bundle5);
							    				    iTablas = 10000;
							    				    break;
								    			} else {
									    			Bundle bundle2 = new Bundle();
									    			// Progress text: table label plus the running record
									    			// count.
									    			aux2 = tabla + " " + client.g.lg(p.c(),"Registro") + ": " + i;
									    			bundle2.putString("varios", aux2);
									    			handler( p.c(), bundle2);
								    			}
									    			
								       	 	}
										    br.close();
								       	}
										con.disconnect();

									    // Runs after a full read, a cancel or a non-200 reply
									    // alike, saving the highest marker seen so the next run
									    // can ask only for later changes.
									    sql="UPDATE tablas SET last='"+mayor+"' WHERE (tabla_id="+texto_sql(tabla_bd_nombre)+")"; 
								    	D.debug(p.ci(), "#act", "SQL mayor: " + sql);								    			
								    	Ser.bd.sql(p.c(),sql);

								       	D.debug(p.ci(), "#act", "<b>La tabla " + tabla + " existe?:</b> " + !ultimo.equals("no_existe"));

								       	// Si es una tabla nueva, los datos del lote se graban ahora. Si no, cada línea se grabó en el bucle anterior.
								       	if (ultimo.equals("no_existe")) {
								       		
											aux2 = client.g.lg(p.c(),"Registros_guardando1") + " " + tabla + " "+ client.g.lg(p.c(),"Registros_guardando2") + "...";
											Bundle bundle2 = new Bundle();
											bundle2.putString("varios", aux2);
											handler( p.c(), bundle2);
											
											// The batch runs inside a transaction on the working
											// database, so the inserts are committed together.
											Ser.bd.db[client.bd_id_trabajo].beginTransaction();
											Iterator<String> itr = miArray.iterator();
											while (itr.hasNext()) Ser.bd.sql(p.c(), itr.next());
											
											Ser.bd.db[client.bd_id_trabajo].setTransactionSuccessful();	
										    Ser.bd.db[client.bd_id_trabajo].endTransaction();
											// Emptied so the next table starts with no pending
											// statements.
											miArray.clear();
						            	}
							    		
							    }

							}

						} catch (Exception e) {
							// Un error termina la carga y se avisa
							error = true;
							// Any exception, including one caused by malformed server data, ends
							// the whole run with an "error" message.
							error_tipo = "desconocido";
							e.printStackTrace();
							Bundle bundle7 = new Bundle();
							bundle7.putString("varios", "error");
							handler( p.c(), bundle7);
						}

			       		D.debug(p.ci(), "#act", "<u>SALIENDO</u>. <b>Error:</b> " + error);

			      		// "Terminé" is sent only when no error was recorded; resultados then
			      		// stamps the modification time and calls carga_terminada.
			      		if (!error) {
			      		    Bundle bundle6 = new Bundle();
			      		    bundle6.putString("varios", "Terminé");
			      		    handler( p.c(), bundle6);
			      		}
		        }
		    };

		    t.start();	
	  }

	  /**
	   * Runs on the caller's thread and only forwards the "varios" text to resultados.
	   */
	  public void handler(P p, Bundle bundle) {
		  p.donde("Actualizar (handler)");

		  String aux = bundle.getString("varios");
		  
		  D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>aux:</b> " + aux);		  
				  
		  resultados(p.c(),aux);
	  }

	  /**
	   * Joins the reply lines without line breaks, so "a,b" then "c" gives "a,bc". A non-200
	   * status or any exception yields "", and exceptions are logged quietly rather than raised.
	   */
	  static String http_get_string(P p, String url) {
			String salida = "";
			p.donde("Actualizar (http_get_string)");

			D.debug(p.ci(), "#act", "<b>URL</b>: " + G.url_sin_clave(url));
			
			try {
		        URL obj = new URL(url);
		        HttpURLConnection con;
			    con = (HttpURLConnection) obj.openConnection();

			    con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", USER_AGENT);

				if (con.getResponseCode() == 200) { 
					BufferedReader bf = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String cadena = "";
					int i = 0;
					
					while ((cadena = bf.readLine())!=null) {
						salida+=cadena;
						i++;
						D.debug(p.ci(), "#act #ib #news", "==== Recibido de Internet. <b>Salida "+ i +":</b> " + salida);
					}
					 
					bf.close();
					
					D.debug(p.ci(), "#act #ib", "<b>Salida:</b> " + salida);

				} else {
					D.debug(p.ci(), "", "GET request no funciona");
			    }

			} catch (Exception e) {
				D.error_Exception(p.c(), e, false, "Error bajar de internet silencioso 2");
			}
			
			return salida;
		}

		
	  /**
	   * Counts separators that lie outside quoted fields. A separator ends a field when the field
	   * is empty, unquoted, or quoted and just closed by a single quote; inside an open quoted
	   * field it is content. Returns -1 when no field is open and there are cantCampos-1
	   * separators, -2 when a quoted field is still open, and otherwise the separator count. With
	   * cantCampos 3, "a","b,c","d" counts 2 and gives -1; "a","b gives -2.
	   */
	  public int linea_completa(String linea, char separador, int cantCampos) {
		  final int FALSE = 0;
		  final int TRUE = 1;
		  int j_comillas = 0;
        
		  int pos;
		  char car = ' ';
		  int esCampoValido = 0;
		  int abrirComilla = 0;
		  int campoAbierto = FALSE;
        
		  int j_campoSeparador = 0;
		  for (pos=0; pos < linea.length(); pos++) {
			car = linea.charAt(pos);
			
			if (car == separador) {
				// j_comillas == 1 means exactly one quote ended the field, a closing quote; a
				// doubled quote inside the text leaves it at 2, so the separator stays content.
				if (esCampoValido == FALSE || (esCampoValido != FALSE && !(abrirComilla == TRUE)) || (esCampoValido != FALSE && abrirComilla == TRUE && j_comillas == 1)) {
					j_campoSeparador++;
					
					j_comillas = 0;
					esCampoValido = 0;
					abrirComilla = 0;
				}
			} else {
              // The first character of a field decides whether it is quoted; later quotes only add
              // to the run of trailing quotes.
              if(esCampoValido == 0) {
                if (car == '"') abrirComilla = TRUE;
				else abrirComilla = FALSE;
				j_comillas = 0;                    
				esCampoValido = 1;
              } else if (car == '"') j_comillas++;
              else j_comillas = 0;
			}
		}

		// A single closing quote at the very end closes the last field.
		if ((car == '"') && (j_comillas == 1)) {
			esCampoValido = 0;
		}

		// El último campo solo queda abierto si termina en comillas o empezó con comillas
		if (car == '"' || (abrirComilla == TRUE)) {
			campoAbierto = esCampoValido;
		}

		// Complete only when nothing is left open and the separator count fits the expected field
		// count exactly.
		if (campoAbierto == 0 && (j_campoSeparador == cantCampos-1)) {
			return -1;
		} else {
			if (campoAbierto != 0) {
				return -2; // Falta agregar otra linea
			} else {
				return j_campoSeparador;
			}
		}
        
	}
	  
	  
	  /**
	   * Splits a record on separators outside quotes. A quote toggles the quoted state unless a
	   * backslash comes before it, and \" becomes '. Each field is wrapped in quotes unless it
	   * already starts with one, and an empty field becomes "". Text after the last separator is
	   * not returned: 7,"b,c", gives "7" and "b,c".
	   */
	  public List<String> linea2array(String linea, char separador) {

		  List<String> mi2Array = new ArrayList<String>();
		  String aux = "";
		  boolean enComillas = false, anterior_scape = false;
		  int i;
		  char car = ' ';
		  
		  for (i=0; i< linea.length(); i++) {

	    	   car = linea.charAt(i);
	    	   
			   aux += car;
			   if (car == '"' && !anterior_scape) enComillas = !enComillas;
			   // Kept true only when the current character is a backslash, via the check at the
			   // end of the loop, so just the next character is treated as escaped.
			   anterior_scape = true;
			   
			   if (car == separador && !enComillas) {
				   //Cierra el campo y lo agrega a la lista
				   aux = aux.substring(0,aux.length()-1).replace("\\\"","'");
				   
				   if (!aux.equals("")) {
					   if (!aux.substring(0,1).equals("\"")) aux = "\"" + aux + "\"";
				   } else {
					   aux = "\"\"";
				   }
				   
				   mi2Array.add(aux);
				   aux = "";
			   }
			   
			   if (car != '\\') anterior_scape = false;
			}
		  
		return mi2Array;
	}



      /**
       * Starts the import thread first, then returns the progress page. Its mensaje_poner script
       * writes each status into the mensaje span, which resultados calls through AA.aa.jrun.
       */
      String pantalla_actualizando (P p) {
            p.donde("Actualizar (pantalla_actualizando)");

  		    final Cli client = Ser.cli[p.pd.cid];

	        empezar_th(p.c());

  			String javascript = "<script id='javascript_local'>"
  					+ "\nfunction inicio() {"
  					+ "\n\thtml_cargado(0, '"+p.donde+"');"
  					+ "\n}\n\n"
  					+ "\nfunction mensaje_poner (cual) {"
  					+ "\n\tvar texto = document.getElementById('mensaje').innerHTML = cual;"
  					+ "\n}\n";

  			javascript += "\n\n</script>\n\n\n";

	        String datos = client.pant.cab(p.c(), client.g.lg(p.c(),"Actualizar_datos"), true);
	        datos += "<br><br><br>";
	        datos += "<table align='center' width='90%'><tr><td align='center'><span id='mensaje'></span></td></tr></table>";

	        return javascript + datos;
	    }
	    
      /**
       * Escapes backslashes first, then single quotes and line breaks, so the text fits inside a
       * single-quoted script literal: l'x becomes l\'x. "error" and "Terminé" both end the run
       * through carga_terminada.
       */
      void resultados (P p, String message) {

             String texto = message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
             AA.aa.jrun(p.c(), "mensaje_poner('"+texto+"')");

             if (message.equals("error")) {
                    carga_terminada( p.c() );

             } else if (message.equals("Terminé")) {
                       Ser.bd.BD_modificacion_timestamp(p.c());
                    carga_terminada( p.c() );
             }
    }


       /**
        * Fetches the table list as the import does and runs tabla for each entry with at least
        * three items; no table data is written.
        */
       void hal_actualizar (P p) {
            p.donde("Actualizar (hal_actualizar)");

            final Cli client = Ser.cli[p.pd.cid];

    		String url, aux2;

		    url =  URL_ACTUALIZAR + "?modo=1&&usu_id="+client.g.memo("usuario_id")+"&&usu_pass="+client.g.memo("usuario_pass");

    	    aux2 =  http_get_string(p.c(), url);
    	
    	    D.debug(p.ci(), "#hal #tadata", "Tablas data: " + aux2);

    		String[] arrayTablas2 = aux2.split("&");

            for (int i=0; i < arrayTablas2.length; i++) {
				String[] arrayTabla2 = arrayTablas2[i].split(",");
				if (arrayTabla2.length < 3) continue;
              tabla(p.c(), arrayTabla2[0], arrayTabla2[1], arrayTabla2[2]); // arrayTabla2[1] es tabla_nombre
            }

    }

	 /**
	  * Fetches one table's header and stores its URL in the url field. For emp_d_clientes the
	  * server header is replaced by a fixed list, names starting with NO_ are left out of
	  * campos_datos, and the existence check uses tabla_nombre as passed; the results are only
	  * logged.
	  */
	 void tabla (P p, String tabla, String tabla_nombre, String presentador) {
            p.donde("Actualizar (tabla)");

            final Cli client = Ser.cli[p.pd.cid];

    			url = URL_ACTUALIZAR + "?modo=2&tabla_bd="+tabla+"&tabla="+tabla_nombre+"&usu_id="+client.g.memo("usuario_id")+"&usu_pass="+client.g.memo("usuario_pass");
                D.debug(p.ci(), "#busi3", "<b>Cargando la cabecera de la tabla "+tabla_nombre+":</b> " + G.url_sin_clave(url));

    				String aux2 =  http_get_string(p.c(), url);

    				client.g.memo("organizacion_id", "");
    					
    	    		String arrayLinea[] = aux2.split("&");
    	    		String aux = arrayLinea[0];

    	    		if (tabla_nombre.equals("emp_d_clientes")) {
    	    			aux = "customer_id,NO_sys_timestamp_modi,NO_activo,NO_fase,company_name,NO_contacto,company_address,company_city,company_telephone,company_email,NO_origen,NO_situacion,company_notes,NO_diario,invoice_name,invoice_address,invoice_city,invoice_tax_number";
    	    		} 

    	            String[] campos = aux.split(",");

    	            int campos_canti = campos.length;

    	    		String[] campos2 = aux.split(",");
    	            
    	    		// Saca los campos con NO_ delante del nombre
					String campos_sin_no = "";

					for (int i3 = 0; i3 < campos2.length; i3++) {
						if (!campos2[i3].equals("") && !campos2[i3].startsWith("NO_")) {
							campos_sin_no += "," + campos2[i3];
					    }
					}
					
					String campos_datos = campos_sin_no.isEmpty() ? "" : campos_sin_no.substring(1);		            
					D.debug(p.ci(), "#busi33", "Tabla ID: " + tabla_nombre + ". <b>Campos:</b> " + campos_canti + ". <b>Cabecera campos original:</b> " + arrayLinea[0] + ". <b>Cabecera campos final:</b> " + aux + ". <b>Campos datos Empresa:</b> " + campos_datos);

		    		String ultimo = client.tb.tabla_existe(p.c(), tabla_nombre);
		    		    
		    		if (!ultimo.equals("no_existe")) {
		    			D.debug(p.ci(), "#busi3", "La tabla " + tabla_nombre + " existe. Ultimo: " + ultimo);
		    	    }
                D.debug(p.ci(), "#busi3", "================================================");
     		
    }

}
