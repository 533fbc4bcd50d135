/*
 * Exposes the enrollment REST endpoints. Status reports enrolled, not started or in progress. The
 * authcode callback trades the code for an access token and enrolls the identity service with it.
 * The credential update stores the OAuth client id and secret. All three endpoints first pass the
 * request through the session authenticator. The endpoints share the inProgress flag, guarded by
 * inProgressLock, plus redirectUrl and the client credentials set by other callers. activate must
 * run after the httpClient reference is injected, because it hands that client to the token client
 * it creates.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.device.api.IClientIdentity;
import com.ge.dspmicro.device.api.PredixCloudIdentityException;
import com.ge.dspmicro.httpclient.api.IHttpClient;

import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.osgi.service.component.ComponentContext;

/**
 * Implements the federated authcode grant to get a token for 
 * enrollment with Predix Cloud
 */
@Component(immediate = true)
@Path("/")
public class AuthCodeServer implements IAuthCodeServer {
    /**
     * Sent as redirect_uri in the token request; stays null until setRedirectUrl is called, which
     * EnrollPlugin does each time it renders its page.
     */
    private String                      redirectUrl;
    private IHttpClient                 httpClient;
    private IClientIdentity             identityService;
    /**
     * True only while handleAuthcode is exchanging a code and enrolling; read and written only
     * inside blocks synchronized on inProgressLock.
     */
    private Boolean                     inProgress = false;
    class SyncLock {}
    private final SyncLock              inProgressLock = new SyncLock();
    private static final EnrollPluginResources _resources = EnrollPluginResources.getInstance();
    /**
     * Both start empty and are replaced by updateClientCredentials or the setters; the token
     * client uses them in the form body and in the Basic authorization header.
     */
    private String                      clientId = "";
    private String                      clientSecret = "";
    private SessionAuthenticator        authenticator;
    private OAuth2AuthCodeTokenClient   oauthClient;
    
    
    @Activate
    public void activate(ComponentContext ctx) {
        // Any authenticator passed to setSessionAuthenticator before activation is replaced here.
        authenticator = new SessionAuthenticator();
        // The token client keeps this httpClient, so a later setHttpClient or unsetHttpClient does
        // not reach it.
        oauthClient = new OAuth2AuthCodeTokenClient(httpClient);
    }
    
    /** 
     * Gets the current enrollment status
     * @param request
     * @param response
     * @return EnrollmentStatus
     */
    @GET
    @Path("/authcode/status")
    @Produces(MediaType.APPLICATION_JSON)
    public EnrollmentStatus enrollmentStatus(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // An unauthenticated request gets a null entity instead of a status.
        if (authenticator.authenticate(request, response)) {
            // If we are already enrolled, we don't need to enroll again
            if (identityService.isEnrolled()) {
                return new EnrollmentStatus(
                        EnrollmentStatus.Status.ENROLLED, 
                        _resources.getString("AuthCodeServer.enrolled_status", identityService.getClientId()));
            }
    
            // Interlock in progress with my own parallelism control
            synchronized (inProgressLock) {
                // Only the flag read is locked; the enrolled check runs first, so an enrolled
                // device reports ENROLLED even while a callback is running.
                if (! inProgress) {
                    return new EnrollmentStatus(
                            EnrollmentStatus.Status.NOT_STARTED, 
                            _resources.getString("AuthCodeServer.unenrolled_status"));
                }
            }   
            return new EnrollmentStatus(
                    EnrollmentStatus.Status.IN_PROGRESS,
                    _resources.getString("AuthCodeServer.inprogress_status"));
        } else {
            return null;
        }
    }
    
    /**
     * When Predix Cloud UAA server OAuth authorization service comes back, 
     * it will call this to send the authcode and finish the user enrollment.
     * 
     * @param request
     * @param response
     * @param authcode
     * @return status message
     */
    @Override
    @GET
    @Path("/authcode")
    @Produces(MediaType.TEXT_PLAIN)
    public String handleAuthcode(@Context HttpServletRequest request, @Context HttpServletResponse response, 
            @QueryParam(value = "code") String authcode) {
        // Testing and setting the flag in one locked block means a second concurrent callback gets
        // the in-progress message and never starts a second exchange.
        if (authenticator.authenticate(request, response)) {
            synchronized (inProgressLock) {
                if (inProgress) {
                    return _resources.getString("AuthCodeServer.enrollment_in_progress");
                }
                inProgress = true;
            }
            
            // The token URL comes from the identity service as a URL; converting it to a URI is
            // what can raise URISyntaxException.
            try {
                // Request the token from Predix Cloud UAA server
                String token = oauthClient.sendTokenRequest(authcode, redirectUrl, clientId, clientSecret,
                        identityService.getOAuthTokenURL().toURI());
                
                // Enroll with the token
                identityService.enroll(token);

            // Token request or enrollment failed
            } catch (URISyntaxException | PredixCloudIdentityException exc) {
                // Returning from catch still runs the finally block, so the flag is cleared on
                // failure too.
                return _resources.getString("AuthCodeServer.error");
                
            } finally {
                // Clear the in-progress flag
                synchronized (inProgressLock) {
                    // Runs on success, on a handled failure and on an unchecked exception, so a
                    // failed attempt cannot leave later callbacks locked out.
                    inProgress = false;
                }
            }
            return _resources.getString("AuthCodeServer.config_changed");
        } else {
            // JAX-RS sets the status of a returned entity itself, so the 401 goes with the entity
            throw new WebApplicationException(Response.status(HttpServletResponse.SC_UNAUTHORIZED)
                    .entity(_resources.getString("AuthCodeServer.unauthorized")).build());
        }
    }
    
    /** Authenticate and update the client credentials */
    @POST
    @Path("/enroll/updateClientCredentials")
    @Consumes({MediaType.APPLICATION_JSON})
    public void updateClientCredentials(ClientCredentials creds, @Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Unauthenticated updates are ignored without an error, and fields of the JSON body are
        // stored as given, including null.
        if (authenticator.authenticate(request, response)) {
            /** Update the credentials */
            this.clientId = creds.clientId;
            this.clientSecret = creds.clientSecret;
        }
    }
    
    @Override
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
    
    @Reference
    public void setHttpClient(IHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Clears only this field; oauthClient keeps the client passed at activation.
     */
    public void unsetHttpClient(IHttpClient httpClient) {
        this.httpClient = null;
    }
    
    @Reference
    public void setIdentityService(IClientIdentity identityService) {
        this.identityService = identityService;
    }

    public void unsetIdentityService(IClientIdentity identityService) {
        this.identityService = null;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Replaces the authenticator checked by all three endpoints.
     */
    public void setSessionAuthenticator(SessionAuthenticator sessionAuthenticator) {
        this.authenticator = sessionAuthenticator;
        
    }
}
