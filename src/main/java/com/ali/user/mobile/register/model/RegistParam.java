/*
 * Carries the account entered for registration between Android components as a Parcelable holding
 * one string.
 */
package com.ali.user.mobile.register.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册参数 Model
 */
public class RegistParam implements Parcelable {

  //---------------------------------Model Start-----------------------------------------
  /** 注册帐号 */
  public String registAccount;

  //---------------------------------Model End-----------------------------------------

  //---------------------------------Parcelable-----------------------------------------

  public RegistParam() {
  }

  /**
   * Fields are read in the same order writeToParcel writes them. Any added field must sit at the
   * same position in both.
   */
  public RegistParam(Parcel in) {
    registAccount = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(registAccount);
  }

  //---------------------------------Parcelable Creator-----------------------------------------

  public static final Creator<RegistParam> CREATOR = new Creator<RegistParam>() {
    // Android rebuilds instances from a parcel through this CREATOR field, which every Parcelable
    // class must expose.
    @Override
    public RegistParam createFromParcel(Parcel in) {
      return new RegistParam(in);
    }

    @Override
    public RegistParam[] newArray(int size) {
      return new RegistParam[size];
    }
  };

}
