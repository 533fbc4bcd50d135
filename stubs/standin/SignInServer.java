// Stand-in for the cloud's sign-in server: OAuth2 code grant for the client the host's settings name.
package standin;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.osgi.framework.BundleContext;

@Component(provide = SignInServer.class)
@Path("/oauth")
public class SignInServer {
    private final Map<String, String> redirectUris = new ConcurrentHashMap<>();
    private String clientId;
    private String basicCredentials;

    @Activate
    public void activate(BundleContext ctx) {
        clientId = ctx.getProperty("standin.client.id");
        String creds = clientId + ":" + ctx.getProperty("standin.client.secret");
        basicCredentials = "Basic " + Base64.getEncoder().encodeToString(creds.getBytes());
    }

    @GET
    @Path("/authorize")
    public Response authorize(@QueryParam("response_type") String responseType, @QueryParam("client_id") String client,
            @QueryParam("redirect_uri") String redirectUri) {
        if (!"code".equals(responseType) || !clientId.equals(client) || redirectUri == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        String code = UUID.randomUUID().toString();
        // Codes stay here until a token request removes them, whereas OAuth 2.0 has codes expire
        // shortly after issue.
        redirectUris.put(code, redirectUri);
        // A state query parameter is not passed back, unlike OAuth 2.0, which returns it along
        // with the code.
        return Response.seeOther(UriBuilder.fromUri(redirectUri).queryParam("code", code).build()).build();
    }

    @POST
    @Path("/token")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response token(@HeaderParam("Authorization") String authorization, @FormParam("grant_type") String grantType,
            @FormParam("code") String code, @FormParam("redirect_uri") String redirectUri, @FormParam("client_id") String client) {
        if (!basicCredentials.equals(authorization) || !clientId.equals(client)) {
            return error(Response.Status.UNAUTHORIZED, "invalid_client");
        }
        if (!"authorization_code".equals(grantType) || code == null || !redirectUris.remove(code, redirectUri)) {
            return error(Response.Status.BAD_REQUEST, "invalid_grant");
        }
        return Response.ok(Collections.singletonMap("access_token", UUID.randomUUID().toString())).build();
    }

    private static Response error(Response.Status status, String error) {
        return Response.status(status).entity(Collections.singletonMap("error", error)).type(MediaType.APPLICATION_JSON).build();
    }
}
