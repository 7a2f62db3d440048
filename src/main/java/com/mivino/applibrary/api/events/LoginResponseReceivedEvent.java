package com.mivino.applibrary.api.events;

import com.mivino.applibrary.api.entities.LoginResponse;

/**
 * A login to a unit succeeded or failed; defaultLogin tells the default credentials from typed ones.
 */
public class LoginResponseReceivedEvent {
    private final String ip;
    private final LoginResponse response;
    private final boolean success;
    private final boolean defaultLogin;

    public LoginResponseReceivedEvent(String ip, LoginResponse response, boolean success, boolean defaultLogin) {
        this.ip = ip;
        this.response = response;
        this.success = success;
        this.defaultLogin = defaultLogin;
    }
}
