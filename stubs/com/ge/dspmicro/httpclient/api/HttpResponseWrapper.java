// Stand-in for the device platform's HTTP response holder (not served by any registry): status code and body text.
package com.ge.dspmicro.httpclient.api;

public class HttpResponseWrapper {
    private final int statusCode;
    private final String content;

    public HttpResponseWrapper(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
