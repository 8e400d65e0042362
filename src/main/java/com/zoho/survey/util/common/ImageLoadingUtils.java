/*
 * Loads images and GIFs into ImageViews through Glide from local paths, content URIs or remote
 * URLs, and converts bitmaps and streams to byte arrays. The setBitmapImage and setGifImage entry
 * points pick the route from the URL prefix: file:, content: or / goes to the local loaders,
 * anything else goes to the remote loaders, and an empty URL shows the error resource directly.
 * Local loads build a Glide request at once. Remote loads first wait for an access token from
 * ApiUtils.getAccessToken, attach headers to a GlideUrl, and then post the into() call to the UI
 * thread. Every route applies the same option rules: -1 means no placeholder or error resource,
 * protected images bypass Glide's memory and disk caches, and a size override applies only when
 * both dimensions are positive. Exceptions are logged and swallowed, so failures appear as log
 * entries or, where a callback is given, as GenericAPICallback.onError.
 */
package com.zoho.survey.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.Callback.GenericAPICallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageLoadingUtils {

    public static void setBitmapImage(Activity activity, String imgUrl, ImageView imageView, int errorImage, int placeHolder, GenericAPICallback callback, boolean isProtected) {
        try{
            if (imgUrl != null && imgUrl.length() > 0) {
                if (imgUrl.startsWith("file:") || imgUrl.startsWith("content:") || imgUrl.startsWith("/")) {
                    imgUrl = imgUrl.replace("file://", "");
                    loadGlideLocalImage(activity, imgUrl, imageView, placeHolder, errorImage, callback, isProtected);
                } else {
                    loadGlideImage(activity, imgUrl, imageView, placeHolder, errorImage, callback, isProtected);
                }
            } else {
                // -1 is the sentinel for no error image, in which case the view is left untouched.
                if (errorImage != -1) {
                    Bitmap btmap = BitmapFactory.decodeResource(activity.getResources(), errorImage);
                    imageView.setImageBitmap(btmap);
                }
            }
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Same routing as the overload above, but forwards height and width so the request is resized
     * when both are positive.
     */
    public static void setBitmapImage(Activity activity, String imgUrl, ImageView imageView, int errorImage, int placeHolder, int height, int width, GenericAPICallback callback, boolean isProtected) {
        try{
            if (imgUrl != null && imgUrl.length() > 0) {
                if (imgUrl.startsWith("file:") || imgUrl.startsWith("content:") || imgUrl.startsWith("/")) {
                    imgUrl = imgUrl.replace("file://", "");
                    loadGlideLocalImage(activity, imgUrl, imageView, placeHolder, errorImage,height, width,callback, isProtected);
                } else {
                    loadGlideImage(activity, imgUrl, imageView, placeHolder, errorImage,height,width,callback, isProtected);
                }
            } else {
                if (errorImage != -1) {
                    Bitmap btmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), errorImage);
                    imageView.setImageBitmap(btmap);
                }
            }
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * GIF counterpart of setBitmapImage; it takes no callback, so the caller gets no success or
     * failure signal.
     */
    public static void setGifImage(Activity activity, String imgUrl, ImageView imageView, int errorImage, int placeHolder, boolean isProtected) {
        try{
            if (imgUrl != null && imgUrl.length() > 0) {
                if (imgUrl.startsWith("file:") || imgUrl.startsWith("content:") || imgUrl.startsWith("/")) {
                    imgUrl = imgUrl.replace("file://", "").replace("content://", "");
                    loadGlideLocalGIF(activity, imgUrl, imageView, placeHolder, errorImage, isProtected);
                } else {
                    loadGlideGIF(activity, imgUrl, imageView, placeHolder, errorImage, isProtected);
                }
            } else {
                if (errorImage != -1) {
                    Bitmap btmap = BitmapFactory.decodeResource(activity.getResources(), errorImage);
                    imageView.setImageBitmap(btmap);
                }
            }
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Loads a local file or content URI as a Bitmap with no size override (-1, -1). onError comes
     * from the listener and onSuccess from the target.
     */
    public static void loadGlideLocalImage(final Activity activity, String imgUrl, final ImageView imageView, int placeHolder, final int errorImage, final GenericAPICallback callback, boolean isProtected) {
        try{
            RequestListener listener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError();
                    }
                    // Returning false lets Glide carry on to the target, which shows the error
                    // drawable if one was set.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        // The bitmap is set here and again in the target below; only the target
                        // raises onSuccess.
                        imageView.setImageBitmap(resource);
                        imageView.invalidate();
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                    // false passes the resource on to the target's onResourceReady; true would
                    // stop delivery here and onSuccess would never fire.
                    return false;
                }
            };

            BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // super lets BitmapImageViewTarget apply the bitmap before the explicit set
                    // and the callback.
                    super.onResourceReady(resource, transition);
                    try {
                        imageView.setImageBitmap(resource);
                        imageView.invalidate();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            };

            // getRequestBuilderLocal returns null when the activity is finishing or building
            // fails. The next call then throws and the catch logs it, so nothing loads and no
            // callback fires.
            RequestBuilder<Bitmap> requestBuilder = getRequestBuilderLocal(activity, imgUrl,placeHolder, errorImage, isProtected, -1,-1);
            requestBuilder.listener(listener).into(target);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Same as the overload above, but with a size override that needs both values above zero. For
     * example, 300 by 0 skips the override and Glide sizes from the view.
     */
    public static void loadGlideLocalImage(final Activity activity, String imgUrl, final ImageView imageView, int placeHolder, final int errorImage, int height, int width, final GenericAPICallback callback, boolean isProtected) {
        try{
            RequestListener listener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        imageView.setImageBitmap(resource);
                        imageView.invalidate();
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                    return false;
                }
            };

            BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    try {
                        imageView.setImageBitmap(resource);
                        imageView.invalidate();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            };

            // Width is passed before height, matching getRequestBuilderLocal's parameters, even
            // though this method receives height first.
            RequestBuilder<Bitmap> requestBuilder = getRequestBuilderLocal(activity, imgUrl,placeHolder, errorImage, isProtected, width, height);
            requestBuilder.listener(listener).into(target);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Builds, but does not start, a Bitmap request for a local path or content URI. Returns null
     * when the activity is finishing or an exception is caught.
     */
    public static RequestBuilder<Bitmap> getRequestBuilderLocal(Activity activity, String imageUrl, int placeholder, int errorDrawable, boolean isProtected, int width, int height) {
        RequestBuilder<Bitmap> requestBuilder = null;
        try{
            // For a null imageUrl, getGlideLocalUrl logs the exception and returns null.
            File cacheKey = getGlideLocalUrl(activity, imageUrl);
            RequestOptions requestOptions = new RequestOptions();
            // Protected images are neither written to Glide's disk cache nor reused from memory.
            // Other images cache both the source data and the decoded result
            // (DiskCacheStrategy.ALL).
            if(isProtected){
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(isProtected);
            }
            else{
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // -1 means no placeholder; any other value goes to Glide as a drawable resource id.
            if(placeholder != -1){
                requestOptions.placeholder(placeholder);
            }
            if(errorDrawable != -1){
                requestOptions.error(errorDrawable);
            }

            if 	(width > 0 && height > 0){
                requestOptions.override(width, height);
            }

            if 	(!activity.isFinishing()){
                // content: strings are parsed into a Uri, which Glide resolves through the content
                // resolver; every other string is loaded as a File.
                requestBuilder = Glide.with(activity).asBitmap().load(imageUrl != null && imageUrl.startsWith("content:") ? (Object) Uri.parse(imageUrl) : cacheKey).apply(requestOptions);
            }

        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return requestBuilder;
    }


    /**
     * Remote bitmap loader. Nothing is built until ApiUtils.getAccessToken delivers a token, so
     * the load starts asynchronously and this method returns at once. The listener and target are
     * handed unchanged to into().
     */
    public static void getRequestBuilder(final Activity activity, final String imageUrl, final int placeholder, final int errorDrawable, final boolean isProtected, final int width, final int height, final RequestListener listener, final Target target) {
        try {
            // Created before the fetch and captured by the callback, where the headers are added.
            final LazyHeaders.Builder builder = new LazyHeaders.Builder();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onAppLoggedOut() {

                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {

                }

                @Override
                public void onTokenFetched(IAMToken token) {
                    try {
                        // The OAuth token is attached only to URLs that checkForValidDomain
                        // accepts; other hosts get only the User-agent header.
                        if (ApiUtils.checkForValidDomain(imageUrl)) {
                            builder.addHeader("Authorization", "Zoho-oauthtoken " + token.getToken());
                        }
                        builder.addHeader("User-agent", ApiUtils.getUserAgent(activity));
                        LazyHeaders lazyHeaders = builder.build();
                        // GlideUrl sends the headers with the request, while Glide's cache key
                        // comes from the URL string alone.
                        GlideUrl glideUrl = new GlideUrl(imageUrl, lazyHeaders);
                        final RequestOptions requestOptions = new RequestOptions();
                        // dontAnimate drops Glide's transition, so the bitmap replaces the
                        // placeholder at once.
                        requestOptions.dontAnimate();
                        if (isProtected) {
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(isProtected);
                        } else {
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                        }
                        if(placeholder != -1){
                            requestOptions.placeholder(placeholder);
                        }
                        if(errorDrawable != -1){
                            requestOptions.error(errorDrawable);
                        }
                        if (width > 0 && height > 0) {
                            requestOptions.override(width, height);
                        }
                        if 	(!activity.isFinishing()) {
                            // FIT_CENTER downsampling decodes large images near the target size
                            // and keeps the aspect ratio.
                            requestOptions.downsample(DownsampleStrategy.FIT_CENTER);
                            final RequestBuilder requestBuilder = Glide.with(activity).asBitmap().load(glideUrl).apply(requestOptions);
                            // Glide requires into() on the main thread, so the start is posted
                            // there whichever thread delivered the token.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        requestBuilder.listener(listener).into(target);
                                    } catch (Exception e) {
                                        LoggerUtil.logException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Local GIF counterpart of getRequestBuilderLocal. It has no size override and no content-URI
     * branch, so the string is loaded as a File, and it returns null when the activity is
     * finishing.
     */
    public static RequestBuilder<GifDrawable> getRequestBuilderForGIFLocal(Activity activity, String imageUrl, int placeholder, int errorDrawable, boolean isProtected) {
        RequestBuilder<GifDrawable> requestBuilder = null;
        try{
            File cacheKey = getGlideLocalUrl(activity, imageUrl);
            RequestOptions requestOptions = new RequestOptions();
            if(isProtected){
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(isProtected);
            }
            else{
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            if(placeholder != -1){
                requestOptions.placeholder(placeholder);
            }
            if(errorDrawable != -1){
                requestOptions.error(errorDrawable);
            }
            if 	(!activity.isFinishing()){
                requestBuilder = Glide.with(activity).asGif().load(cacheKey).apply(requestOptions);
            }
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return requestBuilder;
    }

    /**
     * Remote GIF loader. After the token arrives, headers are added as in getRequestBuilder, and
     * the whole request, options included, is built and started on the UI thread.
     */
    public static RequestBuilder getRequestBuilderForGIF(final Activity activity, final String imageUrl, final int placeholder, final int errorDrawable, final boolean isProtected, final Target target) {
        RequestBuilder requestBuilder = null;
        try{
            final LazyHeaders.Builder builder = new LazyHeaders.Builder();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onAppLoggedOut() {

                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {

                }

                @Override
                public void onTokenFetched(IAMToken token) {
                    try {
                        if (ApiUtils.checkForValidDomain(imageUrl)) {
                            builder.addHeader("Authorization", "Zoho-oauthtoken " + token.getToken());
                        }
                        builder.addHeader("User-agent", ApiUtils.getUserAgent(activity));
                        LazyHeaders lazyHeaders = builder.build();
                        final GlideUrl glideUrl = new GlideUrl(imageUrl, lazyHeaders);
                        // Options and the finishing check run inside the posted runnable, so an
                        // activity that finishes between the token fetch and this run is skipped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    RequestOptions requestOptions = new RequestOptions();
                                    if (isProtected) {
                                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(isProtected);
                                    } else {
                                        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                                    }
                                    if (placeholder != -1) {
                                        requestOptions.placeholder(placeholder);
                                    }
                                    if (errorDrawable != -1) {
                                        requestOptions.error(errorDrawable);
                                    }
                                    if (!activity.isFinishing()) {
                                        Glide.with(activity).asGif().load(glideUrl).apply(requestOptions).into(target);
                                    }
                                } catch (Exception e) {
                                    LoggerUtil.logException(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
        return requestBuilder;
    }

    /**
     * Delegates with -1 for both sizes, which the width > 0 && height > 0 check treats as no
     * override.
     */
    public static void loadGlideImage(Activity activity, String imgUrl, final ImageView imageView, final int placeHolder, final int errorImage, final GenericAPICallback callback, boolean isProtected) {
        try{
            loadGlideImage(activity, imgUrl, imageView, placeHolder, errorImage, -1, -1, callback, isProtected);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Remote bitmap load that reports through callback: onError from the listener, and onSuccess
     * from the target after the bitmap is shown. Returns before loading starts, because
     * getRequestBuilder waits for a token.
     */
    public static void loadGlideImage(Activity activity, String imgUrl, final ImageView imageView, final int placeHolder, final int errorImage, final int height, final int width, final GenericAPICallback callback, boolean isProtected) {
        try {
            RequestListener listener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onError();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // false lets Glide deliver the bitmap to the target below, where the view is
                    // updated and onSuccess is raised.
                    return false;
                }
            };

            Target target = new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    try {
                        // super runs inside the try here, so a failure there is logged and
                        // onSuccess is skipped.
                        super.onResourceReady(resource, transition);
                        imageView.setImageBitmap(resource);
                        imageView.invalidate();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            };
            // Width is passed before height, matching getRequestBuilder's parameter order.
            getRequestBuilder(activity, imgUrl, placeHolder, errorImage, isProtected, width, height, listener, target);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Remote GIF load into a plain DrawableImageViewTarget, which shows whatever drawable Glide
     * delivers; no callback is reported.
     */
    public static void loadGlideGIF(Activity activity, String imgUrl, ImageView imageView, int placeHolder, int errorImage, boolean isProtected) {
        try{
            Target target = new DrawableImageViewTarget(imageView);
            getRequestBuilderForGIF(activity, imgUrl, placeHolder, errorImage, isProtected, target);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Local GIF load into a target that sets the drawable when it is ready, at the GIF's own size.
     * Its other callbacks do nothing.
     */
    public static void loadGlideLocalGIF(Activity activity, String imgUrl, final ImageView imageView, int placeHolder, int errorImage, boolean isProtected) {
        try {
            Target target = new Target<GifDrawable>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onDestroy() {

                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                }

                @Override
                public void onResourceReady(@NonNull GifDrawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super GifDrawable> transition) {
                    try {
                        imageView.setImageDrawable(resource);
                        imageView.invalidate();
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void getSize(@NonNull SizeReadyCallback cb) {
                    cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                }

                @Override
                public void setRequest(@Nullable Request request) {

                }

                @Nullable
                @Override
                public Request getRequest() {
                    return null;
                }

                @Override
                public void removeCallback(@NonNull SizeReadyCallback cb) {

                }
            };

            new DrawableImageViewTarget(imageView);
            // A null builder from a finishing activity makes into() throw here, and the catch
            // below logs it.
            RequestBuilder<GifDrawable> requestBuilder = getRequestBuilderForGIFLocal(activity, imgUrl, placeHolder, errorImage, isProtected);
            requestBuilder.into(target);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * Wraps a remote URL with a User-agent header and no token. Local prefixes (file:, content:,
     * /) give null, and so does a null imgUrl, whose exception is logged.
     */
    public static GlideUrl getGlideUrl(ZSurveyDelegate zSurveyDelegate, String imgUrl) {
        GlideUrl glideUrl = null;
        try {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            if (!imgUrl.startsWith("file:") && !imgUrl.startsWith("content:") && !imgUrl.startsWith("/")) {
                builder.addHeader("User-agent", ApiUtils.getUserAgent(zSurveyDelegate));
                LazyHeaders lazyHeaders = builder.build();
                glideUrl = new GlideUrl(imgUrl, lazyHeaders);
            }
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return glideUrl;
    }

    /**
     * Wraps the string as a File without checking that it exists; a null imgUrl throws in the File
     * constructor and yields null.
     */
    public static File getGlideLocalUrl(Activity activity, String imgUrl) {
        File file = null;
        try {
            file = new File(imgUrl);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return file;
    }

    public static void loadGifFromResource(Context context, ImageView imageView, int resourceId) {
        try {
            DrawableImageViewTarget drawableImageViewTarget = new DrawableImageViewTarget(imageView);
            // Glide picks the decoded type from the resource itself, so an animated GIF resource
            // plays in the view.
            Glide.with(context).load(resourceId).into(drawableImageViewTarget);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap or a failed
     * compression is logged and returns null.
     */
    public static byte[] getByteArrFromBitmap(Activity activity, Bitmap bitmap) {
        byte[] bytearr = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytearr = stream.toByteArray();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return bytearr;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; for example, a 2500-byte stream may arrive
     * as 1024, 1024 and 452. The stream is not closed here, and a read error discards the partial
     * data and returns null.
     */
    public static byte[] getByteArrFromInputStream(InputStream inputStream) {
        byte[] bytearr = null;
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                // Only len bytes are copied, because the last read usually fills the buffer only
                // partly.
                byteBuffer.write(buffer, 0, len);
            }
            bytearr = byteBuffer.toByteArray();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return bytearr;
    }

}
