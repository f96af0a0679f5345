/*
 * Lets a caller consume a jump; returning true stops further dispatch.
 */
package com.bravadex.tmreader.common.jump;

import org.json.JSONObject;

public interface JumpInterceptor {

    boolean intercept(String page, JSONObject params);

}
