// Stand-in for the device and app identifiers that the Taobao SSO sends along.
package com.taobao.android.sso.v2.model;

public interface ISsoRemoteParam {

    String getApdid();

    String getDeviceId();

    String getAppKey();

    String getImei();

    String getImsi();

    String getTtid();

    String getUmidToken();

    String getServerTime();
}
