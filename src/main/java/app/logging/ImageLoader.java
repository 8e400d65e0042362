/*
 * Loads images into ImageViews with Glide. displayImage picks the route from the source string.
 * Remote URLs go through loadImage and loadImageWithCallback to loadAuthenticatedImage, which
 * first gets an access token from SurveyHelper, then attaches headers and starts the request on
 * the UI thread. File paths go through loadFileImage and buildGlideRequest, which loads a File
 * with the same cache and placeholder options. The caller's ImageCallback gets onError from the
 * request listener and onSuccess from the custom target.
 */
package app.logging;

import static app.logging.LogUtils.logException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;

import java.io.File;

import auth.TokenCallback;
import callbacks.ImageCallback;

public abstract class ImageLoader
{

	/**
	 * new File(...) does not touch the disk, so a missing file only shows up when Glide loads it.
	 * Only a null path throws here, which returns null.
	 */
	public static File toFile(Activity activity, String imagePath) {
        try
        {
            return new File(imagePath);
        }
        catch (Exception exp)
        {
            logException(exp);
        }
        return null;
    }


	/**
	 * All work happens later, in onTokenReceived. A value of -1 for defaultSrc or errImg means no
	 * placeholder or error image.
	 */
	public static void loadAuthenticatedImage(final Activity activity, final String url, final int defaultSrc, final int errImg, final boolean skipCache, final int width, final int height, final RequestListener<Bitmap> listener, final Target<Bitmap> target)
	{
		try
		{

			final LazyHeaders.Builder headers = new LazyHeaders.Builder();
			SurveyHelper.getAccessToken(new TokenCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onError(IAMErrorCodes errorCode) {

				}

				@Override
				public void onTokenReceived(IAMToken token) {
					try {
						// The OAuth header is only added for URLs that App accepts
						if (SurveyHelper.isAllowedUrl(url)) {
							headers.addHeader("Authorization", "Zoho-oauthtoken " + token.getToken());
						}
						// The User-agent header is added for every URL, including ones that get no
						// Authorization header.
						headers.addHeader("User-agent", SurveyHelper.buildUserAgent(activity));
						final GlideUrl request = new GlideUrl(url, headers.build());
						RequestOptions options = new RequestOptions();
						options.dontAnimate();

						// skipCache turns off both the disk and the memory cache. Otherwise
						// DiskCacheStrategy.ALL keeps both the source data and the decoded result
						// on disk.
						if(skipCache) {
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipCache);
						} else {
							options.diskCacheStrategy(DiskCacheStrategy.ALL);
						}

						if (defaultSrc != -1)
						{
							options.placeholder(defaultSrc);
						}
						if (errImg != -1)
						{
							options.error(errImg);
						}

						// If the activity is already finishing when the token arrives, no request
						// is made and neither the listener nor the target is called.
						if ((!activity.isFinishing()))
						{
							options.downsample(DownsampleStrategy.FIT_CENTER);
							final RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(request).apply(options);
							// The token callback may arrive off the main thread, and Glide's
							// into() must be called on the main thread, so the request is posted
							// there.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									try {
										requestBuilder.listener(listener).into(target);
									}catch(Exception e) {
										logException(e);
									}

								}
							});

						}
					}catch (Exception e)
					{
						logException(e);
					}
				}



				@Override
				public void onFinish() {

				}
			});

		}
		catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Returns null when the activity is finishing or when an exception occurs. A size override is
	 * applied only when both width and height are positive, so -1 keeps the image's own size.
	 */
	public static RequestBuilder<Bitmap> buildGlideRequest(Activity activity, String imagePath, int placeHolder, int fallback, boolean skipCache, int width, int height) {
		RequestBuilder<Bitmap> requestBuilder = null;
		try
		{
			File imageFile = toFile(activity, imagePath);
			RequestOptions options = new RequestOptions();
			if(skipCache) {
				options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipCache);
			} else {
				options.diskCacheStrategy(DiskCacheStrategy.ALL);
			}
			if (placeHolder != -1)
			{
				options.placeholder(placeHolder);
			}
			if (fallback != -1)
			{
				options.error(fallback);
			}

			if (width > 0 && height > 0)
			{
				options.override(width,height);
			}
			if ((!activity.isFinishing()))
			{
				requestBuilder = Glide.with(activity).asBitmap().load(imageFile).apply(options);
			}
		}
		catch (Exception e) {
			logException(e);
			return null;
		}
		return requestBuilder;
	}

	public static void loadImageWithCallback(Activity activity, final String imgSrc, final ImageView imageView, final int placeHolder, final int error, final int width, final int height, final ImageCallback imageCallback, boolean skipCache)
	{
		try {
			// Both listener methods return false, so Glide still delivers the result to the
			// target. imageCallback hears of a failure here and of a success from the target.
			loadAuthenticatedImage(activity, imgSrc, placeHolder, error, skipCache, width, height, new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
					if (imageCallback != null) {
						imageCallback.onError();
					}
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
					return false;
				}
			}, new BitmapImageViewTarget(imageView) {
				// super.onResourceReady already puts the bitmap into the view. The direct set and
				// invalidate repeat it before onSuccess is reported.
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					try {
						super.onResourceReady(resource, transition);
						imageView.setImageBitmap(resource);
						imageView.invalidate();
						if (imageCallback != null) {
							imageCallback.onSuccess();
						}
					}catch(Exception e) {
						logException(e);
					}
				}
			});
		}	catch (Exception e) {
			logException(e);
		}
	}

	public static void loadImage(Activity activity, String imgSrc, ImageView imageView, int placeHolder, int error, ImageCallback imageCallback, boolean skipCache) {
		try{
			// Passes -1 for width and height, so no explicit size is requested.
			loadImageWithCallback(activity, imgSrc, imageView, placeHolder, error, -1, -1, imageCallback, skipCache );
		}catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The listener writes the bitmap into the view and returns false, so the target also receives
	 * it. The target is the only place onSuccess is reported.
	 */
	public static void loadFileImage(Activity activity, final String fileSource, final ImageView imageView, int placeHolder, int error, final ImageCallback imageCallback, boolean skipCache) {
		try
		{
			RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
					if (imageCallback != null) {
						imageCallback.onError();
					}
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
					try
					{
						imageView.setImageBitmap(bitmap);
						imageView.invalidate();
					}
					catch (Exception ex) {
						logException(ex);
					}
					return false;
				}
			};
			BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					super.onResourceReady(resource, transition);
					try
					{
						imageView.setImageBitmap(resource);
						imageView.invalidate();
						if (imageCallback != null) {
							imageCallback.onSuccess();
						}
					}
					catch (Exception ex)
					{
						logException(ex);
					}
				}
			};

			RequestBuilder<Bitmap> requestBuilder = buildGlideRequest(activity, fileSource, error, placeHolder, skipCache, -1, -1);
			requestBuilder.listener(listener).into(target);

		} catch (Exception ex)
		{
			logException(ex);
		}
	}

	/**
	 * Null or empty URLs show the placeholder directly. "content:" URIs load through Glide as a
	 * Uri. Other "file:", "content:" or "/"-prefixed sources go to loadFileImage. Everything else
	 * is treated as a remote URL.
	 */
	public static void displayImage(Activity context, String url, ImageView imageView, int placeHolder, int error, ImageCallback imageCallback, boolean skipCache) {
		try
		{
			if (url != null && url.length() > 0)
			{
				if (url.startsWith("file:") || url.startsWith("content:") || url.startsWith("/"))
				{
					if (url.startsWith("content:"))
					{
						// load(Uri) replaces the File model from buildGlideRequest while keeping
						// its options. imageCallback is never called on this path.
						buildGlideRequest(context, url, placeHolder, error, skipCache, -1, -1).load(Uri.parse(url)).into(imageView);
						return;
					}
					loadFileImage(context, url.replace("file://", "").replace("content://", ""), imageView, error, placeHolder, imageCallback, skipCache);
					return;
				}
				// placeHolder and error are passed in their own order here.
				loadImage(context, url, imageView, placeHolder, error, imageCallback, skipCache);
			}
			else
			{
				if (placeHolder != -1)
				{
					// Decodes the resource on the calling thread and notifies no callback.
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), placeHolder));
				}
			}
		}
		catch (Exception exp)
		{
			logException(exp);
		}
	}
}
