// Stand-in for the platform's HTTP response (served by no registry): status and body text.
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
