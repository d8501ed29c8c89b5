// Stand-in for the Chainway device SDK's ConfigurationException (device only).
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
