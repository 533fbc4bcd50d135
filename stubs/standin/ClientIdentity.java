// Stand-in for the platform's identity service; token URL and client id from the host's settings.
package standin;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;

import com.ge.dspmicro.device.api.IClientIdentity;
import com.ge.dspmicro.device.api.PredixCloudIdentityException;

import java.net.MalformedURLException;
import java.net.URL;

import org.osgi.framework.BundleContext;

@Component
public class ClientIdentity implements IClientIdentity {
    private String clientId;
    private URL tokenUrl;
    private volatile boolean enrolled;

    @Activate
    public void activate(BundleContext ctx) throws MalformedURLException {
        clientId = ctx.getProperty("standin.client.id");
        tokenUrl = new URL(ctx.getProperty("standin.token.url"));
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public String getClientId() {
        return enrolled ? clientId : null;
    }

    public URL getOAuthTokenURL() {
        return tokenUrl;
    }

    public void enroll(String token) throws PredixCloudIdentityException {
        if (token == null || token.isEmpty()) {
            throw new PredixCloudIdentityException("No token to enroll with");
        }
        enrolled = true;
    }
}
