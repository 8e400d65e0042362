package app.analytics;

import functions.LineHandler;

import refs.FloatHolder;
import refs.IntHolder;
import refs.ObjectHolder;

import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

/**
 * Passes each line to SurveyLogger.writeLine. The holders are shared with exportPdf, so a page
 * break's new page, canvas, page number and y position carry over to the next line and to the
 * final finishPage.
 */
public final class LogLineWriter implements LineHandler {

    public final FloatHolder yPosition;
    public final float lineHeight;
    public final int pageHeight;
    public final float bottomMargin;
    public final PdfDocument pdfDocument;
    public final ObjectHolder page;
    public final IntHolder pageNumber;
    public final ObjectHolder pageInfo;
    public final int pageWidth;
    public final ObjectHolder canvas;
    public final float leftMargin;
    public final Paint paint;

    public LogLineWriter(FloatHolder yPosition, float lineHeight, int pageHeight, float bottomMargin,
                         PdfDocument pdfDocument, ObjectHolder page, IntHolder pageNumber,
                         ObjectHolder pageInfo, int pageWidth, ObjectHolder canvas,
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
        return SurveyLogger.writeLine(yPosition, lineHeight, pageHeight, bottomMargin, pdfDocument,
                page, pageNumber, pageInfo, pageWidth, canvas, leftMargin, paint, (String) o);
    }
}
