/*
 * Each public call fixes a method name and its params and hands them to send. send builds
 * {version, id, method, params} with Gson, posts it through a RequestFuture and blocks the
 * subscribing thread until the answer comes or a time limit passes. Nothing is sent before
 * subscription, and each new subscription sends the request again with a fresh id. The answer is
 * parsed straight into the given response class, so that class's field names must match the unit's
 * JSON keys.
 */
package com.mivino.applibrary.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.api.entities.GetConfigurationResponse;
import com.mivino.applibrary.api.entities.GetGuestNetworkResponse;
import com.mivino.applibrary.api.entities.GetSystemResponse;
import com.mivino.applibrary.api.entities.GetVersionResponse;
import com.mivino.applibrary.api.entities.LoginResponse;
import com.mivino.applibrary.base.ApiApplication;
import com.mivino.applibrary.base.BusProvider;
import com.mivino.applibrary.util.ValidationUtilities;

import io.reactivex.Flowable;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON-RPC to a unit, POST http://&lt;ip&gt;/jsonrpc (the format is written down in
 * stubs/README.md), sent through the model's Volley queue when the Flowable is subscribed. The
 * unit's answer is the item, an error object included; a call that gets no answer, or no JSON,
 * ends in a JsonRpcException.
 */
public class JsonRpcModel {
    /**
     * One Gson instance is shared by every call; Gson instances can be used from several threads
     * at once.
     */
    private static final Gson GSON = new Gson();
    private final ApiApplication app;
    /**
     * Shared by all calls of this instance and raised atomically, because requests may be built on
     * different threads at the same time. The first request gets id 1.
     */
    private final AtomicInteger requestId = new AtomicInteger();

    public JsonRpcModel(ApiApplication app, BusProvider bus) {
        this.app = app;
    }

    /**
     * Only getVersion sends the library's own JSON_RPC_VERSION; every other call takes the version
     * from its caller.
     */
    public Flowable<GetVersionResponse> sendGetVersionRequest(String ip) {
        return send(Configuration.JSON_RPC_VERSION.toString(), ip, "getVersion", new JsonObject(), GetVersionResponse.class);
    }

    public Flowable<GetSystemResponse> sendGetSystemRequest(String version, String ip) {
        return send(version, ip, "getSystem", new JsonObject(), GetSystemResponse.class);
    }

    public Flowable<GetConfigurationResponse> sendGetConfigurationRequest(String version, String ip) {
        return send(version, ip, "getConfiguration", new JsonObject(), GetConfigurationResponse.class);
    }

    public Flowable<GetGuestNetworkResponse> sendGetGuestNetworkRequest(String version, String ip, String authToken) {
        JsonObject params = new JsonObject();
        params.addProperty("token", authToken);
        return send(version, ip, "getGuestNetwork", params, GetGuestNetworkResponse.class);
    }

    public Flowable<LoginResponse> sendLoginRequest(String version, String ip, String username, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("password", password);
        return send(version, ip, "login", params, LoginResponse.class);
    }

    private <T> Flowable<T> send(final String version, final String ip, final String method, final JsonObject params, final Class<T> responseClass) {
        return Flowable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Checked inside the callable, so a missing IP reaches the subscriber through
                // onError rather than being thrown when the Flowable is built.
                if (ValidationUtilities.isNullOrEmpty(ip))
                    throw new JsonRpcException(Configuration.ERROR_MISSING_TARGET_IP, method + ": no target IP");
                JsonObject request = new JsonObject();
                request.addProperty("version", version);
                request.addProperty("id", requestId.incrementAndGet());
                request.addProperty("method", method);
                request.add("params", params);
                // The body is encoded once, so getBody hands out the same bytes on every retry.
                final byte[] body = GSON.toJson(request).getBytes(Charset.forName("UTF-8"));

                RequestFuture<String> future = RequestFuture.newFuture();
                // The future is both the success and the error listener, so a Volley error comes
                // back out of get as an ExecutionException.
                StringRequest httpRequest = new StringRequest(Request.Method.POST, "http://" + ip + "/jsonrpc", future, future) {
                    @Override
                    public byte[] getBody() {
                        return body;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                httpRequest.setRetryPolicy(new DefaultRetryPolicy(Configuration.TIMEOUT_SECOND * 1000, Configuration.MAX_RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                app.getModel().sendHttpRequest(httpRequest);
                String answer;
                try {
                    // The wait allows one TIMEOUT_SECOND for the first attempt and one for each
                    // retry. If TIMEOUT_SECOND were 5 and MAX_RETRY_COUNT 1, it would wait 10 s.
                    answer = future.get(Configuration.TIMEOUT_SECOND * (Configuration.MAX_RETRY_COUNT + 1), TimeUnit.SECONDS);
                } catch (ExecutionException | TimeoutException e) {
                    // Both no answer in time and a Volley error map to ERROR_HTTP_CONNECTION. An
                    // InterruptedException from get is not caught here and leaves call as it is.
                    throw new JsonRpcException(Configuration.ERROR_HTTP_CONNECTION, method + " to " + ip + " failed: " + e.getMessage());
                }
                T response;
                try {
                    // Gson gives null for an empty body, and malformed text throws
                    // JsonParseException, so the check below handles both as ERROR_INVALID_JSON.
                    response = GSON.fromJson(answer, responseClass);
                } catch (JsonParseException e) {
                    response = null;
                }
                if (response == null)
                    throw new JsonRpcException(Configuration.ERROR_INVALID_JSON, method + " to " + ip + ": not a JSON-RPC answer");
                return response;
            }
        });
    }
}
