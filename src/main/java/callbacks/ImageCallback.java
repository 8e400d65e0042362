package callbacks;

/**
 * Outcome of an image load started through app.logging.ImageLoader: the image was shown, or
 * loading it failed.
 */
public interface ImageCallback {
    void onSuccess();

    void onError();
}
