/*
 * Two no-argument signals, success or failure, carrying no result data.
 */
package callbacks;

public interface ImageCallback {
    void onSuccess();
    void onError();
}
