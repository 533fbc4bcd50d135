// Stand-in for the host's part: lets the JAX-RS publisher at root "/" see its paths under Felix HTTP Jetty,
// which hands the servlet at "/" the whole URI as servlet path and no path info.
package standin;

import aQute.bnd.annotation.component.Component;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

@Component(properties = {"osgi.http.whiteboard.filter.pattern=/*",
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
