/*
 * Forwards user-behaviour events from screens to the security library's trace component, which is
 * held in one static field. initPage must run first for each page: it clears the field, then
 * stores the component obtained from SecurityGuardManager. The other methods attach listeners only
 * while that field is non-null. Each listener reads the field again when its event fires, so
 * events go to the component set by the latest initPage and stop if the field became null. Any
 * exception during setup is logged and leaves the field null.
 */
package com.ali.user.mobile.security;

import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.TLogAdapter;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.useraction.IUATrace;

/**
 * 用户行为采集接口封装
 */
public class UATraceWrapper {
    
    private static final String TAG = "login.UATraceWrapper";
    
    private static IUATrace sUATrace = null;
    
    public static void initPage(String pageName){
        try {
            // Cleared first so that a failed lookup leaves no component from an earlier page.
            sUATrace = null;
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(new ContextWrapper(DataProviderFactory.getApplicationContext()));
            if(securityGuardManager != null){
                sUATrace = securityGuardManager.getUATraceComp();
                if(sUATrace != null){
                    sUATrace.onNewPage(pageName);
                }
            }
        } catch (Exception e) {
            TLogAdapter.e(TAG, e);
        }
    }
    
    public static void onTouchScreen(View article, final String pageName,final String ctrlName){
        if(sUATrace != null && article != null){
            // setOnTouchListener replaces any touch listener the view already had.
            article.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The field is read once into a local so the null check and the call use the
                    // same value.
                    IUATrace trace = sUATrace;
                    if(trace != null){
                        trace.onTouchScreen(pageName, ctrlName, event);
                    }
                    // Returning false leaves the event unconsumed, so the view still handles the
                    // touch normally.
                    return false;
                }
            });
        }
    }
    
    public static void onKeyDown(TextView article, final String pageName, final String ctrlName){
        if(sUATrace != null && article != null){
            // Each call adds another watcher, so calling twice for one view reports every change
            // twice.
            article.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    IUATrace trace = sUATrace;
                    if(trace != null){
                        trace.onKeyDown(pageName, ctrlName, s);
                    }
                }
            });
        }
    }
    
    public static void onKeyPwdDown(TextView article, final String pageName, final String ctrlName){
        if(sUATrace != null && article != null){
            article.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //不传明文
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    IUATrace trace = sUATrace;
                    if(trace != null){
                        // Only the page and control names are sent, never the password text.
                        trace.onPwdKeyDown(pageName, ctrlName);
                    }
                }
            });
        }
    }
    
    /**
     * Reports at once instead of attaching a listener, and does nothing before a successful
     * initPage.
     */
    public static void onControlClick(String pageName,String ctrlName){
        if(sUATrace != null){
            sUATrace.onControlClick(pageName, ctrlName);
        }
    }
    
    public static void onFocusChange(View article,final String pageName,final String ctrlName){
        if(sUATrace != null && article != null){
            // The existing focus listener is kept and called after the event is reported, since
            // setting a new one would otherwise replace it.
            final View.OnFocusChangeListener inputFoucusChangeListener = article.getOnFocusChangeListener();
            article.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    IUATrace trace = sUATrace;
                    if(trace != null){
                        trace.onFocusChange(pageName, ctrlName, hasFocus);
                    }
                    if(inputFoucusChangeListener != null){
                        inputFoucusChangeListener.onFocusChange(v, hasFocus);
                    }
                }
            });
        }
    }
}
