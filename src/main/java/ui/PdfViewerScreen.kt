package ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Shows every page of a PDF file (PdfPreviewActivity: the survey's activity log) as images in a
 * vertically scrolling list, each page scaled to the screen width. A page is rendered only while
 * it is on screen, so a long log holds a few pages in memory, not all of them.
 */
@Composable
fun PdfViewerScreen(file: File) {
    val pageCount = remember(file) { countPages(file) }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(pageCount) { index ->
            val page = remember(file, index) { renderPage(file, index) }
            DisposableEffect(page) {
                onDispose { page?.recycle() }
            }
            if (page != null) {
                Image(
                    bitmap = page.asImageBitmap(),
                    contentDescription = "Page ${index + 1}",
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                )
            }
        }
    }
}

/** The file's page count; a missing or unreadable file has none. */
private fun countPages(file: File): Int = openRenderer(file) { it.pageCount } ?: 0

/** Renders one page at twice its size in points onto a white bitmap. */
private fun renderPage(file: File, index: Int): Bitmap? = openRenderer(file) { renderer ->
    renderer.openPage(index).use { page ->
        val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        bitmap
    }
}

private fun <T> openRenderer(file: File, use: (PdfRenderer) -> T): T? {
    if (!file.exists()) return null
    return try {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use(use)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
