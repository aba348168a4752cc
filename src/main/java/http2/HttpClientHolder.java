/*
 * Wraps one DefaultHttpClient on a pooling connection manager so many threads can send requests
 * through it at once. The blocking GET and POST helpers build the URL with withParams, check the
 * status with okEntity, read the body and then release the entity so its connection goes back to
 * the pool. getStream and downloadFile leave that release to closing the stream. executeAsync
 * hands the raw response to a ResponseHandler on a cached thread pool.
 */
package http2;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One Apache HttpClient with its time-outs, shared by threads. URL parameters are added to the
 * query string. The blocking calls return null (or -1) when the request fails or the status is
 * not 200; executeAsync runs on a background pool and reports to the ResponseHandler.
 */
@SuppressWarnings("deprecation")
class HttpClientHolder {

    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final int DEFAULT_SO_TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    /**
     * Shared by all holders; a cached pool starts threads as needed and reuses idle ones, so many
     * calls at once run in parallel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Kept for the holder's life; getClient exposes it for requests these helpers do not cover.
     */
    private final DefaultHttpClient client;

    public HttpClientHolder() {
        this(DEFAULT_CONNECT_TIMEOUT, DEFAULT_SO_TIMEOUT);
    }

    /**
     * @param connTimeout milliseconds to connect
     * @param soTimeout milliseconds to wait for data
     */
    public HttpClientHolder(int connTimeout, int soTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        // The pooling manager is what lets several threads use this client at once.
        client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
    }

    public DefaultHttpClient getClient() {
        return client;
    }

    public byte[] getBytes(String url, Map<String, String> urlParams) {
        HttpEntity entity = null;
        try {
            // okEntity returns null for any status but 200, after consuming that body.
            entity = okEntity(client.execute(new HttpGet(withParams(url, urlParams))));
            return entity == null ? null : EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, even after the body has been read, so the connection is
            // returned; a null entity is ignored.
            EntityUtils.consumeQuietly(entity);
        }
    }

    public String getString(String url, Map<String, String> urlParams) {
        HttpEntity entity = null;
        try {
            entity = okEntity(client.execute(new HttpGet(withParams(url, urlParams))));
            return entity == null ? null : EntityUtils.toString(entity, CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            EntityUtils.consumeQuietly(entity);
        }
    }

    /**
     * The body as a stream, which the caller must close.
     */
    public InputStream getStream(String url) {
        try {
            // No finally here: the entity stays open until the caller closes the stream, which
            // also frees the connection.
            HttpEntity entity = okEntity(client.execute(new HttpGet(url)));
            return entity == null ? null : entity.getContent();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the body to the file; returns the number of bytes, or -1 on failure.
     */
    public int downloadFile(String url, String path) {
        InputStream in = getStream(url);
        if (in == null) {
            return -1;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int count = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
            }
            // Returns the bytes copied; an empty body gives 0.
            return count;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Closing the input also releases the pooled connection.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public String postString(String url, Map<String, String> urlParams, HttpEntity data) {
        HttpEntity entity = null;
        try {
            // post adds the URL parameters to the query string and sends data, if any, as the
            // body.
            entity = okEntity(client.execute(post(url, urlParams, data)));
            return entity == null ? null : EntityUtils.toString(entity, CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            EntityUtils.consumeQuietly(entity);
        }
    }

    public byte[] postBytes(String url, Map<String, String> urlParams, HttpEntity data) {
        HttpEntity entity = null;
        try {
            entity = okEntity(client.execute(post(url, urlParams, data)));
            return entity == null ? null : EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            EntityUtils.consumeQuietly(entity);
        }
    }

    public void executeAsync(Context context, String url, Map<String, String> urlParams, ResponseHandler handler) {
        executeAsync(context, url, urlParams, null, handler);
    }

    /**
     * Posts in the background unless the handler answers from its cache first; the response, or
     * the failure, goes to the handler on the background thread.
     */
    public void executeAsync(final Context context, final String url, final Map<String, String> urlParams,
            final HttpEntity data, final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A true answer means the handler served the request from its cache, so nothing is
                // sent.
                if (handler.checkCache(context)) {
                    return;
                }
                HttpResponse response = null;
                try {
                    // This always sends a POST, including from the overload without data, where
                    // the body is empty.
                    response = client.execute(post(url, urlParams, data));
                    // The handler gets the response whatever its status; okEntity's 200 check is
                    // not applied here.
                    handler.onResponse(context, handler, response);
                } catch (Exception e) {
                    // Exceptions thrown by onResponse also land here, so onFailure can follow a
                    // partly handled response.
                    handler.onFailure(handler, e);
                } finally {
                    // The body is consumed after the handler returns, so the handler must read it
                    // inside onResponse.
                    if (response != null) {
                        EntityUtils.consumeQuietly(response.getEntity());
                    }
                }
            }
        });
    }

    private static HttpUriRequest post(String url, Map<String, String> urlParams, HttpEntity data) {
        HttpPost post = new HttpPost(withParams(url, urlParams));
        if (data != null) {
            post.setEntity(data);
        }
        return post;
    }

    private static HttpEntity okEntity(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            EntityUtils.consumeQuietly(response.getEntity());
            return null;
        }
        return response.getEntity();
    }

    private static String withParams(String url, Map<String, String> urlParams) {
        if (urlParams == null || urlParams.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder(url);
        // Uses & when the URL already has a query.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> param : urlParams.entrySet()) {
                // Keys and values are form-encoded: with url /p?a=1 and b mapped to "x y", the
                // result is /p?a=1&b=x+y; a null value gives b=.
                query.append(separator).append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), CHARSET));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Unlike DiskCache.closeQuietly, this prints close errors.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
