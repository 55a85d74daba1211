package com.selvaria.easy_database;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Archivos {

	//01. Inicializar la lista de tipos (ext = tipo) para identificar el tipo de un archivo por la extensión
	void archivos_lista_tipos_inicializar(P p) {
		p.donde("Archivos (archivos_lista_tipos_inicializar)");		
		try {
			String[] ext_en;
			Ser.fs_files.archivos_tipos_ext.clear();
			Ser.fs_files.archivos_tipos_tipo.clear();
			
			//audio
			ext_en = "aac,ac3,mid,midi,mp3,ogg,wav,3gp".split(",");
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("audio");
			}
			
			//imagen
			ext_en = "bmp,gif,jpg,jpeg,png,tif,tiff,webp".split(",");
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("imagen");
			}
		
			//video
			ext_en = "asf,avi,mpeg,mkv,mov,mp4,qt,qtl,webm,wmv".split(",");
			for (int i=0; i<ext_en.length; i++) {
				Ser.fs_files.archivos_tipos_ext.add(ext_en[i]);
				Ser.fs_files.archivos_tipos_tipo.add("video");
			}
			
			//especiales
			Ser.fs_files.archivos_tipos_ext.add("csv");
			Ser.fs_files.archivos_tipos_tipo.add("csv");
			
			Ser.fs_files.archivos_tipos_ext.add("doc");
			Ser.fs_files.archivos_tipos_tipo.add("word");

			Ser.fs_files.archivos_tipos_ext.add("docx");
			Ser.fs_files.archivos_tipos_tipo.add("word");
			
			Ser.fs_files.archivos_tipos_ext.add("html");
			Ser.fs_files.archivos_tipos_tipo.add("html");
			
			Ser.fs_files.archivos_tipos_ext.add("pdf");
			Ser.fs_files.archivos_tipos_tipo.add("pdf");
			
			Ser.fs_files.archivos_tipos_ext.add("pptx");
			Ser.fs_files.archivos_tipos_tipo.add("power_point");
			
			Ser.fs_files.archivos_tipos_ext.add("sqlite");
			Ser.fs_files.archivos_tipos_tipo.add("sqlite");
			
			Ser.fs_files.archivos_tipos_ext.add("ttf");
			Ser.fs_files.archivos_tipos_tipo.add("font");		
			
			Ser.fs_files.archivos_tipos_ext.add("txt");
			Ser.fs_files.archivos_tipos_tipo.add("texto");

			Ser.fs_files.archivos_tipos_ext.add("xls");
			Ser.fs_files.archivos_tipos_tipo.add("excel");
			
			Ser.fs_files.archivos_tipos_ext.add("xlsx");
			Ser.fs_files.archivos_tipos_tipo.add("excel");
			
			Ser.fs_files.archivos_tipos_ext.add("zip");
			Ser.fs_files.archivos_tipos_tipo.add("zip");

		// catch
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);   	
		}
	}
	
	
//  1 ---------------------------------
	// cambiar la búsqueda con o sin carpetas
	// ---------------------------------
	String archivos_path_checkbox_cambiar(P p) {
		p.donde("Archivos (archivos_path_checkbox_cambiar");
		String boton_src;
		Cli cli = Ser.cli[p.pd.cid];
				
		if (cli.g.memo("cf_archivos_buscar_carpetas", "false").equals("true")) {
			cli.g.memo_in("cf_archivos_buscar_carpetas", "false");
			boton_src = "folder_off.png";
		} else {		
			cli.g.memo_in("cf_archivos_buscar_carpetas", "true");
			boton_src = "folder_on.png";
		}
		
		//retorno
		return "JS: id_src('archivos_icono_carpetas', '"+boton_src+"');f_archivo_buscar()\n"; 
	}
	
	
	
