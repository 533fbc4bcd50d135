package com.ge.dspmicro.webconsole.predixcloud.enrollment;

/**
 * Holds the OAuth client credentials used for enrollment
 * 
 */
public class ClientCredentials {
    public String clientId;
    public String clientSecret;
}
