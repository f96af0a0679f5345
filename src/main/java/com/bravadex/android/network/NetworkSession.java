package com.bravadex.android.network;

import java.util.HashMap;

/**
 * Description :网络请求的session
 */
public class NetworkSession extends HashMap<String, Object> {

}
