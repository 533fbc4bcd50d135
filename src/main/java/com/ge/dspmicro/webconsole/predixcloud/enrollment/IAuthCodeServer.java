/*
 * Lets callers set the redirect URI used in token requests and submit an authorization code for
 * exchange.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

interface IAuthCodeServer {
    public void setRedirectUrl(String redirectUrl);
    public String handleAuthcode(HttpServletRequest request, HttpServletResponse response, String authcode);
}
