// Stand-in for the platform's identity API (served by no registry).
package com.ge.dspmicro.device.api;

import java.net.URL;

public interface IClientIdentity {
    boolean isEnrolled();

    String getClientId();

    URL getOAuthTokenURL();

    void enroll(String token) throws PredixCloudIdentityException;
}
