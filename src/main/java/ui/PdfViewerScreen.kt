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
    // One renderer serves every page while the screen shows; closing it closes the file too.
    val renderer = remember(file) { openRenderer(file) }
    DisposableEffect(renderer) {
        onDispose { renderer?.close() }
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(renderer?.pageCount ?: 0) { index ->
            val page = remember(renderer, index) { renderPage(renderer!!, index) }
            DisposableEffect(page) {
                onDispose { page.recycle() }
            }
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

/** Renders one page at twice its size in points onto a white bitmap. */
private fun renderPage(renderer: PdfRenderer, index: Int): Bitmap = renderer.openPage(index).use { page ->
    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.WHITE)
    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
    bitmap
}

/** A missing or unreadable file gives no renderer, and so no pages. */
private fun openRenderer(file: File): PdfRenderer? {
    if (!file.exists()) return null
    return try {
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        try {
            PdfRenderer(descriptor)
        } catch (e: Exception) {
            descriptor.close()
            throw e
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
