/*
 * Gson fills result with the token on success, or error otherwise. Either may be null.
 */
package com.mivino.applibrary.api.entities;

/**
 * The JSON-RPC answer to login: a token, or an error.
 */
public class LoginResponse {
    private LoginResult result;
    private Error error;

    public LoginResult getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // Null-safe on both parts. With no result and error 1 "Bad" it prints
        // LoginResponse{token='null', error=1 Bad}.
        return "LoginResponse{" +
                "token='" + (result != null ? result.getToken() : null) + '\'' +
                ", error=" + (error != null ? error.getCode() + " " + error.getMessage() : null) +
                '}';
    }

    public static class LoginResult {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
