package app.bid;

/**
 * Marker for the request payloads handed to the list and order senders (classify filters, page
 * info, orders); each consumer casts to the concrete type it expects.
 */
public interface ClassifyFilter {
}
