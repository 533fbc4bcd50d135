// The host's part: Felix HTTP Jetty gives the JAX-RS servlet at "/" the whole URI as servlet path; make it path info.
package standin;

import aQute.bnd.annotation.component.Component;

import java.io.IOException;

import javax.servlet.*;
import javax.servlet.http.*;

@Component(properties = {"osgi.http.whiteboard.filter.pattern=/authcode/*|/enroll/*|/oauth/*",
        "osgi.http.whiteboard.context.select=(osgi.http.whiteboard.context.httpservice=*)"})
public class RootPathFilter implements Filter {
    public void init(FilterConfig config) {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest http = (HttpServletRequest) request;
        chain.doFilter(http.getPathInfo() != null ? request : new HttpServletRequestWrapper(http) {
            public String getServletPath() {
                return "";
            }

            public String getPathInfo() {
                return http.getServletPath();
            }
        }, response);
    }
}
