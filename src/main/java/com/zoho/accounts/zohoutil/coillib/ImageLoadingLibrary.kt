package com.zoho.accounts.zohoutil.coillib

import F2.f_2
import F2.i_2
import F2.q_2
import I2.c_2
import U0.b_2
import u2.a_2
import u2.e_2

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import com.zoho.accounts.zohoaccounts.ProfileCropActivity
import com.zoho.accounts.zohoutil.ImageUtilConfig

import java.io.ByteArrayOutputStream

class ImageLoadingLibrary {
    /**
     * Holds the URI of the image to be cropped between launching an activity and handling its
     * result. Callers can read it, but only this class sets it.
     */
    var imageUri: Uri? = null
        private set

    private fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        // Headers are added one entry at a time after the base request is built.
        return getImageRequestBuilder(header, getImageRequestBuilder(context, img, photoFetchCallback))
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, transformation: c_2, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, header, photoFetchCallback)
        imageRequestBuilder.z(transformation)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, trans: c_2, trans1: c_2, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, header, photoFetchCallback)
        imageRequestBuilder.z(trans, trans1)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, width: Int, height: Int, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, header, photoFetchCallback)
        imageRequestBuilder.t(width, height)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, duration: Int, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, header, photoFetchCallback)
        // The duration is passed on unchanged; the public overloads document it as milliseconds.
        imageRequestBuilder.c(duration)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, transformation: c_2, photoFetchCallback: PhotoFetchCallback, cacheName: String, forceFetch: Boolean): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, header, photoFetchCallback, cacheName, transformation, forceFetch)
        imageRequestBuilder.z(transformation)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, header: HashMap<String, String>, photoFetchCallback: PhotoFetchCallback, cacheName: String, transformation: c_2?, forceFetch: Boolean): i_2.a_2 {
        return getImageRequestBuilder(header, getImageRequestBuilder(context, img, photoFetchCallback, cacheName, transformation, forceFetch))
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, transformation: c_2, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, photoFetchCallback)
        imageRequestBuilder.z(transformation)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, trans: c_2, trans1: c_2, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, photoFetchCallback)
        imageRequestBuilder.z(trans, trans1)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, width: Int, height: Int, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, photoFetchCallback)
        imageRequestBuilder.t(width, height)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, duration: Int, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        val imageRequestBuilder = getImageRequestBuilder(context, img, photoFetchCallback)
        imageRequestBuilder.c(duration)
        return imageRequestBuilder
    }

    private  fun getImageRequestBuilder(context: Context, img: ImageData, photoFetchCallback: PhotoFetchCallback): i_2.a_2 {
        // Memory, disk and network cache policies are read from ImageUtilConfig when the request
        // is built. Changing them there affects only requests built afterwards.
        return i_2.a_2(context).d(img.imageUrl)
            .m(ImageUtilConfig.instance.memoryCachePolicy)
            .g(ImageUtilConfig.instance.diskCachePolicy)
            .n(ImageUtilConfig.instance.networkCachePolicy)
            .l(img.imageUrl)
            .f(img.imageUrl)
            .j(object : i_2.b_2 {
                override fun onCancel(request: i_2) {
                    super.onCancel(request)
                }

                // Load failures map to PHOTO_FETCH_FAILED, with the library's throwable as the
                // trace. Cancel, start and success only defer to the defaults; the bitmap is
                // delivered by the target below.
                override fun onError(request: i_2, result: f_2) {
                    super.onError(request, result)
                    val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
                    errors.trace = result.c()
                    photoFetchCallback.photoFetchFailed(errors)
                }

                override fun onStart(request: i_2) {
                    super.onStart(request)
                }

                override fun onSuccess(request: i_2, result: q_2) {
                    super.onSuccess(request, result)
                }
            })
            .w(object : H2.c_2 {
                override fun onError(error: Drawable?) {
                }

                override fun onStart(placeholder: Drawable?) {
                }

                override fun onSuccess(result: Drawable) {
                    // The result is delivered with isProfileChanged false. The cast assumes the
                    // decoded drawable is a BitmapDrawable, and any other drawable type throws
                    // here.
                    photoFetchCallback.photoFetchComplete((result as BitmapDrawable).bitmap, false)
                }
            })
    }

    /**
     * The two branches differ only in whether the transformation is attached. Both key the request
     * on cacheName instead of the URL and pass forceFetch through as isProfileChanged.
     */
    private  fun getImageRequestBuilder(context: Context, img: ImageData, photoFetchCallback: PhotoFetchCallback, cacheName: String, transformation: c_2?, forceFetch: Boolean): i_2.a_2 {
        val imageRequestBuilder: i_2.a_2
        if (transformation != null) {
            imageRequestBuilder = i_2.a_2(context).d(img.imageUrl)
                .z(transformation)
                .m(ImageUtilConfig.instance.memoryCachePolicy)
                .g(ImageUtilConfig.instance.diskCachePolicy)
                .n(ImageUtilConfig.instance.networkCachePolicy)
                .l(cacheName)
                .f(cacheName)
                .j(object : i_2.b_2 {
                    override fun onCancel(request: i_2) {
                        super.onCancel(request)
                    }

                    override fun onError(request: i_2, result: f_2) {
                        super.onError(request, result)
                        val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
                        errors.trace = result.c()
                        photoFetchCallback.photoFetchFailed(errors)
                    }

                    override fun onStart(request: i_2) {
                        super.onStart(request)
                    }

                    override fun onSuccess(request: i_2, result: q_2) {
                        super.onSuccess(request, result)
                    }
                })
                .w(object : H2.c_2 {
                    override fun onError(error: Drawable?) {
                    }

                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        photoFetchCallback.photoFetchComplete((result as BitmapDrawable).bitmap, forceFetch)
                    }
                })
        } else {
            imageRequestBuilder = i_2.a_2(context).d(img.imageUrl)
                .m(ImageUtilConfig.instance.memoryCachePolicy)
                .g(ImageUtilConfig.instance.diskCachePolicy)
                .n(ImageUtilConfig.instance.networkCachePolicy)
                .l(cacheName)
                .f(cacheName)
                .j(object : i_2.b_2 {
                    override fun onCancel(request: i_2) {
                        super.onCancel(request)
                    }

                    override fun onError(request: i_2, result: f_2) {
                        super.onError(request, result)
                        val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
                        errors.trace = result.c()
                        photoFetchCallback.photoFetchFailed(errors)
                    }

                    override fun onStart(request: i_2) {
                        super.onStart(request)
                    }

                    override fun onSuccess(request: i_2, result: q_2) {
                        super.onSuccess(request, result)
                    }
                })
                .w(object : H2.c_2 {
                    override fun onError(error: Drawable?) {
                    }

                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        photoFetchCallback.photoFetchComplete((result as BitmapDrawable).bitmap, forceFetch)
                    }
                })
        }
        return imageRequestBuilder
    }

    /**
     * Every header entry is added to the same builder, which is then returned. An empty map leaves
     * the request unchanged.
     */
    private  fun getImageRequestBuilder(header: HashMap<String, String>, imageBuilder: i_2.a_2): i_2.a_2 {
        for((key, value) in header){
            imageBuilder.a(key, value)
        }
        return imageBuilder
    }

    private fun getImageUri(context: Context): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "sso-profile-picture.jpg")
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera")
        // This inserts an empty image row in external storage and returns its URI, or null if the
        // provider refuses. Each call adds a new row with the same title.
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun choosePhotoFromGallery(activity: Activity, photoFetchCallback: PhotoFetchCallback) {
        try {
            val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The pick result is routed back through handleActivityResult under 8003. A launch
            // failure, such as no activity handling the pick, is reported as PHOTO_FETCH_FAILED.
            activity.startActivityForResult(photoPickerIntent, 8003)
        } catch (e: Exception) {
            val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
            errors.trace = e
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    private fun getCroppedImage(photoFetchCallback: PhotoFetchCallback) {
        // The crop screen leaves its output in the shared config, not in the result intent. Null
        // there is reported as a fetch failure. isProfileChanged is always false on this path.
        val croppedImage = ImageUtilConfig.instance.image
        if(croppedImage != null) {
            photoFetchCallback.photoFetchComplete(croppedImage, false)
        } else {
            val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
            errors.trace = Exception(errors.name)
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    private fun load(context: Context, imageRequest: i_2.a_2) {
        // A new loader is built on every call, so nothing set on the previous loader carries over
        // to this request.
        val loader = e_2.a_2(context)
            .c(false)
            .b()

        // the loader also becomes the shared one that clearCache works on
        a_2.c(loader)
        val request = imageRequest.b()
        loader.b(request)
    }

    private fun performCrop(context: Context, uri: Uri?, requestCode: Int, photoFetchCallback: PhotoFetchCallback) {
        if (uri != null) {
            // The result comes back under requestCode (8002 or 8004). For that reason context has
            // to be an Activity, and any other Context fails the cast below.
            val cropIntent = Intent(context, ProfileCropActivity::class.java)
            cropIntent.putExtra("imageUrl", uri.toString())
            (context as Activity).startActivityForResult(cropIntent, requestCode)
        } else {
            val errors = ImageErrorCodes.PHOTO_URL_FAILED
            errors.trace = Exception(errors.name)
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    private fun takePhotoFromCamera(activity: Activity, photoFetchCallback: PhotoFetchCallback) {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // This is stored before launch because the camera writes into this MediaStore row and
            // handleActivityResult crops it on 8001. If the insert returned null, the later crop
            // reports PHOTO_URL_FAILED.
            imageUri = getImageUri(activity)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            activity.startActivityForResult(takePictureIntent, 8001)
        } catch (e: Exception) {
            val errors = ImageErrorCodes.PHOTO_FETCH_FAILED
            errors.trace = e
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission and returns false, and the answer arrives in handleRequestPermissionResult under
     * the same requestCode.
     */
    fun checkPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        if (V0.a_2.a(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        b_2.u(activity, arrayOf(permission), requestCode)
        return false
    }

    /**
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, photoFetchCallback)
        load(context, imageRequest)
    }

    fun clearCache(context: Context) {
        val loader = a_2.a(context)
        // Each cache is cleared in its own try block, so a failure on one still lets the other be
        // cleared. Errors are dropped and the caller gets no signal.
        try {
            loader.c()?.clear()
        } catch (_: Exception) {

        }
        try {
            loader.a()?.clear()
        } catch (_: Exception) {

        }
    }

    /**
     * This removes only the entries stored under exactly this key from both caches. A key that
     * differs in any character leaves the cached image in place.
     */
    fun clearCache(context: Context, urlWithZuid: String) {
        val loader = a_2.a(context)
        try {
            loader.a()?.remove(urlWithZuid)
        } catch (_: Exception) {
        }
        try {
            loader.c()?.c(D2.c_2.b_2(urlWithZuid))
        } catch (_: Exception) {
        }
    }

    /**
     *
     * @param header        This object holds the necessary http headers if required
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, header, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param width         desired width
     * @param height        desired height
     * @param header        This object holds the necessary http headers if required
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, width: Int, height: Int, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, header, width, height, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param width         desired width
     * @param height        desired height
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, width: Int, height: Int, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, width, height, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param header        This object holds the necessary http headers if required
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param transformation    This Object has the necessary information on desired modification of an image input at Skiaâ€™s Bitmap level.
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, transformation: c_2, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, header, transformation, photoFetchCallback)
        imageRequest.z(transformation)
        load(context, imageRequest)
    }

    /**
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param transformation    This Object has the necessary information on desired modification of an image input at Skiaâ€™s Bitmap level.
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, transformation: c_2, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, transformation, photoFetchCallback)
        imageRequest.z(transformation)
        load(context, imageRequest)
    }

    /**
     * @param duration      time in milliseconds
     * @param header        This object holds the necessary http headers if required
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, duration: Int, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, header, duration, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param duration      time in milliseconds
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, duration: Int, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, duration, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param header                This object holds the necessary http headers if required
     * @param img                   This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param trans                 This Object has the necessary information on desired modification of an image input at Skiaâ€™s Bitmap level.
     * @param photoFetchCallback           Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, trans: c_2, trans1: c_2, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, header, trans, trans1, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param img                   This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param trans                 This Object has the necessary information on desired modification of an image input at Skiaâ€™s Bitmap level.
     * @param photoFetchCallback           Interface object
     */
    fun getImage(context: Context, img: ImageData, trans: c_2, trans1: c_2, photoFetchCallback: PhotoFetchCallback) {
        val imageRequest = getImageRequestBuilder(context, img, trans, trans1, photoFetchCallback)
        load(context, imageRequest)
    }

    /**
     * @param header        This object holds the necessary http headers if required
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param trans         This Object has the necessary information on desired modification of an image input at Skiaâ€™s Bitmap level.
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, trans: c_2, photoFetchCallback: PhotoFetchCallback, cacheName: String, forceFetch: Boolean) {
        val imageRequest = getImageRequestBuilder(context, img, header, trans, photoFetchCallback, cacheName, forceFetch)
        load(context, imageRequest)
    }

    /**
     * @param img           This class holds the necessary information like ImageUrl and ThumbnailUrl
     * @param photoFetchCallback   Interface object
     */
    fun getImage(context: Context, img: ImageData, header: java.util.HashMap<String, String>, photoFetchCallback: PhotoFetchCallback, cacheName: String, forceFetch: Boolean) {
        val imageRequest = getImageRequestBuilder(context, img, header, photoFetchCallback, cacheName, null, forceFetch)
        load(context, imageRequest)
    }

    fun takePhoto(activity: Activity,photoFetchCallback: PhotoFetchCallback) {
        // 8001 serves as both the permission request code and the camera activity code. If the
        // permission still has to be granted, the flow resumes in handleRequestPermissionResult
        // instead of here.
        if (checkPermission(activity, 8001, Manifest.permission.CAMERA)) {
            takePhotoFromCamera(activity,photoFetchCallback)
        }
    }


    fun chooseFromGallery(activity: Activity, photoFetchCallback: PhotoFetchCallback) {
        choosePhotoFromGallery(activity, photoFetchCallback)
    }

    fun getByteArray(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        // A null bitmap leaves the stream empty, so only the encoding of zero bytes is returned.
        // Otherwise the bitmap is compressed as JPEG at quality 50.
        if (null != bitmap) bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. For example, 3
        // input bytes become 4 characters plus a newline.
        return Base64.encode(stream.toByteArray(), Base64.DEFAULT)
    }

    fun getFilePathForGalleryImage(uri: Uri?, activity: Activity): String {
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor =
            activity.managedQuery(uri, filePathColumn, null, null, null)
        // Only the DATA column of the first row is read, and this lookup throws if the provider
        // does not expose DATA.
        val columnIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(columnIndex)
    }

    // 8001: camera capture, 8003: gallery pick, 8002 / 8004: crop of the captured / picked image
    fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?, photoFetchCallback: PhotoFetchCallback) {
        // A camera capture (8001) is cropped from the imageUri saved when the camera was launched,
        // so the same instance must receive this result. A gallery pick (8003) takes its URI from
        // the returned intent. Both crops report back under 8002 / 8004, and their bitmap is then
        // read from the shared config.
        if (requestCode == 8001 && resultCode == Activity.RESULT_OK) {
            performCrop(context, imageUri, 8002, photoFetchCallback)
        } else if (requestCode == 8003 && resultCode == Activity.RESULT_OK) {
            // The picked image's URI replaces any earlier value of imageUri before cropping.
            imageUri = data?.data as Uri
            performCrop(context, imageUri, 8004, photoFetchCallback)
        } else if ((requestCode == 8002 || requestCode == 8004) && resultCode == Activity.RESULT_OK) {
            getCroppedImage(photoFetchCallback)
        } else {
            // Every other combination lands here. That includes a cancelled camera, pick or crop,
            // and any request code this class did not start, so only results for 8001 to 8004
            // should be forwarded.
            val errors = ImageErrorCodes.PHOTO_UNSELECTED
            errors.trace =  Exception(errors.name)
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    fun handleRequestPermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray, photoFetchCallback: PhotoFetchCallback) {
        // 8001 is the code takePhoto passes to checkPermission, so a grant resumes the camera
        // launch that was held back. Only grantResults[0] is read, matching the single permission
        // that was requested; an empty result counts as a denial.
        if (requestCode == 8001 && (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)) {
            takePhotoFromCamera(activity, photoFetchCallback)
        } else if (requestCode == 8001 && (grantResults.getOrNull(0) != PackageManager.PERMISSION_GRANTED)) {
            val errors = ImageErrorCodes.PERMISSION_FAILED_FOR_CAMERA
            errors.trace =  Exception(errors.name)
            photoFetchCallback.photoFetchFailed(errors)
        } else if (requestCode == 8003 && (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)) {
            choosePhotoFromGallery(activity, photoFetchCallback)
        } else {
            // A denial under 8003, and any code other than 8001 / 8003, is reported as a storage
            // permission failure.
            val errors = ImageErrorCodes.PERMISSION_FAILED_FOR_STORAGE
            errors.trace = Exception(errors.name)
            photoFetchCallback.photoFetchFailed(errors)
        }
    }

    /**
     * isProfileChanged is false for plain getImage loads and for cropped results. On the cacheName
     * overloads it carries forceFetch.
     */
    interface PhotoFetchCallback {
        /**
         *
         * @param photo        Drawable object
         */
        fun photoFetchInitiated(photo: Drawable)

        /**
         *
         * @param bitmap  Bitmap object
         */
        fun photoFetchComplete(bitmap: Bitmap, isProfileChanged: Boolean)

        /**
         *
         * @param error     ImageErrorCodes object
         */
        fun photoFetchFailed(error: ImageErrorCodes)
    }
}
