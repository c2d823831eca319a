package com.dravonex.helpers;

/**
 * An UnrecoverableError that indicates an error in service provider-configuration. 
 *
 */
public class PecanServiceConfigurationError extends Error {

	/**
	 * Keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = 74132770414881L;

	/**
	 * Extends Error rather than Exception, so callers need not declare or catch it.
	 */
	public PecanServiceConfigurationError(String message) {
        super(message);
    }

    public PecanServiceConfigurationError(String message, Throwable cause) {
        super(message, cause);
    }
}
