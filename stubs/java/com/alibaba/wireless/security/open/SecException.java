/*
 * Stand-in for the Alibaba security guard SDK, which no registry serves: its failure.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String message) {
        super(message);
    }
}
