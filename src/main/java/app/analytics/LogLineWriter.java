/*
 * Adapts SurveyLogger.writeLine to the one-argument callback that forEachLine expects, so each
 * line of a log file is drawn into the PDF being built. The Ref fields are shared with exportPdf:
 * writeLine replaces the page, page info and canvas and advances the y position and page number
 * through them, and exportPdf reads the last page back afterwards to finish it.
 */
package app.analytics;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

public final class LogLineWriter implements Function1 {

    public final FloatRef yPosition;
    public final float lineHeight;
    public final int pageHeight;
    public final float bottomMargin;
    public final PdfDocument pdfDocument;
    public final ObjectRef page;
    public final IntRef pageNumber;
    public final ObjectRef pageInfo;
    public final int pageWidth;
    public final ObjectRef canvas;
    public final float leftMargin;
    public final Paint paint;

    public LogLineWriter(FloatRef yPosition, float lineHeight, int pageHeight, float bottomMargin,
                         PdfDocument pdfDocument, ObjectRef page, IntRef pageNumber,
                         ObjectRef pageInfo, int pageWidth, ObjectRef canvas,
                         float leftMargin, Paint paint) {
        this.yPosition = yPosition;
        this.lineHeight = lineHeight;
        this.pageHeight = pageHeight;
        this.bottomMargin = bottomMargin;
        this.pdfDocument = pdfDocument;
        this.page = page;
        this.pageNumber = pageNumber;
        this.pageInfo = pageInfo;
        this.pageWidth = pageWidth;
        this.canvas = canvas;
        this.leftMargin = leftMargin;
        this.paint = paint;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument is one line of the file, without its line terminator.
        return SurveyLogger.writeLine(yPosition, lineHeight, pageHeight, bottomMargin, pdfDocument,
                page, pageNumber, pageInfo, pageWidth, canvas, leftMargin, paint, (String) o);
    }
}
