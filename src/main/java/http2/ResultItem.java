package http2;

/**
 *
 * This is an empty interface, user need to provide their own implementation for handling the results returned
 * from server, and use it for application.
 *
 */
public interface ResultItem {
}
