/*
 * Collects text, byte and file parts in one httpmime builder and sends them as a
 * multipart/form-data body. Each add clears the cached entity, and the next call that needs the
 * body builds it once; every override then reads that one instance. When a listener is set,
 * writeTo counts bytes as they pass and reports each step against the total length.
 */
package http2;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart/form-data body (built by httpmime) that reports the bytes written to the listener,
 * if one is given. Parts are added before the body is first sent.
 */
public class MultipartEntity extends HttpEntityWrapper {
	private final ProgressListener listener;
	private final MultipartEntityBuilder builder;
	/**
	 * The built entity, or null after any add. One instance serves both the Content-Type header
	 * and the written body, so both carry the same boundary; a part added after a build forces a
	 * rebuild.
	 */
	private HttpEntity built;

	public MultipartEntity(ProgressListener listener) {
		this(listener, MultipartEntityBuilder.create());
	}

	private MultipartEntity(ProgressListener listener, MultipartEntityBuilder builder) {
		super(new org.apache.http.entity.BasicHttpEntity());
		this.listener = listener;
		this.builder = builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
	}

	public void addText(String name, String value) {
		// A null value becomes an empty text part rather than a null body.
		builder.addTextBody(name, value == null ? "" : value, ContentType.create("text/plain", "UTF-8"));
		built = null;
	}

	public void addBytes(String name, byte[] bytes) {
		builder.addBinaryBody(name, bytes, ContentType.DEFAULT_BINARY, name);
		built = null;
	}

	public void addFile(String name, File file) {
		addFile(name, file, file.getName(), null);
	}

	/**
	 * A null content type falls back to application/octet-stream, and a null file name falls back
	 * to the file's own name.
	 */
	public void addFile(String name, File file, String fileName, String contentType) {
		builder.addBinaryBody(name, file, contentType == null ? ContentType.DEFAULT_BINARY
				: ContentType.create(contentType), fileName == null ? file.getName() : fileName);
		built = null;
	}

	private HttpEntity entity() {
		if (built == null) {
			built = builder.build();
		}
		return built;
	}

	@Override
	public long getContentLength() {
		return entity().getContentLength();
	}

	@Override
	public org.apache.http.Header getContentType() {
		return entity().getContentType();
	}

	@Override
	public boolean isRepeatable() {
		return entity().isRepeatable();
	}

	@Override
	public boolean isStreaming() {
		return entity().isStreaming();
	}

	@Override
	public boolean isChunked() {
		return entity().isChunked();
	}

	@Override
	public java.io.InputStream getContent() throws IOException {
		return entity().getContent();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The total comes from the same built entity that is written; under the HttpEntity
		// contract it is negative when the length is unknown.
		final long total = getContentLength();
		entity().writeTo(listener == null ? out : new FilterOutputStream(out) {
			private long written;

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.onProgress(++written, total);
			}

			// Overridden so a chunk goes to the stream in one call with one progress report;
			// FilterOutputStream's default would write and report it byte by byte. write(byte[])
			// also lands here.
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				written += len;
				listener.onProgress(written, total);
			}
		});
	}
}