//02 ---------------------------------
	// Recorrer recursivo cada carpeta y meter en la lista el SQL de los archivos de un tipo conocido
	// ---------------------------------	
	void archivos_recorrer_recursivo(P p, String path, int profundidad) {
		p.donde("Archivos (archivos_recorrer_recursivo)");
		String nombre, cadena, tipo, tamano, ultima_modificacion_long;
  		File f_dir;

		// Comprobar path
	  	 if (path.equals("")) { 
	  		 return; 

	  	 // excluir carpetas de Easy Database
	  	 } else if (path.equals(Device.almacenamiento_interno_compartido_path()+"/Easy_Database/System/SD_share")) { 
	  		 return; 
	  	 } else if (path.equals(Device.almacenamiento_interno_compartido_path()+"/Easy_Database/Thumbnails")) { 
	  		 return; 
	  	 }
		 
	  	//cargar todo en la carpeta inicial
	  	f_dir = new File(path);
		File[] list = f_dir.listFiles();
	  	
		if (profundidad > Ser.fs_files.profundidad_max) { 
			Ser.fs_files.profundidad_max = profundidad;
		 }
		
		
	  	 if ((list == null)) { 
	  		 return; 
	  		 
	  	 // excluir carpetas temp
		 } else if ((path.contains("/temp/"))) { 
		 
		 // Recorrer todo el contenido de la carpeta...
		 } else {
					
			
				for (File f : list){
	
					// si es carpeta (no oculta): recursivo
					if (f.isDirectory() && (!f.isHidden())) { 
						Ser.fs_files.carpetas++;
						
						//Recorrer carpeta (recursivo)
						archivos_recorrer_recursivo(p.c(), f.getAbsolutePath(), profundidad+1);
					  	
					} else { 
						Ser.fs_files.archivos_cont++;
						nombre = f.getName();
						
						//tipo de archivo... si no está vacío
						tipo = archivo_get_tipo(nombre);
						tamano = ""+f.length();
						ultima_modificacion_long = ""+f.lastModified();
						if (!tipo.equals("")) {
							Ser.fs_files.archivos_interes_cont++;
							if ( ((Ser.fs_files.archivos_interes_cont % 100) == 0) ) {
								D.debug(p.ci(), "#dev", "Aqui");
								AA.aa.jrun(p.c(), "fg_id_html('span_archivos_cont', '"+Ser.fs_files.archivos_interes_cont+"')");
							}	
							
							//sql línea
							cadena= "INSERT INTO archivos (nombre, tipo, path, tamano, ultima_modificacion, archivo_existe) VALUES ('"+BD.BDst(p.c(),nombre)+"', '"+tipo+"', '"+BD.BDst(p.c(), path)+"', "+tamano+", '"+ultima_modificacion_long+"', 'Si')";
							
							//guardar directamente el sql
							Ser.fs_files.archivosList.add(cadena);
							
							//guardar en la base de datos cada X líneas
							if ( ((Ser.fs_files.archivosList.size() % 2000) == 0) ) {
								archivos_arrayList_guardar(p.c());
							}
						}
							
					}
					
				}
		}	//si carpetas distinto de null
	}
	


	
	
	//03 ---------------------------------
	// bytes a GB
	// ---------------------------------
	String bytes_2_GB(long bytes) {
	  double valor2;
	  String cadena, denominador;
	  denominador = " bytes";
	  valor2 = (double) bytes;
	  
	  if (valor2 >= 1024) {
		  valor2 = valor2 / 1024;
		  denominador = " KB";
		  
		  
		  //MB
		  if (valor2 >= 1024) {
			  valor2 = valor2 / 1024;
			  denominador = " MB";
			  
			  //GB
			  if (valor2 >= 1024) {
				  valor2 = valor2 / 1024;
				  denominador = " GB";
			  }
		  }
	  }
	  
	  // redondear a 1 decimal
	  valor2 = Math.round(valor2*10)/10d;
	  
	  cadena = ""+valor2;
	  
	  if (cadena.endsWith(".0")) {
		  cadena = cadena.substring(0, cadena.length() - 2);
	  }
	  
	  return cadena+denominador;
	}	




	//04 ---------------------------------
	// Añadir una cadena (con fecha y hora) a un archivo de texto
	// ---------------------------------
	void cadena_a_archivo(P p, String cadena, String path) {
		p.donde("Archivos (cadena_a_archivo)");
		Cli cli = Ser.cli[p.pd.cid];
		
		try {   		
			//Cabecera hora y caracteres especiales
    		cadena = "<font size=-1 color=7c7c7c>"+Fecha.fecha_hora_milis_eur()+"</font>: "+cadena;
    		cadena = cli.g.stringToHTMLEntities(cadena);

		    // añadir al final del archivo
		    FileWriter pw = new FileWriter(path,true);
		    
		    pw.write(cadena);
		    pw.flush();
		    pw.close();
	   		
		} catch (Exception e) {
			D.error_Exception(p.c(), e, true);   	
		}
		
	}
	//FIN 04 cadena_a_archivo -----------



	//05 ---------------------------------
	// Convertir caracteres que no queremos que haya en un nombre de archivo
	// ---------------------------------
	String cadena_a_filename(String txt) {
		int i1, long1;
		String caracter, caracter_nuevo;
		
		//Recorrer los 45 caracteres especiales
		long1 = 45;
		for (i1 = 0; i1 < long1; i1++) {
			
			//A sustituir
			caracter = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ.&\'[]{}/ <>".charAt(i1)+"";
			
			//Sustituto
			caracter_nuevo = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC___________".charAt(i1)+"";
			
			//A sustituir
			txt = txt.replace(caracter, caracter_nuevo);
		}

		//Recorrer los 2 caracteres especiales que sustituiremos por "_"
		long1 = 2;
		for (i1 = 0; i1 < long1; i1++) {
			
			//A sustituir
			caracter = "\\\"".charAt(i1)+"";
			
			//Sustituto
			caracter_nuevo = "__".charAt(i1)+"";
			
			//A sustituir
			txt = txt.replace(caracter, caracter_nuevo);
		}
		
		//return
		return txt;
	}
	
	
	boolean carpeta_borrar(File file) {
	    // Basic function for deleting folders with files inside
	    if (file.exists()) {
	        File[] files = file.listFiles();
	        for (int i = 0; i < files.length; i++) {
	            if (files[i].isDirectory()) {
	                carpeta_borrar(files[i]);
	            } else {
	                files[i].delete();
	            }
	        }
	    }
	    return (file.delete());
	}
	
	
	String carpeta_compartir(P p) {
		p.donde("Archivos (carpeta_compartir)");
		Cli cli = Ser.cli[p.pd.cid];

		String path;
		Intent intent;
		String resultado = "";
		
		//texto para compartir
		String texto = cli.g.valor(p.c(), "presentador");
		
		//path
		path = cli.g.valor(p.c(), "path");
		
		//path privado
		Device.almacenamiento_interno_privado_path();
		
		DebugHelperLog:
		{
			D.debug(p.ci(), "#com", "<u>ENTRANDO</u>. <b>Carpeta:</b> "+path);
		}
		
		try {
			intent = new Intent(Intent.ACTION_SEND);
		
		    Uri uri = null;
		    try{
		        File file=new File(path);
		        
		        uri = FileProvider.getUriForFile(AA.aa, "com.selvaria.easy_database.fileprovider", file);
		        File f = new File(uri.toString());
		        D.debug(p.ci(), "#com7", "<b>Carpeta:<b> "+file+". <b>Carpeta existe:</b> "+file.exists()+". <b>Archivo:</b> "+file.getTotalSpace()+". <b>Archivo2 nombre:</b> "+f.getName()+". <b>Archivo2 existe:</b> "+f.exists()+". <b>Uri:</b> "+uri);  
		        
		    } catch (Exception e) {
		       // si el FileProvider falla, usar la uri del archivo
		       uri = Uri.fromFile(new File(path));
		    }
		    
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, texto);
			
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			intent.setType("application/octet-stream");
			
			AA.aa.startActivity(Intent.createChooser(intent,""));

			//retornar diálogo
			if (p.pd.cliente.equals("Cliente web")) {
				return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Android_mirar"));

			} else {
				AA.aa.jrun(p.c(), "fg_dialogos_cerrar(0, '"+p.donde+"')");
			}  		
			
		} catch(Exception e) {
			resultado = D.error_Exception(p.c(), e, false, "Error compartir");						
		}
		
		//return
		return resultado;		
	}
	

	
	
	boolean carpeta_crear(P p, String path) {
		p.donde("Archivos (carpeta_crear)");
		boolean valido = false;
		
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				boolean correcta = true;
				if(!dir.mkdirs()) {
			    	D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>No se puede crear la carpeta:</b></font> "+path+" (<i>"+path_humanizar(p.c(), path)+"</i>)", "error");
					Ser.comprobar_integridad = false;
					correcta = false;
				}
				
				File fichero_trash;
				
				//Comprobar que es escribible
				if (correcta) {
					if (!dir.canWrite()) {
				    	D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>No se puede escribir en la carpeta:</b></font> "+path, "error");
				    	correcta = false;
					}
				}
				if (correcta) {
					//crear fichero dummy para comprobar que se puede escribir
					fichero_trash = new File(path+"/trash.txt");
			    	try {
			    		correcta = fichero_trash.createNewFile();
			    		
			    	} catch (IOException i) {
			    		D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>Error al crear el archivo dummie. IOException:</b></font> "+i+". <b>Path:</b> "+path);
			    		correcta=false;
			    	} //try archivo dummie
		    		if (!correcta) {
		    			D.debug(p.ci(), "#dir1", "<font color=#cc0000><b>Error al crear el archivo dummie</b></font>. <b>Path:</b> "+path);
		    			return valido;
		    		} else {
		    			fichero_trash.delete();
		    		}
					
				} //if correcta
				valido = correcta;

			} else {
				valido = true;
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error creando carpeta");						
		}
		
		//return
		return valido;
		
	}
	
	
	
	// carpeta por defecto según el tipo de archivo
	String carpeta_defecto(P p, String tipo) {
		p.donde("Archivos (carpeta_defecto)");
		String result = "";
		Cli cli = Ser.cli[p.pd.cid];
		
		//Almacenamiento interno compartido
		String carpeta = Device.almacenamiento_interno_compartido_path();
		
		//Tarjeta SD
		String SD_path = Device.almacenamiento_tarjeta_SD_path(p.c());
		
		// Segun preferencias. pondremos el almacenamiento interno por defecto
		if ((cli.g.memo("ui_almacenamiento_defecto", "Almacenamiento interno").equals("Tarjeta SD"))
				&& (!SD_path.equals(""))) {
			carpeta = Device.almacenamiento_tarjeta_SD_path(p.c());
		}
		
		
		//carpeta + carpeta
		switch (tipo) {
			case "fotos":
			case "imagen":
				result = "/Easy_Database/Files_Images";
				break;
			case "CSV":
				result = "/Easy_Database/Files_CSV";
				break;
			case "PDF":
				result = "/Easy_Database/Files_PDF";
				break;
			case "backup":
				result = "/Easy_Database/BACKUPS";
				break;
			default:
				result = "/Easy_Database/Files";
				break;
		}
		//carpeta + carpeta
		carpeta += result;
		
		//carpeta base
		return carpeta;
	}
	
	
	
	//carpTy1 ---------------------------------
	// Comprobar si la carpeta path existe y se puede escribir en ella (p. ej: tarjeta sd)
	// ---------------------------------
	boolean carpeta_existe(P p, String path) {
		p.donde("Archivos (carpeta_existe)");
		
		boolean correcto = false;
		
		D.debug(p.ci(), "", "<b>Path:</b> "+path);
		File fichero_trash;

		File dir = new File(path);

		//If the directory exists
		if(dir.exists() && dir.isDirectory()) {
			
			//crear fichero dummy para comprobar que se puede escribir
			fichero_trash = new File(path+"/trash.txt");
	    	try {
	    	    correcto = fichero_trash.createNewFile();
	    	} catch (IOException i) {
	    		D.debug(p.ci(), "", "<font color=#cc0000><b>Error al crear el archivo dummie. IOException:</b></font> "+i);
	    		correcto=false;
	    	}
    		
	    	//Si se puede escribir, borrar el archivo
	    	if (correcto==true) {
		    	fichero_trash.delete();    		   			    		
	    	} else {
    			D.debug(p.ci(), "", "Directorio no existe. <font color=#cc0000><b>Error al crear el archivo dummie en la carpeta</b></font>");
	    	}
			
		} else {
			D.debug(p.ci(), "", "La carpeta no existe o no es una carpeta.");
		}
		
		//return
		return correcto;
	}
	
	
	
	// importar en un hilo los archivos de la carpeta elegida
	void carpeta_importando_th(P p, Intent intent){
		p.donde("Archivos (carpeta_importando_th)");
		Cli cli = Ser.cli[p.pd.cid];
        
    	new Thread(){ 
    		@Override
    		public void run(){
    			try {

	    			//01. proceso. locks
	    			cli.proceso.proceso_start(p.c(), true);
	    			cli.proceso_comienzo = Fecha.timestamp();
	    			D.debug(p.ci(), "#carpeta #proces", "Datos: "+intent.getData());
	    			Uri src = intent.getData();			
	    			DocumentFile dfiles = DocumentFile.fromTreeUri(AA.aa, src);
	    			
	    			String info = "";
	    			int archivos = 0;
	    			for (DocumentFile dfile : dfiles.listFiles()) {
						
	    				if (!dfile.isDirectory()) {
	    					archivos++;
	    				}
	    				info = archivos + ""; 

	   	    			//cancelar en dialogo
	   	    			if (!cli.proceso.proceso_cancelar) {
	   	    				// mostrar cuenta
	   	    				AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
	   	    			} else {
		   			        info = cli.g.lg(p.c(), "Proceso_cancelado") + "<hr>" + info;
							AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
	   	    				cli.proceso.proceso_stop();
							AA.aa.jrun(p.c(), "ocupado('', 0, '"+p.donde+"')");
		    				break;	   	    					
	   	    			}
	    			}
	    			int archivos_total = archivos; //total que hay que importar
	    			
	    			//02. Si se ha cancelado todo... cancelar
	   				if (!cli.proceso.proceso_cancelar) {

	   					//2b. Copy uris
	   					int archivos_importados = 0;
	   					ArrayList<String> mensajes = new ArrayList<String>(); 
		    			for (DocumentFile dfile : dfiles.listFiles()) {
							
		    				if (!cli.proceso.proceso_cancelar) {
			    				if (!dfile.isDirectory()) {
			    					archivos_importados++;
			    					
			    					//Importar: copiar por cada uno de los archivos
									String nombre_archivo = dfile.getName();
									D.debug(p.ci(), "#carpeta", "<b>Archivo:</b> "+nombre_archivo+". <b>Tamaño:</b> "+dfile.length());
									
									// Copia y mete en la BD el archivo importado
									String tipo = Archivos.this.archivo_get_tipo(nombre_archivo);
									String carpeta_defecto_bd = Archivos.this.carpeta_defecto(p.c(), tipo);
									String carpeta_defecto_carpeta = Archivos.this.carpeta_defecto(p.c(), tipo);
									Archivos.this.archivo_copiar_from_uri(p.c(), dfile.getUri(), carpeta_defecto_carpeta, info);
									Archivos.this.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), carpeta_defecto_bd, nombre_archivo);
					    			
					    			//meter historial
					    			mensajes.add(0, "<b>"+archivos_importados+"</b>/"+archivos_total+": "+nombre_archivo+"<hr>");
					    			int longitud = mensajes.size();
					    			
					    			if (longitud > 30) {
					    				longitud--;
					    				mensajes.remove(longitud);					    				
					    			}
					    			
					    			//info mensajes
					    			info = "";
					    			for (int i = 0; i < mensajes.size(); i++) {
					    				info += mensajes.get(i); 			    				
									}
	
									//Enviar mensaje
									AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");

			    				}
		    				} else {
		   				        info = cli.g.lg(p.c(), "Proceso_cancelado") + "<hr>" + info;
								AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
		   	    				cli.proceso.proceso_stop();
								AA.aa.jrun(p.c(), "ocupado('', 0, '"+p.donde+"')");
			    				break;		   		    			
		    				}
	
		    			}
		    			
		   				//Fin
		   				if (cli.proceso.proceso_en_curso) {
		   	    			//aviso final
		   					info = "<div align='center'><b>\n"+cli.g.lg(p.c(), "Importacion_completada")+"</b></div><br><br>\n"+info;
		   					
		   					//resultado salida
							AA.aa.jrun(p.c(), "fg_id_html(\"div_info\", \""+info+".\")");
			    			cli.proceso.proceso_stop();
			    			
		   				}
		   				
	   				}
	   				
		   			//Fin
	   				AA.aa.jrun(p.c(), "fg_id_ocultar(\"boton_cancelar\")");
    				
    			//catch
    			} catch (Exception e) {
    				D.error_Exception(p.c(), e, false);
    			}
    		}
    	}.start();
	}
	

	
	// comprobar si la carpeta path tiene archivos o no 
	boolean carpeta_no_vacia(P p, String path) {
		p.donde("Archivos (carpeta_no_vacia)");
		
		//return
		boolean resultado;
		resultado = false;
		
		File dir;
		D.debug(p.ci(), "", "<b>Carpeta path:</b> "+path);
		if (!path.equals("")) {		
			dir = new File(path);
			if(dir.exists()){
				int archivos = dir.list().length;
				
				if (archivos > 0) {
					resultado = true;
				} else {
					resultado = false;
				}
				
				D.debug(p.ci(), "", "<b>Carpeta:</b> "+path+". <b>Número de archivos:</b> "+archivos+". <b>Tiene contenido:</b> "+resultado);
			} else {
				D.debug(p.ci(), "", "<b>Carpeta:</b> "+path+". <b>No existe</b>");
			}
	
		}
		
		//return
		return resultado;

	} 	



	
	void carpeta_picker(P p){
		p.donde("Archivos (carpeta_picker)");
		Cli cli = Ser.cli[p.pd.cid];

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_DEFAULT); 
        AA.aa.startActivityForResult(Intent.createChooser(intent, "HOLA"), 9999);
    }
	
	
	
	
	void carpeta_vaciar(String path){
		File dir = new File(path);
		
		//If the directory exists
		if(dir.exists()) {
	    	for (File dir_hijo: dir.listFiles()) {
	    		dir_hijo.delete();
			}     		
		}

	}
	
} // class
