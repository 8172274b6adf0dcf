/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: which request methods may
 * be cached. Responses themselves are kept by HttpDbCache, keyed by URL, parameters and user.
 */
package com.lidroid.xutils.cache;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpCache {

    private final Map<HttpRequest.HttpMethod, Boolean> enabled = new ConcurrentHashMap<HttpRequest.HttpMethod, Boolean>();

    public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
        this.enabled.put(method, enabled);
    }

    public boolean isEnabled(HttpRequest.HttpMethod method) {
        Boolean on = enabled.get(method);
        return on != null && on;
    }
}
