package com.mivino.applibrary.api;

/**
 * A failed JSON-RPC call, with the code of Configuration's error codes or the unit's own.
 */
public class JsonRpcException extends Exception {
    private final int code;

    public JsonRpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The unit answered with an error object.
     */
    public static class ServiceRequestFailedException extends JsonRpcException {
        public ServiceRequestFailedException(int code, String message) {
            super(code, message);
        }
    }
}
