package app.resources.callback;

/**
 * Result of a request, tagged with the caller's request id. Implementers provide onResponse and
 * onError2; onSuccess and onResult are other names for onResponse, onFailure and onError for
 * onError2.
 */
public interface RequestCallback<T> {

    void onResponse(int id, T response);

    void onError2(int id, Throwable t);

    default void onSuccess(int id, T response) {
        onResponse(id, response);
    }

    default void onResult(int id, T response) {
        onResponse(id, response);
    }

    default void onFailure(int id, Throwable t) {
        onError2(id, t);
    }

    default void onError(int id, Throwable t) {
        onError2(id, t);
    }
}
