package http2;

/**
 * Common type of the request callbacks ({@link SuccessCallback}, {@link TextCallback}); the
 * connectors check which one they were given.
 */
public interface ResultCallback {
}
