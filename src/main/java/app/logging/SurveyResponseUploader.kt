/*
 * Uploads survey responses stored offline to the server in batches, and removes each acknowledged
 * response from storage along with its attached files. loadStoredResponses reads the stored
 * responses into the responses list on an IO coroutine and calls upload. upload takes up to
 * batchSize responses from the front and trims the batch so its file count stays within
 * maxFileCount. It then rewrites file paths to multipart field names, normalises calendar dates
 * and posts a multipart or form body with a password cookie. The server's counts go to
 * handleResponse, which sends the next batch, reports success or calls handleFailure;
 * handleFailure retries once through uploadState, and results reach callback on the main scope.
 */
package app.logging

import app.analytics.SurveyLogger
import app.logging.LogUtils as DebugLog
import com.zoho.survey.util.custom.PreferenceManager
import listener.ResponseListener
import app.survey.network.UrlBuilder
import com.zoho.survey.activity.model.FileInfo as UploadFile
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class SurveyResponseUploader(
    val uniqueId: String,
    val surveyId: String,
    var notifyOnSuccess: Boolean,
    val callback: ResponseListener
) {

    /**
     * Set to true by findResponseLimit as soon as any batch holds a file_upload question, and
     * never cleared here. It chooses the multipart request in upload and turns on file deletion in
     * handleResponse.
     */
    private var hasFileUploads = false
    /**
     * 0 means one retry is still allowed; handleFailure, an errormessage reply and setUploadState
     * can move it to 1, after which the next failure is final.
     */
    private var uploadState = 0
    /**
     * Files queued for the multipart body, each named hiddenfile[s][f]. assignFileLocations adds
     * entries, deleteUploadedFiles removes them, and upload attaches every entry still queued,
     * including ones left over from earlier batches.
     */
    private val fileEntries = ArrayList<UploadFile>()
    /**
     * Used only to deliver callback results on the main thread.
     */
    private val mainScope = MainScope()
    /**
     * Runs loadStoredResponses; it is cancelled when a run ends, so later launches in it do not
     * run.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * In-memory copy of the stored responses, kept in step with storage: each removeResponse(0) in
     * handleResponse is matched by removeAt(0) here.
     */
    var responses = ArrayList<JSONObject>()
    /**
     * Default number of responses per request; it is also the cap on how many the server may
     * acknowledge in handleResponse.
     */
    private var batchSize = 5
    /**
     * Highest number of FILE_PATH entries that findResponseLimit lets into one request.
     */
    private var maxFileCount = 25

    /**
     * Returns the smallest f at or above start for which no queued file is named hiddenfile[s][f].
     * For example, with hiddenfile[0][0] and hiddenfile[0][1] still queued, nextFreeFileIndex(0,
     * 0) returns 2.
     */
    private fun nextFreeFileIndex(s: Int, start: Int): Int {
        var f = start
        while (fileEntries.any { it.fieldName == "hiddenfile[" + s + "][" + f + "]" }) {
            f++
        }
        return f
    }

    /**
     * Replaces each existing FILE_PATH with a fileLoc of the form hiddenfile[s][f] and queues the
     * file under that same name for the multipart body. s is the response's index in this batch
     * and f counts files within that response. For example, the third kept file of the second
     * response becomes hiddenfile[1][2], unless an earlier batch's response still pending holds
     * that name, in which case the next free f is used. FILE_PATH is removed even when the file no longer exists,
     * and in that case f does not advance. Any exception is printed and the partly rewritten list
     * is returned.
     */
    fun assignFileLocations(respDataArr: ArrayList<JSONObject>): ArrayList<JSONObject> {
        val surveyStore = SurveyStore()
        try {
            for (s in respDataArr.indices) {
                val obj = respDataArr[s]
                if (obj.has("responseObj")) {
                    val responseObj = obj.getJSONArray("responseObj")
                    val repsObjList = surveyStore.toJsonObjectList(responseObj)
                    // f restarts at 0 for each response, so the same field names can recur from
                    // batch to batch; nextFreeFileIndex guards against names still queued.
                    var f = 0
                    for (x in repsObjList.indices) {
                        val pageRer = repsObjList[x]
                        val pageResponse = pageRer.getJSONArray("PAGERESPONSE")
                        val dataList = surveyStore.toJsonObjectList(pageResponse)
                        for (y in dataList.indices) {
                            val dataObj = dataList[y]
                            val qType = dataObj.get("QUESTION_TYPE") as String
                            if (qType == "file_upload") {
                                var filePath = ""
                                // A file_upload ANSWER is either an array of rows, each holding
                                // its own ANSWER array of file objects, or a plain value with
                                // FILE_PATH on the question object itself. Both shapes are handled
                                // the same way.
                                if (dataObj.get("ANSWER") is JSONArray) {
                                    val rowArray = dataObj.getJSONArray("ANSWER")
                                    for (a in 0 until rowArray.length()) {
                                        val rowObj = rowArray.getJSONObject(a)
                                        val answerArr = rowObj.getJSONArray("ANSWER")
                                        for (b in 0 until answerArr.length()) {
                                            val ansObj = answerArr.getJSONObject(b)
                                            // Reset per file object, so a path from an earlier
                                            // object is never reused for one that has no
                                            // FILE_PATH.
                                            filePath = ""
                                            if (ansObj.has("FILE_PATH")) {
                                                filePath = ansObj.getString("FILE_PATH")
                                                ansObj.remove("FILE_PATH")
                                            }
                                            if (filePath != "" && File(filePath).exists()) {
                                                f = nextFreeFileIndex(s, f)
                                                val fileLocation = "hiddenfile[" + s + "][" + f + "]"
                                                val uploadFile = UploadFile(filePath, fileLocation)
                                                fileEntries.add(uploadFile)
                                                ansObj.put("fileLoc", fileLocation)
                                                f++
                                            }
                                        }
                                    }
                                } else {
                                    var filePath = ""
                                    if (dataObj.has("FILE_PATH")) {
                                        filePath = dataObj.getString("FILE_PATH")
                                        dataObj.remove("FILE_PATH")
                                    }
                                    if (filePath != "" && File(filePath).exists()) {
                                        f = nextFreeFileIndex(s, f)
                                        val fileLocation = "hiddenfile[" + s + "][" + f + "]"
                                        val uploadFile = UploadFile(filePath, fileLocation)
                                        fileEntries.add(uploadFile)
                                        dataObj.put("fileLoc", fileLocation)
                                        f++
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            print(ex)
        }
        return respDataArr
    }

    /**
     * Returns the date text in MM/dd/yyyy form. The input is returned unchanged when its pattern
     * is already MM/dd/yyyy or when it cannot be parsed with the pattern that DateUtils gives.
     */
    fun convertDateFormat(inputDate: String, inputFormat: String): String {
        DebugLog.logMessage("Input Date Format", inputFormat)
        DebugLog.logMessage("Input Date", inputDate)

        // Turns the survey's own format name into a SimpleDateFormat pattern; what it accepts is
        // defined in DateUtils.
        val inputDateFormat = DateUtils.toDatePattern(inputFormat)

        if (inputDateFormat == "MM/dd/yyyy") {
            return inputDate
        }
        // Locale.US keeps month and day names stable whatever the device locale is.
        val originalFormat = SimpleDateFormat(inputDateFormat, Locale.US)
        var date: Date? = null
        try {
            date = originalFormat.parse(inputDate)
        } catch (e: Exception) {
            // Fail silently
        }
        val finalFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        var formattedDate = inputDate
        if (date != null) {
            DebugLog.logMessage("Output Date", inputDate)
            formattedDate = finalFormat.format(date)
        }
        return formattedDate
    }

    /**
     * Each key must match a queued entry's fieldName, because first() throws on an empty match.
     * Only the first matching entry is handled per key.
     */
    fun deleteUploadedFiles(keysArr: ArrayList<String>) {
        keysArr.forEach { key ->
            val filteredKeyEntries = ArrayList<UploadFile>()
            fileEntries.forEach {
                if (it.fieldName == key) {
                    filteredKeyEntries.add(it)
                }
            }
            val fileObj = filteredKeyEntries.first()
            val path = Paths.get(fileObj.path)
            // Only paths containing the offline package name are deleted from disk; any other file
            // stays in place and is only dropped from the queue.
            if (fileObj.path.contains("com.zoho.survey.offline")) {
                Files.deleteIfExists(path)
            }
            val index = fileEntries.indexOf(fileObj)
            fileEntries.removeAt(index)
        }
    }

    /**
     * Copies up to batchSize responses from the front without removing them. The parameter shadows
     * the field; 0 or less gives an empty list, and a shorter list is copied whole.
     */
    fun getFirstResponses(batchSize: Int): ArrayList<JSONObject> {
        var i: Int = 1
        val firstResponses: ArrayList<JSONObject> = ArrayList<JSONObject>()
        for (respObj in responses) {
            if (i > batchSize) {
                break
            }
            firstResponses.add(respObj)
            ++i
        }
        return firstResponses
    }

    /**
     * Collects the fileLoc names of the first response only, in document order, or an empty list
     * when there are no responses. handleResponse calls it before dropping that response so its
     * files can be found.
     */
    fun getFileLocations(): ArrayList<String> {
        val surveyStore = SurveyStore()
        val locArr = ArrayList<String>()
        if (responses.isEmpty()) {
            return locArr
        }
        val obj = responses[0]
        if (obj.has("responseObj")) {
            val responseObj = obj.getJSONArray("responseObj")
            val repsObjList: ArrayList<JSONObject> = surveyStore.toJsonObjectList(responseObj)
            for (pageRer in repsObjList) {
                val pageResponse = pageRer.getJSONArray("PAGERESPONSE")
                val dataObjList: ArrayList<JSONObject> = surveyStore.toJsonObjectList(pageResponse)
                for (dataObj in dataObjList) {
                    val qType = dataObj.get("QUESTION_TYPE") as String
                    if (qType == "file_upload") {
                        if (dataObj.get("ANSWER") is JSONArray) {
                            val rowArray = dataObj.getJSONArray("ANSWER")
                            for (i in 0 until rowArray.length()) {
                                val rowObj = rowArray.getJSONObject(i)
                                val answerArr = rowObj.getJSONArray("ANSWER")
                                for (j in 0 until answerArr.length()) {
                                    val ansObj = answerArr.getJSONObject(j)
                                    if (ansObj.has("fileLoc")) {
                                        val fileLocation = ansObj.get("fileLoc") as String
                                        locArr.add(fileLocation)
                                    }
                                }
                            }
                        } else if (dataObj.has("fileLoc")) {
                            val fileLocation = dataObj.get("fileLoc") as String
                            locArr.add(fileLocation)
                        }
                    }
                }
            }
        }
        return locArr
    }

    // Returns how many responses fit in one request before the attached file count exceeds maxFileCount.
    fun findResponseLimit(jsonDataArr: ArrayList<JSONObject>): Int {
        // Counts FILE_PATH keys without checking that the files exist, so missing files still
        // count toward maxFileCount. Seeing any file_upload question also sets hasFileUploads.
        val surveyStore = SurveyStore()
        var i = 0
        for (s in 0 until jsonDataArr.size) {
            val obj = jsonDataArr[s]
            if (obj.has("responseObj")) {
                val responseObj = obj.getJSONArray("responseObj")
                val repsObjList: ArrayList<JSONObject> = surveyStore.toJsonObjectList(responseObj)
                for (pageRer in repsObjList) {
                    val pageResponse = pageRer.getJSONArray("PAGERESPONSE")
                    val dataObjList: ArrayList<JSONObject> = surveyStore.toJsonObjectList(pageResponse)
                    for (dataObj in dataObjList) {
                        val qType = dataObj.get("QUESTION_TYPE") as String
                        if (qType == "file_upload") {
                            hasFileUploads = true
                            if (dataObj.get("ANSWER") is JSONArray) {
                                val rowArray = dataObj.getJSONArray("ANSWER")
                                for (x in 0 until rowArray.length()) {
                                    val rowObj = rowArray.getJSONObject(x)
                                    val rowId = rowObj.get("ROW_ID") as String
                                    val answerArr = rowObj.getJSONArray("ANSWER")
                                    for (y in 0 until answerArr.length()) {
                                        val ansObj = answerArr.getJSONObject(y)
                                        if (ansObj.has("FILE_PATH")) {
                                            i++
                                            if (i > maxFileCount) {
                                                // Returning s leaves out the response whose file
                                                // went over the cap, so that response and all later
                                                // ones wait for the next request. For example, with
                                                // 10 files per response the count passes 25 inside
                                                // index 2, so 2 responses are sent. A first
                                                // response with more than 25 files goes alone.
                                                return maxOf(s, 1)
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (dataObj.has("FILE_PATH")) {
                                    i++
                                    if (i > maxFileCount) {
                                        return maxOf(s, 1)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The cap was never passed, so the whole batch fits, for example 3 when only 3 responses
        // were passed in.
        return jsonDataArr.size
    }

    /**
     * On the first failure uploadState goes to 1 and the current front batch is sent again at
     * once. On any later failure the delegate's queue moves on, the failure is logged with the
     * count still pending, IO work stops and the caller gets false.
     */
    fun handleFailure() {
        if (uploadState == 0) {
            uploadState = 1
            upload()
        } else {
            ZSurveyDelegate.getInstance().advanceTaskQueue(uniqueId)
            SurveyLogger.appendLog(ZSurveyDelegate.getInstance(), uniqueId, "response_upload_failed", responses.size)
            ioScope.cancel()
            mainScope.launch {
                callback.onResult(false)
            }
        }
    }

    /**
     * Reads the server's counts for the batch just sent. If either count is missing, or both are
     * 0, nothing is removed and handleFailure runs.
     */
    fun handleResponse(responseObject: JSONObject) {
        val formDataSender = ZSOfflineDataStorageManager(null, uniqueId, false)
        if (!responseObject.has("failedResponseCount") || !responseObject.has("updatedResponseCount")) {
            handleFailure()
        } else {
            if (responseObject.getInt("failedResponseCount") == 0 && responseObject.getInt("updatedResponseCount") == 0) {
                handleFailure()
                return
            }
            // At most 5 responses are treated as acknowledged. For example, updatedResponseCount 7
            // removes 5, and 2 removes 2.
            var successCount = if (responseObject.getInt("updatedResponseCount") < 5) {
                responseObject.getInt("updatedResponseCount")
            } else {
                5
            }
            if (responseObject.getInt("failedResponseCount") == 0) {
                // Per acknowledged response: removeResponse(0), delete that response's files, then drop
                // it from the front. Deletion reads responses[0], so this order matters.
                for (s in 0 until successCount) {
                    formDataSender.removeResponse(0)
                    if (hasFileUploads) {
                        deleteUploadedFiles(getFileLocations())
                    }
                    responses.removeAt(0)
                }
                // With notifyOnSuccess the run stops after this batch. Otherwise upload() sends
                // the next batch until getNumberOfResponses() reaches 0.
                if (notifyOnSuccess) {
                    mainScope.launch {
                        callback?.let {
                            ZSurveyDelegate.getInstance().recordAndAdvance(uniqueId)
                            it.onResult(true)
                        }
                    }
                    ioScope.cancel()
                } else {
                    upload()
                }
            } else if (responseObject.getInt("failedResponseCount") != 0) {
                // On a partial failure the acknowledged responses are still removed first, so the
                // retry in handleFailure starts from the first response not yet acknowledged.
                for (s in 0 until successCount) {
                    formDataSender.removeResponse(0)
                    if (hasFileUploads) {
                        deleteUploadedFiles(getFileLocations())
                    }
                    responses.removeAt(0)
                }
                handleFailure()
            } else {
                handleFailure()
            }
        }
    }

    /**
     * Lets a caller set the retry state directly; any value other than 0 means the next failure is
     * final.
     */
    fun setUploadState(states: Int) {
        uploadState = states
    }

    /**
     * Entry point: loading and the first upload run on the IO dispatcher. Later batches run from
     * the HTTP callback threads through handleResponse.
     */
    fun loadStoredResponses() {
        ioScope.launch {
            val formDataSender = ZSOfflineDataStorageManager(null, uniqueId, false)
            responses = formDataSender.getRespArrList()
            upload()
        }
    }

    /**
     * Rewrites each calendar_box ANSWER in place to MM/dd/yyyy. The flag is true once any calendar
     * question is seen, even if its text did not change, and the returned list is the same list
     * that was passed in.
     */
    fun convertCalendarAnswers(jsonArray: ArrayList<JSONObject>): Pair<ArrayList<JSONObject>, Boolean> {
        var answerChanged = false
        for (obj in jsonArray) {
            val responseObj = obj.getJSONArray("responseObj")
            for (i in 0 until responseObj.length()) {
                val rerObj = responseObj.getJSONObject(i)
                val pageResponse = rerObj.getJSONArray("PAGERESPONSE")
                for (j in 0 until pageResponse.length()) {
                    val pageObj = pageResponse.getJSONObject(j)
                    if (pageObj.optString("QUESTION_TYPE") == "calendar_box") {
                        val answer = pageObj.optString("ANSWER")
                        val dateFormat = pageObj.optString("FORMAT")
                        val formatedDate = convertDateFormat(answer, dateFormat)
                        pageObj.put("ANSWER", formatedDate)
                        answerChanged = true
                    }
                }
            }
        }
        return Pair(jsonArray, answerChanged)
    }

    /** The response body as JSON; a body that is not JSON goes to handleFailure and gives null. */
    private fun jsonOrFailure(result: String?): JSONObject? = try {
        // A null or malformed body throws JSONException and ends in handleFailure.
        JSONObject(result)
    } catch (e: JSONException) {
        handleFailure()
        null
    }

    fun upload() {
        // Progress is read from storage, not from the in-memory list, so the run ends when the
        // stored count reaches 0.
        val formDataSender = ZSOfflineDataStorageManager(null, uniqueId, false)
        val password = PreferenceManager.preferenceGetString(uniqueId + "_password", "")
        // With no stored password, nothing is sent and the caller gets failure on the main thread.
        if (password == "") {
            mainScope.launch {
                callback.onResult(false)
            }
            return
        }
        // Nothing left to send: the delegate records the run and moves on, the caller gets true,
        // and IO work stops.
        if (formDataSender.getNumberOfResponses() == 0) {
            mainScope.launch {
                callback?.let {
                    ZSurveyDelegate.getInstance().recordAndAdvance(uniqueId)
                    it.onResult(true)
                }
            }
            ioScope.cancel()
            return
        }
        val url = UrlBuilder.INSTANCE.getOfflineResponsesUrl(uniqueId)
        val params = hashMapOf("isBrowserNotSupportedForSignQuestion" to "false")
        val date = Date()
        // The cookie is set to expire one hour, that is 3600000 ms, from now.
        date.time = date.time + 3600000
        val formatDate = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US).format(date)
        val expires = "expires=$formatDate"
        val token = "offlinesurvey_$uniqueId=$password; $expires; path=/; domain=survey.example"
        if (responses != null) {
            // Starts with up to batchSize responses, then refetches only the first respLimit when
            // the file cap cuts the batch short. For example, a 5-response batch whose third
            // response passes 25 files is cut to 2.
            var batchData = getFirstResponses(batchSize)
            val respLimit = findResponseLimit(batchData)
            if (respLimit != batchSize) {
                batchData.clear()
                batchData = getFirstResponses(respLimit)
            }
            // Queues this batch's files and writes their fileLoc names into the JSON before it is
            // serialised below.
            val respDataArr = assignFileLocations(batchData)
            DebugLog.logMessage("Response object before date conversion",
                respDataArr.toString())
            val conversionResult = convertCalendarAnswers(respDataArr)
            DebugLog.logMessage("Response object after date conversion", conversionResult.toString())
            var responseData = respDataArr
            // Both branches give the same list, because convertCalendarAnswers changes it in
            // place.
            if (conversionResult.second) {
                responseData = conversionResult.first
            }
            // The whole batch goes as one JSON array text in the answers field.
            params["answers"] = responseData.toString()
            if (hasFileUploads) {
                val httpClientBuilder = OkHttpClient.Builder().apply {
                    // Multipart uploads get 500-minute timeouts, against 500 seconds for the plain
                    // form request, to allow for large files.
                    connectTimeout(500L, TimeUnit.MINUTES)
                    writeTimeout(500L, TimeUnit.MINUTES)
                    readTimeout(500L, TimeUnit.MINUTES)
                }
                val httpClient = httpClientBuilder.build()
                val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                fileEntries.forEach {
                    val fileName = it.fieldName
                    val filePath = it.path
                    val file = File(filePath)
                    requestBody.addFormDataPart(fileName, file.name,
                        RequestBody.create("*/*".toMediaTypeOrNull(), file))
                }
                for ((key, value) in params) {
                    requestBody.addFormDataPart(key, value)
                }
                val postRequestBody = requestBody.build()
                val request = Request.Builder().method("POST", postRequestBody).url(url)
                    .addHeader("Cookie", token).build()
                httpClient.newCall(request).enqueue(object: Callback {
                    public override fun onFailure(call: Call, e: IOException) {
                        handleFailure()
                    }

                    @Throws(IOException::class)
                    public override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        val result = body?.string()
                        // A body that is not JSON has already gone to handleFailure, so this
                        // callback stops here.
                        val json = jsonOrFailure(result) ?: return
                        if (json.has("errormessage")) {
                            // A reply carrying errormessage uses up the retry, so handleFailure
                            // reports failure at once instead of sending again.
                            uploadState = 1
                            handleFailure()
                        } else {
                            handleResponse(json)
                        }
                    }
                })
            } else {
                val httpClientBuilder = OkHttpClient.Builder().apply {
                    connectTimeout(500L, TimeUnit.SECONDS)
                    readTimeout(500L, TimeUnit.SECONDS)
                    writeTimeout(500L, TimeUnit.SECONDS)
                }
                val httpClient = httpClientBuilder.build()
                val postRequestBodyBuilder = FormBody.Builder()
                for ((key, value) in params) {
                    postRequestBodyBuilder.add(key, value)
                }
                val postRequestBody = postRequestBodyBuilder.build()
                val request = Request.Builder().url(url).method("POST", postRequestBody)
                    .header("Content-Type", "application/x-ww-form-urlencoded; charset=UTF-8")
                    .addHeader("Cookie", token).build()
                httpClient.newCall(request).enqueue(object: Callback {
                    public override fun onFailure(call: Call, e: IOException) {
                        handleFailure()
                    }

                    @Throws(IOException::class)
                    public override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        val result = body?.string()
                        val json = jsonOrFailure(result) ?: return
                        if (json.has("errormessage")) {
                            uploadState = 1
                            handleFailure()
                        } else {
                            // Logged only on this form path, with the count still pending before
                            // handleResponse removes any responses.
                            SurveyLogger.appendLog(ZSurveyDelegate.getInstance(),
                                uniqueId, "response_uploaded",
                                responses.size)
                            handleResponse(json)
                        }
                    }
                })
            }
        }
    }
}
