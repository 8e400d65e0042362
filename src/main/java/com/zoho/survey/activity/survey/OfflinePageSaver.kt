package com.zoho.survey.activity.survey

import java.io.File
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import com.zoho.survey.util.custom.PreferenceManager

internal class OfflinePageSaver(
    private val activity: ZSLiveFormActivity,
    private val pageHtml: String
) {
    suspend operator fun invoke() {
        val offlineFile = File(activity.filesDir, "offline_" + activity.offlineFolderKey())
        // Each form gets its own folder, offline_ plus offlineFolderKey(). Any earlier copy is
        // deleted first, because the UUID-prefixed names of a new save never overwrite old files.
        if (offlineFile.exists()) {
            offlineFile.deleteRecursively()
        }
        offlineFile.mkdirs()
        // The stored domain ("http://host/") is the base that relative addresses resolve against.
        val rawDomainPrefix = PreferenceManager.preferenceGetString("offlineDomain", "")

        val document: Document = Jsoup.parse(pageHtml)
        document.setBaseUri(rawDomainPrefix)

        listOf("img[src]", "script[src]", "link[href]").forEach { selector ->
            document.select(selector).forEach { element ->
                val attribute = if (element.hasAttr("src")) "src" else "href"
                val url = element.absUrl(attribute)
                // absUrl gives empty text when a value can't be made absolute, and such elements
                // keep their original attribute.
                if (url.isNotEmpty()) {
                    try {
                        val uuid = UUID.randomUUID().toString()
                        val fileName = File(URL(url).path).name
                        val localFile = File(offlineFile, "${uuid}_$fileName")
                        URL(url).openStream().use { input ->
                            localFile.outputStream().use(
                                input::copyTo)
                        }
                        // The attribute is rewritten only after the copy completes; on any
                        // exception the element keeps its remote address and the loop continues.
                        element.attr(attribute, "file://${localFile.absolutePath}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Group 1 is an optional quote and \1 demands the same closing one, so group 2 is the bare
        // path: url('a.png'), url("a.png") and url(a.png) all give a.png.
        val regexPattern = Regex("url\\((['\"]?)(.*?)\\1\\)")
        // Only one stylesheet is handled: the first style element or, failing that, the first
        // stylesheet link; with neither, the list is empty.
        listOfNotNull(document.selectFirst("style") ?: document.selectFirst("link[rel=stylesheet]")).forEach forEach@{
            var cssContent: String
            val isStyle = it.tagName() == "style"
            if (isStyle) {
                cssContent = it.data()
            } else {
                val url = it.absUrl("href")
                if (url.isEmpty()) return@forEach
                try {
                    val uuid = UUID.randomUUID().toString()
                    val fileName = File(URL(url).path).name
                    val localFile = File(offlineFile, "${uuid}_$fileName")
                    cssContent = URL(url).readText()
                    localFile.writeText(cssContent)
                    it.attr("href", "file://${localFile.absolutePath}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@forEach
                }
            }
            val updatedContent = regexPattern.replace(cssContent) { match ->
                localizeCssUrl(document, offlineFile, match)
            }
            if (isStyle) {
                // Applying changes to style tag
                it.text(updatedContent)
            } else {
                File(it.attr("href").removePrefix("file://")).writeText(updatedContent)
            }
        }
        // Each marker is filled with what activity.localImageUrl returns for its image, or with
        // empty text when that is null.
        val styleInject = RESET_TEMPLATE
            .replace("##RESET_IMAGE##", activity.localImageUrl(
                "../images/ico_reset.svg", document.baseUri(), "reset") ?: "")
            .replace("##SELECTBOX_IMAGE##", activity.localImageUrl("../images/selectboxArrow.svg",
                document.baseUri(), "selectbox") ?: "")
        val customFile = File(offlineFile, "custom_styles_images.css")
        customFile.writeText(styleInject)
        // Appended at the end of head, so these rules follow the page's own styles and win over
        // them at equal specificity.
        document.head().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file://${customFile.absolutePath}\">")
        val mediaCss = File(offlineFile, "custom_styles.css")
        mediaCss.writeText(MEDIA_CSS)
        document.head().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file://${mediaCss.absolutePath}\">")
        val indexFile = File(offlineFile, "index.html")
        indexFile.writeText(document.outerHtml())
        // Android toasts need a thread with a Looper, so the toast is shown on the Main
        // dispatcher.
        withContext(Dispatchers.Main) {
            OfflineSaveToast(activity)(this)
        }
    }

    // Downloads the resource referenced by a CSS url(...) and points the url at the local copy
    private fun localizeCssUrl(
        document: Document,
        file: File,
        match: MatchResult
    ) : CharSequence {
        val cssPath = match.groupValues[2]
        return try {
            val absoluteUrl = URL(URL(document.baseUri()), cssPath).toString()
            val uuid = UUID.randomUUID().toString()
            val fileName = File(URL(absoluteUrl).path).name
            val localFile = File(file, "${uuid}_$fileName")
            URL(absoluteUrl).openStream().use { input ->
                localFile.outputStream().use(input::copyTo)
            }
            "url(\"file://${localFile.absolutePath}\")"
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the original url(...) text is kept, so the CSS still points at the remote
            // file.
            match.value
        }
    }

    companion object {
        private val RESET_TEMPLATE = """
        .surveyQuestion .digiSign .padContainer .btnReset {
            position: absolute;
            right: 15px;
            top: 15px;
            width: 16px;
            height: 16px;
            background: url("##RESET_IMAGE##") center no-repeat;
            background-size: contain;
            fill: black;
            color: black;
        }
        
        .zsSelectorFaux .zsSelectorMedia {
            border: none;
            padding: .62em 38px .62em 15px;
            width: 100%;
            height: 100%;
            overflow: hidden;
            white-space: nowrap;
            text-overflow: ellipsis;
            background: url("##SELECTBOX_IMAGE##") right center no-repeat;
            background-position: calc(100% - 15px) center;
            background-size: 10px auto;
            color: black;
            fill: black;
        }
    """.trimIndent()

        private val MEDIA_CSS = """
        @media only screen and (max-width: 991px) {
            .zsSelectorFaux .zsSelectorMedia,
            input[type=date],
            input[type=number],
            input[type=tel],
            input[type=url] {
                min-height: 2.5em;
                max-height: 2.5em;
                font-size: inherit;
            }
        }
    """.trimIndent()
    }
}
