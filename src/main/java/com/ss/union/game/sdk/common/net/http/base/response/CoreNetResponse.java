package com.ss.union.game.sdk.common.net.http.base.response;

/**
 * Outcome of a request: data on success, error on failure.
 */
public class CoreNetResponse<T, R> {

    /**
     * Null whenever error is set.
     */
    public T data;
    public Throwable error;
    private final int code;
    private final String message;

    public CoreNetResponse(int code, String message, T data, Throwable error) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.error = error;
    }

    /**
     * HTTP status, -1 when no reply came.
     */
    public int code() {
        return code;
    }

    /**
     * The HTTP reason phrase, or the exception's message on failure. Either may be null.
     */
    public String message() {
        return message;
    }
}
