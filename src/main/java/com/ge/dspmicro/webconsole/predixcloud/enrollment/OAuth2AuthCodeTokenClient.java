/*
 * Exchanges an OAuth 2.0 authorization code for an access token. It builds a form body with
 * grant_type, code, redirect_uri and client_id, and adds a Basic authorization header from
 * clientId:clientSecret. It then POSTs through the injected IHttpClient and returns the
 * access_token field of the JSON reply. An encoding failure, an interrupted request, a non-200
 * status or an unreadable body are each turned into a PredixCloudIdentityException.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import com.ge.dspmicro.device.api.PredixCloudIdentityException;
import com.ge.dspmicro.httpclient.api.HttpResponseWrapper;
import com.ge.dspmicro.httpclient.api.IHttpClient;
import com.zalnoren.util.encode.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/** 
 * Requests token for an authcode from Predix Cloud UAA server OAuth token endpoint.
 * 
 */
public class OAuth2AuthCodeTokenClient {
    /**
     * Fixed at construction; there is no setter.
     */
    private IHttpClient httpClient;
    private static final EnrollPluginResources _resources = EnrollPluginResources.getInstance();

    public OAuth2AuthCodeTokenClient(IHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public String sendTokenRequest(String authcode, String redirectUri, String clientId, String clientSecret, 
        URI oauthTokenUrl) throws PredixCloudIdentityException  {
        
        // Build the complex argument for the request
        List<NameValuePair> params = new ArrayList<>();
        // The secret is not among the form fields and travels only in the authorization header.
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("code", authcode));
        params.add(new BasicNameValuePair("redirect_uri", redirectUri));
        params.add(new BasicNameValuePair("client_id", clientId));
        UrlEncodedFormEntity entity;
        try {
            // The constructor declares UnsupportedEncodingException, which is rethrown as the
            // identity exception.
            entity = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e1) {
            throw new PredixCloudIdentityException(_resources.getString("OAuth2AuthCodeTokenClient.could_not_build")); 
        }

        // Add the basic authentication
        String creds = new String(Base64.encode((clientId + ":" + clientSecret).getBytes())).trim();
        Header authHeader = new BasicHeader(HttpHeaders.AUTHORIZATION, "Basic " + creds);
        
        // Post the query, which should return an access_token
        HttpResponseWrapper response;
        try {
            // Only InterruptedException is mapped here.
            response = httpClient.post(oauthTokenUrl, entity, new Header[] { authHeader });
        } catch (InterruptedException ie) {
            throw new PredixCloudIdentityException(_resources.getString("OAuth2AuthCodeTokenClient.could_not_request"));
        }
        // Any status other than 200 fails, including other 2xx codes.
        if (response.getStatusCode() != HttpStatus.SC_OK) {
            throw new PredixCloudIdentityException("Could not get token for this client");
        }
        
        // Return the access token from the JSON
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

        try {
            @SuppressWarnings("unchecked")
            Map<String,Object> tokenResponse = mapper.readValue(response.getContent(), Map.class);
            // Returns null when the reply has no access_token, and a non-string value raises
            // ClassCastException.
            return (String) tokenResponse.get("access_token");
        } catch (IOException e) {
            throw new PredixCloudIdentityException(_resources.getString("OAuth2AuthCodeTokenClient.could_not_parse")); 
        }

    }


}
