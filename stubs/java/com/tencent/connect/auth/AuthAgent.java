/*
 * Stand-in for the QQ (Tencent) SDK, which no registry serves: the SDK's login agent.
 */
package com.tencent.connect.auth;

public class AuthAgent {
    public void releaseResource() {
    }
}
