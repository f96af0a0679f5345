package com.bravadex.android.service.utils.reflect;

/**
 * Wraps reflection related exceptions, acting as a {@link RuntimeException}
 * wrapper for these exceptions
 *
 */
public class ReflectException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible.
     */
    private static final long serialVersionUID = -2243843843843438438L;


    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException() {
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }

}
