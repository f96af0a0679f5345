/*
 * Serves navigation calls from Flutter: "openNativeHost" opens a native host page, "openScheme"
 * dispatches a URI, and "onPagePush" and "onPagePop" keep a PageStack in step with Flutter's
 * routes. The PageStack reports whether the current page is the root to the listener set through
 * setStackListener. Every call, including an unlisted method name, is answered with "success".
 * onRelease clears the context.
 */
package com.bravadex.tmreader.flutter.page;

import android.content.Context;

import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.flutter.FlutterActionBarHostActivity;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class PageChannelHandler extends BaseChannelHandler {
    private PageStack pageStack;
    private Context mContext;

    public PageChannelHandler(Context context) {
        mContext = context;
        pageStack = new PageStack();
    }

    public void setStackListener(PageStack.Listener listener) {
        pageStack.setListener(listener);
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("openNativeHost".equals(call.method)) {
            JSONObject jsonObject = null;
            try {
                // Arguments are parsed from their string form. Null or unparsable arguments become
                // an empty object, for which PageInfo.fromJson returns null because "page" is
                // missing, so start then receives null.
                jsonObject = new JSONObject(call.arguments.toString());
            } catch (Exception e) {
                jsonObject = new JSONObject();
            }
            PageInfo pageInfo = PageInfo.fromJson(jsonObject);
            FlutterActionBarHostActivity.start(mContext, pageInfo);
        } else if ("openScheme".equals(call.method)) {
            String path = call.arguments.toString();
            try {
                if (mContext != null)
                    OpenHandler.dispatchUri(mContext, path);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if ("onPagePush".equals(call.method)) {
            // Null arguments push a placeholder path, so the stack depth still follows each push
            // made on the Flutter side.
            Object args = call.arguments;
            if (args != null){
                pageStack.pushPage(args.toString());
            }else {
                pageStack.pushPage("undefine_path");
            }
        }else if ("onPagePop".equals(call.method)) {
            pageStack.popPage();
        }
        result.success("success");
    }


}
