// Stand-in for the device platform's HTTP client API (not served by any registry): only the members the plug-in calls.
package com.ge.dspmicro.httpclient.api;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface IHttpClient {
    HttpResponseWrapper post(URI uri, HttpEntity entity, Header[] headers) throws InterruptedException;
}
