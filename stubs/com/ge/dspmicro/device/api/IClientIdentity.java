// Stand-in for the device platform's client identity API (not served by any registry): only the members the plug-in calls.
package com.ge.dspmicro.device.api;

import java.net.URL;

public interface IClientIdentity {
    boolean isEnrolled();

    String getClientId();

    URL getOAuthTokenURL();

    void enroll(String token) throws PredixCloudIdentityException;
}
