/*
 * Adds an "enroll" page to the Felix web console. The page is activated only with a configuration
 * that supplies the OAuth authorize URL. Activation parses that URL and registers the page. Each
 * render either shows a configuration error template or the main template with the authorize URL
 * and a redirect URI built from the request. The same redirect URI is pushed into the optional
 * IAuthCodeServer, so its later token request sends the value the page offered.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.security.metatype.MetaConfigurable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.webconsole.DefaultVariableResolver;
import org.apache.felix.webconsole.SimpleWebConsolePlugin;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;

@Component(designate = EnrollPlugin.Config.class,
    configurationPolicy = ConfigurationPolicy.require,
    name = EnrollPlugin.SERVICE_PID)
public class EnrollPlugin extends SimpleWebConsolePlugin {
    /**
     * Also used as the component name, so it is the PID that the required configuration is looked
     * up under.
     */
    public static final String SERVICE_PID = "com.ge.dspmicro.webconsole.predixcloud.enrollment";
    private static final String CATEGORY = "Technician Console";
    private static final String TITLE = "%plugin.title";
    private static final String LABEL = "enroll";
    private static final String[] CSS_REFS = {"/enroll/res/css/bootstrap.min.css",
            "/enroll/res/css/bootstrap-theme.min.css",
            "/enroll/res/css/app.css"
    };
    public static final String AUTHORIZE_URL = "com.ge.dspmicro.webconsole.predixcloud.enrollment.oauth.authorize.url";
    /**
     * Read once at construction, while the error template is read again on each render that needs
     * it.
     */
    private final String TEMPLATE = readTemplateFile("/res/body.html");

    @Meta.OCD(name="%component.name")
    interface Config {
        /**
         * The id makes AUTHORIZE_URL the configuration property key that this getter reads.
         */
        @Meta.AD(
                name = "%authorizationURL.name",
                description = "%authorizationURL.description",
                id=AUTHORIZE_URL,
                required = true,
                deflt=""
        )
        String getAuthorizeUrl();
    }
    
    private IAuthCodeServer server;
    private WebConsoleUtilWrapper utilWrapper = new WebConsoleUtilWrapper();
    private URL authorizeUrl;
    private static final EnrollPluginResources _resources = EnrollPluginResources.getInstance();
    private static final long serialVersionUID = 1L;

    public EnrollPlugin() {
        super(LABEL, TITLE, CSS_REFS);
    }
    
    @Activate
    public void activate(ComponentContext ctx) throws ConfigurationException {
        Config config = MetaConfigurable.createConfigurable(Config.class, ctx.getProperties(), true);
        try {
            String authorizeUrlStr = config.getAuthorizeUrl();
            // Reset first so a reactivation with an empty value drops a previously parsed URL; a
            // missing or empty value does not fail activation but leads renderContent to show a
            // configuration error.
            authorizeUrl = null;
            if (authorizeUrlStr != null && !authorizeUrlStr.isEmpty()) {
                authorizeUrl = new URL(authorizeUrlStr);
            }
        } catch (MalformedURLException e) {
            // Throwing here skips register, so a malformed URL leaves the page unregistered.
            throw new ConfigurationException(AUTHORIZE_URL, _resources.getString("EnrollPlugin.malformed_url", e));
        }
        register(ctx.getBundleContext());
    }

    @Deactivate
    public void deactivatePlugin() {
        unregister();
    }
    
    @Override
    protected void renderContent(final HttpServletRequest req, final HttpServletResponse response) throws ServletException, IOException {
        DefaultVariableResolver resolver = utilWrapper.getVariableResolver(req);
        // A missing authorize URL is reported ahead of a missing auth-code server.
        if (authorizeUrl == null) {
            resolver.put("errorMessage", _resources.getString("EnrollPlugin.no_authorize_url"));
            response.getWriter().println(readTemplateFile("/res/configError.html"));
        } else if (server == null) {
            resolver.put("errorMessage", _resources.getString("EnrollPlugin.no_identity_service"));
            response.getWriter().println(readTemplateFile("/res/configError.html"));
        } else {
            resolver.put("redirectUri", "https://" + req.getServerName() + ":" + req.getServerPort() + "/authcode");
            resolver.put("authorizeUrl", authorizeUrl.toString());
            // The server keeps only the most recently rendered value, so each render overwrites
            // what earlier renders set.
            server.setRedirectUrl("https://" + req.getServerName() + ":" + req.getServerPort() + "/authcode");
            response.getWriter().println(TEMPLATE);
        }
    }
    
    @Override
    public String getCategory() {
        return CATEGORY;
    }
    
    /**
     * Optional reference, so the plugin can activate without a server; the null case is handled in
     * renderContent.
     */
    @Reference(type = '?')
     public void setAuthCodeServer(IAuthCodeServer server) {
        this.server = server;
     }

     public void unsetAuthCodeServer(IAuthCodeServer server) {
         this.server = null;
     }
}
