/*
 * Pairs a PdfDocument page with the Canvas used to draw on it.
 */
package com.selvaria.easy_database;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

class PDF_pagina {
    PdfDocument.Page pagina;
    Canvas pagina_canvas;
}
