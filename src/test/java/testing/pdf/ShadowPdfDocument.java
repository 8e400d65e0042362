package testing.pdf;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test stand-in for PdfDocument's native side (Skia's PDF backend, which Robolectric's native runtime does not
 * carry: without it every native call is a no-op, nativeCreateDocument gives 0 and startPage throws "document is
 * closed!"). Each page gets a real native canvas with no pixels; the text drawn on it is recorded by
 * {@link ShadowPdfCanvasText} and written as a PDF file by {@link PdfPages}. The Java side of PdfDocument (page
 * order, finish checks, close) runs unchanged. Use with @GraphicsMode(NATIVE) and
 * {@code @Config(shadows = {ShadowPdfDocument.class, ShadowPdfCanvasText.class})}.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, PdfPages> DOCUMENTS = new HashMap<>();
    private static final Map<Long, Long> OPEN_CANVAS = new HashMap<>();
    /** Native canvas handle of each unfinished page: where ShadowPdfCanvasText records text. */
    static final Map<Long, PdfPages.Page> CANVAS_PAGES = new HashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        long id = NEXT.getAndIncrement();
        DOCUMENTS.put(id, new PdfPages());
        return id;
    }

    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight, int contentLeft,
                                          int contentTop, int contentRight, int contentBottom) {
        PdfPages.Page page = DOCUMENTS.get(document).addPage(pageWidth, pageHeight);
        // Canvas() makes its native canvas the same way: a raster canvas with no bitmap.
        long canvas = ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
                ClassParameter.from(long.class, 0L));
        CANVAS_PAGES.put(canvas, page);
        OPEN_CANVAS.put(document, canvas);
        return canvas;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        Long canvas = OPEN_CANVAS.remove(document);
        if (canvas != null) {
            CANVAS_PAGES.remove(canvas);
        }
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        DOCUMENTS.get(document).write(out);
    }

    @Implementation
    protected void nativeClose(long document) {
        DOCUMENTS.remove(document);
        Long canvas = OPEN_CANVAS.remove(document);
        if (canvas != null) {
            CANVAS_PAGES.remove(canvas);
        }
    }
}
