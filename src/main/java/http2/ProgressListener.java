package http2;

/**
 * Progress listener of multipart file uploading.
 */
public interface ProgressListener {
	/**
	 * Called when data is uploaded.
	 */
	public void onProgress(long streamPos, long streamLen);
}
