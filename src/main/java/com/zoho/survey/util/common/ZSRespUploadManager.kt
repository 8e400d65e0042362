/*
 * Uploads a survey's stored offline responses to the server in batches and removes each batch
 * locally once the server accepts it. startUploadingResponses loads the stored list on an IO
 * coroutine. uploadResponses then picks a chunk limited by response and attachment counts, swaps
 * file paths for multipart key names, normalises calendar answers and posts the chunk with a
 * cookie built from the stored password. The HTTP callback passes the server's counts to
 * proceedFurtherOnSuccess, which drops the accepted responses and their files and then loops or
 * finishes; errors go to handleFailure, which retries once. The outcome reaches callBack on the
 * main thread.
 */
package com.zoho.survey.util.common

import android.content.Context
import com.zoho.apptics.logger.AppticsLogger
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.model.FileInfo
import com.zoho.survey.activity.survey.SurveyAppLogger
import com.zoho.survey.util.Callback.volley.ZSRespUploadListerner
import com.zoho.survey.util.Volley.ApiBuilder
import com.zoho.survey.util.Volley.ApiRequestManager
import com.zoho.survey.util.custom.PreferenceManager
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance drives one upload run for the responses stored under uniqueId. Its fields carry
 * state from the HTTP callback to the next chunk, so they are used first from the IO coroutine and
 * then from OkHttp callback threads.
 */
class ZSRespUploadManager(uniqueId: String, surveyId: String, autoUploadMode: Boolean, callback: ZSRespUploadListerner)
{
    /**
     * Keys the offline storage, the password preference, the upload URL and the cookie name.
     */
    var uniqueId: String
    var surveyId: String
    /**
     * Receives the final outcome, true or false, and every call to it here goes through
     * scopeMainThread.
     */
    var callBack :ZSRespUploadListerner
    /**
     * Files waiting to be sent, each paired with its hiddenfile key. checkForFileUploadQuestion
     * fills it, the multipart body reads it, and deleteFilesOfKeys trims it after the owning
     * response is accepted. Entries are not removed on failure, so a retry still attaches them.
     */
    var filePathInfoArr  = ArrayList<FileInfo>()
    /**
     * Used only to deliver results to callBack and the delegate on the main thread.
     */
    private val scopeMainThread: CoroutineScope = MainScope()
    /**
     * Runs the initial load, and is cancelled when uploading completes or finally fails.
     */
    private val scopeIO: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Working copy of the stored responses, kept in storage order so that removing index 0 here
     * and in storage stays in step. Chunks hold the same JSONObject instances, so edits made while
     * preparing a chunk change these entries too.
     */
    var responseListArr =  ArrayList<JSONObject>()
    /**
     * Upper bound on responses per request. proceedFurtherOnSuccess caps removals separately at a
     * literal 5.
     */
    var max_upload_count = 5
    /**
     * Maximum number of attached files that getTotalRespCountToUpload lets into one chunk.
     */
    var fileRestrictionCount = 25
    /**
     * A value of 0 allows one automatic retry in handleFailure. That retry or a server
     * errormessage sets it to 1, and nothing in this class sets it back to 0.
     */
    var failureAttemptCount = 0
    /**
     * Set when a counted chunk has a file_upload question and not cleared here. It selects the
     * multipart path and makes successful removals delete attachment files.
     */
    var isContainFileUploadQuestion = false
    /**
     * When true, uploading stops after the first accepted chunk instead of continuing with the
     * rest.
     */
    var isAutoUploadMode = false
    init {
        this.uniqueId = uniqueId
        this.surveyId = surveyId
        this.callBack = callback
        this.isAutoUploadMode = autoUploadMode
    }
    /**
     * Entry point. Loading and the first uploadResponses call run on an IO thread, so storage
     * reads and request setup stay off the main thread. Later chunks are started from OkHttp
     * callback threads.
     */
    fun startUploadingResponses() {
        scopeIO.launch {
            val dataStorageManager = ZSOfflineDataStorageManager(null, uniqueId, false)
            // Replaces any previous list, so the run always starts from what storage holds now.
            responseListArr = dataStorageManager.getRespArrList()
            uploadResponses()
        }
    }

