/*
 * Stand-in for the QQ (Tencent) SDK, which no registry serves: the SDK's auth state (its minified name), holding the token and the AuthAgent, which the app reaches by reflection as fields "a".
 */
package com.tencent.connect.auth;

public class c {
    private final AuthAgent a = new AuthAgent();
    public final QQToken token;

    public c(QQToken token) {
        this.token = token;
    }
}
