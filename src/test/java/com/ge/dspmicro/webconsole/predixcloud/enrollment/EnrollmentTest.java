/*
 * Exercises the enrollment page and the auth-code server against Mockito mocks of the HTTP client,
 * the identity service and the servlet request, response and session. setUp logs the session in as
 * admin, wires a real AuthCodeServer to the mocks and activates it. Each test then drives that
 * server through answerToken, which fakes the token endpoint's reply, or drives EnrollPlugin
 * through render, which configures, activates and renders it. Expected texts come from the shared
 * message table, so the assertions follow the properties file rather than fixed wording.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.ge.dspmicro.device.api.IClientIdentity;
import com.ge.dspmicro.httpclient.api.*;

import java.io.*;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.*;
import javax.ws.rs.WebApplicationException;

import org.apache.felix.webconsole.*;
import org.apache.http.*;
import org.apache.http.util.EntityUtils;
import org.junit.*;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;

public class EnrollmentTest {
    private static final EnrollPluginResources R = EnrollPluginResources.getInstance();
    private final IHttpClient http = mock(IHttpClient.class);
    private final IClientIdentity identity = mock(IClientIdentity.class);
    private final HttpSession session = mock(HttpSession.class);
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);
    /**
     * A real resolver, so the values the plugin stores through the request attribute can be read
     * back with get.
     */
    private final DefaultVariableResolver resolver = new DefaultVariableResolver();
    private final AuthCodeServer server = new AuthCodeServer();
    /**
     * Deep stubs let ctx.getBundleContext().registerService(...) be stubbed as one chain, and give
     * unstubbed chained calls mock results where the return type can be mocked.
     */
    private final ComponentContext ctx = mock(ComponentContext.class, RETURNS_DEEP_STUBS);
    private final EnrollPlugin plugin = new EnrollPlugin();

    @Before
    public void setUp() throws Exception {
        // Default login is a session whose user attribute is set;
        // requestsWithoutConsoleLoginAreRefused stubs these away again.
        when(session.getAttribute(WebConsoleSecurityProvider2.USER_ATTRIBUTE)).thenReturn("admin");
        when(request.getSession(false)).thenReturn(session);
        when(identity.getOAuthTokenURL()).thenReturn(new URL("http://localhost/token"));
        server.setHttpClient(http);
        server.setIdentityService(identity);
        server.activate(mock(ComponentContext.class));
    }

    /**
     * Restubs every post to return this status and body, so the latest call wins, then runs the
     * auth-code handler with the code "code" and returns its message.
     */
    private String answerToken(int status, String body) throws Exception {
        when(http.post(any(), any(), any())).thenReturn(new HttpResponseWrapper(status, body));
        return server.handleAuthcode(request, response, "code");
    }

    /**
     * Gives the plugin a configuration holding only the authorize URL, activates it, sets the
     * auth-code server (possibly null), and renders with the resolver, host "device" and port
     * 8443, returning the written page.
     */
    private String render(String authorizeUrl, IAuthCodeServer authCodeServer) throws Exception {
        Hashtable<String, Object> config = new Hashtable<>();
        config.put(EnrollPlugin.AUTHORIZE_URL, authorizeUrl);
        when(ctx.getProperties()).thenReturn(config);
        plugin.activate(ctx);
        plugin.setAuthCodeServer(authCodeServer);
        when(request.getAttribute(WebConsoleConstants.ATTR_CONSOLE_VARIABLE_RESOLVER)).thenReturn(resolver);
        when(request.getServerName()).thenReturn("device");
        when(request.getServerPort()).thenReturn(8443);
        StringWriter out = new StringWriter();
        // A PrintWriter over a Writer keeps no buffer of its own, so out holds the page without a
        // flush.
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        plugin.renderContent(request, response);
        return out.toString();
    }

    @Test
    public void pageRendersBodyAndHandsOnRedirectUrl() throws Exception {
        IAuthCodeServer authCodeServer = mock(IAuthCodeServer.class);
        // The body keeps ${authorizeUrl} unreplaced; the value goes into the resolver for the
        // console to substitute.
        assertTrue(render("https://cloud/authorize", authCodeServer).contains("${authorizeUrl}"));
        assertEquals("https://cloud/authorize", resolver.get("authorizeUrl"));
        assertEquals("https://device:8443/authcode", resolver.get("redirectUri"));
        verify(authCodeServer).setRedirectUrl("https://device:8443/authcode");
    }

    @Test
    public void pageShowsConfigErrors() throws Exception {
        // An empty authorize URL still renders the page and reports the problem through
        // ${errorMessage}.
        assertTrue(render("", server).contains("${errorMessage}"));
        assertEquals(R.getString("EnrollPlugin.no_authorize_url"), resolver.get("errorMessage"));
        // With a null auth-code server the error message becomes the no_identity_service text.
        render("https://cloud/authorize", null);
        assertEquals(R.getString("EnrollPlugin.no_identity_service"), resolver.get("errorMessage"));
    }

    @Test(expected = ConfigurationException.class)
    public void malformedAuthorizeUrlRefusesActivation() throws Exception {
        // A URL without a scheme makes activation throw ConfigurationException.
        render("cloud/authorize", server);
    }

    @Test
    public void deactivationUnregistersPage() throws Exception {
        ServiceRegistration<?> registration = mock(ServiceRegistration.class);
        // Returns the mock registration for any registration whose first argument is a non-null
        // string.
        when(ctx.getBundleContext().registerService(anyString(), any(), any())).thenAnswer(i -> registration);
        // Activation with an empty authorize URL still registers the page, which deactivatePlugin
        // has to unregister.
        render("", server);
        plugin.deactivatePlugin();
        verify(registration).unregister();
    }

    @Test
    public void postedCredentialsGoIntoTokenRequest() throws Exception {
        ClientCredentials creds = new ClientCredentials();
        creds.clientId = "id";
        creds.clientSecret = "secret";
        // The credentials are posted first; the following token request is expected to use them.
        server.updateClientCredentials(creds, request, response);
        answerToken(200, "{\"access_token\":\"token\"}");
        ArgumentCaptor<HttpEntity> entity = ArgumentCaptor.forClass(HttpEntity.class);
        ArgumentCaptor<Header[]> headers = ArgumentCaptor.forClass(Header[].class);
        verify(http).post(any(), entity.capture(), headers.capture());
        // HTTP Basic value: the Base64 form of id:secret, the posted id and secret joined by a
        // colon.
        assertEquals("Basic aWQ6c2VjcmV0", headers.getValue()[0].getValue());
        assertTrue(EntityUtils.toString(entity.getValue()).contains("client_id=id"));
    }

    @Test
    public void statusReportsEnrollment() {
        // A fresh identity mock answers false to isEnrolled, so the status is NOT_STARTED.
        assertEquals(EnrollmentStatus.Status.NOT_STARTED, server.enrollmentStatus(request, response).status);
        when(identity.isEnrolled()).thenReturn(true);
        when(identity.getClientId()).thenReturn("id");
        EnrollmentStatus status = server.enrollmentStatus(request, response);
        assertEquals(EnrollmentStatus.Status.ENROLLED, status.status);
        // The enrolled text has the client id formatted into it.
        assertEquals(R.getString("AuthCodeServer.enrolled_status", "id"), status.message);
    }

    @Test
    public void authcodeIsExchangedForTokenAndEnrolled() throws Exception {
        // A 200 reply with an access_token leads to enrollment with exactly that token.
        assertEquals(R.getString("AuthCodeServer.config_changed"), answerToken(200, "{\"access_token\":\"token\"}"));
        verify(identity).enroll("token");
    }

    @Test
    public void failedTokenRequestEnrollsNothing() throws Exception {
        // A rejected request and an unparsable 200 body both give the error message.
        assertEquals(R.getString("AuthCodeServer.error"), answerToken(401, "{\"error\":\"invalid_client\"}"));
        assertEquals(R.getString("AuthCodeServer.error"), answerToken(200, "not json"));
        verify(identity, never()).enroll(any());
        assertEquals(EnrollmentStatus.Status.NOT_STARTED, server.enrollmentStatus(request, response).status);
    }

    @Test
    public void requestsWithoutConsoleLoginAreRefused() throws Exception {
        // A session without a user gives a null status rather than an exception.
        when(session.getAttribute(WebConsoleSecurityProvider2.USER_ATTRIBUTE)).thenReturn(null);
        assertNull(server.enrollmentStatus(request, response));
        // With no session at all, handleAuthcode throws WebApplicationException carrying 401.
        when(request.getSession(false)).thenReturn(null);
        try {
            server.handleAuthcode(request, response, "code");
            fail();
        } catch (WebApplicationException e) {
            assertEquals(HttpServletResponse.SC_UNAUTHORIZED, e.getResponse().getStatus());
        }
        // Refused requests never reach the token endpoint.
        verifyNoInteractions(http);
    }
}