    /**
     * Collects the fileLoc keys of the front response, responseListArr[0], so its files can be
     * deleted once it is accepted. It always reads index 0, so it must run before that response is
     * removed from the list. It handles row answers, where ANSWER is an array of rows that each
     * hold an ANSWER file array, and also single answers that keep fileLoc on the question itself.
     * An empty list or a response without responseObj gives an empty result.
     */
    fun getFileKeysBeforeDeleting(): ArrayList<String> {
        val zsRespParser = ZSRespParser()
        val keysArr = ArrayList<String>()

        if (responseListArr.isEmpty()) {
            return keysArr
        }

        val jsonDataObject = responseListArr[0]
        if (!jsonDataObject.has("responseObj")) {
            return keysArr
        }

        val responseObj = jsonDataObject.getJSONArray("responseObj")
        val pageResponseArr = zsRespParser.getArrayListForJSONArr(responseObj)

        for (pageResponseObj in pageResponseArr) {
            val pageRespArr = pageResponseObj.getJSONArray("PAGERESPONSE")
            val qResponseArr = zsRespParser.getArrayListForJSONArr(pageRespArr)

            for (questionResponseObj in qResponseArr) {
                // The as String cast throws if QUESTION_TYPE holds something other than a string.
                val questionType = questionResponseObj.get("QUESTION_TYPE") as String
                if (questionType == "file_upload") {
                    if (questionResponseObj.get("ANSWER") is JSONArray) {
                        val rowResponse = questionResponseObj.getJSONArray("ANSWER")

                        for (index in 0 until rowResponse.length()) {
                            val rowObject = rowResponse.getJSONObject(index)
                            val fileObjectArr = rowObject.getJSONArray("ANSWER")

                            for (k in 0 until fileObjectArr.length()) {
                                val fileObject = fileObjectArr.getJSONObject(k)

                                if (fileObject.has("fileLoc")) {
                                    keysArr.add(fileObject.get("fileLoc") as String)
                                }
                            }
                        }
                    } else {
                        if (questionResponseObj.has("fileLoc")) {
                            keysArr.add(questionResponseObj.get("fileLoc") as String)
                        }
                    }
                }
            }
        }
        return keysArr
    }
    // Counts how many responses fit in one upload before the attached file limit is exceeded.
    fun getTotalRespCountToUpload(jsonDataArr: ArrayList<JSONObject>): Int {
        // Walks the chunk in order and counts FILE_PATH entries in both row-based and single file
        // answers. A response adds to the returned count only if it finishes without exceeding the
        // limit. When no limit is reached the result is the chunk size, for example 3 for a 3-item
        // chunk. It also sets isContainFileUploadQuestion for any file_upload question seen before
        // the walk stops, even one without files.
        val zsRespParser = ZSRespParser()
        var fileUploadQContentCount = 0
        var totalRespContentCount = 0

        for (i in 0 until jsonDataArr.size) {
            val jsonObject = jsonDataArr[i]

            if (jsonObject.has("responseObj")) {
                val responseObjArr = jsonObject.getJSONArray("responseObj")
                val responseObjList = zsRespParser.getArrayListForJSONArr(responseObjArr)

                for (respObject in responseObjList) {
                    val pageRes = respObject.getJSONArray("PAGERESPONSE")
                    val pageResArr = zsRespParser.getArrayListForJSONArr(pageRes)

                    for (responseObject in pageResArr) {
                        val questionType = responseObject.get("QUESTION_TYPE") as String
                        if (questionType == "file_upload") {
                            isContainFileUploadQuestion = true
                            if (responseObject.get("ANSWER") is JSONArray) {
                                val rowResponse = responseObject.getJSONArray("ANSWER")

                                for (index in 0 until rowResponse.length()) {
                                    val rowObject = rowResponse.getJSONObject(index)
                                    val rowId = rowObject.get("ROW_ID") as String
                                    val fileUploadAnswer = rowObject.getJSONArray("ANSWER")

                                    for (k in 0 until fileUploadAnswer.length()) {
                                        val filePathObject = fileUploadAnswer.getJSONObject(k)

                                        // Stops at the first response whose files push the total
                                        // past fileRestrictionCount. With 10, 10 and 10 files, the
                                        // third response makes 30 > 25, so 2 is returned. If the
                                        // first response alone carries more than 25 files, it
                                        // goes alone.
                                        if (filePathObject.has("FILE_PATH")) {
                                            fileUploadQContentCount++

                                            if (fileUploadQContentCount > fileRestrictionCount) {
                                                return maxOf(totalRespContentCount, 1)
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (responseObject.has("FILE_PATH")) {
                                    fileUploadQContentCount++

                                    if (fileUploadQContentCount > fileRestrictionCount) {
                                        return maxOf(totalRespContentCount, 1)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when this response kept the running file total within the limit.
            totalRespContentCount++
        }

        return totalRespContentCount
    }
    // Replaces local file paths with multipart key names and collects the files to attach.
    fun checkForFileUploadQuestion(respDataArr: ArrayList<JSONObject>): ArrayList<JSONObject>
    {
        // Runs on the chosen chunk before sending. Each FILE_PATH is removed from its answer and,
        // if the file exists on disk, replaced by a fileLoc key and queued in filePathInfoArr. The
        // objects are edited in place, so responseListArr sees the same changes, and the same list
        // is returned.
        val zsRespParser = ZSRespParser()
        try {
            for (i in respDataArr.indices)
            {
                // Restarts for each response, so keys are numbered within each response i.
                var fileUploadQContentCount = 0
                val jsonObject = respDataArr[i]
                if (jsonObject.has("responseObj")) {
                    val responseObjArr = jsonObject.getJSONArray("responseObj")
                    val responseObjList = zsRespParser.getArrayListForJSONArr(responseObjArr)
                    for (respObject in responseObjList)
                    {
                        val pageRes = respObject.getJSONArray("PAGERESPONSE")
                        val pageResArr = zsRespParser.getArrayListForJSONArr(pageRes)
                        for (responseObject in pageResArr)
                        {
                            val questionType =
                                responseObject.get("QUESTION_TYPE") as String
                            if (questionType == "file_upload") {
                                if (responseObject.get("ANSWER") is JSONArray) {
                                    val rowResponse =
                                        responseObject.getJSONArray("ANSWER")
                                    for (j in 0 until rowResponse.length())
                                    {
                                        val rowObject = rowResponse.getJSONObject(j)
                                        val fileUploadAnswer =
                                            rowObject.getJSONArray("ANSWER")
                                        for (k in 0 until fileUploadAnswer.length())
                                        {
                                            val filePathObject = fileUploadAnswer.getJSONObject(k)
                                            var filePathString = ""
                                            if (filePathObject.has("FILE_PATH")) {
                                                filePathString = filePathObject.getString("FILE_PATH")
                                                // Removed before the existence check, so an empty
                                                // path or a missing file leaves the answer with no
                                                // FILE_PATH and no new fileLoc.
                                                filePathObject.remove("FILE_PATH")
                                            }
                                            if (filePathString != "" && File(filePathString).exists()) {
                                                // The key is hiddenfile[chunk index][file number
                                                // within that response], skipping numbers already
                                                // in use. For example, the third existing file of
                                                // the second response is usually
                                                // hiddenfile[1][2]. The same string goes into
                                                // fileLoc and becomes the multipart part name.
                                                fileUploadQContentCount = freeFileIndex(i, fileUploadQContentCount)
                                                val keyName =
                                                    "hiddenfile[$i][$fileUploadQContentCount]"
                                                val fileInfo =
                                                    FileInfo(filePathString, keyName)
                                                filePathInfoArr.add(fileInfo)
                                                filePathObject.put("fileLoc", keyName)
                                                fileUploadQContentCount++
                                            }
                                        }
                                    }
                                } else {
                                    val filePathString = if (responseObject.has("FILE_PATH")) {
                                        val filePath = responseObject.getString("FILE_PATH")
                                        responseObject.remove("FILE_PATH")
                                        filePath
                                    } else {
                                        ""
                                    }
                                    if (filePathString != "" && File(filePathString).exists()) {
                                        fileUploadQContentCount = freeFileIndex(i, fileUploadQContentCount)
                                        val keyName = "hiddenfile[$i][$fileUploadQContentCount]"
                                        val fileInfo = FileInfo(filePathString, keyName)
                                        filePathInfoArr.add(fileInfo)
                                        responseObject.put("fileLoc", keyName)
                                        fileUploadQContentCount++
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (exceptionObj: Exception) {
            // A JSON error stops processing of the rest of the chunk. Edits already made stay, and
            // the partly processed list is still returned and sent.
            print(exceptionObj)
        }
        return respDataArr
    }
    /**
     * Returns the first index, starting at fileIndex, whose hiddenfile[respIndex][index] key is
     * not already queued. Keys can already be queued when filePathInfoArr still holds entries from
     * an earlier chunk or attempt. For example, if hiddenfile[0][0] and hiddenfile[0][1] are
     * queued, a call with 0 and 0 returns 2.
     */
    private fun freeFileIndex(respIndex: Int, fileIndex: Int): Int {
        var index = fileIndex
        while (filePathInfoArr.any { it.keyName == "hiddenfile[$respIndex][$index]" }) {
            index++
        }
        return index
    }
    /**
     * Deletes and unqueues the attachment for each key. Each key must match exactly one FileInfo,
     * because single() throws when there are none or several. A path outside the offline folder is
     * unqueued, but its file stays on disk.
     */
    fun deleteFilesOfKeys(keysArr: ArrayList<String>) {
        for (key in keysArr) {
            val fileInfoArr = filePathInfoArr.filter { it.keyName == key }
            val fileInfo = fileInfoArr.single()
            val fileName = fileInfo.filePathName
            val path: java.nio.file.Path = Paths.get(fileInfo.filePathName)
            // Only files stored in the app's offline folder are deleted.
            if (fileName.contains("com.zoho.survey.offline")) {
                Files.deleteIfExists(path)
            }
            // Removing the entry keeps later multipart bodies from attaching this file again.
            val fileIndex = filePathInfoArr.indexOf(fileInfo)
            filePathInfoArr.removeAt(fileIndex)
        }
    }
    /**
     * Handles a parsed server reply that had no errormessage. Missing updatedResponseCount or
     * failedResponseCount, or both counts at zero, is treated as failure. Otherwise the first
     * updatedResponseCount responses, capped at 5, are treated as accepted and removed from
     * storage and from the front of the list, along with their attachment files.
     */
    fun proceedFurtherOnSuccess(responseObject: JSONObject) {
        val dataStorageManager = ZSOfflineDataStorageManager(null, uniqueId, false)
        if (responseObject.has("failedResponseCount") && responseObject.has("updatedResponseCount")) {
            if (responseObject.getInt("failedResponseCount") == 0 && responseObject.getInt("updatedResponseCount") == 0) {
                handleFailure()
                return
            }
            // For example, updatedResponseCount 3 removes 3 responses, and 8 is cut to 5.
            var updatedResponseCount = 5
            if (responseObject.getInt("updatedResponseCount") < 5) {
                updatedResponseCount = responseObject.getInt("updatedResponseCount")
            }
            if (responseObject.getInt("failedResponseCount") == 0) {
                // File keys are read before removeAt(0) because getFileKeysBeforeDeleting always
                // looks at the current front response. Storage and list are trimmed in the same
                // order, so index 0 stays aligned.
                for (index in 0 until updatedResponseCount) {
                    dataStorageManager.removeResponse(0)
                    if (isContainFileUploadQuestion) {
                        val keysObjectsArr = getFileKeysBeforeDeleting()
                        deleteFilesOfKeys(keysObjectsArr)
                    }
                    responseListArr.removeAt(0)
                }
                // Auto upload sends one chunk only and reports success even if stored responses
                // remain. Otherwise the next chunk starts directly from this callback thread.
                if (isAutoUploadMode) {
                    scopeMainThread.launch {
                        if (callBack != null) {
                            ZSurveyDelegate.getInstance().responseUploadingCompletedFor(uniqueId)
                            callBack.onCompletion(true)
                        }
                    }
                    scopeIO.cancel()
                } else {
                    uploadResponses()
                }
            } else if (responseObject.getInt("failedResponseCount") != 0) {
                // When some responses failed, the accepted part is still removed, and then
                // handleFailure either retries the rest or reports failure.
                val failedResponseCount = responseObject.getInt("failedResponseCount")
                for (index in 0 until updatedResponseCount) {
                    dataStorageManager.removeResponse(0)
                    if (isContainFileUploadQuestion) {
                        val keysObjectsArr = getFileKeysBeforeDeleting()
                        deleteFilesOfKeys(keysObjectsArr)
                    }
                    responseListArr.removeAt(0)
                }
                handleFailure()
            } else {
                handleFailure()
            }
            return
        }
        handleFailure()
    }
    /**
     * Returns the first uploadCount responses of responseListArr in order, or all of them if fewer
     * exist. The counter starts at 1, so uploadCount 5 adds items while the counter runs from 1 to
     * 5, and uploadCount 0 gives an empty list.
     */
    fun getChunkArrForMaxUploadCount(uploadCount: Int): ArrayList<JSONObject> {

        val chunkResponseArr = arrayListOf<JSONObject>()

        var currentResponseCount = 1
        for (respObject in responseListArr) {

            if (currentResponseCount > uploadCount)
                break

            chunkResponseArr.add(respObject)
            currentResponseCount++
        }
        return chunkResponseArr
    }
    /**
     * Turns a calendar answer into MM/dd/yyyy. The stored pattern is first converted by
     * DateUtils.convertDateFormatToNativeFormat, and if the result is already MM/dd/yyyy the
     * answer is returned as is. Parsing uses Locale.US so English month and day names match. If
     * parsing fails, the original string is returned and sent unchanged.
     */
    fun convertDatetoDefaultFormat(inputDate: String, inputFormat: String): String {

        AppticsLogger.d("Input Date Format", inputFormat)
        AppticsLogger.d("Input Date",inputDate)
        var inputFormat = DateUtils.convertDateFormatToNativeFormat(inputFormat)
        if (inputFormat == "MM/dd/yyyy")
            return inputDate
        val dateFormat = SimpleDateFormat(inputFormat, Locale.US)
        var date: Date? = null
        try {
            date = dateFormat.parse(inputDate)
        } catch (e: Exception) {
        }

        val dateFormat1 = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        if (date != null) {
            val formattedDate = dateFormat1.format(date)
            AppticsLogger.d("Output Date",inputDate)
            return formattedDate
        }
        return inputDate;
    }
    /**
     * Rewrites every calendar_box answer in the given responses to MM/dd/yyyy, in place. Every
     * item needs responseObj and each of its entries needs PAGERESPONSE, because getJSONArray
     * throws otherwise. optString turns a missing ANSWER or FORMAT into an empty string. The flag
     * tells whether any calendar answer was found.
     */
    fun updateCalendarAnswer(jsonArray: ArrayList<JSONObject>): Pair<ArrayList<JSONObject>,Boolean> {
        var isCalendarAnswered=false
        for(jsonObject in jsonArray)
        {
            val jsonArray = jsonObject.getJSONArray("responseObj")

            val jsonArrayLength = jsonArray.length()
            for(i in 0 until jsonArrayLength)
            {
                val responseObj = jsonArray.getJSONObject(i)
                val pageResponse = responseObj.getJSONArray("PAGERESPONSE")
                val pageResponseLength = pageResponse.length()
                for(j in 0 until pageResponseLength)
                {
                    val qResponse = pageResponse.getJSONObject(j)
                    if (qResponse.optString("QUESTION_TYPE") == "calendar_box")  {

                        val date = qResponse.optString("ANSWER")
                        val format = qResponse.optString("FORMAT")
                        val formattedDate = convertDatetoDefaultFormat(date, format)
                        qResponse.put("ANSWER", formattedDate)
                        isCalendarAnswered=true
                    }
                }
            }
        }
        // jsonArray here is the parameter again, because the inner val of the same name only
        // exists inside the loop.
        return Pair(jsonArray,isCalendarAnswered)
    }
    /**
     * Builds and sends one chunk. It is re-entered for each next chunk and for the single retry,
     * so every call re-reads the password and the storage count. The request is asynchronous: this
     * method returns once the call is enqueued, and the result arrives in the OkHttp callback.
     */
    fun uploadResponses()
    {
        val manager = ZSOfflineDataStorageManager(null, uniqueId, false)
        val password = PreferenceManager.preferenceGetString(uniqueId + "_password", "")
        // Without a stored password no cookie can be built. Failure is reported on the main
        // thread, with no retry and no delegate call.
        if (password == "") {
            scopeMainThread.launch { callBack.onCompletion(false) }
            return
        }
        // Normal end of a run: once storage is empty, success is reported and scopeIO is
        // cancelled.
        if (manager.numberOfResponses == 0) {
            scopeMainThread.launch {
                if (callBack != null) {
                    ZSurveyDelegate.getInstance().responseUploadingCompletedFor(uniqueId)
                    callBack.onCompletion(true)
                }
            }
            scopeIO.cancel()
            return
        }
        val iAMService = ApiRequestManager()
        val uploadResponseURL = ApiBuilder.getUploadResponsedURL(uniqueId)
        val dataRequest = JSONObject()

        val textData = hashMapOf("isBrowserNotSupportedForSignQuestion" to "false")
        var plainTextRequestBody = FormBody.Builder()
        // The cookie expires one hour from now (60 * 60 * 1000 ms), formatted with English day and
        // month names.
        val date = Date()
        date.time = date.time + 60 * 60 * 1000
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US)
        val expiries = "expires=" + dateFormat.format(date)

        // The cookie carries the stored password under the offlinesurvey_ name plus uniqueId, and
        // both request types send it as a raw header.
        val cookieString = "offlinesurvey_$uniqueId=$password; $expiries; path=/; domain=survey.zohopublic.com"

        responseListArr?.let{
            // Takes up to max_upload_count responses, then shrinks the chunk if their files exceed
            // the limit. With 5 responses carrying 10, 10, 10, 0 and 0 files, the count is 2 and
            // only the first two are sent. A 3-item list gives 3, which differs from 5, but
            // re-chunking yields the same 3 items.
            var chunkResponseArr  = getChunkArrForMaxUploadCount(max_upload_count)
            val totalResponseCountToUpload = getTotalRespCountToUpload(chunkResponseArr)
            if (totalResponseCountToUpload != max_upload_count) {
                chunkResponseArr.clear()
                chunkResponseArr = getChunkArrForMaxUploadCount(totalResponseCountToUpload)
            }
            // Must follow the file count, because it removes the FILE_PATH fields that the count
            // relies on.
            var modifiedObjectArray = checkForFileUploadQuestion(chunkResponseArr)
            AppticsLogger.d("Response object before date conversion",modifiedObjectArray.toString())
            var updateCalendarAnswer =updateCalendarAnswer(modifiedObjectArray)

            AppticsLogger.d("Response object after date conversion",updateCalendarAnswer.toString())
            // The calendar rewrite edits the same objects, so modifiedObjectArray already holds
            // converted answers either way.
            if(updateCalendarAnswer.second)
                modifiedObjectArray = updateCalendarAnswer.first

            // The whole chunk goes as one JSON array string in the answers field, next to the
            // fixed isBrowserNotSupportedForSignQuestion field.
            val answerDataArr = modifiedObjectArray.toString()
            textData["answers"] = answerDataArr
            // The flag may still be true from an earlier chunk, in which case this chunk also goes
            // as multipart even without files.
            if (isContainFileUploadQuestion) {
                // Attachments get 500-minute timeouts, while the form path below uses 500 seconds.
                val client = OkHttpClient.Builder().apply {
                    connectTimeout(500, TimeUnit.MINUTES)
                    writeTimeout(500, TimeUnit.MINUTES)
                    readTimeout(500, TimeUnit.MINUTES)
                }.build()

                val bodyBuilder =
                    MultipartBody.Builder().apply { setType(MultipartBody.FORM) }
                val readTimeout: Long = client.readTimeoutMillis.toLong()
                for(fileData in filePathInfoArr) {
                    val keyName = fileData.keyName
                    val filePathName = fileData.filePathName
                    val mediaType = "*/*".toMediaTypeOrNull()
                    val file = File(filePathName)
                    bodyBuilder.addFormDataPart(
                        keyName, file.name,
                        file.asRequestBody(mediaType)
                    )
                }
                textData.forEach { (key, value) ->
                    bodyBuilder.addFormDataPart(key,  value)
                }
                val requestBody: RequestBody = bodyBuilder.build()
                val request = Request.Builder().method("POST", requestBody)
                    .url(uploadResponseURL)
                    .addHeader("Cookie", cookieString)
                    .build()

                // Enqueued asynchronously, and both callbacks run on an OkHttp worker thread.
                client.newCall(request)
                    .enqueue(object : okhttp3.Callback {
                        override fun onFailure(call: okhttp3.Call, e: IOException) {
                            handleFailure()
                        }

                        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                            val responseJsonStr = response.body?.string()
                            // An empty or non-JSON body counts as a failure that may still be
                            // retried.
                            val responseJson = try {
                                JSONObject(responseJsonStr ?: "")
                            } catch (e: Exception) {
                                handleFailure()
                                return
                            }
                            // An errormessage from the server skips the retry: failureAttemptCount
                            // is forced to 1, so handleFailure reports failure at once.
                            if (responseJson.has("errormessage")) {
                                failureAttemptCount = 1
                                handleFailure()
                            } else {
                                proceedFurtherOnSuccess(responseJson)
                            }

                        }
                    })

            } else {

                val client = OkHttpClient.Builder().apply {
                    connectTimeout(500, TimeUnit.SECONDS)
                    readTimeout(500, TimeUnit.SECONDS)
                    writeTimeout(500, TimeUnit.SECONDS)
                }.build()
                // On the form path only the two text fields are sent, URL-encoded.
                textData.forEach { (key, value) ->
                    plainTextRequestBody.add(key, value)
                }
                val requestBody = plainTextRequestBody.build()
                val request = Request.Builder()
                    .url(uploadResponseURL)
                    .method("POST", requestBody)
                    .header("Content-Type", "application/x-ww-form-urlencoded; charset=UTF-8")
                    .addHeader("Cookie", cookieString)
                    .build()

                client.newCall(request).enqueue(object : okhttp3.Callback {
                    override fun onFailure(
                        call: okhttp3.Call,
                        e: IOException
                    ) {
                        handleFailure()
                    }

                    override fun onResponse(
                        call: okhttp3.Call,
                        response: okhttp3.Response
                    ) {
                        val responseJsonStr = response.body?.string()
                        val responseJson = try {
                            JSONObject(responseJsonStr ?: "")
                        } catch (e: Exception) {
                            handleFailure()
                            return
                        }
                        if (responseJson.has("errormessage")) {
                            failureAttemptCount = 1
                            handleFailure()
                        } else {
                            // Logs how many responses are held before this chunk is removed.
                            SurveyAppLogger.log(ZSurveyDelegate.getInstance() as Context, uniqueId, "response_uploaded", responseListArr.size)
                            proceedFurtherOnSuccess(responseJson)
                        }
                    }
                })

            }

        }

    }
    // Retries the upload once before reporting the failure.
    fun handleFailure()
    {
        // The first failure re-runs uploadResponses from the current front of the list, and
        // because the counter is then 1, any later failure reports at once. A final failure
        // notifies the delegate, logs how many responses remain, cancels scopeIO and reports false
        // on the main thread. Stored responses are kept for a later run.
        if(failureAttemptCount == 0)
        {
            failureAttemptCount = 1
            uploadResponses()
        }
        else {
            ZSurveyDelegate.getInstance().responseUploadFailed(uniqueId)
            SurveyAppLogger.log(ZSurveyDelegate.getInstance() as Context, uniqueId, "response_upload_failed", responseListArr.size)
            scopeIO.cancel()
            scopeMainThread.launch {
                if (callBack != null)
                    callBack.onCompletion(false)
            }

        }
    }

}
