// Stand-in for the device platform's identity exception (not served by any registry).
package com.ge.dspmicro.device.api;

public class PredixCloudIdentityException extends Exception {
    private static final long serialVersionUID = 1L;

    public PredixCloudIdentityException(String message) {
        super(message);
    }
}
