package http2;

/**
 * Parser of {@link ResultItem}s from server results.
 */
public interface ItemParser extends JsonParser<ResultItem> {
}
