/*
 * Flattens country-code groups into one list of region rows for an indexed picker. It also fills
 * the caller's map from each group key to the position of that group's first row, and the caller's
 * list of keys in order. The check pattern of the row whose domain is CN is copied into a static
 * field of the register activity.
 */
package com.ali.user.mobile.register;

import android.text.TextUtils;

import com.ali.user.mobile.register.adapter.RegionInfo;
import com.ali.user.mobile.register.model.MtopNameGroupedCountryCode;
import com.ali.user.mobile.register.ui.AliUserRegisterActivity;
import com.ali.user.mobile.rpc.register.model.MtopCountryCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册辅助静态类
 */
public class RegisterUtil {

  /**
   * 归类数据
   */
  public static ArrayList<RegionInfo> fillData(List<MtopNameGroupedCountryCode> countryCodes,
                                               HashMap<String, Integer> indexer,
                                               List<String> sections) {
    ArrayList<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
    int totalSize = 0;
    // Example: group A with three codes, then group B with two, gives indexer {A=0, B=3} and
    // sections [A, B]. A repeated key overwrites its map entry but is added to sections again.
    for (int i = 0; i < countryCodes.size(); i++) {
      MtopNameGroupedCountryCode countryCode = countryCodes.get(i);
      List<MtopCountryCode> codeList = countryCode.countryCodeList;
      for (int j = 0; j < codeList.size(); j++) {
        MtopCountryCode mcc = codeList.get(j);
        RegionInfo regionInfo = new RegionInfo();
        // The first row of the "#" group rewrites the group's index to a star, so the map and
        // sections store the star. The later rows of that group take the star as their character.
        if (countryCode.index.equals("#")) {
          regionInfo.mCharacter = "常用";
          countryCode.index = "★";
        } else {
          regionInfo.mCharacter = countryCode.index;
        }
        if (j == 0) {
          regionInfo.isDisplayLetter = true;
          indexer.put(countryCode.index, totalSize);
          sections.add(countryCode.index);
        } else {
          regionInfo.isDisplayLetter = false;
        }
        regionInfo.mRegionName = mcc.name;
        regionInfo.mRegionNumber = "" + mcc.code;
        regionInfo.mDomain = mcc.domain;
        regionInfo.mRegularExpression = mcc.checkPattern;
        if(!TextUtils.isEmpty(regionInfo.mDomain) && "CN".equals(regionInfo.mDomain.toUpperCase())) {
          AliUserRegisterActivity.mPattern = regionInfo.mRegularExpression;
        }
        totalSize = totalSize + 1;
        regionInfos.add(regionInfo);
      }
    }
    return regionInfos;
  }

}
