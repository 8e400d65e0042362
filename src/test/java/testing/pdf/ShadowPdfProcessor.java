package testing.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.graphics.pdf.content.PdfPageTextContent;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Test stand-in for the PDFium side of PdfRenderer (API 35 reaches it through PdfProcessor and
 * PdfDocumentProxy; Robolectric has no PDFium, and detaching the descriptor's int fd needs reflection into
 * java.io.FileDescriptor, which Java 17 refuses: InaccessibleObjectException). Reads the PDF files
 * {@link PdfPages} writes and draws their text with the host's real native canvas, so PdfRenderer, its pages
 * and the bitmaps it fills behave as on a device. Use with @GraphicsMode(NATIVE).
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", minSdk = 35, isInAndroidSdk = false)
public class ShadowPdfProcessor {

    private PdfPages document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        document = PdfPages.read(bytes);
    }

    @Implementation
    protected int getNumPages() {
        return document.pages.size();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return document.pages.get(pageNum).width;
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return document.pages.get(pageNum).height;
    }

    @Implementation
    protected List<PdfPageTextContent> getPageTextContents(int pageNum) {
        return Collections.singletonList(new PdfPageTextContent(document.pages.get(pageNum).text()));
    }

    @Implementation
    protected void retainPage(int pageNum) {
    }

    @Implementation
    protected void releasePage(int pageNum) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        document = null;
    }

    /** As PDFium: no transform fits the page to the bitmap (or the clip); text is black Helvetica. */
    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
                              boolean renderFormContent) {
        PdfPages.Page page = document.pages.get(pageNum);
        Canvas canvas = new Canvas(bitmap);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        if (transform != null) {
            canvas.concat(transform);
        } else {
            Rect area = clip != null ? clip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.translate(area.left, area.top);
            canvas.scale(area.width() / (float) page.width, area.height() / (float) page.height);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.SANS_SERIF);
        for (PdfPages.TextRun run : page.runs) {
            paint.setTextSize(run.size);
            int length = run.text.length();
            canvas.drawTextRun(run.text.toCharArray(), 0, length, 0, length, run.x, run.y, false, paint);
        }
    }
}
