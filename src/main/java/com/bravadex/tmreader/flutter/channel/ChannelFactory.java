/*
 * Maps a Flutter channel name to a newly built handler for that channel, so that callers can wire
 * up handlers by name alone. A call returns null when the name is empty, when the messenger is
 * null, or when the name matches no case. Each call builds a fresh handler, and nothing is cached,
 * so asking twice for one name yields two separate objects. The messenger is only checked for null
 * and is never passed to a handler. ChannelRegistry.registerByName is the caller that feeds the
 * result into registration.
 */
package com.bravadex.tmreader.flutter.channel;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.business.bookshelf.flutter.BookShelfPlugin;
import com.bravadex.tmreader.business.note.channel.NoteMethodChannelHandler;
import com.bravadex.tmreader.business.personal.flutter.AccountChannel;
import com.bravadex.tmreader.business.personal.flutter.MainTabChannel;
import com.bravadex.tmreader.business.personal.flutter.NoteChannel;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.flutter.channel.common.AnalyticsChannel;
import com.bravadex.tmreader.flutter.channel.common.AppConfigChannel;
import com.bravadex.tmreader.flutter.channel.common.AppForegroundChannel;
import com.bravadex.tmreader.flutter.channel.common.BookMarkChannel;
import com.bravadex.tmreader.flutter.channel.common.NetworkChannel;
import com.bravadex.tmreader.flutter.channel.common.ScreenInfoChannel;
import com.bravadex.tmreader.flutter.channel.common.UserInfoChannel;
import com.bravadex.tmreader.flutter.channel.handlers.SettingChannelHandler;

import io.flutter.plugin.common.BinaryMessenger;

public class ChannelFactory {
  /**
   * The name must match a case exactly, because a String switch compares with equals and is
   * case-sensitive. A name that differs in case or has a trailing slash falls through and gives
   * null.
   */
  public static BaseChannelHandler create(Context context, BinaryMessenger messenger, String channel){
      if (TextUtils.isEmpty(channel) || messenger == null)
          return null;
      // The handler stays null unless a case assigns it, so an unknown name returns null.
      // ChannelRegistry.register then drops a null handler without creating any channel.
      BaseChannelHandler handler = null;
      switch (channel){
          case "com.bravadex.tmreader/setting":
              handler = new SettingChannelHandler(context);
              break;
          case "com.bravadex.tmreader/personal":
              handler = new AccountChannel(context);
              break;
          case "com.bravadex.tmreader/note":
              handler = new NoteMethodChannelHandler(context);
              break;
          case "com.bravadex.tmreader/note/list":
              handler = new NoteChannel(context);
              break;
          case "com.bravadex.tmreader/maintabs":
              handler = new MainTabChannel(context);
              break;
          case "com.bravadex.tmreader/commonUtil":
              handler = new NetworkChannel(context);
              break;
          case "com.bravadex.tmreader/statistics":
              handler = new AnalyticsChannel(context);
              break;
          case "com.bravadex.tmreader/userInfo":
              handler = new UserInfoChannel(context);
              break;
          case "com.bravadex.tmreader/appInfo":
              handler = new AppConfigChannel(context);
              break;
          // The lifecycle handler is the only one built here without the context.
          case "com.bravadex.tmreader/lifecycle":
              handler = new AppForegroundChannel();
              break;
          case "com.bravadex.tmreader/deviceInfo":
              handler = new ScreenInfoChannel(context);
              break;
          case "com.bravadex.tmreader/bookshelf":
              handler = new BookShelfPlugin(context);
              break;
          case "com.bravadex.tmreader/bookMark":
              handler = new BookMarkChannel(context);
              break;
      }
      return handler;
  }


}
