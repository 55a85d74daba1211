/*
 * Records the text, lines and rectangles drawn on each page's Lienzo canvas, and writeTo draws
 * them again with PDFBox.
 */
package com.selvaria.easy_database.stubs;

// Stand-in for the host part of Android's native PDF writer. android.graphics.pdf.PdfDocument
// writes through native code that Robolectric does not have (startPage throws "document is
// closed!"). This Robolectric shadow gives each page a canvas that records what is drawn on it
// (text, lines, rectangles) and writeTo() writes those pages as a real PDF with Apache PDFBox.
// Registered in robolectric.properties (shadows=com.selvaria.easy_database.stubs.ShadowPdfDocument)
// or with @Config(shadows = ShadowPdfDocument.class).

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject private PdfDocument real;
    private final List<PdfDocument.PageInfo> paginas = new ArrayList<>();
    private final List<Lienzo> lienzos = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Unlike Android, which throws if the document is closed or a page is still open, this
        // stub starts any page without checks.
        Lienzo lienzo = new Lienzo();
        paginas.add(info);
        lienzos.add(lienzo);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, lienzo), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Empty here, so every started page counts as finished and getPages lists it.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(paginas);
    }

    @Implementation
    protected void close() {
        // Only the close guard is closed, so later calls do not throw as they do on Android.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(real, "mCloseGuard"), "close");
    }

    @Implementation
    protected void writeTo(OutputStream salida) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDType1Font normal = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDType1Font negrita = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            for (int i = 0; i < paginas.size(); i++) {
                float alto = paginas.get(i).getPageHeight();
                PDPage pagina = new PDPage(new PDRectangle(paginas.get(i).getPageWidth(), alto));
                pdf.addPage(pagina);
                try (PDPageContentStream cs = new PDPageContentStream(pdf, pagina)) {
                    for (Trazo t : lienzos.get(i).trazos) {
                        // Android puts y=0 at the top, PDF at the bottom
                        cs.setNonStrokingColor(Color.red(t.color) / 255f, Color.green(t.color) / 255f, Color.blue(t.color) / 255f);
                        cs.setStrokingColor(Color.red(t.color) / 255f, Color.green(t.color) / 255f, Color.blue(t.color) / 255f);
                        if (t.texto != null) {
                            PDType1Font letra = t.negrita ? negrita : normal;
                            StringBuilder sb = new StringBuilder();
                            for (char c : t.texto.toCharArray()) {
                                // A character that Helvetica cannot encode is written as '?'.
                                try { letra.encode(String.valueOf(c)); sb.append(c); } catch (IllegalArgumentException e) { sb.append('?'); }
                            }
                            cs.beginText();
                            cs.setFont(letra, t.tamano);
                            cs.newLineAtOffset(t.x1, alto - t.y1);
                            cs.showText(sb.toString());
                            cs.endText();
                        } else if (t.linea) {
                            cs.moveTo(t.x1, alto - t.y1);
                            cs.lineTo(t.x2, alto - t.y2);
                            cs.stroke();
                        } else {
                            cs.addRect(t.x1, alto - t.y2, t.x2 - t.x1, t.y2 - t.y1);
                            cs.fill();
                        }
                    }
                }
            }
            pdf.save(salida);
        }
    }

    /** One drawing call: text, line or filled rectangle. */
    static class Trazo {
        String texto;
        boolean linea, negrita;
        float x1, y1, x2, y2, tamano;
        int color;

        Trazo(Paint paint, float x1, float y1, float x2, float y2) {
            this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
            color = paint.getColor();
            tamano = paint.getTextSize();
            negrita = paint.isFakeBoldText();
        }
    }

    /** The page's canvas: records the calls instead of drawing. */
    public static class Lienzo extends Canvas {
        final List<Trazo> trazos = new ArrayList<>();

        @Override
        public void drawText(String texto, float x, float y, Paint paint) {
            Trazo t = new Trazo(paint, x, y, x, y);
            t.texto = texto;
            trazos.add(t);
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            Trazo t = new Trazo(paint, x1, y1, x2, y2);
            t.linea = true;
            trazos.add(t);
        }

        @Override
        public void drawRect(float izq, float arriba, float dcha, float abajo, Paint paint) {
            trazos.add(new Trazo(paint, izq, arriba, dcha, abajo));
        }
    }
}
