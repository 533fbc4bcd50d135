package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.felix.webconsole.WebConsoleSecurityProvider2;

/**
 * Accepts a request only when its HTTP session belongs to a user logged in to the web console
 * 
 */
public class SessionAuthenticator {
    public boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        return session != null && session.getAttribute(WebConsoleSecurityProvider2.USER_ATTRIBUTE) != null;
    }
}
