/*
 * Holds an account ID with the token returned after binding, and merges a newer record into this
 * one.
 */
package com.ali.user.mobile.rpc.bind;

import android.text.TextUtils;

public class MeizuBindAccount {

	public String accountId;//用户ID
	public String bindedToken;//绑定后返回的token
	
	public MeizuBindAccount() {
	}

	public MeizuBindAccount(String accountId, String bindedToken) {
		this.accountId = accountId;
		this.bindedToken = bindedToken;
	}
	
	/**
	 * 合并两个实体的数据，通过UserID判断，其他属性如果非空，则用后面的进行更新
	 */
	public void update(MeizuBindAccount other) {
		String id = this.accountId;
		String token = this.bindedToken;
		// TextUtils.equals counts two nulls as equal. A different ID, or a null or empty token
		// from the other record, keeps the current values.
		if(!TextUtils.equals(id, other.accountId)) return;
		
 
		if(!TextUtils.isEmpty(other.bindedToken)) {
			token = other.bindedToken;
		}
 
		this.bindedToken = token;
	}
	
	@Override
	public String toString() {
		return "<"+ this.accountId + "," + this.bindedToken + ">";
	}

}
