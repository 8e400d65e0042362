/*
 * Uploads form fields and files as a multipart POST through Volley and suspends the calling
 * coroutine until the request finishes. The response listener resumes it with the NetworkResponse,
 * while the error listener and the catch block resume it with the exception. Volley pulls the
 * fields, headers and file bytes from the overridden methods of the anonymous request. The request
 * is then queued on the ZSurveyDelegate instance under the FILE_UPLOAD tag.
 */
package com.zoho.survey.util

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.model.FileInfo
import com.zoho.survey.util.Volley.VolleyMultipartRequest
import com.zoho.survey.util.common.FileUtils
import java.io.File
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class ZSMultipPart {
    companion object {
        suspend fun APIrequest(
            url: String,
            cookieString: String,
            params: Map<String, String>,
            filePathInfoArr: ArrayList<FileInfo>
        ): NetworkResponse {
            return suspendCancellableCoroutine { continuation ->
                try {
                    val responseListener = Response.Listener<NetworkResponse> { response ->
                        if (continuation.isActive) {
                            continuation.resume(response)
                        }
                    }
                    val errorListener =
                        Response.ErrorListener { error -> if (continuation.isActive) continuation.resumeWithException(error) }

                    // The request is built with both listeners
                    val volleyMultipartRequest: VolleyMultipartRequest = object :
                        VolleyMultipartRequest(
                            Request.Method.POST,
                            url,
                            responseListener,
                            errorListener
                        ) {
                        override fun getParams(): Map<String, String> {
                            return params
                        }

                        override fun getHeaders(): Map<String, String> {
                            val headers: MutableMap<String, String> = HashMap()
                            // An empty cookieString sends no Cookie header at all.
                            if (cookieString != "") headers["Cookie"] = cookieString
                            return headers
                        }

                        override fun getByteData(): Map<String, DataPart> {
                            val hashmap_byte: MutableMap<String, DataPart> = HashMap()
                            // Each FileInfo becomes one part, keyed by its keyName, holding the
                            // whole file read into memory.
                            for (info in filePathInfoArr) {
                                val keyName = info.keyName
                                val filePathName = info.filePathName
                                val f = File(filePathName)
                                val byteArr: ByteArray =
                                    FileUtils.convertFileToBytes(filePathName)
                                // The map is keyed by name, so two entries sharing a keyName (for
                                // example two "file" keys) leave only the later file. Each part
                                // carries the file's base name and the type string pdf.
                                hashmap_byte[keyName] =
                                    DataPart(f.name, "pdf", byteArr)
                            }
                            return hashmap_byte
                        }
                    }

                    val requestQueue = ZSurveyDelegate.getInstance()
                    requestQueue.addToRequestQueue(volleyMultipartRequest, "FILE_UPLOAD")
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Failures while building or queueing the request reach the caller as the
                    // thrown exception.
                    if (continuation.isActive) {
                        if (continuation.isActive) continuation.resumeWithException(e)
                    }
                }
            }
        }
    }
}
