// Stand-in for the SSO launch parameters: the identifiers plus the server environment ("atlas").
package com.taobao.android.sso.v2.launch.model;

public interface ISsoRemoteParam extends com.taobao.android.sso.v2.model.ISsoRemoteParam {

    String getAtlas();
}
