/*
 * Keeps offline survey responses as JSON text in string preferences, with one list under uniqueId
 * and a trash list under uniqueId plus "_trash". Each operation reads a whole list through
 * PreferenceManager, turns it into an ArrayList with ZSRespParser, changes it by position, and
 * writes it back whole with storeResponse. deleteResponse moves a response into trash,
 * restoreResponse moves it back, and trashResponse removes it from trash for good after deleting
 * its attached files. Saves of new or edited data first check free space, and in edit mode they
 * overwrite the slot at editIndex. Most exceptions are caught and dropped, so callers get 0, an
 * empty result or no change instead of an error.
 */
package com.zoho.survey.util.common

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.google.gson.Gson
import com.zoho.survey.util.custom.PreferenceManager
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZSOfflineDataStorageManager(context: Context?, uniqueId: String, isEditMode: Boolean, editIndex: Int = 0) : Serializable {
    var responseData: JSONArray = JSONArray()
    /**
     * Key of the main list; the trash list always uses this key with "_trash" appended.
     */
    var uniqueId: String = uniqueId
    var respParser: ZSRespParser = ZSRespParser()
    /**
     * Read only by getDataDirectory.
     */
    var context: Context? = null
    /**
     * When true, storeResponseData and storeEditResponseData overwrite the entry at editIndex
     * instead of appending.
     */
    var isEditMode: Boolean = false
    var editIndex: Int = 0

    init {
        this.context = context
        this.isEditMode = isEditMode
        this.editIndex = editIndex
    }

    /**
     * Parses the stored list and returns its size; a missing key reads as "" and gives 0, and
     * unparsable JSON is caught and also gives 0.
     */
    fun getNumberOfResponses() : Int {
        var respArr = ArrayList<JSONObject>()
        try {
            val savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
            }
        }catch (e : Exception) {
            return 0
        }

        return respArr.size
    }

    /**
     * Same count as getNumberOfResponses, but read from the trash key.
     */
    fun getNumberOfTrashedResponses() : Int {
        var respArr = ArrayList<JSONObject>()
        try {
            val savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
            }
        }catch (e : Exception) {
            return 0
        }

        return respArr.size
    }

    /**
     * Moves the response at index to the end of the trash list. The main list is saved before the
     * trash list is read, so these are two separate writes. If the main key is empty,
     * trashedResponse stays an empty JSONObject and that empty object is still appended to trash.
     */
    fun deleteResponse(index: Int) {
        var respArr = ArrayList<JSONObject>()
        var trashRespArr = ArrayList<JSONObject>()
        var trashedResponse = JSONObject()
        try {
            var savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
                // The object is kept before removeAt so it can be added to trash; an out-of-range
                // index throws here, before either write.
                trashedResponse = respArr.get(index)
                respArr.removeAt(index)
                storeResponse(respArr, uniqueId)
            }

            //SAVE FOR TRASHED RESPONSES
            savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                trashRespArr = respParser.getArrayListForJSONArr(savedArr)
            }
            trashRespArr.add(trashedResponse)
            storeResponse(trashRespArr, uniqueId+"_trash")

        }catch (e : Exception) {
        }
    }

    /**
     * Drops the entry outright without copying it to trash; a bad index throws inside the try, so
     * nothing is written.
     */
    fun removeResponse(index: Int) {
        var respArr = ArrayList<JSONObject>()
        try {
            val savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
                respArr.removeAt(index)

                storeResponse(respArr, uniqueId)
            }
        }catch (e : Exception) {
        }
    }

    /**
     * Reverse of deleteResponse, except the restored entry is appended rather than put back in its
     * old position. For example, with main [A,B] and trash [C], restoreResponse(0) leaves trash []
     * and main [A,B,C].
     */
    fun restoreResponse(index: Int) {
        var respArr = ArrayList<JSONObject>()
        var restoredResp = JSONObject()

        try {
            //REMOVE FROM TRASHED RESPONSES
            var savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                val trashRespArr = respParser.getArrayListForJSONArr(savedArr)

                restoredResp = trashRespArr.get(index)

                trashRespArr.removeAt(index)
                storeResponse(trashRespArr, uniqueId+"_trash")
            }

            //ADD TO NEW RESPONSES
            savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
            }
            respArr.add(restoredResp)
            storeResponse(respArr, uniqueId)


        }catch (e : Exception) {
        }
    }

    /**
     * Permanently deletes a trashed entry. Its files are deleted before it leaves the list, so if
     * checkForFileUploadQuestion throws, the entry stays in trash and the exception is swallowed.
     */
    fun trashResponse(index: Int) {
        try {
                val savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")
                if(savedResponses != "") {
                    val savedArr = JSONArray(savedResponses)
                    val trashRespArr = respParser.getArrayListForJSONArr(savedArr)

                    val resp =  trashRespArr.get(index)
                    //Delete file in file upload questions
                    checkForFileUploadQuestion(resp)

                    trashRespArr.removeAt(index)

                    storeResponse(trashRespArr, uniqueId+"_trash")
            }

        }catch (e : Exception) {
        }
    }

    /**
     * Walks responseObj pages, then each page's PAGERESPONSE entries, and deletes the local files
     * named by FILE_PATH on file_upload questions. A missing key throws JSONException.
     * Files.deleteIfExists skips files that are already gone but can throw IOException. Both
     * exceptions propagate to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    fun checkForFileUploadQuestion(responseData : JSONObject) {
        val respParser = ZSRespParser()

        val responseArr = responseData.getJSONArray("responseObj")
        for (i in 0 until responseArr.length()) {
            val responseObj = responseArr.getJSONObject(i)
            val pageRespArr = responseObj.getJSONArray("PAGERESPONSE")

            for (j in 0 until pageRespArr.length()) {
                val questionRespObj = pageRespArr.getJSONObject(j)
                // Throws ClassCastException if QUESTION_TYPE is not a string.
                val questionType = questionRespObj.get("QUESTION_TYPE") as String

                if (questionType == "file_upload") {

                    // An array ANSWER holds several answer objects, each with its own ANSWER array
                    // of attachments. Otherwise FILE_PATH sits on the question object itself, and
                    // nothing is deleted if it is absent.
                    if (questionRespObj.get("ANSWER") is JSONArray) {
                        //For multiple attachment question case
                        val answerArr = questionRespObj.getJSONArray("ANSWER")
                        for (ind in 0 until answerArr.length()) {
                            val ansObj = answerArr.getJSONObject(ind)
                            val valueArr = ansObj.getJSONArray("ANSWER")
                            for (y in 0 until valueArr.length()) {
                                val attachment = valueArr.getJSONObject(y)
                                if (attachment.has("FILE_PATH")) {
                                    val uri = attachment.getString("FILE_PATH")
                                    Files.deleteIfExists(Paths.get(uri))
                                }
                            }
                        }
                    } else if (questionRespObj.has("FILE_PATH")) {
                        val uri = questionRespObj.getString("FILE_PATH")
                        Files.deleteIfExists(Paths.get(uri))
                    }
                }
            }
        }
    }

    /**
     * Merges an edited response into the entry at editIndex. If nextPageId is exactly "", the
     * whole entry is replaced; a null nextPageId is not "", so it takes the page-merging path.
     */
    @Throws(JSONException::class)
    fun storeEditResponseData(responseData: JSONObject, nextPageId: String?, prevNavPageMarker: Int) {

        // With 100 KB or less free, the edit is dropped silently.
        if(!isMemoryAvailableForStorage()) return;

        var respArr = ArrayList<JSONObject>()
        try {
            val gson = Gson()

            val savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
            }
        }catch (e : Exception) {
            return
        }
        // These steps sit outside the try, so an editIndex past the end of the list or a missing
        // responseObj key throws to the caller.
        val index = editIndex
        val  responseObj = respArr.get(index)
        val oldPageRespList = responseObj.getJSONArray("responseObj")
        val newPageRespList = responseData.getJSONArray("responseObj")

        if (nextPageId == "") {
            respArr.removeAt(index)
            respArr.add(index, responseData)
        } else {
            if (prevNavPageMarker != -1) {
                // Navigated back with fewer or equal new pages: the first n old pages are
                // overwritten and later old pages are kept. For example, with 5 old pages and 3
                // new, pages 0–2 are replaced and 3–4 remain.
                if (oldPageRespList.length() >= newPageRespList.length()) {
                    for (i in 0..newPageRespList.length() - 1) {
                        val pageResp = responseData.getJSONArray("responseObj").get(i) as JSONObject
                        oldPageRespList.put(i, pageResp)
                    }
                    responseObj.remove("responseObj")
                    responseObj.put("responseObj", oldPageRespList)
                } else {
                    // The new list is longer, so its last page is dropped and the list is stored
                    // on the old object. getJSONArray returns the array held inside responseData,
                    // so the caller's object loses that page too. For example, 2 old pages and 3
                    // new leave 2 pages.
                    newPageRespList.remove(newPageRespList.length() - 1)
                    responseObj.put("responseObj", newPageRespList)
                }
                respArr.removeAt(index)
                respArr.add(index, responseObj)
            } else {
                // Only the last page (or the single page) is replaced
                var pageIndex = 0
                // pageIndex is the last new page, or 0 for a single page. For example, with 4 old
                // pages and 2 new, only old page 1 is replaced by new page 1.
                if (newPageRespList.length() != 1) {
                    pageIndex = newPageRespList.length() - 1
                }
                if(oldPageRespList.length() <= newPageRespList.length() && newPageRespList.length() != 1) {
                    respArr.removeAt(index)
                    respArr.add(index, responseData)
                }
                else {
                    var pageResp = responseObj.getJSONArray("responseObj").get(pageIndex) as JSONObject
                    pageResp = responseData.getJSONArray("responseObj").get(pageIndex) as JSONObject
                    oldPageRespList.put(pageIndex, pageResp)
                    responseObj.remove("responseObj")
                    responseObj.put("responseObj", oldPageRespList)
                    respArr.removeAt(index)
                    respArr.add(index, responseObj)
                }
            }
        }
        storeResponse(respArr, uniqueId)
    }
    /**
     * In edit mode this always writes the main list at editIndex, ignoring isNewResponse and
     * isTrashedResp. Otherwise it appends, and when isNewResponse is false it first drops the last
     * entry, so repeated saves of an in-progress response reuse its slot: [A,B] becomes [A,new].
     */
    fun storeResponseData(responseData: JSONObject, isNewResponse : Boolean, isTrashedResp : Boolean = false) {

        if(!isMemoryAvailableForStorage()) return;

        var respArr = ArrayList<JSONObject>()
        try {
            val gson = Gson()

            // The trash list is read only for a trashed save outside edit mode, matching the key
            // that is written below.
            val savedResponses = PreferenceManager.preferenceGetString(if (isTrashedResp && !isEditMode) uniqueId+"_trash" else uniqueId, "")
            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)
            }
        }catch (e : Exception) {
            return
        }

        if (isEditMode == true) {
            respArr.removeAt(editIndex)
            respArr.add(editIndex, responseData)
            storeResponse(respArr, uniqueId)
        } else {
            if (!isNewResponse) {
                // Throws NoSuchElementException outside the try when the list is empty.
                respArr.removeLast()
            }
            respArr.add(responseData)

            if(isTrashedResp == false) {
                storeResponse(respArr, uniqueId)
            }else{
                storeResponse(respArr, uniqueId+"_trash")
            }
        }
    }

    /**
     * ArrayList.toString wraps the JSONObject texts as "[{...}, {...}]", which is valid JSON array
     * text, so the list parses back with JSONArray. The key is overwritten whole, and a failed
     * write is silently ignored.
     */
    fun storeResponse(responseArr : ArrayList<JSONObject>, keyName : String){
        try {
            PreferenceManager.preferencePutString(keyName, responseArr.toString())

        }catch (e : Exception) {

        }
    }

    /**
     * Returns a freshly parsed list, so changes to it reach storage only through storeResponse.
     * Missing or corrupt data yields an empty list.
     */
    fun getRespArrList(isTrashedResp : Boolean = false) : ArrayList<JSONObject> {

        var respArr = ArrayList<JSONObject>()
        try {
            val gson = Gson()

            var savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(isTrashedResp == true) savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")

            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                respArr = respParser.getArrayListForJSONArr(savedArr)

            }
        }catch (e : Exception) {
        }
        return respArr
    }

    /**
     * Returns the stored object at respIndex, or a new empty JSONObject when the key is empty, the
     * index is out of range or parsing fails.
     */
    fun retrieveResponseAtIndex(respIndex : Int, isTrashed : Boolean) : JSONObject {
        val responseObj = JSONObject()
        try {
            val gson = Gson()

            var savedResponses = PreferenceManager.preferenceGetString(uniqueId, "")
            if(isTrashed == true) savedResponses = PreferenceManager.preferenceGetString(uniqueId+"_trash", "")

            if(savedResponses != "") {
                val savedArr = JSONArray(savedResponses)
                val respArr = respParser.getArrayListForJSONArr(savedArr)
                val individualResponse = respArr.get((respIndex))
                return individualResponse
            }
            else {
                return responseObj
            }
        }catch (e : Exception) {
        }
        return responseObj
    }

    fun isFileExists(path : String) : Boolean {
        val file = File(path)

        if(file.exists()) {
            return true
        }
        else {
            return false
        }
    }

    /**
     * Free bytes on the data partition are block size times available blocks, and more than 100 KB
     * must be free. For example, 20 free blocks of 4096 bytes is 81920 bytes, or 80 KB, so this
     * returns false.
     */
    fun isMemoryAvailableForStorage() : Boolean {
        val stat = StatFs(Environment.getDataDirectory().getPath())
        val bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
        val AvailableMemoryInKB =  bytesAvailable / 1024
        if(AvailableMemoryInKB > 100) {
            return true
        }else return false

    }

    /**
     * Returns the app's data directory path. With a null context the ?. chain gives null, and
     * toString turns that into the text "null".
     */
    fun getDataDirectory(isTrashed : Boolean) : String {
        val storagePath = context?.getApplicationInfo()?.dataDir
        val folderPath = storagePath.toString()

        return folderPath
    }

}
