/*
 * Binds an account id to a login and signs in, running the RPC on a background thread and handling
 * the reply on the main thread through an AsyncTask. The caller's LoginParam becomes the shared
 * mLoginParam and is updated in place with the returned scene, token and extra params. A reply
 * that passes loginFilter has its bound token stored together with the account id. Other outcomes
 * send the local login FAIL broadcast and dismiss the progress UI.
 */
package com.ali.user.mobile.login.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.base.helper.SDKExceptionHelper;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.login.filter.LoginResultFilter;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.bind.MeizuBindAccount;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.alibaba.fastjson.JSON;

import java.util.Map;

public class LoginAndBindBusiness extends LoginBusiness
{
  public LoginAndBindBusiness(BaseFragmentActivity activity, LoginResultFilter filter)
  {
    super(activity, filter);
  }

  /**
   * loginParam is changed in place, not copied: its loginType is forced to a fixed value before
   * the request, whatever the caller set.
   */
  public void bind(final LoginParam loginParam, final String accountId) {
    this.mLoginParam = loginParam;
    this.mLoginParam.loginType = "taobao";
    new AsyncTask<Void, Void, RpcResponse<LoginReturnData>>()
    {
      @Override
      protected RpcResponse<LoginReturnData> doInBackground(Void... params)
      {
        RpcResponse<LoginReturnData> response = null;
        try {
          // An RpcException is handled here and null is returned, so onPostExecute takes its null
          // branch.
          response = LoginAndBindBusiness.this.bindAndLogin(accountId, loginParam);
        } catch (RpcException e) {
          BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
          LoginAndBindBusiness.this.dismissProgress();
          SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
        }
        return response;
      }

      @Override
      protected void onPostExecute(RpcResponse<LoginReturnData> response) {
        try {
          if (response == null) {
            BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
            LoginAndBindBusiness.this.dismissProgress();
            return;
          }
          // A reply with no return value but a message shows that message as a toast with duration
          // 1 and ends as a failure. With an empty message it falls through, and scene and token
          // are cleared.
          if (response.returnValue == null && !TextUtils.isEmpty(response.message)) {
            LoginAndBindBusiness.this.toast(response.message, 1);
            BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
            LoginAndBindBusiness.this.dismissProgress();
            return;
          }
          LoginReturnData returnValue = response.returnValue;
          if (returnValue != null) {
            LoginAndBindBusiness.this.mLoginParam.scene = returnValue.scene;
            LoginAndBindBusiness.this.mLoginParam.token = returnValue.token;
            LoginAndBindBusiness.this.mLoginParam.isFromRegister = false;
            LoginAndBindBusiness.this.mLoginParam.isFoundPassword = false;
            // Returned extras are merged into the existing params, and the returned value wins on
            // a key clash, e.g. {a=1} merged with {a=2, b=3} gives {a=2, b=3}.
            if (returnValue.extMap != null) {
              if (LoginAndBindBusiness.this.mLoginParam.externParams == null) {
                LoginAndBindBusiness.this.mLoginParam.externParams = returnValue.extMap;
              } else {
                // merge the returned extras into the existing params
                for (Map.Entry entry : returnValue.extMap.entrySet()) {
                  ((Map) LoginAndBindBusiness.this.mLoginParam.externParams)
                    .put(entry.getKey(), entry.getValue());
                }
              }
            }
          } else {
            // Without a return value, scene and token from an earlier call are cleared, while
            // isFoundPassword keeps its value.
            LoginAndBindBusiness.this.mLoginParam.scene = null;
            LoginAndBindBusiness.this.mLoginParam.token = null;
            LoginAndBindBusiness.this.mLoginParam.isFromRegister = false;
          }
          TLogAdapter.d("AliUserLoginFragment", response.message);
          // A false result from loginFilter is the success path; true is treated as a failure
          // here.
          if (!LoginAndBindBusiness.this.loginFilter(response)) {
            // The data field holds a JSON string, which is parsed again into a second
            // LoginReturnData to read bindedToken.
            LoginReturnData data = JSON.parseObject(response.returnValue.data, LoginReturnData.class);
            if (data != null && !TextUtils.isEmpty(data.bindedToken)) {
              // Storing the binding is best effort: an exception is printed and the success path
              // still proceeds.
              try {
                SecurityGuardManagerWraper.putBindAccount(new MeizuBindAccount(accountId, data.bindedToken));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            LoginAndBindBusiness.this.notifySuccessPost();
          } else {
            LoginAndBindBusiness.this.dismissProgress();
            BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
          }
        } catch (RpcException e) {
          BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
          LoginAndBindBusiness.this.dismissProgress();
          SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
        }
      }
    }
    .execute(new Void[0]);
  }

  /**
   * Returns the service reply unchanged, possibly null; the code and message are logged only when
   * a reply exists.
   */
  private RpcResponse bindAndLogin(String accountId, LoginParam loginParam) {
    RpcResponse response = UserLoginServiceImpl.getInstance()
      .asoBindAndLogin(accountId, loginParam);
    if (response != null) {
      TLogAdapter.d("LoginAndBindBusiness", "code = " + response.code + ", message = " + response.message);
    }
    return response;
  }

  private void notifySuccessPost() {
  }
}
