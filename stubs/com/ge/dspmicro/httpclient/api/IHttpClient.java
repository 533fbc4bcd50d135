// Stand-in for the platform's HTTP client API (served by no registry).
package com.ge.dspmicro.httpclient.api;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface IHttpClient {
    HttpResponseWrapper post(URI uri, HttpEntity entity, Header[] headers) throws InterruptedException;
}
