package app.listener;

/**
 * Receives the outcome of a request: the parsed result, or null, and an error text that is empty
 * on success.
 */
public interface ResponseListener {

    void onResponse(Object result, String error);
}
