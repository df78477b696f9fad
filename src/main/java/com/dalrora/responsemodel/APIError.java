/*
 * Holds the single error message string read from an API error response body.
 */
package com.dalrora.responsemodel;

public class APIError {

    private String errors;

    public String errors() {
        return errors;
    }
}
