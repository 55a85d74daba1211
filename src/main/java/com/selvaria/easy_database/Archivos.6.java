package com.selvaria.easy_database;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Archivos {

	

	/************************  carpetas_por_defecto_crear  *************************

		Crea las carpetas por defecto en el almacenamiento interno y, si existe, en la tarjeta SD
	*/
	void carpetas_por_defecto_crear(P p, String operacion) {
		p.donde("Archivos (carpetas_por_defecto_crear)");
		Cli cli = Ser.cli[p.pd.cid];

		p.tipo = "Sistema";

		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/BACKUPS");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Download");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_CSV");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_Images");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Files_PDF");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/System");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/System/SD_share");
		carpeta_crear(p.c(), Config.PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO + "/Easy_Database/Thumbnails");

		String sdPath = Device.almacenamiento_tarjeta_SD_path(p.c());
		if (!sdPath.equals("")) {
			carpeta_crear(p.c(), sdPath + "/Easy_Database");

			carpeta_crear(p.c(), sdPath + "/Easy_Database/BACKUPS");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Download");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_CSV");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_Images");
			carpeta_crear(p.c(), sdPath + "/Easy_Database/Files_PDF");
		}

	}


	//********************  cifrar_archivo_escribir_previo  *************************************

	void cifrar_archivo_escribir_previo(P p, String path_archivo_in) {
		p.donde("Archivos (cifrar_archivo_escribir)");
		try {


			File ln_file_origen    = new File (path_archivo_in);
			FileInputStream src = new FileInputStream(ln_file_origen);
			String ln_carpeta = ln_file_origen.getPath().replace("/" + ln_file_origen.getName(), "");

			File ln_file_cifrado = new File(ln_carpeta + "/cipher_" + ln_file_origen.getName());
			FileOutputStream dest = null;

			//buffer for holding the input stream
			byte[] buffer = new byte[16];
			int cnt;

			//generate a random secret key
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			String algorithm = keyGen.getAlgorithm();
			SecretKey skey = keyGen.generateKey();
			String skey_st = "";
			if (skey != null) {
				skey_st = Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
			}
			cadena_a_archivo(p.c(), skey_st, ln_carpeta + "/skey.txt");

			D.debug(p.ci(), "#key", "Algoritmo: " + algorithm);

			//open a stream that writes the cipher text to the specified file
			if (!ln_file_cifrado.exists()) {
				ln_file_cifrado.createNewFile();
			}
			dest = new FileOutputStream(ln_file_cifrado);

			//now create the encrypted cipher text using the key we generated above
			Cipher cipher = Cipher.getInstance ("AES/ECB/PKCS5PADDING", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, skey);

			CipherInputStream cipher_in = new CipherInputStream(src, cipher);
			char caracter;
			int total = 0;
			while ((cnt = cipher_in.read(buffer)) != -1) {
				D.debug(p.ci(), "#bytes", "Leidos: " + cnt);
				total = total + 1;
				// writes the count of bytes read, not the bytes themselves
				caracter = (char)cnt;
				dest.write(caracter);
				dest.flush();
			}
			D.debug(p.ci(), "#escritos", "Escritos: " + total + ". Resto: " + (total%16));

			//close streams
			dest.close();
			return;

		} catch (Exception ex) {
			D.error_Exception(p.c(), ex, false);
		}

		return;
	}


	//********************  cifrar_archivo_escribir  *************************************

	void cifrar_archivo_escribir(P p, String path_archivo_in) {
		p.donde("Archivos (cifrar_archivo_escribir)");
		int cnt = 0;
		try {

			File ln_file_origen    = new File (path_archivo_in);
			FileInputStream src = new FileInputStream(ln_file_origen);
			String ln_carpeta = ln_file_origen.getPath().replace("/" + ln_file_origen.getName(), "");

			File ln_file_cifrado = new File(ln_carpeta + "/cipher_" + ln_file_origen.getName());
			FileOutputStream dest = null;

			//buffer for holding the input stream
			byte[] buffer = new byte[64];

			//generate a random secret key
			KeyGenerator keyGen = KeyGenerator.getInstance ("AES");
			String algorithm = keyGen.getAlgorithm();
			SecretKey skey = keyGen.generateKey();
			String skey_st = "";
			if (skey != null) {
				skey_st = Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
			}
			cadena_a_archivo(p.c(), skey_st, ln_carpeta + "/skey.txt");

			D.debug(p.ci(), "#key", "Algoritmo: " + algorithm);

			//open a stream that writes the cipher text to the specified file
			if (!ln_file_cifrado.exists()) {
				ln_file_cifrado.createNewFile();
			}
			dest = new FileOutputStream(ln_file_cifrado);

			//now create the encrypted cipher text using the key we generated above
			Cipher cipher = Cipher.getInstance ("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skey);

			CipherInputStream cipher_in = new CipherInputStream(src, cipher);


			// only full buffers are written; the loop stops at the first short read
			int bytes = 1;
			cnt = 0;
			while (bytes != 0) {
				cnt = cnt + 1;
				bytes = cipher_in.read(buffer);
				D.debug(p.ci(), "#bytes", "Bytes: " + bytes);
				if (bytes < buffer.length) {
					bytes = 0;
				} else {
					dest.write(buffer);
				}
			}
			cipher.doFinal();
			cipher_in.close();
			dest.flush();
			dest.close();


		} catch (Exception ex) {

D.error_Exception(p.c(), ex, false,  "Vuelta: " + cnt );
		}

		return;
	}



	//********************  cifrar_archivo_leer  *************************************

	void cifrar_archivo_leer(P p, String path_archivo_in) {
		try {

			File ln_file_cifrado = new File(path_archivo_in);
			String ln_carpeta = ln_file_cifrado.getPath().replace("/" + ln_file_cifrado.getName(), "");
			String ln_file_origen_nom = ln_file_cifrado.getName().replace("cipher_", "descipher_");

			String ln_skey_st = archivo_a_cadena(p.c(), ln_carpeta + "/skey.txt");
    	    byte[] skeyEncoded = Base64.decode(ln_skey_st, Base64.DEFAULT);
			SecretKeySpec skey = new SecretKeySpec(skeyEncoded, 0, skeyEncoded.length, "AES");

			FileInputStream src = new FileInputStream(ln_file_cifrado);
			
			File ln_file_origen = new File(ln_carpeta + "/" + ln_file_origen_nom);
			if (!ln_file_origen.exists()) {
				ln_file_origen.createNewFile();
			}
			Cipher cipher = Cipher.getInstance ("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			FileOutputStream dest = new FileOutputStream(ln_file_origen);

			CipherOutputStream cipher_out = new CipherOutputStream(dest, cipher);
			int leido = 0;

			while ((leido = src.read()) != -1) {
				cipher_out.write(leido);
				cipher_out.flush();
			}
			cipher_out.close();

		} catch (Exception ex) {
			D.error_Exception(p.c(), ex, false);
		}

		return;
	}


	//********************  cifrar_archivo_leer2  *************************************

	void cifrar_archivo_leer2(P p, String path_archivo_in) {
    	try
    	{
        	FileInputStream in = new FileInputStream("salt.enc");
        	byte[] salt = new byte[8];
        	in.read(salt);
        	in.close();

        	in = new FileInputStream("iv.enc");
        	byte[] iv = new byte[16];
        	in.read(iv);
        	in.close();

        	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        	KeySpec keySpec = new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray(), salt, 65536, 256); // AES-256 Bit
        	SecretKey secretKey = factory.generateSecret(keySpec);
        	SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

        	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        	cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));

        	FileInputStream fis = new FileInputStream("encryptedfile.des");
        	FileOutputStream fos = new FileOutputStream("plainfile_decrypted.txt");
        	byte[] in1 = new byte[64];
    		int read;
        	while ((read = fis.read(in1)) != -1)
        	{
            	byte[] output = cipher.update(in1, 0, read);
            	if (output != null) fos.write(output);
        	}

        	byte[] output = cipher.doFinal();
        	if (output != null) fos.write(output);
        	fis.close();
        	fos.flush();
        	fos.close();
        	System.out.println("File Decrypted.");
    	}
    	catch (Exception ex)

    	{           D.error_Exception(p.c(), ex, false);
       }
	}




		//**************************  debug_archivos_tabla_borrar  ******************

	String debug_archivos_tabla_borrar(P p) {
	Ser.bd_sys.sql(p.c(), "DELETE FROM archivos");
	return "";
	}



	//**************************  dialogo_archivo_menu  *************************

	String dialogo_archivo_menu (P p) {
		p.donde("Archivos (dialogo_archivo_menu)");
		Cli cli = Ser.cli[p.pd.cid];

		String salida = "";
		cli.peticion_final = cli.g.valor(p.c(), "peticion_sig");
		String path = cli.g.valor(p.c(), "path");
		String archivo = cli.g.valor(p.c(), "archivo");
		String tipo = cli.g.valor(p.c(), "tipo");
		D.debug(p.ci(), "#archi0", "Archivo: " + archivo + ". Tipo: " + tipo);


		// Opciones de menu dialogo
		salida = salida + "DIALOGO:\n" +
		"<div id='dialogo_archivo_menu' class='modal0'" +
		" onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
		"<table"+
		" onClick='fg_no_propagar_click(event)'"+
		" cellpadding=11 cellspacing=0"+
		" class='modal0-content-mensaje'" +
		" style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +
		"<tr><td align='center'colspan=2><b>" + archivo + "</b></td></tr>\n";

		if (tipo.equals("csv")) {
			salida = salida + "<tr class='tr_boton' onClick='peticion(\"" + "CSV. CSV importar operacion inicio.XXUIUXX.evento.==.Pulsacion opci\u00f3n CSV IMPORTAR.XXUIUXX.path.==." + path + ".XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
			"<td align='center'><img src='graficos/importar_negro.png'" +
				" style='width:1.3em'></td>" +
			"<td>" + cli.g.lg(p.c(), "importar") +
					"</td></tr>\n";
		}
		if (tipo.equals("sqlite")) {
			salida = salida + "<tr onClick='peticion(\"" + "BD. BD importar operacion inicio.XXUIUXX.evento.==.Pulsacion boton BD icono.XXUIUXX.path.==." + path + ".XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
	        "<td align='center'><img src='graficos/importar_negro.png'" +
				" style='width:1.3em'></td>" +
			"<td>" + cli.g.lg(p.c(), "importar") +
					"</td></tr>\n";
		}

		salida = salida + "<tr onClick='peticion(\"" + "ARCHIVOS. Archivo renombrar todos.XXUIUXX.evento.==.*Pulsacion boton Archivo renombrar todos.XXUIUXX.archivo.==." + cli.g.jsp(archivo) + ".XXUIUXX.presentador.==." + cli.g.jsp(archivo) + ".XXUIUXX.variable.==.archivo_nuevo_nombre.XXUIUXX.peticion_sig.==.ARCHIVOS. Archivo renombrar todos tratar" + ".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/lapiz_negro.png'" +
				" style='width:1.2em'></td>" +
			"<td>" + cli.g.lg(p.c(), "Nuevo_nombre") +
					"</td></tr>\n";
		// tr compartir
		salida = salida + "<tr onClick='peticion(\"" + "ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsacion boton PDF compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + path + "/" + cli.g.jsp(archivo) + ".XXUIUXX.donde.==." +  p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/compartir_negro.png'" +
			" style='width:1.2em'></td>" +
			"<td>" + cli.g.lg(p.c(), "Compartir") +
			"</td></tr>\n";

		salida = salida + "<tr onClick='peticion(\"" +
			"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==." + 
			"*Pulsaci\u00f3n bot\u00f3n ARCHIVO BORRAR.XXUIUXX.proCorto.==.true" +
			".XXUIUXX.presentador.==." + cli.g.lg(p.c(), "Archivo_borrar_confirmacion") +
			".XXUIUXX.archivo.==." + archivo +			
			".XXUIUXX.path.==." + path +
			".XXUIUXX.donde.==." + p.donde + "\")'" +
			" class='tr_boton'>" +
			"<td align='center'><img src='graficos/delete_negro.png'" +
			" style='width:1.0em'></td>" +
			"<td>" + cli.g.lg(p.c(), "borrar") +
			"</td></tr>\n";
		if (p.pd.cliente.equals("Cliente web")) {
			salida = salida + "<tr onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\");" + 
			"fg_archivo_download(\""+ path + "/" + archivo + "\", \"descargar\")'" +
					" class='tr_boton'>" +
					"<td align='center'><img src='graficos/download_negro.png'" +
					" style='width:1.4em'></td>" +
					"<td>" + cli.g.lg(p.c(), "Descargar") +
					"</td></tr>\n" +
					"<tr onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\");" + 
			"fg_archivo_download(\""+ path + "/" + archivo + "\", \"ver\")'" +
					" class='tr_boton'>" +
					"<td align='center'><img src='graficos/ojo_negro.png'" +
					" style='width:1.4em'></td>" +
					"<td>" + cli.g.lg(p.c(), "Ver") +
					"</td></tr>\n" ;
		}

		salida = salida +
		"</table>" +
		"</div>\n" +
		"\n" +
		"<script id='javascript_dialogo'>\n" +
		"function dialogo_inicio() {\n" +
		"\tdocument.getElementById('dialogo_archivo_menu').style.display = 'block';\n" +
		"\tg_dialogo_abierto_cual = 'dialogo archivo menu';\n";
		
		if (p.pd.cliente.equals("Cliente local")) {
			salida = salida + "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '" + p.donde + "', g_dialogo_abierto_cual);\n";
		}
		
		salida = salida +
		"}\n" +
		"\n" +
		"\n" +
		"</script>\n" +
		"\n";


		return salida;
	}




	//**************************  dialogo_menu_dcho  **********************

	String dialogo_menu_dcho (P p) {
		p.donde("Archivos (dialogo_menu_dcho)");
		Cli cli = Ser.cli[p.pd.cid];

		String salida = "";
		String peticion = "peticion(\"ARCHIVOS. Archivo importar operacion inicio.XXUIUXX.evento.==.Pulsaci\u00f3n opci\u00f3n ARCHIVO IMPORTAR men\u00fa dcho.XXUIUXX.donde.==." + p.donde + "\")";
		String peticion_carpeta = "peticion(\"ARCHIVOS. Carpeta importar operacion inicio.XXUIUXX.evento.==.*Pulsaci\u00f3n opci\u00f3n CARPETA IMPORTAR men\u00fa dcho" + ".XXUIUXX.request_code.==.26.XXUIUXX.donde.==." + p.donde + "\")";
		if (p.pd.cliente.equals("Cliente web")) {
			peticion = "peticion(\"Pantalla subir archivos al servidor.XXUIUXX.evento.==.Pulsaci\u00f3n opcion SUBIR ARCHIVOS AL SERVIDOR men\u00fa dcho" + ".XXUIUXX.operacion.==.Pantalla subir archivos al servidor.XXUIUXX.donde.==." + p.donde + "\")";
			peticion_carpeta = peticion;
		}

		salida =
		"<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
		"<table cellpadding='11em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +

		"<tr onClick='" + peticion + "'" +
			" class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/archivo_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td>" +
		"<td>" + cli.g.lg(p.c(), "Importar_archivo") +
				"</td></tr>\n" +
		"\n" +
		"<tr onClick='" + peticion_carpeta + "'" +
			" class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/carpeta_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td>" +
		"<td>" + cli.g.lg(p.c(), "Importar_carpeta") +
				"</td></tr>\n" +

		"\n" +
		"<tr onClick='peticion(\"AYUDA. Pagina web ver" +
			".XXUIUXX.evento.==.*Pulsaci\u00f3n bot\u00f3n AYUDA.XXUIUXX.proCorto.==.true" +
			".XXUIUXX.ancla.==.files_browser" +
			".XXUIUXX.donde.==." + p.donde + "\")'" +
			"class='tr_boton'>" +
		"<td style='width:1.7'><img src='graficos/help_icon_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>" +
		"<td>" + cli.g.lg(p.c(), "ayuda") +
				"</td></tr>\n" +


		"</table>\n" +
		"</div>\n" ;

		return salida;
	}


	//***************************  files_ordenar   *************************************

	File[] files_ordenar (File[] pln_files) {
	//  Ordena files alfabeticamente

		if (pln_files != null) {
			File pln_file_a;
			if (pln_files.length > 1) {
				for (int out = pln_files.length - 1; out > 0; out--) {  // outer loop
					for (int in = 0; in < out; in++) {   // inner loop
						if (pln_files[in].toString().compareToIgnoreCase(pln_files[in + 1].toString()) > 0) {
							pln_file_a = pln_files[in + 1];
							pln_files[in + 1] = pln_files[in];
							pln_files[in] = pln_file_a;
		}   }  }  }  }

		return pln_files;
	}



	//************************  get_archivo_nombre_from_uri  *************************

	String get_archivo_nombre_from_uri(Uri returnUri) {
		String result = "";
		try {

		    if (returnUri.getScheme().equals("content")) {

				Cursor cursor = AA.aa.getContentResolver().query(returnUri, null, null, null, null);
		        try {
		            if (cursor != null && cursor.moveToFirst()) {
		                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		            }
		        } finally {
		            cursor.close();
		        }
		    }
		    
		    
			if (result == null) {
				result = returnUri.getPath();
				int cut = result.lastIndexOf('/');
				if (cut != -1) {
				   result = result.substring(cut + 1);
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (result.equals("")) {
				result = returnUri.toString();
				int cut = result.lastIndexOf('/');
				if (cut != -1) {
				   result = result.substring(cut + 1);
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	
	//************************  getDriveFilePath  *************************
	// Copia el contenido del uri a un archivo de la cache y devuelve su path
	
	String getDriveFilePath(Uri uri, Context context) {
		try {
		Uri returnUri = uri;
		Cursor returnCursor =
		context.getContentResolver().query(returnUri, null, null, null, null);
		/*
		* Get the column indexes of the data in the Cursor,
		* move to the first row in the Cursor and get the data.
		*/
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		returnCursor.moveToFirst();
		String name = (returnCursor.getString(nameIndex));
		String size = (Long.toString(returnCursor.getLong(sizeIndex)));
		File file = new File(context.getCacheDir(), name);
		if (!file.getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath() + File.separator)) {
			return "";
		}
				InputStream inputStream = context.getContentResolver().openInputStream(uri);
				FileOutputStream outputStream = new FileOutputStream(file);
				int read = 0;
				int maxBufferSize = 1 * 1024 * 1024;
				int bytesAvailable = inputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				// available() may report 0; a zero-length buffer would never reach end of stream
				if (bufferSize <= 0) {
					bufferSize = maxBufferSize;
				}
				final byte[] buffers = new byte[bufferSize];
				while ((read = inputStream.read(buffers)) != -1) {
					outputStream.write(buffers, 0, read);
				}
				Log.e("File Size", "Size " + file.length());
				inputStream.close();
				outputStream.close();
				Log.e("File Path", "Path " + file.getPath());
				Log.e("File Size", "Size " + file.length());
			return file.getPath();
		} catch (Exception ex) {
			return "";
		}
	}
	
	
	//************************  get_name_from_path_name  *************************
	String get_name_from_path_name(String inputPathName) {
		int pos = inputPathName.lastIndexOf("/");
		if (pos == -1) {
			return inputPathName;
		} else {
			return inputPathName.substring(pos + 1);
		}	
	}


	/**************************  get_path_name_from_URI  ********************************
		Extrae el path_name desde el uri (debe estar en formato file)
	*/
	String get_path_name_from_URI(P p, Uri data) { 
		p.donde("Archivos (get_path_name_from_URI)");
		String salida = data.getPath(); 		
		return salida;
	}

	}
