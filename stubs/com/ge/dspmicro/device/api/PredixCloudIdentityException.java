// Stand-in for the platform's identity exception (served by no registry).
package com.ge.dspmicro.device.api;

public class PredixCloudIdentityException extends Exception {
    private static final long serialVersionUID = 1L;

    public PredixCloudIdentityException(String message) {
        super(message);
    }
}
