package com.selvaria.easy_database;

// Comandos ESC/POS de la impresora de tickets
class ESC_POS {
	byte[] INIT_PRINTER = Printer.INIT_PRINTER;
	byte[] LINE_FEED = Printer.LINE_FEED;
	byte[] JUSTIFICACION_CENTER = new byte[]{Printer.ESC, 'a', 1};
	byte[] SET_LINE_SPACING_24 = Printer.SET_LINE_SPACING_24;
	byte[] SELECT_BIT_IMAGE_MODE = Printer.SELECT_BIT_IMAGE_MODE;
	byte[] PAPEL_CORTAR_TODO = Printer.PAPEL_CORTAR_TODO;
	byte[] PAPEL_CORTAR_PARCIAL = Printer.PAPEL_CORTAR_PARCIAL;

	byte[] init_printer() { return INIT_PRINTER; }

	byte[] justification_center() { return JUSTIFICACION_CENTER; }

	byte[] print_linefeed() { return LINE_FEED; }

	// ESC d n: imprime y avanza n líneas
	byte[] feed_line(int lineas) { return new byte[]{Printer.ESC, 'd', (byte) lineas}; }
}
