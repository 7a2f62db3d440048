/*
 * Tells failed JSON-RPC service requests apart by comparing their error code with the login-failed
 * and token-failed codes in Configuration.
 */
package com.mivino.applibrary.util;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.api.JsonRpcException;

public class ApiUtilities {

    public static boolean isloginFailed(JsonRpcException.ServiceRequestFailedException exception) {
        return exception.getCode() == Configuration.LOGIN_FAILED;
    }

    public static boolean isTokenFailed(JsonRpcException.ServiceRequestFailedException exception) {
        return exception.getCode() == Configuration.TOKEN_FAILED;
    }
}
