/*
 * Finds a paired Bluetooth printer by name, connects to it over RFCOMM, sends ESC/POS text to it
 * and optionally reads line-delimited replies. findBT looks up the device named in the "impresora"
 * setting, stores it in btDevice and calls openBT. openBT connects the socket and fetches the
 * streams that sendData and beginListenForData then use, and closeBT stops the reader and closes
 * everything. The adapter, socket, device and output stream are static and shared by all
 * instances. The input stream and reader state belong to each instance, so reading needs the same
 * instance that ran openBT.
 */
package com.selvaria.easy_database;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class Bluetooth {

	// ================================ General ================================
	int							readBufferPosition;
	/**
	 * Holds the bytes of the current incoming line, up to 1024; readBufferPosition counts how many
	 * are filled.
	 */
	byte[]						readBuffer;
	/**
	 * Set by closeBT or by a read error to end the reader thread's loop.
	 */
	boolean						stopWorker;
	Thread						workerThread;
	InputStream					btInputStream;
	static OutputStream			btOutputStream;
	static BluetoothAdapter		btAdapter;
	private BluetoothAdapter	bluetooth;
	/**
	 * Kept across calls so openBT can reuse a socket that is still connected.
	 */
	static BluetoothSocket		btSocket;
	static BluetoothDevice		btDevice;

	// ================================ Bluetooth ================================
	static Bluetooth_datos dispositivos_pareados_nombres(P p) {
		// Names are collected with a ";" before each one, so devices A and B give ";A;B" with a
		// total of 2. With no adapter or Bluetooth off, the result is "" and 0.
		String donde = "Bluetooth (dispositivos_pareados_nombres)";
		p.donde(donde);
		D.debug(p.ci(), "#bt", "<u>ENTRANDO</u>");
		
		Bluetooth_datos datos = new Bluetooth_datos();
		datos.dispositivos_nombres = "";
		datos.dispositivos_total = 0;
		
		try {
			// Adaptador bluetooth
			btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				D.debug(p.ci(), "", "<b>Bluetooth adapter NO disponible</b>");
				return datos;
			}
			if (!btAdapter.isEnabled()) {
				D.debug(p.ci(), "", "<b>Bluetooth NO está activo</b>");
				Device.mensaje(p.c(), "Bluetooth: OFF");
				return datos;
			}
			
			// Recorre los dispositivos pareados
			Set<BluetoothDevice> dispositivos = btAdapter.getBondedDevices();
			D.debug(p.ci(), "#bt", "<b>Total dispositivos pareados:</b> " + dispositivos.size());
			if (dispositivos.size() > 0) {
				
				Iterator<BluetoothDevice> disp_it = dispositivos.iterator();
			    while(disp_it.hasNext()) {
			        BluetoothDevice dispositivo = disp_it.next();
					datos.dispositivos_total ++;
					D.debug(p.ci(), "#pareados", "<b>Dispositivo " + datos.dispositivos_total + ":</b> " + dispositivo.getName() + ". <b>MAC:</b> " + dispositivo.getAddress() + ". <b>Tipo:</b> " + dispositivo.getType());
					
					datos.dispositivos_nombres = datos.dispositivos_nombres + ";" + dispositivo.getName();
				}
			}
		} catch (NullPointerException e) {
			D.debug(p.ci(), "#bt", "<b>ERROR 1");
		    D.error_Exception(p.c(), e, false);
		} catch (Exception e) {
			D.debug(p.ci(), "#bt", "<b>ERROR 2");
		    D.error_Exception(p.c(), e, false, "#bt");
		}
		
		return datos;
	}

	static boolean encendido_check(P p) {
		String donde = "Bluetooth (encendido_check)";
		p.donde(donde);
		D.debug(p.ci(), "#bt", "<u>ENTRANDO</u>");
		
		try {
			// Adaptador bluetooth
			btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				D.debug(p.ci(), "", "<b>Bluetooth adapter NO disponible</b>");
				return false;
			}
			if (!btAdapter.isEnabled()) {
				D.debug(p.ci(), "", "<b>Bluetooth NO está activo</b>");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	boolean findBT(P p) {
		String donde = "Bluetooth (findBT)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		String impresora = cli.g.valor(p.c(), "impresora");
		D.debug(p.ci(), "#bt", "<u>ENTRANDO</u>. <b>Impresora a buscar:</b> " + impresora);
		
		try {
			// Adaptador bluetooth
			btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				D.debug(p.ci(), "", "<b>Bluetooth adapter NO disponible</b>");
				return false;
			}
			if (!btAdapter.isEnabled()) {
				D.debug(p.ci(), "", "<b>Bluetooth NO servidor_activo</b>");
				Device.mensaje(p.c(), "Bluetooth: OFF");
				// Asks the system to enable Bluetooth but returns false at once without waiting,
				// so the caller must try again after the user answers.
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				AA.aa.startActivityForResult(enableBluetooth, 0);
				return false;
			}
			
			// Busca el dispositivo necesario
			Set<BluetoothDevice> dispositivos = btAdapter.getBondedDevices();
			D.debug(p.ci(), "#bt", "<b>Total dispositivos pareados:</b> " + dispositivos.size());
			
			int contador = 1;
			if (dispositivos.size() > 0) {
				Iterator<BluetoothDevice> disp_it = dispositivos.iterator();
			    while(disp_it.hasNext()) {
			    	BluetoothDevice dispositivo = disp_it.next();
					D.debug(p.ci(), "#bt", "<b>Dispositivo " + contador + ":</b> " + dispositivo.getName() + ". <b>MAC:</b> " + dispositivo.getAddress() + ". <b>Tipo:</b> " + dispositivo.getType());
				
					// The match is on the exact name stored in "impresora". A device with a null
					// name is skipped.
					if (dispositivo.getName() != null && dispositivo.getName().equals(impresora)) {
						btDevice = dispositivo;
						D.debug(p.ci(), "#bt", "<b>Impresora encontrada:</b> " + impresora);
						// The true result only means the device was found; connection failures
						// inside openBT are shown to the user through its alert dialog.
						openBT(p.c());
						return true;
					}
				
					contador++;
				}
			}
		} catch (NullPointerException e) {
			D.debug(p.ci(), "#bt", "<b>ERROR 1");
		    D.error_Exception(p.c(), e, false);
		} catch (Exception e) {
			D.debug(p.ci(), "#bt", "<b>ERROR 2");
		    D.error_Exception(p.c(), e, false, "#bt");
		}
		
		D.debug(p.ci(), "#bt", "<b>Impresora NO encontrada:</b> " + impresora);
		return false;
	}
	
	boolean openBT(P p) {
		String donde = "Bluetooth (openBT)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		boolean conectar = false;
		D.debug(p.ci(), "#tk", "<u>ENTRANDO</u>. <b>Bluetooth socket:</b> " + btSocket + ". <b>BT dispositivo:</b> " + btDevice);
		
		// A new connection is made only when there is no socket or the existing one is not
		// connected. A connected socket is reused, and only its streams are fetched again below.
		try {
			if (btSocket != null) {
				if (btSocket.isConnected() == false) {
					conectar = true;
					D.debug(p.ci(), "#tk", "<b>Bluetooth socket:</b> " + btSocket + ". <b>Bluetooth conectado:</b> " + btSocket.isConnected() + ". <b>Device:</b> " + btDevice);
				} else {
					D.debug(p.ci(), "#tk", "<b>Bluetooth socket:</b> " + btSocket + ". <b>Bluetooth conectado:</b> " + btSocket.isConnected() + ". <b>Device:</b> " + btDevice);
				}
			} else {
				conectar = true;
			}
			
			if (conectar == true) {			
				try {
	
					// This is the well-known Serial Port Profile UUID used for serial-style RFCOMM
					// devices such as printers.
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
					btSocket = btDevice.createRfcommSocketToServiceRecord(uuid);
					D.debug(p.ci(), "#tk", "<b>Método 1</b>");
			    } catch (Exception e1) {
	
			    	// If the standard call throws, the hidden createRfcommSocket(int) is called
			    	// through reflection on channel 1.
			    	btSocket = (BluetoothSocket) btDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class}).invoke(btDevice, 1);
			    	D.debug(p.ci(), "#tk", "<b>Método 2</b>");
			    }
			    
	    		D.debug(p.ci(), "#tk", "<b>Bluetooth socket:</b> " + btSocket);
	    		
				try {
					btSocket.connect();
				} catch (Exception e2) {
					// On a failed connect the socket is closed and a localized alert is shown
					// through JavaScript, and the streams are not fetched.
					G.cerrar(btSocket);
					String cadena = "dialogo_alerta_mostrar('" + cli.g.lg(p.c(), "Bluetooth_impresora_comunicacion_error") + "')";
					AA.aa.jrun(p.c(), cadena);
					return false;
				}
			    
	    		D.debug(p.ci(), "#tk", "<b>Bluetooth abierto</b>");
			}
			
		    // Runs both after a new connection and when an existing one is reused. If btDevice was
		    // never set, the NullPointerException is caught below and false is returned.
		    btOutputStream = btSocket.getOutputStream();
		    btInputStream = btSocket.getInputStream();
			
		    D.debug(p.ci(), "#tk", "<b>Bluetooth OutputStream:</b> " + btOutputStream);

		} catch (NullPointerException e) {
			D.error_Exception(p.c(), e, false, "Error 2");
			return false;
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error 3");
			return false;
		}
		
		return true;
	}
	
	void beginListenForData(final P p) {
		String donde = "Bluetooth (beginListenForData)";
		p.donde(donde);
		final Cli c = Ser.cli[p.pd.cid];
		D.debug(p.ci(), "", "<u>ENTRANDO</u>");
		
		try {
		    // Byte 10 is the line feed; each one ends a received line.
		    final byte delimiter = 10; // Este es el caracter DELIMITADOR del bluetooth
		    stopWorker = false;
		    readBufferPosition = 0;
		    readBuffer = new byte[1024];
		    
		    // Es donde llegan los bytes procedentes del otro bluetooth
		    workerThread = new Thread(new Runnable() { 
		    	public void run() {
		    		// Polls available() until the thread is interrupted or stopWorker is set,
		    		// handling only the bytes already waiting.
		    		while(!Thread.currentThread().isInterrupted() && !stopWorker)
		    		{
		    			try 
		    			{
		    				int bytesAvailable = btInputStream.available();                        
		    				if(bytesAvailable > 0) {
		    					byte[] packetBytes = new byte[bytesAvailable];
		    					btInputStream.read(packetBytes);
		    					
		    					for (int i = 0; i < bytesAvailable; i++)
		    					{
		    						byte b = packetBytes[i];
		    						// On a line feed the stored bytes, without the delimiter, are
		    						// decoded as US-ASCII and the buffer restarts. For example,
		    						// receiving "OK\n" yields "OK".
		    						if(b == delimiter) {
		    							byte[] encodedBytes = new byte[readBufferPosition];
		    							System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
		    							final String data = new String(encodedBytes, "US-ASCII");
		    							readBufferPosition = 0;
		    							D.debug(p.ci(), "", "*** <b>Recibido:</b> " + data);
		    							
		    							if (c.g.memo("normal_demo").equals("demo")) {
		    								
		    							}
		    						}
		    						else if (readBufferPosition < readBuffer.length) {
		    							readBuffer[readBufferPosition++] = b;
		    						}
		    					}
		    				}
		    			} catch (IOException ex) {
		    				stopWorker = true;
		    				D.error_Exception(p.c(), ex, false);
		    			}
		    		}
		    	}
		    });
		    workerThread.start();
		} catch (NullPointerException e) {
		    D.error_Exception(p.c(), e, false);
		} catch (Exception e) {
		    D.error_Exception(p.c(), e, false);
		}

	}
	 
	/**
	 * IOException is declared, but every exception is caught and logged inside. Errors in each
	 * write are also ignored by print, so "Datos enviados" is logged even if nothing reached the
	 * printer.
	 */
	void sendData(P p, String mensaje) throws IOException {
		String donde = "Bluetooth (sendData)";
		p.donde(donde);
		
		try {
	
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Enviar:</b> " + mensaje + ". <b>btOutputStream:</b> " + btOutputStream);
			
			ESC_POS pos = new ESC_POS();
			
			try {
		    	// Waits one second before writing. It then sends printer init, centre
		    	// justification and the message, each followed by a line feed.
		    	Thread.sleep(1000);
		    } catch (InterruptedException e) {
		    	e.printStackTrace();
		    }
			
			print(pos.init_printer());
			print(pos.justification_center());			
			print(convertExtendedAscii(mensaje));
			
			new Printer();
			
		    D.debug(p.ci(), "", "<b>Datos enviados</b>");
		} catch (NullPointerException e) {
		    D.error_Exception(p.c(), e, false);
		} catch (Exception e) {
		    D.error_Exception(p.c(), e, false);
		}
		
	}
	
	/**
	 * Turns each char into one byte by keeping its low 8 bits: below 127 directly, otherwise
	 * through codePoint - 256. For example, 'é' (233) becomes -23, which is byte 0xE9. Characters
	 * above 255 lose their high bits.
	 */
	public byte[] convertExtendedAscii(String in) {
	    int codePoint;
	    int len = in.length();
	    byte[] out = new byte[len];
	    for(int i=0; i<len; ++i)
	    {
	        codePoint = (int)in.charAt(i);
	        if(codePoint < 127)
	            out[i] = (byte)codePoint;
	        else
	            out[i] = (byte)(codePoint - 256);
	    }
	    return out;
	}
	
	/**
	 * Writes the bytes and then a line feed from ESC_POS. Any exception, including a null stream
	 * before openBT, is ignored silently.
	 */
	public void print(byte[] comando){
		try {
			ESC_POS pos = new ESC_POS();
			btOutputStream.write(comando);
			btOutputStream.write(pos.print_linefeed());
		}catch (Exception e){ }
	}
	 	
	/**
	 * Setting stopWorker lets the reader thread leave its loop on its next check. The static
	 * fields keep their closed objects, and openBT later sees the socket as not connected and
	 * creates a new one.
	 */
	void closeBT(P p) {
		String donde = "Bluetooth (closeBT)";
		p.donde(donde);
		
		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>");
			
			stopWorker = true;
			if (btOutputStream != null) {
				btOutputStream.close();
			}
		    if (btInputStream != null) {
		    	btInputStream.close();
		    }
		  	if (btSocket != null) {
		  		D.debug(p.ci(), "", "<b>Cerrando el socket bluetooth</b>");
		  		btSocket.close();
		  	}
		} catch (NullPointerException e) {
		    D.error_Exception(p.c(), e, false);
		} catch (Exception e) {
		    D.error_Exception(p.c(), e, false);
		}
	}
	
}
