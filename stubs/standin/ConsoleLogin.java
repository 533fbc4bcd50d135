// Stand-in for the platform's console login: Basic credentials from the host's settings, kept in the session.
package standin;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;

import java.util.Base64;

import javax.servlet.http.*;

import org.apache.felix.webconsole.*;
import org.osgi.framework.BundleContext;

@Component(provide = WebConsoleSecurityProvider.class)
public class ConsoleLogin implements WebConsoleSecurityProvider2 {
    private String user;
    private String password;

    @Activate
    public void activate(BundleContext ctx) {
        user = ctx.getProperty("felix.webconsole.username");
        password = ctx.getProperty("felix.webconsole.password");
    }

    public Object authenticate(String username, String password) {
        return user.equals(username) && this.password.equals(password) ? username : null;
    }

    public boolean authorize(Object user, String role) {
        return true;
    }

    public boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute(USER_ATTRIBUTE) != null) {
            return true;
        }
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] creds = new String(Base64.getDecoder().decode(header.substring(6))).split(":", 2);
            Object loggedIn = authenticate(creds[0], creds.length > 1 ? creds[1] : null);
            if (loggedIn != null) {
                request.getSession().setAttribute(USER_ATTRIBUTE, loggedIn);
                return true;
            }
        }
        response.setHeader("WWW-Authenticate", "Basic realm=\"Web Console\"");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        return false;
    }
}
