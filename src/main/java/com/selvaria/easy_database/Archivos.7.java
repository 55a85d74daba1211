package com.selvaria.easy_database;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Archivos {
	////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////
	String imagen_rotar(P p) {
		p.donde("Archivos (imagen_rotar)");
		Cli c = Ser.cli[p.pd.cid];
		try {
			   String path_archivo = c.g.valor(p.c(), "path_archivo");
			   String grados = c.g.valor_int(p.c(), "grados", 0)+"";

			   File path = new File(path_archivo);
		       D.debug(p.ci(), "#rotar", "<b>Path imagen:</b> " +path.getPath()+". <b>Grados:</b> "+grados);
		       if (path.exists()) {
		    	   InputStream is = new FileInputStream(path);
		    	   Bitmap bitmap = BitmapFactory.decodeStream(is);
		    	   D.debug(p.ci(), "#rotar", "Imagen path nombre: "+path_archivo+". Alto: "+bitmap.getHeight()+". Ancho: "+bitmap.getWidth());


		        // Get exif data from Camera
		        ExifInterface oExif = new ExifInterface(path.getPath());
		        int exifRot = oExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		        // A photo stored rotated by 90 degrees gets those 90 degrees added
		        int grados_rotacion = Integer.valueOf(grados);
		        if (exifRot == ExifInterface.ORIENTATION_ROTATE_90) {
		        	grados_rotacion+=90;
		        }
		        

	            // Roto la imagen
	        	Bitmap rotatedBitmap;
	        	
	    	    Matrix matrix = new Matrix();
	    	    matrix.postRotate(grados_rotacion);

	    	    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	            // Guardo imagen
		        File pathImagen = new File(path_archivo);

		        FileOutputStream fout = new FileOutputStream(pathImagen);
		        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		        fout.flush();
		        fout.close();

		    	bitmap.recycle();
		        
		        // Borro thumnail si lo hubiera
		        String path_thumb = Config.THUMBNAILS_PATH + "thumbnail_"+path.getName();
		        File thumnail = new File(path_thumb);
		        if (thumnail.exists()) {
		        	D.debug(p.ci(), "#rotar", "Borrando: "+path_thumb);
		        	thumnail.delete();
		        }
		       }
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return pantalla_archivo_importado_ajustes(p.c());
	}	

	
	////////////////////////////////////////////////////////////////
    public boolean listAssetFiles(String path) {
        try {
        	AssetManager am = A.aaa.getAssets();
            String [] list = am.list(path);
            Log.d("selvaria", "#flujo333. ENTRANDO. PATH: "+path+". Archivos: "+list.length);
            for(String file : list){
                File fichero = new File(file);
                String file_path = path + "/" + file;
                if (path.equals("")) {
                	file_path = file;
                }
                Log.d("selvaria", "#flujo333. PATH: "+path+". PATH2: "+file_path+". Archivo: "+file+". Lista: "+am.list(file_path).length +". Carpeta: "+ fichero.isDirectory()+". Existe: "+fichero.exists());
                if (am.list(file_path).length > 0) {
                    Log.d("selvaria", "#flujo3334. PATH: "+path+". PATH2: "+file_path+". Archivo: "+file+". Lista: "+am.list(file_path).length +". Carpeta: "+ fichero.isDirectory()+". Existe: "+fichero.exists());
                	listAssetFiles(file_path);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

	public void listAssetsFiles2(P p, String path) {
    	AssetManager am = A.aaa.getAssets();

		try {
			   String [] list = am.list(path);
		       Log.d("selvaria", "#flujo333. PATH: "+path+". Archivos: "+list.length+". ENTRANDO");
		       if (list.length>=2) {
			       Log.d("selvaria", "#flujo333. XXXXXXX PATH: "+path+". Archivo: "+list[0]);
			       for(int n=0;n<list.length;n++) {
			    	   listAssetsFiles2(p.c(), path+"/"+list[n]);
			       }
		       }
		       Log.d("selvaria", "#flujo333. PATH: "+path+". SALIENDO");

			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

	}
    
	byte[] list_2array(List<Byte> arrayList){
		byte[] buffer = new byte[arrayList.size()];
	    for(int i = 0; i < arrayList.size(); i++)
	    {
	    	buffer[i] = arrayList.get(i).byteValue();
	    }
	    
	    return buffer;
	}

	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String logo_poner(P p, boolean pantalla_ajustes) {
		String html = "";
		p.donde("Archivos (logo_poner)");
		Cli c = Ser.cli[p.pd.cid];
		try {
			   D.debug(p.ci(), "#logo #picker", "<u>ENTRANDO</u>. Pantalla ajustes: "+pantalla_ajustes);


				// Ajusto el ancho del logo segun el incremento pulsado
			       int incremento = c.g.valor_int(p.c(), "incremento", 0);
			       if (incremento!=0) {
			    	   double logo_ancho_original = c.g.memo_double("logo_ancho", "6");
			    	   double logo_ancho_nuevo;
			    	   logo_ancho_nuevo = logo_ancho_original+incremento*0.3;
			       	if (logo_ancho_nuevo<2) { logo_ancho_nuevo=2; }
			       	if (logo_ancho_nuevo>15) { logo_ancho_nuevo=15; }
			       	D.debug(p.ci(), "#logo6 #picker", "Ancho logo original: "+logo_ancho_original+". Ancho logo nuevo: "+logo_ancho_nuevo+". Incremento: "+incremento);
			       	c.g.memo_in("logo_ancho", logo_ancho_nuevo+"");
			       }

			   String ancho_logo = c.g.memo("logo_ancho", "6");
			       String anclaje = "";
			       if (!pantalla_ajustes) {
			    	   anclaje = "onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.ancla.==.logo.XXUIUXX.donde.==."+p.donde+"\")' ";
			       }

			       html+="<table align='center' cellpadding='10em' width='100%'>";
			       if (pantalla_ajustes) {
			       html+="<tr><td><table align='center'>";
			       html+="<tr>";
			       html+="<td align='center' onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.incremento.==.1.XXUIUXX.donde.==."+p.donde+"\")'><img src='graficos/senal_ancho_mas.png' style='width:2.5em;cursor:pointer'></td>";
			       html+="<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>";
			       html+="<td align='center' onClick='peticion(\"Pantalla logo ajustes.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n Logo ajustes.XXUIUXX.incremento.==.-1.XXUIUXX.donde.==."+p.donde+"\")'><img src='graficos/senal_ancho_menos.png' style='width:2.5em;cursor:pointer'></td>";
			       html+="</tr></table>";
			       html+="</td></tr>";
			       }

			       html+="<tr><td align='center' valign='middle'>";
			       String path_logo = archivo_get_pathFile(p.c(), "ed_logo.");
				       if ((new File(path_logo)).exists()) {
				           D.debug(p.ci(), "#logo", "Existe logo del usuario. <b>Path logo:</b> "+path_logo);
				    	   html+="<br><img "+anclaje+"src='"+path_logo+"' style='width:"+ancho_logo+"em;cursor:pointer'>";
				       }
				       else {
				           D.debug(p.ci(), "#logo", "Pongo el logo por defecto");
				    	   html+="<br><img "+anclaje+"src='imagenes/your_logo.png' style='width:"+ancho_logo+"em;cursor:pointer'>";
				       }
				       html+="</td></tr>";
			       html+="</table>";
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return html;
	}

	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_CSV_muestra_ver(P p) {
		String html = "";
		p.donde("Archivos (pantalla_archivo_CSV_muestra_ver)");
		Cli c = Ser.cli[p.pd.cid];

		c.pantalla_actual = "Pantalla CSV muestra";

		String titulo = c.g.valor(p.c(), "titulo");
		String path_archivo = c.g.valor(p.c(), "path_archivo");
		D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. <b>Archivo:</b> "+path_archivo);
		try {
				html += "<script id='javascript_local'>\n"+
						"function inicio() {\n"+
						"	html_cargado(0, '"+p.donde+"');\n"+
						"}\n\n\n"+
						"</script>\n"+c.pant.cab(p.c(), titulo, false)+"<br>";

				// Pongo botones
				ArrayList<String> botones = new ArrayList<String>();
				botones.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n archivo ofuscado Compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==."+c.ofuscar_path_archivo+"/"+c.ofuscar_archivo_ofuscado+".XXUIUXX.donde.==."+p.donde+"\");'><table align='center'  width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/enviar.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>"+c.g.lg(p.c(), "Enviar_copia_email")+"</td></tr></table></td>\n\n");

				html += c.g.tabla_html_botones(p.c(), 0, botones, 1, 1.0, "");

				InputStream inputStream_ssl;

		            // Es origen local
					D.debug(p.ci(), "", "Origen local.");

		    		File file;
					if (!path_archivo.contains("android_asset")) {
						file = new File(path_archivo);
						inputStream_ssl = new FileInputStream(file);
					}
					else {
						path_archivo = path_archivo.replace("file:///android_asset/", "");

				        String[] listas = A.aaa.getAssets().list("www/fonts/Amaranth");
				        for (int contador = 0; contador < listas.length; contador++)
				        {
				            D.debug(p.ci(), "#pan99", "<b>Archivo:</b> "+listas[contador]);
				        }
						
						
				        D.debug(p.ci(), "#pan99", "<b>Path archivo:</b> "+path_archivo);
                        inputStream_ssl = A.aaa.getAssets().open(path_archivo);
					}

		            BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream_ssl, Charset.forName("ISO-8859-1")));    

	    	    	String tabla = "<table align='center' width='96%'>";

	            	int cont = 0;
	            	boolean fin = false;
	            	// Leo lineas hasta el final del archivo o hasta que la tabla pase de 6500 caracteres
	            	while (!fin) {
	            		try {
	    	                String line = reader.readLine();
	    	               	if (line!= null) {
		            			cont++;
		            			D.debug(p.ci(), "#muestra", "Leo una l\u00ednea del archivo CSV. <b>cont:</b> "+cont+". <b>linea:</b> "+line+". <b>No es fin del archivo.</b>");

		            			if (cont==1) {
			            			tabla += "<tr><td style='display:inline; word-wrap:break-word; color:blue;'><b>"+line+"</b><hr></td></tr>";	            				
		            			}
		            			else {
			            			tabla += "<tr><td style='display:inline; word-wrap:break-word;'>"+line+"<hr></td></tr>";
		            			}
		            			if (tabla.length()>6500) {
		            				fin = true;
		            			}
	    	               	}
	    	               	else {
	    	               		fin = true;
	            				D.debug(p.ci(), "", "Fin del archivo.");
	    	               	}
	            		} catch (IOException e) {
	    	            	D.error_Exception(p.c(), e, false);
	    	            	fin = true;
	            		}
	            	
	            	}
	    	    	html += tabla + "</table>";
			
			
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }
		return html;
	}
	
	
	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_importando(P p) {
		String html = "";
		p.donde("Pantallas (pantalla_archivo_importando)");
		Cli c = Ser.cli[p.pd.cid];

		c.pantalla_actual = "Archivo importando";

		try {
			   D.debug(p.ci(), "", "<u>ENTRANDO</u>");
			   
				html += "<script id='javascript_local'>\n"+
						"function inicio() {\n"+
						"	html_cargado(0, '"+p.donde+"');\n"+
						"}\n\n\n"+
						"</script>\n\n\n"+c.pant.cab(p.c(), c.g.lg(p.c(), "archivo_cargando"), false)+"<br><br><br><br><div align='center'>\n"+
				"<img src='graficos/cargando2.gif' style='width:5em'>\n"+
				"</div><br><br><div id='div_info' align='center'></div>\n";					       
			}
			catch(Exception e) { D.error_Exception(p.c(), e, false); }

			return html;
	}

	
	
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
	String pantalla_archivo_importado_ajustes(P p) {
        p.donde("Archivos (pantalla_archivo_importado_ajustes)");
        Cli c = Ser.cli[p.pd.cid];
	       
	   String tipo = archivo_get_tipo(c.f_archivo.archivo);
	   String extension = archivo_get_extension(c.f_archivo.archivo);
	   D.debug(p.ci(), "#foto", "<u>ENTRANDO</u>. <b>Operaci\u00f3n:</b> "+c.operaciones.operacion+". <b>Archivo:</b> "+c.f_archivo.archivo+". <b>Path:</b> "+c.f_archivo.path+". <b>Extensi\u00f3n:</b> "+extension+". <b>Tipo:</b> "+tipo);
	   
		try {
				// Veo si debo cambiar el nombre del archivo
				String variable = c.g.valor(p.c(), "variable");
				boolean archivo_renombrado = false;

				
				if (!variable.equals("")) {
					String valor = c.g.valor(p.c(), "valor");
					D.debug(p.ci(), "#foto", "Variable: "+variable+". Valor: "+valor);
					switch (variable) {
					case "archivo nombre":
						archivo_renombrado = true;
						if (!extension.equals("")) {
							String extension_valor = archivo_get_extension(valor);
							D.debug(p.ci(), "#foto", "<u>ENTRANDO</u>. <b>Archivo valor:</b> "+valor+". <b>Extensi\u00f3n:</b> "+extension_valor);
							if (extension_valor.equals("")) {
								valor = valor+"."+extension;
							}
						}
						File vi = new File(c.f_archivo.path,c.f_archivo.archivo);
						File vo = new File(c.f_archivo.path,valor);
						File carpeta = vi.getAbsoluteFile().getParentFile();
						if (carpeta == null || !carpeta.getCanonicalFile().equals(vo.getCanonicalFile().getParentFile())) {
							return "ALERTA:"+"Nombre de archivo no v\u00e1lido: "+valor;
						}
						if (vo.exists()) {
							return "ALERTA:"+"Ya existe un archivo con el nombre: "+valor;
						}
						vi.renameTo(vo);
						String sql = "UPDATE archivos SET nombre='"+BD.BDst(p.c(), valor)+"' WHERE nombre='"+BD.BDst(p.c(), c.f_archivo.archivo)+"'";
						D.debug(p.ci(), "#foto", "SQL: "+sql);
						Ser.bd_sys.sql(p.c(), sql);
						c.f_archivo.archivo = valor;
						break;
					}

				}

				
		       String texto = "";
		       if (!archivo_renombrado) {
		    	   texto = "<br><div align='center'><img src='graficos/bien.png' style='width:4.4em'><br><br><b>"+ c.g.lg(p.c(), "Importacion_completada") +"</b></div><br><br>";
		       }

			   String thumb = "";
			   if (tipo.equals("imagen")) {
			        File imgFile = new  File(c.f_archivo.path, c.f_archivo.archivo);
			        String path_thumbnail = thumbnail_imagen(p.c(), imgFile);

			        // Si es local
			       if (p.pd.cliente.equals("Cliente local")) {
				    	   thumb = "file://" + path_thumbnail;
			       }
			}

			String html = "<script id='javascript_local'>\n"+
					"function inicio() {\n"+
					"	html_cargado(0, '"+p.donde+"');\n"+
					"}\n\n\n"+
					"</script>\n\n\n"+c.pant.cab(p.c(), "Archivo ajustes", false) + "<br>"+texto+

					"<table align='center' style='width:90%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n LAPIZ RENOMBRAR ARCHIVO.XXUIUXX.proCorto.==.true.XXUIUXX.peticion_sig.==.ARCHIVOS. Pantalla archivo importado ajustes.XXUIUXX.presentador.==."+c.g.lg(p.c(), "Nombre_actual")+".XXUIUXX.contenido.==."+c.g.js(c.f_archivo.archivo)+".XXUIUXX.variable.==.archivo nombre.XXUIUXX.valor_vacio.==.false.XXUIUXX.donde.==."+p.donde+"\")'>"+
					"<tr><td align='center' style='word-wrap:break-word;'>"+c.g.lg(p.c(), "Nombre")+":"+Ser.lapiz_icono+"<br><span class='editable'>"+c.f_archivo.archivo+"</span></td></tr>"+
					"</table><br><br>";
					
       				
			html += "<table align='center' cellpadding=10>";
			html += "<tr>";
			if (!thumb.equals("")) {
				html += "<img onClick='peticion(\"ARCHIVOS. Archivo local ver.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ARCHIVO IMAGEN THUMBNAIL.XXUIUXX.path_archivo.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.proCorto.==.true.XXUIUXX.tipo.==."+tipo+".XXUIUXX.donde.==."+p.donde+"\")' src='"+thumb+"?var="+Fecha.timestamp()+"' width='50%' border=1><br><br>";

				D.debug(p.ci(), "#foto", "Archivo tipo: "+tipo);
				if (tipo.equals("imagen")) {
					html += "<td><img onClick='peticion(\"IMAGEN. Rotar.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ROTAR IMAGEN DCHA.XXUIUXX.path_archivo.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.grados.==.90.XXUIUXX.donde.==."+p.donde+"\")' src='graficos/rotar_sentido_reloj.png' style='width:2.1em'></td>";

				}
			
			}
			html += "<td><img onClick='peticion(\"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==.*Pulsaci\u00f3n icono ARCHIVO BORRAR.XXUIUXX.presentador.==."+c.g.lg(p.c(), "Archivo_borrar_confirmacion")+".XXUIUXX.path.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.archivo.==."+c.f_archivo.path+"/"+c.f_archivo.archivo+".XXUIUXX.peticion_sig.==.Pantalla inicio.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==."+p.donde+"\")' src='graficos/borrar_boton.png' style='width:2em'></td>";
			
			html += "</tr>";
			html += "</table><br><br>";

	        D.debug(p.ci(), "#mover", "<b>AQUI 2</b>");

			return html;
		}
		catch(Exception e) {

            D.debug(p.ci(), "#mover", "<b>AQUI 3</b>");
            return D.error_Exception(p.c(), e, false, "Error pantalla BD config");
		}
	}

	
	

	
}
