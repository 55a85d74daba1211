/*
 * Builds ESC/POS byte streams for a Bluetooth thermal ticket printer and renders the settings
 * dialog where the user picks the printer, an optional QR field, the paper width, the font size
 * and which record fields to print. ticket_registro takes the dialog's submitted values and draws
 * each field's label and value as wrapped text on a white bitmap as wide as the paper in dots. It
 * turns that bitmap, plus an optional QR block, into 24-dot raster bands through bitmap2Byte2 and
 * recollectSlice2, wraps them in init and cut commands, and hands the byte list to
 * bluetooth_imprimir. ticket takes a text-only path instead, writing each line straight to the
 * shared static Bluetooth output stream. The printer name, encoding, paper width and font size
 * persist between calls under cli.g.memo keys that the dialog and the print methods share.
 */
package com.selvaria.easy_database;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class Printer {
    /**
     * Paper widths in printer dots. The dialog offers them as the select_ancho values, and
     * ticket_registro uses the chosen one both as the bitmap width and as the maximum raster
     * width.
     */
    static final int ANCHO_PAPEL_58mm = 384;
    static final int ANCHO_PAPEL_80mm = 576;

    /**
     * Control-byte names used to assemble the command arrays below. LF and NL hold the same value.
     */
    static final byte    NUL = 0x00;
    static final byte     LF = 0x0A;
    static final byte     NL = 0x0A;
    static final byte     CR = 0x0D;
    static final byte     SP = 0x20;
    static final byte    EOT = 0x04;
    static final byte    ENQ = 0x05;
    static final byte    ESC = 0x1B;
    static final byte    HT  = 0x09;
    static final byte    FF  = 0x0C;
    static final byte    FS  = 0x1C;
    static final byte    GS  = 0x1D;
    static final byte    DLE = 0x10;
    static final byte    DC1 = 0x11;
    static final byte    DC4 = 0x14;
    static final byte    CAN = 0x18;
    static final byte     US = 0x1F;
    static final byte  PIECE = -1;

    /**
     * Fixed command sequences that are either written directly to the stream or appended to byte
     * lists. ticket sends INIT_PRINTER, the ESC @ reset, first so that modes left over from an
     * earlier job do not carry into the new one.
     */
    static final byte[] INIT_PRINTER = new byte[] { ESC, 64 };
    static final byte[] LINE_FEED = new byte[]{LF};
    static final byte[] NEGRITA_ON =  new byte[]{ESC, 'E', 1};
    static final byte[] NEGRITA_OFF =  new byte[]{ESC, 'E', 0};
    /**
     * ticket turns on SUBRAYADO_2_ON before each field label and sends SUBRAYADO_OFF right after
     * the colon, so only the label and its colon are underlined.
     */
    static final byte[] SUBRAYADO_1_ON = new byte[] {ESC, '-', 1};
    static final byte[] SUBRAYADO_2_ON = new byte[] {ESC, '-', 2};
    static final byte[] SUBRAYADO_OFF = new byte[] {ESC, '-', 0};

    /**
     * ticket sends PAPEL_CORTAR_TODO after four line feeds, so the printed text has cleared the
     * cutter before the cut.
     */
    static final byte[] PAPEL_CORTAR_TODO = new byte[]{GS, 'V', 0x00};
    static final byte[] PAPEL_CORTAR_PARCIAL = new byte[]{GS, 'V', 0x01};

    static final byte[] TEST_PRINT = {0X1D, 0X1C, ')'};

    public static byte[] TEST_PRINT2 = { US, DC1, EOT };


    /**
     * printImage sets the 24-dot spacing before its bands so each line feed advances exactly one
     * band height, and it restores the 30 value once the image is done.
     */
    public static byte[] SET_LINE_SPACING_24 = new byte[]{ESC,'3',24};
    public static byte[] SET_LINE_SPACING_30 = new byte[]{ESC,'3',30};

    public static byte[] EPSON_SET_1 = new byte[] { ESC, 't', 48 };
    public static byte[] EPSON_SET_2 = new byte[] { ESC, 't', 49 };
    public static byte[] CODE_PAGE_16_WPC1252 = { ESC, 't', 16 };


    static final byte[] SELECT_FONT_A = new byte[] { ESC, 77, 0 };
    static final byte[] SELECT_FONT_B = new byte[] { ESC, 77, 1 };

    static final byte[] SET_BAR_CODE_HEIGHT = new byte[] { GS, 104, 50 };

    //print QR code
    static final byte[] QR_SET_MODEL = new byte[]{ESC, 29, 121, 83, 48, 1};
    static final byte[] QR_SET_MISTAKE_LEVEL = new byte[]{ESC, 29, 121, 83, 49, 0};
    static final byte[] QR_SET_SIZE = new byte[]{ESC, 29, 121, 83, 50, 1};
    static final byte[] QR_PRINT = new byte[]{ESC, 29, 121, 80};

    //print modes for font size
    static final byte[] SET_PRINT_MODE = new byte[]{ESC, '!', 0x00};

    //print barcode data
    static byte[] PRINT_BAR_CODE_1 = new byte[]{GS, 'k', 2};
    static byte[] SEND_NULL_BYTE = new byte[]{0x00};

    public static byte[] SELECT_PRINT_SHEET = new byte[]{ESC, 0x63, 0x30, 0x02};
    public static byte[] FEED_PAPER_AND_CUT = new byte[]{GS, 0x56, 0x42, 0x00};
    public static byte[] SELECT_CYRILLIC_CHARACTER_CODE_TABLE = new byte[]{ESC, 0x74, 0x11};
    /**
     * The bit-image command is followed by the width as a low byte and a high byte, then three
     * bytes per column, which is the order printImage writes.
     */
    public static byte[] SELECT_BIT_IMAGE_MODE = new byte[]{0x1B, 0x2A, 33};
    public static byte[] TRANSMIT_DLE_PRINTER_STATUS = new byte[]{0x10, 0x04, 0x01};
    public static byte[] TRANSMIT_DLE_OFFLINE_PRINTER_STATUS = new byte[]{0x10, 0x04, 0x02};
    public static byte[] TRANSMIT_DLE_ERROR_STATUS = new byte[]{0x10, 0x04, 0x03};
    public static byte[] TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS = new byte[]{0x10, 0x04, 0x04};




    // Búsqueda binaria del ancho con el que el texto ocupa el menor alto
    int ancho_perfecto(P p, TextPaint t, String cacho, int ancho) {
        p.donde("Printer (ancho_perfecto)");
        // Binary search on the wrap width. It starts at the full width and measures the wrapped
        // height. On each pass it halves the step and moves the trial width down if the height did
        // not grow, recording that width as the best so far, or up if it did grow. With ancho 384
        // the steps are 192, 96, 48, 24, 12, 6, 3, 1 and 0, so nine widths are measured before the
        // loop ends.
        int ancho_prueba = ancho, ancho_bueno = ancho_prueba, alto_minimo = 100000000;
        ancho_perfecto:
        {
            try {
                while (ancho > 0) {
                    StaticLayout textoMedido = new StaticLayout(cacho, t, ancho_prueba, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
                    int alto_texto = textoMedido.getHeight();
                    int signo;
                    // Ties count as success (<=), so the search keeps narrowing while the height
                    // stays the same. Text that fits on one line at full width ends near its own
                    // rendered length, not at the paper width.
                    if (alto_texto <= alto_minimo) { signo = -1; alto_minimo=alto_texto; ancho_bueno=ancho_prueba; } else signo = 1;
                    ancho = ancho / 2;
                    ancho_prueba=ancho_prueba + signo * ancho;
                }
            } catch(Exception e) { D.error_Exception(p.c(), e, false); }
        }
        // If the first measurement throws, the method returns the full width, because ancho_bueno
        // starts there.
        return ancho_bueno;
    }








    /**
     * Appends to the given list in place and returns that same list. Callers still reassign the
     * result so both overloads read the same way at the call site.
     */
    static List<Byte> arrayl_concat(List<Byte> lista, byte[] bytes_A_incluir) {
        for (int i=0; i<bytes_A_incluir.length; i++) lista.add(bytes_A_incluir[i]);
        return lista;
    }

    /**
     * Builds a new list instead of changing either input. A null lista1 is treated as empty, but
     * lista2 must not be null.
     */
    static List<Byte> arrayl_concat(List<Byte> lista1, List<Byte> lista2) {
        List<Byte> res = new ArrayList<Byte>();
        if (lista1 != null) {
            for (int i=0; i<lista1.size(); i++) res.add(lista1.get(i));
        }
        for (int i=0; i<lista2.size(); i++) res.add(lista2.get(i));
        return res;
    }





    /**
     * Scales down an image wider than the paper, keeping its aspect ratio; narrower images are
     * never enlarged. It then reads the pixels and emits one raster band per 24 pixel rows, each
     * made of the line-spacing command, the bit-image command, two width bytes, three bytes per
     * column and a line feed.
     */
    List<Byte> bitmap2Byte2(P p, Bitmap bitmap, int ancho_papel) {
        p.donde("Printer (bitmap2Byte2)");

        D.debug(p.ci(), "#bb", "<u>ENTRANDO</u>");

        ESC_POS esc_pos = new ESC_POS();

        List<Byte> res = new ArrayList<Byte>();

        // Tamaño original de la imagen
        float ancho_original = bitmap.getWidth(), alto_original = bitmap.getHeight();


        boolean reescalar = false;
        int ancho_final = (int) ancho_original,
                alto_final = (int) alto_original;


        // Example: a 600x300 image on 576-dot paper gives ancho_final 576 and alto_final
        // round(576/600*300) = 288, which prints as 12 bands of 24 rows.
        if (ancho_original > ancho_papel) {

            ancho_final = ancho_papel;
            // ancho_original is a float, so this division keeps its fraction instead of truncating
            // to zero.
            alto_final = Math.round(ancho_papel / ancho_original * alto_original);


            reescalar = true;
        }


        D.debug(p.ci(), "#bb1", "Ancho original: " + ancho_original + ". Alto original: " + alto_original + ". Ancho final: " + ancho_final + ". Ancho máximo: " + ancho_papel + ". Reescalar: " + reescalar + ". Alto final**: " + alto_final);

        Bitmap img_pequena = bitmap;
        if (reescalar) img_pequena = Bitmap.createScaledBitmap(bitmap, Math.round(ancho_final), Math.round(alto_final), true);


        // The pixels are stored row-major, so pixel (x, y) sits at index x + y * width.
        // recollectSlice2 relies on this layout.
        int[] pixels = new int[img_pequena.getWidth() * img_pequena.getHeight()];
        img_pequena.getPixels(pixels,0, img_pequena.getWidth(),
                0,0, img_pequena.getWidth(), img_pequena.getHeight());


        D.debug(p.ci(), "#bb1", "Ancho inicial: " + ancho_original + ". Alto inicial: " + alto_original + ". Ancho final: " + ancho_final + ". Alto final**: " + alto_final + ". pixels: " + pixels.length);
        D.debug(p.ci(), "#bb", "Pixels total: " + pixels.length + ". Pixels alto: " + pixels.length + " (" + (pixels.length/24d) + " x 24)");


        int offset = 0;
        int slice = 24;
        // The loop runs while the offset is below the scaled height. For a 300-row image it starts
        // bands at offsets 0 through 288, giving 13 bands, and the 12 rows past the bottom of the
        // last band are padded as white.
        final int limite = alto_final;
        imageMgmt:
        // imprimir pixels, se imprimen 24 pixels (slice) en vertical
        while(offset < limite) { // si la imagen entera no se ha imprimido todavía
            try {
                res = arrayl_concat(res, esc_pos.SET_LINE_SPACING_24);
                res = arrayl_concat(res, esc_pos.SELECT_BIT_IMAGE_MODE);// ocho bits bloque para imprimir imagen (modo foto)
                if (true) {
                    // Ancho
                    byte[] widthBytes = new byte[]{
                            (byte) (ancho_final & 0xff),
                            (byte) ((ancho_final & 0xff00) >> 8)
                    };
                    // The width is sent little-endian: 576 is 0x240, so the two bytes are 0x40 and
                    // 0x02.
                    res = arrayl_concat(res, widthBytes);
                }

                // imprimir columnas
                for (int x = 0; x < ancho_final; x++) {
                    // cada vez que se imprime una columna, se imprimen 3 bytes = 24 bits = 24 pixels en vertical
                    // acá se arma cada uno de esos 3 bytes descomponiendo las respectivas columnas vericales de pixels
                    byte[] columna = recollectSlice2(offset, ancho_final, alto_final, x, pixels);

                    // guardo cada columna (los 3 bytes) en la lista
                    res = arrayl_concat(res, columna);
                }
                // The line feed advances the paper to where the next band starts.
                res = arrayl_concat(res, esc_pos.LINE_FEED);

                // The offset moves by the full slice of 24 rows, matching the three 8-bit bytes
                // packed per column.
                offset += slice;
            } catch (Exception e) {
                // Any exception turns its stack trace into text and stops the loop, so the caller
                // receives the bands completed before the failure.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);


                String sStackTrace = sw.toString(); // stack trace as a string

                D.debug(p.ci(), "#bb1", "ERROR: " + sStackTrace);

                break imageMgmt;
            }
        }

        return res;
    }







    /**
     * Sends a finished byte list through the Bluetooth fields (btDevice, btSocket,
     * btOutputStream). Elsewhere these are read and cleared through the class name, so they are
     * shared static state. It reconnects or looks up a device as needed, opens the link, and
     * writes the whole ticket in a single call.
     */
    void bluetooth_imprimir(P p, List<Byte> ticket) {
        p.donde("Tickets (bluetooth_imprimir)");
        Cli cli = Ser.cli[p.pd.cid];

        try {
            Bluetooth bluetooth = new Bluetooth();
            boolean encontrada_impresora = true;
            D.debug(p.ci(), "#bt", "<u>ENTRANDO</u>. <b>Bluetooth device:</b> " + bluetooth.btDevice + ". <b>Bluetooth outputstream:</b> " + bluetooth.btOutputStream + ". <b>Bluetooth socket:</b> " + bluetooth.btSocket);

            // A remembered socket that has dropped is reconnected. If reconnecting throws, the
            // link is closed and the method goes on to openBT below.
            if (bluetooth.btSocket != null) {
                try {
                    if (!bluetooth.btSocket.isConnected()) {
                        D.debug(p.ci(), "#bt", "<b>Connect</b>");
                        bluetooth.btSocket.connect();
                    }
                } catch (Exception e) {
                    bluetooth.closeBT(p.c());
                }
            }

            // A device search happens only when no device is remembered. impresora_tickets_escoger
            // clears btDevice so the next print searches again.
            if (bluetooth.btDevice == null) {
                D.debug(p.ci(), "#bt", "<b>Buscar impresora Bluetooth</b>");
                encontrada_impresora = bluetooth.findBT(p.c());
            }

            if (encontrada_impresora) {
                try {
                    D.debug(p.ci(), "#bt", "<b>Open</b>. <b>Bluetooth device:</b> " + bluetooth.btDevice + ". <b>Bluetooth socket:</b> " + bluetooth.btSocket);
                    // openBT must succeed before anything is written. On failure an alert is shown
                    // and all three shared fields are cleared, so the next call starts from a
                    // fresh search.
                    boolean ok = bluetooth.openBT(p.c());

                    if (!ok) {
                        D.debug(p.ci(), "#bt_error" , "Bluetooth error");
                        AA.aa.jrun(p.c(), "dialogo_alerta_mostrar('" + cli.g.lg(p.c(), "Bluetooth_impresora_comunicacion_error") + "')");
                        bluetooth.btSocket = null;
                        bluetooth.btDevice = null;
                        bluetooth.btOutputStream = null;
                        return;
                    }

                    // The list is unboxed into one array so the ticket goes out in a single write.
                    bluetooth.btOutputStream.write(list_2array(ticket));
                } catch(Exception e) {
                    D.error_Exception(p.c(), e, false);
                }
                D.debug(p.ci(), "#bt", "<b>Imprimir via Bluetooth</b>. <b>Socket:</b> " + bluetooth.btSocket + ". <b>btOutputStream:</b> " + bluetooth.btOutputStream + ". <b>bt:</b> " + bluetooth );
            } else {
                D.debug(p.ci(), "" , "<b>ERROR:</b> Impresora no encontrada");
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }









    /**
     * Copies the bitmap into a [row][column] grid one getPixel call at a time. printImage reads
     * the grid as pixels[y][x], and recollectSlice treats its first index as the row.
     */
    private int[][] getPixelsSlow(Bitmap image2) {
        int width = image2.getWidth();
        int height = image2.getHeight();

        int[][] result = new int[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                result[row][col] = image2.getPixel(col, row);
            }
        }

        return result;
    }




    /**
     * Stores the value chosen in the dialog under impresora_tickets_codificacion. ticket reads
     * that key to pick its character-coding command. The method always returns an empty string.
     */
    String impresora_tickets_codificacion_escoger(P p) {
        p.donde("Printer (impresora_tickets_codificacion_escoger)");
        String res = "";
        Cli cli = Ser.cli[p.pd.cid];

        String valor = cli.g.valor(p.c(), "valor");

        D.debug(p.ci(), "", "<b>Nueva codificación:</b> " + valor );
        cli.g.memo_in("impresora_tickets_codificacion", valor);

        return res;
    }






    /**
     * Stores the selected paired-device name under impresora_tickets, which the dialog uses to
     * preselect the option next time. The method always returns an empty string.
     */
    String impresora_tickets_escoger(P p) {
        p.donde("Printer (impresora_tickets_escoger)");
        String res = "";
        Cli cli = Ser.cli[p.pd.cid];

        String valor = cli.g.valor(p.c(), "valor");

        D.debug(p.ci(), "", "<b>Nueva codificación:</b> " + valor );
        cli.g.memo_in("impresora_tickets", valor);
        Bluetooth.btDevice = null; // Para redefinir una impresora nueva

        return res;
    }





    /**
     * Checks the Bluetooth permission before printing. The printing work runs only in the granted
     * branch, and the request's type parameter chooses which printer routine runs.
     */
    String impresora_tickets_permiso(P p) {
        p.donde("Printer (impresora_tickets_permiso)");
        String res = "";
        Cli cli = Ser.cli[p.pd.cid];
        try {
            Ser.p_send_sms = p.c();   // Contexto para callback

            // tipo picks the routine: an empty value prints the current record and "albaran"
            // prints through Empresa. Any other value prints nothing.
            String tipo = cli.g.valor(p.c(), "tipo");

            D.debug(p.ci(), "#printer", "<b>Tipo:</b> " + tipo);



            // Without the permission, the request is made with code 31 and the method returns at
            // once without printing. The stored p.c() is kept for the result callback.
            if (ContextCompat.checkSelfPermission(AA.aa, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                D.debug(p.ci(), "", "Permiso NO concedido");

                // Pedir el permiso
                D.debug(p.ci(), "", "No mostrar explicación. Pedir el permiso");
                ActivityCompat.requestPermissions(AA.aa, new String[]{Manifest.permission.BLUETOOTH}, 31);
                // el método callback onRequestPermissionsResult será llamado donde se recibirá la respuesta del usuario
            } else {
                D.debug(p.ci(), "", "Permiso concedido");
                // A new Printer instance is used here because this method may be reached from a
                // different instance than the one that prints.
                if (tipo.equals(""))  new Printer().ticket_registro(p.c());
                if (tipo.equals("albaran"))  new Empresa().albaran_ticket(p.c());

            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return res;
    }








    /**
     * Sets the characters per line to 32, and raises it to 48 only when printer_ancho_papel is
     * exactly "80mm". Any other value, including an empty one, keeps 32.
     */
    void impresora_tipo(P p) {
        p.donde("Printer (impresora_tipo)");
        Cli cli = Ser.cli[p.pd.cid];

        // VER SI SE USAN 58mm (rollo 6cm) O 80mm (rollo 8cm)
        D.debug(p.ci(), "", "<b>Ancho papel:</b> " + cli.g.memo("printer_ancho_papel"));
        cli.g.memo_in("printer_caracteres_linea", "32");
        if (cli.g.memo("printer_ancho_papel").equals("80mm")) cli.g.memo_in("printer_caracteres_linea", "48");
    }










    /**
     * Returns a new list holding the reset command followed by center justification.
     * ticket_registro uses this list as the start of every ticket it builds.
     */
    List<Byte> init_printer(P p) {
        p.donde("Tickets (init_printer)");
        List<Byte> res = new ArrayList<Byte>();

        Cli cli = Ser.cli[p.pd.cid];


        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Altura línea</b>: " + cli.g.memo("printer_altura_linea"));

        // Borrar la memoria de la impresora para que no imprima datos anteriores
        ESC_POS pos = new ESC_POS();


        res = arrayl_concat(res, pos.INIT_PRINTER);

        res = arrayl_concat(res, pos.JUSTIFICACION_CENTER);

        return res;
    }






    /**
     * Unboxes the list into a new array of the same length. A null element would throw
     * NullPointerException during unboxing.
     */
    static byte[] list_2array(List<Byte> listado) {
        byte[] res = new byte[listado.size()];
        for (int i=0; i<listado.size(); i++) {
            res[i] = listado.get(i);
        }
        return res;
    }













    /**
     * Builds the print dialog as a script plus HTML. The dialog has a printer select, a QR field
     * select, a paper width select, a font size select, an OK button and one toggleable row per
     * visible field of the current record. The script's OK handler packs the choices into a
     * request whose keys (impresora, letra, puntos_ancho, qr, mensaje) are the ones
     * ticket_registro and ticket read.
     */
    static String pantalla_imprimir_registro_ajustes(P p) {
        String res = "";
        p.donde("Printer (pantalla_imprimir_registro_ajustes)");

        Cli cli = Ser.cli[p.pd.cid];


        // Open dialogs are closed first so the new dialog does not stack on top of them.
        AA.aa.jrun(p.c(), "fg_dialogos_cerrar(0, '" + p.donde + "');");
        cli.pant.dialogo_normal_abierto_set(p.c(), false);

        String modo = cli.g.valor(p.c(), "modo");

        // When Bluetooth is off, the method returns an alert string before building any HTML.
        if (!Bluetooth.encendido_check(p.c())) return "ALERTA:<b>Bluetooth OFF</b>";



        // DIALOGO PARA TRABAJAR CON EL ARCHIVO
        StringBuilder tablaOpciones = new StringBuilder();
        try {
            // The paired-device lookup runs twice, once for the names and once for the count.
            String dispositivos_nombres = Bluetooth.dispositivos_pareados_nombres(p.c()).dispositivos_nombres;
            int dispositivos_total = Bluetooth.dispositivos_pareados_nombres(p.c()).dispositivos_total;

            // The names string starts with a separator, which is why the option loop below starts
            // at index 1.
            String[] dispositivos_cachos = dispositivos_nombres.split(";");
            // dispositivos_cachos[0] está vacío

            cli.pantalla_actual = "pantalla_imprimir_registro_ajustes";

            D.debug(p.ci(), "#print", "<u>ENTRANDO</u>. <b>Cachos:</b> " + dispositivos_cachos.length + ". <b>Dispositivos total:</b> " + dispositivos_total + ". <b>Dispositivos pareados nombres:</b> " + dispositivos_nombres);

            int total_camps = 0;
            // With no paired devices, the dialog shows only a "not detected" message and no field
            // rows. total_camps then stays 0, so the script loops over nothing.
            if (dispositivos_total > 0) {

                // IMPRESORAS RECONOCIDAS COMO DISPOSITIVOS BLUETOOTH
                tablaOpciones.append("<div align='center'><table align='center'><tr><td align='center'><img src='graficos/impresora_tickets.png' style='width:1.6em'></td><td><select id='select_impresora' onChange='mirar_select_impresora()'>");
                tablaOpciones.append("<option value=''></option>");
                for (int i = 1; i < dispositivos_cachos.length; i++) {
                    String selec = "";
                    // The stored printer name preselects its matching option, so the user's last
                    // choice survives reopening the dialog.
                    if (cli.g.memo("impresora_tickets").equals(dispositivos_cachos[i])) selec = " selected";
                    tablaOpciones.append("<option value='" + dispositivos_cachos[i] + "'" + selec + ">" + dispositivos_cachos[i] + "</option>");
                }
                tablaOpciones.append("</select>\n</td></tr></table></div>\n");


                ArrayList<String> valores = new ArrayList<String>();
                ArrayList<Long> valores_id = new ArrayList<Long>();

                // Leer el registro para mostrar los valores
                String sql_registro = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid=" + cli.f_res.reg_id[cli.f_res.nivel] + ")";
                Cursor cregistro = Ser.bd.sql_res(p.c(), sql_registro);
                cregistro.moveToFirst();


                tablaOpciones.append("<br><table align='center'>\n");
                tablaOpciones.append("<tr><td align='center'><img src='graficos/qr.png' style='width:1.6em'></td><td><select id='select_QR'>\n<option value=''></option>");

                // Each QR option value is "label.ZZUIUZZ.data". ticket_registro splits on the same
                // marker to get the text drawn above the code and the text encoded in it.
                String sql_qr_des = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (presentador != '') AND (usar='true')";
                Cursor cqr_des = Ser.bd.sql_res(p.c(), sql_qr_des);
                while (cqr_des.moveToNext()) {
                    String qr_campo_id = cqr_des.getString(cqr_des.getColumnIndex("campo_id"));
                    String qr_campo_pre = cqr_des.getString(cqr_des.getColumnIndex("presentador"));
                    String qr_campo_tipo = cqr_des.getString(cqr_des.getColumnIndex("tipo"));
                    String qr_campo_dato = cregistro.getString(cregistro.getColumnIndex(qr_campo_id));
                    // Date fields are stored as milliseconds and are shown formatted with the
                    // user's date format.
                    if (qr_campo_tipo.equals("fecha") && !qr_campo_dato.equals("")) qr_campo_dato = Fecha.mili2fecha(p.c(), Long.parseLong(qr_campo_dato), cli.g.memo("cf_formato_fecha_tipo"));
                    tablaOpciones.append("<option value='" + qr_campo_pre + ".ZZUIUZZ." + qr_campo_dato + "'>" + qr_campo_pre + "</option>\n");
                }
                tablaOpciones.append("</select>\n</td><tr>\n");

                // SELECCIONAR ANCHO PAPEL: 576 PUNTOS = ROLLO 80mm. 384 PUNTOS = ROLLO 58mm
                tablaOpciones.append("</table>");
                String sel_80 = "";
                // The width options are preselected by comparing the stored string with "576" and
                // "384". An unknown stored value leaves both unselected, so the browser shows the
                // first option, 80 mm.
                if (cli.g.memo("ticket_puntos_ancho").equals(String.valueOf(ANCHO_PAPEL_80mm))) sel_80 = " selected";
                String sel_58 = "";
                if (cli.g.memo("ticket_puntos_ancho").equals(String.valueOf(ANCHO_PAPEL_58mm))) sel_58 = " selected";
                D.debug(p.ci(), "#je", "Puntos. " + cli.g.memo("ticket_puntos_ancho") + ". sel_58: " + sel_58);

                tablaOpciones.append("<br><table align='center'>\n");
                tablaOpciones.append("<tr><td align='center'><img src='graficos/ancho.png' style='width:1.6em'></td><td><select id='select_ancho'>\n<option value='"
                                     + ANCHO_PAPEL_80mm + "'" + sel_80 + ">80 mm</option>\n<option value='"
                                     + ANCHO_PAPEL_58mm + "'" + sel_58 + ">58 mm</option>\n</select>\n</td><tr></table>");

                // TAMAÑO DE LETRA
                D.debug(p.ci(), "", "<b>Tamaño letra:</b> " + cli.g.memo("ticket_tamano_letra"));
                String sel_default = "";
                // When no size is stored, 30 is preselected.
                if (cli.g.memo("ticket_tamano_letra").equals("")) sel_default = " selected";

                tablaOpciones.append("<br><table align='center'><tr><td align='center'><img src='graficos/tamano_letra.png' style='width:1.6em'></td><td><select id='letra' onChange='ticket_tamano_letra_cambio()'><option value='20'" + (cli.g.memo("ticket_tamano_letra").equals("20")?" selected":"") + ">20</option>\n"
                                     + "<option value='25'" + (cli.g.memo("ticket_tamano_letra").equals("25")?" selected":"") + ">25</option>\n"
                                             + "<option value='30'" + (cli.g.memo("ticket_tamano_letra").equals("30")?" selected":sel_default) + ">30</option>\n"
                                                     + "<option value='35'" + (cli.g.memo("ticket_tamano_letra").equals("35")?" selected":"") + ">35</option>\n"
                                                             + "<option value='40'" + (cli.g.memo("ticket_tamano_letra").equals("40")?" selected":"") + ">40</option>\n"
                                                                     + "<option value='45'" + (cli.g.memo("ticket_tamano_letra").equals("45")?" selected":"") + ">45</option>\n"
                                + "</select>\n</td></tr></table><br>\n");

                ArrayList<String> tabla_botones = new ArrayList<String>();
                tabla_botones.add("<td valign='middle' class='boton b_azul' onClick='dialogo_input_text_peticion2()'><table align='center'><tr><td align='center' style='width:2em'><img src='graficos/ticket_negro.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;OK</td></tr></table></td>\n\n");

                tablaOpciones.append(cli.g.tabla_html_botones(p.c(),  0, tabla_botones, 5, 5.0, "") + "<br><br><table align='center' cellspacing=0 cellpadding=4 style='table-layout:fixed;width:90%;word-wrap:break-word;'>");


                if (valores.size() > 1)  tablaOpciones.append("<tr id='campos_on_off' align='center' onClick='cambiar_campos()' class='dato_off'><td><img src='graficos/checkbox_on_negro.png' style='width:1.3em'></td><td><img src='graficos/checkbox_off_negro.png' style='width:1.3em'></td></tr><tr><td colspan=2>&nbsp;</td></tr>");

                // Same query as the QR list. Each visible field gets a number from 1 upward, and
                // the script uses that number in the element ids campo_N, pre_completo_N and
                // dato_completo_N.
                String sql_des = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (presentador != '') AND (usar='true')";
                Cursor cdescripcion = Ser.bd.sql_res(p.c(), sql_des);
                // MOSTRAR LOS DATOS DEL REGISTRO
                while (cdescripcion.moveToNext()) {
                    total_camps += 1;

                    String campo_id = cdescripcion.getString(cdescripcion.getColumnIndex("campo_id"));
                    String campo_pre = cdescripcion.getString(cdescripcion.getColumnIndex("presentador"));
                    String campo_tipo = cdescripcion.getString(cdescripcion.getColumnIndex("tipo"));
                    D.debug(p.ci(), "#pri88", "<b>Campo presentador:</b> " + campo_pre + ". <b>Campo ID:</b> " + campo_id + ". <b>Campo tipo:</b> " + campo_tipo);
                    String campo_dato = cregistro.getString(cregistro.getColumnIndex(campo_id));

                    // The preview collapses line breaks to spaces so every field fits on one table
                    // row.
                    String campo_dato_linea1 = campo_dato.replaceAll("\r", " ").replaceAll("\n", " ");
                    // Labels longer than 15 characters are cut to 14 characters plus "...".
                    if (campo_pre.length() > 15) {
                        campo_pre = campo_pre.substring(0, 14) + "...";
                    }
                    // Long values show their first 40 characters and a count of the rest, so a
                    // 50-character value ends in "...(+10)". This only affects the preview, since
                    // the hidden span keeps the full value.
                    if (campo_dato_linea1.length() > 39) {
                        int falta = campo_dato_linea1.length() - 40;
                        campo_dato_linea1 = campo_dato_linea1.substring(0, 40) + "...(<b>+" + falta + "</b>)";
                    }

                    // For a date field, the formatted date replaces the preview text.
                    if (campo_tipo.equals("fecha") && !campo_dato.equals("")) campo_dato_linea1 = Fecha.mili2fecha(p.c(), Long.parseLong(campo_dato), cli.g.memo("cf_formato_fecha_tipo"));

                    tablaOpciones.append("<tr onClick='cambiar(" + total_camps + ")' class='dato_on' id='campo_" + total_camps + "' ><td><b>" + campo_pre + ":</b></td><td>" + campo_dato_linea1 + "</td></tr><tr><td colspan=2><font size='7px'></font></td></tr>");

                    // SPANS CON DATOS COMPLETOS QUE NO SE VEN, PERO SE USAN
                    tablaOpciones.append("<span id='pre_completo_" + total_camps + "' style='display:none'>" + campo_id + "</span><span id='dato_completo_" + total_camps + "' style='display:none'>" + campo_dato.replaceAll("\n", "xSALTO_LINEAx") + "</span>");
                }
                tablaOpciones.append("</table><br><br>");

                cqr_des.close();
            } else {
                tablaOpciones.append("<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "Impresora_no_detectada") + "</b></font></div>");
            }


            // The script's request string separates its pairs with .XXUIUXX. and each key from its
            // value with .==.. Rows whose id is '****FICHERO****' are left out of mensaje, and OK
            // with no printer selected shows a missing-data alert instead of sending anything.
            String text_html_local = "<script id='javascript_local'>\n" +
                                     "var camposRegistro = " + total_camps + ";\n" +
                                     "function inicio() {\n" +
                                     "\thtml_cargado(0, '" + p.donde + "');\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function cambiar(cual) {\n" +
                                     "   obj = document.getElementById('campo_'+cual);\n" +
                                     "   if (obj.className == 'dato_on') {\n" +
                                     "       obj.className = 'dato_off';\n" +
                                     "   } else {\n" +
                                     "       obj.className = 'dato_on';\n" +
                                     "   }\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function cambiar_campos() {\n" +
                                     "   obj = document.getElementById('campos_on_off');\n" +
                                     "   if (obj.className == 'dato_on') {\n" +
                                     "       poner = 'dato_on';\n" +
                                     "       obj.className = 'dato_off';\n" +
                                     "   } else {\n" +
                                     "       poner = 'dato_off';\n" +
                                     "       obj.className = 'dato_on';\n" +
                                     "   }\n" +
                                     "       for (i=1; i<=camposRegistro; i++) {\n" +
                                     "       document.getElementById('campo_'+i).className = poner;\n" +
                                     "   }\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function dialogo_input_text_peticion2() {\n" +
                                     "   fg_dialogos_cerrar(0, 'dialogo_input_text_peticion2');\n" +
                                     "   var archivos = '';\n" +
                                     "   var archivos_tipos = '';\n" +
                                     "   var impresora = document.getElementById('select_impresora').value;\n" +
                                     "   if (impresora == '') {\n" +
                                     "       dialogo_alerta_mostrar('" + cli.g.lg(p.c(), "Faltan_datos") + "');\n" +
                                     "       return;\n" +
                                     "   }\n" +
                                     "   var letra = document.getElementById('letra').value;\n" +
                                     "   var puntos_ancho = document.getElementById('select_ancho').value;\n" +
                                     "   var qr = document.getElementById('select_QR').value;\n" +
                                     "   var mensaje = '';\n" +
                                     "   var modo = '" + modo + "';\n" +
                                     "   for (i=1; i<=camposRegistro; i++) {\n" +
                                     "       var presentador = document.getElementById('pre_completo_'+i).innerHTML;\n" +
                                     "       archivo_es = false;\n" +
                                     "       if (presentador == '****FICHERO****') {\n" +
                                     "           archivo_es = true;\n" +
                                     "       } else {\n" +
                                     "           if (document.getElementById('campo_'+i).className == 'dato_on') {\n" +
                                     "               mensaje += presentador +'" + "xSEPARADOR_CAMPO_CONTENIDOx" + "';\n" +
                                     "               dato_completo = document.getElementById('dato_completo_'+i).innerHTML;\n" +
                                     "               mensaje += dato_completo +'" + "xSEPARADOR_CAMPOSx" + "';\n" +
                                     "           }\n" +
                                     "       }\n" +
                                     "   }\n" +
                                     "   peti = 'Impresora tickets enviar';\n" +
                                     "   peticion(peti+\"" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón OK" + ".XXUIUXX." + "archivos" + ".==." + "\"+archivos+\"" + ".XXUIUXX." + "archivos_tipos" + ".==." + "\"+archivos_tipos+\"" + ".XXUIUXX." + "impresora" + ".==." + "\"+impresora+\"" + ".XXUIUXX." + "letra" + ".==." + "\"+letra+\"" + ".XXUIUXX." + "puntos_ancho" + ".==." + "\"+puntos_ancho+\"" + ".XXUIUXX." + "qr" + ".==." + "\"+qr+\"" + ".XXUIUXX." + "mensaje" + ".==." + "\"+mensaje.trim()+\"" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\");\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function mirar_select_codificacion() {\n" +
                                     "   var valor = document.getElementById('select_codificacion').value;" +
                                     "   peticion(\"Impresora tickets codificacion escoger"
                                     + ".XXUIUXX." + "evento" + ".==." + "Pulsación select impresora codificacion"
                                     + ".XXUIUXX." + "valor" + ".==." + "\"+valor+\""
                                     + ".XXUIUXX." + "donde" + ".==." + p.donde + "\");\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function mirar_select_impresora() {\n" +
                                     "   var valor = document.getElementById('select_impresora').value;" +
                                     "   peticion(\"Impresora tickets escoger"
                                     + ".XXUIUXX." + "evento" + ".==." + "Pulsación select impresora"
                                     + ".XXUIUXX." + "valor" + ".==." + "\"+valor+\""
                                     + ".XXUIUXX." + "donde" + ".==." + p.donde + "\");\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "function ticket_tamano_letra_cambio() {\n" +
                                     "   var letra = document.getElementById('letra').value;\n" +
                                     "\tpeticion('" + "Guardar valor memo" + ".XXUIUXX." + "id" + ".==." + "ticket_tamano_letra" + ".XXUIUXX." + "valor" + ".==." + "'+letra+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');\n" +
                                     "}\n" +
                                     "\n" +
                                     "\n" +
                                     "</script>\n" +
                                     "\n" +
                                     "\n";

            // The script comes first, then the header, then the option tables.
            res = text_html_local + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Impresora_tickets"), true) + "<br>" + tablaOpciones.toString();
        } catch (Exception e) {
            // On an exception, res has not yet been assigned, so the method returns an empty
            // string.
            D.error_Exception(p.c(), e, false);
        }

        return res;
    }







    /**
     * Writes raw bytes to the shared static output stream, which must already be open through
     * openBT. Failures are routed to the error handler and do not stop the caller.
     */
    static void print(P p, byte[] cmdBytes) {
        p.donde("Printer (print)");
        try {
            ESC_POS pos = new ESC_POS();

            Bluetooth.btOutputStream.write(cmdBytes);

        } catch(Exception e) { D.error_Exception(p.c(), e, false); }
    }

    /**
     * Writes the bytes and then a line feed. Any exception is dropped silently, so a failed line
     * leaves no trace and printing simply goes on.
     */
    static void print_lf(byte[] cmdBytes) {
        try {
            ESC_POS pos = new ESC_POS();

            Bluetooth.btOutputStream.write(cmdBytes);
            Bluetooth.btOutputStream.write(pos.print_linefeed());

        } catch(Exception e) { }
    }



    /**
     * Sends the text in the platform default charset. Errors are ignored.
     */
    private void printText(String txt) {
        try { Bluetooth.btOutputStream.write(txt.getBytes());  }  catch(Exception e) {  }
    }




    /**
     * Loads images.png from the shared storage folder and streams it to the given output band by
     * band, 24 rows at a time, using the [row][column] grid from getPixelsSlow.
     */
    public void printImage(OutputStream btoutputstream)
    {

        String path = Device.almacenamiento_interno_compartido_path() + "/images.png";
        Bitmap bitmapOrg = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        int[][] pixels = getPixelsSlow(bitmapOrg);

        try
        {
            btoutputstream.write(SET_LINE_SPACING_24);
            // The width bytes come from the length of the band's first row, and every row in the
            // grid has that same length.
            for (int y = 0; y < pixels.length; y += 24)
            {
                btoutputstream.write(SELECT_BIT_IMAGE_MODE);
                // Set nL and nH based on the width of the image
                btoutputstream.write(new byte[]
                        {
                                (byte)(0x00ff & pixels[y].length)
                                , (byte)((0xff00 & pixels[y].length) >> 8)
                        });
                for (int x = 0; x < pixels[y].length; x++)
                {
                    // for each stripe, recollect 3 bytes (3 bytes = 24 bits)
                    btoutputstream.write(recollectSlice(y, x, pixels));
                }


                // Do a line feed, if not the printing will resume on the same line
                btoutputstream.write(LINE_FEED);
            }
            // The spacing goes back to 30 so text printed after the image is not squeezed to the
            // band height.
            btoutputstream.write(SET_LINE_SPACING_30);
        }
        catch(Exception e) { }
    }







    /**
     * Encodes the text as a QR matrix and draws it as raster bands in which each module becomes an
     * 8x8 block of dots.
     */
    List<Byte> qr_custom(P p, String qr) {
        p.donde("ESC_POS (qr_custom)");

        D.debug(p.ci(), "#qr", "<u>ENTRANDO</u>. <b>QR:</b> " + qr);

        ESC_POS pos = new ESC_POS();
        List<Byte> res = new ArrayList<Byte>();

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // A requested size of 1x1 makes the library return the matrix at its natural size, one
            // cell per module including its quiet zone.
            BitMatrix bitMatrix = writer.encode(qr, BarcodeFormat.QR_CODE, 1, 1);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            D.debug(p.ci(), "", "<b>Crear QR</b>. <b>Ancho:</b> " + width + ". <b>Alto:</b> " + height);

            // Each band covers three module rows. The 24-dot band height is 3 modules times 8 dots
            // each.
            for (int y = 0; y < height; y += 3) {
                res = arrayl_concat(res, pos.JUSTIFICACION_CENTER);
                res = arrayl_concat(res, pos.SET_LINE_SPACING_24);  // Para definir el espaciado entre líneas, en este caso espacios de 24 puntos
                res = arrayl_concat(res, pos.SELECT_BIT_IMAGE_MODE);

                // Guardar el número de puntos de ancho
                int codigo_ancho = 8 * width;
                res.add((byte) (codigo_ancho & 0x00ff));
                res.add((byte) ((codigo_ancho & 0xff00) >> 8));

                // Dibujar cada columna de la línea
                for (int x = 0; x < width; x++) {
                    int nubomp = 0;
                    int dos = 0;
                    int diez = 0;
                    // Each byte is all dots on (255) or all off, which stretches one module
                    // vertically into 8 dots.
                    if (bitMatrix.get(x, y)) nubomp = 255;
                    // Rows past the bottom of the matrix stay 0, so the last band is padded with
                    // white.
                    if (y+1 < height && bitMatrix.get(x, y+1)) dos = 255;
                    if (y+2 < height && bitMatrix.get(x, y+2)) diez = 255;

                    for (int i=0; i<8; i++) {
                        res.add((byte) nubomp);
                        res.add((byte) dos);
                        res.add((byte) diez);
                    }
                }
                res = arrayl_concat(res, pos.LINE_FEED);
            }
        } catch (Exception e) { }
        D.debug(p.ci(), "", "<b>Crear QR. Fin</b>" );

        return res;
    }







    /**
     * Packs 24 vertical pixels of column x, starting at row y, into three bytes, with the top
     * pixel of each group of eight in the most significant bit. Example: if only row y+9 is dark,
     * byte 1 gets bit 1<<6, giving {0x00, 0x40, 0x00}. Rows past the image height add no bits.
     */
    private byte[] recollectSlice(int y, int x, int[][] img)
    {
        byte[] slices = new byte[] {0, 0, 0 };
        for (int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++)
        {
            byte slice = 0;
            for (int b = 0; b < 8; b++)
            {
                int yyy = yy + b;
                if (yyy >= img.length)
                {
                    // padding
                    continue;
                }

                int col = img[yyy][x];
                boolean v = shouldPrintColor(col);
                slice |= (byte) ((v ? 1 : 0) << (7 - b));
            }

            slices[i] = slice;
        }

        return slices;
    }




    /**
     * Same packing as recollectSlice, but it reads a flat row-major array at index x + row *
     * imageWidth, which is the layout getPixels fills in bitmap2Byte2.
     */
    private byte[] recollectSlice2(int y, int imageWidth, int imageHeight, int x, int[] img)
    {
        byte[] slices = new byte[] {0, 0, 0 };
        for (int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++)
        {
            byte slice = 0;
            for (int b = 0; b < 8; b++)
            {
                int yyy = yy + b;
                if (yyy >= imageHeight)
                {
                    // padding
                    continue;
                }

                int col = img[x + (yyy * imageWidth)];
                boolean v = shouldPrintColor(col);
                slice |= (byte) ((v ? 1 : 0) << (7 - b));
            }

            slices[i] = slice;
        }

        return slices;
    }






    /**
     * Prints the submitted message as plain text, not as an image. It opens the link, resets the
     * printer, sends a coding command, then prints each line. Lines holding exactly one
     * label/value separator print as an underlined label, a colon, a space and the value. It
     * finishes with four feeds and a full cut, then closes the link.
     */
    static void ticket(P p) {
        p.donde("Printer (ticket)");
        Cli cli = Ser.cli[p.pd.cid];

        String impresora = cli.g.valor(p.c(), "impresora");



        D.debug(p.ci(), "#tk", "<u>ENTRANDO</u>. <b>Bluetooth socket:</b> " + Bluetooth.btSocket + ". <b>Device:</b> " + Bluetooth.btDevice + ". <b>Impresora:</b> " + impresora);

        Bluetooth bluetooth = new Bluetooth();

        BluetoothSocket btsocket;

        btsocket = Bluetooth.btSocket;  // Se asume que está abierto

        // A device search runs only when no device is remembered from an earlier print or from
        // this session.
        boolean impresora_encendida = (Bluetooth.btDevice != null);
        if (Bluetooth.btDevice == null) impresora_encendida = bluetooth.findBT(p.c());

        try {
            // If openBT reports failure, an alert is shown and nothing is sent. If it throws
            // instead, the exception is logged and printing still goes ahead.
            boolean ok = bluetooth.openBT(p.c());
            if (!ok) {
                D.debug(p.ci(), "#bt_error", "Bluetooth error 2");
                AA.aa.jrun(p.c(), "dialogo_alerta_mostrar('" + cli.g.lg(p.c(), "Bluetooth_impresora_comunicacion_error") + "')");
                return;
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "#tk Error al abrir Bluetooth");
        }



        String mensaje = cli.g.valor(p.c(), "mensaje");
        try {
            D.debug(p.ci(), "#tk", "<u>ENTRANDO</u>. <b>Codificación:</b> " + cli.g.memo("impresora_tickets_codificacion") + ". <b>Registro:</b> " + mensaje);
            ESC_POS pos = new ESC_POS();

            // xSALTO_LINEAx marks line breaks, so each piece is printed as its own line.
            String[] mensaje_lineas = mensaje.split("xSALTO_LINEAx");

            print(p.c(), INIT_PRINTER);

            // CODIFICACIÓN DE CARACTERES
            byte[] coding_text_transmission = new byte[] {ESC, '@', FS, '&', ESC, '9', 1};
            // The last byte of the coding command depends on the stored encoding: GBK and KOREA
            // each have their own value, and any other stored value uses the default sequence.
            if (cli.g.memo("impresora_tickets_codificacion").equals("GBK")) coding_text_transmission = new byte[] {ESC, '@', FS, '&', ESC, '9', 0};
            if (cli.g.memo("impresora_tickets_codificacion").equals("KOREA")) coding_text_transmission = new byte[] {ESC, '@', FS, '&', ESC, '9', 5};

            print(p.c(), coding_text_transmission);

            try {
                for (int m=0; m < mensaje_lineas.length; m++) {

                    // Exactly two pieces means a label and a value. Zero or several separators
                    // print the line as it stands.
                    String[] caen_en_dos_cachos_rara = mensaje_lineas[m].split("xSEPARADOR_CAMPO_CONTENIDOx");
                    D.debug(p.ci(), "", "Cachos: " + caen_en_dos_cachos_rara.length + ". Línea " + m + ": " + mensaje_lineas[m]);


                    if (caen_en_dos_cachos_rara.length == 2) {
                        D.debug(p.ci(), "", "Nombre de campo");

                        // The texts came from innerHTML, so Html.fromHtml turns entities such as
                        // &amp; back into characters before encoding.
                        caen_en_dos_cachos_rara[0] = Html.fromHtml(caen_en_dos_cachos_rara[0]) + "";
                        print(p.c(), SUBRAYADO_2_ON);
                        // Labels and values are sent as UTF-8, but the colon and space go out in
                        // the platform default charset.
                        print(p.c(), caen_en_dos_cachos_rara[0].getBytes("UTF-8"));

                        print(p.c(), ":".getBytes());
                        print(p.c(), SUBRAYADO_OFF);

                        print(p.c(), " ".getBytes());

                        caen_en_dos_cachos_rara[1] = Html.fromHtml(caen_en_dos_cachos_rara[1]) + "";
                        print_lf(caen_en_dos_cachos_rara[1].getBytes("UTF-8"));
                    } else {
                        D.debug(p.ci(), "", "NO nombre de campo");
                        print_lf(mensaje_lineas[m].getBytes("UTF-8"));
                    }
                }
                // Four feeds move the last line past the cutter before the full cut.
                print_lf(LINE_FEED);
                print_lf(LINE_FEED);
                print_lf(LINE_FEED);
                print_lf(LINE_FEED);
                print(p.c(), PAPEL_CORTAR_TODO);
            }  catch(Exception e) { D.error_Exception(p.c(), e, false, "#tk"); }





            D.debug(p.ci(), "#tk", "<b>Datos enviados</b>");

            // The link is closed after each text ticket, so the next print has to open it again.
            bluetooth.closeBT(p.c());
        } catch (NullPointerException e) {
            D.error_Exception(p.c(), e, false, "#tk");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "#tk");
        }
    }








    /**
     * Returns two feed lines followed by the cut commands. A full cut is added only when
     * corte_papel_modo is exactly "Total", and a partial cut is appended in every case.
     */
    List<Byte> ticket_fin(P p) {
        p.donde("Tickets (ticket_fin)");
        List<Byte> res = new ArrayList<Byte>();

        Cli cli = Ser.cli[p.pd.cid];

        ESC_POS pos = new ESC_POS();
        res = arrayl_concat(res, pos.feed_line(2));

        if (cli.g.memo("corte_papel_modo").equals("Total")) {
            res = arrayl_concat(res, pos.PAPEL_CORTAR_TODO);
        }
        res = arrayl_concat(res, pos.PAPEL_CORTAR_PARCIAL);
        return res;
    }





    /**
     * Prints one record as an image. It reads the dialog values and stores the font size and paper
     * width for the next dialog. It then builds the init commands, an optional QR block, and one
     * bitmap holding all label/value pairs laid out in two passes, adds the feeds and cuts, and
     * sends the result over Bluetooth unless the connection type is "USB".
     */
    void ticket_registro(P p) {
        p.donde("Printer (ticket_registro)");
        Cli cli = Ser.cli[p.pd.cid];

        // Sets printer_caracteres_linea from the stored paper size before the ticket is built.
        impresora_tipo(p.c());

        String cacho_imagen = cli.g.valor(p.c(), "imagen");

        String campo_letra = cli.g.valor(p.c(), "letra");
        // The values are stored before parsing. A non-numeric letra or puntos_ancho throws here,
        // before the try block, so this method does not catch it.
        cli.g.memo_in("ticket_tamano_letra", campo_letra);
        int letra_ticket = Integer.parseInt(campo_letra);

        String campo_p_anc = cli.g.valor(p.c(), "puntos_ancho");
        cli.g.memo_in("ticket_puntos_ancho", campo_p_anc);
        int puntos_papel_ancho = Integer.parseInt(campo_p_anc);

        String campo_qr = cli.g.valor(p.c(), "qr");

        String mensaje = cli.g.valor(p.c(), "mensaje");

        D.debug(p.ci(), "#bb3 #print #pri8", "<u>ENTRANDO</u>. <b>Mensaje:</b> " + mensaje + ". <b>Letra:</b> " + letra_ticket + ". <b>Papel ancho:</b> " + puntos_papel_ancho + ". <b>QR:</b> " + campo_qr);


        String qr_pre = "", qr_cod = "";
        Canvas canvas;
        try {
            if (!campo_qr.equals("")) {
                // The limit -1 keeps an empty trailing piece, so an option whose data is empty
                // still has an element at index 1.
                String[] cachos2 = campo_qr.split(".ZZUIUZZ.", -1);
                qr_pre = cachos2[0];
                qr_cod = cachos2[1];
            }

            // CREAR LA IMAGEN DEL TICKET
            ESC_POS pos = new ESC_POS();
            List<Byte> r = new ArrayList<Byte>();


            // The byte list starts with the reset and centering commands from init_printer.
            r = init_printer(p.c());

            // Labels use a bold italic paint and values a normal one, both at the chosen font
            // size, so label and value rows line up at the same height.
            TextPaint pcaja = new TextPaint(); // preCAJA
            pcaja.setTextSize(letra_ticket);
            pcaja.setColor(Color.BLACK);
            pcaja.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));

            TextPaint cajas = new TextPaint(); // CAJA SUB
            cajas.setTextSize(letra_ticket);
            cajas.setColor(Color.BLACK);
            cajas.setTypeface(Typeface.create("Arial", Typeface.NORMAL));

            Paint lineas = new Paint();  // Líneas
            lineas.setStyle(Paint.Style.STROKE);
            lineas.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
            lineas.setColor(Color.BLACK);
            lineas.setStrokeWidth(1);   // Para que se dibuje con líneas finas


            // ************* QR ****************

            if (!qr_cod.equals("")) {
                StaticLayout bloqueqrpreCajaTexto = new StaticLayout(qr_pre, pcaja, puntos_papel_ancho, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);

                // RGB_565 has no alpha channel, so every pixel reads back fully opaque and
                // shouldPrintColor decides by luminance alone.
                final Bitmap bloqueqrpresimple = Bitmap.createBitmap(puntos_papel_ancho, bloqueqrpreCajaTexto.getHeight(), Bitmap.Config.RGB_565);

                final Canvas bloqueqrpreapila = new Canvas(bloqueqrpresimple);
                bloqueqrpreapila.drawColor(Color.WHITE); // fondo blanco
                bloqueqrpreCajaTexto.draw(bloqueqrpreapila);

                Printer pr = new Printer();
                r = Printer.arrayl_concat(r, pr.bitmap2Byte2(p.c(), bloqueqrpresimple, puntos_papel_ancho)) ;

                r = arrayl_concat(r, pr.qr_custom(p.c(), qr_cod));
            }



            // ************* FIN QR ****************



            String[] ficheros_caca = mensaje.replaceAll("xSALTO_LINEAx","\n").split("xSEPARADOR_CAMPOSx");
            // Array de enteros para almacenar la anchura de cada campo de ambos tipos;
            int[] ancho_presentadores = new int[ficheros_caca.length];
            // The first pass measures the fields to find the bitmap height, and the second pass
            // draws them. Both passes must produce the same widths and heights, which is why the
            // widths are kept per field index sd.
            int[] ancho_valores = new int[ficheros_caca.length];
            int alto_ficheros = 0;

            int sd = 0;
            for (String preycampo_i : ficheros_caca) { // preycampo es pre::::campo
                String[] caen_en_dos_cachos_rara = preycampo_i.split("xSEPARADOR_CAMPO_CONTENIDOx");

                Campo camp = cli.campos.campo_datos(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], caen_en_dos_cachos_rara[0]);

                // The field id sent by the dialog is looked up to get the label and type, so the
                // printed label is the current presentador, not text from the request.
                String campo_pre = camp.presentador + ": ";

                String campo_dato = "";
                if (caen_en_dos_cachos_rara.length > 1) campo_dato = caen_en_dos_cachos_rara[1];

                if (camp.tipo.equals("fecha") && !campo_dato.equals("")) campo_dato = Fecha.mili2fecha(p.c(), Long.parseLong(campo_dato), cli.g.memo("cf_formato_fecha_tipo"));

                // ****************** PRE ****************************
                // *********************************************************
                // Obtener el ancho perfecto de este campo y calcular el alto que ocupará
                ancho_presentadores[sd] = ancho_perfecto(p.c(), pcaja, campo_pre, puntos_papel_ancho);

                // Dejar un margen final
                ancho_presentadores[sd] += 5;

                // The label box gets 5 extra dots so that the value placed to its right does not
                // touch it.
                StaticLayout preCajaTexto = new StaticLayout(campo_pre, pcaja, ancho_presentadores[sd], Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
                int caja_fil_alto = preCajaTexto.getHeight();

                ancho_valores[sd] =  ancho_perfecto(p.c(), cajas, campo_dato, puntos_papel_ancho);
                StaticLayout cajaValorTextLayout = new StaticLayout(campo_dato, cajas, ancho_valores[sd], Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
                int caja_sub_alto = cajaValorTextLayout.getHeight();

                // If the value's box fits in the space left of the paper, it goes on the same row
                // and the row height is the taller of the two boxes. Otherwise it goes below the
                // label and the heights add. Example: on 384-dot paper with a 100-dot label, a
                // 250-dot value fits in the 284 dots left, but a 300-dot value goes below.
                int queda_menos_dcha = puntos_papel_ancho - ancho_presentadores[sd];
                if (ancho_valores[sd] <= queda_menos_dcha)  {
                    if (caja_sub_alto > caja_fil_alto) caja_fil_alto = caja_sub_alto;
                } else {
                    caja_fil_alto = caja_fil_alto + caja_sub_alto;  // Hay que sumar, teóricamente puede ser un valor elevado
                }
                alto_ficheros = alto_ficheros + caja_fil_alto;
                sd = sd + 1;
            }

            D.debug(p.ci(), "#bb2", "Alto total calculado: " + alto_ficheros);

            // The bitmap height is exactly the sum from the first pass, so the second pass has to
            // place rows with the same rule.
            final Bitmap superbloqueimagenpersonalizadasimple = Bitmap.createBitmap(puntos_papel_ancho, alto_ficheros, Bitmap.Config.RGB_565);


            canvas = new Canvas(superbloqueimagenpersonalizadasimple);
            canvas.drawColor(Color.WHITE); // se puede cambiar para otros colores de fondo



            // Rellenar el área de imagen con los datos

            int posicionYFilaActual=0;


            sd = 0;
            for (String preycampo_i : ficheros_caca) { // preycampo es pre::::campo
                if ("".equals(preycampo_i)) continue;

                String[] caen_en_dos_cachos_rara = preycampo_i.split("xSEPARADOR_CAMPO_CONTENIDOx");

                Campo camp = cli.campos.campo_datos(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], caen_en_dos_cachos_rara[0]);

                String campo_pre = camp.presentador + ": ";

                String campo_dato = "";
                if (caen_en_dos_cachos_rara.length > 1) campo_dato = caen_en_dos_cachos_rara[1];

                if (camp.tipo.equals("fecha") && !campo_dato.equals("")) campo_dato = Fecha.mili2fecha(p.c(), Long.parseLong(campo_dato), cli.g.memo("cf_formato_fecha_tipo"));


                D.debug(p.ci(), "#pri8", "Cachos 0: " + caen_en_dos_cachos_rara[0] + ". Campo pre: " + campo_pre + ". Campo dato: " + campo_dato);





                // The layouts are rebuilt at the widths stored in the first pass, so their heights
                // match what was summed.
                StaticLayout preCajaTexto = new StaticLayout(campo_pre, pcaja, ancho_presentadores[sd], Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
                int caja_fil_alto = preCajaTexto.getHeight();

                StaticLayout cajaValorTextLayout = new StaticLayout(campo_dato, cajas, ancho_valores[sd], Layout.Alignment.ALIGN_NORMAL,1f,1f,true);
                int caja_sub_alto = cajaValorTextLayout.getHeight();

                // Si el bloque sub cabe a la derecha del bloque pre, ponerlos
                // en la misma fila. De lo contrario, colocar el subcampo debajo
                int queda_menos_dcha = puntos_papel_ancho - ancho_presentadores[sd];
                if (ancho_valores[sd] <= queda_menos_dcha)  {

                    if (caja_sub_alto > caja_fil_alto) caja_fil_alto = caja_sub_alto;

                    // PRIMERO PONER EL BLOQUE PRE

                    canvas.save();
                    // Each box is drawn between save and restore, so its translation does not
                    // carry into the next draw.
                    canvas.translate(0, posicionYFilaActual);
                    preCajaTexto.draw(canvas);

                    // RECUPERAR LA POSICIÓN
                    canvas.restore();

                    // PONER EL BLOQUE SUB A LA DERECHA DEL BLOQUE PRE
                    canvas.save();
                    // The value starts at the label box's width, margin included.
                    canvas.translate(ancho_presentadores[sd], posicionYFilaActual);
                    cajaValorTextLayout.draw(canvas);
                    canvas.restore();
                } else {
                    caja_fil_alto = caja_fil_alto + caja_sub_alto; // puesto que entra a la siguiente línea, no calculo max(cajafilaalto, cajasubalto);
                    // Colocar las cajas una encima de la otra

                    // DIBUJAR EL BLOQUE PRE CON TEXTO
                    canvas.save();
                    canvas.translate(0, posicionYFilaActual);
                    preCajaTexto.draw(canvas);

                    // RECUPERAR LA POSICIÓN
                    canvas.restore();

                    // PONER EL BLOQUE SUB DEBAJO DEL BLOQUE PRE
                    canvas.save();
                    // When stacked, the value is drawn starting at the bottom of the label box.
                    canvas.translate(0, posicionYFilaActual + preCajaTexto.getHeight());
                    cajaValorTextLayout.draw(canvas);
                    canvas.restore();
                }

                // Moving down by the row height computed with the same rule as the first pass
                // keeps the rows inside the bitmap.
                posicionYFilaActual += caja_fil_alto;

                sd +=1;

                D.debug(p.ci(), "#print99", "<b>Cont:</b> " + sd + ". <b>Campo pre:</b> " + campo_pre + ". <b>Campo dato:</b> " + campo_dato);
            }




            // ********* POR FIN ARMAR TODO JUNTO ***********************
            Printer pr = new Printer();

            // IMAGEN CON LOS CAMPOS
            r = arrayl_concat(r, pr.bitmap2Byte2(p.c(), superbloqueimagenpersonalizadasimple, puntos_papel_ancho)) ;
            // The fields image is followed by extra line feeds and then ticket_fin's feeds and
            // cuts.
            r = arrayl_concat(r, pos.LINE_FEED);
            r = arrayl_concat(r, pos.LINE_FEED);

            r = arrayl_concat(r, pos.feed_line(1));

            r = arrayl_concat(r, ticket_fin(p.c()));

            // A connection type of "USB" only logs and sends nothing. Any other value, including
            // an empty one, prints over Bluetooth.
            String tipoConexionImpresora = cli.g.memo("impresora_tickets_conexion");

            if (tipoConexionImpresora.equals("USB")) {
                D.debug(p.ci(), "", "Imprimir via USB");
            } else {
                bluetooth_imprimir(p.c(), r);
            }

        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "PRINT");
        }
    }




    /**
     * Decides whether a pixel prints as a dot. Pixels that are not fully opaque count as white.
     * Opaque pixels are converted to luminance with the 0.299/0.587/0.114 weights and print when
     * below 127. Example: gray (128, 128, 128) gives 128 and stays white, while pure red (255, 0,
     * 0) gives 76 and prints.
     */
    private boolean shouldPrintColor(int colorsPixel)
    {
        final int threshold = 127;
        int a, r, g, b, luminance;
        a = (colorsPixel >> 24) & 0xff;
        if (a != 0xff)
        {
            // Ignore pixels that are not fully opaque.
            return false;
        }

        r = (colorsPixel >> 16) & 0xff;
        g = (colorsPixel >> 8) & 0xff;
        b = colorsPixel & 0xff;

        luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);

        return luminance < threshold;
    }

}
