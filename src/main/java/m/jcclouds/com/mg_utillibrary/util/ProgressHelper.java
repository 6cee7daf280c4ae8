package m.jcclouds.com.mg_utillibrary.util;

public class ProgressHelper {
    /**
     * Upload progress, called on the main thread. done is true once the whole body is written.
     */
    public abstract static class UIProgressRequestListener {
        public abstract void onUIRequestProgress(long bytesWritten, long contentLength, boolean done);
    }
}
