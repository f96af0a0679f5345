// Stand-in for the ali-user login SDK's app data provider: the ids it hands the login. This host
// has no phone identity, so IMEI, IMSI and device id are empty.
package com.ali.user.mobile.app.dataprovider;


public class DataProvider {

    private String ttid = "";
    private int envType;
    protected boolean taobaoApp;

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public String getTTID() {
        return ttid;
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    /** No app key is registered with the login service. */
    public String getAppkey() {
        return "";
    }

    public int getEnvType() {
        return envType;
    }

    public boolean isTaobaoApp() {
        return taobaoApp;
    }

    /** The marketplace site the login belongs to; 0, the default site. */
    public int getSite() {
        return 0;
    }
}
