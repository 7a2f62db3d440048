package com.mivino.applibrary.api.entities;

/**
 * The credentials of a successful login, kept with the token it gave.
 */
public class LoginParams {
    private final String username;
    private final String password;

    public LoginParams(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
