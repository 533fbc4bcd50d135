/*
 * Pairs one of three enrollment stages with a message text, in public mutable fields that callers
 * read directly.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

/**
 * Holds the enrollment status and its message
 * 
 */
public class EnrollmentStatus {
    public enum Status { NOT_STARTED, IN_PROGRESS, ENROLLED }

    public Status status;
    public String message;

    public EnrollmentStatus(Status status, String message) {
        this.status = status;
        this.message = message;
    }
}
