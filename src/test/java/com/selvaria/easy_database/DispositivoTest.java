/*
 * Exercises the app's use of device features (barcode scanner, camera, GPS, calls, SMS, email,
 * messaging, speech, text to speech, incoming calls and NFC) by sending page requests and feeding
 * back the results Android would deliver. Most tests send a request with pagina or puente, take
 * the activity the app started with siguiente, answer it through the shadow activity, and then
 * check the pushed scripts, the client's memo values or the rows stored in the database. js joins
 * the WebView's last loaded URL with the scripts the looper queued after it, so one check covers
 * both the direct reply and the later work. Records come from RegistrosTest.gente and
 * RegistrosTest.registro.
 */
package com.selvaria.easy_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DispositivoTest extends Base {

	/** The script the last call put in the page, and those the looper's tasks put after it. */
	static String js() {
		// The last loaded URL is the direct reply's script; scripts() adds those queued
		// afterwards.
		return shadowOf(Ser.mWebView).getLastLoadedUrl() + "\n" + scripts();
	}

	/** A request of the page through the JsDevice bridge; returns the scripts it put in the page. */
	static String puente(String variables) {
		// Unlike the bridge call in DebugTest, this one runs on the test thread itself, so its
		// scripts are already there when js() is read.
		new Device().new JavascriptInterface().JsPeticion_cliente_local(variables);
		return js();
	}

	Intent siguiente() {
		// idle first, so that an activity posted by the request has been started before it is
		// taken.
		idle();
		return shadowOf(aa).getNextStartedActivity();
	}

	@Test
	public void escanear_codigo_en_el_buscador() {
		String t = RegistrosTest.gente("Ana");
		// The request names the buscador screen as donde, so the scanned code becomes the search
		// text.
		pagina("peticion.==.Escaner QR abrir.XXUIUXX.evento.==.*Pulsación icono QR READER.XXUIUXX.donde.==.Buscar (pantalla_buscador)");
		Intent pedido = siguiente();
		assertEquals(Escaner_QR.class.getName(), pedido.getComponent().getClassName());
		// The scan comes back with spaces around it; the asserted search is "Ana", so the app
		// trims the code.
		shadowOf(aa).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " Ana "));
		String js = js();
		assertTrue(js, js.contains("Ana"));
		assertEquals("Ana", cli().f_res.buscar);
	}

	@Test
	public void codigo_en_la_peticion_pendiente_y_en_el_inventario() {
		// A request holding the scan placeholder opens the scanner first; the code takes its place
		String t = RegistrosTest.gente("Ana");
		// The value is the scan placeholder, so the scanner opens before the memo is stored.
		pagina("peticion.==.Memo in.XXUIUXX.evento.==.test.XXUIUXX.id.==.ultimo_codigo.XXUIUXX.valor.==.valor_del_codigo_barras");
		Intent pedido = siguiente();
		assertEquals(Escaner_QR.class.getName(), pedido.getComponent().getClassName());
		shadowOf(aa).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8412345"));
		idle();
		// The scanned code replaced the placeholder in the stored value.
		assertEquals("8412345", cli().g.memo("ultimo_codigo"));
		// "Memo in" stores and opens nothing more
		assertEquals(null, siguiente());
	}

	@Test
	public void el_escaner_pide_la_camara_una_vez() {
		// setup runs create, start and resume, so the scanner asks for the camera as it opens.
		org.robolectric.android.controller.ActivityController<Escaner_QR> c = org.robolectric.Robolectric.buildActivity(Escaner_QR.class).setup();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest pedido = shadowOf(c.get()).getLastRequestedPermission();
		// The scanner asks with request code 5, and the denial below is answered with the same
		// code.
		assertEquals(5, pedido.requestCode);
		// The user denies the camera.
		c.get().onRequestPermissionsResult(5, pedido.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
		// Pausing and resuming stands for the user coming back to the scanner.
		c.pause().resume();
		// Denied: coming back to the scanner asks no more
		assertTrue(pedido == shadowOf(c.get()).getLastRequestedPermission());
	}

	@Test
	public void escanear_documento_con_la_camara() throws Exception {
		pagina("peticion.==.Escaner documentos escanear.XXUIUXX.evento.==.Pulsación botón ESCANEAR.XXUIUXX.donde.==.Escaner_documentos (pantalla_escaner_ajustes)");
		Intent pedido = siguiente();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
		// The capture intent carries the URI the camera must write the photo to.
		assertNotNull(pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The fake camera writes nothing, so the test makes an empty file at the path and name the
		// app chose in f_archivo.
		File foto = new File(cli().f_archivo.path, cli().f_archivo.archivo);
		new FileOutputStream(foto).close();
		shadowOf(aa).receiveResult(pedido, Activity.RESULT_OK, null);
		idle();
		// Once the capture succeeds, the photo is listed in the system database's archivos table
		// under its file name.
		android.database.Cursor c = BD_SYS.db.rawQuery("SELECT * FROM archivos WHERE nombre=?", new String[]{foto.getName()});
		assertEquals(1, c.getCount());
	}

	/**
	 * The press asks for coordinates for field campo_1 of the open record; Nombre is the field's
	 * label.
	 */
	static final String COORDENADAS_OBTENER = "peticion.==.GPS. Coordenadas obtener.XXUIUXX.evento.==.*Pulsación botón Coordenadas obtener.XXUIUXX.campo_id.==.campo_1.XXUIUXX.campo_pre.==.Nombre.XXUIUXX.donde.==.test";

	/** Location allowed and the GPS provider switched on or off; returns the device's LocationManager. */
	LocationManager gps(boolean encendido) {
		// Fine location is granted, so these tests reach the provider check.
		shadowOf(aa.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) aa.getSystemService(Context.LOCATION_SERVICE);
		// Whether the GPS provider is on decides between listening for a fix and a warning.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, encendido);
		return lm;
	}

	static Location posicion(double latitud, double longitud) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		return l;
	}

	@Test
	public void coordenadas_gps_en_un_campo_y_mapa() {
		String t = RegistrosTest.gente("Ana");
		RegistrosTest.registro(t, "1");
		LocationManager lm = gps(true);
		pagina(COORDENADAS_OBTENER);
		Location l = posicion(40.4, -3.7);
		// The simulated fix goes to the listener the request registered.
		shadowOf(lm).simulateLocation(l);
		idle();
		// Stored as latitude, comma, longitude with no space: 40.4 and -3.7 give "40.4,-3.7".
		assertEquals("40.4,-3.7", RegistrosTest.col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=1"));
		// The map request gets the coordinates with a space after the comma; the geo URI holds
		// them without it and adds the field label in parentheses.
		pagina("peticion.==.Mapa ver.XXUIUXX.evento.==.Pulsación botón Mapa.XXUIUXX.campo_pre.==.Nombre.XXUIUXX.coordenadas.==.40.4, -3.7.XXUIUXX.donde.==.test");
		assertEquals("geo:40.4,-3.7?q=40.4,-3.7(Nombre)", siguiente().getData().toString());
	}

	@Test
	public void pedir_coordenadas_dos_veces_no_deja_el_gps_escribiendo() {
		String t = RegistrosTest.gente("Ana");
		RegistrosTest.registro(t, "1");
		LocationManager lm = gps(true);
		// Pressed twice before the first fix arrives
		pagina(COORDENADAS_OBTENER);
		// A second press before any fix has arrived.
		pagina(COORDENADAS_OBTENER);
		Location l = posicion(40.4, -3.7);
		shadowOf(lm).simulateLocation(l);
		idle();
		assertEquals("40.4,-3.7", RegistrosTest.col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=1"));
		// Later moves of the device no longer touch the record
		Location l2 = posicion(41.4, 2.2);
		// The second fix is 3 s later in wall time (3000 ms) and in elapsed time (3,000,000,000
		// ns), so it is a newer fix of its own.
		l2.setTime(l.getTime() + 3000);
		l2.setElapsedRealtimeNanos(l.getElapsedRealtimeNanos() + 3000000000L);
		shadowOf(lm).simulateLocation(l2);
		idle();
		// Still the first fix: neither press left a listener writing into the record.
		assertEquals("40.4,-3.7", RegistrosTest.col("SELECT campo_1 FROM tabla_" + t + " WHERE rowid=1"));
	}

	@Test
	public void sin_gps_encendido_se_avisa() {
		LocationManager lm = gps(false);
		String js = puente("peticion.==.GPS. Coordenadas obtener.XXUIUXX.campo_id.==.campo_1.XXUIUXX.donde.==.test");
		// With GPS off the reply is a message dialog, and nothing is waited for.
		assertTrue(js, js.contains("dialogo_mensaje_mostrar"));
	}

	@Test
	public void llamar_sms_email_y_mensajeria() {
		// Without the CALL_PHONE permission, Marcar only opens the dialer with the number.
		pagina("peticion.==.Llamar directo.XXUIUXX.evento.==.*Pulsación botón Marcar.XXUIUXX.proCorto.==.true.XXUIUXX.numero.==.600000000.XXUIUXX.donde.==.test");
		Intent i = siguiente();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:600000000", i.getData().toString());
		// Once the permission is granted, the same request places the call directly.
		shadowOf(aa.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		pagina("peticion.==.Llamar directo.XXUIUXX.numero.==.600000000.XXUIUXX.donde.==.test");
		assertEquals(Intent.ACTION_CALL, siguiente().getAction());
		pagina("peticion.==.SMS enviar.XXUIUXX.evento.==.*Pulsación botón OK.XXUIUXX.proCorto.==.true.XXUIUXX.archivos.==..XXUIUXX.archivos_tipos.==..XXUIUXX.mensaje.==.Hola.XXUIUXX.modo.==.sms.XXUIUXX.numero.==.600000000.XXUIUXX.prefijo.==..XXUIUXX.remite.==..XXUIUXX.donde.==.test");
		i = siguiente();
		// The SMS goes to an smsto URI with the number, and the text travels as sms_body.
		assertEquals("smsto:600000000", i.getData().toString());
		assertEquals("Hola", i.getStringExtra("sms_body"));
		pagina("peticion.==.Email abrir.XXUIUXX.email.==.ana@mail.example.XXUIUXX.subject.==.Asunto.XXUIUXX.body.==.Texto.XXUIUXX.donde.==.test");
		i = siguiente();
		assertEquals("mailto:ana@mail.example", i.getData().toString());
		assertEquals("Asunto", i.getStringExtra(Intent.EXTRA_SUBJECT));
		// xSALTO_LINEAx in the message becomes a line break in the email text, as the assertion
		// below shows.
		pagina("peticion.==.Email enviar.XXUIUXX.archivos.==..XXUIUXX.mensaje.==.Nombre: AnaxSALTO_LINEAx.XXUIUXX.modo.==.email.XXUIUXX.donde.==.test");
		i = siguiente();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// Email enviar wraps its message/rfc822 send intent in a chooser.
		Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", envio.getType());
		assertEquals("Nombre: Ana\n", envio.getStringExtra(Intent.EXTRA_TEXT));
		pagina("peticion.==.Mensajeria.XXUIUXX.tipo.==.whatsapp.XXUIUXX.prefijo.==.34.XXUIUXX.numero.==.600000000.XXUIUXX.remite.==.Eva.XXUIUXX.donde.==.test");
		// The messaging link's phone is the prefix followed by the number: 34 and 600000000 give
		// 34600000000.
		assertTrue(siguiente().getData().toString().startsWith("https://api.whatsapp.com/send?phone=34600000000"));
		// The prefix is also remembered as the international prefix for later messages.
		assertEquals("34", cli().g.memo("prefijo_internacional"));
	}

	@Test
	public void voz_teclado_y_habla() {
		// The microphone press starts speech recognition with the request code it was sent.
		pagina("peticion.==.Boton hablar.XXUIUXX.evento.==.*Pulsación icono MICROFONO.XXUIUXX.proCorto.==.true.XXUIUXX.request_code.==.1234.XXUIUXX.donde.==.Buscar (pantalla_buscador)");
		Intent pedido = siguiente();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.getAction());
		// Recognition returns two candidates; only the first, "hola", is used.
		shadowOf(aa).receiveResult(pedido, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hola", "ola"))));
		// The first candidate goes into the search box and is also kept as texto_voz.
		assertTrue(js().contains("f_texto_buscar_poner('hola')"));
		assertEquals("hola", cli().g.memo("texto_voz"));
		// The letters/numbers toggle goes through the bridge, and its reply switches the input to
		// numbers.
		String js = puente("peticion.==.Boton letras numeros.XXUIUXX.evento.==.*Pulsación icono LETRAS/NUMEROS.XXUIUXX.proCorto.==.true.XXUIUXX.hilo.==.true.XXUIUXX.donde.==.test");
		assertTrue(js, js.contains("f_texto_tipo('123')"));
		assertEquals("123", cli().g.memo("teclado_numerico"));
		// Speech on: the app says so through text to speech
		pagina("peticion.==.Preferencia.XXUIUXX.evento.==.test.XXUIUXX.id.==.hablar.XXUIUXX.donde.==.test");
		idle();
		assertEquals("true", cli().g.memo("hablar"));
		// The engine is ready only after onInit reports SUCCESS; then the spoken text holds the
		// app's word for "yes" in its own language.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().contains(cli().g.lg(new P(), "si")));
	}

	/** A call from numero rings; returns the screen the app opens for it (waiting up to 10 s), or null. */
	Intent llamada(String numero) throws InterruptedException {
		// The broadcast Android sends when a call rings, with the caller's number.
		aa.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
		idle();
		Intent i = null;
		// Polls the application's started activities every 50 ms for up to 10 s, since the screen
		// need not open before the broadcast handling returns; null if nothing opens.
		for (long fin = System.currentTimeMillis() + 10000; i == null && System.currentTimeMillis() < fin; Thread.sleep(50)) {
			i = shadowOf(aa.getApplication()).getNextStartedActivity();
		}
		return i;
	}

	@Test
	public void llamada_entrante_abre_la_identificacion() throws Exception {
		String t = RegistrosTest.gente("600111222");
		// Caller identification is switched on by hand, together with the permissions it needs.
		cli().g.memo_in("id_llamada", "true");
		shadowOf(aa.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
		Intent i = llamada("600111222");
		assertNotNull(i);
		assertEquals(Numero_identificar.class.getName(), i.getComponent().getClassName());
		assertEquals("600111222", i.getStringExtra("numero"));
	}

	@Test
	public void llamada_de_un_numero_corto_abre_la_identificacion() throws Exception {
		// A four-digit number still gets identified against the stored records.
		RegistrosTest.gente("1004");
		cli().g.memo_in("id_llamada", "true");
		shadowOf(aa.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
		Intent i = llamada("1004");
		assertNotNull(i);
		assertEquals("1004", i.getStringExtra("numero"));
	}

	@Test
	public void el_interruptor_pide_lo_que_la_identificacion_necesita() throws Exception {
		RegistrosTest.gente("600111222");
		// Switching identification on asks for permissions. The test grants exactly those asked
		// for and answers with request code 28 and an all-zero result array, where 0 is
		// PERMISSION_GRANTED.
		pagina("peticion.==.Preferencia.XXUIUXX.evento.==.test.XXUIUXX.id.==.id_llamada.XXUIUXX.donde.==.test");
		String[] pedidos = shadowOf(aa).getLastRequestedPermission().requestedPermissions;
		shadowOf(aa.getApplication()).grantPermissions(pedidos);
		aa.onRequestPermissionsResult(28, pedidos, new int[pedidos.length]);
		// Activities started while switching are cleared, so the next one comes from the call.
		shadowOf(aa.getApplication()).clearNextStartedActivities();
		Intent i = llamada("600111222");
		assertEquals(Numero_identificar.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void etiqueta_nfc_busca_su_id() {
		RegistrosTest.gente("04A1B2");
		// The tag's intent is delivered to AA (singleTask: onNewIntent)
		Intent nfc = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setPackage(aa.getPackageName());
		assertEquals(AA.class.getName(), aa.getPackageManager().queryIntentActivities(nfc, 0).get(0).activityInfo.name);
		// A tag whose id bytes 0x04 0xA1 0xB2 are read as the uppercase hex text 04A1B2, the code
		// stored by gente.
		Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2}, new int[0], new android.os.Bundle[0], 0);
		// Delivered through onNewIntent, as to a running singleTask activity.
		aa.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertTrue(js().contains("04A1B2"));
		// The tag's id becomes the search text.
		assertEquals("04A1B2", cli().f_res.buscar);
	}

	@Test
	public void etiqueta_nfc_abre_su_registro_y_no_el_ultimo_visto() {
		String t = RegistrosTest.gente("04A1B2", "Luis");
		RegistrosTest.registro(t, "2");
		// Clears the scripts of the record opened above, so js() holds only what the tag brought.
		scripts();
		Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2}, new int[0], new android.os.Bundle[0], 0);
		aa.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		String js = js();
		// The tag opens the 04A1B2 record, shown highlighted, and not Luis's, which was the last
		// one viewed.
		assertTrue(js, js.contains("resaltado'>04A1B2") && !js.contains("Luis"));
	}
}
