/*
 * Exposes the web console's static variable-resolver lookup as an instance method.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import javax.servlet.http.HttpServletRequest;

import org.apache.felix.webconsole.DefaultVariableResolver;
import org.apache.felix.webconsole.WebConsoleUtil;

/**
 * Wraps the static web console utilities
 * 
 */
public class WebConsoleUtilWrapper {
    public DefaultVariableResolver getVariableResolver(HttpServletRequest request) {
        // The cast throws ClassCastException when the request carries a resolver of another
        // VariableResolver type.
        return (DefaultVariableResolver) WebConsoleUtil.getVariableResolver(request);
    }
}
